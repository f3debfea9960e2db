package com.prisavik.pokemon;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import game.model.Sound;
import game.pokemon.AmThanh;
import game.render.Canvas;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** onPause thả phím đang giữ và dừng nhạc tiêu đề; onResume chạy tiếp đúng game cũ, nhạc tiếp tục. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TamDungTest {
    @Test public void tamDungRoiChayTiep() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.choMan(game.render.screen.LoginScr.class);
        assertEquals(AmThanh.N_TIEU_DE, Sound.me.nhacDangMuon());
        Field tamDung = Sound.class.getDeclaredField("tamDung");
        tamDung.setAccessible(true);
        g.hoatDong.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        g.cho(200);
        assertTrue(Canvas.keyHold[8]);
        Canvas c = Canvas.instance;
        g.hoatDong.onPause();
        g.cho(300);
        assertFalse(Canvas.keyHold[8]);
        assertTrue(tamDung.getBoolean(Sound.me));
        g.hoatDong.onResume();
        int tick = Canvas.gameTick;
        g.cho(500);
        assertSame(c, Canvas.instance);
        assertTrue(Canvas.gameTick > tick);
        assertFalse(tamDung.getBoolean(Sound.me));
    }
}
