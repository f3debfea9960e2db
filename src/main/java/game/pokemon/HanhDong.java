package game.pokemon;

import com.prisavik.pokemon.hd.HdZoom;
import com.prisavik.pokemon.hd.Hud;

import game.model.Actor;
import game.model.Char;
import game.model.LiveActor;
import game.model.QuickSlot;
import game.model.Tilemap;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.Font;
import game.render.screen.GameScr;
import game.render.screen.HudRong;
import game.render.screen.PauseMenu;

import javax.microedition.lcdui.Graphics;

/**
 * Xử lý thao tác chạm/chuột trên màn chơi: chọn mục tiêu, đi tới NPC, câu cá,
 * hiệu ứng chạm đất và thông báo ngắn giữa màn hình.
 */
public final class HanhDong {

    private static Actor chon;

    private HanhDong() {
    }

    // =========================================================================
    // TỌA ĐỘ -- đổi tọa độ màn hình sang tọa độ thế giới
    // =========================================================================

    public static int wx(int x) {
        return HdZoom.wx(GameScr.cmx, x);
    }

    public static int wy(int y) {
        return HdZoom.wy(GameScr.cmy, y);
    }

    // =========================================================================
    // KIỂM TRA GAMESCR
    // =========================================================================

    private static GameScr gs() {
        GameScr g = Canvas.gameScr;
        if (g == null || g.mainChar == null || Canvas.currentScreen != g) return null;
        return g;
    }

    // =========================================================================
    // MỞ MENU
    // =========================================================================

    /** Mở hồ sơ nhân vật. */
    public static void moHoSo() {
        if (gs() == null || Canvas.currentDialog != null) return;
        ManNhanVat.mo(0);
    }

    /** Mở bảng Menu (ManMenu). */
    public static void moMenu() {
        if (gs() == null || Canvas.currentDialog != null) return;
        ManMenu.mo();
    }

    /** Mở menu hệ thống bằng action của nút trái. */
    public static void moMenuChinh() {
        GameScr g = gs();
        if (g == null || g.left == null || g.left.action == null) return;
        Canvas.menu.showMenu = false;
        g.left.action.perform();
    }

    /** Mở thẳng một tab của PauseMenu. */
    public static void moBang(int topMenu) {
        if (gs() == null || Canvas.currentDialog != null) return;
        Canvas.menu.showMenu = false;
        PauseMenu.gI().showMe(topMenu);
        AmThanh.phat(3);
    }

    /** Mở bảng tiềm năng (hoặc bảng huấn luyện khi đang bật). */
    public static void moTiemNang() {
        if (HocChieu.batHL) BangHuanLuyen.mo();
        else if (KhungVao.moi()) BangTiemNangHD.mo();
        else moBang(2);
    }

    public static void moGiftcode() {
        GameScr g = gs();
        if (g == null || g.mainChar == null) return;
        if (Canvas.currentScreen != g) g.switchToMe();
        g.onTextBox(g.mainChar.ID, (byte) 7, "Nhập giftcode", 0);
    }

    public static void moBanDoLon() {
        if (gs() == null) return;
        PauseMenu.moBanDoLon();
    }

    public static void moSinhThai() {
        if (gs() == null) return;
        MenuNguCanh.choTieuDe("Hệ sinh thái");
        GameService.gI().chat("hst");
    }

    public static boolean cauCa() {
        if (gs() == null) return false;
        if (SinhThai.dangCau()) {
            if (SinhThai.keoCan()) GameService.gI().chat("keocan");
            return true;
        }
        if (SinhThai.thuCau()) {
            GameService.gI().chat("cauca2");
            return true;
        }
        return true;
    }

    /** Nút đánh có đang đóng vai nút câu cá hay không. */
    public static boolean nutDanhLaCau() {
        GameScr g = Canvas.gameScr;
        if (g == null || g.mainChar == null) return false;
        if (SinhThai.dangCau()) return true;
        return g.focusedActor == null && SinhThai.coCho();
    }

    // =========================================================================
    // CHỌN MỤC TIÊU -- so trực tiếp actor.x/y trong gameScr.actors
    // =========================================================================

