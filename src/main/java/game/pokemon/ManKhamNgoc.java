/*
 * Runs the gem socketing screen: it reads a server packet into shared static lists of items with
 * holes, a gem pouch and price tables, then draws either the item list, one item's holes or the
 * pouch tab. `doc` parses the stream and passes the results to `datDuLieu`. `datDuLieu` replaces
 * the static state and keeps the open item by id. `veNoiDung` picks what to draw from `tab` and
 * `chon`, and `veChiTiet`, `veLo` and `veTui` draw buttons whose actions call `gui` with op codes
 * 3 to 7. `gui` sets the `cho` flag and `doc` clears it, so a new op can go out as soon as a reply
 * arrives, or else after 5 seconds.
 */
package game.pokemon;

import game.model.IAction;
import game.render.Canvas;
import game.render.screen.Font;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Màn khảm ngọc hệ: khảm, nâng, tháo, mài ngọc trên trang bị và phân rã
 * ngọc trong túi ngọc.
 */
public final class ManKhamNgoc extends ManBang {

	/**
	 * One item with holes; `he`, `cap` and `mai` are parallel arrays, each sized by the hole count
	 * read from the stream.
	 */
	static final class Mon {
		int id, idTemplate, idIcon;
		String ten;
		int mau, plus;
		boolean dangMac;
		int[] he; // ngọc từng lỗ, -1 trống
		int[] cap; // cấp từng lỗ
		boolean[] mai; // lỗ đã mài
	}

	public static ManKhamNgoc me;

	// các món có lỗ ngọc
	static Vector mon = new Vector();
	// phần tử {he, cap, mai, soLuong}
	static Vector tui = new Vector();
	/**
	 * Index 0 is unused; `doc` fills levels 1 to 10 and leaves missing levels at 0.
	 */
	static int[] gia = new int[11]; // gia[cap] = xu
	static int giaThao, giaMai;
	/**
	 * Maps each of the 18 element indices to the element whose resistance drops; entries the
	 * packet does not supply stay 0.
	 */
	static int[] heKhac = new int[18];
	/**
	 * Stays false until the first `datDuLieu`, and until then `veNoiDung` shows only the loading
	 * message.
	 */
	static boolean coDuLieu;

	/**
	 * Element used for a fresh gem in an empty hole; the Prev/Next buttons wrap it modulo 18.
	 */
	int heChon;
	int chon = -1; // chỉ số món đang mở panel khảm
	int tuiChon = -1; // index ngọc trong túi đang chọn khi khảm

	/**
	 * Lazy singleton; the static `doc` and `datDuLieu` reach the screen's selection fields through
	 * it.
	 */
	public static ManKhamNgoc gI() {
		if (me == null)
			me = new ManKhamNgoc();
		return me;
	}

	/**
	 * Fields must be read in this exact order: items with their holes, pouch entries, level
	 * prices, remove price, polish price, then the counterpart table.
	 */
	static void doc(DataInputStream d) throws IOException {
		int n = d.readUnsignedByte();
		Vector nm = new Vector();
		for (int i = 0; i < n; i++) {
			Mon m = new Mon();
			m.id = d.readShort();
			m.idTemplate = d.readShort();
			m.idIcon = d.readShort();
			m.ten = d.readUTF();
			m.mau = d.readByte();
			m.plus = d.readByte();
			m.dangMac = d.readByte() != 0;
			int k = d.readUnsignedByte();
			m.he = new int[k];
			m.cap = new int[k];
			m.mai = new boolean[k];
			for (int j = 0; j < k; j++) {
				m.he[j] = d.readByte();
				m.cap[j] = d.readUnsignedByte();
				m.mai[j] = d.readByte() != 0;
			}
			nm.addElement(m);
		}
		int t = d.readUnsignedByte();
		Vector nt = new Vector();
		for (int i = 0; i < t; i++)
			nt.addElement(new int[] { d.readByte(), d.readUnsignedByte(), d.readUnsignedByte(), d.readShort() });
		int ng = d.readUnsignedByte();
		int[] giaMoi = new int[11];
		// Prices are 1-based; if `ng` is 12, all 12 ints are read so the stream stays aligned, but
		// only levels 1 to 10 are kept.
		for (int i = 1; i <= ng; i++) {
			int v = d.readInt();
			if (i < giaMoi.length)
				giaMoi[i] = v;
		}
		int thao = d.readInt();
		int mai = d.readInt();
		int hk = d.readUnsignedByte();
		int[] hkn = new int[18];
		// Extra counterpart bytes beyond 18 are read and dropped for the same alignment reason.
		for (int i = 0; i < hk; i++) {
			int v = d.readByte();
			if (i < hkn.length)
				hkn[i] = v;
		}
		datDuLieu(nm, nt, giaMoi, thao, mai, hkn);
		// A reply arrived, so the send throttle is released at once instead of waiting 5 seconds.
		cho = false;
		// Opens the screen on the item list only when it is not already showing; a refresh of the
		// open screen keeps the current view.
		if (Canvas.currentScreen != gI()) {
			gI().chon = -1;
			gI().moBang();
		}
	}

