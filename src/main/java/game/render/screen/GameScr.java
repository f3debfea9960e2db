/*
 * Runs the map world each tick and draws it. update() sends input either to the chat box or to
 * handleInput, then moves the character along its path, updates and prunes actors, advances
 * effects and projectiles, checks exit cells, reports the position and eases the camera. Walking
 * goes through diTheoDuong, which stores a cell path in mainChar.posTransRoad for followRoad to
 * use. chase and updateChase build on that path, and castSkill calls chase when its target is out
 * of range. A change of the Tilemap.map reference triggers onNewMap, which clears per-map state
 * first. paint draws paintWorld under the zoomed camera and then the HUD layers on top.
 */
package game.render.screen;

import com.prisavik.pokemon.hd.HdZoom;
import com.prisavik.pokemon.hd.Hud;
import com.prisavik.pokemon.hd.HudBoTri;

import game.model.Actor;
import game.model.ArrowTarget;
import game.model.AttackResult;
import game.model.CMLocation;
import game.model.Char;
import game.model.ChatInfo;
import game.model.ChatPopup;
import game.model.Command;
import game.model.CongGym;
import game.model.Dropable;
import game.model.DuongDi;
import game.model.Effect;
import game.model.EffectManager;
import game.model.EffectServerManager;
import game.model.EffectTarget;
import game.model.Explosion;
import game.model.IAction;
import game.model.LiveActor;
import game.model.MainChar;
import game.model.Quest;
import game.model.QuickSlot;
import game.model.Tilemap;
import game.model.arrow.Arrow;
import game.model.arrow.IArrow;
import game.model.arrow.WeaponsLazer;
import game.model.skill.SkillManager;
import game.model.skill.Skill_Boss_Halloween;
import game.model.skill.Skill_Noel;
import game.model.skill.TouchTarget;
import game.networklogic.GameService;
import game.pokemon.BatPokemon;
import game.pokemon.BieuTuong;
import game.pokemon.HanhDong;
import game.pokemon.HieuUngDanh;
import game.pokemon.HopThoaiDuoi;
import game.pokemon.KenhChat;
import game.pokemon.KhoaMap;
import game.pokemon.KieuO;
import game.pokemon.ManChat;
import game.pokemon.MenuNguCanh;
import game.pokemon.NgamTay;
import game.pokemon.NhanTheGioi;
import game.pokemon.NhipVe;
import game.pokemon.PetDuyNhat;
import game.pokemon.PhongRieng;
import game.pokemon.SinhThai;
import game.pokemon.SoBay;
import game.pokemon.TheNhiemVu;
import game.pokemon.ThoiTiet;
import game.pokemon.ThoiTietVe;
import game.pokemon.ThongBao;
import game.pokemon.TrangChieu;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import network.Session_ME;

/**
 * The world screen: the map under a camera that follows the main character, the actors, effects
 * and projectiles, the player's walking, targeting and skills, map chat and quest talk.
 */
public class GameScr extends Screen {

    /** A map position kept for an NPC or a boss: index is the NPC type, x and y are pixels. */
    public static class Pos {
        public int index;
        public short x, y;
    }

    public static final int CHAT_NORMAL = 0;
    public static int typechat;

    /** Camera (top-left of the view, world pixels), its target, and the view size in world pixels. */
    public static int cmx, cmy, cmtoX, cmtoY, gsw, gsh;
    /**
     * Sub-pixel remainder of the camera easing, in sixteenths of a pixel, kept from one tick to
     * the next.
     */
    private static int cmdx, cmdy;
    /** Visible tile range, end exclusive. */
    public int gssx, gssy, gssxe, gssye;
    public static byte[][] mapFind;
    public static int wMiniMap, hMiniMap;
    /** True while the world is painted as the background of another screen. */
    public static boolean laNen;
    public static String nameMap;
    public static Pos posNpcReceiveClan;
    public Pos posBoss;
    /** Ticks left for the tap-to-walk marker. */
    public static int timeRemovePos;
    /**
     * checkExit leaves a map only when this is at least 0, so no exit is taken while it is still
     * -1.
     */
    public short map = -1;

    /**
     * Includes mainChar; update removes actors that want destroying but never removes mainChar.
     */
    public Vector actors = new Vector();
    public Vector npc_limit = new Vector();
    public MainChar mainChar = new MainChar();
    public Actor focusedActor;
    /** The target walked to before acting on it: skill chaseSkill, or the key-5 action when that is -1. */
    public Actor duoiMucTieu;
    /**
     * A value of -1 means act() runs on arrival instead of a skill; chaseReach is the pixel
     * distance at which the chase ends.
     */
    private byte chaseSkill;
    private int chaseReach;
    public short saveIDViewInfoAnimal;
    public static int typeOptionFocus;
    public static CongGym congThanh;

    /**
     * Updated in reverse each tick and emptied by onNewMap.
     */
    public static Vector effManager = new Vector();
    /**
     * arrowsUp is painted above the actors and top tiles; arrowsDown is painted under the actors.
     */
    public static Vector arrowsUp = new Vector();
    public Vector arrowsDown = new Vector();

    public static boolean autoFight, saveAutoFight, autoBomHMP, cheat;
    public static int indexTabSlot;
    /** Quick-slot index of each digit key: 1, 3, 5, 7, 9 hold slots 0..4. */
    public final int[] SLOTINDEXOFKEY = {-1, 0, -1, 1, -1, 2, -1, 3, -1, 4};
    public GameService gameService = GameService.gI();
    public Vector shop = new Vector();

    public boolean isFillScr;
    public int timerung;
    public static int paintChar = 1;
    public static int day12plus;
    public int hideGUI;
    public boolean readyGetGameLogic;
    public boolean isNewVersionAvailable;

    public boolean chatMode;
    public TField tfChat = new TField();
    /**
     * addChat caps this list at 50 lines.
     */
    public Vector chatHistory = new Vector();

    public static Quest mainQuest, subQuest, clanQuest, currQuest;
    public static Vector allQuestCanReceive = new Vector();
    public static boolean coMucTieuNv;
    public static String[] nameCountry = {"Kanto", "Hoenn"};

