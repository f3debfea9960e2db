/*
 * Holds fixed lookup tables for the moves of five rows (anh), giving each move (muc) a display
 * name, a type code, an icon index and a description. The four tables have the same shape: every
 * row has 9 entries except row 2, which has 11. The accessors check the index pair once through co
 * and then read the matching table. An out-of-range pair returns a neutral value (null, 0 or "")
 * instead of throwing.
 */
package game.pokemon;

/**
 * Bảng chiêu theo [anh][muc]: tên, hệ, hình và mô tả.
 */
public final class PokeChieu {

    public static final int CAP_TOI_DA = 9;

    /** Tên chiêu [anh][muc]. */
    public static final String[][] TEN = {
        {"Cào",          "Than hồng",        "Nanh lửa",      "Xoáy lửa",        "Màn khói",
         "Vũ điệu kiếm", "Súng phun lửa",    "Vuốt rồng",     "Đại hỏa"},
        {"Húc",          "Roi dây leo",      "Lá dao",        "Bom bùn",         "Tự vệ",
         "Sinh trưởng",  "Bom hạt",          "Bão lá",        "Tia mặt trời"},
        {"Húc",          "Tấn công nhanh",   "Cắn",           "Sao băng",        "Mong ước",
         "Nghỉ ngơi",    "Phước lành hồi sinh","Chia sẻ nỗi đau","Đuôi sắt",      "Bứt phá cuối cùng","Tia phá hủy"},
        {"Húc",          "Súng nước",        "Bong bóng",     "Xoáy nước",       "Phá mai",
         "Rút vào mai",  "Đuôi nước",        "Bơm nước",      "Đại pháo nước"},
        {"Tia lửa điện", "Sóng điện",        "Cầu điện",      "Tia chớp",        "Nhanh nhẹn",
         "Nạp điện",     "Lưới điện",        "Sấm sét",       "Đâm sầm điện"},
    };

    /** Hệ của chiêu [anh][muc]. */
    public static final byte[][] HE = {
        {0, 1, 1, 1, 0, 0, 1, 14, 1},
        {0, 4, 4, 7, 0, 0, 4, 4, 4},
        {0, 0, 15, 0, 0, 10, 0, 13, 16, 0, 0},
        {0, 2, 2, 2, 0, 2, 2, 2, 2},
        {3, 3, 3, 3, 10, 3, 3, 3, 3},
    };

    /** Chỉ số hình (icon) của chiêu [anh][muc]. */
    public static final byte[][] HINH = {
        {1, 2, 3, 4, 5, 6, 7, 1, 8},
        {0, 9,10,11,12, 6,11, 4,13},
        {0,14, 3,15,16,17,18,19,20, 8, 7},
        {0,21,22, 4, 6,12,23, 7, 8},
        {24,23,11,7,14,25,26, 5, 0},
    };

    // Mô tả tác dụng
    public static final String[][] MO_TA = {
        {"Cào bằng móng vuốt sắc.","Phun tàn lửa nhỏ vào đối thủ.","Cắn bằng nanh rực lửa.",
         "Cuốn đối thủ trong xoáy lửa.","Tung màn khói che mắt, đánh xuyên giáp.",
         "Xoay lưỡi kiếm quanh mình, phản một phần sát thương.","Phun luồng lửa dữ dội.","Cào bằng vuốt rồng sắc bén.",
         "Ngọn lửa hình chữ đại thiêu rụi mọi thứ."},
        {"Lao vào húc đối thủ.","Quất đối thủ bằng dây leo.","Phóng lá sắc như dao.","Ném bùn độc vào đối thủ.",
         "Thủ thế tăng phòng thủ.","Hấp thụ ánh nắng, tăng sức tấn công.","Bắn mưa hạt giống nổ tung.","Cuốn đối thủ trong bão lá.",
         "Gom ánh nắng rồi bắn tia mặt trời."},
        {"Lao vào húc đối thủ.","Lao tới cực nhanh, ra đòn trước.","Cắn bằng răng sắc.","Bắn sao không bao giờ trượt.",
         "Ước nguyện hồi HP và PP.","Ngủ một giấc hồi tinh thần.","Hồi sinh đồng đội đã gục.","Chia sẻ thiệt hại sang PP.",
         "Quất đuôi cứng như thép.","Tung đòn quyết định cuối cùng.","Bắn tia năng lượng hủy diệt."},
        {"Lao vào húc đối thủ.","Phun tia nước mạnh.","Thổi bong bóng vào đối thủ.","Nhốt đối thủ trong xoáy nước.",
         "Phá mai, choáng đối thủ.","Rút vào mai tăng phòng thủ.","Quất đuôi tạo sóng nước.","Bơm nước áp lực cực mạnh.",
         "Pháo nước công suất tối đa."},
        {"Phóng tia lửa điện nhỏ.","Bắn sóng điện không trượt.","Ném cầu điện vào đối thủ.","Phóng tia chớp cực mạnh.",
         "Đòn đánh kèm hiệu ứng độc.","Nạp điện, tăng độc tính đòn đánh.","Giăng lưới điện bắt đối thủ.",
         "Gọi sấm sét đánh xuống.","Phủ điện toàn thân lao vào đối thủ."},
    };

    /**
     * The private constructor stops instances from being made, since every member is static.
     */
    private PokeChieu() {}

    /**
     * Both indices are checked against the shape of TEN only. This is enough for HE, HINH and
     * MO_TA because their row lengths match TEN row by row. For example, co(2, 10) is true because
     * row 2 has 11 entries, co(0, 9) is false, and co(5, 0) is false because there are only rows 0
     * to 4.
     */
    private static boolean co(int anh, int muc) {
        // The order of the && terms matters: anh is range-checked before TEN[anh] is read.
        // Short-circuiting then turns a negative or too-large anh into false instead of an
        // ArrayIndexOutOfBoundsException.
        return anh >= 0 && anh < TEN.length && muc >= 0 && muc < TEN[anh].length;
    }

    /** Tên chiêu, hoặc null nếu không có. */
    public static String ten(int anh, int muc) { return co(anh, muc) ? TEN[anh][muc] : null; }

    /** Hệ của chiêu, hoặc 0 nếu không có. */
    public static int he(int anh, int muc) { return co(anh, muc) ? HE[anh][muc] : 0; }

    /** Chỉ số hình của chiêu, hoặc 0 nếu không có. */
    public static int hinh(int anh, int muc) { return co(anh, muc) ? HINH[anh][muc] : 0; }

    /** Mô tả tác dụng của chiêu, hoặc "" nếu không có. */
    public static String moTa(int anh, int muc) { return co(anh, muc) ? MO_TA[anh][muc] : ""; }
}
