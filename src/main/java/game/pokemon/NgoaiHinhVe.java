package game.pokemon;

import game.render.Canvas;
import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vẽ ngoại hình quanh Pokemon: bóng hoặc hào quang dưới chân, viền, các ô
 * phụ kiện theo neo của thân, hạt lấp lánh và thẻ thông tin.
 */
public final class NgoaiHinhVe {
    /** Có vẽ phụ kiện của người khác hay không; menu ẩn/hiện có thể tắt. */
    public static boolean hien = true;

    /**
     * Filled by PokeBody.neo for the current frame and read by veO. The shared static means
     * drawing is single-threaded.
     */
    private static final int[] NEO = new int[8];
    /**
     * Sine sampled in 16 steps, scaled to ±64; sin16 masks the phase, so any int wraps.
     */
    private static final int[] SIN16 = {0, 24, 45, 59, 64, 59, 45, 24, 0, -24, -45, -59, -64, -59, -45, -24};
    /**
     * Candidate order for the one secondary slot. On equal scores the earlier entry wins, because
     * the comparison is strict.
     */
    private static final int[] UU_TIEN = {1, 3, 2, 4}; // khăn, tay, vòng, lưng

    private NgoaiHinhVe() {}

    private static int sin16(int phu) { return SIN16[phu & 15]; }

    /** Hệ số phóng: 1 cho hình nhỏ, 2 cho hình lớn. */
    static int heSo(int dex, boolean shiny) {
        // The sprite must be both narrower than 46 and shorter than 64 above the feet to use scale
        // 1.
        return PokeBody.rongHinh(dex, shiny) < 46
                && PokeBody.caoTrenChan(dex, shiny, 100) < 64 ? 1 : 2;
    }

    public static int heSoCong(int dex) {
        return heSo(dex, false);
    }

    static int banKinh(int dex, boolean shiny) {
        // Radius is 40% of sprite width, clamped to 8..30; width 50 gives 20.
        int r = PokeBody.rongHinh(dex, shiny) * 2 / 5;
        if (r < 8) return 8;
        if (r > 30) return 30;
        return r;
    }

    static boolean biCam(int dex, int slot) {
        int cam = PhuKien.ngoaiLe(dex);
        switch (slot) {
            case NgoaiHinhCua.MU: return (cam & 2) != 0;
            case NgoaiHinhCua.KHAN:
            case NgoaiHinhCua.VONG: return (cam & 1) != 0;
            case NgoaiHinhCua.TAY: return (cam & 4) != 0;
            case NgoaiHinhCua.LUNG: return (cam & 8) != 0;
            // DA, KINH and unknown slots are always blocked, so those accessories are never drawn
            // here.
            default: return true;
        }
    }

    /** Chọn ô phụ (theo UU_TIEN) có hiem * 16 + bac cao nhất, bỏ ô trống hoặc bị cấm. */
    static int monThuHai(NgoaiHinhCua n, int dex) {
        int best = -1;
        int bestScore = -1;
        for (int idx = 0; idx < UU_TIEN.length; idx++) {
            int s = UU_TIEN[idx];
            if (n.kieu[s] <= 0 || biCam(dex, s)) continue;
            // Rarity dominates and tier only breaks ties within a rarity; hiem 2 bac 15 scores 47,
            // hiem 3 bac 0 scores 48.
            int score = n.hiem[s] * 16 + n.bac[s];
            if (score > bestScore) { bestScore = score; best = s; }
        }
        return best;
    }

    public static void veSau(Graphics g, NgoaiHinhCua n, int dex, boolean shiny,
                             int mx, int top, int footY, int row, int fi, int f) {
        if (n == null) return;
        veDuoiChan(g, n, dex, shiny, mx, footY, f);
        veSauThan(g, n, dex, shiny, mx, top, row, fi, f);
    }

