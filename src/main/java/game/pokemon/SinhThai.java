package game.pokemon;

import com.prisavik.pokemon.hd.HdHieuUng;
import com.prisavik.pokemon.hd.Hud;

import game.model.Tilemap;
import game.render.Canvas;
import game.render.screen.Font;
import game.render.screen.GameScr;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hiệu ứng môi trường map: ngày/đêm theo giờ máy, sương mù, nắng gắt; câu cá
 * ở hồ, mốc đua, dấu máy dò và danh hiệu.
 */
public final class SinhThai {
	private SinhThai() {
	}

	public static final String BAO_XA_NUOC = "Hãy đứng gần mặt nước để câu cá";
	public static final byte SUONG_MU = 6;
	public static final byte NANG_GAT = 7;
	public static final int MAP_DUA = 18;

	/** Giờ test: -1 = theo đồng hồ, 0..23 = ép giờ. */
	public static int gioThu = -1;

	/** Giờ cục bộ (0..23): giờ test hoặc giờ hệ thống của máy. */
	public static int gio() {
		if (gioThu >= 0) return gioThu;
		try {
			return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		} catch (Throwable e) {
			return 12;
		}
	}

	/** Tắt ngày đêm trên bản nhẹ. */
	private static int tatDem = -1;
	private static boolean demBat() {
		// Cached on first use; the light-build check runs only once.
		if (tatDem < 0) tatDem = Banner.laBanNhe() ? 1 : 0; // 0=hien 1=tat
		return tatDem == 0;
	}

	/** Đêm: 19h..5h. */
	public static boolean laDem() {
		int g = gio();
		return g >= 19 || g < 6;
	}

	/** Vẽ phủ đêm. Khi bật HUD HD thì giao cho HdHieuUng; không thì phủ lát
	 *  màu tối + hạt sao. Tắt ở map offline. */
	public static void veDem(Graphics g) {
		if (Hud.bat()) {
			// The HD path always receives an alpha, 0 when night is off or the map is offline, and
			// this method returns right after.
			int cExt = (demBat() && !Tilemap.isOfflineMap) ? alphaDem(gio()) : 0;
			HdHieuUng.veDem(g, cExt);
			return;
		}
		if (!demBat() || Tilemap.isOfflineMap) return;
		int h = gio();
		int a = alphaDem(h);
		if (a <= 0) return;
		Canvas.resetTrans(g);
		phuLat(g, 0, 0, Canvas.w, Canvas.h, (a << 24) | 0x000B1440); // ram xanh den
		// Stars appear only at the two darkest levels, 96 and 128.
		if (a >= 96) {
			int t = Canvas.gameTick;
			for (int i = 0; i < 8; i++) { // hat sao, nhip khac nhau
				// Each star is visible for 37 of every 60 ticks, brighter in the middle part of
				// that window.
				int s = (t + i * 17) % 60;
				if (s > 36) continue;
				int sx = (t / 3 + i * 61 + (s < 18 ? s : 36 - s) / 3) % Canvas.w;
				int sy = 30 + (i * 43 + t / 7) % (Canvas.h - 70);
				g.setColor(s > 10 && s < 26 ? 0xFFF59A : 0xC8D860);
				g.fillRect(sx, sy, 2, 2);
			}
		}
	}

	// Phủ/lát bằng ảnh 32x32 một màu có alpha, lát kín vùng cần phủ. Lỗi tạo ảnh
	// thì bỏ qua hiệu ứng phủ.
	private static final Hashtable oPhu = new Hashtable(); // argb -> Image 32x32 đặc đều (1 ảnh/màu)
	static void phuLat(Graphics g, int x, int y, int rw, int rh, int argb) {
		Integer key = new Integer(argb);
		Image img = (Image) oPhu.get(key);
		if (img == null) {
			try {
				// Beyond 12 cached colours the whole cache is dropped rather than evicting one
				// entry.
				if (oPhu.size() > 12) oPhu.clear(); // chống phình bộ nhớ đệm
				int[] pix = new int[32 * 32];
				for (int i = 0; i < pix.length; i++) pix[i] = argb;
				img = Image.createRGBImage(pix, 32, 32, true);
				oPhu.put(key, img);
			} catch (Throwable e) { return; }
		}
		// The caller's clip is saved and restored so the tiling, clipped to the target rectangle,
		// leaves later drawing unaffected.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, rw, rh);
		for (int py = y; py < y + rh; py += 32)
			for (int px = x; px < x + rw; px += 32)
				g.drawImage(img, px, py, 20);
		g.setClip(cx, cy, cw, ch);
	}

	/** Sương mù với mức 0..255 đậm dần: phủ khuếch tán + 4 dải trôi ngang. */
	public static void veSuongMu(Graphics g, int he) {
		if (he <= 0) return;
		Canvas.resetTrans(g);
		// At the strongest level 255 the haze alpha is 255 * 80 >> 8 = 79.
		phuLat(g, 0, 0, Canvas.w, Canvas.h, (((he * 80) >> 8) << 24) | 0x00C8D0DA); // phủ khuếch tán
		int t = Canvas.gameTick;
		int da = (he * 64) >> 8;
		for (int b = 0; b < 4; b++) {
			int by = Canvas.h * (b * 2 + 1) / 9 + b * 13;
			int bw = Canvas.w * 3 / 4;
			// Each band scrolls at its own speed and wraps from fully off the left to past the
			// right edge.
			int bx = ((t * (b + 1) / 6) + b * 97) % (Canvas.w + bw) - bw; // trôi ngang, tua lại
			phuLat(g, bx,      by,     bw,       10 + b * 3, (da << 24) | 0x00E6ECF2);
			phuLat(g, bx + 12, by + 3, bw - 24, 4 + b,      (da << 24) | 0x00F4F8FC);
		}
	}

