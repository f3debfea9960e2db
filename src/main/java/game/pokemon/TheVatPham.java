/*
 * Builds and runs one shared item-detail card for five kinds of object: an inventory item, a
 * potion index, a gem or special item, a GemTemp, or a quest item. From that object it derives the
 * name, type, owned count, description, stats and sell price, then offers context buttons that
 * close the card and send the matching request. Every opener (mo, moMua, moXem, nhanh) writes into
 * the single instance from gI, so each one overwrites the previous item's state. paint first calls
 * veNut with no Graphics, only to measure the reason text, then draws; when chonSo is set it draws
 * the quantity picker instead.
 */
package game.pokemon;

import game.model.GemTemp;
import game.model.GemTemplate;
import game.model.IAction;
import game.model.ItemInInventory;
import game.model.ItemQuest;
import game.model.ItemTemplate;
import game.model.MainChar;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.Dialog;
import game.render.screen.Font;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Thẻ chi tiết vật phẩm dùng chung khi bấm vào một ô đồ: tên, ảnh, loại, mô tả, chỉ số,
 * số lượng sở hữu, giá bán; và các nút Mặc / Tháo / Sử dụng / Vứt / Huỷ / Bán / Mua tuỳ
 * ngữ cảnh. Trang bị chưa mặc được kiểm tra cấp/giới tính/dòng Pokémon ở client để báo rõ lý do.
 */
public final class TheVatPham extends Dialog {
    static final IAction[] KHONG      = new IAction[0];
    /**
     * No-op action registered over the card's own rectangle in paint and veChonSo, so that area
     * carries an action other than the closing one on the full-screen backdrop.
     */
    static final IAction  IAction_KHONG = new IAction() {
        public void perform() {
        }
    };
    /** Trong túi nhân vật - có các nút dùng/mặc/tháo/vứt tùy loại */
    public static final int TUI   = 0;
    /** Mở ở nơi bán cho NPC - có nút Bán */
    public static final int BAN   = 1;
    /** Mở ở nơi mua - có nút Mua */
    public static final int MUA   = 2;
    /** Chỉ xem chi tiết, không có nút */
    public static final int XEM   = 3;
    /**
     * Lazily created shared card; all the static openers and queries in this class read and write
     * this one instance.
     */
    static TheVatPham me;

    /** Đối tượng đang mô tả: ItemInInventory / Integer (thuốc) / GemTemplate / GemTemp / int[] (vật phẩm nhiệm vụ). */
    Object   mon;
    /**
     * Rectangle of the last drawn card as x, y, width, height, rewritten by paint and by veChonSo
     * on each call; it is public so other code can read where the card sits.
     */
    public static final int[] VUA_VE = new int[4];
    /**
     * One of TUI, BAN, MUA or XEM; it picks which buttons veNut builds and which optional rows
     * paint adds.
     */
    int      nguCanh;
    /**
     * True for an equipped item: veNut then offers Tháo, and khongBan and khongVut refuse selling
     * and discarding.
     */
    boolean  dangMac;
    /**
     * Callback that dong runs once after closing; it is cleared before it runs.
     */
    IAction  khiDong;

    // ===== trạng thái chọn số lượng (vứt/hủy/bán nhiều cùng lúc) =====
    int     chonSo;                   // 0 = không, 1 = vứt, 2 = bán
    /**
     * Chosen quantity; veMuaSo clamps it to 1..muaToiDa when buying, and veChonSo and the keys
     * clamp it to 1..soCo() in the picker.
     */
    int     so = 1;
    /**
     * Unit price for buying; 0 or less hides the price line in veMuaSo.
     */
    long    muaGia;
    /**
     * Currency index passed to TienTe and TienShop for the buy price; the value 2 switches the
     * total to TienTe.chu formatting.
     */
    int     muaTien = 0;
    /**
     * Upper limit for the buy quantity, kept at 1 or more by moMua; above 1 it adds the stepper
     * row and shows the count on the button.
     */
    int     muaToiDa = 1;
    /**
     * Set by moMua and cleared by mo; while it is null the buy button is disabled with a generic
     * reason.
     */
    ViecMua muaViec;
    /**
     * Custom buy button label; null means the default "Mua". It also shortens the disabled label.
     */
    String  muaNhan;
    /**
     * Extra line shown only in the XEM context, set by moXem.
     */
    String  xemPhu;
    /**
     * Both fields are filled by veNut and cleared after measuring in paint and at the end of
     * veNut, so neither carries over between frames.
     */
    private String  lyDo;   // lý do nút chính không dùng được, hiện ngay trên hàng nút
    private String  goiY;   // gợi ý phụ, hiện cùng chỗ với lyDo khi không có lyDo

    /** Việc mua do nơi mở thẻ cung cấp: khongMua trả lý do không mua được (null = mua được). */
    public interface ViecMua {
        /**
         * Called from veNut on every measure and draw pass with the current quantity; a non-null
         * text disables the buy button and becomes the red reason line.
         */
        String khongMua(int so);
        /**
         * Runs after the card has closed, with the quantity that was captured when the button was
         * built.
         */
        void mua(int so);
    }

    /**
     * Opens the card in the MUA context. The buy fields are written only after mo, because mo
     * resets muaViec, muaNhan and muaToiDa. A toiDa of 0 or less becomes 1, which means no
     * stepper.
     */
    public static void moMua(Object mon, long gia, int tien, int toiDa, ViecMua viec, IAction khi) {
        mo(mon, MUA, false, khi);
        TheVatPham t = gI();
        t.muaGia   = gia;
        t.muaTien  = tien;
        t.muaToiDa = Math.max(1, toiDa);
        t.muaViec  = viec;
        t.so       = 1;
        t.muaNhan  = null;
    }
    /** Như trên, kèm nhãn riêng cho nút mua. */
    public static void moMua(Object mon, long gia, int tien, int toiDa, String nhan, ViecMua viec, IAction khi) {
        // The label is set after the shorter overload runs, because that path clears muaNhan.
        moMua(mon, gia, tien, toiDa, viec, khi);
        gI().muaNhan = nhan;
    }
    /** Chỉ xem, kèm một dòng phụ. */
    public static void moXem(Object mon, String moTaThem) { moXem(mon, moTaThem, null); }
    /**
     * xemPhu has to be set after mo, which nulls it.
     */
    public static void moXem(Object mon, String moTaThem, IAction khiDong) {
        mo(mon, XEM, false, khiDong);
        gI().xemPhu = moTaThem;
    }
    /** Số lượng đang chọn trong thẻ (0 nếu thẻ chưa từng mở). */
    public static int soMua() { return me == null ? 0 : me.so; }

    /**
     * Creates the shared card on first use; nothing in this class sets me back to null.
     */
    public static TheVatPham gI() {
        if (me == null) me = new TheVatPham();
        return me;
    }

    /**
     * The card counts as open only while it is the current dialog, not merely once it has been
     * created.
     */
    public static boolean dangMo() { return me != null && Canvas.currentDialog == me; }

