/*
 * Sends hand-built messages straight to MessageHandler.onMessage after the game has started. It
 * uses the receive counters of KhoaMap, HocChieu and TrangChieu to prove routing. Each module's
 * command must raise only that module's counter. Core command 3, carrying a UTF string, must leave
 * all three counters unchanged and open the message box itself.
 */
package network;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;

import game.networklogic.MessageHandler;
import game.pokemon.HocChieu;
import game.pokemon.HopThongBao;
import game.pokemon.KhoaMap;
import game.pokemon.TrangChieu;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Bộ xử lý trao gói của một mô-đun cho đúng bộ đọc của mô-đun đó, không cho mô-đun khác; gói lõi nó tự đọc. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChuyenGoiTest {
    /**
     * Wraps a command byte and raw payload into a Message exactly as the handler receives it.
     */
    private static Message goi(int lenh, byte[] du) {
        return new Message((byte) lenh, du);
    }

    /** số gói KhoaMap, HocChieu, TrangChieu đã đọc */
    private static int[] dem() {
        // Counters are static and keep growing across earlier activity, so the test compares
        // against this snapshot rather than zero.
        return new int[] { KhoaMap.soNhan, HocChieu.soNhan, TrangChieu.soGoi };
    }

    @Test public void moiGoiToiDungBoDoc() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.cho(3000);
        MessageHandler h = MessageHandler.gI();
        int[] truoc = dem();
        h.onMessage(goi(KhoaMap.LENH, new byte[] { 0, 0, 0 }));
        assertArrayEquals(new int[] { truoc[0] + 1, truoc[1], truoc[2] }, dem());
        h.onMessage(goi(HocChieu.LENH, new byte[] { 1, 0 }));
        assertArrayEquals(new int[] { truoc[0] + 1, truoc[1] + 1, truoc[2] }, dem());
        // The payload is 3 + 3 * 8 = 27 bytes, with only the first two bytes set.
        byte[] trang = new byte[3 + 3 * 8];
        trang[0] = 1;
        trang[1] = 2;
        h.onMessage(goi(TrangChieu.LENH, trang));
        assertArrayEquals(new int[] { truoc[0] + 1, truoc[1] + 1, truoc[2] + 1 }, dem());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeUTF("Máy chủ bảo trì.");
        assertFalse(HopThongBao.dangMo());
        // No module counter may move here, and the dialog must open, showing the handler read the
        // packet itself.
        h.onMessage(goi(3, b.toByteArray()));
        assertArrayEquals(new int[] { truoc[0] + 1, truoc[1] + 1, truoc[2] + 1 }, dem());
        assertTrue(HopThongBao.dangMo());
    }
}
