/*
 * Formats and draws amounts of the game's five currencies. It builds dot-grouped or short suffixed
 * number text, draws one icon per currency and shows a tap-triggered hint bubble. Icons are PNG
 * resources loaded once on the first draw, using the largest stored size that fits the request;
 * any missing icon is drawn with Graphics primitives instead. The price drawers pair an icon with
 * text in a font picked by fontSo, and the touch variants register a VungCham area whose action
 * stores hint state (kind, value, screen point, time). That state is static and shared, so each
 * new tap replaces the last one, and veGoiY draws it for three seconds.
 */
package game.pokemon;

import game.model.IAction;
import game.model.MainChar;
import game.render.Canvas;
import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TienTe {
    /**
     * Hint lifetime in milliseconds, counted from gyLuc, which hienGoiY sets.
     */
    public static final long GOI_Y_MS = 3000L;

    /**
     * Kind codes are row indices into TEN, ANH and images, so SO_LOAI must equal those arrays'
     * lengths.
     */
    public static final int XU = 0;
    public static final int LUONG = 1;
    public static final int LUONG_KHOA = 2;
    public static final int DIEM_SU_KIEN = 3;
    public static final int VINH_DU = 4;
    public static final int SO_LOAI = 5;

    /**
     * Indexed [kind][index into CO]; an entry is null when its resource failed to load.
     */
    private static Image[][] images;
    private static boolean loaded;
    /**
     * Must stay ascending, because the selection loop in ve keeps the last size that fits.
     */
    private static final int[] CO = new int[] {8, 12, 16, 24, 32};
    private static final String[] TEN = new String[] {"xu", "lượng", "lượng khoá", "điểm sự kiện", "vinh dự"};
    /**
     * Resource stems for "/tien/<stem>_<size>.png", also used in touch-area and debug tags.
     */
    private static final String[] ANH = new String[] {"xu", "luong", "luong_khoa", "su_kien", "vinh_du"};

    /**
     * A kind of -1 means no hint has been requested; a value of -1 means the hint shows only the
     * description.
     */
    private static int gyLoai = -1;
    private static long gyGiaTri = -1;
    private static long gyLuc;

    /**
     * Absolute screen coordinates, because dangKyGoiY adds the graphics translation before storing
     * them.
     */
    private static int gyX;
    private static int gyY;

    private TienTe() {}

    public static String ten(int loai) {
        // A kind outside 0..4 gives an empty string.
        return loai >= 0 && loai < TEN.length ? TEN[loai] : "";
    }

    public static String tenHoa(int loai) {
        if (loai == 0) return "Xu";
        if (loai == 1) return "Lượng";
        if (loai == LUONG_KHOA) return "Lượng khoá";
        if (loai == DIEM_SU_KIEN) return "Điểm sự kiện";
        if (loai == VINH_DU) return "Vinh dự";
        return "";
    }

    /**
     * Each text has the form "Name: description"; chuGoiY depends on the ": " separator.
     */
    public static String goiY(int loai) {
        if (loai == 0) return "Xu: tiền chơi, kiếm từ quái / nhiệm vụ / bán đồ";
        if (loai == 1) return "Lượng: tiền nạp / thưởng, mua đồ quý, giao dịch được";
        if (loai == LUONG_KHOA) return "Lượng khoá: lượng thưởng, không giao dịch được";
        if (loai == DIEM_SU_KIEN) return "Điểm sự kiện: đổi quà trong sự kiện đang diễn ra";
        if (loai == VINH_DU) return "Vinh dự: kiếm từ PvP / sàn đấu, đổi quà vinh dự";
        return "";
    }

    // Groups digits in threes separated by dots.
    public static String so(long value) {
        // For 1234567, len is 7 and dots go before index 1 and index 4, giving "1.234.567".
        boolean doi = value < 0;
        String raw = String.valueOf(doi ? -value : value);
        // Negating Long.MIN_VALUE overflows and stays negative, so that value is returned
        // ungrouped.
        if (raw.startsWith("-")) return String.valueOf(value);

        StringBuffer sb = new StringBuffer();
        int len = raw.length();
        for (int i = 0; i < len; i++) {
            if (i > 0 && (len - i) % 3 == 0) sb.append('.');
            sb.append(raw.charAt(i));
        }
        return doi ? "-" + sb.toString() : sb.toString();
    }

    // Short form with thousand / million / billion suffix.
    public static String gon(long value) {
        // For 12345, phan(12345, 1000) gets 12 with remainder 345 and one decimal 3, giving "12,3
        // N"; values below 10000 are shown in full, for example "9.999".
        boolean doi = value < 0;
        long v = doi ? -value : value;
        // Same Long.MIN_VALUE overflow guard as in so.
        if (v < 0) return String.valueOf(value);

        String out;
        if (v < 10000L) out = so(v);
        else if (v < 1000000L) out = phan(v, 1000) + " N";
        else if (v < 1000000000L) out = phan(v, 1000000) + " Tr";
        else out = phan(v, 1000000000) + " Tỉ";
        return doi ? "-" + out : out;
    }

    /**
     * Truncates and never rounds, using a comma as the decimal mark: from 100 up there are no
     * decimals, 10 to 99 get one, and below 10 get two with a trailing zero dropped. For 1050000
     * over 1000000, hai is 5, giving "1,05"; for 1500000, hai is 50, giving "1,5".
     */
    private static String phan(long v, long den) {
        long nguyen = v / den;
        long du = v % den;
        // For billions the whole part can reach 1000 or more, so it goes through so for grouping.
        if (nguyen >= 100) return so(nguyen);
        if (nguyen >= 10) {
            int mot = (int) ((du * 10) / den);
            if (mot == 0) return String.valueOf(nguyen);
            return nguyen + "," + mot;
        }

        int hai = (int) ((du * 100) / den);
        if (hai == 0) return String.valueOf(nguyen);
        if (hai % 10 == 0) return nguyen + "," + (hai / 10);
        return nguyen + "," + (hai < 10 ? "0" : "") + hai;
    }

    public static String chu(int loai, long value) {
        return so(value) + " " + ten(loai);
    }

    /**
     * A zero or negative part is left out; if both are left out, the result is an empty string.
     */
    public static String chuGia(long xu, long luong) {
        StringBuffer sb = new StringBuffer();
        if (xu > 0) sb.append(chu(XU, xu));
        if (luong > 0) {
            if (sb.length() > 0) sb.append(" - ");
            sb.append(chu(LUONG, luong));
        }
        return sb.toString();
    }

    // Loads one icon per currency and size; missing ones fall back to vector drawing.
    private static void nap() {
        // The flag is set before loading, so each resource is tried only once per run and a failed
        // icon stays on the vector path.
        if (loaded) return;
        loaded = true;
        images = new Image[SO_LOAI][CO.length];
        for (int loai = 0; loai < SO_LOAI; loai++)
            for (int c = 0; c < CO.length; c++) {
                try { images[loai][c] = Image.createImage("/tien/" + ANH[loai] + "_" + CO[c] + ".png"); }
                catch (Throwable e) { images[loai][c] = null; }
            }
    }

    public static void ve(Graphics g, int loai, int x, int y, int co) {
        // Clamping to 8, the smallest stored size, keeps index 0 valid when nothing smaller fits.
        if (co < 8) co = 8;
        nap();
        // largest icon size not exceeding the requested size
        int at = 0;
        // For co = 20, sizes 8, 12 and 16 fit, so at is 2; below, lech = (20 - 16) / 2 = 2 centres
        // the 16 px icon.
        for (int c = 0; c < CO.length; c++) if (CO[c] <= co) at = c;
        // A kind out of range falls through to veVector, which draws a grey disc.
        Image im = loai >= 0 && loai < SO_LOAI ? images[loai][at] : null;
        if (im != null) {
            int lech = (co - CO[at]) / 2;
            int xx = x + lech, yy = y + lech;
            // 0x14 is TOP | LEFT in MIDP anchor constants.
            g.drawImage(im, xx, yy, 0x14);
            if (GhiChu.bat)
                GhiChu.bieu(g, "tien-" + ANH[loai], xx, yy, CO[at], CO[at]);
            return;
        }
        veVector(g, loai, x, y, co);
    }

    /**
     * Every shape fills the s by s box at x, y; later fills paint over earlier ones, so the order
     * of steps sets what stays visible.
     */
    static void veVector(Graphics g, int loai, int x, int y, int co) {
        VeTay.ghi("tien vector");
        int s = co;
        switch (loai) {
            case 0: veXu(g, x, y, s); break;
            case 1: veNgoc(g, x, y, s, 0x0E3A78, 0x2F8FE6, 0x8FDBFF, 0xE6F8FF); break;
            case LUONG_KHOA: {
                veNgoc(g, x, y, s, 0x2E3F57, 0x6E86A6, 0xB4C6DC, 0xEEF3FA);
                // The lock starts 9/20 into the box and is 11/20 wide, so it fills the lower-right
                // corner over the gem.
                int lechKhoa = s * 9 / 20;
                veKhoa(g, x + lechKhoa, y + lechKhoa, s * 11 / 20); break;
            }
            case DIEM_SU_KIEN: veVe(g, x, y, s); break;
            case VINH_DU: veHuyChuong(g, x, y, s); break;
            default:
                g.setColor(0x9AA4B5);
                g.fillArc(x, y, s, s, 0, 360);
        }
    }

    private static void veXu(Graphics g, int x, int y, int s) {
        g.setColor(0x7A4A00);
        g.fillArc(x, y, s, s, 0, 360);

        // Rim width grows with size: 2 px at s = 16.
        int vien = s / 12 + 1;
        g.setColor(0xF2B11E);
        g.fillArc(x + vien, y + vien, s - vien * 2, s - vien * 2, 0, 360);

        g.setColor(0xFFDB63);
        // Light arc from 60 to 210 degrees, a highlight on the upper-left of the face.
        g.fillArc(x + vien, y + vien, s - vien * 2, s - vien * 2, 60, 150);

        int lo = s * 9 / 40;
        int cx = x + s / 2;
        int cy = y + s / 2;

        g.setColor(0x7A4A00);
        g.fillArc(cx - lo - 1, cy - lo - 1, lo * 2 + 2, lo * 2 + 2, 0, 360);

        g.setColor(0xD08A10);
        g.fillArc(cx - lo, cy - lo, lo * 2, lo * 2, 0, 180);

        g.setColor(0xFFE58A);
        g.fillArc(cx - lo, cy - lo, lo * 2, lo * 2, 180, 180);

        int day = s / 16 + 1;
        g.setColor(0x7A4A00);
        g.fillRect(cx - lo, cy - day / 2, lo * 2, day);

        // A dark ring around a pale centre, drawn over the bar.
        int loi = lo * 2 / 3;
        int r = (loi + 1) / 2;
        g.fillArc(cx - r - 1, cy - r - 1, loi + 3, loi + 3, 0, 360);
        g.setColor(0xFFF8E0);
        g.fillArc(cx - r, cy - r, loi + 1, loi + 1, 0, 360);
    }

    /**
     * Coordinates are in twentieths of s; each dark outline triangle is drawn 1 px larger first,
     * then the lower body, the crown, a middle facet in the blend of dam and nhat, and a glint.
     */
    private static void veNgoc(Graphics g, int x, int y, int s, int toi, int dam, int nhat, int sang) {
        int dinh = y + s * 3 / 20;
        int bung = y + s * 8 / 20;
        int day = y + s * 19 / 20;
        int trai = x + s / 20;
        int phai = x + s * 19 / 20;
        int a = x + s * 6 / 20;
        int b = x + s * 14 / 20;
        int mid = x + s / 2;

        g.setColor(toi);
        g.fillTriangle(a, dinh - 1, b, dinh - 1, phai + 1, bung);
        g.fillTriangle(a, dinh - 1, trai - 1, bung, phai + 1, bung);
        g.fillTriangle(trai - 1, bung, phai + 1, bung, mid, day + 1);

        g.setColor(dam);
        g.fillTriangle(trai + 1, bung, phai - 1, bung, mid, day - 1);

        g.setColor(nhat);
        g.fillTriangle(a + 1, dinh, b - 1, dinh, phai - 1, bung);
        g.fillTriangle(a + 1, dinh, trai + 1, bung, phai - 1, bung);

        g.setColor(pha(dam, nhat));
        g.fillTriangle(a + s / 20, bung, b - s / 20, bung, mid, day - 2);

        g.setColor(sang);
        g.fillTriangle(a + 1, dinh + 1, mid, dinh + 1, a + s / 10, bung - 1);
    }

    private static void veKhoa(Graphics g, int x, int y, int s) {
        int w = s * 7 / 10;
        int h = s * 5 / 10;
        int kx = x + (s - w) / 2;
        int ky = y + s - h;

        // The shackle is a half ellipse drawn as a ring, the outer fill minus an inner fill in the
        // dark colour, and the body covers its lower edge.
        int kq = w * 6 / 10;
        int caoQuai = s * 6 / 10;
        int xQuai = kx + (w - kq) / 2;

        int vien = s / 8 + 1;
        g.setColor(0x1D2633);
        g.fillArc(xQuai - 1, ky - caoQuai / 2 - 1, kq + 2, caoQuai + 2, 0, 180);
        g.setColor(0xD9DEE6);
        g.fillArc(xQuai, ky - caoQuai / 2, kq, caoQuai, 0, 180);
        g.setColor(0x1D2633);
        g.fillArc(xQuai + vien, ky - caoQuai / 2 + vien, kq - vien * 2, caoQuai - vien * 2, 0, 180);

        g.fillRect(kx - 1, ky - 1, w + 2, h + 2);

        g.setColor(0xF2B11E);
        g.fillRect(kx, ky, w, h);
        g.setColor(0xFFDB63);
        int dai = h / 3;
        // Clamped to at least 1 px so that small locks still show the highlight and the slot.
        g.fillRect(kx, ky, w, dai > 0 ? dai : 1);

        g.setColor(0x5A3A00);
        int on = w / 5 + 1;
        g.fillRect(kx + w / 2 - on / 2, ky + dai, on, h / 2 > 0 ? h / 2 : 1);
    }

    private static void veVe(Graphics g, int x, int y, int s) {
        int canhU = s / 5;
        int body = y + canhU;
        int bodyH = s * 3 / 5;

        g.setColor(0x7A2E00);
        g.fillRect(x, body - 1, s, bodyH + 2);

        g.setColor(0xFF8A2A);
        g.fillRect(x + 1, body, s - 2, bodyH);
        g.setColor(0xFFB566);
        g.fillRect(x + 1, body, s - 2, bodyH / 3);

        g.setColor(0x7A2E00);
        // Notches have diameter s/5 and radius s/10, so they sit centred on the left and right
        // edges of the ticket.
        int r = s / 10;
        g.fillArc(x - r, y + s / 2 - r, canhU, canhU, 0, 360);
        g.fillArc(x + s - r, y + s / 2 - r, canhU, canhU, 0, 360);

        sao(g, x + s / 2, y + s / 2, s * 2 / 7, 0xFFE14D);
    }

    private static void veHuyChuong(Graphics g, int x, int y, int s) {
        g.setColor(0xB3261E);
        g.fillTriangle(x + s / 4, y, x + s / 2, y, x + s / 2 - 1, y + s / 2);
        g.setColor(0x2B5DBF);
        g.fillTriangle(x + s / 2, y, x + s * 3 / 4, y, x + s / 2 + 1, y + s / 2);

        // Medallion diameter is 13/20 of s, placed so that its bottom lands near y + s - 1, under
        // the two ribbon triangles.
        int dom = s * 13 / 20;
        int domY = y + s - dom / 2 - 1;
        g.setColor(0x4A5466);
        g.fillArc(x + s / 2 - dom / 2 - 1, domY - dom / 2 - 1, dom + 2, dom + 2, 0, 360);
        g.setColor(0xD9DEE6);
        g.fillArc(x + s / 2 - dom / 2, domY - dom / 2, dom, dom, 0, 360);

        sao(g, x + s / 2, domY, dom * 2 / 5, 0xF2B11E);
    }

    // Five-pointed star from three triangles.
    private static void sao(Graphics g, int cx, int cy, int ban, int mau) {
        g.setColor(mau);
        // The factors are points on a circle of radius ban: the side points at (±0.95, -0.31) form
        // the horizontal bar, and the lower points at (±0.59, +0.81) pair with the top point in
        // two long triangles.
        int nho = ban * 31 / 100;
        int dai = ban * 95 / 100;
        int duoi = ban * 81 / 100;
        int ngang = ban * 59 / 100;
        g.fillTriangle(cx, cy - ban, cx - ngang, cy + duoi, cx + ngang / 3, cy + nho / 3);
        g.fillTriangle(cx, cy - ban, cx + ngang, cy + duoi, cx - ngang / 3, cy + nho / 3);
        g.fillTriangle(cx - dai, cy - nho, cx + dai, cy - nho, cx, cy + nho);
    }

    // Averages two RGB colours channel by channel.
    private static int pha(int a, int b) {
        // For 0x2F8FE6 and 0x8FDBFF, the channel averages are 0x5F, 0xB5 and 0xF2, giving
        // 0x5FB5F2.
        int r = (((a >> 16) & 0xFF) + ((b >> 16) & 0xFF)) / 2;
        int gg = (((a >> 8) & 0xFF) + ((b >> 8) & 0xFF)) / 2;
        int d = ((a & 0xFF) + (b & 0xFF)) / 2;
        return (r << 16) | (gg << 8) | d;
    }

    /**
     * Gives the width ve actually uses after its clamp to 8.
     */
    public static int rong(int co) { return co < 8 ? 8 : co; }

    public static int coTheoChu(Font f) { 
        // Icon size is font height plus 2, with a minimum of 10; a null font counts as height 12,
        // giving 14.
        int h = f == null ? 12 : f.getHeight();
        h += 2;
        if (h < 10) h = 10;
        return h;
    }

    /**
     * The text starts co + 2 to the right of the icon and is centred on it vertically; returns the
     * total width drawn, or only the icon and gap when the font is null.
     */
    public static int veGia(Graphics g, int loai, long value, int x, int y, Font f, boolean gon) {
        f = fontSo(f);
        int co = coTheoChu(f);
        ve(g, loai, x, y, co);
        String s = gon ? gon(value) : so(value);
        int ch = f == null ? co : f.getHeight();
        int xt = x + co + 2;
        if (f != null) {
            f.drawString(g, s, xt, y + (co - ch) / 2, 0);
            return co + 2 + f.getWidth(s);
        }
        return co + 2;
    }

    /**
     * Mirrors the layout of veGia without drawing, so callers can centre or right-align before
     * drawing; the two methods must stay in step.
     */
    public static int rongGia(int loai, long value, Font f, boolean gon) {
        f = fontSo(f);
        int co = coTheoChu(f);
        String s = gon ? gon(value) : so(value);
        return co + 2 + (f == null ? 0 : f.getWidth(s));
    }

    static Font fontSo(Font f) {
        // Fonts in Font.smallFontColor are swapped for Font.arialFont when it exists, unless
        // PhongVe.co() is true.
        if (f == null || PhongVe.co()) return f;
        Font[] cung = Font.smallFontColor;
        for (int i = 0; cung != null && i < cung.length; i++)
            if (cung[i] == f)
                return Font.arialFont != null ? Font.arialFont : f;
        return f;
    }

    public static int veGiaCham(Graphics g, int loai, long value, int x, int y, Font f, boolean gon) {
        int rong = veGia(g, loai, value, x, y, f, gon);
        // The tap area matches the drawn width and the icon height.
        dangKyGoiY(g, loai, value, x, y, rong, coTheoChu(fontSo(f)));
        return rong;
    }

    public static void dangKyGoiY(Graphics g, final int loai, final long value, int x, int y, int rong, final int cao) {
        // The hint point includes the current translation because veGoiY resets translation before
        // drawing; the bubble opens just below the area at ay + cao.
        final int ax = x + (g == null ? 0 : g.getTranslateX());
        final int ay = y + (g == null ? 0 : g.getTranslateY());
        VungCham.them(g, x, y, rong, cao, new IAction() {
            @Override
            public void perform() { hienGoiY(loai, value, ax, ay + cao); }
        }, "tien-" + (loai < 0 || loai >= SO_LOAI ? "?" : ANH[loai]));
    }

    /**
     * Lượng is left-aligned at x, lượng khoá is centred on xGiua only when it is above -1 and
     * xGiua is non-negative, and xu is right-aligned to end at xPhai. Draws nothing without a game
     * screen and a main character.
     */
    public static void veHangTien(Graphics g, int x, int xGiua, int xPhai, int y, Font f) {
        MainChar mc = Canvas.gameScr == null ? null : Canvas.gameScr.mainChar;
        if (mc == null) return;
        veGiaCham(g, LUONG, mc.luong, x, y, f, true);
        if (mc.luongKhoa > -1 && xGiua >= 0) {
            int wK = rongGia(LUONG_KHOA, mc.luongKhoa, f, true);
            veGiaCham(g, LUONG_KHOA, mc.luongKhoa, xGiua - wK / 2, y, f, true);
        }
        int wXu = rongGia(XU, mc.charXu, f, true);
        veGiaCham(g, XU, mc.charXu, xPhai - wXu, y, f, true);
    }

    public static int rongPill(int loai, long value, int cao, Font f) {
        f = fontSo(f);
        // The icon is capped at cao - 6 to leave 3 px of padding. With font height 12 and cao 20,
        // co is 16 and is capped to 14, so len = 14 + 9 + text width + 8.
        int co = coTheoChu(f) + 2;
        if (co > cao - 6) co = cao - 6;
        int len = co + 9 + (f == null ? 0 : f.getWidth(gon(value))) + 8;
        // Never narrower than tall, so both rounded ends fit.
        return len < cao ? cao : len;
    }

    public static int vePill(Graphics g, int loai, long value, int x, int y, int cao, Font f) {
        f = fontSo(f);
        int len = rongPill(loai, value, cao, f);
        int co = coTheoChu(f) + 2;
        if (co > cao - 6) co = cao - 6;
        int yy = y + (cao - (co + 6)) / 2;
        g.setColor(0x9AA8C0);
        // Arc sizes equal the pill height, which makes the ends fully round; the white fill is
        // inset 1 px inside the grey edge.
        g.fillRoundRect(x, yy, len, co + 6, co + 6, co + 6);
        g.setColor(0xFFFFFF);
        g.fillRoundRect(x + 1, yy + 1, len - 2, co + 4, co + 4, co + 4);
        int tx = x + 4;
        ve(g, loai, tx, yy + 3, co);
        if (f != null) f.drawString(g, gon(value), tx + co + 3, (co + 6 - f.getHeight()) / 2 + yy, 0);
        dangKyGoiY(g, loai, value, x, y, len, cao);
        return len;
    }

    /**
     * A value of -1 makes the hint show only the description.
     */
    public static void hienGoiY(int loai, int x, int y) { hienGoiY(loai, -1L, x, y); }

    public static void hienGoiY(int loai, long value, int x, int y) {
        gyLoai = loai;
        gyGiaTri = value;
        gyX = x;
        gyY = y;
        gyLuc = System.currentTimeMillis();
    }

    public static boolean dangGoiY() {
        return gyLoai >= 0 && System.currentTimeMillis() - gyLuc < GOI_Y_MS;
    }

    public static String chuGoiY() {
        if (gyLoai < 0) return null;
        String s = goiY(gyLoai);
        // For XU and 1500 this gives "Xu: 1.500 - " followed by the description; indexOf(':') + 2
        // skips the colon and the space.
        if (gyGiaTri >= 0) s = tenHoa(gyLoai) + ": " + so(gyGiaTri) + " - " + goiY(gyLoai).substring(goiY(gyLoai).indexOf(':') + 2);
        return s;
    }

    public static void veGoiY(Graphics g) {
        if (!dangGoiY()) return;
        Font f = Font.borderFont;
        if (f == null) return;
        Canvas.resetTrans(g);
        String s = chuGoiY();
        int cao = coTheoChu(f);
        int hop = cao + 6;
        // The width covers the text, the icon box and margins; past the screen width minus 8, the
        // text is shortened with GiaoDien.catChu and the width is capped.
        int len = f.getWidth(s) + hop + 8;
        int maxLen = Canvas.w - 8;
        if (len > maxLen) {
            s = GiaoDien.catChu(f, s, maxLen - cao - 14);
            len = maxLen;
        }

        int x = gyX, y = gyY + 2;
        // Keeps the bubble at least 4 px inside the screen edges; if it would run off the bottom,
        // it flips above the anchor point instead.
        if (x + len > Canvas.w - 4) x = Canvas.w - 4 - len;
        if (x < 4) x = 4;
        if (y + hop > Canvas.h - 4) y = gyY - hop - 20;
        if (y < 4) y = 4;

        g.setColor(0x0B1630);
        g.fillRoundRect(x, y, len, hop, 8, 8);
        g.setColor(0xF2B11E);
        // drawRoundRect covers one pixel more than its size, so len - 1 and cao + 5 (hop - 1)
        // trace the edge of the filled box.
        g.drawRoundRect(x, y, len - 1, cao + 5, 8, 8);
        ve(g, gyLoai, x + 4, y + 3, cao);
        f.drawString(g, s, x + cao + 8, (hop - f.getHeight()) / 2 + y, 0);
    }
}
