package game.model.arrow;

import game.model.LiveActor;

import java.util.Vector;

/**
 * Deferred hits carried by an Effect: from hits each actor in to with the power at the same
 * index, then sets its hp (power and hp hold numeric strings).
 */
public class SubArrow {

    public LiveActor from;
    /**
     * The three vectors are matched by index: element i of each belongs to the same target.
     */
    public Vector to, power, hp;
    public byte ideff;
    public byte imgIndex;
}
