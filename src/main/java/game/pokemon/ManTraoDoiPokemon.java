/*
 * Draws a two-player Pokémon trade on a table screen and sends the player's choices to the game
 * logic. All trade state is read from static fields in BatPokemon: the phase (tdTrangThai), each
 * side's list of up to three Pokémon, each side's lock step, the fee and the notes. Buttons act
 * only through BatPokemon.traoDoi, with code 3 for lock, 4 for confirm and 5 for cancel, or by
 * opening ManHopPc in choosing mode. Phase 2 is the running trade, where leaving asks for
 * confirmation first, and phase 3 swaps the whole content for the finished view.
 */
package game.pokemon;

import game.model.IAction;
import game.render.Canvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Màn trao đổi Pokémon giữa hai người chơi: mỗi bên chọn Pokémon, khoá,
 * rồi cùng xác nhận trao đổi.
 */
public final class ManTraoDoiPokemon extends ManBang {

    /**
     * One shared instance, created lazily by gI and reused each time the screen is opened.
     */
    public static ManTraoDoiPokemon me;

    public static ManTraoDoiPokemon gI() {
        if (me == null) {
            me = new ManTraoDoiPokemon();
        }
        return me;
    }

    /**
     * Nothing happens if this screen is already shown, or if the PC box is open in choosing mode
     * (chonDoi). That keeps a pick in progress from being pushed aside.
     */
    public static void mo() {
        ManTraoDoiPokemon m = gI();
        if (Canvas.currentScreen != m //
                && !(ManHopPc.me != null && Canvas.currentScreen == ManHopPc.me
                && ManHopPc.me.chonDoi)) {
            m.moBang();
        }
    }

    public void dongMan() {
        Canvas.gameScr.switchToMe();
    }

    /**
     * The title depends only on the phase, so it changes to the finished title as soon as
     * tdTrangThai becomes 3.
     */
    protected String tieuDe() {
        return BatPokemon.tdTrangThai == 3
                ? "Trao đổi xong" : "Trao đổi Pokémon với " + BatPokemon.tdDoiTen;
    }

    protected int rongMuon() {
        return ChuDe.dt() ? 640 : 560;
    }

    /** Đang trao đổi thì hỏi huỷ, còn lại đóng màn. */
    public void dong() {
        // Only phase 2 goes through lui's cancel prompt; every other phase closes directly through
        // the table's own close.
        if (BatPokemon.tdTrangThai == 2) {
            lui();
        } else {
            super.dong();
        }
    }

    /** Lùi = huỷ trao đổi (không mất gì). */
    protected void lui() {
        // Outside phase 2 there is nothing to cancel, so the phase is reset to 0 and the screen
        // closes. In phase 2 only the confirm action of the prompt sends code 5; dismissing the
        // prompt leaves the trade as it was.
        if (BatPokemon.tdTrangThai != 2) {
            BatPokemon.tdTrangThai = 0;
            super.dong();
            return;
        }
        HopXacNhan.hoi("Huỷ trao đổi", "Dừng trao đổi Pokémon với "
                + BatPokemon.tdDoiTen
                + "? Không bên nào mất gì.", "Huỷ trao đổi",
                new IAction() {
                    public void perform() {
                        BatPokemon.traoDoi(5, null);
                    }
                }, null);
    }

    /** Nhãn theo bước khoá của mỗi bên. */
    static String chuBuoc(int b) {
        // Any step of 2 or more counts as confirmed, 1 as locked, and anything lower, negatives
        // included, as still choosing.
        if (b >= 2) {
            return "Đã xác nhận";
        }
        if (b == 1) {
            return "Đã khoá";
        }
        return "Đang chọn";
    }

