/*
 * Plays a character's area attack: the pose follows p1 through 16 steps, and at step 9 one
 * projectile effect per target is pushed onto the shared high-effect list, each carrying its own
 * damage and effect text. The skill-5 flag chosen at construction picks which effect class is
 * spawned. Unlike the single-target variants, updateSkill does not call the superclass update, so
 * there is no early standing check.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.AttackResult;
import game.model.Char;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.model.skill.Skill_AEO_Bulbasaur_5;
import game.model.skill.Skill_AEO_Eevee_Bulbasaur_5;
import game.render.Canvas;

import java.util.Vector;

public class Skill_Bulbasaur_TypeAEO extends SkillAnimate {
    /**
     * Starts null; until setMonster or setActorter supplies a list, step 9 spawns nothing.
     */
    Vector targets;
    boolean isMonster = false;
    private boolean isSkill5;
    public Skill_Bulbasaur_TypeAEO(boolean isSkill5) {
        super(-1);
        this.isSkill5 = isSkill5;
    }

    public void setMonster(Vector mst) {
        targets = mst;
    }

    public void setActorter(Vector mst) {
        targets = mst;
        isMonster = false;
    }

    public void updateSkill(Char c) {

        // frame is preset to 4 so the reset branch at step 16, which sets no frame itself, still
        // leaves a defined body frame.
        c.frame = 4;
        if (c.p1 == 16) {
            c.state = Char.A_STAND;
            c.p3 = 0;
            c.p2 = 0;
            c.p1 = 0;
            c.weapon_frame = 0;
        } else if (c.p1 >= 14 && c.p1 < 16) {
            c.frame = 5;
            c.weapon_frame = 7;
        } else if (c.p1 == 13 || c.p1 == 12) {
            c.frame = 5;
            c.weapon_frame = 6;
        } else if (c.p1 == 11 || c.p1 == 10) {
            c.frame = 4;
            c.weapon_frame = 5;
        } else {
            c.frame = 4;
            c.weapon_frame = 4;
        }
        LiveActor actor;
        Skill_AEO_Bulbasaur_5 thienThachEevee;
        Skill_AEO_Eevee_Bulbasaur_5 eeveeEffect;
        if (c.p1 == 9 && targets != null) {
            if (!isSkill5) {
                // A zero attkPower shows a single MISS above the main attack target, however many
                // targets are listed; attackTarget must then be non-null.
                if (c.attkPower == 0) {
                    Canvas.gameScr.startFlyText("MISS", 0, c.attackTarget.x, c.attackTarget.y - 15, 1, -2);
                }
                for (int i = 0; i < targets.size(); i++) {
                    actor = (LiveActor) targets.elementAt(i);
                    // Each effect starts at the character's directional splash point and is given
                    // its own target. Its text slots are filled before the effect is queued.
                    eeveeEffect = new Skill_AEO_Eevee_Bulbasaur_5(c.x + splashDuaX[c.dir], c.y + splashDuaY[c.dir], c, actor, (byte) 3);
                    if (c.attkPower != 0 && c.attkPower != 2000000) {
                        eeveeEffect.textAttack[0] = "-" + c.attkPower;
                    }
                    if (c.attkEffect != 0 && c.attkEffect < AttackResult.EFF_NAME.length) {
                        eeveeEffect.textAttack[1] = AttackResult.EFF_NAME[c.attkEffect];
                    }
                    // Monsters hit by the area attack are flagged as targets.
                    if (actor.catagory == Actor.CAT_MONSTER) {
                        ((Monster) actor).isTarget = true;
                    }
                    EffectManager.hiEffects.addElement(eeveeEffect);
                }
            } else {
                for (int i = 0; i < targets.size(); i++) {
                    actor = (LiveActor) targets.elementAt(i);
                    // Skill-5 effects start from the character's position offset by 30 on y,
                    // rather than from the splash point.
                    thienThachEevee = new Skill_AEO_Bulbasaur_5(c.x, c.y + 30, actor, 0, true);
                    if (c.attkPower != 0 && c.attkPower != 2000000) {
                        thienThachEevee.textAttack[0] = "-" + c.attkPower;
                    }
                    // As in the other branch, attkEffect is bounded by the effect name table length.
                    if (c.attkEffect != 0 && c.attkEffect < AttackResult.EFF_NAME.length) {
                        thienThachEevee.textAttack[1] = AttackResult.EFF_NAME[c.attkEffect];
                    }
                    if (actor.catagory == Actor.CAT_MONSTER) {
                        ((Monster) actor).isTarget = true;
                    }
                    EffectManager.hiEffects.addElement(thienThachEevee);
                }
            }
        }
        c.p1++;
    }

    public void updateSkill(Monster monster) {
    }
}
