/*
 * Static hooks that other game code calls; most wrap one helper call in a catch-all, so a
 * Throwable turns into a false return or is dropped instead of reaching the caller. The login hook
 * builds message type 1 and sends it on the GameService session. The message carries credentials,
 * platform and provider fields, screen width, a server index, a persistent device string from
 * maMay and capability bits. tick and paint run the round on-screen button at the right edge only
 * when the matching Nen.menuNhanh call returns false, and then call TuDong. The position and map
 * hooks either prune dead actors or reset the stored map, and both always return false.
 */
package game.render.screen;

import game.GameMidlet;
import game.model.Actor;
import game.networklogic.GameService;
import game.pokemon.GiamSat;
import game.render.Canvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import network.KhoGoi;
import network.Message;
import network.Session_ME;

public final class AutoGuard {
    /**
     * Diameter of the round button in pixels; nutX, nutY, trongNut and veNut all size from it.
     */
    static final int NUT = 38; // px
    public static boolean on;

    private AutoGuard() {
    }

    /**
     * Returns TienIch.anThongBao's answer for dialog text t, or false if it throws.
     */
    public static boolean autoEatDlg(String t) {
        try {
            return TienIch.anThongBao(t);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean loginGuard(String user, String pass, String version) {
        return guiDangNhap(user, pass, version);
    }

    /**
     * Ma may: sinh 1 LAN, luu RMS; moi lan dang nhap dung lai chinh chuoi nay.
     */
    static String maMay() {
        String ma;
        try {
            ma = RMS.loadRMSString("kpahmay");
        } catch (Throwable e) {
            ma = null;
        }
        // Only a stored string of 16 or more chars is reused. Generated ones are "j2me-" plus 24
        // chars, which is 29, so they pass on the next load.
        if (ma != null && ma.length() >= 16) return ma;          // dung lai ma cu
        Random rng = new Random(System.currentTimeMillis() ^ (Runtime.getRuntime().freeMemory() << 21)
                ^ System.identityHashCode(new Object()));        // sinh 1 lan
        final String kiTu = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuffer sb = new StringBuffer("j2me-");
        for (int i = 0; i < 24; i++) {
            // The >>> 1 clears the sign bit, so the remainder always falls in 0..35 even when
            // nextInt() is negative.
            sb.append(kiTu.charAt((rng.nextInt() >>> 1) % kiTu.length()));
        }
        ma = sb.toString();
        // A failed save is ignored: this call still returns the new string, but the next call
        // finds nothing stored and generates a different one.
        try {
            RMS.saveRMSString("kpahmay", ma);
        } catch (Throwable e) {
        }
        return ma;
    }

    /**
     * The writes follow a fixed order, so adding or reordering one changes the layout of message
     * type 1. Returns true once sendMessage returns; any Throwable while writing or sending gives
     * false.
     */
    static boolean guiDangNhap(String user, String pass, String version) {
        try {
            Message m = new Message((byte) 1);
            m.writer().writeUTF(user);
            m.writer().writeUTF(pass);
            m.writer().writeUTF(version);
            m.writer().writeUTF(System.getProperty("microedition.platform"));
            m.writer().writeUTF(GameMidlet.client_Provider);
            m.writer().writeUTF(GameMidlet.provider);
            m.writer().writeUTF(GameMidlet.agent);
            m.writer().writeByte(0);
            m.writer().writeShort((short) Canvas.w);
            // Written as -1 when Canvas.isLoadTileServer is set, otherwise 0.
            m.writer().writeByte(Canvas.isLoadTileServer ? (byte) -1 : (byte) 0);
            m.writer().writeByte(GameService.gI().getInDexServer(game.render.screen.ServerListScr.index));
            m.writer().writeUTF(maMay());
            m.writer().writeInt(PhienBan.BAN);
            // The capability bits of Session_ME and KhoGoi are ORed into one int, and KhoGoi.khai
            // then writes more to the same stream.
            m.writer().writeInt(Session_ME.khaNang() | KhoGoi.khaNang());
            KhoGoi.khai(m.writer());
            GameService.gI().session.sendMessage(m);
            m.cleanup();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean goiGuard(Message ms) {
        try {
            return TuDong.nhan(ms);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Only loai and id are used. The result is false whether pruning succeeds or throws.
     */
    public static boolean viTriGuard(byte loai, short ma, short id, short x, short y) {
        try {
            boQuaiDangChet(loai, id);
        } catch (Throwable e) {
        }
        return false;
    }

    private static void boQuaiDangChet(byte loai, short id) {
        if (loai != 1) return;
        GameScr gs = Canvas.gameScr;
        if (gs == null) return;
        Vector dv = gs.actors;
        // Walking backwards keeps removeElementAt(i) from shifting entries that have not been
        // visited yet.
        for (int i = dv.size() - 1; i >= 0; i--) {
            Actor a = (Actor) dv.elementAt(i);
            // Every matching entry is removed, not just the first: catagory 1, the same ID, and
            // die set.
            if (a != null && a.catagory == 1 && a.ID == id && a.die) {
                dv.removeElementAt(i); //* xoa quai da chet khoi danh sach
            }
        }
    }

    public static boolean mapGuard(short map) {
        try {
            GameScr gs = Canvas.gameScr;
            // The map is reset to -1 only when the incoming map equals the current one.
            if (gs != null && gs.map == map) {
                gs.map = -1;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static boolean dsGuard() {
        try {
            TaiDanhSach.taiNgam();
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Unlike dsGuard, this returns true once TaiDanhSach.capNhat completes.
     */
    public static boolean capNhatGuard() {
        try {
            TaiDanhSach.capNhat();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean phimPk(int chon) {
        try {
            return Nen.menuNhanhPhim(chon);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * TuDong.tick runs on every call, unless an earlier call throws first.
     */
    public static void tick() {
        try {
            if (!Nen.menuNhanhTick()) {
                nutTick();
            }
            TuDong.tick();
        } catch (Throwable e) {
        }
    }

    /**
     * Three separate try blocks let a failure in one layer leave the others drawing. Only the
     * middle block reports its error, through GiamSat.loi.
     */
    public static void paint(Graphics g) {
        try {
            HieuUng.ve(g);
        } catch (Throwable e) {
        }
        try {
            if (!Nen.menuNhanhVe(g)) {
                veNut(g);
            }
        } catch (Throwable e) {
            try {
                GiamSat.loi("ve Menu nhanh / Tu dong", e);
            } catch (Throwable ignore) {
            }
        }
        try {
            TuDong.ve(g, Nen.yTrangThai(2));
        } catch (Throwable e) {
        }
    }

    static int nutX() {
        // Example: Canvas.w 240 gives x 196, leaving a 6 px right margin.
        return Canvas.w - NUT - 6; //* neo LE PHAI
    }

    static int nutY() {
        return Canvas.h / 3;
    }

    /**
     * The hit test is half-open: x must lie in [nutX, nutX + NUT), and likewise for y.
     */
    static boolean trongNut(int x, int y) {
        return Nen.coNutUp()
                && Canvas.currentScreen == Canvas.gameScr
                && x >= nutX() && x < nutX() + NUT
                && y >= nutY() && y < nutY() + NUT;
    }

    // Goi moi tick de xu ly cham o nut. Dung isPointerClick nen bam moi BAT/TAT.
    private static void nutTick() {
        if (!Nen.coNutUp() || Canvas.currentScreen != Canvas.gameScr
                || Canvas.menu.showMenu || Canvas.currentDialog != null) return;
        // A press inside the button is consumed by clearing Canvas.isPointerDown.
        if (Canvas.isPointerDown && trongNut(Canvas.px, Canvas.py)) Canvas.isPointerDown = false;
        // Both the current and the last pointer positions must be inside, so a drag that crosses
        // the edge does not toggle. Clearing the click flag keeps one tap from firing twice.
        if (Canvas.isPointerClick && trongNut(Canvas.px, Canvas.py)
                && trongNut(Canvas.pxLast, Canvas.pyLast)) {
            Canvas.isPointerClick = false;
            Nen.moBangTuDong();
        }
    }

    // Nut "Tu dong" tron o canh phai man hinh game.
    private static void veNut(Graphics g) {
        if (!Nen.coNutUp() || Canvas.currentScreen != Canvas.gameScr) return;
        int x = nutX();
        int y = nutY();
        boolean bat = TuDong.dang;
        // The clip is reset to the full screen so a clip left by earlier drawing cannot cut the
        // button.
        g.setClip(0, 0, Canvas.w, Canvas.h);
        g.setColor(0x141414);
        g.fillArc(x + 2, y + 3, NUT - 4, NUT - 4, 0, 360); //* bong tron
        g.setColor(bat ? 0xFFD870 : 0xB4B4B4);             //* BAT vang / TAT xam
        g.fillArc(x + 3, y + 2, NUT - 6, NUT - 6, 0, 360);
        g.setColor(bat ? 0x2E9E48 : 0x4A4A4A);             //* vong tron trong
        g.fillArc(x + 6, y + 5, NUT - 12, NUT - 12, 0, 360);
        // Hai dong chu o giua vong tron
        int cx = x + NUT / 2;
        // The first label line ends at cy, one font height higher, and the second starts at cy;
        // both are centred on cx with anchor 2.
        int cy = y + 18;
        int hg = Font.normalFont[0].getHeight();
        Font.normalFont[0].drawString(g, "T\u1ef1 \u0111\u1ed9ng", cx, cy - hg + 1, 2);
        Font.normalFont[0].drawString(g, bat ? "B\u1eadt" : "T\u1eaft", cx, cy, 2);
    }
}
