package game.render.screen;

import game.model.Command;
import game.model.IAction;
import game.model.ItemLuckyDraw;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.Res;

import javax.microedition.lcdui.Graphics;

/**
 * Lucky-draw wheel: one sector per item of ItemQsScreen.allItemLucky, item 0 at the top and the
 * rest clockwise; the item chosen in ItemQsScreen is highlighted. "Quay" sends 87 with the chosen
 * index and spins the needle until onResult gives the sector it stops on.
 */
public class DialLuckyScr extends Screen {
	public static DialLuckyScr me;
	public Screen lastScr;
	/** Needle angle in degrees, counter-clockwise from 3 o'clock (90 = up). */
	public int degreeKim;
	public boolean isStart;

	private static final int SPEED = 24;
	/** Degrees left to turn before stopping; -1 while the result is not known. */
	private int remain = -1;
	private String result;

	public static DialLuckyScr gI() {
		if (me != null)
			return me;
		return me = new DialLuckyScr();
	}

	public void switchToMe() {
		super.switchToMe();
		left = new Command("Quay", new IAction() {
			public void perform() {
				if (isStart)
					return;
				isStart = true;
				// The needle spins at full speed until onResult sets a distance.
				remain = -1;
				GameService.gI().onStartLuckyDraw(ItemQsScreen.index);
			}
		});
		right = new Command("Đóng", new IAction() {
			public void perform() {
				isStart = false;
				ItemQsScreen.gI().resetData();
				lastScr.switchToMe();
			}
		});
	}

	/** The server's answer to 87: the sector the needle stops on and the text shown then. */
	public void onResult(int index, String info) {
		// A result that arrives after the wheel was closed is dropped.
		if (!isStart)
			return;
		// Angle of the sector's centre. With 4 items, index 1 is at 0 and index 2 at 270.
		int target = ((90 - index * 360 / count()) % 360 + 360) % 360;
		// Two more full turns, then clockwise to the target.
		remain = 720 + ((degreeKim - target) % 360 + 360) % 360;
		result = info;
	}

	/** Items shown: the selected ones, which come first in allItemLucky. */
	private int count() {
		int n = 0;
		// Counting stops at the first unselected item.
		while (n < ItemQsScreen.allItemLucky.size() && ((ItemLuckyDraw) ItemQsScreen.allItemLucky.elementAt(n)).isSelect == 1)
			n++;
		return n;
	}

	public void update() {
		if (lastScr != null)
			lastScr.update();
		if (isStart) {
			// Full speed until the result is known, then slowing down as the target gets near.
			int step = remain < 0 ? SPEED : Math.min(SPEED, remain / 16 + 1);
			// The step is at most 24, so adding 360 keeps the angle non-negative.
			degreeKim = (degreeKim - step + 360) % 360;
			if (remain >= 0) {
				remain -= step;
				if (remain <= 0) {
					isStart = false;
					remain = -1;
					Canvas.startOKDlg(result);
				}
			}
		}
		super.update();
	}

	public void paint(Graphics g) {
		if (lastScr != null)
			lastScr.paint(g);
		Canvas.resetTrans(g);
		int n = count();
		int r = Math.min(Canvas.hh - 24, 90), cx = Canvas.hw, cy = Canvas.hh;
		Res.paintDlgDragonFull(g, cx - r - 10, cy - r - 10, 2 * r + 20, 2 * r + 20);
		g.setColor(0xF4E2B8);
		g.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
		for (int i = 0; i < n; i++) {
			int a = 90 - i * 360 / n;
			if (i == ItemQsScreen.index || i % 2 == 1) {
				g.setColor(i == ItemQsScreen.index ? 0xF2C94C : 0xE0C48A);
				// Each sector is 360 / n degrees, centred on a.
				g.fillArc(cx - r, cy - r, 2 * r, 2 * r, a - 180 / n, 360 / n);
			}
			double d = Math.toRadians(a);
			((ItemLuckyDraw) ItemQsScreen.allItemLucky.elementAt(i)).paint(g, cx + (int) (Math.cos(d) * r * 2 / 3),
					cy - (int) (Math.sin(d) * r * 2 / 3));
		}
		g.setColor(0x7A5634);
		g.drawArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
		// Needle: a triangle from the hub to near the rim.
		double d = Math.toRadians(degreeKim);
		int tx = cx + (int) (Math.cos(d) * (r - 6)), ty = cy - (int) (Math.sin(d) * (r - 6));
		// Half-width of the needle's base, at right angles to the needle.
		int px = (int) (Math.sin(d) * 4), py = (int) (Math.cos(d) * 4);
		g.setColor(0xC0392B);
		g.fillTriangle(tx, ty, cx + px, cy + py, cx - px, cy - py);
		g.fillArc(cx - 5, cy - 5, 10, 10, 0, 360);
		super.paint(g);
	}
}