    /**
     * The NPC of the running quest talk, handed to Quest.update on every tick of that talk.
     */
    private Actor talkNpc;
    /** The last Tilemap.map seen, to notice a newly loaded map. */
    private short[] loadedMap;
    /** The exit cell the character stands on, so standing on one only leaves once. */
    private CMLocation exitUnder;
    /**
     * roadStep is the index of the next path cell and counts down; at -1 the cells are used up and
     * only the final walk to (roadX, roadY) remains.
     */
    private int roadStep, roadX, roadY;
    /**
     * Lets releasing the direction keys stop the character once, without stopping a walk started
     * in another way.
     */
    private boolean keyWalking;
    /**
     * The last position sent to the server; sendPosition compares against it.
     */
    private int sentX, sentY;
    /**
     * Reused depth-sort buffer; paintActors grows it when needed.
     */
    private Actor[] sorted = new Actor[64];

    private final Command cmdMenu = new Command("Menu", new IAction() {
        public void perform() {
            PauseMenu.gI().showMe(0);
        }
    });
    private final Command cmdCloseChat = new Command("Đóng", new IAction() {
        public void perform() {
            chatMode = false;
        }
    });
    /**
     * When chuChat gives null nothing is sent, but the box is still cleared and closed.
     */
    private final Command cmdSendChat = new Command("Gửi", new IAction() {
        public void perform() {
            String s = GameService.chuChat(tfChat.getText());
            if (s != null) chatTuBang(s);
            tfChat.setText("");
            chatMode = false;
        }
    });

    public GameScr() {
        tfChat.height = ITEM_HEIGHT + 2;
        init();
    }

    /**
     * Places the chat box 40 px above the bottom, as wide as the screen less a 2 px margin on each
     * side.
     */
    public void init() {
        tfChat.x = 2;
        tfChat.y = Canvas.h - 40;
        tfChat.width = Canvas.w - 4;
    }

    public static int abs(int v) {
        return Math.abs(v);
    }

    // =========================================================================
    // UPDATE
    // =========================================================================

    public void update() {
        // The soft keys are set again every tick, so they follow any change of chatMode.
        left = chatMode ? cmdCloseChat : cmdMenu;
        center = chatMode ? cmdSendChat : null;
        right = chatMode ? tfChat.cmdClear : null;
        // Compared by reference: any new array from Tilemap counts as a new map.
        if (Tilemap.map != loadedMap) onNewMap();
        // The quick menu and the auto-play panel take their taps and keys before the world.
        AutoGuard.tick();
        // Input is read only while this screen is in front with no dialog, menu or HdCau panel
        // open; the world still updates behind them.
        if (Canvas.currentScreen == this && Canvas.currentDialog == null && !Canvas.menu.showMenu
                && !HdCau.bangMo()) {
            if (chatMode) tfChat.update();
            else handleInput();
        }
        MainChar c = mainChar;
        // Path following runs before the actors update, so a move target set here is used in the
        // same tick.
        followRoad();
        for (int i = 0; i < actors.size(); i++) ((Actor) actors.elementAt(i)).update();
        boolean removed = false;
        // Removal runs backwards so removeElementAt does not skip the element after each removed
        // one.
        for (int i = actors.size() - 1; i >= 0; i--) {
            Actor a = (Actor) actors.elementAt(i);
            if (a.wantDestroy && a != c) {
                actors.removeElementAt(i);
                removed = true;
            }
        }
        if (removed) PetDuyNhat.donDep(actors);
        // A focus whose actor has left the list is dropped, so later code never acts on it.
        if (focusedActor != null && !actors.contains(focusedActor)) focusedActor = null;
        HanhDong.giuMucTieu(this);
        EffectManager.update();
        updateArrows(arrowsUp);
        updateArrows(arrowsDown);
        // The i < size check skips an index when an update shrank the list by more than one
        // element.
        for (int i = effManager.size() - 1; i >= 0; i--) {
            if (i < effManager.size()) ((EffectServerManager) effManager.elementAt(i)).update();
        }
        HieuUngDanh.capNhat();
        SoBay.capNhat();
        NgamTay.capNhat();
        // A pending shake is passed on once with a second value of 3, then cleared.
        if (timerung > 0) {
            HieuUngDanh.rung(timerung, 3);
            timerung = 0;
        }
        if (timeRemovePos > 0) timeRemovePos--;
        checkExit();
        sendPosition();
        // Centres the character: at x 400 with gsw 240, cmtoX is 280.
        cmtoX = c.x - gsw / 2;
        cmtoY = c.y - gsh / 2;
        updateCamera();
    }

    /** A new map was loaded: the camera jumps to the character and per-map state starts over. */
    private void onNewMap() {
        loadedMap = Tilemap.map;
        MainChar c = mainChar;
        readyGetGameLogic = true;
        huyDiTheoDuong();
        duoiMucTieu = null;
        talkNpc = null;
        HanhDong.boChon();
        HieuUngDanh.xoa();
        arrowsUp.removeAllElements();
        arrowsDown.removeAllElements();
        effManager.removeAllElements();
        EffectManager.hiEffects.removeAllElements();
        EffectManager.lowEffects.removeAllElements();
        // The exit cell under the arrival point is recorded, so arriving on an exit does not send
        // the player straight back.
        exitUnder = Tilemap.toOtherMapAt(c.x, c.y);
        sentX = c.x;
        sentY = c.y;
        // Setting cmx equal to its target makes the camera jump with no easing; updateCamera then
        // clamps it to the map.
        cmx = cmtoX = c.x - gsw / 2;
        cmy = cmtoY = c.y - gsh / 2;
        updateCamera();
    }

    /** Eases the camera toward (cmtoX, cmtoY), kept inside the map. */
    public void updateCamera() {
        // The view size is taken from the zoom on every call, so a zoom change applies at the next
        // update.
        gsw = HdZoom.gsw(Canvas.w);
        gsh = HdZoom.gsh(Canvas.h);
        // Each tick moves a quarter of the gap, carrying the fraction. For a gap of 10, cmdx
        // becomes 40, cmx moves 2 and 8 is kept. The next gap of 8 gives 40 again, so another 2
        // with 8 kept.
        cmdx += (cmtoX - cmx) << 2;
        cmx += cmdx >> 4;
        cmdx &= 0xF;
        cmdy += (cmtoY - cmy) << 2;
        cmy += cmdy >> 4;
        cmdy &= 0xF;
        if (Tilemap.map != null) {
            // The clamp runs after easing, so the camera never shows beyond the map edge.
            cmx = clampToMap(cmx, Tilemap.pxw - gsw);
            cmy = clampToMap(cmy, Tilemap.pxh - gsh);
        }
    }

