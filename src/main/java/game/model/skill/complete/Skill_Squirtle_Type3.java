/*
 * Animates a repeating Char skill whose hit count comes from nDra, indexed by the level set
 * through setLvSkill. For ID 0, tick 13 rewinds p1 to 11 until nDragon loops have run. For ID 1,
 * tick 13 adds a Skill_Eff_end effect 200 pixels above the target.
 */
package game.model.skill.complete;

import game.model.Char;
import game.model.EffectManager;
import game.model.skill.SkillAnimate;
import game.model.skill.Skill_Eff_end;

public class Skill_Squirtle_Type3 extends SkillAnimate
{

    private int loop;
	int lvSkill;
    byte  nDragon = 1;
    int ID ;

    public Skill_Squirtle_Type3(int id)
    {
        super(0);
        ID = id;
    }
	@Override
	public void setLvSkill(int id){
		lvSkill = id;
	}
	@Override
	public int getHitCount() {
		// Also stores the count in nDragon, which updateSkill uses as its loop limit.
		nDragon = (byte) nDra[lvSkill];
		return nDra[lvSkill];
	}

    @Override
    public void updateSkill(Char ch)
    {
        super.updateSkill(ch);
        if(ch.state == Char.A_STAND)
            return;
        // loop is cleared when p1 reaches 20.
        if(ch.p1 == 20)
            loop = 0;
        updateSkillBua_2_3(ch, true, nDragon, ID, lvSkill);
        if(ch.p1 == 13)
        {
            if(ch.attackTarget != null && ID == 0)
            {
                loop++;
                // Setting 10 becomes 11 after the increment; with nDragon 3, tick 13 is reached
                // three times before play continues.
                if(loop < nDragon)
                    ch.p1 = 10;
            }
            if(ID == 1)
            {
                Skill_Eff_end e = new Skill_Eff_end(ch.attackTarget.x, ch.attackTarget.y-200, ch.attackTarget);
                EffectManager.hiEffects.addElement(e);
            }
        }
        ch.p1++;
    }
}
