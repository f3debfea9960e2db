/*
 * Draws two particle effects with plain Graphics calls: a trail released at the main character's
 * feet while it moves, and a screen-wide effect that is either something falling or wandering
 * fireflies. Both effects share one pool of 140 slots kept in parallel arrays, where slots 0..59
 * hold the trail and slots 60..139 hold the screen effect. Positions and speeds are stored in
 * sixteenths of a pixel. The chosen styles and density are loaded lazily by nap, changed through
 * the menu built by moMenu, and saved again as a comma-separated string. veDuoi and ve each
 * measure the time since their last call, clamp it to 100 ms, spawn particles from an accumulator,
 * then age, move and draw the live ones.
 */
package game.render.screen;

import game.model.Command;
import game.model.IAction;
import game.model.MainChar;
import game.pokemon.ThoiTiet;
import game.render.Canvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// hieu ung hat: hoa di chuyen theo nhan vat va hoa man hinh,
// ve bang Graphics thuan (khong Image).
public class HieuUng {

    /**
     * Trail styles, chosen by diChuyen, where index 0 turns the trail off. Index 5 also adds a
     * stronger upward kick at spawn, a colour fade over the particle's life and an upward pull
     * while it moves.
     */
    static final String[] DI_CHUYEN = {"T\u1eaft", "Ng\u0169 s\u1eafc", "V\u00e0ng kim", "B\u0103ng lam",
            "T\u00edm huy\u1ec5n", "L\u1eeda"};
    /**
     * Screen styles, chosen by manHinh: 0 is off, 1 to 4 are falling styles and 5 is fireflies.
     */
    static final String[] MAN_HINH = {"T\u1eaft", "Hoa \u0111\u00e0o", "Tuy\u1ebft", "L\u00e1 v\u00e0ng", "M\u01b0a",
            "\u0110om \u0111\u00f3m"};
    /**
     * Density labels. Index 0 is never chosen, because nap and the menu keep matDo in 1..3, and
     * that value multiplies both the trail spawn rate and the screen particle cap.
     */
    static final String[] MAT_DO = {"", "\u00cdt", "V\u1eeba", "Nhi\u1ec1u"};

    static int diChuyen = 1;  // mac dinh: ngu sac
    static int manHinh = 1;   // mac dinh: hoa dao
    static int matDo = 2;

    /**
     * Set before the read is tried, so the stored settings are read at most once per run, even
     * when the read throws.
     */
    private static boolean daNap;
    private static final String RMS_TEN = "htbbhu";

    static void nap() {
        if (daNap) return;
        daNap = true;
        try {
            String s = RMS.loadRMSString(RMS_TEN);
            // Stored text is read as single digits at positions 0, 2 and 4, so "2,3,1" gives trail
            // 2, screen 3 and density 1. A digit outside its table's range keeps the default, and
            // any exception is swallowed so the defaults remain.
            if (s != null && s.length() >= 5) {
                int dc = s.charAt(0) - '0';
                int mh = s.charAt(2) - '0';
                int md = s.charAt(4) - '0';
                if (dc >= 0 && dc < DI_CHUYEN.length) diChuyen = dc;
                if (mh >= 0 && mh < MAN_HINH.length) manHinh = mh;
                if (md >= 1 && md < MAT_DO.length) matDo = md;
            }
        } catch (Throwable e) {
        }
    }

    private static void luu() {
        try {
            RMS.saveRMSString(RMS_TEN, diChuyen + "," + manHinh + "," + matDo);
        } catch (Throwable e) {
        }
    }

    /**
     * Marks the slots in [tu, den) as free, so changing a style drops particles that were drawn in
     * the old style.
     */
    private static void xoa(int tu, int den) {
        for (int i = tu; i < den; i++) song[i] = false;
    }

