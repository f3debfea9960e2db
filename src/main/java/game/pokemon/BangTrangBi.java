/*
 * Draws a character's equipment panel: two columns of five slots, a ribbon slot and a mount slot,
 * with filled markers, rarity frames, item icons, upgrade levels and the name of the selected
 * slot. Worn items are placed by item type through the caller's xO/yO coordinate arrays, and those
 * coordinates are then matched back to a slot index to mark filled slots. The selected slot number
 * becomes coordinates through tamO() and a label through tenO(). tenLoai() names item types.
 * Everything is static and keeps no state between calls.
 */
package game.pokemon;

import game.model.Char;
import game.model.ItemInInventory;
import game.model.ItemTemplate;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.Font;
import game.render.screen.GameData;

import javax.microedition.lcdui.Graphics;

/**
 * khung ô trang bị của nhân vật:
 * 10 ô hai bên, ô Ruy băng và ô thú cưỡi.
 */
public final class BangTrangBi {

    // hai cột ô: phải và trái
    private static final int X_PHAI = 107;
    private static final int X_TRAI = 9;
    /**
     * Slot centers, not corners: each cell is 18 px square, drawn from the center minus 9. rowY is
     * shared by both columns.
     */
    private static final int[] rowY = { 11, 32, 52, 73, 94 };
    private static final int[] AO   = { 34, 92 };
    private static final int[] THU  = { 82, 92 };

    // tên hiển thị của ô
    private static final String[] TEN_TRAI  =
        { "Phiến đá hệ", "Khăn quàng", "Băng đô", "Đai", "Lông vũ tốc độ" };
    /**
     * Entry 0 is null because tenO() names the top right slot from TEN_CAM by character class.
     */
    private static final String[] TEN_PHAI  =
        { null, "Vòng cổ", "Huy hiệu", "Huy hiệu", "Găng đấm" };
    private static final String[] TEN_CAM =
        { "Than lửa", "Hạt giống thần", "Khăn lụa", "Nước thần", "Nam châm" };

    // tên loại trang bị theo type
    public static String tenLoai(int type) {
        // Types 14–18 share one name; 20–24 and other unlisted types give null.
        switch (type) {
            case 0:  return "Khăn quàng";
            case 1:  return "Đai";
            case 2:  return "Băng đô";
            case 3:  return "Than lửa";
            case 4:  return "Hạt giống thần";
            case 5:  return "Khăn lụa";
            case 6:  return "Nước thần";
            case 7:  return "Nam châm";
            case 8:  return "Huy hiệu";
            case 9:  return "Vòng cổ";
            case 10: return "Lông vũ tốc độ";
            case 11: return "Găng đấm";
            case 12: return "Phiến đá hệ";
            case 13: return "Cuốc đào mỏ";
            case 14: case 15: case 16: case 17: case 18:
                     return "Đồ thú cưỡi";
            case 19: return "Ruy băng";
            case 25: return "Thú cưỡi";
            case 26: return "Trứng Pokémon";
            case 27: return "Pokémon đi theo";
            default: return null;
        }
    }

    private BangTrangBi() {
    }

    // tọa độ tâm của ô đang chọn
    private static int[] tamO(int slot) {
        // Slot 4 is the ribbon. Other slots use column slot % 3 and row slot / 3, for example slot
        // 5 gives column 2 row 1 (right column, y 32), and slot 7 gives column 1, the mount.
        if (slot == 4) {
            return AO;
        }
        int col = slot % 3; // 0 = trái, 2 = phải; 1 = thú
        int row = slot / 3; // 0-4
        // A row outside 0–4 falls back to the top row.
        if (row < 0 || row > 4) {
            row = 0;
        }
        if (col == 0) {
            return new int[] {
                    X_TRAI, rowY[row] };
        }
        if (col == 2) {
            return new int[] {
                    X_PHAI, rowY[row] };
        }
        // The shared AO and THU arrays are returned as they are, because ve() compares them by
        // identity.
        return THU;
    }

    // tên ô (hiện khi ô được chọn)
    private static String tenO(int slot, int clazz) {
        if (slot == 4) {
            return "Ruy băng";
        }
        int col = slot % 3;
        int row = slot / 3;
        // Here an out-of-range row gives null, so no label is drawn.
        if (row < 0 || row > 4) {
            return null;
        }
        if (col == 0) {
            return TEN_TRAI[row];
        }
        if (col == 2) {
            if (row == 0) {
                // A class index outside TEN_CAM gives the generic held-item name.
                return clazz >= 0 && clazz < TEN_CAM.length ? TEN_CAM[clazz]
                        : "Đồ cầm tay";
            }
            return TEN_PHAI[row];
        }
        return "Thú cưỡi";
    }

    private static void drawSlot(Graphics g, int tx, int ty, boolean coDo,
            boolean duocChon) {
        int vx = tx - 9;
        int vy = ty - 9;
        KieuO.oDo(g, vx, vy, 18, coDo, false);
        if (duocChon) {
            KieuO.nenChon(g, vx, vy, 18);
        }
    }

