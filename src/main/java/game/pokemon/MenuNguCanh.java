package game.pokemon;

import game.model.Actor;
import game.model.Command;
import game.model.IAction;
import game.model.Monster;
import game.model.NPC;
import game.render.Canvas;
import game.render.screen.Dialog;
import game.render.screen.Font;
import game.render.screen.GameScr;
import game.render.screen.HudRong;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Menu ngữ cảnh dạng hộp thoại, hiện gần actor đang focus (NPC / player / pokemon).
 * Chỉ dùng trên máy có pointer; thay cho menu mặc định của Canvas.
 */
public final class MenuNguCanh extends Dialog {
    static MenuNguCanh me;
    /** Tiêu đề chờ cho menu mở kế tiếp, có hạn. */
    static String tieuDeCho;      // tiêu đề chờ gán cho menu kế
    static long choToi;            // hạn chờ
    static final long HAN_CHO = 6000L;

    String tieuDe;
    Vector lenh; // Vector<game.model.Command>
    int trang, chon;
    int mx = -1, my = -1; // vị trí actor trên màn hình để vẽ mũi tên; -1 = không có
    int dexNpc = -1;
    boolean[] cham;
    boolean tieuDeRieng;
    int moiTrang = 6;
    public static final int TOI_DA = 6;
    public static final int[] VUA_VE = new int[4];

    public static MenuNguCanh gI() {
        if (me == null) me = new MenuNguCanh();
        return me;
    }

    public static boolean bat() {
        return Canvas.instance != null && Canvas.instance.hasPointerEvents();
    }

    /** Thay menu mặc định đang hiện bằng dialog ngữ cảnh; chỉ bật trên máy có pointer. */
    public static void tiepQuan() {
        // Only taken over when the default menu is visible on the game screen and no other dialog
        // is open; the showMenu flag is cleared only after a non-empty item list is found.
        if (!bat() || Canvas.menu == null || !Canvas.menu.showMenu
                || Canvas.currentScreen != Canvas.gameScr
                || (Canvas.currentDialog != null && Canvas.currentDialog != me)) return;
        Vector lenh = Canvas.menu.menuItems;
        if (lenh == null || lenh.size() == 0) return;
        Canvas.menu.showMenu = false;
        mo(lenh);
        // The row the caller kept (PauseMenu.moMenuGiuChon) stays chosen: its page and its place there.
        int tren = me.soTrang() > 1 ? TOI_DA - 1 : TOI_DA;
        me.trang = Canvas.menu.selected / tren;
        me.chon = Canvas.menu.selected % tren;
    }

    public static void mo(Vector lenh) { mo(lenh, true); }

    /** Bỏ lệnh trùng (cùng IAction), giữ phần tử đầu. */
    public static Vector boTrung(Vector lenh) {
        if (lenh == null) return null;
        Vector r = new Vector();
        for (int i = 0; i < lenh.size(); i++) {
            Object o = lenh.elementAt(i); boolean tr = false;
            if (o instanceof Command) {
                Command c = (Command) o;
                for (int j = 0; j < r.size() && !tr; j++) {
                    Object q = r.elementAt(j);
                    if (q instanceof Command) {
                        Command d = (Command) q;
                        // Commands with a null action are never treated as duplicates; non-Command
                        // elements are always kept.
                        tr = (c.action != null && c.action == d.action);
                    }
                }
            }
            if (!tr) r.addElement(o);
        }
        return r;
    }

    /** Đặt tiêu đề chờ cho menu kế; hết hạn sau HAN_CHO ms. */
    public static void choTieuDe(String tieuDe) {
        tieuDeCho = tieuDe;
        choToi = System.currentTimeMillis() + HAN_CHO;
    }

    /** Hủy tiêu đề chờ. */
    public static void boCho() {
        tieuDeCho = null;
    }

