/*
 * Builds and draws the player's inventory grid, in a full layout (ve) and a compact one (veGon).
 * ds gathers the entries for the chosen filter from equipment, potions, locked and normal gems,
 * shop items and quest items, and caches one list keyed by a fingerprint of those sources. Each
 * draw lays out the filter chips at the top and the wallet with the used/capacity label at the
 * bottom. It then fills the space between them with a scrollable grid of item, empty and locked
 * slots through Bang.danhSach. Slot rectangles from the last draw are kept in static arrays so
 * chuotPhai can hit-test right clicks. Taps go through bamO, and a pending single tap is delivered
 * by capNhatCho at the start of the next draw.
 */
package game.pokemon;

import game.model.Char;
import game.model.GemTemp;
import game.model.GemTemplate;
import game.model.IAction;
import game.model.ItemInInventory;
import game.model.ItemQuest;
import game.model.ItemTemplate;
import game.model.MainChar;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.Font;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Inventory grid: filter tabs, a scrollable grid of slots and a wallet row.
 */
public final class LuoiTui {

    /**
     * Callback that receives the object of the slot that was tapped.
     */
    public interface Bam { void bam(Object item); }
    private LuoiTui() {}

    /**
     * Size of the hit-test arrays and the name caches; slots past 160 are still drawn but not
     * recorded for right clicks, and tenO builds their names fresh.
     */
    private static final int SO_O = 160;
    /**
     * Pending single tap: choBam is the callback, choMon the tapped object and choLuc the time of
     * the tap; capNhatCho fires it after 300 ms and bamO treats a repeat within 350 ms as a double
     * tap.
     */
    private static Bam choBam;
    private static Object choMon;
    private static long choLuc;

    /**
     * Yields null while no game screen exists, so every caller below has to tolerate a null
     * MainChar.
     */
    static MainChar mc() { return Canvas.gameScr == null ? null : Canvas.gameScr.mainChar; }

    /**
     * True when the gem is in the locked gem list; membership uses Vector.contains, so it is
     * decided by equals.
     */
    public static boolean laKhoa(Object o) {
        return o instanceof GemTemplate && MainChar.gemItemKhoa != null && MainChar.gemItemKhoa.contains(o);
    }
    /**
     * veO tests this before laKhoa, so an object found in both lists is drawn with the shop icon.
     */
    public static boolean laDacBiet(Object o) {
        return o instanceof GemTemplate && MainChar.shopItem != null && MainChar.shopItem.contains(o);
    }
    /** Number of occupied slots; quest items (int[]) do not count. */
    public static int soDung() {
        // Always counts from the all-filter list, which replaces the single cached list; calling
        // ds(k) for another filter afterwards rebuilds that list again.
        Vector v = ds(LOC_TAT_CA); int n = 0;
        for (int i = 0; i < v.size(); i++) if (!(v.elementAt(i) instanceof int[])) n++;
        return n;
    }

    /**
     * Filter codes; each one indexes LOC, LOC_NGAN and ICON_LOC, which all hold five entries.
     */
    public static final int LOC_TAT_CA = 0, LOC_DO = 1, LOC_THUOC = 2, LOC_NGUYEN_LIEU = 3, LOC_KHAC = 4;
    public static final String[] LOC = {"Tất cả", "Trang bị", "Thuốc", "Nguyên liệu", "Khác"};
    /**
     * OX, OY, OS and OM are parallel: the screen position, size and object of each item slot drawn
     * in the last pass, valid for the first soO entries.
     */
    private static final int[] OX = new int[SO_O];
    private static final int[] OY = new int[SO_O];
    private static final int[] OS = new int[SO_O];
    private static final Object[] OM = new Object[SO_O];
    private static int soO;
    /**
     * Context of the last draw, passed to TheVatPham.nhanh when a quick view opens.
     */
    private static int nguCanhVe;
    /**
     * Time of the last grid draw; chuotPhai ignores clicks that come more than 400 ms later.
     */
    private static long luoiLuc;
    /**
     * Number of locked slots drawn in the last pass.
     */
    public static int soKhoaVe;
    /**
     * Per-index caches of the slot names "tui-"+i and "tui-khoa-"+i, so the strings are not
     * rebuilt every frame.
     */
    private static final String[] TEN_TUI = new String[SO_O];
    private static final String[] TEN_KHOA = new String[SO_O];
    /**
     * Fills the cache lazily, so prefix "tui-" and index 3 gives "tui-3" once and then reuses it;
     * an index outside the cache gets a new string on every call.
     */
    static String tenO(String up, String[] cache, int i){
        if (i<0 || i>=cache.length) return up+i; String s=cache[i]; if (s==null) cache[i]=s=up+i; return s;
    }

    /**
     * The list built by the last ds call; it is never changed after it is returned, and a rebuild
     * creates a new Vector.
     */
    private static Vector dem;

