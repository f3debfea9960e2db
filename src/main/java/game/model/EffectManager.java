package game.model;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The global effect lists: lowEffects are drawn under the actors, hiEffects over them.
 */
public class EffectManager {

    public static Vector hiEffects = new Vector();
    public static Vector lowEffects = new Vector();

    public static void addHiEffect(int x, int y, int type) {
        hiEffects.addElement(new Effect(x, y, type));
    }

    public static void addHiEffect(Effect e) {
        hiEffects.addElement(e);
    }

    public static void addLowEffect(int x, int y, int type) {
        lowEffects.addElement(new Effect(x, y, type));
    }

    public static void addLowEffect(Effect e) {
        lowEffects.addElement(e);
    }

    /**
     * Updates both lists and drops the effects that want to be destroyed.
     */
    public static void update() {
        // Low effects are updated before high ones, each once per tick.
        update(lowEffects);
        update(hiEffects);
    }

    private static void update(Vector v) {
        // Walks backwards because an effect may remove itself, or clear the list, while updating;
        // effects added meanwhile start on the next tick.
        for (int i = v.size() - 1; i >= 0; i--) {
            // An update that removed several entries can leave i past the end; such slots are
            // skipped.
            if (i >= v.size()) {
                continue;
            }
            Effect e = (Effect) v.elementAt(i);
            e.update();
            if (e.wantDetroy) {
                // The effect is removed by lookup, not by index, so it still works after entries
                // shift.
                v.removeElement(e);
            }
        }
    }

    public static void paintLow(Graphics g) {
        paint(g, lowEffects);
    }

    public static void paintHi(Graphics g) {
        paint(g, hiEffects);
    }

    private static void paint(Graphics g, Vector v) {
        // Effects are painted in list order, so later additions are drawn on top. The size is read
        // on every pass.
        for (int i = 0; i < v.size(); i++) {
            ((Effect) v.elementAt(i)).paint(g);
        }
    }
}
