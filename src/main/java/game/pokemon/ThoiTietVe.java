/*
 * Draws a weather layer and weather icons with plain Graphics calls, using no sprites in the
 * particle layer. veTheGioi checks the ThoiTiet flags and passes Canvas size and tick into ve. ve
 * draws a seasonal tint and particles first, then dispatches on the weather kind to one of the
 * per-weather painters. Every painter reads the same three lazily built particle arrays, so each
 * particle's position is a pure function of its fixed seed and the tick. demLenh accumulates an
 * estimate of draw calls and is reset at the start of each pass.
 */
package game.pokemon;

import game.model.Tilemap;
import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

/**
 * Vẽ tầng hiệu ứng thời tiết không có sprite riêng cho client J2ME.
 *
 * Các hạt mưa/tuyết/cát/gió dùng layout seed cố định để frame
 * chuyển động liên tục mà không cấp phát.
 */
public final class ThoiTietVe {
    /**
     * Draw-call counter for the current pass; painters increment it per primitive, and the
     * SinhThai calls add fixed estimates instead of counting their real calls.
     */
    public static int demLenh;

    /**
     * Two separate numbering schemes share these values: weather kinds (QUANG, NANG, MUA, TUYET,
     * BAO_CAT, SUONG_MU, GIO) are matched by the switch in ve and veIcon, while MAU_* values index
     * the rows of PHU_MUA and HAT_MUA. Equal numbers such as MUA and MAU_HA are unrelated.
     */
    public static final int QUANG = 0;
    public static final int MAU_KHONG = 0;
    public static final int MAU_XUAN = 1;
    public static final int MAU_HA = 2;
    public static final int MUA = 2;
    public static final int TUYET = 3;
    public static final int MAU_THU = 3;
    public static final int MAU_DONG = 4;
    public static final int BAO_CAT = 4;
    public static final int SUONG_MU = 5;
    public static final int MAU_HALLOWEEN = 5;
    public static final int MAU_TET = 6;
    public static final int MAU_NOEL = 7;
    public static final int MAU_TRUNG_THU = 8;
    public static final int NANG = 1;
    public static final int GIO = 6;

    /**
     * Upper bound on overlay alpha, so a row in PHU_MUA with a larger alpha is clamped to 44.
     */
    public static final int ALPHA_MUA_TOI_DA = 44;

    /**
     * Rows of {RGB, alpha} indexed by season value; for MAU_THU the overlay colour becomes (32 <<
     * 24) | 0xFF9A3C = 0x20FF9A3C. Row 0 is never drawn, because ve requires mua > 0.
     */
    static final int[][] PHU_MUA = {
        {0x000000, 0}, {0xFFB7D5, 28}, {0xFFE08A, 18},
        {0xFF9A3C, 32}, {0xBFD9FF, 32}, {0x5A2A7A, 44},
        {0xFFC860, 24}, {0xCFE6FF, 28}, {0xFFB45A, 28},
    };

    /**
     * Particle palettes per season, indexed like PHU_MUA; an empty row (index 0 or MAU_HA) makes
     * ve skip the seasonal particles.
     */
    static final int[][] HAT_MUA = {
        {}, {0xFFC4DC, 0xFF9EC4}, {},
        {0xF07A28, 0xD8502A, 0xE8B030},
        {0xFFFFFF}, {0xFF9A3C, 0xB070F8}, {0xE8412C, 0xFFD24A},
        {0xFFFFFF, 0xD8F0FF}, {0xFFB45A, 0xFF7A30},
    };

    public static final int HAT_THAP = 24;

    /**
     * Capacity of the particle arrays and cap for soHat, which keeps every painter's index below
     * the array length.
     */
    public static final int HAT_TOI_DA = 160;
    public static final int HAT_DAY_DU = 72;

    /**
     * Raw per-particle values: hatX and hatY lie in 0..65535 and hatSeed in 0..255, so they are
     * never negative; painters reduce them with mod against the screen size.
     */
    private static int[] hatX;
    private static int[] hatY;
    private static int[] hatSeed;

