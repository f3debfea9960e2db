package game.pokemon;

import game.GameMidlet;
import game.model.IAction;
import game.render.Canvas;
import game.render.screen.Dialog;
import game.render.screen.RMS;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import network.Message;

/**
 * Hộp thoại nhận lệnh đẩy cập nhật. Máy có nền tải (CapNhatNen) thì tải bản mới
 * ngay trong game và kiểm SHA-256; không thì mở link tải.
 *
 * Loại bắt buộc không có nút bỏ qua. Loại nhắc chỉ hiện một lần mỗi ngày cho
 * mỗi bản mới, và chỉ khi đang trong game, không có hộp thoại hay menu nào mở.
 */
public final class CapNhat extends Dialog {

	/** mã lệnh gói cập nhật. */
	public static final int LENH = -115;
	/** loại bắt buộc: bản hiện tại đã cũ, không có nút bỏ qua. */
	public static final byte BAT_BUOC = 2;
	/** loại nhắc: có thể bỏ qua. */
	public static final byte NHAC = 1;

	/** hộp thoại cập nhật hiện tại */
	static CapNhat me;
	public byte loai;
	public int banMoi;
	public String phienBan = "";
	public String url = "";
	public String sha256 = "";
	public String dungLuong = "";
	public String nhatKy = "";
	public String trangTai = "";
	public int banToiThieu;
	public int banClient;
	/** mốc thời gian nhận gói */
	static long lucNhan;
	/** nền tải trong game của nền tảng, nếu có */
	static CapNhatNen nen;
	/** các lớp nền tải được thử nạp theo tên */
	static final String[] LOP_NEN = {"htbb.pc.CapNhatPc", "com.prisavik.pokemon.CapNhatApk"};
	static boolean daTim;
	/** lời nhắc đang chờ lúc hiện được */
	static boolean choHien;

	static final String KHOA_RMS = "htbbcapnhat";

	static final String[] TEN_NUT2 = {"cap-nhat-phu", "cap-nhat-chinh"};
	static final String[] TEN_NUT1 = {"cap-nhat-huy"};
	/** vùng vẽ của khung lần vẽ gần nhất */
	public static final int[] VUA_VE = new int[4];

	private CapNhat() {}

	/** tìm nền tải một lần, lấy lớp đầu tiên nạp được. */
	public static CapNhatNen nen() {
		if(!daTim) {
			daTim = true;
			for(int i=0; i<LOP_NEN.length && nen==null; i++) {
				try { nen = (CapNhatNen)Class.forName(LOP_NEN[i]).newInstance(); } catch(Throwable t) { nen = null; }
			}
		}
		return nen;
	}

	/** đặt sẵn nền tải, bỏ qua việc tìm. */
	public static void datNen(CapNhatNen n) { nen = n; daTim = true; }

	public static CapNhat hienTai() { return me; }

	// --- nhận gói ---

	/** khớp lệnh thì đọc gói đầy đủ. sai lệnh / hỏng gói thì nuốt êm. */
	public static boolean nhan(Message m) {
		if(m==null || m.command!=LENH) return false;
		try {
			DataInputStream in = m.reader();
			CapNhat c = new CapNhat();
			c.loai = in.readByte();
			c.banMoi = in.readInt();
			c.phienBan = in.readUTF();
			c.url = in.readUTF();
			c.sha256 = in.readUTF();
			c.dungLuong = in.readUTF();
			c.nhatKy = in.readUTF();
			c.trangTai = in.readUTF();
			c.banToiThieu = in.readInt();
			c.banClient = in.readInt();
			nhanGoi(c);
		} catch(Throwable ignore) { /* gói hỏng: bỏ qua */ }
		return true;
	}

