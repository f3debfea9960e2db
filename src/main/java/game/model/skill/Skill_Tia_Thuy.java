/*
 * A water shot that homes on the actor `to` at 10 pixels per tick. Within 20 pixels it spawns
 * effect 30 just above the target and removes itself from the hi effect list.
 */
package game.model.skill;

import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.render.Res;
import game.render.Util;

import javax.microedition.lcdui.Graphics;

public class Skill_Tia_Thuy  extends Effect{
    LiveActor to;
    private int index;
    private int angle;

    public Skill_Tia_Thuy(LiveActor to, int x, int y) {
        this.to = to;
        this.x = x;
        this.y = y;
    }
    public void update() {
         // The angle is recomputed every tick, so the shot follows a moving target.
         angle = Util.angle(to.x - x, -(to.y - y));
                int dx = Util.cos(Util.fixangle(angle)) * 10 >> 10;
                int dy = -(Util.sin(Util.fixangle(angle)) * 10) >> 10;
                x += dx;
                y += dy;
                if (Util.distance(x, y, to.x, to.y) <= 20) {
                    EffectManager.addHiEffect(to.x, to.y - 10, 30);
                    EffectManager.hiEffects.removeElement(this);
                    }

            }
    public void paint(Graphics g) {
      
        // Cycles through three 25x14 frames stacked in effect image 19. index advances on each
        // paint, not each update.
        Res.paintImgEff(g, 19, 0, ( index%3) * 14, 25, 14, x, y, 3);
      index ++;

            }
    }
