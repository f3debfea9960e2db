package game.pokemon;

import game.render.Canvas;
import game.render.screen.Font;
import game.render.screen.GameData;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Thư viện vẽ UI dùng chung.
 *
 * Cung cấp:
 *   - Vùng chạm:  đăng ký vùng có action
 *   - Danh sách có thanh cuộn (mỗi hàng vẽ trong setClip của danh sách)
 *   - Chip, thanh tiến độ, thẻ con
 *   - Khung có tiêu đề + nút đóng + tab (dùng chung cho mọi panel)
 *   - Nút, ô, thanh trượt, công tắc
 */
public final class Bang {

    /** Các kiểu nút. */
    public static final int PHU = 0, CHINH = 1, XAC_NHAN = 2, TAT = 3, TRUNG = 4, NGUY = 5, GO = 6;

    /** Palette thống nhất. */
    public static final int NEN_THE = 0xF7F9FD;      /* thẻ          */
    public static final int NEN_THE_DUOI = 0xE8EDF6; /* thẻ phía dưới*/
    public static final int CHU_PHU = 0x5E6A80;      /* chữ phụ      */
    public static final int GIAM = 0xD8342C;         /* giảm         */
    public static final int TANG = 0x2E9E4A;         /* tăng         */

    private Bang() {
    }

    /** Mã băm nhanh của nội dung mảng/danh sách để biết khi nào nó đổi. */
    public static int vanTay(Vector danhSach) {
        if (danhSach == null) return 0;
        // Starting from the size keeps lists that differ only by trailing zero-hash elements
        // apart; a null list and an empty one both give 0.
        int ma = danhSach.size();
        for (int i = 0; i < danhSach.size(); i++) {
            // Elements are hashed by identity, so replacing an element with an equal but different
            // object changes the fingerprint, and mutating an element in place does not.
            ma = ma * 31 + System.identityHashCode(danhSach.elementAt(i));
        }
        return ma;
    }

    public static int vanTay(int[] mang) {
        if (mang == null) return 0;
        int ma = mang.length;
        for (int i = 0; i < mang.length; i++) ma = ma * 31 + mang[i];
        return ma;
    }

    public static int vanTay(short[] mang) {
        if (mang == null) return 0;
        int ma = mang.length;
        for (int i = 0; i < mang.length; i++) ma = ma * 31 + mang[i];
        return ma;
    }

    /* ---------------------------------------------------------------- */
    /* THƯỚC ĐO — một nguồn, tỉ lệ theo cỡ chạm tối thiểu               */
    /* ---------------------------------------------------------------- */

    /** Cỡ đã nâng lên ít nhất bằng cỡ chạm tối thiểu (pixel). */
    public static int co(int co) {
        return Math.max(VungCham.MIN, co);
    }

    /** Khoảng cách tối thiểu giữa hai vùng chạm. */
    public static int cach() {
        // The gap is at least 4px and at least a fifth of the minimum touch size.
        return Math.max(VungCham.CACH, Math.max(4, VungCham.MIN / 5));
    }

    /** Cao của đầu mỗi panel (tiêu đề + nút X). */
    public static int caoDau() {
        return ChuDe.caoDau();
    }

    /** Cao một tab trong khung. */
    public static int caoTab() {
        return co(22);
    }

    /** Cao mỗi hàng trong danh sách. */
    public static int caoHang() {
        // Row height grows with the minimum touch size. Example: MIN 44 gives 44 * 12 / 11 + 1 =
        // 49; the floor is 32.
        return Math.max(32, VungCham.MIN * 12 / 11 + 1);
    }

    /** Cỡ một ô vật phẩm. */
    public static int coO() {
        // Example: MIN 44 gives 44 * 16 / 11 + 1 = 65; the floor is 56.
        return Math.max(56, VungCham.MIN * 16 / 11 + 1);
    }

    /* ---------------------------------------------------------------- */
    /* VÙNG CHẠM
     * ---------------------------------------------------------------- */

    /**
     * Khi bật, dangKy chỉ đăng ký phần vùng nằm trong vùng cắt của danh sách đang cuộn.
     */
    private static boolean cat;
    private static int cx0, cy0, cx1, cy1;

    /**
     * Đăng ký một chữ nhật có action nhấn. Trong danh sách cuộn, vùng bị cắt
     * quá nhiều thì bỏ qua.
     */
    public static void dangKy(Graphics g, int x, int y, int w, int h, Object action, String tip) {
        if (action == null) return;
        if (!cat) {
            VungCham.them(g, x, y, w, h, action, tip);
            return;
        }
        // The clip box cx0..cy1 is stored in absolute coordinates, so the row's translated origin
        // is added before intersecting.
        int ax = x + g.getTranslateX(), ay = y + g.getTranslateY();
        int nx = Math.max(ax, cx0), ny = Math.max(ay, cy0);
        int nw = Math.min(ax + w, cx1) - nx, nh = Math.min(ay + h, cy1) - ny;
        // A region keeps its tap area only if the visible part is at least half its size, or its
        // full size when that is smaller than VungCham.MIN (and at least MIN otherwise). Example:
        // MIN 44, h 60, visible 30 is dropped since 30 < max(30, 44).
        if (nw < Math.max(w / 2, Math.min(w, VungCham.MIN)) || nh < Math.max(h / 2, Math.min(h, VungCham.MIN))) {
            return;
        }
        // The clipped rectangle is already absolute, so it goes to themTuyetDoi rather than them,
        // which would apply the translate again.
        VungCham.themTuyetDoi(nx, ny, nw, nh, action, tip);
    }

    /* ---------------------------------------------------------------- */
    /* DANH SÁCH CUỘN
     * ---------------------------------------------------------------- */

    /** Vẽ hàng thứ i của danh sách. w là rộng hàng đã trừ thanh cuộn. */
    public interface Hang {
        void ve(Graphics g, int i, int x, int y, int w, int h);
    }

