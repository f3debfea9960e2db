/*
 * Fires a single arrow of style 2 at tick 10 of p1 from 15 px above the character, after the
 * shared update and updateSkillCung_2_3 set the pose.
 */
package game.model.skill.complete;

import game.model.Char;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

public class Skill_Pichu_Type2 extends SkillAnimate
{
	public Skill_Pichu_Type2()
	{
		super(0);
	}

	public void updateSkill(Char c)
	{
		super.updateSkill(c);
		
		if (c.state == Char.A_STAND)
			return;
		
		updateSkillCung_2_3(c);
		
		if (c.p1 == 10)
		{
			Canvas.gameScr.startNewArrow(0, c , c.attackTarget, 
						c.x,
						c.y - 15,
						c.attkPower , c.attkEffect , 2);
		}
		
		c.p1++;
	}

	public void updateSkill(Monster m)
	{
		
	}
	
}