    // ===== menu hieu ung =====
    static void moMenu(int chon) {
        // Each command changes one setting, saves, and rebuilds this menu with the same row
        // selected, so the labels show the new values.
        nap();
        Vector ls = new Vector();
        ls.addElement(new Command("Di chuy\u1ec3n: " + DI_CHUYEN[diChuyen], new IAction() {
            @Override
            public void perform() {
                // Cycles through every trail style including off, so 5 wraps to 0.
                diChuyen = (diChuyen + 1) % DI_CHUYEN.length;
                xoa(0, N_DI);
                luu();
                moMenu(0);
            }
        }));
        ls.addElement(new Command("M\u00e0n h\u00ecnh: " + MAN_HINH[manHinh], new IAction() {
            @Override
            public void perform() {
                manHinh = (manHinh + 1) % MAN_HINH.length;
                xoa(N_DI, N);
                luu();
                moMenu(1);
            }
        }));
        ls.addElement(new Command("M\u1eadt \u0111\u1ed9: " + MAT_DO[matDo], new IAction() {
            @Override
            public void perform() {
                // Cycles the density 1, 2, 3, 1, skipping 0.
                matDo = matDo < MAT_DO.length - 1 ? matDo + 1 : 1;
                luu();
                moMenu(2);
            }
        }));
        ls.addElement(new Command("T\u1eaft h\u1ebft hi\u1ec7u \u1ee9ng", new IAction() {
            @Override
            public void perform() {
                // The density is left unchanged here, and this command closes the menu instead of
                // reopening it.
                diChuyen = 0;
                manHinh = 0;
                xoa(0, N);
                luu();
                Canvas.menu.showMenu = false;
            }
        }));
        PauseMenu.moMenuGiuChon(ls, 2, chon);
    }

    // ===== bo hat chung (mang song) =====
    private static final int N = 140;
    private static final int N_DI = 60;          // 0..59 : hoa di chuyen, 60..139: hoa man hinh
    /**
     * The arrays are indexed by slot. hx and hy hold the position in 1/16 px, vx and vy the speed
     * in 1/16 px per 16 ms, con the remaining life in ms, dai the full life, mau an RGB colour and
     * song whether the slot is alive.
     */
    private static final int[] hx = new int[N];
    private static final int[] hy = new int[N];
    private static final int[] vx = new int[N];
    private static final int[] vy = new int[N];
    private static final int[] con = new int[N];
    private static final int[] dai = new int[N];
    private static final int[] mau = new int[N];
    private static final boolean[] song = new boolean[N];
    private static final Random rd = new Random();

    private static int ngauNhien(int n) {
        // Masking the sign bit keeps the modulo non-negative, giving 0..n-1, and n <= 0 yields 0.
        return n <= 0 ? 0 : ((rd.nextInt() & 0x7fffffff) % n);
    }

    // noi suy mau theo tung kenh R,G,B, chia 6 nac theo t/dai
    private static int pha(int a, int b, int t, int dai) {
        // t is mapped onto 6 steps. For example, t=3 with dai=6 is halfway, so mixing 0x000000
        // with 0xFFFFFF gives 255*3/6 = 127 per channel, which is 0x7F7F7F.
        if (dai <= 0) return a;
        t = t * 6 / dai;
        if (t > 6) t = 6;
        if (t < 0) t = 0;
        int r = (a >> 16 & 255) + ((b >> 16 & 255) - (a >> 16 & 255)) * t / 6;
        int g = (a >> 8 & 255) + ((b >> 8 & 255) - (a >> 8 & 255)) * t / 6;
        int bl = (a & 255) + ((b & 255) - (a & 255)) * t / 6;
        return r << 16 | g << 8 | bl;
    }

    // =========================================================
    // HIEU UNG DI CHUYEN : hoa vuong tua ra tu chan khi nhan vat di chuyen
    // =========================================================
    private static final int[][] BANG_MAU = {
        {0x00FFFFFF},                                                                 // tat
        {0x00FF4060, 0x00FF9A30, 0x00FFE040, 0x0050E870, 0x0040C0FF, 0x007068FF, 0x00E060FF}, // ngu sac
        {0x00FFD040, 0x00FFB020, 0x00FFE68A, 0x00FFC860},                             // vang kim
        {0x0040D8FF, 0x0080F0FF, 0x003098FF, 0x00A8F8FF},                             // bang lam
        {0x00D070FF, 0x00FF80E0, 0x009858FF, 0x00F0A8FF},                             // tim huyen
        {0x00FF9020, 0x00FFC030, 0x00FF5818, 0x00FFE070}                              // lua
    };

    /**
     * A value of 0 means there was no earlier frame, so the first dt becomes 16. A cuX of -9999
     * means no earlier position is known.
     */
    private static long lucDi;
    private static int demDi;
    private static int cuX = -9999, cuY;

    private static void sinhDi(int cx, int cy, int dx, int dy) {
        int i = choTrong(0, N_DI);
        if (i < 0) return;
        song[i] = true;
        // vi tri quanh chan nhan vat (toa do * 16), lech ngau nhien
        hx[i] = (cx + ngauNhien(9) - 4) * 16;
        hy[i] = (cy - 3 - ngauNhien(24)) * 16;
        int tc = 6 + ngauNhien(14);
        // Pushes the particle away from the walking direction. When moving right, sx is 16, so
        // with tc=10 the speed is vx = -10 plus a jitter of -6..6. Style 5 also lifts the particle
        // harder, using -10 instead of -3.
        vx[i] = -dx * tc / 16 + (ngauNhien(13) - 6);
        vy[i] = -dy * tc / 16 + (ngauNhien(9) - 4) - (diChuyen == 5 ? 10 : 3);
        // Each trail particle lives 450 to 799 ms.
        dai[i] = 450 + ngauNhien(350);
        mau[i] = BANG_MAU[diChuyen][ngauNhien(BANG_MAU[diChuyen].length)];
        con[i] = dai[i];
    }

