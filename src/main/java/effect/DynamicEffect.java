/*
 * Keeps one DataSkillEff animation alive for a span of wall-clock time. The owner calls update to
 * advance its frames and paint each frame at the actor's point, and it drops the effect once
 * canDestroy reports that timeExist ms have passed.
 */
package effect;

import javax.microedition.lcdui.Graphics;

/**
 * A timed effect held on an actor (LiveActor.dynamicEffTop / dynamicEffBottom): the looping
 * DataSkillEff animation of id, drawn at the actor, for timeExist ms.
 */
public class DynamicEffect {
    public short id;
    public int timeExist;
    /**
     * 1 keeps the actor from moving while the effect lasts.
     */
    public byte stop;
    /**
     * Damage shown when the effect ends; 2000000000 or more shows nothing.
     */
    public int power;
    /**
     * Taken when the object is built, so the lifetime counts from creation, not from the first
     * update or paint.
     */
    long start = System.currentTimeMillis();
    DataSkillEff eff;

    public DynamicEffect(int id, int timeExist, int stop, int power) {
        this.id = (short) id;
        this.timeExist = timeExist;
        this.stop = (byte) stop;
        this.power = power;
        eff = new DataSkillEff(id, 0, 0, -1);
    }

    public void update() {
        eff.update();
    }

    public boolean canDestroy() {
        // Measured in milliseconds, not ticks, so a slow frame rate does not stretch the effect. A
        // timeExist of 0 or less makes it removable at once.
        return System.currentTimeMillis() - start >= timeExist;
    }

    public void paint(Graphics g, int x, int y) {
        // The bottom layer is drawn before the top layer, so the top layer covers it.
        eff.paintBottom(g, x, y);
        eff.paintTop(g, x, y);
    }
}
