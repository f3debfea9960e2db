/*
 * Plays a 16-step character attack and, at step 9, spawns a ThienThach_Skill effect carrying
 * attkPower at each actor in the target list, or at the main attack target when the list is empty.
 * The list starts empty and is replaced whole by setMonster.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.Char;
import game.model.EffectManager;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.model.skill.ThienThach_Skill;

import java.util.Vector;

public class Skill_Bulbasaur_Type4 extends SkillAnimate {
    Vector targets;
    public Skill_Bulbasaur_Type4() {
        super(-1);
        targets = new Vector();
    }
    public void setMonster(Vector mst) {
        targets = mst;
    }
    public void updateSkill(Char c) {
        super.updateSkill(c);
        if (c.state == Char.A_STAND) {
            return;
        }

        // Step 16 returns the character to standing and zeroes p1 to p3. Pairs of steps below it
        // share a pose, and steps 0 to 9 hold frame 4 with weapon frame 4.
        if (c.p1 == 16) {
            c.state = Char.A_STAND;
            c.p3 = 0;
            c.p2 = 0;
            c.p1 = 0;
            c.weapon_frame = 0;
        } else if (c.p1 >= 14 && c.p1 < 16) {
            c.frame = 5;
            c.weapon_frame = 7;
        }else if (c.p1 == 13 || c.p1 == 12) {
            c.frame = 5;
            c.weapon_frame = 6;
        } else if (c.p1 == 11 || c.p1 == 10) {
            c.frame = 4;
            c.weapon_frame = 5;
        } else {
            int kt = c.p1%2;
            c.frame = 4;
            c.weapon_frame = 4;

        }

        if (c.p1 == 9) {
            if (targets.size()>0) {
                for (int i=0;i<targets.size();i++) {
                    Actor actor = (Actor) targets.elementAt(i);
                    ThienThach_Skill obj = new ThienThach_Skill(actor.x,actor.y, c.attkPower);
                    EffectManager.hiEffects.addElement(obj);
                }
            } else {
                // With no listed targets, attackTarget is used and must be non-null.
                ThienThach_Skill obj = new ThienThach_Skill(c.attackTarget.x,c.attackTarget.y, c.attkPower);
                EffectManager.hiEffects.addElement(obj);
            }
        }
        c.p1++;
    }

    public void updateSkill(Monster monster) {
    }
}
