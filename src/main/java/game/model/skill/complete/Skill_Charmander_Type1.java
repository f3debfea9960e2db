/*
 * Plays a close-range strike for a character: after the superclass update and updateSkillKiem set
 * the pose, step 3 of p1 applies hit visuals to the attack target once. Monsters jump, the
 * target's HP sync timer is set to 2, and damage text is shown unless attkPower is 2000000.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.Char;
import game.model.EffectManager;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

public class Skill_Charmander_Type1 extends SkillAnimate {
    public Skill_Charmander_Type1() {
        super(0);
    }

    public void updateSkill(Char c) {
        super.updateSkill(c);
        if (c.state == Char.A_STAND) {
            return;
        }
        updateSkillKiem(c);
        if (c.p1 == 3) {
            if (c.attackTarget != null) {
                if (c.attackTarget.catagory == Actor.CAT_MONSTER) {
                   ((Monster) c.attackTarget).jump();
                }
                c.attackTarget.realHPSyncTime=2;
                EffectManager.addHiEffect(c.attackTarget.x - 0, c.attackTarget.y - 10, 3);
                if (c.attkPower != 2000000) {
                    Canvas.gameScr.startFlyText("-" + c.attkPower, 0, c.attackTarget.x, c.attackTarget.y - 15, -1, -2);
                }
            }
        }
        c.p1++;
    }

    public void updateSkill(Monster monster) {
    }
}
