package game.pokemon;

import game.model.Command;
import game.model.IAction;
import game.render.Canvas;
import game.render.screen.Dialog;
import game.render.screen.Font;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Hộp thông báo dùng chung, vẽ thẳng trên canvas: tiêu đề kèm huy hiệu,
 * nội dung tự xuống dòng (cuộn khi quá cao) và hàng nút ở đáy.
 */
public final class HopThongBao extends Dialog {
    static HopThongBao me;

    public static HopThongBao gI() {
        if (me == null) me = new HopThongBao();
        return me;
    }

    public static boolean dangMo() {
        return me != null && Canvas.currentDialog == me;
    }

    /**
     * Ánh xạ hội thoại kiểu Command lên hộp thông báo.
     */
    public static boolean tuMsgDlg(String[] dong, Command add, Command edit, Command cancel) {
        StringBuffer bo = new StringBuffer();
        for (int i = 0; dong != null && i < dong.length; i++) {
            if (dong[i] == null || dong[i].length() == 0) continue;
            bo.append(bo.length() > 0 ? " " : "").append(dong[i].trim());
        }
        Vector nhan = new Vector();
        Vector viec = new Vector();
        Command[] cac = new Command[] {cancel, edit, add};
        for (int i = 0; i < cac.length; i++) {
            Command c = cac[i];
            if (c == null || c.caption == null || c.caption.length() == 0) continue;
            boolean co = false;
            for (int j = 0; j < viec.size(); j++) if (viec.elementAt(j) == c.action) {
                co = true;
            }
            if (!co) {
                nhan.addElement(c.caption);
                viec.addElement(c.action);
            }
        }
        int n = nhan.size();
        String[] tn = new String[n];
        int[] tk = new int[n];
        IAction[] vn = new IAction[n];
        for (int i = 0; i < n; i++) {
            tn[i] = (String) nhan.elementAt(i);
            vn[i] = (IAction) viec.elementAt(i);
            tk[i] = i == n - 1 ? 2 : HUY;
        }
        IAction dong0 = cancel != null && cancel.action != null ? cancel.action
                : n == 1 ? vn[0] : null;
        mo(null, bo.toString(), n > 1 ? HOI : THONG_TIN, tn, tk, vn, dong0);
        return true;
    }

    /** Báo nhanh một dòng + nút OK. */
    public static void bao(String tieuDe, String noiDung) {
        mo(tieuDe, noiDung, THONG_TIN, new String[] {"OK"}, new int[] {2},
                new IAction[] {null}, null);
    }

    /** Kiểu thông tin / cảnh báo / lỗi / hỏi. */
    public static final int THONG_TIN = 0, CANH_BAO = 1, LOI = 2, HOI = 3;

    // Kiểu nút: chính / thường.
    private static final int CHINH = 1;
    private static final int HUY = 4;

    static final int MAU_TIEU_DE = 3810322;
    static final int MAU_NHAN = 10504712;

    static int bieuTuong = -1;
    static int bieuTuongTinh = -1;

    /** Vùng {x,y,rộng,cao} của khung vừa vẽ. */
    public static final int[] VUA_VE = new int[4];

    String tieuDe, noiDung, khoaNgat;
    int kieu, rongNgat;
    String[] dong0;
    String[] nut;
    int[] kieuNut;
    IAction[] viec;
    IAction dong;
    boolean ngoaiDong;
    IAction[] bam;
    IAction dongHop;
    final Cuon cuon = new Cuon();

    static final String[] TEN_NUT = {"hop-nut-0", "hop-nut-1", "hop-nut-2", "hop-nut-3"};

    public static void mo(String tieuDe, String noiDung, int kieu, String[] nut,
                          int[] kieuNut, IAction[] viec, IAction dong) {
        HopThongBao h = gI();
        h.tieuDe = tieuDe == null || tieuDe.length() == 0 ? tieuDeTheoNoiDung(noiDung, kieu) : tieuDe;
        h.noiDung = noiDung == null ? "" : noiDung;
        h.kieu = kieu;
        h.nut = nut;
        h.kieuNut = kieuNut;
        h.viec = viec;
        h.dong = dong;
        h.left = null;
        h.center = null;
        h.right = null;
        h.cuon.den(0);
        final int n = nut == null ? 0 : nut.length;
        h.bam = new IAction[n];
        for (int i = 0; i < n; i++) {
            final int chi0 = i;
            h.bam[i] = new IAction() {
                @Override
                public void perform() {
                    me.xong(me.viec[chi0]);
                }
            };
        }
        h.dongHop = new IAction() {
            @Override
            public void perform() {
                me.xong(me.dong);
            }
        };
        h.ngoaiDong = n <= 1;
        h.show();
    }

