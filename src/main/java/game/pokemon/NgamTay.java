/*
 * Implements drag-to-aim skill casting, active while the server has marked the session as
 * player-versus-player or the player has turned on the stored manual mode. Server messages with
 * command LENH set the PvP state, load a per-skill aiming table and replay other players' shots,
 * and own shots go back to the server on the same command. Shared static state runs one aim at a
 * time: batDauKeo or chanDoFire starts it, keo updates the direction, and tha ends it and queues a
 * shot. The next chanDoFire call turns that queued shot into ban, which plays the attack locally
 * and sends it. ve draws the recent shot trail from VET and, while an aim is active, a preview of
 * the skill's shape.
 */
package game.pokemon;

import game.model.Actor;
import game.model.AttackResult;
import game.model.Char;
import game.model.LiveActor;
import game.model.MainChar;
import game.model.QuickSlot;
import game.model.Tilemap;
import game.model.skill.SkillManager;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.GameScr;
import game.render.screen.HudRong;
import game.render.screen.RMS;
import game.render.screen.TuDong;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import network.Message;

public final class NgamTay {
    /**
     * Values of nguon: K_DAN means no aim is active, K_XUYEN is a touch drag, K_VUNG is a drag
     * started while a mouse is in use, and K_NON is a held key steered by the mouse; kind 4 from
     * thongSo is also compared against the number 4.
     */
    public static final int K_DAN = 0;
    public static final int K_XUYEN = 1;
    public static final int K_NON = 2;
    public static final int K_VUNG = 3;
    public static final int K_TU_THAN = 4;

    /**
     * RMS key under which the manual-mode flag is stored as 1 or 0.
     */
    static final String RMS_THU_CONG = "htbbNgamTay";

    /**
     * Set by any LENH message; until then dangNgam stays false and datThuCong sends nothing to the
     * server.
     */
    public static boolean mayChu;
    public static boolean pvp;
    public static String lyDo = "";
    /**
     * thuCong caches the stored flag, and daNapThuCong records that the cache is filled so RMS is
     * read at most once.
     */
    static boolean thuCong;
    static boolean daNapThuCong;
    static boolean coBang;
    static int lopBang = -1;

    /**
     * Server aiming table indexed by skill id 0..15, filled by sub-command 2; thongSo uses an
     * entry only when its TAM value is above zero.
     */
    static final byte[] KIEU = new byte[16];
    static final short[] TAM = new short[16];
    static final short[] RONG = new short[16];
    static final short[] TOC = new short[16];
    static final short[] GOC = new short[16];
    /**
     * Rows are indexed by class and list the skill ids that never aim; for example, class 2 lists
     * skills 4 through 7.
     */
    static final int[][] BUFF = {{4, 5}, {4, 5}, {4, 5, 6, 7}, {4, 5}, {4, 5}};

    static int nguon;
    static int phim = -1;
    /**
     * Shot queued by tha and consumed by the next chanDoFire; a zero direction means fire along
     * the facing.
     */
    static boolean choBan;
    static int choHx;
    static int choHy;
    public static boolean HUD_RIENG;
    public static boolean chuot;
    /**
     * A value of -1 means no mouse position is known yet.
     */
    static int xChuot = -1;
    static int yChuot = -1;
    /**
     * xNut, yNut and rNut are the centre and radius of the slot button where the drag began, xKeo
     * and yKeo are the latest pointer position, and daRa records that the pointer has left the
     * button circle. hx and hy hold the aim direction scaled to 1000.
     */
    static int xNut;
    static int yNut;
    static int rNut;
    static int xKeo;
    static int yKeo;
    static int hx;
    static int hy;
    static boolean daRa;

    /**
     * Recent shots to draw, both own and replayed; themVet keeps at most 13 entries.
     */
    static final Vector VET = new Vector();
    /**
     * GUI_LAN counts sends that did not throw, BAN_CUOI holds the last own shot as {skill, hx,
     * hy}, and KQ_THA holds the last release result: 0 for cancelled, 1 for aimed, 2 for default
     * direction, and -1 after datLai.
     */
    public static int GUI_LAN;
    public static int[] BAN_CUOI;
    public static int KQ_THA;

    /**
     * Command id shared by every sub-command, sent as a byte.
     */
    public static final int LENH = -113;

    private NgamTay() {}

