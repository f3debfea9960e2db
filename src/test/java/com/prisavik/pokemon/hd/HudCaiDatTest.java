/*
 * Drives a running game through a script of HUD taps, drags and screenshots, then checks the
 * static HUD, aiming, frame-rate and music values it left behind. It also checks that the same
 * values were written to the "htbb_hud" SharedPreferences. The steps in buoc run in order, so
 * every assertion sees the state after the last step.
 */
package com.prisavik.pokemon.hd;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;
import game.pokemon.NgamTay;
import game.pokemon.NhipVe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Nút cài đặt của HUD: kéo cụm nút đánh, phóng to, đổi hiệu ứng/rung/ngắm, kéo âm lượng nhạc, 30 khung; lưu vào 'htbb_hud'. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudCaiDatTest {
    @Test public void chinhHudVaLuu() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("pika1");
        // Taken before the script runs, so that the check further down can require the attack
        // cluster to have moved more than 100 px to the left.
        float danhX = Hud.NX[Hud.N_DANH];
        for (String b : new String[] {"tap 1119 38", "drag 1130 560 900 560", "tap 453 254", "tap 640 254", "tap 733 254",
                "tap 826 254", "drag 567 317 450 317", "tap 830 366", "shot hud_chinh", "tap 919 254", "shot hud_xong"})
            g.buoc(b);
        assertFalse(Hud.chinhSua);
        assertEquals(-115f, Hud.GX[1], 3f);
        assertEquals(1.1f, Hud.GS[1], 0.01f);
        assertTrue(Hud.NX[Hud.N_DANH] < danhX - 100);
        assertFalse(Hud.hieuUngCao);
        assertFalse(Hud.rung);
        assertTrue(NgamTay.thuCong());
        assertEquals(30, NhipVe.fps);
        assertTrue(AmThanhHd.amNhac < 0.5f);
        // Mode 0 is Context.MODE_PRIVATE, and it opens the same preferences file the HUD saves to.
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("htbb_hud", 0);
        assertEquals(Hud.GX[1], p.getFloat("g1x", 0f), 0f);
        // The default is true, so a missing "khung60" key fails the check instead of passing it.
        assertFalse(p.getBoolean("khung60", true));
        assertEquals(AmThanhHd.amNhac, p.getFloat("amNhac", 0f), 0f);
    }
}