    /** Items for a filter; the result is cached until the fingerprint of the sources changes. */
    public static Vector ds(int loc) {
        // Each source is reduced to one int by Bang.vanTay; a null MainChar contributes 0 for
        // potions.
        MainChar M = mc();
        int qc = Bang.vanTay(Char.inventory), g = Bang.vanTay(MainChar.gemItem),
             gk = Bang.vanTay(MainChar.gemItemKhoa), sp = Bang.vanTay(MainChar.shopItem),
             m = M == null ? 0 : Bang.vanTay(M.potions);
        // Combines the data version, the filter and the six source fingerprints with a
        // multiply-by-31 hash, so switching filters changes the key and forces a rebuild.
        int vt = (((((((TrangThaiNguoiChoi.phienBan * 31 + loc) * 31 + qc) * 31 + g) * 31 + gk) * 31
                   + sp) * 31) + m) * 31 + Bang.vanTay(MainChar.itemQuest);
        // khoa starts at 1 while dem is null, so the first call always builds.
        if (dem != null && vt == khoa) return dem;
        Vector v = new Vector();
        boolean tc = loc == LOC_TAT_CA;
        if (tc || loc == LOC_DO) if (Char.inventory != null)
            for (int i = 0; i < Char.inventory.size(); i++) v.addElement(Char.inventory.elementAt(i));
        // Potion index 0 is skipped; each potion kind with a positive count becomes an Integer
        // index, and veO reads the count from M.potions again when it draws.
        if (tc || loc == LOC_THUOC) if (M != null && M.potions != null)
            for (int p = 1; p < M.potions.length; p++) if (M.potions[p] > 0) v.addElement(new Integer(p));
        if (tc || loc == LOC_NGUYEN_LIEU) {
            // Locked gems come before normal gems in the list.
            Vector[] nl = {MainChar.gemItemKhoa, MainChar.gemItem};
            for (int b = 0; b < 2; b++)
                for (int i = 0; nl[b] != null && i < nl[b].size(); i++) v.addElement(nl[b].elementAt(i));
        }
        if (tc || loc == LOC_KHAC) {
            for (int i = 0; MainChar.shopItem != null && i < MainChar.shopItem.size(); i++)
                v.addElement(MainChar.shopItem.elementAt(i));
            // Quest items appear only under the Khac filter, not under the all-filter; they are
            // wrapped as int[]{q} so veO can tell them apart from potion Integers and soDung can
            // skip them.
            if (MainChar.itemQuest != null && loc == LOC_KHAC)
                for (int q = 0; q < MainChar.itemQuest.length; q++)
                    if (MainChar.itemQuest[q] > 0) v.addElement(new int[]{q});
        }
        dem = v; khoa = vt;
        return v;
    }


    /** Fires a pending single tap once the double-tap window has passed. */
    static void capNhatCho() {
        // Runs only at the start of ve and veGon, so a single tap is delivered on the first draw
        // at least 300 ms after it; choMon is cleared before the callback, so the tap cannot fire
        // twice.
        if (choMon != null && System.currentTimeMillis() - choLuc >= 300L) {
            Object o = choMon; choMon = null; Bam b = choBam; if (b != null) b.bam(o);
        }
    }
    /**
     * When true, veO leaves out the count on potion slots.
     */
    static boolean boSo;
    /**
     * Layout values published for other code: the compact grid's columns, rows and chip height,
     * and the top and height of the grid from the last draw of either layout.
     */
    public static int gonCot, gonHang, gonCaoDau, hLuoi, yLuoi;
    /**
     * Rectangles {x, y, width, height} of the chip row, the grid and the wallet in the compact
     * layout.
     */
    public static final int[] GON_CHIP=new int[4], GON_LUOI=new int[4], GON_VI=new int[4];
    /**
     * Slot size: Bang.co(26) or a floor of 32 when ChuDe.dt() is true and 28 when it is false,
     * whichever is larger.
     */
    public static int coO() {
        return Math.max(Bang.co(26), ChuDe.dt() ? 32 : 28);
    }
    /**
     * Fingerprint that dem was built for.
     */
    private static int khoa = 1;
    /**
     * Index of the first chip shown when the compact chip row is paged; locChip remembers the last
     * selected filter and starts at -1, so the first paged draw counts as a filter change.
     */
    static int trangChip;
    private static int locChip = -1;
    /**
     * Chip level used in the last compact draw: 0 to 2 as in rongChip, or 4 when the row is paged.
     */
    public static int gonMucNhan;
    /**
     * Icon ids passed to BieuTuong.ve, one per filter.
     */
    static final int[] ICON_LOC = {1, 21, 14, 28, 52};
    public static final String[] LOC_NGAN = {"Tất cả", "Đồ", "Thuốc", "N.liệu", "Khác"};

    private static void setFontBright() { Font.nenSang = true; }

