package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.BatPokemon;
import game.pokemon.HopXacNhan;
import game.pokemon.ManTraoDoiPokemon;
import game.render.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Trao đổi Pokémon với Bình, người chơi riêng của máy chủ giả: có Pokémon trong hộp thì đi tới gần, Bình mời,
 * 'Đồng ý', chọn con vừa bắt trong Hộp PC, khoá, trao đổi; Haunter của Bình tiến hoá khi đổi thành Gengar.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TraoDoiPokemonTest {
    /** Nút dưới màn trao đổi (giữa, phải) và nút 'Đưa vào trao đổi' của Hộp PC ở chế độ chọn. */
    static final int Y_NUT = 669, NUT_GIUA = 637, NUT_PHAI = 953;

    @Test public void moiDongYKhoaTraoDoi() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("traodoi");
        // Bình sends the invitation only when the box already holds a Pokémon, so catching must
        // come before walking up.
        BatQuai.bat(g);
        g.cham(TranDau.manX(255), TranDau.manY(215));   // cạnh Bình (280, 200)
        assertTrue("Bình mời", g.choDen(HopXacNhan::dangMo, 8000));
        g.cham(792, 445);                                 // 'Đồng ý'
        g.choMan(ManTraoDoiPokemon.class);
        assertEquals("Bình", BatPokemon.tdDoiTen);
        // Bình offers dex 93; the same Pokémon arrives below as dex 94, because it evolves in the
        // trade.
        assertEquals(93, ((BatPokemon.Con) BatPokemon.tdDoi.elementAt(0)).dex);
        g.cham(NUT_GIUA, Y_NUT);                          // 'Chọn Pokémon'
        g.choMan(game.pokemon.ManHopPc.class);
        g.cham(243, 230);
        g.cham(640, Y_NUT);                               // 'Đưa vào trao đổi (1)'
        assertTrue(g.choDen(() -> BatPokemon.tdToi.size() == 1, 3000));
        g.cham(NUT_PHAI, Y_NUT);                          // 'Khoá'; Bình khoá theo
        // Both lock steps must reach 1 before the second tap, or the right-hand button still acts
        // as Khoá instead of Trao đổi.
        assertTrue(g.choDen(() -> BatPokemon.tdBuocToi == 1 && BatPokemon.tdBuocDoi == 1, 3000));
        g.cham(NUT_PHAI, Y_NUT);                          // 'Trao đổi' -> hỏi
        // Confirms the question raised by Trao đổi.
        g.cham(733, 433);
        assertTrue(g.choDen(() -> BatPokemon.tdTrangThai == 3, 3000));
        assertEquals(94, ((BatPokemon.Con) BatPokemon.tdNhan.elementAt(0)).dex);
        assertTrue(g.choDen(() -> BatPokemon.HOP.size() == 1 && ((BatPokemon.Con) BatPokemon.HOP.elementAt(0)).dex == 94, 3000));
        // A Pokémon received by trade is kept with its trade lock set, and the trade screen stays
        // open.
        assertTrue(((BatPokemon.Con) BatPokemon.HOP.elementAt(0)).khoaDoi());
        assertSame(ManTraoDoiPokemon.me, Canvas.currentScreen);
    }
}
