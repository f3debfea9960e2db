package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Actor;
import game.model.Char;
import game.model.Monster;
import game.render.Canvas;
import game.render.screen.GameScr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Lữ khách của máy chủ giả đang được chọn (nút mục tiêu, hay chạm vào anh ta) mà không là kẻ địch
 * PK: nút đánh đánh quái gần nhất, không đánh anh ta (đòn ấy máy chủ không đáp, nút đánh như chết).
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanhKhiChonNguoiTest {
    @Test public void nutDanhDanhQuaiKhiDangChonNguoi() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("chon1");
        final GameScr gs = Canvas.gameScr;
        // One-element array so the lambda can store the actor it finds.
        final Actor[] lk = new Actor[1];
        assertTrue(g.choDen(() -> (lk[0] = nguoi(gs, "Lữ khách")) != null, 30000));
        // Focus is set through trenLuong rather than directly from the test thread.
        ChayGame.trenLuong(() -> gs.focusedActor = lk[0]);
        // Any monster losing HP passes, not just one near the focused traveller.
        for (int i = 0; i < 15 && !quaiMatMau(gs); i++) {
            g.phim(53);
            g.choDen(() -> quaiMatMau(gs), 1000);
        }
        assertTrue("quái mất máu; đang chọn " + gs.focusedActor, quaiMatMau(gs));
    }

    /**
     * First Char with this exact name, or null while none is on the map yet.
     */
    private static Actor nguoi(GameScr gs, String ten) {
        for (int i = 0; i < gs.actors.size(); i++) {
            Actor a = (Actor) gs.actors.elementAt(i);
            if (a instanceof Char && ten.equals(((Char) a).name)) return a;
        }
        return null;
    }

    /**
     * True if any monster on the map is below full HP.
     */
    private static boolean quaiMatMau(GameScr gs) {
        for (int i = 0; i < gs.actors.size(); i++) {
            Actor a = (Actor) gs.actors.elementAt(i);
            if (a instanceof Monster && ((Monster) a).realHP < ((Monster) a).maxhp) return true;
        }
        return false;
    }
}
