/*
 * Routes each growth opcode from xuLy to a handler that checks and changes the character's Ho,
 * then sends the refreshed table back. xuLy returns false when the connection has no character
 * yet, or for an opcode it leaves to another handler. Each Ho is made the first time a character
 * is looked up, and its changes are made while holding the lock on may. Most replies are written
 * after that lock is released, and appearance and worn-title packets also go to everyone else on
 * the same map.
 */
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import stub.MayChuGia.Goi;
import stub.MayChuGia.NhanVat;

/**
 * The stand-in's growth of a character: potential points (34; 5 a level, added to the stats of
 * 88), skill points (109 learn, 36 raise; 1 a level, from the level capCan), the training board
 * (-122: 0 tables, 1 allot, 2 reset, the first reset free and then GIA_TAY xu; on with
 * -DhuanLuyen=true, which the client then opens instead of the potential points), the wardrobe (-116: 0 data, 1 wear, 2 stat line,
 * 3 receive, 4 craft for xu, 5 buy for lượng, unpaid when the lượng is short), the own
 * appearance's hidden parts (-103/0, told to the map in -102) and titles (-111: 0 table, sent in
 * -110/0 with the open flag, 1 wear, 2 remove, 3 seen; the worn title told to the map in -110/1)
 * and the animals (-119: 0 status, 1 release for xu up to XU_NGAY a day, 2 lock, 3 use a slot
 * ticket, 4 buy a ticket for GIA_VE lượng, unpaid when the lượng is short).
 * State sits in one Ho per character, under the server's lock.
 */
final class PhatTrien {

    static final int DIEM_MOI_CAP = 5, HL_MOI_CAP = 2, GIA_TAY = 500;
    static final String[] TEN_HL = {"Tấn công", "Phòng thủ", "Chí mạng", "Tốc độ"};
    static final String[] MO_TA_HL = {"tăng sát thương", "giảm sát thương nhận", "tăng tỉ lệ chí mạng", "giảm hồi chiêu"};
    static final int TRAN_HL = 20;

    /** wardrobe slots: code, name */
    static final String[][] O = {{"tp", "Trang phục"}, {"hq", "Hào quang"}, {"sk", "Skin"}, {"the", "Thẻ"}};
    static final String[][] DONG = {{"cong", "Tấn công"}, {"thu", "Phòng thủ"}, {"hp", "HP"}};
    /** wardrobe items: code, slot, number, name, rarity, action (1 receive, 2 craft, 3 buy), source, price */
    static final Object[][] MON = {
        {"tp-thuy-thu", 0, 1, "Áo thủy thủ", 1, 1, "Quà tân thủ", 0},
        {"tp-may", 0, 2, "Áo choàng mây", 2, 3, "Giá 15 lượng", 15},
        {"tp-long-vu", 0, 3, "Áo lông vũ", 2, 2, "Chế từ 300 xu", 300},
        {"hq-lua", 1, 1, "Hào quang lửa", 2, 3, "Giá 40 lượng", 40},
        {"sk-bang", 2, 1, "Skin băng", 1, 1, "Quà tân thủ", 0},
        {"the-vang", 3, 1, "Thẻ vàng", 3, 3, "Giá 90 lượng", 90},
    };
    /** ‰ of decoration each owned item gives its slot, and the cap of the total */
    static final int PN_MON = 10, TRAN_TU_DO = 50, PN_DANH_HIEU = 10;

    static final String[] HIEM = {"Thường", "Hiếm", "Huyền thoại"};
    /** titles: id, name, description, hint, rarity, icon, hidden, stats, source */
    static final Object[][] DANH_HIEU = {
        {1, "Tân binh", "Bước chân đầu tiên.", "Tạo Pokémon", 0, "sao", 0, "+1% trang trí", "Quà tân thủ"},
        {2, "Thợ săn", "Đã luyện đủ 300 EXP.", "Đạt 300 EXP", 1, "nanh", 0, "+1% trang trí", "Thành tựu"},
        {3, "Huyền thoại", "Đạt cấp 10.", "???", 2, "mat_troi", 1, "+1% trang trí", "Thành tựu"},
    };

    /** animals a character starts with: kind (0 mount, 1 follower), species, name, level, xu on release */
    static final Object[][] THU_DAU = {
        {0, 77, "Ponyta", 5, 120}, {0, 77, "Ponyta", 3, 80}, {1, 16, "Pidgey", 2, 50},
    };
    static final int O_THU_DAU = 3, O_THU_TOI_DA = 6, XU_NGAY = 1000, GIA_VE = 10;

