/*
 * Tracks the vertical offset of one scrollable view and updates it once per frame from the shared
 * pointer state in Canvas. khung must run each frame before capNhat, to set the view rectangle and
 * the limit max. veThanh draws the bar and records the track geometry that the next capNhat uses
 * to start a thumb drag. capNhat handles three modes in order of priority: dragging the thumb,
 * dragging the content, and coasting with decaying velocity.
 */
package game.pokemon;

import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

/** Cuộn dọc bằng vuốt, có thanh cuộn kéo được. */
public final class Cuon {
	/**
	 * The view rectangle is stored in untranslated coordinates; max is contentHeight minus height,
	 * floored at 0.
	 */
	int viewX, viewY, viewWidth, viewHeight, max;
	/**
	 * Track geometry stored by the last veThanh; a trackHeight of 0 disables thumb dragging.
	 */
	int trackX, trackY, trackWidth, trackHeight, thumbHeight;

	float scrollY, yBatDau, velocity;
	int pyTruoc;
	boolean keo, daKeo;
	boolean keoNum;
	int pyNumDau, cuonNumDau;

	/** Đặt viewport scroll và kẹp độ lệch. */
	public void khung(Graphics g, int x, int y, int width, int height, int contentHeight) {
		viewX = x + g.getTranslateX();
		viewY = y + g.getTranslateY();
		viewWidth = width;
		viewHeight = height;
		// E.g. content 500 with height 200 gives max 300, while content 150 gives 0 and hides the
		// bar.
		max = Math.max(0, contentHeight - height);
		if (max <= 0) trackHeight = 0;
		kep();
	}

	void kep() {
		if (scrollY < 0) { scrollY = 0; velocity = 0; }
		else if (scrollY > max) { scrollY = max; velocity = 0; }
	}

	boolean trong(int x, int y) {
		return x >= viewX && y >= viewY && x < viewX + viewWidth && y < viewY + viewHeight;
	}

	/** Cuộn bám dấu vuốt (viewport). Tính offset; dùng {@link #lech()} khi vẽ. */
	public void capNhat() {
		if (keoNum) {
			if (Canvas.dangGiu || Canvas.isPointerDown) {
				scrollY = ThanhCuon.keo(cuonNumDau, pyNumDau, Canvas.py, trackHeight, thumbHeight, max);
				velocity = 0;
				Canvas.pxLast = -9999;
			} else
				keoNum = false;
			kep();
			return;
		}
		// A press that began inside the track starts a thumb drag, unless a content drag already
		// owns the pointer. Pressing on the thumb keeps the current offset as the start. Pressing
		// elsewhere on the track jumps to the offset ThanhCuon.toi gives for that y.
		if ((Canvas.isPointerDown || Canvas.dangGiu) && !keo && trackHeight > 0 && max > 0
				&& ThanhCuon.trung(Canvas.pxLast, Canvas.pyLast, trackX, trackWidth, trackY, trackHeight)) {
			int cuonHienTai = (int) scrollY;
			boolean trenThumb = ThanhCuon.trenNum(Canvas.pyLast, trackY, trackHeight, thumbHeight, cuonHienTai, max);
			int cuonDau = trenThumb ? cuonHienTai : ThanhCuon.toi(Canvas.pyLast, trackY, trackHeight, thumbHeight, max);
			keoNum = true;
			cuonNumDau = cuonDau;
			pyNumDau = Canvas.pyLast;
			scrollY = ThanhCuon.keo(cuonNumDau, pyNumDau, Canvas.py, trackHeight, thumbHeight, max);
			velocity = 0;
			Canvas.pxLast = -9999;
			kep();
			return;
		}
		if (Canvas.isPointerDown && (keo || trong(Canvas.pxLast, Canvas.pyLast))) {
			if (!keo) {
				keo = true; daKeo = false; yBatDau = scrollY;
				pyTruoc = Canvas.py; velocity = 0;
			}
			// Positive when the finger moved up from the press point. Content moves only after
			// more than 6 px, so taps do not scroll. E.g. a press at 300 that is now at 280 gives
			// the start offset plus 20.
			int beYBD = Canvas.pyLast - Canvas.py;
			if (beYBD > 6 || beYBD < -6)
				daKeo = true;
			if (daKeo) {
				float yNew = yBatDau + beYBD;
				velocity = pyTruoc - Canvas.py;
				pyTruoc = Canvas.py;
				scrollY = yNew;
				Canvas.pxLast = -9999;
			}
		} else {
			keo = false;
			// After release the offset keeps moving by velocity, which is multiplied by 0.88 each
			// frame and snaps to 0 below 0.4: 10 → 8.8 → 7.74 …
			if (velocity != 0) {
				scrollY += velocity;
				velocity *= 0.88f;
				if (velocity < 0.4f && velocity > -0.4f) velocity = 0;
			}
		}
		kep();
	}

	public boolean dangKeoNum() { return keoNum; }

	public int[] thanh() {
		if (trackHeight <= 0 || max <= 0) return null;
		int s = lech();
		int ynumTop = ThanhCuon.yNum(trackY, trackHeight, thumbHeight, s, max);
		return new int[]{trackX, trackWidth, trackY, trackHeight, thumbHeight, ynumTop};
	}

	public int  lech() { return (int) scrollY; }
	public int  toiDa()               { return max; }
	public void den(int s) { scrollY = s; velocity = 0; kep(); }
	public void them(int d) { scrollY += d; velocity = 0; kep(); }

	/** Vẽ thanh cuộn; disX là cạnh trái của thanh. */
	public void veThanh(Graphics g, int disX, int disY, int cao) {
		int n = max;
		if (n <= 0) { trackHeight = 0; return; }
		// n + cao is the content height.
		int nkh = ThanhCuon.caoNum(cao, cao, n + cao, 16);
		int s = lech();
		int ynum = ThanhCuon.yNum(disY, cao, nkh, s, max);
		trackX = disX - 1 + g.getTranslateX();
		trackWidth = 6;
		trackY = disY + g.getTranslateY();
		trackHeight = cao;
		thumbHeight = nkh;
		if (KhungNro.ve(g, KhungNroBang.CUON, disX - 1, disY, 6, cao)) {
			KhungNro.ve(g, KhungNroBang.CUON_NUM, disX - 1, ynum, 6, nkh);
			return;
		}
		GiaoDien.khoi(g, disX, disY, 4, cao, 1, 0x3A2414);
		GiaoDien.khoi(g, disX, ynum, 4, nkh, 1, 0xF2C54E);
	}
}
