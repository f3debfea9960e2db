/*
 * Keeps up to three quick-slot pages in sync with the server. Each slot packs into 12 bits and
 * each page into one long. When the server replies, its stored pages are held until quick slots
 * exist and are then decoded into them. The selected page is restored and the layout is saved
 * locally. If the server has nothing stored, the local layout is sent up instead.
 */
package game.pokemon;

import game.model.MainChar;
import game.model.QuickSlot;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.GameScr;
import game.render.screen.RMS;

import java.io.DataInputStream;

import network.Message;

public final class TrangChieu {
    private TrangChieu() { } public static final int LENH = -103, TOI_DA = 3;
    public static int so = 2, soGoi; public static boolean coMayChu; public static long giaXu;
    /**
     * cho holds server pages that have not been applied yet; apDung uses them once and then sets
     * it back to null.
     */
    private static long[] cho; private static int trangCho = -1;
    static int ma(QuickSlot q) {
        if (q == null || q.quickslotType < 0) return 0; // trống
        int v = q.quickslotType == QuickSlot.TYPE_POTION ? (q.getPotionType() & 0xFF) : (q.getSkillType() & 0xFF);
        // Bits 9-11 hold the slot type plus 1, so 0 means empty. Bits 1-8 hold the value and bit 0
        // holds the buff flag. For example, type 1, value 5, buff set gives (2<<9)|(5<<1)|1 =
        // 1035.
        return ((q.quickslotType + 1 & 7) << 9) | (v << 1) | (q.isBuff ? 1 : 0);
    }
    /**
     * Up to five slots are packed at 12 bits each, filling the low 60 bits.
     */
    public static long maTrang(QuickSlot[] t) { long m = 0; for (int i = 0; t != null && i < t.length && i < 5; i++) m |= ((long) ma(t[i])) << (i * 12); return m; }
    public static void giaiTrang(long m, QuickSlot[] t, int lop) {
        for (int i = 0; t != null && i < t.length && i < 5; i++) {
            // Stored type 0 decodes to loai -1, which ends in setIsNothing.
            int h = (int) ((m >> (i * 12)) & 0xFFFL); int loai = ((h >> 9) & 7) - 1; int v = (h >> 1) & 0xFF; boolean buff = (h & 1) != 0;
            if (loai == 2 && game.pokemon.MoTaVatPham.ganONhanh(v)) t[i].setIsPotion(v);
            else if (loai == 1 || loai == 0) t[i].setIsSkill(v, lop, buff); else t[i].setIsNothing();
        }
    }
    /**
     * Only reply sub-code 1 is read. The page count is clamped to 2..TOI_DA, and the price is read
     * only when at least 8 bytes remain.
     */
    public static boolean nhan(Message t) { if (t.command != LENH) return false; try { DataInputStream d = t.reader(); if (d.readUnsignedByte() != 1) return true; so = Math.max(2, Math.min(TOI_DA, d.readUnsignedByte())); trangCho = d.readUnsignedByte(); cho = new long[] { d.readLong(), d.readLong(), d.readLong() }; giaXu = d.available() >= 8 ? d.readLong() : 0; coMayChu = true; soGoi++; apDung(); } catch (Throwable e) { } return true; }
    /**
     * Three zero pages mean the server holds no layout, so the local one is uploaded instead.
     */
    public static void apDung() { if (cho == null || MainChar.quickSlot == null) return; long[] c = cho; cho = null; if (c[0] == 0 && c[1] == 0 && c[2] == 0) { gui(); return; }
        byte lop = Canvas.gameScr != null && Canvas.gameScr.mainChar != null ? Canvas.gameScr.mainChar.clazz : 0;
        for (int i = 0; i < 3 && i < MainChar.quickSlot.length; i++) giaiTrang(c[i], MainChar.quickSlot[i], lop);
        GameScr.indexTabSlot = Math.max(0, Math.min(so - 1, trangCho)); RMS.luuQuickSlotMay(); }
    /**
     * Does nothing until a server reply has set coMayChu. Pages beyond the local array are sent as
     * 0.
     */
    public static void gui() { if (!coMayChu || MainChar.quickSlot == null) return; try { Message m = new Message((byte) LENH); m.writer().writeByte(1); m.writer().writeByte(Math.max(0, Math.min(so - 1, GameScr.indexTabSlot))); for (int i = 0; i < 3; i++) m.writer().writeLong(i < MainChar.quickSlot.length ? maTrang(MainChar.quickSlot[i]) : 0); GameService.gI().session.sendMessage(m); m.cleanup(); } catch (Throwable e) { } }
    public static void muaXu() { try { Message m = new Message((byte) LENH); m.writer().writeByte(2); GameService.gI().session.sendMessage(m); m.cleanup(); } catch (Throwable e) { } }
    /**
     * The page index wraps around; so is floored at 1 to avoid modulo by zero.
     */
    public static void tiep() { int n = Math.max(1, so); GameScr.indexTabSlot = (GameScr.indexTabSlot + 1) % n; }
    /**
     * Shows a 1-based page label, for example index 1 with 3 pages gives "2/3".
     */
    public static String nhan() { return (GameScr.indexTabSlot + 1) + "/" + Math.max(1, so); }
}