	/**
	 * Swaps in the new data and, when an item panel was open, looks the item up again by id so a
	 * reordered list still shows the same item, or the list if it is gone. `tuiChon` is cleared
	 * only when it lies past the end of the new pouch.
	 */
	static void datDuLieu(Vector nm, Vector nt, int[] giaMoi, int thao, int mai, int[] hk) {
		// Giữ món đang khảm theo id (thứ tự hàng có thể đổi).
		int giuId = me != null && me.chon >= 0 && me.chon < mon.size() ? ((Mon) mon.elementAt(me.chon)).id : -1;
		mon = nm;
		tui = nt;
		gia = giaMoi;
		giaThao = thao;
		giaMai = mai;
		heKhac = hk;
		coDuLieu = true;
		if (me != null) {
			me.chon = -1;
			// The `giuId >= 0` test skips the search when no panel was open; with duplicate ids
			// the last match wins.
			for (int i = 0; giuId >= 0 && i < nm.size(); i++)
				if (((Mon) nm.elementAt(i)).id == giuId)
					me.chon = i;

			if (me.tuiChon >= tui.size())
				me.tuiChon = -1;
		}
	}

	protected String tieuDe() {
		return "Khảm ngọc hệ";
	}

	protected String[] tabs() {
		return new String[] { "Trang bị", "Túi ngọc (" + tongTui() + ")" };
	}

	/**
	 * Counts gems, not entries: two entries with counts 2 and 3 give 5 in the tab label.
	 */
	static int tongTui() {
		int n = 0;
		for (int i = 0; i < tui.size(); i++)
			n += ((int[]) tui.elementAt(i))[3];
		return n;
	}

	protected int rongMuon() {
		return ChuDe.dt() ? 600 : 520;
	}

	/**
	 * Back first closes the item panel; only a second back closes the screen.
	 */
	protected void lui() {
		if (chon >= 0) {
			chon = -1;
			return;
		}
		dong();
	}

	// ───── gửi op (chống spam) ─────
	static boolean cho;
	static long choLuc;

	/**
	 * Refuses while an earlier send is still pending and less than 5000 ms old; otherwise marks a
	 * send as pending and records its time.
	 */
	static boolean coTheGui() {
		if (cho && System.currentTimeMillis() - choLuc < 5000)
			return false;
		cho = true;
		choLuc = System.currentTimeMillis();
		return true;
	}

	/**
	 * Throttled ops are dropped silently, not queued.
	 */
	static void gui(int op, int[] vi, int[] muc) {
		if (coTheGui())
			TrangBiThem.gui(op, vi, muc);
	}

