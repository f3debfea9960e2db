/*
 * Plays a basic strike one tick per call: after the shared base update and the updateSkillKiem
 * pose step, it applies hit feedback on tick 3 of the character's p1 counter and then advances p1.
 * The monster overload does nothing.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.AttackResult;
import game.model.Char;
import game.model.EffectManager;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

public class Skill_DanhThuong extends SkillAnimate
{
	public Skill_DanhThuong(int lvSkill)
	{
		super(0);
	}

	public void updateSkill(Char c)
	{
		super.updateSkill(c);
		
		if (c.state == Char.A_STAND)
			return;
		
		updateSkillKiem(c);
		
		// On tick 3, a monster target gets hit effect 11 and a jump for effect 0, or hit effect 12
		// and a double jump for effect 2. Damage text is skipped when power is 0 or exactly
		// 2000000. The effect name shows only for non-zero indices inside EFF_NAME.
		if (c.p1 == 3)
		{
			if (c.attackTarget != null)
			{
				if (c.attackTarget.catagory == Actor.CAT_MONSTER)
				{
					if (c.attkEffect == 0)
					{
						EffectManager.addHiEffect(c.attackTarget.x, c.attackTarget.y - 10, 11);
						((Monster)c.attackTarget).jump();
					}
					else if (c.attkEffect == 2)
					{
						EffectManager.addHiEffect(c.attackTarget.x, c.attackTarget.y - 10, 12);
						((Monster)c.attackTarget).doublejump();
					}
				}
				c.attackTarget.realHPSyncTime = 2;
				if (c.attkPower != 0 && c.attkPower != 2000000)
					Canvas.gameScr.startFlyText("-" + c.attkPower, 0, c.attackTarget.x, c.attackTarget.y - 15, -1, -2);
				if (c.attkEffect != 0 && c.attkEffect < AttackResult.EFF_NAME.length)
				{
					Canvas.gameScr.startFlyText(AttackResult.EFF_NAME[c.attkEffect], 0, c.attackTarget.x, c.attackTarget.y - 15, 2, -2);
				}
			}
		}
		
		c.p1++;
	}

	public void updateSkill(Monster m)
	{
		
	}
}