    /** Vùng bấm của actor: không nhỏ hơn 22x26, cao tối đa 90. */
    static boolean trungActor(Actor a, int mx, int my) {
        int w = a.width;
        if (w < 22) w = 22;
        int h = a.height;
        if (h < 26) h = 26;
        if (a instanceof Char) {
            // Nhân vật tính thêm phần tên phía trên đầu.
            int body = 40 - ((Char) a).dyHangTen();
            if (body > h) h = body;
        }
        // The 90px cap is applied after the name adjustment, so a tall sprite or a high name
        // cannot make a box that swallows taps meant for nearby actors.
        if (h > 90) h = 90;
        int x = a.x, y = a.y;
        // The hit box hangs upward from the actor's feet: 3px of slack on each side, 2px above the
        // clamped height and 8px below the feet.
        return mx >= x - (w / 2) - 3
                && mx <= x + (w / 2) + 3
                && my >= y - h - 2
                && my <= y + 8;
    }

    /** Bộ lọc actor chọn được: bỏ chính mình, các loại không chọn, mob chết. */
    static boolean chonDuoc(GameScr g, Actor a) {
        // The main character is excluded both by reference and by ID with category 0, so a second
        // copy of the player in the actor list is also never selectable.
        if (a == null || a == g.mainChar
                || a.ID == g.mainChar.ID && a.catagory == Actor.CAT_PLAYER
                || a.catagory == Actor.CAT_MY_GROUND || a.catagory == Actor.CAT_MY_TREE || a.catagory == Actor.CAT_MY_PET
                || a.catagory == Actor.CAT_TREE || a.catagory == 100
                || a.catagory == Actor.CAT_EXPLOTION) return false;
        // Monsters with hp at zero or below stay unselectable even before they are flagged for
        // removal.
        if (a.isMonster()) return ((LiveActor) a).hp > 0 && !a.wantDestroy;
        return !a.wantDestroy;
    }