    /** Thông báo nhiệm vụ đội. */
    public static void tinNhiemVuBang(String ten) {
        bao("Nhi\u1ec7m v\u1ee5 \u0111\u1ed9i", ten);
    }

    static String tieuDeTheoNoiDung(String noiDung, int kieu) {
        String t = noiDung == null ? "" : noiDung.toLowerCase();
        if (kieu != THONG_TIN) return tieuDeMacDinh(kieu);
        if (t.indexOf("tiến hoá thành") >= 0 || t.indexOf("tiến hóa thành") >= 0) return "Tiến hoá!";
        if (t.indexOf("lên cấp") >= 0) return "Lên cấp!";
        if (t.indexOf("hoàn thành nhiệm vụ") >= 0) return "Hoàn thành nhiệm vụ";
        if (t.indexOf("giftcode") >= 0 && t.indexOf("thành công") >= 0) return "Đổi quà thành công";
        if (t.indexOf("bảo trì") >= 0) return "Bảo trì máy chủ";
        return tieuDeMacDinh(kieu);
    }

    static String tieuDeMacDinh(int kieu) {
        switch (kieu) {
            case CANH_BAO: return "Lưu ý";
            case LOI: return "Không thực hiện được";
            case HOI: return "Xác nhận";
            default: return "Thông báo";
        }
    }

    void xong(IAction hd) {
        if (Canvas.currentDialog == this) Canvas.currentDialog = null;
        Canvas.clearKeyPressed();
        if (hd != null) hd.perform();
    }

    @Override
    public void paint(Graphics g) {
        Canvas.resetTrans(g);
        int rong0 = rongHop(tieuDe, noiDung, nut, 0);
        if (dong0 == null || !noiDung.equals(khoaNgat) || rongNgat != rong0) {
            dong0 = ngatDanhSach(noiDung, rong0 - pad() * 2);
            khoaNgat = noiDung;
            rongNgat = rong0;
        }
        chonHuyHieu(tieuDe, noiDung, kieu);
        boolean reward = laPhanThuong(tieuDe, noiDung);
        int caoTp = reward ? PhanThuong.cao(noiDung, rong0 - pad() * 2) : 0;
        int[] kq = ve(g, rong0, tieuDe, mauKieu(kieu), dong0,
                caoTp > 0 ? new int[] {caoTp + 4} : null,
                nut, kieuNut, bam, dongHop, ngoaiDong, cuon,
                TEN_NUT);
        int duoiKhuNut = kq[1] + kq[3] - pad() - (nut != null && nut.length != 0 ? (caoNut() + pad()) : 0);
        // Chỉ vẽ phần thưởng khi còn đủ chỗ phía trên hàng nút.
        if (caoTp > 0 && kq[4] + 4 + caoTp <= duoiKhuNut) {
            PhanThuong.ve(g, kq[0] + pad(), kq[4] + 4, rong0 - pad() * 2, noiDung,
                    new IAction() { @Override public void perform() { show(); } });
        }
    }

    static boolean laPhanThuong(String tieuDe, String noiDung) {
        String t = ChuPokemon.thuong((tieuDe == null ? "" : tieuDe) + " "
                + (noiDung == null ? "" : noiDung));
        return t.indexOf("thưởng") >= 0 || t.indexOf("quà") >= 0
                || t.indexOf("giftcode") >= 0 || t.indexOf("nhận được") >= 0
                || t.indexOf("lên cấp") >= 0 || t.indexOf("tiến hoá") >= 0
                || t.indexOf("tiến hóa") >= 0 || t.indexOf("rương") >= 0
                || t.indexOf("hoàn thành") >= 0;
    }

    /** Đệm trong khung: 10 (màn lớn), 7 (màn nhỏ). */
    public static int pad() { return ChuDe.dt() ? 10 : 7; }

