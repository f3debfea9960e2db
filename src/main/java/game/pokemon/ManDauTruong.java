/*
 * Draws the arena screen, a four-tab panel whose content comes from the static fields of
 * DauTruong, and turns taps into DauTruong requests. moTuMayChu copies the saved attack and
 * defense teams into the 3-cell draft rows of nhap and opens the panel, unless this screen or an
 * unfinished arena battle is already showing. veNoiDung waits until DauTruong.coTrangThai is set,
 * then hands drawing to one method per tab. The lineup tab edits only nhap, through the selected
 * cell oHang/oCot and dat, and sends a row with DauTruong.luuDoi only when Lưu đội is tapped on a
 * full row.
 */
package game.pokemon;

import game.model.IAction;
import game.render.Canvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ManDauTruong extends ManBang {
    /**
     * Created on the first gI call and reused by every later call.
     */
    public static ManDauTruong me;
    /**
     * Indexed by row: 0 is the attack row read from DauTruong.cong, 1 the defense row read from
     * DauTruong.thu, matching the first index of nhap and the first argument of luuDoi.
     */
    static final String[] TEN_HANG = { "Tấn công", "Phòng thủ" };
    /**
     * Lets veNoiDung load the draft only on its first paint, so later paints do not wipe edits
     * that have not been saved.
     */
    boolean daNap;
    /**
     * napDoi fills missing cells with 0, and a cell counts as empty whenever DauTruong.kho returns
     * null for its id.
     */
    final int[][] nhap = new int[2][3];    // [hang][cot] -> id kho
    /**
     * dat writes into this cell, and the PC grid highlights the entries already placed in row
     * oHang.
     */
    int oHang, oCot;

    public static ManDauTruong gI() {
        if (me == null) me = new ManDauTruong();
        return me;
    }

    /**
     * Reloads nhap on every call, even when the screen stays open, so unsaved lineup edits are
     * replaced by the saved teams.
     */
    public static void moTuMayChu() {
        ManDauTruong m = gI();
        m.napDoi();
        // Đang đánh trận (chưa có kết quả) thì khỏi cướp màn; đang ở trong
        // sẵn thì giữ tab.
        if (Canvas.currentScreen == m) return;
        if (ManTranDauTruong.me != null
                && Canvas.currentScreen == ManTranDauTruong.me
                && !DauTruong.coKetQua) return;
        // The tab is assigned directly rather than through chonTab, so this line itself starts
        // neither the opponent search nor the weekly load.
        m.moBang();
        // Chưa có đủ đội tấn công thì mở tab Đội hình trước.
        m.tab = DauTruong.cong.length == 3 ? 0 : 1;
    }

    /** Mở thẳng một tab. */
    public void moTab(int t) {
        // Clamps the index into 0..3, for example 7 becomes 3 and -2 becomes 0.
        chonTab(Math.max(0, Math.min(3, t)));
    }

    /**
     * Copies up to three ids per row; a null or short array leaves 0 in the rest, e.g. cong = {11,
     * 12} gives row 0 = {11, 12, 0}.
     */
    void napDoi() {
        int[][] nguon = {DauTruong.cong, DauTruong.thu};
        for (int h = 0; h < 2; h++)
            for (int c = 0; c < 3; c++)
                nhap[h][c] = nguon[h] != null && c < nguon[h].length
                        ? nguon[h][c] : 0;
        daNap = true;
    }

    @Override
    protected String tieuDe() { return "Đấu trường Bảo Bối"; }
    @Override
    protected String[] tabs() {
        return new String[] { "Thách đấu", "Đội hình", "Lịch sử", "Tuần" };
    }

    @Override
    protected int rongMuon() {
        // The requested width is 700 when ChuDe.dt() holds, otherwise 600.
        return ChuDe.dt() ? 700 : 600;
    }

    @Override
    protected void chonTab(int t) {
        super.chonTab(t);
        // Mở tab Thách đấu mà chưa có đối là tìm ngay một lần; "Tuần" chỉ
        // tải khi đụng tới.
        if (t == 0 && !DauTruong.coDoiThu && !DauTruong.choDoiThu
                && DauTruong.cong.length == 3) DauTruong.tim(false);
        // Requests the weekly table on each entry to tab 3 unless a request is already pending,
        // even if data is already loaded.
        if (t == 3 && !DauTruong.choTuan) DauTruong.xinTuan();
    }

    @Override
    protected void veNoiDung(Graphics g, int x, int y, int w, int h) {
        // Chưa có trạng thái từ máy chủ thì chỉ hiện chờ.
        if (!DauTruong.coTrangThai) {
            Bang.trong(g, x, y, w, h, "Đang mở Đấu trường...", null);
            return;
        }
        if (!daNap) napDoi();
        if (tab == 0)      veThachDau(g, x, y, w, h);
        else if (tab == 1) veDoiHinh(g, x, y, w, h);
        else if (tab == 2) veLichSu(g, x, y, w, h);
        else               veTuan(g, x, y, w, h);
    }

    // ===== Tab 1: THÁCH ĐẤU — thẻ bạn, rồi danh sách đối thủ =====
    void veThachDau(Graphics g, int x, int y, int w, int h) {
        int cach = Bang.cach();
        int fs = ChuDe.cao(1);
        int fl = ChuDe.cao(3);
        // The card fits one size-1 line and two size-3 lines plus 16 px of padding.
        int caoThe = fs + fl * 2 + 16;
        Bang.the(g, x, y + 2, w, caoThe);
        int dx = x + 10, dw = w - 20, dy = y + 8;
        // A rank of 0 or less shows as unranked.
        String hangTxt = DauTruong.hang > 0
                ? "Hạng " + DauTruong.hang : "Chưa xếp hạng";
        // The rank text is measured first, so the season line is cut to dw - wHang - 12 and does
        // not run into the rank drawn at the right edge dx + dw.
        int wHang = ChuDe.rong(hangTxt, 1);
        ChuDe.chu(g, ChuDe.cat("Mùa " + DauTruong.mua + " · còn "
                        + DauTruong.ngayConLai + " ngày",
                1, dw - wHang - 12), dx, dy,
                1, 0x3A2412, 0);
        ChuDe.chu(g, hangTxt, dx + dw, dy, 1,
                0xA04A08, 1);
        dy += fs + 2;
        ChuDe.chu(g, ChuDe.cat("Điểm " + DauTruong.diem + " ("
                        + DauTruong.tenBac + ") · " + DauTruong.thang
                + " thắng / " + DauTruong.thua + " thua",
                3, dw), dx, dy, 3, 0x3A2412, 0);
        dy += fl + 2;
        // The streak part and its highlight colour appear only from two wins up; a streak of 1
        // reads as no streak.
        ChuDe.chu(g, ChuDe.cat("Lượt hôm nay " + DauTruong.luotCon + "/"
                        + DauTruong.luotNgay
                        + " · Lượng khoá tuần " + DauTruong.luongTuan + "/"
                        + DauTruong.tranLuongTuan
                        + (DauTruong.chuoiThang > 1
                        ? " · Chuỗi thắng " + DauTruong.chuoiThang : ""),
                3, dw), dx, dy, 3,
                DauTruong.chuoiThang > 1
                        ? 0xA04A08 : 0x7A5634, 0);

        int ty = y + 2 + caoThe + cach;
        // Without exactly three attackers the search buttons are not drawn at all; only a notice
        // and a button to the lineup tab appear.
        if (DauTruong.cong.length != 3) {
            // The notice height stops above the bottom button and its gap.
            Bang.trong(g, x, ty, w, y + h - ty - Bang.co(30) - cach,
                    "Chưa có đội tấn công",
                    "Xếp 3 Pokémon từ Hộp PC ở tab Đội hình: cấp chuẩn hoá 50,"
                            + " chỉ số cá thể và tính cách có tác dụng.");
            Bang.nut(g, x + w / 4, y + h - Bang.co(30), w / 2, Bang.co(30),
                    "Xếp đội hình", 1, new IAction() {
                        public void perform() { chonTab(1); } }, "dt-xep-doi");
            return;
        }
        int bh = Bang.co(28);
        // Ba nút cùng hàng: Tìm, Làm mới, rồi Tự chọn chiêu chiếm phần còn lại.
        int nb = (w - cach * 2) / 3;
        int xo = (nb + cach) * 2;
        Bang.nut(g, x + xo, ty, w - xo, bh,
                DauTruong.tuChon() ? "Tự chọn chiêu: Bật"
                        : "Tự chọn chiêu: Tắt",
                DauTruong.tuChon() ? 2 : 6, new IAction() {
                    public void perform() {
                        DauTruong.datTuChon(!DauTruong.tuChon());
                    }
                }, "dt-tu-chon");
        // Style 3 is shown while a search is pending, but the action still calls tim(false) when
        // tapped.
        Bang.nut(g, x, ty, nb, bh,
                DauTruong.choDoiThu ? "Đang tìm..." : "Tìm đối thủ",
                DauTruong.choDoiThu ? 3 : 1, new IAction() {
                    public void perform() { DauTruong.tim(false); } },
                "dt-tim");
        // Style 0 only when refreshes remain and no search is pending, otherwise 3; the action
        // calls tim(true) in both cases.
        Bang.nut(g, x + nb + cach, ty, nb, bh,
                "Làm mới (" + DauTruong.lamMoiCon + ")",
                DauTruong.lamMoiCon > 0 && !DauTruong.choDoiThu
                        ? 0 : 3, new IAction() {
                    public void perform() { DauTruong.tim(true); } },
                "dt-lam-moi");
        ty += bh + cach;

        final Vector doiThu = DauTruong.DOI_THU;
        if (doiThu.size() == 0) {
            // A non-empty message from the server replaces the default explanation.
            String goi = DauTruong.ghiDoiThu.length() > 0
                    ? DauTruong.ghiDoiThu
                    : "Máy chủ ghép 3 đối thủ gần điểm và sức mạnh đội của bạn."
                    + " Không gặp tài khoản cùng thiết bị / mạng.";
            Bang.trong(g, x, ty, w, y + h - ty,
                    DauTruong.choDoiThu ? "Đang tìm đối thủ..."
                            : "Chưa có đối thủ", goi);
            return;
        }
        // Each row is at least caoHang() + 8 high, and tall enough for two text lines plus 16 px.
        int ch = Math.max(Bang.caoHang() + 8, fs + fl + 16);
        Bang.danhSach(g, ds, x, ty, w, y + h - ty, doiThu.size(), ch,
                new Bang.Hang() {
                    public void ve(Graphics g, int i, int rx, int ry,
                                    int rw, int rh) {
                        // dt is captured as final, so each row's Đấu button challenges its own
                        // opponent id.
                        final DauTruong.DoiThu dt =
                                (DauTruong.DoiThu) doiThu.elementAt(i);
                        Bang.hang(g, rx, ry, rw, rh, i, false, null, null);
                        // Ba chân dung đội đối thủ.
                        int cao = rh - 8;
                        // Reads dex and shiny at indices 0..2, so every opponent needs at least
                        // three entries in each.
                        for (int k = 0; k < 3; k++)
                            PokeBody.paintChanDung(g, dt.dex[k], dt.shiny[k],
                                    rx + 6 + (rh - 6) * k + cao / 2, ry + rh / 2,
                                    cao);
                        // The text starts after the three portrait slots.
                        int txx = rx + 10 + (rh - 6) * 3;
                        int wBt = Math.max(Bang.co(64), ChuDe.rong("Đấu",
                                4) + 24);
                        int hBt = Math.min(cao, Bang.co(30));
                        int xBt = rx + rw - wBt;
                        // The button is drawn at xBt - 6, so the text width also leaves an 8 px
                        // gap before it.
                        int wChu = xBt - 8 - txx - 6;
                        ChuDe.chu(g, ChuDe.cat(dt.ten, 1, wChu),
                                txx, ry + 4, 1,
                                0x3A2412, 0);
                        ChuDe.chu(g, ChuDe.cat("Điểm " + dt.diem
                                        + " · Sức mạnh " + dt.suc
                                        + (dt.daGap > 0
                                        ? " · đã gặp " + dt.daGap : ""),
                                3, wChu),
                                txx, ry + 6 + ChuDe.cao(1), 3,
                                0x7A5634, 0);
                        // Style 2 when turns remain, otherwise 3; the action calls thach in both
                        // cases.
                        Bang.nut(g, xBt - 6, ry + (rh - hBt) / 2, wBt, hBt,
                                "Đấu", DauTruong.luotCon > 0 ? 2
                                        : 3, new IAction() {
                                    public void perform() {
                                        DauTruong.thach(dt.id);
                                    }
                                }, "dt-dau-" + i);
                    }
                });
    }

    // ===== Tab 3: LỊCH SỬ — 5 trận gần nhất, xem lại từng trận =====
    void veLichSu(Graphics g, int x, int y, int w, int h) {
        // Each entry holds the replay id in [0], 1 for a win in [1] and the point change in [2];
        // names come from LICH_SU_TEN at the same index, and a missing name shows as empty.
        int[][] ls = DauTruong.LICH_SU;
        if (ls.length == 0) {
            Bang.trong(g, x, y, w, h, "Chưa có trận nào",
                    "5 trận gần nhất của bạn sẽ ở đây để xem lại.");
            return;
        }
        int ch = Math.max(Bang.caoHang() + 8,
                ChuDe.cao(1)
                        + ChuDe.cao(3) + 16);
        Bang.danhSach(g, ds, x, y + 2, w, h - 2, ls.length, ch,
                new Bang.Hang() {
                    public void ve(Graphics g, int i, int rx, int ry,
                                    int rw, int rh) {
                        final int[] tr = DauTruong.LICH_SU[i];
                        Bang.hang(g, rx, ry, rw, rh, i, false, null, null);
                        int wBt = Math.max(Bang.co(80), ChuDe.rong("Xem lại",
                                4) + 24);
                        int hBt = Math.min(rh - 8, Bang.co(30));
                        // xBt is relative to rx, so the name width xBt - txx + rx works out to rw
                        // - wBt - 30 - (txx - rx).
                        int xBt = rw - wBt - 30;
                        String kq = tr[1] == 1 ? "Thắng" : "Thua";
                        // Both results use the width of "Thắng", so win and loss badges are the
                        // same size.
                        GiaoDien.vien(g, rx + 8,
                                ry + (rh - ChuDe.cao(1) - 6)
                                        / 2, ChuDe.rong("Thắng",
                                        1) + 14,
                                ChuDe.cao(1) + 6,
                                tr[1] == 1 ? 0x36962E : 0xC83220, null);
                        // The badge starts at rx + 8 with width rong + 14, so its centre rx + 8 +
                        // 7 + rong/2 equals the x passed here.
                        ChuDe.chuVienGiua(g, kq, rx + 15
                                        + (ChuDe.rong("Thắng",
                                        1)) / 2,
                                ry + (rh - ChuDe.cao(1) - 6)
                                        / 2, ChuDe.cao(1) + 6,
                                1, 0xFFFFFF, 0x1B0E06, 2);
                        int txx = rx + 30 + ChuDe.rong("Thắng",
                                1);
                        ChuDe.chu(g, ChuDe.cat("Gặp " + (i
                                        < DauTruong.LICH_SU_TEN.length
                                        ? DauTruong.LICH_SU_TEN[i] : ""),
                                1, xBt - txx + rx), txx,
                                ry + 4, 1, 0x3A2412, 0);
                        // A zero change prints as "+0"; a negative one keeps its own minus sign.
                        ChuDe.chu(g, "Điểm " + (tr[2] >= 0 ? "+" : "")
                                + tr[2], txx, ry + 6
                                + ChuDe.cao(1),
                                3, 0x7A5634, 0);
                        Bang.nut(g, rx + rw - wBt - 6, ry + (rh - hBt) / 2, wBt, hBt,
                                "Xem lại", 0, new IAction() {
                                    public void perform() {
                                        DauTruong.xemLaiTran(tr[0]);
                                    }
                                }, "dt-xem-" + i);
                    }
                });
    }

    // ===== Tab 4: TUẦN — bảng xếp hạng tuần =====
    void veTuan(Graphics g, int x, int y, int w, int h) {
        if (!DauTruong.coTuan) {
            // The notice says loading while choTuan is set, and no data otherwise.
            Bang.trong(g, x, y, w, h, DauTruong.choTuan
                            ? "Đang tải bảng tuần..." : "Chưa có dữ liệu",
                    "Xếp theo điểm mùa kiếm được tuần này (thứ Hai 4 giờ đổi tuần).");
            return;
        }
        int cach = Bang.cach();
        int ch = Math.max(Bang.caoHang(), ChuDe.cao(1) + 12);
        // [0] is the player's rank (above 0 means they have played this week), [1] the point
        // change, and [2] and [3] are printed as a/b after thắng.
        int[] tuanToi = DauTruong.tuanToi;
        // The summary card uses the same height ch as the list rows below it.
        Bang.the(g, x, y + 2, w, ch);
        ChuDe.chuGiua(g, ChuDe.cat(tuanToi[0] > 0
                        ? "Bạn: hạng " + tuanToi[0] + " · " + (tuanToi[1] >= 0 ? "+" : "")
                        + tuanToi[1] + " điểm · thắng " + tuanToi[2] + "/" + tuanToi[3]
                        : "Bạn chưa đấu tuần này", 1, w - 16),
                x + 8, y + 2, ch, 1, 0xA04A08, 0);
        final int[][] tuan = DauTruong.TUAN;
        int ty = y + 2 + ch + cach;
        if (tuan.length == 0) {
            Bang.trong(g, x, ty, w, y + h - ty, "Tuần này chưa có trận nào",
                    null);
            return;
        }
        Bang.danhSach(g, ds, x, ty, w, y + h - ty, tuan.length, ch,
                new Bang.Hang() {
                    public void ve(Graphics g, int i, int rx, int ry,
                                    int rw, int rh) {
                        int[] dc = DauTruong.TUAN[i];
                        Bang.hang(g, rx, ry, rw, rh, i, false, null, null);
                        // The rank block is a square of side 2 * ban; rh = 40 gives ban = 16 and a
                        // 32 px block at (rx + 5, ry + 4).
                        int ban = rh / 2 - 4;
                        // The colour depends only on list position i: three distinct ones for i
                        // 0..2, then one shared colour for the rest.
                        GiaoDien.khoiPixel(g, rx + 5, ry + 4, ban * 2, ban * 2,
                                i == 0 ? 0xF2C54E : i == 1 ? 0xC9D2DA
                                : i == 2 ? 0xE0A15E : 0x8E4A1E);
                        ChuDe.chuVienGiua(g, String.valueOf(dc[0]),
                                rx + 5 + ban, ry + 4, ban * 2, 4,
                                0xFFFFFF, 0x1B0E06, 2);
                        // The right-hand text is measured first, so the name is cut to rw - wD2 -
                        // 2 * ban - 30 and leaves it room.
                        String dong2 = (dc[1] >= 0 ? "+" : "") + dc[1]
                                + " · " + dc[2] + "/" + dc[3];
                        int wD2 = ChuDe.rong(dong2, 1);
                        ChuDe.chuGiua(g, ChuDe.cat(i < DauTruong.TUAN_TEN.length
                                        ? DauTruong.TUAN_TEN[i] : "",
                                1, rw - wD2 - ban * 2 - 30),
                                rx + ban * 2 + 14, ry, rh, 1,
                                0x3A2412, 0);
                        ChuDe.chuGiua(g, dong2, rx + rw - 8, ry, rh,
                                1, 0x7A5634, 1);
                    }
                });
    }

    // ===== Tab 2: ĐỘI HÌNH — hai hàng nhập đội, dưới là lưới Hộp PC =====
    /** Tổng Sức mạnh của hàng ĐANG NHẬP (vai tấn công hay phòng thủ). */
    int sucNhap(int hang) {
        // Cells whose id does not resolve through DauTruong.kho add 0 to the total.
        int t = 0;
        for (int c = 0; c < 3; c++) {
            DauTruong.Kho k = DauTruong.kho(nhap[hang][c]);
            if (k != null) t += k.suc;
        }
        return t;
    }

    /** Đã đủ 3 ô cho hàng đó chưa (chưa đủ thì không cho lưu). */
    boolean du(int hang) {
        // One unresolved cell is enough to make the row incomplete.
        for (int c = 0; c < 3; c++)
            if (DauTruong.kho(nhap[hang][c]) == null) return false;
        return true;
    }

    /** Đặt Pokémon từ HỘP PC vào ô đang chọn — ô khác đang giữ cùng con
     *  hoặc cùng loài thì nhận con đang ở ô chọn (đổi chỗ cho nhau). */
    void dat(DauTruong.Kho k) {
        // Entries with a non-zero camLy are refused with a notice, and the row is left unchanged.
        if (k.camLy != 0) {
            ThongBao.hien(k.ten
                    + " là Huyền thoại, không vào Đấu trường được.", 1);
            return;
        }
        // co is the row array inside nhap itself, so every write below edits the draft directly.
        int[] co = nhap[oHang];
        for (int c = 0; c < 3; c++) {
            DauTruong.Kho cu = DauTruong.kho(co[c]);
            if (c == oCot || cu == null) continue;
            // Another cell holding the same id or species takes what the selected cell held: row
            // {A, B, C}, selected column 0, picking B gives {B, A, C}. If the selected cell was
            // empty, the duplicate cell becomes 0.
            if (cu.id == k.id || cu.dex == k.dex) {
                co[c] = co[oCot];           // ô kia nhận con đang ở ô chọn
            }
        }
        co[oCot] = k.id;
        // Xong thì TỰ BƯỚC sang ô trống kế — xếp 3 con khỏi chạm ô.
        for (int c = 0; c < 3; c++)
            if (DauTruong.kho(co[c]) == null) { oCot = c; break; }
    }

    void veDoiHinh(Graphics g, int x, int y, int w, int h) {
        int cach = Bang.cach();
        int fs = ChuDe.cao(1);
        // Cỡ ô co theo bề ngang, và theo phần cao còn lại sau khi chừa chỗ
        // cho dòng nhắc và ít nhất một hàng Hộp PC.
        int oToi = Math.max(Bang.co(44), Math.min(Bang.co(64), (w - cach * 2) / 8));
        int phanChu = Bang.coO() + 8 + ChuDe.cao(3) + 14; // cao một hàng Hộp PC
        // oCao is half of the height left after the hint line, one PC row, three gaps and 4 px,
        // minus 8 for each card's padding.
        int oCao = (h - 2 - ChuDe.cao(3) - phanChu - cach * 3
                - 4) / 2 - 8;
        // The cell side is the smaller of the width and height limits, but never below
        // VungCham.MIN + 2.
        int oDo = Math.max(VungCham.MIN + 2, Math.min(oToi, oCao));           // cạnh ô
        // The label column is wide enough for the wider of the defense title and a four-digit
        // power line.
        int wNhan = Math.max(ChuDe.rong("Phòng thủ", 1),
                ChuDe.rong("Sức mạnh 9999", 3)) + 12;
        int wBt = Math.max(Bang.co(70), ChuDe.rong("Lưu đội", 4)
                + 24);
        // Mỗi hàng một thẻ: tên, sức mạnh, 3 ô, nút Lưu.
        int yh = y + 2;
        for (int hang = 0; hang < 2; hang++) {
            int cao = oDo + 8;
            Bang.the(g, x, yh, w, cao);
            ChuDe.chu(g, TEN_HANG[hang], x + 8, yh + 6,
                    1, 0x3A2412, 0);
            ChuDe.chu(g, "Sức mạnh " + sucNhap(hang), x + 8, yh + 8
                            + fs, 3, 0x7A5634, 0);
            // The callbacks need final copies, because hang and c change as the loops run.
            final int hang0 = hang;
            for (int c = 0; c < 3; c++) {
                final int cot0 = c;
                int ox = x + wNhan + (oDo + cach) * c;
                DauTruong.Kho k = DauTruong.kho(nhap[hang][c]);
                // Tapping a cell only selects it; contents change through dat when a PC entry is
                // tapped.
                Bang.oDo(g, ox, yh + 4, oDo, k != null,
                        oHang == hang && oCot == c, new IAction() {
                            public void perform() { oHang = hang0; oCot = cot0; }
                        }, "o-" + hang0 + "-" + c);
                if (k != null) {
                    final int dCot = k.dex;
                    final boolean shIn = k.shiny;
                    // Chân dung canh giữa ô, nhích lên chừa chỗ cho sao.
                    int cx0 = oDo / 2, duoi = oDo - 14;
                    PokeBody.paintChanDung(g, dCot, shIn, ox + cx0, yh + 4 + cx0 - 4, duoi);
                    // Sao canh giữa cạnh đáy của ô.
                    int saoCao = Math.max(8, Math.min(12, oDo / 6));
                    // Three stars plus two gaps of max(1, size/8); saoCao = 12 gives 36 + 2 = 38.
                    int rgSao = saoCao * 3 + Math.max(1, saoCao / 8) * 2;
                    IconBat.sao(g, k.sao, ox + (oDo - rgSao) / 2, yh + 4 + oDo - saoCao / 2 - 3, saoCao);
                }
            }
            // wCpx is the space right of the third cell, and wBt is shrunk to fit it less 8; the
            // smaller value carries over to the next row.
            int wCpx = x + w - (x + wNhan + (oDo + cach) * 3 + cach);
            wBt = Math.min(wBt, wCpx - 8);
            // When even that width is under Bang.co(44) the save button is not drawn for the row.
            if (wBt >= Bang.co(44)) {  // nút Lưu canh giữa chiều cao thẻ
                Bang.nut(g, x + w - wBt - 6, yh + (cao - Bang.co(28)) / 2, wBt, Bang.co(28),
                        "Lưu đội", du(hang) ? 2 : 3, new IAction() {
                            public void perform() {
                                // du is checked again at tap time, so an incomplete row never
                                // reaches luuDoi even though the button is drawn in style 3.
                                if (du(hang0)) DauTruong.luuDoi(hang0, nhap[hang0]);
                            }
                        }, hang == 0 ? "luu-cong" : "luu-thu");
            }
            yh += cao + cach;
        }
        // === Nhắc ngắn, rồi KHO là khoảng trống CÒN LẠI tự xếp lưới ===
        ChuDe.chu(g, ChuDe.cat("Chạm ô (" + TEN_HANG[oHang] + " " + (oCot + 1)
                        + ") rồi chạm Pokémon. Không trùng loài, không Huyền thoại.",
                3, w - 8), x + 4, yh,
                3, 0x7A5634, 0);
        int yKho = yh + ChuDe.cao(3) + cach;
        final Vector kho = DauTruong.KHO;
        if (kho.size() == 0) {
            Bang.trong(g, x, yKho, w, y + h - yKho, "Hộp PC đang trống",
                    "Thu phục Pokémon hoang dã (Poké Ball ở Y tá Chansey) để lập đội.");
            return;
        }
        // Số cột theo bề rộng ô tối thiểu, ít nhất 3 cột.
        int oToi0 = Bang.coO() + 8;
        // Columns = (w + cach) / (cach + oToi0), at least 3; w = 400, cach = 8, oToi0 = 72 gives
        // 408 / 80 = 5.
        final int cot = Math.max(3, (w + cach) / (cach + oToi0));
        // Rounds up, so 11 entries in 5 columns need 3 rows.
        int soHang = (kho.size() + cot - 1) / cot;
        int chRow = oToi0 + ChuDe.cao(3) + 14;

        Bang.danhSach(g, ds, x, yKho, w, y + h - yKho, soHang, chRow,
                new Bang.Hang() {
                    public void ve(Graphics g, int r, int rx, int ry,
                                    int rw, int rh) {
                        int gap = Bang.cach();
                        // The cell width is recomputed from the real row width, so cells stretch
                        // to fill it.
                        int oToi = (rw - (cot - 1) * gap) / cot;
                        for (int c = 0; c < cot; c++) {
                            int idx = r * cot + c;
                            // Stops in the last row once the entries run out.
                            if (idx >= kho.size()) break;
                            final DauTruong.Kho k =
                                    (DauTruong.Kho) kho.elementAt(idx);
                            int ox = rx + (oToi + gap) * c;
                            // Marks entries already placed in the selected row so they draw
                            // highlighted.
                            boolean nap = false;    // đã nằm trong hàng đang chọn chưa
                            for (int i = 0; i < 3; i++)
                                nap |= nhap[oHang][i] == k.id;
                            Bang.hang(g, ox, ry, oToi, rh, idx, nap, null, null);
                            veThe(g, k, ox, ry, oToi, rh);
                            // The whole cell is the tap area, and a tap calls dat with that entry.
                            Bang.dangKy(g, ox, ry, oToi, rh, new IAction() {
                                public void perform() { dat(k); }
                            }, "kho-" + idx);
                        }
                    }
                });
    }

    /** Nội dung một ô Pokémon trong Hộp PC. */
    static void veThe(Graphics g, DauTruong.Kho k, int x, int y, int w, int h) {
        int fs = ChuDe.cao(1);
        int fl = ChuDe.cao(3);
        // Cỡ sao theo bề ngang ô.
        int sao = Math.max(10, Math.min(16, w / 7));
        // Phần cao còn lại cho chân dung sau tên, dòng phụ, sao và lề (+10).
        int duoi = h - fs - fl - sao - 10;
        // The background radius is half the smaller of w and duoi, minus 2, but at least 8.
        int ban = Math.max(8, Math.min(w, duoi) / 2 - 2);   // bán kính nền tròn
        int mau = KieuO.mauHe(k.he1);
        int my = y + 4;
        // Nền tròn màu hệ sau chân dung.
        GiaoDien.khoi(g, x + w / 2 - ban, my + duoi / 2 - ban, ban * 2, ban * 2,
                ban, GiaoDien.pha(mau, 0xFFFFFF, 4, 5));
        PokeBody.paintChanDung(g, k.dex, k.shiny,
                x + w / 2, my + duoi / 2, ban * 2);
        int yT = my + duoi;
        ChuDe.chu(g, ChuDe.cat(k.ten, 1, w - 6), x + w / 2,
                yT, 1, k.camLy != 0 ? 0xA88A66 : 0x3A2412, 2);
        ChuDe.chu(g, ChuDe.cat(k.camLy != 0 ? "Huyền thoại"
                        : "SM " + k.suc + " · " + k.ivPt + "%", 3, w - 6),
                x + w / 2, yT + fs, 3, 0x7A5634, 2);
        // Sao canh giữa, dưới dòng phụ.
        int rgSao = sao * 3 + Math.max(1, sao / 8) * 2;
        // The star strip is centred with the same width formula as in veDoiHinh.
        IconBat.sao(g, k.sao, x + (w - rgSao) / 2, yT + fs + fl + sao / 2 + 2, sao);
        // Dấu shiny ở góc trên trái ô.
        if (k.shiny) {
            // The shiny mark is at least 12 px and grows with the star size.
            int coDau = Math.max(12, sao);
            int nuaCo = coDau / 2;
            IconBat.ve(g, 2, x + nuaCo + 3, y + nuaCo + 3, coDau);
        }
    }

}
