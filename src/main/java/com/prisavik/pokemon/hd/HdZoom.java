package com.prisavik.pokemon.hd;

import game.render.screen.GameScr;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.KhungCoDinh;

/**
 * Phóng to phần thế giới của GameScr theo hệ số {@link #Z}.
 */
public final class HdZoom {
    /**
     * The world is drawn at 1.4814814 times size. manX and manY apply the same factor, so the two
     * must stay in step.
     */
    static final float Z = 1.4814814f;
    private HdZoom() {}
    private static boolean dang;    // đang trong đoạn vẽ phóng to

    public static int gsw(int x) { return KhungCoDinh.nhinW(x); }
    public static int gsh(int y) { return KhungCoDinh.nhinH(y); }

    /** Bắt đầu vẽ phóng to. */
    public static void batDau(Graphics g, GameScr gs) { dang = true; g.datBienDoi(Z, 0, 0); }
    public static void nen(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x0A1426); g.fillRect(x, y, w, h);
    }
    /** Kết thúc phóng to: vẽ thời tiết rồi trả biến đổi về 1:1. */
    public static void ket(Graphics g) {
        // A failure in the weather effect is swallowed so that the scale is always reset to 1:1
        // afterwards.
        try { HdHieuUng.veThoiTiet(g); } catch (Throwable ignored) {}
        // The scale is reset only if batDau ran, so calling ket twice, or without batDau, leaves
        // the transform alone.
        if (dang) g.datBienDoi(1f, 0, 0);
        dang = false;
    }

    /**
     * A new array is allocated on each call, in the order camera x, camera y, width, height.
     */
    static float[] vungThay() { return new float[]{ GameScr.cmx, GameScr.cmy, GameScr.gsw, GameScr.gsh }; }
    /** Tạm bỏ phóng to (nếu đang bật). */
    static void boTam(Graphics g) { if (dang) g.datBienDoi(1f, 0, 0); }
    /** Bật lại phóng to sau {@link #boTam}. */
    static void khoiPhuc(Graphics g) { if (dang) g.datBienDoi(Z, 0, 0); }

    /** Tọa độ thế giới sang tọa độ màn đã phóng. */
    static float manX(int x) { return (x - GameScr.cmx) * Z; }
    static float manY(int y) { return (y - GameScr.cmy) * Z; }

    public static int wx(int x, int dx) { return x + KhungCoDinh.theGioi(dx); }
    public static int wy(int y, int dy) { return y + KhungCoDinh.theGioi(dy); }
}
