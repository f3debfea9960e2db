/*
 * Tests the rules of the update reminder and of the TepCapNhat file provider without running the
 * game. goi builds an update packet with a type, a version and a fixed set of fields, and cat cuts
 * that many bytes off the end. The tests cover three rules: the reminder is stored in RMS under
 * "htbbcapnhat" as "day:version"; a cut-short packet is still handled but ignored; and the
 * provider serves only .apk files from cache/cap_nhat, read-only.
 */
package game.pokemon;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.net.Uri;

import com.prisavik.pokemon.ChayHtbb;
import com.prisavik.pokemon.TepCapNhat;

import game.render.screen.RMS;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import javax.microedition.lcdui.NenAndroid;

import network.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Quy tắc của lời nhắc cập nhật và cổng trao tệp cho trình cài. */
@RunWith(ChayHtbb.class)
public class CapNhatQuyTacTest {
    /**
     * CapNhat.me and choHien are static, so they are cleared here to keep a reminder from an
     * earlier test from leaking in.
     */
    @Before public void ganUngDung() {
        NenAndroid.ungDung = RuntimeEnvironment.getApplication();
        CapNhat.me = null;
        CapNhat.choHien = false;
    }

    /** gói -115 như máy chủ gửi; thiếu đuôi khi cat > 0. */
    private static Message goi(int loai, int banMoi, int cat) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(loai);
        o.writeInt(banMoi);
        o.writeUTF("");
        o.writeUTF("http://127.0.0.1:1/HTBB.apk");
        o.writeUTF("0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        o.writeUTF("1,5 MB");
        o.writeUTF("");
        o.writeUTF("");
        o.writeInt(0);
        o.writeInt(918);
        byte[] du = b.toByteArray();
        Constructor<Message> k = Message.class.getDeclaredConstructor(byte.class, byte[].class);
        k.setAccessible(true);
        // Cutting 4 bytes with cat drops the final int 918.
        return k.newInstance((byte) CapNhat.LENH, java.util.Arrays.copyOf(du, du.length - cat));
    }

    @Test public void nhacMotLanMoiNgayChoMoiBan() throws Exception {
        assertTrue(CapNhat.nhan(goi(CapNhat.NHAC, 919, 0)));
        assertTrue(CapNhat.dangCho());
        // deSau stores "today:919". The same version again is then not shown, version 920 is
        // shown, and a stored day of yesterday makes 919 show again.
        CapNhat.hienTai().deSau();
        assertEquals(CapNhat.ngayHomNay() + ":919", RMS.loadRMSString("htbbcapnhat"));
        CapNhat.nhan(goi(CapNhat.NHAC, 919, 0));
        assertFalse(CapNhat.dangCho());
        CapNhat.nhan(goi(CapNhat.NHAC, 920, 0));
        assertTrue(CapNhat.dangCho());
        RMS.saveRMSString("htbbcapnhat", (CapNhat.ngayHomNay() - 1) + ":919");
        CapNhat.nhan(goi(CapNhat.NHAC, 919, 0));
        assertTrue(CapNhat.dangCho());
    }

    @Test public void goiHongBiBoQua() throws Exception {
        // nhan still reports the cut-short packet as handled, but it leaves no current update and
        // no pending reminder.
        assertTrue(CapNhat.nhan(goi(CapNhat.NHAC, 919, 4)));
        assertNull(CapNhat.hienTai());
        assertFalse(CapNhat.dangCho());
    }

    @Test public void congChiDocApkTrongThuMucDem() throws Exception {
        TepCapNhat cong = Robolectric.setupContentProvider(TepCapNhat.class, "com.prisavik.pokemon.capnhat");
        File thuMuc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cap_nhat");
        thuMuc.mkdirs();
        Files.write(new File(thuMuc, "HTBB-919.apk").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(thuMuc, "ghi.txt").toPath(), new byte[] {4});
        Files.write(new File(thuMuc.getParentFile(), "ngoai.apk").toPath(), new byte[] {5});
        Uri goc = Uri.parse("content://com.prisavik.pokemon.capnhat/apk/");
        // The query returns the file name in column 0 and its size in column 1, here 3 bytes.
        Cursor c = cong.query(Uri.withAppendedPath(goc, "HTBB-919.apk"), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("HTBB-919.apk", c.getString(0));
        assertEquals(3, c.getLong(1));
        // "ghi.txt" is refused because it is not an .apk. "..%2Fngoai.apk" decodes to a path
        // leading out of cap_nhat and is refused too.
        String[] bi = {"ghi.txt", "..%2Fngoai.apk"};
        for (String ten : bi) {
            try { cong.openFile(Uri.withAppendedPath(goc, ten), "r"); fail(ten); }
            catch (FileNotFoundException e) { }
        }
        // Even the allowed .apk cannot be opened in "rw" mode; only "r" is accepted.
        try { cong.openFile(Uri.withAppendedPath(goc, "HTBB-919.apk"), "rw"); fail(); }
        catch (FileNotFoundException e) { }
    }
}
