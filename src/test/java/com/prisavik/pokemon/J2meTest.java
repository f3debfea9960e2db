/*
 * Tests the J2ME layer on Android directly, without starting the game. Each test builds images,
 * record stores, resource streams or a socket connection and checks the results pixel by pixel or
 * byte by byte. ganUngDung runs before every test and hands the Robolectric application to
 * NenAndroid. diem reads one ARGB pixel back through getRGB and serves as the probe for the
 * drawing test.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.NenAndroid;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Lớp J2ME trên Android: vẽ, ảnh, kho bản ghi, tài nguyên và socket. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J2meTest {
    /**
     * Fully opaque ARGB colours; undrawn pixels of a fresh image read back as TRANG, which the
     * asserts use to mean nothing was drawn there.
     */
    private static final int TRANG = 0xFFFFFFFF, DO = 0xFFFF0000, XANH = 0xFF00FF00, LAM = 0xFF0000FF;

    @Before public void ganUngDung() {
        NenAndroid.ungDung = RuntimeEnvironment.getApplication();
    }

    private static int diem(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0];
    }

    @Test public void graphicsCatDoiNeoVaBienHinh() {
        Image img = Image.createImage(20, 20);
        Graphics g = img.getGraphics();
        // With translate(2, 3), the clip (0, 0, 5, 5) covers absolute x 2..6 and y 3..7, so the
        // oversized fill paints only that square: (2,3) and (6,7) are red, while (7,7) and (1,3)
        // lie just outside.
        g.translate(2, 3);
        g.setClip(0, 0, 5, 5);
        g.setColor(0x00FF0000); // byte alpha 0 vẫn vẽ đặc
        g.fillRect(-10, -10, 100, 100);
        assertEquals(DO, diem(img, 2, 3));
        assertEquals(DO, diem(img, 6, 7));
        assertEquals(TRANG, diem(img, 7, 7));
        assertEquals(TRANG, diem(img, 1, 3));

        // Translation and clip are undone so the following draws use absolute coordinates over the
        // whole 20x20 image.
        g.translate(-2, -3);
        g.setClip(0, 0, 20, 20);
        Image src = Image.createRGBImage(new int[]{XANH, LAM}, 2, 1, true);
        // ROT90: trái -> trên; neo BOTTOM|RIGHT theo cỡ sau xoay (1x2).
        g.drawRegion(src, 0, 0, 2, 1, Sprite.TRANS_ROT90, 15, 15, Graphics.BOTTOM | Graphics.RIGHT);
        // The 2x1 source becomes 1x2, and anchoring its bottom-right at (15, 15) places it at x
        // 14, y 13..14: green on top, blue below, and x 15 untouched.
        assertEquals(XANH, diem(img, 14, 13));
        assertEquals(LAM, diem(img, 14, 14));
        assertEquals(TRANG, diem(img, 15, 14));
        // Centring the 2x1 image on (10, 18) gives left x = 10 - 1 = 9, so green lands at 9, blue
        // at 10 and x 8 stays blank.
        g.drawImage(src, 10, 18, Graphics.HCENTER | Graphics.VCENTER);
        assertEquals(XANH, diem(img, 9, 18));
        assertEquals(LAM, diem(img, 10, 18));
        assertEquals(TRANG, diem(img, 8, 18));
    }

    @Test public void anhTuByteVaGetRGB() {
        int[] goc = {0xFF123456, 0x00000000, 0xFFABCDEF, 0xFF000000, 0xFFFFFFFF, 0xFF808080};
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        Bitmap.createBitmap(goc, 3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bo);
        byte[] png = bo.toByteArray();
        // The PNG is copied to offset 4 of a longer array, so createImage must honour offset and
        // length; every pixel, including the fully transparent one, must come back unchanged
        // through getRGB with scanlength 3.
        byte[] du = new byte[png.length + 4];
        System.arraycopy(png, 0, du, 4, png.length);
        Image img = Image.createImage(du, 4, png.length);
        int[] ra = new int[6];
        img.getRGB(ra, 0, 3, 0, 0, 3, 2);
        assertArrayEquals(goc, ra);
        // getBitmap must hand back the same object on repeated calls.
        assertSame(img.getBitmap(), img.getBitmap());
    }

    /**
     * Covers the record store life cycle: opening a missing store without create throws, and
     * listing returns null rather than an empty array when no store exists. Record ids start at 1,
     * setRecord replaces a record's content, data survives close and reopen, and deleting the only
     * store brings the listing back to null.
     */
    @Test public void khoBanGhi() throws Exception {
        try {
            RecordStore.openRecordStore("thu", false);
            fail();
        } catch (RecordStoreNotFoundException e) {
        }
        assertNull(RecordStore.listRecordStores());
        RecordStore rs = RecordStore.openRecordStore("thu", true);
        // Only the returned id is checked for this record, because setRecord overwrites its
        // content below.
        assertEquals(1, rs.addRecord(new byte[]{1, 2, 3}, 1, 2));
        assertEquals(2, rs.addRecord(new byte[]{9}, 0, 1));
        rs.setRecord(1, new byte[]{7}, 0, 1);
        rs.closeRecordStore();
        rs = RecordStore.openRecordStore("thu", false);
        assertEquals(2, rs.getNumRecords());
        assertArrayEquals(new byte[]{7}, rs.getRecord(1));
        assertArrayEquals(new byte[]{9}, rs.getRecord(2));
        assertArrayEquals(new String[]{"thu"}, RecordStore.listRecordStores());
        RecordStore.deleteRecordStore("thu");
        assertNull(RecordStore.listRecordStores());
    }

    @Test public void taiNguyenCoVaKhongCo() throws Exception {
        InputStream in = MIDlet.moTaiNguyen("/fonts/BeVietnamPro-Bold.ttf");
        // available() must equal the asset file's full size on disk, and a missing path yields
        // null instead of an exception.
        assertEquals(new File("src/main/assets/fonts/BeVietnamPro-Bold.ttf").length(), in.available());
        assertNull(MIDlet.moTaiNguyen("/khong/co.bin"));
    }

    @Test public void socketKhuHoi() throws Exception {
        // Port 0 lets the system choose a free loopback port. The helper thread accepts one
        // connection, reads one byte and writes it back plus one, so sending 41 must return 42.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread may = new Thread(() -> {
                try (Socket s = ss.accept()) {
                    s.getOutputStream().write(s.getInputStream().read() + 1);
                } catch (Exception ignore) {
                }
            });
            may.start();
            SocketConnection sc = (SocketConnection) Connector.open("socket://127.0.0.1:" + ss.getLocalPort());
            sc.openDataOutputStream().write(41);
            assertEquals(42, sc.openDataInputStream().read());
            sc.close();
        }
    }
}
