/*
 * Plays back a battle between two sides as timed animation on one shared screen, with all battle
 * state held in static fields. Each frame, paint advances the event queue DauTruong.HANG through
 * nhipDien, lays out the panels, moves the sprites, and draws the field, both fighters, the event
 * effects, the HP panels, the turn bar and either the command panel or the speed button. An event
 * taken from the head of the queue gets a movement target from startMove and animates while tienDo
 * runs from 0 to 1. When its scaled duration has passed, apDung commits it to the local hpTable,
 * statusTable, activeSlot and isFainted copies, and once the queue is empty syncState copies the
 * authoritative DauTruong values back over them. batDauCanh must run when a battle starts, so the
 * copies are seeded and the two send-out events go to the front of the queue.
 */
package game.pokemon;

import game.model.IAction;
import game.render.Canvas;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ManTranDauTruong extends ManBang {

    /**
     * Size of the unscaled background image in image pixels; tinhNen and tranhBucThu multiply it
     * by bgScale to get screen pixels.
     */
    static final int NEN_W = 800;
    static final int NEN_H = 340;
    /**
     * Start spots in background-image pixels: the BUC_THU pair is used for side 1 and the BUC_CONG
     * pair for side 0 (see xuatPhatX and xuatPhatY).
     */
    static final int BUC_THU_X = 490;
    static final int BUC_THU_Y = 168;
    static final int BUC_CONG_X = 310;
    static final int BUC_CONG_Y = 292;

    public static ManTranDauTruong me;

    /**
     * Lazily creates the single instance on first call and returns the same one afterwards; mo and
     * the result buttons rely on this shared instance.
     */
    public static ManTranDauTruong gI() {
        if (me == null) me = new ManTranDauTruong();
        return me;
    }

    /**
     * Opens the screen only when it is not already the current one, so repeated calls do not
     * reopen it.
     */
    public static void mo() {
        ManTranDauTruong tranScr = gI();
        if (Canvas.currentScreen != tranScr) tranScr.moBang();
    }

    /**
     * When positive, gioGia replaces the wall clock for every timing read in this class, so a
     * fixed value freezes all animation at that moment.
     */
    public static long gioGia = 0;
    static long currentTimeMs() { return gioGia > 0 ? gioGia : System.currentTimeMillis(); }
    /**
     * Light mode is on when ChuUI.bo is null; in that mode the screen shake and the white hit
     * flash are skipped, and effect sheets are drawn at scale 1.
     */
    static boolean isLightMode() { return ChuUI.bo == null; }

    /**
     * Display copies indexed [side][slot], with side 0 for the player and side 1 for the opponent
     * and three slots per side. They lag the authoritative DauTruong.DOI values on purpose, so HP
     * drops and faints show only when their event is applied.
     */
    static final int[][] hpTable = new int[2][3];
    static final int[][] statusTable = new int[2][3];
    static final int[] activeSlot = new int[2];
    static final boolean[] isFainted = new boolean[2];
    /**
     * Sprite anchor per side: posX is the horizontal centre and posY the feet, since isValidPos
     * takes the sprite top as posY minus its size.
     */
    static final int[] posX = new int[2];
    static final int[] posY = new int[2];
    static final int[] startX = new int[2];
    static final int[] startY = new int[2];
    /**
     * Per-side timestamp that idle wandering waits on: a side only wanders once 700 ms have passed
     * since this value.
     */
    static final long[] moveTimes = new long[2];
    /**
     * State of the 64-bit generator behind rnd, reseeded from the battle id in batDauCanh.
     */
    static long rngState = 1;
    /**
     * Side whose move from moveFrom to moveTo is in progress, or -1 for none; each array holds {x,
     * y}.
     */
    static int moveSide = -1;
    static final int[] moveFrom = new int[2];
    static final int[] moveTo = new int[2];
    /**
     * False means the sprite positions are stale: the next idleWander puts both sides back on
     * their start spots.
     */
    static boolean hasPositions = false;
    /**
     * Screen rectangles as {x, y, width, height}, rebuilt on every paint and checked by isValidPos
     * so sprites stay clear of them.
     */
    static int enemyBox[] = new int[4];
    static int playerBox[] = new int[4];
    static int[] tuDash;

    /**
     * Event being animated; it is removed from the queue when it starts and applied when it ends.
     */
    static DauTruong.SuKien activeEvent;
    static long eventStartTime;
    /**
     * Time of the previous idleWander call, used to limit the step length.
     */
    static long lastTick;
    /**
     * True while the result card is shown; it disables the close, speed and command controls.
     */
    static boolean ketQuaHien;

    /**
     * Floating status labels indexed by status code, used only for the status-event text in
     * drawEffects; index 0 is left empty because code 0 means no status.
     */
    static final String[] TEN_TT = {"", "Bỏng!", "Trúng độc!", "Tê liệt!", "Ngủ!",
        "Đóng băng!", "Lú lẫn!", "Choáng!"};

    /**
     * Seeds the display copies from DauTruong.DOI, with empty slots set to 0 HP and no status.
     * Both sides are marked fainted, so neither is drawn until its send-out event is applied.
     */
    public static void batDauCanh() {
        int s, slot;
        for (s = 0; s < 2; s++) {
            for (slot = 0; slot < 3; slot++) {
                DauTruong.Con con = DauTruong.DOI[s][slot];
                hpTable[s][slot] = con == null ? 0 : con.hp;
                statusTable[s][slot] = con == null ? 0 : con.tt;
            }
            activeSlot[s] = DauTruong.dangRa[s];
            isFainted[s] = true;
        }
        hasPositions = false;
        activeEvent = null;
        // Seed example: battle id 3 gives 3 * 2654435761 + 7 = 7963307290, so a given battle id
        // always yields the same draw sequence.
        rngState = DauTruong.tranId * 2654435761L + 7L;
        Vector intros = new Vector();
        // Intros are built for side 1 first and inserted at indices 0 and 1, so the queue [A, B]
        // becomes [opponent intro, player intro, A, B] and the opponent is sent out first.
        for (s = 1; s >= 0; s--) {
            DauTruong.SuKien intro = new DauTruong.SuKien();
            intro.kieu = 1;
            intro.ben = s;
            intro.so = DauTruong.dangRa[s];
            // Flag 2 marks a replacement send-out: 1100 ms instead of 1900, no recall beam, and
            // the ball starts flying at 15% progress.
            intro.co = 2;
            DauTruong.Con con = DauTruong.DOI[s][DauTruong.dangRa[s]];
            String intro2;
            if (s == 1) intro2 = DauTruong.tenDoiThu + " đưa " + (con != null ? con.ten : "") + " ra!";
            else intro2 = "Tiến lên, " + (con != null ? con.ten : "") + "!";
            intro.chu = intro2;
            intros.addElement(intro);
        }
        for (slot = 0; slot < intros.size(); slot++) DauTruong.HANG.insertElementAt(intros.elementAt(slot), slot);
    }

    /**
     * Finishes playback at once: the current event is applied, then every queued event in queue
     * order, and finally syncState. The queue is emptied, so dangDien returns false afterwards.
     */
    public static void xongHoatCanh() {
        if (activeEvent != null) { apDung(activeEvent); activeEvent = null; }
        while (DauTruong.HANG.size() > 0) {
            DauTruong.SuKien e = (DauTruong.SuKien) DauTruong.HANG.elementAt(0);
            DauTruong.HANG.removeElementAt(0);
            apDung(e);
        }
        syncState();
    }

    public static boolean dangDien() {
        // True while an event is animating or waiting in the queue; the command panel, the
        // turn-bar prefix and the result card all wait on this.
        return activeEvent != null || DauTruong.HANG.size() > 0;
    }

    // Bộ sinh số giả ngẫu nhiên đồng dư tuyến tính 64 bit, gieo theo mã trận
    static int rnd(int n) {
        // The state advances before the n check, so a call with n of 0 or 1 still uses up one step
        // of the sequence.
        rngState = rngState * 6364136223846793005L + 1442695040888963407L;
        if (n <= 1) return 0;
        // The unsigned shift keeps the top 31 bits, which the mask keeps non-negative before the
        // modulo; for n = 6 the result is 0 to 5.
        return (int) (((rngState >>> 33) & 0x7fffffffL) % n);
    }

    /**
     * Places a side on its start spot and sets moveTimes 700 ms into the future; since idleWander
     * also waits 700 ms past that stamp, the side stands still for about 1400 ms.
     */
    static void veXuatPhat(int side) {
        posX[side] = xuatPhatX(side);
        posY[side] = xuatPhatY(side);
        startX[side] = posX[side];
        startY[side] = posY[side];
        moveTimes[side] = currentTimeMs() + 700;
    }

    /**
     * Commits an event to the display copies. An event with a negative side is treated as side 0.
     */
    static void apDung(DauTruong.SuKien e) {
        int s = e.ben < 0 ? 0 : e.ben;
        // Ends any pending move first: the sprite lands on moveTo when that spot is valid or when
        // the event is an attack (kind 2), whose run target may overlap the opponent; otherwise
        // the sprite stays where it was.
        if (moveSide >= 0 && hasPositions) {
            if (isValidPos(moveSide, moveTo[0], moveTo[1]) || e.kieu == 2) {
                posX[moveSide] = moveTo[0];
                posY[moveSide] = moveTo[1];
            }
            moveSide = -1;
        }
        switch (e.kieu) {
         case 1:
             // Send-out: the slot is clamped to 0..2. When positions exist this side returns to
             // its start spot, and a non-replacement send-out also resets the opponent if it is
             // still standing.
             activeSlot[s] = Math.max(0, Math.min(2, e.so));
             if (hasPositions) {
                 veXuatPhat(s);
                 if ((e.co & 2) == 0 && !isFainted[1 - s]) veXuatPhat(1 - s);
             }
             isFainted[s] = false;
             break;
         case 3:
         case 8:
             // Kinds 3 and 8 subtract e.so from the active slot's HP, floored at 0; 30 damage on
             // 20 HP leaves 0.
             hpTable[s][activeSlot[s]] = Math.max(0, hpTable[s][activeSlot[s]] - e.so);
             break;
         case 9:
             hpTable[s][activeSlot[s]] = 0;
             isFainted[s] = true;
             break;
         case 7:
             // Heal adds e.so to the stored HP with no upper bound here; veBang caps only the
             // animated value at hpMax.
             hpTable[s][activeSlot[s]] += e.so;
             break;
         case 5:
             // Only status codes 1 to 5 are stored; any other value leaves the status unchanged.
             if (e.so >= 1 && e.so <= 5) statusTable[s][activeSlot[s]] = e.so;
             break;
        }
        // Stamps both sides so neither wanders for 700 ms after an event lands.
        moveTimes[0] = moveTimes[1] = currentTimeMs();
    }

    /**
     * Works out where side e.ben moves during this event and stores it in moveFrom and moveTo.
     * Events without motion, or any event before positions exist, leave moveSide at -1, so apDung
     * commits nothing stale.
     */
    static void startMove(DauTruong.SuKien e) {
        moveSide = -1;
        if (!hasPositions || e.ben < 0 || e.ben > 1) return;
        int a = e.ben;
        int b = 1 - a;
        int dx = posX[b] - posX[a];
        int dy = posY[b] - posY[a];
        // Distance is at least 1, so the direction divisions below never divide by zero when the
        // sprites share a spot.
        int distance = Math.max(1, (int) Math.sqrt(dx * dx + dy * dy));
        int size = coSprite(a);
        int tx = posX[a];
        int ty = posY[a];
        // An attack only moves when the opponent is standing. Kind 0 runs up to a stop distance
        // short of the opponent, kind 1 backs away by a ninth of the arena width, and any other
        // kind returns with no move.
        if (e.kieu == 2 && !isFainted[1 - a]) {
            if (e.loai == 0) {
                // Example: sizes 60 and 80 give stop = 140 * 45 / 100 = 63, so with the opponent
                // 300 px away along x the attacker stops 63 px short of its centre.
                int stop = (coSprite(1 - a) + size) * 45 / 100;
                tx = posX[1 - a] - dx * stop / distance;
                ty = posY[1 - a] - dy * stop / distance;
            } else if (e.loai == 1) {
                int dash = (rightEdge - leftEdge) / 9;
                tx = posX[a] - dx * dash / distance;
                ty = posY[a] - dy * dash / distance;
            } else return;
        } else if (e.kieu == 4) {
            // A miss sidesteps at right angles to the line between the sprites, at three quarters
            // of the sprite size with half the vertical amount. If that spot is invalid, the
            // opposite side is tried.
            int lunge = size * 3 / 4;
            tx = posX[a] - dy * lunge / distance;
            ty = posY[a] + dx * lunge / distance / 2;
            if (!isValidPos(a, tx, ty)) {
                tx = posX[a] + dy * lunge / distance;
                ty = posY[a] - dx * lunge / distance / 2;
            }
        } else if ((e.kieu == 3 || e.kieu == 8)
            && e.so > 0) {
            // A damaged side with damage above zero recoils away from its opponent by a third of
            // its size.
            int lunge = size / 3;
            tx = posX[a] - dx * lunge / distance;
            ty = posY[a] - dy * lunge / distance;
        } else return;
        // Clamps the target into the arena: x keeps the whole sprite 2 px inside the edges, and
        // the feet stay between a full sprite height below zoneTop and zoneBottom.
        tx = Math.max(leftEdge + size / 2 + 2, Math.min(rightEdge - size / 2 - 2, tx));
        ty = Math.max(zoneTop + size + 2, Math.min(zoneBottom, ty));
        // A non-attack target that still fails isValidPos becomes a zero-length move, while an
        // attack keeps its target so the run can reach the opponent.
        if (e.kieu != 2 && !isValidPos(a, tx, ty)) {
            tx = posX[a];
            ty = posY[a];
        }
        moveSide = a;
        moveFrom[0] = posX[a];
        moveFrom[1] = posY[a];
        moveTo[0] = tx;
        moveTo[1] = ty;
    }

    /**
     * Copies the authoritative HP and status for each filled slot and the active slot for each
     * side, then marks a side fainted when its active slot is empty or at 0 HP. Empty slots keep
     * their earlier values.
     */
    static void syncState() {
        for (int s = 0; s < 2; s++) {
            for (int slot = 0; slot < 3; slot++) {
                DauTruong.Con con = DauTruong.DOI[s][slot];
                if (con == null) continue;
                hpTable[s][slot] = con.hp;
                statusTable[s][slot] = con.tt;
            }
            activeSlot[s] = DauTruong.dangRa[s];
            DauTruong.Con con = DauTruong.DOI[s][activeSlot[s]];
            isFainted[s] = con == null || con.hp <= 0;
        }
    }

    /**
     * Base duration in ms at speed 1 for each event kind; nhanh shortens it and tienDo divides by
     * it.
     */
    static int thoiLuong(DauTruong.SuKien e) {
        switch (e.kieu) {
            case 1: return (e.co & 2) != 0 ? 1100 : 1900;
            case 2: return 850;
            case 3:
            case 5:
            case 10: return 1000;
            case 9: return 1100;
            case 0: return 700;
            default: return 900;
        }
    }

    /**
     * Playback speed as a percentage: 100 per speed level, plus 15 for each queued event beyond
     * six. With speed 2 and 10 queued that is 200 + 4 * 15 = 260, so a 1000 ms event plays in
     * about 385 ms.
     */
    static int nhanh() {
        return Math.max(1, DauTruong.toc) * 100 + Math.max(0, DauTruong.HANG.size() - 6) * 15;
    }

    /**
     * Advances the queue once per paint. With skip on, everything still pending is applied at
     * once.
     */
    static void nhipDien(long now) {
        if (DauTruong.boQua && dangDien()) {
            xongHoatCanh();
            return;
        }
        // The two steps run in sequence, so one frame can finish an event and start the next
        // without an idle frame between them.
        if (activeEvent != null && (now - eventStartTime) * nhanh() / 100L >= thoiLuong(activeEvent)) {
            apDung(activeEvent);
            activeEvent = null;
        }
        if (activeEvent == null && DauTruong.HANG.size() > 0) {
            // The event is taken off the queue as it starts, so skipping applies it through
            // activeEvent and never applies it twice.
            activeEvent = (DauTruong.SuKien) DauTruong.HANG.elementAt(0);
            DauTruong.HANG.removeElementAt(0);
            eventStartTime = now;
            startMove(activeEvent);
        }
        // While nothing plays, the copies are reloaded every frame, so state changes that arrive
        // without events still appear.
        if (activeEvent == null && DauTruong.HANG.size() == 0) syncState();
    }

    /**
     * Progress 0..1 of the current event, using the same scaling as nhipDien; it is 1 when no
     * event is active. Example: 425 ms elapsed at speed 200 on an 850 ms attack gives 425 * 200 /
     * 100 / 850 = 1.0.
     */
    static float tienDo(long now) {
        if (activeEvent == null) return 1;
        float p = (now - eventStartTime) * nhanh() / 100f / thoiLuong(activeEvent);
        return p < 0 ? 0 : (p > 1 ? 1 : p);
    }

    /* ================= Layout ================= */

    static int leftEdge;
    static int topEdge;
    static int rightEdge;
    static int bottomEdge;
    static int uiTopY;
    static int hBang;
    static int floorTop;
    static int floorBottom;
    static int zoneTop;
    static int zoneBottom;
    static int lastCanvasW;
    static int lastCanvasH;

    /**
     * Takes the panel edges from Bang and reserves the bottom band of height reserve for the
     * commands; the floor ends one margin above it. zoneTop and zoneBottom are set later in paint.
     */
    static void layout(int reserve) {
        leftEdge = Bang.trai();
        topEdge = Bang.tren();
        rightEdge = Bang.phai();
        bottomEdge = Bang.duoi();
        uiTopY = bottomEdge - reserve;
        floorTop = topEdge;
        floorBottom = uiTopY - Bang.cach();
        // Positions are reset only when the canvas size differs from the last call. The stored
        // size starts at 0, so the first real layout also resets.
        if (lastCanvasW == Canvas.w && lastCanvasH == Canvas.h) return;
        lastCanvasW = Canvas.w;
        lastCanvasH = Canvas.h;
        hasPositions = false;
    }

    /* ================= Vẽ ================= */

    @Override
    protected String tieuDe() {
        // Shows the result once it exists; otherwise the next turn number (luot + 1), capped at
        // the maximum.
        if (DauTruong.coKetQua) return DauTruong.kqThang ? "Chiến thắng!" : "Thất bại";
        return "Lượt " + Math.min(DauTruong.luotToiDa, DauTruong.luot + 1)
             + "/" + DauTruong.luotToiDa + " · " + DauTruong.tenSan;
    }

    @Override
    protected int rongMuon() {
        // Asks Bang for a wider frame when ChuDe.dt() is true.
        return ChuDe.dt() ? 560 : 480;
    }

    @Override
    protected void veNoiDung(Graphics g, int x, int y, int w, int h) {}

    @Override
    protected void lui() { dong(); }

    /**
     * Closing a live battle that is not a replay opens a surrender confirmation, since leaving
     * counts as a loss, and only the confirm action surrenders. Otherwise it leaves straight to
     * the arena.
     */
    @Override
    public void dong() {
        if (DauTruong.dangDanh() && !DauTruong.xemLai) {
            HopXacNhan.hoiNguyHiem("Đầu hàng", "Thoát trận sẽ tính là THUA. Bạn chắc chắn?",
                "Đầu hàng", new IAction() {
                    public void perform() { DauTruong.dauHang(); }
                });
            return;
        }
        veDauTruong();
    }

    /**
     * Clears the battle id, the opponent list and the event queue, and drops the active event so
     * no playback continues. It then asks for the arena data and shows the arena screen if it
     * exists, or the game screen otherwise.
     */
    static void veDauTruong() {
        DauTruong.tranId = 0;
        DauTruong.DOI_THU = new Vector();
        DauTruong.coDoiThu = false;
        DauTruong.HANG.removeAllElements();
        activeEvent = null;
        DauTruong.xinMo();
        if (ManDauTruong.me != null) ManDauTruong.me.moBang();
        else Canvas.gameScr.switchToMe();
    }

    @Override
    public void paint(Graphics g) {
        Canvas.resetTrans(g);
        long now = currentTimeMs();
        // Until the player's first slot is filled, only a plain field colour is drawn and no
        // events are advanced.
        if (DauTruong.DOI[0][0] == null) {
            g.setColor(0x2E5A22);
            g.fillRect(0, 0, Canvas.w, Canvas.h);
            return;
        }
        nhipDien(now);

        int m = Bang.cach();
        int line = ChuDe.cao(1);
        int small = ChuDe.cao(3);
        // Touch height: the largest of co(40), the minimum touch size, and two text lines plus 12
        // px.
        int tap = Math.max(Math.max(Bang.co(40), VungCham.MIN), line + small + 12);
        boolean wide = (Bang.phai() - Bang.trai()) >= Bang.co(560);
        // Reserved command height: normally the larger of two touch rows and 22% of the panel
        // height; with height 600, tap 48 and margin 8 that is max(114, 132) = 132. Auto mode
        // reserves nothing, and a narrow layout reserves three rows.
        int reserve = Math.max(tap * 2 + m + 10, (Bang.duoi() - Bang.tren()) * 22 / 100);
        if (DauTruong.tuDong) reserve = 0;
        else if (!wide) reserve = tap * 3 + m * 2 + 10;
        layout(reserve);
        tinhNen();

        int speedW = Math.max(VungCham.MIN, Bang.co(30));
        // The HP panel width is 26% of the arena width, kept between co(150) and co(230).
        int logW = Math.max(Bang.co(150), Math.min((rightEdge - leftEdge) * 26 / 100, Bang.co(230)));
        int iconH = Math.max(12, Math.min(16, line));
        int logH = line + Math.max(8, small - 2) + 14;
        hBang = logH;
        int stepH = iconH + 6;
        // The enemy panel sits at the top left and the player panel at the bottom right just above
        // the floor; both get an extra row under the name card for the party icons.
        enemyBox = new int[] {leftEdge + 6, topEdge + 6, logW, logH + stepH - 2};
        playerBox = new int[] {rightEdge - logW - 6, floorBottom - logH - stepH - 4,
            logW, logH + stepH - 2};
        surrenderBox = new int[] {rightEdge - speedW - 6, topEdge, speedW + 8, speedW + 6};
        // The turn bar is sized from a long sample label. It goes on the top row when it fits
        // between the two panels and two button widths, and below the enemy panel otherwise.
        int logTw = ChuDe.rong("Chọn chiêu · Lượt 50/50 · Đỉnh rồng Blackthorn", 3) + 24;
        int chatY = logTw <= rightEdge - leftEdge - (logW + 12) * 2 - (speedW + 12) * 2
            ? topEdge : topEdge + 6 + enemyBox[3];
        chatY += 6;
        int chatH = small + 8;
        logBox = new int[] {(leftEdge + rightEdge) / 2 - logTw / 2, chatY, logTw, chatH};
        // The fighting zone runs from below whichever is lower, the enemy panel or the turn bar,
        // to just above the player panel.
        zoneTop = Math.max(enemyBox[1] + enemyBox[3], logBox[1] + logBox[3]) + 8;
        zoneBottom = playerBox[1] - 6;
        if (zoneBottom - zoneTop < coSprite(0) * 2) {
            // Không đủ chỗ: đưa bảng của mình lên hàng trên cùng
            int xPhai = rightEdge - speedW - 14 - (DauTruong.tuDong ? speedW + 12 : 0);
            playerBox = new int[] {xPhai - logW, topEdge + 6, logW, enemyBox[3]};
            if (playerBox[0] < enemyBox[0] + enemyBox[2] + 6) {
                playerBox[0] = enemyBox[0] + enemyBox[2] + 6;
                playerBox[2] = Math.max(Bang.co(120), xPhai - playerBox[0]);
            }
            logBox = new int[] {(leftEdge + rightEdge) / 2 - logTw / 2, topEdge + 6 + enemyBox[3] + 6, logTw, chatH};
            zoneTop = logBox[1] + logBox[3] + 6;
            zoneBottom = floorBottom - 6;
            // In this compact layout the player panel can cover the opponent's platform in the
            // background, so the background is shifted.
            tranhBucThu();
        }
        // Runs after the zone and boxes are final, since wandering and position resets depend on
        // them.
        idleWander(now);

        int rungX = 0, rungY = 0;
        // The screen shakes only outside light mode, on a kind-3 hit worth at least a quarter of
        // the target's max HP, during the first 35% of the event. Example: 30 damage on 120 max HP
        // qualifies, because 30 * 4 >= 120.
        if (!isLightMode() && activeEvent != null && activeEvent.kieu == 3
            && activeEvent.so * 4 >= Math.max(1, hpMax(activeEvent.ben)) && tienDo(now) < 0.35f) {
            int b = Math.max(2, Bang.co(5));
            // The offsets step through -1, 0 and 1 times b, every 30 ms across and every 40 ms
            // down, with half the vertical size.
            rungX = (int) ((now / 30L) % 3 - 1) * b;
            rungY = (int) ((now / 40L) % 3 - 1) * b / 2;
          }

        g.setColor(fieldColors[Math.max(0, Math.min(fieldColors.length - 1, DauTruong.san))][2]);
        g.fillRect(0, 0, Canvas.w, Canvas.h);
        drawBackground(g);
        g.translate(rungX, rungY);
        // The side with the higher feet is drawn first, so the nearer sprite covers the farther
        // one.
        int first = posY[0] < posY[1] ? 0 : 1;
        drawSide(g, first, now);
        drawSide(g, 1 - first, now);
        drawEffects(g, now);
        g.translate(-rungX, -rungY);
        // The shake translation and any faint clip are cleared before the panels, so the UI never
        // shakes.
        Canvas.resetTrans(g);
        g.setClip(0, 0, Canvas.w, Canvas.h);
        veBang(g, 1, enemyBox, now);
        veBang(g, 0, playerBox, now);

        // The result card waits until the queue has fully played. While it shows, the close button
        // and the speed and command presses are not registered.
        ketQuaHien = DauTruong.coKetQua && !dangDien();
        if (!ketQuaHien) Bang.nutDong(g, rightEdge - speedW - 2, topEdge + 2, speedW, new IAction() {
            public void perform() {
                ManTranDauTruong.this.dong();
            }
        });
        veBangLuot(g, chatY);
        if (DauTruong.tuDong) drawSpeedButton(g, now);
        else {
            // Without a speed button the box is zeroed, so isValidPos and loiBoCuc do not keep
            // sprites away from a button that is not drawn.
            speedBtnBox = new int[4];
            veTuChon(g, leftEdge, uiTopY, rightEdge - leftEdge, bottomEdge - uiTopY, tap, wide);
        }
        if (ketQuaHien) drawResult(g);
        Bang.moDan(g);
        Canvas.resetTrans(g);
   }

    /**
     * Returns 1 for an empty slot, so the shake test never compares against zero.
     */
    static int hpMax(int s) {
        DauTruong.Con con = DauTruong.DOI[s][activeSlot[s]];
        return con == null ? 1 : con.hpMax;
    }

    /* ================= Sân và nhân vật ================= */

    static final int[][] fieldColors = {
        {9225968, 6064698, 7911504},
        {14203016, 9071172, 13148272},
        {10146032, 4882104, 5937880},
        {2764864, 13148192, 8029332},
        {13165812, 9089224, 14479096},
        {3807764, 13125656, 5911592},
        {6970016, 5917290, 9075338},
        {1971760, 4864618, 3812948}
    };

    /**
     * Screen position and integer scale of the background image, recomputed by tinhNen every
     * paint.
     */
    static int bgX0;
    static int bgY0;
    static int bgScale;
    /**
     * Last background origin after tranhBucThu shifted it; positions reset only when this changes,
     * not on every frame.
     */
    static int lastBucX = Integer.MIN_VALUE;
    static int lastBucY = Integer.MIN_VALUE;
    /**
     * Scaled background kept between frames, valid for the path-and-scale key in bgImageKey.
     */
    static Image bgImage;
    static String bgImageKey = "";
    static final Hashtable effectCache = new Hashtable();

    static String fieldImagePath() {
        return "/ui/dau_truong_san_" + Math.max(0, Math.min(fieldColors.length - 1, DauTruong.san)) + ".png";
    }

    static void tinhNen() {
        // Integer scale is the canvas width divided by 600, at least 1. At width 1280 the scale is
        // 2 and bgX0 = (1280 - 1600) / 2 = -160, so the wider image is centred and cropped.
        bgScale = Math.max(1, Canvas.w / 600);
        bgX0 = (Canvas.w - NEN_W * bgScale) / 2;
        // The image bottom sits 8 image pixels below the floor bottom.
        bgY0 = floorBottom - NEN_H * bgScale + bgScale * 8;
    }

    static int[] getBucThuRect() {
        // The opponent's platform in image pixels (458, 158, 70 by 26), scaled to screen
        // coordinates.
        return new int[] {bgX0 + bgScale * 458, bgY0 + bgScale * 158,
                bgScale * 70, bgScale * 26};
    }

    static boolean intersectsRect(int[] a, int[] b) {
        // Strict overlap test: rectangles that only touch at an edge do not count.
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2]
            && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    /**
     * Moves the background so the opponent's platform is not under the player panel. This only
     * happens when the field image loads.
     */
    static void tranhBucThu() {
        if (PokeBody.napAnhChung(fieldImagePath()) == null || playerBox == null) return;
        int[] bucThu = getBucThuRect();
        if (!intersectsRect(bucThu, playerBox)) return;
        // maxShift is how far the image reaches past the right screen edge, so the left shift
        // never pulls the image's right side onto the screen.
        int maxShift = bgX0 + NEN_W * bgScale - Canvas.w;
        // The shift needed to put the platform's right edge 6 px left of the panel; negative
        // values are clamped to 0.
        int shiftX = bucThu[0] + bucThu[2] - (playerBox[0] - 6);
        bgX0 -= Math.max(0, Math.min(shiftX, maxShift));
        bucThu = getBucThuRect();
        // If the left shift is not enough, the background moves down until the platform top is 6
        // px below the panel bottom.
        if (intersectsRect(bucThu, playerBox)) bgY0 += playerBox[1] + playerBox[3] + 6 - bucThu[1];
        if (bgX0 != lastBucX || bgY0 != lastBucY) {
            lastBucX = bgX0;
            lastBucY = bgY0;
            // A new origin moves the start spots, so both sprites are placed again.
            hasPositions = false;
        }
    }

    /**
     * Reports whether either HP panel covers the opponent's platform; it is always false when the
     * image is missing.
     */
    public static boolean bucThuBiChe() {
        return PokeBody.napAnhChung(fieldImagePath()) != null && playerBox != null
            && (intersectsRect(getBucThuRect(), playerBox)
            || intersectsRect(getBucThuRect(), enemyBox));
    }

    void drawBackground(Graphics g) {
        int world = Math.max(0, Math.min(fieldColors.length - 1, DauTruong.san));
        Image field = PokeBody.napAnhChung(fieldImagePath());
        g.setColor(fieldColors[world][2]);
        g.fillRect(0, 0, Canvas.w, Canvas.h);
        // Without the image, the fallback field draws a sky band over the top fifth of the floor
        // area, a 4 px horizon line and an ellipse under each start spot twice the sprite size
        // wide.
        if (field == null) {
            int horizon = floorTop + (floorBottom - floorTop) / 5;
            g.setColor(fieldColors[world][0]);
            g.fillRect(0, 0, Canvas.w, horizon);
            g.setColor(fieldColors[world][1]);
            g.fillRect(0, horizon, Canvas.w, 4);
            for (int s = 0; s < 2; s++) {
                int bx = xuatPhatX(s);
                int by = xuatPhatY(s);
                int wt = coSprite(s);
                g.setColor(fieldColors[world][1]);
                g.fillArc(bx - wt, by - wt / 4, wt * 2, wt / 2, 0, 360);
            }
            return;
        }
        String key = fieldImagePath() + "@" + bgScale;
        if (bgImage == null || !key.equals(bgImageKey)) {
            // The old scaled image is dropped before the new one is built, so both are not held at
            // the same time.
            bgImage = null;
            bgImage = scaleImage(field, bgScale);
            bgImageKey = key;
        }
        // When scaling fails, only the floor colour stays behind.
        if (bgImage == null) return;
        // When the image starts below the top of the screen, the gap is filled with the sky
        // colour.
        if (bgY0 > 0) {
            g.setColor(fieldColors[world][0]);
            g.fillRect(0, 0, Canvas.w, bgY0);
        }
        g.drawImage(bgImage, bgX0, bgY0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Nearest-neighbour upscale by a whole factor; a factor of 1 or less returns the source
     * itself. Example: 800x340 at 2 becomes 1600x680, or 1,088,000 ints. Any failure, including
     * running out of memory, returns null.
     */
    static Image scaleImage(Image src, int s) {
        if (s <= 1) return src;
        try {
            int w = src.getWidth();
            int h = src.getHeight();
            int[] px = new int[w * h];
            src.getRGB(px, 0, w, 0, 0, w, h);
            int nw = w * s;
            int nh = h * s;
            int[] out = new int[nw * nh];
            for (int y = 0; y < nh; y++) {
                // Each output row reads source row y / s, so every source pixel becomes an s-by-s
                // block.
                int sy = y / s * w;
                int dy = y * nw;
                for (int x = 0; x < nw; x++) out[dy + x] = px[sy + x / s];
            }
            return Image.createRGBImage(out, nw, nh, true);
        } catch (Throwable t) { return null; }
    }

    /**
     * Facing code 3 when the opponent is at or right of this side and 2 otherwise; the second form
     * tests an animated x instead of the stored one.
     */
    static int huong(int s) { return posX[1 - s] >= posX[s] ? 3 : 2; }

    static int huong(int s, int x) { return posX[1 - s] >= x ? 3 : 2; }

    /**
     * Start x comes from the image spot or, without the image, from 71% (side 1) or 29% (side 0)
     * of the arena width. It is clamped so the whole sprite stays 4 px inside the edges.
     */
    static int xuatPhatX(int s) {
        int x = bgX0 + (s == 1 ? BUC_THU_X : BUC_CONG_X) * bgScale;
        if (PokeBody.napAnhChung(fieldImagePath()) == null) {
            x = leftEdge + (rightEdge - leftEdge) * (s == 1 ? 71 : 29) / 100;
        }
        return Math.max(leftEdge + coSprite(s) / 2 + 4, Math.min(rightEdge - coSprite(s) / 2 - 4, x));
    }

    static int xuatPhatY(int s) {
        int y = bgY0 + (s == 1 ? BUC_THU_Y : BUC_CONG_Y) * bgScale;
        if (PokeBody.napAnhChung(fieldImagePath()) == null) {
            // Without the image, side 1 stands at half the floor height and side 0 at 84%, which
            // puts the opponent farther up. The result is clamped into the fighting zone.
            y = floorTop + (floorBottom - floorTop) * (s == 1 ? 50 : 84) / 100;
        }
        int wt = coSprite(s);
        return Math.max(zoneTop + wt + 2, Math.min(zoneBottom, y));
    }

    // Chọn bội số nguyên gần nhất để sprite cao khoảng 1/7 màn hình
    static int scalePercent(int s) {
        // The base height is clamped to 28..90. The target is a seventh of the screen height, at
        // least 24, scaled to 90% for bases under 32 and 115% for bases over 56. The closer of the
        // two neighbouring whole multiples wins, and a tie goes to the smaller. Example: height
        // 480 and base 40 give target 68; 1x is 28 off and 2x is 12 off, so the result is 200.
        int goc = Math.max(28, Math.min(90, caoGoc(s)));
        int target = Math.max(24, Canvas.h / 7) * (goc >= 32 ? goc > 56 ? 115 : 100 : 90) / 100;
        int low = Math.max(1, target / goc);
        int high = low + 1;
        return (Math.abs(goc * high - target) < Math.abs(goc * low - target) ? high : low) * 100;
    }

    static int caoGoc(int s) {
        DauTruong.Con con = DauTruong.DOI[s][activeSlot[s]];
        // A missing creature or an unknown image height falls back to 40.
        int h = con == null ? 0 : PokeBody.caoHinh(con.dex, con.shiny);
        return h <= 0 ? 40 : h;
    }

    static int coSprite(int s) {
        // Displayed size: the base is raised to at least 32, multiplied by the scale, and kept at
        // least 24. Base 40 at 200% gives 80.
        return Math.max(24, Math.max(32, caoGoc(s)) * scalePercent(s) / 100);
    }

    /**
     * Strict overlap test of a rectangle against an {x, y, w, h} box; a zero-size box only matches
     * a rectangle that straddles its corner.
     */
    static boolean intersectsBox(int x, int y, int w, int h, int[] box) {
        return x < box[0] + box[2] && x + w > box[0] && y < box[1] + box[3] && y + h > box[1];
    }

    /**
     * Tests a spot for side s, given as bottom-centre x, y, as a square of the sprite size. It
     * must stay 4 px inside the side edges and within the zone, overlap no panel or button, and,
     * when the opponent stands, keep the centres at least 60% of the summed sizes apart.
     */
    static boolean isValidPos(int s, int x, int y) {
        int wt = coSprite(s);
        int left = x - wt / 2;
        int top = y - wt;
        if (left < leftEdge + 4 || left + wt > rightEdge - 4 || top < zoneTop || y > zoneBottom) return false;
        if (intersectsBox(left, top, wt, wt, enemyBox) || intersectsBox(left, top, wt, wt, playerBox)
            || intersectsBox(left, top, wt, wt, speedBtnBox) || intersectsBox(left, top, wt, wt, logBox)
            || intersectsBox(left, top, wt, wt, surrenderBox)) return false;
        if (isFainted[1 - s]) return true;
        int dx = x - posX[1 - s];
        int dy = y - posY[1 - s];
        // Distances are compared squared to avoid a square root: sizes 80 and 60 need 84 px, or
        // 7056 squared.
        int needed = (coSprite(0) + coSprite(1)) * 6 / 10;
        return dx * dx + dy * dy >= needed * needed;
    }

    /**
     * Only stamps moveTimes, which pauses idle wandering for this side for 700 ms.
     */
    static void chonDich(int s, long now) {
        moveTimes[s] = now;
    }

    static void idleWander(long now) {
        // After a reset both sides go back to their start spots, and wandering waits 1400 ms
        // because of the stamps from veXuatPhat.
        if (!hasPositions) {
            hasPositions = true;
            for (int s = 0; s < 2; s++) veXuatPhat(s);
            lastTick = now;
            moveTimes[0] = moveTimes[1] = now;
        }
        // The step time is clamped to 0..100 ms, so a long pause between frames cannot make a
        // sprite jump.
        long dt = Math.max(0, Math.min(100, now - lastTick));
        lastTick = now;
        // Wandering runs only with no event or a kind-0 event, so it never fights an event's own
        // motion.
        if (activeEvent != null && activeEvent.kieu != 0) return;
        int cx = (leftEdge + rightEdge) / 2;
        int cy = (zoneTop + zoneBottom) / 2 + coSprite(0) / 2;
        // Targets lie on an ellipse centred in the zone with radii of 32% of the width and 40% of
        // the spare zone height. The two sides sit half a turn apart on it, the angle advances one
        // radian per 2.6 s, and the radius factor swings between 0.4 and 1.0.
        int rx = (rightEdge - leftEdge) * 32 / 100;
        int ry = Math.max(4, (zoneBottom - zoneTop - coSprite(0)) * 40 / 100);
        double th = now / 2600.0;
        double nhip = 0.7 + Math.sin(now / 1900.0) * 0.3;
        for (int s = 0; s < 2; s++) {
            if (isFainted[s] || now - moveTimes[s] < 700) continue;
            double a = (s == 1 ? -0.25 : 0.75) * Math.PI + th;
            int tx = cx + (int) (Math.cos(a) * rx * nhip);
            int ty = cy + (int) (Math.sin(a) * ry * nhip);
            int dx = tx - posX[s];
            int dy = ty - posY[s];
            int distance = (int) Math.sqrt(dx * dx + dy * dy);
            if (distance <= 1) continue;
            // Speed is a full arena width per 5 s; at 800 px and a 16 ms step that is 2 px.
            int maxStep = (int) Math.max(1, (rightEdge - leftEdge) * dt / 5000);
            int nx = posX[s]
                + (distance > maxStep ? dx * maxStep / distance : dx);
            int ny = posY[s]
                + (distance > maxStep ? dy * maxStep / distance : dy);
            // A blocked diagonal step is retried along x alone and then along y alone, so sprites
            // slide along obstacles instead of stopping.
            if (isValidPos(s, nx, ny)) {
                posX[s] = nx; posY[s] = ny;
            } else if (isValidPos(s, nx, posY[s])) posX[s] = nx;
            else if (isValidPos(s, posX[s], ny)) posY[s] = ny;
        } }

    void drawSide(Graphics g, int s, long now) {
        DauTruong.SuKien e = activeEvent;
        float p = tienDo(now);
        int x = posX[s], y;
        int wt = coSprite(s);
        int pct = scalePercent(s);
        // Action code 1 while the side may wander and 0 otherwise; event branches below override
        // it.
        int action = (!isFainted[s] && (e == null || e.kieu == 0)
            && now - moveTimes[s] >= 700) ? 1 : 0;
        long tick = now / 40L;
        int frame = (int) tick;
        boolean draw = !isFainted[s];
        int slot = activeSlot[s];
        // Bob is a triangle wave over 720 ms of up to max(1, size / 28) px; the 37-step offset
        // keeps the two sides out of step.
        long bob = Math.abs((now / 9L + s * 37) % 80 - 40);
        y = posY[s] - (int) (Math.max(1, wt / 28) * bob / 40L);
        int sink = 0;
        if (e != null && moveSide == s) {
            float moveP;
            // A melee run reaches its target at half progress, overshoots by up to 18% between 50%
            // and 65% along a sine arc, then holds. Other attacks arrive by 35% and all other
            // moves by 50%.
            if (e.kieu == 2 && e.loai == 0)
                moveP = p < 0.5f ? p / 0.5f
                    : (p < 0.65f ? 1f + (float) Math.sin((p - 0.5f) * Math.PI / 0.15f) * 0.18f : 1f);
            else moveP = e.kieu == 2 ? Math.min(1f, p / 0.35f) : Math.min(1f, p / 0.5f);
            x = moveFrom[0] + (int) ((moveTo[0] - moveFrom[0]) * moveP);
            y = moveFrom[1] + (int) ((moveTo[1] - moveFrom[1]) * moveP);
            if (e.kieu == 4) {
                // A miss adds a hop of up to a third of the size, peaking at a quarter of the
                // progress.
                int jump = (int) (Math.sin(Math.min(1f, p / 0.5f) * Math.PI) * wt / 3.0);
                y -= jump;
            }
        }
        if (e != null) {
            long elapsed = (long) (thoiLuong(e) * p);
            if (e.kieu == 2 && e.ben == s) {
                // Event animations restart their frame count at the event start instead of using
                // the global tick.
                frame = (int) (elapsed / 40L);
                action = e.loai == 0 ? (p < 0.5f ? 1 : 2) : 3;
            } else if ((e.kieu == 3 || e.kieu == 8)
                && e.ben == s && e.so > 0) {
                frame = (int) (elapsed / 40L);
                // The hit side jitters 3 px left and right every 25 ms during the first 35%.
                x += p < 0.35f ? (((int) (now / 25L) % 2 == 0) ? 3 : -3) : 0;
                action = 4;
            } else if (e.kieu == 4 && e.ben == s) {
                action = 1;
            } else if (e.kieu == 10 && e.ben == s) {
                x += (((int) (now / 60L) % 2 == 0) ? 2 : -2);
            } else if (e.kieu == 9 && e.ben == s) {
                frame = (int) (elapsed / 40L);
                // A fainting sprite sinks by up to its own size; the clip set below hides whatever
                // falls under y - sink / 2.
                float down = p * wt;
                y += (int) (down / 5f);
                sink = (int) down;
                action = 5;
            } else if (e.kieu == 1) {
                // Own side in a normal send-out: it shrinks away over the first 30%, stays hidden
                // until 90%, then grows from 10% at the start spot using the new slot. In a
                // replacement it is only hidden until 90%.
                boolean replace = (e.co & 2) != 0;
                if (e.ben == s) {
                    if (!replace && p < 0.3f) {
                        draw = true;
                        pct = (int) (pct * (1 - p / 0.3f));
                    } else if (p < 0.9f) draw = false;
                    else {
                        slot = Math.max(0, Math.min(2, e.so));
                        x = xuatPhatX(s);
                        y = xuatPhatY(s);
                        pct = Math.max(10, (int) (pct * (p - 0.9f) / 0.1f));
                        draw = true;
                    }
                } else {
                    // Opponent during a normal send-out: it shrinks between 30% and 42%, regrows
                    // on its start spot by 55%, and then stays there.
                    if (!replace && !isFainted[s] && p >= 0.3f && p < 0.55f) {
                        float out;
                        if (p < 0.42f) out = pct * (0.42f - p) / 0.12f;
                        else {
                            x = xuatPhatX(s);
                            y = xuatPhatY(s);
                            out = pct * (p - 0.42f) / 0.13f;
                        }
                        pct = (int) out;
                    } else if (!replace && !isFainted[s] && p >= 0.55f) {
                        x = xuatPhatX(s);
                        y = xuatPhatY(s);
                    }
                }
            }
        }
        // A sprite shrunk to 5% or less is skipped.
        if (!draw || pct <= 5) return;
        DauTruong.Con con = DauTruong.DOI[s][slot];
        if (con == null) return;
        if (sink == 0) {
            g.setColor(0x202818);
            int shadowW = wt * 2 / 3;
            g.fillArc(x - shadowW / 2, y - shadowW / 8, shadowW, shadowW / 4, 0, 360);
        }
        if (sink > 0) {
            g.setClip(0, 0, Canvas.w, Math.max(0, y - sink / 2));
        }
        // If the animated sprite cannot be drawn, a portrait is drawn at the same relative scale.
        if (!PokeBody.paint(g, con.dex, con.shiny, x, y, huong(s, x), action, frame, pct)) {
            PokeBody.paintChanDung(g, con.dex, con.shiny, x, y - wt / 2, Math.max(8, wt * pct / Math.max(1, scalePercent(s))));
        }
        g.setClip(0, 0, Canvas.w, Canvas.h);
        int st = statusTable[s][slot];
        // Status overlays: sleep shows floating z's, and paralysis shows a spark during one 700 ms
        // window out of every three.
        if (st == 4 && sink == 0) drawSleepZ(g, x + wt / 4, y - wt, now);
        else if (st == 3 && sink == 0 && (now / 700L) % 3 == 0) {
            drawEffect(g, "hu_spark", x + wt / 3, y - wt * 3 / 4, (int) (tick % 1000), true, 25);
        }
    }

    /**
     * Caches scaled sheets under key@scale. The whole cache is cleared once it holds more than 32
     * entries, and a failed scale is not stored, so it is retried on the next call.
     */
    static Image anhPhong(Image src, String key, int s) {
        if (s <= 1) return src;
        Object v = effectCache.get(key + "@" + s);
        if (v != null) return (Image) v;
        if (effectCache.size() > 32) effectCache.clear();
        Image out = scaleImage(src, s);
        if (out != null) effectCache.put(key + "@" + s, out);
        return out;
    }

    static void drawEffect(Graphics g, String tenTh, int cx, int cy, int elapsed, boolean loop, int size) {
        HieuUngBang effect = PokeHieuUng.layTheoTen(tenTh);
        // An unknown effect name falls back to the neutral hit effect.
        if (effect == null) effect = PokeHieuUng.layTheoTen("hu_hit_neutral");
        if (effect == null) return;
        Image sheet = PokeHieuUng.anh(effect);
        if (sheet == null) return;
        // Effect scale is the sprite scale times the size percentage, divided by 10000 and clamped
        // to 1..6. 200% at size 80 gives 1, and 300% at size 100 gives 3.
        int scale = isLightMode() ? 1 : Math.max(1, Math.min(6, scalePercent(0) * size / 100 / 100));
        Image scaled = anhPhong(sheet, effect.ten, scale);
        if (scaled == null) scale = 1;
        else sheet = scaled;
        int[] src = effect.nguon(effect.khungTai(elapsed, loop), 0);
        int w = effect.rong * scale;
        int h = effect.cao * scale;
        // A frame that would read outside the sheet is not drawn, which covers a sheet left at
        // scale 1 after a failed scale.
        if ((src[0] + effect.rong) * scale > sheet.getWidth()
            || (src[1] + effect.cao) * scale > sheet.getHeight()) return;
        g.drawRegion(sheet, src[0] * scale, src[1] * scale, w, h,
            0, cx - w / 2, cy - h / 2, Graphics.TOP | Graphics.LEFT);
    }

    static void drawSleepZ(Graphics g, int x, int y, long now) {
        int line = ChuDe.cao(3);
        for (int i = 0; i < 3; i++) {
            // Each z rises over 54 steps of 25 ms (1350 ms), drifting right as it rises, and the
            // three are spaced 18 steps apart.
            int t = (int) ((now / 25L + i * 18) % 54);
            ChuDe.chuVien(g, "z", x + i * line / 2 + t / 6, y - t * line / 40,
                3, 0xFFFFFF, 0x1B0E06, 0);
      }
    }

    /**
     * Maps a status code to the effect drawn over the sprite; any other code uses the neutral hit
     * effect.
     */
    static String huTrangThai(int tt) {
        switch (tt) {
            case 1: return "hu_ember";
            case 2: return "hu_smoke_black";
            case 3: return "hu_spark";
            case 4: return "hu_sleep_z";
            case 5: return "hu_stat_blue_ring";
            case 6: return "hu_swift_star";
            default: return "hu_hit_neutral";
        }
    }

    /**
     * Draws the overlay for the active event on its side, once positions exist. The frame number
     * counts 40 ms steps of base time, so it is unaffected by speed.
     */
    void drawEffects(Graphics g, long now) {
        DauTruong.SuKien e = activeEvent;
        if (e == null || !hasPositions) return;
        float p = tienDo(now);
        int frame = (int) (thoiLuong(e) * p / 40f);
        int side = e.ben < 0 ? 0 : e.ben;
        int size = coSprite(side);
        int x = posX[side];
        int y = posY[side];
        int top = y - size / 2;
        switch (e.kieu) {
            case 1:
                drawEnterField(g, e, p, frame);
                break;
            case 2:
                int bom = 1 - side;
                // A ranged attack charges up for the first 35%, then its effect travels from the
                // attacker to the target's mid-height. A self-targeted attack plays on the
                // attacker, and a melee attack draws nothing here.
                if (e.loai == 1 && p > 0.35f) {
                    float bp = (p - 0.35f) / 0.65f;
                    int bx = posX[side] + (int) ((posX[bom] - posX[side]) * bp);
                    int by = top + (int) ((posY[bom] - coSprite(bom) / 2 - top) * bp);
                    drawEffect(g, e.hieuUng, bx, by, frame, true, 80);
                } else if (e.loai == 1) drawEffect(g, "hu_charge_up", x, top, frame, false, 70);
                else if (e.loai == 2) drawEffect(g, e.hieuUng, x, top, frame, false, 100);
                break;
            case 3:
                // Flag 8 or zero damage shows only the no-effect text.
                if ((e.co & 8) != 0 || e.so <= 0) {
                    drawFloatText(g, "Không có tác dụng", x, top - size / 2, p, 0xE8E8E8);
                    break;
                }
                if (p < 0.7f) {
                    drawEffect(g, e.hieuUng, x, top, frame, false, 100);
                    if (p < 0.1f && !isLightMode()) {
                        g.setColor(0xFFFFFF);
                        int r = size / 6;
                        g.fillArc(x - r, top - r, r * 2, r * 2, 0, 360);
                    }
                }
                // Flag 1 is a critical hit (gold number plus text), flag 2 super effective and
                // flag 4 not very effective; the hit effect and, outside light mode, a white flash
                // in the first 10% play first.
                drawFloatNumber(g, "-" + e.so, x, top - size / 3, p,
                    (e.co & 1) != 0 ? 0xFFD040 : 0xFFFFFF);
                String tag = (e.co & 2) != 0 ? "Siêu hiệu quả!"
                    : ((e.co & 4) != 0 ? "Không hiệu quả lắm" : null);
                if (tag != null) drawFloatText(g, tag, x, top - size * 3 / 4, p,
                    (e.co & 2) != 0 ? 0xFF8A3C : 0xC8D2DC);
                if ((e.co & 1) != 0) drawFloatText(g, "Chí mạng!", x, top - size, p, 0xFFD040);
                break;
            case 4:
                drawFloatText(g, "Trượt!", x, top - size / 2, p, 0xFFFFFF);
                break;
            case 5:
            case 10:
                if (e.so == 4) drawSleepZ(g, x, top - size / 3, currentTimeMs());
                else drawEffect(g, huTrangThai(e.so), x, top, frame, true, 60);
                if (e.kieu == 5 && e.so > 0
                    && e.so < TEN_TT.length) {
                    drawFloatText(g, TEN_TT[e.so],
                        x, top - size / 2, p, 0xFFE070);
                }
                break;
            case 6:
                drawEffect(g, e.so >= 0 ? "hu_stat_green_ring" : "hu_stat_blue_ring",
                    x, posY[side] - size / 4, frame, false, 100);
                drawFloatText(g, e.so > 0 ? "Tăng chỉ số!" : (e.so < 0 ? "Giảm chỉ số!" : "Không đổi"),
                    x, top - size / 2, p, e.so >= 0 ? 0x9CF08C : 0x9CC8F8);
                break;
            case 7:
                drawEffect(g, "hu_stat_green_ring", x, posY[side] - size / 4, frame, false, 100);
                drawFloatNumber(g, "+" + e.so, x, top - size / 3, p, 0x7CF07C);
                break;
            case 8:
                // For kind 8 the flag is compared as a whole value, 1 or 2, not as bits.
                drawEffect(g, e.co == 1 ? "hu_ember"
                    : (e.co == 2 ? "hu_smoke_black" : "hu_hit_neutral"),
                    x, top, frame, false, 80);
                drawFloatNumber(g, "-" + e.so, x, top - size / 3, p, 0xFFFFFF);
                break;
            case 9:
                if (p < 0.3f) drawEffect(g, "hu_smoke_black", x, posY[side] - size / 4,
                    frame, false, 100);
                break;
        }
    }

    /**
     * Send-out overlay. A normal send-out first draws a dotted beam from the screen edge to the
     * sprite centre, 15 red squares with every second one lit, plus a glow. Side 1 comes from the
     * right edge at a third of the floor height, side 0 from the left edge at the floor bottom.
     */
    void drawEnterField(Graphics g, DauTruong.SuKien e, float p, int frame) {
        int side = e.ben;
        int bom = 1 - side;
        boolean replace = (e.co & 2) != 0;
        int size = coSprite(side);
        if (!replace && p < 0.3f) {
            int sx = side == 1 ? rightEdge - 4 : leftEdge + 4;
            int sy = side == 1 ? floorTop + (floorBottom - floorTop) / 3 : floorBottom - 4;
            int ex = posX[side];
            int ey = posY[side] - size / 2;
            g.setColor(0xF04030);
            for (int i = 0; i <= 14; i++) {
                g.fillRect(sx + (ex - sx) * i / 14 - 2, sy + (ey - sy) * i / 14 - 2,
                    5, 5);
            }
            g.setColor(0xFFB0A0);
            for (int i = 0; i <= 14; i += 2) {
                g.fillRect(sx + (ex - sx) * i / 14 - 1, sy + (ey - sy) * i / 14 - 1,
                    3, 3);
            }
            drawEffect(g, "hu_charge_beam_glow", ex, ey, frame, true, 80);
        }
        // The opponent gets a fade effect while it shrinks (28% to 44%) and a star effect at its
        // start spot while it regrows (44% to 60%).
        if (!replace && !isFainted[bom] && p >= 0.28f && p < 0.6f) {
            int bomSize = coSprite(bom);
            if (p < 0.44f) drawEffect(g, "hu_wish", posX[bom], posY[bom] - bomSize / 2,
                (int) ((p - 0.28f) * 60), false, 100);
            else drawEffect(g, "hu_swift_star", xuatPhatX(bom), xuatPhatY(bom) - bomSize / 2,
                (int) ((p - 0.44f) * 60), false, 100);
        }
        // The ball flies from off-screen to just above the start spot, from 15% for a replacement
        // or 55% otherwise, until 92%. It arcs up to a quarter of the floor height; with start
        // 0.55 the peak is at p = 0.735.
        float start = replace ? 0.15f : 0.55f;
        if (p >= start && p < 0.92f) {
            float ballP = (p - start) / (0.92f - start);
            int sx = side == 1 ? rightEdge + size / 2 : leftEdge - size / 2;
            int sy = side == 1 ? floorTop + (floorBottom - floorTop) / 3 : floorBottom;
            int tx = xuatPhatX(side);
            int ty = xuatPhatY(side);
            int arc = size / 3;
            IconBat.ve(g, 3, sx + (int) ((tx - sx) * ballP),
                sy + (int) ((ty - arc - sy) * ballP) - (int) (Math.sin(ballP * Math.PI) * (floorBottom - floorTop) / 4.0),
                Math.max(14, arc));
        }
        // A closing burst plays at the start spot from 86% on.
        if (p >= 0.86f) drawEffect(g, "hu_wish", xuatPhatX(side), xuatPhatY(side) - size / 2,
            (int) ((p - 0.86f) * 120), false, 100);
    }

    static void drawFloatNumber(Graphics g, String s, int x, int y, float p, int color) {
        // Numbers rise up to co(30) over the whole event and stay inside the zone.
        int dy = (int) (p * Bang.co(30));
        y = Math.max(zoneTop, Math.min(zoneBottom - ChuDe.cao(7), y - dy));
        ChuDe.chuVien(g, s, x, y, 7, color, 0x1B0E06, 2);
    }

    static void drawFloatText(Graphics g, String s, int x, int y, float p, int color) {
        // Labels rise co(10) in the first third, disappear after 92%, and are clamped so the whole
        // text fits between the edges.
        if (p > 0.92f) return;
        int dy = (int) (Math.min(1f, p * 3f) * Bang.co(10));
        int w = ChuDe.rong(s, 1);
        x = Math.max(leftEdge + w / 2 + 2, Math.min(rightEdge - w / 2 - 2, x));
        y = Math.max(zoneTop, Math.min(zoneBottom - ChuDe.cao(1), y - dy));
        ChuDe.chuVien(g, s, x, y, 1, color, 0x1B0E06, 2);
    }

    /* ================= Bảng HP ================= */

    void veBang(Graphics g, int s, int[] r, long now) {
        // Draws one HP panel with a party row of three icons under it: icon 1 for an empty or
        // fainted slot and 3 otherwise. The row is left-aligned for the opponent and right-aligned
        // for the player.
        int line = ChuDe.cao(1);
        int small = ChuDe.cao(3);
        int palm = Math.max(12, Math.min(16, line));
        int slot = activeSlot[s];
        DauTruong.SuKien e = activeEvent;
        float p = tienDo(now);
        // At 90% of this side's send-out the panel switches to the incoming slot, together with
        // drawSide.
        if (e != null && e.ben == s && e.kieu == 1 && p >= 0.9f)
            slot = Math.max(0, Math.min(2, e.so));
        int drop = palm + 3;
        int dropW = drop * 3 + 10;
        int dropH = palm + 6;
        int dropX = s == 1 ? r[0] + 8 : r[0] + r[2] - dropW - 8;
        int dropY = r[1] + hBang - 2;
        Bang.the(g, dropX, dropY, dropW, dropH);
        for (int i = 0; i < 3; i++) {
            DauTruong.Con first = DauTruong.DOI[s][i];
            int icon = first == null || hpTable[s][i] <= 0 ? 1 : 3;
            int cx = 6 + i * drop;
            IconBat.ve(g, icon, dropX + cx + palm / 2, dropY + dropH / 2, palm);
        }
        Bang.the(g, r[0], r[1], r[2], hBang);
        DauTruong.Con con = DauTruong.DOI[s][slot];
        if (con == null) return;

        int innerX = r[0] + 8;
        int innerW = r[2] - 16;
        int statusText = statusTable[s][slot];
        String label = statusText > 0 && statusText < DauTruong.TEN_TT.length ? DauTruong.TEN_TT[statusText] : "";
        int badgeW = label.length() > 0 ? ChuDe.rong(label, 3) + 10 : 0;
        int levelW = ChuDe.rong("Lv50", 3);
        // The name is cut to the width left after the level text, the status badge and 12 px.
        int nameMaxW = innerW - levelW - badgeW - 12;
        String shownName = ChuDe.cat(con.ten, 1, nameMaxW);
        int textY = r[1] + 4;
        ChuDe.chu(g, shownName, innerX, textY, 1, 0x3A2412, 0);
        int rightTextX = innerX + innerW;
        int gap = line - small;
        ChuDe.chu(g, "Lv50", rightTextX, textY + gap / 2, 3, 0x7A5634, 1);
        if (badgeW > 0) {
            int badgeRight = rightTextX - levelW;
            int badgeY = textY + (gap - 2) / 2;
            int badgeH = small + 2;
            GiaoDien.vien(g, badgeRight - badgeW - 6, badgeY, badgeW, badgeH,
                    ttMau(statusText), null);
            ChuDe.chuVienGiua(g, label, badgeRight - 6 - badgeW / 2,
                    badgeY, badgeH, 3, 0xFFFFFF, 0x1B0E06, 2);
        }

        int barH = Math.max(8, small - 2);
        int hpTextY = r[1] + hBang - barH;
        int thanhY = hpTextY - 6;
        int hpShow = hpTable[s][slot];
        // Damage drains and heals fill over the first 60% of the event; hp 100 hit for 40 shows 80
        // at p = 0.3. Heals are capped at hpMax.
        if (e != null && e.ben == s && slot == activeSlot[s]
            && (e.kieu == 3 || e.kieu == 8)) {
            hpShow = Math.max(0, hpShow - (int) (e.so * Math.min(1f, p / 0.6f)));
        } else if (e != null && e.ben == s && e.kieu == 7) {
            hpShow = Math.min(con.hpMax, hpShow + (int) (e.so * Math.min(1f, p / 0.6f)));
        }
        int hpTextW = 0;
        // Only the player's panel shows HP as numbers, and the bar shrinks to leave room for them.
        if (s == 0) {
            String hpText = Math.max(0, hpShow) + "/" + con.hpMax;
            hpTextW = ChuDe.rong(hpText, 3) + 6;
            ChuDe.chuGiua(g, hpText, rightTextX, hpTextY - 8, barH + 4, 3, 0x3A2412, 1);
        }
        GiaoDien.thanhHP(g, innerX, thanhY, innerW - hpTextW, barH, hpShow, con.hpMax);
    }

    static int ttMau(int tt) {
        switch (tt) {
            case 1: return KieuO.mauHe(1);
            case 2: return KieuO.mauHe(7);
            case 3: return KieuO.mauHe(3);
            case 4: return 0x85858E;
            default: return KieuO.mauHe(5);
        }
   }

    /* ================= Giao diện lệnh ================= */

    static void veBangLuot(Graphics g, int y) {
        // The prefix is a replay note, or a prompt to choose a move only while waiting for the
        // player: not auto, nothing playing and the battle not finished. The turn shown is at
        // least 1 and capped at the maximum.
        String sub = (DauTruong.xemLai ? "Xem lại · "
            : ((DauTruong.tuDong || dangDien() || DauTruong.xong) ? "" : "Chọn chiêu · "))
            + "Lượt " + Math.min(DauTruong.luotToiDa, Math.max(1, DauTruong.luot))
            + "/" + DauTruong.luotToiDa + " · " + DauTruong.tenSan;
        int h = ChuDe.cao(3);
        int w = Math.min(rightEdge - leftEdge - 20, ChuDe.rong(sub, 3) + 24);
        int x = (leftEdge + rightEdge - w) / 2;
        Bang.the(g, x, y, w, h + 8);
        ChuDe.chuGiua(g, ChuDe.cat(sub, 3, w - 14), x + w / 2, y, h + 8,
            3, 0x3A2412, 2);
    }

    static int[] speedBtnBox = new int[4];
    static int[] logBox = new int[4];
    static int[] surrenderBox = new int[4];
    /**
     * When a locked speed was tapped, and which level and speed to show in the notice.
     */
    static long lockTime;
    static int lockLevel;
    static int lockSpeed;

    void drawSpeedButton(Graphics g, long now) {
        int w = Math.max(VungCham.MIN, Bang.co(30));
        int r = (w + 1) / 2;
        // The round button sits at the top right, left of the close button, and its box is stored
        // for isValidPos.
        int cx = rightEdge - w - 10 - r;
        int cy = topEdge + 4 + r;
        int bx = cx - r;
        int by = cy - r;
        int bs = r * 2;
        speedBtnBox = new int[] {bx, by, bs, bs};
        int press = !ketQuaHien && Bang.dangAnTron(g, cx, cy, r) ? 1 : 0;
        Bang.diaTrang(g, cx, cy + press, r - 1, press != 0);
        ChuDe.chuVienGiua(g, "×" + DauTruong.toc, cx, by + press,
            bs, 4, 0xA04A08, 0xFFFFFF, 2);
        if (!ketQuaHien) {
            VungCham.them(g, bx, by, bs, bs, new IAction() {
                public void perform() {
                    // tocKe returns the next speed, or minus the level needed when that speed is
                    // locked. With speed 2 and a return of -10, the notice reads ×3 unlocked at
                    // level 10 for 1800 ms; from speed 3 or above the locked speed shown is 1.
                    int next = DauTruong.tocKe();
                    if (next > 0) DauTruong.datToc(next);
                    else {
                        lockTime = currentTimeMs();
                        lockLevel = -next;
                        lockSpeed = DauTruong.toc < 3 ? 1 + DauTruong.toc : 1;
                    }
                }
            }, "toc-do");
        }
        if (lockTime > 0 && now - lockTime < 1800) {
            String s = "×" + lockSpeed + " mở ở cấp " + lockLevel;
            int line = ChuDe.cao(3);
            int iconSize = Math.max(14, line);
            int cw = ChuDe.rong(s, 3) + iconSize + 22;
            int ch = Math.max(iconSize + 6, line + 8);
            int lx = bx - cw - 6;
            int ly = by + (bs - ch) / 2;
            Bang.the(g, lx, ly, cw, ch);
            IconBat.ve(g, 8, lx + iconSize / 2 + 6,
                ly + ch / 2, iconSize);
            ChuDe.chuGiua(g, s, lx + iconSize + 12, ly, ch, 3, 0x3A2412, 0);
        }
    }

    /**
     * Command area. Wide: a 2x2 move grid on the left, with switch buttons on the top right and
     * the timer and auto button below. Narrow: the move grid in two rows, then one row with two
     * switch buttons, the timer and the auto button.
     */
    void veTuChon(Graphics g, int x, int y, int w, int h, int tap, boolean wide) {
        int m = Bang.cach();
        Bang.the(g, x, y, w, h);
        x += 6;
        y += 6;
        w -= 12;
        h -= 12;
        // Commands look disabled while the server is awaited, events play, the battle is over or
        // the result is shown.
        boolean busy = DauTruong.choMayChu || dangDien() || DauTruong.xong || ketQuaHien;
        int leftW = wide ? Math.max(tap * 2 + m, w * 24 / 100) : w;
        int rightW = wide ? w - leftW - m * 2 : w;
        int rightH = wide ? (h - m) / 2 : tap;
        int chieuW = (rightW - m) / 2;
        // When hetPp is true, every move button counts as usable whatever its own reason code and
        // PP.
        boolean het = DauTruong.hetPp();
        for (int oo = 0; oo < 4; oo++) {
            veNutChieu(g, oo, x + (oo % 2) * (chieuW + m), y + (oo / 2) * (rightH + m),
                chieuW, rightH, busy, het);
        }
        x += wide ? rightW + m * 2 : 0;
        y += wide ? 0 : (rightH + m) * 2;
        h = rightH;
        int doiW = wide ? (leftW - m) / 2 : (w - tap * 2 - m * 3) / 2;
        int slot = 0;
        for (int i = 0; i < 3; i++) {
            // The active slot gets no switch button, so at most two appear, numbered in order for
            // their touch ids.
            if (i == DauTruong.dangRa[0]) continue;
            DauTruong.Con con = DauTruong.DOI[0][i];
            boolean can = con != null && con.hp > 0;
            int dx = x + slot * (doiW + m);
            int ii = i;
            Bang.nut(g, dx, y, doiW, h, null, can && !busy ? 0 : 3, new IAction() {
                public void perform() {
                    DauTruong.hanhDong(1, ii);
                }
            }, "doi-" + slot);
            if (con != null) {
                int anh = Math.min(doiW - 12, h - 18);
                PokeBody.paintChanDung(g, con.dex, con.shiny, dx + doiW / 2, y + 4 + anh / 2, anh);
                Bang.thanh(g, dx + 6, y + h - 11, doiW - 12, 6, con.hp, con.hpMax, 0, null);
            }
            slot++;
        }
        int x2 = x + (wide ? 0 : (doiW + m) * 2);
        int y2 = y + (wide ? h + m : 0);
        int circW = wide ? doiW : h;
        int circ = Math.min(h, circW);
        veVongGio(g, x2 + circW / 2, y2 + h / 2, circ / 2,
            busy ? -1 : DauTruong.giayCon());
        Bang.nut(g, x2 + circW + m, y2, wide ? leftW - circW - m : tap, h,
            "Máy", ketQuaHien ? 3 : 6, new IAction() {
                public void perform() {
                    DauTruong.datTuDong(true);
                }
            }, "tu-dong");
    }

    static void veVongGio(Graphics g, int cx, int cy, int r, int giay) {
        int max = Math.max(1, DauTruong.giayLuot);
        GiaoDien.khoi(g, cx - r, cy - r, r * 2, r * 2, r, 0x1B0E06);
        GiaoDien.khoi(g, cx - r + 2, cy - r + 2, r * 2 - 4, r * 2 - 4, r - 2, 0x3A2A1E);
        // The arc covers giay / giayLuot of a full circle, starting at the top. It turns red at 5
        // s or less, and a negative value shows a full ring with "...".
        int goc = giay >= 0 ? Math.max(0, Math.min(360, giay * 360 / max)) : 360;
        g.setColor(giay >= 0 && giay <= 5 ? 0xC83220 : 0xE8861E);
        // Ring thickness comes from max(3, r / 4) nested one-pixel arcs.
        for (int i = 0; i < Math.max(3, r / 4); i++) {
            g.drawArc(cx - r + 3 + i, cy - r + 3 + i, r * 2 - 6 - i * 2, r * 2 - 6 - i * 2, 90, goc);
        }
        GiaoDien.khoiPixel(g, cx - r / 2, cy - r / 3, r, r * 2 / 3, 0x3A2A1E);
        ChuDe.chuVienGiua(g, giay < 0 ? "..." : String.valueOf(giay), cx, cy - r / 3,
            r * 2 / 3, 4, 0xFFFFFF, 0x1B0E06, 2);
    }

    void veNutChieu(Graphics g, int oo, int x, int y, int w, int h, boolean busy, boolean het) {
        DauTruong.Chieu chieu = DauTruong.chieu(oo);
        if (chieu == null) return;
        // A move is usable when it has no blocking reason and PP left, or when hetPp is set.
        boolean ok = chieu.lyDo == 0 && chieu.pp > 0 || het;
        boolean canPress = ok && !busy;
        boolean press = canPress && Bang.dangAn(g, x, y, w, h);
        int cen = KieuO.mauHe(chieu.he);
        // Unusable buttons are blended toward grey with weights 3 and 4 and busy ones with 1 and
        // 3, and unusable ones get a lock icon.
        if (!ok) cen = GiaoDien.pha(cen, 0x9A9AA2, 3, 4);
        else if (busy) cen = GiaoDien.pha(cen, 0x9A9AA2, 1, 3);
        GiaoDien.khoiPixel(g, x, y + (press ? 1 : 0), w, h, press ? GiaoDien.pha(cen, 0, 1, 5) : cen);
        int line = ChuDe.cao(3);
        int small = ChuDe.cao(1);
        int icon = Math.min(h - 10, Bang.co(40));
        int ix = x + 6;
        int iy = y + (h - icon) / 2;
        boolean iconShown = veIconChieu(g, chieu.he, chieu.vai, ix, iy, icon, ok);
        if (!ok) IconBat.ve(g, 8, ix + icon - icon / 4, iy + icon - icon / 4,
            Math.max(12, icon / 2));
        // A positive hoi value is drawn as a number badge on the icon's top right.
        if (chieu.hoi > 0) {
            int b = Math.max(14, line + 2);
            GiaoDien.khoiPixel(g, ix + icon - b + 4, iy - 2, b, b, 0x8E1A0E);
            ChuDe.chuVienGiua(g, String.valueOf(chieu.hoi),
                ix + icon + 4 - b / 2, iy - 2, b, 3, 0xFFFFFF, 0x1B0E06, 2);
        }
        int tx = x + 10 + (iconShown ? icon + 6 : 0);
        String right = chieu.pp + "/" + chieu.ppMax;
        int rightW = ChuDe.rong(right, 3);
        int rx = x + w - 10;
        int leftW = rx - rightW - 8 - tx;
        // The power is appended only when the name plus a sample " · 120" still fits.
        ChuDe.chuVienGiua(g,
            ChuDe.cat(chieu.ten + (chieu.uyLuc > 0
                && leftW > ChuDe.rong(chieu.ten + " · 120", 1)
                ? " · " + chieu.uyLuc : ""), 1, leftW),
            tx, y, h, 1, ok ? 0xFFFFFF : 0xE4E4E8, 0x1B0E06, 0);
        ChuDe.chuVienGiua(g, right, rx, y, h, 3,
            chieu.pp <= 0 ? 0xFFB0A8 : 0xFFFFFF, 0x1B0E06, 1);
        // The touch area is registered only when the button can be pressed.
        if (canPress) Bang.dangKy(g, x, y, w, h, new IAction() {
            public void perform() {
                DauTruong.hanhDong(0, oo);
            }
        }, "chieu-" + oo);
    }

    /**
     * Reserve card: portrait on the left, then the name (marked as fainted at 0 HP) and an HP bar
     * when at least co(64) of text width remains; otherwise only a bar along the bottom.
     */
    static void veDuBi(Graphics g, DauTruong.Con con, int x, int y, int w, int h) {
        if (con == null) return;
        boolean alive = con.hp > 0;
        int line = ChuDe.cao(3);
        int anh = h - 10;
        PokeBody.paintChanDung(g, con.dex, con.shiny, anh / 2 + (x + 5), y + h / 2, anh);
        int tx = x + 10 + anh;
        int tw = x + w - 7 - tx;
        if (tw >= Bang.co(64)) {
            ChuDe.chuVien(g, ChuDe.cat(alive ? con.ten : con.ten + " (gục)", 3, tw), tx, y + 4, 3,
                0xFFFFFF, 0x1B0E06, 0);
            Bang.thanh(g, tx, y + 7 + line, tw, Math.max(6, Math.min(12, h - line - 14)), con.hp, con.hpMax, 0,
                null);
            return;
        }
        Bang.thanh(g, x + 4, y + h - 10, w - 8, 6, con.hp, con.hpMax, 0, null);
    }

    static boolean veIconChieu(Graphics g, int he, int vai, int x, int y, int box, boolean ok) {
        // Uses 64 px cells when the box is at least 56 px and 32 px cells otherwise, scaled by a
        // whole factor to fill the box.
        int size = box >= 56 ? 64 : 32;
        String path = "/ui/chieu_loai_" + size + ".png";
        Image sheet = PokeBody.napAnhChung(path);
        // Returns false for a missing sheet, a type outside 0..17 or a role outside 0..9, so the
        // caller starts the text at the left edge.
        if (sheet == null || he < 0 || he > 17 || vai < 0 || vai > 9) return false;
        int scale = Math.max(1, box / size);
        Image scaled = anhPhong(sheet, path, scale);
        if (scaled == null) scale = 1;
        else sheet = scaled;
        int dv = size * scale;
        int sx = vai * dv;
        // The column is the role and the row is the type, with row 0 used when the move is
        // unusable.
        int sy = (ok ? he : 0) * dv;
        int pad = (box - dv) / 2;
        g.drawRegion(sheet, sx, sy, dv, dv, 0, x + pad, y + pad,
            Graphics.TOP | Graphics.LEFT);
        ++IconBat.demVe;
        return true;
    }

    /**
     * Layout self-check that returns the first problem as text, or null. It flags a panel more
     * than 1 px outside the edges (zero-width boxes are skipped), a zone shorter than one sprite
     * plus half the other, a covered platform, or a standing sprite outside the zone with 2 px of
     * vertical tolerance.
     */
    public static String loiBoCuc() {
        int[][] boxes = {enemyBox, playerBox, logBox, speedBtnBox};
        String[] names = {"bang doi thu", "bang minh", "bang luot", "nut toc do"};
        for (int i = 0; i < boxes.length; i++) {
            int[] b = boxes[i];
            if (b[2] > 0 && (b[0] < leftEdge - 1 || b[1] < topEdge - 1
                || b[0] + b[2] > rightEdge + 1 || b[1] + b[3] > bottomEdge + 1)) {
                return names[i] + " ra ngoai vung an toan " + b[0] + "," + b[1] + " "
                    + b[2] + "x" + b[3] + " / " + leftEdge + "," + topEdge + "-"
                    + rightEdge + "," + bottomEdge;
            }
        }
        if (zoneBottom - zoneTop < coSprite(0) + coSprite(1) / 2) {
            return "vung danh nhau qua hep " + zoneTop + ".." + zoneBottom;
        }
        if (bucThuBiChe()) {
            int[] b = getBucThuRect();
            return "buc do doi thu bi bang HP che " + b[0] + "," + b[1] + " " + b[2] + "x" + b[3];
        }
        for (int s = 0; s < 2; s++) {
            int wt = coSprite(s);
            if (!isFainted[s] && (posX[s] - wt / 2 < leftEdge || posX[s] + wt / 2 > rightEdge
                || posY[s] - wt < zoneTop - 2 || posY[s] > zoneBottom + 2)) {
                return "sprite ben " + s + " ra ngoai vung danh nhau";
            }
        }
        return null;
    }

    public static DauTruong.SuKien suKienDang() { return activeEvent; }

    public static float tienDoDang() { return tienDo(currentTimeMs()); }

    /**
     * Modal result card. Its height covers the title, the verdict badge, three info lines and the
     * buttons, and the frame's close action returns to the arena.
     */
    void drawResult(Graphics g) {
        Bang.phuNen(g);
        int h1 = ChuDe.cao(0);
        int h2 = ChuDe.cao(1);
        int h3 = ChuDe.cao(3);
        int btnH = Math.max(VungCham.MIN, Bang.co(30));
        int m = Bang.cach();
        int[] o = Bang.oTam(rongMuon(), 0);
        int h = Bang.caoDauTam(false) + (h1 + h2 * 3 + h3 * 2 + 48 + btnH + m);
        int[] khung = Bang.khungTam(g, o[2], h, tieuDe(), null, 0, null, new IAction() {
            public void perform() {
                veDauTruong();
            }
        });
        int x = khung[0];
        int y = khung[1];
        int w = khung[2];
        int btnY = khung[1] + khung[3] - btnH;
        y += 6;
        GiaoDien.vien(g, x + w / 2 - w / 4, y, w / 2, h1 + 6,
            DauTruong.kqThang ? 0x36962E : 0xC83220, null);
        ChuDe.chuVienGiua(g, DauTruong.kqThang ? "THẮNG" : "THUA", x + w / 2,
            y, h1 + 6, 0, 0xFFFFFF, 0x1B0E06, 2);
        y += h1 + 12;
        Bang.the(g, x, y, w, h2 * 3 + h3 * 2 + 24);
        y += 6;
        // The score change is signed and coloured green for zero or more and red otherwise.
        int delta = DauTruong.kqDiemSau - DauTruong.kqDiemTruoc;
        ChuDe.chu(g, "Điểm " + DauTruong.kqDiemTruoc + " thành "
            + DauTruong.kqDiemSau + " (" + (delta >= 0 ? "+" : "") + delta + ")",
            x + w / 2, y, 1, delta >= 0 ? 0x1E6A22 : 0x8E1A0E,
            2);
        y += h2 + 4;
        ChuDe.chu(g, DauTruong.kqLuong > 0
            ? "+" + DauTruong.kqLuong + " lượng khoá"
            : "Không có lượng khoá trận này", x + w / 2, y,
            1, 0x3A2412, 2);
        y += h2 + 4;
        ChuDe.chu(g, ChuDe.cat(DauTruong.kqChu, 3, w - 20),
            x + w / 2, y, 3, 0x7A5634, 2);
        ChuDe.chu(g, "Còn " + DauTruong.kqLuotCon + " lượt hôm nay",
            x + w / 2, y + h3 + 2, 3, 0x7A5634, 2);
        int half = (w - m) / 2;
        Bang.nut(g, x, btnY, half, btnH, "Về Đấu trường", 1, new IAction() {
            public void perform() {
                veDauTruong();
            }
        }, "kq-ve");
        // Going to the map clears only the battle id and switches screens; unlike veDauTruong it
        // does not clear the queue or the opponent list.
        Bang.nut(g, x + half + m, btnY, w - half - m, btnH, "Về bản đồ", 4, new IAction() {
            public void perform() {
                DauTruong.tranId = 0;
                Canvas.gameScr.switchToMe();
            }
        }, "kq-dong");
    }
}
