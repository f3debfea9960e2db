package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.MainChar;
import game.pokemon.KhoaMap;
import game.render.Canvas;
import game.render.screen.GameScr;
import game.render.screen.PauseMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Đổi bản đồ: đi vào lối ra sang bản đồ thứ hai, đi vào cổng dịch chuyển để về; lối vào bản đồ khoá
 * thì ở lại; chạm bản đồ mini mở bản đồ lớn.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoiBanDoTest {
    @Test public void loiRaCongVaBanDoKhoa() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("doibando");
        final GameScr gs = Canvas.gameScr;
        final MainChar c = gs.mainChar;
        // Map 2 must already be locked, or the later step would leave the map instead of staying.
        assertTrue(g.choDen(() -> KhoaMap.khoa(2), 30000));
        // lối ra ở ô (29, 7), cuối con đường
        g.cham(1250, 355);
        // The exit is reached in two taps: wait until x passes 400, then tap again.
        assertTrue(g.choDen(() -> c.x > 400, 30000));
        g.cham(1250, 355);
        assertTrue(g.choDen(() -> gs.map == 1 && Canvas.currentScreen == gs, 30000));
        // Arrival on map 1 is at x = 24.
        assertEquals(24, c.x);
        // cổng ở ô (15, 4) của bản đồ 1
        g.choCamera();
        g.cham(900, 216);
        assertTrue(g.choDen(() -> gs.map == 0 && Canvas.currentScreen == gs, 30000));
        assertEquals(168, c.x);
        assertEquals(120, c.y);
        // lối vào bản đồ 2 ở ô (10, 0)
        g.choCamera();
        // chạm lại khi máy bận làm lỡ chạm trước
        for (int i = 0; i < 3 && c.y >= 16; i++) {
            g.cham(497, 24);
            g.choDen(() -> c.y < 16, 10000);
        }
        assertTrue(c.y < 16);
        // After reaching the entrance, the character must still be on map 0 and on the world
        // screen.
        g.cho(1500);
        assertEquals(0, gs.map);
        assertSame(gs, Canvas.currentScreen);
        assertTrue(g.choDen(Hud::anPhimMem, 30000));
        g.cho(800);
        g.cham(1145, 178);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof PauseMenu, 3000));
    }
}
