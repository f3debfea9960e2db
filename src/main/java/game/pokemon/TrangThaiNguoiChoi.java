/*
 * Keeps the latest player status sent by the server in static fields and copies it onto the
 * character. nhan accepts only LENH messages and hands the reader to apDung. apDung parses a fixed
 * field order plus an optional 16-byte bag tail, fills the cache, then compares it with the
 * character, overwrites the character and reports changed groups through doi. doi bumps a version
 * counter and ORs group bits into doiCuoi for other code to read. sucChua, tran and khop answer
 * questions from the cache.
 */
package game.pokemon;

import game.model.Char;
import game.model.MainChar;
import game.networklogic.GameService;
import game.render.Canvas;

import java.io.DataInputStream;
import java.io.IOException;

import network.Message;

/**
 * Cache trạng thái người chơi nhận từ server: HP/MP, xu, lượng, cấp, EXP, bình thuốc và dung lượng túi.
 */
public final class TrangThaiNguoiChoi {
    private TrangThaiNguoiChoi() {}

    public static final int KHAC = 0;
    public static final int HP = 1 << 0;
    public static final int MUA = 1;
    public static final int TIEN = 1 << 1;
    public static final int BAN = 2;
    public static final int DUNG = 3;
    public static final int TUI = 1 << 2;
    public static final int MAC = 4;
    public static final int THAO = 5;
    public static final int VUT = 6;
    public static final int TACH = 7;
    public static final int TRANG_BI = 8;
    public static final int GIAO_DICH = 8;
    public static final int TANG = 9;
    public static final int PET = 16;
    public static final int EXP = 32;

    /**
     * 63 is the OR of every bit from 1 to 32, so it marks all groups as changed.
     */
    public static final int TAT_CA = 63;

    /** Opcode đồng bộ trạng thái. */
    public static final int LENH = -105;
    public static final int LENH_MO_RONG = -107;

    /**
     * Incremented on every doi call, even with no group bits, so any change in it means a sync or
     * explicit change happened.
     */
    public static volatile int phienBan;
    /**
     * Bits only accumulate here; nothing in this class clears them.
     */
    public static volatile int doiCuoi;
    public static int hpMay, maxhpMay, mpMay, maxmpMay;
    public static long xuMay;
    public static int luongMay, luongKhoaMay, capMay;
    public static long expMay;
    /**
     * Potion counts indexed by potion id; ids read as unsigned bytes fall in 0..255, matching the
     * 256 slots.
     */
    public static final int[] binhMay = new int[256];
    public static int soTuiMay, soMacMay;
    /**
     * Number of parsed status messages; zero means khop has nothing to compare against.
     */
    public static int soGoi;

    /**
     * Values from the optional bag tail; -1 means not yet received, and sucChua and tran fall back
     * when these are not positive.
     */
    public static int oDaMo = -1, oToiDaVe = -1, oMoiVe = 10, giaXuMoRong = -1;
    public static int soVe, idVe = -1, loaiVe = -1, kieuCuoi = -1;

    public static void doi(int nhom) {
        phienBan++;
        doiCuoi |= nhom;
        try {
            // Repaint errors are swallowed so a status update never fails because of drawing.
            if (Canvas.instance != null) Canvas.instance.repaint();
        } catch (Throwable ignored) {
        }
    }

    public static boolean nhan(Message msg) {
        // Other commands return false so the caller can route them elsewhere. LENH always returns
        // true even if parsing throws, and fields read before the failure keep their new values.
        if (msg.command != LENH) return false;
        try {
            // Without an active game screen nv is null, and apDung only fills the cache.
            MainChar nv = Canvas.gameScr == null ? null : Canvas.gameScr.mainChar;
            DataInputStream in = msg.reader();
            apDung(in, nv);
        } catch (Throwable ignored) {
        }
        return true;
    }

