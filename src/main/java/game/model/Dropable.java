package game.model;

/**
 * An item lying on the ground that the player can pick up; deltaH lifts its icon.
 */
public abstract class Dropable extends Actor {

    /**
     * Set once a pick-up request has been sent, so it is not sent again.
     */
    public boolean isSendGet;
    public int deltaH;
    public short item_template_id;
    public int itemClass;

    /**
     * The item jumps straight to (x, y), with no movement in between.
     */
    public void setPosTo(short x, short y) {
        this.x = x;
        this.y = y;
    }
}
