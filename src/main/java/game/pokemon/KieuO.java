package game.pokemon;

import com.prisavik.pokemon.hd.HdVe;

import game.model.FrameImage;
import game.render.screen.GameData;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Kiểu ô: phủ màu trong suốt, khung hiếm, ô đồ, ô chiêu, số lượng, thanh cuộn, màu và tên hệ,
 * ảnh hình (ô 20×20 của dải icon chiêu máy chủ gửi).
 */
public final class KieuO {

    /** Tên 18 hệ, theo chỉ số của HePoke. */
    public static final String[] TEN_HE = {"Thường", "Lửa", "Nước", "Điện", "Cỏ", "Băng", "Giác đấu", "Độc", "Đất",
            "Bay", "Siêu linh", "Bọ", "Đá", "Ma", "Rồng", "Bóng tối", "Thép", "Tiên"};
    /**
     * Same order and length as TEN_HE; one index selects both.
     */
    private static final int[] MAU_HE = {0xA8A878, 0xF08030, 0x6890F0, 0xE8B800, 0x78C850, 0x98D8D8, 0xC03028,
            0xA040A0, 0xE0C068, 0xA890F0, 0xF85888, 0xA8B820, 0xB8A038, 0x705898, 0x7038F8, 0x705848, 0xB8B8D0,
            0xEE99AC};

    /** Ảnh hình đã cắt, theo id*4+cỡ; xoá khi dải nguồn đổi. */
    private static final Hashtable HINH = new Hashtable();
    private static FrameImage nguonHinh;

    private KieuO() {
    }

    /** Phủ màu ARGB (alpha ở byte cao). */
    public static void phu(Graphics g, int x, int y, int w, int h, int argb) {
        // Passing h as the limit covers the whole cell.
        HdVe.phuCat(g, x, y, w, h, h, argb);
    }

    /** Phủ màu ARGB chỉ phần trên cao gioiHan (màn hồi chiêu). */
    public static void phuCat(Graphics g, int x, int y, int w, int h, int gioiHan, int argb) {
        HdVe.phuCat(g, x, y, w, h, gioiHan, argb);
    }

    /** Khung hiếm hai nét quanh ô (x, y) cạnh size. */
    public static void khungHiem(Graphics g, int x, int y, int size, int mau) {
        g.setColor(mau);
        // drawRect spans width + 1 pixels, so size - 1 covers exactly size; the inner line sits
        // one pixel inside.
        g.drawRect(x, y, size - 1, size - 1);
        g.drawRect(x + 1, y + 1, size - 3, size - 3);
    }

    /** Màu hiếm theo mã màu của món; âm khi món thường (không có khung). */
    public static int mauHiem(int colorName) {
        int bac = DoHiemSinh.bacVatPham(colorName);
        return bac == DoHiemSinh.THUONG ? -1 : DoHiemSinh.MAU[bac];
    }

    /** Nhãn "+n" ở góc trên trái ô. */
    public static void capCuong(Graphics g, int x, int y, int cong) {
        String s = "+" + cong;
        GiaoDien.khoi(g, x, y, ChuDe.rong(s, 5) + 4, ChuDe.cao(5), 2, 0x1B0E06);
        ChuDe.chu(g, s, x + 2, y, 5, GiaoDien.VANG, 0);
    }

    public static void oDo(Graphics g, int x, int y, int size, boolean coDo, boolean chon) {
        Bang.oDo(g, x, y, size, coDo, chon, null, null);
    }

    /** Nền ô đang chọn. */
    public static void nenChon(Graphics g, int x, int y, int size) {
        GiaoDien.chon(g, x, y, size, size);
    }

    /** Khung chọn vẽ trên ô. */
    public static void chonO(Graphics g, int x, int y, int size) {
        g.setColor(GiaoDien.VANG);
        // Two lines, one and two pixels outside the cell, so the selection never covers the cell's
        // own border.
        g.drawRect(x - 1, y - 1, size + 1, size + 1);
        g.drawRect(x - 2, y - 2, size + 3, size + 3);
    }

