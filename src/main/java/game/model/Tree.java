/*
 * Tree is a fixed scenery actor stored in 16-pixel tile units, and its image, draw offset and size
 * are looked up from Res by type. paint converts the tile position to pixels and draws only when
 * the tree overlaps the camera view.
 */
package game.model;

import game.render.Res;
import game.render.screen.GameScr;

import javax.microedition.lcdui.Graphics;

public class Tree extends Actor {
	public int type;

	public Tree(int xPos, int yPos, int type) {
		this.x = (short) xPos;
		this.y = (short) yPos;
		this.type = type;
		this.catagory = CAT_TREE;
	}

	/**
	 * The position stays fixed because this override ignores its arguments.
	 */
	public void setPosTo(short x, short y) {
	}

	public void removeImage() {
		Res.removeTreeImage(type);
	}

	public int getH() {
		return Res.getHeightTree(type);
	}

	public int getW() {
		return Res.getwidthTree(type);
	}

	public void paint(Graphics g) {
		TreeInfo tree = Res.getTree(type);
		// Shifting left by 4 multiplies by 16, so tile x=3 with dx=-5 draws at pixel 43.
		int x_ = (x << 4) + tree.dx;
		int y_ = (y << 4) + tree.dy;
		if (x_ < GameScr.cmx - tree.w || y_ < GameScr.cmy - tree.h || x_ > GameScr.cmx + GameScr.gsw || y_ > GameScr.cmy + GameScr.gsh) return;
		tree.paint(g, x_, y_);
	}

	public int getX() {
		return super.getX();
	}

	public int getY() {
		// Returns the pixel row of the tree's bottom edge: tile top plus draw offset plus image
		// height.
		return (y << 4) + Res.getDyTree(type) + Res.getHeightTree(type);
	}
}
