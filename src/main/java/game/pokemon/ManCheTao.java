/*
 * Crafting board: doc reads the server's tier rates, guaranteed-tier progress, stone count and
 * recipe list into static fields, and opens the board if it is not already showing. veNoiDung
 * draws a two-line strip with either the rates or the latest result, then the recipe list. For a
 * selected element-stone recipe it adds a picker panel for element and effect kind at the bottom.
 * cheTao sends the craft request and blocks repeats while waiting; ketQua records the result,
 * which is shown for six seconds, and clears the wait. The singleton from gI holds the selection,
 * while the data and wait state are static and shared.
 */
package game.pokemon;

import game.model.IAction;
import game.render.Canvas;
import game.render.screen.Font;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Màn chế tạo: hiện tỉ lệ theo bậc, tiến độ bảo đảm Sử thi và danh sách công thức.
 * Công thức phiên đá cho chọn một trong các hệ và một kiểu hiệu ứng trước khi chế.
 * Dữ liệu do máy chủ gửi; client dựng bảng và gửi thao tác chế tạo.
 */
public final class ManCheTao extends ManBang {
    public static ManCheTao me;

    /** Tỉ lệ theo bậc (‰), để hiển thị. */
    static String[] tenBac = {};
    /**
     * tenBac, mauBac and phanNghin are parallel per-tier arrays, with rates in per-mille.
     */
    static int[] mauBac = {};
    static int[] phanNghin = {};
    /**
     * pity is the count toward the guaranteed tier and nguong the count that guarantees it; 0 or
     * less means no guarantee is shown. daCo is the number of stones held.
     */
    static int pity, nguong, daCo;
    static Vector dsCt = new Vector();
    /**
     * False until the first datDuLieu, so the board shows a loading message instead of empty data.
     */
    static boolean coDuLieu;

    /** Một công thức chế tạo. */
    static final class CongThuc {
        /**
         * Filled by doc. nlCo and soNl are the held and needed amounts of the extra material
         * nlPhu, and a non-empty thieu blocks crafting and replaces the material line.
         */
        int idTemplate, idIcon, bac, cap, da, soNl, nlCo, xu, loi;
        String ten, nlPhu, thieu;
        boolean phienDa;
    }

    /** Hàng đang chọn, cùng hệ và kiểu đá chọn cho công thức phiên đá. */
    int chon = -1, he, kieuDa;
    /**
     * cho marks a request in flight and choLuc records when it was sent; both drive the
     * five-second guard in cheTao.
     */
    static boolean cho;
    static long choLuc;
    static String kqTen, kqBac;
    static int kqMau;
    /**
     * kqLuc stamps when the result arrived, so the strip shows it for only six seconds.
     */
    static long kqLuc;

    public static ManCheTao gI() {
        if (me == null)
            me = new ManCheTao();
        return me;
    }

    /** Đọc bảng chế tạo: tỉ lệ theo bậc, pity, số đá nâng cấp, công thức. */
    static void doc(DataInputStream d) throws IOException {
        // Reads must follow the server's field order exactly, including the unnamed bytes that are
        // read and dropped, or every later field shifts.
        int n = d.readUnsignedByte();
        String[] ten = new String[n];
        int[] mau = new int[n], pn = new int[n];
        for (int i = 0; i < n; i++) {
            d.readByte();
            ten[i] = d.readUTF();
            mau[i] = d.readByte();
            pn[i] = d.readShort();
            d.readByte();
        }
        int pity = d.readUnsignedByte();
        int nguong = d.readUnsignedByte();
        int da = d.readInt();
        int nct = d.readUnsignedByte();
        Vector ds = new Vector();
        for (int i = 0; i < nct; i++) {
            CongThuc c = new CongThuc();
            c.idTemplate = d.readShort();
            c.idIcon = d.readShort();
            c.ten = d.readUTF();
            c.bac = d.readUnsignedByte();
            c.cap = d.readUnsignedByte();
            c.da = d.readUnsignedByte();
            c.nlPhu = d.readUTF();
            c.soNl = d.readUnsignedByte();
            c.nlCo = d.readShort();
            c.xu = d.readInt();
            c.loi = d.readUnsignedByte();
            c.phienDa = d.readByte() != 0;
            c.thieu = d.readUTF();
            ds.addElement(c);
        }
        // A new table also ends any wait, so the craft buttons become active again.
        datDuLieu(ten, mau, pn, pity, nguong, da, ds);
        cho = false;
        // A refresh while the board is open keeps the selection; only opening it fresh clears it.
        if (Canvas.currentScreen != gI()) {
            gI().chon = -1;
            gI().moBang();
        }
    }

