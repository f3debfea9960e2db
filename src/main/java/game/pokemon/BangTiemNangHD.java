/*
 * A dialog where the player spreads unspent potential points over five stats and then sends them.
 * mo() creates one shared instance on first use, clears the pending counts, plays a sound and
 * shows it. The plus and minus actions change the pending counts in `them`, limited by conLai(),
 * which is the character's unspent points minus the pending total. gui() sends one addBasePoint
 * per stat that has pending points, clears those counts, closes the dialog and reports the total.
 * The static helpers pick button text, the level-up message and the red-dot count, depending on
 * whether HocChieu.batHL is on.
 */
package game.pokemon;

import game.model.IAction;
import game.model.MainChar;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.Dialog;

import javax.microedition.lcdui.Graphics;

// Bảng cộng điểm tiềm năng: 5 hàng chỉ số, mỗi hàng có nút trừ / cộng.
public final class BangTiemNangHD extends Dialog {
    /**
     * Created lazily by mo() and reused on every later opening, so fields such as them survive
     * between openings until mo() clears them.
     */
    static BangTiemNangHD me;

    /**
     * Indexed by stat 0–4, the same index that gui() passes to addBasePoint and giaTri() maps to a
     * MainChar field.
     */
    static final String[] TEN = { "Sức mạnh", "Khéo léo", "Tinh thần", "Sức khoẻ", "May mắn" };
    static final String[] MO_TA = {
            "tăng tấn công", "tăng né / chính xác", "tăng PP, sức chiêu", "tăng HP, phòng thủ",
            "tăng chí mạng" };
    static final String[] NUT = { "Đóng", "Xác nhận" };
    /**
     * Parallel to NUT, TEN_NUT and bamNut: index 0 is close, index 1 is confirm.
     */
    static final int[] KIEU_NUT = {
            4, 1 };
    static final String[] TEN_NUT = { "tn-dong", "tn-xac-nhan" };

    // số điểm cộng thêm (trong dialog này) theo từng chỉ số
    final int[] them = new int[5];
    /**
     * One action per stat row; k copies the loop index so each anonymous action keeps its own row.
     */
    final IAction[] tru = new IAction[5];
    final IAction[] cong = new IAction[5];

    final IAction[] bamNut = new IAction[2];
    final IAction dong;
    final IAction xacNhan;

    private BangTiemNangHD() {
        for (int i = 0; i < 5; i++) {
            final int k = i;
            tru[i] = new IAction() {
                @Override
                public void perform() {
                    // Minus stops at zero, so the pending total never goes negative.
                    if (them[k] > 0) {
                        them[k]--;
                    }
                }
            };
            cong[i] = new IAction() {
                @Override
                public void perform() {
                    // Example: with 3 unspent points and pending {1,2,0,0,0}, conLai is 0, so a
                    // further plus is ignored.
                    if (conLai() > 0) {
                        them[k]++;
                    }
                }
            };
        }
        dong = new IAction() {
            @Override
            public void perform() {
                // Closes only when this dialog is on top, so calling dong while another dialog is
                // current leaves that one open.
                if (Canvas.currentDialog == BangTiemNangHD.this) {
                    Canvas.endDlg();
                }
            }
        };
        xacNhan = new IAction() {
            @Override
            public void perform() {
                gui();
            }
        };
        bamNut[0] = dong;
        bamNut[1] = xacNhan;
        anNutLenh = true;
    }

    // mở bảng tiềm năng
    public static void mo() {
        // Without a main character nothing opens and the instance is not created.
        if (Canvas.gameScr == null || Canvas.gameScr.mainChar == null) {
            return;
        }
        if (me == null) {
            me = new BangTiemNangHD();
        }
        // Pending counts from a session closed without confirming are discarded here.
        for (int i = 0; i < 5; i++) {
            me.them[i] = 0;
        }
        AmThanh.phat(3);
        me.show();
    }