    /** Mọi frame dùng dãy ngẫu nhiên cố định. */
    static void dungHat() {
        // Builds the arrays only on the first call; later frames reuse them, so the layout never
        // changes between frames or runs.
        if (hatX != null) return;
        hatX = new int[HAT_TOI_DA];
        hatY = new int[HAT_TOI_DA];
        hatSeed = new int[HAT_TOI_DA];

        int seed = 0x2545F491;
        int i = 0;
        while (i < HAT_TOI_DA) {
            // A linear congruential step that relies on Java int overflow wrapping; each particle
            // consumes three steps and keeps bits 8 and up.
            seed = seed * 1103515245 + 12345;
            hatX[i] = (seed >>> 8) & 0xFFFF;
            seed = seed * 1103515245 + 12345;
            hatY[i] = (seed >>> 8) & 0xFFFF;
            seed = seed * 1103515245 + 12345;
            hatSeed[i] = (seed >>> 8) & 0xFF;
            i++;
        }
    }

    public static int soHat(int chatLuong) {
        // Assumes a 320×240 screen, so quality 2 or higher yields exactly HAT_DAY_DU (72).
        return soHat(chatLuong, 320, 240);
    }

    /** Số hạt tỉ lệ theo diện tích so với 320×240, có sàn và trần. */
    public static int soHat(int chatLuong, int rongCanh, int caoCanh) {
        // Example: at 640×480 the area is four times the reference, giving 288, which is cut to
        // 160. At 176×208 the count is 72·36608/76800 = 34, which is raised to the floor of 72.
        if (chatLuong >= 2) {
            int w = Math.max(1, rongCanh);
            int h = Math.max(1, caoCanh);
            long dien = (long) w * h;
            int scaled = (int) ((long) HAT_DAY_DU * dien / (320L * 240L));
            if (scaled > HAT_TOI_DA) scaled = HAT_TOI_DA;
            if (scaled < HAT_DAY_DU) scaled = HAT_DAY_DU;
            return scaled;
        }
        // Quality 1 gives a fixed low count regardless of size; zero or negative quality gives 0,
        // and most painters then draw nothing.
        if (chatLuong == 1) return HAT_THAP;
        return 0;
    }

    private ThoiTietVe() {
    }

    public static void veTheGioi(Graphics g) {
        demLenh = 0;
        // With the master flag off, or on an offline map unless ThoiTiet.thu is set, nothing is
        // drawn and demLenh stays 0.
        if (!ThoiTiet.co
                || (Tilemap.isOfflineMap && !ThoiTiet.thu)) {
            return;
        }

        // Any Throwable from drawing ends only this weather pass; demLenh may then hold a partial
        // count.
        try {
            ve(g,
               Canvas.w,
               Canvas.h,
               Canvas.gameTick,
               ThoiTiet.thoiTiet,
               ThoiTiet.mauMuaBat ? ThoiTiet.mauMua : MAU_KHONG,
               ThoiTiet.chatLuong);
        } catch (Throwable t) {
            // Lệnh vẽ không được phép giết một frame gameplay.
        }
    }

