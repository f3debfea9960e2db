/*
 * Item record with id, names, count and trade fields. paint only draws the image the caller passes
 * in, at the caller's anchor.
 */
package game.model;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Potion {

	public short id, index;
	public String name;
	public String name2;
	public int number;
	public boolean isTrade;
	public int numTrade;
	// vong quay
	public long delay;


	public Potion() {

	}



	public void paint(Graphics g, final Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}
}
