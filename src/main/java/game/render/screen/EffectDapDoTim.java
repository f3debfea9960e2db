/*
 * Moves the frame-animated arrow sprite 10 from a start point to a target along a precomputed
 * straight path. The constructor builds the waypoints, and after a 10-tick delay update advances
 * one waypoint per tick, snapping the last one to the target and requesting removal.
 */
package game.render.screen;

import game.model.Effect;
import game.model.arrow.Arrow;
import game.render.Res;
import game.render.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class EffectDapDoTim extends Effect {
	private int[] xw, yw;

	public int dx, dy, angle;

	// vi tri hien tai trune mang toa do xw,yw
	public int pos = 0;

	public int thongsolathinh = 0;

	public int yto = 0, xto;

	byte frame;

	public int time;
	public int idimg;

	public EffectDapDoTim(int x, int y, int xto, int yto) {
		this.x = x;
		this.y = y;
		this.xto = xto;
		this.yto = yto;
		setSpeed();
		this.time = 10;
	}

	private void setSpeed() {
		dx = xto - x;
		dy = yto - y;
		angle = Util.angle(dx, dy);
		// One waypoint per 20 pixels of Manhattan distance, with at least 2; dx 60 and dy 40 give
		// 5 points with x offsets 0, 12, 24, 36 and 48.
		int num = (Math.abs(dx) + Math.abs(dy)) / 20;
		if (num < 2)
			num = 2;
		xw = new int[num];
		yw = new int[xw.length];
		for (int i = 0; i < xw.length; i++) {
			xw[i] = x + (dx * i / xw.length);
			yw[i] = y + (dy * i / xw.length);
		}
	}

	public void paint(Graphics g) {
		if (Res.getImgArrow(10) != null) {
			g.drawRegion(Res.getImgArrow(10), 0, frame
					* (Arrow.ARROWSIZE[1][10]), Arrow.ARROWSIZE[0][10],
					Arrow.ARROWSIZE[1][10], Sprite.TRANS_NONE, xw[pos],
					yw[pos], Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public void update() {
		if (time >= 0)
			time--;
		if (++frame >= 3)
			frame = 0;
		if (time < 0) {
			if (pos < xw.length)
				pos++;
			if (pos >= xw.length) {
				pos = xw.length - 1;
				xw[pos] = xto;
				yw[pos] = yto;
				wantDetroy = true;
			}
		}
	}
}