	/** Nắng gắt với mức 0..255: phủ vàng ấm có nhịp + chùm tia xiên + mặt trời góc. */
	public static void veNangGat(Graphics g, int he) {
		if (he <= 0) return;
		Canvas.resetTrans(g);
		int t = Canvas.gameTick;
		// nhip climbs 0..9 then falls back over an 80-tick cycle; at tick 50 it is (40 - 10) / 4 =
		// 7, and with strength 255 the warm alpha is (12 + 32) * 255 >> 8 = 43.
		int nhip = ((t % 80) < 40) ? (t % 40) / 4 : (40 - (t % 40)) / 4; // 0..10 nhip
		int a = (((nhip + 18) / 2 + 32) * he) >> 8;                      // phủ ấm
		phuLat(g, 0, 0, Canvas.w, Canvas.h, (a << 24) | 0x00FFD050);
		int at = ((66 + nhip) * he) >> 8;                                // tia xiên
		for (int r = 0; r < 4; r++) {
			int bx = Canvas.w - 10 - r * Canvas.w / 5;
			for (int y = 0; y < Canvas.h; y += 4)
				phuLat(g, bx - y / 2, y, 6 + r * 2, 4, (at << 24) | 0x00FFF2B0);
		}
		g.setColor(0xFFF0A0);                                            // mặt trời góc trên-phải
		g.fillArc(Canvas.w - 14, -14, 28, 28, 0, 360);
	}

	/** Bảng tile nước theo cấp bộ tile của map. */
	private static final short[] NUOC_T = { 8, 9, 10, 11, 12, 58, 60, 61, 62, 64, 65, 66, 67, 68, 69,
			72, 74, 75, 76, 78, 79, 80, 81, 82, 83 };
	private static final short[] NUOC_HANG = { 3, 7, 9, 10, 11, 13, 14, 15, 16, 17, 18 };
	private static final short[] NUOC_THANH = { 4, 22, 24, 25, 26, 28, 29, 30, 31, 32, 33, 50, 52, 53, 54,
			56, 57, 58, 59, 60, 61 };

	private static short[] nuocCuaBo() {
		short lv = Tilemap.lv;
		// Tile level above 200, below 110 and in between each select their own water tile set.
		return lv > 200 ? NUOC_THANH : (lv < 110 ? NUOC_T : NUOC_HANG);
	}

	/** Map không tìm hồ / câu cá. */
	public static final int[] MAP_KHONG_DONG = { 40, 42 };
	public static boolean mapKhongDong(int mapId) {
		for (int i = 0; i < MAP_KHONG_DONG.length; i++)
			if (MAP_KHONG_DONG[i] == mapId) return true;
		return false;
	}

	/** Nhãn ô nước theo BFS 4 hướng; vùng chạm mép map, quá nhỏ hoặc quá 40%
	 *  diện tích thì không coi là hồ. */
	public static int[] nhanHo(boolean[] isW, int w, int hMap) {
		int n = w * hMap;
		int[] lab = new int[n];
		for (int i = 0; i < n; i++) lab[i] = -1;
		byte[] vis = new byte[n];
		int[] qx = new int[n];
		int[] qy = new int[n];
		// A region counts as a lake only with between 6 and toiDa cells; on a 50x40 map toiDa is
		// 2000 * 40 / 100 = 800.
		int id = 0, toiDa = n * HO_TOI_DA_PHAN_TRAM / 100;
		for (int s0 = 0; s0 < n; s0++) {
			if (!isW[s0] || vis[s0] != 0) continue;
			int qd = 0, qc = 0;
			// Each queue holds at most n entries because a cell is marked visited before it is
			// enqueued, so no cell enters twice.
			qx[qc] = s0 % w; qy[qc] = s0 / w; qc++; vis[s0] = 1;
			boolean chamMep = false;
			while (qd < qc) {
				int qxa = qx[qd], qya = qy[qd]; qd++;
				// The edge band is three cells wide: a cell at x or y of 0..2, or at w-3 and
				// above, marks the whole region as touching the edge, even when that cell is not
				// on the map border itself.
				if (qxa <= 2 || qya <= 2 || qxa >= w - 3 || qya >= hMap - 3) chamMep = true;
				int k;
				if (qxa > 0 && isW[k = qya * w + qxa - 1] && vis[k] == 0) {
					vis[k] = 1; qx[qc] = qxa - 1; qy[qc] = qya; qc++;
				}
				if (qxa < w - 1 && isW[k = qya * w + qxa + 1] && vis[k] == 0) {
					vis[k] = 1; qx[qc] = qxa + 1; qy[qc] = qya; qc++;
				}
				if (qya > 0 && isW[k = (qya - 1) * w + qxa] && vis[k] == 0) {
					vis[k] = 1; qx[qc] = qxa; qy[qc] = qya - 1; qc++;
				}
				if (qya < hMap - 1 && isW[k = (qya + 1) * w + qxa] && vis[k] == 0) {
					vis[k] = 1; qx[qc] = qxa; qy[qc] = qya + 1; qc++;
				}
			}
			// Vùng nước chạm mép map không phải hồ.
			if (chamMep || qc < HO_TOI_THIEU || qc > toiDa) continue;
			for (int i = 0; i < qc; i++) lab[qy[i] * w + qx[i]] = id;
			id++;
		}
		return lab;
	}

