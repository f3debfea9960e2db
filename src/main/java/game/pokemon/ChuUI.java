package game.pokemon;

import javax.microedition.lcdui.Graphics;

/** Bộ vẽ chữ có thể thay thế; các hàm tùy chọn mặc định không làm gì. */
public abstract class ChuUI {
	/**
	 * Implementations must agree with rong and cao so that layout measurements match what is
	 * drawn.
	 */
	public abstract void ve(Graphics g, String s, int x, int y, float adv, int fl, int clip, int colIdx);
	public abstract int rong(String s, float adv, int colIdx);
	public abstract int cao(float adv);

	/**
	 * Each optional hook returns false when it drew nothing, so the caller falls back to its
	 * built-in drawing.
	 */
	public boolean chieu(Graphics g, int midX, boolean upMark, int st, int w, int fl, boolean drawRaw) {
		return false;
	}

	public boolean hinh(Graphics g, float[] nagx, int ly, int rawPart, int colIdx, int fl, int st) {
		return false;
	}

	/**
	 * Called once per frame, so implementations can reset per-frame state.
	 */
	public void khungMoi() {}

	public void nen(Graphics g, int hx, int ty, int hw, int hh, int st) {}

	public boolean net(Graphics g, int railCx, int hx, int ly, int hw, int hm) {
		return false;
	}

	public static ChuUI bo;
}
