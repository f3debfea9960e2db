/*
 * Draws the player's currency entries (coins, luong and optionally luongKhoa), each as a TienTe
 * icon followed by compact text. hangGon packs them on one line and drops entries that run out of
 * space. hang draws a framed panel and hands the layout to hang0, which uses dong to wrap entries
 * into rows, sizes icons through coIcon, spreads each row across the width and registers a touch
 * hint per cell. soDong exposes the same row count so callers can size the panel before drawing.
 */
package game.pokemon;

import game.model.MainChar;
import game.render.Canvas;
import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;

public final class ViTien {
    private ViTien() {}
    static boolean boKhoa;
    /**
     * Horizontal inset on each side; the usable row width is w - 8.
     */
    static final int KHE = 4;

    /**
     * The third entry appears unless boKhoa is set, whenever luongKhoa is zero or more, so a zero
     * balance still takes a slot here, unlike hangGon which needs it positive.
     */
    static boolean coKhoa(MainChar mc) {
        return !boKhoa && mc != null && mc.luongKhoa >= 0;
    }

    static int muc(Graphics g, int kind, long value, int x, int y, int h,
        int icon, int font, int color, boolean outline) {
        // The icon is centred vertically; with h 20 and icon 12 it sits 4 pixels down.
        TienTe.ve(g, kind, x, y + (h - icon) / 2, icon);
        String s = TienTe.gon(value);
        int tx = x + icon + 3;
        if (outline) ChuDe.chuVienGiua(g, s, tx, y, h, font, color, 0x1B0E06, 0);
        else ChuDe.chuGiua(g, s, tx, y, h, font, color, 0);
        // The returned width (icon, 3-pixel gap, text) matches rongMuc, so measured and drawn
        // sizes agree.
        return icon + 3 + ChuDe.rong(s, font);
    }

    static int rongMuc(int kind, long value, int icon, int font) {
        return icon + 3 + ChuDe.rong(TienTe.gon(value), font);
    }

    public static void hangGon(Graphics g, int x, int y, int w, int h, MainChar mc) {
        if (mc == null) return;
        // Icon size is the font height, at least 8 and at most h - 2.
        int icon = Math.max(8, Math.min(h - 2, ChuDe.cao(5)));
        int xCur = x + muc(g, 0, mc.charXu, x, y, h, icon,
            5, 0xFFE89A, true) + 8;
        // The second entry is drawn only when at least 20 pixels remain; the third only if it is
        // positive and its full width fits.
        if (xCur < x + w - 20) xCur += muc(g, 1, mc.luong, xCur, y, h, icon,
            5, 0xC8E4FF, true) + 8;
        if (mc.luongKhoa > 0 && xCur + rongMuc(2, mc.luongKhoa, icon, 5) <= x + w) {
            muc(g, 2, mc.luongKhoa, xCur, y, h, icon,
                5, 0xD8D8DE, true);
        }
    }

    public static int cao() {
        return Bang.co(ChuDe.dt() ? 24 : 20);
    }

    public static void hang(Graphics g, int x, int y, int w, int h) {
        MainChar mc = Canvas.gameScr == null ? null : Canvas.gameScr.mainChar;
        // Falls back to a plain block when the frame is not drawn; the background is drawn even
        // when there is no character.
        if (!KhungNro.ve(g, KHE, x, y, w, h)) {
            GiaoDien.khoi(g, x, y, w, h, 3, 0x2A1C12);
        }
        if (mc == null) return;
        // nenSang is forced off while drawing and restored in finally, so an exception in hang0
        // cannot leave the shared font flag changed.
        boolean saved = Font.nenSang;
        Font.nenSang = false;
        try {
            hang0(g, x, y, w, h, mc);
        } finally {
            Font.nenSang = saved;
        }
    }

    public static int soDong(int w) {
        MainChar mc = Canvas.gameScr == null ? null : Canvas.gameScr.mainChar;
        if (mc == null) return 1;
        return dong(mc, w, coIcon(mc, w), 4, null);
    }

    static int coIcon(MainChar mc, int w) {
        int icon = Math.min(16, cao() - 6);
        // Shrinks 16 to 12 only when that alone brings every entry onto one row; e.g. if cao() is
        // 22 the icon is 16, kept unless 16 wraps and 12 does not.
        if (icon > 12 && dong(mc, w, icon, 4, null) > 1
            && dong(mc, w, 12, 4, null) == 1) icon = 12;
        return icon;
    }

