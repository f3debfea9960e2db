/*
 * A homing projectile effect that starts at an offset from a target actor and flies toward it at a
 * fixed speed, leaving a trail of low effects behind it. On contact it spawns an impact effect,
 * removes itself from EffectManager.hiEffects, calls the target's doublejump and shows a flying
 * damage text. The constructor picks the start point and the first velocity from dir and type.
 * Each update then rebuilds the aim point from the target's current position before moving, so the
 * projectile follows a moving target.
 */
package game.model;

import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import javax.microedition.lcdui.Graphics;

public class EffectTarget extends Effect{

    int dx;
    int dy;
    int flip;
    LiveActor target;
    int dir;
    int xTo;
    int yTo;
    int type;
    int angle0;
    int va;
    int vx;
    int vy;
    int himg;
    /**
     * The start offset depends on dir and type, and any dir other than 0, 1 or 2 takes the last
     * branch. For example, dir 0 with type 0 starts 100 left of the target and 100 above it. The
     * cos and sin products are shifted right by 10, dividing by 1024, so each step moves about
     * valocity units.
     */
    public EffectTarget(LiveActor a,int dir,int type,int valocity){
        target=a;
        this.dir=dir;
        if(dir==0){
            x=a.x-(type==0?100:20);
            y=(a.y-100)-(type==0?0:100);
            xTo=a.x+(type==0?0:-20);
        }else if(dir==1){
            x=a.x+(type==0?100:-10);
            y=(a.y-100)-(type==0?0:100);
            xTo=a.x+(type==0?0:-10);
        }else if(dir==2){
            x=a.x+(type==0?100:10);
            y=(a.y+(type==0?100:-200));
            xTo=a.x+(type==0?0:10);
        }else{
            x=a.x-(type==0?100:20);
            y=(a.y+(type==0?100:-200));
            xTo=a.x+(type==0?0:20);
            
        }       
        yTo=a.y;
        this.type=type;
        angle0=Util.angle(x-a.x,a.y-(a.height>>1)-y);
        va=valocity;
        vx=(va*Util.cos(angle0))>>10;
        vy=(va*Util.sin(angle0))>>10;
        himg=a.height;
    }
    public void update(){
        if(target!=null){
            if(dir==0){
                xTo=target.x+(type==0?-4:-20);
                yTo=target.y;
            }else if(dir==1){
                xTo=target.x+(type==0?8:-10);
                yTo=target.y;
            }else if(dir==2){
                xTo=target.x+(type==0?4:10);
                yTo=target.y;
            }else{
                xTo=target.x+(type==0?-8:20);
                yTo=target.y;
            }    
        }
        // The aim point is the target's vertical middle, using half the height captured at
        // construction rather than the target's current height.
        dx=xTo-x;
        dy=yTo-(himg>>1)-y;
        angle0=Util.angle(dx,dy);
        vx=(va*Util.cos(angle0))>>10;
        vy=(va*Util.sin(angle0))>>10;
        x+=vx;
        y+=vy;        
        EffectManager.addLowEffect(x, y,type==0?32:29);
        // The hit test compares a 40 by 40 box around the projectile with a himg-sized box around
        // the aim point.
        if(Res.isDestroy(x-20, x+20, xTo-himg/2, xTo+himg/2, y-20, y+20, yTo-himg/2, yTo+himg/2)){
            EffectManager.addHiEffect(xTo, yTo-10,type==0?38:30);
            // After removal, the rest of this update still runs, so flip is still set on this
            // tick.
            EffectManager.hiEffects.removeElement(this);
            if(target!=null){
                // The damage value is read before doublejump is called, so the text shows the
                // value as it was before that call.
                int val=target.damAttack;
                target.doublejump();
                Canvas. gameScr.startFlyText("-"+val, 0, target.x, (target.y+target.dy)-15, 1, -2);
            }
            
        }
        // Type 1 draws an unrotated arrow, so flip only matters for other types. Dir 3 maps to 1,
        // and dir 2 or any unlisted value maps to 7.
        if(type!=1){
            if(dir==0){
                flip=0;
            }else if(dir==1){
                flip=2;
            }else if(dir==3){
                flip=1;
            }else{
                flip=7;
            }
        }

        
    }
    public void paint(Graphics g){
        if(type==1){
            if(Res.getImgArrow(4)!=null)
                g.drawRegion(Res.getImgArrow(4),0,0,24,24,0x00000005, x, y, Graphics.HCENTER | Graphics.VCENTER);            
        }else{
            if(Res.getImageEffect(31)!=null) 
                g.drawRegion(Res.getImageEffect(31),0,0,20,20,flip, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
