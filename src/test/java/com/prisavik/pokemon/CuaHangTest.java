/*
 * Buys HP potions from the shop and checks that three arrive for a drop of 180 coins, which is 60
 * each. It then reopens the shop and tries an item that costs too much. After a fixed wait it
 * checks that neither the coins nor the inventory changed.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.Char;
import game.model.MainChar;
import game.pokemon.ManCuaHang;
import game.pokemon.MenuNguCanh;
import game.pokemon.TheVatPham;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Bà bán hàng: 3 Thuốc HP vừa trừ 180 xu (24); Huy hiệu vàng 9.000 xu: nút mua khoá, không mất xu, không thêm đồ. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CuaHangTest {
    @Test public void muaThuocMatXuHuyHieuQuaDat() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("cuahang1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        MainChar mc = Canvas.gameScr.mainChar;
        long xu = mc.charXu;
        g.cham(308, 440);
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof MenuNguCanh, 5000));
        g.cham(640, 261);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManCuaHang, 3000));
        g.cham(640, 300);
        assertTrue(g.choDen(TheVatPham::dangMo, 3000));
        // Two taps at the same spot come before the buy tap, after which potions[2] must equal 3.
        g.cham(786, 357);
        g.cham(786, 357);
        g.cham(640, 491);
        assertTrue(g.choDen(() -> mc.potions[2] == 3, 3000));
        // Coins are checked only after the potions arrive, so the deduction has already been
        // applied.
        assertEquals(xu - 180, mc.charXu);
        g.cham(1088, 40);
        g.cham(1190, 640);
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof MenuNguCanh, 5000));
        g.cham(640, 333);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManCuaHang, 3000));
        g.cham(952, 221);
        g.cham(640, 330);
        assertTrue(g.choDen(TheVatPham::dangMo, 3000));
        // The inventory size is taken after the item card opens, right before the buy tap.
        int soMon = Char.inventory.size();
        g.cham(640, 455);
        // A fixed wait is used because nothing should change.
        g.cho(1000);
        // Coins are still the total after the potion purchase, proving the second buy took
        // nothing.
        assertEquals(xu - 180, mc.charXu);
        assertEquals(soMon, Char.inventory.size());
    }
}
