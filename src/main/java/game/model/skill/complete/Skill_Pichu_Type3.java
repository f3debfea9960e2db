/*
 * Both modes, chosen by ID, act at tick 10 of p1 with power split over nDragon unless it is
 * 2000000. Mode 0 shoots repeated arrows. Mode 1 fires one weapon laser plus hit effects 32 and 9
 * on the target.
 */
package game.model.skill.complete;

import game.model.Char;
import game.model.EffectManager;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

//lazer

public class Skill_Pichu_Type3 extends SkillAnimate
{
	int lvSkill;
	byte nDragon = 1;
	int loop = 0;
	int ID;
	public Skill_Pichu_Type3(int ID)
	{
		super(0);
		this.ID = ID;
	}
	public void setLvSkill(int lvSkill)
	{
		this.lvSkill = lvSkill;
	}
	
	public int getHitCount()
	{
		nDragon = (byte)nDra[lvSkill];
		return nDra[lvSkill];
	}
	
	public void updateSkill(Char c)
	{
		super.updateSkill(c);
		
		if (c.state == Char.A_STAND)
			return;
		
		// p1 reaches 15 only after the final rewind, so loop resets here for the next cast.
		if (c.p1 == 15)
		{
			//Ket thuc qua trinh danh
			loop = 0;
		}
		
			updateSkillCung_2_3(c);
		
		if (c.p1 == 10 )
		{
			if (ID == 0)
			{
			Canvas.gameScr.startNewArrow(0, c , c.attackTarget, 
									c.x,
									c.y - 15,
									c.attkPower != 2000000 ? c.attkPower/nDragon : c.attkPower , c.attkEffect , 2);
			
			loop++;
			if (loop < nDragon)
			{
												
				// p1 becomes 8 after the increment, so the next arrow fires three calls later.
				// With nDragon 3, three arrows fire, each carrying a third of the power.
				c.p1 = 7;
			}
				
			}
			else
			{
				// The laser starts 10 px right of the character when dir is 3 and 10 px left
				// otherwise, and 22 px up.
				int mx = 0;
				if (c.dir == 3)
				{
					mx = 10;
				}
				else
				{
					mx = -10;
				}
					Canvas.gameScr.startWeaponsLazer(c, c.attackTarget, mx, -22, c.dir, c.attkPower != 2000000  ? c.attkPower/nDragon : c.attkPower, 1);
					
					EffectManager.addHiEffect(c.attackTarget.x, c.attackTarget.y - 15, 32);
					EffectManager.addHiEffect(c.attackTarget.x, c.attackTarget.y - 10, 9);
				
			}
		}
		
		c.p1++;
	}

	public void updateSkill(Monster m)
	{
		
	}
}
