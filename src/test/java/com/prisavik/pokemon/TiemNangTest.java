/*
 * Opens the potential dialog from the character screen and taps the Strength plus point twice.
 * After confirming, strength must rise by 2 and the free points must fall from 5 to 3.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.MainChar;
import game.pokemon.BangTiemNangHD;
import game.pokemon.ManNhanVat;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Màn Pokémon, nút Tiềm năng: hai điểm vào Sức mạnh, Xác nhận (34); Sức mạnh +2, còn 3 điểm. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiemNangTest {
    @Test public void congHaiDiemSucManh() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("tiemnang1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        MainChar mc = Canvas.gameScr.mainChar;
        assertEquals(5, mc.basePointLeft);
        // The starting strength is kept so the check is relative and does not depend on the
        // character's base stats.
        int sucManh = mc.strength;
        g.cham(1003, 38);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManNhanVat, 3000));
        g.cham(320, 103);
        g.cham(880, 659);
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof BangTiemNangHD, 3000));
        // Each tap on this point adds one; two taps give the +2 that is checked below.
        g.cham(953, 271);
        g.cham(953, 271);
        g.cham(811, 553);
        assertTrue(g.choDen(() -> mc.strength == sucManh + 2, 10000));
        // 5 − 2 = 3 remaining points.
        assertEquals(3, mc.basePointLeft);
    }
}
