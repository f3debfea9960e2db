/*
 * Shared weapon-skill animation steps for a Char, each keyed on the character's p1 step counter.
 * Each update method checks p1 from its final value downward. At the final value it returns the
 * character to A_STAND and clears p1 to p3. On the steps just before that it sets body and weapon
 * frames and returns early. Only on the low steps does it spawn splash effects through
 * EffectManager. Subclasses override the constructor-level hooks (setMonster, setLvSkill,
 * getHitCount) to supply per-skill data.
 */
package game.model.skill;

import game.model.Actor;
import game.model.AttackResult;
import game.model.Char;
import game.model.EffectManager;
import game.model.Monster;
import game.render.Canvas;

import java.util.Random;
import java.util.Vector;

public abstract class SkillAnimate {
    public static int nDra[] = {3, 3,3,3,4, 4, 5, 6, 7, 8, 8};
    /**
     * The splash tables are indexed by c.dir, so dir must be 0–3 to stay inside these four-entry
     * arrays.
     */
    protected static final byte[] splashKiemX =
            {-2, 2, 20, -20};
    protected static final byte[] splashKiemY =
            {-30, -30, -30, -30};
    protected static final byte[] splashDuaX =
            {-2, 2, -8, 8};
    protected static final byte[] splashDuaY =
            {-10, -30, -10, -10};
    protected static final byte[] splashCungX =
            {-2, 2, -14, 14};
    protected static final byte[] splashCungY =
            {-2, -28, -10, -10};
    protected static final byte[] splashBuaX =
            {-10, 10, 10, -10};
    protected static final byte[] splashBuaY =
            {-30, -26, -30, -30};
    /**
     * The eight points trace a loop around the character, from (-30,0) through (0,20) and (30,0)
     * to (0,-20), one point per animation step.
     */
    protected static final byte[] rotateSplashDaoX =
            {-30, -15, 0, 15,
            30, 15, 0, -15};
    protected static final byte[] rotateSplashDaoY =
            {0, 13, 20, 13,
            0, -13, -20, -13};
    int attackPower;
    int x;
    int y;
    public SkillAnimate(int dam) {
    }

    public void updateSkill(Monster mon) {
    }

    public void updateSkill(Char c) {
        // With no target left, the character drops back to standing. In every case frame is then
        // forced to 4.
        if (c.attackTarget == null) {
            c.state = Char.A_STAND;
            c.p3 = 0;
            c.p2 = 0;
            c.p1 = 0;
            c.weapon_frame = -1;
        }
        c.frame = 4;
    }