    final MayChuGia may;
    private final Hashtable ho = new Hashtable();
    /** -DhuanLuyen=true: the training board is on */
    final boolean huanLuyen = Boolean.getBoolean("huanLuyen");

    static final class Ho {
        final int[] tiemNang = new int[5];
        int chieuDaDung;
        final int[] hl = new int[TEN_HL.length];
        int lanTay;
        final Hashtable co = new Hashtable();
        final String[] mac = {"", "", "", ""};
        final int[] dong = new int[O.length];
        int an;
        int danhHieu = -1;
        boolean daXem;
        final Vector thu = new Vector();
        int oThu = O_THU_DAU, ve, xuDaTha, idThu;

        Ho() {
            for (int i = 0; i < THU_DAU.length; i++) {
                Object[] t = THU_DAU[i];
                Thu a = new Thu();
                a.id = (short) ++idThu;
                a.kieu = ((Integer) t[0]).intValue();
                a.loai = ((Integer) t[1]).intValue();
                a.ten = (String) t[2];
                a.cap = ((Integer) t[3]).intValue();
                a.xu = ((Integer) t[4]).intValue();
                thu.addElement(a);
            }
        }
    }

    static final class Thu {
        short id;
        int kieu, loai, cap, xu;
        String ten;
        boolean khoa;
    }

    PhatTrien(MayChuGia may) {
        this.may = may;
    }

    Ho ho(NhanVat nv) {
        synchronized (may) {
            Ho h = (Ho) ho.get(nv);
            if (h == null) {
                h = new Ho();
                ho.put(nv, h);
            }
            return h;
        }
    }

    /** potential points put into stat i */
    int cong(NhanVat nv, int i) {
        return ho(nv).tiemNang[i];
    }

    int tiemNangCon(NhanVat nv) {
        Ho h = ho(nv);
        int s = 0;
        for (int i = 0; i < 5; i++) {
            s += h.tiemNang[i];
        }
        return DIEM_MOI_CAP * nv.cap - s;
    }

    int chieuCon(NhanVat nv) {
        return nv.cap - ho(nv).chieuDaDung;
    }

    /** level needed to take skill s from level cap to the next, as the client's table has it */
    static int capCan(int s, int cap) {
        return Math.max(1, 4 * s + 5 * cap);
    }

    boolean xuLy(KetNoi k, byte lenh, DataInputStream d) throws IOException {
        NhanVat nv = k.nv;
        if (nv == null) {
            return false;
        }
        Ho h = ho(nv);
        switch (lenh) {
            case 34: {
                byte loai = d.readByte();
                short diem = d.readShort();
                synchronized (may) {
                    if (loai < 0 || loai > 4 || diem <= 0 || diem > tiemNangCon(nv)) {
                        k.thongBao("Không đủ điểm tiềm năng.");
                        return true;
                    }
                    h.tiemNang[loai] += diem;
                }
                k.gui(k.nhanVatChinh());
                return true;
            }
            case 109:
            case 36: {
                byte chieu = d.readByte();
                synchronized (may) {
                    String loi = chieu < 0 || chieu >= nv.chieu.length ? "Không có chiêu này."
                            : chieuCon(nv) <= 0 ? "Cần 1 điểm chiêu."
                            : lenh == 109 && nv.chieu[chieu] > 0 ? "Đã học chiêu này."
                            : lenh == 36 && nv.chieu[chieu] == 0 ? "Chưa học chiêu này."
                            : nv.chieu[chieu] >= 9 ? "Chiêu đã tối đa."
                            : nv.cap < capCan(chieu, nv.chieu[chieu]) ? "Cần cấp " + capCan(chieu, nv.chieu[chieu]) + "." : null;
                    if (loi != null) {
                        k.thongBao(loi);
                        return true;
                    }
                    nv.chieu[chieu]++;
                    h.chieuDaDung++;
                }
                k.gui(k.nhanVatChinh());
                return true;
            }
            case -122:
                huanLuyen(k, h, d);
                return true;
            case -116:
                tuDo(k, h, d);
                return true;
            case -103:
                d.mark(1);
                if (d.readByte() != 0) {
                    d.reset();
                    return false; // the quick-slot pages (ChienDau)
                }
                synchronized (may) {
                    h.an = d.readUnsignedByte();
                }
                choBanDo(k, ngoaiHinh(nv));
                return true;
            case -111:
                danhHieu(k, h, d);
                return true;
            case -119:
                thu(k, h, d);
                return true;
        }
        return false;
    }

