/*
 * Opens the lucky-draw screen through CheTac, waits for 6 prizes, enters the spinning screen from
 * the first slot, and starts a spin. Once the spin ends and a dialog shows, it checks the coin
 * deduction.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.render.Canvas;
import game.render.screen.DialLuckyScr;
import game.render.screen.ItemQsScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Quay số (87): 6 giải; quay trên ô đầu trừ 200 xu, kim dừng ở ô máy chủ báo và hiện giải. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuaySoTest {
    @Test public void quayMotLan() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        CheTac.mo(g, "quayso1", CheTac.QUAY_SO, false);
        // The prize list has to be fully loaded, with 6 entries, before the first slot is tapped.
        assertTrue(g.choDen(() -> Canvas.currentScreen == ItemQsScreen.gI() && ItemQsScreen.allItemLucky.size() == 6, 5000));
        long xu = Canvas.gameScr.mainChar.charXu;
        g.cham(535, 480);
        assertTrue(g.choDen(() -> Canvas.currentScreen == DialLuckyScr.gI(), 3000));
        g.cham(770, 600);
        // isStart must first turn true, and then false with a dialog up, within 15 s; this shows
        // the spin started and then finished.
        assertTrue(g.choDen(() -> DialLuckyScr.gI().isStart, 3000));
        assertTrue(g.choDen(() -> !DialLuckyScr.gI().isStart && Canvas.currentDialog != null, 15000));
        // Checked once, not polled: by the time the prize shows, 1000 coins must have become 800.
        assertEquals(xu - 200, Canvas.gameScr.mainChar.charXu);
    }
}
