package game.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;
import game.render.Canvas;
import game.render.screen.DangKyScr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Đăng ký: máy khách tự chặn tên trống và mật khẩu nhập lại sai; câu đố đến từ máy chủ giả (-DcauDo cố định nó),
 * trả lời sai hay tên đã có thì máy chủ từ chối; đúng thì có tài khoản và về màn đăng nhập.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DangKyTest {
    /**
     * Waits for a message box with exactly this text, taps its OK button and waits for it to
     * close.
     */
    private static void hopBao(ChayGame g, String cau) {
        assertTrue(cau, g.choDen(() -> HopThongBao.dangMo() && cau.equals(HopThongBao.me.noiDung), 10000));
        g.cham(640, 433);
        assertTrue(g.choDen(() -> !HopThongBao.dangMo(), 5000));
    }

    /**
     * Every submission asks the puzzle again through the input dialog: tap the field, type the
     * answer, confirm.
     */
    private static void traLoi(ChayGame g, String dapAn) {
        assertTrue(g.choDen(() -> Canvas.currentDialog == Canvas.inputDlg, 10000));
        g.cham(640, 320);
        g.go(dapAn);
        g.cham(802, 483);
    }

    @Test public void dangKyQuaCauDoCuaMayChu() throws Exception {
        // The fixed puzzle "3+4" makes 7 the correct answer and 8 a wrong one.
        System.setProperty("cauDo", "3+4");
        ChayGame g = new ChayGame();
        g.batDau();
        g.cho(3000);
        // daco is registered beforehand so the server's name-taken refusal can be reached.
        g.mayChu.dangKy("daco", "mk0");
        g.cham(1027, 665);
        assertTrue(g.choDen(() -> Canvas.currentScreen == DangKyScr.gI(), 10000));
        // An empty name is stopped on the client, before anything is sent.
        g.cham(1135, 575);
        hopBao(g, "Vui lòng nhập tên tài khoản muốn đăng ký.");
        g.cham(917, 436);
        g.go("daco");
        g.cham(1135, 436);
        g.go("bi123");
        g.cham(917, 516);
        g.go("bi124");
        g.cham(1135, 575);
        hopBao(g, "Mật khẩu nhập lại không khớp.");
        g.cham(917, 516);
        g.go("bi123");
        g.cham(1135, 575);
        traLoi(g, "8");
        hopBao(g, "Câu trả lời chưa đúng.");
        traLoi(g, "7");
        // A correct answer is still refused when the name is taken; changing the name then
        // succeeds.
        hopBao(g, "Tài khoản daco đã có người dùng.");
        g.cham(917, 436);
        g.go("minh");
        g.cham(1135, 575);
        traLoi(g, "7");
        assertTrue(g.choDen(() -> Canvas.currentScreen == Canvas.loginScr, 10000));
        // After success the login screen has the new name filled in, and the server refuses to
        // register it a second time.
        assertEquals("minh", Canvas.loginScr.tfUser.getText());
        assertFalse(g.mayChu.dangKy("minh", "khac"));
    }
}
