/*
 * Runs the character-creation screen, where the player picks one of five starters, a region and a
 * name, then sends them to the server. A single instance is kept in `me`. Keys and taps both
 * change `currentClazz` (0..4), `selectNation` (0..1) and `selected`. When the starter changes,
 * the look fields are copied from `clazz` into `ch` and a weapon image is requested. `paint` uses
 * `veMoi` when `KhungVao.moi()` is true and `paintPokemon` otherwise, and `update` runs the
 * pointer checks in `chamPokemon` only for the second layout.
 */
package game.render.screen;

import game.model.CharClassInfo;
import game.model.Command;
import game.model.IAction;
import game.model.MainChar;
import game.networklogic.GameService;
import game.pokemon.Bang;
import game.pokemon.Banner;
import game.pokemon.ChuDe;
import game.pokemon.GiaoDien;
import game.pokemon.KhungVao;
import game.pokemon.LoaiPokemonClient;
import game.pokemon.PokeBody;
import game.pokemon.VungCham;
import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

/**
 * Screen that collects the name, starter and region, and validates the name before calling
 * `GameService.createChar`.
 */
public class CreateCharScr extends Screen {

	/**
	 * Singleton slot. The close command nulls it, so the next `gI` builds a fresh screen with
	 * `selected` back at 0 and a new `MainChar`.
	 */
	public static CreateCharScr me;
	public MainChar ch;
	/**
	 * Indexed as [starter][gender]: five rows match the `currentClazz` range 0..4, and two columns
	 * match `selectGender`. This class reads only `headID`, `bodyID`, `legID`, `weaponType` and
	 * `weaponImageID` from it.
	 */
	public static final CharClassInfo[][] clazz = {
			{new CharClassInfo((byte)0, "D\u00F2ng Charmander", "Nam", "Than l\u1EEDa",
					"Mi\u1EC1n B\u1EAFc", "L\u1EEDa", 3, 0),
					new CharClassInfo((byte)0, "D\u00F2ng Charmander", "N\u1EEF",
							"Than l\u1EEDa", "Mi\u1EC1n B\u1EAFc", "L\u1EEDa", 3, 0)},
			{new CharClassInfo((byte)1, "D\u00F2ng Bulbasaur", "Nam", "H\u1EA1t gi\u1ED1ng th\u1EA7n",
					"Mi\u1EC1n B\u1EAFc", "C\u1ECF", 4, 0),
					new CharClassInfo((byte)1, "D\u00F2ng Bulbasaur", "N\u1EEF",
							"H\u1EA1t gi\u1ED1ng th\u1EA7n", "Mi\u1EC1n B\u1EAFc", "C\u1ECF", 4, 0)},
			{new CharClassInfo((byte)2, "D\u00F2ng Eevee", "Nam", "Kh\u0103n l\u1EE5a",
					"Mi\u1EC1n Nam", "Th\u01B0\u1EDDng", 5, 0),
					new CharClassInfo((byte)2, "D\u00F2ng Eevee", "N\u1EEF",
							"Kh\u0103n l\u1EE5a", "Mi\u1EC1n Nam", "Th\u01B0\u1EDDng", 5, 0)},
			{new CharClassInfo((byte)3, "D\u00F2ng Squirtle", "Nam", "N\u01B0\u1EDBc th\u1EA7n",
					"Mi\u1EC1n Nam", "N\u01B0\u1EDBc", 6, 0),
					new CharClassInfo((byte)3, "D\u00F2ng Squirtle", "N\u1EEF",
							"N\u01B0\u1EDBc th\u1EA7n", "Mi\u1EC1n Nam", "N\u01B0\u1EDBc", 6, 0)},
			{new CharClassInfo((byte)4, "D\u00F2ng Pichu", "Nam", "Nam ch\u00E2m",
					"Mi\u1EC1n B\u1EAFc", "\u0110i\u1EC7n", 7, 0),
					new CharClassInfo((byte)4, "D\u00F2ng Pichu", "N\u1EEF",
							"Nam ch\u00E2m", "Mi\u1EC1n B\u1EAFc", "\u0110i\u1EC7n", 7, 0)}};

