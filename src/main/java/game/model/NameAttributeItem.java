package game.model;

public class NameAttributeItem {
    public String name;
    /**
     * 1 shows the value as a percent, 2 as a percent with one implied decimal place.
     */
    public byte ispercent;
    /**
     * Returned by getColorPaint for every item that is not destroyed.
     */
    public byte color;

    /**
     * Style digit of the attribute line: a destroyed item shows it plain (0).
     */
    public byte getColorPaint(boolean isDestroy) {
        return isDestroy ? 0 : color;
    }
}
