package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.Char;
import game.model.ItemInInventory;
import game.model.MainChar;
import game.pokemon.HopXacNhan;
import game.pokemon.ManGiaoDich;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Đi tới cạnh Mai: lời mời (66/0), Đồng ý; đưa Găng đấm sắt (66/2), Khoá (66/4), hai bên khoá, Chuyển (66/5):
 * Găng sang Mai, Vòng cổ ngọc của Mai về hành trang.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiaoDichTest {
    /**
     * Counts inventory items with this template id; duplicates count once each.
     */
    static int mau(int idTemplate) {
        int n = 0;
        for (int i = 0; i < Char.inventory.size(); i++)
            if (((ItemInInventory) Char.inventory.elementAt(i)).idTemplate == idTemplate) n++;
        return n;
    }

    @Test public void doiGangLayVongCo() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("giaodich1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        MainChar mc = Canvas.gameScr.mainChar;
        // chạm lại khi lần trước trúng con quái đang đi ngang chỗ ấy
        for (int i = 0; i < 3 && !(Canvas.currentDialog instanceof HopXacNhan); i++) {
            g.cham(859, 167);
            g.choDen(() -> Canvas.currentDialog instanceof HopXacNhan, 3000);
        }
        assertTrue(Canvas.currentDialog instanceof HopXacNhan);
        g.cham(734, 433);
        // Accepting opens the trade screen with exactly one item in rItems.
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManGiaoDich && mc.rItems.size() == 1, 3000));
        g.cham(935, 350);
        assertTrue(g.choDen(() -> mc.tItems.size() == 1, 3000));
        // The same point is tapped twice: first the lock (step 2), then the transfer, which asks
        // for confirmation.
        g.cham(607, 665);
        assertTrue(g.choDen(() -> ManGiaoDich.buoc == 2, 3000));
        g.cham(607, 665);
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof HopXacNhan, 3000));
        g.cham(734, 433);
        // Trade done: back in the world with one item of template 4 gained, and none of template 7
        // left.
        assertTrue(g.choDen(() -> Canvas.currentScreen == Canvas.gameScr && mau(4) == 1, 3000));
        assertFalse(mc.isTrade);
        assertEquals(0, mau(7));
    }
}
