/*
 * Collects the map's per-frame labels in fixed static arrays, then projects them to the screen,
 * measures each text bubble, moves overlapping ones aside and paints them. During a frame, callers
 * queue entries through nguoi, pet, cua or quai; register empties the pool when NhipVe.demKhung
 * has moved on and ignores an owner already queued. ve then computes the zoom, lays out and draws
 * with veNhan, empties the pool and draws SoBay. Layout orders visible bubbles by uuTien and tries
 * several offsets for each movable bubble, hiding it if every offset collides.
 */
package game.pokemon;

import game.model.Char;
import game.model.Monster;
import game.render.Canvas;
import game.render.screen.GameScr;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nhãn tên trên bản đồ: gom theo từng khung hình, chiếu toạ độ thế giới ra màn hình,
 * đẩy các nhãn để tránh chồng nhau rồi mới vẽ.
 */
public final class NhanTheGioi {
	private NhanTheGioi() {
	}

	/**
	 * Per-frame entry cap; register drops entries past 64 but still returns true.
	 */
	static final int TOI_DA = 64;
	/**
	 * Kind codes; they select text size, colour and layout priority.
	 */
	public static final int NGUOI = 1, BAN_THAN = 2, TRUM = 3, KHAC_PHE = 4;
	public static final int PET = 5;
	public static final int QUAI = 0;
	public static final int CUA = 6;
	private static final int RONG_ANH = 64;
	static final int VIEN = 0x121828;

	/**
	 * Number of entries queued in the current frame; reset by clearEntries.
	 */
	private static int count;
	/**
	 * Number of entries written to the DX..DS snapshot by the last layout; ve zeroes it first, so
	 * it stays 0 when nothing was queued.
	 */
	public static int soDaVe;
	static int soVe;
	/**
	 * Snapshot of placed bubble rectangles and their label text, in placement order, filled by
	 * veNhan.
	 */
	public static final int[] DX = new int[48];
	public static final int[] DY = new int[48];
	public static final int[] DW = new int[48];
	public static final int[] DH = new int[48];
	public static final String[] DS = new String[48];
	private static final Object[] owners = new Object[TOI_DA];
	private static final String[] labels = new String[TOI_DA];
	private static final String[] prefixes = new String[TOI_DA];
	private static final String[] titles = new String[TOI_DA];
	private static final int[] titleRarity = new int[TOI_DA];
	private static final int[] labelWidth = new int[TOI_DA];
	private static final int[] titleHeight = new int[TOI_DA];
	private static final int[] kinds = new int[TOI_DA];
	private static final int[] worldX = new int[TOI_DA];
	private static final int[] worldY = new int[TOI_DA];
	private static final int[] worldFootY = new int[TOI_DA];
	private static final int[] hp = new int[TOI_DA];
	private static final boolean[] chosen = new boolean[TOI_DA];
	private static final boolean[] aggressive = new boolean[TOI_DA];
	/**
	 * Frame number the pool belongs to; -1 makes the first register of a run clear the pool.
	 */
	private static int frameMark = -1;
	private static final int[] bubbleX = new int[TOI_DA];
	private static final int[] bubbleY = new int[TOI_DA];
	private static final int[] bubbleW = new int[TOI_DA];
	private static final int[] bubbleH = new int[TOI_DA];
	private static final int[] prefixWidth = new int[TOI_DA];
	private static final int[] rank = new int[TOI_DA];
	/**
	 * 1 when the bubble touches the screen and was not dropped during layout, otherwise 0.
	 */
	private static final int[] visible = new int[TOI_DA];
	/**
	 * Entry indices in priority order; -1 marks a bubble dropped because no offset fit.
	 */
	private static final int[] order = new int[TOI_DA];
	/**
	 * Cache of "Lv" strings for levels 0 to 127.
	 */
	private static final String[] levelLabels = new String[128];
	/**
	 * Single-entry cache for hpMax: the last current/max pair and its string.
	 */
	private static int hpA = -1;
	private static int hpB = -1;
	private static String hpS = "";
	private static int scaleX = 1024;
	private static int scaleY = 1024;
	/**
	 * Pill image used by vien, valid for height caoVien.
	 */
	private static Image anhVien;
	private static int caoVien = -1;

