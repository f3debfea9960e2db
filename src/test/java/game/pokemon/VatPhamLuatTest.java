/*
 * Tests item rules: equip checks, sell price and unsellable items, the maximum potion purchase,
 * and bag capacity read from the status packet. Before each test, datLai installs a fresh GameScr
 * with a class 0, level 1 main character. It also loads one array of four item templates into
 * Res.itemTemplates. mon(i) points at index i of that array. Tests change mc and static fields
 * such as TrangThaiNguoiChoi.idVe, and the next datLai resets only the character and the
 * templates.
 */
package game.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayHtbb;

import game.model.GemTemp;
import game.model.GemTemplate;
import game.model.ItemInInventory;
import game.model.ItemTemplate;
import game.model.MainChar;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.NenAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Luật của thẻ vật phẩm, Poké Mart và hành trang: mặc được không, giá bán và món không bán, số thuốc mua tối đa, sức chứa túi. */
@RunWith(ChayHtbb.class)
public class VatPhamLuatTest {
    /**
     * Main character of the GameScr created in datLai; it is replaced before every test.
     */
    MainChar mc;

    /**
     * Builds a template with just the fields the rules read: name, type, level and price.
     */
    static ItemTemplate mau(String ten, int loai, int cap, int gia) {
        ItemTemplate t = new ItemTemplate();
        t.name = ten;
        t.type = loai;
        t.level = cap;
        t.price = gia;
        return t;
    }

    /**
     * Only the template index is set, so price, type and level all come from the array loaded in
     * datLai.
     */
    static ItemInInventory mon(int mau) {
        ItemInInventory it = new ItemInInventory();
        it.idTemplate = (short) mau;
        return it;
    }

    @Before public void datLai() {
        // The Android application is set before GameScr is built, which the screen construction
        // depends on.
        NenAndroid.ungDung = RuntimeEnvironment.getApplication();
        Canvas.gameScr = new GameScr();
        mc = Canvas.gameScr.mainChar;
        mc.clazz = 0;
        mc.level = 1;
        Res.itemTemplates.removeAllElements();
        Res.itemTemplates.addElement(new ItemTemplate[] {mau("Khăn", 0, 1, 300), mau("Than lửa", 3, 1, 800),
                mau("Nước thần", 6, 1, 800), mau("Găng", 11, 3, 700)});
    }

    /**
     * The character is class 0. Types 0 and 3 are accepted and type 6 is refused as belonging to
     * another line. Type 11 needs level 3 and is refused until mc.level reaches 3.
     */
    @Test public void chiMacDoCamTayCuaDongMinhKhiDuCap() {
        assertNull(TheVatPham.khongMac(mon(0)));
        assertNull(TheVatPham.khongMac(mon(1)));
        assertEquals("Đồ cầm tay này dành cho dòng Pokémon khác.", TheVatPham.khongMac(mon(2)));
        assertEquals("Cần cấp 3.", TheVatPham.khongMac(mon(3)));
        mc.level = 3;
        assertNull(TheVatPham.khongMac(mon(3)));
    }

    /**
     * A price of 700 sells for 140 unlocked, which is one fifth. With lock 1 it sells for 35, a
     * quarter of that.
     */
    @Test public void giaBanDoKhoaMotPhanTuVaMonKhongBanDuoc() {
        TheVatPham t = new TheVatPham();
        t.nguCanh = TheVatPham.BAN;
        ItemInInventory gang = mon(3);
        t.mon = gang;
        assertEquals(140, t.giaBan());
        assertNull(t.khongBan());
        gang.lock = 1;
        assertEquals(35, t.giaBan());
        t.dangMac = true;
        assertEquals("Tháo ra trước khi bán.", t.khongBan());
        t.dangMac = false;
        // An Integer in mon stands for a potion slot, which is never sellable.
        t.mon = new Integer(1);
        assertTrue(t.khongBan().startsWith("Thuốc không bán"));
        GemTemp da = new GemTemp();
        da.id = 10;
        da.price = 100;
        da.isSell = true;
        Res.gemTemplate.removeAllElements();
        Res.gemTemplate.addElement(da);
        GemTemplate ve = new GemTemplate();
        ve.id = 10;
        MainChar.shopItem.removeAllElements();
        t.mon = ve;
        // A gem whose id differs from TrangThaiNguoiChoi.idVe sells normally; when the ids match,
        // it is refused as an expansion ticket.
        TrangThaiNguoiChoi.idVe = 11;
        assertNull(t.khongBan());
        TrangThaiNguoiChoi.idVe = 10;
        assertTrue(t.khongBan().startsWith("Vé mở rộng không bán được"));
    }

    /**
     * At 60 coins each, 1000 coins buy 16 potions. Holding 990 caps the buy at 999 − 990 = 9. With
     * 10 coins not even one is affordable.
     */
    @Test public void thuocMuaToiDaTheoXuVaGioiHan999() {
        Res.PotionTemplate p = new Res.PotionTemplate();
        p.price = 60;
        Res.potionTemplates = new Res.PotionTemplate[] {p, p};
        mc.charXu = 1000;
        assertEquals(16, ManCuaHang.gI().toiDaThuoc(1));
        mc.potions[1] = 990;
        assertEquals(9, ManCuaHang.gI().toiDaThuoc(1));
        mc.charXu = 10;
        assertEquals(0, ManCuaHang.gI().toiDaThuoc(1));
    }

    /**
     * Builds the player status packet; duoi appends the optional tail that carries bag capacity,
     * its ceiling and the ticket count.
     */
    static DataInputStream trangThai(boolean duoi) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(0); o.writeByte(0);
        o.writeInt(100); o.writeInt(100); o.writeInt(50); o.writeInt(50);
        o.writeLong(1000); o.writeInt(20); o.writeInt(0); o.writeShort(1); o.writeLong(0);
        o.writeByte(0); o.writeShort(4); o.writeShort(0);
        if (duoi) {
            o.writeShort(24); o.writeShort(60); o.writeByte(6); o.writeInt(500); o.writeInt(1); o.writeShort(10); o.writeByte(1);
        }
        return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    /**
     * Without the tail, the capacity comes from the existing character state (84 here with
     * limItemBag 2). With the tail, the packet's 24 and 60 take over and the ticket count becomes
     * 1. The int after the long field lands in mc.luong.
     */
    @Test public void sucChuaTuiTheoDuoiGoiTrangThai() throws IOException {
        mc.limItemBag = 2;
        TrangThaiNguoiChoi.apDung(trangThai(false), mc);
        assertEquals(84, TrangThaiNguoiChoi.sucChua(mc));
        TrangThaiNguoiChoi.apDung(trangThai(true), mc);
        assertEquals(24, TrangThaiNguoiChoi.sucChua(mc));
        assertEquals(60, TrangThaiNguoiChoi.tran(mc));
        assertEquals(1, TrangThaiNguoiChoi.soVe);
        assertEquals(20, mc.luong);
    }
}
