package game.pokemon;

import game.model.Command;
import game.model.IAction;
import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

/**
 * Pointer hit-testing and click dispatching. Regions are registered while the
 * screen paints a frame; when the frame is done the buffers are swapped, and
 * hit-testing only reads the last completed frame.
 */
public final class VungCham {
	private static final int TOI_DA = 160;

	public static int CACH;

	/** Cỡ nhận chạm tối thiểu mỗi chiều. */
	public static int MIN;

	/** Lớp được dò trước mọi lớp khác. */
	public static final int NOI = -1;

	/** Bộ vùng của khung đã vẽ xong, dùng để dò chạm. */
	private static RegionBuffer chot = new RegionBuffer();

	/** Bộ vùng đang dựng. */
	private static RegionBuffer dang = new RegionBuffer();
	private static int lopHien;
	public static int soXuLy;

	/** Tên của vùng vừa được xử lý; không bị xoá. */
	public static String vuaTrung;

	/** Khoá khi đổi và đọc bộ vùng đã xong. */
	private static final Object KHOA = new Object();

	private static final class RegionBuffer {
		final int[] x = new int[TOI_DA];
		final int[] y = new int[TOI_DA];
		final int[] w = new int[TOI_DA];
		final int[] h = new int[TOI_DA];

		/** Lớp của từng vùng. */
		final int[] lop = new int[TOI_DA];
		final int[] radius = new int[TOI_DA];
		final Object[] viec = new Object[TOI_DA];
		final boolean[] keo = new boolean[TOI_DA];
		final String[] ten = new String[TOI_DA];

		/** Lớp cao nhất đã đăng ký trong khung. */
		int lopMax;
		int count;
	}

	private VungCham() {}

	/** Bắt đầu dựng một khung mới. */
	public static void khungMoi() {
		dang.count = 0;
		dang.lopMax = 0;
		lopHien = 0;
	}

	/** Lớp đang vẽ hiện tại. */
	public static int lopDangVe() {
		return lopHien;
	}

	/** Đặt lớp hiện tại trước khi vẽ cấp tiếp theo. */
	public static void lop(int lop) {
		lopHien = lop;
		if (lop > dang.lopMax) dang.lopMax = lop;
	}

	/** Kết thúc khung: bộ vừa dựng trở thành bộ dùng để dò chạm. */
	public static void khungXong() {
		// Swapping under the lock stops a hit-test from reading a buffer halfway through the swap;
		// the old buffer is reused for the next frame.
		synchronized (KHOA) {
			RegionBuffer tam = chot;
			chot = dang;
			dang = tam;
		}
	}

	/** Register a region with no name. */
	public static void them(Graphics g, int x, int y, int w, int h, Object viec) {
		them(g, x, y, w, h, viec, null);
	}

	public static void them(Graphics g, int x, int y, int w, int h, Object viec, String ten) {
		// Regions with no action or with zero or negative size are never registered.
		if (viec == null || w <= 0 || h <= 0) return;
		themTuyetDoi(
				x + (g == null ? 0 : g.getTranslateX()),
				y + (g == null ? 0 : g.getTranslateY()),
				w, h, viec, ten);
	}

	/**
	 * Như them, nhưng vùng được nhận chỉ theo điểm pxLast/pyLast, không cần
	 * điểm px/py trúng cùng vùng.
	 */
	public static void themKeo(Graphics g, int x, int y, int w, int h, Object viec, String ten) {
		// The index is taken before the call, because them can drop the region and then count does
		// not grow.
		int index = dang.count;
		them(g, x, y, w, h, viec, ten);
		if (dang.count > index) dang.keo[index] = true;
	}

	/** Trả true nếu vùng (đã nới tới cỡ MIN) chứa điểm (px, py). */
	public static boolean trongVung(int x, int y, int w, int h, int px, int py) {
		int[] v = noi(x, y, w, h);
		return px >= v[0] && py >= v[1] && px < v[0] + v[2] && py < v[1] + v[3];
	}

