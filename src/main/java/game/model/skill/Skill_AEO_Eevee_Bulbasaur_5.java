/*
 * Homes the dragon image on a live target, re-aiming every update so it chases a target that
 * moves. On arrival it spawns hit effect 12 at the target, takes itself out of
 * EffectManager.hiEffects (the list it must be in), clears a monster's isTarget mark, makes the
 * target jump and floats the textAttack strings that are set. The creator fills textAttack and
 * isDoubleDragon after construction; paint animates from tick.
 */
package game.model.skill;

import game.model.Actor;
import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.Monster;
import game.render.Canvas;
import game.render.Res;

import javax.microedition.lcdui.Graphics;

/**
 * Dragon of an area attack: flies from (x, y) to its target, following it, then hits it and
 * shows textAttack (damage, effect name). Type 4 is the caster's dragon, type 5 the follow-up of
 * Skill_AEO_Bulbasaur_5; a double dragon flies as a pair.
 */
public class Skill_AEO_Eevee_Bulbasaur_5 extends Effect {

    private static final int TOC_DO = 8;

    public String[] textAttack = new String[2];
    public boolean isDoubleDragon;
    private final LiveActor target;
    private final int idEff;
    private int tick;

    public Skill_AEO_Eevee_Bulbasaur_5(int x, int y, LiveActor from, LiveActor target, byte type) {
        this.x = x;
        this.y = y;
        this.target = target;
        // Any type other than 5 draws with image 15. w and h are that image's frame size, so paint
        // can cut one frame.
        idEff = type == 5 ? 28 : 15;
        w = getWidth(idEff);
        h = getHeight(idEff);
    }

    public void update() {
        tick++;
        // The aim point is 10 px above the target's position, and the hit effect and texts use the
        // same point.
        int tx = target.x, ty = target.y - 10;
        int kx = tx - x, ky = ty - y;
        // The step is scaled by the larger axis, so that axis moves exactly TOC_DO. kx 40 and ky
        // -20 move x by 8 and y by -4.
        int xa = Math.max(Math.abs(kx), Math.abs(ky));
        // Once within TOC_DO on the larger axis the dragon counts as arrived, so it never
        // overshoots by more than one step.
        if (xa > TOC_DO) {
            x += kx * TOC_DO / xa;
            y += ky * TOC_DO / xa;
            return;
        }
        EffectManager.addHiEffect(tx, ty, 12);
        EffectManager.hiEffects.removeElement(this);
        // Only a monster target has its isTarget mark cleared; other actors just jump.
        if (target.catagory == Actor.CAT_MONSTER) {
            ((Monster) target).isTarget = false;
        }
        target.jump();
        // Index 0 floats with style 1 and index 1 with style 2, both 15 px above the aim point;
        // null entries are skipped.
        if (textAttack[0] != null) {
            Canvas.gameScr.startFlyText(textAttack[0], 0, tx, ty - 15, 1, -2);
        }
        if (textAttack[1] != null) {
            Canvas.gameScr.startFlyText(textAttack[1], 0, tx, ty - 15, 2, -2);
        }
    }

    public void paint(Graphics g) {
        // tick cycles through FRAME[idEff]. Frames are stacked downwards in the image, so frame fr
        // starts at row fr * h.
        int fr = FRAME[idEff][tick % FRAME[idEff].length];
        Res.paintImgEff(g, idEff, 0, fr * h, w, h, x, y, 3);
        if (isDoubleDragon) {
            // The second dragon is drawn one image width to the right and 6 px higher.
            Res.paintImgEff(g, idEff, 0, fr * h, w, h, x + w, y - 6, 3);
        }
    }
}
