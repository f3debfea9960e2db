package game.pokemon;

import game.model.Char;
import game.model.IAction;
import game.networklogic.GameService;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import network.Message;

/**
 * Màn tủ đồ: trang phục, hào quang, skin, thẻ và tab ẩn/hiện.
 * Món chỉ đổi hình — chỉ số theo ô.
 *
 * Số % nhận từ máy chủ tính theo phần nghìn (10 = 1%).
 */
public final class ManTuDo {
    // Opcode của tủ đồ.
    public static final int LENH = -116;
    // Lệnh gửi lên máy chủ.
    public static final int XIN = 0, MAC = 1, DONG = 2, NHAN = 3, CHE = 4, MUA = 5;
    // Trạng thái món.
    public static final int NHAN_DUOC = 1, DANG_MAC = 3, DA_CO = 2, CHUA_CO = 0;
    // Hành động của nút món.
    public static final int HD_KHONG = 0, HD_NHAN = 1, HD_CHE = 2, HD_MUA = 3;
    // Tab Ẩn/hiện.
    public static final int TAB_AN = 4;

    public static final String[] TAB = {"Trang phục", "Hào quang", "Skin", "Thẻ", "Ẩn/hiện"};

    // Dữ liệu nhận về từ máy chủ.
    public static final class O {
        public String ma = "", ten = "", dangMac = "";
        public int pnHieuLuc;      // % trang trí đang có hiệu lực
        public int pnGoc;
        public int dongChon;
        public int giayCon;        // giây còn lại lúc nhận gói
        long nhanLuc;              // mốc nhận gói (đồng hồ client)
        public String[] dongMa = new String[0];
        public String[] dongTen = new String[0];

        /** Giây còn lại, đếm lùi cục bộ từ lúc nhận gói. */
        public int giayConLai() {
            int dd = (int) ((System.currentTimeMillis() - nhanLuc) / 1000L);
            return Math.max(0, giayCon - dd);
        }
    }

    public static final class Mon {
        public String ma = "", ten = "", nguon = "", tienDo = "", moTa = "";
        public int icon, o, so, trangThai, doHiem, hanhDong;
    }

    public static O[] o = new O[0];
    public static final Vector MON = new Vector();   // khoá khi đọc/ghi
    public static int tong, tran = 50, pnDanhHieu;
    public static int tab;
    public static boolean coDuLieu;

    static final Cuon CUON = new Cuon();

    private ManTuDo() {
    }

    /** Xử lý gói tủ đồ; trả false nếu không phải opcode của tủ đồ. */
    public static boolean nhan(Message m) {
        if (m.command != LENH) return false;
        try {
            DataInputStream in = m.reader();
            int dau = in.readUnsignedByte();
            if (dau == 0) docTuDo(in);
            else if (dau == 1) {            // kết quả: cờ thành công + thông báo
                int kq = in.readUnsignedByte();
                String tb = in.readUTF();
                if (tb.length() > 0) {
                    // A nonzero result flag shows the message as a notice, zero shows it as an
                    // error; an empty message shows nothing.
                    if (kq != 0) DungDo.bao(tb); else DungDo.loi(tb);
                }
                // Only a successful result clears the preview; a failed one leaves the item being
                // tried on.
                if (kq != 0) boThu();       // thành công thì bỏ thử
            }
        } catch (Throwable ignored) { }
        return true;
    }

