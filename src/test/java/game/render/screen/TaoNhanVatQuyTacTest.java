/*
 * Tests the character creation screen's keyboard rules and name length check. moMan connects
 * GameService to the session and installs a new MsgDlg. It sets a one-entry server index and
 * nation 0 before building the screen, because the constructor depends on these statics. In the
 * tests, -2 and -1 move between three rows and -3 and -4 step the value of the selected row. Both
 * movements wrap at the ends.
 */
package game.render.screen;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayHtbb;

import game.networklogic.GameService;
import game.render.Canvas;

import javax.microedition.lcdui.NenAndroid;

import network.Session_ME;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Quy tắc của màn tạo Pokémon: hàng khởi đầu và vùng quay vòng theo phím, tên 4-10 ký tự. */
@RunWith(ChayHtbb.class)
public class TaoNhanVatQuyTacTest {
    private CreateCharScr man;

    @Before public void moMan() {
        NenAndroid.ungDung = RuntimeEnvironment.getApplication();
        GameService.gI().setSession(Session_ME.gI());
        // A new dialog for each test, so isIcon reflects only that test's submission.
        Canvas.msgdlg = new MsgDlg();
        ServerListScr.index_server = new byte[] {0};
        CreateCharScr.selectNation = 0;
        man = new CreateCharScr();
    }

    /**
     * Row steps go 0→1→2→0 with -2 and 0→2 with -1. On row 1, class 0 steps back to 4 and forward
     * through 0 to 1. weaponType follows the class: 7 for class 4 and 4 for class 1. On row 2 the
     * nation flips between 0 and 1 in either direction.
     */
    @Test public void khoiDauVaVungQuayVong() {
        man.keyPress(-2);
        assertEquals(1, man.selected);
        man.keyPress(-4);
        assertEquals(4, man.currentClazz);
        assertEquals(7, man.ch.weaponType);
        man.keyPress(-3);
        assertEquals(0, man.currentClazz);
        man.keyPress(-3);
        assertEquals(1, man.currentClazz);
        assertEquals(4, man.ch.weaponType);

        man.keyPress(-2);
        assertEquals(2, man.selected);
        man.keyPress(-4);
        assertEquals(1, CreateCharScr.selectNation);
        man.keyPress(-4);
        assertEquals(0, CreateCharScr.selectNation);
        man.keyPress(-3);
        assertEquals(1, CreateCharScr.selectNation);
        man.keyPress(-2);
        assertEquals(0, man.selected);
        man.keyPress(-1);
        assertEquals(2, man.selected);
    }

    /**
     * Length 3 and length 11 are refused, while 4 and 10 are sent, so both bounds are inclusive.
     */
    @Test public void tenTuBonDenMuoiKyTu() {
        String[] ten = {"abc", "abcd", "abcdefghij", "abcdefghijk"};
        boolean[] gui = {false, true, true, false};
        for (int i = 0; i < ten.length; i++) {
            man.tfChat.setText(ten[i]);
            man.center.action.perform();
            // gửi đi thì mở hộp chờ (có biểu tượng), bị từ chối thì hộp báo
            assertEquals(ten[i], gui[i], Canvas.msgdlg.isIcon);
        }
    }
}
