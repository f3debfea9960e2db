/*
 * Throws a stone along a circular arc from a start point to a target, then plays landing effects.
 * The constructor picks a pivot beside the straight line and the start and end angles around it.
 * update turns the angle each tick and places the stone on that circle. Type 1, set through
 * setTypeSkill, keeps x fixed, draws another image and hands off to Skill_Cau_Lua with list on
 * landing.
 */
package game.model.skill;

import game.model.EffBack;
import game.model.Effect;
import game.model.EffectManager;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Skill_Da_Roi extends Effect {
	private short typeSkill;
	public Vector list ;
	private short angleStep = 10;
	int[] index = new int[]{0, 2, 4};
	int xCu;
	int yCu;
	private int hpLost;

	private short dir;
	private short xTo;
	private short yTo;
	private short xFrom;
	private short yFrom;
	private short angle;
	private short angHuong;
	private short xGoc;
	private short yGoc;
	private short distant;
	private short angLimit;

	/**
	 * The first point is the destination and the second is the start. The y differences are
	 * negated before Util.angle because screen y grows downward.
	 */
	public Skill_Da_Roi(int x_1, int y_1, int x_2, int y_2, int hpLost) {
		this.hpLost = hpLost;
		if (x_1 >= x_2){
			dir = -1;
		}else{
			dir = 1;
		}
		xTo = (short) x_1;
		yTo = (short) y_1; //diem den
		x = xFrom = (short) x_2;
		y = yFrom = (short) y_2; //diem di
		angHuong = angle = (short) Util.angle((x_1-x_2), -(y_1 - y_2));
		int khoangDayGoc = Util.distance(x_1, y_1, x_2, y_2); //kc do den cho di
		int bk = khoangDayGoc/2;
		// The pivot sits half the distance along the throw, pushed sideways toward dir. The push
		// is a third of the distance plus a bend term that is 0 when angHuong is 0 or 180 and 45
		// when it is 90 or 270.
		xGoc = (short) (x_2 + (bk * Util.cos(Util.fixangle(angle)) >> 10) + ((khoangDayGoc/3 + (45 - ((angHuong < 180) ? (Util.abs(angHuong - 90)/2) : (Util.abs(angHuong - 270)/2))))*Util.cos(Util.fixangle(angle + dir * 90)) >> 10));
		yGoc = (short) (y_2 + (-(bk * Util.sin(Util.fixangle(angle))) >> 10) + (-((khoangDayGoc/3 + (45 - ((angHuong < 180) ? (Util.abs(angHuong - 90)/2) : (Util.abs(angHuong - 270)/2))))*Util.sin(Util.fixangle(angle + dir * 90))) >> 10));
		distant = (short) Util.distance(xGoc, yGoc , x_2,y_2);
		angle = (short) Util.angle(x_2 - xGoc, -(y_2 - yGoc));//goc quay chuoi diem di
		angLimit = (short) Util.angle(x_1 - xGoc, -(y_1 - yGoc));//goc quay chuoi diem  den
	}
	public void setTypeSkill(byte type ){
		this.typeSkill  = type;
		this.type = type;
		
	}
	@Override
	public void update() {
		int xEffect = 0;
		int yEffect = 0;
		angle = (short) Util.fixangle(angle + angleStep * dir);//goc quay su dich chuyen
		xEffect = (distant * Util.cos(Util.fixangle(angle)) >> 10);      //        (x-xGoc)^2 + (y - yGoc)^2 = distant
		yEffect = (-(distant * Util.sin(Util.fixangle(angle))) >> 10);
		xCu = x;
		yCu = y;
		
		if(type != 1){
			x = xGoc + xEffect;
		}
		y = yGoc + yEffect;
		int stepDistance = Util.distance(xCu, yCu, x, y);
		// Steps longer than 10 pixels shrink angleStep; for example, a 17-pixel step gives 10 -
		// 7/2 = 7.
		if(stepDistance > 10){
			angleStep = (short) (10 - stepDistance % 10/2);
		}
		// The stone lands once the angle is within one step of angLimit. For type 1, list must be
		// set by then, because Skill_Cau_Lua reads it.
		if (Util.abs(angle - angLimit) < angleStep){
			if(type != 1){
				if(hpLost != 0){
					Canvas.gameScr.startFlyText("-"+hpLost, 0, xTo, yTo -45, 1,-2);
				}else{
					Canvas.gameScr.startFlyText("MISS", 0, xTo, yTo -45, 1,-2);
				}
			}
			EffectManager.addHiEffect(xTo, yTo  - 10, 12);
			Effect eff;
			
			if(type != 1)
				eff = new EffBack(xTo, yTo , 28, 3, 32, 31, false, false);
			else
				eff = new EffBack(xTo, yTo , 28, 3, 32, 31, false, true);
			if(type != 1)
				EffectManager.lowEffects.addElement(eff);
			else
				EffectManager.hiEffects.addElement(eff);
			if(type == 1)
				EffectManager.addHiEffect(xTo, yTo, 48);
			EffectManager.hiEffects.removeElement(this);
			if(type == 1){
				eff = new Skill_Cau_Lua(xTo, yTo, list);
				EffectManager.lowEffects.addElement(eff);
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		// The shadow stays on the straight line from the start, at the same distance from it as
		// the stone.
		int khoangCach = Util.distance(xFrom, yFrom, x, y);
		int x1 = Util.cos(Util.fixangle(angHuong)) * khoangCach >> 10;
		int y1 = -(khoangCach * Util.sin(Util.fixangle(angHuong))) >> 10;
		g.drawImage(Res.imgShadow, xFrom + x1 , yFrom + y1 , Graphics.HCENTER | Graphics.VCENTER);
		if(type == 1)
			g.drawImage(Res.imgEffNew, x, y , Graphics.HCENTER | Graphics.VCENTER);
		else for (int i = 0; i < 3; i++) {
		    	  // Three jittered copies cycle frames 0 to 4 of a 14-pixel strip, starting at 0,
		    	  // 2 and 4 so they stay out of step.
		    	  Res.paintImgEff(g, 4, 0 , index[i] * 14, 14, 14, x + Res.rnd(10) - 5, y + Res.rnd(10) - 10 ,Graphics.HCENTER| Graphics.VCENTER);
		      	  index[i]+=1;
		      	  if(index[i] >= 5){
		      		  index[i] = 0;
		      	  }
		}
	}

}
