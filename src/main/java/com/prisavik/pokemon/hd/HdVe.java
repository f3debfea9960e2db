/*
 * Draws HiDPI interface pieces straight onto the Android Canvas behind a Graphics: rounded and
 * gradient-filled shapes, layered shadows, clipped diagonal stripes, progress bars, a ball icon, a
 * banner sky and soft-key buttons. All primitives share a few static Paint, Path and RectF objects
 * and a cache of vertical gradients, so no caller may rely on paint or rectangle state surviving
 * another call. Separately, each frame starts with khungMoi; the public panel methods then record
 * their screen rectangle and brightness in NEN, and sangTai later looks a point up from the newest
 * record back. Most public Graphics-level methods return false, while thanhPhim and phuCat draw
 * and return true.
 */
package com.prisavik.pokemon.hd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

import game.pokemon.ChuPokemon;
import game.pokemon.GiaoDien;
import game.pokemon.ManBang;
import game.pokemon.ManCuaHang;
import game.pokemon.ManDoi;
import game.pokemon.ManGiaoDich;
import game.pokemon.ManLuyen;
import game.pokemon.ManMenu;
import game.pokemon.ManNhanVat;
import game.pokemon.ManNhiemVu;
import game.render.screen.Font;
import game.render.screen.Screen;

import java.util.HashMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.NenAndroid;

/**
 * Bộ công cụ vẽ HiDPI dùng chung (hình bo tròn, gradient, bóng).
 * Dùng field static + reset Path để KHÔNG cấp phát theo khung.
 */
public final class HdVe {
    /**
     * Shared palette as signed ARGB ints. In this file KINH_TREN and KINH_DUOI fill bangKinh, VIEN
     * outlines the ball, and DO_SANG fills the centre soft key.
     */
    static final int DO = -1886963;
    static final int DO_SANG = -761542;
    static final int DO_TOI = -5954550;
    static final int KINH_DUOI = -334883796;
    static final int KINH_TREN = -568709028;
    static final int VANG = -13563;
    static final int VIEN = -14800316;
    static final int XANH = -12747318;
    static final int XANH_SANG = -9459990;

    private HdVe() {}
    /**
     * The bitmap whose top-row average is held in mauTroi. It is compared by reference, so the
     * average is recomputed only when a different Bitmap object arrives.
     */
    private static Bitmap bitmapTroi;
    /**
     * Shared fill paint. Each primitive sets its own shader and colour before drawing, because a
     * gradient left on it would otherwise tint the next shape.
     */
    private static final Paint P = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared stroke paint. socCheo and veBong change its width and colour, so every user sets both
     * first.
     */
    private static final Paint PV = new Paint(Paint.ANTI_ALIAS_FLAG);
    static { PV.setStyle(Paint.Style.STROKE); }
    /**
     * Reused clip path, reset before each use so no geometry carries over between calls.
     */
    private static final Path PATH = new Path();
    /** Màu trung bình của 3 hàng pixel đầu ảnh trời, tính lại khi ảnh đổi. */
    private static int mauTroi = -15591875;
    /**
     * Text paint for soft-key labels. The CENTER alignment set in nutMem stays on it afterwards.
     */
    private static final Paint PT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private static final Paint PTV = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

