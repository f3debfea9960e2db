package game.pokemon;

import game.render.screen.Font;

import network.Session_ME;

/**
 * Quan ly bo nho tren may J2ME: bat che do tiet kiem khi heap nho va giai phong
 * cac bo dem khi thieu bo nho.
 */
public final class BoNho {

    /** Ly do cua lan giai phong gan nhat. */
    public static String lyDoCuoi;

    /** Dang o che do tiet kiem bo nho. */
    public static volatile boolean tietKiem;

    /** Dang chay tren J2ME (Session_ME.khaNang() khong co bit 1). */
    public static final boolean laJ2me;

    /** So lan da giai phong bo nho. */
    public static int soLanGiai;

    /** Heap nho hon muc nay thi bat tiet kiem ngay tu dau. */
    static final long HEAP_NHO = 12582912L;

    /** Gioi han PokeBody.ToiDaPixel khi tiet kiem. */
    static final int PIXEL_TIET_KIEM = 120000;

    static {
        // Bit 1 of khaNang marks a non-J2ME platform, so only J2ME gets the memory checks.
        boolean j2me = (Session_ME.khaNang() & 0x1) == 0;
        laJ2me = j2me;
        if (laJ2me) {
            try {
                // Checked once at class load. Any error is ignored and the normal mode is kept.
                if (Runtime.getRuntime().totalMemory() < HEAP_NHO) {
                    batTietKiem();
                }
            } catch (Throwable t) {
            }
        }
    }

    private BoNho() {
    }

    private static void batTietKiem() {
        tietKiem = true;
        // This only lowers the limit, it never raises it.
        if (PokeBody.ToiDaPixel > PIXEL_TIET_KIEM) {
            PokeBody.ToiDaPixel = PIXEL_TIET_KIEM;
        }
    }

    /** Giai phong anh va bo dem, goi gc roi ghi lai luong bo nho con trong. */
    public static void giai(String lyDo) {
        soLanGiai++;
        lyDoCuoi = lyDo;
        try {
            // Each step runs inside one try, so an error skips the later buffers, but gc and
            // logging still run.
            batTietKiem();
            Banner.giaiPhong();
            KieuO.giaiPhong();
            Font.giaiPhong();
            PokeBody.xoaBoDem();
        } catch (Throwable t) {
        }
        System.gc();
        try {
            GiamSat.ghi("thieu bo nho (" + lyDo + "): da giai phong, con trong "
                    + (Runtime.getRuntime().freeMemory() >> 10) + "/" + (Runtime.getRuntime().totalMemory() >> 10)
                    + " KB");
        } catch (Throwable t) {
        }
    }

    /**
     * Truoc khi nhan mot goi lon (tu 32 KB): neu bo nho trong duoi gap ba kich thuoc
     * goi thi goi gc, van thieu thi giai phong.
     */
    public static void truocGoi(int cen) {
        if (laJ2me && cen >= 32768) {
            try {
                Runtime rt = Runtime.getRuntime();
                // The size is widened to long first, so multiplying by 3 cannot overflow int.
                long need = (long) cen * 3L;
                if (rt.freeMemory() < need) {
                    System.gc();
                    if (rt.freeMemory() < need) {
                        giai("truoc goi " + (cen >> 10) + " KB");
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

    /** Khi vao the gioi, bo anh nen dang nhap tren J2ME. */
    public static void vaoTheGioi() {
        if (laJ2me) {
            try {
                // Only the login background is dropped here. It reloads the next time the banner
                // is drawn.
                Banner.giaiPhong();
            } catch (Throwable t) {
            }
        }
    }
}
