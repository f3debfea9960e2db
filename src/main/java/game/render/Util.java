package game.render;

import game.model.Actor;
import game.pokemon.ManMenu;
import game.pokemon.NgamTay;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Integer math for effects: angles in degrees, sin/cos scaled by 1024.
 */
public final class Util {
	private Util() {
	}

	public static int sin(int deg) {
		return ManMenu.sin(deg);
	}

	public static int cos(int deg) {
		return ManMenu.cos(deg);
	}

	/** Angle 0..359 of (dx, dy), y pointing up. */
	public static int angle(int dx, int dy) {
		return NgamTay.gocDo(dx, dy);
	}

	public static int fixangle(int deg) {
		// Works for negatives: fixangle(-30) is 330 and fixangle(725) is 5.
		return (deg % 360 + 360) % 360;
	}

	public static int abs(int v) {
		return Math.abs(v);
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		// Long, so the squares do not overflow; the root is truncated toward zero.
		long dx = x2 - x1, dy = y2 - y1;
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	/** Facing of from toward to: 0 down, 1 up, 2 left, 3 right. */
	public static short findDirection(Actor from, Actor to) {
		return NgamTay.dirTu(to.x - from.x, to.y - from.y);
	}

	/**
	 * One ray of a sunburst around (x, y): a band from radius r0 to r1, width deg wide around
	 * angle, filled in rings of step px that darken by (dr, dg, db) each.
	 */
	public static void paintColumColor(Graphics g, int x, int y, int r0, int red, int green, int blue, int r1,
			int dr, int dg, int db, int step, int angle, int deg) {
		// An odd deg loses one degree to integer halving.
		int a1 = angle - deg / 2, a2 = angle + deg / 2;
		for (int k = 0, r = r0; r < r1; k++, r += step) {
			int n = Math.min(r + step, r1);
			// Each channel stops at 0 rather than going negative.
			g.setColor(Math.max(0, red - k * dr) << 16 | Math.max(0, green - k * dg) << 8 | Math.max(0, blue - k * db));
			// >> 10 undoes the 1024 scale; y is subtracted because screen y grows downward.
			int x1 = x + (cos(a1) * r >> 10), y1 = y - (sin(a1) * r >> 10);
			int x2 = x + (cos(a1) * n >> 10), y2 = y - (sin(a1) * n >> 10);
			int x3 = x + (cos(a2) * n >> 10), y3 = y - (sin(a2) * n >> 10);
			int x4 = x + (cos(a2) * r >> 10), y4 = y - (sin(a2) * r >> 10);
			g.fillTriangle(x1, y1, x2, y2, x3, y3);
			g.fillTriangle(x1, y1, x3, y3, x4, y4);
		}
	}

	public static String[] split(String s, String sep) {
		Vector v = new Vector();
		int i = 0, j;
		// Empty fields are kept: "a,,b" on "," gives "a", "", "b". A string without sep gives one
		// element.
		while ((j = s.indexOf(sep, i)) >= 0) {
			v.addElement(s.substring(i, j));
			i = j + sep.length();
		}
		v.addElement(s.substring(i));
		String[] kq = new String[v.size()];
		v.copyInto(kq);
		return kq;
	}
}
