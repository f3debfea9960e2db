package game.render.screen;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;
import game.render.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Menu hiệu ứng (Tiện ích & PK → Hiệu ứng): đổi vệt đi, mật độ (chạm rồi phím), rồi tắt hết; giữ trong RMS 'htbbhu'. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HieuUngTest {
    @Test public void doiVaTatHieuUng() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("pika1");
        // The density row is tapped first and then changed with key -5, so the change comes from
        // the keys, not the tap.
        for (String b : new String[] {"wait 1000", "tap 640 670", "wait 800", "tap 714 271", "wait 800", "tap 640 345",
                "wait 500", "tap 640 273", "wait 500", "tap 640 417", "wait 500", "key -5", "wait 500", "shot hieu_ung"})
            g.buoc(b);
        assertEquals(2, HieuUng.diChuyen);
        assertEquals(1, HieuUng.matDo);                     // phím chọn ở lại hàng Mật độ vừa đổi
        assertNotNull(Canvas.currentDialog);
        // Turning everything off zeroes diChuyen and manHinh but leaves matDo at 1, which is why
        // the saved string is "0,0,1".
        g.buoc("tap 640 489");
        g.cho(500);
        assertEquals(0, HieuUng.diChuyen);
        assertEquals(0, HieuUng.manHinh);
        assertEquals("0,0,1", RMS.loadRMSString("htbbhu"));
        assertNull(Canvas.currentDialog);
    }
}
