/*
 * Rayquaza's skill plays in phases driven by update. It waits TimeStarAtack ticks, then rises 10
 * pixels a tick while paint draws a two-frame sprite. At the top a timer spawns a hi effect, then
 * it switches to drawing an arrow sprite that walks precomputed waypoints from (x, lim) to the
 * target. On arrival it spawns an impact effect, flags destruction and shows the target's damage.
 */
package game.model.skill;

import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.arrow.Arrow;
import game.render.Canvas;
import game.render.Res;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Skill_Rayquaza  extends Effect{

    
  
  public int dx;
    public int dy;
  
    byte frame;
    byte frame1;
   
    public int height = 0;
    LiveActor target;
    public int pos;
    public int xto;
    public int yto;
    public int lim;
    private int[] xw;
    private int[] yw;
    public int imgIndex;
    public int time;
    boolean isShot;
    int TimeStarAtack;
    short id;

    public Skill_Rayquaza(int x, int y, int xTo, int yTo, LiveActor target,int TimeStarAtack) {
        this.target = target;
        this.x = x;
        // Drawing starts 30 pixels below the given y, and lim is 60 above it, so the rise covers
        // 90 pixels, or 9 ticks at 10 per tick.
        this.y=y+30;
        this.xto = xTo;
        this.yto = yTo;
        imgIndex=15;
        this.lim=y-60;
         this.TimeStarAtack=TimeStarAtack;
        setspeed();
        id=55;
    }

    public void setspeed() {

        dx = xto - x;
        // The flight path starts at the top of the rise (lim), not at the current y.
        dy = yto - lim;
       

        // One waypoint per 20 pixels of Manhattan distance, minimum 2, as in the path table of
        // Skill_Noel.
        int d = (Math.abs(dx) + Math.abs(dy)) / 20;
        if (d < 2) {
            d = 2;
        }
        xw = new int[d];
        yw = new int[xw.length];
        for (int j = 0; j < xw.length; j++) {
            this.xw[j] = x + dx * j / xw.length;
            this.yw[j] = lim + dy * j / xw.length;

        }

    }


    public void paint(Graphics g) {
        // Nothing is drawn during the initial countdown.
        if(TimeStarAtack<0){
             if(y>lim){
        Image img=Res.getImageEffect(id);
        if(img!=null){
        // The effect image holds two frames stacked vertically, and frame1 alternates between
        // them.
        g.drawRegion(img, 0, frame1 * img.getHeight()/2, img.getWidth(), img.getHeight()/2, 0, x, y, 3);
        }
}

       if (isShot) {
            Image img = Res.getImgArrow(imgIndex);
            if (img != null) {
               
                 // The arrow image holds three frames stacked vertically, with sizes taken from
                 // Arrow.ARROWSIZE for imgIndex 15.
                 g.drawRegion(img, 0, frame * Arrow.ARROWSIZE[1][imgIndex], Arrow.ARROWSIZE[0][imgIndex],
                        Arrow.ARROWSIZE[1][imgIndex], 0,
                        xw[pos], yw[pos], 3);
            }


        }
     }
    }

  
    public void update() {
             frame=(byte) ((frame+1)%3);
             frame1=(byte) ((frame1+1)%2);
        // With TimeStarAtack 0, this tick takes it to -1 and the rise starts in the same tick.
        if(TimeStarAtack>=0){TimeStarAtack--;}
       
        if(TimeStarAtack<0){
       if(y>lim){y-=10;}
       // time stops at 7, because it may still increment from 6. The effect spawns at time 2 and
       // the arrow appears at 6. Only from the next tick, when time is 7, does pos begin
       // advancing.
       if(y<=lim){if(time<=6){time++;}}
           if(time==2){
           EffectManager.addHiEffect(x, y, 54);
           }
           if(time>=6){
                if(!isShot){isShot=true;}
        }
     

        if (time > 6) {
            if (pos < xw.length) {
                pos++;

            }
        }



        // Snaps the last waypoint to the exact target, which the table stops short of, before
        // spawning the impact effect.
        if (pos >= xw.length) {

            pos = xw.length - 1;
            xw[pos] = xto;
            yw[pos] = yto;
            EffectManager.addLowEffect(xw[pos], yw[pos], 53);

            wantDetroy = true;
            if (target != null && target.damAttack != 0 &&target.damAttack != 2000000) {
            	
            Canvas.gameScr.startFlyText("-" + target.damAttack, 0, target.x, target.y + target.dy - 15, 1, -2);
           

            }
       }
        }


}
}
