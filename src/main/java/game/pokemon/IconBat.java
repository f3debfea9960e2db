package game.pokemon;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Icon từ sheet /pk/bat_16.png và /pk/bat_32.png: các ô vuông xếp ngang, cạnh ô bằng chiều cao sheet.
 * Cỡ khác 16/32 được phóng từ sheet gần nhất và giữ trong đệm.
 */
public final class IconBat {
    private IconBat() {}
    /** Số ô trong sheet: 0 sao, 1 sao rỗng, 2 sắc màu, 3 poke, 4 great, 5 ultra, 6 kéo, 7 trao đổi, 8 khoá, 9 tiến hoá. */
    static final int SO_O = 10;
    public static final int SAO = 0, SAO_RONG = 1, SAC_MAU = 2, KEO = 6, KHOA = 8, TIEN_HOA = 9;
    public static final int POKE = 3, GREAT = 4, ULTRA = 5, TRAO_DOI = 7;
    static Image t16, t32;
    /** Đệm sheet đã phóng theo cỡ đích. */
    final static Hashtable DEM = new Hashtable();
    static boolean daNap;
    /** Số lần đã vẽ icon. */
    public static int demVe;

    static void nap() {
        // The flag is set before loading, so a missing sheet is not retried; coAnh stays false.
        if (daNap) return;
        daNap = true;
        t16 = PokeBody.napAnhChung("/pk/bat_16.png"); t32 = PokeBody.napAnhChung("/pk/bat_32.png");
    }

    /** Có ít nhất một sheet icon hay không. */
    public static boolean coAnh() { nap(); return t16 != null || t32 != null; }

    /** Sheet icon theo cỡ đích: dùng thẳng sheet 16/32, cỡ khác thì phóng từ sheet gần nhất (lỗi thì trả sheet gốc). */
    static Image tam(int size) {
        nap();
        if (size == 16 && t16 != null) return t16;
        if (size == 32 && t32 != null) return t32;
        Integer khoa = new Integer(size);
        Object daCo = DEM.get(khoa);
        if (daCo instanceof Image) return (Image) daCo;
        // cỡ từ 24 trở lên ưu tiên sheet 32, còn lại ưu tiên sheet 16
        final Image nguon = (size >= 24 && t32 != null) ? t32 : (t16 != null ? t16 : t32);
        if (nguon == null) return null;
        int canh = nguon.getHeight();
        // Example: size 24 from a 32-high sheet gives 75%; integer division can make the cell 1 px
        // smaller.
        int phanTram = (size * 100) / canh;   // tỉ lệ phóng theo phần trăm
        try {
            Image anh = PokeBody.phongTo(nguon, canh, canh, 10, 1, phanTram);
            // The cache is emptied once it passes 12 sizes, to keep memory bounded.
            if (DEM.size() > 12) DEM.clear();
            DEM.put(khoa, anh);
            return anh;
        } catch (Throwable e) {
            // If scaling fails, the unscaled sheet is returned and not cached, so icons are drawn
            // at the original size.
            return nguon;
        }
    }

    /** Vẽ ô idx cỡ size tâm (x,y). Ô ngoài khoảng, cỡ không hợp lệ hoặc thiếu ảnh -> false. */
    public static boolean ve(Graphics g, int idx, int x, int y, int size) {
        if (idx < 0 || idx >= SO_O || size <= 0) return false;
        Image anh = tam(size);
        if (anh == null) return false;
        int os = anh.getHeight();
        // The cell size comes from the height of the returned image, so this stays correct even
        // when the fallback sheet is returned.
        g.drawRegion(anh, idx * os, 0, os, os, 0, x, y, 3);
        demVe++;
        return true;
    }

    /** Vẽ 3 sao đánh giá (diem sao đầy, còn lại rỗng) bắt đầu từ x; trả về tổng bề rộng. */
    public static int sao(Graphics g, int diem, int x, int y, int size) {
        // The gap is size/8 but at least 1; for example size 16 gives a width of 16*3+2*2=52.
        int dan = Math.max(1, size / 8), wd = size * 3 + dan * 2;
        for (int k = 0; k < 3; k++)
            ve(g, k < diem ? IconBat.SAO : IconBat.SAO_RONG, x + k * (size + dan) + size / 2, y, size);
        return wd;
    }

    /** Vẽ icon xu (/tien/xu_16|24|32.png theo cỡ gần nhất) tâm (x,y); thiếu ảnh -> false. */
    public static boolean xu(Graphics g, int x, int y, int px) {
        // The nearest asset is chosen as >=28 gives 32, >=20 gives 24, and anything smaller gives
        // 16.
        String f = "/tien/xu_" + (px >= 28 ? 32 : px >= 20 ? 24 : 16) + ".png";
        Image img = PokeBody.napAnhChung(f);
        if (img == null) return false;
        g.drawImage(img, x, y, 3);
        demVe++;
        return true;
    }

    /** Ô icon bóng theo loại: 2 -> GREAT, 3 -> ULTRA, còn lại POKE. */
    public static int oBong(int loai) {
        if (loai == 2) return 4;
        if (loai == 3) return 5;
        return 3;
    }
}