    /** Lấy tiêu đề chờ và xoá; null nếu không có hoặc hết hạn. */
    static String layCho() {
        String t = tieuDeCho;
        tieuDeCho = null;
        // choToi is inclusive: a title set at t stays valid through t+6000 ms.
        if (t != null && System.currentTimeMillis() <= choToi) return t;
        return null;
    }

    /** Lấy tiêu đề chờ mà KHÔNG xoá; null nếu không có hoặc hết hạn. */
    public static String layChoKiem() {
        if (tieuDeCho != null && System.currentTimeMillis() <= choToi) return tieuDeCho;
        return null;
    }

    /** Tiêu đề menu hiện tại (null nếu không có). */
    public static String tieuDe() {
        return me == null ? null : me.tieuDe;
    }

    /** Chữ của các lệnh menu hiện tại (rỗng nếu không có menu). */
    public static String[] cacLenh() {
        if (me == null || me.lenh == null) return new String[0];
        int n = me.lenh.size();
        String[] r = new String[n];
        for (int i = 0; i < n; i++) r[i] = me.chu(i);
        return r;
    }

    /**
     * Mở menu ngữ cảnh.
     *
     * @param uuTienNhanVat true = neo menu vào actor đang focus (tiêu đề, mũi tên, chân dung),
     *        trừ khi có tiêu đề chờ.
     */
    public static void mo(Vector lenh, boolean uuTienNhanVat) {
        // layCho clears the pending title even when it has expired, so it applies to one menu at
        // most.
        String cho = layCho();
        // A pending title wins over the actor's name, so the actor anchor (title, arrow, portrait)
        // is skipped.
        moTrong(lenh, cho == null && uuTienNhanVat); // neo theo actor chỉ khi không có tiêu đề chờ
        // Set after moTrong, since moTrong resets tieuDe and tieuDeRieng.
        if (cho != null) { gI().tieuDe = cho; gI().tieuDeRieng = true; }
    }

    static void moTrong(Vector lenh, boolean uuTienNhanVat) {
        MenuNguCanh m = gI();
        m.lenh = boTrung(lenh);
        m.trang = 0; m.chon = 0; m.moiTrang = TOI_DA;
        m.left = m.center = m.right = null;
        // Anchoring needs the game screen shown; otherwise a is null and mx stays -1, so no arrow
        // is drawn.
        Actor a = (Canvas.gameScr == null || !uuTienNhanVat || Canvas.currentScreen != Canvas.gameScr)
                ? null : Canvas.gameScr.focusedActor;
        // Không neo vào quái.
        if (a instanceof Monster) a = null;
        m.tieuDe = null;
        m.tieuDeRieng = false;
        m.cham = null;
        m.mx = -1;
        m.dexNpc = -1;
        if (a instanceof NPC) {
            // Any throw from the NPC falls back to -1, which hides the portrait, since coIcon
            // needs dexNpc > 0.
            try { m.dexNpc = ((NPC) a).getPokeDex(); } catch (Throwable ignored) { m.dexNpc = -1; }
        }
        if (a != null) {
            try { m.tieuDe = a.getDisplayName(); }
            catch (Throwable ignored) { m.tieuDe = null; }
            // Converts world coordinates to screen pixels; e.g. Canvas.w=480 and gsw=240 gives
            // zoom 2, so an actor 30 px right of cmx lands at mx=60. gsw of 0 or less means no
            // scaling.
            float zoom = (GameScr.gsw > 0) ? (float) Canvas.w / (float) GameScr.gsw : 1f;
            m.mx = (int) ((a.x - GameScr.cmx) * zoom);
            m.my = (int) ((a.y - GameScr.cmy) * zoom);
        }
        m.show();
        AmThanh.phat(3);
    }

    /** Mở menu ngữ cảnh không neo vào actor, với tiêu đề chỉ định. */
    public static void mo(Vector lenh, String tieuDe) {
        boCho();
        moTrong(lenh, false);
        gI().tieuDe = tieuDe;
        gI().tieuDeRieng = (tieuDe != null && tieuDe.length() > 0);
    }

    void dong() {
        if (Canvas.currentDialog == this) Canvas.currentDialog = null;
    }

