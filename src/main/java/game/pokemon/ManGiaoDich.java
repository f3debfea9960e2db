/*
 * Runs a player-to-player trade screen on top of the still-updating map. A shared static step
 * drives it: in KHOA you can add items and lock; locking sends sendOkTrade and moves to CHO;
 * haiBenKhoa moves to CHUYEN; confirming sends sendConfirmTrade and sets XONG; ket resets to KHOA
 * and returns to the game screen. Each frame reads the offered and received lists from mc().tItems
 * and mc().rItems, and taps that add or remove items only send requests without editing those
 * lists. The right panel rebuilds, on every paint, the inventory items or potions that can still
 * be offered. Cancelling, either by back key or the close button, asks for confirmation first.
 */
package game.pokemon;

import game.model.Char;
import game.model.IAction;
import game.model.ItemInInventory;
import game.model.ItemTemplate;
import game.model.MainChar;
import game.model.Potion;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.Font;
import game.render.screen.GameScr;
import game.render.screen.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Màn hình giao dịch: hai ô vật phẩm (bạn đưa / bạn nhận), nút
 * "Khoá/Chuyển" và "Huỷ giao dịch", bên phải là hành trang. Gửi lệnh qua GameService:
 * sendOkTrade / sendAddItemTrade / sendConfirmTrade / sendCancelTrade. Trạng thái (tItems/rItems) đọc từ MainChar.
 *
 * Bước: KHOÁ (chờ đối phương khoá) → sau khi cả hai khoá hiện "Chuyển" → gửi xác nhận.
 */
public final class ManGiaoDich extends Screen {

    /**
     * Trade steps: KHOA allows adding items and locking, CHO waits after locking, CHUYEN enables
     * the transfer, and XONG is shown after confirming.
     */
    static final int KHOA = 0, CHO = 1, CHUYEN = 2, XONG = 3;

    /**
     * Kept static so ket and haiBenKhoa can change it without an instance; mo resets it on every
     * opening.
     */
    public static int buoc = KHOA;
    public static ManGiaoDich me;

    public static ManGiaoDich gI() {
        if (me == null) me = new ManGiaoDich();
        return me;
    }

    /**
     * Resets the step, the filter and the scroll, clears the soft keys and hides the menu before
     * switching here, then plays sound 3.
     */
    public static void mo() {
        ManGiaoDich m = gI();
        buoc = KHOA;
        m.loc = 0;
        m.ds.den(0);
        m.left = m.center = m.right = null;
        Canvas.menu.showMenu = false;
        m.switchToMe();
        AmThanh.phat(3);
    }

    public static void haiBenKhoa() { buoc = CHUYEN; }
    /**
     * The step is always reset, but the screen only switches back when this screen is the current
     * one.
     */
    public static void ket() {
        buoc = KHOA;
        if (me != null && Canvas.currentScreen == me) Canvas.gameScr.switchToMe();
    }

    static MainChar mc() { return Canvas.gameScr.mainChar; }

    public void updateKey() { }
    /**
     * Keys are ignored while a dialog or menu is open. Keys -7 and 27 ask before cancelling, and
     * only those keys return true.
     */
    public boolean keyPress(int k) {
        if (Canvas.currentDialog != null || Canvas.menu.showMenu) return false;
        if (k == -7 || k == 27) { HopXacNhan.hoi("Huỷ giao dịch", "Dừng giao dịch này?", "Huỷ giao dịch", new IAction() { public void perform() { huy(); } }, null); return true; }
        return false;
    }

    /**
     * Sends the cancel with your own id, clears the trade flag, then leaves through ket.
     */
    void huy() { GameService.gI().sendCancelTrade(mc().ID); mc().isTrade = false; ket(); }

    int loc;              // 0 = đồ, 1 = thuốc (bảng bên phải)
    final Cuon ds = new Cuon();

