/*
 * Base on-screen element with position, size, title and popup action, whose update, key and paint
 * hooks do nothing until overridden.
 */
package game.render.screen;

import game.model.IAction;

import javax.microedition.lcdui.Graphics;

public class ObjGame {
	public int x, y;
	public int width,height;
	public IAction acPopup;
	public String title = "";
	public boolean isTfield;
	public void update(){
		
	}
	public boolean keyPressed(int key){
		return false;
	}
	public void updateKey(){
		
	}
	public void paint(Graphics g){
		
	}
}
