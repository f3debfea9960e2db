package game.model;

/**
 * A buff animation on a character: the effect of the same type, looped until its time runs out.
 */
public class CharBuff extends Effect {

    /**
     * End time in ms; 0 keeps the buff until it is removed.
     */
    private long timeEnd;

    public CharBuff(int x, int y, int type) {
        super(x, y, type);
    }

    public void setTimeLive(int seconds) {
        // The multiplication is done in long, so a large seconds value cannot overflow int.
        timeEnd = System.currentTimeMillis() + seconds * 1000L;
    }

    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Tall buff sprites are centred on the body; flat ones lie at the feet.
     */
    public boolean isCenter() {
        // For example, h 21 is centred and h 20 lies at the feet.
        return h > 20;
    }

    public void update() {
        // The frame is advanced before the time check, so the animation keeps looping up to the
        // tick it ends.
        if (++f >= FRAME[type].length) {
            f = 0;
        }
        if (timeEnd > 0 && System.currentTimeMillis() > timeEnd) {
            wantDetroy = true;
        }
    }
}