    /** Ghi neo mặt đất, rồi vẽ hào quang hoặc bóng elip dưới chân. */
    public static void veDuoiChan(Graphics g, NgoaiHinhCua n, int dex, boolean shiny,
                                  int mx, int footY, int tick) {
        if (n == null) return;
        // Stores the absolute foot position, dex and draw pass before any early return, so the
        // anchor is updated even when nothing is drawn.
        NEO_DAT[0] = g.getTranslateX() + mx;
        NEO_DAT[1] = g.getTranslateY() + footY;
        NEO_DAT[2] = dex;
        NEO_DAT[3] = PokeBody.luotVe;
        // An aura, when drawn, replaces the tier shadow.
        if (TrangPhucVe.veHaoQuang(g, n, dex, shiny, mx, footY, tick)) return;
        if (n.bacTot < 1) return;
        int r = banKinh(dex, shiny);
        int rx = r / 3 + 1;
        int mau = n.bacTot >= 10 ? 0x00FFD860 : PhuKien.mauBac(n.bacTot, tick);
        // Example: bacTot 5, bo 8 gives 40 + 20 + 12 = 72; the result is capped at 120.
        int alpha = 40 + n.bacTot * 4 + (n.bo >= 11 ? 30 : n.bo >= 7 ? 12 : 0);
        if (alpha > 120) alpha = 120;
        Image bong = PhuKien.elip(r, rx, mau, alpha);
        if (bong != null) g.drawImage(bong, mx - r, footY - rx, Graphics.TOP | Graphics.LEFT);
    }

    public static final int[] NEO_DAT = new int[4];

    /** Độ nâng người: 55% chiều cao trên chân. */
    public static int nangNguoi(int dex, boolean shiny) {
        return PokeBody.caoTrenChan(dex, shiny, 100) * 55 / 100;
    }

    /** Viền thân (khi congTot >= 15) rồi lớp phụ kiện phía sau. */
    public static void veSauThan(Graphics g, NgoaiHinhCua n, int dex, boolean shiny,
                                 int mx, int top, int row, int fi, int f) {
        if (n == null) return;
        // The border needs congTot 15. Tier 10 and above cycle rainbow colours every 12 frames.
        if (n.congTot >= 15)
            PokeBody.veVien(g, dex, shiny, mx, top, row, fi, f, n.bacTot >= 10
                    ? PhuKien.cauVong(f / 12) : PhuKien.mauBac(n.bacTot, f));
        veLop(g, n, dex, shiny, mx, top, row, fi, f, 0);
    }

    /** Lớp phụ kiện phía trước và hạt lấp lánh hai bên khi congTot >= 13. */
    public static void veTruoc(Graphics g, NgoaiHinhCua n, int dex, boolean shiny,
                               int mx, int footY, int row, int fi, int f) {
        if (n == null) return;
        veLop(g, n, dex, shiny, mx, footY, row, fi, f, 1);
        if (n.congTot < 13) return;
        int r = banKinh(dex, shiny);
        int h = PokeBody.caoTrenChan(dex, shiny, 100);
        int soHat = n.congTot >= 15 ? 2 : 1;
        int mau = n.bacTot >= 1 ? PhuKien.mauBac(n.bacTot, f) : 0x00FFF2A8;
        for (int k = 0; k < soHat; k++) {
            // Each particle is offset 23 frames into a 40-frame cycle. It shows for 28 frames
            // while rising, white for the first 18, and is hidden for the last 12.
            int ph = f + k * 23;
            int c = 40;
            int p = ph % c;
            if (p >= 28) continue;
            // The side alternates with each full cycle, and the second particle starts on the
            // opposite side.
            int side = ((ph / c + k) & 1) == 0 ? -1 : 1;
            int x = mx + side * (r + 2);
            int y = footY - 4 - p * h / c;
            g.setColor(p < 18 ? 0x00FFFFFF : mau);
            g.drawLine(x - 1, y, x + 1, y);
            g.drawLine(x, y - 1, x, y + 1);
        }
    }

    static void veLop(Graphics g, NgoaiHinhCua n, int dex, boolean shiny,
                      int mx, int my, int row, int fi, int f, int layer) {
        // Có trang phục thì trang phục tự vẽ lớp này.
        if (TrangPhucVe.coTrangPhuc(n)) {
            TrangPhucVe.veLop(g, n, dex, shiny, mx, my, row, fi, f, layer);
            return;
        }
        // Cần phụ kiện đã nạp và neo của thân cho khung hiện tại.
        if (!PhuKien.nap()) return;
        if (!PokeBody.neo(dex, shiny, row, fi, f, 100, NEO)) return;
        int q = heSo(dex, shiny);
        int thanR = PokeBody.rongHinh(dex, shiny);

        // Vẽ một ô phụ rồi đến mũ.
        int o2 = monThuHai(n, dex);
        // At most one secondary slot plus the hat is drawn, and the secondary slot is drawn first
        // so the hat lies on top.
        if (o2 >= 0) veO(g, n, o2, mx, my, row, q, thanR, f, layer);
        if (n.kieu[0] > 0 && !biCam(dex, NgoaiHinhCua.MU)) veO(g, n, NgoaiHinhCua.MU, mx, my, row, q, thanR, f, layer);
    }

