package game.pokemon;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import org.junit.Test;

/** ChuDe.cat: nhãn một ký tự không bị thay bằng dấu ba chấm rộng hơn nó; chữ dài vẫn bị cắt. */
public class ChuDeCatTest {
    @Test public void nhanNganKhongThanhBaCham() {
        ChuPokemon.KhongDoi = true;
        // Đo như ChuApk ở nút 18 px của bảng tiềm năng: '+' rộng 7, '…' rộng 8, chỗ còn 6.
        ChuUI.bo = new ChuUI() {
            public void ve(Graphics g, String s, int x, int y, float adv, int fl, int clip, int colIdx) {}
            public int rong(String s, float adv, int colIdx) { return s.equals("…") ? 8 : 7 * s.length(); }
            public int cao(float adv) { return 11; }
        };
        // '+' (7) overflows the room of 6, but '…' (8) is wider still, so the single character is
        // kept. "Tăng" is 28 wide; "T…" is 7 + 8 = 15 and fits in 20.
        assertEquals("+", ChuDe.cat("+", 4, 6));
        assertEquals("T…", ChuDe.cat("Tăng", 4, 20));
    }
}