	/** Điểm câu: ô đi được kề hồ, mỗi hồ lấy tối đa maxMoi điểm rải đều. */
	public static Vector diemCau(int[] lab, boolean[] isG, int w, int hMap, int maxMoi) {
		Vector ung = new Vector(); // [id, x, y]
		int maxId = 0;
		// lab holds -1 for non-lake cells, so maxId is the largest id plus one, or 0 when there
		// are no lakes.
		for (int i = 0; i < lab.length; i++) if (lab[i] + 1 > maxId) maxId = lab[i] + 1;
		// The outer ring of cells is skipped so the four neighbour indices below never leave the
		// array.
		for (int y = 1; y < hMap - 1; y++)
			for (int x = 1; x < w - 1; x++) {
				int i = y * w + x;
				// A walkable cell that is itself lake water is never a fishing spot; with isG null
				// no spot is produced at all.
				if (isG == null || !isG[i] || lab[i] >= 0) continue;
				int[] ke = { i - 1, i + 1, i - w, i + w };
				for (int d = 0; d < 4; d++)
					if (lab[ke[d]] >= 0) {
						ung.addElement(new int[] { lab[ke[d]], x, y });
						// A cell next to several lakes is recorded once, for the first neighbour
						// found in left, right, up, down order.
						break;
					}
			}
		Vector ra = new Vector();
		for (int h = 0; h < maxId; h++) {
			Vector co = new Vector();
			for (int k = 0; k < ung.size(); k++) {
				int[] d = (int[]) ung.elementAt(k);
				if (d[0] == h) co.addElement(d);
			}
			int lay = maxMoi < co.size() ? maxMoi : co.size();
			// Picks lay spots evenly spread over the candidates in scan order; with 10 candidates
			// and lay 4 the indices taken are 0, 2, 5 and 7.
			for (int t = 0; t < lay; t++) ra.addElement(co.elementAt(t * co.size() / lay));
		}
		return ra;
	}

	/** Lưới ô nước từ mảng map + cấp bộ tile. */
	public static boolean[] luoiNuoc(short[] map, int mapId) {
		boolean[] bang = new boolean[256];
		// The tile set is chosen from the value passed as mapId; phanTichHo passes Tilemap.lv
		// here, matching the thresholds in nuocCuaBo.
		short[] t = mapId > 200 ? NUOC_THANH : (mapId < 110 ? NUOC_T : NUOC_HANG);
		for (int i = 0; i < t.length; i++) bang[t[i]] = true;
		boolean[] ca = new boolean[map.length];
		// Values 254 and up, and negative values, are never water, which also keeps the lookup
		// inside the 256-entry table.
		for (int i = 0; i < map.length; i++) ca[i] = map[i] >= 0 && map[i] < 254 && bang[map[i]];
		return ca;
	}

	// Ô đi được: không có cờ chặn 0x2 trong type; không có type thì coi là đi được.
	public static boolean[] luoiDiDuoc(short[] map, int[] type) {
		boolean[] ca = new boolean[map.length];
		for (int i = 0; i < map.length; i++)
			ca[i] = map[i] >= 254 || map[i] < 0 || type == null ? true : (type[i] & 0x2) == 0;
		return ca;
	}

	private static final int HO_TOI_THIEU = 6, HO_TOI_DA_PHAN_TRAM = 40;
	private static final int HO_CACH_MEP = 2;
	private static final int DIEM_MOI_HO = 4;
	private static boolean[] laHo;       // hồ của map tile hiện tại
	private static Vector diemCau = new Vector(); // điểm câu [x, y] theo ô
	private static short[] daTinh;
	private static int mapDiemServer = -1; // map của điểm câu do server gửi; -1 = tự tính

	/** Phân tích hồ và điểm câu khi map tile đổi. */
	private static void phanTichHo() {
		short[] map = Tilemap.map;
		// Analysis is cached by array identity: it reruns only when Tilemap.map refers to a
		// different array, not when its contents change.
		if (map == daTinh) return;
		daTinh = map;
		laHo = null;
		// Đã sang map khác map của điểm câu server → bỏ điểm cũ
		short mapNow = Canvas.gameScr != null ? Canvas.gameScr.map : -2;
		// Server fishing spots survive only while the live map still equals the map they were sent
		// for; otherwise the list is emptied and self-computed spots are used.
		if (mapDiemServer != mapNow) { diemCau = new Vector(); mapDiemServer = -1; }
		// Maps listed in MAP_KHONG_DONG, and a missing map, leave laHo null, so ganHo and oThaPhao
		// report no lake there.
		if (map == null || (Canvas.gameScr != null && mapKhongDong(Canvas.gameScr.map))) return;
		try {
			int w = Tilemap.w, hMap = Tilemap.h;
			int[] lab = nhanHo(luoiNuoc(map, Tilemap.lv), w, hMap);
			boolean[] ho = new boolean[lab.length];
			boolean u = false;
			for (int k = 0; k < ho.length; k++) { ho[k] = lab[k] >= 0; u |= ho[k]; }
			// With no lake cell laHo stays null instead of holding an all-false grid.
			if (!u) return;
			laHo = ho;
			// When the server has sent spots for this map they are kept and only laHo is
			// recomputed.
			if (mapDiemServer < 0) {
				// Self-computed spots take one point per lake; DIEM_MOI_HO is not used here.
				Vector d = diemCau(lab, luoiDiDuoc(map, Tilemap.type), w, hMap, 1);
				Vector r = new Vector();
				for (int k = 0; k < d.size(); k++) {
					int[] dd = (int[]) d.elementAt(k);
					r.addElement(new int[] { dd[1], dd[2] });
				}
				diemCau = r;
			}
		} catch (Throwable e) { laHo = null; }
	}

	public static void datHoThu(boolean[] ho) { daTinh = Tilemap.map; laHo = ho; } // test: ép hồ để thử điểm câu

	public static void datDiemCau(int map, int[] cx, int[] cy) {
		Vector d = new Vector();
		for (int k = 0; cx != null && cy != null && k < cx.length && k < cy.length; k++)
			d.addElement(new int[] { cx[k], cy[k] });
		diemCau = d;
		mapDiemServer = map;
	}

	public static boolean ganHo() {
		if (Canvas.gameScr == null || Canvas.gameScr.mainChar == null) return false;
		phanTichHo();
		// Pixel position divided by 16 gives the tile cell; spots and lake cells count within 2
		// cells on each axis, a 5x5 box.
		int tx = Canvas.gameScr.mainChar.x / 16, ty = Canvas.gameScr.mainChar.y / 16;
		int mapLive = Canvas.gameScr.map; // điểm câu server chỉ dùng khi đúng map hiện tại
		// With server spots active, nearness is judged only against those spots, never against
		// laHo.
		if (mapDiemServer >= 0 && mapDiemServer == mapLive) {
			for (int k = 0; k < diemCau.size(); k++) {
				int[] d = (int[]) diemCau.elementAt(k);
				if (Math.abs(d[0] - tx) <= 2 && Math.abs(d[1] - ty) <= 2) return true;
			}
			return false;
		}
		boolean[] ho = laHo;
		if (ho == null) return false;
		int w = Tilemap.w, hMap = Tilemap.h;
		for (int by = ty - 2; by <= ty + 2; by++)
			for (int bx = tx - 2; bx <= tx + 2; bx++)
				if (bx >= 0 && by >= 0 && bx < w && by < hMap && ho[by * w + bx]) return true;
		return false;
	}