    static int dong(MainChar mc, int w, int icon, int font, int[] rows) {
        int n = coKhoa(mc) ? 3 : 2;
        int[] kind = {0, 1, 2};
        long[] value = {mc.charXu, mc.luong, mc.luongKhoa};
        int[] width = new int[3];
        for (int i = 0; i < n; i++) width[i] = rongMuc(kind[i], value[i], icon, font);
        int row = 0;
        int rowStart = 0;
        // Greedy wrap: each entry after a row's first is tested with the rest of that row against
        // w - 8, and starts a new row if the group no longer fits. A row's first entry never
        // wraps, however wide.
        for (int i = 0; i < n; i++) {
            if (i > rowStart && !vua(width, rowStart, i - rowStart + 1, w - KHE * 2)) {
                row++;
                rowStart = i;
            }
            if (rows != null) rows[i] = row;
        }
        return row + 1;
    }

    static boolean vua(int[] width, int start, int len, int w) {
        boolean equal = true;
        int total = 0;
        int max = w / len - 2;
        for (int i = start; i < start + len; i++) {
            equal &= width[i] <= max;
            total += width[i];
        }
        // A group fits when each width fits an equal cell minus 2, or when the leftover split
        // among entries is at least 4. For example, w 100 with widths 50 and 30 fails the 48
        // limit, but (100 - 80) / 2 = 10 passes.
        return equal || (w - total) / len >= 4;
    }

    static void hang0(Graphics g, int x, int y, int w, int h, MainChar mc) {
        int n = coKhoa(mc) ? 3 : 2;
        int[] kind = {0, 1, 2};
        long[] value = {mc.charXu, mc.luong, mc.luongKhoa};
        int[] color = {0xFFE89A, 0xC8E4FF, 0xD8D8DE};
        int font = 4;
        int icon = coIcon(mc, w);
        int rows = dong(mc, w, icon, font, null);
        int gap = Bang.cach();
        // Rows share h after the gaps; h 50 with two rows and gap 4 gives 23.
        int rh = (h - (rows - 1) * gap) / rows;
        // The icon shrinks to leave 6 pixels in the row and rows are reassigned at that size,
        // which can give fewer rows than counted.
        icon = Math.min(icon, rh - 6);
        int[] row = new int[3];
        dong(mc, w, icon, font, row);
        int cellGap = Bang.cach();
        int avail = w - KHE * 2;

        for (int r = 0; r < rows; r++) {
            int ry = y + r * (rh + gap);
            int[] width = new int[3];
            int count = 0, first = -1, total = 0;
            for (int i = 0; i < n; i++) {
                if (row[i] != r) continue;
                if (first < 0) first = i;
                count++;
                width[i] = rongMuc(kind[i], value[i], icon, font);
                total += width[i];
            }
            // Rows left empty by that reassignment are skipped, and their space stays blank.
            if (count == 0) continue;

            int cellW = avail / count;
            boolean fits = true;
            for (int i = first; i < first + count; i++) {
                fits &= width[i] <= cellW - 2;
            }
            // When entries do not all fit equal cells, each gets its own width plus an even share
            // of any spare space.
            int extra = fits ? 0 : Math.max(0, avail - total) / count;
            int cx = x + KHE;
            int rowEnd = cx + avail;
            int[] cellX = new int[count + 1];
            cellX[0] = cx;
            for (int k = 0, i = first; i < first + count; k++, i++) {
                int drawW = fits ? cellW : width[i] + extra;
                // The last cell takes whatever remains up to rowEnd, so the row ends flush.
                if (k == count - 1 && !fits) drawW = rowEnd - cx;
                // Content is centred in its cell with at least 2 pixels of left padding.
                int pad = Math.max(2, (drawW - width[i]) / 2);
                muc(g, kind[i], value[i], cx + pad, ry, rh, icon,
                    font, color[i], false);
                cx += drawW;
                cellX[k + 1] = cx;
            }
            // Giữ mỗi ô đủ rộng tối thiểu cho vùng chạm.
            int minX = x + KHE;
            // Each inner boundary is clamped so every cell before and after it keeps VungCham.MIN
            // plus cellGap; if the row is too narrow for that, the boundary stays as drawn.
            for (int k = 1; k < count; k++) {
                minX += VungCham.MIN + cellGap;
                int maxX = rowEnd - (count - k) * (VungCham.MIN + cellGap);
                if (minX <= maxX) cellX[k] = Math.max(minX, Math.min(maxX, cellX[k]));
            }
            for (int k = 0, i = first; i < first + count; k++, i++) {
                // Touch areas are inset by half the gap on the left (except the first cell) and
                // narrowed by the whole gap.
                TienTe.dangKyGoiY(g, kind[i], value[i],
                    cellX[k] + (k == 0 ? 0 : cellGap / 2), ry,
                    cellX[k + 1] - cellX[k] - cellGap, rh);
            }
        }
    }
}
