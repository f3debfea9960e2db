/*
 * A meteor that starts 100 pixels left of and 200 above its target and flies straight at it,
 * gaining one pixel of speed per tick and leaving a hi trail effect (id 32). On arrival it shows
 * the damage, removes itself from the hi list and adds an EffBack impact effect at the target.
 */
package game.model.skill;

import game.model.EffBack;
import game.model.Effect;
import game.model.EffectManager;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import javax.microedition.lcdui.Graphics;

public class ThienThach_Skill extends Effect {
    private int xTo;
    private int yTo;
    private int speed;
    private byte index;
    private int dame;

    public ThienThach_Skill(int xTo, int yTo, int dame) {
        this.xTo = xTo;
        this.yTo = yTo;
        x = this.xTo - 100;
        y = this.yTo - 200;
        speed = 1;
        this.dame=dame;
    }
    public void update() {
        speed ++;
        EffectManager.addHiEffect(x, y, 32);
            // Negating the y difference matches the upward-positive angle convention, and the
            // shift by 10 bits turns the scaled cos and sin into a step of about speed pixels.
            int angle = Util.angle(xTo - x, -(yTo - y)); 
            int dx = (speed * Util.cos(angle) >> 10);
            int dy = -(speed * Util.sin(angle)) >> 10;
            x += dx;
            y += dy;
            // Comparing against the current speed stops the meteor from overshooting once it is
            // within one step.
            if(Util.distance(x, y, xTo, yTo) <= speed){
                 // No damage text when dame is 2000000.
                 if(dame!=2000000){
                                Canvas.gameScr.startFlyText("-" + dame, 0, x, y - 15, 1, -2);
                            }
                EffectManager.hiEffects.removeElement(this);

                    EffBack eff=new EffBack(xTo,yTo,28,3,32,31,false,false);
                    EffectManager.lowEffects.addElement(eff);
               

            }
    }
    public void paint(Graphics g) {
        // index runs 0 to 5, so each of the two 20x20 frames shows for three paints.
        Res.paintImgEff(g, 31,0,(index/3)*20 , 20, 20, x, y, 3);
        index++;
        if(index>=6){index=0;}
    }
}
