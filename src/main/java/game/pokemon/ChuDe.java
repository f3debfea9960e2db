package game.pokemon;

import game.render.Canvas;
import game.render.screen.Font;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lớp chữ của giao diện mới: vẽ, đo, ngắt, cắt chữ theo cỡ đánh số, cùng vài mảng trang trí
 * (chấm mới, bảng tên, thẻ, phủ màn, dấu X) và màu danh hiệu.
 *
 * Cỡ 0 tiêu đề, 1 tên, 2 nội dung, 3 chữ nhỏ, 4 nút, 5 số trên ô, 6 tiêu đề khung tạm, 7 chữ lớn.
 * Chữ vẽ bằng ChuUI.bo; khi chưa có ChuUI thì vẽ bằng Font.
 */
public final class ChuDe {

    private static final float[] CO_LON = {9.4f, 7.6f, 7.2f, 6.6f, 7.6f, 5.6f, 10.4f, 12f};
    private static final float[] CO_NHO = {8.4f, 6.8f, 6.6f, 6.0f, 6.8f, 5.2f, 9.2f, 10.8f};
    /** Kiểu chữ của ChuUI theo cỡ: 0 vừa, 1 đậm, 2 đậm hơn, 3 tiêu đề. */
    private static final int[] KIEU = {2, 1, 0, 0, 1, 1, 3, 2};
    private static final String BA_CHAM = "…";
    /** Đuôi cấp của tên món, dài trước ngắn sau; số theo sau đuôi. */
    private static final String[] DAU_CAP = {" cấp ", " Cấp ", " Lv.", " Lv", " +", " "};

    private ChuDe() {
    }

    /** Màn lớn: bố cục rộng hơn và chữ lớn hơn. */
    public static boolean dt() {
        return Canvas.w >= 480;
    }

    private static int kep(int co) {
        // Clamps to 0..7, e.g. 9 becomes 7 and -2 becomes 0. CO_LON, CO_NHO and KIEU must keep the
        // same length.
        return co < 0 ? 0 : co >= KIEU.length ? KIEU.length - 1 : co;
    }

    /** Cỡ chữ theo đơn vị của ChuUI. */
    public static float co(int co) {
        return dt() ? CO_LON[kep(co)] : CO_NHO[kep(co)];
    }

    private static Font font(int mau) {
        // Colours brighter than 128 use normalFont[0]; all others use blackFont.
        return GiaoDien.doSang(mau) > 128 ? Font.normalFont[0] : Font.blackFont;
    }

    /** canh: 0 trái, 1 phải, 2 giữa; y là mép trên dòng. */
    public static void chu(Graphics g, String s, int x, int y, int co, int mau, int canh) {
        if (s == null || s.length() == 0) return;
        ChuUI bo = ChuUI.bo;
        // Only the ChuUI path passes the text through ChuPokemon.D; Font gets it unchanged.
        if (bo != null) bo.ve(g, ChuPokemon.D(s), x, y, co(co), KIEU[kep(co)], mau, canh);
        else font(mau).drawString(g, s, x, y, canh);
    }

    /** Chữ canh giữa theo chiều dọc trong dải cao h bắt đầu ở y. */
    public static void chuGiua(Graphics g, String s, int x, int y, int h, int co, int mau, int canh) {
        // Offset is (h - height) / 2, e.g. h 20 and height 12 gives y + 4.
        chu(g, s, x, y + (h - cao(co)) / 2, co, mau, canh);
    }

    public static void chuVien(Graphics g, String s, int x, int y, int co, int mau, int mauVien, int canh) {
        // The four 1 px outline copies go first so the main colour drawn last stays on top.
        chu(g, s, x - 1, y, co, mauVien, canh);
        chu(g, s, x + 1, y, co, mauVien, canh);
        chu(g, s, x, y - 1, co, mauVien, canh);
        chu(g, s, x, y + 1, co, mauVien, canh);
        chu(g, s, x, y, co, mau, canh);
    }