	/**
	 * register refuses every entry while this is false.
	 */
	public static boolean bat() {
		return ChuUI.bo != null;
	}

	/**
	 * Returns false only when there is no ChuUI renderer or the label is null; an entry that is
	 * skipped, duplicated or over the cap still returns true. An hp of -1 means no health bar.
	 */
	private static boolean register(Object owner, int kind, String prefix, String label, int x, int y, int footY, int hp, boolean chosen, boolean aggressive) {
		if (ChuUI.bo == null || label == null)
			return false;
		// While GameScr.laNen is set, nothing is queued, but callers still get true.
		if (GameScr.laNen)
			return true;
		// The first entry of a new frame discards leftovers from the previous one, even if ve did
		// not run.
		if (frameMark != NhipVe.demKhung) {
			clearEntries();
			frameMark = NhipVe.demKhung;
		}
		// A repeated owner keeps the data from its first registration in the frame.
		for (int i = 0; i < count; i++) if (owners[i] == owner) return true;
		if (count >= TOI_DA)
			return true;
		int i = count++;
		owners[i] = owner;
		kinds[i] = kind;
		prefixes[i] = prefix;
		labels[i] = label;
		worldX[i] = x;
		worldY[i] = y;
		worldFootY[i] = footY;
		NhanTheGioi.hp[i] = hp;
		NhanTheGioi.chosen[i] = chosen;
		NhanTheGioi.aggressive[i] = aggressive;
		titles[i] = null;
		// Only QUAI entries owned by a Monster get a rank badge; 0 means none.
		rank[i] = kind == QUAI && owner instanceof Monster ? NhanQuai.bacBat((Monster) owner) : 0;
		// Titles are copied only for non-QUAI Char owners with a non-empty danhHieuTen;
		// titleRarity is read only when a title is set.
		if (kind != QUAI && owner instanceof Char) {
			Char c = (Char) owner;
			if (c.danhHieuTen != null && c.danhHieuTen.length() > 0) {
				titles[i] = c.danhHieuTen;
				titleRarity[i] = c.danhHieuHiem;
			}
		}
		return true;
	}

	/** Clear the small fixed pool once per frame before map bubbles are queued. */
	private static void clearEntries() {
		for (int i = 0; i < count; i++) {
			owners[i] = null;
			labels[i] = null;
			prefixes[i] = null;
			titles[i] = null;
		}
		count = 0;
	}
	/**
	 * cua passes y as the foot position as well; nguoi's self flag becomes the chosen flag.
	 */
	public static boolean nguoi(Object owner, String label, int x, int y, int footY, int kind, boolean self) { return register(owner, kind, null, label, x, y, footY, -1, self, false); }
	public static boolean pet(Object owner, String label, int x, int y, int footY) { return register(owner, PET, null, label, x, y, footY, -1, false, false); }
	public static boolean cua(Object owner, String label, int x, int y) { return register(owner, CUA, null, label, x, y, y, -1, false, false); }
	/** Registers a wild monster label. */
	public static boolean quai(Object owner, String level, String name, int x, int y, int footY, int hp, boolean selected, boolean aggressive) { return register(owner, QUAI, level, name, x, y, footY, hp, selected, aggressive); }

	/**
	 * Caches the "Lv" label for each level in range; other levels are built on each call.
	 */
	public static String lv(int level) {
		// Levels outside 0..127, such as -1 or 200, build a new string on every call.
		if (level >= 0 && level < levelLabels.length) {
			String s = levelLabels[level];
			return s != null ? s : (levelLabels[level] = new StringBuffer("Lv").append(level).toString());
		}
		return new StringBuffer("Lv").append(level).toString();
	}

