package game.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Phím hộp thoại đã nhận chỉ làm một việc: -6 đóng hộp báo sai mật khẩu, không mở thêm menu của màn đăng nhập. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhimHopThoaiTest {
    @Test public void phimDongHopKhongMoMenu() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.mayChu.dangKy("an", "mk1");
        g.choMan(game.render.screen.LoginScr.class);
        g.cham(1027, 410);
        g.go("an");
        g.cham(1027, 490);
        g.go("sai");
        g.cham(1027, 600);
        assertTrue(g.choDen(HopThongBao::dangMo, 10000));
        // The dialog consumes key -6; after a 300 ms wait the same press must not have opened the
        // login menu.
        g.phim(-6);
        assertTrue(g.choDen(() -> !HopThongBao.dangMo(), 5000));
        g.cho(300);
        assertFalse(Canvas.menu.showMenu);
        assertSame(Canvas.loginScr, Canvas.currentScreen);
    }
}
