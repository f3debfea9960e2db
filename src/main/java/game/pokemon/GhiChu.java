/*
 * Records where frames, icons and text land on screen while drawing, turning each call's
 * coordinates into absolute ones by adding the Graphics translation. Each kind fills its own set
 * of parallel arrays, and one shared counter stamps every record so the draw order across all
 * three kinds can be rebuilt. Recording happens only while bat is true, and xoa must run before
 * each new pass to restart the counts and the order stamp.
 */
package game.pokemon;

import javax.microedition.lcdui.Graphics;

/**
 * Ghi lai toa do cac khung, bieu tuong va chu da ve.
 */
public final class GhiChu {
    private GhiChu() {
    }

    /**
     * Capacity of each record kind; calls past it are dropped without notice.
     */
    public static final int TOI_DA = 2048;
    /**
     * Visible part of each frame after clipping, indexed the same way as KX to KM.
     */
    public static final int[] KVX = new int[TOI_DA];
    public static final int[] KVY = new int[TOI_DA];
    public static final int[] KVW = new int[TOI_DA];
    public static final int[] KVH = new int[TOI_DA];

    /**
     * Icon records: absolute position, size, order stamp and kind string.
     */
    public static final int[] BX = new int[TOI_DA];
    public static final int[] BY = new int[TOI_DA];
    public static final int[] BW = new int[TOI_DA];
    public static final int[] BH = new int[TOI_DA];
    public static final int[] BT = new int[TOI_DA];
    public static final String[] BS = new String[TOI_DA];

    /**
     * Text records laid out like the icon ones, with x already shifted for alignment.
     */
    public static final int[] CX = new int[TOI_DA];
    public static final int[] CY = new int[TOI_DA];
    public static final int[] CW = new int[TOI_DA];
    public static final int[] CH = new int[TOI_DA];
    public static final int[] CT = new int[TOI_DA];
    public static final String[] CS = new String[TOI_DA];

    /**
     * Frame records: absolute rectangle, order stamp and kind number.
     */
    public static final int[] KX = new int[TOI_DA];
    public static final int[] KY = new int[TOI_DA];
    public static final int[] KW = new int[TOI_DA];
    public static final int[] KH = new int[TOI_DA];
    public static final int[] KT = new int[TOI_DA];
    public static final int[] KM = new int[TOI_DA];

    public static int soKhung;
    public static int soBieu;
    public static int soChu;
    /**
     * Shared by all three record kinds, so stamps are unique within one pass.
     */
    static int thuTu;
    public static boolean bat;
    public static int trongChuDe;

    public static void xoa() {
        soKhung = 0;
        soBieu = 0;
        soChu = 0;
        thuTu = 0;
    }

    public static void khung(Graphics g, int kind, int x, int y, int w, int h) {
        if (!bat || soKhung >= TOI_DA) {
            return;
        }
        int i = soKhung++;
        KX[i] = x + g.getTranslateX();
        KY[i] = y + g.getTranslateY();
        KW[i] = w;
        KH[i] = h;
        KM[i] = kind;
        KT[i] = thuTu++;
        int cx = g.getClipX() + g.getTranslateX();
        int cy = g.getClipY() + g.getTranslateY();
        int x1 = Math.max(KX[i], cx);
        int y1 = Math.max(KY[i], cy);
        int x2 = Math.min(KX[i] + w, cx + g.getClipWidth());
        int y2 = Math.min(KY[i] + h, cy + g.getClipHeight());
        KVX[i] = x1;
        KVY[i] = y1;
        // Frames are kept even when they miss the clip, so this width or height can be zero or
        // negative; a frame at absolute x 15 and width 10, with a clip spanning 5 to 17, keeps x
        // 15 and width 2.
        KVW[i] = x2 - x1;
        KVH[i] = y2 - y1;
    }

    public static void bieu(Graphics g, String kind, int x, int y, int w, int h) {
        if (!bat || soBieu >= TOI_DA || w <= 0 || h <= 0) {
            return;
        }
        int ax = x + g.getTranslateX();
        int ay = y + g.getTranslateY();
        int cx = g.getClipX() + g.getTranslateX();
        int cy = g.getClipY() + g.getTranslateY();
        // Icons wholly outside the clip are not recorded and use no stamp.
        if (ax + w <= cx || ay + h <= cy || ax >= cx + g.getClipWidth() || ay >= cy + g.getClipHeight()) {
            return;
        }
        int i = soBieu++;
        BX[i] = ax;
        BY[i] = ay;
        BW[i] = w;
        BH[i] = h;
        BS[i] = kind;
        BT[i] = thuTu++;
    }

    public static void chu(Graphics g, String s, int x1, int y1, int w1, int h1, int an) {
        if (!bat || s == null || s.length() == 0 || soChu >= TOI_DA) {
            return;
        }
        // Doi x theo can le: 2 = giua, 1 = phai, con lai = trai.
        int x = x1 + g.getTranslateX()
                - (an == 2 ? w1 / 2 : an == 1 ? w1 : 0);
        int y = y1 + g.getTranslateY();
        int cx = g.getClipX() + g.getTranslateX();
        int cy = g.getClipY() + g.getTranslateY();
        // The clip test uses the aligned x; right-aligned text with x1 100 and w1 40 is tested and
        // stored from x 60.
        if (x + w1 <= cx || y + h1 <= cy ||
                x >= cx + g.getClipWidth() || y >= cy + g.getClipHeight()) {
            return;
        }
        int i = soChu++;
        CX[i] = x;
        CY[i] = y;
        CW[i] = w1;
        CH[i] = h1;
        CS[i] = s;
        CT[i] = thuTu++;
    }
}