    /**
     * Returns the object on the open card, or null when the card is closed.
     */
    public static Object monDangXem() { return dangMo() ? me.mon : null; }

    /**
     * Resets all per-item state, including the picker, buy and extra-line fields, before showing
     * the card, so nothing from the previous item leaks into this one.
     */
    public static void mo(Object mon, int nguCanh, boolean dangMac, IAction khiDong) {
        TheVatPham t = gI();
        t.mon      = mon;
        t.nguCanh  = nguCanh;
        t.dangMac  = dangMac;
        t.chonSo   = 0;
        t.so       = 1;
        t.khiDong  = khiDong;
        t.xemPhu   = null;
        t.muaViec  = null;
        t.muaNhan  = null;
        t.muaToiDa = 1;
        t.left = t.center = t.right = null;
        // Chưa có chỉ số chi tiết thì xin server.
        if (mon instanceof ItemInInventory) {
            ItemInInventory ii = (ItemInInventory) mon;
            boolean coSpec = ii.allAttribute.size() > 0;
            // Asks the server only for an inventory item that has no attributes and no data flag.
            // The flag is set before the request, so a later opening does not ask again, even if
            // this request throws.
            if (!ii.isEnoughData && !coSpec) {
                ii.isEnoughData = true; // chỉ xin một lần
                try {
                    // Any failure is swallowed so the card still opens; a missing gameScr is one
                    // example.
                    GameService.gI().requestItemInfo(ii.itemID, Canvas.gameScr.mainChar.ID);
                } catch (Throwable ignored) {
                }
            }
        }
        t.show();
        AmThanh.phat(3);
    }

    /**
     * Clears the current dialog only if it is still this card, so a dialog that replaced it is
     * left alone. khiDong is nulled before perform, so a callback that closes or reopens the card
     * cannot make itself run twice.
     */
    void dong() {
        if (Canvas.currentDialog == this) Canvas.currentDialog = null;
        IAction ia = khiDong;
        khiDong = null;
        if (ia != null) ia.perform();
    }

    /**
     * Null-safe access to the main character; callers treat null as missing data.
     */
    static MainChar mc() { return Canvas.gameScr == null ? null : Canvas.gameScr.mainChar; }

    // ===================================================================
    // NGUỒN DỮ LIỆU — tên, loại, số lượng, mô tả, giá cho từng kiểu ô
    // ===================================================================
    String ten() {
        if (mon instanceof ItemInInventory) {
            ItemInInventory ii = (ItemInInventory) mon;
            ItemTemplate it = ManNhanVat.mau(ii);
            // The plus level is appended only when above 0: a template named X with plusTemplate 3
            // shows as "X +3". A missing template falls back to the generic label.
            return (it == null ? "Vật phẩm" : it.name) + (ii.plusTemplate > 0 ? " +" + (int) ii.plusTemplate : "");
        }
        if (mon instanceof Integer) {
            // Uses the shortened potion name and falls back to the full name when shortening gives
            // null or an empty string.
            String s = MoTaVatPham.tenGon(ManCuaHang.tenThuoc(((Integer) mon).intValue()));
            if (s != null && s.length() != 0) return s;
            return ManCuaHang.tenThuoc(((Integer) mon).intValue());
        }
        if (mon instanceof GemTemplate) {
            GemTemp g = gem(mon);
            return g == null ? "Nguyên liệu" : g.name;
        }
        if (mon instanceof GemTemp) return ((GemTemp) mon).name;
        if (mon instanceof int[]) {
            int id = ((int[]) mon)[0];
            // Ids past the end of the name table fall back to the generic quest label.
            return id < ItemQuest.NAME_ITEM.length ? ItemQuest.NAME_ITEM[id] : "Vật phẩm nhiệm vụ";
        }
        return "";
    }

    /**
     * Looks up the data entry for a GemTemplate by id: special items in the shop table, other
     * items in the gem table. The argument must be a GemTemplate, or the cast fails.
     */
    static GemTemp gem(Object g) {
        GemTemplate t = (GemTemplate) g;
        return LuoiTui.laDacBiet(g) ? Res.getShopByID(t.id) : Res.getGemByID(t.id);
    }

    String loai() {
        if (mon instanceof ItemInInventory) {
            ItemTemplate it = ManNhanVat.mau((ItemInInventory) mon);
            String s = it == null ? null : BangTrangBi.tenLoai(it.type);
            // A missing template or an unknown type name falls back to "Vật phẩm". Any object not
            // matched above, int[] included, is labelled a quest item.
            return s == null ? "Vật phẩm" : s;
        }
        if (mon instanceof Integer)   return MoTaVatPham.loai(((Integer) mon).intValue());
        if (mon instanceof GemTemplate) return LuoiTui.laDacBiet(mon) ? "Vật phẩm đặc biệt" : "Nguyên liệu";
        if (mon instanceof GemTemp)  return "Vật phẩm đặc biệt";
        return "Vật phẩm nhiệm vụ";
    }

    /** Số lượng sở hữu — thuốc đếm trong nhân vật, GemTemplate có sẵn trong object. */
    int soCo() {
        if (mon instanceof Integer) {
            MainChar m = mc();
            // A potion's count is read from the character's potions array, indexed by potion id;
            // it is 0 when the character or the array is missing.
            return m == null || m.potions == null ? 0 : m.potions[((Integer) mon).intValue()];
        }
        if (mon instanceof GemTemplate) return ((GemTemplate) mon).number;
        // Quest item counts come from the static itemQuest table, indexed by the item id.
        if (mon instanceof int[])    return MainChar.itemQuest[((int[]) mon)[0]];
        // Equipment counts as at least 1, even when number is 0.
        if (mon instanceof ItemInInventory) return Math.max(1, ((ItemInInventory) mon).number);
        return 1;
    }

    /**
     * The owned-count row appears only in TUI and BAN. It never appears for a GemTemp, and for an
     * inventory item only when more than one is owned.
     */
    boolean coSoLuong() { return nguCanh != MUA && nguCanh != XEM && !(mon instanceof GemTemp) && !(mon instanceof ItemInInventory && soCo() <= 1); }

    /** Mô tả: GemTemplate tra thêm bản ngọc/đặc biệt tương ứng. */
    String moTa() {
        if (mon instanceof GemTemp) return ((GemTemp) mon).decript;
        if (mon instanceof GemTemplate) {
            GemTemp g = gem(mon);
            return g == null ? null : g.decript;
        }
        if (mon instanceof int[]) return "Giao cho NPC nhiệm vụ khi đủ số lượng.";
        if (mon instanceof Integer) return MoTaVatPham.moTa(((Integer) mon).intValue());
        // Inventory items return null here, so their card has no description block; their details
        // come from the chiSo rows.
        return null;
    }

