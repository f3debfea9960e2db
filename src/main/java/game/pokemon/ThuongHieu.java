/*
 * Draws the game's title branding. veLogo paints a banner image, or a drawn title plate when no
 * image is available, and returns the y just below what it drew so callers can stack content
 * beneath it. veTieuDe paints a boxed title header with a row of starter portraits and up to two
 * credit lines, all sized to fit a width and a bottom limit, and reports whether any title text or
 * portrait was drawn. Both read Canvas.gameTick to animate a periodic shine, so drawing them every
 * frame gives motion.
 */
package game.pokemon;

import game.render.Canvas;
import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ThuongHieu {

	public static final String TEN_GAME = "Huyền Thoại Bảo Bối";
	public static final String TEN_GAME_HOA = "HUYỀN THOẠI BẢO BỐI";
	public static final String TEN_VIET_TAT = "HTBB";
	public static final String GIOI_THIEU = "Game fan Pokémon phi thương mại";
	public static final String GIOI_THIEU_2 = "Pokémon (c) Nintendo / Game Freak";
	private static final String GIOI_THIEU_NGAN = "Game fan phi thương mại";
	private static final String GIOI_THIEU_2_NGAN = "Pokémon: Nintendo/Game Freak";
	public static final int SO_KHOI_DAU = 5;

	private ThuongHieu() {
	}

	public static String tenGame() {
		return TEN_GAME;
	}

	public static int veLogo(Graphics g, int cx, int y, int maxW) {
		// The logo must end at least 52 px above the screen height.
		int maxBottom = Canvas.hh - 52;
		Image logo = Banner.logo(maxW - 8, maxBottom - Math.min(y, 8));
		if (logo != null) {
			// An image that would overrun the bottom limit is lifted up, but never above y = 1.
			if (y + logo.getHeight() > maxBottom) {
				y = Math.max(1, maxBottom - logo.getHeight());
			}
			GiaoDien.moClip(g);
			g.drawImage(logo, cx, y, Graphics.TOP | Graphics.HCENTER);
			int shine = Canvas.gameTick % 100;
			// A sparkle crosses the logo during the first 16 of every 100 ticks; at shine 8 it
			// sits at the logo's horizontal centre.
			if (shine < 16) {
				int sx = cx - logo.getWidth() / 2 + logo.getWidth() * shine / 16;
				int sy = y + 2 + (shine & 3);
				g.setColor(0xFFFFFF);
				g.fillRect(sx, sy - 2, 1, 5);
				g.fillRect(sx - 2, sy, 5, 1);
			}
			return y + logo.getHeight();
		}
		Font title = Font.bigFont;
		String s = TEN_GAME_HOA;
		int panelW = maxW - 12;
		// The 52 px covers the ball icons and padding; a title that is too wide switches to a
		// smaller font and the mixed-case name.
		if (title == null || title.getWidth(s) + 52 > panelW) {
			title = Font.borderFont != null ? Font.borderFont : Font.normalFont[0];
			s = TEN_GAME;
		}
		// With no usable font, nothing is drawn and y comes back unchanged.
		if (title == null) {
			return y;
		}
		int w = title.getWidth(s) + 52;
		if (w > panelW) {
			w = panelW;
		}
		int h = 26;
		int x = cx - w / 2;
		GiaoDien.moClip(g);
		KieuO.phu(g, x + 3, y + 3, w, h, 0x500B1222);
		GiaoDien.khoi(g, x, y, w, h, 7, 0x00C97A10);
		GiaoDien.khoiDoc(g, x + 2, y + 2, w - 4, h - 4, 5, 0x002D62AA, 0x0034434F);
		g.setColor(0x00FFC824);
		g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 10, 10);
		title.drawString(g, s, cx, title == Font.bigFont ? y + 4 : y + 6, 2);
		GiaoDien.pokeBall(g, x + 11, y + h / 2, 6, (Canvas.gameTick * 3) % 24);
		GiaoDien.pokeBall(g, x + w - 11, y + h / 2, 6, 0);
		int shine = Canvas.gameTick % 100;
		// A diagonal light band sweeps across during the first 24 of every 100 ticks, from x-10 to
		// x+w. With w = 100, shine 12 gives sx = x + 120*12/24 - 10 = x + 50.
		if (shine < 24) {
			int band = 10;
			int sx = x + (w + band * 2) * shine / 24 - band;
			// The clip is saved and narrowed to the plate's inner area, then restored so later
			// drawing is not cut off.
			int cx0 = g.getClipX(), cy0 = g.getClipY(), cw0 = g.getClipWidth(), ch0 = g.getClipHeight();
			g.clipRect(x + 3, y + 3, w - 6, h - 6);
			for (int i = 0; i < h; i++) {
				// Shifting one pixel every three rows slants the band.
				int ofs = i / 3;
				KieuO.phu(g, sx + ofs, y + i, 4, 1, 0x70FFFFFF);
				KieuO.phu(g, sx + band - 4 + ofs, y + i, 1, 1, 0x50FFFFFF);
			}
			g.setClip(cx0, cy0, cw0, ch0);
		}
		return y + h;
	}

	public static boolean veTieuDe(Graphics g, int cx, int y, int maxW) {
		// 100000 acts as no bottom limit.
		return veTieuDe(g, cx, y, maxW, 100000);
	}

	public static boolean veTieuDe(Graphics g, int cx, int y, int maxW, int maxY) {
		String shortTitle = GIOI_THIEU;
		String shortL1 = GIOI_THIEU_NGAN;
		String shortL2 = GIOI_THIEU_2;
		int slot = 38;
		int icon = 32;
		if (maxW > 0) {
			int usable = maxW - 18;
			int need = 5 * slot;
			// Five 38 px slots that do not fit shrink evenly. With maxW 150, usable is 132, slot
			// becomes 26 and icon becomes 22.
			if (need > usable) {
				slot = usable / SO_KHOI_DAU;
				icon = slot - 4;
			}
		}
		int lineY = y + 15;
		// shrink the starter portraits to fit above maxY; hide them when too small
		if (lineY + icon + 4 > maxY) {
			icon = maxY - 4 - lineY;
		}
		// Portraits shorter than 14 px are dropped and the text moves up.
		boolean coIcon = icon >= 14;
		int lineH = 13;
		if (coIcon) {
			lineY += icon + 2;
		}
		// One credit line needs 14 px above maxY - 2, and two lines need 27 px.
		int lines = lineY + 14 <= maxY - 2 ? 1 : 0;
		if (lineY + 27 <= maxY - 2) {
			lines = 2;
		}
		int h = lineY - y + lineH * lines + 3;
		int boxW = slot * SO_KHOI_DAU + 14;
		if (maxW > 0 && boxW > maxW - 6) {
			boxW = maxW - 6;
		}
		boolean ok = false;
		// A drawing failure here is swallowed so the portraits and credits still get drawn.
		try {
			GiaoDien.hop(g, cx - boxW / 2, y - 14, boxW, h + 16);
			GiaoDien.khoiDoc(g, cx - boxW / 2 + 3, y - 11, boxW - 6, 22, 3, 0x00FF6A4D, 0x009E1520);
			g.setColor(0x0026323C);
			g.fillRect(cx - boxW / 2 + 3, y + 11, boxW - 6, 1);
			Font f = Font.bigFont;
			String fullTitle = TEN_GAME_HOA;
			if (f == null || maxW > 0 && f.getWidth(fullTitle) > boxW - 30) {
				f = Font.borderFont != null ? Font.borderFont : Font.normalFont[0];
				fullTitle = TEN_GAME;
			}
			if (f != null) {
				f.drawString(g, fullTitle, cx, f == Font.bigFont ? y - 9 : y - 7, 2);
				ok = true;
			}
			if (f != null && f.getWidth(fullTitle) + 34 < boxW) {
				GiaoDien.pokeBall(g, cx - boxW / 2 + 13, y, 6, 0);
				GiaoDien.pokeBall(g, cx + boxW / 2 - 13, y, 6, 0);
			}
		} catch (Throwable th) {
		}
		if (coIcon) {
			// The span covers the centre of the first slot to the centre of the last, so the row
			// is centred on cx.
			int total = slot * 4;
			int ix = cx - total / 2;
			for (int i = 0; i < SO_KHOI_DAU; i++) {
				int loai = LoaiPokemonClient.khoiDau(i);
				// Only positive ids are painted, and ok turns true if any portrait was drawn.
				if (loai > 0 && PokeBody.paintChanDung(g, loai, false, ix + i * slot, y + 15 + icon / 2, icon)) {
					ok = true;
				}
			}
		}
		try {
			Font small = Font.arialFont != null ? Font.arialFont : Font.normalFont[0];
			if (lines >= 1) {
				// Text wider than the box less 10 px is replaced by a shorter wording.
				String l1 = small.getWidth(shortTitle) > boxW - 10 ? shortL1 : shortTitle;
				small.drawString(g, l1, cx, lineY, 2);
			}
			if (lines >= 2) {
				String l2 = small.getWidth(shortL2) > boxW - 10 ? "Pokémon: Nintendo/Game Freak" : shortL2;
				small.drawString(g, l2, cx, lineY + lineH, 2);
			}
		} catch (Throwable th) {
		}
		return ok;
	}
}
