/*
 * Shows a modal dialog where the player stages training-point changes per row before committing
 * them. A single lazily created instance keeps a draft array parallel to HocChieu's rows. Per-row
 * minus and plus actions edit that draft, paint lays out the rows from HocChieu's current points,
 * caps and bonuses, and confirm hands the whole draft to HocChieu.phanBo in one call. dongBo must
 * run before the draft or action arrays are indexed, so opening, the external reset hook and each
 * paint call it first.
 */
package game.pokemon;

import game.model.IAction;
import game.render.Canvas;
import game.render.screen.Dialog;

import javax.microedition.lcdui.Graphics;

/**
 * Hộp điều chỉnh điểm huấn luyện.
 * Người chơi có thể cộng/trừ tạm thời; xác nhận mới phân bổ thật.
 */
public final class BangHuanLuyen extends Dialog {
    /**
     * Stays null until gI or mo first runs; khiNhan checks this so it never creates the dialog
     * itself.
     */
    static BangHuanLuyen me;
    /**
     * Points staged per row on top of HocChieu.diem, index-aligned with HocChieu rows; dongBo
     * keeps its length equal to HocChieu.soDong.
     */
    int[] them = new int[0];
    /** Khung (x, y, rộng, cao) của hộp ở lần vẽ gần nhất. */
    public static final int[] VUA_VE = new int[4];
    /**
     * Button styles, in the same order as TEN_NUT, bamNut and the labels built in paint: close,
     * reset, confirm.
     */
    static final int[] KIEU_NUT = {4, 4, 1};
    static final String[] TEN_NUT = {"hl-dong", "hl-tay", "hl-xac-nhan"};
    final IAction[] bamNut = new IAction[3];
    /**
     * Rebuilt together with them, so index i always edits draft row i.
     */
    IAction[] tru = new IAction[0], cong = new IAction[0];
    /**
     * Ends the dialog only while it is still the current one, so a late close cannot dismiss a
     * different dialog shown in its place.
     */
    final IAction dong = new IAction() {
        public void perform() {
            if (Canvas.currentDialog == BangHuanLuyen.this) Canvas.endDlg();
        }
    };
    final IAction xacNhan = new IAction() {
        public void perform() {
            gui();
        }
    };
    final IAction tayDiem = new IAction() {
        public void perform() {
            hoiTay();
        }
    };

    private BangHuanLuyen() {
        bamNut[0] = dong;
        bamNut[1] = tayDiem;
        bamNut[2] = xacNhan;
        anNutLenh = true;
    }

    public static BangHuanLuyen gI() {
        if (me == null) {
            me = new BangHuanLuyen();
        }
        return me;
    }

    /** Mở hộp với bản nháp đặt lại về 0. */
    public static void mo() {
        BangHuanLuyen bang = gI();
        // Resync first so the clearing loop covers the current row count; any draft from an
        // earlier opening is dropped.
        bang.dongBo();
        for (int i = 0; i < bang.them.length; i++) bang.them[i] = 0;
        HocChieu.xin();
        AmThanh.phat(3);
        bang.show();
    }

    /** Nếu bảng đã tạo thì đồng bộ lại số dòng và xoá bản nháp. */
    static void khiNhan() {
        BangHuanLuyen bang = me;
        if (bang != null) {
            bang.dongBo();
            for (int i = 0; i < BangHuanLuyen.me.them.length; i++)
                BangHuanLuyen.me.them[i] = 0;
        }
    }

