/*
 * Opens the character screen and the animal tab, then waits for three animals. It locks the first
 * one and releases another, which pays 80 xu. The locked one must stay first. Then it buys one
 * extra slot ticket, and luong must reach 10.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.AnimalInfo;
import game.model.Char;
import game.model.MainChar;
import game.pokemon.ManNhanVat;
import game.pokemon.QuanLyThu;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Tab Thú (-119): khoá Ponyta cấp 5, Thả trùng thả Ponyta cấp 3 lấy 80 xu; Thêm ô mua vé 10 lượng.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThuTest {
    @Test public void khoaThaTrungMuaVe() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("thu1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        MainChar mc = Canvas.gameScr.mainChar;
        g.cham(1003, 38);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManNhanVat, 3000));
        g.cham(1017, 103);
        assertTrue(g.choDen(() -> QuanLyThu.co && Char.animal.size() == 3, 10000));
        // A reference to the first animal is kept so its id can be compared after the list
        // shrinks.
        AnimalInfo giu = (AnimalInfo) Char.animal.elementAt(0);
        g.cham(808, 239);
        assertTrue(g.choDen(() -> QuanLyThu.daKhoa((AnimalInfo) Char.animal.elementAt(0)), 10000));
        g.cham(737, 165);
        g.cham(791, 445);
        // 1080 means the starting balance plus the 80 xu paid for the release. Both conditions are
        // polled together because they arrive in the same reply.
        assertTrue(g.choDen(() -> Char.animal.size() == 2 && mc.charXu == 1080, 10000));
        // The lock is what keeps the first animal out of the release, so its id must still head
        // the list.
        assertEquals(giu.id, ((AnimalInfo) Char.animal.elementAt(0)).id);
        assertEquals(2, QuanLyThu.soThu);
        g.cham(981, 165);
        g.cham(791, 467);
        assertTrue(g.choDen(() -> QuanLyThu.soVe == 1 && mc.luong == 10, 10000));
    }
}
