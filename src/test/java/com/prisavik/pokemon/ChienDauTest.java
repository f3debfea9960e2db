/*
 * Runs one combat scenario end to end against a scripted server, driving touch and key input
 * through `ChayGame`. The steps build on each other: the same monster's HP carries from the aimed
 * shot through the melee hits to the kill. Each check waits by polling with a timeout rather than
 * for a fixed number of frames.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Actor;
import game.model.Dropable;
import game.model.MainChar;
import game.model.Monster;
import game.pokemon.NgamTay;
import game.pokemon.TrangThaiNguoiChoi;
import game.render.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Bật ngắm tay rồi kéo nút chiêu về phía quái: phát bắn -113/0 trúng quái; giữ rồi nhả nút đánh lúc
 * ngắm: phím đánh không kẹt; đánh bằng nút đánh: máy chủ giả trả sát thương, quái mất máu rồi gục,
 * rơi đồ, EXP tăng.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChienDauTest {
    @Test public void danhQuaiGucRoiDoVaNgamTay() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("chien1");
        g.cho(1500);
        MainChar mc = Canvas.gameScr.mainChar;
        Monster q = TranDau.nham(TranDau.SAU_XANH);
        // phát ngắm trước: quái bị trúng thì đánh trả, máy chậm không được để nó hạ mình trước khi nó gục
        ChayGame.trenLuong(new Runnable() {
            public void run() {
                NgamTay.datThuCong(true);
            }
        });
        // Snapshot of the send counter; a larger value later proves that a drag actually sent an
        // aimed shot.
        int lan = NgamTay.GUI_LAN;
        // quái đi quanh chỗ máy chủ đặt nó (xFirst, yFirst), máy chủ xét trúng ở chỗ ấy: ngắm vào đó;
        // bắn lại khi máy bận làm lỡ cú kéo
        for (int k = 0; k < 8 && q.realHP == q.maxhp; k++) {
            if (k > 0) g.cho(2000);
            // Offset from the player to the monster's spawn point, both converted to screen
            // coordinates.
            int x = TranDau.manX(q.xFirst) - TranDau.manX(mc.x), y = TranDau.manY(q.yFirst) - TranDau.manY(mc.y);
            // A floor of 1 avoids dividing by zero when the two points coincide.
            double d = Math.max(1, Math.sqrt(x * x + y * y));
            final int truoc = NgamTay.GUI_LAN;
            // Drags from the first slot button 90 px toward the target. For an offset of (300,
            // 400), `d` is 500 and the drag ends 54 px right and 72 px down.
            g.keo(TranDau.NUT_O1[0], TranDau.NUT_O1[1], TranDau.NUT_O1[0] + (int) (90 * x / d), TranDau.NUT_O1[1] + (int) (90 * y / d));
            g.choDen(() -> NgamTay.GUI_LAN > truoc, 3000);
            // Then allows up to 3 seconds (30 × 100 ms) for the hit to land.
            for (int i = 0; i < 30 && q.realHP == q.maxhp; i++) g.cho(100);
        }
        assertTrue("cú kéo gửi phát ngắm", NgamTay.GUI_LAN > lan);
        assertTrue("phát ngắm trúng quái; PP " + mc.mp + ", quái ở " + q.xFirst + "," + q.yFirst + ", mình ở " + mc.x + "," + mc.y,
                q.realHP < q.maxhp);
        // giữ nút đánh quá 380 ms khi đang ngắm tay rồi nhả: phím đánh '5' không còn bị giữ
        g.giu(TranDau.NUT_DANH[0], TranDau.NUT_DANH[1], 900);
        assertFalse("nhả nút đánh sau khi ngắm thì phím đánh được nhả", Canvas.keyHold[5]);
        ChayGame.trenLuong(new Runnable() {
            public void run() {
                NgamTay.datThuCong(false);
            }
        });

        // nút đánh: một đòn rồi chờ nó trúng
        int mau = q.realHP;
        // Presses key 53 up to 15 times, waiting up to 1 second after each press for HP to fall
        // below `mau`.
        for (int i = 0; i < 15 && q.realHP == mau; i++) {
            g.phim(53);
            g.choDen(() -> q.realHP < mau, 1000);
        }
        assertTrue("quái mất máu", q.realHP < mau);

        TranDau.danhChet(g, TranDau.SAU_XANH);
        assertEquals(0, q.realHP);
        g.cho(500);
        assertTrue(TrangThaiNguoiChoi.expMay > 0);
        assertTrue(mc.lvpercent > 0);
        boolean roi = false;
        // Any `Dropable` among the actors counts as the drop.
        for (int i = 0; i < Canvas.gameScr.actors.size(); i++) {
            roi |= Canvas.gameScr.actors.elementAt(i) instanceof Dropable;
        }
        assertTrue("quái rơi đồ", roi);
        // Waits 1.5 seconds before checking that the dead monster has left the actor list.
        g.cho(1500);
        assertFalse("xác quái rời bản đồ", Canvas.gameScr.actors.contains(q));
    }
}
