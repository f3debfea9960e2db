/*
 * Shows short-lived floating combat text: damage numbers, labels and a level-up banner, kept in a
 * pool of at most 24 slots held as parallel static arrays. bat turns an incoming text message into
 * one of these entries, while goiY and donMayChu supply extra facts (multiplier, critical,
 * effectiveness) that restyle a number as it is created or a few ticks later. capNhat must run
 * once per game tick to age, move and compact the entries, and ve draws the live ones. Slots 0 to
 * soMuc-1 are live and stay in creation order, so the newest entry is last.
 */
package game.pokemon;

import com.prisavik.pokemon.hd.HdHieuUng;

import game.model.Char;
import game.render.Canvas;
import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoBay {
	/**
	 * Pool capacity; when full, findFreeSlot reuses the entry closest to expiry instead of
	 * failing.
	 */
	private static final int TOI_DA = 24;
	private static final int LUC_TOI_DA = 10000;
	private static final int TUOI_NHAN = 30;
	private static final int TUOI_SO = 20;
	/**
	 * Stored in loai as the entry kind of the level-up banner, alongside SO (0) and NHAN (1), not
	 * as a text size.
	 */
	private static final int TUOI_LEN_CAP = 45;
	private static final int BANG_LEN_CAP = 2;
	static final String VO_HIEU = "Không tác dụng";
	static final String KEM = "Không hiệu quả lắm";
	static final String SIEU = "Siêu hiệu quả!";
	static final int MAU_KEM = 0xB4BCC8, MAU_SIEU = 0xFF9A3C;

	private SoBay() {
	}

	private static final int VIEN = 0x101420;
	/**
	 * Style indexes into MAU and MAU_SANG; since the images cache key is style*3 plus one of three
	 * sizes, these eight styles fill exactly TOI_DA cache entries.
	 */
	static final int TRANG = 0, DO = 1, VANG = 2, CAM = 3, XAM = 4, LUC = 5, LAM = 6, KIM = 7;
	private static final int[] MAU = { 0xFFFFFF, 0xFF6A58, 0xFFD84A, 0xFFC07A, 0xAEB6C4, 0x7CF07A, 0x8CC8FF, 0xFFD23A };
	private static final int[] MAU_SANG = { 0xFFFFFF, 0xFFB0A0, 0xFFFFC0, 0xFFD8A0, 0xF0F2F6, 0xD0FFC8, 0xD0EAFF,
			0xFFF4B0 };
	/**
	 * Entry kinds stored in loai; ve draws any other kind as the level-up banner.
	 */
	private static final int NHAN = 1, SO = 0;
	/**
	 * Numbers younger than this many ticks count as neighbours when a new number is stacked above
	 * them.
	 */
	private static final int TUOI_CHAY = 8;

	private static final int[] loai = new int[TOI_DA], styles = new int[TOI_DA], flags = new int[TOI_DA];
	private static final String[] texts = new String[TOI_DA];
	/**
	 * Positions are in eighths of a pixel (x8 = x << 3), and vx8/vy8 are eighth-pixel steps per
	 * tick, so slow drifts keep fractional precision.
	 */
	private static final int[] mauNhan = new int[TOI_DA], x8 = new int[TOI_DA], y8 = new int[TOI_DA];
	private static final int[] vx8 = new int[TOI_DA], vy8 = new int[TOI_DA], tuoi = new int[TOI_DA],
			tuoiMax = new int[TOI_DA];
	private static final boolean[] isCoin = new boolean[TOI_DA];
	private static final String[] tags = new String[TOI_DA];
	private static final int[] mauThe = new int[TOI_DA];
	private static final int[] power = new int[TOI_DA];
	private static int soMuc, seed = 12345;
	/**
	 * Once set by donMayChu, soSatThuong ignores the goiY multiplier and leaves restyling to the
	 * server flags.
	 */
	public static boolean mayChuCoDon;

	private static int ngauNhien(int bound) {
		seed = seed * 1103515245 + 12345;
		// The unsigned shift keeps v non-negative, so the result lies in 0..bound-1 for a positive
		// bound.
		int v = (seed >>> 8) % bound;
		return v < 0 ? -v : v;
	}

	// Ticks elapsed since the given tick; the game tick wraps after LUC_TOI_DA.
	private static int tickTu(int tick) {
		int delta = Canvas.gameTick - tick;
		if (delta < 0)
			delta += LUC_TOI_DA + 1;
		return delta;
	}

	private static int goiYHeSo = 100, goiYLoai = -1;
	private static boolean goiYChiMang;
	private static int goiYLuc = -100, chiMangLuc = -100, lenCapLuc = -100;
	private static int chiMangX, chiMangY, conVe = TUOI_SO;

	/**
	 * The hint is read only by a damage number created in the same or the next tick, and only
	 * once: soSatThuong resets goiYLuc afterwards.
	 */
	public static void goiY(int heSo, boolean chiMang, int loaiClass) {
		goiYHeSo = heSo;
		goiYChiMang = chiMang;
		goiYLoai = loaiClass;
		goiYLuc = Canvas.gameTick;
	}

	/**
	 * Matching uses a lower-cased copy, while fallback labels keep the original text. Returns
	 * false only when something throws, e.g. Integer.parseInt on a digit run too long for an int;
	 * null or empty text is accepted with no effect.
	 */
	public static boolean bat(String text, int mau, int x, int y) {
		try {
			if (text == null || text.length() == 0)
				return true;
			String s = text.toLowerCase();
			char c0 = s.charAt(0);
			// Accepts both "-25" and "- 25"; a minus followed by non-digits falls through to the
			// later checks.
			if (c0 == '-' && s.length() > 1) {
				String so = s.charAt(1) == ' ' ? s.substring(2) : s.substring(1);
				if (laSo(so)) {
					soSatThuong(so, mau, x, y);
					return true;
				}
			}
			if (s.equals("miss")) {
				themNhan("Trượt", MAU_KEM, x, y - 4, TUOI_NHAN);
				AmThanh.phat(9);
				return true;
			}
			if (s.equals("chi mang") || s.equals("baokich")) {
				danhDauChiMang(x, y);
				return true;
			}
			if (s.equals("hieu qua cao")) {
				nangSoGan(x, y, CAM, SIEU, 7);
				return true;
			}
			if (s.equals("xuyen giap")) {
				themNhan("Xuyên giáp", 0x8E5CC8, x, y, 20);
				return true;
			}
			if (s.equals("level-up")) {
				// Throttles the banner to one per 5 ticks, so repeated level-up messages do not
				// stack.
				if (tickTu(lenCapLuc) > 5) {
					lenCapLuc = Canvas.gameTick;
					int idx = findFreeSlot();
					if (idx >= 0)
						initSlot(idx, BANG_LEN_CAP, KIM, 0, "Lên cấp!", x, y - 10, 0, -10, TUOI_LEN_CAP);
				}
				return true;
			}
			if (s.equals("hp+")) {
				themSo("+HP", LUC, VANG, x, y, false);
				AmThanh.phat(15);
				return true;
			}
			if (s.equals("mp+")) {
				themSo("+PP", LAM, VANG, x, y, false);
				return true;
			}
			// Splits "+N suffix": for "+20 xu" the digit run gives so = "20" and loaiTien = "xu",
			// shown as a coin "+20". With no digits after the plus, so is empty and the text falls
			// through.
			if (c0 == '+' && s.length() > 1) {
				int k = 1;
				while (k < s.length() && s.charAt(k) >= '0' && s.charAt(k) <= '9')
					k++;
				String so = s.substring(1, k), loaiTien = s.substring(k).trim();
				if (so.length() > 0) {
					if (loaiTien.equals("xp")) {
						// Experience gains go to VienTrangThai and create no floating entry.
						VienTrangThai.themExp(Integer.parseInt(so));
						return true;
					}
					if (loaiTien.length() == 0) {
						themSo(s, LUC, VANG, x, y, false);
						return true;
					}
					if (loaiTien.equals("xu") || loaiTien.equals("vàng") || loaiTien.equals("poké xu")) {
						themSo("+" + so, KIM, VANG, x, y, true);
						AmThanh.phat(13);
						return true;
					}
					themNhan(text, 0x3E9A40, x, y, TUOI_NHAN);
					AmThanh.phat(12);
					return true;
				}
			}
			if (c0 == 'h' && s.startsWith("hp-")) {
				themSo("-" + s.substring(3) + " HP", DO, VANG, x, y, false);
				return true;
			}
			themNhan(text, 0x4A5878, x, y, TUOI_NHAN);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	private static boolean laSo(String s) {
		if (s.length() == 0)
			return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}

	private static boolean ganNhanVatChinh(int x, int y) {
		if (Canvas.gameScr == null)
			return false;
		Char ch = Canvas.gameScr.mainChar;
		if (ch == null)
			return false;
		int dx = x - ch.x, dy = y - ch.y;
		// True when x,y lies within 13 px either side of the main character and up to 59 px above
		// its anchor point.
		return dx > -14 && dx < 14 && dy > -60 && dy < 0;
	}

	/**
	 * Picks style, size, tag and sound for a damage number. Example: a hint of 160 gives CAM with
	 * the SIEU tag and 50 gives XAM with KEM; a critical then switches to VANG, size 3 and a
	 * trailing "!", keeping the tag chosen from the multiplier. Without a fresh hint the
	 * multiplier is 100, so the number is white, or red near the main character or when mau is 4.
	 */
	private static void soSatThuong(String so, int mau, int x, int y) {
		boolean toTo = (mau == 4) || ganNhanVatChinh(x, y);
		boolean coGoiY = tickTu(goiYLuc) <= 1;
		boolean go = coGoiY && !mayChuCoDon;
		int heSo = go ? goiYHeSo : 100;
		boolean chiMang = coGoiY && goiYChiMang;
		// Picks up a critical marker recorded up to 2 ticks earlier at a nearby spot, and clears
		// it so it is used once.
		if (tickTu(chiMangLuc) <= 2 && isNear(chiMangX, chiMangY, x, y)) {
			chiMangLuc = -100;
			chiMang = true;
		}
		int style = heSo >= 150 ? CAM : heSo <= 70 ? XAM : (toTo ? DO : TRANG);
		int bang = 2;
		String txt = so;
		if (chiMang) {
			txt = so + "!";
			style = VANG;
			bang = 3;
		}
		int idx = themSo(txt, style, bang, x, y, false);
		if (idx >= 0) {
			if (heSo >= 150)
				datThe(idx, SIEU, MAU_SIEU);
			else if (heSo <= 70)
				datThe(idx, KEM, MAU_KEM);
		}
		if (chiMang)
			AmThanh.phat(6);
		else if (heSo >= 150)
			AmThanh.phat(7);
		else if (toTo)
			AmThanh.phat(10);
		else if (heSo <= 70)
			AmThanh.phat(8);
		else
			AmThanh.phat(coGoiY && goiYLoai == 1 ? 5 : 4);
		if (coGoiY)
			goiYLuc = -100;
	}

	/**
	 * A critical marker may arrive just before or just after its number. Fresh (age 0 or 1) damage
	 * numbers nearby are checked first; if one is already critical nothing happens.
	 */
	private static void danhDauChiMang(int x, int y) {
		for (int i = 0; i < soMuc; i++) {
			if (loai[i] != 0 || tuoi[i] > 1)
				continue;
			if (styles[i] == VANG && isNear(x8[i] >> 3, y8[i] >> 3, x, y))
				return;
		}
		// Otherwise the first nearby fresh number not in a heal, PP or coin style becomes
		// critical; if none exists the position is remembered for soSatThuong.
		for (int i = 0; i < soMuc; i++) {
			if (loai[i] != 0 || tuoi[i] > 1)
				continue;
			if (styles[i] == VANG || styles[i] == LUC || styles[i] == LAM || styles[i] == KIM)
				continue;
			if (isNear(x8[i] >> 3, y8[i] >> 3, x, y)) {
				styles[i] = VANG;
				flags[i] = 3;
				if (texts[i] != null && !texts[i].endsWith("!"))
					texts[i] += "!";
				AmThanh.phat(6);
				return;
			}
		}
		chiMangX = x;
		chiMangY = y;
		chiMangLuc = Canvas.gameTick;
	}

	public static void nhan(String noiDung, int mau, int x, int y) {
		themNhan(noiDung, mau, x, y, 40);
	}

	/**
	 * Restyles the newest damage number near x,y at most 3 ticks old, scanning backwards because
	 * newer entries sit later. kieuMoi 2 (VANG) also means critical, so it enlarges the number and
	 * adds "!". Returns true when a number was found; otherwise a given tag is shown as its own
	 * label and false is returned.
	 */
	private static boolean nangSoGan(int x, int y, int kieuMoi, String them, int am) {
		for (int i = soMuc - 1; i >= 0; i--) {
			if (loai[i] != 0 || tuoi[i] > 3)
				continue;
			int st = styles[i];
			if (st != TRANG && st != NHAN && st != CAM && st != XAM && !(st == 2 && them != null))
				continue;
			if (isNear(x8[i] >> 3, y8[i] >> 3, x, y)) {
				// Already in the wanted style with the same tag: nothing changes and no sound
				// plays. Tags are compared by reference against the shared constants.
				if (styles[i] == kieuMoi && kieuMoi != 2 && (them == null || them == tags[i]))
					return true;
				if (kieuMoi == 2) {
					flags[i] = 3;
					if (texts[i] != null && !texts[i].endsWith("!"))
						texts[i] += "!";
				}
				styles[i] = kieuMoi;
				if (them != null)
					datThe(i, them, them == SIEU ? MAU_SIEU : MAU_KEM);
				AmThanh.phat(am);
				return true;
			}
		}
		if (them != null)
			themNhan(them, them == SIEU ? MAU_SIEU : MAU_KEM, x, y, TUOI_NHAN);
		return false;
	}

	private static void datThe(int i, String text, int mau) {
		tags[i] = text;
		mauThe[i] = mau;
	}

	/**
	 * co is a bit set: 2 dodge, 1 critical, 4 super effective, 8 not very effective, 16 no effect.
	 * A dodge ends handling at once, and bit 4 is checked before 8 and 16. Example: co = 5 first
	 * makes the nearby number critical, then gives it VANG with the SIEU tag.
	 */
	public static void donMayChu(int x, int y, int co, int sat) {
		mayChuCoDon = true;
		if ((co & 2) != 0) {
			themNhan("Né!", MAU_KEM, x, y - 4, TUOI_NHAN);
			AmThanh.phat(9);
			return;
		}
		if ((co & 1) != 0)
			nangSoGan(x, y, 2, null, 6);
		if ((co & 4) != 0) {
			nangSoGan(x, y, (co & 1) == 0 ? CAM : VANG, SIEU, 7);
			return;
		}
		if ((co & 0x18) != 0) {
			nangSoGan(x, y, (co & 1) != 0 ? 2 : XAM, (co & 16) != 0 ? VO_HIEU : KEM, 8);
			return;
		}
	}

	/**
	 * Appends while there is room. When full, it returns the slot furthest through its lifetime as
	 * a percentage: age 15 of 20 (75) beats age 20 of 30 (66). The index is always below TOI_DA,
	 * so a reused slot stays inside the live range.
	 */
	private static int findFreeSlot() {
		if (soMuc < TOI_DA)
			return soMuc++;
		int best = 0;
		for (int i = 1; i < TOI_DA; i++) {
			if ((tuoi[i] * 100 / tuoiMax[i]) > (tuoi[best] * 100 / tuoiMax[best]))
				best = i;
		}
		return best;
	}

	/**
	 * Resets every per-slot field except mauNhan and mauThe, which callers set when they need
	 * them; clearing tags keeps a stale tag from being drawn.
	 */
	private static void initSlot(int i, int loaiObj, int kieu, int bang, String text, int x, int y, int vx, int vy,
			int luc) {
		loai[i] = loaiObj;
		styles[i] = kieu;
		flags[i] = bang;
		texts[i] = text;
		x8[i] = x << 3;
		y8[i] = y << 3;
		vx8[i] = vx;
		vy8[i] = vy;
		tuoi[i] = 0;
		tuoiMax[i] = luc;
		isCoin[i] = false;
		power[i] = 0;
		tags[i] = null;
	}

	/**
	 * Neighbours are young numbers within 23 px sideways and from 29 px above to 11 px below; each
	 * lifts the new number 6 px, capped at 3 (18 px). Example: two neighbours start it 12 px
	 * higher.
	 */
	private static int themSo(String text, int kieu, int bang, int x, int y, boolean coinFlag) {
		int gan = 0;
		for (int i = 0; i < soMuc; i++) {
			if (loai[i] != 0 || tuoi[i] >= TUOI_CHAY)
				continue;
			int dx = (x8[i] >> 3) - x, dy = (y8[i] >> 3) - y;
			if (dx > -24 && dx < 24 && dy > -30 && dy < 12)
				gan++;
		}
		int i = findFreeSlot();
		if (i < 0)
			return -1;
		// Random spread: x jitter of -5..5 px, sideways speed of 3..7 eighths either way, upward
		// speed 18..22 eighths per tick.
		int sx = x + (ngauNhien(11) - 5);
		int sy = y - (gan > 3 ? 3 : gan) * 6;
		int vx = (ngauNhien(2) != 0 ? 1 : -1) * (3 + ngauNhien(5));
		int vy = -18 - ngauNhien(5);
		initSlot(i, SO, kieu, bang, text, sx, sy, vx, vy, TUOI_SO);
		isCoin[i] = coinFlag;
		return i;
	}

	private static void themNhan(String text, int mau, int x, int y, int luc) {
		int i = findFreeSlot();
		if (i < 0)
			return;
		initSlot(i, NHAN, TRANG, 0, text, x, y, 0, -8, luc);
		mauNhan[i] = mau;
	}

	/**
	 * Entries reaching tuoiMax are dropped, and survivors are copied down in order, which keeps
	 * creation order and the newest-last rule that nangSoGan relies on.
	 */
	public static void capNhat() {
		int giu = 0;
		for (int i = 0; i < soMuc; i++) {
			tuoi[i]++;
			if (tuoi[i] >= tuoiMax[i])
				continue;
			if (loai[i] == SO) {
				x8[i] += vx8[i];
				y8[i] += vy8[i];
				// Gravity slows the rise but vy is clamped at -3, so numbers never fall: -18
				// becomes -16, -14 and so on until it stays at -3.
				vy8[i] += 2;
				if (vy8[i] > -3)
					vy8[i] = -3;
				vx8[i] = vx8[i] * 7 / 8;
			} else {
				y8[i] += vy8[i];
				// Integer division rounds toward zero, so a label's -8 becomes -7, -6 and on down
				// to 0, where the label stops.
				vy8[i] = vy8[i] * 7 / 8;
			}
			if (giu != i)
				chep(i, giu);
			giu++;
		}
		// Freed tail slots drop their string references.
		for (int i = giu; i < soMuc; i++) {
			texts[i] = null;
			tags[i] = null;
		}
		soMuc = giu;
	}

	private static void chep(int from, int to) {
		loai[to] = loai[from];
		styles[to] = styles[from];
		flags[to] = flags[from];
		texts[to] = texts[from];
		mauNhan[to] = mauNhan[from];
		x8[to] = x8[from];
		y8[to] = y8[from];
		vx8[to] = vx8[from];
		vy8[to] = vy8[from];
		tuoi[to] = tuoi[from];
		tuoiMax[to] = tuoiMax[from];
		isCoin[to] = isCoin[from];
		power[to] = power[from];
		tags[to] = tags[from];
		mauThe[to] = mauThe[from];
	}

	public static void ve(Graphics g) {
		boolean coBoChu = ChuUI.bo != null;
		for (int i = 0; i < soMuc; i++) {
			try {
				int t = tuoi[i], lo = tuoiMax[i] - t;
				// Without the ChuUI font set, entries blink out on odd ages while fewer than 6
				// ticks remain.
				if (!coBoChu && lo < 6 && (t & 1) == 1)
					continue;
				int x = NhanTheGioi.sx(x8[i] >> 3);
				int y = NhanTheGioi.sy(y8[i] >> 3);
				if (x < -60 || x > Canvas.w + 60 || y < -20 || y > Canvas.h + 40)
					continue;
				if (loai[i] == SO) {
					int bang = flags[i];
					// New numbers are drawn one size larger for their first 2 ticks; HdHieuUng
					// receives the unbumped size.
					if (t < 2)
						bang++;
					// veSo has no lifetime parameter, so the remaining life reaches veSoChu
					// through this static field, which must be set before the call.
					conVe = lo;
					String chu = texts[i];
					int mauSo = MAU[styles[i]];
					if (!HdHieuUng.veSo(g, chu, mauSo, flags[i], x, y, isCoin[i], t, tuoiMax[i]))
						veSo(g, chu, styles[i], bang, x, y, isCoin[i]);
					if (tags[i] != null)
						veThe(g, i, bang, x, y, lo);
				} else if (loai[i] == NHAN)
					veNhan(g, texts[i], mauNhan[i], x, y, lo);
				else
					veLenCap(g, x, y, t);
			} catch (Throwable t) {
				// A draw failure expires the entry, so the next capNhat removes it instead of it
				// failing on every frame.
				tuoi[i] = tuoiMax[i];
			}
		}
	}

	// 3x5 glyph bitmaps for KY_TU, one bit per pixel, most significant bit is the top-left pixel.
	private static final int[] HINH = { 31599, 11415, 29671, 29647, 23497, 31183, 31215, 29330, 31727, 31695, 1488,
			448, 9346, 31207, 23213, 31716, 23533, 24557, 0 };
	/**
	 * The last character, a space, is the blank glyph veSo uses for any character not listed here.
	 */
	private static final String KY_TU = "0123456789+-!EXPHM ";
	/**
	 * Glyph strip images cached by anhKieu, keyed by style*3 + (size-2).
	 */
	private static final Image[] images = new Image[TOI_DA];

	/**
	 * Example: size 2 gives 7.9, or 8.5 when ChuDe.dt() is true.
	 */
	private static float fontSize(int bang) {
		return (ChuDe.dt() ? 6.1f : 5.5f) + bang * 1.2f;
	}

	/**
	 * Only the last 4 ticks fade: the weight 4-lo passed to GiaoDien.pha with the dark background
	 * colour grows from 1 at lo = 3 to 4 at lo = 0.
	 */
	private static int fadeColor(int mau, int lo) {
		if (lo >= 4)
			return mau;
		return GiaoDien.pha(mau, 0x121828, 4 - lo, 5);
	}

	/**
	 * The number text is centred on x, so x + width/2 + 3 places the tag just past its right edge,
	 * with the coin icon's 10 px counted in the width; the tag's height is centred against the
	 * number's.
	 */
	private static void veThe(Graphics g, int i, int bang, int x, int y, int lo) {
		String the = texts[i];
		float fsTa = fontSize(bang);
		int rongTa = the != null ? (NhanTheGioi.rong(the, fsTa, 2) + (isCoin[i] ? 10 : 0)) : 0;
		float fsThe = ChuDe.dt() ? 6.8f : 6.0f;
		int caoTa = NhanTheGioi.cao(fsTa);
		int caoThe = NhanTheGioi.cao(fsThe);
		NhanTheGioi.chuVien(g, tags[i], x + rongTa / 2 + 3, y - caoTa + (caoTa - caoThe) / 2 + 1, fsThe, 1,
				fadeColor(mauThe[i], lo), 0x121828, 0);
	}

	private static void veNhan(Graphics g, String nhan, int mau, int x, int y, int lo) {
		if (ChuUI.bo == null) {
			Font f = Font.borderFont;
			if (f == null)
				return;
			int rong = f.getWidth(nhan) + 10, cao = f.getHeight() + 2;
			GiaoDien.vien(g, x - rong / 2, y - cao, rong, cao, mau, nhan);
			return;
		}
		float fs = ChuDe.dt() ? 7.0f : 6.4f;
		int caoNhan = NhanTheGioi.cao(fs);
		// Dark colours (brightness below 150) are blended toward white before drawing.
		int mauNhanVe = GiaoDien.doSang(mau) < 150 ? GiaoDien.pha(mau, 0xFFFFFF, 2, 5) : mau;
		NhanTheGioi.chuVien(g, nhan, x, y - caoNhan, fs, 1, fadeColor(mauNhanVe, lo), 0x121828, 2);
	}

	private static void veLenCap(Graphics g, int x, int y, int t) {
		if (ChuUI.bo != null) {
			float fs = ChuDe.dt() ? 9.0f : 8.2f;
			String nhan = "Lên cấp!";
			int cao = NhanTheGioi.cao(fs), rong = NhanTheGioi.rong(nhan, fs, 2);
			// Colour alternates every 3 ticks and the side dashes shift out by up to 2 px with t %
			// 6.
			int color = (t / 3 % 2 == 0) ? 0xFFD23A : 0xFFF1A0;
			g.setColor(color);
			int r = rong / 2 + 3 + t % 6 / 2;
			g.drawLine(x - r, y - cao / 2, x - r - 5, y - cao / 2);
			g.drawLine(x + r, y - cao / 2, x + r + 5, y - cao / 2);
			NhanTheGioi.chuVien(g, nhan, x, y - cao, fs, 2, color, 0x121828, 2);
			return;
		}
		Font font = Font.borderFont;
		if (font == null)
			return;
		String nhan = "Lên cấp!";
		int rong = font.getWidth(nhan) + 16, cao = font.getHeight() + 6;
		g.setColor((t / 3 % 2 == 0) ? 0xFFC824 : 0xFFE452);
		int r = rong / 2 + 4 + t % 6;
		g.drawLine(x - r, y - cao / 2, x - r - 6, y - cao / 2);
		g.drawLine(x + r, y - cao / 2, x + r + 6, y - cao / 2);
		int fy = y - cao;
		g.drawLine(x - r + 2, fy, x - r - 3, fy - 5);
		g.drawLine(x + r - 2, fy, x + r + 3, fy - 5);
		GiaoDien.vien(g, x - rong / 2, fy, rong, cao, (t / 4 % 2 == 0) ? 0xF0A800 : 0xFFC820, nhan);
	}

	/**
	 * Builds, once per style and size, one strip image holding all KY_TU glyphs side by side;
	 * sizes are clamped to 2..4.
	 */
	private static Image anhKieu(int style, int bang) {
		if (bang < 2)
			bang = 2;
		if (bang > 4)
			bang = 4;
		int key = style * 3 + (bang - 2);
		Image img = images[key];
		if (img != null)
			return img;
		// Each cell is the 3x5 glyph scaled by bang plus a 1 px outline on each side: for bang 3 a
		// cell is 11 by 17 px and the strip 209 px wide.
		int st = bang * 3 + 2, glyph = bang * 5, cao = glyph + 2;
		int W = st * KY_TU.length(), H = cao, fill = 0xFF000000 | MAU[style],
				hi = 0xFF000000 | MAU_SANG[style];
		int[] px = new int[W * H];
		for (int k = 0; k < KY_TU.length(); k++) {
			int h = HINH[k], gx = k * st;
			for (int v = 0; v < 5; v++)
				for (int u = 0; u < 3; u++) {
					// Bit 14 - (row*3 + column) reads the 15-bit bitmap row by row from its
					// top-left.
					boolean ban = ((h >> (14 - (v * 3 + u))) & 1) != 0;
					if (!ban)
						continue;
					// This pass paints each lit pixel as a (bang+2)-square dark block; after the
					// fill pass overwrites the inner bang square, a 1 px outline remains.
					// Untouched pixels stay 0, fully transparent.
					for (int sy = v * bang; sy < v * bang + bang + 2; sy++)
						for (int sx = u * bang; sx < u * bang + bang + 2; sx++)
							px[sy * W + gx + sx] = 0xFF101420;
				}
			for (int v = 0; v < 5; v++)
				for (int u = 0; u < 3; u++) {
					boolean ban = ((h >> (14 - (v * 3 + u))) & 1) != 0;
					if (!ban)
						continue;
					for (int sy = 0; sy < bang; sy++) {
						int ay = v * bang + sy;
						// The upper half of the glyph uses the MAU_SANG highlight, the rest the
						// MAU fill.
						int col = ay < glyph / 2 ? hi : fill;
						for (int sx = 0; sx < bang; sx++) {
							px[(ay + 1) * W + gx + u * bang + sx + 1] = col;
						}
					}
				}
		}
		img = Image.createRGBImage(px, W, H, true);
		return images[key] = img;
	}

	/**
	 * Must match veSo's advance: a space is bang+1 px, any other character bang*3+1, plus 1 when
	 * bang > 2. Example: "123" at size 2 is 21 px.
	 */
	private static int rongChu(String s, int bang) {
		int r = 0, cw = bang * 3 + 1 + (bang > 2 ? 1 : 0);
		for (int k = 0; k < s.length(); k++) {
			char ch = s.charAt(k);
			r += (ch == ' ') ? bang + 1 : cw;
		}
		return r;
	}

	private static void veSo(Graphics g, String text, int kieu, int bang, int x, int y, boolean coinFlag) {
		if (ChuUI.bo != null) {
			veSoChu(g, text, kieu, bang, x, y, coinFlag);
			return;
		}
		if (bang > 4)
			bang = 4;
		Image st = anhKieu(kieu, bang);
		int gw = bang * 3, cw = gw + 2, gh = bang * 5 + 2;
		int coinRib = coinFlag ? 9 : 0, rong = rongChu(text, bang) + coinRib;
		int x0 = x - rong / 2, y0 = y - gh;
		if (coinFlag) {
			g.setColor(VIEN);
			int cy = y0 + gh / 2;
			g.fillArc(x0, cy - 4, 9, 9, 0, 360);
			g.setColor(0xF0B400);
			g.fillArc(x0 + 1, cy - 3, 7, 7, 0, 360);
			g.setColor(0xFFF0A0);
			g.fillRect(x0 + 3, cy - 2, 2, 3);
			x0 += coinRib + 1;
		}
		for (int k = 0; k < text.length(); k++) {
			char ch = text.charAt(k);
			if (ch == ' ') {
				x0 += bang + 1;
				continue;
			}
			// KY_TU holds only upper-case letters, so lower case is shifted up; any character
			// still missing draws as the blank glyph.
			if (ch >= 'a' && ch <= 'z')
				ch -= 32;
			int idx = KY_TU.indexOf(ch);
			if (idx < 0)
				idx = KY_TU.length() - 1;
			g.drawRegion(st, idx * cw, 0, cw, gh, 0, x0, y0, Graphics.TOP | Graphics.LEFT);
			// The drawn cell, outline included, is 2 px wider than the glyph, so neighbouring
			// outlines overlap by 1 px at size 2 and just touch at larger sizes.
			x0 += gw + 1 + (bang > 2 ? 1 : 0);
		}
	}

	private static void veSoChu(Graphics g, String text, int kieu, int bang, int x, int y, boolean coinFlag) {
		float fs = fontSize(bang);
		int rong = NhanTheGioi.rong(text, fs, 2) + (coinFlag ? 10 : 0);
		int cao = NhanTheGioi.cao(fs);
		int x0 = x - rong / 2, y0 = y - cao;
		// conVe holds the remaining life set by ve just before this call.
		int lo = conVe;
		if (coinFlag) {
			int cy = y0 + cao / 2;
			g.setColor(0x121828);
			g.fillArc(x0, cy - 4, 9, 9, 0, 360);
			g.setColor(0xF0B400);
			g.fillArc(x0 + 1, cy - 3, 7, 7, 0, 360);
			g.setColor(0xFFF0A0);
			g.fillRect(x0 + 3, cy - 2, 2, 3);
			x0 += 10;
		}
		NhanTheGioi.chuVien(g, text, x0, y0, fs, 2, fadeColor(MAU[kieu], lo), 0x121828, 0);
	}

	/**
	 * A window of 39 px sideways and 59 px up or down around cx, cy.
	 */
	private static boolean isNear(int cx, int cy, int x, int y) {
		int dx = x - cx, dy = y - cy;
		return dx > -40 && dx < 40 && dy > -60 && dy < 60;
	}
}
