package game.pokemon;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Dữ liệu ngoại hình: bảy ô phụ kiện (kiểu, độ hiếm, bậc, cộng) cùng các chỉ số
 * chung và phần đuôi tùy chọn.
 */
public final class NgoaiHinhCua {
    /**
     * Bit 7 of the hide bitmap `an`; bits 0 to 6 hide the accessory slots, so this never clashes
     * with a slot bit.
     */
    public static final int AN_TRANG_PHUC = 128;

    public static final int MU = 0;
    public static final int KHAN = 1;
    public static final int VONG = 2;
    public static final int TAY = 3;
    public static final int LUNG = 4;
    public static final int DA = 5;
    public static final int KINH = 6;
    public static final int SO_O = 7;

    public final int[] kieu = new int[SO_O]; // 0 trống, >0 id
    public final int[] hiem = new int[SO_O];
    public final int[] bac = new int[SO_O];
    public final int[] cong = new int[SO_O];
    public int bacTot = -1;
    public int congTot;
    public int bo;
    public int trangPhuc;
    public int an;

    // Phần đuôi tùy chọn; giữ 0 nếu không được gửi.
    public int tpSo;
    public int haoQuang;
    public int skinThu;
    public int theBan;

    /**
     * Wire order: one skipped byte, a slot mask, three bytes for each set slot from bit 0 to 6,
     * then five shared bytes. Slots whose mask bit is clear stay at 0 (empty).
     */
    public static NgoaiHinhCua doc(DataInputStream dis) throws IOException {
        NgoaiHinhCua n = new NgoaiHinhCua();
        dis.readUnsignedByte(); // byte đầu bỏ qua
        int mask = dis.readUnsignedByte();
        for (int i = 0; i < SO_O; i++) {
            if ((mask & (1 << i)) == 0) continue;
            n.kieu[i] = dis.readUnsignedByte();
            int hiemBac = dis.readUnsignedByte();
            // The high nibble is rarity and the low nibble is tier, so each ranges 0..15; 0x3A
            // gives hiem 3, bac 10.
            n.hiem[i] = (hiemBac >> 4) & 0x0f;
            n.bac[i] = hiemBac & 0x0f;
            n.cong[i] = dis.readUnsignedByte();
        }
        int b = dis.readUnsignedByte();
        // 0xff means "not worn" and maps to -1, which matches the field default and the "Chưa mặc"
        // label.
        n.bacTot = b == 0xff ? -1 : b;
        n.congTot = dis.readUnsignedByte();
        n.bo = dis.readUnsignedByte();
        n.trangPhuc = dis.readUnsignedByte();
        n.an = dis.readUnsignedByte();
        return n;
    }

    /**
     * Đọc phần đuôi tùy chọn: dấu 0x54, một byte bỏ qua, rồi tpSo, haoQuang,
     * skinThu, theBan. Bỏ qua im lặng nếu không có đuôi này.
     */
    public void docDuoi(DataInputStream dis) {
        try {
            // The tail needs six bytes: the marker, one skipped byte and four values. With fewer
            // bytes the fields keep their current values.
            if (dis.available() < 6) return;
            // The marker byte has already been consumed when this check fails, so a stream without
            // the tail loses one byte here.
            if (dis.readUnsignedByte() != 0x54) return;
            dis.readUnsignedByte();
            tpSo = dis.readUnsignedByte();
            haoQuang = dis.readUnsignedByte();
            skinThu = dis.readUnsignedByte();
            theBan = dis.readUnsignedByte();
        } catch (Throwable ignored) {}
    }

    /**
     * Deep copy: the arrays are copied element by element, so later edits to the copy never touch
     * this object.
     */
    public NgoaiHinhCua sao() {
        NgoaiHinhCua n = new NgoaiHinhCua();
        System.arraycopy(kieu, 0, n.kieu, 0, SO_O);
        System.arraycopy(hiem, 0, n.hiem, 0, SO_O);
        System.arraycopy(bac, 0, n.bac, 0, SO_O);
        System.arraycopy(cong, 0, n.cong, 0, SO_O);
        n.bacTot = bacTot;
        n.congTot = congTot;
        n.bo = bo;
        n.trangPhuc = trangPhuc;
        n.an = an;
        n.tpSo = tpSo;
        n.haoQuang = haoQuang;
        n.skinThu = skinThu;
        n.theBan = theBan;
        return n;
    }

    /**
     * True when anything would be drawn: a tier shadow, a glow from congTot 7 and up, an outfit,
     * the tail outfit or aura, or any filled slot.
     */
    public boolean coGi() {
        if (bacTot >= 1 || congTot >= 7 || trangPhuc > 0 || tpSo > 0 || haoQuang > 0) return true;
        for (int i = 0; i < SO_O; i++) if (kieu[i] > 0) return true;
        return false;
    }
}