	/** Điểm câu trên bản đồ mini. */
	public static void veDiemCauMini(Graphics g) {
		phanTichHo();
		for (int k = 0; k < diemCau.size(); k++) {
			int[] d = (int[]) diemCau.elementAt(k);
			int x = d[0], y = d[1];
			g.setColor(0xE3350D);
			g.fillRect(x - 1, y - 1, 3, 1);
			g.setColor(0xFFFFFF);
			g.fillRect(x - 1, y, 3, 2);
			g.setColor(0xC08040);
			g.fillRect(x, y - 2, 1, 1);
		}
	}

	/** Ô nước gần nhất trong vùng 5x5 quanh (tx, ty), ưu tiên phía trước mặt. */
	public static int[] oNuocGan(boolean[] ho, int w, int hMap, int tx, int ty, int dir) {
		int[] tot = null;
		if (ho == null) return null;
		int hx = dxHuong(dir), hy = dyHuong(dir);
		int diemTot = Integer.MAX_VALUE;
		for (int y = ty - 2; y <= ty + 2; y++)
			for (int x = tx - 2; x <= tx + 2; x++) {
				if (x < 0 || y < 0 || x >= w || y >= hMap || !ho[y * w + x]) continue;
				int dx = x - tx, dy = y - ty;
				int huong = dx * hx + dy * hy;
				// gần hơn thì tốt hơn; thưởng ô phía trước, phạt ô sau lưng
				int diem = ((dx < 0 ? -dx : dx) + (dy < 0 ? -dy : dy)) * 4 - (huong > 0 ? 6 : 0) + (huong < 0 ? 6 : 0);
				// Strict less-than keeps the first best cell in top-left to bottom-right scan
				// order on equal scores.
				if (diem < diemTot) { tot = new int[] { x, y }; diemTot = diem; }
			}
		return tot;
	}

	static int[] oThaPhao() {
		GameScr gameScr = Canvas.gameScr;
		if (gameScr == null || gameScr.mainChar == null) return null;
		phanTichHo();
		return oNuocGan(laHo, Tilemap.w, Tilemap.h, gameScr.mainChar.x / 16, gameScr.mainChar.y / 16,
				gameScr.mainChar.dir);
	}

	public static boolean coCho() {
		return ganHo() && oThaPhao() != null;
	}

	public static boolean thuCau() {
		if (coCho() && batDauCau()) return true;
		ThongBao.hien(BAO_XA_NUOC, 2);
		return false;
	}

	/** Quăng phao về ô nước gần nhất, quay mặt nhân vật về phía đó. */
	public static boolean batDauCau() {
		GameScr gameScr = Canvas.gameScr;
		if (gameScr == null || gameScr.mainChar == null) return false;
		int[] o = oThaPhao();
		if (o == null) return false;
		int tx = gameScr.mainChar.x / 16, ty = gameScr.mainChar.y / 16;
		// The character is turned to face the float cell; a zero offset keeps the current
		// direction.
		cauDir = huongVe(o[0] - tx, o[1] - ty, gameScr.mainChar.dir);
		gameScr.mainChar.dir = (short) cauDir;
		phaoX = o[0] * 16 + 8;
		// Float is placed at the cell centre horizontally and slightly below centre vertically, in
		// pixels.
		phaoY = o[1] * 16 + 10;
		cauLuc = System.currentTimeMillis();
		canLuc = -1;
		keoLuc = -1;
		daKeo = false;
		cauX = gameScr.mainChar.x;
		cauY = gameScr.mainChar.y;
		choBao = null;
		return true;
	}

	public static boolean laNhacCau(String t) {
		return t != null && t.startsWith("Cá cắn câu");
	}

	public static boolean dangCau() {
		return cauLuc >= 0;
	}

	public static boolean dangCan() {
		return cauLuc >= 0 && canLuc >= 0 && keoLuc < 0;
	}

	public static boolean daKeo() {
		return daKeo;
	}

	/** Đánh dấu đã kéo cần; true nếu lần này được phép gửi. */
	public static boolean keoCan() {
		// Allows only one reel-in per cast and none once reel-in is scheduled.
		if (cauLuc >= 0 && !daKeo && keoLuc < 0) {
			daKeo = true;
			return true;
		}
		return false;
	}

	// ---------- câu cá ----------
	static final int TAM_CAU = 2;         // tầm câu (ô)
	static final int MS_KEO = 500;        // thời gian kéo phao về
	static final int MS_QUANG = 600;      // thời gian quăng phao
	static final int MS_HET_CAN = 6000;   // cá cắn mà không kéo quá lâu -> mất cá
	static final int MS_HET_CHO = 30000;  // chờ quá lâu chưa có cá cắn -> thu cần
	private static int cauX, cauY, cauDir;  // chỗ đứng câu: chạy xa là kết thúc
	private static int phaoX, phaoY;        // phao trong nước
	private static boolean daKeo;           // đã kéo cần
	private static String choBao;           // dòng báo kết quả đang chờ hiện khi xong
	private static int[] mocX, mocY;        // mốc đua (toạ độ ô)
	private static int mocKe;               // mốc kế tiếp

	private static long cauLuc = -1, canLuc = -1, keoLuc = -1; // moc thoi gian

	private static void ketThucCau() { // xong câu: hiện dòng báo đang chờ nếu có
		String bao = choBao;
		cauLuc = -1; canLuc = -1; keoLuc = -1; daKeo = false; choBao = null;
		if (bao != null) {
			ThongBao.xongCau(bao);
		}
	}

