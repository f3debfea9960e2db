package game.model.arrow;

import javax.microedition.lcdui.game.Sprite;

/**
 * Projectile sprite tables. An arrow sheet holds three frames stacked vertically, pointing right,
 * up-right and up; the eight flight directions (45 degrees apart, counter-clockwise from right)
 * reuse them through FRAME and TRANSFORM.
 */
public class Arrow {

    /**
     * ARROWSIZE[0][i] and ARROWSIZE[1][i] are the frame width and height of arrow sheet i.
     */
    public static final int[][] ARROWSIZE = new int[2][20];

    static {
        // Every sheet defaults to 16 by 16 frames.
        java.util.Arrays.fill(ARROWSIZE[0], 16);
        java.util.Arrays.fill(ARROWSIZE[1], 16);
    }

    /**
     * Frame 1 (up-right) serves directions 1, 3, 5 and 7, and TRANSFORM mirrors or rotates it into
     * place.
     */
    public static final byte[] FRAME = {0, 1, 2, 1, 0, 1, 2, 1};

    public static final int[] TRANSFORM = {Sprite.TRANS_NONE, Sprite.TRANS_NONE, Sprite.TRANS_NONE,
        Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR, Sprite.TRANS_ROT180, Sprite.TRANS_MIRROR_ROT180,
        Sprite.TRANS_MIRROR_ROT180};

    /**
     * Direction index 0..7 nearest to an angle in degrees (0 = right, 90 = up).
     */
    public static int findDirIndexFromAngle(int angle) {
        // Adding 360 keeps negative angles positive, and adding 22 rounds to the nearest 45
        // degrees. Examples: -30 gives 352 / 45 = 7; 22 gives 0; 23 gives 1.
        return ((angle % 360 + 360 + 22) % 360) / 45;
    }
}
