package game.pokemon;

import game.model.Char;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Helpers that read HP/PP update packets and apply them to a character.
 */
public final class MauPP {

    public static final int KHONG = 0;

    public static final int HP = 1;

    public static final int PP = 2;

    static final int[] LOAI_HP = {1, 2, 3, 21, 22, 93, 94};
    static final int[] LOAI_PP = {4, 5, 6, 23, 24, 95, 96, 127};

    private MauPP() {
    }

    static boolean co(int[] a, int k) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == k) return true;
        }
        return false;
    }

    /**
     * Loại chỉ số mà id tác động: HP, PP hoặc KHONG.
     * Với id 34/82/85/126, denOp == 1 là HP, còn lại là PP.
     */
    public static int loai(int id, int denOp) {
        if (co(LOAI_HP, id)) return HP;
        if (co(LOAI_PP, id)) return PP;
        // These ids are shared; denOp decides which stat they change.
        if (id == 34 || id == 82 || id == 85 || id == 126) {
            return denOp == 1 ? HP : PP;
        }
        return KHONG;
    }

    public static int[] doc22(DataInputStream ds) throws IOException {
        short idNhanVat = ds.readShort();
        byte denOp = ds.readByte();
        short id = ds.readShort();
        int giaTri = ds.readInt();
        // Byte cuối có thể không có.
        int hpThucTe = 0;
        try {
            hpThucTe = ds.readByte();
        } catch (Exception ignored) {
        }
        return new int[]{idNhanVat, denOp, id, giaTri, hpThucTe};
    }

    public static void datHp(Char ch, int hp) {
        if (hp < 0) hp = 0;
        ch.hp = hp;
        // hp and realHP are set together; a zero sync time stops interpolation toward the old
        // value.
        ch.realHP = hp;
        // bỏ nội suy, vẽ đúng con số mới nhận.
        ch.realHPSyncTime = 0;
    }

    public static void datPp(Char ch, int mp) {
        ch.mp = mp < 0 ? 0 : mp;
    }

    /**
     * Áp giá trị HP/PP mới cho nhân vật; trả về loại đã áp dụng.
     */
    public static int apDung22(Char ch, int id, int giaTri, int denOp) {
        int loai = loai(id, denOp);
        if (loai == HP) {
            datHp(ch, giaTri);
            // HP at or below zero puts the character into state 3.
            if (giaTri <= 0) {
                ch.state = 3;
            }
        } else if (loai == PP) {
            datPp(ch, giaTri);
        }
        if (loai != KHONG) {
            TrangThaiNguoiChoi.doi(1);
        }
        return loai;
    }

    /**
     * Đọc gói chỉ số: {mã, maxHp, maxMp, phòng thủ, hp, pp (-1 nếu không có)}.
     */
    public static int[] doc60(DataInputStream ds) throws IOException {
        short idNhanVat = ds.readShort();
        int maxHp = ds.readInt();
        int maxPp = ds.readInt();
        short phongThu = ds.readShort();
        int hp = ds.readInt();
        int pp = -1;
        // The trailing short and int are optional; a missing PP reads as -1 and apDung60 then
        // leaves mp unchanged.
        try {
            ds.readShort();
            pp = ds.readInt();
        } catch (Exception ignored) {
        }
        return new int[]{idNhanVat, maxHp, maxPp, phongThu, hp, pp};
    }

    public static void apDung60(Char ch, int[] f) {
        ch.maxhp = f[1];
        ch.maxmp = f[2];
        ch.defend = (short) f[3];
        datHp(ch, f[4]);
        if (f[5] >= 0) datPp(ch, f[5]);
        TrangThaiNguoiChoi.doi(1);
    }
}
