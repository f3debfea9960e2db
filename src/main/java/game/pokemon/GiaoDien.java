/*
 * Draws the game's interface pieces on a MIDP Graphics: rounded and gradient blocks, panels, tabs,
 * title ribbons, type badges, menu icons, HP and other bars, a Poké Ball, a sky backdrop and
 * soft-key buttons. Many public methods first offer the call to HdVe, or to KhungNro frame images.
 * They fall back to plain fills only when that call returns false. Rounded shapes rest on the GOC
 * corner table built at class load, on banKinh clamping and on pha colour blending. The panel
 * methods set the shared Font.nenSang flag that mauKhungCon later reads, Canvas.gameTick drives
 * every animation, and boHinhMuc caches menu-icon lookups.
 */
package game.pokemon;

import com.prisavik.pokemon.hd.HdVe;
import com.prisavik.pokemon.hd.Hud;

import game.render.Canvas;
import game.render.screen.Font;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Khung mờ, tab, huy hiệu hệ và thanh HUD. */
public final class GiaoDien {

    /**
     * Colours are 0xRRGGBB values passed straight to Graphics.setColor or blended with pha.
     */
    public static final int VIEN    = 0x26323C;
    public static final int CAM     = 0xFF9F1C;
    public static final int CAM_TOI = 0xF26A1B;
    public static final int VANG    = 0xFFC824;
    public static final int VANG_NHAT = 0xFFE452;
    public static final int VANG_TOI = 0xC97A10;
    public static final int KEM     = 0xF5F8FC;
    public static final int KEM_VANG = 0xFFF7B0;
    public static final int XANH    = 0x2F66C4;
    public static final int XANH_NHAT = 0xC8DCF4;
    public static final int XANH_SANG = 0x5A94EA;
    public static final int DO      = 0xE8312B;
    public static final int DO_SANG = 0xFF6A4D;
    public static final int DO_TOI  = 0x9E1520;
    public static final int LA      = 0x78C850;
    public static final int LA_TOI  = 0x3E8A30;
    public static final int XAM     = 0xB4BDCA;
    public static final int XAM_TOI = 0x5E6A80;
    public static final int TRANG   = 0xFFFFFF;
    public static final int HP_XANH = 0x48D058;
    public static final int HP_VANG = 0xF8C020;
    public static final int HP_DO   = 0xF04830;
    public static final int EXP_XANH = 0x40C8F8;
    public static final int MP_XANH = 0x3FA0F0;
    public static final int NAVY    = 0x34434F;
    public static final int THAN_TREN = 0x3E4D5A;
    public static final int THAN_DUOI = 0x28343E;
    public static final int HANG_LE   = 0xE6EAF4;
    public static final int HANG_CHAN = 0xF4F6FB;
    public static final int NEN_SANG = 0xFCFCF4;
    public static final int NEN_SANG_DUOI = 0xEEF0E4;
    /** Độ thụt của từng hàng ở góc bo tròn, theo bán kính 1..8. */
    private static final byte[][] GOC = new byte[9][];
    static {
        // For radius i, row y lies dy = i - y rows above the corner centre, so its indent is i
        // minus the integer circle half-width sqrt(i² - dy²). For i = 4 this gives indents 4, 2,
        // 1, 1 for rows 0..3. Row 0 is always indented by the full radius, since sqrt(0) is 0.
        for (int i = 1; i < GOC.length; i++) {
            GOC[i] = new byte[i];
            for (int y = 0; y < i; y++) {
                int dy = i - y;
                GOC[i][y] = (byte) (i - canBac2(i * i - dy * dy));
            }
        }
    }

    private GiaoDien() {}

    /** Đặt lại vùng cắt phủ toàn màn hình, bất kể gốc tọa độ đang dịch. */
    public static void moClip(Graphics g) {
        // The clip is set in translated coordinates, so subtracting the translation puts its
        // origin at the device's top-left corner whatever translate() has done.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), Canvas.w, Canvas.h);
    }

    /**
     * Weighted luma with the well-known 299/587/114 weights, giving 0..255. White gives 255 and
     * pure blue gives 114*255/1000 = 29.
     */
    public static int doSang(int mau) {
        return (((mau >> 16) & 0xFF) * 299
                + ((mau >> 8) & 0xFF) * 587
                + (mau & 0xFF) * 114) / 1000;
    }