    /* ================= Nền đã vẽ trong khung (tọa độ màn) ================= */
    /** Mỗi mục 5 số: x0, y0, x1, y1, độ sáng. */
    static final float[] NEN = new float[256 * 5];
    /**
     * Number of used NEN entries, kept between 0 and 256 by ghiNen.
     */
    static int soNen;
    /** Bắt đầu một khung: xoá danh sách nền. */
    static void khungMoi() { soNen = 0; }
    /**
     * Weighted luma on a 0..255 scale using the 299/587/114 weights. For example, white gives
     * (255*299 + 255*587 + 255*114)/1000 = 255. Alpha is ignored because each channel is masked
     * with 0xFF.
     */
    static int doSang(int argb) { return (((argb >> 16) & 0xFF) * 299 + ((argb >> 8) & 0xFF) * 587 + (argb & 0xFF) * 114) / 1000; }
    /** Ghi một vùng nền (bỏ qua vùng nhỏ hơn 6) cùng độ sáng của nó vào danh sách. */
    static void ghiNen(Graphics g, float ox, float oy, float rong, float cao, int mau) {
        // Strips thinner than 6 units in either direction are never recorded, so they can never
        // answer a sangTai lookup.
        if (rong < 6 || cao < 6) return;
        // Corners are converted to screen coordinates so that lookups made in screen space match
        // regardless of the current translation.
        float x0 = g.manX(ox), y0 = g.manY(oy);
        float x1 = g.manX(ox + rong), y1 = g.manY(oy + cao);
        // With 256 entries the oldest 64 are dropped and the remaining 192 slide to the front. The
        // new entry then lands at index 192, leaving soNen at 193.
        if (soNen >= 256) { System.arraycopy(NEN, 64 * 5, NEN, 0, (256 - 64) * 5); soNen = 256 - 64; } // đầy: bỏ 64 mục cũ nhất
        // Brightness is stored as a float beside the coordinates and cast back to int on lookup.
        NEN[soNen * 5] = x0; NEN[soNen * 5 + 1] = y0; NEN[soNen * 5 + 2] = x1; NEN[soNen * 5 + 3] = y1; NEN[soNen * 5 + 4] = mau;
        soNen++;
    }
    /** Độ sáng của nền ghi sau cùng chứa điểm (x, y); -1 nếu không có. */
    static int sangTai(float x, float y) {
        // The search runs from newest to oldest, so where records overlap the one drawn last, and
        // therefore on top, wins. Edges count as inside.
        for (int i = soNen - 1; i >= 0; i--) {
            int b = i * 5;
            if (x >= NEN[b] && x <= NEN[b + 2] && y >= NEN[b + 1] && y <= NEN[b + 3]) return (int) NEN[b + 4];
        }
        return -1;
    }
    /**
     * Callers here add g's translation themselves before drawing on this canvas, as troiBanner and
     * phuCat do.
     */
    static android.graphics.Canvas cv(Graphics g) { return g.androidCanvas(); }
    /**
     * Cache of vertical gradients keyed by a hash of both colours and the raw bits of y0 and y1.
     */
    private static final java.util.HashMap<Long, android.graphics.LinearGradient> DAI = new java.util.HashMap<>();
    /** Gradient dọc, lưu đệm theo màu và tọa độ y. */
    static android.graphics.Shader doc(int tren, int duoi, float y0, float y1) {
        // The key mixes both colours with Float.floatToIntBits of the endpoints, so the same
        // colours at a different y produce a separate gradient.
        long h = ((long) tren * 31 + duoi) * 1000003L + Float.floatToIntBits(y0) * 7919L + Float.floatToIntBits(y1);
        android.graphics.LinearGradient s = DAI.get(h);
        if (s == null) {
            // Before adding, the whole cache is dropped once it holds more than 256 gradients,
            // which bounds memory without tracking age.
            if (DAI.size() > 256) DAI.clear();
            // Start and end share x = 0, so the gradient varies only with y, in absolute canvas
            // coordinates. Past either end the colour is clamped.
            s = new android.graphics.LinearGradient(0, y0, 0, y1, tren, duoi, android.graphics.Shader.TileMode.CLAMP);
            DAI.put(h, s);
        }
        return s;
    }
    /* ================= Vẽ cơ sở ================= */
    static final android.graphics.RectF R = new android.graphics.RectF();

