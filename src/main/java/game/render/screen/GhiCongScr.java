/*
 * Shows a scrolling licence and credits panel drawn over the previous screen. mo records the
 * screen to return to and resets the scroll; the close command goes back there and drops the
 * singleton. paint wraps the text from /GHI_CONG.txt, or a fallback, on first paint or when the
 * content width changes. It draws only the visible lines and stores the scrollbar geometry for
 * update. update moves scrollTargetY by keys or a pointer drag, clamps it to 0..scrollLimit, and
 * eases scrollY toward it.
 */
package game.render.screen;

import game.GameMidlet;
import game.model.Command;
import game.model.IAction;
import game.pokemon.GiaoDien;
import game.pokemon.PokeBody;
import game.pokemon.ThanhCuon;
import game.render.Canvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Màn ghi công, nội dung đọc từ /GHI_CONG.txt. */
public class GhiCongScr extends Screen {
	
	private static GhiCongScr me;
	/**
	 * Screen drawn underneath and returned to on close.
	 */
	private Screen truoc;
	/**
	 * scrollLimit is computed in paint and read by update, so it stays 0 until the first paint.
	 */
	private int scrollY, scrollTargetY, scrollLimit;
	private String[] dong;
	private boolean[] laTieuDe;
	/**
	 * Content width the lines were wrapped at; -1 forces a wrap on the first paint.
	 */
	private int rongDaNgat = -1;
	/**
	 * dangKeo is true while the pointer stays down; keoNum is set when that drag began on the
	 * scrollbar track.
	 */
	private boolean dangKeo, keoNum;
	private int pointerDragStartY, scrollDragStartY;
	/**
	 * Written by paint only when there is something to scroll.
	 */
	private int thumbX, thumbY, thumbHeight, thumbSize;
	
	private GhiCongScr() {
		right = new Command("Đóng", new IAction() {
			public void perform() {
				Screen s = truoc;
				// Clearing me makes the next gI build a fresh instance with re-wrapped text.
				me = null;
				if (s != null)
					s.switchToMe();
				else
					Canvas.loginScr.switchToMe();
			}
		});
	}
	
	public static GhiCongScr gI() {
		if (me == null)
			me = new GhiCongScr();
		return me;
	}
	
	public static void mo() {
		GhiCongScr s = gI();
		// Reopening while already shown keeps the old previous screen instead of pointing at
		// itself.
		s.truoc = Canvas.currentScreen == s ? s.truoc : Canvas.currentScreen;
		s.scrollTargetY = 0;
		s.scrollY = 0;
		s.switchToMe();
	}
	
