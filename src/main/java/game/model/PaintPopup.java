/*
 * Shows a pop-up grid of commands over the screen that was current when it opened, and is reached
 * through the shared instance from gI(). setPos fixes the box and cell size, and must run before
 * setInfo, because setInfo divides by numW and uses wOne. Keys 2, 4, 6 and 8 move the selection
 * and set a scroll target (cmtoY). update eases the static scroll offset cmy toward that target,
 * and paint draws only the rows near it.
 */
package game.model;

import game.pokemon.GiaoDien;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.Font;
import game.render.screen.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PaintPopup extends Screen {
	/**
	 * Captured in switchToMe and used by paint and by the close command, so the pop-up must be
	 * shown through switchToMe.
	 */
	private Screen lastScr;

	// tọa độ và diện tích
	private int x, y, w, h;

	private String title;
	public Vector cmd;

	private static PaintPopup me;
	private int wOne, numW;
	private int x0, y0;

	public static int cmy, cmvy, cmdy, cmyLim;
	public static int cmtoY;

	public int selected;

	public static PaintPopup gI() {
		if (me != null) {
			return me;
		}
		
		me = new PaintPopup();
		return me;
	}

	@Override
	public void switchToMe() {
		lastScr = Canvas.currentScreen;
		super.switchToMe();
	}

	public PaintPopup() {

		// The close command switches back to the saved screen first, then clears the commands,
		// title and saved screen.
		right = new Command("Đóng", new IAction() {
			@Override
			public void perform() {
				lastScr.switchToMe();
				cmd.removeAllElements();
				title = null;
				lastScr = null;
			}
		});

		center = new Command("Chọn", new IAction() {
			@Override
			public void perform() {
				((Command) cmd.elementAt(selected)).action.perform();
			}
		});

	}

	// xPaint, yPaint, w, h ô vuông l, h, số ô thẳng hàng
	public void setPos(int x, int y, int w, int h, int numW) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.numW = numW;
		// Cells are square, with side (w - 6) / numW, and x0 = y0 is half the width left over.
		// Example: w=109, numW=4 gives wOne=25 and 103-100=3, so x0=y0=1.
		x0 = y0 = (w - 6 - (wOne = (w - 6) / numW) * numW) / 2;
	}

	// title va cmd
	public void setInfo(Vector cmd, String title) {
		this.title = title;
		this.cmd = cmd;
		selected = 0;
		cmy = cmtoY = cmdy = 0;
		boolean isMod = (cmd.size() % numW) != 0;
		// Rows are rounded up. Example: 10 commands, numW=4, wOne=25, h=82 gives 3 rows, and
		// 75-50=25 is the largest scroll.
		cmyLim = (cmd.size() / numW + (isMod ? 1 : 0)) * wOne - (h - 32);
		if (cmyLim < 0)
			cmyLim = 0;
	}

	@Override
	public void update() {
		if (cmy != cmtoY) {
			// Subtraction binds before <<, so the gap is multiplied by 4. cmdy keeps the remainder
			// in sixteenths, so each tick covers about a quarter of the gap. A gap of 10 moves 2
			// pixels and keeps 8.
			cmvy = cmtoY - cmy << 2;
			cmdy += cmvy;
			cmy += cmdy >> 4;
			cmdy = cmdy & 0xf;

		}
	}

	@Override
	public void updateKey() {
		// phím 2: lên, 4: trái, 6: phải, 8: xuống
		if (Canvas.isKeyPressed(2)) {
			if ((selected / numW) > 0)
				selected += -numW;
		} else if (Canvas.isKeyPressed(4)) {
			if (--selected < 0)
				selected = 0;
		} else if (Canvas.isKeyPressed(6)) {
			if (++selected >= cmd.size())
				selected = cmd.size() - 1;
		} else if (Canvas.isKeyPressed(8)) {
			// Moves down a row only when the cell below exists.
			if (selected / numW < cmd.size() / numW) {
				if ((selected + numW) < cmd.size())
					selected += +numW;
			}
		} else {
			super.updateKey();
			return;
		}

		// change visible
		cmtoY = (selected / numW) * wOne - ((h - 31) / 2);
		if (cmtoY < 0)
			cmtoY = 0;
		if (cmtoY > cmyLim)
			cmtoY = cmyLim;
		super.updateKey();
	}

	@Override
	public void paint(Graphics g) {
		// paint parent screen
		lastScr.paint(g);

		// paint menu
		Canvas.resetTrans(g);
		Res.paintDlgFull(g, x, y, w, h);
		Font.borderFont.drawString(g, GiaoDien.tieuDe(title), x + w / 2 + 6, y + 6, 2);

		// paint command
		g.translate(x + 3 + x0, y + 26 + y0);
		g.setClip(0, 0, w - x0 * 2, h - 30 - y0);
		g.translate(0, -cmy);
		Res.paintSelected(g, (selected % numW) * wOne, (selected / numW) * wOne, wOne, wOne);
		// Draws from the first row at the scroll top through the visible rows plus two more.
		// Example: cmy=30, wOne=25, numW=4, h=82 gives start 4 and end 20, capped at the number of
		// commands.
		int start = (((cmy) / wOne) * numW);
		if (start < 0)
			start = 0;
		int end = start + 2 * numW + (((h - 31) / wOne) * numW);
		if (end > cmd.size())
			end = cmd.size();
		for (int i = start; i < end; i++) {
			Command cm = (Command) cmd.elementAt(i);
			if (cm != null) {
				g.setColor(Res.color[0]);
				g.drawRect((i % numW) * wOne, (i / numW) * wOne, wOne, wOne);
				cm.paint(g, (i % numW) * wOne + wOne / 2, (i / numW) * wOne + wOne / 2);
			}
		}
		super.paint(g);
	}

}
