/*
 * Routes server notices and local messages into an on-screen toast system, and sends item-use
 * requests. nhan decodes a server message, records it and passes it to ThongBao, while bao, loi
 * and them feed local text into a waiting queue (CHO) or a separate banner queue (CHO_BIEU).
 * dayHang moves queued entries into the three visible slots HIEN and the single banner bieu,
 * spacing them by GIAN_CACH and by each entry's minimum read time doc. ve pauses timers while a
 * dialog is open or after a long gap between calls, runs dayHang, then lays out and draws the
 * banner and cards and registers tap areas that dismiss or expand them. All of this state is
 * static and shared by these methods.
 */
package game.pokemon;

import game.model.IAction;
import game.model.ItemInInventory;
import game.model.ItemTemplate;
import game.model.MainChar;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.Font;
import game.render.screen.GameScr;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import network.Message;

/**
 * Facade dung chung cho thong bao server, loi nhe va dung do.
 */
public final class DungDo {
    private DungDo() {}

    /**
     * Kind codes for notices: 0, 1 and 2 are named here; them also accepts 3 and 4, and kind 4 is
     * routed to the banner queue.
     */
    public static final int OK = 0;
    public static final int LOI = 1;
    public static final int TIN = 2;

    /**
     * Command id handled by nhan; any other command makes nhan return false so the caller can pass
     * the message to other handlers.
     */
    public static final int LENH = -104;

    static final int BONG_BIEU = 805306368;
    static final int BONG_THE = 536870912;

    /**
     * soGui counts item-use requests sent by dungItem and thao; soNhan counts notices decoded by
     * nhan. kieuCuoi and chuCuoi keep the last decoded optional kind byte (-1 when absent) and the
     * last text.
     */
    public static int soGui;
    public static int soNhan;
    public static int kieuCuoi = -1;
    public static String chuCuoi;

    /**
     * HIEN holds the visible cards with slot 0 newest, and dayHang packs its non-null entries to
     * the front. CHO holds waiting cards, oldest first. CHO_BIEU holds waiting banners, and bieu
     * is the banner on screen or null.
     */
    static final Tin[] HIEN = new Tin[3];
    static final Vector CHO = new Vector();
    static final Vector CHO_BIEU = new Vector();
    static Tin bieu;

    /**
     * dayCuoi is when the last card left CHO, used for GIAN_CACH spacing. veCuoi is when ve last
     * ran, and it is 0 before the first call and after xoaHet.
     */
    private static long dayCuoi;
    private static long veCuoi;
    /**
     * Health-reminder text, the time it was accepted, and the last accept time. The initial -1
     * lets the first call pass the GIO throttle.
     */
    private static String sucKhoe;
    private static long sucKhoeLuc;
    private static long sucKhoeHien = -1;
    static final long GIO = 3600000L;
    static final int SO_DONG = 3;
    static final int CHO_TOI_DA = 12;
    static final int CHO_BIEU_TOI_DA = 6;
    static final int GIAN_CACH = 350;

    /**
     * One dismiss action and one expand action per slot index. Each action captures only the
     * index, so it acts on whatever card sits in that slot when tapped.
     */
    private static final IAction[] BO_QUA = new IAction[SO_DONG];
    private static final IAction[] XEM = new IAction[SO_DONG];
    /**
     * Tapping the banner clears it and runs dayHang at once, so a waiting banner can replace it
     * without waiting for the next draw.
     */
    private static final IAction BO_BIEU = new IAction() {
        public void perform() {
            bieu = null;
            dayHang(System.currentTimeMillis());
        }
    };

    static {
        for (int d = 0; d < SO_DONG; d++) {
            // A final copy of the loop index, so each anonymous action captures its own slot
            // number.
            final int k = d;
            BO_QUA[d] = new IAction() {
                public void perform() {
                    HIEN[k] = null;
                    dayHang(System.currentTimeMillis());
                }
            };
            XEM[d] = new IAction() {
                public void perform() {
                    // The card is read before its slot is cleared and then opened in a dialog with
                    // its full text. The title depends on loai being LOI or on coQua being 1.
                    Tin tin = HIEN[k];
                    HIEN[k] = null;
                    if (tin != null) HopThongBao.bao(tin.loai == LOI ? "Kh\u00f4ng th\u1ef1c hi\u1ec7n \u0111\u01b0\u1ee3c" : tin.coQua == 1 ? "Ph\u1ea7n th\u01b0\u1edfng" : "Th\u00f4ng b\u00e1o", tin.chu);
                }
            };
        }
    }