	/** nhận gói mới; đang tải trong game thì chỉ nâng lên bắt buộc. */
	static void nhanGoi(CapNhat c) {
		if(me!=null && me.dangTaiTrongGame) {
			CapNhatNen n = nen();
			if(n != null && n.trangThai()!=CapNhatNen.CHUA && n.trangThai()!=CapNhatNen.LOI) {
				// gói đến trong lúc tải: không ngắt việc đang tải.
				if(c.loai==BAT_BUOC) me.loai = BAT_BUOC;
				return;
			}
		}
		me = c;
		lucNhan = System.currentTimeMillis();
		if(c.loai==BAT_BUOC) {
			choHien = false;
			TuNoiLai.coThongBao();
			hien();
			return;
		}
		// nhắc: một lần mỗi ngày cho mỗi bản mới
		if(c.loai==NHAC) choHien = !daNhacHomNay(docRms(), ngayHomNay(), c.banMoi);
	}

	static void hien() {
		if(me==null) return;
		Canvas.menu.showMenu = false;
		me.left = null;
		me.center = null;
		me.right = null;
		Canvas.currentDialog = me;
	}

	/** gọi mỗi nhịp game: hiện lại khung bắt buộc, hoặc hiện lời nhắc đang chờ. */
	public static void tick() {
		if(me==null) return;
		if(me.loai==BAT_BUOC) {
			// khung bắt buộc bị thay thì hiện lại.
			if(Canvas.currentDialog!=me && System.currentTimeMillis()-lucNhan>600L) hien();
			return;
		}
		if(!choHien) return;
		// chỉ hiện khi đang trong game và không có hộp thoại hay menu nào mở.
		if(Canvas.currentDialog!=null || Canvas.menu.showMenu || !ThongBao.trongGame()) return;
		// đợi một lúc sau khi nhận gói.
		if(System.currentTimeMillis()-lucNhan<=1500L) return;
		choHien = false;
		ghiDaNhac(me.banMoi);
		hien();
	}

	public static boolean dangMo() { return me!=null && Canvas.currentDialog==me; }

	public static boolean dangCho() { return choHien; }

	// --- nhớ đã nhắc (RMS, một khoá) ---

	/** số ngày theo giờ VN (+7). */
	public static int ngayHomNay() {
		return (int)((System.currentTimeMillis()+7L*60L*60L*1000L)/86400000L);
	}

	/** chuỗi RMS dạng "ngày:bản" khớp thì đã nhắc; chuỗi lạ coi như chưa. */
	public static boolean daNhacHomNay(String rms, int ngay, int banMoi) {
		if(rms==null) return false;
		int d = rms.indexOf(':');
		if(d<=0) return false;
		try {
			return Integer.parseInt(rms.substring(0, d).trim())==ngay
				&& Integer.parseInt(rms.substring(d+1).trim())==banMoi;
		} catch(Throwable t) { return false; }
	}

	static String docRms() { try { return RMS.loadRMSString(KHOA_RMS); } catch(Throwable t) { return null; } }

	static void ghiDaNhac(int banMoi) {
		try { RMS.saveRMSString(KHOA_RMS, ngayHomNay()+":"+banMoi); } catch(Throwable t) {}
	}

	// --- nội dung ---

	/** tên bản mới để hiện cho người chơi. */
	public String tenMoi() {
		if(phienBan!=null && phienBan.length()>0) return phienBan;
		return banMoi>0 ? String.valueOf(banMoi) : "mới";
	}

	/** tên bản client đang chạy, lấy từ thuộc tính HTBB-Phien-Ban nếu có. */
	static String tenHienTai(int banClient) {
		String dong = null;
		try { if(GameMidlet.instance!=null) dong = GameMidlet.instance.getAppProperty("HTBB-Phien-Ban"); }
		catch(Throwable t) {}
		if(dong!=null && dong.trim().length()>0) return dong.trim();
		return banClient>0 ? "bản "+banClient : "bản cũ";
	}

	public String tieuDe() {
		if(loai==BAT_BUOC) return "Cần cập nhật để tiếp tục chơi";
		return "Đã có bản mới "+tenMoi();
	}

	public static String mb(long byteCount) {
		if(byteCount<=0) return "0 MB";
		long c = (byteCount*10+524288)/1048576;
		return (c/10)+","+(c%10)+" MB";
	}