    /**
     * Returns the first free slot in the range, or -1 when the range is full, in which case the
     * spawn is silently dropped.
     */
    private static int choTrong(int tu, int den) {
        for (int i = tu; i < den; i++) if (!song[i]) return i;
        return -1;
    }

    private static void veDi(Graphics g, int i, int sx, int sy) {
        // At birth, 1 + 3 gives 4, which is capped to 3. At half life, 1 + 1 gives 2, and near the
        // end the radius is 1.
        int do_ = dai[i] - con[i];                 // 0 .. dai
        int r = 1 + con[i] * 3 / dai[i];           // ban kinh khoang 3 -> 1
        if (r > 3) r = 3;
        int c = mau[i];
        // For style 5, the first half of life fades from light yellow toward the particle colour
        // and the second half fades toward dark red. Doubling the age splits the life into two
        // spans, each of length dai.
        if (diChuyen == 5) c = do_ * 2 < dai[i] ? pha(0x00FFE070, c, do_ * 2, dai[i]) : pha(c, 0x00A01800, do_ * 2 - dai[i], dai[i]);
        veTron(g, sx, sy, r, c);
        // The inner core is the colour mixed halfway toward white.
        if (r >= 2) veTron(g, sx, sy, r - 1, pha(c, 0x00FFFFFF, 3, 6));
        if (do_ * 3 < dai[i] * 2) {                // lap lanh trong 2/3 dau doi
            g.setColor(0x00FFFFFF);
            g.fillRect(sx, sy, 1, 1);
        }
        // sao 4 canh nhap nhay tren 1/3 so hat, trong nua dau doi
        if (i % 3 == 0 && do_ * 2 < dai[i] && (do_ / 70) % 2 == 0) {
            g.setColor(pha(0x00FFFFFF, c, 2, 6));
            // Each arm is r*2+5 long, so r=3 gives 11 px, running from sx-5 to sx+5.
            int bk = r * 2 + 5;
            g.fillRect(sx - r - 2, sy, bk, 1);
            g.fillRect(sx, sy - r - 2, 1, bk);
        }
    }

    /**
     * Half-widths of each row of a disc, one list per radius with 2r+1 rows. For radius 2 they are
     * 1,2,2,2,1.
     */
    private static final int[][] HANG = {
        {0}, {0, 1, 0}, {1, 2, 2, 2, 1}, {1, 2, 3, 3, 3, 2, 1}, {1, 3, 3, 4, 4, 4, 3, 3, 1}
    };

    private static void veTron(Graphics g, int cx, int cy, int r, int c) {
        int[] h = HANG[r];
        g.setColor(c);
        for (int dong = 0; dong < h.length; dong++) {
            int nua = h[dong];
            // Each row is a 1 px tall rectangle, 2*nua+1 wide and centred on cx, with rows
            // starting at cy-r.
            g.fillRect(cx - nua, cy - r + dong, nua * 2 + 1, 1);
        }
    }

