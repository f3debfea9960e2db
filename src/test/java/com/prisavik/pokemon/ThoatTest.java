/*
 * Sets the mock server's update versions, logs in until the CapNhat dialog appears, and taps exit.
 * It then checks that the activity is finishing and, after idling the main looper, that the
 * process was killed.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

/** 'Thoát game' gọi notifyDestroyed: MIDlet.khiThoat đóng Activity rồi kết thúc tiến trình. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThoatTest {
    @Test public void thoatGameDongActivity() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        // A chained assignment gives banMoi and banToiThieu the same value; with these values the
        // login must end in the CapNhat dialog that the test waits for.
        g.mayChu.capNhat.banMoi = g.mayChu.capNhat.banToiThieu = 919;
        g.choMan(game.render.screen.LoginScr.class);
        g.cham(1027, 410);
        g.go("ash");
        g.cham(1027, 490);
        g.go("123456");
        g.cham(1027, 600);
        assertTrue(g.choDen(() -> game.render.Canvas.currentDialog instanceof game.pokemon.CapNhat && game.pokemon.CapNhat.VUA_VE[2] > 0, 5000));
        g.cham(488, 481);
        assertTrue(g.choDen(g.hoatDong::isFinishing, 3000));
        // Advances the main looper by 300 ms so that work posted after finish() runs before
        // wasKilled is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
