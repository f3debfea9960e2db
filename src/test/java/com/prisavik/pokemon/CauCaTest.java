package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.MainChar;
import game.pokemon.DungDo;
import game.pokemon.HanhDong;
import game.pokemon.MenuNguCanh;
import game.pokemon.SinhThai;
import game.render.Canvas;
import game.render.screen.TuiSinhThaiScr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Câu cá: cạnh hồ nút đánh thành nút câu; quăng, cá cắn câu, kéo lên thì câu được cá; con cá nằm
 * trong túi sinh thái mở từ "Hệ sinh thái" của menu chính.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CauCaTest {
    @Test public void cauDuocCaVaoTuiSinhThai() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("cauca");
        final MainChar c = Canvas.gameScr.mainChar;
        // ô (20, 12), sát bờ hồ
        g.cham(960, 600);
        // Reaching (324, 202) means the walk to the tapped tile has finished.
        assertTrue(g.choDen(() -> c.x == 324 && c.y == 202, 6000));
        assertTrue(HanhDong.nutDanhLaCau());
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        // The same button casts here and, at the next tap, pulls once a bite is seen.
        g.cham(1192, 638);
        assertTrue(g.choDen(SinhThai::dangCau, 3000));
        assertTrue(g.choDen(SinhThai::dangCan, 4000));
        g.cham(1192, 638);
        // The line comes back only after the pull, and only then does the catch notice appear.
        assertTrue(g.choDen(() -> !SinhThai.dangCau(), 4000));
        assertTrue(g.choDen(() -> DungDo.soHien() > 0 && DungDo.chuHien(0).startsWith("Câu được"), 3000));
        g.cham(640, 670);
        g.cham(825, 207);
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof MenuNguCanh, 3000));
        // The third entry of the context menu. The tap that follows selects it.
        assertEquals("Túi sinh thái", MenuNguCanh.cacLenh()[2]);
        g.cham(640, 453);
        assertTrue(g.choDen(() -> Canvas.currentScreen == TuiSinhThaiScr.gI(), 3000));
    }
}