    // ve va cap nhat hieu ung di chuyen
    public static void veDuoi(Graphics g) {
        nap();
        long bay = System.currentTimeMillis();
        int dt = lucDi == 0 ? 16 : (int) (bay - lucDi);
        lucDi = bay;
        if (dt < 0 || dt > 100) dt = 100;
        // While the trail is off, the slots are cleared and the last position is forgotten, so
        // turning it back on does not count the gap as movement.
        if (diChuyen == 0) {
            xoa(0, N_DI);
            cuX = -9999;
            return;
        }
        MainChar mc = Canvas.gameScr.mainChar;
        if (mc != null) {
            int cx = mc.x, cy = mc.y;
            int dx = cx - cuX, dy = cy - cuY;
            // Counts as walking only when a previous position exists, the character moved, and the
            // move is under 80 on both axes, so large jumps in position spawn nothing.
            boolean dangDi = cuX != -9999 && (dx != 0 || dy != 0) && dx < 80 && dx > -80 && dy < 80 && dy > -80;
            cuX = cx;
            cuY = cy;
            if (dangDi) {
                // sinh hat theo thoi gian: moi 30 don vi (matDo * dt) mot hat
                int m = dx < 0 ? -dx : dx, d2 = dy < 0 ? -dy : dy;
                if (d2 > m) m = d2;
                // Scales the larger component to ±16. For example, dx=6 and dy=-3 give m=6, sx=16
                // and sy=-8.
                int sx = dx * 16 / m, sy = dy * 16 / m;   // vector huong di (chuan hoa 16)
                // One particle is spawned for every 30 units of matDo*dt. At density 2 with dt 16,
                // that adds 32, spawning one particle and carrying 2 over.
                demDi += matDo * dt;
                while (demDi >= 30) {
                    demDi -= 30;
                    sinhDi(cx, cy, sx, sy);
                }
            } else {
                // Resetting here keeps standing still from building up a burst for when walking
                // resumes.
                demDi = 0;
            }
        }
        for (int i = 0; i < N_DI; i++) {
            if (!song[i]) continue;
            con[i] -= dt;
            if (con[i] <= 0) {
                song[i] = false;
                continue;
            }
            hx[i] += vx[i] * dt / 16;
            hy[i] += vy[i] * dt / 16;
            // Damping by (512-dt)/512 keeps about 97% of the speed at dt 16. Style 5 also
            // subtracts dt/16 from vy each step, pulling the particle upward.
            vx[i] = vx[i] * (512 - dt) / 512;
            vy[i] = vy[i] * (512 - dt) / 512 - (diChuyen == 5 ? dt / 16 : 0);
            veDi(g, i, hx[i] / 16, hy[i] / 16);
        }
    }

    // =========================================================
    // HIEU UNG MAN HINH
    // =========================================================
    private static long luc;
    /**
     * Accumulates time in ms between screen spawn attempts.
     */
    private static int demMan;

    private static final int[] HOA = {0x00FFB7C5, 0x00FF8FAB, 0x00FFD6E0};
    private static final int[] LA = {0x00E0A030, 0x00C87020, 0x00A05018, 0x00D8B040};

    // tao hat: w, h = kich thuoc man hinh (pixel)
    private static void sinhMan(int w, int h) {
        int i = choTrong(N_DI, N);
        if (i < 0) return;
        song[i] = true;
        if (manHinh == 5) { // dom dom: sinh tu do, chay cham
            hx[i] = ngauNhien(w) * 16;
            // Fireflies appear anywhere in the lower five sixths of the screen and live 3 to 6 s.
            hy[i] = (h / 6 + ngauNhien(h * 5 / 6)) * 16;
            vx[i] = ngauNhien(9) - 4;
            vy[i] = ngauNhien(9) - 4;
            dai[i] = 3000 + ngauNhien(3000);
            mau[i] = ngauNhien(2) == 0 ? 0x00D8FF60 : 0x00FFF080;
        } else {
            // xuat hien tu tren, rong hon man hinh 1/3 vi hat troi sang trai
            hx[i] = ngauNhien(w + w / 3) * 16;
            hy[i] = -ngauNhien(20) * 16;
            // A 30 s life means falling particles usually die by leaving the bottom, not by timing
            // out.
            dai[i] = 30000;
            if (manHinh == 1) { // hoa dao
                vx[i] = -4 - ngauNhien(5);
                vy[i] = 10 + ngauNhien(10);
                mau[i] = HOA[ngauNhien(HOA.length)];
            } else if (manHinh == 2) { // tuyet
                vx[i] = -2 - ngauNhien(3);
                vy[i] = 8 + ngauNhien(12);
                mau[i] = ngauNhien(3) == 0 ? 0x00D8ECFF : 0x00FFFFFF;
            } else if (manHinh == 3) { // la vang
                vx[i] = -6 - ngauNhien(6);
                vy[i] = 12 + ngauNhien(10);
                mau[i] = LA[ngauNhien(LA.length)];
            } else { // mua: roi rat nhanh
                // Rain starts spread over a whole screen height above the top, so the first drops
                // do not arrive as a single band.
                hy[i] = -ngauNhien(h) * 16;
                vx[i] = -26;
                vy[i] = 150 + ngauNhien(60);
                mau[i] = ngauNhien(2) == 0 ? 0x009CC8FF : 0x00C8E0FF;
            }
        }
        con[i] = dai[i];
    }

    /**
     * Horizontal sway offsets in pixels, cycling through 10 steps.
     */
    private static final int[] LAC = {0, 1, 2, 2, 1, 0, -1, -2, -2, -1};

