/*
 * Plays effects and looping music through MMAPI Players; each entry point first offers the call to
 * AmThanhHd and uses MMAPI only when that returns false. Effect players are loaded per id as
 * prefetched WAV players, cached up to 8 and evicted by oldest start time when idle. Effects share
 * 2 channels, or 1 without mixing, and a new sound only replaces one of lower or equal priority.
 * Music is a single looping MIDI player at 70% of the given volume.
 */
package game.model;

import com.prisavik.pokemon.hd.AmThanhHd;

import game.pokemon.AmThanh;

import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/** Phát hiệu ứng và nhạc nền bằng Player MMAPI. */
final class SoundMm {
    private static final int TOI_DA_CHOI = 2; // số kênh hiệu ứng cùng lúc
    private static final int TOI_DA_GIU = 8; // số player giữ sẵn tối đa
    private Player nhac;
    /**
     * Indexed by effect id; null when never loaded, evicted or failed.
     */
    private final Player[] players = new Player[AmThanh.TEN.length];
    /**
     * Last start time per id; a never-started player has 0 and is evicted first.
     */
    private final long[] dungLuc = new long[AmThanh.TEN.length];
    /**
     * Ids whose load failed; they are never retried.
     */
    private final boolean[] hong = new boolean[AmThanh.TEN.length];
    /**
     * Effect id on each channel, -1 when free.
     */
    private final int[] dangChoi = new int[TOI_DA_CHOI];
    private final int[] uuTienChoi = new int[TOI_DA_CHOI];
    private final boolean tron;

    SoundMm() {
        Manager.getSupportedContentTypes(null);
        String mix = System.getProperty("supports.mixing");
        // Mixing is assumed unless the property reads "false" in any letter case; an absent
        // property also means mixing.
        tron = mix == null || !"false".equals(mix.toLowerCase());
        for (int i = 0; i < TOI_DA_CHOI; i++) dangChoi[i] = -1;
    }

    void napTruoc() {
        // Preloads ids 4, 10 and 0 unless AmThanhHd already handled preloading.
        if (AmThanhHd.napTruoc()) return;
        int[] truoc = { 4, 10, 0 };
        for (int i = 0; i < truoc.length; i++) lay(truoc[i]);
    }

    private InputStream mo(String ten) {
        return MIDlet.moTaiNguyen(ten);
    }

    private int soDangGiu() {
        int n = 0;
        for (int i = 0; i < players.length; i++) if (players[i] != null) n++;
        return n;
    }

    // Đóng player ít dùng nhất (không đang phát) cho tới khi dưới giới hạn.
    private void boBot() {
        // Closes the least recently started idle player until fewer than 8 are held; if every held
        // player is playing, it stops and the cache may go past 8.
        while (soDangGiu() >= TOI_DA_GIU) {
            int bo = -1;
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null && !dangPhat(i) && (bo < 0 || dungLuc[i] < dungLuc[bo])) bo = i;
            }
            if (bo < 0) return;
            dong(players[bo]);
            players[bo] = null;
        }
    }

    private boolean dangPhat(int id) {
        for (int i = 0; i < TOI_DA_CHOI; i++) {
            // An id counts as playing only if it sits on a channel and its player is STARTED.
            if (dangChoi[i] == id) return players[id] != null && players[id].getState() == Player.STARTED;
        }
        return false;
    }

    private Player lay(int id) {
        Player p = players[id];
        // Cached and broken ids return at once, so a failed file is opened only once.
        if (p != null || hong[id]) return p;

        boBot();

        InputStream is = null;
        try {
            is = mo("/am/s_" + AmThanh.TEN[id] + ".wav");
            if (is == null) {
                hong[id] = true;
                return null;
            }
            p = Manager.createPlayer(is, "audio/x-wav");
            // Realized and prefetched up front so start() has little left to do; any failure marks
            // the id broken.
            p.realize();
            p.prefetch();
            players[id] = p;
            return p;
        } catch (Throwable e) {
            hong[id] = true;
            return null;
        } finally {
            if (is != null) {
                try { is.close(); } catch (Throwable ignore) {}
            }
        }
    }

    private static void datAm(Player p, int vol) {
        try {
            Control co = p.getControl("VolumeControl");
            // Players without a VolumeControl play at their own level.
            if (co instanceof VolumeControl) {
                ((VolumeControl) co).setLevel(vol);
            }
        } catch (Throwable ignore) {}
    }

    private static void dong(Player p) {
        try { p.close(); } catch (Throwable ignore) {}
    }

    void choi(int id, String ten, int uuTien, int vol) {
        if (AmThanhHd.choi(id, ten, uuTien, vol)) return;
        int gioiHan = tron ? TOI_DA_CHOI : 1;
        // Without mixing, while music is loaded, effects below priority 2 are dropped.
        if (!tron && nhac != null && uuTien < 2) return;
        int vi = -1;
        // kênh trống, kênh đang giữ chính âm này, hoặc kênh đã phát xong
        for (int i = 0; i < gioiHan; i++) {
            int dang = dangChoi[i];
            if (dang < 0 || dang == id || players[dang] == null || players[dang].getState() != Player.STARTED) {
                vi = i;
                break;
            }
        }
        if (vi < 0) {
            // Âm mới chỉ đuổi âm đang phát khi bằng/hơn ưu tiên.
            int yeu = 0;
            // Picks the lowest-priority channel, the first on ties; with channel priorities 3 and
            // 1, a new priority-1 sound takes channel 1 and a priority-0 sound is dropped.
            for (int i = 1; i < gioiHan; i++) if (uuTienChoi[i] < uuTienChoi[yeu]) yeu = i;
            if (uuTienChoi[yeu] > uuTien) return;
            try { players[dangChoi[yeu]].stop(); } catch (Throwable ignore) {}
            vi = yeu;
        }
        Player p = lay(id);
        if (p == null) return;
        try {
            // The same effect already playing is restarted from its beginning.
            if (p.getState() == Player.STARTED) p.stop();
            p.setMediaTime(0);
            datAm(p, vol);
            p.start();
            dangChoi[vi] = id;
            uuTienChoi[vi] = uuTien;
            dungLuc[id] = System.currentTimeMillis();
        } catch (Throwable e) {
            // A player that fails to start is discarded but not marked broken, so the next call
            // loads it again.
            dong(p);
            players[id] = null;
        }
    }

    void choiNhac(String file, int vol) {
        if (AmThanhHd.choiNhac(file, vol)) return;
        dungNhac();
        InputStream is = null;
        try {
            is = mo("/am/n_" + file + ".mid");
            if (is == null) return;

            Player p = Manager.createPlayer(is, "audio/midi");
            p.realize();
            p.setLoopCount(-1); // lặp vô hạn
            p.prefetch();
            // E.g. volume 80 gives level 56.
            datAm(p, vol * 70 / 100); // nhạc ở 70% âm lượng
            p.start();
            nhac = p;
        } catch (Throwable e) {
            nhac = null;
        } finally {
            if (is != null) {
                try { is.close(); } catch (Throwable ignore) {}
            }
        }
    }

    void dungNhac() {
        if (AmThanhHd.dungNhac()) return;
        if (nhac == null) return;
        try { nhac.stop(); } catch (Throwable ignore) {}
        dong(nhac);
        nhac = null;
    }

    void amLuong(int vol) {
        if (AmThanhHd.amLuong(vol)) return;
        // Only the music player keeps a level here; effects get the volume on each play.
        if (nhac != null) datAm(nhac, vol * 70 / 100);
    }
}