    /** A map smaller than the view stays centred. */
    private static int clampToMap(int v, int max) {
        // When the map is smaller than the view, max is negative. A 160 px map in a 240 px view
        // gives max -80 and a camera at -40, which leaves a 40 px margin on each side.
        return max < 0 ? max / 2 : Math.max(0, Math.min(max, v));
    }

    public boolean keyPress(int keyCode) {
        // AutoGuard gets the key first, then the chat field while chatting, then Screen's own
        // handling.
        return AutoGuard.phimPk(keyCode) || chatMode && tfChat.keyPressed(keyCode) || super.keyPress(keyCode);
    }

    /** Touch and keys on the world, when nothing covers it. */
    private void handleInput() {
        // Going home after a fall: nothing to do but wait.
        if (mainChar.comeHome) return;
        Quest q = currQuest;
        if (q != null && q.isShow) {
            // Quest talk: a tap shows the whole line, then moves on like key 5.
            HopThoaiDuoi.giu(true);
            if (Canvas.isPointerClick) {
                Canvas.isPointerClick = false;
                // Key 5 is marked as pressed so Quest.update, called just below, advances the talk
                // in this same call.
                if (HopThoaiDuoi.xongChu()) Canvas.keyPressed[5] = true;
                else HopThoaiDuoi.hienHetChu();
            }
            // During quest talk all world input is skipped.
            q.update(mainChar, talkNpc);
            return;
        }
        if (HopThoaiDuoi.dangGiu()) HopThoaiDuoi.giu(false);
        HanhDong.tick(this);
        updateChase();
        // A tap that NgamTay does not take and that hits no actor becomes a walk to that point,
        // and any chase is cancelled.
        if (!NgamTay.chamNgam(this) && Canvas.isPointerClick) {
            // Screen coordinates are turned into world coordinates before hit-testing.
            int x = HanhDong.wx(Canvas.px), y = HanhDong.wy(Canvas.py);
            if (!HanhDong.chamThe(this, x, y)) {
                Canvas.isPointerClick = false;
                duoiMucTieu = null;
                findRoad2(x, y);
                HanhDong.chamDat(x, y);
            }
        }
        boolean[] pressed = Canvas.keyPressed, held = Canvas.keyHold;
        // Keys 2, 4, 6 and 8 act as a direction pad. Opposite keys cancel each other out, and two
        // held axes give a diagonal.
        int dx = (held[4] ? -1 : 0) + (held[6] ? 1 : 0), dy = (held[2] ? -1 : 0) + (held[8] ? 1 : 0);
        if (dx != 0 || dy != 0) {
            walk(dx, dy);
        } else if (keyWalking) {
            keyWalking = false;
            mainChar.moveTo(mainChar.x, mainChar.y);
        }
        if (pressed[0]) {
            pressed[0] = false;
            TrangChieu.tiep();
            TrangChieu.gui();
        }
        if (pressed[13]) {
            pressed[13] = false;
            nextFocus();
        }
        if (pressed[5]) {
            pressed[5] = false;
            act();
        }
        // Keys 1, 3, 7 and 9 use quick slots; key 5 is left to act().
        for (int k = 1; k <= 9; k += 2) {
            if (k != 5 && pressed[k]) {
                pressed[k] = false;
                useSlot(k);
            }
        }
        // Auto fight acts only when no chase is running and the character stands. It picks a new
        // monster when the focus is not a live monster, then uses the key-5 slot.
        if (autoFight && duoiMucTieu == null && mainChar.state == Char.A_STAND) {
            Actor f = focusedActor;
            if (f == null || !f.isMonster() || ((LiveActor) f).hp <= 0) {
                focusedActor = null;
                HanhDong.tuChonQuai(this);
            }
            if (focusedActor != null) useSlot(5);
        }
    }

    /** One step of key walking; a blocked axis is dropped so the character slides along walls. */
    private void walk(int dx, int dy) {
        // Each key step cancels any path and chase, so keys always override tapped walking.
        MainChar c = mainChar;
        huyDiTheoDuong();
        duoiMucTieu = null;
        if (c.state == Char.A_ATTACK || c.state == Char.A_DEAD) return;
        keyWalking = true;
        // The step is speed plus its bonus, never less than 1 pixel.
        int b = Math.max(1, c.speed + c.upSpeed);
        int nx = c.x + dx * b, ny = c.y + dy * b;
        // Wall sliding: the x move alone is tried first, then the y move alone. Moving right and
        // down into a wall below keeps only the x step.
        if (blocked(nx, ny)) {
            if (dx != 0 && !blocked(nx, c.y)) ny = c.y;
            else if (dy != 0 && !blocked(c.x, ny)) nx = c.x;
            else {
                // When fully blocked the character only turns, with the horizontal direction
                // preferred.
                c.dir = dx < 0 ? Char.LEFT : dx > 0 ? Char.RIGHT : dy < 0 ? Char.UP : Char.DOWN;
                c.moveTo(c.x, c.y);
                return;
            }
        }
        // The target lies a step beyond the next one, so the run does not stop between ticks.
        c.moveTo((short) (2 * nx - c.x), (short) (2 * ny - c.y));
    }

    private static boolean blocked(int x, int y) {
        // With no tile type data every point counts as blocked, as do points off the map and block
        // tiles.
        return Tilemap.type == null || x < 0 || y < 0 || x >= Tilemap.pxw || y >= Tilemap.pxh
                || Tilemap.tileTypeAtPixel(x, y, Tilemap.T_BLOCK);
    }

    /** Key 5: talk to the focused NPC, pick up the focused item, or use the attack slot. */
    private void act() {
        Actor f = focusedActor;
        if (f != null && (f.isNPC() || f.catagory == Actor.CAT_NPC)) {
            // Talk range is 48 px. The chase stops at 40, inside that range, so the act() called
            // on arrival talks at once.
            if (Util.distance(mainChar.x, mainChar.y, f.x, f.y) <= 48) talkTo(f);
            else chase(f, (byte) -1, 40);
        } else if (f != null && f.isItemCanGet()) {
            // Items are picked up within 24 px and chased to 20. isSendGet keeps the pickup
            // request to one per item.
            if (Util.distance(mainChar.x, mainChar.y, f.x, f.y) <= 24) {
                Dropable d = (Dropable) f;
                if (!d.isSendGet) {
                    gameService.getDropableFromGround(f.catagory, f.ID);
                    d.isSendGet = true;
                }
            } else {
                chase(f, (byte) -1, 20);
            }
        } else {
            useSlot(5);
        }
    }

