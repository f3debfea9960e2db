/*
 * Plays buffered audio on Android through a MediaPlayer behind the MIDP media API. Both
 * createPlayer overloads end in a MayPhat holding the whole clip as a byte array, which the
 * MediaPlayer reads through an in-memory MediaDataSource. MayPhat's state, loop counters and
 * volume are guarded by its own monitor. Listener callbacks are made outside that lock. realize
 * must succeed before playback, and start, prefetch and close reach it directly or through the
 * state field.
 */
package javax.microedition.media;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";
    public static final String MIDI_DEVICE_LOCATOR = "device://midi";
    private Manager() {
    }
    /**
     * The protocol argument is not consulted, so every protocol reports the same list.
     */
    public static String[] getSupportedContentTypes(String protocol) {
        return new String[]{"audio/x-wav", "audio/wav", "audio/mpeg",
                "audio/midi", "audio/x-midi", "audio/ogg", "audio/amr"};
    }
    public static String[] getSupportedProtocols(String contentType) {
        return new String[]{"file", "resource"};
    }
    public static void playTone(int note, int duration, int volume)
            throws MediaException {}
    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        if (stream == null) throw new IllegalArgumentException();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = stream.read(b)) > 0) bo.write(b, 0, n);
        return new MayPhat(bo.toByteArray(), type);
    }
    public static Player createPlayer(String locator)
            throws IOException, MediaException {
        if (locator == null) throw new IllegalArgumentException();
        // Only locators with the "resource:" prefix are served. The rest of the string is passed
        // to MIDlet.moTaiNguyen, and a null result becomes a MediaException. The content type is
        // then left null.
        if (locator.startsWith("resource:")) {
            InputStream in = MIDlet.moTaiNguyen(
                    locator.substring("resource:".length()));
            if (in == null) throw new MediaException(locator);
            return createPlayer(in, null);
        }
        throw new MediaException("Khong ho tro " + locator);
    }

    /** Máy phát dựa trên MediaPlayer, phát dữ liệu âm thanh nằm trong bộ nhớ. */
    static final class MayPhat implements Player, VolumeControl {
        private final byte[] duLieu;
        private final String kieu;
        private MediaPlayer mp;
        /**
         * Set to 0 by close and to 300 once prepared. realize treats any value of 200 or more as
         * already done.
         */
        private int trangThai = 100;
        /**
         * lap is the requested play count, where a negative value means loop forever. daLap counts
         * completions since the last start.
         */
        private int lap = 1, daLap;
        private int muc = 100;
        private boolean tat;
        private final Vector nghe = new Vector();

        MayPhat(byte[] duLieu, String kieu) {
            this.duLieu = duLieu;
            this.kieu = kieu;
        }

        public synchronized void realize() throws MediaException {
            if (trangThai == 0) throw new IllegalStateException();
            // Repeated calls after success are no-ops. After a failure the state stays unchanged,
            // so realize can be retried.
            if (trangThai >= 200) return;
            try {
                mp = new MediaPlayer();
                mp.setDataSource(new MediaDataSource() {
                    public int readAt(long pos, byte[] b, int ofs, int len) {
                        // Returning -1 at or past the end tells MediaPlayer there is no more data.
                        // Each read is capped by the bytes left: with 1000 bytes, pos 900 and len
                        // 512, it copies 100.
                        if (pos >= duLieu.length) return -1;
                        int n = (int) Math.min(len,
                                duLieu.length - pos);
                        System.arraycopy(duLieu, (int) pos, b, ofs,
                                n);
                        return n;
                    }
                    public long getSize() { return duLieu.length; }
                    public void close() {}
                });
                mp.setOnCompletionListener(
                        new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer p) {
                        boolean laiLap;
                        synchronized (MayPhat.this) {
                            daLap++;
                            // The decision is made under the lock, but seek and start run outside
                            // it. With setLoopCount(3), the first two completions replay and the
                            // third sets state 300 and reports endOfMedia.
                            laiLap = lap < 0 || daLap < lap;
                            if (!laiLap) trangThai = 300;
                        }
                        if (laiLap) {
                            try { p.seekTo(0); p.start(); }
                            catch (Throwable t) {}
                        } else bao("endOfMedia", null);
                    }
                });
                mp.prepare();
                // Applies any level or mute set before realize, since apMuc does nothing while mp
                // is null.
                apMuc();
                trangThai = 300;
            } catch (Throwable t) {
                Log.w("HTBB", "am thanh " + kieu
                        + ": " + t);
                if (mp != null) mp.release();
                mp = null;
                throw new MediaException(t.toString());
            }
        }

        public void prefetch() throws MediaException { realize(); }

        public void start() throws MediaException {
            realize();
            synchronized (this) {
                if (mp == null || trangThai == STARTED) return;
                // Resets the completion count so each start plays the full loop count again.
                daLap = 0;
                mp.start();
                trangThai = STARTED;
            }
            bao("started", null);
        }

        public void stop() {
            synchronized (this) {
                if (mp == null || trangThai != STARTED) return;
                try { mp.pause(); } catch (Throwable t) {}
                trangThai = 300;
            }
            bao("stopped", null);
        }

        public synchronized void deallocate() {
        }

        public void close() {
            synchronized (this) {
                if (trangThai == 0) return;
                if (mp != null) {
                    try { mp.release(); } catch (Throwable t) {}
                }
                mp = null;
                trangThai = 0;
            }
            bao("closed", null);
        }

        public synchronized long setMediaTime(long micro) {
            // Converts microseconds to the milliseconds MediaPlayer expects. For example,
            // 2,500,000 becomes seekTo(2500). The requested value is returned, not the position
            // actually reached.
            if (mp != null) mp.seekTo((int) (micro / 1000));
            return micro;
        }

        public synchronized long getMediaTime() {
            return mp == null ? -1L
                    : mp.getCurrentPosition() * 1000L;
        }

        public synchronized int getState() { return trangThai; }

        public synchronized long getDuration() {
            return mp == null ? -1L
                    : mp.getDuration() * 1000L;
        }

        public String getContentType() { return kieu; }

        public synchronized void setLoopCount(int n) {
            // Zero is rejected. Any negative count is stored and later means endless looping.
            if (n == 0) throw new IllegalArgumentException();
            lap = n;
        }

        public void addPlayerListener(PlayerListener l) {
            if (l != null) nghe.addElement(l);
        }

        public void removePlayerListener(PlayerListener l) {
            nghe.removeElement(l);
        }

        private void bao(String ev, Object d) {
            // Listener exceptions are swallowed so that one failing listener does not stop the
            // others from being notified.
            for (int i = 0; i < nghe.size(); i++) {
                try {
                    ((PlayerListener) nghe.elementAt(i))
                            .playerUpdate(this, ev, d);
                } catch (Throwable t) {}
            }
        }

        // ── VolumeControl ──
        public Control[] getControls() {
            return new Control[]{this};
        }

        public Control getControl(String ctl) {
            // Matches any name ending in VolumeControl, so both the short and the fully qualified
            // interface names return this player.
            return ctl != null && ctl.endsWith("VolumeControl")
                    ? this : null;
        }

        private void apMuc() {
            if (mp == null) return;
            // Maps the 0–100 level to MediaPlayer's 0–1 gain on both channels. For example, 50
            // gives 0.5f, and mute forces 0.
            float v = tat ? 0f : muc / 100f;
            mp.setVolume(v, v);
        }

        public synchronized void setMute(boolean tat) {
            this.tat = tat;
            apMuc();
        }

        public synchronized boolean isMuted() { return tat; }

        public synchronized int setLevel(int thang) {
            // Clamps the level, so 150 is stored as 100 and -5 as 0. The clamped value is
            // returned.
            muc = Math.max(0, Math.min(100, thang));
            apMuc();
            return muc;
        }

        public synchronized int getLevel() { return muc; }
    }
}
