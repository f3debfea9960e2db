/*
 * Opens the relic screen from a scripted server and checks its tabs and its first tab's items. It
 * then twice leaves to the game screen and taps through fixed screen positions to reach the seed
 * store. The count seen on the second visit must equal the first.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.render.Canvas;
import game.render.screen.Mystore;
import game.render.screen.TuBinhScr;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Cổ vật (-58): ba thẻ Gốm sứ / Đồng / Ngọc, hai món ở thẻ đầu; đóng lại rồi mở Kho giống (-66) thấy lưới hạt;
 * mở lại lần nữa, lưới vẫn bấy nhiêu hạt. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoVatTest {
    @Test public void coVatVaKhoGiong() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        CheTac.mo(g, "covat1", CheTac.CO_VAT, true);
        assertTrue(g.choDen(() -> Canvas.currentScreen == TuBinhScr.gI(), 5000));
        assertArrayEquals(new String[] {"Gốm sứ", "Đồng", "Ngọc"}, TuBinhScr.gI().arraySubTile);
        assertEquals(2, ((Vector) TuBinhScr.allTuBinh.elementAt(0)).size());
        int soHat = 0;
        // The first pass records the seed count; the second pass must reproduce it.
        for (int lan = 0; lan < 2; lan++) {
            g.phim(-7);
            assertTrue(g.choDen(() -> Canvas.currentScreen == Canvas.gameScr, 3000));
            g.cho(800);
            // Every tap waits for the expected menu text before the next one, because the next tap
            // aims at a fixed position inside that menu.
            g.cham(308, 440);
            assertTrue(g.choDen(() -> CheTac.co("Chế tác"), 5000));
            g.cham(640, 549);
            assertTrue(g.choDen(() -> CheTac.co("Chế tạo"), 5000));
            g.cham(640, CheTac.THEM);
            assertTrue(g.choDen(() -> CheTac.co("Kho giống"), 5000));
            g.cham(640, CheTac.KHO_GIONG);
            assertTrue(g.choDen(() -> Canvas.currentScreen == Mystore.gI() && Mystore.gI().mySeed.size() > 0, 5000));
            if (lan == 0) soHat = Mystore.gI().mySeed.size();
        }
        assertEquals(soHat, Mystore.gI().mySeed.size());
    }
}