    /** A quest to hand in or to take from this NPC starts the quest talk; otherwise its menu is asked for. */
    private void talkTo(Actor npc) {
        // An NPC with a quest to hand in is answered first; only without one is a quest to take
        // looked for.
        int npcType = npc.getTypeNpc();
        Quest q = questAt(npcType, 1);
        byte kind = Quest.RESPONSE;
        if (q == null) {
            q = questAt(npcType, 0);
            kind = Quest.RECEIVE;
        }
        if (q == null) {
            // With no quest here the server is asked for the NPC's information.
            gameService.requestNPCInfo(npcType);
            return;
        }
        currQuest = q;
        talkNpc = npc;
        q.startTalk(mainChar, npc, kind);
    }

    /** The quest of NPC type npcType to take (state 0) or to hand in (state 1), or null. */
    private static Quest questAt(int npcType, int state) {
        // The player's own quests are searched first; the receivable list is searched only for
        // state 0.
        Quest[] mine = {mainQuest, subQuest, clanQuest};
        for (int i = 0; i < mine.length; i++) {
            Quest q = mine[i];
            if (q != null && q.stateQuest == state
                    && (state == 1 ? q.idNpcResponse : q.idNpcReceive) == npcType) return q;
        }
        for (int i = 0; state == 0 && i < allQuestCanReceive.size(); i++) {
            Quest q = (Quest) allQuestCanReceive.elementAt(i);
            if (q.stateQuest == 0 && q.idNpcReceive == npcType) return q;
        }
        return null;
    }

    /** Digit key k: the skill or potion in its quick slot; key 5 falls back to skill 0. */
    private void useSlot(int k) {
        QuickSlot o = null;
        // The row is the current quick-slot tab; SLOTINDEXOFKEY turns the key into a column.
        if (MainChar.quickSlot != null && MainChar.quickSlot[indexTabSlot] != null) {
            o = MainChar.quickSlot[indexTabSlot][SLOTINDEXOFKEY[k]];
        }
        if (o != null && o.quickslotType == QuickSlot.TYPE_POTION) {
            doUsePotion(o.potionType);
            return;
        }
        // An empty or non-skill slot gives skill 0 for key 5 and nothing for the other keys.
        byte sk = o != null && o.quickslotType == QuickSlot.TYPE_SKILL ? o.skillType : (byte) (k == 5 ? 0 : -1);
        if (sk < 0) return;
        HanhDong.boNhamNpcKhiDungChieu(this, o);
        // When NgamTay.chanDoFire returns true it has taken this use, and nothing more is done
        // here.
        if (NgamTay.chanDoFire(this, k, sk, true, false)) return;
        if (o != null && o.isBuff) {
            castSkill(sk, mainChar);
            return;
        }
        // A monster is picked automatically when nothing is focused or the focused player cannot
        // be attacked.
        if (focusedActor == null || focusedActor.catagory == Actor.CAT_PLAYER && !danhDuoc(focusedActor)) HanhDong.tuChonQuai(this);
        doUseSkillToFocusActor(sk);
    }

    /** Casts skill at the focused monster or PK enemy. */
    public void doUseSkillToFocusActor(byte skill) {
        Actor f = focusedActor;
        // Self, NPCs, items and players that are not PK enemies are never attacked.
        if (f instanceof LiveActor && f != mainChar && !f.isNPC() && danhDuoc(f)) {
            castSkill(skill, (LiveActor) f);
        }
    }

    /** A monster, or a player only as a tap attacks him (HanhDong.chamThe): a PK enemy. */
    private boolean danhDuoc(Actor f) {
        return f.isMonster() || f.catagory == Actor.CAT_PLAYER && HanhDong.dichPK(this, f);
    }

    /**
     * Plays the skill at once and tells the server; a target out of the skill's range is walked
     * to first. A buff is cast on the character itself.
     */
    private void castSkill(byte sk, LiveActor target) {
        MainChar c = mainChar;
        // Nothing is cast while dead, mid-attack or stunned, or when the skill index is outside
        // the learnt and cooldown tables.
        if (c.state == Char.A_DEAD || c.state == Char.A_ATTACK || c.beStune || Char.skillLevelLearnt == null
                || sk >= Char.skillLevelLearnt.length || sk >= c.timeLastUseSkills.length) return;
        byte level = Char.skillLevelLearnt[sk];
        // An unlearnt skill can be used only when it is skill 0, which is then cast at level 1.
        if (level <= 0 && sk != 0) return;
        if (level <= 0) level = 1;
        // Cooldown check: last use at 1000 ms, a cooldown of 500 and now at 1400 gives 400, which
        // is not over 500, so the cast is refused.
        if (System.currentTimeMillis() - c.timeLastUseSkills[sk] <= c.coolDownSkill[sk]) return;
        int pp = SkillManager.ppAnToan(sk, level, c.clazz);
        if (pp > c.mp) {
            ThongBao.hien("Không đủ PP", ThongBao.LOI, 0, 0);
            return;
        }
        if (target != c) {
            // Reach is never under 24 px. A farther target is chased, and updateChase casts the
            // skill again on arrival.
            int reach = Math.max(24, SkillManager.getSkillRange(sk, c.clazz));
            if (Util.distance(c.x, c.y, target.x, target.y) > reach) {
                chase(target, sk, reach);
                return;
            }
            c.dir = NgamTay.dirTu(target.x - c.x, target.y - c.y);
        }
        // Any path is dropped and a run is stopped so the attack starts from where the character
        // stands.
        huyDiTheoDuong();
        if (c.state == Char.A_RUN) c.moveTo(c.x, c.y);
        AttackResult r = new AttackResult();
        // The number shown comes with the server's answer.
        r.dam = 2000000;
        c.startAttack(target, r, sk, level);
        // PP is taken locally at once; the server's answer comes later.
        c.mp -= pp;
        c.downDurableWeapone();
        // The server message depends on the cast: a buff on self, an attack on a player, an area
        // attack when the skill's aim kind is 3 (radius from thongSo index 2), or a single
        // monster.
        if (target == c) gameService.useBuff(sk, level, (byte) 0, c.ID);
        else if (target.catagory == Actor.CAT_PLAYER) gameService.attackOtherPlayer(target.ID, sk, (byte) 0, target.x, target.y, 0);
        else if (NgamTay.thongSo(c.clazz, sk)[0] == 3) {
            Vector area = monstersNear(target, NgamTay.thongSo(c.clazz, sk)[2]);
            c.currentSkillAnimate.setMonster(area);
            gameService.attackMultiMonster(target.ID, sk, (byte) 0, 0, 0, 0, area);
        } else gameService.attackMonster(target.ID, sk, (byte) 0, target.x, target.y, 0);
    }