	public static String hairName[] = {"\u0110\u1EA7u \u0111inh",
			"L\u00F4ng b\u00FAi", "L\u00F4ng c\u1ED9t cao",
			"L\u00F4ng ch\u00E9o", "L\u00F4ng x\u00F9",
			"L\u00F4ng ngang vai"};
	static String[] gender = {"Nam", "N\u1EEF"};
	/**
	 * Reset to 0 by the constructor and never changed in this class, so column 0 of `clazz` is the
	 * one used.
	 */
	public static int selectGender = 0;
	/**
	 * Static, so the chosen region survives a new instance. It is always kept to 0 or 1, indexes
	 * `GameScr.nameCountry` and is sent to the server.
	 */
	public static int selectNation = 0;
	int currentClazz;
	Command cmdClear;
	public TField tfChat;
	/**
	 * Wraps within 0..2 under keys -1 and -2.
	 */
	int selected;
	// 0: name field
	// 1: starter Pokemon
	// 2: region

	boolean daBaoKyTu;

	/**
	 * Number of starter slots. It must match the rows in `clazz` and the wrap bound 5 used in
	 * `keyPress`.
	 */
	private static final int HANG_KHOI_DAU = 5;

	/**
	 * Created lazily on the first `veMoi` call. The first two forward to the `center` and `left`
	 * commands, so the buttons share the soft-key logic.
	 */
	private IAction viecTao;
	private IAction viecLui;
	private IAction viecVung;

	/**
	 * Starts with starter 0 and gender 0, puts focus on the name field and builds the three
	 * commands. `init` runs last to place the field.
	 */
	public CreateCharScr() {
		this.ch = new MainChar();
		this.tfChat = new TField(this);
		this.tfChat.width = 80;
		this.tfChat.height = Screen.ITEM_HEIGHT + 2;
		this.tfChat.isFocus = true;
		this.tfChat.setIputType(3);
		selectGender = 0;
		this.ch.state = 0;
		this.currentClazz = 0;
		this.ch.hatStyle = -1;
		this.ch.currentHead = clazz[this.currentClazz][selectGender].headID;
		this.ch.bodyStyle = clazz[this.currentClazz][selectGender].bodyID;
		this.ch.legStyle = clazz[this.currentClazz][selectGender].legID;
		this.ch.weaponType = clazz[this.currentClazz][selectGender].weaponType;
		this.ch.weaponStyle = clazz[this.currentClazz][selectGender].weaponImageID;
		// Returns to `CharSelectScr` and drops the singleton.
		this.left = new Command("\u0110\u00F3ng", new IAction() {
			public void perform() {
				CharSelectScr.gI().switchToMe();
				me = null;

			}
		});
		this.cmdClear = new Command("X\u00F3a", new IAction() {
			public void perform() {
				tfChat.clear();
			}
		});

		this.center = new Command("T\u1EA1o", new IAction() {
			public void perform() {

				// Inclusive bounds, so a length of 4 to 10 passes. For example, "abc" (3) gets the
				// OK dialog instead of a request.
				if (tfChat.getText().length() >= 4
						&& tfChat.getText().length() <= 10) {
					GameService.gI().createChar(
							tfChat.getText(),
							currentClazz,
							0,
							0,
							selectNation);
					// The wait dialog is shown after the request has been issued.
					Canvas.startWaitDlg("Xin ch\u1EDD", true);
				} else {
					Canvas.startOKDlg("T\u00EAn Pokémon ph\u1EA3i t\u1EEB 4 \u0111\u1EBFn 10 k\u00FD t\u1EF1");
				}
			}
		});

		this.init();

	}

	public static CreateCharScr gI() {
		if (me != null) {
			return me;
		}
		me = new CreateCharScr();
		return me;

	}

	/**
	 * Requests the weapon image for the current look, then calls `init` to recompute the field
	 * position from the current canvas size. Selection goes back to the name field with the Clear
	 * key on the right.
	 */
	public void switchToMe() {
		this.loadImg();

		super.switchToMe();
		this.init();
		this.selected = 0;
		this.tfChat.isFocus = true;
		this.right = cmdClear;
		this.daBaoKyTu = false;
		Canvas.isPointerClick = false;
	}

	/**
	 * Letters always count. With `TField.isQwerty`, any code of 32 or more except 127 counts too,
	 * so '1' (49) is true only on QWERTY.
	 */
	static boolean laChuGo(int keyCode) {
		if ((keyCode >= 65 && keyCode <= 90) || (keyCode >= 97 && keyCode <= 122)) {
			return true;
		}
		return TField.isQwerty && keyCode >= 32 && keyCode != 127;
	}

