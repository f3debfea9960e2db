package game.render;

import com.prisavik.pokemon.hd.HdPhong;

import game.model.Command;
import game.model.FrameImage;
import game.model.IAction;
import game.model.InputDlg;
import game.model.LiveActor;
import game.model.Tilemap;
import game.networklogic.GameService;
import game.networklogic.MessageHandler;
import game.pokemon.AmThanh;
import game.pokemon.Banner;
import game.pokemon.CapNhat;
import game.pokemon.DungDo;
import game.pokemon.GiamSat;
import game.pokemon.HopXacNhan;
import game.pokemon.KhoiDong;
import game.pokemon.ManTai;
import game.pokemon.MenuNguCanh;
import game.pokemon.NhipVe;
import game.pokemon.ThongBao;
import game.pokemon.TienTe;
import game.pokemon.TuNoiLai;
import game.pokemon.VungCham;
import game.render.screen.AutoGuard;
import game.render.screen.Dialog;
import game.render.screen.GameScr;
import game.render.screen.LoginScr;
import game.render.screen.Menu;
import game.render.screen.MsgDlg;
import game.render.screen.Screen;
import game.render.screen.ServerListScr;
import game.render.screen.VirTualKeyB;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import network.Session_ME;

/**
 * The game canvas: one tick of game logic per update(), one frame per paint(), and the key and
 * pointer state the screens read. Everything here runs on NenAndroid's event thread.
 */
public class Canvas extends javax.microedition.lcdui.Canvas {

	public static Canvas instance;
	public static int w, h, hw, hh;
	public static int gameTick;
	public static boolean isLoad;

	public static GameScr gameScr;
	public static LoginScr loginScr;
	public static Screen currentScreen;
	public static Dialog currentDialog;
	public static Menu menu;
	public static MsgDlg msgdlg;
	public static InputDlg inputDlg;
	public static Command cmdNgatKetNoi;
	public static Image imgLogo;
	/** The on-screen keypad, made when isVirTualKey is on. */
	public static VirTualKeyB virtualKey;
	public static Random r = LiveActor.r;

	/**
	 * Indexed by game key: digits 0-9 (2/8/4/6 are also up/down/left/right), 5 fire, 12 left soft
	 * key, 13 right soft key. keyPressed lasts one tick, keyHold until the key is released.
	 */
	public static boolean[] keyPressed = new boolean[14];
	public static boolean[] keyHold = new boolean[14];

	/** Pointer: pxLast/pyLast where it went down, px/py where it is now. */
	public static int px, py, pxLast, pyLast;
	public static boolean isPointerDown, isPointerClick, isPointerRelease, isPointerJustRelease;
	/** Held from press to release; screens never clear it. */
	public static boolean dangGiu;

	public static boolean isSmartPhone = true;
	public static boolean isBB, isWifi, isVirTualKey, isVirHorizontal, isSmallScreen;
	/** Maps come from the server: the package ships none. */
	public static boolean isLoadTileServer = true;

	private int buocTai;

	private static final IAction DONG = new IAction() {
		public void perform() {
			endDlg();
		}
	};

	public Canvas() {
		instance = this;
		setFullScreenMode(true);
		w = getWidth();
		h = getHeight();
		if (isVirTualKey) {
			Image a = Res.anh("/res/arrow2.png");
			VirTualKeyB.arrow2 = new FrameImage(a, a.getWidth(), a.getHeight());
			virtualKey = new VirTualKeyB();
		}
		hw = w >> 1;
		hh = h >> 1;
		menu = new Menu();
		isLoad = true;
	}

	/** Fresh game state: a new world screen and login screen. */
	public void init() {
		gameScr = new GameScr();
		loginScr = new LoginScr();
	}

	/** Start-up, one step per tick so the loading screen shows each step. */
	private void tai() {
		// Each call runs one step and moves on. The default step clears isLoad, so it runs once
		// and update() never calls tai() again.
		switch (buocTai++) {
		case 0:
			KhoiDong.buoc("tai anh");
			Res.init();
			imgLogo = Banner.logo(w - 8, hh);
			break;
		case 1:
			KhoiDong.buoc("tao man hinh");
			msgdlg = new MsgDlg();
			inputDlg = new InputDlg();
			cmdNgatKetNoi = new Command("Ngắt kết nối", new IAction() {
				public void perform() {
					endDlg();
					instance.init();
					Session_ME.gI().close();
					Tilemap.loadMap(0, null);
					ServerListScr.gI().switchToMe();
				}
			});
			init();
			break;
		case 2:
			KhoiDong.buoc("danh sach may chu");
			AutoGuard.dsGuard();
			break;
		default:
			KhoiDong.buoc("xong");
			isLoad = false;
			KhoiDong.xong = true;
			AmThanh.manTieuDe();
			loginScr.switchToMe();
		}
	}

