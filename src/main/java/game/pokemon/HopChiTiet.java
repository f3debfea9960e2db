package game.pokemon;

import game.model.Command;
import game.render.Canvas;
import game.render.Res;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * <b>Hộp chi tiết</b> - hộp bật ra hiển thị mô tả: dòng đầu là tiêu đề, các dòng sau là
 * nội dung hoặc dòng giá. Chữ số đầu mỗi dòng (nếu có) là kiểu màu của dòng đó.
 */
public final class HopChiTiet {
	private HopChiTiet() {
	}

	/** Đây có phải nút-khối CÓ ẢNH (lớp con của {@link game.model.Command}) không. */
	public static boolean coHinh(Object phan) {
		// Only Command subclasses count as having an image. The check compares the exact runtime
		// class against a plain Command built once, so a plain Command gives false.
		return phan instanceof Command && phan.getClass() != LENH_THUONG;
	}

	/** Các dòng được phép nối vào đoạn trước (xem {@link #ghiNoi}). */
	private static final Hashtable NOI = new Hashtable();

	/** Lớp của {@link Command} thường, để phân biệt với nút-khối có ảnh. */
	private static final Class LENH_THUONG = new Command("", null).getClass();

	/** Chuỗi đã tách lần gần nhất, để khỏi tách lại mỗi khung. */
	private static String daTach;

	/** Các đoạn nội dung, tách theo dòng. */
	private static String[] doan = new String[0];
	/** Kiểu màu của mỗi đoạn, song song với {@link #doan}. */
	private static int[] mauDoan = new int[0];
	/** Màu chữ theo kiểu 1..5. */
	private static final int[] MAU_DONG = {0, 0x48D058, 0x3FA0F0, 0xC060F0, 0xFFCB05, 0xF04830};

	/** Khung hộp lần vẽ gần nhất: x, y, rộng, cao. */
	public static final int[] VUA = new int[4];
	/** Vùng các dòng chữ đã vẽ: x, y, rộng, cao. */
	public static final int[][] CHU = new int[80][4];
	/** Vùng các nút đã vẽ: x, y, rộng, cao. */
	public static final int[][] NUT = new int[4][4];
	public static int soChu, soNut;
	/** Kéo thanh cuộn: vị trí, chiều cao, cỡ con trượt và giới hạn cuộn. */
	public static boolean keoNum; static int thX, thY, thH, thN, thLim, numDau, pyNumDau;

	/** Số lần đã vẽ hộp. */
	public static int demVe;

