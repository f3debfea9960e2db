/*
 * Sends item packets through MessageHandler and checks where the items end up: trade lists,
 * another player's worn items, or the inventory and gem lists. datLai resets the shared statics
 * before each test: main character ID 7, an empty inventory, a single item template, and three
 * potions. mon writes one item record in wire order, and doc dispatches the bytes under a command
 * number, as the trade (66), wear (-3), attribute (21) and inventory (29) tests do.
 */
package game.networklogic;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayHtbb;

import game.model.Char;
import game.model.GemTemplate;
import game.model.InfoAttributeItem;
import game.model.ItemInInventory;
import game.model.MainChar;
import game.model.ItemTemplate;
import game.model.Potion;
import game.pokemon.LuoiTui;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;
import game.render.screen.Menu;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.microedition.lcdui.NenAndroid;

import network.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Gói đồ đọc vào game: thuốc đang đưa trong giao dịch, chỉ số món người khác mặc, nguyên liệu khoá tách riêng. */
@RunWith(ChayHtbb.class)
public class DocVatPhamTest {
    private ByteArrayOutputStream b;
    private DataOutputStream o;

    @Before public void datLai() {
        b = new ByteArrayOutputStream();
        o = new DataOutputStream(b);
        NenAndroid.ungDung = RuntimeEnvironment.getApplication();
        Canvas.gameScr = new GameScr();
        Canvas.menu = new Menu();
        Canvas.gameScr.mainChar.ID = 7;
        Char.inventory = new Vector();
        ItemTemplate khan = new ItemTemplate();
        khan.name = "Khăn";
        Res.itemTemplates.removeAllElements();
        Res.itemTemplates.addElement(new ItemTemplate[] {khan});
        // Each potion's id equals its array index. A potion entry with id byte 2 therefore updates
        // listPotion[2], which is the one the trade test checks.
        MainChar.listPotion = new Potion[3];
        for (int i = 0; i < 3; i++) {
            MainChar.listPotion[i] = new Potion();
            MainChar.listPotion[i].id = (short) i;
        }
    }

    private void doc(int lenh) throws Exception {
        Constructor<Message> c = Message.class.getDeclaredConstructor(byte.class, byte[].class);
        c.setAccessible(true);
        MessageHandler.gI().read(c.newInstance((byte) lenh, b.toByteArray()));
        b.reset();
    }

    /**
     * Only the id and the lock byte vary between records; the inventory test passes lock 1 and
     * reads it back on the item.
     */
    private void mon(int id, int lock) throws IOException {
        o.writeShort(id); o.writeShort(0); o.writeByte(0); o.writeByte(0); o.writeByte(3); o.writeByte(1);
        o.writeShort(0); o.writeShort(100); o.writeShort(1000); o.writeShort(1); o.writeByte(lock); o.writeByte(0);
    }

    @Test public void thuocDangDuaKhongConTrongSoDuaDuocVaHetKhiGiaoDichXong() throws Exception {
        MainChar mc = Canvas.gameScr.mainChar;
        mc.isTrade = true;
        o.writeByte(2);
        // Trade payload: the test expects item 11 first, then a potion entry with id 2 and count
        // 3. That count sets both the potion's number in tItems and listPotion[2].numTrade, while
        // listPotion[1] stays untouched.
        o.writeByte(2); o.writeByte(0); mon(11, 0); o.writeByte(1); o.writeByte(2); o.writeShort(3);
        o.writeByte(1); o.writeByte(0); mon(12, 0);
        doc(66);
        assertEquals(2, mc.tItems.size());
        assertEquals(3, ((Potion) mc.tItems.elementAt(1)).number);
        assertEquals(3, MainChar.listPotion[2].numTrade);
        assertEquals(0, MainChar.listPotion[1].numTrade);
        assertEquals(12, ((ItemInInventory) mc.rItems.elementAt(0)).itemID);
        // Subtype 3 closes the trade: isTrade goes false, both trade lists empty, and numTrade
        // drops back to 0.
        o.writeByte(3);
        doc(66);
        assertFalse(mc.isTrade);
        assertEquals(0, mc.tItems.size() + mc.rItems.size());
        assertEquals(0, MainChar.listPotion[2].numTrade);
    }

    @Test public void chiSoToiDungMonNguoiKhacDangMac() throws Exception {
        Char mai = new Char();
        mai.ID = 40;
        Canvas.gameScr.actors.addElement(mai);
        // Char 40 gets one worn item, 21, so the attribute packet below has an item it can match.
        o.writeShort(40); o.writeShort(1); mon(21, 0); o.writeByte(0);
        doc(-3);
        ItemInInventory cuaMai = (ItemInInventory) mai.wearingItems.elementAt(0);
        // The attribute packet for char 40, item 21 carries one pair (4, 5), and the test reads 5
        // back as the attribute value.
        o.writeShort(40); o.writeShort(21); o.writeByte(1); o.writeShort(4); o.writeShort(5);
        doc(21);
        assertTrue(cuaMai.isEnoughData);
        assertEquals(5, ((InfoAttributeItem) cuaMai.allAttribute.elementAt(0)).getValueAtt());
        // món không ai có: bỏ qua, không đọc lố
        o.writeShort(40); o.writeShort(99); o.writeByte(1); o.writeShort(4); o.writeShort(5);
        // Item 99 matches nothing. The reader must still consume exactly this packet, and the worn
        // item keeps one attribute.
        doc(21);
        assertEquals(1, cuaMai.allAttribute.size());
    }

    @Test public void nguyenLieuKhoaVaVatPhamDacBietTachRieng() throws Exception {
        o.writeShort(1); mon(31, 1);
        o.writeShort(1); o.writeShort(0); o.writeShort(0); o.writeShort(5);
        o.writeShort(1); o.writeShort(1); o.writeShort(101); o.writeShort(2);
        o.writeShort(1); o.writeShort(10); o.writeShort(10); o.writeShort(1);
        // Expected result: the locked item 31 goes into the inventory, the locked gem with rID 101
        // goes into gemItemKhoa separately from gemItem, and the shop entry counts as special for
        // LuoiTui.
        doc(29);
        assertEquals(1, Char.inventory.size());
        assertEquals(1, ((ItemInInventory) Char.inventory.elementAt(0)).lock);
        GemTemplate khoa = (GemTemplate) MainChar.gemItemKhoa.elementAt(0);
        assertTrue(khoa.lock);
        assertEquals(101, khoa.rID);
        assertTrue(LuoiTui.laKhoa(khoa));
        assertFalse(LuoiTui.laKhoa(MainChar.gemItem.elementAt(0)));
        assertTrue(LuoiTui.laDacBiet(MainChar.shopItem.elementAt(0)));
        assertEquals(4, LuoiTui.soDung());
    }
}