    // Đọc tuần tự đúng thứ tự máy chủ ghi.
    static void docTuDo(DataInputStream in) throws IOException {
        int soO = in.readUnsignedByte();
        O[] la = new O[soO];
        // Mốc nhận gói, dùng để đếm lùi giayCon.
        long nhanLuc = System.currentTimeMillis();
        for (int i = 0; i < soO; i++) {
            O o = new O();
            o.ma = in.readUTF();
            o.ten = in.readUTF();
            o.pnHieuLuc = in.readUnsignedShort();
            o.pnGoc = in.readUnsignedShort();
            int n = in.readUnsignedByte();
            o.dongMa = new String[n];
            o.dongTen = new String[n];
            for (int j = 0; j < n; j++) {
                o.dongMa[j] = in.readUTF();
                o.dongTen[j] = in.readUTF();
            }
            o.dongChon = in.readUnsignedByte();
            o.dangMac = in.readUTF();
            o.giayCon = in.readInt();
            o.nhanLuc = nhanLuc;
            la[i] = o;
        }
        tong = in.readUnsignedShort();
        tran = in.readUnsignedShort();
        pnDanhHieu = in.readUnsignedShort();
        int soMon = in.readUnsignedShort();
        Vector ds = new Vector();
        for (int i = 0; i < soMon; i++) {
            Mon x = new Mon();
            x.ma = in.readUTF();
            x.o = in.readUnsignedByte();
            x.so = in.readUnsignedByte();
            x.ten = in.readUTF();
            x.doHiem = in.readUnsignedByte();
            x.icon = in.readUnsignedShort();
            x.trangThai = in.readUnsignedByte();
            x.nguon = in.readUTF();
            x.tienDo = in.readUTF();
            x.hanhDong = in.readUnsignedByte();
            x.moTa = in.readUTF();
            ds.addElement(x);
        }
        // From here on the packet is fully parsed; the slot array and item list are replaced
        // together.
        ManTuDo.o = la;
        // MON is refilled under its lock so monCuaO never sees a half-cleared list.
        synchronized (MON) {
            MON.removeAllElements();
            for (int i = 0; i < ds.size(); i++) MON.addElement(ds.elementAt(i));
        }
        coDuLieu = true;
    }

    /**
     * XIN sends only the command byte. MAC sends slot and item code, DONG sends slot and line
     * index, and NHAN, CHE and MUA (3 and up) send only the item code. A null code is sent as an
     * empty string.
     */
    static void gui(int lenh, int o, int so, String ma) {
        try {
            Message m = new Message(LENH);
            m.writer().writeByte(lenh);
            if (lenh == MAC) {
                m.writer().writeByte(o);
                m.writer().writeUTF(ma == null ? "" : ma);
            } else if (lenh == DONG) {
                m.writer().writeByte(o);
                m.writer().writeByte(so);
            } else if (lenh >= 3) {              // NHAN / CHE / MUA
                m.writer().writeUTF(ma == null ? "" : ma);
            }
            // Any send failure is swallowed, so the caller gets no signal that nothing went out.
            GameService.gI().session.sendMessage(m);
            m.cleanup();
        } catch (Throwable ignored) {
        }
    }

    // Xin dữ liệu tủ đồ — tối đa một lần mỗi 3 giây.
    public static long xinLuc;
    public static void xin() {
        long nao = System.currentTimeMillis();
        // Calls less than 3000 ms apart are dropped. ve calls this on every frame while there is
        // no data, so this keeps request traffic down.
        if (nao - xinLuc < 3000) return;
        xinLuc = nao;
        gui(XIN, 0, 0, null);
    }

    // =========================================================================
    // THỬ: chỉ khoác hình lên bản sao ngoại hình để vẽ, không gửi gì lên
    // máy chủ.
    // =========================================================================
    public static int thuO = -1, thuSo;   // ô đang thử (-1 = tắt)
    public static String thuTen = "";

    public static void thu(Mon x) {
        // Pressing the item already being tried on toggles the preview off.
        if (thuO == x.o && thuSo == x.so) {
            boThu();          // bấm lại món đang thử = bỏ thử
            return;
        }
        thuO = x.o;
        thuSo = x.so;
        thuTen = x.ten;
    }

    public static void boThu() {
        thuO = -1;
        thuSo = 0;
        thuTen = "";
    }

