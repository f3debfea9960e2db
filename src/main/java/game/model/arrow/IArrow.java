package game.model.arrow;

import javax.microedition.lcdui.Graphics;

/**
 * A flying projectile kept in the game screen's arrow lists.
 */
public abstract class IArrow {

    public abstract void update();

    public abstract void paint(Graphics g);
}