	private static void thuCan() { // thu cần, không báo
		cauLuc = -1; canLuc = -1; keoLuc = -1; daKeo = false; choBao = null;
	}

	public static boolean chanThongBao(String t) { // true = đã xử lý thông báo câu cá
		if (t == null) return false;
		docMoc(t);
		long quanhGio = System.currentTimeMillis();
		if (t.startsWith("Cá cắn câu")) {
			// A bite notice with no cast in progress starts one; if no water is near, the notice
			// is passed through unhandled.
			if (cauLuc < 0 && !batDauCau()) return false;
			// The bite is never timed before the cast animation ends, so canLuc is at least cauLuc
			// + MS_QUANG.
			if (canLuc < 0) { canLuc = Math.max(quanhGio, cauLuc + MS_QUANG); } // chờ quăng xong
			ThongBao.hien(t, 2); return true;
		}
		if (t.startsWith("Câu được")) { if (cauLuc < 0) batDauCau(); choBao = t;
			// A catch with no recorded bite schedules the reel-in 900 ms after the cast lands;
			// with a bite already shown it reels in now. The result text is held in choBao and
			// shown by ketThucCau once the float is back.
			if (cauLuc >= 0) { if (canLuc < 0) { canLuc = Math.max(quanhGio, cauLuc + MS_QUANG); keoLuc = canLuc + 900; } else keoLuc = quanhGio; return true; } choBao = null; return false; }
		// These failure notices end the cast silently, and only while a cast is active; they still
		// return false so the caller shows them.
		if (cauLuc >= 0 && (t.startsWith("Không câu được")
				|| t.indexOf("thoát mất") >= 0
				|| t.startsWith("Chỉ có thể câu")
				|| t.indexOf("thả câu tiếp") >= 0 || t.indexOf("mép nước") >= 0
				|| t.indexOf("thể lực") >= 0
				|| t.indexOf("mồi câu") >= 0
				|| t.indexOf("tạm thời") >= 0)) thuCan();
		return false;
	}

	public static void docThongBaoChay(String t) {
		if (t != null) docMoc(t);
	}

	private static void veCau(Graphics g) {
		if (cauLuc < 0) return;
		GameScr gameScr = Canvas.gameScr;
		long quanhGio = System.currentTimeMillis(), elaps = quanhGio - cauLuc;
		// No bite within MS_HET_CHO, or a bite not reeled within MS_HET_CAN, drops the cast
		// without showing the pending result.
		if ((canLuc < 0 && elaps > MS_HET_CHO)
				|| (canLuc >= 0 && keoLuc < 0 && quanhGio - canLuc > MS_HET_CAN)) {
			thuCan(); return;            // hết giờ: mất cá
		}
		// Moving more than 24 pixels from where the cast began ends fishing and shows any pending
		// result.
		if (Math.abs(gameScr.mainChar.x - cauX) > 24 || Math.abs(gameScr.mainChar.y - cauY) > 24) { ketThucCau(); return; }
		// đầu cần câu
		int fr = dxHuong(cauDir), fpx = gameScr.mainChar.x + (fr != 0 ? fr * 10 : (phaoX >= gameScr.mainChar.x ? 8 : -8)), fpy = gameScr.mainChar.y - 26;
		int px, py;                      // phao (trong nước)
		int trang;
		// quay stays -1 until the bite time is reached, so a bite scheduled in the future still
		// draws as waiting.
		long quay = canLuc >= 0 && quanhGio >= canLuc ? quanhGio - canLuc : -1; // thoi gian tu luc ca can
		if (elaps < MS_QUANG) {          // quăng: phao bay ra mặt nước
			int k = (int) elaps;
			px = fpx + (phaoX - fpx) * k / MS_QUANG;
			// The subtracted term is a parabola peaking at 18 pixels mid-flight: at k = 300, 300 *
			// 300 * 18 / 90000 = 18.
			py = fpy + (phaoY - fpy) * k / MS_QUANG - (int) ((long) k * (MS_QUANG - k) * 18 / ((long) MS_QUANG * MS_QUANG / 4));
			trang = 0;
		} else if (keoLuc >= 0 && quanhGio >= keoLuc) {
			long t = quanhGio - keoLuc;
			if (t >= MS_KEO) { ketThucCau(); return; }
			px = phaoX + (int) ((fpx - phaoX) * t / MS_KEO);
			py = phaoY + (int) ((fpy - phaoY) * t / MS_KEO);
			trang = 3;
		} else if (quay < 0) {           // chờ cá
			px = phaoX; py = phaoY + (int) (quanhGio / 300 % 2);
			trang = 1;
		} else {                         // cá cắn: phao rung
			px = phaoX + (int) (quanhGio / 50 % 2);
			py = phaoY + (quay < 400 ? (quay / 100 % 2 == 0 ? 3 : 1) : 2);
			trang = 2;
		}
		int mx = gameScr.mainChar.x + (fr != 0 ? fr * 2 : (fpx > gameScr.mainChar.x ? 3 : -3));
		g.setColor(0x7A4A22); // cần câu
		g.drawLine(mx, gameScr.mainChar.y - 14, fpx, fpy);
		g.setColor(0x9C6430);
		g.drawLine(mx + 1, gameScr.mainChar.y - 14, fpx + 1, fpy);
		g.setColor(0xE8EEF4); // dây
		g.drawLine(fpx, fpy, px, py);
		if (trang >= 1 && trang <= 2) { // sóng vòng quanh phao
			int rs = 3 + (int) (quanhGio / 120 % 8);
			g.setColor(trang == 2 ? 0xFFFFFF : 0xBFE4FF);
			g.drawArc(px - rs, py - rs / 3 + 2, rs * 2, rs * 2 / 3 + 1, 0, 360);
			if (trang == 2) // bắn nước khi cá cắn
				for (int k = 0; k < 5; k++) {
				// Splash drops rise up to 8 pixels above the float, each column at its own speed.
				int yk = py - 2 - (int) ((quay / 50 * (k % 3 + 2)) % 9);
				g.setColor(0xDFF3FF);
				g.fillRect(px - 6 + k * 3, yk, 2, 2);
			}
		}
		g.setColor(0x1E2A44); // phao: viền, thân trắng, nửa trên đỏ
		g.fillArc(px - 3, py - 4, 7, 7, 0, 360);
		g.setColor(0xFFFFFF);
		g.fillArc(px - 2, py - 3, 5, 5, 0, 360);
		g.setColor(0xE3350D);
		g.fillArc(px - 2, py - 3, 5, 3, 0, 180);
		if (trang == 2 && !daKeo) {  // dấu chấm than trên đầu: nhắc kéo cần
			int cy2 = gameScr.mainChar.y - gameScr.mainChar.height;
			GiaoDien.khoi(g, gameScr.mainChar.x - 5, cy2 - 22, 11, 14, 4, 0x26323C);
			GiaoDien.khoi(g, gameScr.mainChar.x - 4, cy2 - 21, 9, 12, 3, 0xFFC824);
			g.setColor(0xE8312B); g.fillRect(gameScr.mainChar.x - 1, cy2 - 19, 3, 5);
			g.fillRect(gameScr.mainChar.x - 1, cy2 - 13, 3, 2);
		}
	}

