/*
 * Switches notifications off through the menu taps, then checks the flag and the "1" stored in
 * RMS. It closes the menu and asks for an OK dialog while on the game screen; no dialog may open.
 */
package game.render.screen;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Tiện ích → 'Thông báo: tắt': hộp thông báo không hiện khi đang ở màn game; giữ trong RMS 'htbbti'. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TienIchTest {
    @Test public void tatThongBaoTrongGame() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("pika1");
        for (String b : new String[] {"wait 1000", "tap 640 670", "wait 800", "tap 714 271", "wait 800", "tap 640 561",
                "wait 500", "tap 640 273", "wait 500", "tap 640 453", "wait 500", "shot tien_ich"})
            g.buoc(b);
        assertTrue(TienIch.tatThongBao);
        assertEquals("1", RMS.loadRMSString("htbbti"));
        g.buoc("key -7");
        g.cho(500);
        // This runs on the game thread and first clears any open dialog and menu. That way, a null
        // currentDialog afterwards can come only from startOKDlg being suppressed.
        ChayGame.trenLuong(new Runnable() {
            public void run() {
                Canvas.endDlg();
                Canvas.menu.showMenu = false;
                Canvas.startOKDlg("Thông báo thử");
            }
        });
        assertNull(Canvas.currentDialog);
    }
}
