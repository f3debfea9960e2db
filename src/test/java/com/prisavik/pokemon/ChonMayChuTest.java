package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.render.Canvas;
import game.render.screen.ServerListScr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Danh sách máy chủ dựng từ HTBB-May-Chu, mở từ menu màn đăng nhập; chọn một máy chủ thì về màn đăng nhập. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChonMayChuTest {
    @Test public void chonMayChuTuMenuDangNhap() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.choMan(game.render.screen.LoginScr.class);
        g.phim(-6);
        g.cham(118, 602);
        assertTrue(g.choDen(() -> Canvas.currentScreen == ServerListScr.gI(), 10000));
        // The list holds exactly one entry, the local fake server on its own port, so index 0 must
        // be the one chosen.
        assertArrayEquals(new String[] { "127.0.0.1" }, ServerListScr.address);
        // The port is narrowed to short to match the screen's array type.
        assertArrayEquals(new short[] { (short) g.mayChu.cong() }, ServerListScr.port);
        g.cham(640, 325);
        assertTrue(g.choDen(() -> Canvas.currentScreen == Canvas.loginScr, 10000));
        assertEquals(0, ServerListScr.index);
    }
}