	public static int phanTram(long daTai, long tong) {
		if(tong<=0) return -1;
		long p = (daTai*100)/tong;
		return (int)(p<0 ? 0 : (p>100 ? 100 : p));
	}

	String noiDung(int trangThai) {
		StringBuffer out = new StringBuffer();
		CapNhatNen n = nen();
		if(trangThai==CapNhatNen.DANG_TAI || trangThai==CapNhatNen.DANG_KIEM) {
			out.append(trangThai==CapNhatNen.DANG_KIEM
				? "Đang kiểm tra tệp tải về…"
				: "Đang tải bản "+tenMoi()+"…");
			if(loai!=BAT_BUOC) out.append("\nGiữ game mở cho tới khi tải xong.");
			return out.toString();
		}
		if(trangThai==CapNhatNen.XONG) {
			String ghiChu = n==null ? null : n.ghiChu();
			if(ghiChu!=null && ghiChu.length()!=0) return ghiChu;
			return "Đã tải xong bản "+tenMoi()+".";
		}
		if(trangThai==CapNhatNen.LOI) {
			String loi = n==null ? null : n.loi();
			return out.append("Không tải được bản mới")
				.append(loi==null || loi.length()==0 ? "." : ": "+loi)
				.append("\nThử lại, hoặc tải ở trang tải game.").toString();
		}
		if(daMoLink!=null) out.append(daMoLink).append('\n');
		if(loai==BAT_BUOC) {
			out.append("Bản ").append(tenHienTai(banClient))
				.append(" đã cũ. Tải bản ").append(tenMoi())
				.append(" để vào game.");
		} else {
			out.append("Bạn đang dùng ").append(tenHienTai(banClient))
				.append(". Bấm Để sau để chơi tiếp.");
		}
		if(dungLuong!=null && dungLuong.length()>0) out.append("\nDung lượng: ").append(dungLuong);
		if(nhatKy!=null && nhatKy.trim().length()>0) {
			out.append("\n\u0001Có gì mới");
			// bỏ gạch đầu dòng có sẵn để khỏi đánh dấu hai lần.
			String[] dong = ChuDe.tach(nhatKy.trim(), '\n');
			for(int i=0;i<dong.length;i++) {
				String d = dong[i].trim();
				while(d.startsWith("-") || d.startsWith("*") || d.startsWith("•")) d = d.substring(1).trim();
				if(d.length()>0) out.append("\n• ").append(d);
			}
		}
		return out.toString();
	}

	/** ngắt theo bề rộng và số dòng tối đa; dòng tiêu đề (mở đầu bằng ký tự 1) giữ nguyên. */
	static String[] ngat(String nguon, int rong, int soDong) {
		Vector<String> dong = new Vector<String>();
		String[] dau = ChuDe.tach(nguon, '\n');
		for(int i=0;i<dau.length && dong.size()<soDong;i++) {
			String d = dau[i];
			if(d.length()>0 && d.charAt(0)=='\u0001') dong.addElement(d);
			else {
				String[] mang = ChuDe.ngat(d, 2, rong, soDong-dong.size());
				for(int j=0;j<mang.length;j++) dong.addElement(mang[j]);
			}
		}
		String[] out = new String[dong.size()];
		dong.copyInto(out);
		return out;
	}

	public String linkMo() {
		return (url!=null && url.length()>0) ? url : trangTai;
	}

	/** tải trong game nếu nền hỗ trợ, không thì mở link tải. */
	public void capNhatNgay() {
		CapNhatNen n = nen();
		if(n!=null && url.length()>0 && n.hoTro(url, sha256)) {
			dangTaiTrongGame = true;
			n.batDau(url, sha256, tenMoi());
			AmThanh.phat(1);
			return;
		}
		moLink(linkMo());
	}

	void moLink(String s) {
		boolean ok = false;
		try {
			if(s!=null && s.length()>0)
				ok = GameMidlet.instance.platformRequest(s);
		} catch(Throwable t) { ok = false; }
		if(ok) { GameMidlet.instance.notifyDestroyed(); return; }
		// chưa thoát được: bắt buộc thì giữ khung và báo người chơi, còn lại đóng.
		if(loai==BAT_BUOC) daMoLink = "Đã mở link tải. Cài bản mới rồi mở lại game.";
		else dong();
	}

