/*
 * Drives the enhancement screen only by taps at fixed coordinates and by key codes, waiting for
 * each menu or result before the next input. Two enhancement rounds run first, then a key
 * sequence. The check that `GiamSat.soLoi` has not changed shows that the sequence raised no
 * counted errors.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Char;
import game.model.ItemInInventory;
import game.pokemon.GiamSat;
import game.render.Canvas;
import game.render.screen.ScreenDapDo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Cường hoá (-69): món đầu và Luyện kim dược vào ô, "Cộng 1" lên +1 (tỉ lệ 100%), trừ 20 xu và 1 dược; rồi Đá
 * cường hoá vào ô bảo hiểm, "Cộng 5" dùng hết 5 đá nên hàng nguyên liệu ngắn lại, phím lên, phím giữa, "Bỏ vào".
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CuongHoaTest {
    @Test public void congMot() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        CheTac.mo(g, "cuonghoa1", CheTac.CUONG_HOA, false);
        assertTrue(g.choDen(() -> Canvas.currentScreen == ScreenDapDo.gI(), 5000));
        // Baseline coins, so the first round's cost can be checked as exactly 20.
        long xu = Canvas.gameScr.mainChar.charXu;
        // Lượt đầu: món đầu và Luyện kim dược vào ô, "Cộng 1". Lượt sau: Đá cường hoá (ô đầu hàng nguyên liệu)
        // vào ô bảo hiểm, lại Luyện kim dược, "Cộng 5": mỗi lần đập tốn một đá; hết 5 đá thì hàng chỉ còn dược.
        for (int lan = 0; lan < 2; lan++) {
            // Each pass fills two cells; each opens a menu whose entry at (640, 342) is accepted.
            // Only the first cell's row differs: 526 in the first pass, 470 in the second.
            for (int[] o : new int[][] {{368, lan == 0 ? 526 : 470}, {424, 470}}) {
                g.cham(o[0], o[1]);
                assertTrue(g.choDen(() -> Canvas.menu.showMenu, 3000));
                g.cham(640, 342);
                g.cho(800);
            }
            g.cham(870, 602);
            assertTrue(g.choDen(() -> Canvas.menu.showMenu, 3000));
            // The action is picked from different menu rows: 108 for "Cộng 1" and 252 for "Cộng
            // 5".
            g.cham(640, lan == 0 ? 108 : 252);
            if (lan == 0) {
                assertTrue(g.choDen(() -> ScreenDapDo.isFinishImbue && Canvas.gameScr.mainChar.charXu == xu - 20, 5000));
                assertEquals(1, ((ItemInInventory) Char.inventory.elementAt(0)).plusTemplate);
            } else assertTrue(g.choDen(() -> ScreenDapDo.isFinishImbue && ScreenDapDo.vnguyenLieu.size() == 1, 5000));
            // Closes the result dialog, then waits until no dialog remains so the next pass starts
            // clean.
            g.cham(640, 432);
            assertTrue(g.choDen(() -> Canvas.currentDialog == null, 3000));
        }
        // Phím lên về hàng nguyên liệu, phím giữa mở menu, "Bỏ vào": màn còn đó, nhịp game không lỗi.
        int loi = GiamSat.soLoi;
        // Key -1, then key -5.
        g.phim(-1);
        g.phim(-5);
        assertTrue(g.choDen(() -> Canvas.menu.showMenu, 3000));
        g.cham(640, 342);
        g.cho(800);
        assertSame(ScreenDapDo.gI(), Canvas.currentScreen);
        assertEquals(loi, GiamSat.soLoi);
    }
}
