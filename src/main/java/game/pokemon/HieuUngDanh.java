/*
 * Runs the combat visual layer entirely from static state: fixed-size pools of parallel arrays
 * hold particles, flying projectiles, boss target markers, fading corpses, level-up and evolution
 * glows, timed warning zones, a boss phase label and a contribution table. Public entry points
 * only fill pool slots or store values; capNhat must be called once per game tick to age and
 * retire every pool, and ve draws them in a fixed layer order. Timing uses Canvas.gameTick stamps
 * through tickTu, plus wall-clock milliseconds for the boss countdown, status expiry and
 * contribution table. Screen shake is one shared pair read through rungX and rungY, and xoa
 * empties every pool at once.
 */
package game.pokemon;

import com.prisavik.pokemon.hd.HdHieuUng;

import game.model.Actor;
import game.model.Char;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.Monster;
import game.render.Canvas;
import game.render.screen.Font;
import game.render.screen.GameScr;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * HieuUngDanh - dan bay, trung don, no theo he, xac quai, len cap/tien hoa, vung canh bao boss, rung man hinh.
 */
public final class HieuUngDanh {

    /**
     * All members are static, so the class is never instantiated.
     */
    private HieuUngDanh() {}

    // ===== RNG rieng (LCG) =====
    private static int hat = 987654321;
    /**
     * One linear congruential step on the shared seed hat; the multiply overflows and wraps as
     * part of the generator. The unsigned shift by 9 drops the low bits, which repeat with short
     * periods in this kind of generator, and keeps the value non-negative before the modulo. The
     * seed is fixed, so the sequence is the same every run. bound must be positive; zero throws
     * ArithmeticException.
     */
    static int nn(int bound) {        //tra ve trong [0,bound)
        int v = ((hat = hat * 1103515245 + 12345) >>> 9) % bound;
        return v < 0 ? -v : v;
    }

    // ===== So tick tu 1 moc gameTick (gameTick quay vong) =====
    static int tickTu(int mocTruoc) {
        // Elapsed ticks since a stored gameTick stamp, treating the counter as wrapping with a
        // period of 10001. Example: stamp 9999 and gameTick 2 give dt = -9997, corrected to 4.
        int dt = Canvas.gameTick - mocTruoc;
        return (dt < 0) ? dt + 10001 : dt;
    }

    /** Dex 1 quai hoac 0 neu khong phai quai-la-Poke */
    public static int dexQuai(Monster m) {
        // A null monster yields 0; otherwise the value of dexVe is returned unchanged, so callers
        // treat any non-positive result as not a Poke monster.
        if (m == null) return 0;
        return m.dexVe();
    }

    /** He cua 1 quai, 0 voi quai thuong */
    public static int heQuai(Monster m) {
        int d = dexQuai(m);
        // HePoke.he1 is only asked about a positive dex; every other monster maps to type index 0.
        return d > 0 ? HePoke.he1(d) : 0;
    }

    /** Dex cua 1 Actor (char hoac quai), 0 neu khong phai Poke */
    public static int dexCua(Actor a) {
        // Char is tested before Monster, and any other Actor subtype, or null, yields 0.
        if (a instanceof Char) return ((Char) a).pokeDex;
        if (a instanceof Monster) return dexQuai((Monster) a);
        return 0;
    }

    /** Boss: theo monster_type hoac maxhp rat lon */
    public static boolean laBoss(Monster m) {
        if (m == null) return false;
        // Either test alone is enough: a monster with maxhp of at least 5,000,000 counts as a boss
        // even when HePoke.laBoss rejects its monster_type.
        return HePoke.laBoss(m.monster_type) || m.maxhp >= 5000000;
    }

    // ===== RUNG MAN HINH =====
    private static int rungCon, rungManh;

    /**
     * Merges a new shake with the running one: rungCon only grows to the longer duration, and
     * rungManh only rises unless no shake is running. rungCon is updated first, so the second test
     * sees zero only when the new duration is also not positive. Example: running (3, 4) plus
     * rung(5, 2) becomes (5, 4). capNhat counts rungCon down once per tick and clears rungManh
     * when it reaches zero.
     */
    public static void rung(int conLai, int manh) {
        if (conLai > rungCon) rungCon = conLai;
        if (manh > rungManh || rungCon <= 0) rungManh = manh;
    }

    public static int rungX() {
        if (rungCon <= 0) return 0;
        // The offset decays as rungCon counts down and flips sign on alternate ticks. Example:
        // strength 4 with 6 ticks left gives 4*6/8 = 3 pixels; with 1 tick left 4*1/3 = 1.
        int d = rungManh * rungCon / (rungCon + 2);
        return ((Canvas.gameTick & 1) == 0) ? d : -d;
    }

    public static int rungY() {
        if (rungCon <= 0) return 0;
        // The larger denominator keeps vertical movement smaller than horizontal, and the
        // three-tick cycle gives +d, -d, then 0. Example: strength 4 with 6 ticks left gives 24/9
        // = 2.
        int d = rungManh * rungCon / (rungCon + 3);
        return Canvas.gameTick % 3 == 0 ? d : Canvas.gameTick % 3 == 1 ? -d : 0;
    }

    // ==================================================================
    //                 HAT
    // ==================================================================
    static final int K_CHAM = 0, K_TIA = 1, K_VONG = 2, K_SAO = 3, K_KHOI = 4;
    static final int K_SET = 5, K_LA = 6, K_COT = 7;
    /**
     * Particle capacity; themHat drops new particles silently once 110 are alive.
     */
    private static final int TOI_DA_HAT = 110;
    private static int soHat;
    /**
     * Parallel particle arrays indexed by slot. Live particles always occupy slots 0 to soHat-1
     * because capNhat compacts survivors to the front, so adding is an append at soHat. Positions
     * are kept in sixteenths of a pixel; velocity is added to position each tick and hG to the
     * vertical velocity, in the same units.
     */
    private static final int[] hK = new int[TOI_DA_HAT];
    private static final int[] hX = new int[TOI_DA_HAT], hY = new int[TOI_DA_HAT];
    private static final int[] hVX = new int[TOI_DA_HAT], hVY = new int[TOI_DA_HAT], hG = new int[TOI_DA_HAT];
    private static final int[] hTuoi = new int[TOI_DA_HAT], hMax = new int[TOI_DA_HAT];
    private static final int[] hMau = new int[TOI_DA_HAT], hMau2 = new int[TOI_DA_HAT], hCo = new int[TOI_DA_HAT];

    /** Sinh 1 hat o (x, y) logic; toa do luu x16 */
    static void themHat(int kind, int x, int y, int vx, int vy, int g, int tuoiMax,
                                int mau, int mau2, int co) {
        // When the pool is full the request is dropped without error.
        if (soHat >= TOI_DA_HAT) return;
        int i = soHat++;
        // Positions are stored times 16 so sub-pixel velocities accumulate; x = 10 becomes 160
        // here, and veHat shifts right by 4 to get pixels back.
        hK[i] = kind; hX[i] = x << 4; hY[i] = y << 4;
        hVX[i] = vx; hVY[i] = vy; hG[i] = g; hTuoi[i] = 0; hMax[i] = tuoiMax;
        hMau[i] = mau; hMau2[i] = mau2; hCo[i] = co;
    }

    /** Sang hon 1 buoc mau */
    static int sang(int mau) {
        // Moves each channel halfway toward 255 with integer division. Example: 0x804000 gives red
        // 128+63 = 191, green 64+95 = 159, blue 0+127 = 127, so 0xBF9F7F. Any bits above the low
        // 24 are dropped.
        int r = (mau >> 16) & 0xFF, g = (mau >> 8) & 0xFF, b = mau & 0xFF;
        r += (255 - r) / 2; g += (255 - g) / 2; b += (255 - b) / 2;
        return (r << 16) | (g << 8) | b;
    }

    /** Toi hon 1 buoc mau */
    static int toi(int mau) {
        int r = (mau >> 16) & 0xFF, g = (mau >> 8) & 0xFF, b = mau & 0xFF;
        // Scales each channel to three fifths, truncating; a channel at 0xFF becomes 153 (0x99).
        // Bits above the low 24 are dropped.
        r = r * 3 / 5; g = g * 3 / 5; b = b * 3 / 5;
        return (r << 16) | (g << 8) | b;
    }

    // ==================================================================
    //                 NO THEO HE (18 he)
    // ==================================================================

