/*
 * Fires a monster's attack at several targets at once, timed by the monster's p1 counter, which
 * updateSkill advances on each call; the Char overload does nothing.
 */
package game.model.skill.complete;

import game.model.Char;
import game.model.LiveActor;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

import java.util.Vector;

public class Skill_Boss_Xmas extends SkillAnimate {
    Vector targets;
    private boolean isSkill5;
    public Skill_Boss_Xmas(boolean isSkill5) {
        super(-1);
        targets = new Vector();
        this.isSkill5 = isSkill5;
    }

    public void setMonster(Vector mst) {
        targets = mst;
    }

    public void updateSkill(Char c) {
    }

    public void updateSkill(Monster monster) {
        LiveActor actor;
        // Beams go out only on the single update where p1 equals 3, and never for the skill-5
        // variant. Each target gets its own damAttack as damage.
        if (monster.p1 == 3 && !isSkill5) {
            for (int i=0;i<targets.size();i++) {
                actor = (LiveActor) targets.elementAt(i);
                Canvas.gameScr.startNewMagicBeam(7, monster, actor, monster.x + splashDuaX[monster.dir],
                        monster.y + splashDuaY[monster.dir], actor.damAttack, (byte) 0);
            }
        }
        monster.p1++;
    }
}
