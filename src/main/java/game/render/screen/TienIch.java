/*
 * Provides the utility menu (shop, log out, notification toggle) and the on/off setting for hiding
 * notifications. The setting is stored in the RMS record htbbti as "1" or "0". nap loads it
 * lazily, once, before either moMenu or anThongBao reads it. anThongBao reports suppression only
 * when the setting is on and the current screen is gameScr.
 */
package game.render.screen;

import game.model.Command;
import game.model.IAction;
import game.model.Tilemap;
import game.pokemon.ManCuaHang;
import game.pokemon.MenuNguCanh;
import game.render.Canvas;

import java.util.Vector;

import network.Session_ME;

final class TienIch {
	private TienIch() {
	}

	private static final String RMS_TEN = "htbbti";
	/**
	 * Set before the load, so a failed read is not retried and tatThongBao stays false.
	 */
	private static boolean daNap;
	/**
	 * {@code true}: ẩn thông báo khi đang ở {@code gameScr}. Lưu vào RMS {@code htbbti}.
	 */
	static boolean tatThongBao;

	/** Menu tiện ích: cửa hàng / đăng xuất / bật tắt thông báo. */
	static void moMenu(int selectLeft) {
		nap();
		Vector items = new Vector();
		items.addElement(new Command("C\u1eeda h\u00e0ng", new IAction() {
			public void perform() {
				Canvas.menu.showMenu = false;
				// When MenuNguCanh.bat() is true, the shop opens through ManCuaHang. Otherwise it
				// falls back to PauseMenu's shop at tab 0.
				if (MenuNguCanh.bat()) {
					ManCuaHang.moMayChu();
					return;
				}
				PauseMenu.gI().showShopNew(0);
			}
		}));
		items.addElement(new Command("\u0110\u0103ng xu\u1ea5t", new IAction() {
			public void perform() {
				dangXuat();
			}
		}));
		items.addElement(new Command(tatThongBao ? "Th\u00f4ng b\u00e1o: t\u1eaft" : "Th\u00f4ng b\u00e1o: b\u1eadt", new IAction() {
			public void perform() {
				// Flips and saves the setting, then rebuilds the menu with 2 in place of
				// selectLeft so the toggle label shows the new state.
				tatThongBao = !tatThongBao;
				luu();
				moMenu(2);
			}
		}));
		PauseMenu.moMenuGiuChon(items, 2, selectLeft);
	}

	private static void dangXuat() {
		Canvas.menu.showMenu = false;
		TuDong.tat(true);
		veManChonServer();
	}

	/**
	 * Closes the dialog, re-inits the canvas, closes the session and loads map 0, in that order,
	 * before the server list screen is shown.
	 */
	private static void veManChonServer() {
		Canvas.endDlg();
		Canvas.instance.init();
		Session_ME.gI().close();
		Tilemap.loadMap(0, null);
		ServerListScr.gI().switchToMe();
	}

	/** Chỉ bỏ qua khi đang ở {@code gameScr}. */
	static boolean anThongBao(String mSg) {
		nap();
		if (!tatThongBao || Canvas.gameScr == null)
			return false;
		return Canvas.currentScreen == Canvas.gameScr;
	}

	private static void nap() {
		if (daNap)
			return;
		daNap = true;
		try {
			String sv = RMS.loadRMSString(RMS_TEN);
			if (sv != null && sv.length() >= 1)
				tatThongBao = (sv.charAt(0) == '1');
		} catch (Throwable th) {
		}
	}

	private static void luu() {
		try {
			// A failed save is ignored. The value in memory stays changed only for this run.
			RMS.saveRMSString(RMS_TEN, tatThongBao ? "1" : "0");
		} catch (Throwable th) {
		}
	}
}