    /**
     * Below 420 px of width the two columns are stacked, each taking half of what is left after
     * the bottom strip and one gap. Otherwise they sit side by side at full height minus the
     * strip. The strip holds the buttons, one gap, two small text lines and 6 px.
     */
    protected void veNoiDung(Graphics g, int x, int y, int w, int h) {
        int hg = Bang.cach();
        if (BatPokemon.tdTrangThai == 3) {
            veXong(g, x, y, w, h);
            return;
        }
        int hBtn = Bang.co(28);
        int hStrip = hBtn + hg + ChuDe.cao(3) * 2 + 6;
        boolean xep = w < 420;
        int wCot = xep ? w : (w - hg) / 2;
        int hCot = xep ? (h - hStrip - hg) / 2 : h - hStrip;
        veCot(g, x, y, wCot, hCot, "Bạn đưa", BatPokemon.tdToi,
                BatPokemon.tdBuocToi, true);
        veCot(g, xep ? x : x + wCot + hg, xep ? y + hCot + hg : y, wCot,
                hCot, BatPokemon.tdDoiTen + " đưa", BatPokemon.tdDoi,
                BatPokemon.tdBuocDoi, false);
        int yStrip = y + h - hStrip + 2;
        IconBat.ve(g, 7, x + 10, yStrip + ChuDe.cao(3) / 2,
                ChuDe.cao(3));
        ChuDe.chu(g, ChuDe.cat(BatPokemon.tdPhi > 0
                ? "Phí trao đổi của bạn: " + TienTe.so(BatPokemon.tdPhi)
                + " xu (trả khi xong)."
                : "Chưa có phí (chưa có Pokémon để nhận).", 3, w - 26),
                x + 22, yStrip, 3, 8017460, 0);
        yStrip += ChuDe.cao(3) + 2;
        // A note from BatPokemon replaces the default hint and is drawn in a different colour, so
        // messages from the trade stand out.
        ChuDe.chu(g, ChuDe.cat(BatPokemon.tdGhiChu.length() > 0
                ? BatPokemon.tdGhiChu
                : "Hai bên khoá rồi cùng bấm Trao đổi. Đổi lựa chọn thì cả hai mở khoá.",
                3, w - 8), x + 4, yStrip, 3,
                BatPokemon.tdGhiChu.length() > 0 ? 9312782 : 8017460,
                0);
        int yNut = y + h - hBtn;
        // Three equal buttons share the width with two gaps. For example, w=560 and hg=8 give
        // (560-16)/3 = 181 px each.
        int wNut = (w - 2 * hg) / 3;
        Bang.nut(g, x, yNut, wNut, hBtn, "Huỷ", 4,
                new IAction() {
                    public void perform() {
                        lui();
                    }
                }, "td-huy");
        // While the player's own step is 0, the middle button reads "change" or "choose" depending
        // on whether a Pokémon is already offered. Lock is drawn in style 3 when the list is
        // empty, and its action checks the size again before sending.
        boolean coBen = BatPokemon.tdToi.size() > 0;
        if (BatPokemon.tdBuocToi == 0) {
            Bang.nut(g, x + wNut + hg, yNut, wNut, hBtn, coBen
                    ? "\u0110\u1ED5i Pok\u00E9mon" : "Ch\u1ECDn Pok\u00E9mon", 0,
                    new IAction() {
                        public void perform() {
                            ManHopPc.mo(true);
                        }
                    }, "td-chon");
            Bang.nut(g, x + (wNut + hg) * 2, yNut, wNut, hBtn,
                    "Khoá", coBen ? 1 : 3, new IAction() {
                        public void perform() {
                            if (BatPokemon.tdToi.size() > 0) {
                                BatPokemon.traoDoi(3, null);
                            }
                        }
                    }, "td-khoa");
            return;
        }
        // Đã khoá: vẫn cho đổi Pokémon; nút phải chỉ bật khi cả hai bên đã khoá.
        Bang.nut(g, x + wNut + hg, yNut, wNut, hBtn,
                "\u0110\u1ED5i Pok\u00E9mon", 0, new IAction() {
            public void perform() {
                ManHopPc.mo(true);
            }
        }, "td-chon");
        // Trading is possible only when this side is locked (exactly 1) and the other side is at
        // least locked. Once this side has confirmed (2), the button shows a wait label and its
        // action does nothing.
        boolean xong = BatPokemon.tdBuocToi == 1 && BatPokemon.tdBuocDoi >= 1;
        Bang.nut(g, x + (wNut + hg) * 2, yNut, wNut, hBtn,
                ChuDe.cat(BatPokemon.tdBuocToi >= 2
                ? "Chờ " + BatPokemon.tdDoiTen
                : (BatPokemon.tdBuocDoi < 1 ? "Chờ bên kia khoá"
                : "Trao đổi"), 1, wNut - 8),
                xong ? 2 : 3, new IAction() {
            public void perform() {
                // The condition is checked again at tap time, because the state may have changed
                // since the frame was painted.
                if (BatPokemon.tdBuocToi == 1
                        && BatPokemon.tdBuocDoi >= 1) {
                    HopXacNhan.hoi("Xác nhận trao đổi",
                            "Trao đổi " + tom(BatPokemon.tdToi) + " lấy "
                            + tom(BatPokemon.tdDoi)
                            + (BatPokemon.tdPhi > 0
                            ? ". Phí " + TienTe.so(BatPokemon.tdPhi) + " xu." : "."),
                            "Trao đổi", new IAction() {
                        public void perform() {
                            BatPokemon.traoDoi(4, null);
                        }
                    }, null);
                }
            }
        }, "td-xac-nhan");
    }

    /** Tóm "Pikachu cấp 12, Charmander cấp 5" để xác nhận. */
    static String tom(Vector ds) {
        // Each entry becomes "name cấp level", joined with commas. An empty list yields "không có
        // gì", so the confirm text always names something.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ds.size(); i++) {
            BatPokemon.Con p = (BatPokemon.Con) ds.elementAt(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(p.ten).append(" cấp ").append(p.cap);
        }
        return sb.length() == 0 ? "không có gì" : sb.toString();
    }

