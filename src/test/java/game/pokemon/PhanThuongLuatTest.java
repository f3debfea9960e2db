/*
 * Plain JUnit with no Robolectric: each case checks `PhanThuong.tach` on one message. Every
 * expected row is {code, amount}, where -1 is xu, -2 is lượng and -100 is kinh nghiệm, in the
 * order the items appear in the message.
 */
package game.pokemon;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

/** PhanThuong tách phần thưởng khỏi lời báo của máy chủ: tiền, lượng, kinh nghiệm và số lượng,
 * trước hay sau tên. */
public class PhanThuongLuatTest {
    @Test public void tachTienVaKinhNghiem() {
        assertMuc(PhanThuong.tach("Nhận quà: +500 xu."), new long[][] {{-1, 500}});
        // The dot in "1.000" is a thousands separator, so the amount is 1000.
        assertMuc(PhanThuong.tach("Hoàn thành nhiệm vụ, phần thưởng: 1.000 xu, 5 lượng và 200 kinh nghiệm"),
                new long[][] {{-1, 1000}, {-2, 5}, {-100, 200}});
        // Same items with the amount written after the name instead of before it.
        assertMuc(PhanThuong.tach("Phần thưởng: Xu 500, Kinh nghiệm 1.200"), new long[][] {{-1, 500}, {-100, 1200}});
    }

    private static void assertMuc(Vector v, long[][] mong) {
        assertEquals(mong.length, v.size());
        for (int i = 0; i < mong.length; i++) {
            PhanThuong.Muc m = (PhanThuong.Muc) v.elementAt(i);
            // The code is compared as an `Integer` and the amount as a `long`.
            assertEquals(Integer.valueOf((int) mong[i][0]), m.o);
            assertEquals(mong[i][1], m.so);
        }
    }
}
