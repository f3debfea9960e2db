/*
 * Checks gem merging through the UI: five stones are placed one at a time, the merge is confirmed,
 * and the test waits for the gem bag and the coin balance to change. Gem counts are read back
 * through so.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.GemTemplate;
import game.model.MainChar;
import game.pokemon.ManLuyen;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Hợp ngọc (-34 loại HOP, -36): năm Đá cường hoá vào năm ô, Hợp: hết đá, mất 50 xu, được một Đá may mắn (5 viên chắc thành). */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HopNgocTest {
    /**
     * Returns the number field of the first gemItem entry with this id, or 0 when none matches, so
     * an absent gem and an empty stack read the same.
     */
    static int so(int id) {
        for (int i = 0; i < MainChar.gemItem.size(); i++) {
            GemTemplate g = (GemTemplate) MainChar.gemItem.elementAt(i);
            if (g.id == id) return g.number;
        }
        return 0;
    }

    @Test public void namDaThanhDaMayMan() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        CheTac.mo(g, "hopngoc1", CheTac.THEM, true);
        assertTrue(g.choDen(() -> CheTac.co("Hợp ngọc"), 5000));
        g.cham(640, CheTac.HOP_NGOC);
        assertTrue(g.choDen(ManLuyen::dangMo, 5000));
        // Read after the merge screen opens, so the final check measures only the 50-coin merge
        // charge.
        long xu = Canvas.gameScr.mainChar.charXu;
        for (int i = 1; i <= 5; i++) {
            g.cham(855, 170);
            assertTrue(g.choDen(() -> Canvas.currentDialog != null, 3000));
            g.cham(640, 455);
            // i is copied to a final local because the lambda cannot capture the changing loop
            // variable; on the third pass, for example, the wait ends only once gemitemImbue holds
            // three stones.
            final int dat = i;
            assertTrue(g.choDen(() -> MainChar.gemitemImbue.size() == dat, 3000));
        }
        g.cham(380, 653);
        assertTrue(g.choDen(() -> Canvas.currentDialog != null, 3000));
        g.cham(733, 455);
        // so(0) back at 0 shows the stones were consumed, and so(5) at 1 shows the single product
        // arrived.
        assertTrue(g.choDen(() -> so(5) == 1 && so(0) == 0, 5000));
        assertTrue(g.choDen(() -> Canvas.gameScr.mainChar.charXu == xu - 50, 3000));
    }
}
