package game.pokemon;

/**
 * Đếm số lần ghi và giữ dòng ghi cuối.
 */
public final class VeTay {
    private VeTay() {}

    /**
     * Only the latest line is kept; older lines are overwritten.
     */
    public static String cuoi; // dòng ghi mới nhất
    public static int dem;

    public static void ghi(String s) {
        dem++;
        cuoi = s;
    }

    public static void xoa() {
        dem = 0;
        cuoi = null;
    }
}
