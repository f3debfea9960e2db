/*
 * Lets a monster cut the player's HP by at least 30, then taps the HUD HP button and checks that
 * one slot-1 potion was spent and HP rose.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.MainChar;
import game.render.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Bị quái đánh mất máu, chạm nút HP trên HUD: một bình HP (22) được uống, HP hồi lên. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BinhThuocTest {
    @Test public void nutHpUongBinh() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("binh1");
        g.cho(1500);
        MainChar mc = Canvas.gameScr.mainChar;
        TranDau.nham(TranDau.SAU_XANH);
        g.phim(53);
        // Polls at most 40 times at 250 ms each, about 10 s.
        for (int i = 0; i < 40 && mc.hp > mc.maxhp - 30; i++) g.cho(250);
        assertTrue("quái đánh trả", mc.hp <= mc.maxhp - 30);
        int binh = mc.potions[1], hp = mc.hp;
        g.cham(TranDau.NUT_HP[0], TranDau.NUT_HP[1]);
        // Waits up to 1000 ms for the slot count to change.
        g.choDen(() -> mc.potions[1] != binh, 1000);
        assertEquals(binh - 1, mc.potions[1]);
        assertTrue(mc.hp > hp);
    }
}
