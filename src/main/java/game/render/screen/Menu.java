/*
 * Shows a scrollable box of Command captions, with its width fitted to the widest caption. startAt
 * must run before update or paint, because both read menuItems. Each frame, datKhung recomputes
 * the box and the visible rows. update then moves the selection by keys or by drag. A pick made
 * through chon closes the menu before running that command's action.
 */
package game.render.screen;

import game.model.Command;
import game.model.IAction;
import game.model.Main;
import game.pokemon.GiaoDien;
import game.pokemon.VungCham;
import game.render.Canvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The classic command list opened by a screen's soft key. Position 0 opens it above the left soft
 * key, any other position in the middle of the screen.
 */
public class Menu extends Main {

	public boolean showMenu;
	public Vector menuItems;
	public int selected;

	/**
	 * pos picks where the box is anchored; top is the first visible row and vis the number of
	 * visible rows, and datKhung recomputes all of them each frame.
	 */
	private int pos, top, vis, x, y, w, h;
	private IAction[] chon;
	/**
	 * keo stays true while a drag inside the box lasts; topKeo holds the value top had when it
	 * began.
	 */
	private boolean keo;
	private int topKeo;

	public Menu() {
		center = new Command("Chọn", new IAction() {
			public void perform() {
				chon(selected);
			}
		});
		right = new Command("Đóng", new IAction() {
			public void perform() {
				showMenu = false;
			}
		});
	}

	public void startAt(Vector cmds, int pos) {
		menuItems = cmds;
		this.pos = pos;
		selected = 0;
		top = 0;
		w = 100;
		chon = new IAction[cmds.size()];
		for (int i = 0; i < chon.length; i++) {
			String s = ((Command) cmds.elementAt(i)).caption;
			// Width grows to fit each caption, its icon and 36 px of padding, never below 100; for
			// example, a 70 px caption with a 13 px icon gives 119.
			w = Math.max(w, Font.blackFont.getWidth(s) + Nen.rongHinhMuc(s) + 36);
			final int k = i;
			chon[i] = new IAction() {
				public void perform() {
					chon(k);
				}
			};
		}
		// The cap keeps the box at least 8 px from each screen edge.
		w = Math.min(w, Canvas.w - 16);
		showMenu = true;
	}

	private void chon(int i) {
		selected = i;
		// The menu closes before the action runs, so an action that reopens this same menu through
		// startAt is not closed again.
		showMenu = false;
		Canvas.clearKeyPressed();
		Command c = (Command) menuItems.elementAt(i);
		if (c.action != null)
			c.action.perform();
	}

	/** Box position and the visible rows, keeping the selection in view. */
	private void datKhung() {
		int ih = Screen.ITEM_HEIGHT, n = menuItems.size();
		// Rows that fit the height left after both soft-key bars and 40 px, clamped to 1..n; with
		// h 320, deltaY 20 and ITEM_HEIGHT 24 that gives 240/24 = 10.
		vis = Math.min(n, Math.max(1, (Canvas.h - Screen.deltaY * 2 - 40) / ih));
		if (selected < top)
			top = selected;
		if (selected >= top + vis)
			top = selected - vis + 1;
		h = vis * ih + 16;
		x = pos == 0 ? 8 : (Canvas.w - w) / 2;
		// Position 0 sits 8 px above the soft-key bar; any other position is centred.
		y = pos == 0 ? Canvas.h - Screen.deltaY * 2 - 8 - h : (Canvas.h - h) / 2;
	}

	private boolean trong(int px, int py) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	public void update() {
		int n = menuItems.size();
		if (n == 0)
			return;
		datKhung();
		// Keys 2 and 8 move the selection with wrap-around, so going up from 0 lands on n-1.
		if (Canvas.keyPressed[2])
			selected = (selected + n - 1) % n;
		else if (Canvas.keyPressed[8])
			selected = (selected + 1) % n;
		// Dragging inside the box scrolls it; the selection stays among the visible rows.
		if (Canvas.isPointerDown && trong(Canvas.pxLast, Canvas.pyLast)) {
			if (!keo) {
				keo = true;
				topKeo = top;
			}
			// Dragging down by one row height shows one earlier row; the result stays within
			// 0..n-vis.
			top = Math.max(0, Math.min(n - vis, topKeo - (Canvas.py - Canvas.pyLast) / Screen.ITEM_HEIGHT));
			selected = Math.max(top, Math.min(top + vis - 1, selected));
		} else {
			keo = false;
		}
		// A tap outside the box and off the soft-key bar closes the menu.
		if (Canvas.isPointerClick && !trong(Canvas.px, Canvas.py) && !trong(Canvas.pxLast, Canvas.pyLast)
				&& Canvas.collisionCmdBar() < 0) {
			Canvas.isPointerClick = false;
			showMenu = false;
			return;
		}
		// Soft-key handling runs only when the menu stayed open this frame.
		super.updateKey();
	}

	public void paint(Graphics g) {
		Canvas.resetTrans(g);
		int n = menuItems.size(), ih = Screen.ITEM_HEIGHT;
		datKhung();
		GiaoDien.hop(g, x, y, w, h);
		Nen.veKhungMenu(g, x, y, w, h, null, n, top, vis);
		for (int i = top; i < top + vis && i < n; i++) {
			int iy = y + 8 + (i - top) * ih;
			String s = ((Command) menuItems.elementAt(i)).caption;
			if (i == selected) {
				GiaoDien.chon(g, x + 4, iy, w - 12, ih);
				Nen.conTroMenu(g, x + 7, iy + ih / 2 - 4, 7 + Canvas.gameTick / 3 % 2);
			}
			int tx = x + 16;
			Nen.veHinhMuc(g, tx, iy + (ih - 13) / 2, s);
			tx += Nen.rongHinhMuc(s);
			Font.blackFont.drawString(g, s, tx, iy + 3, 0);
			// Registers the row as a tap area that picks it.
			VungCham.them(g, x + 4, iy, w - 12, ih, chon[i], null);
		}
		super.paint(g);
	}
}
