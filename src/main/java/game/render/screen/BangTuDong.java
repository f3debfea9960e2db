/*
 * Shows and edits the auto-battle settings kept in TuDong, either as a touch panel built from
 * Bang, ChuDe and VungCham zones or as an older grid of rounded buttons driven by keys and pointer
 * clicks. mo() opens it and resets the selection, ve() draws it each frame, tick() reads pointer
 * input for the grid and phim() reads key input. Every change goes through lam() or a slider
 * callback, which edits a TuDong field and then calls TuDong.luu(). moi() picks the layout, and
 * boMoi forces the grid for good once a draw of the touch panel throws; veThanh() draws a small
 * status strip while the panel is closed.
 */
package game.render.screen;

import game.model.IAction;
import game.model.MainChar;
import game.pokemon.AmThanh;
import game.pokemon.AnhUI;
import game.pokemon.Bang;
import game.pokemon.BieuTuong;
import game.pokemon.ChuDe;
import game.pokemon.ChuUI;
import game.pokemon.GiamSat;
import game.pokemon.GiaoDien;
import game.pokemon.KieuO;
import game.pokemon.PokeChieu;
import game.pokemon.VungCham;
import game.render.Canvas;
import game.render.Res;

import javax.microedition.lcdui.Graphics;

final class BangTuDong {
    /**
     * Item indices in grid order: BAT is the start/stop button alone on row 0, indices CHIEU..4
     * are the four skill slots (slot = index - 1), then the option items up to TRANG, and SO_MUC
     * is the item count used for wrap-around.
     */
    private static final int BAT = 0, CHIEU = 1, HP = 5, MP = 6, NHAT = 7, HOI = 8, VUNG = 9, HOI_SINH = 10, TRANG =
            11, SO_MUC = 12;
    /**
     * Threshold steps cycled by sau(); 0 is the "off" step for both HP and PP.
     */
    private static final int[] HP_MUC = {0, 30, 50, 70}, MP_MUC = {0, 20, 30, 50};
    /**
     * Slider rectangles (x, y, width, height), refilled by hangTruot() on every draw of the touch
     * panel.
     */
    private static final int[] O_HP = new int[4], O_MP = new int[4], O_VUNG = new int[4];

    /**
     * chon is the selected item index for keys and highlight; dau is the first grid row shown when
     * the grid scrolls.
     */
    private static int chon, dau;
    /**
     * True while keys drive the panel, false after any pointer press; it decides whether the
     * selection highlight and the "Chọn" label are drawn.
     */
    private static boolean dungPhim;
    /**
     * mo is the panel-visible flag that callers read; boMoi, once set, makes moi() return false
     * for the rest of the run.
     */
    static boolean mo, boMoi;

    private BangTuDong() {
    }

    static void mo() {
        // Settings are loaded before anything is drawn so the labels show the saved values; the
        // game screen is brought up first because veThanh() and the panel belong to it.
        TuDong.nap();
        if (Canvas.gameScr != null && Canvas.currentScreen != Canvas.gameScr)
            Canvas.gameScr.switchToMe();
        Canvas.menu.showMenu = false;
        MenuNhanh.mo = false;
        mo = true;
        chon = BAT;
        dau = 0;
        // Start in key mode only when Nen.coNutUp() is false; otherwise the highlight waits for a
        // key press.
        dungPhim = !Nen.coNutUp();
        // Asks for fresh server status; ve() shows "Đang tải..." until TuDong.coServer is set or
        // 5000 ms pass from TuDong.lucXin.
        TuDong.xinTrangThai();
        AmThanh.phat(3);
    }

    private static MainChar mc() {
        // Null when no game screen exists, so every caller checks the result or passes it on to
        // code that accepts null.
        return Canvas.gameScr == null ? null : Canvas.gameScr.mainChar;
    }

    /**
     * A negative skill id means automatic choice; with no character or no known name, the label is
     * the 1-based slot number, e.g. l = 2 gives "chiêu 3".
     */
    private static String tenChieu(int l) {
        MainChar mc = mc();
        if (l < 0)
            return "Tự chọn";
        String ten = mc == null ? null : PokeChieu.ten(mc.clazz, l);
        return ten == null ? "chiêu " + (l + 1) : ten;
    }

    /**
     * Button label for the grid; a threshold of 0 reads as off, and the skill slots fall to
     * default, which prints the item index before the skill name.
     */
    private static String ten(int m) {
        switch (m) {
            case BAT:
                return TuDong.dang || TuDong.choBat ? "Dừng tự động" : "Bắt đầu";
            case HP:
                return !TuDong.choThuoc() ? "Thuốc: máy chủ tắt" : TuDong.nguongHp <= 0 ? "Thuốc HP: tắt" : "Thuốc HP < " + TuDong.nguongHp + "%";
            case MP:
                return !TuDong.choThuoc() ? "Thuốc PP: máy chủ tắt" : TuDong.nguongMp <= 0 ? "Thuốc PP: tắt" : "Thuốc PP < " + TuDong.nguongMp + "%";
            case NHAT:
                return "Nhặt: " + TuDong.TEN_NHAT[TuDong.nhat];
            case HOI:
                return TuDong.veHoiPhuc ? "Về hồi phục: bật" : "Về hồi phục: tắt";
            case VUNG:
                return "Vùng: " + TuDong.banKinh() / 16 + " ô";
            case HOI_SINH:
                return !TuDong.tuHoiSinh ? "Tự hồi sinh: tắt" : TuDong.hoiSinhLuong ? "Tự hồi sinh: cả đồ lượng" : "Tự hồi sinh: thuốc thường";
            case TRANG:
                return "Trang chiêu: " + TuDong.tenTrang();
            default:
                return m + ". " + tenChieu(TuDong.thuTu[m - 1]);
        }
    }