    public static void ve(Graphics g,
                          int rong,
                          int cao,
                          int tick,
                          int kieu,
                          int mua,
                          int chatLuong) {
        demLenh = 0;
        // Đặt lại phép dịch của Graphics trước khi vẽ hạt.
        Canvas.resetTrans(g);
        // Must run before any painter, since they all index the particle arrays without null
        // checks.
        dungHat();
        int soHat = soHat(chatLuong, rong, cao);
        // Quality 2 or higher selects the detailed variants: extra overlays, splashes, larger
        // flakes, and the SinhThai sun and fog effects.
        boolean ve = chatLuong >= 2;

        if (mua > 0 && mua < PHU_MUA.length) {
            int alpha = Math.min(ALPHA_MUA_TOI_DA, PHU_MUA[mua][1]);
            SinhThai.phuLat(g, 0, 0, rong, cao,
                            (alpha << 24) | PHU_MUA[mua][0]);
            demLenh++;
            // The Halloween season adds a second low-alpha orange band over the bottom quarter,
            // drawn only at high quality.
            if (mua == MAU_HALLOWEEN && ve) {
                SinhThai.phuLat(g, 0, cao - cao / 4, rong, cao / 4,
                                0x14FF8A30);
                demLenh++;
            }
            int[] hat = HAT_MUA[mua];
            // Seasonal particles are left out under rain and sandstorm, and they use half the
            // particle count at high quality or a third at low. Example: 72 gives 36, and 24 gives
            // 8.
            if (hat.length > 0 && soHat > 0 && kieu != MUA && kieu != BAO_CAT) {
                veHatMua(g, rong, cao, tick, mua, hat, ve ? soHat / 2 : soHat / 3);
            }
        }

        switch (kieu) {
            case NANG -> {
                if (ve) {
                    SinhThai.veNangGat(g, 256);
                    // Adds an estimate computed from the height; at cao 240 that is (60+1)·4+4 =
                    // 248.
                    demLenh += (cao / 4 + 1) * 4 + 4;
                    break;
                }
                if (soHat <= 0) break;
                g.setColor(0xFFF0A0);
                // The bounding box is centred on the top-right corner (rong, 0), so only a quarter
                // of the 28-pixel disc shows on screen.
                g.fillArc(rong - 14, -14, 28, 28, 0, 360);
                demLenh++;
            }
            case MUA -> veMua(g, rong, cao, tick, soHat, ve);
            case TUYET -> veTuyet(g, rong, cao, tick, soHat, ve);
            case GIO -> veGio(g, rong, cao, tick, soHat);
            case SUONG_MU -> {
                if (ve) {
                    SinhThai.veSuongMu(g, 256);
                    demLenh += 9;
                    break;
                }
                if (soHat <= 0) break;
                SinhThai.phuLat(g, 0, 0, rong, cao, 0x30C8D0DA);
                demLenh++;
            }
            case BAO_CAT -> veBaoCat(g, rong, cao, tick, soHat, ve);
        }
    }

    /**
     * Floor modulo for positive n: Java % keeps the dividend's sign, so mod(-5, 12) returns 7
     * where -5 % 12 gives -5. Callers pass rong or cao directly as n, so those must be positive.
     */
    static int mod(int a, int n) {
        int r = a % n;
        return r < 0 ? r + n : r;
    }

    static void veMua(Graphics g,
                      int rong,
                      int cao,
                      int tick,
                      int soHat,
                      boolean ve) {
        if (soHat <= 0) return;
        if (ve) {
            SinhThai.phuLat(g, 0, 0, rong, cao, 0x1830486A);
            demLenh++;
        }
        int i = 0;
        while (i < soHat) {
            // Speed 9..16 from the low three seed bits. At tick 100 and speed 12, a drop has moved
            // 1200 pixels down and 300 left before wrapping.
            int toc = 9 + (hatSeed[i] & 7);
            // Wrapping over rong + 40 and then subtracting 20 lets a streak enter and leave
            // through 20-pixel margins off each side instead of appearing at the edge.
            int x = mod(hatX[i] - tick * toc / 4, rong + 40) - 20;
            int y = mod(hatY[i] + tick * toc, cao + 20) - 10;
            g.setColor((hatSeed[i] & 1) == 0 ? 0xB8D4F4 : 0x8FB4E0);
            g.drawLine(x, y, x - 2, y + 7 + (hatSeed[i] & 3));
            demLenh++;
            i++;
        }
        if (ve) {
            g.setColor(0xD0E4FA);
            int j = 0;
            // Splashes reuse the first soHat/6 particles; each is visible for 4 of every 12 ticks,
            // widening through 1, 3, 5 and 7 pixels while shifting left to stay centred.
            while (j < soHat / 6) {
                int pha = mod(hatSeed[j] + tick, 12);
                if (pha < 4) {
                    g.fillRect(mod(hatX[j] * 3, rong)
                                   - pha,
                               cao - 8 - hatY[j]
                                       % Math.max(1, cao / 2),
                               pha * 2 + 1,
                               1);
                    demLenh++;
                }
                j++;
            }
        }
    }