    static void veO(Graphics g, NgoaiHinhCua n, int slot, int mx, int my,
                    int row, int q, int thanR, int f, int layer) {
        int id = n.kieu[slot];
        // 0 trên, 1 dưới, 2 còn lại; hướng 3 dùng hình lật ngang.
        int hinhRow = row == 0 ? 0 : row == 1 ? 1 : 2;
        boolean mirror = row == 3;
        boolean coLun = slot == NgoaiHinhCua.KHAN || slot == NgoaiHinhCua.VONG;
        // Scarves and necklaces may span 36% of body width, other slots 55%; the 2 subtracted from
        // width allows for transparent margin.
        int rongToiDa = (coLun ? thanR * 36 : thanR * 55) / 100;
        // Hình quá rộng so với thân thì thử bản nhỏ; khăn/vòng vẫn quá rộng thì bỏ.
        PhuKien.Hinh hinh = PhuKien.hinh(slot, id, hinhRow, false);
        if (hinh != null && (hinh.rong - 2) * q > rongToiDa) {
            hinh = PhuKien.hinh(slot, id, hinhRow, true);
            if (hinh != null && (hinh.rong - 2) * q > rongToiDa && coLun) hinh = null;
        }
        if (hinh == null) return;
        // When anchor flag bit 2 is set, the held item moves behind the body.
        int lop = (slot == NgoaiHinhCua.TAY && (NEO[7] & 2) != 0) ? 0 : hinh.lop;
        if (lop != layer) return;
        int ax, ay;
        switch (hinh.neo) {
            case 0: ax = NEO[0]; ay = NEO[2]; break;
            case 1: ax = NEO[0]; ay = NEO[1]; break;
            case 3: ax = NEO[3]; ay = NEO[4]; break;
            case 4: ax = NEO[5]; ay = NEO[6]; break;
            default:
                ax = NEO[0] + (NEO[5] - NEO[0]) / 2;
                ay = (NEO[1] + q + NEO[2] / 2) / 2;
                if (ay < NEO[2] + q * 4) ay = NEO[2] + q * 4;
                if (ay > NEO[6] + q * 2) ay = NEO[6] + q * 2;
                // A neck item anchored below the derived neck point (ay > -3q) is skipped.
                if (coLun && ay > q * -3) return;
                break;
        }
        int objDx = hinh.dx * q;
        int objDy = hinh.dy * q;
        if (mirror) objDx = -objDx;
        // The mirrored hotspot is measured from the right edge.
        int tpAx = mirror ? hinh.rong - 1 - hinh.ax : hinh.ax;
        // The animation frame cycles 0..3, advancing every 8 ticks.
        Image anh = PhuKien.anh(hinh, n.hiem[slot], mirror, q, (f / 8) & 3);
        if (anh != null)
            g.drawImage(anh, mx + ax + objDx - tpAx * q, my + ay + objDy
                            - hinh.ay * q,
                    Graphics.TOP | Graphics.LEFT);
    }

    public static void veThe(Graphics g, NgoaiHinhCua n, int cx, int y) {
        if (n == null || Font.smallFont == null) return;
        String bac = n.bacTot >= 0 ? PhuKien.tenBac(n.bacTot) + (n.congTot > 0 ? " +" + n.congTot : "") : "Chưa mặc";
        // The set counter is shown only from 4 pieces onward.
        String bo = n.bo >= 4 ? "Bộ " + n.bo + "/11" : "";
        String them = n.trangPhuc > 0 ? (bo.length() > 0 ? bo + " · " : "") + PhuKien.tenTrangPhuc(n.trangPhuc) : bo;
        int rong = Font.smallFont.getWidth(bac) + 14;
        // The tag width fits the wider of the two lines, with 14 px for the top line to leave room
        // for the colour square.
        if (them.length() > 0) rong = Font.smallFont.getWidth(them) + 8 > rong
                ? Font.smallFont.getWidth(them) + 8 : rong;
        int cao = them.length() > 0 ? 20 : 11;
        int x = cx - rong / 2;
        GiaoDien.khoi(g, x, y, rong, cao, 3, 0x000B1222);
        g.setColor(n.bacTot >= 0 ? PhuKien.mauBac(n.bacTot, Canvas.gameTick) : 0x007080A0);
        g.fillRect(x + 3, y + 3, 5, 5);
        Font.smallFont.drawString(g, bac, cx + 4, y, 2);
        if (them.length() > 0) Font.smallFont.drawString(g, them, cx, y + 9, 2);
    }

    public static int huongThe(int dex) {
        return 0;
    }
}
