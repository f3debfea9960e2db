/*
 * Checks that the client session reassembles the frames a test server writes: a 70000-byte payload
 * followed by a small packet, a compressed frame that holds a packet, and a packet split into two
 * pieces with another packet between them. Setup starts the test server, connects the shared
 * Session_ME to the port it reports, and queues each delivered message's command and full body.
 * The test methods then read that queue in order through cho. Teardown closes the session and the
 * server, then waits for the old reader thread.
 */
package stub;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import network.IMessageHandler;
import network.Message;
import network.Session_ME;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Session_ME đọc khung dài, khung nén và khung mảnh do máy chủ giả ghi, rồi trao đủ gói cho bộ xử lý. */
public class DocKhungTest {
    /** lệnh + dữ liệu các gói tới bộ xử lý */
    private final LinkedBlockingQueue<Object[]> nhan = new LinkedBlockingQueue<>();
    private MayChuGia may;
    private KetNoi k;

    @Before public void noi() throws Exception {
        may = new MayChuGia(0);
        may.batDau();
        Session_ME s = Session_ME.gI();
        s.setHandler(new IMessageHandler() {
            public void onMessage(Message m) {
                try {
                    DataInputStream d = m.reader();
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    // Reads until -1 so the whole body is stored, and assertArrayEquals can then
                    // compare it byte for byte.
                    for (int c; (c = d.read()) >= 0;) b.write(c);
                    nhan.add(new Object[] { m.command, b.toByteArray() });
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            public void onConnectOK() { }
            public void onConnectionFail() { }
            public void onDisconnected() { }
        });
        s.connect("socket://127.0.0.1:" + may.cong());
        // Polls at most 500 times, 10 ms apart, which is about 5 s. If no connection appears,
        // elementAt(0) throws instead of the test hanging.
        for (int i = 0; i < 500 && (s.key == null || may.ketNoi.isEmpty()); i++) Thread.sleep(10);
        k = (KetNoi) may.ketNoi.elementAt(0);
    }

    @After public void dong() throws Exception {
        // luồng đọc cũ phải dừng trước: dừng muộn nó sẽ đóng kết nối của bài thử sau
        Thread doc = Session_ME.gI().collectorThread;
        Session_ME.gI().close();
        may.dung();
        if (doc != null) doc.join(5000);
    }

    private static byte[] du(int n, int hat) {
        byte[] b = new byte[n];
        // A different hat gives each packet different bytes, so a mix-up between packets fails.
        // For example, i = 1 and hat = 1 gives 32.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + hat);
        return b;
    }

    private static MayChuGia.Goi goi(int lenh, byte[]... phan) throws IOException {
        MayChuGia.Goi g = new MayChuGia.Goi(lenh);
        for (byte[] p : phan) g.write(p);
        return g;
    }

    private void cho(int lenh, byte[] du) throws Exception {
        Object[] m = nhan.poll(5, TimeUnit.SECONDS);
        assertNotNull("không có gói " + lenh, m);
        // The command is compared as a byte, so lenh is narrowed first.
        assertEquals((byte) lenh, m[0]);
        assertArrayEquals(du, (byte[]) m[1]);
    }

    @Test public void khungDaiVaoDuRoiDongSauVanKhop() throws Exception {
        // 70000 is more than 65535, so this length does not fit in two bytes.
        byte[] lon = du(70000, 1);
        k.gui(goi(27, lon));
        k.gui(goi(3, du(5, 2)));
        cho(27, lon);
        cho(3, du(5, 2));
    }

    @Test public void khungNenMoRaGoiBenTrong() throws Exception {
        byte[] trong = du(3000, 3);
        ByteArrayOutputStream khung = new ByteArrayOutputStream();
        // The inner frame is a command byte, a big-endian two-byte length, then the body. For 3000
        // the length bytes are 11 and 184, because write keeps only the low 8 bits.
        khung.write(29);
        khung.write(trong.length >> 8);
        khung.write(trong.length);
        khung.write(trong);
        Deflater nen = new Deflater();
        nen.setInput(khung.toByteArray());
        nen.finish();
        byte[] ra = new byte[8192];
        int n = nen.deflate(ra);
        nen.end();
        // Only the first n bytes returned by deflate are sent.
        k.gui(goi(Session_ME.GOI_NEN, java.util.Arrays.copyOf(ra, n)));
        cho(29, trong);
    }

    @Test public void khungManhGhepLaiKeCaKhiXenGoiKhac() throws Exception {
        byte[] a = du(1000, 4), b = du(700, 5);
        int tong = a.length + b.length;
        // The first piece is marker 0, command 12, the total 1700 as four big-endian bytes (0, 0,
        // 6, 164), then a. The second piece is marker 1, then b.
        k.gui(goi(Session_ME.GOI_MANH, new byte[] { 0, 12, (byte) (tong >> 24), (byte) (tong >> 16), (byte) (tong >> 8), (byte) tong }, a));
        k.gui(goi(3, du(4, 6)));
        k.gui(goi(Session_ME.GOI_MANH, new byte[] { 1 }, b));
        // Packet 3 must arrive before packet 12, because the split packet is complete only after
        // its second piece.
        cho(3, du(4, 6));
        byte[] ca = new byte[tong];
        System.arraycopy(a, 0, ca, 0, a.length);
        System.arraycopy(b, 0, ca, a.length, b.length);
        cho(12, ca);
    }
}
