/*
 * Drives the per-tick animation of a ranged skill for a Char or a Monster by firing arrows at each
 * actor in the target vector given through setMonster or setActorter. For a Char, the tick counter
 * p1 fires the volley at tick 10. When isAEO is set, tick 14 also adds a Skill_AEO_Pichu_5 effect.
 * A Monster fires on every call.
 */
package game.model.skill.complete;

import game.model.Char;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.model.skill.Skill_AEO_Pichu_5;
import game.render.Canvas;

import java.util.Vector;

public class Skill_Pichu_TypeAEO extends SkillAnimate {

	public Skill_Pichu_TypeAEO(byte id, boolean isAEO, byte imgIndex) {
		super(0);
		this.isAEO = isAEO;
		this.idSkill = id;
		this.imgIndex = imgIndex;
	}

	boolean isAEO = false;
	private byte idSkill;
	private byte imgIndex;
	Vector mst = new Vector();
	boolean isMonster = false;

	@Override
	public void setMonster(Vector mst) {
		this.mst = mst;
		isMonster = true;
	}

	@Override
	public void setActorter(Vector mst) {
		this.mst = mst;
		isMonster = false;
	}

	@Override
	public void updateSkill(Char ch) {
		super.updateSkill(ch);
		// A standing Char returns before any firing, so p1 is not advanced.
		if (ch.state == Char.A_STAND)
			return;
		updateSkillCung_2_3(ch);

		// On tick 10 each listed target gets one arrow from 15 pixels above the Char, carrying its
		// attack power, effect and this skill's image index; an empty vector fires none.
		if (ch.p1 == 10) { // attack
			for (int i = 0; i < mst.size(); i++) {
				LiveActor mst1 = (LiveActor) mst.elementAt(i);
				Canvas.gameScr.startNewArrow(0, ch, mst1, ch.x, ch.y - 15, ch.attkPower, ch.attkEffect, imgIndex);
			}
			isMonster = false;
		}

		if (isAEO && ch.p1 == 14) {
			Skill_AEO_Pichu_5 s;
			if (mst.size() > 0) {
				s = new Skill_AEO_Pichu_5(mst, ch);
				EffectManager.hiEffects.addElement(s);
			}else{
				Vector vtemp = new Vector();
				vtemp.addElement(ch.attackTarget);
				s = new Skill_AEO_Pichu_5(vtemp, ch);
				EffectManager.hiEffects.addElement(s);
			}
		}
		ch.p1++;
	}

	@Override
	public void updateSkill(Monster me) {
		// Monster arrows carry zero power and effect; with no list it fires at its own
		// attackTarget instead.
		if (mst != null && mst.size() > 0) { // AEO
			for (int i = 0; i < mst.size(); i++) {
				LiveActor mst1 = (LiveActor) mst.elementAt(i);
				Canvas.gameScr.startNewArrow(0, me, mst1, me.x, me.y - 15, 0, (byte) 0, imgIndex);
			}
			isMonster = false;
		} else
			Canvas.gameScr.startNewArrow(0, me, me.attackTarget, me.x, me.y - 15, 0, (byte) 0, imgIndex);
		me.p1++;
	}
}
