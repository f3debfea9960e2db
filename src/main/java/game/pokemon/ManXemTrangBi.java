/*
 * Shows another character's equipped items, or their pet's items when opened in pet mode, as a
 * screen drawn over the still-running game scene. mo stores the target and mode in the one shared
 * instance and switches to it. paint frames a panel. The left side holds either a stage of twelve
 * slots around the character figure or a grid of pet item cells, and the right side holds a
 * scrollable row list. Both sides read the same vector from dsMon. Tapping any slot, cell or row
 * calls xem, which opens an item card and may first ask the server for missing details.
 */
package game.pokemon;

import game.model.Char;
import game.model.IAction;
import game.model.ItemInInventory;
import game.model.ItemTemplate;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.Font;
import game.render.screen.GameScr;
import game.render.screen.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ManXemTrangBi extends Screen {

    /**
     * Created lazily by gI. dangXem compares it with Canvas.currentScreen.
     */
    static ManXemTrangBi me;

    /**
     * Set only by mo. paint returns early while it is null, but dsMon and xem dereference it
     * without a check.
     */
    Char ch;
    /**
     * When true, shows pet items instead of worn ones. It also switches titles, empty-list text
     * and the left-side layout.
     */
    boolean thu;
    /**
     * Scroll state of the right-hand list. It is reset to 0 on every open and moved by keys in
     * update.
     */
    final Cuon ds = new Cuon();

    public static ManXemTrangBi gI() {
        if (me == null) me = new ManXemTrangBi();
        return me;
    }

    /**
     * A null target is ignored, so the previous target and mode stay in place.
     */
    public static void mo(Char target, boolean thuPokemon) {
        if (target == null) return;
        ManXemTrangBi man = gI();
        man.ch = target;
        man.thu = thuPokemon;
        man.ds.den(0);
        // Bỏ softkey cũ và đóng menu trước khi chuyển sang màn này.
        man.left = null;
        man.center = null;
        man.right = null;
        Canvas.menu.showMenu = false;
        man.switchToMe();
        AmThanh.phat(3);
    }

    public static boolean dangXem() {
        return me != null && Canvas.currentScreen == me;
    }

    void dong() {
        AmThanh.phat(1);
        Canvas.gameScr.switchToMe();
    }

    /** Danh sách đồ đang mặc, hoặc đồ của thú khi thu = true. */
    Vector dsMon() {
        // A null list becomes a fresh empty Vector so callers can loop and test size without null
        // checks. That vector is not stored on ch.
        Vector v = thu ? ch.wearingAnimal : ch.wearingItems;
        return v == null ? new Vector() : v;
    }

    /**
     * Linear scan that returns the first item whose template type fits slot oIdx per
     * ManNhanVat.hopLoai, or null. Items with no template never match.
     */
    ItemInInventory monO(int oIdx) {
        Vector v = dsMon();
        for (int i = 0; i < v.size(); i++) {
            ItemInInventory it = (ItemInInventory) v.elementAt(i);
            ItemTemplate t = ManNhanVat.mau(it);
            if (t != null && ManNhanVat.hopLoai(oIdx, t.type)) {
                // Đồ loại 8: ô 5 chỉ nhận món có viTriVe == 1, ô còn lại nhận món khác.
                if (t.type == 8 && ((oIdx == 5) != (it.viTriVe == 1))) continue;
                return it;
            }
        }
        return null;
    }

    /** Mở thẻ xem món; xin thêm thông tin từ server nếu món chưa có. */
    void xem(ItemInInventory it) {
        if (it == null) return;
        // Asks only when the item is flagged incomplete and has no attributes. The flag is set
        // before the request, so a failed or slow reply is not retried on later taps, and the card
        // opens at once with whatever data exists.
        if (!it.isEnoughData && it.allAttribute.size() == 0) {
            it.isEnoughData = true;
            try {
                GameService.gI().requestItemInfo(it.itemID, ch.ID);
            } catch (Throwable ignored) {
            }
        }
        TheVatPham.moXem(it, thu ? "Đồ thú của " + ch.name : "Đang mặc: " + ch.name);
    }

    @Override
    public void update() {
        // Pointer click and down flags are saved and cleared so the game scene updating underneath
        // cannot react to taps meant for this screen. They are restored afterwards for this
        // screen's own hit checks.
        boolean vungNen = Canvas.isPointerClick;
        boolean keoNen = Canvas.isPointerDown;
        Canvas.isPointerClick = false;
        Canvas.isPointerDown = false;
        try {
            Canvas.gameScr.update();
        } catch (Throwable ignored) {
        }
        Canvas.isPointerClick = vungNen;
        Canvas.isPointerDown = keoNen;
        // The game update may have switched screens or opened a dialog, so scrolling happens only
        // while this screen is on top with no dialog.
        if (Canvas.currentScreen != this || Canvas.currentDialog != null) return;
        // Keys 2 and 8 scroll the list by one row height plus one gap, in opposite directions.
        if (Canvas.isKeyPressed(2)) ds.them(-(Bang.caoHang() + Bang.cach()));
        else if (Canvas.isKeyPressed(8)) ds.them(Bang.caoHang() + Bang.cach());
    }

    @Override
    public void updateKey() {
    }

    @Override
    public boolean keyPress(int key) {
        // Keys are left to an open dialog or menu. True is returned only for the two close codes.
        if (Canvas.currentDialog != null || Canvas.menu.showMenu) return false;
        if (key == -7 || key == 27) {
            dong();
            return true;
        }
        return false;
    }

    @Override
    public void paint(Graphics g) {
        // Vẽ nền màn chơi phía sau rồi phủ mờ.
        try {
            // A failing background draw is swallowed so the dim overlay and panel still appear.
            GameScr.veNen(g);
        } catch (Throwable ignored) {
        }
        Bang.phuNen(g);

        if (ch == null) return;
        String tieuDe = thu ? "Đồ thú: " + (ch.name != null ? ch.name : "?") : "Trang bị: " + (ch.name != null ? ch.name : "?");
        // The returned array is used as {x, y, width, height} of the content area. The frame's
        // close action runs dong.
        int[] khung = Bang.khung(g, tieuDe, null, 0, null, new IAction() {
            public void perform() {
                dong();
            }
        });
        int kX = khung[0];
        int kY = khung[1];
        int kR = khung[2];
        int kB = khung[3];
        int cach = Bang.cach();
        // For a content width of 600, the left side gets 600*46/100 = 276 and the list gets 600 -
        // 276 - cach.
        int wLuoi = Math.min(kR * 46 / 100,
                Math.max(200, kR / 2));

        if (thu) veLuoiThu(g, kX, kY, wLuoi, kB);
        else veSanKhau(g, kX, kY, wLuoi, kB);
        veDanhSach(g, kX + wLuoi + cach, kY, kR - wLuoi - cach, kB);
    }

    // ------------------------------------------------------------------
    // Nhân vật: 6 cặp ô trang bị sát hai mép, hình nhân vật ở giữa.
    // ------------------------------------------------------------------
    void veSanKhau(Graphics g, int kX, int kY, int w, int h) {
        int cach = Bang.cach();
        final String tenVs = "Cấp " + (int) ch.level;
        int thuocTenH = ChuDe.cao(1) + 4;
        ChuDe.chu(g, ChuDe.cat(tenVs, 1, w), kX + w / 2, kY, 1, 0x3A2412, 2);

        // The slot stage starts below a header band one font height plus 4 px tall.
        int yOset = kY + thuocTenH;
        int caoSan = h - thuocTenH;

        // Không đủ cao cho 6 ô một cột thì mỗi bên xếp 2 cột x 3 hàng.
        int oMotCot = Math.min((caoSan - cach * 5) / 6, Bang.co(30));
        // nam is true when a single column of six cells would be smaller than VungCham.MIN. With
        // caoSan 180 and cach 4, one column gives (180-20)/6 = 26 before the Bang.co(30) cap. If
        // that is under MIN, three rows are tried instead: (180-8)/3 = 57, capped by Bang.co(30)
        // and floored at MIN.
        boolean nam = oMotCot < VungCham.MIN;
        int o = nam ? Math.max(VungCham.MIN, Math.min((caoSan - cach * 2) / 3, Bang.co(30))) : oMotCot;
        int buoc = o + cach;

        int soHang = nam ? 3 : 6;
        // Inset of the stage background from each side: two cell steps in two-column mode, one
        // cell plus 2 px otherwise.
        int lech = nam ? buoc * 2 : o + 2;
        ManNhanVat.nenSanKhau(g, kX + lech, yOset, w - lech * 2, caoSan);
        // Negative when the cells overflow the height. The next line clamps it so the cells then
        // start at the top.
        int canGiua = (caoSan - (buoc * soHang - cach)) / 2;
        int yNg = yOset + Math.max(0, canGiua);

        // Slots 0-5 go on the left edge and 6-11 are mirrored from the right edge. In two-column
        // mode, indices 0-2 are the outer column and 3-5 sit one step inward.
        for (int i = 0; i < 6; i++) {
            int col = nam ? i / 3 : 0;
            int row = nam ? i % 3 : i;
            int xFu = col * buoc;
            int yFu = row * buoc + yNg;
            veO(g, i, kX + xFu, yFu, o);
            veO(g, i + 6, kX + w - o - xFu, yFu, o);
        }

        // Nhân vật căn giữa sân, tỉ lệ theo chỗ trống.
        int tTrai = kX + lech + 4;
        int tPhai = kX + w - lech - 4;
        int bePad = tPhai - tTrai;
        // The scale is the smaller of width/40 and height/40, clamped to 1.5..4.2. For example,
        // 120 px wide and 200 px tall gives min(3, 5) = 3.
        float tiLe = Math.max(1.5f, Math.min(4.2f, Math.min(bePad / 40.0f, caoSan / 40.0f)));
        // The static width limit is set only for this draw and reset to 1000 right after, so the
        // two lines must stay paired.
        ManNhanVat.banRongBe = bePad / 2 - 2;
        ManNhanVat.veNguoiChoi(g, ch, (tTrai + tPhai) / 2, yOset + caoSan - 6 - (int) (3.0f * tiLe), tiLe);
        ManNhanVat.banRongBe = 1000;
    }

    void veO(Graphics g, int oIdx, int x, int y, int kich) {
        // Slot 11 is never looked up and always draws as empty.
        ItemInInventory it = oIdx == 11 ? null : monO(oIdx);
        if (it != null) {
            final ItemInInventory fit = it;
            LuoiTui.veO(g, it, x, y, kich, false, new IAction() {
                public void perform() {
                    xem(fit);
                }
            }, "xem-o-" + oIdx);
            return;
        }
        // Ô trống: khung và biểu tượng mờ của loại ô.
        Bang.oDo(g, x, y, kich, false, false, null, null);
        // The placeholder icon is 55% of the cell, centred by offset dem. A 40 px cell gives icon
        // 22 and dem 9. The 16 px floor does not change dem.
        int icon = kich * 11 / 20;
        // HINH_O is indexed by slot, so it needs an entry for every index 0-11.
        int idIcon = ManNhanVat.HINH_O[oIdx];
        int dem = (kich - icon) / 2;
        BieuTuong.veBong(g, idIcon, x + dem, y + dem, Math.max(icon, 16), 0x8A6A4A, 0xE2C994);
    }

    // ------------------------------------------------------------------
    // Thú: lưới ô đồ của thú.
    // ------------------------------------------------------------------
    void veLuoiThu(Graphics g, int kX, int kY, int w, int h) {
        int cach = Bang.cach();
        ManNhanVat.nenSanKhau(g, kX, kY, w, h);
        Vector v = dsMon();
        int o = Math.max(VungCham.MIN, Bang.co(30));
        int buoc = o + cach;
        // Columns that fit the width minus 8 px, at least one. With w 276, cell 30 and gap 4, the
        // step is 34 and (276-8+4)/34 = 8.
        int cot = Math.max(1, (w - 8 + cach) / buoc);
        // Luôn vẽ ít nhất 2 hàng ô.
        int soOdO = Math.max(cot * 2, ((v.size() + cot - 1) / cot) * cot);
        int xOset = kX + (w - (cot * buoc - cach)) / 2;
        for (int i = 0; i < soOdO; i++) {
            int xFu = xOset + (i % cot) * buoc;
            int yFu = kY + 6 + (i / cot) * buoc;
            // Drawing stops at the first cell that would cross the bottom margin. Later items then
            // appear only in the right-hand list.
            if (yFu + o > kY + h - 4) break;
            if (i < v.size()) {
                final ItemInInventory it = (ItemInInventory) v.elementAt(i);
                final int j = i;
                LuoiTui.veO(g, it, xFu, yFu, o, false, new IAction() {
                    public void perform() {
                        xem(it);
                    }
                }, "xem-thu-" + j);
            } else {
                Bang.oDo(g, xFu, yFu, o, false, false, null, null);
            }
        }
    }

    // ------------------------------------------------------------------
    // Danh sách bên phải: mỗi món một hàng.
    // ------------------------------------------------------------------
    void veDanhSach(Graphics g, int kX, int kY, int w, int h) {
        Bang.the(g, kX, kY, w, h);
        final Vector v = dsMon();
        // With no items, only the empty message is drawn, and the scroll state is left unused.
        if (v.size() == 0) {
            Bang.trong(g, kX + 4, kY + 4, w - 8, h - 8, thu ? "Thú chưa mang đồ" : "Chưa mặc trang bị", null);
            return;
        }
        final int caoHang = caoHangMon();
        // Draws v.size() rows of height caoHang, scrolled by ds, calling ve with each row index.
        Bang.danhSach(g, ds, kX + 4, kY + 4, w - 8, h - 8, v.size(), caoHang, new Bang.Hang() {
            public void ve(Graphics g, int i, int x, int y, int ww, int hh) {
                final ItemInInventory it = (ItemInInventory) v.elementAt(i);
                Bang.hang(g, x, y, ww, hh, i, false, new IAction() {
                    public void perform() {
                        xem(it);
                    }
                }, "xem-hang-" + i);
                // A null sub makes the second line show the required level and the item type.
                veHangMon(g, it, x, y, ww, hh, null);
            }
        });
    }

    /** Vẽ một hàng món: ô biểu tượng, tên và dòng phụ.
     *  sub == null thì dòng phụ là cấp cần và loại món. */
    static void veHangMon(Graphics g, ItemInInventory it, int x, int y, int w, int h, String sub) {
        // The value returned by oDau is used as the square icon cell size for the rest of the row.
        int canh = ManNhanVat.oDau(g, x, y, h);
        ItemTemplate t = ManNhanVat.mau(it);
        int tuTrai = 3;
        // A negative result means no rarity frame is drawn.
        int mauChoi = KieuO.mauHiem(it.colorName);
        if (mauChoi >= 0) KieuO.khungHiem(g, x + tuTrai, y + 3, canh, mauChoi);
        if (t != null) {
            // The icon is enlarged only in cells of 26 px or more. For example, a 33 px cell
            // scales it by 1.5.
            float tl = canh >= 26 ? canh / 22.0f : 1f;
            Bang.icon(g, t.idIcon, x + tuTrai + canh / 2, y + 3 + canh / 2, tl);
        }
        // lock == 1 adds a small lock mark near the icon cell's top-right corner.
        if (it.lock == 1) {
            LuoiTui.oKhoaNho(g, x + tuTrai + canh - 9, y + 5);
        }

        String ten = t == null ? "?" : t.name;
        Font dam = Font.blackFont;
        Font nho = Font.arialFont;
        String dong2 = sub;
        // The default second line reads "Cấp N - type", leaving out the type part when no name is
        // found. In this case the name is also passed through ChuDe.boCap.
        if (dong2 == null) {
            String loai = t == null ? null : BangTrangBi.tenLoai(t.type);
            dong2 = "Cấp " + ManNhanVat.capCan(it, t) + (loai != null ? " - " + loai : "");
            ten = ChuDe.boCap(ten);
        }
        // A positive plusTemplate is appended as " +N".
        ten += it.plusTemplate > 0 ? " +" + (int) it.plusTemplate : "";

        // Text width left after the icon cell and margins. The second line starts one blackFont
        // height below the first.
        int rong = w - canh - 14;
        GiaoDien.tenHaiDong(g, dam, nho, ten, dong2, x + canh + 9, y + 2, rong, y + 3 + dam.getHeight(), rong);
    }

    /**
     * The row height is the largest of VungCham.MIN + 2, five sixths of the standard row, and two
     * text lines with 3 px each.
     */
    static int caoHangMon() {
        return Math.max(Math.max(VungCham.MIN + 2, Bang.caoHang() * 5 / 6),
                Font.blackFont.getHeight() + 3 + Font.arialFont.getHeight() + 3);
    }
}
