package game.pokemon;

import game.model.Command;
import game.model.GemTemp;
import game.model.IAction;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.CauGiaoDien;
import game.render.screen.GameScr;
import game.render.screen.MessageScr;
import game.render.screen.PauseMenu;
import game.render.screen.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Menu chính của game: các nút tròn xếp theo vòng cung phía trên nút đóng,
 * kèm các mục phụ xếp thành hàng phía trên vòng cung.
 */
public final class ManMenu extends Screen {

    /** Singleton. */
    public static ManMenu me;

    /** Tên các mục menu, theo chỉ số mục. */
    static final String TEN[] = {
        "Pokémon", "Pokédex", "Đội/Bạn bè", "Sự kiện", "Hệ sinh thái",
        "Cửa hàng", "Thư/Quà", "Xếp hạng", "Cài đặt",
        "Tiện ích & PK", "Tự động đánh",
        "Nhiệm vụ của tôi", "Sổ tay huấn luyện"
    };

    /** Màu nền từng biểu tượng. */
    static final int MAU[] = {
        13120032, 9333736, 3577390, 15690387, 7186988,
        15238686, 3106500, 14719744, 8750478,
        6056896, 10504712, 15238686, 3577390
    };

    /** Chỉ số hình biểu tượng của từng mục. */
    static final int HINH[] = {
        0, 4, 5, 6, 7, 8, 9, 10, 11, 12, 30, 2, 47
    };

    /** Các mục trên vòng cung chính. */
    static final int CHINH[] = { 0, 1, 5, 2, 3 };

    /** Các mục phụ xếp thành hàng. */
    static final int PHU[] = { 11, 12, 10, 4, 6, 7, 8, 9 };

    static final int PHU_HUD_RONG[] = { 4, 6, 7, 8, 9 };

    /** Góc (độ) của từng nút trên vòng cung chính. */
    static final int GOC[] = { 166, 128, 90, 52, 14 };

    static final int I_POKEMON = 0;
    static final int I_DEX = 1;
    static final int I_DOI = 2;
    static final int I_SU_KIEN = 3;
    static final int I_SINH_THAI = 4;
    static final int I_CUA_HANG = 5;
    static final int I_THU = 6;
    static final int I_XEP_HANG = 7;
    static final int I_CAI_DAT = 8;
    static final int I_KHAC = 9;
    static final int I_TU_DONG = 10;
    static final int I_NV_CUA_TOI = 11;
    static final int I_SO_TAY = 12;

