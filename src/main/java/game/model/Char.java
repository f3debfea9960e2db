/*
 * Models one player-style actor on the map: its movement and animation state, equipment styles,
 * buffs, quest counters, combat numbers and layered drawing. Each call to update advances timers,
 * the A_ state machine (stand, run, attack, come home, dead), buff lifetimes and mount frames.
 * paint then draws either a pokemon form through PokeBody and NgoaiHinhVe or the classic body-part
 * layers in the order ORDER_PAINT gives. Part effect data comes from getPartEff, which caches
 * DataSkillEff objects in the shared static ALL_PART_EFF table that SetRemove prunes. Server data
 * arrives through setters such as setWearingInfo, setCharInfo, setBuff and setInventory, and the
 * static inventory, party and item vectors are shared by every instance.
 */
package game.model;

import effect.DataSkillEff;
import effect.DynamicEffect;

import game.model.skill.SkillAnimate;
import game.model.skill.SkillManager;
import game.networklogic.GameService;
import game.pokemon.BatPokemon;
import game.pokemon.DanhHieuKho;
import game.pokemon.NgoaiHinhCua;
import game.pokemon.NgoaiHinhVe;
import game.pokemon.NhanTheGioi;
import game.pokemon.PokeBody;
import game.pokemon.PokeHieuUng;
import game.pokemon.SinhThai;
import game.pokemon.TrangPhucVe;
import game.pokemon.TrangThaiNguoiChoi;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;
import game.render.screen.Font;
import game.render.screen.GameData;
import game.render.screen.GameScr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Overrides LiveActor's update, paint, damage and accessor hooks; the constructor sets catagory to
 * CAT_PLAYER and isPlayer always reports true, even for characters that isNPC flags through
 * idBoss.
 */
public class Char extends LiveActor {

