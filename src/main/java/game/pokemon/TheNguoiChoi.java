/*
 * Draws a 166 by 56 character card: a portrait cell with a level badge, the name with a type tag
 * and percent text, HP, PP and EXP bars, and a bottom row. Each row's offset from the card top and
 * its height come from the Y_ and H_ constants with the same suffix. phan caches the cur/max text
 * per bar, so a String is built only when a number changes. ve stamps luc12 after a full draw, and
 * daVe12 reads that stamp.
 */
package game.pokemon;

import game.model.MainChar;
import game.render.Res;

import javax.microedition.lcdui.Graphics;

public final class TheNguoiChoi {

    static final int H_EXP = 6;

    static final int H_HP = 9;

    static final int H_PP = 7;

    static final int H_TEN = 11;

    static final int H_VI = 10;

    public static final int RONG = 166;

    static final int Y_EXP = 34;

    static final int Y_HP = 14;

    static final int Y_PP = 25;

    static final int Y_TEN = 2;

    static final int Y_VI = 43;

    public static final int CAO = 56;
    public static volatile long luc12;

    /**
     * Cache for phan, one entry per slot; ve uses slot 0 for HP and slot 1 for PP.
     */
    private static final long[] SO_GIA = { -1, -1, -1, -1 };
    private static final long[] SO_MAX = { -1, -1, -1, -1 };

    private static final String[] SO_CU = new String[4];

    private TheNguoiChoi() {
    }

    static String phan(int slot, long cur, long max) {
        // HP 40/100 twice returns the same String; 39/100 next rebuilds it.
        if (SO_CU[slot] == null || SO_GIA[slot] != cur || SO_MAX[slot] != max) {
            SO_GIA[slot] = cur;
            SO_MAX[slot] = max;
            SO_CU[slot] = cur + "/" + max;
        }
        return SO_CU[slot];
    }

    public static boolean daVe12() {
        // True within 400 ms of a completed draw; an early return on a null character leaves luc12
        // unchanged.
        return System.currentTimeMillis() - luc12 < 400;
    }

