/*
 * Kills a monster with TranDau.danhChet, scans the actors for a dropped item, taps it, and waits
 * until it leaves the ground and the matching potion count goes up by one.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Actor;
import game.model.Dropable;
import game.render.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Chạm món đồ quái rơi: nhân vật tới nhặt (19), món đồ biến khỏi đất và bình vào túi. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NhatDoTest {
    @Test public void chamDoRoiVaoTui() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("nhat1");
        g.cho(1500);
        TranDau.danhChet(g, TranDau.SAU_XANH);
        Dropable d = null;
        // Polls up to 10 times with 200 ms pauses and stops at the first round that finds a drop;
        // if there are several, the last one in the list is used.
        for (int i = 0; i < 10 && d == null; i++) {
            g.cho(200);
            for (int k = 0; k < Canvas.gameScr.actors.size(); k++) {
                if (Canvas.gameScr.actors.elementAt(k) instanceof Dropable) d = (Dropable) Canvas.gameScr.actors.elementAt(k);
            }
        }
        assertNotNull("quái rơi đồ", d);
        // item_template_id is used directly as an index into potions, and the count is read before
        // the pickup.
        int loai = d.item_template_id, co = Canvas.gameScr.mainChar.potions[loai];
        // The tap lands 10 px above the item's screen position.
        g.cham(TranDau.manX(d.x), TranDau.manY(d.y) - 10);
        // Waits at most 30 × 200 ms for the item to leave the actor list.
        for (int i = 0; i < 30 && Canvas.gameScr.actors.contains(d); i++) g.cho(200);
        assertFalse(Canvas.gameScr.actors.contains(d));
        assertEquals(co + 1, Canvas.gameScr.mainChar.potions[loai]);
    }
}
