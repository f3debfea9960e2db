/*
 * With no in-game downloader set, the mandatory update box's "Tải bản mới" button opens the
 * download URL with ACTION_VIEW. The box stays open afterwards, and its text changes to begin with
 * "Đã mở link tải.".
 */
package game.pokemon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Không có nền tải trong game: Tải bản mới mở link tải bằng trình duyệt; khung bắt buộc ở lại. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CapNhatTrinhDuyetTest {
    @Test public void khongCoNenTaiThiMoTrinhDuyet() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.mayChu.capNhat.banMoi = 919;
        g.mayChu.capNhat.banToiThieu = 919;
        // This has to happen before login, so that the box opened by the login response uses the
        // browser path.
        CapNhat.datNen(null);
        CapNhatBatBuocTest.dangNhap(g);
        assertTrue(g.choDen(() -> CapNhat.dangMo() && "Tải bản mới".equals(CapNhat.hienTai().nut2[1]), 5000));
        g.cham(790, 481);
        Intent mo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mo.getAction());
        assertEquals(CapNhat.hienTai().url, mo.getDataString());
        assertTrue(mo.getDataString().startsWith("http://127.0.0.1:"));
        assertTrue(CapNhat.dangMo());
        assertTrue(CapNhat.hienTai().noiDung(CapNhatNen.CHUA).startsWith("Đã mở link tải."));
    }
}
