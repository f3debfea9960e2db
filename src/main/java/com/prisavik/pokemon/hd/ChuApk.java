/*
 * Draws text, small glyph marks, atlas icons, nine-slice buttons, shadows and small vector shapes
 * onto the Android Canvas of a Graphics object, offsetting coordinates by its translation. Text
 * widths are memoised per size and style bucket. Recoloured and rescaled bitmaps are built once
 * from 96-pixel atlas tiles or shadow sheets and kept in one hash map keyed by two longs, chained
 * through AnhNho. Atlas pixels are read lazily on first use and kept as int arrays. A single
 * instance reuses its Paint, Path and rect objects across calls, so overlapping calls from several
 * threads would share that state.
 */
package com.prisavik.pokemon.hd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import game.pokemon.AnhUI;
import game.pokemon.ChuUI;
import game.pokemon.GiaoDien;

import java.util.HashMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.NenAndroid;

// Bộ vẽ chữ và UI 2D trên android.graphics.Canvas (chữ, nút, icon, bóng, hình vector).
// Bitmap đã tô màu/co giãn được cache theo khoá 64-bit.
public final class ChuApk extends ChuUI {

    /**
     * The only instance; the constructor is private.
     */
    static final ChuApk instance = new ChuApk();

    /**
     * Assigns the singleton to ChuUI.bo; repeating the call reassigns the same object.
     */
    static void bat() { ChuUI.bo = instance; }

