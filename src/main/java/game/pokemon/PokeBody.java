/*
 * Loads, caches and draws creature sprite bodies. lay turns a dex number and shiny flag into a
 * PokeBody, which is parsed PokeDuLieu plus its key; when data is missing it falls back to the
 * normal form and then to a shared placeholder body, and asks KhoSprite for the missing data.
 * Images come from the jar or the sprite store through napAnh and are held in a pixel-budgeted LRU
 * cache: cacheAnh plus a linked list of Muc nodes, which also holds scaled, recolored and outline
 * variants under derived names. Drawing methods pick a frame from an action, direction and tick,
 * and anchor queries compute attachment points, with per-frame results cached in NEO_TP and
 * NEO_THE. Evictions requested through boLoai are queued and applied at the start of the next lay.
 */
package game.pokemon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class PokeBody {

    /**
     * Pixel budget for cacheAnh. It is a mutable static that only datDem checks, so lowering it
     * takes effect on the next store rather than at once.
     */
    public static int ToiDaPixel = 700000;
    /**
     * Largest ring radius bamThan searches for an opaque pixel.
     */
    public static final int BAM_THAN_TOI_DA = 4;
    /**
     * Sentinel stored in caches to mean "looked up and not found", so a miss is remembered instead
     * of retried; it differs from null, which means never looked up.
     */
    private static final Object KHONG_CO = new Object();
    /**
     * Sum of width*height of the images held in Muc nodes; KHONG_CO entries add nothing.
     */
    private static int tongPixel;
    /**
     * Placeholder body: null until first tried, then the loaded PokeBody or KHONG_CO; xoaBoDem
     * does not reset it.
     */
    private static Object bong;

    /**
     * LRU node for one cached image: its cache key, the image, its pixel count and its neighbours
     * in the list that runs from dauLru (most recent) to cuoiLru (least recent).
     */
    private static final class Muc {
        String ten;
        Image img;
        int px;
        Muc truoc, sau;
    }

    /**
     * Both are null when the list is empty; boKhoiLru and datDauLru keep them consistent.
     */
    private static Muc dauLru, cuoiLru;

    /**
     * Returns the cached Image (moving its node to the head so it is evicted last), KHONG_CO for a
     * remembered miss, or null when the name was never stored.
     */
    private static Object layDem(String ten) {
        Object v = cacheAnh.get(ten);

        if (v instanceof Muc) {
            Muc m = (Muc) v;

            // A node already at the head needs no relinking.
            if (m != dauLru) {
                boKhoiLru(m);
                datDauLru(m);
            }

            return m.img;
        }

        return v;
    }

    /**
     * A null image is recorded as KHONG_CO, outside the LRU list and the pixel total. For a real
     * image the pixel count is added first and nodes are evicted from the tail; the new node is
     * linked only afterwards, so its own insertion never evicts it, and a single image larger than
     * the budget leaves the total above ToiDaPixel. Example: with 650000 held and a budget of
     * 700000, a 300x300 image raises the total to 740000, so the oldest images go until it is at
     * most 700000.
     */
    private static void datDem(String ten, Image img) {
        if (img == null) {
            cacheAnh.put(ten, KHONG_CO);
            return;
        }

        Muc m = new Muc();
        m.ten = ten;
        m.img = img;

        m.px = img.getWidth() * img.getHeight();
        tongPixel += m.px;

        // Evict least recently used images until the pixel budget fits.
        while (tongPixel > ToiDaPixel && cuoiLru != null) {
            Muc bo = cuoiLru;

            boKhoiLru(bo);
            cacheAnh.remove(bo.ten);

            tongPixel -= bo.px;
        }

        cacheAnh.put(ten, m);
        datDauLru(m);
    }

    /**
     * Drops every image and every remembered miss, so names marked KHONG_CO are tried again on
     * their next load.
     */
    public static void xoaBoDem() {
        cacheAnh.clear();

        dauLru = null;
        cuoiLru = null;
        tongPixel = 0;
    }

    /**
     * Current pixel total that is counted against ToiDaPixel.
     */
    public static int soPixelDangGiu() {
        return tongPixel;
    }

    /**
     * Parsed sprite data and its key; khoa builds file names, such as "0025" or "0025s", or is
     * KHOA_BONG for the placeholder.
     */
    public PokeDuLieu dl;
    public String khoa;
    /**
     * Bodies keyed by dex*2, plus 1 for shiny, with KHONG_CO for a failed load.
     */
    private final static Hashtable cacheDl = new Hashtable();
    /**
     * Maps an image name to a Muc node or KHONG_CO; see layDem and datDem.
     */
    private final static Hashtable cacheAnh = new Hashtable();
    /**
     * Shared Integer keys for indices below 2200, created on first use; larger indices get a fresh
     * Integer, which Hashtable still matches by equals.
     */
    private final static Integer[] KHOA_DEX =
            new Integer[2200];
    /**
     * Whether a .dl resource exists in the jar, keyed by dex, negated for shiny.
     */
    private static final Hashtable trongJar = new Hashtable();

    /**
     * Dex numbers waiting for boLoaiNgay. boLoai fills it under its lock and xuLyBoLoai drains it.
     */
    private static final Vector choBo = new Vector();

    /**
     * Ring buffer of the last eight paint calls: the dex and its absolute screen position with
     * translation included, written at index luotVe & 7.
     */
    public static final int[] VE_DEX = new int[8];
    public static final int[] VE_X = new int[8];
    public static final int[] VE_Y = new int[8];
    public static int luotVe;

    /**
     * Recolor value for the body inside paint. It is set just before ve and reset to 0 after it,
     * so calls to ve made outside paint see 0 and draw without recoloring.
     */
    private static int veTrangPhuc;

    /**
     * Scratch pixel buffer reused by veSang; it grows when a frame needs more room and is never
     * shrunk.
     */
    private static int[] demSang;

    /**
     * Per-frame results of neoTrangPhuc at 100%, keyed "khoa/action/direction/frame".
     */
    private static final Hashtable NEO_TP = new Hashtable();

    /**
     * Scratch buffer for neo results, shared by neoTrangPhuc and neoThe.
     */
    private static final int[] NEO_TAM = new int[8];

    /**
     * Per-frame results of neoThe at 100%, keyed the same way as NEO_TP.
     */
    private static final Hashtable NEO_THE = new Hashtable();

    /**
     * Cached image path for each image index from 0 to 255.
     */
    private String[] tenSo;

    /**
     * Cached scaled-image name for each image index; tiLeSo runs parallel to it and holds the
     * percentage each name was built for.
     */
    private String[] tenSoTiLe;

    private int[] tiLeSo;

    public static final String THU_MUC = "/pk/";

    /**
     * Key of the placeholder body. lay compares body keys to this constant by reference, which
     * works because layBong passes this same constant to napTuKhoa.
     */
    public static final String KHOA_BONG = "bong";

    /**
     * Zero-pads the dex number to four digits and appends 's' for shiny: dex 25 shiny gives
     * "0025s", and dex 1234 gives "1234". Numbers of five or more digits get no padding.
     */
    public static String tenKhoa(int dex, boolean shiny) {
        StringBuffer sb = new StringBuffer(6);

        if (dex < 1000) sb.append('0');
        if (dex < 100) sb.append('0');
        if (dex < 10) sb.append('0');

        sb.append(dex);

        if (shiny) sb.append('s');

        return sb.toString();
    }

    /**
     * Reads the whole resource into memory. Returns null when the resource cannot be opened, is
     * empty, or throws while being read; a stream that was opened is closed in each case.
     */
    public static byte[] docTaiNguyen(final String ten) {
        InputStream is = null;

        try {
            is = MIDlet.moTaiNguyen(ten);
            if (is == null) return null;

            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[1024];

            int n;
            while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);

            byte[] data = bos.toByteArray();
            return data.length == 0 ? null : data;
        } catch (Throwable e) {
            return null;
        } finally {
            if (is != null) try {
                is.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Unlinks a node, moving the head or tail pointer when the node sat at an end, and clears its
     * links so datDauLru later starts from a detached node.
     */
    private static void boKhoiLru(final Muc m) {
        if (m.truoc != null) {
            m.truoc.sau = m.sau;
        } else {
            dauLru = m.sau;
        }

        if (m.sau != null) {
            m.sau.truoc = m.truoc;
        } else {
            cuoiLru = m.truoc;
        }

        m.truoc = null;
        m.sau = null;
    }

    /**
     * Links the node in as the new head; when the list was empty it also becomes the tail.
     */
    private static void datDauLru(final Muc m) {
        m.truoc = null;
        m.sau = dauLru;
        if (dauLru != null) dauLru.truoc = m;
        dauLru = m;
        if (cuoiLru == null) cuoiLru = m;
    }

    public static Image napAnhChung(final String ten) {
        return napAnh(ten);
    }

    /**
     * Checks the cache first, then the jar resource, then the sprite store through anhTuKho.
     * Except when the out-of-memory retry fails, the result is stored, null included, so a missing
     * image is not searched for again until the cache is cleared or boLoaiNgay drops the name.
     */
    private static Image napAnh(final String ten) {
        Object cached = layDem(ten);

        if (cached == KHONG_CO) return null;
        if (cached != null) return (Image) cached;

        Image img = null;

        try {
            img = Image.createImage(ten);
        } catch (OutOfMemoryError om) {
            // Frees all cached images before the single retry; if the retry fails, the method
            // returns without recording a miss.
            xoaBoDem();

            try {
                img = Image.createImage(ten);
            } catch (Throwable ignored) {
                return null;
            }
        } catch (Throwable ignored) {
        }

        // This is also reached when createImage failed with another throwable, which leaves img
        // null.
        if (img == null) img = anhTuKho(ten);

        // A 1x1 image is a placeholder, treat it as missing.
        if (img != null && img.getWidth() <= 1 && img.getHeight() <= 1) img = null;

        datDem(ten, img);

        return img;
    }

    /**
     * Loads the placeholder body once; a failed load stays remembered as KHONG_CO, because
     * xoaBoDem does not reset bong.
     */
    private static PokeBody layBong() {
        if (bong == null) {
            PokeBody b = napTuKhoa(KHOA_BONG);
            bong = b != null ? (Object) b : KHONG_CO;
        }

        return bong == KHONG_CO ? null : (PokeBody) bong;
    }

    /**
     * Shiny keys are four digits plus 's', so they are five characters long and end in 's'; normal
     * keys and "bong" fail this test.
     */
    boolean laShiny() {
        return khoa != null && khoa.length() == 5 && khoa.charAt(4) == 's';
    }

    private static PokeBody napTuFile(int dex, boolean shiny) {
        return napTuKhoa(tenKhoa(dex, shiny));
    }

    /**
     * The jar resource is tried first. When it is missing, keys of four characters, or five ending
     * in 's', are also read from the sprite store. Null data goes to PokeDuLieu.doc, and a null
     * result from it makes this method return null.
     */
    private static PokeBody napTuKhoa(String khoa) {
        byte[] data = docTaiNguyen(THU_MUC + khoa + ".dl");
        if (data == null && (khoa.length() == 4
                || khoa.length() == 5 && khoa.charAt(4) == 's'))
            data = KhoSprite.docTep(khoa, khoa + ".dl");

        PokeDuLieu pk = PokeDuLieu.doc(data);
        if (pk == null) return null;

        PokeBody pb = new PokeBody();
        pb.dl = pk;
        pb.khoa = khoa;

        return pb;
    }

    private static Integer khoaDex(int chiSo) {
        if (chiSo >= 0 && chiSo < KHOA_DEX.length) {
            Integer k = KHOA_DEX[chiSo];
            if (k == null) {
                k = new Integer(chiSo);
                KHOA_DEX[chiSo] = k;
            }

            return k;
        }

        return new Integer(chiSo);
    }

    /**
     * Resolves a body: pending evictions first, then cacheDl, then the jar or store. A shiny miss
     * requests shiny data from KhoSprite and uses the normal body; a normal miss requests normal
     * data and uses the placeholder. The chosen body is cached under the requested key, so a shiny
     * key can hold a normal body, and a normal key the placeholder, until boLoaiNgay removes them.
     * Example: dex 25 shiny uses key 51, and on a miss the recursive call also fills key 50.
     */
    public static PokeBody lay(int dex, boolean shiny) {
        if (dex <= 0) return null;
        xuLyBoLoai();

        Integer num = khoaDex(dex * 2 + (shiny ? 1 : 0));

        Object cached = cacheDl.get(num);

        if (cached == KHONG_CO) return null;

        // A cached fallback body repeats the KhoSprite request on each call, so the real data
        // keeps being asked for while the fallback is in use.
        if (cached != null) {
            PokeBody b = (PokeBody) cached;

            if (!shiny && b.khoa == KHOA_BONG)
                KhoSprite.xin(dex);
            else if (shiny && !b.laShiny()) KhoSprite.xin(dex, true);

            return b;
        }

        PokeBody b = napTuFile(dex, shiny);

        // The recursive call caches the normal key itself and has already requested normal data if
        // it was missing, so the request below is made only for normal lookups.
        if (b == null && shiny) {
            KhoSprite.xin(dex, true);
            b = lay(dex, false);
        }

        if (b == null) {
            if (!shiny) KhoSprite.xin(dex);
            b = layBong();
        }

        cacheDl.put(num, b != null ? (Object) b : KHONG_CO);

        return b;
    }

    /**
     * Maps an image path to a sprite-store key through GoiSprite and reads the file named by the
     * path without its "/pk/" prefix; for example, "/pk/0025_0.png" is read as "0025_0.png". On
     * OutOfMemoryError the image cache is cleared and null is returned.
     */
    private static Image anhTuKho(String ten) {
        String khoa = GoiSprite.khoaTuDuongDan(ten);
        if (khoa == null) return null;

        byte[] data =
                KhoSprite.docTep(khoa, ten.substring(THU_MUC.length()));
        if (data == null) return null;

        try {
            return Image.createImage(data, 0, data.length);
        } catch (OutOfMemoryError o) {
            xoaBoDem();
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean coTrongJar(int dex) {
        return coTrongJar(dex, false);
    }

    /**
     * Probes the jar once per dex and form and remembers the answer; the stream is opened and
     * closed without being read.
     */
    public static boolean coTrongJar(int dex, boolean shiny) {
        Integer num = new Integer(shiny ? -dex : dex);
        Object v = trongJar.get(num);

        if (v == null) {
            InputStream is = null;

            try {
                is = MIDlet.moTaiNguyen(THU_MUC + tenKhoa(dex, shiny) + ".dl");
            } catch (Throwable ignored) {
            }

            v = is != null ? Boolean.TRUE : Boolean.FALSE;

            if (is != null) try {
                is.close();
            } catch (Throwable ignored) {
            }

            trongJar.put(num, v);
        }

        return v == Boolean.TRUE;
    }

    /**
     * Only queues the dex under the lock; the caches change later in xuLyBoLoai, which lay calls
     * first.
     */
    public static void boLoai(int dex) {
        synchronized (choBo) {
            choBo.addElement(new Integer(dex));
        }
    }

    static void xuLyBoLoai() {
        // Unsynchronized fast path for the empty case; the real drain happens under the lock.
        if (choBo.isEmpty()) return;

        int dem;
        int[] ds;

        // Copies and clears the queue under the lock, then evicts outside it, so callers of boLoai
        // are not held up by cache work.
        synchronized (choBo) {
            dem = choBo.size();

            ds = new int[dem];
            for (int i = 0; i < dem; i++)
                ds[i] = ((Integer) choBo.elementAt(i)).intValue();

            choBo.removeAllElements();
        }

        for (int i = 0; i < dem; i++) boLoaiNgay(ds[i]);
    }

    /**
     * Removes both body entries for the dex, plus every cached image whose name starts with the
     * dex's sprite path or with "hh/<dex>/" or "hh/<dex>s/". That includes scaled, recolored,
     * outline and portrait variants, since their names extend the base path. Matching keys are
     * collected first and removed afterwards, so the table does not change during enumeration.
     * Removed nodes are unlinked and their pixels subtracted; KHONG_CO entries are simply dropped,
     * so those misses are retried.
     */
    static void boLoaiNgay(final int dex) {
        cacheDl.remove(new Integer(dex * 2));
        cacheDl.remove(new Integer(dex * 2 + 1));

        String pKhoa = THU_MUC + tenKhoa(dex, false),
                pShiny = THU_MUC + tenKhoa(dex, false) + "s",
                pHh = "hh/" + dex + "/",
                pHhS = "hh/" + dex + "s/";

        Vector bo = new Vector();
        Enumeration keys = cacheAnh.keys();

        while (keys.hasMoreElements()) {
            String k = (String) keys.nextElement();

            if (k.startsWith(pKhoa) || k.startsWith(pShiny) || k.startsWith(pHh)
                    || k.startsWith(pHhS))
                bo.addElement(k);
        }

        for (int i = 0; i < bo.size(); i++) {
            Object v = cacheAnh.remove(bo.elementAt(i));

            if (v instanceof Muc) {
                Muc m = (Muc) v;

                boKhoiLru(m);
                tongPixel -= m.px;
            }
        }
    }

    /**
     * Also true when lay falls back to a normal or placeholder body, since it only tests for null.
     */
    public static boolean coSprite(int dex, boolean shiny) {
        return lay(dex, shiny) != null;
    }

    /**
     * Image path for an image index; for example, key "0025" with index 3 gives "/pk/0025_3.png".
     * Indices 0 to 255 are cached in an array grown to index+4 entries; any other index is built
     * on each call.
     */
    private String tenAnh(final int chiSo) {
        if (chiSo < 0 || chiSo > 255)
            return THU_MUC + khoa + "_" + chiSo + ".png";

        if (tenSo == null || chiSo >= tenSo.length) {
            String[] m = new String[chiSo + 4];

            if (tenSo != null)
                System.arraycopy(tenSo, 0, m, 0, tenSo.length);

            tenSo = m;
        }

        String t = tenSo[chiSo];

        if (t == null) {
            t = THU_MUC + khoa + "_" + chiSo + ".png";
            tenSo[chiSo] = t;
        }

        return t;
    }

    /**
     * Name of a scaled variant: the base name plus "@" and the percentage, such as
     * "/pk/0025_3.png@150". It is cached per index like tenAnh and rebuilt when that index is
     * asked for at a different percentage, so each index keeps only its latest name.
     */
    private String tenAnhTiLe(int chiSo, final String tenGoc,
                              final int phanTram) {
        if (chiSo < 0 || chiSo > 255) return tenGoc + "@" + phanTram;

        if (tenSoTiLe == null || chiSo >= tenSoTiLe.length) {
            // New arrays are at least as long as tenSo and at least index+4 long; existing names
            // and percentages are copied across.
            int hang = tenSo != null ? tenSo.length : 0;

            hang = Math.max(chiSo + 4, hang);

            String[] m = new String[hang];
            int[] t = new int[hang];

            if (tenSoTiLe != null) {
                System.arraycopy(tenSoTiLe, 0, m, 0, tenSoTiLe.length);
                System.arraycopy(tiLeSo, 0, t, 0, tiLeSo.length);
            }

            tenSoTiLe = m;
            tiLeSo = t;
        }

        if (tenSoTiLe[chiSo] == null || tiLeSo[chiSo] != phanTram) {
            tenSoTiLe[chiSo] = tenGoc + "@" + phanTram;
            tiLeSo[chiSo] = phanTram;
        }

        return tenSoTiLe[chiSo];
    }

    /**
     * Image for an action at a scale. The base image comes through napAnh; at any scale other than
     * 100, the scaled copy is looked up under its own name, or built by phongTo on a grid of
     * soKhung columns by 4 direction rows and then cached. Callers fall back to action 0 on null;
     * an OutOfMemoryError while scaling clears the image cache.
     */
    private Image anhDongTac(final int dongTac, final PokeDongTac dt,
                             final int phanTram) {
        int kieu = dl.anhCua(dongTac);
        String ten = tenAnh(kieu);

        Image anh = napAnh(ten);

        if (anh == null && kieu != 0) return null;
        if (anh != null && phanTram != 100) {
            String tenTl = tenAnhTiLe(kieu, ten, phanTram);

            Object cached = layDem(tenTl);

            if (cached instanceof Image) return (Image) cached;

            Image sc = null;
            try {
                sc = phongTo(anh, dt.rongKhung, dt.caoKhung, dt.soKhung, 4,
                        phanTram);
            } catch (OutOfMemoryError om) {
                xoaBoDem();
                return null;
            } catch (Throwable ignored) {
            }

            if (sc == null) return null;

            datDem(tenTl, sc);
            return sc;
        }

        return anh;
    }

    /**
     * Nearest-neighbour scaling of a sheet of soKhung by soHang cells, each rong by cao, to cells
     * of rong*phanTram/100 by cao*phanTram/100, with a minimum of 1. Source indexes are clamped to
     * the image, so a sheet smaller than the grid repeats its last row or column.
     */
    static Image phongTo(Image anh, final int rong, final int cao,
                         final int soKhung, final int soHang, final int phanTram) {
        int r = rong * phanTram / 100;
        int c = cao * phanTram / 100;

        if (r <= 0) r = 1;
        if (c <= 0) c = 1;

        int w = anh.getWidth(), h = anh.getHeight();

        int[] rgb = new int[w * h];

        anh.getRGB(rgb, 0, w, 0, 0, w, h);

        int rw = r * soKhung, rh = c * soHang;

        int[] ro = new int[rw * rh];

        // Nearest-neighbour scaling, done per frame cell so frames don't bleed.
        for (int y = 0; y < rh; y++) {
            int hang = y / c,
                    yGoc = hang * cao + (y - hang * c) * cao / c;

            if (yGoc >= h) yGoc = h - 1;

            int cGoc = yGoc * w, cRo = y * rw;

            for (int x = 0; x < rw; x++) {
                // Example: rong 32 at 150% makes r 48; output x 50 lies in cell 1 at offset 2,
                // which reads source x 32 + 2*32/48 = 33.
                int cot = x / r,
                        xGoc = cot * rong + (x - cot * r) * rong / r;

                if (xGoc >= w) xGoc = w - 1;

                ro[cRo + x] = rgb[cGoc + xGoc];
            }
        }

        return Image.createRGBImage(ro, rw, rh, true);
    }

    /**
     * Overload with recolor 0.
     */
    public static boolean paint(Graphics g, int dex, boolean shiny, int x,
                                int y, int huong, int dongTac, int tick, int phanTram,
                                int sangToc) {
        return paint(g, dex, shiny, x, y, huong, dongTac, tick, phanTram, sangToc, 0);
    }

    /**
     * Records the draw in the VE_ ring buffer, then draws through ve with veTrangPhuc set for this
     * call only; the finally block clears it even if ve throws. Returns false when lay yields no
     * body at all.
     */
    public static boolean paint(Graphics g, int dex, boolean shiny, int x,
                                int y, int huong, int dongTac, int tick, int phanTram,
                                int sangToc, int trangPhucMau) {
        PokeBody b = lay(dex, shiny);
        if (b == null) return false;

        int o = luotVe++ & 7;
        VE_DEX[o] = dex;
        VE_X[o] = g.getTranslateX() + x;
        VE_Y[o] = g.getTranslateY() + y;

        veTrangPhuc = trangPhucMau;

        try {
            return b.ve(g, x, y, huong, dongTac, tick, phanTram, sangToc);
        } finally {
            veTrangPhuc = 0;
        }
    }

    /**
     * Opaque test for outlines: the pixel is inside the frame and its alpha is at least 128;
     * positions outside the frame count as transparent.
     */
    private static boolean dac(final int[] rgb, final int rong, final int cao,
                               final int x, final int y) {
        if (x < 0 || y < 0 || x >= rong || y >= cao) return false;

        return (rgb[y * rong + x] >>> 24) >= 128;
    }

    /**
     * Recolored copy of a frame image, cached under the base name plus "~" and the value. Any
     * failure returns the original image, and an OutOfMemoryError clears the image cache first;
     * other failures are not remembered, so they are tried again on the next draw.
     */
    private Image anhTrangPhuc(final Image goc, final String tenGoc,
                               final int hex) {
        String tenTp = tenGoc + "~" + hex;

        Object cached = layDem(tenTp);

        if (cached instanceof Image) return (Image) cached;
        if (cached == KHONG_CO) return goc;

        Image kq = null;

        try {
            int w = goc.getWidth(), h = goc.getHeight();
            int[] rgb = new int[w * h];

            goc.getRGB(rgb, 0, w, 0, 0, w, h);

            PhuKien.doiMauTrangPhuc(rgb, hex);

            kq = Image.createRGBImage(rgb, w, h, true);
        } catch (OutOfMemoryError om) {
            xoaBoDem();
            return goc;
        } catch (Throwable ignored) {
            kq = null;
        }

        if (kq != null) {
            datDem(tenTp, kq);
            return kq;
        }

        return goc;
    }

    /**
     * Fills out[0..7] with the current frame's anchor entry: seven signed bytes scaled by
     * phanTram, where division truncates toward zero so -5 at 150% gives -7, followed by an
     * unsigned flag byte. The direction is clamped to 0..3, and a missing action image falls back
     * to action 0 as in ve. Returns false and leaves out untouched when there is no body or table,
     * or the entry lies past the table's end.
     */
    public static boolean neo(final int dex, final boolean shiny,
                              int huong, int dongTac, int tick, int phanTram, final int[] out) {
        PokeBody b = lay(dex, shiny);

        if (b == null || b.dl.neo == null) return false;

        if (huong < 0 || huong > 3) huong = 0;
        if (phanTram <= 0) phanTram = 100;

        PokeDongTac dt = b.dl.layDongTac(dongTac);

        if (b.anhDongTac(dongTac, dt, 100) == null && dongTac != 0) {
            dongTac = 0;
            dt = b.dl.layDongTac(0);
        }

        // Table row: the action when it is within dl.dongTac, otherwise row 0.
        int diem =
                dongTac >= 0 && dongTac < b.dl.dongTac.length ? dongTac : 0;
        byte[] bang = b.dl.neo[diem];

        int chiSo = dt.khungTai(PokeDuLieu.doiTick(tick),
                PokeDuLieu.laDongTacLap(dongTac));

        // Each frame stores 8 bytes: 7 signed offsets followed by one flag byte.
        int off = (huong * dt.soKhung + chiSo) * 8;

        // Example: direction 2, four frames per row and frame 1 give offset (2*4+1)*8 = 72, which
        // needs a table of at least 80 bytes.
        if (bang == null || off + 8 > bang.length) return false;

        for (int i = 0; i < 7; i++) out[i] = bang[off + i] * phanTram / 100;

        out[7] = bang[off + 7] & 0xFF;

        return true;
    }

    /**
     * Fills out[0..14] with layout points from NeoTrangPhuc.tinhLoai. They are computed once per
     * body key, action, direction and frame at 100%, cached in NEO_TP and scaled on output; -9999
     * marks an absent point and passes through unscaled. The cache is emptied completely once it
     * holds more than 3000 entries.
     */
    public static boolean neoTrangPhuc(final int dex, final boolean shiny,
                                       int huong, int dongTac, int tick, int phanTram, final int[] out) {
        PokeBody b = lay(dex, shiny);
        if (b == null || b.dl.neo == null) return false;

        if (huong < 0 || huong > 3) huong = 0;
        if (phanTram <= 0) phanTram = 100;

        PokeDongTac dt = b.dl.layDongTac(dongTac);
        Image anh = b.anhDongTac(dongTac, dt, 100);

        if (anh == null && dongTac != 0) {
            dt = b.dl.layDongTac(0);
            anh = b.anhDongTac(0, dt, 100);
            dongTac = 0;
        }

        if (anh == null) return false;

        int f =
                dt.khungTai(PokeDuLieu.doiTick(tick),
                        PokeDuLieu.laDongTacLap(dongTac));

        String kh = b.khoa + "/" + dongTac + "/" + huong + "/" + f;

        int[] tp = (int[]) NEO_TP.get(kh);

        if (tp == null) {
            // neo writes into the shared scratch array and tinhLoai reads it, so nothing else may
            // use that array between these calls.
            int[] tam = NEO_TAM;

            if (!neo(dex, shiny, huong, dongTac, tick, 100, tam))
                return false;

            int w = dt.rongKhung, h = dt.caoKhung;
            // Source cell of the frame in the atlas at 100%; a cell that falls outside the image
            // returns false without caching anything.
            int sx = f * w + dt.xAtlas, sy = huong * h + dt.yAtlas;

            if (sx + w > anh.getWidth() || sy + h > anh.getHeight())
                return false;

            int[] rgb = new int[w * h];

            try {
                anh.getRGB(rgb, 0, w, sx, sy, w, h);
            } catch (Throwable t) {
                return false;
            }

            int[] mau = rgb;

            // Shiny sprites reuse the normal sprite's pixels when the silhouettes match.
            if (b.laShiny()) {
                int[] bong = pixelCungBong(dex, dongTac, huong, tick, dt, rgb);

                // Success here puts the normal anchors in tam; otherwise the shiny anchors are
                // loaded into tam again before tinhLoai reads it.
                if (bong != null &&
                        neo(dex, false, huong, dongTac, tick, 100, tam))
                    mau = bong;
                else if (bong != null) neo(dex, shiny, huong, dongTac, tick, 100, tam);
            }

            int[] xep = new int[15];

            // The foot point passed to tinhLoai is the frame centre shifted by the direction's
            // foot offsets.
            NeoTrangPhuc.tinhLoai(dex, mau, w, h, w / 2 + dt.dxChan[huong],
                    h / 2 + dt.dyChan[huong], tam, huong, xep);

            if (NEO_TP.size() > 3000) NEO_TP.clear();

            NEO_TP.put(kh, xep);
            tp = xep;
        }

        for (int i = 0; i < 15; i++) {
            int toa = tp[i];
            out[i] = toa == -9999 ? -9999 : toa * phanTram / 100;
        }

        return true;
    }

    /**
     * Returns the normal form's pixels for the same frame only when that form is a loaded body
     * rather than the placeholder, has the same frame size and foot offsets for this direction,
     * and each pixel matches dangShiny on opacity (alpha at least 128); otherwise returns null.
     * Colours may differ.
     */
    static int[] pixelCungBong(int dex, int dongTac, int huong, int tick,
                               PokeDongTac dt, int[] dangShiny) {
        PokeBody bong = lay(dex, false);
        if (bong == null || bong.khoa == KHOA_BONG || bong.dl == null)
            return null;

        PokeDongTac dtBong = bong.dl.layDongTac(dongTac);
        if (dtBong.rongKhung != dt.rongKhung ||
                dtBong.caoKhung != dt.caoKhung ||
                dtBong.dxChan[huong] != dt.dxChan[huong] ||
                dtBong.dyChan[huong] != dt.dyChan[huong])
            return null;

        Image anhBong = bong.anhDongTac(dongTac, dtBong, 100);

        int w = dt.rongKhung, h = dt.caoKhung;
        int f =
                dtBong.khungTai(PokeDuLieu.doiTick(tick),
                        PokeDuLieu.laDongTacLap(dongTac));
        int sx = dtBong.xAtlas + f * w, sy = huong * h + dtBong.yAtlas;

        if (anhBong == null ||
                sx + w > anhBong.getWidth() || sy + h > anhBong.getHeight())
            return null;

        int[] mau = new int[w * h];

        try {
            anhBong.getRGB(mau, 0, w, sx, sy, w, h);
        } catch (Throwable t) {
            return null;
        }

        for (int i = 0, n = w * h; i < n; i++)
            if (((mau[i] >>> 24) >= 128) != ((dangShiny[i] >>> 24) >= 128))
                return null;

        return mau;
    }

    /**
     * Fills out[0..4] with two points and a flag. The first point takes anchor values 0 and 2 from
     * neo as x and y; the second is the point from TrangPhucVe.diemCo, with flag 1, when diemCo
     * yields one. When the frame fits in the image, bamThan pulls the points onto the body
     * relative to the foot point; a failure there keeps the raw values. Results are cached per
     * frame at 100% in NEO_THE and scaled on output, except the flag.
     */
    public static boolean neoThe(final int dex, final boolean shiny,
                                 int huong, int dongTac, int tick, int phanTram, final int[] out) {
        PokeBody b = lay(dex, shiny);

        if (b == null || b.dl.neo == null) return false;

        if (huong < 0 || huong > 3) huong = 0;
        if (phanTram <= 0) phanTram = 100;

        PokeDongTac dt = b.dl.layDongTac(dongTac);
        Image anh = b.anhDongTac(dongTac, dt, 100);

        if (anh == null && dongTac != 0) {
            dt = b.dl.layDongTac(0);
            anh = b.anhDongTac(0, dt, 100);
            dongTac = 0;
        }

        if (anh == null) return false;

        int f =
                dt.khungTai(PokeDuLieu.doiTick(tick),
                        PokeDuLieu.laDongTacLap(dongTac));

        String kh = b.khoa + "/" + dongTac + "/" + huong + "/" + f;

        int[] bp = (int[]) NEO_THE.get(kh);

        if (bp == null) {
            int[] tam = NEO_TAM;

            if (!neo(dex, shiny, huong, dongTac, tick, 100, tam))
                return false;

            int w = dt.rongKhung, h = dt.caoKhung;
            int sx = dt.xAtlas + f * w, sy = dt.yAtlas + huong * h;

            bp = new int[5];

            bp[0] = tam[0];
            bp[1] = tam[2];

            int[] co = TrangPhucVe.diemCo(tam, 1);

            if (co != null) {
                bp[2] = co[0];
                bp[3] = co[1];
                bp[4] = 1;
            }

            if (sx + w <= anh.getWidth() && sy + h <= anh.getHeight()) {
                int[] rgb = new int[w * h];
                try {
                    anh.getRGB(rgb, 0, w, sx, sy, w, h);
                    int cx = w / 2 + dt.dxChan[huong],
                            cy = h / 2 + dt.dyChan[huong];
                    bamThan(rgb, w, h, cx, cy, bp, 0);
                    // The second point is snapped only when diemCo supplied one; otherwise
                    // bp[2..4] stay 0.
                    if (bp[4] != 0) bamThan(rgb, w, h, cx, cy, bp, 2);
                } catch (Throwable ignored) {
                }
            }

            if (NEO_THE.size() > 3000) NEO_THE.clear();

            NEO_THE.put(kh, bp);
        }

        out[0] = bp[0] * phanTram / 100;
        out[1] = bp[1] * phanTram / 100;
        out[2] = bp[2] * phanTram / 100;
        out[3] = bp[3] * phanTram / 100;
        out[4] = bp[4];

        return true;
    }

    // Moves the anchor at bp[at], bp[at + 1] to the nearest opaque pixel,
    // searching square rings of growing radius.
    static void bamThan(final int[] rgb, final int rong, final int cao,
                        final int cx, final int cy, final int[] bp, final int at) {
        int tx = cx + bp[at], ty = cy + bp[at + 1];

        for (int r = 0; r <= BAM_THAN_TOI_DA; r++) {
            int bBest = Integer.MAX_VALUE, bDx = 0, bDy = 0;

            for (int dy = -r; dy <= r; dy++)
                for (int dx = -r; dx <= r; dx++) {
                    // Only the ring's border is tested, because smaller radii already covered its
                    // interior; radius 0 tests the point itself.
                    if (dx != -r && dx != r && dy != -r && dy != r) continue;

                    int px = tx + dx, py = ty + dy;
                    if (px < 0 || py < 0 || px >= rong ||
                            py >= cao || (rgb[py * rong + px] >>> 24) < 128)
                        continue;

                    int d = dx * dx + dy * dy;
                    // Strict less-than keeps the first of equally near pixels in scan order, top
                    // row first and left to right. Example: on ring 1, an opaque pixel at dx 1, dy
                    // 0 (distance 1) beats one at dx 1, dy 1 (distance 2).
                    if (d < bBest) {
                        bBest = d;
                        bDx = dx;
                        bDy = dy;
                    }
                }

            // The first ring with any hit decides; if no ring up to BAM_THAN_TOI_DA has one, the
            // point is left unchanged.
            if (bBest != Integer.MAX_VALUE) {
                bp[at] += bDx;
                bp[at + 1] += bDy;
                return;
            }
        }
    }

    /**
     * Returns {info, pixels} for the current frame at 100%. info holds the width, the height, the
     * foot point's x and y within the frame, the frame index and the frame count; pixels holds the
     * frame's ARGB values row by row. Falls back to action 0 like ve, and returns null when there
     * is no body or image.
     */
    public static int[][] khungDangVe(int dex, boolean shiny, int huong,
                                      int dongTac, int tick) {
        PokeBody b = lay(dex, shiny);
        if (b == null) return null;

        PokeDongTac dt = b.dl.layDongTac(dongTac);
        Image anh = b.anhDongTac(dongTac, dt, 100);

        if (anh == null && dongTac != 0) {
            dt = b.dl.layDongTac(0);
            anh = b.anhDongTac(0, dt, 100);
            dongTac = 0;
        }

        if (anh == null) return null;

        int chiSo = dt.khungTai(PokeDuLieu.doiTick(tick),
                PokeDuLieu.laDongTacLap(dongTac));

        int w = dt.rongKhung, h = dt.caoKhung;
        int[] rgb = new int[w * h];

        anh.getRGB(rgb, 0, w, dt.xAtlas + chiSo * w, dt.yAtlas + huong * h,
                w, h);

        int[] thongTin = new int[6];
        int cx = w / 2 + dt.dxChan[huong], cy = h / 2 + dt.dyChan[huong];

        thongTin[0] = w;
        thongTin[1] = h;
        thongTin[2] = cx;
        thongTin[3] = cy;
        thongTin[4] = chiSo;
        thongTin[5] = dt.soKhung;

        return new int[][]{thongTin, rgb};
    }

    /**
     * Returns the frame count followed by each frame's duration, for example {3, d0, d1, d2}.
     */
    public static int[] thongTinDongTac(int dex, boolean shiny, int dongTac) {
        PokeBody b = lay(dex, shiny);
        if (b == null) return null;

        PokeDongTac dt = b.dl.layDongTac(dongTac);
        int[] m = new int[dt.soKhung + 1];

        m[0] = dt.soKhung;

        for (int i = 0; i < dt.soKhung; i++)
            m[i + 1] = dt.thoiLuong[i];

        return m;
    }

    /**
     * Draws a one-pixel outline in colour mau around the current frame, placed so it surrounds the
     * body that ve draws at 100% at the same x, y. The outline image is cached per body key, image
     * index, direction, frame and colour. A build failure other than running out of memory is
     * remembered as KHONG_CO, and later calls for that key return false at once.
     */
    public static boolean veVien(Graphics g, int dex, boolean shiny,
                                 int x, int y, int huong, int dongTac, int tick, int mau) {
        PokeBody b = lay(dex, shiny);
        if (b == null) return false;
        if (huong < 0 || huong > 3) huong = 0;

        PokeDongTac dt = b.dl.layDongTac(dongTac);
        Image anh = b.anhDongTac(dongTac, dt, 100);

        if (anh == null && dongTac != 0) {
            dt = b.dl.layDongTac(0);
            anh = b.anhDongTac(0, dt, 100);
            dongTac = 0;
        }

        if (anh == null) return false;

        int chiSo = dt.khungTai(PokeDuLieu.doiTick(tick),
                PokeDuLieu.laDongTacLap(dongTac));
        int w = dt.rongKhung, h = dt.caoKhung;

        int sx = chiSo * w + dt.xAtlas, sy = huong * h + dt.yAtlas;
        if (sx + w > anh.getWidth() || sy + h > anh.getHeight()) return false;

        String kh = THU_MUC + b.khoa + "_" + b.dl.anhCua(dongTac) + "#v" +
                huong + "_" + chiSo + "_" + mau;

        Object cached = layDem(kh);
        Image vien = cached instanceof Image ? (Image) cached : null;

        if (cached == KHONG_CO) return false;

        if (vien == null) {
            try {
                int[] rgb = new int[w * h];
                anh.getRGB(rgb, 0, w, sx, sy, w, h);

                // One-pixel outline around the opaque pixels, on a canvas 2px larger.
                int rw = w + 2, rh = h + 2;
                int[] ro = new int[rw * rh];
                int som = mau | 0xFF000000;

                for (int y2 = 0; y2 < rh; y2++)
                    for (int x2 = 0; x2 < rw; x2++) {
                        // Output pixel (x2, y2) stands for source pixel (x2-1, y2-1); it is
                        // coloured when that pixel is transparent and one of its four neighbours
                        // is opaque, and the alpha of mau is forced to 255.
                        int px = x2 - 1, py = y2 - 1;
                        if (dac(rgb, w, h, px, py)) continue;
                        if (dac(rgb, w, h, x2 - 2, py) ||
                                dac(rgb, w, h, x2, py) ||
                                dac(rgb, w, h, px, y2 - 2) ||
                                dac(rgb, w, h, px, y2))
                            ro[y2 * rw + x2] = som;
                    }

                vien = Image.createRGBImage(ro, rw, rh, true);
            } catch (OutOfMemoryError om) {
                xoaBoDem();
                return false;
            } catch (Throwable t) {
                datDem(kh, null);
                return false;
            }
            datDem(kh, vien);
        }

        // The extra -1 on each axis accounts for the one-pixel border added around the frame.
        g.drawImage(vien, x - w / 2 - dt.dxChan[huong] - 1,
                y - h / 2 - dt.dyChan[huong] - 1, Graphics.TOP | Graphics.LEFT);
        return true;
    }

    /**
     * Overload with no brightening and no recolor.
     */
    public static boolean paint(Graphics g, int dex, boolean shiny, int x,
                                int y, int huong, int dongTac, int tick, int phanTram) {
        return paint(g, dex, shiny, x, y, huong, dongTac, tick, phanTram, 0);
    }

    /**
     * Draws the placeholder body's action 0 with no brightening; returns false if the placeholder
     * failed to load.
     */
    public static boolean paintBong(Graphics g, int x, int y, int huong,
                                    int tick, int phanTram) {
        PokeBody b = layBong();

        return b != null && b.ve(g, x, y, huong, 0, tick, phanTram, 0);
    }

    /**
     * Draws the placeholder portrait centred at x, y, scaled to width rong when the widths differ.
     * The percentage is rounded down, so the width can end up a pixel short: a 64-wide image at
     * rong 40 uses 62%, and 64*62/100 gives 39. If scaling fails, the unscaled image is drawn.
     */
    public static boolean paintChanDungBong(Graphics g, int x, int y, int rong) {
        Image anh = napAnh(THU_MUC + KHOA_BONG + "_c.png");
        if (anh == null) return false;

        if (rong > 0 && anh.getWidth() > 0 && rong != anh.getWidth()) {
            String kh = THU_MUC + KHOA_BONG + "_c.png#" + rong;
            Object cached = layDem(kh);

            if (cached instanceof Image)
                anh = (Image) cached;
            else
                try {
                    Image nho = phongTo(anh, anh.getWidth(), anh.getHeight(), 1,
                            1, rong * 100 / anh.getWidth());
                    datDem(kh, nho);
                    anh = nho;
                } catch (Throwable ignored) {
                }
        }

        g.drawImage(anh, x, y, Graphics.HCENTER | Graphics.VCENTER);
        return true;
    }

    /**
     * Draws the current frame with its foot point at x, y. The direction is clamped to 0..3, a
     * scale of zero or less is treated as 100, and a missing action image is replaced by action 0.
     * Recoloring applies only at 100%, and brightening goes through veSang. Returns false when the
     * image is missing, the scaled frame is empty, or the frame lies outside the image.
     */
    public boolean ve(Graphics g, int x, int y, int huong, int dongTac,
                      int tick, int phanTram, int sangToc) {
        if (huong < 0 || huong > 3) huong = 0;
        if (phanTram <= 0) phanTram = 100;

        PokeDongTac dt = dl.layDongTac(dongTac);
        Image anh = anhDongTac(dongTac, dt, phanTram);

        if (anh == null && dongTac != 0) {
            dt = dl.layDongTac(0);
            anh = anhDongTac(0, dt, phanTram);
            dongTac = 0;
        }

        if (anh == null) return false;

        if (veTrangPhuc > 0 && phanTram == 100)
            anh = anhTrangPhuc(anh, THU_MUC + khoa + "_" + dl.anhCua(dongTac) +
                    ".png", veTrangPhuc);

        int chiSo = dt.khungTai(PokeDuLieu.doiTick(tick),
                PokeDuLieu.laDongTacLap(dongTac));
        // Scaled frame size; for example, a 33-pixel frame at 150% is 49 wide.
        int w = dt.rongKhung * phanTram / 100, h = dt.caoKhung * phanTram / 100;

        if (w <= 0 || h <= 0) return false;

        int sx = dt.xAtlas + chiSo * w, sy = dt.yAtlas + huong * h;
        int vx, vy;

        if (phanTram == 100) {
            vx = x - w / 2 - dt.dxChan[huong];
            vy = y - h / 2 - dt.dyChan[huong];
        } else {
            // Away from 100%, the unscaled half-size plus foot offset is scaled as one value, so
            // the foot point stays at x, y instead of the two parts being rounded separately.
            vx = x - (dt.rongKhung / 2 + dt.dxChan[huong]) * phanTram / 100;
            vy = y - (dt.caoKhung / 2 + dt.dyChan[huong]) * phanTram / 100;
        }

        if (sx + w > anh.getWidth() || sy + h > anh.getHeight()) return false;

        if (sangToc > 0) {
            veSang(g, anh, sx, sy, w, h, vx, vy, sangToc);
            return true;
        }

        g.drawRegion(anh, sx, sy, w, h, 0, vx, vy, Graphics.TOP | Graphics.LEFT);
        return true;
    }

    // Draws a brightened copy of the frame; falls back to a plain draw on failure.
    private static void veSang(Graphics g, Image anh, int sx, int sy, int w,
                               int h, int vx, int vy, int sangToc) {
        try {
            int n = w * h;

            // The buffer grows to the frame's pixel count and is reused across calls; rows are
            // packed with stride w.
            if (demSang == null || demSang.length < n)
                demSang = new int[n];

            int[] rgb = demSang;

            anh.getRGB(rgb, 0, w, sx, sy, w, h);

            // Each colour channel c becomes c*(100+s)/100 + s, clamped to 255, with alpha
            // unchanged; for example, c 100 with s 20 gives 140. Fully transparent pixels are
            // skipped.
            int heSoNhan = 100 + sangToc;

            for (int i = 0; i < n; i++) {
                int p = rgb[i];
                if ((p >>> 24) == 0) continue;

                int r = ((p >> 16) & 255) * heSoNhan / 100 + sangToc;
                int gr = ((p >> 8) & 255) * heSoNhan / 100 + sangToc;
                int b = (p & 255) * heSoNhan / 100 + sangToc;

                rgb[i] = (p & 0xFF000000) | (r > 255 ? 255 : r) << 16 |
                        (gr > 255 ? 255 : gr) << 8 | (b > 255 ? 255 : b);
            }

            g.drawImage(Image.createRGBImage(rgb, w, h, true), vx, vy,
                    Graphics.TOP | Graphics.LEFT);
        } catch (Throwable t) {
            g.drawRegion(anh, sx, sy, w, h, 0, vx, vy,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Frame width of action 0 at 100%, or 0 when there is no body.
     */
    public static int rongHinh(int dex, boolean shiny) {
        PokeBody b = lay(dex, shiny);
        return b == null ? 0 : b.dl.layDongTac(0).rongKhung;
    }

    /**
     * Height of the body above the foot point for action 0, direction 0: half the frame height
     * plus the foot's y offset, floored at 0. Example: a 40-high frame with offset 6 gives 26.
     */
    public static int caoHinh(int dex, boolean shiny) {
        PokeBody b = lay(dex, shiny);
        if (b == null) return 0;

        PokeDongTac dt = b.dl.layDongTac(0);
        if (dt == null || dt.caoKhung <= 0) return 0;

        int cao = dt.caoKhung / 2 + dt.dyChan[0];
        return cao > 0 ? cao : 0;
    }

    /**
     * Uses caoTrenGoc when it is positive; otherwise uses caoHinh's half-height formula without
     * the floor. Either value is then scaled by phanTram.
     */
    public static int caoTrenChan(int dex, boolean shiny, int phanTram) {
        PokeBody b = lay(dex, shiny);
        if (b == null) return 0;

        if (phanTram <= 0) phanTram = 100;

        if (b.dl.caoTrenGoc > 0) return b.dl.caoTrenGoc * phanTram / 100;

        PokeDongTac dt = b.dl.layDongTac(0);
        return (dt.caoKhung / 2 + dt.dyChan[0]) * phanTram / 100;
    }

    /**
     * Portrait lookup: the requested form first; for shiny, then the normal portrait, which has
     * its own fallback; for normal, then the placeholder portrait. Returns null for dex 0 or
     * below, or when nothing loads.
     */
    public static Image chanDung(int dex, boolean shiny) {
        if (dex <= 0) return null;

        Image anh = napAnh(THU_MUC + tenKhoa(dex, shiny) + "_c.png");
        if (anh == null && shiny) anh = chanDung(dex, false);
        if (anh == null && !shiny) anh = napAnh(THU_MUC + KHOA_BONG + "_c.png");

        return anh;
    }

    /**
     * Package access to the image cache, with the same results as layDem, including KHONG_CO and
     * null for a name never stored.
     */
    static Object demLay(String ten) {
        return layDem(ten);
    }

    /**
     * Package access to datDem; passing null records the name as a miss.
     */
    static void demDat(String ten, Image img) {
        datDem(ten, img);
    }

    /**
     * Image for action 0 at 100%.
     */
    Image anhDung() {
        return anhDongTac(0, dl.layDongTac(0), 100);
    }

    /**
     * HuyHieuPoke.ve is tried first, and when it returns true nothing else is drawn. Otherwise the
     * portrait from chanDung is drawn centred, scaled to width rong with the same rounding and
     * per-width caching as paintChanDungBong.
     */
    public static boolean paintChanDung(Graphics g, int dex, boolean shiny,
                                        int x, int y, int rong) {
        if (HuyHieuPoke.ve(g, dex, shiny, x, y, rong)) return true;

        Image anh = chanDung(dex, shiny);
        if (anh == null) return false;

        if (rong != anh.getWidth() && rong > 0 && anh.getWidth() > 0) {
            String kh = THU_MUC + tenKhoa(dex, shiny) + "_c.png#" + rong;
            Object cached = layDem(kh);

            if (cached instanceof Image)
                anh = (Image) cached;
            else
                try {
                    Image nho = phongTo(anh, anh.getWidth(), anh.getHeight(),
                            1, 1, rong * 100 / anh.getWidth());
                    datDem(kh, nho);
                    anh = nho;
                } catch (Throwable ignored) {
                }
        }

        g.drawImage(anh, x, y, Graphics.HCENTER | Graphics.VCENTER);
        return true;
    }
}
