package game.pokemon;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vật thể 2D vẽ từ PNG trong jar.
 *
 * QUAI là quái, NPC là vật thể NPC; mỗi dòng {id, % phóng, số khung ngang}.
 * Vẽ qua veQuai/veNpc; khi không có ảnh thì trả false.
 */
public final class VatThePokemon {

    /**
     * QUAI id -> {id, % phóng, số khung ngang}.
     */
    public static final short[][] QUAI = {
        {  83, 200, 1 }, { 85, 200, 1 }, { 86, 200, 1 }, { 87, 100, 1 },
        {  88, 200, 1 }, { 89, 200, 1 }, {119, 200, 1 }, {121, 100, 1 },
        { 122, 200, 1 }, {123, 200, 1 }, {124, 200, 1 }, {125, 200, 1 },
        {126, 200, 1 }, {127, 200, 1 }, {128, 200, 1 }, {131, 200, 1 },
    };

    /**
     * NPC id -> {id, % phóng, số khung ngang}.
     */
    public static final short[][] NPC = {
        { 13, 100, 6 },
        { 15, 150, 1 },
        { 25, 250, 1 },
        { 26, 250, 1 },
    };
    /**
     * Cached for a PNG that failed to load, so a missing image is not retried on every frame.
     */
    private static final Object KHONG_CO = new Object();
    private static final Hashtable cache = new Hashtable();

    private VatThePokemon() {}

    /** Tra mục mô tả vật thể trong bảng; trả null nếu không có. */
    private static short[] tim(short[][] bang, int id) {
        for (int i = 0; i < bang.length; i++) {
            if (bang[i][0] == id) return bang[i];
        }
        return null;
    }

    /** Tải ảnh và lưu bộ đệm theo tên PNG, kể cả lần tải hỏng. */
    private static Anh lay(String tenPng, short[] d) {
        if (d == null) return null;
        Object o = cache.get(tenPng);
        if (o == KHONG_CO) return null;
        if (o != null) return (Anh) o;
        Anh a = null;
        try {
            Image img = Image.createImage("/pk/" + tenPng + ".png");
            // Non-positive table values fall back to 1 frame and 100%.
            int soKhung = d[2] > 0 ? d[2] : 1;
            int pct = d[1] > 0 ? d[1] : 100;
            // Frames sit side by side horizontally; each is width / frames pixels.
            int ke = img.getWidth() / soKhung;
            int cao = img.getHeight();
            // Phóng ảnh theo phần trăm ngay khi tải.
            if (pct != 100) {
                img = PokeBody.phongTo(img, ke, cao, soKhung, 1, pct);
                // A 40-pixel frame at 250% becomes 100 pixels.
                ke = ke * pct / 100;
                cao = cao * pct / 100;
            }
            a = new Anh();
            a.img = img;
            a.soKhung = soKhung;
            a.rong = ke;
            a.cao = cao;
        } catch (OutOfMemoryError oom) {
            // Thiếu bộ nhớ: xóa bộ đệm và không lưu miss để lần sau thử lại.
            PokeBody.xoaBoDem();
            // Returns before caching, so the next call tries loading again.
            return null;
        } catch (Throwable t) {
        }
        // Both hits and failures are stored under the PNG name, so each image is loaded at most
        // once.
        cache.put(tenPng, a == null ? KHONG_CO : a);
        return a;
    }

    private static Anh layQuai(int tmplId) {
        short[] d = tim(QUAI, tmplId);
        return d == null ? null : lay("vt_" + tmplId, d);
    }

    private static Anh layNpc(int tmplId) {
        short[] d = tim(NPC, tmplId);
        return d == null ? null : lay("vt_npc" + tmplId, d);
    }

    /** Có ảnh cho quái này không; có thử tải ảnh. */
    public static boolean laVatThe(int tmplId) {
        return layQuai(tmplId) != null;
    }

    /** Có ảnh cho NPC này không; có thử tải ảnh. */
    public static boolean laNpcVatThe(int tmplTypeNpc) {
        return layNpc(tmplTypeNpc) != null;
    }

    /**
     * Vẽ khung hình hiện tại (đổi khung mỗi 3 nhịp khi có nhiều khung), neo đáy giữa tại (x, y).
     */
    private static void ve(Graphics g, Anh a, int x, int y, int t) {
        // Advances one frame every 3 ticks. For example, t = 7 with 6 frames gives frame 2.
        int f = (a.soKhung > 1) ? (t / 3) % a.soKhung : 0;
        g.drawRegion(a.img, f * a.rong, 0, a.rong, a.cao, 0, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /** Vẽ quái tại chân (x, y). */
    public static boolean veQuai(Graphics g, int tmplId, int x, int y, int t) {
        Anh a = layQuai(tmplId);
        if (a == null) return false;
        ve(g, a, x, y, t);
        return true;
    }

    /** Chiều cao quái sau khi phóng. */
    public static int caoQuai(int tmplId) {
        Anh a = layQuai(tmplId);
        return a == null ? 0 : a.cao;
    }

    /** Vẽ NPC tại chân (x, y). */
    public static boolean veNpc(Graphics g, int tmplTypeNpc, int x, int y, int t) {
        Anh a = layNpc(tmplTypeNpc);
        if (a == null) return false;
        ve(g, a, x, y, t);
        return true;
    }

    /** Chiều cao NPC sau khi phóng. */
    public static int caoNpc(int tmplTypeNpc) {
        Anh a = layNpc(tmplTypeNpc);
        return a == null ? 0 : a.cao;
    }

    /**
     * Vẽ phần đáy giữa của khung đầu, cắt tối đa bx x bx, đáy đặt tại y + bx / 2.
     */
    private static boolean veGoc(Graphics g, Anh a, int x, int y, int bx) {
        if (a == null) return false;
        // Crops at most bx by bx from the bottom centre. A 60x80 frame with bx 32 takes the 32x32
        // region starting at (14, 48).
        int sw = a.rong < bx ? a.rong : bx;
        int sh = a.cao < bx ? a.cao : bx;
        g.drawRegion(a.img, (a.rong - sw) / 2, a.cao - sh, sw, sh,
                0, x, y + bx / 2, Graphics.BOTTOM | Graphics.HCENTER);
        return true;
    }

    public static boolean veGocQuai(Graphics g, int tmplId, int x, int y, int bx) {
        return veGoc(g, layQuai(tmplId), x, y, bx);
    }

    public static boolean veGocNpc(Graphics g, int tmplTypeNpc, int x, int y, int bx) {
        return veGoc(g, layNpc(tmplTypeNpc), x, y, bx);
    }

    private static final class Anh {
        Image img;
        int soKhung, rong, cao; // rong/cao là kích thước một khung sau khi phóng
    }
}