    /**
     * Colour state for the grid: 1 on, 0 off, -2 running (BAT shows "stop" in red), -1 neutral for
     * the skill slots, VUNG and TRANG.
     */
    private static int trangThai(int m) {
        switch (m) {
            case BAT:
                return TuDong.dang || TuDong.choBat ? -2 : 1;
            case HP:
                return TuDong.choThuoc() && TuDong.nguongHp > 0 ? 1 : 0;
            case MP:
                return TuDong.choThuoc() && TuDong.nguongMp > 0 ? 1 : 0;
            case NHAT:
                return TuDong.nhat > 0 ? 1 : 0;
            case HOI:
                return TuDong.veHoiPhuc ? 1 : 0;
            case HOI_SINH:
                return TuDong.tuHoiSinh ? 1 : 0;
            default:
                return -1;
        }
    }

    /**
     * Returns the value after hien in dai, wrapping at the end; a value not in the table restarts
     * at dai[0]. With HP_MUC, 50 gives 70, 70 gives 0 and 45 gives 0.
     */
    private static int sau(final int[] dai, final int hien) {
        for (int k = 0; k < dai.length; k++)
            if (dai[k] == hien)
                return dai[(k + 1) % dai.length];
        return dai[0];
    }

    /**
     * Chuyển ô slot sang chiêu kế tiếp trong danh sách chiêu đánh, bỏ qua
     * chiêu đã nằm ở ô khác; hết danh sách thì về Tự chọn (-1).
     */
    private static void doiChieu(int slot) {
        byte[] ds = TuDong.chieuDanh(mc());
        byte hien = TuDong.thuTu[slot];
        // i holds the last position of the current skill in ds; -1 (automatic or not in the list)
        // makes the scan start at ds[0].
        int i = -1;
        for (int k = 0; k < ds.length; k++)
            if (ds[k] == hien)
                i = k;
        // The loop runs one step past the list so that k == ds.length puts the slot back to
        // automatic. Example: ds {3,5,7}, slots {5,-1,…}, changing slot 1 from -1 checks 3 first,
        // which no other slot uses, so slot 1 becomes 3; changing slot 0 from 5 skips to 7, then
        // to -1.
        for (int k = i + 1; k <= ds.length; k++) {
            if (k == ds.length) {
                TuDong.thuTu[slot] = -1;
                return;
            }
            boolean trung = false;
            for (int o = 0; o < TuDong.thuTu.length; o++)
                trung |= o != slot && TuDong.thuTu[o] == ds[k];
            if (!trung) {
                TuDong.thuTu[slot] = ds[k];
                return;
            }
        }
        // Reached only if the loop exits without returning; it leaves the slot on automatic.
        TuDong.thuTu[slot] = -1;
    }

    private static void lam(int m) {
        AmThanh.phat(1);
        switch (m) {
            case BAT:
                // BAT returns before TuDong.luu(), so starting or stopping is not saved with the
                // settings; the panel closes while the start request is pending.
                TuDong.batTat();
                if (TuDong.choBat)
                    mo = false;
                return;
            case HP:
                // With potions turned off by the server, the thresholds stay as they are.
                if (TuDong.choThuoc())
                    TuDong.nguongHp = sau(HP_MUC, TuDong.nguongHp);
                break;
            case MP:
                if (TuDong.choThuoc())
                    TuDong.nguongMp = sau(MP_MUC, TuDong.nguongMp);
                break;
            case NHAT:
                // Cycles through the pick-up modes by index, wrapping to 0 after the last name in
                // TEN_NHAT.
                TuDong.nhat = (TuDong.nhat + 1) % TuDong.TEN_NHAT.length;
                break;
            case HOI:
                TuDong.veHoiPhuc = !TuDong.veHoiPhuc;
                break;
            case HOI_SINH:
                // Three-step cycle: off, then on with hoiSinhLuong false, then on with
                // hoiSinhLuong true, then back to off.
                if (!TuDong.tuHoiSinh) {
                    TuDong.tuHoiSinh = true;
                    TuDong.hoiSinhLuong = false;
                } else if (!TuDong.hoiSinhLuong)
                    TuDong.hoiSinhLuong = true;
                else {
                    TuDong.tuHoiSinh = false;
                    TuDong.hoiSinhLuong = false;
                }
                break;
            case TRANG:
                TuDong.doiTrang();
                break;
            case VUNG:
                // Bậc vùng kế tiếp; vượt trần máy chủ cho phép thì quay về bậc đầu.
                int tran = TuDong.svBanKinh > 0 ? TuDong.svBanKinh / 16 : 99, ke = sau(TuDong.VUNG_O, TuDong.vungO);
                TuDong.vungO = ke > tran ? TuDong.VUNG_O[0] : ke;
                break;
            default:
                doiChieu(m - 1);
        }
        TuDong.luu();
    }

    private static int cot() {
        // Two button columns once the canvas is at least 200 pixels wide.
        return Canvas.w >= 200 ? 2 : 1;
    }