    /**
     * Full layout: tabs or chips, then the wallet row, then the grid in the remaining height.
     */
    public static void ve(Graphics g, Cuon cuon, int vx, int vy, int vw, int vh,
                          int locHien, Vector ds, boolean khungTuiDo,
                          Object chon, Object[] chipTheLoai, Bam bam, int nguCanh) {
        // Delivers any pending single tap before this frame is drawn.
        capNhatCho();
        int ach = Bang.cach();
        // Falls back to a plain bordered box when the frame cannot be drawn.
        if (!KhungNro.ve(g, KhungNroBang.THE, vx, vy, vw, vh)) GiaoDien.khoi(g, vx, vy, vw, vh, 3, 0xC9A46A);
        setFontBright();
        MainChar M = mc();
        int y0 = vy + 5;
        int sucChua = TrangThaiNguoiChoi.sucChua(M);
        int caoChip = Bang.caoTab();
        int yDuoiChip;
        // Segmented tabs are used only when each of the five tabs gets at least VungCham.MIN + ach
        // + 4 px; otherwise Bang.hangChip draws chip rows whose returned height pushes the grid
        // down.
        if (chipTheLoai != null && ((vw - 10) / LOC.length) >= VungCham.MIN + ach + 4) {
            Bang.ranhTab(g, vx + 4, y0 + caoChip - 2, vw - 8);
            Bang.tienToTab = "loc-";
            Bang.phanDoan(g, vx + 5, y0, vw - 10, caoChip, LOC, locHien, chipTheLoai);
            yDuoiChip = y0 + caoChip + ach;
        } else if (chipTheLoai != null) {
            int hc = Bang.hangChip(g, vx + 6, y0, vw - 12, LOC, locHien, chipTheLoai);
            yDuoiChip = y0 + hc + ach;
        } else {
            // Without chips the tab height is still reserved, so the grid starts at the same
            // place.
            yDuoiChip = y0 + caoChip + ach;
        }
        String nhan = soDung() + "/" + sucChua;
        // Width of the capacity box: the label width plus 16 px of padding.
        int rWal = ChuDe.rong(nhan, 4) + 16;
        int wVi = vw - 10 - rWal - ach;
        ViTien.boKhoa = false;
        // Wallet rows needed at this width with locked currencies shown.
        int rowsVi = ViTien.soDong(wVi);
        // Too little room left for two grid rows: redo the wallet without locked currencies.
        if (rowsVi > 1) {
            // Space left between the chips and a multi-row wallet; with coO() 28 and ach 4 it must
            // be at least 64 px after one gap, or the locked currencies are dropped and the rows
            // counted again.
            int caoViK2 = ViTien.cao() * rowsVi + (rowsVi - 1) * ach;
            int yViK2 = vy + vh - 5 - caoViK2;
            int tonLd2 = yViK2 - yDuoiChip;
            if (tonLd2 - ach < (coO() + ach) * 2) {
                ViTien.boKhoa = true;
                rowsVi = ViTien.soDong(wVi);
            }
        }
        int caoVi = ViTien.cao() * rowsVi + (rowsVi - 1) * ach;
        int yVi = vy + vh - 5 - caoVi;
        ViTien.hang(g, vx + 5, yVi, wVi, caoVi);
        // Reset so that other users of ViTien see locked currencies by default.
        ViTien.boKhoa = false;
        int cx = vx + vw - 5 - rWal;
        // The capacity box turns to the alert colour once used slots reach capacity.
        GiaoDien.khoiPixel(g, cx, yVi, rWal, caoVi, soDung() >= sucChua ? 0xC83220 : 0x5C2E12);
        ChuDe.chuVienGiua(g, nhan, vx + vw - 5 - rWal / 2, yVi, caoVi, 4, 0xFFFFFF, 0x1B0E06, 2);
        int slot = coO(), step = slot + ach;
        int gx = vx + 6, gw = vw - 12;
        // Columns that fit: with gw 300, slot 28 and ach 4, step is 32 and (300 + 4) / 32 gives 9.
        int colsT = Math.max(1, (gw + ach) / step), viTri = 0, vien = 0;
        int n = ds.size();
        int tran = TrangThaiNguoiChoi.tran(M);
        // Grid height between the chips and the wallet; colBoxT is the number of whole rows
        // visible in it.
        int caoDay = yVi - ach - yDuoiChip;
        int cot = colsT, colBoxT = Math.max(1, (caoDay + ach) / step);
        int daCo = khungTuiDo ? soDung() : n;
        // In the bag frame, viTri is the empty slots still free under capacity and vien the locked
        // slots between capacity (or the count, if larger) and the maximum; capacity 40, 30 used
        // and maximum 60 gives 10 empty and 20 locked.
        if (khungTuiDo) {
            viTri = Math.max(0, sucChua - daCo);
            vien = Math.max(0, tran - Math.max(sucChua, daCo));
        }
        soKhoaVe = vien;
        // Total cells, rounded up to whole rows and never fewer than the visible area: 30 + 10 +
        // 20 = 60 on 9 columns rounds to 63, which is more than the 5 × 9 = 45 visible.
        int cap = Math.max(((n + viTri + vien + cot - 1) / cot) * cot, colsT * colBoxT);
        int needRows = (cap + cot - 1) / cot;
        // Cells [0, n) hold items, [n, khoaTu) are empty, [khoaTu, khoaDen) are locked, and
        // anything after is empty filler.
        int khoaTu = n + viTri, khoaDen = n + viTri + vien;
        int rongLuoi = cot * step - ach;
        // Centres the grid horizontally inside the panel.
        int gx0 = gx + (gw - rongLuoi) / 2;
        // The hit-test buffer is restarted on every draw, so it only reflects the slots drawn this
        // frame.
        nguCanhVe = nguCanh; luoiLuc = System.currentTimeMillis(); soO = 0;
        final int chot = n, chotGx0 = gx0, chotTong = cap, chotCot = cot, chotKhoaTu = khoaTu, chotKhoaDen = khoaDen;
        Bang.Hang hang = new Bang.Hang() {
            @Override
            public void ve(Graphics gg, int i, int cx, int oy, int cw, int ch) {
                for (int j = 0; j < chotCot; j++) {
                    int oi = i * chotCot + j;
                    if (oi >= chotTong) break;
                    int ox = chotGx0 + j * (slot + Bang.cach());
                    if (oi < chot) {
                        Object o = ds.elementAt(oi);
                        final Object chotO = o;
                        // Selection is by identity with chon; the slot's action goes through bamO
                        // for double-tap handling.
                        LuoiTui.veO(gg, o, ox, oy, slot, o == chon, new IAction() { public void perform(){ bamO(chotO, bam); } }, tenO("tui-", TEN_TUI, oi));
                        // Adds the graphics translation so the stored rectangle is in screen
                        // coordinates, matching the click positions given to chuotPhai.
                        if (soO < SO_O) { OX[soO]=ox + gg.getTranslateX(); OY[soO]=oy + gg.getTranslateY(); OS[soO]=slot; OM[soO]=o; soO++; }
                    } else if (oi >= chotKhoaTu && oi < chotKhoaDen) Bang.oKhoa(gg, ox, oy, slot, new IAction() { public void perform(){ hoiMoRong(); } }, tenO("tui-khoa-", TEN_KHOA, oi));
                    else Bang.oDo(gg, ox, oy, slot, false, false, null, null);
                }
            }
        };
        Bang.danhSach(g, cuon, gx0 - 1, yDuoiChip, rongLuoi + 12, caoDay, needRows, slot, hang);
        // The empty-state message is shown only in the filtered view, where chips are present.
        if (n == 0 && chipTheLoai != null)
            dongTrong(g, vx + 14, yDuoiChip + Math.min(caoDay / 3, step * 2), vw - 28, locHien);
        yLuoi = yDuoiChip; hLuoi = caoDay;
    }

