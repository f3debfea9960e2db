/*
 * Launches a type-4 magic beam from the actor's directional splash offset. For a monster it fires
 * on every update call. For a character, after the superclass and updateSkillDao steps, it fires
 * only when p1 equals 9, carrying attkPower and attkEffect, and p1 then advances.
 */
package game.model.skill.complete;

import game.model.Char;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

public class Skill_Bulbasaur_Type2 extends SkillAnimate {
    public Skill_Bulbasaur_Type2() {
        super(-1);
    }
    public void updateSkill(Monster monster) {
        Canvas.gameScr.startNewMagicBeam(4, monster, monster.attackTarget, monster.x + splashDuaX[monster.dir],
                monster.y + splashDuaY[monster.dir], monster.targethplost, (byte) monster.eff);
    }

    public void updateSkill(Char c) {
        super.updateSkill(c);
        if (c.state == Char.A_STAND) {
            return;
        }
        updateSkillDao(c);
        if (c.p1 == 9) {
            Canvas.gameScr.startNewMagicBeam(4, c, c.attackTarget, c.x + splashDuaX[c.dir], c.y + splashDuaY[c.dir],
                    c.attkPower, c.attkEffect);
        }
        c.p1++;
    }
}