    /**
     * Solid rounded rectangle. The shader is cleared first so a gradient left on P does not
     * override argb.
     */
    static void tron(android.graphics.Canvas c, float x, float y, float x2, float y2, float r, int argb) {
        android.graphics.Paint p = P; p.setShader(null); p.setColor(argb); R.set(x, y, x2, y2); c.drawRoundRect(R, r, r, p);
    }
    /**
     * The paint colour is opaque black because Android multiplies a shader by the paint's alpha,
     * and full alpha lets the gradient's own alpha show. The shader is cleared afterwards for the
     * next user of P.
     */
    static void tronDoc(android.graphics.Canvas c, float x, float y, float x2, float y2, float r, int tren, int duoi) {
        android.graphics.Paint p = P; p.setShader(doc(tren, duoi, y, y2)); p.setColor(0xFF000000); R.set(x, y, x2, y2); c.drawRoundRect(R, r, r, p); p.setShader(null);
    }
    /**
     * The rectangle is inset by half the stroke width because strokes are centred on the path.
     * With a width of 1, the 0.5 inset keeps the whole line inside the given bounds.
     */
    static void vienTron(android.graphics.Canvas c, float x, float y, float x2, float y2, float r, float dayWorld, int argb) {
        android.graphics.Paint p = PV; p.setColor(argb); p.setStrokeWidth(dayWorld); float h = dayWorld / 2f;
        R.set(x + h, y + h, x2 - h, y2 - h); c.drawRoundRect(R, r, r, p);
    }
    /** Bóng đổ ba lớp mờ, lệch xuống {@code lech}. */
    static void bong(android.graphics.Canvas c, float x, float y, float x2, float y2, float r, float lech) {
        // Three 10%-black layers are drawn from widest to narrowest, so their overlap darkens
        // toward the shape. For i = 3, t = 2.7: the shadow widens 1.35 on each side, rises 0.54,
        // drops 2.7 below and gains 2.7 of radius, all shifted down by lech.
        for (int i = 3; i >= 1; i--) { float t = i * 0.9f; tron(c, x - t * 0.5f, y - t * 0.2f + lech, x2 + t * 0.5f, y2 + t + lech, r + t, 0x1A000000); }
    }

    /**
     * Records the block's brightness unless it is empty or uses one specific excluded colour.
     * Nothing is drawn here.
     */
    public static boolean khoi(Graphics g, int x, int y, int w, int h, int r, int mau) {
        if (w > 0 && h > 0 && mau != 0x1B0E06) ghiNen(g, x, y, w, h, doSang(mau));
        return false;
    }
    /**
     * A gradient block is recorded at the mean luma of its two end colours.
     */
    public static boolean khoiDoc(Graphics g, int x, int y, int w, int h, int m0, int m1) {
        if (w > 0 && h > 0) ghiNen(g, x, y, w, h, (doSang(m0) + doSang(m1)) / 2);
        return false;
    }
    /**
     * Records a fixed light brightness of 220, then registers the rectangle with HdNut.ghiThe.
     */
    public static boolean hop(Graphics g, int x, int y, int w, int h) {
        ghiNen(g, x, y, w, h, 220);
        HdNut.ghiThe(g, x, y, w, h); return false;
    }

    /* ================= Thẻ và bảng ================= */
    static void theSang(android.graphics.Canvas c, float x, float y, float x2, float y2, float r) {
        // The shadow goes first so the fill covers its inner part, and the outline goes last so it
        // sits on top.
        bong(c, x, y, x2, y2, r, 1.5f);
        tronDoc(c, x, y, x2, y2, r, argb(15917236), argb(15191964));
        vienTron(c, x, y, x2, y2, r, 0.6f, 440017938);
    }
    /**
     * Registers the panel, then records it as light (220). bangToi below does the same with a dark
     * value of 40.
     */
    public static boolean bang(Graphics g, int x, int y, int w, int h) {
        HdNut.ghiThe(g, x, y, w, h);
        ghiNen(g, x, y, w, h, 220); return false;
    }

