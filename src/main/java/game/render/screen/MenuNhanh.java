/*
 * Draws and drives an in-game quick menu: a small ball button at the left edge opens a panel of
 * rounded tiles in one or two columns. Each frame, ve paints the menu and tick handles touch,
 * while phim handles keys. All three share the static mo/chon/dungPhim state and hand everything
 * to BangTuDong while that panel is open. The same layout helpers are used for drawing and for hit
 * testing, so a tap lands on the tile that was drawn. Taps and key presses both end in lam, which
 * toggles or cycles the setting behind the chosen tile id.
 */
package game.render.screen;

import com.prisavik.pokemon.hd.Hud;

import game.model.Char;
import game.model.Sound;
import game.pokemon.AmThanh;
import game.pokemon.BatPokemon;
import game.pokemon.GiaoDien;
import game.pokemon.NgamTay;
import game.pokemon.ThoiTiet;
import game.render.Canvas;
import game.render.Res;

import javax.microedition.lcdui.Graphics;

/**
 * Menu nhanh: nút bóng mở bảng lưới ô.
 * Màu ô theo trạng thái (bật / tắt / không có trạng thái).
 * "Tự động đánh" mở BangTuDong.
 */
final class MenuNhanh {

    /**
     * Tile ids double as indexes into TEN. Ids 4 to 7 are empty slots, and display order comes
     * from dsMuc, not from id order.
     */
    private static final int TU_DONG = 0;
    private static final int THOI_TIET = 1;
    private static final int MAU_MUA = 2;
    private static final int XEM_THOI_TIET = 3;
    private static final int AN = 8;
    private static final int NHAC = 9;
    private static final int HIEU_UNG = 10;
    private static final int AM_LUONG = 11;
    private static final int GIFTCODE = 12;
    private static final int NGAM_TAY = 13;
    private static final int BONG = 14;

    private static final String[] TEN = {
        "Tự động đánh", "Thời tiết", "Màu theo mùa", "Xem thời tiết",
        "", "", "", "",
        "Tự ẩn nút", "Nhạc nền", "Âm thanh", "Âm lượng", "Nhập giftcode",
        "Ngắm thủ công", "Thứ tự bóng"
    };

    /**
     * chon is a position in the dsMuc array, not a tile id. ve clamps it to the list and phim
     * wraps it modulo the tile count.
     */
    private static int chon;
    static boolean mo;
    // Đang điều khiển bằng phím (hiện khung ô đang chọn và nút "Chọn").
    private static boolean dungPhim;
    /**
     * daNap is set before the read, so a failing read is swallowed and never retried, leaving
     * anKhiDanh false.
     */
    private static boolean daNap;

    // Tự ẩn nút bóng khi vừa đánh; lưu ở RMS "htbbAnNut" (1 = bật).
    private static boolean anKhiDanh;
    /**
     * lucDanh holds the last time the main character was seen in state 2. It starts at 0, so the
     * ball shows until that state first occurs.
     */
    private static long lucDanh;

    private MenuNhanh() { }

    private static void nap() {
        if (daNap) return;
        daNap = true;
        try { anKhiDanh = RMS.loadRMSInt("htbbAnNut") == 1; }
        catch (Throwable ignore) { }
    }

    /**
     * A new array is built on each call. Its order sets the layout: with two columns, indexes 0
     * and 1 share a row, so TU_DONG and AN sit side by side, and ten entries make five rows.
     */
    private static int[] dsMuc() { return new int[]{TU_DONG, AN, NGAM_TAY, BONG, NHAC, HIEU_UNG, AM_LUONG,
            THOI_TIET, MAU_MUA, XEM_THOI_TIET}; }