    /** Trả về ngoại hình để VẼ khi đang thử; không thử thì trả lại
     *  ngoại hình đã truyền vào. */
    public static NgoaiHinhCua ngoaiHinhThu(NgoaiHinhCua that) {
        if (thuO < 0) return that;
        // Works on a copy, or on a fresh appearance when none is given, so the character's real
        // appearance is never changed by a preview.
        NgoaiHinhCua o = that == null ? new NgoaiHinhCua() : that.sao();
        switch (thuO) {
            case 0:
                o.tpSo = thuSo;
                // Slot 0 also clears bit 0x80 of an on the copy.
                o.an &= ~0x80;
                break;
            case 1:
                o.haoQuang = thuSo;
                break;
            case 2:
                o.skinThu = thuSo;
                break;
            // Every slot index from 3 up maps to theBan.
            default:
                o.theBan = thuSo;
                break;
        }
        return o;
    }

    // Ngoại hình thật của nhân vật trong lúc đang khoác bản thử.
    private static NgoaiHinhCua cat;
    /**
     * Must be paired with tatThu. cat holds only one saved appearance, so a second batThu before
     * tatThu overwrites it and the real appearance is lost.
     */
    public static void batThu(Char c) {
        cat = c.ngoaiHinh;
        c.ngoaiHinh = ngoaiHinhThu(cat);
    }

    public static void tatThu(Char c) {
        c.ngoaiHinh = cat;
        cat = null;
    }

    /** Nhãn "Đang thử" + nút [Bỏ thử]; không vẽ gì khi không thử. */
    public static void veNhanThu(Graphics g, int x, int y, int rong) {
        if (thuO < 0) return;
        int h = Bang.co(24);
        String nhan = "Đang thử: " + thuTen;
        // The button is at least twice the row height wide. The label is cut to whatever width
        // remains.
        int rongNut = Math.max(h * 2, ChuDe.rong("Bỏ thử", 1) + 20);
        nhan = ChuDe.cat(nhan, 1, rong - rongNut - 24);
        int rongNhan = ChuDe.rong(nhan, 1) + 16;
        GiaoDien.khoi(g, x + 4, y + 4, rongNhan, h, h / 2, 0xFFE89A);
        ChuDe.chuGiua(g, nhan, x + 4 + rongNhan / 2, y + 4, h, 1,
                0x8A5A12, 2);
        Bang.nut(g, x + rong - rongNut - 4, y + 4, rongNut, h, "Bỏ thử",
                0, new IAction() {
                    public void perform() {
                        boThu();
                    }
                }, "bo-thu");
    }

    /**
     * Input is in tenths of a percent: 125 gives "12,5%", 10 gives "1%", 0 gives "0%".
     */
    static String phanTram(int point) {
        return (point / 10) + (point % 10 == 0 ? "" : "," + (point % 10)) + "%";
    }

    static String tenDong(O o) {
        // An out-of-range selected index yields an empty name instead of throwing.
        return o.dongChon < 0 || o.dongChon >= o.dongTen.length ? "" : o.dongTen[o.dongChon];
    }

    /**
     * Matching items are copied out under the lock, so drawing and click handlers work on a
     * snapshot without holding MON.
     */
    static Mon[] monCuaO(int o) {
        Vector kq = new Vector();
        synchronized (MON) {
            for (int i = 0; i < MON.size(); i++) {
                Mon x = (Mon) MON.elementAt(i);
                if (x.o == o) kq.addElement(x);
            }
        }
        Mon[] ds = new Mon[kq.size()];
        kq.copyInto(ds);
        return ds;
    }