    static void veTuyet(Graphics g,
                        int rong,
                        int cao,
                        int tick,
                        int soHat,
                        boolean ve) {
        if (soHat <= 0) return;
        if (ve) {
            SinhThai.phuLat(g, 0, 0, rong, cao, 0x18E8F2FF);
            demLenh++;
        }
        int i = 0;
        while (i < soHat) {
            int seed = hatSeed[i];
            int toc = (seed & 3) + 1;
            // A triangle wave: mod 16 folded at 8 gives 0..7..0, so gio − 4 sways each flake
            // between −4 and +3 pixels on top of a slow drift of tick/5.
            int gio = mod(tick / 6 + seed, 16);
            if (gio >= 8) gio = 15 - gio;
            int x = mod(hatX[i] + gio - 4 + tick / 5, rong);
            int y = mod(hatY[i] + tick * toc / 2, cao + 8) - 4;
            // Flakes are 2 or 3 pixels at high quality and 1 or 2 at low, chosen by different seed
            // bits.
            int size = ve ? 2 + (hatSeed[i] & 1)
                          : ((hatSeed[i] & 4) == 0 ? 1 : 2);
            g.setColor((hatSeed[i] & 8) == 0
                               ? 0xE4EEFA
                               : 0xFFFFFF);
            g.fillRect(x, y, size, size);
            demLenh++;
            i++;
        }
    }

    static void veBaoCat(Graphics g,
                         int rong,
                         int cao,
                         int tick,
                         int soHat,
                         boolean ve) {
        if (soHat <= 0) return;
        // The sand tint is always drawn when there are particles, at alpha 56 for high quality and
        // 36 otherwise.
        SinhThai.phuLat(g, 0, 0, rong, cao,
                        ((ve ? 56 : 36) << 24)
                        | 0xC8A060);
        demLenh++;
        int i = 0;
        while (i < soHat) {
            int toc = 10 + (hatSeed[i] & 7);
            int x = mod(hatX[i] + tick * toc, rong + 40) - 20;
            // Because / binds before *, tick/3 is computed first and then negated for odd seeds,
            // so half the grains drift up and half drift down.
            int y = mod(hatY[i] + tick / 3
                                  * ((hatSeed[i] & 1) == 0 ? 1 : -1),
                        cao);
            g.setColor((hatSeed[i] & 2) != 0
                               ? 0xE8C888
                               : 0xC09858);
            g.drawLine(x, y, x + 8 + (hatSeed[i] & 7), y);
            demLenh++;
            i++;
        }
    }

    static void veGio(Graphics g, int rong, int cao, int tick, int soHat) {
        if (soHat <= 0) return;
        // The first half of the particles are gusts, each drawn as two line calls. Debris then
        // uses the next soHat/4 indices, so 72 particles give 36 gusts (72 calls) and 18 debris
        // rects.
        int soLuot = soHat / 2;
        int i = 0;
        while (i < soLuot) {
            int speed = 12 + (hatSeed[i] & 7);
            int x = mod(hatX[i] + tick * speed, rong + 60) - 30;
            int y = mod(hatY[i], cao);
            int len = 12 + (hatSeed[i] & 15);
            int gio = mod(tick / 4 + hatSeed[i], 8);
            // gio folds into 0..3, so the gust midpoint rises by gio/2, which is 0 or 1 pixel.
            if (gio >= 4) gio = 7 - gio;
            g.setColor((hatSeed[i] & 1) == 0 ? 0xF0F6FC : 0xD8E6F2);
            g.drawLine(x, y, x + len / 2, y - gio / 2);
            g.drawLine(x + len / 2, y - gio / 2, x + len, y);
            demLenh += 2;
            i++;
        }
        int j = soLuot;
        while (j < soHat && j < soLuot + soHat / 4) {
            int x = mod(hatX[j] + tick * (9 + (hatSeed[j] & 3)), rong + 20) - 10;
            int y = hatY[j];
            int gio = mod(tick / 3 + hatSeed[j], 16);
            if (gio >= 8) gio = 15 - gio;
            y = mod(y + tick / 2 + gio * 2, cao);
            g.setColor((hatSeed[j] & 2) != 0 ? 0x6CBF4A : 0xC8A040);
            g.fillRect(x, y, 3, 2);
            demLenh++;
            j++;
        }
    }