    private static boolean moi() {
        // The touch panel is used while it has not failed and either the image set ChuUI.bo is
        // loaded or the canvas reports pointer events.
        return !boMoi && (ChuUI.bo != null || Canvas.instance != null && Canvas.instance.hasPointerEvents());
    }

    private static int khe() {
        return moi() ? Math.max(4, VungCham.CACH) : 3;
    }

    private static int rongBang() {
        // Panel width is the canvas width less 12, capped at 340 for the touch layout and 260 for
        // the grid.
        int rong = Canvas.w - 12, tran = moi() ? 340 : 260;
        return rong > tran ? tran : rong;
    }

    private static int rongO() {
        // Example for a 240-wide canvas in the grid: rongBang = 228, gap max(4, 3) = 4, so each of
        // 2 columns is (228 - 12 - 4) / 2 = 106 pixels.
        return (rongBang() - 12 - (cot() - 1) * Math.max(4, khe())) / cot();
    }

    private static int caoO() {
        int can = Font.blackFont.getHeight() + 5;
        // Rows are one font line plus 5, raised to VungCham.MIN in the touch layout so each button
        // can be hit by a finger.
        return !moi() || VungCham.MIN <= can ? can : VungCham.MIN;
    }

    private static int caoChu() {
        return Font.borderFont.getHeight() + 1;
    }

    private static int hangCua(int m) {
        // BAT has row 0; other items fill rows from 1 in column order, so with 2 columns items 1
        // and 2 share row 1 and TRANG (11) lands on row 6.
        return m == BAT ? 0 : (m - 1) / cot() + 1;
    }

    private static int soHang() {
        // Row count is the row of the last item plus one: 7 rows with 2 columns, 12 with 1.
        return hangCua(TRANG) + 1;
    }

    private static int dauBang() {
        // Header height: title bar plus two status lines and a 4-pixel margin.
        return (moi() ? ChuDe.caoDau() + 4 : 24) + caoChu() * 2 + 4;
    }

    private static int hangHien() {
        // Rows that fit between the header and the command bar (Screen.deltaY), at least 2 and at
        // most soHang(), so short screens scroll through dau instead of clipping.
        int canHuy = Canvas.h - Screen.deltaY - 8, hien = (canHuy - dauBang() - 6) / (caoO() + khe());
        if (hien < 2)
            hien = 2;
        return hien > soHang() ? soHang() : hien;
    }

    private static int caoBang() {
        return dauBang() + hangHien() * (caoO() + khe()) + 4;
    }

    private static int xBang() {
        return (Canvas.w - rongBang()) / 2;
    }

    private static int yBang() {
        int y = (Canvas.h - Screen.deltaY - caoBang()) / 2;
        // The panel is centred above the command bar but never starts above y = 2.
        return y < 2 ? 2 : y;
    }

    private static int xO(int m) {
        return m == BAT ? xBang() + 6 : xBang() + 6 + (m - 1) % cot() * (rongO() + Math.max(4, khe()));
    }

    private static int rongMuc(int m) {
        return m == BAT ? rongBang() - 12 : rongO();
    }

    private static int yO(int m) {
        // Item rows are shifted up by dau rows, so hien() must be checked before an item is drawn
        // or hit-tested.
        return yBang() + dauBang() + (hangCua(m) - dau) * (caoO() + khe());
    }

    private static boolean hien(int m) {
        int h = hangCua(m) - dau;
        return h >= 0 && h < hangHien();
    }

    /**
     * Moves dau the least needed so that item m's row is inside the visible window.
     */
    private static void cuonToi(int m) {
        int h = hangCua(m);
        if (h < dau)
            dau = h;
        if (h >= dau + hangHien())
            dau = h - hangHien() + 1;
    }

