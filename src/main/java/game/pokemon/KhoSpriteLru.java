/*
 * Keeps a size-budgeted table of keyed sprite entries and evicts the least recently used ones.
 * Each Vector element is an Object[] of a key and an int[] holding size and last-use stamp. The
 * counter lanDung hands out increasing stamps on insert and in dung, and cuNhat picks the smallest
 * stamp for them to evict. tong tracks the summed sizes and is kept in step by them and xoa, while
 * ghi and doc save and restore the whole table, counter included, as a versioned byte array.
 */
package game.pokemon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Bang LRU cho sprite co tran dung luong. Chi loai bo bang {@code removeElementAt(index)}.
 */
public final class KhoSpriteLru {

    /**
     * Fallback budget of 1 MiB (1024 * 1024 bytes), used when the constructor gets zero or a
     * negative value.
     */
    public static final int NGAN_SACH_MAC_DINH = 1024 * 1024;

    /** Moi muc: [khoa, {kich, lan dung}]. */
    private final Vector muc = new Vector();
    private int nganSach;
    /**
     * Sum of the sizes of all stored entries; changed only through them, xoa and doc.
     */
    private int tong;
    /**
     * Last stamp handed out; a higher stamp means more recently used.
     */
    private int lanDung;

    public KhoSpriteLru(int nganSachBytes) {
        nganSach = nganSachBytes > 0 ? nganSachBytes : NGAN_SACH_MAC_DINH;
    }

    public int nganSach() { return nganSach; }

    public void datNganSach(int bytes) { if (bytes > 0) nganSach = bytes; }

    public int tong() { return tong; }

    public int soMuc() { return muc.size(); }

    /**
     * Linear scan by equals that returns the Vector index or -1, so every lookup costs O(n).
     */
    private int viTri(String khoa) {
        for (int i = 0; i < muc.size(); i++) {
            Object[] e = (Object[]) muc.elementAt(i);
            if (((String) e[0]).equals(khoa)) return i;
        }
        return -1;
    }

    public boolean co(String khoa) { return viTri(khoa) >= 0; }

    /** Kich cua mot muc da luu; 0 neu khong co. */
    public int kich(String khoa) {
        int i = viTri(khoa);
        if (i < 0) return 0;
        return ((int[]) ((Object[]) muc.elementAt(i))[1])[0];
    }

    /** Ghi nhan mot lan dung. Tra ve false neu khoa chua co. */
    public boolean dung(String khoa) {
        int i = viTri(khoa);
        if (i < 0) return false;
        ((int[]) ((Object[]) muc.elementAt(i))[1])[1] = ++lanDung;
        return true;
    }

    /** Tim khoa cu nhat theo lan dung, loai tru khoa dang yeu cau. */
    public String cuNhat(String bo) {
        String ketQua = null;
        int min = Integer.MAX_VALUE;
        // Ties keep the earliest entry in Vector order because only a strictly smaller stamp
        // replaces min; the result is null when the table is empty or holds only the excluded key.
        for (int i = 0; i < muc.size(); i++) {
            Object[] e = (Object[]) muc.elementAt(i);
            String khoa = (String) e[0];
            int at = ((int[]) e[1])[1];
            if (khoa.equals(bo)) continue;
            if (at < min) {
                min = at;
                ketQua = khoa;
            }
        }
        return ketQua;
    }

    /** Them mon moi roi trich muc cu. Tra ve danh sach khoa vua bi loai. */
    public Vector them(String khoa, int kich) {
        // Removing first keeps tong from counting a re-added key twice and gives it a fresh stamp.
        xoa(khoa);
        muc.addElement(new Object[] { khoa, new int[] { kich, ++lanDung } });
        tong += kich;
        Vector roi = new Vector();
        // The new key is never evicted, so if it alone exceeds the budget, cuNhat returns null,
        // the loop stops and tong stays above nganSach. Example: budget 100 with A 60 (stamp 1)
        // and B 30 (stamp 2); adding C 40 gives tong 130, A is evicted, tong ends at 70 and [A] is
        // returned.
        while (tong > nganSach) {
            String k = cuNhat(khoa);
            if (k == null) break;
            xoa(k);
            roi.addElement(k);
        }
        return roi;
    }

    public boolean xoa(String khoa) {
        int i = viTri(khoa);
        if (i < 0) return false;
        tong -= ((int[]) ((Object[]) muc.elementAt(i))[1])[0];
        muc.removeElementAt(i);
        return true;
    }

    public String[] khoa() {
        String[] r = new String[muc.size()];
        for (int i = 0; i < r.length; i++) r[i] = (String) ((Object[]) muc.elementAt(i))[0];
        return r;
    }

    /** Ghi bang LRU ra mang byte; loi thi tra mang rong. */
    public byte[] ghi() {
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bao);
            // Layout: version byte 1, int counter, unsigned short entry count, then per entry a
            // UTF key, an int size and an int stamp.
            o.writeByte(1);
            o.writeInt(lanDung);
            o.writeShort(muc.size());
            for (int i = 0; i < muc.size(); i++) {
                Object[] e = (Object[]) muc.elementAt(i);
                int[] m = (int[]) e[1];
                o.writeUTF((String) e[0]);
                o.writeInt(m[0]);
                o.writeInt(m[1]);
            }
            o.flush();
            return bao.toByteArray();
        } catch (Throwable t) {
            return new byte[0];
        }
    }

    public boolean doc(byte[] d) {
        muc.removeAllElements();
        tong = 0;
        lanDung = 0;
        // 7 bytes is the header alone: 1 version byte, 4 counter bytes and 2 count bytes. State
        // was cleared above, so any false return leaves an empty table.
        if (d == null || d.length < 7) return false;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(d));
            if (in.readUnsignedByte() != 1) return false;
            int lan = in.readInt();
            int n = in.readUnsignedShort();
            for (int i = 0; i < n; i++) {
                String k = in.readUTF();
                int kich = in.readInt();
                int at = in.readInt();
                // Entries with a non-positive size or an already loaded key are dropped, which
                // keeps one entry per key and tong consistent with the table.
                if (kich <= 0 || viTri(k) >= 0) continue;
                muc.addElement(new Object[] { k, new int[] { kich, at } });
                tong += kich;
            }
            // The saved counter is restored only after every entry has been read, so later stamps
            // continue above the loaded ones.
            lanDung = lan;
            return true;
        } catch (Throwable t) {
            muc.removeAllElements();
            tong = 0;
            return false;
        }
    }
}