    /** Đặt huy hiệu và màu cho lần vẽ khung kế tiếp. */
    public static void datHuyHieu(int mat, int mau, boolean ngat) {
        huyHieu = mat;
        mauHuy = mau;
        huyNhat = ngat;
    }

    /** Rộng tối đa của khung theo màn. */
    public static int rongToiDa() {
        int khaDung = Bang.phai() - Bang.trai();
        return Math.min(khaDung - 16, Math.max(rongToiThieu0(), Canvas.w * (ChuDe.dt() ? (Canvas.w * 10 > Canvas.h * 16 ? 50 : 62) : 40) / 100));
    }

    static int rongToiThieu0() { return ChuDe.dt() ? 200 : 140; }

    public static int rongToiThieu() {
        return Math.min(rongToiThieu0(), Bang.phai() - Bang.trai() - 16);
    }

    public static int caoToiDa() { return (Bang.duoi() - Bang.tren()) * 7 / 10; }

    /** Chiều cao một dòng nội dung. */
    static int caoDong() { return Math.max(ChuDe.cao(2) + 1,
            (int) (ChuDe.co(2) * 1.45f + 0.5f)); }

    /** Rộng một nút = nhãn + đệm, tối thiểu 48 (màn lớn 90). */
    static int rongNut(String nhan) {
        return Math.max(ChuDe.dt() ? 90 : 48,
                ChuDe.rong(nhan, 1) + (ChuDe.dt() ? 32 : 20));
    }

    /**
     * Rộng khung theo chữ: rộng nhất của tiêu đề, dòng chữ dài nhất, hàng
     * nút nếu có, kẹp trong [rongToiThieu, rongToiDa].
     */
    static int rongHop(String tieuDe, String noiDung, String[] nut, int rongGocNgang) {
        int pad = pad();
        int goc = ChuDe.caoDau();
        int rong = ChuDe.rong(tieuDe == null ? "" : tieuDe, 0) + goc * 2 + 16;
        int noi = 0;
        if (noiDung != null) {
            for (int i = 0; i <= noiDung.length();) {
                int xuong = noiDung.indexOf('\n', i);
                if (xuong < 0) xuong = noiDung.length();
                noi = Math.max(noi, ChuDe.rong(noiDung.substring(i, xuong), 2));
                i = xuong + 1;
            }
        }
        noi += pad * 2 + 2 + (bieuTuongTinh >= 0 ? rongIcon() : 0);
        rong = Math.max(Math.max(rong, noi), rongGocNgang + pad * 2);
        if (nut != null && nut.length > 0) {
            int cach = Bang.cach();
            int tong = 0;
            for (int i = 0; i < nut.length; i++) tong += rongNut(nut[i]) + (i > 0 ? cach : 0);
            rong = Math.max(rong, tong + pad * 2);
        }
        return Math.max(rongToiThieu(), Math.min(rongToiDa(), rong));
    }

    /** Bề rộng dòng chữ của hộp mặc định. */
    static int rongThan() { return rongHop() - pad() * 2; }

    /** Rộng khung mặc định của HopThongBao. */
    static int rongHop() { return rongToiDa(); }

    /** Vẽ hộp với rộng mặc định và tên nút mặc định. */
    static int[] ve(Graphics g, String tieuDe, int mauTieuDe, String[] dong,
                    int[] dongDacBiet, String[] nut, int[] kieuNut,
                    IAction[] viec, IAction dong0, boolean ngoaiDong, Cuon cuon) {
        return ve(g, rongHop(), tieuDe, mauTieuDe, dong, dongDacBiet, nut, kieuNut,
                viec, dong0, ngoaiDong, cuon, TEN_NUT);
    }

    /** Chọn huy hiệu và màu theo kiểu và nội dung hộp. */
    static void chonHuyHieu(String tieuDe, String noiDung, int kieu) {
        String t = ((tieuDe == null ? "" : tieuDe) + " "
                + (noiDung == null ? "" : noiDung)).toLowerCase();
        if (kieu == HopThongBao.LOI) {
            datHuyHieu(49, 13120032, false);
        } else if (kieu == HopThongBao.CANH_BAO
                || t.indexOf("mất kết nối") >= 0 || t.indexOf("bảo trì") >= 0) {
            datHuyHieu(48, 15238686, false);
        } else if (t.indexOf("tiến hoá") >= 0 || t.indexOf("tiến hóa") >= 0) {
            datHuyHieu(6, 9329624, false);
        } else if (t.indexOf("chúc mừng") >= 0 || t.indexOf("hoàn thành") >= 0
                || t.indexOf("thành công") >= 0 || t.indexOf("phần thưởng") >= 0
                || t.indexOf("nhận được") >= 0) {
            datHuyHieu(27, 15906565, false);
        } else if (t.indexOf("sự kiện") >= 0) {
            datHuyHieu(6, 15906565, false);
        } else {
            datHuyHieu(47, 3106500, false);
        }
    }