    /** Ô có nền màu hệ he và ảnh hình ở giữa; mo thì tối đi. */
    public static void oChieu(Graphics g, int x, int y, int w, int h, int he, int hinh, boolean mo) {
        int mau = mauHe(he);
        GiaoDien.khoi(g, x, y, w, h, 4, GiaoDien.VIEN);
        GiaoDien.khoiDoc(g, x + 1, y + 1, w - 2, h - 2, 3, GiaoDien.pha(mau, GiaoDien.TRANG, 1, 3),
                GiaoDien.pha(mau, 0x000000, 1, 3));
        // Uses the full 20 px cell once the shorter side is at least 20, otherwise half size.
        Image anh = anhHinh(hinh, Math.min(w, h) >= 20 ? 2 : 1);
        if (anh != null) g.drawImage(anh, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
        if (mo) phu(g, x, y, w, h, 0x88000000);
    }

    /** Ô chiêu skill của dòng clazz: ảnh chiêu của ChuUI, không có thì ô hệ + hình. */
    public static void oChieuSk(Graphics g, int x, int y, int w, int h, int clazz, int skill, boolean chuaHoc) {
        int o = AnhUI.oChieu(clazz, skill), s = Math.min(w, h);
        ChuUI bo = ChuUI.bo;
        // Falls back to the type-colour cell when there is no cell index, no ChuUI set, or chieu
        // returns false.
        if (o >= 0 && bo != null && bo.chieu(g, o, false, x + (w - s) / 2, y + (h - s) / 2, s, chuaHoc)) return;
        oChieu(g, x, y, w, h, PokeChieu.he(clazz, skill), PokeChieu.hinh(clazz, skill), chuaHoc);
    }

    /** Nhãn phím ở góc trên trái ô nhanh. */
    public static void nhanPhim(Graphics g, int x, int y, String phim) {
        GiaoDien.khoi(g, x, y, ChuDe.rong(phim, 5) + 4, ChuDe.cao(5), 2, GiaoDien.VIEN);
        ChuDe.chu(g, phim, x + 2, y, 5, GiaoDien.TRANG, 0);
    }

    /** Số lượng canh phải, đáy tại (xPhai, yDuoi). */
    public static void soLuong(Graphics g, int xPhai, int yDuoi, String so) {
        ChuDe.chuVien(g, so, xPhai, yDuoi - ChuDe.cao(5), 5, GiaoDien.TRANG, 0x1B0E06, 1);
    }

    /** Số gọn: 950, 1.2k, 3M, 2.1B. */
    public static String soGon(int n) {
        // Truncates rather than rounds: 1999 gives "1.9k", 1250 "1.2k", 3000000 "3M", 2100000000
        // "2.1B". Values below 1000, negatives included, are printed as is.
        if (n < 1000) return String.valueOf(n);
        String[] duoi = {"k", "M", "B"};
        int i = 0;
        long chia = 1000;
        // Stops at B, since an int cannot reach 1000B.
        while (i < 2 && n >= chia * 1000) {
            chia *= 1000;
            i++;
        }
        // Widened to long because n * 10 passes the int range near 2.1B.
        long phanMuoi = n * 10L / chia;
        return (phanMuoi / 10) + (phanMuoi % 10 != 0 ? "." + phanMuoi % 10 : "") + duoi[i];
    }

    /** Thanh cuộn dọc: visible trên total dòng, đang ở dòng top. */
    public static void thanhCuon(Graphics g, int x, int y, int h, int total, int top, int visible) {
        GiaoDien.khoi(g, x, y, 4, h, 2, 0xC9A46A);
        // Draws no thumb when everything fits; this also keeps total - visible from being zero
        // below.
        if (total <= 0 || visible >= total) return;
        // The thumb is at least 8 px. With h 100, total 50 and visible 10 it is 20 px, and top 20
        // places it 40 px down ((100-20)*20/40).
        int cao = Math.max(8, h * visible / total);
        int yCon = y + (h - cao) * Math.max(0, Math.min(top, total - visible)) / (total - visible);
        GiaoDien.khoi(g, x, yCon, 4, cao, 2, GiaoDien.VIEN);
    }

    public static int mauHe(int he) {
        // Out-of-range types fall back to index 0.
        return he >= 0 && he < MAU_HE.length ? MAU_HE[he] : MAU_HE[0];
    }

    public static String tenHe(int he) {
        return he >= 0 && he < TEN_HE.length ? TEN_HE[he] : TEN_HE[0];
    }

    public static int rongVienHe(int he) {
        return ChuDe.rong(tenHe(he), 5) + 10;
    }

    /** Nhãn hệ tại (x, y); trả bề rộng. */
    public static int vienHe(Graphics g, int x, int y, int he) {
        int w = rongVienHe(he), h = ChuDe.cao(5) + 4;
        GiaoDien.khoi(g, x, y, w, h, h / 2, 0x1B0E06);
        GiaoDien.khoi(g, x + 1, y + 1, w - 2, h - 2, h / 2 - 1, mauHe(he));
        ChuDe.chuVienGiua(g, tenHe(he), x + w / 2, y, h, 5, GiaoDien.TRANG, 0x1B0E06, 2);
        return w;
    }

    /**
     * Ô thứ id của dải icon chiêu (GameData.imgSkillIcon, ô 20×20), cỡ 2 nguyên ô, cỡ 1 một nửa;
     * null khi chưa có dải hoặc id ngoài dải.
     */
    public static Image anhHinh(int id, int size) {
        FrameImage f = GameData.imgSkillIcon;
        if (f == null || id < 0 || id >= f.nFrame || size <= 0) return null;
        // Cut images belong to one strip, so a new strip empties the cache.
        if (f != nguonHinh) {
            HINH.clear();
            nguonHinh = f;
        }
        // The key stays distinct per id for sizes 1 to 3.
        Integer k = new Integer(id * 4 + size);
        Image anh = (Image) HINH.get(k);
        if (anh == null) {
            // Frames are stacked vertically; frame id starts at id * frameHeight.
            anh = Image.createImage(f.imgFrame, 0, id * f.frameHeight, f.frameWidth, f.frameHeight, 0);
            // Size 2 keeps the cut as is; size 1 passes 50 to phongTo, the half size the doc
            // comment names.
            if (size != 2) anh = PokeBody.phongTo(anh, f.frameWidth, f.frameHeight, 1, 1, size * 50);
            HINH.put(k, anh);
        }
        return anh;
    }

    public static void giaiPhong() {
        HINH.clear();
    }
}
