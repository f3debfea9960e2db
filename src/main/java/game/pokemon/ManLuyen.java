/*
 * Runs a crafting screen with three modes, LUYEN, KHAM and HOP, where the player fills slots with
 * one equipment item and several gems and pays a coin fee. mo resets the shared slot state
 * (MainChar.gemitemImbue and the main character's itemImbue) and copies the offered materials into
 * a local list. Placing a material decrements its copy, and taking it back increments the copy or
 * re-adds it. In LUYEN and KHAM each placement or removal goes to GameService at once, while HOP
 * sends the whole slot list only on confirmation. paint draws the slot board on the left and a
 * tabbed list on the right, and every tap first passes a check method that returns a refusal text
 * or null.
 */
package game.pokemon;

import game.model.Char;
import game.model.GemTemp;
import game.model.GemTemplate;
import game.model.IAction;
import game.model.ItemInInventory;
import game.model.MainChar;
import game.model.RealID;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.Font;
import game.render.screen.GameScr;
import game.render.screen.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Màn hình luyện / khảm trang bị và hợp ngọc: đặt trang bị + nguyên liệu,
 * trả phí xu rồi gửi yêu cầu lên server.
 */
public final class ManLuyen extends Screen {

	/** Chế độ màn hình: 21 = Luyện, 25 = Khảm. */
	public static final int LUYEN = 21;
	public static final int KHAM = 25;
	/** Hợp ngọc. */
	public static final int HOP = 26;

	/**
	 * Created lazily by gI and kept after closing, so mo and dangMo always work on the same
	 * instance.
	 */
	static ManLuyen me;

	int kieu = LUYEN;
	int gia;
	/** 0 = đang xem trang bị, 1 = đang xem nguyên liệu. */
	int tab;
	/**
	 * Entries are new GemTemplate objects, so lowering number here leaves the vector passed to mo
	 * unchanged; an entry leaves the list when its count reaches zero.
	 */
	final Vector nguyen = new Vector(); /* GemTemplate clone — nguyên liệu còn lại. */
	/**
	 * Scroll state of the right-hand list; mo and both tab actions reset it to the top with
	 * den(0).
	 */
	final Cuon ds = new Cuon();

	public static ManLuyen gI() {
		if (me == null) me = new ManLuyen();
		return me;
	}

	/**
	 * Resets every piece of mode state before showing the screen. HOP starts on tab 1 because it
	 * has no equipment slot. A null nguyenLieu gives an empty list, and entries with number 0 or
	 * less are dropped, so counts 3, 0, 2 give two entries.
	 */
	public static void mo(int dang, int phi, Vector nguyenLieu) {
		ManLuyen m = gI();
		m.kieu = dang;
		m.gia = phi;
		m.tab = dang == HOP ? 1 : 0;
		m.nguyen.removeAllElements();
		for (int i = 0; nguyenLieu != null && i < nguyenLieu.size(); i++) {
			GemTemplate g = (GemTemplate) nguyenLieu.elementAt(i);
			GemTemplate c = new GemTemplate(g.id);
			GemTemplate.copyData(g, c);
			// Set after copyData so the copy keeps the source id whatever copyData writes.
			c.id = g.id;
			if (c.number > 0) m.nguyen.addElement(c);
		}
		// Clears slots left from an earlier session so the board opens empty.
		MainChar.gemitemImbue.removeAllElements();
		mc().itemImbue = null;
		m.ds.den(0);
		m.left = m.center = m.right = null;
		Canvas.menu.showMenu = false;
		Canvas.endDlg();
		m.switchToMe();
		AmThanh.phat(3);
	}

	public static boolean dangMo() {
		return me != null && Canvas.currentScreen == me;
	}

	static game.model.MainChar mc() {
		return Canvas.gameScr.mainChar;
	}

	String tenViec() {
		if (kieu == LUYEN) return "Luyện";
		if (kieu == HOP) return "Hợp";
		return "Khảm";
	}

	/** Mở Hợp ngọc với các ngọc có typeEp == 1 trong túi. */
	public static void moHop(int phi) {
		// Only bag gems whose template has typeEp 1 are offered; a gem with no template
		// (getGemByID returns null) is skipped.
		Vector dsNgoc = new Vector();
		for (int i = 0; i < MainChar.gemItem.size(); i++) {
			GemTemplate g = (GemTemplate) MainChar.gemItem.elementAt(i);
			game.model.GemTemp gt = Res.getGemByID(g.id);
			if (gt != null && gt.typeEp == 1) dsNgoc.addElement(g);
		}
		mo(HOP, phi, dsNgoc);
	}