    /**
     * Danh sách có thanh cuộn, các hàng cùng chiều cao. Mỗi hàng được vẽ trong
     * vùng cắt của danh sách.
     */
    public static void danhSach(Graphics g, Cuon c, int x, int y, int w, int h,
                                int soHang, int caoHang, Hang xepHang) {
        int cach = cach();
        // Rows are separated by gaps only between them, so n rows take n * (caoHang + cach) -
        // cach. Example: 3 rows of 32 with gap 4 need 104px; zero or negative rows need 0.
        int tongCao = soHang <= 0 ? 0 : (caoHang + cach) * soHang - cach;
        c.khung(g, x, y, w, h, tongCao);
        c.capNhat();
        boolean coThanh = tongCao > h;
        // When a scroll bar is shown, rows give up 10px on the right for it; the bar itself is
        // drawn 5px in from the right edge.
        int wHang = coThanh ? w - 10 : w;
        int lech = c.lech();

        int o = g.getTranslateX(), p = g.getTranslateY();
        g.setClip(x, y, w, h);
        // While cat is true, dangKy clips every tap area registered by the row callbacks to the
        // list box; the finally block resets it even if a row throws.
        cat = true;
        cx0 = x + o;
        cy0 = y + p;
        cx1 = cx0 + w;
        cy1 = cy0 + h;

        /* bỏ qua các hàng đã cuộn lên khỏi vùng nhìn */
        int bieuKieu = Math.max(0, lech / (caoHang + cach));
        try {
            for (int i = bieuKieu; i < soHang; i++) {
                int hy = y + i * (caoHang + cach) - lech;
                if (hy >= y + h) break;
                xepHang.ve(g, i, x, hy, wHang, caoHang);
                // The clip is restored after each row because a row callback may change it.
                g.setClip(x, y, w, h);
            }
        }
        finally {
            cat = false;
        }
        // The clip is reset to the whole screen rather than to the previous clip.
        g.setClip(0, 0, Canvas.w, Canvas.h);

        if (coThanh) {
            c.veThanh(g, x + w - 5, y + 2, h - 4);
        }
    }

    /** Biến thể cho các hàng cao khác nhau. */
    public static void danhSachCao(Graphics g, Cuon c, int x, int y, int w, int h,
                                   int[] cao, Hang xepHang) {
        int cach = cach();
        int tongCao = 0;
        for (int i = 0; i < cao.length; i++) tongCao += cao[i] + (i > 0 ? cach : 0);
        c.khung(g, x, y, w, h, tongCao);
        c.capNhat();
        boolean coThanh = tongCao > h;
        int wHang = coThanh ? w - 10 : w;
        int lech = c.lech();

        int o = g.getTranslateX(), p = g.getTranslateY();
        g.setClip(x, y, w, h);
        cat = true;
        cx0 = x + o;
        cy0 = y + p;
        cx1 = cx0 + w;
        cy1 = cy0 + h;
        int hy = y - lech;
        try {
            // The step uses cao[i - 1] because i has already been incremented when the update
            // runs; the loop stops once a row would start below the visible area.
            for (int i = 0; i < cao.length && hy < y + h; i++, hy += cao[i - 1] + cach) {
                // Rows lying entirely above the visible area are skipped, but their heights still
                // advance hy.
                if (hy + cao[i] <= y) continue;
                xepHang.ve(g, i, x, hy, wHang, cao[i]);
                g.setClip(x, y, w, h);
            }
        }
        finally {
            cat = false;
        }
        g.setClip(0, 0, Canvas.w, Canvas.h);
        if (coThanh) c.veThanh(g, x + w - 5, y + 2, h - 4);
    }

    /* ---------------------------------------------------------------- */
    /* CHIP — bộ lọc / danh mục nhỏ
     * ---------------------------------------------------------------- */

    public static int chip(Graphics g, int x, int y, String nhan, boolean chon,
                           Object action, String tip) {
        int h = co(22), w = Math.max(h, ChuDe.rong(nhan, 1) + 20);
        boolean an = action != null && dangAn(g, x, y, w, h);
        int f = chon ? 10 : 18;
        if (!KhungNro.ve(g, an ? f + 1 : f, x, y, w, h)) {
            GiaoDien.khoi(g, x, y, w, h, 3, chon ? 15238686 : 13214826);
        }
        if (chon) {
            ChuDe.chuVienGiua(g, nhan, x + w / 2, y + (an ? 1 : 0), h, 1, 0xFFFFFF, 0x1B0E06, 2);
        }
        else {
            ChuDe.chuGiua(g, nhan, x + w / 2, y + (an ? 1 : 0), h, 1, 0x3A2412, 2);
        }
        VungCham.them(g, x, y, w, h, action, tip);
        return w;
    }

    /** Chấm báo cho từng chip của lần gọi hangChip kế tiếp; tự xoá sau khi dùng. */
    public static boolean[] chamChip;

    /**
     * Hàng chip, xuống dòng khi hết chỗ. Trả về chiều cao đã dùng để nội dung
     * bên dưới xếp tiếp.
     */
    public static int hangChip(Graphics g, int x, int y, int rong, String[] nhan, int chon, Object[] action) {
        int cach = cach(), h = co(22);
        boolean[] cham = chamChip;
        // The dots are consumed here, so a caller must set chamChip again before every hangChip
        // call.
        chamChip = null;
        int hang = y, ofs = x;
        for (int i = 0; i < nhan.length; i++) {
            int w = Math.max(h, ChuDe.rong(nhan[i], 1) + 20);
            // A chip moves to a new line only if some chip is already on the current line, so a
            // chip wider than rong still goes on its own line.
            if (ofs + w > x + rong && ofs > x) {
                hang += h + cach;
                ofs = x;
            }
            int so = chip(g, ofs, hang, nhan[i], i == chon,
                    action == null ? null : action[i], "chip-" + i);
            /* chấm nhỏ ở góc phải trên của chip */
            if (cham != null && i < cham.length && cham[i]) {
                ChuDe.cham(g, ofs + w - 4, hang + 4);
            }
            ofs += so + cach;
        }
        // The height includes the last line of chips but not a trailing gap.
        return hang + h - y;
    }

    /** Tiền tố tên vùng chạm của tab; đặt lại "tab-" sau mỗi lần phanDoan. */
    public static String tienToTab = "tab-";

    /** Lề an toàn (pixel) ở mỗi cạnh màn hình. */
    public static int anPhai = 0, anTrai = 0, anTren = 0, anDuoi = 0;
    public static int mauTam = -1;
    public static int trai() {
        return anTrai + 4;
    }

    public static int tren() {
        return anTren + 3;
    }

    public static int phai() {
        return Canvas.w - anPhai - 4;
    }

    public static int duoi() {
        return Canvas.h - anDuoi - 3;
    }

    /** Phủ mờ toàn màn hình sau panel. */
    public static void phuNen(Graphics g) {
        ChuDe.phuMan(g);
    }