    void lam(int idx) {
        if (lenh == null || idx < 0 || idx >= lenh.size()) return;
        Command c = (Command) lenh.elementAt(idx);
        // Giữ tiêu đề riêng làm tiêu đề chờ trước khi chạy lệnh, để menu mở lại dùng nó.
        final boolean tieuDeRieng = this.tieuDeRieng;
        final String tieuDe = this.tieuDe;
        dong();
        // If the action reopens a menu within HAN_CHO ms, that menu shows the same title.
        if (tieuDeRieng) choTieuDe(tieuDe);
        Canvas.clearKeyPressed();
        AmThanh.phat(1);
        if (c.action != null) c.action.perform();
    }

    int soTrang() {
        int n = lenh == null ? 0 : lenh.size();
        int cap = Math.max(2, Math.min(TOI_DA, moiTrang));
        if (n <= cap) return 1;
        // With cap slots per page and one kept for "Thêm", each page holds cap-1 commands, so this
        // is ceil(n/(cap-1)); e.g. n=7, cap=6 gives (7+4)/5 = 2 pages.
        return (n + cap - 2) / (cap - 1); // mỗi trang chừa 1 chỗ cho nút "Thêm"
    }

    int[] dsTrang() {
        int n = lenh.size();
        int cap = Math.max(2, Math.min(TOI_DA, moiTrang));
        // Everything fits on one page, so no "Thêm" marker is added.
        if (n <= cap) {
            int[] r = new int[n];
            for (int i = 0; i < n; i++) r[i] = i;
            return r;
        }
        // Paged layout: tren commands from index trang*tren, then a -1 marker that stands for the
        // "Thêm" (next page) button; the last page may hold fewer than tren commands.
        int tren = cap - 1;
        int bd = trang * tren;
        int soMuc = Math.min(tren, n - bd);
        int[] r = new int[soMuc + 1];
        for (int i = 0; i < soMuc; i++) r[i] = bd + i;
        r[soMuc] = -1;
        return r;
    }

