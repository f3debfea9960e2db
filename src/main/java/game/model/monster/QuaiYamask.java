/*
 * Draws and animates a monster that bobs in a repeating hop and, when it attacks, shows a short
 * projectile sprite moving toward its first target while every target gets a doublejump and a
 * floating number. update advances the hop and projectile counters, move lets the monster travel
 * only between pauses, and paint reads nhay, clip, dir and indexDoc to place the sprites.
 */
package game.model.monster;

import effect.DynamicEffect;

import game.model.LiveActor;
import game.model.Monster;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class QuaiYamask extends Monster {
    public QuaiYamask() {
        this.z = 0;
    }

    private int nhay;
    private int vNhay = 0;
    private int dirNhay = 1;
    private int timeNhay = 0;
    private boolean isNhay = false;

    public void paint(Graphics g) {
        if (paintPokemon(g)) return;

        if (!isFreeze) {
            g.drawImage(Res.imgShadow, this.x, this.y, 3);

            if (this.dynamicEffBottom != null) {
                for (int i = 0; i < this.dynamicEffBottom.size(); i++) {
                    ((DynamicEffect) this.dynamicEffBottom.elementAt(i)).paint(g, this.x, this.y);
                }
            }
            if (Res.monsterTemplates[monster_type].image != null) {
                // Frame row is clip[dir] * 31, so dir 2 and 3 share row 2; dir 3 uses transform 2
                // (mirror) to face the other way, and anchor 33 is bottom-centre.
                g.drawRegion(Res.monsterTemplates[monster_type].image, 0, clip[dir] * 31, 20, 31, dir == 3 ? 2 : 0,
                        this.x + this.vangx, this.y + this.z + this.vangy + this.dy - nhay, 33);
                if (isFire) {
                    // projectile offset along the attack angle (fixed-point, scaled by 1024)
                    int fx = this.x + (indexDoc / 3 * 10 * Util.cos(angle) >> 10);
                    int fy = this.y + (-(indexDoc / 3 * 10 * Util.sin(angle)) >> 10);
                    // The effect row counts down from 3 at indexDoc 0 to 0 at indexDoc 11.
                    g.drawRegion(Res.loadImgEff(33), 0, ((11 - indexDoc) / 3) * 14, 14, 14, 0, fx, fy - 25, 3);
                }
                if (this.dynamicEffTop != null) {
                    for (int i = 0; i < this.dynamicEffTop.size(); i++) {
                        ((DynamicEffect) this.dynamicEffTop.elementAt(i)).paint(g, x, y);
                    }
                }
            }
        }
        super.paintEffSkill(g);
    }

    private boolean isFire;
    private int angle;
    private int indexDoc;

    public static byte[] clip = {0, 1, 2, 2};

    public void update() {
        super.update();
        // Starting from 0, nhay goes 0, 2, 6, 12, 16, 18, then back down to 0 as dirNhay flips
        // whenever |vNhay| passes 4; reaching vNhay 0 with dirNhay 1 starts an 8-tick pause.
        if (timeNhay == 0) {
            nhay += vNhay;
            vNhay += dirNhay * 2;
            if (Util.abs(vNhay) > 4) {
                dirNhay = -dirNhay;
            }
            if (vNhay == 0) {
                if (dirNhay == 1) {
                    timeNhay = 8;
                }
            }
        }
        // The pause only counts down while the monster was away from xTo/yTo on the previous tick.
        if (timeNhay > 0) {
            if (!isNhay) {
                timeNhay--;
            }
        }

        if (x == xTo && y == yTo) {
            isNhay = true;
        } else {
            isNhay = false;
        }

        // A frozen monster keeps bobbing, but its projectile stops advancing.
        if (isFreeze) return;

        if (isFire) {
            indexDoc++;
            if (indexDoc >= 12) {
                isFire = false;
                indexDoc = 0;
            }
        }


    }

    public void move() {
        if (FuntioncanMove()) {
            // Travel happens only during a hop, never during the pause.
            if (timeNhay == 0)
                super.move();
        }
    }


    public void startAttack(Vector charTemp, byte skill) {
        if (!this.isFire) {
            LiveActor ch = (LiveActor) charTemp.elementAt(0);
            this.isFire = true;
            this.indexDoc = 0;
            // The y difference is negated because screen y grows downward; paint turns this angle
            // back into an offset.
            this.angle = Util.angle(ch.x - x, -(ch.y - y));
            if (charTemp != null) {
                if (charTemp.size() > 0) {
                    for (int i = 0; i < charTemp.size(); i++) {
                        LiveActor c = (LiveActor) charTemp.elementAt(i);
                        if (c != null) {
                            // The number shown is the target's hp as read before doublejump.
                            int hpSubtract = c.hp;
                            c.doublejump();
                            Canvas.gameScr.startFlyText("-" + hpSubtract, 0, c.x, c.y + c.dy - 15, 1, -2);
                        }
                    }
                }
            }
        }
    }
}
