/*
 * Enters the world as "pika1" and opens the ranking screen on the game thread. It then visits all
 * three tabs, switching explicitly only from the second on, because tab 0 is shown on open. For
 * each tab it waits until that tab's list DS[t] contains the player and takes a screenshot. Tab
 * 0's first entry must be "Lữ khách".
 */
package game.pokemon;

import static org.junit.Assert.*;

import game.model.Char;
import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;
import game.render.Canvas;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** ManXepHang: ba tab (-19 kiểu 4, 3; -30 của NPC -504 kiểu 7) đều nhận bảng của máy chủ giả có nhân vật mình. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XepHangTest {
    @Test public void baTabXepHang() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("pika1");
        ChayGame.trenLuong(ManXepHang::mo);
        assertTrue(g.choDen(() -> Canvas.currentScreen == ManXepHang.me, 30000));
        for (int tab = 0; tab < 3; tab++) {
            final int t = tab;
            if (tab > 0) ChayGame.trenLuong(() -> ManXepHang.me.chonTab(t));
            assertTrue(g.choDen(() -> coTen(ManXepHang.DS[t], "pika1"), 30000));
            g.cho(500);
            g.chup("xep_hang_" + tab);
        }
        assertEquals("Lữ khách", ((Char) ManXepHang.DS[0].elementAt(0)).name);
    }

    /**
     * Returns false for a list that has not arrived yet (null) as well as for one lacking the
     * name.
     */
    private static boolean coTen(Vector v, String ten) {
        for (int i = 0; v != null && i < v.size(); i++) {
            if (ten.equals(((Char) v.elementAt(i)).name)) return true;
        }
        return false;
    }
}
