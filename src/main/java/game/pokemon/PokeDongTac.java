package game.pokemon;

/**
 * <p>Một trạng thái hoạt hình. Mỗi trạng thái có nhiều khung xếp thành hàng ngang trong ảnh
 * và dãy thời lượng (tick) riêng; chọn khung theo thời gian trong trạng thái.</p>
 */
public class PokeDongTac {
    public int rongKhung;       // chiều rộng mỗi khung
    public int caoKhung;        // chiều cao mỗi khung
    public int soKhung;         // số khung xếp ngang trong ảnh
    public int[] thoiLuong;     // thoiLuong[k] = số tick của khung k
    public int tongThoiLuong;   // tổng thoiLuong — chu kỳ lặp của trạng thái
    public int yAtlas;          // vị trí dọc khối trạng thái
    public int xAtlas;          // vị trí ngang khối trạng thái
    public int[] dxChan = new int[4];   // độ lệch ngang của điểm chân
    public int[] dyChan = new int[4];   // độ lệch dọc của điểm chân

    /** Khung ứng với thời gian {@code tai}.
     *  @param lap true = lặp vòng theo chu kỳ; false = dừng ở khung cuối. */
    public int khungTai(int tai, boolean lap) {
        int t = tai < 0 ? 0 : tai;
        // Needs tongThoiLuong > 0. The modulo divides by it, and doc forces every duration to at
        // least 1.
        if (t >= tongThoiLuong) {
            if (!lap) return soKhung - 1;
            t = t % tongThoiLuong;
        }

        for (int k = 0; k < soKhung; k++) {
            if (t < thoiLuong[k]) return k;
            t -= thoiLuong[k];
        }
        // Reached only if tongThoiLuong is larger than the sum of thoiLuong.
        return soKhung - 1;
    }

    /**
     * Rows 0 to 3 sit stacked below yAtlas. Any other row falls back to 0. Example: yAtlas 100,
     * caoKhung 32, hang 2 gives 164.
     */
    public int yHang(int hang) {
        int hangHopLe = hang < 0 || hang > 3 ? 0: hang;
        return yAtlas + hangHopLe * caoKhung;
    }
}