    /** Giữ mảng tạm bằng đúng số loại huấn luyện hiện tại. */
    void dongBo() {
        int soDong = HocChieu.soDong;
        // Arrays are rebuilt only when the row count changes; an unchanged count keeps the draft
        // and actions, while a rebuild starts every row at 0.
        if (them.length != soDong) {
            them = new int[soDong];
            tru = new IAction[soDong];
            cong = new IAction[soDong];
            for (int i = 0; i < soDong; i++) {
                final int row = i;
                tru[i] = new IAction() {
                    public void perform() {
                        // The bounds check keeps an action built for an older, longer row count
                        // from indexing past a shorter replacement array; minus stops at 0, so the
                        // draft never goes negative.
                        if (row < them.length && them[row] > 0) them[row]--;
                    }
                };
                cong[i] = new IAction() {
                    public void perform() {
                        if (row < them.length && coTheCong(row)) them[row]++;
                    }
                };
            }
        }
    }

    /** Chỉ cho cộng khi còn điểm tự do và loại vẫn dưới trần. */
    boolean coTheCong(int row) {
        // Example: cap 10, allocated 8, draft 2 gives 8 + 2 < 10 false, so plus is refused even
        // with free points left.
        return conLai() > 0 && row < HocChieu.soDong
                && HocChieu.diem[row] + them[row] < HocChieu.tran[row];
    }

    int tong() {
        int t = 0;
        for (int i = 0; i < them.length; i++) t += them[i];
        return t;
    }

    /**
     * Plus buttons stop once this reaches 0.
     */
    int conLai() {
        return HocChieu.conLai() - tong();
    }

    /** Áp toàn bộ bản nháp thành một lần phân bổ, rồi đóng hộp. */
    void gui() {
        // An empty draft only closes, without calling phanBo.
        if (tong() <= 0) {
            dong.perform();
            return;
        }
        HocChieu.phanBo(them);
        // The draft is cleared once committed, before the dialog closes.
        for (int i = 0; i < them.length; i++) them[i] = 0;
        dong.perform();
    }

    static String chuTay() {
        int cho = HocChieu.choCon();
        if (cho > 0) {
            // Treats the wait as seconds, rounds up to whole minutes and shows hours with
            // zero-padded minutes: 3725 gives (3725 + 59) / 60 = 63, shown as 1h03.
            cho = (cho + 59) / 60;
            return "Chờ " + cho / 60 + "h" + (cho % 60 < 10 ? "0" : "") + cho % 60;
        }
        // With no wait, the label uses the same charged-or-free test as hoiTay.
        return !HocChieu.mienPhi && HocChieu.giaTay > 0 ? "Tẩy điểm" : "Tẩy (miễn phí)";
    }

    /** Hỏi xác nhận tẩy toàn bộ điểm đã phân bổ; có giá khi không miễn phí và giá lớn hơn 0. */
    void hoiTay() {
        // Refuses when nothing is allocated, then while a wait remains, reporting hours and
        // minutes without padding; only past both checks does a confirm dialog open.
        if (HocChieu.daDung <= 0) {
            DungDo.bao("Chưa phân bổ điểm nào để tẩy.");
            return;
        }
        int cho = HocChieu.choCon();
        if (cho > 0) {
            cho = (cho + 59) / 60;
            DungDo.bao("Tẩy điểm lại sau " + cho / 60 + " giờ " + cho % 60 + " phút.");
            return;
        }
        // HocChieu.tay runs only through the confirm dialog's accept action, not here.
        IAction thucHien = new IAction() {
            public void perform() {
                HocChieu.tay();
            }
        };
        String noi = "Trả lại " + HocChieu.daDung + " Điểm huấn luyện để phân bổ lại.";
        if (!HocChieu.mienPhi && HocChieu.giaTay > 0)
            HopXacNhan.hoiGia("Tẩy điểm", noi, "Tẩy điểm", 0, HocChieu.giaTay, thucHien);
        else HopXacNhan.hoi("Tẩy điểm", noi + " Lần đầu miễn phí.", "Tẩy điểm", thucHien, null);
    }

    static String ngan() {
        // The separator depends only on whether ChuUI.bo is set.
        return ChuUI.bo != null ? " · " : " - ";
    }