    @Override
    public void paint(Graphics g) {
        // vẽ sau screen trong Canvas.paint
        if (lenh == null) {
            // A menu with no commands closes itself on the next paint instead of drawing.
            dong();
            return;
        }
        Canvas.resetTrans(g);
        KieuO.phu(g, 0, 0, Canvas.w, Canvas.h, 1074923524);
        // Registered first, before the box and button areas, so taps outside any button close the
        // menu.
        VungCham.them(g, 0, 0, Canvas.w, Canvas.h, new IAction() {
            @Override
            public void perform() {
                dong();
            }
        }, "nen-ngoai");
        int g3 = Bang.cach(), rh = Bang.caoHang(), ic = rh - 10;
        int minX = Bang.trai(), minY = Bang.tren(), maxX = Bang.phai(), maxY = Bang.duoi();
        String td = (tieuDe != null && tieuDe.length() > 0) ? tieuDe : null;
        boolean coIcon = (dexNpc > 0 && td != null);
        int icVuong = ChuDe.dt() ? 44 : 38, plus = ChuDe.cao(0) + 6;
        int ht = coIcon ? icVuong + 10 : (td != null ? plus + 10 : 6);

        // Thử số mục mỗi trang từ nhiều đến ít, giữ cách xếp ít đè lên HUD nhất.
        int trangCu = trang, chonCu = chon, tong = lenh.size();
        int dhRe = 0, moTot = TOI_DA, diemT = Integer.MAX_VALUE;
        int rut = 0, vua = 0, hday = 0;
        int[] dhV = null, vt = null;
        // Each pass sets moiTrang and clamps trang, so the loop mutates state; the best cap is
        // restored after the loop. cap never drops below 2, because soTrang and dsTrang need at
        // least one command slot beside "Thêm".
        for (int cap = Math.min(TOI_DA, Math.max(2, tong)); cap >= 2; cap--) {
            moiTrang = cap;
            trang = Math.min(trangCu, soTrang() - 1);
            int[] dh = dsTrang();
            int ngang = 0;
            for (int i = 0; i < dh.length; i++) {
                int li = dh[i];
                String nh = li < 0 ? "Th\u00eam" : chu(li);
                ngang = Math.max(ngang, ChuDe.rong(nh, 1));
            }
            int dht = Math.max(ChuDe.dt() ? 170 : 140, Math.min(ChuDe.dt() ? 260 : 220, ngang + ic + 30));
            if (td != null) {
                dht = Math.max(dht, Math.min(ChuDe.dt() ? 300 : 260, ChuDe.rong(td, 0) + (coIcon ? icVuong + 30 : 36)));
            }
            int vn = dh.length, tn = 1;
            // When one column would overflow the usable height, split into two columns with the
            // first column holding the larger half.
            if (ht + vn * (rh + g3) + 6 > (maxY - minY) - 4 && dh.length > 1) {
                vn = (dh.length + 1) / 2;
                tn = 2;
            }
            int vuaT = tn * dht + (tn - 1) * g3 + 12;
            int vuaC = ht + vn * (rh + g3) - g3 + 8;
            int[] cand = viTri(vuaT, vuaC, minX, minY, maxX, maxY);
            // Even if one column fits vertically, a two-column box is shorter and may dodge the
            // HUD, so it is kept only when strictly less overlap.
            if (cand[3] > 0 && tn == 1 && dh.length > 1) {
                int cot = (dh.length + 1) / 2;
                int tw = dht * 2 + g3 + 12, th = ht + cot * (rh + g3) - g3 + 8;
                int[] hai = viTri(tw, th, minX, minY, maxX, maxY);
                if (hai[3] < cand[3]) {
                    vn = cot; vuaT = tw; vuaC = th; cand = hai;
                }
            }
            // Strict less-than keeps the larger cap on ties, because caps are tried from most to
            // fewest.
            if (cand[3] < diemT) {
                moTot = cap; dhRe = dht; dhV = dh; vt = cand; vua = vuaT; rut = vuaC; diemT = cand[3]; hday = vn;
            }
            // Stop at the first layout with zero HUD overlap, which is the largest cap that fits
            // cleanly; a single command has nothing to try.
            if (cand[3] == 0 || tong <= 1) break;
        }
        moiTrang = moTot;
        trang = Math.min(trangCu, soTrang() - 1);
        // dhV is non-null here because the loop runs at least once (cap starts at 2 or more); chon
        // is clamped into the chosen page.
        chon = Math.min(chonCu, Math.max(0, dhV.length - 1));
        int sx = vt[0], sy = vt[1];
        VUA_VE[0] = sx; VUA_VE[1] = sy; VUA_VE[2] = vua; VUA_VE[3] = rut;

        // The arrow is drawn only when the actor lies horizontally outside the box; its y is
        // clamped to 14 px inside the box edges.
        if (mx >= 0 && (mx < sx || mx > sx + vua)) {
            // mũi tên bên trái/phải hộp, chỉ về phía actor
            int syy = Math.max(sy + 14, Math.min(sy + rut - 14, my));
            g.setColor(1773062);
            if (mx < sx) {
                int tx = sx + 2;
                g.fillTriangle(sx - 8, syy, tx, syy - 8, tx, syy + 8);
                g.setColor(15910222);
                g.fillTriangle(sx - 5, syy, tx, syy - 5, tx, syy + 5);
            } else {
                int txx = sx + vua - 2;
                g.fillTriangle(sx + vua + 8, syy, txx, syy - 8, txx, syy + 8);
                g.setColor(15910222);
                g.fillTriangle(sx + vua + 5, syy, txx, syy - 5, txx, syy + 5);
            }
        }

        // Vỏ hộp: khung ảnh, nếu không có thì vẽ khối mặc định.
        KhungNro.bong(g, sx, sy, vua, rut);
        if (!KhungNro.ve(g, KhungNroBang.HOP, sx, sy, vua, rut)) {
            GiaoDien.khoi(g, sx, sy, vua, rut, 4, 1773062);
            GiaoDien.khoi(g, sx + 2, sy + 2, vua - 4, rut - 4, 3, 15917236);
        }

        Font.nenSang = true;
        if (coIcon) {
            int bx = sx + 7, by = sy + 6;
            if (!KhungNro.ve(g, KhungNroBang.O_CHON, bx, by, icVuong, icVuong)) {
                GiaoDien.khoi(g, bx, by, icVuong, icVuong, 3, 15910222);
            }
            int ccx = bx + 4, ccy = by + 4, icN = icVuong - 8;
            // Saves the clip so the portrait, cut to the inner icon square, cannot spill out, then
            // restores it.
            int cx0 = g.getClipX(), cy0 = g.getClipY(), cw0 = g.getClipWidth(), ch0 = g.getClipHeight();
            g.clipRect(ccx, ccy, icN, icN);
            PokeBody.paintChanDung(g, dexNpc, false, bx + icVuong / 2, by + icVuong / 2 + 1, icN);
            Canvas.resetTrans(g);
            g.setClip(cx0, cy0, cw0, ch0);
            int tx0 = bx + icVuong + 6, tw = sx + vua - 8 - tx0, ty = by + (icVuong - plus) / 2;
            ChuDe.bien(g, tx0, ty, tw, plus);
            ChuDe.chuVienGiua(g, ChuDe.cat(td, 0, tw - 24), tx0 + tw / 2, ty, plus, 0, 16777215, 1773062, 2);
        } else if (td != null) {
            int w = Math.min(vua - 16, ChuDe.rong(td, 0) + 40);
            int tx = sx + (vua - w) / 2, ty = sy + 6;
            ChuDe.bien(g, tx, ty, w, plus);
            ChuDe.chuVienGiua(g, ChuDe.cat(td, 0, w - 24), sx + vua / 2, ty, plus, 0, 16777215, 1773062, 2);
        }

        for (int i = 0; i < dhV.length; i++) {
            int li = dhV[i];
            // hday is items per column: hang picks the column (x) and cot the row (y), despite the
            // names.
            int hang = i / hday, cot = i % hday;
            int x = sx + 6 + hang * (dhRe + g3);
            int y = sy + ht + cot * (rh + g3);
            nutLenh(g, x, y, dhRe, rh, li < 0 ? "Th\u00eam" : chu(li), i == chon, new IAction() {
                @Override
                public void perform() {
                    // li is the -1 "Thêm" marker: advance and wrap the page, resetting the
                    // selection to the first item.
                    if (li < 0) {
                        trang = (trang + 1) % soTrang();
                        chon = 0;
                    } else lam(li);
                }
            }, i);
            if (cham != null && li >= 0 && li < cham.length && cham[li]) {
                ChuDe.cham(g, x + dhRe - 10, y + rh / 2);
            }
        }
    }

