package game.pokemon;

import game.model.Actor;
import game.model.NPC;
import game.model.Tilemap;
import game.render.Canvas;
import game.render.screen.Font;
import game.render.screen.Screen;

import javax.microedition.lcdui.Graphics;

/**
 * Hộp thoại Pokemon-style chạy dòng KHÔNG CHẶN map.
 * Hiện dưới đáy màn hình.
 */
public final class HopThoaiDuoi {
    private static boolean bat;
    private static String[] dong;
    private static String ten;
    private static long hetLuc;
    private static int tuTick;
    private static boolean hienHet;
    /** Map lúc bắt đầu nói — đổi map giữa chừng là hộp biến mất (không lơ lửng map mới). */
    private static int mapLuc = -1;
    private static int xLuc, yLuc;
    /** Dex của NPC đang nói (không dương = chỉ hiện chữ). */
    private static int dex = -1;
    private static int soLan;
    /** Đang giữ thì KHÔNG tự biến mất theo hẹn giờ hay khi đi xa: chỉ mất khi tắt/đổi map. */
    private static boolean giu;

    private HopThoaiDuoi() {}

    /** Dex của NPC đang được chọn (để hiện chân dung cùng hộp thoại),
     *  hoặc -1 nếu tên trống hoặc không phải NPC. */
    static int dexDangNoi(String ten) {
        try {
            Actor fa = Canvas.gameScr == null ? null : Canvas.gameScr.focusedActor;
            if (ten != null && ten.length() > 0 && fa instanceof NPC)
                return ((NPC) fa).getPokeDex();
        } catch (Throwable ignored) {}
        return -1;
    }

    public static void dat(String ten, String noiDung, int hetHan) {
        HopThoaiDuoi.ten = ten;
        dex = dexDangNoi(ten);
        // Display time grows with text length; see thoiGianDoc.
        hetLuc = System.currentTimeMillis() + thoiGianDoc(noiDung == null ? 0 : noiDung.length(), hetHan);
        int rong = rongLong();
        dong = Font.arialFont.splitFontBStrInLine(noiDung == null ? "" : noiDung, rong);
        tuTick = Canvas.gameTick;
        hienHet = false;
        bat = true;
        soLan++;
        // Map and player position are captured here so dangBat can close the box after a map
        // change or a move of more than 48 px.
        mapLuc = Tilemap.lv;
        if (Canvas.gameScr != null && Canvas.gameScr.mainChar != null) {
            xLuc = Canvas.gameScr.mainChar.x;
            yLuc = Canvas.gameScr.mainChar.y;
        }
    }

    public static void giu(boolean v) {
        // Vừa thôi giữ: còn tối đa 3 giây rồi tắt, không treo mãi bên dưới
        if (giu && !v) hetLuc = Math.min(hetLuc, System.currentTimeMillis() + 3000L);
        giu = v;
    }

    public static boolean dangGiu() {
        return giu;
    }

    public static int soLan() {
        return soLan;
    }

    /** Đã chạy hết chữ (hoặc đã bấm hiện hết). */
    public static boolean xongChu() {
        String[] ds = dong;
        if (hienHet || ds == null) return true;
        int tong = 0;
        for (int i = 0; i < ds.length && i < soDong(); i++) tong += ds[i].length();
        int t = Canvas.gameTick - tuTick;
        // gameTick is treated as wrapping with period 10001, so a negative difference is shifted
        // back into range.
        if (t < 0) t += 10001;
        // Text reveals two characters per game tick; only lines that fit on screen count. Example:
        // 30 characters finish after 15 ticks.
        return t * 2 >= tong;
    }

    public static void hienHetChu() {
        hienHet = true;
    }

    public static void tat() {
        bat = false;
        dong = null;
        hienHet = false;
    }

    public static boolean dangBat() {
        if (bat && !giu) {
            // Only an unheld box expires by timer or distance; a map change closes it either way.
            if (System.currentTimeMillis() > hetLuc || mapLuc != Tilemap.lv || diXa()) tat();
        } else if (bat && mapLuc != Tilemap.lv) {
            // Đang giữ cũng không được lơ lửng qua map
            tat();
        }
        return bat && dong != null;
    }

    /** Người chơi đi quá xa chỗ bắt đầu nói → tắt hộp. */
    private static boolean diXa() {
        if (Canvas.gameScr == null || Canvas.gameScr.mainChar == null) return false;
        int dx = Canvas.gameScr.mainChar.x - xLuc;
        int dy = Canvas.gameScr.mainChar.y - yLuc;
        // Squared distance avoids a square root; the radius is 48 px.
        return dx * dx + dy * dy > 48 * 48;
    }