    /**
     * Hammer swing that ends at p1 20. Steps 12–19 only set frames, and steps below 12 use frame 4
     * and weapon frame 4 plus splashes.
     */
    public void updateStateBua(Char c, int dem, int effect) {
        if (c.p1 == 20) {
            c.state = Char.A_STAND;
            c.p3 = 0;
            c.p2 = 0;
            c.p1 = 0;
            c.weapon_frame = 0;
            return;
        }
        if (c.p1  == 17 || c.p1 == 16) {
            c.frame = 5;
            c.weapon_frame = 7;
            return;
        }
        if (c.p1 == 18||c.p1 == 19) {
            c.frame = 5;
            c.weapon_frame = 7;
            return;
        }
        if (c.p1 == 15 || c.p1 == 14) {
            c.frame = 5;
            c.weapon_frame = 6;
            return;
        }
        if (c.p1 == 13 || c.p1 == 12) {
            c.frame = 4;
            c.weapon_frame = 5;
            return;
        }
        c.frame = 4;
        c.weapon_frame = 4;

        // For p1 0–5, three effects sit 20 − p1 pixels from the character, so they close in from
        // 20 to 15 pixels. With effect 1, the screen timer is set and four more sit around the
        // target, which must be non-null.
        if(c.p1 < 6){
            EffectManager.addLowEffect(c.x - (20 - c.p1), c.y
                    - 4, 4);
            EffectManager.addLowEffect(c.x + (20 - c.p1), c.y
                    - 4, 4);
            EffectManager.addLowEffect(c.x, c.y - 4 + (20 - c.p1),
                    4);
            if (effect == 1) {
                Canvas.gameScr.timerung = 20;
                EffectManager.addLowEffect(
                        c.attackTarget.x - (20 - c.p1),
                        c.attackTarget.y - 4, 4);
                EffectManager.addLowEffect(
                        c.attackTarget.x + (20 - c.p1),
                        c.attackTarget.y - 4, 4);
                EffectManager
                        .addLowEffect(c.attackTarget.x, c.attackTarget.y
                                - 4 - (20 - c.p1), 4);
                EffectManager.addLowEffect(c.attackTarget.x, c.attackTarget.y
                        - 4 + (20 - c.p1), 4);
            }
        }
        // A hit spark appears on every third step, placed by the direction table.
        if (c.p1 % 3 == 0) {
            EffectManager.addHiEffect(c.x + splashBuaX[c.dir], c.y
                    + splashBuaY[c.dir], 11);
        }
    }
    public void updateSkillBua_2_3(Char c, boolean isMiss, int damageDivisor, int effect, int stunNumber) {
        updateStateBua(c, 4, effect);
        // Step 13 is the impact step: the hit effect, knockback, HP sync and floating text all
        // happen here once.
        if (c.p1 == 13)  {
            Random rand = new Random(System.currentTimeMillis());
            int rx = 0, ry = 0;
            // rand.nextInt() can be negative, so the miss offset ranges from -19 to 19.
            ry = isMiss ? rand.nextInt() % 20 : 0;
            // facing up or down, the random offset moves horizontally instead
            if (c.dir == 0 || c.dir == 1) {
                rx = ry;
                ry = 0;
            }
            if (c.attackTarget != null) {
                if (c.attackTarget.catagory == Actor.CAT_MONSTER){
                    // The hit effect and the knockback depend on attkEffect: 0 gives a single jump
                    // and 2 gives a double jump.
                    if (c.attkEffect == 0) {
                        EffectManager.addHiEffect(c.attackTarget.x + rx, c.attackTarget.y
                                - 10 + ry, 11);
                        ((Monster) c.attackTarget).jump();
                    } else if (c.attkEffect == 2) {
                        EffectManager.addHiEffect(c.attackTarget.x + rx, c.attackTarget.y
                                - 10 + ry, 12);
                        ((Monster) c.attackTarget).doublejump();
                    }
                }
                c.attackTarget.realHPSyncTime = 2;
            }
            if (effect == 0) {
                EffectManager.addLowEffect(c.attackTarget.x - 10 + rx, c.attackTarget.y
                        - 25 + ry, 14);
                EffectManager.addLowEffect(c.attackTarget.x + 10 + rx, c.attackTarget.y
                        - 25 + ry, 14);
                EffectManager
                        .addLowEffect(c.attackTarget.x + rx, c.attackTarget.y
                                - 35 + ry, 14);

            }
            // The shown damage is scaled down, e.g. attkPower 900 with divisor 3 shows "-300". A
            // value of 0 or 2000000 shows no number.
            if (c.attkPower != 0 && c.attkPower != 2000000)
                Canvas.gameScr.startFlyText("-" + (c.attkPower / damageDivisor), 0, c.attackTarget.x,
                        c.attackTarget.y - 15, -1, -2);
            // The effect name is shown only when attkEffect indexes EFF_NAME.
            if (c.attkEffect != 0 && c.attkEffect < AttackResult.EFF_NAME.length)
                Canvas.gameScr.startFlyText(AttackResult.EFF_NAME[c.attkEffect],
                        0, c.attackTarget.x, c.attackTarget.y - 15, 2, -2);
        }
    }

