/*
 * Draws and animates a boss shown as one sprite strip, cycling frames from per-direction tables
 * according to state. update() advances p1 through the tables and moves the boss in state 2. In
 * state 3 it resolves the chosen skill against the targets that startAttack stored, then returns
 * to state 2. startDeadFly() enters state 5, which adds explosions up to 15. wantDestroy is set
 * when a removal of a finished explosion leaves the list empty.
 */
package game.model;

import effect.DynamicEffect;

import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BossSerperior extends Monster
{
    Vector exp = new Vector();
    Vector listAttack = new Vector();
    /**
     * Rows are indexed by dir and hold strip row numbers; row 1 uses rows 5..7 and the others use
     * 0..3. The move and attack tables have 4 rows, so dir must stay below 4 in those states.
     */
    byte[][] MOVE_FRAME = new byte[][]
    {
        {1, 1, 1, 1, 2, 2, 2, 2},
        {5, 5, 5, 5, 6, 6, 6, 6},
        {1, 1, 1, 1, 2, 2, 2, 2},
        {1, 1, 1, 1, 2, 2, 2, 2},
    };
    byte[][] ATT_FRAME = new byte[][]
    {
        {3, 3, 3, 3, 3, 3},
        {7, 7, 7, 7, 7, 7},
        {3, 3, 3, 3, 3, 3},
        {3, 3, 3, 3, 3, 3},
    };
    /**
     * Standing cycle of 10 ticks: five ticks on one frame, then five on the next. This table has a
     * fifth row, for dir 4.
     */
    byte[][] STAND_FRAME = new byte[][]
    {
        {0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
        {5, 5, 5, 5, 5,6, 6, 6, 6, 6},
        {0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
        {0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
        {0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
    };
    private byte skillID;
    byte totalExp = 0;
    /**
     * Nothing but skill effects is drawn while frozen; explosions are painted even when the image
     * is missing.
     */
    public void paint(Graphics g)
    {
        if (paintPokemon(g))
        {
            return;
        }
        if (!isFreeze)
        {
            if (Res.monsterTemplates[monster_type] != null && Res.monsterTemplates[monster_type].image != null)
            {
                g.drawImage(Res.imgShadow, x, y - 5, 3);
                if (dynamicEffBottom != null)
                {
                    for (int i = 0; i < dynamicEffBottom.size(); i++)
                    {
                        DynamicEffect effect = (DynamicEffect)dynamicEffBottom.elementAt(i);
                        effect.paint(g, x, y);
                    }
                }
                // Frame selects a row of height h in the strip. Transform 2 (the MIDP mirror) is
                // used for dir 3, and the sprite is anchored at its bottom centre on (x, y).
                g.drawRegion(Res.monsterTemplates[monster_type].image, 0, frame *
                    Res.monsterTemplates[monster_type].h, Res.monsterTemplates[monster_type].w, Res.monsterTemplates[monster_type].h,
                    dir == 3 ? 2 : 0, x, y, Graphics.BOTTOM | Graphics.HCENTER);
                if (dynamicEffTop != null)
                {
                    for (int i = 0; i < dynamicEffTop.size(); i++)
                    {
                        DynamicEffect effect = (DynamicEffect)dynamicEffTop.elementAt(i);
                        effect.paint(g, x, y);
                    }
                }
            }
            paintExp(g);
        }
        super.paintEffSkill(g);
    }
    public void jump()
    {
    }
    public void paintCorner(Graphics g, int mx, int my)
    {
        try
        {
            if (Res.monsterTemplates[monster_type] != null && Res.monsterTemplates[monster_type].image != null)
            {
                // Portrait shows only the top half of strip row 0, shifted by xCenter. The
                // 16-pixel element icon is taken from imgNguHanh at column nh[he] * 16.
                g.drawRegion(Res.monsterTemplates[monster_type].image, 0, 0, Res.monsterTemplates[monster_type].w
                    , Res.monsterTemplates[monster_type].h / 2, 0, mx - Res.monsterTemplates[monster_type].xCenter, my - 20, 0);
                g.drawRegion(Res.imgNguHanh, nh[he] * 16, 0, 16, 16, 0, mx - 15, my + 3,
                    Graphics.TOP | Graphics.LEFT);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Cout.println(" loi tai paaintCorner monter");
        }
    }
    public void jumpVang(Actor a)
    {
        super.jumpVang(a);
    }
    private void paintExp(Graphics g)
    {
        int size = exp.size();
        for (int i = 0; i < size; i++)
        {
            Explode e = (Explode)exp.elementAt(i);
            if (e != null)
            {
                e.paint(g);
            }
        }
    }
    /**
     * Same cleanup rule as other bosses: wantDestroy is set only by a removal that empties the
     * list.
     */
    private void updateExp()
    {
        for (int i = 0; i < exp.size(); i++)
        {
            Explode e = (Explode)exp.elementAt(i);
            if (e != null)
            {
                e.update();
                if (e.destroy)
                {
                    exp.removeElement(e);
                    if (exp.size() == 0)
                    {
                        wantDestroy = true;
                    }
                }
            }
        }
    }
    //nhay du khi chet
    public void startDeadFly(int dx, int dy)
    {
        this.state = 5;
    }
    /**
     * At most 15 explosions, offset around the body by GameScr.abs of random remainders.
     */
    private void createExp()
    {
        if(totalExp<15){
        totalExp++;
        Random r = new Random(System.currentTimeMillis());
        Explode exp1 = new Explode(x - 12 + GameScr.abs(r.nextInt() % 25),
             y - 30 +  GameScr.abs(r.nextInt() % 35),0);
        exp.addElement(exp1);
        }
    }
    public void update()
    {
        updateExp();
        updateDynamicBuff();
        switch (this.state)
        {
            // p1 wraps back to 0 after the last table column; for example, standing goes 1..9,
            // then 0.
            case 0:
                p1++;
                if (p1 > STAND_FRAME[dir].length - 1)
                {
                    p1 = 0;
                }
                frame = STAND_FRAME[dir][p1];
                break;
            case 2:
                p1++;
                if (p1 > MOVE_FRAME[dir].length - 1)
                {
                    p1 = 0;
                }
                frame = MOVE_FRAME[dir][p1];
                if (!isFreeze)
                {
                    this.move();
                }
                break;
            // Attack takes 6 ticks: p1 runs 1..5 showing ATT_FRAME, and p1 6 resolves the skill
            // and resets to 0. Because 3 and 6 are multiples of 3, the five type 30 low effects
            // are added twice per attack.
            case 3:
                p1++;
                if (p1 % 3 == 0)
                {
                    EffectManager.addLowEffect(x - 20, y - 14, 30);
                    EffectManager.addLowEffect(x + 20, y - 14, 30);
                    EffectManager.addLowEffect(x - 20, y - 4, 30);
                    EffectManager.addLowEffect(x + 20, y - 4, 30);
                    EffectManager.addLowEffect(x, y + 4, 30);
                }
                if (p1 > ATT_FRAME[dir].length - 1)
                {
                    p1 = 0;
                    // skillID 0 hands each target to SkillofBoss_Snake, and skillID 1 does
                    // nothing. Any other value makes each non-null target jump, shows its damage
                    // as "-dam", and scatters 15 type 33 effects on it.
                    if (this.skillID == 0)
                    {
                        for (int k = 0; k < listAttack.size(); k++)
                        {
                            LiveActor a = (LiveActor)listAttack.elementAt(k);
                            Canvas.gameScr.SkillofBoss_Snake(this, a, 4, 52);
                        }
                    }
                    else
                        if (this.skillID == 1)
                        {
                        }
                        else
                        {
                            for (int k = 0; k < listAttack.size(); k++)
                            {
                                LiveActor a = (LiveActor)listAttack.elementAt(k);
                                if (a != null)
                                {
                                    int dam = a.damAttack;
                                    String text = "-" + dam;
                                    a.doublejump();
                                    Canvas.gameScr.startFlyText(text, 0,
                                        a.x, a.y + a.dy - 15, 1, -2);
                                    for (int i = 0; i < 15; i++)
                                    {
                                        EffectManager.addHiEffect(a.x - 12 + GameScr.abs(LiveActor.r.nextInt() % 25),
                                            a.y - 30 +  GameScr.abs(LiveActor.r.nextInt() % 35), 33);
                                    }
                                }
                            }
                        }
                    // After any skill the boss goes to moving state 2, not back to standing.
                    this.state = 2;
                }
                frame = ATT_FRAME[dir][p1];
                break;
            case 5:
                frame = 3;
                createExp();
                break;
            // State 4 holds a single pose: frame 7 for dir 1 and frame 3 otherwise.
            case 4:
                if (dir == 1)
                {
                    frame = 7;
                }
                else
                {
                    frame = 3;
                }
                break;
        }
        this.updateEffSkill();
    }
    public void startAttack(Vector listAttack, byte skillID)
    {
        // Keeps the caller's Vector object itself, so later changes to that list are seen when the
        // attack resolves.
        this.listAttack = listAttack;
        state = 3;
        p3 = 0;
        p2 = 0;
        p1 = 0;
        this.skillID = skillID;
    }
    public void setInfo(MonsterInfo info)
    {
        super.setInfo(info);
    }
}
