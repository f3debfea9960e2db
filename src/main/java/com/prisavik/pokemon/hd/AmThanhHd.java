package com.prisavik.pokemon.hd;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

/**
 * Am thanh cho duong chay HD - dung assets/am_hd/.
 *
 * Hieu ung: SoundPool. Nhac nen: MediaPlayer LAP VO HAN, co crossfade khi doi bai.
 *
 * Am luong 2 muc:
 *   - amNhac    : chi ap cho NHAC NEN. Mac dinh 0.75.
 *   - amHieuUng : chi ap cho hieu ung. Mac dinh 1.0.
 */
public final class AmThanhHd {
    private AmThanhHd() {}

    private static Context ctx;
    private static SoundPool pool;
    private static final HashMap<String, Integer> SFX = new HashMap<String, Integer>();
    private static final HashMap<Integer, Boolean> DA_NAP = new HashMap<Integer, Boolean>();
    private static boolean coHd;

    // ===== NHAC NEN: MediaPlayer (co crossfade) =====
    private static MediaPlayer nhac;
    private static MediaPlayer nhacCu;
    private static Thread luongMo;
    private static String tenNhac;
    private static float vNhac, vCu;
    // amNhac * amChung/100 = am luong nhac nen; amHieuUng la he so cho SFX
    // (luu bang khoa "amHieuUng" trong htbb_hud).
    public static float amNhac = 0.75f;
    public static float amHieuUng = 1.0f;
    // Am luong chung (phan tram), cap nhat moi lan goi choi/choiNhac/amLuong.
    private static int amChung = 80;
    public static volatile int soLanNhac;
    public static volatile int soLanPhat;

    public static void khoiTao(Context c) {
        // The application context is kept so the static field does not hold an activity.
        ctx = c.getApplicationContext();
        // Nap 2 muc am luong tu htbb_hud.
        try {
            SharedPreferences p = ctx.getSharedPreferences("htbb_hud", Context.MODE_PRIVATE);
            amNhac = p.getFloat("amNhac", 0.75f);
            amHieuUng = p.getFloat("amHieuUng", 1.0f);
        } catch (Throwable ignored) {}
    }

    /** Luu 2 muc am luong va ap lai am luong nhac nen. */
    public static void luu() {
        try {
            SharedPreferences p = ctx.getSharedPreferences("htbb_hud", Context.MODE_PRIVATE);
            p.edit().putFloat("amNhac", amNhac).putFloat("amHieuUng", amHieuUng).apply();
        } catch (Throwable ignored) {}
        datAmNhac();
    }

