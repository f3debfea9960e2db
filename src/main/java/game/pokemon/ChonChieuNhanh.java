/*
 * A single shared dialog lets the player put a learnt skill into one of five quick slots on the
 * current slot tab, or edit a slot that already holds something. Taps on the bottom slot bar go
 * through thanhJar, oThanh and chamO, and moO opens the dialog directly; all of them reach mo,
 * which builds the skill list and shows the dialog. Each frame, update handles keys, scrollbar
 * drags, swipes and taps, and paint draws either the keypad style or the touch style from the same
 * layout array. Assigning, clearing and moving a slot all write the slot and then call
 * RMS.saveQuickSlot.
 */
package game.pokemon;

import game.model.Actor;
import game.model.Char;
import game.model.Command;
import game.model.IAction;
import game.model.MainChar;
import game.model.QuickSlot;
import game.model.skill.SkillManager;
import game.render.Canvas;
import game.render.screen.Dialog;
import game.render.screen.Font;
import game.render.screen.GameScr;
import game.render.screen.RMS;

import javax.microedition.lcdui.Graphics;

/** Chọn chiêu cho ô nhanh: gán vào ô 1..5 hoặc chỉnh một ô đã có chiêu. */
public final class ChonChieuNhanh extends Dialog {
	/**
	 * clazz is captured when the dialog opens, and chosen is an index into skills, not a skill id.
	 * scroll counts whole rows, and slotIndex follows the slot when it is moved left or right.
	 */
	private int clazz, slotIndex, chosen, scroll;
	/**
	 * mainSlot is true when the slot already held something; it switches on the Clear and Move
	 * footer buttons.
	 */
	private boolean mainSlot;
	private int[] skills = new int[0];
	/**
	 * The layout entries are, in order: x, y, width, height, columns, visible rows, row height and
	 * list top. The array stays null until update or paint computes it.
	 */
	private int[] layout;

	private static ChonChieuNhanh me;
	/**
	 * oNhan and lucNhan record which bar slot the pointer went down on and when; -1 means no press
	 * is being tracked.
	 */
	private static int oNhan = -1;
	private static long lucNhan;

	private ChonChieuNhanh() {
		left = new Command("Gán", new IAction() { public void perform() { ganChon(); } });
		// The centre command shares the left action, so the fire key assigns the highlighted
		// skill.
		center = new Command("", left.action);
		right = new Command("Đóng", new IAction() { public void perform() { dong(); } });
	}

	public static ChonChieuNhanh gI() {
		if (me == null) me = new ChonChieuNhanh();
		return me;
	}

	public static boolean dangMo() { return me != null && Canvas.currentDialog == me; }

	/** Chạm ô nhanh: ô trống hoặc giữ lâu thì mở bảng chọn chiêu. */
	public static boolean chamO(int slot, boolean giuLau) {
		if (slot < 0 || slot >= 5 || MainChar.quickSlot == null ||
			Canvas.gameScr == null || Canvas.gameScr.mainChar == null) return false;
		QuickSlot q = MainChar.quickSlot[GameScr.indexTabSlot][slot];
		boolean trong = q == null || q.quickslotType < 0;
		if (!trong && !giuLau) return false;
		gI().mo(slot, !trong);
		return true;
	}

	/** Xử lý chạm vào thanh ô nhanh ở đáy màn hình. */
	public static boolean thanhJar(int slotW, int slotH) {
		GameScr g = Canvas.gameScr;
		boolean ban = g == null || g.hideGUI == 2 || g.chatMode ||
			Canvas.currentDialog != null || (g.focusedActor != null && g.focusedActor.catagory == Actor.CAT_NPC);
		// The bar is centred, with its bottom 20px above the screen edge. For example, with slotW
		// 40 and Canvas.hw 120, x is 20, and a tap at px 105 gives 85/40 = slot 2. Math.min keeps
		// the right edge at slot 4.
		int tong = slotW * 5;
		int x = Canvas.hw - tong / 2, y = Canvas.h - slotH - 20;
		if (!ban && slotW > 0 && Canvas.isPointer(x, y, tong, slotH))
			return oThanh(Math.min(4, (Canvas.px - x) / slotW));
		// Forgets the press once the pointer is up outside the bar.
		if (!Canvas.isPointerDown) oNhan = -1;
		return false;
	}

