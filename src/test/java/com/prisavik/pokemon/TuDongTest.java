package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Char;
import game.model.MainChar;
import game.pokemon.TrangThaiNguoiChoi;
import game.render.Canvas;
import game.render.screen.HdCau;
import game.render.screen.TuDong;

import java.lang.reflect.Field;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chạm nút Auto trên HUD: máy chủ giả nhận (-100); giữ nút thì mở bảng tự động, sau bảng nhân vật không đi bằng
 * phím được. Nhân vật tự đánh quái tới khi có EXP, kẹt trước món đồ rơi thì đứng yên hai lần 1,5 giây là bỏ mục
 * tiêu; đóng bảng, chạm lần nữa thì tắt.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TuDongTest {
    @Test public void nutAutoTuDanh() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("tudong1");
        g.cho(1500);
        g.cham(TranDau.NUT_TU_DONG[0], TranDau.NUT_TU_DONG[1]);
        assertTrue(g.choDen(() -> TuDong.dang, 2000));
        g.giu(TranDau.NUT_TU_DONG[0], TranDau.NUT_TU_DONG[1], 1500);
        assertTrue("giữ nút Auto mở bảng", g.choDen(HdCau::bangMo, 3000));
        assertTrue("tự đánh ra EXP", g.choDen(() -> TrangThaiNguoiChoi.expMay > 0, 25000));
        Function<String, Object> doc = ten -> { try { Field f = TuDong.class.getDeclaredField(ten); f.setAccessible(true); return f.get(null); } catch (ReflectiveOperationException e) { throw new AssertionError(e); } };
        final MainChar c = Canvas.gameScr.mainChar;
        assertTrue("đứng yên trước món đồ", g.choDen(() -> doc.apply("monNhat") != null && c.state == Char.A_STAND, 10000));
        assertTrue("kẹt hai lần thì bỏ mục tiêu", g.choDen(() -> doc.apply("mucTieu") == null, 5000));
        g.phim(-7);
        g.cham(TranDau.NUT_TU_DONG[0], TranDau.NUT_TU_DONG[1]);
        assertTrue(g.choDen(() -> !TuDong.dang, 3000));
    }
}