    static int bieuTuongKieu(int kieu) {
        switch (kieu) {
            case HOI: return -1;
            case LOI: return 49;
            case CANH_BAO: return 48;
            default: return 47;
        }
    }

    static int mauKieu(int kieu) {
        switch (kieu) {
            case LOI: return 13120032;
            default: return 15238686;
        }
    }

    // Huy hiệu và màu dùng cho lần vẽ khung kế tiếp; khung() trả về mặc định sau khi vẽ.
    static int huyHieu = 47;
    static int mauHuy  = 3106500;
    static boolean huyNhat;
    private static long lucMo, lucVe;

    static int rongIcon() { return Math.min(18, caoDong() + 4) + 8; }

    /** Đường kính đĩa huy hiệu. */
    static int dkHuy() { return ChuDe.dt() ? 30 : 22; }

    static int boThe() { return ChuDe.dt() ? 14 : 10; }

    /** Chiều cao phần đầu khung (huy hiệu, tiêu đề, nút đóng). */
    static int caoDauA() {
        return Math.max(Math.max(dkHuy(), 24) / 2 + 4 + ChuDe.cao(0) + 4,
                Math.max(VungCham.MIN, ChuDe.dt() ? 24 : 16) + 2 + Bang.cach());
    }

    /** Chiều cao một hàng nút. */
    public static int caoNut() { return Math.max(VungCham.MIN, ChuDe.dt() ? Bang.caoHang() : 17); }

    public static void nutVien(Graphics g, int x, int y, int w, int c, String ten,
                               boolean chinh, Object chi, String chiKy) {
        nutVien(g, x, y, w, c, ten, chinh ? CHINH : HUY, chi, chiKy);
    }

    /** Vẽ một nút và đăng ký vùng chạm của nó. */
    public static void nutVien(Graphics g, int x, int y, int w, int c, String ten,
                               int kieu, Object chi, String chiKy) {
        boolean nhan = chi != null && Bang.dangAn(g, x, y, w, c);
        Bang.vienNut(g, x, y, w, c, ten, kieu, nhan);
        Bang.dangKy(g, x, y, w, c, chi, chiKy);
    }