	/** Nhấn và nhả trên cùng một ô; giữ từ 0,5s trở lên tính là giữ lâu. */
	static boolean oThanh(int slot) {
		long now = System.currentTimeMillis();
		// While the pointer is held, the first slot and its time are stored; sliding onto another
		// slot restarts the timer.
		if (Canvas.isPointerDown && !Canvas.isPointerClick) {
			if (oNhan != slot) { oNhan = slot; lucNhan = now; }
			return false;
		}
		if (!Canvas.isPointerClick) return false;
		// A press at 1000ms released at 1600ms on the same slot gives 600 ≥ 500, so it counts as a
		// long press. A release on a different slot never counts.
		boolean giu = oNhan == slot && now - lucNhan >= 500;
		oNhan = -1;
		return chamO(slot, giu);
	}

	/**
	 * Opens the dialog whether or not the slot is empty, without needing a long press.
	 */
	public static void moO(int slot) {
		if (slot < 0 || slot >= 5 || MainChar.quickSlot == null ||
			Canvas.gameScr == null || Canvas.gameScr.mainChar == null) return;
		QuickSlot q = MainChar.quickSlot[GameScr.indexTabSlot][slot];
		gI().mo(slot, q != null && q.quickslotType >= 0);
	}

	private void mo(int slot, boolean giu) {
		slotIndex = slot; mainSlot = giu; clazz = Canvas.gameScr.mainChar.clazz;
		// tong is 0 when clazz has no entry in PokeChieu.TEN.
		int tong = clazz >= 0 && clazz < PokeChieu.TEN.length ? PokeChieu.TEN[clazz].length : 0;
		skills = OChieuNhanh.ganDuoc(clazz, Char.skillLevelLearnt, SkillManager.SKILL_CAN_BUFF_TO_USER, tong);
		chosen = 0; QuickSlot q = MainChar.quickSlot[GameScr.indexTabSlot][slot];
		// Preselects the skill already in the slot; if none matches, the first entry is chosen.
		for (int i = 0; i < skills.length; i++)
			if (q != null && q.quickslotType == QuickSlot.TYPE_SKILL && q.skillType == skills[i]) chosen = i;
		scroll = 0; layout = null; anNutLenh = moi();
		// Clearing the pointer flags stops the tap that opened the dialog from being read by
		// update as a tap inside it.
		Canvas.isPointerClick = Canvas.isPointerDown = false; AmThanh.phat(3); show();
	}

	// Giao diện mới khi có ChuUI hoặc màn hình cảm ứng.
	static boolean moi() { return ChuUI.bo != null || Canvas.instance != null && Canvas.instance.hasPointerEvents(); }
	private void dong() { if (Canvas.currentDialog == this) Canvas.endDlg(); AmThanh.phat(2); }
	private void ganChon() { if (chosen >= 0 && chosen < skills.length) gan(skills[chosen]); }

	/**
	 * Overwrites the slot on the current tab, saves, and closes the dialog.
	 */
	private void gan(int skill) {
		QuickSlot q = MainChar.quickSlot[GameScr.indexTabSlot][slotIndex];
		q.setIsSkill(skill, clazz, OChieuNhanh.laBuff(clazz, skill)); RMS.saveQuickSlot();
		AmThanh.phat(1); Canvas.endDlg();
	}

	private void boTrong() {
		MainChar.quickSlot[GameScr.indexTabSlot][slotIndex].setIsNothing(); RMS.saveQuickSlot();
		AmThanh.phat(1); Canvas.endDlg();
	}

	private void doiCho(int buoc) {
		// Moves past either end are ignored; the dialog stays open, editing the slot at its new
		// index.
		int to = slotIndex + buoc; if (to < 0 || to >= 5) return;
		OChieuNhanh.doiCho(MainChar.quickSlot[GameScr.indexTabSlot], slotIndex, to); slotIndex = to; RMS.saveQuickSlot();
		AmThanh.phat(1);
	}