    // Vẽ bảng; giao diện mới lỗi thì chuyển hẳn về bảng cũ.
    static void ve(Graphics g) {
        Canvas.resetTrans(g);
        if (moi())
            try {
                veMoi(g);
                return;
            } catch (Throwable loi) {
                // The failure is logged once and the grid is drawn in the same frame, so the panel
                // stays usable.
                boMoi = true;
                GiamSat.loi("ve BangTuDong", loi);
                Canvas.resetTrans(g);
            }
        int x = xBang(), y = yBang(), rong = rongBang(), cao = caoBang();
        GiaoDien.bang(g, x, y, rong, cao);
        GiaoDien.dai(g, x + 4, y + 4, rong - 8, 17, "Tự động đánh");
        // xNut is the right edge of the close button drawn as two nested rounded squares with a
        // doubled cross.
        int xNut = x + rong - 7;
        GiaoDien.khoi(g, xNut - 13, y + 6, 13, 13, 6, 0x26323C);
        GiaoDien.khoi(g, xNut - 12, y + 7, 11, 11, 5, 0xFFFFFF);
        g.setColor(0xE8312B);
        g.drawLine(xNut - 9, y + 10, xNut - 5, y + 14);
        g.drawLine(xNut - 5, y + 10, xNut - 9, y + 14);
        g.drawLine(xNut - 8, y + 10, xNut - 4, y + 14);
        g.drawLine(xNut - 4, y + 10, xNut - 8, y + 14);

        String trangThai;
        if (!TuDong.coServer)
            trangThai = System.currentTimeMillis() - TuDong.lucXin > 5000
                    ? "Máy chủ chưa hỗ trợ Tự động đánh"
                    : "Đang tải...";
        else
            trangThai = (TuDong.svCo & 1) == 0 ? "Máy chủ đang tạm khoá"
                    : "Hôm nay còn " + TuDong.gio(TuDong.conLai()) + " / " + TuDong.gio(TuDong.svToiDa);
        // While running, the live state is shown; otherwise the last message, with a default hint
        // when that is null or empty.
        String ghi = TuDong.dang ? "Đang chạy: " + TuDong.trangThai : TuDong.thongBao;
        if (ghi == null || ghi.length() == 0)
            ghi = "Chỉ khi online - EXP theo năng lượng";

        int yDong = y + 24;
        Font.borderFont.drawString(g, GiaoDien.catChu(Font.borderFont, trangThai, rong - 12), x + rong / 2, yDong, 2);
        Font.blackFont.drawString(g, GiaoDien.catChu(Font.blackFont, ghi, rong - 12), x + rong / 2, yDong + caoChu(), 2);

        int cao2 = caoO();
        for (int m = 0; m < SO_MUC; m++) {
            if (!hien(m))
                continue;
            int tt = trangThai(m), xx = xO(m), yy = yO(m), rongButton = rongMuc(m);
            // The gold ring is drawn behind the selected button, and only in key mode or when
            // Nen.coNutUp() is false.
            if (m == chon && (dungPhim || !Nen.coNutUp()))
                GiaoDien.khoi(g, xx - 2, yy - 2, rongButton + 4, cao2 + 4, cao2 / 2 + 2, 0xFFC824);
            int vien = tt == 1 ? 0x3E8A30 : tt == 0 ? 0xD8DEE8 : tt == -2 ? 0xE8312B : 0x2F66C4;
            int ruot = tt == 1 ? 0x78C850 : tt == 0 ? 0xFFFFFF : tt == -2 ? 0xFF6A4D : 0x5A94EA;
            if (m == BAT && tt == 1) {
                vien = 0x3E8A30;
                ruot = 0x78C850;
            }
            GiaoDien.khoi(g, xx, yy, rongButton, cao2, cao2 / 2, 0x26323C);
            GiaoDien.khoiDoc(g, xx + 1, yy + 1, rongButton - 2, cao2 - 2, cao2 / 2 - 1, ruot, vien);
            // Buttons in the off state use the plain black font, the others the bordered font.
            Font fontDong = tt == 0 ? Font.blackFont : Font.borderFont;
            int lech = 0;
            // Skill slots (items 1 to 4) with an assigned skill draw its icon on the left; lech
            // then shifts and narrows the centred label so the two don't overlap.
            if (m >= 1 && m < 5 && TuDong.thuTu[m - 1] >= 0 && mc() != null && ChuUI.bo != null) {
                lech = cao2 - 2;
                KieuO.oChieuSk(g, xx + cao2 / 2 - 2, yy + 2, lech - 2, lech - 2, mc().clazz, TuDong.thuTu[m - 1],
                        false);
            }
            fontDong.drawString(g, GiaoDien.catChu(fontDong, ten(m), rongButton - 10 - lech),
                    xx + lech + (rongButton - lech) / 2, yy + (cao2 - fontDong.getHeight()) / 2 + 1, 2);
        }

        // Up and down arrows appear only when rows are hidden above or below; tick() hit-tests the
        // same corners to scroll.
        if (dau > 0 || dau + hangHien() < soHang()) {
            g.setColor(0x26323C);
            int mui = x + rong - 10;
            if (dau > 0)
                g.fillTriangle(mui, y + dauBang() - 6, mui - 4, y + dauBang() - 1, mui + 4, y + dauBang() - 1);
            if (dau + hangHien() < soHang())
                g.fillTriangle(mui, y + cao - 1, mui - 4, y + cao - 6, mui + 4, y + cao - 6);
        }

        Canvas.resetTrans(g);
        g.drawImage(Res.imgCmdBar, 0, Canvas.h + 3, Graphics.BOTTOM | Graphics.LEFT);
        // The "Chọn" soft-key label follows the same rule as the selection highlight.
        if (dungPhim || !Nen.coNutUp())
            Font.borderFont.drawString(g, "Chọn", 5, Canvas.h - Screen.deltaY, 0);
        Font.borderFont.drawString(g, "Đóng", Canvas.w - 5, Canvas.h - Screen.deltaY, 1);
    }

    /**
     * Compact duration from seconds: 3725 gives "1:02", 125 gives "2 phút"; leftover seconds are
     * dropped.
     */
    static String gioGon(int giay) {
        int gio = giay / 3600, phut = giay % 3600 / 60;
        return gio > 0 ? new StringBuffer().append(gio).append(':').append(phut < 10 ? "0" : "").append(phut).toString()
                : new StringBuffer().append(phut).append(" phút").toString();
    }

    static String trangThaiLon() {
        // Running with server status appends the time left; "Đang bật..." covers the time between
        // the start request and the server's reply.
        if (TuDong.dang)
            return TuDong.coServer ? "Đang đánh · " + gioGon(TuDong.conLai()) : "Đang đánh";
        if (TuDong.choBat)
            return "Đang bật...";
        return "Chưa bật";
    }

