/*
 * Text element that draws its label at its position with the given alignment, keeping an empty
 * string when given null.
 */
package game.render.screen;

import javax.microedition.lcdui.Graphics;

public class ObjLabel extends ObjGame{
	String label = "";
	int align = 0;
	public ObjLabel(String text, int x, int y, int align) {
		if (text != null) {
			this.label = text;
		}
		this.x = x;
		this.y = y;
		this.align = align;
	}
	public void paint(Graphics g){
		Font.normalFont[0].drawString(g, label, x, y, align);
	}
}