    /**
     * Linear per-channel blend at t/n of the way from c1 to c2, with t clamped to 0..n and integer
     * division truncating toward zero. For example pha(0x000000, 0xFFFFFF, 1, 2) gives 127 per
     * channel, 0x7F7F7F. A non-positive n or equal colours return c1 untouched.
     */
    public static int pha(int c1, int c2, int t, int n) {
        if (n <= 0 || c1 == c2) return c1;
        if (t < 0) t = 0; else if (t > n) t = n;
        int r = ((c1 >> 16) & 0xFF) + ((((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * t) / n;
        int g = ((c1 >> 8) & 0xFF) + ((((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * t) / n;
        int b = (c1 & 0xFF) + (((c2 & 0xFF) - (c1 & 0xFF)) * t) / n;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Rows inside the top bk rows use GOC directly. Rows in the bottom bk rows are mirrored with
     * h-1-y, and middle rows (y set to -1) get no indent. With h = 10 and bk = 3, row 8 maps to
     * GOC[3][1].
     */
    private static int thut(int bk, int y, int h) {
        if (y >= bk) {
            if (y >= h - bk) y = h - 1 - y;
            else y = -1;
        }
        return y < 0 ? 0 : GOC[bk][y];
    }

    /**
     * Clamps the requested radius to half the width, half the height, the largest tabulated radius
     * (8) and zero. For w = 10, h = 5, v = 4 the result is 2.
     */
    private static int banKinh(int v, int w, int h) {
        if (v > w / 2) v = w / 2;
        if (v > h / 2) v = h / 2;
        if (v >= GOC.length) v = GOC.length - 1;
        return v < 0 ? 0 : v;
    }

    /**
     * Fills the straight middle band in one rect, then each corner row pair with its GOC indent.
     * Because banKinh keeps bk at most h/2, the middle band height h - 2*bk is never negative.
     */
    public static void khoi(Graphics g, int x, int y, int w, int h, int bk, int mau) {
        if (HdVe.khoi(g, x, y, w, h, bk, mau)) return;
        if (w <= 0 || h <= 0) return;
        g.setColor(mau);
        bk = banKinh(bk, w, h);
        if (bk <= 0) { g.fillRect(x, y, w, h); return; }
        g.fillRect(x, y + bk, w, h - bk * 2);
        for (int r = 0; r < bk; r++) {
            int d = GOC[bk][r];
            g.fillRect(x + d, y + r, w - d * 2, 1);
            g.fillRect(x + d, y + h - 1 - r, w - d * 2, 1);
        }
    }

    /**
     * Vertical gradient filled two rows per step to halve the setColor and fillRect calls. Each
     * pair's colour comes from pha(trenCung, duoiCung, r, h). When the two rows have different
     * corner indents, or h is odd at the last row, they are drawn separately.
     */
    public static void khoiDoc(Graphics g, int x, int y, int w, int h, int bk, int trenCung, int duoiCung) {
        if (HdVe.khoiDoc(g, x, y, w, h, trenCung, duoiCung)) return;
        if (w <= 0 || h <= 0) return;
        // Equal end colours need no gradient, so the solid path is used.
        if (trenCung == duoiCung) { khoi(g, x, y, w, h, bk, trenCung); return; }
        int b = banKinh(bk, w, h);
        for (int r = 0; r < h; r += 2) {
            int d = b > 0 ? thut(b, r, h) : 0;
            int d2 = b > 0 && r + 1 < h ? thut(b, r + 1, h) : d;
            g.setColor(pha(trenCung, duoiCung, r, h));
            if (d == d2 && r + 1 < h) {
                g.fillRect(x + d, y + r, w - d * 2, 2);
            } else {
                g.fillRect(x + d, y + r, w - d * 2, 1);
                if (r + 1 < h) g.fillRect(x + d2, y + r + 1, w - d2 * 2, 1);
            }
        }
    }

    /**
     * Layers a dark copy shifted 2 px down as a drop shadow, then the tan outline, then a gradient
     * inset by 1 px with a radius one smaller.
     */
    public static void theSang(Graphics g, int x, int y, int w, int h, int bk) {
        if (KhungNro.ve(g, KhungNroBang.THE, x, y, w, h)) return;
        khoi(g, x, y + 2, w, h, bk, 0x1B0E06);
        khoi(g, x, y, w, h, bk, 0xC9A46A);
        khoiDoc(g, x + 1, y + 1, w - 2, h - 2, bk - 1, 0xF2E0B4, 0xE7CF9C);
    }

    /**
     * Sets Font.nenSang to true only on the built-in path. If HdVe handles the drawing, the flag
     * keeps whatever value it had.
     */
    public static void hop(Graphics g, int x, int y, int w, int h) {
        if (HdVe.hop(g, x, y, w, h)) return;
        moClip(g);
        KhungNro.bong(g, x, y, w, h);
        if (!KhungNro.ve(g, KhungNroBang.HOP, x, y, w, h)) {
            khoi(g, x, y, w, h, 4, 0x1B0E06);
            khoi(g, x + 2, y + 2, w - 4, h - 4, 3, 0xF2E0B4);
        }
        Font.nenSang = true;
    }

    public static void bang(Graphics g, int x, int y, int w, int h) {
        if (HdVe.bang(g, x, y, w, h)) return;
        moClip(g);
        KhungNro.bong(g, x, y, w, h);
        // Bảng lớn dùng khung 0, bảng nhỏ dùng khung 2.
        if (!KhungNro.ve(g, w >= 90 && h >= 70 ? 0 : 2, x, y, w, h)) {
            khoi(g, x, y, w, h, 4, 0x1B0E06);
            khoi(g, x + 2, y + 2, w - 4, h - 4, 3, 0xF2E0B4);
        }
        Font.nenSang = true;
    }

    /**
     * Depends on the last panel drawn: after hop or bang it gives the light row colour, after
     * bangToi the dark blue.
     */
    public static int mauKhungCon() {
        if (Font.nenSang) return HANG_CHAN;
        return 0x1E3E86;
    }

    /** Màn trống: quả bóng lắc lư, tiêu đề và tối đa ba dòng mô tả. */
    public static void veTrong(Graphics g, int x, int y, int rong, String tieuDe, String moTa) {
        // Triangle wave over a 40-tick cycle: it rises -10..9 during the first 20 ticks and falls
        // 10..-9 during the next 20. The value becomes the ball's rotation in degrees.
        int lac = Canvas.gameTick % 40 < 20 ? Canvas.gameTick % 20 - 10 : 10 - Canvas.gameTick % 20;
        // Shadow under the ball, blended one sixth of the way toward the outline colour.
        khoi(g, x - 16, y - 4, 32, 6, 3, pha(NEN_SANG_DUOI, VIEN, 1, 6));
        pokeBall(g, x, y - 16, 12, lac);
        Font f = Font.normalFont[0];
        if (tieuDe != null) {
            f.drawString(g, catChu(f, tieuDe, rong), x, y + 2, 2);
        }
        if (moTa != null) {
            String[] dong = Font.arialFontW.splitFontBStrInLine(moTa, rong);
            // Only the first three wrapped lines are drawn, 13 px apart below the title.
            for (int i = 0; i < dong.length && i < 3; i++) {
                Font.arialFontW.drawString(g, dong[i], x, y + 18 + i * 13, 2);
            }
        }
    }

    public static void bangToi(Graphics g, int x, int y, int w, int h) {
        if (HdVe.bangToi(g, x, y, w, h)) return;
        moClip(g);
        if (!KhungNro.ve(g, KhungNroBang.THE_TOI, x, y, w, h)) {
            khoi(g, x, y, w, h, 3, 0x1B0E06);
            khoi(g, x + 1, y + 1, w - 2, h - 2, 2, 0x2A1C12);
        }
        // Marks the background as dark so mauKhungCon switches to its dark colour.
        Font.nenSang = false;
    }

    public static void theMo(Graphics g, int x, int y, int w, int h) {
        if (HdVe.theMo(g, x, y, w, h)) return;
        hop(g, x, y, w, h);
    }

    public static void bangMo(Graphics g, int x, int y, int w, int h) {
        if (HdVe.bangMo(g, x, y, w, h)) return;
        hop(g, x, y, w, h);
    }

    /**
     * The ribbon sits 4 px inside the panel, and its height is the header height cao minus 6.
     */
    public static void bangTieuDe(Graphics g, int x, int y, int w, int h, int cao, String tieuDe) {
        bang(g, x, y, w, h);
        dai(g, x + 4, y + 4, w - 8, cao - 6, tieuDe);
    }

    public static void dai(Graphics g, int x, int y, int w, int h, String tieuDe) {
        if (HdVe.dai(g, x, y, w, h, tieuDe)) return;
        // Ribbons shorter than 6 px or without text are skipped entirely.
        if (h < 6 || tieuDe == null || tieuDe.length() <= 0) return;
        tieuDe = tieuDe(tieuDe);
        // The ribbon end caps take up to 16 px each, so the text is cut to w - 2*bk - 12. The
        // ribbon is text width + 40, capped at w and centred.
        int bk = Math.min(h, 16);
        tieuDe = ChuDe.cat(tieuDe, 0, w - bk * 2 - 12);
        int rong = Math.min(w, ChuDe.rong(tieuDe, 0) + 40);
        int x2 = x + (w - rong) / 2;
        ChuDe.bien(g, x2, y, rong, h);
        ChuDe.chuVienGiua(g, tieuDe, x + w / 2, y, h, 0, TRANG, 0x1B0E06, 2);
    }

    public static void vienTab(Graphics g, int x, int y, int w, int h, boolean hoat) {
        if (HdVe.vienTab(g, x, y, w, h, hoat)) return;
        if (KhungNro.ve(g, hoat ? 25 : 24, x, y, w, h)) return;
        khoi(g, x, y, w, h, 3, 0x1B0E06);
        khoi(g, x + 1, y + 1, w - 2, h - 2, 2, hoat ? 0xF2E0B4 : 0x8E4A1E);
    }

    public static void muiTab(Graphics g, int x, int y, boolean bangPhai) {
        if (HdVe.muiTab(g, x, y, bangPhai)) return;
        if (KhungNro.co()) {
            int rong = KhungNro.rong(45);
            int cao = KhungNro.cao(45);
            if (bangPhai) KhungNro.hinhLat(g, KhungNroBang.MUI_PHAI, x, y - cao / 2);
            else KhungNro.hinh(g, KhungNroBang.MUI_PHAI, x - rong, y - cao / 2);
            return;
        }
        // +1 points the arrow right of (x, y) and -1 points it left. The tip stays at (x, y) and
        // the 9 px base extends in that direction.
        int canh = bangPhai ? 1 : -1;
        // Viền sẫm trước rồi ruột nhỏ hơn ở trong.
        g.setColor(VIEN);
        g.fillTriangle(x, y, x + canh * 9, y - 6, x + canh * 9, y + 6);
        g.setColor(VANG);
        g.fillTriangle(x + canh * 2, y, x + canh * 8, y - 4, x + canh * 8, y + 4);
    }

    public static String tieuDe(String noiDung) {
        // Strings shorter than 4 characters or without a space are returned as given.
        if (noiDung == null || noiDung.length() < 4 || noiDung.indexOf(' ') < 0) return noiDung;
        for (int i = 0; i < noiDung.length(); i++) {
            char c = noiDung.charAt(i);
            // The rewrite only applies when every character is unchanged by ChuPokemon.hoa. Then
            // the first character is kept and the rest goes through ChuPokemon.thuong.
            if (ChuPokemon.hoa(c) != c) return noiDung;
        }
        return noiDung.substring(0, 1) + ChuPokemon.thuong(noiDung.substring(1));
    }

    /**
     * Fills a rectangle with the first and last 3 rows inset 3 px on each side, giving notched
     * corners.
     */
    private static void thanMo(Graphics g, int x, int y, int w, int h, int mau) {
        KieuO.phu(g, x + 3, y, w - 6, 3, mau);
        KieuO.phu(g, x, y + 3, w, h - 6, mau);
        KieuO.phu(g, x + 3, y + h - 3, w - 6, 3, mau);
    }

    public static void bienTen(Graphics g, int x, int y, int w, int h) {
        hop(g, x, y, w, h);
        ChuDe.bien(g, x + 6, y + 5, w - 12, 18);
    }

    /** Tên quá dài thì ngắt ở dấu cách, phần dư dồn xuống dòng dưới trước phần loại. */
    public static void tenHaiDong(Graphics g, Font tenFont, Font loaiFont, String ten, String loai,
            int x, int yTen, int rongTen, int yLoai, int rongLoai) {
        String dongTen = ten, dongLoai = loai;
        if (ten != null && tenFont.getWidth(ten) > rongTen) {
            // Scans spaces from the right, so the first prefix that fits is the longest one. A
            // space at index 0 ends the loop, and if no prefix fits the name stays on one line and
            // is trimmed by catChu.
            for (int cat = ten.length(); (cat = ten.lastIndexOf(' ', cat - 1)) > 0;) {
                if (tenFont.getWidth(ten.substring(0, cat)) > rongTen) continue;
                dongTen = ten.substring(0, cat);
                dongLoai = ten.substring(cat + 1);
                // The words moved off the name line go first, then " · " and the original type
                // text.
                if (loai != null && loai.length() != 0) dongLoai += " · " + loai;
                break;
            }
        }
        tenFont.drawString(g, catChu(tenFont, dongTen, rongTen), x, yTen, 0);
        if (dongLoai != null && dongLoai.length() > 0) {
            dongLoai = catChu(loaiFont, dongLoai, rongLoai);
            loaiFont.drawString(g, dongLoai, x, yLoai, 0);
        }
    }

    /**
     * Returns s unchanged when it fits or when either argument is null. Otherwise characters are
     * dropped from the end until the text plus ".." fits, keeping at least one character, so very
     * narrow widths can still overflow.
     */
    public static String catChu(Font f, String s, int rong) {
        if (s == null || f == null || f.getWidth(s) <= rong) return s;
        int cap = ChuDe.viTriCap(s);
        // When ChuDe.viTriCap finds a split point, the tail from ChuDe.duoiCap is kept whole and
        // only the part before it is shortened and trimmed.
        if (cap > 0) {
            String goc = s.substring(0, cap), duoi = ChuDe.duoiCap(s, cap);
            if (f.getWidth(goc + duoi) <= rong) return goc + duoi;
            int n = goc.length();
            while (n > 1 && f.getWidth(goc.substring(0, n).trim() + ".." + duoi) > rong) n--;
            return goc.substring(0, n).trim() + ".." + duoi;
        }
        int n = s.length();
        while (n > 1 && f.getWidth(s.substring(0, n) + "..") > rong) n--;
        return s.substring(0, n) + "..";
    }

    /** Bảng tra tên mục → mã hình; khóa dài hơn thắng. */
    private static final String[] MUC_KHOA = {
        "hành trang", "túi", "kỹ năng", "chiêu", "tiềm năng", "trang bị",
        "thông tin", "nhiệm vụ", "sổ tay",
        "cài đặt", "cấu hình", "âm thanh", "nhạc",
        "bản đồ", "vùng", "bạn bè", "tìm bạn", "nhóm", "đội", "top", "bảng",
        "cửa hàng", "shop", "mua", "bán",
        "chat", "tin nhắn", "kênh",
        "thế giới", "pk", "đấu", "gym", "dungeon", "hang", "hệ sinh thái",
        "câu cá", "đào", "nấu",
        "vườn", "trứng", "pokédex",
        "pet", "thú",
        "cây", "cổ vật",
        "nạp", "xu", "lượng",
        "đăng xuất", "thoát", "về",
        "hồi sinh", "giao hàng",
        "luyện", "auto", "tự", "dừng",
        "menu nhanh", "hướng dẫn",
        "ghi công", "đổi", "nhận", "quà"
    };
    /**
     * Parallel to MUC_KHOA by index. Element 0 is the picture index for KieuO.anhHinh and element
     * 1 the index for KieuO.mauHe.
     */
    private static final byte[][] MUC_HINH = {
        {11, 1}, {11, 1},          // hành trang, túi
        {24, 3}, {24, 3},          // kỹ năng, chiêu
        {6, 6},                    // tiềm năng
        {12, 16},                  // trang bị
        {15, 10},                  // thông tin
        {10, 4}, {10, 4},          // nhiệm vụ, sổ tay
        {4, 0}, {4, 0},            // cài đặt, cấu hình
        {23, 2}, {23, 2},          // âm thanh, nhạc
        {14, 9}, {14, 9},          // bản đồ, vùng
        {16, 17}, {16, 17}, {16, 17}, // bạn bè, tìm bạn, nhóm
        {12, 6}, {15, 3}, {15, 3}, // đội, top, bảng
        {22, 2}, {22, 2}, {22, 2}, {22, 2}, // cửa hàng, shop, mua, bán
        {5, 0}, {5, 0}, {5, 0}, {5, 0}, // chat, tin nhắn, kênh, thế giới
        {0, 6}, {0, 6}, {12, 12},  // pk, đấu, gym
        {19, 13}, {19, 13}, {10, 4}, {21, 2}, {20, 8}, {2, 1}, // dungeon..nấu
        {10, 4}, {16, 17}, {15, 10}, // vườn, trứng, pokédex
        {16, 17}, {16, 17},        // pet, thú
        {10, 4}, {20, 12},         // cây, cổ vật
        {15, 3}, {15, 3}, {15, 3}, // nạp, xu, lượng
        {14, 15}, {14, 15}, {14, 9}, // đăng xuất, thoát, về
        {18, 4}, {14, 1},          // hồi sinh, giao hàng
        {6, 6}, {25, 14}, {25, 14}, {12, 0}, // luyện, auto, tự, dừng
        {15, 1}, {10, 4},          // menu nhanh, hướng dẫn
        {15, 17}, {4, 10}, {11, 1}, {11, 1} // ghi công, đổi, nhận, quà
    };
    /**
     * Maps raw labels to their icon pair, or to "" for labels with no match, so misses are not
     * recomputed.
     */
    private static final Hashtable boHinhMuc = new Hashtable();

    public static byte[] hinhMuc(String mucLon) {
        if (mucLon == null || mucLon.length() == 0) return null;
        Object co = boHinhMuc.get(mucLon);
        // A cached "" fails the instanceof test and comes back as null.
        if (co != null) return co instanceof byte[] ? (byte[]) co : null;
        // Matching runs on the normalised label because the keys are lowercase. The cache, though,
        // is keyed by the raw label.
        String muc = ChuPokemon.thuong(ChuPokemon.D(mucLon));
        byte[] kq = null;
        int doDai = 0;
        for (int i = 0; i < MUC_KHOA.length && i < MUC_HINH.length; i++) {
            // The strict > means a longer key replaces a shorter one, and on equal length the
            // earlier key wins. For "thế giới pk", "thế giới" outlasts "pk", giving {5, 0}.
            if (MUC_KHOA[i].length() > doDai && muc.indexOf(MUC_KHOA[i]) >= 0) {
                kq = MUC_HINH[i];
                doDai = MUC_KHOA[i].length();
            }
        }
        // The whole cache is dropped once it passes 300 entries, which bounds memory without
        // tracking usage.
        if (boHinhMuc.size() > 300) boHinhMuc.clear();
        boHinhMuc.put(mucLon, kq == null ? "" : kq);
        return kq;
    }

    /**
     * Draws a 13×13 badge shaded from a third toward white down to a third toward black of the
     * type colour. It returns 16 as the horizontal advance, or 0 when the label has no icon.
     */
    public static int veHinhMuc(Graphics g, int x, int y, String mucLon) {
        byte[] h = hinhMuc(mucLon);
        if (h == null) return 0;
        int he = KieuO.mauHe(h[1]);
        khoi(g, x, y, 13, 13, 4, VIEN);
        khoiDoc(g, x + 1, y + 1, 11, 11, 3, pha(he, TRANG, 1, 3), pha(he, 0x000000, 1, 3));
        Image hinh = KieuO.anhHinh(h[0], 1);
        if (hinh != null) {
            // The clip is saved and restored so the icon, centred at anchor 3 (HCENTER | VCENTER),
            // cannot spill outside the 11×11 face.
            int x0 = g.getClipX(), y0 = g.getClipY(), r = g.getClipWidth(), b = g.getClipHeight();
            g.clipRect(x + 1, y + 1, 11, 11);
            g.drawImage(hinh, x + 7, y + 7, 3);
            g.setClip(x0, y0, r, b);
        }
        return 16;
    }

    /**
     * Checks run in order and the first substring found wins. Null or unmatched text gets the
     * neutral 0xA8A878.
     */
    public static int mauHe(String noiDung) {
        if (noiDung == null) return 0xA8A878;
        if (noiDung.indexOf("Lửa") >= 0) return 0xF08030;
        if (noiDung.indexOf("Nước") >= 0) return 0x6890F0;
        if (noiDung.indexOf("Cỏ") >= 0) return 0x78C850;
        if (noiDung.indexOf("Điện") >= 0) return 0xE8B800;
        if (noiDung.indexOf("Độc") >= 0) return 0xA040A0;
        return 0xA8A878;
    }

    public static int huyHieuHe(Graphics g, int x, int y, String he) {
        // A leading "Hệ " (three characters) is dropped from the label. The colour is still looked
        // up from the full string.
        String ten = he == null ? "" : he.startsWith("Hệ ") ? he.substring(3) : he;
        // The badge is 12 px wider than the text and 3 px taller than the font, and its width is
        // returned so callers can place the next item.
        int rong = Font.borderFont.getWidth(ten) + 12;
        vien(g, x, y, rong, Font.borderFont.getHeight() + 3, mauHe(he), ten);
        return rong;
    }

    public static void chon(Graphics g, int x, int y, int w, int h) {
        if (HdVe.chon(g, x, y, w, h)) return;
        if (KhungNro.ve(g, KhungNroBang.HANG_CHON, x, y, w, h)) return;
        khoi(g, x, y, w, h, 2, 0xF2C54E);
        khoi(g, x + 1, y + 1, w - 2, h - 2, 1, 0xFBE3B4);
    }

    public static void conTro(Graphics g, int x, int y, int size) {
        g.setColor(VIEN);
        // Right-pointing triangle whose tip sits at mid-height, size/2 + 1 px to the right.
        g.fillTriangle(x, y, x, y + size, x + size / 2 + 1, y + size / 2);
    }

    public static void chonSang(Graphics g, int x, int y, int w, int h) {
        if (HdVe.chonSang(g, x, y, w, h)) return;
        chon(g, x, y, w, h);
    }

    public static void muiTen(Graphics g, int x, int y, int size, int mau) {
        g.setColor(mau);
        g.fillTriangle(x, y, x, y + size, x + size / 2 + 1, y + size / 2);
    }

    public static void muiXuong(Graphics g, int x, int y) {
        // Blinks: drawn on 6 of every 10 ticks.
        if (Canvas.gameTick % 10 < 6) {
            g.setColor(DO);
            g.fillTriangle(x - 4, y, x + 4, y, x, y + 4);
        }
    }

    public static int mauHp(long hienTai, long toiDa) {
        // A non-positive maximum gives the green HP colour.
        if (toiDa <= 0) return HP_XANH;
        long p = hienTai * 100L / toiDa;
        return 0xE0301E;
    }

    private static final String[] CHU_HP = {"#.#.##.", "#.#.#.#", "###.##.", "#.#.#..", "#.#.#.."};

    /** Nhãn chữ HP vẽ từng điểm, rồi thân thanh. */
    public static void thanhHP(Graphics g, int x, int y, int w, int h, long hienTai, long toiDa) {
        // The label box is 11 px wide and at least 7 px tall so the 5-row glyph grid fits. The
        // glyph is centred vertically in it.
        khoi(g, x, y - 1, 11, Math.max(7, h + 2), 2, VIEN);
        g.setColor(VANG);
        int y0 = y - 1 + (Math.max(7, h + 2) - 5) / 2;
        for (int dong = 0; dong < 5; dong++)
            for (int cot = 0; cot < 7; cot++)
                if (CHU_HP[dong].charAt(cot) == '#') g.fillRect(x + 2 + cot, y0 + dong, 1, 1);
        // The bar starts right after the label and shares its y, using the remaining width.
        thanh(g, x + 11, y, w - 11, h, hienTai, toiDa, 0);
    }

    /** loại 0 lấy màu theo mauHp, các loại khác dùng màu cố định. */
    public static void thanh(Graphics g, int x, int y, int w, int h, long hienTai, long toiDa, int loai) {
        if (HdVe.thanh(g, x, y, w, h, hienTai, toiDa, loai)) return;
        if (w < 4 || h < 3) return;
        // Current value is clamped into 0..toiDa when toiDa is positive.
        if (hienTai < 0) hienTai = 0;
        if (toiDa > 0 && hienTai > toiDa) hienTai = toiDa;
        // Fill width is proportional over the inner w-2 px. With w = 52, value 30 of 120, it is
        // 50*30/120 = 12 px. Any positive value shows at least 1 px, even when toiDa is not
        // positive.
        int rong = toiDa <= 0 ? 0 : (int) ((long) (w - 2) * hienTai / toiDa);
        if (hienTai > 0 && rong < 1) rong = 1;
        // Frame images are only tried from 6 px of height. Slots 32, 33 and 34 give the fill for
        // loai 0, 1 and other types.
        if (h >= 6 && KhungNro.ve(g, KhungNroBang.RANH, x, y, w, h)) {
            if (rong > 0) KhungNro.ve(g, loai == 0 ? 32
                    : loai == 1 ? 33 : 34,
                    x + 1, y + 1, Math.min(rong, w - 2), h - 2);
            return;
        }
        g.setColor(0x1B0E06);
        g.fillRect(x, y, w, h);
        g.setColor(0x24160C);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        if (rong <= 0) return;
        int mau = loai == 0 ? mauHp(hienTai, toiDa) : loai == 1 ? 0x3A78D8 : 0xF2C21A;
        g.setColor(mau);
        g.fillRect(x + 1, y + 1, Math.min(rong, w - 2), h - 2);
        // Adds a one-pixel highlight, half way to white, along the top of the fill.
        if (h >= 5) { g.setColor(pha(mau, TRANG, 1, 2)); g.fillRect(x + 1, y + 1, Math.min(rong, w - 2), 1); }
    }

    /**
     * Sine at 0..90 degrees in 15° steps, scaled by 1024. For example sin 15° ≈ 0.2588 gives 265.
     */
    private static final int[] SIN15 = {0, 265, 512, 724, 887, 989, 1024};

    private static int sin(int deg) {
        // Normalises negative angles into 0..359, then rounds to the nearest 15° step (t in
        // 0..23). The step is mapped into its quadrant by mirroring and negating. For 100°, t = 7,
        // quadrant 1, i = 1 gives SIN15[5] = 989.
        int o = (deg % 360 + 360) % 360;
        int t = (o + 7) / 15 % 24;
        int phat = t / 6, i = t % 6;
        switch (phat) {
            case 0: return SIN15[i];
            case 1: return SIN15[6 - i];
            case 2: return -SIN15[i];
            default: return -SIN15[6 - i];
        }
    }

    private static int cos(int deg) { return sin(deg + 90); }

    /**
     * Quả Poké: nửa đỏ đúng hướng xoay, phần trắng lật 180 độ. Nếu không vẽ được bằng
     * icon thì mới vẽ tay.
     */
    public static void pokeBall(Graphics g, int x, int y, int r, int deg) {
        if (HdVe.pokeBall(g, x, y, r, deg)) return;
        if (r < 3) r = 3;
        if (KhungNro.coIcon(0)) {
            // Scale factor for centred icons: 1 for radii up to 13, 2 from 14.
            int ghep = Math.max(1, ((r * 2) + 4) / 16);
            // Picks a quarter-turn index with angles rounded to the nearest 90°: 0° gives 0, 90°
            // gives 3 and -90° gives 1.
            int doc = (-(deg % 360) + 405) % 360 / 90;
            // The rotated icon is used only for a non-zero angle at scale 1. Other cases draw the
            // centred icon, and if either returns false the ball is drawn by hand.
            boolean daVe = deg % 360 != 0 && ghep <= 1
                    ? KhungNro.iconXoay(g, 0, x, y, doc)
                    : KhungNro.iconGiua(g, 0, x, y, ghep, -1);
            if (daVe) return;
        }
        pokeBallVe(g, x, y, r, deg);
    }

    static void pokeBallVe(Graphics g, int x, int y, int r, int deg) {
        VeTay.ghi("Poke Ball ve cung");
        g.setColor(VIEN);
        // The outline disc is 1 px larger on every side than the coloured halves.
        g.fillArc(x - r - 1, y - r - 1, r * 2 + 3, r * 2 + 3, 0, 360);
        g.setColor(DO);
        // In MIDP arcs angles run counter-clockwise from 3 o'clock, so the red half spans
        // deg..deg+180 and the white half the rest.
        g.fillArc(x - r, y - r, r * 2 + 1, r * 2 + 1, deg, 180);
        g.setColor(TRANG);
        g.fillArc(x - r, y - r, r * 2 + 1, r * 2 + 1, deg + 180, 180);
        if (r >= 6) {
            // The shine sits 125° round from deg, at half the radius out, with sin and cos divided
            // by 1024 to undo the table scale.
            int da = deg + 125;
            int sx = x + cos(da) * (r * 5 / 10) / 1024;
            int sy = y - sin(da) * (r * 5 / 10) / 1024;
            g.setColor(DO_SANG);
            int b = r / 4;
            g.fillArc(sx - b, sy - b, r / 2 + 1, r / 2 + 1, 0, 360);
        }
        int cd = cos(deg), sd = sin(deg);
        // Band endpoints along the dividing diameter. The sine is negated because screen y grows
        // downward.
        int rx = cd * r / 1024, ry = -sd * r / 1024;
        int t = r >= 9 ? 2 : 1;
        // Perpendicular offset giving the band a half-thickness of 2 px from radius 9, else 1 px.
        // When rounding zeroes it, ny = 1 keeps the band visible.
        int nx = sd * t / 1024, ny = cd * t / 1024;
        if (nx == 0 && ny == 0) ny = 1;
        g.setColor(VIEN);
        // The two triangles together form a quad around the diameter, and the line fills any gap
        // along its middle.
        g.fillTriangle(x + rx + nx, y + ry + ny, x + rx - nx, y + ry - ny, x - rx - nx, y - ry - ny);
        g.fillTriangle(x + rx + nx, y + ry + ny, x - rx - nx, y - ry - ny, x - rx + nx, y - ry + ny);
        g.drawLine(x + rx, y + ry, x - rx, y - ry);
        // The centre button radius is a third of r, never below 2. The grey ring only appears from
        // radius 3.
        int lr = r / 3 < 2 ? 2 : r / 3;
        g.setColor(VIEN);
        g.fillArc(x - lr - 1, y - lr - 1, lr * 2 + 3, lr * 2 + 3, 0, 360);
        g.setColor(TRANG);
        g.fillArc(x - lr, y - lr, lr * 2 + 1, lr * 2 + 1, 0, 360);
        if (lr >= 3) { g.setColor(XAM); g.drawArc(x - lr + 1, y - lr + 1, lr * 2 - 2, lr * 2 - 2, 0, 360); }
    }

    /** Biểu tượng đang tải: quả bóng lăn một vòng rồi lắc qua lại. */
    public static void dangTai(Graphics g, int x, int y, int r) {
        // 40-tick cycle. Ticks 0..23 turn the ball through a full clockwise turn in -15° steps,
        // and ticks 24..39 rock it through the ±30° table.
        int tick = Canvas.gameTick % 40;
        int deg;
        if (tick < 24) deg = -15 * tick;
        else {
            deg = new int[]{0, 15, 30, 15, 0, -15, -30, -15, 0, 15, 30, 15, 0, -15, -30, -15}[(tick - 24) % 16];
        }
        g.setColor(0x1B0E06); // bóng đổ
        g.fillArc(x - r + 2, y + r - 1, r * 2 - 4, 4, 0, 360);
        pokeBall(g, x, y, r, deg);
    }

    public static void thanhPhim(Graphics g, int rong, int cao) {
        if (HdVe.thanhPhim(g, rong, cao)) return;
        g.setColor(0x2A1206);
        g.fillRect(0, 0, rong, cao);
        g.setColor(0x1B0E06);
        // Three single rows (dark, gold, brown) form the top edge, then from row 5 a gradient runs
        // down to the bottom.
        g.fillRect(0, 2, rong, 1);
        g.setColor(0xF2C54E);
        g.fillRect(0, 3, rong, 1);
        g.setColor(0x8A5A12);
        g.fillRect(0, 4, rong, 1);
        for (int y = 5; y < cao; y++) {
            g.setColor(pha(0x7A3E18, 0x4E260E, y - 5, cao - 5));
            g.fillRect(0, y, rong, 1);
        }
    }

    public static void nutMem(Graphics g, String nhan, int pos, boolean nhan2Lan) {
        if (Hud.bat()) return;
        // The default maximum width is two fifths of the screen for the centre button and three
        // tenths minus 2 for the side ones.
        nutMem(g, nhan, pos, nhan2Lan, pos == 1 ? Canvas.w * 2 / 5 : Canvas.w * 3 / 10 - 2);
    }

    public static int rongNutMem(String nhan, int pos) {
        if (nhan == null || nhan.length() == 0 || Font.borderFont == null) return 0;
        // Mirrors the width formula in the drawing overload, including the 9 px logo for the
        // centre button, but without trimming the label.
        return Font.borderFont.getWidth(nhan) + 12 + (pos == 1 ? 9 : 0);
    }

    public static void nutMem(Graphics g, String nhan, int pos, boolean nhan2Lan, int rongToiDa) {
        if (Hud.bat() || nhan == null || nhan.length() == 0 || Font.borderFont == null) return;
        Font f = Font.borderFont;
        int logo = pos == 1 ? 9 : 0;
        nhan = catChu(f, nhan, rongToiDa - 12 - logo);
        int w = f.getWidth(nhan) + 12 + logo, h = 13;
        int y = Canvas.h - 15 + (nhan2Lan ? 1 : 0);
        // pos 0 is bottom-left, 2 is bottom-right and any other value is centred. The button sits
        // 15 px above the bottom edge.
        int x = pos == 0 ? 2 : pos == 2 ? Canvas.w - 2 - w : Canvas.hw - w / 2;
        // Frame slot per position. The next slot holds the pressed look.
        int slot = pos == 0 ? 10 : pos == 1 ? 14 : 22;
        if (KhungNro.ve(g, nhan2Lan ? slot + 1 : slot, x, y, w, h)) {
            f.drawString(g, nhan, x + logo + (w - logo) / 2, y + (nhan2Lan ? 1 : 0), 2);
            return;
        }
        int mat = pos == 0 ? 0xF8AE44 : pos == 1 ? VANG : 0x8C99A5;
        int day = pos == 0 ? 0xA04A08 : pos == 1 ? 0x8A5A12 : 0x55626E;
        // A pressed button swaps face and base colours, moves down 1 px and drops the top
        // highlight.
        if (nhan2Lan) { int t = mat; mat = day; day = t; }
        khoi(g, x, y, w, h, 6, pha(day, 0x000000, 1, 3));
        khoiDoc(g, x + 1, y + 1, w - 2, h - 2, 5, mat, day);
        if (!nhan2Lan) { g.setColor(pha(mat, TRANG, 1, 2)); g.fillRect(x + 5, y + 2, w - 10, 1); }
        if (logo > 0) {
            khoi(g, x + 4, y + 4, 6, 6, 3, VIEN);
            khoi(g, x + 5, y + 5, 4, 4, 2, TRANG);
        }
        f.drawString(g, nhan, x + logo + (w - logo) / 2, y, 2);
    }

    public static void vien(Graphics g, int x, int y, int w, int h, int mau, String nhan) {
        if (HdVe.vien(g, x, y, w, h, mau, nhan)) return;
        // Label placement depends on ChuUI.bo: with it, ChuDe draws outlined text cut to w-6.
        // Otherwise borderFont is centred, and with neither no label is drawn.
        khoiPixel(g, x, y, w, h, mau);
        if (nhan != null) {
            if (ChuUI.bo != null) {
                nhan = ChuDe.cat(nhan, 4, w - 6);
                ChuDe.chuVienGiua(g, nhan, x + w / 2, y, h, 4, TRANG, 0x1B0E06, 2);
            } else if (Font.borderFont != null) {
                Font f = Font.borderFont;
                f.drawString(g, nhan, x + w / 2, y + (h - f.getHeight()) / 2 + 1, 2);
            }
        }
    }

    /** Khối góc vát một điểm, mép trên sáng, mép dưới tối. */
    public static void khoiPixel(Graphics g, int x, int y, int w, int h, int mau) {
        // Blocks under 3×3 are skipped because the corner notch needs a pixel on each side.
        if (w < 3 || h < 3) return;
        if (GhiChu.bat) {
            GhiChu.khung(g, -1, x, y, w, h);
        }
        g.setColor(0x1B0E06);
        // Two overlapping dark rects cover everything except the four corner pixels, which gives
        // the one-pixel bevel.
        g.fillRect(x + 1, y, w - 2, h);
        g.fillRect(x, y + 1, w, h - 2);
        g.setColor(mau);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        // Top highlight is 2/5 toward white and the bottom row 1/3 toward black.
        g.setColor(pha(mau, TRANG, 2, 5));
        g.fillRect(x + 1, y + 1, w - 2, 1);
        g.setColor(pha(mau, 0x000000, 1, 3));
        g.fillRect(x + 1, y + h - 2, w - 2, 1);
        ChuUI bo = ChuUI.bo;
        if (bo != null) {
            // ChuUI.bo gets the fill's brightness so it can style the surface.
            bo.nen(g, x, y, w, h, doSang(mau));
        }
    }

    /** Nền trời: dải chuyển màu, mây trôi, đồi và bãi cỏ. */
    public static void nenTroi(Graphics g, int rong, int cao) {
        moClip(g);
        // Horizon at 62% of the height. Sky strips are 2 rows tall and blend from deep blue to
        // pale blue.
        int chanTroi = cao * 62 / 100;
        for (int y = 0; y < chanTroi; y += 2) {
            g.setColor(pha(0x5FA8E8, 0xCDE8FA, y, chanTroi));
            g.fillRect(0, y, rong, 2);
        }
        // Clouds advance one pixel every 3 ticks and wrap over rong + 80. Subtracting 40 lets each
        // cloud enter from off the left edge and leave off the right. The second cloud moves at
        // half speed.
        int buoc = Canvas.gameTick / 3;
        int vong = rong + 80;
        int dich = buoc % vong;
        may(g, (rong / 5 + dich) % vong - 40, chanTroi / 4, 0);
        may(g, (dich / 2 + rong * 3 / 4) % vong - 40, chanTroi / 2, 1);
        g.setColor(0x58A848);
        int caoDoi = cao / 4;
        // Upper halves of ellipses (0..180°) form two overlapping hills behind the grass.
        g.fillArc(-rong / 4, chanTroi - cao / 10, rong, caoDoi, 0, 180);
        g.setColor(0x4E9A40);
        g.fillArc(rong / 3, chanTroi - cao / 12, rong, caoDoi, 0, 180);
        g.setColor(LA);
        g.fillRect(0, chanTroi, rong, cao - chanTroi);
        g.setColor(0x68B840);
        for (int y = chanTroi + 6; y < cao; y += 10) {
            // Tuft rows 10 px apart are staggered by 9 px on alternate rows (y/10 % 2 * 9), with
            // tufts 18 px apart.
            for (int x = y / 10 % 2 * 9; x < rong; x += 18) {
                g.fillRect(x, y, 2, 4);
                g.fillRect(x + 3, y + 1, 2, 3);
            }
        }
        g.setColor(0x9AD870);
        g.fillRect(0, chanTroi, rong, 2);
    }

    /**
     * Three overlapping ellipses and a base rect form the cloud. Type 0 uses size 10 and other
     * types size 8.
     */
    private static void may(Graphics g, int x, int y, int loai) {
        g.setColor(TRANG);
        int co = loai == 0 ? 10 : 8;
        int hai = co * 2;
        g.fillArc(x, y, hai, hai - 4, 0, 360);
        int nua = co / 2;
        g.fillArc(x + co, y - nua, hai + 2, hai, 0, 360);
        g.fillArc(x + hai + 2, y + 1, hai - 2, hai - 6, 0, 360);
        g.fillRect(x + nua, y + co, co * 3, co - 3);
    }

    /** Căn bậc hai nguyên (làm tròn xuống). */
    private static int canBac2(int n) {
        // Counts up until the next square exceeds n. It is linear in the result, which is
        // acceptable because it is only called at class load with n up to 64. For example n = 15
        // gives 3.
        if (n <= 0) return 0;
        int r = 0;
        while ((r + 1) * (r + 1) <= n) r++;
        return r;
    }
}
