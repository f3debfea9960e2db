package game.model;

import javax.microedition.lcdui.Image;

/**
 * Weapon-swing splash sprite and its geometry, each table indexed by [dir][frame]: P0 is the
 * source corner in the image, PF_X/PF_Y the offset from the character and PF_W/PF_H the size.
 */
public class WPSplashInfo {

    public Image image;
    /**
     * All six tables must share the same direction and frame counts, because one index pair reads
     * all of them.
     */
    public int[][] P0_X, P0_Y, PF_X, PF_Y, PF_W, PF_H;
}
