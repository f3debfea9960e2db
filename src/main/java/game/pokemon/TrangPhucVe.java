/*
 * Loads costume art once from a binary table and a PNG atlas, then draws costume parts, halos and
 * badges around a body anchor. nap parses everything into static 256-entry tables, and every
 * public lookup calls it first, so a failed load makes them all return null, false or 0. For a
 * costume, veLop asks PokeBody to fill the NEO and NTP buffers, then veManh picks a scale and
 * position for each part and drawPart draws a cached scaled image through anh. veManh reads NEO,
 * NTP and dongTacVe, so it relies on veLop having filled them for the same figure.
 */
package game.pokemon;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrangPhucVe {
    /**
     * Offset between a part id and its smaller variant: veManh retries id + 100 when a part does
     * not fit, and laManhTran compares ids modulo this value so both variants match.
     */
    public static final int BAN_NHO = 100;
    /**
     * One part record per (id, view direction), read field by field from the table; the bx0..by1
     * box stays zero until pixel computes it.
     */
    public static final class Manh {
        public int id;
        public int o;
        public int huong;
        public int lop;
        public int neo;
        public int dx;
        public int dy;
        public int ax;
        public int ay;
        public int x;
        public int y;
        public int w;
        public int h;
        public int bx0;
        public int by0;
        public int bx1;
        public int by1;
        /**
         * ARGB copy of the part's atlas rectangle, null until pixel first runs.
         */
        int[] pixels;
        /**
         * Index is scale - 1, plus 4 when mirrored, so scales 1 to 4 times two orientations fill
         * all eight slots.
         */
        final Image[] scaledImages = new Image[8];
    }
    private static Image atlas;
    private static boolean loaded;
    /**
     * Set before parsing, so a failed load is never retried and nap keeps returning the first
     * result.
     */
    private static boolean loadAttempted;
    static int dongTacVe;
    /**
     * Flat index id * 3 + direction, e.g. part 5 seen from direction 2 sits at 17.
     */
    private static final Manh[] MANH = new Manh[256 * 3]; // [id * 3 + huong]
    private static final int[][] TP = new int[256][]; // id trang phuc -> danh sach id manh
    private static final int[][][] HQ = new int[256][][]; // id -> khung hao quang
    private static final int[] HQ_MAU = new int[256];
    private static final Image[][] HQ_ANH = new Image[256][];

    public static boolean ghiHop; // bat de ghi hop ve va dem manh bi an
    public static int soHopVe;
    /**
     * Room for 64 boxes of seven ints each; drawPart stops recording once soHopVe reaches 64.
     */
    public static int[] hopVe = new int[64 * 7]; // moi hop: x,y,w,h,o,lop,id
    public static final int[][] DEM_AN = new int[3][256]; // [0 bi cam, 1 mu bi an, 2 o 4 qua cao]
    private static final int[][] SKIN = new int[256][];
    private static final int[][] THE = new int[256][]; // {idManh,mauRGB}
    /**
     * veLop passes only these four slot kinds to veManh, so a part is drawn only if its slot is 4,
     * 1, 3 or 0, and it is drawn in that order.
     */
    private static final int[] THU_TU = { 4, 1, 3, 0 }; // thu tu ve theo o
    private static final int[] NEO = new int[8];
    private static final int[] NTP = new int[15];
    private static final int[] NEO_THE = new int[5];

    private TrangPhucVe() {
    }

    /**
     * The box comes from the alpha scan in pixel, is inclusive and uses part-local coordinates; it
     * needs a loaded atlas.
     */
    public static int[] hop(Manh manh) {
        pixel(manh);
        return new int[]{manh.bx0, manh.by0, manh.bx1, manh.by1};
    }

    /**
     * Table layout in reading order: two header bytes, a 16-bit part count with 15 bytes per part,
     * then costume lists, halo frames, skins and badges. Each of the last four sections has a
     * one-byte count. A later record with the same id overwrites an earlier one.
     */
    public static boolean nap() {
        if (loadAttempted) {
            return loaded;
        }
        loadAttempted = true;
        try {
            byte[] pal = PokeBody.docTaiNguyen("/pk/trang_phuc.bin");
            byte[] png = PokeBody.docTaiNguyen("/pk/trang_phuc.png");
            if (pal == null || png == null) {
                loaded = false;
                return false;
            }
            atlas = Image.createImage(png, 0, png.length);
            int hinhW = atlas.getWidth();
            int hinhH = atlas.getHeight();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(pal));
            // A header mismatch ends the load with false, and loadAttempted keeps it false.
            if (in.readUnsignedByte() != 0x54 || in.readUnsignedByte() != 0x01) {
                loaded = false;
                return false;
            }
            int soManh = in.readUnsignedShort();
            for (int i = 0; i < soManh; i++) {
                Manh manh = new Manh();
                manh.id = in.readUnsignedByte();
                manh.o = in.readUnsignedByte();
                manh.huong = in.readUnsignedByte();
                manh.lop = in.readUnsignedByte();
                manh.neo = in.readUnsignedByte();
                manh.dx = in.readByte();
                manh.dy = in.readByte();
                manh.ax = in.readByte();
                manh.ay = in.readByte();
                manh.x = in.readUnsignedShort();
                manh.y = in.readUnsignedShort();
                manh.w = in.readUnsignedByte();
                manh.h = in.readUnsignedByte();
                // Parts are still read but dropped if their direction is 3 or more or their
                // rectangle leaves the atlas, e.g. x 120 plus w 16 in a 128-wide atlas gives 136 >
                // 128.
                if (manh.huong < 3 && manh.x + manh.w <= hinhW && manh.y + manh.h <= hinhH) {
                    MANH[manh.id * 3 + manh.huong] = manh;
                }
            }
            int soTp = in.readUnsignedByte();
            for (int i = 0; i < soTp; i++) {
                int id = in.readUnsignedByte();
                int soGhep = in.readUnsignedByte();
                int[] ghep = new int[soGhep];
                for (int j = 0; j < soGhep; j++) {
                    ghep[j] = in.readUnsignedByte();
                }
                TP[id] = ghep;
            }
            int soHq = in.readUnsignedByte();
            for (int i = 0; i < soHq; i++) {
                int id = in.readUnsignedByte();
                int soKhung = in.readUnsignedByte();
                int[][] khung = new int[soKhung][4];
                for (int j = 0; j < soKhung; j++) {
                    khung[j][0] = in.readUnsignedShort();
                    khung[j][1] = in.readUnsignedShort();
                    khung[j][2] = in.readUnsignedByte();
                    khung[j][3] = in.readUnsignedByte();
                }
                HQ[id] = khung;
                // Only the first of the two colours is kept per halo.
                HQ_MAU[id] = rgb(in);
                rgb(in); // mau thu hai bi bo qua
            }
            int soSkin = in.readUnsignedByte();
            for (int i = 0; i < soSkin; i++) {
                int id = in.readUnsignedByte();
                // Skin record: signed short, two unsigned bytes, a packed colour, one unsigned
                // byte; tpThu compares these positions with its default values.
                SKIN[id] = new int[]{in.readShort(), in.readUnsignedByte(),
                    in.readUnsignedByte(), rgb(in), in.readUnsignedByte()};
            }
            int soThe = in.readUnsignedByte();
            for (int i = 0; i < soThe; i++) {
                int id = in.readUnsignedByte();
                THE[id] = new int[]{in.readUnsignedByte(), rgb(in)};
            }
            loaded = true;
        } catch (Throwable loi) {
            loaded = false;
        }
        return loaded;
    }
    private static int rgb(DataInputStream in) throws IOException {
        // Packs three bytes as 0xRRGGBB with a zero alpha byte, e.g. 0x12, 0x34, 0x56 give
        // 0x123456.
        return in.readUnsignedByte() << 16 | in.readUnsignedByte() << 8 | in.readUnsignedByte();
    }

    public static Manh manh(int idManh, int huong) {
        // Ids outside 0..255 or directions outside 0..2 yield null instead of an index error.
        return nap() && idManh >= 0 && idManh < 256 && huong >= 0 && huong < 3
                ? MANH[idManh * 3 + huong] : null;
    }

    public static int[] manhCua(int idTrangPhuc) {
        // Id 0 is rejected, so it stands for no costume.
        return nap() && idTrangPhuc > 0 && idTrangPhuc < 256 ? TP[idTrangPhuc] : null;
    }

    public static boolean coHaoQuang(int idHaoQuang) {
        return nap() && idHaoQuang > 0 && idHaoQuang < 256 && HQ[idHaoQuang] != null;
    }

    public static int[] skin(int skinId) {
        return nap() && skinId > 0 && skinId < 256 ? SKIN[skinId] : null;
    }

    public static int[] the(int idThe) {
        return nap() && idThe > 0 && idThe < 256 ? THE[idThe] : null;
    }

    public static int rongAtlas() {
        return nap() ? atlas.getWidth() : 0;
    }

    public static int caoAtlas() {
        return nap() ? atlas.getHeight() : 0;
    }

    public static int[][] khungHaoQuang(int idHaoQuang) {
        return nap() && idHaoQuang > 0 && idHaoQuang < 256 ? HQ[idHaoQuang] : null;
    }

    public static int soTrangPhuc() {
        int dem = 0;
        // nap is checked on every pass, so after a failed load the loop exits at once and 0 is
        // returned.
        for (int id = 1; nap() && id < 256; id++) {
            if (TP[id] != null) {
                dem++;
            }
        }
        return dem;
    }

    public static int mauTenBan(int idThe) { // -1 = khong co the
        int[] the = the(idThe);
        return the == null ? -1 : the[1];
    }

    /**
     * Returns 0 when there is no skin record or the record holds 0, 100, 100 and 0 in positions 0,
     * 1, 2 and 4 (the colour is ignored); otherwise 100 plus the skin id, e.g. skin 7 gives 107.
     */
    public static int tpThu(NgoaiHinhCua ngoaiHinh) { // 0 = khong co skin khac mac dinh
        if (ngoaiHinh == null || ngoaiHinh.skinThu <= 0) {
            return 0;
        }
        int[] skin = skin(ngoaiHinh.skinThu);
        if (skin == null || (skin[0] == 0 && skin[1] == 100 && skin[2] == 100 && skin[4] == 0)) {
            return 0;
        }
        return BAN_NHO + ngoaiHinh.skinThu;
    }

    /**
     * Reads the part's atlas rectangle once and finds the inclusive box of pixels with alpha of at
     * least 128. For example, an 8x8 part that is opaque only at (2,3) and (5,6) gets the box 2,3
     * to 5,6. A fully transparent part gets the whole rectangle. The atlas must be loaded.
     */
    static int[] pixel(Manh manh) {
        if (manh.pixels == null) {
            int[] px = new int[manh.w * manh.h];
            atlas.getRGB(px, 0, manh.w, manh.x, manh.y, manh.w, manh.h);
            int x0 = manh.w;
            int y0 = manh.h;
            int x1 = -1;
            int y1 = -1;
            for (int y = 0; y < manh.h; y++) {
                for (int x = 0; x < manh.w; x++) {
                    if ((px[manh.w * y + x] >>> 24) >= 0x80) {
                        x0 = Math.min(x0, x);
                        y0 = Math.min(y0, y);
                        x1 = Math.max(x1, x);
                        y1 = Math.max(y1, y);
                    }
                }
            }
            // x1 still -1 means no pixel passed the alpha test.
            manh.bx0 = x1 < 0 ? 0 : x0;
            manh.by0 = y1 < 0 ? 0 : y0;
            manh.bx1 = x1 < 0 ? manh.w - 1 : x1;
            manh.by1 = y1 < 0 ? manh.h - 1 : y1;
            manh.pixels = px;
        }
        return manh.pixels;
    }

    /**
     * Clamps the scale to 1..4 and scales by nearest neighbour, mirroring the source columns when
     * lat is set. For example, scale 3 mirrored uses slot 6, and in an 8-wide part output column 7
     * reads source column 8 - 1 - 2 = 5.
     */
    public static Image anh(Manh manh, boolean lat, int heSo) {
        if (heSo < 1) {
            heSo = 1;
        }
        if (heSo > 4) {
            heSo = 4;
        }
        int cot = heSo + (lat ? 4 : 0) - 1; // 4 he so x {thuong, lat}
        if (manh.scaledImages[cot] != null) {
            return manh.scaledImages[cot];
        }
        int[] src = pixel(manh);
        int rong = manh.w * heSo;
        int cao = manh.h * heSo;
        int[] dst = new int[rong * cao];
        for (int y = 0; y < cao; y++) {
            int sy = y / heSo;
            for (int x = 0; x < rong; x++) {
                int sx = x / heSo;
                dst[y * rong + x] = src[manh.w * sy + (lat ? manh.w - 1 - sx : sx)];
            }
        }
        try {
            // On failure, for example when memory runs out, null is returned and nothing is
            // cached, so the next call builds the image again.
            manh.scaledImages[cot] = Image.createRGBImage(dst, rong, cao, true);
        } catch (Throwable loi) {
            return null;
        }
        return manh.scaledImages[cot];
    }

    public static boolean coTrangPhuc(NgoaiHinhCua ngoaiHinh) {
        // Bit 0x80 of an suppresses the costume even when tpSo is set.
        return ngoaiHinh != null && ngoaiHinh.tpSo > 0
                && (ngoaiHinh.an & 0x80) == 0
                && manhCua(ngoaiHinh.tpSo) != null;
    }

    /**
     * Returns false without drawing when there is no costume or either anchor lookup fails, with
     * 100 passed as the scale percentage. Otherwise each part of the costume is offered once per
     * slot kind in THU_TU order. Within a kind, parts follow the list order, and only those whose
     * layer equals layerWanted are drawn.
     */
    public static boolean veLop(Graphics g, NgoaiHinhCua ngoaiHinh, int slot, boolean seRoi,
            int cx, int cy, int huong, int dongTac, int tick, int layerWanted) {
        if (!coTrangPhuc(ngoaiHinh)
                || !PokeBody.neo(slot, seRoi, huong, dongTac, tick, 100, NEO)
                || !PokeBody.neoTrangPhuc(slot, seRoi, huong, dongTac, tick, 100, NTP)) {
            return false;
        }
        int[] manh = manhCua(ngoaiHinh.tpSo);
        // Stored for veManh, which reads it when deciding whether a kind 0 part is hidden.
        dongTacVe = dongTac;
        for (int lanThu = 0; lanThu < THU_TU.length; lanThu++) {
            int thuTu = THU_TU[lanThu];
            for (int i = 0; i < manh.length; i++) {
                veManh(g, manh[i], thuTu, slot, cx, cy, huong, layerWanted);
            }
        }
        return true;
    }

    /**
     * Counts only while ghiHop is on; the id is masked to 0..255 to stay within the counter row.
     */
    static void countHidden(int groupIndex, int id) {
        if (ghiHop) {
            DEM_AN[groupIndex][id & 0xFF]++;
        }
    }

    static boolean laManhTran(int idManh) {
        // True for ids whose remainder modulo 100 is 19, e.g. 19 and its smaller variant 119.
        return idManh % BAN_NHO == 19;
    }

    static void veManh(Graphics g, int idManh, int kind, int slot, int cx, int cy,
            int huong, int layerWanted) {
        // Directions 2 and 3 share view 2, with 3 mirrored; any other value also maps to view 2
        // but unmirrored.
        int viewDirection = huong == 0 ? 0 : huong == 1 ? 1 : 2;
        boolean flipped = huong == 3;
        Manh manh = manh(idManh, viewDirection);
        if (manh == null || manh.o != kind) {
            return;
        }
        int layer = manh.lop;
        // These anchor flags move a kind 3 or kind 0 part to layer 0 before the layer filter.
        if (manh.o == 3 && (NEO[7] & 0x02) != 0) {
            layer = 0;
        }
        if (manh.o == 0 && NTP[14] != 0) {
            layer = 0;
        }
        if (layer != layerWanted) {
            return;
        }
        // A slot that biCam blocks is counted in group 0 instead of drawn.
        if (NgoaiHinhVe.biCam(slot, manh.o)) {
            countHidden(0, idManh);
            return;
        }
        pixel(manh);
        int rongThat = manh.bx1 - manh.bx0 + 1;
        int caoThat = manh.by1 - manh.by0 + 1;
        // Widths are inclusive spans between anchor x pairs, e.g. NTP[2] 4 and NTP[3] 17 give 14.
        int nenRong = NTP[3] - NTP[2] + 1;
        int taiRong = NTP[12] - NTP[11] + 1;
        int heSo;
        int drawX;
        int topY = 0;
        boolean alignBottom = false;
        switch (manh.o) {
            case 0 -> {
                if (NeoTrangPhuc.anMu(slot, dongTacVe, huong)) {
                    countHidden(1, idManh);
                    return;
                }
                // A part with dx 0 may use the whole width; otherwise it may use the larger of its
                // own width and half of nenRong.
                int maxW = manh.dx == 0 ? nenRong : Math.max(rongThat, nenRong / 2);
                heSo = heSoVua(rongThat, maxW);
                // A dx 0 part more than 2 px wider than nenRong falls back once to id + 100, if
                // that exists, since variant ids are not below 100. For example, with rongThat 20
                // and nenRong 14, the scale stays 1 and 20 > 16. If no variant exists, it is
                // counted in group 1.
                if (rongThat * heSo > nenRong + 2 && manh.dx == 0) {
                    // manh qua rong: thu ban nho (id + 100) neu co
                    if (idManh < BAN_NHO && manh(idManh + BAN_NHO, viewDirection) != null) {
                        veManh(g, idManh + BAN_NHO, kind, slot, cx, cy, huong, layerWanted);
                        return;
                    }
                    countHidden(1, idManh);
                    return;
                }
                drawX = NTP[1];
                alignBottom = true;
                // topY here is the part's bottom row, since alignBottom is set: it is NTP[0],
                // except for the 19 parts when NTP[5] holds a value other than -9999.
                if (!laManhTran(idManh) || NTP[5] == -9999) {
                    topY = NTP[0];
                } else {
                    topY = NTP[5] - 1;
                    int minY = NTP[0] + caoThat * heSo - 1 - heSo * 2;
                    if (topY < minY) {
                        topY = minY;
                    }
                    if (topY > NTP[5] - 1) {
                        topY = NTP[5] - 1;
                    }
                }
            }
            case 1, 2 -> {
                // Width limit is the larger of 70% of taiRong and 60% of nenRong, e.g. 10 and 20
                // give max(7, 12) = 12; the part's top sits at NTP[7] - 1.
                int maxW = Math.max(taiRong * 7 / 10, nenRong * 6 / 10);
                heSo = heSoVua(rongThat, maxW);
                drawX = NTP[6];
                topY = NTP[7] - 1;
            }
            case 4 -> {
                int maxW = Math.max(taiRong, nenRong);
                heSo = heSoVua(rongThat, maxW + 4);
                drawX = huong == 1 ? NTP[6] : NTP[8];
                topY = NTP[9] - 1;
                int trenMax = huong == 1 ? NTP[10] + 2 : NTP[13] - 1;
                // Shrinks the scale until the bottom row is within trenMax, e.g. topY 2 with
                // caoThat 5: scale 3 ends at 16, scale 2 at 11.
                while (heSo > 1 && topY + caoThat * heSo - 1 > trenMax) {
                    heSo--;
                }
                // Still below NTP[13] - 1 at the final scale: the smaller variant is tried, or the
                // part is counted in group 2.
                if (topY + caoThat * heSo - 1 > NTP[13] - 1) {
                    if (idManh < BAN_NHO && manh(idManh + BAN_NHO, viewDirection) != null) {
                        veManh(g, idManh + BAN_NHO, kind, slot, cx, cy, huong, layerWanted);
                        return;
                    }
                    countHidden(2, idManh);
                    return;
                }
            }
            default -> {
                // cac o con lai: dat giua theo diem neo
                heSo = heSoVua(rongThat, Math.max(6, nenRong * 7 / 10));
                // Other kinds are centred on NEO[3], NEO[4]; subtracting the box origin times
                // scale puts the visible box, not the whole rectangle, at that centre.
                int giuaX = cx + NEO[3] - (rongThat * heSo - 1) / 2;
                int giua = cy + NEO[4] - (caoThat * heSo - 1) / 2;
                drawPart(g, manh, flipped, heSo, giuaX - (flipped ? manh.w - 1 - manh.bx1 : manh.bx0) * heSo,
                        giua - manh.by0 * heSo, layerWanted);
                return;
            }
        }
        // The dx nudge applies only to kind 0, is scaled, and is mirrored with the part.
        int doX = manh.o == 0 ? manh.dx * heSo : 0;
        if (flipped) {
            doX = -doX;
        }
        int drawWidth = rongThat * heSo;
        int drawHeight = caoThat * heSo;
        // Centres the visible width on drawX, e.g. width 9 shifts left by 4.
        int dichX = cx + drawX + doX - (drawWidth - 1) / 2;
        int dichY = alignBottom ? cy + topY - (drawHeight - 1) : cy + topY;
        // In a mirrored image the box's left edge is w - 1 - bx1, e.g. w 10 and bx1 7 give 2.
        int oX = flipped ? manh.w - 1 - manh.bx1 : manh.bx0;
        drawPart(g, manh, flipped, heSo, dichX - oX * heSo, dichY - manh.by0 * heSo, layerWanted);
    }
    /**
     * Largest scale from 1 to 4 whose width fits in cho, but never below 1; e.g. width 6 and cho
     * 20 give 3, since 18 fits and 24 does not.
     */
    static int heSoVua(int rongThat, int cho) {
        int heSo = 1;
        while (heSo < 4 && rongThat * (heSo + 1) <= cho) {
            heSo++;
        }
        return heSo;
    }
    static int toiDaPhanTram(int kind) {
        // Percentages per slot kind; kind 1 and any unlisted kind share 50.
        return switch (kind) {
            case 0 -> 75; case 2 -> 50; case 3 -> 70; case 4 -> 100; default -> 50;
        };
    }
    /**
     * Draws with top-left anchoring, and while ghiHop is on records the on-screen visible box,
     * slot kind, layer and part id as one entry of hopVe.
     */
    static void drawPart(Graphics g, Manh manh, boolean flipped, int heSo, int dstX, int dstY, int layerWanted) {
        Image img = anh(manh, flipped, heSo);
        if (img == null) {
            return;
        }
        g.drawImage(img, dstX, dstY, Graphics.LEFT | Graphics.TOP);
        if (ghiHop && soHopVe < 64) {
            int slot = soHopVe * 7;
            int oX = flipped ? manh.w - 1 - manh.bx1 : manh.bx0;
            hopVe[slot] = dstX + oX * heSo;
            hopVe[slot + 1] = dstY + manh.by0 * heSo;
            hopVe[slot + 2] = (manh.bx1 - manh.bx0 + 1) * heSo;
            hopVe[slot + 3] = (manh.by1 - manh.by0 + 1) * heSo;
            hopVe[slot + 4] = manh.o;
            hopVe[slot + 5] = layerWanted;
            hopVe[slot + 6] = manh.id;
            soHopVe++;
        }
    }
    static int[] diemCo(int[] khung, int huong) {
        // khung needs at least seven entries; x is the midpoint of khung[0] and khung[5], and y is
        // clamped low then high, so the upper bound wins when they cross.
        int x = khung[0] + (khung[5] - khung[0]) / 2;
        int y = (khung[1] + huong + khung[2] / 2) / 2;
        if (y < khung[2] + huong * 4) y = khung[2] + huong * 4;
        if (y > khung[6] + huong * 2) y = khung[6] + huong * 2;
        return y > -3 * huong ? null : new int[]{x, y};
    }

    /**
     * Returns the shared buffer itself, holding whatever the last neo call wrote.
     */
    public static int[] neoVuaDung() { return NEO; }

    public static boolean veHaoQuang(Graphics g, NgoaiHinhCua n, int slot, boolean sRoi, int cx, int cy, int tick) {
        if (n == null || n.haoQuang <= 0 || !coHaoQuang(n.haoQuang)) return false;
        // Scale follows the body radius, e.g. radius 20 gives (50 + 14) / 15 = 4 and radius 6
        // gives 29 / 15 = 1, clamped to 1..4.
        int heSo = Math.max(1, Math.min(4, (NgoaiHinhVe.banKinh(slot, sRoi) * 10 / 4 + 14) / 15));
        // Advances one frame every 5 ticks over four frames, e.g. ticks 5..9 give frame 1. A halo
        // with fewer frames returns null for the missing ones, so nothing is drawn then.
        int idKhung = tick / 5 & 3;
        Image anh = anhHaoQuang(n.haoQuang, idKhung, heSo);
        if (anh == null) return false;
        // Centred on cx, with the image's bottom edge heSo pixels below cy.
        g.drawImage(anh, cx - anh.getWidth() / 2, cy - anh.getHeight() + heSo, Graphics.LEFT | Graphics.TOP);
        return true;
    }

    /**
     * Builds and caches one nearest-neighbour scaled image per frame and scale at index frame * 4
     * + scale - 1; the scale must be 1..4, which veHaoQuang ensures.
     */
    static Image anhHaoQuang(int idHq, int idFrame, int heSo) {
        int[][] khung = HQ[idHq];
        if (khung == null || idFrame >= khung.length) return null;
        if (HQ_ANH[idHq] == null) HQ_ANH[idHq] = new Image[khung.length * 4];
        int cot = idFrame * 4 + heSo - 1;
        if (HQ_ANH[idHq][cot] != null) return HQ_ANH[idHq][cot];
        int rong = khung[idFrame][2], cao = khung[idFrame][3];
        int[] src = new int[rong * cao];
        atlas.getRGB(src, 0, rong, khung[idFrame][0], khung[idFrame][1], rong, cao);
        int w = rong * heSo, h = cao * heSo;
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) dst[y * w + x] = src[(y / heSo) * rong + x / heSo];
        try { HQ_ANH[idHq][cot] = Image.createRGBImage(dst, w, h, true); }
        catch (Throwable loi) { return null; }
        return HQ_ANH[idHq][cot];
    }

    /**
     * Draws the badge's part at scale 1 so that its pivot ax, ay lands on an anchor from neoThe,
     * shifted by dx, dy and mirrored for direction 3. Nothing is drawn if the slot is blocked, or
     * if the part is neither layer 1 nor kind 0. Parts with neo 0 use the first anchor pair;
     * others use the second, but only when NEO_THE[4] is nonzero.
     */
    public static void veThe(Graphics g, int idThe, int slot, boolean seRoi,
            int cx, int cy, int huong, int dongTac, int tick, int tyLe) {
        int[] the = the(idThe);
        if (the == null || !PokeBody.neoThe(slot, seRoi, huong, dongTac, tick, tyLe, NEO_THE)) {
            return;
        }
        int viewDirection = huong == 0 ? 0 : huong == 1 ? 1 : 2;
        boolean flipped = huong == 3;
        Manh manh = manh(the[0], viewDirection);
        if (manh == null || NgoaiHinhVe.biCam(slot, manh.o)
                || (manh.lop != 1 && manh.o != 0)) {
            return;
        }
        int x;
        int y;
        if (manh.neo == 0) {
            x = NEO_THE[0];
            y = NEO_THE[1];
        } else {
            if (NEO_THE[4] == 0) {
                return;
            }
            x = NEO_THE[2];
            y = NEO_THE[3];
        }
        // The mirrored pivot counts from the right edge, e.g. w 12 and ax 3 give 8.
        int pivot = flipped ? manh.w - 1 - manh.ax : manh.ax;
        Image img = anh(manh, flipped, 1);
        if (img != null) {
            int offsetX = flipped ? -manh.dx : manh.dx;
            g.drawImage(img, cx + x + offsetX - pivot, cy + y + manh.dy
                    - manh.ay, Graphics.LEFT | Graphics.TOP);
        }
    }
}
