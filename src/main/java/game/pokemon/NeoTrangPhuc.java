/*
 * Derives anchor points from an ARGB bitmap held as a row-major int array, where a pixel counts as
 * opaque when its alpha is at least 0x80. tinh starts at a point offset from (anX, anY) and
 * measures the opaque run on that row. It then takes the median top edge of the columns above that
 * run and searches a box for up to two small dark clusters. Next it finds the narrowest run below
 * and the lowest opaque row, and writes fifteen values relative to the anchor into ra. tinhLoai
 * sets the static pmdDex for a single tinh call, so that DAT_TAY rows can replace the top, centre
 * and span. soMat, MAT_DIEM and ghiMat are static too, so their state carries from one call to the
 * next.
 */
package game.pokemon;

/**
 * Suy diem neo trong bitmap sprite de dat trang phuc.
 */
public final class NeoTrangPhuc {
    /**
     * Sentinel for an absent value; tinh writes it to ra[4] and ra[5] when no dark cluster was
     * picked.
     */
    public static final int KHONG = -9999;
    /**
     * Indices 0 to 14 name the slots tinh fills in ra, each relative to anX or anY; CO_Y and
     * LUNG_Y both receive the same row.
     */
    public static final int DINH_Y = 0;
    public static final int DAU_X = 1;
    public static final int DAU_TRAI = 2;
    public static final int DAU_PHAI = 3;
    public static final int MAT_Y = 4;
    public static final int MAT_TREN = 5;
    public static final int CO_X = 6;
    public static final int CO_Y = 7;
    public static final int LUNG_X = 8;
    public static final int LUNG_Y = 9;
    public static final int EO_Y = 10;
    public static final int THAN_TRAI = 11;
    public static final int THAN_PHAI = 12;
    public static final int DAY_Y = 13;
    public static final int MU_SAU = 14;
    /**
     * Count of output slots, so ra must hold at least this many ints or the last write in tinh
     * throws.
     */
    public static final int SO = 15;

    /** Moi dong: {pmdDex, huong, lech Y, lech X, be rong dau}. */
    static final int[][] DAT_TAY = {
            {1, 0, 7, 1, 14},
            {1, 2, -1, 2, 8},
            {2, 0, 8, 1, 12},
            {2, 2, 5, -9, 8},
            {3, 0, 11, 0, 14},
            {3, 2, 3, 3, 9}
    };

    /** Moi dong: {monId, anh, huong} can an mu. */
    public static final int[][] AN_MU = {
            {1, 3, 2},
            {1, 3, 3},
            {2, 3, 2},
            {2, 5, 2},
            {567, 0, 1},
            {567, 1, 1},
            {567, 2, 1},
            {567, 3, 1},
            {662, 1, 1},
            {740, 4, 0},
            {740, 4, 1}
    };

    /**
     * Holds (x, y) pairs relative to the anchor at even and odd slots, 128 pairs at most; tinh
     * records at most two pairs per call.
     */
    public static final int[] MAT_DIEM = new int[256];
    /**
     * Reset to zero at the start of every tinh call, so entries past 2*soMat are left over from
     * earlier calls.
     */
    public static int soMat;
    /**
     * When true, tinh copies each picked cluster centre into MAT_DIEM; when false, soMat stays
     * zero.
     */
    public static boolean ghiMat;
    /** Cac pmdDex dung neo DAT_TAY trong tinhLoai. */
    public static final int[] DAU_DUOI_VAT = {
            1,
            2,
            3
    };

    /**
     * Nonzero only during tinhLoai; no DAT_TAY row has id 0, so a direct tinh call never gets a
     * table override.
     */
    static int pmdDex;

    private NeoTrangPhuc() {
    }

    /**
     * Linear scan returning the first row whose first two entries match, or null; the caller
     * receives the table's own row array.
     */
    static int[] datTay(int monId, int huong) {
        for (int i = 0; i < DAT_TAY.length; i++) {
            if (DAT_TAY[i][0] == monId && DAT_TAY[i][1] == huong) {
                return DAT_TAY[i];
            }
        }
        return null;
    }

