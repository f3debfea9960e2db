/*
 * Handles server messages under command code -120 for item extras: per-item description lines,
 * upgrade odds for one item, and the crafting and gem-socketing screens. The message handler reads
 * a sub-code byte and then either stores the data in the static tables and fields here or passes
 * the stream to ManCheTao or ManKhamNgoc. The stored lines are then used to measure and draw item
 * descriptions, and the upgrade fields feed the caption and button texts. Requests go back through
 * the same command code.
 */
package game.pokemon;

import game.model.ItemInInventory;
import game.networklogic.GameService;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import network.Message;

public final class TrangBiThem {
    private TrangBiThem() {} public static final int LENH = -120, S_DONG_THEM = 0, S_NANG_CAP = 1, S_CHE_TAO = 2, S_CHE_TAO_KQ = 3, S_KHAM = 4, S_KET_QUA = 5,
            C_XIN_CHE_TAO = 0, C_CHE_TAO = 1, C_XIN_KHAM = 2, C_DAT_NGOC = 3, C_NANG_NGOC = 4, C_THAO_NGOC = 5, C_MAI_NGOC = 6, C_PHAN_RA = 7;
    static final Hashtable MO_TA = new Hashtable(), MO_TA_THO = new Hashtable();
    /**
     * ncItem stays -1 until upgrade data arrives, so the caption and button methods return null
     * for every item until then.
     */
    public static int ncItem = -1, ncK, ncTiLe, ncPity, ncMoc, ncXu, ncDa;
    public static String moTa(int itemId) { Object s = MO_TA.get(new Integer(itemId)); return s == null ? "" : (String) s; }
    public static void datMoTa(int itemId, int[] kieu, String[] dong) {
        // Any line kind outside 0..5 is stored as 0, which keeps the tag and the colour lookup
        // within known kinds.
        StringBuffer sb = new StringBuffer(); for (int i = 0; i < dong.length; i++) { int k = kieu[i]; if (k < 0 || k > 5) k = 0; sb.append(ItemInInventory.setTemp(dong[i], String.valueOf(k))); }
        // The two caches are cleared together once they grow past 300 entries, so they always hold
        // the same item ids.
        Hashtable h = MO_TA; if (h.size() > 300) { h.clear(); MO_TA_THO.clear(); }
        h.put(new Integer(itemId), sb.toString()); MO_TA_THO.put(new Integer(itemId), new Object[] { kieu, dong });
    }
    /**
     * Kinds 0 and 3, and any other value, fall through to the default colour.
     */
    static int mauChu(int kieu) { switch (kieu) { case 1: return 0x1E6A22; case 2: return 0x1E3E86; case 4: return 0x8A5A12; case 5: return 0x8E1A0E; default: return 0x7A5634; } }
    /**
     * Adds up the wrapped line counts of every entry, multiplies by one line height and adds 6
     * pixels of padding. For example, two entries that wrap to 1 and 2 lines give 3 * cao(3) + 6.
     */
    public static int caoDong(int itemId, int rongChu) { Object o = MO_TA_THO.get(new Integer(itemId)); if (o == null) return 0; String[] dong = (String[]) ((Object[]) o)[1]; int t = 0; for (int i = 0; i < dong.length; i++) { t += ChuDe.ngat(dong[i], 3, rongChu, 3).length; } return t * ChuDe.cao(3) + 6; }
    /**
     * Drawing starts 2 pixels below y, and wrapped continuation lines are indented by 8 pixels. It
     * stops before any line that would cross yMax and returns the y where the next line would go.
     */
    public static int veDong(Graphics g, int itemId, int x, int y, int rongChu, int yMax) { Object o = MO_TA_THO.get(new Integer(itemId)); if (o == null) return y; Object[] a = (Object[]) o; int[] kieu = (int[]) a[0]; String[] dong = (String[]) a[1]; int h = ChuDe.cao(3), t = y + 2; for (int i = 0; i < dong.length; i++) { String[] dv = ChuDe.ngat(dong[i], 3, rongChu, 3); for (int j = 0; j < dv.length; j++) { if (t + h > yMax) return t; ChuDe.chu(g, dv[j], x + (j > 0 ? 8 : 0), t, 3, mauChu(kieu[i]), 0); t += h; } } return t; }
    public static String tenNgoc(int he, int cap) { return "Ngọc " + KieuO.tenHe(he) + " " + cap; }
    /**
     * ncK <= 0 means no further level is offered. When ncMoc > 0 the kept milestone is shown;
     * otherwise targets of +7 and above add the warning about dropping one level.
     */
    public static String chuPhu(int chuId) { if (chuId != ncItem) return null; if (ncK <= 0) return "Đã đạt +15."; String s = "Lên +" + ncK + ": tỉ lệ " + ncTiLe + "%" + (ncPity > 0 ? " (gồm +" + ncPity + "% pity)" : "") + " · " + TienTe.so(ncXu) + " xu · " + ncDa + " đá"; if (ncMoc > 0) return s + " · giữ mốc +" + ncMoc; return ncK >= 7 ? s + " · trượt −1 cấp (mốc neo +7 / +10 / +13)" : s; }
    public static String chuNut(int chuId) { if (chuId == ncItem && ncK > 0) return "Đập " + ncTiLe + "%"; return null; }
    /**
     * Returns true for every message with this command, even if reading fails, since exceptions
     * are swallowed.
     */
    public static boolean nhan(Message t) { if (t.command != LENH) return false; try { DataInputStream d = t.reader(); byte la = d.readByte(); switch (la) {
        case S_DONG_THEM: { int itemId = d.readShort(), n = d.readUnsignedByte(); int[] kieu = new int[n]; String[] dong = new String[n]; for (int i = 0; i < n; i++) { kieu[i] = d.readByte(); dong[i] = d.readUTF(); } datMoTa(itemId, kieu, dong); break; }
        case S_NANG_CAP: ncItem = d.readShort(); ncK = d.readUnsignedByte(); ncTiLe = d.readUnsignedByte(); ncPity = d.readUnsignedByte(); ncMoc = d.readUnsignedByte(); ncXu = d.readInt(); ncDa = d.readUnsignedByte(); break;
        case S_CHE_TAO: ManCheTao.doc(d); break;
        case S_CHE_TAO_KQ: ManCheTao.ketQua(d); break;
        case S_KHAM: ManKhamNgoc.doc(d); break;
        // The result code and text are read and then discarded; only the two waiting flags are
        // cleared.
        case S_KET_QUA: { d.readByte(); d.readUTF(); ManCheTao.cho = false; ManKhamNgoc.cho = false; break; }
    } } catch (Throwable ex) { } return true; }
    /**
     * Each parameter is written as a short when the matching sh1 entry is 2, and as a byte
     * otherwise.
     */
    static void gui(int cmd, int[] tham, int[] sh1) { try { Message m = new Message(LENH); m.writer().writeByte(cmd); for (int i = 0; tham != null && i < tham.length; i++) { if (sh1[i] == 2) m.writer().writeShort(tham[i]); else m.writer().writeByte(tham[i]); } GameService.gI().session.sendMessage(m); } catch (Throwable ex) { } }
}