    /**
     * Vỏ khung chung: phủ mờ toàn màn, khung, huy hiệu, tiêu đề và nút đóng.
     * Trả {x, y, rộng, cao, đáy phần đầu, x thân, rộng thân}.
     * {@code dongFn} null = không nút đóng.
     */
    public static int[] khung(Graphics g, int ngang, int than, String tieuDe,
                             IAction dongFn, boolean dongNen) {
        {
            long bayGio = System.currentTimeMillis();
            if (bayGio - lucVe > 300) lucMo = bayGio;
            lucVe = bayGio;
            int v = (int) Math.min(140, bayGio - lucMo);
            Canvas.resetTrans(g);
            int n = (v * 60 / 140 + 40) * 122 / 100;
            KieuO.phu(g, 0, 0, Canvas.w, Canvas.h, (n << 24) | 0x00120804);
            if (dongNen && dongFn != null) {
                VungCham.them(g, 0, 0, Canvas.w, Canvas.h, dongFn, "nen-ngoai");
            }
            int p = pad();
            int goc = dkHuy();
            int cao = caoDauA();
            int h = Math.min(caoToiDa() - goc / 2, cao + than + p);
            int x = Bang.trai() + (Bang.phai() - Bang.trai() - ngang) / 2;
            int y0 = Bang.tren() + (Bang.duoi() - Bang.tren() - h - goc / 2) / 2 + goc / 2;
            // Trượt lên trong 140ms đầu khi mở.
            int y = (140 - v) * 6 / 140 + y0;
            VUA_VE[0] = x; VUA_VE[1] = y0 - goc / 2; VUA_VE[2] = ngang; VUA_VE[3] = goc / 2 + h;
            boThe();
            KhungNro.bong(g, x, y, ngang, h);
            if (!KhungNro.ve(g, KhungNroBang.HOP, x, y, ngang, h)) {
                GiaoDien.khoi(g, x, y, ngang, h, 4, 1773062);
                GiaoDien.khoi(g, x + 2, y + 2, ngang - 4, h - 4, 3, 15917236);
            }
            Font.nenSang = true;
            int tam = x + ngang / 2, dk = Math.max(goc, 24);
            int dayY = y;
            long thanHop = bayGio - lucMo;
            // Huy hiệu 27 và 6 nảy lên một lần khi mở.
            if ((huyHieu == 27 || huyHieu == 6) && thanHop < 520) {
                dayY -= (int) (Math.sin(thanHop * Math.PI / 520.0) * 5);
            }
            int mauRia = mauHuy;
            if (!KhungNro.ve(g, KhungNroBang.O_CHON, tam - dk / 2, dayY - dk / 2, dk, dk)) {
                GiaoDien.khoi(g, tam - dk / 2, dayY - dk / 2, dk, dk, 3, mauRia);
            }
            int kh = dk - 8;
            BieuTuong.ve(g, huyHieu, tam - kh / 2, dayY - kh / 2, kh, mauRia, 3022356);
            // Lần mở sau quay về huy hiệu mặc định.
            huyHieu = 47; mauHuy = 15238686; huyNhat = false;
            int rongThan = ngang - p * 2;
            ChuDe.chu(g, ChuDe.cat(tieuDe == null ? "" : tieuDe, 0, rongThan - 24), tam, y + dk / 2 + 3, 0, 9312782, 2);
            if (dongFn != null) {
                int ds = Math.max(VungCham.MIN, ChuDe.dt() ? 24 : 16);
                Bang.nutDong(g, x + ngang - ds - 2, y + 2, ds, dongFn, false);
            }
            return new int[] {x, y, ngang, h, y + cao, x + p, rongThan};
        }
    }

    /** Hàng nút canh giữa khung; màn lớn chia đều, màn nhỏ theo nhãn. */
    public static void hangNut(Graphics g, int x, int y, int rong,
                               String[] nut, int[] kieu, IAction[] viec, String[] chiKy) {
        int n = nut.length, cach = Bang.cach(), p = pad(), c = caoNut(), rong0, tong = 0;
        for (int i = 0; i < n; i++) {
            rong0 = ChuDe.dt() ? (rong - p * 2 - cach * (n - 1)) / n
                    : Math.min(rongNut(nut[i]), (rong - p * 2 - cach * (n - 1)) / n);
            tong += rong0 + (i > 0 ? cach : 0);
        }
        int px = x + (rong - tong) / 2;
        for (int i = 0; i < n; i++) {
            rong0 = rong - p * 2 - cach * (n - 1);
            rong0 = ChuDe.dt() ? rong0 / n : Math.min(rongNut(nut[i]), rong0 / n);
            nutVien(g, px, y, rong0, c, nut[i], kieuHop(kieu, i, n),
                    viec[i], chiKy != null && i < chiKy.length ? chiKy[i] : "hop-nut-" + i);
            px += rong0 + cach;
        }
    }

