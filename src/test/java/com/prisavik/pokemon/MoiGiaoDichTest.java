package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.Actor;
import game.model.Char;
import game.model.MainChar;
import game.pokemon.BatPokemon;
import game.pokemon.HanhDong;
import game.pokemon.HopXacNhan;
import game.pokemon.ManGiaoDich;
import game.pokemon.ManTraoDoiPokemon;
import game.pokemon.MenuNguCanh;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Người chơi tự mời (GameScr.doParty): chạm Mai, 'Thêm', 'Giao dịch' (66/0): Mai nhận, màn giao dịch mở; huỷ (66/3);
 * chạm Bình, 'Thêm', 'Trao đổi Pokémon' (-121/6 mời): Bình nhận, màn trao đổi Pokémon mở với Haunter của Bình.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoiGiaoDichTest {
    @Test public void moiMaiGiaoDichMoiBinhTraoDoi() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("moigd1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        MainChar mc = Canvas.gameScr.mainChar;
        trangHai(g, "Mai");
        // Page two of the menu has "Giao dịch" at index 5, and the touch at (640, 309) targets
        // that entry.
        assertEquals("Giao dịch", MenuNguCanh.cacLenh()[5]);
        g.cham(640, 309);
        // Both the screen type and exactly one entry in rItems are required before the trade is
        // treated as open.
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManGiaoDich && mc.rItems.size() == 1, 5000));
        assertEquals("Mai", mc.nameUserTrade);
        g.cham(311, 665);                                   // 'Huỷ giao dịch', hỏi lại
        assertTrue(g.choDen(HopXacNhan::dangMo, 3000));
        g.cham(734, 433);
        // Cancelling must return to gameScr and clear isTrade.
        assertTrue(g.choDen(() -> Canvas.currentScreen == Canvas.gameScr && !mc.isTrade, 5000));
        trangHai(g, "Bình");
        // "Trao đổi Pokémon" is at index 6, which is touched at y 381.
        assertEquals("Trao đổi Pokémon", MenuNguCanh.cacLenh()[6]);
        g.cham(640, 381);
        g.choMan(ManTraoDoiPokemon.class);
        assertEquals("Bình", BatPokemon.tdDoiTen);
        // The first creature Bình offers must have dex 93.
        assertEquals(93, ((BatPokemon.Con) BatPokemon.tdDoi.elementAt(0)).dex);
    }

    /** Chờ không con quái nào che người chơi tên ten, chạm vào thân nó, rồi 'Thêm' sang trang hai của menu. */
    static void trangHai(ChayGame g, String ten) {
        // If several Chars share the name, the last one wins. If none matches, nguoi stays null
        // and the lambda throws NullPointerException.
        Char ai = null;
        for (int i = 0; i < Canvas.gameScr.actors.size(); i++) {
            Actor a = (Actor) Canvas.gameScr.actors.elementAt(i);
            if (a instanceof Char && ten.equals(((Char) a).name)) ai = (Char) a;
        }
        final Char nguoi = ai;
        // The point 20 above the feet must resolve to this person, meaning nothing else covers it.
        assertTrue(g.choDen(() -> HanhDong.actorTai(nguoi.x, nguoi.y - 20) == nguoi, 10000));
        // The same world point is converted to screen coordinates for the touch.
        g.cham(TranDau.manX(nguoi.x), TranDau.manY(nguoi.y - 20));
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof MenuNguCanh, 5000));
        assertEquals(ten, MenuNguCanh.tieuDe());
        g.cham(640, 561);                                   // 'Thêm'
        // Gives the menu 500 ms to switch to page two.
        g.cho(500);
    }
}
