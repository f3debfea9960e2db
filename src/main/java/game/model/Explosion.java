/*
 * An actor explosion that plays 24-pixel frames from Res.imgExplosion and sets wantDestroy after
 * nine updates.
 */
package game.model;

import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

import javax.microedition.lcdui.Graphics;

public class Explosion extends Actor{
	int tick;
	int frame=0;
	public Explosion(short px,short py){
		catagory=CAT_EXPLOTION;
		x=px;
		y=py;
		tick=0;
	}
	public boolean isPaint(){
		// The object counts as visible inside the camera rectangle, with 30 extra pixels allowed
		// below the bottom edge.
		return !(x<GameScr.cmx || x>GameScr.cmx+ Canvas.w || y<GameScr.cmy || y>GameScr.cmy+Canvas.h+30);
	}
	public void paint(Graphics g){
		if(!isPaint())
			return;
		// Frames are stacked vertically, and the offsets make (x,y) the bottom centre of the
		// frame.
		g.drawRegion(Res.imgExplosion,0, frame*24 ,24,24 , 0, x-12, y-24, 0);
	}
	public void setPosTo(short px,short py){
		x=px;y=py;
	}
	public void update(){
		// Tick runs 1 to 8, giving frames 0 to 4 through the shift. On the ninth call tick resets,
		// so frame returns to 0.
		if((++tick)>8){
			tick=0;
			wantDestroy=true;
		}
		frame=tick>>1;
	}
}