	/** bỏ qua lời nhắc, ghi nhớ đã nhắc bản này hôm nay. */
	public void deSau() {
		if(loai==BAT_BUOC) return;
		ghiDaNhac(banMoi);
		dong();
	}

	void thoat() {
		try { GameMidlet.instance.notifyDestroyed(); } catch(Throwable t) {}
	}

	void dong() {
		if(Canvas.currentDialog==this) Canvas.currentDialog = null;
		Canvas.clearKeyPressed();
		if(me==this && loai!=BAT_BUOC) me = null; // bắt buộc giữ lại để hiện lại
	}

	final IAction bamCapNhat = new IAction() { @Override public void perform() { capNhatNgay(); } };
	final IAction bamDeSau = new IAction() { @Override public void perform() { deSau(); } };
	final IAction bamThoat = new IAction() { @Override public void perform() { thoat(); } };
	final IAction bamHuy = new IAction() { @Override public void perform() {
		CapNhatNen n = nen(); if(n!=null) n.huy(); dangTaiTrongGame = false;
	} };
	/** mở trang tải; không có thì mở link tải. */
	final IAction bamTrang = new IAction() { @Override public void perform() {
		moLink(trangTai.length()>0 ? trangTai : url);
	} };
	final IAction bamCaiLai = new IAction() { @Override public void perform() {
		CapNhatNen n = nen();
		if(n!=null && n.caiLai()) return;
		moLink(url.length()>0 ? url : trangTai);
	} };

	boolean dangTaiTrongGame;
	String daMoLink;
	String[] dong;
	String khoaNgat;
	int rongNgat, dongNgat;
	final String[] nut2 = new String[2], nut1 = new String[1];
	final int[] kieu2 = new int[2], kieu1 = new int[1];
	final IAction[] bam2 = new IAction[2], bam1 = new IAction[1];

	int chonNut(int trangThai) {
		boolean batBuoc = loai==BAT_BUOC;
		if(trangThai==CapNhatNen.DANG_TAI || trangThai==CapNhatNen.DANG_KIEM) {
			nut1[0] = "Huỷ"; kieu1[0] = 4; bam1[0] = bamHuy;
			return 1;
		}
		if(trangThai==CapNhatNen.XONG) {
			nut2[0] = batBuoc ? "Thoát game" : "Đóng";
			bam2[0] = batBuoc ? bamThoat : bamDeSau;
			nut2[1] = "Cài lại"; bam2[1] = bamCaiLai;
			kieu2[0] = 4; kieu2[1] = 1;
			return 2;
		}
		if(trangThai==CapNhatNen.LOI) {
			nut2[0] = "Mở trang tải"; bam2[0] = bamTrang;
			nut2[1] = "Thử lại"; bam2[1] = bamCapNhat;
			kieu2[0] = 4; kieu2[1] = 1;
			return 2;
		}
		// bắt buộc không có nút Để sau.
		nut2[0] = batBuoc ? "Thoát game" : "Để sau";
		bam2[0] = batBuoc ? bamThoat : bamDeSau;
		nut2[1] = batBuoc ? "Tải bản mới" : "Cập nhật ngay";
		bam2[1] = bamCapNhat;
		kieu2[0] = 4; kieu2[1] = 1;
		return 2;
	}

	int trangThai() {
		CapNhatNen n = nen();
		return n==null || !dangTaiTrongGame ? CapNhatNen.CHUA : n.trangThai();
	}