	/**
	 * Puts selection back on the name field, gives it focus and shows Clear on the right.
	 */
	void chonOTen() {
		this.selected = 0;
		this.tfChat.isFocus = true;
		this.right = cmdClear;
	}

	/**
	 * The later assignments place the field inside the panel. For example, with `Canvas.w` = 240:
	 * `rongBang` = 210, `canhAnh` = 30, so x = `xBang`+44, y = `yBang`+124 and width = 156.
	 */
	public void init() {
		this.tfChat.x = Canvas.hw - 28;
		this.tfChat.y = Canvas.hh - 24;
		this.tfChat.x = xBang() + 44;
		this.tfChat.y = yBang() + 26 + canhAnh() + 68;
		this.tfChat.width = rongBang() - 54;
	}

	/**
	 * Panel width is the screen width minus 12, capped at 210. For example, w = 176 gives 164.
	 */
	private static int rongBang() {
		final int rong = Canvas.w - 12;
		return rong > 210 ? 210 : rong;
	}

	private static int xBang() {
		return Canvas.hw - rongBang() / 2;
	}

	/**
	 * Aims 100 px above the vertical centre, pulls up so the panel bottom stays above `h - deltaY
	 * - 4`, and never goes above y = 2.
	 */
	private static int yBang() {
		int y = Canvas.hh - 100;
		int yMax = Canvas.h - Screen.deltaY - 4 - caoBang();
		if (y > yMax) {
			y = yMax;
		}
		return y < 2 ? 2 : y;
	}

	private static int caoBang() {
		return canhAnh() + 147;
	}

	/**
	 * Slot width minus 6, capped at 30. For example, a width of 164 gives (144)/5 = 28, so 22; a
	 * width of 210 gives 38 − 6 = 32, which is capped to 30.
	 */
	private static int canhAnh() {
		final int daoNgang = (rongBang() - 20) / HANG_KHOI_DAU;
		int canh = daoNgang - 6;
		if (canh > 30) {
			canh = 30;
		}
		return canh;
	}

	/**
	 * Centre x of slot i after 10 px of padding. For example, with w = 240 and `hw` = 120: `xBang`
	 * = 15, slot = 38, so i = 0 gives 15+10+19 = 44.
	 */
	private static int xAnh(int i) {
		final int daoNgang = (rongBang() - 20) / HANG_KHOI_DAU;
		return xBang() + 10 + i * daoNgang + daoNgang / 2;
	}

	/**
	 * Copies the look for the current starter and gender into `ch`. Callers follow it with
	 * `loadImg` so the image matches.
	 */
	private void changChar() {
		this.ch.currentHead = clazz[this.currentClazz][selectGender].headID;
		this.ch.bodyStyle = clazz[this.currentClazz][selectGender].bodyID;
		this.ch.legStyle = clazz[this.currentClazz][selectGender].legID;
		this.ch.weaponType = clazz[this.currentClazz][selectGender].weaponType;
		this.ch.weaponStyle = clazz[this.currentClazz][selectGender].weaponImageID;
	}

	private void loadImg() {
		GameService.gI().doRequestWeapone(0,
				this.ch.weaponType, this.ch.weaponStyle, this.ch.weaponIndex);
	}

