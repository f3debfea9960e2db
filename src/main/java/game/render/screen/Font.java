package game.render.screen;

import com.prisavik.pokemon.hd.HdChu;

import game.pokemon.DoHiemSinh;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's fonts. Glyphs are drawn and measured by HdChu, which keys its style on the font
 * object and reads the body and outline colours from the font image; each font therefore keeps
 * only a small swatch of its colours as that image.
 */
public class Font {

	public static Font[] normalFont, smallFontColor;
	public static Font arialFont, arialFontW, bigFont, blackFont, borderFont, smallFont, normalFontColor;
	/** Text is drawn over a light background (used when HdChu cannot sample it). */
	public static boolean nenSang;

	/**
	 * Every font made registers here so that giaiPhong can reach all of them; fonts are only made
	 * in the static block, so the list does not grow after class load.
	 */
	private static final Vector ALL = new Vector();

	private final int size, mau, vien;
	private Image swatch;

	static {
		// Colour codes 0..4 of item lines: white, then the rarity colours of those codes.
		normalFont = new Font[5];
		smallFontColor = new Font[5];
		for (int i = 0; i < 5; i++) {
			int mau = i == 0 ? 0xFFFFFF : DoHiemSinh.SANG[DoHiemSinh.bacVatPham(i)];
			normalFont[i] = new Font(12, mau, -1);
			smallFontColor[i] = new Font(9, mau, 0x1B0E06);
		}
		arialFont = new Font(13, 0x5E4A3A, -1);
		arialFontW = new Font(13, 0xFFFFFF, -1);
		blackFont = new Font(12, 0x1B0E06, -1);
		borderFont = new Font(12, 0xFFFFFF, 0x1B0E06);
		smallFont = new Font(9, 0xFFFFFF, -1);
		normalFontColor = new Font(12, 0xFFC824, 0x1B0E06);
		bigFont = new Font(18, 0xFFC824, 0x1B0E06);
	}

	/** vien < 0: no outline. */
	private Font(int size, int mau, int vien) {
		this.size = size;
		this.mau = mau;
		this.vien = vien;
		ALL.addElement(this);
	}

	/**
	 * 3x3 swatch: outline around one body pixel, so HdChu takes the edge colour as the outline;
	 * 1x1 when there is no outline.
	 */
	private Image swatch() {
		if (swatch == null) {
			// The alpha byte is forced to 0xFF so the swatch is opaque, because createRGBImage
			// below is told to process alpha.
			int[] px = vien < 0 ? new int[] { 0xFF000000 | mau } : new int[9];
			if (vien >= 0) {
				for (int i = 0; i < 9; i++)
					px[i] = 0xFF000000 | (i == 4 ? mau : vien);
			}
			swatch = Image.createRGBImage(px, vien < 0 ? 1 : 3, vien < 0 ? 1 : 3, true);
		}
		return swatch;
	}

	public void drawString(Graphics g, String s, int x, int y, int align) {
		HdChu.ve(this, swatch(), size, g, s, x, y, align);
	}

	public int getWidth(String s) {
		return HdChu.rong(this, swatch(), size, s);
	}

	public int getHeight() {
		return size;
	}

	/** Word-wraps s into lines no wider than maxWidth; '\n' always breaks. */
	public String[] splitFontBStrInLine(String s, int maxWidth) {
		Vector lines = new Vector();
		// A null string yields an empty array; an empty string yields one empty line.
		if (s != null) {
			int start = 0;
			// The test is <= so a trailing '\n' still adds a last, empty line: "a\n" gives {"a",
			// ""}.
			while (start <= s.length()) {
				int nl = s.indexOf('\n', start);
				String para = s.substring(start, nl < 0 ? s.length() : nl);
				// Stopping at one character keeps a single glyph wider than maxWidth from looping
				// forever; it goes out as its own line.
				while (getWidth(para) > maxWidth && para.length() > 1) {
					int end = para.length();
					// end never drops below 1, so each pass takes at least one character and the
					// loop always shrinks para.
					while (end > 1 && getWidth(para.substring(0, end)) > maxWidth)
						end--;
					// The break moves back to the last space at or before end. A space at index 0,
					// or no space at all, cuts the word mid-way.
					int sp = para.lastIndexOf(' ', end);
					if (sp > 0)
						end = sp;
					lines.addElement(para.substring(0, end));
					// trim drops the space the line broke at, so the next line does not start with
					// it.
					para = para.substring(end).trim();
				}
				lines.addElement(para);
				if (nl < 0)
					break;
				start = nl + 1;
			}
		}
		String[] r = new String[lines.size()];
		lines.copyInto(r);
		return r;
	}

	/** Drops the swatches; they are rebuilt when HdChu next needs one. */
	public static void giaiPhong() {
		for (int i = 0; i < ALL.size(); i++)
			((Font) ALL.elementAt(i)).swatch = null;
	}
}