    public static void ve(Graphics g, int x, int y, int rong, int cao, final ManNhanVat vat) {
        int cach = Bang.cach();
        final int day = y + cao;   // mép dưới vùng vẽ
        IAction[] chon = new IAction[TAB.length];
        for (int i = 0; i < TAB.length; i++) {
            final int t = i;
            chon[i] = new IAction() {
                public void perform() {
                    tab = t;
                    CUON.den(0);
                    boThu();   // đổi tab thì bỏ thử
                }
            };
        }
        y += 4;
        // hangChip trả về chiều cao đã dùng.
        y += Bang.hangChip(g, x + 6, y, rong - 12, TAB, tab, chon) + cach;
        // 4 is TAB_AN; this tab needs no wardrobe data.
        if (tab == 4) {       // tab Ẩn/hiện do ManNhanVat vẽ
            vat.veAnHien(g, x, y, rong, day - y);
            return;
        }
        if (!coDuLieu) {
            xin();   // chưa có dữ liệu thì xin máy chủ
            Bang.trong(g, x, y, rong, day - y, "Đang mở tủ đồ…",
                    "Máy chủ chưa có tủ đồ thì cập nhật bản mới.");
            return;
        }
        y = veDauO(g, x + 6, y, rong - 12);
        final Mon[] ds = monCuaO(tab);
        // Also reached when the data has arrived but this slot has no items.
        if (ds.length == 0) {
            Bang.trong(g, x, y, rong, day - y, "Chưa có món nào",
                    "Sự kiện, thành tựu và chế tạo sẽ mở thêm.");
            return;
        }
        // Hàng đủ cao cho dòng tên và hai dòng chữ nhỏ xếp chồng bên dưới.
        final int caoHang = Math.max(Math.max(Bang.caoHang() + 8, VungCham.MIN + 10),
                ChuDe.cao(1) + ChuDe.cao(3) * 2 + 8);
        Bang.danhSach(g, CUON, x + 4, y, rong - 8, day - 4 - y,
                ds.length, caoHang, new Bang.Hang() {
                    public void ve(Graphics g, int i, int hX, int hY, int hR, int hC) {
                        veHang(g, ds[i], i, hX, hY, hR, hC);
                    }
                });
    }

    /** Đầu tab: % trang trí của ô + nút đổi dòng; trả về y kế tiếp. */
    static int veDauO(Graphics g, int x, int y, int rong) {
        // Tabs without a matching slot in o get no header.
        if (tab < 0 || tab >= o.length) return y;
        final int idx = tab;
        final O o = ManTuDo.o[idx];
        int h = Bang.co(26);
        String tt = "+" + phanTram(o.pnHieuLuc) + " " + tenDong(o);
        int giay = o.giayConLai();
        String nut = giay > 0 ? "Đổi sau " + thoiGian(giay) : "Đổi dòng";
        int rongNut = Math.min(rong / 2, ChuDe.rong(nut, 1) + 22);
        int rongTt = rong - rongNut;
        GiaoDien.khoi(g, x, y, rongTt - 6, h, h / 2, 0xFBE3B4);
        ChuDe.chuGiua(g, ChuDe.cat(o.ten + ": " + tt, 1, rongTt - 20),
                x + 8, y, h, 1, 0xA04A08, 0);
        Bang.nut(g, x + rong - rongNut, y, rongNut, h, nut,
                giay <= 0 && o.dongTen.length >= 2 ? 0 : 3, new IAction() {
                    public void perform() {
                        // Asks for the next line, wrapping around: with 3 lines, index 2 goes to
                        // 0. Math.max avoids taking a remainder by zero when there are no lines.
                        gui(DONG, idx, (o.dongChon + 1) % Math.max(1, o.dongTen.length), null);
                    }
                }, "doi-dong");
        y += h + 2;
        String tong2 = "Trang trí: " + phanTram(ManTuDo.tong) + " / " + phanTram(ManTuDo.tran)
                + " (danh hiệu " + phanTram(ManTuDo.pnDanhHieu) + ")";
        // The effective percent is below the base percent, which this screen reports as hitting
        // the total cap.
        if (o.pnHieuLuc < o.pnGoc) tong2 += " - chạm trần tổng";
        ChuDe.chu(g, ChuDe.cat(tong2, 3, rong), x + 2, y, 3, 0x7A5634, 0);
        return y + ChuDe.cao(3) + 4;
    }

    /** "N giờ" khi từ một giờ trở lên, còn lại "N phút" (ít nhất 1). */
    static String thoiGian(int giay) {
        // Hours are truncated: 5400 s shows "1 giờ". Under an hour, 30 s still shows "1 phút".
        if (giay >= 3600) return (giay / 3600) + " giờ";
        int phut = Math.max(1, giay / 60);
        return phut + " phút";
    }

