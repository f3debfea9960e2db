package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.render.Canvas;
import game.render.screen.HelpScr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** 'Hướng dẫn' của menu tạm dừng: HelpScr xin chữ (-24) và hiện chữ máy chủ giả gửi. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HuongDanTest {
    @Test public void moHuongDan() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("pika1");
        // switchToMe goes through ChayGame.trenLuong rather than being called directly from the
        // test.
        ChayGame.trenLuong(() -> HelpScr.gI().switchToMe());
        assertTrue(g.choDen(() -> Canvas.currentScreen == HelpScr.gI() && Canvas.currentDialog == null, 30000));
        // The test treats cmyLim leaving 10000 as the sign that the text has arrived.
        assertTrue(g.choDen(() -> HelpScr.gI().cmyLim != 10000, 30000));
        g.chup("huong_dan");
    }
}
