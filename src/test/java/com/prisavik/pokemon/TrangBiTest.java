/*
 * Opens the inventory from the character screen and shows the first item's card. That item must be
 * the one shown, with exactly one attribute. Wearing it must leave one worn item and add 2
 * strength. Reopening it from the equipment slot and removing it must restore the strength and put
 * the item back at the end of the inventory.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.Char;
import game.model.ItemInInventory;
import game.model.MainChar;
import game.pokemon.ManNhanVat;
import game.pokemon.TheVatPham;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Nút 'Thêm' mở hành trang; thẻ Khăn quàng có chỉ số (21); Mặc: khăn lên người, Sức mạnh +2; Tháo ở ô trang bị: trả lại. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrangBiTest {
    @Test public void macRoiThaoKhanQuang() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("trangbi1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        MainChar mc = Canvas.gameScr.mainChar;
        // The base strength is stored so both the +2 and its later undo are checked against it.
        int sucManh = mc.strength;
        g.cham(1003, 38);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManNhanVat, 3000));
        // The item is taken before any tap, while it is still at index 0, so its identity can be
        // compared after it moves.
        ItemInInventory khan = (ItemInInventory) Char.inventory.elementAt(0);
        g.cham(243, 225);
        assertTrue(g.choDen(() -> TheVatPham.monDangXem() == khan && khan.allAttribute.size() == 1, 3000));
        g.cham(497, 455);
        assertTrue(g.choDen(() -> mc.wearingItems.size() == 1, 3000));
        assertEquals(khan.itemID, ((ItemInInventory) mc.wearingItems.elementAt(0)).itemID);
        assertEquals(sucManh + 2, mc.strength);
        // Opens the equipment view, then taps the worn slot to show the same card again.
        g.cham(319, 103);
        g.cham(198, 311);
        assertTrue(g.choDen(() -> TheVatPham.dangMo(), 3000));
        g.cham(497, 455);
        assertTrue(g.choDen(() -> mc.wearingItems.size() == 0, 3000));
        assertEquals(sucManh, mc.strength);
        // Removal appends the item, so lastElement, not index 0, must hold it.
        assertEquals(khan.itemID, ((ItemInInventory) Char.inventory.lastElement()).itemID);
    }
}