    public static void chuVienGiua(Graphics g, String s, int x, int y, int h, int co, int mau, int mauVien, int canh) {
        chuVien(g, s, x, y + (h - cao(co)) / 2, co, mau, mauVien, canh);
    }

    public static int rong(String s, int co) {
        if (s == null || s.length() == 0) return 0;
        ChuUI bo = ChuUI.bo;
        return bo != null ? bo.rong(ChuPokemon.D(s), co(co), KIEU[kep(co)]) : Font.blackFont.getWidth(s);
    }

    /** Rộng của chữ có viền (thêm 1 px mỗi bên). */
    public static int rongVien(String s, int co, int mau) {
        // The 2 matches the 1 px left and right offsets in chuVien.
        return rong(s, co) + 2;
    }

    public static int cao(int co) {
        ChuUI bo = ChuUI.bo;
        return bo != null ? bo.cao(co(co)) : Font.blackFont.getHeight();
    }

    /** Cao dải tiêu đề của khung (đủ cho nút X). */
    public static int caoDau() {
        // Never below 22 px (28 on wide screens), even with a small font.
        return Math.max(cao(0) + 8, dt() ? 28 : 22);
    }

    /** Số ký tự đầu dài nhất của s mà cùng đuôi vẫn vừa rong. */
    private static int vua(String s, String duoi, int co, int rong) {
        int lo = 0, hi = s.length();
        while (lo < hi) {
            // The midpoint rounds up so lo always moves forward; rounding down would loop forever
            // once hi == lo + 1. Returns 0 when even the bare suffix does not fit.
            int giua = (lo + hi + 1) >>> 1;
            if (rong(s.substring(0, giua) + duoi, co) <= rong) lo = giua;
            else hi = giua - 1;
        }
        return lo;
    }

    /** Cắt chữ cho vừa rong, thêm dấu ba chấm khi bị cắt; chữ không rộng hơn dấu ấy thì giữ. */
    public static String cat(String s, int co, int rong) {
        // Null is returned as is. Text no wider than the ellipsis is kept whole even past rong,
        // since cutting it would not make it narrower.
        if (s == null || rong(s, co) <= Math.max(rong, rong(BA_CHAM, co))) return s;
        // trim drops a trailing space so the ellipsis sits right after the last word.
        return s.substring(0, vua(s, BA_CHAM, co, rong)).trim() + BA_CHAM;
    }

    /** Ngắt dòng theo khoảng trắng (và '\n'); quá soDong thì dòng cuối bị cắt. */
    public static String[] ngat(String s, int co, int rong, int soDong) {
        Vector v = new Vector();
        String[] doan = tach(s, '\n');
        for (int d = 0; d < doan.length; d++) {
            String[] tu = tach(doan[d], ' ');
            String dong = "";
            for (int i = 0; i < tu.length; i++) {
                String t = tu[i];
                String thu = dong.length() == 0 ? t : dong + " " + t;
                if (rong(thu, co) <= rong) {
                    dong = thu;
                    continue;
                }
                if (dong.length() > 0) v.addElement(dong);
                // Một từ dài hơn cả dòng bị chẻ theo ký tự.
                while (t.length() > 1 && rong(t, co) > rong) {
                    int n = Math.max(1, vua(t, "", co, rong));
                    v.addElement(t.substring(0, n));
                    t = t.substring(n);
                }
                dong = t;
            }
            // Every paragraph adds its last line, so blank lines from "\n\n" are kept; null text
            // gives an empty array.
            v.addElement(dong);
        }
        if (soDong > 0 && v.size() > soDong) {
            // Only the next line is merged into the last kept line before cutting; the rest are
            // dropped. soDong <= 0 means no limit.
            v.setElementAt(cat(v.elementAt(soDong - 1) + " " + v.elementAt(soDong), co, rong), soDong - 1);
            v.setSize(soDong);
        }
        String[] kq = new String[v.size()];
        v.copyInto(kq);
        return kq;
    }