    /**
     * Bow skill that ends at p1 15. Steps 9–14 set frames only.
     */
    public void updateSkillCung_2_3(Char c) {
        if (c.p1 == 15) {
            c.state = Char.A_STAND;
            c.p3 = 0;
            c.p2 = 0;
            c.p1 = 0;
            c.weapon_frame = 0;
            return;
        }
        if (c.p1 == 14 || c.p1 == 13) {
            c.frame = c.frame = 5;
            c.weapon_frame = 7;
            return;
        }
        if (c.p1 == 12 || c.p1 == 11) {
            c.frame = 5;
            c.weapon_frame = 6;
            return;
        }
        if (c.p1 == 10 || c.p1 == 9) {
            c.frame = 4;
            c.weapon_frame = 5;
            return;
        }
        // Below step 9, a muzzle flash appears every fifth step. Every seventh step, four effects
        // sit 30 − p1 pixels out on each axis, so at step 0 both fire and the ring is 30 pixels
        // wide, and at step 7 it is 23.
        if (c.p1 % 5 == 0) {
            EffectManager.addHiEffect(
                    c.x + splashCungX[c.dir],
                    c.y + splashCungY[c.dir], 16);
        }
        if (c.p1 % 7 == 0) {
            EffectManager.addLowEffect(
                    c.x + splashCungX[c.dir]
                            + 30 - c.p1,
                    c.y + splashCungY[c.dir], 17);
            EffectManager
                    .addLowEffect(
                            c.x + splashCungX[c.dir]
                                    - 30 + c.p1, c.y
                            + splashCungY[c.dir], 17);
            EffectManager
                    .addLowEffect(c.x + splashCungX[c.dir], c.y
                            + splashCungY[c.dir] + 30
                            - c.p1, 17);
            EffectManager
                    .addLowEffect(c.x + splashCungX[c.dir], c.y
                            + splashCungY[c.dir] - 30
                            + c.p1, 17);
        }
        c.frame = 4;
        c.weapon_frame = 4;
    }
    /**
     * Knife skill that ends at p1 16. It uses weapon frame 7 at steps 14–15, 6 at 12–13 and 5 at
     * 10–11.
     */
    public void updateSkillDao(Char c) {
        if(c.p1 == 16)  {
            c.state = Char.A_STAND;
            c.p3 = 0;
            c.p2 = 0;
            c.p1 = 0;
            c.weapon_frame = 0;
            return;
        }
        if(c.p1 >= 14 && c.p1 < 16) {
            c.frame = 5;
            c.weapon_frame = 7;
            return;
        }
        c.frame = 5;
        if(c.p1 == 13 || c.p1 == 12) {
            c.weapon_frame = 6;
            return;
        }
        c.frame = 4;
        if(c.p1 == 11 || c.p1 == 10) {
            c.weapon_frame = 5;
            return;
        }
        c.weapon_frame = 4;
        // Steps 0–3 put the loop point into the high effect list and steps 4–7 into the low one.
        // The p1 < 8 bound keeps the index inside the eight-entry tables, and steps 8–9 add no
        // splash.
        if(c.p1 < 4) {
                EffectManager.addHiEffect(c.x + rotateSplashDaoX[c.p1],
                        c.y - 10 + rotateSplashDaoY[c.p1], 15);
        } else if(c.p1 < 8) {
            EffectManager.addLowEffect(c.x + rotateSplashDaoX[c.p1],
                    c.y - 10 + rotateSplashDaoY[c.p1], 15);
        }
    }
    /**
     * Spear animation lasting eight steps: weapon frame 4 at steps 0–1, 5 at 2–3, 6 at 4–5 and 7
     * at 6–7.
     */
    public void updateSkillDua(Char c) {
        if(c.p1 == 8)  {
            c.state = Char.A_STAND;
            c.p3 = 0;
            c.p2 = 0;
            c.p1 = 0;
            c.weapon_frame = 0;
            return;
        }
        if(c.p1 >= 6 && c.p1 < 8) {
            c.frame = 5;
            c.weapon_frame = 7;
            return;
        }
        c.frame = 5;
        if(c.p1 == 5 || c.p1 == 4) {
            c.weapon_frame = 6;
            return;
        }
        c.frame = 4;
        if(c.p1 == 3 || c.p1 == 2) {
            c.weapon_frame = 5;
            return;
        }
        c.weapon_frame = 4;
    }
    /**
     * Same eight-step timing as updateSkillDua, with no splash effects.
     */
    public void updateSkillKiem(Char c) { // Kiem
        if(c.p1 == 8)  {
            c.state = Char.A_STAND;
            c.p3 = 0;
            c.p2 = 0;
            c.p1 = 0;
            c.weapon_frame = 0;
            return;
        }
        c.frame = 5;
        if(c.p1 == 7 || c.p1 == 6) {
            c.weapon_frame = 7;
            return;
        }
        c.frame = 5;
        if(c.p1 == 5 || c.p1 == 4) {
            c.weapon_frame = 6;
            return;
        }
        c.frame = 4;
        if(c.p1 == 3 || c.p1 == 2) {
            c.weapon_frame = 5;
            return;
        }
        c.weapon_frame = 4;

    }

    /**
     * Defaults to a single hit; subclasses can return more.
     */
    public int getHitCount() {
        return 1;
    }


    public void setMonster(Vector listEnemy) {
    }

    public void setActorter(Vector Actorter) {
    }

    public void setLvSkill(int numberSkill) {
    }
    public int dam;
}
