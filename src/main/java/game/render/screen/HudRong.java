package game.render.screen;

import com.prisavik.pokemon.hd.Hud;
import com.prisavik.pokemon.hd.HudBoTri;

import game.render.Canvas;

import java.util.Vector;

/**
 * The wide-screen HUD (the HD overlay) as seen from the game: whether it is on, where its
 * buttons and status card sit, so game drawing can keep clear of them.
 */
public final class HudRong {

	/** Width of the HUD's status card. */
	private static final int RONG_THE = 166;

	private HudRong() {
	}

	public static boolean bat() {
		return Hud.bat();
	}

	/** Height taken by the status card and the info strips under it. */
	public static int caoTheTrangThai() {
		// Measured from the top of the HUD down to the y of status row 0, so it covers the card
		// and the strips between them.
		return Hud.yTrangThai(0) - Hud.yTren();
	}

	public static int rongTheTrangThai() {
		return RONG_THE;
	}

	/** Centre x of the slot just left of the top button row. */
	public static int xTruocHangTren() {
		return (int) HudBoTri.xNutTren(7);
	}

	public static int yHangTren() {
		return (int) HudBoTri.yNutTren();
	}

	public static int rHangTren() {
		return (int) HudBoTri.rTren();
	}

	/** Rows {name, {x, y, w, h}}: the status card and every placed button. */
	public static Object[][] cacVung(GameScr gs) {
		Vector v = new Vector();
		// The card is the first row, with its left edge at HudBoTri.L and width RONG_THE.
		v.addElement(new Object[] { "the", new int[] { (int) HudBoTri.L, Hud.yTren(), RONG_THE, caoTheTrangThai() } });
		for (int i = 0; i < HudBoTri.TEN.length; i++) {
			float r = HudBoTri.NR[i];
			// A button with radius 0 or less is not placed, so it gets no row here and never
			// counts as hit in trungNut.
			if (r > 0)
				v.addElement(new Object[] { HudBoTri.TEN[i], new int[] { (int) (HudBoTri.NX[i] - r),
						(int) (HudBoTri.NY[i] - r), (int) (r * 2), (int) (r * 2) } });
		}
		Object[][] vung = new Object[v.size()][];
		v.copyInto(vung);
		return vung;
	}

	public static boolean dangMoBanDoTo() {
		return Canvas.currentScreen instanceof PauseMenu;
	}

	/** The point is on a HUD button. */
	public static boolean trungNut(int x, int y) {
		for (int i = 0; i < HudBoTri.TEN.length; i++) {
			float dx = x - HudBoTri.NX[i], dy = y - HudBoTri.NY[i], r = HudBoTri.NR[i];
			// Compares squared distances, so no square root is needed; a point exactly on the rim
			// counts as a hit.
			if (r > 0 && dx * dx + dy * dy <= r * r)
				return true;
		}
		return false;
	}

	/** Lets go of every key a HUD button still holds down. */
	public static void boGiu() {
		// Clears every hold flag, including ones set by keys rather than HUD buttons.
		for (int i = 0; i < Canvas.keyHold.length; i++)
			Canvas.keyHold[i] = false;
	}
}
