/*
 * Draws and animates a flying boss assembled from part images, with a body bob, a leg pose and
 * wing frames driven by a private tick counter. update() advances that counter, picks the cycle
 * length and leg pose per state, moves the boss in state 2, and finishes attacks by launching
 * arrows or meteor effects at the targets stored by startAttack. startDeadFly() enters state 5,
 * which adds explosions up to 15. wantDestroy is set when a removal of a finished explosion leaves
 * the list empty.
 */
package game.model;

import effect.DynamicEffect;

import game.model.skill.ThienThach_Skill;
import game.render.Res;
import game.render.screen.GameScr;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BossZapdos extends Monster
{
    Vector exp = new Vector();
    Vector listAttack = new Vector();
    /**
     * Wing part indices chosen by the phase frame / 5, clamped to 2.
     */
    private byte FRAME[] = {4, 6, 5};
    /**
     * This private frame hides the inherited field, so it counts ticks for this boss alone;
     * transChan is the leg part's transform argument.
     */
    private byte frame,transChan;
    private byte chanIndex;
    /**
     * Length of the frame cycle: 10 normally and 20 while attacking.
     */
    private byte maxCount=10;
    private byte skillID;
    byte totalExp = 0;
    public void paint(Graphics g)
    {
        if (paintPokemon(g))
        {
            return;
        }
        if (!isFreeze)
        {
            if (Res.monsterTemplates[monster_type].imageObj != null)
            {
                g.drawImage(Res.imgShadow, x, y + 15, 3);
                if (dynamicEffBottom != null)
                {
                    for (int i = 0; i < dynamicEffBottom.size(); i++)
                    {
                        DynamicEffect effect = (DynamicEffect)dynamicEffBottom.elementAt(i);
                        effect.paint(g,x, y);
                    }
                }                
                // dy is computed before the clamp, so the body lifts 3 px per phase. For example,
                // frame 17 gives phase 3, dy = y - 9, and wing FRAME[2].
                int index = frame / 5;
                int dy = this.y - index * 3;
                if (index > 2)
                    index = 2;
                Res.monsterTemplates[monster_type].imageObj.paint(g, x, dy, 0, 0, 1, 1);
                Res.monsterTemplates[monster_type].imageObj.paint(g, x, dy, chanIndex+1, transChan, 1, 1);
                Res.monsterTemplates[monster_type].imageObj.paint(g, x, dy, FRAME[index], 0, 1, 1);
                Res.monsterTemplates[monster_type].imageObj.paint(g, x, dy, FRAME[index], 2, -1, 1);
                // Part 3 is added on top only during an attack.
                if (this.state == 3)
                {
                    Res.monsterTemplates[monster_type].imageObj.paint(g, x, dy, 3, 0, 1, 1);
                }  
                if (dynamicEffTop != null)
                {
                  for (int i = 0; i < dynamicEffTop.size(); i++)
                  {
                    DynamicEffect effect = (DynamicEffect)dynamicEffTop.elementAt(i);
                    effect.paint(g,x, y);
                  }
                }
            }else
                if(System.currentTimeMillis() > timeGetImage){
                    timeGetImage = System.currentTimeMillis()+10000;
                    Res.monsterTemplates[monster_type].isLoad = false;
                    Res.monsterTemplates[monster_type].loadImage();
                    }           
            paintExp(g);
        }   
            super.paintEffSkill(g);
    }
    long timeGetImage = System.currentTimeMillis();
    public void jump()
    {
    }
    /**
     * The leg pose changes only after z has climbed past 20, then z restarts at 0, so a new pose
     * needs at least 21 ticks.
     */
    private void changeChan(int index){
        if(z>20){chanIndex=(byte)index;z=0;}
       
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
            Explode e =(Explode) exp.elementAt(i);
            if (e != null)
            {
                e.paint(g);
            }
        }
    }    
    /**
     * Explosion list cleanup; the boss asks to be destroyed only when a removal leaves it empty.
     */
    private void updateExp()
    {
        for (int i = 0; i < exp.size(); i++)
        {
            Explode e =(Explode) exp.elementAt(i);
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
        updateDynamicBuff();
        z++;
        // frame wraps at maxCount. When leaving an attack with frame above 9, the next tick in a
        // 10-cycle state resets it to 0.
        frame++;
        if (frame >= maxCount)
            frame = 0;
        transChan=0;
         updateExp();
        switch (this.state)
        {
            case 0:
            maxCount=10;
            changeChan(1);
                break;
            case 2:
            maxCount=10;
             changeChan(0);
            // With leg pose 0, the second half of each cycle (frame 5..9) draws the leg with
            // transform 2 to alternate steps.
            if(frame /5 ==1 && chanIndex==0) {transChan=2;};
                this.move();
                break;
            case 3:
            maxCount=20;
            changeChan(0);
                p1++;
                // The attack ends only when both p1 > 20 and frame is in 15..19, so it lasts at
                // least 21 ticks.
                if (frame / 5 > 2 && p1 > 20)
                {
                    p1 = 0;
                    state = 2;
                    // skillID 1 fires 30 damageless arrows from one side (x plus or minus 25)
                    // toward random points below the boss, plus one damaging arrow per target. Any
                    // other skill puts a ThienThach_Skill on each target.
                    if (skillID == 1)
                    {
                        byte[] xl = new byte[] {-1, 1};
                        for (int i = 0; i < 30; i++)
                        {
                            ArrowTarget a = new ArrowTarget((byte)6);
                            int index = Res.rnd(2);
                            // The target x is x + side * rnd(200) - side * 10. For example, side
                            // -1 with rnd 50 gives x - 40.
                            a.set(0, x + xl[index] * 25, y -
                                frame / 5 * 3, 0, (byte)0, x + Res.rnd(200) * xl[index] - xl[index] *
                                10, this.y + 20 + Res.rnd(150), (byte)(Res.rnd(10) + 15), false);
                            GameScr.arrowsUp.addElement(a);
                        }
                        for (int i = 0; i < listAttack.size(); i++)
                        {
                            LiveActor player = (LiveActor)listAttack.elementAt(i);
                            ArrowTarget a = new ArrowTarget((byte)6);
                            a.set(0, x + xl[Res.rnd(2)] * 25, y - frame / 5 * 3, player.damAttack,
                                (byte)0, player.x, player.y, (byte)20, true);
                            GameScr.arrowsUp.addElement(a);
                        }
                    }
                    else
                    {
                        for (int i = 0; i < listAttack.size(); i++)
                        {
                            LiveActor player = (LiveActor)listAttack.elementAt(i);
                            ThienThach_Skill s = new ThienThach_Skill(player.x, player.y, player.damAttack);
                            EffectManager.hiEffects.addElement(s);
                        }
                    }
                }
                break;
            case 5:
                changeChan(1);
                createExp();
                break;
        }
        updateEffSkill();
    }
    public void startAttack(Vector listAttack, byte skillID)
    {
        // Stores the caller's Vector itself, not a copy.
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
        
        // Template width 50, height 100, and the next image reload check is pushed 10 seconds
        // ahead.
        Res.monsterTemplates[monster_type].w = 50;
        timeGetImage = System.currentTimeMillis()+10000;
        height = 100;
    }
}
