/*
 * Rains projectiles on every tick where p1 is a multiple of 3. Each such tick spawns six
 * Skill_Dua_4 effects scattered around each actor in mst, or around the attack target when mst is
 * empty. The shared image is loaded in the constructor. Each effect flies in hiEffects until it
 * nears its point, then moves to lowEffects to play an impact animation and removes itself.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.Char;
import game.model.Effect;
import game.model.EffectManager;
import game.model.FilePack;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Res;
import game.render.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//dua

public class Skill_Eevee_Type4 extends SkillAnimate
{
	Vector mst = new Vector();
	
	public Skill_Eevee_Type4(int lvSkill)
	{
		super(lvSkill);
		
		FilePack.init("/skillpublic.sh");
		img = FilePack.getImg("muabang");
		FilePack.reset();
	}

	/**
	 * Both setters keep the given vector itself, so later changes to that list change which actors
	 * are hit.
	 */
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
		
		updateSkillDua(c);
		
		if (c.p1 % 3 == 0)
		{
			if (mst.size() > 0)
			{
				for (int i = 0; i < mst.size(); i++)
				{
					Actor to = (Actor)mst.elementAt(i);
					for (int j = 0; j < 6; j++)
					{
						// Each drop aims at a point offset from the actor by Res.rnd(50) minus 25
						// on each axis.
						Skill_Dua_4 dua = new Skill_Dua_4(to.x-25+Res.rnd(50), to.y-25+Res.rnd(50));
						EffectManager.hiEffects.addElement(dua);
					}
				}
			}
			else
			{
				for (int j = 0; j < 6; j++)
			{
				Skill_Dua_4 dua = new Skill_Dua_4(c.attackTarget.x-25+Res.rnd(50), c.attackTarget.y-25+Res.rnd(50));
				EffectManager.hiEffects.addElement(dua);
				}
			}
			
		}
		c.p1++;
	}

	public void updateSkill(Monster m)
	{
		
	}
	
	class Skill_Dua_4 extends Effect
	{

		int xGo, yGo;
		boolean isExplo;
		byte index = 0;
		int angle = 0;
		byte g = 10;

		public Skill_Dua_4(int xTo, int yTo)
		{
			// The aim point is raised 10 px, and the start is 50 px to its right. The angle is
			// computed with dy negated, so Util.angle works with upward as positive.
			yTo = yTo - 10;
			xGo = xTo;
			yGo = yTo;
			this.x = xTo + 50;
			// start 160 above the original (not the shifted) target y
			this.y = yTo - 150;
			g = (byte)(5 + Res.rnd(10));
			angle = Util.angle(xTo - x, -(yTo - y));
		}

		public void update()
		{
			if (!isExplo)
			{
				// Util.cos and Util.sin results are multiplied by speed g and shifted right by 10,
				// which treats them as fractions of 1024. g grows by 2 each update.
				int movex = (Util.cos(angle) * g) >> 10;
				int movey = -(Util.sin(angle) * g) >> 10;
				g += 2;
				x += movex;
				y += movey;
				// Within 20 px of the aim point, the effect snaps to its y, starts the impact
				// frames at index 4, and moves from hiEffects to lowEffects.
				if (Util.distance(x, y, xGo, yGo) <= 20)
				{
					y = yGo;
					index = 4;
					isExplo = true;
					EffectManager.lowEffects.addElement(this);
					EffectManager.hiEffects.removeElement(this);
				}
			}
			else
			{
				// Impact frames run while index is 5 to 11, and the effect removes itself from
				// lowEffects once index reaches 12.
				index++;
				if (index >= 12)
				{
					EffectManager.lowEffects.removeElement(this);
				}
			}
		}

		public void paint(Graphics g)
		{
			
			// Draws a 13x15 frame taken from row index/3, so the flight uses row 0 and the impact
			// uses rows 1 to 3, centered by anchor 3.
			g.drawRegion(img, 0, (index / 3) * 15,13,15,0, x, y,3);
			
		}
	}
	
	Image img;
}
