/*
 * Builds every skill table once, in a static initializer, from formulas rather than stored data,
 * then answers lookups for damage, PP cost, cooldown, range and animation. In every formula the
 * branch is chosen by BangChieu.laBuff(class, skill): buff skills and attack skills follow
 * different curves. Skill 0 is treated as the basic attack by the PP, cooldown and range lookups.
 * Class indexes SKILL_NAME (taken from PokeChieu.TEN), so the class count and the skills per class
 * come from that table.
 */
package game.model.skill;

import game.model.Char;
import game.model.skill.complete.Skill_Bulbasaur_Type1;
import game.model.skill.complete.Skill_Bulbasaur_Type2;
import game.model.skill.complete.Skill_Bulbasaur_Type3;
import game.model.skill.complete.Skill_Bulbasaur_Type4;
import game.model.skill.complete.Skill_Bulbasaur_TypeAEO;
import game.model.skill.complete.Skill_Charmander_Type1;
import game.model.skill.complete.Skill_Charmander_Type2;
import game.model.skill.complete.Skill_Charmander_Type4;
import game.model.skill.complete.Skill_Charmander_TypeAEO;
import game.model.skill.complete.Skill_DanhThuong;
import game.model.skill.complete.Skill_Eevee_Type1;
import game.model.skill.complete.Skill_Eevee_Type2;
import game.model.skill.complete.Skill_Eevee_Type3;
import game.model.skill.complete.Skill_Eevee_Type4;
import game.model.skill.complete.Skill_Eevee_TypeAEO;
import game.model.skill.complete.Skill_Pichu_Type0;
import game.model.skill.complete.Skill_Pichu_Type1;
import game.model.skill.complete.Skill_Pichu_Type2;
import game.model.skill.complete.Skill_Pichu_Type3;
import game.model.skill.complete.Skill_Pichu_Type4;
import game.model.skill.complete.Skill_Pichu_TypeAEO;
import game.model.skill.complete.Skill_Squirtle_8x;
import game.model.skill.complete.Skill_Squirtle_Type1;
import game.model.skill.complete.Skill_Squirtle_Type2;
import game.model.skill.complete.Skill_Squirtle_Type3;
import game.model.skill.complete.Skill_Squirtle_Type4;
import game.model.skill.complete.Skill_Squirtle_TypeAEO;
import game.pokemon.BangChieu;
import game.pokemon.PokeChieu;

/**
 * Skill tables by class, skill and skill level (0..10): names, damage or buff percent, PP cost,
 * cooldown, range, the level needed to learn, the buffs and the attack animation. Skills listed
 * as buffs in BangChieu are buffs; the others are attacks.
 */
public class SkillManager {

    /**
     * Number of skill levels, so levels run 0..10.
     */
    private static final int SO_CAP = 11;

    public static final String[][] SKILL_NAME = PokeChieu.TEN;

    /**
     * Damage percent of an attack, or the chance / ratio percent of a buff.
     */
    public static final int[][][] SKILL_DAM_PERCENT = new int[SKILL_NAME.length][][];

    /**
     * Character level needed for [skill][skill level].
     */
    public static final int[][] LEVEL_ADD_SKILL = new int[11][SO_CAP];

    static {
        for (int c = 0; c < SKILL_NAME.length; c++) {
            // Each class row is sized by that class's own name list, so the skill indexes here
            // match SKILL_NAME[c].
            SKILL_DAM_PERCENT[c] = new int[SKILL_NAME[c].length][SO_CAP];
            for (int s = 0; s < SKILL_NAME[c].length; s++) {
                for (int l = 0; l < SO_CAP; l++) {
                    // Buffs give 10 + 5 per level; attacks give 100 + 10 per skill + 8 per level,
                    // e.g. attack skill 2 at level 3 gives 100 + 20 + 24 = 144.
                    SKILL_DAM_PERCENT[c][s][l] = BangChieu.laBuff(c, s) ? 10 + 5 * l : 100 + 10 * s + 8 * l;
                }
            }
        }
        for (int s = 0; s < LEVEL_ADD_SKILL.length; s++) {
            for (int l = 0; l < SO_CAP; l++) {
                // Shared by all classes, with rows for skills 0..10 only; the floor of 1 applies
                // only to skill 0 level 0. Skill 3 level 2 needs 12 + 10 = 22.
                LEVEL_ADD_SKILL[s][l] = Math.max(1, 4 * s + 5 * l);
            }
        }
    }

    /**
     * Buff type given by each buff skill of a class, from skill 4 on.
     */
    public static final byte[][] EFF_BUFF_SKILL = {{19, 24}, {20, 25}, {21, 27, 22, 23}, {22, 24}, {23, 25}};

    /**
     * Whether each buff skill of a class, from skill 4 on, may be cast on oneself (-1: no).
     */
    public static final byte[][] SKILL_CAN_BUFF_TO_USER = {{1, 1}, {1, 1}, {1, 1, -1, 1}, {1, 1}, {1, 1}};