    public static void ve(Graphics g, MainChar mc, int cx, int cy) {
        if (mc == null) {
            return;
        }
        int w = RONG, h = CAO;
        KhungNro.bong(g, cx, cy, w, h);
        if (!KhungNro.ve(g, KhungNroBang.TOOLTIP, cx, cy, w, h)) {
            GiaoDien.khoi(g, cx, cy, w, h, 3, 0x2B1A10);
        }

        final int o = 38, osl = 3;
        int ox = cx + 3, oy = cy + 3;
        if (!KhungNro.ve(g, KhungNroBang.O_CHON, ox, oy, o, o)) {
            GiaoDien.khoi(g, ox, oy, o, o, 3, 0xF2C54E);
        }
        // ---- cắt hình nhân vật vào ô (30×30) ----
        int savTx = g.getTranslateX(), savTy = g.getTranslateY();
        // Translate and clip are saved so the portrait drawing, which may move or narrow them,
        // cannot leak into the rest of the card.
        int savCx = g.getClipX(), savCy = g.getClipY(), savCw = g.getClipWidth(), savCh = g.getClipHeight();
        // The portrait square is 38 - 2*3 - 2 = 30 pixels, inset 4 from the cell corner at cx+3.
        int clx = cx + osl + 4, cly = cy + osl + 4, csz = o - 2 * osl - 2;
        g.clipRect(clx, cly, csz, csz);
        try {
            // PokeBody paints the portrait when pokeDex is positive and it reports success;
            // otherwise the head part is painted from Res. Any exception is swallowed so the card
            // still draws.
            if (mc.pokeDex > 0
                    && PokeBody.paintChanDung(g, mc.pokeDex, mc.pokeShiny,
                            clx + csz / 2, cy + 23, csz)) {

            } else {
                Res.getCharPartInfo(2, mc.currentHead).paintStatic(g,
                        (short) (clx + csz / 2), (short) (cy + 24), 0, mc.frame);
            }
        } catch (Throwable ignore) {
        }
        // translate is relative, so shifting by saved minus current restores the saved origin.
        g.translate(savTx - g.getTranslateX(), savTy - g.getTranslateY());
        g.setClip(savCx, savCy, savCw, savCh);
        String lvs = "Lv " + mc.level;
        int badgeW = Math.max(26, ChuDe.rong(lvs, 5) + 8), badgeH = 10;
        int badgeX = clx + csz / 2 - badgeW / 2, badgeY = cy + 37;
        GiaoDien.khoiPixel(g, badgeX, badgeY, badgeW, badgeH, 0xE8861E);
        ChuDe.chuVienGiua(g, lvs, clx + csz / 2, badgeY, 10, 5, 0xFFFFFF, 0x1B0E06, 2);
        // Blinks on for 650 ms of each second while base or skill points are unspent.
        if ((mc.basePointLeft > 0 || mc.skillPointLeft > 0) && (System.currentTimeMillis() % 1000) < 650) {
            ChuDe.cham(g, clx, cly);
        }

        int TX = cx + osl + o + 4, TR = cx + w - 5;
        int RW = TR - TX;
        String pt = mc.getPercent();
        int wPt = (pt == null) ? 0 : ChuDe.rong(pt, 3);
        String tenHe = null;
        int mauHe = 0;
        try {
            if (mc.pokeDex > 0) {
                int he1 = HePoke.he1(mc.pokeDex);
                String tenHe1 = KieuO.tenHe(he1);
                mauHe = KieuO.mauHe(he1);
                tenHe = tenHe1;
            }
        } catch (Throwable ignore) {
            mauHe = 0;
        }
        int wHe = (tenHe == null || tenHe.length() == 0) ? 0 : ChuDe.rong(tenHe, 5) + 8;
        // The name is cut to the column width left after the percent text, the type tag and a
        // 6-pixel gap.
        String ten = ChuDe.cat((mc.name == null ? "" : mc.name), 1, RW - wPt - wHe - 6);
        ChuDe.chuVienGiua(g, ten, TX, cy + Y_TEN, H_TEN, 1, 0xFFFFFF, 0x1B0E06, 0);
        if (wHe > 0) {
            int tx = TX + ChuDe.rong(ten, 1) + 4;
            GiaoDien.khoiPixel(g, tx, oy, wHe, 9, mauHe);
            ChuDe.chuVienGiua(g, tenHe, tx + wHe / 2, oy, 9, 5, 0xFFFFFF, 0x1B0E06, 2);
        }
        if (pt != null) {
            ChuDe.chuGiua(g, pt, TR, cy + Y_TEN, H_TEN, 3, 0xF2C54E, 1);
        }

        // The label column is at least 13 wide and wide enough for EXP, and all three bars share
        // it.
        int LW = Math.max(13, ChuDe.rong("EXP", 5) + 2);
        final int COL = 0xFF9478;
        ChuDe.chuVienGiua(g, "HP", TX, cy + Y_HP, H_HP, 5, COL, 0x1B0E06, 0);
        int bx = TX + LW, bw = RW - LW;
        GiaoDien.thanh(g, bx, cy + Y_HP, bw, H_HP, Math.max(0, mc.hp), mc.maxhp, 0);
        ChuDe.chuVienGiua(g, phan(0, Math.max(0, mc.hp), mc.maxhp), bx + bw / 2, cy + Y_HP,
                H_HP, 5, 0xFFFFFF, 0x1B0E06, 2);

        ChuDe.chuVienGiua(g, "PP", TX, cy + Y_PP, H_PP, 5, 0xA8CCFF, 0x1B0E06, 0);
        GiaoDien.thanh(g, bx, cy + Y_PP, bw, H_PP, Math.max(0, mc.mp), mc.maxmp, 1);
        ChuDe.chuVienGiua(g, phan(1, Math.max(0, mc.mp), mc.maxmp), bx + bw / 2, cy + Y_PP,
                H_PP, 5, 0xFFFFFF, 0x1B0E06, 2);

        ChuDe.chuVienGiua(g, "EXP", TX, cy + Y_EXP, H_EXP, 5, 0xF2C54E, 0x1B0E06, 0);
        // lvpercent is passed against a fixed maximum of 1000, where HP and PP pass maxhp and
        // maxmp.
        GiaoDien.thanh(g, bx, cy + Y_EXP, bw, H_EXP, mc.lvpercent, 1000L, 2);

        // ViTien's row stops 24 short of the right end, leaving room for the 20-wide box drawn
        // next.
        ViTien.hangGon(g, TX, cy + Y_VI, RW - 24, H_VI, mc);
        GiaoDien.khoi(g, cx + w - 5 - 20, cy + Y_VI, 20, H_VI, 3, 0xE8412C);
        ChuDe.chuGiua(g, "12+", cx + w - 5 - 20 + 10, cy + Y_VI, H_VI, 5, 0xFFFFFF, 2);
        luc12 = System.currentTimeMillis();

    }
}