    /** Giá bán cho NPC; -1 = không có giá. Đồ khoá chỉ được 1/4. */
    long giaBan() {
        // Divisor 4 applies to locked items. Example: price 10000 with plus 2 gives 10000/5 + 2000
        // = 4000, or 1000 when locked. Integer division can bring small prices down to 0.
        int nhan = laKhoa() ? 4 : 1;
        if (mon instanceof ItemInInventory) {
            ItemTemplate it = ManNhanVat.mau((ItemInInventory) mon);
            return it == null ? -1 : (it.price / 5 + it.plus * 1000) / nhan;
        }
        if (mon instanceof GemTemplate && !LuoiTui.laDacBiet(mon)) {
            GemTemp g = gem(mon);
            // Regular gems sell for a fifth of price, quartered when locked: a price of 500 gives
            // 100, or 25 when locked.
            return g == null ? -1 : g.price / 5 / nhan;
        }
        // Potions, quest items, special items and GemTemp objects have no sell price.
        return -1;
    }

    /**
     * Returns why selling is refused, or null when the item can be sold. The checks run in order,
     * so a specific message wins over the later generic ones; a potion, for example, gets its own
     * text before the equipped check is reached.
     */
    String khongBan() {
        if (mon instanceof Integer) return "Thuốc không bán cho NPC (giữ kinh tế: không tạo thêm xu).";
        if (mon instanceof int[])    return "Vật phẩm nhiệm vụ không bán được.";
        if (LuoiTui.laDacBiet(mon)) return "Vật phẩm đặc biệt không bán được.";
        if (mon instanceof GemTemplate) {
            GemTemp g = gem(mon);
            if (g != null && !g.isSell) return "Vật phẩm này không bán được.";
            GemTemplate gt = (GemTemplate) mon;
            if (gt.id == TrangThaiNguoiChoi.idVe) return "Vé mở rộng không bán được - dùng để mở thêm ô hành trang.";
        }
        if (dangMac) return "Tháo ra trước khi bán.";
        // Selling needs a non-negative price, and a price of 0 is accepted only when the item is
        // not locked. A locked item whose quartered price rounds down to 0 is therefore refused.
        if (giaBan() >= 0 && (giaBan() != 0 || !laKhoa())) return null;
        return "Vật phẩm này không bán được.";
    }

    boolean laKhoa() {
        // An object counts as locked if the grid marks it locked, or if it is an inventory item
        // with lock equal to 1.
        return LuoiTui.laKhoa(mon) || (mon instanceof ItemInInventory && ((ItemInInventory) mon).lock == 1);
    }

    /** 1 = huỷ (đồ khoá), 0 = vứt, -1 = vật phẩm nhiệm vụ không bỏ được. */
    int kieuBo() { return mon instanceof int[] ? -1 : (laKhoa() ? 1 : 0); }

    /**
     * Only quest items get a reason here; for anything else the result is null.
     */
    String lyDoKhongBo() {
        return mon instanceof int[] ? "Vật phẩm nhiệm vụ: giao cho NPC, không vứt / huỷ được." : null;
    }

    String khongVut() {
        // Quest items return their own reason, equipped items must be taken off first, and null
        // allows the discard.
        if (kieuBo() < 0) return lyDoKhongBo();
        return dangMac ? "Tháo ra trước khi bỏ." : null;
    }

    boolean dungDuoc() {
        // Special items are always usable, a regular gem only when its type is TYPE_TU_BINH, and
        // an inventory item only when it fits no equipment slot.
        if (mon instanceof Integer) return MoTaVatPham.dungDuoc(((Integer) mon).intValue());
        if (mon instanceof GemTemplate) {
            if (LuoiTui.laDacBiet(mon)) return true;
            GemTemp gt = gem(mon);
            return gt != null && gt.type == GemTemp.TYPE_TU_BINH;
        }
        if (mon instanceof ItemInInventory) return !laDoMac((ItemInInventory) mon);
        return false;
    }

    /**
     * An item is equipment when its template type matches at least one LOAI_O slot through
     * hopLoai; a missing template counts as not equipment.
     */
    static boolean laDoMac(ItemInInventory ii) {
        ItemTemplate it = ManNhanVat.mau(ii);
        for (int i = 0; it != null && i < ManNhanVat.LOAI_O.length; i++)
            if (ManNhanVat.hopLoai(i, it.type)) return true;
        return false;
    }

    /**
     * Client-side wear check that returns the first failing reason, or null. The checks run in
     * order: handheld line, then gender, then level.
     */
    static String khongMac(ItemInInventory ii) {
        ItemTemplate it = ManNhanVat.mau(ii);
        MainChar mc = mc();
        if (it == null || mc == null) return "Đang tải thông tin...";
        // Loại 3..7 là đồ cầm tay, mỗi loại dành cho một dòng (clazz + 3)
        if (it.type >= 3 && it.type <= 7 && it.type != mc.clazz + 3) return "Đồ cầm tay này dành cho dòng Pokémon khác.";
        // A gender of 0 on either side means no restriction.
        if (it.gender != 0 && mc.gender != 0 && it.gender != mc.gender) return "Không hợp giới tính.";
        // The required level comes from capCan: needing 20 at level 18 yields "Cần cấp 20.".
        if (ManNhanVat.capCan(ii, it) > mc.level) return "Cần cấp " + ManNhanVat.capCan(ii, it) + ".";
        return null;
    }

    // ===================================================================
    // HÀNH ĐỘNG — đóng thẻ trước rồi gửi yêu cầu tới server
    // ===================================================================
    void dung() {
        // The item is captured before dong, so a khiDong callback that reopens the card through
        // mo, which replaces mon, cannot change what gets used.
        Object item = mon;
        dong();
        // Items that KhanPk recognises go to KhanPk.hoi instead of the potion request.
        if (item instanceof Integer && KhanPk.laKhan(((Integer) item).intValue())) { KhanPk.hoi(((Integer) item).intValue()); return; }
        if (item instanceof Integer) {
            // Potion-use failures are ignored; a missing gameScr is one case.
            try { Canvas.gameScr.doUsePotion((Integer) item); } catch (Throwable ignore) {}
        } else if (item instanceof GemTemplate) {
            GemTemplate t = (GemTemplate) item;
            // Special items are used by rID, regular gems by id plus a lock flag of 1 or 0.
            if (LuoiTui.laDacBiet(item)) GameService.gI().doUseSpecialItem(t.rID);
            else GameService.gI().douseGemItem(t.id, (byte) (LuoiTui.laKhoa(item) ? 1 : 0));
        } else if (item instanceof ItemInInventory) DungDo.dungItem((ItemInInventory) item);
    }

    void mac() {
        // The wear check runs before closing, so on failure the card stays open while DungDo.loi
        // shows the reason. Wearing goes through the same DungDo.dungItem path as using.
        ItemInInventory ii = (ItemInInventory) mon;
        String loi = khongMac(ii);
        if (loi != null) { DungDo.loi(loi); return; }
        dong();
        DungDo.dungItem(ii);
    }

    void thao() {
        ItemInInventory ii = (ItemInInventory) mon;
        dong();
        DungDo.thao(ii);
    }