    /** No theo he tai (x, y). sucManh > 0 cho no lon hon. */
    public static void noHe(int chiSo, int x, int y, int sucManh) {
        int mau = KieuO.mauHe(chiSo);
        int vien = sang(mau);
        // Burst count is 14 for a strong hit and 9 otherwise, halved to 7 or 4 once more than 90
        // particles are alive, leaving room in the pool for other bursts; themHat still enforces
        // the hard cap.
        int soB = (sucManh > 0 ? 14 : 9);
        if (soHat > TOI_DA_HAT - 20) soB /= 2;       // chong tran
        // vong no trung tam (moi he)
        int kr = sucManh > 0 ? 9 : 7;
        // Every type index gets this central ring; its thickness value above 2 makes veHat draw a
        // doubled outline for strong hits.
        themHat(K_VONG, x, y, 0, 0, 0, kr, vien, mau, sucManh > 0 ? 3 : 2);
        // Type indices sharing a shape are grouped into one case, and any index without its own
        // case, including out-of-range values, takes the default burst of rays plus smoke.
        switch (chiSo) {
            case 0: case 6: case 16: {
                for (int i = 0; i < soB; i++) {
                    // nn(16) picks one of the 16 directions in HX and HY; times 3 gives a speed of
                    // 48 sixteenths, 3 pixels per tick, and index 16 gets its own first colour.
                    int h = nn(16);
                    themHat(K_TIA, x, y, HX[h] * 3, HY[h] * 3,
                            0, nn(3) + 5, chiSo == 16 ? 0xF0F4FF : 0xFFFFFF, mau, 1);
                }
                themHat(K_SAO, x, y, 0, 0, 0, 5, 0xFFFFFF, mau, sucManh > 0 ? 9 : 6);
                break;
            }
            case 1: {
                for (int i = 0; i < soB; i++) {
                    int h = nn(16);
                    // Direction scaled by 1, 1.5 or 2 with an extra upward push of 16, and gravity
                    // -3 keeps accelerating the dots upward (screen y grows downward).
                    themHat(K_CHAM, x, y, HX[h] * (nn(3) + 2) / 2,
                            HY[h] * (nn(3) + 2) / 2 - 16,
                            -3, nn(6) + 9, nn(2) == 0 ? 0xFFE060 : 0xFF7820,
                            0xC02000, nn(2) + 2);
                }
                break;
            }
            case 2: {
                for (int i = 0; i < soB; i++) {
                    // nn(9)+8 gives 8 to 16, and masking with 0xF wraps 16 to 0, so horizontal
                    // speed spans HX from -16 through 0 to +16; vertical speed is fixed upward at
                    // -20 to -39 and gravity 5 pulls the dots back down in an arc.
                    int h = nn(9) + 8;
                    themHat(K_CHAM, x, y, HX[h & 0xF] * (nn(3) + 2) / 2, -20 - nn(20),
                            5, nn(5) + 10, 0x9CD8FF, 0x3070D0, 2);
                }
                themHat(K_VONG, x, y + 10, 0, 0, 0, 8, 0xB8E4FF, 0x4080E0, 1);
                break;
            }
            case 3: {
                // This count follows sucManh rather than soB, so it is not halved under load: 4
                // bolts for sucManh 0, 6 for 1. The two separate nn(16) calls mix horizontal and
                // vertical parts of different directions.
                for (int i = 0; i < sucManh * 2 + 4; i++) {
                    themHat(K_SET, x, y, HX[nn(16)] * 2, HY[nn(16)] * 2,
                            0, nn(3) + 5, 0xFFF8A0, 0xF8D030, nn(8) + 10);
                }
                for (int i = 0; i < soB / 2; i++) {
                    int h = nn(16);
                    themHat(K_TIA, x, y, HX[h] * 3, HY[h] * 3, 0, 5, 0xFFFFFF, 0xF8D030, 1);
                }
                break;
            }
            case 4: case 11: {
                for (int i = 0; i < soB; i++) {
                    int h = nn(16);
                    // Direction scaled by 0.5, 1 or 1.5 with an upward push of 8; gravity 2 brings
                    // the pieces back down, and capNhat damps their horizontal speed each tick.
                    themHat(K_LA, x, y, HX[h] * (nn(3) + 1) / 2, HY[h] * (nn(3) + 1) / 2 - 8,
                            2, nn(6) + 12, chiSo == 4 ? 0x90E070 : 0xC8D830,
                            chiSo == 4 ? 0x3E8A30 : 0x7A8818, 3);
                }
                break;
            }
            case 5: {
                for (int i = 0; i < soB; i++) {
                    int h = nn(16);
                    themHat(K_TIA, x, y, HX[h] * 2, HY[h] * 2, 0, nn(4) + 8, 0xE8FCFF, 0x88D8E8, 1);
                }
                themHat(K_SAO, x, y, 0, 0, 0, 8, 0xFFFFFF, 0x98D8D8, 5);
                break;
            }
            case 7: case 13: {
                for (int i = 0; i < soB; i++) {
                    // Smoke starts within 8 pixels horizontally and 4 vertically of the point,
                    // drifts sideways by -8 to +8 and rises; gravity -1 keeps it rising.
                    themHat(K_KHOI, x - 8 + nn(17), y - 4 + nn(9),
                            (nn(9) - 4) * 2, -10 - nn(12),
                            -1, nn(6) + 12, vien, mau, nn(3) + 2);
                }
                break;
            }
            case 8: case 12: {
                for (int i = 0; i < soB; i++) {
                    int h = nn(9) + 8;
                    // Same fountain spread as the case-2 branch but starting 4 pixels lower with
                    // gravity 6, coloured from the lightened rim and a darkened base colour.
                    themHat(K_CHAM, x, y + 4, HX[h & 0xF] * (nn(3) + 2) / 2, -24 - nn(18),
                            6, nn(5) + 10, vien, toi(mau), nn(3) + 2);
                }
                themHat(K_KHOI, x, y + 10, 0, 0, 0, 10, sang(vien), mau, 6);
                break;
            }
            case 9: {
                // Three rings with lifetimes 6, 8 and 10 all start together, so the longer-lived
                // ones keep growing after the first disappears.
                for (int i = 0; i < 3; i++) themHat(K_VONG, x, y, 0, 0, 0, i * 2 + 6, 0xF0F0FF, 0xA890F0, 1);
                for (int i = 0; i < soB / 2; i++) {
                    int h = nn(16);
                    // Only the horizontal part is scaled by 3, so these rays spread much wider
                    // than they rise.
                    themHat(K_TIA, x, y, HX[h] * 3, HY[h], 0, 6, 0xFFFFFF, mau, 1);
                }
                break;
            }
            case 10: case 17: {
                // Two extra rings with lifetimes 10 and 13 layer over the central one before the
                // stars spread at 1.5 times the unit speed.
                themHat(K_VONG, x, y, 0, 0, 0, 10, vien, mau, 1);
                themHat(K_VONG, x, y, 0, 0, 0, 13, vien, mau, 1);
                for (int i = 0; i < soB / 2 + 2; i++) {
                    int h = nn(16);
                    themHat(K_SAO, x, y, HX[h] * 3 / 2, HY[h] * 3 / 2, 0, nn(5) + 10, 0xFFFFFF, mau, 2);
                }
                break;
            }
            default: {
                for (int i = 0; i < soB; i++) {
                    int h = nn(16);
                    themHat(K_TIA, x, y, HX[h] * 3, HY[h] * 3, 0, nn(3) + 6, vien, mau, 1);
                }
                themHat(K_KHOI, x, y, 0, 0, 0, 7, vien, mau, 5);
                break;
            }
        }
    }

    // mang huong dung chung (16 huong, do dai 16):
    private static final int[] HX = {16, 15, 11, 6, 0, -6, -11, -15, -16, -15, -11, -6, 0, 6, 11, 15};
    private static final int[] HY = {0, 6, 11, 15, 16, 15, 11, 6, 0, -6, -11, -15, -16, -15, -11, -6};

    /** Hieu ung trung don tren 1 Actor */
    public static void trung(LiveActor a, int he, int manh) {
        if (a == null) return;
        // The stamp lets nguoiDanh skip another hit effect on the same actor within 2 ticks; the
        // burst is placed at mid-body height from caoThan.
        a.pokeTrungLuc = Canvas.gameTick;
        noHe(he, a.x, a.y - caoThan(a), manh);
        if (manh > 0) rung(5, 2);
    }

