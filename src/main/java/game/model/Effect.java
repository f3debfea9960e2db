/*
 * Plays a sprite-strip animation at a point, optionally pinned to an actor, and triggers follow-up
 * effects and hits when it ends. WIDTH, HEIGHT and FRAME are all indexed by the effect type: the
 * first two give the frame size, and FRAME gives the order in which frame rows are shown. update
 * advances f through FRAME[type] once per call, and paint draws the row that f currently selects.
 * At the end of the sequence the effect either replays, while loop is above zero, or sets
 * wantDetroy. When it finishes, a pending subEff spawns a new effect into EffectManager.hiEffects
 * that carries a SubArrow, and a pending subArr applies a skill and an hp value to each of its
 * targets.
 */
package game.model;

import game.model.arrow.SubArrow;
import game.render.Res;
import game.render.screen.GameScr;

import javax.microedition.lcdui.Graphics;

public class Effect {

    /**
     * When non-null, update copies this actor's x, and its y plus yadd, on every tick so the
     * effect follows it.
     */
    public LiveActor myChar;
    public short type;
    public int x, y, w, h;
    public byte yadd;
    public boolean wantDetroy;
    /**
     * Counts the extra passes over the frame sequence before the effect finishes; with 0 it plays
     * once, with 2 it plays three times.
     */
    public byte loop = 0;
    public SubEff subEff = null;
    public SubArrow subArr = null;

    public static final byte TYPE_ICE = 10;
    public static final byte TYPE_LIGHT = 11;
    public static final byte TYPE_POISON = 12;