    // điểm tiềm năng nhân vật còn đọng chưa dùng
    public static int diemChuaDung() {
        MainChar mc = Canvas.gameScr == null ? null : Canvas.gameScr.mainChar;
        if (mc == null) {
            return 0;
        }
        // A negative basePointLeft counts as 0.
        return Math.max(0, mc.basePointLeft);
    }

    public static String nhanNut() {
        if (HocChieu.batHL) {
            return "Huấn luyện";
        }
        return "Tiềm năng";
    }

    public static String cauLenCap() {
        if (HocChieu.batHL) {
            return "Chúc mừng! Bạn vừa lên cấp: +" + HocChieu.diemMoiCap
                    + " Điểm huấn luyện. Mở Menu, chọn Pokémon, bấm Huấn luyện để dùng.";
        }
        return "Chúc mừng! Bạn vừa lên cấp. Mở Menu, chọn Pokémon để cộng điểm tiềm năng và kỹ năng.";
    }

    /**
     * Count behind the red dot: training points left in training mode, otherwise unspent potential
     * points.
     */
    public static int diemNut() {
        if (HocChieu.batHL) {
            return HocChieu.conLai();
        }
        return diemChuaDung();
    }

    public static void chamDo(Graphics g, int x, int y, int rong) {
        if (diemNut() <= 0) {
            return;
        }
        // The dot sits 4 px inside the top-right corner of a button that is rong wide.
        ChuDe.cham(g, x + rong - 4, y + 4);
    }

    int tong() {
        int s = 0;
        for (int i = 0; i < 5; i++) {
            s += them[i];
        }
        return s;
    }

    int conLai() {
        // Unspent points are read live from the character on each call and are not stored at
        // opening.
        return diemChuaDung() - tong();
    }

    // xác nhận cộng điểm rồi đóng bảng
    void gui() {
        int t = tong();
        // With nothing pending it only closes: no request is sent and no message is shown.
        if (t <= 0) {
            dong.perform();
            return;
        }
        // Example: pending {2,0,1,0,0} sends (0,2) and (2,1), and the message says 3 points.
        for (int i = 0; i < 5; i++) {
            if (them[i] > 0) {
                // GameService.gI().addBasePoint(loại chỉ số, số điểm) — gửi BasePoint tới server
                GameService.gI().addBasePoint(i, them[i]);
                them[i] = 0; // reset bộ đệm tạm sau khi gửi
            }
        }
        dong.perform();
        DungDo.bao("Đã cộng " + t + " điểm tiềm năng.");
    }

    // giá trị hiện tại của 1 chỉ số trên nhân vật chính
    static int giaTri(MainChar mc, int i) {
        // Index 4, and any other value outside 0–3, reads luck.
        switch (i) {
            case 0:
                return mc.strength; // sức mạnh
            case 1:
                return mc.agility; // khéo léo
            case 2:
                return mc.spirit; // tinh thần
            case 3:
                return mc.health; // sức khoẻ
            default:
                return mc.luck; // may mắn (idx 4)
        }
    }

