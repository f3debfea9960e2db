/*
 * Feeds hand-built server payloads to MessageHandler and checks how the quest lists and NPC menu
 * change. datLai installs a fake session that keeps every outgoing Message in gui, and it also
 * installs a fresh Menu and GameScr. Each test writes fields into o in the exact order the reader
 * consumes them. doc then wraps those bytes in a Message with the given command and dispatches it.
 * DataInput has no framing, so a field missing from nhiemVu would shift every later read.
 */
package game.networklogic;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayHtbb;

import game.model.Command;
import game.model.Quest;
import game.render.Canvas;
import game.render.screen.GameScr;
import game.render.screen.Menu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.microedition.lcdui.NenAndroid;

import network.IMessageHandler;
import network.ISession;
import network.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Gói thế giới đọc vào game: sổ nhiệm vụ thay cả danh sách, mục tiêu theo loại; menu NPC gửi lựa chọn về. */
@RunWith(ChayHtbb.class)
public class DocTheGioiTest {
    /**
     * datLai never clears this list, so the assertions look only at lastElement.
     */
    private final Vector gui = new Vector();
    private ByteArrayOutputStream b;
    private DataOutputStream o;

    @Before public void datLai() {
        b = new ByteArrayOutputStream();
        o = new DataOutputStream(b);
        GameService.gI().setSession(new ISession() {
            public boolean isConnected() { return true; }
            public void connect(String host, String port) { }
            public void sendMessage(Message m) { gui.addElement(m); }
            public void close() { }
            public void setHandler(IMessageHandler h) { }
        });
        Canvas.menu = new Menu();
        NenAndroid.ungDung = RuntimeEnvironment.getApplication();
        Canvas.gameScr = new GameScr();
    }

    private void doc(int lenh) throws Exception {
        // Message has no public constructor taking a command and a payload, so reflection opens
        // this one.
        Constructor<Message> c = Message.class.getDeclaredConstructor(byte.class, byte[].class);
        c.setAccessible(true);
        MessageHandler.gI().read(c.newInstance((byte) lenh, b.toByteArray()));
        // Clears the buffer so the next packet starts empty; without this, a second doc would
        // resend the earlier bytes as well.
        b.reset();
    }

    private void nhiemVu(int ngan, int id, int loai, int[] muc) throws IOException {
        o.writeByte(ngan);
        o.writeShort(id);
        o.writeByte(0);
        o.writeByte(loai);
        o.writeByte(2);
        o.writeUTF("NV" + id);
        o.writeUTF("");
        o.writeUTF("");
        o.writeShort(0);
        o.writeShort(1);
        o.writeShort(0);
        o.writeByte(1);
        o.writeUTF("1Chào");
        o.writeByte(0);
        o.writeByte(1);
        // These three shorts are read according to loai. For TYPE_GET_ITEM the test expects muc[1]
        // as totalItemGet[0] and muc[2] as allItemGet[0]. For TYPE_KILL_MONS it expects muc[0] as
        // idMonsKill[0] and muc[1] as totalMonskill[0].
        for (int i = 0; i < 3; i++) o.writeShort(muc[i]);
        o.writeUTF("");
        o.writeUTF("");
        o.writeUTF("");
        o.writeByte(0);
    }

    @Test public void soNhiemVuThayCaDanhSachVaMucTieuTheoLoai() throws Exception {
        GameScr.mainQuest = new Quest(9);
        GameScr.allQuestCanReceive.addElement(new Quest(8));
        // The leading byte is the number of quest records that follow, here 2.
        o.writeByte(2);
        nhiemVu(1, 5, Quest.TYPE_GET_ITEM, new int[] {0, 3, 1});
        nhiemVu(3, 6, Quest.TYPE_KILL_MONS, new int[] {2, 5, 0});
        doc(-64);
        // The Quest(9) and Quest(8) set up beforehand are both gone, because the packet replaces
        // the whole list. Record 5 (byte 1) becomes subQuest, and record 6 (byte 3) is the only
        // quest left that can be received.
        assertNull(GameScr.mainQuest);
        Quest phu = GameScr.subQuest;
        assertEquals(5, phu.idQuest);
        assertEquals(1, phu.idNpcResponse);
        assertEquals(3, phu.totalItemGet[0]);
        assertEquals(1, phu.allItemGet[0]);
        assertNull(phu.idMonsKill);
        assertEquals(1, GameScr.allQuestCanReceive.size());
        Quest moi = (Quest) GameScr.allQuestCanReceive.elementAt(0);
        assertEquals(6, moi.idQuest);
        assertEquals(2, moi.idMonsKill[0]);
        assertEquals(5, moi.totalMonskill[0]);
        assertEquals("1Chào", moi.content.elementAt(0));
        // danh sách rỗng xoá hết
        o.writeByte(0);
        doc(-64);
        assertNull(GameScr.subQuest);
        assertTrue(GameScr.allQuestCanReceive.isEmpty());
    }

    @Test public void menuNpcGuiLaiNpcMenuVaViTriChon() throws Exception {
        o.writeShort(-528);
        o.writeByte(2);
        o.writeByte(2);
        o.writeUTF("Cá chép (bậc 1) x2");
        o.writeUTF("Mồi câu");   // không có số lượng: menu thường, không phải lưới túi
        doc(-30);
        assertTrue(Canvas.menu.showMenu);
        assertEquals(2, Canvas.menu.menuItems.size());
        Command c = (Command) Canvas.menu.menuItems.elementAt(1);
        assertEquals("Mồi câu", c.caption);
        // Running the second item's action sends command -30 back. Its payload echoes the short
        // -528 and the byte 2, then the chosen index 1.
        c.action.perform();
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(((Message) gui.lastElement()).getData()));
        assertEquals(-30, ((Message) gui.lastElement()).command);
        assertEquals(-528, d.readShort());
        assertEquals(2, d.readByte());
        assertEquals(1, d.readByte());
    }
}