    private static int[] khungMoi() {
        // Content height for the touch panel: left column is the status card, the skill card and
        // the page row; right column is six setting rows. With two columns the taller column wins,
        // otherwise the two are stacked with a gap.
        int cach = Bang.cach(), cot2 = rongCot2(), vao = caoThe() + cach + caoChieu() + cach + Bang.caoHang(), ngang = (Bang.caoHang() + cach) * 6 - cach, can = cot2 > 0 ? Math.max(vao, ngang) : vao + cach + ngang;
        return Bang.oTam(0, Bang.caoDauTam(false) + can + 2);
    }

    private static int caoThe() {
        return ChuDe.cao(0) + 8 + ChuDe.cao(3) + 10 + Bang.co(26) + 8;
    }

    private static int rChieu() {
        // Skill circle radius, never below half the minimum touch size plus one.
        return Math.max(VungCham.MIN / 2 + 1, ChuDe.dt() ? 21 : 17);
    }

    private static int caoChieu() {
        return ChuDe.cao(1) + 8 + rChieu() * 2 + 6 + ChuDe.cao(3) + 8;
    }

    private static int rongCot2() {
        // A second column exists only when the usable panel width is 360 or more; then it takes
        // half less one gap, e.g. 400 wide with a gap of 8 gives 196.
        int toi = Bang.rongTamToiDa() - 16;
        return toi >= 360 ? (toi - Bang.cach()) / 2 : 0;
    }