	/**
	 * A typing key (or code 8 or -8) pressed while another row is selected first moves focus to
	 * the name field, so the key goes into the field below.
	 */
	public boolean keyPress(int keyCode) {
		if (selected != 0) {
			if (laChuGo(keyCode) || keyCode == -8 || keyCode == 8) {
				chonOTen();
			}
		}
		if (selected == 0) {
			// Printable codes that are neither letters nor digits are swallowed. The hint dialog
			// appears only once per visit (`daBaoKyTu`) and never over another dialog. For
			// example, '-' (45) on QWERTY is rejected; keypad digits fail `laChuGo` and reach the
			// field.
			if (keyCode > 32 && keyCode != 127 && laChuGo(keyCode)) {
				if (!(keyCode >= 48 && keyCode <= 57) // 0-9
						&& !(keyCode >= 65 && keyCode <= 90) // A-Z
						&& !(keyCode >= 97 && keyCode <= 122)) { // a-z
					if (!daBaoKyTu && Canvas.currentDialog == null) {
						daBaoKyTu = true;
						Canvas.startOKDlg("T\u00EAn ch\u1EC9 g\u1ED3m ch\u1EEF c\u00E1i KH\u00D4NG D\u1EA4U (a-z, A-Z) v\u00E0 s\u1ED1 0-9, d\u00E0i 4-10 k\u00FD t\u1EF1.");
					}
					return true;
				}
			}
			this.tfChat.keyPressed(keyCode);
		}

		// Advances `selected`, wrapping 2 to 0. Only the name row has focus and the Clear command.
		if (keyCode == -2) {
			this.selected++;
			if (this.selected > 2) {
				this.selected = 0;
			}

			if (this.selected == 0) {
				this.tfChat.isFocus = true;
			} else {
				this.tfChat.isFocus = false;
			}

			this.right = this.selected == 0 ? cmdClear : null;
		}

		if (keyCode == -1) {
			this.selected--;
			if (this.selected < 0) {
				this.selected = 2;
			}

			if (this.selected == 0) {
				this.tfChat.isFocus = true;
			} else {
				tfChat.isFocus = false;
			}

			this.right = this.selected == 0 ? cmdClear : null;
		}

		// Maps row 2 to 4, so the branches below test 1 for the starter and 4 for the region.
		int select = this.selected;
		if (select == 2) {
			select = 4;
		}

		boolean change = false;
		// On the starter row this steps forward, wrapping 4 to 0. On the region row it steps back;
		// with only two values, both -3 and -4 toggle the nation.
		if (keyCode == -3) {
			if (select == 1) {
				currentClazz++;
				if (currentClazz >= 5)
					currentClazz = 0;
				change = true;
			}
			if (select == 4) {
				selectNation--;
				if (selectNation < 0)
					selectNation = 1;
			}
		}

		if (keyCode == -4) {
			if (select == 1) {
				currentClazz--;
				if (currentClazz < 0)
					currentClazz = 5 - 1;
				change = true;
			}

			if (select == 4) {
				selectNation++;
				if (selectNation > 1)
					selectNation = 0;

			}
		}

		// Same effect as `changChar` followed by `loadImg`.
		if (change) {
			this.ch.bodyStyle = clazz[currentClazz][selectGender].bodyID;
			this.ch.legStyle = clazz[currentClazz][selectGender].legID;
			this.ch.currentHead = clazz[currentClazz][selectGender].headID;
			this.ch.weaponType = clazz[currentClazz][selectGender].weaponType;
			this.ch.weaponStyle = clazz[currentClazz][selectGender].weaponImageID;
			this.loadImg();
		}
		// Soft-key handling is left to the superclass, and its result is returned.
		return super.keyPress(keyCode);
	}

