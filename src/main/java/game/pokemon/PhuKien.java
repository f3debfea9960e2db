package game.pokemon;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Phụ kiện trang trí: sprite pixel 4-bit nạp từ {@code /pk/phukien.bin},
 * tô theo bảng màu độ hiếm, có lấp lánh động cho hiếm có viền động.
 * Tên/màu hiếm và bậc dùng lại theo mảng DoHiemSinh.
 */
public final class PhuKien {
    public static final int N_DINH = 0;
    public static final int N_DAU = 1;
    public static final int N_CO = 2;
    public static final int N_TAY = 3;
    public static final int NL_CO = 1, NL_MU = 2, NL_TAY = 4, NL_LUNG = 8; // cờ vị trí ngoại lệ
    public static final int TRUOC = 1, SAU = 0;

    /** 1 sprite: px[r*rong+c] = 0 trong suốt | 1..5 = màu hiếm | 6.. = màu cố định */
    public static final class Hinh {
        public int o, kieu, huong, lop, neo, dx, dy, rong, cao, ax, ay, nho;
        public byte[] px;
        Image[] anhDa;   // cache ảnh theo hiếm: 32 slot mỗi hiếm = lật × 4 cỡ × 4 nấc lấp lánh
        int theAnh;
    }

    private static final Hinh[] HINH = new Hinh[7 * 16 * 3 * 2]; // [o][kieu][huong][nho]
    private static final Hashtable NGOAI_LE = new Hashtable();   // Integer(hh) -> Integer(cờ)
    private static final Hashtable ANH = new Hashtable();        // cache ảnh chung (elip, hình ngoài cỡ 1..4)
    private static int theAnh;
    private static int soAnhDa;
    private static boolean daNap, co;
    private static final int[] LAP_LANH = {0xFFF8C8, 0xFFD0F0, 0xD0F0FF, 0xD8FFD0};
    static int[][] hiem;      // [hiếm][5] — 5 màu tô
    static int[] coDinh;
    static int[] mauBac;
    static String[] tenBac, tenHiem;
    static int[][] trangPhuc; // [tp][5] — lệch hue(độ)/bãoHòa%/đậmNhạt%/màu nhuộmRGB/cường độ%
    static String[] tenTrangPhuc; // parallel với trangPhuc (1-based → index 0..)

    private PhuKien() {}

    /**
     * Loads only once: daNap is set before parsing, so a missing or bad file is not retried and
     * every later call returns the cached result in co.
     */
    public static boolean nap() {
        if (daNap) return co;
        daNap = true;
        try {
            byte[] b = PokeBody.docTaiNguyen("/pk/phukien.bin");
            if (b == null) return co = false;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            if (in.readUnsignedByte() != 'K') return co = false;
            int ver = in.readUnsignedByte();
            if (ver != 1 && ver != 2) return co = false;
            int nH = in.readUnsignedByte();
            hiem = new int[nH][5];
            for (int i = 0; i < nH; i++) for (int j = 0; j < 5; j++) hiem[i][j] = rgb(in);
            int nC = in.readUnsignedByte();
            coDinh = new int[nC];
            for (int i = 0; i < nC; i++) coDinh[i] = rgb(in);
            int nB = in.readUnsignedByte();
            mauBac = new int[nB];
            tenBac = new String[nB];
            for (int i = 0; i < nB; i++) { mauBac[i] = rgb(in); tenBac[i] = in.readUTF(); }
            int nTh = in.readUnsignedByte();
            tenHiem = new String[nTh];
            for (int i = 0; i < nTh; i++) tenHiem[i] = in.readUTF();
            int nTp = in.readUnsignedByte();
            trangPhuc = new int[nTp][5];
            tenTrangPhuc = new String[nTp];
            for (int i = 0; i < nTp; i++) {
                trangPhuc[i][0] = in.readShort();      // lệch hue (độ, có thể âm)
                trangPhuc[i][1] = in.readUnsignedByte();
                trangPhuc[i][2] = in.readUnsignedByte();
                trangPhuc[i][3] = rgb(in);
                trangPhuc[i][4] = in.readUnsignedByte();
                tenTrangPhuc[i] = in.readUTF();
            }
            // bảng hiếm/bậc lấy theo DoHiemSinh, đè bảng trong file
            hiem = DoHiemSinh.PHU_KIEN;
            tenHiem = DoHiemSinh.TEN;
            mauBac = DoHiemSinh.MAU_BAC_TRANG_BI;
            tenBac = DoHiemSinh.TEN_BAC_TRANG_BI;
            // The file's own rarity and tier tables above are replaced, but they must still be
            // read so the stream reaches the sprite count.
            int n = in.readUnsignedShort();
            for (int i = 0; i < n; i++) {
                Hinh h = new Hinh();
                h.o = in.readUnsignedByte(); h.kieu = in.readUnsignedByte();
                h.huong = in.readUnsignedByte(); h.lop = in.readUnsignedByte(); h.neo = in.readUnsignedByte();
                h.dx = in.readByte(); h.dy = in.readByte();
                h.rong = in.readUnsignedByte(); h.cao = in.readUnsignedByte();
                h.ax = in.readByte(); h.ay = in.readByte();
                // The & 1 keeps nho at 0 or 1, so it only picks the large or small slot of its
                // pair.
                h.nho = ver >= 2 ? in.readUnsignedByte() & 1 : 0; // v2: cờ bản nhỏ
                int k = h.rong * h.cao;
                h.px = new byte[k];
                // When rong*cao is odd, the low nibble of the last byte is dropped; 3×3 = 9 pixels
                // take 5 bytes.
                for (int j = 0; j < k; j += 2) { // 2 pixel 4-bit mỗi byte, nửa cao trước
                    int by = in.readUnsignedByte();
                    h.px[j] = (byte) (by >> 4);
                    if (j + 1 < k) h.px[j + 1] = (byte) (by & 0x0F);
                }
                // A sprite with an out-of-range key has still been fully read, so the stream stays
                // aligned, but it is dropped; a duplicate key overwrites the earlier sprite.
                if (h.o < 7 && h.kieu < 16 && h.huong < 3)
                    HINH[((h.o * 16 + h.kieu) * 3 + h.huong) * 2 + h.nho] = h;
            }
            if (ver >= 2) { // v2: bảng ngoại lệ ở cuối file
                int nNL = in.readUnsignedShort();
                for (int i = 0; i < nNL; i++) NGOAI_LE.put(new Integer(in.readUnsignedShort()),
                        new Integer(in.readUnsignedByte()));
            }
            return co = true;
        } catch (Throwable t) {
            return co = false;
        }
    }