	private String[] nutChan() {
		// Button counts are: edit with touch, 3 (no Close, since the frame has its own close
		// action); edit with keys, 4, with Close last; assign with touch, 0; assign with keys, 1
		// (Close only).
		boolean cam = moi(); int n = mainSlot ? (cam ? 3 : 4) : cam ? 0 : 1; String[] ss = new String[n];
		if (mainSlot) { ss[0] = "Bỏ trống"; if (n > 1) ss[1] = cam ? "Dời sang trái" : "< Dời trái"; if (n > 2) ss[2] = cam ? "Dời sang phải" : "Dời phải >"; }
		if (n == 1 || n == 4) ss[n - 1] = "Đóng"; return ss;
	}

	private void bamNutChan(int i) {
		// In assign mode the only button is Close.
		if (!mainSlot) { dong(); return; }
		switch (i) {
		case 0: boTrong(); break; case 1: doiCho(-1); break; case 2: doiCho(1); break; default: dong(); break;
		}
	}

	public void update() {
		// The layout is recomputed every frame, so screen size changes are picked up.
		int n = skills.length; layout = OChieuNhanh.boCuc(Canvas.w, Canvas.h, n);
		int cot = layout[4], cuon = layout[5];
		if (n > 0) {
			// Up and down move by a whole row, and left and right by one item, clamped to the
			// list. With 2 columns, pressing up from 3 gives 1.
			if (Canvas.isKeyPressed(2)) chosen = Math.max(0, chosen - cot);
			else if (Canvas.isKeyPressed(8)) chosen = Math.min(n - 1, chosen + cot);
			else if (Canvas.isKeyPressed(4)) chosen = Math.max(0, chosen - 1);
			else if (Canvas.isKeyPressed(6)) chosen = Math.min(n - 1, chosen + 1);
			// Keeps the chosen row visible. With 4 visible rows and scroll 0, row 5 makes scroll
			// 2.
			int dong = chosen / cot;
			if (dong < scroll) scroll = dong; else if (dong >= scroll + cuon) scroll = dong - cuon + 1;
		}
		// An active scrollbar drag takes the whole frame.
		if (keoThanh(n, cuon)) {
			super.update();
			return;
		}
		// A release within 10px of the press on both axes is a tap; anything longer is a swipe.
		if (Canvas.isPointerClick && Math.abs(Canvas.pyLast - Canvas.py) <= 10 && Math.abs(Canvas.pxLast - Canvas.px) <= 10) {
			int x = Canvas.px, y = Canvas.py; String[] ss = nutChan();
			for (int i = 0; i < ss.length; i++) if (OChieuNhanh.trong(OChieuNhanh.nutChan(layout, i, ss.length), x, y)) { Canvas.isPointerClick = false; bamNutChan(i); return; }
			int i = OChieuNhanh.chiSoTai(layout, n, scroll, x, y);
			if (i >= 0) { Canvas.isPointerClick = false; chosen = i; gan(skills[i]); return; }
			// A tap outside the panel that misses the command bar closes the dialog.
			if (x < layout[0] || x >= layout[0] + layout[2] || y < layout[1] || y >= layout[1] + layout[3]) {
				i = Canvas.collisionCmdBar(); if (i < 0) { Canvas.isPointerClick = false; dong(); return; }
			}
		} else if (Canvas.isPointerClick && n > 0) {
			// Swipe distance divided by row height gives rows, and swiping up scrolls down. For
			// example, 90px with 30px rows scrolls 3 rows.
			int dong = (Canvas.pyLast - Canvas.py) / Math.max(1, layout[6]);
			scroll = Math.max(0, Math.min(OChieuNhanh.cuonToiDa(layout, n), scroll + dong));
			Canvas.isPointerClick = false;
		}
		super.update();
	}

	// Trạng thái kéo thanh cuộn.
	private int scrollDragStart, dragStartY;
	private boolean dragging;

	/**
	 * The result holds the track x, the value 3, the list top, the track height and the thumb
	 * height, or null when nothing scrolls. With 4 rows of 30px and max 4, the track is 120 and
	 * the thumb is 120*4/8 = 60, but never below 8.
	 */
	int[] thanh(int n, int cuon) {
		int max = OChieuNhanh.cuonToiDa(layout, n);
		if (max <= 0) return null;
		int mangH = cuon * layout[6];
		return new int[]{layout[0] + layout[2] - 6, 3, layout[7], mangH,
			Math.max(8, mangH * cuon / (cuon + max))};
	}

