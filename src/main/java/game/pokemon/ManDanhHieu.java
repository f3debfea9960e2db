/*
 * Renders a singleton, tabbed screen over the entries held in DanhHieuKho. The screen has three
 * layouts, chosen on each draw. With no table loaded it shows a placeholder. When xem holds an
 * entry it shows the detail view. Otherwise it shows a panel for the worn entry above a list
 * filtered by the current tab. Row clicks set xem, and the back action, the back button and tab
 * changes clear it. All wear and remove actions go through DanhHieuKho, and the screen redraws
 * from its static state.
 */
package game.pokemon;

import game.model.IAction;
import game.render.Canvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ManDanhHieu extends ManBang {
	/**
	 * Created lazily by gI, and every static entry point works on this one instance.
	 */
	public static ManDanhHieu me;
	/**
	 * Entry shown in the detail view; null means the list view is drawn.
	 */
	DanhHieuKho.Dong xem;

	public static ManDanhHieu gI() {
		if (me == null) me = new ManDanhHieu();
		return me;
	}

	/**
	 * Does nothing until the game screen and its main character exist. It only resets the view and
	 * picks a tab when the screen is not already current: tab 0 if there are new entries or owned
	 * ones, otherwise tab 1. It requests data only when no table is loaded and no request is
	 * pending, and it marks entries as seen on every call.
	 */
	public static void mo() {
		if (Canvas.gameScr == null || Canvas.gameScr.mainChar == null) return;
		ManDanhHieu s = gI();
		if (Canvas.currentScreen != s) {
			s.xem = null;
			s.moBang();
			s.chonTab(DanhHieuKho.soMoi > 0 || DanhHieuKho.dem(0) > 0 ? 0 : 1);
		}
		if (DanhHieuKho.bang == null && !DanhHieuKho.choBang) DanhHieuKho.xin();
		DanhHieuKho.daXem();
	}

	public static void moTab(int tab) {
		// mo may pick its own tab first; the explicit tab below then overrides it.
		mo();
		gI().chonTab(tab);
	}

	static public void moTuHoSo() {
		// Requests data unconditionally, even when a table is already loaded.
		DanhHieuKho.xin();
		mo();
	}

	protected String tieuDe() {
		return "Danh hiệu";
	}

	protected String[] tabs() {
		// Label order must match the tab indexes used by loc and by the empty-state arrays in
		// veNoiDung.
		return new String[] {
				"Đã có (" + DanhHieuKho.dem(0) + ")",
				"Chưa có (" + DanhHieuKho.dem(1) + ")",
				"Bí ẩn (" + DanhHieuKho.dem(2) + ")" };
	}

	protected int rongMuon() {
		return ChuDe.dt() ? 500 : 460;
	}

	protected void chonTab(int tab) {
		super.chonTab(tab);
		xem = null;
	}

	/**
	 * The first back press leaves the detail view, and only a second one closes the screen.
	 */
	protected void lui() {
		if (xem != null) xem = null;
		else dong();
	}

	static int caoHang() {
		// Takes the largest of three heights, so a 24-unit button and a chip plus one info line
		// both fit in a row.
		return Math.max(Math.max(Bang.caoHang(), Bang.co(24) + 8), hVien() + ChuDe.cao(3) + 22);
	}

	protected void veNoiDung(Graphics g, int x, int y, int w, int h) {
		if (DanhHieuKho.bang == null) {
			Bang.trong(g, x, y, w, h, DanhHieuKho.choBang ? "Đang tải danh hiệu..." : "Chưa có dữ liệu danh hiệu", null);
			return;
		}
		DanhHieuKho.Dong chon = xem;
		if (chon != null) {
			veChiTiet(g, x, y, w, h, chon);
			return;
		}

		int dy = y + 2;
		int actionH = Bang.co(26);
		// The worn panel is one action button tall plus 8 of padding.
		int deoH = actionH + 8;
		DanhHieuKho.Dong deo = DanhHieuKho.dongDeo();
		Bang.the(g, x, dy, w, deoH);
		ChuDe.chuGiua(g, "Đang đeo", x + 8, dy, deoH, 3, 0x7A5634, 0);
		int labelW = ChuDe.rong("Đang đeo", 3) + 8;
		int afterLabel = x + 8 + labelW;
		if (deo == null) {
			ChuDe.chuGiua(g, "Chưa đeo danh hiệu nào", afterLabel, dy, deoH, 1, 0xA88A66, 0);
		} else {
			int undoW = ChuDe.rong("Tháo", 1) + 24;
			// Centres the chip vertically inside the panel.
			int bodyY = dy + (deoH - hVien()) / 2;
			// The chip width is capped to leave room for the label, the remove button and margins.
			// The width it actually uses places the stats text after it.
			int chipW = vien(g, afterLabel, bodyY, deo.ten, deo.doHiem, deo.hinh, w - (afterLabel - x) - undoW - 16);
			if (deo.chiSo != null && deo.chiSo.length() > 0) {
				int effectMax = w - (afterLabel - x) - chipW - undoW - 24;
				ChuDe.chuGiua(g, ChuDe.cat(deo.chiSo, 3, effectMax), afterLabel + chipW + 6, dy, deoH, 3, 0x2E9E4A, 0);
			}
			Bang.nut(g, x + w - 6 - undoW, y + 6, undoW, actionH, "Tháo", 0, new IAction() {
				public void perform() {
					DanhHieuKho.thao();
					AmThanh.phat(1);
				}
			}, "danh-hieu-thao");
		}

		// The list fills whatever height remains below the worn panel and the standard gap.
		int ly = dy + deoH + Bang.cach();
		final Vector items = DanhHieuKho.loc(tab);
		int lh = y + h - ly;
		if (items.size() == 0) {
			// Both arrays are indexed by tab, so tab must be 0 to 2; tab 1 has no hint line.
			String[] emptyTitle = { "Chưa có danh hiệu nào", "Đã mở hết danh hiệu", "Đã tìm ra mọi danh hiệu ẩn" };
			String[] emptyHint = {
					"Lên cấp, câu cá, hạ trùm, thắng PvP, làm nhiệm vụ... để mở danh hiệu.",
					null,
					"Danh hiệu ẩn hiện tên khi bạn mở được." };
			Bang.trong(g, x, ly, w, lh, emptyTitle[tab], emptyHint[tab]);
			return;
		}
		Bang.danhSach(g, ds, x, ly, w, lh, items.size(), caoHang(), new Bang.Hang() {
			public void ve(Graphics gg, int i, int hx, int hy, int hw, int hh) {
				DanhHieuKho.Dong d = (DanhHieuKho.Dong) items.elementAt(i);
				veHang(gg, d, i, hx, hy, hw, hh);
			}
		});
	}

	/**
	 * Clicking anywhere on the row opens its detail view, and a worn entry draws its row
	 * highlighted. Only owned entries get a right-side control: a static pill when worn, a wear
	 * button otherwise.
	 */
	void veHang(Graphics g, final DanhHieuKho.Dong d, int i, int x, int y, int w, int h) {
		Bang.hang(g, x, y, w, h, i, d.deo(), new IAction() {
			public void perform() {
				xem = d;
				AmThanh.phat(1);
			}
		}, "danh-hieu-" + d.id);
		int tx = x + 8;
		int ty = y + 5;
		int rightW = 0;
		if (d.co()) {
			String action = d.deo() ? "Đang đeo" : "Đeo";
			rightW = ChuDe.rong(action, 1);
			int bw = rightW + 24;
			// The control is never taller than the row minus 6.
			int bh = Math.min(h - 6, Bang.co(24));
			if (d.deo()) {
				int bx = x + w - 8 - bw;
				int by = y + (h - bh) / 2;
				GiaoDien.khoi(g, bx, by, bw, bh, bh / 2, 0xFBE3B4);
				ChuDe.chuGiua(g, action, x + w - 8 - bw / 2, by, bh, 1, 0xA04A08, 2);
			} else {
				Bang.nut(g, x + w - 8 - bw, y + (h - bh) / 2, bw, bh, action, 1, new IAction() {
					public void perform() {
						DanhHieuKho.deo(d.id);
						AmThanh.phat(1);
					}
				}, "danh-hieu-deo-" + d.id);
			}
			// The reserve is the label width plus 36: 24 of button padding and 12 of gap before
			// the name.
			rightW += 36;
		}
		int nameW = w - 16 - rightW;
		// Hidden entries never show their icon.
		vien(g, tx, ty, d.ten, d.doHiem, d.an ? null : d.hinh, nameW);
		if (d.moi) ChuDe.cham(g, x + w - 6, y + 6);
		int sy = ty + hVien() + 3;
		StringBuffer info = new StringBuffer();
		if (d.an) info.append(d.goiY == null || d.goiY.length() == 0 ? "Danh hiệu ẩn - tự tìm cách mở." : d.goiY);
		else {
			info.append(DanhHieuKho.tenHiem(d.doHiem));
			if (d.chiSo != null && d.chiSo.length() > 0) info.append(" · ").append(d.chiSo);
			// A negative remaining time means permanent, as veChiTiet shows, so no time is added
			// for it.
			int still = d.conLai();
			if (d.co() && still >= 0) info.append(" · còn ").append(chuConLai(still));
			else if (!d.co() && d.phutConLai > 0) info.append(" · có hạn ").append(chuConLai(d.phutConLai));
		}
		ChuDe.chu(g, ChuDe.cat(info.toString(), 3, nameW), tx, sy, 3, d.an ? 0xA88A66 : 0x7A5634, 0);
		// The bar appears only for locked, visible goals needing more than one step. For example,
		// tienDo 3 and can 10 draws "3/10" beside a bar at least 40 wide.
		if (!d.co() && !d.an && d.can > 1) {
			String bar = d.tienDo + "/" + d.can;
			int barW = ChuDe.rong(bar, 4);
			int barY = sy + ChuDe.cao(3);
			int progressW = Math.max(40, w - 16 - barW - 8);
			GiaoDien.thanh(g, tx, barY + 4, progressW, 5, d.tienDo, d.can, 2);
			ChuDe.chuGiua(g, bar, tx + progressW + 6, barY - 1, 15, 4, 0x7A5634, 0);
		}
	}

	void veChiTiet(Graphics g, int x, int y, int w, int h, DanhHieuKho.Dong preview) {
		Vector list = DanhHieuKho.bang;
		DanhHieuKho.Dong d = preview;
		// refresh the shown entry with the latest data of the same id
		for (int i = 0; list != null && i < list.size(); i++) {
			DanhHieuKho.Dong one = (DanhHieuKho.Dong) list.elementAt(i);
			if (one.id == preview.id) {
				xem = one;
				d = one;
			}
		}
		Bang.the(g, x, y + 2, w, h - 4);
		int contentW = w - 24;
		Bang.nutLui(g, x + 8, y + 6, Bang.co(26), new IAction() {
			public void perform() {
				xem = null;
			}
		});
		int cy = y + 10 + Bang.co(26) + 2;
		int cx = x + 12;
		vien(g, cx, cy, d.ten, d.doHiem, d.an ? null : d.hinh, contentW);
		cy += hVien() + 6;
		String rarity = DanhHieuKho.tenHiem(d.doHiem);
		ChuDe.chu(g, d.an ? "Danh hiệu ẩn" : rarity, cx, cy, 1, ChuDe.mauDanhHieu(d.doHiem), 0);
		cy += ChuDe.cao(1) + 4;
		// doan returns the y below the wrapped paragraph, which advances the cursor.
		cy = Bang.doan(g, 2, d.an ? "???" : d.moTa, cx, cy, contentW, false, 0x3A2412) + 4;
		// Hidden entries always get a hint line; locked visible ones get it only when a hint text
		// exists.
		if (d.an || (d.goiY != null && d.goiY.length() > 0 && !d.co())) {
			cy = Bang.doan(g, 3, "Gợi ý: " + (d.goiY == null || d.goiY.length() == 0 ? "tự khám phá." : d.goiY), cx, cy, contentW, false, 0x7A5634) + 4;
		}
		if (!d.an && d.chiSo != null && d.chiSo.length() > 0) {
			ChuDe.chu(g, "Chỉ số khi đeo: " + d.chiSo, cx, cy, 3, 0x2E9E4A, 0);
			cy += ChuDe.cao(3) + 2;
			ChuDe.chu(g, ChuDe.cat("Chỉ danh hiệu đang đeo được tính, không cộng dồn.", 3, contentW), cx, cy, 3, 0xA88A66, 0);
			cy += ChuDe.cao(3) + 6;
		}
		int still = d.conLai();
		if (d.co()) {
			ChuDe.chu(g, still < 0 ? "Vĩnh viễn" : "Còn " + chuConLai(still), cx, cy, 3,
					still >= 0 && still < 24 * 60 ? 0xC83220 : 0x7A5634, 0);
			cy += ChuDe.cao(3);
		} else if (!d.an && d.can > 1) {
			Bang.thanh(g, cx, cy, contentW, Bang.co(14), d.tienDo, d.can, 2, d.tienDo + " / " + d.can);
			cy += Bang.co(14) + 6;
		}
		if (!d.co() && !d.an && d.phutConLai > 0) {
			ChuDe.chu(g, "Có hạn " + chuConLai(d.phutConLai) + " (giữ điều kiện để gia hạn).", cx, cy, 3, 0x7A5634, 0);
			cy += ChuDe.cao(3);
		}

		int bh = Bang.co(30);
		// The action button is anchored to the bottom of the card, not to the cursor.
		int by = y + h - 10 - bh;
		if (d.co()) {
			final DanhHieuKho.Dong target = d;
			final String caption = d.deo() ? "Tháo danh hiệu" : "Đeo danh hiệu";
			int kind = d.deo() ? 0 : 2;
			Bang.nut(g, cx, by, contentW, bh, caption, kind, new IAction() {
				public void perform() {
					// Wear state is read at click time, so the button acts on the current state
					// even if it changed since drawing.
					if (target.deo()) DanhHieuKho.thao();
					else DanhHieuKho.deo(target.id);
					AmThanh.phat(1);
				}
			}, "danh-hieu-nut");
		} else {
			// A null action leaves this button without a click handler.
			Bang.nut(g, cx, by, contentW, bh, "Chưa mở khoá", 3, null, "danh-hieu-nut");
		}
	}

	static int hVien() {
		return ChuDe.cao(1) + 4;
	}

	/**
	 * Draws a three-layer chip (dark outline, rarity-coloured border, rarity background) and
	 * returns its width. Text is cut to fit the width minus the icon and 16 of padding, but never
	 * below 20. The width is then the text width plus 14 plus the icon slot.
	 */
	public static int vien(Graphics g, int x, int y, String txt, int rank, String hinh, int maxW) {
		int h = hVien();
		int border = ChuDe.mauDanhHieu(rank);
		Image icon = hinh == null ? null : KieuO.anhHinh(DanhHieuKho.hinh(hinh), 1);
		int iconW = icon == null ? 0 : icon.getWidth() + 3;
		txt = txt == null ? "" : txt;
		txt = ChuDe.cat(txt, 1, Math.max(20, maxW - iconW - 16));
		int w = ChuDe.rong(txt, 1) + 14 + iconW;
		GiaoDien.khoi(g, x, y, w, h, 2, 0x1B0E06);
		GiaoDien.khoi(g, x + 1, y + 1, w - 2, h - 2, 1, border);
		GiaoDien.khoi(g, x + 2, y + 2, w - 4, h - 4, 1, ChuDe.nenDanhHieu(rank));
		int textX = x + 7;
		if (icon != null) {
			g.drawImage(icon, x + 6 + icon.getWidth() / 2, y + h / 2, Graphics.VCENTER | Graphics.HCENTER);
			textX += iconW;
		}
		ChuDe.chuGiua(g, txt, textX, y, h, 1, GiaoDien.pha(border, 0x3A2412, 1, 2), 0);
		return w;
	}

	/**
	 * Formats minutes using at most two units. For example, 1500 gives days 1 and hours (1500 %
	 * 1440) / 60 = 1, so "1 ngày 1 giờ", and minutes are dropped once days show. An input of 0
	 * still reads "1 phút" because of the max.
	 */
	static String chuConLai(int phut) {
		int days = phut / (24 * 60);
		int hours = (phut % (24 * 60)) / 60;
		int minutes = phut % 60;
		if (days > 0) return days + " ngày" + (hours > 0 ? " " + hours + " giờ" : "");
		if (hours > 0) return hours + " giờ" + (minutes > 0 ? " " + minutes + " phút" : "");
		return Math.max(1, minutes) + " phút";
	}

}