    public static void apDung(DataInputStream in, Char nv) throws IOException {
        int nhom = 0;
        in.readByte(); // byte đầu không dùng
        kieuCuoi = in.readByte();
        hpMay = in.readInt(); maxhpMay = in.readInt();
        mpMay = in.readInt(); maxmpMay = in.readInt();
        xuMay = in.readLong(); luongMay = in.readInt(); luongKhoaMay = in.readInt();
        capMay = in.readShort(); expMay = in.readLong();

        // Cleared on every message so an id missing from it counts as zero instead of keeping an
        // old count.
        for (int i = 0; i < binhMay.length; i++) binhMay[i] = 0;
        int nBinh = in.readByte();
        for (int i = 0; i < nBinh; i++) {
            int id = in.readUnsignedByte();
            int sl = in.readInt();
            if (id < binhMay.length) binhMay[id] = sl;
        }
        soTuiMay = in.readShort();
        soMacMay = in.readShort();

        // The tail is 2+2+1+4+4+2+1 = 16 bytes, so it is read only when that many remain; shorter
        // messages keep the previous bag values.
        if (in.available() >= 16) {
            short oDa = in.readShort();
            short toiDa = in.readShort();
            byte moi = in.readByte();
            int xuMoRong = in.readInt();
            int ve = in.readInt();
            short idV = in.readShort();
            byte loaiV = in.readByte();
            // A change in opened slots, ticket count or expansion price marks the bag group
            // directly in doiCuoi, before the per-character checks below.
            if (oDaMo != oDa || soVe != ve || giaXuMoRong != xuMoRong) doiCuoi |= TUI;
            oDaMo = oDa; oToiDaVe = toiDa; oMoiVe = moi;
            giaXuMoRong = xuMoRong; soVe = ve; idVe = idV; loaiVe = loaiV;
        }

        soGoi++;
        // Without a character the cache and soGoi are updated but doi is not called, so phienBan
        // does not move.
        if (nv == null) return;

        // The comparison must come before the assignments below, otherwise no change would ever be
        // detected.
        boolean doiHp = nv.maxhp != maxhpMay || nv.hp != hpMay || nv.maxmp != maxmpMay || nv.mp != mpMay;
        if (doiHp) nhom |= HP;
        nv.maxhp = maxhpMay; nv.maxmp = maxmpMay;
        MauPP.datHp(nv, hpMay);
        MauPP.datPp(nv, mpMay);

        if (nv.charXu != xuMay || nv.luong != luongMay || nv.luongKhoa != luongKhoaMay) nhom |= TIEN;
        nv.charXu = xuMay; nv.luong = luongMay; nv.luongKhoa = luongKhoaMay;

        // level is a byte, so only levels 1 through 127 are copied; 0 or anything above 127 leaves
        // it unchanged and sets no EXP bit.
        if (capMay > 0 && capMay <= 127 && nv.level != capMay) {
            nv.level = (byte) capMay;
            nhom |= EXP;
        }

        if (nv.potions != null) {
            for (int i = 0; i < nv.potions.length; i++) {
                // Character slots beyond the 256 cached ids are set to zero.
                int sl = i < binhMay.length ? binhMay[i] : 0;
                if (nv.potions[i] != sl) { nv.potions[i] = sl; nhom |= TUI; }
                // Cập nhật cả danh sách bình thuốc của MainChar.
                try {
                    if (MainChar.listPotion != null && i < MainChar.listPotion.length
                        && MainChar.listPotion[i] != null) {
                        MainChar.listPotion[i].number = sl;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        doi(nhom == 0 ? 0 : nhom);
    }

    public static int sucChua(MainChar nv) {
        // Server-sent opened slots win; otherwise limItemBag times 42, at least 42. For example,
        // limItemBag 2 gives 84, and a null character gives 42.
        return oDaMo > 0 ? oDaMo : Math.max(1, nv == null ? 1 : (int) nv.limItemBag) * 42;
    }

    public static int tran(MainChar nv) {
        int can = sucChua(nv);
        // The larger of the current capacity and the server maximum, or just the capacity when no
        // maximum was received; e.g. capacity 84 with oToiDaVe 126 gives 126.
        return Math.max(can, oToiDaVe > 0 ? oToiDaVe : sucChua(nv));
    }

    public static void guiMoRong(int soVeMua) {
        try {
            GameService.gI().moRongTui(soVeMua);
        } catch (Throwable ignored) {
        }
    }

    public static boolean khop(Char nv) {
        // False until at least one status message has been parsed.
        if (nv == null || soGoi == 0) return false;
        if (nv.hp != hpMay || nv.maxhp != maxhpMay || nv.mp != mpMay || nv.maxmp != maxmpMay) return false;
        if (nv.charXu != xuMay || nv.luong != luongMay || nv.luongKhoa != luongKhoaMay) return false;
        // Level is not compared; a character without a potion array matches on HP, MP and money
        // alone.
        if (nv.potions == null) return true;
        for (int i = 0; i < nv.potions.length; i++) {
            if (i >= binhMay.length) return true;
            if (nv.potions[i] != binhMay[i]) return false;
        }
        return true;
    }
}