    /** Chọn bằng khoảng cách từ tâm vật tới điểm bấm; vật phẩm nhặt được được ưu tiên. */
    public static Actor actorTai(int sx, int sy) {
        GameScr g = Canvas.gameScr;
        if (g == null) return null;
        Actor best = null;
        // Start the best score near 2^30 so any real squared distance beats it, while leaving room
        // for the 200 bonus subtraction without overflow.
        int bestScore = 1073741824;
        for (int i = 0, n = g.actors.size(); i < n; i++) {
            Actor a = (Actor) g.actors.elementAt(i);
            if (!chonDuoc(g, a) || !trungActor(a, sx, sy)) continue;
            // Distance is measured from the vertical middle of the body, not the feet; short
            // actors use 26 so the centre is never closer to the feet than 13px.
            int center = (a.height >= 26 ? a.height : 26) / 2;
            int dx = a.x - sx, dy = a.y - center - sy;
            int score = dx * dx + dy * dy;
            // A pickable item gets 200 off its squared distance, so it wins over another actor up
            // to about 14px closer to the tap.
            if (a.isItemCanGet()) score -= 200;
            if (score < bestScore) {
                best = a;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Giữ mục tiêu đã chọn khi nó vẫn là focus, còn sống và trong tầm 290px;
     * hết hợp lệ thì bỏ chọn.
     */
    public static boolean giuMucTieu(GameScr g) {
        Actor f = chon;
        if (f == null) return false;
        // The kept target must still be the focus and still be in the actor list; losing focus
        // elsewhere drops the selection here.
        boolean hop = g.focusedActor == f && !f.wantDestroy && g.actors.contains(f);
        if (hop && f.isMonster()) hop = ((LiveActor) f).hp > 0;
        if (hop) {
            int dx = f.x - g.mainChar.x, dy = f.y - g.mainChar.y;
            // Squared distance avoids a square root; 290 * 290 is 84100, well inside int range for
            // on-screen offsets.
            hop = dx * dx + dy * dy < 290 * 290;
        }
        if (!hop) chon = null;
        return hop;
    }

    public static void boChon() {
        chon = null;
        choNoi = null;
    }

    // =========================================================================
    // CHẠM MỘT CHẠM
    // =========================================================================

    /** Chạm -> chọn mục tiêu; chạm lần hai vào mục tiêu đang chọn thì bấm phím 5. */
    public static boolean chamThe(GameScr g, int sx, int sy) {
        Actor a = actorTai(sx, sy);
        if (a == null) {
            choNoi = null;
            return false;
        }
        Canvas.isPointerClick = false;
        MenuNguCanh.boCho();
        boolean daChon = g.focusedActor == a;
        // With a focus filter active, a first tap on a player who fails the filter is consumed
        // without changing focus; a second tap on the current focus skips the filter.
        if (a.catagory == Actor.CAT_PLAYER && !a.isNPC() && !daChon && GameScr.typeOptionFocus != 0
                && !choChonNguoi(g, a)) return true;
        g.focusedActor = a;
        chon = a;
        if (a.isItemCanGet()) {
            // Items are picked up on the first tap, whereas monsters and hostile players need a
            // second tap on the already focused target to attack.
            Canvas.keyPressed[5] = true;
            return true;
        }
        if (a.isNPC() || a.catagory == Actor.CAT_NPC) {
            noiVoi(g, a);
            return true;
        }
        // Boss riêng/PK dùng phím tấn công (5).
        if (a.catagory == Actor.CAT_PLAYER && a instanceof Char) {
            if (((Char) a).idBoss != -1) {
                if (daChon) Canvas.keyPressed[5] = true;
                return true;
            }
            // Maps numbered 300 to 399 (map / 100 equal to 3) never treat players as PK enemies
            // here, so a tap there always falls through to the party action.
            if (dichPK(g, a)) {
                if (daChon) Canvas.keyPressed[5] = true;
                return true;
            }
            g.doParty();
            return true;
        }
        if (daChon) Canvas.keyPressed[5] = true;
        return true;
    }

    /** Lọc người chơi theo kiểu focus đang bật. */
    private static boolean choChonNguoi(GameScr g, Actor a) {
        switch (GameScr.typeOptionFocus) {
            case 3: return a.idClan != g.mainChar.idClan;
            case 4: return a.nationID != g.mainChar.nationID;
            case 1: return a.iskiller && !a.isNPC();
            default: return true;
        }
    }

    /** A player the character attacks: a PK enemy, while the character is in PK, off maps 300 to 399. */
    public static boolean dichPK(GameScr g, Actor a) {
        return g.mainChar.pk > 0 && g.map / 100 != 3 && laDich(g, a);
    }

    private static boolean laDich(GameScr g, Actor a) {
        return a.iskiller || g.mainChar.iskiller
                || a.pk > 0 && g.mainChar.pk > 0 && a.pk != g.mainChar.pk;
    }

    // =========================================================================
    // ĐI TỚI NPC/VẬT PHẨM
    // =========================================================================

    private static Actor choNoi;
    private static long choNoiLuc;

    static void noiVoi(GameScr g, Actor p) {
        int dx = p.x - g.mainChar.x, dy = p.y - g.mainChar.y;
        // Within 44px the action fires at once; tick stops at 40px, so the small gap means an
        // actor reached by walking is not re-triggered by this check.
        if (dx * dx + dy * dy <= 44 * 44) {
            // Đã đủ gần: bấm phím 5 ngay.
            choNoi = null;
            Canvas.keyPressed[5] = true;
            return;
        }
        choNoi = p;
        choNoiLuc = System.currentTimeMillis();
        // Đặt đích dưới chân NPC; nếu ô đó bị chặn thì đứng phía trên.
        int ty = p.y + 18;
        // Tile type 2 is treated as blocked, so the walk target moves to just above the NPC's feet
        // instead.
        if (Tilemap.tileTypeAtPixel(p.x, ty, 2)) {
            ty = p.y - 4;
        }
        g.findRoad2(p.x, ty);
        // The tap ripple is drawn at the walk target, not at the point the user touched.
        chamDat(p.x, ty);
    }

    /**
     * Khi đến nơi: bấm phím 5. Hết đường đi hoặc quá 7 giây thì cũng dừng
     * để một actor bị chặn không giữ chế độ chờ mãi.
     */
    public static void tick(GameScr g) {
        Actor p = choNoi;
        if (p == null) return;
        // Waiting ends silently without pressing 5 if focus changes, the target is removed, or a
        // dialog or menu opens.
        if (g.focusedActor != p || p.wantDestroy || Canvas.currentDialog != null
                || Canvas.menu.showMenu) {
            choNoi = null;
            return;
        }
        int dx = p.x - g.mainChar.x, dy = p.y - g.mainChar.y;
        long dung = System.currentTimeMillis() - choNoiLuc;
        // A null road only counts as the path having ended after 500ms, so the gap before path
        // finding fills the road is not read as arrival.
        boolean ketDuong = g.mainChar.posTransRoad == null && dung > 500;
        // The 7 second limit presses 5 even when still far away, so a target that cannot be
        // reached does not keep the wait mode forever.
        if (dx * dx + dy * dy <= 40 * 40 || ketDuong || dung > 7000) {
            choNoi = null;
            g.mainChar.posTransRoad = null;
            Canvas.keyPressed[5] = true;
        }
    }

    // =========================================================================
    // NGỮ CẢNH
    // =========================================================================

    public static int loaiNguCanh() {
        GameScr g = Canvas.gameScr;
        if (g == null || g.mainChar == null) return 0;
        if (SinhThai.dangCau()) return 3;
        Actor f = g.focusedActor;
        if (f != null && (f.isNPC() || f.catagory == Actor.CAT_NPC)) return 1;
        if (f != null && f.isItemCanGet()) return 2;
        // Fishing is offered when nothing is focused, or when the focus is a monster that was not
        // picked by the user, so an auto-focused monster does not block fishing.
        if ((f == null || f != chon && f.isMonster()) && SinhThai.coCho()) return 3;
        return 0;
    }

    /** Nút ngữ cảnh. Trả true nghĩa là đã xử lý. */
    public static boolean nguCanh() {
        GameScr g = gs();
        if (g == null || Canvas.currentDialog != null
                || Canvas.menu.showMenu || g.chatMode || HopThoaiDuoi.dangBat()) return false;
        if (SinhThai.dangCau()) return cauCa();
        Actor f = g.focusedActor;
        if (f != null && (f.isNPC() || f.catagory == Actor.CAT_NPC)) {
            noiVoi(g, f);
            return true;
        }
        // A user-picked target, or any non-monster focus, is left for the normal action keys;
        // returning false lets the caller handle it.
        if (f != null && (f == chon || !f.isMonster() || !SinhThai.coCho())) return false;
        if (f != null) return cauCa();
        // Priority order: NPC within 72px, then an item within 64px, then fishing, then a monster
        // within 120px.
        Actor n = ganNhat(g, 1, 72);
        if (n != null) {
            g.focusedActor = n;
            chon = n;
            noiVoi(g, n);
            return true;
        }
        Actor qua = ganNhat(g, 2, 64);
        if (qua != null) {
            g.focusedActor = qua;
            chon = qua;
            // The item is only focused here; false lets the normal attack key press do the pickup.
            return false;
        }
        if (SinhThai.coCho()) return cauCa();
        Actor q = ganNhat(g, 3, 120);
        if (q != null) {
            g.focusedActor = q;
            chon = q;
        }
        // Even after focusing a monster this returns false, so the caller still runs its own
        // action.
        return false;
    }

    public static boolean nutChieuRieng() {
        if (Hud.bat()) return true;
        return HudRong.bat();
    }

    /**
     * Khi dùng chiêu mà đang nhắm NPC (trừ ô nhanh loại 2) thì bỏ NPC
     * và tự chọn quái gần nhất.
     */
    public static void boNhamNpcKhiDungChieu(GameScr g, QuickSlot slot) {
        Actor n = g.focusedActor;
        if (n == null) return;
        boolean npc = n.isNPC() || n.isNpcChar() || n.catagory == Actor.CAT_NPC;
        // Quick slot type 2 may keep an NPC as target; any other slot, or none, drops the NPC and
        // looks for a monster.
        if (npc && (slot == null || slot.quickslotType != QuickSlot.TYPE_POTION)) {
            boChon();
            g.focusedActor = null;
            tuChonQuai(g);
        }
    }

    /** Chọn quái gần nhất trong tầm 160px. */
    public static void tuChonQuai(GameScr g) {
        Actor q = ganNhat(g, 3, 160);
        if (q != null) {
            g.focusedActor = q;
            chon = q;
        }
    }

    /** Actor gần nhất trong tầm: loại 1 = NPC, 2 = vật phẩm nhặt được, khác = quái. */
    static Actor ganNhat(GameScr g, int loai, int ban) {
        Actor best = null;
        int bestC = ban * ban;
        for (int i = 0, n = g.actors.size(); i < n; i++) {
            Actor a = (Actor) g.actors.elementAt(i);
            if (!chonDuoc(g, a)) continue;
            boolean dung;
            if (loai == 1) dung = (a.isNPC() || a.catagory == Actor.CAT_NPC)
                    && (!(a instanceof Char) || ((Char) a).idBoss == -1 || a.isNpcChar());
            else dung = loai == 2 ? a.isItemCanGet() : a.isMonster();
            if (!dung) continue;
            int dx = a.x - g.mainChar.x, dy = a.y - g.mainChar.y;
            int c = dx * dx + dy * dy;
            if (c < bestC) {
                bestC = c;
                best = a;
            }
        }
        return best;
    }

    // =========================================================================
    // NHẬN DIỆN VÙNG BẤM
    // =========================================================================

    public static boolean laVungBam(int x, int y) {
        // Any exception while probing is swallowed and reported as not a tap area, so hit testing
        // never breaks input handling.
        try {
            GameScr g = Canvas.gameScr;
            if (g == null || Canvas.currentScreen != g
                    || Canvas.currentDialog != null || Canvas.menu.showMenu) return false;
            if (HudRong.trungNut(x, y)) return true;
            if (actorTai(wx(x), wy(y)) != null) return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /** Chuột phải: chọn actor dưới con trỏ. Trả false khi không xử lý. */
    public static boolean chuotPhai(int x, int y) {
        // Right click first cancels NgamTay, then goes to the bag grid, and only then selects an
        // actor.
        if (NgamTay.huy()) return true;
        if (Canvas.currentDialog == null && LuoiTui.chuotPhai(x, y)) return true;
        GameScr g = gs();
        if (g == null || Canvas.currentDialog != null
                || Canvas.menu.showMenu || g.chatMode) return false;
        Actor a = actorTai(wx(x), wy(y));
        if (a == null) return false;
        g.focusedActor = a;
        chon = a;
        MenuNguCanh.boCho();
        if (a.catagory == Actor.CAT_PLAYER && a instanceof Char && ((Char) a).idBoss == -1 && !a.isNPC()) {
            g.doParty();
        } else if (a.isNPC() || a.catagory == Actor.CAT_NPC) {
            noiVoi(g, a);
        }
        return true;
    }

    // =========================================================================
    // PHẢN HỒI CHẠM -- hiệu ứng vòng tròn tại điểm chạm
    // =========================================================================

    private static int gonTick = -100, gonX, gonY;

    public static void chamDat(int x, int y) {
        gonX = x;
        gonY = y;
        gonTick = Canvas.gameTick;
    }

    public static void veGon(Graphics g) {
        int t = Canvas.gameTick - gonTick;
        // The 10001 correction assumes gameTick wraps after 10000; one wrap gives a correct age,
        // e.g. tick 3 after 9998 gives 6.
        if (t < 0) t += 10001;
        // The ripple lasts 15 ticks; its width grows from 8 to 36px and its height is half the
        // width, giving a flat ellipse on the ground.
        if (t > 14) return;
        int d = 4 + t;
        g.setColor(t < 7 ? 0xFFFFFF : 0xA8D8FF);
        g.drawArc(gonX - d, gonY - d / 2, d * 2, d, 0, 360);
        // The inner yellow ring shows only for the first 9 ticks, at about half the outer size.
        if (t < 9) {
            d = d / 2 + 1;
            g.setColor(0xFFC824);
            g.drawArc(gonX - d, gonY - d / 2, d * 2, d, 0, 360);
        }
    }

    // =========================================================================
    // THÔNG BÁO NGẮN GIỮA MÀN HÌNH
    // =========================================================================

    private static final String[] BAO = new String[3];
    private static final long[] BAO_LUC = new long[3];

    public static void bao(String s) {
        if (s == null || s.length() == 0) return;
        // Newest message sits in slot 0; older ones move down and the oldest of the three is
        // dropped.
        for (int i = BAO.length - 1; i > 0; --i) {
            BAO[i] = BAO[i - 1];
            BAO_LUC[i] = BAO_LUC[i - 1];
        }
        BAO[0] = s;
        BAO_LUC[0] = System.currentTimeMillis();
    }

    public static void veBao(Graphics g, int nenY) {
        long now = System.currentTimeMillis();
        Font f = Font.borderFont;
        for (int i = 0; i < BAO.length; ++i) {
            String s = BAO[i];
            if (s == null) continue;
            long t = now - BAO_LUC[i];
            // Messages expire after 2.6 seconds; their slot is cleared while drawing, so nothing
            // else removes them.
            if (t > 2600) {
                BAO[i] = null;
                continue;
            }
            s = GiaoDien.catChu(f, s, Canvas.w - 32);
            int rw = f.getWidth(s) + 16, rh = 16;
            int x = Canvas.hw - rw / 2;
            // When the box starts left of x 176 the message stays at least 64px from the top.
            int y = x < 176 ? Math.max(nenY, 64) : nenY;
            y += i * 18;
            // For the first 160ms the box slides up into place, starting 8px low and rising 1px
            // every 20ms.
            y -= (int) (t < 160 ? (160 - t) / 20 : 0);
            g.setColor(0x36962E);
            g.fillRect(x - 1, y - 1, rw + 2, rh + 2);
            if (!KhungNro.ve(g, KhungNroBang.TOOLTIP, x, y, rw, rh))
                GiaoDien.khoi(g, x, y, rw, rh, 2, 0x2B1A10);
            f.drawString(g, s, Canvas.hw, y + 1, 2);
        }
    }
}