    /**
     * True only when all three values match one AN_MU row exactly; an id absent from the table
     * always gives false.
     */
    public static boolean anMu(int monId, int anh, int huong) {
        for (int i = 0; i < AN_MU.length; i++) {
            if (AN_MU[i][0] == monId && AN_MU[i][1] == anh
                    && AN_MU[i][2] == huong) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs tinh with layVai true only for ids in DAU_DUOI_VAT, with pmdDex holding the id so the
     * DAT_TAY lookup inside tinh can see it.
     */
    public static void tinhLoai(int monId, int[] pixel, int rong, int cao,
                                int anX, int anY, int[] mep, int huong,
                                int[] ra) {
        pmdDex = monId;
        try {
            tinh(pixel, rong, cao, anX, anY, mep, huong,
                    dauDuoiVat(monId), ra);
        } finally {
            // Reset in finally, so an exception from tinh, for example from a short ra, does not
            // leave the id set for later direct calls.
            pmdDex = 0;
        }
    }

    public static boolean dauDuoiVat(int monId) {
        for (int i = 0; i < DAU_DUOI_VAT.length; i++) {
            if (DAU_DUOI_VAT[i] == monId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ghi cac neo vao ra theo chi so DINH_Y..MU_SAU, toa do tuong doi voi
     * (anX, anY).
     */
    public static void tinh(int[] pixel, int rong, int cao, int anX,
                            int anY, int[] mep, int huong, int[] ra) {
        // Delegates with layVai false, so ra[14] is always 0 and DAT_TAY is never consulted.
        tinh(pixel, rong, cao, anX, anY, mep, huong, false, ra);
    }

    /**
     * Expects rong*cao pixels and at least seven mep entries. mep[0] and mep[1] place the start
     * point, mep[2] is read only with a DAT_TAY row, and mep[6] bounds the narrow-run scan. huong
     * 1 skips the dark-cluster search, while 2 and 3 shift lungX in opposite directions.
     */
    public static void tinh(int[] pixel, int rong, int cao, int anX,
                            int anY, int[] mep, int huong, boolean layVai,
                            int[] ra) {
        // Cleared first, so recording starts over even when no cluster is found.
        soMat = 0;
        int tamX = anX + mep[0];
        int tamY = anY + mep[1];
        // A transparent start point moves to the nearest opaque pixel; on a fully transparent
        // bitmap it stays where it is.
        if (!dac(pixel, rong, cao, tamX, tamY)) {
            int[] xy = ganNhat(pixel, rong, cao, tamX, tamY);
            tamX = xy[0];
            tamY = xy[1];
        }
        int trai = tamX;
        while (dac(pixel, rong, cao, trai - 1, tamY)) {
            trai--;
        }
        int phai = tamX;
        while (dac(pixel, rong, cao, phai + 1, tamY)) {
            phai++;
        }
        // Diem ngay ngoai hang ban dau, giu lai truoc khi trai/phai doi
        int ngoaiTrai = trai - 1;
        int ngoaiPhai = phai + 1;
        int rong1 = phai - trai + 1;
        // Runs wider than 4 pixels lose one pixel at each end before the column scan; for example,
        // run 10..19 scans columns 11..18.
        int bien = rong1 > 4 ? 1 : 0;
        int dinhTrai = trai + bien;
        int dinhPhai = phai - bien;
        if (dinhPhai < dinhTrai) {
            dinhTrai = tamX;
            dinhPhai = tamX;
        }
        int n = dinhPhai - dinhTrai + 1;
        int[] dinhCot = new int[n];
        // Climbs from tamY while the pixel above is opaque, so each value is the top of the
        // unbroken stretch, not the topmost opaque pixel in the column.
        for (int x = dinhTrai; x <= dinhPhai; x++) {
            int y = tamY;
            while (dac(pixel, rong, cao, x, y - 1)) {
                y--;
            }
            dinhCot[x - dinhTrai] = y;
        }
        sap(dinhCot);
        // For an even count this takes the upper of the two middle values; for example, tops
        // {3,5,6,9} give 6.
        int dinh = dinhCot[n / 2];
        int giua = (trai + phai) / 2;
        int yDauBd = dinh + 1;
        // Rows dinh+1 to at most dinh+4, never past tamY; for example, dinh 10 and tamY 20 give
        // rows 11..14.
        int yDauKt = Math.max(yDauBd, Math.min(tamY, dinh + 4));
        int daiBd = giua;
        int daiKt = daiBd;
        // Among those rows where column giua is opaque, keeps the widest run through giua; on a
        // tie the earlier row wins.
        for (int y = yDauBd; y <= yDauKt; y++) {
            if (!dac(pixel, rong, cao, giua, y)) {
                continue;
            }
            int xa = giua;
            while (dac(pixel, rong, cao, xa - 1, y)) {
                xa--;
            }
            int xb = giua;
            while (dac(pixel, rong, cao, xb + 1, y)) {
                xb++;
            }
            if (xb - xa > daiKt - daiBd) {
                daiBd = xa;
                daiKt = xb;
            }
        }
        // The run is replaced only if the widest one found spans at least three pixels.
        if (daiKt - daiBd >= 2) {
            trai = daiBd;
            phai = daiKt;
        }
        // Clamps the span so it never reaches more than one pixel past the original run on row
        // tamY.
        int daVaiBd = Math.max(trai, ngoaiTrai);
        int daVaiKt = Math.min(phai, ngoaiPhai);
        int yMep = Math.min(yDauBd, cao - 1);
        int voTrai = giua;
        while (voTrai - 1 >= daVaiBd
                && dac(pixel, rong, cao, voTrai - 1, yMep)) {
            voTrai--;
        }
        int voPhai = giua;
        while (voPhai + 1 <= daVaiKt
                && dac(pixel, rong, cao, voPhai + 1, yMep)) {
            voPhai++;
        }
        int voX = (voTrai + voPhai) / 2;
        // Three quarters of the span width below dinh, but never above tamY; for example, dinh 10
        // and span 12 give 19, raised to 20 when tamY is 20.
        int voY = Math.max(tamY, dinh + (daVaiKt - daVaiBd) * 3 / 4);
        int bmY = KHONG;
        int tongMuY = 0;
        int cacMu = 0;
        if (huong != 1) {
            int bdX = Math.max(0, daVaiBd - 1);
            int ktX = Math.min(rong - 1, daVaiKt + 1);
            int bdY = Math.max(0, yDauBd);
            int ktY = Math.min(cao - 1, voY);
            int w = ktX - bdX + 1;
            int h = ktY - bdY + 1;
            if (w > 0 && h > 0) {
                int sl = w * h;
                boolean[] mu = new boolean[sl];
                for (int y = bdY; y <= ktY; y++) {
                    for (int x = bdX; x <= ktX; x++) {
                        int c = dac(pixel, rong, cao, x, y)
                                ? pixel[y * rong + x] : 0;
                        int i = (y - bdY) * w + (x - bdX);
                        // A candidate is nonzero, has luminance of at most 48 and channel spread
                        // of at most 60, and has all four direct neighbours opaque, so outline
                        // pixels never qualify.
                        mu[i] = c != 0 && sangDo(c) <= 48
                                && bao(c) <= 60
                                && dac(pixel, rong, cao, x - 1, y)
                                && dac(pixel, rong, cao, x + 1, y)
                                && dac(pixel, rong, cao, x, y - 1)
                                && dac(pixel, rong, cao, x, y + 1);
                    }
                }
                int[] quet = new int[sl];
                // Room for 16 accepted clusters of six ints each: count, mean x, mean y, min y,
                // min x, max x.
                int[] nhom = new int[96];
                int so = 0;
                // Each remaining candidate seeds an 8-connected flood fill that uses quet as a
                // queue; filled pixels are cleared in mu, so no pixel joins two clusters.
                for (int bd = 0; bd < sl && so < 16; bd++) {
                    if (!mu[bd]) {
                        continue;
                    }
                    quet[0] = bd;
                    mu[bd] = false;
                    int dem = 0;
                    int read = 0;
                    int write = 1;
                    int minX = 9999;
                    int maxX = -1;
                    int minY = 9999;
                    int maxY = -1;
                    int tongX = 0;
                    int tongY = 0;
                    boolean cham = false;
                    while (read < write) {
                        int i = quet[read++];
                        int x = bdX + i % w;
                        int y = bdY + i / w;
                        dem++;
                        tongX += x;
                        tongY += y;
                        minX = Math.min(minX, x);
                        maxX = Math.max(maxX, x);
                        minY = Math.min(minY, y);
                        maxY = Math.max(maxY, y);
                        // A cluster qualifies only if some member has a bright opaque pixel within
                        // its 5x5 block.
                        if (!cham && coSangGan(pixel, rong, cao, x, y)) {
                            cham = true;
                        }
                        for (int oy = -1; oy <= 1; oy++) {
                            for (int ox = -1; ox <= 1; ox++) {
                                int nx = x + ox - bdX;
                                int ny = y + oy - bdY;
                                if (nx < 0 || ny < 0 || nx >= w
                                        || ny >= h) {
                                    continue;
                                }
                                int j = ny * w + nx;
                                if (mu[j]) {
                                    mu[j] = false;
                                    quet[write++] = j;
                                }
                            }
                        }
                    }
                    int rTho = maxX - minX + 1;
                    int cTho = maxY - minY + 1;
                    // Drops clusters with no such neighbour, more than 14 pixels, width over 4,
                    // height over 5, or thin lines; a 1x4 column is dropped, while a 2x2 block
                    // passes.
                    if (!cham || dem > 14 || rTho > 4 || cTho > 5
                            || (dem >= 3 && (rTho == 1 || cTho == 1)
                            && Math.max(rTho, cTho) >= 4)) {
                        continue;
                    }
                    int o = so * 6;
                    nhom[o] = dem;
                    nhom[o + 1] = tongX / dem;
                    nhom[o + 2] = tongY / dem;
                    nhom[o + 3] = minY;
                    nhom[o + 4] = minX;
                    nhom[o + 5] = maxX;
                    so++;
                }
                // Picks at most two clusters, each time the unused one nearest the start point.
                for (int lan = 0; lan < 2 && so > 0; lan++) {
                    long diem = Long.MAX_VALUE;
                    int bestI = -1;
                    for (int i = 0; i < so; i++) {
                        int o = i * 6;
                        if (nhom[o] == 0) {
                            continue;
                        }
                        long dx = nhom[o + 1] - tamX;
                        long dy = nhom[o + 2] - tamY;
                        // Vertical distance counts double: a cluster 3 pixels to the right scores
                        // 9, one 3 pixels below scores 18.
                        long d = dx * dx + dy * dy * 2;
                        if (d < diem) {
                            diem = d;
                            bestI = i;
                        }
                    }
                    if (bestI < 0) {
                        break;
                    }
                    // A second pick whose mean row differs from the first pick's by more than 3 is
                    // rejected, and the loop ends.
                    if (lan == 1 && bmY != KHONG
                            && Math.abs(nhom[bestI * 6 + 2]
                            - tongMuY / Math.max(1, cacMu)) > 3) {
                        break;
                    }
                    // bmY keeps the smallest min y among the picked clusters.
                    if (bmY == KHONG || nhom[bestI * 6 + 3] < bmY) {
                        bmY = nhom[bestI * 6 + 3];
                    }
                    int cxMu = nhom[bestI * 6 + 1];
                    tongMuY += nhom[bestI * 6 + 2];
                    cacMu++;
                    // Recording stops once MAT_DIEM is full.
                    if (ghiMat && soMat < MAT_DIEM.length / 2) {
                        MAT_DIEM[soMat * 2] = cxMu - anX;
                        MAT_DIEM[soMat * 2 + 1] = nhom[bestI * 6 + 2] - anY;
                        soMat++;
                    }
                    // Zeroing the count marks the cluster as used for the next pass.
                    nhom[bestI * 6] = 0;
                }
            }
        }
        int matY = cacMu > 0 ? tongMuY / cacMu : KHONG;
        int neoLayVai = 0;
        if (layVai) {
            // huong 3 reuses the huong 2 table rows with the horizontal offset mirrored; huong 1
            // never looks up a row.
            int[] neo = huong == 1 ? null : datTay(pmdDex, huong == 3 ? 2 : huong);
            if (neo != null) {
                int dx = neo[3];
                if (huong == 3) {
                    dx = -dx;
                }
                // The table supplies the top, centre and span; for example, row {1, 0, 7, 1, 14}
                // with anX 50 and mep[0] 0 gives voX 51 and span 44..57.
                dinh = anY + mep[2] + neo[2];
                voX = anX + mep[0] + dx;
                int beVai = neo[4];
                daVaiBd = voX - beVai / 2;
                daVaiKt = beVai + daVaiBd - 1;
                // A picked cluster starting above dinh-1 cancels both cluster results; otherwise
                // dinh is moved up to stay at least two rows above bmY.
                if (bmY != KHONG && bmY < dinh - 1) {
                    matY = KHONG;
                    bmY = KHONG;
                } else if (bmY != KHONG && dinh > bmY - 2) {
                    dinh = bmY - 2;
                }
            } else if (huong == 1) {
                // For huong 1 with layVai, dinh is pushed down to within two rows of tamY, and
                // ra[14] becomes 1.
                dinh = Math.max(dinh, tamY - 2);
                neoLayVai = 1;
            }
        }
        int yCo = anY + mep[6];
        // The scan starts one row below tamY, or below matY+2 if that is lower, and ends at mep[6]
        // below the anchor or at the bitmap bottom.
        int bdCo = Math.max(tamY, matY != KHONG ? matY + 2 : tamY) + 1;
        int ktCo = Math.max(bdCo, yCo);
        int rongVai = daVaiKt - daVaiBd + 1;
        int coY = KHONG;
        int coTrai = daVaiBd;
        int coPhai = daVaiKt;
        int rongCo = 9999;
        // Measures the opaque run nearest voX in each row; a later row replaces the best only when
        // it is at least two pixels narrower.
        for (int y = bdCo; y <= ktCo && y < cao; y++) {
            int x = timDac(pixel, rong, cao, voX, y);
            if (x < 0) {
                continue;
            }
            int xa = x;
            while (dac(pixel, rong, cao, xa - 1, y)) {
                xa--;
            }
            int xb = x;
            while (dac(pixel, rong, cao, xb + 1, y)) {
                xb++;
            }
            int w = xb - xa + 1;
            if (w < rongCo - 1) {
                rongCo = w;
                coY = y;
                coTrai = xa;
                coPhai = xb;
            }
        }
        // The scan result is discarded if nothing was found, if it still covers 85% of the span,
        // or if it fell on the last row; for example, span 14 rejects runs of 11 or more.
        if (coY == KHONG || rongCo >= rongVai * 85 / 100 || coY >= ktCo) {
            int bd = matY != KHONG ? matY : tamY;
            // As far below the base row as the base row lies below dinh, at least 3, capped at
            // ktCo; for example, matY 18 and dinh 10 give 26 before the cap.
            coY = Math.min(ktCo, bd + Math.max(3,
                    bd - dinh));
            int x = timDac(pixel, rong, cao, voX, coY);
            if (x >= 0) {
                coTrai = x;
                while (dac(pixel, rong, cao, coTrai - 1, coY)) {
                    coTrai--;
                }
                coPhai = x;
                while (dac(pixel, rong, cao, coPhai + 1, coY)) {
                    coPhai++;
                }
            } else {
                coTrai = daVaiBd;
                coPhai = daVaiKt;
            }
        }
        // Keeps the row at least three below dinh, using matY+2 or dinh+5 as the preferred depth
        // limited by mep[6].
        if (coY <= dinh + 2) {
            int duoi = Math.max(bdCo, matY != KHONG ? matY + 2 : dinh + 5);
            coY = Math.min(duoi, Math.max(dinh + 3, anY + mep[6]));
            if (coY <= dinh + 2) {
                coY = dinh + 3;
            }
        }
        int coX = (coTrai + coPhai) / 2;
        int lungX = coX;
        // Shifts lungX by a quarter of the run width, right for huong 2 and left for huong 3.
        if (huong == 2) {
            lungX += (coPhai - coTrai) / 4;
        } else if (huong == 3) {
            lungX -= (coPhai - coTrai) / 4;
        }

        // Hang thap nhat con diem dac, khong len tren coY
        int yDay = cao - 1;
        // Scans up from the bottom for the lowest row with any opaque pixel, stopping at coY.
        while (true) {
            if (yDay <= coY) {
                yDay = coY;
                break;
            }
            boolean chamMep = false;
            for (int x = 0; x < rong && !chamMep; x++) {
                chamMep = dac(pixel, rong, cao, x, yDay);
            }
            if (chamMep) {
                break;
            }
            yDay--;
        }
        // Halfway between coY and yDay, but at least one row below coY.
        int dayY = Math.max(coY + 1, (coY + yDay) / 2);
        ra[0] = dinh - anY;
        ra[1] = voX - anX;
        ra[2] = daVaiBd - anX;
        ra[3] = daVaiKt - anX;
        ra[4] = matY == KHONG ? KHONG : matY - anY;
        ra[5] = bmY == KHONG ? KHONG : bmY - anY;
        ra[6] = coX - anX;
        ra[7] = coY - anY;
        ra[8] = lungX - anX;
        ra[9] = coY - anY;
        ra[10] = dayY - anY;
        ra[11] = coTrai - anX;
        ra[12] = coPhai - anX;
        ra[13] = yDay - anY;
        ra[14] = neoLayVai;
    }

    /**
     * In bounds and alpha of at least 0x80; the unsigned shift keeps the alpha byte positive.
     */
    static boolean dac(int[] pixel, int rong, int cao, int x, int y) {
        return x >= 0 && y >= 0 && x < rong && y < cao
                && pixel[y * rong + x] >>> 24 >= 0x80;
    }

    /**
     * Searches outward from x, checking left before right at each distance, and returns -1 when
     * nothing is found within rong-1 pixels.
     */
    static int timDac(int[] pixel, int rong, int cao, int x, int y) {
        for (int d = 0; d < rong; d++) {
            if (dac(pixel, rong, cao, x - d, y)) {
                return x - d;
            }
            if (dac(pixel, rong, cao, x + d, y)) {
                return x + d;
            }
        }
        return -1;
    }

    /**
     * Checks only the border of each square ring, top row first, so the result is nearest in
     * Chebyshev distance, with ties going to the first one scanned.
     */
    static int[] ganNhat(int[] pixel, int rong, int cao, int x, int y) {
        for (int r = 1; r < Math.max(rong, cao); r++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    if (Math.abs(dx) != r && Math.abs(dy) != r) {
                        continue;
                    }
                    int tx = x + dx;
                    int ty = y + dy;
                    if (dac(pixel, rong, cao, tx, ty)) {
                        return new int[]{tx, ty};
                    }
                }
            }
        }
        return new int[]{x, y};
    }

    /**
     * In-place ascending insertion sort.
     */
    static void sap(int[] a) {
        for (int i = 1; i < a.length; i++) {
            int v = a[i];
            int j = i - 1;
            while (j >= 0 && a[j] > v) {
                a[j + 1] = a[j];
                j--;
            }
            a[j + 1] = v;
        }
    }

    static int sangDo(int rgb) {
        int r = rgb >> 16 & 0xff;
        int g = rgb >> 8 & 0xff;
        int b = rgb & 0xff;
        // The weights sum to 256, so the result lies in 0..255; white gives 255.
        return (r * 77 + g * 150 + b * 29) >> 8;
    }

    static int bao(int rgb) {
        int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
    }

    /** Sac do 0..359, -1 neu mau xam. */
    static int sac(int rgb) {
        int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
        int lon = Math.max(r, Math.max(g, b));
        int nho = Math.min(r, Math.min(g, b));
        if (lon == nho) return -1;
        int h;
        int c = lon - nho;
        // Integer hue with truncating division; for example, (255, 0, 128) gives -30, which wraps
        // to 330.
        if (lon == r) h = 60 * (g - b) / c;
        else if (lon == g) h = 120 + 60 * (b - r) / c;
        else h = 240 + 60 * (r - g) / c;
        return h < 0 ? h + 360 : h;
    }

    static boolean cungSac(int rgb, int target) {
        int h = sac(rgb);
        if (h < 0 || bao(rgb) < 24 || sangDo(rgb) < 55) return false;
        int gap = Math.abs(h - target);
        // The gap is measured around the circle, so 350 and 10 differ by 20.
        return Math.min(gap, 360 - gap) <= 26;
    }

    /** BFS vung da cung sac quanh (nx, ny). */
    static int[] vungDa(int[] pixel, int rong, int cao, int nx, int ny) {
        // Scans squares of radius 0..3 around (nx, ny), rescanning inner cells, and seeds at the
        // first opaque coloured pixel with spread of at least 24 and luminance of at least 70.
        int hat = -1;
        for (int r = 0; r <= 3 && hat < 0; r++) {
            for (int y = -r; y <= r && hat < 0; y++) {
                for (int x = -r; x <= r && hat < 0; x++) {
                    int xx = nx + x, yy = ny + y;
                    if (!dac(pixel, rong, cao, xx, yy)) continue;
                    int p = yy * rong + xx;
                    if (sac(pixel[p]) >= 0 && bao(pixel[p]) >= 24
                            && sangDo(pixel[p]) >= 70) hat = p;
                }
            }
        }
        if (hat < 0) return null;
        int goc = sac(pixel[hat]);
        boolean[] nhin = new boolean[rong * cao];
        int[] qu = new int[rong * cao];
        qu[0] = hat;
        nhin[hat] = true;
        int dau = 0, dit = 1, y0 = hat / rong;
        while (dau < dit) {
            int p = qu[dau++];
            int x = p % rong, y = p / rong;
            if (y < y0) y0 = y;
            int[] ke = {p - 1, p + 1, p - rong, p + rong};
            for (int i = 0; i < 4; i++) {
                int q = ke[i];
                // Skips neighbours that are out of range or already seen, horizontal steps that
                // wrap to another row, rows more than two below ny, transparent pixels, and
                // off-hue pixels.
                if (q < 0 || q >= nhin.length || nhin[q] || i < 2
                        && q / rong != y || q / rong > ny + 2
                        || !dac(pixel, rong, cao, q % rong, q / rong)
                        || !cungSac(pixel[q], goc)) continue;
                nhin[q] = true;
                qu[dit++] = q;
            }
        }
        int yDinhVai = -1;
        // First row from the region's top down to ny that holds at least two region pixels.
        for (int y = y0; y <= ny && yDinhVai < 0; y++) {
            int dem = 0;
            for (int x = 0; x < rong; x++) {
                if (nhin[y * rong + x]) dem++;
            }
            if (dem >= 2) yDinhVai = y;
        }
        if (yDinhVai < 0) return null;
        // Extent is read two rows lower but not past ny; an empty row leaves trai above phai and
        // yields null.
        int yVai = Math.min(ny, yDinhVai + 2), trai = rong, phai = -1;
        for (int x = 0; x < rong; x++) {
            if (nhin[yVai * rong + x]) {
                if (x < trai) trai = x;
                if (x > phai) phai = x;
            }
        }
        // Returns a result only when the extent spans at least four columns.
        return phai - trai >= 3 ? new int[]{Math.max(0, yDinhVai - 1), trai,
                phai} : null;
    }

    /**
     * Precondition: (x, y) lies inside the bitmap, since its own pixel is read without a bounds
     * check.
     */
    static boolean coSangGan(int[] pixel, int rong, int cao, int x, int y) {
        int sangMinh = sangDo(pixel[y * rong + x]);
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                int xx = x + dx, yy = y + dy;
                // The bright threshold is 150 above the pixel's own luminance but at least 190;
                // for example, own 48 needs more than 198.
                if (dac(pixel, rong, cao, xx, yy) && sangDo(
                        pixel[yy * rong + xx]) > Math.max(sangMinh + 150, 190))
                    return true;
            }
        }
        return false;
    }
}