    /** Rộng lớn nhất của khung tạm. */
    public static int rongTamToiDa() {
        int rong = phai() - trai();
        int toi = rong * 78 / 100;
        // The width is at least 78% of the safe width; on narrow screens the fixed cap of 420 or
        // 380 wins unless it is larger than the safe width.
        return Math.max(Math.min(rong, ChuDe.dt() ? 420 : 380), toi);
    }

    public static int caoTamToiDa() {
        return duoi() - tren();
    }

    /**
     * Ô {x, y, w, h} của khung tạm, căn giữa vùng an toàn. Rộng/cao mong muốn
     * không lớn hơn 0 thì lấy tối đa; có thì vẫn giữ một cỡ tối thiểu.
     */
    public static int[] oTam(int rongMuon, int caoMuon) {
        int fw = rongTamToiDa(), fh = caoTamToiDa();
        if (rongMuon > 0) {
            // A requested width is allowed to shrink only down to a floor (300px on dt, otherwise
            // 260) and never beyond the maximum width. Example: maximum 500, requested 100 on
            // non-dt gives 260.
            fw = Math.max(Math.min(fw, ChuDe.dt() ? 300 : 260),
                    Math.min(fw, rongMuon));
        }
        if (caoMuon > 0) {
            // Height works the same way with a 140px floor.
            fh = Math.max(Math.min(fh, 140), Math.min(fh, caoMuon));
        }
        int x = trai() + ((phai() - trai()) - fw) / 2;
        int y = tren() + ((duoi() - tren()) - fh) / 2;
        return new int[]{x, y, fw, fh};
    }

    /** Cao phần đầu khung (tiêu đề, có thể cả dải tab). */
    public static int caoDauTam(boolean coTab) {
        int header = caoDau();
        int titleY = 3;
        int bien = Math.max(6, cach());
        int tab = coTab ? caoTab() + cach() : 0;
        return titleY + header + bien + tab + 8;
    }

    /** Khung tạm cỡ tối đa. */
    public static int[] khung(Graphics g, String title, String[] tab, int chonTab, Object[] actionTab,
                              Object danhdau) {
        return khungTam(g, 0, 0, title, tab, chonTab, actionTab, danhdau);
    }

    /** Khung tạm với rộng/cao mong muốn, căn giữa vùng an toàn. */
    public static int[] khungTam(Graphics g, int rongMuon, int caoMuon, String title, String[] tab,
                                 int chonTab, Object[] actionTab, Object danhdau) {
        Canvas.resetTrans(g);
        int[] r = oTam(rongMuon, caoMuon);
        dangTam = true;
        try {
            return khung(g, r[0], r[1], r[2], r[3], title, tab, chonTab, actionTab, danhdau);
        }
        finally {
            dangTam = false;
        }
    }

    /** Vẽ khung ở x, y, w, h; trả về vùng nội dung {x, y, w, h}. */
    public static int[] khung(Graphics g, int x, int y, int w, int h,
                              String title, String[] tab, int chonTab, Object[] actionTab,
                              Object danhdau) {
        Canvas.resetTrans(g);
        mauTam = -1;
        // dangTam is read before khungMoTam and the VUA_TAM update, so only frames drawn through
        // khungTam record the box that moDan fades and count toward demTam.
        boolean duocNgang = dangTam;
        khungMoTam();
        if (duocNgang) {
            VUA_TAM[0] = x;
            VUA_TAM[1] = y;
            VUA_TAM[2] = w;
            VUA_TAM[3] = h;
            demTam++;
        }
        KhungNro.bong(g, x, y, w, h);
        if (!KhungNro.ve(g, duocNgang ? 0 : 2, x, y, w, h)) {
            GiaoDien.khoi(g, x, y, w, h, 4, 0x1B0E06);
            GiaoDien.khoi(g, x + 2, y + 2, w - 4, h - 4, 3, 0xF2E0B4);
        }

        Font.nenSang = true; /* chữ trong khung nằm trên nền sáng */
        int ngang = w, cao = h;

        int caoDau = caoDau();
        int kieuChu = duocNgang ? 6 : 0;
        int caoDauBatDau = y + 3;
        int ty0 = caoDauBatDau;
        int ty1 = ty0 + caoDau;

        if (title != null) {
            // The title badge leaves room for a header-sized square on each side so it does not
            // overlap the close button.
            int rongToi = ngang - caoDau * 2;
            String s = ChuDe.cat(title, kieuChu, rongToi - 48);
            int rongNhan = Math.min(rongToi - 16, ChuDe.rong(s, kieuChu) + 44);
            ChuDe.bien(g, x + (ngang - rongNhan) / 2, ty0, rongNhan, caoDau);
            ChuDe.chuVienGiua(g, s, x + ngang / 2, ty0, caoDau,
                    kieuChu, 0xFFFFFF, 0x1B0E06, 2);
        }
        if (danhdau != null) {
            nutDong(g, x + ngang - caoDau - 6, caoDauBatDau, caoDau, danhdau);
        }

        int ny = ty1 + Math.max(6, cach());
        if (tab != null && tab.length > 0) {
            int ct = caoTab();
            int rongTab = Math.min(ngang - 16, tab.length * (ChuDe.dt() ? 150 : 110));
            ranhTab(g, x + 8, ny + ct - 2, ngang - 16);
            phanDoan(g, x + 10, ny, rongTab - 2, ct, tab, chonTab, actionTab);
            ny += ct + cach();
        }
        // The content area is inset 8px on the left, right and bottom and starts below the title
        // and any tab strip.
        return new int[]{x + 8, ny, ngang - 16, y + cao - 8 - ny};
    }

    static void ranhTab(Graphics g, int x, int y, int w) {
        g.setColor(0x1B0E06);
        g.fillRect(x, y, w, 1);
        g.setColor(0x8E4A1E);
        g.fillRect(x, y + 1, w, 1);
    }

    /** Ô của khung tạm vẽ gần nhất. */
    public static final int[] VUA_TAM = new int[4];
    private static final int TEN_SO = 32;
    private static long lucMoTam, lucVeTam;
    public static int demTam;

    /**
     * Ghi lúc mở khung: nếu đã hơn 300ms không vẽ khung thì coi như khung
     * vừa được mở lại.
     */
    public static void khungMoTam() {
        long nay = System.currentTimeMillis();
        // A gap of more than 300ms between frame draws counts as a new opening and restarts the
        // fade-in that moDan shows.
        if (nay - lucVeTam > 300) {
            lucMoTam = nay;
        }
        lucVeTam = nay;
    }

    private static boolean dangTam;
    public static boolean dungHieuUng;