    /**
     * Compact chip height: at least 18 px or the font height plus 6, passed through Bang.co.
     */
    public static int caoChipGon() { return Bang.co(Math.max(18, ChuDe.cao(1) + 6)); }
    /**
     * Height of the compact frame: chip row, two gaps, wallet row and 8 px of padding.
     */
    public static int caoKhungGon(int caoNd) {
        int A = Bang.cach();
        return caoChipGon() + 4 + A + A + ViTien.cao() + 4;
    }

    /** Chip width per level: 0 full label, 1 short label, 2 icon (plus short label when selected), else icon only. */
    static int rongChip(int cap, int idx, int locHien, int caoChip) {
        // Every chip is at least the touch minimum or the chip height, whichever is larger.
        int pad = coIconChip(caoChip), toiThieu = Math.max(VungCham.MIN, caoChip);
        if (cap == 0) return Math.max(toiThieu, ChuDe.rong(LOC[idx], 1) + 14);
        if (cap == 1) return Math.max(toiThieu, ChuDe.rong(LOC_NGAN[idx], 1) + 12);
        if (cap == 2 && idx == locHien) return Math.max(toiThieu, pad + 4 + ChuDe.rong(LOC_NGAN[idx], 1) + 12);
        // Icon-only chips are the icon size plus 8 px; at level 2 the selected chip also carries
        // its short label.
        return Math.max(toiThieu, pad + 8);
    }

    /**
     * Icon size is 16 px for each full 24 px of height after 4 px of padding, with a minimum of
     * 16: height 28 gives 16 and height 52 gives 32.
     */
    static int coIconChip(int caoChip) { return Math.max(1, (caoChip - 4) / 24) * 16; }
    static String muiTen(boolean phai) {
        // Uses single angle quotation marks when ChuUI.bo is set, ASCII arrows otherwise.
        if (ChuUI.bo != null) return phai ? "\u203A" : "\u2039";
        return phai ? ">" : "<";
    }

    static int rongMuiTen(int caoChip) {
        return Math.max(Math.max(VungCham.MIN, caoChip), ChuDe.rong(muiTen(true), 1) + 14);
    }

