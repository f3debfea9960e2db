/*
 * Runs a Char skill each tick by passing a hit count of one to updateSkillBua_2_3 and advancing
 * p1, and it does nothing while the Char is standing.
 */
package game.model.skill.complete;

import game.model.Char;
import game.model.skill.SkillAnimate;

public class Skill_Squirtle_Type2 extends SkillAnimate
{

    public Skill_Squirtle_Type2()
    {
        super(0);
    }

    @Override
    public void updateSkill(Char ch)
    {
        super.updateSkill(ch);
        if(ch.state == Char.A_STAND)
        {
            return;
        } else
        {
            updateSkillBua_2_3(ch, false, (byte)1, 0, 0);
            ch.p1++;
            return;
        }
    }
}