	// Đọc tiếp 1 số nguyên dương từ buc[0]; -1 nếu không có.
	private static int so(String t, int[] buc) {
		int v = 0;
		boolean co = false;
		// Reads only ASCII digits and advances buc[0] past them; no sign is accepted and large
		// values overflow int silently.
		while (buc[0] < t.length() && t.charAt(buc[0]) >= '0' && t.charAt(buc[0]) <= '9') {
			v = v * 10 + (t.charAt(buc[0]) - '0');
			buc[0]++;
			co = true;
		}
		return co ? v : -1;
	}

	// Đọc các cặp "(x,y)" từ vị trí i0 làm danh sách mốc đua.
	private static void docCap(String t, int i0) {
		Vector toado = new Vector();
		int[] buc = new int[] { i0 };
		while (buc[0] < t.length()) {
			int mo = t.indexOf('(', buc[0]);
			if (mo < 0) break;
			buc[0] = mo + 1;
			int x = so(t, buc);
			// A malformed pair is skipped and scanning resumes after its opening parenthesis.
			if (x < 0 || buc[0] >= t.length() || t.charAt(buc[0]) != ',') continue;
			buc[0]++;
			int y = so(t, buc);
			if (y < 0 || buc[0] >= t.length() || t.charAt(buc[0]) != ')') continue;
			toado.addElement(new int[] { x, y });
		}
		// An announcement with no readable pair leaves the previous markers and mocKe untouched.
		if (toado.size() > 0) {
			mocX = new int[toado.size()];
			mocY = new int[toado.size()];
			for (int k = 0; k < toado.size(); k++) {
				int[] t2 = (int[]) toado.elementAt(k);
				mocX[k] = t2[0];
				mocY[k] = t2[1];
			}
			mocKe = 0;
		}
	}

	private static int daoX, daoY;          // ô ước lượng từ máy dò
	private static int daoMap = -1;          // map của dấu máy dò; chỉ vẽ ở đúng map
	private static boolean daoUocLuong;      // toạ độ chỉ là ước lượng theo khoảng cách
	private static long daoLuc;              // lúc cập nhật dấu máy dò

	// Đọc thông báo: mốc đua, qua mốc, kết thúc đua, máy dò và đào.
	private static void docMoc(String t) {
		try {
			int lm = t.indexOf("Mốc:");
			if (lm < 0) lm = t.indexOf("mốc:");
			if (lm < 0) lm = t.indexOf("(toạ độ ô):");
			// Markers are loaded only when a start or registration notice also carries a marker
			// label.
			if (lm >= 0 && (t.indexOf("XUẤT PHÁT") >= 0 || t.indexOf("Xuất phát") >= 0
					|| t.indexOf("đăng ký đua") >= 0)) { docCap(t, lm); return; }
			int qm = t.indexOf("Qua mốc ");
			// A passed-marker number becomes the next marker index directly, with no range check;
			// an index at or past the end draws every marker grey and disables the arrow to
			// markers.
			if (qm >= 0 && mocX != null) { int[] bu = new int[] { qm + 8 }; int k = so(t, bu); if (k >= 0) { mocKe = k; return; } }
			else if (t.indexOf("Về đích") < 0 && t.indexOf("Kết quả Đua") < 0
					&& t.indexOf("hôm nay huỷ") < 0) {
				int md = t.indexOf("Máy dò rung");
				if (md >= 0) {
					GameScr gameScr = Canvas.gameScr;
					int cx = gameScr.mainChar.x / 16, cy = gameScr.mainChar.y / 16, k = t.indexOf("khoảng ", md);
					int n = k >= 0 ? so(t, new int[] { k + 7 }) : 0, dx = 0, dyy = 0;
					if (t.indexOf("Đông", md) >= 0) dx = 1; else if (t.indexOf("Tây", md) >= 0) dx = -1;   // x tăng = đông
					if (t.indexOf("Nam", md) >= 0) dyy = 1; else if (t.indexOf("Bắc", md) >= 0) dyy = -1;  // y tăng = nam
					// A missing number gives 0 and a missing "khoảng " also gives 0, so the mark
					// sits on the player's cell and is not flagged as estimated.
					if (n < 0) n = 0;
					// Diagonal distance is split across both axes, the larger half going
					// north-south: for a distance of 5 the mark moves 2 cells east or west and 3
					// north or south.
					if (dx != 0 && dyy != 0) { cx += dx * (n / 2); cy += dyy * (n - n / 2); }        // hướng chéo: chia khoảng cho 2 trục
					else { cx += dx * n; cy += dyy * n; }
					daoX = cx; daoY = cy; daoMap = gameScr.map; daoUocLuong = n > 0; daoLuc = System.currentTimeMillis();
					return;
				}
				// Digging something clears the detector mark on every map.
				if (t.indexOf("Đào được") >= 0 || t.indexOf("đào hết") >= 0) { daoMap = -1; return; }
			} else {
				mocX = null; mocY = null;
			}
		} catch (Throwable e) {
		}
	}