	/** Số ô nguyên liệu cho từng chế độ. */
	int soO() { return kieu == HOP ? 5 : 8; }

	/**
	 * For LUYEN and KHAM it sends -1 through the same call that lam uses with 1; HOP sends
	 * nothing. A Throwable from the service is swallowed, so the slots are still cleared and the
	 * game screen still returns.
	 */
	void dong() {
		try {
			if (kieu == LUYEN) GameService.gI().doImbueItem(-1);
			else if (kieu == KHAM) GameService.gI().doKhamItem(-1);
		} catch (Throwable e) {
		}
		MainChar.gemitemImbue.removeAllElements();
		mc().itemImbue = null;
		AmThanh.phat(1);
		Canvas.gameScr.switchToMe();
	}

	/* --- trang bị cần đặt --- */
	String khongDatDo(ItemInInventory it) {
		if (it.dayUse > 0) return "Không được đập đồ thuê.";
		if (it.isSelling) return "Vật phẩm đang được bán.";
		if (mc().itemImbue != null) return "Đã đặt trang bị - chạm ô trang bị để lấy ra trước.";
		return null;
	}

	void datDo(ItemInInventory it) {
		if (khongDatDo(it) != null) return;
		mc().itemImbue = it;
		GameService.gI().addItemImbue(it.itemID);
	}

	/**
	 * Sends the same addItemImbue request that datDo sends, then empties the slot locally.
	 */
	void layDo() {
		ItemInInventory it = mc().itemImbue;
		if (it == null) return;
		GameService.gI().addItemImbue(it.itemID);
		mc().itemImbue = null;
		AmThanh.phat(1);
	}

	/* --- nguyên liệu --- */
	String khongDatNguyen(GemTemplate g) {
		if (MainChar.gemitemImbue.size() >= soO()) return "Không thể thêm (tối đa " + soO() + ").";
		if (kieu == HOP) return null; /* Hợp chỉ giới hạn số ô. */
		if (kieu == LUYEN && MainChar.gemitemImbue.size() == 0 && laNgoc(g.id))
			return "Phải đặt luyện kim dược trước.";
		if (mc().countBaoHiem() >= 1 && g.id < 5)
			return "Chỉ dùng 1 loại bảo hiểm cho 1 lần " + (kieu == LUYEN ? "luyện." : "khảm.");
		if (mc().countLKD() >= 1 && g.id >= 8 && g.id != 155 && g.id != 156)
			return "Không thể dùng 2 loại ngọc cho 1 lần " + (kieu == LUYEN ? "luyện." : "khảm.");
		return null;
	}

	/**
	 * The RealID carries both the server realID (from rID) and the template id, which layNguyen
	 * uses to find the matching list entry. A count of 2 drops to 1 and stays listed; a count of 1
	 * drops to 0 and the entry is removed.
	 */
	void datNguyen(GemTemplate g) {
		if (khongDatNguyen(g) != null) return;
		if (g.number <= 0) return;
		RealID r = new RealID(g.rID);
		r.ID = g.id;
		MainChar.gemitemImbue.addElement(r);
		g.number--;
		if (g.number <= 0) nguyen.removeElement(g);
		/* Hợp thành không báo từng viên cho server. */
		if (kieu != HOP) GameService.gI().addGemItemImbue(r.realID, (byte) 0);
	}

	/**
	 * Returns one unit to the entry with the same template id, or re-creates an entry with count 1
	 * if it was removed at zero. Flag 1 here and 0 in datNguyen tell the server removal from
	 * placement.
	 */
	void layNguyen(RealID r) {
		MainChar.gemitemImbue.removeElement(r);
		boolean ok = false;
		for (int i = 0; i < nguyen.size(); i++) {
			GemTemplate g = (GemTemplate) nguyen.elementAt(i);
			if (g.id == r.ID) {
				g.number++;
				ok = true;
				break;
			}
		}
		if (!ok) {
			GemTemplate g = new GemTemplate(r.ID);
			g.id = r.ID;
			g.rID = r.realID;
			g.number = 1;
			nguyen.addElement(g);
		}
		if (kieu != HOP) GameService.gI().addGemItemImbue(r.realID, (byte) 1);
		AmThanh.phat(1);
	}