    @Override
    public void paint(Graphics g) {
        MainChar mc = Canvas.gameScr == null ? null : Canvas.gameScr.mainChar;
        if (mc == null) {
            return;
        }
        int caoNut = HopThongBao.caoNut();
        int cach = Bang.cach();
        int caoTieuDe = ChuDe.cao(2) + 6;
        int caoHang = Math.max(VungCham.MIN, ChuDe.cao(1) + ChuDe.cao(3) + 6);
        // Each row shows name plus description only if five rows, the header, the button row and
        // both paddings fit within the dialog's maximum height minus 16; otherwise rows shrink to
        // one text line and descriptions are dropped.
        boolean hienMo = HopThongBao.caoDauA()
                + caoTieuDe
                + 5 * (caoHang + cach) + caoNut + HopThongBao.pad() * 2 <= HopThongBao.caoToiDa() - 16;
        if (!hienMo) {
            caoHang = Math.max(VungCham.MIN, ChuDe.cao(1) + 6);
        }
        // Width is the space between the panel edges minus 16, capped at 360 or 280 depending on
        // ChuDe.dt().
        int rong = Math.min(Bang.phai() - Bang.trai() - 16, ChuDe.dt() ? 360 : 280);
        HopThongBao.datHuyHieu(12, 3106500, false);
        int[] khung = HopThongBao.khung(g, rong, caoHang * 5 + cach * 5 + caoTieuDe + caoNut
                + HopThongBao.pad(), "Điểm tiềm năng", dong, false);
        // As used here, khung gives frame x, y and height at indices 0, 1 and 3, and inner width,
        // inner y, inner x and row width at indices 2, 4, 5 and 6.
        int rongNoi = khung[2];
        int noiX = khung[5];
        int noiY = khung[4];
        int noiRong = khung[6];
        int cl = conLai();
        // dòng tóm tắt điểm có thể phân bổ
        ChuDe.chuGiua(g, "Còn " + cl + " điểm"
                + (diemChuaDung() == 0 ? " · lên cấp để nhận thêm" : ""), noiX + noiRong / 2, noiY, caoTieuDe,
                2, cl > 0 ? 13120032 : 8017460, 2);
        int y = noiY + caoTieuDe;
        // The square buttons are 4 px shorter than a row.
        int nv = caoHang - 4;
        for (int i = 0; i < 5; i++) {
            int d = them[i];
            Bang.hang(g, noiX, y, noiRong, caoHang, i, d > 0, null, null);
            if (hienMo) {
                ChuDe.chu(g, TEN[i], noiX + 8, y + 3, 1, 3810322, 0);
                ChuDe.chu(g, MO_TA[i], noiX + 8, y + 3 + ChuDe.cao(1), 3, 8017460, 0);
            } else {
                ChuDe.chuGiua(g, TEN[i], noiX + 8, y, caoHang, 1, 3810322, 0);
            }
            // nút cộng (+)
            int nxPlus = noiX + noiRong - 4 - nv;
            int nyPlus = y + 2;
            Bang.nut(g, nxPlus, nyPlus, nv, nv, "+", cl > 0 ? 1 : 3, cong[i],
                    "tn-cong-" + i);
            // chỉ số hiện tại
            String txSo = String.valueOf(giaTri(mc, i)) + (d > 0 ? " +" + d : "");
            // The number box is never narrower than "999 +99", so the buttons stay put as values
            // change.
            int rongSo = Math.max(ChuDe.rong("999 +99", 4),
                    ChuDe.rong(txSo, 4))
                    + 8;
            int phaiSo = nxPlus - cach;
            ChuDe.chuGiua(g, txSo, phaiSo - rongSo / 2, y, caoHang, 4,
                    d > 0 ? 1993250 : 3810322, 2);
            // nút trừ (−)
            int nxMinus = phaiSo - rongSo - cach - nv;
            Bang.nut(g, nxMinus, nyPlus, nv, nv, "\u2212", d > 0 ? 4 : 3, tru[i],
                    "tn-tru-" + i);
            y += caoHang + cach;
        }
        // The button row sits at the bottom of the frame, above the padding.
        HopThongBao.hangNut(g, khung[0], khung[1] + khung[3] - HopThongBao.pad() - caoNut, rongNoi, NUT,
                KIEU_NUT, bamNut, TEN_NUT);
    }

    @Override
    public void keyPress(int keyCode) {
        // Confirm keys send like the confirm button; back keys only close, and pending counts stay
        // until the next mo().
        if (keyCode == -5 || keyCode == 10 || keyCode == 13) {
            gui();
        } else if (keyCode == -7 || keyCode == -6
                || keyCode == 27) {
            dong.perform();
        }
    }

    @Override
    public void update() {
    }
}