    /** An area skill (aim kind 3) hits the live monsters within r of its target. */
    private Vector monstersNear(Actor target, int r) {
        // The target itself is included when it is a live monster, being at distance 0.
        Vector v = new Vector();
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if (a.isMonster() && ((LiveActor) a).hp > 0 && Util.distance(a.x, a.y, target.x, target.y) <= r) v.addElement(a);
        }
        return v;
    }

    /**
     * Sets the state read by updateChase each tick and starts the path there.
     */
    private void chase(Actor d, byte skill, int reach) {
        duoiMucTieu = d;
        chaseSkill = skill;
        chaseReach = reach;
        diTheoDuong(d.x, d.y);
    }

    /** Walks after duoiMucTieu until it is in reach, then acts on it. */
    private void updateChase() {
        Actor d = duoiMucTieu;
        MainChar c = mainChar;
        if (d == null) return;
        // The chase ends when the focus changes, the target goes away or the character dies.
        if (d != focusedActor || d.wantDestroy || !actors.contains(d) || c.state == Char.A_DEAD) {
            duoiMucTieu = null;
        } else if (Util.distance(c.x, c.y, d.x, d.y) <= chaseReach) {
            duoiMucTieu = null;
            huyDiTheoDuong();
            c.moveTo(c.x, c.y);
            if (chaseSkill >= 0) castSkill(chaseSkill, (LiveActor) d);
            else act();
        } else if (c.state != Char.A_RUN && c.posTransRoad == null) {
            diTheoDuong(d.x, d.y);
            // No way there: give up.
            if (c.posTransRoad == null && c.state != Char.A_RUN) duoiMucTieu = null;
        }
    }

    /** Next selectable actor within 200 px, ordered by distance, after the current focus. */
    private void nextFocus() {
        MainChar c = mainChar;
        Actor f = focusedActor, next = null, nearest = null;
        // focusDist is -1 with no focus, so any actor can be next. Example: focus at 50 px with
        // others at 30, 80 and 120 picks 80. With focus at 120 nothing is farther, so it wraps to
        // the nearest at 30. On equal distances the later actor in the list wins.
        int focusDist = f == null ? -1 : Util.distance(c.x, c.y, f.x, f.y), nextDist = 200, nearestDist = 200;
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            // Only live monsters, NPCs, players and items that can be picked up are offered.
            if (a == c || a.wantDestroy || !a.canfocus || !(a.isMonster() ? ((LiveActor) a).hp > 0
                    : a.isNPC() || a.catagory == Actor.CAT_PLAYER || a.isItemCanGet())) continue;
            int d = Util.distance(c.x, c.y, a.x, a.y);
            if (d <= nearestDist) {
                nearest = a;
                nearestDist = d;
            }
            if (a != f && d > focusDist && d <= nextDist) {
                next = a;
                nextDist = d;
            }
        }
        focusedActor = next != null ? next : nearest;
    }

    /** Party, friend, profile and trade choices for the focused player. */
    public void doParty() {
        // Only Char actors get this menu; the id is copied into a final for the inner commands,
        // which close the dialog first.
        if (!(focusedActor instanceof Char)) return;
        final short id = focusedActor.ID;
        ManChat.gI().menuTen(((Char) focusedActor).name, id, new Command("Giao dịch", new IAction() {
            public void perform() { Canvas.endDlg(); gameService.trade(id); }
        }), new Command("Trao đổi Pokémon", new IAction() {
            public void perform() { Canvas.endDlg(); BatPokemon.moiTraoDoi(id); }
        }));
    }

    public void doUsePotion(int type) {
        MainChar c = mainChar;
        // At least one potion of the type must be held. The per-type delay from listPotion is
        // checked when that entry exists, and the time is stamped before the request is sent.
        if (c.potions == null || type < 0 || type >= c.potions.length || c.potions[type] <= 0) return;
        long now = System.currentTimeMillis();
        if (MainChar.listPotion != null && type < MainChar.listPotion.length && MainChar.listPotion[type] != null
                && now - c.potionLastTimeUse[type] < MainChar.listPotion[type].delay) return;
        c.potionLastTimeUse[type] = now;
        gameService.usePotion(type);
    }

    /**
     * The HUD skill button under (px, py) as {digit key, centre x, centre y, radius}, or null.
     */
    public int[] oChieuTai(int px, int py) {
        // Each area pairs a name with {x, y, w, h}. Bounds are half-open, and keys runs parallel
        // to buttons. A button at 200,300 of 40 by 40 gives {key, 220, 320, 20}.
        Object[][] areas = HudRong.cacVung(this);
        int[] buttons = {HudBoTri.N_DANH, HudBoTri.N_C0, HudBoTri.N_C1, HudBoTri.N_C3, HudBoTri.N_C4};
        int[] keys = {5, 1, 3, 7, 9};
        for (int i = 0; i < areas.length; i++) {
            int[] o = (int[]) areas[i][1];
            for (int k = 0; k < buttons.length; k++) {
                if (HudBoTri.TEN[buttons[k]].equals(areas[i][0]) && px >= o[0] && px < o[0] + o[2]
                        && py >= o[1] && py < o[1] + o[3]) {
                    return new int[]{keys[k], o[0] + o[2] / 2, o[1] + o[3] / 2, o[2] / 2};
                }
            }
        }
        return null;
    }

    // =========================================================================
    // WALKING A PATH
    // =========================================================================

    public void findRoad2(int x, int y) {
        // Also shows the tap marker for 15 ticks.
        diTheoDuong(x, y);
        timeRemovePos = 15;
    }

    /** Walks to (x, y) around walls (DuongDi cells, from the far end of the array to 0). */
    public void diTheoDuong(int x, int y) {
        MainChar c = mainChar;
        // Tiles are 16 px, so pixel positions are shifted by 4 to get cells.
        short[] road = DuongDi.tim(Tilemap.type, Tilemap.w, Tilemap.h, c.x >> 4, c.y >> 4, x >> 4, y >> 4);
        c.posTransRoad = road;
        roadStep = road == null ? -1 : road.length - 1;
        roadX = x;
        roadY = y;
        // When no cell path is found but the straight line is clear, the character walks there
        // directly.
        if (road == null && c.state != Char.A_DEAD && Tilemap.type != null
                && DuongDi.thongThoang(Tilemap.type, Tilemap.w, Tilemap.h, c.x, c.y, x, y)) {
            c.moveTo((short) x, (short) y);
        }
    }

    public void huyDiTheoDuong() {
        mainChar.posTransRoad = null;
        roadStep = -1;
    }

    /** Walks the path cell by cell, then to the exact end point when it is free. */
    private void followRoad() {
        MainChar c = mainChar;
        short[] road = c.posTransRoad;
        if (road == null || c.state == Char.A_ATTACK || c.state == Char.A_DEAD) return;
        // The next cell is set just before the current one is reached, so the run goes on.
        if (c.state == Char.A_RUN && Math.abs(c.x - c.xTo) + Math.abs(c.y - c.yTo) > Math.max(1, c.speed + c.upSpeed)) return;
        if (roadStep < 0) {
            c.posTransRoad = null;
            // The exact end point is walked to only if it is not blocked; the path is dropped
            // either way.
            if (!blocked(roadX, roadY)) c.moveTo((short) roadX, (short) roadY);
            return;
        }
        short o = road[roadStep--];
        // Cell to pixel: the centre is cell*16+8, so cell (3, 5) goes to (56, 88).
        c.moveTo((short) ((DuongDi.maX(o) << 4) + 8), (short) ((DuongDi.maY(o) << 4) + 8));
    }

    /** Stepping onto an exit cell asks for the other map, unless that map is locked. */
    private void checkExit() {
        MainChar c = mainChar;
        // exitUnder is compared by reference. An exit fires only when it differs from last tick's
        // cell, so standing still does not repeat it, but stepping off and back on does.
        CMLocation o = Tilemap.toOtherMapAt(c.x, c.y);
        if (o != null && o != exitUnder && map >= 0) {
            // A locked map is only reported, once per stepping on.
            if (KhoaMap.khoa(o.idMap)) {
                KhoaMap.baoKhoa(o.idMap);
            } else {
                huyDiTheoDuong();
                c.moveTo(c.x, c.y);
                gameService.changeMap(o.idMap, o.x, o.y);
                // The change screen is shown while the server sends the new map.
                ChangScr.gI().switchToMe();
            }
        }
        exitUnder = o;
    }

    /** Sends the position while walking, every few ticks and when the character stops. */
    private void sendPosition() {
        MainChar c = mainChar;
        // While running, the position goes out only on every fifth tick; any other change goes out
        // at once, so a stop is always reported.
        if ((c.x != sentX || c.y != sentY) && (c.state != Char.A_RUN || Canvas.gameTick % 5 == 0)) {
            sentX = c.x;
            sentY = c.y;
            gameService.moveChar(c.x, c.y);
        }
    }

    // =========================================================================
    // LOOKUP
    // =========================================================================

    public Actor findActorByID(short id) {
        // Returns the first actor with that ID in list order, whatever its category.
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if (a.ID == id) return a;
        }
        return null;
    }

    public Actor findActorByID_Cat(short id, byte cat) {
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if (a.ID == id && a.catagory == cat) return a;
        }
        return null;
    }

    public Actor findCharByID(int id) {
        // The int id is narrowed to a short before the player lookup.
        return findActorByID_Cat((short) id, Actor.CAT_PLAYER);
    }

    // =========================================================================
    // EFFECTS AND PROJECTILES
    // =========================================================================

    public void startFlyText(String s, int color, int x, int y, int vx, int vy) {
        SoBay.bat(s, color, x, y);
    }

    public void startExplosionAt(short x, short y) {
        actors.addElement(new Explosion(x, y));
    }

    public void startNewArrow(int type, LiveActor from, LiveActor to, int x, int y, int power, byte effect, int imgIndex) {
        // imgIndex chooses the arrow image.
        ArrowTarget a = new ArrowTarget((byte) imgIndex);
        // An arrow that misses (effect 1) lands on the ground; 2000000 means "show no number".
        a.set(type, x, y, power == 2000000 ? 0 : power, effect, to.x, to.y, (byte) 10, effect != 1);
        arrowsUp.addElement(a);
    }

    public void startNewMagicBeam(int type, LiveActor from, LiveActor to, int x, int y, int power, byte effect) {
        // This overload uses angle 0.
        startNewMagicBeam(type, from, to, x, y, power, effect, (short) 0);
    }

    /** A bolt of arrow sheet type that sets off at angle degrees from the target and curves onto it. */
    public void startNewMagicBeam(int type, LiveActor from, LiveActor to, int x, int y, int power, byte effect, short angle) {
        // Turn rate 8 and no trail; the arrow sheet type is the image.
        EffectManager.addHiEffect(new Bolt(to, x, y, power, effect, angle, 8, type, -1));
    }

    public void startWeaponsLazer(LiveActor from, LiveActor to, int dx, int dy, int dir, int power, int type) {
        // The beam starts at the shooter's position plus the offset; type is passed on as the beam
        // width.
        EffectManager.addHiEffect(new Laser(to, from.x + dx, from.y + dy, power, type));
    }

    public void startWeapsMango(LiveActor from, LiveActor to, int n) {
        EffectManager.addHiEffect(new EffectTarget(to, from.dir, 0, n));
    }

    /** Effect trail laid along a path that winds onto the target, turning turn degrees a tick. */
    public void SkillofBoss_Snake(LiveActor boss, LiveActor target, int turn, int trail) {
        // Image -1 means only the trail is drawn. It starts at 90 degrees from the boss and hits
        // for the target's damAttack.
        EffectManager.addHiEffect(new Bolt(target, boss.x, boss.y, target.damAttack, (byte) 0, 90, turn, -1, trail));
    }

    public void startSkill_Noel(int x, int y, int cmy, Vector targets) {
        for (int i = 0; i < targets.size(); i++) {
            LiveActor t = (LiveActor) targets.elementAt(i);
            // One effect per target, each starting from the same point.
            EffectManager.addHiEffect(new Skill_Noel(x, y, t.x, t.y, t));
        }
    }

    public void startSkill_BossHalloween(int x, int y, int type, Vector targets) {
        for (int i = 0; i < targets.size(); i++) {
            EffectManager.addHiEffect(new Skill_Boss_Halloween(x, y, (LiveActor) targets.elementAt(i)));
        }
    }

    /** Skill effect idSkill stays on t for time ms, with the damage shown. */
    public static void startSkillEffect(LiveActor t, short idSkill, int time, int n, int dame, byte bymap) {
        // The effect ends at now plus time; the damage is shown at once through hit.
        t.addEffbuff(idSkill, 0, 0, System.currentTimeMillis() + time);
        hit(t, dame, (byte) 0);
    }

    public static Effect creatEff(LiveActor ac, int x, int y, int idEff) {
        Effect e = new Effect(x, y, idEff);
        e.myChar = ac;
        return e;
    }

    public static void createNewSkill(LiveActor from, LiveActor to, int dame, byte idEff, int imgIndex) {
        // Type 0, fired from 15 px above the shooter.
        Canvas.gameScr.startNewArrow(0, from, to, from.x, from.y - 15, dame, idEff, imgIndex);
    }

    /** A hit on to: its damage (unless missed or hidden) and a spark. */
    static void hit(LiveActor to, int power, byte effect) {
        // No number is shown for a miss (effect 1), zero or the 2000000 value; the spark 20 px
        // above is always added.
        if (effect != 1 && power != 0 && power != 2000000) {
            Canvas.gameScr.startFlyText("-" + power, 0, to.x, to.y + to.dy - 15, 1, -2);
        }
        EffectManager.addHiEffect(to.x, to.y - 20, 12);
    }

    private static void updateArrows(Vector v) {
        // Same reverse walk with a size check as for effManager.
        for (int i = v.size() - 1; i >= 0; i--) {
            if (i < v.size()) ((IArrow) v.elementAt(i)).update();
        }
    }

    private static void paintArrows(Graphics g, Vector v) {
        for (int i = 0; i < v.size(); i++) ((IArrow) v.elementAt(i)).paint(g);
    }

    /** A projectile that follows a TouchTarget path; drawn from an arrow sheet, or only as its trail. */
    private static final class Bolt extends Effect {
        private final TouchTarget road;
        private final int power, img, trail;
        private final byte effect;

        Bolt(LiveActor to, int x, int y, int power, byte effect, int angle, int turn, int img, int trail) {
            // The bolt's position is copied from this path on every update.
            road = new TouchTarget(x, y, to, angle, turn, 12);
            this.x = x;
            this.y = y;
            this.power = power;
            this.effect = effect;
            this.img = img;
            this.trail = trail;
        }

        public void update() {
            road.update();
            x = road.x;
            y = road.y;
            // A trail effect is left at each position the bolt passes.
            if (trail >= 0) EffectManager.addLowEffect(x, y, trail);
            // On reaching the target the bolt marks itself for removal and deals its hit.
            if (road.isEnd) {
                wantDetroy = true;
                hit(road.to, power, effect);
            }
        }

        public void paint(Graphics g) {
            // With no image the bolt is invisible apart from its trail.
            Image i = img < 0 ? null : Res.getImgArrow(img);
            if (i == null) return;
            // The frame and flip come from the current flight angle. The source row is
            // frame*height, and anchor 3 centres the image on (x, y).
            int h = Arrow.findDirIndexFromAngle(road.angCur);
            g.drawRegion(i, 0, Arrow.FRAME[h] * Arrow.ARROWSIZE[1][img], Arrow.ARROWSIZE[0][img],
                    Arrow.ARROWSIZE[1][img], Arrow.TRANSFORM[h], x, y, 3);
        }
    }

    /** A laser beam onto a target, hitting when the beam is done. */
    private static final class Laser extends Effect {
        private final WeaponsLazer beam;
        private final LiveActor to;
        private final int power;

        Laser(LiveActor to, int x, int y, int power, int width) {
            // The beam aims at the middle of the target's height, with width+1.
            beam = new WeaponsLazer(x, y, to.x, to.y - to.height / 2, 10, width + 1);
            this.to = to;
            this.power = power;
        }

        public void update() {
            beam.update();
            // The hit lands only when the beam has finished.
            if (beam.wantDestroy) {
                wantDetroy = true;
                hit(to, power, (byte) 0);
            }
        }

        public void paint(Graphics g) {
            beam.paint(g);
        }
    }

    // =========================================================================
    // CHAT AND TALK
    // =========================================================================

    /**
     * A line said by an actor: NPC lines and quest talk go to the bottom dialog box, anything else
     * to a bubble over the actor for time ticks.
     */
    public static void addChat(Actor a, String s, int time) {
        if (a == null || s == null) return;
        // NPC lines, and every line during quest talk, go to the bottom box.
        if (a.isNPC() || currQuest != null && currQuest.isShow) HopThoaiDuoi.dat(a.getDisplayName(), s, time);
        else a.chat = new ChatPopup(s, time);
    }

    /** A chat-log line, kept when KenhChat shows it on the HUD. */
    public void addChat(ChatInfo c) {
        // Only lines KenhChat accepts for the HUD are kept; past 50 the oldest is dropped.
        if (!KenhChat.tuHud(c)) return;
        chatHistory.addElement(c);
        if (chatHistory.size() > 50) chatHistory.removeElementAt(0);
    }

    /** Sends a map chat line typed by the player. */
    public void chatTuBang(String s) {
        // The line is both sent to the server and added to the local map log.
        gameService.chat(s);
        KenhChat.banDoMinh(s);
    }

    public boolean dangTroChuyen() {
        // True while the bottom box is up or quest talk is showing.
        return HopThoaiDuoi.dangBat() || currQuest != null && currQuest.isShow;
    }

    /** Text box asked for by NPC id; the answer goes back with the same id and kind. */
    public void onTextBox(final short id, final byte type, String title, int inputType) {
        Canvas.inputDlg.setInfo(title, new IAction() {
            public void perform() {
                // The text is read before the dialog is closed, then sent with the request's id
                // and kind.
                String s = Canvas.inputDlg.tfInput.getText();
                Canvas.endDlg();
                gameService.doTextBox(id, type, s);
            }
        }, inputType, 50, false);
        Canvas.inputDlg.show();
    }

    // =========================================================================
    // QUESTS AND SERVER PAGES
    // =========================================================================

    /** Marker over an NPC with a quest to take or hand in; Res.imgSelect means none. */
    public static Image getImgQuest(byte idBoss) {
        // The byte id is matched as an NPC type. Res.imgSelect is also returned when the quest
        // icon is not available.
        Image i = questAt(idBoss, 0) != null || questAt(idBoss, 1) != null
                ? KieuO.anhHinh(BieuTuong.NHIEM_VU, 1) : null;
        return i != null ? i : Res.imgSelect;
    }

    /** Dots on the minimap (one unit a tile): yellow to take a quest, blue to hand one in. */
    public void paintPosNPCQuest(Graphics g) {
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if (!a.isNPC()) continue;
            // When an NPC has both kinds of quest, the hand-in colour wins.
            boolean handIn = questAt(a.getTypeNpc(), 1) != null;
            if (!handIn && questAt(a.getTypeNpc(), 0) == null) continue;
            g.setColor(handIn ? 0x40C8F8 : 0xFFC824);
            // A 3 by 3 dot centred on the NPC's tile.
            g.fillRect((a.x >> 4) - 1, (a.y >> 4) - 1, 3, 3);
        }
    }

    /** The player's own quest list, handbook and events are pages the server sends on request. */
    public static void moNhiemVuCuaToi() {
        // These requests go out as chat text.
        GameService.gI().chat("nvct");
    }

    public static void moSoTay() {
        GameService.gI().chat("sthl");
    }

    public static void moSuKien() {
        // The context menu title is set before the request, so the page arrives under it.
        MenuNguCanh.choTieuDe("Sự kiện");
        GameService.gI().chat("sk");
    }

    /** Reconnects and logs in again as user, through the login screen. */
    public static void noiLai(String user, String pass) {
        Session_ME.gI().close();
        Canvas.loginScr.tfUser.setText(user);
        Canvas.loginScr.tfPass.setText(pass);
        // off the game screen, so TuNoiLai counts the game as re-entered only once the map is back
        Canvas.loginScr.switchToMe();
        Canvas.loginScr.doLogin();
    }

    public void setPosMiniMap() {
        // Only the third and fourth values, the width and height, are kept.
        int[] o = Hud.oMiniMap(Canvas.w, Canvas.h);
        wMiniMap = o[2];
        hMiniMap = o[3];
    }

    // =========================================================================
    // PAINT
    // =========================================================================

    /** The world as the background of a full-screen menu. */
    public static void veNen(Graphics g) {
        // The finally block resets laNen even when painting throws.
        laNen = true;
        try {
            Canvas.gameScr.paintWorld(g);
        } finally {
            laNen = false;
        }
    }

    public void paint(Graphics g) {
        // Layers are drawn in this order, so later ones cover earlier ones; the chat box and then
        // Screen's own paint come last.
        paintWorld(g);
        NhipVe.hetTheGioi();
        NhanTheGioi.ve(g);
        BatPokemon.veHieuUng(g);
        TheNhiemVu.ve(g, this);
        HopThoaiDuoi.ve(g);
        PhongRieng.ve(g);
        ThoiTiet.veHud(g);
        AutoGuard.paint(g);
        if (chatMode) tfChat.paint(g);
        super.paint(g);
    }

    /** Map, actors and effects under the zoomed camera, then the screen-wide night and weather. */
    private void paintWorld(Graphics g) {
        Canvas.resetTrans(g);
        HdZoom.batDau(g, this);
        HdZoom.nen(g, 0, 0, gsw, gsh);
        // The shake offset moves the view without moving the camera.
        int tx = cmx - HieuUngDanh.rungX(), ty = cmy - HieuUngDanh.rungY();
        // Visible tiles, clamped to the map. At tx 100 with gsw 240, gssx is 6 and gssxe is min(w,
        // 22).
        gssx = Math.max(0, tx >> 4);
        gssy = Math.max(0, ty >> 4);
        gssxe = Math.min(Tilemap.w, (tx + gsw >> 4) + 1);
        gssye = Math.min(Tilemap.h, (ty + gsh >> 4) + 1);
        // World translation, undone before the zoom ends.
        g.translate(-tx, -ty);
        Tilemap.paintTile(g);
        EffectManager.paintLow(g);
        paintArrows(g, arrowsDown);
        HieuUng.veDuoi(g);
        HanhDong.veGon(g);
        paintActors(g);
        Tilemap.paintTileTop(g);
        // Names are drawn after the top tiles so trees and roofs never hide them.
        for (int i = 0; i < actors.size(); i++) ((Actor) actors.elementAt(i)).paintName(g);
        EffectManager.paintHi(g);
        paintArrows(g, arrowsUp);
        HieuUngDanh.ve(g);
        NgamTay.ve(g, this);
        SinhThai.veTheGioi(g);
        g.translate(tx, ty);
        HdZoom.ket(g);
        Canvas.resetTrans(g);
        // Night and weather are drawn in screen space after the zoom ends, so they cover the whole
        // screen.
        SinhThai.veDem(g);
        ThoiTietVe.veTheGioi(g);
        // A black cover hides the whole world while isFillScr is set.
        if (isFillScr) {
            g.setColor(0);
            g.fillRect(0, 0, Canvas.w, Canvas.h);
        }
        Canvas.resetTrans(g);
    }

    /** Actors and trees, back to front by their foot line. */
    private void paintActors(Graphics g) {
        int n = actors.size() + Tilemap.trees.size();
        // The buffer grows with 32 spare slots, so it is not reallocated every frame.
        if (sorted.length < n) sorted = new Actor[n + 32];
        n = 0;
        for (int i = 0; i < actors.size(); i++) sorted[n++] = (Actor) actors.elementAt(i);
        for (int i = 0; i < Tilemap.trees.size(); i++) sorted[n++] = (Actor) Tilemap.trees.elementAt(i);
        // Insertion sort by foot line, stable. Equal y keeps list order, so actors come before
        // trees on a tie. Feet at 50, 30, 40 paint as 30, 40, 50.
        for (int i = 1; i < n; i++) {
            Actor a = sorted[i];
            int y = a.getY(), j = i - 1;
            for (; j >= 0 && sorted[j].getY() > y; j--) sorted[j + 1] = sorted[j];
            sorted[j + 1] = a;
        }
        for (int i = 0; i < n; i++) {
            sorted[i].paint(g);
            // Slots are cleared after painting so the buffer holds no references between frames.
            sorted[i] = null;
        }
    }
}
