/*
 * Registers an account and logs in with step strings. It creates the character pika1, then goes
 * through delete, cancel, confirm, a refused entry and restore on the character list. Each step
 * checks the using flag, the day count and the delete button caption.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.HopXacNhan;
import game.render.Canvas;
import game.render.screen.CharSelectScr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Xoá Pokémon hỏi trước (Huỷ thì không xoá); xoá thì thẻ bị khoá còn 7 ngày, vào game bằng nó bị máy chủ
 * từ chối về lại danh sách; khôi phục thì dùng lại được.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XoaNhanVatTest {
    @Test public void xoaRoiKhoiPhuc() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        // The account must exist before the login screen steps type its name and password.
        g.mayChu.dangKy("ash", "123456");
        g.choMan(game.render.screen.LoginScr.class);
        // Each string is one step: a tap at screen coordinates or typed text.
        for (String d : new String[] {"tap 1027 410", "text ash", "tap 1027 490", "text 123456", "tap 1027 600"}) g.buoc(d);
        g.choMan(CharSelectScr.class);
        g.buoc("tap 637 413");
        g.choMan(game.render.screen.CreateCharScr.class);
        for (String d : new String[] {"tap 1024 486", "text pika1", "tap 1131 601"}) g.buoc(d);
        g.choMan(CharSelectScr.class);

        g.buoc("tap 405 413");
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof HopXacNhan, 3000));
        // Cancel closes the question without deleting, so using stays 1.
        g.buoc("tap 546 433");
        assertTrue(g.choDen(() -> Canvas.currentDialog == null, 3000));
        assertEquals(1, CharSelectScr.gI().charInfos[0].using);

        g.buoc("tap 405 413");
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof HopXacNhan, 3000));
        g.buoc("tap 733 433");
        assertTrue(g.choDen(() -> CharSelectScr.gI().charInfos[0].using == 0, 3000));
        // A deleted character shows 7 days left, and the same button now offers restore.
        assertEquals(7, CharSelectScr.gI().charInfos[0].day);
        assertEquals("Khôi phục", CharSelectScr.gI().cmdDel.caption);

        // Entering with the deleted character is refused. The test returns to CharSelectScr with a
        // notice open, and using stays 0.
        g.buoc("tap 872 413");
        g.choMan(CharSelectScr.class);
        assertTrue(g.choDen(() -> Canvas.currentDialog != null, 3000));
        assertEquals(0, CharSelectScr.gI().charInfos[0].using);

        // The notice is closed first, because the delete button can only be used when no dialog is
        // open.
        g.buoc("tap 640 433");
        assertTrue(g.choDen(() -> Canvas.currentDialog == null, 3000));
        g.buoc("tap 405 413");
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof HopXacNhan, 3000));
        g.buoc("tap 733 433");
        assertTrue(g.choDen(() -> CharSelectScr.gI().charInfos[0].using == 1, 3000));
        // After restore the caption goes back to "Xóa".
        assertEquals("Xóa", CharSelectScr.gI().cmdDel.caption);
    }
}
