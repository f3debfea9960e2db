package game.pokemon;

import game.render.screen.RMS;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Kho sprite Pokémon tải từ máy chủ. Mỗi gói "HTPK" (GoiSprite) nằm trong RMS tên KHO + khoá
 * (tenKhoa, ví dụ "0025s"); bảng LRU (KhoSpriteLru) lưu ở RMS KHO và giữ tổng dung lượng trong
 * ngân sách.
 * <p>
 * Gói tới từng khúc qua lệnh -126/0 (LoaiMang.docLoai): tong là độ dài cả gói (0 = máy chủ không
 * có sprite này), dai là vị trí của khúc trong gói. Khúc kết thúc ở tong thì gói được đọc và lưu.
 */
public final class KhoSprite {
    private KhoSprite() {
    }

    static final String KHO = "htbbSprite";

    /** Tắt thì xin() không gửi gì; ManPokedex tắt khi vẽ lưới chân dung. */
    public static boolean choXin = true;

    private static KhoSpriteLru lru;
    /** Khoá -> Hashtable entry của gói đã đọc. */
    private static final Hashtable goi = new Hashtable();
    /** Khoá đã xin trong phiên. */
    private static final Hashtable daXin = new Hashtable();
    /** Khoá -> gói đang ghép. */
    private static final Hashtable dangTai = new Hashtable();

    private static KhoSpriteLru bang() {
        if (lru == null) {
            lru = new KhoSpriteLru(KhoSpriteLru.NGAN_SACH_MAC_DINH);
            // Loaded lazily from RMS on first use.
            lru.doc(RMS.loadRMS(KHO));
        }
        return lru;
    }

    public static void xin(int dex) {
        xin(dex, false);
    }

    /** Xin sprite một lần mỗi phiên; gửi không được thì lần gọi sau xin lại. */
    public static void xin(int dex, boolean shiny) {
        String khoa = PokeBody.tenKhoa(dex, shiny);
        if (!choXin || daXin.containsKey(khoa)) return;
        // Marked only after a successful send, so a failed send is retried on the next call.
        if (LoaiMang.guiXinSprite(dex, shiny)) daXin.put(khoa, khoa);
    }

    /** Dữ liệu entry ten của gói khoa; null khi kho không có. */
    public static byte[] docTep(String khoa, String ten) {
        Hashtable g = (Hashtable) goi.get(khoa);
        if (g == null) {
            // Checked against the LRU table before RMS is read, so a key the table has dropped is
            // not read.
            if (!bang().co(khoa)) return null;
            g = GoiSprite.doc(RMS.loadRMS(KHO + khoa), 0);
            if (g == null) return null;
            goi.put(khoa, g);
        }
        // Every read, cached or not, touches the key in the LRU table.
        bang().dung(khoa);
        return (byte[]) g.get(ten);
    }

    /** Nhận một khúc; trả về sprite khi gói vừa ghép xong và hợp lệ, không thì 0. */
    public static int nhanKhuc(int sprite, boolean shiny, int tong, int dai, byte[] khuc) {
        String khoa = PokeBody.tenKhoa(sprite, shiny);
        // A total of 0 or less also drops any half-built buffer for this key.
        if (tong <= 0) {
            dangTai.remove(khoa);
            return 0;
        }
        byte[] raw = (byte[]) dangTai.get(khoa);
        // A new total starts a fresh buffer, and chunks received for an earlier size are
        // discarded.
        if (raw == null || raw.length != tong) {
            raw = new byte[tong];
            dangTai.put(khoa, raw);
        }
        System.arraycopy(khuc, 0, raw, dai, khuc.length);
        // Completion is decided by the chunk that reaches tong. For example, with tong 5000, a
        // chunk at dai 4096 of 904 bytes ends it.
        if (dai + khuc.length < tong) return 0;
        dangTai.remove(khoa);
        Hashtable g = GoiSprite.doc(raw, sprite);
        if (g == null) return 0;
        goi.put(khoa, g);
        // The package is kept in memory before saving, so a failed save still leaves it usable
        // this session.
        luu(khoa, raw);
        return sprite;
    }

    private static void luu(String khoa, byte[] raw) {
        try {
            RMS.saveRMS(KHO + khoa, raw);
            // Keys pushed out of the budget are removed from memory and RMS. The table is written
            // last so it lists only stored packages.
            Vector roi = bang().them(khoa, raw.length);
            for (int i = 0; i < roi.size(); i++) {
                String k = (String) roi.elementAt(i);
                goi.remove(k);
                RMS.DeleteRMS(KHO + k);
            }
            RMS.saveRMS(KHO, bang().ghi());
        } catch (Throwable t) {
        }
    }

    /** Phiên mới: cho xin lại và bỏ các gói đang ghép dở. */
    public static void datLaiPhien() {
        daXin.clear();
        dangTai.clear();
    }
}