    /**
     * Picks the most verbose chip level whose total width, gaps included, fits wUsable.
     */
    static void hangChipGon(Graphics g, int vx, int y, int wUsable, int caoChip, int locHien, Object[] chipTheLoai) {
        int ach = Bang.cach(), n = LOC.length, cap = 0, w = 0, dau = 0, cuoi = n;
        // A break leaves cap at the first level that fits; if none fits, the loop ends with cap at
        // 3.
        for (cap = 0; cap < 3; cap++) {
            w = (n - 1) * ach;
            for (int i = 0; i < n; i++) w += rongChip(cap, i, locHien, caoChip);
            if (w <= wUsable) break;
        }
        // Nothing fits: page through short-label chips with arrow buttons, keeping the selected one visible.
        if (cap >= 3) {
            int isz = rongMuiTen(caoChip);
            // If the selected filter has changed and lies before the current page, the page jumps
            // back to it. The page start is then clamped to [0, n-1].
            boolean locDoi = locHien != locChip;
            locChip = locHien;
            if (locHien >= 0 && locHien < trangChip && locDoi) trangChip = locHien;
            trangChip = Math.max(0, Math.min(n - 1, trangChip));
            while (true) {
                dau = trangChip;
                // Width left on this page after reserving the left arrow, which only shows when
                // the page does not start at the first chip.
                int conLai = wUsable - (dau > 0 ? isz + ach : 0);
                cuoi = dau;
                while (cuoi < n) {
                    int rw = rongChip(1, cuoi, locHien, caoChip);
                    int sep = cuoi > dau ? ach : 0;
                    // Space for the right arrow is reserved unless this is the last chip; the
                    // first chip of a page is always taken even if it overflows, so every page
                    // shows at least one chip.
                    int arrReserve = (cuoi + 1 < n) ? isz + ach : 0;
                    if (rw + sep + arrReserve > conLai && cuoi > dau) break;
                    conLai -= rw + sep;
                    cuoi++;
                }
                // After a filter change the page moves forward until the selected chip is on it, or
                // until the page start reaches the last filter.
                if (!locDoi || locHien < cuoi || locHien < 0 || trangChip >= n - 1) break;
                trangChip++;
            }
            // Paged chips always use short labels; the width counts each arrow and chip plus one
            // gap, minus a single trailing gap.
            cap = 1;
            w = (dau > 0 ? isz + ach : 0) + (cuoi < n ? isz + ach : 0) - ach;
            for (int i = dau; i < cuoi; i++) w += rongChip(1, i, locHien, caoChip) + ach;
        }
        // 4 marks the paged row for other code reading gonMucNhan.
        gonMucNhan = (dau > 0 || cuoi < n) ? 4 : cap;
        // Number of pieces (chips and arrows) that share the leftover width.
        int nPh = 0; for (int i = dau; i < cuoi; i++) nPh++;
        if (dau > 0) nPh++; if (cuoi < n) nPh++;
        // Leftover width is spread evenly, and the first du % nPh pieces get one extra pixel: du 7
        // over 5 pieces gives +2, +2, +1, +1, +1.
        int du = Math.max(0, wUsable - w), lapDu = 0, cx = vx;
        if (dau > 0) {
            int s = rongMuiTen(caoChip) + du / nPh + (lapDu++ < du % nPh ? 1 : 0);
            final int t = dau;
            // The left arrow moves the page start back by one chip.
            veChip(g, cx, y, s, caoChip, muiTen(false), -1, false, new IAction() { public void perform() { trangChip = Math.max(0, t - 1); } }, "loc-truoc");
            cx += s + ach;
        }
        for (int i = dau; i < cuoi; i++) {
            int s = rongChip(cap, i, locHien, caoChip) + du / nPh + (lapDu++ < du % nPh ? 1 : 0);
            // When no right arrow follows, the last chip stretches to the right edge to absorb
            // rounding.
            if (i == cuoi - 1 && cuoi == n) s = Math.max(s, vx + wUsable - cx);
            boolean cuThe = i == locHien;
            // Level 0 uses full labels and level 1 short labels; level 2 shows the short label
            // only on the selected chip, beside its icon.
            String nhan = cap == 0 ? LOC[i] : (cap == 1 || (cap == 2 && cuThe) ? LOC_NGAN[i] : null);
            int icon = cap >= 2 ? ICON_LOC[i] : -1;
            Object chipObj = chipTheLoai != null ? chipTheLoai[i] : null;
            veChip(g, cx, y, s, caoChip, nhan, icon, cuThe, chipObj, Bang.tenTab("loc-", i));
            cx += s + ach;
        }
        // The right arrow jumps the page start to the first hidden chip and fills the rest of the
        // row.
        if (cuoi < n) { final int t = cuoi; veChip(g, cx, y, Math.max(rongMuiTen(caoChip), vx + wUsable - cx), caoChip, muiTen(true), -1, false, new IAction() { public void perform() { trangChip = t; } }, "loc-sau"); }
    }

    static void veChip(Graphics g, int cx, int y, int s, int caoChip, String nhan, int icon, boolean cuThe, Object chipObj, String tenChip) {
        // Only chips with a target object can show a pressed state.
        boolean nhanChipCham = chipObj != null && Bang.dangAn(g, cx, y, s, caoChip);
        int frame = cuThe ? 10 : 18;
        // The pressed look uses the next frame id; without frames a plain box is coloured by
        // selection.
        if (!KhungNro.ve(g, nhanChipCham ? frame + 1 : frame, cx, y, s, caoChip))
            GiaoDien.khoi(g, cx, y, s, caoChip, 3, cuThe ? 0xE8861E : 0xC9A46A);
        int ij = coIconChip(caoChip), bo = icon >= 0 ? ij : 0, rn = 0;
        if (nhan != null) rn = (icon >= 0 ? 4 : 0) + ChuDe.rong(nhan, 1);
        // Centres the icon and label together in the chip; a pressed chip moves its content down 1
        // px.
        int xt = cx + (s - (bo + rn)) / 2;
        if (icon >= 0) { BieuTuong.ve(g, icon, xt, y + (caoChip - ij) / 2 + (nhanChipCham ? 1 : 0), ij, 0x3A2412, 0xF2E0B4); xt += ij + 4; }
        if (nhan != null) {
            if (cuThe) ChuDe.chuVienGiua(g, nhan, xt, y + (nhanChipCham ? 1 : 0), caoChip, 1, 0xFFFFFF, 0x1B0E06, 0);
            else ChuDe.chuGiua(g, nhan, xt, y + (nhanChipCham ? 1 : 0), caoChip, 1, 0x3A2412, 0);
        }
        // Registers the touch area with its target and name, so the chip responds to taps.
        VungCham.them(g, cx, y, s, caoChip, chipObj, tenChip);
    }

