/*
 * Plays sound effects and picks background music, swallowing any Throwable so audio errors do not
 * propagate. vaoMap picks a track with nhacChoMap, stores it in nhacMap and clears coBoss. capNhat
 * then switches between that track and the boss track as a boss enters or leaves range. phat
 * throttles each effect with the last-play ticks in lanCuoi.
 */
package game.pokemon;

import game.model.Actor;
import game.model.Monster;
import game.model.Sound;
import game.render.Canvas;
import game.render.screen.GameScr;

import java.util.Vector;

public final class AmThanh {
    private AmThanh() {}

    /**
     * Drops repeat plays of the same id within 3 ticks: with a last play at tick 40, a call at
     * tick 42 gives troi 2 and is skipped, while tick 43 plays.
     */
    public static void phat(int id) {
        try {

            // The bound also keeps lanCuoi[id] in range, since lanCuoi has one slot per name in
            // TEN.
            if (id < 0 || id >= TEN.length) return;

            int tick = Canvas.gameTick;
            int troi = tick - lanCuoi[id];
            // gameTick quay vòng nên hiệu âm được bù lại
            if (troi < 0) troi += 10001;
            if (troi < 3 && lanCuoi[id] != 0) return;

            // A stored 0 means the effect has never played and always lets the next call through,
            // so tick 0 is stored as 1 to keep 0 free for that.
            lanCuoi[id] = tick == 0 ? 1 : tick;
            Sound.me.phat(id);
        } catch (Throwable ignored) {
        }
    }

    public static void manTieuDe() {
        try {
            Sound.me.phatNhac(N_TIEU_DE);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Snow and desert keywords beat the map type, so a name containing "hang băng" gives N_TUYET
     * even though the later cave check matches "hang". A null name counts as empty, leaving only
     * the map type and the default N_DUONG.
     */
    public static int nhacChoMap(int mapId, String ten) {
        String tenThuong = ten == null ? "" : ChuPokemon.thuong(ten);

        if (tenThuong.indexOf("tuyết") >= 0
                || tenThuong.indexOf("băng giá") >= 0
                || tenThuong.indexOf("núi băng") >= 0
                || tenThuong.indexOf("hang băng") >= 0) return N_TUYET;

        if (tenThuong.indexOf("sa mạc") >= 0
                || tenThuong.indexOf("hoang mạc") >= 0) return N_SA_MAC;

        switch (HePoke.loaiMap(mapId)) {
            case 'c':
                return N_DAU_CHIEN;
            case 't':
                return N_THI_TRAN;
            case 'r':
                return N_RUNG;
            case 'h':
                return N_HANG;
            case 's':
                return N_SA_MAC;
        }
        if (tenThuong.indexOf("rừng") >= 0) return N_RUNG;
        if (tenThuong.indexOf("hang") >= 0 || tenThuong.indexOf("động") >= 0) return N_HANG;
        return N_DUONG;
    }

    public static void vaoMap(int mapId, String ten) {
        try {
            nhacMap = nhacChoMap(mapId, ten);
            // Reset so the next capNhat starts from "no boss" and switches to the boss track only
            // if a boss is actually in range.
            coBoss = false;
            Sound.me.phatNhac(nhacMap);
            phat(DICH_CHUYEN);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Scans only on every 25th tick. Music changes only when boss presence flips, so the current
     * track is not restarted on each scan.
     */
    public static void capNhat() {
        try {
            if ((Canvas.gameTick % 25) != 0) return;

            GameScr scr = Canvas.gameScr;
            if (scr == null || scr.mainChar == null) return;

            boolean coBossNow = false;
            Vector ds = scr.actors;
            int n = ds.size();
            // Stops at the first living boss in range. The range is one and a half screen widths,
            // 360 when Canvas.w is 240.
            for (int i = 0; i < n && !coBossNow; i++) {
                Object o = ds.elementAt(i);
                if (!(o instanceof Monster)) continue;
                Monster m = (Monster) o;
                if (m.hp > 0
                        && HieuUngDanh.laBoss(m)
                        && gan(m, scr.mainChar, Canvas.w * 3 / 2)) coBossNow = true;
            }

            // On leaving range, the map track remembered by vaoMap is restored.
            if (coBossNow != coBoss) {
                coBoss = coBossNow;
                if (coBossNow) phat(BOSS);
                Sound.me.phatNhac(coBossNow ? N_BOSS : nhacMap);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tests a square box with strict bounds: with r 360, dx 359 counts as near and 360 does not.
     */
    private static boolean gan(Actor a, Actor b, int r) {
        int dx = a.x - b.x;
        int dy = a.y - b.y;
        return dx > -r && dx < r && dy > -r && dy < r;
    }

    /**
     * Indexed by the constants CLICK to BOSS; its length of 21 bounds valid ids in phat.
     */
    public static final String[] TEN = {
            "click", "xacnhan", "huy", "mo", "danh", "phep",
            "chimang", "hieuqua", "ithieuqua", "truot", "bidanh",
            "chet", "nhat", "vang", "dichchuyen", "hoimau",
            "canhbao", "lencap", "tienhoa", "nhiemvu", "boss"
    };

    /**
     * One value per effect id, in the same order as TEN.
     */
    public static final int[] UU_TIEN = {
            0, 1, 0, 0, 1, 1,
            2, 2, 1, 1, 1,
            1, 1, 1, 2, 2,
            2, 3, 3, 3, 3
    };

    public static final String[] TEN_NHAC = {
            "tieude", "thitran", "duong", "rung", "hang",
            "tuyet", "samac", "dauchien", "boss"
    };

    public static final int CLICK = 0;
    public static final int XAC_NHAN = 1;
    public static final int HUY = 2;
    public static final int MO = 3;
    public static final int DANH = 4;
    public static final int PHEP = 5;
    public static final int CHI_MANG = 6;
    public static final int HIEU_QUA = 7;
    public static final int IT_HIEU_QUA = 8;
    public static final int TRUOT = 9;
    public static final int BI_DANH = 10;
    public static final int CHET = 11;
    public static final int NHAT = 12;
    public static final int VANG = 13;
    public static final int DICH_CHUYEN = 14;
    public static final int HOI_MAU = 15;
    public static final int CANH_BAO = 16;
    public static final int LEN_CAP = 17;
    public static final int TIEN_HOA = 18;
    public static final int NHIEM_VU = 19;
    public static final int BOSS = 20;

    public static final int N_TIEU_DE = 0;
    public static final int N_THI_TRAN = 1;
    public static final int N_DUONG = 2;
    public static final int N_RUNG = 3;
    public static final int N_HANG = 4;
    public static final int N_TUYET = 5;
    public static final int N_SA_MAC = 6;
    public static final int N_DAU_CHIEN = 7;
    public static final int N_BOSS = 8;

    private static final int[] lanCuoi = new int[TEN.length];
    private static int nhacMap = N_DUONG;
    private static boolean coBoss = false;
}
