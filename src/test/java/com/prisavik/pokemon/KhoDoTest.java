/*
 * Moves the first inventory item into storage and back through the storage screen, tapping a card
 * and its confirm button each way. After each move the test checks, by item id, which of inventory
 * and itembag holds the item. At the end, storage must be empty again.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.Char;
import game.model.ItemInInventory;
import game.pokemon.ManKhoDo;
import game.pokemon.TheVatPham;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Người giữ kho mở Kho đồ (68); Khăn quàng gửi vào kho rời hành trang, lấy ra thì về hành trang (69). */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KhoDoTest {
    /**
     * Linear scan on itemID that returns true at the first match and false for an empty vector.
     */
    static boolean co(java.util.Vector v, short id) {
        for (int i = 0; i < v.size(); i++) if (((ItemInInventory) v.elementAt(i)).itemID == id) return true;
        return false;
    }

    @Test public void guiVaoKhoRoiLayRa() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("khodo1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        g.cham(687, 440);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManKhoDo, 5000));
        // The id is read before any move, so the item at inventory index 0 is the one tracked
        // through both transfers.
        short khan = ((ItemInInventory) Char.inventory.elementAt(0)).itemID;
        g.cham(400, 153);
        assertTrue(g.choDen(TheVatPham::dangMo, 3000));
        g.cham(640, 455);
        assertTrue(g.choDen(() -> co(Char.itembag, khan), 3000));
        assertFalse(co(Char.inventory, khan));
        g.cham(878, 153);
        assertTrue(g.choDen(TheVatPham::dangMo, 3000));
        g.cham(640, 455);
        assertTrue(g.choDen(() -> co(Char.inventory, khan), 3000));
        assertEquals(0, Char.itembag.size());
    }
}
