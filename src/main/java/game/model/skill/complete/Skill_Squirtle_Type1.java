/*
 * Animates a melee hit for a Char by mapping its tick counter p1 onto body and weapon frames. At
 * tick 8 it shows the results on attackTarget: a hit effect, a jump for monsters that depends on
 * attkEffect, and floating damage and effect-name texts. At tick 15 it sets the Char back to
 * standing and clears its counters, which stops the skill on the next call.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.AttackResult;
import game.model.Char;
import game.model.EffectManager;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

public class Skill_Squirtle_Type1 extends SkillAnimate
{

    public Skill_Squirtle_Type1()
    {
        super(0);
    }

    @Override
    public void updateSkill(Char ch)
    {
        super.updateSkill(ch);
        if(ch.state == Char.A_STAND)
            return;
        // Frame table: p1 up to 6 gives body 4 / weapon 4, 7–8 gives 4/5, 9–10 gives 5/6, and
        // 11–14 gives 5/7.
        if(ch.p1 == 15)
        {
            // p1 is zeroed here, but the increment at the end still runs, leaving it at 1.
            ch.state = Char.A_STAND;
            ch.p3 = 0;
            ch.p2 = 0;
            ch.p1 = 0;
            ch.weapon_frame = 0;
        } else
        if(ch.p1 == 12 || ch.p1 == 11 || ch.p1 == 13 || ch.p1 == 14)
        {
            ch.frame = 5;
            ch.weapon_frame = 7;
        } else
        if(ch.p1 == 10 || ch.p1 == 9)
        {
            ch.frame = 5;
            ch.weapon_frame = 6;
        } else
        if(ch.p1 == 8 || ch.p1 == 7)
        {
            ch.frame = 4;
            ch.weapon_frame = 5;
        } else
        {
            ch.frame = 4;
            ch.weapon_frame = 4;
        }
        if(ch.p1 == 8)
        {
            if(ch.attackTarget != null)
            {
                if(ch.attackTarget.catagory == Actor.CAT_MONSTER)
                {
                    // attkEffect 0 shows effect 11 and calls jumpVang with the Char; 2 shows
                    // effect 12 and a double jump; other values add no movement.
                    if(ch.attkEffect == 0)
                    {
                        EffectManager.addHiEffect(ch.attackTarget.x, ch.attackTarget.y - 10, 11);
                        ((Monster)ch.attackTarget).jumpVang(ch);
                    }else
                    if(ch.attkEffect == 2)
                    {
                        EffectManager.addHiEffect(ch.attackTarget.x, ch.attackTarget.y - 10, 12);
                        ((Monster)ch.attackTarget).doublejump();
                    }
                }
                // Set for any non-null target, monster or not.
                ch.attackTarget.realHPSyncTime = 2;
            }
            if(ch.attkEffect != 1)
                EffectManager.addLowEffect(ch.attackTarget.x, ch.attackTarget.y - 10, 13);
            // A power of 0 or exactly 2000000 shows no damage number.
            if(ch.attkPower != 0 && ch.attkPower != 2000000)
                Canvas.gameScr.startFlyText((new StringBuffer()).append("-").append(ch.attkPower).toString(), 0, ch.attackTarget.x, ch.attackTarget.y - 15, -1, -2);
            // The effect index is range-checked against EFF_NAME before the lookup, and 0 shows no
            // name.
            if(ch.attkEffect != 0 && ch.attkEffect < AttackResult.EFF_NAME.length)
                Canvas.gameScr.startFlyText(AttackResult.EFF_NAME[ch.attkEffect], 0, ch.attackTarget.x, ch.attackTarget.y - 15, 2, -2);
        }
        ch.p1++;
    }
}