	/** Vẽ hộp. Trả {@code x, y, rộng, cao, giới hạn cuộn}. */
	public static int[] ve(Graphics m, String dinhDang, byte[] goc, Command b1, Command b2, Command b3, Command b4, int thu) {
		Canvas.resetTrans(m);
		tach(dinhDang);
		soChu = 0; soNut = 0;
		demVe++;
		final boolean s = ChuDe.dt();
		final int roi = 10;
		final int rongMan = Bang.phai() - Bang.trai();
		/** Chiều rộng: 80% bề ngang bảng, có chặn trên và dưới. */
		final int rong = Math.max(Math.min(rongMan * 80 / 100, s ? 340 : 300), Math.min(rongMan, 200));
		/** Ô ảnh cạnh tiêu đề, chỉ có khi có b1. */
		final int biT = b1 != null ? (s ? 34 : 28) : 0;

		final String tieuDe = doan.length > 0 ? doan[0] : "";
		final int rongT = rong - 2 * roi;
		final String[] dong0 = ChuDe.ngat(tieuDe, 0, rongT - (biT > 0 ? biT + 8 : 0), 3);
		final int cT = ChuDe.cao(0) + 1;
		final int caoTieu = Math.max(biT, dong0.length * cT);
		final int sauTieu = caoTieu + 16;
		final int cao4 = ChuDe.cao(2) + 2;
		final int CAO_DONG = Math.max(cao4, 18), CAO_DOAN = cao4;
		/** Hàng ngọc (nếu có) nằm đầu vùng nội dung. */
		final int caoNgoc = goc != null && goc.length > 0 ? 22 : 0;

		final Vector noi = new Vector();
		int caoThu = caoNgoc;
		for (int i = 1; i < doan.length; i++) {
			int kieuMau = mauDoan[i];
			Object di = gia(doan[i]);
			if (di != null) { noi.addElement(di); caoThu += CAO_DONG; }
			else {
				String[] hang = ChuDe.ngat(doan[i], 2, rongT, 40);
				noi.addElement(new Object[] { hang, new Integer(mau(kieuMau)) });
				caoThu += hang.length * CAO_DOAN;
			}
		}

		/** Các nút có chữ, bỏ trùng. */
		final Command[] nut = new Command[3]; int soN = 0;
		// Buttons are taken in order b4, b3, b2; b1 is only the title image. Duplicates are by
		// reference, and buttons without a caption are skipped.
		for (Command b : new Command[] { b4, b3, b2 }) if (b != null && b.caption != null && b.caption.length() > 0) {
			boolean trung = false;
			for (int i = 0; i < soN; i++) trung |= nut[i] == b;
			if (!trung) nut[soN++] = b;
		}
		final int caoNut = s ? 32 : 26;
		final int khuN = soN > 0 ? caoNut + 16 : 10;
		/** Hộp không cao quá giới hạn của bảng; phần nội dung thừa thì cuộn. */
		final int CAO_TOI_TA = Bang.caoTamToiDa();
		final int phan0 = caoTieu + 23;
		int caoT = phan0 + caoThu + khuN;
		final int biB;
		if (caoT > CAO_TOI_TA) {
			// When the box is too tall, the visible content height shrinks by the overflow but
			// stays at least one paragraph line high. So the box may still exceed CAO_TOI_TA on
			// very small boards.
			biB = Math.max(CAO_DOAN, caoThu - (caoT - CAO_TOI_TA));
			caoT = phan0 + biB + khuN;
		} else {
			biB = caoThu;
		}
		final int cuon = Math.max(0, caoThu - biB);
		// The incoming scroll offset is clamped into 0..cuon, so a stale offset from longer
		// content cannot scroll past the end.
		thu = Math.min(thu, cuon); thu = Math.max(thu, 0);

		final int h = caoT, x = Bang.trai() + (rongMan - rong) / 2, y = Bang.tren() + (Bang.duoi() - Bang.tren() - h) / 2;
		VUA[0] = x; VUA[1] = y; VUA[2] = rong; VUA[3] = h;

		ChuDe.phuMan(m);
		Bang.the(m, x, y, rong, h);
		/** Dòng đầu có kiểu thì tiêu đề và dải trên mang màu độ hiếm của kiểu ấy. */
		final int mauHiem = doan.length > 0 && mauDoan[0] > 0 ? KieuO.mauHiem(mauDoan[0]) : -1;
		final int bt = mauHiem >= 0 ? mauHiem : 0x3A2412;

		final int tenX = x + roi;
		GiaoDien.khoi(m, tenX, y + 3, rongT, 3, 1, mauHiem < 0 ? 0xE8861E : mauHiem);
		if (biT > 0) {
			int cx = tenX + biT / 2, cy = y + roi + caoTieu / 2;
			GiaoDien.khoi(m, cx - biT / 2, cy - biT / 2, biT, biT, 10, 0xE2C994);
			// Errors while painting the image are swallowed. The transform is reset afterwards in
			// any case, because paint may leave it translated.
			try { b1.paint(m, cx, cy); } catch (Throwable e) {}
			Canvas.resetTrans(m);
		}
		int y2 = y + roi + (caoTieu - dong0.length * cT) / 2;
		int tenT = tenX + (biT > 0 ? biT + 8 : 0);
		for (int i = 0; i < dong0.length; i++) {
			ChuDe.chu(m, dong0[i], tenT, y2, 0, bt, 0);
			ghiChu(tenT, y2, ChuDe.rong(dong0[i], 0), cT);
			y2 += cT;
		}
		int duongKe = y + sauTieu;
		m.setColor(0xC9A46A); m.fillRect(tenX, duongKe, rongT, 1);

		/** Vùng nội dung: cắt theo khung, dịch theo vị trí cuộn. */
		int topND = duongKe + 7;
		m.setClip(x + 1, topND, rong - 2, biB);
		int dong = topND - thu;
		if (caoNgoc > 0) {
			for (int i = 0; i < goc.length; i++) {
				int gx = x + 19 + i * 22;
				GiaoDien.khoi(m, gx - 9, dong + 1, 18, 18, 9, 0xC9A46A);
				byte ngoc = goc[i];
				if (ngoc != -1) Res.paintGem(m, ngoc, gx, dong + 10);
			}
			dong += caoNgoc;
		}
		for (int i = 0; i < noi.size(); i++) {
			Object[] phan = (Object[]) noi.elementAt(i);
			if (phan[0] instanceof String) {
				/** Dòng giá: nhãn, biểu tượng tiền, số tiền. */
				String nhan = (String) phan[0];
				int tien = ((Integer) phan[1]).intValue();
				String can = (String) phan[2];
				int trang = s ? 16 : 14;
				ChuDe.chu(m, nhan, tenX, dong + (CAO_DONG - ChuDe.cao(1)) / 2, 1, 0x7A5634, 0);
				int bePhai = ChuDe.rong(nhan, 1) + 5;
				TienTe.ve(m, tien, tenX + bePhai, dong + (CAO_DONG - trang) / 2, trang);
				bePhai += TienTe.rong(trang) + 3;
				ChuDe.chu(m, can, tenX + bePhai, dong + (CAO_DONG - ChuDe.cao(4)) / 2, 4, 0x3A2412, 0);
				int rT = bePhai + ChuDe.rong(can, 4);
				int day = dong + CAO_DONG;
				// The hit area for a price row is clipped to the content frame, so rows scrolled
				// partly out register only their visible part.
				if (day > topND) {
					int dayKhung = topND + biB;
					if (dong < dayKhung) ghiChu(tenX, Math.max(dong, topND), rT, Math.min(day, dayKhung) - Math.max(dong, topND));
				}
				dong = day;
			} else {
				String[] hang = (String[]) phan[0];
				int mau = ((Integer) phan[1]).intValue();
				for (int l = 0; l < hang.length; l++) {
					int d = dong;
					dong += CAO_DOAN;
					/** Chỉ vẽ dòng còn nằm trong khung. */
					if (dong <= topND || d >= topND + biB) continue;
					ChuDe.chu(m, hang[l], tenX, d + 1, 2, mau, 0);
					ghiChu(tenX, Math.max(d, topND), ChuDe.rong(hang[l], 2), Math.min(dong, topND + biB) - Math.max(d, topND));
				}
			}
		}
		Canvas.resetTrans(m);
		/** Thanh cuộn khi nội dung dài hơn khung. */
		thH = 0;
		if (cuon > 0) {
			// The thumb length is proportional to visible/total content, with a minimum of 10.
			// Example: 100 visible of 400 gives 25. Max(1, …) guards against dividing by zero.
			int keoC = Math.max(10, biB * biB / Math.max(1, caoThu));
			// The thumb top moves linearly from topND at thu = 0 down to topND + biB - keoC at thu
			// = cuon.
			int keoY = topND + (biB - keoC) * thu / Math.max(1, cuon);
			int cX = x + rong - 5;
			GiaoDien.khoi(m, cX, keoY, 3, keoC, 1, 0xA88A66);
			thX = cX; thY = topND; thH = biB; thN = Math.min(keoC, biB); thLim = cuon;
		}

		if (soN > 0) {
			/** Hàng nút ở đáy hộp, có kẻ ngăn phía trên. */
			int yB = y + h - roi - caoNut;
			m.setColor(0xC9A46A); m.fillRect(tenX, yB - 6, rongT, 1);
			// Button width is shared evenly after 8-pixel gaps, capped at 150 or 130.
			int rN = Math.min((rongT - (soN - 1) * 8) / soN, s ? 150 : 130);
			int begin = x + (rong - (rN * soN + (soN - 1) * 8)) / 2;
			for (int i = 0; i < soN; i++) {
				// With several buttons, only the last one drawn (the first non-empty of b2, b3, b4
				// in reverse) gets style 1; all others get style 4.
				int kieu = soN == 1 ? 4 : (i == soN - 1 && soN > 1 ? 1 : 4);
				Bang.nut(m, begin, yB, rN, caoNut, nut[i].caption, kieu, nut[i], "ct-nut-" + i);
				// At most three buttons exist, so the four NUT slots never fill; the bound only
				// guards the array.
				if (soNut < NUT.length) { NUT[soNut][0] = begin; NUT[soNut][1] = yB; NUT[soNut][2] = rN; NUT[soNut][3] = caoNut; soNut++; }
				begin += rN + 8;
			}
		}
		return new int[] { x, y, rong, h, cuon };
	}

