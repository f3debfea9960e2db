/*
 * Help screen: creating it asks the server for a text and shows a wait dialog, setInfo later fills
 * the lines, and paint draws them in a scrolling dialog over the game screen while update eases
 * the scroll toward a target.
 */
package game.render.screen;

import game.model.Command;
import game.model.IAction;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.Res;

import javax.microedition.lcdui.Graphics;

public class HelpScr extends Screen {
	public int cmy, cmtoY, cmyLim = 10000, cmdy, cmvy;
	String[] stInfo = null;
	private short y = 20;
	private short x = 20;
	private short w = (short) (Canvas.w - x * 2);
	private short h = (short) (Canvas.h - y * 2 - Screen.deltaY);
	public HelpScr(){
		right = new Command("Đóng", new IAction(){
				public void perform() {
					Canvas.gameScr.switchToMe();
					// Clearing the singleton makes the next gI() build a new screen and request
					// the text again.
					me = null;
					stInfo = null;
				}
			});
		GameService.gI().requestString(0);
		Canvas.startWaitDlg();
	}

	public void setInfo(String strInfo) {
		stInfo = Font.normalFont[0].splitFontBStrInLine(strInfo, w - 20);
		font = new int[stInfo.length];
		int coLong = 0;
		for (int i = 0; i < stInfo.length; i++) {
			// An "x0" or "x1" prefix sets the font for this line and every later line until the
			// next prefix; substring(3) drops the prefix plus one more character.
			if (stInfo[i].startsWith("x0")) {
				stInfo[i] = stInfo[i].substring(3);
				coLong = 0;
			} else if (stInfo[i].startsWith("x1")) {
				stInfo[i] = stInfo[i].substring(3);
				coLong = 1;
			}
			font[i] = coLong;
		}
		// Scroll limit is 13 px per line minus the visible height; for example, 50 lines with h-35
		// = 200 gives 450; if it goes negative, update clamps to 0.
		cmyLim = stInfo.length * 13 - (h - 35);
		Canvas.endDlg();
	}

	public boolean keyPress(int keyCode) {
		return super.keyPress(keyCode);
	}
	int[] font;
	public void paint(Graphics g) {
		Canvas.gameScr.paint(g);
		g.translate(x, y);
		Res.paintDlgFull(g, 0, 0, w, h);
		Font.borderFont.drawString(g, "Hướng dẫn", w/2, 6, 2);
		g.translate(0, 30);
		g.setClip(0, -2, w-4, h-32);
		
		g.translate(0, -cmy);
		if (stInfo != null) {
			int i0 = cmy / 13;
			// Draws only the visible rows, plus two spare rows.
			int i1 = i0 + (h-35)/13 + 2;
			if(i1 > stInfo.length)
				i1 = stInfo.length;
			for (int i = i0; i < i1; i++) {
				Font tmp;
				if (font[i] == 0) {
					tmp = Font.arialFontW;
				} else {
					tmp = Font.normalFont[0];
				}
				tmp.drawString(g, stInfo[i], 7, i * 13, 0);
			}
		}
		super.paint(g);
	}

	private static HelpScr me;

	public static HelpScr gI() {
		if (me != null) {
			return me;
		}
		return (me = new HelpScr());
	}

	public void switchToMe() {
		super.switchToMe();
	}

	public void update() {
		moveCameraY();
		boolean doScr = false;
		if (Canvas.keyHold[8]) {
			cmtoY+=13;
			doScr = true;
		}
		if (Canvas.keyHold[2]) {
			cmtoY-=13;
			doScr = true;
		}
		if (doScr) {
			if (cmtoY > cmyLim) {
				cmtoY = cmyLim;
			}
			if (cmtoY < 0) {
				cmtoY = 0;
			}
		}
		super.update();
	}

	public void moveCameraY() {
		if (cmy != cmtoY) {
			// Velocity is four times the gap, kept in sixteenths: a gap of 13 gives cmdy 52, so
			// cmy moves 3 and the fraction 4 carries over.
			cmvy = (cmtoY - cmy) << 2;
			cmdy += cmvy;
			cmy += cmdy >> 4;
			cmdy &= 0xf;
		}
	}

}