    /**
     * Wire format: a kind byte and a UTF string, optionally followed by a kind byte and then a
     * sub-type byte with a value. Any LENH message returns true, even if decoding throws, because
     * the outer catch swallows the error.
     */
    public static boolean nhan(Message m) {
        if (m.command != LENH) return false;
        try {
            int t = m.reader().readByte();
            String chu = m.reader().readUTF();
            // Kind 9 carries item description data for MoTaVatPham rather than a notice, so
            // nothing is shown.
            if (t == 9) {
                MoTaVatPham.nap(chu);
                return true;
            }
            int kieu = -1;
            short y = 0;
            short sang = 0;
            // Each optional field is read in its own try, so a short message keeps what was read
            // before it ended; kieu stays -1 when absent.
            try {
                if (m.reader().available() > 0) kieu = m.reader().readByte();
            } catch (Throwable e) {}
            // Phan tuy chon: loai phu va gia tri kem theo, chi nhan khi doc tron ven
            try {
                // Sub-types 1 and 2 read a short and 3 reads a byte. Any other non-zero sub-type
                // keeps sang at 0 but is still stored in y. If reading the value throws, y stays 0
                // because it is assigned last.
                if (m.reader().available() > 0) {
                    byte loaiPhu = m.reader().readByte();
                    if (loaiPhu == 1 || loaiPhu == 2) sang = m.reader().readShort();
                    else if (loaiPhu == 3) sang = m.reader().readByte();
                    y = loaiPhu;
                }
            } catch (Throwable e) {}
            // These are recorded before the filters below, so notices that are later dropped or
            // held still update kieuCuoi, chuCuoi and soNhan.
            kieuCuoi = kieu;
            chuCuoi = chu;
            soNhan++;
            // TIN notices whose optional kind is 3 are dropped while GameScr.autoFight is set.
            if (t == TIN && kieu == 3 && GameScr.autoFight) return true;
            // Texts with this fixed prefix go to ThongBao.giuCau instead of the display when
            // SinhThai.chanThongBao accepts them.
            if (chu.startsWith("C\u00e2u \u0111\u01b0\u1ee3c") && SinhThai.chanThongBao(chu)) {
                ThongBao.giuCau(chu, t, y, sang);
                return true;
            }
            // Only plain TIN without a sub-type is reclassified. Category 5 uses the in-game
            // display path when ThongBao.trongGame() is true and is otherwise shown as TIN; any
            // other category replaces t.
            if (t == TIN && y == 0) {
                int lo = ThongBao.phanLoai(chu);
                if (lo == 5 && ThongBao.trongGame()) {
                    ThongBao.hien(chu, 5);
                    return true;
                }
                t = lo == 5 ? TIN : lo;
            }
            ThongBao.hien(chu, t, y, sang);
            // The sound follows the final type: 16 for LOI, 1 for OK or 3, and none otherwise.
            if (t == LOI) AmThanh.phat(16);
            else if (t == OK || t == 3) AmThanh.phat(1);
        } catch (Throwable e) {}
        return true;
    }

    /**
     * Checks are made before sending. Items listed in a stall are refused. A gendered template is
     * refused only when the template and the character both have a non-zero gender and they
     * differ, and a missing template or character skips the gender check.
     */
    public static void dungItem(ItemInInventory it) {
        if (it == null) return;
        if (it.isSelling) {
            loi("V\u1eadt ph\u1ea9m \u0111ang \u0111\u01b0\u1ee3c b\u00e1n trong gian h\u00e0ng.");
            return;
        }
        MainChar me = Canvas.gameScr == null ? null : Canvas.gameScr.mainChar;
        ItemTemplate mau = Res.getItem(it.charClazz, it.idTemplate);
        if (mau != null && me != null && mau.gender != 0
                && me.gender != 0 && mau.gender != me.gender) {
            loi(mau.gender == 1 ? "V\u1eadt ph\u1ea9m n\u00e0y ch\u1ec9 d\u00e0nh cho Pok\u00e9mon \u0111\u1ef1c." : "V\u1eadt ph\u1ea9m n\u00e0y ch\u1ec9 d\u00e0nh cho Pok\u00e9mon c\u00e1i.");
            return;
        }
        soGui++;
        GameService.gI().useItem(it.itemID);
    }

    /**
     * Sends the same useItem request as dungItem, without the selling or gender checks.
     */
    public static void thao(ItemInInventory it) {
        if (it == null) return;
        soGui++;
        GameService.gI().useItem(it.itemID);
    }

    public static void bao(String chu) { bao(chu, OK); }

    public static void loi(String chu) { bao(chu, LOI); }

    /**
     * A TIN text is changed to LOI, 3 or OK when ThongBao.phanLoai returns one of those; other
     * categories keep TIN. Entries added here always go to the back of the queue.
     */
    public static void bao(String chu, int kieu) {
        if (chu == null) return;
        if (kieu == TIN) {
            int lo = ThongBao.phanLoai(chu);
            if (lo == LOI || lo == 3 || lo == OK) kieu = lo;
        }
        them(chu, kieu, 0, 0, false);
    }