    // 1 = bật, 0 = tắt, -1 = mục không có trạng thái
    private static int trangThai(int id) {
        // Settings owned by Sound and ThoiTiet are reloaded before reading, so a tile reflects
        // changes made elsewhere on the next frame.
        switch (id) {
            case TU_DONG:  return TuDong.dang ? 1 : 0;
            case AN:       return anKhiDanh ? 1 : 0;
            case NHAC: Sound.me.napCaiDat();     return Sound.me.batNhac ? 1 : 0;
            case HIEU_UNG: Sound.me.napCaiDat(); return Sound.me.batHieuUng ? 1 : 0;
            case NGAM_TAY: return NgamTay.thuCong() ? 1 : 0;
            case THOI_TIET: ThoiTiet.napCaiDat();  return ThoiTiet.chatLuong > 0 ? 1 : 0;
            case MAU_MUA:   ThoiTiet.napCaiDat();  return ThoiTiet.mauMuaBat ? 1 : 0;
            case XEM_THOI_TIET: return -1;
        }
        return -1;
    }

    private static String ten(int id) {
        // The volume label is built live, e.g. amLuong 50 gives "Loa 50%". The weather label
        // indexes TEN_CHAT_LUONG by chatLuong after reloading it.
        if (id == AM_LUONG) return "Loa " + Sound.me.amLuong + '%';
        if (id == THOI_TIET) { ThoiTiet.napCaiDat(); return "Thời tiết: " + ThoiTiet.TEN_CHAT_LUONG[ThoiTiet.chatLuong]; }
        if (id == BONG) return "Bóng: " + BatPokemon.tenThuTu();
        return TEN[id];
    }

    private static void lam(int id) {
        // Sound 1 plays before any change. Audio-related toggles play sound 0 afterwards, so that
        // feedback follows the new setting.
        AmThanh.phat(1);
        switch (id) {
            case TU_DONG:
                BangTuDong.mo();       // mở bảng cấu hình tự động đánh
                break;
            case AN:      anKhiDanh = !anKhiDanh; try { RMS.saveRMSInt("htbbAnNut", anKhiDanh ? 1 : 0); } catch (Throwable ig) {} break;
            case NHAC:    Sound.me.datNhac(!Sound.me.batNhac); break;
            case HIEU_UNG:Sound.me.datHieuUng(!Sound.me.batHieuUng); AmThanh.phat(0); break;
            // Volume steps by 25 and wraps. 0 becomes 25; 30 becomes 50 (30/25=1, +1, ×25); 75
            // becomes 100; 100 or more goes back to 25.
            case AM_LUONG:{ int al = Sound.me.amLuong; Sound.me.datAmLuong(al < 100 ? (al / 25 + 1) * 25 : 25); AmThanh.phat(0); break; }
            case NGAM_TAY:  NgamTay.datThuCong(!NgamTay.thuCong()); AmThanh.phat(0); break;
            case BONG:      BatPokemon.doiThuTu(); AmThanh.phat(0); break;
            case THOI_TIET: ThoiTiet.doiChatLuong(); break;
            case MAU_MUA:   ThoiTiet.doiMauMua(); break;
            // The quick menu is closed before the weather card opens, so the two are not shown
            // together.
            case XEM_THOI_TIET: mo = false; ThoiTiet.moTheGoiY(); break;
        }
    }

    private static boolean dangChay() { return TuDong.dang; }

    private static boolean dungManChoi() {
        // If both values are null, the first test passes but the null check rejects it.
        return Canvas.currentScreen == Canvas.gameScr && Canvas.gameScr != null;
    }

    /**
     * The ball radius is 11 on canvases at least 300 wide, else 9. The centre sits 3 px in from
     * the left edge at 45% of the height, e.g. h=320 gives y=144.
     */
    private static int rBong() { return Canvas.w >= 300 ? 11 : 9; }
    private static int xBong() { return rBong() + 3; }
    private static int yBong() { return Canvas.h * 9 / 20; }

    // Đang/vừa đánh (trong 3 giây) → ẩn bóng (chỉ khi bật "Tự ẩn nút").
    private static boolean anBong() {
        if (Hud.bat()) return true;                   // Hud đang bật thì luôn ẩn bóng
        if (!anKhiDanh || Canvas.gameScr == null) return false;
        Char ch = Canvas.gameScr.mainChar;
        long now = System.currentTimeMillis();
        // While the character stays in state 2, the timestamp is refreshed every frame. The ball
        // therefore stays hidden for that whole time plus 3 s.
        if (ch != null && ch.state == 2) lucDanh = now;
        return now - lucDanh < 3000;
    }

