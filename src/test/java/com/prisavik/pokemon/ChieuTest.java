/*
 * Starts a character at level 24 and opens ManNhanVat. It learns the skill in slot 6, raises slot
 * 0 to level 2, and checks the skill points left.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.Char;
import game.model.MainChar;
import game.pokemon.ManNhanVat;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Tab Chiêu ở cấp 24: học chiêu thứ 7 (109), nâng chiêu đầu lên cấp 2 (36); mỗi lần một điểm chiêu. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChieuTest {
    @Test public void hocRoiNangCap() throws Exception {
        // The property is set before batDau, so it is already in place when the game starts.
        System.setProperty("capDau", "24");
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("chieu1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        MainChar mc = Canvas.gameScr.mainChar;
        assertEquals(24, mc.skillPointLeft);
        // Index 6 is the seventh skill, and it starts unlearnt.
        assertEquals(0, Char.skillLevelLearnt[6]);
        g.cham(1003, 38);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManNhanVat, 3000));
        g.cham(829, 103);
        g.cham(723, 218);
        g.cham(640, 449);
        assertTrue(g.choDen(() -> Char.skillLevelLearnt[6] == 1, 10000));
        g.cham(447, 218);
        g.cham(640, 449);
        assertTrue(g.choDen(() -> Char.skillLevelLearnt[0] == 2, 10000));
        // Each step spends one point, so 24 − 2 = 22.
        assertEquals(22, mc.skillPointLeft);
    }
}
