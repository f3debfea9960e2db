/*
 * Plays a 16-step character cast that adds a small effect at the directional splash point on every
 * even step up to 8 and fires a type-1 magic beam at the attack target on step 9. Step 16 returns
 * the character to standing.
 */
package game.model.skill.complete;

import game.model.Char;
import game.model.EffectManager;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

public class Skill_Charmander_Type2 extends SkillAnimate {
    public Skill_Charmander_Type2() {
        super(-1);
    }
    public void updateSkill(Char c) {
        super.updateSkill(c);
        if (c.state == Char.A_STAND) {
            return;
        }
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
            // Even steps 0, 2, 4, 6 and 8 each add one effect, five in all, before the beam
            // launches.
            if (kt==0) EffectManager.addHiEffect(c.x + splashKiemX[c.dir], c.y + splashKiemY[c.dir], 3);
            c.frame = 4;
            c.weapon_frame = 4;

        }
        if (c.p1 == 9) {
            Canvas.gameScr.startNewMagicBeam(1, c, c.attackTarget, c.x + splashKiemX[c.dir], c.y + splashKiemY[c.dir],
                    c.attkPower, c.attkEffect);
        }
        c.p1++;
    }

    public void updateSkill(Monster monster) {
    }
}
