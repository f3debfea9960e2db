/*
 * Homes a projectile on a target actor at speed va, re-aiming each tick at the target's current
 * position. On arrival it adds hit effect 48, floats the target's damAttack as text, makes the
 * target jump and sets wantDetroy.
 */
package game.model.skill;

import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.arrow.Arrow;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import javax.microedition.lcdui.Graphics;

public class Skill_Boss_Halloween extends Effect {
	public short va;
	public int pos;
	public int idimg;
	public int xTo;
	public int yTo;
	public int dx;
	public int dy;
	int absDx;
	int absDy;
	public int angle;
	public short vx;
	public short vy;
	LiveActor target;
	boolean isMatchX;
	boolean isMatchY;
	byte nframe;
	/**
	 * Each sprite row is held for three ticks, a twelve-tick cycle over four frames.
	 */
	byte[] framearray = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
	public int frame;//ktra xem hinh nao trong anh
	public short himg;
	public Skill_Boss_Halloween(int x, int y, LiveActor target) {
		this.x = x;
		this.y = y;
		this.target = target;
		xTo = target.x;
		yTo = target.y;
	
		
		idimg = 17;
		va = 12;
		yTo = yTo + 5;
		himg = 1;
	}

	@Override
	public void paint(Graphics g) {
		if (Res.getImgArrow(idimg) != null) {
			g.drawRegion(Res.getImgArrow(idimg), 0, frame* Arrow.ARROWSIZE[1][idimg], Arrow.ARROWSIZE[0][idimg], Arrow.ARROWSIZE[1][idimg], 0, x, y, 3);
		}
	}
	@Override
	public void update() {
		nframe++;
		if(nframe>framearray.length-1)nframe=0;
		frame=framearray[nframe];
		if (target != null) {
			xTo = target.x;
			yTo = target.y;
		}
		dx = (short) (xTo - x);
		// himg is 1, so himg >> 1 is 0 and the aim point is the target position itself.
		dy = (short) (yTo - (himg >> 1) - y);
		angle = Util.angle(dx, dy);
		// Util cos and sin are scaled by 1024, so the shift by 10 leaves a step of about va pixels
		// split between x and y.
		vx = (short) (((va * Util.cos(angle)) >> 10 ));
		vy = (short) (((va * Util.sin(angle)) >> 10 )); 
		x = x + vx;
		y = y + vy;
		absDx = Util.abs(x - xTo);
		absDy = Util.abs(y  - yTo);
		if (absDx <= vx) {
			x = (short) xTo;
			isMatchX = true;
		}
		if (absDy < vy) {
			y = (short) yTo;
			isMatchY = true;
		}
		// Being within 10 pixels also counts as arrival.
		if ((isMatchX && isMatchY) || Res.getDistance(x, y, xTo, yTo) <= 10) {
			x = xTo;
			y = yTo;
			EffectManager.addHiEffect(x, y, 48);
			wantDetroy = true;
			Canvas.gameScr.startFlyText("-"+this.target.damAttack, 0, this.target.x, this.target.y + this.target.dy - 15, 1,-2);// hien thi daydocmau 
			this.target.jump();
				
		}
		// Trail effects spawn only on even ticks, and only while the projectile is off both of the
		// target's axes.
		if(x != xTo && y != yTo && Canvas.gameTick%2 == 0)
			EffectManager.addLowEffect(x, y - 5, 15);
	}
}
