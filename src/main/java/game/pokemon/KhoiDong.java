/*
 * Records startup progress in static volatile fields that any thread may write, and renders them
 * as a short diagnostic text. buoc marks the current step, loi collects errors, and dong formats
 * step age, phase, tick and frame counts, heap and errors into one line. ve draws that line over
 * the bottom of the screen only when nenHien allows it. batCanh starts a watchdog thread that
 * forces repaints while startup is unfinished or failing, so the line can still appear when normal
 * painting stalls.
 */
package game.pokemon;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import network.Session_ME;

/**
 * Theo doi tien trinh khoi dong; ve mot dong chan doan khi co loi hoac khoi dong bi treo.
 */
public final class KhoiDong {

    /**
     * Captured when the class initialises; every timeout here is measured from it.
     */
    public static final long T0 = System.currentTimeMillis();

    public static volatile String buoc = "bat dau";
    public static volatile long tuBuoc = T0;
    public static volatile String pha = "-";
    public static volatile int soNhip, soKhung;
    public static volatile long nhipCuoi, khungCuoi;
    public static volatile String loi, loiCuoi;
    public static volatile int soLoi;
    public static volatile boolean xong;
    private static Thread canh;
    private static boolean daGui;

    private KhoiDong() {}

    public static void buoc(String ten) {
        buoc = ten;
        tuBuoc = System.currentTimeMillis();
    }

    public static void loi(String viTri, Throwable t) {
        soLoi++;
        String s = viTri + ": " + ten(t) + heap();
        loiCuoi = s;
        // The first error stays in loi for good, while loiCuoi always holds the latest one.
        if (loi == null) loi = s;
        try { System.out.println("[KhoiDong] loi " + s); } catch (Throwable x) { }
    }

    static String ten(Throwable t) {
        if (t == null) return "?";
        String s = t.getClass().getName();
        int d = s.lastIndexOf('.');
        if (d >= 0) s = s.substring(d + 1);
        String m = t.getMessage();
        // Messages are cut to 70 characters so the one-line report stays short.
        return s + (m != null && m.length() > 0 ? "(" + (m.length() > 70
                ? m.substring(0, 70) : m) + ")" : "");
    }

    static String heap() {
        try {
            Runtime r = Runtime.getRuntime();
            // Free and total heap in kilobytes, by shifting right 10.
            return " [" + (r.freeMemory() >> 10) + "/" + (r.totalMemory() >> 10) + "KB]";
        } catch (Throwable t) {
            return "";
        }
    }

    public static String dong() {
        long now = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        sb.append("B:").append(buoc).append(' ').append((now - tuBuoc) / 1000L).append("s");
        sb.append(" N:").append(pha).append('#').append(soNhip);
        // Flags a stall when a tick has been seen and none came for over 3 seconds; for example,
        // 5400 ms since the last tick prints " DUNG 5s".
        if (nhipCuoi > 0 && now - nhipCuoi > 3000L) {
            sb.append(" DUNG ").append((now - nhipCuoi) / 1000L).append("s");
        }
        sb.append(" K").append(soKhung).append(heap());
        if (loi != null) {
            sb.append(" | ").append(loi);
            // Reference comparison: after a single error, loi and loiCuoi are the same string, so
            // the latest error is added only once a second one arrives.
            if (soLoi > 1 && loiCuoi != null && loiCuoi != loi) {
                sb.append(" | x").append(soLoi).append(' ').append(loiCuoi);
            }
        }
        return sb.toString();
    }

    public static boolean nenHien() {
        // Shows on any error, or when startup is not marked done within 10 seconds of T0.
        return loi != null || (!xong && System.currentTimeMillis() - T0 > 10000L);
    }

    public static void ve(javax.microedition.lcdui.Graphics g, int bw, int bh) {
        // Counts and timestamps every frame before the visibility check, so the watchdog sees
        // painting happen even when nothing is drawn.
        soKhung++;
        khungCuoi = System.currentTimeMillis();
        if (!nenHien()) return;
        try {
            g.setClip(0, 0, bw, bh);
            Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(f);
            String s = dong();
            int lh = f.getHeight();
            Vector dong = new Vector();
            int at = 0;
            // Greedy wrap: each line grows while its width stays under bw - 6, takes at least one
            // character, and at most 8 lines are kept.
            while (at < s.length() && dong.size() < 8) {
                int end = at + 1;
                while (end < s.length()
                        && f.substringWidth(s, at, end + 1 - at) < bw - 6) {
                    end++;
                }
                dong.addElement(s.substring(at, end));
                at = end;
            }
            // Box height is line count times font height plus 4 pixels of padding, anchored to the
            // bottom edge.
            int ch = dong.size() * lh + 4;
            g.setColor(0x000000);
            g.fillRect(0, bh - ch, bw, ch);
            // Yellow text when an error exists, white when only the timeout triggered.
            g.setColor(loi != null ? 0xFFD040 : 0xFFFFFF);
            for (int i = 0; i < dong.size(); i++) {
                g.drawString((String) dong.elementAt(i), 3, bh - ch + 2 + i * lh,
                        Graphics.LEFT | Graphics.TOP);
            }
        } catch (Throwable t) {
            // Khong co noi nao de bao nua ve dau.
        }
    }

    public static void batCanh(final Canvas canvas) {
        // A second call does nothing once a watchdog thread is stored.
        if (canh != null) return;
        try {
            canh = new Thread(new Runnable() {
                public void run() {
                    // Runs while startup is not done; after done, it runs only while an error
                    // exists and under 10 minutes have passed since T0.
                    while (!xong || (loi != null
                            && System.currentTimeMillis() - T0 < 10 * 60 * 1000L)) {
                        try { Thread.sleep(1000L); } catch (Throwable t) { }
                        try {
                            // Repaints only when no frame was drawn for 1.5 seconds, so no extra
                            // paints are added while the canvas is already refreshing.
                            if (System.currentTimeMillis() - khungCuoi > 1500L) {
                                canvas.repaint();
                            }
                        } catch (Throwable t) { }
                    }
                }
            });
            canh.start();
        } catch (Throwable t) {
        }
    }

    public static void guiNeuCo() {
        // Sends the report at most once, and only after an error has been recorded.
        if (daGui || loi == null) return;
        daGui = true;
        Session_ME.baoLoiTai("khoi dong: " + dong());
    }
}
