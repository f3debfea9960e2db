/*
 * Focuses the actor named "Lữ khách" and calls doParty inside ChayGame.trenLuong. It then invites
 * him, sends a line in the party channel and waits for his reply, and disbands the group from
 * ManDoi. Direct calls to game objects go through trenLuong, and taps go through ChayGame.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Actor;
import game.model.Char;
import game.model.MainChar;
import game.pokemon.HopXacNhan;
import game.pokemon.KenhChat;
import game.pokemon.ManChat;
import game.pokemon.ManDoi;
import game.pokemon.MenuNguCanh;
import game.render.Canvas;
import game.render.screen.GameScr;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chạm Lữ khách (GameScr.doParty), "Mời vào nhóm" (-124/6, 49): Lữ khách vào nhóm (50); tin kênh Nhóm
 * (-124/1 kênh 3) tới Lữ khách và nó đáp; ở ManDoi "Giải tán đội" (50 kiểu 1): không còn nhóm.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NhomTest {
    @Test public void moiVaoNhomNoiRoiGiaiTan() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("nhom1");
        assertTrue(g.choDen(() -> KenhChat.coMayChu, 30000));
        final GameScr gs = Canvas.gameScr;
        final MainChar mc = gs.mainChar;
        // If several actors carry the name, the last one found gets focus; if none does,
        // focusedActor stays as it was.
        ChayGame.trenLuong(() -> {
            for (int i = 0; i < gs.actors.size(); i++) {
                Actor a = (Actor) gs.actors.elementAt(i);
                if (a instanceof Char && "Lữ khách".equals(((Char) a).name)) gs.focusedActor = a;
            }
            gs.doParty();
        });
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof MenuNguCanh, 30000));
        // The invite is expected at index 1 of the context menu.
        assertEquals("Mời vào nhóm", MenuNguCanh.cacLenh()[1]);
        g.cham(640, 273);
        // A party size of 2 means the main character plus the invited actor, with the main
        // character as master.
        assertTrue(g.choDen(() -> Char.party.size() == 2, 30000));
        assertEquals(mc.ID, mc.IDMasterParty);

        g.buoc("tap 1062 35");
        assertTrue(g.choDen(() -> Canvas.currentScreen == ManChat.me && ManChat.me != null, 30000));
        // Choosing the tab, filling the field and sending run in one trenLuong block, so gui()
        // sends to the DOI channel.
        ChayGame.trenLuong(() -> {
            ManChat.moTab(KenhChat.DOI);
            ManChat.me.o.setText("chao nhom");
            ManChat.me.gui();
        });
        // Both the sender name and the exact text must match one line of the DOI channel.
        assertTrue(g.choDen(() -> coDong("Lữ khách", "@nhom1 chao nhom"), 30000));
        ChayGame.trenLuong(() -> ManChat.me.dong());

        ChayGame.trenLuong(() -> ManDoi.mo(0));
        assertTrue(g.choDen(() -> Canvas.currentScreen == ManDoi.me, 30000));
        g.cho(500);
        // The snapshots taken before and after disbanding record the ManDoi screen in both states.
        g.chup("nhom");
        g.cham(637, 529);
        assertTrue(g.choDen(() -> Canvas.currentDialog instanceof HopXacNhan, 30000));
        g.cham(733, 433);
        // An empty party list together with IDMasterParty set to -1 is taken to mean there is no
        // group any more.
        assertTrue(g.choDen(() -> Char.party.isEmpty() && mc.IDMasterParty == -1, 30000));
        g.chup("nhom_giai_tan");
    }

    /**
     * Linear scan of the DOI channel lines with an exact match on both ten and noiDung; returns
     * false on an empty list.
     */
    private static boolean coDong(String ten, String chu) {
        Vector v = KenhChat.dong(KenhChat.DOI);
        for (int i = 0; i < v.size(); i++) {
            KenhChat.Dong d = (KenhChat.Dong) v.elementAt(i);
            if (ten.equals(d.ten) && chu.equals(d.noiDung)) return true;
        }
        return false;
    }
}