	/**
	 * Checks in order: loading, pouch tab, open item panel (only while `chon` is in range), empty
	 * message, then the list.
	 */
	protected void veNoiDung(Graphics g, int x, int y, int w, int h) {
		if (!coDuLieu) {
			Bang.trong(g, x, y, w, h, "Đang tải...", null);
			return;
		}
		if (tab == 1) {
			veTui(g, x, y, w, h);
			return;
		}
		if (chon >= 0 && chon < mon.size()) {
			veChiTiet(g, x, y, w, h, (Mon) mon.elementAt(chon));
			return;
		}
		if (mon.size() == 0) {
			Bang.trong(g, x, y, w, h, "Chưa có trang bị có lỗ ngọc",
					"Trang bị Thường / Hiếm có 1 lỗ, Quý / Sử thi 2 lỗ, Huyền thoại 3 lỗ.");
			return;
		}
		final Vector v = mon;
		final int gap = Bang.cach();
		int dh = Bang.doan(g, 3,
				"Mỗi cấp ngọc: +1% chỉ số món (tối đa 10% mỗi món), +1,5‰ sát thương hệ đó; "
						+ "đổi lại −1‰ kháng hệ khắc. Chạm một món để khảm.",
				x + 4, y + 2, w - 8, false, 0x7a5634) + gap;
		Bang.danhSach(g, ds, x, dh, w, y + h - 2 - dh, v.size(), Bang.caoHang(), new Bang.Hang() {
			public void ve(Graphics g, final int i, int rx, int ry, int rw, int rh) {
				final Mon m = (Mon) v.elementAt(i);
				Bang.hang(g, rx, ry, rw, rh, i, false, new IAction() {
					// Opening an item clears any pouch choice so the panel starts in element-chip
					// mode.
					public void perform() {
						chon = i;
						tuiChon = -1;
					}
				}, "mon-" + i);
				veDauMon(g, m, rx, ry, rw, rh);
			}
		});
	}

	/**
	 * Draws an icon box of size h-6 on the left and one orb per hole on the right; the name is cut
	 * to fit the space between them. For h=40, r = max(5, 30/4) = 7, so each orb takes 18 px and
	 * three holes reserve 54.
	 */
	static void veDauMon(Graphics g, Mon m, int x, int y, int w, int h) {
		int cu = h - 6;
		int cx = x + 3, cy = y + 3;
		GiaoDien.khoi(g, cx, cy, cu, cu, 10, 0xe2c994);
		int khung = KieuO.mauHiem(m.mau);
		if (khung >= 0)
			KieuO.khungHiem(g, cx, cy, cu, khung);
		if (m.idIcon >= 0) {
			// Icons are scaled only in boxes of 26 px or more, so a 33 px box gives a scale of
			// 1.5.
			float t = cu >= 26 ? cu / 22f : 1f;
			Bang.icon(g, (short) m.idIcon, cx + cu / 2, cy + cu / 2, t);
		}
		final int r = Math.max(5, (h - 10) / 4);
		int tong = m.he.length * (r * 2 + 4);
		String nhan = m.ten + (m.plus > 0 ? " +" + m.plus : "");
		String nhanCat = GiaoDien.catChu(Font.blackFont, nhan, w - cu - 20 - tong);
		Font.blackFont.drawString(g, nhanCat, x + cu + 9, y + 2, 0);
		Font.arialFont.drawString(g, m.dangMac ? "Đang mặc" : "Trong hành trang", x + cu + 9,
				cy + Font.blackFont.getHeight(), 0);
		for (int j = 0; j < m.he.length; j++) {
			int bx = x + w - 8 - tong + j * (r * 2 + 4) + r;
			int by = y + h / 2;
			if (m.he[j] < 0) {
				GiaoDien.khoi(g, bx - r, by - r, r * 2, r * 2, r, 0xc9a46a);
				GiaoDien.khoi(g, bx - r + 2, by - r + 2, r * 2 - 4, r * 2 - 4, r - 2, 0xf2e0b4);
			} else {
				GiaoDien.khoiDoc(g, bx - r, by - r, r * 2, r * 2, r,
						GiaoDien.pha(KieuO.mauHe(m.he[j]), 0xffffff, 2, 5), KieuO.mauHe(m.he[j]));

				ChuDe.chuGiua(g, String.valueOf(m.cap[j]), bx, by - r, r * 2, 5, 0xffffff, 2);
			}
		}
	}

	/**
	 * Width of each of `m` columns after 12 px of margin and m-1 gaps: w=400, gap=6, m=3 gives
	 * (400-12-12)/3 = 125.
	 */
	static int cotRong(int w, int gap, int m) {
		return (w - 12 - (m - 1) * gap) / m;
	}

