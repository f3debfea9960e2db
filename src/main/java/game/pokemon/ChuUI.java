package game.pokemon;

import javax.microedition.lcdui.Graphics;

/** Bộ vẽ chữ có thể thay thế; các hàm tùy chọn mặc định không làm gì. */
public abstract class ChuUI {
	/**
	 * Implementations must agree with rong and cao so that layout measurements match what is
	 * drawn.
	 */
	public abstract void ve(Graphics g, String text, int x, int y, float size, int style, int color, int align);
	public abstract int rong(String text, float size, int style);
	public abstract int cao(float size);

	/**
	 * Each optional hook returns false when it drew nothing, so the caller falls back to its
	 * built-in drawing.
	 */
	public boolean chieu(Graphics g, int idx, boolean trum, int x, int y, int size, boolean mo) {
		return false;
	}

	public boolean hinh(Graphics g, float[] shape, int x, int y, int sizePacked, int color, int border) {
		return false;
	}

	/**
	 * Called once per frame, so implementations can reset per-frame state.
	 */
	public void khungMoi() {}

	public void nen(Graphics g, int x, int y, int w, int h, int argb) {}

	public boolean net(Graphics g, int x, int y, int size, int argb, int mode) {
		return false;
	}

	public static ChuUI bo;
}
