/*
 * A projectile effect that starts 40 pixels above the given point and homes in on a live target,
 * re-aiming each frame at the target's current position. update advances the travelled distance by
 * 6 per frame and, on arrival, fires the hit once: a hit effect, self-removal from the high-effect
 * list, a target jump, up to two flying texts and optional follow-up effects. paint turns the
 * travelled distance along the current angle into a pixel offset and draws a shadow plus three
 * jittering animated sprites there.
 */
package game.model.skill;

import game.model.Actor;
import game.model.EffBack;
import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.Monster;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import javax.microedition.lcdui.Graphics;

public class Skill_AEO_Bulbasaur_5 extends Effect
{
	int xGoc, yGoc;
	int angle, dis;
	int type;
	LiveActor target;
	int[] index;
	private static byte[][] indexImg = {{15, 28}, {4, 4}, {15, 28}};
	/**
	 * Per-type frame count at which each sprite's frame index wraps back to 0.
	 */
	private static byte[] indexLimit = {3, 5, 3};
	private static byte[][] wImg = {{17, 36}, {32, 31}, {14, 14}, {17, 36}, {17, 36}};
	public boolean isDoubleDregon = false;
	private boolean isEff;
	private int countDown, frameCount;
	public String[] textAttack = new String[2];

	private boolean isNo = false;

	public Skill_AEO_Bulbasaur_5(int x1, int y1, LiveActor target1, int type1, boolean isEff1)
	{
		angle = 0;
		isEff = isEff1;
		type = type1;
		x = target1.x;
		y = target1.y - 10;
		xGoc = x1;
		yGoc = y1 - 40;
		target = target1;
		angle = Util.angle(target1.x - 10 - xGoc, -(target1.y - yGoc));
		dis = Util.distance(xGoc, yGoc, target1.x - 10, target1.y);
		index = new int[3];
		for (int i = 0; i < 3; i++)
		{
			// Random starting frames keep the three sprites animating out of step.
			index[i] = Res.rnd(6);
		}
		textAttack = new String[2];
	}

	@Override
	public void update()
	{
		angle = Util.angle(x - xGoc, -(y - yGoc));
		dis = Util.distance(xGoc, yGoc, x, y);
		// countDown is the distance travelled; with dis 60 the hit fires on the 11th update, when
		// 66 first exceeds 60.
		countDown += 6;
		frameCount++;
		// follow the target until the projectile reaches it
		if (isNo == false)
		{
			x = target.x;
			y = target.y - 10;
		}
		if (countDown > dis && isNo == false)
		{
			EffectManager.addHiEffect(target.x, target.y - 10, 12);
			// Removing itself here ends further updates and painting once the effect manager drops
			// it.
			EffectManager.hiEffects.removeElement(this);
			if (target.catagory == Actor.CAT_MONSTER)
			{
				((Monster) target).isTarget = false;
			}
			target.jump();
			isNo = true;
			if (textAttack[0] != null)
			{
				Canvas.gameScr.startFlyText(textAttack[0], 0, x, y - 15, 1, -2);
			}
			if (textAttack[1] != null)
			{
				Canvas.gameScr.startFlyText(textAttack[1], 0, x, y - 15, 2, -2);
			}
			if (isEff == true)
			{
				EffBack eBack = null;
				if (type == 1)
				{
					eBack = new EffBack(x, y, 4, 5, 14, 14, false, false);
				}
				else
				{
					eBack = new EffBack(x, y, 28, 3, 32, 31, true, false);
					if (type == 2)
					{
						Skill_AEO_Eevee_Bulbasaur_5 effAddDragon = new Skill_AEO_Eevee_Bulbasaur_5(
							target.x + SkillAnimate.splashDuaX[target.dir],
							target.y + SkillAnimate.splashDuaY[target.dir],
							target,
							target,
							(byte) 5);
						// The flag is passed on so the follow-up effect matches this one.
						effAddDragon.isDoubleDragon = isDoubleDregon;
						EffectManager.hiEffects.addElement(effAddDragon);
					}
				}
				EffectManager.lowEffects.addElement(eBack);
			}
		}
	}

	@Override
	public void paint(Graphics g)
	{
		// Shifting right by 10 brings the scaled trig product back to pixels; the y offset is
		// negated to match the negated dy used for the angle.
		int pixelX = countDown * Util.cos(Util.fixangle(angle)) >> 10;
		int pixelY = -(countDown * Util.sin(Util.fixangle(angle))) >> 10;
		g.drawImage(Res.imgShadow, xGoc + pixelX, yGoc + pixelY, 3);
		for (int i = 0; i < 3; i++)
		{
			// type selects rows in indexImg and indexLimit (0 to 2) and row type*2 in wImg, so
			// types 0, 1 and 2 read wImg rows 0, 2 and 4.
			Res.paintImgEff(
				g,
				indexImg[type][0],
				0,
				(index[i] / 2) * wImg[type * 2][1],
				wImg[type * 2][0],
				wImg[type * 2][1],
				xGoc + pixelX + Res.rnd(10) - 5,
				yGoc + pixelY + Res.rnd(10) - 10,
				3);
			index[i]++;
			// Wrap the frame per type so the read stays within that type's frame range.
			if (index[i] >= indexLimit[type])
			{
				index[i] = 0;
			}
		}
	}
}