	/** Đăng ký vùng theo tọa độ tuyệt đối; bỏ qua khi đã đầy. */
	public static void themTuyetDoi(int x, int y, int w, int h, Object viec, String ten) {
		// Registrations past TOI_DA are dropped without a trace.
		if (dang.count >= TOI_DA) return;
		int i = dang.count++;
		dang.x[i] = x; dang.y[i] = y; dang.w[i] = w; dang.h[i] = h;
		dang.lop[i] = lopHien;
		dang.viec[i] = viec;
		dang.ten[i] = ten;
		dang.radius[i] = 0;
		dang.keo[i] = false;
	}

	/**
	 * Đăng ký vùng tròn tâm (cx, cy), bán kính r, trong khung
	 * `[cx-r, cx+r]x[cy-r, cy+r]`.
	 */
	public static void themTron(int cx, int cy, int r, Object viec, String ten) {
		if (viec == null || r <= 0) return;
		int nhan = dang.count;
		themTuyetDoi(cx - r, cy - r, r * 2 + 1, r * 2 + 1, viec, ten);
		if (dang.count > nhan) dang.radius[nhan] = r;
	}

	/** Bán kính của vùng, hoặc 0 với vùng chữ nhật. */
	public static int banKinh(int i) {
		return chot.radius[i];
	}

	/** Bán kính nhận chạm của nút tròn, ít nhất nửa MIN; 0 với vùng chữ nhật. */
	public static int banKinhCham(int i) {
		int r = chot.radius[i];
		if (r <= 0) return 0;
		return Math.max(r, (MIN + 1) / 2);
	}

	/** Vùng nhận chạm (đã nới tới cỡ MIN). */
	public static int[] vung(int i) {
		return noi(chot.x[i], chot.y[i], chot.w[i], chot.h[i]);
	}

	/** Vùng như đã đăng ký, kèm lớp: {x, y, w, h, lớp}. */
	public static int[] vungVe(int i) {
		return new int[] {chot.x[i], chot.y[i], chot.w[i], chot.h[i], chot.lop[i]};
	}

	/** Ten vung da dang, hoac null. */
	public static String ten(int i) {
		return chot.ten[i];
	}

	/** Lớp của vùng. */
	public static int lopVung(int i) {
		return chot.lop[i];
	}

	/** Lớp cao nhất trong khung đã xong. */
	public static int lopCaoNhat() {
		return chot.lopMax;
	}

	/** Số vùng đã đăng ký. */
	public static int dem() {
		return chot.count;
	}

	/** Nới vùng ra ít nhất MIN mỗi chiều, giữ nguyên tâm. */
	private static int[] noi(int x, int y, int w, int h) {
		if (w < MIN) {
			// An odd gap puts the extra pixel on the right or bottom: w=5 with MIN=10 moves x left
			// by 2 and makes w 10.
			x -= (MIN - w) / 2;
			w = MIN;
		}
		if (h < MIN) {
			y -= (MIN - h) / 2;
			h = MIN;
		}
		return new int[] {x, y, w, h};
	}

	/**
	 * Đáy thấp nhất của các vùng có tên bắt đầu bằng prefix, có đỉnh trên maxY
	 * và giao khoảng ngang [left, right).
	 *
	 * @return đáy thấp nhất, hoặc -1 nếu không có vùng nào.
	 */
	public static int duoiVung(String prefix, int left, int right, int maxY) {
		synchronized (KHOA) {
			RegionBuffer v = chot;
			int h = -1;
			for (int j = 0; j < v.count; j++) {
				if (v.ten[j] == null || !v.ten[j].startsWith(prefix)) continue;
				if (v.y[j] >= maxY || v.x[j] >= right || left >= v.x[j] + v.w[j]) continue;
				h = Math.max(h, v.y[j] + v.h[j]);
			}
			return h;
		}
	}

	/**
	 * Hit-test one point against the last completed frame.
	 *
	 * @return the index of the matching region, or -1.
	 */
	public static int tim(int x, int y) {
		synchronized (KHOA) {
			return timTrong(chot, x, y);
		}
	}

