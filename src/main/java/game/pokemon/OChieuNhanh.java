/*
 * Computes the geometry of a centered skill-picker panel and hit-tests it. boCuc returns a
 * nine-entry layout array that chiSoTai, cuonToiDa and nutChan read by index, so they depend on
 * its order. Helpers also filter which learned skill slots can be assigned, format durations and
 * swap array entries.
 */
package game.pokemon;

public final class OChieuNhanh {

    public static final int SO_O = 5;

    public static final int DAY_PHIM = 28;

    public static final long GIU_LAU_MS = 500L;

    private OChieuNhanh() {}

    /**
     * Layout entries are 0 x, 1 y, 2 width, 3 height, 4 columns, 5 visible rows, 6 row height, 7
     * list top y and 8 footer height. Example in the older style with width 360, playTop 320 and 7
     * rows: one column, rowH 30, visible rows (320-36-26-30-10)/30 = 7, and a 300 by 276 panel at
     * (30, 8) whose list starts at y 38.
     */
    public static int[] boCuc(int canvasWidth, int playTop, int rowCount) {
        int listBottom = playTop - DAY_PHIM;
        int cols = canvasWidth >= 400 ? 2 : 1;
        int rowsNeeded = Math.max(1, (rowCount + cols - 1) / cols);
        int rowH = listBottom >= 280 ? 30 : 24, headerH, footerH;
        // The newer style sizes rows and bars from text heights and the minimum touch size.
        if (ChonChieuNhanh.moi()) {
            rowH = Math.max(Math.max(34, VungCham.MIN + Bang.cach() + 2), ChuDe.cao(1) + ChuDe.cao(3) + 6 + Bang.cach());
            headerH = ChuDe.caoDau() + 8;
            footerH = Math.max(30, VungCham.MIN + 8);
        } else {
            headerH = 26; footerH = 30;
        }
        int margin = 10;
        int maxVisibleRows = Math.max(1, (playTop - 36 - headerH - footerH - margin) / rowH);
        int visibleRows = Math.min(rowsNeeded, maxVisibleRows);

        int panelW = Math.min(canvasWidth - 8, cols == 2 ? 420 : 300);
        int panelH = headerH + visibleRows * rowH + footerH + margin;
        int panelX = (canvasWidth - panelW) / 2;
        int panelY = Math.max(4, (listBottom - panelH) / 2);
        return new int[]{ panelX, panelY, panelW, panelH, cols, visibleRows, rowH, headerH + 4 + panelY, footerH };
    }

    /**
     * Returns the item index under the point, or -1. Items fill rows left to right inside a
     * 6-pixel side inset, and scroll counts whole rows; with 2 columns and scroll 1, row 0 column
     * 1 gives index 3.
     */
    public static int chiSoTai(int[] layout, int count, int scroll, int px, int py) {
        int panelX = layout[0];
        int panelW = layout[2];
        int cols = layout[4];
        int visibleRows = layout[5];
        int rowH = layout[6];
        int listYStart = layout[7];
        if (px < panelX + 6 || px >= panelX + panelW - 6) return -1;
        if (py < listYStart || py >= listYStart + visibleRows * rowH) return -1;
        int colW = (panelW - 12) / cols;
        int col = clamp((px - panelX - 6) / colW, 0, cols - 1);
        int row = (py - listYStart) / rowH;
        int idx = (scroll + row) * cols + col;
        if (idx < 0 || idx >= count) return -1;
        return idx;
    }

    /**
     * Example: 7 items in 2 columns need 4 rows, so with 3 visible the maximum scroll is 1.
     */
    public static int cuonToiDa(int[] layout, int count) {
        int cols = layout[4];
        int rowsNeeded = (count + cols - 1) / cols;
        return Math.max(0, rowsNeeded - layout[5]);
    }

    /**
     * Splits the footer into nHuy equal buttons separated by the theme gap and returns {x, y, w,
     * h} of the button at position anchor; nHuy must be at least 1.
     */
    public static int[] nutChan(int[] layout, int anchor, int nHuy) {
        int pad = 8;
        int bx = layout[0] + pad;
        int bw = layout[2] - pad * 2;
        int by = layout[1] + layout[3] - layout[8];
        int bh = layout[8];
        int gap = Bang.cach();
        int nut = (bw - (nHuy - 1) * gap) / nHuy;
        int x = bx + anchor * (nut + gap);
        return new int[]{ x, by - 2, nut, bh - 6 };
    }

    /**
     * Half-open test against a {x, y, w, h} box.
     */
    public static boolean trong(int[] infoBox, int px, int py) {
        if (px < infoBox[0] || px >= infoBox[0] + infoBox[2]) return false;
        if (py < infoBox[1] || py >= infoBox[1] + infoBox[3]) return false;
        return true;
    }

    public static boolean laBuff(int lop, int chieu) {
        // Class 2 treats slots 4 to 7 as buffs, and every other class only slots 4 and 5.
        return lop == 2 ? (chieu >= 4 && chieu <= 7) : (chieu == 4 || chieu == 5);
    }

    /**
     * Returns learned slot indices (level above 0) in ascending order, up to size. Buff slots
     * whose buffChoMinh entry is -1 are dropped, and null levels or a negative class give an empty
     * array.
     */
    public static int[] ganDuoc(int lop, byte[] capDaHoc, byte[][] buffChoMinh, int size) {
        if (capDaHoc == null || lop < 0)
            return new int[0];
        int count = Math.min(size, capDaHoc.length);
        int[] tmp = new int[Math.max(0, count)];
        int n = 0;
        for (int s = 0; s < count; s++) {
            if (capDaHoc[s] <= 0) continue;
            if (laBuff(lop, s) && buffChoMinh != null && lop < buffChoMinh.length) {
                int b = s - 4;
                // Buff slots are mapped to buffChoMinh entries starting at slot 4; an entry of -1
                // excludes that slot.
                if (b >= 0 && b < buffChoMinh[lop].length && buffChoMinh[lop][b] == -1) continue;
            }
            tmp[n++] = s;
        }
        int[] out = new int[n];

        System.arraycopy(tmp, 0, out, 0, n);
        return out;
    }

    public static String giay(long ms) {
        if (ms <= 0) return "0s";
        if (ms < 10000L) {
            // Rounds to tenths: 1234 ms gives 12, shown as "1.2s", and 9960 ms gives 100, shown as
            // "10.0s".
            long t = (ms + 50) / 100L;
            return (t / 10) + "." + (t % 10) + "s";
        }
        // From 10 s on, shows whole seconds rounded half up, so 12500 ms gives "13s".
        return ((ms + 500L) / 1000L) + "s";
    }

    public static void doiCho(Object[] a, int i, int j) {
        // Null, equal or out-of-range indices leave the array unchanged.
        if (a == null || i == j || i < 0 || j < 0 || i >= a.length || j >= a.length) return;
        Object t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    private static int clamp(int a, int lo, int hi) {
        return a < lo ? lo : (a > hi ? hi : a);
    }
}
