/*
 * Drives combat handling by feeding MessageHandler the packets that helper methods build. The main
 * character gets ID TA and 100 HP on the game thread so that packets naming TA apply to it.
 * Command 7 adds monster QUAI with 40 HP, and command 6 reports hits on it. Command -105 carries
 * status with level and experience. Command 8 reports the main character's death. Each step relies
 * on the state the previous ones left: the monster must exist before hits, and a first -105 must
 * come before the level-up one.
 */
package network;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayGame;
import com.prisavik.pokemon.ChayHtbb;
import com.prisavik.pokemon.hd.HdHieuUng;

import game.model.Actor;
import game.model.Char;
import game.model.MainChar;
import game.model.Monster;
import game.networklogic.MessageHandler;
import game.render.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Luật bộ xử lý cho trận đánh: kết quả đòn (6) đặt máu quái, quái về 0 thì gục; -105 đầu tiên không
 * tính là lên cấp, cấp tăng sau đó thì có hiệu ứng lên cấp; nhân vật chính gục (8) thì vào đếm về
 * nhà, có HP lại (-105) thì đứng dậy.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuatChienDauTest {
    /**
     * TA is the main character's ID and QUAI the monster's; every packet refers to them.
     */
    private static final short TA = 7, QUAI = 5;

    private static void gui(int lenh, ByteArrayOutputStream b) {
        MessageHandler.gI().onMessage(new Message((byte) lenh, b.toByteArray()));
    }

    /**
     * Builds a monster spawn packet; only the current HP field varies, and the other fields are
     * fixed.
     */
    private static ByteArrayOutputStream quai(int hp) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(QUAI);
        d.writeShort(0);
        d.writeShort(100);
        d.writeShort(100);
        d.writeInt(hp);
        d.writeInt(40);
        d.writeByte(2);
        d.writeShort(48);
        d.writeInt(-1);
        return b;
    }

    /**
     * The hit packet names TA as attacker and the monster category and QUAI as target, followed by
     * the damage and the HP left.
     */
    private static ByteArrayOutputStream don(int sat, int conLai) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(TA);
        d.writeByte(0);
        d.writeByte(1);
        d.writeByte(1);
        d.writeByte(Actor.CAT_MONSTER);
        d.writeShort(QUAI);
        d.writeInt(sat);
        d.writeByte(0);
        d.writeInt(conLai);
        return b;
    }

    /**
     * Status packet in the same layout as the short form used in VatPhamLuatTest, with current HP,
     * level and experience variable.
     */
    private static ByteArrayOutputStream trangThai(int hp, int cap, long exp) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(0);
        d.writeByte(0);
        d.writeInt(hp);
        d.writeInt(100);
        d.writeInt(50);
        d.writeInt(50);
        d.writeLong(1000);
        d.writeInt(0);
        d.writeInt(0);
        d.writeShort(cap);
        d.writeLong(exp);
        d.writeByte(0);
        d.writeShort(0);
        d.writeShort(0);
        return b;
    }

    @Test public void donGucLenCapVaVeNha() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.cho(3000);
        final MainChar mc = Canvas.gameScr.mainChar;
        // Fields of the main character are set on the game thread, the same thread that handles
        // packets.
        ChayGame.trenLuong(new Runnable() {
            public void run() {
                mc.ID = TA;
                mc.hp = mc.maxhp = 100;
            }
        });

        gui(7, quai(40));
        Monster q = (Monster) Canvas.gameScr.findActorByID_Cat(QUAI, Actor.CAT_MONSTER);
        // After the first hit realHP equals the remaining field, 28. After the second, damage 30
        // against 28 left still gives exactly 0 and the monster is marked dead.
        gui(6, don(12, 28));
        assertEquals(28, q.realHP);
        gui(6, don(30, 0));
        assertEquals(0, q.realHP);
        assertTrue(q.die);

        // The first status only sets the baseline level. The two-second wait gives any effect time
        // to start before asserting that none plays.
        gui(-105, trangThai(100, 1, 0));
        g.cho(2000);
        assertFalse("-105 đầu tiên không phải lên cấp", HdHieuUng.dangDong());
        // Level rising from 1 to 2 after the baseline counts as a level-up and starts the effect.
        gui(-105, trangThai(100, 2, 120));
        assertEquals(2, mc.level);
        assertTrue("lên cấp", HdHieuUng.dangDong());

        // Death packet from QUAI aimed at TA. It puts the main character into the come-home state.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(QUAI);
        d.writeByte(0);
        d.writeByte(1);
        d.writeShort(TA);
        d.writeInt(100);
        d.writeInt(0);
        gui(8, b);
        assertEquals(Char.A_COME_HOME, mc.state);
        assertTrue(mc.comeHome);
        // A later status carrying HP 50 stands the character back up and clears the come-home
        // flag.
        gui(-105, trangThai(50, 2, 120));
        assertEquals(50, mc.hp);
        assertEquals(Char.A_STAND, mc.state);
        assertFalse(mc.comeHome);
    }
}
