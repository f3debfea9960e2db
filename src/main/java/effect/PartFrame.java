package effect;

/**
 * One placed piece of a frame: offset, SmallImage index, mirror flag and layer. An entry of
 * DataSkillEff.ALL_DATA_EFF carries a whole effect blob in data instead.
 */
public class PartFrame {
    public short dx, dy;
    public byte idSmallImg;
    public byte flip;
    public byte onTop;
    public byte[] data;

    /**
     * flip, onTop and data stay 0 or null until the caller sets them.
     */
    public PartFrame(short dx, short dy, byte idSmallImg) {
        this.dx = dx;
        this.dy = dy;
        this.idSmallImg = idSmallImg;
    }
}