	/**
	 * Only the last pair is cached, so alternating pairs rebuild every call; 30 and 100 give
	 * "30/100".
	 */
	public static String hpMax(int cur, int max) {
		if (cur != hpA || max != hpB) {
			hpA = cur;
			hpB = max;
			hpS = new StringBuffer().append(cur).append('/').append(max).toString();
		}
		return hpS;
	}

	/** Computes the world-to-screen zoom factors (fixed point, 1024 = 1x). */
	static void tinhTiLe() {
		// For example, Canvas.w 480 over gsw 240 gives 2048 (2x); sx then maps worldX 150 with cmx
		// 100 to 50*2048>>10 = 100. Factors below 1x or above 8x are rejected, and a rejected
		// scaleY falls back to scaleX.
		scaleX = GameScr.gsw > 0 ? Canvas.w * 1024 / GameScr.gsw : 1024;
		scaleY = GameScr.gsh > 0 ? Canvas.h * 1024 / GameScr.gsh : 1024;
		if (scaleX < 1024 || scaleX > 8192)
			scaleX = 1024;
		if (scaleY < 1024 || scaleY > 8192)
			scaleY = scaleX;
	}

	/** Chiếu tọa độ thế giới thành tọa độ màn hình. */
	static int sx(int worldX) { return (worldX - GameScr.cmx) * scaleX >> 10; }
	/** Chiếu tọa độ thế giới thành tọa độ màn hình. */
	static int sy(int worldY) { return (worldY - GameScr.cmy) * scaleY >> 10; }
	/** Tỉ lệ zoom ngang, dấu phẩy tĩnh với 1024 = 1x. */
	static int z() {
		return scaleX;
	}

	/** Vẽ chữ có viền; khi không có ChuUI thì vẽ bằng ChuDe, không viền. */
	public static void chuVien(Graphics g, String s, int x, int y, float size, int st, int fc, int oc, int a) {
		// The outline comes from four passes in oc offset by one pixel, then a fill pass in fc on
		// top.
		ChuUI tr = ChuUI.bo;
		if (tr == null) {
			ChuDe.chu(g, s, x, y, 3, fc, a);
			return;
		}
		tr.ve(g, s, x - 1, y, size, st, oc, a);
		tr.ve(g, s, x + 1, y, size, st, oc, a);
		tr.ve(g, s, x, y - 1, size, st, oc, a);
		tr.ve(g, s, x, y + 1, size, st, oc, a);
		tr.ve(g, s, x, y, size, st, fc, a);
	}

	/** Đo bề rộng chuỗi theo cỡ và kiểu chữ. */
	public static int rong(String s, float size, int st) {
		ChuUI tr = ChuUI.bo;
		return tr == null ? ChuDe.rong(s, 3) : tr.rong(s, size, st);
	}

	/** Chiều cao dòng chữ theo cỡ chữ. */
	public static int cao(float size) {
		ChuUI tr = ChuUI.bo;
		return tr == null ? ChuDe.cao(3) : tr.cao(size);
	}

	/** Cỡ chữ nhãn tên. */
	static float coNhan() {
		return ChuDe.dt() ? 7f : 6.2f;
	}

	/** Cỡ chữ bảng danh hiệu. */
	static float coDanhHieu() {
		return ChuDe.dt() ? 6.2f : 5.6f;
	}

	/** Vẽ khung danh hiệu canh giữa tại center, nằm ngay trên y. */
	public static void danhHieuJ2me(Graphics g, String s, int color, int center, int y){int w=ChuDe.rong(s,1);ManDanhHieu.vien(g,center-(w+14)/2,y-2-ManDanhHieu.hVien(),s,color,null,w+34);}

