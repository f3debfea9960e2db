/*
 * Draws tile index from a vertical tile strip: paint() copies a 16x16 cell at row index*16 to tile
 * position (x, y), and paintSmall() copies one pixel per tile.
 */
package game.model;

import game.render.Res;

import javax.microedition.lcdui.Graphics;

public class TileTop {
    public short x;
    public short y;
    public short index = 0;

    public void paint(Graphics g) {
        g.drawRegion(Res.imgTile, 0, index << 4, 16, 16, 0, x << 4, y << 4, 0);
    }

    public void paintSmall(Graphics g) {
        g.drawRegion(Res.imgtileSmall, 0, index, 1, 1, 0, x, y, 0);
    }
}