    // Rộng tối đa 78% vùng bảng; 1 cột khi đủ chỗ, 2 cột khi một cột vượt chiều cao,
    // hàng thấp lại khi vẫn không vừa, không cuộn.
    @Override
    public void paint(Graphics graphics) {
        // Resync before indexing, since the row count can change between paints.
        dongBo();
        int soDong = HocChieu.soDong;
        int caoNut = HopThongBao.caoNut(), cach = Bang.cach(), pad = HopThongBao.pad();
        int caoTieuDe = ChuDe.cao(2) + 6;
        int rongToi = Bang.phai() - Bang.trai();
        int rong = Math.min(rongToi - 16, rongToi * 78 / 100);
        // Height left for rows: the dialog's max height minus a theme-dependent half margin, the
        // header, the title band, the button row and three paddings.
        int truc = HopThongBao.caoToiDa() - (ChuDe.dt() ? 30 : 22) / 2 - HopThongBao.caoDauA() - caoTieuDe - caoNut - pad * 3 - 4;
        // caoD is a one-line row, caoT a two-line row with name and description; both are at least
        // VungCham.MIN.
        int caoD = Math.max(VungCham.MIN, ChuDe.cao(1) + 6);
        int caoT = Math.max(VungCham.MIN, ChuDe.cao(1) + ChuDe.cao(3) + 6);
        int cot = 1, h = caoD, hienTen = 1;
        int khoang = caoT + cach;
        // One column of two-line rows if they fit; else one column of one-line rows if those fit;
        // else two columns, two-line when half the rows fit. Example: truc 200, caoT 40, caoD 24,
        // cach 4, 6 rows: 6 * 44 = 264 overflows, 6 * 28 = 168 fits, so one column of one-line
        // rows.
        if (soDong * khoang > truc) {
            if ((caoD + cach) * soDong > truc && soDong > 1) {
                cot = 2;
                if ((soDong + 1) / 2 * khoang <= truc) h = caoT;
                else {
                    h = caoD;
                    hienTen = 0;
                }
            } else {
                h = caoD;
                hienTen = 0;
            }
        } else h = caoT;
        // Rows per column, rounded up: 5 rows in 2 columns gives 3.
        int soHang = (soDong + cot - 1) / cot;
        // If that still overflows, rows share truc evenly but stay at least the line height plus
        // 4; nothing scrolls.
        int caoHang = soHang * (h + cach) > truc ? Math.max(ChuDe.cao(1) + 4, truc / Math.max(1, soHang) - cach) : h;
        boolean nenNho = ChuDe.dt();
        int rongKhung = Math.min(rong, cot == 2 ? (nenNho ? 760 : 560) : (nenNho ? 380 : 300));
        HopThongBao.datHuyHieu(12, 15238686, false);
        int cao = caoTieuDe + soHang * (caoHang + cach) + caoNut + pad;
        int[] khung = HopThongBao.khung(graphics, rongKhung, cao, "Điểm huấn luyện", dong, false);
        System.arraycopy(khung, 0, VUA_VE, 0, 4);
        // khung holds the frame rectangle at indices 0-3, then content y, content x and content
        // width at 4, 5 and 6.
        int x = khung[5], y = khung[4], rongNoiDung = khung[6];
        int conLai = conLai();
        ChuDe.chuGiua(graphics, ChuDe.cat("Còn " + conLai + " điểm" + ngan() + "tổng " + HocChieu.tong + " ("
                + HocChieu.diemMoiCap + " / cấp" + (HocChieu.huyHieu > 0 ? " + " + HocChieu.huyHieu + " huy hiệu" : "") + ")", 2, rongNoiDung),
                x + rongNoiDung / 2, y, caoTieuDe, 2, conLai > 0 ? 13120032 : 8017460, 2);
        int goc = y + caoTieuDe;
        if (cot == 2) rongNoiDung = (rongNoiDung - cach) / 2;
        // Square button side, at least 4 pixels shorter than the row.
        int nut = Math.min(caoHang - 4, Math.max(VungCham.MIN, ChuDe.cao(1) + 4));
        for (int i = 0; i < soDong; i++) {
            // Rows fill left to right: with 2 columns, row 3 lands in column 1 of the second line.
            int cx = x + i % cot * (rongNoiDung + cach), cy = goc + i / cot * (caoHang + cach);
            int thucDiem = HocChieu.diem[i], themDiem = them[i], sau = thucDiem + themDiem;
            Bang.hang(graphics, cx, cy, rongNoiDung, caoHang, i, themDiem > 0, null, null);
            // Cells build right to left: plus at the right edge, the value text left of it, minus
            // left of that, and the text takes the remaining width.
            int ny = cy + (caoHang - nut) / 2, px = cx + rongNoiDung - 4 - nut;
            Bang.nut(graphics, px, ny, nut, nut, "+", coTheCong(i) ? 1 : 3, cong[i], "hl-cong-" + i);
            String giaTri = sau + "/" + HocChieu.tran[i] + (them[i] > 0 ? " +" + them[i] : "");
            // A sample string sets the minimum value width so columns line up across rows.
            int rongGiaTri = Math.max(ChuDe.rong("80/80 +99", 4), ChuDe.rong(giaTri, 4)) + 8;
            int matX = px - cach;
            ChuDe.chuGiua(graphics, giaTri, matX - rongGiaTri / 2, cy, caoHang, 4, them[i] > 0 ? 1993250 : 3810322, 2);
            int truX = matX - rongGiaTri - cach - nut;
            Bang.nut(graphics, truX, ny, nut, nut, "-", them[i] > 0 ? 4 : 3, tru[i], "hl-tru-" + i);
            int rongMota = truX - cx - 12;
            // The bonus is shown at the post-draft level; tiep gives the gain one more point adds,
            // or the max marker at the cap.
            String hienTai = "+" + HocChieu.phanTram(HocChieu.phanNghin(i, sau));
            String tiep = sau >= HocChieu.tran[i] ? "tối đa" : "điểm kế +" + HocChieu.phanTram(HocChieu.phanNghin(i, sau + 1) - HocChieu.phanNghin(i, sau));
            if (hienTen != 0) {
                String t = ChuDe.cat(HocChieu.ten[i] + " " + hienTai, 1, rongMota);
                ChuDe.chu(graphics, t, cx + 8, cy + 3, 1, 3810322, 0);
                ChuDe.chu(graphics, ChuDe.cat(tiep + ngan() + HocChieu.moTa[i], 3, rongMota), cx + 8, cy + 3 + ChuDe.cao(1), 3, 8017460, 0);
            } else ChuDe.chuGiua(graphics, ChuDe.cat(HocChieu.ten[i] + " " + hienTai, 1, rongMota), cx + 8, cy, caoHang, 1, 3810322, 0);
        }
        String[] nhan = {"Đóng", chuTay(), "Xác nhận"};
        HopThongBao.hangNut(graphics, khung[0], khung[1] + khung[3] - pad - caoNut, khung[2], nhan, KIEU_NUT, bamNut, TEN_NUT);
        // Saved for other code: bottom of the last row, trailing gap excluded, and top of the
        // button row.
        DAY_HANG = goc + soHang * (caoHang + cach) - cach;
        DINH_NUT = khung[1] + khung[3] - pad - caoNut;
    }

    @Override
    public void update() {
    }

    @Override
    public void keyPress(int keyCode) {
        // The first codes take the same path as the confirm button; the second set closes like the
        // close button.
        if (keyCode == -5 || keyCode == 10 || keyCode == 13) {
            gui();
        } else if (keyCode == -7 || keyCode == -6 || keyCode == 27) {
            dong.perform();
        }
    }

    // Đáy vùng hàng và đỉnh hàng nút ở lần vẽ gần nhất.
    public static int DAY_HANG, DINH_NUT;
}
