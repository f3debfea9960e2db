/*
 * Drives the title flow end to end through taps. It enters a world, opens the title screen and
 * checks that the title table arrived with one entry counted by dem(0). It then equips a title and
 * waits until both the character's shown name and the worn row reflect it. Every step waits on
 * game state with a timeout, apart from one fixed pause after the HUD appears.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.MainChar;
import game.pokemon.DanhHieuKho;
import game.pokemon.ManDanhHieu;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Nút Danh hiệu của màn Pokémon: bảng về (-110/0, cờ mở), đeo Tân binh (-111/1), tên hiện trên nhân vật (-110/1). */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanhHieuTest {
    @Test public void deoTanBinh() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("danhhieu1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        // mc is read once here, so the later lambda checks the same character object that was on
        // screen before the taps.
        MainChar mc = Canvas.gameScr.mainChar;
        g.cham(1003, 38);
        g.cham(320, 103);
        g.cham(767, 599);
        assertTrue(g.choDen(() -> Canvas.currentScreen == ManDanhHieu.me && DanhHieuKho.bang != null, 10000));
        assertEquals(1, DanhHieuKho.dem(0));
        g.cham(318, 103);
        g.cham(1053, 257);
        assertTrue(g.choDen(() -> "Tân binh".equals(mc.danhHieuTen), 10000));
        assertTrue(g.choDen(() -> DanhHieuKho.dongDeo() != null && DanhHieuKho.dongDeo().id == 1, 10000));
    }
}