    /** Tách chuỗi theo ký tự, giữ cả phần rỗng. */
    public static String[] tach(String s, char sep) {
        Vector v = new Vector();
        if (s != null) {
            int dau = 0;
            // "a,,b" gives ["a", "", "b"]; "" gives [""].
            for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, dau)) {
                v.addElement(s.substring(dau, i));
                dau = i + 1;
            }
            v.addElement(s.substring(dau));
        }
        String[] kq = new String[v.size()];
        v.copyInto(kq);
        return kq;
    }

    /** Vị trí bắt đầu đuôi cấp (" cấp 5", " Lv.5", " +3", " 3") ở cuối tên, hoặc -1. */
    public static int viTriCap(String s) {
        if (s == null) return -1;
        int i = s.length();
        while (i > 0 && Character.isDigit(s.charAt(i - 1))) i--;
        if (i == s.length()) return -1;
        String dau = s.substring(0, i);
        for (int k = 0; k < DAU_CAP.length; k++) {
            // " cấp " is tried before " ", so "Kiếm cấp 5" gives 4, not 8. The suffix may not
            // start at 0, so a bare "Lv5" stays a name.
            if (dau.endsWith(DAU_CAP[k]) && i - DAU_CAP[k].length() > 0) return i - DAU_CAP[k].length();
        }
        return -1;
    }

    public static String duoiCap(String s, int pos) {
        return s.substring(pos);
    }

    /** Tên không kèm đuôi cấp. */
    public static String boCap(String ten) {
        int p = viTriCap(ten);
        return p > 0 ? ten.substring(0, p) : ten;
    }

    /** Chấm đỏ báo mới, tâm (x, y). */
    public static void cham(Graphics g, int x, int y) {
        // A 7 px red disc inside a 9 px white one leaves a 1 px white ring.
        GiaoDien.khoi(g, x - 4, y - 4, 9, 9, 4, GiaoDien.TRANG);
        GiaoDien.khoi(g, x - 3, y - 3, 7, 7, 3, 0xE8412C);
    }

    /** Nền bảng tên (nhãn tiêu đề chữ sáng viền tối). */
    public static void bien(Graphics g, int x, int y, int w, int h) {
        GiaoDien.khoi(g, x, y, w, h, h / 2, 0x1B0E06);
        GiaoDien.khoiDoc(g, x + 1, y + 1, w - 2, h - 2, h / 2 - 1, 0xE8861E, 0xB0480E);
    }

    /** Thẻ sáng bo góc r. */
    public static void the(Graphics g, int x, int y, int w, int h, int r) {
        GiaoDien.khoi(g, x, y, w, h, r, 0x1B0E06);
        GiaoDien.khoi(g, x + 1, y + 1, w - 2, h - 2, r - 1, 0xF2E0B4);
    }

    /** Phủ tối cả màn. */
    public static void phuMan(Graphics g) {
        // Translation is reset so the overlay covers the whole screen.
        Canvas.resetTrans(g);
        KieuO.phu(g, 0, 0, Canvas.w, Canvas.h, 0x80000000);
    }

    /** Dấu X tâm (cx, cy), nửa cạnh r. */
    public static void dauX(Graphics g, int cx, int cy, int r, int mau) {
        ChuUI bo = ChuUI.bo;
        // Plain lines are drawn when ChuUI is absent or net returns false.
        if (bo != null && bo.net(g, cx, cy, r, mau, 0)) return;
        g.setColor(mau);
        g.drawLine(cx - r, cy - r, cx + r, cy + r);
        g.drawLine(cx + r, cy - r, cx - r, cy + r);
    }

    /** Màu chữ độ hiếm danh hiệu. */
    public static int mauDanhHieu(int hiem) {
        return DoHiemSinh.MAU[DoHiemSinh.bacDanhHieu(hiem)];
    }

    /** Màu nền nhạt độ hiếm danh hiệu. */
    public static int nenDanhHieu(int hiem) {
        return DoHiemSinh.NHAT[DoHiemSinh.bacDanhHieu(hiem)];
    }

    /** Màu sáng của nhãn danh hiệu trên bản đồ. */
    public static int nhanDanhHieu(int hiem) {
        return DoHiemSinh.SANG[DoHiemSinh.bacDanhHieu(hiem)];
    }
}
