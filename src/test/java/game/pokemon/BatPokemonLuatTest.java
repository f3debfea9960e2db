/*
 * Checks the catch rules in BatPokemon by calling its static methods directly: which ball is used,
 * how catch results go into the dex, and when a thrown ball still holds the monster. All of
 * BatPokemon's state is static and shared, so datLai resets the priority, selection, ball order,
 * throw list, dex and caught count before every test.
 */
package game.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayHtbb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Luật bắt Pokémon: chọn bóng theo thứ tự ưu tiên, kết quả ném vào Pokédex, bóng còn giữ quái. */
@RunWith(ChayHtbb.class)
public class BatPokemonLuatTest {
    /**
     * The names are listed in ball-id order, so ids 1, 2 and 3 pair with TEN[0], TEN[1] and
     * TEN[2].
     */
    static final String[] TEN = {"Poké Ball", "Great Ball", "Ultra Ball"};

    @Before public void datLai() {
        BatPokemon.daNapUuTien = true;
        BatPokemon.uuTien = BatPokemon.THU_TU[0];
        BatPokemon.bongChon = 0;
        BatPokemon.bongThuTu = new int[0];
        BatPokemon.NEM.removeAllElements();
        BatPokemon.DEX.clear();
        BatPokemon.soDaBat = 0;
    }

    @Test public void bongTheoThuTuUuTienVaGiuLoaiDangCam() {
        // With counts 5, 0 and 2 for ids 1, 2 and 3, the default order picks index 2. The second
        // order picks index 0. With every count at 0 the result is -1, and the HUD label still
        // shows the first ball with ×0.
        BatPokemon.datBong(new int[] {1, 2, 3}, TEN, new int[] {5, 0, 2});
        assertEquals(2, BatPokemon.bongSeDung());            // Ultra trước
        BatPokemon.uuTien = BatPokemon.THU_TU[1];             // Poké > Great > Ultra
        assertEquals(0, BatPokemon.bongSeDung());
        BatPokemon.datBong(new int[] {1, 2, 3}, TEN, new int[] {0, 0, 0});
        assertEquals(-1, BatPokemon.bongSeDung());
        assertEquals("Poké Ball ×0", BatPokemon.nhanNutHud());

        // dòng đang cầm đi theo mã bóng khi danh sách đổi thứ tự; hết thì sang dòng còn bóng
        BatPokemon.datBong(new int[] {1, 2, 3}, TEN, new int[] {1, 1, 1});
        // Selecting index 1 holds ball id 2. After the list is reversed, bongThuTu[bongChon] still
        // gives id 2. Once only id 1 has balls left, the selection moves to its new index, 2.
        BatPokemon.bongChon = 1;
        BatPokemon.datBong(new int[] {3, 2, 1}, new String[] {TEN[2], TEN[1], TEN[0]}, new int[] {1, 1, 1});
        assertEquals(2, BatPokemon.bongThuTu[BatPokemon.bongChon]);
        BatPokemon.datBong(new int[] {3, 2, 1}, new String[] {TEN[2], TEN[1], TEN[0]}, new int[] {0, 0, 4});
        assertEquals(2, BatPokemon.bongChon);
    }

    @Test public void ketQuaBatGhiPokedexMotLanMoiLoai() {
        BatPokemon.batDau((short) 7, (short) 1, 3, true);
        // Two results for species 16 from thrower 7 count it only once: soDaBat stays 1, and its
        // dex flags combine to 2 | 4.
        BatPokemon.ketQua((short) 7, (short) 1, 3, 1, 3, 16, false);
        BatPokemon.batDau((short) 7, (short) 2, 3, true);
        BatPokemon.ketQua((short) 7, (short) 2, 3, 1, 3, 16, true);
        assertEquals(1, BatPokemon.soDaBat);
        assertTrue(BatPokemon.daBat(16));
        assertEquals(2 | 4, BatPokemon.coDex(16));
        // cú ném thoát ra và cú ném của người khác không ghi gì
        BatPokemon.batDau((short) 7, (short) 3, 1, true);
        BatPokemon.ketQua((short) 7, (short) 3, 1, 2, 1, 19, false);
        BatPokemon.ketQua((short) 9, (short) 4, 1, 1, 3, 10, false);
        assertFalse(BatPokemon.daBat(19));
        assertFalse(BatPokemon.daBat(10));
        assertEquals(1, BatPokemon.soDaBat);
    }

    @Test public void bongGiuQuaiTheoKetQuaVaSoLanLac() {
        // With t0 = 0, the ball is outside the target until BAY_MS and inside from BAY_MS on. For
        // kq 2 with two shakes it stays inside until BAY_MS + 2 * LAC_MS, for kq 1 it stays
        // indefinitely, and for kq 3 it is out even at BAY_MS.
        BatPokemon.Nem ne = new BatPokemon.Nem();
        ne.t0 = 0;
        assertFalse(BatPokemon.dangTrongBong(ne, BatPokemon.BAY_MS - 1));   // còn bay
        assertTrue(BatPokemon.dangTrongBong(ne, BatPokemon.BAY_MS));        // chờ kết quả
        ne.kq = 2;
        ne.lac = 2;
        ne.tKq = 0;
        long dat = BatPokemon.BAY_MS;
        assertTrue(BatPokemon.dangTrongBong(ne, dat + 2 * BatPokemon.LAC_MS - 1));
        assertFalse(BatPokemon.dangTrongBong(ne, dat + 2 * BatPokemon.LAC_MS));
        ne.kq = 1;
        assertTrue(BatPokemon.dangTrongBong(ne, dat + 100 * BatPokemon.LAC_MS));
        ne.kq = 3;
        assertFalse(BatPokemon.dangTrongBong(ne, dat));
    }
}
