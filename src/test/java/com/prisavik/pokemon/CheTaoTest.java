/*
 * Opens the forge's crafting screen as a new player and taps one spot to craft. It checks that the
 * inventory grows by one and coins fall by exactly 150. A second tap at the same spot must then
 * add nothing.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Char;
import game.pokemon.ManCheTao;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Chế tạo (-120/1): Khăn quàng đỏ ra hành trang, trừ 150 xu; hết đá thì nút khoá, không chế thêm. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheTaoTest {
    @Test public void cheKhanQuangDo() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        CheTac.mo(g, "chetao1", CheTac.CHE_TAO, false);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManCheTao, 5000));
        long xu = Canvas.gameScr.mainChar.charXu;
        int mon = Char.inventory.size();
        g.cham(1007, 195);
        assertTrue(g.choDen(() -> Char.inventory.size() == mon + 1, 5000));
        assertTrue(g.choDen(() -> Canvas.gameScr.mainChar.charXu == xu - 150, 3000));
        // A fixed 1.5 s wait is used instead of choDen, because the expected result is that
        // nothing changes.
        g.cham(1007, 195);
        g.cho(1500);
        assertEquals(mon + 1, Char.inventory.size());
    }
}