    /** What a character on entering a map gets and gives: appearances and worn titles. */
    void vaoBanDo(KetNoi k) throws IOException {
        choBanDo(k, ngoaiHinh(k.nv));
        choBanDo(k, deo(k.nv));
        Vector ds = may.cungBanDo(k.nv.map, k);
        for (int i = 0; i < ds.size(); i++) {
            NhanVat n = ((KetNoi) ds.elementAt(i)).nv;
            k.gui(ngoaiHinh(n));
            k.gui(deo(n));
        }
    }

    /** to k and everyone on k's map */
    private void choBanDo(KetNoi k, Goi g) {
        k.gui(g);
        Vector ds = may.cungBanDo(k.nv.map, k);
        for (int i = 0; i < ds.size(); i++) {
            ((KetNoi) ds.elementAt(i)).gui(g);
        }
    }

    // ---------------------------------------------------------------- training

    private void huanLuyen(KetNoi k, Ho h, DataInputStream d) throws IOException {
        NhanVat nv = k.nv;
        switch (d.readByte()) {
            case 0:
                k.gui(bangChieu(nv));
                break;
            case 1:
                synchronized (may) {
                    int con = HL_MOI_CAP * nv.cap - daDungHL(h);
                    for (int n = d.readByte(); n > 0; n--) {
                        byte dong = d.readByte();
                        short diem = d.readShort();
                        if (huanLuyen && dong >= 0 && dong < h.hl.length && diem > 0 && diem <= con
                                && h.hl[dong] + diem <= TRAN_HL) {
                            h.hl[dong] += diem;
                            con -= diem;
                        }
                    }
                }
                break;
            case 2:
                synchronized (may) {
                    if (!huanLuyen || daDungHL(h) == 0) {
                        break;
                    }
                    if (h.lanTay > 0) {
                        if (nv.xu < GIA_TAY) {
                            k.thongBao("Tẩy điểm cần " + GIA_TAY + " xu.");
                            break;
                        }
                        nv.xu -= GIA_TAY;
                        k.gui(k.trangThai());
                    }
                    h.lanTay++;
                    for (int i = 0; i < h.hl.length; i++) {
                        h.hl[i] = 0;
                    }
                }
                break;
        }
        k.gui(bangHuanLuyen(nv, h));
    }

    private static int daDungHL(Ho h) {
        int s = 0;
        for (int i = 0; i < h.hl.length; i++) {
            s += h.hl[i];
        }
        return s;
    }

    /** -122/0: the starter's move slots, learnt by level; names come from the client's own table */
    private Goi bangChieu(NhanVat nv) throws IOException {
        Goi g = new Goi(-122);
        g.writeByte(0);
        g.writeShort(MayChuGia.DEX_KHOI_DAU[nv.khoiDau]);
        g.writeByte(nv.khoiDau);
        g.writeByte(nv.chieu.length);
        g.writeByte(0);
        return g;
    }

    /** -122/1: the board, or off */
    private Goi bangHuanLuyen(NhanVat nv, Ho h) throws IOException {
        Goi g = new Goi(-122);
        g.writeByte(1);
        g.writeByte(huanLuyen ? 1 : 0);
        if (!huanLuyen) {
            return g;
        }
        synchronized (may) {
            g.writeShort(HL_MOI_CAP * nv.cap);
            g.writeShort(daDungHL(h));
            g.writeByte(TEN_HL.length);
            for (int i = 0; i < TEN_HL.length; i++) {
                g.writeByte(i);
                g.writeUTF(TEN_HL[i]);
                g.writeUTF(MO_TA_HL[i]);
                g.writeShort(h.hl[i]);
                g.writeShort(TRAN_HL);
                g.writeShort(10); // threshold
                g.writeShort(10); // ‰ a point up to it
                g.writeShort(5);  // ‰ a point above it
            }
            g.writeLong(GIA_TAY);
            g.writeInt(0); // no wait
            g.writeByte(h.lanTay == 0 ? 1 : 0);
            g.writeByte(HL_MOI_CAP);
            g.writeByte(0); // badges
            g.writeByte(0); // bonus cap
        }
        return g;
    }

