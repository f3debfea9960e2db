/*
 * Draws game text at native resolution on the Android canvas instead of the bitmap font, using
 * font files loaded once from the app assets. Each font object gets one cached style, built on
 * first use by sampling its bitmap font image for body and outline colours and by choosing a
 * typeface and pixel size from the glyph size. When drawing, the style is combined with the
 * measured background brightness to pick white, darkened, outlined or shadowed text. Widths are
 * measured with the same style and cached per string, so layout and drawing agree.
 */
package com.prisavik.pokemon.hd;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import game.pokemon.ChuPokemon;
import game.render.screen.Font;

import java.util.HashMap;
import java.util.IdentityHashMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.NenAndroid;

/**
 * Vẽ chữ ở độ phân giải gốc bằng Canvas của Android.
 *
 * Font được nạp từ assets của APK. Chiều rộng chữ đo bằng Android Paint.
 */
public final class HdChu {

    public static boolean bat = true;

    private static boolean daNapFont;
    private static Typeface tfVua, tfDam, tfDamHon, tfTieuDe;

    private HdChu() {
    }

    /**
     * Nạp các font Be Vietnam Pro và Baloo2 (cho tiêu đề); lỗi thì dùng sans-serif
     * của hệ thống.
     */
    static synchronized void napFont() {
        // The flag is set before loading, so a failed load is not retried and the fallback
        // typefaces stay in use.
        if (daNapFont) return;
        daNapFont = true;
        try {
            AssetManager am = NenAndroid.ungDung.getAssets();
            tfVua = Typeface.createFromAsset(am, "fonts/BeVietnamPro-SemiBold.ttf");
            tfDam = Typeface.createFromAsset(am, "fonts/BeVietnamPro-Bold.ttf");
            tfDamHon = Typeface.createFromAsset(am, "fonts/BeVietnamPro-ExtraBold.ttf");
            try {
                // The title face is a variable font pinned to weight 700; if that builder is
                // unavailable or returns nothing, the extra bold face stands in.
                tfTieuDe = new Typeface.Builder(am, "fonts/Baloo2-wght.ttf")
                        .setFontVariationSettings("'wght' 700")
                        .build();
            } catch (Throwable variationUnsupported) {
                tfTieuDe = null;
            }
            if (tfTieuDe == null) tfTieuDe = tfDamHon;
        } catch (Throwable e) {
            Log.e("HTBB", "khong nap duoc font HD", e);
            tfVua = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            tfDam = tfDamHon = tfTieuDe = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        }
    }

    /**
     * Id 3 or more gives the title face, 2 extra bold, 1 bold, and any other value, including
     * negatives, the semibold face.
     */
    public static Typeface typeface(int fontId) {
        napFont();
        return fontId >= 3 ? tfTieuDe : fontId == 2 ? tfDamHon
                : (fontId == 1 ? tfDam : tfVua);
    }

    /**
     * Weighted brightness from 0 to 255 using the usual luma weights; for example white gives
     * 255*1000/1000 = 255.
     */
    private static int doSang(int rgb) {
        return ((rgb >> 16 & 255) * 299
                + (rgb >> 8 & 255) * 587
                + (rgb & 255) * 114) / 1000;
    }

    /**
     * Per-font drawing state: body paint, optional outline, shadow, darkened and white variants,
     * the baseline offset from the top of the line, a bright-text flag and a width cache.
     */
    static final class Kieu {

        final Paint than = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        Paint vien;
        Paint bong;
        Paint toi;
        Paint trang;
        float baseline;
        int sang;
        final HashMap<String, Integer> rong = new HashMap<String, Integer>();
    }

