/*
 * Plays a 16-step character attack and, at step 9, drops one Skill_Charmander_Down effect at each
 * actor in the target list, or at the main attack target when the list is empty. setMonster
 * replaces the list rather than adding to it, so the last call before step 9 decides the targets.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.Char;
import game.model.EffectManager;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.model.skill.Skill_Charmander_Down;

import java.util.Vector;

public class Skill_Charmander_Type4 extends SkillAnimate {
    Vector targets;
    public Skill_Charmander_Type4() {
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

        // Step 16 resets state to standing and clears p1 to p3. The closing increment then leaves
        // p1 at 1, while the standing state makes later updates return early.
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
                    Skill_Charmander_Down kiemobj = new Skill_Charmander_Down(actor.x,actor.y);
                    EffectManager.hiEffects.addElement(kiemobj);
                }
            } else {
                // attackTarget must be non-null when the list is empty.
                Skill_Charmander_Down kiemobj = new Skill_Charmander_Down(c.attackTarget.x,c.attackTarget.y);
                EffectManager.hiEffects.addElement(kiemobj);
            }
        }
        c.p1++;
    }

    public void updateSkill(Monster monster) {
    }
}
