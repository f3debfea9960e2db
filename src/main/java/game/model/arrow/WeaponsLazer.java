/*
 * Animates a straight beam by ticks. update first spends the delay, then moves the head (xlim,
 * ylim) linearly from the start point and raises wantDestroy for the owner to remove the beam.
 * paint draws nothing during the delay, then a band of parallel cyan lines with a white core line
 * along the drawn part.
 */
package game.model.arrow;

import javax.microedition.lcdui.Graphics;

/**
 * A beam from (x, y) to (xTo, yTo): after delay ticks its head (xlim, ylim) runs to the end point
 * in the first half of time ticks, the whole beam then holds until time ticks have passed.
 */
public class WeaponsLazer {

    private final int x, y, xTo, yTo, time, width;
    private int delay, tick;
    public int xlim, ylim;
    public boolean wantDestroy;

    public WeaponsLazer(int x, int y, int xTo, int yTo, int time, int width) {
        this(x, y, xTo, yTo, time, width, 0);
    }

    public WeaponsLazer(int x, int y, int xTo, int yTo, int time, int width, int delay) {
        this.x = xlim = x;
        this.y = ylim = y;
        this.xTo = xTo;
        this.yTo = yTo;
        this.time = time;
        this.width = width;
        this.delay = delay;
    }

    public void update() {
        if (delay > 0) {
            delay--;
            return;
        }
        tick++;
        // chay is at least 1, so a time of 0 or 1 cannot divide by zero; the head then reaches the
        // end on the first counted tick.
        int chay = Math.max(1, time / 2);
        int t = Math.min(tick, chay);
        // With x 0, xTo 100 and time 10, chay is 5: tick 2 puts xlim at 40, and from tick 5 on it
        // stays at 100.
        xlim = x + (xTo - x) * t / chay;
        ylim = y + (yTo - y) * t / chay;
        // Delay ticks are not counted in tick, so the beam lasts delay + time updates in all.
        if (tick >= time) {
            wantDestroy = true;
        }
    }

    public void paint(Graphics g) {
        if (delay > 0) {
            return;
        }
        // The thickness is laid across the beam: vertical offsets for a mostly horizontal beam.
        boolean ngang = Math.abs(xTo - x) > Math.abs(yTo - y);
        g.setColor(0x3DFBFB);
        // Halving is integer division. Width 2 and width 3 both run i from -1 to 1 and draw three
        // lines; width 0 or 1 draws one.
        for (int i = -width / 2; i <= width / 2; i++) {
            if (ngang) {
                g.drawLine(x, y + i, xlim, ylim + i);
            } else {
                g.drawLine(x + i, y, xlim + i, ylim);
            }
        }
        g.setColor(0xFFFFFF);
        g.drawLine(x, y, xlim, ylim);
    }
}
