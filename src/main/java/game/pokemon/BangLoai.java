/*
 * Holds species data as parallel static arrays decoded from a binary table, plus a separate
 * per-species pokedex flag array. Lookups go through tim, which maps a dex id to a row index
 * through viTri; the per-id getters return defaults for unknown ids. Both loaders parse into fresh
 * arrays and swap the fields only after parsing succeeds, and each successful change bumps
 * phienBan.
 */
package game.pokemon;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Bảng loại linh thú nạp từ dữ liệu nhị phân, cùng dữ liệu pokedex.
 */
public final class BangLoai {
    /**
     * Bit values of each row's co byte; daMo tests CO_DA_MO.
     */
    public static final int CO_CHAN_DUNG = 4;
    public static final int CO_SPRITE = 2;
    public static final int CO_DA_MO = 1;
    /**
     * Bit values in the pokedex array, alongside DEX_BAT and DEX_BAT_SHINY.
     */
    public static final int DEX_GAP = 1;
    public static final int DEX_HA = 2;
    /**
     * Highest dex id that lookups accept; sizes viTri and pokedex.
     */
    public static final int DEX_TOI_DA = 1200;

    /**
     * Leading int of the last table that loaded.
     */
    public static int bam;
    public static int n;

    public static short[] dex = new short[0];
    public static String[] ten = new String[0];
    public static byte[] he1 = new byte[0];
    public static byte[] he2 = new byte[0];
    public static byte[] bac = new byte[0];
    public static byte[] theHe = new byte[0];
    public static byte[] co = new byte[0];
    /**
     * Indexed by dex id, holding row + 1, so 0 marks an id with no row.
     */
    static short[] viTri = new short[DEX_TOI_DA + 1];

    /**
     * Indexed by tier; index 0 is a placeholder in both arrays.
     */
    public static final int[] MAU_BAC = {0xFFFFFF, 0xFFFFFF, 0x6CC04A,
            0x3C8CE6, 0xA555E0, 0xF08A24, 0xE03C3C};
    public static final String[] TEN_BAC = {"", "Phổ biến", "Không phổ biến",
            "Hiếm", "Rất hiếm", "Cực hiếm", "Huyền thoại"};

    /** Không khởi tạo đối tượng, vì đây chỉ là kho dữ liệu static. */
    private BangLoai() {
    }

    public static boolean coBang() {
        return n > 0;
    }

    /** Nạp lại an toàn; dữ liệu lỗi không làm hỏng bảng đang dùng. */
    public static synchronized boolean docBang(byte[] bytes) {
        // 6 bytes is the header alone: a 4-byte int and a 2-byte row count.
        if (bytes == null || bytes.length < 6) return false;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            // Layout: int, unsigned short row count, then per row a short id, a UTF name, two
            // signed type bytes, and unsigned tier, generation and flag bytes.
            int bamMoi = in.readInt();
            int soDong = in.readUnsignedShort();
            short[] idMoi = new short[soDong];
            String[] tenMoi = new String[soDong];
            byte[] hangMoi = new byte[soDong];
            byte[] heMoi1 = new byte[soDong];
            byte[] heMoi2 = new byte[soDong];
            byte[] theHeMoi = new byte[soDong];
            byte[] coThe = new byte[soDong];
            short[] viTriMoi = new short[DEX_TOI_DA + 1];
            for (int i = 0; i < soDong; i++) {
                idMoi[i] = in.readShort();
                tenMoi[i] = in.readUTF();
                heMoi1[i] = in.readByte();
                heMoi2[i] = in.readByte();
                hangMoi[i] = (byte) in.readUnsignedByte();
                theHeMoi[i] = (byte) in.readUnsignedByte();
                coThe[i] = (byte) in.readUnsignedByte();
                int id = idMoi[i];
                // Ids outside 1..DEX_TOI_DA stay in the arrays but tim cannot find them; a
                // repeated id keeps the later row. Example: row 0 with id 25 stores 1 at
                // viTri[25], so tim(25) returns 0.
                if (id > 0 && id <= DEX_TOI_DA) viTriMoi[id] = (short) (i + 1);
            }
            // A truncated stream throws before reaching these assignments, leaving the old table
            // intact.
            bam = bamMoi;
            dex = idMoi;
            ten = tenMoi;
            he1 = heMoi1;
            he2 = heMoi2;
            bac = hangMoi;
            theHe = theHeMoi;
            co = coThe;
            viTri = viTriMoi;
            n = soDong;
            phienBan++;
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static synchronized boolean docPokedex(DataInputStream in) {
        try {
            // Format: unsigned short count, then short id and flag byte pairs; out-of-range ids
            // are skipped and a repeated id keeps its last value.
            int soDong = in.readUnsignedShort();
            byte[] moi = new byte[DEX_TOI_DA + 1];
            for (int i = 0; i < soDong; i++) {
                int id = in.readShort();
                int trang = in.readUnsignedByte();
                if (id > 0 && id <= DEX_TOI_DA) moi[id] = (byte) trang;
            }
            // Installed only after the whole list reads; on failure the previous pokedex and
            // coPokedex stay.
            pokedex = moi;
            coPokedex = true;
            phienBan++;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static int tim(int dexId) {
        // Out-of-range ids and ids with no row both give -1.
        return dexId > 0 && dexId <= DEX_TOI_DA ? viTri[dexId] - 1 : -1;
    }

    public static String ten(int dexId) {
        int i = tim(dexId);
        return i < 0 ? "" : ten[i];
    }

    public static int he1(int dexId) {
        int i = tim(dexId);
        return i < 0 ? -1 : he1[i];
    }

    public static int he2(int dexId) {
        int i = tim(dexId);
        return i < 0 ? -1 : he2[i];
    }

    public static int bac(int dexId) {
        int i = tim(dexId);
        return i < 0 ? 0 : bac[i];
    }

    public static int theHe(int dexId) {
        int i = tim(dexId);
        return i < 0 ? 0 : theHe[i];
    }

    public static boolean daMo(int dexId) {
        int i = tim(dexId);
        return i >= 0 && (co[i] & CO_DA_MO) != 0;
    }

    public static int coPokedex(int dexId) {
        return dexId > 0 && dexId <= DEX_TOI_DA ? pokedex[dexId] : 0;
    }

    public static int mauBac(int bac) {
        // Tiers outside the color table fall back to white.
        return bac >= 0 && bac < MAU_BAC.length ? MAU_BAC[bac] : 0xFFFFFF;
    }

    /** Xoá dữ liệu pokedex đã nhận. */
    public static synchronized void xoaPokedex() {
        pokedex = new byte[DEX_TOI_DA + 1];
        coPokedex = false;
        phienBan++;
    }

    // Tăng mỗi khi bảng hoặc pokedex thay đổi.
    public static int phienBan;
    /** Cờ pokedex: 1 gặp, 2 hạ, 4 bắt, 8 bắt shiny. */
    public static final int DEX_BAT = 4;
    public static final int DEX_BAT_SHINY = 8;
    /**
     * Indexed by dex id; each byte combines the DEX_ bits.
     */
    public static byte[] pokedex = new byte[DEX_TOI_DA + 1];
    /**
     * Set only by a successful docPokedex and cleared by xoaPokedex.
     */
    public static boolean coPokedex;
}
