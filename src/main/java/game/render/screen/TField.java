package game.render.screen;

import android.content.res.Configuration;

import game.model.Command;
import game.model.IAction;
import game.pokemon.GiaoDien;
import game.render.Canvas;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.NenAndroid;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text field. Input types: 0 any text, 1 digits, 2 password, 3 account name (letters and digits).
 * A tap opens the native text box; keys type straight into the field, with multi-tap letters on
 * the digit keys when the device has no qwerty keyboard.
 */
public class TField extends ObjGame implements CommandListener {

	/** The device has a qwerty keyboard (otherwise digit keys type letters by multi-tap). */
	public static boolean isQwerty = NenAndroid.ungDung.getResources().getConfiguration().keyboard
			== Configuration.KEYBOARD_QWERTY;
	/** Multi-tap case: 0 abc, 1 Abc, 2 ABC, 3 digits. */
	public static int mode;
	/**
	 * Its length, 4, sets how far setMode cycles, and the index order fixes what each mode means.
	 */
	public static final String[] modeNotify = { "abc", "Abc", "ABC", "123" };
	/**
	 * Indexed by the digit on the key. Each entry ends with that digit, so cycling past the
	 * letters types the digit, then starts over.
	 */
	private static final String[] PHIM = { " 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8",
			"wxyz9" };
	/** Time in ms within which the same digit key cycles the last letter. */
	private static final int CHO_PHIM = 800;

	public boolean isFocus;
	public Command cmdClear;
	private String text = "";
	/**
	 * The default limit is 500 characters.
	 */
	private int caret, inputType, maxTextLenght = 500;
	private int lastKey = -1, lastIndex;
	private long lastTime;

	public TField() {
		cmdClear = new Command("X\u00f3a", new IAction() {
			public void perform() {
				clear();
			}
		});
	}

	public TField(Screen parent) {
		this();
	}

	public static void setMode() {
		mode = (mode + 1) % modeNotify.length;
	}

	public String getText() {
		return text;
	}

	public void setText(String s) {
		// Null becomes empty and longer text is cut to the limit. Unlike typing, no input-type
		// filter is applied. The multi-tap chain is broken.
		text = s == null ? "" : s.length() > maxTextLenght ? s.substring(0, maxTextLenght) : s;
		caret = text.length();
		lastKey = -1;
	}

	/** Puts the caret after the last character. */
	public void setOffset() {
		caret = text.length();
	}

	/** Deletes the character before the caret. */
	public void clear() {
		// With the caret at 0 nothing is deleted.
		if (caret > 0) {
			text = text.substring(0, caret - 1) + text.substring(caret);
			caret--;
		}
		lastKey = -1;
	}

	public void setIputType(int type) {
		inputType = type;
	}

	public int getIputType() {
		return inputType;
	}

	public void setMaxTextLenght(int n) {
		maxTextLenght = n;
	}

	public int getMaxTextLenght() {
		return maxTextLenght;
	}

	private boolean nhanDuoc(char c) {
		if (inputType == 1)
			return c >= '0' && c <= '9';
		if (inputType == 3)
			return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
		return true;
	}

	private void chen(char c) {
		// A character is dropped without notice when the field is full or the input type rejects
		// it.
		if (text.length() >= maxTextLenght || !nhanDuoc(c))
			return;
		text = text.substring(0, caret) + c + text.substring(caret);
		caret++;
	}

