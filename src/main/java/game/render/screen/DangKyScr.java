/*
 * Runs the account registration screen. It holds four text fields: account, password, repeated
 * password and an optional email. After local checks it talks to the server in two steps. First it
 * requests a question by sending a device code, then it shows that question in an input dialog and
 * sends the answer together with the form. nhan handles the server replies by their first byte: 0
 * delivers a question, 1 reports success, and any other value carries a list of errors. The screen
 * is a lazy singleton, and paint picks either the centered layout or the logo-and-panel layout
 * depending on KhungVao.moi().
 */
package game.render.screen;

import game.model.Command;
import game.model.IAction;
import game.networklogic.GameService;
import game.pokemon.Bang;
import game.pokemon.ChuDe;
import game.pokemon.GiaoDien;
import game.pokemon.KhungVao;
import game.pokemon.ManTai;
import game.render.Canvas;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import network.Session_ME;

public class DangKyScr extends Screen {

	public static final String DAU = "#dk2";

	private static DangKyScr me;

	private static final String[] NHAN = { "Tài khoản:", "Mật khẩu:", "Nhập lại mật khẩu:", "Email (không bắt buộc):" };
	private final TField[] fields = new TField[4];
	private final Command cmdDangKy;
	/**
	 * focus is the index (0 to 3) of the active field, and loiO is the index of the field drawn as
	 * faulty, with -1 meaning none.
	 */
	private int focus, loiO = -1;
	private IAction viecDangKy, viecLui;

	/**
	 * cauHoi caches the last question from the server, and choCauHoi is true while a question
	 * request is in flight so the reply opens the dialog.
	 */
	private String cauHoi;
	private boolean choCauHoi;

	private DangKyScr() {
		for (int i = 0; i < 4; i++) {
			TField f = new TField();
			f.height = Screen.ITEM_HEIGHT + 2;
			f.setText("");
			fields[i] = f;
		}
		// The account and both password fields are limited to 20 characters, and the email field
		// to 100.
		fields[0].setIputType(3);
		fields[0].setMaxTextLenght(20);
		fields[1].setIputType(2);
		fields[1].setMaxTextLenght(20);
		fields[2].setIputType(2);
		fields[2].setMaxTextLenght(20);
		fields[3].setIputType(0);
		fields[3].setMaxTextLenght(100);
		cmdDangKy = new Command(Canvas.w > 200 ? "Đăng ký" : "Đ.Ký", new IAction() {
			public void perform() {
				guiDangKy();
			}
		});
		center = cmdDangKy;
		left = new Command("Quay lại", new IAction() {
			public void perform() {
				Canvas.loginScr.switchToMe();
			}
		});
		init();
	}

	public static DangKyScr gI() {
		if (me == null)
			me = new DangKyScr();
		return me;
	}

	public static void mo() {
		DangKyScr scr = gI();
		// The account field is prefilled from the login screen only when it is still empty, so
		// text the user already typed is kept.
		String goi = Canvas.loginScr != null ? Canvas.loginScr.tfUser.getText().toLowerCase().trim() : "";
		if (scr.fields[0].getText().length() == 0 && goi.length() > 0)
			scr.fields[0].setText(goi);
		scr.datFocus(0);
		scr.switchToMe();
	}

	// ----- bố cục cũ: các ô xếp dọc giữa màn hình -----

	private int buoc() {
		// Row step is the free height split into four rows, capped at ITEM_HEIGHT + 18. For
		// example, h=320 and deltaY=30 give (320-30-34)/4 = 64, so with ITEM_HEIGHT 20 the step is
		// 38.
		int m = (Canvas.h - Screen.deltaY - 34) / 4;
		return m > ITEM_HEIGHT + 18 ? ITEM_HEIGHT + 18 : m;
	}

	private int yDau() {
		// The block is four rows plus 28 for the title, centered on hh and kept at least 2 pixels
		// from the top.
		int tong = buoc() * 4 + 28;
		int y = Canvas.hh - tong / 2;
		return y < 2 ? 2 : y;
	}

	private int rong() {
		int r = Canvas.w - 16;
		return r > 200 ? 200 : r;
	}

