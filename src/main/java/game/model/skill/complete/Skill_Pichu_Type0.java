package game.model.skill.complete;

import game.model.Char;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

/**
 * Single arrow: ticks 0-1 start pose, 2-3 wind-up, 4-5 release, 6-7 recovery, and tick 8 ends the
 * attack.
 */
public class Skill_Pichu_Type0 extends SkillAnimate
{
	public Skill_Pichu_Type0()
	{
		super(0);
	}

	public void updateSkill(Char c)
	{
		super.updateSkill(c);
		
		if (c.state == Char.A_STAND)
			return;
		
		/** Tay char va weapon link voi nhau */
		
		if (c.p1 == 8)
		{
			//Ket thuc qua trinh danh
			c.state = Char.A_STAND;
			c.p3 = 0;
			c.p2 = 0;
			c.p1 = 0;
			c.weapon_frame = 0;
		}
		else if (c.p1 == 7 || c.p1 == 6)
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
		
		// Arrow kind 0, variant 0, fired once from 15 above the character.
		if (c.p1 == 3)
		{
			//tao mui ten
			Canvas.gameScr.startNewArrow(0, c , c.attackTarget, 
			c.x,
			c.y - 15,
			c.attkPower , c.attkEffect , 0);
		
			}
		
		c.p1++;
	}

	public void updateSkill(Monster m)
	{
		
	}
}
