/*
 * A falling blood drop. It spawns a looping splash (id 34) at the impact point, waits a random
 * delay, then falls from 120 pixels above y with accelerating steps. It then moves from the hi to
 * the low effect list, and on an odd game tick it replaces itself with effect 62 and shows the
 * damage as floating text.
 */
package game.model.skill;

import game.model.Effect;
import game.model.EffectManager;
import game.render.Canvas;
import game.render.Res;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Skill_blood_down extends Effect{
    
    /**
     * count is the height above y where the drop is drawn, and it shrinks to 0 on landing.
     */
    int count = 120;
    byte frame = 0;
    byte fallStep = 5;
    byte[] arrframe = {0, 1, 2, 3 };
    byte frameIndex;
    byte delay = 10;
    byte countPop;
    int dame;
    
    public Skill_blood_down(int x,int y, int dame) {
        this.x = x;
        this.y = y;
        // The random delay staggers drops created together.
        delay = (byte) Canvas.random(5, 20);
        Effect blood = new Effect(x, y, 34);
        blood.loop = 3;
        EffectManager.addLowEffect(blood);
        this.dame = dame;
    }
    public void update() {
        frameIndex++;
        if (frameIndex > arrframe.length - 1)
    	frameIndex = 0;
        frame = arrframe[frameIndex];
        if(delay > 0)
            delay--;
        if(delay <= 0 && count > 0)
        {
            // Steps grow by 8 each time: 5, 13, 21, 29, 37, 45. Heights go 115, 102, 81, 52, 15,
            // -30. The last goes negative and is clamped to 0, which triggers the list swap.
            count -= fallStep;
            fallStep = (byte) (fallStep + 8); 
            if (count < 0) {
                count = 0;   
                EffectManager.hiEffects.removeElement(this);
                EffectManager.lowEffects.addElement(this);
            }
        }
        // The odd-tick check can hold the landed drop on screen for one extra tick before the
        // final effect and text.
        if (count == 0 && Canvas.gameTick % 2 == 1) {
             EffectManager.lowEffects.removeElement(this);
             EffectManager.addLowEffect(x, y, 62);
             Canvas.gameScr.startFlyText("- " + dame, 0, x, y - 25, 1, -2);   
        }
        
    }    
    public void paint(Graphics g) {
        Image img = Res.getImageEffect(61);
        if (img != null) {
                  
                    // Sprite 61 is cut into vertically stacked frames using the Effect size
                    // tables, and frame cycles through 0 to 3.
                    g.drawRegion(img, 0, frame * Effect.HEIGHT[61], Effect.WIDTH[61], Effect.HEIGHT[61], 0, x, y - count, 3);
            
        }
    }
}
