/*
 * Converts between real screen pixels and the game's logical 640x360 space using one uniform
 * scale, chosen so the logical area covers the screen. The axis that overshoots is trimmed to
 * fewer logical units. tinh builds the instance, and every conversion subtracts the offsets and
 * then divides by tiLe. The offsets are always 0 and the frame is always the full real size.
 * Separate static helpers divide by THE_GIOI_Z to derive view and world widths.
 */
package javax.microedition.lcdui;

/**
 * CORE: phân tách kích thước THẬT khỏi kích thước LOGIC 640x360 của game.
 */
public final class KhungCoDinh {
    public static final int LOGIC_W = 640;
    public static final int LOGIC_H = 360;
    public static final float NHIN_THEM = 1.35f;
    public static final float THE_GIOI_Z = 1.4814814f;
    /**
     * In float arithmetic, 640 gives 432 and 360 gives 243. The 0.001 stops a quotient that lands
     * just above a whole number from rounding up.
     */
    public static final int NHIN_W = nhinW(LOGIC_W);
    public static final int NHIN_H = nhinH(LOGIC_H);

    public final int thatW;
    public final int thatH;
    public final float tiLe;
    public final boolean nguyen;
    public final int logicW;
    public final int logicH;
    public final int khungW;
    public final int khungH;
    public final int lechX;
    public final int lechY;

    private KhungCoDinh(int thatW, int thatH, float tiLe, int logicW, int logicH) {
        this.thatW = thatW;
        this.thatH = thatH;
        this.tiLe = tiLe;
        // True when the scale is within 0.0001 of an integer, for example 3.0 for a 1920x1080
        // screen.
        this.nguyen = Math.abs(tiLe - Math.round(tiLe)) < 0.0001f;
        this.logicW = logicW;
        this.logicH = logicH;
        this.khungW = thatW;
        this.khungH = thatH;
        this.lechX = 0;
        this.lechY = 0;
    }

    /**
     * For 2400x1080, tiLeW is 3.75 and tiLeH is 3, so tiLe is 3.75, giving a logical width of 640
     * and a logical height of 288. A non-positive size falls back to 640x360 at scale 1.
     */
    public static KhungCoDinh tinh(int thatW, int thatH) {
        if (thatW <= 0 || thatH <= 0) return new KhungCoDinh(LOGIC_W, LOGIC_H, 1f, LOGIC_W, LOGIC_H);
        float tiLeW = thatW / (float) LOGIC_W;
        float tiLeH = thatH / (float) LOGIC_H;
        // Lấy tỉ lệ lớn hơn để khung logic phủ kín màn thật; cạnh còn lại bị cắt bớt.
        float tiLe = Math.max(tiLeW, tiLeH);
        // The 0.001 keeps float error such as 288.00001 from becoming 289. The result is held
        // between 1 and the logical maximum for that axis.
        int logicW = Math.min(LOGIC_W, Math.max(1, (int) Math.ceil(thatW / tiLe - 0.001f)));
        int logicH = Math.min(LOGIC_H, Math.max(1, (int) Math.ceil(thatH / tiLe - 0.001f)));
        return new KhungCoDinh(thatW, thatH, tiLe, logicW, logicH);
    }

    public int heSoNguyen() {
        // Nearest whole scale, never below 1: 3.75 gives 4 and 0.4 gives 1.
        return Math.max(1, Math.round(tiLe));
    }

    public float logicX(float thatX) {
        return (thatX - lechX) / tiLe;
    }

    public float logicY(float thatY) {
        return (thatY - lechY) / tiLe;
    }

    public int logicXKep(float thatX) {
        // Floors the value and clamps it to the range 0 to logicW-1, so a touch left of the screen
        // maps to 0. Since logicW is at least 1, the upper bound is never negative.
        return kep((int) Math.floor(logicX(thatX)), logicW);
    }

    public int logicYKep(float thatY) {
        return kep((int) Math.floor(logicY(thatY)), logicH);
    }

    public boolean trongKhung(float thatX, float thatY) {
        return thatX >= lechX && thatY >= lechY && thatX < lechX + khungW && thatY < lechY + khungH;
    }

    /**
     * Converts real-pixel insets (left, top, right, bottom) to logical units, first removing any
     * part that already falls outside the frame. With zero offsets, a 100 px inset at scale 3.75
     * gives ceil(26.67) = 27, and an inset of 0 or less gives 0.
     */
    public int[] anToanLogic(int left, int top, int right, int bottom) {
        return new int[] {
                tran(Math.max(0, left - lechX)),
                tran(Math.max(0, top - lechY)),
                tran(Math.max(0, right - (thatW - lechX - khungW))),
                tran(Math.max(0, bottom - (thatH - lechY - khungH)))
        };
    }

    private int tran(int thatPx) {
        if (thatPx <= 0) return 0;
        return (int) Math.ceil(thatPx / tiLe - 0.0001f);
    }

    public static int nhinW(int logicW) {
        return (int) Math.ceil(logicW / THE_GIOI_Z - 0.001f);
    }

    public static int nhinH(int logicH) {
        return (int) Math.ceil(logicH / THE_GIOI_Z - 0.001f);
    }

    public static int theGioi(int swidth) {
        // Rounds down with no epsilon, unlike nhinW, which rounds up.
        return (int) Math.floor(swidth / THE_GIOI_Z);
    }

    private static int kep(int value, int max) {
        if (value < 0) return 0;
        if (value >= max) return max - 1;
        return value;
    }
}
