package game.model;

import effect.DynamicEffect;

import game.model.skill.SkillAnimate;
import game.pokemon.BangLoai;
import game.pokemon.NhanQuai;
import game.pokemon.PokeBody;
import game.render.Res;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A map monster. States: 0 idle, 2 walking, 3 attacking, 4 hit, 5 dying, 6 chasing target, 7
 * going home, 8 waiting to revive. A monster kind or a monster of its own can be drawn as a
 * creature (paintPokemon).
 */
public class Monster extends LiveActor {

    /**
     * REAL_FRAME[moveType][dir][frame] gives the sheet row (value % 4) and the mirror flag (value
     * / 4) for frames 0 stand, 1 walk, 2 attack, 3 dead; only facing right is mirrored.
     */
    private static final byte[][] FRAME_HUONG = {{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {4, 5, 6, 7}};
    /**
     * Every move type shares one array, so changing a row changes it for all of them.
     */
    public static byte[][][] REAL_FRAME = {FRAME_HUONG, FRAME_HUONG, FRAME_HUONG, FRAME_HUONG, FRAME_HUONG};
    /**
     * Column of each element (he) in Res.imgNguHanh.
     */
    public static byte[] nh = {0, 1, 2, 3, 4};

    public short monster_type;
    public int p1, p2, p3;
    public LiveActor attackTarget, target;
    public int targethplost;
    public int eff;
    public SkillAnimate currentSkillAnimate;
    public short xTo, yTo;
    public int vx, vy;
    public int range, rangestop;
    public int timeWait, timeLimit;
    public long timeCreate, timeGetInfo, timeRevive, timeBeginDie;
    public boolean isDied, isSetInfo, getMonsterTemplate, isTarget;
    /**
     * -100 means no earlier direction yet.
     */
    public short lastDir = -100;
    /**
     * ID of the character this monster follows, -1 when it roams around its spawn point.
     */
    public int idChar = -1;
    /**
     * Cached label: nhan is built from nhanTen and nhanLv.
     */
    public String nhan, nhanTen;
    public int nhanLv;
    /**
     * Creature of this very monster (0 for none), its ring rank, and the sprite variant flag.
     */
    public int pokeDexRieng, pokeBac;
    private boolean bayRieng;

    public boolean isMonster() {
        return true;
    }

    public String getDisplayName() {
        // The creature's name comes first, then the template name, otherwise "".
        int dex = dexVe();
        String ten = dex > 0 ? BangLoai.ten(dex) : "";
        if (ten.length() == 0 && Res.monsterTemplates != null && Res.monsterTemplates[monster_type] != null
                && Res.monsterTemplates[monster_type].name != null) {
            ten = Res.monsterTemplates[monster_type].name;
        }
        return ten;
    }

    public void update() {
        // Dynamic buffs are updated before the base update.
        updateDynamicBuff();
        super.update();
        // Shown hp drops to realHP when the sync countdown ends, never rises, and 0 means hit down.
        if (realHPSyncTime > 0 && --realHPSyncTime == 0) {
            // For example, with hp 500: realHP 300 sets hp to 300; realHP 600 leaves 500; realHP
            // -20 becomes 0, so hp is 0 and the state is 4.
            if (realHP < 0) {
                realHP = 0;
            }
            if (hp > realHP || realHP == 0) {
                hp = realHP;
            }
            if (hp == 0) {
                state = 4;
            }
        }
        // Only state 2 moves, and never while frozen.
        if (state == 2 && !isFreeze) {
            move();
        }
    }

    public void paintName(Graphics g) {
        NhanQuai.ve(g, this);
        super.paintName(g);
    }

    public void setPosTo(short x, short y) {
        xTo = x;
        yTo = y;
        // Only the idle and walking states switch; attacking or dying keep their state, though the
        // target is still stored.
        if (state == 0 || state == 2) {
            state = (byte) (this.x == x && this.y == y ? 0 : 2);
        }
    }

    /**
     * One walking step: a roaming monster keeps its velocity until its walk time is up, any other
     * walks to (xTo, yTo).
     */
    public void move() {
        // Only a roaming monster that is already moving keeps its velocity; any other walks to
        // xTo, yTo.
        if (idChar == -1 && (vx != 0 || vy != 0)) {
            x += vx;
            y += vy;
            // The count is incremented first, so a timeLimit of 10 gives 11 steps. The next limit
            // comes from Res.random(10, 20).
            if (++timeWait > timeLimit) {
                vx = vy = 0;
                timeWait = 0;
                timeLimit = Res.random(10, 20);
                state = 0;
                lastDir = dir;
            }
        } else {
            setMove(xTo, yTo);
        }
    }

    /**
     * Steps toward (tx, ty) by speed on the longer axis, facing the way it goes; on arrival the
     * monster stands.
     */
    public void setMove(int tx, int ty) {
        int kx = tx - x, ky = ty - y;
        // A speed of 0 or less makes the whole distance one step, so the monster arrives at once.
        int buoc = speed > 0 ? speed : Math.max(Math.abs(kx), Math.abs(ky));
        // For example, from (0,0) to (10,3) at speed 4, x goes to 4 and then 8. Then both gaps are
        // at most 4, so it snaps exactly onto the target.
        if (Math.abs(kx) <= buoc && Math.abs(ky) <= buoc) {
            x = (short) tx;
            y = (short) ty;
            vx = vy = 0;
            state = 0;
            lastDir = dir;
        } else if (Math.abs(kx) >= Math.abs(ky)) {
            x += kx > 0 ? buoc : -buoc;
            dir = kx > 0 ? Char.RIGHT : Char.LEFT;
        } else {
            y += ky > 0 ? buoc : -buoc;
            dir = ky > 0 ? Char.DOWN : Char.UP;
        }
    }

    /**
     * The point to chase a target to: beside it, rangestop away on the side the monster comes from.
     */
    public int[] diemDuoi(LiveActor t) {
        // For example, with rangestop 20 and the target at x 100: a monster at x 80 aims for 80,
        // one at x 100 or more aims for 120. y is the target's.
        return new int[] {t.x + (x < t.x ? -rangestop : rangestop), t.y};
    }

    public void setInfo(MonsterInfo mi) {
        // hp and realHP are set together so the next sync does not lower hp.
        hp = realHP = mi.hp;
        maxhp = mi.maxhp;
        level = mi.level;
        he = mi.he;
        isSetInfo = true;
    }

    /**
     * Attacks the first target, which loses its damAttack.
     */
    public void startAttack(Vector targets, byte skill) {
        // Only the first target is used; an empty Vector throws here.
        attackTarget = (LiveActor) targets.elementAt(0);
        targethplost = attackTarget.damAttack;
        state = 3;
        // p1, p2 and p3 restart from 0 for each attack.
        p1 = p2 = p3 = 0;
    }

    /**
     * Gives this monster a creature of its own (sprite 0 or less removes it).
     */
    public void datLoaiRieng(int sprite, boolean bay, int bac) {
        pokeDexRieng = sprite;
        bayRieng = bay;
        pokeBac = bac;
    }

    /**
     * Creature dex this monster is drawn as, 0 for none.
     */
    public int dexVe() {
        // A creature of the monster's own wins over its template.
        if (pokeDexRieng > 0) {
            return pokeDexRieng;
        }
        // The template supplies a dex only when laPokemon says it is a creature.
        return MonsterTemplate.laPokemon(monster_type) ? MonsterTemplate.pokeDex[monster_type] : 0;
    }

    public boolean shinyVe() {
        if (pokeDexRieng > 0) {
            return bayRieng;
        }
        return MonsterTemplate.laPokemon(monster_type) && MonsterTemplate.pokeShiny[monster_type];
    }

    /**
     * Size of the creature drawn, in percent.
     */
    public int tiLeVe() {
        // A monster's own creature is always drawn at 100%, and so is a template size of 0 or
        // less.
        int tiLe = pokeDexRieng <= 0 && MonsterTemplate.laPokemon(monster_type) ? MonsterTemplate.pokeTiLe[monster_type] : 0;
        return tiLe > 0 ? tiLe : 100;
    }

    public boolean laPokemonVe() {
        return dexVe() > 0;
    }

    /**
     * Draws the monster as its creature, with its effects; false when it has none, so the caller
     * draws the monster sprite instead.
     */
    public boolean paintPokemon(Graphics g) {
        int dex = dexVe();
        boolean shiny = shinyVe();
        // With no sprite for this dex and shiny, false lets the caller draw the plain monster.
        if (dex <= 0 || !PokeBody.coSprite(dex, shiny)) {
            return false;
        }
        int tiLe = tiLeVe();
        int dongTac;
        // The test order sets the priority: dead over attack, attack over hit, hit over walking,
        // else standing.
        if (hp <= 0 || state == 5 || state == 8) {
            dongTac = 5;
        } else if (state == 3) {
            dongTac = 2;
        } else if (state == 4 || pokeDangTrungDon()) {
            dongTac = 4;
        } else if (state == 2 || state == 6 || state == 7) {
            dongTac = 1;
        } else {
            dongTac = 0;
        }
        // Bottom effects go under the shadow and body, top effects over them.
        for (int i = 0; i < dynamicEffBottom.size(); i++) {
            ((DynamicEffect) dynamicEffBottom.elementAt(i)).paint(g, x, y);
        }
        g.drawImage(Res.imgShadow, x, y - 2, 3);
        PokeBody.paint(g, dex, shiny, x + vangx + pokeLac(), y + vangy + z + dy, dir, dongTac,
                pokeTickTrongDongTac(dongTac), tiLe, pokeChop() ? 230 : 0);
        // Hit height follows the sprite but is never under 32.
        height = (short) Math.max(32, PokeBody.caoTrenChan(dex, shiny, tiLe) + 6);
        for (int i = 0; i < dynamicEffTop.size(); i++) {
            ((DynamicEffect) dynamicEffTop.elementAt(i)).paint(g, x, y);
        }
        paintEffSkill(g);
        return true;
    }
}