    /**
     * Compact layout with a caller-chosen slot size; it also records the chip, grid and wallet
     * rectangles for other code.
     */
    public static void veGon(Graphics g, Cuon cuon, int vx, int vy, int vw, int vh,
                             int oSize, int locHien, Vector ds, boolean khungTuiDo,
                             Object chon, Object[] chipTheLoai, Bam bam, int nguCanh) {
        capNhatCho();
        int ach = Bang.cach();
        if (!KhungNro.ve(g, KhungNroBang.THE, vx, vy, vw, vh)) GiaoDien.khoi(g, vx, vy, vw, vh, 3, 0xC9A46A);
        setFontBright();
        MainChar M = mc();
        // Columns are fitted into the width minus 20 px and then centred; rNd, the grid width plus
        // 10, is shared by the chips, the wallet and the grid.
        int nd = vw - 20;
        int step = oSize + ach;
        int cot = Math.max(1, (nd + ach) / step);
        int rong = cot * step - ach;
        int gx = vx + 5 + Math.max(0, (nd - rong) / 2);
        int rNd = rong + 10;
        int yTuiDo = vy + vh - 4;
        int caoChipGon = caoChipGon(), yChipGon = vy + 4;
        gonCaoDau = caoChipGon;
        // GON_CHIP is recorded even when no chips are drawn.
        if (chipTheLoai != null) hangChipGon(g, gx, yChipGon, rNd, caoChipGon, locHien, chipTheLoai);
        GON_CHIP[0] = gx; GON_CHIP[1] = yChipGon; GON_CHIP[2] = rNd; GON_CHIP[3] = caoChipGon;

        int dl = yChipGon + caoChipGon + ach;
        int sucChua = TrangThaiNguoiChoi.sucChua(M);
        String nhan = soDung() + "/" + sucChua;
        int rWal = ChuDe.rong(nhan, 4) + 12;
        int wVi = rNd - rWal - ach;
        // The capacity label is dropped when it would crowd the wallet or push it to a second row.
        boolean coVi = (wVi - 8) >= ((ViTien.coKhoa(M) ? 3 : 2) * (VungCham.MIN + ach));
        if (!coVi) { wVi = rNd; rWal = 0; }
        int rowsVi = ViTien.soDong(wVi);
        // If the wallet with the label needs more than one row, the label is dropped and the rows
        // are counted again at full width.
        if (rowsVi > 1 && coVi) { rowsVi = ViTien.soDong(rNd); wVi = rNd; rWal = 0; coVi = false; }
        int caoVi = ViTien.cao() * rowsVi + (rowsVi - 1) * ach;
        int viY = yTuiDo - caoVi;
        ViTien.hang(g, gx, viY, wVi, caoVi);
        if (coVi) {
            int viRight = gx + rNd;
            int walX = viRight - rWal;
            GiaoDien.khoiPixel(g, walX, viY, rWal, caoVi, soDung() >= sucChua ? 0xC83220 : 0x5C2E12);
            ChuDe.chuVienGiua(g, nhan, viRight - rWal / 2, viY, caoVi, 4, 0xFFFFFF, 0x1B0E06, 2);
        }
        GON_VI[0] = gx; GON_VI[1] = viY; GON_VI[2] = rNd; GON_VI[3] = caoVi;

        int gy = dl, cao = viY - ach - gy;
        // At least one row counts as visible even when the height is too small for it.
        int hang = Math.max(1, (cao + ach) / step);
        gonCot = cot; gonHang = hang; GON_LUOI[0] = gx; GON_LUOI[1] = gy; GON_LUOI[2] = rNd; GON_LUOI[3] = cao;
        int tran = TrangThaiNguoiChoi.tran(M);
        int viTri = 0, vien = 0;

        int daCo = khungTuiDo ? soDung() : ds.size();
        // Same empty and locked slot split as in ve.
        if (khungTuiDo) { viTri = Math.max(0, sucChua - daCo); vien = Math.max(0, tran - Math.max(sucChua, daCo)); }
        soKhoaVe = vien;
        // Total cells, rounded to whole rows and at least filling the visible rows.
        int cap = Math.max(((ds.size() + viTri + vien + cot - 1) / cot) * cot, hang * cot);
        int needRows = (cap + cot - 1) / cot, kt = ds.size() + viTri, kd = ds.size() + viTri + vien;
        int truotK = gy;
        final int tuA=kt,denA=kd, slot=oSize, baseX=gx, rColsA=cot, totalO=cap, odCount=ds.size();
        nguCanhVe = nguCanh; luoiLuc = System.currentTimeMillis(); soO = 0;
        Bang.Hang hang_g = new Bang.Hang() {
            @Override
            public void ve(Graphics gg, int i, int cx, int oy, int cw, int ch) {
                for (int j = 0; j < rColsA; j++) {
                    int oi = i * rColsA + j;
                    if (oi >= totalO) break;
                    int ox = baseX + j * (slot + Bang.cach());
                    if (oi < odCount) {
                        Object o = ds.elementAt(oi);
                        final Object chotO = o;
                        LuoiTui.veO(gg, o, ox, oy, slot, o == chon, new IAction() { public void perform(){ bamO(chotO, bam); } }, tenO("tui-", TEN_TUI, oi));
                        if (soO < SO_O) { OX[soO]=ox + gg.getTranslateX(); OY[soO]=oy + gg.getTranslateY(); OS[soO]=slot; OM[soO]=o; soO++; }
                    } else if (oi >= tuA && oi < denA) {
                        Bang.oKhoa(gg, ox, oy, slot, new IAction() { public void perform(){ hoiMoRong(); } }, tenO("tui-khoa-", TEN_KHOA, oi));
                    } else Bang.oDo(gg, ox, oy, slot, false, false, null, null);
                }
            }
        };
        // Unlike ve, the scroll area starts right at the centred grid x and spans rNd.
        Bang.danhSach(g, cuon, gx, truotK, rNd, cao, needRows, slot, hang_g);
        if (ds.size() == 0 && chipTheLoai != null)
            dongTrong(g, gx, gy + Math.min(cao / 3, step * 2), rNd, locHien);
        yLuoi = gy; hLuoi = cao;
    }

