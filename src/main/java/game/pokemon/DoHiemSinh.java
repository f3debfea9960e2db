package game.pokemon;

/**
 * Bậc hiếm của vật phẩm, danh hiệu và trang bị: tên, màu và bảng màu phụ kiện.
 */
public final class DoHiemSinh {

    private DoHiemSinh() {}

    // ---- Bậc -------------------------------------------------------------
    public static final int THUONG      = 0;
    /**
     * Tier values double as indices into TEN, MAU, NHAT, SANG, VIEN_DONG and the rows of PHU_KIEN,
     * so every per-tier table must keep SO_BAC entries in this order.
     */
    public static final int HIEM        = 1;
    public static final int QUY         = 2;
    public static final int SU_THI      = 3;
    public static final int HUYEN_THOAI = 4;
    public static final int TRANG_TRI   = 5;
    public static final int SO_BAC      = 6;

    public static final String[] TEN = {
        "Thường", "Hiếm", "Quý", "Sử thi", "Huyền thoại", "Trang trí"
    };
    /** Màu nhãn theo bậc. */
    public static final int[] MAU = {6253434, 2326586, 2320064, 8078806, 12147214, 9071104};
    /** Màu nhạt theo bậc. */
    public static final int[] NHAT = {15659509, 14874085, 14937852, 15657212, 16772827, 16774608};
    /** Màu sáng theo bậc. */
    public static final int[] SANG = {15922423, 8315018, 9226495, 13482239, 16761963, 16769136};
    /** Chỉ bậc Huyền thoại mới có viền động. */
    public static final boolean[] VIEN_DONG = {false, false, false, false, true, false};

    /**
     * One row of five colors per tier, indexed by the tier constants above.
     */
    public static final int[][] PHU_KIEN = {
        { 3818064, 10134192, 14212324, 16777215, 9414856 },
        { 1194524, 2787902, 5425254, 12776136, 16777215 },
        { 1192032, 2777272, 4759800, 12116223, 16777215 },
        { 3149898, 6958240, 10771688, 14729471, 16769136 },
        { 4857862, 11819536, 15764008, 16767136, 16777215 },
        { 4862472, 13144088, 16764992, 16775368, 16777215 }
    };

    /** Chỉ số vật phẩm -> bậc hiếm. */
    public static final int[] BAC_VAT_PHAM = {
        THUONG, SU_THI, QUY, HIEM, SU_THI, TRANG_TRI, HUYEN_THOAI, HIEM
    };
    /** Chỉ số danh hiệu -> bậc hiếm. */
    public static final int[] BAC_DANH_HIEU = { THUONG, HIEM, SU_THI, HUYEN_THOAI };

    /** Tên bậc trang bị. */
    public static final String[] TEN_BAC_TRANG_BI = {
        "Sơ cấp", "Đồng", "Bạc", "Vàng", "Bạch kim", "Kim cương",
        "Chuyên gia", "Tinh anh", "Huyền thoại", "Thần thoại", "Tối thượng"
    };
    /** Màu bậc trang bị. */
    public static final int[] MAU_BAC_TRANG_BI = {
        10133672, 13140040, 13687008, 16306224, 15004927, 7919864,
        5425254, 10771688, 15764008, 16271464, 16777215
    };

    /** Bậc hiếm của vật phẩm; chỉ số ngoài bảng trả về THUONG. */
    public static int bacVatPham(int d) {
        // Same index guard as bacVatPham: a negative or too-large index falls back to THUONG
        // instead of throwing.
        return d >= 0 && d < BAC_VAT_PHAM.length ? BAC_VAT_PHAM[d] : THUONG;
    }

    public static int bacDanhHieu(int i) {
        return i >= 0 && i < BAC_DANH_HIEU.length ? BAC_DANH_HIEU[i] : THUONG;
    }

    /**
     * Clamps an out-of-range tier to THUONG so it can index the per-tier tables safely, e.g.
     * kep(9) gives 0.
     */
    static int kep(int b) { return b < 0 || b >= TEN.length ? 0 : b; }
}
