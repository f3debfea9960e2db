package com.prisavik.pokemon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import htbb.capnhat.CapNhatChung;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.NenAndroid;

/**
 * Phần riêng Android của bộ cập nhật: tải APK về thư mục đệm, rồi mở trình
 * cài của Android. Người dùng phải tự xác nhận "Cài đặt" trong hộp của Android.
 */
public class CapNhatApk extends CapNhatChung {

    /** Ngữ cảnh ứng dụng; nếu chưa có thì lấy từ Activity hiện tại. */
    static Context ctx() {
        // Falls back to the current Activity's application context when the stored one is still
        // null; returns null if neither is set yet.
        Context c = NenAndroid.ungDung;
        if (c == null && NenAndroid.hoatDong != null) {
            c = NenAndroid.hoatDong.getApplicationContext();
        }
        return c;
    }

    @Override
    protected boolean coTheCai(String duongDan) {
        // A null path is treated as empty, so it is never installable; lowercasing lets ".APK"
        // match too.
        String phan = duongDan == null ? "" : duongDan.toLowerCase();
        int hoi = phan.indexOf('?');
        if (hoi >= 0) {
            phan = phan.substring(0, hoi);     // bỏ phần truy vấn phía sau
        }
        // The ".apk" test ignores any query string, so "x.apk?v=2" counts as installable.
        return phan.endsWith(".apk") && ctx() != null;
    }

    @Override
    protected java.io.File noiTai(String url, String tenFile) throws IOException {
        Context c = ctx();
        if (c == null) {
            throw new IOException("Ứng dụng chưa sẵn sàng");
        }
        // The download goes into the cache subfolder that TepCapNhat serves; it must be the same
        // folder, or the installer cannot open the file.
        java.io.File thuMuc = new java.io.File(c.getCacheDir(), TepCapNhat.THU_MUC);
        // Dọn các tệp cũ trong thư mục đi.
        java.io.File[] cu = thuMuc.listFiles();
        // listFiles returns null if the folder does not exist yet, so the clean-up is skipped on a
        // first download.
        if (cu != null) {
            for (java.io.File f : cu) {
                f.delete();
            }
        }
        String ten = tenTep(url, "HTBB.apk");
        // The name must end in ".apk", because TepCapNhat rejects any other name.
        if (!ten.toLowerCase().endsWith(".apk")) {
            ten += ".apk";
        }
        return new java.io.File(thuMuc, ten);
    }

    @Override
    protected String cai(final java.io.File tep) throws Exception {
        final Activity act = NenAndroid.hoatDong;
        if (act == null) {
            throw new IOException("Ứng dụng chưa sẵn sàng");
        }

        // Without install permission, the download is kept and the player is sent to the per-app
        // setting; the install is retried later from the game.
        if (!act.getPackageManager().canRequestPackageInstalls()) {
            // Android bắt cho phép "cài từ nguồn ngoài" theo TỪNG ứng dụng.
            // Mở thẳng đúng chiếc nút ấy ra cho người chơi bật.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + act.getPackageName()));
                        act.startActivity(i);
                    } catch (Throwable ignore) {
                    }
                }
            });
            return "Đã tải xong. Bật \"Cho phép từ nguồn này\" cho Huyền Thoại Bảo"
                    + " Bối, quay lại game rồi bấm Cài lại.";
        }

        final Uri uri = TepCapNhat.uri(act, tep);
        // Mở trình cài trên luồng giao diện, chờ tối đa 5 giây để biết có lỗi không.
        final Throwable[] loi = new Throwable[1];
        // The latch lets this worker thread learn whether startActivity on the UI thread threw.
        final java.util.concurrent.CountDownLatch xong = new java.util.concurrent.CountDownLatch(1);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(uri, "application/vnd.android.package-archive");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    act.startActivity(i);
                } catch (Throwable t) {
                    loi[0] = t;
                } finally {
                    xong.countDown();
                }
            }
        });
        // If the UI thread has not run within 5 seconds, the wait ends with loi[0] still null, and
        // success is reported.
        xong.await(5, java.util.concurrent.TimeUnit.SECONDS);
        if (loi[0] != null) {
            throw new IOException("Không mở được trình cài của Android");
        }

        return "Đã tải xong bản " + (phienBan.length() > 0 ? phienBan : "mới")
                + ". Bấm Cài đặt / Cập nhật trong hộp của Android"
                + " (dữ liệu được giữ nguyên).";
    }
}