    /**
     * Picks a hint for each filter; LOC_KHAC and any unknown code get the generic message.
     */
    static void dongTrong(Graphics g, int vx, int y, int vw, int locHien) {
        String msg = locHien == LOC_TAT_CA ? "Hành trang trống - nhặt đồ từ Pokémon hoang dã hoặc mua ở Poké Mart."
            : locHien == LOC_THUOC ? "Chưa có bình thuốc - mua ở Poké Mart (Chansey)."
            : locHien == LOC_DO ? "Chưa có trang bị - đánh Pokémon hoang dã hoặc mua ở cửa hàng."
            : locHien == LOC_NGUYEN_LIEU ? "Chưa có nguyên liệu - rơi từ Pokémon hoang dã, khai thác."
            : "Không có vật phẩm khác.";
        dongTrong(g, vx, y, vw, msg);
    }

    public static void dongTrong(Graphics g, int vx, int y, int vw, String msg) {
        // The text is wrapped to the box width minus 24 px, and the box height follows the line
        // count.
        String[] dong = ChuDe.ngat(msg, 1, vw - 24, 3);
        int ch = ChuDe.cao(1), cao = dong.length * ch + 10;
        if (!KhungNro.ve(g, KhungNroBang.TOOLTIP, vx, y, vw, cao)) GiaoDien.khoi(g, vx, y, vw, cao, 2, 0x2B1A10);
        for (int i = 0; i < dong.length; i++)
            ChuDe.chu(g, dong[i], vx + vw / 2, y + 5 + i * ch, 1, 0xF6E6C0, 2);
    }


    public static void veO(Graphics g, Object o, int ox, int oy, int size, boolean chon, Object sk, String key) {
        // Draws the slot background, which carries the tap action and key, then overlays content
        // by object type.
        Bang.oDo(g, ox, oy, size, true, chon, sk, key);
        // The icon area is size - 10, scaled by blk / 22 when blk is at least 22: size 32 gives
        // scale 1, and size 44 gives about 1.55.
        int tam = size / 2, tx = ox + tam, ty = oy + tam, blk = size - 10;
        if (o instanceof ItemInInventory) {
            ItemInInventory it = (ItemInInventory)o; ItemTemplate t = ManNhanVat.mau(it);
            int mh = KieuO.mauHiem(it.colorName);
            // The rarity border is skipped on the selected slot so it does not cover the selection
            // look.
            if (mh >= 0 && !chon) { g.setColor(mh); g.drawRect(ox + 1, oy + 1, size - 3, size - 3); g.drawRect(ox + 2, oy + 2, size - 5, size - 5); }
            if (t != null) Bang.icon(g, t.idIcon, tx, ty, blk >= 22 ? blk / 22f : 1f);
            if (it.plusTemplate > 0) KieuO.capCuong(g, ox + 3, oy + 3, it.plusTemplate);
            // Items with lock equal to 1 get the padlock badge.
            if (it.lock == 1) oKhoaNho(g, ox + size - 9, oy + 3);
        } else if (o instanceof Integer) {
            int p = ((Integer)o).intValue(); ManNhanVat.veThuoc(g, p, tx, ty, blk);
            MainChar M = mc();
            // The count comes from the potion array; a missing character shows no count.
            if (!boSo) soLuong(g, ox, oy, size, M == null || M.potions == null ? 0 : M.potions[p]);
        } else if (o instanceof GemTemplate) {
            GemTemplate g_t = (GemTemplate)o;
            if (laDacBiet(o)) { GemTemp st = Res.getShopByID(g_t.id); if (st != null) IconVatPham.ve(g, (short)(5500 + st.idImage), tx, ty, blk, 27); }
            else { GemTemp gm = Res.getGemByID(g_t.id); if (gm != null) IconVatPham.ve(g, (short)(6500 + gm.idImage), tx, ty, blk, 22); if (laKhoa(o)) oKhoaNho(g, ox + size - 9, oy + 3); }
            soLuong(g, ox, oy, size, g_t.number);
        } else if (o instanceof GemTemp) IconVatPham.ve(g, (short)(5500 + ((GemTemp)o).idImage), tx, ty, blk, 27);
        else if (o instanceof int[]) {
            int q = ((int[])o)[0];
            // The icon is drawn only when q has an entry in ICON_IMG; the count and marker are
            // drawn either way.
            if (q < ItemQuest.ICON_IMG.length) IconVatPham.ve(g, (short)(8000 + ItemQuest.ICON_IMG[q]), tx, ty, blk, 2);
            soLuong(g, ox, oy, size, MainChar.itemQuest[q]);
            GiaoDien.khoiPixel(g, ox + 3, oy + 3, 7, 7, 0xF2C54E);
        }
    }

