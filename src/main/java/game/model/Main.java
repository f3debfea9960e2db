package game.model;

import com.prisavik.pokemon.hd.Hud;

import game.pokemon.GiaoDien;
import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every element that takes keys (screens, dialogs, the menu): it owns the left, centre
 * and right soft-key commands, draws them on the command bar and runs them.
 */
public abstract class Main {

    /**
     * Index of each soft key in Canvas.keyPressed: left, centre (fire), right.
     */
    private static final int[] PHIM = {12, 5, 13};

    public Command left, center, right;
    /**
     * Set by elements that draw their own buttons, so the command bar is left out.
     */
    public boolean anNutLenh;

    public void paint(Graphics g) {
        if (anNutLenh) {
            return;
        }
        // The slot order matches PHIM: left, centre, right.
        Command[] cmd = {left, center, right};
        for (int i = 0; i < 3; i++) {
            if (cmd[i] != null && cmd[i].caption != null) {
                // keyHold makes a button look pressed while its key is held.
                GiaoDien.nutMem(g, cmd[i].caption, i, Canvas.keyHold[PHIM[i]]);
            }
        }
    }

    /**
     * Runs the command of a pressed soft key, or of a tap on the command bar (shown only while the
     * HD overlay is off; the overlay sends its buttons as soft keys).
     */
    public void updateKey() {
        Command[] cmd = {left, center, right};
        for (int i = 0; i < 3; i++) {
            if (Canvas.keyPressed[PHIM[i]] && cmd[i] != null && cmd[i].action != null) {
                // The key is cleared before the action runs, so the same press is not handled
                // twice.
                Canvas.keyPressed[PHIM[i]] = false;
                cmd[i].action.perform();
                // At most one command runs per call; left wins over centre, and centre over right.
                return;
            }
        }
        if (Canvas.isPointerClick && !Hud.bat()) {
            int i = Canvas.collisionCmdBar();
            // An index outside 0 to 2, such as a tap off the bar, is ignored.
            if (i >= 0 && i < 3 && cmd[i] != null && cmd[i].action != null) {
                // A tap is used up only when it runs a command.
                Canvas.isPointerClick = false;
                cmd[i].action.perform();
            }
        }
    }
}