    /** Vẽ toàn hộp; nội dung quá cao thì cuộn bằng {@code cv} nếu có. */
    static int[] ve(Graphics g, int rong, String tieuDe, int mauTieuDe, String[] dong,
                    int[] dongDacBiet, String[] nut, int[] kieuNut,
                    IAction[] viec, IAction dong0, boolean ngoaiDong, Cuon cv,
                    String[] chiNut) {
        ChuDe.caoDau();
        int dau = caoDong(), no = caoNut(), p = pad();
        int noi = dongDacBiet == null ? 0 : dongDacBiet[0];
        int cao = dong.length * dau + noi;
        int khuNut = 0;
        if (nut != null && nut.length != 0) {
            khuNut = no + p;
        }
        int[] khung = khung(g, rong, cao + khuNut + p, tieuDe, dong0, ngoaiDong);
        int x = khung[0], y0 = khung[1], h = khung[3], rongThan0 = rong - p * 2;
        int hTieuDe = caoDauA();
        int noi2 = Math.min(cao, h - (hTieuDe + p * 2 + khuNut));
        int yBat = khung[4] + 2, canhTrai = x + p;
        bieuTuong = -1;
        if (noi2 < cao && cv != null) {
            cv.khung(g, canhTrai, yBat, rongThan0, noi2, cao);
            cv.capNhat();
            int lech2 = cv.lech();
            { g.setClip(canhTrai, yBat, rongThan0, noi2); }
            int dau2 = Math.max(0, lech2 / dau);
            for (int i = dau2; i < dong.length; i++) {
                int yDong = i * dau + yBat - lech2;
                if (yDong > yBat + noi2) {
                    break;
                }
                veDong(g, dong[i], canhTrai, yDong, false);
            }
            { g.setClip(0, 0, Canvas.w, Canvas.h); }
            cv.veThanh(g, x + rong - 7, yBat, noi2);
        } else {
            // Chỉ một dòng thì canh giữa.
            boolean giua = dong.length <= 1;
            for (int i = 0; i < dong.length; i++) {
                veDong(g, dong[i], giua ? canhTrai + rongThan0 / 2 : canhTrai,
                        yBat + i * dau, giua);
            }
        }
        int donTrai = yBat + Math.min(noi2, dong.length * dau);
        if (khuNut > 0) {
            hangNut(g, x, y0 + h - p - no, rong, nut, kieuNut, viec, chiNut);
        }
        return new int[] {x, y0, rong, h, donTrai};
    }

    static int kieuHop(int[] kieu, int i, int n) {
        int loai = kieu == null ? (i == n - 1 ? CHINH : HUY) : kieu[i];
        if (loai == 2 || loai == 0) { return CHINH; }
        if (loai == 5) return 5;
        if (loai == CHINH) return CHINH;
        return HUY;
    }

    /** Dòng bắt đầu bằng \u0001 là nhãn, vẽ bằng chữ đậm. */
    static void veDong(Graphics g, String chu, int canhTrai, int dong, boolean giua) {
        if (chu.length() > 0 && chu.charAt(0) == '\u0001') {
            ChuDe.chu(g, chu.substring(1), canhTrai, dong,
                    1, MAU_TIEU_DE, giua ? 2 : 0);
        } else {
            ChuDe.chu(g, chu, canhTrai, dong, 2, MAU_TIEU_DE, giua ? 2 : 0);
        }
    }

    /** Ngắt nội dung thành dòng; mỗi đoạn "nhãn: giá trị" tách nhãn thành dòng riêng. */
    static String[] ngatDanhSach(String chu, int rong) {
        if (chu.indexOf('\n') < 0) {
            return ChuDe.ngat(chu, 2, rong, 200);
        }
        // Các đoạn cách nhau một dòng trống.
        java.util.Vector ds = new java.util.Vector();
        for (int i = 0; i <= chu.length();) {
            int xuong = chu.indexOf('\n', i);
            if (xuong < 0) xuong = chu.length();
            String dong = chu.substring(i, xuong).trim();
            i = xuong + 1;
            if (dong.length() == 0) continue;
            if (ds.size() > 0) ds.addElement("");
            int hai = dong.indexOf(':');
            if (hai > 0 && hai < 48) {
                ds.addElement("\u0001" + dong.substring(0, hai).trim());
                dong = dong.substring(hai + 1).trim();
            }
            if (dong.length() > 0) {
                String[] mang = ChuDe.ngat(dong, 2, rong, 40);
                for (int j = 0; j < mang.length; j++) ds.addElement(mang[j]);
            }
        }
        String[] mang = new String[ds.size()];
        ds.copyInto(mang);
        return mang;
    }

    @Override
    public void keyPress(int phim) {
        int n = nut == null ? 0 : nut.length;
        if (phim == -5 || phim == 10 || phim == 13) {
            xong(n > 0 ? viec[n - 1] : dong); // OK/chính nếu có
        } else if (phim == -7 || phim == -6 || phim == 27) {
            xong(dong);
        } else if (phim == -1 || phim == 2) {
            cuon.them(-20);
        } else if (phim == -2 || phim == 8) {
            cuon.them(20);
        }
    }

    @Override
    public void update() { }
}
