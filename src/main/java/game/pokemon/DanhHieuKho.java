package game.pokemon;

import game.model.Actor;
import game.model.Char;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.GameScr;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import network.Message;

/** Kho danh hiệu. Gói <b>-110</b>. */
public final class DanhHieuKho {

	/** Gói kho danh hiệu. */
	public static final int LENH = -110;
	/** Gói client gửi lên (kb=0 xin bảng, 1 deo, 2 tháo, 3 đã xem). */
	public static final int LENH_KHACH = -111;

	/** 1 danh hiệu trong kho. */
	public static final class Dong {
		public int     id;
		public String  ten;
		public String  moTa;
		public String  goiY;
		public int     doHiem;
		public String  hinh;
		public int     trangThai;  // 0 khóa / 1 sở hữu / 2 đang deo
		public boolean an;
		public int     tienDo;
		public int     can;
		/**
		 * A negative value means no expiry. Otherwise it is the minutes left at receive time, and
		 * conLai subtracts the elapsed time.
		 */
		public int     phutConLai; // <0 giữ nguyên, còn lại là số phút còn lúc nhận
		public String  chiSo;
		public String  nguon;
		public boolean moi;        // dấu "mới"
		public long luc;           // lúc nhận — để trừ phút đã trôi ở {@link #conLai()}

		public boolean co() { return trangThai > 0; }
		public boolean deo() { return trangThai == 2; }
		/** Phút HSD còn lại lúc này (trừ phần thời gian đã trôi từ khi nhận). */
		public int conLai() {
			if (phutConLai < 0 || !co()) return phutConLai;
			long troi = (System.currentTimeMillis() - luc) / 60000L;
			// The result is clamped at 0, so an expired title reports 0 rather than a negative
			// value.
			return (int) Math.max(0, phutConLai - troi);
		}
	}

	private DanhHieuKho() { }

	public static Vector  bang = null;  // null = chưa xin | Vector<Dong>
	public static boolean   choBang;    // đang đợi bảng
	public static int     dangDeo = -1;
	public static int     soMoi;        // số danh hiệu có cờ "mới"
	/** Tăng mỗi lần nhận bảng mới từ server. */
	public static int     soLanNhan;
	/** Tên độ hiếm theo chỉ số {@code doHiem}, do server gửi. */
	public static String[] tenDoHiem = new String[0];

	/** Bảng băm các id danh hiệu đã thấy trong gói cập nhật deo. */
	private static final short[] laDanhHieu = new short[256];

	// ===== nhận =====

	public static boolean nhan(Message m) {
		if (m.command != LENH) return false;
		// Parse errors are swallowed but the packet is still reported as handled, so a bad -110
		// packet is dropped and not passed on. A partial kb=0 read leaves the previous table in
		// place.
		try { doc(m.reader()); } catch (Throwable e) { }
		return true;
	}

	/** Dispatch theo {@code kb}: 0 bảng, 1 cập nhật deo, 2 số mới. */
	public static void doc(DataInputStream ds) throws IOException {
		int kb = ds.readByte();
		if (kb == 0) {
			boolean moMenu = ds.readByte() != 0;
			dangDeo = ds.readShort();
			// The counts are signed: a byte above 127 or a short above 32767 reads as negative and
			// throws.
			int h = ds.readByte();
			String[] hang = new String[h];
			for (int i = 0; i < h; i++) hang[i] = ds.readUTF();
			tenDoHiem = hang;
			int n = ds.readShort();
			Vector ds2 = new Vector(n);
			// Every entry gets the same receive time, so expiry countdowns start together.
			int moi = 0;  long luc = System.currentTimeMillis();
			for (int i = 0; i < n; i++) {
				Dong d = new Dong();
				d.id         = ds.readShort();
				d.ten        = ds.readUTF();
				d.moTa       = ds.readUTF();
				d.goiY       = ds.readUTF();
				d.doHiem     = ds.readByte();
				d.hinh       = ds.readUTF();
				d.trangThai  = ds.readByte();
				d.an         = ds.readByte() != 0;
				d.tienDo     = ds.readInt();
				d.can        = ds.readInt();
				d.phutConLai = ds.readInt();
				d.chiSo      = ds.readUTF();
				d.nguon      = ds.readUTF();
				d.moi        = ds.readByte() != 0;
				d.luc        = luc;
				if (d.moi) moi++;
				ds2.addElement(d);
			}
			bang = ds2;  soMoi = moi;  choBang = false;  soLanNhan++;
			if (moMenu) ManDanhHieu.mo();
		} else if (kb == 1) {
			short nv  = ds.readShort(); // id nhân vật
			short did = ds.readShort();
			String ten = ds.readUTF();
			byte doHiem = ds.readByte();
			Char ch = timChar(nv);
			if (ch != null) {
				ch.danhHieuId   = did;
				// A negative id or empty name clears the character's displayed title.
				ch.danhHieuTen  = (did < 0 || ten.length() == 0) ? null : ten;
				ch.danhHieuHiem = doHiem;
			}
			// This is a 256-slot direct-mapped cache, where a colliding id overwrites the slot.
			// laDanhHieu can therefore forget ids, but it never confirms one that was not stored.
			if (did >= 0) laDanhHieu[(did & 0x7fff) & (laDanhHieu.length - 1)] = did;
		} else if (kb == 2) {
			soMoi = Math.max(0, (int) ds.readShort());
		}
	}