    /** vutSo >= số đang có thì gửi 0 (bỏ cả chồng). */
    void vut(int vutSo) {
        // The item and the huy flag are captured before dong, for the same reason as in dung.
        Object item = mon;
        boolean huy = kieuBo() == 1;
        dong();
        // The owned count comes from soCoTinh, so choosing the full stack sends 0.
        if (item instanceof Integer) GameService.gI().dellPotion(((Integer) item).intValue(), vutSo >= soCoTinh(item) ? 0 : vutSo);
        else if (item instanceof GemTemplate) { GemTemplate t = (GemTemplate) item; GameService.gI().dellGemItem(t.id, LuoiTui.laDacBiet(item) ? 1 : 0, (byte) (LuoiTui.laKhoa(item) ? 1 : 0), vutSo >= t.number ? 0 : vutSo); }
        else if (item instanceof ItemInInventory) GameService.gI().giveItemToGround(((ItemInInventory) item).itemID, huy);
        AmThanh.phat(1);
    }

    static int soCoTinh(Object item) { // số thuốc đang có, để biết có đang bỏ cả chồng không
        MainChar m = mc();
        // Non-potions return 1, which this class only calls with potions.
        return item instanceof Integer && m != null && m.potions != null ? m.potions[((Integer) item).intValue()] : 1;
    }

    /**
     * Gems send a count, or 0 for the whole stack; equipment sells by itemID alone. Other kinds
     * send nothing, and khongBan refuses them before this point.
     */
    void ban(int banSo) {
        Object item = mon;
        dong();
        if (item instanceof GemTemplate) {
            GemTemplate t = (GemTemplate) item;
            GameService.gI().sellGemItem(t.rID, (byte) (LuoiTui.laKhoa(item) ? 1 : 0), banSo >= t.number ? 0 : banSo);
        } else if (item instanceof ItemInInventory) GameService.gI().sellItem(((ItemInInventory) item).itemID);
    }

    // ===================================================================
    // HỎI XÁC NHẬN (vứt / huỷ / bán); chồng nhiều thì chọn số trước
    // ===================================================================
    void bamVut() {
        // A stack that is not equipment opens the picker preset to the full count: 7 potions start
        // at so = 7. Single items and equipment go straight to a confirmation for 1.
        if (soCo() > 1 && !(mon instanceof ItemInInventory)) { chonSo = 1; so = soCo(); }
        else hoiVut(1);
    }

    void hoiVut(int n) {
        boolean huy = kieuBo() == 1;
        // The count appears in the wording only when above 1; the locked wording warns that the
        // loss is permanent.
        String msg = huy ? "Huỷ " + (n > 1 ? n + " " : "") + ten() + "? Vật phẩm khoá sẽ mất vĩnh viễn, không lấy lại được."
                : (n > 1 ? "Vứt " + n + " " : "Vứt ") + ten() + " ra đất? Vật phẩm sẽ mất.";
        final Object giu = mon;
        final TheVatPham cha = this;
        // The callback restores mon to the captured item before calling vut, because the shared
        // card may have been reopened on another item while the confirmation box was up.
        final IAction vutXong = new IAction() {
            public void perform() {
                cha.mon = giu;
                cha.vut(n);
            }
        };
        HopXacNhan.hoiNguyHiem(huy ? "Huỷ vật phẩm" : "Vứt vật phẩm", msg, huy ? "Huỷ" : "Vứt", vutXong);
    }

    void bamBan() {
        // Only gems with a count above 1 get the sell picker; everything else confirms for 1.
        if (soCo() > 1 && mon instanceof GemTemplate) { chonSo = 2; so = soCo(); }
        else hoiBan(1);
    }

    void hoiBan(int n) {
        final Object giu = mon;
        // The total is the unit price times n, with a -1 price clamped to 0: 100 each times 5
        // gives 500.
        long tong = Math.max(0, giaBan()) * n;
        // Đồ có màu hoặc đã cộng: cảnh báo đỏ.
        boolean doHiem = giu instanceof ItemInInventory && (((ItemInInventory) giu).colorName >= 2 || ((ItemInInventory) giu).plusTemplate > 0);
        final TheVatPham cha = this;
        HopXacNhan.hoiGia("Bán vật phẩm", "Bán " + (n > 1 ? n + " " : "") + ten() + "?" + (doHiem ? " Đồ hiếm - không lấy lại được." : " Không lấy lại được."), "Bán", 0, tong, new IAction() {
            public void perform() { cha.mon = giu; cha.ban(n); }
        });
        // The danger flag is set after hoiGia has set up the box, so coloured or plussed items get
        // the warning styling.
        if (doHiem) HopXacNhan.gI().nguyHiem = true;
    }

    // ===================================================================
    // BẤM NHANH
    // ===================================================================
    /**
     * Ở nơi bán thì hỏi bán luôn; trang bị thì mặc ngay; dùng được thì dùng ngay; còn lại mở thẻ.
     */
    public static void nhanh(Object item, int nguCanh) {
        // Quick action for a tap, without showing the card first. It writes the item and context
        // straight into the shared instance because khongBan, hoiBan, mac and dung read those
        // fields. khiDong is null, so closing runs no callback.
        TheVatPham t = gI();
        t.mon = item;
        t.nguCanh = nguCanh;
        t.dangMac = false;
        t.khiDong = null;
        if (nguCanh == BAN) {
            String ban = t.khongBan();
            // In the sell context a refused item shows its reason through DungDo.loi and nothing
            // opens.
            if (ban != null) { DungDo.loi(ban); return; }
            t.hoiBan(1);
            return;
        }
        // Equipment is worn at once; when khongMac fails, only the error is shown and the card is
        // not opened.
        if (item instanceof ItemInInventory && laDoMac((ItemInInventory) item)) { t.mac(); return; }
        if (t.dungDuoc()) { t.dung(); return; }
        // Anything that can neither be sold here, worn nor used opens the full card.
        mo(item, nguCanh, false, null);
    }