	@Override
	public void paint(Graphics g) {
		Canvas.resetTrans(g);
		int trangThai = trangThai();
		int mode = chonNut(trangThai);
		String[] labels = mode==1 ? nut1 : nut2;
		int[] kinds = mode==1 ? kieu1 : kieu2;
		IAction[] actions = mode==1 ? bam1 : bam2;
		boolean batBuoc = loai==BAT_BUOC;
		boolean tai = trangThai==CapNhatNen.DANG_TAI || trangThai==CapNhatNen.DANG_KIEM;
		int rongKhung = HopThongBao.rongToiDa();
		int dem = HopThongBao.pad();
		int caoChu = HopThongBao.caoDong();
		int caoNut = HopThongBao.caoNut();
		int caoTienTrinh = tai ? Math.max(8, caoChu)+caoChu+dem : 0;
		int dkHuy = HopThongBao.dkHuy();
		int caoDau = HopThongBao.caoDauA();
		int soDong = Math.max(2, (HopThongBao.caoToiDa()-dkHuy/2-caoDau-dem*3-caoNut-caoTienTrinh-4)/caoChu);
		String nd = noiDung(trangThai);
		int rong = rongKhung-dem*2;
		if(dong==null || !nd.equals(khoaNgat) || rongNgat!=rong || dongNgat!=soDong) {
			dong = ngat(nd, rong, soDong);
			khoaNgat = nd; rongNgat = rong; dongNgat = soDong;
		}
		if(trangThai==CapNhatNen.LOI) HopThongBao.datHuyHieu(49, 0xC83220, false);
		else if(batBuoc) HopThongBao.datHuyHieu(48, 0xE8861E, false);
		else HopThongBao.datHuyHieu(27, 0xE8861E, false);
		int cao = dong.length*caoChu+caoTienTrinh+caoNut+dem*2;
		// chỉ khung nhắc, khi không đang tải, mới đóng được từ khung.
		IAction dongKhung = batBuoc || tai ? null : bamDeSau;
		int[] hop = HopThongBao.khung(g, rongKhung, cao, tieuDe(), dongKhung, false);
		int x = hop[0], y = hop[1], caoHop = hop[3];
		VUA_VE[0] = HopThongBao.VUA_VE[0];
		VUA_VE[1] = HopThongBao.VUA_VE[1];
		VUA_VE[2] = HopThongBao.VUA_VE[2];
		VUA_VE[3] = HopThongBao.VUA_VE[3];
		int yChu = hop[4]+2;
		for(int i=0;i<dong.length;i++) HopThongBao.veDong(g, dong[i], x+dem, yChu+i*caoChu, false);
		if(tai) {
			CapNhatNen n = nen();
			long daTai = n==null ? 0 : n.daTai();
			long tong = n==null ? 0 : n.tong();
			int p = phanTram(daTai, tong);
			int yThanh = yChu+dong.length*caoChu+dem/2;
			if(trangThai==CapNhatNen.DANG_KIEM) Bang.thanh(g, x+dem, yThanh, rong, Math.max(8, caoChu*2/3), 100L, 100L, 1, null);
			else Bang.thanh(g, x+dem, yThanh, rong, Math.max(8, caoChu*2/3), (long)(p<0 ? 0 : p), 100L, 1, null);
			String chu = trangThai==CapNhatNen.DANG_KIEM ? "Kiểm tra SHA-256…" : (p<0 ? mb(daTai) : p+"% · "+mb(daTai)+" / "+mb(tong));
			ChuDe.chu(g, chu, x+dem+rong/2, yThanh+Math.max(8, caoChu*2/3)+3, 3, 0x7A5634, 2);
		}
		HopThongBao.hangNut(g, x, y+caoHop-dem-caoNut, rongKhung, labels, kinds, actions, mode==1 ? TEN_NUT1 : TEN_NUT2);
	}

	@Override
	public void update() {
	}

	@Override
	public void keyPress(int key) {
		int trangThai = trangThai();
		if(key==-5 || key==10 || key==13) {
			if(trangThai==CapNhatNen.DANG_TAI || trangThai==CapNhatNen.DANG_KIEM) ;
			else if(trangThai==CapNhatNen.XONG) bamCaiLai.perform();
			else capNhatNgay();
			return;
		}
		if(key==-7 || key==-6 || key==27) {
			if(trangThai==CapNhatNen.DANG_TAI || trangThai==CapNhatNen.DANG_KIEM) bamHuy.perform();
			else deSau();
		}
	}
}
