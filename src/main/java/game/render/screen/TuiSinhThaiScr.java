/*
 * Shows a grid-style bag screen for one NPC menu, built from the text lines of a server menu.
 * laMenuTui checks that every line parses through docDong, and moi then splits the lines into
 * name, level and quantity arrays and opens the screen. Painting stores the column count and list
 * height it computes, and update reads them for arrow navigation and scrolling. Both a second tap
 * on the selected cell and the action key end in chonO, which closes the screen and sends the
 * chosen index back to the server.
 */
package game.render.screen;

import game.model.IAction;
import game.networklogic.GameService;
import game.pokemon.AmThanh;
import game.pokemon.Bang;
import game.pokemon.ChuDe;
import game.pokemon.ChuPokemon;
import game.pokemon.KieuO;
import game.pokemon.ManBang;
import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

public class TuiSinhThaiScr extends ManBang {
	public static final byte MENU_GOC = 0;
	public static final byte MENU_TUI = 2;
	public static final int NPC_ID = -528;
	private int gridColumns = 8;
	private static TuiSinhThaiScr instance;
	private Screen previousScreen;
	private int npc;
	private byte idMenu;
	private String[] names;
	private int[] levels;
	private int[] soLuong;
	private int chon;
	private int gridHeight;

	/**
	 * Lazily creates one shared instance, so the selection and stored arrays carry over between
	 * openings.
	 */
	public static TuiSinhThaiScr gI() {
		TuiSinhThaiScr instance = TuiSinhThaiScr.instance;
		if (instance == null) {
			instance = new TuiSinhThaiScr();
			TuiSinhThaiScr.instance = instance;
		}
		return instance;
	}

	/**
	 * Sends option 4 of menu 0 for the fixed NPC id and discards any Throwable the call throws.
	 */
	public static void xin() {
		try {
			GameService.gI().doMenuOption(NPC_ID, (byte) 0, 4);
		} catch (Throwable t) {
		}
	}

	/**
	 * Reads consecutive ASCII digits starting at index and returns -1 when none are there, so a
	 * caller can tell "no number" apart from zero. For example, "x12)" read from index 1 gives 12.
	 */
	private static int parseTrailingInt(String s, int index) {
		int result = 0;
		boolean found = false;
		while (index < s.length()) {
			int c = s.charAt(index);
			if (c < 48 || c > 57) {
				break;
			}
			result = result * 10 + (c - 48);
			index++;
			found = true;
		}
		return found ? result : -1;
	}

	// Returns {level, quantity} parsed from a menu line, or null if the line has no quantity.
	private static int[] docDong(String line) {
		// The 'x' must come after the last '(' and must not be the first character. For "Berry
		// (bậc 3) x12", qty is 12 and the marker after the paren gives level 3, so the result is
		// {3, 12}. A missing level marker or missing level digits falls back to 1.
		int xIndex = line.lastIndexOf(120);
		int parenIndex = line.lastIndexOf(40);
		if (xIndex <= 0 || parenIndex < 0 || parenIndex > xIndex) {
			return null;
		}
		int qty = parseTrailingInt(line, xIndex + 1);
		int bacStartIndex = line.indexOf("b\u1eadc ", parenIndex);
		int level = 1;
		if (bacStartIndex >= 0) {
			level = parseTrailingInt(line, bacStartIndex + 4);
		}
		if (qty < 0) {
			return null;
		}
		return new int[] { level >= 1 ? level : 1, qty };
	}

