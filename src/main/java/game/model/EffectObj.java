/*
 * An actor that plays one server-defined EffectData exactly once. update moves index forward one
 * step per tick and removes the actor from gameScr.actors when the step sequence ends or the data
 * is missing. paint looks the data up by ID and, in style 0, first moves to the tracked player's
 * position plus dx and dy.
 */
package game.model;

import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

public class EffectObj extends Actor {

    public byte style;
    public short ID;

    public short dx = 0;
    public short dy = 0;

    public short idPlayer;

    public byte index = 0;

    public EffectObj() {
        catagory = 100;
        index = 0;
    }

    @Override
    public void update() {
        EffectData eff = EffectServerManager.getEffect(ID);
        if (eff != null) {
            index += 1;
            if (index >= eff.arrFrame.length) {
                // With an arrFrame of length 4, steps 0 to 3 are shown, and the fourth update
                // removes the object.
                remove();
            }
        } else {
            remove();
        }
    }

    @Override
    public void paint(Graphics g) {
        EffectData eff = EffectServerManager.getEffect(ID);
        if (eff != null) {
            if (style == 0) {
                // If the player is not found, the last stored x and y are kept.
                Actor pl = Canvas.gameScr.findActorByID(idPlayer);
                if (pl != null) {
                    x = (short) (pl.x + dx);
                    y = (short) (pl.y + dy);
                }
            }
            eff.paint(g, x, y, index);
        }
    }

    private void remove() {
        Canvas.gameScr.actors.removeElement(this);
    }

    /**
     * Left empty so that outside position updates do not move the effect.
     */
    @Override
    public void setPosTo(short x, short y) {
    }
}