    // ---------------------------------------------------------------- wardrobe

    private void tuDo(KetNoi k, Ho h, DataInputStream d) throws IOException {
        NhanVat nv = k.nv;
        int lenh = d.readUnsignedByte();
        if (lenh == 0) {
            k.gui(tuDo(h));
            return;
        }
        String loi = null, bao;
        synchronized (may) {
            if (lenh == 1) {
                int o = d.readUnsignedByte();
                String ma = d.readUTF();
                int m = mon(ma);
                if (o >= O.length || ma.length() > 0 && (m < 0 || h.co.get(ma) == null || ((Integer) MON[m][1]).intValue() != o)) {
                    loi = "Chưa có món này.";
                } else {
                    h.mac[o] = ma;
                }
                bao = ma.length() == 0 ? "Đã tháo." : "Đã mặc " + (m < 0 ? "" : MON[m][3]) + ".";
            } else if (lenh == 2) {
                int o = d.readUnsignedByte();
                int dong = d.readUnsignedByte();
                if (o >= O.length || dong >= DONG.length) {
                    loi = "Không có dòng này.";
                } else {
                    h.dong[o] = dong;
                }
                bao = "Đã đổi dòng.";
            } else {
                int m = mon(d.readUTF());
                int hd = m < 0 ? -1 : ((Integer) MON[m][5]).intValue();
                int gia = m < 0 ? 0 : ((Integer) MON[m][7]).intValue();
                bao = m < 0 ? "" : "Đã có " + MON[m][3] + ".";
                if (m < 0 || h.co.get(MON[m][0]) != null || hd != lenh - 2) {
                    loi = "Không nhận được món này.";
                } else if (lenh == 4 && nv.xu < gia) {
                    loi = "Chế tạo cần " + gia + " xu.";
                } else if (lenh == 5 && nv.luong < gia) {
                    loi = "Chưa thanh toán: cần " + gia + " lượng, bạn có " + nv.luong + ".";
                } else {
                    if (lenh == 4) {
                        nv.xu -= gia;
                    } else if (lenh == 5) {
                        nv.luong -= gia;
                    }
                    h.co.put(MON[m][0], Boolean.TRUE);
                }
            }
        }
        Goi g = new Goi(-116);
        g.writeByte(1);
        g.writeByte(loi == null ? 1 : 0);
        g.writeUTF(loi == null ? bao : loi);
        k.gui(g);
        if (loi == null) {
            if (lenh >= 4) {
                k.gui(k.trangThai());
            }
            k.gui(tuDo(h));
            if (lenh == 1) {
                choBanDo(k, ngoaiHinh(nv));
            }
        }
    }

    private static int mon(String ma) {
        for (int i = 0; i < MON.length; i++) {
            if (MON[i][0].equals(ma)) {
                return i;
            }
        }
        return -1;
    }

    /** ‰ the owned items give slot o, before the cap */
    private static int pnGoc(Ho h, int o) {
        int pn = 0;
        for (int i = 0; i < MON.length; i++) {
            if (((Integer) MON[i][1]).intValue() == o && h.co.get(MON[i][0]) != null) {
                pn += PN_MON;
            }
        }
        return pn;
    }

    /** -116/0 */
    private Goi tuDo(Ho h) throws IOException {
        Goi g = new Goi(-116);
        g.writeByte(0);
        synchronized (may) {
            g.writeByte(O.length);
            int tong = 0;
            for (int o = 0; o < O.length; o++) {
                int goc = pnGoc(h, o);
                int hieuLuc = Math.min(goc, TRAN_TU_DO - tong);
                tong += hieuLuc;
                g.writeUTF(O[o][0]);
                g.writeUTF(O[o][1]);
                g.writeShort(hieuLuc);
                g.writeShort(goc);
                g.writeByte(DONG.length);
                for (int i = 0; i < DONG.length; i++) {
                    g.writeUTF(DONG[i][0]);
                    g.writeUTF(DONG[i][1]);
                }
                g.writeByte(h.dong[o]);
                int m = mon(h.mac[o]);
                g.writeUTF(m < 0 ? "" : (String) MON[m][3]);
                g.writeInt(0); // the line can change at once
            }
            g.writeShort(tong);
            g.writeShort(TRAN_TU_DO);
            g.writeShort(h.danhHieu >= 0 ? PN_DANH_HIEU : 0);
            g.writeShort(MON.length);
            for (int i = 0; i < MON.length; i++) {
                Object[] m = MON[i];
                boolean co = h.co.get(m[0]) != null;
                g.writeUTF((String) m[0]);
                g.writeByte(((Integer) m[1]).intValue());
                g.writeByte(((Integer) m[2]).intValue());
                g.writeUTF((String) m[3]);
                g.writeByte(((Integer) m[4]).intValue());
                g.writeShort(0); // icon
                g.writeByte(m[0].equals(h.mac[((Integer) m[1]).intValue()]) ? 3
                        : co ? 2 : ((Integer) m[5]).intValue() == 1 ? 1 : 0);
                g.writeUTF((String) m[6]);
                g.writeUTF("");
                g.writeByte(co ? 0 : ((Integer) m[5]).intValue());
                g.writeUTF("Chỉ đổi hình.");
            }
        }
        return g;
    }