	public void init() {
		int rf = rong() - 16;
		int cotX = Canvas.hw - rf / 2;
		int a = yDau() + 22;
		int m = buoc();
		for (int i = 0; i < 4; i++) {
			fields[i].x = cotX;
			fields[i].width = rf;
			// Each field sits at the bottom of its row, 2 pixels up, which leaves space above it
			// for the label drawn in paint.
			fields[i].y = a + i * m + (m - fields[i].height) - 2;
		}
	}

	private void datFocus(int idx) {
		focus = idx;
		for (int i = 0; i < 4; i++)
			fields[i].isFocus = i == idx;
		// The right soft key always becomes the clear command of the focused field.
		right = fields[focus].cmdClear;
		center = cmdDangKy;
	}

	/**
	 * Reuses the code stored under "maMay" if it has 8 or more characters. Otherwise it builds
	 * "j2me-" plus 16 hex digits and saves the result. The >>> 1 makes the value non-negative, so
	 * % 16 stays in 0..15.
	 */
	static String maMay() {
		String ma = RMS.loadRMSString("maMay");
		if (ma != null && ma.length() >= 8)
			return ma;
		Random rd = new Random(System.currentTimeMillis() ^ Runtime.getRuntime().freeMemory());
		StringBuffer sb = new StringBuffer("j2me-");
		String k = "0123456789abcdef";
		for (int i = 0; i < 16; i++)
			sb.append(k.charAt(((rd.nextInt() >>> 1) % 16)));
		ma = sb.toString();
		RMS.saveRMSString("maMay", ma);
		return ma;
	}

	private String ten() {
		return fields[0].getText().toLowerCase().trim();
	}

	protected void guiDangKy() {
		// The checks run in order and the first failure stops the submit. A question cached while
		// connected is asked at once. Otherwise the screen marks itself as waiting, connects if
		// needed, shows loading and requests a new question.
		loiO = -1;
		if (ten().length() == 0) {
			baoLoi(0, "Vui lòng nhập tên tài khoản muốn đăng ký.");
			return;
		}
		if (fields[1].getText().length() == 0) {
			baoLoi(1, "Vui lòng nhập mật khẩu.");
			return;
		}
		if (!fields[1].getText().equals(fields[2].getText())) {
			baoLoi(2, "Mật khẩu nhập lại không khớp.");
			return;
		}
		if (cauHoi != null && Session_ME.gI().connected) {
			hoiCauDo();
			return;
		}
		cauHoi = null;
		choCauHoi = true;
		if (!Session_ME.gI().connected)
			Canvas.connect();
		ManTai.batDau(1, null);
		GameService.gI().dangKyXinCauDo(maMay());
	}

	/**
	 * oLoi is highlighted at once, and that field takes focus again when the dialog's OK is
	 * pressed.
	 */
	private void baoLoi(final int oLoi, String msg) {
		loiO = oLoi;
		Canvas.startOKDlg(msg, new IAction() {
			public void perform() {
				Canvas.endDlg();
				if (oLoi >= 0)
					datFocus(oLoi);
			}
		});
	}

	private void hoiCauDo() {
		Canvas.inputDlg.setInfo(cauHoi, new IAction() {
			public void perform() {
				String da = Canvas.inputDlg.tfInput.getText().trim();
				// An empty answer leaves the dialog open. Clearing cauHoi forces a new question on
				// the next attempt.
				if (da.length() == 0)
					return;
				Canvas.endDlg();
				cauHoi = null;
				Canvas.startWaitDlg("Đang đăng ký...", true);
				GameService.gI().dangKyGui(ten(), fields[1].getText(), fields[2].getText(), fields[3].getText().trim(),
						da, maMay());
			}
		}, 1, 3, true);
		Canvas.inputDlg.show();
	}

	/**
	 * Maps server error keys to the field they concern: keys starting with "ten" or "trungTen" go
	 * to 0, and keys starting with "email" go to 3.
	 */
	private static int oCuaMa(String k) {
		if (k.startsWith("ten") || k.equals("trungTen"))
			return 0;
		if (k.equals("matKhauSai"))
			return 1;
		if (k.equals("matKhauKhongKhop"))
			return 2;
		if (k.startsWith("email"))
			return 3;
		return -1;
	}