	/* --- thực hiện --- */
	String khongLam() {
		if (kieu == HOP) {
			if (MainChar.gemitemImbue.size() < 3) return "Đặt ít nhất 3 viên.";
			if (mc().charXu < gia) return "Không đủ xu.";
			return null;
		}
		if (mc().itemImbue == null) return "Chưa đặt trang bị.";
		if (!mc().hadPutItemImbue()) return kieu == LUYEN ? "Chưa đặt luyện kim dược." : "Chưa đặt ngọc.";
		if (mc().charXu < gia) return "Không đủ xu.";
		return null;
	}

	void lam() {
		if (khongLam() != null) return;
		String noi = kieu == HOP
				? "Hợp " + MainChar.gemitemImbue.size() + " viên?"
				: tenViec() + " " + ManNhanVat.mau(mc().itemImbue).name + "?";
		HopXacNhan.hoiGia(kieu == HOP ? "Hợp thành" : tenViec() + " trang bị", noi, tenViec(), 0, gia, new IAction() {
			public void perform() {
				// Coins are checked again on confirmation, because the check above ran before the
				// dialog was shown.
				if (mc().charXu < gia) {
					HopThongBao.mo(null, "Không đủ xu.", 2, new String[] { "OK" },
							new int[] { 2 }, new IAction[] { null }, null);
					return;
				}
				if (kieu == HOP) {
					// The whole slot list goes out in one request and is cleared locally right
					// after, without waiting for a reply.
					GameService.gI().epNgoc(1, MainChar.gemitemImbue);
					Canvas.startWaitDlg("Đang hợp..", false);
					MainChar.gemitemImbue.removeAllElements();
					return;
				}
				mc().charXu -= gia; /* trừ xu trước khi chờ server trả lời. */
				if (kieu == LUYEN) GameService.gI().doImbueItem(1);
				else GameService.gI().doKhamItem(1);
				Canvas.startWaitDlg();
			}
		});
	}

	/**
	 * Keeps the underlying game screen updating, but hides click and press flags during that call
	 * so it does not react to taps meant for this screen. The flags are restored afterwards for
	 * this screen's own handlers.
	 */
	public void update() {
		boolean p = Canvas.isPointerClick;
		boolean d = Canvas.isPointerDown;
		Canvas.isPointerClick = false;
		Canvas.isPointerDown = false;
		try {
			Canvas.gameScr.update();
		} catch (Throwable e) {
		}
		Canvas.isPointerClick = p;
		Canvas.isPointerDown = d;
	}

	public boolean keyPress(int keyCode) {
		// Keys are ignored while a dialog or menu is open. Codes -7 and 27 close the screen; every
		// other key is left unhandled.
		if (Canvas.currentDialog != null || Canvas.menu.showMenu) return false;
		if (keyCode == -7 || keyCode == 27) {
			dong();
			return true;
		}
		return false;
	}

	public void updateKey() {
	}

	public void paint(Graphics g) {
		try {
			GameScr.veNen(g);
		} catch (Throwable e) {
		}
		Bang.phuNen(g);
		int[] khung = Bang.khung(g, kieu == LUYEN ? "Luyện đồ" : (kieu == HOP ? "Hợp thành" : "Khảm"),
				null, 0, null, new IAction() {
					public void perform() {
						dong();
					}
				});
		int x = khung[0], y = khung[1], w = khung[2], h = khung[3];
		int cach = Bang.cach();
		// Left panel width is computed from the frame width; for w = 600 it gives min(270, 300) =
		// 270.
		int rTrai = Math.min((w * 45) / 100, Math.max(220, w / 2));
		veBan(g, x, y, rTrai, h);
		veDanhSach(g, x + rTrai + cach, y, w - rTrai - cach, h);
	}