    /** -102: no accessories; the hidden parts, then the worn outfit, aura, skin and card */
    Goi ngoaiHinh(NhanVat nv) throws IOException {
        Ho h = ho(nv);
        Goi g = new Goi(-102);
        g.writeShort(nv.iddb);
        g.writeByte(0);
        g.writeByte(0); // no accessory slots
        g.writeByte(0xFF); // best tier: none
        g.writeByte(0);
        g.writeByte(0);
        g.writeByte(0);
        synchronized (may) {
            g.writeByte(h.an);
            g.writeByte(0x54);
            g.writeByte(0);
            for (int o = 0; o < O.length; o++) {
                int m = mon(h.mac[o]);
                g.writeByte(m < 0 ? 0 : ((Integer) MON[m][2]).intValue());
            }
        }
        return g;
    }

    // ---------------------------------------------------------------- animals

    private void thu(KetNoi k, Ho h, DataInputStream d) throws IOException {
        NhanVat nv = k.nv;
        boolean tien = false;
        synchronized (may) {
            switch (d.readByte()) {
                case 1:
                    for (int n = d.readByte(); n > 0; n--) {
                        Thu a = thu(h, d.readByte(), d.readShort());
                        if (a != null && !a.khoa) {
                            int xu = Math.min(a.xu, XU_NGAY - h.xuDaTha);
                            h.xuDaTha += xu;
                            nv.xu += xu;
                            h.thu.removeElement(a);
                            tien = true;
                        }
                    }
                    break;
                case 2: {
                    Thu a = thu(h, d.readByte(), d.readShort());
                    if (a != null) {
                        a.khoa = d.readByte() != 0;
                    }
                    break;
                }
                case 3:
                    if (h.ve > 0 && h.oThu < O_THU_TOI_DA) {
                        h.ve--;
                        h.oThu++;
                    }
                    break;
                case 4:
                    if (nv.luong < GIA_VE) {
                        k.thongBao("Chưa thanh toán: vé mở ô thú cần " + GIA_VE + " lượng, bạn có " + nv.luong + ".");
                    } else {
                        nv.luong -= GIA_VE;
                        h.ve++;
                        tien = true;
                    }
                    break;
            }
        }
        if (tien) {
            k.gui(k.trangThai());
        }
        k.gui(thu(h));
    }

