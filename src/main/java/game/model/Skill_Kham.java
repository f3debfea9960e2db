/*
 * Implements timed skill effects on a LiveActor, with behaviour chosen by the type code. The
 * constructor applies the effect's starting state, update runs poison damage and checks for
 * expiry, and paint draws the visual. On expiry, update undoes the state for types 0, 3, 4 and 5
 * and removes the effect from the actor's effSkill list.
 */
package game.model;

import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Skill_Kham extends Effect{
	private LiveActor live;
	public int delay;
	public int curTime;
	private short speedTemp;

	private Image img;
	int[] color;
	public int timeDoc;
	private CharBuff trungDoc;
	public Skill_Kham(short type,int delay,LiveActor live){
		this.live = live;
		this.type = type;
		this.delay = delay;
		// Times are in whole seconds, so with delay 3 started at second 100, update expires the
		// effect at second 104.
		curTime = (int) (System.currentTimeMillis()/1000);
		switch(type){
		case 3:
		case 4:
			int[] t1 = new int[]{-1,-2950406,-4849665,-5778950,-7354371,-9718017,-9786901,-10969884,
					-11889954,-12811056};
			int[] t2 = new int[]{-1381912,-3092533,-4408651,-5330011,-6185321,-6711666,-7961734,-8817301,
					-10330540,-11317177};
			int[] tt = type == 3 ? t1 : t2;
			img = Image.createImage(50, 105);
			Graphics g = img.getGraphics();
			g.setColor(0xffff00dd);
			g.fillRect(0, 0, 50, 105);
			// Shifts drawing so the actor's point (x, y) lands at (25, 100) in the 50x105
			// snapshot.
			g.translate(-live.x + 25, -live.y + 100);
			live.paint(g);
			img = Res.transparentBG(img);
			int[] rg = new int[50*105];
			img.getRGB(rg, 0, 50, 0, 0, 50, 105);
			// map each pixel's value to a band of the tint palette
			for (int i = 0; i < rg.length; i++) {
				if(rg[i] != 0xffffff){
					rg[i] = tt[Util.abs(rg[i]/1864135)];
				}
			}
			img = Image.createRGBImage(rg, 50, 105, true);
			live.isFreeze = true;
			break;
		case 0://fillscr
			if(live.ID == Canvas.gameScr.mainChar.ID){
				Canvas.gameScr.isFillScr = true;				
			}
			else{
				// Only the main character gets the screen fill; for any other actor this effect is
				// taken out of effSkill.
				live.effSkill.removeElement(this);
			}
			break;
		case 1: //trung doc
			// Starting one second back makes the first tick arrive sooner: started at 100, timeDoc
			// is 99, and damage first lands at 101.
			timeDoc = (int) (System.currentTimeMillis()/1000)-1;
			trungDoc = new CharBuff(live.x, live.y - 17, 22);
			break;
		case 2:
			color = new int[] { 7053112, 7517233, 16317187, 8386060, 16453379 };
			break;
		case 5:
			speedTemp = live.speed;
			live.speed /= 2;
			break;
		}
	}
	
	public void update(){
		if(type == 1){
			trungDoc.update();
			trungDoc.setXY(live.x, live.y - 17);
			if(System.currentTimeMillis()/1000 - timeDoc > 1){
				timeDoc = (int) (System.currentTimeMillis()/1000);
				live.hp -= 1000;
				Canvas.gameScr.startFlyText("-1000", 4, live.x, live.y - 40, 0, -1);
				if(live.hp < 0) live.hp = 0;
			}
		}
		if (System.currentTimeMillis() / 1000 - curTime > delay) {
			switch(type){
			case 0:
				Canvas.gameScr.isFillScr = false;
				break;
			case 5:
				live.speed = speedTemp;
				break;
			case 3:
			case 4:
				live.isFreeze = false;
				break;
			}
			live.effSkill.removeElement(this);
		}
	}
	
	public void paint(Graphics g){
		switch(type){
		case 1:
			trungDoc.paint(g);
			break;
		case 2:
			// Twelve dashes at 30-degree steps; the shift by 10 bits scales the offsets down.
			for (int i = 0; i < 12; i++) {
				int dx = (Util.cos(i * 30) * 8 >> 10);
				int dy = -(Util.sin(i * 30) * 8) >> 10;
				g.setColor(color[Res.rnd(5)]);
				g.fillRect(live.x + dx, live.y - live.height + 4 + dy, 1, 5);
			}
			break;
		case 3:
		case 4:
			// Anchor 33 is HCENTER|BOTTOM; the +5 lines the snapshot's bottom edge up with the
			// capture offset.
			g.drawImage(img, live.x, live.y + 5, 33);
			break;
		}
	}
}