	/** Cỡ chữ nhãn đang được chọn. */
	static float coChon() {
		return ChuDe.dt() ? 7.6f : 6.8f;
	}

	/** Cỡ chữ tên pet. */
	static float coPet() {
		return ChuDe.dt() ? 6.2f : 5.6f;
	}

	/**
	 * The chosen size wins over the pet size.
	 */
	static float co(int i, float player, float chosen, float pet) {
		return NhanTheGioi.chosen[i] ? chosen : kinds[i] == PET ? pet : player;
	}

	/**
	 * Each part is guarded on its own, so a layout error still lets clearEntries run and SoBay
	 * draw; the next frame then starts with an empty pool.
	 */
	public static void ve(Graphics g) {
		soDaVe = 0;
		try {
			Canvas.resetTrans(g);
			tinhTiLe();
			if (count > 0)
				veNhan(g);
		} catch (Throwable ignored) {
		}
		clearEntries();
		try {
			Canvas.resetTrans(g);
			SoBay.ve(g);
		} catch (Throwable ignored) {
		}
		Canvas.resetTrans(g);
	}

	/** Nhỏ hơn thì ít bị đẩy hơn. Nhân vật chọn luôn ở trên cùng. */
	private static int uuTien(int i) {
		// Ranks: 0 chosen, 1 BAN_THAN, 2 other non-QUAI kinds except PET and CUA, 3 PET, 4
		// aggressive QUAI, 5 CUA and other QUAI.
		return chosen[i] ? 0 : kinds[i] == BAN_THAN ? 1 : (kinds[i] == PET) ? 3 : (kinds[i] == CUA) ? 5 : kinds[i] != QUAI ? 2 : aggressive[i] ? 4 : 5;
	}