    /**
     * Text is trimmed and null or empty text is ignored; kieu outside 0..4 becomes TIN. For kind
     * 4, a repeat of the live banner bumps its count and restarts its timer, and a repeat already
     * waiting bumps that entry. Otherwise the banner is queued, and the oldest waiting banner is
     * dropped once there are more than CHO_BIEU_TOI_DA.
     */
    public static void them(String chu, int kieu, int hinh, int id, boolean xenDau) {
        if (chu == null) return;
        chu = chu.trim();
        if (chu.length() == 0) return;
        if (kieu < 0 || kieu > 4) kieu = TIN;
        long luc = System.currentTimeMillis();
        if (kieu == 4) {
            if (bieu != null && bieu.chu.equals(chu) && bieu.con(luc) > 0) {
                bieu.dem++;
                bieu.luc = luc;
            } else if (!gopTrong(CHO_BIEU, chu)) {
                CHO_BIEU.addElement(new Tin(chu, kieu, hinh, id));
                if (CHO_BIEU.size() > CHO_BIEU_TOI_DA) CHO_BIEU.removeElementAt(0);
                dayHang(luc);
            }
            return;
        }
        // A repeat of a live card bumps dem, restarts its timer and moves it to slot 0 by shifting
        // the newer cards down one. For a match in slot 2, slot 1 moves to 2 and slot 0 to 1. The
        // return skips queueing.
        for (int d = 0; d < SO_DONG; d++) {
            Tin t = HIEN[d];
            if (t != null && t.chu.equals(chu) && t.con(luc) > 0) {
                t.dem++;
                t.luc = luc;
                while (d > 0) {
                    HIEN[d] = HIEN[d - 1];
                    d--;
                }
                HIEN[0] = t;
                return;
            }
        }
        // A repeat already waiting only bumps its count. Past CHO_TOI_DA the oldest entry is
        // dropped; with xenDau the new entry sits at index 0, so index 1 is removed to keep it.
        if (gopTrong(CHO, chu)) return;
        Tin moi = new Tin(chu, kieu, hinh, id);
        if (xenDau) CHO.insertElementAt(moi, 0);
        else CHO.addElement(moi);
        if (CHO.size() > CHO_TOI_DA) CHO.removeElementAt(xenDau ? 1 : 0);
        dayHang(luc);
    }

    /**
     * Exact-text linear search that increments dem on the first match and reports whether one was
     * found.
     */
    private static boolean gopTrong(Vector v, String chu) {
        for (int i = 0; i < v.size(); i++) {
            Tin t = (Tin) v.elementAt(i);
            if (t.chu.equals(chu)) {
                t.dem++;
                return true;
            }
        }
        return false;
    }

    /**
     * Non-error cards are held back while SinhThai.dangCau() is true, unless SinhThai.laNhacCau
     * accepts the text. LOI cards are never held.
     */
    static boolean giuLai(Tin t) {
        return t.loai != LOI && SinhThai.dangCau() && !SinhThai.laNhacCau(t.chu);
    }

    /**
     * Expired cards are dropped first and the rest packed in order. Then the head of CHO enters
     * slot 0 unless giuLai holds it, or cards are visible and the last promotion was under
     * GIAN_CACH ms ago. dayCuoi is set on each promotion, so at most one card enters per call.
     */
    static void dayHang(long luc) {
        int d = 0;
        for (int i = 0; i < SO_DONG; i++) {
            Tin t = HIEN[i];
            HIEN[i] = null;
            if (t != null && t.con(luc) > 0) HIEN[d++] = t;
        }
        while (CHO.size() > 0) {
            Tin t = (Tin) CHO.elementAt(0);
            if (giuLai(t) || d > 0 && luc - dayCuoi < GIAN_CACH) break;
            // With every slot full, the oldest card in the last slot is evicted only after it has
            // been shown for its doc time; until then the queue waits.
            if (d == SO_DONG) {
                if (luc - HIEN[SO_DONG - 1].luc < HIEN[SO_DONG - 1].doc) break;
                HIEN[SO_DONG - 1] = null;
                d--;
            }
            for (int i = d; i > 0; i--) HIEN[i] = HIEN[i - 1];
            CHO.removeElementAt(0);
            t.luc = luc;
            HIEN[0] = t;
            d++;
            dayCuoi = luc;
        }
        // The banner is cleared once expired. A waiting banner takes over when there is none, or
        // when the current one has been up for at least its doc time.
        if (bieu != null && bieu.con(luc) <= 0) bieu = null;
        if (CHO_BIEU.size() > 0 && (bieu == null || luc - bieu.luc >= bieu.doc)) {
            bieu = (Tin) CHO_BIEU.elementAt(0);
            CHO_BIEU.removeElementAt(0);
            bieu.luc = luc;
        }
    }

    public static void bieuNgu(String chu) { ThongBao.tuMayChu(chu); }

