/*
 * Shows a 10×10 number grid over the game screen where the player picks one of the numbers
 * received from the server and sends it back. onHappy fills vVs, paint draws it cell by cell, and
 * updateKey moves index by keys or pointer. The center command built in init confirms with a
 * yes/no dialog before calling sendSelectHp. Both commands return to the game screen and reset the
 * selection and list.
 */
package game.render.screen;

import game.model.Command;
import game.model.IAction;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.Res;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import network.Message;

public class MTickets extends Screen {

	public static MTickets me;
	public Vector vVs = new Vector();
	/**
	 * index is the selected cell from 0 to 99; its row is index / 10 and its column is index % 10.
	 */
	byte index, hpCount;
	int originX, originY;

	public static MTickets gi() {
		if (me != null)
			return me;
		return me = new MTickets();
	}

	public void onHappy(Message msg) {
		try {
			vVs = new Vector();
			byte number = msg.reader().readByte();
			for (int i = 0; i < number; i++) {
				byte b = msg.reader().readByte();
				// Values under 10 get a leading zero, so 7 is stored as "07".
				vVs.addElement((b < 10 ? "0" : "") + b);
			}
		} catch (Exception e) {
		}
	}

	public void sendSelectHp() {
		if (index >= 0 && index < vVs.size()) {
			// Parses the padded string back to its number, so "07" becomes 7.
			int number = Integer.parseInt((String) vVs.elementAt(index));
			GameService.gI().sendTickets((byte) number);
		}
	}

	public void paint(Graphics g) {
		Canvas.gameScr.paint(g);
		Canvas.resetTrans(g);
		Res.paintDlgDragonFull(g, originX - 5, originY - 5, 171, 171);
		g.setColor(0xffffff);
		// Highlights the selected cell; for example, index 23 is filled at originX + 48, originY +
		// 32.
		g.fillRect(originX + (index % 10) * 16, originY + (index / 10) * 16, 16, 16);
		for (int j = 0; j < 100; j++) {
			g.drawImage(Res.imgGrid, originX + (j % 10) * 16, originY + (j / 10) * 16, 0);
		}
		for (int i = 0; i < vVs.size(); i++) {
			String n = (String) vVs.elementAt(i);
			// The i-th string goes in cell i, so a cell's position follows list order, not the
			// number's value.
			Font.normalFont[1].drawString(g,n,originX + 3 + (i % 10) * 16, originY + 2 + (i / 10) * 16, 0);
		}

		super.paint(g);

	}

	public void update() {
		Canvas.gameScr.update();
		super.update();
	}

	public void updateKey() {
		if (Canvas.keyPressed[8]) {
			Canvas.keyPressed[8] = false;
			// Moving down from the last row wraps to cell 0, not to the same column.
			index+=10;
			if (index > 99) {
				index = 0;
			}
		}
		else if (Canvas.keyPressed[4]) {
			Canvas.keyPressed[4] = false;
			index--;
			if (index < 0) {
				index = 99;
			}
		}
		else if (Canvas.keyPressed[6]) {
			Canvas.keyPressed[6] = false;
			index++;
			if (index > 99) {
				index = 0;
			}
		}
		else if (Canvas.keyPressed[2]) {
			Canvas.keyPressed[2] = false;
			index-=10;
			if (index < 0) {
				index = 99;
			}
		}
		if (Canvas.isPointer(originX, originY, 160, 160) && Canvas.isPointerClick) {
			int col = (Canvas.pxLast - originX) / 16;
			// A tap at originX + 35, originY + 20 gives column 2 and row 1, so index 12.
			index = (byte) (col + ((Canvas.pyLast - originY) / 16) * 10);
			if (index <= 0)
				index = 0;
			if (index > 99)
				index = 99;
			Canvas.isPointerClick = false;
			if (center != null)
				center.action.perform();
		}
		super.updateKey();

	}

	public void switchToMe() {
		super.switchToMe();
		init();
	}

	public void init() {
		super.init();
		center = new Command("Chọn", new IAction() {
			public void perform() {
				// Cells past vVs.size() hold no number, so picking one shows the error dialog.
				if (index >= 0 && index < vVs.size()) {
					Canvas.startYesNoDlg("Bạn có muốn mua số này không ?", new IAction() {
						public void perform() {
							sendSelectHp();
							Canvas.gameScr.switchToMe();
							index = 0;
							vVs.removeAllElements();
						}
					});
				} else {
					Canvas.startOKDlg("Chọn sai. Vui lòng chọn lại");
				}
			}
		});
		right = new Command("Đóng", new IAction() {
			public void perform() {
				Canvas.gameScr.switchToMe();
				index = 0;
				vVs.removeAllElements();
			}
		});
		originX = Canvas.hw - 80;
		// Centers the 160-pixel grid in the height minus 35 pixels, keeping its top at least 10
		// pixels down.
		originY = (Canvas.h - 35) / 2 - 80;
		if (originY < 10) {
			originY = 10;
		}
	}
}
