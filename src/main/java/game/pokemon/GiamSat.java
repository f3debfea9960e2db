package game.pokemon;

import game.model.Quest;
import game.render.Canvas;
import game.render.screen.Dialog;
import game.render.screen.GameScr;

/**
 * Giam sat nhip game: go hop thoai, menu rong hoac hoi thoai nhiem vu bi
 * treo qua CHO ms.
 */
public final class GiamSat {
    private GiamSat() {
    }

    /** Treo lien tuc qua muc nay (ms) thi go. */
    public static final long CHO = 2000;

    /** Hop thoai dang theo doi va luc bat dau theo doi. */
    private static Object hop;
    private static long hopVeLuc;

    /** Lan cuoi xong mot khung hinh. */
    private static long khungLuc;

    /** Dong nhat ky cuoi cung. */
    public static String nhatKyCuoi;
    /** So lan da go. */
    public static int soLanGo;
    /** Tong so loi da ghi. */
    public static int soLoi;
    private static long loiTu;

    /** Bao da ve hop thoai nay. */
    public static void daVeHop(Object h) {
        hop = h;
        hopVeLuc = System.currentTimeMillis();
    }

    /** Bao da ve xong mot khung hinh. */
    public static void xongKhung() {
        khungLuc = System.currentTimeMillis();
    }

    /** In ra kem dau [GiamSat]. */
    public static void ghi(String s) {
        nhatKyCuoi = s;
        System.out.println("[GiamSat] " + s);
    }

    /**
     * Dem loi; chi in 20 lan dau va moi lan thu 200, stack trace chi in
     * 20 lan dau.
     */
    public static void loi(String noi, Throwable t) {
        soLoi++;
        nhatKyCuoi = "loi " + noi + ": " + t;
        // Limits console output: errors 1 to 20 are printed, then only every 200th, e.g. 200, 400.
        if (soLoi <= 20 || soLoi % 200 == 0) {
            ghi(nhatKyCuoi + " (lan " + soLoi + ")");
            if (soLoi <= 20) {
                t.printStackTrace();
            }
        }
    }

    /** Loi nhip lien tuc qua CHO ms thi go hop thoai va menu. */
    public static void loiNhip(Throwable t) {
        loi("nhip game", t);
        long now = System.currentTimeMillis();
        // The first error starts the run; only after more than CHO ms of errors without nhipOk in
        // between are the dialog and menu cleared.
        if (loiTu == 0) {
            loiTu = now;
        } else if (now - loiTu > CHO) {
            ghi("nhip loi lien tuc " + (now - loiTu) + " ms: go hop thoai "
                    + ten(Canvas.currentDialog) + " / menu");
            soLanGo++;
            Canvas.currentDialog = null;
            if (Canvas.menu != null) {
                Canvas.menu.showMenu = false;
            }
            // Resetting the run means a further CHO ms of errors is needed before the next
            // clearing.
            loiTu = 0;
        }
    }

    /** nhip game chay that lai: xoa bo dem loi lien tuc. */
    public static void nhipOk() {
        loiTu = 0;
    }

    /** Ten lop day du, hoac "-" khi null. */
    static String ten(Object o) {
        if (o == null) {
            return "-";
        }
        return o.getClass().getName();
    }

    public static void tick() {
        long now = System.currentTimeMillis();
        // Chi go hop thoai khi vua co khung hinh ve xong trong 500 ms.
        boolean khungTuoi = khungLuc > 0 && now - khungLuc < 500;
        // 1) hop thoai khong ai ve
        Dialog h = Canvas.currentDialog;
        // hopVeLuc restarts whenever a different dialog appears; only the same dialog held past
        // CHO ms is removed.
        if (h == null) {
            hop = null;
        } else if (h != hop) {
            hop = h;
            hopVeLuc = now;
        } else if (khungTuoi && now - hopVeLuc > CHO) {
            ghi("go hop thoai khong ai ve duoc " + CHO + " ms: " + ten(h));
            soLanGo++;
            // Clears the dialog only if it is still the one that was measured.
            if (Canvas.currentDialog == h) {
                Canvas.currentDialog = null;
            }
            hop = null;
        }
        // 2) menu rong
        if (Canvas.menu != null && Canvas.menu.showMenu
                && (Canvas.menu.menuItems == null
                || Canvas.menu.menuItems.size() == 0)) {
            ghi("tat menu rong");
            soLanGo++;
            Canvas.menu.showMenu = false;
        }
        // 3) hoi thoai nhiem vu con bat nhung khong hien
        Quest q = GameScr.currQuest;
        // The quest dialog counts as stuck only while the game screen shows with no dialog, menu
        // or bottom dialog covering it; any other state resets questLuc.
        if (q != null && q.isShow
                && Canvas.currentScreen == Canvas.gameScr
                && Canvas.currentDialog == null
                && (Canvas.menu == null || !Canvas.menu.showMenu)
                && !HopThoaiDuoi.dangBat()) {
            if (questLuc == 0) {
                questLuc = now;
            } else if (now - questLuc > CHO) {
                ghi("dong hoi thoai nhiem vu khong con hien: " + q.name);
                soLanGo++;
                q.dong();
                questLuc = 0;
            }
        } else {
            questLuc = 0;
        }
    }

    private static long questLuc;
}