    /** Lớp phủ mờ dần trên khung tạm vừa mở. */
    public static void moDan(Graphics g) {
        int t = tuoiTam();
        if (t >= 140) {                  /* khung đã hiện rõ */
            return;
        }
        Canvas.resetTrans(g);
        // Alpha drops linearly from 144 at t = 0 to 0 at t = 140. Example: t 70 gives alpha 72.
        int m = (140 - t) * 144 / 140;   /* phủ ~56% giảm dần */
        KieuO.phu(g, VUA_TAM[0], VUA_TAM[1], VUA_TAM[2], VUA_TAM[3], (m << 24) | 0x1B0E06);
    }

    /** Số ms từ lúc mở khung tạm, tối đa 140. */
    public static int tuoiTam() {
        if (dungHieuUng) {
            return 140;                  /* tắt hiệu ứng = khung luôn hiện rõ */
        }
        // The value is clamped to 140 so a long-open frame stays at full visibility; a clock that
        // goes backwards gives a negative value and a stronger overlay.
        return (int) Math.min(140, System.currentTimeMillis() - lucMoTam);
    }

    /** Chấm báo cho từng tab của lần gọi phanDoan kế tiếp; tự xoá sau khi dùng. */
    public static boolean[] chamTab;

    /** Dải tab chia đều chiều rộng. */
    public static void phanDoan(Graphics g, int x, int y, int w, int h,
                                String[] nhan, int chon, Object[] action) {
        // The prefix is read once and reset to "tab-" straight away, so a custom prefix only
        // applies to this one call.
        String tienToTab = Bang.tienToTab;
        Bang.tienToTab = "tab-";
        int n = nhan.length;
        boolean[] cham = chamTab;
        chamTab = null;
        boolean nro = KhungNro.co();
        if (!nro) GiaoDien.khoi(g, x, y, w, h, 3, 0xC9A46A);
        // Every tab gets w / n and the last one takes the remainder. Example: w 301, n 3 gives
        // widths 100, 100, 101. An empty label array divides by zero here.
        int rang = w / n;
        for (int i = 0; i < n; i++) {
            int ix = x + i * rang, iw = (i == n - 1 ? x + w - ix : rang);
            boolean la = i == chon;
            boolean an = !la && action != null && dangAn(g, ix, y, iw, h);
            if (nro) {        /* tab đang chọn cao hơn, tab khác thấp xuống */
                if (la) {
                    KhungNro.ve(g, KhungNroBang.TAB_CHON, ix, y, iw - 1, h + 1);
                }
                else {
                    KhungNro.ve(g, KhungNroBang.TAB, ix, y + (an ? 3 : 2), iw - 1, h - 2);
                }
            }
            else if (la) {
                GiaoDien.khoi(g, ix + 1, y + 1, iw - 2, h - 2, 3, 0xF2E0B4);
            }
            String s = ChuDe.cat(nhan[i], 1, iw - 14);
            if (la) {
                ChuDe.chuGiua(g, s, ix + iw / 2, y + 1, h, 1, 0x3A2412, 2);
            }
            else {
                ChuDe.chuVienGiua(g, s, ix + iw / 2, y + 1 + (an ? 1 : 0), h,
                        1, 0xF6E6C0, 0x1B0E06, 2);
            }
            if (cham != null && i < cham.length && cham[i]) {
                ChuDe.cham(g, ix + iw - 8, y + 7);
            }
            /* vùng chạm liền nhau — khe cách giữa hai tab chia đôi cho mỗi bên */
            int cach = cach();
            // The gap between tabs is split so tap areas touch: the left side takes (cach + 1) / 2
            // and the right side cach / 2. Example: cach 5 gives 3 and 2. The outer edges are not
            // trimmed.
            int trai = (i == 0 ? ix : ix + (cach + 1) / 2);
            int phai = (i == n - 1 ? ix + iw : ix + iw - cach / 2);
            VungCham.them(g, trai, y, phai - trai, h,
                    action == null ? null : action[i], tenTab(tienToTab, i));
        }
    }

    private static final String[] TEN_DAU = new String[TEN_SO];
    private static final String[] TEN_KQ = new String[TEN_SO];
    private static final int[] TEN_I = new int[TEN_SO];
    private static int tenKe;

    /** Tên vùng chạm của tab, nhớ đệm vòng để không nối chuỗi mỗi khung hình. */
    static String tenTab(String dau, int i) {
        // A null prefix is not cached and is concatenated directly, giving "null" followed by the
        // index.
        if (dau == null) return dau + i;
        for (int k = 0; k < TEN_SO; k++) {
            if (TEN_I[k] == i && dau.equals(TEN_DAU[k])) return TEN_KQ[k];
        }
        String kq = dau + i;          /* lần đầu nối 1 lần rồi nhớ lại */
        TEN_DAU[tenKe] = dau;
        TEN_I[tenKe] = i;
        TEN_KQ[tenKe] = kq;
        // The cache is a ring of TEN_SO entries; once it is full the oldest entry is overwritten,
        // so more than TEN_SO distinct names in one frame just cost extra concatenations.
        tenKe = (tenKe + 1) % TEN_SO;
        return kq;
    }

    /** Nút X đóng khung. */
    public static void nutDong(Graphics g, int x, int y, int co, Object action) {
        nutDong(g, x, y, co, action, false);
    }

    public static void nutDong(Graphics g, int x, int y, int co, Object action, boolean lon) {
        int n = co / 2;
        boolean an = action != null && dangAn(g, x, y, co, co);
        int cx = x + n, cy = y + n;
        if (!KhungNro.hinhGiua(g, KhungNroBang.DONG, cx, cy + (an ? 1 : 0))) {       /* ảnh nút X */
            int rNut = Math.min(n - 1, ChuDe.dt() ? 13 : 10);
            diaTrang(g, cx, cy, rNut, an);
            ChuDe.dauX(g, cx, cy, Math.max(3, rNut * 2 / 5), 0x3A2412);
        }
        VungCham.them(g, x, y, co, co, action, "dong");
    }

    /** Đĩa tròn nền sáng viền tối; khi ấn thì không có bóng và đổi màu nền. */
    public static void diaTrang(Graphics g, int cx, int cy, int r, boolean an) {
        int f = an ? 19 : 18;
        if (!an) {        /* bóng chỉ khi nút đang nổi. */
            KhungNro.bong(g, cx - r, cy - r, r * 2, r * 2);
        }
        if (!KhungNro.ve(g, f, cx - r, cy - r, r * 2, r * 2)) {
            GiaoDien.khoi(g, cx - r, cy - r, r * 2, r * 2, 3, 0x1B0E06);
            GiaoDien.khoi(g, cx - r + 1, cy - r + 1, r * 2 - 2, r * 2 - 2, 2, an ? 0xE2C994 : 0xF2E0B4);
        }
    }

