/*
 * Shows the player's PC box of captured Pokémon as a filterable card grid, a detail view with
 * action buttons for one Pokémon, and a trade mode where up to three Pokémon are picked for an
 * offer. The singleton keeps its state between openings: the chosen id, the filter, the mode flag
 * and the picked ids. All box data is read from BatPokemon's static fields on every repaint.
 * veNoiDung shows a loading placeholder, the detail view or the grid, depending on that state.
 * Taps either change that state or go through lam and guiChon, which send requests through
 * BatPokemon and then switch screens.
 */
package game.pokemon;

import game.model.IAction;
import game.render.Canvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Hộp PC: xem, lọc và chọn Pokémon để trao đổi.
 */
public final class ManHopPc extends ManBang {
    /**
     * Lazily created by gI and never cleared here, so filter and mode survive closing and
     * reopening the panel.
     */
    public static ManHopPc me;

    /**
     * Chip order matches the values of loc: 0 keeps everything, 1 keeps trungLoai, 2 keeps shiny,
     * 3 keeps three or more stars.
     */
    static final String[] CHIP = { "T\u1ea5t c\u1ea3", "Tr\u00f9ng lo\u00e0i", "S\u1eafc m\u00e0u", "3 sao" };
    /**
     * Action code for the sell button, kept apart from codes 0 to 4, which lam passes on to
     * BatPokemon.hanhDong.
     */
    static final int H_BAN = 99;

    /**
     * Id of the Pokémon in the detail view, not a list index; -1 means the grid is shown. It is
     * looked up again through BatPokemon.conHop on every repaint.
     */
    int chon = -1;
    int loc;
    public boolean chonDoi;
    /**
     * Picked ids as Integer objects; doiChon refuses a fourth, but mo copies tdToi without a
     * limit.
     */
    Vector daChon = new Vector();

    public static ManHopPc gI() {
        if (me == null) me = new ManHopPc();
        return me;
    }

    /**
     * Order matters: the selection is reset and reseeded from BatPokemon.tdToi before the panel
     * opens, so the current offer shows as picked. The box is requested only when it is not loaded
     * yet.
     */
    public static void mo(boolean chonDoi) {
        ManHopPc m = gI();
        m.chonDoi = chonDoi;
        m.chon = -1;
        m.daChon.removeAllElements();
        if (chonDoi) {
            for (int i = 0; i < BatPokemon.tdToi.size(); i++) {
                BatPokemon.Con c = (BatPokemon.Con) BatPokemon.tdToi.elementAt(i);
                m.daChon.addElement(new Integer(c.id));
            }
        }
        m.moBang();
        // Until coHop becomes true, veNoiDung draws only the loading placeholder.
        if (!BatPokemon.coHop) BatPokemon.xinHop();
    }

    @Override
    protected String tieuDe() {
        if (chonDoi) return "Ch\u1ecdn Pok\u00e9mon trao \u0111\u1ed5i (" + daChon.size() + "/3)";
        return "H\u1ed9p PC " + BatPokemon.hopSoCon + "/" + BatPokemon.hopSucChua;
    }

    /**
     * For filter 0 this returns the shared BatPokemon.HOP vector itself, so callers must not
     * change it. Other filters build a new vector; with loc 3, a Pokémon with sao 2 is dropped.
     */
    Vector loc() {
        Vector all = BatPokemon.HOP;
        if (loc == 0) return all;
        Vector out = new Vector();
        for (int i = 0; i < all.size(); i++) {
            BatPokemon.Con c = (BatPokemon.Con) all.elementAt(i);
            boolean ok = loc == 1 ? c.trungLoai() : loc == 2 ? c.shiny : c.sao >= 3;
            if (ok) out.addElement(c);
        }
        return out;
    }

    /**
     * Back steps out one level at a time: detail to grid, then trade mode back to the trade
     * screen, otherwise the panel closes.
     */
    @Override
    protected void lui() {
        if (chon >= 0) { chon = -1; return; }
        if (chonDoi) {
            chonDoi = false;
            ManTraoDoiPokemon.mo();
            return;
        }
        dong();
    }

    boolean daChon(int id) {
        for (int i = 0; i < daChon.size(); i++)
            if (((Integer) daChon.elementAt(i)).intValue() == id) return true;
        return false;
    }

