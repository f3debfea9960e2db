package game.model;

/**
 * One region of an EffectData sheet.
 */
public class ImageInfo {
    public byte ID;
    /**
     * These are signed bytes, so positions and sizes only reach -128 to 127.
     */
    public byte x0, y0, w, h;
}
