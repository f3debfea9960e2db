package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Actor;
import game.model.Char;
import game.model.MainChar;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Đi trong thế giới: chạm một điểm thì nhân vật tìm đường tới đó, cần điều khiển và phím mũi tên cũng đi; người chơi khác đi như máy chủ báo. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiChuyenTest {
    @Test public void chamCanPhimVaNguoiKhacDi() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("dichuyen");
        final MainChar c = Canvas.gameScr.mainChar;
        // ô (14, 7) trên con đường
        g.cham(687, 355);
        assertTrue(g.choDen(() -> Math.abs(c.x - 232) < 4 && Math.abs(c.y - 120) < 4, 5000));
        int x = c.x;
        g.keo(200, 560, 320, 560);
        assertTrue(c.x > x);
        x = c.x;
        g.phim(-3);
        assertTrue(c.x < x);
        Char khach = null;
        for (int i = 0; i < Canvas.gameScr.actors.size(); i++) {
            Actor a = (Actor) Canvas.gameScr.actors.elementAt(i);
            if (a instanceof Char && "Lữ khách".equals(((Char) a).name)) khach = (Char) a;
        }
        assertNotNull(khach);
        final Char k = khach;
        final int kx = k.x;
        assertTrue(g.choDen(() -> k.x != kx, 3000));
    }
}
