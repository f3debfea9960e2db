/*
 * Shows a two-column storage panel over the game scene: the left column lists the inventory
 * entries that are ItemInInventory, and the right column lists Char.itembag. The single instance
 * comes from gI(), and mo() resets it and switches to it. Clicking a row opens an item card, and
 * confirming the card sends putItem2Bag or getItemFromBag for that item. Closing with the X or a
 * back key calls finishPutItem2Bag and returns to the game screen.
 */
package game.pokemon;

import game.model.Char;
import game.model.IAction;
import game.model.ItemInInventory;
import game.render.Canvas;
import game.render.screen.GameScr;
import game.render.screen.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Màn Kho đồ: có 2 cột, cột trái là hành trang/túi đồ, cột phải là kho đồ.
 * Gọi gameService.getItemFromBag(int) để lấy đồ từ kho về hành trang.
 * Gọi gameService.putItem2Bag(int) để cất đồ từ hành trang vào kho.
 */
public final class ManKhoDo extends Screen {
    
    /**
     * Creates the instance on the first call and returns that same instance on every later call,
     * so the scroll state persists between openings.
     */
    public static ManKhoDo gI() {
        if (me == null) {
            me = new ManKhoDo();
        }
        return me;
    }
    
    public static void mo() {
        final ManKhoDo me = ManKhoDo.gI();
        //Nếu đã mở màn rồi thì k mở nữa.
        if (Canvas.currentScreen == me) return;
        // Each real opening scrolls both lists back to the top and clears left, center and right.
        me.dsTui.den(0);
        me.dsKho.den(0);
        me.left = null;
        me.center = null;
        me.right = null;
        Canvas.menu.showMenu = false;
        Canvas.endDlg();
        me.switchToMe();
        AmThanh.phat(3);
    }

    void dong() {
        try {
            // Any error from this call is swallowed, so the screen still closes and switches back.
            Canvas.gameScr.gameService.finishPutItem2Bag();
        } catch (Throwable e) {}
        AmThanh.phat(1);
        Canvas.gameScr.switchToMe();
    }

    static Vector tui() {
        final Vector result = new Vector();
        // Builds a new filtered vector on each call, keeping only ItemInInventory entries, so the
        // row indices used in paint refer to this snapshot.
        for (int i = 0; i < Char.inventory.size(); i++) {
            if (Char.inventory.elementAt(i) instanceof ItemInInventory) {
                result.addElement(Char.inventory.elementAt(i));
            }
        }
        return result;
    }

    static Vector kho() {
        // A null itembag becomes an empty vector, so the size checks and the empty-column message
        // still work.
        return Char.itembag == null ? new Vector() : Char.itembag;
    }

    void moThe(final ItemInInventory it, final boolean gui) {
        // Only one card can be open at a time, and none opens while a dialog is showing.
        if (TheVatPham.dangMo()) return;
        if (Canvas.currentDialog != null) return;
        TheVatPham.moMua(it, 0L, 0, 1, gui ? "Gửi vào kho" : "Lấy ra", new TheVatPham.ViecMua() {
            public String khongMua(int slot) {
                // Returns refusal text when depositing an item that is on sale, or when
                // withdrawing once the FullInventory count reaches sucChua; null raises no
                // objection.
                if (gui && it.isSelling) return "Vật phẩm đang được bán.";
                if (!gui && Canvas.gameScr.mainChar.FullInventory() >= TrangThaiNguoiChoi.sucChua(Canvas.gameScr.mainChar)) {
                    return "Hành trang đã đầy.";
                }
                return null;
            }
            public void mua(int slot) {
                if (gui) {
                    Canvas.gameScr.gameService.putItem2Bag(it.itemID);
                } else {
                    Canvas.gameScr.gameService.getItemFromBag(it.itemID);
                }
            }
        }, null);
    }

    public void updateKey() {}

    public void update() {
        // Saves and clears the pointer flags so the game scene updating behind the panel ignores
        // taps, then restores them for this screen's own handling.
        final boolean c = Canvas.isPointerClick;
        final boolean d = Canvas.isPointerDown;
        Canvas.isPointerClick = false;
        Canvas.isPointerDown = false;
        try {
            Canvas.gameScr.update();
        } catch (Throwable e) {}
        Canvas.isPointerClick = c;
        Canvas.isPointerDown = d;
    }

    public boolean keyPress(int kc) {
        if (Canvas.currentDialog != null || Canvas.menu.showMenu) return false;
        // Only codes -7 and 27 close the panel; any other key returns false and is not consumed.
        if (kc != -7 && kc != 27) return false;
        dong();
        return true;
    }

    public void paint(Graphics g) {
        // Vẽ nền game phía sau bảng; lỗi khi vẽ nền thì bỏ qua.
        try { GameScr.veNen(g); } catch (Throwable e) {}
        Bang.phuNen(g);
        
        // Cái phần khung : <Kho đồ> + <X> và thân Kho đồ
        final int[] khung = Bang.khung(g, "Kho đồ", null, 0, null, new IAction() {
            public void perform() { dong(); }
        });
        final int khungX = khung[0];
        final int khungY = khung[1];
        final int khungW = khung[2];
        final int khungH = khung[3];
        final int dem = Bang.cach();
        
        // For example, khungW 300 and dem 10 give rong 145, and the right column starts at khungX
        // + 155 with width 145; any odd pixel goes to the right column.
        final int rong = (khungW - dem) / 2;
        cot(g, khungX, khungY, rong, khungH, "Hành trang", tui(), true, dsTui);
        cot(g, khungX + rong + dem, khungY, khungW - rong - dem, khungH, "Kho đồ", kho(), false, dsKho);
    }

    void cot(final Graphics g, final int x, final int y, final int rong, final int cao,
             final String tieuDe, final Vector items, final boolean gui, final Cuon ds) {
        Bang.the(g, x, y, rong, cao);
        final int caoTieuDe = ChuDe.cao(1) + 6;
        // The title includes the item count and is cut to fit rong - 12.
        String tieuDeVe = ChuDe.cat(tieuDe + " (" + items.size() + ")", 1, rong - 12);
        int vungY = y + 4;
        ChuDe.chu(g, tieuDeVe, x + 8, vungY, 1, 0x3A2412, 0);
        vungY += caoTieuDe;
        if (items.size() == 0) {
            // The height runs to 4 pixels above the card's bottom edge.
            Bang.trong(g, x + 4, vungY, rong - 8, y + cao - 4 - vungY,
                    gui ? "Hành trang trống" : "Kho trống", null);
            return;
        }
        Bang.danhSach(g, ds, x + 4, vungY, rong - 8, y + cao - 4 - vungY,
                items.size(), ManXemTrangBi.caoHangMon(), new Bang.Hang() {
            public void ve(Graphics g2, int idx, int hx, int hy, int hw, int hh) {
                final ItemInInventory it = (ItemInInventory) items.elementAt(idx);
                // Highlights the row whose item is the one the card currently shows.
                final boolean dang = TheVatPham.monDangXem() == it;
                Bang.hang(g2, hx, hy, hw, hh, idx, dang, new IAction() {
                    public void perform() { moThe(it, gui); }
                }, (gui ? "kho-tui-" : "kho-kho-") + idx);
                ManXemTrangBi.veHangMon(g2, it, hx, hy, hw, hh, null);
            }
        });
    }

    final Cuon dsTui = new Cuon();
    final Cuon dsKho = new Cuon();

    static ManKhoDo me;
}
