package game;

import game.model.Sound;
import game.pokemon.GiamSat;
import game.pokemon.KhoiDong;
import game.pokemon.NhipVe;
import game.render.Canvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.NenAndroid;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: builds the canvas once and drives it. A loop thread only schedules; each
 * 40 ms tick and each frame run on NenAndroid's event thread.
 */
public class GameMidlet extends MIDlet {

	public static GameMidlet instance;
	/** Client version sent at login, from the app property HTBB-Phien-Ban. */
	public static String version = "";
	public static String agent = "", provider = "", client_Provider = "", coutVerSion = "";
	public static boolean isLoadAgentPro;

	private boolean daChay;

	public GameMidlet() {
		instance = this;
	}

	/** Called again on every resume; only the first call starts the game, later ones resume the music. */
	protected void startApp() {
		if (daChay) {
			Sound.me.resumeMusic();
			return;
		}
		daChay = true;
		KhoiDong.buoc("startApp");
		String v = getAppProperty("HTBB-Phien-Ban");
		if (v != null)
			version = v;
		// The canvas is final because both the tick and the loop thread use it.
		final Canvas canvas = new Canvas();
		Display.getDisplay(this).setCurrent(canvas);
		KhoiDong.batCanh(canvas);
		final Runnable nhip = new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				NhipVe.dauNhip(now);
				KhoiDong.pha = "tick";
				KhoiDong.soNhip++;
				KhoiDong.nhipCuoi = now;
				// A failing tick is caught so ticking goes on. Before startup is done, the failure
				// is also reported as a startup error at the current step.
				try {
					canvas.update();
					GiamSat.nhipOk();
				} catch (Throwable t) {
					GiamSat.loiNhip(t);
					if (!KhoiDong.xong)
						KhoiDong.loi(KhoiDong.buoc, t);
				}
			}
		};
		Thread vong = new Thread("HTBB-vong-game") {
			public void run() {
				// The first tick is due at once.
				long nhipToi = System.currentTimeMillis();
				for (;;) {
					long now = System.currentTimeMillis();
					int n = 0;
					// Each tick that is due is queued for the event thread and moves the next due
					// time on by NHIP_MS, with at most BU_TOI_DA ticks in one pass.
					while (now >= nhipToi && n < NhipVe.BU_TOI_DA) {
						NenAndroid.luong().them(nhip);
						nhipToi += NhipVe.NHIP_MS;
						n++;
					}
					// Too far behind: drop the backlog instead of racing to catch up.
					if (n == NhipVe.BU_TOI_DA && now >= nhipToi) {
						NhipVe.boThoiGian(now - nhipToi);
						nhipToi = now;
					}
					long khung = NhipVe.veKhung(canvas, now);
					try {
						// The loop sleeps until the earlier of the next tick and the next frame,
						// for at least 1 ms, so a time already past never gives a negative sleep.
						Thread.sleep(Math.max(1, Math.min(nhipToi, khung) - System.currentTimeMillis()));
					} catch (InterruptedException e) {
						// An interrupt ends the loop for good.
						return;
					}
				}
			}
		};
		// As a daemon, this thread does not keep the VM alive.
		vong.setDaemon(true);
		vong.start();
	}

	protected void pauseApp() {
		Sound.me.pauseMusic();
	}
}