    /** Một cột 3 ô Pokémon + nhãn + trạng thái. */
    void veCot(Graphics g, int x, int y, int w, int h, String eBen,
            Vector dong, int trangThai, boolean minh) {
        Bang.the(g, x, y, w, h);
        int hTd = ChuDe.cao(1) + 6;
        // The side label is cut to leave 110 px on the right for the status text. The lock icon
        // sits just left of that text.
        String nhan2 = ChuDe.cat(eBen, 1, w - 110);
        ChuDe.chuGiua(g, nhan2, x + 8, y + 2, hTd, 1,
                3810322, 0);
        int star = ChuDe.cao(3);
        if (trangThai >= 1) {
            IconBat.ve(g, 8,
                    x + w - 8 - star / 2 - ChuDe.rong(
                    chuBuoc(trangThai), 3) - 6,
                    y + 2 + hTd / 2, star);
        }
        ChuDe.chuGiua(g, chuBuoc(trangThai), x + w - 8, y + 2, hTd, 3,
                trangThai >= 1 ? 10504712 : 8017460, 1);
        int hg = Bang.cach(), yLuoi = y + 2 + hTd + 2;
        // Each cell is a third of the width after two gaps and a 16 px margin, capped at the grid
        // height. For example, w=270 and hg=4 give (270-8-16)/3 = 82, which drops to 60 if hLuoi
        // is 60. xLuoi then centres the row: (270-(180+8))/2 = 41.
        int hLuoi = h - hTd - 8, wO = Math.min((w - 2 * hg - 16) / 3, hLuoi);
        int xLuoi = x + (w - (wO * 3 + 2 * hg)) / 2;
        for (int i = 0; i < 3; i++) {
            int ox = xLuoi + i * (wO + hg);
            if (i < dong.size()) {
                BatPokemon.Con p = (BatPokemon.Con) dong.elementAt(i);
                Bang.hang(g, ox, yLuoi, wO, hLuoi, i, false, null, null);
                ManHopPc.veThe(g, p, ox, yLuoi, wO, hLuoi);
                if (p.tienHoaKhiDoi()) {
                    // The evolve-on-trade badge scales with the cell at one sixth of its width,
                    // never below 12 px, and sits in the lower right corner.
                    int bs = Math.max(12, wO / 6);
                    IconBat.ve(g, 9, ox + wO - bs / 2
                            - 3, yLuoi + hLuoi - bs / 2 - 3, bs);
                }
            } else {
                // Ô trống; ở cột của mình và chưa khoá thì bấm để chọn Pokémon.
                GiaoDien.khoi(g, ox, yLuoi, wO, hLuoi, 10, 14862740);
                IconBat.ve(g, 3, ox + wO / 2, yLuoi
                        + hLuoi / 2, Math.max(12, Math.min(32, wO / 3)));
                // A tap target on an empty slot exists only in the player's own column and only
                // before locking. Empty slots on the other side stay plain.
                if (minh && BatPokemon.tdBuocToi == 0) {
                    Bang.dangKy(g, ox, yLuoi, wO, hLuoi, new IAction() {
                        public void perform() {
                            ManHopPc.mo(true);
                        }
                    }, "td-o-" + i);
                }
            }
        }
    }

    void veXong(Graphics g, int x, int y, int w, int h) {
        int hg = Bang.cach();
        int hBtn = Bang.co(28);
        // The result text is laid out first; its returned bottom edge plus a gap becomes the top
        // of the received cards.
        int yNoiDung = Bang.doan(g, 1, BatPokemon.tdXong,
                x + 6, y + 4, w - 12, true, 3810322) + hg;
        Vector ds = BatPokemon.tdNhan;
        int yNut = y + h - hBtn;
        // Cards are at least 40 px tall and at most a third of the width wide. The row of received
        // Pokémon is centred horizontally.
        int hTheP = Math.max(40, yNut - hg - yNoiDung);
        int wTheP = Math.min((w - 2 * hg) / 3, hTheP);
        int xLuoi = x + (w - (wTheP * ds.size() + hg * (ds.size() - 1))) / 2;
        for (int i = 0; i < ds.size(); i++) {
            int ox = xLuoi + i * (wTheP + hg);
            Bang.hang(g, ox, yNoiDung, wTheP, hTheP, i, true, null, null);
            ManHopPc.veThe(g, (BatPokemon.Con) ds.elementAt(i),
                    ox, yNoiDung, wTheP, hTheP);
        }
        int wNut = (w - hg) / 2;
        Bang.nut(g, x, yNut, wNut, hBtn, "Đóng", 4,
                new IAction() {
                    public void perform() {
                        // The phase goes back to 0 before leaving, so the next paint no longer
                        // takes the finished branch.
                        BatPokemon.tdTrangThai = 0;
                        dongMan();
                    }
                }, "td-dong");
        Bang.nut(g, x + wNut + hg, yNut, wNut, hBtn, "Mở Hộp PC",
                1, new IAction() {
                    public void perform() {
                        BatPokemon.tdTrangThai = 0;
                        ManHopPc.mo(false);
                    }
                }, "td-hop");
    }
}