    static void soLuong(Graphics g, int ox, int oy, int size, int n) {
        // Counts of 0 or 1 are not drawn; larger counts are shortened by KieuO.soGon and placed at
        // the bottom-right.
        if (n <= 1) return; String t = KieuO.soGon(n);
        ChuDe.chuVien(g, t, ox + size - 4, oy + size - 4 - ChuDe.cao(5), 5, 0xFFFFFF, 0x1B0E06, 1);
    }

    /** Small padlock badge in a slot corner. */
    static void oKhoaNho(Graphics g, int x, int y) {
        // A pixel-drawn padlock about 7 × 8 px, starting at the given corner.
        g.setColor(0x1B0E06); g.fillRect(x, y + 2, 7, 6); g.fillRect(x + 1, y, 5, 3); g.setColor(0xC8C8D0); g.fillRect(x + 2, y + 1, 3, 2);
        g.setColor(0xF2C54E); g.fillRect(x + 1, y + 3, 5, 4); g.setColor(0x1B0E06); g.fillRect(x + 3, y + 4, 1, 2);
    }

    /** On small screens a second tap within 350 ms opens the quick view; a single tap is delayed until capNhatCho. */
    static void bamO(Object o, Bam bam) {
        // Taps go straight through when ChuDe.dt() is true or for empty slots.
        if (ChuDe.dt() || o == null) { bam.bam(o); return; }
        long now = System.currentTimeMillis();
        // For example, taps on A at 0 ms and 200 ms open the quick view and drop the single tap;
        // if a draw at 310 ms already fired A, a tap at 320 ms becomes a new pending tap.
        if (choMon == o && now - choLuc < 350L) { choMon = null; TheVatPham.nhanh(o, nguCanhVe); return; }
        // A tap on a different object replaces the pending one, so the earlier single tap is never
        // delivered.
        choMon = o; choLuc = now; choBam = bam;
    }

    /** Right click on a slot drawn within the last 400 ms opens its quick view. */
    public static boolean chuotPhai(int px, int py) {
        if (System.currentTimeMillis() - luoiLuc > 400L) return false;
        // Slots are checked in draw order and the first hit wins.
        for (int i = 0; i < soO; i++) {
            Object o = OM[i];
            if (o != null && px >= OX[i] && px < OX[i] + OS[i] && py >= OY[i] && py < OY[i] + OS[i]) {
                TheVatPham.nhanh(o, nguCanhVe);
                return true;
            }
        }
        return false;
    }

    public static void hoiMoRong() {
        MainChar M = mc(); int sucChua = TrangThaiNguoiChoi.sucChua(M), tran = TrangThaiNguoiChoi.tran(M);
        // Slots to gain: oMoiVe capped by the room left, and at least 1; oMoiVe 5 with capacity 58
        // of 60 gives 2.
        final int them = Math.max(1, Math.min(TrangThaiNguoiChoi.oMoiVe, tran - sucChua));
        // A negative oDaMo is taken to mean the server does not support expanding with tickets.
        if (TrangThaiNguoiChoi.oDaMo < 0) { DungDo.bao("Máy chủ chưa hỗ trợ mở rộng hành trang bằng vé. Hỏi Kangaskhan ở thị trấn."); return; }
        if (sucChua >= tran) { DungDo.loi("Hành trang đã mở rộng tối đa (" + tran + " ô)."); return; }
        // A ticket is offered first when the player has one (request type 1); otherwise coins are
        // offered (type 2).
        if (TrangThaiNguoiChoi.soVe > 0) {
            HopXacNhan.hoi("Mở rộng hành trang", "Dùng 1 vé mở rộng hành trang (còn " + TrangThaiNguoiChoi.soVe + " vé) để mở thêm " + them + " ô (" + sucChua + " -> " + (sucChua + them) + ")?", "Dùng vé", new IAction() { public void perform() { TrangThaiNguoiChoi.guiMoRong(1); } }, null);
        } else {
            final long gia = TrangThaiNguoiChoi.giaXuMoRong;
            // A negative coin price means expansion cannot be bought now.
            if (gia < 0) { DungDo.loi("Chưa mở rộng thêm được. Vé mở rộng hành trang có ở cửa hàng đặc biệt."); return; }
            // Coins are checked again on confirmation against the current character before the
            // request is sent.
            HopXacNhan.hoiGia("Mở rộng hành trang", "Mở thêm " + them + " ô (" + sucChua + " -> " + (sucChua + them) + "). Giá tăng dần mỗi lần mở; vé mở rộng có ở cửa hàng đặc biệt.", "Mở rộng", 0, gia, new IAction() { public void perform() { MainChar m = mc(); if (m != null && m.charXu < gia) { DungDo.loi("Không đủ xu (cần " + TienTe.so(gia) + ")."); return; } TrangThaiNguoiChoi.guiMoRong(2); } });
        }
    }
}