    static void veHatMua(Graphics g,
                         int rong,
                         int cao,
                         int tick,
                         int mua,
                         int[] mau,
                         int soHat) {
        int i = 0;
        while (i < soHat) {
            int seed = hatSeed[i];
            int x;
            int y;
            // Halloween and Trung Thu particles rise: y is measured from the bottom by the
            // subtraction, and x jitters between −3 and +4 pixels every 8 ticks.
            if (mua == MAU_HALLOWEEN || mua == MAU_TRUNG_THU) {
                x = mod(hatX[i] + (((tick / 8 + seed) & 7) - 3), rong);
                y = mod(hatY[i] + tick / 2, cao + 10);
                y = cao - y;
            } else if (mua == MAU_TET || mua == MAU_NOEL) {
                x = mod(hatX[i] + tick / 6, rong);
                y = mod(hatY[i] + tick * ((seed & 1) + 1) / 3, cao);
                // A Noel particle is drawn only when (tick+seed)&31 is 0..4, which is 5 of every
                // 32 ticks, so the sparkles blink out of phase.
                if (mua == MAU_NOEL && ((tick + seed) & 31) > 4) {
                    i++;
                    continue;
                }
            } else {
                int gio = mod(tick / 5 + seed, 16);
                if (gio >= 8) gio = 15 - gio;
                x = mod(hatX[i] + tick / 2 + gio, rong);
                y = mod(hatY[i] + tick * ((seed & 1) + 1) / 2, cao + 6) - 3;
            }
            // seed is never negative, so the modulo always gives a valid palette index.
            g.setColor(mau[seed % mau.length]);
            if (mua == MAU_TRUNG_THU) g.fillRect(x, y, 3, 4);
            else {
                g.fillRect(x, y,
                           (seed & 2) == 0 ? 2 : 3,
                           (seed & 4) == 0 ? 2 : 3);
            }
            demLenh++;
            i++;
        }
    }

