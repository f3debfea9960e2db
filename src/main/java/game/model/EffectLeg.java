/*
 * Draws a blinking waypoint marker: the constructor passes its arguments through to EffBack, and
 * paint draws one 39x24 row of the waypoint sheet, chosen by type, only on even game ticks.
 */
package game.model;

import game.render.Canvas;
import game.render.Res;

import javax.microedition.lcdui.Graphics;

public class EffectLeg extends EffBack {

    public EffectLeg(int ax, int ay, int idEff, int num, int frameWidth, int frameHeight, boolean isEffVong, boolean isEffUpdown) {
        super(ax, ay, idEff, num, frameWidth, frameHeight, isEffVong, isEffUpdown);
        this.x = ax;
        this.y = ay;
        this.type = idEff;
    }

    @Override
    public void paint(Graphics g) {
        if (Canvas.gameTick % 2 == 0) {
            // Rows are 24 pixels high, so type 2 reads from y 48.
            g.drawRegion(Res.getWayPoint(), 0, type * 24, 39, 24, 0, x, y, 3);
        }
    }

}