    static void bangSang(android.graphics.Canvas c, float x, float y, float x2, float y2, float r) {
        // Outer frame first, then an inner face inset by 2 with its radius reduced by 1.5 so the
        // two curves stay concentric. Stripes are clipped to the inner face, and the outlines come
        // last so nothing covers them.
        bong(c, x, y, x2, y2, r, 2.0f);
        tronDoc(c, x, y, x2, y2, r, -13669192, -14791538);
        float t = 2.0f;
        tronDoc(c, x + t, y + t, x2 - t, y2 - t, r - 1.5f, 0xFFFFFFFF, -1379846);
        socCheo(c, x + t, y + t, x2 - t, y2 - t, r - 1.5f, 169757838, 11f);
        vienTron(c, x, y, x2, y2, r, 0.9f, -15787213);
        vienTron(c, x + t, y + t, x2 - t, y2 - t, r - 1.5f, 0.6f, 1344162958);
    }
    public static boolean bangToi(Graphics g, int x, int y, int w, int h) {
        HdNut.ghiThe(g, x, y, w, h);
        ghiNen(g, x, y, w, h, 40); return false;
    }
    /** Sọc chéo trong hình bo tròn, các vạch cách nhau {@code khoang}. */
    static void socCheo(android.graphics.Canvas c, float x, float y, float x2, float y2, float r, int mau, float khoang) {
        // The returned save count lets restoreToCount drop the clip set below, even if further
        // saves happen in between.
        int  cl = c.save();
        // Overwrites the shared R and PATH, so any caller holding R loses its value.
        PATH.reset(); R.set(x, y, x2, y2); PATH.addRoundRect(R, r, r, android.graphics.Path.Direction.CW);
        c.clipPath(PATH);
        // Each stripe's thickness is 35% of the spacing; with a spacing of 11 that is 3.85.
        PV.setColor(mau); PV.setStrokeWidth(khoang * 0.35f);
        // Each line rises as far as it runs (buoc in both directions), so stripes lie at 45
        // degrees. Starting at x - buoc lets the leftmost stripes still reach the bottom-left
        // corner.
        float buoc = y2 - y;
        for (float sx = x - buoc; sx < x2; sx += khoang) c.drawLine(sx, y2, sx + buoc, y, PV);
        c.restoreToCount(cl);
    }

    static void bangKinh(android.graphics.Canvas c, float x, float y, float x2, float y2, float r) {
        bong(c, x, y, x2, y2, r, 1.5f);
        tronDoc(c, x, y, x2, y2, r, KINH_TREN, KINH_DUOI);
        socCheo(c, x, y, x2, y2, r, 218103807, 10);
        float d = 1;
        // The top highlight covers at most 40% of the height, capped at 26. It fades from
        // translucent white to fully transparent white.
        tronDoc(c, x + d, y + d, x2 - d, y + Math.min(26, (y2 - y) * 0.4f), r - 1, 654311423, 0x00FFFFFF);   // ánh sáng phía trên
        vienTron(c, x, y, x2, y2, r, 1f, -16116696);
        vienTron(c, x + d, y + d, x2 - d, y2 - d, r - 1, 0.6f, 1353304319);
    }
    /**
     * Records the card as light, starts the background dimming when phongManTruocGame allows it,
     * then registers the card.
     */
    public static boolean theMo(Graphics g, int x, int y, int w, int h) {
        ghiNen(g, x, y, w, h, 220);
        phongManTruocGame(g, x, y, w, h);
        HdNut.ghiThe(g, x, y, w, h); return false;
    }
    public static boolean bangMo(Graphics g, int x, int y, int w, int h) {
        ghiNen(g, x, y, w, h, 220);
        phongManTruocGame(g, x, y, w, h);
        HdNut.ghiThe(g, x, y, w, h); return false;
    }
    /**
     * Delegates to chonSang, which always returns false.
     */
    public static boolean chon(Graphics g, int x, int y, int w, int h) { return chonSang(g, x, y, w, h); }