    public static void veIcon(Graphics g, int type, int cx, int cy, int size) {
        // Types 0..6 first go to KhungNro.iconGiua with an id offset of 70; only when that returns
        // false does the vector fallback below run.
        if (type >= 0 && type <= 6
                && KhungNro.iconGiua(g,
                        type + 70, cx, cy,
                        Math.max(1, size / 16), -1)) {
            return;
        }
        VeTay.ghi("ThoiTietVe.veIcon vector");
        // r is at least 3 so the shapes keep their proportions at small sizes.
        int r = Math.max(3, size / 4);
        int i;
        switch (type) {
            case NANG -> {
                g.setColor(0xF5A623);
                for (i = 0; i < 8; i++) {
                    // COS8 and SIN8 are scaled by 8, so dividing by 8 places eight rays around
                    // radius r+3; at r=4 the first ray sits 7 pixels right of centre.
                    g.fillRect(cx + COS8[i] * (r + 3) / 8 - 1, cy + SIN8[i] * (r + 3) / 8 - 1, 2, 2);
                }
                g.setColor(0xFFC93C);
                g.fillArc(cx - r, cy - r, r * 2, r * 2, 0, 360);
            }
            case MUA -> {
                may(g, cx, cy - r / 2, r, 0xB4BDCA, 0xE6EBF2);
                g.setColor(0x3B8FE8);
                for (i = -1; i <= 1; i++) {
                    int x = cx + i * r;
                    g.drawLine(x, cy + r / 2 + 1, x - 1, cy + r / 2 + 4);
                }
            }
            case TUYET -> {
                may(g, cx, cy - r / 2, r, 0xB4BDCA, 0xF4F8FC);
                g.setColor(0x5AA8E8);
                for (i = -1; i <= 1; i++) {
                    int x = cx + i * r;
                    int y = cy + r / 2 + 2 + (i == 0 ? 2 : 0);
                    g.fillRect(x - 1, y, 3, 1);
                    g.fillRect(x, y - 1, 1, 3);
                }
            }
            case BAO_CAT -> {
                g.setColor(0xC08A40);
                for (i = -1; i <= 1; i++) {
                    int w = r * 2 - (i == 0 ? 0 : r / 2);
                    g.fillRect(cx - r + (i == 1 ? r / 2 : 0), cy + i * (r / 2 + 1), w, 2);
                }
                g.setColor(0xE8C888);
                g.fillRect(cx + r - 2, cy - r / 2 - 2, 2, 2);
            }
            case SUONG_MU -> {
                g.setColor(0x8A94A6);
                for (i = -1; i <= 1; i++) {
                    g.fillRect(cx - r - (i & 1), cy + i * (r / 2 + 1), r * 2 + (i == 0 ? 2 : 0), 2);
                }
            }
            case GIO -> {
                g.setColor(0x4AA8C8);
                g.fillRect(cx - r, cy - r / 2, r * 2 - 2, 2);
                g.fillRect(cx + r - 3, cy - r / 2 - 2, 2, 2);
                g.fillRect(cx - r + 2, cy + r / 3, r * 2 - 1, 2);
                g.fillRect(cx + r, cy + r / 3 + 2, 2, 2);
                g.fillRect(cx - r, cy + r - 1, r + 2, 2);
            }
            // QUANG (0) and any unknown type land here and draw a sun partly behind a cloud.
            default -> {
                g.setColor(0xFFC93C);
                g.fillArc(cx - r + 2, cy - r - 1, r * 2 - 2, r * 2 - 2, 0, 360);
                may(g, cx - 1, cy + 1, r - 1, 0xC8D0DA, 0xFFFFFF);
            }
        }
    }

    static void may(Graphics g, int cx, int cy, int r, int toi, int sang) {
        // Three dark discs are drawn first and slightly larger, then lighter discs inset by a
        // pixel, which leaves a dark rim; the final rect fills the cloud's flat base.
        g.setColor(toi);
        g.fillArc(cx - r - 1, cy - r / 2 - 1, r + 2, r + 2, 0, 360);
        g.fillArc(cx - r / 2 - 1, cy - r - 1, r + 4, r + 4, 0, 360);
        g.fillArc(cx, cy - r / 2 - 1, r + 2, r + 2, 0, 360);
        g.setColor(sang);
        g.fillArc(cx - r, cy - r / 2, r, r, 0, 360);
        g.fillArc(cx - r / 2, cy - r, r + 2, r + 2, 0, 360);
        g.fillArc(cx + 1, cy - r / 2, r, r, 0, 360);
        g.fillRect(cx - r + 1, cy, r * 2 - 1, r / 2 + 1);
    }

    /** Màu chính của lớp phủ mùa, hoặc xám khi không có mùa hợp lệ. */
    public static int mauChamMua(int mua) {
        if (mua > 0 && mua < PHU_MUA.length) return PHU_MUA[mua][0];
        return 0xB4BDCA;
    }

    /**
     * Eight directions at 45° steps, with the diagonal values rounded to 6.
     */
    static final int[] COS8 = {8, 6, 0, -6, -8, -6, 0, 6};
    static final int[] SIN8 = {0, 6, 8, 6, 0, -6, -8, -6};
}