    /**
     * Chọn góc trên-trái cho hộp w×h: giữa ngang, thử vài vị trí dọc và lấy vị trí ít đè HUD
     * và actor nhất. Trả {x, y, chỉ số ứng viên, diện tích đè HUD}.
     */
    int[] viTri(int w, int h, int minX, int minY, int maxX, int maxY) {
        // Vùng HUD: {tên, {x, y, rộng, cao}}; né chúng để menu không che HUD.
        Object[][] vungHr = null;
        try {
            if (HudRong.bat() && Canvas.gameScr != null) vungHr = HudRong.cacVung(Canvas.gameScr);
        } catch (Throwable ignored) {}
        boolean coChuot = (mx >= 0 && mx < Canvas.w && my >= 0 && my < Canvas.h);
        int px = coChuot ? mx : Canvas.hw;
        int py = coChuot ? my : maxY - h / 2;
        int nen = Math.max(minX + 2, Math.min(maxX - 2 - w, (Canvas.w - w) / 2)); // ưu tiên giữa ngang
        int[] ys = new int[7];
        int yGiua = (minY + maxY - h) / 2, buoc = h / 3;
        ys[0] = yGiua; ys[1] = yGiua - buoc; ys[2] = yGiua + buoc;
        ys[3] = py - 30 - h; ys[4] = py + 20;
        ys[5] = minY + 2; ys[6] = maxY - 2 - h;
        int tot = -1; long diem = Long.MAX_VALUE;
        int chonY = ys[0]; long chonAn = 0;
        for (int k = 0; k < ys.length; k++) {
            // Every candidate is clamped between ys[5] (top) and ys[6] (bottom), so those two also
            // serve as bounds.
            int y = Math.max(ys[5], Math.min(ys[6], ys[k]));
            long an = 0;
            for (int r = 0; vungHr != null && r < vungHr.length; r++) {
                String key = (String) vungHr[r][0];
                if ("ten_chieu".equals(key) || "muc_tieu".equals(key)) continue; // bỏ qua tên chiêu / thanh mục tiêu
                int[] v = (int[]) vungHr[r][1];
                int iw = Math.min(nen + w, v[0] + v[2]) - Math.max(nen, v[0]);
                int ih = Math.min(y + h, v[1] + v[3]) - Math.max(y, v[1]);
                if (iw > 0 && ih > 0) an += (long) iw * ih;
            }
            // Phạt vị trí che lên actor.
            long phat = (coChuot && px >= nen - 8 && px <= nen + w + 8 && py >= y - 8 && py <= y + h + 8) ? 400L : 0L;
            int lech = Math.abs(y - yGiua);
            // HUD overlap plus the actor penalty dominates through the factor 1000; distance from
            // the vertical centre then breaks ties, and k breaks any remaining tie toward earlier
            // candidates.
            long diemY = (an + phat) * 1000L + lech + k;
            if (diemY < diem) {
                diem = diemY; tot = k; chonY = y; chonAn = an;
            }
        }
        // Overlap is a long area; it is capped at Integer.MAX_VALUE so the int result cannot wrap.
        return new int[]{ nen, chonY, tot, (int) Math.min(Integer.MAX_VALUE, chonAn) };
    }

