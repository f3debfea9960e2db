/*
 * Noel's skill projectile: the constructor splits the straight line from (x, y) to (xto, yto) into
 * waypoints, and each update steps one waypoint further and drops a pair of low effects (ids 52
 * and 51) there. On the last step it snaps to the exact target, flags itself for destruction and
 * shows the target's pending damage as floating text.
 */
package game.model.skill;

import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.render.Canvas;
import game.render.Util;

public class Skill_Noel extends Effect{
    public int angle;
    public int dx;
    public int dy;
    public int frame = 0;
    public int height = 0;
    LiveActor target;
    public int pos;
    public int xto;
    public int yto;
    
    private int[] xw;
    private int[] yw;

    public Skill_Noel(int x, int y,int xTo,int yTo,LiveActor target) {
        this.target = target;
        this.x=x;
        this.y=y;
        this.xto=xTo;
        this.yto=yTo;
        setspeed();
    }

    public void setspeed() {

        dx = xto - x;
        dy = yto - y;
        angle = Util.angle(dx, dy);


        // One waypoint per 30 pixels of Manhattan distance, at least 2. For dx=90, dy=-60 that is
        // 150/30=5 waypoints at 0, 1/5, …, 4/5 of the way, so the final one falls short of the
        // target.
        int d = (Math.abs(dx) + Math.abs(dy)) / 30;
        if (d < 2) {
            d = 2;
        }
        xw = new int[d];
        yw = new int[xw.length];
        for (int j = 0; j < xw.length; j++) {
            this.xw[j] = x + dx * j / xw.length;
            this.yw[j] = y + dy * j / xw.length;

        }

    }

    public void createEfect(int x, int y, int id) {
        EffectManager.addLowEffect(new Effect(x, y, id));
    }
  
    /**
     * Nothing is spawned while pos is 0, so the start point gets no effect. Each later tick spawns
     * at the current waypoint before pos advances.
     */
    public void update() {
        if (pos >= 1) {
            createEfect(xw[pos] + 3, yw[pos] + 15, 52);
            createEfect(xw[pos], yw[pos], 51);
        }
        if (pos < xw.length) {
            pos++;

        }
        // Clamping to the last slot and overwriting it with (xto, yto) makes the final pair land
        // exactly on the target even though the waypoint table stops short of it.
        if (pos >= xw.length) {
            pos = xw.length - 1;
            xw[pos] = xto;
            yw[pos] = yto;
            createEfect(xw[pos] + 3, yw[pos] + 15, 52);
            createEfect(xw[pos], yw[pos], 51);
            wantDetroy = true;
          // Zero means no damage, and 2000000 is also excluded, so neither shows text.
          if (target != null && target.damAttack != 0 &&target.damAttack != 2000000) {
            	
            	Canvas.gameScr.startFlyText("-" + target.damAttack, 0, target.x, target.y + target.dy - 15, 1, -2);

            }
        }

    }
}
