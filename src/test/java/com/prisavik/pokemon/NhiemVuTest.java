package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.MainChar;
import game.pokemon.ManNhiemVu;
import game.render.Canvas;
import game.render.screen.GameScr;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Nhiệm vụ của Trưởng làng: nhận qua hộp thoại, huỷ trong sổ nhiệm vụ, nhận lại, ghé bản đồ thứ
 * hai rồi về báo; nhận thưởng và nhiệm vụ không còn trong sổ.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NhiemVuTest {
    /** Chạm lời thoại tới khi xong: chạm khi chữ còn chạy thì hiện hết chữ, chạm khi đã hết thì sang lời kế. */
    private static void thoaiDen(ChayGame g, BooleanSupplier xong) {
        // At most 8 touches, 500 ms apart. If the condition is still false after that, the assert
        // fails.
        for (int i = 0; i < 8 && !xong.getAsBoolean(); i++) {
            g.cham(640, 300);
            g.cho(500);
        }
        assertTrue(xong.getAsBoolean());
    }

    /** Chạm Trưởng làng, qua các lời thoại tới câu hỏi, đồng ý nhận. */
    private static void nhan(ChayGame g) {
        g.cham(403, 230);
        assertTrue(g.choDen(() -> GameScr.currQuest != null && GameScr.currQuest.isShow, 30000));
        thoaiDen(g, () -> Canvas.currentDialog != null);
        g.cham(733, 433);
        // Accepting sets stateQuest to 2.
        assertTrue(g.choDen(() -> GameScr.mainQuest != null && GameScr.mainQuest.stateQuest == 2, 30000));
    }

    @Test public void nhanHuyNhanLaiVaBao() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("nhiemvu");
        final GameScr gs = Canvas.gameScr;
        final MainChar c = gs.mainChar;
        // Exactly one quest must be offered at the start.
        assertTrue(g.choDen(() -> GameScr.allQuestCanReceive.size() == 1, 30000));
        nhan(g);
        // The accepted quest leaves allQuestCanReceive.
        assertTrue(GameScr.allQuestCanReceive.isEmpty());
        // sổ nhiệm vụ (nút "Chính" của HUD, hiện lại khi hộp thoại tắt), "Huỷ nhiệm vụ", xác nhận
        assertTrue(g.choDen(Hud::anPhimMem, 30000));
        g.cho(800);
        g.cham(945, 38);
        assertTrue(g.choDen(() -> Canvas.currentScreen == ManNhiemVu.me, 3000));
        g.cham(738, 653);
        g.cham(734, 433);
        // Cancelling clears mainQuest and puts the quest back on the offer list.
        assertTrue(g.choDen(() -> GameScr.mainQuest == null && GameScr.allQuestCanReceive.size() == 1, 30000));
        g.phim(-7);
        nhan(g);
        // The first touch at the right edge must carry the character past x 400. The second one
        // crosses to map 1.
        g.cham(1250, 355);
        assertTrue(g.choDen(() -> c.x > 400, 30000));
        g.cham(1250, 355);
        // Reaching map 1 moves stateQuest to 1.
        assertTrue(g.choDen(() -> gs.map == 1 && GameScr.mainQuest != null && GameScr.mainQuest.stateQuest == 1, 30000));
        g.choCamera();
        g.cham(900, 216);
        assertTrue(g.choDen(() -> gs.map == 0 && Canvas.currentScreen == gs, 30000));
        g.choCamera();
        // Coins are read after returning, so the reward check is exactly +500.
        long xu = c.charXu;
        // chạm lại khi máy bận làm lỡ chạm trước (con quái đi ngang, camera chưa yên)
        for (int i = 0; i < 3 && !(GameScr.currQuest != null && GameScr.currQuest.isShow); i++) {
            g.cham(403, 230);
            g.choDen(() -> GameScr.currQuest != null && GameScr.currQuest.isShow, 10000);
        }
        assertTrue(GameScr.currQuest != null && GameScr.currQuest.isShow);
        // Finishing the dialogue must clear mainQuest and leave nothing to receive.
        thoaiDen(g, () -> GameScr.mainQuest == null && GameScr.allQuestCanReceive.isEmpty());
        assertTrue(g.choDen(() -> c.charXu == xu + 500, 30000));
    }
}
