/*
 * Opens the lottery screen and waits for its 100 numbers. It taps one number and confirms the
 * dialog. The purchase must cost 100 xu and return to the game screen.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.render.Canvas;
import game.render.screen.MTickets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Vé số (-63): 100 số mở bán; mua số 27 trừ 100 xu và về thế giới. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VeSoTest {
    @Test public void muaSo27() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        CheTac.mo(g, "veso1", CheTac.VE_SO, true);
        assertTrue(g.choDen(() -> Canvas.currentScreen == MTickets.gi() && MTickets.gi().vVs.size() == 100, 5000));
        // The balance is read after the list loads, so the check is relative: for example, 1000
        // must become 900.
        long xu = Canvas.gameScr.mainChar.charXu;
        g.cham(720, 244);
        assertTrue(g.choDen(() -> Canvas.currentDialog != null, 3000));
        g.cham(733, 433);
        assertTrue(g.choDen(() -> Canvas.gameScr.mainChar.charXu == xu - 100, 5000));
        // The purchase closes the ticket screen as well as charging.
        assertSame(Canvas.gameScr, Canvas.currentScreen);
    }
}