	public void update() {
		gameTick++;
		// While loading, nothing else is ticked: the screens only exist after step 1, and
		// currentScreen is first set by the default step.
		if (isLoad) {
			tai();
			return;
		}
		try {
			NhipVe.batDau();
			if (virtualKey != null)
				virtualKey.update();
			VungCham.xuLy();
			NhipVe.xong(NhipVe.NHAP);
			// Keys go to the dialog, else the open menu, else the screen; the screen runs anyway.
			boolean phu = currentDialog != null || menu.showMenu;
			if (currentDialog != null)
				currentDialog.update();
			else if (menu.showMenu)
				menu.update();
			// The screen still updates under a dialog or menu, but with this tick's presses
			// cleared, so it cannot act on them.
			if (phu)
				clearKeyPressed();
			currentScreen.update();
			if (!phu)
				currentScreen.updateKey();
			MenuNguCanh.tiepQuan();
			GiamSat.tick();
			CapNhat.tick();
			ManTai.tick();
			TuNoiLai.tick();
			NhipVe.xong(NhipVe.LOGIC);
		} finally {
			clearKeyPressed();
			isPointerClick = false;
			isPointerJustRelease = false;
		}
	}

	public void paint(Graphics g) {
		NhipVe.dauKhung();
		VungCham.khungMoi();
		try {
			if (isLoad) {
				ManTai.ve(g, ManTai.KHOI_DONG);
			} else {
				VungCham.lop(0);
				currentScreen.paint(g);
				HdPhong.ket(g);
				DungDo.ve(g);
				if (menu.showMenu) {
					VungCham.lop(1);
					menu.paint(g);
				}
				// Local copy, so the same dialog is painted and reported to GiamSat even if
				// painting it changes currentDialog.
				Dialog d = currentDialog;
				if (d != null) {
					VungCham.lop(2);
					d.paint(g);
					GiamSat.daVeHop(d);
					HdPhong.ket(g);
				}
				TienTe.veGoiY(g);
				if (virtualKey != null)
					virtualKey.paint(g);
			}
		} finally {
			// Runs even when painting throws, so frame bookkeeping stays paired with
			// dauKhung/khungMoi. KhoiDong is drawn last, on top of everything.
			NhipVe.cuoiKhung();
			VungCham.khungXong();
			GiamSat.xongKhung();
			KhoiDong.ve(g, w, h);
		}
	}

	public void sizeChanged(int nw, int nh) {
		w = nw;
		h = nh;
		// The keypad docks again at the new bottom edge.
		if (virtualKey != null)
			virtualKey = new VirTualKeyB();
		// hw/hh must follow the new w/h before the command bar and screens lay out again.
		hw = w >> 1;
		hh = h >> 1;
		if (Res.imgCmdBar != null)
			Res.taoThanhPhim();
		if (currentScreen != null)
			currentScreen.init();
		// Only msgdlg and inputDlg are laid out again; any other open dialog keeps its old size.
		Dialog d = currentDialog;
		if (d != null && d == msgdlg)
			msgdlg.init();
		else if (d != null && d == inputDlg)
			inputDlg.init();
	}

	/**
	 * Maps the phone's arrow, fire and soft-key codes (-1 to -7) and the digit characters to
	 * keyPressed indices. For example, '7' gives 7 and -6 gives 12. Any other code gives -1 and is
	 * ignored.
	 */
	private static int chiSo(int keyCode) {
		switch (keyCode) {
		case -1:
			return 2;
		case -2:
			return 8;
		case -3:
			return 4;
		case -4:
			return 6;
		case -5:
			return 5;
		case -6:
			return 12;
		case -7:
			return 13;
		default:
			return keyCode >= '0' && keyCode <= '9' ? keyCode - '0' : -1;
		}
	}

	/**
	 * The raw code goes to the dialog, else to the screen when no menu is open; a key the screen
	 * takes (typing into a field), or one that closed or replaced the dialog, does not become a
	 * game key.
	 */
	public void keyPressed(int keyCode) {
		Dialog d = currentDialog;
		if (d != null) {
			d.keyPress(keyCode);
			// The key that closed or replaced the dialog stops here, so it does not reach the next
			// screen or dialog as a press.
			if (currentDialog != d)
				return;
		} else if (!menu.showMenu && currentScreen != null && currentScreen.keyPress(keyCode))
			return;
		int i = chiSo(keyCode);
		if (i >= 0)
			keyPressed[i] = keyHold[i] = true;
	}

	/**
	 * Only the hold is cleared: a key pressed and released within one tick still reads as pressed
	 * for that tick.
	 */
	public void keyReleased(int keyCode) {
		int i = chiSo(keyCode);
		if (i >= 0)
			keyHold[i] = false;
	}

