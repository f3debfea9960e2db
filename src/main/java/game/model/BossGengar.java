/*
 * Drives a boss monster through a per-tick state machine on state: 0 stands, 2 walks and calls
 * move, 3 plays an attack and fires a skill at stored targets, 4 holds a still frame, and 5 spawns
 * explosions. startAttack stores the target list and skill number and enters state 3, which falls
 * back to state 2 once its frames run out. startDeadFly enters state 5. The frame chosen in update
 * selects a row of the sprite sheet in paint, and explosions and skill effects are updated and
 * painted alongside the sprite.
 */
package game.model;

import effect.DynamicEffect;

import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BossGengar extends Monster {

    /**
     * Rows are indexed by dir and each holds six ticks of sheet rows, so dir 1 walks on rows 4 and
     * 5 and the other directions on rows 0 and 1.
     */
    byte[][] MOVE_FRAME = {
          {0, 0, 0, 1, 1, 1},
          {4, 4, 4, 5, 5, 5},
          {0, 0, 0, 1, 1, 1},
          {0, 0, 0, 1, 1, 1}
    };
    /**
     * Attack rows per dir are six ticks long, and that length sets the tick on which the skill
     * fires in state 3.
     */
    byte[][] ATT_FRAME = {
         {2, 2, 2, 2, 2, 2},
         {6, 6, 6, 6, 6, 6},
         {2, 2, 2, 2, 2, 2},
         {2, 2, 2, 2, 2, 2},
    };
    Vector exp = new Vector();
    Vector listAttack = new Vector();
    byte totalExp = 0;

    private byte skillID;

    public BossGengar() {
    }

    public void paint(Graphics g) {
        if(paintPokemon(g)) return;
        // While frozen the sprite and explosions are not drawn, but skill effects still are.
        if (!isFreeze) {
            if (Res.monsterTemplates[monster_type] != null && Res.monsterTemplates[monster_type].image != null) {
                if (dynamicEffBottom != null) {
                    DynamicEffect deff;
                    for (int i = 0; i < dynamicEffBottom.size(); i++) {
                        deff = (DynamicEffect) dynamicEffBottom.elementAt(i);
                        deff.paint(g, x, y);
                    }
                }
                // Anchor 33 (BOTTOM|HCENTER) puts x,y at the sprite's feet, and dir 3 draws the
                // sheet mirrored with transform 2.
                g.drawRegion(Res.monsterTemplates[monster_type].image, 0, frame * Res.monsterTemplates[monster_type].h, Res.monsterTemplates[monster_type].w, Res.monsterTemplates[monster_type].h, (this.dir == 3) ? 2 : 0, x, y, 33);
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
        paintEffSkill(g);
    }

    public void paintCorner(Graphics g, int x, int y) {
        try {
            if (Res.monsterTemplates[monster_type] != null && Res.monsterTemplates[monster_type].image != null) {
                // Draws the current frame shifted by xCenter, then a 16-pixel icon picked by
                // nh[he] from the element sheet; any exception is caught and discarded.
                g.drawRegion(Res.monsterTemplates[monster_type].image, 0, frame * Res.monsterTemplates[monster_type].h, Res.monsterTemplates[monster_type].w, Res.monsterTemplates[monster_type].h, 0, x - Res.monsterTemplates[monster_type].xCenter, y - 20, 0);
                g.drawRegion(Res.imgNguHanh, nh[he] * 16, 0, 16, 16, 0, x - 15, y + 3, 20);
            }
        } catch (Exception ex) {
        }

    }

    public void jumpVang(Actor attacker) {
        super.jumpVang(attacker);
    }

    private void paintExp(Graphics g) {
        int nExp = exp.size();
        for (int i = 0; i < nExp; i++) {
            Explode expOne = (Explode) exp.elementAt(i);
            if (expOne != null) expOne.paint(g);
        }
    }

    private void updateExp() {
        for (int i = 0; i < exp.size(); i++) {
            Explode expOne = (Explode) exp.elementAt(i);
            if (expOne != null) {
                expOne.update();
                // Once the last explosion is removed the boss sets wantDestroy, so this happens
                // only after its death explosions have played.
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
        // Sets state 5 without using the offsets, and explosions then come from createExp on each
        // update.
        state = 5;
    }

    private void createExp() {
        // Makes at most 15 explosions, one per update in state 5. Since abs of nextInt() % 25 is
        // 0..24 and of % 35 is 0..34, they fall within x-12..x+12 and y-30..y+4.
        if (totalExp < 15) {
            totalExp++;
            Random r = new Random(System.currentTimeMillis());
            exp.addElement(new Explode(x - 12 + GameScr.abs(r.nextInt() % 25), y - 30 + GameScr.abs(r.nextInt() % 35), 0));
        }
    }

    public void update() {
        // Explosions and buffs advance before the state step, and skill effects after it.
        updateExp();
        updateDynamicBuff();
        switch (state) {
            case 0:
               if (dir == 1) {
                    frame = 4;
                } else {
                    frame = 0;
                }
                break;
            case 5:
                frame = 0;
                createExp();
                break;

            case 4:
                if (dir != 1)
                    frame = 3;
                else
                    frame = 7;
                break;
            case 3:

                p1++;
                // Every third attack tick adds five small effects around the body.
                if (p1 % 3 == 0) {
                    EffectManager.addLowEffect(x - 20, y - 12 - 2, 4);
                    EffectManager.addLowEffect(x + 20, y - 12 - 2, 4);

                    EffectManager.addLowEffect(x - 20, y + 4 - 8, 4);
                    EffectManager.addLowEffect(x + 20, y + 4 - 8, 4);

                    EffectManager.addLowEffect(x, y + 8 - 4, 4);
                }
                if (skillID == 0) {
                    // On the first attack tick, skill 0 adds a charge effect where the lasers
                    // later start, 10 pixels toward the facing side (right for dir 3), except when
                    // dir is 1.
                    if (p1 == 1) {
                        int off = (dir == 3) ? 10 : -10;
                        if(dir != 1) EffectManager.addHiEffect(x + off, y - 22, 37);
                    }
                }

                 
                // With six frames per row, the skill fires when p1 reaches 6, and p1 is reset
                // before the frame lookup so the index stays within 0..5. Skill 0 fires one laser
                // per target carrying its damAttack, skill 1 a mango weapon, and any other value
                // hits directly.
                if (p1 > ATT_FRAME[dir].length - 1) {
                    if (skillID == 0) {
                        for (int i = 0; i < listAttack.size(); i++) {
                            LiveActor target = (LiveActor) listAttack.elementAt(i);
                            int off = (dir == 3) ? 10 : -10;
                            EffectManager.addHiEffect(x + off, y - 22, 11);
                            Canvas.gameScr.startWeaponsLazer(this, target, off, -22, dir, target.damAttack, 0);
                        }
                    } else if (skillID == 1) {
                        for (int i = 0; i < listAttack.size(); i++) {
                            Canvas.gameScr.startWeapsMango(this, (LiveActor) listAttack.elementAt(i), 30);
                        }
                    } else {
                        for (int i = 0; i < listAttack.size(); i++) {
                            LiveActor target = (LiveActor) listAttack.elementAt(i);
                            if(target != null) {
                                // A direct hit shows the target's damAttack as floating text and
                                // makes the target jump.
                                int damage = target.damAttack;
                                target.doublejump();
                                Canvas.gameScr.startFlyText("-" + damage, 0, target.x, target.y + target.dy - 15, 1, -2);
                                for (int j = 0; j < 10; j++) //effect nổ
                                    EffectManager.addHiEffect(target.x - 12 + GameScr.abs(LiveActor.r.nextInt() % 25), target.y - 30 + GameScr.abs(LiveActor.r.nextInt() % 35), 28);
                            }
                        }
                    }

                    p1 = 0;
                    state = 2;
                }
                frame = ATT_FRAME[dir][p1];
                break;
            case 2:
                p1++;
                // p1 wraps from 5 back to 0, so the walk cycle repeats every six ticks.
                if (p1 > MOVE_FRAME[dir].length - 1) p1 = 0;
                frame = MOVE_FRAME[dir][p1];
                if (!isFreeze) {
                    move();
                }
                break;
            default:
                break;
        }
        updateEffSkill();
    }

    public void startAttack(Vector listAttack, byte skillID) {
        // Keeps the caller's Vector reference, which is read when the attack fires.
        this.listAttack = listAttack;
        state = 3;
        p3 = 0;
        p2 = 0;
        p1 = 0;
        this.skillID = skillID;
    }

    public void setInfo(MonsterInfo obj) {
        super.setInfo(obj);
    }

    public void jump() {
    }
}
