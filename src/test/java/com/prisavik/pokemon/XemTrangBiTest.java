/*
 * Taps the player Mai on the map and checks that a context menu titled "Mai" appears. Choosing its
 * item opens the equipment view. The actor named Mai must be wearing three items.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.Actor;
import game.model.Char;
import game.pokemon.ManXemTrangBi;
import game.pokemon.MenuNguCanh;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Chạm Mai trên bản đồ, 'Xem thông tin' (-22): màn trang bị mở với ba món Mai đang mặc. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XemTrangBiTest {
    @Test public void xemTrangBiCuaMai() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("xemtb1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        g.cham(782, 110);
        // The context menu, not a move, must answer the tap, so the tapped point must hold Mai.
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof MenuNguCanh, 5000));
        assertEquals("Mai", MenuNguCanh.tieuDe());
        g.cham(640, 417);
        assertTrue(g.choDen(ManXemTrangBi::dangXem, 5000));
        Char mai = null;
        // Scans every actor on the map; if several match, the last one found is used.
        for (int i = 0; i < Canvas.gameScr.actors.size(); i++) {
            Actor a = (Actor) Canvas.gameScr.actors.elementAt(i);
            if (a instanceof Char && "Mai".equals(((Char) a).name)) mai = (Char) a;
        }
        // If no actor named Mai exists, mai stays null and the test ends with an exception here.
        assertEquals(3, mai.wearingItems.size());
    }
}