    public void update() {
        // Màn chơi phía sau vẫn chạy, nhưng chạm được chặn để không lọt xuống bản đồ.
        boolean kc = Canvas.isPointerClick, kd = Canvas.isPointerDown;
        // The pointer flags are saved, cleared during the map update and then restored, so they
        // stay unchanged for the rest of the frame. Errors thrown by the map update are swallowed.
        Canvas.isPointerClick = false; Canvas.isPointerDown = false;
        try { Canvas.gameScr.update(); } catch (Throwable t) { }
        Canvas.isPointerClick = kc; Canvas.isPointerDown = kd;
    }

    public void paint(Graphics g) {
        try { GameScr.veNen(g); } catch (Throwable t) { }
        Bang.phuNen(g);
        String tenKia = (mc().nameUserTrade != null && mc().nameUserTrade.length() > 0) ? mc().nameUserTrade : "người chơi";
        int[] r = Bang.khung(g, "Giao dịch với " + tenKia, null, 0, null, new IAction() { public void perform() { keyPress(-7); } });
        int x = r[0], y = r[1], w = r[2], h = r[3], cach = Bang.cach();

        // Cột trái chứa hai ô đưa/nhận, mỗi ô rộng tối đa 4 ô vật phẩm.
        int khiGoc = (ChuDe.dt() ? 66 : 58) * w / 100;
        // o4Exact is the width of four slots plus three gaps. The left column is capped at two
        // such rows plus gaps and 16 px, or at 58% or 66% of w, whichever is smaller. With w=600,
        // a non-dt theme, slot 30 and cach 6: 348 versus 138*2+18+16=310, so leftW is 310.
        int o = Bang.co(30), o4Exact = o * 4 + 3 * cach;
        int leftW = Math.min(khiGoc, o4Exact * 2 + cach * 3 + 16);
        int botH = Bang.caoHang();
        int botBar = h - botH - cach;          // chừa chỗ cho hàng nút phía dưới

        // The second box gets the remainder, so an odd width is not lost: leftW 310 with cach 6
        // gives 152 and 152.
        int half = (leftW - cach) / 2;
        veO(g, x, y, half, botBar, "Bạn đưa", mc().tItems, true);
        veO(g, x + half + cach, y, leftW - half - cach, botBar, "Bạn nhận", mc().rItems, false);

        Bang.nut(g, x, y + h - botH, half, botH, "Huỷ giao dịch", 4, new IAction() { public void perform() { keyPress(-7); } }, "gd-huy");
        // The label follows the step. Style 2 marks the steps that act on a tap, while CHO and
        // XONG taps do nothing.
        String nhan = buoc == KHOA ? "Khoá" : buoc == CHO ? "Chờ đối phương..." : buoc == CHUYEN ? "Chuyển" : "Đang chuyển...";
        Bang.nut(g, x + half + cach, y + h - botH, leftW - half - cach, botH, nhan, (buoc == KHOA || buoc == CHUYEN) ? 2 : 3, new IAction() {
            public void perform() {
                // Locking moves to CHO locally right after sending. A transfer asks first, then
                // sends the confirm, clears the trade flag and sets XONG; the screen stays open
                // until ket is called.
                if (buoc == KHOA) { GameService.gI().sendOkTrade(mc().ID); buoc = CHO; }
                else if (buoc == CHUYEN) HopXacNhan.hoi("Chuyển đồ", "Đồng ý trao đổi? Sau khi chuyển không lấy lại được.", "Chuyển", new IAction() { public void perform() { GameService.gI().sendConfirmTrade(); mc().isTrade = false; buoc = XONG; } }, null);
            }
        }, "gd-chinh");

        // Bảng hành trang bên phải: chọn đồ hoặc thuốc để thêm vào giao dịch.
        final int rx = x + leftW + cach, rw = w - leftW - cach;
        Bang.the(g, rx, y, rw, h);
        Font.blackFont.drawString(g, "Hành trang", rx + 8, y + 6, 0);
        int cY = y + 10 + Font.blackFont.getHeight();
        cY += Bang.hangChip(g, rx + 6, cY, rw - 12, new String[] { "Đồ", "Thuốc" }, loc,
            new Object[] { new IAction(){public void perform(){loc=0;ds.den(0);}}, new IAction(){public void perform(){loc=1;ds.den(0);}} }) + cach;
        // Items are skipped if they are being sold or are already in tItems, where a negative
        // result from isExistInvector means absent. Potions are stored by index and listed only if
        // they are tradable with stock left; owning 5 with 2 offered shows x3.
        final Vector v = new Vector();
        if (loc == 0) {
            for (int i = 0; i < Char.inventory.size(); i++) {
                ItemInInventory it = (ItemInInventory) Char.inventory.elementAt(i);
                if (!it.isSelling && mc().isExistInvector(mc().tItems, it) < 0) v.addElement(it);
            }
        } else {
            for (int i = 0; MainChar.listPotion != null && i < MainChar.listPotion.length; i++) {
                if (MainChar.listPotion[i] != null && MainChar.listPotion[i].isTrade && MainChar.listPotion[i].number - MainChar.listPotion[i].numTrade > 0) v.addElement(new Integer(i));
            }
        }
        if (v.size() == 0) {
            // Trống -> thẻ báo giữa khung.
            Bang.trong(g, rx + 4, cY, rw - 8, y + h - 4 - cY,
                loc == 0 ? "Không còn đồ giao dịch được" : "Không có thuốc giao dịch được", null);
        } else {
            Bang.danhSach(g, ds, rx + 4, cY, rw - 8, y + h - 4 - cY, v.size(), Bang.caoHang(),
                new Bang.Hang() {
                    public void ve(Graphics g2, int i, int hx, int hy, int hw, int hh) {
                        Object o = v.elementAt(i);
                        if (o instanceof ItemInInventory) {
                            final ItemInInventory it = (ItemInInventory) o;
                            // Add actions exist only in KHOA. The 12-item limit matches the 12
                            // slots drawn by veO, and items are sent by itemID with type 0 and
                            // count 0.
                            IAction them = buoc == KHOA ? new IAction() { public void perform() {
                                if (mc().tItems.size() >= 12) { DungDo.loi("Tối đa 12 món mỗi lần."); return; }
                                GameService.gI().sendAddItemTrade(it.itemID, 0, 0);
                            }} : null;
                            ManNhanVat.veHangMon(g2, hx, hy, hw, hh, i, it, false, them);
                        } else {
                            final int ip = ((Integer) o).intValue();
                            int cMang = MainChar.listPotion[ip].number - MainChar.listPotion[ip].numTrade;
                            final int toT = cMang;
                            // The amount is accepted only in the range 1..toT, so with toT=3 an
                            // input of "4" leaves the dialog open. Parse errors are ignored, and
                            // potions are sent with type 1.
                            IAction them = buoc == KHOA ? new IAction() { public void perform() {
                                Canvas.inputDlg.setInfo("Số lượng " + ManCuaHang.tenThuoc(ip), new IAction() { public void perform() {
                                    try { int sl = Integer.parseInt(Canvas.inputDlg.tfInput.getText().trim()); if (sl > 0 && sl <= toT) { GameService.gI().sendAddItemTrade((short) ip, 1, sl); Canvas.endDlg(); } } catch (Throwable t) { }
                                }}, 1, 4, true); Canvas.inputDlg.soToiDa = toT; Canvas.inputDlg.show();
                            }} : null;
                            Bang.hang(g2, hx, hy, hw, hh, i, false, them, "gd-thuoc-" + i);
                            int kh = ManNhanVat.oDau(g2, hx, hy, hh);
                            ManNhanVat.veThuoc(g2, ip, hx + 3 + kh / 2, hy + 3 + kh / 2, kh);
                            ManNhanVat.chuHang(g2, hx, hy, hw, hh, kh, ManCuaHang.tenThuoc(ip), "x" + cMang, "Chạm để thêm");
                        }
                    }
                });
        }
    }