    // ===================================================================
    // VẼ — cao theo nội dung, cắt bớt nếu tràn màn hình
    // ===================================================================
    @Override
    public void paint(Graphics g) {
        // A card with no item closes itself instead of drawing.
        if (mon == null) { dong(); return; }
        Canvas.resetTrans(g);
        ChuDe.phuMan(g);
        // The full-screen backdrop closes the card when tapped; it is registered again on every
        // paint.
        VungCham.them(g, 0, 0, Canvas.w, Canvas.h, new IAction() { public void perform() { TheVatPham.this.dong(); } }, "nen-ngoai");
        // The quantity picker replaces the whole card while chonSo is set.
        if (chonSo > 0) { veChonSo(g); return; }
        int p = Bang.cach();
        int w = Math.min(Bang.phai() - Bang.trai(), ChuDe.dt() ? 420 : 340);
        // Width stays between a floor of 250 (300 on dt) and the cap, and grows with the title.
        // Example: space 500, not dt, title 100 wide: w = 340, then max(250, min(340, 220)) = 250.
        // A title 200 wide gives 320.
        w = Math.max(Math.min(w, ChuDe.dt() ? 300 : 250), Math.min(w, ChuDe.rong(ten(), 0) + 120));
        int banH = w - 20;
        int caoDau = ChuDe.dt() ? 44 : 38;
        Vector sp = new Vector();    // mỗi phần tử: String[] {nhãn, giá trị, chênh lệch so với đồ đang mặc (có thể null)}
        Vector spMau = new Vector(); // màu chữ nhãn từng dòng (0 = màu thường)
        chiSo(sp, spMau, banH);
        String moTaChu = moTa();
        String[] moTaDong = moTaChu != null && moTaChu.length() != 0 ? ChuDe.ngat(moTaChu, 3, banH, 4) : new String[0];
        int caoChu = ChuDe.cao(2);
        int caoDong = caoChu + 2;
        int caoMoTa = ChuDe.cao(3);
        int caoNut = Bang.co(ChuDe.dt() ? 30 : 26);
        long gia = giaBan();
        boolean chonMua = nguCanh == MUA;
        boolean xem = nguCanh == XEM;
        // The sell price row shows only outside MUA and XEM, when a price exists and selling is
        // allowed.
        boolean coN = !chonMua && !xem && gia >= 0 && khongBan() == null;
        // The buy stepper row is counted only when more than one can be bought.
        int caoMua = chonMua && muaToiDa > 1 ? caoNut + p : 0;
        short idMon = mon instanceof ItemInInventory ? ((ItemInInventory) mon).itemID : -1;
        // Height of the extra equipment block from TrangBiThem, counted only for inventory items.
        int caoDongThem = idMon < 0 ? 0 : TrangBiThem.caoDong(idMon, banH);
        // Each optional row is added only under the same condition paint uses when drawing it, so
        // the measured height matches what is drawn.
        int caoNoi = 6 + sp.size() * caoDong + (moTaDong.length > 0 ? moTaDong.length * caoMoTa + 6 : 0)
                + caoDongThem + (coSoLuong() ? caoDong : 0) + (coN ? caoDong : 0) + (chonMua ? caoMua + caoDong : 0) + (xem && xemPhu != null ? caoDong : 0);
        veNut(null, 0, 0, banH, caoNut); // chỉ tính lý do mà chưa vẽ
        String lyDoHien = lyDo != null ? lyDo : goiY;
        // At least one reason line is reserved even when there is no reason; a reason that wraps
        // to 2 lines reserves two.
        int soDongLyDo = lyDoHien == null ? 1 : Math.max(1, ChuDe.ngat(lyDoHien, 3, banH, 2).length);
        // Cleared so the drawing call to veNut rebuilds them from scratch.
        lyDo = null; goiY = null;
        int caoThe = caoDau + caoNoi + 8 + p + caoNut + 10 + soDongLyDo * ChuDe.cao(3) + 4;
        int tranH = Bang.duoi() - Bang.tren();
        // The height is capped to the usable area; rows that no longer fit are skipped later by
        // the cuoi checks.
        if (caoThe > tranH) caoThe = tranH;
        // The card is centred horizontally and vertically in the usable area.
        int x = Bang.trai() + (Bang.phai() - Bang.trai() - w) / 2, y = Bang.tren() + (tranH - caoThe) / 2;
        VUA_VE[0] = x; VUA_VE[1] = y; VUA_VE[2] = w; VUA_VE[3] = caoThe;
        KhungNro.bong(g, x, y, w, caoThe);
        // Plain two-layer frame used when KhungNro cannot draw its own.
        if (!KhungNro.ve(g, KhungNroBang.HOP, x, y, w, caoThe)) { GiaoDien.khoi(g, x, y, w, caoThe, 4, 0x1B0E06); GiaoDien.khoi(g, x + 2, y + 2, w - 4, caoThe - 4, 3, 0xF2E0B4); }
        Font.nenSang = true;
        VungCham.them(g, x, y, w, caoThe, IAction_KHONG, "the-vat-pham");
        int lx = x + 10, ly = y + 8;
        int mauHiem = mon instanceof ItemInInventory ? KieuO.mauHiem(((ItemInInventory) mon).colorName) : -1;
        LuoiTui.boSo = nguCanh == XEM || nguCanh == MUA; // không vẽ số chồng trên ô khi chỉ xem hoặc mua
        LuoiTui.veO(g, mon, lx, ly, caoDau, mauHiem >= 3, null, null);
        // Restored straight away so the rest of the grid still draws stack counts.
        LuoiTui.boSo = false;
        // The title width leaves room for the icon on the left and the close button on the right.
        int bx = lx + caoDau + 8, by = ly, bw = x + w - 10 - lx - caoDau - 8 - Bang.co(22);
        ChuDe.chuVien(g, ChuDe.cat(ten(), 0, bw), bx, by, 0, mauHiem >= 0 ? mauHiem : 0xFFFFFF, 0x1B0E06, 0);
        by += ChuDe.cao(0) + 1;
        String loaiDong = loai();
        // The required level shows only for inventory items with capCan above 0. It is green when
        // met or when there is no character, and red otherwise.
        int capCan = mon instanceof ItemInInventory ? ManNhanVat.capCan((ItemInInventory) mon, ManNhanVat.mau((ItemInInventory) mon)) : -1;
        ChuDe.chu(g, loaiDong, bx, by, 3, 0x7A5634, 0);
        if (capCan > 0) {
            MainChar m = mc();
            boolean duCap = m == null || capCan <= m.level;
            ChuDe.chu(g, "Cấp " + capCan, bx + ChuDe.rong(loaiDong, 3) + 8, by, 3, duCap ? 0x1E6A22 : 0xC83220, 0);
        }
        by += caoMoTa + 2;
        // Badges are laid out left to right; dau returns each width, so the next badge starts
        // after it.
        if (dangMac) bx += dau(g, bx, by, "Đang mặc", 0x36962E) + 4;
        // Same lock test as laKhoa.
        if (LuoiTui.laKhoa(mon) || (mon instanceof ItemInInventory && ((ItemInInventory) mon).lock == 1)) bx += dau(g, bx, by, "Khoá", 0x55555E) + 4;
        // Vé mở rộng: dấu số ô được mở thêm.
        if (mon instanceof GemTemplate && ((GemTemplate) mon).id == TrangThaiNguoiChoi.idVe)
            dau(g, bx, by, "+" + TrangThaiNguoiChoi.oMoiVe + " ô", 0xE8861E);
        Bang.nutDong(g, x + w - Bang.co(22) - 4, y + 4, Bang.co(22), new IAction() { public void perform() { TheVatPham.this.dong(); } });

        // cuoi is the lowest y that content may reach above the button row; each block stops once
        // its next row would pass it.
        int ty = ly + caoDau + 6, cuoi = y + caoThe - 10 - caoNut - p;
        if (sp.size() > 0) { // gạch phân cách đầu khối thuộc tính
            g.setColor(0xC9A46A); g.fillRect(lx, ly + caoDau + 3, banH, 1);
        }
        for (int i = 0; i < sp.size(); i++) {
            if (ty + caoDong > cuoi) break;
            String[] dong = (String[]) sp.elementAt(i);
            int mv = ((Integer) spMau.elementAt(i)).intValue();
            // The label is cut to 60% of the row width, and the value is right-aligned in the
            // remainder.
            ChuDe.chu(g, ChuDe.cat(dong[0], 2, banH * 6 / 10), lx, ty, 2, mv == 0 ? 0x3A2412 : mv, 0);
            int rp = lx + banH;
            final String doPhai = dong.length > 2 ? dong[2] : null; // chênh lệch: nền xanh nếu hơn, đỏ nếu kém
            if (doPhai != null) {
                int nRong = ChuDe.rong(doPhai, 4) + 8;
                // The colour depends on a leading '+'. Equal values never reach here, because
                // chiSo leaves the diff null when they match.
                GiaoDien.khoiPixel(g, rp - nRong, ty, nRong, caoChu, dong[2].startsWith("+") ? 0x2E9E4A : 0xD8342C);
                ChuDe.chuVienGiua(g, doPhai, rp - nRong / 2, ty, caoChu, 4, 0xFFFFFF, 0x1B0E06, 2);
                rp -= nRong + 6;
            }
            // The value is right-aligned at rp, which has already moved left past any diff pill.
            ChuDe.chu(g, dong[1], rp, ty, 4, 0x3A2412, 1);
            ty += caoDong;
        }
        for (int i = 0; i < moTaDong.length; i++) {
            if (ty + caoMoTa > cuoi) break;
            ChuDe.chu(g, moTaDong[i], lx, ty + (i == 0 ? 3 : 0), 3, 0x7A5634, 0);
            ty += caoMoTa;
        }
        if (moTaDong.length > 0) ty += 6;
        // TrangBiThem.veDong returns the y where it stopped, which becomes the next row start.
        if (caoDongThem > 0) ty = TrangBiThem.veDong(g, idMon, lx, ty, banH, cuoi) + 4;
        if (coSoLuong() && ty + caoDong <= cuoi) {
            ChuDe.chu(g, "Số lượng: " + soCo(), lx, ty, 2, 0x3A2412, 0);
            ty += caoDong;
        }
        if (coN && ty + caoDong <= cuoi) {
            ChuDe.chu(g, "Giá bán:", lx, ty, 2, 0x3A2412, 0);
            int ix = lx + ChuDe.rong("Giá bán:", 2) + 6, d = Math.min(12, caoChu);
            TienTe.ve(g, 0, ix, ty + (caoDong - d) / 2, d);
            ChuDe.chu(g, TienTe.so(gia), ix + d + 3, ty, 4, 0x3A2412, 0);
        }
        if (xem && xemPhu != null && ty + caoDong <= cuoi) { ChuDe.chu(g, ChuDe.cat(xemPhu, 2, banH), lx, ty, 2, 0xA04A08, 0); ty += caoDong; }
        if (chonMua) veMuaSo(g, lx, ty, banH, caoNut, caoDong);
        // The buttons are anchored to the card bottom, whatever the content height.
        veNut(g, lx, y + caoThe - 8 - caoNut, banH, caoNut);
    }

