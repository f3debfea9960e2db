/*
 * Makes the fake server offer version 919 as both newest and minimum with a corrupt file, then
 * logs in and taps the download button. It expects the background download to end in an error
 * naming SHA-256, no activity to be started, an empty cache folder, and the dialog to switch to
 * its two retry buttons.
 */
package game.pokemon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Tệp tải về không khớp SHA-256: bị bỏ, không trao cho trình cài, khung báo lỗi và cho thử lại. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CapNhatTepHongTest {
    @Test public void tepSaiShaBiTuChoi() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.mayChu.capNhat.banMoi = 919;
        g.mayChu.capNhat.banToiThieu = 919;
        g.mayChu.capNhat.tepHong = true;
        g.buoc("allowinstall");
        CapNhatBatBuocTest.dangNhap(g);
        // The second button label shows the dialog is in its offer-to-download state.
        assertTrue(g.choDen(() -> CapNhat.dangMo() && "Tải bản mới".equals(CapNhat.hienTai().nut2[1]), 5000));
        g.cham(790, 481);
        g.choDen(() -> CapNhat.hienTai().trangThai() == CapNhatNen.LOI, 10000);
        assertEquals(CapNhatNen.LOI, CapNhat.hienTai().trangThai());
        assertTrue(CapNhat.nen().loi().contains("SHA-256"));
        g.cho(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String[] con = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cap_nhat").list();
        // File.list() returns null when the folder does not exist, so that counts as zero files.
        assertEquals(0, con == null ? 0 : con.length);
        assertTrue(g.choDen(() -> Arrays.equals(new String[] {"Mở trang tải", "Thử lại"}, CapNhat.hienTai().nut2), 5000));
    }
}
