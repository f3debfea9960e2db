package game.model;

import java.util.Vector;

/**
 * Follow-up effect started when an Effect ends: effect idEff at actor ac, then a hit on each
 * target with the matching power and hp (numeric strings).
 */
public class SubEff {

    public LiveActor ac;
    public int idEff;
    /**
     * The three vectors are matched by index: element i of each describes the same hit.
     */
    public Vector target, power, hp;
    public byte indeximg;
    public byte eff;
}
