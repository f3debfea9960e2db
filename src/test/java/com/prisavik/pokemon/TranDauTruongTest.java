/*
 * Plays one arena match. The first move is chosen by hand, then the match is left to auto play at
 * double speed until a result exists. The test then checks that the result matches who survived
 * and how the score changed.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.DauTruong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Trận Đấu trường: lượt đầu chọn chiêu tay, rồi để Máy đánh (tốc độ ×2) tới khi một đội gục hết; điểm theo kết quả. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranDauTruongTest {
    @Test public void danhTungLuotToiKetQua() throws Exception {
        ChayGame g = VaoDauTruong.vao("trandau");
        VaoDauTruong.luuCong(g);
        VaoDauTruong.thach(g, 0);
        DauTruong.Chieu huc = DauTruong.CHIEU[0][0];
        g.cham(VaoDauTruong.HUC[0], VaoDauTruong.HUC[1]);
        assertTrue(g.choDen(() -> DauTruong.luot == 1, 10000));
        // One use of the first move lowers its pp by exactly one from ppMax.
        assertEquals(huc.ppMax - 1, huc.pp);
        // The move buttons must be usable again before auto mode is tapped.
        VaoDauTruong.choChieu(g);
        g.cham(VaoDauTruong.MAY[0], VaoDauTruong.MAY[1]);
        assertTrue(g.choDen(() -> DauTruong.tuDong, 3000));
        g.cho(500);
        g.cham(VaoDauTruong.TOC[0], VaoDauTruong.TOC[1]);
        assertTrue(g.choDen(() -> DauTruong.toc == 2, 3000));
        // Up to three minutes, since auto play runs every remaining round.
        assertTrue(g.choDen(() -> DauTruong.coKetQua, 180000));
        // Only when the match ended before the round limit must a win match side 1 having no one
        // left. A match stopped by the limit is judged otherwise.
        if (DauTruong.luot < DauTruong.luotToiDa) assertEquals(DauTruong.kqThang, DauTruong.conSong(1) == 0);
        assertTrue(DauTruong.conSong(DauTruong.kqThang ? 0 : 1) > 0);
        // Example: a win moves the score from kqDiemTruoc to kqDiemTruoc + 20, and a loss moves it
        // by −15.
        assertEquals(DauTruong.kqThang ? 20 : -15, DauTruong.kqDiemSau - DauTruong.kqDiemTruoc);
        assertEquals(9, DauTruong.luotCon);
    }
}