    // ==================================================================
    //                 DAN BAY + TRUNG
    // ==================================================================

    private static final int TOI_DA_DAN = 10;
    /**
     * Projectile pool of 10 slots marked live by dSong: quaiDanh fills a slot, capNhatDan moves it
     * and resolves the hit, veDan draws it. dX0/dY0 hold the launch point, dX/dY the current
     * point, dTick the elapsed ticks, dBay the total flight ticks and dSat the damage text value.
     */
    private static final LiveActor[] dTu = new LiveActor[TOI_DA_DAN];
    private static final LiveActor[] dDich = new LiveActor[TOI_DA_DAN];
    private static final int[] dX0 = new int[TOI_DA_DAN], dY0 = new int[TOI_DA_DAN];
    private static final int[] dX = new int[TOI_DA_DAN], dY = new int[TOI_DA_DAN];
    private static final int[] dTick = new int[TOI_DA_DAN], dBay = new int[TOI_DA_DAN];
    private static final int[] dHe = new int[TOI_DA_DAN], dSat = new int[TOI_DA_DAN];
    private static final int[] dManh = new int[TOI_DA_DAN];
    private static final HieuUngBang[] dAnh = new HieuUngBang[TOI_DA_DAN];
    private static final boolean[] dSong = new boolean[TOI_DA_DAN];

    /** Ma hieu ung theo he (bang*100 + so), -1 = khong co: danh gan / danh xa */
    private static final short[] PMD_GAN = {100, 2, 306, 401, 106, -1, 201, -1, -1, 0, -1, 0, 100, 7, 7, 202, 208, -1};
    private static final short[] PMD_XA  = {203, 1, 302, -1, 102, 103, -1, 103, 103, -1, -1, 102, 103, -1, -1, -1, -1, 203};

    /**
     * Hit feedback for a player character that has a pokeDex: the attack type comes from the
     * character's clazz and move, mightyType 2 or 4 counts as strong, and mightyType 5 forces
     * factor 150 instead of asking HePoke about the target's dex. SoBay.goiY receives the factor,
     * the strong flag and 1 for clazz 2 or 4. Any exception is swallowed.
     */
    public static void nguoiDanh(Char keDanh, LiveActor dich, int dongTac, int mightyType, int poke) {
        try {
            if (keDanh == null || dich == null || keDanh.pokeDex <= 0) return;
            int he = PokeChieu.he(keDanh.clazz, dongTac);
            boolean manh = mightyType == 2 || mightyType == 4;
            int heSo;
            if (mightyType == 5) {
                heSo = 150;
            } else {
                heSo = HePoke.heSoVaoDex(he, dexCua(dich));
            }
            boolean mmo = (keDanh.clazz == 2 || keDanh.clazz == 4);
            int moPanel = mmo ? 1 : 0;
            SoBay.goiY(heSo, manh, moPanel);
            // The effect needs poke > 0 and more than 2 ticks since the last hit on this target:
            // stamp 100 skips it at tick 102 and allows it at 103. It is strong when the attack is
            // strong or the factor reaches 150.
            if (poke > 0 && tickTu(dich.pokeTrungLuc) > 2) trung(dich, he, manh || heSo >= 150 ? 1 : 0);
        } catch (Throwable t) { }
    }

    /** Hieu ung theo he trong bang - null neu khong co */
    private static HieuUngBang pmd(short[] bang, int he) {
        // Out-of-range indices and negative codes yield null, as does any failure inside
        // PokeHieuUng.lay, so callers fall back to plain drawing.
        if (he < 0 || he >= bang.length || bang[he] < 0) return null;
        try {
            return PokeHieuUng.lay(bang[he] / 100, bang[he] % 100);
        } catch (Throwable t) { return null; }
    }

    /**
     * Mid-body offset: half of height when height exceeds 10, otherwise 14. Height 40 gives 20;
     * height 8 gives 14.
     */
    private static int caoThan(LiveActor a) { return a.height > 10 ? a.height / 2 : 14; }

    /**
     * Quai Poke danh. biChan = false: trung ngay; true: ban dan bay toi dich.
     * Tra false neu khong phai quai Poke hoac het cho cho dan.
     */
    public static boolean quaiDanh(Monster qTu, LiveActor dich, int sat, boolean biChan) {
        try {
            // Null actors and monsters whose dexQuai is not positive leave no effect and return
            // false.
            if (qTu == null || dich == null) return false;
            if (dexQuai(qTu) <= 0) return false;
            int heQuai = heQuai(qTu);
            boolean boss = laBoss(qTu);
            // Unblocked attacks resolve at once with no projectile; bosses always hit strong.
            if (!biChan) {
                anTrung(qTu, dich, heQuai, boss ? 1 : 0);
                return true;
            }
            int slot = -1;
            // The first free slot is taken; if all 10 are live the shot is dropped and false is
            // returned, so no hit effect follows either.
            for (int i = 0; i < TOI_DA_DAN; i++) if (!dSong[i]) { slot = i; break; }
            if (slot < 0) return false;
            dSong[slot] = true; dTu[slot] = qTu; dDich[slot] = dich;
            dX0[slot] = qTu.x; dY0[slot] = qTu.y - caoThan(qTu);
            dX[slot] = dX0[slot]; dY[slot] = dY0[slot];
            dTick[slot] = 0;
            // dBay is later a divisor in capNhatDan; the +1 keeps it at least one tick when
            // thoiGianBay returns zero.
            dBay[slot] = PokeHieuUng.thoiGianBay(qTu, dich)
                    + 1;
            dHe[slot] = heQuai; dSat[slot] = sat; dManh[slot] = boss ? 1 : 0;
            // A null image makes veDan draw a plain coloured orb instead.
            dAnh[slot] = pmd(PMD_XA, heQuai);
            return true;
        } catch (Throwable t) { return false; }
    }

    /** Trung don + hieu ung danh gan */
    private static void anTrung(LiveActor nguon, LiveActor dich, int heQuai, int manh) {
        // The optional close-range image is added only while fewer than 30 entries are in
        // EffectManager.hiEffects; with a null source, as from boss markers, facing defaults to 0.
        trung(dich, heQuai, manh);
        HieuUngBang hi = pmd(PMD_GAN, heQuai);
        if (hi != null && EffectManager.hiEffects.size() < 30)
            EffectManager.addHiEffect(new PokeHieuUng.HieuUngPoke(hi, dich, null,
                    nguon != null ? (int) nguon.dir : 0));
    }

    private static void capNhatDan() {
        for (int i = 0; i < TOI_DA_DAN; i++) {
            if (!dSong[i]) continue;
            LiveActor dich = dDich[i];
            dTick[i]++;
            // The target is re-read every tick, so the projectile curves toward wherever the
            // target has moved.
            int tx = dich.x, ty = dich.y - caoThan(dich);
            int t = dTick[i] > dBay[i] ? dBay[i] : dTick[i];
            dX[i] = dX0[i] + (tx - dX0[i]) * t / dBay[i];
            // Linear interpolation plus a lift of (dBay-t)*t*16/dBay², which is zero at launch and
            // arrival and largest halfway. Example: dBay 10, t 5 lifts 25*16/100 = 4 pixels; t is
            // capped at dBay so the point never overshoots.
            dY[i] = dY0[i] + (ty - dY0[i]) * t / dBay[i] - (dBay[i] - t) * t * 16 / (dBay[i] * dBay[i]); //parabol
            // Every second tick leaves a short-lived dot that drifts upward, giving a dotted
            // trail.
            if ((dTick[i] & 1) == 0) {                                // vet theo sau
                int co = KieuO.mauHe(dHe[i]);
                themHat(K_CHAM, dX[i], dY[i], 0, -4, 0, 6, sang(co), co, 2);
            }
            // On arrival the slot is freed before resolving the hit. dSat below zero shows no
            // text, zero shows MISS, and a positive value shows it negated; the actor references
            // are then cleared so the pool does not keep them.
            if (dTick[i] >= dBay[i]) {
                dSong[i] = false;
                anTrung(dTu[i], dich, dHe[i], dManh[i]);
                if (dSat[i] >= 0 && Canvas.gameScr != null) {
                    if (dSat[i] == 0) {
                        Canvas.gameScr.startFlyText("MISS", 0, dich.x, dich.y - 40, 0, -1);
                    } else {
                        Canvas.gameScr.startFlyText("-" + dSat[i], 4, dich.x, dich.y - 40, 0, -1);
                    }
                }
                dTu[i] = null; dDich[i] = null; dAnh[i] = null;
            }
        }
    }

