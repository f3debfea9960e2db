package game.pokemon;

/** Tính toán thanh cuộn. */
public final class ThanhCuon {
    private ThanhCuon() {}

    /** Chiều cao con trượt = cao × khung nhìn / nội dung (tối thiểu s, tối đa cao). */
    public static int caoNum(int cao, int kh, int nd, int s) {
        // Long multiply avoids int overflow; Math.max guards division by zero. E.g. cao 200, kh
        // 50, nd 400 gives 25.
        int r = (int) ((long) cao * kh / Math.max(1, nd));
        return Math.min(r >= s ? r : s, cao);
    }

    /** Vị trí y của con trượt; trả y khi t ≤ 0. */
    public static int yNum(int y, int r, int h, int trk, int t) {
        if (t <= 0) return y;
        // Offset scales the free travel r - h by t clamped to [0, trk], divided by t; long keeps
        // the product from overflowing.
        return y + (int) ((long) (r - h) * Math.max(0, Math.min(t, trk)) / t);
    }

    /** Chuột đang trên con trượt. */
    public static boolean trenNum(int py, int y, int r, int h, int trk, int t) {
        int ty = yNum(y, r, h, trk, t);
        return py >= ty && py < ty + h;
    }

    public static final int NOI_PHAI = 4, NOI_TRAI = 6;

    /** Giá trị cuộn khi kéo con trượt từ mốc p1/v1; khi không cuộn được thì kẹp v1 vào [0, trk]. */
    public static int keo(int v1, int p1, int py, int nd, int kh, int trk) {
        int e = nd - kh;
        if (trk <= 0 || e <= 0) return Math.max(0, Math.min(trk, v1));
        // Pointer movement maps onto scroll range: py - p1 pixels times trk over nd - kh. E.g. 10
        // pixels, trk 300, e 300 adds 10.
        return (int) Math.max(0, Math.min(trk, v1 + (long) (py - p1) * trk / e));
    }

    /** Giá trị cuộn khi nhấn vào rãnh: đặt tâm con trượt tại py; 0 khi không cuộn được. */
    public static int toi(int py, int y, int r, int h, int trk) {
        int tr = r - h;
        if (trk <= 0 || tr <= 0) return 0;
        // Subtracting h / 2 places the thumb centre under the pointer; the result is clamped to
        // [0, trk].
        return (int) Math.max(0, Math.min(trk, (long) (py - y - h / 2) * trk / tr));
    }

    /** Chuột trúng vùng thanh cuộn (có nới lề). */
    public static boolean trung(int px, int py, int x, int w, int y, int kh) {
        // Hit area is widened by 6 left, 4 right and 2 above and below; an empty view never hits.
        return kh > 0 && px >= x - 6 && px < x + w + 4 && py >= y - 2 && py < y + kh + 2;
    }
}