    /**
     * Clears all cards, queues and timing; with veCuoi at 0, the next ve treats the gap since its
     * previous call as zero.
     */
    public static void xoaHet() {
        for (int i = 0; i < SO_DONG; i++) HIEN[i] = null;
        CHO.removeAllElements();
        CHO_BIEU.removeAllElements();
        bieu = null;
        dayCuoi = 0;
        veCuoi = 0;
    }

    /**
     * True if a card or the banner still has time left, or if anything is waiting, even when
     * giuLai holds it back.
     */
    public static boolean dangHien() {
        long luc = System.currentTimeMillis();
        for (int i = 0; i < SO_DONG; i++) if (HIEN[i] != null && HIEN[i].con(luc) > 0) return true;
        return CHO.size() > 0 || CHO_BIEU.size() > 0 || bieu != null && bieu.con(luc) > 0;
    }

    public static int soHien() {
        int n = 0;
        for (int i = 0; i < SO_DONG; i++) if (HIEN[i] != null) n++;
        return n;
    }

    public static int soCho() { return CHO.size(); }

    public static int soChoBieuNgu() { return CHO_BIEU.size(); }

    /**
     * A negative index selects the banner, 0 to SO_DONG-1 selects a slot, and higher returns null.
     * loaiHien and songHien use the same mapping and return -1 when empty.
     */
    public static String chuHien(int d) {
        Tin t = d < 0 ? bieu : d < SO_DONG ? HIEN[d] : null;
        return t == null ? null : t.chu;
    }

    public static int loaiHien(int d) {
        Tin t = d < 0 ? bieu : d < SO_DONG ? HIEN[d] : null;
        return t == null ? -1 : t.loai;
    }

    public static int songHien(int d) {
        Tin t = d < 0 ? bieu : d < SO_DONG ? HIEN[d] : null;
        return t == null ? -1 : t.song;
    }

    /**
     * Ages shown entries by moving their start times back by ms, and moves dayCuoi back so the
     * spacing gap passes too. Then dayHang applies the resulting expiries and promotions.
     */
    public static void troiGio(int ms) {
        for (int i = 0; i < SO_DONG; i++) if (HIEN[i] != null) HIEN[i].luc -= ms;
        if (bieu != null) bieu.luc -= ms;
        dayCuoi -= ms;
        dayHang(System.currentTimeMillis());
    }

    /**
     * A new reminder is accepted at most once per GIO (3600000 ms). Calls inside that window are
     * ignored, not queued; veSucKhoe then shows an accepted reminder for 6 s.
     */
    public static void sucKhoe(String chu) {
        long luc = System.currentTimeMillis();
        if (sucKhoeHien >= 0 && luc - sucKhoeHien < GIO) return;
        sucKhoe = chu;
        sucKhoeHien = luc;
        sucKhoeLuc = luc;
    }

    public static boolean laSucKhoe(String s) {
        return s != null && (s.indexOf("ph\u00fat m\u1ed7i ng\u00e0y") >= 0
                || s.indexOf("s\u1ee9c kho\u1ebb") >= 0
                || s.indexOf("s\u1ee9c kh\u1ecfe") >= 0);
    }

    /**
     * LOI always decides the colour first, then type 3, then the icon number. TIN and icon 45
     * share one colour.
     */
    static int mauLoai(Tin t, int hinh) {
        if (t.loai == LOI) return 0xc83220;
        if (t.loai == 3) return 0x8a5a12;
        if (hinh == 48) return 0xe8861e;
        if (t.loai == TIN || hinh == 45) return 0x2f66c4;
        if (hinh == 46) return 0x8a5a12;
        return 0x36962e;
    }

    /**
     * One notice. chu is the full text, chinh its first line, and phu the remaining lines joined
     * with spaces, or null when blank. song is the lifetime in ms, doc the minimum time on screen,
     * and luc the start time. dong caches the lines wrapped at width rongNgat, and dem counts
     * merged repeats. kieuBieu and coQua stay -1 until worked out when first drawn.
     */
    static final class Tin {
        String chu;
        String chinh;
        String phu;
        int loai, hinh, hinhId, dem = 1, kieuBieu = -1, coQua = -1;
        int song, doc;
        long luc;
        String[] dong;
        int rongNgat;

        Tin(String c, int l, int h, int id) {
            chu = c;
            int xd = c.indexOf('\n');
            chinh = xd < 0 ? c : c.substring(0, xd).trim();
            phu = xd < 0 ? null : c.substring(xd + 1).trim().replace('\n', ' ');
            if (phu != null && phu.length() == 0) phu = null;
            loai = l;
            hinh = h;
            hinhId = id;
            song = ThongBao.thoiGian(l, c);
            doc = ThongBao.docToiThieu(l, c);
        }

        /**
         * Remaining ms, negative once expired: with song 4000 and luc 1000, asking at 3500 gives
         * 4000 - 2500 = 1500.
         */
        int con(long luc) { return (int) (song - (luc - this.luc)); }
    }

