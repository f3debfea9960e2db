/*
 * Draws UI frames, pictures and 16-pixel icons cut from two images that are loaded on first use.
 * KhungNroBang.MANH describes frame pieces with nine shorts per id; the first eight are read here:
 * source x, y, width, height, then left, top, right and bottom edge widths. KhungNroBang.GIUA
 * gives a fill colour per id. ve stretches a piece to any size as a 9-slice, while the hinh
 * methods copy it unscaled. Icons are scaled by integer factors, optionally tinted or greyed, and
 * kept in a small hashed cache so repeated draws reuse the built Image.
 */
package game.pokemon;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class KhungNro {

    /**
     * Special colour value for anhIcon that requests a grey version instead of a tint; other
     * negative values keep the original colours.
     */
    public static final int XAM = -2;

    private static Image khung;
    private static Image icon;
    private static boolean daNap;
    private static boolean hong;

    // Bo nho pixel tam cho mot o icon 16x16.
    private static int[] dem16;
    /**
     * Cache of 128 slots: DEM_KHOA holds the key and DEM_ANH the image for the same slot, and
     * demVong rotates which probed slot is replaced when all are full.
     */
    private static final int SO_DEM = 128;
    private static final int[] DEM_KHOA = new int[SO_DEM];
    private static final Image[] DEM_ANH = new Image[SO_DEM];
    private static int demVong;

    // Phep bien doi drawRegion cho cac goc 0, 90, 180, 270 do.
    private static final int[] XOAY = {
        0, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270
    };

    private KhungNro() {}

    public static boolean co() {
        // Loads lazily; nap checks daNap again under its lock, so a second caller does not load
        // twice.
        if (!daNap) nap();
        return khung != null;
    }

    private static synchronized void nap() {
        if (daNap) return;
        try {
            // A missing or unreadable image leaves the field null, and daNap still becomes true,
            // so loading is not retried.
            khung = Image.createImage("/nro/khung.png");
        } catch (Throwable t) {
            khung = null;
        }
        try {
            icon = Image.createImage("/nro/icon.png");
        } catch (Throwable t) {
            icon = null;
        }
        daNap = true;
    }

    public static int rong(int id) { return KhungNroBang.MANH[id * 9 + 2]; }

    public static int cao(int id) { return KhungNroBang.MANH[id * 9 + 3]; }

    /** Trai, tren, phai, duoi. */
    public static int le(int id, int phia) {
        // phia 0 to 3 picks left, top, right or bottom from offsets 4 to 7 of the piece.
        return KhungNroBang.MANH[id * 9 + 4 + phia];
    }

    public static int mauGiua(int id) { return KhungNroBang.GIUA[id]; }

    private static void vung(Graphics g, int x, int y, int w, int h, int dx, int dy) {
        // Zero or negative sizes are skipped before calling drawRegion.
        if (w <= 0 || h <= 0) return;
        g.drawRegion(khung, x, y, w, h, Sprite.TRANS_NONE, dx, dy,
                Graphics.LEFT | Graphics.TOP);
    }

    private static void lat(Graphics g, int x, int y, int w, int h,
            int dx, int dy, int mw, int mh) {
        if (w <= 0 || h <= 0 || mw <= 0 || mh <= 0) return;
        // Tiles the w by h source over an mw by mh area and cuts the last row and column; for
        // example, w 4 over mw 10 draws widths 4, 4 and 2.
        for (int yy = 0; yy < mh; yy += h) {
            int ch = Math.min(h, mh - yy);
            for (int xx = 0; xx < mw; xx += w) {
                vung(g, x, y, Math.min(w, mw - xx), ch, dx + xx, dy + yy);
            }
        }
    }

    /**
     * Ve khung 9-slice. Phan le giu nguyen, vung giua lap theo tung manh. Khi dich qua nho cho
     * hai le, moi ben lay mot nua de tranh chong le nhau.
     */
    public static boolean ve(Graphics g, int id, int x, int y, int rongDich, int caoDich) {
        // An empty target counts as drawn; false is returned only when the frame image is absent,
        // so callers can fall back.
        if (rongDich <= 0 || caoDich <= 0) return true;
        if (!co()) return false;
        if (GhiChu.bat) GhiChu.khung(g, id, x, y, rongDich, caoDich);
        short[] m = KhungNroBang.MANH;
        int o = id * 9;
        int sx = m[o], sy = m[o + 1], sw = m[o + 2], sh = m[o + 3];
        int le = m[o + 4], tren = m[o + 5], phai = m[o + 6], duoi = m[o + 7];

        int trai = le;
        int pt = phai;
        // If both edges don't fit, each side gets half; for example, edges 6 and 6 in a width of
        // 10 become 5 and 5, and the middle width gw becomes 0, so its tiling is skipped.
        if (trai + pt > rongDich) {
            trai = rongDich / 2;
            pt = rongDich - trai;
        }
        int tr = tren;
        int pd = duoi;
        if (tr + pd > caoDich) {
            tr = caoDich / 2;
            pd = caoDich - tr;
        }

        int giuaRong = sw - le - phai;
        int giuaCao = sh - tren - duoi;
        int sgx = sx + le;
        int sgy = sy + tren;
        // Right and bottom edges are read from the outer side of the source at their possibly
        // shrunk size, so a reduced edge keeps its outer pixels.
        int slx = sw + sx - pt;
        int sby = sh + sy - pd;
        int gw = rongDich - trai - pt;
        int gh = caoDich - tr - pd;

        // Corners are drawn first, then top and bottom edges tiled horizontally and left and right
        // edges tiled vertically, each at its own size.
        vung(g, sx, sy, trai, tr, x, y);
        vung(g, slx, sy, pt, tr, x + rongDich - pt, y);
        vung(g, sx, sby, trai, pd, x, y + caoDich - pd);
        vung(g, slx, sby, pt, pd, x + rongDich - pt, y + caoDich - pd);
        lat(g, sgx, sy, giuaRong, tr, x + trai, y, gw, tr);
        lat(g, sgx, sby, giuaRong, pd, x + trai, y + caoDich - pd, gw, pd);
        lat(g, sx, sgy, trai, giuaCao, x, y + tr, trai, gh);
        lat(g, slx, sgy, pt, giuaCao, x + rongDich - pt, y + tr, pt, gh);

        int mau = mauGiua(id);
        // A non-negative GIUA colour fills the middle flatly; a negative one means the middle
        // piece is tiled.
        if (mau >= 0) {
            if (gw > 0 && gh > 0) {
                g.setColor(mau);
                g.fillRect(x + trai, y + tr, gw, gh);
            }
        } else {
            // Khong co mau nen: lat manh giua cua asset.
            lat(g, sgx, sgy, giuaRong, giuaCao, x + trai, y + tr, gw, gh);
        }
        // Bao cho lop chu biet do sang nen cua vung khung nay.
        ChuUI r = ChuUI.bo;
        if (r != null) {
            // The text layer gets the brightness of the fill colour, or of mid grey when the
            // middle is tiled.
            r.nen(g, x, y, rongDich, caoDich, GiaoDien.doSang(mau < 0 ? 0x808080 : mau));
        }
        return true;
    }

    public static boolean hinh(Graphics g, int id, int x, int y) {
        if (!co()) return false;
        short[] m = KhungNroBang.MANH;
        int o = id * 9;
        vung(g, m[o], m[o + 1], m[o + 2], m[o + 3], x, y);
        return true;
    }

    public static boolean hinhGiua(Graphics g, int id, int cx, int cy) {
        return hinh(g, id, cx - rong(id) / 2, cy - cao(id) / 2);
    }

    /**
     * Cat từ góc trái-trên của mảnh, không phóng ảnh.
     */
    public static boolean hinhCat(Graphics g, int id, int x, int y, int r, int c) {
        if (!co()) return false;
        short[] m = KhungNroBang.MANH;
        int o = id * 9;
        // Cuts from the piece's top-left corner; sizes larger than the piece are clamped to it.
        vung(g, m[o], m[o + 1], Math.min(r, m[o + 2]), Math.min(c, m[o + 3]), x, y);
        return true;
    }

    /**
     * Icon 16px trong luoi 8 cot, co 80 o. Icon duoc phong nearest-neighbor theo he so nguyen va
     * luu trong cache.
     */
    public static boolean coIcon(int loai) {
        // Valid icon indices are 0 to 79, laid out 8 per row in the icon image.
        return co() && icon != null && loai >= 0 && loai < 80;
    }

    public static int heSoIcon(int kich) { return Math.max(1, kich / 16); }

    public static boolean icon(Graphics g, int loai, int x, int y, int kich, int mau) {
        if (kich < 8 || !coIcon(loai)) return false;
        int he = heSoIcon(kich);
        Image anh = anhIcon(loai, he, mau);
        if (anh == null) return false;
        // Space left after integer scaling is split to centre the icon; for example, kich 40 gives
        // factor 2, a 32-pixel image and a 4-pixel offset each way.
        int rieng = kich - he * 16;
        int dx = x + rieng / 2;
        int dy = y + rieng / 2;
        g.drawImage(anh, dx, dy, Graphics.LEFT | Graphics.TOP);
        if (mau < 0 && GhiChu.bat) {
            GhiChu.bieu(g, "icon-" + loai, dx, dy, he * 16, he * 16);
        }
        return true;
    }

    /** Ve icon canh giua tai (cx, cy) voi he so phong cho san. */
    public static boolean iconGiua(Graphics g, int loai, int cx, int cy, int heSo, int mau) {
        if (!coIcon(loai)) return false;
        Image anh = anhIcon(loai, Math.max(1, heSo), mau);
        if (anh == null) return false;
        int w = Math.max(1, heSo) * 16;
        g.drawImage(anh, cx - w / 2, cy - w / 2, Graphics.LEFT | Graphics.TOP);
        return true;
    }

    /** Ve icon 16px xoay theo buoc 90 do, tam tai (x, y). */
    public static boolean iconXoay(Graphics g, int loai, int x, int y, int phut) {
        if (!coIcon(loai)) return false;
        int sx = (loai % 8) * 16;
        int sy = (loai / 8) * 16;
        // phut & 3 maps any turn count to one of the four rotations, so large or negative values
        // wrap.
        g.drawRegion(icon, sx, sy, 16, 16, XOAY[phut & 3],
                x - 8, y - 8, Graphics.LEFT | Graphics.TOP);
        return true;
    }

    public static boolean hinhLat(Graphics g, int id, int x, int y) {
        if (!co()) return false;
        short[] m = KhungNroBang.MANH;
        int o = id * 9;
        // Flip ngang dung phep bien doi cua drawRegion; khong tao Image.
        g.drawRegion(khung, m[o], m[o + 1], m[o + 2], m[o + 3],
                Sprite.TRANS_MIRROR, x, y, Graphics.LEFT | Graphics.TOP);
        return true;
    }

    /** Phong tile 16x16 theo boi so nguyen; cache theo tile, he so và màu. */
    private static synchronized Image anhIcon(int loai, int he, int mau) {
        // The factor is capped at 6, so icons never exceed 96 pixels.
        if (he > 6) he = 6;
        // The key mixes icon, factor and colour: grey and untinted get fixed terms, and a colour
        // adds itself plus one. For example, icon 3, factor 2, untinted gives (24 + 2) * 31 = 806,
        // so the start slot is 806 % 128 = 38 and slots 38 to 41 are probed.
        int khoa = (loai * 8 + he) * 31 + (mau == XAM ? 0x1000001 : mau < 0 ? 0 : mau + 1);
        int vi = (khoa & 0x7fffffff) % SO_DEM;
        for (int i = 0; i < 4; i++) {
            int o = (vi + i) % SO_DEM;
            if (DEM_ANH[o] != null && DEM_KHOA[o] == khoa) return DEM_ANH[o];
        }
        try {
            // The shared 256-int buffer is reused under the method's lock.
            if (dem16 == null) dem16 = new int[16 * 16];
            int ix = (loai % 8) * 16;
            int iy = (loai / 8) * 16;
            icon.getRGB(dem16, 0, 16, ix, iy, 16, 16);
            int ds = 16 * he;
            int[] rgb = new int[ds * ds];
            for (int y = 0; y < ds; y++) {
                int ny = y / he;
                for (int x = 0; x < ds; x++) {
                    // Nearest-neighbour: each output pixel reads source pixel (x / he, y / he).
                    int px = dem16[ny * 16 + x / he];
                    if (mau >= 0 && (px >>> 24) != 0) {
                        // Tinting keeps three quarters of the alpha and replaces the colour with
                        // mau; fully transparent pixels are left as they are.
                        px = (((px >>> 24) * 3 / 4) << 24) | (mau & 0xffffff);
                    } else if (mau == XAM && (px >>> 24) != 0) {
                        // Grey uses weighted luminance (30, 59 and 11 percent) squeezed into 70 to
                        // 190, so black maps to 70 and white to 190, with alpha kept.
                        int xam = ((((px >> 16) & 0xff) * 30
                                + ((px >> 8) & 0xff) * 59
                                + (px & 0xff) * 11) / 100) * 120 / 255 + 70;
                        px = (px & 0xff000000) | (xam << 16) | (xam << 8) | xam;
                    }
                    rgb[y * ds + x] = px;
                }
            }
            Image anh = Image.createRGBImage(rgb, ds, ds, true);
            // Stores the image in the first empty probed slot; if all four are full, demVong picks
            // one of them in rotation.
            int cho = vi;
            for (int i = 0; i < 4; i++) {
                int o = (vi + i) % SO_DEM;
                if (DEM_ANH[o] == null) {
                    cho = o;
                    break;
                }
                if (i == 3) cho = (vi + (demVong++ & 3)) % SO_DEM;
            }
            DEM_ANH[cho] = anh;
            DEM_KHOA[cho] = khoa;
            return anh;
        } catch (Throwable t) {
            // Any failure while building returns null and caches nothing.
            return null;
        }
    }

    /** Ve bong 2px o canh duoi va canh phai. */
    public static void bong(Graphics g, int x, int y, int rong, int cao) {
        // The shadow starts 2 pixels in from the corner and extends 2 pixels past the right and
        // bottom edges.
        g.setColor(0x1B0E06);
        g.fillRect(x + 2, y + cao, rong - 2, 2);
        g.fillRect(x + rong, y + 2, 2, cao);
    }

    /** Chi so manh khung cua nut; khi co co thi lay manh ke tiep (tru loai 3). */
    public static int manhNut(int id, boolean an) {
        int n;
        switch (id) {
            case 0: n = 12; break;
            case 1: n = 10; break;
            case 2: n = 14; break;
            case 3: return 20;
            case 5: n = 16; break;
            case 6: n = 22; break;
            default: n = 18; break;
        }
        // The pressed state uses the next piece index; id 3 returns 20 whatever the flag.
        return an ? n + 1 : n;
    }
}