    private static Thu thu(Ho h, int kieu, short id) {
        for (int i = 0; i < h.thu.size(); i++) {
            Thu a = (Thu) h.thu.elementAt(i);
            if (a.kieu == kieu && a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** -119: the animal bag, then the slots and one row per animal */
    private Goi thu(Ho h) throws IOException {
        Goi g = new Goi(-119);
        synchronized (may) {
            g.writeByte(h.thu.size());
            for (int i = 0; i < h.thu.size(); i++) {
                Thu a = (Thu) h.thu.elementAt(i);
                g.writeByte(a.kieu);
                g.writeShort(a.id);
                g.writeByte(0); // image
                g.writeByte(0); // paint
                if (a.kieu == 0) {
                    g.writeByte(a.cap);
                    g.writeUTF(a.ten);
                } else {
                    g.writeUTF(a.ten);
                    g.writeByte(0); // pet type
                }
                g.writeUTF("");
                if (a.kieu != 0) {
                    g.writeInt(0); // no time limit
                }
            }
            g.writeByte(0);
            g.writeShort(h.thu.size());
            g.writeShort(h.oThu);
            g.writeShort(O_THU_TOI_DA);
            g.writeShort(h.ve);
            g.writeShort(-1); // the ticket is no bag item here
            g.writeInt(GIA_VE);
            g.writeInt(XU_NGAY - h.xuDaTha);
            g.writeByte(h.thu.size());
            for (int i = 0; i < h.thu.size(); i++) {
                Thu a = (Thu) h.thu.elementAt(i);
                g.writeByte(a.khoa ? 3 : 0); // locked ones cannot be released
                g.writeInt(a.loai);
                g.writeShort(a.cap);
                g.writeInt(a.xu);
                g.writeUTF(a.khoa ? "Đã khoá" : "");
            }
        }
        return g;
    }

    // ---------------------------------------------------------------- titles

    /** state of title i: 0 locked, 1 owned, 2 worn; owned by the progress of the character */
    private static int trangThai(NhanVat nv, Ho h, int i) {
        int id = ((Integer) DANH_HIEU[i][0]).intValue();
        boolean co = i == 0 || i == 1 && nv.exp >= 300 || i == 2 && nv.cap >= 10;
        return !co ? 0 : h.danhHieu == id ? 2 : 1;
    }

    private void danhHieu(KetNoi k, Ho h, DataInputStream d) throws IOException {
        NhanVat nv = k.nv;
        switch (d.readByte()) {
            case 0:
                k.gui(bangDanhHieu(nv, h));
                return;
            case 1: {
                short id = d.readShort();
                synchronized (may) {
                    int i = id - 1;
                    if (i < 0 || i >= DANH_HIEU.length || trangThai(nv, h, i) == 0) {
                        k.thongBao("Chưa có danh hiệu này.");
                        return;
                    }
                    h.danhHieu = id;
                }
                break;
            }
            case 2:
                synchronized (may) {
                    h.danhHieu = -1;
                }
                break;
            case 3: {
                synchronized (may) {
                    h.daXem = true;
                }
                Goi g = new Goi(-110);
                g.writeByte(2);
                g.writeShort(0);
                k.gui(g);
                return;
            }
        }
        Goi g = bangDanhHieu(nv, h);
        k.gui(g);
        choBanDo(k, deo(nv));
    }

    /** -110/0 with the open flag */
    private Goi bangDanhHieu(NhanVat nv, Ho h) throws IOException {
        Goi g = new Goi(-110);
        g.writeByte(0);
        g.writeByte(1);
        synchronized (may) {
            g.writeShort(h.danhHieu);
            g.writeByte(HIEM.length);
            for (int i = 0; i < HIEM.length; i++) {
                g.writeUTF(HIEM[i]);
            }
            g.writeShort(DANH_HIEU.length);
            for (int i = 0; i < DANH_HIEU.length; i++) {
                Object[] t = DANH_HIEU[i];
                int tt = trangThai(nv, h, i);
                g.writeShort(((Integer) t[0]).intValue());
                g.writeUTF((String) t[1]);
                g.writeUTF((String) t[2]);
                g.writeUTF((String) t[3]);
                g.writeByte(((Integer) t[4]).intValue());
                g.writeUTF((String) t[5]);
                g.writeByte(tt);
                g.writeByte(((Integer) t[6]).intValue());
                g.writeInt(i == 0 ? 1 : i == 1 ? (int) Math.min(nv.exp, 300) : nv.cap);
                g.writeInt(i == 0 ? 1 : i == 1 ? 300 : 10);
                g.writeInt(-1); // no expiry
                g.writeUTF((String) t[7]);
                g.writeUTF((String) t[8]);
                g.writeByte(tt > 0 && !h.daXem ? 1 : 0);
            }
        }
        return g;
    }

    /** -110/1: the title nv wears, or none */
    Goi deo(NhanVat nv) throws IOException {
        Ho h = ho(nv);
        Goi g = new Goi(-110);
        g.writeByte(1);
        g.writeShort(nv.iddb);
        synchronized (may) {
            int i = h.danhHieu - 1;
            g.writeShort(h.danhHieu);
            g.writeUTF(i < 0 ? "" : (String) DANH_HIEU[i][1]);
            g.writeByte(i < 0 ? 0 : ((Integer) DANH_HIEU[i][4]).intValue());
        }
        return g;
    }
}
