/*
 * Records the ball order name, weather quality and rain color before the test, then opens the
 * quick menu by taps. It taps eight cells that toggle each setting. Every recorded value must
 * differ afterwards, and the hidden-button, sound and weather choices must be stored in RMS. Key
 * -7 closes the menu.
 */
package game.render.screen;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;
import game.model.Sound;
import game.pokemon.BatPokemon;
import game.pokemon.NgamTay;
import game.pokemon.ThoiTiet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Menu nhanh (Tiện ích & PK → Menu nhanh): bật tắt từng ô, đổi loa, bóng, thời tiết; giữ trong RMS. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuNhanhTest {
    @Test public void doiCaiDatNhanh() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("pika1");
        String bong = BatPokemon.tenThuTu();
        // Loads the saved weather settings first, so the baseline compared later matches what the
        // menu starts from.
        ThoiTiet.napCaiDat();
        int thoiTiet = ThoiTiet.chatLuong;
        boolean mauMua = ThoiTiet.mauMuaBat;
        for (String b : new String[] {"wait 1000", "tap 640 670", "wait 800", "tap 714 271", "wait 800", "tap 640 417", "wait 500"}) g.buoc(b);
        assertTrue(MenuNhanh.mo);
        for (String b : new String[] {"tap 740 282", "tap 540 322", "tap 740 322", "tap 540 362", "tap 740 362",
                "tap 540 402", "tap 740 402", "tap 540 442", "shot menu_nhanh"})
            g.buoc(b);
        assertEquals(1, RMS.loadRMSInt("htbbAnNut"));
        assertTrue(NgamTay.thuCong());
        assertNotEquals(bong, BatPokemon.tenThuTu());
        assertFalse(Sound.me.batNhac);
        assertFalse(Sound.me.batHieuUng);
        assertEquals(100, Sound.me.amLuong);
        // The stored sound record holds three bytes: music, effects and volume. They mirror the
        // three Sound fields asserted just above.
        assertArrayEquals(new byte[] {0, 0, 100}, RMS.loadRMS("htbbAm"));
        assertNotEquals(thoiTiet, ThoiTiet.chatLuong);
        assertNotEquals(mauMua, ThoiTiet.mauMuaBat);
        g.buoc("key -7");
        assertFalse(MenuNhanh.mo);
    }
}
