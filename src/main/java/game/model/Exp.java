/*
 * Base for short-lived visual effects: a position and a destroy flag, with empty update and paint
 * methods for subclasses to fill.
 */
package game.model;

import javax.microedition.lcdui.Graphics;

public class Exp {
	public int x, y;
	public boolean destroy;

	public Exp(){
		
  }
	public void update(){
		
	}
	public void paint(Graphics g){
		
	}
}