	/**
	 * Lays out top to bottom: back button and item header, one row per hole, then the element
	 * picker and pouch chips when there is an empty hole. `y` advances after each block.
	 */
	void veChiTiet(Graphics g, final int x, int y, int w, int h, final Mon m) {
		int gap = Bang.cach();
		int day = y + h - 4; // đáy vùng nội dung
		Bang.the(g, x, y, w, h);
		int C = Bang.co(26);
		Bang.nutLui(g, x + 4, y + 4, C, new IAction() {
			public void perform() {
				chon = -1;
			}
		});
		int cao = Bang.caoHang();
		veDauMon(g, m, x + C + 8, y + 2, w - C - 12, cao);
		y += 4 + Math.max(C, cao) + gap;
		int lo = Math.max(cao, ChuDe.cao(1) + Bang.co(26) + 10);
		for (int i = 0; i < m.he.length; i++) {
			veLo(g, m, i, x + 6, y, w - 12, lo);
			y += lo + gap;
		}
		boolean coLoTrong = false;
		for (int i = 0; i < m.he.length; i++)
			if (m.he[i] < 0)
				coLoTrong = true;
		// With no empty hole the element picker has no use, so only a hint is drawn.
		if (!coLoTrong) {
			Bang.doan(g, 3,
					"Mọi lỗ đã có ngọc. Tháo một viên (giữ cấp, vào túi ngọc) để thay hệ khác.",
					x + 8, y, w - 16, false, 0x7a5634);
			return;
		}
		// Hệ ngọc mới cho lỗ trống: dải chip 18 hệ.
		String moTa = "Hệ ngọc mới: " + KieuO.tenHe(heChon) + " (−kháng " + KieuO.tenHe(heKhac[heChon]) + ")";
		ChuDe.chu(g, moTa, x + 8, y, 3, 0x3a2412, 0);
		y += ChuDe.cao(3) + 3;
		int cc = Bang.co(22);
		// Columns are as many as fit chips at least `co(60)` wide, and the rows round up, so 18
		// names over 4 columns take 5 rows.
		int cot = Math.max(1, (w - 12 + gap) / (Bang.co(60) + gap));
		int hangHe = (KieuO.TEN_HE.length + cot - 1) / cot;
		int khoiHe = hangHe * (cc + gap);
		// When the chip grid would pass the bottom, one row of Prev/Next buttons replaces it;
		// setting `cc` to 0 skips the chip loop, and `khoiHe` becomes that row's height.
		if (y + khoiHe > day) {
			// không đủ chỗ cho dải chip: chuyển sang nút Trước / Sau
			int ct = Math.max(cc, C);
			int cm = Math.max(ct, Bang.co(44));
			Bang.nut(g, x + 6, y, cm, ct, "Trước", 0, new IAction() {
				public void perform() {
					// Adding 17 steps back without going negative, so 0 becomes 17.
					heChon = (heChon + 17) % 18;
					tuiChon = -1;
				}
			}, "he-truoc");
			GiaoDien.khoi(g, x + 6 + cm + gap, y, (w - 12) - (cm + gap) * 2, ct, ct / 2,
					KieuO.mauHe(heChon));

			ChuDe.chuGiua(g, "Ngọc " + KieuO.tenHe(heChon), x + w / 2, y, ct, 1, 0xffffff, 2);
			Bang.nut(g, x + w - 6 - cm, y, cm, ct, "Sau", 0, new IAction() {
				public void perform() {
					heChon = (heChon + 1) % 18;
					tuiChon = -1;
				}
			}, "he-sau");

			khoiHe = ct + gap;
			cc = 0;
		}
		for (int i = 0; cc > 0 && i < KieuO.TEN_HE.length; i++) {
			final int he = i;
			int cx = x + 6 + (i % cot) * (cotRong(w, gap, cot) + gap);
			int cy = y + (i / cot) * (cc + gap);
			int cr = cotRong(w, gap, cot);
			// A chip is highlighted only when no pouch gem is chosen, because a pouch gem takes
			// priority when socketing.
			boolean chonChip = heChon == i && tuiChon < 0;
			int mauHe = KieuO.mauHe(i);
			GiaoDien.khoi(g, cx, cy, cr, cc, cc / 2, chonChip ? mauHe : GiaoDien.pha(mauHe, 0xffffff, 1, 3));
			String tenHe = ChuDe.cat(KieuO.tenHe(i), 5, cr - 6);
			ChuDe.chuGiua(g, tenHe, cx + cr / 2, cy, cc, 5, chonChip ? 0xffffff : 0x3a2412, 2);
			Bang.dangKy(g, cx, cy, cr, cc, new IAction() {
				public void perform() {
					heChon = he;
					tuiChon = -1;
				}
			}, "he-" + i);
		}
		int yNgoc = y + khoiHe;
		int C2 = Bang.co(22);
		// Pouch chips are placed on one line, and the loop stops at the first chip that would
		// overflow, so later gems are not shown here.
		if (tui.size() > 0 && yNgoc + C2 < day) {
			ChuDe.chu(g, "Hoặc lấy từ túi ngọc:", x + 8, yNgoc, 3, 0x3a2412, 0);

			int xc = x + 6;
			int yc = yNgoc + ChuDe.cao(3) + 3;
			for (int i = 0; i < tui.size(); i++) {
				int[] t = (int[]) tui.elementAt(i);
				String nhan = TrangBiThem.tenNgoc(t[0], t[1]) + (t[2] != 0 ? " (mài)" : "") + " ×" + t[3];
				int can = ChuDe.rong(nhan, 1) + 20;
				if (xc + can > x + w - 6)
					break;

				final int chiSo = i;
				xc += Bang.chip(g, xc, yc, nhan, tuiChon == i, new IAction() {
					public void perform() {
						// Tapping the selected chip again deselects it.
						tuiChon = tuiChon == chiSo ? -1 : chiSo;
					}
				}, "tui-" + i) + gap;
			}
		}
	}

