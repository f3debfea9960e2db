/*
 * Debug aid that, when the system property debug.htbb.kiem is "1", collects on-screen text boxes
 * and overlay boxes as compact JSON and writes them to logcat. A frame's text boxes accumulate in
 * one buffer between khungMoi and khungXong, and the finished frame is kept as a string so the log
 * always shows the last completed frame. Overlay boxes use a second buffer reset by lopPhuMoi.
 * lopPhuXong joins both with the screen name, size and safe-area insets and logs the result in
 * numbered chunks, at most once every 1.5 seconds.
 */
package com.prisavik.pokemon.hd;

import android.util.Log;

import game.render.Canvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.NenAndroid;

/**
 * Công cụ kiểm tra bố cục HD: ghi hộp chữ và lớp phủ ra logcat khi thuộc tính
 * debug.htbb.kiem bằng "1".
 */
public final class HdKiem {

    static boolean bat;
    private static final StringBuilder KHUNG = new StringBuilder(8192), PHU = new StringBuilder(4096);
    private static String khungXong = "";
    private static long lucDoc, lucGhi;

    private HdKiem() { }

    /**
     * The property is read by reflection; any failure, such as the class being absent, disables
     * the tool.
     */
    static void kiemBat() {
        long bay = System.currentTimeMillis();
        if (bay - lucDoc < 2000) return; // chỉ đọc lại thuộc tính mỗi 2 giây
        lucDoc = bay;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object value = cls.getMethod("get", String.class, String.class)
                    .invoke(null, "debug.htbb.kiem", "0");
            bat = "1".equals((String) value);
        } catch (Throwable khongPhaiApp) {
            bat = false;
        }
    }

    static void khungMoi() { kiemBat(); if (bat) KHUNG.setLength(0); }
    static void khungXong() { if (bat) khungXong = KHUNG.toString(); }

    static void chu(Graphics g, float x, float y, float w, float h, String s) {
        // The box is converted to screen coordinates and clipped to the current clip rectangle, so
        // only the visible part is recorded.
        if (!bat || !g.laHd()) return;
        float maL = g.manX(x), maT = g.manY(y), maR = g.manX(x + w), maB = g.manY(y + h);
        float caL = g.manX(g.getClipX()), caT = g.manY(g.getClipY());
        float caR = g.manX(g.getClipX() + g.getClipWidth());
        float caB = g.manY(g.getClipY() + g.getClipHeight());
        float L = Math.max(maL, caL), T = Math.max(maT, caT);
        float R = Math.min(maR, caR), B = Math.min(maB, caB);
        if (R - L < 1.0f || B - T < 1.0f) return; // bị vùng cắt che hết
        them(KHUNG, 0, L, T, R, B, s);
    }

    /**
     * Recorded with type 3 and the coordinates exactly as given, without screen conversion.
     */
    static void the(float x, float y, float w, float h) {
        if (!bat) return;
        them(KHUNG, 3, x, y, w, h, "the");
    }

    static void ghi(int loai, float l, float t, float r, float b, String chu) {
        if (!bat) return;
        them(PHU, loai, l, t, r, b, chu);
    }

    /**
     * Each entry is [type,left,top,right,bottom,"text"]; left and top are truncated, right and
     * bottom rounded up. Once the buffer passes 60000 characters new entries are dropped.
     */
    private static void them(StringBuilder sb, int loai, float l, float t, float r, float b,
                             String chu) {
        if (sb.length() > 60000) return;
        if (sb.length() > 0) sb.append(',');
        sb.append('[').append(loai).append(',').append((int) l).append(',').append((int) t)
                .append(',').append((int) Math.ceil(r)).append(',')
                .append((int) Math.ceil(b)).append(",\"");
        if (chu != null) {
            // Text is cut to 40 characters, quotes and backslashes are escaped, and control
            // characters are skipped so the JSON stays valid.
            for (int i = 0, n = Math.min(chu.length(), 40); i < n; i++) {
                char ch = chu.charAt(i);
                if (ch == '"' || ch == '\\') sb.append('\\');
                if (ch >= 32) sb.append(ch);
            }
        }
        sb.append("\"]");
    }

    static void lopPhuMoi() { if (bat) PHU.setLength(0); }

    static void lopPhuXong(int rong, int cao) {
        if (!bat) return;
        long bay = System.currentTimeMillis();
        if (bay - lucGhi < 1500) return; // ghi logcat tối đa mỗi 1,5 giây
        lucGhi = bay;

        String man = Canvas.currentScreen == null ? "?" : Canvas.currentScreen.getClass().getSimpleName();
        if (Canvas.currentDialog != null) man += "+" + Canvas.currentDialog.getClass().getSimpleName();
        if (Canvas.menu != null && Canvas.menu.showMenu) man += "+Menu";
        StringBuilder o = new StringBuilder(KHUNG.length() + PHU.length() + 200);
        o.append("{\"man\":\"").append(man).append("\",\"W\":").append(rong)
                .append(",\"H\":").append(cao).append(",\"an\":[")
                .append(NenAndroid.anToanTrai).append(',')
                .append(NenAndroid.anToanTren).append(',')
                .append(NenAndroid.anToanPhai).append(',')
                .append(NenAndroid.anToanDuoi).append("],\"o\":[")
                .append(khungXong);
        if (khungXong.length() > 0 && PHU.length() > 0) o.append(',');
        o.append(PHU).append("]}");

        String s = o.toString();
        // Split into 3500-character pieces; for 8000 characters tong = 11499 / 3500 = 3, covering
        // 0-3500, 3500-7000 and 7000-8000, each prefixed like 1/3.
        int dai = 3500, tong = (s.length() + dai - 1) / dai;
        for (int i = 0, vi; i < tong; i = vi) {
            vi = i + 1;
            int bd = i * dai, kt = Math.min(s.length(), vi * dai);
            Log.i("HTBBKIEM", vi + "/" + tong + " " + s.substring(bd, kt));
        }
    }
}