    /**
     * applyFont reconfigures textPaint before every measure or draw, so its size and typeface
     * reflect only the latest call.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rectF = new RectF();
    /**
     * Slot = clamp(round(size*10), 1, 511)*4 + clamp(style, 0, 3), at most 2047. For example, size
     * 12.5 and style 1 give slot 501. Each slot maps a string to its pixel width.
     */
    private final HashMap<String, Integer>[] widthCache = new HashMap[2048]; // (size*10, style)
    /**
     * Maps the first key to the head of a chain of entries, each holding a distinct second key.
     */
    private final HashMap<Long, AnhNho> bitmapCache = new HashMap<>();
    /**
     * The bitmap-filter flag gives bilinear sampling when cached bitmaps are stretched into
     * logical rectangles.
     */
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * srcRect and dstRect are reused for each of the nine cells in drawButton.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    private ChuApk() {
        // linePaint is stroke-only with round caps and joins, so lines from net and hinh get
        // rounded ends.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Callers must run this before measuring or drawing text. The glyph size is the requested size
     * times 1.08.
     */
    private void applyFont(float size, int style) {
        textPaint.setTypeface(HdChu.typeface(style));
        textPaint.setTextSize(size * 1.08f);
    }

    @Override
    public int cao(float size) {
        // For example, size 10 gives ceil(14.2) = 15.
        return (int) Math.ceil(size * 1.42f);
    }

    @Override
    public int rong(String text, float size, int style) {
        int key = Math.max(1, Math.min(511, Math.round(size * 10f))) * 4 + Math.max(0, Math.min(3, style));
        HashMap<String, Integer> map = widthCache[key];
        // Each slot's map is created on first use.
        if (map == null) widthCache[key] = map = new HashMap<>();
        Integer cached = map.get(text);
        if (cached != null) return cached;
        applyFont(size, style);
        // Rounding up keeps a fractional width from being under-reported.
        int width = (int) Math.ceil(textPaint.measureText(text));
        // Once a slot holds more than 3000 strings, the whole slot is emptied rather than trimmed.
        if (map.size() > 3000) map.clear(); // giới hạn kích thước cache
        map.put(text, width);
        return width;
    }

    @Override
    public void ve(Graphics g, String text, int x, int y, float size, int style, int color, int align) {
        applyFont(size, style);
        // ORing in full alpha always makes text opaque. Alignment 0 is left, 1 is right, and any
        // other value centres.
        textPaint.setColor(color | 0xFF000000);
        textPaint.setTextAlign(align == 0 ? Paint.Align.LEFT : align == 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
        // y is the top of a line box of height cao(size). For example, size 10 gives baseline y +
        // 7.5 + 3.8 = y + 11.3, plus the translation.
        float baseline = y + g.getTranslateY() + cao(size) * 0.5f + size * 0.38f;
        g.androidCanvas().drawText(text, x + g.getTranslateX(), baseline, textPaint);
    }

    @Override
    public void nen(Graphics g, int x, int y, int w, int h, int argb) {
        HdVe.ghiNen(g, x, y, w, h, argb);
    }

    @Override
    public boolean net(Graphics g, int x, int y, int size, int argb, int mode) {
        Canvas canvas = g.androidCanvas();
        linePaint.setColor(argb | 0xFF000000);
        // The stroke is at least 1 px, otherwise size*0.35; for example, size 8 gives 2.8.
        linePaint.setStrokeWidth(Math.max(1f, size * 0.35f));
        // The half-pixel offset centres the strokes on the pixel at (x, y).
        float cx = x + g.getTranslateX() + 0.5f;
        float cy = y + g.getTranslateY() + 0.5f;
        // Mode 0 draws an X spanning ±size on both axes. Mode 1 draws a "<" chevron half as wide
        // as it is tall. Any other mode draws a plus sign.
        if (mode == 0) {
            canvas.drawLine(cx - size, cy - size, cx + size, cy + size, linePaint);
            canvas.drawLine(cx + size, cy - size, cx - size, cy + size, linePaint);
        } else if (mode == 1) {
            canvas.drawLine(cx + size * .5f, cy - size, cx - size * .5f, cy, linePaint);
            canvas.drawLine(cx - size * .5f, cy, cx + size * .5f, cy + size, linePaint);
        } else {
            canvas.drawLine(cx - size, cy, cx + size, cy, linePaint);
            canvas.drawLine(cx, cy - size, cx, cy + size, linePaint);
        }
        // Always reports success.
        return true;
    }

    // ---- Atlas và nút ----

    // Đọc toàn bộ pixel của ảnh; trả về null nếu lỗi.
    private static int[] readPixels(String path, int[] widthOut) {
        // Only the width is returned through widthOut; the height follows as pixels.length /
        // width. Any Throwable, including a missing asset or running out of memory, yields null
        // and leaves widthOut unchanged.
        try {
            Bitmap bitmap = Image.createImage(path).getBitmap();
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            widthOut[0] = width;
            return pixels;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private int[] iconPixels, buttonPixels;
    private int iconWidth, buttonWidth;
    private boolean loaded;

    private void loadTextures() {
        // The flag is set before reading, so a failed read is never retried; the null arrays then
        // make drawIcon and drawButton return false.
        if (loaded) return;
        loaded = true;
        int[] tmp = new int[1];
        iconPixels = readPixels("/ui/ui_96.png", tmp);
        iconWidth = tmp[0];
        // tmp is shared, so each width is copied out right after its read.
        buttonPixels = readPixels("/ui/nut_96.png", tmp);
        buttonWidth = tmp[0];
    }

    // Cắt ô 96x96 từ atlas, tô màu rồi tạo Bitmap ARGB_8888
    private static Bitmap cropTile(int[] pixels, int atlasW, int idx, int color, int border) {
        // Tiles are numbered row by row. For example, a 480-px-wide atlas has 5 columns, so idx 7
        // starts at x 192, y 96. The result is null for missing pixels, an atlas narrower than 96
        // px, or a tile row below the atlas height.
        int cols = atlasW / 96;
        if (pixels == null || cols <= 0) return null;
        int tileX = (idx % cols) * 96;
        int tileY = (idx / cols) * 96;
        if (tileY + 96 > pixels.length / atlasW) return null;
        int[] work = new int[96 * 96];
        for (int row = 0; row < 96; row++)
            System.arraycopy(pixels, (tileY + row) * atlasW + tileX, work, row * 96, 96);
        // Recolours the copied tile in place before the bitmap is created.
        AnhUI.to(work, work.length, color, border);
        return Bitmap.createBitmap(work, 96, 96, Bitmap.Config.ARGB_8888);
    }

    // Thu nhỏ dần mỗi bước một nửa, rồi co giãn về đúng kích thước cuối.
    private static Bitmap scaleBitmap(Bitmap source, int w, int h) {
        Bitmap out = source;
        // Each halving step averages neighbouring pixels, which one large filtered step would
        // skip. For example, 96 to 20 goes 48, then 24, then one final scale to 20. A source
        // already at the target size is returned as the same object.
        while (out.getWidth() / 2 >= w && out.getHeight() / 2 >= h)
            out = Bitmap.createScaledBitmap(out, out.getWidth() / 2, out.getHeight() / 2, true);
        if (out.getWidth() == w && out.getHeight() == h) return out;
        return Bitmap.createScaledBitmap(out, w, h, true);
    }

    private Bitmap getCached(long k1, long k2) {
        // Walks the chain for the first key until the second key matches.
        for (AnhNho e = bitmapCache.get(k1); e != null; e = e.next) if (e.key2 == k2) return e.bitmap;
        return null;
    }

    private void putCached(long k1, long k2, Bitmap bitmap) {
        // Counts first keys only, not chained entries. Past 600, everything is dropped at once.
        if (bitmapCache.size() > 600) bitmapCache.clear();
        AnhNho e = new AnhNho();
        e.key2 = k2;
        e.bitmap = bitmap;
        // The new entry is prepended without a duplicate check; callers only put after a miss.
        e.next = bitmapCache.get(k1);
        bitmapCache.put(k1, e);
    }

    private void drawBitmapRect(Graphics g, Bitmap bitmap, int x, int y, int w, int h) {
        float left = x + g.getTranslateX(), top = y + g.getTranslateY();
        rectF.set(left, top, left + w, top + h);
        // Cached bitmaps are at physical size (times tiLe), and drawing into the logical w×h
        // rectangle maps them back.
        g.androidCanvas().drawBitmap(bitmap, null, rectF, imagePaint);
    }

    // Vẽ icon từ atlas; bitmap đã tô màu và co giãn được cache.
    private boolean drawIcon(Graphics g, int idx, int x, int y, int size, int color, int border) {
        loadTextures();
        if (iconPixels == null) return false;
        // Physical edge length is clamped to 4..1023. For example, size 24 at tiLe 2.5 gives 60.
        int k = Math.max(4, Math.min(1023, Math.round(size * NenAndroid.tiLe)));
        int c = AnhUI.mau(idx, color), b = AnhUI.vien(idx, color, border);
        // The icon index sits from bit 40, the physical size from bit 24, and the effective colour
        // in the low bits. The border colour forms the second key.
        long k1 = ((long) idx << 40) | ((long) k << 24) | c, k2 = b;
        Bitmap bitmap = getCached(k1, k2);
        if (bitmap == null) {
            Bitmap tile = cropTile(iconPixels, iconWidth, idx, c, b);
            // Returning false lets hinh try the button or vector paths.
            if (tile == null) return false;
            bitmap = scaleBitmap(tile, k, k);
            putCached(k1, k2, bitmap);
        }
        drawBitmapRect(g, bitmap, x, y, size, size);
        return true;
    }

    // Vẽ nút từ atlas: ô 0..2 cắt 9 phần (góc giữ nguyên, cạnh/tâm co giãn), các ô khác co giãn cả ô.
    private boolean drawButton(Graphics g, int idx, int x, int y, int w, int h, int color, int border) {
        loadTextures();
        if (buttonPixels == null || w <= 0 || h <= 0) return false;
        float scale = NenAndroid.tiLe;
        // Physical sizes are clamped to 2..4095, so physW fits bits 24..35 of the key.
        int physW = Math.max(2, Math.min(4095, Math.round(w * scale)));
        int physH = Math.max(2, Math.min(4095, Math.round(h * scale)));
        // Bit 62 keeps button keys apart from icon keys, which leave it clear.
        long k1 = ((long) idx << 48) | (1L << 62) | ((long) physW << 24) | color;
        long k2 = border | ((long) physH << 24);
        Bitmap bitmap = getCached(k1, k2);
        if (bitmap == null) {
            Bitmap tile = cropTile(buttonPixels, buttonWidth, idx, color, border); // 96x96
            if (tile == null) return false;
            // Tiles 3 and above are stretched whole with no preserved corners.
            if (idx >= 3) {
                bitmap = scaleBitmap(tile, physW, physH); // co giãn cả ô
            } else {
                // The corner size in physical pixels is round(scale*10), capped at half the
                // shorter side and at least 2. For example, scale 2 on a 200×60 button gives
                // min(20, 30) = 20.
                int margin = Math.max(2, Math.min(Math.round(scale * 10f), Math.min(physW, physH) / 2));
                int marginSrc = 32; // cỡ góc trong ô nguồn 96 px
                // Corners of 16 px or less come from a tile pre-shrunk to margin*3 square through
                // halving steps. For example, margin 12 gives a 36-px source. Larger corners use
                // the full 96-px tile.
                Bitmap source = margin * 2 <= 32
                        ? scaleBitmap(tile, margin * 96 / 32, margin * 96 / 32) : tile;
                // The 32-px source corner is scaled with the source: 32 at 96 px, 12 at 36 px.
                int cut = marginSrc * source.getWidth() / 96;
                bitmap = Bitmap.createBitmap(physW, physH, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                int[] dstX = {0, margin, physW - margin, physW};
                int[] dstY = {0, margin, physH - margin, physH};
                int[] srcX = {0, cut, source.getWidth() - cut, source.getWidth()};
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 3; col++) {
                        // Empty cells are skipped, such as the middle band when the margin equals
                        // half a side.
                        if (dstX[col + 1] <= dstX[col] || dstY[row + 1] <= dstY[row]) continue;
                        // The source is square, so srcX also serves as the row boundaries.
                        srcRect.set(srcX[col], srcX[row], srcX[col + 1], srcX[row + 1]);
                        dstRect.set(dstX[col], dstY[row], dstX[col + 1], dstY[row + 1]);
                        canvas.drawBitmap(source, srcRect, dstRect, imagePaint);
                    }
                }
            }
            putCached(k1, k2, bitmap);
        }
        drawBitmapRect(g, bitmap, x, y, w, h);
        return true;
    }

    // ---- Bóng đổ ----

    private final int[][] shadowPixels = new int[6][];
    private final int[] shadowWidth = new int[6];
    private final boolean[] shadowLoaded = new boolean[6];

    @Override
    public boolean chieu(Graphics g, int idx, boolean trum, int x, int y, int size, boolean mo) {
        if (idx < 0 || size <= 0) return false;
        // Physical target size, clamped to 4..1023 like icons.
        int want = Math.max(4, Math.min(1023, Math.round(size * NenAndroid.tiLe)));
        int[] co = AnhUI.CO_CHIEU;
        // Chọn cỡ nguồn: ưu tiên cỡ lớn nhất mà cỡ đích là bội nguyên,
        // nếu không có thì cỡ nhỏ nhất không nhỏ hơn cỡ đích.
        int coIndex = co.length - 1;
        for (int i = 0; i < co.length; i++) if (co[i] >= want) { coIndex = i; break; }
        boolean inputChanged = false;
        for (int i = co.length - 1; i >= 0; i--) {
            if (want >= co[i] && want % co[i] == 0) { coIndex = i; inputChanged = true; break; }
        }
        // The index sits from bit 40, bits 61–62 tag shadow keys, want sits from bit 8, bit 1
        // holds trum and bit 0 holds mo. The second key is unused and always 0.
        long k1 = ((long) idx << 40) | 0x6000000000000000L | ((long) want << 8) | (trum ? 2 : 0) | (mo ? 1 : 0), k2 = 0L;
        Bitmap bitmap = getCached(k1, k2);
        if (bitmap == null) {
            int[] pixels = null; int width = 0, srcSize = 0;
            // Sheets for trum use slots i+3, others slot i. A slot is marked loaded even when the
            // read fails, so a missing sheet is read once and later calls fall back to the next
            // smaller size.
            for (int i = coIndex; i >= 0 && pixels == null; i--) { // lùi về bậc nhỏ hơn nếu thiếu asset
                int slot = i + (trum ? 3 : 0);
                if (!shadowLoaded[slot]) {
                    shadowLoaded[slot] = true;
                    int[] dims = new int[1];
                    shadowPixels[slot] = readPixels(AnhUI.tamChieu(trum, co[i]), dims);
                    shadowWidth[slot] = dims[0];
                }
                pixels = shadowPixels[slot];
                width = shadowWidth[slot];
                srcSize = co[i];
            }
            if (pixels == null) return false;
            int cols = width / srcSize;
            int tileX = (idx % cols) * srcSize, tileY = (idx / cols) * srcSize;
            if (cols <= 0 || tileY + srcSize > pixels.length / width) return false;
            int area = srcSize * srcSize;
            int[] work = new int[area];
            for (int row = 0; row < srcSize; row++)
                System.arraycopy(pixels, (tileY + row) * width + tileX, work, row * srcSize, srcSize);
            boolean empty = true;
            // A fully transparent tile returns false and is not cached, so it is rechecked on
            // every call.
            for (int i = 0; i < area && empty; i++) if ((work[i] >>> 24) != 0) empty = false;
            if (empty) return false;
            // Grey is a 3:6:1 weighted average of red, green and blue, times 2/5 plus 120, which
            // keeps it in 120..222. White gives 102 + 120 = 222. Alpha drops to three quarters.
            if (mo) for (int i = 0; i < area; i++) { // chuyển sang xám nhạt, giảm độ đục
                int argb = work[i],
                        gray = ((((argb >> 16) & 0xFF) * 3 + ((argb >> 8) & 0xFF) * 6 + (argb & 0xFF)) / 10) * 2 / 5 + 120,
                        al = (argb >>> 24) * 3 / 4;
                work[i] = (al << 24) | (gray << 16) | (gray << 8) | gray;
            }
            bitmap = Bitmap.createBitmap(work, srcSize, srcSize, Bitmap.Config.ARGB_8888);
            // Unfiltered scaling by an exact multiple keeps pixel edges sharp.
            if (inputChanged) { // bội nguyên của cỡ nguồn: phóng không lọc
                if (want != srcSize) bitmap = Bitmap.createScaledBitmap(bitmap, want, want, false);
            } else {
                bitmap = scaleBitmap(bitmap, want, want);
            }
            putCached(k1, k2, bitmap);
        }
        drawBitmapRect(g, bitmap, x, y, size, size);
        return true;
    }

    // ---- Hình (vector/lệnh nhỏ) ----

    static final class AnhNho {
        /**
         * Second key, cached bitmap, and the next entry sharing the same first key.
         */
        long key2;
        Bitmap bitmap;
        AnhNho next;
    }

    @Override
    public boolean hinh(Graphics g, float[] shape, int x, int y, int sizePacked, int color, int border) {
        // Tries an atlas icon first, then a button, then the command stream. sizePacked is the
        // icon's logical size, a button's width in the high 16 bits and height in the low 16, or a
        // vector scale in hundredths.
        int atlas = AnhUI.o(shape);
        if (atlas >= 0 && drawIcon(g, atlas, x, y, sizePacked, color, border)) return true;
        int button = AnhUI.nut(shape);
        // For example, 0x00C80030 draws a 200×48 button.
        if (button >= 0) return drawButton(g, button, x, y, sizePacked >>> 16, sizePacked & 0xFFFF, color, border);
        if (atlas == 0) return false; // ô 0 không vẽ được từ atlas thì không vẽ bằng lệnh vector
        Canvas canvas = g.androidCanvas();
        float ox = x + g.getTranslateX(), oy = y + g.getTranslateY();
        // For example, sizePacked 48 gives s = 0.48, so a coordinate of 50 lands 24 px from the
        // origin.
        float s = sizePacked / 100f;
        int curColor = color | 0xFF000000;
        int i = 0;
        // Each command is an opcode followed by its arguments; each case advances i past exactly
        // its own arguments.
        while (i < shape.length) {
            int opCode = (int) shape[i++];
            switch (opCode) {
                case 0: // FILL_CIRCLE
                    fillPaint.setColor(curColor);
                    canvas.drawCircle(ox + shape[i] * s, oy + shape[i + 1] * s, shape[i + 2] * s, fillPaint);
                    i += 3;
                    break;
                case 1: // FILL_RECT
                    fillPaint.setColor(curColor);
                    // Arguments are x, y, width, height and corner radius, all in shape units.
                    rectF.set(ox + shape[i] * s, oy + shape[i + 1] * s, ox + (shape[i] + shape[i + 2]) * s,
                            oy + (shape[i + 1] + shape[i + 3]) * s);
                    canvas.drawRoundRect(rectF, shape[i + 4] * s, shape[i + 4] * s, fillPaint);
                    i += 5;
                    break;
                case 2: // STROKE_LINE
                    linePaint.setColor(curColor);
                    linePaint.setStrokeWidth(shape[i + 4] * s);
                    canvas.drawLine(ox + shape[i] * s, oy + shape[i + 1] * s, ox + shape[i + 2] * s, oy + shape[i + 3] * s,
                            linePaint);
                    i += 5;
                    break;
                case 3: // FILL_POLY · case 7 = STROKE_POLY (có thêm độ dày nét)
                case 7: {
                    // The layout is the point count, then a stroke width for opcode 7 only, then
                    // x,y pairs.
                    int base = i + 1, numPoints = (int) shape[i];
                    float strokeWidth = 0;
                    if (opCode == 7) { strokeWidth = shape[base]; base++; }
                    path.reset();
                    for (int p = 0; p < numPoints; p++) {
                        float px = ox + shape[base + 2 * p] * s, py = oy + shape[base + 2 * p + 1] * s;
                        if (p == 0) path.moveTo(px, py);
                        else path.lineTo(px, py);
                    }
                    if (opCode == 3) {
                        path.close();
                        fillPaint.setColor(curColor);
                        canvas.drawPath(path, fillPaint);
                    } else {
                        linePaint.setColor(curColor);
                        linePaint.setStrokeWidth(strokeWidth * s);
                        canvas.drawPath(path, linePaint);
                    }
                    // Skips past the last point pair to the next opcode.
                    i = base + 2 * numPoints;
                    break;
                }
                case 4: // STROKE_CIRCLE
                    linePaint.setColor(curColor);
                    linePaint.setStrokeWidth(shape[i + 3] * s);
                    canvas.drawCircle(ox + shape[i] * s, oy + shape[i + 1] * s, shape[i + 2] * s, linePaint);
                    i += 4;
                    break;
                case 5: // COLOR_MODE: 1=trắng 2=tối hơn 3=sáng hơn 4=màu viền, khác=màu gốc
                    // The mode code is the command's only argument. Later commands keep this
                    // colour until the next mode change.
                    curColor = mauLenh((int) shape[i++], color, border) | 0xFF000000;
                    fillPaint.setColor(curColor);
                    linePaint.setColor(curColor);
                    break;
                case 6: { // ARC: cung hoặc hình quạt
                    // Arguments are centre x, centre y, radius, start angle, sweep and thickness.
                    float radius = shape[i + 2];
                    rectF.set(ox + (shape[i] - radius) * s, oy + (shape[i + 1] - radius) * s,
                            ox + (shape[i] + radius) * s, oy + (shape[i + 1] + radius) * s);
                    if (shape[i + 5] <= 0) { // độ dày ≤ 0: tô hình quạt
                        fillPaint.setColor(curColor);
                        // Canvas angles run clockwise, so negating both makes positive values run
                        // counter-clockwise on screen.
                        canvas.drawArc(rectF, -shape[i + 3], -shape[i + 4], true, fillPaint);
                    } else { // vẽ nét cung với độ dày cho trước
                        linePaint.setColor(curColor);
                        linePaint.setStrokeWidth(shape[i + 5] * s);
                        canvas.drawArc(rectF, -shape[i + 3], -shape[i + 4], false, linePaint);
                    }
                    i += 6;
                    break;
                }
                default: return true; // opcode lạ: dừng, giữ phần đã vẽ
            }
        }
        return true;
    }

    /**
     * Returns RGB without alpha; the caller ORs in full opacity. Codes 2 and 3 blend the text
     * colour toward black or white through GiaoDien.pha.
     */
    static int mauLenh(int code, int textColor, int borderColor) {
        switch (code) {
            case 1: return 0xFFFFFF; // TRANG
            case 2: return GiaoDien.pha(textColor, 0x000000, 1, 4); // TOI
            case 3: return GiaoDien.pha(textColor, 0xFFFFFF, 2, 5); // SANG
            case 4: return borderColor;
            default: return textColor;
        }
    }
}