	/**
	 * Newer layout. Tap zones are registered through `VungCham.them` on every frame instead of
	 * through `chamPokemon`.
	 */
	private void veMoi(Graphics g) {
		anNutLenh = true;
		if (viecTao == null) {
			viecTao = new IAction() {
				public void perform() {
					if (center != null && center.action != null) {
						center.action.perform();
					}
				}
			};
			viecLui = new IAction() {
				public void perform() {
					if (left != null && left.action != null) {
						left.action.perform();
					}
				}
			};
			// Toggles the region on every tap, unlike `chamVung`, which toggles only when the row
			// is already selected.
			viecVung = new IAction() {
				public void perform() {
					selectNation = selectNation == 0 ? 1 : 0;
					selected = 2;
					tfChat.isFocus = false;
					right = null;
				}
			};
		}

		ServerListScr.gI().paintBg(g, currentClazz, true);

		// Builds a tap zone around each starter. `vt` = {x, base y, size}, and the zone is 40% ×
		// 44% of the size, at least `VungCham.MIN`, with its bottom 4% below the base. For
		// example, size 100 gives 40×44 at (vt0−20, vt1−40).
		for (int i = 0; i < HANG_KHOI_DAU; i++) {
			int[] vt = Banner.viTriKhoiDau(i);
			int cd = vt[2];
			int rong = Math.max(VungCham.MIN, (cd * 40) / 100);
			int cao  = Math.max(VungCham.MIN, (cd * 44) / 100);
			int x    = vt[0] - rong / 2;
			int y    = vt[1] - cao + (cd * 4) / 100;
			final int ii = i;
			VungCham.them(g, x, y, rong, cao,
				new IAction() {
					public void perform() { chonKhoiDau(ii); }
				}, "khoi-dau-" + i);
		}

		int[] chan = Banner.viTriKhoiDau(currentClazz);
		String tenKD = LoaiPokemonClient.TEN_KHOI_DAU[currentClazz];
		int rTen = ChuDe.rong(tenKD, 5) + 12;
		int cTen = ChuDe.cao(5) + 4;
		// Sets the tag's top above the starter's zone height (44% of size), leaving a 2 px gap.
		int yTen = chan[1] - (chan[2] * 44) / 100 - cTen - 2;
		ChuDe.the(g, chan[0] - rTen / 2, yTen, rTen, cTen,
				cTen / 2);
		ChuDe.chuGiua(g, tenKD, chan[0], yTen, cTen,
				5, 3810322, 2);

		int hCD  = KhungVao.caoNut();
		int hGap = KhungVao.khe();
		int hNho = KhungVao.caoNhan();
		int hO   = KhungVao.caoO();
		int hDon = ChuDe.cao(1);
		int hNSmall = ChuDe.cao(3);
		int hVung  = Math.max(VungCham.MIN, hNSmall + 10);
		// Sum of the row heights drawn below, passed as both height arguments of `logoVaBang`.
		int tong = ChuDe.caoDau() + 16
				+ hDon + hNSmall + hNSmall + hGap + hNho + hO + hGap
				 + hVung + hGap + hCD;
		int rC = 160;
		int[] blCS = KhungVao.logoVaBang(g, 300,
				tong, tong, rC);
		int[] vungCT = Bang.khung(g,
				blCS[0], blCS[1], blCS[2], blCS[3],
				"T\u1EA1o Pok\u00E9mon", null, 0, null, null);
		int cx = vungCT[0], crong = vungCT[2];

		int xDong = cx + 2;
		int rc = crong - 4;
		int yDong = vungCT[1];
		int idx = currentClazz;

		String heRaw = LoaiPokemonClient.HE_KHOI_DAU[idx];
		// The badge text drops a three-character prefix when present, while `mauHe` still gets the
		// raw string for the colour.
		String heVN  = heRaw.startsWith("H\u1EC7 ")
				? heRaw.substring(3) : heRaw;
		int rHuyHieu = ChuDe.rong(heVN, 5) + 12;

		String tenKD_c = LoaiPokemonClient.TEN_KHOI_DAU[idx];
		ChuDe.chu(g, tenKD_c, xDong, yDong,
				1, 3810322, 0);
		int xHuyHieu = xDong + ChuDe.rong(tenKD_c, 1) + 6;
		// The badge is drawn only if it fits within the row width `rc`.
		if (xHuyHieu + rHuyHieu <= xDong + rc) {
			int cH2 = ChuDe.cao(5) + 2;
			int yH2 = yDong + (hDon - cH2) / 2;
			GiaoDien.khoi(g, xHuyHieu, yH2, rHuyHieu, cH2,
					cH2 / 2, GiaoDien.mauHe(heRaw));
			ChuDe.chuGiua(g, heVN, xHuyHieu + rHuyHieu / 2,
					yH2, cH2, 5, 16777215,
					2);
		}

		String vaiTroFit = ChuDe.cat(LoaiPokemonClient.VAI_TRO[idx], 3, rc);
		int yVT = yDong + hDon;
		ChuDe.chu(g, vaiTroFit, xDong, yVT,
				3, 8017460, 0);

		String giai = "Ch\u1EA1m Pok\u00E9mon tr\u00EAn \u0111\u01B0\u1EDDng \u0111\u1EC3 ch\u1ECDn";
		String giaiFit = ChuDe.cat(giai, 3, rc);
		int yGiai = yVT + hNSmall;
		ChuDe.chu(g, giaiFit, xDong, yGiai,
				3, 3106500, 0);

		int yPTO = yGiai + (hNSmall + hGap);
		// `oNhap` returns the y below the field, and the next rows continue from it.
		yPTO = KhungVao.oNhap(g, tfChat,
				"T\u00EAn (4-10 ch\u1EEF c\u00E1i kh\u00F4ng d\u1EA5u, s\u1ED1)",
				xDong, yPTO, rc, false);
		yPTO += hGap;
		Bang.hang(g, xDong, yPTO, rc, hVung, 0, selected == 2,
				viecVung, "vung");
		String txtVung = "V\u00F9ng: " + GameScr.nameCountry[selectNation];
		ChuDe.chuGiua(g, txtVung, cx + 12, yPTO,
				hVung, 2, 3810322, 0);
		ChuDe.chuGiua(g, "\u0111\u1ED5i", xDong + rc - 10, yPTO,
				hVung, 3, 3106500, 1);
		int yNuT = yPTO + (hVung + hGap);
		KhungVao.hangNut(g, xDong, yNuT, rc,
				new String[] { "Quay l\u1EA1i", "T\u1EA1o" },
				new int[] { 4, 1 },
				new Object[] { viecLui, viecTao }, "tao");

	}

