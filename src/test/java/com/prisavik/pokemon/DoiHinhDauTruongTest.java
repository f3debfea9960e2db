package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.DauTruong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Đấu trường mở từ "Sự kiện" ở tab Đội hình; ba con của Hộp PC xếp vào đội tấn công và lưu lên máy chủ. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoiHinhDauTruongTest {
    @Test public void xepVaLuuDoiTanCong() throws Exception {
        ChayGame g = VaoDauTruong.vao("doihinh");
        assertTrue(DauTruong.coTrangThai);
        // The attack team starts empty. After saving, it holds the first three box entries in
        // order, and sucCong is the sum of their suc.
        assertEquals(0, DauTruong.cong.length);
        VaoDauTruong.luuCong(g);
        assertEquals(3, DauTruong.cong.length);
        int suc = 0;
        for (int i = 0; i < 3; i++) {
            DauTruong.Kho k = (DauTruong.Kho) DauTruong.KHO.elementAt(i);
            assertEquals(k.id, DauTruong.cong[i]);
            suc += k.suc;
        }
        assertEquals(suc, DauTruong.sucCong);
    }
}
