/*
 * A light spark that starts at a random offset around (x, y) and accelerates back toward that
 * point. It removes itself from the hi effect list once it is within 5 pixels on both axes. paint
 * draws the spark plus jittered copies from Char.imgLight until then.
 */
package game.model.skill;

import game.model.Char;
import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.render.Res;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Skill_TruTranThanh extends Effect {

    int[] color = new int[0];
    LiveActor from;
    Vector lisAttack = new Vector();
    int xF;
    int yF;
    int w;
    boolean isEnd;
    int dem;
    int vx;

    public Skill_TruTranThanh(int x, int y, LiveActor from, Vector lisAttack) {


        w = 2;
        h = 2;
        this.x = x;
        this.y = y;

        // Each pass overwrites xF and yF, so the start point is one random offset of up to about
        // 20 pixels on each axis.
        for (int i = 0; i < 20; i++) {
            byte dx = (byte) (20 - Res.rnd(40));
            byte dy = (byte) (20 - Res.rnd(40));
            xF = x + dx;
            yF = y + dy;
        }
        this.from = from;
        this.lisAttack = lisAttack;
    }

    public void update() {


        // The step vx starts at 0 and grows by 1 per tick, so the first tick does not move and
        // later ticks move faster.
        if (xF < x) {
            xF += vx;
        }
        if (xF >= x) {
            xF -= vx;
        }
        if (yF < y) {
            yF += vx;
        }
        if (yF > y) {
            yF -= vx;
        }

        vx++;
        if (Math.abs(x - xF) <= 5 && Math.abs(y - yF) <= 5) {
            isEnd = true;
            vx = 0;
            EffectManager.hiEffects.removeElement(this);


        }
    }

    public void paint(Graphics g) {
        // Five times per frame it draws the 7x7 region at row 7 at the spark and the row 14 region
        // at a fresh random offset, giving a flicker.
        for (int i = 0; i < 5; i++) {
            if (!isEnd) {
                byte dx = (byte) (7 - Res.rnd(15));
                byte dy = (byte) (7 - Res.rnd(15));

                g.drawRegion(Char.imgLight, 0, 7, 7, 7, 0, xF, yF, 0);
                g.drawRegion(Char.imgLight, 0, 14, 7, 7, 0, xF + dx, yF + dy, 0);
             

            }
        }
    }
}
