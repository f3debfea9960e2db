/*
 * Draws the bonus-point panel for a character: a header band with the unspent basePointLeft and
 * five rows for strength, agility, spirit, health and luck. Each row has a colored icon tile, a
 * name and a value badge. Coordinates are relative: the header sits at y -20 and rows run down
 * from 0 in 19-pixel steps. The selected row gets a highlight and, while points remain, a plus
 * button that pushes its badge left.
 */
package game.pokemon;

import game.model.Char;
import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BangTiemNang {
    private static final String[] TEN = {"Sức mạnh", "Khéo léo", "Tinh thần", "Sức khoẻ", "May mắn"};
    /** Cùng thứ tự với TEN: sức mạnh, khéo léo, tinh thần, sức khoẻ, may mắn. */
    private static final byte[] HINH = {0, 14, 15, 16, 13}, HE = {6, 9, 10, 17, 3};

    private BangTiemNang() {
    }

    /**
     * 16-pixel tile: dark outline, an inner gradient from color blended with white and with black,
     * and the icon centred by anchor 3.
     */
    private static void oBieuTuong(Graphics g, int px, int py, int color, int icon) {
        GiaoDien.khoi(g, px, py, 16, 16, 5, 0x26323C);
        GiaoDien.khoiDoc(g, px + 1, py + 1, 14, 14, 4,
                GiaoDien.pha(color, 0xFFFFFF, 1, 4), GiaoDien.pha(color, 0, 1, 3));
        Image anh = KieuO.anhHinh(icon, 1);
        if (anh != null) g.drawImage(anh, px + 8, py + 8, 3);
    }

    private static void vienSo(Graphics g, int phai, int py, String text, boolean cong) {
        // Right-aligned at phai, width text plus 10 with a 22 minimum; yellow when cong is set,
        // blue otherwise.
        int w = Font.borderFont.getWidth(text) + 10;
        if (w < 22) w = 22;
        int px = phai - w;
        GiaoDien.khoi(g, px, py, w, 14, 6, 0x26323C);
        GiaoDien.khoiDoc(g, px + 1, py + 1, w - 2, 12, 5,
                cong ? 0xFFE452 : 0x3A5F96, cong ? 0xC97A10 : 0x23497F);
        Font.borderFont.drawString(g, text, phai - w / 2, py, 2);
    }

    /** Vẽ bảng điểm cộng; dòng đang chọn có nút + khi còn điểm. */
    public static void ve(Graphics g, Char c, int dong, boolean thuThu, int rongCat) {
        if (c == null) return;
        // Width follows rongCat but never drops below 100.
        int rong = rongCat + 4;
        if (rong < 100) rong = 100;
        int points = c.basePointLeft;
        GiaoDien.khoiDoc(g, -2, -20, rong, 18, 4, points > 0 ? 0x4E9A3C : 0x5A94EA,
                points > 0 ? 0x2F6E25 : 0x2F66C4);
        oBieuTuong(g, -1, -19, 0xFFC824, 18);
        Font.borderFont.drawString(g, "Điểm cộng", 19, -18, 0);
        int pt0 = points > 0 ? 1 : 0, phai = rong - 5;
        vienSo(g, phai, -18, String.valueOf(points), pt0 != 0);
        int[] base = {c.strength, c.agility, c.spirit, c.health, c.luck};
        for (int i = 0; i < 5; i++) {
            // No row is highlighted while thuThu is set.
            int py = i * 19, chon = (!thuThu && i == dong) ? 1 : 0;
            if (chon != 0) GiaoDien.chon(g, -2, py, rong, 18);
            else GiaoDien.khoi(g, -2, py, rong, 18, 4, (i & 1) == 0 ? 0xF4F6FB : 0xE6EAF4);
            oBieuTuong(g, -1, py + 1, KieuO.mauHe(HE[i]), HINH[i]);
            Font.arialFontW.drawString(g, TEN[i], 19, py + 3, 0);
            // With the plus shown, the badge ends at rong - 19 instead of rong - 5, clearing the
            // button.
            int rp = chon != 0 && pt0 != 0 ? rong - 19 : phai;
            if (chon != 0 && pt0 != 0) {
                GiaoDien.khoi(g, rong - 17, py + 2, 12, 14, 4, 0x26323C);
                GiaoDien.khoiDoc(g, rong - 16, py + 3, 10, 12, 3, 0xFFE452, 0xFFC824);
                g.setColor(0x26323C);
                // Two crossing 2-pixel bars form the plus sign.
                g.fillRect(rong - 14, py + 8, 6, 2);
                g.fillRect(rong - 12, py + 6, 2, 6);
            }
            vienSo(g, rp, py + 2, String.valueOf(base[i]), false);
        }
    }
}
