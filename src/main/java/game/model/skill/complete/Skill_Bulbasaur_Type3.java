/*
 * Releases one or more dragon beams, or a single meteor-style effect, at a character's target,
 * depending on the ID given at construction. getHitCount must run before the animation reaches
 * step 9, since it sets nDragon from nDra at index lvSkill. The beam branch then repeats step 9 so
 * each dragon launches on its own tick.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.AttackResult;
import game.model.Char;
import game.model.EffectManager;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.model.skill.Skill_AEO_Bulbasaur_5;
import game.render.Canvas;

public class Skill_Bulbasaur_Type3 extends SkillAnimate {
    /**
     * Per-dragon position offsets added to the splash point, indexed by the loop counter.
     */
    private static byte[] offsetX = new byte[]{0, 20, 20, 0, 0, 20, 20, 20, 20};
    private static byte[] offsetY = new byte[]{0, 0, 0, 20, 20, 20, 20, 20, 20};
    /**
     * Beam angles, indexed first by facing direction and then by the loop counter.
     */
    public static short[][] goc = {{90, 315, 225, 270, 315, 225, 90, 315, 225, 315, 225, 225},
            {270, 135, 45, 90, 135, 45, 270, 135, 45, 135, 45, 45},
            {180, 45, 315, 180, 45, 315, 180, 45, 315, 45, 315, 315},
            {0, 135, 225, 0, 135, 225, 0, 135, 225, 135, 225, 225}};
    byte loop;
    int lvSkill;
    byte nDragon = 1;
    int ID;

    public Skill_Bulbasaur_Type3(int ID) {
        super(-1);
        this.ID = ID;
    }

    @Override
    public void setLvSkill(int lvSkill) {
        this.lvSkill = lvSkill;
    }

    @Override
    public int getHitCount() {
        // getHitCount also caches the dragon count from nDra for the launch loop; lvSkill must be
        // a valid index into nDra.
        nDragon = (byte) nDra[lvSkill];
        return nDra[lvSkill];
    }

    public void updateSkill(Char c) {
        super.updateSkill(c);
        if (c.state == Char.A_STAND) {
            return;
        }
        // loop is cleared at step 16 so the next cast starts again from the first dragon.
        if (c.p1 == 16) {
            loop = 0;
        }
        updateSkillDao(c);
        if (c.p1 == 9) {
            try {
                if (this.ID == 0) {
                    // Damage is split evenly between dragons; for example, 300 power with 3
                    // dragons sends 100 per beam. The 2000000 value passes unsplit.
                    Canvas.gameScr.startNewMagicBeam(4, c, c.attackTarget, c.x + splashDuaX[c.dir] + offsetX[loop],
                            c.y + splashDuaY[c.dir] + offsetY[loop],(c.attkPower != 2000000) ? (c.attkPower / nDragon) : c.attkPower,
                            c.attkEffect, goc[c.dir][loop]);
                    loop++;
                    // repeat the beam frame until every dragon has been launched
                    if (loop < nDragon) {
                        // Rewinding to 8 lets the closing increment return p1 to 9, so the next
                        // update fires the next dragon; with nDragon at 3, the beam step runs
                        // three times.
                        c.p1 = 8;
                    }
                } else {
                    Skill_AEO_Bulbasaur_5 thienThachEevee = new Skill_AEO_Bulbasaur_5(c.x, c.y + 30, c.attackTarget, 2, true);
                    // Levels 1 to 6 clear the double flag; level 0 and level 7 or above set it.
                    if (lvSkill > 0 && lvSkill < 7) {
                        thienThachEevee.isDoubleDregon = false;
                    } else {
                        thienThachEevee.isDoubleDregon = true;
                    }
                    if (c.attkPower != 0 && c.attkPower != 2000000) {
                        thienThachEevee.textAttack[0] = "-" + c.attkPower;
                    }
                    if (c.attkEffect != 0 && c.attkEffect < AttackResult.EFF_NAME.length) {
                        thienThachEevee.textAttack[1] = AttackResult.EFF_NAME[c.attkEffect];
                    }
                    if (c.attackTarget.catagory == Actor.CAT_MONSTER) {
                        ((Monster) c.attackTarget).isTarget = true;
                    }
                    EffectManager.hiEffects.addElement(thienThachEevee);
                }

            } catch (Exception e) {
            }
        }
        c.p1++;
    }

    public void updateSkill(Monster monster) {
    }
}
