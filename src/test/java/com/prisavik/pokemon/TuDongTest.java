package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.TrangThaiNguoiChoi;
import game.render.screen.TuDong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Chạm nút Auto trên HUD: máy chủ giả nhận (-100), nhân vật tự đánh quái tới khi có EXP; chạm lần nữa thì tắt. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TuDongTest {
    @Test public void nutAutoTuDanh() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("tudong1");
        g.cho(1500);
        g.cham(TranDau.NUT_TU_DONG[0], TranDau.NUT_TU_DONG[1]);
        // Polls every 200 ms for up to 2 s for the toggle, then every 250 ms for up to 25 s for
        // the first EXP.
        for (int i = 0; i < 10 && !TuDong.dang; i++) g.cho(200);
        assertTrue(TuDong.dang);
        // Any EXP above 0 counts as proof that the character fought on its own.
        for (int i = 0; i < 100 && TrangThaiNguoiChoi.expMay == 0; i++) g.cho(250);
        assertTrue("tự đánh ra EXP", TrangThaiNguoiChoi.expMay > 0);
        g.cham(TranDau.NUT_TU_DONG[0], TranDau.NUT_TU_DONG[1]);
        assertTrue(g.choDen(() -> !TuDong.dang, 3000));
    }
}
