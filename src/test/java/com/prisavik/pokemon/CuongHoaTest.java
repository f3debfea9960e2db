package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Char;
import game.model.ItemInInventory;
import game.render.Canvas;
import game.render.screen.ScreenDapDo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Cường hoá (-69): món đầu và Luyện kim dược vào ô, "Cộng 1" lên +1 (tỉ lệ 100%), trừ 20 xu và 1 dược. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CuongHoaTest {
    @Test public void congMot() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        CheTac.mo(g, "cuonghoa1", CheTac.CUONG_HOA, false);
        assertTrue(g.choDen(() -> Canvas.currentScreen == ScreenDapDo.gI(), 5000));
        // Baseline taken once the upgrade screen is open. Success must cost exactly 20 coins.
        long xu = Canvas.gameScr.mainChar.charXu;
        g.cham(368, 526);
        // Each slot tap opens a menu, and the entry at the same point is chosen. A pause follows
        // before the next tap.
        assertTrue(g.choDen(() -> Canvas.menu.showMenu, 3000));
        g.cham(640, 342);
        g.cho(800);
        g.cham(424, 470);
        assertTrue(g.choDen(() -> Canvas.menu.showMenu, 3000));
        g.cham(640, 342);
        g.cho(800);
        g.cham(870, 602);
        assertTrue(g.choDen(() -> Canvas.menu.showMenu, 3000));
        g.cham(640, 108);
        // Waits for both the finish flag and the 20-coin drop.
        assertTrue(g.choDen(() -> ScreenDapDo.isFinishImbue && Canvas.gameScr.mainChar.charXu == xu - 20, 5000));
        // The first inventory item must now read +1.
        assertEquals(1, ((ItemInInventory) Char.inventory.elementAt(0)).plusTemplate);
    }
}