	// Cờ mốc đua: cán, lá cờ và số thứ tự; vòng sáng ở mốc kế tiếp.
	private static void co(Graphics g, int tx, int ty, int so, boolean ke, boolean qua) {
		g.setColor(0x26323C);              // cán
		g.fillRect(tx, ty - 22, 2, 22);
		int vai = qua ? 0x8A93A3 : (ke ? 0xFFC824 : 0xE8312B); // vàng = mốc kế, xám = đã qua
		g.setColor(0x26323C);              // viền cờ
		g.fillTriangle(tx + 2, ty - 23, tx + 2, ty - 11, tx + 15, ty - 17);
		g.setColor(vai);
		g.fillTriangle(tx + 2, ty - 21, tx + 2, ty - 13, tx + 12, ty - 17);
		Font.smallFont.drawString(g, String.valueOf(so), tx + 5, ty - 20, 0); // số mốc
		if (ke) {                          // vòng sáng ở mốc kế tiếp
			int lon = 6 + (Canvas.gameTick % 16 / 2);
			g.setColor(0xFFC824);
			g.drawArc(tx - lon, ty - lon / 2, lon * 2, lon, 0, 360);
		}
	}
	private static void veMoc(Graphics g) {
		// Race markers are drawn only on map 18; their pixel position is the cell centre
		// horizontally, near the bottom vertically.
		if (mocX != null && Canvas.gameScr.map == 18)
			for (int k = 0; k < mocX.length; k++) co(g, mocX[k] * 16 + 8, mocY[k] * 16 + 14, k + 1, k == mocKe, k < mocKe);
		// Dấu máy dò: hết hạn sau 180s; "?" khi chỉ là ước lượng.
		if (daoMap >= 0 && daoMap == Canvas.gameScr.map) {
			// The mark expires 180000 ms after the last detector reading and is then cleared.
			if (System.currentTimeMillis() - daoLuc > 180000L) { daoMap = -1; return; }
			int bx = daoX * 16, by = daoY * 16;
			int vong = 10 + (Canvas.gameTick % 20 / 2); // vòng nhấp nháy
			g.setColor(0x7A4A22);
			g.drawArc(bx + 8 - vong, by + 8 - vong / 2, vong * 2, vong, 0, 360);
			g.setColor(0xFFC824);
			g.drawArc(bx, by + 4, 16, 8, 0, 360);
			g.setColor(0x26323C);
			g.drawLine(bx + 4, by + 6, bx + 12, by + 10);
			g.drawLine(bx + 4, by + 10, bx + 12, by + 6);
			if (daoUocLuong) Font.smallFont.drawString(g, "?", bx + 15, by - 4, 0);
		}
	}

	// Mũi tên ở rìa màn hình chỉ về mốc kế tiếp hoặc dấu máy dò khi chúng ngoài màn.
	private static void veMuiTen(Graphics g) {
		int mx = -1, my = -1; // mục tiêu
		if (mocX != null && Canvas.gameScr.map == 18 && mocKe < mocX.length) {
			mx = mocX[mocKe] * 16 + 8; my = mocY[mocKe] * 16 + 8;
		} else if (daoMap >= 0 && daoMap == Canvas.gameScr.map) { mx = daoX * 16 + 8; my = daoY * 16 + 8; }
		if (mx < 0) return;
		int sx = mx - GameScr.cmx, sy = my - GameScr.cmy;
		// Targets inside the screen, minus 8 pixels at the sides, 30 at the top and 62 at the
		// bottom, get no arrow.
		int hw = GameScr.gsw / 2, hh = GameScr.gsh / 2; // vùng thế giới đang thấy (đã phóng to)
		if (sx >= 8 && sx < GameScr.gsw - 8 && sy >= 30 && sy < GameScr.gsh - 62) return; // đang trong màn
		int dx = sx - hw, dy = sy - hh, ax = dx < 0 ? -dx : dx, ay = dy < 0 ? -dy : dy;
		int rx = hw - 14, ry = hh - 62; // khung rìa
		int px, py;
		// Projects the offset from screen centre onto a box of half-size rx by ry, picking the
		// side the ray hits first; the zero guards avoid dividing by zero when the offset is
		// straight along an axis.
		if (ax * ry > ay * rx) { px = hw + (dx > 0 ? rx : -rx); py = hh + rx * dy / (ax == 0 ? 1 : ax); }
		else { py = hh + (dy > 0 ? ry : -ry); px = hw + ry * dx / (ay == 0 ? 1 : ay); }
		Canvas.resetTrans(g);
		GiaoDien.khoi(g, px - 7, py - 7, 14, 14, 7, 0x26323C);
		GiaoDien.khoi(g, px - 6, py - 6, 12, 12, 6, mocX != null && Canvas.gameScr.map == 18 ? 0xFFC824 : 0xC08040);
		g.setColor(0x26323C); // tam giác chỉ hướng
		int sdx = dx == 0 ? 0 : (dx > 0 ? 1 : -1), sdy = dy == 0 ? 0 : (dy > 0 ? 1 : -1);
		int ux, uy, shX, shY, fx, fy;
		// The pointer snaps to 8 directions: horizontal when one axis is more than twice the
		// other, otherwise diagonal.
		if (ax > ay * 2) { ux = sdx; uy = 0; }          // gần ngang
		else if (ay > ax * 2) { ux = 0; uy = sdy; }     // gần dọc
		else { ux = sdx; uy = sdy; }                     // chéo
		shX = -uy; shY = ux; fx = px + ux * 5; fy = py + uy * 5;
		g.fillTriangle(fx, fy, px - shX * 4 - ux * 2, py - shY * 4 - uy * 2, px + shX * 4 - ux * 2, py + shY * 4 - uy * 2);
	}

