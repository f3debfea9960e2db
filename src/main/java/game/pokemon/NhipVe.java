/*
 * Measures and smooths rendering. Per-phase timings are summed in nanoseconds and folded once per
 * second into public averages, maxima, frame rate and frame-time percentiles. Actor and camera
 * positions are blended between logic ticks when the target rate is above 25 fps. dauNhip
 * snapshots positions at each tick, dauKhung writes blended positions just before drawing, and
 * cuoiKhung must follow to restore the real values and record the frame. veKhung paces repaints
 * against fps and feeds countLowFps, which can lower fps to 30; all state is static and shared.
 */
package game.pokemon;

import game.model.Actor;
import game.render.Canvas;
import game.render.screen.GameScr;

import java.util.Vector;

public final class NhipVe {

    /**
     * Phase indices NHAP, LOGIC, VE_THE_GIOI and VE_GIAO_DIEN run 0 to 3 and index the per-phase
     * arrays; BU_TOI_DA lies outside this range.
     */
    public static final int SO_PHA = 4;

    /**
     * Tick length assumed by dauKhung, which divides the time since the last tick by it to get the
     * blend fraction.
     */
    public static final long NHIP_MS = 40L;

    /**
     * 0 means no draw timing is open and a positive value is the frame start. hetTheGioi stores
     * the negated end of world drawing, so cuoiKhung can time the interface part as now +
     * renderStart.
     */
    static long renderStart;
    static long tickStart;
    static long drawStart;
    static boolean cameraTweened;
    static int cameraXBefore;
    static int cameraYBefore;
    static int cameraXSaved;
    static int cameraYSaved;
    static int cameraXTweened;
    static int cameraYTweened;
    static int cameraTick;
    static int tweenCount;
    static int tickCount;
    static int frameCount;
    /** Số khung đã vẽ, không đặt lại (NhanTheGioi dùng để nhận ra khung mới). */
    public static int demKhung;
    static double nextFrameAt;
    public static long boMs;
    static long fnow;
    static final int SO_CUA_HA = 3;
    /**
     * Per-phase sum, maximum and sample count in nanoseconds for the current window; chot turns
     * them into TB and MAX and clears them.
     */
    static final long[] phaTong = new long[SO_PHA];
    static final long[] phaCuc = new long[SO_PHA];
    static final long[] phaDem = new long[SO_PHA];
    // Frame time histogram in 0.5 ms buckets; the last bucket takes everything longer.
    static final int[] histogram = new int[201];
    static int lowFpsStreak;
    static int mLowFpsFrames;
    static long mLowFpsSince;

    public static boolean tuHa;

    public static volatile boolean daTuHa;

    /**
     * Average and maximum per phase over the last window, in microseconds (nanoseconds divided by
     * 1000).
     */
    public static final long[] TB = new long[SO_PHA];
    public static final long[] MAX = new long[SO_PHA];

    public static int khungGiay;

    /**
     * Median and 99th-percentile frame time, in tenths of a millisecond.
     */
    public static int p50x10;
    public static int p99x10;

    /**
     * Parallel buffers for actors blended this frame, holding the real tick position (SX, SY) and
     * the blended position written (EX, EY); dauKhung grows them when the actor list outgrows
     * them.
     */
    static Actor[] tweenedList = new Actor[64];
    static short[] tweenedSX = new short[64];
    static short[] tweenedSY = new short[64];
    static short[] tweenedEX = new short[64];
    static short[] tweenedEY = new short[64];

    public static final int NHAP = 0, LOGIC = 1, VE_THE_GIOI = 2, VE_GIAO_DIEN = 3, BU_TOI_DA = 5;

    public static boolean noiSuy = true;

    public static boolean doBat;

    public static int fps;

    private NhipVe() {}

    static void tangPha(int pha, long giay) {
        phaTong[pha] += giay;
        phaDem[pha]++;
        if (giay > phaCuc[pha]) phaCuc[pha] = giay;
    }

    static void chot(long now) {
        // At most one fold per second; calls in between only keep accumulating.
        if (now - fnow < 1000L) return;
        for (int i = 0; i < SO_PHA; i++) {
            TB[i] = phaDem[i] <= 0 ? 0 : phaTong[i] / phaDem[i] / 1000L;
            MAX[i] = phaCuc[i] / 1000L;
            phaTong[i] = 0;
            phaCuc[i] = 0;
            phaDem[i] = 0;
        }
        // Example: 55 frames counted over 1100 ms gives 1000*55/1100 = 50.
        khungGiay = (int) (1000L * frameCount / Math.max(1L, now - fnow));

        int tong = 0, i, k;
        for (i = 0; i < histogram.length; i++) tong += histogram[i];
        p50x10 = 0;
        p99x10 = 0;
        boolean chuaCoMedian = true;
        int lui = 0;
        // Cumulative walk over the buckets, where bucket k holds frames of k*0.5 ms, so k*5 is
        // tenths of a ms; bucket 33 gives 165, which is 16.5 ms.
        for (k = 0; k < histogram.length && tong > 0; k++) {
            lui += histogram[k];
            if (chuaCoMedian && (lui * 2) >= tong) {
                p50x10 = k * 5;
                chuaCoMedian = false;
            }
            // The median test runs first on the same bucket, so breaking here never leaves p50x10
            // unset while tong is positive.
            if (lui * 100 >= tong * 99) {
                p99x10 = k * 5;
                break;
            }
        }
        for (i = 0; i < histogram.length; i++) histogram[i] = 0;
        frameCount = 0;
        fnow = now;
    }