	boolean keoThanh(int n, int cuon) {
		int[] b = thanh(n, cuon);
		int toida = OChieuNhanh.cuonToiDa(layout, n);
		// The drag continues until the pointer lifts. The click flag is then cleared, so the
		// release does not also count as a tap.
		if (dragging) {
			if (b == null || (!Canvas.dangGiu && !Canvas.isPointerDown)) {
				dragging = false;
				Canvas.isPointerClick = false;
			} else
				scroll = ThanhCuon.keo(scrollDragStart, dragStartY, Canvas.py, b[3], b[4], toida);
			return true;
		}
		if (b == null || (!Canvas.dangGiu && !Canvas.isPointerDown) ||
			!ThanhCuon.trung(Canvas.pxLast, Canvas.pyLast, b[0], b[1], b[2], b[3])) return false;
		int dauKeo = scroll;
		// A press on the track but off the thumb first jumps scroll to that point, then drags from
		// there.
		if (!ThanhCuon.trenNum(Canvas.pyLast, b[2], b[3], b[4], scroll, toida))
			dauKeo = ThanhCuon.toi(Canvas.pyLast, b[2], b[3], b[4], toida);
		dragging = true;
		scrollDragStart = dauKeo;
		dragStartY = Canvas.pyLast;
		scroll = ThanhCuon.keo(dauKeo, dragStartY, Canvas.py, b[3], b[4], toida);
		return true;
	}

