package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.HopThongBao;
import game.pokemon.TuNoiLai;
import game.render.Canvas;
import java.util.function.BooleanSupplier;
import network.Session_ME;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Mất kết nối trong game: TuNoiLai tự nối lại và chọn lại đúng nhân vật; khi máy chủ từ chối cả ba lần thử,
 * hộp lỗi của ManTai hiện, "Thử lại" đưa về game.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoiLaiTest {
    @Test public void noiLaiSauKhiMatKetNoi() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("binho");
        int iddb = Canvas.gameScr.mainChar.IDDB;
        // Back in game means all of these: not reconnecting, session connected, on the game
        // screen, and the same character (IDDB) as before the drop.
        BooleanSupplier laiTrongGame = () -> !TuNoiLai.dangNoi && Session_ME.gI().connected
                && Canvas.currentScreen == Canvas.gameScr && Canvas.gameScr.mainChar.IDDB == iddb;
        // The argument is how many reconnects the server refuses. With 0 it drops the link once
        // and then accepts.
        g.mayChu.ngatKetNoi(0);
        assertTrue(g.choDen(() -> TuNoiLai.dangNoi, 5000));
        assertTrue(g.choDen(laiTrongGame, 60000));
        // đường truyền đứt trong 500 ms đầu bị tính là nối hỏng, không phải mất kết nối
        g.cho(1000);
        g.mayChu.ngatKetNoi(3);
        // All three tries are refused, so the error box opens and the session stays down.
        assertTrue(g.choDen(HopThongBao::dangMo, 60000));
        assertFalse(Session_ME.gI().connected);
        // máy chủ nhận kết nối lại (máy bận có khi báo một lần đứt hai lần, để thừa một lần từ chối)
        g.mayChu.ngatKetNoi(0);
        // "Thử lại" only succeeds because the server was set back to accepting first.
        g.cham(735, 433);
        assertTrue(g.choDen(laiTrongGame, 60000));
    }
}
