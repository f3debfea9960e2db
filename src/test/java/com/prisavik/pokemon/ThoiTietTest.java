package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.MainChar;
import game.pokemon.PhongRieng;
import game.pokemon.ThoiTiet;
import game.render.Canvas;
import game.render.screen.GameScr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Thời tiết của bản đồ: chạm biểu tượng thì mở thẻ, chạm lần nữa thì đóng; sang bản đồ thứ hai thì
 * trời khác và thẻ phòng riêng hiện; chạm thẻ thì máy chủ tắt nó.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThoiTietTest {
    @Test public void theThoiTietVaThePhongRieng() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("thoitiet");
        final GameScr gs = Canvas.gameScr;
        final MainChar c = gs.mainChar;
        assertTrue(g.choDen(() -> ThoiTiet.co, 3000));
        // Weather is 2 on the first map and 0 on the second. The card text for 2 starts with "Mưa
        // rào".
        assertEquals(2, ThoiTiet.thoiTiet);
        g.cham(828, 38);
        assertTrue(g.choDen(() -> ThoiTiet.moThe, 3000));
        assertTrue(ThoiTiet.dongThe()[0].startsWith("Mưa rào"));
        // The same icon closes the card again.
        g.cham(828, 38);
        assertTrue(g.choDen(() -> !ThoiTiet.moThe, 3000));
        assertFalse(PhongRieng.dangHien());
        // First tap must carry the character past x 400. Only the second tap leads to map 1 with
        // the private-room card.
        g.cham(1250, 355);
        assertTrue(g.choDen(() -> c.x > 400, 5000));
        g.cham(1250, 355);
        assertTrue(g.choDen(() -> gs.map == 1 && PhongRieng.dangHien(), 8000));
        assertEquals(0, ThoiTiet.thoiTiet);
        // thẻ ở giữa, dưới hàng nút trên
        g.cham(640, 120);
        assertTrue(g.choDen(() -> !PhongRieng.dangHien(), 3000));
    }
}