	/**
	 * Legacy path: after the panel is drawn, the clip is reset to the full canvas before
	 * `super.paint`, because `paintPokemon` narrows it.
	 */
	public void paint(Graphics g) {
		if (KhungVao.moi()) {
			veMoi(g);
			return;
		}
		ServerListScr.gI().paintBg(g, currentClazz, true);
		Canvas.resetTrans(g);
		paintPokemon(g);

		this.tfChat.paint(g);
		g.setClip(0, 0, Canvas.w, Canvas.h);

		super.paint(g);
	}

	/**
	 * Legacy panel: a row of starter icons, a detail card for the current one, and name and region
	 * rows positioned from `tfChat.y`. It registers `VungCham` zones, and `chamPokemon` also tests
	 * the same rectangles.
	 */
	private void paintPokemon(Graphics g) {
		int x = xBang(), y = yBang(), rong = rongBang();
		GiaoDien.bangMo(g, x, y, rong, caoBang());
		int xg = x + 4;
		GiaoDien.dai(g, xg, y + 4, rong - 8, 17, "Ch\u1ECDn Pok\u00E9mon kh\u1EDFi \u0111\u1EA7u");

		final int canh = canhAnh();
		int yAnh = y + 26;
		for (int i = 0; i < HANG_KHOI_DAU; i++) {
			final int idKhoi = LoaiPokemonClient.khoiDau(i);
			final int cx = xAnh(i);
			if (i == currentClazz) {
				g.setColor(16762916);
				g.fillArc(cx - canh / 2 - 3, y + 23, canh + 6, canh + 6, 0, 360);
			}
			final int xAnh = cx - canh / 2;
			final int ii = i;
			VungCham.them(g, xAnh - 2, y + 24, canh + 4, canh + 4,
					new IAction() {
						public void perform() { chonKhoiDau(ii); }
					}, "khoi-dau-" + i);
			// When no portrait is drawn, a block coloured by the starter's type stands in.
			if (!PokeBody.paintChanDung(g, idKhoi, false, cx, yAnh + canh / 2,
					canh)) {
				GiaoDien.khoi(g, xAnh, yAnh, canh, canh, 3,
						GiaoDien.mauHe(LoaiPokemonClient.HE_KHOI_DAU[i]));
			}
		}

		if (selected == 1) {
			g.setColor(16762916);
			g.drawRect(x + 6, y + 22, rong - 13, canh + 7);
		}

		final int yHang = yAnh + canh;
		int yChi = yHang + 6;
		int xChi = x + 6;
		int rChi = rong - 12;
		GiaoDien.khoi(g, xChi, yChi, rChi, 58, 4, 16777215);

		final int kd = LoaiPokemonClient.khoiDau(currentClazz);
		g.setColor(12574975);
		g.fillArc(x + 12, yHang + 46, 44, 14, 0, 360);
		// Limits the preview sprite to a 54×54 box inside the card.
		g.setClip(x + 8, yHang + 8, 54, 54);
		if (!PokeBody.paint(g, kd, false, x + 34, yHang + 54, 0, 0, Canvas.gameTick, 150)) {
			ch.paintAvatar(g, (short) (x + 34), (short) (yHang + 54));
		}
		Canvas.resetTrans(g);

		int xTen = x + 64;
		Font.blackFont.drawString(g, LoaiPokemonClient.TEN_KHOI_DAU[currentClazz], xTen, yHang + 10, 0);
		GiaoDien.huyHieuHe(g, xTen, yHang + 27, LoaiPokemonClient.HE_KHOI_DAU[currentClazz]);
		// The role text is cut to the space between the name column and the card's right edge.
		Font.arialFont.drawString(g, GiaoDien.catChu(Font.arialFont, LoaiPokemonClient.VAI_TRO[currentClazz], x + rong - 10 - xTen), xTen, yHang + 46, 0);

		VungCham.them(g, xChi, yChi, rChi, 58, new IAction() {
			public void perform() {
				// Tapping the card advances the starter modulo 5, so 4 goes to 0.
				chonKhoiDau((currentClazz + 1) % HANG_KHOI_DAU);
			}
		}, "khoi-dau-ke");
		g.setColor(3106500);
		g.fillTriangle(x + rong - 22, yHang + 16, x + rong - 22, yHang + 28,
				x + rong - 15, yHang + 22);

		// The rows below follow the field's y as set by `init`.
		y = tfChat.y;
		Font.normalFont[0].drawString(g, "T\u00EAn:", x + 10, y + 3, 0);
		if (selected == 0) {
			GiaoDien.muiTen(g, xg, y + 5, 8, 16762916);
		}
		int yVung = y + 26;
		if (selected == 2) {
			// This is the same rectangle that `chamPokemon` hit-tests for the region row.
			GiaoDien.chon(g, xChi, y + 23, rChi, 19);
		}
		VungCham.them(g, xChi, y + 23, rChi, 19, new IAction() {
			public void perform() { chamVung(); }
		}, "vung");
		Font.normalFont[0].drawString(g,
				"V\u00F9ng: " + GameScr.nameCountry[selectNation],
				x + 12, yVung, 0);
		g.setColor(16762916);
		g.fillTriangle(x + rong - 34, y + 32, x + rong - 28, y + 27,
				x + rong - 28, y + 37);
		g.fillTriangle(x + rong - 12, y + 32, x + rong - 18, y + 27,
				x + rong - 18, y + 37);

	}