    private static boolean co(String f) {
        try {
            android.content.res.AssetFileDescriptor fd = ctx.getAssets().openFd(f);
            fd.close();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Nap truoc SFX (am_hd/s_*.ogg) vao SoundPool. */
    public static synchronized boolean napTruoc() {
        if (ctx == null) return false;
        // Loading runs once; later calls return the first result even if the assets changed.
        if (pool != null) return coHd;
        // s_click.ogg marks the HD pack as present; without it no pool is built and every sound
        // call returns false.
        coHd = co("am_hd/s_click.ogg");
        if (!coHd) return false;
        final AudioAttributes aa = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        pool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(aa).build();
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override public void onLoadComplete(SoundPool p, int id, int status) {
                // Status 0 means the sample loaded; the listener may run on another thread, hence
                // the lock on DA_NAP.
                synchronized (DA_NAP) { DA_NAP.put(id, status == 0); }
            }
        });
        try {
            String[] files = ctx.getAssets().list("am_hd");
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String f = files[i];
                    if (!f.startsWith("s_") || !f.endsWith(".ogg")) continue;
                    android.content.res.AssetFileDescriptor a =
                            ctx.getAssets().openFd("am_hd/" + f);
                    int id = pool.load(a, 1);
                    a.close();
                    // The key is the file name without "s_" and ".ogg", e.g. "s_click.ogg" becomes
                    // "click".
                    SFX.put(f.substring(2, f.length() - 4), id);
                }
            }
            Log.i("HTBB", "am thanh HD: " + SFX.size() + " tieng");
        } catch (Throwable e) {
            Log.w("HTBB", "khong nap duoc am thanh HD", e);
        }
        // Returns true even if listing or a load failed, so callers only learn that the pack
        // exists.
        return true;
    }

    /** Phat hieu ung theo ten (phan giua "s_" va ".ogg" cua file). */
    public static boolean choi(int ch, String ten, int uuTien, int at) {
        if (!napTruoc()) return false;
        final Integer id = SFX.get(ten);
        if (id == null) return false;
        synchronized (DA_NAP) {
            final Boolean sansang = DA_NAP.get(id);
            // Only a finished load with a non-zero status blocks playback; an id whose load has
            // not reported yet is still played.
            if (sansang != null && !sansang) return false;
        }
        amChung = at;
        // Am luong SFX = am luong chung * amHieuUng, gioi han 0..1.
        float v = Math.max(0f, Math.min(1f,
                (at / 100f) * amHieuUng));
        // At zero volume nothing plays but true is still returned, so callers treat the sound as
        // handled.
        if (v <= 0f) return true;
        int luong = pool.play(id, v, v, uuTien, 0, 1f);
        if (luong != 0) soLanPhat++;
        return true;
    }

    /* ================== NHAC NEN HD ================== */

    /**
     * Phat nhac HD (assets/am_hd/n_&lt;ten&gt;.ogg), crossfade neu doi bai.
     * Tra false neu khong co file / khong phat duoc.
     */
    public static synchronized boolean choiNhac(String ten, int at) {
        if (ctx == null) return false;
        String f = "am_hd/n_" + ten + ".ogg";
        if (!co(f)) return false;
        amChung = at;
        // The same song already playing is not restarted; only its volume is updated.
        if (ten.equals(tenNhac) && nhac != null) {
            datAmNhac();
            return true;
        }
        MediaPlayer p = null;
        try {
            final android.content.res.AssetFileDescriptor fd = ctx.getAssets().openFd(f);
            p = new MediaPlayer();
            p.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            p.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            p.setLooping(true);
            p.prepare();
            // Starts silent; the fade thread raises vNhac by 0.035 every 40 ms, so full level
            // takes about 29 steps, roughly 1.2 s.
            p.setVolume(0f, 0f);
            p.start();
            soLanNhac++;
        } catch (Throwable e) {
            Log.w("HTBB", "khong phat duoc nhac HD " + ten, e);
            if (p != null) p.release();
            return false;
        }
        // A third switch during a fade drops the song still fading out at once, so at most two
        // players exist.
        if (nhacCu != null) { try { nhacCu.release(); } catch (Throwable e) {} }
        // The old song fades down from its current level, not from full, so a switch mid-fade does
        // not jump.
        nhacCu = nhac; vCu = vNhac;
        nhac = p; tenNhac = ten; vNhac = 0f;
        moDan();
        return true;
    }

    /** Dung nhac HD (fade-out). Neu khong co nhac dang phat, tra ve co file tieude hay khong. */
    public static synchronized boolean dungNhac() {
        String f = "am_hd/n_tieude.ogg";
        // With nothing playing this only reports whether the HD music pack exists.
        if (nhac == null && tenNhac == null) return co(f);
        if (nhacCu != null) { try { nhacCu.release(); } catch (Throwable e) {} }
        nhacCu = nhac; vCu = vNhac;
        nhac = null; tenNhac = null;
        moDan();
        return true;
    }

    /**
     * Doi am luong chung. Tra false neu assets HD khong co.
     */
    public static synchronized boolean amLuong(int at) {
        if (ctx == null || !co("am_hd/n_tieude.ogg")) return false;
        amChung = at;
        datAmNhac();
        return true;
    }

    /**
     * Ap am luong nhac nen:
     * am luong = (amNhac * amChung/100) * vNhac.
     * amHieuUng KHONG anh huong nhac (no chi cho SFX).
     */
    private static void datAmNhac() {
        synchronized (AmThanhHd.class) {
            // Example: amChung 80 and amNhac 0.75 give 0.6, further scaled by the fade level
            // vNhac.
            float v = (amChung / 100f) * amNhac;
            try { if (nhac != null) nhac.setVolume(vNhac * v, vNhac * v); } catch (Throwable e) {}
        }
    }

    /** Luong nen: fade-in bai moi + fade-out bai cu, moi buoc 0.035 cach nhau 40ms. */
    private static void moDan() {
        // At most one fade thread runs; a switch made while it is alive only changes the shared
        // fields, which the running loop picks up on its next step.
        if (luongMo != null && luongMo.isAlive()) return;
        luongMo = new Thread("HTBB-nhac") {
            public void run() {
                while (true) {
                    boolean xong;
                    synchronized (AmThanhHd.class) {
                        // Am luong nhac nen = amNhac * (amChung/100).
                        // amHieuUng KHONG anh huong nhac (chi anh SFX, xem choi()).
                        float v = (amChung / 100f) * amNhac;
                        xong = true;
                        if (nhac != null && vNhac < 1f) {
                            vNhac = Math.min(1f, vNhac + 0.035f);
                            xong = false;
                        }
                        if (nhacCu != null) {
                            vCu -= 0.035f;
                            // The old player is released inside the lock so no other call can
                            // touch it after release.
                            if (vCu <= 0f) {
                                try { nhacCu.release(); } catch (Throwable e) {}
                                nhacCu = null;
                            } else {
                                try { nhacCu.setVolume(vCu * v, vCu * v); } catch (Throwable e) {}
                                xong = false;
                            }
                        }
                        try { if (nhac != null) nhac.setVolume(vNhac * v, vNhac * v); } catch (Throwable e) {}
                    }
                    // The thread ends when the new song is at full level and no old song remains.
                    if (xong) return;
                    // An interrupt ends the fade early, leaving volumes at their current step.
                    try { Thread.sleep(40); } catch (InterruptedException e) { return; }
                }
            }
        };
        // Daemon, so a running fade never keeps the process alive.
        luongMo.setDaemon(true);
        luongMo.start();
    }
}
