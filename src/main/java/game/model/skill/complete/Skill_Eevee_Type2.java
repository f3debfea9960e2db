/*
 * Fires magic beam kind 3 from a point offset by the actor's facing, with splashDuaX and
 * splashDuaY indexed by dir. A monster fires one beam on every updateSkill call, carrying its
 * targethplost. A character fires only on tick 3 of p1, after updateSkillDua sets the pose.
 */
package game.model.skill.complete;

import game.model.Char;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

public class Skill_Eevee_Type2 extends SkillAnimate
{
	public Skill_Eevee_Type2()
	{
		super(-1);
	}

	public void updateSkill(Monster m)
	{
		Canvas.gameScr.startNewMagicBeam(3, m , m.attackTarget ,
		        m.x +  splashDuaX[m.dir] ,
		        m.y +  splashDuaY[m.dir] ,
		        m.targethplost ,(byte) m.eff);
		    
	}
	int pmonster = 0;
	
	public void updateSkill(Char c)
	{
		super.updateSkill(c);
		
		if (c.state == Char.A_STAND)
			return;
		
		updateSkillDua(c);

		
		if (c.p1 == 3)
		{
			//tao splash danh
		Canvas.gameScr.startNewMagicBeam(3, c , c.attackTarget ,
		c.x +  splashDuaX[c.dir] ,
		c.y +  splashDuaY[c.dir] ,
		c.attkPower , c.attkEffect);
		
		} 
		c.p1++;
	}

}
