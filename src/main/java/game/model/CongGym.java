/*
 * A gate-like monster with two jobs in update. In state 5 it runs a dying drift, and after any HP
 * change it shakes for a short time. paint draws two mirrored center halves, which take the shake
 * offsets, and four mirrored side pieces, all from one template image.
 */
package game.model;

import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

import javax.microedition.lcdui.Graphics;

public class CongGym extends Monster{
    
    int count;
    int offsetX,offsetY;
    
    public void update() {
        // The p2/p3 drift is applied before halving. An explosion fires when p1 reaches 5, and the
        // gate removes itself and clears GameScr.congThanh once p1 passes 7.
        if (state == 5) {
            frame = 3;
            p1 += 1;
            x += p2;
            y += p3;
            // Halving makes the drift decay. For example, p2 = 8 moves x by 8, 4, 2, 1 and then 0.
            p2 >>= 1;
            p3 >>= 1;
            if (p1 == 5) {
                Canvas.gameScr.startExplosionAt(x, y);
            }
            if (p1 > 7)
            {
                Canvas.gameScr.actors.removeElement(this);
                GameScr.congThanh=null;
            }
        }

        // Offsets are reset every frame, so the shake stops as soon as count reaches zero.
        offsetX=0;
        offsetY =0;
        // rung cong trong vai khung hinh sau khi bi danh
        if (count > 0) {
            count--;
            offsetX = Res.rnd(2)-1;
            offsetY = Res.rnd(2)-1;
        }
        
    }

    public void setRealHP(int hp) {
        super.setRealHP(hp);
                        
        // Any HP update starts a 20-frame shake, which update counts down.
        count= 20;
                        
    }
    public void paint(Graphics g) {
        if (!paintPokemon(g))
        if (Res.monsterTemplates[monster_type] != null && Res.monsterTemplates[monster_type].image != null) {
            // Anchor 36 is BOTTOM|LEFT, and transform 2 mirrors the piece. The two 48-pixel halves
            // meet at x.
            g.drawRegion(Res.monsterTemplates[monster_type].image, 32, 0, 48, 89, 0, x-48+offsetX, y+offsetY, 36);
            g.drawRegion(Res.monsterTemplates[monster_type].image, 32, 0, 48, 89, 2, x+offsetX, y+offsetY, 36);
            // The side pieces ignore offsetX/offsetY, so only the center shakes.
            g.drawRegion(Res.monsterTemplates[monster_type].image, 0, 9, 32, 76, 0, x-175, y, 36);
            g.drawRegion(Res.monsterTemplates[monster_type].image, 0, 9, 32, 76, 2, x-144, y, 36);
            g.drawRegion(Res.monsterTemplates[monster_type].image, 0, 9, 32, 76, 0, x+113, y, 36);
            g.drawRegion(Res.monsterTemplates[monster_type].image, 0, 9, 32, 76, 2, x+144, y, 36);
        }
    }

    public void jumpVang(Actor player) {
        
    }

}