    /* ================= Thanh và bóng ================= */
    static int mauThanh(int loai, long giaTri, long toiDa) {
        // The colour is chosen by loai alone: 0, 1 and any other value each map to one fixed
        // opaque colour.
        if (loai == 0) {
            if (toiDa > 0L) {
                long phanTram = giaTri * 100L / toiDa;
            }
            return argb(14692382);
        }
        return argb(loai == 1 ? 3832024 : 15909402);
    }

    /** Thanh tiến độ bo tròn, {@code tiLe} trong [0, 1]. */
    static void veThanh(android.graphics.Canvas c, float x, float y, float rong, float cao, float tiLe, int mau) {
        // A radius of half the height gives pill-shaped ends.
        float r = cao / 2f;
        float x2 = x + rong;
        float y2 = y + cao;
        tron(c, x, y, x2, y2, r, -534505972);
        float rongTrong = rong - 1.2f;
        // tiLe is clamped to [0, 1], so out-of-range ratios draw an empty or full bar.
        float dai = Math.max(0f, Math.min(1f, tiLe)) * rongTrong;
        if (dai > 0f) {
            float caoTrong = cao - 1.2f;
            // A short fill is widened to the inner height. For example, with rong 50, cao 6 and
            // tiLe 0.05, dai is 2.44 but the fill is drawn 4.8 wide so both rounded ends still
            // fit.
            float rongDay = dai < caoTrong ? Math.min(rongTrong, caoTrong) : dai;   // không ngắn hơn chiều cao để giữ bo tròn
            float xTrong = x + 0.6f;
            float xDay = xTrong + rongDay;
            // The fill runs from the colour moved 35% toward white down to the colour moved 12%
            // toward black.
            tronDoc(c, xTrong, y + 0.6f, xDay, y2 - 0.6f, r - 0.6f, pha(mau, -1, 0.35f), pha(mau, -16777216, 0.12f));
            // The gloss strip is skipped on bars under 4 units tall, where it would not fit.
            if (cao >= 4f) {
                tron(c, x + 1.5f, y + 1f, xDay - 1f, y + Math.max(1.6f, 0.32f * cao), cao * 0.2f, 1358954495);
            }
        }
        vienTron(c, x, y, x2, y2, r, 0.5f, 574235666);
    }

    /** Vẽ quả Poké Ball tâm (cx, cy), bán kính r, xoay ngược {@code goc} độ. */
    static void veBong(android.graphics.Canvas c, float cx, float cy, float r, int goc) {
        android.graphics.Paint p = P;
        p.setShader(null);
        p.setColor(VIEN);
        // The outline disc is drawn before rotating because a circle looks the same at any angle.
        c.drawCircle(cx, cy, r + 0.9f, p);
        int luu = c.save();
        // Rotating about the centre turns every later part together. The matching restoreToCount
        // at the end undoes it.
        c.rotate(-goc, cx, cy);
        android.graphics.RectF o = R;
        float trai = cx - r;
        float tren = cy - r;
        float phai = cx + r;
        float duoi = cy + r;
        o.set(trai, tren, phai, duoi);
        p.setShader(doc(-38329, -3661814, tren, cy));
        // Android measures arc angles clockwise from three o'clock, so a 180-degree sweep from 180
        // covers the top half and one from 0 covers the bottom. Each half gets its own gradient
        // spanning only its height.
        c.drawArc(o, 180f, 180f, true, p);
        p.setShader(doc(-1, -2761498, cy, duoi));
        c.drawArc(o, 0f, 180f, true, p);
        p.setShader(null);
        p.setColor(1895825407);
        // A translucent shine disc, offset up and to the left of centre.
        c.drawCircle(cx - 0.38f * r, cy - 0.45f * r, 0.22f * r, p);
        p.setColor(VIEN);
        // The band is at least 1.1 thick. For r = 10 it is 2 thick, so nuaDay is 1.
        float nuaDay = Math.max(1.1f, 0.2f * r) / 2f;
        c.drawRect(trai, cy - nuaDay, phai, cy + nuaDay, p);
        // The button radius is at least 1.8. At r = 10 it is 3.6, drawn over a dark disc of 4.4 so
        // a ring shows around it.
        float nut = Math.max(1.8f, 0.36f * r);
        c.drawCircle(cx, cy, 0.8f + nut, p);
        p.setColor(-1);
        c.drawCircle(cx, cy, nut, p);
        android.graphics.Paint pv = PV;
        pv.setColor(-4932150);
        pv.setStrokeWidth(0.5f);
        c.drawCircle(cx, cy, nut * 0.6f, pv);
        c.restoreToCount(luu);
    }

