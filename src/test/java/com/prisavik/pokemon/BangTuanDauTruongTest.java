/*
 * Plays and forfeits one arena match, taps VE back to the arena screen, then taps TAB[3]. Once
 * DauTruong sets coTuan, it checks the weekly table: opponent first, then this player, each with
 * fixed row values.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.DauTruong;
import game.pokemon.ManDauTruong;
import game.render.Canvas;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Sau một trận, bảng Tuần xếp cả hai bên theo điểm kiếm được tuần này, rồi riêng dòng của mình. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BangTuanDauTruongTest {
    @Test public void bangTuanSauMotTran() throws Exception {
        ChayGame g = VaoDauTruong.vao("bangtuan");
        VaoDauTruong.luuCong(g);
        VaoDauTruong.thach(g, 0);
        // Read before the forfeit, because the expected table order below is built from it.
        String doiThu = DauTruong.tenDoiThu;
        VaoDauTruong.dauHang(g);
        g.cham(VaoDauTruong.VE[0], VaoDauTruong.VE[1]);
        assertTrue(g.choDen(() -> Canvas.currentScreen == ManDauTruong.me, 5000));
        g.cham(VaoDauTruong.TAB[3], 103);
        assertTrue(g.choDen(() -> DauTruong.coTuan, 5000));
        assertEquals(Arrays.asList(doiThu, "bangtuan"), Arrays.asList(DauTruong.TUAN_TEN));
        assertArrayEquals(new int[] {1, 10, 1, 1}, DauTruong.TUAN[0]);
        assertArrayEquals(new int[] {2, -15, 0, 1}, DauTruong.TUAN[1]);
        // Same values as TUAN[1], the row for "bangtuan".
        assertArrayEquals(new int[] {2, -15, 0, 1}, DauTruong.tuanToi);
    }
}