    static void datDuLieu(String[] ten, int[] mau, int[] pn, int pity, int nguong, int daCo, Vector ds) {
        tenBac = ten;
        mauBac = mau;
        phanNghin = pn;
        ManCheTao.pity = pity;
        ManCheTao.nguong = nguong;
        ManCheTao.daCo = daCo;
        dsCt = ds;
        coDuLieu = true;
    }

    /** Kết quả chế tạo: tên, bậc và màu độ hiếm của món vừa chế. */
    static void ketQua(DataInputStream d) throws IOException {
        // The leading byte and two shorts are skipped, as is the byte before the tier text.
        d.readByte();
        d.readShort();
        d.readShort();
        kqTen = d.readUTF();
        d.readByte();
        kqBac = d.readUTF();
        kqMau = d.readByte();
        kqLuc = System.currentTimeMillis();
        cho = false;
        AmThanh.phat(1);
    }

    public static void mo() {
        // Only sends operation 0 with no values; the board itself is opened by doc.
        TrangBiThem.gui(0, null, null);
    }

    @Override
    protected String tieuDe() {
        return "Chế tạo";
    }

    @Override
    protected int rongMuon() {
        return ChuDe.dt() ? 560 : 500;
    }

    @Override
    protected void lui() {
        // With a recipe selected, back only deselects it; a second back closes the board.
        if (chon >= 0) {
            chon = -1;
            return;
        }
        dong();
    }

    static String phanTram(int pn) {
        // Converts per-mille to a percent with one decimal and a comma: 125 gives "12,5%" and 300
        // gives "30%".
        int du = pn % 10;
        return (du == 0 ? "" + (pn / 10) : (pn / 10) + "," + du) + "%";
    }

