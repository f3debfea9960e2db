package game.model;

import game.render.Res;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lightning from an origin to each point of listPos, or, when chained, from the origin through
 * the points in turn. Lives a few ticks and can be reused after reset().
 */
public class Lightning extends Effect {

    /**
     * A bolt lives 8 ticks after setInfo or reset.
     */
    private static final int SONG = 8;

    public Vector listPos = new Vector();
    private Position goc;
    private boolean noiTiep;
    private int tick;

    public void reset() {
        // The list passed to setInfo is kept, not copied, so reset empties the caller's Vector.
        // goc and noiTiep are kept.
        listPos.removeAllElements();
        tick = 0;
        wantDetroy = false;
    }

    public void setInfo(Vector listPos, Position goc, boolean noiTiep) {
        this.listPos = listPos;
        this.goc = goc;
        this.noiTiep = noiTiep;
        tick = 0;
        wantDetroy = false;
    }

    public void update() {
        if (++tick >= SONG) {
            wantDetroy = true;
        }
    }

    public void paint(Graphics g) {
        // Nothing is drawn until setInfo gives an origin.
        if (goc == null) {
            return;
        }
        int x0 = goc.x, y0 = goc.y;
        for (int i = 0; i < listPos.size(); i++) {
            Position p = (Position) listPos.elementAt(i);
            // The colour flips every tick, which makes the bolt flicker.
            g.setColor(tick % 2 == 0 ? 0xFFFFFF : 0x9FE8FF);
            tia(g, x0, y0, p.x, p.y);
            // When chained, the next bolt starts from this point.
            if (noiTiep) {
                x0 = p.x;
                y0 = p.y;
            }
        }
    }

    /**
     * A jagged bolt: six segments whose inner joints jump up to 5 px off the straight line.
     */
    private static void tia(Graphics g, int x0, int y0, int x1, int y1) {
        int px = x0, py = y0;
        for (int i = 1; i <= 6; i++) {
            // For example, from x 0 to 60 the joints fall near 10, 20, 30, 40 and 50, and the last
            // point is exact.
            int nx = x0 + (x1 - x0) * i / 6;
            int ny = y0 + (y1 - y0) * i / 6;
            if (i < 6) {
                nx += Res.rnd(11) - 5;
                ny += Res.rnd(11) - 5;
            }
            g.drawLine(px, py, nx, ny);
            px = nx;
            py = ny;
        }
    }
}
