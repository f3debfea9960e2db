/*
 * A stationary monster whose behaviour in update depends on typeID. Type 0 plays an eight-step
 * attack that spawns effects and fires lasers at the targets given to startAttack. Type 1 cycles a
 * standing animation while the shared static isChopSang flag is set. startDeadFly moves it to
 * state 5, where each update adds one explosion up to 15, and the monster is flagged wantDestroy
 * when the explosion list empties.
 */
package game.model;

import effect.DynamicEffect;

import game.model.skill.Skill_TruTranThanh;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TruNangLuong extends Monster {
	public static Image img;
	int typeID;
	int dem;
	int lap;
	Vector exp = new Vector();
	/**
	 * Indexed by p1 during the type-0 attack; the length 8 sets the timing checks below.
	 */
	byte[] ATT_FRAME = { 0, 0, 1, 1, 1, 1, 1, 1 };
	byte[] STAND_FRAME = { 0, 0, 0, 1, 1, 1 };
	byte totalExp = 0;
	public static boolean isChopSang = false;
	Vector listTarget = new Vector();

	public TruNangLuong(int typeId) {
		typeID = typeId;
	}

	public boolean allwayPaint() {
		return true;
	}

	public void paint(Graphics g) {
		if (paintPokemon(g))
			return;

		if (!super.isFreeze) {
			if ((Res.monsterTemplates[monster_type] != null) && (Res.monsterTemplates[monster_type].image != null)) {
				if (dynamicEffBottom != null) {
					for (int i = 0; i < dynamicEffBottom.size(); i++) {
						((DynamicEffect) dynamicEffBottom.elementAt(i)).paint(g, x, y);
					}
				}
				// Cuts row frame from a vertical sprite sheet and positions it so the sprite's
				// bottom centre sits at (x, y).
				g.drawRegion(Res.monsterTemplates[monster_type].image, 0, (frame * Res.monsterTemplates[monster_type].h), Res.monsterTemplates[monster_type].w, Res.monsterTemplates[monster_type].h, 0, x - Res.monsterTemplates[monster_type].w / 2, y
						- Res.monsterTemplates[monster_type].h, 0);
				if (dynamicEffTop != null) {
					for (int i = 0; i < dynamicEffTop.size(); i++) {
						DynamicEffect d = ((DynamicEffect) dynamicEffTop.elementAt(i));
						d.paint(g, x, y);
					}
				}
			}
			paintExp(g);
		}
		super.paintEffSkill(g);
	}

	public void paintCorner(Graphics g, int x_, int y_) {
		try {
			if ((Res.monsterTemplates[monster_type] == null) || (Res.monsterTemplates[monster_type].image == null))
				return;
			// Draws only the top 40 pixels of the first frame, then the 16-pixel element icon at
			// column nh[he]. Anchor 20 is TOP|LEFT.
			g.drawRegion(Res.monsterTemplates[monster_type].image, 0, 0, Res.monsterTemplates[monster_type].w, 40, 0, x_ - Res.monsterTemplates[monster_type].xCenter, y_ - 20, 0);
			g.drawRegion(Res.imgNguHanh, nh[he] * 16, 0, 16, 16, 0, x_ - 15, y_ + 3, 20);

		} catch (Exception e) {
			Cout.println(" loi tai paintCorner monter");
		}

	}

	public void update() {
		updateDynamicBuff();
		updateExp();
		switch (state) {
		case 5:
			frame = 0;
			createExp();
			break;

		case 2:
			frame = 0;
			break;

		case 0:
			if (typeID == 0) {
				frame = 0;
				// startAttack stores the caller's vector rather than a copy, so clearing it here
				// empties that same object.
				listTarget.removeAllElements();
			} else if (typeID == 1) {
				if (isChopSang) {
					// lap wraps over 0..5, so the first lit tick shows STAND_FRAME[1].
					if (++lap > STAND_FRAME.length - 1)
						lap = 0;
					frame = STAND_FRAME[lap];
				} else {
					frame = 0;
				}
			} else {
				frame = 0;
			}

			break;
		case 4:
			frame = 0;
			break;
		case 3:
			if (typeID == 0) {
				// p1 is incremented before use, so the first attack tick sees 1.
				p1++;
				// At p1 == 3 a hit effect and ten Skill_TruTranThanh objects sharing listTarget
				// are queued.
				if (p1 == ATT_FRAME.length - 5) {
					EffectManager.addHiEffect(x - 3, y - 30, 24);
					for (int i = 0; i < 10; i++) {
						Skill_TruTranThanh tt = new Skill_TruTranThanh(x - 5, y - 70, this, listTarget);
						EffectManager.hiEffects.addElement(tt);
					}
				}
				// Effect 3 is added on each of ticks 5, 6 and 7.
				if (p1 >= ATT_FRAME.length - 3 && p1 <= ATT_FRAME.length - 1) {
					EffectManager.addHiEffect(x - 5, y - 65, 3);
				}

				// On tick 7 every target receives a laser carrying that target's damAttack.
				if (p1 == ATT_FRAME.length - 1) {
					if (listTarget.size() > 0) {
						for (int i = 0; i < listTarget.size(); i++) {
							LiveActor p = (LiveActor) listTarget.elementAt(i);
							Canvas.gameScr.startWeaponsLazer(this, p, 0, -65, 0, p.damAttack, 2);
						}
					}
				}

				// Reset happens before indexing, so tick 8 shows ATT_FRAME[0] instead of reading
				// past the array.
				if (p1 > ATT_FRAME.length - 1) {
					p1 = 0;
					state = 0;
				}
				frame = ATT_FRAME[p1];
			} else {
				frame = 0;
			}
			break;

		default:
			break;
		}
		updateEffSkill();
	}

	public void jump() {
	}

	public void jumpVang(Actor attacker) {
		super.jumpVang(attacker);
	}

	private void paintExp(Graphics g) {
		int size = exp.size();
		for (int i = 0; i < size; i++) {
			((Explode) exp.elementAt(i)).paint(g);
		}
	}

	private void updateExp() {
		for (int i = 0; i < exp.size(); i++) {
			Explode e = ((Explode) exp.elementAt(i));
			e.update();
			if (e.destroy) {
				exp.removeElement(e);
				if (exp.size() == 0) {
					// Reached only after createExp has added explosions, so death ends once the
					// last one finishes.
					this.wantDestroy = true;
				}
			}
		}
	}

	public void startDeadFly(int dx, int dy) {
		state = 5;
	}

	private void createExp() {
		// One explosion is added per update in state 5, capped at 15.
		if (totalExp < 15) {
			totalExp++;
			Random r = new Random(System.currentTimeMillis());
			// Spreads explosions over a 25-pixel-wide, 35-pixel-tall band starting at x-12, y-30.
			exp.addElement(new Explode(x - 12 + GameScr.abs(r.nextInt() % 25), y - 30 + GameScr.abs(r.nextInt() % 35), 0));
		}
	}

	public void startAttack(Vector listAttack, byte skill) {
		state = 3;
		listTarget = listAttack;
		p1 = p2 = p3 = 0;
	}

	public void setInfo(MonsterInfo mi) {
		super.setInfo(mi);
	}

}