	/**
	 * Draws one hole row. An empty hole gets a socket button (op 3 with item id, hole, element,
	 * level, polished) that uses the chosen pouch gem for free, or else a new level-1 gem of
	 * `heChon` priced at `gia[1]`. A filled hole gets upgrade (op 4), remove (op 5) and polish (op
	 * 6) buttons.
	 */
	void veLo(Graphics g, final Mon m, final int j, int x, int y, int w, int h) {
		GiaoDien.khoi(g, x, y, w, h, 10, 0xc9a46a);
		GiaoDien.khoi(g, x + 1, y + 1, w - 2, h - 2, 9, 0xe7cf9c);
		int bg = h / 2;
		// The orb radius is capped by half the row height minus 4 and by the scaled 14.
		int r = Math.min(bg - 4, Bang.co(14));
		int bx = x + 6 + r;
		int by = y + bg;
		int C = Bang.co(26);
		int yNut = y + h - C - 4;
		int mepChu = x + 6 + r * 2 + 8; // tọa độ tuyệt đối vùng nội dung
		if (m.he[j] < 0) {
			// Ô trống: hệ đã chọn ở dải chip dùng cho cả khảm mới.
			int[] t = tuiChon >= 0 && tuiChon < tui.size() ? (int[]) tui.elementAt(tuiChon) : null;
			GiaoDien.khoi(g, bx - r, by - r, r * 2, r * 2, r, 0xc9a46a);
			GiaoDien.khoi(g, bx - r + 2, by - r + 2, r * 2 - 4, r * 2 - 4, r - 2, 0xf2e0b4);
			ChuDe.chu(g, "Lỗ " + (j + 1) + ": trống", mepChu, y + 4, 1, 0x3a2412, 0);

			String nhan = t != null ? "Khảm " + TrangBiThem.tenNgoc(t[0], t[1]) + " (miễn phí)"
					: "Khảm Ngọc " + KieuO.tenHe(heChon) + " 1 · " + TienTe.so(gia[1]) + " xu";
			Bang.nut(g, mepChu, yNut, x + w - 6 - mepChu, C, nhan, 1, new IAction() {
				public void perform() {
					if (t != null)
						gui(3, new int[] { m.id, j, t[0], t[1], t[2] }, new int[] { 2, 1, 1, 1, 1 });
					else
						gui(3, new int[] { m.id, j, heChon, 0, 0 }, new int[] { 2, 1, 1, 1, 1 });
				}
			}, "kham-" + j);
			return;
		}
		// Có ngọc: nâng / tháo / mài.
		int mau = KieuO.mauHe(m.he[j]);
		GiaoDien.khoiDoc(g, bx - r, by - r, r * 2, r * 2, r,
				GiaoDien.pha(mau, 0xffffff, 2, 5), mau);
		ChuDe.chuGiua(g, String.valueOf(m.cap[j]), bx, by - r, r * 2, 1, 0xffffff, 2);
		String ten = "Lỗ " + (j + 1) + ": " + TrangBiThem.tenNgoc(m.he[j], m.cap[j])
				+ (m.mai[j] ? " (đã mài)" : "") + " · −kháng " + KieuO.tenHe(heKhac[m.he[j]]);
		ChuDe.chu(g, ChuDe.cat(ten, 1, x + w - 8 - mepChu), mepChu, y + 4, 1, 0x3a2412, 0);

		int gap = Bang.cach();
		// The three buttons share the width right of the orb equally after two gaps.
		int rong = (x + w - 6 - mepChu - gap * 2) / 3;
		boolean maxCap = m.cap[j] >= 10;
		Bang.nut(g, mepChu, yNut, rong, C, maxCap ? "Cấp tối đa"
				: "Nâng · " + TienTe.gon(gia[Math.min(10, m.cap[j] + 1)]),
				maxCap ? 3 : 1, new IAction() {
					public void perform() {
						gui(4, new int[] { m.id, j }, new int[] { 2, 1 });
					}
				}, "nang-" + j);
		Bang.nut(g, mepChu + rong + gap, yNut, rong, C, "Tháo · " + TienTe.gon(giaThao), 0, new IAction() {
			public void perform() {
				gui(5, new int[] { m.id, j }, new int[] { 2, 1 });
			}
		}, "thao-" + j);
		Bang.nut(g, mepChu + (rong + gap) * 2, yNut, rong, C,
				m.mai[j] ? "Đã mài" : "Mài · " + TienTe.gon(giaMai), m.mai[j] ? 3 : 0, new IAction() {
					public void perform() {
						gui(6, new int[] { m.id, j }, new int[] { 2, 1 });
					}
				}, "mai-" + j);
	}