    private static void veMoi(Graphics g) {
        final int cach = Bang.cach();
        KieuO.phu(g, 0, 0, Canvas.w, Canvas.h, 0x7A120804);
        // A zone over the whole screen closes the panel; the no-op zone over the panel frame is
        // added right after it.
        VungCham.them(g, 0, 0, Canvas.w, Canvas.h, new IAction() {
            @Override
            public void perform() {
                mo = false;
            }
        }, "nen-ngoai");
        int[] choMe = khungMoi();
        VungCham.them(g, choMe[0], choMe[1], choMe[2], choMe[3], new IAction() {
            @Override
            public void perform() {
            }
        }, "nen-tam");
        int[] tam = Bang.khungTam(g, choMe[2], choMe[3], "Tự động đánh", null, 0, null, new IAction() {
            @Override
            public void perform() {
                mo = false;
                AmThanh.phat(1);
            }
        });
        // col1 is the left column width (the full width when there is one column); the setting
        // rows go to col2X with width rowW in either case.
        int x = tam[0], y = tam[1], rong = tam[2], colA = rongCot2(), col1 = colA > 0 ? rong - colA - cach : rong, col2X = colA > 0 ? x + col1 + cach : x, rowW = colA > 0 ? colA : rong;

        int y1 = y;
        int hThe = caoThe();
        Bang.the(g, x, y1, col1, hThe);
        boolean bat = TuDong.dang || TuDong.choBat;
        int tx = x + 10, tw = col1 - 20, yy = y1 + 6;
        // The large title uses trangThaiLon() and turns a warm colour while running.
        ChuDe.chu(g, ChuDe.cat(trangThaiLon(), 0, tw), x + col1 / 2, yy, 0,
                TuDong.dang ? 0xA04A08 : 0x3A2412, 2);
        yy += ChuDe.cao(0) + 1;
        int hSub = ChuDe.cao(3) + 6;
        if (!TuDong.coServer) {
            if (System.currentTimeMillis() - TuDong.lucXin > 5000)
                ChuDe.chuGiua(g, ChuDe.cat("Máy chủ chưa hỗ trợ Tự động đánh", 3, col1 - 16),
                        x + col1 / 2, yy, hSub, 3, 0x7A5634, 2);
            else
                Bang.chipCho(g, x + col1 / 2, yy, "Đang tải");
        } else
            ChuDe.chuGiua(g, ChuDe.cat((TuDong.svCo & 1) == 0 ? "Máy chủ đang tạm khoá"
                    : TuDong.dang && TuDong.trangThai != null && TuDong.trangThai.length() > 0 ? TuDong.trangThai
                    : TuDong.thongBao != null && TuDong.thongBao.length() > 0 ? TuDong.thongBao
                    : "Hôm nay còn " + gioGon(TuDong.conLai()) + " / " + gioGon(TuDong.svToiDa)
                    + " · chỉ khi online", 3, col1 - 16), x + col1 / 2, yy, hSub, 3,
                    0x7A5634, 2);
        // The start/stop button sits at the card bottom, capped at 240 or 200 wide depending on
        // ChuDe.dt().
        int hBat = Bang.co(26), wBat = Math.min(col1 - 24, ChuDe.dt() ? 240 : 200);
        Bang.nut(g, x + (col1 - wBat) / 2, y1 + hThe - hBat - 8, wBat, hBat, bat ? "Dừng" : "Bắt đầu",
                bat ? 5 : 1, viec(BAT), "td-bat");

        int y2 = y1 + hThe + cach, hChieu = caoChieu();
        Bang.the(g, x, y2, col1, hChieu);
        ChuDe.chu(g, "Thứ tự chiêu", tx, y2 + 4, 1, 0x3A2412, 0);
        int rChieu = rChieu();
        // The four slots split the card's inner width equally, and each slot's circle is centred
        // in its share.
        int moOChieu = tw / 4;
        int tamChieu = y2 + 8 + ChuDe.cao(1) + rChieu;
        MainChar chieuMc = mc();
        for (int chieu = 0; chieu < 4; chieu++) {
            int cx = tx + moOChieu * chieu + moOChieu / 2, cy = tamChieu;
            byte chieuId = TuDong.thuTu[chieu];
            boolean an = Bang.dangAnTron(g, cx, cy, rChieu);
            // The circle shrinks to 24/25 of its radius while Bang.dangAnTron reports the press,
            // giving a pressed look.
            int r = an ? (rChieu * 24) / 25 : rChieu;
            if (chieuId < 0 || chieuMc == null) {
                Bang.diaTrang(g, cx, cy, r, an);
                BieuTuong.ve(g, 56, cx - 8, cy - 8, 16, 0, 0);
            } else {
                int mauHe = KieuO.mauHe(PokeChieu.he(chieuMc.clazz, chieuId));
                Bang.oDo(g, cx - r - 2, cy - r - 2, r * 2 + 4, true, false, null, null);
                int oAnh = AnhUI.oChieu(chieuMc.clazz, chieuId);
                // When there is no image index, no image set or the image draw reports failure, a
                // disc in the skill's type colour is drawn with the skill icon at 1.4 times the
                // radius across.
                if (oAnh < 0 || ChuUI.bo == null
                        || !ChuUI.bo.chieu(g, oAnh, false, cx - r + 3, cy - r + 3, r * 2 - 6, false)) {
                    GiaoDien.khoi(g, cx - r, cy - r, r * 2, r * 2, r, mauHe);
                    int sk = r * 7;
                    KieuO.oChieuSk(g, cx - sk / 10, cy - sk / 10, sk / 5, sk / 5, chieuMc.clazz, chieuId, false);
                }
            }
            int phu = ChuDe.dt() ? 7 : 6, rPhu = phu * 2;
            // The numbered badge sits at 0.7 of the radius up and right of the centre.
            GiaoDien.khoiPixel(g, cx + r * 7 / 10 - phu, cy - r * 7 / 10 - phu, rPhu, rPhu, 0xE8861E);
            ChuDe.chuVienGiua(g, String.valueOf(chieu + 1), cx + r * 7 / 10, cy - r * 7 / 10 - phu, rPhu, 5, 0xFFFFFF,
                    0x1B0E06, 2);
            ChuDe.chu(g, ChuDe.cat(tenChieu(chieuId), 3, moOChieu - 4), cx, cy + rChieu + 4,
                    3, chieuId >= 0 ? 0x3A2412 : 0x7A5634, 2);
            // The hit zone covers the circle and its label, narrowed by half a gap on each side so
            // neighbouring slots don't overlap.
            VungCham.them(g, cx - moOChieu / 2 + cach / 2, cy - rChieu, moOChieu - cach, ChuDe.cao(3) + (rChieu * 2 + 4), viec(CHIEU + chieu),
                    "td-chieu-" + chieu);
        }

        // With two columns the setting rows start level with the status card; with one they start
        // under the page row.
        int y3 = y2 + hChieu + cach, xHang = col2X, rowY = colA > 0 ? y1 : y3 + Bang.caoHang() + cach;
        hangTrang(g, x, y3, col1, Bang.caoHang());

        boolean coThuoc = TuDong.choThuoc();
        hangTruot(g, xHang, rowY, rowW, Bang.caoHang(), "Thuốc HP", HP, coThuoc);
        rowY += Bang.caoHang() + cach;
        hangTruot(g, xHang, rowY, rowW, Bang.caoHang(), "Thuốc PP", MP, coThuoc);
        rowY += Bang.caoHang() + cach;
        hangTruot(g, xHang, rowY, rowW, Bang.caoHang(), "Vùng đánh", VUNG, true);
        rowY += Bang.caoHang() + cach;
        Bang.hang(g, xHang, rowY, rowW, Bang.caoHang(), 0, false, null, null);
        Bang.hangCongTac(g, xHang, rowY, rowW, Bang.caoHang(), "Về hồi phục khi hết thuốc", null, TuDong.veHoiPhuc, false,
                viec(HOI), "td-hoi");
        rowY += Bang.caoHang() + cach;
        Bang.hang(g, xHang, rowY, rowW, Bang.caoHang(), 0, false, null, null);
        Bang.hangCongTac(g, xHang, rowY, rowW, Bang.caoHang(), "Tự hồi sinh", !TuDong.tuHoiSinh ? null
                : TuDong.hoiSinhLuong ? "Dùng cả vật phẩm lượng" : "Thuốc hồi sinh thường", TuDong.tuHoiSinh, false,
                viec(HOI_SINH), "td-hoi-sinh");
        rowY += Bang.caoHang() + cach;
        Bang.hang(g, xHang, rowY, rowW, Bang.caoHang(), 0, false, viec(NHAT), "td-nhat");
        ChuDe.chuGiua(g, "Nhặt đồ", xHang + 8, rowY, Bang.caoHang(), 1, 0x3A2412, 0);
        String nhat = TuDong.TEN_NHAT[TuDong.nhat];
        // The pick-up mode tag is sized to its text plus 18, no taller than the row less 8; it is
        // drawn brighter when a mode other than index 0 is chosen.
        int wTag = ChuDe.rong(nhat, 1) + 18, hTag = Math.min(Bang.caoHang() - 8,
                Bang.co(18));
        GiaoDien.khoi(g, xHang + rowW - 8 - wTag, rowY + (Bang.caoHang() - hTag) / 2, wTag, hTag, hTag / 2,
                TuDong.nhat > 0 ? 0xFBE3B4 : 0xE2C994);
        ChuDe.chuGiua(g, nhat, xHang + rowW - 8 - wTag + wTag / 2, rowY + (Bang.caoHang() - hTag) / 2, hTag,
                1, TuDong.nhat > 0 ? 0xA04A08 : 0x7A5634, 2);
    }