	public void paint(Graphics g) {
		Canvas.resetTrans(g);
		int n = skills.length;
		// Paint can run before the first update, so the layout may still be missing.
		if (layout == null) layout = OChieuNhanh.boCuc(Canvas.w, Canvas.h, n);
		if (moi()) { veMoi(g, n); return; }
		int x = layout[0], y = layout[1], w = layout[2], h = layout[3], cot = layout[4];
		int cuon = layout[5], cao = layout[6], vung = layout[7];
		KieuO.phu(g, 0, 0, Canvas.w, Canvas.h, 0x90050B18);
		GiaoDien.bang(g, x, y, w, h);
		GiaoDien.dai(g, x + 4, y + 4, w - 8, 20, (mainSlot ? "Chỉnh ô " : "Gán chiêu vào ô ") + (slotIndex + 1));
		Font f = Font.blackFont; MainChar mc = Canvas.gameScr == null ? null : Canvas.gameScr.mainChar;
		if (n == 0 || mc == null) f.drawString(g, "Chưa học chiêu nào để gán.", x + w / 2, vung + 6, 2);
		else {
			// cotW splits the width less 12px of margin evenly across the columns.
			int cotW = (w - 12) / cot; long bay = System.currentTimeMillis();
			QuickSlot qguide = MainChar.quickSlot[GameScr.indexTabSlot][slotIndex];
			for (int r = 0; r < cuon; r++) for (int c = 0; c < cot; c++) {
				// break exits only the column loop; later rows reach i ≥ n at once and stop too.
				int i = (scroll + r) * cot + c; if (i >= n) break;
				int skill = skills[i], ox = x + 6 + c * cotW, oy = vung + r * cao;
				Canvas.resetTrans(g);
				// The skill currently in the slot is prefixed with "* ".
				boolean hien = qguide != null && qguide.quickslotType == QuickSlot.TYPE_SKILL && qguide.skillType == skill;
				if (i == chosen) GiaoDien.chonSang(g, ox, oy + 1, cotW - 2, cao - 2);
				else GiaoDien.khoi(g, ox, oy + 1, cotW - 2, cao - 2, 4, (r & 1) == 0 ? 0x00F4F6FB : 0x00E6EAF4);
				KieuO.oChieuSk(g, ox + 3, oy + 3, cao - 6, cao - 6, clazz, skill, false);
				String ten = PokeChieu.ten(clazz, skill); if (ten == null) ten = "Chiêu " + skill;
				// Level is 0 when the learnt-level table is missing or too short.
				byte lv = Char.skillLevelLearnt != null && skill < Char.skillLevelLearnt.length ? Char.skillLevelLearnt[skill] : 0;
				int pp = 0; try { pp = SkillManager.ppAnToan(skill, lv, clazz); } catch (Throwable ignored) {}
				long hoi = 0; try { hoi = SkillManager.getSkillCooldown((byte) skill, (byte) clazz, lv); } catch (Throwable ignored) {}
				// Remaining cooldown is the cooldown minus the time since last use; it is shown
				// only while positive.
				long doi = mc.timeLastUseSkills == null || skill >= mc.timeLastUseSkills.length || skill >= mc.coolDownSkill.length
					? 0 : mc.coolDownSkill[skill] - (bay - mc.timeLastUseSkills[skill]);
				int tx = ox + (cao - 6) + 8, tw = cotW - (cao - 6) - 14;
				String phu = "PP " + pp + "  Hồi " + OChieuNhanh.giay(hoi) + "  Cấp " + lv +
					(doi > 0 ? "  (" + OChieuNhanh.giay(doi) + ")" : "");
				// Rows at least 30px tall get a name line and a stats line; shorter rows join both
				// on one line.
				if (cao >= 30) {
					f.drawString(g, GiaoDien.catChu(f, (hien ? "* " : "") + ten, tw), tx, oy + 2, 0);
					f.drawString(g, GiaoDien.catChu(f, phu, tw), tx, oy + 15, 0);
				} else f.drawString(g, GiaoDien.catChu(f, ten + "  " + phu, tw), tx, oy + 5, 0);
			}
			int max = OChieuNhanh.cuonToiDa(layout, n);
			if (max > 0) {
				Canvas.resetTrans(g);
				int mangH = cuon * cao, thumbH = Math.max(8, mangH * cuon / (cuon + max));
				// The thumb moves in proportion to scroll. With a 120px track, a 60px thumb,
				// scroll 2 and max 4, it sits 30px below the list top.
				int thumbY = vung + (mangH - thumbH) * scroll / max;
				g.setColor(0x00C8DCF4); g.fillRect(x + w - 6, vung, 3, mangH);
				g.setColor(0x002F66C4); g.fillRect(x + w - 6, thumbY, 3, thumbH);
			}
		}
		String[] ss = nutChan();
		for (int i = 0; i < ss.length; i++) { Canvas.resetTrans(g); int[] b = OChieuNhanh.nutChan(layout, i, ss.length);
			// In edit mode, Move left is greyed at slot 0 and Move right at slot 4, matching the
			// range check in doiCho.
			boolean xoa = mainSlot && ((i == 1 && slotIndex == 0) || (i == 2 && slotIndex == 4));
			// The last button is drawn red; in keypad mode that is Close.
			int mau = i == ss.length - 1 ? 0x00E8312B : xoa ? 0x00B4BDCA : 0x002F66C4;
			GiaoDien.khoi(g, b[0], b[1], b[2], b[3], 6, 0x0026323C); GiaoDien.khoiDoc(g, b[0] + 1, b[1] + 1, b[2] - 2, b[3] - 2, 5,
				GiaoDien.pha(mau, 0x00FFFFFF, 1, 3), mau);
			Font.borderFont.drawString(g, GiaoDien.catChu(Font.borderFont, ss[i], b[2] - 6), b[0] + b[2] / 2,
				b[1] + (b[3] - Font.borderFont.getHeight()) / 2, 2);
		}
		Font.nenSang = false;
		super.paint(g);
	}

