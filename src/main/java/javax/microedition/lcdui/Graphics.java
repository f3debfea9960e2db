package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Arrays;

import javax.microedition.lcdui.game.Sprite;

/**
 * Graphics MIDP vẽ lên một Canvas Android, theo điểm ảnh logic.
 *
 * translate của J2ME không đặt lên Canvas Android: mỗi lệnh vẽ tự cộng tx, ty, và mã HD vẽ thẳng
 * lên androidCanvas() cũng tự cộng getTranslateX/Y. Vùng cắt và hai phép biến đổi riêng
 * (datBienDoi, datPhongMan) thì nằm trên Canvas Android, trong một lần save của Graphics: màn =
 * phóng màn ∘ biến đổi ∘ translate.
 */
public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private android.graphics.Canvas c;
    /** Ma trận của Canvas Android lúc gắn (vd. tỉ lệ khung); mọi biến đổi tính từ nó. */
    private final Matrix goc = new Matrix();
    /** Mức save của chính Graphics này, cũ trước; mã khác có thể save chồng lên trên. */
    private int[] muc = new int[8];
    /**
     * Number of entries in muc that are in use; entries past it are stale.
     */
    private int soMuc;

    /** false cho Graphics của một Image (vẽ phần mềm, không có phần HD). */
    boolean hd = true;

    /**
     * Added by hand to every draw call; never applied to the Android Canvas.
     */
    private int tx, ty;
    /** Vùng cắt, tính theo gốc chưa translate. */
    private int cx, cy, cw, ch;
    /**
     * bien* is the inner scale set by datBienDoi; phong* is the outer screen zoom set by
     * datPhongMan.
     */
    private float bienS = 1, bienX, bienY;
    private float phongZ = 1, phongX, phongY;
    /**
     * When true the screen zoom is skipped, but its values are kept.
     */
    private boolean tatPhong;
    private Font font;

    /**
     * Separate paints for fill, stroke, text and bitmaps, so each keeps its own style.
     */
    private final Paint to = new Paint();
    private final Paint net = new Paint();
    private final Paint chu = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint anh = new Paint();
    /**
     * Scratch objects reused by each call, so a Graphics serves one thread at a time.
     */
    private final RectF hcn = new RectF();
    private final Rect nguon = new Rect();
    private final Matrix mt = new Matrix();
    private final Path duong = new Path();

    public Graphics(android.graphics.Canvas c, int w, int h) {
        net.setStyle(Paint.Style.STROKE);
        net.setStrokeWidth(1);
        // Square caps make both end points of a line part of it, as in MIDP.
        net.setStrokeCap(Paint.Cap.SQUARE);
        // Pixel art stays sharp when scaled.
        anh.setFilterBitmap(false);
        ganCanvas(c, w, h);
    }

    /** Gắn Canvas Android của khung này và đặt lại mọi trạng thái như Graphics mới. */
    public void ganCanvas(android.graphics.Canvas c, int w, int h) {
        this.c = c;
        // The base matrix; apDung resets to it before each new transform, so transforms never pile
        // up.
        c.getMatrix(goc);
        soMuc = 0;
        tx = ty = 0;
        cx = cy = 0;
        cw = w;
        ch = h;
        bienS = 1;
        bienX = bienY = 0;
        phongZ = 1;
        phongX = phongY = 0;
        tatPhong = false;
        font = Font.MAC_DINH;
        // A new Graphics starts with black.
        setColor(0);
        // Opens the first save, with a clip over the whole frame.
        apDung();
    }

    /** Canvas Android với vùng cắt và các biến đổi đang có (chưa có translate). */
    public android.graphics.Canvas androidCanvas() {
        dongBo();
        return c;
    }

    public boolean laHd() {
        return hd;
    }

    /** Toạ độ x (trước translate) -> toạ độ logic trên màn. */
    public float manX(float x) {
        // For example, bienS 2, bienX 10, tx 5 and x 3 give 10 + 2 * 8 = 26; zoom 1.5 with phongX
        // 0 then gives 39.
        float v = bienX + bienS * (x + tx);
        return tatPhong ? v : phongX + phongZ * v;
    }

    public float manY(float y) {
        float v = bienY + bienS * (y + ty);
        return tatPhong ? v : phongY + phongZ * v;
    }

    /** Đặt (không cộng dồn) phép co giãn cho mọi lần vẽ sau: x -> ox + s * x; (1, 0, 0) bỏ nó. */
    public void datBienDoi(float s, float ox, float oy) {
        bienS = s;
        bienX = ox;
        bienY = oy;
        apDung();
    }

    /** Đặt phép phóng cả màn, ngoài cùng: x -> dx + z * x; (1, 0, 0) bỏ nó. */
    public void datPhongMan(float z, float dx, float dy) {
        phongZ = z;
        phongX = dx;
        phongY = dy;
        apDung();
    }

    public boolean coPhongMan() {
        return !tatPhong && coPhong();
    }

    /** Tạm bỏ (true) hoặc trả lại (false) phép phóng màn mà không quên nó. */
    public void tamTatPhong(boolean tat) {
        tatPhong = tat;
        // When there is no zoom to drop or restore, the Canvas needs no change.
        if (coPhong()) apDung();
    }

    private boolean coPhong() {
        // Exact float compare: only the values (1, 0, 0) count as no zoom.
        return phongZ != 1 || phongX != 0 || phongY != 0;
    }

    /**
     * Đưa vùng cắt và biến đổi lên Canvas Android trong một lần save mới. Lần save cũ của Graphics
     * chỉ được bỏ khi nó nằm trên cùng, nên các save mà mã khác mở (lớp mờ, clipPath) vẫn còn.
     */
    private void apDung() {
        int n = c.getSaveCount();
        // Saves that other code has already restored are forgotten; if ours is on top, it goes.
        while (soMuc > 0 && muc[soMuc - 1] >= n) soMuc--;
        // Ours is restored only when it is the top save; otherwise a foreign save above it would
        // be lost as well.
        if (soMuc > 0 && muc[soMuc - 1] == n - 1) c.restoreToCount(muc[--soMuc]);
        // Grows by doubling (8 to 16) while our saves stay stacked under foreign ones.
        if (soMuc == muc.length) muc = Arrays.copyOf(muc, soMuc * 2);
        muc[soMuc++] = c.save();
        // setMatrix replaces rather than concatenates, so the steps below build zoom ∘ scale from
        // the base.
        c.setMatrix(goc);
        if (!tatPhong) {
            c.translate(phongX, phongY);
            c.scale(phongZ, phongZ);
        }
        c.translate(bienX, bienY);
        c.scale(bienS, bienS);
        // The clip is set inside the scale, so it scales along with the drawing.
        c.clipRect(cx, cy, cx + cw, cy + ch);
    }

    /** Áp lại trạng thái nếu mã khác đã restore mất lần save của Graphics. */
    private void dongBo() {
        // Our save is gone once the save count has dropped to or below the value it recorded.
        if (soMuc == 0 || muc[soMuc - 1] >= c.getSaveCount()) apDung();
    }

    public void translate(int x, int y) {
        // Adds to the current offset as MIDP does; it affects later draws and clips only.
        tx += x;
        ty += y;
    }

    public int getTranslateX() {
        return tx;
    }

    public int getTranslateY() {
        return ty;
    }

    public void setClip(int x, int y, int w, int h) {
        // Stored without the translate, so a later translate doesn't move an existing clip.
        cx = x + tx;
        cy = y + ty;
        // A negative size becomes an empty clip, so nothing is drawn.
        cw = Math.max(0, w);
        ch = Math.max(0, h);
        apDung();
    }

    public void clipRect(int x, int y, int w, int h) {
        // Intersection with the current clip; rectangles that don't overlap give a width or height
        // of 0.
        int x0 = Math.max(cx, x + tx), y0 = Math.max(cy, y + ty);
        int x1 = Math.min(cx + cw, x + tx + w), y1 = Math.min(cy + ch, y + ty + h);
        cx = x0;
        cy = y0;
        cw = Math.max(0, x1 - x0);
        ch = Math.max(0, y1 - y0);
        apDung();
    }

    public int getClipX() {
        return cx - tx;
    }

    public int getClipY() {
        return cy - ty;
    }

    public int getClipWidth() {
        return cw;
    }

    public int getClipHeight() {
        return ch;
    }

    /** Màu 0xRRGGBB; byte alpha bị bỏ qua, màu luôn đặc. */
    public void setColor(int rgb) {
        // For example, 0x80FF0000 becomes 0xFFFF0000.
        int mau = 0xFF000000 | rgb;
        to.setColor(mau);
        net.setColor(mau);
        chu.setColor(mau);
    }

    public void setFont(Font f) {
        font = f == null ? Font.MAC_DINH : f;
    }

    public void fillRect(int x, int y, int w, int h) {
        // An empty or negative size draws nothing, as in MIDP.
        if (w <= 0 || h <= 0) return;
        dongBo();
        c.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, to);
    }

    /** Viền phủ (w + 1) x (h + 1) điểm ảnh như MIDP. */
    public void drawRect(int x, int y, int w, int h) {
        if (w < 0 || h < 0) return;
        dongBo();
        // The half-pixel offset puts the 1 px stroke on pixel centres, so it covers whole pixels
        // instead of blurring across two.
        c.drawRect(x + tx + .5f, y + ty + .5f, x + tx + w + .5f, y + ty + h + .5f, net);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        dongBo();
        c.drawLine(x1 + tx + .5f, y1 + ty + .5f, x2 + tx + .5f, y2 + ty + .5f, net);
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        dongBo();
        hcn.set(x + tx + .5f, y + ty + .5f, x + tx + w + .5f, y + ty + h + .5f);
        // MIDP gives arc sizes as diameters, while Android wants radii.
        c.drawRoundRect(hcn, arcWidth / 2f, arcHeight / 2f, net);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        dongBo();
        hcn.set(x + tx, y + ty, x + tx + w, y + ty + h);
        c.drawRoundRect(hcn, arcWidth / 2f, arcHeight / 2f, to);
    }

    public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        hcn.set(x + tx + .5f, y + ty + .5f, x + tx + w + .5f, y + ty + h + .5f);
        cung(startAngle, arcAngle, false, net);
    }

    public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        hcn.set(x + tx, y + ty, x + tx + w, y + ty + h);
        cung(startAngle, arcAngle, true, to);
    }

    /** MIDP đo góc ngược chiều kim đồng hồ, Android thuận chiều: đổi sang một góc quét dương. */
    private void cung(int batDau, int quet, boolean tam, Paint p) {
        if (quet < 0) {
            // A negative sweep is turned around: start 90 with sweep -30 becomes start 60 with
            // sweep 30.
            batDau += quet;
            quet = -quet;
        }
        dongBo();
        // For example, start 30 and sweep 60 become Android start -90 sweeping 60 clockwise, which
        // covers the same 30 to 90 degrees.
        c.drawArc(hcn, -(batDau + quet), quet, tam, p);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        dongBo();
        duong.rewind();
        duong.moveTo(x1 + tx, y1 + ty);
        duong.lineTo(x2 + tx, y2 + ty);
        duong.lineTo(x3 + tx, y3 + ty);
        duong.close();
        c.drawPath(duong, to);
    }

    public void drawString(String str, int x, int y, int anchor) {
        Paint m = font.p;
        // Copies the font's face and size into the shared text Paint, keeping this Graphics'
        // colour.
        chu.setTypeface(m.getTypeface());
        chu.setTextSize(m.getTextSize());
        float w = chu.measureText(str);
        // HCENTER wins over RIGHT; any other anchor is LEFT.
        float bx = (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
        // VCENTER isn't a MIDP text anchor, so anything but BASELINE or BOTTOM is placed as TOP;
        // ascent is negative, so TOP moves the baseline down.
        float by = (anchor & BASELINE) != 0 ? y : (anchor & BOTTOM) != 0 ? y - m.descent() : y - m.ascent();
        dongBo();
        c.drawText(str, bx + tx, by + ty, chu);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        Bitmap b = img.getBitmap();
        dongBo();
        c.drawBitmap(b, neoX(x, b.getWidth(), anchor) + tx, neoY(y, b.getHeight(), anchor) + ty, anh);
    }

    /** Vẽ vùng (xSrc, ySrc, w, h) của ảnh qua một phép biến hình Sprite; neo theo cỡ sau biến hình. */
    public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform,
                           int x, int y, int anchor) {
        // Transforms 4 to 7 turn the region a quarter, swapping its width and height.
        boolean xoay = (transform & 4) != 0;
        // The anchor uses the turned size; for example, a 10x4 region with transform 5 anchors as
        // 4x10.
        int dx = neoX(x, xoay ? h : w, anchor) + tx;
        int dy = neoY(y, xoay ? w : h, anchor) + ty;
        dongBo();
        nguon.set(xSrc, ySrc, xSrc + w, ySrc + h);
        // A separate save, so the per-region translate and matrix leave the Graphics state
        // untouched.
        int n = c.save();
        c.translate(dx, dy);
        if (transform != Sprite.TRANS_NONE) {
            bienHinh(mt, transform, w, h);
            c.concat(mt);
        }
        hcn.set(0, 0, w, h);
        // Drawn into (0, 0, w, h) before the matrix, which then moves it into the new box.
        c.drawBitmap(src.getBitmap(), nguon, hcn, anh);
        c.restoreToCount(n);
    }

    private static int neoX(int x, int w, int anchor) {
        // Integer halving rounds toward zero; for example, width 5 centred at 10 starts at 8.
        return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
    }

    private static int neoY(int y, int h, int anchor) {
        return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
    }

    /**
     * Ma trận đưa vùng (0, 0, w, h) về chỗ của nó sau phép biến hình Sprite, trong (0, 0) đến cỡ
     * mới: X = a*u + b*v + c, Y = d*u + e*v + f.
     */
    static void bienHinh(Matrix m, int transform, int w, int h) {
        float a = 0, b = 0, c = 0, d = 0, e = 0, f = 0;
        switch (transform) {
            case Sprite.TRANS_NONE: a = 1; e = 1; break;
            case Sprite.TRANS_MIRROR_ROT180: a = 1; e = -1; f = h; break;
            case Sprite.TRANS_MIRROR: a = -1; c = w; e = 1; break;
            case Sprite.TRANS_ROT180: a = -1; c = w; e = -1; f = h; break;
            // In these last four cases u and v swap, so the result is h wide and w high.
            case Sprite.TRANS_MIRROR_ROT270: b = 1; d = 1; break;
            // For example, ROT90 sends (0, 0) to (h, 0), (w, 0) to (h, w) and (0, h) to (0, 0).
            case Sprite.TRANS_ROT90: b = -1; c = h; d = 1; break;
            case Sprite.TRANS_ROT270: b = 1; d = -1; f = w; break;
            case Sprite.TRANS_MIRROR_ROT90: b = -1; c = h; d = -1; f = w; break;
            // Values outside 0 to 7 throw instead of drawing the region untransformed.
            default: throw new IllegalArgumentException("transform " + transform);
        }
        // Row-major 3x3 affine matrix, the layout Android's Matrix expects.
        m.setValues(new float[]{a, b, c, d, e, f, 0, 0, 1});
    }
}
