/*
 * Checks the login path for the account name showagentpro. After typing only that name and
 * pressing the confirm point, a message box must open within three seconds while Session_ME stays
 * disconnected.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.pokemon.HopThongBao;
import network.Session_ME;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Tài khoản 'showagentpro' không đăng nhập mà hiện hộp thông tin bản. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThongTinBanTest {
    @Test public void showagentproHienThongTinBan() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.choMan(game.render.screen.LoginScr.class);
        g.cham(1027, 410);
        g.go("showagentpro");
        g.cham(1027, 600);
        assertTrue(g.choDen(HopThongBao::dangMo, 3000));
        // The box alone is not enough: this check shows the name was handled on the client without
        // opening a network session.
        assertFalse(Session_ME.gI().isConnected());
    }
}