	// Vẽ giao diện mới (màn hình cảm ứng).
	private void veMoi(Graphics g, int n) {
		int x = layout[0], y = layout[1], w = layout[2], h = layout[3], cot = layout[4];
		int cuon = layout[5], cao = layout[6], vung = layout[7];
		KieuO.phu(g, 0, 0, Canvas.w, Canvas.h, 0x7A120804);
		// The frame's own close action replaces the Close footer button in this style.
		Bang.khung(g, x, y, w, h, (mainSlot ? "Chỉnh ô " : "Gán chiêu vào ô ") + (slotIndex + 1),
			null, 0, null, new IAction() { public void perform() { dong(); } });
		MainChar mc = Canvas.gameScr == null ? null : Canvas.gameScr.mainChar;
		if (n == 0 || mc == null) ChuDe.chuGiua(g, "Chưa học chiêu nào để gán.", x + w / 2,
			vung, cao, 2, 0x7A5634, 2);
		else {
			int cotW = (w - 12) / cot; long bay = System.currentTimeMillis();
			QuickSlot qguide = MainChar.quickSlot[GameScr.indexTabSlot][slotIndex];
			// quanh is the gap around each row, at least 2px, split evenly on both sides.
			int quanh = Math.max(2, Bang.cach());
			for (int r = 0; r < cuon; r++) for (int c = 0; c < cot; c++) {
				int i = (scroll + r) * cot + c; if (i >= n) break; final int skill = skills[i], index = i;
				int ox = x + 6 + c * cotW, oy = vung + r * cao;
				boolean hien = qguide != null && qguide.quickslotType == QuickSlot.TYPE_SKILL && qguide.skillType == skill;
				int dx = ox + quanh / 2, dy = oy + quanh / 2, dw = cotW - quanh, dh = cao - quanh;
				// Each row registers its own tap action and id, so a tap assigns that skill
				// directly.
				Bang.hang(g, dx, dy, dw, dh, r, i == chosen, new IAction() {
					public void perform() { chosen = index; gan(skill); }
				}, "chon-chieu-" + i);
				KieuO.oChieuSk(g, dx + 4, dy + 4, dh - 8, dh - 8, clazz, skill, false);
				// This style numbers unnamed skills from 1.
				String ten = PokeChieu.ten(clazz, skill); if (ten == null) ten = "Chiêu " + (skill + 1);
				byte lv = Char.skillLevelLearnt != null && skill < Char.skillLevelLearnt.length ? Char.skillLevelLearnt[skill] : 0;
				int pp = 0; long hoi = 0; try { pp = SkillManager.getSkillMP(skill, lv, clazz); hoi = SkillManager.getSkillCooldown((byte) skill, (byte) clazz, lv); } catch (Throwable ignored) {}
				long doi = mc.timeLastUseSkills == null || skill >= mc.timeLastUseSkills.length || skill >= mc.coolDownSkill.length
					? 0 : mc.coolDownSkill[skill] - (bay - mc.timeLastUseSkills[skill]);
				int tx = dx + (dh - 8) + 10, tw = dw - (dh - 8) - 16;
				String badge = hien ? "Đang ở ô này" : null;
				// The name is cut shorter when the badge has to fit beside it.
				ChuDe.chu(g, ChuDe.cat(ten, 1, tw - (badge == null ? 0 : ChuDe.rong(badge, 5) + 6)), tx,
					dy + 3, 1, 0x3A2412, 0);
				if (badge != null) ChuDe.chu(g, badge, ox + cotW - quanh / 2 - 6, dy + 4, 5,
					0x1E6A22, 1);
				StringBuffer phu = new StringBuffer(KieuO.tenHe(PokeChieu.he(clazz, skill)))
					.append(" \u00b7 Cấp ").append(lv);
				// PP, recharge and remaining-cooldown parts are added only when positive.
				if (pp > 0) phu.append(" \u00b7 PP ").append(pp);
				if (hoi > 0) phu.append(" \u00b7 hồi ").append(OChieuNhanh.giay(hoi));
				if (doi > 0) phu.append(" (còn ").append(OChieuNhanh.giay(doi)).append(')');
				ChuDe.chu(g, ChuDe.cat(phu.toString(), 3, tw), tx,
					dy + 3 + ChuDe.cao(1), 3,
					0x7A5634, 0);
			}
			int max = OChieuNhanh.cuonToiDa(layout, n);
			if (max > 0) {
				int mangH = cuon * cao, thumbH = Math.max(8, mangH * cuon / (cuon + max));
				int thumbY = vung + (mangH - thumbH) * scroll / max;
				GiaoDien.khoi(g, x + w - 6, vung, 3, mangH, 1, 0x00C9A46A);
				GiaoDien.khoi(g, x + w - 6, thumbY, 3, thumbH, 1, 0x002F66C4);
			}
		}
		String[] ss = nutChan();
		for (int i = 0; i < ss.length; i++) {
			int[] b = OChieuNhanh.nutChan(layout, i, ss.length);
			final int index = i;
			// Buttons 1 and 2 exist here only in edit mode, because assign mode has no footer
			// buttons.
			boolean xoa = (i == 1 && slotIndex == 0) || (i == 2 && slotIndex == 4);
			// Style 3 marks an unavailable move, and style 4 marks the first button, Clear.
			Bang.nut(g, b[0], b[1], b[2], b[3], ss[i], xoa ? 3 : i == 0 ? 4 : 0,
				new IAction() { public void perform() { bamNutChan(index); } }, "chon-nut-" + i);
		}
	}
}