    static String chuTiLe() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < tenBac.length; i++) {
            if (i > 0)
                s.append(" · ");
            s.append(tenBac[i]).append(' ').append(phanTram(phanNghin[i]));
        }
        return s.toString();
    }

    static String chuPity() {
        if (nguong <= 0)
            return "Đá nâng cấp đang có: " + daCo;
        return "Chưa ra Sử thi: " + pity + "/" + nguong + " (lần " + nguong + " chắc Sử thi) · Đá nâng cấp: " + daCo;
    }

    static String chuNguyenLieu(CongThuc c) {
        StringBuffer s = new StringBuffer("Đá ");
        // Held stones are capped at 999 for display, so 1500 held against 5 needed shows 999/5.
        s.append(Math.min(daCo, 999)).append('/').append(c.da);
        // The extra material and core parts appear only when the recipe needs them.
        if (c.soNl > 0)
            s.append(" · ").append(c.nlPhu).append(' ').append(c.nlCo).append('/').append(c.soNl);
        if (c.loi > 0)
            s.append(" · Lõi chế tạo ").append(c.loi);
        return s.toString();
    }

    @Override
    protected void veNoiDung(Graphics g, int x, int y, int w, int h) {
        int cach = Bang.cach();
        if (!coDuLieu) {
            Bang.trong(g, x, y, w, h, "Đang tải công thức...", null);
            return;
        }
        int y0 = y;
        y += 2;
        // Dải hai dòng trên cùng: tỉ lệ theo bậc (hoặc kết quả vừa chế) và tiến độ pity.
        int caoDai = ChuDe.cao(3) * 2 + 10;
        GiaoDien.khoi(g, x, y, w, caoDai, 10, 0xFBE3B4);
        // Kết quả vừa chế hiện trong 6 giây.
        if (kqTen != null && System.currentTimeMillis() - kqLuc < 6000L) {
            // The latest result replaces the rate line for 6000 ms after kqLuc. A negative rarity
            // colour falls back to a fixed dark text colour.
            int mau = KieuO.mauHiem(kqMau);
            ChuDe.chu(g, ChuDe.cat("Vừa chế: " + kqTen, 1, w - 16), x + 8, y0 + 6, 1,
                    mau >= 0 ? GiaoDien.pha(mau, 0, 2, 5) : 0x3A2412, 0);
            ChuDe.chu(g, ChuDe.cat("Bậc " + kqBac + " · " + chuPity(), 3, w - 16), x + 8,
                    y0 + 7 + ChuDe.cao(1), 3, 0x7A5634, 0);
        } else {
            ChuDe.chu(g, ChuDe.cat(chuTiLe(), 3, w - 16), x + 8, y0 + 6, 3, 0xA04A08, 0);
            ChuDe.chu(g, ChuDe.cat(chuPity(), 3, w - 16), x + 8,
                    y0 + 7 + ChuDe.cao(3), 3, 0x7A5634, 0);
        }
        // Moves past the strip so the list starts below it.
        y += caoDai + cach;
        final Vector list = dsCt;
        if (list.size() == 0) {
            Bang.trong(g, x, y, w, y0 + h - y, "Chưa có công thức", "Máy chủ chưa nạp bảng chế tạo.");
            return;
        }
        // Công thức phiên đá đang chọn: ô chọn hệ nằm ở đáy bảng, dưới danh sách.
        final CongThuc phien = chon >= 0 && chon < list.size() ? (CongThuc) list.elementAt(chon) : null;
        // The picker is first measured with tinh set to true, so the list can shrink by its height
        // plus a gap. It is then drawn after the list, at the bottom of the body.
        int caoOHe = phien != null && phien.phienDa ? veTamPhienDa(g, x, y0 + h - 2, w, phien, true) : 0;
        // Rows are taller than the standard row by one small text line plus 2, to fit the material
        // line.
        int rowH = Bang.caoHang() + ChuDe.cao(3) + 2;
        final Vector dsF = list;
        Bang.danhSach(g, ds, x, y, w, y0 + h - 2 - y - (caoOHe > 0 ? caoOHe + cach : 0), list.size(), rowH,
                new Bang.Hang() {
                    public void ve(Graphics g, int i, int x, int y, int w, int rowH) {
                        veHang(g, ((CongThuc) dsF.elementAt(i)), i, x, y, w, rowH);
                    }
                });
        if (caoOHe > 0)
            veTamPhienDa(g, x, y0 + h - 2 - caoOHe, w, phien, false);
    }

    void veHang(Graphics g, final CongThuc c, final int i, int x, int y, int w, int rowH) {
        // Clicking a row toggles its selection; clicking the selected row clears it.
        boolean chonHang = i == chon;
        Bang.hang(g, x, y, w, rowH, i, chonHang, new IAction() {
            public void perform() {
                chon = chon == i ? -1 : i;
            }
        }, "ct-" + i);
        int ic = Bang.caoHang() - 6;
        GiaoDien.khoi(g, x + 3, y + 3, ic, ic, 10, 0xE2C994);
        if (c.idIcon >= 0)
            Bang.icon(g, (short) c.idIcon, x + 3 + ic / 2, y + 3 + ic / 2, ic >= 26 ? ic / 22f : 1f);
        // A recipe is craftable only when thieu is null or empty; otherwise the missing text is
        // shown in dark red.
        boolean ok = c.thieu == null || c.thieu.length() == 0;
        int bw = Math.max(Bang.co(72), ChuDe.rong("Chế tạo", 1) + 24), bh = Bang.co(26);
        int tx = x + ic + 9, tw = w - ic - 16 - bw;
        Font.blackFont.drawString(g, GiaoDien.catChu(Font.blackFont, c.ten, tw), tx, y + 2, 0);
        Font.arialFont.drawString(g, GiaoDien.catChu(Font.arialFont,
                "Bậc " + c.bac + " · Lv." + c.cap + " · " + TienTe.so(c.xu) + " xu", tw), tx,
                y + 3 + Font.blackFont.getHeight(), 0);
        int tren = 0x7A5634, sau = 0x8E1A0E;
        ChuDe.chu(g, ChuDe.cat(ok ? chuNguyenLieu(c) : c.thieu, 3, w - 16), tx,
                y + 4 + Font.blackFont.getHeight() + Font.arialFont.getHeight(), 3,
                ok ? tren : sau, 0);
        if (!c.phienDa) {
            final CongThuc cf = c;
            int by = y + (rowH - bh) / 2;
            // The button uses style 1 only when the recipe is craftable and no request is pending,
            // and it reads "..." while waiting. Plain recipes send element -1 and kind 0.
            Bang.nut(g, x + w - bw - 6, by, bw, bh, cho ? "..." : "Chế tạo", ok && !cho ? 1 : 3,
                    new IAction() {
                        public void perform() {
                            cheTao(cf, -1, 0);
                        }
                    }, "che-" + i);
        } else {
            // Element-stone recipes do not craft from the row; this button only selects the row so
            // the picker appears.
            Bang.nut(g, x + w - bw - 6, y + (rowH - bh) / 2, bw, bh, "Chọn hệ", 0, new IAction() {
                public void perform() {
                    chon = i;
                }
            }, "chon-he-" + i);
        }
    }

    /** Vẽ ô chọn hệ cho công thức phiên đá; khi tinh là true thì chỉ trả về chiều cao. */
    int veTamPhienDa(Graphics g, int x, int y, int w, CongThuc c, boolean tinh) {
        // cot is how many tiles of width Bang.co(64), plus a gap, fit across w minus 12, with a
        // minimum of one. For example, width 500, gap 4 and 64-wide tiles give (488 + 4) / 68 = 7
        // columns.
        int cach = Bang.cach(), nut = Bang.co(22), cot = Math.max(1, (w - 12 + cach) / (Bang.co(64) + cach));
        // The row count is the element count divided by the column count, rounded up.
        int dong = (KieuO.TEN_HE.length + cot - 1) / cot, bh = Bang.co(28);
        // Height covers the padding, caption, tile grid, chip row, craft button and bottom
        // padding. It must follow the same steps as the drawing below, since the list is sized
        // from it.
        int cao = 6 + ChuDe.cao(3) + 4 + dong * (nut + cach) + nut + cach + bh + 6;
        if (tinh)
            return cao;
        Bang.the(g, x, y, w, cao);
        ChuDe.chu(g, ChuDe.cat(c.ten + ": chọn 1 trong 18 hệ (5%)", 3, w - 16), x + 8, y + 6,
                3, 0x3A2412, 0);
        int oy = y + 6 + ChuDe.cao(3) + 4, rong = (w - 12 - (cot - 1) * cach) / cot;
        for (int i = 0; i < KieuO.TEN_HE.length; i++) {
            final int he = i;
            int ox = x + 6 + (i % cot) * (rong + cach), oyy = oy + (i / cot) * (nut + cach);
            boolean sang = this.he == he;
            int nen = KieuO.mauHe(he);
            // Unselected tiles get their element colour mixed toward white so the selected one
            // stands out.
            if (!sang)
                nen = GiaoDien.pha(nen, 0xFFFFFF, 1, 3);
            GiaoDien.khoi(g, ox, oyy, rong, nut, nut / 2, nen);
            ChuDe.chuGiua(g, ChuDe.cat(KieuO.tenHe(he), 5, rong - 6), ox + rong / 2, oyy, nut,
                    5, sang ? 0xFFFFFF : 0x3A2412, 2);
            // Each tile registers a hit area that sets he, and the choice persists on the instance
            // across frames.
            Bang.dangKy(g, ox, oyy, rong, nut, new IAction() {
                public void perform() {
                    ManCheTao.this.he = he;
                }
            }, "he-" + i);
        }
        y = oy + dong * (nut + cach);
        // The two chip labels name the effect kinds, and the chosen index is stored in kieuDa as 0
        // or 1.
        String[] buff = { "+5% sát thương hệ " + KieuO.tenHe(he), "−5% sát thương nhận từ hệ " + KieuO.tenHe(he) };
        Object[] hd = new Object[buff.length];
        for (int i = 0; i < hd.length; i++) {
            final int kieu = i;
            hd[i] = new IAction() {
                public void perform() {
                    kieuDa = kieu;
                }
            };
        }
        Bang.hangChip(g, x + 6, y, w - 12, buff, kieuDa, hd);
        y += nut + cach;
        boolean ok = c.thieu == null || c.thieu.length() == 0;
        Bang.nut(g, x + 6, y, w - 12, bh, cho ? "..." : ok ? "Chế tạo " + c.ten : c.thieu, ok && !cho ? 1 : 3,
                new IAction() {
                    public void perform() {
                        // Sends the values of he and kieuDa read at click time, not at paint time.
                        cheTao(c, ManCheTao.this.he, ManCheTao.this.kieuDa);
                    }
                }, "che-phien-da");
        return cao;
    }

    static void cheTao(CongThuc c, int heTrang, int kieuDa) {
        // While a request is pending, new crafts are ignored for 5000 ms after choLuc. After that
        // the guard lets a retry through even without an answer.
        if (cho && System.currentTimeMillis() - choLuc < 5000L)
            return;
        cho = true;
        choLuc = System.currentTimeMillis();
        // Operation 1 sends the template id, element and effect kind, paired with {2, 1, 1}, one
        // entry per value.
        TrangBiThem.gui(1, new int[] { c.idTemplate, heTrang, kieuDa }, new int[] { 2, 1, 1 });
    }
}
