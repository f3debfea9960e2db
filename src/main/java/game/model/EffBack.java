/*
 * A particle effect of six sprites scattered around (x,y). update advances each particle's frame
 * counter and respawns the particle at a new random spot once the counter reaches limit*3. paint
 * shows frame index/3 of the strip for type. Once a particle has respawned more than three times,
 * the effect removes itself from the low or high effect list, chosen by isEffUpDown. An optional
 * ring from image 13 cycles three 38-pixel frames through tick.
 */
package game.model;

import game.render.Res;

import javax.microedition.lcdui.Graphics;

public class EffBack extends Effect {

    int type;
    int frameWidth;
    int frameHeight;
    private boolean isEffVong;
    short[] particleX;
    short[] particleY;
    byte[] index;
    byte[] count;
    int limit;
    int tick = 0;
    private boolean isEffUpDown;

    public EffBack(int x, int y, int type, int num, int frameWidth, int frameHeight, boolean isEffVong, boolean isEffUpdown) {
        this.isEffVong = isEffVong;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.limit = num;
        this.type = type;
        this.x = x;
        this.y = y;
        // The arrays are fixed at six entries, matching the hard-coded 6 in the constructor and
        // paint loops.
        particleX = new short[6];
        particleY = new short[6];
        index = new byte[6];
        count = new byte[6];
        for (int i = 0; i < 6; i++) {
            particleX[i] = (short) (x - 10 + Res.rnd(20) - 10);
            particleY[i] = (short) (Res.rnd(20) + y);
            index[i] = (byte) Res.rnd(6);
        }
        isEffUpDown = isEffUpdown;
    }

    public void update() {
        for (int i = 0; i < particleX.length; i++) {
            index[i]++;
            // With limit 4, a particle counts 0 to 11 and shows frames 0 to 3. Its random restart
            // index makes the particles run out of step with each other.
            if (index[i] >= limit * 3) {
                particleX[i] = (short) (x + Res.rnd(30) - 15);
                particleY[i] = (short) (y + Res.rnd(14) + 3);
                index[i] = (byte) Res.rnd(6);
                count[i]++;
                if (count[i] > 3) {
                    if (!isEffUpDown)
                        EffectManager.lowEffects.removeElement(this);
                    else
                        EffectManager.hiEffects.removeElement(this);
                }
            }

        }
        tick++;
        // tick cycles from 0 to 5, so tick/2 picks ring frames 0, 1 and 2.
        if (tick >= 6) tick = 0;
    }

    public void paint(Graphics g) {

        for (int i = 0; i < 6; i++) {
            Res.paintImgEff(g, type, 0, (index[i] / 3) * frameHeight, frameWidth, frameHeight, particleX[i], particleY[i], Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (isEffVong) {
            Res.paintImgEff(g, 13, 0, (tick / 2) * 38, 58, 38, x, y - 3, Graphics.VCENTER | Graphics.HCENTER);
        }

    }
}
