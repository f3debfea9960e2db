package effect;

/**
 * Source rectangle of one piece of an effect sheet.
 */
public class SmallImage {
    public short x, y, w, h;

    /**
     * The id is the piece's position in the file's table, which is also its index.
     */
    public SmallImage(int id, int x, int y, int w, int h) {
        // The id is not stored, and every value is narrowed to short.
        this.x = (short) x;
        this.y = (short) y;
        this.w = (short) w;
        this.h = (short) h;
    }
}
