/*
 * Runs one full login flow against the fake server, with only the account "an"/"mk1" registered.
 * It taps the name, password and submit points on the login screen and tries the wrong password
 * first. The test waits for the server's rejection dialog and checks that the login screen is
 * still current, then dismisses the dialog. It logs in again with the right password and expects
 * an empty character list.
 */
package game.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;
import game.render.Canvas;
import game.render.screen.CharSelectScr;
import game.render.screen.RMS;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Sai mật khẩu thì hiện lời từ chối của máy chủ; đúng thì tới danh sách nhân vật (trống), mật khẩu được nhớ. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DangNhapTest {
    @Test public void saiMatKhauRoiDungMatKhau() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.cho(3000);
        g.mayChu.dangKy("an", "mk1");
        g.cham(1027, 410);
        g.go("an");
        g.cham(1027, 490);
        g.go("sai");
        g.cham(1027, 600);
        assertTrue(g.choDen(() -> HopThongBao.dangMo()
                && "Sai tên tài khoản hoặc mật khẩu.".equals(HopThongBao.me.noiDung), 10000));
        assertSame(Canvas.loginScr, Canvas.currentScreen);
        g.cham(640, 433);
        assertTrue(g.choDen(() -> !HopThongBao.dangMo(), 5000));
        g.cham(1027, 490);
        g.go("mk1");
        // This tap comes before the second submit, and it is what leads to the record checked at
        // the end.
        g.cham(830, 544);
        g.cham(1027, 600);
        assertTrue(g.choDen(() -> CharSelectScr.me != null && Canvas.currentScreen == CharSelectScr.me, 10000));
        assertEquals(0, CharSelectScr.me.charInfos.length);
        // The "nqshlogin" record is read back in its write order: a boolean (true here), then the
        // user name, then the password.
        DataInputStream nho = new DataInputStream(new ByteArrayInputStream(RMS.loadRMS("nqshlogin")));
        assertTrue(nho.readBoolean());
        assertEquals("an", nho.readUTF());
        assertEquals("mk1", nho.readUTF());
    }
}
