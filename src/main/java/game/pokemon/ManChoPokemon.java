/*
 * Runs a Pokémon market screen as one shared panel built on ManBang. The panel shows either the
 * market listings in two tabs (all listings and the player's own) or a form for posting a Pokémon
 * for sale. The flag dang picks between these two views. Every request goes through BatPokemon.cho
 * as an action code with arguments, and drawing reads BatPokemon's static state (CHO, coCho,
 * coKhung and the khung fields). moDang seeds a price from the bracket, and sauKetQua switches to
 * the own-listings tab after a posting result.
 */
package game.pokemon;

import game.model.IAction;
import game.render.Canvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ManChoPokemon extends ManBang {

	/**
	 * Single instance, created lazily by gI; every static entry point works on it.
	 */
	public static ManChoPokemon me;

	// true while the "post for sale" form is shown instead of the market tabs
	boolean dang;
	/**
	 * Asking price in coins chosen in the form; veDang clamps it into the current bracket on every
	 * draw.
	 */
	int gia;

	public static ManChoPokemon gI() {
		if (me == null) me = new ManChoPokemon();
		return me;
	}

	/**
	 * Opens on the listings tab with the form off, then requests tab 0 with action code 0.
	 */
	public static void mo() {
		ManChoPokemon m = gI();
		m.dang = false; m.tab = 0;
		m.moBang();
		BatPokemon.cho(0, 0L, 0);
	}
	/**
	 * Opens the screen only if it is not already current; the tab is left alone while the form is
	 * up so a pending form is not disturbed.
	 */
	static void moNeuChua(int tab) {
		ManChoPokemon m = gI();
		if (Canvas.currentScreen != m) {
			m.dang = false; m.moBang();
		}
		if (!m.dang) m.tab = tab;
	}
	static void moDang() {
		ManChoPokemon m = gI();
		m.dang = true;
		// Starting price sits a quarter of the way up the bracket: for a bracket of 100 to 500,
		// gia = 100 + 400/4 = 200.
		m.gia = BatPokemon.khungSan
				+ (BatPokemon.khungTran - BatPokemon.khungSan) / 4;
		if (Canvas.currentScreen != m) m.moBang();
	}

	public static void dangBan(int idxRuong) {
		// Clearing coKhung makes veDang show the waiting message until a new bracket arrives, so
		// an earlier bracket is not shown for this slot.
		BatPokemon.coKhung = false;
		BatPokemon.cho(1, idxRuong, 0);
	}

	/**
	 * Closes the form and selects tab 1, the own listings; outside the form nothing changes.
	 */
	void sauKetQua() {
		if (dang) {
			dang = false;
			tab = 1;
		}
	}

	@Override
	protected String tieuDe() {
		return dang ? "Đăng bán " + BatPokemon.khungTen : "Chợ Pokémon";
	}
	@Override
	protected String[] tabs() {
		if (dang) return null;
		return new String[] {
			"Pokémon",
			"Của tôi (" + BatPokemon.choSoDang + "/" + BatPokemon.choToiDa + ")"
		};
	}
	@Override
	protected void chonTab(int i) {
		super.chonTab(i);
		// Each tab switch requests that tab's listings with code 0 and the tab index.
		BatPokemon.cho(0, i, 0);
	}
	@Override
	protected void lui() {
		// A first back press only leaves the form; a second one closes the screen.
		if (dang) { dang = false; return; }
		dong();
	}

	@Override
	protected void veNoiDung(Graphics g, int x, int y, int w, int h) {
		if (dang) { veDang(g, x, y, w, h); return; }
		if (!BatPokemon.coCho) {
			Bang.trong(g, x, y, w, h, "Đang mở chợ...", null);
			return;
		}
		int cach = Bang.cach();
		String meoTxt = tab == 0
				? "Thuế " + BatPokemon.choThue + "% người bán chịu (đốt) · " +
				  "hôm nay đã mua " + BatPokemon.choMuaHomNay
					  + "/" + BatPokemon.choMuaToiDa
				: "Huỷ tin: Pokémon về Hộp PC, phí đăng không hoàn. " +
				  "Tin hết hạn sau 48 giờ.";
		int bY = Bang.doan(g, 3, meoTxt,
				x + 4, y + 2, w - 8, false, 0x7A5634) + cach;

		final Vector dsTin = BatPokemon.CHO;
		if (dsTin.size() == 0) {
			Bang.trong(g, x, bY, w, y + h - bY,
					tab == 0 ? "Chợ chưa có Pokémon nào"
							 : "Bạn chưa bán Pokémon nào",
					"Đăng bán từ Hộp PC: chọn một con, bấm Bán.");
			return;
		}
		final int coTin = Bang.coO() + 12;
		// At least three columns; for example, w=600, cach=8 and coTin=100 give 608/108 = 5
		// columns.
		final int cot = Math.max(3, (w + cach)
				/ (cach + coTin));
		// Ceiling division, so 7 listings in 5 columns need 2 rows.
		final int soHang = (dsTin.size() + cot - 1) / cot;
		final int lGia = Math.max(ChuDe.cao(1), 18);
		final int lTag = ChuDe.cao(3);
		// Row height stacks the card, a tag line, a gap, the price line, the rarity line and
		// padding.
		final int roTin = coTin + lTag + 16 + lGia + lTag + 6;
		// ds is the list state inherited from ManBang
		Bang.danhSach(g, ds, x, bY, w, y + h - 2 - bY, soHang, roTin,
			new Bang.Hang() {
				@Override
				public void ve(Graphics g, int r, int ox, int oy, int ow, int oh) {
					int gap = Bang.cach();
					// Card width shares the row width minus gaps; the loop stops at cot or at the
					// end of the list, so the last row may be partial.
					int o = (ow - (cot - 1) * gap) / cot;
					for (int c = 0;; c++) {
						if (c >= cot) break;
						int idx = r * cot + c;
						if (idx >= dsTin.size()) break;
						final BatPokemon.TinCho t =
								(BatPokemon.TinCho) dsTin.elementAt(idx);
						int cx = ox + (o + gap) * c;
						Bang.hang(g, cx, oy, o, oh, idx, t.cuaToi, null, null);
						ManHopPc.veThe(g, t.con, cx, oy, o,
								oh - lGia - lTag - 6);
						veGia(g, t, cx, oy + oh - lGia - 2, o, lGia);
						// Each card registers a tap region keyed by its index that calls chon.
						Bang.dangKy(g, cx, oy, o, oh, new IAction() {
							@Override
							public void perform() { chon(t); }
						}, "tin-" + idx);
					}
				}
			});
	}

	static void veGia(Graphics g, BatPokemon.TinCho t,
			int x, int y, int w, int h) {
		String gS = TienTe.so(t.gia);
		// Coin icon size is the line height capped at 16, and the icon plus text are centred as
		// one block.
		int x2 = Math.min(h, 16);
		int tw2 = x2 + 4 + ChuDe.rong(gS, 1);
		int sx2 = x + (w - tw2) / 2;
		IconBat.xu(g, sx2 + x2 / 2, y + h / 2, x2);
		ChuDe.chuGiua(g, gS, sx2 + x2 + 4, y, h, 1, 0x8A5A12, 0);
		// Rarity 3 or higher shares one colour; anything below 1 gets the default brown.
		int mau = t.con.doHiem >= 3 ? 0x8E6BE8
				: t.con.doHiem == 2 ? 0xC83220
				: t.con.doHiem == 1 ? 0x2F66C4 : 0x7A5634;
		ChuDe.chu(g, BatPokemon.tenDoHiem(t.con.doHiem)
				+ (t.con.shiny ? " · sắc màu" : ""), x + w / 2,
				y - ChuDe.cao(3) - 1, 3, mau, 2);
	}

	/**
	 * Own listings open a cancel confirmation (code 4); other listings open a purchase
	 * confirmation at the listed price (code 3).
	 */
	void chon(final BatPokemon.TinCho t) {
		if (t.cuaToi) {
			HopXacNhan.hoi("Huỷ tin bán",
					"Huỷ bán " + t.con.ten + " cấp " + t.con.cap
					+ "? Pokémon về Hộp PC, phí đăng không hoàn.",
					"Huỷ tin", new IAction() {
						@Override
						public void perform() {
							BatPokemon.cho(4, t.id, 0);
						}
					}, null);
			return;
		}
		String ct = BatPokemon.tenDoHiem(t.con.doHiem)
				+ (t.con.shiny ? ", sắc màu" : "")
				+ ", cấp " + t.con.cap
				+ ", cá thể " + t.con.ivPt + "% (" + t.con.sao + " sao)."
				+ " Người bán " + t.tenBan + ". "
				+ "Pokémon mua ở chợ chỉ chuyển đổi ra Kẹo, 72 giờ sau mới bán lại được.";
		HopXacNhan.hoiGia("Mua " + t.con.ten, ct,
				"Mua", 0, t.gia, new IAction() {
					@Override
					public void perform() {
						BatPokemon.cho(3, t.id, 0);
					}
				});
	}

	void veDang(Graphics g, int x, int y, int w, int h) {
		int cach = Bang.cach();
		if (!BatPokemon.coKhung) {
			Bang.trong(g, x, y, w, h, "Đang tính khung giá...", null);
			return;
		}
		// The portrait column takes 30% of the width, capped at 200; d is the circle radius.
		int cotW = Math.min(w * 30 / 100, 200);
		int mau = KieuO.mauHe(HePoke.he1(BatPokemon.khungDex));
		int d = Math.min(cotW, h) / 2 - 6;
		int cy = y + h / 2, ccx = x + cotW / 2;
		GiaoDien.khoi(g, ccx - d, cy - d, d * 2, d * 2, d,
				GiaoDien.pha(mau, 0xFFFFFF, 4, 5));
		PokeBody.paintChanDung(g, BatPokemon.khungDex,
				BatPokemon.khungShiny, ccx, cy, d * 2);
		if (BatPokemon.khungShiny)
			IconBat.ve(g, 2, x + 14, y + 14, Math.min(Bang.co(18), 24));

		int rx = x + cotW + cach, rw = w - cotW - cach;
		Bang.the(g, rx, y, rw, h);
		int pad = 10;
		int cW = rw - pad * 2;
		int yy = y + 8;
		int lSao = Math.max(ChuDe.cao(3), 16);
		String ten = BatPokemon.khungTen + " cấp " + BatPokemon.khungCap;
		int tStar = lSao * 3;
		ChuDe.chu(g, ChuDe.cat(ten, 0, cW - tStar - 10), rx + pad, yy, 0,
				0x3A2412, 0);
		IconBat.sao(g, BatPokemon.khungSao, rx + pad + cW - tStar - 4,
				yy + ChuDe.cao(0) / 2, lSao);
		yy += ChuDe.cao(0) + 6;
		final int san = BatPokemon.khungSan, tran = BatPokemon.khungTran;
		yy = Bang.doan(g, 3,
				"Khung giá máy chủ: " + TienTe.so(san) + " - "
				+ TienTe.so(tran) + " xu (theo độ hiếm, sắc màu, sao, cấp).",
				rx + pad, yy, cW, false, 0x7A5634) + 4;

		int lh = Bang.co(26);
		// A non-empty reason means posting is refused, so only the reason and a back button are
		// drawn, with no price controls.
		if (BatPokemon.khungLyDo.length() > 0) {
			Bang.doan(g, 1, BatPokemon.khungLyDo,
					rx + pad, yy, cW, false, 0x8E1A0E);
			Bang.nut(g, rx + pad, y + h - lh - 8, cW, lh, "Quay lại",
					4, new IAction() {
						@Override
						public void perform() { lui(); }
					}, "dang-lui");
			return;
		}
		// Re-clamped on each draw because gia can lie outside the bracket currently held.
		gia = Math.max(san, Math.min(tran, gia));
		// Step is 1% of the bracket width, at least 1: a bracket of 100 to 350 gives a step of 2.
		final int buoc = Math.max(1, (tran - san) / 100);
		final int n = Math.max(lh, ChuDe.rong("−", 1) + 20);
		Bang.nut(g, rx + pad, yy, n, lh, "-", 0,
				new IAction() {
					@Override
					public void perform() {
						gia = Math.max(BatPokemon.khungSan, gia - buoc);
					}
				}, "gia-giam");
		final IAction keoThanh = new IAction() {
			@Override
			public void perform() { gia = Bang.giaTriTha(); }
		};
		// The slider returns the possibly changed value; dragging sets gia through keoThanh.
		gia = Bang.thanhTruot(g, rx + pad + n + cach, yy,
				cW - (n + cach) * 2, lh, gia, san, tran, buoc,
				false, keoThanh, "gia-truot");
		Bang.nut(g, rx + pad + cW - n, yy, n, lh, "+",
				0, new IAction() {
					@Override
					public void perform() {
						gia = Math.min(BatPokemon.khungTran, gia + buoc);
					}
				}, "gia-tang");
		yy += lh + 6;

		// Computed in long so gia times a percentage cannot overflow int; the fee is at least 1.
		// For example, gia 200 with 5% tax gives thue 10 and a payout of 190, and a 2% fee gives
		// phi 4.
		long thue = (long) gia * BatPokemon.khungThue / 100L;
		long phi = Math.max(1L, (long) gia * BatPokemon.khungPhi / 100L);
		IconBat.xu(g, rx + pad + lSao / 2, yy + lSao / 2, lSao);
		ChuDe.chuGiua(g, "Giá " + TienTe.so(gia) + " xu", rx + pad + lSao + 6,
				yy, lSao, 1, 0x3A2412, 0);
		yy += lSao + 4;
		Bang.doan(g, 3,
				"Bán được bạn nhận " + TienTe.so(gia - thue) + " xu"
				+ " (thuế " + BatPokemon.khungThue + "%: " + TienTe.so(thue)
				+ "). Phí đăng " + TienTe.so(phi) + " xu, không hoàn.",
				rx + pad, yy, cW, false, 0x7A5634);

		int doi = (cW - cach) / 2;
		int byy = y + h - lh - 8;
		Bang.nut(g, rx + pad, byy, doi, lh, "Thôi",
				4, new IAction() {
					@Override
					public void perform() { lui(); }
				}, "dang-thoi");
		Bang.nut(g, rx + pad + doi + cach, byy, doi, lh,
				ChuDe.cat("Đăng bán · phí " + TienTe.so(phi), 1, doi - 8),
				1, new IAction() {
					@Override
					public void perform() {
						// Posts the bracket's id with the chosen price under code 2.
						BatPokemon.cho(2, BatPokemon.khungId,
								gia);
					}
				}, "dang-ban");
	}
}