    // Hàng chọn trang chiêu; bấm để đổi sang trang kế tiếp.
    private static void hangTrang(Graphics g, int x, int y, int rong, int cao) {
        // The whole row is one zone; tapping it runs lam(TRANG) through viec().
        Bang.hang(g, x, y, rong, cao, 0, false, viec(TRANG), "td-trang");
        String tenTrang = TuDong.tenTrang();
        // The page tag takes at most half the row, and the left label is cut to what remains.
        int h = Math.min(cao - 8, Bang.co(18)), w = Math.min(rong / 2,
                ChuDe.rong(tenTrang, 1) + 18);
        tenTrang = ChuDe.cat(tenTrang, 1, w - 10);
        ChuDe.chuGiua(g, ChuDe.cat("Trang chiêu dùng", 1, rong - w - 24), x + 8, y, cao,
                1, 0x3A2412, 0);
        GiaoDien.khoi(g, x + rong - 8 - w, y + (cao - h) / 2, w, h, h / 2, 0xFBE3B4);
        ChuDe.chuGiua(g, tenTrang, x + rong - 8 - w + w / 2, y + (cao - h) / 2, h, 1, 0xA04A08,
                2);
    }

    // Số bậc vùng đánh không vượt trần bán kính của máy chủ
    // (máy chủ không gửi trần thì coi như 99 ô).
    private static int soVung() {
        // soBac starts at 1, so the first step is always offered even when VUNG_O[0] exceeds the
        // cap. Later steps count only if they fit under the cap.
        int tran = TuDong.svBanKinh > 0 ? TuDong.svBanKinh / 16 : 99, soBac = 1;
        // Keeps the index of the last step within the cap; steps are taken to rise in size, since
        // a later one that fits raises the count past any earlier one that does not.
        for (int k = 1; k < TuDong.VUNG_O.length; k++)
            if (TuDong.VUNG_O[k] <= tran)
                soBac = k + 1;
        return soBac;
    }

    /**
     * Slider position for the current radius step, clamped below soVung(); a value not in VUNG_O
     * shows as step 0.
     */
    private static int chiSoVung() {
        for (int k = 0; k < TuDong.VUNG_O.length; k++)
            if (TuDong.VUNG_O[k] == TuDong.vungO)
                return k < soVung() ? k : soVung() - 1;
        return 0;
    }

    private static void hangTruot(Graphics g, int x, int y, int rong, int cao, String tieu, final int loai, boolean bat) {
        Bang.hang(g, x, y, rong, cao, 0, false, null, null);
        // The label column is as wide as the wider of "Vùng đánh" and this row's title, so the
        // three sliders line up; the right column fits "Máy chủ tắt".
        int cot1 = Math.max(ChuDe.rong("Vùng đánh", 1), ChuDe.rong(tieu, 1)) + 14, cot3 = ChuDe.rong("Máy chủ tắt",
                4) + 12;
        ChuDe.chuGiua(g, tieu, x + 8, y, cao, 1, bat ? 0x3A2412 : 0xA88A66, 0);
        int[] oTruot = loai == HP ? O_HP : loai == MP ? O_MP : O_VUNG;
        oTruot[0] = x + cot1;
        oTruot[1] = y + 2;
        oTruot[2] = rong - cot1 - cot3;
        oTruot[3] = cao - 4;
        // HP and PP sliders run from 0 to 90 in steps of 10, with 0 shown as "Tắt"; the radius
        // slider runs over step indices 0 to soVung() - 1.
        int tran = loai == VUNG ? soVung() - 1 : 90, buoc = loai == VUNG ? 1 : 10, muc = loai == HP ? TuDong.nguongHp : loai == MP ? TuDong.nguongMp : chiSoVung(),
                hien = Bang.thanhTruot(g, oTruot[0], oTruot[1], oTruot[2], oTruot[3], muc, 0, tran, buoc, !bat,
                        new IAction() {
                            @Override
                            public void perform() {
                                // The released value is written straight to the setting; for the
                                // radius it is clamped to a valid index of VUNG_O before lookup,
                                // then saved.
                                int nhap = Bang.giaTriTha();
                                if (loai == HP)
                                    TuDong.nguongHp = nhap;
                                else if (loai == MP)
                                    TuDong.nguongMp = nhap;
                                else
                                    TuDong.vungO = TuDong.VUNG_O[Math.max(0, Math.min(TuDong.VUNG_O.length - 1,
                                            nhap))];
                                TuDong.luu();
                            }
                        }, loai == HP ? "td-thuoc-hp" : loai == MP ? "td-thuoc-pp" : "td-vung");
        // The right label reads the value being shown while dragging (hien), not the stored
        // setting.
        ChuDe.chuGiua(g, !bat ? "Máy chủ tắt"
                : loai == VUNG ? TuDong.VUNG_O[Math.max(0, Math.min(TuDong.VUNG_O.length - 1, hien))] + " ô"
                        : hien <= 0 ? "Tắt" : "< " + hien + "%", x + rong - 8, y, cao, 4,
                bat && (loai == VUNG || hien > 0) ? 0xA04A08 : 0x7A5634, 1);
    }