    private static void veDan(Graphics g) {
        for (int i = 0; i < TOI_DA_DAN; i++) {
            if (!dSong[i]) continue;
            int x = dX[i], y = dY[i];
            HieuUngBang hi = dAnh[i];
            if (hi != null) {
                // The frame comes from the projectile's own tick count, and the image faces the
                // attacker's direction, or 0 once the attacker reference is gone.
                short huong = dTu[i] != null ? dTu[i].dir : (short) 0;
                int bong = hi.khungTai(dTick[i], true);
                PokeHieuUng.ve(g, hi, bong, x, y, huong);
                continue;
            }
            // khong co anh: vien tron mau he
            int co = KieuO.mauHe(dHe[i]);
            // Fallback orb from four layers: a darker outline disc, the type colour, a lighter
            // inner disc and a 2x2 white highlight; radius 6 for a boss shot, else 4.
            int r = dManh[i] > 0 ? 6 : 4;
            g.setColor(toi(co)); g.fillArc(x - r - 1, y - r - 1, r * 2 + 2, r * 2 + 2, 0, 360);
            g.setColor(co); g.fillArc(x - r, y - r, r * 2, r * 2, 0, 360);
            g.setColor(sang(co)); g.fillArc(x - r / 2 - 1, y - r / 2 - 1, r, r, 0, 360);
            g.setColor(0xFFFFFF); g.fillRect(x - 1, y - 2, 2, 2);
        }
    }

    // ==================================================================
    //                 BOSS DANH: canh bao tren dich roi no
    // ==================================================================
    private static final int TOI_DA_CANH = 6;

    /**
     * Boss target markers, 6 slots: each counts cTick up to cMax and then lands a strong hit on
     * cDich with type cHe. canhBaoLuc is the tick of the last warning sound, shared with
     * vungCanhBao; starting at -100 lets the first warning sound immediately.
     */
    private static final LiveActor[] cDich = new LiveActor[TOI_DA_CANH];
    private static final int[] cTick = new int[TOI_DA_CANH], cMax = new int[TOI_DA_CANH], cHe = new int[TOI_DA_CANH];
    private static final boolean[] cSong = new boolean[TOI_DA_CANH];
    private static int canhBaoLuc = -100;

    public static void bossDanh(Monster qTu, Vector dsDich) {
        if (qTu == null || dsDich == null) return;
        try {
            int he = heQuai(qTu);
            // Every LiveActor in the list takes the first free marker slot; once all 6 are busy,
            // further targets get no marker, and non-LiveActor entries are skipped.
            for (int i = 0; i < dsDich.size(); i++) {
                Object o = dsDich.elementAt(i);
                if (!(o instanceof LiveActor)) continue;
                for (int j = 0; j < TOI_DA_CANH; j++) if (!cSong[j]) {
                    cSong[j] = true; cDich[j] = (LiveActor) o; cTick[j] = 0;
                    cMax[j] = 10;
                    cHe[j] = he; break;
                }
            }
            // am canh bao, khong phat lai qua day
            if (tickTu(canhBaoLuc) > 8) {
                canhBaoLuc = Canvas.gameTick;
                AmThanh.phat(16);
            }
            // tu tai quanh boss
            int cao = caoThan(qTu), co = KieuO.mauHe(he);
            // Six dots start up to 32 pixels out from the boss's mid-body and move back along the
            // opposite direction at 1 pixel per tick, drawing toward the boss.
            for (int i = 0; i < 6; i++) {
                int h = nn(16);
                themHat(K_CHAM, qTu.x + HX[h] * 2, qTu.y - cao + HY[h] * 2,
                        -HX[h], -HY[h], 0, 7, sang(co), co, 2);
            }
        } catch (Throwable t) { }
    }

    private static void capNhatCanh() {
        for (int i = 0; i < TOI_DA_CANH; i++) {
            if (!cSong[i]) continue;
            // After 10 ticks the marker resolves into a strong hit on its target plus a shake of 8
            // ticks at strength 3.
            if (++cTick[i] >= cMax[i]) {
                cSong[i] = false;
                LiveActor d = cDich[i]; cDich[i] = null;
                if (d != null) { anTrung(null, d, cHe[i], 1); rung(8, 3); }
            }
        }
    }

    private static void veCanh(Graphics g) {
        for (int i = 0; i < TOI_DA_CANH; i++) {
            if (!cSong[i]) continue;
            LiveActor d = cDich[i];
            if (d == null) continue;
            // The ring shrinks by one pixel per tick from 22 with a floor of 8, reaching 12 at
            // tick 10; bit 1 of the tick flashes the colour, on for ticks 0-1, off for 2-3, and so
            // on.
            int tick = cTick[i], cR = 22 - tick;
            if (cR < 8) cR = 8;
            boolean nhay = (tick & 2) == 0;
            g.setColor(nhay ? 0xFF3020 : 0xFFB040);
            g.drawArc(d.x - cR, d.y - cR / 2, cR * 2, cR, 0, 360);
            g.drawArc(d.x - cR + 1, d.y - cR / 2 + 1, cR * 2 - 2, cR - 2, 0, 360);
            g.setColor(0xFF6040);//vong duoi chan
            g.drawArc(d.x - 24, d.y - 12, 48, 24, 0, 360);
            // The mark sits 14 pixels above the actor's height, or above 30 when height is 10 or
            // less, and is drawn only in flash-on ticks.
            int dinh = d.y - (d.height > 10 ? d.height : 30) - 14;
            if (nhay) {     //dau cham than tren dau
                g.setColor(0x101420);
                g.fillRect(d.x - 3, dinh - 1, 6, 12);
                g.setColor(0xFFE040);
                g.fillRect(d.x - 2, dinh, 4, 6);
                g.fillRect(d.x - 2, dinh + 8, 4, 2);
            }
        }
    }

    // ============================================================
    //  XAC QUAI CHET
    // ============================================================
    private static final int TUOI_XAC = 16;
    private static final int TOI_DA_XAC = 6;

    private static final boolean[] xSong = new boolean[TOI_DA_XAC];
    private static final int[] xDex = new int[TOI_DA_XAC], xX = new int[TOI_DA_XAC], xY = new int[TOI_DA_XAC];
    private static final int[] xHuong = new int[TOI_DA_XAC], xTiLe = new int[TOI_DA_XAC], xTick = new int[TOI_DA_XAC];
    private static final boolean[] xShiny = new boolean[TOI_DA_XAC];

    /** Quai vua chet: de lai xac (neu la Poke), rung neu la boss, phat am. */
    public static void quaiChet(Monster m) {
        try {
            // Monsters in state 5, 1 or 8 are ignored entirely: no corpse, shake or sound.
            if (m == null || m.state == 5 || m.state == 1 || m.state == 8) return;
            short dex = m.monster_type;
            int dex2 = dexQuai(m);
            int cao = caoThan(m);
            if (dex2 > 0) {
                // Only monsters with a positive dex leave a corpse, in the first free slot; with
                // all 6 busy the corpse is skipped while the shake and sound below still happen.
                for (int i = 0; i < TOI_DA_XAC; i++)
                    if (!xSong[i]) {
                        xSong[i] = true; xDex[i] = dex2; xShiny[i] = m.shinyVe(); xTiLe[i] = m.tiLeVe();
                        xX[i] = m.x; xY[i] = m.y; xHuong[i] = m.dir;
                        xTick[i] = 0;
                        break;
                    }
            }
            if (laBoss(m)) rung(14, 4);
            AmThanh.phat(11);
        } catch (Throwable t) { }
    }

    /** Cum khoi khi xac tan + vai tia sao */
    private static void bupKhoi(int x, int y, int manh) {
        // Bigger manh adds more puffs, 7 plus 3 per level, faster horizontal spread and larger
        // sizes; four stars follow on every call.
        for (int i = 0; i < manh * 3 + 7; i++) {
            int h = nn(16);
            themHat(K_KHOI, x + HX[h] / 2, y + HY[h] / 3, HX[h] * (manh + 1), HY[h] / 2 - 6,
                    -1, nn(5) + 10, 0xF4F4F8, 0xA8ACB8, nn(3) + 3 + manh);
        }
        for (int i = 0; i < 4; i++) {
            int h = nn(16);
            themHat(K_SAO, x, y, HX[h] * 2, HY[h] * 2 - 8, 1, 10, 0xFFFFFF, 0xFFE060, 3);
        }
    }

