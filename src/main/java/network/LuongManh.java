/*
 * Exposes several arrays as one stream: index i and position vt form the cursor, con counts the
 * bytes left, and toiManh moves the cursor past exhausted arrays before each read.
 */
package network;

import java.io.InputStream;

/** InputStream đọc nối tiếp nhiều mảng byte[], mỗi mảng bắt đầu từ vị trí
 *  dau tương ứng, không sao chép gộp. reset() quay về đầu mảng đầu tiên. */
final class LuongManh extends InputStream {
    private final byte[][] ds;
    private final int[] dau;
    private final int tong;
    private int i, vt, con;

    LuongManh(byte[][] ds, int[] dau) {
        this.ds = ds;
        this.dau = dau;
        int t = 0;
        // Total unread bytes, where an offset equal to its array's length adds zero.
        for (int x = 0; x < ds.length; x++) t += ds[x].length - dau[x];
        tong = t;
        reset();
    }

    public synchronized void reset() {
        i = 0;
        vt = ds.length > 0 ? dau[0] : 0;
        con = tong;
    }

    private boolean toiManh() {
        // Also steps over empty arrays, so a cursor resting at an array's end never reads out of
        // bounds.
        while (i < ds.length && vt >= ds[i].length) {
            i++;
            if (i < ds.length) vt = dau[i];
        }
        return i < ds.length;
    }

    public int read() {
        if (!toiManh()) return -1;
        con--;
        return ds[i][vt++] & 0xFF;
    }

    public int read(byte[] b, int ofs, int len) {
        if (len <= 0) return 0;
        int n = 0;
        while (n < len && toiManh()) {
            int tb = Math.min(ds[i].length - vt, len - n);
            System.arraycopy(ds[i], vt, b, ofs + n, tb);
            vt += tb;
            n += tb;
        }
        con -= n;
        // Returns -1 only when nothing could be copied, which signals the end of the stream.
        return n == 0 ? -1 : n;
    }

    public long skip(long n) {
        long d = 0;
        while (d < n && read() >= 0) d++;
        return d;
    }

    /**
     * This is an exact remaining count, not an estimate.
     */
    public int available() { return con; }

    byte[][] ds() { return ds; }

    int[] dau() { return dau; }

    int tong() { return tong; }

    public boolean markSupported() { return false; }
}
