/*
 * Zooms the area being drawn in HD mode. batDau opens a pass and ket closes it. soKet counts
 * passes since khungMoi, so the first pass uses layer 0 and any later pass uses layer 1. During a
 * pass, ghiTheGoc keeps the largest card drawn, and ket stores it as that layer's next target
 * along with the transform. doiX and doiY use the stored transform of the layer receiving touches
 * to map screen points back.
 */
package com.prisavik.pokemon.hd;

import android.graphics.Paint;

import game.render.Canvas;
import game.render.screen.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.NenAndroid;

/**
 * Phóng to vùng đang vẽ (màn chính hoặc hộp thoại) trên lớp HD.
 */
public final class HdPhong {

    /** Lớp 0 cho màn chính, lớp 1 cho hộp thoại; mỗi lớp giữ trạng thái phóng riêng. */
    private static final HdPhongToan.Lop[] LOP =
            { new HdPhongToan.Lop(), new HdPhongToan.Lop() };

    /**
     * dang is true only between a batDau that applied zoom and the next ket.
     */
    private static boolean dang;
    private static float zPhong = 1, dx, dy;
    /**
     * lopDang is the layer that started the active zoom; soKet counts ket calls since khungMoi.
     */
    private static int lopDang, soKet;
    private static float moiX, moiY, moiW, moiH;
    private static final Paint P = new Paint();

    private HdPhong() {}

    static void khungMoi() { soKet = 0; dang = false; }

    /** Ghi lại thẻ lớn nhất được vẽ trong lúc đang phóng. */
    static void ghiTheGoc(float left, float top, float width, float height) {
        // Kept only during an active zoom; batDau resets moiW and moiH to 0, so the first card
        // always wins.
        if (dang && width * height > moiW * moiH) {
            moiX = left; moiY = top; moiW = width; moiH = height;
        }
    }

    static int caoThanhPhim() {
        // Height of the bottom soft-key bar, which is left out of zoom fitting and touch mapping.
        return Screen.deltaY * 2 + 2;
    }

    public static void batDau(Graphics g, Object man, int tdX, int tdY, int tdW, int tdH, float zoomCap) {
        batDau(g, man, tdX, tdY, tdW, tdH, zoomCap, false);
    }

    public static void batDau(Graphics g, Object man, int tdX, int tdY, int tdW, int tdH, float zoomCap, boolean khungDayDu) {
        // A batDau nested inside an active zoom is ignored.
        if (!Hud.BAT || tdW <= 0 || tdH <= 0 || dang) return;
        long now = System.currentTimeMillis();
        int lac = Math.min(soKet, LOP.length - 1);
        HdPhongToan.Lop lop = LOP[lac];
        // vao clears the target on a new screen or after HET_MS idle, so the passed rectangle is
        // used until a card is recorded.
        lop.vao(man, now);
        float x = tdX + g.getTranslateX(), y = tdY + g.getTranslateY();
        float w = tdW, h = tdH;
        // A card recorded in the previous pass replaces the passed rectangle, rounded up.
        if (lop.tdW > 0) {
            x = lop.tdX; y = lop.tdY; w = (float)Math.ceil(lop.tdW); h = (float)Math.ceil(lop.tdH);
        }
        moiW = 0; moiH = 0;
        int ww = Canvas.w, wh = Canvas.h, cao = caoThanhPhim();
        int heSo = Math.max(1, NenAndroid.heSo);
        float zoom = HdPhongToan.heSo(ww, wh, cao, y, w, h,
                zoomCap, heSo, khungDayDu);
        float mo = lop.doMo(now);
        if (!khungDayDu) { // phủ nền tối, đậm dần theo độ mở

            android.graphics.Canvas c = g.androidCanvas();
            // Alpha grows with the open progress: mo 0.5 gives 0x44. The rectangle covers the
            // whole screen plus 10 px, after undoing the translation.
            P.setColor(((int)(0x88 * mo) << 24) | 0x050b18);
            c.drawRect(-g.getTranslateX() - 10, -g.getTranslateY() - 10,
                    -g.getTranslateX() + ww + 10, -g.getTranslateY() + wh + 10, P);
        }
        // At 1.01 or less no transform is set and dang stays false, so ket resets this layer.
        if (zoom <= 1.01f) return;
        float[] pb = HdPhongToan.bienDoi(ww, wh, cao, x, y, w, h, zoom, heSo, mo, khungDayDu);
        zPhong = pb[0]; dx = pb[1]; dy = pb[2];
        dang = true; lopDang = lac; g.datPhongMan(zPhong, dx, dy);
    }

    public static void ket(Graphics g) {
        int lac = Math.min(soKet, LOP.length - 1);
        HdPhongToan.Lop lop = LOP[lac];
        // Only the pass that started the zoom saves the card and transform for touch mapping; any
        // other pass clears the layer.
        if (dang && lopDang == lac) {
            if (moiW > 0) { lop.tdX = moiX; lop.tdY = moiY; lop.tdW = moiW; lop.tdH = moiH; }
            g.datPhongMan(1, 0, 0);
            lop.z = zPhong; lop.dx = dx; lop.dy = dy;
        } else lop.boPhong();
        dang = false; zPhong = 1; dx = 0; dy = 0;
        // After the main pass with no dialog, the dialog layer is cleared so touches don't use its
        // old zoom.
        if (lac == 0 && Canvas.currentDialog == null) LOP[1].boPhong();
        soKet++;
    }

    public static boolean dangPhong() { return LOP[0].z != 1 || LOP[1].z != 1; }

    public static boolean dangDong() {
        long now = System.currentTimeMillis();
        // True while a layer was drawn within 100 ms and opened within 220 ms, which covers the
        // opening animation.
        return LOP[0].dangDong(now) || LOP[1].dangDong(now);
    }

    /** Lớp đang nhận thao tác chạm; không có khi menu đang mở. */
    private static HdPhongToan.Lop lopCham() {
        if (Canvas.menu != null && Canvas.menu.showMenu) return null;
        return Canvas.currentDialog != null ? LOP[1] : LOP[0];
    }

    public static int doiX(int x, int y) {
        HdPhongToan.Lop lop = lopCham();
        if (lop == null) return x;
        // y picks out the soft-key bar, where x is not changed. Example: z 2 and dx -100 map x 300
        // to 200.
        return HdPhongToan.doi(x, lop.z, lop.dx, y, Canvas.h,
                caoThanhPhim());
    }

    public static int doiY(int x, int y) {
        HdPhongToan.Lop lop = lopCham();
        if (lop == null) return y;
        return HdPhongToan.doi(y, lop.z, lop.dy, y, Canvas.h,
                caoThanhPhim());
    }
}