    private static long KhoangThoi;

    // Millisecond clock expressed in nanoseconds.
    static long nano() {
        // Phases shorter than one clock step can therefore record as 0.
        return System.currentTimeMillis() * 1_000_000L;
    }

    public static void batDau() {
        KhoangThoi = nano();
    }

    /**
     * The clock restarts even when doBat is off, so after one batDau each phase is timed from the
     * end of the previous one.
     */
    public static void xong(int pha) {
        if (doBat) tangPha(pha, nano() - KhoangThoi);
        KhoangThoi = nano();
    }

    /**
     * Closes the world-drawing phase and marks where interface drawing begins.
     */
    public static void hetTheGioi() {
        if (!doBat || renderStart == 0) return;
        long bayGio = nano();
        tangPha(VE_THE_GIOI, bayGio - renderStart);
        renderStart = -bayGio;
    }

    /**
     * Takes the tick's timestamp at the start of a logic tick, before actors move. The pre-move
     * positions and the nhipTruoc tag let dauKhung blend only actors that were snapshotted at this
     * tick.
     */
    public static void dauNhip(long moc) {
        tickStart = moc;
        tickCount++;
        if (fps <= 25 || !noiSuy) return;
        GameScr gs = Canvas.gameScr;
        if (gs == null) return;
        java.util.Vector thuc = gs.actors;
        for (int i = thuc.size() - 1; i >= 0; i--) {
            Actor a = (Actor) thuc.elementAt(i);
            a.xTruoc = a.x;
            a.yTruoc = a.y;
            a.nhipTruoc = tickCount;
        }
        cameraXBefore = GameScr.cmx;
        cameraYBefore = GameScr.cmy;
        cameraTick = tickCount;
    }

    public static void dauKhung() {
        frameCount++;
        demKhung++;
        if (doBat) {
            renderStart = nano();
            drawStart = renderStart;
        }
        tweenCount = 0;
        cameraTweened = false;
        if (fps <= 25 || !noiSuy) return;
        GameScr gs = Canvas.gameScr;
        if (gs == null || gs.mainChar == null) return;
        long tGian = System.currentTimeMillis();
        // Example: 20 ms after the tick, alpha = 1024*20/40 = 512, which draws the actor half-way;
        // at 40 ms or later alpha is 1024 and real positions are drawn unchanged.
        int alpha = (int) Math.max(0, Math.min(1024, 1024 * (tGian - tickStart) / NHIP_MS));
        if (alpha >= 1024) return;

        java.util.Vector thuc = gs.actors;
        int c = thuc.size();
        // Old buffer contents can be dropped because tweenCount was just reset to 0.
        if (c > tweenedList.length) {
            tweenedList = new Actor[c + 32];
            tweenedSX = new short[c + 32];
            tweenedSY = new short[c + 32];
            tweenedEX = new short[c + 32];
            tweenedEY = new short[c + 32];
        }
        for (int i = 0; i < c; i++) {
            Actor a = (Actor) thuc.elementAt(i);
            // Actors added after the last dauNhip have no fresh snapshot and are drawn at their
            // real position.
            if (a.nhipTruoc != tickCount) continue;
            int dx = a.x - a.xTruoc;
            int dy = a.y - a.yTruoc;
            // Large jumps (teleports) are not smoothed.
            if ((dx != 0 || dy != 0) && dx <= 48 && dx >= -48 && dy <= 48 && dy >= -48) {
                int k = tweenCount++;
                tweenedList[k] = a;
                tweenedSX[k] = a.x;
                tweenedSY[k] = a.y;
                // Overwrites the real position for drawing only; cuoiKhung puts the saved SX, SY
                // back.
                a.x = (short) lerp(a.xTruoc, a.x, alpha);
                a.y = (short) lerp(a.yTruoc, a.y, alpha);
                tweenedEX[k] = a.x;
                tweenedEY[k] = a.y;
            }
        }
        if (cameraTick == tickCount) {
            int dx = GameScr.cmx - cameraXBefore;
            int dy = GameScr.cmy - cameraYBefore;
            // Camera moves of more than 64 pixels on either axis are drawn without blending.
            if ((dx != 0 || dy != 0) && dx <= 64 && dx >= -64 && dy <= 64 && dy >= -64) {
                cameraTweened = true;
                cameraXSaved = GameScr.cmx;
                cameraYSaved = GameScr.cmy;
                GameScr.cmx = lerp(cameraXBefore, GameScr.cmx, alpha);
                GameScr.cmy = lerp(cameraYBefore, GameScr.cmy, alpha);
                cameraXTweened = GameScr.cmx;
                cameraYTweened = GameScr.cmy;
            }
        }
    }

