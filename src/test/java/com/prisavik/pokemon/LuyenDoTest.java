/*
 * Drives the upgrade screen that CheTac.mo opens: it places an item and then the material,
 * confirms each through a dialog, and runs the upgrade. Each tap is followed by a wait on the game
 * state it should change, so a tap that lands too early fails at that step.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Char;
import game.model.ItemInInventory;
import game.pokemon.ManLuyen;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Luyện đồ cũ (75, 76, 77): đặt Khăn quàng đỏ và Luyện kim dược, luyện lên +1 (tỉ lệ 100%), phí 50 xu. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuyenDoTest {
    @Test public void luyenLenMot() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        CheTac.mo(g, "luyendo1", CheTac.LUYEN, true);
        assertTrue(g.choDen(ManLuyen::dangMo, 5000));
        // The balance is read before any tap, so the final check sees only the fee: 1000 coins
        // before must be 950 after.
        long xu = Canvas.gameScr.mainChar.charXu;
        g.cham(855, 170);
        assertTrue(g.choDen(() -> Canvas.currentDialog != null, 3000));
        g.cham(640, 455);
        // itemImbue becoming non-null shows the first item was accepted; the later taps depend on
        // it.
        assertTrue(g.choDen(() -> Canvas.gameScr.mainChar.itemImbue != null, 3000));
        g.cham(810, 109);
        g.cho(800);
        g.cham(855, 450);
        assertTrue(g.choDen(() -> Canvas.currentDialog != null, 3000));
        g.cham(640, 455);
        assertTrue(g.choDen(() -> Canvas.gameScr.mainChar.hadPutItemImbue(), 3000));
        g.cham(380, 653);
        assertTrue(g.choDen(() -> Canvas.currentDialog != null, 3000));
        g.cham(733, 455);
        // Success is read from inventory slot 0, so the upgraded item must sit first: its
        // plusTemplate goes to 1.
        assertTrue(g.choDen(() -> ((ItemInInventory) Char.inventory.elementAt(0)).plusTemplate == 1, 5000));
        assertTrue(g.choDen(() -> Canvas.gameScr.mainChar.charXu == xu - 50, 3000));
    }
}