    /**
     * Draws the stepper row when more than one may be bought, then the price or total line, and
     * returns the y below what it drew. The quantity is clamped on each call before drawing.
     */
    int veMuaSo(Graphics g, int x, int y, int w, int nut, int caoDong) {
        int p = Bang.cach();
        if (so > muaToiDa) so = muaToiDa;
        if (so < 1) so = 1;
        if (muaToiDa > 1) {
            final TheVatPham cha = this;
            // The counter box gets what is left after the two square buttons, the "Tối đa" button
            // and three gaps.
            int oSo = w - 2 * nut - (ChuDe.rong("Tối đa", 4) + 20) - 3 * p;
            // Minus stops at 1 and plus stops at muaToiDa.
            Bang.nut(g, x, y, nut, nut, "-", 0, new IAction() { public void perform() { cha.so = Math.max(1, cha.so - 1); } }, "sl-tru");
            int cx = x + nut + p;
            if (!KhungNro.ve(g, KhungNroBang.THE, cx, y, oSo, nut)) GiaoDien.khoi(g, cx, y, oSo, nut, 2, 0xE7CF9C);
            ChuDe.chuGiua(g, String.valueOf(so), cx + oSo / 2, y, nut, 0, 0x3A2412, 2);
            cx += oSo;
            Bang.nut(g, cx + p, y, nut, nut, "+", 0, new IAction() { public void perform() { cha.so = Math.min(cha.muaToiDa, cha.so + 1); } }, "sl-cong");
            cx += nut + 2 * p;
            Bang.nut(g, cx, y, x + w - cx, nut, "Tối đa", 4, new IAction() { public void perform() { cha.so = cha.muaToiDa; } }, "sl-max");
            y += nut + p;
        }
        if (muaGia <= 0) return y;
        long tong = muaGia * so;
        String nhan = muaToiDa > 1 ? "Tổng:" : "Giá:";
        ChuDe.chu(g, nhan, x, y, 2, 0x3A2412, 0);
        int ix = x + ChuDe.rong(nhan, 2) + 6, d = Math.min(12, caoDong - 2);
        TienTe.ve(g, muaTien, ix, y + (caoDong - d) / 2, d);
        long co = TienShop.dangCo(mc(), muaTien);
        // The total turns red when it exceeds what the character holds in that currency: 3 × 250 =
        // 750 against 600 held is red.
        ChuDe.chu(g, muaTien == 2 ? TienTe.chu(2, tong) : TienTe.so(tong), ix + d + 3, y, 4, tong > co ? 0xC83220 : 0x3A2412, 0);
        return y + caoDong;
    }

    /** Dấu nhỏ kiểu pill; trả về chiều rộng đã vẽ. */
    static int dau(Graphics g, int x, int y, String s, int mau) {
        // The pill width is the text width plus 8, and the height is the text height plus 2.
        int w = ChuDe.rong(s, 5) + 8, h = ChuDe.cao(5) + 2;
        GiaoDien.khoiPixel(g, x, y, w, h, mau);
        ChuDe.chuVienGiua(g, s, x + w / 2, y, h, 5, 0xFFFFFF, 0x1B0E06, 2);
        return w;
    }

