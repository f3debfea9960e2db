package game.model;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The animal a character rides. Its sheet img[idMonster] has three rows (facing down, up, side)
 * of two frames; facing right mirrors the side row. The frames alternate while running.
 */
public class IsAnimal {

    /**
     * There are ten slots, so idMonster must be 0 to 9; an empty slot draws nothing.
     */
    public static Image[] img = new Image[10];

    public int idMonster;
    public short dir;
    public byte status;
    private int tick;

    public void update() {
        // tick counts only while running and drops to 0 otherwise, so the animal rests on frame 0.
        tick = status == Char.A_RUN ? tick + 1 : 0;
    }

    public void paint(Graphics g, int x, int y) {
        Image sheet = img[idMonster];
        if (sheet == null) {
            return;
        }
        int w = sheet.getWidth() / 2, h = sheet.getHeight() / 3;
        int row = dir < 2 ? dir : 2;
        // The frame changes every 3 ticks: ticks 0 to 2 show frame 0, ticks 3 to 5 show frame 1.
        g.drawRegion(sheet, (tick / 3) % 2 * w, row * h, w, h, dir == Char.RIGHT ? 2 : 0, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
