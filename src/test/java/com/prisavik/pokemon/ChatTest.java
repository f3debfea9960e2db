/*
 * Drives a new player through the chat screen against the fake server. It sends on the map and
 * world channels and checks both the player's own line and the traveller's reply. It then checks
 * that the world channel refuses a second message while its wait runs, and finally sends a private
 * message. Every send runs on the game's event thread through ChayGame.trenLuong.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Actor;
import game.model.Char;
import game.pokemon.KenhChat;
import game.pokemon.ManChat;
import game.render.Canvas;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Nút Chat mở ManChat; tin kênh Bản đồ (27), Thế giới và Riêng (-124/1) tới máy chủ giả, Lữ khách đáp; kênh Thế giới phải chờ. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
    @Test public void chatBanDoVaTheGioi() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("pika1");
        // Chat is opened only once KenhChat.coMayChu is true; the limit is 30000 ms times
        // ChayGame.CHAM (3), so up to 90 s.
        assertTrue(g.choDen(() -> KenhChat.coMayChu, 30000));
        g.buoc("tap 1062 35");
        assertTrue(g.choDen(() -> Canvas.currentScreen == ManChat.me && ManChat.me != null, 30000));

        gui(KenhChat.BAN_DO, "xin chao");
        // The reply is awaited first, and the player's own line is then checked without waiting,
        // because it must already be there by then.
        assertTrue(g.choDen(() -> coDong(KenhChat.BAN_DO, "Lữ khách", "@pika1 xin chao"), 30000));
        assertTrue(coDong(KenhChat.BAN_DO, "pika1", "xin chao"));
        Actor lk = null;
        // Keeps the last Char named "Lữ khách" among the actors; the map reply must also have set
        // that actor's chat field.
        for (int i = 0; i < Canvas.gameScr.actors.size(); i++) {
            Actor a = (Actor) Canvas.gameScr.actors.elementAt(i);
            if (a instanceof Char && "Lữ khách".equals(((Char) a).name)) lk = a;
        }
        assertNotNull(lk.chat);

        gui(KenhChat.THE_GIOI, "chao the gioi");
        assertTrue(g.choDen(() -> coDong(KenhChat.THE_GIOI, "Lữ khách", "@pika1 chao the gioi"), 30000));
        assertTrue(coDong(KenhChat.THE_GIOI, "pika1", "chao the gioi"));
        assertTrue(KenhChat.giayCho() > 0);
        // The line count is taken before the refused send, so that the check below proves nothing
        // was added.
        int truoc = KenhChat.dong(KenhChat.THE_GIOI).size();
        gui(KenhChat.THE_GIOI, "lan nua");
        assertTrue(KenhChat.baoCuoi.startsWith("Chờ "));
        assertEquals(truoc, KenhChat.dong(KenhChat.THE_GIOI).size());
        // At least four entries match the own line and the reply on each of the two channels.
        assertTrue(Canvas.gameScr.chatHistory.size() >= 4);

        // A private chat is opened by partner name instead of by tab.
        ChayGame.trenLuong(() -> {
            ManChat.moRieng("Lữ khách");
            ManChat.me.o.setText("chao rieng");
            ManChat.me.gui();
        });
        assertTrue(g.choDen(() -> coDong(KenhChat.RIENG, "Lữ khách", "@pika1 chao rieng"), 30000));
        assertTrue(coDong(KenhChat.RIENG, "pika1", "chao rieng"));
    }

    /**
     * Switching tab, setting the text and sending run as one job on the event thread, and the call
     * returns only after that job ends.
     */
    private static void gui(final int kenh, final String chu) {
        ChayGame.trenLuong(() -> {
            ManChat.moTab(kenh);
            ManChat.me.o.setText(chu);
            ManChat.me.gui();
        });
    }

    private static boolean coDong(int kenh, String ten, String chu) {
        // Private lines are kept per partner, so the private channel always reads the conversation
        // with "Lữ khách".
        Vector v = kenh == KenhChat.RIENG ? KenhChat.ban("Lữ khách").tin : KenhChat.dong(kenh);
        for (int i = 0; i < v.size(); i++) {
            KenhChat.Dong d = (KenhChat.Dong) v.elementAt(i);
            if (ten.equals(d.ten) && chu.equals(d.noiDung)) return true;
        }
        return false;
    }
}
