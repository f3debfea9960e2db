package game.model.skill.complete;

import game.model.Actor;
import game.model.AttackResult;
import game.model.Char;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.model.skill.Skill_AEO_Eevee_Bulbasaur_5;
import game.render.Canvas;

import java.util.Vector;

/**
 * Area attack over every actor in mst, with no base-class update; when mst is empty nothing is
 * fired.
 */
public class Skill_Eevee_TypeAEO extends SkillAnimate
{
	Vector mst = new Vector();
	private boolean isSkill5;
	
	public Skill_Eevee_TypeAEO(boolean isSkill5)
	{
		super(-1);
		this.isSkill5 = isSkill5;
	}

	public void setMonster(Vector mst)
	{
		this.mst = mst;
	}

	public void updateSkill(Char c)
	{		
		// Overwritten by every branch below.
		c.frame = 4;
		
		
		/** Tay char va weapon link voi nhau */
		
		if (c.p1 == 18)
		{
			//Ket thuc qua trinh danh
			c.state = Char.A_STAND;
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
		
		// On tick 3 the normal variant fires beam kind 5 at each target; the skill-5 variant
		// builds one effect per target carrying its own damage and status text.
		if (c.p1 == 3)
		{
			//tao splash danh
			if(!isSkill5)
			{
				for (int i = 0; i < mst.size(); i++)
				{
					Canvas.gameScr.startNewMagicBeam(5, c , (LiveActor)mst.elementAt(i) ,
					c.x +  splashDuaX[c.dir] ,
					c.y +  splashDuaY[c.dir] ,
					c.attkPower , c.attkEffect);
				}
			} else 
			{
				for (int i = 0; i < mst.size(); i++)
				{
					LiveActor to = (LiveActor)mst.elementAt(i);
					
					Skill_AEO_Eevee_Bulbasaur_5 eff = new Skill_AEO_Eevee_Bulbasaur_5(c.x +  splashDuaX[c.dir],c.y +  splashDuaY[c.dir], c, to ,(byte)4);
					
					// 0 and 2000000 leave the damage text unset.
					if (c.attkPower != 0 && c.attkPower != 2000000)
						eff.textAttack[0] = "-"+c.attkPower;
					if (c.attkEffect != 0 && c.attkEffect < AttackResult.EFF_NAME.length)
						eff.textAttack[1] = AttackResult.EFF_NAME[c.attkEffect];
					
					// Only category 1 actors are cast to Monster and marked as targets.
					if (to.catagory == Actor.CAT_MONSTER)
					{
					((Monster)to).isTarget = true;
					}
					EffectManager.hiEffects.addElement(eff);
				}
			}
			
			}
		
		c.p1++;
	}

	public void updateSkill(Monster m)
	{
		
	}
}