    private static int rgb(DataInputStream in) throws IOException {
        return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
    }

    /** Sprite theo (ô, kiểu, hướng, nhỏ?); null nếu không có. Nhỏ rỗng → dùng hình to. */
    public static Hinh hinh(int o, int kieu, int huong, boolean nho) {
        // kieu 0 is never returned, even though loading stores it.
        if (!nap() || o < 0 || o >= 7 || kieu <= 0 || kieu >= 16
                || huong < 0 || huong > 2) return null;
        // For example, o=1, kieu=2, huong=1 gives ((16+2)*3+1)*2 = 110 for the large sprite, and
        // 111 for the small one.
        int g = ((o * 16 + kieu) * 3 + huong) * 2;
        if (nho) {
            Hinh n = HINH[g + 1];
            if (n != null) return n;
        }
        return HINH[g];
    }

    /** Cờ ngoại lệ (NL_*) của hh; 0 nếu không có. */
    public static int ngoaiLe(int hh) {
        if (!nap()) return 0;
        Object o = NGOAI_LE.get(new Integer(hh));
        return o == null ? 0 : ((Integer) o).intValue();
    }

    /** Elip màu rgb, alpha giảm dần từ tâm ra viền. Cache theo thông số. */
    public static Image elip(int w, int h, int rgb, int alpha) {
        String key = "e" + w + "," + h + "," + rgb + "," + alpha;
        Object o = ANH.get(key);
        if (o instanceof Image) return (Image) o;
        int vw = 2 * w + 1, vh = 2 * h + 1;
        int[] px = new int[vw * vh];
        int a2 = w * w, b2 = h * h;
        for (int py = 0; py < vh; py++) {
            long dy = py - h;
            for (int x = 0; x < vw; x++) {
                long dx = x - w;
                // r2 is the squared normalized distance scaled by 65536; 65536 is the rim.
                long r2 = dx * dx * 65536 / a2 + dy * dy * 65536 / b2;
                if (r2 >= 65536) continue;
                int cov = 256; // căn bậc hai nguyên bằng cách tăng dần
                // Ends as floor(sqrt(r2)), 0..255, so alpha fades linearly from the center. At
                // r2=16384 it gives cov=128, half of alpha.
                for (int i = 0; i * i <= r2; i++) cov = i;
                px[py * vw + x] = (((256 - cov) * alpha / 256) << 24) | (rgb & 0xFFFFFF);
            }
        }
        Image im;
        try { im = Image.createRGBImage(px, vw, vh, true); } catch (Throwable t) { return null; }
        if (ANH.size() > 400) ANH.clear(); // trần chống phình cache
        ANH.put(key, im);
        return im;
    }

