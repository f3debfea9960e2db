/*
 * Base for full-screen views. switchToMe makes the screen current and full-screen. paint resets
 * translation, draws the command bar unless the HUD hides soft keys, and paints the inherited
 * layer only when this screen is current with no dialog or menu open. updateKey likewise forwards
 * only for the current screen.
 */
package game.render.screen;

import com.prisavik.pokemon.hd.Hud;

import game.model.Main;
import game.render.Canvas;
import game.render.Res;

import javax.microedition.lcdui.Graphics;

public abstract class Screen extends Main {

	public void switchToMe() {
		Canvas.currentScreen = this;
		Canvas.instance.setFullScreenMode(true);
	}

	public void switchToMe(Screen scr) {
		Canvas.currentScreen = this;
		Canvas.instance.setFullScreenMode(true);
	}
	public static final int ITEM_HEIGHT = Font.normalFont[0].getHeight() + 6;
	public void pointerPress(int x, int y) {
		
	}
	public void init(){}
	public static short deltaY = 17;
	public void paint(Graphics g) {
		Canvas.resetTrans(g);
		if (!Hud.anPhimMem()) {
			g.tamTatPhong(true);
			g.drawImage(Res.imgCmdBar, 0, Canvas.h + 3, 0x24);
			g.tamTatPhong(false);
		}
		if (Canvas.currentScreen == this && Canvas.currentDialog == null && !Canvas.menu.showMenu) {
			super.paint(g);
		}
	}
	public void updateKey(){
		if (Canvas.currentScreen == this) {
			super.updateKey();
		}
	}
	public void update(){
		
	}
	public boolean keyPress(int keyCode) {
		return false;
	}
	public void startXayBot(int x,int y,int checktype) {
		
	}
	
}
