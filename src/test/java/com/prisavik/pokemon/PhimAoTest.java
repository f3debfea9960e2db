package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Bàn phím ảo bật khi Canvas.isVirTualKey (thiết lập phimAo của lệnh chạy): chạm ô chữ rồi ô "abc2" gõ chữ vào ô tài khoản. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhimAoTest {
    @Test public void goChuBangBanPhimAo() throws Exception {
        // Set before batDau so it is in place when the game starts. A system property stays set
        // for the rest of the JVM.
        System.setProperty("phimAo", "true");
        ChayGame g = new ChayGame();
        g.batDau();
        g.choMan(game.render.screen.LoginScr.class);
        assertNotNull(Canvas.virtualKey);
        g.chup("phim_ao");
        g.cham(800, 560);
        g.chup("phim_ao_abc");
        g.cham(480, 520);
        g.chup("phim_ao_go");
        // A single tap on "abc2" must give exactly "a", with no cycling to the next letter.
        assertEquals("a", Canvas.loginScr.tfUser.getText());
    }
}