	/** Đặt bubble lần lượt, đẩy ít nhất lên tới khi hết chồng rồi mới vẽ. */
	private static void veNhan(Graphics g) {
		soVe = count;
		float player = coNhan();
		float chosen = coChon();
		float pet = coPet();
		int lineHeight = cao(player);
		int chosenHeight = cao(chosen);
		int petHeight = cao(pet);
		int heroL = 0;
		int heroR = -1;
		int feetY = -1;
		int heroTop = 0;
		for (int i = 0; i < count; i++) {
			float size = co(i, player, chosen, pet);
			boolean isChosen = NhanTheGioi.chosen[i];
			// Style 2 for the chosen entry, 0 for pets, 1 for the rest, matching drawLabel.
			int style = isChosen ? 2 : kinds[i] == PET ? 0 : 1;
			int width = rong(labels[i], size, style);
			int prefix = 0;
			if (prefixes[i] != null) {
				// Prefix width plus a 3 px gap before the name.
				prefix = rong(prefixes[i], size, 2) + 3;
				width += prefix;
			}
			int height = (isChosen ? chosenHeight : kinds[i] == PET ? petHeight : lineHeight);
			// The rank badge is a square of the line height plus 2 px, added to both the total
			// width and the prefix offset so drawLabel can step past it.
			if (rank[i] > 0) {
				int add = height + 2;
				width += add;
				prefix += add;
			}
			prefixWidth[i] = prefix;
			labelWidth[i] = width;
			int centerX = sx(worldX[i]);
			// Entries with a health bar are raised 5 px to make room for the bar under the text.
			int baseY = sy(worldY[i]) - (hp[i] >= 0 ? 5 : 0);
			bubbleW[i] = width + 4;
			bubbleH[i] = height + (hp[i] >= 0 ? 5 : 0);
			// The bubble is centred on the entity with 2 px padding on each side; text width 40 at
			// centerX 100 gives bubbleW 44 and bubbleX 78.
			bubbleX[i] = centerX - bubbleW[i] / 2;
			bubbleY[i] = baseY - height;
			titleHeight[i] = 0;
			// The title row sits above the name; it widens the bubble only when it is wider, and
			// it grows the height upward.
			if (titles[i] != null) {
				float t = coDanhHieu();
				titleHeight[i] = cao(t) + 1;
				int w = rong(titles[i], t, 2) + 4;
				if (w > bubbleW[i]) {
					bubbleX[i] = centerX - w / 2;
					bubbleW[i] = w;
				}
				bubbleH[i] += titleHeight[i];
				bubbleY[i] -= titleHeight[i];
			}
			// Visibility is tested before clamping, so off-screen bubbles are not pulled onto the
			// screen.
			visible[i] = bubbleX[i] + bubbleW[i] >= 0 && bubbleX[i] <= Canvas.w && bubbleY[i] + bubbleH[i] >= 0 && bubbleY[i] <= Canvas.h ? 1 : 0;
			// The player's body box is 9 scaled pixels each side of centre, from the label
			// baseline down to the feet. heroR starts below heroL, so the body test stays off when
			// no BAN_THAN entry exists.
			if (kinds[i] == BAN_THAN) {
				int body = scaleX * 9 >> 10;
				heroL = centerX - body;
				heroR = centerX + body;
				feetY = sy(worldFootY[i]);
				heroTop = baseY;
			}
		}
		// Keep every visible bubble inside the viewport before measuring overlaps.
		for (int i = 0; i < count; i++)
			if (visible[i] != 0) {
				// Clamp with a 1 px margin to the screen edges.
				bubbleX[i] = Math.max(1, Math.min(Canvas.w - bubbleW[i] - 1, bubbleX[i]));
				bubbleY[i] = Math.max(1, Math.min(Canvas.h - bubbleH[i] - 1, bubbleY[i]));
			}
		int placed = 0;
		// Stable bucket sort by priority 0..5, keeping queue order within each priority.
		for (int priority = 0; priority <= 5; priority++)
			for (int i = 0; i < count; i++) if (visible[i] != 0 && uuTien(i) == priority) order[placed++] = i;
		for (int index = 0; index < placed; index++) {
			int i = order[index];
			// Priorities 0 and 1 are never moved; later bubbles move around them.
			if (uuTien(i) <= 1)
				continue;
			// Monster and pet bubbles must also keep clear of the player's body.
			boolean grounded = kinds[i] == QUAI || kinds[i] == PET;
			if (!dung(i, index, grounded, heroL, heroTop, heroR, feetY))
				continue;
			int ox = bubbleX[i];
			int oy = bubbleY[i];
			// Seven tries relative to the clamped spot: one, two and three bubble heights up, half
			// a width plus 3 left or right, then up-left and up-right. For 44x15: (0,-16),
			// (0,-32), (0,-48), (-25,0), (25,0), (-25,-16), (25,-16).
			int[] rx = {0, 0, 0, -(bubbleW[i] / 2 + 3), bubbleW[i] / 2 + 3, -(bubbleW[i] / 2 + 3), bubbleW[i] / 2 + 3};
			int[] ry = {-(bubbleH[i] + 1), (-2 * (bubbleH[i] + 1)), (-3 * (bubbleH[i] + 1)), 0, 0, -(bubbleH[i] + 1), -(bubbleH[i] + 1)};
			boolean resolved = false;
			for (int a = 0; a < rx.length && !resolved; a++) {
				bubbleX[i] = Math.max(1, Math.min(Canvas.w - bubbleW[i] - 1, ox + rx[a]));
				bubbleY[i] = Math.max(1, Math.min(Canvas.h - bubbleH[i] - 1, oy + ry[a]));
				resolved = !dung(i, index, grounded, heroL, heroTop, heroR, feetY);
			}
			// When no spot is free, the bubble goes back and is hidden; order -1 makes later
			// overlap checks and the draw pass skip it.
			if (!resolved) {
				bubbleX[i] = ox;
				bubbleY[i] = oy;
				visible[i] = 0;
				order[index] = -1;
			}
		}
		soDaVe = 0;
		for (int index = 0; index < placed; index++) {
			int i = order[index];
			// The DX/DY/DW/DH/DS snapshot holds at most 48 entries, fewer than TOI_DA. Any
			// bubbles past that are still drawn but are left out of the snapshot.
			if (i >= 0 && visible[i] != 0 && soDaVe < DX.length) {
				DX[soDaVe] = bubbleX[i];
				DY[soDaVe] = bubbleY[i];
				DW[soDaVe] = bubbleW[i];
				DH[soDaVe] = bubbleH[i];
				DS[soDaVe] = labels[i];
				soDaVe++;
			}
		}
		// Drawing runs from last to first, so the highest-priority labels end up on top.
		for (int index = placed - 1; index >= 0; index--) {
			int i = order[index];
			if (i >= 0 && visible[i] != 0)
				drawLabel(g, i, co(i, player, chosen, pet));
		}
	}

