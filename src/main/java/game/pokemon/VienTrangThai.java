package game.pokemon;

import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

/**
 * HUD overlay for the game screen: the Auto status badge and the floating
 * "+EXP" text, which adds up gains that come close together and then fades out.
 */
public final class VienTrangThai {
	private VienTrangThai() {}

	static final int GOP = 40; // Ticks within which new EXP is added to the shown total
	static final int SONG = 45;  // Ticks the EXP text stays on screen

	/** Badge text color */
	private static final int FONT = 3810322;
	/** Badge inner fill color */
	private static final int BG = 16448509;
	/** Badge border color */
	private static final int LINE = 1773062;
	/** EXP text color */
	private static final int GOLD = 16765498;
	/** EXP outline color, also the color the text fades to */
	private static final int DARK = 1185832;
	/** Badge dot color when the flag passed to ve is true */
	private static final int SERVER_ON = 3577390;
	/** Badge dot color when the flag passed to ve is false */
	private static final int SERVER_WAIT = 3106500;

	/** Default Y of the EXP text */
	private static int expY = 20;
	/** Default X of the badge */
	private static int leftX = 4;
	/** Default right-aligned anchor X of the EXP text */
	private static int expX = 120;

	/** Temporary positions set by datHd, used for a few ticks after the call. */
	private static int hintX, hintY;
	private static int hintExpX, hintExpY;
	/**
	 * Starting far in the past keeps isHint false until datHd is first called.
	 */
	private static int hintTick = -1000;

	/**
	 * Resets the default positions for the given screen width.
	 * @param screenW screen width
	 */
	public static void macDinh(int screenW) {
		leftX = 4;
		expX = screenW - 2;
		expY = 37;
	}

	public static void datHd(int x, int y, int expPosX, int expPosY) {
		hintX = x;
		hintY = y;
		hintExpX = expPosX;
		hintExpY = expPosY;
		hintTick = Canvas.gameTick;
	}

	private static boolean isHint() {
		int d = Canvas.gameTick - hintTick;
		// The hint positions apply only on the tick datHd was called and the four ticks after it,
		// then the defaults come back.
		return d >= 0 && d <= 4;
	}

	/**
	 * @return font size of the badge text
	 */
	static float co() {
		return ChuDe.dt() ? 7.4f : 7.0f;
	}

	/**
	 * Draws a rounded status pill with a colored dot and a text.
	 * @param g graphics to draw on
	 * @param left left edge of the pill
	 * @param y top edge of the pill
	 * @param text text drawn inside the pill
	 * @param dotColor color of the dot
	 * @return total width of the pill
	 */
	public static int vien(Graphics g, int left, int y, String text, int dotColor) {
		float fs = co();
		int tw = NhanTheGioi.rong(text, fs, 1);
		// 17 px is the space for the dot and the padding around the text; the pill is 12 px tall
		// with a 1 px border.
		int w = tw + 17;
		GiaoDien.khoi(g, left, y, w, 12, 6, LINE);
		GiaoDien.khoi(g, left + 1, y + 1, w - 2, 10, 5, BG);
		g.setColor(dotColor);
		g.fillArc(left + 4, y + 3, 6, 6, 0, 360);
		ChuUI tr = ChuUI.bo;
		if (tr != null) {
			int ty = y + (12 - tr.cao(fs)) / 2;
			tr.ve(g, text, left + 12, ty, fs, 1, FONT, 0);
		} else {
			ChuDe.chuGiua(g, text, left + 12, y, 12, 3, FONT, 0);
		}
		return w;
	}

	/** Cached Auto label; rebuilt only when the minute, the waiting state or the status change */
	private static int autoMinute = -1;
	private static boolean autoWaiting;
	private static String autoStatus;
	private static String autoLabel = "";

