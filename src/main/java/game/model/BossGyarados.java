/*
 * Runs a boss monster that hops, recoils and fires a water beam; update advances it each tick and
 * paint draws it. update applies the fall of the height z, decays the knock-back offsets vangx and
 * vangy, and applies a delayed HP sync. It then steps the states: 0 idle, 2 walking, 3 attacking
 * the target from startAttack, and 5 drifting and exploding after startDeadFly. Frame numbers pass
 * through REAL_FRAME into a sheet where values of 4 and up are drawn mirrored.
 */
package game.model;

import effect.DynamicEffect;

import game.model.skill.Skill_Tia_Thuy;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BossGyarados extends Monster {

    private static int[] trans = {0, 2};
    Vector exp = new Vector();
    byte totalExp = 0;

    public BossGyarados() {
    }

    public void paint(Graphics g) {
        if(paintPokemon(g)) return;
        // While airborne (z not 0), each paint call toggles frame between 0 and 1.
        if (z != 0) {
            frame++;
            if (frame > 1) {
                frame = 0;
            }
        }
        if (Res.monsterTemplates[monster_type] != null) {
            byte move_frame = REAL_FRAME[Res.monsterTemplates[monster_type].moveType][dir][frame];
            g.drawImage(Res.imgShadow, x, y, 3);
            if (dynamicEffBottom != null) {
                DynamicEffect deff;
                for (int i = 0; i < dynamicEffBottom.size(); i++) {
                    deff = (DynamicEffect) dynamicEffBottom.elementAt(i);
                    deff.paint(g, x, y);
                }
            }
            // A move_frame of 0..3 picks a sheet row unmirrored and 4..7 the same row mirrored,
            // e.g. 5 draws row 1 with transform 2. The sprite is placed by xCenter and yCenter,
            // then shifted by jump height and knock-back.
            g.drawRegion(Res.monsterTemplates[monster_type].image, 0, (move_frame % 4) * Res.monsterTemplates[monster_type].h, Res.monsterTemplates[monster_type].w, Res.monsterTemplates[monster_type].h, trans[(move_frame / 4)], x - Res.monsterTemplates[monster_type].xCenter + vangx, y - Res.monsterTemplates[monster_type].yCenter + z + vangy, 0);
            if (dynamicEffTop != null) {
                DynamicEffect deff;
                for (int i = 0; i < dynamicEffTop.size(); i++) {
                    deff = (DynamicEffect) dynamicEffTop.elementAt(i);
                    deff.paint(g, x, y);
                }
            }
        }
        paintExp(g);
    }

    public void jumpVang(Actor attacker) {
        super.jumpVang(attacker);
    }

    private void paintExp(Graphics g) {
        int nExp = exp.size();
        for (int i = 0; i < nExp; i++) {
            Explode expOne = (Explode) exp.elementAt(i);
            if (expOne != null) {
                expOne.paint(g);
            }
        }
    }

    private void updateExp() {
        for (int i = 0; i < exp.size(); i++) {
            Explode expOne = (Explode) exp.elementAt(i);
            if (expOne != null) {
                expOne.update();
                if (expOne.destroy) {
                    exp.removeElement(expOne);
                    if (exp.size() == 0) {
                        wantDestroy = true;
                    }
                }
            }
        }
    }

    public void startDeadFly(int dx, int dy) {
        state = 5;
    }

    private void createExp() {
        if (totalExp < 15) {
            totalExp++;
            Random r = new Random(System.currentTimeMillis());
            exp.addElement(new Explode(x - 12 + GameScr.abs(r.nextInt() % 25), y - 30 + GameScr.abs(r.nextInt() % 35), 0));
        }
    }

    public void update() {
        updateExp();
        updateDynamicBuff();
        if (z < 0) {
            // Gravity: z rises by dz and dz grows by one each tick. From z -6 with dz 2, z goes to
            // -4, then -1, then 3, which is clamped to 0.
            z += dz;
            dz++;
            if (z > 0) {
                z = 0;
            }
        }

        vangx += dvangx;
        vangy += dvangy;
        // Knock-back speed moves one step toward zero per tick.
        if (dvangx > 0) {
            dvangx--;
        }
        if (dvangx < 0) {
            dvangx++;
        }
        if (dvangy > 0) {
            dvangy--;
        }
        if (dvangy < 0) {
            dvangy++;
        }
        // Once both speeds are zero the offsets halve each tick, 8 to 4, 2, 1, then 0. A negative
        // offset goes straight to 0.
        if (dvangx == 0 && dvangy == 0) {
            if (vangx > 1) {
                vangx = (vangx >> 1);
            } else {
                vangx = 0;
            }
            if (vangy > 1) {
                vangy = (vangy >> 1);
            } else {
                vangy = 0;
            }
        }
        // The displayed hp follows realHP only when this countdown ends. realHP is clamped at 0,
        // and hp takes realHP when it is higher or when realHP is 0; an hp of 0 then switches to
        // state 4.
        if (realHPSyncTime > 0) {
            realHPSyncTime--;
            if (realHPSyncTime == 0) {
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
        }
        switch (state) {
            case 0:
                frame = 0;
                break;
            case 5:
                frame = 3;
                p1++;
                // p2 and p3 act as a drift velocity that halves each tick. The arithmetic shift
                // takes 8 to 4, 2, 1, 0 but leaves -1 at -1.
                x += p2;
                y += p3;
                p2 = p2 >> 1;
                p3 = p3 >> 1;
                createExp();
                break;
            case 3:
                frame = 2;
                p1++;
                // p1 runs 1..11 in this state, so the beam and damage text fire twice, at ticks 3
                // and 9. A targethplost of 0 shows MISS.
                if (p1 % 6 == 3) {
                    if (targethplost != 0) {
                        Canvas.gameScr.startFlyText("-" + targethplost, 0, attackTarget.x, attackTarget.y + attackTarget.dy - 15, 1, -2);
                    } else {
                        Canvas.gameScr.startFlyText("MISS", 0, attackTarget.x, attackTarget.y + attackTarget.dy - 15, 1, -2);
                    }
                    Skill_Tia_Thuy eff = null;
                    // An unmirrored frame (below 4) starts the beam 20 pixels left of the boss,
                    // and a mirrored one 20 pixels right.
                    if (REAL_FRAME[Res.monsterTemplates[monster_type].moveType][dir][frame] < 4) {
                        eff = new Skill_Tia_Thuy(attackTarget, x - 20, y - 30);
                    } else {
                        eff = new Skill_Tia_Thuy(attackTarget, x + 20, y - 30);
                    }
                    EffectManager.hiEffects.addElement(eff);
                }
                if (p1 > 10) {
                    p1 = 0;
                    state = 2;
                }
                break;
            case 2:
                p1++;
                // p1 cycles 0..6, giving frame 0 for 0..2 and frame 1 for 3..6.
                if (p1 > 6) {
                    p1 = 0;
                }
                if (p1 > 2) {
                    frame = 1;
                } else {
                    frame = 0;
                }
                move();
                break;
            default:
                break;
        }
    }

    public void startAttack(LiveActor attackTarget, int targethplost, byte skillID) {
        state = 3;
        p3 = 0;
        p2 = 0;
        p1 = 0;
        // The target and damage are kept for both hits in state 3.
        this.attackTarget = attackTarget;
        this.targethplost = targethplost;
    }

    public void jump() {
    }
}