    /**
     * Toggles one Pokémon in the pick list. Removal is checked first, so a picked Pokémon can
     * always be unpicked, even once it follows, is locked or three are picked. Adding is refused,
     * with a message, for a follower, for a trade-locked one, or when three are already picked.
     */
    void doiChon(final BatPokemon.Con c) {
        for (int i = 0; i < daChon.size(); i++) {
            if (((Integer) daChon.elementAt(i)).intValue() == c.id) {
                daChon.removeElementAt(i);
                return;
            }
        }
        if (c.dangTheo()) {
            ThongBao.hien(c.ten + " \u0111ang \u0111i theo b\u1ea1n: ch\u1ecdn Th\u00f4i \u0111i theo tr\u01b0\u1edbc.", 1);
            return;
        }
        if (c.khoaDoi()) {
            ThongBao.hien(c.ten + " v\u1eeba nh\u1eadn qua trao \u0111\u1ed5i, ch\u01b0a trao \u0111\u1ed5i ti\u1ebfp \u0111\u01b0\u1ee3c.", 1);
            return;
        }
        if (daChon.size() >= 3) {
            ThongBao.hien("M\u1ed7i l\u1ea7n t\u1ed1i \u0111a 3 Pok\u00e9mon.", 1);
            return;
        }
        daChon.addElement(new Integer(c.id));
    }

    /**
     * Sends ids in the order they were picked, leaves trade mode and reopens the trade screen. The
     * only caller, the submit button, calls this only when something is picked.
     */
    void guiChon() {
        int[] id = new int[daChon.size()];
        for (int i = 0; i < id.length; i++) id[i] = ((Integer) daChon.elementAt(i)).intValue();
        BatPokemon.traoDoi(2, id);
        chonDoi = false;
        ManTraoDoiPokemon.mo();
    }

    @Override
    protected void veNoiDung(Graphics g, int x, int y, int w, int h) {
        if (!BatPokemon.coHop) {
            Bang.trong(g, x, y, w, h, "\u0110ang m\u1edf H\u1ed9p PC...", null);
            return;
        }
        final Vector list = loc();
        // The detail view is skipped in trade mode. If conHop finds no Pokémon for the id, for
        // example after it left the box, drawing falls through and chon is reset below.
        if (chon >= 0 && !chonDoi) {
            BatPokemon.Con c = BatPokemon.conHop(chon);
            if (c != null) {
                veChiTiet(g, x, y, w, h, c);
                return;
            }
        }
        chon = -1;
        int cach = Bang.cach();
        IAction[] tacVu = new IAction[CHIP.length];
        for (int i = 0; i < CHIP.length; i++) {
            final int li = i;
            // A chip tap changes the filter and calls ds.den(0).
            tacVu[i] = new IAction() { public void perform() { loc = li; ds.den(0); } };
        }
        // hangChip returns the chip row height, so the content starts below it.
        int yy = y + 2 + Bang.hangChip(g, x, y + 2, w, CHIP, loc, tacVu) + cach;
        int duoi = 0;
        // Trade mode keeps a strip of height duoi at the bottom for the submit button, and the
        // grid height subtracts it. The button action checks the size again, so a tap with nothing
        // picked does nothing.
        if (chonDoi) {
            duoi = Bang.co(28) + cach;
            final Vector sel = daChon;
            Bang.nut(g, x, y + h - duoi + cach, w, duoi - cach,
                daChon.size() == 0 ? "Ch\u01b0a ch\u1ecdn Pok\u00e9mon n\u00e0o"
                    : "\u0110\u01b0a v\u00e0o trao \u0111\u1ed5i (" + daChon.size() + ")",
                daChon.size() == 0 ? 3 : 1,
                new IAction() { public void perform() { if (sel.size() > 0) guiChon(); } },
                "dua-trao-doi");
        } else {
            // Outside trade mode a hint row shows the keep limit hopGiu, cut to the width left of
            // the market button at the right.
            int bh = Math.max(ChuDe.cao(3) + 4, Bang.co(22));
            int goiW = Math.max(Bang.co(70), ChuDe.rong("Ch\u1ee3 Pok\u00e9mon", 1) + 24);
            String goi = "Gi\u1eef t\u1ed1i \u0111a " + BatPokemon.hopGiu + " con th\u01b0\u1eddng m\u1ed7i lo\u00e0i, con th\u1eeba t\u1ef1 chuy\u1ec3n th\u00e0nh K\u1eb9o.";
            ChuDe.chuGiua(g, ChuDe.cat(goi, 3, w - goiW - 12),
                x + 4, yy, bh, 3, 8017460, 0);
            Bang.nut(g, x + w - goiW, yy, goiW, bh, "Ch\u1ee3 Pok\u00e9mon", 0, new IAction() {
                public void perform() { ManChoPokemon.mo(); }
            }, "mo-cho");
            yy += bh + cach;
        }
        // The empty message depends on whether the whole box or only a filtered view is empty.
        if (list.size() == 0) {
            Bang.trong(g, x, yy, w, y + h - duoi - yy,
                loc == 0 ? "H\u1ed9p PC \u0111ang tr\u1ed1ng" : "Kh\u00f4ng c\u00f3 Pok\u00e9mon n\u00e0o \u1edf m\u1ee5c n\u00e0y",
                "L\u00e0m Pok\u00e9mon hoang d\u00e3 y\u1ebfu \u0111i r\u1ed3i n\u00e9m Pok\u00e9 Ball (mua \u1edf Y t\u00e1 Chansey).");
            return;
        }
        // At least three columns. For example, with w 400, cach 4 and coO 48, (404)/(64) gives 6
        // columns, and 14 Pokémon need (14+5)/6 = 3 rows.
        int cot = Math.max(3, (w + cach) / (Bang.coO() + 12 + cach));
        int tong = (list.size() + cot - 1) / cot;
        int cao = Bang.coO() + 12 + ChuDe.cao(3) + 16;
        Bang.danhSach(g, ds, x, yy, w, y + h - duoi - 2 - yy, tong, cao, new Bang.Hang() {
            public void ve(Graphics g, int i, int x, int y, int w, int h) {
                int cach = Bang.cach();
                // Each grid row draws cot cards side by side, and the last row stops early when
                // the list runs out.
                int cotW = (w - (cot - 1) * cach) / cot;
                for (int c = 0; c < cot; c++) {
                    int n = i * cot + c;
                    if (n >= list.size()) break;
                    final BatPokemon.Con con = (BatPokemon.Con) list.elementAt(n);
                    int cx = x + c * (cotW + cach);
                    // A card is highlighted only in trade mode, when its id is picked.
                    Bang.hang(g, cx, y, cotW, h, n,
                        chonDoi && daChon(con.id), null, null);
                    veThe(g, con, cx, y, cotW, h);
                    // A tap toggles the pick in trade mode; otherwise it opens the detail view by
                    // id.
                    Bang.dangKy(g, cx, y, cotW, h, new IAction() {
                        public void perform() {
                            if (chonDoi) doiChon(con);
                            else chon = con.id;
                        }
                    }, "con-" + n);
                }
            }
        });
    }

