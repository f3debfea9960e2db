package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.BatPokemon;
import game.render.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Hộp PC: con vừa bắt được luyện một cấp bằng kẹo, tiến hoá thành Metapod, đi theo nhân vật (hiện cạnh nhân
 * vật), thôi theo rồi được thả.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HopPcTest {
    /** Nút dưới trang chi tiết: đi theo, luyện, tiến hoá, thả; nút đồng ý của hộp hỏi. */
    static final int Y_NUT = 671, DI_THEO = 242, LUYEN = 400, TIEN_HOA = 558, THA = 874;

    @Test public void luyenTienHoaDiTheoRoiTha() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("hoppc");
        BatQuai.bat(g);
        BatQuai.moHop(g);
        // The box must hold exactly one creature, so index 0 below is the one just caught.
        assertTrue(g.choDen(() -> BatPokemon.HOP.size() == 1, 5000));
        final BatPokemon.Con c = (BatPokemon.Con) BatPokemon.HOP.elementAt(0);
        // Later checks look the creature up again through conHop(id) instead of reading c.
        final int id = c.id;
        g.cham(BatQuai.THE_DAU[0], BatQuai.THE_DAU[1]);
        g.cham(LUYEN, Y_NUT);
        // One training step must bring cap to 3.
        assertTrue(g.choDen(() -> BatPokemon.conHop(id).cap == 3, 3000));
        g.cham(TIEN_HOA, Y_NUT);
        assertTrue(g.choDen(() -> BatPokemon.conHop(id).dex == 11, 3000));
        g.cham(DI_THEO, Y_NUT);
        assertTrue(g.choDen(() -> Canvas.gameScr.mainChar.pokeBanDex == 11, 3000));
        assertTrue(BatPokemon.conHop(id).dangTheo());
        // A second touch on DI_THEO turns following off, and pokeBanDex goes back to 0.
        g.cham(DI_THEO, Y_NUT);
        assertTrue(g.choDen(() -> Canvas.gameScr.mainChar.pokeBanDex == 0, 3000));
        g.cham(THA, Y_NUT);
        // This touch is the agree button of the release question.
        g.cham(743, 433);
        assertTrue(g.choDen(() -> BatPokemon.HOP.size() == 0, 3000));
    }
}
