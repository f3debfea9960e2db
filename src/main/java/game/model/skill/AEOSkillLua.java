/*
 * Animates a skill effect in one of two modes picked by idSkill. Mode 0 circles the effect around
 * a point: each update grows the radius in steps and wraps it, and the offset is derived from
 * degree in fixed point. Mode 1 stays in place and destroys itself after a countdown in whole
 * seconds. In both modes, update advances a sprite frame every second game tick, and paint draws
 * that frame from effect sheet 15.
 */
package game.model.skill;

import game.model.Char;
import game.model.Effect;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import javax.microedition.lcdui.Graphics;

public  class AEOSkillLua extends Effect{
    /**
     * Animation sequences for each mode: row 0 has 6 steps and row 1 has 5. Each value times the
     * effect's HEIGHT gives the vertical offset of that frame in the sprite sheet.
     */
    private static byte[][] frame = {{0, 0, 1, 1, 2, 2},{1, 1, 2, 2, 2}};
    private static byte[] typeEff =  {15, 15};
    public int degree;
    short radius = 20;
    int frameIndex = 0;
    int idSkill = 0;
    Char attacker;
    int startX;
    int startY;
    int delay;
    long time;

    /**
     * Keeps idSkill at 0, so this constructor yields the orbiting mode.
     */
    public AEOSkillLua(int x, int y, int idEff) {
        super(x, y,idEff);
        degree = 0;
    }
    /**
     * Calling this with a byte argument selects this overload rather than the int one, and sets
     * idSkill, which must be 0 or 1 to index frame and typeEff.
     */
    public AEOSkillLua(int x, int y, byte idSkill) {
        super(x);
        this.x = x;
        this.y = y;
        this.idSkill = idSkill;
        degree = 0;
    }
    public AEOSkillLua(int degree) {
        super(degree);
        this.degree = degree;

    }
    @Override
    public void paint(Graphics g) {
        switch (idSkill) {
            case 0:
                // Mode 0 draws two copies 3 pixels apart, shifted by the startX/startY base set
                // through setPos.
                Res.paintImgEff(g, typeEff[idSkill], 0, frame[idSkill][frameIndex]* Effect.HEIGHT[typeEff[idSkill]],  Effect.WIDTH[typeEff[idSkill]],  Effect.HEIGHT[typeEff[idSkill]], x + startX, y + startY, 33);
                Res.paintImgEff(g, typeEff[idSkill], 0, frame[idSkill][frameIndex]* Effect.HEIGHT[typeEff[idSkill]],  Effect.WIDTH[typeEff[idSkill]],  Effect.HEIGHT[typeEff[idSkill]], x - 3 + startX, y + startY, 33);

            break;
            case 1:
                Res.paintImgEff(g, typeEff[idSkill], 0, frame[idSkill][frameIndex]* Effect.HEIGHT[typeEff[idSkill]],  Effect.WIDTH[typeEff[idSkill]],  Effect.HEIGHT[typeEff[idSkill]], x, y, 33);
            break;
        }
    }
    public void setPos(int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
    }
    public void setCharAttack(Char charAttack) {
        this.attacker = charAttack;
    }

    @Override
    public void update() {
        switch (idSkill) {
            case 0:
                if (Canvas.gameTick % 2 == 0)
                    frameIndex = (frameIndex + 1) % frame[idSkill].length;
                // Pulls an angle just over a full turn back down, e.g. 370 becomes 10.
                if (degree > 360)
                    degree -= 360;
                // The radius cycles 20, 30, … 80 and then back to 20, so it returns to its start
                // every 7 updates.
                if (radius < 80)
                    radius += 10;
                else
                    radius = 20;
                // Util.cos and Util.sin results are divided by 1024, so they are treated as
                // fixed-point values scaled by 1024. The four axis angles are set straight from
                // the radius.
                if (degree == 0)
                    x = radius;
                else if (degree == 180)
                    x = (short)(-radius);
                else
                    x = (short)(radius * Util.cos(degree) / 1024);
                if (degree == 90)
                    y = radius;
                else if (degree == 270)
                    y = (short)(-radius);
                else
                    y = (short)(radius * Util.sin(degree) / 1024);
            break;
            case 1:
                if (Canvas.gameTick % 2 == 0)
                    frameIndex = (frameIndex + 1) % frame[idSkill].length;
                // Until setTime is called, delay is 0, so the first update marks the effect for
                // removal.
                if (delay <= 0)
                    wantDetroy = true;
                else
                    if (System.currentTimeMillis() - time >= 1000) {
                        time = System.currentTimeMillis();
                        delay--;
                    }
                break;
        }

    }
    /**
     * Starts the mode-1 countdown; call it before the first update.
     */
    public void setTime (int delay) {
        this.time = System.currentTimeMillis();
        this.delay = delay;
    }
}
