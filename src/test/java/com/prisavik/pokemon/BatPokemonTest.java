package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Monster;
import game.pokemon.BatPokemon;
import game.render.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Bắt Pokémon: đánh Sâu Xanh cho yếu, nút bóng của HUD ném Ultra Ball (đứng đầu thứ tự bóng), máy chủ giả cho bắt được. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatPokemonTest {
    @Test public void danhYeuRoiNemBongBatDuoc() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("batbong");
        g.cho(1000);
        assertTrue("trạng thái bóng về khi vào bản đồ", BatPokemon.coTrangThai);
        // The count of the ball that will be thrown is remembered. After the catch it must be
        // exactly one lower.
        int u = BatPokemon.bongSeDung(), ultra = BatPokemon.bongSo[u];
        assertEquals(3, BatPokemon.bongThuTu[u]);
        Monster q = TranDau.quai(TranDau.SAU_XANH);
        BatQuai.bat(g);
        assertTrue(BatPokemon.daBat(BatQuai.CATERPIE));
        assertEquals(1, BatPokemon.soDaBat);
        assertEquals(ultra - 1, BatPokemon.bongSo[u]);
        // The caught monster leaves the map a little after the catch is confirmed.
        g.cho(500);
        assertFalse("quái đã bắt rời bản đồ", Canvas.gameScr.actors.contains(q));
    }
}
