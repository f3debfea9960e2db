package game.model;

import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;

/**
 * A soft-key or menu command: the caption shown and the action run when it is chosen.
 */
public class Command {

    public String caption;
    public IAction action;

    public Command(String caption, IAction action) {
        this.caption = caption;
        this.action = action;
    }

    /**
     * Draws the caption centred on (x, y), as one cell of a command grid.
     */
    public void paint(Graphics g, int x, int y) {
        // A null caption draws nothing. y is the text's middle, so the text top is raised by half
        // the font height.
        if (caption != null) {
            Font.borderFont.drawString(g, caption, x, y - Font.borderFont.getHeight() / 2, 2);
        }
    }
}