    // ===================================================================
    // THÔNG SỐ — mỗi dòng = {nhãn, giá trị, chênh lệch so với đồ đang mặc cùng ô}
    // ===================================================================
    void chiSo(Vector ra, Vector mau, int w) {
        // Only inventory items have stat rows.
        if (!(mon instanceof ItemInInventory)) return;
        ItemInInventory ii = (ItemInInventory) mon;
        // With no attributes, one row shows either a loading or a no-bonus message depending on
        // isEnoughData.
        if (ii.allAttribute.size() == 0) { ra.addElement(new String[] { ii.isEnoughData ? "Không có chỉ số cộng thêm." : "Đang tải thông tin...", "" }); mau.addElement(new Integer(0x7A5634)); return; }
        // đồ đang mặc ở ô hợp loại, để so chỉ số
        ItemInInventory dangCo = null;
        // Comparison happens only for an item not being worn. It uses the first matching slot that
        // has something equipped.
        if (!dangMac) {
            ItemTemplate it = ManNhanVat.mau(ii);
            for (int i = 0; it != null && i < ManNhanVat.LOAI_O.length && dangCo == null; i++)
                if (ManNhanVat.hopLoai(i, it.type)) dangCo = ManNhanVat.dangMac(i);
        }
        Vector id = new Vector();
        // The attribute ids to list come from ManNhanVat.themId.
        ManNhanVat.themId(id, ii);
        for (int i = 0; i < id.size(); i++) {
            int mi = ((Integer) id.elementAt(i)).intValue();
            if (mi == 125 || mi == 126) continue; // không hiện thành dòng chỉ số
            int gt = ManNhanVat.giaTri(ii, mi);
            String sc = null;
            // Skips the comparison when the equipped item is this same object.
            if (dangCo != null && dangCo != ii) {
                int gc = ManNhanVat.giaTri(dangCo, mi);
                // Example: 15 against 10 gives "+5"; 8 against 10 gives "-2".
                if (gc != gt) sc = (gt > gc ? "+" : "") + (gt - gc);
            }
            ra.addElement(new String[] { ManNhanVat.tenThuocTinh(ii, dangCo, mi), String.valueOf(gt), sc });
            // Rows from index 2 onward turn purple when colorName is 3 or more; the index also
            // counts the skipped ids.
            mau.addElement(new Integer(i >= 2 && ii.colorName >= 3 ? 0x8A3AD0 : 0));
        }
    }

    // ===================================================================
    // NÚT — g == null thì chỉ tính lyDo/goiY để đo chiều cao
    // ===================================================================
    void veNut(Graphics g, int x, int y, int w, int caoNut) {
        int p = Bang.cach();
        // There are four slots, but each context adds at most two buttons. Kind 3 always pairs
        // with a null action here, marking a disabled button.
        String[] nhan = new String[4]; int[] kieu = new int[4]; IAction[] lam = new IAction[4]; String[] tid = new String[4];
        int n = 0;
        if (nguCanh == MUA) {
            final ViecMua vm = muaViec;
            String khong = vm == null ? "Không mua được." : vm.khongMua(so);
            // The quantity is captured so the button buys the amount shown when it was drawn.
            final int soMua = so;
            // With muaToiDa above 1 the count is appended, so so = 3 reads "Mua 3".
            nhan[n] = khong == null ? (muaNhan == null ? "Mua" : muaNhan) + (muaToiDa > 1 ? " " + soMua : "") : (muaNhan == null ? "Không mua được" : "Không được");
            kieu[n] = khong == null ? 2 : 3;
            if (khong == null) { final TheVatPham cha = this; lam[n] = new IAction() {
                // muaViec is read before dong, because a close callback could reopen the card
                // through mo, which nulls it.
                public void perform() { ViecMua v = cha.muaViec; cha.dong(); v.mua(soMua); }
            }; }
            tid[n] = "tvp-mua";
            n++;
            if (khong != null) lyDo = khong;
        } else if (nguCanh == XEM) {
            n = 0;
        } else if (nguCanh == BAN) {
            String khong = khongBan();
            nhan[n] = khong == null ? (laKhoa() ? "Bán (giá thấp)" : "Bán") : "Không bán được";
            kieu[n] = khong == null ? 1 : 3;
            if (khong == null) { final TheVatPham cha = this; lam[n] = new IAction() { public void perform() { cha.bamBan(); } }; }
            tid[n] = "tvp-ban";
            n++;
            // A refusal takes the reason line; otherwise locked items get the low-price hint.
            if (khong != null) lyDo = khong; else if (laKhoa()) goiY = "Đồ khoá: Bán cho NPC (giá thấp), không giao dịch được";
        } else {
            // An equipped item offers only Tháo as its primary button.
            if (dangMac) { nhan[n] = "Tháo"; kieu[n] = 0; final TheVatPham cha = this; lam[n] = new IAction() { public void perform() { cha.thao(); } }; tid[n] = "tvp-thao"; n++; }
            else if (mon instanceof ItemInInventory && laDoMac((ItemInInventory) mon)) {
                String khong = khongMac((ItemInInventory) mon);
                nhan[n] = khong == null ? "Mặc" : "Chưa mặc được"; kieu[n] = khong == null ? 2 : 3;
                if (khong == null) { final TheVatPham cha = this; lam[n] = new IAction() { public void perform() { cha.mac(); } }; }
                tid[n] = "tvp-mac"; n++;
                if (khong != null) lyDo = khong;
            } else if (dungDuoc()) {
                // Items that KhanPk recognises use its own label.
                nhan[n] = mon instanceof Integer && KhanPk.laKhan(((Integer) mon).intValue()) ? KhanPk.nhan() : "Sử dụng"; kieu[n] = 2;
                final TheVatPham cha = this;
                lam[n] = new IAction() { public void perform() { cha.dung(); } }; tid[n] = "tvp-dung"; n++;
            } else if (mon instanceof Integer) {
                // Thuốc không dùng được ở đây: hiện nút khoá kèm lý do.
                nhan[n] = "Không dùng được"; kieu[n] = 3;
                // No action is attached, and MoTaVatPham supplies the reason.
                lam[n] = null; tid[n] = "tvp-dung"; n++;
                lyDo = MoTaVatPham.lyDo(((Integer) mon).intValue());
            }
            // The discard button follows the primary one. Quest items get no discard button, but
            // their reason replaces any earlier one.
            int kieuBo = kieuBo();
            if (kieuBo >= 0) {
                String cam = khongVut();
                nhan[n] = kieuBo == 1 ? "Huỷ" : "Vứt"; kieu[n] = cam == null ? 5 : 3;
                final TheVatPham cha = this;
                lam[n] = cam == null ? new IAction() { public void perform() { cha.bamVut(); } } : null;
                tid[n] = kieuBo == 1 ? "tvp-huy" : "tvp-vut";
                n++;
                // The locked hint appears only when no reason was set, and a discard refusal then
                // overrides the reason.
                if (kieuBo == 1 && lyDo == null) goiY = "Đồ khoá: Bán cho NPC (giá thấp) ở cửa hàng, hoặc Huỷ";
                if (cam != null) lyDo = cam;
            } else {
                lyDo = lyDoKhongBo();
            }
        }
        // In measure mode the method stops here, leaving lyDo and goiY for paint to read.
        if (g == null) return;
        // Các nút chia đều chiều ngang; nút cuối lấy phần dư.
        int nw = (w - (n - 1) * p) / Math.max(1, n);
        // Example: w 231, p 6, n 2 gives nw 112. The second button starts 118 in and takes the
        // remaining 113.
        for (int i = 0; i < n; i++) Bang.nut(g, x + i * (nw + p), y, i == n - 1 ? x + w - (x + i * (nw + p)) : nw, caoNut, nhan[i], kieu[i], lam[i], tid[i]);
        String lyDoHien = lyDo != null ? lyDo : goiY;
        if (lyDoHien != null) {
            String[] d = ChuDe.ngat(lyDoHien, 3, w, 2);
            int caoDong = ChuDe.cao(3);
            // Lines stack upward above the button row, red for a reason and brown for a hint.
            for (int i = 0; i < d.length; i++) ChuDe.chu(g, d[i], x, y - (d.length - i) * caoDong - 2, 3, lyDo != null ? 0xC83220 : 0x7A5634, 0);
        }
        // Cleared after drawing so the next frame starts empty.
        lyDo = null; goiY = null;
    }

