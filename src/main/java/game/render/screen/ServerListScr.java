/*
 * Holds the server list as static arrays shared with the rest of the program, together with the
 * selected `index`. Players change the selection with keys or by tapping a row in a centred panel
 * drawn over the common login background. Any real change of server closes the current
 * `Session_ME` session, so the login screen opens a new connection to the chosen server. Code that
 * replaces the arrays must call `init` afterwards, because `update` and `paint` read `index` and
 * the arrays without checking them against each other.
 */
package game.render.screen;

import game.model.IAction;
import game.pokemon.AmThanh;
import game.pokemon.Bang;
import game.pokemon.Banner;
import game.pokemon.Cuon;
import game.pokemon.GiaoDien;
import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

import network.Session_ME;

/**
 * Server list (filled by TaiDanhSach from the app property) and the background shared by the
 * pre-game screens.
 */
public class ServerListScr extends Screen {

	public static String[] nameServer;
	public static String[] address;
	public static short[] port;
	public static byte[] index_server;
	/** Selected server. */
	public static int index;

	private static ServerListScr me;
	private final Cuon ds = new Cuon();

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static ServerListScr gI() {
		if (me == null)
			me = new ServerListScr();
		return me;
	}

	public static void saveIP() {
		RMS.saveRMSStringIp(address, port, nameServer);
	}

	/** Called after the list changes: keeps the selection inside it. */
	public void init() {
		// Handles a list that was replaced or shrank: with 2 servers and a stale `index` of 4, the
		// selection falls back to 0. A null list also falls back to 0.
		if (nameServer == null || index < 0 || index >= nameServer.length)
			index = 0;
		ds.den(0);
	}

	public void switchToMe() {
		super.switchToMe();
		init();
	}

	/** Picks server i; a connection to another server is closed so login connects anew. */
	void chon(int i) {
		// Picking the server that is already selected keeps the open session.
		if (i != index)
			Session_ME.gI().close();
		index = i;
		AmThanh.phat(1);
		Canvas.loginScr.switchToMe();
	}

	public void paintBg(Graphics g) {
		paintBg(g, -1, true);
	}

	/** Login background with the starter line-up (clazz = selected starter, -1 none). */
	public void paintBg(Graphics g, int clazz, boolean veKhoiDau) {
		Canvas.resetTrans(g);
		if (!Banner.ve(g, clazz, veKhoiDau))
			GiaoDien.nenTroi(g, Canvas.w, Canvas.h);
	}

	public void update() {
		// With a null or empty list, key presses are ignored, so `index` is never used to read the
		// arrays.
		int n = nameServer == null ? 0 : nameServer.length;
		if (n == 0)
			return;
		if (Canvas.isKeyPressed(2)) {
			// With a single server the index cannot change, so the session is left open.
			if (n > 1)
				Session_ME.gI().close();
			// Key 2 steps back and wraps around. Adding `n` before subtracting keeps the operand
			// non-negative: with 3 servers, 0 becomes (0+3-1)%3 = 2.
			index = (index + n - 1) % n;
		} else if (Canvas.isKeyPressed(8)) {
			if (n > 1)
				Session_ME.gI().close();
			index = (index + 1) % n;
		} else if (Canvas.isKeyPressed(5))
			chon(index);
	}

	public boolean keyPress(int keyCode) {
		// Key codes -7 and 27 both return to login. Returning true reports the key as consumed.
		if (keyCode == -7 || keyCode == 27) {
			Canvas.loginScr.switchToMe();
			return true;
		}
		return false;
	}

	public void paint(Graphics g) {
		paintBg(g);
		anNutLenh = true;
		final int n = nameServer == null ? 0 : nameServer.length;
		// Panel height is the header, plus one row and its gap for each server, plus 8. At least
		// one row is always counted, so the empty-list message still fits.
		int cao = Bang.caoDauTam(false) + Math.max(1, n) * (Bang.caoHang() + Bang.cach()) + 8;
		int[] o = Bang.khungTam(g, 320, cao, "Chọn máy chủ", null, 0, null, new IAction() {
			public void perform() {
				Canvas.loginScr.switchToMe();
			}
		});
		// Stops before row drawing, which indexes `nameServer`.
		if (n == 0) {
			Bang.trong(g, o[0], o[1], o[2], o[3], "Chưa có máy chủ", null);
			return;
		}
		Bang.danhSach(g, ds, o[0], o[1], o[2], o[3], n, Bang.caoHang(), new Bang.Hang() {
			public void ve(Graphics g, int i, int x, int y, int w, int h) {
				final int k = i;
				// The selected row uses the `CHINH` style and the others `PHU`. Tapping a row runs
				// `chon` with that row's index.
				Bang.nut(g, x, y, w, h, TaiDanhSach.tenHien(nameServer[i], i), i == index ? Bang.CHINH : Bang.PHU,
						new IAction() {
							public void perform() {
								chon(k);
							}
						}, "may-chu-" + i);
			}
		});
	}
}
