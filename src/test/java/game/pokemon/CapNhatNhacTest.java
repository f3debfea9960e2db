/*
 * Runs the full game against the fake server, which advertises version 919. An account is
 * registered and installing is allowed before logging in. At character select the reminder is only
 * pending; it opens once a newly created character enters the world. Pressing its second button
 * starts the download, and the test then checks the installer intent and that the cached file
 * matches the advertised SHA-256.
 */
package game.pokemon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;

import game.render.screen.CharSelectScr;
import game.render.screen.CreateCharScr;

import htbb.capnhat.TaiVe;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Có bản mới: lời nhắc hiện khi đã vào game; Cập nhật ngay tải tệp về thư mục đệm, khớp SHA-256
 * thì trao cho trình cài qua địa chỉ content:// của TepCapNhat.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CapNhatNhacTest {
    @Test public void nhacTrongGameRoiTaiVaTraoTrinhCai() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.mayChu.capNhat.banMoi = 919;
        g.mayChu.dangKy("ash", "123456");
        g.buoc("allowinstall");
        CapNhatBatBuocTest.dangNhap(g);
        g.choMan(CharSelectScr.class);
        // At character select the reminder is held back (dangCho) rather than shown, so it must
        // not interrupt before the player is in the game.
        assertTrue(CapNhat.dangCho());
        assertFalse(CapNhat.dangMo());
        g.cham(637, 413);
        g.choMan(CreateCharScr.class);
        g.cham(1024, 486);
        g.go("pika");
        g.cham(1131, 601);
        g.choMan(CharSelectScr.class);
        g.cham(872, 413);
        assertTrue(g.choDen(CapNhat::dangMo, 10000));
        assertTrue(ThongBao.trongGame());
        assertEquals(CapNhat.NHAC, CapNhat.hienTai().loai);
        assertEquals("Đã có bản mới 919", CapNhat.hienTai().tieuDe());

        assertTrue(g.choDen(() -> "Cập nhật ngay".equals(CapNhat.hienTai().nut2[1]), 5000));
        g.cham(790, 481);
        // Right after the tap the state is already DANG_TAI, so the download runs in the
        // background and choDen waits for XONG.
        assertEquals(CapNhatNen.DANG_TAI, CapNhat.hienTai().trangThai());
        assertTrue(g.choDen(() -> CapNhat.hienTai().trangThai() == CapNhatNen.XONG, 10000));
        Intent cai = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cai.getAction());
        assertEquals("content://com.prisavik.pokemon.capnhat/apk/HTBB-919.apk", cai.getDataString());
        assertEquals("application/vnd.android.package-archive", cai.getType());
        assertTrue((cai.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File tep = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cap_nhat/HTBB-919.apk");
        assertEquals(CapNhat.hienTai().sha256, TaiVe.sha256(tep));
    }
}
