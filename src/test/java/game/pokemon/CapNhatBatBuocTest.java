package game.pokemon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import java.util.Arrays;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;

import game.render.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Bản quá cũ: máy chủ giả gửi -115 bắt buộc ngay lúc đăng nhập. Khung chỉ có Thoát game / Tải bản
 * mới, phím lùi không đóng được; chưa được phép cài thì mở cài đặt riêng của ứng dụng, bật rồi bấm
 * Cài lại thì trao tệp cho trình cài; Thoát game đóng game.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CapNhatBatBuocTest {
    @Test public void batBuocChiChoTaiHoacThoat() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        // banMoi and banToiThieu are both 919, which makes the running build too old, so the
        // forced kind arrives right at login.
        g.mayChu.capNhat.banMoi = 919;
        g.mayChu.capNhat.banToiThieu = 919;
        // No account is registered, yet the forced box still opens from the login reply.
        dangNhap(g);
        assertTrue(g.choDen(CapNhat::dangMo, 2500));
        assertEquals(CapNhat.BAT_BUOC, CapNhat.hienTai().loai);
        assertSame(Canvas.loginScr, Canvas.currentScreen);
        // the buttons are chosen when the box is painted
        assertTrue(g.choDen(() -> Arrays.equals(new String[] {"Thoát game", "Tải bản mới"}, CapNhat.hienTai().nut2), 5000));
        // Key -7 must not close a forced box.
        g.phim(-7);
        assertTrue(CapNhat.dangMo());

        // The install permission is not granted yet: the download ends in XONG, opens the app's
        // unknown-sources settings, and the right button turns into Cài lại.
        g.cham(790, 481);
        assertTrue(g.choDen(() -> CapNhat.hienTai().trangThai() == CapNhatNen.XONG, 10000));
        Intent caiDat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, caiDat.getAction());
        assertEquals("package:com.prisavik.pokemon", caiDat.getDataString());
        assertTrue(g.choDen(() -> Arrays.equals(new String[] {"Thoát game", "Cài lại"}, CapNhat.hienTai().nut2), 5000));

        g.buoc("allowinstall");
        g.cham(790, 445);
        Intent cai = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cai.getAction());
        assertEquals("content://com.prisavik.pokemon.capnhat/apk/HTBB-919.apk", cai.getDataString());

        // The left button, Thoát game, finishes the activity.
        g.cham(488, 445);
        assertTrue(g.hoatDong.isFinishing());
    }

    /** Đợi màn đăng nhập rồi đăng nhập ash / 123456. */
    static void dangNhap(ChayGame g) {
        g.choMan(game.render.screen.LoginScr.class);
        g.cham(1027, 410);
        g.go("ash");
        g.cham(1027, 490);
        g.go("123456");
        g.cham(1027, 600);
    }
}
