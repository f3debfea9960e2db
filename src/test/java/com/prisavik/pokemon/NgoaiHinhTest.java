/*
 * Opens the Pokémon screen from the HUD, opens its appearance menu and hides the outfit, then
 * waits for a new ngoaiHinh object from the server. It then switches off other players'
 * accessories and checks that NgoaiHinhVe.hien drops and that RMS stores the setting.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.hd.Hud;
import game.model.MainChar;
import game.pokemon.ManNhanVat;
import game.pokemon.NgoaiHinhCua;
import game.pokemon.NgoaiHinhVe;
import game.render.Canvas;
import game.render.screen.RMS;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Nút Ngoại hình của màn Pokémon (NgoaiHinhMenu): ẩn trang phục (-103/0, máy chủ báo lại -102) và
 * tắt phụ kiện người khác (RMS htbbnh).
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NgoaiHinhTest {
    @Test public void anTrangPhucTatPhuKien() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("ngoaihinh1");
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        MainChar mc = Canvas.gameScr.mainChar;
        // ngoaiHinh must be non-null before truoc is taken, because the later check compares
        // references.
        assertTrue(g.choDen(() -> mc.ngoaiHinh != null, 10000));
        NgoaiHinhCua truoc = mc.ngoaiHinh;
        g.cham(1003, 38);
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ManNhanVat, 3000));
        g.cham(320, 103);
        g.cham(991, 599);
        assertTrue(g.choDen(() -> Canvas.menu.showMenu, 3000));
        g.cham(630, 216);
        // A new object, not a changed field, is required, and its an must equal AN_TRANG_PHUC.
        assertTrue(g.choDen(() -> mc.ngoaiHinh != truoc && mc.ngoaiHinh.an == NgoaiHinhCua.AN_TRANG_PHUC, 10000));
        // The menu has to be open again before the second item is tapped.
        assertTrue(g.choDen(() -> Canvas.menu.showMenu, 3000));
        assertTrue(NgoaiHinhVe.hien);
        g.cham(630, 504);
        assertTrue(g.choDen(() -> !NgoaiHinhVe.hien, 3000));
        // Turning accessories off is stored as the string "0" under the RMS key htbbnh.
        assertEquals("0", RMS.loadRMSString("htbbnh"));
    }
}
