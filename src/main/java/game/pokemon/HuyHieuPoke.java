package game.pokemon;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Avatar Pokémon trong ô huy hiệu tròn: lấy khung đầu của body, cắt theo vùng điểm ảnh không trong suốt,
 * thu phóng vào hình tròn nền màu theo hệ. Body không lấy được thì không vẽ.
 */
public final class HuyHieuPoke {
    private HuyHieuPoke() {}

    /** Các id có hệ trong bảng (đã sắp tăng dần); HE[i] là hệ của DEX[i]. */
    private static final short[] DEX = {
       1,2,3,4,5,6,7,8,9,10,12,13,18,19,23,24,25,26,27,29,35,36,37,41,42,43,44,45,46,47,48,52,53,58,59,68,69,
       72,76,77,78,83,85,92,93,94,99,104,105,112,113,115,120,121,123,127,128,129,130,131,133,134,135,136,
       143,144,145,146,147,148,149,159,160,163,164,165,168,169,172,173,178,179,185,190,194,195,196,197,214,
       217,219,221,225,227,234,243,244,245,249,250,255,256,257,261,262,269,270,276,279,282,286,288,297,302,
       304,305,306,309,310,318,319,321,322,323,324,326,330,333,334,335,336,337,340,342,343,344,346,348,
       352,353,354,355,356,357,359,361,362,363,365,370,371,372,373,375,376,382,383,384,385,393,399,401,402,
       404,405,417,423,428,436,437,448,451,453,454,460,470,471,473,477,491,496,497,498,510,536,537,543,544,
       545,552,559,560,562,585,596,607,615,627,628,637,667,681,700,709,711,739,750,781,831,896,897,901};
    /**
     * HE must stay aligned entry for entry with DEX; an id whose index falls past the end of HE
     * gets type 0.
     */
    private static final byte[] HE = {
       4,4,4,1,1,1,2,2,2,11,11,11,0,0,7,7,3,3,8,7,17,17,1,7,7,4,4,4,11,11,11,0,0,1,1,6,4,2,12,1,1,0,0,13,13,13,2,8,8,8,0,
       0,2,2,11,11,0,2,2,2,0,2,3,1,0,5,3,1,14,14,14,2,2,0,0,11,11,7,3,17,10,3,12,0,2,2,10,15,11,0,1,5,5,16,0,
       3,1,2,10,1,1,1,1,15,15,11,2,0,2,10,4,0,6,15,16,16,16,3,3,2,2,2,1,1,1,10,8,0,14,0,7,12,2,2,8,8,12,12,
       0,13,13,13,13,4,15,5,5,5,5,2,14,14,14,16,16,2,8,14,16,2,0,11,11,3,3,3,2,0,16,16,6,7,7,7,4,4,5,5,
       13,15,4,4,1,15,2,2,11,11,11,8,15,15,13,0,11,13,5,0,0,11,1,16,17,13,13,6,8,13,0,5,13,8};

    /** Hệ của id (tìm nhị phân trong DEX); không có thì 0. */
    public static int he(int id) {
        int lo = 0, hi = DEX.length - 1;
        while (lo <= hi) { int m = (lo + hi) >> 1, v = DEX[m];
            if (v == id) return m < HE.length ? HE[m] : 0; if (v < id) lo = m + 1; else hi = m - 1; }
        return 0;
    }

    /** Vẽ avatar tròn cỡ px tâm (ox,oy). Ảnh được đệm theo khoá id/loại/cỡ; không có ảnh -> false. */
    public static boolean ve(Graphics g, int id, boolean thuong, int ox, int oy, int px) {
        if (id <= 0 || px < 8) return false;
        // The key holds id, the shiny flag and the size, for example "hh/25s/32", so each variant
        // is cached separately.
        String kh = new StringBuffer("hh/").append(id).append(thuong?"s/":"/").append(px).toString();
        Object o=PokeBody.demLay(kh); Image img=o instanceof Image?(Image)o:null;
        // chưa có trong đệm: tạo rồi lưu lại, kể cả khi tạo không được (null)
        if (o==null){ try { img=tao(id,thuong,px); } catch(OutOfMemoryError e){ PokeBody.xoaBoDem(); }
            catch(Throwable e){} PokeBody.demDat(kh,img); }
        if (img == null) return false;
        g.drawImage(img, ox, oy, 3);
        return true;
    }