    private static void capNhatXac() {
        for (int i = 0; i < TOI_DA_XAC; i++) {
            if (!xSong[i]) continue;
            // The burst fires exactly once, at tick 13, 12 pixels above the feet, and is stronger
            // for a tiLeVe value above 140.
            if (++xTick[i] == 13) bupKhoi(xX[i], xY[i] - 12, xTiLe[i] > 140 ? 2 : 0);
            if (xTick[i] >= TUOI_XAC) xSong[i] = false;
        }
    }

    private static void veXac(Graphics g) {
        for (int i = 0; i < TOI_DA_XAC; i++) {
            if (!xSong[i]) continue;
            int tick = xTick[i];
            if (tick >= 13) continue; // xac da tan thanh khoi
            // nhap nhay truoc khi tan
            if (tick > 4 && tick % (tick > 9 ? 2 : 3) == 0) continue;
            try {
                // The body rises one pixel every 3 ticks; if painting throws, the corpse is ended
                // instead of failing every frame.
                PokeBody.paint(g, xDex[i], xShiny[i], xX[i], xY[i] - tick / 3, xHuong[i], 5, tick * 2,
                        xTiLe[i], tick < 3 ? 120 : 0);
            } catch (Throwable t) { xSong[i] = false; }
        }
    }

    // ============================================================
    //  LEN CAP / TIEN HOA
    // ============================================================
    private static final int TOI_DA_NO = 4;
    /**
     * Glow slots for level-up and evolution, 4 of them; a null entry in nAi marks a free slot.
     */
    private static final LiveActor[] nAi = new LiveActor[TOI_DA_NO];
    public static void lenCap(Char c) {
        // HdHieuUng.lenCap is called before the null check, so it also receives null.
        HdHieuUng.lenCap(c);
        if (c == null) return;
        try {
            themNo(c, false);
            int cao = caoThan(c);
            themHat(K_VONG, c.x, c.y - cao, 0, 0, 0, 12, 0xFFF4A0, 0xFFC820, 3);
            for (int i = 0; i < 12; i++) {
                int h = nn(16);
                themHat(K_SAO, c.x + HX[h], c.y - 4, HX[h] / 2, -16 - nn(16),
                        0, nn(8) + 16, 0xFFFFFF, 0xFFD040, nn(2) + 2);
            }
            // The sound plays only when the character is the screen's main character.
            if (c == mainChar()) AmThanh.phat(17);
        } catch (Throwable t) { }
    }

    public static void tienHoa(Char c) {
        HdHieuUng.tienHoa(c);
        if (c == null) return;
        try {
            themNo(c, true);
            rung(10, 2);
            AmThanh.phat(18);
        } catch (Throwable t) { }
    }

    private static Char mainChar() {
        return Canvas.gameScr == null ? null : Canvas.gameScr.mainChar;
    }

    private static final int[] nTick = new int[TOI_DA_NO], nMax = new int[TOI_DA_NO];
    private static final boolean[] nTienHoa = new boolean[TOI_DA_NO];

    private static void themNo(LiveActor d, boolean tienHoa) {
        // Takes the first slot that is empty or already holds this actor and restarts its timer:
        // 60 ticks for evolution, 30 for level-up. With all 4 held by other actors nothing is
        // stored.
        for (int i = 0; i < TOI_DA_NO; i++) if (nAi[i] == null || nAi[i] == d) {
            nAi[i] = d; nTick[i] = 0; nMax[i] = tienHoa ? 60 : 30;
            nTienHoa[i] = tienHoa;
            break;
        }
    }

    private static void capNhatNo() {
        for (int i = 0; i < TOI_DA_NO; i++) {
            LiveActor a = nAi[i];
            if (a == null) continue;
            int tick = ++nTick[i];
            // When the glow expires the slot is freed; evolution ends with a ring and 16 stars in
            // all directions, coloured by type indices 0 to 15.
            if (tick >= nMax[i]) {
                nAi[i] = null;
                if (nTienHoa[i]) {        // bung sang khi tien hoa xong
                    int cao = caoThan(a);
                    themHat(K_VONG, a.x, a.y - cao, 0, 0, 0, 14, 0xFFFFFF, 0xC8E0FF, 4);
                    for (int p = 0; p < 16; p++)
                        themHat(K_SAO, a.x, a.y - cao, HX[p] * 3, HY[p] * 3,
                                0, 14, 0xFFFFFF, KieuO.mauHe(p % 18), 3);
                }
                continue;
            }
            int cao = caoThan(a);
            if (nTienHoa[i]) {
                //hat hut vao than + vong lan toa
                if ((tick & 1) == 0) {
                    int h = nn(16);
                    themHat(K_CHAM, a.x + HX[h] * 3 / 2, a.y - cao + HY[h] * 3 / 2,
                            -HX[h] * 3 / 8, -HY[h] * 3 / 8, 0, 8, 0xFFFFFF, 0xA0D0FF, 2);
                }
                if (tick % 12 == 0) themHat(K_VONG, a.x, a.y - cao, 0, 0, 0, 10, 0xE8F4FF, 0x80B0F0, 2);
            } else {
                //sao bay len trong 20 tick dau
                if ((tick & 3) == 0 && tick < 20) themHat(K_SAO, a.x - 12 + nn(25), a.y - nn(8), 0, -18, 0,
                        12, 0xFFFFFF, 0xFFE060, 2);
            }
        }
    }

    private static void veNo(Graphics g) {
        for (int i = 0; i < TOI_DA_NO; i++) {
            LiveActor a = nAi[i];
            if (a == null) continue;
            int tick = nTick[i];
            int cao = a.height > 10 ? a.height : 30;
            if (nTienHoa[i]) {      //vong sang quanh than
                // Ring radius cycles through 18 to 25 and the colour alternates every 2 ticks.
                int r = 18 + tick % 8;
                g.setColor((tick & 2) != 0 ? 0xB8D8FF : 0xFFFFFF);
                g.drawArc(a.x - r, a.y - cao / 2 - r, r * 2, r * 2, 0, 360);
            } else {                //cot anh sang thu hep dan
                // Two pairs of lines form a beam whose base narrows from 18 pixels to 1 over the
                // first 18 ticks, then disappears.
                if (tick < 18) {
                    int r = 18 - tick;
                    g.setColor(0xFFF0A0);
                    g.drawLine(a.x - r, a.y, a.x - r / 2, a.y - cao - 30);
                    g.drawLine(a.x + r, a.y, a.x + r / 2, a.y - cao - 30);
                    g.setColor(0xFFFFFF);
                    g.drawLine(a.x - r / 3, a.y, a.x, a.y - cao - 36);
                    g.drawLine(a.x + r / 3, a.y, a.x, a.y - cao - 36);
                }
            }
        }
    }

    // ============================================================
    //  ICON TRANG THAI: DOC / BONG / STUN / DONG BANG / TRANG THAI POKE
    // ============================================================

    private static final int[] MAU_TT = {0, 0xF08030, 0xA040A0, 0xF8D030, 0x8890B8, 0x98D8D8};
    //loai hinh icon theo trang thai
    private static final int[] LOAI_TT = {0, 1, 0, 2, 4, 3};
    /** Danh dau LiveActor vua bi bong. */
    public static void biBong(Actor a) {
        // Non-LiveActor arguments are ignored; veTrangThai shows the burn icon for 50 ticks after
        // this stamp.
        if (a instanceof LiveActor) ((LiveActor) a).pokeBongLuc = Canvas.gameTick;
    }

