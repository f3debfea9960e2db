package game.render.screen;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayHtbb;
import game.model.Sound;
import javax.microedition.lcdui.NenAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Cài đặt giữ trong RMS được đọc lại ở lần chạy sau: giá trị hợp lệ dùng ngay, giá trị ngoài khoảng
 * giữ mặc định (hiệu ứng) hoặc bị kẹp (âm lượng).
 */
@RunWith(ChayHtbb.class)
public class CaiDatRmsTest {
    @Test public void docLaiCaiDatRms() throws Exception {
        NenAndroid.ungDung = RuntimeEnvironment.getApplication();
        // Out-of-range entries leave that effect at its default instead of being taken, so not
        // every expected value below matches this string.
        RMS.saveRMSString("htbbhu", "5,9,0");
        RMS.saveRMSString("htbbti", "1");
        // (byte) 200 is -56, so the volume is clamped up to 0 rather than down to 100.
        RMS.saveRMS("htbbAm", new byte[] {1, 0, (byte) 200});

        HieuUng.nap();
        assertEquals(5, HieuUng.diChuyen);
        assertEquals(1, HieuUng.manHinh);
        assertEquals(2, HieuUng.matDo);

        assertFalse(TienIch.anThongBao("x"));
        assertTrue(TienIch.tatThongBao);

        Sound s = new Sound();
        s.napCaiDat();
        assertTrue(s.batNhac);
        assertFalse(s.batHieuUng);
        assertEquals(0, s.amLuong);
        assertEquals(1, s.isPlaying);
    }
}
