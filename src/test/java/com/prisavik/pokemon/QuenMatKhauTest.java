/*
 * Taps the forgot-password link on the login screen and reads the next started activity from
 * Robolectric's shadow application to check the Intent it sent.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** 'Quên mật khẩu?' mở trang của nó qua platformRequest (một Intent VIEW). */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuenMatKhauTest {
    @Test public void moTrangQuenMatKhau() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.choMan(game.render.screen.LoginScr.class);
        g.cham(1179, 544);
        // getNextStartedActivity returns null when nothing was started, so the assertNotNull
        // proves the tap started an activity.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(i);
        // The action must be VIEW and the data string must match the expected page exactly.
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://game.example/quen-mat-khau", i.getDataString());
    }
}
