package game.model;

/**
 * One EffectData frame: the regions (by ImageInfo ID) it draws and their offsets.
 */
public class Frame {
    /**
     * Offsets are bytes, so each ranges from -128 to 127.
     */
    public byte[] dx, dy, idImg;
}
