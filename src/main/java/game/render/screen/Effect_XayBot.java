/*
 * Two-pixel particle whose first update gives it an upward kick of tung; va then grows by 1 per
 * tick up to 10 and moves y once the time delay ends, and the particle is removed at or below yto.
 */
package game.render.screen;

import game.model.Effect;
import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

public class Effect_XayBot extends Effect {
	byte[] arr_frame = { 0, 1, 2, 3 };
	byte[] arr = { -2, -1, 0, 1, 2, };
	byte[] arr1 = { 2, 10, 6, };
	byte id;
	byte loai;
	public int yto;
	byte vx;
	byte count;
	public int tung = 1;
	public int va;
	public int time;
	public int idimg;

	public Effect_XayBot(int xx, int yy, int ti, int yt, int kind) {
		x = xx;
		y = yy;
		time = ti;
		yto = yt;
		id = 54;
		type = -1;
		loai = (byte) kind;
		// Only kind -1 gets a random kick and sideways drift; other kinds keep tung 1 and vx 0.
		if (kind == -1) {
			tung = Canvas.random(5, 15);
			vx = arr[Math.abs(Canvas.r.nextInt() % arr.length)];
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xe8f7f9);
		g.fillRect(x, y, 2, 2);
	}

	public void update() {
		if (time >= 0)
			time--;
		if (time < 0) {
			y += va;
		}
		x += vx;
		if (va < 10)
			va++;
		if (tung != 0) {
			x += arr[Math.abs(Canvas.r.nextInt() % arr.length)];
			va = -tung;
			tung = 0;
		}
		if (y >= yto) {
			wantDetroy = true;
		}
	}
}
