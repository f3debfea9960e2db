/*
 * Drives a running client through adding and removing one friend. It enters the world, waits for
 * KenhChat to report a server, and requests the friend action by name. It then waits until
 * ListScr's list and KenhChat's record both show the friend online, opens and captures ManDoi,
 * removes the friend through GameService, and checks that both places drop it.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Char;
import game.networklogic.GameService;
import game.pokemon.KenhChat;
import game.pokemon.ManDoi;
import game.render.Canvas;
import game.render.screen.ListScr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Kết bạn với Lữ khách của máy chủ giả (-124/6, 101, 102), thấy trực tuyến (-124/2) và ở ManDoi, rồi xoá bạn (-6). */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BanBeTest {
    @Test public void ketBanRoiXoa() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("pika1");
        assertTrue(g.choDen(() -> KenhChat.coMayChu, 30000));
        ChayGame.trenLuong(() -> KenhChat.viecTheoTen(KenhChat.VIEC_KET_BAN, "Lữ khách", (short) -1));
        assertTrue(g.choDen(() -> coBan("Lữ khách"), 30000));
        // Both the laBan and online flags must hold on the same record.
        assertTrue(g.choDen(() -> KenhChat.ban("Lữ khách") != null && KenhChat.ban("Lữ khách").laBan && KenhChat.ban("Lữ khách").online, 30000));
        ChayGame.trenLuong(() -> ManDoi.mo(1));
        assertTrue(g.choDen(() -> Canvas.currentScreen == ManDoi.me, 30000));
        g.cho(500);
        g.chup("ban_be");
        ChayGame.trenLuong(() -> GameService.gI().removeFriend("Lữ khách"));
        assertTrue(g.choDen(() -> !KenhChat.ban("Lữ khách").laBan, 30000));
        assertFalse(coBan("Lữ khách"));
        g.chup("ban_be_xoa");
    }

    /**
     * Linear scan of freindList, casting each element to Char and comparing names.
     */
    private static boolean coBan(String ten) {
        for (int i = 0; i < ListScr.gI().freindList.size(); i++) {
            if (ten.equals(((Char) ListScr.gI().freindList.elementAt(i)).name)) return true;
        }
        return false;
    }
}