	public boolean keyPressed(int keyCode) {
		// -8 and the backspace character 8 both delete.
		if (keyCode == -8 || keyCode == 8) {
			clear();
			return true;
		}
		// -3 moves the caret left and -4 right, clamped to the text.
		if (keyCode == -3 || keyCode == -4) {
			caret = Math.max(0, Math.min(text.length(), caret + (keyCode == -3 ? -1 : 1)));
			lastKey = -1;
			return true;
		}
		// Digit-only fields and mode 3 skip multi-tap; their digit keys fall through below and
		// insert the digit itself.
		if (!isQwerty && keyCode >= '0' && keyCode <= '9' && inputType != 1 && mode != 3) {
			long now = System.currentTimeMillis();
			String phim = PHIM[keyCode - '0'];
			// The same key within 800 ms replaces the last letter. On key 2, presses give a, b, c,
			// 2, then a again.
			if (keyCode == lastKey && now - lastTime < CHO_PHIM && caret > 0) {
				lastIndex = (lastIndex + 1) % phim.length();
				text = text.substring(0, caret - 1) + text.substring(caret);
				caret--;
			} else {
				lastIndex = 0;
			}
			char c = phim.charAt(lastIndex);
			// Mode 1 capitalises at the start and after a space.
			if (mode == 2 || mode == 1 && (caret == 0 || text.charAt(caret - 1) == ' '))
				c = Character.toUpperCase(c);
			int dai = text.length();
			chen(c);
			// If nothing was inserted, the chain breaks, so the next press cannot delete an
			// earlier character.
			lastKey = text.length() > dai ? keyCode : -1;
			lastTime = now;
			return true;
		}
		// Only printable codes are inserted, and 127 (delete) is excluded. The method returns true
		// only if a character was actually inserted.
		if (keyCode >= 32 && keyCode != 127) {
			lastKey = -1;
			int dai = text.length();
			chen((char) keyCode);
			return text.length() > dai;
		}
		return false;
	}

	/** A tap on the field focuses it and opens the native text box. */
	public void update() {
		// The click is consumed so nothing else reacts to it.
		if (Canvas.isPointerClick && Canvas.isPointer(x, y, width, height)) {
			Canvas.isPointerClick = false;
			isFocus = true;
			doChangeToTextBox();
		}
	}

	public void doChangeToTextBox() {
		// Type 3 opens as ANY; its letter and digit rule is applied on OK through chen.
		int kieu = inputType == 1 ? TextField.NUMERIC : inputType == 2 ? TextField.PASSWORD : TextField.ANY;
		TextBox tb = new TextBox(title, text, maxTextLenght, kieu);
		tb.addCommand(new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1));
		tb.addCommand(new javax.microedition.lcdui.Command("Cancel", javax.microedition.lcdui.Command.CANCEL, 1));
		tb.setCommandListener(this);
		Display.getDisplay(null).setCurrent(tb);
	}

	public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
		if (c.getCommandType() == javax.microedition.lcdui.Command.OK) {
			String s = ((TextBox) d).getString();
			// The returned text is rebuilt through chen, so the type filter and length limit
			// apply. Cancel keeps the old text, and both paths return to the canvas.
			text = "";
			caret = 0;
			for (int i = 0; i < s.length(); i++)
				chen(s.charAt(i));
			lastKey = -1;
		}
		Display.getDisplay(null).setCurrent(Canvas.instance);
	}

	public void paint(Graphics g) {
		GiaoDien.khoi(g, x, y, width, height, 3, isFocus ? 0xC83220 : 0x1B0E06);
		GiaoDien.khoi(g, x + 1, y + 1, width - 2, height - 2, 2, 0xFFFFFF);
		String hien = text;
		if (inputType == 2) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < text.length(); i++)
				sb.append('*');
			hien = sb.toString();
		}
		Font f = Font.blackFont;
		int trong = width - 8;
		// In a password field the stars have the same length as the text, so caret stays a valid
		// index.
		int xCaret = f.getWidth(hien.substring(0, caret));
		// Text left of the caret scrolls out so the caret stays inside the box.
		int lech = xCaret > trong ? xCaret - trong : 0;
		int ty = y + (height - f.getHeight()) / 2;
		g.setClip(x + 2, y + 2, width - 4, height - 4);
		f.drawString(g, hien, x + 4 - lech, ty, 0);
		// The caret blinks: it is shown for 6 of every 10 ticks.
		if (isFocus && Canvas.gameTick % 10 < 6) {
			g.setColor(0x1B0E06);
			g.fillRect(x + 4 - lech + xCaret, ty, 1, f.getHeight());
		}
	}
}
