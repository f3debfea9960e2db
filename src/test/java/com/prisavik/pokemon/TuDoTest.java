package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.MainChar;
import game.pokemon.ManNhanVat;
import game.pokemon.ManTuDo;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Tab Tủ đồ: nhận Áo thủy thủ (-116/3) rồi mặc (-116/1): hình có trang phục 1 (-102); mua Áo
 * choàng mây 15 lượng (-116/5) khi có 20; Hào quang lửa 40 lượng: chưa thanh toán, lượng giữ nguyên;
 * mặc Áo choàng mây thay Áo thủy thủ.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TuDoTest {
    @Test public void nhanMacMua() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("tudo1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        MainChar mc = Canvas.gameScr.mainChar;
        g.cham(1003, 38);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManNhanVat, 3000));
        g.cham(641, 103);
        assertTrue(g.choDen(() -> ManTuDo.coDuLieu, 10000));
        g.cham(1045, 315);
        assertTrue(g.choDen(() -> trangThai(0) == ManTuDo.DA_CO, 10000));
        // The same button first claims item 0 and then wears it, so this second tap waits for
        // DA_CO.
        g.cham(1045, 315);
        assertTrue(g.choDen(() -> trangThai(0) == ManTuDo.DANG_MAC && mc.ngoaiHinh != null && mc.ngoaiHinh.tpSo == 1, 10000));
        g.cham(1005, 403);
        g.cham(754, 455);
        // Starting from 20 lượng, the 15-lượng cloak leaves exactly 5.
        assertTrue(g.choDen(() -> trangThai(1) == ManTuDo.DA_CO && mc.luong == 5, 10000));
        g.cham(401, 161);
        g.cham(1005, 315);
        g.cham(754, 455);
        // the stand-in answers in order: once the next wear is back, the purchase was answered
        g.cham(251, 161);
        g.cham(1051, 403);
        assertTrue(g.choDen(() -> trangThai(1) == ManTuDo.DANG_MAC && trangThai(0) == ManTuDo.DA_CO, 10000));
        // The 40-lượng aura stays unowned, and lượng stays at 5, below its price.
        assertEquals(ManTuDo.CHUA_CO, trangThai(3));
        assertEquals(5, mc.luong);
    }

    private static int trangThai(int i) {
        return ((ManTuDo.Mon) ManTuDo.MON.elementAt(i)).trangThai;
    }
}
