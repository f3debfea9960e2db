package game.model.skill.complete;

import game.model.Char;
import game.model.EffectManager;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

/**
 * Slower shot: the effect at tick 1, the arrow at tick 5, and reset at tick 15; ticks 13-14 fall
 * through to the start pose.
 */
public class Skill_Pichu_Type1 extends SkillAnimate
{
	public Skill_Pichu_Type1()
	{
		super(0);
	}

	public void updateSkill(Char c)
	{
		super.updateSkill(c);
		
		if (c.state == Char.A_STAND)
			return;
		
	
		
		if (c.p1 == 15)
		{
			//Ket thuc qua trinh danh
			c.state = Char.A_STAND;
			c.p3 = 0;
			c.p2 = 0;
			c.p1 = 0;
			c.weapon_frame = 0;
		}
		else if (c.p1 == 12 || c.p1 == 11)
		{	
			//Thu tay lai sau khi danh xong va cho het anim danh
			c.frame = 5;
			c.weapon_frame = 7;
		}		
		else if (c.p1 == 10 || c.p1 == 9)
		{
			//Vi tri tay char va weapon khi danh (giua qua trinh)
			c.frame = 5;
			c.weapon_frame = 6;
		}
		else if (c.p1 == 8 || c.p1 == 7)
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
		
		if (c.p1 == 5)
		{
			//tao mui ten
			Canvas.gameScr.startNewArrow(0, c , c.attackTarget, 
			c.x,
			c.y - 15,
			c.attkPower , c.attkEffect , 1);
		
			}
		
		if (c.p1 == 1)
		{
			// Charge effect placed at the directional splash offset.
			EffectManager.addHiEffect(c.x +  splashDuaX[c.dir] , c.y +  splashDuaY[c.dir] , 16);
						
		}
		
		c.p1++;
	}

	public void updateSkill(Monster m)
	{
		
	}
}
