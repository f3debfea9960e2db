/*
 * Keeps the user's sound settings in the record store "htbbAm" and turns effect and music requests
 * into work for one background thread that drives SoundMm. Game-side methods load the settings
 * lazily, change fields under the lock khoa and notify it, and the setting setters save at once.
 * run() takes one queued effect per pass, works out which music should be heard, applies any
 * volume change, and otherwise waits. The thread starts on the first effect or music request, and
 * only when the media version property exists.
 */
package game.model;

import game.pokemon.AmThanh;

import javax.microedition.rms.RecordStore;

public class Sound implements Runnable {
    public static Sound me = new Sound();
    /**
     * 1 when music or effects are on, 0 when both are off; stays -1 until settings are loaded or a
     * setter runs.
     */
    public int isPlaying = -1;
    public boolean batNhac = true;
    public boolean batHieuUng = true;
    public int amLuong = 80;                 // 0..100
    public int volume;                       // luôn bằng amLuong

    // khóa đồng bộ giữa luồng game và luồng âm
    private final Object khoa = new Object();
    /**
     * Set before reading, so a failed read is not retried and the defaults stay.
     */
    private boolean daNapCaiDat;

        private Thread luong;
    private SoundMm mm;
    private boolean thuMm;
    /**
     * Once set, effects and new music requests no longer start the thread or queue anything.
     */
    private boolean khongCoMm;
    // hàng đợi vòng các hiệu ứng chờ phát
    private final int[] hang = new int[8];
    private int dau;
    private int cuoi;
    private int nhacMuon = -1;               // id nhạc người dùng/game muốn phát
        /**
         * Pause only hides the music in run(); nhacMuon is kept, so resuming restarts it.
         */
        private boolean tamDung;
    /**
     * Consumed once by run() to push the new level to the current music.
     */
    private boolean doiAmLuong;

    /** Nhạc đang phát trên SoundMm. */
    private int nhacDang = -1;

    // ======================= CÀI ĐẶT NGƯỜI DÙNG (RecordStore htbbAm) =======================

    public void napCaiDat() {
        if (daNapCaiDat) return;
        daNapCaiDat = true;
        RecordStore rs = null;
        try {
            // Opened without create, so a missing store throws, is caught, and the defaults stay.
            rs = RecordStore.openRecordStore("htbbAm", false);
            byte[] r = rs.getRecord(1);
            if (r != null && r.length >= 3) {
                batNhac = r[0] != 0;
                batHieuUng = r[1] != 0;
                // Bytes are signed, so the stored level is clamped back into 0..100.
                int v = r[2];
                if (v < 0) v = 0;
                else if (v > 100) v = 100;
                amLuong = v;
            }
        } catch (Throwable ignore) {
        } finally {
            dong(rs);
        }
        isPlaying = (batNhac || batHieuUng) ? 1 : 0;

        volume = amLuong;
    }

    /** Ghi cài đặt âm: bật nhạc/bật hiệu ứng/âm lượng. */
    public void luuCaiDat() {
        RecordStore rs = null;
        try {
            // Layout: music flag, effects flag, volume; 0..100 fits in one byte.
            byte[] r = new byte[3];
            r[0] = (byte) (batNhac ? 1 : 0);
            r[1] = (byte) (batHieuUng ? 1 : 0);
            r[2] = (byte) amLuong;
            rs = RecordStore.openRecordStore("htbbAm", true);
            // The first save adds the record, and later saves overwrite record 1.
            if (rs.getNumRecords() == 0) rs.addRecord(r, 0, 3);
            else rs.setRecord(1, r, 0, 3);
        } catch (Throwable ignore) {
        } finally {
            dong(rs);
        }
    }

    private static void dong(RecordStore rs) {
        if (rs != null) {
            try { rs.closeRecordStore(); } catch (Throwable ignore) {}
        }
    }

    public void datNhac(boolean on) {
        napCaiDat();
        batNhac = on;
        isPlaying = (batNhac || batHieuUng) ? 1 : 0;
        luuCaiDat();
        // Wakes run() so music starts or stops at once; datHieuUng needs no wake because run()
        // rechecks batHieuUng before each effect.
        danhThuc();
    }

    public void datHieuUng(boolean on) {
        napCaiDat();
        batHieuUng = on;
        isPlaying = (batNhac || batHieuUng) ? 1 : 0;
        luuCaiDat();
    }

    public void datAmLuong(int vol) {
        napCaiDat();
        // E.g. 150 becomes 100 and -5 becomes 0.
        if (vol < 0) vol = 0;
        else if (vol > 100) vol = 100;
        amLuong = vol;
        volume = amLuong;
        luuCaiDat();
        synchronized (khoa) { doiAmLuong = true; }
        danhThuc();
    }

