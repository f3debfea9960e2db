/*
 * Maps identity-token arrays to cell indices in image sheets and builds sheet paths. Also derives
 * border and fill colors and tints shaded pixel arrays in place.
 */
package game.pokemon;

public final class AnhUI {

    private AnhUI() {
    }

    public static final int COT_NUT = 5;
    public static final int NUT_THUONG = 0;
    public static final int NUT_NHAN = 1;
    public static final int NUT_TAT = 2;
    public static final int NUT_TRON = 3;
    public static final int NUT_TRON_NHAN = 4;

    /**
     * Single-element arrays that o and nut compare only with ==.
     */
    public static final float[] BONG = new float[1];
    public static final float[][] NUT = {new float[1], new float[1], new float[1], new float[1], new float[1]};

    public static final int O = 96;
    public static final int COT = 8;
    public static final int GOC_NUT = 32;
    public static final int COT_CHIEU = 8;
    public static final int[] CO_CHIEU = {32, 64, 96};

    public static final String TAM_ICON = "/ui/ui_96.png";
    public static final String TAM_NUT = "/ui/nut_96.png";

    /**
     * BONG maps to 0; otherwise returns the index in BieuTuong.HINH, searching from 1, or -1.
     */
    public static int o(float[] anh) {
        if (anh == BONG) return 0;
        float[][] hinh = BieuTuong.HINH;
        for (int i = 1; i < hinh.length; i++) if (hinh[i] == anh) return i;
        return -1;
    }

    public static int nut(float[] anh) {
        for (int i = 0; i < NUT.length; i++) if (NUT[i] == anh) return i;
        return -1;
    }

    public static String tamChieu(boolean phepThuat, int heIdx) {
        return (phepThuat ? "/ui/chieu_tron_" : "/ui/chieu_") + heIdx + ".png";
    }

    /**
     * Adds the lengths of all earlier rows of PokeChieu.TEN to i: with rows of 4 and 5 names, he 2
     * and i 1 give 10.
     */
    public static int oChieu(int he, int i) {
        String[][] t = PokeChieu.TEN;
        if (he < 0 || he >= t.length || i < 0 || i >= t[he].length) return -1;
        int ot = i;
        for (int k = 0; k < he; k++) ot += t[k].length;
        return ot;
    }

    public static int vien(int quality, int rgb, int toi) {
        if (quality == 0) return 0x5A1A14;
        // Brightness 3r + 6g + b runs 0 to 2550; only colors above 2250, like white at 2550, use
        // the darkened toi color.
        int b = ((rgb >> 16) & 0xFF) * 3 + ((rgb >> 8) & 0xFF) * 6 + (rgb & 0xFF);
        return b > 2250 ? toi(toi) : toi(rgb);
    }

    public static int mau(int quality, int rgb) {
        return quality == 0 ? 0xE8412C : rgb;
    }

    /**
     * Integer scaling to 45 percent turns 0xFF into 114.
     */
    public static int toi(int rgb) {
        return (((rgb >> 16) & 0xFF) * 45 / 100) << 16
                | (((rgb >> 8) & 0xFF) * 45 / 100) << 8
                | ((rgb & 0xFF) * 45 / 100);
    }

    private static int tron(int a, int b, int t) {
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        return ((ar + (((br - ar) * t) >> 8)) << 16)
                | ((ag + (((bg - ag) * t) >> 8)) << 8)
                | (ab + (((bb - ab) * t) >> 8));
    }

    /**
     * Uses the red channel as a shade: below 140 it blends r2 toward r1 (red 70 gives t 128,
     * halfway), above that r1 toward white. Transparent pixels become 0.
     */
    public static void to(int[] pixel, int co, int r1, int r2) {
        for (int i = 0; i < co; i++) {
            int px = pixel[i];
            int alpha = px >>> 24;
            if (alpha == 0) {
                pixel[i] = 0;
                continue;
            }
            int mau = ((px >> 16) & 0xFF) < 140
                    ? tron(r2, r1, ((px >> 16) & 0xFF) * 256 / 140)
                    : tron(r1, 0x00FFFFFF, (((px >> 16) & 0xFF) - 140) * 256 / 115);
            pixel[i] = (alpha << 24) | mau;
        }
    }
}