    /**
     * Reads RMS only on the first call, and any read failure counts as off; later calls return the
     * cached value.
     */
    public static boolean thuCong() {
        if (!daNapThuCong) {
            daNapThuCong = true;
            try {
                thuCong = RMS.loadRMSInt(RMS_THU_CONG) == 1;
            } catch (Throwable e) {
                thuCong = false;
            }
        }
        return thuCong;
    }

    /**
     * Updates the cache and RMS, then reports the flag as sub-command 1 only after the server has
     * sent a LENH message. Storage and send failures are ignored, so the local value still
     * changes.
     */
    public static void datThuCong(boolean v) {
        thuCong = v;
        daNapThuCong = true;
        try {
            RMS.saveRMSInt(RMS_THU_CONG, v ? 1 : 0);
        } catch (Throwable ignored) {
        }

        if (mayChu) {
            try {
                Message m = new Message((byte) LENH);
                m.writer().writeByte(1);
                m.writer().writeByte(v ? 1 : 0);
                GameService.gI().session.sendMessage(m);
                m.cleanup();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Aiming applies only once a LENH message has arrived, and then either during PvP or when
     * manual mode is on.
     */
    public static boolean dangNgam() {
        return mayChu && (pvp || thuCong());
    }

    // sub-command 1: pvp state, 2: aiming table per skill, 0: a shot by another player
    public static boolean nhan(final Message m) {
        // Returns true for every LENH message, even when parsing throws partway through, and
        // returns false for any other command or null. Any LENH message sets mayChu before its
        // payload is read.
        if (m == null || m.command != LENH) return false;
        mayChu = true;
        try {
            final DataInputStream r = m.reader();
            final int type = r.readByte();
            // The notice on entry shows only when PvP was off before. Leaving PvP cancels any aim
            // in progress and shows the leave notice.
            if (type == 1) {
                final boolean truoc = pvp;
                pvp = r.readByte() == 1;
                final String lyDo = r.readUTF();
                NgamTay.lyDo = lyDo == null ? "" : lyDo;
                if (pvp) vaoPvp(!truoc);
                else if (truoc) {
                    huy();
                    ThongBao.hien("Rời trận giữa người chơi: đánh như thường.", 2, 0, 0);
                }
            } else if (type == 2) {
                // Each entry is 10 bytes: skill, kind, three shorts, the angle byte and one
                // skipped byte. Entries whose skill is outside 0..15 are still read in full, which
                // keeps the stream aligned for the next entry.
                final int dem = r.readByte();
                for (int i = 0; i < dem; i++) {
                    final int skill = r.readByte();
                    final int kieu = r.readByte();
                    final int tam = r.readShort();
                    final int rong = r.readShort();
                    final int toc = r.readShort();
                    // The angle comes as an unsigned byte in 3-degree steps, so 120 gives 360.
                    final int goc = (r.readByte() & 0xff) * 3;
                    r.readByte();
                    if (skill >= 0 && skill < KIEU.length) {
                        KIEU[skill] = (byte) kieu;
                        TAM[skill] = (short) tam;
                        RONG[skill] = (short) rong;
                        TOC[skill] = (short) toc;
                        GOC[skill] = (short) goc;
                    }
                }
                // The table is tied to the class the character had when it arrived, and thongSo
                // falls back to its defaults for any other class.
                coBang = true;
                lopBang = lopNay();
            } else if (type == 0) {
                nhanDan(r);
            }
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * Returns 0 when there is no game screen or character.
     */
    static int lopNay() {
        try { return Canvas.gameScr.mainChar.clazz; } catch (Throwable e) { return 0; }
    }

    /**
     * Turns off auto play and auto fight and clears the follow target. capNhat calls this with
     * false on every update in which auto fight is back on during PvP, so no notice repeats. On
     * start it shows the server's reason text, or a default hint when the reason is empty.
     */
    static void vaoPvp(final boolean batDau) {
        try { if (TuDong.dang) TuDong.tat(false); } catch (Throwable ignored) {}
        GameScr.autoFight = false;
        GameScr.saveAutoFight = false;
        try {
            if (Canvas.gameScr != null) Canvas.gameScr.duoiMucTieu = null;
        } catch (Throwable ignored) {}
        if (batDau) {
            try {
                ThongBao.hien(lyDo.length() > 0 ? lyDo : "Trận giữa người chơi: kéo chiêu để ngắm, thả tay để bắn.",
                        2, 0, 0);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Sub-command 0 layout: a sub-command byte, the skill byte, then x, y, hx and hy as shorts.
     */
    static void gui(final int skill, final int x, final int y, final int hx, final int hy) {
        try {
            final Message m = new Message((byte) LENH);
            m.writer().writeByte(0);
            m.writer().writeByte(skill);
            m.writer().writeShort(x);
            m.writer().writeShort(y);
            m.writer().writeShort(hx);
            m.writer().writeShort(hy);
            GameService.gI().session.sendMessage(m);
            m.cleanup();
            GUI_LAN++;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Any class outside BUFF's rows counts as having no buff skills.
     */
    static boolean laBuff(final int lop, final int skill) {
        if (lop < 0 || lop >= BUFF.length) return false;
        for (int i = 0; i < BUFF[lop].length; i++) {
            if (BUFF[lop][i] == skill) return true;
        }
        return false;
    }

    // {kind, range, width, speed, angle}
    public static int[] thongSo(final int lop, final int skill) {
        // Server values win when the table is loaded for this class and the entry has a positive
        // range. Otherwise defaults are built from the skill's range with a floor of 24; for
        // example, skill 1 with range 100 gives {0, 100, 20, 480, 30}.
        if (coBang && lopBang == lop && skill >= 0 && skill < KIEU.length && TAM[skill] > 0) {
            return new int[]{KIEU[skill], TAM[skill], RONG[skill], TOC[skill], GOC[skill]};
        }

        int range = 64;
        try { range = SkillManager.getSkillRange((byte) skill, (byte) lop); } catch (Throwable ignored) {}
        if (range < 24) range = 24;

        // Buff skills get kind 4, a full circle around the caster.
        if (laBuff(lop, skill)) return new int[]{4, range, 32, 0, 360};
        switch (skill) {
            case 0:
                if (lop == 2 || lop == 4) return new int[]{0, range, 16, 420, 30};
                return new int[]{2, range, 24, 0, 100};
            case 1:
                return new int[]{0, range, 20, 480, 30};
            case 2:
                return new int[]{1, range, 24, 0, 30};
            case 3:
                return new int[]{2, range, 32, 0, 70};
            default:
                return new int[]{3, range, 64, 0, 360};
        }
    }

    public static boolean dangGiu() {
        return nguon != K_DAN;
    }

    public static int phimDangGiu() {
        return nguon != K_DAN ? phim : -1;
    }

    /**
     * Returns true when pointer state went to aiming. If aiming stops being allowed during a drag,
     * the drag is cancelled. While dragging, a held pointer steers; anything else fires through
     * tha and clears the pointer flags and HudRong's hold. With no aim active, a fresh press on a
     * skill slot starts a drag unless that skill is kind 4 or a buff.
     */
    public static boolean chamNgam(final GameScr scr) {
        if (HUD_RIENG || scr == null) return false;
        if (!dangNgam()) {
            if (nguon == K_XUYEN || nguon == K_VUNG) huy();
            return false;
        }
        if (nguon == K_XUYEN || nguon == K_VUNG) {
            if (!Canvas.isPointerClick && Canvas.isPointerDown) keo(Canvas.px, Canvas.py);
            else {
                tha(Canvas.px, Canvas.py);
                Canvas.isPointerClick = false;
                Canvas.isPointerDown = false;
                try { HudRong.boGiu(); } catch (Throwable ignored) {}
            }
            return true;
        }
        if (nguon == K_DAN && Canvas.isPointerDown && !Canvas.isPointerClick) {
            final int[] cho = scr.oChieuTai(Canvas.pxLast, Canvas.pyLast);
            if (cho == null) return false;
            final int skill = skillCuaPhim(scr, cho[0]);
            if (skill < 0) return false;
            if (thongSo(scr.mainChar.clazz, skill)[0] == 4
                    || laBuff(scr.mainChar.clazz, skill)) return false;
            batDauKeo(cho[0], cho[1], cho[2], cho[3]);
            keo(Canvas.px, Canvas.py);
            return true;
        }
        return false;
    }

    /**
     * Only K_NON and K_VUNG follow the mouse; a K_XUYEN direction comes from the drag offset
     * instead.
     */
    public static void chuotDi(final int x, final int y) {
        chuot = true;
        xChuot = x;
        yChuot = y;
        if (nguon == K_NON || nguon == K_VUNG) keo(x, y);
    }

    /**
     * The radius has a floor of 8. The direction starts at zero, so releasing before any move
     * fires along the facing.
     */
    public static void batDauKeo(int phim, int x, int y, int r) {
        NgamTay.phim = phim;
        nguon = chuot ? K_VUNG : K_XUYEN;
        xNut = x;
        yNut = y;
        rNut = Math.max(8, r);
        xKeo = x;
        yKeo = y;
        daRa = false;
        hx = 0;
        hy = 0;
    }

    /**
     * For K_XUYEN the direction is the offset from the button centre, like a stick. The mouse
     * sources aim from the character toward the pointer in world space. Offsets shorter than 3
     * keep the previous direction because chuan returns null.
     */
    public static void keo(int x, int y) {
        if (nguon == K_DAN) return;
        xKeo = x;
        yKeo = y;
        int dx = x - xNut;
        int dy = y - yNut;
        // Only the two drag sources track leaving the button; chanDoFire sets daRa directly for
        // K_NON.
        if ((nguon == K_XUYEN || nguon == K_VUNG) && dx * dx + dy * dy > rNut * rNut) daRa = true;
        int[] huong = nguon == K_XUYEN ? chuan(dx, dy) : huongChuot(x, y);
        if (huong != null) {
            hx = huong[0];
            hy = huong[1];
        }
    }

    /**
     * Converts screen to world coordinates through HanhDong and measures from 12 above the
     * character, the same point where veNgam starts the preview. Returns null on any failure.
     */
    static int[] huongChuot(final int x, final int y) {
        try {
            final MainChar ch = Canvas.gameScr.mainChar;
            return chuan(HanhDong.wx(x) - ch.x, HanhDong.wy(y) - (ch.y - 12));
        } catch (Throwable e) { return null; }
    }

    // unit vector scaled to 1000, or null when the offset is too short
    public static int[] chuan(final int dx, final int dy) {
        // Squares are taken as long to avoid overflow. A squared length under 9 (length under 3)
        // is rejected. Example: (3, 4) has d = 5 and gives {600, 800}.
        final long bp = (long) dx * dx + (long) dy * dy;
        if (bp < 9L) return null;
        final int d = isqrt(bp);
        return new int[]{dx * 1000 / d, dy * 1000 / d};
    }

    // integer square root, at least 1 for positive input
    static int isqrt(final long n) {
        // The floating-point root is corrected in both directions to the exact floor; for example,
        // 8 gives 2.
        if (n <= 0L) return 0;
        long r = (long) Math.sqrt(n);
        while (r * r > n) r--;
        while ((r + 1) * (r + 1) <= n) r++;
        return (int) Math.max(1L, r);
    }

    /**
     * A cancel needs the pointer to have left the button circle and come back inside it. Releasing
     * inside without ever leaving counts as a tap, not a cancel.
     */
    public static boolean vungHuy() {
        if (nguon != K_XUYEN && nguon != K_VUNG) return false;
        final int dx = xKeo - xNut;
        final int dy = yKeo - yNut;
        return daRa && dx * dx + dy * dy <= rNut * rNut;
    }

    /**
     * A final keo updates the direction, and the values are read before the state is reset. A
     * cancel queues nothing. A tap or zero direction queues a default shot (KQ_THA 2), which ban
     * aims along the facing. Anything else queues the aimed direction (KQ_THA 1).
     */
    public static boolean tha(int x, int y) {
        if (nguon == K_DAN) return false;
        keo(x, y);
        final int giu = phim;
        final boolean huy = vungHuy();
        final boolean roiPhim = !huy && (nguon == K_XUYEN || nguon == K_VUNG) && !daRa;
        final int dx = hx;
        final int dy = hy;
        nguon = K_DAN;
        phim = -1;
        if (huy) {
            KQ_THA = 0;
            return false;
        }
        choBan = true;
        if (roiPhim || (dx == 0 && dy == 0)) {
            KQ_THA = 2;
            choHx = 0;
            choHy = 0;
        } else {
            KQ_THA = 1;
            choHx = dx;
            choHy = dy;
        }
        // Marks the held slot's key as pressed in Canvas when the index is in range.
        if (giu >= 0 && giu < Canvas.keyPressed.length) Canvas.keyPressed[giu] = true;
        return true;
    }

    /**
     * Returns whether an aim was active, and only then overwrites KQ_THA. Any queued shot is
     * dropped in either case.
     */
    public static boolean huy() {
        final boolean co = nguon != K_DAN;
        nguon = K_DAN;
        phim = -1;
        choBan = false;
        if (co) KQ_THA = 0;
        return co;
    }

    /**
     * A K_NON aim fires once its key is no longer held, first re-aiming at the last mouse
     * position. Drag aims are cancelled as soon as aiming is no longer allowed.
     */
    public static void capNhat() {
        if (pvp && mayChu && GameScr.autoFight) vaoPvp(false);
        if (nguon == K_NON) {
            if (!dangNgam()) {
                huy();
                return;
            }
            if (phim >= 0 && phim < Canvas.keyHold.length && !Canvas.keyHold[phim]) {
                if (xChuot >= 0) keo(xChuot, yChuot);
                tha(xKeo, yKeo);
            }
        } else if (nguon != K_DAN && !dangNgam()) huy();
    }

    /**
     * Returns false to leave firing to the caller when aiming is off, skillPhi is false, nutSkill
     * is true, or the skill is a buff. A queued shot is fired first. Otherwise, with a mouse and
     * the key held, a K_NON aim starts without firing. In any other case it fires at once along
     * the facing.
     */
    public static boolean chanDoFire(final GameScr scr, final int phim, final int skill,
                                     final boolean skillPhi, final boolean nutSkill) {
        if (!dangNgam() || !skillPhi || nutSkill || scr == null || scr.mainChar == null) return false;
        final int lop = scr.mainChar.clazz;
        if (laBuff(lop, skill) || thongSo(lop, skill)[0] == 4) return false;
        if (choBan) {
            choBan = false;
            ban(scr, skill, choHx, choHy);
            return true;
        }
        if (chuot && nguon == K_DAN && Canvas.keyHold != null &&
                phim >= 0 && phim < Canvas.keyHold.length && Canvas.keyHold[phim]) {
            NgamTay.phim = phim;
            nguon = K_NON;
            daRa = true;
            hx = 0;
            hy = 0;
            if (xChuot >= 0) keo(xChuot, yChuot);
            return true;
        }
        ban(scr, skill, 0, 0);
        return true;
    }

    /**
     * Dir 1 points up, 2 left, 3 right, and any other value down, with screen y growing downward.
     */
    public static int[] huongQuay(final int dir) {
        switch (dir) {
            case 1: return new int[]{0, -1000};
            case 2: return new int[]{-1000, 0};
            case 3: return new int[]{1000, 0};
            default: return new int[]{0, 1000};
        }
    }

    /**
     * Picks the dominant axis, and a tie goes to the horizontal one; for example, (600, 800) gives
     * 0.
     */
    public static short dirTu(final int hx, final int hy) {
        return (short) (Math.abs(hx) < Math.abs(hy) ? (hy > 0 ? 0 : 1) : (hx < 0 ? 2 : 3));
    }

    // distance along the direction until the first blocking tile
    static int tamThat(final int x, final int y, final int hx, final int hy, final int tam) {
        // Walks outward in steps of 4 and returns the last free distance before the first tile for
        // which tileTypeAtPixel with argument 2 is true. Example: range 30 blocked at 12 returns
        // 8, and blocked at the first step returns 0. Ranges under 4 come back unchanged, and
        // lookup failures count as free.
        final int buoc = 4;
        for (int d = buoc; d <= tam; d += buoc) {
            final int px = x + d * hx / 1000;
            final int py = y + d * hy / 1000;
            boolean chan = false;
            try { chan = Tilemap.tileTypeAtPixel(px, py, 2); } catch (Throwable ignored) {}
            if (chan) return Math.max(0, d - buoc);
        }
        return tam;
    }

    /**
     * Checks run in this order: dead state 3 or stunned, unlearnt skill (skill 0 is allowed at
     * level 0), PP cost against mp, then cooldown. A running character is stopped and turned to
     * face the aim.
     */
    public static boolean ban(final GameScr scr, final int skill, int hx, int hy) {
        final MainChar ch = scr.mainChar;
        if (ch.state == 3 || ch.beStune) return false;
        final int[] huong;
        if (hx == 0 && hy == 0) huong = huongQuay(ch.dir); else huong = new int[]{hx, hy};
        byte level = 1;
        try { level = Char.skillLevelLearnt[skill]; } catch (Throwable ignored) {}
        if (level <= 0 && skill != 0) return false;
        int pp = 0;
        try { pp = SkillManager.ppAnToan(skill, level, ch.clazz); } catch (Throwable ignored) {}
        if (pp > ch.mp) {
            try { ThongBao.hien("Không đủ PP", 1, 0, 0); } catch (Throwable ignored) {}
            return false;
        }
        final long now = System.currentTimeMillis();
        if (skill < ch.timeLastUseSkills.length && now - ch.timeLastUseSkills[skill] <= ch.coolDownSkill[skill]) return false;
        if (ch.state == 1) {
            ch.moveTo(ch.x, ch.y);
            ch.justStopFromRun = true;
        }
        ch.dir = dirTu(huong[0], huong[1]);
        final int[] so = thongSo(ch.clazz, skill);
        final int tam = tamThat(ch.x, ch.y, huong[0], huong[1], so[1]);
        // For kind 2, the target point sits at two thirds of the clipped range; for example, 90
        // gives 60.
        final int reo = so[0] == 2 ? tam * 2 / 3 : tam;
        final LiveActor mucTieu = diem(ch.x + reo * huong[0] / 1000, ch.y + reo * huong[1] / 1000);
        final AttackResult r = new AttackResult();
        r.dam = 2_000_000;
        // MP is spent before startAttack runs, and the cooldown update runs only if startAttack
        // does not throw.
        ch.mp -= pp;
        try {
            ch.startAttack(mucTieu, r, (byte) skill, level <= 0 ? (byte) 1 : level);
            ch.coolDownSkill[skill] = SkillManager.getSkillCooldown((byte) skill, ch.clazz, level <= 0 ? 1 : level);
        } catch (Throwable ignored) {}
        scr.duoiMucTieu = null;
        gui(skill, ch.x, ch.y, huong[0], huong[1]);
        try { ch.downDurableWeapone(); } catch (Throwable ignored) {}
        themVet(ch.x, ch.y, huong[0], huong[1], tam, so);
        BAN_CUOI = new int[]{skill, huong[0], huong[1]};
        return true;
    }

    // invisible target at a map point for the attack animation
    static LiveActor diem(final int x, final int y) {
        // The target overrides position setting and painting with empty bodies, so the attack
        // animation cannot move or draw it.
        final LiveActor v = new LiveActor() {
            @Override public void setPosTo(short cx, short cy) {}
            @Override public void paint(Graphics g) {}
        };
        v.x = (short) x;
        v.y = (short) y;
        v.catagory = 16;
        v.hp = 1;
        v.realHP = 1;
        v.ID = -32000;
        return v;
    }

    /**
     * Every field is read before any check, so the stream is fully consumed even when the shot is
     * ignored. The player's own echoed shot returns early with no trail. For another player found
     * as a Char, the attack plays at level 1. The trail is added even when that player is not
     * found.
     */
    static void nhanDan(final DataInputStream r) throws IOException {
        final int id = r.readShort();
        final int skill = r.readByte();
        final int x = r.readShort();
        final int y = r.readShort();
        final int hx = r.readShort();
        final int hy = r.readShort();
        final int tam = r.readShort();
        final int kieu = r.readByte();
        final int rong = r.readShort();
        final int toc = r.readShort();
        final int goc = (r.readByte() & 0xff) * 3;
        final GameScr scr = Canvas.gameScr;
        if (scr == null || scr.mainChar == null || id == scr.mainChar.ID) return;
        final Actor nguoi = scr.findCharByID(id);
        if (nguoi instanceof Char) {
            final Char ch = (Char) nguoi;
            ch.dir = dirTu(hx, hy);
            final int reo = kieu == 2 ? tam * 2 / 3 : tam;
            final AttackResult ketQua = new AttackResult();
            ketQua.dam = 2_000_000;
            try { ch.startAttack(diem(x + hx * reo / 1000, y + hy * reo / 1000), ketQua, (byte) skill, (byte) 1); } catch (Throwable ignored) {}
        }
        themVet(x, y, hx, hy, tam, new int[]{kieu, tam, rong, toc, goc});
    }

    // trail entry: {x, y, hx, hy, range, kind, width, speed, angle, time}
    static void themVet(final int x, final int y, final int hx, final int hy,
                        final int tam, final int[] so) {
        // The oldest entry goes first once there are more than 12. The start point is stored 12
        // higher, and the time is masked so it is never negative.
        if (VET.size() > 12) VET.removeElementAt(0);
        VET.addElement(new int[]{x, y - 12, hx, hy, tam, so[0], so[2], so[3], so[4],
                (int) (System.currentTimeMillis() & 0x7fffffff)});
    }

    /**
     * Any exception drops the rest of that frame's drawing.
     */
    public static void ve(final Graphics g, final GameScr scr) {
        try {
            veVet(g);
            if (nguon != K_DAN && scr != null && scr.mainChar != null) veNgam(g, scr);
        } catch (Throwable ignored) {}
    }

    /**
     * Walks backwards so removing an entry does not skip the next one. Kinds 0 and 1 with a speed
     * fly for range*1000/speed ms; for example, 240 at 480 gives 500 ms, and the entry stays for
     * 750 ms. Other kinds show at full range for 250 ms. A negative age removes the entry.
     */
    static void veVet(final Graphics g) {
        final int now = (int) (System.currentTimeMillis() & 0x7fffffff);
        for (int i = VET.size() - 1; i >= 0; i--) {
            final int[] v = (int[]) VET.elementAt(i);
            final int anh = v[4];
            final int thoi = v[7];
            // bay is the flight time in milliseconds, zero for kinds without travel.
            final int bay = (thoi > 0 && (v[5] == 0 || v[5] == 1)) ? anh * 1000 / thoi : 0;
            final int tuoi = now - v[9];
            if (tuoi < 0 || tuoi > bay + 250) {
                VET.removeElementAt(i);
                continue;
            }
            // Kind 3 draws a circle of half the width. Other kinds draw a 24-long streak behind
            // the head, 1 to 3 pixels thick depending on width/10.
            final int qua = bay <= 0 ? anh : Math.min(anh, thoi * tuoi / 1000);
            final int px = v[0] + v[2] * qua / 1000;
            final int py = v[1] + v[3] * qua / 1000;
            g.setColor(0xf2c54e);
            if (v[5] == 3) {
                final int r = v[6] / 2;
                g.drawArc(px - r, py - r, r * 2, r * 2, 0, 360);
            } else {
                final int det = Math.max(1, Math.min(3, v[6] / 10));
                final int mx = v[0] + v[2] * Math.max(0, qua - 24) / 1000;
                final int my = v[1] + v[3] * Math.max(0, qua - 24) / 1000;
                for (int d = -det / 2; d <= det / 2; d++) {
                    g.drawLine(mx + d, my, px + d, py);
                    g.drawLine(mx, my + d, px, py + d);
                }
                g.fillArc(px - 3, py - 3, 6, 6, 0, 360);
            }
        }
    }

    /**
     * A dark copy offset by one pixel is drawn first, and the colour turns red inside the cancel
     * zone. Kinds without their own case draw a band of the skill's width with a dashed centre
     * line and an arrowhead. Kind 2 draws the two cone edges rotated by half the angle, joined by
     * an arc. Kind 3 draws a dashed line to a double ring.
     */
    static void veNgam(final Graphics g, final GameScr scr) {
        final MainChar ch = scr.mainChar;
        final int skill = skillCuaPhim(scr, phim);
        if (skill < 0) return;
        final int[] so = thongSo(ch.clazz, skill);
        final int[] huong = hx == 0 && hy == 0 ? huongQuay(ch.dir) : new int[]{hx, hy};
        final int x = ch.x;
        final int y = ch.y - 12;
        final int tam = tamThat(ch.x, ch.y, huong[0], huong[1], so[1]);
        final int mau = vungHuy() ? 0xc83220 : 0xf8ae44;
        final int xd = x + huong[0] * tam / 1000;
        final int yd = y + huong[1] * tam / 1000;
        g.setColor(0x1b0e06);
        g.drawLine(x + 1, y + 1, xd + 1, yd + 1);
        g.setColor(mau);
        switch (so[0]) {
            default: {
                final int vx = -huong[1], vy = huong[0];
                final int d = so[2] / 2;
                final int ax = xd + vx * d / 1000, ay = yd + vy * d / 1000;
                g.drawLine(x + vx * d / 1000, y + vy * d / 1000, ax, ay);
                final int bx = xd - vx * d / 1000, by = yd - vy * d / 1000;
                g.drawLine(x - vx * d / 1000, y - vy * d / 1000, bx, by);
                g.drawLine(ax, ay, bx, by);
                veDut(g, x, y, xd, yd);
                final int cx = xd - huong[0] * 10 / 1000, cy = yd - huong[1] * 10 / 1000;
                final int sx = -huong[1] * 6 / 1000, sy = huong[0] * 6 / 1000;
                g.fillTriangle(xd, yd, cx + sx, cy + sy, cx - sx, cy - sy);
                break;
            }
            case 2: {
                final double a = Math.toRadians(so[4] / 2.0);
                for (int s = -1; s <= 1; s += 2) {
                    final double c = Math.cos(s * a), sn = Math.sin(s * a);
                    final int ex = (int) (huong[0] * c - huong[1] * sn);
                    final int ey = (int) (huong[0] * sn + huong[1] * c);
                    g.drawLine(x, y, x + ex * tam / 1000, y + ey * tam / 1000);
                }
                // Y is negated because drawArc measures angles counterclockwise with y up, while
                // the aim uses screen y down.
                final int ctam = gocDo(huong[0], -huong[1]);
                g.drawArc(x - tam, y - tam, tam * 2, tam * 2, ctam - so[4] / 2, so[4]);
                break;
            }
            case 3:
                final int r2 = so[2] / 2;
                veDut(g, x, y, xd, yd);
                g.drawArc(xd - r2, yd - r2, r2 * 2, r2 * 2, 0, 360);
                g.drawArc(xd - r2 + 1, yd - r2 + 1, r2 * 2 - 2, r2 * 2 - 2, 0, 360);
                break;
        }
    }

    // approximate angle in degrees (0..359) of a direction vector, without atan
    public static int gocDo(final int hx, final int hy) {
        // Approximates atan of the minor/major ratio with a polynomial, then mirrors the result
        // into the right octant and quadrant. Example: (1000, 1000) gives ratio 1 and 45 degrees,
        // and (0, 1000) gives 0 mirrored to 90.
        if (hx == 0 && hy == 0) return 0;
        final int ax = Math.abs(hx), ay = Math.abs(hy);
        final double nho = (double) (ay < ax ? ay : ax);
        final double lon = ay < ax ? ax : ay;
        final double tienBo = nho / lon;
        double g = tienBo * (45.0 - (tienBo - 1.0) * (3.83 * tienBo + 14.0));
        if (ay > ax) g = 90.0 - g;
        if (hx < 0) g = 180.0 - g;
        if (hy < 0) g = 360.0 - g;
        final int goc = (int) (g + 0.5);
        return goc >= 360 ? goc - 360 : goc;
    }

    // dashed line
    static void veDut(final Graphics g, final int x1, final int y1, final int x2, final int y2) {
        // Draws 5-pixel dashes every 10 pixels and clips the last dash at the end point.
        final int dx = x2 - x1, dy = y2 - y1;
        final int dai = isqrt((long) dx * dx + (long) dy * dy);
        if (dai <= 0) return;
        for (int i = 0; i < dai; i += 10) {
            final int j = Math.min(dai, i + 5);
            g.drawLine(x1 + dx * i / dai, y1 + dy * i / dai, x1 + dx * j / dai, y1 + dy * j / dai);
        }
    }

    /**
     * Uses the slot the key maps to on the current tab. Returns -1 for an empty or non-skill slot
     * and for any key that throws, including -1.
     */
    public static int skillCuaPhim(GameScr scr, int phim) {
        try {
            final QuickSlot qs = MainChar.quickSlot[GameScr.indexTabSlot][scr.SLOTINDEXOFKEY[phim]];
            if (qs != null && qs.quickslotType == QuickSlot.TYPE_SKILL) return qs.getSkillType();
        } catch (Throwable ignored) {}
        return -1;
    }

    /**
     * daNapThuCong is set true, so manual mode reads as off without reloading RMS; the stored flag
     * itself is left as it was.
     */
    public static void datLai() {
        mayChu = false;
        pvp = false;
        lyDo = "";
        thuCong = false;
        daNapThuCong = true;
        coBang = false;
        lopBang = -1;
        nguon = K_DAN;
        phim = -1;
        choBan = false;
        chuot = false;
        xChuot = -1;
        yChuot = -1;
        hx = 0;
        hy = 0;
        VET.removeAllElements();
        GUI_LAN = 0;
        BAN_CUOI = null;
        KQ_THA = -1;
    }
}