    public void pauseMusic() {
        synchronized (khoa) { tamDung = true; }
        danhThuc();
    }

    public void resumeMusic() {
        synchronized (khoa) { tamDung = false; }
        danhThuc();
    }

    public void stopMusic() {
        // A request of -1 makes run() call dungNhac.
        phatNhac(-1);
    }

    // Chỉ bật/tắt toàn bộ âm, không đổi âm lượng.
    public void setVolume(int vol) {
        napCaiDat();
        // Any positive value turns both music and effects on, zero or less turns both off; amLuong
        // is left as it is.
        boolean on = vol > 0;
        batNhac = on;
        batHieuUng = on;
        isPlaying = on ? 1 : 0;
        luuCaiDat();
        danhThuc();
    }

    /** Đưa hiệu ứng vào hàng đợi; bỏ qua khi hàng đã đầy. */
    public void phat(int id) {
        napCaiDat();
        // Effects are dropped when disabled, muted or without media; batDau starts the thread on
        // first use.
        if (batHieuUng && amLuong > 0 && !khongCoMm && id >= 0 && batDau()) {
            synchronized (khoa) {
                int tiep = (cuoi + 1) % hang.length;
                // Full when the write index would reach the read index: with dau 0 and cuoi 7,
                // tiep is 0 and the effect is dropped.
                if (tiep == dau) return;
                hang[cuoi] = id;
                cuoi = tiep;
                khoa.notify();
            }
        }
    }

    public void phatNhac(int nhac) {
        napCaiDat();
        // Stored first, so a stop request (-1) needs no thread; a play request returns without
        // waking when no thread can start.
        synchronized (khoa) { nhacMuon = nhac; }
        if (nhac >= 0 && !batDau()) return;
        danhThuc();
    }

    public int nhacDangMuon() {
        // Returns the requested music, which is not heard while paused, muted or with music off.
        return nhacMuon;
    }

    public void onRequestOpenSound(String name, byte type) {
    }

    public void onSoundData(byte[] data, byte type, byte flag) {
    }

    public void play(byte[] key, int type) {
    }

    public int setSound(String pattern) {
        return -1;
    }

    private void danhThuc() {
        synchronized (khoa) { khoa.notify(); }
    }

    private boolean batDau() {
        if (khongCoMm) return false;
        if (luong != null) return true;
        try {
            // không có MMAPI thì không bao giờ phát âm
            if (System.getProperty("microedition.media.version") == null) {
                khongCoMm = true;
                return false;
            }
            luong = new Thread(this);
            luong.start();
            return true;
        } catch (Throwable e) {
            khongCoMm = true;
            return false;
        }
    }

    private SoundMm layMm() {
        // Creation is tried once; on failure khongCoMm blocks further requests and run() ends.
        if (mm == null && !thuMm) {
            thuMm = true;
            try {
                mm = new SoundMm();
                mm.napTruoc();
            } catch (Throwable e) {
                mm = null;
                khongCoMm = true;
            }
        }
        return mm;
    }

    @Override
    public void run() {
        // Short delay before the first pass.
        try { Thread.sleep(300L); } catch (Throwable ignore) {}
        for (;;) {
            int hieuUng = -1;
            int nhac = -1;
            boolean coLenh = false;
            boolean doiVolNh;
            synchronized (khoa) {
                if (dau != cuoi) { coLenh = true; hieuUng = hang[dau]; dau = (dau + 1) % hang.length; }
                // Music is wanted only when enabled, audible and not paused; otherwise -1 makes
                // the pass stop it.
                nhac = (batNhac && amLuong > 0 && !tamDung) ? nhacMuon : -1;
                doiVolNh = doiAmLuong; doiAmLuong = false;
                // Nothing changed: wait up to 2 s or until notified, then check again.
                if (!coLenh && nhac == nhacDang && !doiVolNh) {
                    try { khoa.wait(2000); } catch (Throwable ignore) {}
                    continue;
                }
            }
            // Media work runs outside the lock so game calls are not blocked by it.
            SoundMm mm = layMm();
            if (mm == null) return;
            try {
                if (doiVolNh) mm.amLuong(amLuong);
                if (nhac != nhacDang) {
                    if (nhac < 0) mm.dungNhac(); else mm.choiNhac(AmThanh.TEN_NHAC[nhac], amLuong);
                    nhacDang = nhac;
                }
                // batHieuUng is checked again because it may have been turned off after the effect
                // was queued.
                if (coLenh && hieuUng >= 0 && batHieuUng) {
                    mm.choi(hieuUng, AmThanh.TEN[hieuUng], AmThanh.UU_TIEN[hieuUng], amLuong);
                }
            } catch (Throwable ignore) {}
        }
    }
}