    /**
     * Touch zones select the item before acting, so chon follows the last tap when keys are used
     * next.
     */
    private static IAction viec(final int id) {
        return new IAction() {
            @Override
            public void perform() {
                chon = id;
                lam(id);
            }
        };
    }

    static void tick() {
        boolean nhan = Canvas.isPointerClick;
        // Any pointer press leaves key mode and hides the highlight.
        if (nhan || Canvas.isPointerDown)
            dungPhim = false;
        if (moi()) {
            // In the touch layout this method only clears the pointer flags; taps reach the panel
            // through the VungCham zones registered in veMoi().
            Canvas.isPointerDown = false;
            Canvas.isPointerClick = false;
            return;
        }
        // Pointer flags are cleared on every tick so one click is handled only once.
        Canvas.isPointerDown = false;
        Canvas.isPointerClick = false;
        if (!nhan)
            return;
        int x = xBang(), y = yBang(), rong = rongBang(), cao = caoBang();
        int closeSize = moi() ? ChuDe.caoDau() + 2 : 24;
        // A click outside the panel or in the top-right square of the close button closes it.
        if (!trong(Canvas.px, Canvas.py, x, y, rong, cao)
                || trong(Canvas.px, Canvas.py, x + rong - closeSize, y, closeSize, closeSize)) {
            mo = false;
            return;
        }
        // Clicks on the arrow corners scroll by one row before any button is checked.
        if (dau > 0 && trong(Canvas.px, Canvas.py, x + rong - 18, y + dauBang() - 10, 18, 12)) {
            dau--;
            return;
        }
        if (dau + hangHien() < soHang() && trong(Canvas.px, Canvas.py, x + rong - 18, y + cao - 10, 18, 10)) {
            dau++;
            return;
        }
        for (int m = 0; m < SO_MUC; m++) {
            if (!hien(m))
                continue;
            int xx = xO(m), yy = yO(m);
            // Both the current and the last pointer positions must fall on the button, the last
            // one with a 4-pixel margin, so a press that slides from another item does not act.
            if (!trong(Canvas.px, Canvas.py, xx, yy, rongMuc(m), caoO())
                    || !trong(Canvas.pxLast, Canvas.pyLast, xx - 4, yy - 4, rongMuc(m) + 8, caoO() + 8))
                continue;
            chon = m;
            lam(m);
            return;
        }
    }

    static boolean phim(int kc) {
        // Any key returns the panel to key mode, so the highlight shows.
        dungPhim = true;
        switch (kc) {
            case -7:
            case -22:
            case 35:
            case 42:
                mo = false;
                return true;
            case -5:
            case 53:
            case 10:
            case -6:
            case -21:
                lam(chon);
                return true;
        }
        int ga = 0;
        try {
            // Failures from getGameAction are ignored; ga stays 0 and only the digit codes move
            // the selection.
            ga = Canvas.instance.getGameAction(kc);
        } catch (Throwable loi) {
        }
        int cot = cot();
        // Hành động game: 1 lên, 6 xuống, 2 trái, 5 phải, 8 bắn.
        if (kc == 50 || ga == 1)
            chon = chon == BAT ? TRANG : chon - cot >= CHIEU ? chon - cot : BAT;
        else if (kc == 56 || ga == 6)
            chon = chon == BAT ? CHIEU : chon + cot < SO_MUC ? chon + cot : BAT;
        else if (kc == 52 || ga == 2)
            chon = (chon - 1 + SO_MUC) % SO_MUC;
        else if (kc == 54 || ga == 5)
            chon = (chon + 1) % SO_MUC;
        else if (ga == 8)
            lam(chon);
        // The grid scrolls to keep the selection visible; every key is reported as handled while
        // the panel is open.
        cuonToi(chon);
        return true;
    }

    // Thanh trạng thái nhỏ của tự động đánh.
    // Chỉ vẽ nếu người chơi đang ở màn hình game và bảng lớn đã đóng.
    static void veThanh(Graphics g, String dong, int y) {
        // Also skipped while the panel is open, since the panel shows the same state.
        if (Canvas.currentScreen != Canvas.gameScr || mo)
            return;
        Canvas.resetTrans(g);
        String chu = GiaoDien.catChu(Font.borderFont, dong, Canvas.w - 24);
        // The strip is sized to the cut text: 14 pixels wider and 3 taller than it, green while
        // running and blue otherwise.
        int rong = Font.borderFont.getWidth(chu), cao = Font.borderFont.getHeight();
        GiaoDien.khoi(g, 4, y, rong + 14, cao + 3, (cao + 3) / 2, 0x26323C);
        GiaoDien.khoiDoc(g, 5, y + 1, rong + 12, cao + 1, (cao + 3) / 2 - 1,
                TuDong.dang ? 0x78C850 : 0x5A94EA, TuDong.dang ? 0x3E8A30 : 0x2F66C4);
        Font.borderFont.drawString(g, chu, 11, y + 2, 0);
    }

    private static boolean trong(int x, int y, int lx, int ly, int rong, int cao) {
        // Half-open test: the left and top edges are inside, the right and bottom edges are not.
        return x >= lx && x < lx + rong && y >= ly && y < ly + cao;
    }
}
