package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Char;
import game.model.MainChar;
import game.pokemon.HopHoiSinh;
import game.render.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Đứng cho quái đánh tới gục: hộp hồi sinh (-101) mở và thanh về nhà chạy; chọn "Hồi sinh tại chỗ" thì sống lại, mất xu. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HoiSinhTest {
    @Test public void gucThiHoiSinhTaiCho() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("hoisinh1");
        g.cho(1500);
        MainChar mc = Canvas.gameScr.mainChar;
        TranDau.nham(TranDau.SAU_XANH);
        g.phim(53);
        for (int i = 0; i < 120 && mc.hp > 0; i++) g.cho(250);
        g.cho(500);
        assertEquals(Char.A_COME_HOME, mc.state);
        assertTrue(mc.comeHome);
        assertTrue(Canvas.currentDialog instanceof HopHoiSinh);
        long xu = mc.charXu;
        g.cho(3000);
        g.cham(640, 332);
        g.choDen(() -> mc.hp > 0, 2000);
        assertEquals(mc.maxhp / 2, mc.hp);
        assertEquals(Char.A_STAND, mc.state);
        assertFalse(mc.comeHome);
        assertEquals(xu - 50, mc.charXu);
    }
}
