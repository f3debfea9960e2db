/*
 * Enters the world, then replays a fixed tap script through the menus to the licence entry and
 * scrolls the credits screen, taking screenshots. It checks that the credits screen is current and
 * that the version text is "1.0". It also checks that the bundled credits file contains the
 * expected notice, read straight from resources rather than from the screen. Tapping the close
 * point must return to the game screen.
 */
package game.render.screen;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;
import game.pokemon.PokeBody;
import game.render.Canvas;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Tiện ích & PK → Thêm → Giấy phép mở màn ghi công đọc /GHI_CONG.txt (kèm phiên bản); nút đóng về màn game. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GhiCongTest {
    @Test public void moVaDongGhiCong() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("pika1");
        // Each step is a script command (wait, tap, drag, shot) run in order. The waits give menus
        // time to open before the next tap.
        for (String b : new String[] {"wait 1000", "tap 640 670", "wait 800", "tap 714 271", "wait 800", "tap 640 561",
                "wait 500", "tap 640 417", "wait 800", "shot ghi_cong", "drag 640 500 640 150", "wait 800", "shot ghi_cong_cuon"})
            g.buoc(b);
        assertTrue(Canvas.currentScreen instanceof GhiCongScr);
        assertEquals("1.0", GhiCongScr.tenPhienBan());
        assertTrue(new String(PokeBody.docTaiNguyen("/GHI_CONG.txt"), StandardCharsets.UTF_8).contains("DejaVu changes are in public domain"));
        g.buoc("tap 1225 35");
        assertSame(Canvas.gameScr, Canvas.currentScreen);
    }
}
