package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Char;
import game.model.MainChar;
import game.pokemon.HopXacNhan;
import game.pokemon.KenhChat;
import game.pokemon.ManDoi;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Lữ khách hỏi như một người chơi khác (-DluKhachMoi của máy chủ giả): lời mời kết bạn (101), đồng ý, anh ta vào
 * danh sách bạn; lời mời vào nhóm (49), đồng ý (joinParty), anh ta là trưởng nhóm; ở ManDoi 'Rời đội' (50 kiểu 2).
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuKhachMoiTest {
    @Test public void dongYKetBanVaoNhomRoiDoi() throws Exception {
        // The property is cleared in finally even if startup throws, so it cannot leak into later
        // tests.
        System.setProperty("luKhachMoi", "2000");
        ChayGame g = new ChayGame();
        try {
            g.batDau();
        } finally {
            System.clearProperty("luKhachMoi");
        }
        g.vaoTheGioi("lkmoi1");
        final MainChar mc = Canvas.gameScr.mainChar;
        assertTrue(g.choDen(HopXacNhan::dangMo, 30000));
        g.cham(733, 433);                                   // 'Đồng ý' kết bạn
        assertTrue(g.choDen(() -> KenhChat.ban("Lữ khách") != null && KenhChat.ban("Lữ khách").laBan, 30000));
        // The second question is the party invite, which only comes after the friend request has
        // been accepted.
        assertTrue(g.choDen(HopXacNhan::dangMo, 30000));
        g.cham(733, 433);                                   // 'Đồng ý' vào nhóm
        // A party of two with IDMasterParty 900 means the traveller leads.
        assertTrue(g.choDen(() -> Char.party.size() == 2 && mc.IDMasterParty == 900, 30000));
        ChayGame.trenLuong(() -> ManDoi.mo(0));
        assertTrue(g.choDen(() -> Canvas.currentScreen == ManDoi.me, 30000));
        g.cho(500);
        // Leaving the team asks again, and the agree button below answers it.
        g.cham(637, 529);                                   // 'Rời đội', hỏi lại
        assertTrue(g.choDen(HopXacNhan::dangMo, 30000));
        g.cham(733, 433);
        // After leaving, the party is empty and IDMasterParty is back to -1.
        assertTrue(g.choDen(() -> Char.party.isEmpty() && mc.IDMasterParty == -1, 30000));
    }
}
