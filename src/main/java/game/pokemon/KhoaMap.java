/*
 * Holds per-map lock and auto-play flags sent by the server under command -108, and turns them
 * into labels and notices. nhan parses a message into a fresh Hashtable keyed by map id and swaps
 * it in whole, so readers see either the old table or the new one; dat and xoa edit it locally.
 * Each value is an Object[] of a flag Integer, a requirement text and a reason text, and the query
 * methods test bits of that flag.
 */
package game.pokemon;

import java.util.Hashtable;

import network.Message;

public final class KhoaMap {

    public static final int LENH = -108;
    public static final int CO_KHOA = 0x01;
    public static final int CO_KHONG_TU_DONG = 0x02;
    public static final String TIEN_TO = "Khoá: ";

    private static Hashtable bang = new Hashtable();
    public static int soNhan;

    private KhoaMap() {}

    public static boolean nhan(Message tin) {
        if (tin.command != LENH) return false;
        try {
            tin.reader().readByte();  // bo qua byte dau
            short n = tin.reader().readShort();
            Hashtable moi = new Hashtable();
            // Each group's single data array is shared by all k map ids listed after it.
            for (int i = 0; i < n; i++) {
                byte cau = tin.reader().readByte();
                String yc = tin.reader().readUTF();
                String lyDo = tin.reader().readUTF();
                short k = tin.reader().readShort();
                Object[] d = new Object[3];
                d[0] = new Integer(cau);
                d[1] = yc;
                d[2] = lyDo;
                for (int j = 0; j < k; j++) {
                    moi.put(new Integer(tin.reader().readShort()), d);
                }
            }
            // Assigned only after the whole message parses; a read error jumps to the catch and
            // keeps the previous table, yet the method still reports the command as handled.
            bang = moi;
            soNhan++;
        } catch (Throwable t) { }
        return true;
    }

    public static void dat(int map, int co, String yeuCau, String lyDo) {
        bang.put(new Integer(map), new Object[] { new Integer(co), yeuCau, lyDo });
    }

    public static void xoa() { bang = new Hashtable(); }

    private static Object[] lay(int map) {
        return (Object[]) bang.get(new Integer(map));
    }

    private static int co(int map) {
        Object[] d = lay(map);
        // A map with no entry counts as flag 0: neither locked nor blocked from auto.
        return d == null ? 0 : ((Integer) d[0]).intValue();
    }

    public static boolean khoa(int map) { return (co(map) & CO_KHOA) != 0; }

    public static boolean tuDongKhoa(int map) {
        return (co(map) & CO_KHONG_TU_DONG) != 0;
    }

    public static String yeuCau(int map) {
        Object[] d = lay(map);
        // The requirement text is returned only while the lock bit is set, otherwise empty.
        return d != null && khoa(map) ? (String) d[1] : "";
    }

    public static String lyDoTuDong(int map) {
        Object[] d = lay(map);
        if (d == null || !tuDongKhoa(map)) return "";
        String ly = (String) d[2];
        // Example: with reason "x" the text ends in ": x"; with a null or empty reason it ends in
        // a period.
        return "Bản đồ này không cho phép tự động đánh"
                + (ly == null || ly.length() == 0 ? "." : ": " + ly);
    }

    public static String nhan(int map, String ten) {
        StringBuffer sb = new StringBuffer();
        // The prefix added here is what laHangKhoa later detects in a label.
        if (khoa(map)) sb.append(TIEN_TO);
        sb.append(ten);
        sb.append(tuDongKhoa(map) ? " · Không AUTO" : " · AUTO");
        return sb.toString();
    }

    public static boolean laHangKhoa(String text) {
        return text != null && text.startsWith(TIEN_TO);
    }

    public static void baoKhoa(int map) {
        String yc = yeuCau(map);
        // Falls back to a generic message when the map has no requirement text.
        DungDo.bao(yc.length() > 0 ? yc : "Bản đồ này đang khoá.", 2);
    }

    /** Cấm tự động khi map đánh dấu cấm tự động. Trả {@code true} nếu đã báo chặn. */
    public static boolean chanTuDong(int map) {
        if (!tuDongKhoa(map)) return false;
        DungDo.bao(lyDoTuDong(map), 2);
        return true;
    }
}