	/**
	 * Skips a BOM and decodes 1- to 3-byte sequences; other or truncated lead bytes become '?'.
	 * '\r' is dropped, so CRLF acts like LF. For example, C3 A9 gives (0x03<<6)|0x29 = 0xE9.
	 */
	private static String utf8(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length);
		int i = 0;
		if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF)
			i = 3;
		while (i < b.length) {
			int c = b[i] & 0xFF;
			if (c < 0x80)
				i++;
			else if ((b[i] & 0xE0) == 0xC0 && i + 1 < b.length) {
				c = ((b[i] & 0x1F) << 6) | (b[i + 1] & 0x3F);
				i += 2;
			} else if ((b[i] & 0xF0) == 0xE0 && i + 2 < b.length) {
				c = ((b[i] & 0x0F) << 12) | ((b[i + 1] & 0x3F) << 6)
						| (b[i + 2] & 0x3F);
				i += 3;
			} else {
				c = '?';
				i++;
			}
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
	}
	
	/**
	 * Falls back to "?" when the property is missing or empty, or when the lookup throws.
	 */
	static String tenPhienBan() {
		String v = null;
		try {
			if (GameMidlet.instance != null)
				v = GameMidlet.instance.getAppProperty("HTBB-Phien-Ban");
		} catch (Throwable t) {
		}
		return v != null && v.length() != 0 ? v.trim() : "?";
	}
	
	private int getMarginX() {
		return Canvas.w > 260 ? 12 : 4;
	}
	
	private int rongKhung() {
		return Canvas.w - getMarginX() * 2;
	}
	
	private int caoKhung() {
		return Canvas.h - Screen.deltaY - (Canvas.h > 260 ? 10 : 3) * 2;
	}
	
	private int caoDong() {
		return Font.blackFont.getHeight() + 1;
	}
	
	private void ngatDong(int w) {
		rongDaNgat = w;
		byte[] b = PokeBody.docTaiNguyen("/GHI_CONG.txt");
		String s = b == null ? "# Ghi công\nKhông đọc được tệp ghi công trong bản cài đặt.\nXem ghi công đầy đủ trên trang web của game."
		                     : utf8(b);
		Vector ds = new Vector();
		Vector ta = new Vector();
		String[] phan;
		phan = Font.blackFont.splitFontBStrInLine(
				new StringBuffer("Phiên bản ").append(tenPhienBan())
						.append(" (bản 918)").toString(), w);
		int i;
		for (i = 0; i < phan.length; i++) {
			ds.addElement(phan[i]);
			ta.addElement(Boolean.FALSE);
		}
		i = 0;
		// Using <= makes text ending in '\n' yield a last empty line: "a\n" gives "a" and then "".
		while (i <= s.length()) {
			int xuong = s.indexOf('\n', i);
			if (xuong < 0)
				xuong = s.length();
			String dong = s.substring(i, xuong);
			i = xuong + 1;
			// A "# " heading has its prefix stripped and gets a blank line before it. It wraps 10
			// px narrower to make room for the marker.
			boolean tieuDe = dong.startsWith("# ");
			if (tieuDe) {
				dong = dong.substring(2);
				if (ds.size() > 0) {
					ds.addElement("");
					ta.addElement(Boolean.FALSE);
				}
			}
			if (dong.length() == 0) {
				// Runs of blank lines collapse to a single one.
				if (ds.size() > 0 && ((String) ds.lastElement()).length() > 0) {
					ds.addElement("");
					ta.addElement(Boolean.FALSE);
				}
			} else {
				phan = Font.blackFont.splitFontBStrInLine(dong, w
						- (tieuDe ? 10 : 0));
				for (xuong = 0; xuong < phan.length; xuong++) {
					ds.addElement(phan[xuong]);
					ta.addElement(tieuDe ? Boolean.TRUE : Boolean.FALSE);
				}
			}
		}
		// dong and laTieuDe stay parallel, one flag per wrapped line.
		dong = new String[ds.size()];
		laTieuDe = new boolean[ds.size()];
		for (i = 0; i < dong.length; i++) {
			dong[i] = (String) ds.elementAt(i);
			laTieuDe[i] = ((Boolean) ta.elementAt(i)).booleanValue();
		}
	}
	
	public void paint(Graphics g) {
		Canvas.resetTrans(g);
		if (truoc == Canvas.loginScr || truoc == null
				|| truoc instanceof ServerListScr)
			ServerListScr.gI().paintBg(g);
		else
			truoc.paint(g);
		Canvas.resetTrans(g);
		int mx = getMarginX(), my = Canvas.h > 260 ? 10 : 3;
		int w = rongKhung(), h = caoKhung();
		GiaoDien.hop(g, mx, my, w, h);
		GiaoDien.dai(g, mx + 4, my + 4, w - 8, 16, "Giấy phép");
		int contentTop = my + 24, contentH = h - 30, contentW = w - 26;
		if (dong == null || rongDaNgat != contentW)
			ngatDong(contentW);
		int lh = caoDong();
		// For example, 50 lines of 14 px in a 300 px view gives 400.
		scrollLimit = dong.length * lh - contentH;
		if (scrollLimit < 0)
			scrollLimit = 0;
		g.setClip(mx + 4, contentTop, w - 8, contentH);
		int from = scrollY / lh;
		// Adding 2 covers partly visible lines at the top and bottom.
		int to = from + contentH / lh + 2;
		if (to > dong.length)
			to = dong.length;
		for (; from < to; from++) {
			int y = contentTop + from * lh - scrollY;
			try {
				if (laTieuDe[from]) {
					GiaoDien.khoi(g, mx + 7, y + 3, 4, lh - 6, 1, 0xE8312B);
					Font.blackFont.drawString(g, dong[from], mx + 15, y, 0);
					g.setColor(0xB4BDCA);
					g.fillRect(mx + 15, y + lh - 1,
							Font.blackFont.getWidth(dong[from]), 1);
				} else if (dong[from].length() > 0)
					Font.blackFont.drawString(g, dong[from], mx + 9, y, 0);
			} catch (Throwable t) {
			}
		}
		Canvas.resetTrans(g);
		g.setClip(0, 0, Canvas.w, Canvas.h);
		if (scrollLimit > 0) {
			// The thumb is proportional with a minimum of 10: contentH 300 and limit 400 give
			// 300*300/700 = 128.
			int n = contentH * contentH / (scrollLimit + contentH);
			if (n < 10)
				n = 10;
			int y = contentTop + (contentH - n) * scrollY / scrollLimit;
			thumbX = mx + w - 8;
			thumbY = contentTop;
			thumbHeight = contentH;
			thumbSize = Math.min(n, contentH);
			GiaoDien.khoi(g, thumbX, contentTop, 3, contentH, 1, 0xC8DCF4);
			GiaoDien.khoi(g, thumbX, y, 3, n, 1, 0x2F66C4);
		}
		super.paint(g);
	}
	
	public void update() {
		int lh = caoDong();
		// A page step is the view height less one line, so one line stays in view.
		int trang = caoKhung() - 30 - lh;
		if (Canvas.keyHold[8])
			scrollTargetY += lh;
		if (Canvas.keyHold[2])
			scrollTargetY -= lh;
		if (Canvas.isKeyPressed(6))
			scrollTargetY += trang;
		if (Canvas.isKeyPressed(4))
			scrollTargetY -= trang;
		// Presses in the bottom strip 2*deltaY tall are ignored.
		if (Canvas.isPointerDown && Canvas.py < Canvas.h - Screen.deltaY * 2) {
			if (!dangKeo) {
				dangKeo = true;
				pointerDragStartY = Canvas.py;
				scrollDragStartY = scrollY;
				keoNum = scrollLimit > 0
						&& thumbHeight > 0
						&& ThanhCuon.trung(Canvas.pxLast, Canvas.pyLast,
								thumbX, 3, thumbY, thumbHeight);
				if (keoNum) {
					pointerDragStartY = Canvas.pyLast;
					// If ThanhCuon.trenNum is false, the drag base becomes ThanhCuon.toi's
					// position for the press point.
					if (!ThanhCuon.trenNum(Canvas.pyLast, thumbY, thumbHeight,
							thumbSize, scrollY, scrollLimit))
						scrollDragStartY = ThanhCuon.toi(Canvas.pyLast,
								thumbY, thumbHeight, thumbSize, scrollLimit);
				}
			}
			if (keoNum)
				scrollTargetY = ThanhCuon.keo(scrollDragStartY,
						pointerDragStartY, Canvas.py, thumbHeight, thumbSize,
						scrollLimit);
			else
				scrollTargetY = scrollDragStartY + pointerDragStartY - Canvas.py;
			// While dragging, scrollY follows at once with no easing.
			scrollY = scrollTargetY;
		} else {
			dangKeo = false;
			keoNum = false;
		}
		if (scrollTargetY > scrollLimit)
			scrollTargetY = scrollLimit;
		if (scrollTargetY < 0)
			scrollTargetY = 0;
		if (scrollY != scrollTargetY) {
			// Moves a third of the gap per tick: a gap of 30 moves 10, and a gap of 2 moves 1, so
			// the target is always reached.
			int st = (scrollTargetY - scrollY) / 3;
			scrollY += st == 0 ? (scrollTargetY > scrollY ? 1 : -1) : st;
		}
		// Clamped again because scrollLimit can shrink after a re-wrap.
		if (scrollY > scrollLimit)
			scrollY = scrollLimit;
		if (scrollY < 0)
			scrollY = 0;
		super.update();
	}
	
}
