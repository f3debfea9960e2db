package game.model;

/**
 * What one Scroll.updateKey saw: a press held on item selected (isDowning) or a tap released on it
 * (isFinish).
 */
public class ScrollResult {
    public boolean isDowning;
    public boolean isFinish;
    /**
     * Row-major index in a grid (row * nItemCol + col). It is only meaningful while isDowning or
     * isFinish is set.
     */
    public int selected;
}
