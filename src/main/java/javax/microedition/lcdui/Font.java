package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/** Phông MIDP trên phông hệ thống Android, cỡ theo điểm ảnh logic. */
public final class Font {
    public static final int FACE_SYSTEM = 0;
    public static final int STYLE_PLAIN = 0;
    public static final int SIZE_SMALL = 8;

    /** Phông mặc định của MIDP (hệ thống, thường, cỡ vừa), dùng khi chưa setFont. */
    static final Font MAC_DINH = getFont(FACE_SYSTEM, STYLE_PLAIN, 0);

    /** Chỉ để đo; Graphics vẽ bằng Paint riêng của nó. */
    final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Font(int style, int size) {
        // MIDP's bold and italic bits (1, 2) have the same values as Android's Typeface styles.
        p.setTypeface(Typeface.defaultFromStyle(style & Typeface.BOLD_ITALIC));
        // Only SIZE_SMALL gets 9 px; every other size gets 11 px, in logical pixels.
        p.setTextSize(size == SIZE_SMALL ? 9f : 11f);
    }

    public static Font getFont(int face, int style, int size) {
        // face is ignored, and every call makes a new Font.
        return new Font(style, size);
    }

    public int getHeight() {
        // Recommended line spacing in pixels, from the font metrics.
        return p.getFontMetricsInt(null);
    }

    public int substringWidth(String str, int offset, int len) {
        // Rounded up so the measured width is never short; for example, 10.2 px gives 11.
        return (int) Math.ceil(p.measureText(str, offset, offset + len));
    }
}