    // ===================================================================
    // CHỌN SỐ LƯỢNG (vứt / bán nhiều cùng lúc) — nút -, +, Tất cả và thanh trượt
    // ===================================================================
    void veChonSo(Graphics g) {
        int p = Bang.cach();
        // The picker range is 1..owned count, and so is pulled back into it on each paint.
        int max = Math.max(1, soCo());
        if (so > max) so = max;
        if (so < 1) so = 1;
        int w = Math.min(Bang.phai() - Bang.trai(), ChuDe.dt() ? 380 : 300);
        int nut = Bang.co(ChuDe.dt() ? 30 : 26), caoD = ChuDe.cao(2);
        int caoDongSL = caoD + 4;
        // A total row is reserved only when selling.
        int caoThe = ChuDe.cao(0) + 16 + caoDongSL + nut + p + nut + p + (chonSo == 2 ? caoDongSL : 0) + nut + 12;
        int x = Bang.trai() + (Bang.phai() - Bang.trai() - w) / 2, y = Bang.tren() + (Bang.duoi() - Bang.tren() - caoThe) / 2;
        VUA_VE[0] = x; VUA_VE[1] = y; VUA_VE[2] = w; VUA_VE[3] = caoThe;
        KhungNro.bong(g, x, y, w, caoThe);
        if (!KhungNro.ve(g, KhungNroBang.HOP, x, y, w, caoThe)) GiaoDien.khoi(g, x, y, w, caoThe, 4, 0xF2E0B4);
        VungCham.them(g, x, y, w, caoThe, IAction_KHONG, "the-vat-pham");
        String tieuDe = chonSo == 1 ? "Bỏ bao nhiêu?" : "Bán bao nhiêu?";
        int yNoi = y + 6, caoT = ChuDe.cao(0) + 6;
        int rongT = Math.min(w - 20, ChuDe.rong(tieuDe, 0) + 40);
        ChuDe.bien(g, x + (w - rongT) / 2, yNoi, rongT, caoT);
        ChuDe.chuVienGiua(g, tieuDe, x + w / 2, yNoi, caoT, 0, 0xFFFFFF, 0x1B0E06, 2);
        yNoi += caoT + 6;
        String co = ten() + " (có " + max + ")";
        ChuDe.chu(g, ChuDe.cat(co, 2, w - 20), x + w / 2, yNoi, 2, 0x3A2412, 2);
        yNoi += caoDongSL;
        final TheVatPham cha = this;
        // The counter box gets the width left after the two square buttons, the "Tất cả" button,
        // the side padding and three gaps.
        final int oSo = (w - 20 - 2 * nut - (ChuDe.rong("Tất cả", 4) + 20) - 3 * p);
        int cx = x + 10;
        Bang.nut(g, cx, yNoi, nut, nut, "-", 0, new IAction() { public void perform() { cha.so = Math.max(1, cha.so - 1); } }, "sl-tru");
        cx += nut + p;
        if (!KhungNro.ve(g, KhungNroBang.THE, cx, yNoi, oSo, nut)) GiaoDien.khoi(g, cx, yNoi, oSo, nut, 3, 0xE7CF9C);
        ChuDe.chuGiua(g, String.valueOf(so), cx + oSo / 2, yNoi, nut, 0, 0x3A2412, 2);
        cx += oSo;
        // Plus stops at the current owned count.
        Bang.nut(g, cx + p, yNoi, nut, nut, "+", 0, new IAction() { public void perform() { cha.so = Math.min(Math.max(1, cha.soCo()), cha.so + 1); } }, "sl-cong");
        cx += nut + 2 * p;
        // "Tất cả" sets the maximum computed in this paint.
        Bang.nut(g, cx, yNoi, x + w - 10 - cx, nut, "Tất cả", 4, new IAction() { public void perform() { cha.so = max; } }, "sl-max");
        yNoi += nut + p;
        // Thanh trượt chọn số ở hàng riêng dưới dãy nút (- + Tất cả).
        so = Bang.thanhTruot(g, x + 10, yNoi, w - 20, nut, so, 1, max, 1, max <= 1, new IAction() { public void perform() { cha.so = Bang.giaTriTha(); } }, "sl-truot");
        yNoi += nut + p;
        if (chonSo == 2) {
            // The sell total is unit price times so: a gem worth 100 each times 4 shows 400.
            long tong = Math.max(0, giaBan()) * so;
            int dIcon = Math.min(12, caoD + 2);
            int rongGiaTiep = 6 + dIcon + 3 + ChuDe.rong(TienTe.so(tong), 4);
            int txGia = x + (w - (ChuDe.rong("Tổng:", 2) + rongGiaTiep)) / 2;
            ChuDe.chu(g, "Tổng:", txGia, yNoi, 2, 0x3A2412, 0);
            TienTe.ve(g, 0, txGia + ChuDe.rong("Tổng:", 2) + 6, yNoi + (caoDongSL - dIcon) / 2, dIcon);
            ChuDe.chu(g, TienTe.so(tong), txGia + ChuDe.rong("Tổng:", 2) + 6 + dIcon + 3, yNoi, 4, 0x3A2412, 0);
        }
        // The count is captured so the confirmation uses the number shown on the button.
        int soChon = so;
        int nw = (w - 10 - 10 - p) / 2, yN = y + caoThe - 8 - nut;
        // Huỷ leaves the picker and returns to the full card; it does not close it.
        Bang.nut(g, x + 10, yN, nw, nut, "Huỷ", 4, new IAction() { public void perform() { cha.chonSo = 0; } }, "sl-huy");
        boolean la2 = chonSo == 2;
        Bang.nut(g, x + 10 + nw + p, yN, w - 10 - 10 - p - nw, nut, (la2 ? "Bán " : "Bỏ ") + soChon, la2 ? 1 : 5, new IAction() {
            // The picker is cleared before the confirmation box is raised.
            public void perform() { cha.chonSo = 0; if (la2) cha.hoiBan(soChon); else cha.hoiVut(soChon); }
        }, "sl-ok");
    }

    // ===== ĐIỀU KHIỂN =====
    // -7/-6: phím mềm, 27: Esc; -3/52: trái, -4/54: phải
    @Override
    public void keyPress(int k) {
        // The back keys leave the picker first, and close the card only when no picker is showing.
        if (k == -7 || k == -6 || k == 27) { if (chonSo > 0) chonSo = 0; else dong(); return; }
        if (chonSo > 0) {
            // Left and right change the count only inside the picker, kept within 1..soCo().
            if (k == -3 || k == 52) so = Math.max(1, so - 1);
            else if (k == -4 || k == 54) so = Math.min(Math.max(1, soCo()), so + 1);
        }
    }

    /**
     * Nothing advances per frame; the card is redrawn from its fields in paint and changes only on
     * input.
     */
    @Override
    public void update() {
    }
}
