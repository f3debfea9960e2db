/*
 * Tests the Pokémon box and trade selection rules, the box and trade packet readers and the
 * all-or-nothing species table load. Packets are written with a DataOutputStream over one
 * ByteArrayOutputStream that is reset between cases. doc turns each one into a fresh stream. The
 * readers keep their results in static fields of BatPokemon and BangLoai, so each assertion reads
 * shared state. Canvas.currentScreen is set before each read because the readers act differently
 * depending on the current screen.
 */
package game.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayHtbb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Hộp PC, trao đổi và Pokédex: thứ tự trường trong gói, giới hạn chọn để đổi, bảng loài nạp trọn hoặc không. */
@RunWith(ChayHtbb.class)
public class HopPcLuatTest {
    /**
     * Takes a snapshot of the bytes written so far, so later writes after a reset do not affect a
     * stream already handed out.
     */
    static DataInputStream doc(ByteArrayOutputStream b) {
        return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    /**
     * The flag byte co is the only field the selection rules look at; the name is filled in so the
     * entry can be shown.
     */
    static BatPokemon.Con con(int id, int co) {
        BatPokemon.Con c = new BatPokemon.Con();
        c.id = id;
        c.co = co;
        c.ten = "Con " + id;
        return c;
    }

    /**
     * Flags 0x10 and 2 are refused. Of ids 3 to 6 only 3, 4 and 5 fit under the limit of three.
     * Unselecting 4 works even though the object passed carries flag 0x10, so removal matches by
     * id and skips the refusal checks.
     */
    @Test public void chonDoiToiDaBaKhongLayConDangTheoHayVuaDoi() {
        ManHopPc m = new ManHopPc();
        m.doiChon(con(1, 0x10));   // đang đi theo
        m.doiChon(con(2, 2));      // vừa nhận qua trao đổi
        assertEquals(0, m.daChon.size());
        for (int i = 3; i <= 6; i++) m.doiChon(con(i, 0));
        assertEquals(3, m.daChon.size());
        assertFalse(m.daChon(6));
        m.doiChon(con(4, 0x10));   // bỏ chọn luôn được
        assertFalse(m.daChon(4));
        assertTrue(m.daChon(3) && m.daChon(5));
    }

    /**
     * The box packet gives a level byte of 200, and c.cap reads back as 200, so the byte is read
     * unsigned. The six IV bytes are 31 down to 26, so iv[5] is 26. The flag byte 0x10|1 yields
     * following and same-species set, with trade lock clear.
     */
    @Test public void goiHopVaTraoDoiDocDungThuTuTruong() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeShort(1); o.writeShort(50); o.writeInt(11); o.writeShort(3); o.writeShort(1);
        o.writeInt(11); o.writeShort(10); o.writeByte(200); o.writeByte(0); o.writeByte(2); o.writeByte(70);
        o.writeShort(23); o.writeByte(4); o.writeByte(0); o.writeShort(3); o.writeShort(1);
        o.writeShort(11); o.writeByte(3); o.writeShort(2); o.writeByte(0x10 | 1);
        for (int i = 0; i < 6; i++) o.writeByte(31 - i);
        o.writeUTF("Caterpie"); o.writeUTF("Hiền lành"); o.writeUTF("Caterpie"); o.writeUTF("nhận 3 Kẹo");
        game.render.Canvas.currentScreen = ManPokedex.gI();   // Hộp PC chỉ tự mở từ màn chơi
        BatPokemon.docHop(doc(b));
        BatPokemon.Con c = BatPokemon.conHop(11);
        assertEquals(200, c.cap);
        assertEquals(11, c.dexSau);
        assertEquals(2, c.keoTienHoa);
        assertTrue(c.dangTheo() && c.trungLoai() && !c.khoaDoi());
        assertEquals(26, c.iv[5]);
        assertEquals("nhận 3 Kẹo", c.chuChuyen);
        assertEquals(1, BatPokemon.soCon);

        // The reset empties b; o still writes through to it, so the trade packet starts at offset
        // zero.
        b.reset();
        o.writeByte(2); o.writeUTF("Bình"); o.writeByte(1); o.writeByte(2);
        o.writeByte(0);
        o.writeByte(1); o.writeInt(5); o.writeShort(93); o.writeByte(26); o.writeByte(1); o.writeByte(2);
        o.writeByte(80); o.writeShort(338); o.writeByte(2); o.writeByte(1); o.writeUTF("Haunter");
        o.writeInt(180); o.writeUTF("");
        game.render.Canvas.currentScreen = ManTraoDoiPokemon.gI();
        BatPokemon.docTraoDoi(doc(b));
        assertEquals(2, BatPokemon.tdTrangThai);
        assertEquals(1, BatPokemon.tdBuocToi);
        assertTrue(((BatPokemon.Con) BatPokemon.tdDoi.elementAt(0)).tienHoaKhiDoi());
        assertEquals(180, BatPokemon.tdPhi);

        // bên kia huỷ khi mình đang chọn trong Hộp PC: tắt chế độ chọn
        ManHopPc.gI().chonDoi = true;
        game.render.Canvas.currentScreen = ManHopPc.me;
        b.reset();
        // Status 0 followed by a message ends the trade. Because the box screen is current and in
        // pick mode, that mode is switched off too.
        o.writeByte(0); o.writeUTF("Bình đã huỷ trao đổi.");
        BatPokemon.docTraoDoi(doc(b));
        assertEquals(0, BatPokemon.tdTrangThai);
        assertFalse(ManHopPc.me.chonDoi);
    }

    /**
     * The table layout is an int hash, a short count, then per species a short id, a name and five
     * bytes.
     */
    @Test public void bangLoaiLoiGiuBangCuVaLocDaBat() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(77); o.writeShort(2);
        o.writeShort(10); o.writeUTF("Caterpie"); o.writeByte(11); o.writeByte(-1); o.writeByte(1); o.writeByte(1); o.writeByte(1);
        o.writeShort(16); o.writeUTF("Pidgey"); o.writeByte(0); o.writeByte(9); o.writeByte(1); o.writeByte(1); o.writeByte(1);
        byte[] du = b.toByteArray();
        assertTrue(BangLoai.docBang(du));
        // The copy drops the last three bytes, so the read fails partway. The following asserts
        // still see hash 77 and "Pidgey", proving the table from the full read is kept.
        assertFalse(BangLoai.docBang(java.util.Arrays.copyOf(du, du.length - 3)));
        assertEquals(77, BangLoai.bam);
        assertEquals("Pidgey", BangLoai.ten(16));

        b.reset();
        // The Pokédex packet has a count of two and a flag byte for each of species 10 and 16;
        // only one of them passes the caught filter.
        o.writeShort(2); o.writeShort(10); o.writeByte(1 | 4); o.writeShort(16); o.writeByte(1);
        BangLoai.docPokedex(doc(b));
        ManPokedex d = new ManPokedex();
        // ManPokedex.loai holds the filtered list; clearing it forces loc() to rebuild from the
        // current data.
        ManPokedex.loai = null;
        d.loc = ManPokedex.CHIP.length - 1;   // Đã bắt
        assertEquals(1, d.loc().size());
        // A DEX entry alone is enough for species 16 to count as caught once the list is rebuilt,
        // bringing the count to two.
        BatPokemon.DEX.put(Integer.valueOf(16), Integer.valueOf(2));   // vừa bắt, chưa xin lại Pokédex
        ManPokedex.loai = null;                                        // mở lại màn
        assertEquals(2, d.loc().size());
        assertEquals(0, ManPokedex.anHien(16, -1));
    }
}