    /* ================= Banner, phím mềm ================= */
    /** Nền trời của banner: gradient theo màu đầu ảnh cộng các đốm sao nhấp nháy. */
    public static void troiBanner(Graphics g, Image anh, int x, int cao, int rong) {
        // Without an image or with no height, nothing is drawn, and the cached average stays
        // unchanged.
        if (anh == null || cao <= 0) return;
        android.graphics.Canvas c = cv(g);
        Bitmap bmp = anh.getBitmap();
        float tx = g.getTranslateX();
        float ty = g.getTranslateY();
        if (bmp != bitmapTroi) {
            bitmapTroi = bmp;
            // Only the top three rows are averaged, so the bitmap must be at least three rows tall
            // or getPixels throws.
            int n = bmp.getWidth() * 3;
            int[] px = new int[n];
            bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), 3);
            long tongDo = 0L, tongXanhLa = 0L, tongXanh = 0L;
            for (int k = 0; k < n; k++) {
                int mau = px[k];
                tongDo += (mau >> 16) & 0xFF;
                tongXanhLa += (mau >> 8) & 0xFF;
                tongXanh += mau & 0xFF;
            }
            // Each channel is the integer mean over all 3 * width pixels, recombined with full
            // alpha.
            mauTroi = 0xFF000000 | (int) (tongDo / n) << 16 | (int) (tongXanhLa / n) << 8 | (int) (tongXanh / n);
        }
        android.graphics.Paint p = P;
        int mauTren = pha(mauTroi, -16381404, 0.55f);
        // The gradient reaches one unit past the banner height to leave no unpainted line at its
        // lower edge.
        float yDuoi = cao + ty + 1f;
        p.setShader(doc(mauTren, mauTroi, ty, yDuoi));
        p.setColor(0xFF000000);
        c.drawRect(tx, ty, tx + rong, yDuoi, p);
        p.setShader(null);
        long now = System.currentTimeMillis();
        for (int k = 0; k < 26; k++) {
            // Star positions are fixed by k, so stars stay in place between frames. Math.max(1,
            // ...) avoids modulo by zero. For k = 3 on a 240 by 40 banner: 291 % 240 = 51 and 159
            // % 40 = 39.
            float sx = k * 97 % Math.max(1, rong);
            float sy = k * 53 % Math.max(1, cao);
            // Each star's brightness follows a sine of the clock with a period of about 3.8
            // seconds and a phase shifted 1.3 radians per star, mapped to [0, 1].
            float nhay = (float) Math.sin(now / 600.0 + k * 1.3) * 0.5f + 0.5f;
            // Alpha ranges from 0 to 200 and is combined with one fixed RGB colour.
            P.setColor((int) (nhay * 200f) << 24 | 0xFFF6D8);
            // Every fifth star (k = 0, 5, 10, ...) is drawn larger.
            c.drawCircle(tx + sx, ty + sy, k % 5 == 0 ? 1.1f : 0.6f, P);
        }
    }

    public static boolean thanhPhim(Graphics g, int rong, int cao) {
        Font.nenSang = false;
        android.graphics.Canvas c = cv(g);
        // The CLEAR mode wipes the entire canvas to transparent before the strip is painted,
        // whatever the current clip or translation allows.
        c.drawColor(0, PorterDuff.Mode.CLEAR);
        android.graphics.Paint p = P;
        float h = cao;
        p.setShader(doc(660524, -1878387668, 0f, h));
        p.setColor(0xFF000000);
        c.drawRect(0f, 0f, rong, h, p);
        p.setShader(null);
        return true;
    }

    /** Nút phím mềm: viTri 0 = trái, 1 = phải, 2 = giữa. */
    public static void nutMem(Graphics g, String nhan, int viTri) {
        // Nothing is drawn while Hud.BAT is set or when the label is null or empty.
        if (Hud.BAT || nhan == null || nhan.length() == 0) return;
        String chu = ChuPokemon.D(nhan);
        boolean coPhongMan = g.coPhongMan();
        // The phong mode is paused only if it was on, and is switched back on after the text is
        // drawn.
        if (coPhongMan) g.tamTatPhong(true);
        android.graphics.Canvas c = cv(g);
        int w = game.render.Canvas.w;
        int h = game.render.Canvas.h;
        android.graphics.Paint p = PT;
        p.setTypeface(HdChu.typeface(1));
        p.setTextSize(9.5f);
        // The button is the text width plus 22, but never narrower than 44.
        float rong = Math.max(44f, p.measureText(chu) + 22f);
        int anToanTrai = NenAndroid.anToanTrai;
        int anToanPhai = NenAndroid.anToanPhai;
        // Left and right keys keep at least 4 units from the edge, or the safe inset plus 2 when
        // that is larger. For example, with a text width of 30 the button is 52 wide, and the
        // right key on a 320-wide screen with no inset starts at 320 - 4 - 52 = 264.
        float x = viTri == 0 ? Math.max(4, anToanTrai + 2)
                : viTri == 1 ? w - Math.max(4, anToanPhai + 2) - rong : (w - rong) / 2f;
        // The 20-tall button sits 3 units above the bottom safe inset. With a radius of 10 it
        // becomes a full pill.
        float y = h - 20f - 3f - NenAndroid.anToanDuoi;
        float tx = g.getTranslateX();
        float ty = g.getTranslateY();
        float x0 = x - tx + tx;
        float y0 = y - ty + ty;
        boolean giua = viTri == 2;
        float x1 = x0 + rong;
        float y1 = y0 + 20f;
        bong(c, x0, y0, x1, y1, 10f, 1f);
        // The centre key gets its own gradient and a different outline colour from the side keys.
        if (giua) {
            tronDoc(c, x0, y0, x1, y1, 10f, DO_SANG, -4708854);
        } else {
            tronDoc(c, x0, y0, x1, y1, 10f, -534229886, -401464250);
        }
        tronDoc(c, x0 + 1f, y0 + 0.6f, x1 - 1f, y0 + 10f, 10f, 956301311, 0x00FFFFFF);
        vienTron(c, x0, y0, x1, y1, 10f, 0.8f, giua ? -1056972592 : -2136356609);
        p.setColor(-1);
        p.setTextAlign(Paint.Align.CENTER);
        // The baseline sits 3.4 below mid-height, which centres 9.5-size text vertically.
        c.drawText(chu, x0 + rong / 2f, y0 + 10f + 3.4f, p);
        if (coPhongMan) g.tamTatPhong(false);
    }

    /** Vùng phím mềm đang được chạm: 0 trái, 1 giữa, 2 phải, -1 không có. */
    public static int vungPhimMem() {
        // Soft-key touches are reported only when HdNut.dungPhimMemJar allows it.
        if (!HdNut.dungPhimMemJar()) return -1;
        int w = game.render.Canvas.w;
        int h = game.render.Canvas.h;
        // Indices differ from nutMem here: 1 is the middle zone and 2 the right. Each zone is at
        // least 50 wide or 22% of the screen width. Zones are tested left, middle, right, so on
        // narrow screens where they overlap the earlier zone wins.
        int cao = Screen.deltaY * 2 + 8;
        int rong = Math.max(50, w * 22 / 100);
        int y = h - cao;
        if (game.render.Canvas.isPointer(0, y, rong, cao)) return 0;
        if (game.render.Canvas.isPointer(w / 2 - rong / 2, y, rong, cao)) return 1;
        if (game.render.Canvas.isPointer(w - rong, y, rong, cao)) return 2;
        return -1;
    }

    public static boolean phuCat(Graphics g, int x, int y, int w, int h, int gioiHan, int mau) {
        if (w > 0 && gioiHan > 0 && h > 0) {
            // The fill height is capped at gioiHan. The method returns true even when its guard
            // skips drawing.
            int cao = gioiHan <= h ? gioiHan : h;
            android.graphics.Canvas c = cv(g);
            float sx = x + g.getTranslateX();
            float sy = y + g.getTranslateY();
            android.graphics.Paint p = P;
            p.setShader(null);
            p.setColor(mau);
            c.drawRect(sx, sy, sx + w, sy + cao, p);
        }
        return true;
    }

    /** Làm mờ màn phía sau, trừ khi đang ở GameScr hoặc các màn giao diện riêng. */
    static void phongManTruocGame(Graphics g, int x, int y, int w, int h) {
        // Dimming starts only when a screen is active, it is not the game screen, the Graphics is
        // not already in phong mode, and the screen is not one of the listed types.
        Screen man = game.render.Canvas.currentScreen;
        if (man != null && man != game.render.Canvas.gameScr && !g.coPhongMan()
                && !(man instanceof ManNhanVat) && !(man instanceof ManMenu)
                && !(man instanceof ManBang) && !(man instanceof ManCuaHang)
                && !(man instanceof ManNhiemVu) && !(man instanceof ManGiaoDich)
                && !(man instanceof ManDoi) && !(man instanceof ManLuyen)
                && !(man instanceof game.render.screen.ScreenItemTim)) {
            HdPhong.batDau(g, man, x, y, w, h, 1.6f, true);
        }
    }

    static void moClip(Graphics g) { GiaoDien.moClip(g); }

    /**
     * Forces full opacity onto a 24-bit RGB value.
     */
    static int argb(int rgb) { return rgb | 0xFF000000; }

    /* ================= Khác ================= */
    /** Pha màu c1 về phía c2 theo tỉ lệ t, giữ alpha của c1. */
    static int pha(int c1, int c2, float t) {
        // Each channel moves linearly from c1 toward c2 and is truncated, keeping c1's alpha. For
        // example, black toward white at 0.5 gives 127 per channel, 0xFF7F7F7F.
        int a = c1 & 0xFF000000;
        return a | (int) (((c1 >> 16) & 0xFF) + (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * t) << 16
                | (int) (((c1 >> 8) & 0xFF) + (((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * t) << 8
                | (int) ((c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * t);
    }

    /**
     * Draws nothing and always returns false.
     */
    public static boolean chonSang(Graphics g, int x, int y, int w, int h) { return false; }

    public static boolean dai(Graphics g, int x, int y, int w, int h, String nhan) { return false; }

    public static boolean muiTab(Graphics g, int x, int y, boolean phai) { return false; }

    public static boolean pokeBall(Graphics g, int x, int y, int w, int h) { return false; }

    /**
     * Ignores all arguments and always returns false.
     */
    public static boolean thanh(Graphics g, int x, int y, int w, int h, long hp, long hpMax, int hoi) { return false; }

    public static boolean vien(Graphics g, int x, int y, int w, int h, int mau, String tieuDe) { return false; }

    public static boolean vienTab(Graphics g, int x, int y, int w, int h, boolean chon) { return false; }
}