    // Kiểu được giữ theo đúng đối tượng font (so sánh bằng định danh) suốt phiên.
    private static final IdentityHashMap<Object, Kieu> KIEU = new IdentityHashMap<Object, Kieu>();
    private static final Paint BONG = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The image and size are read only here, so later calls for the same font reuse this first
     * result. Any failure while reading pixels keeps the default white body with no outline.
     */
    private static Kieu taoKieu(Image image, int size) {
        napFont();
        Kieu kieu = new Kieu();
        int dich = 0xffffff, vien = -1;
        try {
            if (image != null) {
                Bitmap bitmap = image.getBitmap();
                int w = bitmap.getWidth();
                // Chỉ đọc tối đa 60 hàng chữ của ảnh font.
                int h = Math.min(bitmap.getHeight(), size * 60);
                int[] pix = new int[w * h];
                bitmap.getPixels(pix, 0, w, 0, 0, w, h);

                // Đếm mọi màu trên toàn ảnh; c[0] là tổng số điểm, c[1] là số điểm
                // nằm ở mép nét (tách bằng phép ăn mòn 4 hướng).
                HashMap<Integer, int[]> dem = new HashMap<Integer, int[]>();
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int idx = y * w + x;
                        int p = pix[idx];
                        // Pixels with alpha below 200 are treated as background and not counted.
                        if ((p >>> 24) < 200) continue;
                        // Dropping the low three bits of each channel merges near-identical
                        // shades; 0x070707 is ORed back later to fill them, so 0xfefdfc becomes
                        // 0xf8f8f8 and then 0xffffff.
                        int k = p & 0xf8f8f8;
                        int[] c = dem.get(k);
                        if (c == null) {
                            c = new int[2];
                            dem.put(k, c);
                        }
                        c[0]++;
                        // Điểm ở biên ảnh hoặc có điểm kề 4 hướng với alpha < 100 là mép.
                        boolean eroded = x == 0 || y == 0 || x == w - 1 || y == h - 1
                                || (pix[idx - 1] >>> 24) < 100 || (pix[idx + 1] >>> 24) < 100
                                || (pix[idx - w] >>> 24) < 100 || (pix[idx + w] >>> 24) < 100;
                        if (eroded) c[1]++;
                    }
                }

                // Keys are 24-bit and so never negative, which lets -1 mean no colour was found.
                int mauLon = -1, solonLon = 0;
                for (java.util.Map.Entry<Integer, int[]> doc : dem.entrySet()) {
                    if (doc.getValue()[0] > solonLon) {
                        solonLon = doc.getValue()[0];
                        mauLon = doc.getKey();
                    }
                }
                int mauRim = -1, solonRim = 0;
                for (java.util.Map.Entry<Integer, int[]> doc : dem.entrySet()) {
                    int k = doc.getKey();
                    int n = doc.getValue()[0];
                    // Màu viền phải khác độ sáng rõ và chiếm ít nhất 12% số điểm của màu chính.
                    if (k != mauLon && n > solonRim
                            && Math.abs(doSang(k) - doSang(mauLon)) > 70
                            && n * 100 >= solonLon * 12) {
                        mauRim = k;
                        solonRim = n;
                    }
                }
                if (mauLon >= 0) dich = mauLon | 0x070707;
                if (mauRim >= 0) {
                    int[] lon = dem.get(mauLon), rim = dem.get(mauRim);
                    float tyLon = (float) lon[1] / lon[0];
                    float tyRim = (float) rim[1] / rim[0];
                    // Example: main colour 200 edge points of 500 (0.40) against outline candidate
                    // 30 of 100 (0.30); 0.40 > 0.35, so the two swap roles.
                    if (tyLon > tyRim + 0.05f) {
                        // Màu nằm ở mép nhiều hơn là viền, màu còn lại là thân chữ.
                        dich = mauRim | 0x070707;
                        vien = mauLon;
                    } else {
                        vien = mauRim;
                    }
                }
            }
        } catch (Throwable e) {
            Log.w("HTBB", "khong doc duoc anh font", e);
        }

        float px;
        Typeface tf;
        // Cỡ chữ vẽ theo từng mức cỡ của font ảnh.
        if (size <= 6) { tf = tfDam; px = 6.6f; }
        else if (size <= 9) { tf = tfDam; px = 8.2f; }
        else if (size <= 12) { tf = tfDam; px = 9.2f; }
        else if (size <= 14) { tf = tfVua; px = 10.6f; }
        else if (size <= 16) { tf = tfDam; px = 10.2f; }
        else { tf = tfDamHon; px = size * 0.74f; }

        kieu.than.setTypeface(tf);
        kieu.than.setTextSize(px);
        kieu.than.setColor(dich | 0xff000000);
        kieu.than.setHinting(Paint.HINTING_OFF);
        if (vien >= 0) kieu.than.setLetterSpacing(-0.020f);
        // Small sizes override the tighter spacing set just above, even when outlined.
        if (size <= 9) kieu.than.setLetterSpacing(-0.030f);
        // Example for size 16 with px 10.2: (16 + 7.14) / 2 + 0.6 = 12.17 pixels below the top.
        kieu.baseline = ((float) size + px * 0.7f) / 2f + (size >= 13 ? 0.6f : 0.2f);

        if (vien >= 0) {
            kieu.vien = new Paint(kieu.than);
            kieu.vien.setStyle(Paint.Style.STROKE);
            kieu.vien.setStrokeJoin(Paint.Join.ROUND);
            kieu.vien.setStrokeWidth(size <= 9 ? 1.3f : 1.8f);
            kieu.vien.setColor(vien | 0xff000000);
        } else if (doSang(dich) > 150) {
            kieu.bong = new Paint(kieu.than);
            kieu.bong.setColor(0x99000000);
        }
        int doSang = doSang(dich);
        // Cờ 'sang' cho biết chữ sáng hay tối.
        kieu.sang = doSang > 150 ? 1 : 0;
        if (doSang > 150) {
            kieu.toi = new Paint(kieu.than);
            // Chữ có màu thì giữ sắc và tối theo từng kênh; chữ xám dùng một màu tối cố định.
            int r = (dich >> 16) & 255, g = (dich >> 8) & 255, b = dich & 255;
            boolean coMau = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 60;
            // Example for 0xffcc00: spread 255 is over 60, so the dark variant is 140, 91, 0.
            kieu.toi.setColor(coMau
                    ? 0xff000000 | (r * 55 / 100) << 16 | (g * 45 / 100) << 8 | b * 35 / 100
                    : 0xff1e2a44);
        }
        return kieu;
    }

    /**
     * Lookup is by object identity, so two equal but distinct font objects get separate styles.
     */
    private static synchronized Kieu kieu(Object font, Image image, int size) {
        Kieu kieu = KIEU.get(font);
        if (kieu == null) {
            kieu = taoKieu(image, size);
            KIEU.put(font, kieu);
        }
        return kieu;
    }

    public static void ve(Object font, Image image, int size, Graphics g,
                          String chuThung, int x, int y, int anchor) {
        // Text goes through ChuPokemon.D first; an empty result draws nothing.
        if (chuThung == null || g == null) return;
        String chu = ChuPokemon.D(chuThung);
        if (chu.length() == 0) return;
        Kieu kieu = kieu(font, image, size);
        // Đo bằng chuỗi đã dịch.
        int rong = rongKieu(kieu, chu);

        // The shared shadow paint is copied from the style's body paint before each draw so its
        // metrics match.
        BONG.setTypeface(kieu.than.getTypeface());
        BONG.setTextSize(kieu.than.getTextSize());
        BONG.setLetterSpacing(kieu.than.getLetterSpacing());
        BONG.setColor(0x80000000);

        // Anchor 1 ends the text at x and anchor 2 centres it; for width 41 and anchor 2, x moves
        // left by 20. Other values leave x as the left edge.
        if (anchor == 1) x -= rong;
        else if (anchor == 2) x -= rong >> 1;

        float lx = x + g.getTranslateX(), ly = y + g.getTranslateY();
        float baseline = ly + kieu.baseline;
        Canvas canvas = g.androidCanvas();
        // Độ sáng nền tại giữa dòng chữ; âm nghĩa là không đo được.
        int sang = HdVe.sangTai(g.manX(lx - g.getTranslateX() + rong / 2f),
                g.manY(baseline - g.getTranslateY() - kieu.than.getTextSize() * .35f));
        // When the background cannot be sampled, the global flag from Font decides.
        boolean nenSang = sang < 0 ? Font.nenSang : sang > 165;
        // Dark text without an outline over a dark background is redrawn in white with the shared
        // shadow.
        if (sang >= 0 && sang < 130 && kieu.sang == 0 && kieu.vien == null) {
            if (kieu.trang == null) {
                kieu.trang = new Paint(kieu.than);
                kieu.trang.setColor(0xffffffff);
            }
            canvas.drawText(chu, lx + .35f, baseline + .7f, BONG);
            canvas.drawText(chu, lx, baseline, kieu.trang);
            return;
        }
        // Bright text over a bright background switches to the darkened variant, with no shadow or
        // outline.
        if (nenSang && kieu.toi != null) {
            if (HdKiem.bat) HdKiem.chu(g, lx - g.getTranslateX(),
                    baseline - g.getTranslateY() - kieu.than.getTextSize() * .78f,
                    rong, kieu.than.getTextSize() * .98f, chu);
            canvas.drawText(chu, lx, baseline, kieu.toi);
            return;
        }
        if (HdKiem.bat) HdKiem.chu(g, lx - g.getTranslateX(),
                baseline - g.getTranslateY() - kieu.than.getTextSize() * .78f,
                rong, kieu.than.getTextSize() * .98f, chu);
        // Order matters: shadow first, then outline, then the body on top.
        if (kieu.bong != null) canvas.drawText(chu, lx + .35f, baseline + .7f, kieu.bong);
        if (kieu.vien != null) canvas.drawText(chu, lx, baseline, kieu.vien);
        canvas.drawText(chu, lx, baseline, kieu.than);
    }

    /**
     * Null text measures 0; otherwise the same translated string and style as drawing are used.
     */
    public static int rong(Object font, Image image, int size, String chu) {
        return chu == null ? 0 : rongKieu(kieu(font, image, size), ChuPokemon.D(chu));
    }

    private static synchronized int rongKieu(Kieu kieu, String chu) {
        Integer da = kieu.rong.get(chu);
        if (da != null) return da;
        // Xoá bộ nhớ đệm khi quá lớn để map không tăng vô hạn.
        if (kieu.rong.size() > 2048) kieu.rong.clear();
        // Outlined text gets one extra pixel for the stroke; for example 40.2 measured becomes
        // ceil(41.2) = 42.
        int rong = (int) Math.ceil(kieu.than.measureText(chu)
                + (kieu.vien != null ? 1f : 0f));
        kieu.rong.put(chu, rong);
        return rong;
    }
}
