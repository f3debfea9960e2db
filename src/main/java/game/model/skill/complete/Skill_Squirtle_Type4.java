/*
 * At tick 13 of a Char's skill, adds one low-layer Skill_Squirtle_4 effect starting at the Char's
 * position for each target set through setMonster, or for attackTarget alone when that vector is
 * empty.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.Char;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.skill.SkillAnimate;
import game.model.skill.Skill_Squirtle_4;

import java.util.Vector;

public class Skill_Squirtle_Type4 extends SkillAnimate {

	public Skill_Squirtle_Type4(int id) {
		super(id);
	}

	Vector mst = new Vector();

	@Override
	public void setMonster(Vector mst) {
		this.mst = mst;
	}

	@Override
	public void updateSkill(Char ch) {
		super.updateSkill(ch);
		// A standing Char skips the whole update, so p1 stops advancing.
		if (ch.state == Char.A_STAND)
			return;
		updateStateBua(ch, 35, 0);
		if (ch.p1 == 13) {

			if (mst.size() > 0) {
				for (int i = 0; i < mst.size(); i++) {
					Actor a = (Actor) mst.elementAt(i);
					Skill_Squirtle_4 s4 = new Skill_Squirtle_4((LiveActor) a, ch.x, ch.y, false);
					EffectManager.lowEffects.addElement(s4);
				}
			} else
			 {
					Skill_Squirtle_4 s4 = new Skill_Squirtle_4(ch.attackTarget, ch.x, ch.y, false);
					EffectManager.lowEffects.addElement(s4);
			}

		}

		ch.p1++;
	}
}
