/*
 * Plays one round of an arena match and surrenders. It then checks the match is the single entry
 * in the History tab. Replaying it must show the same match id, one round and a loss.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.DauTruong;
import game.pokemon.ManDauTruong;
import game.render.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Trận vừa đánh (một lượt rồi đầu hàng) vào Lịch sử; Xem lại chiếu lại lượt đó rồi kết quả cũ. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XemLaiDauTruongTest {
    @Test public void xemLaiTranTrongLichSu() throws Exception {
        ChayGame g = VaoDauTruong.vao("xemlai");
        VaoDauTruong.luuCong(g);
        VaoDauTruong.thach(g, 0);
        g.cham(VaoDauTruong.HUC[0], VaoDauTruong.HUC[1]);
        assertTrue(g.choDen(() -> DauTruong.luot == 1, 10000));
        VaoDauTruong.choChieu(g);
        VaoDauTruong.dauHang(g);
        // The id is saved before leaving, because replay later overwrites DauTruong.tranId and the
        // check needs the original value.
        final int id = DauTruong.tranId;
        g.cham(VaoDauTruong.VE[0], VaoDauTruong.VE[1]);
        assertTrue(g.choDen(() -> Canvas.currentScreen == ManDauTruong.me, 5000));
        g.cham(VaoDauTruong.TAB[2], 103);
        assertTrue(g.choDen(() -> DauTruong.LICH_SU.length == 1, 5000));
        // Column 0 of each history row holds the match id.
        assertEquals(id, DauTruong.LICH_SU[0][0]);
        g.cho(500);
        g.cham(1019, 175);
        // Both conditions together show the screen is replaying this match and not starting a new
        // one.
        assertTrue(g.choDen(() -> DauTruong.xemLai && DauTruong.tranId == id, 5000));
        assertTrue(g.choDen(() -> DauTruong.coKetQua, 20000));
        assertEquals(1, DauTruong.luot);
        // A surrender counts as a loss, and the replay must reproduce it.
        assertFalse(DauTruong.kqThang);
    }
}
