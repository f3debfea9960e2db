package com.prisavik.pokemon;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Cổng "chia sẻ một tập tin" cho bộ cập nhật: trao APK vừa tải cho trình cài
 * của hệ thống qua {@code content://}.
 *
 * CHỈ cho đọc, CHỈ trong thư mục đệm của cập nhật, và CHỈ những tập tin
 * {@code *.apk}.
 */
public class TepCapNhat extends ContentProvider {
    static final String THU_MUC = "cap_nhat";

    /** Quyền (authority) theo tên gói. */
    static String quyen(Context ctx) {
        return ctx.getPackageName() + ".capnhat";
    }

    /** Địa chỉ mở APK đã tải về, ta trao cho trình cài. */
    static Uri uri(Context ctx, File tep) {
        return new Uri.Builder()
                .scheme("content")
                .authority(quyen(ctx))
                .appendPath("apk")
                .appendPath(tep.getName())
                .build();
    }

    /** Đổi địa chỉ ta trao ra lấy lại được đúng tên tập tin — và chỉ đúng cái đó. */
    File tep(Uri uri) throws FileNotFoundException {
        Context ctx = getContext();
        List<String> doan = uri.getPathSegments();
        if (ctx == null || doan.size() != 2 || !"apk".equals(doan.get(0))) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        String ten = doan.get(1);
        // Chỉ nhận tên tệp đơn giản, loại trừ mọi kiểu đường dẫn như "a/../../x".
        if (!ten.matches("[A-Za-z0-9._-]+\\.apk") || ten.startsWith(".")) {
            throw new FileNotFoundException(ten);
        }
        java.io.File f = new java.io.File(new java.io.File(ctx.getCacheDir(), THU_MUC), ten);
        // Missing files and folders are both reported as not found.
        if (!f.isFile()) {
            throw new FileNotFoundException(ten);
        }
        return f;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String kieuMo) throws FileNotFoundException {
        // Any mode without a leading "r", or containing "w" (for example "rw" or "rwt"), is
        // refused; only read-only access is opened.
        if (kieuMo == null || !kieuMo.startsWith("r") || kieuMo.contains("w")) {
            throw new FileNotFoundException("chi doc");
        }
        return ParcelFileDescriptor.open(tep(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] cot, String luaChon, String[] ts, String sx) {
        // Trả tên và cỡ của tập tin.
        File f;
        try {
            f = tep(uri);
        } catch (FileNotFoundException e) {
            // An unknown or invalid URI returns null instead of an exception, as ContentProvider
            // query callers expect.
            return null;
        }
        MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // DISPLAY_NAME and SIZE are the columns an installer reads to show the file name and size.
        c.addRow(new Object[]{f.getName(), f.length()});
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues v) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String luaChon, String[] ts) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues v, String luaChon, String[] ts) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        return true;
    }
}
