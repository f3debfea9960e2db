package game.model;

public final class DuongDi {

    /**
     * O co gia tri >= CONG la o cong.
     */
    public static final int CONG = 2000000000;

    /**
     * So o le them quanh diem dau va diem dich khi tao vung tim duong.
     */
    static final int MARGIN = 12;

    /**
     * Kich thuoc toi da (so o) moi canh cua vung tim duong.
     */
    static final int MAX_SPAN = 100;

    /**
     * Toa do buoc di tim duoc boi buocQuai.
     */
    public static int buocX;
    public static int buocY;

    /**
     * true khi vung tim duong vuot qua MAX_SPAN.
     */
    public static boolean quaXa;

    /**
     * So lan da chay BFS tim duong.
     */
    public static int soLanTim;

    /**
     * Tong so o da lay ra khoi hang doi qua tat ca cac lan tim.
     */
    public static int soODuyet;

    /**
     * Buffer dung lai giua cac lan tim: prevCell[k] = o truoc cua k (-1 = chua tham);
     * hang = hang doi BFS.
     */
    private static int[] prevCell = new int[0];
    private static int[] hang = new int[0];

    private DuongDi() {}

    /**
     * O (x,y) la tuong? O ngoai khung hoac tile null cung xem la tuong; o cong thi khong.
     */
    public static boolean tuong(int[] tile, int tuBE, int caoBE, int x, int y) {
        // Cells outside the map and missing tile data count as walls, so the search never steps
        // off the map.
        if (tile == null || x < 0 || y < 0 || x >= tuBE || y >= caoBE) return true;
        int gt = tile[y * tuBE + x];
        // The gate check comes before the wall bit, so a gate cell counts as open here even if bit
        // 2 is set.
        if (gt >= CONG) return false;
        return (gt & 2) == 2;                       // bit 2 = tuong
    }

    // Quai co dung duoc tai diem pixel (x,y) khong?
    public static boolean diQuai(int[] tile, short[] obj, int tile_BE, int tile_CaoBE, int x, int y) {
        // With no map data, every point counts as walkable.
        if (tile == null || tile_BE <= 0 || tile_CaoBE <= 0)
            return true;
        if (x < 0 || y < 0)
            return false;
        // Converts pixels to 16-pixel cells, e.g. (40,70) becomes cell (2,4).
        int ic = x >> 4, jc = y >> 4;
        if (ic >= tile_BE || jc >= tile_CaoBE)
            return false;
        int vt = jc * tile_BE + ic;
        if (vt >= tile.length)
            return false;
        if (obj != null && vt < obj.length) {
            short objValue = obj[vt];
            // An object value of 255 or below 0 blocks the cell.
            if (objValue == 255 || objValue < 0)
                return false;
        }
        int gt = tile[vt];
        // Unlike tuong, this treats gates as blocking for monsters.
        if (gt >= CONG) return false;
        return (gt & 2) == 0;
    }

    // Thu buoc toi (tx,ty) theo truc x roi truc y, moi buoc toi da maxStep pixel.
    // Neu di duoc thi ghi vao buocX/buocY va tra ve true.
    public static boolean buocQuai(int[] tile, short[] obj, int tile_BE, int tile_CaoBE,
                                   int x, int y, int tx, int ty, int maxStep) {
        // Forces a step of at least one pixel, so a step can always make progress.
        if (maxStep < 1) maxStep = 1;
        // Tries the x axis first and falls back to y if x is blocked. The first walkable step
        // wins.
        for (int chieu = 0; chieu < 2; chieu++) {
            int bx, by;
            if (chieu == 0 && x != tx)
                { bx = Math.max(-maxStep, Math.min(maxStep, tx - x)) + x; by = y; }
            else if (chieu == 1 && y != ty)
                { by = Math.max(-maxStep, Math.min(maxStep, ty - y)) + y; bx = x; }
            else continue;
            if (diQuai(tile, obj, tile_BE, tile_CaoBE, bx, by)) {
                buocX = bx; buocY = by;
                return true;
            }
        }
        return false;
    }

    /**
     * Has no bounds check, so callers must pass an in-map cell. In thongThoang, tuong has already
     * rejected cells outside the map.
     */
    static boolean cong(int[] tile, int tuBE, int x, int y) {
        return tile[y * tuBE + x] >= CONG;
    }

    // Kiem tra doan thang pixel (x0,y0) -> (x1,y1): false neu cat qua tuong,
    // hoac qua cong (tru diem dau).
    public static boolean thongThoang(int[] tile, int tuBE, int caoBE, int x0, int y0, int x1, int y1) {
        int dx = x1 - x0, dy = y1 - y0;
        // Takes one sample about every 4 pixels, e.g. a 40px line gives nBuoc=11 and 12 samples.
        int nBuoc = Math.max(Math.abs(dx), Math.abs(dy)) / 4 + 1;   // ~1 mau / 4px
        for (int b = 0; b <= nBuoc; b++) {
            int px = x0 + dx * b / nBuoc;
            int py = y0 + dy * b / nBuoc;
            int vx = px >> 4, vy = py >> 4;
            if (tuong(tile, tuBE, caoBE, vx, vy)) return false;
            // The start sample is exempt, so a line that begins inside a gate is not blocked.
            if (b > 0 && cong(tile, tuBE, vx, vy)) return false;
        }
        return true;
    }