	void veBan(Graphics g, int x, int y, int w, int h) {
		int cach = Bang.cach();
		ManNhanVat.nenSanKhau(g, x, y, w, h);
		int cText = Bang.caoHang();
		int cChu = ChuDe.cao(2);
		int fMuiTen = cChu + 4;
		boolean hop = kieu == HOP;
		int dong = hop ? 3 : 4;
		int soO = soO();
		// A slot is the smaller of the width per column and a quarter of the remaining height, but
		// never below VungCham.MIN. For w = 270, cach = 4 and four columns: (270 - 16 - 12) / 4 =
		// 60.
		int size = Math.max(VungCham.MIN, Math.min((w - 16 - (dong - 1) * cach) / dong,
				(h - cText - fMuiTen - cach * 4 - 12) / 4));
		int sizeG = size * 3 / 2;
		int rTren = h - cText - fMuiTen - size * 2;
		// The equipment slot is 1.5 times a gem slot, capped by the free height above the grid,
		// and never smaller than a gem slot.
		sizeG = Math.max(Math.min(sizeG, rTren - cach * 5 - 12), size);
		// HOP has no equipment slot, so the gem grid moves down by a third of the spare height.
		int yCum = y + 6 + (hop ? Math.max(0, (rTren - cach * 4 - 12) / 3) : 0);

		/* Ô trang bị: có đồ thì vẽ đồ, trống thì vẽ ô gợi ý và chuyển về tab trang bị khi chạm. */
		ItemInInventory it = mc().itemImbue;
		if (!hop) {
			int dx = x + (w - sizeG) / 2;
			if (it != null)
				LuoiTui.veO(g, it, dx, yCum, sizeG, true, new IAction() {
					public void perform() {
						layDo();
					}
				}, "luyen-do");
			else {
				Bang.oDo(g, dx, yCum, sizeG, false, false, new IAction() {
					public void perform() {
						tab = 0;
					}
				}, "luyen-do");
				int icon = sizeG / 2;
				BieuTuong.veBong(g, 22, dx + (sizeG - icon) / 2, yCum + (sizeG - icon) / 2, Math.max(icon, 16),
						0x8A6A4A, 0xE2C994);
			}
			yCum += sizeG + cach;
		}
		for (int i = 0; i < soO; i++) {
			int hang = i / dong;
			// The last row may hold fewer slots and is centred on its own; HOP's 5 slots make rows
			// of 3 and 2.
			int soO1 = Math.min(dong, soO - hang * dong);
			int x0 = x + (w - (soO1 * size + (soO1 - 1) * cach)) / 2;
			int cot = i % dong;
			int dx = x0 + cot * (size + cach);
			int dy = yCum + hang * (size + cach);
			if (i < MainChar.gemitemImbue.size()) {
				final RealID r = (RealID) MainChar.gemitemImbue.elementAt(i);
				GemTemplate gem = new GemTemplate(r.ID);
				gem.id = r.ID;
				LuoiTui.veO(g, gem, dx, dy, size, false, new IAction() {
					public void perform() {
						layNguyen(r);
					}
				}, "luyen-nl-" + i);
			} else {
				Bang.oDo(g, dx, dy, size, false, false, new IAction() {
					public void perform() {
						tab = 1;
					}
				}, "luyen-nl-" + i);
			}
		}

		// The fee line sits below two rows of slots; the amount turns red when charXu is below
		// gia.
		int yPhi = yCum + size * 2 + cach * 2;
		int hIcon = Math.min(12, cChu);
		int fX = ChuDe.rong("Phí:", 2);
		int tCon = fX + 6 + hIcon + 3 + ChuDe.rong(TienTe.so(gia), 4);
		int xp = x + (w - tCon) / 2;
		ChuDe.chu(g, "Phí:", xp, yPhi, 2, 0x3A2412, 0);
		xp += fX + 6;
		TienTe.ve(g, 0, xp, yPhi + (cChu - hIcon) / 2 + 1, hIcon);
		ChuDe.chu(g, TienTe.so(gia), xp + hIcon + 3, yPhi, 4,
				mc().charXu < gia ? 0xC83220 : 0x3A2412, 0);

		// Computed once per paint. null shows the mode name and enables lam; otherwise the refusal
		// text is shown with no action.
		final String khong = khongLam();
		Bang.nut(g, x + 8, y + h - cText - 6, w - 16, cText, khong == null ? tenViec() : khong,
				khong == null ? 2 : 3, khong == null ? new IAction() {
					public void perform() {
						lam();
					}
				} : null, "luyen-lam");
	}