	/**
	 * Vùng ở lớp NOI được dò trước; sau đó chọn vùng ở lớp cao nhất, ưu tiên
	 * vùng chứa đúng điểm, nếu không thì vùng có tâm gần nhất.
	 */
	private static int timTrong(RegionBuffer v, int x, int y) {
		// NOI regions come first, tested against their exact bounds without widening; the latest
		// registered wins because the loop walks backward.
		for (int i = v.count - 1; i >= 0; i--) {
			if (v.lop[i] != NOI) continue;
			if (x >= v.x[i] && y >= v.y[i] && x < v.x[i] + v.w[i] && y < v.y[i] + v.h[i]) return i;
		}

		int tot = -1;
		long khoangTot = Long.MAX_VALUE;
		for (int i = v.count - 1; i >= 0; i--) {
			// Only the highest layer of the frame is hit-tested, so lower layers can never take a
			// touch while anything is drawn above them.
			if (v.lop[i] != v.lopMax) continue;
			long khoang;
			if (v.radius[i] > 0) {
				long dx = x - (v.x[i] + v.radius[i]);
				long dy = y - (v.y[i] + v.radius[i]);
				long d = dx * dx + dy * dy;
				// The touch radius is at least half of MIN, rounded up, so a small circle still
				// takes a touch MIN wide.
				long ban = Math.max(v.radius[i], (MIN + 1) / 2);
				if (d > ban * ban) continue;
				// A point inside the drawn circle wins at once; a point only in the widened ring
				// competes on distance.
				if (d <= (long) v.radius[i] * v.radius[i]) return i;
				//nhân 4 để cùng thang với khoảng cách nhân đôi của vùng chữ nhật
				khoang = d * 4;
			} else {
				int[] vung = noi(v.x[i], v.y[i], v.w[i], v.h[i]);
				if (x < vung[0] || y < vung[1] || x >= vung[0] + vung[2] || y >= vung[1] + vung[3]) continue;
				// A point inside the region as registered wins at once; one that falls only in the
				// widened margin competes by distance to the center.
				if (x >= v.x[i] && y >= v.y[i] && x < v.x[i] + v.w[i] && y < v.y[i] + v.h[i]) return i;
				//khoảng cách tới tâm, nhân đôi để khỏi chia
				long cx = x * 2 - (v.x[i] * 2 + v.w[i]);
				long cy = y * 2 - (v.y[i] * 2 + v.h[i]);
				khoang = cx * cx + cy * cy;
			}
			if (khoang < khoangTot) {
				tot = i;
				khoangTot = khoang;
			}
		}
		return tot;
	}

	/**
	 * Consume the pending pointer click and run the action of the region it hit.
	 *
	 * @return true if a region claimed the click.
	 */
	public static boolean xuLy() {
		if (!Canvas.isPointerClick) return false;
		Object viec;
		String ten;
		synchronized (KHOA) {
			RegionBuffer v = chot;
			int ung = timTrong(v, Canvas.pxLast, Canvas.pyLast);
			//vùng thường phải trúng cùng một vùng ở cả hai điểm
			if (ung < 0 || !v.keo[ung]) {
				int nha = timTrong(v, Canvas.px, Canvas.py);
				if (nha < 0 || ung != nha) return false;
				ung = nha;
			}
			viec = v.viec[ung];
			ten = v.ten[ung];
			//TAM chỉ dời điểm chạm về tâm vùng, không tiêu thụ cú chạm
			if (viec == TAM) {
				Canvas.px = Canvas.pxLast = v.x[ung] + v.w[ung] / 2;
				Canvas.py = Canvas.pyLast = v.y[ung] + v.h[ung] / 2;
				vuaTrung = ten;
				soXuLy++;
				return false;
			}
		}
		// These flags are cleared only once a region has claimed the click, so nothing else
		// handles it again in the same tick.
		Canvas.isPointerClick = false;
		Canvas.isPointerRelease = false;
		Canvas.isPointerJustRelease = false;
		Canvas.isPointerDown = false;
		vuaTrung = ten;
		soXuLy++;
		chay(viec);
		return true;
	}

	public static void chay(Object viec) {
		if (viec instanceof IAction) {
			((IAction) viec).perform();
		} else if (viec instanceof Command) {
			if (((Command) viec).action != null) ((Command) viec).action.perform();
		} else if (viec instanceof Runnable) {
			((Runnable) viec).run();
		} else if (viec instanceof Integer) {
			// An Integer acts as a key code and is sent as a press followed at once by a release.
			int mphim = ((Integer) viec).intValue();
			Canvas.instance.keyPressed(mphim);
			Canvas.instance.keyReleased(mphim);
		}
	}

	public static final Object TAM = new Object();
}
