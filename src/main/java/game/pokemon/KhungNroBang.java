/*
 * Holds fixed lookup data: named int constants, two resource paths and two arrays filled once in a
 * static block. Nothing here changes after class initialization and no instance can be made, so
 * callers read the static members directly.
 */
package game.pokemon;

public final class KhungNroBang {
    /**
     * The constants from TAM (0) to MUI_PHAI (45) cover every value 0 through 45. The value 8 is
     * held by both TOOLTIP and COT_ICON. GIUA has exactly 46 entries, one per value.
     */
    public static final int CHAM = 40;
    public static final int CONG_TAC_BAT = 44;
    public static final int CONG_TAC_TAT = 43;
    public static final int CUON = 36;
    public static final int CUON_NUM = 37;
    public static final int DAY_EXP = 34;
    public static final int DAY_HP = 32;
    public static final int DAY_LA = 35;
    public static final int DAY_PP = 33;
    public static final int DINH = 41;
    public static final int DONG = 38;
    public static final int HANG = 5;
    public static final int HANG_CHON = 6;
    public static final int HANG_NHAN = 7;
    public static final int HOP = 2;
    public static final int LUI = 39;
    public static final int MUI_PHAI = 45;
    public static final int NUM_TRUOT = 42;
    public static final int NUT_CAM = 10;
    public static final int NUT_CAM_NHAN = 11;
    public static final int NUT_DA = 20;
    public static final int NUT_DA_NHAN = 21;
    public static final int NUT_DO = 16;
    public static final int NUT_DO_NHAN = 17;
    public static final int NUT_GIAY = 18;
    public static final int NUT_GIAY_NHAN = 19;
    public static final int NUT_GO = 22;
    public static final int NUT_GO_NHAN = 23;
    public static final int NUT_LA = 14;
    public static final int NUT_LA_NHAN = 15;
    public static final int NUT_XANH = 12;
    public static final int NUT_XANH_NHAN = 13;
    public static final int O = 26;
    public static final int O_CHON = 27;
    public static final int O_KHOA = 29;
    public static final int O_SANG = 30;
    public static final int O_TRONG = 28;
    public static final int RANH = 31;
    /**
     * SO_ICON is 80, which lies outside 0 through 45, so it is not a position in GIUA.
     */
    public static final int SO_ICON = 80;
    public static final int TAB = 24;
    public static final int TAB_CHON = 25;
    public static final int TAM = 0;
    public static final int TAM_TOI = 1;
    public static final String TAM_ICON = "/nro/icon.png";
    public static final String TAM_KHUNG = "/nro/khung.png";
    public static final int THE = 3;
    public static final int THE_TOI = 4;
    public static final int TOOLTIP = 8;
    /**
     * COT_ICON shares the value 8 with TOOLTIP but is a separate constant, so changing one leaves
     * the other as it is.
     */
    public static final int COT_ICON = 8;
    public static final int BIEN = 9;
    /**
     * Positions 0 through 37 hold real values, and positions 38 (DONG) through 45 (MUI_PHAI) are
     * -1.
     */
    public static final int[] GIUA;

    /**
     * Being final fixes only the array reference, so the elements of MANH and GIUA can still be
     * overwritten by any caller.
     */
    public static final short[] MANH;

    static {
        // Both final arrays are assigned once here when the class initializes, before any code can
        // read them.
        GIUA = new int[]{15917236, 2824720, 15917236, 15323808, 2759698, 15917236, 16509360, 15191964,
                2824720, 13120032, 15238686, 12081680, 3106500, 1983126, 3577390, 1993250, 13120032, 9312782, 15389600,
                14467210, 9079442, 5921378, 8011288, 5121550, 9325086, 15917236, 3022356, 3810838, 2365198, 4868690,
                15191964, 2364940, 14692382, 3832024, 15909402, 4894778, 3810324, 15910222, -1, -1, -1, -1, -1, -1, -1, -1};

        MANH = new short[]{0, 0, 40, 40, 12, 12, 12, 12, 0, 41, 0, 40, 40, 12, 12, 12, 12, 0, 82, 0, 32,
                32, 8, 8, 8, 8, 0, 115, 0, 16, 16, 4, 4, 4, 4, 0, 132, 0, 16, 16, 4, 4, 4, 4, 0, 149, 0, 16, 16, 4, 4, 4, 4,
                0, 166, 0, 16, 16, 4, 4, 4, 4, 0, 0, 41, 16, 16, 4, 4, 4, 4, 0, 17, 41, 14, 14, 3, 3, 3, 3, 0, 32, 41, 28,
                18, 10, 6, 10, 6, 0, 61, 41, 16, 16, 5, 5, 5, 5, 0, 78, 41, 16, 16, 5, 5, 5, 5, 0, 95, 41, 16, 16, 5, 5, 5,
                5, 0, 112, 41, 16, 16, 5, 5, 5, 5, 0, 129, 41, 16, 16, 5, 5, 5, 5, 0, 146, 41, 16, 16, 5, 5, 5, 5, 0, 163,
                41, 16, 16, 5, 5, 5, 5, 0, 0, 60, 16, 16, 5, 5, 5, 5, 0, 17, 60, 16, 16, 5, 5, 5, 5, 0, 34, 60, 16, 16, 5,
                5, 5, 5, 0, 51, 60, 16, 16, 5, 5, 5, 5, 0, 68, 60, 16, 16, 5, 5, 5, 5, 0, 85, 60, 16, 16, 5, 5, 5, 5, 0,
                102, 60, 16, 16, 5, 5, 5, 5, 0, 119, 60, 16, 16, 5, 5, 5, 5, 0, 136, 60, 16, 16, 5, 5, 5, 5, 0, 153, 60, 16,
                16, 5, 5, 5, 5, 0, 170, 60, 16, 16, 5, 5, 5, 5, 0, 0, 77, 16, 16, 5, 5, 5, 5, 0, 17, 77, 16, 16, 5, 5, 5, 5,
                0, 34, 77, 12, 12, 3, 3, 3, 3, 0, 47, 77, 8, 8, 2, 2, 2, 2, 0, 56, 77, 4, 5, 0, 2, 0, 2, 0, 61, 77, 4, 5, 0,
                2, 0, 2, 0, 66, 77, 4, 5, 0, 2, 0, 2, 0, 71, 77, 4, 5, 0, 2, 0, 2, 0, 76, 77, 8, 8, 2, 2, 2, 2, 0, 85, 77,
                8, 8, 2, 2, 2, 2, 0, 94, 77, 16, 16, 0, 0, 0, 0, 1, 111, 77, 16, 16, 0, 0, 0, 0, 1, 128, 77, 7, 7, 0, 0, 0,
                0, 1, 136, 77, 6, 6, 0, 0, 0, 0, 1, 143, 77, 10, 14, 0, 0, 0, 0, 1, 154, 77, 26, 14, 0, 0, 0, 0, 1, 0, 94,
                26, 14, 0, 0, 0, 0, 1, 27, 94, 6, 9, 0, 0, 0, 0, 1};
    }

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private KhungNroBang() {
    }
}