    private static void veMan(Graphics g, int i, int sx, int sy, long bay) {
        if (manHinh == 5) { // dom dom: nhap nhay theo chu ky
            // The phase changes every 220 ms and is offset by slot, so fireflies blink out of
            // step. Phase 0 hides the firefly for one fifth of the time, and phase 2 adds a
            // cross-shaped glow.
            long ph = (bay / 220 + i) % 5;
            if (ph == 0) return;
            g.setColor(mau[i]);
            g.fillRect(sx, sy, 3, 3);
            if (ph == 2) { // toa sang nhe luc sang cuc
                g.fillRect(sx - 2, sy + 1, 7, 1);
                g.fillRect(sx + 1, sy - 2, 1, 7);
            }
            return;
        }
        // lac ngang theo thoi gian, lech pha theo tung hat
        int lac = LAC[(int) ((bay / 160 + i) % LAC.length)];
        g.setColor(mau[i]);
        if (manHinh == 1) { // canh hoa dao
            sx += lac;
            g.fillRect(sx, sy, 5, 3);
            sx++;
            g.fillRect(sx, sy + 3, 3, 1);
            g.fillRect(sx, sy - 1, 2, 1);
        } else if (manHinh == 2) { // tuyet: bong vuong nho, kich co theo tung hat
            sx += lac;
            // Flake size is 2 to 4 px, fixed by the slot index.
            int b = 2 + i % 3;
            g.fillRect(sx, sy, b, b);
        } else if (manHinh == 3) { // la vang, lac manh hon
            sx += lac * 2;
            g.fillRect(sx, sy, 5, 3);
            g.fillRect(sx + 2, sy - 1, 3, 1);
            g.fillRect(sx - 1, sy + 3, 2, 1);
        } else { // vet mua
            // Two parallel streaks slant left, matching the leftward vx of rain.
            g.drawLine(sx, sy, sx - 3, sy + 12);
            g.drawLine(sx + 1, sy, sx - 2, sy + 12);
        }
    }

    // ve va cap nhat hieu ung man hinh
    static void ve(Graphics g) {
        // While the effect is hidden, luc is reset so the first visible frame uses 16 ms instead
        // of the whole pause. Particles stay frozen in place during that time.
        if (Canvas.currentScreen != Canvas.gameScr) return;
        nap();
        if (manHinh == 0 || Canvas.menu.showMenu || Canvas.currentDialog != null || ThoiTiet.dangVeHat()) {
            luc = 0;
            return;
        }
        long bay = System.currentTimeMillis();
        int dt = luc == 0 ? 16 : (int) (bay - luc);
        luc = bay;
        if (dt < 0 || dt > 100) dt = 100;
        int w = Canvas.w, h = Canvas.h;
        g.setClip(0, 0, w, h);       // ve tren toan man hinh
        // The cap is 16 per density level, 10 for fireflies and 26 for rain. Rain at density 3
        // gives 78, which fits within the 80 screen slots.
        int maxHat = 16;
        if (manHinh == 5) maxHat = 10;
        else if (manHinh == 4) maxHat = 26;
        maxHat *= matDo;
        int dang = 0;
        for (int i = N_DI; i < N; i++) if (song[i]) dang++;
        demMan += dt;
        // A spawn is tried every 24 ms for rain and every 160 ms otherwise. Attempts made at the
        // cap are skipped, but the accumulator still drains.
        int delay = manHinh == 4 ? 24 : 160;
        while (demMan >= delay) {
            demMan -= delay;
            if (dang < maxHat) {
                sinhMan(w, h);
                dang++;
            }
        }
        for (int i = N_DI; i < N; i++) {
            if (!song[i]) continue;
            con[i] -= dt;
            if (manHinh == 5) {
                // dom dom thinh thoang doi huong
                if (ngauNhien(40) == 0) {
                    vx[i] = ngauNhien(9) - 4;
                    vy[i] = ngauNhien(9) - 4;
                }
            }
            hx[i] += vx[i] * dt / 16;
            hy[i] += vy[i] * dt / 16;
            int sx = hx[i] / 16, sy = hy[i] / 16;
            // A particle is freed when its life runs out, when it falls below the bottom, or when
            // it drifts past the left edge. Fireflies are also freed past the right edge or above
            // the top, while falling particles there are only left undrawn.
            if (con[i] <= 0 || sy > h + 10 || sx < -20 || (manHinh == 5 && (sx > w + 10 || sy < -10))) {
                song[i] = false;
                continue;
            }
            if (sx > w + 10 || sy < -30) continue; // ngoai man hinh: khong ve
            veMan(g, i, sx, sy, bay);
        }
    }
}