	/**
	 * Each pouch row shows an orb with the level, the name and count, the lowered resistance, and
	 * a decompose button sending op 7 with {element, level, polished}.
	 */
	void veTui(Graphics g, int x, int y, int w, int h) {
		final Vector v = tui;
		if (v.size() == 0) {
			Bang.trong(g, x, y, w, h, "Túi ngọc trống",
					"Ngọc tháo khỏi trang bị (giữ nguyên cấp) nằm ở đây, khảm lại vào món khác miễn phí.");
			return;
		}
		Bang.danhSach(g, ds, x, y + 2, w, h - 4, v.size(), Bang.caoHang(), new Bang.Hang() {
			public void ve(Graphics g, final int i, int rx, int ry, int rw, int rh) {
				final int[] t = (int[]) v.elementAt(i);
				Bang.hang(g, rx, ry, rw, rh, i, false, null, null);
				int r = rh / 2 - 5;
				int mau = KieuO.mauHe(t[0]);
				GiaoDien.khoiDoc(g, rx + 6, ry + 5, r * 2, r * 2, r,
						GiaoDien.pha(mau, 0xffffff, 2, 5), mau);
				ChuDe.chuGiua(g, String.valueOf(t[1]), rx + 6 + r, ry + 5, r * 2, 1, 0xffffff, 2);
				int tx = rx + 6 + r * 2 + 8;
				// The button width is sized for the widest label ("+10"), so buttons line up
				// across rows; `cu` is the text width left after that width and 12 px of margin.
				int cu = rw - (tx - rx) - Math.max(Bang.co(84), ChuDe.rong("Phân rã +10 đá", 1) + 20) - 12;
				Font.blackFont.drawString(g, GiaoDien.catChu(Font.blackFont, TrangBiThem.tenNgoc(t[0], t[1])
						+ (t[2] != 0 ? " (đã mài)" : "") + " ×" + t[3], cu), tx, ry + 2, 0);
				Font.arialFont.drawString(g, GiaoDien.catChu(Font.arialFont,
						"−kháng " + KieuO.tenHe(heKhac[t[0]]) + " · khảm lại miễn phí ở tab Trang bị", cu),
						tx, ry + 3 + Font.blackFont.getHeight(), 0);
				int C = Bang.co(26);
				Bang.nut(g, rx + rw - Math.max(Bang.co(84), ChuDe.rong("Phân rã +10 đá", 1) + 20) - 6,
						ry + (rh - C) / 2, Math.max(Bang.co(84), ChuDe.rong("Phân rã +10 đá", 1) + 20), C,
						"Phân rã +" + t[1] + " đá", 5, new IAction() {
							public void perform() {
								gui(7, new int[] { t[0], t[1], t[2] }, new int[] { 1, 1, 1 });
							}
						}, "phan-ra-" + i);
			}
		});
	}
}