    /**
     * The card stacks a portrait circle, the name, the level with IV percent, and the stars. The
     * star size s is w/6 clamped to 12 to 18, and the portrait gets the height left over. For w
     * 90, s is 15, gap is 1 and the star row is 47 wide and centred.
     */
    static void veThe(Graphics g, final BatPokemon.Con c, int x, int y, int w, int h) {
        int big = ChuDe.cao(1);
        int small = ChuDe.cao(3);
        int s = Math.max(12, Math.min(18, w / 6));
        int anhH = h - big - small - s - 10;
        int r = Math.max(8, (Math.min(w, anhH) / 2) - 2);
        int c0 = KieuO.mauHe(HePoke.he1(c.dex));
        int cx = x + w / 2;
        int cy = y + 4 + anhH / 2;
        GiaoDien.khoi(g, cx - r, cy - r, r * 2, r * 2, r,
            GiaoDien.pha(c0, 0xffffff, 4, 5));
        PokeBody.paintChanDung(g, c.dex, c.shiny, cx, cy, r * 2);
        int ty = y + 4 + anhH;
        ChuDe.chu(g, ChuDe.cat(c.ten, 1, w - 6), cx, ty,
            1, 3810322, 2);
        ty += big;
        ChuDe.chu(g, "c\u1ea5p " + c.cap + " \u00b7 " + c.ivPt + "%", cx, ty,
            3, 8017460, 2);
        ty += small + 2;
        int gap = Math.max(1, s / 8);
        int starW = s * 3 + gap * 2;
        int sx = x + (w - starW) / 2;
        IconBat.sao(g, c.sao, sx, ty + s / 2, s);
        // Huy hiệu góc thẻ: sắc màu bên trái, khoá/đi theo bên phải
        int badge = Math.max(12, s);
        if (c.shiny) IconBat.ve(g, 2, x + badge / 2 + 3, y + badge / 2 + 3, badge);
        if (c.khoaDoi()) {
            IconBat.ve(g, 8, x + w - badge / 2 - 3, y + badge / 2 + 3, badge);
        } else if (c.dangTheo()) {
            IconBat.ve(g, 3, x + w - badge / 2 - 3, y + badge / 2 + 3, badge);
        }
    }

