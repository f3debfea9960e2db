package game.pokemon;

import game.model.ImageIcon;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.GameData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Icon vật phẩm: ô 16×16 của sheet icon đóng gói (tra bằng IconBang), icon máy chủ gửi (GameData),
 * khi chưa có thì vẽ biểu tượng thay thế; cùng khung hiếm theo bậc.
 */
public final class IconVatPham {

    private static final String SHEET = "/pk/vat_pham.png";
    private static Image sheet;
    private static boolean daNap;

    private IconVatPham() {
    }

    private static Image sheet() {
        // Nạp một lần; thiếu tệp thì mọi icon lấy từ máy chủ.
        if (!daNap) {
            // The flag is set before loading, so a missing sheet file is tried only once and later
            // calls go straight to server icons.
            daNap = true;
            sheet = PokeBody.napAnhChung(SHEET);
        }
        return sheet;
    }

    /** Vẽ ô của id trong sheet, tâm (x, y); false khi id không có ô hoặc thiếu sheet. */
    public static boolean veGoiId(Graphics g, short id, int x, int y) {
        int o = IconBang.o(id);
        Image s = o < 0 ? null : sheet();
        // A cell whose row reaches past the bottom of the image returns false instead of drawing,
        // since drawRegion rejects a region outside its source image.
        if (s == null || (o / IconBang.COT + 1) * IconBang.O > s.getHeight()) return false;
        g.drawRegion(s, o % IconBang.COT * IconBang.O, o / IconBang.COT * IconBang.O, IconBang.O, IconBang.O, 0,
                x, y, Graphics.HCENTER | Graphics.VCENTER);
        return true;
    }

    /**
     * Icon id tâm (cx, cy) cỡ size (icon gốc 22 px). Khi icon máy chủ chưa về thì vẽ biểu tượng
     * thay thế k (id của BieuTuong).
     */
    public static void ve(Graphics g, short id, int cx, int cy, int size, int k) {
        // With a sheet cell and a loaded sheet, the server icon is not looked up at all.
        ImageIcon ic = IconBang.o(id) >= 0 && sheet() != null ? null : GameData.getImgIcon(id);
        // The placeholder is drawn only for a server entry with no image or with isLoad set. A
        // null entry and a sheet cell both go to Bang.veAnhIcon, scaled from 22 px (size 33 gives
        // 1.5).
        if (ic == null || ic.img != null && !ic.isLoad) {
            Bang.veAnhIcon(g, id, cx, cy, size / 22f);
        } else {
            BieuTuong.ve(g, k, cx - size / 2, cy - size / 2, size, 0x7A5634, 0xF2E0B4);
        }
    }

    /** Xin máy chủ ảnh của một icon mới vào bộ đệm. */
    public static void tai(ImageIcon icon) {
        GameService.gI().doGetImgIcon(icon.id);
    }

    /** Khung hiếm theo mã màu của món, tâm (cx, cy); false khi món thường. */
    public static boolean veKhungHiem(Graphics g, byte colorName, int cx, int cy, int size) {
        return veKhung(g, DoHiemSinh.bacVatPham(colorName), cx, cy, size);
    }

    public static void veKhungHiemTheoBac(Graphics g, int bac, int cx, int cy, int size) {
        veKhung(g, DoHiemSinh.kep(bac), cx, cy, size);
    }

    /** Khung màu bậc; bậc có viền động thêm một viền nhấp nháy. */
    private static boolean veKhung(Graphics g, int bac, int cx, int cy, int size) {
        if (bac == DoHiemSinh.THUONG) return false;
        int x = cx - size / 2, y = cy - size / 2;
        KieuO.khungHiem(g, x, y, size, DoHiemSinh.MAU[bac]);
        if (DoHiemSinh.VIEN_DONG[bac]) {
            // Alternates every 4 ticks, one pixel outside the two-line frame, which covers exactly
            // size pixels.
            g.setColor(Canvas.gameTick % 8 < 4 ? DoHiemSinh.SANG[bac] : DoHiemSinh.MAU[bac]);
            g.drawRect(x - 1, y - 1, size + 1, size + 1);
        }
        return true;
    }
}