	void veDanhSach(Graphics g, int x, int y, int w, int h) {
		int cach = Bang.cach();
		Bang.the(g, x, y, w, h);
		int yC = y + 4;
		Object[] hThai = new Object[] { new IAction() {
			public void perform() {
				tab = 0;
				ds.den(0);
			}
		}, new IAction() {
			public void perform() {
				tab = 1;
				ds.den(0);
			}
		} };
		if (kieu == HOP) {
			// Forced on every paint, so the equipment tab can never show in HOP.
			tab = 1; /* Hợp: chỉ có danh sách ngọc, không có tab. */
			ChuDe.chu(g, "Ngọc hợp được", x + 8, yC, 1, 0x3A2412, 0);
			yC += ChuDe.cao(1) + 6;
		} else {
			yC += Bang.hangChip(g, x + 6, yC, w - 12, new String[] { "Trang bị",
					kieu == LUYEN ? "Nguyên liệu" : "Ngọc" }, tab, hThai) + cach;
		}
		final int yList = yC;
		final int hList = y + h - 4 - yList;

		if (tab == 0) {
			final Vector items = new Vector();
			for (int i = 0; i < Char.inventory.size(); i++) {
				Object o = Char.inventory.elementAt(i);
				// Lists only ItemInInventory entries, without the item already placed.
				if (o instanceof ItemInInventory && o != mc().itemImbue) items.addElement(o);
			}
			if (items.size() == 0) {
				Bang.trong(g, x + 4, yList, w - 8, hList, "Hành trang không có trang bị", null);
				return;
			}
			Bang.danhSach(g, ds, x + 4, yList, w - 8, hList, items.size(), ManXemTrangBi.caoHangMon(),
					new Bang.Hang() {
						public void ve(Graphics g, int i, int qx, int qy, int rw, int rh) {
							ItemInInventory it = (ItemInInventory) items.elementAt(i);
							Bang.hang(g, qx, qy, rw, rh, i, false, new IAction() {
								public void perform() {
									moTheDo(it);
								}
							}, "luyen-tui-" + i);
							ManXemTrangBi.veHangMon(g, it, qx, qy, rw, rh, null);
						}
					});
			return;
		}
		if (nguyen.size() == 0) {
			Bang.trong(g, x + 4, yList, w - 8, hList,
					kieu == LUYEN ? "Không có nguyên liệu" : "Không có ngọc", null);
			return;
		}
		Bang.danhSach(g, ds, x + 4, yList, w - 8, hList, nguyen.size(), ManXemTrangBi.caoHangMon(),
				new Bang.Hang() {
					public void ve(Graphics g, int i, int qx, int qy, int rw, int rh) {
						final GemTemplate gT = (GemTemplate) nguyen.elementAt(i);
						Bang.hang(g, qx, qy, rw, rh, i, false, new IAction() {
							public void perform() {
								moTheNguyen(gT);
							}
						}, "luyen-ngoc-" + i);
						int oDau = ManNhanVat.oDau(g, qx, qy, rh);
						GemTemp def = Res.getGemByID(gT.id);
						// The icon id is the template's idImage plus 6500, and it is drawn only
						// when a template exists; otherwise the name shows as "?".
						if (def != null) IconVatPham.ve(g, (short) (def.idImage + 6500), qx + 3 + oDau / 2,
								qy + 3 + oDau / 2, oDau, 22);
						Font fDam = Font.blackFont;
						Font fNho = Font.arialFont;
						String t1 = GiaoDien.catChu(fDam, def == null ? "?" : def.name, rw - oDau - 14);
						String t2 = GiaoDien.catChu(fNho, "Còn " + gT.number, rw - oDau - 14);
						int xc = qx + oDau + 9;
						fDam.drawString(g, t1, xc, qy + 2, 0);
						fNho.drawString(g, t2, xc, qy + 3 + fDam.getHeight(), 0);
					}
				});
	}

	void moTheDo(final ItemInInventory it) {
		// Nothing opens while an item card or dialog is already showing. The card's button state
		// comes from khongDatDo and its action is datDo.
		if (TheVatPham.dangMo() || Canvas.currentDialog != null) return;
		TheVatPham.moMua(it, 0L, 0, 1, "Đặt vào", new TheVatPham.ViecMua() {
			public String khongMua(int soLuong) {
				return khongDatDo(it);
			}

			public void mua(int soLuong) {
				datDo(it);
			}
		}, null);
	}

	void moTheNguyen(final GemTemplate gT) {
		if (TheVatPham.dangMo() || Canvas.currentDialog != null) return;
		TheVatPham.moMua(gT, 0L, 0, 1, "Đặt vào", new TheVatPham.ViecMua() {
			public String khongMua(int soLuong) {
				return khongDatNguyen(gT);
			}

			public void mua(int soLuong) {
				datNguyen(gT);
			}
		}, null);
	}

	/**
	 * True for any id up to 7, and for 155 and 156.
	 */
	static boolean laNgoc(int id) {
		return id <= 7 || id == 155 || id == 156;
	}
}