    private static int cot() { return Canvas.w >= 150 ? 2 : 1; }
    private static int rongO() {
        // Width left after 10 px margins per side and 4 px column gaps. With w=240: two columns,
        // (240-20-4)/2=108, capped to 96. With w=120: one column, 100, capped to 96.
        int r = (Canvas.w - 20 - (cot() - 1) * 4) / cot();
        return r > 96 ? 96 : r;
    }
    private static int caoO() { return Font.blackFont.getHeight() + 5; }
    private static int rongBang() { return rongO() * cot() + 4 * (cot() - 1) + 12; }
    /**
     * Rows are ceil(n/cot), each tile height plus a 3 px gap, plus 30 px for the title strip and
     * margins.
     */
    private static int caoBang(int n) { return (n + cot() - 1) / cot() * (caoO() + 3) + 30; }
    private static int xBang() { return (Canvas.w - rongBang()) / 2; }
    private static int yBang(int n) {
        // Centred in the height above Screen.deltaY, but never placed above y=2.
        int y = (Canvas.h - Screen.deltaY - caoBang(n)) / 2;
        return y < 2 ? 2 : y;
    }
    /**
     * Tiles start 6 px inside the panel's left edge and 26 px below its top, under the 17 px title
     * strip drawn at +4.
     */
    private static int xO(int i) { return xBang() + 6 + (i % cot()) * (rongO() + 4); }
    private static int yO(int i, int n) { return yBang(n) + 26 + (i / cot()) * (caoO() + 3); }

    static boolean trongBong(int x, int y) {
        // The hit square adds 5 px around the ball, e.g. r=9 gives a 28×28 square.
        int r = rBong() + 5;
        return trong(x, y, xBong() - r, yBong() - r, r * 2, r * 2);
    }

    private static boolean trong(int x, int y, int rx, int ry, int w, int h) {
        // Half-open ranges, so a point on the right or bottom edge is outside.
        return x >= rx && x < rx + w && y >= ry && y < ry + h;
    }

