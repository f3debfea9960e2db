/*
 * Squirtle's homing skill moves 10 pixels a tick toward the live actor, leaving a low trail effect
 * each tick (id 35 for the boss variant, 4 otherwise). Within 10 pixels it switches to an
 * explosion phase. paint is empty, so all visuals come from the spawned effects.
 */
package game.model.skill;

import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import javax.microedition.lcdui.Graphics;

public class Skill_Squirtle_4 extends Effect {

    LiveActor live;
    private boolean isExpl = false;
    int count = 0;
    private boolean isSkillBoss;

    public Skill_Squirtle_4(LiveActor live, int x, int y, boolean isSkillBoss1) {
        this.x = x;
        this.y = y;
        this.live = live;
        this.isSkillBoss = isSkillBoss1;
    }

    public void update() {
        if (!isExpl) {

            // The y difference is negated because screen y grows downward while the angle math
            // treats up as positive. The dy below negates back.
            int angle = Util.angle(live.x - x, -(live.y - y));
            // The shift by 10 bits scales the cos and sin results into a 10-pixel step.
            int dx = Util.cos(angle) * 10 >> 10;
            int dy = -(Util.sin(angle) * 10) >> 10;
            x += dx;
            y += dy;
            EffectManager.addLowEffect(x, y, isSkillBoss? 35:4);
            if (Util.distance(x, y, live.x, live.y) <= 10) {
                isExpl = true;
                return;
            }
        } else {
            // Bursts happen only on even game ticks, 5 random effects around the target each.
            // count passes 3 after the fourth burst, so about 20 splashes spawn before the object
            // removes itself from the low list.
            if (Canvas.gameTick % 2 == 0) {
                for (int i = 0; i < 5; i++) {
                    byte dx = (byte) (20 - Res.rnd(40));
                    byte dy = (byte) (10 - Res.rnd(20));
                    EffectManager.addLowEffect(live.x + dx, live.y + dy, 35);
                }
                count++;
                if (count > 3) {
                    EffectManager.lowEffects.removeElement(this);
                }
            }
        }
    }

    public void paint(Graphics g) {
    }
}
