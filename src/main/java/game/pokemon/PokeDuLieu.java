package game.pokemon;

/**
 * <p>Dữ liệu hoạt hình của một pokemon, đọc từ mảng byte.</p>
 *
 * <p>Nội dung: các dòng tác (kích thước khung, thời lượng từng khung, vị trí trong ảnh, điểm chân),
 * cờ có khung thật, ánh xạ trạng thái sang dòng tác, cao trên gốc và dữ liệu neo (nếu có).</p>
 */
public class PokeDuLieu {
    /**
     * doiTick scales ticks by 60/25. Example: 50 ticks gives 120 units, and 1 tick gives 2 because
     * 2.4 truncates.
     */
    public static final int TICK_MOI_GIAY = 25;     // 25 tick = 1 giây
    public static final int DON_VI_THOI_LUONG = 60; // đơn vị thời lượng khung
    public static final int SO_DONG_TAC = 6;        // 0 đứng · 1 chạy · 2 đánh gần · 3 đánh xa · 4 trúng đòn · 5 gục ngã
    /** Dòng tác có lặp vòng hay không (trúng đòn và gục ngã thì không). */
    public static boolean laDongTacLap(int dong) { return dong != TRUNG_DON && dong != GUC_NGA; }
    public static final int DUNG = 0, CHAY = 1, DANH_GAN = 2, DANH_XA = 3, TRUNG_DON = 4, GUC_NGA = 5, BYTE_NEO = 8;

    public int phienBan;
    public PokeDongTac[] dongTac;
    public boolean[] coThat = new boolean[SO_DONG_TAC]; // trạng thái có khung thật trong ảnh hay không
    public int[] anhDongTac = new int[SO_DONG_TAC];     // trạng thái dùng dòng tác nào trong dongTac
    public int caoTrenGoc;
    public byte[][] neo;                                // neo[k] = dữ liệu neo của dòng tác k; null nếu không có

    /** Đọc dữ liệu từ mảng byte. Trả null nếu không hợp lệ. */
    public static PokeDuLieu doc(byte[] b) {
        // Byte 0 is the version and byte 1 is the row count. Multi-byte fields are big-endian
        // through u16.
        if (b == null || b.length < 2) return null; // đủ để đọc phiên bản và số dòng tác
        try {
            PokeDuLieu d = new PokeDuLieu();
            d.phienBan = u8(b, 0);
            if (d.phienBan != 1 && d.phienBan != 2) return null;
            int i = 1;
            int n = u8(b, i++);
            if (n <= 0) return null;
            d.dongTac = new PokeDongTac[n];
            for (int p = 0; p < n; p++) {
                PokeDongTac f = new PokeDongTac();
                f.rongKhung = u16(b, i);           i += 2;
                f.caoKhung = u16(b, i);            i += 2;
                f.soKhung = u8(b, i++);
                // Zero sizes or frame counts reject the whole record, which keeps later divisions
                // and array sizes valid.
                if (f.soKhung <= 0 || f.rongKhung <= 0 || f.caoKhung <= 0) return null;
                f.thoiLuong = new int[f.soKhung];
                f.tongThoiLuong = 0;
                for (int k = 0; k < f.soKhung; k++) {
                    int t = u8(b, i++);
                    // A zero duration becomes 1, so tongThoiLuong is never 0 when khungTai takes a
                    // modulo of it.
                    if (t <= 0) t = 1;
                    f.thoiLuong[k] = t;
                    f.tongThoiLuong += t;
                }
                f.yAtlas = u16(b, i); i += 2;
                if (d.phienBan >= 2) { f.xAtlas = u16(b, i); i += 2; }  // chỉ phiên bản 2 có xAtlas
                // Foot offsets are read as signed bytes, so each is in the range -128 to 127.
                for (int e = 0; e < 4; e++) f.dxChan[e] = b[i++];
                for (int e = 0; e < 4; e++) f.dyChan[e] = b[i++];
                d.dongTac[p] = f;
            }
            // coThat: 1 byte mỗi trạng thái; hết dữ liệu thì false
            for (int p = 0; p < SO_DONG_TAC; p++) d.coThat[p] = (i < b.length) && (b[i++] != 0);
            // anhDongTac: 1 byte mỗi trạng thái; hết dữ liệu thì dùng chính chỉ số trạng thái
            for (int p = 0; p < SO_DONG_TAC; p++) {
                int k = (i < b.length) ? u8(b, i++) : p;
                // Example: with n=3, a stored index 7 for state 4 becomes 0, and for state 1 it
                // becomes 1.
                if (k >= n) k = (p < n) ? p : 0;      // chỉ số ngoài phạm vi
                d.anhDongTac[p] = k;
            }
            // Optional trailing field. It stays 0 when fewer than two bytes remain.
            if (i + 2 <= b.length) { d.caoTrenGoc = u16(b, i); i += 2; }
            boolean coNeo = (i < b.length) && (b[i] == 'N');   // byte 'N' đánh dấu có dữ liệu neo
            if (coNeo) {
                i++;
                d.neo = new byte[n][];
                for (int p = 0; p < n; p++) {
                    // Each frame holds 32 bytes of anchor data.
                    int sz = d.dongTac[p].soKhung * 32;
                    // If any row is short, all anchor data is dropped, never kept in part.
                    if (i + sz > b.length) { d.neo = null; break; }
                    d.neo[p] = new byte[sz];
                    System.arraycopy(b, i, d.neo[p], 0, sz);
                    i += sz;
                }
            }
            return d;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null; // dữ liệu bị cắt ngắn
        }
    }

    private static int u8(byte[] b, int i) { return b[i] & 0xFF; }
    private static int u16(byte[] b, int i) { return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF); }

    public PokeDongTac layDongTac(int dong) {
        // An out-of-range row falls back to row 0.
        int dongHopLe = dong < 0 || dong >= dongTac.length ? 0: dong;
        return dongTac[dongHopLe];
    }

    /** Dòng tác mà trạng thái đó dùng. */
    public int anhCua(int dong) {
        int dongHopLe = dong < 0 || dong >= dongTac.length ? 0: dong;
        // The bound is dongTac.length and not SO_DONG_TAC. A row beyond the six states maps to
        // itself, and with fewer than six rows a higher state falls back to 0.
        return (dongHopLe < SO_DONG_TAC) ? anhDongTac[dongHopLe] : dongHopLe;
    }

    /** Đổi số tick sang đơn vị thời lượng khung. */
    public static int doiTick(int tick) {
        int t = (tick < 0) ? 0 : tick;
        // Negative ticks count as 0. Ticks above about 35 million overflow int during the
        // multiplication.
        return t * DON_VI_THOI_LUONG / TICK_MOI_GIAY;
    }
}