	/**
	 * Bubble i có chồng lên thân nhân vật chính (khi grounded) hoặc lên một
	 * bubble đã đặt trước nó hay không.
	 */
	private static boolean dung(int i, int checked, boolean grounded, int heroL, int heroTop, int heroR, int feetY) {
		// Half-open rectangle tests, so bubbles that only share an edge do not count as
		// overlapping. Only order entries before checked, those already placed, are compared.
		int left = bubbleX[i];
		int top = bubbleY[i];
		int right = left + bubbleW[i];
		int bottom = top + bubbleH[i];
		// The body box spans heroL..heroR across and heroTop..feetY down.
		if (grounded && heroR > heroL && left < heroR && heroL < right && top < feetY && heroTop < bottom)
			return true;
		for (int index = 0; index < checked; index++) {
			int j = order[index];
			if (j >= 0 && visible[j] != 0 && left < bubbleX[j] + bubbleW[j] && bubbleX[j] < right && top < bubbleY[j] + bubbleH[j] && bubbleY[j] < bottom)
				return true;
		}
		return false;
	}

	/** Vẽ một nhãn đã được đặt chỗ. */
	private static void drawLabel(Graphics g, int i, float size) {
		boolean selected = chosen[i];
		boolean first = visible[i] == 2;
		int start = bubbleX[i] + 2;
		int y = bubbleY[i];
		int h = cao(size);
		// With a title, the title is centred in the bubble, and the name row moves below it,
		// centred within the possibly wider bubble.
		if (titles[i] != null) {
			chuVien(g, titles[i], bubbleX[i] + bubbleW[i] / 2, y, coDanhHieu(), 2, first ? 0x00AEB6C4 : ChuDe.nhanDanhHieu(titleRarity[i]), VIEN, 2);
			y += titleHeight[i];
			start = bubbleX[i] + (bubbleW[i] - labelWidth[i]) / 2 + 2;
		}
		// The selected entry gets a pill backdrop extending 4 px past the text on both sides.
		if (selected)
			vien(g, start - 4, y, labelWidth[i] + 8, h);
		int style = selected ? 2 : kinds[i] == PET ? 0 : 1;
		int color = 0x00AEB6C4;
		if (!first) {
			if (kinds[i] == PET)
				color = 0x00C2CBDA;
			else if (kinds[i] == BAN_THAN)
				color = 0x00FFF1B8;
			else if (kinds[i] == TRUM)
				color = 0x00FFB27A;
			else if (kinds[i] == KHAC_PHE)
				color = 0x00FFA898;
			else if (kinds[i] == CUA)
				color = 0x00FFE08A;
			else if (kinds[i] == QUAI)
				color = !aggressive[i] && !selected ? 0x00E6EAF2 : 0x00FFFFFF;
			else
				color = selected ? 0x00FFFFFF : 0x00EEF3FF;
		}
		// The rank badge comes before the prefix, and its rank colour replaces the kind colour.
		if (rank[i] > 0) {
			BieuTuong.ve(g, 0, start, y, h, 0x00E03C30, 0x00FFFFFF);
			start += h + 2;
			if (!first)
				color = BangLoai.mauBac(rank[i]);
		}
		if (prefixes[i] != null) {
			chuVien(g, prefixes[i], start, y, size, 2, first ? 0x00B8B090 : 0x00FFD54A, VIEN, 0);
			// prefixWidth includes the badge, which start has already passed, so it is subtracted
			// back out.
			start += prefixWidth[i] - (rank[i] > 0 ? h + 2 : 0);
		}
		chuVien(g, labels[i], start, y, size, style, color, VIEN, 0);
		if (hp[i] >= 0) {
			// The bar is at least 28 px wide, centred under the text, on a 5 px dark backing with
			// a 3 px bar inside.
			int bw = bubbleW[i] - 4 >= 28 ? bubbleW[i] - 4 : 28, x = bubbleX[i] + bubbleW[i] / 2 - bw / 2;
			g.setColor(VIEN);
			g.fillRect(x - 1, y + h, bw + 2, 5);
			GiaoDien.thanh(g, x, y + h + 1, bw, 3, hp[i], 1000L, 0);
		}
	}