    /**
     * Nút tròn có icon; khi tô màu thì khung theo màu được chọn. Vùng chạm
     * gồm cả nhãn bên dưới.
     */
    public static void nutTron(Graphics g, int cx, int cy, int banKinh, int anh, int mau,
                               boolean tao, String nhan, Object action, String tip) {
        boolean an = action != null && dangAn(g, cx - banKinh, cy - banKinh, banKinh * 2, banKinh * 2);
        int f = tao ? manhMau(mau) : 22;
        if (!an) {        /* nổi thì có bóng */
            KhungNro.bong(g, cx - banKinh, cy - banKinh, banKinh * 2, banKinh * 2);
        }
        if (!KhungNro.ve(g, an ? f + 1 : f, cx - banKinh, cy - banKinh, banKinh * 2, banKinh * 2)) {
            diaTrang(g, cx, cy, banKinh, an);
        }
        if (!KhungNro.iconGiua(g, anh, cx, cy + (an ? 1 : 0),
                Math.max(1, (banKinh * 2 - 6) / 16), -1)) {
            if (anh == 0) {      /* PokéBall dựng bằng vector */
                GiaoDien.pokeBall(g, cx, cy, banKinh * 3 / 4, 0);
            }
            else {
                BieuTuong.ve(g, anh, cx - banKinh / 2, cy - banKinh / 2, banKinh, tao ? 0xFFFFFF : mau, tao ? mau : 0xF2E0B4);
            }
        }
        int caoNhan = 0;
        if (nhan != null) {                /* nhãn dưới nút */
            caoNhan = ChuDe.cao(1) + 2;
            ChuDe.chuVien(g, nhan, cx, cy + banKinh + 4, 1, 0xFFFFFF, 0x1B0E06, 2);
        }
        if (action != null) {
            int w = Math.max(banKinh * 2, nhan == null ? 0 : ChuDe.rong(nhan, 1) + 4);
            // The tap area is widened to fit the label and extended downward to cover it.
            VungCham.them(g, cx - w / 2, cy - banKinh, w, banKinh * 2 + (caoNhan > 0 ? caoNhan + 3 : 0),
                    action, tip);
        }
    }

    /** Nút vuông; khi tao thì có viền sáng bao quanh. Chỉ vẽ, không đăng ký chạm. */
    public static void nutVuong(Graphics g, int cx, int cy, int banKinh, int khung, boolean tao, boolean an) {
        int x = cx - banKinh, y = cy - banKinh, co = banKinh * 2;
        if (tao) {
            g.setColor(0x1B0E06);
            g.fillRect(x - 3, y - 2, co + 6, co + 4);
            g.fillRect(x - 2, y - 3, co + 4, co + 6);
            g.setColor(0xF2C54E);
            g.fillRect(x - 2, y - 1, co + 4, co + 2);
            g.fillRect(x - 1, y - 2, co + 2, co + 4);
        }
        else if (!an) {   /* nút nổi có bóng */
            KhungNro.bong(g, x, y, co, co);
        }
        if (!KhungNro.ve(g, an ? khung + 1 : khung, x, y, co, co)) {
            GiaoDien.khoi(g, x, y, co, co, 3, 0x1B0E06);
            GiaoDien.khoi(g, x + 1, y + 1, co - 2, co - 2, 2, 0x7A3E18);
        }
    }

    /** Chọn mảnh khung theo sắc chủ đạo của màu; màu gần xám trả về 22. */
    public static int manhMau(int mau) {
        int dz = (mau >> 16) & 0xFF, x = (mau >> 8) & 0xFF, q = mau & 0xFF;
        int nhat = Math.max(dz, Math.max(x, q)), tien = Math.min(dz, Math.min(x, q));
        // Colours whose channel spread is under 40 are treated as grey.
        if (nhat - tien < 40) return 22;
        if (dz >= x && dz >= q) {
            // Red-dominant colours with a strong green component map to the same piece as orange
            // (10); the others get 16.
            return x > dz * 55 / 100 ? 10 : 16;
        }    /* đỏ */
        if (x >= q) {
            return dz > x * 80 / 100 ? 10 : 14;
        } /* xanh lá */
        return 12;                                            /* xanh lam */
    }

    /** Tab chữ nhật đơn lẻ. Vẽ + đăng ký trong một lần gọi. */
    public static void tab(Graphics g, int x, int y, int w, int h, String nhan, boolean chon,
                           Object action, String tip) {
        if (!KhungNro.ve(g, chon ? 25 : 24, x, chon ? y : y + 2, w, chon ? h : h - 2)) {
            GiaoDien.khoi(g, x, y, w, h, 3, chon ? 15917236 : 13214826);
        }
        String s = ChuDe.cat(nhan, 1, w - 6);
        if (chon) {
            ChuDe.chuGiua(g, s, x + w / 2, y + 1, h, 1, 0x3A2412, 2);
        }
        else {
            ChuDe.chuVienGiua(g, s, x + w / 2, y + 1, h, 1, 0xF6E6C0, 0x1B0E06, 2);
        }
        VungCham.them(g, x, y, w, h, action, tip);
    }

    /* ---------------------------------------------------------------- */
    /* THẺ CON
     * ---------------------------------------------------------------- */

    /** Nền thẻ con có viền. */
    public static void the(Graphics g, int x, int y, int w, int h) {
        if (!KhungNro.ve(g, KhungNroBang.THE, x, y, w, h)) {
            GiaoDien.khoi(g, x, y, w, h, 3, 13214826);
            GiaoDien.khoi(g, x + 1, y + 1, w - 2, h - 2, 2, 15191964);
        }
        Font.nenSang = true;
    }