    public static int mauBac(int bac, int tick) {
        // Checked before nap(), so tiers 10 and up get a color even when the file failed to load.
        if (bac >= 10) return cauVong(tick / 3); // từ 10: cầu vồng, đổi nấc mỗi 3 tick
        if (!nap() || bac < 0 || bac >= mauBac.length) return 0xFFFFFF;
        return mauBac[bac];
    }
    public static int cauVong(int phase) { // 6 nấc, vòng quanh tuần hoàn
        int[] m = {0xFF5050, 0xFFA030, 0xFFE840, 0x58E070, 0x50B8FF, 0xC070FF};
        // The double modulo keeps negative phases in range; -1 maps to 5.
        return m[((phase % 6) + 6) % 6];
    }
    public static String tenBac(int bac) {
        return nap() && bac >= 0 && bac < tenBac.length ? tenBac[bac] : "";
    }
    public static String tenHiem(int h) { return nap() && h >= 0 && h < tenHiem.length ? tenHiem[h] : ""; }
    public static int mauHiem(int h) { return nap() && h >= 0 && h < hiem.length ? hiem[h][2] : 0xFFFFFF; }

    /** Tên trang phục theo mã (1..); "" khi chưa nạp/ngoài dải. */
    public static String tenTrangPhuc(int tp) {
        return nap() && tp >= 1 && tp <= tenTrangPhuc.length ? tenTrangPhuc[tp - 1] : "";
    }

    /** Ảnh phóng to (scale×) của hình với màu hiếm (+ lấp lánh theo tick khi hiếm có viền động).
     *  Cỡ 1..4 cache trong Hinh, cỡ khác dùng cache chung. Hiếm ngoài dải → dùng hiếm 0. */
    public static Image anh(Hinh h, int hiem, boolean lat, int scale, int tick) {
        // The parameter hides the field, so the table is reached as PhuKien.hiem. nap() must
        // already have succeeded, because this method reads the tables without loading them.
        if (hiem < 0 || hiem >= PhuKien.hiem.length) hiem = 0;
        // Static-rim rarities fold every tick into slot 0, so they render only once.
        if (!DoHiemSinh.VIEN_DONG[hiem]) tick = 0; // viền tĩnh: không đổi theo tick
        int y = -1;
        if (scale >= 1 && scale <= 4) {
            // Each rarity has 32 slots. For example, hiem=1, flipped, scale 2, tick 5 gives
            // ((1*2+1)*4+1)*4+1 = 53.
            y = ((hiem * 2 + (lat ? 1 : 0)) * 4 + (scale - 1)) * 4 + (tick & 3);
            // A bumped global theAnh marks every per-sprite cache stale, and each one is rebuilt
            // lazily here.
            if (h.anhDa == null || h.theAnh != theAnh) {
                h.anhDa = new Image[PhuKien.hiem.length * 32];
                h.theAnh = theAnh;
            }
            if (h.anhDa[y] != null) return h.anhDa[y];
        }
        String key = null; // cỡ ngoài 1..4 → cache chung theo khóa chuỗi
        if (y < 0) {
            StringBuffer k = new StringBuffer(16);
            k.append(h.o).append(',').append(h.kieu).append(',').append(h.huong).append(',').append(h.nho).append(',').append(hiem).append(lat ? 'l' : 'n').append(scale).append(',').append(tick);
            key = k.toString(); Object o = ANH.get(key); if (o instanceof Image) return (Image) o;
        }
        // Both caches share one budget of 400 images. Clearing bumps the generation, so per-sprite
        // arrays are discarded without walking them.
        if (ANH.size() + soAnhDa > 400) {
            ANH.clear(); soAnhDa = 0; theAnh++; if (y >= 0) { h.anhDa = new Image[PhuKien.hiem.length * 32]; h.theAnh = theAnh; } // bỏ slot cũ
        }
        int sw = h.rong * scale, sh = h.cao * scale;
        int[] px = new int[sw * sh];
        int[] m = PhuKien.hiem[hiem];
        for (int r = 0; r < h.cao; r++) for (int c = 0; c < h.rong; c++) {
            // Flipping mirrors the sprite horizontally by reading each row from the right.
            int ci = h.px[r * h.rong + (lat ? h.rong - 1 - c : c)];
            if (ci == 0) continue;
            int rgb;
            if (ci <= 5) {
                // On an animated-rim rarity, color index 4 becomes the sparkle color chosen by
                // tick.
                rgb = (ci == 4 && DoHiemSinh.VIEN_DONG[hiem]) ? LAP_LANH[tick & 3] : m[ci - 1];
            } else rgb = coDinh[ci - 6 >= coDinh.length ? 0 : ci - 6];
            int v = rgb | 0xFF000000;
            for (int dr = 0; dr < scale; dr++)
                for (int dc = 0; dc < scale; dc++)
                    px[(r * scale + dr) * sw + c * scale + dc] = v;
        }
        Image im;
        try { im = Image.createRGBImage(px, sw, sh, true); } catch (Throwable t) { return null; }
        // soAnhDa counts only images stored in per-sprite caches, since ANH.size() covers the
        // rest.
        if (y >= 0) { h.anhDa[y] = im; soAnhDa++; return im; }
        ANH.put(key, im); return im;
    }