    /**
     * Six equal buttons fill the bottom: with cach 4 and w 600, each is (600-20)/6 = 96 wide.
     * Above them, a stage takes min(36% of w, 240) at the left and an info card fills the rest.
     */
    void veChiTiet(Graphics g, int x, int y, int w, int h, final BatPokemon.Con c) {
        int cach = Bang.cach();
        int goc = Bang.co(26);
        int nutW = (w - cach * 5) / 6;
        int uy = y + h - goc;
        // mã hành động của từng nút, theo thứ tự nhãn
        int[] hd = { 0, 1, 2, 4, 3, H_BAN };
        // Labels change with state: training shows the candy cost, and evolving shows the needed
        // level until cap reaches capTienHoa.
        String[] nhan = {
            c.dangTheo() ? "Th\u00f4i theo" : "\u0110i theo",
            c.keoLuyen <= 0 ? "C\u1ea5p t\u1ed1i \u0111a" : "Luy\u1ec7n " + c.keoLuyen + " k\u1eb9o",
            c.dexSau <= 0 ? "H\u1ebft ti\u1ebfn ho\u00e1"
                : (c.cap < c.capTienHoa ? "Ti\u1ebfn ho\u00e1 c\u1ea5p " + c.capTienHoa
                    : "Ti\u1ebfn ho\u00e1 " + c.keoTienHoa + " k\u1eb9o"),
            "Chuy\u1ec3n \u0111\u1ed5i",
            "Th\u1ea3",
            "B\u00e1n"
        };
        // Style per button, in label order. The conditions mirror the guards in lam, so every case
        // where lam ignores a tap gets style 3.
        int[] lk = {
            0,
            c.keoLuyen > 0 ? 1 : 3,
            c.dexSau > 0 && c.cap >= c.capTienHoa ? 1 : 3,
            c.trungLoai() && !c.dangTheo() ? 0 : 3,
            c.dangTheo() ? 3 : 5,
            !c.dangTheo() && !c.khoaDoi() ? 0 : 3
        };
        for (int i = 0; i < hd.length; i++) {
            final int fhd = hd[i];
            Bang.nut(g, x + i * (nutW + cach), uy, nutW, goc,
                ChuDe.cat(nhan[i], 1, nutW - 8), lk[i],
                new IAction() { public void perform() { lam(c, fhd); } }, "hd-" + i);
        }
        int sanH = h - (goc + cach);
        int sanW = Math.min(w * 36 / 100, 240);
        int c0 = KieuO.mauHe(HePoke.he1(c.dex));
        // Scale is the smaller of sanW/56 and sanH/44, clamped to 1.2 to 3.2. For a 200 by 180
        // stage that gives 3.57, clamped to 3.2, so the body stands about 38 pixels above the
        // stage bottom.
        float tiGia = Math.max(1.2F, Math.min(3.2F, Math.min(sanW / 56F, sanH / 44F)));
        int spCx = x + sanW / 2;
        int spCy = y + sanH - (int)(12F * tiGia);
        int rd = Math.min(sanW, sanH) / 2 - 4;
        GiaoDien.khoiDoc(g, spCx - rd, y + sanH / 2 - rd, rd * 2, rd * 2, rd,
            GiaoDien.pha(c0, 0xffffff, 5, 6), GiaoDien.pha(c0, 0xffffff, 2, 4));
        ManNhanVat.veSanKhau(g, spCx, spCy, tiGia);
        PokeBody.paint(g, c.dex, c.shiny, spCx, spCy, 0, 0, Canvas.gameTick,
            (int)(100F * tiGia));
        if (c.shiny) IconBat.ve(g, 2, x + 14, y + 14,
            Math.min(Bang.co(20), 28));
        int cotX = x + sanW + cach;
        int cotW = w - sanW - cach;
        Bang.the(g, cotX, y, cotW, sanH);
        int pd = 10;
        int ht = Bang.co(26);
        int yy = y + 4;
        // Back clears chon, so the next repaint shows the grid.
        Bang.nutLui(g, cotX + 4, yy, ht, new IAction() { public void perform() { chon = -1; } });
        ChuDe.chuGiua(g,
            ChuDe.cat(c.ten + (c.shiny ? " (s\u1eafc m\u00e0u)" : ""), 0,
                cotW - ht - 70),
            cotX + ht + 10, yy, ht, 0, 3810322, 0);
        ChuDe.chuGiua(g, "c\u1ea5p " + c.cap, cotX + cotW - 10, yy, ht,
            4, 8017460, 1);
        yy = y + 6 + ht;
        int tx = cotX + pd;
        int tw = cotW - pd * 2;
        int sm = ChuDe.cao(3);
        int bo = Math.max(sm, Math.min(Bang.co(16), 24));
        // The value returned by sao is added to tx to place the text after the stars.
        int ex = IconBat.sao(g, c.sao, tx, yy + bo / 2, bo);
        ChuDe.chuGiua(g,
            ChuDe.cat("C\u00e1 th\u1ec3 " + c.ivPt + "% \u00b7 S\u1ee9c m\u1ea1nh " + c.sucManh,
                1, tw - ex - 8),
            ex + tx + 8, yy, bo, 1, 3810322, 0);
        yy += bo + 3;
        ChuDe.chu(g, ChuDe.cat("T\u00ednh c\u00e1ch: " + c.chuTinhCach, 3, tw),
            tx, yy, 3, 8017460, 0);
        yy += sm + 3;
        // The candy line is drawn only if it fits above the bottom edge of the card.
        if (yy + bo <= y + sanH - 4) {
            IconBat.ve(g, 6, tx + bo / 2, yy + bo / 2, bo);
            String keo = "K\u1eb9o " + c.tenKeo + ": " + c.keo;
            if (c.tienHoaKhiDoi() && c.dexSau > 0) keo += " \u00b7 ti\u1ebfn ho\u00e1 khi \u0111\u01b0\u1ee3c trao \u0111\u1ed5i";
            ChuDe.chuGiua(g, ChuDe.cat(keo, 3, tw - bo - 6),
                tx + bo + 6, yy, bo, 3, 3810322, 0);
            yy += bo + 3;
        }
        // IVs use two columns when tw is at least 280. Each bar is measured against 31, a value of
        // 31 gets its own style, and rows stop at the first one that would pass the card bottom.
        int cols = tw >= 280 ? 2 : 1;
        int colW = (tw - (cols - 1) * pd) / cols;
        int colLabel = Math.min(colW / 2, ChuDe.rong("Ph\u00f2ng th\u1ee7 \u0110B", 3) + 6);
        for (int i = 0; i < 6; i++) {
            int row = i / cols;
            int cx = tx + (i % cols) * (colW + pd);
            int cy = yy + row * (sm + 2);
            if (cy + sm > y + sanH - 4) break;
            ChuDe.chuGiua(g, BatPokemon.TEN_CHI_SO[i], cx, cy, sm, 3,
                8017460, 0);
            Bang.thanh(g, cx + colLabel, cy + 2, colW - colLabel - 22, Math.max(4, sm - 4),
                c.iv[i], 31L, c.iv[i] >= 31
                    ? 2 : 1, null);
            ChuDe.chuGiua(g, String.valueOf(c.iv[i]), cx + colW, cy, sm,
                4, 3810322, 1);
        }
    }