    /**
     * Nền + viền + nhãn của nút (không đăng ký vùng chạm). Khi ấn nhãn lún 1px.
     */
    public static void vienNut(Graphics g, int x, int y, int w, int h, String nhan,
                               int mau, boolean an) {
        if (mau != TAT && !an) {
            KhungNro.bong(g, x, y, w, h);
        }
        if (!KhungNro.ve(g, KhungNro.manhNut(mau, an), x, y, w, h)) {
            GiaoDien.khoi(g, x, y, w, h, 3, 0x1b0e06);
            int nen = mauNut(mau);
            GiaoDien.khoi(g, x + 1, y + 1, w - 2, h - 2, 2, an ? GiaoDien.pha(nen, 0x000000, 1, 5) : nen);
        }
        if (nhan != null && nhan.length() > 0) {
            String nhanCat = ChuDe.cat(nhan, 4, w - 12);
            if (dac(mau)) {
                ChuDe.chuVienGiua(g, nhanCat, x + w / 2, y + (an ? 1 : 0), h, 4, mau == TAT ? 0xD8D8DE : 0xFFFFFF, 0x1B0E06, 2);
            }
            else {
                ChuDe.chuGiua(g, nhanCat, x + w / 2, y + (an ? 1 : 0), h, 4, 0x3A2412, 2);
            }
        }
    }

    /** Nút có nhãn; nút kiểu TAT không nhận chạm. */
    public static void nut(Graphics g, int x, int y, int w, int h, String nhan,
                           int mau, Object action, String tip) {
        // A disabled button (TAT) is never shown pressed and never registers a tap area.
        boolean an = action != null && mau != TAT && dangAn(g, x, y, w, h);
        vienNut(g, x, y, w, h, nhan, mau, an);
        if (mau != TAT) {
            dangKy(g, x, y, w, h, action, tip);
        }
    }

    /** Nút nền đậm (chữ viền sáng) — mọi kiểu trừ TRUNG. */
    static boolean dac(int mau) {
        return mau != TRUNG;
    }

    static int mauNut(int mau) {
        switch (mau) {
            case PHU:
                return 0x2F66C4;
            case CHINH:
                return 0xE8861E;
            case XAC_NHAN:
                return 0x36962E;
            case TAT:
                return 0x8A8A92;
            case NGUY:
                return 0xC83220;
            case GO:
                return 0x7A3E18;
            default:
                return 0xF2E0B4;
        }
    }

    /* ---------------------------------------------------------------- */
    /* TIỆN ÍCH VẼ KHÁC
     * ---------------------------------------------------------------- */

    /** Con trỏ đang nhấn trong hình tròn tâm (cx, cy) bán kính r (theo ô vuông bao). */
    public static boolean dangAnTron(Graphics g, int cx, int cy, int r) {
        return dangAn(g, cx - r, cy - r, r * 2, r * 2);
    }

    /** Con trỏ đang nhấn trong vùng (toạ độ trước translate). */
    public static boolean dangAn(Graphics g, int x, int y, int w, int h) {
        // Both the lower and upper bounds include the current translate, so x and y are given in
        // local coordinates; the right and bottom edges are exclusive.
        return Canvas.isPointerDown
                && Canvas.px >= g.getTranslateX() + x
                && Canvas.px < x + g.getTranslateX() + w
                && Canvas.py >= g.getTranslateY() + y
                && Canvas.py < y + g.getTranslateY() + h;
    }

    /* ---------------------------------------------------------------- */
    /* NÚT LUI + CỘT CUỘN + Ô
     * ---------------------------------------------------------------- */

    /** Nút lui tròn. Vẽ + đăng ký chạm. */
    public static void nutLui(Graphics g, int x, int y, int co, Object action) {
        int n = co / 2;
        boolean an = action != null && dangAn(g, x, y, co, co);
        int cx = x + n, cy = y + n;
        if (!KhungNro.hinhGiua(g, KhungNroBang.LUI, cx, cy + (an ? 1 : 0))) {       /* ảnh nút lui */
            int r = Math.min(n - 1, ChuDe.dt() ? 13 : 10);
            diaTrang(g, cx, cy, an ? r * 24 / 25 : r, an);
            int m = Math.max(3, r * 2 / 5);            /* mũi tên trái */
            g.setColor(0x3A2412);
            g.fillTriangle(cx - m, cy, cx + m / 2 + 1, cy - m, cx + m / 2 + 1, cy + m);
        }
        dangKy(g, x, y, co, co, action, "lui");
    }

    /** Cột hai nút cuộn lên/xuống có mũi tên. */
    public static void cotCuon(Graphics g, int x, int y, int co, int h, Object lenAction, Object xuongAction) {
        int cach = cach();
        int nua = (h - cach) / 2;
        int cx = x + co / 2;
        nut(g, x, y, co, nua, "", TRUNG, lenAction, "cuon-len");
        nut(g, x, y + nua + cach, co, nua, "", TRUNG, xuongAction, "cuon-xuong");
        g.setColor(0x7A5634);
        g.fillTriangle(cx - 5, y + nua / 2 + 3, cx + 5, y + nua / 2 + 3, cx, y + nua / 2 - 3);
        g.fillTriangle(cx - 5, y + nua + cach + nua / 2 - 3, cx + 5, y + nua + cach + nua / 2 - 3,
                cx, y + nua + cach + nua / 2 + 3);
    }

    /** Nền một hàng danh sách; hàng chọn có màu riêng. Vẽ + đăng ký chạm. */
    public static void hang(Graphics g, int x, int y, int w, int h, int i, boolean chon, Object action, String tip) {
        boolean an = action != null && dangAn(g, x, y, w, h);
        if (!KhungNro.ve(g, chon ? 6 : an ? 7 : 5, x, y, w, h)) {
            GiaoDien.khoi(g, x, y, w, h, 3, chon ? 15238686 : 13214826);
            GiaoDien.khoi(g, x + 1, y + 1, w - 2, h - 2, 2, chon ? 0xFBE3B4 : an ? 0xE2C994 : 0xF2E0B4);
        }
        dangKy(g, x, y, w, h, action, tip);
    }

    /** Trạng thái trống: icon ở giữa, dòng chính và dòng phụ bên dưới. */
    public static void trong(Graphics g, int x, int y, int w, int h, String dongChinh, String dongPhu) {
        int cy = y + h / 2;
        int ty = cy - 22, sz = 12;
        if (!KhungNro.iconGiua(g, 0, x + w / 2, ty, 2, -1)) {
            GiaoDien.pokeBall(g, x + w / 2, ty, sz, 0);
        }
        int yc = doan(g, 1, dongChinh, x + 6, cy - 2, w - 12, true, 0x3A2412);
        if (dongPhu != null) {
            doan(g, 3, dongPhu, x + 6, yc + 2, w - 12, true, 0x7A5634);
        }
    }

