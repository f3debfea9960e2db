package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Game khởi động tới màn đăng nhập; chạm ô tài khoản mở hộp nhập, chữ gõ vào hiện trong ô. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManDangNhapTest {
    @Test public void khoiDongToiDangNhapVaGoTaiKhoan() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        // Checking loginScr for null stops the check passing when both it and currentScreen are
        // still null.
        assertTrue(g.choDen(() -> Canvas.loginScr != null && Canvas.currentScreen == Canvas.loginScr, 30000));
        g.cham(1027, 410);
        g.go("ash");
        // The typed text must appear exactly as typed in tfUser.
        assertEquals("ash", Canvas.loginScr.tfUser.getText());
    }
}
