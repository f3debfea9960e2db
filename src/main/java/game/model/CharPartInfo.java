package game.model;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One body part sprite set (layer 0 leg, 1 body, 2 head, 3 hat, 4 coat) of one style, from
 * "/part/layer_style.png": three rows (facing down, up, side) of six frames; facing right mirrors
 * the side row. Parts are drawn standing on (x, y); nothing is drawn when the file is missing.
 */
public class CharPartInfo {

    private static final int SO_KHUNG = 6;

    private Image img;

    public CharPartInfo(int layer, int style) {
        try {
            // A missing file leaves img null, and paint then draws nothing.
            img = Image.createImage("/part/" + layer + "_" + style + ".png");
        } catch (IOException e) {
            img = null;
        }
    }

    public void paint(Graphics g, int x, int y, int dir, byte frame) {
        if (img == null) {
            return;
        }
        // The frame size comes from the sheet: for example, a 192x144 sheet gives 32x48 frames.
        int w = img.getWidth() / SO_KHUNG, h = img.getHeight() / 3;
        // dir 0 and 1 pick their own rows; every other facing uses row 2.
        int row = dir < 2 ? dir : 2;
        // Transform 2 is the MIDP horizontal mirror, used only for facing right.
        g.drawRegion(img, frame * w, row * h, w, h, dir == Char.RIGHT ? 2 : 0, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * The part facing down, as in avatars.
     */
    public void paintAvatar(Graphics g, short x, short y, byte frame) {
        paint(g, x, y, Char.DOWN, frame);
    }

    /**
     * The still first frame of a facing, as in portraits.
     */
    public void paintStatic(Graphics g, short x, short y, int dir, byte frame) {
        // The frame argument is ignored; frame 0 is always drawn.
        paint(g, x, y, dir, (byte) 0);
    }
}