	public static void nhan(DataInputStream dis) throws Exception {
		DangKyScr scr = gI();
		byte loai = dis.readByte();
		// A question is opened only if a request is pending. Otherwise it is kept for the next
		// submit.
		if (loai == 0) { // xin câu đố
			scr.cauHoi = dis.readUTF();
			if (scr.choCauHoi) {
				scr.choCauHoi = false;
				Canvas.endDlg();
				scr.hoiCauDo();
			}
			return;
		}
		if (loai == 1) { // đăng ký xong
			String tk = dis.readUTF();
			String dl = dis.readUTF();
			// This flag is read only to keep the stream aligned with the fields that follow.
			dis.readBoolean();
			// The password is captured before the fields are cleared so it can be copied to the
			// login screen.
			String mk = scr.fields[1].getText();
			for (int i = 0; i < 4; i++)
				scr.fields[i].setText("");
			scr.cauHoi = null;
			Canvas.loginScr.tfUser.setText(tk);
			Canvas.loginScr.tfPass.setText(mk);
			Canvas.loginScr.switchToMe();
			Canvas.msgdlg.isIcon = false;
			Canvas.msgdlg.setInfo("Đăng ký thành công tài khoản " + tk + "! " + dl, new Command("Đóng", new IAction() {
				public void perform() {
					Canvas.endDlg();
				}
			}), new Command("Đăng nhập", new IAction() {
				public void perform() {
					Canvas.endDlg();
					Canvas.loginScr.doLogin();
				}
			}), null);
			Canvas.msgdlg.show();
			// Dropping the singleton makes the next gI() build a fresh screen.
			me = null;
			return;
		}
		// lỗi
		byte dem = dis.readByte();
		Vector cau = new Vector();
		int oLoi = -1;
		boolean hoiLai = false;
		// The server sends count pairs of key and message. The first key that maps to a field
		// wins, and "traLoi" marks a rejected answer.
		for (int i = 0; i < dem; i++) {
			String k = dis.readUTF();
			cau.addElement(dis.readUTF());
			if (oLoi < 0)
				oLoi = oCuaMa(k);
			if (k.equals("traLoi"))
				hoiLai = true;
		}
		String kCau = dis.readUTF();
		// An empty trailing string means the server sent no new question.
		scr.cauHoi = kCau.length() > 0 ? kCau : null;
		scr.choCauHoi = false;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cau.size(); i++)
			sb.append(i == 0 ? "" : "\n").append((String) cau.elementAt(i));
		// The question is asked again only for a bad answer, when a new question exists and no
		// field error is present. Otherwise the faulty field is focused.
		final boolean hoiLaiCuoi = hoiLai && scr.cauHoi != null && oLoi < 0;
		scr.loiO = oLoi;
		final int oCuoi = oLoi;
		Canvas.startOKDlg(sb.toString(), new IAction() {
			public void perform() {
				Canvas.endDlg();
				if (hoiLaiCuoi)
					scr.hoiCauDo();
				else if (oCuoi >= 0)
					scr.datFocus(oCuoi);
			}
		});
	}

	/**
	 * On disconnect while this screen is shown, the cached question is dropped and a pending
	 * request is reported. The return value tells the caller the loss was handled here.
	 */
	public static boolean matKetNoi() {
		if (me != null && Canvas.currentScreen == me) {
			me.cauHoi = null;
			if (me.choCauHoi) {
				me.choCauHoi = false;
				Canvas.startOKDlg("Mất kết nối với máy chủ. Vui lòng bấm Đăng ký lại.");
			}
			return true;
		}
		return false;
	}

	public boolean keyPress(int key) {
		// While a dialog is open, keys are not handled by this screen.
		if (Canvas.currentDialog != null)
			return false;
		if (fields[focus].keyPressed(key))
			return true;
		return super.keyPress(key);
	}

	public void update() {
		int old = focus;
		for (int i = 0; i < 4; i++)
			fields[i].update();
		if (Canvas.currentDialog == null) {
			// Keys 2 and 8 move focus up and down with wrap-around, so 0 goes to 3 and 3 goes to
			// 0.
			if (Canvas.isKeyPressed(2))
				datFocus(focus != 0 ? focus - 1 : 3);
			else if (Canvas.isKeyPressed(8))
				datFocus(focus != 3 ? focus + 1 : 0);
			else {
				// A field other than the previous one that now reports focus takes over. If none
				// does and the old field lost focus, it is restored so one field stays focused.
				int f0 = -1;
				for (int i = 0; i < 4; i++) {
					if (fields[i].isFocus)
						if (i != old)
							f0 = i;
				}
				if (f0 >= 0)
					datFocus(f0);
				else if (!fields[old].isFocus)
					fields[old].isFocus = true;
			}
		}
		if (Canvas.loginScr != null)
			Canvas.loginScr.updateCamera();
		super.update();
	}

	// ----- vẽ mới: logo + bảng -----

	private void veMoi(Graphics g) {
		anNutLenh = true;
		// The button actions are built once and reused on later frames.
		if (viecDangKy == null) {
			viecDangKy = new IAction() {
				public void perform() {
					guiDangKy();
				}
			};
			viecLui = new IAction() {
				public void perform() {
					Canvas.loginScr.switchToMe();
				}
			};
		}
		ServerListScr.gI().paintBg(g);
		int bh = KhungVao.caoNut();
		int sc = KhungVao.khe();
		int cn = KhungVao.caoNhan();
		int of = KhungVao.caoO();
		int yDau = ChuDe.caoDau() + 16;
		int bc = cn + of;
		// The two heights match a two-row and a four-row stack of label-and-field blocks plus the
		// button row.
		int[] khung = KhungVao.logoVaBang(g, 420, yDau + bc * 2 + sc * 2 + bh, yDau + bc * 4 + sc * 4 + bh, 150);
		int[] trong = Bang.khung(g, khung[0], khung[1], khung[2], khung[3], "Đăng ký tài khoản", null, 0, null, null);
		int cotX = trong[0] + 2;
		int rf = trong[2] - 4;
		int a = trong[1];
		int b = a;
		// Panels at least 220 wide place the fields in a 2x2 grid, where i%2 picks the column and
		// i/2 the row. Otherwise the fields stack. b tracks the lowest bottom so the buttons go
		// below.
		if (khung[2] >= 220) {
			int cotR = (rf - sc) / 2;
			for (int i = 0; i < 4; i++)
				b = Math.max(b, KhungVao.oNhap(g, fields[i], NHAN[i], cotX + (i % 2) * (cotR + sc),
						a + (i / 2) * (bc + sc), cotR, i == loiO) + sc);
		} else {
			b = a;
			for (int i = 0; i < 4; i++)
				b = KhungVao.oNhap(g, fields[i], NHAN[i], cotX, b, rf, i == loiO) + sc;
		}
		KhungVao.hangNut(g, cotX, b, rf, new String[] { "Quay lại", "Đăng ký" }, new int[] { 4, 1 },
				new Object[] { viecLui, viecDangKy }, "dang-ky");
	}

	public void paint(Graphics g) {
		if (KhungVao.moi()) {
			veMoi(g);
			return;
		}
		ServerListScr.gI().paintBg(g);
		Canvas.resetTrans(g);
		int rf = rong();

		int cotX = Canvas.hw - rf / 2;
		int a = yDau();
		GiaoDien.theMo(g, cotX, a, rf, 14 * 2 + buoc() * 4);
		GiaoDien.dai(g, cotX + 3, a + 3, rf - 6, 16, "Đăng ký tài khoản");

		for (int i = 0; i < 4; i++) {
			TField f = fields[i];
			// Each label is drawn one font height above its field.
			Font.blackFont.drawString(g, NHAN[i], f.x + 1, f.y - Font.blackFont.getHeight() - 1, 0);
			if (i == loiO)
				GiaoDien.khoi(g, f.x - 2, f.y - 2, f.width + 5, f.height + 5, 3, 15216939);
			f.paint(g);
			// The full-screen clip is restored after each field so the next label draws unclipped.
			g.setClip(0, 0, Canvas.w, Canvas.h);
		}
		super.paint(g);
	}

	public void switchToMe() {
		super.switchToMe();
		// Positions are recomputed on every show so they follow the current canvas size.
		init();
	}
}
