/*
 * Catches a Pokémon and opens the PC box, then enters the market. It buys the first listing and
 * checks the coins, the box and the listing count. It then lists the caught Caterpie for sale and
 * checks that the listing belongs to the player and is priced within the offered range.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.BatPokemon;
import game.pokemon.ManChoPokemon;
import game.pokemon.TrangThaiNguoiChoi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Chợ Pokémon từ Hộp PC: mua Pikachu Bình đăng (trừ xu, vào hộp), rồi đăng bán con vừa bắt trong khung giá. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoPokemonTest {
    @Test public void muaTinCuaBinhRoiDangBan() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("chopoke");
        // After catching, the box holds one Pokémon, which the later size checks count from.
        BatQuai.bat(g);
        BatQuai.moHop(g);
        g.cham(1024, 157);                     // 'Chợ Pokémon'
        g.choMan(ManChoPokemon.class);
        assertTrue(g.choDen(() -> BatPokemon.coCho && BatPokemon.CHO.size() == 2, 3000));
        BatPokemon.TinCho pikachu = (BatPokemon.TinCho) BatPokemon.CHO.elementAt(0);
        assertEquals("Bình", pikachu.tenBan);
        // The coin count is taken just before buying, so the drop can be compared with exactly
        // that listing's price.
        long xu = TrangThaiNguoiChoi.xuMay;
        g.cham(242, 290);
        g.cham(792, 467);                      // 'Mua'
        assertTrue(g.choDen(() -> TrangThaiNguoiChoi.xuMay == xu - pikachu.gia, 3000));
        // The box now holds the caught Caterpie and the bought Pikachu.
        assertTrue(g.choDen(() -> BatPokemon.HOP.size() == 2, 3000));
        assertEquals(1, BatPokemon.CHO.size());

        g.cham(1088, 40);                      // đóng chợ
        BatQuai.moHop(g);
        g.cham(BatQuai.THE_DAU[0], BatQuai.THE_DAU[1]);
        g.cham(1032, 671);                     // 'Bán' -> khung giá
        assertTrue(g.choDen(() -> BatPokemon.coKhung, 3000));
        // The price frame must be for the card just tapped, the Caterpie.
        assertEquals(BatQuai.CATERPIE, BatPokemon.khungDex);
        assertEquals("", BatPokemon.khungLyDo);
        g.cham(938, 655);                      // 'Đăng bán'
        // The list switches to tab 1, which shows only the player's own new listing.
        assertTrue(g.choDen(() -> BatPokemon.choTab == 1 && BatPokemon.CHO.size() == 1, 3000));
        BatPokemon.TinCho tin = (BatPokemon.TinCho) BatPokemon.CHO.elementAt(0);
        assertTrue(tin.cuaToi);
        assertEquals(BatQuai.CATERPIE, tin.con.dex);
        // The listed price must lie between khungSan and khungTran inclusive.
        assertTrue(tin.gia >= BatPokemon.khungSan && tin.gia <= BatPokemon.khungTran);
        // The Caterpie has left the box, so only the Pikachu remains.
        assertTrue(g.choDen(() -> BatPokemon.HOP.size() == 1, 3000));
    }
}
