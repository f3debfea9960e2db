package javax.microedition.midlet;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.NenAndroid;

/**
 * MIDlet trên Android: HtbbActivity tạo lớp game bằng tên rồi gọi vòng đời qua batDau/tamDung
 * trên luồng sự kiện.
 */
public abstract class MIDlet {
    /** Việc cần làm khi game xin thoát (notifyDestroyed); HtbbActivity đặt. */
    public static volatile Runnable khiThoat;

    protected MIDlet() {
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    public static void batDau(MIDlet m) {
        // A null MIDlet is ignored rather than throwing.
        if (m != null) m.startApp();
    }

    public static void tamDung(MIDlet m) {
        if (m != null) m.pauseApp();
    }

    /**
     * Mở tài nguyên "/a/b" (hoặc "a/b"): assets của ứng dụng trước, rồi class path. Trả về luồng đã
     * đọc hết vào bộ nhớ, nên available() là đúng số byte còn lại; null nếu không có.
     */
    public static InputStream moTaiNguyen(String path) {
        // The leading slash is dropped because asset paths are relative; the class path lookup
        // adds it back.
        if (path.startsWith("/")) path = path.substring(1);
        InputStream in = null;
        Context c = NenAndroid.ungDung;
        if (c != null) {
            try {
                in = c.getAssets().open(path);
            } catch (IOException e) {
                // không có trong assets: thử class path
            }
        }
        if (in == null) in = MIDlet.class.getResourceAsStream("/" + path);
        if (in == null) return null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) bo.write(b, 0, n);
            return new ByteArrayInputStream(bo.toByteArray());
        } catch (IOException e) {
            // A read error is treated like a missing resource, so callers only need to check for
            // null.
            return null;
        } finally {
            try { in.close(); } catch (IOException ignore) {}
        }
    }

    /** Thuộc tính ứng dụng, lấy từ các meta-data của thẻ application trong manifest. */
    public final String getAppProperty(String key) {
        Context c = NenAndroid.ungDung;
        if (c == null) return null;
        try {
            Bundle md = c.getPackageManager()
                    .getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Non-string meta-data values, such as integers, come back as their String.valueOf
            // text.
            Object v = md == null ? null : md.get(key);
            return v == null ? null : String.valueOf(v);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public final void notifyDestroyed() {
        // Read once, so a concurrent change to khiThoat can't null it between the check and the
        // run.
        Runnable r = khiThoat;
        if (r != null) r.run();
    }

    /**
     * Mở liên kết bằng ứng dụng khác qua Intent. Game không phải thoát để liên kết được mở, nên
     * luôn trả về false.
     */
    public final boolean platformRequest(String url) throws ConnectionNotFoundException {
        try {
            // NEW_TASK is required when an application Context rather than an Activity starts the
            // activity.
            NenAndroid.ungDung.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // When no app can open the link, it is reported with the MIDP exception.
            throw new ConnectionNotFoundException(url);
        }
        return false;
    }
}