	/**
	 * Vẽ khung pill đầu tròn. Mảnh ảnh ARGB được dựng lại khi đổi chiều cao;
	 * phần thân giữa được lặp lại cho đủ bề rộng.
	 */
	static void vien(Graphics g, int x, int y, int w, int h) {
		// Too short for the caps, or narrower than its height: nothing is drawn.
		if (h < 4 || w < h)
			return;
		// The image is rebuilt only when the height changes.
		if (anhVien == null || caoVien != h) {
			anhVien = dungVien(RONG_ANH, h, 0xA814112C);
			caoVien = h;
		}
		if (anhVien == null)
			return;
		// Each cap is a = h/2 columns wide, and the middle is tiled in m-wide slices; h 16 gives a
		// 8 and m 48.
		int a = h / 2;
		g.drawRegion(anhVien, 0, 0, a, h, 0, x, y, Graphics.LEFT | Graphics.TOP);
		int m = RONG_ANH - a * 2;
		for (int sx = x + a, end = x + w - a; sx < end; sx += m) {
			int dw = Math.min(m, end - sx);
			g.drawRegion(anhVien, a, 0, dw, h, 0, sx, y, Graphics.LEFT | Graphics.TOP);
		}
		g.drawRegion(anhVien, RONG_ANH - a, 0, a, h, 0, x + w - a, y, Graphics.LEFT | Graphics.TOP);
	}

	/** Dựng một mảnh pill đầu tròn làm mẫu cho drawRegion. */
	private static Image dungVien(int w, int h, int argb) {
		try {
			int[] p = new int[w * h];
			// Doubled coordinates put pixel centres on odd values. Alpha is full inside radius
			// h/2-1, half in the 1 px ring out to h/2, and zero outside.
			int a0 = argb >>> 24, rgb = argb & 0x00FFFFFF, r2 = h * h, ir = h - 2, ir2 = ir * ir;
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					// dx is non-zero only in the first and last h/2 columns, the rounded caps; the
					// middle stays fully filled.
					int dx = (x * 2 + 1) < h ? (x * 2 + 1) - h : (x * 2 + 1) > w * 2 - h ? (x * 2 + 1) - (w * 2 - h) : 0;
					int a = a0;
					if (dx != 0) {
						int dy = y * 2 + 1 - h;
						int d = dx * dx + dy * dy;
						if (d > r2)
							a = 0;
						else if (d > ir2)
							a = a0 / 2;
					}
					p[y * w + x] = a << 24 | rgb;
				}
			// On failure this returns null, and vien then draws nothing.
			return Image.createRGBImage(p, w, h, true);
		} catch (Throwable ignored) {
		}
		return null;
	}

}