    /** Chữ hiển thị của lệnh. */
    String chu(int idx) {
        Command c = (Command) lenh.elementAt(idx);
        return c.caption == null ? "" : ChuPokemon.D(c.caption);
    }

    /** {icon, màu icon} cho lệnh, theo từ khoá dài nhất khớp trong chữ lệnh. */
    static int[] bieuLenh(String caption) {
        String s = ChuPokemon.thuong(caption == null ? "" : caption);
        String[] chuTu = new String[] {
            "n\u00f3i chuy\u1ec7n", "tr\u00f2 chuy\u1ec7n", "h\u1ecfi", "nh\u1eafn", "chat",
            "mua", "b\u00e1n", "c\u1eeda h\u00e0ng", "nhi\u1ec7m v\u1ee5", "giao d\u1ecbch", "\u0111\u1ed5i",
            "\u0111\u1ed9i", "nh\u00f3m", "b\u1ea1n", "th\u00eam", "th\u00f4ng tin", "xem",
            "pk", "\u0111\u1ea5u", "th\u00e1ch", "h\u1ed3i", "d\u1ecbch chuy\u1ec3n", "\u0111i t\u1edbi",
            "b\u1ea3n \u0111\u1ed3",
            "nh\u1eadn", "qu\u00e0", "h\u1ecdc", "chi\u00eau",
            "g\u1eedi", "tho\u00e1t", "hu\u1ef7", "h\u1ee7y",
            "h\u1ed9p th\u01b0", "giftcode"
        };
        int[][] bieu = new int[][] {
            {13, 3106500}, {13, 3106500}, {13, 3106500}, {13, 3106500}, {13, 3106500},
            {8, 15238686}, {8, 15238686}, {8, 15238686},
            {2, 15910222},
            {46, 15238686}, {46, 15238686},
            {5, 3577390}, {5, 3577390}, {5, 15690387},
            {12, 8750478},
            {47, 3106500}, {47, 3106500},
            {6, 13120032}, {6, 13120032}, {6, 13120032},
            {14, 3577390},
            {3, 15238686}, {3, 15238686}, {3, 15238686},
            {27, 9067026}, {27, 9067026},
            {26, 9333736}, {26, 9333736},
            {9, 3106500},
            {50, 8750478}, {50, 8750478}, {50, 8750478},
            {9, 3106500},
            {27, 9067026}
        };
        // Lệnh vào hang bị khoá có icon riêng.
        if (KhoaMap.laHangKhoa(caption)) return new int[]{55, 8750478};
        // With no keyword match the default icon is used. The longest matching keyword wins, so a
        // longer phrase overrides a shorter one it contains; chuTu and bieu must stay
        // index-aligned.
        int[] best = {0, 13120032}; int bl = 0;
        for (int i = 0; i < chuTu.length; i++) {
            if (chuTu[i].length() > bl && s.indexOf(chuTu[i]) >= 0) { best = bieu[i]; bl = chuTu[i].length(); }
        }
        return best;
    }