    /**
     * Must run after drawing each frame that dauKhung started, or actors and camera keep their
     * blended positions as real state.
     */
    public static void cuoiKhung() {
        int i, so;
        for (i = 0, so = tweenCount; i < so; i++) {
            Actor a = tweenedList[i];
            // Restores only if the field still holds the blended value, so a position written
            // during drawing is kept.
            if (a.x == tweenedEX[i]) a.x = tweenedSX[i];
            if (a.y == tweenedEY[i]) a.y = tweenedSY[i];
            // Clears the slot so the buffer holds no actor references between frames.
            tweenedList[i] = null;
        }
        tweenCount = 0;
        if (cameraTweened) {
            if (GameScr.cmx == cameraXTweened) GameScr.cmx = cameraXSaved;
            if (GameScr.cmy == cameraYTweened) GameScr.cmy = cameraYSaved;
            cameraTweened = false;
        }
        if (doBat) {
            long now = nano();
            // A negative value means hetTheGioi ran and the interface phase starts at its mark. A
            // positive value means it did not, so the whole frame counts as interface drawing.
            if (renderStart < 0) tangPha(VE_GIAO_DIEN, renderStart + now);
            else if (renderStart > 0) tangPha(VE_GIAO_DIEN, now - renderStart);
            renderStart = 0;
            // Example: a 16 ms frame gives 16,000,000 / 500,000 = bucket 32; frames of 100 ms or
            // longer land in bucket 200.
            int muc = (int) Math.min(200L, (now - drawStart) / 500000L);
            histogram[muc]++;
            chot(System.currentTimeMillis());
        }
    }

    public static void boThoiGian(long ms) {
        boMs += ms;
    }

    /**
     * Uses the same threshold that enables blending in dauNhip and dauKhung.
     */
    public static boolean veTheoLuoi() {
        return fps > 25;
    }

    /**
     * Paces repaints to fps and returns the time in ms when the next frame is due.
     */
    public static long veKhung(Canvas canvas, long bayGio) {
        double khungMs = 1000.0 / fps;
        // If the schedule has drifted more than four frame lengths from now in either direction
        // (about 66.7 ms at 60 fps), it restarts at now.
        if (nextFrameAt < bayGio - 4 * khungMs || nextFrameAt > bayGio + 4 * khungMs) {
            nextFrameAt = bayGio;
        }
        if (bayGio >= (long)nextFrameAt) {
            canvas.repaint();
            canvas.serviceRepaints();
            long xong = System.currentTimeMillis();
            nextFrameAt += khungMs;

            // Skips frame slots already missed, so a slow frame does not trigger a burst of
            // catch-up repaints.
            while (nextFrameAt + khungMs <= xong) {
                nextFrameAt += khungMs;
            }
            countLowFps(xong);
        }
        return (long)nextFrameAt;
    }

    public static void datLaiTuHa() {
        mLowFpsSince = 0;
        mLowFpsFrames = 0;
        lowFpsStreak = 0;
    }

    // Drops to 30 fps after three slow one-second windows in a row.
    static void countLowFps(long xong) {
        if (!tuHa || fps <= 30) {
            mLowFpsSince = 0;
            return;
        }
        if (mLowFpsSince == 0 || xong - mLowFpsSince > 3000L) {
            mLowFpsSince = xong;
            mLowFpsFrames = 0;
            return;
        }
        mLowFpsFrames++;
        long khoang = xong - mLowFpsSince;
        if (khoang >= 1000L) {
            if (mLowFpsFrames * 1000L < (long)fps * khoang * 3 / 4) lowFpsStreak++;
            else lowFpsStreak = 0;
            mLowFpsSince = xong;
            mLowFpsFrames = 0;
            if (lowFpsStreak >= 3) {
                lowFpsStreak = 0;
                fps = 30;
                // The field is volatile, so a read from any thread sees this write.
                daTuHa = true;
            }
        }
    }

    // tlerp is a fraction in 1/1024 units.
    static int lerp(int a, int b, int tlerp) {
        // Example: lerp(100, 132, 512) = 100 + (32*512 >> 10) = 116; the shift rounds toward
        // negative infinity.
        return a + (((b - a) * tlerp) >> 10);
    }
}