    public static final byte[] WIDTH = new byte[]{52, 11, 12, 41, 14, 32, 12, 32, 10, 32, 16, 32, 32, 58, 64, 17, 31, 22, 32, 25, 25,
        25, 21, 25, 24, 21, 21, 21, 32, 11, 40, 0, 12, 14, 24, 24, 25, 24, 27, 27, 39, 27, 40, 32, 42, 45, 32, 42, 32, 16, 35, 38, 53, 88, 55, 50, 40, 42, 32, 50, 10, 44, 50, 14, 7, 40};
    public static final byte[] HEIGHT = new byte[]{18, 11, 12, 38, 14, 32, 12, 32, 10, 32, 100, 32, 32, 38, 46, 36, 32, 22, 32, 14, 17,
        15, 34, 27, 35, 34, 34, 34, 31, 11, 31, 0, 13, 14, 15, 22, 16, 23, 27, 27, 25, 28, 76, 28, 41, 46, 32, 41, 32, 16, 36, 49, 28, 60, 55, 51, 76, 41, 32, 26, 10, 44, 50, 15, 7, 41};
    /**
     * Each row lists, per tick, which frame of the sheet to draw, so a row's length sets the ticks
     * per pass; FRAME[2] has 8 entries and lasts 8 updates.
     */
    public static final byte[][] FRAME = new byte[][]{{0, 0}, {17, 16, 15, 14, 13, 12,
        11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0}, {0, 1, 2, 3, 4, 5, 6, 7}, {0}, {0, 1, 2, 3, 4, 0, 0, 1, 1,
        2, 2, 3, 3, 4, 4}, {0, 1}, {0, 1, 2, 3, 4, 5, 6, 7, 8}, {0, 1, 1}, {5, 5, 5, 0, 1, 2, 3, 4, 5, 6, 7, 8}, {0},
        {0, 1}, {0, 1}, {0, 0, 1, 1}, {0, 1, 2}, {0, 0, 0, 1, 1, 1, 2, 2, 2}, {0, 0, 1, 1, 2, 2}, {0, 0, 1, 1, 2, 2, 3, 3}, {0, 1, 2},
        {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1},
        {0, 1, 2}, {0, 1, 2}, {0, 1, 2, 3, 4}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2},
        {17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0}, {0, 0, 0, 1, 1, 1, 2, 2, 2}, {0}, {0, 0, 1, 1, 2, 2, 3, 3},
        {0, 0, 1, 1, 2, 2, 3, 3}, {0, 0, 0, 1, 1, 1}, {0, 0, 1, 1, 2, 2, 3, 3, 4, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4},
        {0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2, 3}, {0, 1, 2}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2}, {0, 1, 2, 3},
        {0, 0, 0, 1, 1, 1, 2, 2, 2}, {0, 1, 2}, {0, 0, 1, 1, 2, 2, 3, 3},
        {0, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
        {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0},
        {0, 1, 2, 0, 1, 2, 0, 1, 2}, {0, 1, 2}, {0, 1}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2}, {0, 1, 2}, {0}, {0},
        {0, 1, 2, 3, 4, 5}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0}
    };
    /**
     * Position inside FRAME[type]; -1 marks an effect that has not yet been painted or updated.
     */
    int f;

    public static byte getWidth(int idEff) {
        return WIDTH[idEff];
    }

    public static byte getHeight(int idEff) {
        return HEIGHT[idEff];
    }

    public Effect(int idEff) {
    }

    public Effect() {
    }

    /**
     * idEff must be a valid index into WIDTH and HEIGHT, or the array lookups throw.
     */
    public Effect(int ax, int ay, int idEff) {
        this.x = ax;
        this.y = ay;
        this.type = (short) (idEff);
        this.w = WIDTH[idEff];
        this.h = HEIGHT[idEff];
        this.f = -1;

    }

    public void paint(Graphics g) {
        // A negative type draws nothing, which leaves the effect invisible.
        if (type < 0) {
            return;
        }
        if (f == -1) {
            f = 0;
        }
        int fr = FRAME[type][f];
        // Frames are stacked vertically, so frame fr starts fr*h pixels down the sheet; frame 2 of
        // a 12-pixel-high effect starts at y 24.
        Res.paintImgEff(g, type, 0, fr * h, w, h, x, y, 3);
    }

    public void update() {

        if (myChar != null) {
            x = myChar.x;
            y = myChar.y + yadd;
        }

        // f runs from 0 to length-1; with FRAME[2], reaching 8 wraps it to 0 and ends one pass.
        f++;
        if (f >= FRAME[type].length) {
            f = 0;
            if (loop == 0) {
                wantDetroy = true;
                if (subEff != null) {

                    // The chained effect starts at the source actor's current position, and its
                    // SubArrow is filled from the same subEff, so its own end will apply the hits.
                    Effect effect = GameScr.creatEff(subEff.ac, subEff.ac.x, subEff.ac.y, subEff.idEff);
                    EffectManager.hiEffects.addElement(effect);

                    effect.subArr = new SubArrow();
                    effect.subArr.from = subEff.ac;
                    effect.subArr.to = subEff.target;
                    effect.subArr.power = subEff.power;
                    effect.subArr.hp = subEff.hp;
                    effect.subArr.imgIndex = subEff.indeximg;
                    effect.subArr.ideff = subEff.eff;

                    // Cleared so that the chain fires only once, even if update runs again before
                    // the effect is removed.
                    subEff = null;
                }

                if (subArr != null) {

                    // to, power and hp are parallel vectors indexed by i; power and hp hold
                    // numeric strings, and a non-numeric entry makes parseInt throw.
                    for (int i = 0; i < subArr.to.size(); i++) {

                        LiveActor ac = (LiveActor) subArr.to.elementAt(i);
                        int dame = Integer.parseInt((String) subArr.power.elementAt(i));

                        GameScr.createNewSkill(subArr.from, ac, dame, subArr.ideff, subArr.imgIndex);
                        // The target's hp is overwritten with the given value after its skill is
                        // created.
                        ac.hp = Integer.parseInt((String) subArr.hp.elementAt(i));
                    }

                    subArr = null;
                }
            } else {
                // A replay keeps wantDetroy false, and the follow-ups wait for the final pass.
                loop -= 1;
            }
        }
    }

}