    /** Một nút lệnh kèm icon. */
    static void nutLenh(Graphics g, int x, int y, int w, int h, String text, boolean chon, Object hd, int idx) {
        boolean nhan = (hd != null) && Bang.dangAn(g, x, y, w, h);
        int dich = nhan ? 1 : 0;
        // 6 = nút đang chọn, 19 = nút đang nhấn, 18 = nút thường.
        int kh = chon && !nhan ? 6 : (nhan ? 19 : 18);
        if (!nhan) KhungNro.bong(g, x, y, w, h);
        if (!KhungNro.ve(g, kh, x, y, w, h)) {
            GiaoDien.khoi(g, x, y, w, h, 3, chon ? 15910222 : 1773062);
            GiaoDien.khoi(g, x + 1, y + 1, w - 2, h - 2, 2, nhan ? 14862740 : 15917236);
        }
        int dexIcon = Math.min(h - 6, 16);
        int[] e = bieuLenh(text);
        int cgIconX = x + 8 + dexIcon / 2;
        int cgIconY = y + h / 2 + dich;
        if (!KhungNro.iconGiua(g, e[0], cgIconX, cgIconY, 1, -1)) {
            BieuTuong.ve(g, e[0], cgIconX - dexIcon / 2, cgIconY - dexIcon / 2, dexIcon, e[1], 15917236);
        }
        int chirx = x + dexIcon + 16;
        ChuDe.chuGiua(g, ChuDe.cat(text, 1, w - dexIcon - 26),
                     chirx, y + dich, h, 1, e[0] == 55 ? 11045478 : 3810322, 0);
        VungCham.them(g, x, y, w, h, hd, "lenh-" + idx);
    }

    @Override
    public void keyPress(int k) {
        int[] ds = (lenh == null) ? new int[0] : dsTrang();
        // lên: -1 / phím 2; xuống: -2 / phím 8; chọn: -5 / Enter / phím 5; thoát: phím mềm / Esc
        if (k == -1 || k == 50) {
            // Adding ds.length before subtracting keeps the index non-negative, so going up from
            // the first item wraps to the last; max(1, …) avoids modulo by zero on an empty list.
            chon = (chon + ds.length - 1) % Math.max(1, ds.length);
        } else if (k == -2 || k == 56) {
            chon = (chon + 1) % Math.max(1, ds.length);
        } else if (k == -5 || k == '\n' || k == '\r' || k == 53) {
            // chon can point past an empty list; the guard stops an index out of bounds.
            if (chon < ds.length) {
                int li = ds[chon];
                if (li < 0) {
                    trang = (trang + 1) % soTrang();
                    chon = 0;
                } else lam(li);
            }
        } else if (k == -7 || k == -6 || k == 27) {
            dong();
        }
    }

    @Override
    public void update() {}
}