    /**
     * Ownership state takes priority over hanhDong. A null result means the row gets no button and
     * its whole width becomes the try-on area.
     */
    static String chuNut(Mon x) {
        if (x.trangThai == DANG_MAC) return "Tháo";
        if (x.trangThai == DA_CO) return "Mặc";
        switch (x.hanhDong) {
            case HD_NHAN:
                return "Nhận";
            case HD_MUA:
                int gia = giaLuong(x);
                return gia > 0 ? "Mua " + gia + " lượng" : "Mua";
            case HD_CHE:
                return "Chế tạo";
            default:
                return null;   // không có nút
        }
    }

    /** Rút số ngay trước chữ "lượng" trong nguồn/tiến độ; 0 nếu không có. */
    static int giaLuong(Mon x) {
        // Example: "Giá 1.200 lượng" gives 1200. Dots are treated as thousands separators and
        // dropped.
        String chuoi = x.nguon + " " + x.tienDo;
        int i = chuoi.indexOf("lượng");
        // Zero is returned both when "lượng" is missing and when it is at the very start with no
        // number before it.
        if (i <= 0) return 0;
        i--;
        while (i >= 0 && chuoi.charAt(i) == ' ') i--;
        int tu = i + 1;   // quét lùi qua chữ số và dấu chấm
        while (i >= 0 && (Character.isDigit(chuoi.charAt(i)) || chuoi.charAt(i) == '.')) i--;
        String so = chuoi.substring(i + 1, tu).replace('.', ' ');
        StringBuffer b = new StringBuffer();
        for (int u = 0; u < so.length(); u++) if (Character.isDigit(so.charAt(u))) b.append(so.charAt(u));
        try {
            return b.length() == 0 ? 0 : Integer.parseInt(b.toString());
        } catch (Throwable e) {
            return 0;
        }
    }

    static int mauTrangThai(Mon x) {
        switch (x.trangThai) {
            case DANG_MAC:
                return 0xE8861E;
            case DA_CO:
                return 0x36962E;
            case NHAN_DUOC:
                return 0xE8861E;
            default:
                return 0x85858E;
        }
    }

    static String chuTrangThai(Mon x) {
        switch (x.trangThai) {
            case DANG_MAC:
                return "Đang mặc";
            case DA_CO:
                return "Đã có";
            case NHAN_DUOC:
                return "Nhận được";
            default:
                return "Chưa có";
        }
    }

