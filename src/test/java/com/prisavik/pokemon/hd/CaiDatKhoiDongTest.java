/*
 * Writes HUD settings into the htbb_hud preferences before the game starts. It then checks that
 * startup loaded each one: group offsets and scale, effects, vibration, frame rate and both
 * volumes. Finally it enters the world and captures the HUD.
 */
package com.prisavik.pokemon.hd;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;
import game.pokemon.NhipVe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Cài đặt HUD đã lưu trong 'htbb_hud' được dùng ngay từ lần chạy sau: bố trí, hiệu ứng, rung, khung hình, âm lượng. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaiDatKhoiDongTest {
    @Test public void caiDatDaLuuDungKhiKhoiDong() throws Exception {
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("htbb_hud", 0);
        // commit writes synchronously and comes before batDau, because startup reads the stored
        // values only once.
        p.edit().putFloat("g1x", -60f).putFloat("g1y", -20f).putFloat("g2s", 1.3f).putBoolean("hieuUngCao", false)
                .putBoolean("rung", false).putBoolean("khung60", false).putFloat("amNhac", 0.25f)
                .putFloat("amHieuUng", 0.5f).commit();
        ChayGame g = new ChayGame();
        g.batDau();
        assertEquals(-60f, Hud.GX[1], 0f);
        assertEquals(-20f, Hud.GY[1], 0f);
        assertEquals(1.3f, Hud.GS[2], 0f);
        // g1x sets Hud.GX[1]; GX[0] has no stored key and must keep 0.
        assertEquals(0f, Hud.GX[0], 0f);
        assertFalse(Hud.hieuUngCao);
        assertFalse(Hud.rung);
        // khung60 set to false gives 30 frames per second.
        assertEquals(30, NhipVe.fps);
        assertEquals(0.25f, AmThanhHd.amNhac, 0f);
        assertEquals(0.5f, AmThanhHd.amHieuUng, 0f);
        g.vaoTheGioi("pika1");
        g.cho(1000);
        g.chup("hud_lan_sau");
    }
}
