package game.model;

import game.render.screen.Font;
import game.render.screen.GameData;

import javax.microedition.lcdui.Graphics;

/**
 * One 18 px cell of the seed store (Mystore): its icon, and the info text wrapped for the
 * wcell by hcell panel shown beside it.
 */
public class Myseed {
    public int x, y;
    public boolean isfocus;
    public int wcell = 100;
    public int hcell = 60;
    public String[] arrInfo;
    short idIcon;

    public Myseed(int x, int y, int idIcon, String info) {
        this.x = x;
        this.y = y;
        this.idIcon = (short) idIcon;
        // The panel draws lines from 6 px inside its left edge.
        arrInfo = Font.normalFont[0].splitFontBStrInLine(info, wcell - 12);
    }

    /**
     * The highlight fills the whole 18 px cell, and the icon is centred in it at (x + 9, y + 9).
     */
    public void paint(Graphics g) {
        if (isfocus) {
            g.setColor(0x3d7dca);
            g.fillRect(x, y, 18, 18);
        }
        GameData.paintIcon(g, idIcon, x + 9, y + 9);
    }
}
