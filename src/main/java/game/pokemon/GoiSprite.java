/*
 * Packs named byte blocks into one sprite bundle and reads them back: a nine-byte header of the
 * "HTPK" magic, format version, big-endian dex number, shiny flag and entry count, then for each
 * entry a modified-UTF name, an int length and the raw bytes. tao writes this layout, doc parses
 * it with size checks, the small accessors read header fields straight from the array, and
 * khoaTuDuongDan turns a resource path into a short key.
 */
package game.pokemon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

/**
 * Định dạng gói sprite riêng của trò chơi: đầu "HTPK", phiên bản, dex,
 * cờ shiny rồi danh sách entry tên -> dữ liệu.
 */
public final class GoiSprite {
    private GoiSprite() {}

    public static final int PHIEN_BAN = 1;
    /** Kích thước tối đa của một entry. */
    static final int TEP_TOI_DA = 256 * 1024;

    /**
     * Nine bytes is the whole fixed header, so the field readers below never index past it.
     */
    public static boolean dauHopLe(byte[] raw) {
        return raw != null && raw.length >= 9
                && raw[0] == 'H' && raw[1] == 'T'
                && raw[2] == 'P' && raw[3] == 'K';
    }

    public static int shiny(byte[] raw) {
        return dauHopLe(raw) ? (raw[7] & 0xff) : -1;
    }

    public static int dex(byte[] raw) {
        // Read as signed: bytes 0x01 0x2C give 300, while values from 0x8000 up come out negative.
        return dauHopLe(raw) ? (short) ((raw[5] & 0xff) << 8 | (raw[6] & 0xff)) : -1;
    }

    /**
     * Đọc gói và kiểm tra kích thước từng entry trước khi cấp phát.
     * Trả về Hashtable[UTF entry -> byte[]] hoặc null khi gói không hợp lệ
     * hay không có entry .dl.
     */
    public static Hashtable doc(byte[] raw, int kyVong) {
        if (!dauHopLe(raw)) return null;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
            in.skip(4);
            if (in.readUnsignedByte() != PHIEN_BAN) return null;
            int dex = in.readShort();
            in.readUnsignedByte(); // shiny
            // A kyVong of zero or less accepts any dex.
            if (kyVong > 0 && dex != kyVong) return null;
            int soEntry = in.readUnsignedByte();
            Hashtable entries = new Hashtable();
            boolean coDl = false;
            for (int i = 0; i < soEntry; i++) {
                String ten = in.readUTF();
                int n = in.readInt();
                // The declared length is checked against both the cap and the bytes left before
                // allocating, so a bogus length cannot force a huge array; any other short read
                // throws and ends as null.
                if (n < 0 || n > TEP_TOI_DA || n > in.available()) return null;
                byte[] data = new byte[n];
                in.readFully(data);
                // A repeated name replaces the earlier entry.
                entries.put(ten, data);
                if (ten.endsWith(".dl")) coDl = true;
            }
            return coDl ? entries : null;
        } catch (Throwable t) {
            return null;
        }
    }

    public static byte[] tao(int dex, boolean shiny, String[] ten, byte[][] data) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(raw);
            out.writeByte('H');
            out.writeByte('T');
            out.writeByte('P');
            out.writeByte('K');
            out.writeByte(PHIEN_BAN);
            out.writeShort(dex);
            out.writeByte(shiny ? 1 : 0);
            // The count is one byte, so doc can read back at most 255 entries.
            out.writeByte(ten.length);
            for (int i = 0; i < ten.length; i++) {
                out.writeUTF(ten[i]);
                out.writeInt(data[i].length);
                out.write(data[i]);
            }
            out.flush();
            return raw.toByteArray();
        } catch (Throwable t) {
            return null;
        }
    }

    /** /pk/0094s.png -> 0094s ; /pk/0094_1.png -> 0094. */
    public static String khoaTuDuongDan(String url) {
        if (url == null || !url.startsWith("/pk/") || url.length() < 8) return null;
        for (int i = 4; i < 8; i++) {
            char c = url.charAt(i);
            if (c < '0' || c > '9') return null;
        }
        int end = 8;
        // An 's' right after the four digits joins the key; the next character must then be '.' or
        // '_', or the path must end, so "/pk/12345.png" gives null and "/pk/0094" gives "0094".
        if (url.length() > 8 && url.charAt(8) == 's') end = 9;
        if (url.length() > end) {
            char c = url.charAt(end);
            if (c != '.' && c != '_') return null;
        }
        return url.substring(4, end);
    }
}
