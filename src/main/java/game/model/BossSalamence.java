/*
 * Draws and animates a boss assembled from separate image parts, and runs its attack, side-fire
 * and death explosions. update() advances all timers once per tick and paint() draws whatever
 * state they hold. startAttack() puts the boss in state 3 and queues a Skill_Da_Roi effect per
 * target. The countLeft and countRight counters fire a burst at each entry of listAttack when they
 * reach zero. startDeadFly() enters state 5, where each tick adds one explosion up to 15. The body
 * then stops being drawn, and wantDestroy is set once the last explosion has finished.
 */
package game.model;

import effect.DynamicEffect;

import game.model.skill.Skill_AEO_Bulbasaur_5;
import game.model.skill.Skill_Da_Roi;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;
import game.render.screen.GameScr;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BossSalamence extends Monster
{
    /**
     * Vertical offset of the head parts, swinging between -2 and 2, with dirdau as its current
     * step.
     */
    private byte count;    
    int countLeft;
    int countRight; 
    Vector exp = new Vector();
    Vector listAttack = new Vector();
    /**
     * Ticks since the last attack started, or -1 when idle; startAttack sets it to 0 and update
     * drops it back to -1 after 8 ticks.
     */
    int AEO = -1;
    /**
     * Part indices drawn for the left and right sides; update resets them to 2 when the matching
     * fire countdown ends.
     */
    int indexDapLeft = 2;
    int indexDapRight = 2;
    /**
     * Head part index: 4 normally, 5 while attacking unless skillID is 1.
     */
    private byte indexDau = 4;
    private byte dirdau = 1;
    int dis;
    /**
     * Number of death explosions created so far; at 15 the body is no longer painted.
     */
    byte totalExp = 0;
    /**
     * Hop state: while dlTime is non-zero, z moves by zStep as it steps -1, 0, 1, then the hop
     * stops until the next tenth game tick.
     */
    int zStep=-1;
    long dlTime=1;    
    private byte skillID;  
    /**
     * Paints the body from part images and returns early when paintPokemon draws this monster
     * instead; explosions are painted even after the body disappears.
     */
    public void paint(Graphics g)
    {
        if (paintPokemon(g))
        {
            return;
        }
        // The template index is forced to 39 on every paint, so the parts always come from that
        // template whatever setInfo assigned.
        monster_type=39;
        if(totalExp <15){
        if (Res.monsterTemplates[monster_type].imageObj != null)
        {
            {
                // The bob advances on odd ticks only. From 0 with step 1 it goes 1, 2 (step
                // flips), 1, 0, -1, -2 (step flips), -1, and so on.
                if(Canvas.gameTick %2 ==1)
                {
                    count += dirdau;
                    if (Util.abs(count) > 1)
                        dirdau *= -1;
                }
            }
            
                if (dynamicEffBottom != null)
                {
                    for (int i = 0; i < dynamicEffBottom.size(); i++)
                    {
                        DynamicEffect effect = (DynamicEffect)dynamicEffBottom.elementAt(i);
                        effect.paint(g,x, y);
                    }
                }
                // Parts are layered in call order between the bottom and top effect lists; each
                // part is drawn a second time with the 2 / -1 arguments for the opposite side.
                Res.monsterTemplates[monster_type].imageObj.paint(g, x, y, 0, 0, 1, 1);
                Res.monsterTemplates[monster_type].imageObj.paint(g, x, y , 0,2, -1, 1);
                // Only the head parts add count, so the head bobs while the rest of the body stays
                // still.
                Res.monsterTemplates[monster_type].imageObj.paint(g, x, y+count , indexDau, 0, 1, 1);
                Res.monsterTemplates[monster_type].imageObj.paint(g, x, y+count , indexDau, 2, -1, 1);
                Res.monsterTemplates[monster_type].imageObj.paint(g, x, y , 1, 0, 1, 1);
                Res.monsterTemplates[monster_type].imageObj.paint(g, x, y, 1, 0, -1, 1);
                Res.monsterTemplates[monster_type].imageObj.paint(g, x, y, indexDapLeft, 0, 1, 1);
                Res.monsterTemplates[monster_type].imageObj.paint(g, x, y, indexDapRight, 2, -1, 1);
                
                if (dynamicEffTop != null)
                {
                    for (int i = 0; i < dynamicEffTop.size(); i++)
                    {
                        DynamicEffect effect = (DynamicEffect)dynamicEffTop.elementAt(i);
                        effect.paint(g,x, y);
                    }
                }
            
        }else if(System.currentTimeMillis() > timeGetImage){
            timeGetImage = System.currentTimeMillis()+10000;
            Res.monsterTemplates[monster_type].isLoad = false;
            Res.monsterTemplates[monster_type].loadImage();
            }
        }   
       paintExp(g);
    }
    long timeGetImage = System.currentTimeMillis();
    public void jump()
    {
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
            Exp e =(Exp) exp.elementAt(i);
            if (e != null)
            {
                e.paint(g);
            }
        }
    }
    /**
     * Advances each explosion and removes finished ones; the boss asks to be destroyed only when a
     * removal leaves the list empty, so an empty list alone never triggers it.
     */
    private void updateExp()
    {
        for (int i = 0; i < exp.size(); i++)
        {
            Exp e =(Exp) exp.elementAt(i);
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
    public void createExplode1()
    {
    }
    /**
     * Adds one explosion per call until 15 exist; reaching 15 also calls createExplode1.
     */
    private void createExp()
    {
        if(totalExp<15){
        totalExp++;            
        if(totalExp==15)
            createExplode1();   
        Random r = new Random(System.currentTimeMillis());
        // The offsets come from GameScr.abs of random remainders in -24..24 and -34..34, which
        // scatters the explosions around the body.
        Explode exp1 = new Explode(x - 12 + GameScr.abs(r.nextInt() % 25),
             y - 30 +  GameScr.abs(r.nextInt() % 35),0);
        exp.addElement(exp1);
        }
    }
    //nhay du khi chet
    public void startDeadFly(int dx, int dy)
    {
        // Only switches to the dying state; dx and dy are not used.
        this.state = 5;
    }
     public void paintCorner(Graphics g, int mx, int my)
    {
        // Nothing is drawn before stats arrive (maxhp 0) or while the image is unloaded; part 4
        // serves as the portrait.
        if (maxhp == 0 || Res.monsterTemplates[monster_type].imageObj == null)
        {
            return;
        }       
        Res.monsterTemplates[monster_type].imageObj.paint(g, mx, my, 4, 0, 1, 1);
    }    
    
    public void update()
    {
        updateDynamicBuff();
        monster_type=39;
        updateExp();
        // Example hop from dlTime 1, zStep -1: z changes by -1, 0, +1, so z ends where it began;
        // zStep then reaches 2, which resets the hop.
        if(dlTime!=0){
            z+=zStep;
            zStep+=1;
            if(zStep>1)
            {
                dlTime=0;zStep=-1;
            }
        }else{
            if(Canvas.gameTick %10 ==0)
                dlTime=1;
        }
        
        switch (this.state)
        {
            case 0:
                indexDau = 4;
                frame =0;
                break;
            case 2:
                indexDau = 4;
                p1++;
                if (p1 > 6)
                {
                    p1 = 0;
                }
                frame = 0;
                break;
            // Attack runs 16 ticks. p1 2 applies currentSkillAnimate, p1 3..15 wait, and p1 16
            // resets p1 to 0 and returns to moving state 2.
            case 3:
                if(skillID==1)
                     indexDau = 4;
                else indexDau = 5;
                p1++;
                if (p1 > 6)
                {
                    if (p1 > 15)
                    {
                        p1 = 0;
                        this.state = 2;
                    }
                }
                else if (p1 == 2)
                {
                    if (currentSkillAnimate != null)
                    {
                        currentSkillAnimate.updateSkill(this);
                    }
                }
                break;
            // Dying drift: position moves by p2 and p3, which are halved by arithmetic shift each
            // tick, and one explosion is added per tick.
            case 5:
                indexDau = 4;
                frame =2;
                p1++;
                x += p2;
                y += p3;
                p2 >>= 1;
                p3 >>= 1;
                createExp();
                break;
        }
        // AEO only counts here; no other line in this class reads it.
        if (AEO != -1)
        {
            AEO++;
            if (AEO >= 8)
                AEO = -1;
        }
        // set lua phun theo huong ban
        if (countRight > 0)
        {
            countRight--;
            if (countRight == 0)
            {
                indexDapRight = 2;
                setFire(-1);
            }
        }
        if (countLeft > 0)
        {
            countLeft--;
            if (countLeft == 0)
            {
                indexDapLeft = 2;
                setFire(1);
            }
        }
    }
    // x1 : 1: left  -1:right
    private void setFire(int x1)
    {
        for (int i = 0; i < listAttack.size(); i++)
        {
            LiveActor player = (LiveActor)listAttack.elementAt(i);
            Skill_AEO_Bulbasaur_5 s = new Skill_AEO_Bulbasaur_5(this.x + 40 * x1, y + 30, player, 1, true);
            if (player.damAttack != 0)
                s.textAttack[0] = "-" + player.damAttack;
            EffectManager.addHiEffect(x + 50 * x1, y - 30, 14);
            EffectManager.hiEffects.addElement(s);
        }
    }
    public void startAttack(Vector listAttack, byte skillID)
    {
        // Empties this boss's own listAttack instead of storing the given one; the given list is
        // only used to spawn the Skill_Da_Roi effects below.
        this.listAttack.removeAllElements();
        state = 3;
        p3 = 0;
        p2 = 0;
        p1 = 0;
        AEO = 0;
        Res.rnd(2);
        // skillID is always 0 here, so state 3 shows head part 5.
        this.skillID=0;
        for (int i = 0; i < listAttack.size(); i++)
        {
            LiveActor player = (LiveActor)listAttack.elementAt(i);
            Skill_Da_Roi s = new Skill_Da_Roi(player.x, player.y, this.x, y,player.damAttack);
            EffectManager.hiEffects.addElement(s);
        }
        frame = 1;
    }
    public void setInfo(MonsterInfo info)
    {
        super.setInfo(info);
        // Fixes the template width at 50 and height at 100, and delays the next image reload check
        // by 10 seconds.
        Res.monsterTemplates[monster_type].w = 50;
        timeGetImage = System.currentTimeMillis()+10000;
        height = 100;
    }
}