    /**
     * Always returns true. It paints either BangTuDong, the ball, or the open panel, in that
     * priority.
     */
    static boolean ve(Graphics g) {
        nap();
        // Leaving the game screen closes both this menu and BangTuDong, so neither reappears on
        // return.
        if (!dungManChoi()) { mo = false; BangTuDong.mo = false; return true; }
        // Draws nothing while a dialog, the main menu or chat is up, but keeps mo and chon for
        // later.
        if (Canvas.currentDialog != null || Canvas.menu.showMenu || Canvas.gameScr.chatMode) return true;
        Canvas.resetTrans(g);
        if (BangTuDong.mo) { BangTuDong.ve(g); return true; }
        if (!mo) {
            if (!Nen.coNutUp() || anBong() || HudRong.bat()) return true;
            int r = rBong();
            GiaoDien.pokeBall(g, xBong(), yBong(), r, 0);
            // The green dot blinks while auto mode runs: visible 12 of every 16 ticks.
            if (dangChay() && Canvas.gameTick % 16 < 12) {
                g.setColor(0x26323C); g.fillArc(xBong() + r - 6, yBong() - r - 1, 8, 8, 0, 360);
                g.setColor(0x7CFC6C); g.fillArc(xBong() + r - 5, yBong() - r, 6, 6, 0, 360);
            }
            return true;
        }
        int[] muc = dsMuc();
        int n = muc.length;
        // Keeps chon inside the list if it ever became larger than the item count.
        if (chon >= n) chon = n - 1;
        int bx = xBang(), by = yBang(n), bw = rongBang(), bh = caoBang(n);
        GiaoDien.bang(g, bx, by, bw, bh);
        GiaoDien.dai(g, bx + 4, by + 4, bw - 8, 17, "Menu nhanh");
        // Nút đóng đầu bảng
        int kx = bx + bw - 20, ky = by + 6;
        // The close button is drawn 13×13, but tick accepts any tap in the 24×24 top-right corner.
        GiaoDien.khoi(g, kx, ky, 13, 13, 6, 0x26323C);
        GiaoDien.khoi(g, kx + 1, ky + 1, 11, 11, 5, 0xFFFFFF);
        g.setColor(0xE8312B);
        g.drawLine(kx + 4, ky + 4, kx + 8, ky + 8); g.drawLine(kx + 8, ky + 4, kx + 4, ky + 8);
        g.drawLine(kx + 5, ky + 4, kx + 9, ky + 8); g.drawLine(kx + 9, ky + 4, kx + 5, ky + 8);

        int ow = rongO(), oh = caoO();
        for (int i = 0; i < n; i++) {
            int id = muc[i], t = trangThai(id);
            int x = xO(i), y = yO(i, n);
            // The selection frame shows only in key mode or when Nen.coNutUp() is false, matching
            // when "Chọn" is drawn below.
            if (i == chon && (dungPhim || !Nen.coNutUp())) GiaoDien.khoi(g, x - 2, y - 2, ow + 4, oh + 4, oh / 2 + 2, 0xFFC824);
            // State 1 gets a green tile, 0 a light grey one and -1 a blue one.
            int bg = t == 1 ? 0x3E8A30 : t == 0 ? 0xD8DEE8 : t == -2 ? 0xE8312B : 0x2F66C4;
            int fg = t == 1 ? 0x78C850 : t == 0 ? 0xFFFFFF : t == -2 ? 0xFF6A4D : 0x5A94EA;
            GiaoDien.khoi(g, x, y, ow, oh, oh / 2, 0x26323C);
            GiaoDien.khoiDoc(g, x + 1, y + 1, ow - 2, oh - 2, oh / 2 - 1, fg, bg);
            // Mục có trạng thái: chấm bên trái, chữ lệch phải; mục khác: chữ ở giữa
            int tx = x + 8;
            if (t >= 0) {
                g.setColor(0x26323C); g.fillArc(x + 4, y + oh / 2 - 4, 8, 8, 0, 360);
                g.setColor(t == 1 ? 0x9CFF8C : 0x8A94A6); g.fillArc(x + 5, y + oh / 2 - 3, 6, 6, 0, 360);
                tx = x + 15;
            }
            Font f = t == 0 ? Font.blackFont : Font.borderFont;   // ô tắt nền sáng dùng chữ đen
            int ty = y + (oh - f.getHeight()) / 2 + 1;
            if (t < 0) f.drawString(g, ten(id), x + ow / 2, ty, 2);
            else f.drawString(g, ten(id), tx, ty, 0);
        }
        Canvas.resetTrans(g);
        // Drawn after resetting the transform, so the command bar and its labels use full-canvas
        // coordinates.
        g.drawImage(Res.imgCmdBar, 0, Canvas.h + 3, Graphics.LEFT | Graphics.BOTTOM);
        if (dungPhim || !Nen.coNutUp()) Font.borderFont.drawString(g, "Chọn", 5, Canvas.h - Screen.deltaY, 0);
        Font.borderFont.drawString(g, "Đóng", Canvas.w - 5, Canvas.h - Screen.deltaY, 1);
        return true;
    }

