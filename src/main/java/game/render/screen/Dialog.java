/*
 * Base class for dialogs whose paint and update defer to Main; show registers the instance as
 * Canvas.currentDialog.
 */
package game.render.screen;

import game.model.Main;
import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

public abstract class Dialog extends Main {
	public Dialog() {
	}
	public void paint(Graphics g) {
		super.paint(g);
	}

	public void update() {
		super.updateKey();
	}

	public void show() {
		Canvas.currentDialog = this;
	}
	public void keyPress(int keyCode) {
	}
}
