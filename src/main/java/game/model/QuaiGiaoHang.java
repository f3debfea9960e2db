/*
 * Monster animated by frame tables indexed by dir and a tick counter p1. The chosen frame selects
 * a horizontal strip of the template image, and dir 3 draws it mirrored. Entering the dead-fly
 * state removes the monster from the game screen's actors in the same tick. The list of explodes
 * is painted and updated each tick and sets wantDestroy when it empties.
 */
package game.model;

import game.render.Canvas;
import game.render.Res;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class QuaiGiaoHang extends Monster {
	Vector exp = new Vector();
	Vector listAttack = new Vector();
	/**
	 * One row per dir, 0 to 3. Each frame is held for 6 ticks, giving 24 ticks per cycle. Rows 2
	 * and 3 are identical, and paint mirrors dir 3.
	 */
	byte[][] MOVE_FRAME = { { 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6 },
			{ 7, 7, 7, 7, 7, 7, 11, 11, 11, 11, 11, 11, 12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 13, 13 },
			{ 14, 14, 14, 14, 14, 14, 18, 18, 18, 18, 18, 18, 19, 19, 19, 19, 19, 19, 20, 20, 20, 20, 20, 20 },
			{ 14, 14, 14, 14, 14, 14, 18, 18, 18, 18, 18, 18, 19, 19, 19, 19, 19, 19, 20, 20, 20, 20, 20, 20 } };

	/**
	 * Injured shows one frame per dir for 3 ticks.
	 */
	byte[][] INJURE_FRAME = { { 0, 0, 0 }, { 7, 7, 7 }, { 14, 14, 14 }, { 14, 14, 14 } };

	byte[][] STAND_FRAME = { { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3 },
			{ 7, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8, 8, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 10, 10 },
			{ 14, 14, 14, 14, 14, 14, 15, 15, 15, 15, 15, 15, 16, 16, 16, 16, 16, 16, 17, 17, 17, 17, 17, 17 },
			{ 14, 14, 14, 14, 14, 14, 15, 15, 15, 15, 15, 15, 16, 16, 16, 16, 16, 16, 17, 17, 17, 17, 17, 17 } };
	byte totalExp = 0;

	private byte skillID = 0;

	public QuaiGiaoHang() {

	}

	@Override
	public void paint(Graphics g) {
		// While frozen, the body and explodes are skipped, but skill effects are still drawn.
		if (!isFreeze) {
			if (Res.monsterTemplates[monster_type] != null
					&& Res.monsterTemplates[monster_type].image != null) {
				// The source y is frame * h; for example, frame 5 with h 40 starts at 200.
				// Transform 2 mirrors, and anchor 3 centres the image.
				g.drawRegion(Res.monsterTemplates[monster_type].image, 0,
						frame * Res.monsterTemplates[monster_type].h,
						Res.monsterTemplates[monster_type].w,
						Res.monsterTemplates[monster_type].h, dir == 3 ? 2 : 0, x, y - 20,
						3);

			}
			paintExp(g);
		}
		super.paintEffSkill(g);
	}

	@Override
	public void paintCorner(Graphics g, int x, int y) {
		try {

			if (Res.monsterTemplates[monster_type] != null
					&& Res.monsterTemplates[monster_type].image != null) {
				// The corner portrait takes strip 8, cut to 35 px high, with a 16 px icon from
				// imgNguHanh chosen by nh[he] beside it. Errors are only logged.
				g.drawRegion(Res.monsterTemplates[monster_type].image, 0,
						Res.monsterTemplates[monster_type].h * 8,
						Res.monsterTemplates[monster_type].w, 35, 0,
						x - Res.monsterTemplates[monster_type].xCenter, y - 25, 0);
				g.drawRegion(Res.imgNguHanh, nh[he] * 16, 0, 16, 16, 0, x - 15, y + 3,
						20);
			}
		} catch (Exception ex) {
			Cout.println(" loi tai paaintCorner monter");
		}
	}

	@Override
	public void update() {
		updateExp();
		switch (state) {
			case 2: // walk
				p1++;
				// p1 wraps to 0 after the last entry. Movement runs only when not frozen.
				if (p1 > MOVE_FRAME[dir].length - 1) {
					p1 = 0;
				}
				frame = MOVE_FRAME[dir][p1];
				if (!isFreeze) {
					move();
				}
				break;
			case 0: // stand
				p1++;
				if (p1 > STAND_FRAME[dir].length - 1) {
					p1 = 0;
				}
				frame = STAND_FRAME[dir][p1];
				break;
			case 4: // injure
				p1++;
				if (p1 > INJURE_FRAME[dir].length - 1) {
					p1 = 0;
				}
				frame = INJURE_FRAME[dir][p1];
				break;
			case 5: { // dead fly
				frame = 0;
				createExp();
				// Removes itself from the actors immediately after the call to createExp.
				Canvas.gameScr.actors.removeElement(this);
			}
				break;
		}
		updateEffSkill();
	}

	@Override
	public void jumpVang(Actor obj) {
		super.jumpVang(obj);
	}

	private void paintExp(Graphics g) {
		int nExp = exp.size();
		for (int i = 0; i < nExp; i++) {
			Explode e = (Explode) exp.elementAt(i);
			if (e != null) {
				e.paint(g);
			}
		}

	}

	private void updateExp() {
		for (int i = 0; i < exp.size(); i++) {
			Explode e = (Explode) exp.elementAt(i);
			if (e != null) {
				e.update();
				if (e.destroy) {
					exp.removeElement(e);
					if (exp.size() == 0) {
						// Set when the last explode is removed.
						wantDestroy = true;
					}
				}
			}
		}

	}

	@Override
	public void startDeadFly(int dx, int dy) {
		// dx and dy are ignored; update handles state 5 on the next tick.
		state = 5;
	}

	@Override
	public void startAttack(Vector listChar, byte idSkill) {
		this.listAttack = listChar;
		state = 3;
		p3 = 0;
		p2 = 0;
		p1 = 0;
		skillID = idSkill;

		// Only skill 1 sets attackTarget, from the first element, so the list must not be empty
		// then. update has no case for state 3, so the frame stays where it was.
		if (idSkill == 1) {
			attackTarget = (LiveActor) listChar.elementAt(0);
		}
	}

	private void createExp() {
	}

	@Override
	public void jump() {

	}

	@Override
	public void setInfo(MonsterInfo mi) {
		super.setInfo(mi);
	}
}
