/*
 * Fires a volley. At tick 10 of p1, one arrow of style 1 goes to each actor in mst, or to the
 * attack target when mst is empty. On every call with p1 at 13 or more, attack adds further arrows
 * per target. Monsters do nothing.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.Char;
import game.model.LiveActor;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import java.util.Vector;

public class Skill_Pichu_Type4 extends SkillAnimate
{
	Vector mst = new Vector();
	public Skill_Pichu_Type4(int lvSkill)
	{
		super(lvSkill);
	}

	public void setMonster(Vector mst)
	{
		this.mst = mst;
	}
	
	public void setActorter(Vector mst )
	{
		this.mst = mst;
	}
	
	public void updateSkill(Char c)
	{
		super.updateSkill(c);
		
		if (c.state == Char.A_STAND)
			return;
		
		updateSkillCung_2_3(c);
		
		if (c.p1 == 10)
		{
			if (mst.size() > 0)
			{
				for (int i = 0; i < mst.size(); i++)
				{
					Actor to = (Actor)mst.elementAt(i);
					Canvas.gameScr.startNewArrow(0, c , (LiveActor)to, 
							c.x,
							c.y - 15,
							c.attkPower , c.attkEffect , 1);
				}
				
			}
			else
			{
			Canvas.gameScr.startNewArrow(0, c , c.attackTarget, 
							c.x,
							c.y - 15,
							c.attkPower , c.attkEffect , 1);
			}
		}
		
		// This check has no upper bound, so bursts repeat on each call until the pose step ends
		// the attack.
		if (c.p1 >= 13)
		{
			if (mst.size() > 0)
			{
				for (int i = 0; i < mst.size(); i++)
				{
					Actor to = (Actor)mst.elementAt(i);
					attack(c, to);
				}
			}
			else
			{
				attack(c, c.attackTarget);
			}
		
		}
		
		c.p1++;
	}
	
	private void attack(Char c, Actor to)
	{
		int xTo = to.x;
		int yTo = to.y - 20;
		
		// m is at least 1. Arrow j starts at angle j*30, so the fan runs 0, 30, 60, at a random
		// radius from a point 20 px above the target. dy is negated so that the start rises above
		// that point. Each arrow's style comes from Res.rnd(2).
		int m = Res.rnd(3) + 1;
	
			for (int j = 0; j < m; j++)
			{
				int rd = Res.rnd(50) + 50;
				int angle = j * 30;
				int dx = (Util.cos(angle) * rd) >> 10;
				int dy = -(Util.sin(angle) * rd) >> 10;
				
				
				Canvas.gameScr.startNewArrow(0, c , (LiveActor)to, 
						dx + xTo,
						dy + yTo ,
						c.attkPower , c.attkEffect , Res.rnd(2));
			}
	}

	public void updateSkill(Monster m)
	{
		
	
	}
}