    public static void ve(Graphics g) {
        veSucKhoe(g);
        long luc = System.currentTimeMillis();
        // dt is the time since the previous ve. When a dialog is open or dt exceeds 600, card
        // start times move forward by dt so the cards do not expire unseen. The banner is also
        // paused whenever the game screen is not current.
        long dt = veCuoi == 0 ? 0 : luc - veCuoi;
        veCuoi = luc;
        boolean trongGame = Canvas.currentScreen == Canvas.gameScr;
        boolean dangVe = Canvas.currentDialog != null || dt > 600;
        if (dt > 0) {
            for (int i = 0; i < SO_DONG; i++) if (HIEN[i] != null && dangVe) HIEN[i].luc += dt;
            if (bieu != null && (dangVe || !trongGame)) bieu.luc += dt;
        }
        dayHang(luc);
        // Nothing is drawn under a dialog, but the timers above have already been adjusted.
        if (HIEN[0] == null && bieu == null || Canvas.currentDialog != null) return;

        Canvas.resetTrans(g);
        // The touch layer and Font.nenSang are saved here and restored at the end, because card
        // drawing changes both.
        int lopCu = VungCham.lopDangVe();
        VungCham.lop(-1);
        boolean sangCu = Font.nenSang;
        // Card width is Canvas.w - 280, clamped to 170..360 (400 when ChuDe.dt()): a width of 600
        // gives 320.
        int rong = Math.max(170, Math.min(ChuDe.dt() ? 400 : 360, Canvas.w - 280));
        int y = Bang.anTren + 40;
        int cao = 0;
        // In the game, cards start 4 px below any registered area of these kinds that overlaps the
        // centre band.
        if (trongGame) {
            int rongVong = Math.max(rong, Math.max(200, Math.min(ChuDe.dt() ? 460 : 420, Canvas.w - 280)));
            int ytop = VungCham.duoiVung("hud-", Canvas.hw - rongVong / 2, Canvas.hw + rongVong / 2, Bang.anTren + 70);
            if (ytop >= 0) y = Math.max(y, ytop + 4);
            int xoay = VungCham.duoiVung("phong_rieng", Canvas.hw - rongVong / 2, Canvas.hw + rongVong / 2, Canvas.h / 2);
            if (xoay >= 0) y = Math.max(y, xoay + 4);
        }
        if (bieu != null && trongGame) y = veBieuNgu(g, bieu, y, luc) + 6;
        // CAO is a shared static scratch array for card heights, so ve must not be re-entered
        // while it runs.
        int[] caoThe = CAO;
        for (int i = 0; i < SO_DONG; i++) if (HIEN[i] != null) {
            caoThe[i] = caoThe(HIEN[i], rong, trongGame);
            cao += caoThe[i] + 4;
        }
        // Outside the game screen the stack is anchored at the bottom: y is chosen so its total
        // height ends 10 px above Bang.anDuoi.
        if (!trongGame) y = Canvas.h - Bang.anDuoi - 10 - cao;
        for (int i = 0; i < SO_DONG; i++) if (HIEN[i] != null) y = veThe(g, HIEN[i], i, y, caoThe[i], rong, trongGame, luc) + 4;
        Font.nenSang = sangCu;
        VungCham.lop(lopCu);
    }

    private static final int[] CAO = new int[SO_DONG];

    /**
     * Font 1 is used when phu exists, otherwise font 2. The height covers up to two wrapped lines,
     * plus a font-3 line for phu and padding of 12, or 16 for type 3, and is never below
     * VungCham.MIN. Wrapping is redone only when the width changes.
     */
    static int caoThe(Tin t, int rong, boolean trongGame) {
        int f = t.phu != null ? 1 : 2;
        int hc = rong - 40;
        if (t.dong == null || t.rongNgat != rong) {
            t.dong = ChuDe.ngat(t.chinh, f, hc, 3);
            t.rongNgat = rong;
        }
        int cao = Math.min(2, t.dong.length) * ChuDe.cao(f);
        if (t.phu != null) cao += ChuDe.cao(3) + 1;
        cao += t.loai == 3 ? 16 : 12;
        return Math.max(VungCham.MIN, cao);
    }