    /**
     * Vẽ đoạn text ngắt dòng (tối đa 8 dòng) trong `rongDan`. Trả về toạ độ y
     * sau dòng cuối.
     */
    public static int doan(Graphics g, int size, String text, int x, int y, int rongDan, boolean giua, int mauChu) {
        if (text == null) return y;
        String[] dong = ChuDe.ngat(text, size, rongDan, 8);
        int cao = ChuDe.cao(size);
        int yc = y;
        for (int i = 0; i < dong.length; i++) {
            ChuDe.chu(g, dong[i], giua ? x + rongDan / 2 : x, yc, size, mauChu,
                    giua ? 2 : 0);
            yc += cao;
        }
        return yc;
    }

    /** Ngắt dòng theo khoảng trắng với Font bitmap, tối đa 8 dòng. */
    public static int doan(Graphics g, Font font, String chuoi, int x, int y, int rongDan, boolean giua) {
        if (chuoi == null) return y;
        int cao = font.getHeight() + 1, dong;
        for (dong = 0; chuoi.length() > 0 && dong < 8; dong++) {
            int rong = chuoi.length();
            // The line is shortened to the last space before the overflowing width; when there is
            // no space it drops one character at a time. A single oversized character still makes
            // a line of length 1.
            while (rong > 1 && font.getWidth(chuoi.substring(0, rong)) > rongDan) {
                int cat = chuoi.lastIndexOf(' ', --rong);
                if (cat > 0) rong = cat;
            }
            font.drawString(g, chuoi.substring(0, rong).trim(),
                    giua ? x + rongDan / 2 : x, y, giua ? 2 : 0);
            y += cao;
            // The rest of the text is trimmed so the next line does not start with a space; text
            // beyond 8 lines is not drawn.
            chuoi = chuoi.substring(rong).trim();
        }
        return y;
    }

    public static void oDo(Graphics g, int x, int y, int co, boolean trong, boolean chon, Object action, String tip) {
        if (!KhungNro.ve(g, chon ? 27 : trong ? 26 : 28, x, y, co, co)) {
            GiaoDien.khoi(g, x, y, co, co, 3, chon ? 15238686 : 1773062);
            GiaoDien.khoi(g, x + 2, y + 2, co - 4, co - 4, 2, 0x2E1E14);
        }
        dangKy(g, x, y, co, co, action, tip);
    }

    /** Ô bị khoá, có icon ổ khoá. */
    public static void oKhoa(Graphics g, int x, int y, int co, Object action, String tip) {
        if (!KhungNro.ve(g, KhungNroBang.O_KHOA, x, y, co, co)) {
            GiaoDien.khoi(g, x, y, co, co, 3, 5592414);
        }
        KhungNro.icon(g, 55, x, y, co, -1);
        dangKy(g, x, y, co, co, action, tip);
    }

    /** oDo theo tâm và bán kính. */
    public static void oTron(Graphics g, int cx, int cy, int r, boolean trong, boolean chon,
                             Object action, String tip) {
        oDo(g, cx - r, cy - r, r * 2, trong, chon, action, tip);
    }

    /* ---------------------------------------------------------------- */
    /* THANH TRƯỢT KÉO
     * ---------------------------------------------------------------- */

    /** Tên, giá trị và toạ độ núm của thanh trượt vừa được chạm. */
    public static int nhanGt;
    public static String nhanTen;
    static String keoTen;
    static long keoLuc;
    static int keoGt;

    private static int truotX, truotMin, truotMax;
    private static int truotW = 1, truotH = 1, truotBuoc = 1;

    public static int nhanTamNut;

    /**
     * Thanh trượt ngang. Trả về giá trị hiện tại: khi đang kéo thì lấy theo
     * vị trí con trỏ; trong 300ms sau khi thả vẫn giữ giá trị kéo cuối.
     */
    public static int thanhTruot(Graphics g, int x, int y, int w, int h, int gt,
                                 int min, int max, int buoc, boolean tatKeo, Object keo, String ten) {
        int no = nutTruot(h);                     /* bán kính núm */
        int x0 = x + no, x1 = x + w - no;
        int tx = g.getTranslateX(), ty = g.getTranslateY();
        // Whether the slider is active depends on the last pointer position, so the stored slider
        // state follows the most recent touch.
        boolean di = !tatKeo && VungCham.trongVung(x + tx, y + ty,
                w, h, Canvas.pxLast, Canvas.pyLast);
        if (di) {
            truotX = x + tx;
            truotW = w;
            truotH = h;
            truotMin = min;
            truotMax = max;
            truotBuoc = buoc;
            if (Canvas.dangGiu) {
                gt = giaTriTruot(Canvas.px, truotX, w, h, min, max, buoc);
                keoTen = ten;
                keoGt = gt;
                keoLuc = System.currentTimeMillis();
            }
            else if (ten != null && ten.equals(keoTen) && System.currentTimeMillis() - keoLuc < 300) {
                gt = keoGt;       /* vừa thả tay: giữ giá trị kéo cuối */
            }
        }

        int ym = y + h / 2;
        int daTrong = ChuDe.dt() ? 9 : 8;

        // The knob position is computed in long to avoid overflow from (gt - min) * track width;
        // an empty range puts the knob at the left end.
        int tu = (max > min)
                ? (int) ((long) (gt - min) * (x1 - x0) / (max - min)) + x0 : x0;
        /* rãnh */
        if (!KhungNro.ve(g, KhungNroBang.RANH, x0 - 3, ym - daTrong / 2, x1 - x0 + 6, daTrong)) {
            GiaoDien.khoi(g, x0, ym - 2, x1 - x0, 4, 1, 0x24160C);
        }
        /* phần đã đầy */
        if (tu > x0) {
            KhungNro.ve(g, tatKeo ? 33 : 34, x0 - 1, ym - daTrong / 2 + 2, tu - x0 + 2, daTrong - 4);
        }
        /* núm */
        if (!KhungNro.hinhGiua(g, KhungNroBang.NUM_TRUOT, tu, ym)) {
            GiaoDien.khoi(g, tu - no, ym - no, no * 2, no * 2, 2, 0xF2C54E);
        }
        if (!tatKeo) {
            VungCham.themKeo(g, x, y, w, h, keo, ten);
        }
        if (di) {
            nhanTen = ten;
            nhanGt = gt;
            nhanTamNut = tu + tx;
        }
        return gt;
    }

    /** Giá trị ở vị trí con trỏ hiện tại cho thanh trượt chạm gần nhất. */
    public static int giaTriTha() {
        return giaTriTruot(Canvas.px, truotX, truotW, truotH, truotMin, truotMax, truotBuoc);
    }

    static int nutTruot(int h) {
        return Math.max(5, Math.min(h / 2 - 1, ChuDe.dt() ? 9 : 7));
    }