    /**
     * Draws one offer box with up to 12 slots, starting from four columns. If the slot would be
     * below VungCham.MIN, it tries three columns limited to four rows of height, then two columns,
     * and takes a layout only when it gives a larger slot. Slots that would overflow the box
     * height stop the loop.
     */
    void veO(Graphics g, int x, int y, int w, int h, String nhan, Vector items, boolean laMinhDua) {
        Bang.the(g, x, y, w, h);
        Font.blackFont.drawString(g, nhan, x + 8, y + 5, 0);
        int cach = Bang.cach(), ostart = y + 9 + Font.blackFont.getHeight();
        // Ưu tiên 4 ô mỗi hàng nếu đủ chỗ.
        int slot = Math.min(Bang.co(30), (w - 12 - cach * 3) / 4);
        int cols = 4;
        if (slot < VungCham.MIN) {
            // Ô quá nhỏ để chạm: thử 3 cột, giới hạn theo chiều cao 4 hàng.
            int oBaCot = (w - 12 - cach * 2) / 3;
            oBaCot = Math.min(Bang.co(30), Math.min(oBaCot, (y + h - 4 - ostart - cach * 3) / 4));
            if (oBaCot > slot) { slot = oBaCot; cols = 3; }
        }
        if (slot < VungCham.MIN) {
            // Vẫn nhỏ: thử 2 cột.
            int oEt = Math.min(Bang.co(30), (w - 12 - cach) / 2);
            if (oEt > slot) { slot = oEt; cols = 2; }
        }
        for (int i = 0; i < 12; i++) {
            // Slot i sits at column i%cols and row i/cols; with cols=3, i=4 lands at column 1, row
            // 1.
            int cx = x + 6 + (i % cols) * (slot + cach), cy = ostart + (i / cols) * (slot + cach);
            if (cy + slot > y + h - 4) break;
            // Chỉ ô có món ở phía mình đưa, khi chưa khoá, mới nhận chạm.
            Object o = i < items.size() ? items.elementAt(i) : null;
            // Removal taps exist only on your own side in KHOA. Items are sent again with type 0,
            // and potions are sent with type 2.
            IAction bo = (o != null && laMinhDua && buoc == KHOA) ? new IAction() { public void perform() {
                if (o instanceof ItemInInventory) GameService.gI().sendAddItemTrade(((ItemInInventory) o).itemID, 0, 0);
                else GameService.gI().sendAddItemTrade(((Potion) o).id, 2, 0);
            }} : null;
            Bang.oDo(g, cx, cy, slot, o != null, false, bo, (laMinhDua ? "dua-" : "nhan-") + i);
            if (o instanceof ItemInInventory) {
                ItemTemplate tpl = ManNhanVat.mau((ItemInInventory) o);
                // Slots of 30 or more scale the icon by slot/22, so a slot of 44 gives 2.0;
                // smaller slots use 1.
                if (tpl != null) Bang.icon(g, tpl.idIcon, cx + slot / 2, cy + slot / 2, slot >= 30 ? slot / 22f : 1f);
            } else if (o instanceof Potion) {
                Potion pt = (Potion) o;
                short iconId = (short) (pt.index + 5500);
                IconVatPham.ve(g, iconId, cx + slot / 2, cy + slot / 2, slot, 14);
                // The potion count is drawn at the slot's bottom-right corner.
                KieuO.soLuong(g, cx + slot - 2, cy + slot - 2, String.valueOf(pt.number));
            }
        }
        // An empty box shows a centred hint near its bottom edge, with different text for the side
        // you offer and the side you receive.
        if (items.size() == 0)
            Font.arialFont.drawString(g, laMinhDua ? "Chạm đồ bên phải để thêm" : "Chưa có", x + w / 2, y + h - 6 - Font.arialFont.getHeight(), 2);
    }
}