	// Bản đồ mini: điểm câu, mốc đua và dấu máy dò.
	public static void veMini(Graphics g) {
		// The minimap draws cell coordinates directly as pixels, one pixel per cell.
		if (Canvas.gameScr == null) return;
		try { veDiemCauMini(g); } catch (Throwable e) { }
		if (mocX != null && Canvas.gameScr.map == 18)
			for (int k = 0; k < mocX.length; k++) {
				g.setColor(0x26323C);
				g.fillRect(mocX[k] - 2, mocY[k] - 2, 5, 5);
				g.setColor(k == mocKe ? 0xFFC824 : (k < mocKe ? 0x8A93A3 : 0xE8312B));
				g.fillRect(mocX[k] - 1, mocY[k] - 1, 3, 3);
			}
		if (daoMap >= 0 && daoMap == Canvas.gameScr.map
				&& Canvas.gameTick % 10 < 7) { // dấu máy dò nhấp nháy
			g.setColor(0x7A4A22);
			g.fillRect(daoX - 2, daoY - 2, 5, 5);
			g.setColor(0xFFC824);
			g.fillRect(daoX - 1, daoY - 1, 3, 3);
		}
	}

	/** Vẽ trong toạ độ thế giới: mốc, câu cá, rồi mũi tên chỉ hướng. */
	public static void veTheGioi(Graphics g) {
		GameScr gameScr = Canvas.gameScr;
		if (gameScr == null || gameScr.mainChar == null) return;
		try {
			Canvas.resetTrans(g);
			// World drawing is shifted by the camera; veMuiTen resets the translation itself
			// before drawing in screen space.
			g.translate(-GameScr.cmx, -GameScr.cmy);
			veMoc(g);
			veCau(g);
			veMuiTen(g);
		} catch (Throwable e) {
		}
		Canvas.resetTrans(g);
	}

	// ---------- danh hiệu ----------
	public static final int DANH_HIEU_TU = 9600; // id danh hiệu đầu tiên
	public static final String[] DANH_HIEU = { "Nhiếp ảnh tập sự",
			"Thợ săn khoảnh khắc", "Nhà sinh thái học",
			"Huyền thoại ống kính", "Ngư phủ bậc thầy",
			"Nhà khảo cổ", "Đầu bếp Poké", "Dược sư",
			"Nhà vườn xanh", "Nhà nhân giống", "Thợ săn shiny",
			"Vua tốc độ", "Thánh đố Pokémon",
			"Nhà vô địch giải tuần", "Nhà thám hiểm vùng",
			"Bạn của muôn loài" };
	private static final byte[] HINH_DH = { 15, 15, 10, 15, 21, 20, 2, 18, 10, 16, 15, 14, 24, 12, 4, 16 };
	private static final byte[] HE_DH = { 0, 0, 4, 10, 2, 8, 1, 7, 4, 17, 3, 9, 10, 6, 14, 17 };

	public static boolean laDanhHieu(int id) {
		// Valid ids are 9600 up to 9600 + 15, one per entry of DANH_HIEU.
		return id >= DANH_HIEU_TU && id < DANH_HIEU.length + DANH_HIEU_TU;
	}

	/** Chỉ số danh hiệu đầu tiên trong danh sách id; -1 nếu không có. */
	public static int danhHieuCua(short[] ids) {
		if (ids == null) return -1;
		for (int i = 0; i < ids.length; i++)
			if (laDanhHieu(ids[i])) return ids[i] - DANH_HIEU_TU;
		return -1;
	}

	/** Khung danh hiệu căn giữa tại x, đáy tại y: nền màu hệ, hình và tên. */
	public static void veDanhHieu(Graphics g, int x, int y, int dh) {
		if (dh < 0 || dh >= DANH_HIEU.length) return;
		Font f = Font.arialFontW;
		String ten = DANH_HIEU[dh];
		int tw = f.getWidth(ten);
		int bw = tw + 22;
		int bx = x - bw / 2;
		int mau = KieuO.mauHe(HE_DH[dh]);
		GiaoDien.khoi(g, bx, y - 15, bw, 15, 7, 0x26323C);
		GiaoDien.khoiDoc(g, bx + 1, y - 14, tw + 20, 13, 6, GiaoDien.pha(mau, 0, 1, 3),
				GiaoDien.pha(mau, 0, 3, 5));
		g.setColor(GiaoDien.pha(mau, 0xFFFFFF, 1, 2));
		g.fillRect(bx + 6, y - 13, tw + 10, 1);
		Image hinh = KieuO.anhHinh(HINH_DH[dh], 1);
		if (hinh != null) g.drawImage(hinh, bx + 9, y - 8, 3);
		f.drawString(g, ten, bx + 17, y - 14, 0);
	}

	/** Độ đậm phủ đêm theo giờ; giờ chuyển (5h, 6h, 18h, 19h) nhạt hơn. */
	static int alphaDem(int h) {
		// Night alpha by hour: 6 and 18 give 56, 7..17 give 0, 5 and 19 give 96, and 20..4 give
		// 128, so 22h gives 128.
		if (h == 18 || h == 6) return 56;
		if (h < 19 && h >= 6) return 0;
		if (h == 19 || h == 5) return 96;
		return 128;
	}

	private static int dxHuong(int dir) {
		if (dir == 2) return -1;
		if (dir == 3) return 1;
		return 0;
	}

	private static int dyHuong(int dir) {
		if (dir == 1) return -1;
		if (dir == 0) return 1;
		return 0;
	}

	/** Hướng nhìn về vector (dx, dy); giữ hướng cũ khi vector bằng 0. */
	static int huongVe(int dx, int dy, int cu) {
		if (dx == 0 && dy == 0) return cu;
		if ((dx < 0 ? -dx : dx) >= (dy < 0 ? -dy : dy)) return dx < 0 ? 2 : 3;
		return dy < 0 ? 1 : 0;
	}
}