    /** Giá trị theo toạ độ px, làm tròn theo bước và kẹp trong [min, max]. */
    public static int giaTriTruot(int px, int x, int w, int h, int min, int max, int buoc) {
        int no = nutTruot(h);
        int x0 = x + no, x1 = x + w - no;
        if (x1 <= x0 || max <= min) return min;
        int p = Math.max(x0, Math.min(x1, px));
        int gt = min + (int) ((long) (p - x0) * (max - min) / (x1 - x0));
        // The value is rounded to the nearest multiple of buoc counted from min, then clamped.
        // Example: min 0, max 100, buoc 10, raw 47 gives 50. A buoc of 0 divides by zero.
        return Math.max(min, Math.min(max, min + (gt - min + buoc / 2) / buoc * buoc));
    }

    /* ---------------------------------------------------------------- */
    /* CÔNG TẮC BẬT/TẮT
     * ---------------------------------------------------------------- */

    /** Vẽ công tắc bật/tắt; khoa thì phủ mờ. Trả về chiều rộng đã vẽ. */
    public static int congTac(Graphics g, int x, int y, int h, boolean bat, boolean khoa) {
        int f = bat ? 44 : 43;
        if (KhungNro.co()) {
            int rong = KhungNro.rong(f);
            KhungNro.hinh(g, f, x, (h - KhungNro.cao(f)) / 2 + y);
            if (khoa) {
                KieuO.phu(g, x, y + (h - KhungNro.cao(f)) / 2, rong, KhungNro.cao(f), 0x80F2E0B4);
            }
            return rong;
        }
        // When there is no frame art, the switch is 9/5 as wide as it is tall, for example h 15
        // gives w 27.
        int w = h * 9 / 5;
        GiaoDien.khoi(g, x, y, w, h, 2, bat ? khoa ? 0xA88A66 : 0x36962E : 0x2E1E14);
        int r = h / 2 - 2;
        /* núm nằm bên phải khi bật, bên trái khi tắt */
        GiaoDien.khoi(g, (bat ? x + w - 2 - r : x + 2 + r) - r, y + 2, r * 2, r * 2, 1, 0xF2C54E);
        return w;
    }

    /** Dòng cài đặt: nhãn (và dòng phụ) bên trái, công tắc bên phải. */
    public static void hangCongTac(Graphics g, int x, int y, int w, int h, String nhan, String phu,
                                   boolean bat, boolean khoa, Object action, String tip) {
        int co = Math.min(h - 6, ChuDe.dt() ? 20 : 15);
        int rong;
        if (KhungNro.co()) {
            rong = KhungNro.rong(44);
        }
        else {
            rong = co * 9 / 5;
        }
        int cao = ChuDe.cao(1);
        int ty = y + (h - cao - (phu == null ? 0 : ChuDe.cao(3))) / 2;
        int rongChu = w - rong - 18;
        String nhanCat = ChuDe.cat(nhan, 1, rongChu);
        int tx = x + 8;
        ChuDe.chu(g, nhanCat, tx, ty, 1, khoa ? 0xA88A66 : 0x3A2412, 0);
        if (phu != null) {
            ChuDe.chu(g, ChuDe.cat(phu, 3, rongChu), tx, ty + cao, 3, 0x7A5634, 0);
        }
        congTac(g, x + w - rong - 8, y + (h - co) / 2, co, bat, khoa);
        // A locked row still draws its switch but registers no tap area.
        if (!khoa) {
            dangKy(g, x, y, w, h, action, tip);
        }
    }

    /** Chip "đang tải" có icon quay, căn giữa theo cx. Trả về chiều rộng. */
    public static int chipCho(Graphics g, int cx, int y, String noi) {
        int co = Math.max(ChuDe.cao(3) + 6, 20);
        int rong = ChuDe.rong(noi, 3) + co + 12;
        int x = cx - rong / 2;
        if (!KhungNro.ve(g, KhungNroBang.TOOLTIP, x, y, rong, co)) {
            GiaoDien.khoi(g, x, y, rong, co, 2, 0x2B1A10);
        }
        /* 4 khung hình quay, mỗi khung 120ms */
        int chay = (int) (System.currentTimeMillis() / 120 % 4);
        int nua = co / 2;
        int tamY = y + nua;
        if (!KhungNro.iconXoay(g, 0, x + 12, tamY, chay)) {
            GiaoDien.dangTai(g, x + 4 + nua, tamY, nua - 4);
        }
        ChuDe.chuGiua(g, noi, x + co + 6, y, co, 3, 0xF2E0B4, 0);
        return rong;
    }

    /* ---------------------------------------------------------------- */
    /* ICON VẬT PHẨM
     * ---------------------------------------------------------------- */

    /** Vẽ icon vật phẩm với cỡ 22px nhân scale. */
    public static void icon(Graphics g, short id, int x, int y, float scale) {
        IconVatPham.ve(g, id, x, y, (int) (scale * 22f), 27);
    }

    /**
     * Vẽ icon qua GameData; khi scale > 1.05 và có PhongVe thì vẽ phóng to,
     * sau đó trả lại translate và vùng cắt.
     */
    static void veAnhIcon(Graphics g, short id, int x, int y, float scale) {
        if (scale > 1.05f && PhongVe.co()) {
            int ty = g.getTranslateX(), taty = g.getTranslateY();
            int cox = g.getClipX(), coy = g.getClipY(), corg = g.getClipWidth(), coh = g.getClipHeight();
            PhongVe.bo.bat(g, scale);
            // Coordinates are converted to absolute and divided by scale because drawing happens
            // in the scaled space.
            GameData.paintIcon(g, id, (int) ((x + ty) / scale), (int) ((y + taty) / scale));
            PhongVe.bo.tat(g);
            // After the scaled draw, the original translate is added back on top of whatever
            // PhongVe.bo.tat leaves, and the saved clip is restored.
            g.translate(ty, taty);
            g.setClip(cox, coy, corg, coh);
        }
        else {
            GameData.paintIcon(g, id, x, y);
        }
    }

    /** Thanh tiến độ, có nhãn ở giữa nếu có. */
    public static void thanh(Graphics g, int x, int y, int w, int h, long gt, long max, int mau, String nhan) {
        GiaoDien.thanh(g, x, y, w, h, gt, max, mau);
        if (nhan != null) {
            ChuDe.chuVienGiua(g, nhan, x + w / 2, y, h, 4, 0xFFFFFF, 0x1B0E06, 2);
        }
    }

}