    /**
     * Tim duong BFS tren luoi o tu (fx,fy) toi (tx,ty). Tra ve cac o da ma hoa
     * tu dich ve phia diem dau (khong gom diem dau), hoac null neu khong co duong.
     */
    public static short[] tim(int[] tile, int tuBE, int caoBE, int fx, int fy, int tx, int ty) {
        quaXa = false;
        if (tile == null || tuBE <= 0 || caoBE <= 0
                || fx < 0 || fy < 0 || fx >= tuBE || fy >= caoBE) return null;
        // The target is clamped into the map, while a start outside the map returns null.
        if (tx < 0) tx = 0; else if (tx >= tuBE) tx = tuBE - 1;
        if (ty < 0) ty = 0; else if (ty >= caoBE) ty = caoBE - 1;

        // Dich la tuong: lay o di duoc gan nhat trong ban kinh 2
        if (tuong(tile, tuBE, caoBE, tx, ty)) {
            int best = -1;
            // Tries ring radius 1 and then radius 2, scanning row by row from the top left. The
            // first open cell found is used.
            for (int bkt = 1; bkt <= 2 && best < 0; bkt++)
                for (int yy = ty - bkt; yy <= ty + bkt && best < 0; yy++)
                    for (int xx = tx - bkt; xx <= tx + bkt; xx++)
                        if (!tuong(tile, tuBE, caoBE, xx, yy)) { best = yy * tuBE + xx; break; }
            if (best < 0) return null;
            tx = best % tuBE; ty = best / tuBE;
        }
        // A start that equals the target returns null, not an empty array.
        if (fx == tx && fy == ty) return null;

        // --- Vung tim duong, cat theo khung ban do. ---
        int left  = Math.max(0,        Math.min(fx, tx) - MARGIN);
        int top   = Math.max(0,        Math.min(fy, ty) - MARGIN);
        int right = Math.min(tuBE - 1, Math.max(fx, tx) + MARGIN);
        int bot   = Math.min(caoBE - 1,Math.max(fy, ty) + MARGIN);
        int tgrid = right - left + 1;
        int cgrid = bot - top + 1;
        // Returns null with quaXa set, so callers can tell "too far" apart from "no path".
        if (tgrid > MAX_SPAN || cgrid > MAX_SPAN) {
            quaXa = true;
            return null;
        }
        int tong = tgrid * cgrid;

        // The buffers only grow and are shared statically, so a second search running at the same
        // time would overwrite them.
        if (prevCell.length < tong) {
            prevCell = new int[tong];
            hang = new int[tong];
        }
        for (int i = 0; i < tong; i++) prevCell[i] = -1;

        soLanTim++;
        int batDau = (fy - top) * tgrid + (fx - left);
        int dich   = (ty - top) * tgrid + (tx - left);
        // The start cell points to itself, which marks it visited and ends the backtrace.
        prevCell[batDau] = batDau;                 // danh dau da tham

        int dau = 0, cuoi = 0;
        hang[cuoi++] = batDau;
        // BFS 4 huong, dung khi o dich da duoc danh dau
        while (dau < cuoi && prevCell[dich] < 0) {
            int cell = hang[dau++];
            int cx = cell % tgrid;
            int cy = cell / tgrid;
            for (int huong = 0; huong < 4; huong++) {
                int nx = cx + (huong == 0 ? 1 : huong == 1 ? -1 : 0);
                int ny = cy + (huong == 2 ? 1 : huong == 3 ? -1 : 0);
                if (nx < 0 || ny < 0 || nx >= tgrid || ny >= cgrid) continue;
                int next = ny * tgrid + nx;
                if (prevCell[next] >= 0) continue;
                int gx = nx + left, gy = ny + top;
                if (tuong(tile, tuBE, caoBE, gx, gy)) continue;
                // chi di vao o cong khi do la dich
                if (next != dich && cong(tile, tuBE, gx, gy)) continue;
                prevCell[next] = cell;
                hang[cuoi++] = next;
            }
        }
        // dau equals the number of cells dequeued in this search.
        soODuyet += dau;
        if (prevCell[dich] < 0) return null;

        // --- Truy vet tu dich ve diem dau: dem do dai roi ghi cac o. ---
        int doDai = 0;
        // Walks the path twice, first to count and then to fill, so the array has the exact size.
        for (int c = dich; c != batDau; c = prevCell[c]) doDai++;
        short[] pp = new short[doDai];
        int i = 0;
        for (int c = dich; c != batDau; c = prevCell[c]) {
            int cx = c % tgrid;
            int cy = c / tgrid;
            // Element 0 is the destination and the last element is the start's neighbour.
            pp[i++] = ma(cx + left, cy + top);
        }
        return pp;
    }

    // Ma hoa o (x,y): x o byte cao, y o byte thap, cong 1 de 0 nghia la "khong co".

    public static boolean co(short token) {
        return token != 0;
    }

    public static short ma(int x, int y) {
        // Keeps only 8 bits per axis. For example, ma(3,7) = 0x0307+1 = 776. Adding 1 keeps cell
        // (0,0) distinct from the empty token 0.
        return (short) ((((x & 0xFF) << 8) | (y & 0xFF)) + 1);
    }

    public static int maX(short token) {
        return (((token & 0xFFFF) - 1) >> 8) & 0xFF;
    }

    public static int maY(short token) {
        return ((token & 0xFFFF) - 1) & 0xFF;
    }
}