    /**
     * Draws one card and returns its bottom y. The width shrinks to fit the widest line plus icon,
     * padding, the Xem button and the count badge, is capped at rong, and is centred on Canvas.hw.
     */
    static int veThe(Graphics g, Tin t, int i, int y, int cao, int rong, boolean trongGame, long luc) {
        long tuoi = luc - t.luc;
        int f = t.phu != null ? 1 : 2;
        int hDong = ChuDe.cao(f);
        String[] dong = t.dong;
        boolean cat = dong.length > 2;
        // coQua is worked out once: 1 when HopThongBao sees a reward text and PhanThuong.tach
        // finds at least one entry.
        if (t.coQua < 0) t.coQua = HopThongBao.laPhanThuong(null, t.chu) && PhanThuong.tach(t.chu).size() > 0 ? 1 : 0;
        // The Xem button appears only in the game, when the text was cut after two lines or the
        // card is a reward.
        boolean coXem = trongGame && (cat || t.coQua == 1);
        int soDong = Math.min(2, dong.length);
        int rongXem = coXem ? ChuDe.rong("Xem", 1) + 14 : 0;
        String soDem = t.dem > 1 ? "\u00d7" + t.dem : null;
        int rongDem = soDem == null ? 0 : ChuDe.rong(soDem, 1) + 8;
        int coHinh = Math.min(cao - 8, 34);
        int ca = 0;
        for (int i2 = 0; i2 < soDong; i2++) {
            int r = ChuDe.rong(dong[i2], f);
            if (r > ca) ca = r;
        }
        if (t.phu != null) {
            int r = ChuDe.rong(t.phu, 3);
            if (r > ca) ca = r;
        }
        int rongThe = Math.min(rong, ca + coHinh + 22 + rongXem + rongDem);
        int x = Canvas.hw - rongThe / 2;
        // Truot xuong trong 160ms dau
        y -= (int) (tuoi < 160 ? (160 - tuoi) / 20 : 0);
        // Icon type 3 uses hinhId directly, and other types derive the icon from the text. A
        // type-3 notice with hinh 0 uses icon 6.
        int hinh = t.hinh == 3 ? t.hinhId : bieuTuong(t.chu, t.loai);
        if (t.hinh == 0 && t.loai == 3) hinh = 6;
        int mauLoai = mauLoai(t, hinh);
        boolean laNhac = t.loai == 3;
        // Inset of the timer bar: half the height for a single line with no phu, otherwise at most
        // 14 px.
        int leThanh = soDong == 1 && t.phu == null ? cao / 2 : Math.min(cao / 2, 14);

        KhungNro.bong(g, x, y, rongThe, cao);
        if (laNhac) {
            if (!KhungNro.ve(g, KhungNroBang.HANG_CHON, x, y, rongThe, cao)) GiaoDien.khoi(g, x, y, rongThe, cao, 2, 0xf2c54e);
        } else {
            g.setColor(mauLoai);
            g.fillRect(x - 1, y - 1, rongThe + 2, cao + 2);
            if (!KhungNro.ve(g, KhungNroBang.TOOLTIP, x, y, rongThe, cao)) GiaoDien.khoi(g, x, y, rongThe, cao, 2, 0x2b1a10);
        }
        Font.nenSang = laNhac;
        int mauChu = laNhac ? 0x3a2412 : 0xf6e6c0;
        int mauXem = 0xf2c54e;
        int mauNho = 0xf2c54e;
        if (laNhac) mauNho = 0x7a5634;

        int ix = x + 5;
        veHinh(g, t, hinh, mauLoai, ix, y + (cao - coHinh) / 2, coHinh);
        int tx = ix + coHinh + 7;
        int hKhoi = soDong * hDong + (t.phu != null ? ChuDe.cao(3) + 1 : 0);
        int ty = y + (cao - hKhoi) / 2;
        int rChu = rongThe - (tx - x) - 8 - rongXem - rongDem;
        for (int i2 = 0; i2 < soDong; i2++) {
            String chu = i2 == soDong - 1 && cat ? dong[i2] + "\u2026" : dong[i2];
            ChuDe.chu(g, ChuDe.cat(chu, f, rChu), tx, ty + i2 * hDong, f, mauChu, 0);
        }
        if (t.phu != null) {
            ChuDe.chu(g, ChuDe.cat(t.phu, 3, rChu), tx, ty + soDong * hDong + 1,
                    3, mauNho, 0);
        }
        if (soDem != null) ChuDe.chuGiua(g, soDem, x + rongThe - rongXem - 6, y, cao, 1, mauNho, 1);
        int con = t.con(luc);
        if (rongThe > 60 && con > 0) {
            // The bar shrinks with the remaining life: a card 200 wide with inset 14, song 4000
            // and con 1000 gives (200 - 28) * 1000 / 4000 = 43 px.
            int n = (rongThe - leThanh * 2) * con / Math.max(1, t.song);
            g.setColor(GiaoDien.pha(mauLoai, 0xf2e0b4, 1, 2));
            g.fillRect(x + leThanh, y + cao - 3, Math.max(1, n), 2);
        }
        if (laNhac) veLapLanh(g, x, y, rongThe, cao, luc);
        // The whole card is registered as a dismiss area, and the Xem strip is registered
        // separately with the expand action for the same slot.
        if (trongGame) VungCham.them(g, x, y, rongThe, cao, BO_QUA[i], "thong-bao-" + i);
        if (coXem) {
            int bx = x + rongThe - rongXem - 4;
            ChuDe.chuGiua(g, "Xem", bx + rongXem / 2, y, cao, 1,
                    laNhac ? 0xa04a08 : mauXem, 2);
            VungCham.them(g, bx, y, rongXem + 4, cao, XEM[i], "thong-bao-xem-" + i);
        }
        return y + cao;
    }

