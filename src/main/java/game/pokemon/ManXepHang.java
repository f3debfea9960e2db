/*
 * Ranking screen with three tabs, each mapped through KIEU to a board kind. Per-tab data sits in
 * the static arrays DS, cho and luc. mo clears them, and chonTab sends one request for a tab with
 * no data and nothing pending. nhan stores the server's list, but only while this screen is
 * current. veNoiDung shows a loading or empty message until then, clearing a pending flag older
 * than CHO_TOI_DA. Otherwise it draws one row per entry with a rank badge, portrait, name and a
 * tab-specific value.
 */
package game.pokemon;

import game.model.Char;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.Font;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Màn bảng xếp hạng với ba tab: sức mạnh, đại gia, bảng vàng. */
public final class ManXepHang extends ManBang {

    public static ManXepHang me;

    /** Thời gian chờ tối đa (ms) cho một yêu cầu bảng. */
    static final long CHO_TOI_DA = 8000;

    /** Cộng vào vùng khi xin bảng vàng. */
    static final int MUC_CONG_TRANG = 3;

    /** Mã NPC dùng để xin bảng vàng. */
    static final int NPC_TOP_VUNG = -504;

    /** Loại bảng của từng tab. */
    static final int[] KIEU = {4, 3, 7};

    public static ManXepHang gI() {
        if (me == null) me = new ManXepHang();
        return me;
    }

    /**
     * Needs a live game scene. Clearing every tab's cache makes each open fetch fresh boards. The
     * screen opens before the first tab is selected, which also requests that tab.
     */
    public static void mo() {
        if (Canvas.gameScr == null) return;
        for (int i = 0; i < DS.length; i++) {
            DS[i] = null;
            cho[i] = false;
        }
        gI().moBang();
        gI().chonTab(0);
    }

    /** Nhận danh sách của một loại bảng; trả false nếu màn này không đang mở
     *  hoặc loại không thuộc tab nào. */
    public static boolean nhan(int kind, Vector list) {
        // The kind picks the tab index. A reply arriving while another screen is current is
        // dropped and reported as false.
        for (int i = 0; i < KIEU.length; i++) {
            if (KIEU[i] == kind) {
                if (me == null || Canvas.currentScreen != me) return false;
                DS[i] = list;
                cho[i] = false;
                return true;
            }
        }
        return false;
    }

    /**
     * null means not loaded. A received empty list counts as loaded, so chonTab does not request
     * it again.
     */
    static final Vector[] DS = new Vector[3];
    /**
     * True while a request for that tab is outstanding.
     */
    static boolean[] cho = new boolean[3];
    /**
     * Send time of each tab's last request, read by hetCho.
     */
    static final long[] luc = new long[3];

    @Override
    protected void chonTab(int tab) {
        // The tab switches first, even when no request follows.
        super.chonTab(tab);
        if (DS[tab] != null || cho[tab]) return;
        cho[tab] = true;
        luc[tab] = System.currentTimeMillis();
        try {
            // Kind 7 goes through a menu option on NPC_TOP_VUNG with region + MUC_CONG_TRANG. For
            // example, nationID 1 sends 4.
            if (KIEU[tab] == 7) {
                GameService.gI().doMenuOption(NPC_TOP_VUNG,
                        (byte) 0, vung() + MUC_CONG_TRANG);
            } else {
                GameService.gI().requestTopStronger_Righer(KIEU[tab], 0);
            }
        } catch (Throwable ignored) {
            // A send that throws clears the pending flag so selecting the tab again retries.
            cho[tab] = false;
        }
    }

    /** Hết thời gian chờ thì bỏ cờ chờ và trả true. */
    static boolean hetCho(int tab, long tg) {
        // With a request sent at 1000 and a check at 9500, 8500 > 8000 clears the flag. At exactly
        // 9000 it stays pending. Clearing does not resend; only a later chonTab does.
        if (cho[tab] && tg - luc[tab] > CHO_TOI_DA) {
            cho[tab] = false;
            return true;
        }
        return false;
    }

    static int vung() {
        int nv = -1;
        try {
            nv = Canvas.gameScr.mainChar.nationID;
        } catch (Throwable ignored) {
        }
        // An unreadable nationID, or one outside 0..2, falls back to region 0.
        return nv >= 0 && nv < 3 ? nv : 0;
    }

    @Override
    protected String tieuDe() {
        return "Xếp hạng";
    }

    @Override
    protected String[] tabs() {
        return new String[]{"Sức mạnh", "Đại gia", "Bảng vàng"};
    }

