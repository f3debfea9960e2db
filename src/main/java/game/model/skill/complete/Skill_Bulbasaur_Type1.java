/*
 * Plays a short melee attack animation for a character, stepping c.p1 once per update through
 * frame and weapon-frame pairs and applying hit visuals at a fixed step. The superclass update
 * runs first, and if it leaves the character standing, nothing else happens that tick.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.AttackResult;
import game.model.Char;
import game.model.EffectManager;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

public class Skill_Bulbasaur_Type1 extends SkillAnimate {
    public Skill_Bulbasaur_Type1() {
        super(0);
    }

    public void updateSkill(Char c) {
        super.updateSkill(c);
        if (c.state == Char.A_STAND) {
            return;
        }
        // When p1 reaches 8 the animation ends: state returns to standing and p1, p2, p3 and the
        // weapon frame are cleared. The closing increment then leaves p1 at 1, and the standing
        // state makes later updates return early.
        if (c.p1 == 8) {
            c.state = Char.A_STAND;
            c.p3 = 0;
            c.p2 = 0;
            c.p1 = 0;
            c.weapon_frame = 0;
        } else {
            // Pairs of steps share a pose; for example, p1 of 6 or 7 shows frame 5 with weapon
            // frame 7, while steps 0 and 1 fall through to the last branch.
            if (c.p1 == 7 || c.p1 == 6) {
                c.frame = 5;
                c.weapon_frame = 7;
            } else if (c.p1 == 5 || c.p1 == 4) {
                c.frame = 5;
                c.weapon_frame = 6;
            } else if (c.p1 == 3 || c.p1 == 2) {
                c.frame = 4;
                c.weapon_frame = 5;
            } else {
                c.frame = 4;
                c.weapon_frame = 4;
            }
        }
        // Hit feedback fires once, at step 3. Monsters also jump when attkEffect is 0 or double
        // jump when it is 2, and damage text is skipped for zero power and for 2000000.
        if (c.p1 == 3 && c.attackTarget != null) {
            if (c.attackTarget.catagory == Actor.CAT_MONSTER) {
                if (c.attkEffect == 0) {
                    EffectManager.addHiEffect(c.attackTarget.x, c.attackTarget.y - 10, 11);
                    ((Monster) c.attackTarget).jump();
                } else if (c.attkEffect == 2) {
                    EffectManager.addHiEffect(c.attackTarget.x, c.attackTarget.y - 10, 12);
                    ((Monster) c.attackTarget).doublejump();
                }
            }
            c.attackTarget.realHPSyncTime=2;
            if (c.attkPower != 0 && c.attkPower != 2000000) {
                Canvas.gameScr.startFlyText("-" + c.attkPower, 0, c.attackTarget.x, c.attackTarget.y - 15, -1, -2);
                EffectManager.addHiEffect(c.attackTarget.x, c.attackTarget.y - 20, 15);
            }
            if (c.attkEffect != 0 && c.attkEffect < AttackResult.EFF_NAME.length) {
                Canvas.gameScr.startFlyText(AttackResult.EFF_NAME[c.attkEffect], 0, c.attackTarget.x, c.attackTarget.y - 15, 2, -2);
            }
        }
        c.p1++;
    }

    public void updateSkill(Monster monster) {
    }
}
