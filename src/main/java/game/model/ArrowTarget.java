/*
 * Moves a projectile and its ground shadow in straight lines from a start point to a fixed
 * destination, then either lands or hits. set must run first, since it fixes the start,
 * destination, speed and the two travel angles. update then advances both points each tick while
 * the projectile is in GameScr.arrowsUp. On arrival it leaves that list and either lingers in
 * arrowsDown with an explosion, or, when isTarget is set, shows damage text and a hit effect.
 */
package game.model;

import game.model.arrow.Arrow;
import game.model.arrow.IArrow;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;
import game.render.screen.GameScr;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ArrowTarget extends IArrow {
    public short xShadow;
    public short yShadow;
    public short xTo;
    public short yTo;
    public short x;
    public short y;
    public short angle;
    public short angleShadow;
    int power;
    private byte timeDelay = 0;
    private byte direction;
    private byte speed;
    public boolean isTarget;
    private byte imgIndex;

    public ArrowTarget(byte imgIndex) {
        this.imgIndex = imgIndex;
    }

    public void update() {
        // Shifting by 10 divides by 1024, so Util.cos and Util.sin serve as fixed-point fractions
        // of 1024. Sin is negated because screen y grows downward; for speed 8 and a cosine of
        // 512, dx is 4.
        int dx = (this.speed * Util.cos(this.angle)) >> 10;
        int dy = (-(this.speed * Util.sin(this.angle))) >> 10;
        this.x += dx;
        this.y += dy;
        int shadowDx = (this.speed * Util.cos(this.angleShadow)) >> 10;
        int shadowDy = (-(this.speed * Util.sin(this.angleShadow))) >> 10;
        this.xShadow += shadowDx;
        this.yShadow += shadowDy;
        int distance = Util.distance(this.xTo, this.yTo, this.x, this.y);
        // The arrow lands once it is within two steps of the goal, e.g. within 16 units at speed
        // 8, so one step cannot carry it past. The timeDelay check stops a landed arrow, whose
        // speed is now 0, from landing again while it lingers.
        if (this.timeDelay == 0 && distance <= this.speed << 1) {
            this.x = this.xShadow = this.xTo;
            this.y = this.yShadow = this.yTo;
            this.speed = 0;
            if(!isTarget) {
                // The landed arrow stays in arrowsDown for 20 plus Res.rnd(30) ticks, and the
                // countdown below then removes it.
                this.timeDelay = (byte)(20 + Res.rnd(30));
                Canvas.gameScr.arrowsDown.addElement(this);
                Canvas.gameScr.startExplosionAt(this.x, (short)(this.y + 10));
            } else {
                if(power != 0) Canvas.gameScr.startFlyText("-" + power, 0, this.x, this.y - 15, 1, -2);
                EffectManager.addHiEffect(this.x, this.y - 20, 12);
            }
            GameScr.arrowsUp.removeElement(this);
        } else if (distance > 1000) {
            GameScr.arrowsUp.removeElement(this);
        }

        if (this.timeDelay > 0) {
            --this.timeDelay;
            if (this.timeDelay == 0) {
                Canvas.gameScr.arrowsDown.removeElement(this);
            }
        }
    }

    public void paint(Graphics g) {
        if (Res.getImgArrow(this.imgIndex) != null) {
	// Anchor 17 (TOP|HCENTER) hangs the shadow below its point, while the arrow frame below is
	// centred with anchor 3 and cut from the sheet by direction.
	g.drawImage(Res.imgShadow, this.xShadow, this.yShadow, 17);
	Image imgArrow = Res.getImgArrow(this.imgIndex);
	if (imgArrow != null) g.drawRegion(imgArrow, 0, Arrow.FRAME[this.direction] * Arrow.ARROWSIZE[1][this.imgIndex], Arrow.ARROWSIZE[0][this.imgIndex], Arrow.ARROWSIZE[1][this.imgIndex], Arrow.TRANSFORM[this.direction], this.x, this.y, 3);
        }
    }

    public void onArrowTouchTarget() {
    }

    public void setAngle(int newAngle) {
    }

    public void set(int index, int fromX, int fromY, int power, byte type, LiveActor attacker, LiveActor target) {
    }

    public void set(int index, int fromX, int fromY, int power, byte type, int toX, int toY, byte speed, boolean isTarget) {
        this.power = power;
        this.isTarget = isTarget;
        this.speed = speed;
        int dx = toX - fromX;
        this.x = this.xShadow = (short)fromX;
        this.y = (short)fromY;
        this.xTo = (short)toX;
        this.yTo = (short)toY;
        // The shadow starts 30 below the arrow and gets its own angle to the same goal, so the two
        // converge there on arrival.
        this.yShadow = (short)(fromY + 30);
        int dy = -(toY - fromY);
        this.direction = (byte)Arrow.findDirIndexFromAngle(Util.angle(dx, dy));
        this.angle = (short)Util.angle(dx, dy);
        this.angleShadow = (short)Util.angle(toX - this.xShadow, -(toY - this.yShadow));
    }
}
