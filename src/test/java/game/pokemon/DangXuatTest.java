package game.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;
import game.model.Command;
import game.render.Canvas;
import game.render.screen.ServerListScr;
import network.Session_ME;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Menu > Tiện ích > Đăng xuất trong game: ngắt kết nối, về danh sách máy chủ. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DangXuatTest {
    /** vị trí mục ten trong menu đang mở, -1 khi không có */
    private static int viTri(String ten) {
        // A match counts only while this menu is the open dialog, so a closed menu left in
        // MenuNguCanh.me returns -1.
        MenuNguCanh m = MenuNguCanh.me;
        for (int i = 0; m != null && Canvas.currentDialog == m && i < m.lenh.size(); i++)
            if (ten.equals(((Command) m.lenh.elementAt(i)).caption)) return i;
        return -1;
    }

    /** chờ menu có mục ten rồi chọn nó như một lần chạm (mục có thể nằm ở trang sau) */
    private static void chon(ChayGame g, String ten) {
        assertTrue(ten, g.choDen(() -> viTri(ten) >= 0, 10000));
        // The choice runs on the game thread, and the index is looked up again there in case the
        // page has changed.
        ChayGame.trenLuong(() -> MenuNguCanh.me.lam(viTri(ten)));
    }

    @Test public void dangXuatVeDanhSachMayChu() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("binho");
        assertTrue(Session_ME.gI().connected);
        // Key -6 opens the in-game menu.
        g.phim(-6);
        chon(g, "Tiện ích");
        chon(g, "Đăng xuất");
        assertTrue(g.choDen(() -> Canvas.currentScreen == ServerListScr.gI(), 10000));
        // Logging out must also drop the session, not just change the screen.
        assertFalse(Session_ME.gI().connected);
    }
}
