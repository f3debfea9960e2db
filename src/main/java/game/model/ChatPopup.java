/*
 * Draws a white, black-framed bubble of wrapped text with a pointer tip. The owner places the tip
 * with setPos each frame, counts the bubble's life down with setOut, and paints until setOut
 * returns true.
 */
package game.model;

import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;

/**
 * A speech bubble over an actor, shown for a number of ticks.
 */
public class ChatPopup {

    private static final int RONG = 120;

    private final String text;
    private String[] dong;
    private int time;
    private int x, y;

    public ChatPopup(String text, int time) {
        this.text = text;
        this.time = time;
    }

    /**
     * Places the bottom tip of the bubble at (x, y).
     */
    public void setPos(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Counts one tick down; true once the bubble has expired.
     */
    public boolean setOut() {
        // Decrements before it compares. A time of 3 gives false, false, false, then true on the
        // fourth call (2, 1, 0, -1).
        return --time < 0;
    }

    public void paint(Graphics g) {
        Font f = Font.blackFont;
        // The text is wrapped to RONG pixels only on the first paint and then cached. text is
        // final, so the cache always matches it.
        if (dong == null) {
            dong = f.splitFontBStrInLine(text, RONG);
        }
        int w = 0;
        for (int i = 0; i < dong.length; i++) {
            w = Math.max(w, f.getWidth(dong[i]));
        }
        w += 8;
        int h = dong.length * f.getHeight() + 4;
        // The box bottom sits 4 px above the tip, which leaves room for the triangle drawn from y
        // - 4 down to y.
        int top = y - h - 4;
        g.setColor(0xFFFFFF);
        g.fillRect(x - w / 2, top, w, h);
        g.fillTriangle(x - 4, y - 4, x + 4, y - 4, x, y);
        g.setColor(0);
        g.drawRect(x - w / 2, top, w, h);
        for (int i = 0; i < dong.length; i++) {
            f.drawString(g, dong[i], x, top + 2 + i * f.getHeight(), 2);
        }
    }
}