    /** Tạo ảnh avatar px×px: nền tròn theo màu hệ, body cắt theo vùng không trong suốt rồi thu phóng vào giữa. */
    private static Image tao(int id, boolean thuong, int px) {
        PokeBody pb = PokeBody.lay(id, thuong);
        if (pb == null) return null;
        Image atlas = pb.anhDung(); if (atlas == null) return null;
        PokeDongTac ml = pb.dl.layDongTac(0);
        int fw = ml.rongKhung, fh = ml.caoKhung;   // khung đầu của body trong atlas
        // The first frame must fit inside the atlas, otherwise getRGB would throw.
        if (fw <= 0 || fh <= 0 || ml.xAtlas + fw > atlas.getWidth() || ml.yAtlas + fh > atlas.getHeight()) return null;
        int[] px0 = new int[fw * fh];
        atlas.getRGB(px0, 0, fw, ml.xAtlas, ml.yAtlas, fw, fh);
        // vùng bao các điểm ảnh có alpha >= 128
        int xM = fw, yM = fh, xX = -1, yX = -1;
        for (int y = 0; y < fh; y++) for (int x = 0; x < fw; x++)
            if (((px0[y * fw + x] >>> 24)) >= 128) { if(x<xM)xM=x; if(x>xX)xX=x; if(y<yM)yM=y; if(y>yX)yX=y; }
        // A frame with no pixel at alpha >= 128 gives no avatar.
        if (xX < 0) return null;
        int srcW = xX - xM + 1, srcH = yX - yM + 1;
        // body cao hơn rộng: chỉ lấy phần trên, cao ít nhất 3/5 và không nhỏ hơn bề rộng
        int bodyH = srcH;
        // Example: src 20x50 gives 50*3/5=30, which is at least 20, so bodyH=30 and only the top
        // 30 rows are used.
        if (srcH > srcW) { bodyH = srcH * 3 / 5; if (srcW > bodyH) bodyH = srcW; if (bodyH > srcH) bodyH = srcH; }
        int bodyW = srcW > bodyH ? srcW : bodyH;
        // This is 8.8 fixed point: 23552/100 is about 235.5, roughly 0.92*256, so the body fills
        // about 92% of (px-4). The cap of 512 limits it to 2x.
        int factor = ((px - 4) * 23552/100) / bodyW;   // hệ số thu phóng dạng 8.8, tối đa gấp 2
        if (factor > 512) factor = 512;
        int outW = (srcW * factor) >> 8, outH = (bodyH * factor) >> 8;
        if (outW < 1) outW = 1; if (outH < 1) outH = 1;
        // A cropped body is moved down 1 px.
        int ox0 = (px - outW) / 2, oy0 = (px - outH) / 2 + (bodyH < srcH ? 1 : 0);

        int hue = KieuO.mauHe(he(id));
        int mauNen = tron(hue, 0xFFFFFF, 110);   // nền sáng phía trên
        int mauToi = tron(hue, 0x000000, 70);    // nền tối phía dưới
        int mauVien = tron(hue, 0x101828, 150);  // viền
        int[] out = new int[px * px];
        // Distances use doubled coordinates from the centre, so d2 is compared with (2r)^2:
        // outside px*px is transparent and from (px-2)^2 up is the border.
        int c2 = px - 2, R2 = c2 * c2, RMepSang = (px - 3) * (px - 3);
        for (int y = 0; y < px; y++) {   // toạ độ nhân đôi tính từ tâm
            int dy = y * 2 + 1 - px;
            for (int x = 0; x < px; x++) {
                int dx = x * 2 + 1 - px, d2 = dx * dx + dy * dy;
                if (d2 >= px * px) { out[y * px + x] = 0; continue; }
                if (d2 >= R2) { out[y*px+x] = mauVien | 0xFF000000; continue; }
                int mau = tron(mauNen, mauToi, (y * 256) / px);   // chuyển màu theo chiều dọc
                if (d2 >= RMepSang && dy < 0) mau = tron(mau, 0xFFFFFF, 90);  // mép trên sáng
                int hx = x * 2 + 1 - px * 2 / 3, vy = y * 2 + 1 - px * 2 / 3;
                // The highlight is a disc centred at 1/3 of px with a radius of about px/3, kept
                // only on the upper half.
                if (hx * hx + vy * vy < (px * px) / 9 && dy < 0) mau = tron(mau, 0xFFFFFF, 70);
                out[y * px + x] = mau | 0xFF000000;
            }
        }
        for (int tx = 0; tx < outH; tx++) {   // lấy mẫu gần nhất từ vùng body
            // The source is sampled as (tx<<8)/factor, the inverse of the 8.8 scale, and clamped
            // so it never reads below the crop.
            int sy = yM + ((tx << 8) / factor); if (sy > yM + bodyH - 1) sy = yM + bodyH - 1;
            int yDst = oy0 + tx; if (yDst < 0 || yDst >= px) continue;
            int dy2 = yDst * 2 + 1 - px;
            for (int tyy = 0; tyy < outW; tyy++) {
                int sxx = xM + ((tyy << 8) / factor); if (sxx > xM + srcW - 1) sxx = xM + srcW - 1;
                int xDst = ox0 + tyy; if (xDst < 0 || xDst >= px) continue;
                int dx = xDst * 2 + 1 - px;
                if (dx * dx + dy2 * dy2 >= R2) continue;   // chỉ vẽ bên trong viền
                int sp = px0[sy * fw + sxx], sa = sp >>> 24;
                if (sa < 64) continue;   // bỏ điểm gần trong suốt
                int di = yDst * px + xDst, mau2;
                // Alpha from 64 to 191 is blended with the background by the alpha value; 192 and
                // above is copied as opaque.
                if (sa >= 192) mau2 = sp | 0xFF000000;
                else mau2 = tron(out[di] & 0xFFFFFF, sp & 0xFFFFFF, sa) | 0xFF000000;
                out[di] = mau2;
            }
        }
        return Image.createRGBImage(out, px, px, true);
    }

    private static int tron(int a, int b, int t) {
        int ar=(a>>16)&0xFF, ag=(a>>8)&0xFF, ab=a&0xFF, br=(b>>16)&0xFF, bg=(b>>8)&0xFF, bb=b&0xFF;
        // t is out of 256: 0 gives a and 256 gives b. Each channel is mixed separately and no
        // alpha is carried.
        return (ar+(((br-ar)*t)>>8))<<16|(ag+(((bg-ag)*t)>>8))<<8|(ab+(((bb-ab)*t)>>8));
    }
}
