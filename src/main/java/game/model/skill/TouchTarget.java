/*
 * Steers a point toward a live actor along a curving path rather than straight. It starts
 * off-course, turns a fixed amount each tick, and snaps onto the direct heading once it is close
 * enough. Callers advance it with update and read x, y and isEnd; it is not an Effect and manages
 * no lists itself.
 */
package game.model.skill;

import game.model.LiveActor;
import game.render.Res;
import game.render.Util;

public class TouchTarget {

    public int x,y;
    public LiveActor to;
    public int v;
    public int angleRouch;
    public int angCur;
    public int disOld;
    public boolean isEnd = false;
    public int angleStart;
    public boolean isDoiHuong = false;
    public int direct = Res.rnd(1, -1);

    public TouchTarget(int x, int y, LiveActor to, int angle, int angleRouch, int speed) {
        this.angleRouch = angleRouch;
        this.to = to;
        this.x = x;
        this.y = y;
        // angCur starts rotated away from the direct heading by angle, on the side given by
        // direct.
        this.angleStart = Util.fixangle(Util.angle(to.x - this.x, -(to.y - this.y)));
        this.angCur = Util.fixangle(angleStart - (angle * direct));
        this.v = speed;
        this.disOld= Util.distance(x, y, to.x, to.y);
    }

    public void update() {
        if(to == null)
        {
            isEnd = true;
            return;
        }
        int dx = (v * Util.cos(this.angCur) >> 10);
        int dy = -(v * Util.sin(this.angCur)) >> 10;
        x += dx;
        y += dy;
        
        // angleRouch is the per-tick turn rate, and direct decides which way it turns.
        int turnedAngle = Util.fixangle(angCur + angleRouch * direct);


        int targetAngle = Util.angle(to.x - x, -(to.y - y));
        int distance=Util.distance(x, y, to.x, to.y) ;
        // When the heading is within three turn steps of the target, it locks onto the direct
        // line. It ends within two steps of the target, for example within 16 pixels when v is 8.
        if (Util.abs(angCur - targetAngle) <= angleRouch*3) {

             angCur = targetAngle;
            if(distance <= v*2){
            
                isEnd = true;
           
            }
            return;
        }
        angCur = turnedAngle;
        // If the distance grew since last tick, the point is curving away. It then reverses its
        // turn direction with a random chance (when Res.rnd(4) is not 1), and the flag stops it
        // from reversing again until the distance shrinks.
        if (!isDoiHuong) {
            if(Util.distance(x, y, to.x, to.y)>disOld ){
                isDoiHuong = true;
                if(Res.rnd(4)!=1){
                this.direct *= -1;
                }
            }
        } else {
            if(Util.distance(x, y, to.x, to.y)<=disOld){
            isDoiHuong = false;
            }
        }
        disOld= Util.distance(x, y, to.x, to.y);
       
    }
}
