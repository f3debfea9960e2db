/*
 * A sprite-sheet explosion that advances one frame on every second update and sets destroy after
 * its sequence ends. Its single eight-entry sequence lasts 16 updates, and type must be 0 because
 * eff and frame each hold one entry.
 */
package game.model;

import game.render.Res;

import javax.microedition.lcdui.Graphics;

public class Explode extends Exp {
	int tick;
	int frameIndex;
	byte type;

	private static byte[] eff = {15};
	private static final byte[][] frame={
										{0,1,2,1,0,1,2,0},
	};
	public Explode(int x,int y, int type){
		this.x = x;
		this.y = y;
		this.type=(byte)type;
	}

	public void update(){
		tick++;
		if(tick % 2 != 0) return;
		frameIndex++;
		if(frameIndex >= frame[type].length){
			frameIndex = 0;
			destroy = true;
		}
	}
	public void paint(Graphics g){
		// Frames are stacked vertically, so the source y is the frame height times the sequence
		// entry.
		Res.paintImgEff(g, eff[type], 0, Effect.HEIGHT[eff[type]]* frame[type][frameIndex],
				Effect.WIDTH[eff[type]], Effect.HEIGHT[eff[type]],
				x, y, Graphics.HCENTER | Graphics.BOTTOM);
	}
}
