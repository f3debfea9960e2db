package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/** Ảnh MIDP trên một Bitmap ARGB_8888 phần mềm (đọc được bằng getPixels). */
public class Image {
    private final Bitmap anh;

    private Image(Bitmap anh) {
        this.anh = anh;
    }

    /** Ảnh từ tài nguyên, tìm như MIDlet.moTaiNguyen; IOException khi không có hoặc không đọc được. */
    public static Image createImage(String name) throws IOException {
        InputStream in = MIDlet.moTaiNguyen(name);
        // A missing resource and one that can't be decoded both throw IOException, with the name
        // as the message.
        if (in == null) throw new IOException(name);
        Bitmap b = BitmapFactory.decodeStream(in);
        if (b == null) throw new IOException(name);
        return new Image(b);
    }

    public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
        Bitmap b = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
        // Bytes that can't be decoded throw IllegalArgumentException.
        if (b == null) throw new IllegalArgumentException();
        return new Image(b);
    }

    /** Ảnh vẽ được (getGraphics), trắng đặc lúc đầu như MIDP. */
    public static Image createImage(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Starts as opaque white, so unpainted areas don't show through.
        b.eraseColor(0xFFFFFFFF);
        return new Image(b);
    }

    public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
        Matrix m = new Matrix();
        Graphics.bienHinh(m, transform, width, height);
        // filter false keeps pixels exact; Android throws if the region reaches outside the source
        // bitmap.
        return new Image(Bitmap.createBitmap(image.anh, x, y, width, height, m, false));
    }

    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        if (!processAlpha) {
            // Copied so the caller's array isn't changed when alpha is forced.
            rgb = rgb.clone();
            // For example, 0x00123456 becomes 0xFF123456.
            for (int i = 0; i < rgb.length; i++) rgb[i] |= 0xFF000000;
        }
        return new Image(Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888));
    }

    /** Graphics vẽ lên chính Bitmap này; chỉ ảnh tạo bằng createImage(w, h) mới vẽ được. */
    public Graphics getGraphics() {
        Graphics g = new Graphics(new android.graphics.Canvas(anh), anh.getWidth(), anh.getHeight());
        // Marks a software target, so laHd() reports false.
        g.hd = false;
        return g;
    }

    public int getWidth() {
        return anh.getWidth();
    }

    public int getHeight() {
        return anh.getHeight();
    }

    /** Điểm ảnh ARGB chưa nhân alpha của một vùng. */
    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        anh.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }

    /** Bitmap nền của ảnh: cùng một đối tượng mỗi lần gọi; với ảnh vẽ được, nó đổi theo nét vẽ. */
    public Bitmap getBitmap() {
        return anh;
    }
}
