package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Phím cứng ở màn đăng nhập: chữ gõ vào ô, Back (-7) xoá một chữ, xuống chuyển sang ô mật khẩu, số gõ kiểu T9. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhimCungTest {
    @Test public void goBangPhimCung() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.choMan(game.render.screen.LoginScr.class);
        // Four letter keys and then Back leave "ash". -2 moves to the password box, where pressing
        // 50 twice cycles T9 to "b".
        for (String b : new String[] {"key 97", "key 115", "key 104", "key 107", "key -7", "key -2", "key 50", "key 50"})
            g.buoc(b);
        assertEquals("ash", Canvas.loginScr.tfUser.getText());
        assertEquals("b", Canvas.loginScr.tfPass.getText());
    }
}
