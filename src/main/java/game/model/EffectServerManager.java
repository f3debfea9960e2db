/*
 * Keeps a static registry of EffectData by ID; each instance is an emitter for one of these
 * effects. Each emitter update waits loopLimit idle ticks and then spawns an EffectObj, placed
 * according to loopType. In styles 0 and 1 the spawned object is added to gameScr.actors. After
 * loop spawns the emitter removes itself from GameScr.effManager; a loop of -1 never ends.
 */
package game.model;

import game.render.Canvas;
import game.render.Res;
import game.render.Util;
import game.render.screen.GameScr;

import java.util.Vector;

public class EffectServerManager {

    /**
     * Searched linearly by getEffect, where the first entry with a matching ID wins; emitters and
     * EffectObj repeat the lookup on every tick.
     */
    public static Vector effectList = new Vector();

    public static EffectData getEffect(short ID) {
        for (int i = 0; i < effectList.size(); i++) {
            EffectData data = (EffectData) effectList.elementAt(i);
            if (data.ID == ID) {
                return data;
            }
        }
        return null;
    }

    public short ID;
    public short x;
    public short y;
    public short idPlayer;
    public byte style;
    public byte loopType;
    public short loop;
    public short indexLoop;
    public short[] xLoop;
    public short[] yLoop;
    public short radius;
    /**
     * count climbs by one per update until it equals loopLimit; with loopLimit 3 a spawn happens
     * every fourth update, and with 0 on every update.
     */
    public short loopLimit;

    public short indexPos;
    public short count = 0;

    public void update() {
        EffectData eff = getEffect(ID);
        if (eff == null) {
            return;
        }
        if (style == 0) {
            Actor pl = Canvas.gameScr.findActorByID(idPlayer);
            if (pl != null) {
                x = pl.x;
                y = pl.y;
            }
        }

        if (count == loopLimit) {
            count = 0;
            EffectObj obj = new EffectObj();
            obj.ID = ID;
            obj.idPlayer = idPlayer;
            obj.style = style;

            switch (loopType) {
                case 0:
                    obj.x = x;
                    obj.y = y;
                    break;

                case 1: {
                    // Picks a random polar offset; the cosine and sine products are shifted right
                    // by 10 bits, and dy is negated because screen y grows downward.
                    int r = Res.rnd(radius);
                    int angle = Res.rnd(360);

                    int dx = r * Util.cos(Util.fixangle(angle)) >> 10;
                    int dy = -(r * Util.sin(Util.fixangle(angle))) >> 10;

                    obj.x = x;
                    obj.y = y;
                    obj.dx = (short) (dx);
                    obj.dy = (short) (dy);
                    break;
                }

                case 2:
                    obj.x = x;
                    obj.y = y;
                    // Style 0 stores the offset so the object follows the player when painted;
                    // other styles fold it into a fixed position.
                    if (style == 0) {
                        obj.dx = xLoop[indexPos];
                        obj.dy = yLoop[indexPos];
                    } else {
                        obj.x += xLoop[indexPos];
                        obj.y += yLoop[indexPos];
                    }
                    break;
            }

            indexLoop += 1;
            indexPos += 1;

            // indexPos cycles through the pattern; xLoop is checked for null because other loop
            // types may not set it.
            if (xLoop != null) {
                if (indexPos >= xLoop.length) {
                    indexPos = 0;
                }
            }

            // The spawn that reaches the limit is still added below, so a loop of 5 yields five
            // objects.
            if (loop != -1) {
                if (indexLoop >= loop) {
                    GameScr.effManager.removeElement(this);
                }
            }

            // Objects of other styles are dropped, yet they still count toward indexLoop.
            if (style == 0 || style == 1) {
                Canvas.gameScr.actors.addElement(obj);
            }
        } else {
            count += 1;
        }
    }
}