	/** Tách dòng giá dạng "Giá...: số tên-tiền". Trả {@code {nhãn, loại tiền, số}} hoặc null. */
	static Object[] gia(String noi) {
		int pCach = noi.indexOf(": ");
		// Only lines starting with "Giá" and containing ": " are price rows.
		if (pCach < 0 || !noi.startsWith("Giá")) return null;
		String tt = noi.substring(pCach + 2).trim();
		/** Chọn tên tiền dài nhất khớp với đuôi chuỗi. */
		int loai = -1, dai = 0;
		for (int i = 0; i < 5; i++) { String ten = TienTe.ten(i);
			// The longest currency name that ends the text after a space wins, so a name that is a
			// suffix of another cannot steal the match.
			if (ten.length() > dai && tt.endsWith(" " + ten)) { dai = ten.length(); loai = i; } }
		if (loai < 0) return null;
		String so = tt.substring(0, tt.length() - dai).trim();
		if (so.length() == 0) return null;
		/** Phần số chỉ gồm chữ số và dấu . , - */
		for (int i = 0; i < so.length(); i++) { char c = so.charAt(i);
			if (!((c >= '0' && c <= '9') || c == '.' || c == ',' || c == '-')) return null; }
		// The returned label keeps the colon; the amount is kept as the original string, not
		// parsed.
		return new Object[] { noi.substring(0, pCach + 1), new Integer(loai), so };
	}