    /**
     * Type 2 first tries HuyHieuPoke. Otherwise a framed square is drawn, then the item icon for
     * type 1; anything else goes to BieuTuong, with type 2 falling back to icon 4.
     */
    static void veHinh(Graphics g, Tin t, int hinh, int mau, int x, int y, int cao) {
        int h = cao / 2;
        int tx = x + h;
        int ty = y + h;
        if (t.hinh == 2 && t.hinhId > 0
                && HuyHieuPoke.ve(g, t.hinhId, false, tx, ty, cao)) return;

        if (!KhungNro.ve(g, KhungNroBang.O, x, y, cao, cao)) GiaoDien.khoiPixel(g, x, y, cao, cao, mau);
        if (t.hinh == 1 && t.hinhId > 0) {
            IconVatPham.ve(g, (short) t.hinhId, tx, ty, cao - 6, 27);
            return;
        }
        BieuTuong.ve(g, t.hinh == 2 ? 4 : hinh, x + 3, y + 3, cao - 6, mau, 0x2e1e14);
    }

    /**
     * Three sparkle points cycle through 14 phases of 90 ms, offset by 5 phases each. ban rises
     * 0..3 and falls back, so phase 6 draws arms 3 px long while phases 0 and 1 draw nothing.
     */
    static void veLapLanh(Graphics g, int x, int y, int rong, int cao, long luc) {
        int[][] cham = {{rong - 10, 3}, {rong / 2 + 6, cao - 2}, {6, 2}};
        for (int i = 0; i < 3; i++) {
            int pha = (int) ((luc / 90 + i * 5) % 14);
            int ban = pha < 7 ? pha / 2 : (13 - pha) / 2;
            if (ban <= 0) continue;
            int cx = x + cham[i][0];
            int cy = y + cham[i][1];
            g.setColor(0xf2e0b4);
            g.fillRect(cx - ban, cy, ban * 2 + 1, 1);
            g.fillRect(cx, cy - ban, 1, ban * 2 + 1);
            g.setColor(0xf2c54e);
            g.fillRect(cx - 1, cy - 1, 3, 3);
        }
    }

    /**
     * The banner kind is worked out once (boss, highlighted or general) and chooses the colour,
     * title and icon. Text wraps to at most 2 lines at width rong - 52. Returns the banner's
     * bottom y.
     */
    static int veBieuNgu(Graphics g, Tin t, int y, long luc) {
        if (t.kieuBieu < 0) {
            String goc = ThongBao.thuong(t.chu);
            t.kieuBieu = ThongBao.laBoss(goc) ? 1 : ThongBao.laHiem(goc) ? 2 : 0;
        }
        boolean boss = t.kieuBieu == 1;
        boolean hiem = t.kieuBieu == 2;
        int mau = boss ? 0x8e1a0e : hiem ? 0x8a5a12 : 0xa04a08;
        int pha = GiaoDien.pha(mau, 0x1b0e06, 1, 4);
        String tieuDe = boss ? "BOSS" : hiem ? "TIN N\u1ed4I B\u1eacT" : "TO\u00c0N M\u00c1Y CH\u1ee6";
        int hinh = boss ? 24 : 6;
        int rong = Math.max(200, Math.min(ChuDe.dt() ? 460 : 420, Canvas.w - 280));
        int hc = rong - 52;
        if (t.dong == null || t.rongNgat != rong) {
            t.dong = ChuDe.ngat(t.chinh, 2, hc, 2);
            t.rongNgat = rong;
        }
        int fTo = ChuDe.cao(2);
        int fNho = ChuDe.cao(5);
        int fMo = ChuDe.cao(3);
        int soDong = Math.max(1, t.dong.length);
        int cao = Math.max(VungCham.MIN, fNho + soDong * fTo + (t.phu != null ? fMo + 1 : 0) + 12);
        int rongBieu = ChuDe.rong(tieuDe, 5);
        for (int i = 0; i < t.dong.length; i++) rongBieu = Math.max(rongBieu, ChuDe.rong(t.dong[i], 2));
        if (t.phu != null) rongBieu = Math.max(rongBieu, ChuDe.rong(t.phu, 3));
        rongBieu = Math.min(rong, rongBieu + 52);

        int x = Canvas.hw - rongBieu / 2;
        long tuoi = luc - t.luc;
        // Truot xuong trong 220ms dau
        y -= (int) (tuoi < 220 ? (220 - tuoi) / 10 : 0);

        g.setColor(0xf2c54e);
        g.fillRect(x - 2, y - 2, rongBieu + 4, cao + 4);
        if (!KhungNro.ve(g, boss ? 16 : hiem ? 10 : 12, x, y, rongBieu, cao)) {
            GiaoDien.khoiDoc(g, x, y, rongBieu, cao, 3, mau, pha);
        }
        int rongO = Math.min(cao - 12, 30);
        int oy = y + (cao - rongO) / 2;
        int ox = x + 8;
        if (!KhungNro.ve(g, KhungNroBang.O_CHON, ox, oy, rongO, rongO)) GiaoDien.khoi(g, ox, oy, rongO, rongO, 2, 0xf2e0b4);
        BieuTuong.ve(g, hinh, x + 11, oy + 3, rongO - 6, mau, 0x2e1e14);

        Font.nenSang = false;
        int tx = ox + rongO + 8;
        int rChu = rongBieu - (tx - x) - 8;
        int ty = y + 6;
        ChuDe.chu(g, tieuDe + (t.dem > 1 ? "  \u00d7" + t.dem : ""), tx, ty, 5, 0xffe89a, 0);
        int ty2 = ty + fNho;
        for (int i = 0; i < t.dong.length; i++) {
            ChuDe.chuVien(g, ChuDe.cat(t.dong[i], 2, rChu), tx, ty2,
                    2, 0xffffff, 0x1b0e06, 0);
            ty2 += fTo;
        }
        if (t.phu != null) ChuDe.chu(g, ChuDe.cat(t.phu, 3, rChu), tx, ty + fNho + soDong * fTo + 1,
                3, 0xffe89a, 0);
        int con = t.con(luc);
        if (con > 0) {
            g.setColor(0xf2e0b4);
            // Remaining life shown as a bar inset 12 px per side, scaled like the card bars.
            g.fillRect(x + 12, y + cao - 3, Math.max(1, (rongBieu - 24) * con / Math.max(1, t.song)), 2);
        }
        VungCham.them(g, x, y, rongBieu, cao, BO_BIEU, "thong-bao-bieu-ngu");
        return y + cao;
    }

