package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;

import stub.MayChuGia.Goi;

/**
 * The stand-in's update offer. A login whose build (the int after the device id) is older than
 * {@link #banMoi} gets -115 in CapNhat.nhan's layout: mandatory when it is older than
 * {@link #banToiThieu} (the login then goes no further), otherwise a reminder and the login goes
 * on. The file is served over HTTP on 127.0.0.1 at a limited speed, with its real SHA-256;
 * {@link #tepHong} serves it with one byte changed. Settings start from the system properties
 * capNhatBan, capNhatToiThieu and capNhatHong.
 */
public final class CapNhatGia {

    /** newest build; 0 = no update offered */
    public int banMoi = Integer.getInteger("capNhatBan", 0);
    public int banToiThieu = Integer.getInteger("capNhatToiThieu", 0);
    public boolean tepHong = Boolean.getBoolean("capNhatHong");
    /** the file's size, and the bytes a second it is served at, so the progress shows */
    static final int KICH_CO = 3 << 19, TOC_DO = 1 << 19;

    private HttpServer http;
    private volatile byte[] tep;
    private volatile String sha, ten;

    /** After the login's fields: sends the offer; true when the login goes no further. */
    boolean dangNhap(KetNoi k, int banClient) throws IOException {
        if (banMoi <= banClient) {
            return false;
        }
        boolean batBuoc = banClient < banToiThieu;
        String url = moTep();
        Goi g = new Goi(-115);
        g.writeByte(batBuoc ? 2 : 1);
        g.writeInt(banMoi);
        g.writeUTF(""); // no version label: the client names the build
        g.writeUTF(url);
        g.writeUTF(sha);
        g.writeUTF(String.format(new Locale("vi"), "%.1f MB", KICH_CO / 1048576.0));
        g.writeUTF("- Bản " + banMoi + " của máy chủ giả\n- Tệp thử, không cài được");
        g.writeUTF(""); // no download page
        g.writeInt(banToiThieu);
        g.writeInt(banClient);
        k.gui(g);
        return batBuoc;
    }

    /** A new file for banMoi, and the HTTP server once; the file's URL. */
    private synchronized String moTep() throws IOException {
        ten = "HTBB-" + banMoi + ".apk";
        tep = new byte[KICH_CO];
        new Random(banMoi).nextBytes(tep);
        try {
            sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(tep));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.setExecutor(Executors.newCachedThreadPool());
            http.createContext("/", t -> {
                byte[] du = tep;
                if (!t.getRequestURI().getPath().equals("/" + ten)) {
                    t.sendResponseHeaders(404, -1);
                    t.close();
                    return;
                }
                t.sendResponseHeaders(200, du.length);
                try (OutputStream o = t.getResponseBody()) {
                    for (int i = 0; i < du.length; i += 1 << 16) {
                        byte[] phan = Arrays.copyOfRange(du, i, Math.min(du.length, i + (1 << 16)));
                        if (tepHong && i == 0) {
                            phan[0] ^= 1;
                        }
                        o.write(phan);
                        o.flush();
                        Thread.sleep(phan.length * 1000L / TOC_DO);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            http.start();
        }
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + ten;
    }

    synchronized void dung() {
        if (http != null) {
            http.stop(0);
        }
    }
}