    /** Cỡ hộp chân dung (0 nếu không có NPC thể hiện): 46 màn cao, 36 màn nhỏ. */
    private static int coChanDung() {
        if (dex <= 0) return 0;
        return Canvas.h >= 260 ? 46 : 36;
    }

    private static int rongLong() {
        int k = coChanDung();
        return Canvas.w - 24 - (k > 0 ? k + 8 : 0);
    }

    private static int soDong() {
        // Màn cao hiện 4 dòng
        int tran = Canvas.h >= 260 ? 4 : 3;
        int n = dong == null ? 1 : dong.length;
        return n < 1 ? 1 : (n > tran ? tran : n);
    }

    public static void ve(Graphics g) {
        if (!dangBat()) return;
        String[] ds = dong;
        String nhan = ten;
        if (ds == null) return;
        Canvas.resetTrans(g);
        int soDong = soDong();
        int y = Canvas.h - Screen.deltaY - Math.max(soDong * 14 + 14, 12 + coChanDung());
        int cao = Canvas.h - Screen.deltaY - y;
        int rong = Canvas.w - 6;
        GiaoDien.hop(g, 3, y - 2, rong, cao);
        // Khung chân dung NPC cạnh trái
        int x = 13;
        int k = coChanDung();
        if (k > 0) {
            int kx = 10, ky = (y - 2) + (cao - k) / 2;
            if (!KhungNro.ve(g, KhungNroBang.O_CHON, kx, ky, k, k))
                GiaoDien.khoi(g, kx, ky, k, k, 3, 0xF2C54E);
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            // Vẽ chân dung NPC vào trong khung (cắt đúng ô, không tràn ra viền)
            g.clipRect(kx + 4, ky + 4, k - 8, k - 8);
            PokeBody.paintChanDung(g, dex, false, kx + k / 2, ky + k / 2 + 1, k - 8);
            Canvas.resetTrans(g);
            g.setClip(clipX, clipY, clipW, clipH);
            x = k + 18;
        }
        if (nhan != null && nhan.length() > 0) {
            String catNhan = GiaoDien.catChu(Font.borderFont, nhan, rong / 2);
            int rn = Math.max(ChuDe.rong(catNhan, 1), Font.borderFont.getWidth(catNhan)) + 24;
            ChuDe.bien(g, x - 4, y - 14, rn, 16);
            ChuDe.chuVienGiua(g, catNhan, x - 4 + rn / 2, y - 14, 16, 1, 0xFFFFFF, 0x1B0E06, 2);
        }
        int bieuDo = Canvas.gameTick - tuTick;
        if (bieuDo < 0) bieuDo += 10001;
        // When everything is revealed, a very large count makes every line print in full.
        int soKy = hienHet ? 1048576 : bieuDo * 2;
        boolean hetChu = true;
        y += 5;
        for (int i = 0; i < ds.length && i < soDong; i++) {
            String ht = ds[i];
            if (soKy < ht.length()) {
                ht = ht.substring(0, soKy < 0 ? 0 : soKy);
                hetChu = false;
            }
            // Subtracts the full line length so later lines receive only the remaining budget and
            // may go negative, clamped to 0 above.
            soKy -= ds[i].length();
            Font.arialFont.drawString(g, ht, x, y, 0);
            y += 14;
        }
        if (hetChu) {
            y = Canvas.h - Screen.deltaY - 2 - 9;
            GiaoDien.muiXuong(g, Canvas.w - 15, y);
            // Đang giữ: hướng dẫn bấm để tiếp tục.
            if (giu) {
                String tt = Canvas.instance != null && Canvas.instance.hasPointerEvents()
                    ? "Chạm để tiếp" : "Bấm để tiếp";
                Font.arialFont.drawString(g, tt, Canvas.w - 21, y - 6, 1);
            }
        }
    }

    public static long thoiGianDoc(int soKy, int hetHan) {
        // 2.5 s plus 70 ms per character, capped at 10 s. A caller expiry (hetHan × 40 ms) is used
        // only if it is at least 3 s and shorter; the result is never below 3 s. Example: 50
        // characters give 6 s; hetHan 100 makes it 4 s.
        long t = 2500 + (long) soKy * 70L;
        if (t > 10000) t = 10000;
        long maChu = (long) hetHan * 40L;
        if (maChu >= 3000 && maChu < t) t = maChu;
        return t < 3000 ? 3000 : t;
    }
}