	/** Màu chữ theo kiểu dòng; ngoài 1..5 dùng màu mặc định. */
	static int mau(int f) {
		// Style values outside 1..5, including 0, use the default brown.
		return f > 0 && f < MAU_DONG.length ? GiaoDien.pha(MAU_DONG[f], 0, 2, 5) : 0x3A2412;
	}

	/** Bản sao các đoạn đã tách. */
	public static String[] doanKiem() {
		// A copy is returned so callers cannot alter the cached paragraphs.
		String[] t = new String[doan.length]; System.arraycopy(doan, 0, t, 0, t.length); return t;
	}

	/** Có phải dòng giá không ({@link #gia(String)}). */
	public static boolean laGia(String noi) {
		return gia(noi) != null;
	}

	/** Ghi một dòng được phép nối vào đoạn trước khi tách. */
	public static void ghiNoi(String dong) {
		if (dong == null) return;
		// The join set is capped by wiping it entirely once it passes 600 entries, not by evicting
		// single lines.
		if (NOI.size() > 600) NOI.clear();
		NOI.put(dong.replace('Â', 'â'), Boolean.TRUE);
	}

	/** Tách chuỗi thành các đoạn theo dòng, kèm kiểu màu từ chữ số đầu dòng. */
	private static void tach(String dinhDang) {
		if (dinhDang == null) dinhDang = "";
		// Parsing is cached by string equality. If ghiNoi registers a line after this text was
		// cached, the text is not re-split until a different string is passed.
		if (dinhDang.equals(daTach)) return;
		Vector doan = new Vector();
		Vector mauD = new Vector();
		int len = dinhDang.length();
		// Looping up to len, inclusive, makes the last line (the one with no trailing newline) get
		// read. Empty lines and lines that are only a style digit are dropped.
		for (int i = 0; i <= len;) {
			int nang = dinhDang.indexOf('\n', i);
			if (nang < 0) nang = len;
			String raw = dinhDang.substring(i, nang);
			i = nang + 1;
			if (raw.length() == 0) continue;
			boolean coSo = raw.charAt(0) >= '0' && raw.charAt(0) <= '9';
			int loai = coSo ? raw.charAt(0) - '0' : 0;
			String thi = coSo ? raw.substring(1) : raw;
			thi = thi.trim();
			if (thi.length() == 0) continue;
			int n = doan.size();
			/** Dòng đã ghi ở NOI và cùng kiểu với đoạn trước thì nối vào đoạn đó. */
			if (n > 0 && NOI.containsKey(raw) && ((Integer) mauD.elementAt(n - 1)).intValue() == loai) {
				doan.setElementAt(doan.elementAt(n - 1) + " " + thi, n - 1); continue; }
			doan.addElement(thi); mauD.addElement(new Integer(loai));
		}
		HopChiTiet.doan = new String[doan.size()]; mauDoan = new int[doan.size()];
		for (int i = 0; i < HopChiTiet.doan.length; i++) { HopChiTiet.doan[i] = (String) doan.elementAt(i); mauDoan[i] = ((Integer) mauD.elementAt(i)).intValue(); }
		daTach = dinhDang;
	}

	/** Bắt đầu kéo nếu điểm chạm rơi vào thanh cuộn. */
	public static boolean batDauKeo(int py) {
		keoNum = thH > 0 && thLim > 0 && ThanhCuon.trung(Canvas.pxLast, Canvas.pyLast, thX, 3, thY, thH);
		// The start position is clamped to 0..thLim. If the touch is not on the thumb, the start
		// jumps to the position under the touch.
		if (keoNum) { numDau = Math.max(0, Math.min(thLim, py));
			if (!ThanhCuon.trenNum(Canvas.pyLast, thY, thH, thN, numDau, thLim)) numDau = ThanhCuon.toi(Canvas.pyLast, thY, thH, thN, thLim); pyNumDau = Canvas.pyLast; }
		return keoNum;
	}

	/** Vị trí cuộn mới theo độ kéo hiện tại. */
	public static int cuonKeoNum() {
		return ThanhCuon.keo(numDau, pyNumDau, Canvas.py, thH, thN, thLim);
	}

	/** Ghi vùng một dòng chữ đã vẽ vào {@link #CHU}. */
	private static void ghiChu(int x, int y, int rong, int cao) {
		// Text regions past the 80 CHU slots are silently not recorded, though the text is still
		// drawn.
		if (soChu < CHU.length) { CHU[soChu][0] = x; CHU[soChu][1] = y; CHU[soChu][2] = rong; CHU[soChu][3] = cao; soChu++; }
	}
}