	/**
	 * Accepts the menu only if it is the bag menu of this NPC and every line parses. A single
	 * unparseable or null line rejects the whole list.
	 */
	public static boolean laMenuTui(int npcId, byte idMenu, String[] items) {
		if (npcId != NPC_ID || idMenu != MENU_TUI || items == null || items.length == 0) {
			return false;
		}
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			if (item == null || docDong(item) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * items must already have passed laMenuTui, because parsed is used without a null check.
	 */
	public void moi(int npc, byte idMenu, String[] items) {
		this.npc = npc;
		this.idMenu = idMenu;
		int size = items.length;
		this.names = new String[size];
		this.levels = new int[size];
		this.soLuong = new int[size];
		for (int i = 0; i < size; i++) {
			int[] parsed = docDong(items[i]);
			int parenIndex = items[i].lastIndexOf(40);
			// The name is the text before the last '(', trimmed. A paren at index 0 keeps the
			// whole line.
			this.names[i] = (parenIndex > 0 ? items[i].substring(0, parenIndex).trim() : items[i]);
			this.levels[i] = parsed[0];
			this.soLuong[i] = parsed[1];
		}
		if (this.chon >= size) {
			this.chon = 0;
		}
		Canvas.endDlg();
		// The return screen is recorded only when this screen is not already showing, so a refresh
		// while open keeps the original screen to go back to.
		if (Canvas.currentScreen != this) {
			this.previousScreen = Canvas.currentScreen;
			moBang();
		}
	}

	public void dong() {
		AmThanh.phat(1);
		Screen previousScreen = this.previousScreen;
		// Falls back to the game screen when there is nothing to return to, or when the recorded
		// screen is this one.
		if (previousScreen != null && previousScreen != this) {
			previousScreen.switchToMe();
		} else {
			Canvas.gameScr.switchToMe();
		}
	}

	/**
	 * The values are read into locals, and the screen is closed before the index is sent as the
	 * option argument.
	 */
	void chonO() {
		if (this.names == null || this.chon < 0 || this.chon >= this.names.length) {
			return;
		}
		int npc = this.npc;
		byte idMenu = this.idMenu;
		int arg = this.chon;
		dong();
		GameService.gI().doMenuOption(npc, idMenu, arg);
	}

	protected String tieuDe() {
		return "T\u00fai sinh th\u00e1i";
	}

	private int getItemCount() {
		if (this.names == null) {
			return 0;
		}
		return this.names.length;
	}

	private static int getItemSize() {
		return Bang.co(ChuDe.dt() ? 40 : 34);
	}

	private static int getColumnCount(int width) {
		int cellGap = Bang.cach();
		// With an item size of 40 and a gap of 4, a width of 400 gives (400 - 10 + 4) / 44 = 8
		// columns. The result is always kept between 4 and 8.
		int cols = (width - 10 + cellGap) / (getItemSize() + cellGap);
		if (cols < 4) {
			cols = 4;
		} else if (cols > 8) {
			cols = 8;
		}
		return cols;
	}

	private static int getInfoPanelHeight() {
		return Math.max(Bang.co(26) + 16, ChuDe.cao(1) + ChuDe.cao(3) + 14);
	}

	protected int rongMuon() {
		int gap = Bang.cach();
		// The preferred width always allows for the full 8 columns, plus a 26-pixel margin.
		return (getItemSize() + gap) * 8 - gap + 26;
	}

	protected int caoMuon(int width) {
		final int gap = Bang.cach();
		int cols = getColumnCount(width);
		// At least one row is reserved, so an empty bag still gets a grid-sized area above the
		// info panel.
		int rows = Math.max(1, (getItemCount() + cols - 1) / cols);
		int gridHeight = rows * (getItemSize() + gap) - gap;
		return gridHeight + gap + getInfoPanelHeight() + 2;
	}

	/**
	 * Matches keywords in the normalised name in a fixed order, and the first match wins. The
	 * "mảnh" test excludes names containing "sao", so star fragments fall through to the later
	 * "sao" branch.
	 */
	private static int[] getItemStyle(String name) {
		String text = ChuPokemon.thuong(name);
		if (text.indexOf("berry") >= 0 || text.indexOf("oran") >= 0 || text.indexOf("rong") >= 0
				|| text.indexOf("h\u1ea1t") >= 0) {
			return new int[] { 10, 4 };
		}
		if (text.indexOf("r\u00e1c") >= 0) {
			return new int[] { 11, 7 };
		}
		if (text.indexOf("v\u1ecf s\u00f2") >= 0 || text.indexOf("ng\u1ecdc trai") >= 0) {
			return new int[] { 22, 2 };
		}
		if (text.indexOf("ho\u00e1 th\u1ea1ch") >= 0 || text.indexOf("h\u00f3a th\u1ea1ch") >= 0
				|| text.indexOf("x\u01b0\u01a1ng") >= 0) {
			return new int[] { 19, 8 };
		}
		if (text.indexOf("\u0111\u00e1") >= 0 || text.indexOf("cu\u1ed9i") >= 0
				|| (text.indexOf("m\u1ea3nh") >= 0 && text.indexOf("sao") < 0)) {
			return new int[] { 20, 12 };
		}
		if (text.indexOf("sao") >= 0) {
			return new int[] { 15, 10 };
		}
		if (text.indexOf("v\u1ea3y") >= 0 || text.indexOf("tim") >= 0) {
			return new int[] { 16, 17 };
		}
		if (text.indexOf("b\u00e1nh") >= 0 || text.indexOf("s\u00fap") >= 0 || text.indexOf("c\u00e0 ri") >= 0
				|| text.indexOf("m\u1ed3i") >= 0) {
			return new int[] { 2, 1 };
		}
		if (text.indexOf("thu\u1ed1c") >= 0) {
			return new int[] { 18, 17 };
		}
		if (text.indexOf("trang tr\u00ed") >= 0 || text.indexOf("t\u01b0\u1ee3ng") >= 0
				|| text.indexOf("\u0111\u00e8n") >= 0) {
			return new int[] { 12, 16 };
		}
		return new int[] { 21, 2 };
	}

	protected void veNoiDung(Graphics g, final int gridX, final int contentY, final int contentWidth, int contentHeight) {
		final int count = this.getItemCount();
		final int gap = Bang.cach();
		int infoHeight = getInfoPanelHeight();
		if (count == 0) {
			Bang.trong(g, gridX, contentY, contentWidth, contentHeight, "T\u00fai tr\u1ed1ng",
					"C\u00e2u c\u00e1, \u0111\u00e0o, tr\u1ed3ng berry \u0111\u1ec3 c\u00f3 nguy\u00ean li\u1ec7u.");
			return;
		}
		// Keeps chon in range after the item list shrinks.
		if (this.chon >= count) {
			this.chon = count - 1;
		}
		final int itemSize = getItemSize();
		final int cols = getColumnCount(contentWidth);
		final int rows = (count + cols - 1) / cols;
		int gridWidth = itemSize * cols + gap * (cols - 1) + 10;
		int listHeight = Math.max(itemSize, contentHeight - infoHeight - gap);
		// Stores the computed column count and list height so update can navigate and scroll with
		// the same layout.
		this.gridColumns = cols;
		this.gridHeight = listHeight;
		int gridXOffset = gridX + (contentWidth - gridWidth) / 2;
		Bang.danhSach(g, this.ds, gridXOffset, contentY, gridWidth, listHeight, rows, itemSize, new Bang.Hang() {
			public void ve(Graphics g, int row, int x, int y, int width, int height) {
				final int cellGap = Bang.cach();
				for (int col = 0; col < cols; col++) {
					final int index = row * cols + col;
					if (index >= count) {
						break;
					}
					int cellX = x + col * (itemSize + cellGap);
					Bang.oDo(g, cellX, y, itemSize, true, index == chon, new IAction() {
						public void perform() {
							// A first tap selects the cell, and a tap on the cell that is already
							// selected confirms it.
							if (index == chon) {
								chonO();
							} else {
								chon = index;
							}
						}
					}, "tui-" + index);
					int[] style = getItemStyle(names[index]);
					int inset = Math.max(3, itemSize / 8);
					KieuO.oChieu(g, cellX + inset, y + inset, itemSize - inset * 2, itemSize - inset * 2, style[1],
							style[0], false);
					KieuO.soLuong(g, cellX + itemSize - 2, y + itemSize - 2, KieuO.soGon(soLuong[index]));
					int stars = levels[index];
					// Draws one small square per level, capped at five.
					for (int i = 0; i < stars && i < 5; i++) {
						g.setColor(0x26323c);
						g.fillRect(cellX + 3 + i * 4, y + 2, 4, 4);
						g.setColor(0xffc824);
						g.fillRect(cellX + 4 + i * 4, y + 3, 2, 2);
					}
				}
			}
		});
		int infoY = contentY + contentHeight - infoHeight;
		Bang.the(g, gridX, infoY, contentWidth, infoHeight);
		int buttonHeight = Bang.co(26);
		int buttonWidth = Math.max(buttonHeight * 2, ChuDe.rong("Ch\u1ecdn", 4) + 32);
		Bang.nut(g, gridX + contentWidth - 8 - buttonWidth, infoY + (infoHeight - buttonHeight) / 2, buttonWidth,
				buttonHeight, "Ch\u1ecdn", 1, new IAction() {
					public void perform() {
						chonO();
					}
				}, "tui-chon");

		int textWidth = contentWidth - buttonWidth - 24;
		int titleHeight = ChuDe.cao(1);
		int subHeight = ChuDe.cao(3);
		int textY = infoY + (infoHeight - titleHeight - subHeight - 2) / 2;
		ChuDe.chu(g, ChuDe.cat(names[chon], 1, textWidth), gridX + 8, textY, 1, 0x3a2412, 0);
		ChuDe.chu(g,
				ChuDe.cat("B\u1eadc " + levels[chon] + "  \u00b7  S\u1ed1 l\u01b0\u1ee3ng: " + soLuong[chon], 3,
						textWidth),
				gridX + 8, textY + titleHeight + 2, 3, 0x7a5634, 0);
	}

	public void update() {
		super.update();
		if (Canvas.currentScreen != this || Canvas.currentDialog != null) {
			return;
		}
		int count = this.getItemCount();
		if (count == 0) {
			return;
		}
		// gridColumns comes from the last paint and starts at 8 before any paint.
		int cols = this.gridColumns;
		int oldChon = this.chon;
		if (Canvas.isKeyPressed(4)) {
			// Horizontal moves wrap around both ends of the list. Vertical moves jump by one row
			// and stay in place when the target would fall outside the list.
			this.chon = this.chon > 0 ? this.chon - 1 : count - 1;
		} else if (Canvas.isKeyPressed(6)) {
			this.chon = this.chon < count - 1 ? this.chon + 1 : 0;
		} else if (Canvas.isKeyPressed(2)) {
			this.chon = this.chon - cols >= 0 ? this.chon - cols : this.chon;
		} else if (Canvas.isKeyPressed(8)) {
			this.chon = this.chon + cols < count ? this.chon + cols : this.chon;
		} else if (Canvas.isKeyPressed(5)) {
			Canvas.clearKeyPressed();
			this.chonO();
			return;
		}
		// Vertical key presses also trigger this check when the selection did not move. For
		// example, chon 17 with 8 columns is row 2, so itemTop is 2 × (size + gap). The list
		// scrolls up to show that top, or down until the cell's bottom meets the visible list
		// height.
		if (this.chon != oldChon || Canvas.isKeyPressed(2) || Canvas.isKeyPressed(8)) {
			int itemHeight = getItemSize() + Bang.cach();
			int targetRow = this.chon / Math.max(1, this.gridColumns);
			int itemTop = targetRow * itemHeight;
			if (itemTop < this.ds.lech()) {
				this.ds.den(itemTop);
			} else if (itemTop + getItemSize() > this.ds.lech() + this.gridHeight) {
				this.ds.den(itemTop + getItemSize() - this.gridHeight);
			}
		}
	}
}
