package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.Actor;
import game.model.Char;
import game.model.MainChar;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Đi trong thế giới: chạm một điểm thì nhân vật tìm đường tới đó, cần điều khiển cũng đi; người chơi khác đi như máy chủ báo. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiChuyenTest {
    @Test public void chamCanVaNguoiKhacDi() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("dichuyen");
        final MainChar c = Canvas.gameScr.mainChar;
        // điểm (120, 120) trên con đường, xa tầm đi của quái
        g.cham(356, 355);
        // Arrival within 4 units of (120, 120) counts; the path need not end on the exact point.
        assertTrue(g.choDen(() -> Math.abs(c.x - 120) < 4 && Math.abs(c.y - 120) < 4, 5000));
        // Position after the tap move. The joystick must push x beyond it.
        int x = c.x;
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        // kéo cần sang phải (máy bận thì một lần kéo có thể chưa kịp nhịp game nào)
        for (int i = 0; i < 3 && c.x <= x; i++) g.keo(200, 560, 320, 560);
        assertTrue(c.x > x);
        Char khach = null;
        // If several share the name, the last matching Char wins.
        for (int i = 0; i < Canvas.gameScr.actors.size(); i++) {
            Actor a = (Actor) Canvas.gameScr.actors.elementAt(i);
            if (a instanceof Char && "Lữ khách".equals(((Char) a).name)) khach = (Char) a;
        }
        assertNotNull(khach);
        final Char k = khach;
        final int kx = k.x;
        // The traveller moves as the server reports, so any change of x within 3 seconds shows
        // those updates applied.
        assertTrue(g.choDen(() -> k.x != kx, 3000));
    }
}
