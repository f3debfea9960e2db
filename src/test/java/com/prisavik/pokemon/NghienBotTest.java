/*
 * Opens the crafting menu, picks grinding, holds an equipment slot to bring up its menu and
 * confirms it, then taps the grind button. Counts taken on the item screen are compared with
 * counts afterwards.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Char;
import game.render.Canvas;
import game.render.screen.ScreenItemTim;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Nghiền bột (-68 kiểu 4): món trang bị màu trong dải dưới, "Bỏ vào", Nghiền: món rời túi, được một Bột. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NghienBotTest {
    @Test public void monMauThanhBot() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        CheTac.mo(g, "nghien1", CheTac.THEM, true);
        assertTrue(g.choDen(() -> CheTac.co("Nghiền bột"), 5000));
        g.cham(640, CheTac.NGHIEN_BOT);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ScreenItemTim, 5000));
        // Both counts are taken after the item screen is up and before anything is chosen, so the
        // final check sees only the grind's effect.
        int mon = Char.inventory.size(), bot = HopNgocTest.so(3);
        // A 300 ms hold, not a tap, is what this check expects to open the menu.
        g.giu(368, 525, 300);
        assertTrue(g.choDen(() -> Canvas.menu.showMenu, 3000));
        g.cham(640, 360);
        assertTrue(g.choDen(() -> !Canvas.menu.showMenu, 3000));
        g.cham(856, 488);
        // Both changes must hold in the same poll: for example 12 items and 0 powder must become
        // 11 and 1.
        assertTrue(g.choDen(() -> Char.inventory.size() == mon - 1 && HopNgocTest.so(3) == bot + 1, 5000));
    }
}