	/**
	 * Reloads the look only on an actual change, but always moves selection to the starter row and
	 * removes the right-hand command.
	 */
	void chonKhoiDau(int i) {
		if (currentClazz != i) {
			currentClazz = i;
			changChar();
			loadImg();
		}
		selected = 1;
		tfChat.isFocus = false;
		right = null;
	}

	/**
	 * The first tap selects the region row, and a second tap toggles the region.
	 */
	void chamVung() {
		if (selected == 2) {
			selectNation = selectNation == 0 ? 1 : 0;
		}
		selected = 2;
		tfChat.isFocus = false;
		right = null;
	}

	/**
	 * Hit tests are done in order (icons, region row, name field) and ignored while a dialog is
	 * open. The first two clear `isPointerClick` so the tap is consumed once.
	 */
	private void chamPokemon() {
		if (!Canvas.isPointerClick || Canvas.currentDialog != null) {
			return;
		}

		final int canh = canhAnh();
		final int yBang = yBang();

		for (int i = 0; i < HANG_KHOI_DAU; i++) {
			int xAnh = xAnh(i) - canh / 2 - 2;
			if (Canvas.isPointer(xAnh, yBang + 24, canh + 4, canh + 4)) {
				Canvas.isPointerClick = false;
				if (currentClazz != i) {
					currentClazz = i;
					changChar();
					loadImg();
				}
				selected = 1;
				tfChat.isFocus = false;
				return;
			}
		}

		if (Canvas.isPointer(xBang() + 6, tfChat.y + 23, rongBang() - 12, 19)) {
			Canvas.isPointerClick = false;
			if (selected == 2) {
				selectNation = selectNation == 0 ? 1 : 0;
			}
			selected = 2;
			tfChat.isFocus = false;
			right = null;
			return;
		}

		if (Canvas.isPointer(xBang() + 6, tfChat.y - 2, rongBang() - 12, tfChat.height + 4)) {
			if (selected != 0) {
				chonOTen();
			}
		}
	}

	/**
	 * Pointer checks run only for the legacy layout. If `tfChat.update` leaves the field focused
	 * while another row is selected, `chonOTen` sets `selected` back to 0.
	 */
	public void update() {
		if (!KhungVao.moi()) chamPokemon();
		this.tfChat.update();

		if (this.tfChat.isFocus && this.selected != 0) {
			chonOTen();

		}

		this.ch.update();
		super.update();

	}

}