    /**
     * Each action checks its own condition again, so a tap on a button whose condition fails does
     * nothing. Release and convert first ask in a confirm dialog and clear chon after sending;
     * sell opens a market listing.
     */
    void lam(final BatPokemon.Con c, final int hd) {
        if (hd == H_BAN) {
            if (c.dangTheo() || c.khoaDoi()) return;
            ManChoPokemon.dangBan(c.id);
            return;
        }
        if (hd == 3) {
            if (c.dangTheo()) return;
            HopXacNhan.hoiNguyHiem("Th\u1ea3 " + c.ten,
                "Th\u1ea3 " + c.ten + " c\u1ea5p " + c.cap + " (" + c.ivPt
                    + "%) v\u1ec1 t\u1ef1 nhi\u00ean? Nh\u1eadn 1 K\u1eb9o " + c.tenKeo + ".",
                "Th\u1ea3", new IAction() {
                public void perform() {
                    BatPokemon.hanhDong(hd, c.id);
                    chon = -1;
                }
            });
            return;
        }
        if (hd == 4) {
            if (!c.trungLoai() || c.dangTheo()) return;
            HopXacNhan.hoiNguyHiem("Chuy\u1ec3n \u0111\u1ed5i " + c.ten,
                "Chuy\u1ec3n \u0111\u1ed5i " + c.ten + " c\u1ea5p " + c.cap + " (" + c.ivPt
                    + "%): " + c.chuChuyen + ".",
                "Chuy\u1ec3n \u0111\u1ed5i", new IAction() {
                public void perform() {
                    BatPokemon.hanhDong(hd, c.id);
                    chon = -1;
                }
            });
            return;
        }
        if (hd == 1 && c.keoLuyen <= 0) return;
        if (hd == 2
            && (c.dexSau <= 0 || c.cap < c.capTienHoa)) return;
        // Codes 0, 1 and 2 are sent at once and leave chon set, so the detail view stays open.
        BatPokemon.hanhDong(hd, c.id);
    }
}
