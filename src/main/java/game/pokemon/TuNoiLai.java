package game.pokemon;

import game.render.Canvas;
import game.render.screen.CharSelectScr;
import game.render.screen.Screen;

import network.Session_ME;

/**
 * Bộ nhớ khôi phục phiên vào game, đặc biệt Pokémon đang chọn.
 *
 * Giữ riêng từ lần đăng nhập gần nhất để khi mất kết nối, tự nối lại rồi chọn đúng Pokémon.
 */
public final class TuNoiLai {

    private TuNoiLai() {}

    /** Pokémon đã chọn ở lần đăng nhập gần nhất. */
    public static int charDb = -1;

    /** Số lần đã thử nối lại; tối đa ba lần rồi dừng. */
    public static int lan;

    /** Đánh dấu đang chờ nối lại. */
    public static volatile boolean dangNoi;

    /** Tắt tự nối lại. */
    public static boolean tat;

    public static final int TOI_DA = 3;
    /**
     * Delay before attempt 1, 2 and 3. Indexed by the attempt count before it is incremented, so
     * it stays in 0..2 while lan < TOI_DA.
     */
    static final long[] CHO = {2000L, 5000L, 10000L};
    private static long thongBaoLuc;
    private static boolean daChonLai;
    /**
     * Set by the sleeper thread and taken in tick, so the reconnect itself runs on the thread that
     * calls tick.
     */
    private static volatile Runnable choChay;

    static String tkCuoi = "";
    static String mkCuoi = "";

    public static void tick() {
        Runnable viec = choChay;
        if (viec != null) {
            choChay = null;
            // Each new attempt may pick a Pokémon again at character select.
            daChonLai = false;
            try {
                viec.run();
            } catch (Throwable t) {
                GiamSat.loi("tu ket noi lai", t);
            }
            return;
        }
        if (!dangNoi) return;

        Screen current = Canvas.currentScreen;
        // Auto-select runs once per attempt, and only on the live selection screen with a
        // remembered Pokémon.
        if (!daChonLai
                && current instanceof CharSelectScr
                && CharSelectScr.me == current
                && charDb >= 0) {
            daChonLai = ((CharSelectScr) current).tuChonLai(charDb);
            if (daChonLai) GiamSat.ghi("tu ket noi lai: vao lai Pokemon " + charDb);
            return;
        }
        // Reaching a loaded game screen with a named character ends the reconnect cycle and resets
        // the counter.
        if (current == Canvas.gameScr
                && current != null
                && Session_ME.gI().connected
                && !Canvas.isLoad
                && Canvas.gameScr.mainChar != null
                && Canvas.gameScr.mainChar.name != null
                && Canvas.gameScr.mainChar.name.length() > 0) {
            GiamSat.ghi("tu ket noi lai: da vao lai game");
            vaoGame();
        }
    }

    /** Ghi thời điểm có thông báo; trong 5 giây sau đó không tự nối lại. */
    public static void coThongBao() {
        thongBaoLuc = System.currentTimeMillis();
    }

    public static void nho(String tk, String mk) {
        tkCuoi = tk == null ? "" : tk;
        mkCuoi = mk == null ? "" : mk;
    }

    public static String tk(String fallback) {
        return fallback != null && fallback.length() > 0 ? fallback : tkCuoi;
    }

    public static String mk(String fallback) {
        return fallback != null && fallback.length() > 0 ? fallback : mkCuoi;
    }

    /** Pokémon người chơi chọn ở CharSelectScr. */
    public static void daChon(int charDb) {
        TuNoiLai.charDb = charDb;
    }

    /**
     * Nối lại thủ công: số lần thử đặt về tối đa nhưng vẫn chờ chọn lại Pokémon.
     */
    public static void thuCong() {
        // With lan at TOI_DA, thu refuses automatic retries, while tick still re-selects the
        // Pokémon after a manual login.
        lan = TOI_DA;
        dangNoi = true;
        daChonLai = false;
    }

    public static void vaoGame() {
        lan = 0;
        dangNoi = false;
    }

    public static boolean thu(final String tk, final String mk, final Runnable noi) {
        if (tat
                || noi == null
                || tk == null || tk.length() == 0
                || mk == null || mk.length() == 0
                || System.currentTimeMillis() - thongBaoLuc < 5000L
                || lan >= TOI_DA) {
            GiamSat.ghi("khong tu ket noi lai: lan=" + lan
                    + " tk=" + (tk == null ? 0 : tk.length())
                    + " mk=" + (mk == null ? 0 : mk.length())
                    + " thong bao cach " + (System.currentTimeMillis() - thongBaoLuc) + " ms");
            // A refusal resets the count, so the next disconnect starts again from the first
            // delay.
            lan = 0;
            dangNoi = false;
            return false;
        }

        // Captured before lan++ so the delay index matches this attempt.
        final int soLan = lan;
        lan++;
        dangNoi = true;
        final long cho = CHO[soLan];
        GiamSat.ghi("tu ket noi lai lan " + lan + "/" + TOI_DA + " sau " + cho + " ms");
        ManTai.batDau(1, "M\u1ea5t k\u1ebft n\u1ed1i \u00b7 \u0111ang th\u1eed l\u1ea1i " + lan + "/" + TOI_DA);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(cho);
                } catch (InterruptedException ignored) {
                    // An interrupted wait drops the attempt; choChay is never set.
                    return;
                }
                choChay = noi;
            }
        }).start();
        return true;
    }
}