	/** Có phải id danh hiệu đã học từ server. */
	public static boolean laDanhHieu(int id) {
		if (id < 0) return false;
		// This requires 256 to be a power of two for the mask to act as a modulo.
		return laDanhHieu[(id & 0x7fff) & (laDanhHieu.length - 1)] == id;
	}

	/** Tìm nhân vật theo id qua gameScr. */
	static Char timChar(short id) {
		GameScr gs = Canvas.gameScr;
		if (gs == null) return null;
		if (gs.mainChar != null && gs.mainChar.ID == id) return gs.mainChar;
		Actor a = gs.findCharByID(id);
		return (a instanceof Char) ? (Char) a : null;
	}

	// ===== gửi =====

	static void gui(int kb, int id) {
		try {
			Message m = new Message(LENH_KHACH);
			m.writer().writeByte(kb);
			if (kb == 1) m.writer().writeShort(id);
			GameService.gI().session.sendMessage(m);
			m.cleanup();
		} catch (Throwable e) { }
	}

	public static void xin() { choBang = true; gui(0, 0); }
	public static void deo(int id) { gui(1, id); }
	public static void thao() { gui(2, 0); }
	/** Xoá cờ "mới". */
	public static void daXem() { if (soMoi > 0) gui(3, 0); soMoi = 0; }

	// ===== đọc bảng =====

	public static Dong dongDeo() {
		Vector v = bang;
		if (v == null) return null;
		for (int k = 0; k < v.size(); k++) {
			Dong d = (Dong) v.elementAt(k);
			if (d.deo()) return d;
		}
		return null;
	}

	/** Lọc theo mode: 0 đã có, 1 chưa có và không ẩn, khác: chưa có và ẩn. */
	public static Vector loc(int mode) {
		Vector out = new Vector();
		Vector v = bang;
		if (v == null) return out;
		for (int k = 0; k < v.size(); k++) {
			Dong d = (Dong) v.elementAt(k);
			// Mode 0 lists owned titles. Mode 1 lists unowned visible ones, and any other mode
			// lists unowned hidden ones.
			boolean ok = mode == 0 ? d.co() : (mode == 1 ? !d.co() && !d.an : !d.co() && d.an);
			if (ok) out.addElement(d);
		}
		return out;
	}

	public static int dem(int mode) { return loc(mode).size(); }

	/** Tên hiếm của {@code tier} theo chữ server gửi (fallback rỗng). */
	public static String tenHiem(int tier) {
		return (tier >= 0 && tier < tenDoHiem.length) ? tenDoHiem[tier] : "";
	}

	/** Đổi tên `hinh` thành số khung biểu tượng; không khớp thì 15. */
	public static int hinh(String hinh) {
		// Names and frame numbers are paired by position, so both arrays must stay the same length
		// and order.
		if (hinh == null) return 15;
		String[] t =  {"sao","la","lua","giot","set","khien","tim","loc","thep","cong","nhanh","ma","mat_troi","ngu","song","no","tang","nanh","vuot","bong"};
		int[]    f2 = {15, 10, 2, 21, 24, 12, 16, 4, 20, 18, 14, 19, 13, 17, 23, 8, 6, 3, 1, 22};
		for (int i = 0; i < t.length; i++) if (t[i].equals(hinh)) return f2[i];
		return 15;
	}
}