    /**
     * Values stored in state and switched on in update; A_DEAD is also set by dead, actorDie,
     * setWearingInfo and setCharInfo whenever hp is not positive.
     */
    public static final byte A_STAND = 0, A_RUN = 1, A_ATTACK = 2, A_DEAD = 3, A_COME_HOME = 4;
    /**
     * Sizes the potions and potionLastTimeUse arrays in the constructor; getCountPotion starts at
     * slot 1, so slot 0 never counts toward inventory fullness.
     */
    public static short CHAR_POTION = 25;
    /**
     * Class ids stored in clazz; they are the first index into mainAt, mainDef, pcAttack, pcDef,
     * skill_type, the weapon tables and countX/countY, so every table needs five rows in this 0..4
     * order.
     */
    public static final byte KIEM = 0, DAO = 1, CUNG = 4, DS = 3, PS = 2;
    public static final byte MOVETOFIRST = 5;
    /**
     * Number of update calls an evolution animation lasts; batDauTienHoa loads it into
     * pokeTienHoaCon and paintPokemon reads the remaining count to choose blink and fade.
     */
    public static final int POKE_TICK_TIEN_HOA = 38;
    public static final byte REAL_FRAME_EACH_SIZE = 5;
    /**
     * Direction codes stored in dir; they index NEXTX/NEXTY and the second dimension of every
     * horse and weapon offset table, so those inner arrays must list DOWN, UP, LEFT, RIGHT in that
     * order.
     */
    public static final byte RIGHT = 3, LEFT = 2, UP = 1, DOWN = 0;
    public static boolean dissolved;
    public static Image imgFlgPk, imgLight;
    /**
     * Shared by all instances: nSkill is indexed by clazz in getnSkill, and skillLevelLearnt is
     * indexed by skill type in getBuffEffAttack, setCurrentSkillByID and getSkillIDFromType.
     */
    public static byte[] skillLevelLearnt, nSkill = new byte[5];
    /**
     * Static vectors shared by every Char; setInventory swaps inventory and animal for the vectors
     * it is given, and isFullParty counts the entries of party.
     */
    public static Vector inventory = new Vector();
    public static Vector animal = new Vector();
    public static Vector party = new Vector();
    public static Vector itembag = new Vector();
    /**
     * Together with timeUseGolgTicket this gives the ticket duration from which getGoldTime
     * derives the remaining time.
     */
    public static int goldTimeMinute = 0;
    public static int idGoldTicket = 0;
    public static String goldTime = "";
    /**
     * Copied into speed only by the constructor, so changing it affects characters created
     * afterwards.
     */
    public static byte char_speed = 3;
    /**
     * Unit step per direction: index DOWN (0) gives (0, 1), UP gives (0, -1), LEFT (-1, 0) and
     * RIGHT (1, 0).
     */
    public static final byte[] NEXTX = {0, 0, -1, 1};
    public static final byte[] NEXTY = {1, -1, 0, 0};
    /**
     * Stand cycle stepped by p1: twelve entries give frame 0 for eight ticks and frame 1 for four.
     */
    public static final byte[] STANDFRAME = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1};
    /**
     * RUNFRAME only provides the wrap length (12) while mounted; RUNFRAMEWAL, ten entries,
     * supplies the actual run frames on foot and its length is the wrap bound in that case,
     * keeping RUNFRAMEWAL[p1] in range.
     */
    public static final byte[] RUNFRAME = {2, 2, 2, 0, 0, 0, 3, 3, 3, 0, 0, 0};
    public static final byte[] RUNFRAMEWAL = {2, 2, 2, 0, 0, 3, 3, 3, 0, 0};
    /**
     * setCharInfo looks up gender here by clazz, so the array needs one entry per class.
     */
    public static final byte[] GENDER_OF_CLAZZ = {1, 1, 2, 1, 2};
    /**
     * Cache of DataSkillEff keyed by the part id written as a decimal string, so the same id
     * always maps to the same key.
     */
    public static Hashtable ALL_PART_EFF = new Hashtable();
    /**
     * Source x of each horse frame in the horse image strip, indexed [hor][dir][ifHorse]; ifHorse
     * cycles through three values, or four when anmFly is 1, and must stay below the column count
     * of the row in use.
     */
    public static short[][][] fHorse = {{{95, 112, 130}, {246, 263, 280}, {216, 182, 149}, {298, 329, 363}},
            {{119, 138, 158}, {308, 325, 341}, {267, 223, 178}, {359, 400, 444}},
            {{107, 124, 140}, {276, 292, 309}, {239, 197, 158}, {324, 362, 404}},
            {{115, 133, 150}, {296, 313, 330}, {254, 210, 167}, {347, 387, 433}},
            {{129, 152, 179, 152}, {210, 233, 260, 233}, {0, 43, 86, 43}, {291, 334, 377, 334}},
            {{180, 210, 255, 210}, {303, 333, 379, 333}, {0, 60, 120, 60}, {427, 487, 547, 487}},
            {{0, 24, 48}, {171, 192, 213}, {72, 106, 140}, {234, 265, 299}},
            {{180, 210, 255, 210}, {303, 333, 379, 333}, {0, 60, 120, 60}, {427, 487, 547, 487}}};
    /**
     * Offsets that place the horse image relative to the rider's x and y, indexed [hor][dir]; dyb
     * is the rider's body y shift while mounted.
     */
    public static final byte[][] dxh = {{0, 0, -3, 3}, {0, 0, -3, 3}, {0, 0, -3, 3}, {0, 0, -3, 3}, {0, 0, -3, 3},
            {0, 0, 3, -4}, {0, 0, -3, 3}, {0, 0, 3, -4}};
    public static final byte[][] dyh = {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
            {-2, 0, 7, 7}, {0, 0, 0, 0}, {-2, 0, 7, 7}};
    public static final byte[][] dyb = {{-12, -7, -10, -10}, {-12, -7, -10, -10}, {-12, -7, -10, -10},
            {-12, -7, -10, -10}, {-12, -7, -10, -10}, {-12, -7, -10, -10}, {-12, -7, -10, -10}, {-12, -7, -10, -10}};
    /**
     * Per-frame rider bob, indexed [hor][dir][ifHorse]; these are added to the body, head, hat,
     * weapon and leg image positions so the rider moves with the horse's gait.
     */
    public static final byte[][][] dyr = {{{0, -2, 0}, {0, -2, 0}, {0, -2, 2}, {0, -2, 2}},
            {{0, -2, 0}, {0, -2, 0}, {0, -2, 2}, {0, -2, 2}}, {{0, -2, 0}, {0, -2, 0}, {0, -2, 2}, {0, -2, 2}},
            {{0, -2, 0}, {0, -2, 0}, {0, -2, 2}, {0, -2, 2}},
            {{0, -2, 0, -2}, {0, -2, 0, -2}, {0, -2, 0, -2}, {0, -2, 0, -2}},
            {{-3, -2, 1, -2}, {0, -2, 1, -2}, {0, -2, 1, -2}, {0, -2, 1, -2}},
            {{0, -2, 0}, {0, -2, 0}, {0, -2, 2}, {0, -2, 2}},
            {{-3, -2, 1, -2}, {0, -2, 1, -2}, {0, -2, 1, -2}, {0, -2, 1, -2}}};
    public static final byte[][][] dxr = {{{0, 0, 0}, {0, 0, 0}, {0, -2, 0}, {0, 2, 0}},
            {{0, 0, 0}, {0, 0, 0}, {0, -2, 0}, {0, 2, 0}}, {{0, 0, 0}, {0, 0, 0}, {-2, -2, -2}, {2, 2, 2}},
            {{0, 0, 0}, {0, 0, 0}, {-2, -2, -2}, {2, 2, 2}},
            {{0, 0, 0, 0}, {0, 0, 0, 0}, {-4, -4, -4, -4}, {2, 2, 2, 2}},
            {{0, 0, 0, 0}, {0, 0, 0, 0}, {-4, -4, -2, -4}, {2, 2, 1, 2}},
            {{0, 0, 0}, {0, 0, 0}, {0, -2, 0}, {0, 2, 0}},
            {{0, 0, 0, 0}, {0, 0, 0, 0}, {-4, -4, -2, -4}, {2, 2, 1, 2}}};
    /**
     * x shift for the shadow and for effPhap while riding a classic horse, indexed [hor][dir].
     */
    public static final byte[][] dxs = {{0, 0, -2, 2}, {0, 0, -2, 2}, {0, 0, -2, 2}, {0, 0, -2, 2}, {0, 0, -2, 2},
            {0, 0, -2, 2}, {0, 0, -2, 2}, {0, 0, -2, 2}};
    /**
     * Width of each horse frame, indexed like fHorse; hHorse gives one frame height per horse row,
     * so a drawRegion call takes x from fHorse, width from here and height from hHorse.
     */
    static final byte[][][] sizeHorse = {{{18, 18, 18}, {17, 17, 17}, {31, 34, 33}, {31, 34, 33}},
            {{20, 20, 20}, {17, 17, 17}, {41, 44, 44}, {41, 44, 44}},
            {{17, 17, 17}, {16, 16, 16}, {37, 42, 40}, {37, 42, 40}},
            {{17, 17, 17}, {17, 17, 17}, {41, 45, 43}, {41, 45, 43}},
            {{23, 27, 31, 27}, {23, 27, 31, 27}, {43, 43, 43, 43}, {43, 43, 43, 43}},
            {{30, 45, 48, 45}, {30, 45, 48, 45}, {60, 60, 60, 60}, {60, 60, 60, 60}},
            {{24, 24, 24}, {21, 21, 21}, {34, 34, 31}, {31, 34, 34}},
            {{30, 45, 48, 45}, {30, 45, 48, 45}, {60, 60, 60, 60}, {60, 60, 60, 60}}};
    static final byte[] hHorse = {28, 26, 23, 27, 35, 45, 37, 45};
    /**
     * Layer draw orders, indexed [variant][dir]; layer 0 is legs, 1 body, 2 hair/head, 3 hat, 4
     * coat, 5 weapon and 6 mount. getOrderPaint picks variant 0 when not facing UP and frame is
     * below 4, and variant 1 otherwise.
     */
    static byte[][][] ORDER_PAINT = {{{5, 4, 0, 1, 6, 2, 3}, {6, 1, 4, 2, 3, 5}, {4, 5, 0, 1, 2, 3, 6},
            {4, 5, 0, 1, 2, 3, 6}},
            {{4, 0, 1, 6, 2, 3, 5}, {6, 0, 1, 4, 2, 3, 5}, {4, 0, 1, 2, 3, 5, 6}, {4, 0, 1, 2, 3, 5, 6}}};
    /**
     * Fhorse values stepped through by fh while running with idhorse set; getFrameHorse adds
     * Fhorse to the direction base.
     */
    public static byte[] horseMove = {2, 2, 2, 3, 3, 4, 4, 4};
    /**
     * Shared by all characters: each name drawn with a master border advances it by 3 and it wraps
     * after passing 46, so with several such names on screen the border animates faster.
     */
    static int count = 0;
    /**
     * Ping-pong glow sequence 0,1,2,3,2,1; idLight indexes it and paintEffectVukhi multiplies the
     * value by 7 to pick the cell.
     */
    static final byte[] lightFrame = {0, 1, 2, 3, 2, 1};
    /**
     * Maps [weapon class][currentSkillType] to the splash sheet row used by paintWeapon; the clazz
     * 2 row has 11 entries and the others 9, so currentSkillType must stay inside the row of the
     * class in use.
     */
    static final byte[][] skill_type = {
            {0, 1, 2, 0, 0, 2, 2, 2, 2},
            {0, 1, 2, 0, 0, 2, 2, 2, 2},
            {0, 1, 2, 0, 0, 0, 2, 2, 2, 2, 2},
            {0, 1, 2, 0, 0, 2, 2, 2, 2},
            {0, 1, 2, 0, 0, 2, 2, 2, 2}};
    /**
     * Cache dimensioned [class][style][colour index] for weapon images.
     */
    public static WeaponInfo[][][] imgWeapone = new WeaponInfo[5][15][7];
    /**
     * Weapon sprite tables for the idle pose: each 28-entry row holds seven style columns of four
     * directions, read at dir + column * 4, so a style above 6 would run past the row; tWeapone
     * holds the drawRegion transform per class and direction, and hwp the height per class.
     */
    static final byte[][] tWeapone = {{2, 0, 0, 0}, {0, 2, 2, 0}, {2, 0, 0, 2}, {0, 2, 0, 0}, {0, 2, 2, 0}};
    static final byte[][] pWeapone = {{0, 0, 21, 21, 0, 0, 21, 21, 0, 0, 21, 21, 0, 0, 21, 21, 0, 0, 21, 21, 0, 0, 21,
            21, 0, 0, 29, 14},
            {12, 12, 0, 0, 12, 12, 0, 0, 12, 12, 0, 0, 12, 12, 0, 0, 12, 12, 0, 0, 12, 12, 0, 0, 11, 11, 0, 0},
            new byte[28],
            {15, 15, 38, 0, 15, 15, 38, 0, 15, 15, 38, 0, 15, 15, 38, 0, 15, 15, 38, 0, 15, 15, 38, 0, 16, 16, 43, 0},
            {14, 14, 0, 0, 15, 15, 0, 0, 15, 15, 0, 0, 15, 15, 0, 0, 16, 16, 0, 0, 19, 19, 0, 0, 21, 21, 0, 0}};
    static final byte[][] sw = {{21, 21, 11, 11, 21, 21, 11, 11, 21, 21, 11, 11, 21, 21, 11, 11, 21, 21, 11, 11, 21, 21,
            11, 11, 14, 14, 5, 15},
            {19, 19, 9, 11, 19, 19, 9, 11, 19, 19, 9, 11, 19, 19, 9, 11, 20, 20, 12, 12, 19, 19, 9, 11, 20, 20, 12, 12},
            {14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 15, 15, 15, 15, 14, 14, 14, 14, 15, 15,
                    15, 15},
            {24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8, 15},
            {21, 21, 14, 14, 21, 21, 15, 15, 21, 21, 15, 15, 21, 21, 15, 15, 22, 22, 16, 16, 21, 21, 15, 15, 26, 26,
                    20, 20}};
    static final byte[][] dwx = {
            {0, 0, -6, 0, 0, 0, -6, 0, 0, 0, -6, 0, 0, 0, -6, 0, 0, 0, -6, 0, 0, 0, -6, 0, 6, 2, 0, 1},
            {0, 0, -5, 0, 0, 0, -5, 0, 0, 0, -5, 0, 0, 0, -5, 0, 0, 0, -7, 0, 0, 0, -5, 0, 0, 0, -7, 0},
            new byte[28],
            new byte[28],
            {0, 0, 0, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 3, -2, 1, 1, 0, -2, -2, -2}};
    static final byte[][] dwy = {
            {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0},
            {0, 0, -3, 0, 0, 0, -3, 0, 0, 0, -3, 0, 0, 0, -3, 0, 0, 0, -3, 0, 0, 0, -3, 0, 0, 0, -3, 0},
            new byte[28],
            new byte[28],
            new byte[28]};
    static final byte[] hwp = {21, 40, 14, 28, 20};
    /**
     * Extra y shift per class, applied only when facing LEFT with weapon_frame 1.
     */
    static final byte[] fixY = {0, -1, 0, 0, 0};
    /**
     * Only one row exists, so getdxHorse and getdyParHorse accept typehorse 0 or -1; paintName
     * reads row 0 directly whenever idhorse is set.
     */
    public static byte[][] dx_horse = {{0, 0, 7, -7}};
    public static byte[][] dy_horse = {{-20, -15, -15, -15}};
    /**
     * Avatar offsets: row 0 is x and row 1 is y, indexed by typeWeapon, indexPP and indexAVT in
     * paintAvatar; with one column each, only index 0 is in range.
     */
    public static byte[][] Dx_Dy_WP = {{0}, {0}};
    public static byte[][] Dx_Dy_PP = {{0}, {0}};
    public static byte[][] Dx_Dy_AVT = {{0}, {0}};
    /**
     * Glow offsets relative to the character, indexed [weapon class][dir] in paintEffectVukhi.
     */
    private static byte[][] countX = {{7, -15, 7, -12}, {6, -14, -4, -1}, {-12, 3, 8, -12}, {9, -15, 7, -10},
            {-14, -13, 7, -11}};
    private static byte[][] countY = {{-12, -8, -10, -1}, {-12, -8, -15, -11}, {-6, -6, -6, -6}, {-12, -5, -19, 0},
            {-18, 3, 0, -4}};
    /**
     * Indexed [attacker clazz][target clazz] by calInfoAttackPlayer: mainAt picks how pcAttack
     * applies (0 adds the percentage, 1 replaces with it) and mainDef how pcDef applies (0, 2 or
     * 3; the entry 4 matches no branch and leaves the default defence).
     */
    public static int[][] mainDef = {{0, 0, 0, 0, 0}, {2, 0, 0, 3, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
            {0, 4, 0, 0, 0}};
    public static int[][] mainAt = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0}};
    public static int[][] pcAttack = {
            {0, -25, 0, 25, 15},
            {10, 0, -15, 10, -10},
            {5, 0, 0, -35, -5},
            {-20, 5, 35, 0, -10},
            {80, -5, 5, 30, 0},
    };
    public static int[][] pcDef = {
            {0, -5, -15, 20, 0},
            {-90, 0, -15, 40, -35},
            {0, 0, 0, -5, -15},
            {-20, 10, 5, 0, -10},
            {-25, 0, 0, 20, 0},
    };
    /**
     * Buff type per slot; its seven entries line up with buffType, lvBuff and countDown by index,
     * and setBuff and updateBuff translate between slot and type through it.
     */
    public static final byte[] BUFFTYPE = {19, 20, 22, 23, 24, 25, 27};

    /**
     * Current frame of the animated avatar strip, advanced every fifth tick modulo nFrameAVT.
     */
    byte AVT;
    public Effect EffFace;
    public byte Frameeff;
    public int IDDB;
    /**
     * Tick divisor per entry of listEffect; updateframeeff uses gameTick % Tick[i], so it needs at
     * least as many entries as listEffect and none may be zero.
     */
    public byte[] Tick;
    public short agility;
    public LiveActor attackTarget;
    public byte attkEffect;
    public int attkPower;
    public short banY;
    public short baokich;
    public short basePointLeft;
    public long charXu;
    public byte clazz;
    public int congTrang;
    public SkillAnimate currentSkillAnimate;
    public byte currentSkillType;
    public int danhHieuHiem;
    public String danhHieuTen;
    public short dxWear, dyWear;
    public Effect effAnimal;
    public Effect effPhap;
    /**
     * Index into horseMove while running; wraps to 0 after the last entry.
     */
    public int fh;
    /**
     * Animation group of the mount effect, advanced by updateHorse and multiplied by 21 in
     * getFrameHorse.
     */
    public int frameThuCuoi;
    public byte gender;
    public boolean gotoBoard;
    public short health;
    public int himg;
    public int hoatdong;
    int idLight;
    public Image imgAnimal;
    public Image imgWpa;
    public String[] info_npc_quest;
    public String[][] info_response;
    public boolean isAnimal;
    public boolean isDoing;
    public boolean isNo;
    public boolean isTrade;
    public ItemInInventory itemImbue;
    public int lastXAuto;
    public int lastYAuto;
    public int lienTram;
    /**
     * Effect part ids drawn by paintListEff and animated by updateframeeff; SinhThai.danhHieuCua
     * also reads it to find a title when danhHieuTen is null.
     */
    public short[] listEffect;
    /**
     * While positive, update decrements it and returns early, skipping the movement state machine
     * and the trailing buff and horse updates for that tick.
     */
    public int lockUpdate;
    public short luck;
    public short lvpercent;
    public int maxmp;
    public int[][] monster_kill;
    public int mp;
    public AnimalMove myPet;
    public String name;
    public NgoaiHinhCua ngoaiHinh;
    public String nhanPet;
    public String nhanPetChuCu;
    public String nhanPetTenCu;
    public byte[] npc_quest;
    public byte[] npc_response;
    public byte numFrame;
    public short p1;
    public short p2;
    public short p3;
    public short p4;
    public AnimalMove petCanh;
    public short pokeBanDex;
    public boolean pokeBanShiny;
    public short pokeDex;
    public short pokeDexTruoc;
    public short pokePetDex;
    public boolean pokePetShiny;
    public String pokePetTen;
    public boolean pokeShiny;
    public short pokeThuDex;
    public boolean pokeThuShiny;
    /**
     * Remaining evolution ticks; counts down by one per update even for the character with ID
     * 32001, since the decrement runs before that early return.
     */
    public int pokeTienHoaCon;
    byte ppAvartar;
    public short skillPointLeft;
    public short spirit;
    /**
     * Time the character last stopped; an A_STAND non-main player idle for 300000 ms is flagged
     * wantDestroy.
     */
    public long stand;
    public short strength;
    public boolean[] talked;
    public long timeComeHome;
    /**
     * Deadline for the next auto-fight return check; update fires when the current time passes it
     * and sets it 30000 ms ahead.
     */
    public long timeGoToLastXY;
    public long timeUseGolgTicket;
    public long timeWait2Board;
    public long timeWearScarves;
    public short wName;
    public Vector wearingAnimal;
    public Vector wearingItems;
    public int wimg;
    byte wpAvartar;
    public short xTo;
    public short yTo;
    public short banX = -32768;
    public int danhHieuId = -1;
    public int using = 1;
    /**
     * Values 0..2 pick a border colour pair around the clan icon in paintName; the default 3 draws
     * no border.
     */
    public byte isMaster = 3;
    public boolean justStopFromRun = false;
    public boolean paintHat = true;
    public byte idAnimal = -1;
    public byte idPaintIconAnimal = 0;
    public String infoAnimal = "";
    /**
     * Both indexed by skill type, with 11 slots, matching the longest skill_type row.
     */
    public long[] timeLastUseSkills = new long[11];
    public long[] coolDownSkill = new long[11];
    /**
     * Frame of the classic weapon sprite; -1 suppresses weapon drawing until the stand animation
     * assigns a frame.
     */
    public short weapon_frame = -1;
    public short bodyStyle = -1;
    public short legStyle = -1;
    public short hatStyle = -1;
    public short currentHead = -1;
    public short coatStyle = -1;
    public byte idFashion = -1;
    public byte timeChangeFrame = 1;
    public int luong = 0;
    public int luongKhoa = -1;
    public short idhorse = -1;
    public short typehorse = -1;
    public short idHair = -1;
    public short idBody = -1;
    public short idLeg = -1;
    public short idPhiPhong = -1;
    public short idWeapon = -1;
    public short typeWeapon = -1;
    public short idImageWeapon = -1;
    public byte indexPP = -1;
    public byte nFrameWP = 0;
    public byte nFramePP = 0;
    public byte nFrameAVT = 0;
    public byte indexAVT = -1;
    public short idImgPP = -1;
    public short idImgAVT = -1;
    public int weaponStyle = -1;
    public int weaponType = -1;
    public byte weaponIndex = 0;
    /**
     * Count per potion slot; a slot counts toward FullInventory only when its value is positive
     * and its index is not 0.
     */
    public int[] potions;
    public long[] potionLastTimeUse;
    /**
     * Buff type per slot, -1 when empty; setCharInfo passes it to setBuff together with countDown
     * as the live times.
     */
    public byte[] buffType;
    public byte[] lvBuff;
    public short[] countDown;
    public boolean useBuff;
    public short questID;
    public short idQuestNPC;
    public boolean receiveQuest;
    public boolean finishQuest;
    public byte nextNpc;
    public byte typeQuest;
    /**
     * Minutes left on the board wait, recomputed in update as realTime minus whole minutes since
     * timeWait2Board while non-negative; -1 switches the countdown off.
     */
    public int delay;
    public IsAnimal myAnimal;
    /**
     * Look overrides: index 0 head, 1 hat, 2 body, 3 leg, 4 weapon style; -1 keeps the equipped
     * part.
     */
    public short[] idModel;
    public boolean comeHome;
    /**
     * Start value in minutes for the delay countdown.
     */
    public int realTime;
    /**
     * In seconds; update drops effAnimal once the current second exceeds it.
     */
    public long timeRemoEffanimal;
    int idColor;
    /**
     * Horse gait frame; cycles modulo 3, or modulo 4 when anmFly is 1, every third p1 step.
     */
    public int ifHorse;
    public byte idImgHorse;
    /**
     * Row into the classic horse tables (0..7), returned by getHorse except on offline maps; -1
     * means not mounted.
     */
    public byte useHorse;
    /**
     * 0 means on the ground; 1 gives the four-step ifHorse cycle and the flying body offsets, any
     * other non-zero value a three-step cycle.
     */
    public byte anmFly;
    /**
     * Style per paint slot: 0 leg, 1 body, 2 head, 3 hat, 4 coat, 5 weapon; paint copies
     * currentHead into slot 2 every call.
     */
    public short[] infoPaint;
    /**
     * Horse frame offset within a direction group, taken from frame while standing or horseMove
     * while running.
     */
    public int Fhorse;
    /**
     * Counter 0..9 for the two-frame mark drawn when isNo is set; drawFrame gets countNo / 5, so
     * each frame shows for five name draws.
     */
    byte countNo;
    public byte dyThanthu;
    /**
     * Width in pixels of the come-home progress bar, 0..32.
     */
    int time;
    public byte FrameHair;
    public byte Framebody;
    public byte frameLeg;
    public byte framePP;
    public byte FrameWP;
    /**
     * Set by attackDam when the KIEM proc fires; getFinalDamTo reads it right after to halve
     * damage on non-PS players.
     */
    boolean xuyengiap;
    public String infoQuest;
    /**
     * Last time character info was requested; the constructor sets it to now so the first
     * re-request waits 10 seconds.
     */
    public long timeDelayRequestCharInfo;
    public byte upSpeed;

    public Char() {
        potions = new int[CHAR_POTION];
        potionLastTimeUse = new long[CHAR_POTION];
        // All seven buff slots start empty (-1), matching the length of BUFFTYPE.
        buffType = new byte[]{-1, -1, -1, -1, -1, -1, -1};
        lvBuff = new byte[7];
        countDown = new short[7];
        useBuff = false;
        questID = -1;
        idQuestNPC = -1;
        receiveQuest = false;
        finishQuest = false;
        nextNpc = 0;
        typeQuest = 3;
        delay = -1;
        myAnimal = null;
        // No overrides at start, so every part comes from the equipped styles.
        idModel = new short[]{-1, -1, -1, -1, -1};
        comeHome = false;
        realTime = 0;
        timeRemoEffanimal = 0L;
        idColor = 0;
        ifHorse = 0;
        idImgHorse = 0;
        useHorse = -1;
        anmFly = 0;
        // Six paint slots, one per entry of the infoPaint layout, all unset.
        infoPaint = new short[]{-1, -1, -1, -1, -1, -1};
        Fhorse = 0;
        countNo = 0;
        dyThanthu = 0;
        time = 0;
        FrameHair = 0;
        Framebody = 0;
        frameLeg = 0;
        framePP = 0;
        FrameWP = 0;
        xuyengiap = false;
        infoQuest = "";
        timeDelayRequestCharInfo = 0L;
        catagory = CAT_PLAYER;
        speed = char_speed;
        upSpeed = 0;
        centerX = 12;
        centerY = 12;
        height = 32;
        width = 40;
        // hp and realHP start at 1 so the death check in update, which needs realHP <= 0, does not
        // fire before the server sends real values.
        hp = 1;
        realHP = 1;
        // Random facing 0..3 from the shared LiveActor random source.
        dir = (short) LiveActor.r.nextInt(4);
        timeDelayRequestCharInfo = System.currentTimeMillis();
        isDie = false;
    }

    public byte getnSkill() {
        return nSkill[clazz];
    }

    /**
     * Remaining time is the ticket length in milliseconds minus the time since timeUseGolgTicket,
     * formatted as "hours : minutes". Example: goldTimeMinute 90 and 10 minutes elapsed leave
     * 4800000 ms, giving 1 hour and (4800000 % 3600000) / 60000 = 20 minutes, so "1 : 20". An
     * expired ticket, or under one minute left, returns an empty string.
     */
    public String getGoldTime() {
        String strtime = "";
        long t = goldTimeMinute * 60 * 1000 - (System.currentTimeMillis() - timeUseGolgTicket);
        if (t > 0) {
            long eltime = t / 1000 / 3600;
            long eltime1 = (t % (1000 * 3600)) / 1000 / 60;
            strtime = String.valueOf(eltime) + " : " + String.valueOf(eltime1);
            if (eltime == 0 && eltime1 == 0) {
                return "";
            }
            return strtime;
        } else {
            return "";
        }
    }

    /**
     * Counts entries of the shared gemitemImbue list whose ID is 8..11, 157 or 158; unlike isLKD,
     * IDs 66 and 245 are not counted.
     */
    public int countLKD() {
        int x = 0;
        for (int i = 0; i < MainChar.gemitemImbue.size(); i++) {
            RealID rid = (RealID) MainChar.gemitemImbue.elementAt(i);
            if (rid.ID > 7 && rid.ID < 12 || rid.ID == 158 || rid.ID == 157)
                x++;
        }
        return x;
    }

    /**
     * Counts gemitemImbue entries whose ID is below 5, negatives included.
     */
    public int countBaoHiem() {
        int x = 0;
        for (int i = 0; i < MainChar.gemitemImbue.size(); i++) {
            RealID rid = (RealID) MainChar.gemitemImbue.elementAt(i);
            if (rid.ID < 5)
                x++;
        }
        return x;
    }

    /**
     * Scans the template list gemItem and stops at the first id in the same set isLKD accepts:
     * 8..11, 66, 245, 157 or 158.
     */
    public boolean haveItemImbue() {
        boolean x = false;
        for (int i = 0; i < MainChar.gemItem.size(); i++) {
            GemTemplate gt = (GemTemplate) MainChar.gemItem.elementAt(i);
            if (gt.id > 7 && gt.id < 12 || gt.id == 66 || gt.id == 245 || gt.id == 158 || gt.id == 157) {
                x = true;
                break;
            }
        }
        return x;
    }

    /**
     * True as soon as any entry of gemitemImbue has an ID from 8 to 66, or 157, 158 or 245; the
     * two branches together cover that whole range.
     */
    public boolean hadPutItemImbue() {
        boolean x = false;
        for (int i = 0; i < MainChar.gemitemImbue.size(); i++) {
            RealID re = (RealID) MainChar.gemitemImbue.elementAt(i);
            if (re.ID > 7 && re.ID < 12 || re.ID == 158 || re.ID == 66 || re.ID == 245 || re.ID == 157) {
                x = true;
                break;
            } else if (re.ID >= 12 && re.ID <= 66) {
                x = true;
                break;
            }
        }
        return x;
    }

    /**
     * Returns the index of the first ItemInInventory whose itemID matches, skipping elements of
     * other types; returns -1 for an empty vector or no match.
     */
    public int isExistInvector(Vector v, ItemInInventory item) {
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof ItemInInventory) {

                ItemInInventory item1 = (ItemInInventory) v.elementAt(i);
                if (item1.itemID == item.itemID) {
                    return i;
                }

            }
        }
        return -1;
    }

    @Override
    public void dead() {
        state = A_DEAD;
    }

    /**
     * Unlike cancelQuest, this also clears questID; both leave typeQuest at -1, so
     * kilAllMonsterQuest and getItemQuest return false until a new quest is set.
     */
    public void resetQuest() {
        nextNpc = 0;
        questID = -1;
        idQuestNPC = -1;
        receiveQuest = false;
        finishQuest = false;
        info_npc_quest = null;
        info_response = null;
        typeQuest = -1;
        monster_kill = null;
        npc_response = null;
        npc_quest = null;
    }

    public void cancelQuest() {
        nextNpc = 0;
        idQuestNPC = -1;
        receiveQuest = false;
        finishQuest = false;
        info_npc_quest = null;
        info_response = null;
        typeQuest = -1;
        monster_kill = null;
        npc_response = null;
        npc_quest = null;
    }

    /**
     * Compares the combined count from FullInventory with the capacity TrangThaiNguoiChoi computes
     * for the main character, whichever Char this is called on.
     */
    public boolean isFullInventory() {
        return FullInventory() >= TrangThaiNguoiChoi.sucChua(Canvas.gameScr.mainChar);
    }

    /**
     * Sums regular inventory entries, gem items, occupied potion slots and shop items; each
     * occupied potion slot counts as one regardless of quantity.
     */
    public int FullInventory() {
        return inventory.size() + MainChar.gemItem.size() + getCountPotion() + MainChar.shopItem.size();
    }

    /**
     * Unknown keys are ignored; "hp" sets both hp and realHP so the realHPSyncTime snap in update
     * does not revert it, and "bp" and "sp" are narrowed to short.
     */
    public void setProperty(Property pro) {
        if (pro.key.equals("hp")) {
            this.realHP = this.hp = pro.value;
        }
        if (pro.key.equals("mp")) {
            this.mp = pro.value;
        }
        if (pro.key.equals("bp")) {
            this.basePointLeft = (short) pro.value;
        }
        if (pro.key.equals("sp")) {
            this.skillPointLeft = (short) pro.value;
        }
    }

    /**
     * Array a is indexed by buff slot: a value of 0 or less removes the buff of type BUFFTYPE[i]
     * if present, while a positive value is itself the buff type and is added with live time c[i]
     * unless already active. Both arrays need at most seven entries, and c at least as many as a.
     */
    public void setBuff(byte[] a, short[] c) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] <= 0) {
                if (isExistBuff(BUFFTYPE[i])) {
                    removeBuff(BUFFTYPE[i]);
                }
            } else if (!isExistBuff(a[i])) {
                CharBuff newBuff = new CharBuff(this.x, this.y, a[i]);
                newBuff.setTimeLive(c[i]);
                this.buff.addElement(newBuff);
            }
        }
    }

    @Override
    public void updateBuff() {
        // Removes finished buffs and steps i back so the element shifted into slot i is not
        // skipped; the slot whose BUFFTYPE matches is cleared in buffType and lvBuff. Surviving
        // buffs follow the character, 12 px higher when centred.
        for (int i = 0; i < buff.size(); i++) {
            CharBuff buff1 = (CharBuff) buff.elementAt(i);
            buff1.update();
            if (buff1.wantDetroy) {
                for (int j = 0; j < BUFFTYPE.length; j++) {
                    if (BUFFTYPE[j] == buff1.type) {
                        buffType[j] = -1;
                        lvBuff[j] = -1;
                    }
                }
                buff.removeElementAt(i);
                i--;
            } else {
                buff1.setXY(this.x, buff1.isCenter() ? this.y - 12 : this.y);
            }
        }
    }

    /**
     * The buff created always has type clazz + 19 (19 to 23 for classes 0 to 4) while the
     * existence check uses the given type; a live time of 20 is set only when type equals this
     * character's ID.
     */
    public void createBuff(int type) {
        if (!isExistBuff(type)) {
            CharBuff b = new CharBuff(this.x, this.y, clazz + 19);
            if (type == this.ID) {
                b.setTimeLive(20);
            }
            buff.addElement(b);
        }
    }

    /**
     * Removes only the first buff with the given type.
     */
    public void removeBuff(int type) {
        for (int i = 0; i < buff.size(); i++) {
            CharBuff buff1 = (CharBuff) buff.elementAt(i);
            if (buff1.type == type) {
                buff.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * Resets the live time of the first buff with the given type; nothing happens when none
     * exists.
     */
    public void lamMoiBuff(int type, int time) {
        for (int i = 0; i < buff.size(); i++) {
            CharBuff buff1 = (CharBuff) buff.elementAt(i);
            if (buff1.type == type) {
                buff1.setTimeLive(time);
                break;
            }
        }
    }

    public boolean isExistBuff(int type) {
        for (int i = 0; i < buff.size(); i++) {
            CharBuff buff1 = (CharBuff) buff.elementAt(i);
            if (buff1.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bonus speed is speed times the percentage over 100, rounded up when the hundredths remainder
     * is 5 or more. Example: speed 3 at 50 percent gives 150 / 100 = 1 with remainder 50, so
     * upSpeed becomes 2; at 1 percent the remainder 3 leaves upSpeed at 0.
     */
    public void setPercentSpeed(int speedPer) {
        this.upSpeed = (byte) (this.speed * speedPer / 100);
        int remainder = (this.speed * speedPer) % 100;
        if (remainder >= 5) {
            this.upSpeed++;
        }
    }

    /**
     * Returns {minutes left from delay, seconds countdown 59..0 within the current minute since
     * timeWait2Board}.
     */
    public int[] getTime() {
        int[] result = new int[2];
        long elapsed = System.currentTimeMillis() - timeWait2Board;
        result[0] = delay;
        result[1] = 59 - (int) elapsed / 1000 % 60;
        return result;
    }

    public void paintbuff(Graphics g) {
        for (int i = 0; i < buff.size(); i++) {
            CharBuff buff1 = (CharBuff) buff.elementAt(i);
            buff1.paint(g);
        }
    }

    /**
     * Offline maps always report no horse, which switches off every mounted offset in the paint
     * and update code there.
     */
    @Override
    public byte getHorse() {
        if (Tilemap.isOfflineMap) {
            return -1;
        }
        return useHorse;
    }

    @Override
    public String getDisplayName() {
        if (name == null)
            return "";
        return name;
    }

    /**
     * Returns null for -1 and for ids that SinhThai or DanhHieuKho treat as titles, so callers
     * must null-check. Other ids get a cached DataSkillEff, created on first request; every lookup
     * refreshes timeRemove, which SetRemove uses for eviction.
     */
    public static DataSkillEff getPartEff(short idPart) {
        if (idPart == -1 || SinhThai.laDanhHieu(idPart) || DanhHieuKho.laDanhHieu(idPart)) {
            return null;
        }
        DataSkillEff v = (DataSkillEff) ALL_PART_EFF.get(idPart + "");
        if (v == null) {
            ALL_PART_EFF.put(idPart + "", v = new DataSkillEff(idPart));
            v.timeRemove = (int) (System.currentTimeMillis() / 1000);
        } else {
            v.timeRemove = System.currentTimeMillis();
        }
        return v;
    }

    /**
     * Drops cache entries whose timeRemove is more than 200 seconds behind the clock; a dropped id
     * is rebuilt by the next getPartEff call.
     */
    public static void SetRemove() {
        Enumeration enu = ALL_PART_EFF.keys();
        while (enu.hasMoreElements()) {
            String key = (String) enu.nextElement();
            DataSkillEff dt = (DataSkillEff) ALL_PART_EFF.get(key);
            if ((System.currentTimeMillis() - dt.timeRemove) / 1000 > 200) {
                ALL_PART_EFF.remove(key);
            }
        }
    }

    /**
     * Every fifth game tick the mount animation group advances; the frame list holds 21 frames per
     * group, so 63 frames give groups 0, 1, 2, 0. Fewer than 21 frames still count as one group,
     * avoiding modulo by zero.
     */
    public void updateHorse() {
        if (Canvas.gameTick % 5 == 0) {
            if (idhorse != -1) {
                DataSkillEff dt = getPartEff(idhorse);
                if (dt != null) {
                    int sizelen = dt.listFrame.size() / 21;
                    if (sizelen == 0) {
                        sizelen = 1;
                    }
                    frameThuCuoi = (byte) ((frameThuCuoi + 1) % (sizelen));
                }
            }
        }
    }

    /**
     * Runs once per game tick: effect cleanup, timers, server refresh and auto-fight checks, then
     * LiveActor.update, HP sync and the state machine, and finally horse, buff and a second
     * LiveActor.update call.
     */
    @Override
    public void update() {

        if (pokeTienHoaCon > 0) {
            pokeTienHoaCon--;
        }
        if (this.ID == 32001) {
            return;
        }
        int oldHp = this.hp;

        updateframeeff();
        int i;

        // a power of 2000000000 or more is not shown as damage
        if (dynamicEffTop != null) {
            // A finished effect with power below 2000000000 shows its power as floating "-N" text
            // just above the character.
            for (i = 0; i < dynamicEffTop.size(); i++) {
                DynamicEffect dye = (DynamicEffect) dynamicEffTop.elementAt(i);
                dye.update();
                if (dye.canDestroy()) {
                    dynamicEffTop.removeElementAt(i);
                    if (dye.power < 2000000000) {
                        Canvas.gameScr.startFlyText("-" + dye.power, 0, this.x, this.y + dy - 15, 1, -2);
                    }
                }
            }
        }
        if (dynamicEffBottom != null) {
            for (i = 0; i < dynamicEffBottom.size(); i++) {
                DynamicEffect dye = (DynamicEffect) dynamicEffBottom.elementAt(i);
                dye.update();
                if (dye.canDestroy()) {
                    dynamicEffBottom.removeElementAt(i);
                    if (dye.power < 2000000000) {
                        Canvas.gameScr.startFlyText("-" + dye.power, 0, this.x, this.y + dy - 15, 1, -2);
                    }
                }
            }
        }

        // A frozen character skips effect animation, stun expiry, the info refresh, poison, the
        // delay countdown, lockUpdate and the auto-fight check, but still runs the state machine
        // below.
        if (!isFreeze) {
            if (EffFace != null) {
                EffFace.update();
            }
            if (effPhap != null) {
                effPhap.update();
            }
            if (beStune && System.currentTimeMillis() > timeBeStune) {
                beStune = false;
            }

            // incomplete outfit: ask the server for the character info again
            if (System.currentTimeMillis() - timeDelayRequestCharInfo > 10000) {
                // fullSet returns 0 when leg or body is missing, 2 when only the head is missing
                // and 1 when complete; the timestamp resets on any incomplete result, so requests
                // go out at most once per 10 seconds, and other players are only requested while
                // GameScr.paintChar is 1.
                int ms = fullSet();
                if (ms != 1) {
                    if (this.ID != Canvas.gameScr.mainChar.ID) {
                        if (GameScr.paintChar == 1) {
                            GameService.gI().requestCharInfo(ID);
                            Cout.println(ms + " GUI THONG TIN REQUEST CHAR " + this.getDisplayName() + " >> " + this.ID);
                        }
                    } else
                        GameService.gI().requestMainCharInfo();

                    timeDelayRequestCharInfo = System.currentTimeMillis();
                }
            }

            updatePoison();
            // delay tracks whole minutes: realTime 5 with 150 seconds elapsed gives m = 2 and
            // delay 3.
            if (delay >= 0) {
                int m = (int) (System.currentTimeMillis() - timeWait2Board) / 60000;
                delay = realTime - m;
            }
            // Returning here skips both LiveActor.update calls and the state machine for this
            // tick.
            if (lockUpdate > 0) {
                lockUpdate--;
                return;
            }
            // A negative difference means the deadline has passed; the next check is pushed 30
            // seconds out, and the pathfinder is only started when no route or position timer is
            // active and the character is over 120 px from the last auto-fight spot on either
            // axis.
            if (ID == Canvas.gameScr.mainChar.ID) {
                if (GameScr.autoFight) {
                    if (GameScr.typeOptionFocus == 1) {
                        if (System.currentTimeMillis() - timeGoToLastXY < 0) {
                            timeGoToLastXY = System.currentTimeMillis() + 30000;
                            if (Canvas.gameScr.mainChar.posTransRoad == null && GameScr.timeRemovePos <= 0) {
                                if (Math.abs(x - lastXAuto) > 120 || Math.abs(y - lastYAuto) > 120) {
                                    Canvas.gameScr.findRoad2(lastXAuto, lastYAuto);
                                }
                            }
                        }
                    }
                }
            }
        }

        super.update();
        // realHPSyncTime delays showing the server HP; when it reaches 0 the displayed hp snaps to
        // realHP, clamped at 0.
        if (realHPSyncTime > 0) {
            realHPSyncTime--;
            if (realHPSyncTime == 0) {
                if (realHP < 0) {
                    realHP = 0;
                }
                this.hp = realHP;
            }
        }
        // Death also needs attack to be non-zero; the animation counters reset so A_DEAD counts p1
        // up from 0 toward its 40-tick step.
        if (this.state != A_DEAD && realHP <= 0 && attack != 0) {
            this.state = A_DEAD;
            this.p3 = 0;
            this.p2 = 0;
            this.p1 = 0;
            Canvas.gameScr.startExplosionAt(x, y);
        }
        // effAnimal is cleared once the current second passes timeRemoEffanimal; the animal form
        // copies the character's facing and state every tick.
        if (this.isAnimal) {
            if (effAnimal != null) {
                effAnimal.update();
            }
            if ((System.currentTimeMillis() / 1000 - timeRemoEffanimal) > 0) {
                this.effAnimal = null;
            }
            if (myAnimal != null) {
                myAnimal.update();
                myAnimal.dir = dir;
                myAnimal.status = state;
            }
        }
        switch (state) {
            case A_STAND:
                // Other players standing still for 300000 ms are flagged for removal; the main
                // character is exempt.
                if (this.catagory == CAT_PLAYER && (System.currentTimeMillis() - stand) > 300000 && Canvas.gameScr.mainChar != null && ID != Canvas.gameScr.mainChar.ID) {
                    wantDestroy = true;
                }
                if (ID == Canvas.gameScr.mainChar.ID) {
                    // Auto-fight, turned off while running, is turned back on here when
                    // saveAutoFight is set.
                    if (GameScr.saveAutoFight) {
                        GameScr.autoFight = GameScr.saveAutoFight;
                    }
                }
                p1++;
                // Mounted with a non-zero anmFly, the horse keeps its gait while standing, so
                // ifHorse cycles; otherwise the stand frames run and ifHorse resets to 0.
                if (getHorse() != -1 && anmFly != 0) {
                    if (p1 >= (getAttack() > -1 && GameData.imgHorse != null ? RUNFRAME.length : RUNFRAMEWAL.length)) {
                        p1 = 0;
                    }
                    if (getHorse() != -1 && GameData.imgHorse != null) {
                        if (p1 % 3 == 0) {
                            ifHorse = ((ifHorse + 1) % (anmFly != 1 ? 3 : 4));
                        }
                    } else {
                        frame = RUNFRAMEWAL[p1];
                    }
                } else {
                    if (p1 >= STANDFRAME.length) {
                        p1 = 0;
                    }
                    frame = STANDFRAME[p1];
                    weapon_frame = frame;
                    ifHorse = 0;
                }
                // Frame is kept in 0..3 and mirrored into Fhorse for the horse frame lookup.
                if (frame > 3) {
                    frame = 0;
                }
                Fhorse = frame;
                break;

            case A_RUN:
                boolean cheat = GameScr.cheat;
                p1++;
                // Mounted with horse images, p1 wraps at 12 and only ifHorse animates; on foot it
                // wraps at 10 so RUNFRAMEWAL[p1] stays in range.
                if (p1 >= (getHorse() > -1 && GameData.imgHorse != null ? RUNFRAME.length : RUNFRAMEWAL.length)) {
                    p1 = 0;
                }
                if (getHorse() != -1 && GameData.imgHorse != null) {
                    if (p1 % 3 == 0) {
                        ifHorse = ((ifHorse + 1) % (anmFly != 1 ? 3 : 4));
                    }
                } else {
                    frame = RUNFRAMEWAL[p1];
                }
                // Example of the catch-up rule: speed 3, upSpeed 0 and 80 px behind on x gives a
                // step of 6 per tick.
                int distanceX = Canvas.abs(x - xTo);
                int distanceY = Canvas.abs(y - yTo);
                int updateSpeed = speed + upSpeed;
                // other characters catch up faster the farther they are behind
                if (!this.isMainchar()) {
                    if (distanceX > 100 || distanceY > 100) {
                        updateSpeed = speed + upSpeed + 4;
                    } else if (distanceX > 70 || distanceY > 70) {
                        updateSpeed = speed + upSpeed + 3;
                    } else if (distanceX > 50 || distanceY > 50) {
                        updateSpeed = speed + upSpeed + 2;
                    } else if (distanceX > 30 || distanceY > 30) {
                        updateSpeed = speed + upSpeed + 1;
                    }
                }
                // The floor of 1 keeps a negative upSpeed from stalling or reversing the walk.
                if (updateSpeed < 1) {
                    updateSpeed = 1;
                }
                boolean xDone = false, yDone = false;
                // When both axes are closer than one step, the character snaps to the target
                // instead of overshooting.
                if (distanceX < updateSpeed && distanceY < updateSpeed) {
                    xDone = true;
                    yDone = true;
                    x = xTo;
                    y = yTo;
                }
                // Arrival resets the animation counters, enters A_STAND and records the stop time
                // used by the idle-removal rule.
                if (xDone && yDone) {
                    this.p3 = 0;
                    this.p2 = 0;
                    p1 = 0;
                    this.state = A_STAND;
                    justStopFromRun = true;
                    stand = System.currentTimeMillis();
                } else {
                    int dx;
                    int dy;
                    // The longer axis moves by up to one step and the shorter one by the same
                    // proportion, keeping the path straight: distanceX 30, distanceY 10, step 3
                    // gives dx 3 and dy 3 * 10 / 30 = 1. The divisor is at least 1 here, because
                    // equal zero distances were caught by the snap above.
                    if (distanceX >= distanceY) {
                        dx = updateSpeed >= distanceX ? distanceX : updateSpeed;
                        dy = dx * distanceY / distanceX;
                    } else {
                        dy = updateSpeed >= distanceY ? distanceY : updateSpeed;
                        dx = dy * distanceX / distanceY;
                    }
                    // faces sideways on mostly horizontal moves, vertically on mostly vertical ones
                    boolean angular = 4 * distanceX >= 5 * distanceY
                            || (4 * distanceY < 5 * distanceX && (dir == RIGHT || dir == LEFT));
                    // With the angular rule, distanceX 10 and distanceY 9 fails 40 >= 45 but
                    // passes 36 < 50, so a character already facing sideways keeps facing
                    // sideways; otherwise it faces UP or DOWN.
                    if (x < xTo) {
                        x += dx;
                        if (angular) {
                            dir = RIGHT;
                        }
                    } else if (x > xTo) {
                        x -= dx;
                        if (angular) {
                            dir = LEFT;
                        }
                    }
                    if (y > yTo) {
                        y -= dy;
                        if (!angular) {
                            dir = UP;
                        }
                    } else if (y < yTo) {
                        y += dy;
                        if (!angular) {
                            dir = DOWN;
                        }
                    }
                    if (frame > 3) {
                        frame = 0;
                    }
                    weapon_frame = frame;
                    // Any running step of the main character turns auto-fight off; standing
                    // restores it from saveAutoFight.
                    if (ID == Canvas.gameScr.mainChar.ID) {
                        GameScr.autoFight = false;
                    }

                    // With a mount effect, fh steps through horseMove each tick to give the
                    // running horse frames.
                    if (idhorse != -1) {
                        fh++;
                        if (fh > Char.horseMove.length - 1) {
                            fh = 0;
                        }
                        Fhorse = Char.horseMove[fh];
                    }

                }
                break;
            case A_ATTACK:
                // Attack progress is driven entirely by the skill animation set in startAttack.
                if (currentSkillAnimate != null) {
                    currentSkillAnimate.updateSkill(this);
                }
                break;

            case A_COME_HOME:
                // After 10 seconds in this state the buffs are cleared and the server is asked to
                // return the character home once. The bar width is seconds times 3.2, capped at
                // 32: 5 seconds gives 16 px.
                if (comeHome) {
                    long s = System.currentTimeMillis() - timeComeHome;
                    if (s > 10000) {
                        this.resetBuff();
                        GameService.gI().comeHomeWhenDie();
                        comeHome = false;
                    }
                    time = (int) (s / 1000);
                    time = (time * 32 / 10);
                    if (time > 32) {
                        time = 32;
                    }
                }
                break;

            case A_DEAD:
                // A dead character revives to A_STAND only when both hp and realHP are positive.
                if (this.hp > 0 && realHP > 0) {
                    this.state = A_STAND;
                }

                // At the 40th tick after death the main character's dialog icon, delay countdown
                // and face effect are cleared once.
                this.p1++;
                if (p1 == 40) {
                    if (ID == Canvas.gameScr.mainChar.ID) {
                        Canvas.msgdlg.isIcon = false;
                        delay = -1;
                        EffFace = null;
                    }
                }
                // Death also drops any animal form.
                isAnimal = false;
                myAnimal = null;
                break;
        }

        // Horse frames and buffs update after the state machine so they see this tick's state and
        // position.
        updateHorse();
        updateBuff();
        super.update();
    }

    /**
     * When true, paint and paintCharList draw the animal in place of the body parts.
     */
    public boolean isLoadAnimalOk() {
        return myAnimal != null && IsAnimal.img[myAnimal.idMonster] != null;
    }

    /**
     * Clears all buffs and slots; lvBuff goes back to 0 here, while updateBuff sets it to -1 for
     * an expired slot.
     */
    public void resetBuff() {
        buff.removeAllElements();
        for (int i = 0; i < buffType.length; i++) {
            buffType[i] = -1;
            lvBuff[i] = 0;
            countDown[i] = 0;
        }
    }

    /**
     * Only KIEM characters with skill 4 learnt can proc: a fresh roll of 0..99 below
     * SKILL_DAM_PERCENT[0][4][level] returns 0, anything else returns -1.
     */
    public int getBuffEffAttack() {
        Random rand = new Random(System.currentTimeMillis());
        if (this.clazz != KIEM) {
            return -1;
        }
        if ((skillLevelLearnt[4]) > 0) {
            if (rand.nextInt(100) < SkillManager.SKILL_DAM_PERCENT[0][4][skillLevelLearnt[4]]) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the style fields from the worn items by template type: 0 body, 1 leg, 2 hat, 3..7
     * weapon (weaponType keeps the type, which paintWeapon turns into a splash row 0..4), 19 coat,
     * and 13 sets isDoing. A later item of the same type overwrites an earlier one; a character
     * with hp 0 or less is put into A_DEAD.
     */
    public void setWearingInfo(Vector vectorItemWearing) {
        this.wearingItems = vectorItemWearing;
        this.isDoing = false;
        bodyStyle = -1;
        legStyle = -1;
        hatStyle = -1;
        weaponStyle = -1;
        weaponType = -1;
        coatStyle = -1;
        for (int i = 0; i < wearingItems.size(); i++) {
            ItemInInventory item = (ItemInInventory) wearingItems.elementAt(i);
            ItemTemplate template = Res.getItem(item.charClazz, item.idTemplate);
            if (template.type == 0) {
                bodyStyle = template.style;
                infoPaint[1] = template.style;
            }
            if (template.type == 1) {
                legStyle = template.style;
                infoPaint[0] = template.style;
            }
            if (template.type == 2) {
                hatStyle = template.style;
                infoPaint[3] = template.style;
            }
            if (template.type == 3 || template.type == 4 || template.type == 5 || template.type == 6 || template.type == 7) {
                weaponType = template.type;
                weaponStyle = template.style;
                weaponIndex = template.colorItem;
                infoPaint[5] = template.style;
            }
            if (template.type == 19) {
                coatStyle = template.style;
                infoPaint[4] = template.style;
            }
            if (template.type == 13) {
                this.isDoing = true;
            }
        }
        if (hp <= 0) {
            state = A_DEAD;
        }
        isWearing = true;
    }

    public void setAnimalWearingInfo(Vector vectorItemWearing) {
        this.wearingAnimal = vectorItemWearing;
    }

    /**
     * Style of the first worn weapon-type item, or -1 when none is worn.
     */
    private int getStyleWeapon() {
        for (int i = 0; i < wearingItems.size(); i++) {
            ItemInInventory item = (ItemInInventory) wearingItems.elementAt(i);
            ItemTemplate template = Res.getItem(item.charClazz, item.idTemplate);
            if (template.type == 3 || template.type == 4 || template.type == 5 || template.type == 6 || template.type == 7) {
                return template.style;
            }
        }
        return -1;
    }

    /**
     * t selects what changes: 0 potions and charXu, 1 the static inventory, 2 the static animal
     * list; other values do nothing. The old shared vector is emptied before being replaced, so
     * any code still holding it sees it empty.
     */
    public void setInventory(long xuh, int[] potions, Vector inventoryItem, Vector petItem, int t) {
        if (t == 0) {
            this.potions = potions;
            this.charXu = xuh;
        }
        if (t == 1) {
            Char.inventory.removeAllElements();
            Char.inventory = inventoryItem;
        }
        if (t == 2) {
            Char.animal.removeAllElements();
            Char.animal = petItem;
        }
    }

    /**
     * Counts potion slots with a positive amount, starting from slot 1.
     */
    public int getCountPotion() {
        int i = 0;
        for (int j = 1; j < potions.length; ++j) {
            if (this.potions[j] > 0) {
                ++i;
            }
        }
        return i;
    }

    /**
     * 0 / 100 is 0 in integer arithmetic, so this returns attack unchanged.
     */
    public int getAttack() {
        return this.attack + 0 / 100;
    }

    /**
     * Returns {defence, attack} adjusted for the class pair. Defence starts at a - a/3 and attack
     * at attack. Example with a 90 and attack 200, CUNG (4) hitting KIEM (0): mainAt 1 makes
     * attack 200 * 80 / 100 = 160, and mainDef 0 with pcDef -25 makes defence 60 + 15 = 75. DAO
     * (1) hitting KIEM uses mainDef 2: 60 - 90 * -90 / 100 = 141.
     */
    public int[] calInfoAttackPlayer(Char target, int a) {
        int[] result = new int[]{a, 0};
        result[0] = a - a / 3;
        result[1] = this.attack;

        // Same class: attack is halved and the other tables are skipped.
        if (target.clazz == this.clazz) {
            result[1] = result[1] / 2;
            return result;
        }
        int typeAttack = mainAt[this.clazz][target.clazz];
        int typeDefend = mainDef[this.clazz][target.clazz];
        int at = pcAttack[this.clazz][target.clazz];
        int def = pcDef[this.clazz][target.clazz];
        if (typeAttack == 0) {
            result[1] += result[1] * at / 100;
        } else if (typeAttack == 1) {
            result[1] = result[1] * at / 100;
        }
        // Type 3 replaces the default with a - a * def / 100, so DAO against DS (def 40) with a 90
        // gives 54.
        if (typeDefend == 0) {
            result[0] -= result[0] * def / 100;
        } else if (typeDefend == 2) {
            result[0] -= a * def / 100;
        } else if (typeDefend == 3) {
            result[0] = a;
            result[0] -= a * def / 100;
        }
        return result;
    }

    @Override
    public int attackDam(LiveActor l) {
        // Defence and damage are adjusted first, then combined into the final hit below.
        int defend = l.defend;
        int damNormal = this.getAttack();
        // Against players, PS and CUNG attackers use the target's magic defence, then
        // calInfoAttackPlayer adjusts both values.
        if (l.catagory == CAT_PLAYER) {
            if (this.clazz == PS || this.clazz == CUNG) {
                defend = l.defend_magic;
            }
            int[] AttackInfoPlayer = this.calInfoAttackPlayer((Char) l, defend);
            defend = AttackInfoPlayer[0];
            damNormal = AttackInfoPlayer[1];
        } else {
            // Element cycle on he: when the target's he equals (he + 2) % 5, its defence falls 5
            // percent and damage rises 25 percent; with he 1 that is a target with he 3.
            if (((he + 2) % 5) == l.he) {
                defend -= (defend * 5 / 100);
            } else if (((he + 3) % 5) == l.he) {
                if (l.catagory == CAT_PLAYER) {
                    defend += (defend * 5 / 100);
                }
            }
            if (((he + 2) % 5) == l.he) {
                damNormal += (damNormal * 25 / 100);
            } else if (((he + 3) % 5) == l.he) {
                if (l.catagory == CAT_MONSTER) {
                    damNormal -= ((5) * damNormal / 100);
                } else {
                    damNormal -= ((25) * damNormal / 100);
                }
            }
        }

        // Damage below defence falls back to a tenth of the raw damage; the result gains 10
        // percent plus a random 0..4. Example: 100 against 40 gives 66..70, and 100 against 120
        // gives 11..15.
        int afterDefend = damNormal - defend;
        int reduced = (afterDefend < 0 ? damNormal / 10 : afterDefend) * 110 / 100 + nextInt(5);
        xuyengiap = false;
        // armour piercing keeps the damage before defence
        if (getBuffEffAttack() > -1 && this.clazz == 0) {
            // The proc check is repeated in getFinalDamTo through getBuffEffAttack, which rolls
            // again.
            xuyengiap = true;
        } else {
            damNormal = reduced;
        }
        // A party of five distinct classes adds 20 percent against monsters.
        if (l.catagory == CAT_MONSTER && isFullParty()) {
            damNormal = damNormal + (damNormal * 20 / 100);
        }
        // Every hit computed here deals at least 5.
        if (damNormal < 5) {
            damNormal = 5;
        }
        return damNormal;
    }

    /**
     * Needs at least four party entries, and the main character's class plus each member's class
     * must all differ; null entries are skipped. Four members with the four classes the main
     * character lacks give true.
     */
    public boolean isFullParty() {
        if (party.size() < 4) {
            return false;
        }
        int[] cl = new int[5];
        int idClazz = Canvas.gameScr.mainChar.clazz;
        cl[idClazz]++;
        for (int i = 0; i < party.size(); i++) {
            PartyInfo infop = (PartyInfo) party.elementAt(i);
            if (infop != null) {
                cl[infop.clazz]++;
                if (cl[infop.clazz] > 1) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void setPartWearing(short hair, short body, short leg) {
        this.idHair = hair;
        this.idBody = body;
        this.idLeg = leg;
    }

    @Override
    public void setEff(short[] eff, byte[] tick) {
        this.listEffect = eff;
        this.Tick = tick;
    }

    /**
     * Damage is attackDam times the skill percentage over 100, which must run first because it
     * sets xuyengiap. A proc against a player that is not PS halves the damage, the minimum is 1,
     * and a miss sends effect 1 with 0 damage; the dealt value is cast to short.
     */
    public AttackResult getFinalDamTo(LiveActor target, byte id, byte lv) {
        int percent = SkillManager.getSkillDamPercent(id, lv, this.clazz);
        AttackResult attackRs = new AttackResult();
        int dame = attackDam(target) * percent / 100;
        if (xuyengiap && target.catagory == CAT_PLAYER && ((Char) target).clazz != PS) {
            dame = dame / 2;
        }
        if (dame <= 0) {
            dame = 1;
        }
        isCritical();
        if (attackMiss(target)) {
            attackRs.effect = 1;
            attackRs.dam = 0;
        } else {
            attackRs.effect = 0;
            attackRs.dam = (short) dame;
        }
        attackRs.mpLost = SkillManager.getSkillMP(id, lv, this.clazz);
        attackRs.buffEffect = getBuffEffAttack();
        return attackRs;
    }

    @Override
    public int getHp() {
        return this.hp;
    }

    @Override
    public void setState(int state) {
        this.state = (byte) state;
    }

    @Override
    public int getRealHp() {
        return realHP;
    }

    @Override
    public boolean isNPC() {
        return idBoss != -1;
    }

    /**
     * Called after server fields are filled: the move target is set to the current position so the
     * character does not walk, realHP is synced, buffs are rebuilt from buffType and countDown,
     * and a dead hp puts it in A_DEAD.
     */
    public void setCharInfo() {
        xTo = x;
        yTo = y;
        wName = (short) Font.smallFont.getWidth(name);
        this.realHP = this.hp;
        this.gender = GENDER_OF_CLAZZ[clazz];
        setBuff(buffType, countDown);
        if (this.killer > 0) {
            this.iskiller = true;
        }
        if (this.hp <= 0) {
            this.state = A_DEAD;
        }
        isMaininfo = true;
    }

    @Override
    public String getCharName() {
        return name;
    }

    @Override
    public boolean isNpcChar() {
        return isNPC();
    }

    @Override
    public int getTypeNpc() {
        if (isNPC()) {
            return idBoss;
        }
        return super.getTypeNpc();
    }

    /**
     * Only counts for a received typeQuest 0 quest; rows of monster_kill hold {monster id,
     * required, killed}. The first row with a matching id decides: below the target it increments
     * and updates infoQuest, for example "3/5", and returns true; at the target it returns false.
     */
    public boolean kilAllMonsterQuest(int a) {
        if (monster_kill == null || !receiveQuest || typeQuest != 0) {
            return false;
        }
        for (int i = 0; i < monster_kill.length; i++) {
            if (a == monster_kill[i][0]) {
                if (monster_kill[i][2] < monster_kill[i][1]) {
                    monster_kill[i][2] += 1;
                    infoQuest = monster_kill[i][2] + "/" + monster_kill[i][1];
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Same scheme for typeQuest 2, where column 2 holds the item id and column 3 the collected
     * count against column 1.
     */
    public boolean getItemQuest(int a) {
        if (monster_kill == null || !receiveQuest || typeQuest != 2) {
            return false;
        }
        for (int i = 0; i < monster_kill.length; i++) {
            if (a == monster_kill[i][2]) {
                if (monster_kill[i][3] < monster_kill[i][1]) {
                    monster_kill[i][3] += 1;
                    infoQuest = monster_kill[i][3] + "/" + monster_kill[i][1];
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public void setHorse(int id, int type) {
        this.idhorse = (short) id;
        this.typehorse = (short) type;
    }

    @Override
    public void setWeapon(int idWP, int typeWP, int ImageWP) {
        this.idWeapon = (short) idWP;
        this.typeWeapon = (short) typeWP;
        this.idImageWeapon = (short) ImageWP;
    }

    /**
     * 0 when neither a classic horse nor a mount effect is in use, 35 otherwise.
     */
    @Override
    public short getyHorse() {
        return (short) (this.useHorse == -1 && this.idhorse <= -1 ? 0 : 35);
    }

    @Override
    public short getx() {
        return x;
    }

    @Override
    public short gety() {
        return y;
    }

    /**
     * Current durability of the first worn weapon-type item, or 0 when none is worn.
     */
    public int getDurableWeapone() {
        int a = 0;
        for (int i = 0; i < wearingItems.size(); i++) {
            ItemInInventory item = (ItemInInventory) wearingItems.elementAt(i);
            ItemTemplate template = Res.getItem(item.charClazz, item.idTemplate);
            if (template.type == 3 || template.type == 4 || template.type == 5 || template.type == 6 || template.type == 7) {
                a = item.durable;
                break;
            }
        }
        return a;
    }

    /**
     * Each worn item costs a tenth of its template price; w 0 returns the non-weapon total, 1 the
     * weapon total, anything else both. Example: a weapon priced 500 and armour priced 300 give
     * 30, 50 or 80.
     */
    public int getPriceRepair(int w) {
        int price = 0;
        int weapone = 0;
        for (int i = 0; i < wearingItems.size(); i++) {
            ItemInInventory item = (ItemInInventory) wearingItems.elementAt(i);
            ItemTemplate template = Res.getItem(item.charClazz, item.idTemplate);
            if (template.type == 3 || template.type == 4 || template.type == 5 || template.type == 6 || template.type == 7) {
                weapone += template.price / 10;
            } else
                price += template.price / 10;
        }
        if (w == 0) {
            return price;
        } else if (w == 1) {
            return weapone;
        }
        return price + weapone;
    }

    /**
     * Each call spends one hidden point on every worn weapon; durable drops whenever mDurable
     * lands on a multiple of 10, so 21 goes to 20 and costs one durability, then nine more calls
     * pass before the next loss.
     */
    public void downDurableWeapone() {
        for (int i = 0; i < wearingItems.size(); i++) {
            ItemInInventory item = (ItemInInventory) wearingItems.elementAt(i);
            ItemTemplate template = Res.getItem(item.charClazz, item.idTemplate);
            if ((template.type == 3 || template.type == 4 || template.type == 5 || template.type == 6 || template.type == 7)) {
                if (item.mDurable > 0) {
                    item.mDurable--;
                    if (item.mDurable % 10 == 0) {
                        item.durable--;
                    }
                }
            }
        }
    }

    /**
     * Same wear rule as downDurableWeapone, applied to body, leg and hat items (types 0, 1 and 2).
     */
    public void downDuarable() {
        for (int i = 0; i < wearingItems.size(); i++) {
            ItemInInventory item = (ItemInInventory) wearingItems.elementAt(i);
            ItemTemplate template = Res.getItem(item.charClazz, item.idTemplate);
            if ((template.type == 0 || template.type == 1 || template.type == 2)) {
                if (item.mDurable > 0) {
                    item.mDurable--;
                    if (item.mDurable % 10 == 0) {
                        item.durable--;
                    }
                }
            }
        }
    }

    /**
     * All listed effects share one Frameeff counter; each effect advances it on its own tick
     * divisor, modulo that effect's frame count, with an empty frame list treated as one frame.
     */
    public void updateframeeff() {
        if (this.listEffect != null && this.listEffect.length > 0) {
            for (int i = 0; i < this.listEffect.length; ++i) {
                DataSkillEff dt = getPartEff(this.listEffect[i]);
                if (dt != null) {
                    if (Canvas.gameTick % this.Tick[i] == 0) {

                        if (dt != null) {
                            int sizelen = dt.listFrame.size();
                            if (sizelen == 0) {
                                sizelen = 1;
                            }
                            this.Frameeff = (byte) ((this.Frameeff + 1) % sizelen);
                        }
                    }
                }
            }
        }
    }

    /**
     * xx 0 draws each effect's top part before the body layers and any other value draws the
     * bottom part after them, both with the same mount-adjusted y.
     */
    public void paintListEff(Graphics g, int xx) {
        if (this.listEffect != null && this.listEffect.length > 0) {
            for (int i = 0; i < this.listEffect.length; ++i) {
                DataSkillEff dt = getPartEff(this.listEffect[i]);
                if (dt != null) {

                    if (xx == 0) {
                        dt.paintTopHorse(g, this.x, this.y + (idhorse != -1 ? 0 : getDyAnimalEff(2, dir, anmFly)) + getdyParHorse(), this.Frameeff, 0);
                    } else {
                        dt.paintBottomHorse(g, this.x, this.y + (idhorse != -1 ? 0 : getDyAnimalEff(2, dir, anmFly)) + getdyParHorse(), this.Frameeff, 0);
                    }

                }
            }
        }
    }

    /**
     * A pokemon portrait is used when one can be drawn; otherwise the graphics origin is moved so
     * the head at (x, y) appears at (cx + 2, cy - 10), with the head dropped 5 px under a hat.
     */
    @Override
    public void paintCorner(Graphics g, int cx, int cy) {
        if (pokeDex > 0 && PokeBody.paintChanDung(g, pokeDex, pokeShiny, cx + 2, cy - 10, 24)) {
            return;
        }
        g.translate(-x + cx + 2, -y + cy - 10);

        if (currentHead != -1) {
            Res.getCharPartInfo(2, currentHead).paintStatic(g, x, (short) (y + (hatStyle != -1 ? 5 : 0)), dir, frame);
        }
        if (hatStyle != -1) {
            Res.getCharPartInfo(3, hatStyle).paintStatic(g, x, y, dir, frame);
        }
    }

    /**
     * Ignored when canMove is false. A target equal to the current position stops the character
     * unless it is attacking or dead; any other target starts the run state, which update then
     * walks toward.
     */
    public void moveTo(short xT, short yT) {
        if (!canMove()) {
            return;
        }

        this.xTo = xT;
        this.yTo = yT;
        if (this.x == xT && this.y == yT) {
            stand = System.currentTimeMillis();
            if (this.state != A_ATTACK && this.state != A_DEAD) {
                this.state = A_STAND;
            }
        } else {
            this.state = A_RUN;
        }

    }

    /**
     * Layer painting runs inside a try block, so a failing part logs the error and
     * LiveActor.paint, the face effect, quest marker, top effects and list effects are still drawn
     * afterwards.
     */
    @Override
    public void paint(Graphics g) {
        infoPaint[2] = currentHead;
        if (!isPaint()) {
            return;
        }
        boolean ispainmout = idhorse > -1 || useHorse != -1;
        try {
            // paintPokemon returns true when it drew a pokemon form, which replaces every classic
            // layer below.
            if (!isFreeze && !paintPokemon(g)) {
                byte hor = getHorse();
                // Without loaded horse images no classic-horse offsets apply.
                if (GameData.imgHorse == null) {
                    hor = -1;
                }
                if (effPhap != null) {
                    this.effPhap.x = this.x;
                    this.effPhap.y = this.y;
                    if (!isLoadAnimalOk() && hor != -1) {
                        this.effPhap.x += dxs[hor][dir];
                        this.effPhap.y -= (anmFly == 0 ? 3 : -6);
                    }
                    this.effPhap.paint(g);
                }
                // A dead character shows only the tombstone with an eye hidden on ticks 13 and 17
                // of every 20, and the return also skips the name-level and top drawing below.
                if (this.state == Char.A_DEAD) {
                    g.drawImage(Res.imgDie, this.x - 10, this.y - 27 + dy, 0);
                    if (Canvas.gameTick % 20 != 17 && Canvas.gameTick % 20 != 13) {
                        g.drawImage(Res.imgEye, this.x - 4, this.y - 19 + dy, 0);
                    }
                    return;
                }
                paintDataEff_Bot(g, this.x, this.y - (anmFly == 0 ? 0 : 6) + getdyParHorse(), ispainmout);
                paintListEff(g, 0);
                int repairY = 0;
                int deltaWeaponDy = 0;
                // Riding a classic horse pins z to 0; a flying mount adds a per-gait y offset,
                // whose four entries match the four ifHorse values anmFly 1 allows.
                if (!isLoadAnimalOk() && hor != -1) {
                    this.z = 0;
                    if (anmFly == 1) {
                        byte[] flyMount = {-1, -1, -5, -1};
                        repairY = flyMount[ifHorse];
                        deltaWeaponDy = new byte[]{-1, -2, -3, -2}[ifHorse];
                    }
                }
                // getOrderPaint decides whether legs and weapon go behind or in front for this
                // facing.
                byte[] layer = getOrderPaint(dir, anmFly);
                if (!isLoadAnimalOk() && can_Paint()) {
                    for (int i = 0; i < layer.length; ++i) {
                        int styleal = this.getIdPartPaint(layer[i]);

                        // A layer is drawn when it resolves to a style, is the mount layer 6, is a
                        // coat with idPhiPhong set or a weapon slot with a style; when idWeapon is
                        // set every layer passes.
                        if (styleal > -1 || layer[i] == 6 || (layer[i] == 4 && idPhiPhong != -1) || (layer[i] == 5 && infoPaint[layer[i]] > -1) || idWeapon != -1) {
                            if (layer[i] == 5) {
                                paintWeapon(g, deltaWeaponDy);
                            } else {

                                // Bottom dynamic effects are drawn just before the leg layer so
                                // the legs cover them.
                                if (layer[i] == 0 && dynamicEffBottom != null) {
                                    for (int j = 0; j < dynamicEffBottom.size(); j++) {
                                        DynamicEffect dye = (DynamicEffect) dynamicEffBottom.elementAt(j);
                                        dye.paint(g, this.x, this.y);
                                    }
                                }
                                // With a mount effect the leg layer is skipped.
                                if (layer[i] != 0 || idhorse == -1) {

                                    if (layer[i] == 6 && idhorse != -1) {
                                        paintMount(g, repairY);
                                        if (hor > -1) {
                                            g.drawImage(Res.imgShadow, this.x + dxs[hor][dir], this.y - (anmFly == 0 ? 3 : -6), 3);
                                        }
                                    } else if (layer[i] == 2 && idHair != -1) {
                                        paintHair(g, repairY);
                                    } else if (layer[i] == 0 && (idLeg != -1 && hor < 0)) {
                                        paintLeg(g, deltaWeaponDy);
                                    } else if (layer[i] == 4 && idPhiPhong != -1) {
                                        paintPP(g, deltaWeaponDy);
                                    } else {
                                        // The body layer is drawn at up to three depths: on a
                                        // mount effect once; on a classic horse facing DOWN or UP
                                        // on the ground before the horse image, and facing
                                        // sideways or flying after it together with a leg image;
                                        // with no mount once.
                                        if (layer[i] == 1) {
                                            if (getPartEff(idhorse) != null) {
                                                if (idBody == -1) {
                                                    CharPartInfo inf = Res.getCharPartInfo(layer[i], styleal);
                                                    inf.paint(g, this.x + getDxAnimal(layer[i], dir, anmFly),
                                                            repairY + this.y + getDyAnimal(layer[i], dir, anmFly), dir, this.frame);
                                                } else {
                                                    paintBody(g, deltaWeaponDy);
                                                }
                                            }

                                            if (hor > -1) {
                                                if (dir < 2 && anmFly == 0) {
                                                    if (idBody == -1) {
                                                        CharPartInfo inf = Res.getCharPartInfo(layer[i], styleal);
                                                        inf.paint(g, this.x + getDxAnimal(layer[i], dir, anmFly),
                                                                repairY + this.y + getDyAnimal(layer[i], dir, anmFly), dir, this.frame);
                                                    } else {
                                                        paintBody(g, deltaWeaponDy);
                                                    }

                                                }
                                                if (dynamicEffBottom != null) {
                                                    for (int j = 0; j < dynamicEffBottom.size(); j++) {
                                                        DynamicEffect dye = (DynamicEffect) dynamicEffBottom.elementAt(j);
                                                        dye.paint(g, this.x, this.y);
                                                    }
                                                }
                                                // Draws one horse frame region: source x from
                                                // fHorse, width from sizeHorse and height from
                                                // hHorse, anchored bottom centre (33).
                                                if (GameData.imgHorse.size() > 0) {
                                                    g.drawRegion((Image) GameData.imgHorse.elementAt(idImgHorse), fHorse[hor][dir][ifHorse], 0, sizeHorse[hor][dir][ifHorse], hHorse[hor], 0,
                                                            this.x + dxh[hor][dir], this.y + dyh[hor][dir] + dy, 33);
                                                }

                                                if (dir > 1 && anmFly == 0) {
                                                    g.drawImage(Res.imgLeg[dir - 2], this.x - (dir == 2 ? -2 : 1) + dxr[hor][dir][ifHorse], this.y - 10 + dyr[hor][dir][ifHorse] + dy, 3);
                                                }
                                                if (dir > 1 && anmFly == 0 || anmFly == 1) {
                                                    if (idBody == -1) {
                                                        CharPartInfo inf = Res.getCharPartInfo(layer[i], styleal);
                                                        inf.paint(g, this.x + getDxAnimal(layer[i], dir, anmFly),
                                                                repairY + this.y + getDyAnimal(layer[i], dir, anmFly), dir, this.frame);
                                                    } else {
                                                        paintBody(g, deltaWeaponDy);
                                                    }
                                                }

                                            } else if (idhorse == -1) {
                                                if (idBody == -1) {
                                                    CharPartInfo inf = Res.getCharPartInfo(layer[i], styleal);
                                                    inf.paint(g, this.x + getDxAnimal(layer[i], dir, anmFly),
                                                            repairY + this.y + getDyAnimal(layer[i], dir, anmFly), dir, this.frame);
                                                } else {
                                                    paintBody(g, deltaWeaponDy);
                                                }
                                            }

                                        } else {
                                            boolean shouldPaint = true;

                                            // Only the hat layer can be hidden, through paintHat.
                                            if (layer[i] == 3) {
                                                shouldPaint = this.paintHat;
                                            }
                                            if (shouldPaint) {
                                                CharPartInfo inf = Res.getCharPartInfo(layer[i], styleal);
                                                inf.paint(g, this.x + getDxAnimal(layer[i], dir, anmFly), repairY + this.y + getDyAnimal(layer[i], dir, anmFly), dir, this.frame);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Animal form is drawn instead of the parts, with its own shadow.
                if (isLoadAnimalOk()) {
                    if (myAnimal != null) {
                        myAnimal.paint(g, this.x, this.y + this.z + dy);
                        g.drawImage(Res.imgShadow, this.x, this.y - 2, 3);
                    }
                }

                if (isAnimal) {
                    if (effAnimal != null) {
                        effAnimal.x = this.x;
                        effAnimal.y = this.y;
                        this.effAnimal.paint(g);
                    }
                }
                // Come-home progress bar: a 32 px black track filled to time px, then outlined.
                if (comeHome) {
                    g.setColor(0);
                    g.fillRect(x - 16, y - 46, 32, 4);
                    g.setColor(0x11C7B4);
                    g.fillRect(x - 16, y - 46, time, 4);
                    g.setColor(0x33510D);
                    g.drawRect(x - 16, y - 46, 32, 4);
                }
                paintbuff(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("paint err " + e);

        }
        super.paint(g);

        if (EffFace != null && !isFreeze) {
            EffFace.paint(g);
        }
        // NPCs show a quest marker above the head unless getImgQuest returns the selection image.
        if (isNPC()) {
            Image qImage = GameScr.getImgQuest(idBoss);
            if (!qImage.equals(Res.imgSelect)) {
                g.drawImage(qImage, this.x, this.y - this.height - 5, 33);
            }
        }
        if (dynamicEffTop != null) {
            for (int i = 0; i < dynamicEffTop.size(); i++) {
                DynamicEffect dye = (DynamicEffect) dynamicEffTop.elementAt(i);
                dye.paint(g, this.x, this.y);
            }
        }
        paintDataEff_Top(g, this.x, this.y - (anmFly == 0 ? 0 : 6) + getdyParHorse(), ispainmout);
        paintListEff(g, 1);
    }

    /**
     * Chooses the pokemon action by priority: dead 5, attack 2 (3 for clazz 2 and 4), being hit 4,
     * running 1, otherwise 0.
     */
    public int pokeDongTac() {
        if (state == A_DEAD) {
            return 5;
        }
        if (state == A_ATTACK) {
            if (clazz != 2 && clazz != 4) {
                return 2;
            }
            return 3;
        }
        if (pokeDangTrungDon()) {
            return 4;
        }
        if (state == A_RUN) {
            return 1;
        }
        return 0;
    }

    /**
     * The previous form is kept for the blink animation; the new dex is applied only when
     * positive.
     */
    public void batDauTienHoa(short pokeDexTruoc, short pokeDex) {
        this.pokeDexTruoc = pokeDexTruoc;
        pokeTienHoaCon = POKE_TICK_TIEN_HOA;
        if (pokeDex > 0) {
            this.pokeDex = pokeDex;
        }
    }

    public boolean paintPokemon(Graphics g) {
        if (pokeDex > 0 && PokeBody.coSprite(pokeDex, pokeShiny)) {
            // The ridden and drawn forms can differ during evolution, so shownDex is tracked apart
            // from pokeDex.
            short shownDex = pokeDex;
            int fade;
            if (pokeTienHoaCon > 0) {
                // evolution: blink between the old and the new form, then fade
                if (pokeTienHoaCon > 5) {
                    // While more than 5 ticks remain, the form alternates every blinkStep ticks,
                    // starting with the old form. Example: at 38 remaining blinkStep is 4 and
                    // elapsed 0 shows the old form; at 34 elapsed 4 gives step 1 and shows the new
                    // one. The blinks speed up as the count falls.
                    int blinkStep = pokeTienHoaCon / 10 + 1;
                    if (pokeDexTruoc > 0 && (POKE_TICK_TIEN_HOA - pokeTienHoaCon) / blinkStep % 2 == 0) {
                        shownDex = pokeDexTruoc;
                    }
                    fade = 100;
                } else {
                    // The last five ticks fade from 100 down to 20 in steps of 20.
                    fade = pokeTienHoaCon * 20;
                }
                if (!PokeBody.coSprite(shownDex, pokeShiny)) {
                    shownDex = pokeDex;
                }
            } else {
                fade = 0;
            }
            int action = pokeDongTac();
            int tick = pokeTickTrongDongTac(action);
            // Collision height follows the sprite: body height above the feet plus 6, never below
            // 32.
            int bodyHeight = PokeBody.caoTrenChan(pokeDex, pokeShiny, 100) + 6;
            height = (short) (bodyHeight <= 32 ? 32 : bodyHeight);
            if (effPhap != null) {
                effPhap.x = x;
                effPhap.y = y;
                effPhap.paint(g);
            }
            if (state != A_DEAD) {
                paintDataEff_Bot(g, x, y, false);
                paintListEff(g, 0);
            }
            BatPokemon.veBanDongHanh(g, this, tick);
            g.drawImage(Res.imgShadow, x, y - 2, 3);
            int drawY = y + z + dy;
            int drawX = x + pokeLac();
            // Appearance extras only show on the settled form, and only for the main character
            // unless NgoaiHinhVe.hien is on.
            boolean showLook = ngoaiHinh != null && state != A_DEAD && shownDex == pokeDex
                    && (NgoaiHinhVe.hien || this == Canvas.gameScr.mainChar);
            boolean riding = pokeThuDex > 0 && state != A_DEAD && PokeBody.coSprite(pokeThuDex, pokeThuShiny);
            if (showLook) {
                NgoaiHinhVe.veDuoiChan(g, ngoaiHinh, riding ? pokeThuDex : shownDex,
                        riding ? pokeThuShiny : pokeShiny, riding ? x : drawX, y, tick);
            }
            // The mount is drawn first and the rider is lifted by the mount's seat height, which
            // also raises the collision height.
            if (riding) {
                int runAction = state == A_RUN ? 1 : 0;
                PokeBody.paint(g, pokeThuDex, pokeThuShiny, x, drawY, dir, runAction, tick, 100, 0,
                        !NgoaiHinhVe.hien && this != Canvas.gameScr.mainChar ? 0 : TrangPhucVe.tpThu(ngoaiHinh));
                int lift = NgoaiHinhVe.nangNguoi(pokeThuDex, pokeThuShiny);
                height += lift;
                drawY -= lift;
            }
            if (showLook) {
                NgoaiHinhVe.veSauThan(g, ngoaiHinh, shownDex, pokeShiny, drawX, drawY, dir, action, tick);
            }
            // With no evolution fade, pokeChop switches the body to the 230 value passed in the
            // fade argument.
            PokeBody.paint(g, shownDex, pokeShiny, drawX, drawY, dir, action, tick, 100,
                    fade == 0 && pokeChop() ? 230 : fade, showLook ? ngoaiHinh.trangPhuc : 0);
            if (showLook) {
                NgoaiHinhVe.veTruoc(g, ngoaiHinh, shownDex, pokeShiny, drawX, drawY, dir, action, tick);
            }
            if (comeHome) {
                g.setColor(0);
                g.fillRect(x - 16, y - 46, 32, 4);
                g.setColor(0x11C7B4);
                g.fillRect(x - 16, y - 46, time, 4);
                g.setColor(0x33510D);
                g.drawRect(x - 16, y - 46, 32, 4);
            }
            paintbuff(g);
            return true;
        }
        return false;
    }

    /**
     * Draws a still pose (action 0) with the current game tick; returns false when there is no
     * pokemon form or PokeBody could not paint it.
     */
    public boolean paintPokemonTinh(Graphics g, int drawX, int drawY) {
        if (pokeDex <= 0) {
            return false;
        }
        return paintPokemonTinh(g, drawX, drawY, 0);
    }

    public boolean paintPokemonTinh(Graphics g, int drawX, int drawY, int drawDir) {
        return paintPokemonTinh(g, drawX, drawY, drawDir, false);
    }

    /**
     * Only this overload can add the mount; the rider is raised by the mount's seat height as in
     * paintPokemon.
     */
    public boolean paintPokemonTinh(Graphics g, int drawX, int drawY, int drawDir, boolean withMount) {
        if (pokeDex <= 0) {
            return false;
        }
        int tick = Canvas.gameTick;
        NgoaiHinhCua look = this.ngoaiHinh;
        boolean riding = withMount && pokeThuDex > 0 && PokeBody.coSprite(pokeThuDex, pokeThuShiny);
        if (look != null) {
            NgoaiHinhVe.veDuoiChan(g, look, riding ? pokeThuDex : pokeDex,
                    riding ? pokeThuShiny : pokeShiny, drawX, drawY, tick);
        }
        if (riding) {
            PokeBody.paint(g, pokeThuDex, pokeThuShiny, drawX, drawY, drawDir, 0, tick, 100, 0,
                    TrangPhucVe.tpThu(look));
            drawY -= NgoaiHinhVe.nangNguoi(pokeThuDex, pokeThuShiny);
        }
        if (look != null) {
            NgoaiHinhVe.veSauThan(g, look, pokeDex, pokeShiny, drawX, drawY, drawDir, 0, tick);
        }
        boolean painted = PokeBody.paint(g, pokeDex, pokeShiny, drawX, drawY, drawDir, 0, tick, 100, 0,
                look != null ? look.trangPhuc : 0);
        if (painted && look != null) {
            NgoaiHinhVe.veTruoc(g, look, pokeDex, pokeShiny, drawX, drawY, drawDir, 0, tick);
        }
        return painted;
    }

    /**
     * Simplified classic drawing for lists: no ORDER_PAINT, no part effects, and idModel overrides
     * applied directly.
     */
    public void paintCharList(Graphics g) {
        if (!isFreeze) {
            byte hor = getHorse();
            if (GameData.imgHorse == null) {
                hor = -1;
            }
            if (effPhap != null) {
                this.effPhap.x = this.x;
                this.effPhap.y = this.y;
                if (!isLoadAnimalOk() && hor != -1) {
                    this.effPhap.x += dxs[hor][dir];
                    this.effPhap.y -= (anmFly == 0 ? 3 : -6);
                }
                this.effPhap.paint(g);
            }
            if (this.state == Char.A_DEAD) {
                g.drawImage(Res.imgDie, this.x - 10, this.y - 27 + dy, 0);
                if (Canvas.gameTick % 20 != 17 && Canvas.gameTick % 20 != 13) {
                    g.drawImage(Res.imgEye, this.x - 4, this.y - 19 + dy, 0);
                }
                return;
            }

            // Facing DOWN, LEFT or RIGHT on frames below 4, the weapon is drawn before the body so
            // it appears behind.
            boolean wpFirst = false;
            if (this.dir == 0 || this.dir == 2 || this.dir == 3) {
                if (this.frame < 4) {
                    wpFirst = true;
                }
            }
            int repairY = 0;
            int deltaWeaponDy = 0;
            if (!isLoadAnimalOk() && hor != -1) {
                this.z = 0;
                if (anmFly == 1) {
                    byte[] flyMount = {-1, -1, -5, -1};
                    repairY = flyMount[ifHorse];
                    deltaWeaponDy = new byte[]{-1, -2, -3, -2}[ifHorse];
                }
            }
            if (!isLoadAnimalOk() && wpFirst) {
                paintWeapon(g, deltaWeaponDy);
            }

            if (!isLoadAnimalOk()) {
                if (legStyle != -1 && hor == -1) {
                    short lg = legStyle;
                    if (idModel[3] != -1) {
                        lg = idModel[3];
                    }
                    Res.getCharPartInfo(0, lg).paint(g, this.x, this.y + this.z + dy, dir, this.frame);
                }
            }

            if (!isLoadAnimalOk()) {
                if (bodyStyle != -1) {
                    short bd = bodyStyle;
                    if (idModel[2] != -1) {
                        bd = idModel[2];
                    }
                    // On a classic horse the body is drawn before the horse when facing DOWN or UP
                    // on the ground, and after it when sideways or flying, as in paint.
                    if (hor != -1) {
                        if (dir < 2 && anmFly == 0) {
                            CharPartInfo charPartInfo = Res.getCharPartInfo(1, bd);
                            charPartInfo.paint(g, this.x, repairY + this.y + this.z + dyb[hor][dir] + dyr[hor][dir][ifHorse] + dy, dir, this.frame);
                        }
                        g.drawImage(Res.imgShadow, this.x + dxs[hor][dir], this.y - (anmFly == 0 ? 3 : -6), 3);
                        if (GameData.imgHorse.size() > 0) {
                            g.drawRegion((Image) GameData.imgHorse.elementAt(idImgHorse), fHorse[hor][dir][ifHorse], 0, sizeHorse[hor][dir][ifHorse], hHorse[hor], 0,
                                    this.x + dxh[hor][dir], this.y + dyh[hor][dir] + dy, 33);
                        }
                        if (dir > 1 && anmFly == 0) {
                            g.drawImage(Res.imgLeg[dir - 2], this.x - (dir == 2 ? -2 : 1) + dxr[hor][dir][ifHorse], this.y - 10 + dyr[hor][dir][ifHorse] + dy, 3);
                        }
                        if (dir > 1 && anmFly == 0) {
                            CharPartInfo charPartInfo = Res.getCharPartInfo(1, bd);
                            charPartInfo.paint(g, this.x + dxr[hor][dir][ifHorse], repairY + this.y + z + dyb[hor][dir] + dyr[hor][dir][ifHorse] + dy, dir, this.frame);
                        } else if (anmFly == 1) {
                            if (dir < 2) {
                                CharPartInfo charPartInfo = Res.getCharPartInfo(1, bd);
                                charPartInfo.paint(g, this.x, repairY + this.y + z + (dyb[hor][dir] - (dir == UP && anmFly == 1 ? 5 : 0)) + dyr[hor][dir][ifHorse] + dy, dir, this.frame);
                            } else {
                                CharPartInfo charPartInfo = Res.getCharPartInfo(1, bd);
                                charPartInfo.paint(g, this.x + dxr[hor][dir][ifHorse], repairY + this.y + z + dyb[hor][dir] + dyr[hor][dir][ifHorse] + dy, dir, this.frame);
                            }
                        }

                    } else if (!isLoadAnimalOk()) {
                        CharPartInfo charPartInfo = Res.getCharPartInfo(1, bd);
                        charPartInfo.paint(g, this.x, repairY + this.y + z + dy, dir, this.frame);
                    }
                }
            }

            if (!isLoadAnimalOk()) {
                if (currentHead != -1) {
                    short hi = currentHead;
                    if (idModel[0] != -1) {
                        hi = idModel[0];
                    }
                    CharPartInfo charPartInfo = Res.getCharPartInfo(2, hi);
                    charPartInfo.paint(g, this.x + (hor != -1 ? dxr[hor][dir][ifHorse] : 0), repairY + this.y + z + (hor != -1 ? (dyb[hor][dir] - (dir == UP && anmFly == 1 ? 5 : 0)) + dyr[hor][dir][ifHorse] : 0) + dy, dir, this.frame);
                }
            }

            // A hat override is written back into hatStyle, so it persists after the list is
            // drawn.
            if (!isLoadAnimalOk()) {
                if (idModel[1] != -1) {
                    this.hatStyle = idModel[1];
                }
                if (hatStyle != -1) {
                    short df = hatStyle;
                    if (idModel[1] != -1) {
                        df = idModel[1];
                    }
                    // The hat is skipped when the head override is 26, unless the hat override is
                    // 50.
                    if (idModel[0] == 26 && idModel[1] == 50 || idModel[0] != 26) {
                        CharPartInfo charPartInfo = Res.getCharPartInfo(3, df);
                        charPartInfo.paint(g, this.x + (hor != -1 ? dxr[hor][dir][ifHorse] : 0), repairY + this.y + z + (hor != -1 ? (dyb[hor][dir]) + dyr[hor][dir][ifHorse] : 0) + dy, dir, this.frame);
                    }
                }
            }

            if (!isLoadAnimalOk() && !wpFirst) {
                paintWeapon(g, deltaWeaponDy);
            }
            if (isLoadAnimalOk()) {
                if (myAnimal != null) {
                    myAnimal.paint(g, this.x, this.y + z + dy);
                    g.drawImage(Res.imgShadow, this.x, this.y - 2, 3);
                }
            }

            if (isAnimal) {
                if (effAnimal != null) {
                    effAnimal.x = this.x;
                    effAnimal.y = this.y;
                    this.effAnimal.paint(g);
                }
            }
            if (comeHome) {
                g.setColor(0);
                g.fillRect(x - 16, y - 46, 32, 4);
                g.setColor(0x11C7B4);
                g.fillRect(x - 16, y - 46, time, 4);
                g.setColor(0x33510D);
                g.drawRect(x - 16, y - 46, 32, 4);
            }
            paintbuff(g);
        }
        super.paint(g);

        if (EffFace != null && !isFreeze) {
            EffFace.paint(g);
        }
    }

    @Override
    public void paintName(Graphics g) {
        if (Tilemap.isOfflineMap) {
            return;
        }
        if (name != null && Canvas.gameScr.hideGUI != 2) {
            // n lifts the name above tall pokemon sprites; horDy lifts it 10 px on a classic horse
            // and 2 px otherwise, replaced by dy_horse for mount effects.
            int n = dyHangTen();
            int horDy = -(getHorse() != -1 && GameData.imgHorse != null ? 10 : 2);
            if (idhorse != -1) {
                horDy = dy_horse[0][dir];
            }
            int xx = 0;
            // A clan adds an 8 px shift to the name; the icon sits to the left of the name, drawn
            // only when the icon's isLoad flag is false.
            if (idClan != -1) {
                ImageIcon iim = GameData.getImgIcon((short) (idClan + 1000));
                xx = 8;
                if (iim != null) {
                    int bedau = 0;
                    if (!iim.isLoad) {
                        g.drawImage(iim.img, this.x - wName / 2 - 6, this.y - 32 + n - 6 + horDy, 3);
                        bedau = iim.img.getWidth();
                    }
                    // Masters 0..2 get an animated two-colour border sized to the icon plus 2 px,
                    // or 10 px when the clan icon is missing.
                    if (this.isMaster >= 0 && this.isMaster < 3) {
                        int[][] colXcolNen = {
                                {0xFB0410, 0xDDFD04},
                                {0xDDFD04, 0xFB0410},
                                {0x1004FD, 0xFB0410}
                        };
                        int halfIcon = bedau / 2;
                        Res.paintRectColor(g, this.x - wName / 2 - halfIcon - 8, this.y - 32 + n - 6 + horDy - halfIcon - 1, bedau + 2, bedau + 2, count, colXcolNen[this.isMaster][0], colXcolNen[this.isMaster][1]);
                        count += 3;
                        if (count > 46) {
                            count = 0;
                        }
                    }
                } else if (this.isMaster >= 0 && this.isMaster < 3) {
                    int[][] colXcolNen = {
                            {0xFB0410, 0xDDFD04},
                            {0xDDFD04, 0xFB0410},
                            {0x1004FD, 0xFB0410}
                    };
                    int s = 10;
                    Res.paintRectColor(g, this.x - wName / 2 - 8, this.y - 32 + n - 6 + horDy - 1, s, s, count, colXcolNen[this.isMaster][0], colXcolNen[this.isMaster][1]);
                    count += 3;
                    if (count > 46) {
                        count = 0;
                    }
                }
            }

            // The nation flag appears for non-boss characters outside their home nation, and
            // always for the main character.
            if (nationID > -1 && idBoss == -1 && (nationID != inCountry || ID == Canvas.gameScr.mainChar.ID)) {
                g.drawRegion(Res.imgNation, 0, nationID * 11, 11, 11, 0, this.x + wName / 2 + 9, this.y - 32 + n - 12 + horDy, 20);
            }

            // A server title name wins; without one a title is derived from the effect list.
            int idDanhHieu = -1;
            if (danhHieuTen == null) {
                idDanhHieu = SinhThai.danhHieuCua(listEffect);
            }
            if (danhHieuTen != null && !NhanTheGioi.bat()) {
                NhanTheGioi.danhHieuJ2me(g, danhHieuTen, danhHieuHiem, x, y - 42 + n + horDy - dyThanthu);
            }
            if (idDanhHieu >= 0) {
                SinhThai.veDanhHieu(g, x, y - 42 + n + horDy - dyThanthu, idDanhHieu);
            }
            // Colour code for NhanTheGioi: 2 self, 3 boss, 1 same nation, 4 other nation.
            int colorName;
            MainChar mainChar = Canvas.gameScr.mainChar;
            if (mainChar.ID == ID) {
                colorName = 2;
            } else if (idBoss != -1) {
                colorName = 3;
            } else if (mainChar.nationID == this.nationID) {
                colorName = 1;
            } else {
                colorName = 4;
            }
            // When NhanTheGioi does not draw the name, foreign players get colour font 4 three
            // pixels higher and everyone else the plain small font.
            if (!NhanTheGioi.nguoi(this, name, this.x + xx, y - 31 + n + horDy - dyThanthu, y, colorName, Canvas.gameScr.focusedActor == this)) {
                if (ID != Canvas.gameScr.mainChar.ID && nationID != Canvas.gameScr.mainChar.nationID && idBoss == -1) {
                    Font.smallFontColor[4].drawString(g, name, this.x + xx, y - 43 + n + horDy - dyThanthu, 2);
                } else {
                    Font.smallFont.drawString(g, name, this.x + xx, y - 40 + n + horDy - dyThanthu, 2);
                }
            }
            // The fight flag row is (pk - 14) * 10 in imgFlgPk, so pk values start at 14; killers
            // without pk use row 5. Without either flag the mark moves to the centre.
            int flagDx = isNo ? 5 : 0;
            int noDx = -5;
            if (pk > 0) {
                g.drawRegion(imgFlgPk, 0, (pk - 14) * 10, 11, 10, 0, this.x + flagDx, y - 41 + n + horDy, 33);
            } else if (killer <= 0 && !this.iskiller) {
                noDx = 0;
            } else {
                g.drawRegion(imgFlgPk, 0, 5 * 10, 11, 10, 0, this.x + flagDx, y - 41 + n + horDy, 33);
            }
            if (isNo) {
                Res.imgNo.drawFrame(countNo / 5, this.x + noDx, y - 41 + n + horDy - 2, 0, 33, g);
            }
            // countNo advances even when isNo is off, keeping the two-frame cycle going.
            countNo++;
            if (countNo >= 10) {
                countNo = 0;
            }
        }
        super.paintName(g);
    }

    /**
     * Returns the name lift for a drawable pokemon form, adding 55 percent of the mount's seat
     * height while riding; non-pokemon characters get 0.
     */
    public int dyHangTen() {
        if (pokeDex > 0 && PokeBody.coSprite(pokeDex, pokeShiny)) {
            int caoHinh = PokeBody.caoHinh(pokeDex, pokeShiny);
            if (caoHinh <= 0) {
                return 0;
            }
            return tinhDyTen(pokeThuDex > 0 && state != A_DEAD && PokeBody.coSprite(pokeThuDex, pokeThuShiny)
                    ? caoHinh + PokeBody.caoTrenChan(pokeThuDex, pokeThuShiny, 100) * 55 / 100 : caoHinh);
        }
        return 0;
    }

    /**
     * Mount-effect y offset for the current facing, 0 when typehorse is -1.
     */
    public int getdyParHorse() {
        if (typehorse != -1) {
            return dy_horse[typehorse][dir];
        }
        return 0;
    }

    /**
     * Part sheets hold 18 frames per animation group: DOWN uses 0..5, UP 6..11 and sideways
     * 12..17. Example: dir UP, frame 2 and Framebody 1 give 6 + 2 + 18 = 26.
     */
    public int getFrameBody() {
        int base;
        if (dir == 0) {
            base = frame;
        } else if (dir == 1) {
            base = dir * 6 + frame;
        } else {
            base = frame + 12;
        }
        return base + Framebody * 18;
    }

    public int getFrameLeg() {
        int base;
        if (dir == 0) {
            base = frame;
        } else if (dir == 1) {
            base = dir * 6 + frame;
        } else {
            base = frame + 12;
        }
        return base + frameLeg * 18;
    }

    public int getFramePP() {
        int base;
        if (dir == 0) {
            base = frame;
        } else if (dir == 1) {
            base = dir * 6 + frame;
        } else {
            base = frame + 12;
        }
        return base + framePP * 18;
    }

    public int getFrameHair() {
        int base;
        if (dir == 0) {
            base = frame;
        } else if (dir == 1) {
            base = dir * 6 + frame;
        } else {
            base = frame + 12;
        }
        return base + FrameHair * 18;
    }

    public int getFrameWP() {
        int base;
        if (dir == 0) {
            base = frame;
        } else if (dir == 1) {
            base = dir * 6 + frame;
        } else {
            base = frame + 12;
        }
        return base + FrameWP * 18;
    }

    /**
     * Every fifth tick the weapon effect advances one 18-frame group; facing RIGHT passes 2 as the
     * last paint argument, other facings 0.
     */
    public void paintVK(Graphics g, int dyOffset) {
        byte hor = getHorse();
        if (GameData.imgHorse == null) {
            hor = -1;
        }
        DataSkillEff dt = getPartEff(idWeapon);
        if (dt != null && Canvas.gameTick % 5 == 0) {
            int sizelen = dt.listFrame.size() / 18;
            FrameWP = (byte) ((FrameWP + 1) % (sizelen == 0 ? 1 : sizelen));
        }
        if (dt != null) {
            dt.paintTopHorse(g, x + (hor != -1 ? dxr[hor][dir][ifHorse] : 0) + getdxHorse(),
                    y + (hor != -1 ? dyb[hor][dir] : 0) + getdyParHorse() + dyOffset, getFrameWP(),
                    dir == 3 ? 2 : 0);
            dt.paintBottomHorse(g, x + (hor != -1 ? dxr[hor][dir][ifHorse] : 0) + getdxHorse(),
                    y + (hor != -1 ? dyb[hor][dir] : 0) + getdyParHorse() + dyOffset, getFrameWP(),
                    dir == 3 ? 2 : 0);
        }
    }

    /**
     * Hair advances every sixth tick; with a mount effect the animal offsets are replaced by the
     * mount offset.
     */
    public void paintHair(Graphics g, int dyOffset) {
        getHorse();
        Vector imgHorse = GameData.imgHorse;
        DataSkillEff dt = getPartEff(idHair);
        if (dt != null && Canvas.gameTick % 6 == 0) {
            int sizelen = dt.listFrame.size() / 18;
            FrameHair = (byte) ((FrameHair + 1) % (sizelen == 0 ? 1 : sizelen));
        }
        if (dt != null) {
            dt.paintTopHorse(g, x + (idhorse != -1 ? 0 : getDxAnimal(2, dir, anmFly)) + getdxHorse(),
                    y + (idhorse != -1 ? 0 : getDyAnimal(2, dir, anmFly)) + getdyParHorse() + dyOffset, getFrameHair(),
                    dir == 3 ? 2 : 0);
            dt.paintBottomHorse(g, x + (idhorse != -1 ? 0 : getDxAnimal(2, dir, anmFly)) + getdxHorse(),
                    y + (idhorse != -1 ? 0 : getDyAnimal(2, dir, anmFly)) + getdyParHorse() + dyOffset, getFrameHair(),
                    dir == 3 ? 2 : 0);
        }
    }

    /**
     * Draws both halves of the mount effect at the character's feet using getFrameHorse.
     */
    public void paintMount(Graphics g, int dyOffset) {
        DataSkillEff dt = getPartEff(idhorse);
        if (dt != null) {
            dt.paintTopHorse(g, x, y, getFrameHorse(), dir == 3 ? 2 : 0);
            dt.paintBottomHorse(g, x, y, getFrameHorse(), dir == 3 ? 2 : 0);
        }
    }

    /**
     * Body effect frames advance every sixth tick, as for hair and legs.
     */
    public void paintBody(Graphics g, int dyOffset) {
        getHorse();
        Vector imgHorse = GameData.imgHorse;
        DataSkillEff dt = getPartEff(idBody);
        if (dt != null && Canvas.gameTick % 6 == 0) {
            int sizelen = dt.listFrame.size() / 18;
            Framebody = (byte) ((Framebody + 1) % (sizelen == 0 ? 1 : sizelen));
        }
        if (dt != null) {
            dt.paintTopHorse(g, getdxHorse() + x + (idhorse != -1 ? 0 : getDxAnimal(1, dir, anmFly)),
                    y + (idhorse != -1 ? 0 : getDyAnimal(1, dir, anmFly)) + getdyParHorse() + dyOffset, getFrameBody(),
                    dir == 3 ? 2 : 0);
            dt.paintBottomHorse(g, getdxHorse() + x + (idhorse != -1 ? 0 : getDxAnimal(1, dir, anmFly)),
                    y + (idhorse != -1 ? 0 : getDyAnimal(1, dir, anmFly)) + getdyParHorse() + dyOffset, getFrameBody(),
                    dir == 3 ? 2 : 0);
        }
    }

    public void paintLeg(Graphics g, int dyOffset) {
        getHorse();
        Vector imgHorse = GameData.imgHorse;
        DataSkillEff dt = getPartEff(idLeg);
        if (dt != null && Canvas.gameTick % 6 == 0) {
            int sizelen = dt.listFrame.size() / 18;
            frameLeg = (byte) ((frameLeg + 1) % (sizelen == 0 ? 1 : sizelen));
        }
        if (dt != null) {
            dt.paintTopHorse(g, x + (idhorse != -1 ? 0 : getDxAnimal(0, dir, anmFly)) + getdxHorse(),
                    y + (idhorse != -1 ? 0 : getDyAnimal(0, dir, anmFly)) + getdyParHorse() + dyOffset, getFrameLeg(),
                    dir == 3 ? 2 : 0);
            dt.paintBottomHorse(g, x + (idhorse != -1 ? 0 : getDxAnimal(0, dir, anmFly)) + getdxHorse(),
                    y + (idhorse != -1 ? 0 : getDyAnimal(0, dir, anmFly)) + getdyParHorse() + dyOffset, getFrameLeg(),
                    dir == 3 ? 2 : 0);
        }
    }

    /**
     * The coat animates slower, every tenth tick.
     */
    public void paintPP(Graphics g, int dyOffset) {
        getHorse();
        Vector imgHorse = GameData.imgHorse;
        DataSkillEff dt = getPartEff(idPhiPhong);
        if (dt != null && Canvas.gameTick % 10 == 0) {
            int sizelen = dt.listFrame.size() / 18;
            framePP = (byte) ((framePP + 1) % (sizelen == 0 ? 1 : sizelen));
        }
        if (dt != null) {
            dt.paintTopHorse(g, x + (idhorse != -1 ? 0 : getDxAnimal(4, dir, anmFly)) + getdxHorse(),
                    y + (idhorse != -1 ? 0 : getDyAnimal(4, dir, anmFly)) + getdyParHorse() + dyOffset, getFramePP(),
                    dir == 3 ? 2 : 0);
            dt.paintBottomHorse(g, x + (idhorse != -1 ? 0 : getDxAnimal(4, dir, anmFly)) + getdxHorse(),
                    y + (idhorse != -1 ? 0 : getDyAnimal(4, dir, anmFly)) + getdyParHorse() + dyOffset, getFramePP(),
                    dir == 3 ? 2 : 0);
        }
    }

    /**
     * A weapon effect id takes over completely; otherwise only weapon types 3..7 draw a classic
     * weapon from splash row weaponType - 3.
     */
    private void paintWeapon(Graphics g, int dyOffset) {
        if (idWeapon != -1) {
            paintVK(g, dyOffset);
            return;
        }
        int splashType = weaponType - 3;
        if (splashType >= 0 && splashType < 5) {
            byte hor = getHorse();
            if (GameData.imgHorse == null) {
                hor = -1;
            }
            byte wpClazz = this.clazz;
            byte wpIndex = this.weaponIndex;
            // A weapon override draws with class 1 tables at column 4; isDoing forces class 3 and
            // style 0 and wins over the override.
            if (idModel[4] > -1) {
                splashType = 1;
                wpClazz = 1;
                wpIndex = 0;
            }
            if (isDoing) {
                splashType = 3;
                wpClazz = 3;
                wpIndex = 0;
            }
            // Outside attacks the idle splash row 0 is used.
            byte skillType = skill_type[wpClazz][currentSkillType];
            if (state != A_ATTACK) {
                skillType = 0;
            }
            if (weapon_frame >= 0 && splashType >= 0) {
                WPSplashInfo info = Res.wpSplashInfos[splashType][skillType];
                // Missing splash data is requested and the weapon is skipped this frame.
                if (info == null) {
                    Res.GetWPSplashInfo(splashType, skillType);
                    return;
                }
                int style = this.weaponStyle;
                if (idModel[4] > -1 && !isDoing) {
                    style = idModel[4];
                }
                if (isDoing) {
                    style = 0;
                }
                // Idle weapons only use frames 0 and 1; the source region is read from the class
                // tables at dir + column * 4.
                if (state != A_ATTACK) {
                    if (weapon_frame > 1) {
                        weapon_frame = 0;
                    }
                    if (weapon_frame < 0) {
                        weapon_frame = 0;
                    }
                    if (style != -1 && Res.loadImgWeaPone(wpClazz, style, wpIndex) != null) {
                        WeaponInfo wpInfo = Res.loadImgWeaPone(wpClazz, style, wpIndex);
                        int column = idModel[4] > -1 && !isDoing ? 4 : style;
                        int offset = column * 4;
                        g.drawRegion(wpInfo.img, pWeapone[wpClazz][dir + offset], 0, sw[wpClazz][dir + offset], hwp[wpClazz],
                                tWeapone[wpClazz][dir],
                                x + dwx[wpClazz][dir + offset] + info.PF_X[dir][weapon_frame]
                                        + (hor != -1 ? dxr[hor][dir][ifHorse] : 0) + getdxHorse(),
                                dyOffset + y + dwy[wpClazz][dir + offset] + info.PF_Y[dir][weapon_frame]
                                        + (dir == 2 && weapon_frame == 1 ? fixY[wpClazz] : 0) + z
                                        + (hor != -1 ? dyb[hor][dir] : 0)
                                        - (dir != 1 || anmFly != 1 ? 0 : 5) + dy + getdyParHorse(), 0);
                    }
                } else {
                    // During attacks the splash row is reloaded for the equipped weaponType, so
                    // the frame offsets follow the actual weapon.
                    if (!isDoing) {
                        int attackType = this.weaponType - 3;
                        byte attackSkillType = skill_type[wpClazz][currentSkillType];
                        wpClazz = this.clazz;
                        info = Res.wpSplashInfos[attackType][attackSkillType];
                        if (info == null) {
                            Res.GetWPSplashInfo(attackType, attackSkillType);
                            return;
                        }
                    }
                    // Frames past the splash data for this direction, or a missing image, draw
                    // nothing.
                    if (weapon_frame < info.P0_X[dir].length && info.image != null) {
                        g.drawRegion(info.image, info.P0_X[dir][weapon_frame],
                                info.P0_Y[dir][weapon_frame], info.PF_W[dir][weapon_frame],
                                info.PF_H[dir][weapon_frame], 0,
                                x + info.PF_X[dir][weapon_frame]
                                        + (hor != -1 ? dxr[hor][dir][ifHorse] : 0),
                                dyOffset + y + info.PF_Y[dir][weapon_frame] + z
                                        + (hor != -1 ? dyb[hor][dir] : 0) + dy, 0);
                    }
                }
                // Weapon glow shows outside attacks for weapon styles above 1, with rows 1..3 for
                // styles 2..4 and higher styles clamped to row 3; idLight steps every second tick.
                if (state == A_STAND || state == A_RUN || state == A_COME_HOME) {
                    int styleWeapon = getStyleWeapon();
                    if (Canvas.gameTick % 2 == 0) {
                        idLight = (idLight + 1) % lightFrame.length;
                    }
                    if (styleWeapon > 1) {
                        int lightRow = styleWeapon - 1;
                        paintEffectVukhi(g, lightRow <= 3 ? lightRow : 3, info, wpClazz);
                    }
                }
            }
        }
    }

    /**
     * Each glow row spans 28 px and holds four 7x7 cells; the glow sits 9 px lower on foot than
     * mounted.
     */
    private void paintEffectVukhi(Graphics g, int row, WPSplashInfo info, int wpClazz) {
        int lightDy = getHorse() != -1 && GameData.imgHorse != null ? 0 : 9;
        g.drawRegion(imgLight, 0, row * 28 + lightFrame[idLight] * 7, 7, 7, 0, x + countX[wpClazz][dir],
                y + 5 + lightDy + info.PF_Y[dir][weapon_frame] + countY[wpClazz][dir] + dy, 0);
    }

    /**
     * Falls back to the classic parts when no pokemon still can be drawn. Animated icon strips
     * stack nFrame frames vertically and advance every fifth tick, so nFramePP, nFrameAVT and
     * nFrameWP must be non-zero when their image ids are set, and a full avatar image hides leg,
     * body, head and hat.
     */
    public void paintAvatar(Graphics g, short ax, short ay) {
        if (!paintPokemonTinh(g, ax, ay)) {
            short leg = this.legStyle;
            short body = this.bodyStyle;
            short hat = this.hatStyle;
            short coat = this.coatStyle;
            short head = idModel[0];
            if (head == -1) {
                head = currentHead;
            }
            if (idModel[1] != -1) {
                hat = idModel[1];
            }
            if (idModel[2] != -1) {
                body = idModel[2];
            }
            if (idModel[3] != -1) {
                leg = idModel[3];
            }
            if (coat != -1) {
                if (idImgPP == -1) {
                    Res.getCharPartInfo(4, coat).paintAvatar(g, ax, ay, frame);
                } else {
                    ImageIcon icon = GameData.getImgIcon(idImgPP);
                    if (icon != null && icon.img != null) {
                        if (Canvas.gameTick % 5 == 0) {
                            ppAvartar = (byte) ((ppAvartar + 1) % nFramePP);
                        }
                        int frameHeight = icon.img.getHeight() / nFramePP;
                        g.drawRegion(icon.img, 0, ppAvartar * frameHeight, icon.img.getWidth(),
                                icon.img.getHeight() / nFramePP, 0, ax + Dx_Dy_PP[0][indexPP], ay + Dx_Dy_PP[1][indexPP], 0);
                    }
                }
            }
            if (leg != -1 && idImgAVT == -1) {
                Res.getCharPartInfo(0, leg).paintAvatar(g, ax, ay, frame);
            }
            if (body != -1 && idImgAVT == -1) {
                Res.getCharPartInfo(1, body).paintAvatar(g, ax, ay, frame);
            }
            if (head != -1 && idImgAVT == -1) {
                Res.getCharPartInfo(2, head).paintAvatar(g, ax, ay, frame);
            }
            if (hat != -1 && idImgAVT == -1) {
                Res.getCharPartInfo(3, hat).paintAvatar(g, ax, ay, frame);
            }
            if (idImgAVT != -1) {
                ImageIcon icon = GameData.getImgIcon(idImgAVT);
                if (icon != null && icon.img != null) {
                    if (Canvas.gameTick % 5 == 0) {
                        AVT = (byte) ((AVT + 1) % nFrameAVT);
                    }
                    g.drawRegion(icon.img, 0, icon.img.getHeight() / nFrameAVT * AVT, icon.img.getWidth(),
                            icon.img.getHeight() / nFrameAVT, 0, Dx_Dy_AVT[0][indexAVT] + ax, ay + Dx_Dy_AVT[1][indexAVT], 0);
                }
            }
            if (weaponType != -1 && weaponStyle != -1 && idImageWeapon == -1) {
                if (imgWpa != null) {
                    g.drawImage(imgWpa, dxWear + ax, dyWear + ay, 0);
                }
            }
            if (idImageWeapon != -1) {
                ImageIcon icon = GameData.getImgIcon(idImageWeapon);
                if (icon != null && icon.img != null) {
                    if (Canvas.gameTick % 5 == 0) {
                        wpAvartar = (byte) ((wpAvartar + 1) % nFrameWP);
                    }
                    g.drawRegion(icon.img, 0, icon.img.getHeight() / nFrameWP * wpAvartar, icon.img.getWidth(),
                            icon.img.getHeight() / nFrameWP, 0, Dx_Dy_WP[0][typeWeapon] + ax, ay + Dx_Dy_WP[1][typeWeapon], 0);
                }
            }
        }
    }

    /**
     * isDoing always plays skill 0's animation, and PokeHieuUng may substitute its own; the
     * cooldown is stored under the skill type using the learnt level at index skillID.
     */
    public void setCurrentSkillByID(byte skillID) {
        this.currentSkillType = skillID;
        if (this.isDoing) {
            currentSkillAnimate = SkillManager.getSkillAnimate(0, clazz);
        } else {
            currentSkillAnimate = SkillManager.getSkillAnimate(currentSkillType, clazz);
        }
        SkillAnimate lx = PokeHieuUng.layChieu(this, this.isDoing ? 0 : this.currentSkillType);
        if (lx != null) {
            currentSkillAnimate = lx;
        }
        coolDownSkill[currentSkillType] = SkillManager.getSkillCooldown(currentSkillType, clazz, skillLevelLearnt[skillID]);
    }

    /**
     * Encodes type and learnt level as type * 10 + level: type 3 at level 2 gives 32.
     */
    public byte getSkillIDFromType(byte type) {
        return (byte) (type * 10 + skillLevelLearnt[type]);
    }

    /**
     * Only a PS with buff slot 3 active absorbs damage: dameOrg times the slot's percentage over
     * 100, capped at current mp. Example: 200 at 30 percent gives 60, reduced to 40 when mp is 40.
     */
    @Override
    public int checkMagicShield(int dameOrg) {
        if (this.clazz == PS && buffType[3] != -1) {
            int dame = dameOrg * SkillManager.SKILL_DAM_PERCENT[clazz][7][lvBuff[3]] / 100;
            if (dame > mp) {
                return mp;
            }
            return dame;
        }
        return 0;
    }

    /**
     * setCurrentSkillByID must run first so currentSkillAnimate exists before setLvSkill; the cast
     * time is stored per skill type and the animation counters reset so the skill starts from its
     * first frame.
     */
    public void startAttack(LiveActor target, AttackResult attackRS, byte skillId, byte skillRsLv) {
        this.setCurrentSkillByID(skillId);
        this.currentSkillAnimate.setLvSkill(skillRsLv);
        this.attackTarget = target;
        timeLastUseSkills[currentSkillType] = System.currentTimeMillis();
        this.state = A_ATTACK;
        this.attkPower = 0;
        // attkPower is zeroed before getHitCount and set only afterwards.
        currentSkillAnimate.getHitCount();
        // The hit result is stored for the skill animation to show when it lands.
        this.attkPower = attackRS.dam;
        this.attkEffect = attackRS.effect;
        this.p3 = 0;
        this.p2 = 0;
        this.p1 = 0;
    }

    @Override
    public void setPosTo(short x, short y) {
        this.moveTo(x, y);
    }

    /**
     * Death clears poison, resets its 36-second budget and drops all skill effects.
     */
    @Override
    public void actorDie() {
        this.hp = 0;
        this.timeOutPoinson = 0;
        this.tDelay = 0;
        this.totalTime = 36;
        this.state = A_DEAD;
        poinson = 0;
        Vec_Effect_Skill.removeAllElements();
        effSkill.removeAllElements();
    }

    /**
     * Every tDelay seconds poison takes poinson hp and spends tDelay from totalTime, ending when
     * it reaches exactly 0: tDelay 3 gives twelve hits over 36 seconds. Poison never kills: hp at
     * 0 or below on a living character is set to 1 and the poison stops.
     */
    @Override
    public void updatePoison() {
        if (System.currentTimeMillis() - timeOutPoinson >= tDelay * 1000 && tDelay > 0) {
            this.hp = this.hp - poinson;
            this.totalTime -= tDelay;
            this.timeOutPoinson = System.currentTimeMillis();
            if (totalTime == 0) {
                tDelay = 0;
                totalTime = 36;
            }
            if (hp <= 0 && this.state != A_DEAD) {
                hp = 1;
                poinson = 0;
                tDelay = 0;
                totalTime = 36;
            }
        }
    }

    /**
     * 0 when leg or body is missing, 2 when only the head is missing, 1 for a full set; update
     * re-requests character info while this is not 1.
     */
    public int fullSet() {
        if (legStyle != -1 && bodyStyle != -1) {
            if (currentHead == -1) {
                return 2;
            }
        } else {
            return 0;
        }
        return 1;
    }

    /**
     * Draws eight columns 45 degrees apart and highlights one, moving the highlight one step per
     * call.
     */
    public void paintEff(Graphics g, int cX, int cY) {
        for (int i = 0; i < 8; i++) {
            Util.paintColumColor(g, cX, cY, 9, 193, 10, 100, 25, 1, 1, 1, 2, i * 45, 30);
            if (idColor == i) {
                Util.paintColumColor(g, cX, cY, 9, 228, 198, 34, 25, 1, 1, 1, 2, i * 45, 30);
            }
        }
        idColor++;
        idColor = idColor % 8;
    }

    /**
     * Only characters inside the camera window are drawn; the bottom margin extends 30 px past the
     * screen since sprites rise above y.
     */
    @Override
    public boolean isPaint() {
        if (this.x < GameScr.cmx || this.x > GameScr.cmx + Canvas.w) {
            return false;
        }
        if (this.y < GameScr.cmy || this.y > GameScr.cmy + Canvas.h + 30) {
            return false;
        }
        return true;
    }

    /**
     * Returns variant 0 when not facing UP on frames below 4 and variant 1 otherwise.
     */
    public byte[] getOrderPaint(int idDirt, int idFly) {
        int dx;

        dx = idDirt != UP && frame < 4 ? 1 : 0;
        return ORDER_PAINT[1 ^ dx][idDirt];
    }

    /**
     * Mount effect frames come in groups of 21, seven per facing: DOWN from 0, UP from 7 and
     * sideways from 14, plus Fhorse.
     */
    public int getFrameHorse() {
        if (this.dir == 0) {
            return Fhorse + frameThuCuoi * 21;
        } else if (this.dir == 1) {
            return Fhorse + 7 + frameThuCuoi * 21;
        } else {
            return Fhorse + 14 + frameThuCuoi * 21;
        }
    }

    /**
     * True only when body, leg and head styles are all set.
     */
    public boolean canPaint() {
        if (this.bodyStyle == -1 || this.legStyle == -1 || this.currentHead == -1) {
            return false;
        }
        return true;
    }

    /**
     * Resolves a layer to its style with idModel overrides; legs vanish on a classic horse, and
     * layer 3 writes the hat override back into hatStyle. Animal forms and unset parts return -1.
     */
    public int getIdPartPaint(int layer) {
        if (!isLoadAnimalOk()) {
            if (layer == 1) {
                if (bodyStyle != -1) {
                    if (idModel[2] != -1) {
                        return idModel[2];
                    }
                    return bodyStyle;
                }
            } else if (layer == 0) {
                byte hor = getHorse();
                if (legStyle != -1 && hor == -1) {
                    if (idModel[3] != -1) {
                        return idModel[3];
                    }
                    return legStyle;
                }
            } else if (layer == 2) {
                if (currentHead != -1) {
                    if (idModel[0] != -1) {
                        return idModel[0];
                    }
                    return currentHead;
                }
            } else if (layer == 3) {
                if (idModel[1] != -1) {
                    this.hatStyle = idModel[1];
                }
                if (hatStyle != -1) {
                    if (idModel[1] != -1) {
                        return idModel[1];
                    }
                    return hatStyle;
                }
            } else if (layer == 4) {
                if (coatStyle > -1) {
                    return coatStyle;
                }
            }
        }
        return -1;
    }

    /**
     * A mount effect uses its own y offset; a classic horse uses the DOWN body shift plus z;
     * otherwise 0.
     */
    public int getDyAnimalEff(int layer, int dir, int fly) {
        if (idhorse != -1) {
            return getdyParHorse();
        }
        int hor = getHorse();
        if (hor != -1) {
            return this.z + dyb[hor][0];
        }
        return 0;
    }

    /**
     * y offset for a layer: legs use z plus dy; body, head, hat and coat add the classic horse
     * shift and gait bob, and flying facing UP lifts body, head and hat 5 px more.
     */
    public int getDyAnimal(int layer, int dir, int fly) {
        if (idhorse != -1) {
            return getdyParHorse();
        }
        int hor = getHorse();
        switch (layer) {
            case 0:
                return this.z + this.dy;
            case 1:
                if (hor > -1) {
                    if (fly != 0 && dir < 2) {
                        return this.z + (dyb[hor][dir] - (dir == UP ? 5 : 0)) + dyr[hor][dir][ifHorse] + this.dy;
                    }
                    return this.z + dyb[hor][dir] + dyr[hor][dir][ifHorse] + this.dy;
                }
                return this.z + this.dy;
            case 2:
                return this.z + (hor != -1 ? dyb[hor][dir] - (dir != UP || anmFly != 1 ? 0 : 5) + dyr[hor][dir][ifHorse] : 0) + this.dy;
            case 3:
                return this.z + (hor != -1 ? dyb[hor][dir] + dyr[hor][dir][ifHorse] : 0) - (dir != UP || anmFly != 1 ? 0 : 5) + this.dy;
            case 4:
                return this.z + (hor != -1 ? dyb[hor][dir] + dyr[hor][dir][ifHorse] : 0) + this.dy;
        }
        return 0;
    }

    /**
     * Mount-effect x offset for the current facing, 0 when typehorse is -1.
     */
    public int getdxHorse() {
        if (typehorse != -1) {
            return dx_horse[typehorse][this.dir];
        }
        return 0;
    }

    /**
     * x offset for a layer: on a classic horse the body only shifts when facing sideways, head,
     * hat and coat always follow the gait, and legs never shift.
     */
    public int getDxAnimal(int layer, int dir, int fly) {
        if (idhorse != -1) {
            return getdxHorse();
        }
        int hor = getHorse();
        switch (layer) {
            case 1:
                if (hor > -1 && dir > 1) {
                    return dxr[hor][dir][ifHorse];
                }
                return 0;
            case 2:
                if (hor != -1) {
                    return dxr[hor][dir][ifHorse];
                }
                return 0;
            case 3:
                if (hor != -1) {
                    return dxr[hor][dir][ifHorse];
                }
                return 0;
            case 4:
                if (hor != -1) {
                    return dxr[hor][dir][ifHorse];
                }
                return 0;
        }
        return 0;
    }

    /**
     * Name lift from sprite height: 40 minus the larger of 14 and height + 9. Height 30 gives 1,
     * height 3 gives 26.
     */
    public static int tinhDyTen(int caoHinh) {
        int nameHeight = caoHinh + 9;
        return 40 - (nameHeight < 14 ? 14 : nameHeight);
    }

    public boolean getAllItemQuest(int id) {
        return false;
    }

    /**
     * True for 8..11, 66, 245, 157 and 158, the same set haveItemImbue scans for.
     */
    public boolean isLKD(int id) {
        return id == 8 || id == 9 || id == 10 || id == 11 || id == 66 || id == 245 || id == 157 || id == 158;
    }

    @Override
    public boolean isPlayer() {
        return true;
    }
}
