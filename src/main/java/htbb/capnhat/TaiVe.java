package htbb.capnhat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Tải tệp cập nhật qua HttpURLConnection, có giới hạn cứng kích thước, kiểm SHA-256;
 * chỉ đổi tên vào đích khi tất cả đều khớp. Tệp tạm ghi cạnh đích (cùng ổ đĩa -> đổi tên nguyên tử).
 */
public final class TaiVe {
    /** Giới hạn cứng kích thước tệp tải. */
    public static long TOI_DA = 1610612736L; // 1.5GB
    /** Hẹn giờ kết nối và đọc mạng (ms). */
    public static int HEN_KET_NOI_MS = 15000, HEN_DOC_MS = 30000;

    private TaiVe() {}

    /** Nhận tiến độ tải; dangKiem() báo đã tải xong, bắt đầu kiểm tệp. */
    public interface TienDo { void tienDo(long da, long tong); void dangKiem(); }
    /** Hỏi xem việc tải đã bị huỷ chưa. */
    public interface Huy { boolean daHuy(); }

    /** URL http(s):// dài hơn 10 ký tự, không có dấu cách. */
    public static boolean urlHopLe(String u) {
        if (u == null) return false;
        String s = u.trim().toLowerCase();
        return (s.startsWith("https://") || s.startsWith("http://")) && s.length() > 10 && s.indexOf(' ') < 0;
    }
    /** 64 ký tự hex (SHA-256). */
    public static boolean shaHopLe(String s) {
        return s != null && s.trim().toLowerCase().matches("[0-9a-f]{64}");
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // Two lowercase hex digits per byte, high nibble first. For example, byte 0x0A becomes
        // "0a" and a 32-byte digest becomes 64 characters.
        for (byte x : b) sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        return sb.toString();
    }
    /** SHA-256 tệp (streaming). */
    public static String sha256(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256"); byte[] buf = new byte[65536]; int r;
            while ((r = in.read(buf)) > 0) md.update(buf, 0, r);
            return hex(md.digest());
        } catch (NoSuchAlgorithmException e) { throw new IOException("Máy không hỗ trợ SHA-256"); }
    }

    /** Mở kết nối, tự theo tối đa 6 lần chuyển hướng; mỗi link phải hợp lệ. */
    static HttpURLConnection mo(String url) throws IOException {
        // The loop allows at most 6 requests, counting the first one, before giving up.
        for (int hop = 0; hop < 6; hop++) {
            if (!urlHopLe(url)) throw new IOException("Link tải không hợp lệ");
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand, so every hop passes urlHopLe and the loop caps them
            // at 6.
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(HEN_KET_NOI_MS); c.setReadTimeout(HEN_DOC_MS);
            c.setRequestProperty("User-Agent", "HTBB-CapNhat/1");
            c.setRequestProperty("Accept-Encoding", "identity"); // không nhận nén để độ dài và SHA khớp byte thật
            int ma = c.getResponseCode();
            if (ma == 301 || ma == 302 || ma == 303 || ma == 307 || ma == 308) {
                String vt = c.getHeaderField("Location"); c.disconnect();
                if (vt == null) throw new IOException("Máy chủ tải chuyển hướng hỏng");
                // Location may be relative. It is resolved against the current URL and then
                // re-checked by urlHopLe on the next loop.
                url = new URL(new URL(url), vt).toString(); // giải link tương đối
                continue;
            }
            if (ma != 200) { c.disconnect(); throw new IOException(ma == 404 ? "Không thấy tệp trên máy chủ (404)" : "Máy chủ tải trả mã " + ma); }
            return c;
        }
        throw new IOException("Chuyển hướng quá nhiều lần");
    }

    /**
     * Tải về tệp tạm .part cạnh đích, kiểm độ dài và SHA-256, rồi đổi tên vào đích.
     * Lỗi thì xoá tệp tạm và quăng IOException.
     */
    public static File tai(String url, String macKy, File dich, TienDo tienDo, Huy huy) throws IOException {
        if (!shaHopLe(macKy)) throw new IOException("Thiếu mã SHA-256 để kiểm tệp");
        String wantSha = macKy.trim().toLowerCase();
        File cha = dich.getParentFile();
        if (cha != null && !cha.isDirectory() && !cha.mkdirs()) throw new IOException("Không tạo được thư mục " + cha);
        // A leftover .part file from an earlier failed run is removed before writing starts.
        File tam = new File(dich.getPath() + ".part"); tam.delete();
        HttpURLConnection c = null; long n = 0;
        try {
            c = mo(url);
            // This is -1 when the server sends no length. The size checks below then rely only on
            // TOI_DA.
            long ky = c.getContentLengthLong();
            if (ky > TOI_DA) throw new IOException("Tệp quá lớn");
            MessageDigest md; try { md = MessageDigest.getInstance("SHA-256"); }
            catch (NoSuchAlgorithmException e) { throw new IOException("Máy không hỗ trợ SHA-256"); }
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(tam)) {
                // Progress is reported as zero before the first chunk, so the UI shows the total
                // at once.
                byte[] buf = new byte[65536]; int r; long sau = 0; if (tienDo != null) tienDo.tienDo(0, ky);
                while ((r = in.read(buf)) > 0) {
                    if (huy != null && huy.daHuy()) throw new IOException("Đã huỷ");
                    out.write(buf, 0, r); md.update(buf, 0, r); n += r;
                    // A hard stop when the body exceeds the cap or the declared length. Without
                    // it, a server sending no length could fill the disk.
                    if (n > TOI_DA || (ky > 0 && n > ky)) throw new IOException("Tệp lớn hơn khai báo");
                    // Báo tiến độ tối đa mỗi 100 ms.
                    long bay = System.currentTimeMillis();
                    // Starting from sau = 0 means the first chunk always reports, and later chunks
                    // report at most every 100 ms.
                    if (tienDo != null && bay - sau >= 100) { tienDo.tienDo(n, ky); sau = bay; }
                }
            }
            // Kiểm huỷ, độ dài và SHA-256 sau khi đã đóng tệp tạm.
            if (huy != null && huy.daHuy()) throw new IOException("Đã huỷ");
            if (tienDo != null) { tienDo.tienDo(n, ky); tienDo.dangKiem(); }
            // With a declared length, a short read after a dropped connection is reported as
            // incomplete rather than as a hash mismatch.
            if (ky > 0 && n != ky) throw new IOException("Tải thiếu (" + n + "/" + ky + " byte) - mạng bị ngắt");
            String got = hex(md.digest());
            // The hash is compared in lowercase hex on both sides, because wantSha was lowercased
            // and hex() emits lowercase digits.
            if (!got.equals(wantSha)) throw new IOException("Tệp tải về không khớp SHA-256 (hỏng hoặc bị sửa) - đã xoá");
            // The target only appears after length and hash both match, so a partial or altered
            // file never sits at dich.
            doiTen(tam, dich);
            return dich;
        } catch (java.net.UnknownHostException e) { throw new IOException("Không kết nối được máy chủ tải"); }
        catch (java.net.SocketTimeoutException e) { throw new IOException("Mạng chậm, quá thời gian chờ"); }
        catch (java.net.ConnectException e) { throw new IOException("Không kết nối được máy chủ tải"); }
        finally { if (c != null) c.disconnect();
            // After a successful rename the .part file no longer exists, so this delete only
            // matters on failure or cancel.
            tam.delete(); /* lỗi/huỷ: xoá tệp tạm; tải xong thì tệp tạm đã được đổi tên */ }
    }

    /** Đổi tên nguyên tử nếu được; không thì đổi tên thường. */
    public static void doiTen(File nguon, File dich) throws IOException {
        // Moving within the same directory is usually atomic. When the filesystem refuses, the
        // plain move still replaces the target.
        try { java.nio.file.Files.move(nguon.toPath(), dich.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE); }
        catch (IOException | UnsupportedOperationException e) { java.nio.file.Files.move(nguon.toPath(), dich.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING); }
    }
}