    /**
     * Draws status icons for visible living Char and Monster actors, culled against the camera
     * with a 20-pixel side margin and a 40-pixel margin below. Icons start 9 pixels right of the
     * actor at its head and stack downward 11 pixels each in a fixed order: poison, burn, stun,
     * freeze, then pokeTT.
     */
    private static void veTrangThai(Graphics g) {
        GameScr gs = Canvas.gameScr;
        if (gs == null) return;
        Vector acts = gs.actors;
        int n = acts.size();
        long now = System.currentTimeMillis();
        for (int i = 0; i < n; i++) {
            Object o = acts.elementAt(i);
            if (!(o instanceof LiveActor)) continue;
            LiveActor a = (LiveActor) o;
            if (a.hp <= 0) continue;
            if (a.x < GameScr.cmx - 20 || a.x > GameScr.cmx + Canvas.w + 20) continue;
            if (a.y < GameScr.cmy || a.y > GameScr.cmy + Canvas.h + 40) continue;
            if (!(a instanceof Char || a instanceof Monster)) continue;
            int top = a.y - (a.height > 10 ? a.height : 30);
            int bx = a.x + 9;
            int by = top + 2;
            if (a.poinson > 0 && a.tDelay > 0) {                        //doc
                huyHieu(g, bx, by, 0xA040A0, 0); by += 11;
            }
            // A negative stamp means never burned; burn uses game ticks while stun and pokeTT
            // expiry use wall-clock milliseconds.
            if (a.pokeBongLuc >= 0 && tickTu(a.pokeBongLuc) < 50) {     //bong
                huyHieu(g, bx, by, 0xF08030, 1); by += 11;
            }
            if (a.beStune && now < a.timeBeStune) {                     //stun
                huyHieu(g, bx, by, 0xF8D030, 2); by += 11;
            }
            if (a.isFreeze) {                                           //dong bang
                huyHieu(g, bx, by, 0x98D8D8, 3); by += 11;
            }
            // pokeTT counts only until pokeTTHet; a stack count above 1 is printed beside its
            // icon.
            int tt = (a.pokeTT > 0 && now < a.pokeTTHet) ? a.pokeTT : 0;
            if (tt > 0) {
                huyHieu(g, bx, by, MAU_TT[tt], LOAI_TT[tt]);
                if (a.pokeTTChong > 1) {                                //so lan chong
                    g.setColor(0xFFFFFF);
                    g.drawString(String.valueOf(a.pokeTTChong), a.x + 20, by - 1, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Called for every visible actor; veBoss returns unless the actor is the tracked boss.
            veBoss(g, a, a.x, top);
        }
    }

    private static void huyHieu(Graphics g, int tx, int ty, int mau, int loai) {
        // An 11-pixel dark disc, a 9-pixel coloured disc, then a white glyph centred 4 pixels in.
        g.setColor(0x101420); g.fillArc(tx - 1, ty - 1, 11, 11, 0, 360);  //vien
        g.setColor(mau); g.fillArc(tx, ty, 9, 9, 0, 360);                 //nen mau
        g.setColor(0xFFFFFF);                                             //hinh trang
        int x = tx + 4, y = ty + 4;
        switch (loai) {
            case 0:     //doc: bong bong
                g.fillRect(x - 2, y, 2, 2); g.fillRect(x + 1, y - 2, 2, 2); g.fillRect(x + 1, y + 2, 1, 1); break;
            case 1:     //bong: ngon lua
                g.fillRect(x, y - 2, 1, 5); g.fillRect(x - 1, y, 3, 3); break;
            case 2:     //stun: tia set
                g.drawLine(x + 1, y - 3, x - 1, y); g.drawLine(x - 1, y, x + 2, y); g.drawLine(x + 2, y, x, y + 3); break;
            case 3:     //dong bang: bong tuyet
                g.drawLine(x, y - 3, x, y + 3); g.drawLine(x - 3, y, x + 3, y);
                g.drawLine(x - 2, y - 2, x + 2, y + 2); g.drawLine(x + 2, y - 2, x - 2, y + 2); break;
            default:    //chu Z
                g.drawLine(x - 2, y - 2, x + 2, y - 2); g.drawLine(x + 2, y - 2, x - 2, y + 2);
                g.drawLine(x - 2, y + 2, x + 2, y + 2);
        }
    }

    // ============================================================
    //  BOSS VUNG CANH BAO
    // ============================================================
    static final int HINH_TRON = 0, HINH_NON = 1, HINH_CHU_NHAT = 2, HINH_VANH = 3;
    private static final int TOI_DA_VUNG = 6;
    private static final int[] vX = new int[TOI_DA_VUNG], vY = new int[TOI_DA_VUNG];
    private static final int[] vHinh = new int[TOI_DA_VUNG];
    private static final int[] vR = new int[TOI_DA_VUNG], vRong = new int[TOI_DA_VUNG];
    private static final int[] vHuong = new int[TOI_DA_VUNG], vHe = new int[TOI_DA_VUNG];
    private static final int[] vTick = new int[TOI_DA_VUNG], vMax = new int[TOI_DA_VUNG];
    private static final boolean[] vSong = new boolean[TOI_DA_VUNG];

    /** Them vung canh bao; het thoi gian (ms) thi no theo he. Het cho thi de len o 0. */
    public static void vungCanhBao(int x, int y, int hinh, int r, int rong, int huong, int he, int thoiGian) {
        int slot = -1;
        for (int i = 0; i < TOI_DA_VUNG; i++) if (!vSong[i]) { slot = i; break; }
        if (slot < 0) slot = 0;
        vSong[slot] = true;
        vX[slot] = x; vY[slot] = y; vHinh[slot] = hinh;
        if (r < 8) r = 8; else if (r > 400) r = 400;
        vR[slot] = r;
        vRong[slot] = rong; vHuong[slot] = huong; vHe[slot] = he;
        vTick[slot] = 0;
        int max = thoiGian / 40;
        if (max < 5) max = 5; else if (max > 250) max = 250;
        vMax[slot] = max;
        if (tickTu(canhBaoLuc) > 8) {
            canhBaoLuc = Canvas.gameTick;
            AmThanh.phat(16);
        }
    }

    private static void capNhatVung() {
        for (int i = 0; i < TOI_DA_VUNG; i++) {
            // An expired zone becomes a strong burst of its type at its centre plus a shake of 8
            // ticks at strength 3.
            if (vSong[i] && ++vTick[i] >= vMax[i]) {
                vSong[i] = false;
                noHe(vHe[i], vX[i], vY[i], 1);
                rung(8, 3);
            }
        }
    }

    //sin/cos nhan 64, tra bang buoc 5 do
    private static final byte[] SIN64 = {
        0, 6, 11, 17, 22, 27, 32, 37, 41, 45, 49, 52, 55, 58, 60, 62, 63, 64, 64};
    static int sin64(int g) {
        g %= 360; if (g < 0) g += 360;
        int qua = g / 90, l = g % 90;
        switch (qua) {
            case 0: return SIN64[l / 5];
            case 1: return SIN64[(90 - l) / 5];
            case 2: return -SIN64[l / 5];
            default: return -SIN64[(90 - l) / 5];
        }
    }
    static int cos64(int g) { return sin64(g + 90); }

    private static void veVung(Graphics g) {
        for (int i = 0; i < TOI_DA_VUNG; i++) {
            if (!vSong[i]) continue;
            int tick = vTick[i], max = vMax[i];
            int x = vX[i], y = vY[i], r = vR[i];
            // Fill radius grows linearly to the full radius: r 60 at tick 10 of 25 gives 24.
            int rNay = r * tick / max;                         // phan da lap day
            // The outline flashes every 2 ticks only during the last 12 ticks before detonation.
            int mauVien = (tick & 2) != 0 && max - tick <= 12 ? 0xFFA040 : 0xFF2818;
            switch (vHinh[i]) {
                case HINH_NON: {
                    int goc = vRong[i];
                    if (goc <= 0) goc = 60;
                    int nua = goc / 2;
                    // vHuong is an angle in screen coordinates where y grows downward, as used
                    // with sin64 for the edge lines, while arc angles run the other way, so the
                    // start is negated; a width of zero or less defaults to 60 degrees. Ellipses
                    // use 2/3 height for a ground perspective.
                    int batDau = -vHuong[i] - nua;
                    g.setColor(0xC8281C);
                    g.fillArc(x - rNay, y - rNay * 2 / 3, rNay * 2, rNay * 4 / 3, batDau, goc);
                    g.setColor(mauVien);
                    g.drawArc(x - r, y - r * 2 / 3, r * 2, r * 4 / 3, batDau, goc);
                    g.drawLine(x, y, cos64(vHuong[i] - nua) * r / 64 + x,
                            sin64(vHuong[i] - nua) * r * 2 / 3 / 64 + y);
                    g.drawLine(x, y, cos64(vHuong[i] + nua) * r / 64 + x,
                            sin64(vHuong[i] + nua) * r * 2 / 3 / 64 + y);
                    break;
                }
                case HINH_CHU_NHAT: {
                    int cos = cos64(vHuong[i]);
                    int sin = sin64(vHuong[i]);
                    int rong = vRong[i];
                    if (rong <= 0) rong = 24;
                    int nua = rong / 2;
                    // (-sin, cos) scaled by half the width is the perpendicular, so a and b are
                    // the two corners at the origin; the strip extends r along the direction, and
                    // two triangles fill the first rNay of it.
                    int ox = -sin * nua / 64;
                    int oy = nua * cos / 64;
                    int ax = x + ox, ay = y + oy;
                    int bx = x - ox, by = y - oy;
                    int fx = cos * r / 64, fy = sin * r / 64;
                    int nx = cos * rNay / 64, ny = sin * rNay / 64;
                    g.setColor(0xC8281C);
                    int cx = bx + nx, cy = by + ny;
                    g.fillTriangle(ax, ay, bx, by, cx, cy);
                    g.fillTriangle(ax, ay, ax + nx, ay + ny, cx, cy);
                    g.setColor(mauVien);
                    g.drawLine(ax, ay, bx, by);
                    int ex = ax + fx, ey = ay + fy;
                    int gx = bx + fx, gy = by + fy;
                    g.drawLine(ex, ey, gx, gy);
                    g.drawLine(ax, ay, ex, ey);
                    g.drawLine(bx, by, gx, gy);
                    break;
                }
                case HINH_VANH: {
                    int rong = vRong[i];
                    // With no width given the band is one third of the radius; filling grows
                    // outward from the inner radius in 2-pixel rings.
                    if (rong <= 0) rong = r / 3;
                    int trong = r - rong;
                    g.setColor(0xC8281C);
                    for (int rr = trong; rr <= rong * tick / max + trong; rr += 2) {
                        g.drawArc(x - rr, y - rr * 2 / 3, rr * 2, rr * 4 / 3, 0, 360);
                    }
                    g.setColor(mauVien);
                    g.drawArc(x - r, y - r * 2 / 3, r * 2, r * 4 / 3, 0, 360);
                    g.drawArc(x - trong, y - trong * 2 / 3, trong * 2, trong * 4 / 3, 0, 360);
                    break;
                }
                default: {
                    g.setColor(0xC8281C);
                    g.fillArc(x - rNay, y - rNay * 2 / 3, rNay * 2, rNay * 4 / 3, 0, 360);
                    g.setColor(mauVien);
                    g.drawArc(x - r, y - r * 2 / 3, r * 2, r * 4 / 3, 0, 360);
                    g.drawArc(x - r + 1, y - r * 2 / 3 + 1, r * 2 - 2, r * 4 / 3 - 2, 0, 360);
                    break;
                }
            }
        }
    }

    // ============================================================
    //  PHA BOSS
    // ============================================================
    private static short bossId = -1;
    private static int bossPha;
    private static int bossGiayNo;                                 //so giay toi khi no, 0 = khong dem
    private static long bossLuc;

    /**
     * Stores phase data even when m is null, so the label still updates; visual burst, shake,
     * sound and floating text need m. kieu 1 gets a bigger shake of 16 ticks at strength 4 and a
     * red caption, kieu 2 and 3 fixed captions, any other kieu the 1-based phase number.
     */
    public static void bossPha(Monster m, short bossId, int bossPha, int kieu, int bossGiayNo) {
        HieuUngDanh.bossId = bossId;
        HieuUngDanh.bossPha = bossPha;
        HieuUngDanh.bossGiayNo = bossGiayNo;
        bossLuc = System.currentTimeMillis();
        if (m == null) return;
        int he = heQuai(m);
        int cao = caoThan(m);
        themHat(K_VONG, m.x, m.y - cao, 0, 0, 0, 14, 0xFFFFFF, KieuO.mauHe(he), 4);
        rung(kieu == 1 ? 16 : 10, kieu == 1 ? 4 : 3);
        AmThanh.phat(20);
        String chu;
        if (kieu == 1) chu = "N\u1ed5i gi\u1eadn!";
        else if (kieu == 2) chu = "G\u1ecdi \u0111\u1ed3ng b\u1ecdn!";
        else if (kieu == 3) chu = "D\u1ef1ng khi\u00ean!";
        else chu = "Pha " + (bossPha + 1);
        SoBay.nhan(chu, kieu == 1 ? 0xD02818 : 0x7A3CC8, m.x, m.y - cao * 2 - 8);
    }

    /** Nhan pha + dong ho dem nguoc tren dau boss */
    private static void veBoss(Graphics g, LiveActor a, int x, int y) {
        // Label is "P" plus the 1-based phase; with a countdown set it appends minutes and
        // zero-padded seconds, e.g. 75 seconds left gives "1:15" and 5 gives "0:05", and at zero
        // or below a fixed suffix plus a red frame.
        if (a.ID != bossId || !(a instanceof Monster)) return;
        long giay = (System.currentTimeMillis() - bossLuc) / 1000L;
        int con = bossGiayNo - (int) giay;
        StringBuffer sb = new StringBuffer("P").append(bossPha + 1);
        if (bossGiayNo > 0) {
            if (con <= 0) {
                sb.append(" n\u1ed9!");
            } else {
                int s = con % 60;
                sb.append(' ').append(con / 60).append(':').append(s < 10 ? "0" : "").append(s);
            }
        }
        String chu = sb.toString();
        Font f = Font.borderFont;
        // Without a border font nothing is drawn; the label is centred over the actor's head, 12
        // pixels above its top.
        if (f == null) return;
        int w = f.getWidth(chu) + 8;
        int h = f.getHeight() + 2;
        GiaoDien.vien(g, x - w / 2, y - h - 12, w, h, con <= 0 && bossGiayNo > 0 ? 0xD02818 : 0x5A3C98, chu);
    }

    // ============================================================
    //  DONG GOP
    // ============================================================
    private static final int GP_TOI_DA = 5;
    /**
     * Contribution table of at most 5 rows of id and share, plus the local player's share;
     * gpCuaToi -1 hides the table, and gpLuc is the wall-clock time it was last set.
     */
    private static final short[] gpId = new short[GP_TOI_DA];
    private static final int[] gpPhan = new int[GP_TOI_DA];
    private static int gpSo, gpCuaToi = -1;
    private static long gpLuc;

    public static void dongGop(short[] ids, int[] phan, int so, int gpCuaToi) {
        // Only the first 5 entries are copied, so ids and phan need at least min(so, 5) elements.
        gpSo = so > GP_TOI_DA ? GP_TOI_DA : so;
        for (int i = 0; i < gpSo; i++) {
            gpId[i] = ids[i];
            gpPhan[i] = phan[i];
        }
        HieuUngDanh.gpCuaToi = gpCuaToi;
        gpLuc = System.currentTimeMillis();
    }

    /** Phan nghin -> chuoi phan tram 1 chu so thap phan */
    private static String phanTram(int chamMuoi) {
        // Turns tenths of a percent into text with one decimal: 125 gives "12.5%".
        return (chamMuoi / 10) + "." + (chamMuoi % 10) + "%";
    }

    private static void veDongGop(Graphics g) {
        // The table shows for 12 seconds after the last dongGop call and only while a game screen
        // exists.
        if (gpCuaToi < 0 || System.currentTimeMillis() - gpLuc > 12000 || Canvas.gameScr == null) return;
        Font f = Font.borderFont;
        if (f == null) return;
        int rongBang = 92, cao = f.getHeight() * (gpSo + 1);
        // A 92-pixel panel anchored near the camera's top-right corner, one font line per row plus
        // a header line.
        int tx = GameScr.cmx + Canvas.w - rongBang - 2, ty = GameScr.cmy + 34;
        GiaoDien.khoi(g, tx, ty, rongBang, cao + 18, 5, 0x26323C);
        GiaoDien.khoi(g, tx + 1, ty + 1, rongBang - 2, cao + 16, 4, 0x24345A);
        f.drawString(g, "\u0110\u00f3ng g\u00f3p", tx + rongBang / 2, ty + 2, 2);
        int yd = ty + 3 + f.getHeight();
        for (int i = 0; i < gpSo; i++) {
            String ten;
            // Ids that do not resolve to a named Char are shown as "#" plus the id, and names are
            // cut to 8 characters.
            Actor nguoi = Canvas.gameScr.findCharByID(gpId[i]);
            if (nguoi instanceof Char && ((Char) nguoi).name != null) ten = ((Char) nguoi).name;
            else ten = "#" + gpId[i];
            if (ten.length() > 8) ten = ten.substring(0, 8);
            f.drawString(g, (i + 1) + "." + ten, tx + 4, yd, 0);
            f.drawString(g, phanTram(gpPhan[i]), tx + rongBang - 4, yd, 1);
            yd += f.getHeight();
        }
        g.setColor(0xFFC824);
        g.drawLine(tx + 4, yd + 1, tx + rongBang - 5, yd + 1);
        String tu = "B\u1ea1n: " + phanTram(gpCuaToi);
        f.drawString(g, tu, tx + rongBang / 2, yd + 2, 2);
    }

    // ============================================================
    //  CAP NHAT + VE
    // ============================================================
    public static void capNhat() {
        try {
            // Shake counts down one tick per update and its strength is cleared at the end, so
            // rung starts fresh afterwards.
            if (rungCon > 0) { rungCon--; if (rungCon == 0) rungManh = 0; }
            capNhatDan();
            capNhatCanh();
            capNhatXac();
            capNhatNo();
            capNhatVung();
            // hat: di chuyen va don hat con song len dau mang
            int n = 0;
            for (int i = 0; i < soHat; i++) {
                if (++hTuoi[i] >= hMax[i]) continue;
                hX[i] += hVX[i]; hY[i] += hVY[i]; hVY[i] += hG[i];
                // Smoke and leaf pieces lose an eighth of horizontal speed each tick: 16 becomes
                // 14, then 12.
                if (hK[i] == K_KHOI || hK[i] == K_LA) hVX[i] = hVX[i] * 7 / 8;
                if (n != i) {
                    hK[n] = hK[i]; hX[n] = hX[i]; hY[n] = hY[i];
                    hVX[n] = hVX[i]; hVY[n] = hVY[i]; hG[n] = hG[i];
                    hTuoi[n] = hTuoi[i]; hMax[n] = hMax[i]; hMau[n] = hMau[i];
                    hMau2[n] = hMau2[i]; hCo[n] = hCo[i];
                }
                n++;
            }
            soHat = n;
            // Sound update runs inside the same try, so it is skipped for a tick in which an
            // earlier step throws.
            AmThanh.capNhat();
        } catch (Throwable t) {
            // Any failure during the update discards every particle so a broken entry cannot
            // repeat the failure each tick.
            soHat = 0;
        }
    }

    /**
     * Layer order, bottom to top: warning zones, boss markers, corpses, glows, projectiles,
     * particles, status icons, then the contribution table; a failure aborts the rest of this
     * frame's effect drawing.
     */
    public static void ve(Graphics g) {
        try {
            veVung(g);
            veCanh(g);
            veXac(g);
            veNo(g);
            veDan(g);
            veHat(g);
            veTrangThai(g);         //tren het
            veDongGop(g);
        } catch (Throwable t) { }
    }

    private static void veHat(Graphics g) {
        // HdHieuUng.veHat gets the live arrays first; when it returns true the built-in drawing
        // below is skipped.
        if (HdHieuUng.veHat(g, hK, hX, hY, hVX, hVY, hTuoi, hMax, hMau, hMau2, hCo, soHat)) return;
        for (int i = 0; i < soHat; i++) {
            int x = hX[i] >> 4, y = hY[i] >> 4;        //toa do luu x16
            int tuoi = hTuoi[i], max = hMax[i];
            // Each particle switches from its first colour to its second at half its lifetime.
            int mau = tuoi * 2 < max ? hMau[i] : hMau2[i];
            int co = hCo[i];
            g.setColor(mau);
            switch (hK[i]) {
                case K_CHAM:
                    // Dots shrink by one pixel in the last third of their life, never below 1.
                    if (tuoi * 3 > max * 2) co = co > 1 ? co - 1 : 1;
                    g.fillRect(x - co / 2, y - co / 2, co, co); break;
                case K_TIA: {
                    // The tail points back along the velocity; shifting the sixteenth-pixel speed
                    // by 3 gives twice the per-tick pixel move, so speed 48 draws a 6-pixel tail.
                    int dx = hVX[i] >> 3;
                    int ey = y - (hVY[i] >> 3);
                    g.drawLine(x, y, x - dx, ey);
                    if (co > 1) g.drawLine(x + 1, y, x + 1 - dx, ey);
                    break;
                }
                case K_VONG: {
                    // Ring radius grows with age at a rate set by thickness: thickness 3 at age 5
                    // gives 5*6+4 = 34.
                    int r = tuoi * (co + 3) + 4;
                    g.drawArc(x - r, y - r * 2 / 3, r * 2, r * 4 / 3, 0, 360);
                    if (co > 2) g.drawArc(x - r + 1, y - r * 2 / 3 + 1, r * 2 - 2, r * 4 / 3 - 2, 0, 360);
                    break;
                }
                case K_SAO: {
                    // Stars shrink from co+1 toward 1: co 6, lifetime 5 gives 7 at age 0 and
                    // 6*1/5+1 = 2 at age 4; the diagonal arms only appear above radius 2.
                    int r = co * (max - tuoi) / max + 1;
                    g.drawLine(x - r, y, x + r, y);
                    g.drawLine(x, y - r, x, y + r);
                    if (r > 2) {
                        g.setColor(hMau2[i]);
                        int r2 = r / 2;
                        g.drawLine(x - r2, y - r2, x + r2, y + r2); g.drawLine(x + r2, y - r2, x - r2, y + r2);
                    }
                    break;
                }
                case K_KHOI: {
                    int r = tuoi / 3 + co;
                    // Smoke swells by one pixel every 3 ticks, then in its last third shrinks
                    // toward 1.
                    if (tuoi * 3 > max * 2) r = co * (max - tuoi) * 3 / max + 1;
                    g.fillArc(x - r, y - r, r * 2, r * 2, 0, 360);
                    break;
                }
                case K_SET: {           //tia set gap khuc tu diem xuat phat toi hat
                    int vx = hVX[i], vy = hVY[i];
                    int ax = vx >> 4, ay = vy >> 4;
                    // The start point is rebuilt as position minus velocity times age, which holds
                    // because bolts are spawned with zero gravity; the subtraction binds before
                    // the shift. The midpoint kinks sideways, alternating each tick.
                    int x0 = hX[i] - vx * tuoi >> 4;
                    int y0 = hY[i] - vy * tuoi >> 4;
                    boolean chan = (tuoi & 1) == 0;
                    int mx = (x0 + x) / 2 + (chan ? ay / 2 + 2 : -ay / 2 - 2);
                    int my = (y0 + y) / 2 + (chan ? -ax / 2 : ax / 2);
                    g.drawLine(x0, y0, mx, my);
                    g.drawLine(mx, my, x, y);
                    g.setColor(0xFFFFFF);
                    g.drawLine(x0, y0 - 1, mx, my - 1);
                    break;
                }
                case K_LA: {            // la lat: doi huong moi 2 tick
                    // Bit 1 of the age flips the two-tone shape between a horizontal and a
                    // vertical split every 2 ticks.
                    if ((tuoi >> 1 & 1) == 0) {
                        g.fillTriangle(x - co, y, x, y - co, x + co, y);
                        g.setColor(hMau2[i]);
                        g.fillTriangle(x - co, y, x, y + co, x + co, y);
                    } else {
                        g.fillTriangle(x, y - co, x + co, y, x, y + co);
                        g.setColor(hMau2[i]);
                        g.fillTriangle(x, y - co, x - co, y, x, y + co);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Empties every pool and clears the actor references they hold; bossId -1 and gpCuaToi -1 hide
     * the boss label and contribution table. Particle arrays keep their values, but resetting
     * soHat makes them unreachable.
     */
    public static void xoa() {
        soHat = 0;
        for (int i = 0; i < TOI_DA_DAN; i++) { dSong[i] = false; dTu[i] = null; dDich[i] = null; dAnh[i] = null; }
        for (int i = 0; i < TOI_DA_CANH; i++) { cSong[i] = false; cDich[i] = null; }
        for (int i = 0; i < TOI_DA_XAC; i++) xSong[i] = false;
        for (int i = 0; i < TOI_DA_NO; i++) nAi[i] = null;
        for (int i = 0; i < TOI_DA_VUNG; i++) vSong[i] = false;
        bossId = -1; gpCuaToi = -1;
        rungCon = 0;
        rungManh = 0;
    }

}