    @Override
    protected int rongMuon() {
        return ChuDe.dt() ? 470 : 420;
    }

    @Override
    protected int caoMuon(int i) {
        // Height comes from the current tab's list, not from the argument. Ten entries with a 30
        // px row and 4 px gap give 10*34+4 = 344, and an empty tab reserves four rows.
        Vector v = DS[tab];
        // Tối thiểu 4 hàng.
        return Math.max(4, v == null ? 0 : v.size())
                * (Bang.caoHang() + Bang.cach()) + 4;
    }

    @Override
    protected void veNoiDung(final Graphics g, int x, int y, int w, int h) {
        final Vector v = DS[tab];
        if (v == null || v.size() == 0) {
            // Run on every paint while the tab is empty, so a stale pending flag turns the loading
            // text into "no data".
            hetCho(tab, System.currentTimeMillis());
            Bang.trong(g, x, y, w, h,
                    cho[tab] ? "Đang tải bảng xếp hạng..." : "Chưa có dữ liệu",
                    null);
            return;
        }
        final int t = tab;
        Bang.danhSach(g, ds, x, y + 2, w, h - 2, v.size(), Bang.caoHang(),
                new Bang.Hang() {
                    public void ve(Graphics g, int i, int x, int y, int w, int h) {
                        Char c = (Char) v.elementAt(i);
                        // The row is highlighted when its name equals the main character's name.
                        Bang.hang(g, x, y, w, h, i,
                                c.name != null
                                        && c.name.equals(Canvas.gameScr.mainChar.name),
                                null, "hang-" + i);
                        // Huy hiệu thứ hạng, ba hạng đầu có màu riêng.
                        int dr = h / 2 - 4;
                        int cxHuy = x + 5;
                        int cyHuy = y + 4;
                        int dHuy = dr * 2;
                        // Indices 0, 1 and 2 get their own badge colours, and every later rank
                        // shares one.
                        GiaoDien.khoiPixel(g, cxHuy, cyHuy, dHuy, dHuy,
                                i >= 3 ? 0x8E4A1E
                                        : i == 0 ? 0xF2C54E
                                        : i == 1 ? 0xC9D2DA
                                        : i == 2 ? 0xE0A15E
                                        : 0xC9A46A);
                        ChuDe.chuVienGiua(g, String.valueOf(i + 1),
                                cxHuy + dr, cyHuy, dHuy,
                                4, 0xFFFFFF, 0x1B0E06,
                                2);
                        int faceD = h - 6;
                        // clazz is clamped to 0..4 before the portrait lookup.
                        int face = LoaiPokemonClient.khoiDau(
                                Math.max(0, Math.min(4, c.clazz)));
                        PokeBody.paintChanDung(g, face, false,
                                x + dHuy + 12 + faceD / 2,
                                y + 3 + faceD / 2, faceD);
                        String ten = c.name == null ? "" : c.name;
                        // Tab 1 shows charXu at the right edge, cuts the name to the space left,
                        // and returns early.
                        if (t == 1) {
                            int rongTien = TienTe.rongGia(0, c.charXu,
                                    Font.blackFont, true);
                            int cot = x + dHuy + 12 + faceD + 6;
                            Font.blackFont.drawString(g, GiaoDien.catChu(
                                            Font.blackFont, ten, x + w - 8
                                            - rongTien - 8 - cot),
                                    cot, y + (h - Font.blackFont.getHeight()) / 2,
                                    0);
                            TienTe.veGia(g, 0, c.charXu, x + w - 8 - rongTien,
                                    y + (h - Font.blackFont.getHeight()) / 2,
                                    Font.blackFont, true);
                            return;
                        }
                        // Tab 2 shows congTrang, and the other tab shows the level.
                        String pho = t == 2
                                ? String.valueOf(c.congTrang)
                                : "Lv." + (int) c.level;
                        int rong = Font.blackFont.getWidth(pho);
                        int cot = x + dHuy + 12 + faceD + 6;
                        // The name is cut to end 12 px before the measured width of the value. The
                        // value is drawn at x+w-8 with alignment 1.
                        Font.blackFont.drawString(g, GiaoDien.catChu(
                                Font.blackFont, ten, x + w - 8 - rong - 12
                                        - cot),
                                cot, y + (h - Font.blackFont.getHeight()) / 2,
                                0);
                        Font.blackFont.drawString(g, pho, x + w - 8,
                                y + (h - Font.blackFont.getHeight()) / 2, 1);
                    }
                });
    }
}