    static void veHang(Graphics g, final Mon x, int i, int hX, int hY, int hR, int hC) {
        Bang.hang(g, hX, hY, hR, hC, i, thuO == x.o && thuSo == x.so, null, null);   // tô hàng đang thử
        String nut = chuNut(x);
        int oTo = VungCham.MIN;
        int ko = Math.max(oTo, Math.min(hC - 8, Bang.co(26)));
        int rongN = nut == null ? 0 : Math.min(hR * 2 / 5, ChuDe.rong(nut, 1) + 22);
        // Bấm thân hàng (ngoài nút) để thử món.
        Bang.dangKy(g, hX, hY, nut == null ? hR : hR - rongN - 6 - Bang.cach() - 2, hC,
                new IAction() { public void perform() { thu(x); } },
                "thu-" + x.ma);
        int oX = hX + 4, oY = hY + 4, oCao = hC - 8;
        GiaoDien.khoi(g, oX, oY, oCao, oCao, 10, 0xE2C994);
        IconVatPham.ve(g, (short) x.icon, oX + oCao / 2, oY + oCao / 2, oCao,
                21);
        // Khung hiếm theo bậc.
        IconVatPham.veKhungHiemTheoBac(g, x.doHiem, oX + oCao / 2, oY + oCao / 2, oCao);
        int tx = hX + oCao + 10, rongN2 = hR - oCao - 16 - rongN;
        int cT = ChuDe.cao(1), cN = ChuDe.cao(3);
        // Dòng tên một dòng (cắt bớt nếu dài).
        ChuDe.chu(g, ChuDe.cat(x.ten, 1, rongN2), tx, hY + 3, 1, 0x3A2412, 0);
        // Chip trạng thái + tiến độ/nguồn ngay dưới tên.
        String trangThai = chuTrangThai(x);
        int rongChip = ChuDe.rong(trangThai, 3) + 10;
        GiaoDien.khoi(g, tx, oY + cT, rongChip, cN, cN / 2,
                GiaoDien.pha(mauTrangThai(x), 0xFFFFFF, 3, 4));
        ChuDe.chuGiua(g, trangThai, tx + rongChip / 2, oY + cT, cN, 3,
                GiaoDien.pha(mauTrangThai(x), 0, 1, 3), 2);
        String ngu = x.tienDo.length() > 0 ? x.tienDo : x.nguon;
        ChuDe.chu(g, ChuDe.cat(ngu, 3, rongN2 - rongChip - 6), tx + rongChip + 6,
                oY + cT, 3, 0x7A5634, 0);
        // Mô tả ở dòng dưới nếu hàng còn chỗ.
        if (hC >= cN * 2 + cT + 8)
            ChuDe.chu(g, ChuDe.cat(x.moTa, 3, rongN2), tx, oY + 1 + cT + cN,
                    3, 0xA88A66, 0);
        if (nut != null) {
            // Style 0 is used for an item being worn, 1 for a buy offer on an unowned item, and 2
            // for everything else.
            int trang = x.trangThai == DANG_MAC ? 0
                    : x.hanhDong == HD_MUA && x.trangThai < DA_CO ? 1 : 2;
            Bang.nut(g, hX + hR - rongN - 6, hY + (hC - ko) / 2, rongN, ko, nut, trang,
                    new IAction() {
                        public void perform() {
                            bam(x);
                        }
                    }, "tu-do-" + x.ma);
        }
    }

    static void bam(Mon x) {
        // An empty item code with MAC takes off whatever is worn in that slot.
        if (x.trangThai == DANG_MAC) {
            gui(MAC, x.o, 0, "");
            return;
        }
        if (x.trangThai == DA_CO) {
            gui(MAC, x.o, 0, x.ma);
            return;
        }
        switch (x.hanhDong) {
            case HD_NHAN:
                gui(NHAN, 0, 0, x.ma);
                break;
            case HD_CHE:
                final Mon m = x;
                // Crafting always goes through a confirmation dialog; the progress text is shown
                // as the cost.
                HopXacNhan.hoi("Chế tạo", "Chế " + x.ten + "?\n" + x.tienDo,
                        "Chế tạo", new IAction() {
                            public void perform() {
                                gui(CHE, 0, 0, m.ma);
                            }
                        }, null);
                break;
            case HD_MUA:
                final Mon x2 = x;
                final int gia = giaLuong(x);
                IAction dong = new IAction() {
                    public void perform() {
                        gui(MUA, 0, 0, x2.ma);
                    }
                };
                // Hỏi xác nhận trước khi mua; có giá thì hiện giá.
                String dkMua = "Mua " + x2.ten + "? Chỉ đổi hình - chỉ số theo ô, như món "
                        + "miễn phí.";
                // The price is parsed from text; when no price is found, the plain dialog is used
                // without an amount.
                if (gia > 0) {
                    HopXacNhan.hoiGia("Mua trang trí", dkMua, "Mua", 1, gia, dong);
                } else {
                    HopXacNhan.hoi("Mua trang trí", dkMua, "Mua", dong, null);
                }
                break;
        }
    }

    public static void xoa() {
        coDuLieu = false;
        o = new O[0];
        synchronized (MON) {
            MON.removeAllElements();
        }
        boThu();
        // Resetting the throttle lets the next xin go out at once after clearing.
        xinLuc = 0;
    }

    /** Đọc tủ đồ từ mảng byte, cùng định dạng với gói tủ đồ. */
    public static void napThu(byte[] goi) throws IOException {
        docTuDo(new DataInputStream(new ByteArrayInputStream(goi)));
    }
}