    /**
     * A one-entry cache: cos and sin are recomputed only when tp differs from the last call.
     */
    private static int tpDangTinh = -1, cosTp = 256, sinTp = 0;
    /**
     * Bẻ màu trang phục theo mã tp (>100 → skin tp-100 của TrangPhucVe; 1.. → bảng
     * trong file). Xoay hue bằng ma trận, trộn xám theo bão hòa%, nhân đậm/nhạt%,
     * rồi pha màu nhuộm theo cường độ và độ sáng pixel. Chỉ pixel có alpha > 0.
     * cos/sin của góc hue được giữ lại theo mã vừa tính.
     */
    public static void doiMauTrangPhuc(int[] px, int tp) {
        int m[];
        if (tp > 100) {              // 101+n = skin n
            m = TrangPhucVe.skin(tp - 100);
            if (m == null) return;
        } else {
            if (!nap() || tp < 1 || tp > trangPhuc.length) return;
            m = trangPhuc[tp - 1];
        }
        if (tpDangTinh != tp) {
            double r = m[0] * Math.PI / 180.0;
            cosTp = (int) (Math.cos(r) * 256.0);
            sinTp = (int) (Math.sin(r) * 256.0);
            tpDangTinh = tp;
        }
        final int huBaoHoa = m[1], dap = m[2], nuocR = m[3] >> 16 & 255,
            nuocG = m[3] >> 8 & 255, nuocB = m[3] & 255, nuoc = m[4];
        final int cosT = cosTp, sinT = sinTp;
        // hệ số ma trận xoay hue (×256)
        final int rr = (cosT * 179 + 19712 - sinT * 77) / 256,
                  rg = (38400 - cosT * 150 - sinT * 150) / 256,
                  rb = (sinT * 227 + 7424 - cosT * 29) / 256,
                  gr = (19712 - cosT * 77 + sinT * 36) / 256,
                  gg = (cosT * 106 + 38400 + sinT * 36) / 256,
                  gb = (7424 - cosT * 29 - sinT * 72) / 256,
                  br = (19712 - cosT * 77 - sinT * 179) / 256,
                  bg = (38400 - cosT * 150 + sinT * 150) / 256,
                  bb = (cosT * 227 + 7424 + sinT * 29) / 256;
        final boolean bienHue = m[0] != 0; // lệch hue 0: bỏ qua ma trận
        for (int i = 0; i < px.length; i++) {
            int a8 = px[i];
            // Fully transparent pixels are left unchanged.
            if (a8 >>> 24 == 0) continue;
            int c = a8, b2 = c & 0xFF, g2 = c >> 8 & 0xFF, r2 = c >> 16 & 0xFF;
            int r, g, b;
            if (bienHue) {
                b = r2 * br + g2 * bg + b2 * bb >> 8;
                r = rr * r2 + rg * g2 + rb * b2 >> 8;
                g = gr * r2 + gg * g2 + gb * b2 >> 8;
            } else { r = r2; g = g2; b = b2; }
            // trộn về xám theo bão hòa%
            int lum = r * 77 + g * 150 + b * 29 >> 8;
            r = lum + ((r - lum) * huBaoHoa) / 100;
            g = lum + ((g - lum) * huBaoHoa) / 100;
            b = lum + ((b - lum) * huBaoHoa) / 100;
            r = r * dap / 100; g = g * dap / 100; b = b * dap / 100; // đậm/nhạt
            // nhuộm màu: mức pha theo cường độ% và độ sáng pixel
            int t = nuoc * (lum + 64) / 320;
            r += (nuocR * lum / 255 - r) * t / 100;
            g += (nuocG * lum / 255 - g) * t / 100;
            b += (nuocB * lum / 255 - b) * t / 100;
            // Saturation or brightness above 100% can push a channel outside 0..255.
            if (r < 0) r = 0; else if (r > 255) r = 255;
            if (g < 0) g = 0; else if (g > 255) g = 255;
            if (b < 0) b = 0; else if (b > 255) b = 255;
            // The original alpha is kept, and only RGB is replaced.
            px[i] = (a8 & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
    }
}
