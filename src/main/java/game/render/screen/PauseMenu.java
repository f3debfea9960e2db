package game.render.screen;

import game.model.Command;
import game.model.IAction;
import game.pokemon.BanDoVung;
import game.pokemon.BangTiemNangHD;
import game.pokemon.HanhDong;
import game.pokemon.ManBang;
import game.pokemon.ManCuaHang;
import game.pokemon.ManNhanVat;
import game.pokemon.MenuNguCanh;
import game.render.Canvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The system menu opened by the world screen's left soft key, the command lists kept on their
 * selection, the shop entry and the big map screen.
 */
public class PauseMenu extends ManBang {

	/** True while the menu is opened from the main panel, which already lists the character items. */
	public static boolean moTuMenu;

	/** Map points of the Kanto maps, in BanDoVung's design space, in the order of ID_KANTO. */
	private static final short[][] DIEM_KANTO = { { 40, 150 }, { 40, 118 }, { 40, 80 }, { 130, 62 }, { 140, 124 },
			{ 176, 96 }, { 84, 96 }, { 100, 160 }, { 122, 96 }, { 24, 168 }, { 20, 60 }, { 84, 62 }, { 150, 150 },
			{ 176, 140 }, { 170, 60 }, { 100, 128 }, { 62, 128 } };

	private static PauseMenu me;

	public static PauseMenu gI() {
		if (me == null)
			me = new PauseMenu();
		return me;
	}

	/** Opens the system menu with item topMenu selected. */
	public void showMe(int topMenu) {
		Vector v = new Vector();
		// From the main panel, the five character items are left out because the panel already
		// lists them.
		if (!moTuMenu) {
			v.addElement(new Command("Thông tin", new IAction() {
				public void perform() {
					ManNhanVat.mo(0);
				}
			}));
			v.addElement(new Command("Hành trang", new IAction() {
				public void perform() {
					ManNhanVat.moHanhTrang();
				}
			}));
			// The caption comes from BangTiemNangHD and is read each time the menu is built.
			v.addElement(new Command(BangTiemNangHD.nhanNut(), new IAction() {
				public void perform() {
					HanhDong.moTiemNang();
				}
			}));
			v.addElement(new Command("Nhiệm vụ", new IAction() {
				public void perform() {
					GameScr.moNhiemVuCuaToi();
				}
			}));
			v.addElement(new Command("Tự động", new IAction() {
				public void perform() {
					Nen.moBangTuDong();
				}
			}));
		}
		v.addElement(new Command("Bản đồ", new IAction() {
			public void perform() {
				doBigMap();
			}
		}));
		v.addElement(new Command("Túi sinh thái", new IAction() {
			public void perform() {
				Nen.moTuiSinhThai();
			}
		}));
		v.addElement(new Command("Hiệu ứng", new IAction() {
			public void perform() {
				MenuNguCanh.choTieuDe("Hiệu ứng");
				HieuUng.moMenu(0);
			}
		}));
		v.addElement(new Command("Menu nhanh", new IAction() {
			public void perform() {
				MenuNhanh.moBang();
			}
		}));
		// The sound item only appears when the device has sound.
		if (Nen.coAmThanh()) {
			// The state is captured when the list is built, so choosing the item sets the opposite
			// of what its caption showed.
			final boolean bat = Nen.amThanhBat();
			v.addElement(new Command(bat ? "Âm thanh: bật" : "Âm thanh: tắt", new IAction() {
				public void perform() {
					Nen.datAmThanh(!bat);
				}
			}));
		}
		v.addElement(new Command("Tiện ích", new IAction() {
			public void perform() {
				MenuNguCanh.choTieuDe("Tiện ích");
				TienIch.moMenu(0);
			}
		}));
		v.addElement(new Command("Hướng dẫn", new IAction() {
			public void perform() {
				HelpScr.gI().switchToMe();
			}
		}));
		v.addElement(new Command("Giấy phép", new IAction() {
			public void perform() {
				Nen.moGiayPhep();
			}
		}));
		// The list, as those above that it opens, wears its own title, not the focused NPC's.
		MenuNguCanh.choTieuDe(moTuMenu ? "Tiện ích & PK" : "Menu");
		// Kind 0 opens the list above the left soft key.
		moMenuGiuChon(v, 0, topMenu);
	}

	/** Shows the commands with item select chosen (an index outside the list keeps the first). */
	public static void moMenuGiuChon(Vector cmds, int kind, int select) {
		Canvas.menu.startAt(cmds, kind);
		// startAt already selected row 0. A negative or too large index keeps that.
		if (select > 0 && select < cmds.size())
			Canvas.menu.selected = select;
	}

	/** Opens the special shop; it always starts on its first tab, the one callers ask for. */
	public void showShopNew(int tab) {
		// The tab argument is not used.
		ManCuaHang.mo(ManCuaHang.DAC_BIET, null);
	}

	public static void moBanDoLon() {
		gI().doBigMap();
	}

	/** Opens the region map of the current map. */
	void doBigMap() {
		moBang();
	}

	protected String tieuDe() {
		return Nen.tieuDeBanDoLon("Bản đồ");
	}

	protected void veNoiDung(Graphics g, int x, int y, int w, int h) {
		// With no game screen the map is -1. chon stays -1 unless the map is in ID_KANTO; when ids
		// repeat, the last match wins.
		int map = Canvas.gameScr != null ? Canvas.gameScr.map : -1;
		int chon = -1;
		// chon also indexes DIEM_KANTO, so both arrays must keep the same order and length.
		for (int i = 0; i < BanDoVung.ID_KANTO.length; i++) {
			if (BanDoVung.ID_KANTO[i] == map)
				chon = i;
		}
		// BanDoVung keeps a 29 px band above the map for a title; the frame already has one.
		g.translate(x, y - 25);
		Nen.veBanDoLon(g, DIEM_KANTO, chon, w, h + 25);
		// Undoes exactly the translate above, so later drawing is not offset.
		g.translate(-x, 25 - y);
	}
}
