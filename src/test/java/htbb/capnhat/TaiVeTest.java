package htbb.capnhat;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tải tệp cập nhật từ một máy chủ HTTP trên 127.0.0.1: khớp SHA-256 thì nhận, sai hoặc quá cỡ thì bỏ. */
public class TaiVeTest {
    @Rule public TemporaryFolder thuMuc = new TemporaryFolder();
    private final byte[] noiDung = "goi cap nhat".getBytes();
    private HttpServer mayChu;
    private String url;

    @Before public void moMayChu() throws IOException {
        // Port 0 lets the system pick a free port; the URL is then built from the port actually
        // bound.
        mayChu = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mayChu.createContext("/htbb.apk", t -> {
            // The exact body length is sent as the response length, so the size check can see it
            // before any bytes are read.
            t.sendResponseHeaders(200, noiDung.length);
            t.getResponseBody().write(noiDung);
            t.close();
        });
        mayChu.start();
        url = "http://127.0.0.1:" + mayChu.getAddress().getPort() + "/htbb.apk";
    }

    /**
     * TOI_DA is static and one test lowers it, so it is restored here to keep later tests
     * unaffected.
     */
    @After public void dongMayChu() { mayChu.stop(0); TaiVe.TOI_DA = 1610612736L; }

    private String sha(byte[] b) throws Exception {
        // The expected hash uses the same hex encoding that TaiVe applies, so the comparison
        // depends only on the digest.
        return TaiVe.hex(MessageDigest.getInstance("SHA-256").digest(b));
    }

    @Test public void nhanTepKhopSha() throws Exception {
        File dich = new File(thuMuc.getRoot(), "htbb.apk");
        assertSame(dich, TaiVe.tai(url, sha(noiDung), dich, null, null));
        assertArrayEquals(noiDung, Files.readAllBytes(dich.toPath()));
    }

    @Test public void boTepSaiSha() throws Exception {
        File dich = new File(thuMuc.getRoot(), "htbb.apk");
        try { TaiVe.tai(url, sha("khac".getBytes()), dich, null, null); fail(); }
        catch (IOException e) { assertTrue(e.getMessage().contains("SHA-256")); }
        assertFalse(dich.exists());
        assertFalse(new File(dich.getPath() + ".part").exists());
    }

    @Test public void boTepQuaGioiHan() throws Exception {
        // One byte below the body length is enough to trigger the size refusal.
        TaiVe.TOI_DA = noiDung.length - 1;
        File dich = new File(thuMuc.getRoot(), "htbb.apk");
        try { TaiVe.tai(url, sha(noiDung), dich, null, null); fail(); }
        catch (IOException e) { assertEquals("Tệp quá lớn", e.getMessage()); }
        assertFalse(dich.exists());
    }
}
