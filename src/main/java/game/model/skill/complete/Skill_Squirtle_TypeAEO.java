/*
 * Plays an area attack for a Char. On tick 13 of p1 it makes attackTarget jump when it is a
 * monster. Then, for every target set through setMonster, it either draws three splash effects
 * with damage and effect-name texts or, when built with isSkill5, adds a Skill_AEO_Bulbasaur_5
 * effect carrying those texts. The Monster overload does nothing.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.AttackResult;
import game.model.Char;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.model.skill.Skill_AEO_Bulbasaur_5;
import game.render.Canvas;

import java.util.Random;
import java.util.Vector;

public class Skill_Squirtle_TypeAEO extends SkillAnimate {

	private boolean isSkill5 = false;

	public Skill_Squirtle_TypeAEO(boolean isSkill5) {
		super(0);
		this.isSkill5 = isSkill5;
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
			// random offset along x when facing dir 0/1, otherwise along y
			int x1 = 0, y = 0, x2 = 0;
			// Java's % keeps the sign of the dividend, so the offset ranges from -19 to 19; for
			// example, nextInt -47 gives -7.
			int forceX = new Random(System.currentTimeMillis()).nextInt();
			switch (ch.dir) {
			case 0:
			case 1: {
				x1 = forceX % 20;
				break;
			}
			default: {
				y = forceX % 20;
				x1 = x2;
				break;
			}
			}
			if (ch.attackTarget != null) {
				if (ch.attackTarget.catagory == Actor.CAT_MONSTER) {
					if (ch.attkEffect == 0) {
						EffectManager.addHiEffect(ch.attackTarget.x + x1, ch.attackTarget.y - 10 + y, 11);
						ch.attackTarget.jump();
					}
					else if (ch.attkEffect == 2) {
						EffectManager.addHiEffect(ch.attackTarget.x + x1, ch.attackTarget.y - 10 + y, 12);
						ch.attackTarget.doublejump();
					}
				}
				// Set for any non-null target, whatever its category.
				ch.attackTarget.realHPSyncTime = 2;
			}
			if (!isSkill5)// attack
			{
				for (int i = 0; i < mst.size(); i++) {
					LiveActor mst1 = (LiveActor) mst.elementAt(i);
					// Three splashes per target, 10 pixels left and right at 25 above and one
					// centred 35 above, all shifted by the random offset; the texts use the
					// unshifted position.
					EffectManager.addLowEffect(mst1.x - 10 + x1, mst1.y - 25 + y, 14);
					EffectManager.addLowEffect(mst1.x + 10 + x1, mst1.y - 25 + y, 14);
					EffectManager.addLowEffect(mst1.x + x1, mst1.y - 35 + y, 14);
					if (ch.attkPower != 0 && ch.attkPower != 2000000) {
						Canvas.gameScr.startFlyText("-" + ch.attkPower, 0, mst1.x, mst1.y - 15, -1, -2);
					}
					if (ch.attkEffect != 0
							&& ch.attkEffect < AttackResult.EFF_NAME.length) {
						Canvas.gameScr.startFlyText(AttackResult.EFF_NAME[ch.attkEffect], 0, mst1.x, mst1.y - 15, 2, -2);
					}
				}
			}
			else {
				Skill_AEO_Bulbasaur_5 aeo_bul;
				for (int i = 0; i < mst.size(); i++) {
					// Each effect starts 37 pixels below the Char, and text slot 0 holds the
					// damage while slot 1 holds the effect name.
					aeo_bul = new Skill_AEO_Bulbasaur_5(ch.x, ch.y + 37, (LiveActor) mst.elementAt(i), 1, true);
					if (ch.attkPower != 0 && ch.attkPower != 2000000) {
						aeo_bul.textAttack[0] = "-" + ch.attkPower;
					}
					// As in the other branch, the index is range-checked against EFF_NAME.
					if (ch.attkEffect != 0
							&& ch.attkEffect < AttackResult.EFF_NAME.length) {
						aeo_bul.textAttack[1] = AttackResult.EFF_NAME[ch.attkEffect];
					}
					EffectManager.hiEffects.addElement(aeo_bul);
				}
			}

		}

		ch.p1++;
	}
	/**
	 * Monsters using this skill get no animation or effects, and their p1 is not advanced here.
	 */
	@Override
	public void updateSkill(Monster me) {
	}
}
