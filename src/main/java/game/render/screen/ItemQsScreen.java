/*
 * A singleton screen that shows lucky-draw items in an 8-column grid, drawn over the previous
 * screen held in last. Selected items at the front of allItemLucky fill cells from the top-left,
 * and a shaded cell marks index. The arrow keys or the scroll move index, and the three commands
 * act on the item at index. The grid state is static, so resetData must clear it between uses.
 */
package game.render.screen;

import game.model.Command;
import game.model.IAction;
import game.model.ItemLuckyDraw;
import game.model.Scroll;
import game.model.ScrollResult;
import game.render.Canvas;
import game.render.Res;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemQsScreen extends Screen {
	public static ItemQsScreen me;
	public Scroll mScroll = new Scroll();
	private int sizeCell = 20;
	public Screen last;

	public static Vector allItemLucky = new Vector();
	public static int nH;
	public static int nC = 8; // number column inventory
	public static short total = (short) (4 * nC); // total slots inventory
	public static int xBg, yBg, w, h;
	public static int index;
	public static byte totalItemSelect;

	/**
	 * Creates the instance lazily; its constructor sets the shared static frame position and size
	 * from Canvas.
	 */
	public static ItemQsScreen gI() {
		if (me != null)
			return me;
		return me = new ItemQsScreen();
	}

	public ItemQsScreen() {
		xBg = Canvas.w / 2 - 90;
		yBg = Canvas.hh - 50;

		w = 170;
		h = 90;
	}

	/**
	 * Replaces the list, zeroes index and the selection count, and restores total to 4 rows of nC
	 * slots (32).
	 */
	public void resetData() {
		mScroll.clear();
		totalItemSelect = 0;
		allItemLucky = new Vector();
		total = (short) (4 * nC); // total slots inventory
		index = 0;
	}

	public void paint(Graphics g) {
		if (last != null)
			last.paint(g);
		Canvas.resetTrans(g);
		Res.paintDlgDragonFull(g, xBg, yBg, w, h);

		mScroll.setStyle(total / nC, sizeCell, xBg + 5, yBg + 5, w, h - 5, true, 8);
		mScroll.setClip(g, xBg + 5, yBg + 5, w, h - 3);

		byte a = 0;
		byte b = 0;
		// For example, index 10 gives row 1 and column 2, so the highlight lands at xBg + 45, yBg
		// + 25.
		int y = index / nC;
		g.setColor(0xA1ADCE);
		g.fillRect(xBg + (index - y * nC) * sizeCell + 5, yBg + y * sizeCell + 5, sizeCell, sizeCell);

		// Selected items come first; painting stops at the first unselected one
		for (int i = 0; i < allItemLucky.size(); i++) {
			ItemLuckyDraw luck = (ItemLuckyDraw) allItemLucky.elementAt(i);
			if (luck.isSelect != 1) {
				break;
			}
			// Items are centred in their cell by adding sizeCell / 2, and a and b step across
			// columns and then rows.
			luck.paint(g, xBg + a * sizeCell + sizeCell / 2 + 5, yBg + b * sizeCell + sizeCell / 2 + 5);
			a++;
			if (a >= nC) {
				b++;
				a = 0;
			}
		}
		// Draw inventory slots
		for (int nh = 0; nh < nH; nh++) {
			for (int nc = 0; nc < nC; nc++) {
				g.setColor(0x848282);
				g.drawRect(xBg + nc * sizeCell + 5, yBg + nh * sizeCell + 5, sizeCell, sizeCell);
			}
		}
		super.paint(g);
	}

	public void switchToMe() {
		super.switchToMe();
		center = new Command("Chọn", new IAction() {
			public void perform() {
				doselect();
			}
		});
		left = new Command("Quay số", new IAction() {
			public void perform() {
				// An index past the end of the list does nothing here, as in doselect.
				if (index < allItemLucky.size() && index >= 0) {
					ItemLuckyDraw luck = (ItemLuckyDraw) allItemLucky.elementAt(index);
					if (luck.isSelect == 1) {
						DialLuckyScr.gI().switchToMe();
						DialLuckyScr.gI().lastScr = last;
						DialLuckyScr.gI().degreeKim = 90;
						DialLuckyScr.gI().isStart = false;
					} else {
						Canvas.startOKDlg("Vui lòng chọn 1 vật phẩm để quay số.");
					}
				}
			}
		});
		right = new Command("Đóng", new IAction() {
			public void perform() {
				resetData();
				last.switchToMe();
			}
		});
		mScroll.clear();
	}

	protected void doselect() {
		if (index < allItemLucky.size() && index >= 0) {
			ItemLuckyDraw luck = (ItemLuckyDraw) allItemLucky.elementAt(index);
			if (luck.isSelect == 1) {
				Canvas.startOKDlg(luck.getDecript());
			}
		}
	}

	public void update() {
		if (last != null) {
			last.update();
		}
		if (Canvas.currentDialog == null) {
			ScrollResult r = mScroll.updateKey();
			if (r.isDowning || r.isFinish) {
				// A pointer touch moves the highlight only while dragging or when the scroll
				// finishes.
				index = r.selected;
			}
			nH = total / nC;
			mScroll.updatecm();
		}
		super.update();
	}

	public void updateKey() {
		if (Canvas.keyPressed[2]) { // up
			Canvas.keyPressed[2] = false;
			// Up from the first row jumps to cell 0; down moves only if index + nC is at most
			// total - 1, so 27 stays put when total is 32.
			if (index >= 0 && index < nC)
				index = 0;
			else if (index - nC >= 0)
				index -= nC;
			mScroll.moveTo(index / nC * sizeCell);
		} else if (Canvas.keyPressed[8]) { // down
			Canvas.keyPressed[8] = false;
			if (index + nC <= total - 1)
				index += nC;
			mScroll.moveTo(index / nC * sizeCell);
		} else if (Canvas.keyPressed[4]) { // left
			Canvas.keyPressed[4] = false;
			index--;
			// Left from 0 wraps to total - 1 (31), and right from the last cell wraps to 0.
			if (index < 0)
				index = total - 1;
			mScroll.moveTo(index / nC * sizeCell);
		} else if (Canvas.keyPressed[6]) { // right
			Canvas.keyPressed[6] = false;
			index++;
			if (index >= total)
				index = 0;
			mScroll.moveTo(index / nC * sizeCell);
		}
		super.updateKey();
	}
}
