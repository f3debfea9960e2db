/*
 * Plays one of two short effects, chosen by constructor. Type 0 is a transformed arrow sprite
 * jittered up to 10 pixels that lasts about 50 ticks. Type 1 falls under gravity until it passes
 * the actor's y. Each removes itself when done.
 */
package game.model.skill;

import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.render.Canvas;
import game.render.Res;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Skill_Eff_end extends Effect {
	int delay;
	/**
	 * These x and y hide the ones inherited from Effect, and all code here uses them.
	 */
	int x, y;
	int vy;
	int angle;
	int yTo;

	public Skill_Eff_end(int x, int y, int angle) {
		this.x = Canvas.random(x - 10, x + 10);
		this.y = Canvas.random(y - 10, y + 10);
		this.angle = angle;
		type = 0;
	}

	public Skill_Eff_end(int x, int y, LiveActor actor) {
		this.x = x;
		this.y = y;
		yTo = actor.y;
		type = 1;
	}

	@Override
	public void update() {
		if (type == 0) {
			delay++;
			if (delay > 50) {
				// Removing it from both lists ends it whichever list holds it.
				EffectManager.hiEffects.removeElement(this);
				EffectManager.lowEffects.removeElement(this);
				delay = 0;
				return;
			}
		} else {
			y = y + vy;
			// Starting from rest, the fall is 0, 2, 4, 6 pixels per tick.
			vy = vy + 2;
			if (y > yTo) {
				vy = 0;
				
				EffectManager.hiEffects.removeElement(this);
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		if (type == 0) {
			if (delay > 0) {
				Image img = Res.getImgArrow(7);
				if (img != null) {
					// angle is passed as the drawRegion transform, so it must be one of the MIDP
					// transform constants.
					g.drawRegion(img, 0, 38, 20, 18, angle, x, y, Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		} else {
			Image img = Res.loadImgEff(5);
			if (img != null) {
				g.drawRegion(img, 0, 0, 32, 32, 0, x, y, Graphics.VCENTER | Graphics.HCENTER);
				g.drawRegion(img, 0, 32, 32, 32, 0, x, y, Graphics.VCENTER | Graphics.HCENTER);
				g.drawRegion(img, 0, 0, 32, 32, 0, x + 2, y + 2, Graphics.VCENTER | Graphics.HCENTER);
				g.drawRegion(img, 0, 32, 32, 32, 0, x + 2, y + 2, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
	}
}