	/**
	 * Builds the Auto label, e.g. "Auto · 1:05 · status".
	 * @param seconds elapsed seconds, negative while waiting for the server
	 * @param status extra status text, may be null or empty
	 * @return the label text
	 */
	public static String chuAuto(int seconds, String status) {
		boolean waiting = seconds < 0;
		// Every negative seconds value means waiting and maps to minute -1, so all waiting calls
		// share one cached label.
		int minute = waiting ? -1 : seconds / 60;
		// Status is compared by reference, so a new string with the same text still rebuilds the
		// label.
		if (minute == autoMinute && waiting == autoWaiting && status == autoStatus) return autoLabel;
		autoMinute = minute;
		autoWaiting = waiting;
		autoStatus = status;
		StringBuffer sb = new StringBuffer("Auto");
		if (waiting) {
			sb.append(" · đang hỏi máy chủ…");
		} else {
			sb.append(" · ");
			// The cached value is whole minutes, so the label shows hours and minutes: 3900
			// seconds is minute 65 and shows as "1:05".
			sb.append(minute / 60).append(':');
			int rem = minute % 60;
			sb.append(rem < 10 ? "0" : "").append(rem);
			if (status != null && status.length() > 0) sb.append(" · ").append(status);
		}
		autoLabel = sb.toString();
		return autoLabel;
	}

	public static boolean coAuto;

	/**
	 * Draws the Auto badge (when a text is given) and the floating EXP text.
	 * @param g graphics to draw on
	 * @param auto badge text, or null for no badge
	 * @param serverOk selects the badge dot color
	 * @param overlayTop default Y of the badge
	 */
	public static void ve(Graphics g, String auto, boolean serverOk, int overlayTop) {
		// Nothing is drawn, and coAuto keeps its old value, unless the game screen is showing with
		// hideGUI not 2.
		if (Canvas.currentScreen != Canvas.gameScr || Canvas.gameScr == null || Canvas.gameScr.hideGUI == 2) return;
		Canvas.resetTrans(g);
		boolean lamGon = isHint();
		coAuto = auto != null;
		int px = lamGon ? hintExpX : expX, py = lamGon ? hintExpY : expY;
		if (auto != null) {
			int x = lamGon ? hintX : leftX, y = lamGon ? hintY : overlayTop;
			int w = vien(g, x, y, auto, serverOk ? SERVER_ON : SERVER_WAIT);
			//Move the EXP text below the badge if the two would overlap
			if (expText != null && x + w + 4 > px - NhanTheGioi.rong(expText, coExp(), 2) && y + 12 > py) {
				py = y + 14;
			}
		}
		veExp(g, px, py);
	}

	// ── Floating EXP ────────────────────────────────────────────────────
	private static int expTick = -1000; // Tick of the last EXP gain
	private static long expTotal; // EXP added up since the last reset
	private static String expText; // Text shown for expTotal

	/**
	 * Adds an EXP gain to the floating text.
	 * @param exp amount gained
	 */
	public static void themExp(int exp) {
		int d = Canvas.gameTick - expTick;
		//Start a new total if the last gain was too long ago
		if (d < 0 || d > GOP) expTotal = 0;
		expTotal += exp;
		expTick = Canvas.gameTick;
		expText = new StringBuffer("+").append(expTotal).append(" EXP").toString();
	}

	/**
	 * @return font size of the EXP text
	 */
	static float coExp() {
		return ChuDe.dt() ? 7.2f : 6.6f;
	}

	/**
	 * Draws the floating EXP text while it is still shown.
	 * @param g graphics to draw on
	 * @param right right-aligned anchor X
	 * @param y top Y
	 */
	static void veExp(Graphics g, int right, int y) {
		int d = Canvas.gameTick - expTick;
		if (expText == null || d < 0 || d > SONG) return;
		float fs = coExp();
		// The fade covers the last 6 ticks of SONG and goes in 8 steps, so the text never fully
		// reaches DARK before it disappears.
		int c = d > SONG - 6 ? GiaoDien.pha(GOLD, DARK, d - (SONG - 6), 8) : GOLD;
		//Slide down into place over the first few ticks
		int y2 = y + (d < 4 ? 4 - d : 0);
		NhanTheGioi.chuVien(g, expText, right, y2, fs, 2, c, DARK, 1);
	}
}
