package game.model.skill.complete;

import game.model.Char;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

/**
 * Attack timeline over p1: ticks 0-1 start pose, 2-3 wind-up, 4-5 strike, 6-17 recovery, 18 resets
 * the state.
 */
public class Skill_Eevee_Type1 extends SkillAnimate
{
	public Skill_Eevee_Type1()
	{
		super(-1);
	}
	
	public void updateSkill(Char c)
	{
		super.updateSkill(c);
		
		if (c.state == Char.A_STAND)
			return;
		
		/** Tay char va weapon link voi nhau */
		
		if (c.p1 == 18)
		{
			//Ket thuc qua trinh danh
			c.state = Char.A_STAND;
			// Clearing p1 to p3 and state lets the next attack start again from tick 0.
			c.p3 = 0;
			c.p2 = 0;
			c.p1 = 0;
			c.weapon_frame = 0;
		}
		else if (c.p1 >= 6 && c.p1 < 18)
		{	
			//Thu tay lai sau khi danh xong va cho het anim danh
			c.frame = 5;
			c.weapon_frame = 7;
		}		
		else if (c.p1 == 5 || c.p1 == 4)
		{
			//Vi tri tay char va weapon khi danh (giua qua trinh)
			c.frame = 5;
			c.weapon_frame = 6;
		}
		else if (c.p1 == 3 || c.p1 == 2)
		{
			//Vi tri tay char va weapon trong qua trinh chuan bi danh
			c.frame = 4;
			c.weapon_frame = 5;
		}
		else
		{
			//Vi tri tay char bat dau cho tat ca nhung anim sau buoc di chuyen
			c.frame = 4;
			c.weapon_frame = 4;
		}
		
		// The beam is launched exactly once, on the wind-up tick, offset by direction through
		// splashDuaX/splashDuaY.
		if (c.p1 == 3)
		{
			//tao splash danh
			Canvas.gameScr.startNewMagicBeam(0, c , c.attackTarget ,
			c.x +  splashDuaX[c.dir] ,
			c.y +  splashDuaY[c.dir] ,
			c.attkPower , c.attkEffect);
		
			}
		
		c.p1++;
	}

	public void updateSkill(Monster m)
	{
		
	}
}
