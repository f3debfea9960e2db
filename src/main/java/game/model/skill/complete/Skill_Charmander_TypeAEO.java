/*
 * Plays a character's chain lightning attack over several targets. setMonster and setActorter
 * rebuild the target list from the scene by ID, and even animation steps record the caster
 * position. Step 9 builds one Lightning effect from that position to every target, then shows
 * damage and effect text and a jump for each target that is not an NPC.
 */
package game.model.skill.complete;

import game.model.Actor;
import game.model.AttackResult;
import game.model.Char;
import game.model.EffectManager;
import game.model.Lightning;
import game.model.LiveActor;
import game.model.Monster;
import game.model.Position;
import game.model.skill.SkillAnimate;
import game.render.Canvas;

import java.util.Vector;

public class Skill_Charmander_TypeAEO extends SkillAnimate {
    /**
     * Created on first use and reused on later casts; reset is called on it before new positions
     * are appended.
     */
    private Lightning light;
    Vector targets;
    boolean isMonster = false;
    int type;
    /**
     * Caster position captured on even steps up to 8; the lightning starts 40 above it on y.
     */
    int xPos,yPos;
    public Skill_Charmander_TypeAEO(int type) {
        super(-1);
        targets = new Vector();
        this.type = type;
    }

    public void setMonster(Vector mst) {
        add(mst);
    }

    private void addEff() {
        if (light == null) light = new Lightning();
        light.reset();
        Actor actor;
        for (int i = 0; i < targets.size(); i++) {
            actor = (Actor) targets.elementAt(i);
            light.listPos.addElement(new Position(actor.x, actor.y));
        }
        if (light.listPos.size() > 0) {
            // The third argument is true only when type is 4.
            light.setInfo(light.listPos,new Position(xPos,yPos-40),type==4?true:false);
            EffectManager.hiEffects.addElement(light);
        }
    }

    public void setActorter(Vector mst) {
        add(mst);
        isMonster = false;
    }

    // keeps only the actors that still exist in the current scene
    private void add(Vector mst) {
        // The list is emptied first, so each call replaces the previous targets. Entries whose ID
        // no longer resolves to an actor are dropped; for example, three passed in with one gone
        // leaves two.
        targets.removeAllElements();
        for (int i = 0; i < mst.size(); i++) {
            LiveActor mTemp = (LiveActor) mst.elementAt(i);
            Actor actor = null;

            actor = Canvas.gameScr.findActorByID(mTemp.ID);
            if (actor != null) {
                targets.addElement(actor);
            }
        }
    }

    public void updateSkill(Char c) {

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
            int kt = c.p1 % 2;
            if (kt == 0) {
                xPos = c.x;
                yPos = c.y;
                EffectManager.addHiEffect(c.x, c.y-40, 3);
            }
            c.frame = 4;
            c.weapon_frame = 4;

        }


        if (c.p1 == 9) {
            addEff();
            // NPCs still get a lightning segment from addEff but no text or jump. An exception for
            // one target is printed and the loop goes on to the rest.
            for (int i = 0; i < targets.size(); i++) {
                try {
                    if (!((Actor) targets.elementAt(i)).isNPC()) {
                        LiveActor actor = (LiveActor) targets.elementAt(i);

                        if (c.attkPower != 0 && c.attkPower != 2000000) {
                            Canvas.gameScr.startFlyText("-" + c.attkPower, 0, actor.x, actor.y - 15, 1, -2);
                        }
                        if (c.attkEffect != 0 && c.attkEffect < AttackResult.EFF_NAME.length) {
                            Canvas.gameScr.startFlyText(AttackResult.EFF_NAME[c.attkEffect], 0, actor.x, actor.y - 15, 2, -2);
                        }
                        actor.jump();


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isMonster = false;
        }
        c.p1++;
    }

    public void updateSkill(Monster monster) {
    }
}