    /** Mục có chấm báo mới hay không; lỗi được coi như không có. */
    public static boolean cham(int i) {
        try {
            switch (i) {
                case I_POKEMON: return ChamMoi.menuPokemon();
                case I_THU: return ChamMoi.menuThu();
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /** Có mục nào đang có chấm báo mới hay không. */
    public static boolean coChamDo() {
        // Loops over every index even though only two can be true, so new cases in cham are picked
        // up with no change here.
        for (int i = 0; i < TEN.length; i++) {
            if (cham(i)) return true;
        }
        return false;
    }

    public static ManMenu gI() {
        if (me == null) me = new ManMenu();
        return me;
    }

    /** Mở menu chính khi đã có nhân vật trong game. */
    public static void mo() {
        if (Canvas.gameScr == null || Canvas.gameScr.mainChar == null) return;
        ManMenu m = gI();
        m.left = null; m.center = null; m.right = null;
        Canvas.menu.showMenu = false;
        m.switchToMe();
        AmThanh.phat(3);
    }

    /** Quay về màn game. */
    static void ve() { Canvas.gameScr.switchToMe(); }

    static void lam(int id) {
        AmThanh.phat(1);
        switch (id) {
            case I_NV_CUA_TOI: ve(); GameScr.moNhiemVuCuaToi(); return;
            case I_SO_TAY: ve(); GameScr.moSoTay(); return;
            case I_TU_DONG: ve(); CauGiaoDien.moTuDong(); return;
            case I_SU_KIEN: ve(); GameScr.moSuKien(); return;
            case I_SINH_THAI: ve(); HanhDong.moSinhThai(); return;
            case I_THU: {
                ve();
                boolean coThan = ChamMoi.menuThu();
                Vector ngCanh = new Vector();
                byte chuaDoc = MessageScr.nMSG;
                ngCanh.addElement(new Command(chuaDoc > 0
                    ? "Hộp thư (" + chuaDoc + " mới)" : "Hộp thư", new IAction() {
                    public void perform() { MessageScr.gI().switchToMe(); }
                }));
                ngCanh.addElement(new Command("Nhập giftcode", new IAction() {
                    public void perform() { HanhDong.moGiftcode(); }
                }));
                MenuNguCanh.mo(ngCanh, "Thư / Quà");
                // The dot flags follow the order of the commands added above: only "Hộp thư" can
                // carry a dot, "Nhập giftcode" never does.
                MenuNguCanh.gI().cham = new boolean[] { coThan, false };
                return;
            }
            case I_XEP_HANG: ManXepHang.mo(); return;
            case I_DOI: ManDoi.mo(0); return;
            case I_POKEMON: ManNhanVat.mo(0); return;
            case I_DEX: ManPokedex.mo(); return;
            case I_CAI_DAT: ve(); CauGiaoDien.moCaiDat(); return;
            case I_CUA_HANG: {
                // Số loại cửa hàng lấy từ shopType lớn nhất, tối thiểu 1.
                int n = 0;
                for (int i = 0; i < Res.shopTemplate.size(); i++) {
                    n = Math.max(n, ((GemTemp)
                        Res.shopTemplate.elementAt(i)).shopType + 1);
                }
                n = Math.max(1, n);
                byte[] gioiHan = new byte[n];
                for (int i = 0; i < n; i++) gioiHan[i] = 20;
                ManCuaHang.mo(2, gioiHan);
                return;
            }
        }
        // Reached only by ids with no case above, such as I_KHAC; the flag is set just for the
        // duration of moMenuChinh and cleared right after, so the pause menu can tell it was
        // opened from here.
        ve();
        PauseMenu.moTuMenu = true;
        HanhDong.moMenuChinh();
        PauseMenu.moTuMenu = false;
    }

    public static String dich(int o) {
        // Returns null for any index outside TEN.
        return (o >= 0 && o < TEN.length) ? ("menu:" + o) : null;
    }

    public void update() {
        // Vẫn cập nhật màn game phía sau nhưng không cho nó nhận thao tác chạm.
        boolean cClick = Canvas.isPointerClick, cDown = Canvas.isPointerDown;
        Canvas.isPointerClick = false;
        Canvas.isPointerDown = false;
        // Any error from the game screen's update is swallowed, so a failure behind the menu
        // cannot stop the flags above from being restored.
        try { Canvas.gameScr.update(); } catch (Throwable ignored) {}
        Canvas.isPointerClick = cClick;
        // The two pointer flags are saved first and restored here, so the game screen behind never
        // sees a tap, while this menu's own paint and touch areas still see it on the same frame.
        Canvas.isPointerDown = cDown;
    }

    public boolean keyPress(int keyCode) {
        if (Canvas.currentDialog != null || Canvas.menu.showMenu) return false;
        // These key codes close the menu; they are ignored while a dialog or the soft menu is
        // shown.
        if (keyCode == -7 || keyCode == 27 || keyCode == -6) { ve(); return true; }
        return false;
    }

    public void updateKey() {}

    // -----------------------------------------------------------------
    static int[] phu() { return PHU; }

    /** Bán kính nút tròn trên vòng cung. */
    static int rNut() {
        // Never smaller than half the minimum touch size plus one, so a button stays tappable.
        return Math.max(VungCham.MIN / 2 + 1,
            ChuDe.dt() ? 25 : 21);
    }

    /** Tung độ tâm của nút đóng. */
    static int yBong() {
        return Canvas.h - 22;
    }

    /** Bán kính vòng cung, vừa với khoảng trống còn lại dưới các hàng mục phụ. */
    static int banKinhCung() {
        int rNut = rNut();
        int margin = Math.max(6, Bang.cach());
        int capThe = caoVienPhu();
        int[] mucPhu = phu();
        int[] rongPhu = new int[mucPhu.length];
        for (int i = 0; i < mucPhu.length; i++) {
            rongPhu[i] = ChuDe.rongVien(TEN[mucPhu[i]], 1, 16180928) + 34;
        }
        int soHang = soHangPhu(rongPhu, margin, Bang.phai() - Bang.trai() - 8);
        int heKhung = capThe + 14;
        int dayKhung = heKhung + (soHang - 1) * (capThe + margin);
        // Vertical room left between the top edge and the close button once every subitem row and
        // one button radius are taken out.
        int kinhDay = yBong() - Bang.tren() - dayKhung - rNut - 6;
        // Minimum diameter so a button plus its label fits; dividing by 0.546 inverts a ratio,
        // e.g. rNut 21 and a text height of 14 give (42 + 14 + 12) * 1000 / 546 = 124.
        int kinhChu = (rNut * 2 + ChuDe.cao(4) + 12) * 1000 / 546;
        // The result is at least two buttons plus 30, never below kinhChu, and otherwise the free
        // space capped at 150 or 132, so on a short screen the arc can run above the space the row
        // of subitems needs.
        int banhKinh = Math.max(rNut * 2 + 30, Math.max(kinhChu, Math.min(
            ChuDe.dt() ? 150 : 132, kinhDay)));
        return banhKinh;
    }

    /** Số hàng cần để xếp các mục có độ rộng cho trước trong bề rộng rongChu. */
    static int soHangPhu(int[] rong, int cach, int rongChu) {
        int hang = 1, dau = 0;
        for (int i = 0; i < rong.length; i++) {
            int rongKhung = rong[i];
            // A row break restarts the running width at the item's own width with no gap; the
            // first item always opens a row even when it is wider than rongChu.
            if (i > 0 && dau + cach + rongKhung > rongChu) { hang++; dau = rongKhung; continue; }
            dau += rongKhung + (i > 0 ? cach : 0);
        }
        return hang;
    }

    static int caoVienPhu() {
        return Bang.co(ChuDe.dt() ? 26 : 22);
    }

    // -----------------------------------------------------------------
    public void paint(Graphics g) {
        try { GameScr.veNen(g); } catch (Throwable ignored) {}
        Canvas.resetTrans(g);
        Bang.khungMoTam();
        int muc = Bang.tuoiTam();

        // Lớp phủ tối dần theo tiến độ mở.
        int luc = 60 + muc * 40 / 140;
        KieuO.phu(g, 0, 0, Canvas.w, Canvas.h, (luc * 140 / 100) << 24 | 0x120804);

        // Chạm ra ngoài để đóng menu.
        IAction thoat = new IAction() { public void perform() { ve(); } };
        // Registered before the buttons so the areas added later sit over it; a tap that hits
        // nothing else closes the menu.
        VungCham.them(g, 0, 0, Canvas.w, Canvas.h, thoat, "nen-ngoai");

        // Các nút chính trên vòng cung, bán kính nở dần khi mở.
        int huT = yBong(), rNut = rNut();
        int banNgoai = banKinhCung();
        // The arc radius grows from 70% to 100% of the full value as muc goes 0 to 140; labels
        // appear only at 140.
        int banTrong = banNgoai * (70 + muc * 30 / 140) / 100;
        for (int ni = 0; ni < CHINH.length; ni++) {
            final int id = CHINH[ni];
            int goc = GOC[ni];
            // cos and sin are scaled by 1024, hence the division; y is subtracted because screen y
            // grows downward, so angles 14 to 166 lie above the close button.
            int nhx = Canvas.hw + cos(goc) * banTrong / 1024;
            int huy = huT - sin(goc) * banTrong / 1024;
            nutTo(g, nhx, huy, rNut, id, muc >= 140, new IAction() { public void perform() { lam(id); } });
        }

        // Các mục phụ xếp thành hàng căn giữa phía trên vòng cung.
        int capThe = caoVienPhu();
        int margin = Math.max(6, Bang.cach());
        int rongChuPhu = Bang.phai() - Bang.trai() - 8;
        int[] mucPhu = phu();
        int[] rongPhu = new int[mucPhu.length];
        for (int i = 0; i < mucPhu.length; i++) {
            rongPhu[i] = ChuDe.rongVien(TEN[mucPhu[i]], 1, 16180928) + 34;
        }
        int soHang = soHangPhu(rongPhu, margin, rongChuPhu);
        int damTren = Bang.tren() + 4;
        // Rows are stacked upward from the arc, but never start above the top edge; if clamped,
        // the lower rows can overlap the arc.
        int py = Math.max(damTren,
            huT - banNgoai - rNut - 14 - capThe - (soHang - 1) * (capThe + margin));
        for (int ni = 0; ni < mucPhu.length; ) {
            int hang = ni, rong = 0;
            // This must use the same rule as soHangPhu, or the row count used to place py would
            // differ from the rows actually drawn.
            while (ni < mucPhu.length && (ni == hang || rong + margin + rongPhu[ni]
                    <= rongChuPhu)) {
                rong += rongPhu[ni] + (ni > hang ? margin : 0);
                ni++;
            }
            int px = Canvas.hw - rong / 2;
            for (int j = hang; j < ni; j++) {
                final int id = mucPhu[j];
                vienPhu(g, px, py, rongPhu[j], capThe, id,
                    new IAction() { public void perform() { lam(id); } });
                px += rongPhu[j] + margin;
            }
            py += capThe + margin;
        }

        // Nút đóng ở tâm vòng cung.
        int kichThuoc = Math.max(VungCham.MIN, 38);
        int nua = kichThuoc / 2;
        Bang.nutDong(g, Canvas.hw - nua, huT - nua, kichThuoc, thoat);
    }

    // --------------------------------------------------------------
    /** Vẽ một nút tròn lớn của mục chính, kèm tên và chấm báo mới. */
    static void nutTo(Graphics g, int cx, int cy, int rNut, int id,
            boolean hien, Object lenh) {
        Bang.nutTron(g, cx, cy, rNut, HINH[id], MAU[id],
            false, null, lenh, "menu-" + TEN[id]);
        if (hien) {
            ChuDe.chuVienGiua(g, TEN[id], cx, cy + rNut + 5,
                ChuDe.cao(4) + 2, 4,
                16777215, 1773062, 2);
        }
        if (cham(id)) {
            // 0.7 of the radius puts the dot on the top-right of the circle, e.g. 21 gives an
            // offset of 14.
            int lech = rNut * 7 / 10;
            ChuDe.cham(g, cx + lech, cy - lech);
        }
    }

    /** Vẽ một mục phụ dạng khung có biểu tượng và tên. */
    static void vienPhu(Graphics g, int x, int y, int rong, int cao, int id,
            Object lenh) {
        boolean an = Bang.dangAn(g, x, y, rong, cao);
        int doLech = an ? 1 : 0;
        if (!an) KhungNro.bong(g, x, y, rong, cao);
        // When the framed skin cannot be drawn, two plain filled boxes are drawn instead.
        if (!KhungNro.ve(g, an ? 23 : 22, x, y, rong, cao)) {
            GiaoDien.khoi(g, x, y, rong, cao, 3, 1773062);
            GiaoDien.khoi(g, x + 1, y + 1, rong - 2, cao - 2, 2,
                8011288);
        }
        int pad = cao - 6;
        if (!KhungNro.iconGiua(g, HINH[id], x + 12, y + cao / 2 + doLech,
                1, -1)) {
            BieuTuong.ve(g, HINH[id], x + 3, y + 3, pad, MAU[id], 15917236);
        }
        ChuDe.chuVienGiua(g, TEN[id], x + 24, y + doLech, cao, 1,
            16180928, 1773062, 0);
        if (cham(id)) ChuDe.cham(g, x + rong - 5, y + 4);
        VungCham.them(g, x, y, rong, cao, lenh, "menu-" + TEN[id]);
    }

    /** Sin/cos theo độ, nhân 1024. */
    public static int sin(int o) { return (int)(Math.sin(Math.toRadians(o)) * 1024.0); }
    public static int cos(int o) { return (int)(Math.cos(Math.toRadians(o)) * 1024.0); }
}
