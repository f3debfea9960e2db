/*
 * Animates a white target ring on a 16-pixel tile: update() shrinks index from 8 to 0 every other
 * tick and wraps to 8, and paint() draws a small dot plus rings of radius index and index+2, only
 * while the main character runs.
 */
package game.model;

import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

/** Vòng đánh dấu ô đích. */
public class Target {
    public short x;
    public short y;
    public byte index = 8;

    public void update() {
        if (Canvas.gameTick % 2 == 0 && --index < 0) index = 8;
    }

    public void paint(Graphics g) {
        if (x == -1 || Canvas.gameScr.mainChar.state != Char.A_RUN || y == -1) return;
        g.setColor(16777215);
        g.drawArc(x * 16 + 13, y * 16 - 3, 6, 6, 0, 360);
        g.drawArc(x * 16 - index + 16, y * 16 - index, index + index, index + index, 0, 360);
        g.drawArc(x * 16 - (index + 2) + 16, y * 16 - (index + 2), index + 2 + index + 2, index + 2 + index + 2, 0, 360);
    }
}
