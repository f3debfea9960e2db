/*
 * Drops a sword from above onto a point, then scatters a flattened ring of effects there. update
 * waits ten ticks and lowers the sword with a growing step. On landing it moves the effect from
 * hiEffects to lowEffects, where three rings of ten effects spread out on odd ticks before it
 * removes itself.
 */
package game.model.skill;

import game.model.Effect;
import game.model.EffectManager;
import game.model.FrameImage;
import game.render.Canvas;
import game.render.Util;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Skill_Charmander_Down extends Effect {
	int count = 120;
	byte frame = 0;
	byte countStep = 5;
	byte delay = 10;
	byte countPop;
	private static FrameImage imgSword;
	private static Image imgCut;
	static {
		try {
			imgSword = new FrameImage(Image.createImage("/sword skill/kiem01.png"), 12, 39);
			imgCut = Image.createImage("/sword skill/all1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public Skill_Charmander_Down(int x, int y) {
		this.x = x;
		this.y = y;
		Effect eff  =new Effect(x, y, 34);
		eff.loop = 3;
		EffectManager.lowEffects.addElement(eff);
	}

	@Override
	public void update() {
		if (delay > 0) {
			delay--;
		}
		if (delay <= 0  && count > 0) {
			// From 120 the steps are 5, 10, 15, 20, 25, 30, 35, so count goes 115, 105, 90, 70,
			// 45, 15, -20 and the sword lands on the seventh step.
			count -= countStep;
			countStep += 5;
			if (count < 0) {
				count = 0;
				EffectManager.hiEffects.removeElement(this);
				EffectManager.lowEffects.addElement(this);
			}
		}
		
		if(count ==0 && Canvas.gameTick%2 ==1){
			for (int i = 0; i < 10; i++) {
				int x1 = (countPop * Util.cos(i*36) >> 10);
				int y1 = (-countPop * Util.sin(i*36) >> 10);
				// y2 cancels about two thirds of y1, squashing each ring into a flat ellipse.
				int y2 = -(y1/3)*2;
				EffectManager.addLowEffect(x + x1, y + y1 + y2 - 10, 15);
			}
			countPop += 10;
			if(countPop == 30){
				EffectManager.lowEffects.removeElement(this);
			}
		}

	}

	@Override
	public void paint(Graphics g) {
		if(count > 0)
			imgSword.drawFrame(frame/3, x, y-count,0, 33, g);
		else
			g.drawImage(imgCut, x, y,33);
		frame++;
		if(frame >= 6){
			frame = 0;
		}
	}

}
