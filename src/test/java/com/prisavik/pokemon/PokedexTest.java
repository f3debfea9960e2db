package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.BangLoai;
import game.pokemon.BatPokemon;
import game.pokemon.ManPokedex;
import game.render.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Pokédex từ menu chính: bảng loài và cờ Pokédex về từ máy chủ giả (loài trên bản đồ là đã gặp), lọc 'Đã gặp'
 * rồi chạm ô thứ hai mở trang chi tiết Caterpie với thông tin loài của máy chủ.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PokedexTest {
    @Test public void locDaGapVaXemChiTiet() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("dexdex");
        g.cham(BatQuai.NUT_MENU[0], BatQuai.NUT_MENU[1]);
        g.cho(1000);
        g.cham(BatQuai.O_POKEDEX[0], BatQuai.O_POKEDEX[1]);
        g.choMan(ManPokedex.class);
        // The species table, Pokédex flags and BatPokemon's dex must all arrive before filtering.
        // Otherwise the cell order is not final.
        assertTrue(g.choDen(() -> BangLoai.coBang() && BangLoai.coPokedex && BatPokemon.coDex, 5000));
        assertEquals("Caterpie", BangLoai.ten(BatQuai.CATERPIE));
        assertEquals(1, BangLoai.coPokedex(BatQuai.CATERPIE));
        // An unmet species reads 0, and met Caterpie reads 1.
        assertEquals(0, BangLoai.coPokedex(2));
        g.cham(751, 105);                // 'Đã gặp': Charmander, Caterpie, Pidgey, Rattata
        g.cho(500);
        // With the filter order listed above, the second cell is Caterpie.
        g.cham(400, 370);                // ô thứ hai
        assertTrue(g.choDen(() -> BatPokemon.loai(BatQuai.CATERPIE) != null, 5000));
        BatPokemon.Loai l = BatPokemon.loai(BatQuai.CATERPIE);
        assertEquals(11, l.sau);
        assertEquals(3, l.capTienHoa);
        assertEquals(1, l.noiSong.length);
        // Opening the detail page must not leave the Pokédex screen.
        assertSame(ManPokedex.me, Canvas.currentScreen);
    }
}
