package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.DauTruong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Đóng trận đang đánh hỏi trước; đồng ý Đầu hàng thì trận thua, mất điểm và một lượt. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DauHangDauTruongTest {
    @Test public void dauHangLaThua() throws Exception {
        ChayGame g = VaoDauTruong.vao("dauhang");
        VaoDauTruong.luuCong(g);
        VaoDauTruong.thach(g, 0);
        VaoDauTruong.dauHang(g);
        assertTrue(DauTruong.coKetQua);
        assertFalse(DauTruong.kqThang);
        // Surrender counts as a loss: the score ends at 985 and one turn is spent, leaving 9.
        assertEquals(985, DauTruong.diem);
        assertEquals(9, DauTruong.luotCon);
        assertTrue(DauTruong.kqChu.contains("đầu hàng"));
    }
}
