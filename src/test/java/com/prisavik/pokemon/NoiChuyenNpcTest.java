package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.pokemon.DungDo;
import game.pokemon.HopThoaiDuoi;
import game.pokemon.MenuNguCanh;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Mục "Sổ tay huấn luyện" của menu chính nhận trang của máy chủ; chạm NPC: menu của NPC hiện cạnh nó;
 * "Nói chuyện" mở hộp thoại dưới; "Gửi lời nhắn" mở hộp nhập và NPC đáp lời.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoiChuyenNpcTest {
    @Test public void menuHopThoaiVaHopNhap() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("noichuyen");
        // Waits on Hud.anPhimMem, then 800 ms more, so later taps land on a settled screen.
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        g.cham(640, 670);
        g.cham(390, 207);
        // The first entry shown must begin with the text the server sent for "Sổ tay huấn luyện".
        assertTrue(g.choDen(() -> DungDo.soHien() > 0 && DungDo.chuHien(0).startsWith("Sổ tay huấn luyện"), 3000));
        // Y tá ở ô (13, 5)
        g.cham(640, 230);
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof MenuNguCanh, 5000));
        assertEquals("Y tá", MenuNguCanh.tieuDe());
        assertArrayEquals(new String[] {"Nói chuyện", "Gửi lời nhắn"}, MenuNguCanh.cacLenh());
        // Counter read before "Nói chuyện" is tapped. The checks below count only dialogs opened
        // after this point.
        int lan = HopThoaiDuoi.soLan();
        g.cham(640, 440);
        assertTrue(g.choDen(() -> HopThoaiDuoi.soLan() > lan && HopThoaiDuoi.dangBat(), 3000));
        // chạm lại khi máy bận làm lỡ chạm trước (con quái đi ngang, hộp thoại chưa tắt)
        for (int i = 0; i < 3 && !(Canvas.currentDialog instanceof MenuNguCanh); i++) {
            g.cham(640, 230);
            g.choDen(() -> Canvas.currentDialog instanceof MenuNguCanh, 5000);
        }
        assertTrue(Canvas.currentDialog instanceof MenuNguCanh);
        g.cham(640, 510);
        assertTrue(g.choDen(() -> Canvas.currentDialog == Canvas.inputDlg, 3000));
        g.cham(640, 352);
        g.go("Xin chao");
        g.cham(741, 441);
        // lan + 1 is one dialog for the talk plus one for the NPC's reply to the message.
        assertTrue(g.choDen(() -> HopThoaiDuoi.soLan() > lan + 1, 3000));
    }
}
