/*
 * Casts a skill that, on tick 13 of the Char's counter p1, places an Effect_Loc_Xoay at the Char's
 * position. The effect draws two arrow sprites circling that point. Every 30 game ticks it fires
 * an arrow from the point at each target it resolved when it was built, and it flags itself for
 * removal after the second volley.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.Char;
import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.arrow.Arrow;
import game.model.skill.SkillAnimate;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Skill_Squirtle_8x extends SkillAnimate {

	public Skill_Squirtle_8x(int id) {
		super(id);
	}

	public Skill_Squirtle_8x() {
		super(0);
	}

	Vector mst = new Vector();

	@Override
	public void setMonster(Vector mst) {
		this.mst = mst;
	}

	@Override
	public void updateSkill(Char ch) {
		ch.frame = 4;
		updateStateBua(ch, 4, 0);
		if (ch.p1 == 13) {
			int x1 = 0, y = 0, x2 = 0;
			int force = new Random(System.currentTimeMillis()).nextInt();
			switch (ch.dir) {
			case 0:
			case 1: {
				x1 = force % 20;
				break;
			}
			default: {
				y = force % 20;
				x1 = x2;
				break;
			}
			}
			// Tick 13 spawns one effect bound to the set targets, with the Char as the arrows'
			// source.
			if (mst != null) {
				Effect_Loc_Xoay xoay = new Effect_Loc_Xoay(ch.x, ch.y, mst, ch);
				EffectManager.addLowEffect(xoay);
			}
		}
		ch.p1++;
	}

	public class Effect_Loc_Xoay extends Effect {

		/**
		 * Angles of the two circling sprites start opposite each other, and update advances both
		 * by 30 each tick.
		 */
		public int[] arr_radian = { 0, 180 };
		public int[] eff = { 9 };
		Vector mvector = new Vector();
		public LiveActor from;
		public int count, id1;
		public int xto, yto, effect;
		public byte frame;

		public Effect_Loc_Xoay(int xcc, int ycc, Vector vec, LiveActor act) {
			x = xcc;
			y = ycc;
			this.from = act;
			add(vec);
			// id1 selects the arrow image and the ARROWSIZE column used for drawing, and it is
			// also the image passed to every fired arrow.
			id1=16;
		}

		/**
		 * Clears the list, then resolves each given actor by ID through the game screen and keeps
		 * only those still found, so the effect holds the instances the screen returns.
		 */
		private void add(Vector vec) {
			mvector.removeAllElements();
			for (int i = 0; i < vec.size(); i++) {
				Actor act = (Actor) vec.elementAt(i);
				Actor array = Canvas.gameScr.findActorByID(act.ID);
				if (array != null) {
					mvector.addElement(array);
				}
			}
		}

		@Override
		public void paint(Graphics g) {
			int z = 0;
			Image img = Res.getImgArrow(id1);
			if (img != null)
				for (int i = 0; i < arr_radian.length; i++) {
					int convertH = Arrow.ARROWSIZE[1][id1];
					int convertW = Arrow.ARROWSIZE[0][id1];
					// Source x is z and source y is frame times the sprite height, so animation
					// frames are stacked vertically; the position is the trig value times 40
					// divided by 1024 around the centre, and anchor 3 centres the sprite there.
					g.drawRegion(img, z, frame * convertH, convertW, convertH, 0, x + Util.cos(arr_radian[i]) * 40 / 1024,
							y + Util.sin(arr_radian[i]) * 40 / 1024, 3);
				}
		}

		@Override
		public void update() {
			// Cycles the sprite frame through 0, 1, 2.
			if (++frame >= 3) {
				frame = 0;
			}
			// Volleys happen only on game ticks divisible by 30, use arrow type 7 and take each
			// target's own damAttack as damage.
			if (Canvas.gameTick % 30 == 0 && mvector != null) {
				count++;
				for (int i = 0; i < mvector.size(); i++) {
					LiveActor acc = (LiveActor) mvector.elementAt(i);
					Canvas.gameScr.startNewArrow(7, from, acc, x, y, acc.damAttack, (byte) 0, id1);
				}
			}
			// count rises once per volley, so the effect is flagged for removal once two volleys
			// have fired.
			if (count == 2) {
				wantDetroy = true;
			}
			for (int i = 0; i < arr_radian.length; i++) {
				// Only a value past 360 resets, so 330 steps to 360 and 360 steps to 0, showing
				// 360 and 0 on consecutive ticks.
				if ((arr_radian[i] += 30) > 360) {
					arr_radian[i] = 0;
				}
			}

		}
	}
}