	public void pointerPressed(int x, int y) {
		px = pxLast = x;
		py = pyLast = y;
		isPointerDown = dangGiu = true;
		// Only the uncovered screen gets the press; dialogs and the menu read the pointer fields
		// in their own update.
		if (currentDialog == null && !menu.showMenu && currentScreen != null)
			currentScreen.pointerPress(x, y);
	}

	public void pointerDragged(int x, int y) {
		px = x;
		py = y;
		isPointerDown = dangGiu = true;
	}

	public void pointerReleased(int x, int y) {
		px = x;
		py = y;
		isPointerDown = dangGiu = false;
		// update() clears isPointerClick and isPointerJustRelease after one tick; isPointerRelease
		// stays set until something else clears it.
		isPointerClick = isPointerRelease = isPointerJustRelease = true;
	}

	/** Nothing stays held while the app is in the background. */
	public void hideNotify() {
		// A key held when the app goes to the background gets no release event, so without this it
		// would stay held.
		for (int i = 0; i < keyHold.length; i++)
			keyHold[i] = false;
		clearKeyPressed();
		isPointerDown = dangGiu = isPointerClick = false;
	}

	public static void clearKeyPressed() {
		for (int i = 0; i < keyPressed.length; i++)
			keyPressed[i] = false;
	}

	public static boolean isKeyPressed(int index) {
		// index must be 0..13.
		return keyPressed[index];
	}

	public static boolean isPointer(int x, int y, int w, int h) {
		// Half-open: x and y are inside, x + w and y + h are not.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	public static boolean canTouch() {
		return MenuNguCanh.bat();
	}

	/** Soft-key zone under the pointer: 0 left, 1 middle, 2 right, -1 none. */
	public static int collisionCmdBar() {
		// The touch zone is 3 px lower than imgCmdBar, which adds 3 px drawn below the screen.
		// Each zone is at least 50 px wide; on w = 240 it is 52. Where zones overlap, the left one
		// wins because it is tested first.
		int cao = Screen.deltaY * 2 + 8;
		int rong = Math.max(50, w * 22 / 100);
		int y = h - cao;
		if (isPointer(0, y, rong, cao))
			return 0;
		if (isPointer(hw - rong / 2, y, rong, cao))
			return 1;
		if (isPointer(w - rong, y, rong, cao))
			return 2;
		return -1;
	}

	public static void resetTrans(Graphics g) {
		// Undoes any translation, then opens the clip to the whole screen.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, w, h);
	}

	public static void endDlg() {
		currentDialog = null;
	}

	/** Info box with OK; shown as an in-game notice instead when ThongBao takes it. */
	public static void startOKDlg(String info) {
		// AutoGuard may swallow the message before ThongBao sees it; only when neither takes it
		// does a box appear.
		if (AutoGuard.autoEatDlg(info) || ThongBao.tuHopOK(info))
			return;
		startOKDlg(info, null);
	}

	public static void startOKDlg(String info, IAction ok) {
		msgdlg.isIcon = false;
		// A null ok closes the box.
		msgdlg.setInfo(info, new Command("OK", ok != null ? ok : DONG), null, null);
		msgdlg.show();
	}

	public static void startOKDlg(String[] info) {
		msgdlg.isIcon = false;
		msgdlg.setInfo(info, new Command("OK", DONG), null, null);
		msgdlg.show();
	}

	public static void startWaitDlg() {
		startWaitDlg("Xin chờ...", true);
	}

	/** Wait box until the server answers; cancel gives it a close command. */
	public static void startWaitDlg(String info, boolean cancel) {
		msgdlg.isIcon = true;
		// Without cancel, the box has no command and stays until code calls endDlg or shows
		// another dialog.
		msgdlg.setInfo(info, null, null, cancel ? new Command("Đóng", DONG) : null);
		msgdlg.show();
	}

	public static void startYesNoDlg(String info, IAction yes) {
		startYesNoDlg(info, yes, null);
	}

	public static void startYesNoDlg(String info, IAction yes, IAction no) {
		HopXacNhan.hoi(null, info, null, yes, no);
	}

	/** Opens the socket to the server picked in ServerListScr. */
	public static void connect() {
		GameService.gI().setSession(Session_ME.gI());
		Session_ME.gI().setHandler(MessageHandler.gI());
		// ServerListScr.index must be a valid index into both address and port.
		Session_ME.gI().connect("socket://" + ServerListScr.address[ServerListScr.index] + ":"
				+ ServerListScr.port[ServerListScr.index]);
	}

	public static String getMoneys(int money) {
		return TienTe.so(money);
	}

	public static int random(int a, int b) {
		return Res.random(a, b);
	}

	public static int abs(int v) {
		return Math.abs(v);
	}
}
