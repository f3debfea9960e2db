/*
 * Animated decoration. update advances id through nFrame frames every third game tick. paint cuts
 * frame id as a full-width row of the image, using the inherited height, and anchors it
 * bottom-center at x+8, y+8.
 */
package game.model;

import game.render.Canvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DynamicObj extends Actor {

    public Image img;
    public byte id;
    public byte nFrame;
    public byte h;
    public byte w;

    public DynamicObj() {
        catagory = 100;
    }

    public void paint(Graphics g) {
        if (img != null)
            g.drawRegion(img, 0, id * (height), img.getWidth(), height, 0, x + 8, y + 8, Graphics.BOTTOM | Graphics.HCENTER);

    }

    public void setPosTo(short xx, short yy) {
        x = xx;
        y = yy;
    }

    public void paintName(Graphics g) {
    }

    public void update() {
        // nFrame must be nonzero, since % 0 throws an ArithmeticException.
        if (Canvas.gameTick % 3 == 0)
            id = (byte) ((id + 1) % nFrame);
    }
}
