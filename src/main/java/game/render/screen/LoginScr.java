/*
 * Runs the login screen: an account field, a password field, a remember toggle and menus for
 * registering or choosing a server. At construction, saved credentials are read from the record
 * store into the fields; savePass writes them back in the same layout. Each frame, update keeps
 * focus cycling through user field (0), password (1) and the remember box (2), and keeps the soft
 * keys in step. updateCamera orbits the game camera behind the screen. paint picks between the
 * KhungVao layout and the older fixed panel, and doLogin sends credentials from a background
 * thread while the loading screen shows.
 */
package game.render.screen;

import game.GameMidlet;
import game.model.Command;
import game.model.IAction;
import game.networklogic.GameService;
import game.pokemon.AmThanh;
import game.pokemon.Bang;
import game.pokemon.Banner;
import game.pokemon.ChuDe;
import game.pokemon.GiaoDien;
import game.pokemon.KhungVao;
import game.pokemon.ManTai;
import game.pokemon.ThuongHieu;
import game.pokemon.TuNoiLai;
import game.pokemon.VungCham;
import game.render.Canvas;
import game.render.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LoginScr extends Screen {

	/**
	 * Focus slot: 0 is the user field, 1 the password field, 2 the remember checkbox; update keeps
	 * it matched to the fields' isFocus flags.
	 */
	int focus;

	int centerX = 160, centerY = 160;
	int radius = 128;
	/**
	 * goc is the camera angle stepped by updateCamera; index steps while key 2 is held and wraps
	 * at 52.
	 */
	int index = 0, panelX, goc, orbitX, orbitY, panelWidth, posY, defaultY;
	public TField tfUser;
	public TField tfPass;
	int tick = 0;
	private Command cmdLogin;
	private Command cmdRemem;
	private IAction viecDangNhap, viecDangKy, viecQuen, viecMayChu;
	private boolean isRememPass;
	public static String numberSupport = "19006610";
	public LoginScr() {
		tfUser = new TField();
		tfUser.height = Screen.ITEM_HEIGHT + 2;
		tfUser.isFocus = true;
		tfUser.setIputType(3);
		tfUser.setText("");
		tfPass = new TField();
		tfPass.height = Screen.ITEM_HEIGHT + 2;
		tfPass.isFocus = false;
		tfPass.setIputType(2);
		tfPass.setText("");
		// Fills the fields with saved text before init positions them.
		loadPass();
		init();
		cmdLogin = new Command(Canvas.w > 200 ? "Đăng nhập" : "Đ.Nhập", new IAction() {
			public void perform() {
				doLogin();
			}
		});
		center = cmdLogin;
		cmdRemem = new Command("Nhớ", new IAction() {
			public void perform() {
				isRememPass = !isRememPass;
			}
		});
		final Command cmdReg = new Command(Canvas.w > 200 ? "Đăng ký" : "Đ.Ký", new IAction() {
			public void perform() {
				doRegister();
			}
		});
		// On BlackBerry the menu offers GPRS or Wifi and stores the choice as int "wifi"; a stored
		// 1 restores Canvas.isWifi here. Other devices get a server chooser instead.
		if (Canvas.isBB) {			
			int isCheckWifi = RMS.loadRMSInt("wifi");
			if (isCheckWifi == 1)
				Canvas.isWifi = true;
			left = new Command("Menu", new IAction() {
				public void perform() {
					Vector g2 = new Vector();
					g2.addElement(cmdReg);
					g2.addElement(new Command("Trạng thái kết nối", new IAction() {
						public void perform() {
							Vector vMenu = new Vector();
							vMenu.addElement(new Command("GPRS", new IAction() {
								public void perform() {
									Canvas.isWifi = false;
									RMS.saveRMSInt("wifi", 0);
								}
							}));
							vMenu.addElement(new Command("Wifi", new IAction() {
								public void perform() {
									Canvas.isWifi = true;
									RMS.saveRMSInt("wifi", 1);
								}
							}));
							Canvas.menu.startAt(vMenu, 0);
						}
					}));
					Canvas.menu.startAt(g2, 0);
				}
			});
		} else
			left = new Command("Menu", new IAction() {
				public void perform() {
					Vector vMenu = new Vector();
					vMenu.addElement(cmdReg);
					vMenu.addElement(new Command("Chọn máy chủ", new IAction() {
						public void perform() {
							ServerListScr.gI().switchToMe();
						}
					}));
					Canvas.menu.startAt(vMenu, 0);
				}
			});
		// The user field starts focused, so the right soft key clears it.
		right = tfUser.cmdClear;
		numberSupport = loadnumber();
	}
	/**
	 * Falls back to the current static value when nothing is stored under "numbersupport".
	 */
	String loadnumber() {
		String number = RMS.loadRMSString("numbersupport");
		if (number == null)
			return numberSupport;
		return number;
	}
	/**
	 * Centres a 110 px panel, e.g. Canvas.hw 120 gives panelX 65; the user field sits 13 px above
	 * centre and the password 23 px below.
	 */
	public void init() {
		panelWidth = 110;
		panelX = Canvas.hw - panelWidth / 2;
		tfUser.width = panelWidth;
		tfUser.y = Canvas.hh - 13;
		tfPass.y = Canvas.hh + 23;
		tfPass.width = panelWidth;
		tfUser.x = panelX;
		tfPass.x = panelX;
	}

	public boolean doShowAgent(String username) {
		return username.equals("showagentpro");
	}

	/**
	 * The username is lowercased and trimmed, the password taken as typed. An empty user does
	 * nothing; an empty password only moves focus to the password field, so nothing is sent.
	 */
	protected void doLogin() {
		final String user = tfUser.getText().toLowerCase().trim();
		final String pass = tfPass.getText();
		// One fixed username opens a dialog with agent, provider and version info instead of
		// logging in.
		if (doShowAgent(user)) {
			Canvas.startOKDlg("Agent: "+ GameMidlet.agent + " Pro: " + GameMidlet.provider+ " ClinenPro: " + GameMidlet.client_Provider
					+ (GameMidlet.isLoadAgentPro ? " Ban trang " : " Ban thuong ") + GameMidlet.coutVerSion);
			return;
		}
		if (user.equals(""))
			return;
		if (pass.equals("")) {
			focus = 1;
			tfUser.isFocus = false;
			tfPass.isFocus = true;
			right = tfPass.cmdClear;
			return;
		}
		TuNoiLai.nho(user, pass);

		// Network work runs off the UI thread; the 500 ms pause lets the ManTai.batDau call below
		// start the loading screen first. Inside, the order is connect, advance the loader, set
		// the client type, then send login.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				Canvas.connect();
				ManTai.toi(2);
				GameService.gI().setClientType();
				GameService.gI().login(user, pass, GameMidlet.version);
				GameScr.saveAutoFight = false;
			}
		}).start();
		ManTai.batDau(1, null);
	}

	/**
	 * Places both fields 8 and 10 px lower than init does; switchToMe calls init, which restores
	 * them.
	 */
	public void reloadData() {
		tfUser.y = Canvas.hh - 5;
		tfPass.y = Canvas.hh + 33;
	}

	protected void doRegister() {
		DangKyScr.mo();
	}

	/**
	 * With only the checkbox focused, a typed character or key -8 moves focus back to the user
	 * field. Keys then go to the focused field, and only unhandled keys reach the base screen.
	 */
	public boolean keyPress(int keyCode) {
		if (!tfUser.isFocus && !tfPass.isFocus) {
			if ((keyCode > 32 && CreateCharScr.laChuGo(keyCode)) || keyCode == -8) {
				focus = 0;
				tfUser.isFocus = true;
				center = cmdLogin;
				right = tfUser.cmdClear;
			}
		}
		if (tfUser.isFocus) {
			if (tfUser.keyPressed(keyCode))
				return true;
		} else if (tfPass.isFocus) {
			if (tfPass.keyPressed(keyCode))
				return true;
		}
		return super.keyPress(keyCode);
	}

	public void paint(Graphics g) {
		if (KhungVao.moi()) {
			paintNew(g);
			return;
		}
		ServerListScr.gI().paintBg(g);
		Canvas.resetTrans(g);
		// With a banner the logo is drawn; otherwise a title is tried, and the plain logo image is
		// used only if that returns false.
		if (Banner.co())
			ThuongHieu.veLogo(g, Canvas.hw, Math.max(6, Canvas.hh - 100), Canvas.w);
		else if (!ThuongHieu.veTieuDe(g, Canvas.hw, Math.max(14, Canvas.hh - 125), Canvas.w,
				Canvas.hh - 54))
			g.drawImage(Canvas.imgLogo, Canvas.hw, Canvas.hh - 70, Graphics.HCENTER | Graphics.VCENTER);
		paintPanel(g);
	}

	/**
	 * Builds the four actions once, on the first call, and reuses them on later frames.
	 */
	void paintNew(Graphics g) {
		anNutLenh = true;
		if (viecDangNhap == null) {
			viecDangNhap = new IAction() { public void perform() { doLogin(); } };
			viecDangKy = new IAction() { public void perform() { doRegister(); } };
			viecQuen = new IAction() { public void perform() {
					KhungVao.moWeb("https://game.example/quen-mat-khau");
				} };
			viecMayChu = new IAction() { public void perform() { ServerListScr.gI().switchToMe(); } };
		}
		ServerListScr.gI().paintBg(g);
		int h = KhungVao.caoNut();
		int gap = KhungVao.khe();
		int labelH = KhungVao.caoNhan();
		int fieldH = KhungVao.caoO();
		int serverH = Math.max(20, ChuDe.cao(3) + 6);
		// Card height needed for the title, two labelled fields, the remember row and gaps; it is
		// passed to logoVaBang along with the button height.
		int required = ChuDe.caoDau() + 16 + (labelH + fieldH) * 2 + gap + gap + serverH + gap;
		int[] logo = KhungVao.logoVaBang(g, 300, required + h, required + h * 2 + gap, 150);
		int[] card = Bang.khung(g, logo[0], logo[1], logo[2], logo[3], "Đăng nhập", null, 0, null, null);
		// Content is inset 2 px on each side of the card.
		int cx = card[0] + 2, cw = card[2] - 4, y = card[1];
		y = KhungVao.oNhap(g, tfUser, "Tài khoản", cx, y, cw, false) + gap;
		y = KhungVao.oNhap(g, tfPass, "Mật khẩu", cx, y, cw, false) + gap;
		int cb = card[0] + 3;
		// Centres the 14 px box in the row, e.g. serverH 20 gives ccy = y + 3.
		int ccy = y + (serverH - 14) / 2;
		GiaoDien.khoi(g, cb, ccy, 14, 14, 3, focus == 2 ? 0xc83220 : 0x1b0e06);
		GiaoDien.khoi(g, cb + 1, ccy + 1, 12, 12, 2, isRememPass ? 0x36962e : 0xfaeecf);
		// Two offset line pairs draw a 2 px thick tick.
		if (isRememPass) {
			g.setColor(0xffffff);
			for (int i = 0; i < 2; ++i) {
				g.drawLine(cb + 3, ccy + 7 + i, cb + 6, ccy + 10 + i);
				g.drawLine(cb + 6, ccy + 10 + i, cb + 11, ccy + 4 + i);
			}
		}
		int fw = ChuDe.rong("Quên mật khẩu?", 3) + 8;
		// The remember label is capped at cw - fw - 4 so it cannot run into the right-aligned
		// forgot link.
		int rw = Math.min(cw - fw - 4, 24 + ChuDe.rong("Nhớ mật khẩu", 3));
		String label = ChuDe.cat("Nhớ mật khẩu", 3, rw - 22);
		ChuDe.chuGiua(g, label, cb + 20, y, serverH, 3, 0x3a2412, 0);
		VungCham.them(g, cx, y, rw, serverH, cmdRemem, "nho-mat-khau");
		ChuDe.chuGiua(g, "Quên mật khẩu?", cx + cw - 2, y, serverH, 3, 0x2f66c4, 1);
		VungCham.them(g, cx + cw - fw, y, fw, serverH, viecQuen, "quen-mat-khau");
		y += serverH + gap;
		// Cards at least 220 px wide get both buttons in one row; narrower cards stack login above
		// register.
		if (cw >= 220) KhungVao.hangNut(g, cx, y, cw, new String[] { "Đăng ký", "Đăng nhập" },
				new int[] { 4, 1 }, new Object[] { viecDangKy, viecDangNhap }, "dang-nhap");
		else {
			y = KhungVao.hangNut(g, cx, y, cw, new String[] { "Đăng nhập" }, new int[] { 1 }, new Object[] { viecDangNhap }, "dang-nhap") + gap;
			KhungVao.hangNut(g, cx, y, cw, new String[] { "Đăng ký" }, new int[] { 4 }, new Object[] { viecDangKy }, "dang-ky");
		}

		// The plain title is shown when the list is null or the index is out of range.
		String server = (ServerListScr.nameServer != null && ServerListScr.index >= 0 && ServerListScr.index < ServerListScr.nameServer.length)
				? TaiDanhSach.tenHien(ServerListScr.nameServer[ServerListScr.index], ServerListScr.index) : "Huyền Thoại Bảo Bối";
		int[] hero = Banner.vungKhoiDau();
		int sy = logo[1] + logo[3] + 4;
		// The server chip is skipped if it would pass the bottom margin, or overlap the hero area,
		// read as hero[0]..hero[2] horizontally with top hero[1].
		if (sy + serverH > (Canvas.h - Screen.deltaY - 4))
			return;
		if (hero != null && sy + serverH > hero[1] && logo[0] < hero[2] && logo[0] + logo[2] > hero[0])
			return;
		String label2 = "Máy chủ: " + server;
		// Chip width is capped at the logo width and centred under it.
		int sw = Math.min(logo[2], ChuDe.rong(label2, 3) + 30);
		int sx = logo[0] + (logo[2] - sw) / 2;
		ChuDe.the(g, sx, sy, sw, serverH, serverH / 2);
		GiaoDien.pokeBall(g, sx + 11, sy + serverH / 2, 5, 0);
		ChuDe.chuGiua(g, ChuDe.cat(label2, 3, sw - 26), sx + 20, sy, serverH, 3, 0x3a2412, 0);
		VungCham.them(g, sx, sy, sw, serverH, viecMayChu, "may-chu");
	}

	void paintPanel(Graphics g) {
		// Draws the fixed 144x116 panel around the screen centre.
		GiaoDien.theMo(g,
				Canvas.hw - 72, Canvas.hh - 50,
				144, 116);
		GiaoDien.dai(g,
				Canvas.hw - 69, Canvas.hh - 47,
				138, 16, "Đăng nhập");

		Font.blackFont.drawString(g, "Tài khoản:", panelX + 1, Canvas.hh - 27, 0);
		Font.blackFont.drawString(g, "Mật khẩu:", panelX + 1, Canvas.hh + 9, 0);

		/* draw text fields */
		tfUser.paint(g);
		// Clip is reset after each field so later drawing is not cut to the field's area.
		g.setClip(0, 0, Canvas.w, Canvas.h);

		tfPass.paint(g);
		g.setClip(0, 0, Canvas.w, Canvas.h);

		// ===== REMEMBER PASS CHECKBOX =====
		int cx = panelX + 2;
		int cy = Canvas.hh + 49;
		int sizeBox = 11;
		// An 11 px box, outlined red while focus is 2; a smaller green square marks remember on.
		GiaoDien.khoi(g,
				cx, cy, sizeBox, sizeBox,
				2,
				focus == 2 ? 0xe8312b : 0x26323c);

		int inner = sizeBox - 4;
		GiaoDien.khoi(g,
				cx + 2, cy + 2, inner, inner,
				1,
				0xffffff);

		if (isRememPass) {
			GiaoDien.khoi(g,
					cx + 3, cy + 3, inner - 2, inner - 2,
					1,
					0x3e8a30);
		}

		Font.blackFont.drawString(g,
				"Nhớ mật khẩu",
				cx + 16, cy - 2,
				0);

		int labelWidth = Font.blackFont.getWidth("Nhớ mật khẩu");
		int zoneY = cy - 3;
		// The touch zone covers the box and its label, 22 px more than the text width.
		VungCham.them(g,
				panelX, zoneY,
				labelWidth + 22,
				17,
				cmdRemem, "nho-mat-khau");
		// The support line appears only without a banner and only if it fits above the bottom
		// margin.
		if (!Banner.co() && (Canvas.hh + 98) < (Canvas.h - Screen.deltaY))
			Font.borderFont.drawString(g,
					"Hỗ trợ: " + numberSupport,
					Canvas.hw, Canvas.hh + 84, 2);
		// Drawn last, so the soft-key commands sit on top of the panel.
		super.paint(g);
	}

	public void switchToMe() {
		super.switchToMe();
		init();
		AmThanh.manTieuDe();
	}

	public void update() {
		tfUser.update();
		tfPass.update();
		// Picks up focus changed inside a field (e.g. by touch) and resets focus to match.
		if (tfUser.isFocus && focus != 0) {
			focus = 0;
			tfPass.isFocus = false;
			center = cmdLogin;
		} else if (tfPass.isFocus && focus != 1) {
			focus = 1;
			tfUser.isFocus = false;
			center = cmdLogin;
		}
		// Counts 20 frames once, then places the chat field; tick stays at 20 afterwards.
		if (tick < 20) {
			if (++tick == 20) {
				Canvas.gameScr.tfChat.x = 2;
				Canvas.gameScr.tfChat.y = Canvas.h - 40;
			}
		}
		if (Canvas.keyPressed[2]) {
			index++;
			if (index >= 52)
				index = 0;
		}
		// focus states are only re-applied after an up/down key move
		boolean focusMoved = false;
		// Up (2) moves 0 to 2 with wrap; down (8) moves 2 to 0.
		if (Canvas.isKeyPressed(2)) {
			focus--;
			if (focus < 0)
				focus = 2;
			focusMoved = true;
		} else if (Canvas.isKeyPressed(8)) {
			focus++;
			if (focus > 2)
				focus = 0;
			focusMoved = true;
		}
		if (focusMoved) {
			if (focus == 1) {
				tfUser.isFocus = false;
				tfPass.isFocus = true;
				center = cmdLogin;
			} else if (focus == 0) {
				tfUser.isFocus = true;
				tfPass.isFocus = false;
				center = cmdLogin;
			} else {
				tfUser.isFocus = false;
				tfPass.isFocus = false;
				right = null;
				center = cmdRemem;
			}
		}
		// Runs every frame, so the right key always clears whichever field has focus.
		if (tfUser.isFocus)
			right = tfUser.cmdClear;
		else if (tfPass.isFocus)
			right = tfPass.cmdClear;

		updateCamera();
		super.update();
	}

	/**
	 * goc advances once per frame and resets after 360. The >>10 divides by 1024, so with a cosine
	 * of 1024 at goc 0, orbitX is 128 and cmtoX 288.
	 */
	public void updateCamera() {
		if (++goc > 360)
			goc = 0;
		orbitX = (Util.cos(goc) * radius) >> 10;
		orbitY = (Util.sin(goc) * radius) >> 10;
		GameScr.cmtoX = orbitX + centerX;
		GameScr.cmtoY = orbitY + centerY;
		Canvas.gameScr.updateCamera();
	}

	/**
	 * Writes a boolean, then user and password only when it is true; loadPass reads the same
	 * order. Saving with remember off stores just the flag, dropping earlier credentials.
	 */
	public void savePass() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeBoolean(isRememPass);
			if (isRememPass) {
				dos.writeUTF(tfUser.getText());
				dos.writeUTF(tfPass.getText());
			}
			RMS.saveRMS("nqshlogin", bos.toByteArray());
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * No record leaves both fields empty and remember off; setOffset follows each setText.
	 */
	private void loadPass() {
		byte[] data = RMS.loadRMS("nqshlogin");
		if (data == null)
			return;
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		try {
			isRememPass = dis.readBoolean();
			if (isRememPass) {
				tfUser.setText(dis.readUTF());
				tfUser.setOffset();
				tfPass.setText(dis.readUTF());
				tfPass.setOffset();
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
