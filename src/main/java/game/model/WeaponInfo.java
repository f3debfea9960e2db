package game.model;

import javax.microedition.lcdui.Image;

/**
 * A loaded weapon sprite.
 */
public class WeaponInfo {

    public Image img;
}
