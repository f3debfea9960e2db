package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Char;
import game.model.MainChar;
import game.pokemon.DungDo;
import game.pokemon.MenuNguCanh;
import game.render.Canvas;
import game.render.screen.GameScr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Đua Pokémon: đăng ký từ "Hệ sinh thái" của menu chính, xuống đường đua (bản đồ 18) qua lối phía
 * nam làng, đi qua bốn mốc theo thứ tự thì về đích.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuaPokemonTest {
    @Test public void dangKyQuaMocVeDich() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("duapoke");
        final GameScr gs = Canvas.gameScr;
        g.cham(640, 670);
        g.cham(825, 207);
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof MenuNguCanh, 3000));
        // The race is the first command of the menu.
        assertEquals("Đua Pokémon", MenuNguCanh.cacLenh()[0]);
        g.cham(640, 309);
        assertTrue(g.choDen(() -> coDong("Mốc: (12,4) (32,4) (32,19) (8,19)"), 3000));
        // lối ra ở ô (10, 19), cuối con đường dọc
        diToi(g, 10, 19);
        assertTrue(g.choDen(() -> gs.map == 18 && Canvas.currentScreen == gs, 30000));
        int[][] moc = {{12, 4}, {32, 4}, {32, 19}, {8, 19}};
        // Only the first three markers report progress; the fourth is the finish, checked
        // separately.
        for (int i = 0; i < 3; i++) {
            diToi(g, moc[i][0], moc[i][1]);
            final String qua = "Qua mốc " + (i + 1) + "/4";
            assertTrue(qua, g.choDen(() -> coDong(qua), 3000));
        }
        diToi(g, 8, 19);
        assertTrue(g.choDen(() -> coDong("Về đích! Kết quả Đua: 4 mốc"), 3000));
    }

    /** Chạm từng chặng ngắn về ô (x, y), tránh bản đồ mini, tới khi nhân vật đứng ở đó hoặc sang bản đồ khác. */
    private static void diToi(ChayGame g, int x, int y) {
        final MainChar c = Canvas.gameScr.mainChar;
        final short map = Canvas.gameScr.map;
        // At most 12 legs. Stops early on the target tile (16-pixel tiles) or once the map
        // changes, as at an exit.
        for (int i = 0; i < 12 && Canvas.gameScr.map == map && (c.x / 16 != x || c.y / 16 != y); i++) {
            g.choCamera();
            // Aims at the tile centre, each leg capped at 120 horizontally and 60 vertically. For
            // example, tile (10, 19) is (168, 312), so from (40, 100) the leg is (+120, +60).
            int dx = Math.max(-120, Math.min(120, x * 16 + 8 - c.x)), dy = Math.max(-60, Math.min(60, y * 16 + 8 - c.y));
            g.cham(TranDau.manX(c.x + dx), TranDau.manY(c.y + dy));
            // Waits until the character stops running before the next leg.
            g.choDen(() -> c.state != Char.A_RUN, 5000);
        }
    }

    /**
     * Substring match over every shown line.
     */
    private static boolean coDong(String chu) {
        for (int i = 0; i < DungDo.soHien(); i++)
            if (DungDo.chuHien(i).indexOf(chu) >= 0) return true;
        return false;
    }
}
