/*
 * Holds a key down, then calls onPause and onResume directly on the activity. It uses reflection
 * to read Sound's private tamDung flag and checks that the key was released, the music paused and
 * resumed, and the game loop ticked on the same Canvas instance.
 */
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
        // tamDung is private, so it is read through reflection; setAccessible must come before co
        // is used.
        Field tamDung = Sound.class.getDeclaredField("tamDung");
        tamDung.setAccessible(true);
        g.hoatDong.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // Pressing DPAD_DOWN is expected to set keyHold[8]; that is the key onPause must release.
        assertTrue(g.choDen(() -> Canvas.keyHold[8], 3000));
        // The instance is saved so the test can show that resuming reuses it instead of creating a
        // new Canvas.
        Canvas c = Canvas.instance;
        g.hoatDong.onPause();
        assertTrue(g.choDen(() -> !Canvas.keyHold[8] && co(tamDung), 3000));
        g.hoatDong.onResume();
        // The tick is read after onResume; a higher value later proves the loop is running again.
        int tick = Canvas.gameTick;
        assertTrue(g.choDen(() -> Canvas.gameTick > tick && !co(tamDung), 3000));
        assertSame(c, Canvas.instance);
    }

    /**
     * Turns an IllegalAccessException into an AssertionError so a failed reflective read fails the
     * test.
     */
    private static boolean co(Field f) {
        try {
            return f.getBoolean(Sound.me);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