    static boolean tick() {
        nap();
        if (!dungManChoi()) { mo = false; BangTuDong.mo = false; return true; }
        if (Canvas.currentDialog != null || Canvas.menu.showMenu || Canvas.gameScr.chatMode) return true;
        if (BangTuDong.mo) { BangTuDong.tick(); return true; }
        if (!mo) {
            if (!Nen.coNutUp() || anBong() || HudRong.bat()) return true;
            // A press on the ball is consumed, so the game underneath does not act on it.
            if (Canvas.isPointerDown && trongBong(Canvas.pxLast, Canvas.pyLast)) Canvas.isPointerDown = false;
            // The menu opens only when both the current and the last pointer positions are inside
            // the ball area.
            if (Canvas.isPointerClick && trongBong(Canvas.px, Canvas.py)
                    && trongBong(Canvas.pxLast, Canvas.pyLast)) {
                Canvas.isPointerClick = false; Canvas.isPointerDown = false;
                mo = true; chon = 0;
                AmThanh.phat(3);
            }
            return true;
        }
        // While the panel is open, every press and click is consumed each tick, even ones that hit
        // nothing, so nothing beneath reacts.
        boolean bam = Canvas.isPointerClick;
        if (bam || Canvas.isPointerDown) dungPhim = false;   // đã chạm màn hình → thôi chế độ phím
        Canvas.isPointerDown = false;
        Canvas.isPointerClick = false;
        if (!bam) return true;
        int[] muc = dsMuc();
        int n = muc.length;
        int bx = xBang(), by = yBang(n), bw = rongBang(), bh = caoBang(n);
        // A tap outside the panel closes it without acting.
        if (!trong(Canvas.px, Canvas.py, bx, by, bw, bh)) { mo = false; return true; }
        // A tap in the 24×24 top-right corner closes the panel before any tile is checked.
        if (trong(Canvas.px, Canvas.py, bx + bw - 24, by, 24, 24)) { mo = false; return true; }
        for (int i = 0; i < n; i++) {
            int x = xO(i), y = yO(i, n);
            // The current point must be on the tile. The last point may fall within 4 px around
            // it, so a small slip still counts.
            if (trong(Canvas.px, Canvas.py, x, y, rongO(), caoO())
                    && trong(Canvas.pxLast, Canvas.pyLast, x - 4, y - 4, rongO() + 8, caoO() + 8)) {
                chon = i; lam(muc[i]); return true;
            }
        }
        return true;
    }

    /** Mở menu nhanh bằng phím; dùng tiếp bằng phím. */
    static void moBang() {
        nap();
        // Setting dungPhim here makes the selection frame and "Chọn" appear at once.
        mo = true; chon = 0; dungPhim = true;
        AmThanh.phat(3);
    }

    /** Phím (menu nhanh mở): mũi tên/2-4-6-8 chọn ô, 5/OK bấm, #/* hoặc [Back] đóng. */
    static boolean phim(int kc) {
        // Bảng tự động đánh đang mở → chuyển phím cho BangTuDong.
        if (BangTuDong.mo) {
            // Mất màn game/có dialog/menu chính thì đóng bảng, không xử lý phím.
            if (!dungManChoi() || Canvas.currentDialog != null || Canvas.menu.showMenu) {
                // Returns false so the key is not treated as handled once the panel is forced
                // shut.
                BangTuDong.mo = false;
                return false;
            }
            return BangTuDong.phim(kc);
        }
        if (!mo) return false;
        if (!dungManChoi() || Canvas.currentDialog != null || Canvas.menu.showMenu) {
            mo = false;        // mất màn game: đóng menu, không giữ phím
            return false;
        }
        int[] muc = dsMuc();
        int n = muc.length;
        int cot = cot();
        // Any key, handled or not, switches to key mode, and while the menu is open every key
        // returns true and is swallowed.
        dungPhim = true;
        // '#' equals 35, so those two tests overlap, and 42 is '*'.
        if (kc == -7 || kc == -22
                || kc == '#' || kc == 35 || kc == 42) {     // [Back]/#/* đều = đóng
            mo = false;
            return true;
        }
        if (kc == -5 || kc == '5' || kc == '\n'
                || kc == -6 || kc == -21) {          // [OK]/chọn/[Select]…
            lam(muc[chon]);
            return true;
        }
        // Up and down move a full row and wrap. With n=10 and cot=2, up from 0 gives
        // (0-2+10)%10=8, and down from 9 gives 1.
        int ga = 0;
        // If getGameAction throws, ga stays 0, which matches none of the game-action branches
        // below.
        try { ga = Canvas.instance.getGameAction(kc); } catch (Throwable ignore) { }
        // game action: 1 = lên, 6 = xuống, 2 = trái, 5 = phải, 8 = bắn
        if (kc == '2' || ga == 1) chon = (chon - cot + n) % n;
        else if (kc == '8' || ga == 6) chon = (chon + cot) % n;
        else if (kc == '4' || ga == 2) chon = (chon - 1 + n) % n;
        else if (kc == '6' || ga == 5) chon = (chon + 1) % n;
        else if (ga == 8) lam(muc[chon]);
        return true;
    }
}
