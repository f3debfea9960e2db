/*
 * Falling particle drawn with effect image 60: after a delay of tt ticks it drifts by vx, gains 2
 * on vy per tick below 10, and bounces each time it reaches y_changspeed.
 */
package game.render.screen;

import game.model.Effect;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Eff_da_vang extends Effect {
	public int vx;
	public int vy;
	public int id;
	public int f;
	public int t;
	int[] arry = { -10, 12, 0 ,};
	public int[] time = { 0,  1, };
	public int y_changspeed;
	public int frame;
	public int loai;
	public int tt;

	public Eff_da_vang(int x, int y) {
		this.x = x;
		this.y = y;
		vx = Canvas.random(-1, 3);
		t = Canvas.random(5, 10);
		y_changspeed = y + arry[Math.abs(Canvas.r.nextInt() % arry.length)];
		tt = time[Util.abs(Canvas.r.nextInt() % time.length)];
	}
	public void paint(Graphics g) {
		Image img = Res.getImageEffect(60);
		if (img != null)
			g.drawImage(img, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}
	public void update() {
		if (tt >= 0)
			tt--;
		if (tt < 0) {
			x += vx;
			y += vy;
			if (vy < 10)
				vy += 2;
			if (y >= y_changspeed) {
				vy = -t;
				// Each bounce is smaller than the last; t of 9 bounces up 9, then 3, leaving t at
				// 1 and ending the effect.
				t /= 3;
			}
			if (t <= 2) {
				vx = 0;
				wantDetroy = true;
			}

		}
	}
}
