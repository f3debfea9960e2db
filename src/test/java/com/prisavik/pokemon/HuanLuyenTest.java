/*
 * Exercises the training board. System properties set before the game starts turn the board on and
 * set the starting level, three points are spent and applied, and then the points are reset twice.
 * The first reset must leave the balance at 1000 and clear mienPhi, while the second costs 500,
 * leaving 500. moBang and tay wrap the open-board and reset-with-confirm steps that both rounds
 * share.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.MainChar;
import game.pokemon.BangHuanLuyen;
import game.pokemon.HocChieu;
import game.pokemon.HopXacNhan;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Bảng huấn luyện bật (cấp 5: 10 điểm): ba điểm vào Tấn công (-122/1); tẩy lần đầu miễn phí,
 * lần sau mất 500 xu (-122/2).
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HuanLuyenTest {
    @Test public void phanRoiTayHaiLan() throws Exception {
        // Both properties must be set before new ChayGame() and batDau, so they are in place when
        // the game starts.
        System.setProperty("huanLuyen", "true");
        System.setProperty("capDau", "5");
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("huanluyen1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        assertTrue(g.choDen(() -> HocChieu.batHL && HocChieu.tong == 10, 10000));
        MainChar mc = Canvas.gameScr.mainChar;
        g.cham(1003, 38);
        g.cham(320, 103);
        moBang(g);
        // Three taps on the same spot add three points, and the tap at (880, 531) applies them, as
        // the wait for both daDung and diem[0] to reach 3 shows.
        g.cham(973, 293);
        g.cham(973, 293);
        g.cham(973, 293);
        g.cham(880, 531);
        assertTrue(g.choDen(() -> HocChieu.daDung == 3 && HocChieu.diem[0] == 3, 10000));
        tay(g, 738, 433);
        assertTrue(g.choDen(() -> HocChieu.daDung == 0 && !HocChieu.mienPhi, 10000));
        assertEquals(1000, mc.charXu);
        moBang(g);
        g.cham(973, 293);
        g.cham(880, 531);
        assertTrue(g.choDen(() -> HocChieu.daDung == 1, 10000));
        // The confirm button of the paid reset sits at a different position from the free one,
        // which is why tay takes the tap coordinates as arguments.
        tay(g, 734, 455);
        assertTrue(g.choDen(() -> HocChieu.daDung == 0 && mc.charXu == 500, 10000));
    }

    private static void moBang(ChayGame g) {
        g.cham(880, 659);
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof BangHuanLuyen, 3000));
    }

    /** Mở lại bảng, Tẩy, rồi nút xác nhận của hộp hỏi ở (x, y). */
    private static void tay(ChayGame g, int x, int y) {
        moBang(g);
        g.cham(639, 531);
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof HopXacNhan, 3000));
        g.cham(x, y);
    }
}
