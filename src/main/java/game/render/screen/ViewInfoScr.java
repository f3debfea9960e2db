/*
 * Shows a centred popup over the previous screen. The popup holds either wrapped free text (type
 * 2) or clan details (type 0) with a sliding slogan and a clan menu. Both setInfo variants fill
 * the line vector and reset the scroll limits through setLim. updateKey eases the static scroll
 * offset toward a target, and it updates the previous screen while paint draws that screen
 * underneath. The close command returns to the saved screen and drops the shared instance.
 */
package game.render.screen;

import game.model.ClanInfo;
import game.model.Command;
import game.model.IAction;
import game.networklogic.GameService;
import game.pokemon.GiaoDien;
import game.pokemon.TienTe;
import game.render.Canvas;
import game.render.Res;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ViewInfoScr extends Screen {
	public static int cmdy;
	public static int cmtoY;
	public static int cmvy;
	public static int cmy;
	public static int cmyLim;
	public static int lastSe;
	/**
	 * Cleared by the close command, so the next gI call builds a fresh popup.
	 */
	private static ViewInfoScr me;
	public static int selected;
	private Screen lastScr;
	private Vector text;
	private String title;
	private int type = 0;

	private int nationID = -1;
	private short idClan = -1;
	private String status = "";
	int xa = 0;
	int dir = 1;

	private short w;
	private short h;

	public static ViewInfoScr gI() {
		return me != null ? me : (me = new ViewInfoScr());
	}

	public ViewInfoScr() {
		this.right = new Command("Đóng", new IAction() {
			public void perform() {
				// Clears the saved screen and the text before clearing me.
				lastScr.switchToMe();
				lastScr = null;
				text.removeAllElements();
				me = null;
			}
		});
		this.left = new Command("Menu", new IAction() {
			public void perform() {
				Vector listMenu = new Vector();
				if (type == 0) {
					// The slogan option is offered only when isMaster is 0, and an empty input
					// leaves the dialog open.
					if (Canvas.gameScr.mainChar.isMaster == 0) {
						listMenu.addElement(new Command("Đặt khẩu hiệu", new IAction() {
							public void perform() {
								Canvas.inputDlg.setInfo("Khẩu hiệu", new IAction() {
									public void perform() {
										String tmp = Canvas.inputDlg.tfInput.getText();
										if (!tmp.equals("")) {
											GameService.gI().setSologan(tmp);
											status = tmp;
											Canvas.endDlg();
											// Restarts the slogan slide from the centre, moving in
											// the first direction.
											xa = 0;
											dir = 1;
										}
									}
								}, 0, 50, false);
								Canvas.inputDlg.show();
							}
						}));
					}
					listMenu.addElement(new Command("Danh sách thành viên", new IAction() {
						public void perform() {
							Canvas.startWaitDlg();
							GameService.gI().requestClanList(idClan, (byte) 0);
						}
					}));
				}
				Canvas.menu.startAt(listMenu, 0);
			}
		});
		w = 150;
		h = 170;
		// With h = 170, this is (140 / 2) / 14 = 5, the first selectable line index.
		lastSe = ((h - 30) / 2) / 14;
	}

	public void switchToMe() {
		// Only the first call records the screen to return to.
		if (lastScr == null) {
			lastScr = Canvas.currentScreen;
		}
		super.switchToMe();
	}

	public void setInfo(String caption, String text) {
		title = caption;
		this.type = 2;
		this.text = new Vector();
		String stmp[] = Font.normalFont[0].splitFontBStrInLine(text, w - 15);
		for (int i = 0; i < stmp.length; i++) {
			text = stmp[i];
			this.text.addElement(text);
		}
		setLim();
	}

	private void setLim() {
		// Lines are 14 pixels high, so 12 lines give 168 - 145 + 20 = 43 pixels of scroll, and
		// short texts clamp to 0.
		cmyLim = (text.size() * 14) - (h - 25) + 20;
		if (cmyLim < 0)
			cmyLim = 0;
		cmtoY = 0;
		cmy = 0;
		selected = lastSe;
	}

	public void setInfo(ClanInfo clanInfo) {
		title = clanInfo.name.toUpperCase();
		type = 0;
		idClan = clanInfo.id;
		text = new Vector();

		status = clanInfo.status;

		text.addElement("Đội trưởng: " + clanInfo.master);
		text.addElement("Cấp độ: " + clanInfo.level);
		text.addElement("Quỹ: " + TienTe.chu(0, clanInfo.money));
		text.addElement("Thành viên: " + clanInfo.members);
		text.addElement("Điểm cống hiến: " + clanInfo.dedicationPoint);
		text.addElement("Điểm kinh ngiệm: " + clanInfo.xp);
		text.addElement("Thành lập: " + clanInfo.date);
		nationID = clanInfo.nationID;
		if (clanInfo.dissolved) {
			String[] ss = Font.normalFont[0].splitFontBStrInLine(clanInfo.strDissolved, w - 15);
			for (String s : ss) {
				text.addElement(s);
			}
		}
		setLim();
	}

	public void updateKey() {

		if (Canvas.keyHold[2] || Canvas.keyHold[8]) {
			if (Canvas.keyHold[2]) {
				if (--selected < lastSe)
					selected = lastSe;
			} else {
				if (cmy < cmyLim)
					selected++;
				// Caps selected at the line count minus lastSe plus one, so moving forward stops
				// near the end.
				if (selected > text.size() - lastSe + 1)
					selected = text.size() - lastSe + 1;
			}
			// Aims to place the selected line near the middle of the visible area, clamped to the
			// scroll range.
			cmtoY = (selected * 14) - (h - 25) / 2;
			if (cmtoY < 0) {
				cmtoY = 0;
			}
			if (cmtoY > cmyLim) {
				cmtoY = cmyLim;
			}
		}

		if (cmy != cmtoY) {
			// Fixed-point easing with four fraction bits, which moves cmy a quarter of the
			// remaining distance each update and keeps the remainder in cmdy. For example, going
			// from 0 toward 40 steps by 160 >> 4 = 10.
			int si = (cmtoY - cmy) << 2;
			cmvy = si;
			int scroll = cmdy + si;
			cmy += scroll >> 4;
			cmdy = scroll & 15;
		}
		super.updateKey();
		if (lastScr != null) {
			lastScr.update();
		}
	}

	public void paint(Graphics g) {
		if (lastScr != null) {
			lastScr.paint(g);
		}

		Canvas.resetTrans(g);
		g.translate(Canvas.hw - (w / 2), Canvas.hh - h / 2);

		Res.paintDlgFull(g, 0, 0, w, h);
		g.setClip(0, 0, w, h);

		Font.borderFont.drawString(g, GiaoDien.tieuDe(title), (w >> 1) + 6, 6, 2);
		// Clips below the title bar, then shifts by cmy so the body scrolls.
		g.setClip(0, 27, w, h - 30);
		g.translate(0, -cmy);
		if (type == 0) {
			paintText(g);
		} else {
			paintTextNormal(g);
		}

		super.paint(g);

	}

	private void paintTextNormal(Graphics g) {
		int y = 34;
		if (nationID > -1) {
			// Draws the 12-pixel flag cell at row nationID and pushes the text down 15 pixels.
			g.drawRegion(Res.imgNation, 0, nationID * 12, 12, 12, 0, 0 + 5, 29 + 5, 20);
			y += 15;
		}
		for (int j = 0; j < text.size(); j++) {
			String str = (String) text.elementAt(j);
			Font.arialFontW.drawString(g, str, 5, y, 0);
			y += 14;
		}
	}

	private void paintText(Graphics g) {
		int y = 34;
		if (idClan != -1) {
			GameData.paintIcon(g, (short) (1000 + idClan), w / 2, y);
			y += 6;
		}

		// Clan info (type 0) is painted here; the slogan is drawn when one is set.
		if (type == 0 && !status.equals("")) {
			int w2 = Font.arialFontW.getWidth(status);
			// The slogan slides only when it is wider than the popup. It moves one pixel per paint
			// and reverses past half the overflow plus 10, so a width of 250 reverses at an offset
			// of 60.
			if (w2 > w) {
				if (dir == 1) {
					xa--;
				} else {
					xa++;
				}

				if (Math.abs(this.xa) > w2 / 2 - w / 2 + 10) {
					dir *= -1;
				}
			}
			g.setClip(3, 0, w - 6, h);
			Font.borderFont.drawString(g, status, (w >> 1) + xa, y, 2);
			y += 14;
		}

		for (int j = 0; j < this.text.size(); j++) {
			String str = (String) this.text.elementAt(j);
			Font.arialFontW.drawString(g, str, 5, y, 0);
			y += 14;
		}
	}

}
