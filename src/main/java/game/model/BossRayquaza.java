/*
 * Runs a flying boss that animates two frames, launches one Skill_Rayquaza effect per target when
 * attacking, and explodes when killed. startAttack stores the targets and enters state 3, which
 * spawns the effects on its third tick and returns to state 0 after eight ticks. startDeadFly
 * enters state 5, which adds a hit effect every update and an explosion until 15 have been made.
 * allwayPaint returns true for this boss.
 */
package game.model;

import effect.DynamicEffect;

import game.model.skill.Skill_Rayquaza;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BossRayquaza extends Monster {

    byte[] ATT_FRAME = {0, 0, 1, 1, 1, 1, 1, 1};
    byte[] STAND_FRAME = {0, 0, 0, 1, 1, 1};
    Vector exp = new Vector();
    Vector listTarget = new Vector();
    byte totalExp = 0;
    int typeID, dem, lap;
    public static boolean isChopSang = false;

    public BossRayquaza() {
    }

    public void paint(Graphics g) {
        if(paintPokemon(g)) return;
        if (!isFreeze) {
             
                if (Res.monsterTemplates[monster_type] != null && Res.monsterTemplates[monster_type].image != null) {
                    // Anchor 3 centres the frame on x,y. While frozen, the sprite and explosions
                    // are skipped, but skill effects are still drawn.
                    g.drawRegion(Res.monsterTemplates[monster_type].image, 0, frame * Res.monsterTemplates[monster_type].h, Res.monsterTemplates[monster_type].w, Res.monsterTemplates[monster_type].h, 0, x, y, 3);
                }
                paintExp(g);
                
            
        }
        paintEffSkill(g);
    }

    public void paintCorner(Graphics g, int x, int y) {
        try {
            if (Res.monsterTemplates[monster_type] != null && Res.monsterTemplates[monster_type].image != null) {
                if (dynamicEffBottom != null) {
                    DynamicEffect deff;
                    for (int i = 0; i < dynamicEffBottom.size(); i++) {
                        deff = (DynamicEffect) dynamicEffBottom.elementAt(i);
                        deff.paint(g, this.x, this.y);
                    }
                }
                // The corner portrait copies a 40-pixel-high strip from the top of the sheet. The
                // dynamic effects around it are painted at the boss's own position, not at the
                // corner coordinates.
                g.drawRegion(Res.monsterTemplates[monster_type].image, 0, 0, Res.monsterTemplates[monster_type].w, 40, 0, x - Res.monsterTemplates[monster_type].xCenter, y - 20, 0);
                g.drawRegion(Res.imgNguHanh, nh[he] * 16, 0, 16, 16, 0, x - 15, y + 3, 20);
                if (dynamicEffTop != null) {
                    DynamicEffect deff;
                    for (int i = 0; i < dynamicEffTop.size(); i++) {
                        deff = (DynamicEffect) dynamicEffTop.elementAt(i);
                        deff.paint(g, this.x, this.y);
                    }
                }
            }
        } catch (Exception ex) {
            Cout.println(" loi tai paintCorner monter");
        }

    }

    public void update() {
        updateDynamicBuff();
        // frame advances every fifth game tick and wraps after 1, so states 0 and 3 alternate two
        // frames, while states 2 and 5 force frame 0.
        if (Canvas.gameTick % 5 == 0) {
            frame++;
        }
        if (frame >= 2) {
            frame = 0;
        }
        updateExp();
        switch (state) {
            case 2:
                frame = 0;
                break;
            case 5:
                EffectManager.addHiEffect(x, y, 48);
                frame = 0;
                createExp();
                break;
            case 3:
                p1++;
                // ATT_FRAME has 8 entries, so effects spawn when p1 is 3 and the state returns to
                // 0 when p1 reaches 8. Target i gets i*4 as the last argument, giving 0, 4, 8 and
                // so on.
                if (p1 == ATT_FRAME.length - 5) {

                    for (int i = 0; i < listTarget.size(); i++) {
                        LiveActor target = (LiveActor) listTarget.elementAt(i);
                        EffectManager.addHiEffect(new Skill_Rayquaza(x, y, target.x, target.y, target, i * 4));
                    }
                }
                if (p1 > ATT_FRAME.length - 1) {
                    p1 = 0;
                    state = 0;
                }

            default:
                break;
        }

        updateEffSkill();


    }

    public void jumpVang(Actor attacker) {
        super.jumpVang(attacker);
    }

    private void paintExp(Graphics g) {
        int nExp = exp.size();
        for (int i = 0; i < nExp; i++) {
            Explode expOne = (Explode) exp.elementAt(i);
            expOne.paint(g);
        }
    }

    private void updateExp() {
        for (int i = 0; i < exp.size(); i++) {
            Explode expOne = (Explode) exp.elementAt(i);
            expOne.update();
            // wantDestroy is set once the last explosion finishes and the list is empty.
            if (expOne.destroy) {
                exp.removeElement(expOne);
                if (exp.size() == 0) {
                    wantDestroy = true;
                }
            }
        }
    }

    public void startDeadFly(int dx, int dy) {
        state = 5;
    }

    private void createExp() {
        // Death explosions are capped at 15, with offsets within x-12..x+12 and y-30..y+4.
        if (totalExp < 15) {
            totalExp++;
            Random r = new Random(System.currentTimeMillis());
            exp.addElement(new Explode(x - 12 + GameScr.abs(r.nextInt() % 25), y - 30 + GameScr.abs(r.nextInt() % 35), 0));
        }
    }

    public void startAttack(Vector listTarget, byte typeAttack) {
        state = 3;
        // Stores the caller's Vector reference. p1 must restart at 0 so the spawn tick at 3 is
        // reached.
        this.listTarget = listTarget;
        p3 = 0;
        p2 = 0;
        p1 = 0;

    }

    public void setInfo(MonsterInfo obj) {
        super.setInfo(obj);
    }

    @Override
    public boolean allwayPaint() {
        return true;
    }

    public void jump() {
    }
}
