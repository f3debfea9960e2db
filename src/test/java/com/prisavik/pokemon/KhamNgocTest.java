/*
 * Inserts a gem and then removes it through the crafting screen, judging both steps by the coin
 * balance alone. Measured from the balance read once the screen opens, it must fall by 200 after
 * the insert and by a further 100 after the removal, 300 in all.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.ManKhamNgoc;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Khảm ngọc Lửa 1 vào lỗ 1 của Khăn quàng đỏ (-120/3, 200 xu), rồi tháo ra túi ngọc (-120/5, 100 xu). */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KhamNgocTest {
    @Test public void khamRoiThao() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        CheTac.mo(g, "khamngoc1", CheTac.KHAM, false);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManKhamNgoc, 5000));
        long xu = Canvas.gameScr.mainChar.charXu;
        g.cham(640, 195);
        g.cho(800);
        g.cham(373, 361);
        g.cham(686, 271);
        assertTrue(g.choDen(() -> Canvas.gameScr.mainChar.charXu == xu - 200, 5000));
        g.cho(800);
        g.cham(687, 271);
        assertTrue(g.choDen(() -> Canvas.gameScr.mainChar.charXu == xu - 300, 5000));
    }
}