    /**
     * vẽ bảng ô trang bị. xO/yO là tọa độ ô theo loại vật phẩm; vungW là bề rộng vùng vẽ.
     */
    public static void ve(Graphics g, Char nv, int slot, boolean khongO,
            int[] xO, int[] yO, int vungW) {

        // đánh dấu các ô đang có đồ

        boolean[] coDo = new boolean[12];
        if (nv.wearingItems != null) {
            for (int k = 0; k < nv.wearingItems.size(); k++) {
                ItemInInventory it = (ItemInInventory) nv.wearingItems
                        .elementAt(k);
                ItemTemplate t = Res.getItem(it.charClazz, it.idTemplate);
                if (t == null) {
                    continue;
                }
                // An item whose coordinates match no slot leaves every flag unchanged.
                int[] p = viTri(t.type, it.viTriVe, xO, yO);
                danhDau(coDo, p[0], p[1]);
            }
        }
        // The mount slot is marked from idAnimal, whatever items are worn.
        if (nv.idAnimal > -1) {
            coDo[11] = true;
        }

        int[] oChon = khongO ? null : tamO(slot);

        // ô trái/phải + ÁO + THÚ
        for (int k = 0; k < 5; k++) {
            drawSlot(g, X_TRAI, rowY[k], coDo[k],
                    oChon != null && oChon[0] == X_TRAI && oChon[1] == rowY[k]);
            drawSlot(g, X_PHAI, rowY[k], coDo[k + 5],
                    oChon != null && oChon[0] == X_PHAI && oChon[1] == rowY[k]);
        }
        // == checks identity against the arrays tamO() returns, so only a selection that resolved
        // to AO or THU highlights these slots.
        drawSlot(g, AO[0], AO[1], coDo[10], oChon == AO);
        drawSlot(g, THU[0], THU[1], coDo[11], oChon == THU);

        // viền độ hiếm + icon
        if (nv.wearingItems != null) {
            for (int k = 0; k < nv.wearingItems.size(); k++) {
                ItemInInventory it = (ItemInInventory) nv.wearingItems
                        .elementAt(k);
                ItemTemplate t = Res.getItem(it.charClazz, it.idTemplate);
                if (t == null) {
                    continue;
                }
                int[] p = viTri(t.type, it.viTriVe, xO, yO);
                int hiem = KieuO.mauHiem(it.colorName);
                // A frame is drawn only for a non-negative rarity; the color-specific frame is
                // tried first.
                if (hiem >= 0) {
                    if (!IconVatPham.veKhungHiem(g, it.colorName, p[0], p[1], 18)) {
                        // dùng khung kiểu cũ khi màu chưa có khung riêng
                        KieuO.khungHiem(g, p[0] - 9, p[1] - 9, 18, hiem);
                    }
                }
                IconVatPham.ve(g, t.idIcon, p[0], p[1], 22, 27);
                // cấp cường hóa +n của trang bị
                if (it.plusTemplate > 0) {
                    KieuO.capCuong(g, p[0] - 9, p[1] - 9, it.plusTemplate);
                }
            }
        }

        // icon thú cưỡi ở ô THÚ
        if (nv.idAnimal > -1
                && !Canvas.gameScr.mainChar.isDoing) {
            int ma = nv.idPaintIconAnimal + 7500;
            GameData.paintIcon(g, (short) ma, THU[0], THU[1]);
        }

        if (oChon != null) {
            KieuO.chonO(g, oChon[0] - 9, oChon[1] - 9, 18);
            String ten = tenO(slot, nv.clazz);
            if (ten != null) {
                // nhãn tên ô đang chọn
                Font f = Font.arialFontW;
                int w = f.getWidth(ten);
                int boxW = w + 12;
                // The label is centered at half the area width at a fixed height below the slots,
                // with its box 12 px wider than the text.
                int cx = vungW / 2;
                GiaoDien.khoi(g, cx - boxW / 2 + 1, 102, boxW, 13,
                        6, 0x26323C);
                GiaoDien.khoiDoc(g, cx - boxW / 2 + 2, 103, w + 10, 11,
                        5, 0xFF6A4D, 0x9E1520);
                f.drawString(g, ten, cx + 1, 101, 2);
            }
        }
    }

    private static int[] viTri(int type, int viTriVe,
            int[] xO, int[] yO) {
        // Badges go to the right column at y 52 when viTriVe is 1, otherwise at y 73, the two
        // badge rows.
        if (type == 8) { // huy hiệu
            return new int[] {
                    X_PHAI, viTriVe == 1 ? 52 : 73 };
        }
        // Types outside either array fall back to the top left slot.
        if (type >= 0 && type < xO.length && type < yO.length) {
            return new int[] {
                    xO[type], yO[type] };
        }
        return new int[] {
                X_TRAI, rowY[0] };
    }

    private static void danhDau(boolean[] coDo, int x, int y) {
        for (int k = 0; k < 5; k++) {
            // Only exact coordinate matches mark a slot, so xO/yO must hold the same values as
            // X_TRAI, X_PHAI, rowY, AO and THU.
            if (y == rowY[k] && x == X_TRAI) {
                coDo[k] = true;
            } else if (y == rowY[k] && x == X_PHAI) {
                coDo[k + 5] = true;
            }
        }
        if (x == AO[0] && y == AO[1]) {
            coDo[10] = true;
        }
        if (x == THU[0] && y == THU[1]) {
            coDo[11] = true;
        }
    }
}
