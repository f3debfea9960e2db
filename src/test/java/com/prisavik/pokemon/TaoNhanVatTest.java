package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.MainChar;
import game.render.Canvas;
import game.render.screen.CharSelectScr;
import game.render.screen.CreateCharScr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Tạo Pokémon: tên quá ngắn bị chính máy khách từ chối; Pichu, vùng Hoenn tạo được và có trong danh sách;
 * tên đã có người dùng bị máy chủ từ chối.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaoNhanVatTest {
    @Test public void taoPokemon() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        // The account must exist on the fake server before logging in.
        g.mayChu.dangKy("ash", "123456");
        g.choMan(game.render.screen.LoginScr.class);
        for (String d : new String[] {"tap 1027 410", "text ash", "tap 1027 490", "text 123456", "tap 1027 600"}) g.buoc(d);
        g.choMan(CharSelectScr.class);
        g.buoc("tap 637 413");
        g.choMan(CreateCharScr.class);
        // "ab" is refused by the client: a dialog appears while the screen stays CreateCharScr.
        for (String d : new String[] {"tap 1024 486", "text ab", "tap 1131 601"}) g.buoc(d);
        assertTrue(g.choDen(() -> Canvas.currentDialog != null, 3000));
        assertTrue(Canvas.currentScreen instanceof CreateCharScr);

        // Pichu: xuống hàng khởi đầu, lùi một ô từ Charmander; vùng: một chạm đổi Kanto sang Hoenn
        for (String d : new String[] {"tap 640 433", "tap 1024 486", "text pika1", "key -2", "key -4", "tap 1024 541", "tap 1131 601"}) g.buoc(d);
        g.choMan(CharSelectScr.class);
        MainChar[] ds = CharSelectScr.gI().charInfos;
        assertEquals(1, ds.length);
        assertEquals("pika1", ds[0].name);
        // weaponType 7 and nationID 1 are the values this Pichu and Hoenn choice must produce.
        assertEquals(7, ds[0].weaponType);
        assertEquals(1, ds[0].nationID);

        g.buoc("tap 637 413");
        g.choMan(CreateCharScr.class);
        // Same name as the existing character, which the server refuses.
        for (String d : new String[] {"tap 1024 486", "text pika1", "tap 1131 601"}) g.buoc(d);
        // hộp báo của máy chủ, không còn là hộp chờ
        assertTrue(g.choDen(() -> Canvas.currentDialog != null && !Canvas.msgdlg.isIcon, 3000));
        assertTrue(Canvas.currentScreen instanceof CreateCharScr);
        // The refusal must leave the list at one character.
        assertEquals(1, CharSelectScr.gI().charInfos.length);
    }
}
