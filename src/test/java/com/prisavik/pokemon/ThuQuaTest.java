/*
 * Covers the mailbox and gift codes in one session. It waits for one unread mail in "Hộp thư",
 * then opens that chat and checks the unread count drops to zero. Then it enters codes through the
 * input dialog. A wrong code only adds a notice. The right code adds 500 xu. Using the same code
 * again adds another notice but no xu.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.HanhDong;
import game.pokemon.KenhChat;
import game.pokemon.ManChat;
import game.pokemon.ThongBao;
import game.render.Canvas;
import game.render.screen.MessageScr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Thư chào của máy chủ giả đọc ở Hộp thư; mã quà sai bị từ chối, mã đúng cộng xu một lần. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThuQuaTest {
    @Test public void docThuVaNhapMaQua() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("pika1");
        // ban returns null until the mailbox entry exists, so the null check comes before reading
        // chuaDoc.
        assertTrue(g.choDen(() -> KenhChat.ban("Hộp thư") != null && KenhChat.ban("Hộp thư").chuaDoc == 1, 30000));
        ChayGame.trenLuong(() -> { MessageScr.gI().switchToMe(); ManChat.moRieng("Hộp thư"); });
        assertTrue(g.choDen(() -> Canvas.currentScreen == ManChat.me, 30000));
        assertEquals(0, KenhChat.ban("Hộp thư").chuaDoc);
        ChayGame.trenLuong(() -> ManChat.me.dong());
        assertTrue(g.choDen(() -> Canvas.currentScreen == Canvas.gameScr, 30000));
        // The pause lets the game screen settle before coin balances are compared.
        g.cho(1000);

        assertEquals(1000, Canvas.gameScr.mainChar.charXu);
        // The notice count is taken before each entry, because a rejection shows up only as a rise
        // in that count, not as a change to xu.
        int bao = baoDaHien();
        nhapMa(g, "SAIMA");
        assertTrue(g.choDen(() -> baoDaHien() > bao, 30000));
        assertEquals(1000, Canvas.gameScr.mainChar.charXu);
        // The notice box is closed before the next code, so the following wait finds a fresh
        // inputDlg.
        ChayGame.trenLuong(Canvas::endDlg);
        nhapMa(g, "HTBB2026");
        // Example: 1000 + 500 = 1500 after the accepted code.
        assertTrue(g.choDen(() -> Canvas.gameScr.mainChar.charXu == 1500, 30000));
        ChayGame.trenLuong(Canvas::endDlg);
        int bao2 = baoDaHien();
        nhapMa(g, "HTBB2026");
        assertTrue(g.choDen(() -> baoDaHien() > bao2, 30000));
        g.cho(1000);
        // Still 1500 after the repeat: the code pays out once.
        assertEquals(1500, Canvas.gameScr.mainChar.charXu);
    }

    /** server notices shown so far, as a box or a toast (ThongBao.DEM) */
    private static int baoDaHien() {
        // Sums every counter in ThongBao.DEM, so notices of any kind count toward the total.
        int n = 0;
        for (int d : ThongBao.DEM) n += d;
        return n;
    }

    private static void nhapMa(ChayGame g, String ma) throws Exception {
        // Opening the dialog and waiting for it come before setting the text. Otherwise setText
        // could reach a dialog that is not shown yet. Text and OK run in one trenLuong call.
        ChayGame.trenLuong(HanhDong::moGiftcode);
        assertTrue(g.choDen(() -> Canvas.currentDialog == Canvas.inputDlg, 30000));
        ChayGame.trenLuong(() -> { Canvas.inputDlg.tfInput.setText(ma); Canvas.inputDlg.okAction.perform(); });
    }
}