    /**
     * Keyword checks on the lower-cased text run in a fixed order, and the first match wins. LOI
     * always gets 49. The last rule gives 47 only for TIN text containing none of the listed
     * words; everything else gets 52.
     */
    static int bieuTuong(String chu, int loai) {
        if (loai == LOI) return 49;
        String d = chu.toLowerCase();
        if (d.indexOf("album") >= 0 || d.indexOf("ch\u1ee5p") >= 0
                || d.indexOf("s\u01b0u t\u1ea7m") >= 0 || d.indexOf("b\u1ed9 s\u01b0u t\u1eadp") >= 0) return 45;
        if (d.indexOf("nhi\u1ec7m v\u1ee5") >= 0) return 2;
        if (d.indexOf(" xu") >= 0 || d.startsWith("xu")
                || d.indexOf("l\u01b0\u1ee3ng") >= 0
                || d.indexOf("ti\u1ec1n") >= 0) return 46;
        if (d.indexOf("kh\u00f4ng") >= 0 || d.indexOf("ch\u01b0a") >= 0
                || d.indexOf("h\u1ebft") >= 0 || d.indexOf("\u0111\u1ea7y") >= 0) return 48;
        if (d.indexOf("nh\u1eadn") < 0 && d.indexOf("d\u00f9ng") < 0
                && d.indexOf("m\u1eb7c") < 0 && d.indexOf("th\u00e1o") < 0
                && d.indexOf("nh\u1eb7t") < 0 && loai == TIN) return 47;
        return 52;
    }

    static void veSucKhoe(Graphics g) {
        if (sucKhoe == null) return;
        long dt = System.currentTimeMillis() - sucKhoeLuc;
        // The reminder lasts 6 s after acceptance and is then cleared. The timer runs even when it
        // is not drawn outside the game screen.
        if (dt > 6000) {
            sucKhoe = null;
            return;
        }
        if (Canvas.currentScreen != Canvas.gameScr) return;
        Canvas.resetTrans(g);
        // Alpha stays 96 until 5 s, then fades linearly: at 5500 ms it is 96 * 500 / 1000 = 48.
        // The text colour switches once alpha falls to 48 or below.
        int alpha = dt > 5000 ? (96 * (6000 - (int) dt) / 1000) : 96;
        int rong = Math.min(Canvas.w - 240, ChuDe.rong(sucKhoe, 3) + 16);
        String chu = ChuDe.cat(sucKhoe, 3, rong - 12);
        int cao = ChuDe.cao(3) + 4;
        int y = Canvas.h - Bang.anDuoi - cao - 4;
        KieuO.phu(g, Canvas.hw - rong / 2, y, rong, cao, (alpha << 24) | 0x1b0e06);
        ChuDe.chuGiua(g, chu, Canvas.hw, y, cao, 3,
                alpha > 48 ? 0xffffff : 0xc8cdd8, 2);
    }
}
