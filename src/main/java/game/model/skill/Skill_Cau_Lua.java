/*
 * Bursts twelve fireballs outward from a point at 30-degree spacing, each easing to a spot 100
 * pixels away, and damages the listed actors once all have landed. Each Pos leaves trail effects
 * while moving and sparks when it stops. update drops finished ones and, when none remain, sets
 * wantDetroy and makes each actor double jump with its damAttack or MISS shown above it.
 */
package game.model.skill;

import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import java.util.Vector;

public class Skill_Cau_Lua extends Effect {
	int[] angle = { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
	Vector total = new Vector();
	Vector list;

	public Skill_Cau_Lua(int xDa, int yDa, Vector list) {
		total = new Vector();
		new Vector();
		this.list = list;
		for (int i = 0; i < angle.length; i++) {
			total.addElement(new Pos(xDa, yDa, angle[i]));
		}

	}

	@Override
	public void update() {
		for (int i = 0; i < total.size(); i++) {
			Pos p = (Pos) total.elementAt(i);
			if (p != null) {
				p.update();
				if (p.isRemove) {
					total.removeElement(p);
				}
			}
		}
		if (total.size() == 0) {
			wantDetroy = true;

			for (int i = 0; i < list.size(); i++) {
				LiveActor actor = (LiveActor) list.elementAt(i);
				if (actor != null) {
					int hp = actor.damAttack;
					actor.doublejump();
					if (hp > 0) {
						Canvas.gameScr.startFlyText("-" + hp, 0, actor.x, actor.y + actor.dy - 15, 1,-2);
					} else {
						Canvas.gameScr.startFlyText("MISS", 0, actor.x, actor.y + actor.dy - 15, 1,-2);
					}
				}
			}
		}
	}

	class Pos {
		int x;
		int y;
		boolean isRemove;
		int xTo;
		int yTo;

		public Pos(int x, int y, int angle) {
			this.x = x;
			this.y = y;
			// Dividing the product by 1024 turns the scaled cosine into a 100-pixel offset along
			// the angle.
			xTo = x + Util.cos(angle) * 100 / 1024;
			yTo = y + Util.sin(angle) * 100 / 1024;
		}

		public void update() {
			if (x != xTo) {
				// Each step covers half the remaining gap, so a 100-pixel gap moves 50, 25, 12, 6,
				// 3, 2, 1, and the last pixel, whose half rounds to 0, is snapped shut.
				if ((xTo - x) >> 1 == 0) {
					x = xTo;
				} else {
					x += ((xTo - x) >> 1);
				}
			}
			if (y != yTo) {
				if ((yTo - y) >> 1 == 0) {
					y = yTo;
				} else {
					y += ((yTo - y) >> 1);
				}
			}
			if (x == xTo && y == yTo) {
				isRemove = true;
			}
			if (isRemove == false) {
				EffectManager.addHiEffect(x, y, 15);
				EffectManager.addHiEffect(x, y, 49);
			} else {
				for (int i = 0; i < 5; i++) {
					EffectManager.addHiEffect(x + Res.rnd(10) - 5, y + Res.rnd(10) - 10, 28);
				}
			}
		}
	}
}
