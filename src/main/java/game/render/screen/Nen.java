/*
 * Gathers package-level static helpers that forward screen code to drawing, map, menu, sound and
 * HUD routines, casting Object arguments to Graphics where needed. Most methods are one-line
 * delegations. The few with their own logic choose a map renderer, size a menu title banner or
 * switch sound on and off.
 */
package game.render.screen;

import com.prisavik.pokemon.hd.Hud;

import game.model.Sound;
import game.pokemon.BanDoVung;
import game.pokemon.ChuDe;
import game.pokemon.GiaoDien;
import game.pokemon.KieuO;
import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

final class Nen {
    private Nen() {}

    static final int CO_NUT = 38;

    static boolean menuNhanhVe(Graphics g) {
        return MenuNhanh.ve(g);
    }

    /**
     * Uses the current game map id to choose the Hoenn region renderer when it has an index,
     * otherwise draws the given tile map; either way it reports true.
     */
    static boolean veBanDoLon(Object o, short[][] map, int mode, int x, int y) {
        short id = (Canvas.gameScr != null) ? Canvas.gameScr.map : -1;
        if (BanDoVung.chiSoHoenn(id) >= 0) {
            BanDoVung.veHoenn((Graphics) o, id, x, y);
            return true;
        }
        BanDoVung.ve((Graphics) o, map, mode, x, y);
        return true;
    }

    static void moTuiSinhThai() {
        TuiSinhThaiScr.xin();
    }

    static int rongHinhMuc(String text) {
        // Reserves 16 pixels when the text has an icon and none otherwise.
        return GiaoDien.hinhMuc(text) == null ? 0 : 16;
    }

    static void veHinhMuc(Object o, int x, int y, String text) {
        GiaoDien.veHinhMuc((Graphics) o, x, y, text);
    }

    static void veKhungMenu(Object o, int x, int y, int w, int h, String title, int total, int top,
            int visible) {
        Graphics g = (Graphics) o;
        GiaoDien.moClip(g);
        if (title != null && title.length() > 0) {
            // Banner width is the larger of the border-font width plus 34 and the themed title
            // width plus 46. It is capped at w-16 and centred on the frame.
            int tw = Math.max(Font.borderFont.getWidth(title) + 34,
                    ChuDe.rong(GiaoDien.tieuDe(title), 0) + 46);
            if (tw > w - 16) tw = w - 16;
            int tx = x + w / 2 - tw / 2;
            GiaoDien.khoi(g, tx - 1, y - 9, tw + 2, 19, 6, 0x26323C);
            GiaoDien.dai(g, tx, y - 8, tw, 16, title);
        }
        // A scroll bar appears only when more rows exist than fit and the visible count is
        // positive.
        if (total > visible && visible > 0) {
            KieuO.thanhCuon(g, x + w - 8, y + 12, h - 24, total, top, visible);
        }
    }

    static void conTroMenu(Object o, int x, int y, int tick) {
        GiaoDien.conTro((Graphics) o, x, y, tick);
    }

    static void moGiayPhep() {
        GhiCongScr.mo();
    }

    static boolean menuNhanhTick() {
        return MenuNhanh.tick();
    }

    static boolean menuNhanhPhim(int key) {
        return MenuNhanh.phim(key);
    }

    static int yTrangThai(int y) {
        // Without the HUD enabled, the status line sits 34 pixels below y.
        return Hud.bat() ? Hud.yTrangThai(y) : y + 34;
    }

    static boolean coNutUp() {
        return Canvas.instance != null && Canvas.instance.hasPointerEvents();
    }

    static boolean coAmThanh() {
        return Sound.me != null;
    }

    static boolean amThanhBat() {
        return Sound.me != null && Sound.me.isPlaying == 1;
    }

    static void datAmThanh(boolean bat) {
        // Does nothing when no sound object exists; otherwise it sets the playing flag and sets
        // the volume to 7 or 0.
        if (Sound.me == null) return;
        Sound.me.isPlaying = bat ? 1 : 0;
        Sound.me.setVolume(bat ? 7 : 0);
    }

    static void moBangTuDong() {
        BangTuDong.mo();
    }

    static boolean trongNutNhanh(int x, int y) {
        return MenuNhanh.trongBong(x, y);
    }

    static void veThanhTuDong(Graphics g, String text, int x) {
        BangTuDong.veThanh(g, text, x);
    }

    static String tieuDeBanDoLon(String fallback) {
        // Titles the large map for the Hoenn region when the current map belongs to it, otherwise
        // returns the caller's text.
        return (Canvas.gameScr != null && BanDoVung.chiSoHoenn(Canvas.gameScr.map) >= 0) ? "Vùng Hoenn" : fallback;
    }
}
