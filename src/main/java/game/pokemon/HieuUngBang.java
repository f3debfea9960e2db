package game.pokemon;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/** 1 bản ghi bảng hiệu ứng chiêu: kích thước khung, số khung, bố cục ảnh và cách vẽ. */
public final class HieuUngBang {
    public int lop, chieu;
    public String ten;
    public int rong, cao, soKhung, soHuong, soCot, tickMoiKhung;
    public char kieuVe;
    public int dx, dy;

    public static final char VE_BAY='B', VE_TREN_NGUOI='T', VE_TAI_DICH='D';

    /** Giải mã bảng. null nếu version khác 1, lỗi đọc hoặc có bản ghi không hợp lệ. */
    public static HieuUngBang[] doc(byte[] z) {
        // The version byte is checked before any stream is opened. Only version 1 is accepted.
        if (z == null || z.length < 2 || z[0] != 1) return null; // version
        try {
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(z));
            d.readUnsignedByte();                                // version
            int n = d.readUnsignedByte();
            HieuUngBang[] ds = new HieuUngBang[n];
            for (int i = 0; i < n; i++) {
                HieuUngBang b = new HieuUngBang();
                b.lop = d.readUnsignedByte();
                b.chieu = d.readUnsignedByte();
                b.ten = d.readUTF();
                b.rong = d.readUnsignedShort();
                b.cao = d.readUnsignedShort();
                b.soKhung = d.readUnsignedByte();
                b.soHuong = d.readUnsignedByte();
                b.soCot = d.readUnsignedByte();
                b.kieuVe = (char) d.readUnsignedByte();
                b.tickMoiKhung = d.readUnsignedByte();
                b.dx = d.readShort();
                b.dy = d.readShort();
                // These fields are later used as divisors or moduli (tickMoiKhung, soCot,
                // soKhung), so zero rejects the whole table rather than a single record.
                if (b.rong <= 0 || b.cao <= 0 || b.soKhung <= 0 || b.soCot <= 0 || b.tickMoiKhung <= 0)
                    return null; // bản ghi không hợp lệ
                ds[i] = b;
            }
            return ds;
        } catch (Throwable t) {
            // Truncated data ends up here through EOFException, so a partial table is never
            // returned.
            return null;
        }
    }

    /** Tổng số nhịp của 1 vòng ảnh = ceil(soKhung*tick/2), tối thiểu 1. */
    public int tongTick() {
        // Frame ticks are in half units. For example, 5 frames at 3 ticks each gives (15+1)/2 = 8.
        int t = (soKhung * tickMoiKhung + 1) / 2;
        return t < 1 ? 1 : t;
    }

    /** Khung cần vẽ ở tickSau nhịp. lap=true: lặp vòng; lap=false: 1 vòng, kẹp ở khung cuối. */
    public int khungTai(int tickSau, boolean lap) {
        // Example: tickSau 4 with tickMoiKhung 3 gives 8/3 = frame 2.
        int k = (tickSau * 2) / tickMoiKhung;   // quy về đơn vị tick gốc
        return lap ? k % soKhung : (k >= soKhung ? soKhung - 1 : (k < 0 ? 0 : k));
    }

    /** Toạ độ nguồn khung trên ảnh (pixel). Có 4 hướng: hàng theo hướng pose. Còn lại: lưới cột. */
    public int[] nguon(int k, int pose) {
        if (k < 0) k = 0;
        if (k >= soKhung) k = soKhung - 1;
        if (soHuong >= 4) {
            int p = (pose < 0 || pose > 3) ? 0 : pose;
            return new int[]{k * rong, p * cao};
        }
        // Example: with soCot 4, frame 6 is at column 2, row 1.
        return new int[]{(k % soCot) * rong, (k / soCot) * cao};
    }

    /** Kích thước ảnh nguồn. */
    public int[] kichThuocAnh() {
        if (soHuong >= 4) return new int[]{soKhung * rong, 4 * cao};
        // Rows round up. For example, 5 frames in 2 columns need 3 rows.
        int hang = (soKhung + soCot - 1) / soCot;
        return new int[]{soCot * rong, hang * cao};
    }
}