    public static int getSkillDamPercent(int skill, int lv, byte clazz) {
        // Plain array lookup with no range checks, so clazz, skill and lv must lie inside the
        // tables.
        return SKILL_DAM_PERCENT[clazz][skill][lv];
    }

    public static int getSkillMP(int skill, int lv, int clazz) {
        // The basic attack costs no PP.
        if (skill == 0) {
            return 0;
        }
        // Buffs cost 10 + 2 per level; attacks cost 4 + 3 per skill + level, e.g. skill 3 level 2
        // costs 9 + 4 + 2 = 15.
        return BangChieu.laBuff(clazz, skill) ? 10 + 2 * lv : 4 + 3 * skill + lv;
    }

    /**
     * PP cost, or 0 for a class or skill that does not exist.
     */
    public static int ppAnToan(int skill, int lv, int clazz) {
        // Checks class and skill before getSkillMP; lv is not checked because the formula does not
        // index by it.
        if (clazz < 0 || clazz >= SKILL_NAME.length || skill < 0 || skill >= SKILL_NAME[clazz].length) {
            return 0;
        }
        return getSkillMP(skill, lv, clazz);
    }

    /**
     * Cooldown in ms.
     */
    public static long getSkillCooldown(byte skill, byte clazz, int lv) {
        if (skill == 0) {
            return 700;
        }
        if (BangChieu.laBuff(clazz, skill)) {
            // A level-10 buff waits 30000 - 10000 = 20000 ms.
            return 30000 - 1000L * lv;
        }
        // Floored at 500 ms; skill 1 at level 10 gives 1200 + 600 - 500 = 1300 ms.
        return Math.max(500, 1200 + 600L * skill - 50L * lv);
    }

    /**
     * Range in pixels; buffs have none.
     */
    public static int getSkillRange(byte skill, byte clazz) {
        if (BangChieu.laBuff(clazz, skill)) {
            return 0;
        }
        // PS and CUNG count as ranged classes.
        boolean xa = clazz == Char.PS || clazz == Char.CUNG;
        if (skill == 0) {
            return xa ? 120 : 40;
        }
        // Ranged skills all reach 150 px; melee reach grows by 10 px per skill, e.g. skill 3
        // reaches 90.
        return xa ? 150 : 60 + 10 * skill;
    }

    /**
     * A new animation for a skill: the class's attacks in order (a buff uses the first).
     */
    public static SkillAnimate getSkillAnimate(int skill, byte clazz) {
        // a is the number of attack skills before this one; a buff keeps a = 0. With skills 0 and
        // 1 attacks, 2 a buff and 3 an attack, skill 3 gets a = 2.
        int a = 0;
        if (!BangChieu.laBuff(clazz, skill)) {
            for (int i = 0; i < skill; i++) {
                if (!BangChieu.laBuff(clazz, i)) {
                    a++;
                }
            }
        }
        switch (clazz) {
        case Char.KIEM:
            switch (a) {
            case 0: return new Skill_DanhThuong(0);
            case 1: return new Skill_Charmander_Type1();
            case 2: return new Skill_Charmander_Type2();
            case 3: return new Skill_Charmander_Type4();
            // From the fifth attack on, the attack index is passed through.
            default: return new Skill_Charmander_TypeAEO(a);
            }
        case Char.DAO:
            switch (a) {
            case 0: return new Skill_Bulbasaur_Type1();
            case 1: return new Skill_Bulbasaur_Type2();
            case 2: return new Skill_Bulbasaur_Type3(0);
            case 3: return new Skill_Bulbasaur_Type3(1);
            case 4: return new Skill_Bulbasaur_Type4();
            // Only the sixth attack gets true; later ones get false.
            default: return new Skill_Bulbasaur_TypeAEO(a == 5);
            }
        case Char.PS:
            switch (a) {
            case 0: return new Skill_Eevee_Type1();
            case 1: return new Skill_Eevee_Type2();
            case 2: return new Skill_Eevee_Type3(0);
            case 3: return new Skill_Eevee_Type3(1);
            case 4: return new Skill_Eevee_Type4(0);
            default: return new Skill_Eevee_TypeAEO(a == 5);
            }
        case Char.DS:
            switch (a) {
            case 0: return new Skill_Squirtle_Type1();
            case 1: return new Skill_Squirtle_Type2();
            case 2: return new Skill_Squirtle_Type3(0);
            case 3: return new Skill_Squirtle_Type4(0);
            case 4: return new Skill_Squirtle_8x();
            default: return new Skill_Squirtle_TypeAEO(a == 5);
            }
        // Any class not matched by a case above uses this list.
        default:
            switch (a) {
            case 0: return new Skill_Pichu_Type0();
            case 1: return new Skill_Pichu_Type1();
            case 2: return new Skill_Pichu_Type2();
            case 3: return new Skill_Pichu_Type3(0);
            case 4: return new Skill_Pichu_Type3(1);
            case 5: return new Skill_Pichu_Type4(0);
            // Unlike the other classes, this passes the raw skill index, not the attack index a.
            default: return new Skill_Pichu_TypeAEO((byte) skill, true, (byte) 0);
            }
        }
    }
}
