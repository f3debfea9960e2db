package game.render.screen;

import android.graphics.Paint;
import android.util.Log;

import com.prisavik.pokemon.hd.Hud;

import game.model.Tilemap;
import game.pokemon.HopThoaiDuoi;
import game.pokemon.ManChat;
import game.pokemon.SinhThai;
import game.pokemon.VungMap;
import game.render.Canvas;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Cầu nối giữa Hud và các lớp gốc của game; các lệnh gọi reflection đặt ở đây. */
public final class HdCau {
	private static final Paint P = new Paint(1);

	private HdCau(){}

	/** Lịch sử chat chung (GameScr.chatHistory), null khi chưa có GameScr. */
	public static Vector lichSuChat(){
		return Canvas.gameScr == null ? null : Canvas.gameScr.chatHistory;
	}

	/** Mở thẳng màn chat gốc (ManChat.mo). */
	public static void moChat(){
		if (Canvas.gameScr == null) return;
		ManChat.mo();
	}

	/** Tên vùng hiện tại. */
	public static String tenVung(){
		try { return Canvas.gameScr != null ? VungMap.ten(Tilemap.lv) : null; }
		catch (Throwable e) { return null; }
	}

	// ── BẢN ĐỒ LỚN (gọi PauseMenu.doBigMap qua reflection) ──
	public static void moBanDoLon(){
		try {
			Method m = PauseMenu.class.getDeclaredMethod("doBigMap");
			m.setAccessible(true);
			m.invoke(PauseMenu.gI());
		} catch (Throwable e) { Log.w("HTBB", "khong mo duoc ban do lon", e); }
	}

	/** Chấm mini-map: NPC nhiệm vụ + chấm hoang dã (SinhThai), mỗi cái trong try riêng. */
	public static void veDiemMiniJar(Graphics g){
		GameScr gs = Canvas.gameScr;
		if (gs == null) return;
		// Each call has its own try, so a failure in the quest NPC dots still lets the wild dots
		// draw.
		try { gs.paintPosNPCQuest(g); } catch (Throwable e) {}
		try { SinhThai.veMini(g); } catch (Throwable e) {}
	}

	/** Đang tải hoặc đang ở các màn đăng nhập/chọn máy chủ/chọn nhân vật/tạo nhân vật/đăng ký. */
	public static boolean manTruocGame(){
		Screen cur = Canvas.currentScreen;
		return Canvas.isLoad || cur == null || cur instanceof game.render.screen.LoginScr
			|| cur instanceof game.render.screen.ServerListScr
			|| cur instanceof game.render.screen.CharSelectScr
			|| cur instanceof game.render.screen.CreateCharScr
			|| cur instanceof game.render.screen.DangKyScr;
	}

	public static void moMenuNhanh(){ MenuNhanh.moBang(); }

	/** MenuNhanh hoặc bảng tự động đang mở? */
	public static boolean bangMo(){
		return MenuNhanh.mo || bangTuDongMo();
	}

	// BangTuDong/TuDong được tìm qua reflection (chỉ một lần).
	private static Method mMoTuDong; private static Field fMoTuDong, fDangTuDong; private static boolean daTim;
	private static void tim(){
		// The flag is set before the lookup, so a missing class is searched for only once and not
		// on every frame.
		if (daTim) return; daTim = true;
		try { Class<?> c = Class.forName("game.render.screen.BangTuDong");
			mMoTuDong = c.getDeclaredMethod("mo"); mMoTuDong.setAccessible(true);
			fMoTuDong = c.getDeclaredField("mo"); fMoTuDong.setAccessible(true);
		} catch (Throwable e) { mMoTuDong = null; }
		try { Class<?> c2 = Class.forName("game.render.screen.TuDong");
			fDangTuDong = c2.getDeclaredField("dang"); fDangTuDong.setAccessible(true);
		} catch (Throwable e) { fDangTuDong = null; }
	}
	private static boolean bangTuDongMo(){
		tim();
		// The field is static, so it is read with a null instance; a missing field or failed read
		// counts as closed.
		try { return fMoTuDong != null && fMoTuDong.getBoolean(null); } catch (Throwable e) { return false; }
	}
	public static boolean moTuDong(){
		tim(); if (mMoTuDong == null) return false;
		try { mMoTuDong.invoke(null); return true; } catch (Throwable e) { return false; }
	}
	public static boolean batTatTuDong(){
		try { game.render.screen.TuDong.batTat(); return true; } catch (Throwable e) { return false; }
	}
	public static boolean tuDongDang(){
		tim();
		try { return fDangTuDong != null && fDangTuDong.getBoolean(null); } catch (Throwable e) { return false; }
	}

	/** Tin máy chủ chạy ngang trong dải toast dưới (Hud.vungToastDuoi); chỉ vẽ khi đang ở
	 * GameScr, hộp thoại dưới không bật và không ở chế độ chat, và khi chữ còn lọt vào dải. */
	public static void veTinMayChu(Graphics g, String msg, int chuY){
		if (msg == null) return;
		if (Canvas.currentScreen != Canvas.gameScr || HopThoaiDuoi.dangBat() || Canvas.gameScr.chatMode) return;
		int w = Canvas.w, h = Canvas.h;
		int[] toa = Hud.vungToastDuoi();
		final int ttC = toa[1] - toa[0], ttH = 18;
		final int ttX = toa[0], ttY = toa[2];
		// Shifts the scroll position left by the gap between the strip's right edge and the
		// screen's right edge. For example, with w=800 and a strip ending at 700, chuY=750 gives
		// drawx=650.
		int drawx = chuY - (w - (ttX + ttC));
		// Skips drawing once the text lies wholly outside the strip, keeping an 8px margin on each
		// side.
		if (drawx > ttX + ttC - 8 || drawx + Font.arialFontW.getWidth(msg) < ttX + 8) return;
		Hud.vienKinh(g, ttX, ttY, ttC, ttH);
		g.setClip(ttX + 6, ttY, ttC - 12, ttH);
		Font.arialFontW.drawString(g, msg, drawx, ttY + (ttH - Font.arialFontW.getHeight()) / 2, 0);
		// Resets the clip to the whole screen, not to the clip that was in place before.
		g.setClip(0, 0, w, h);
		Hud.mepMo(g, ttX, ttY, ttC, ttH);
	}

	/** Ticker thông báo: dải nằm ngang giữa màn ở vị trí toast trên (Hud.yToastTren),
	 *  chữ chạy theo dx, clip cũ được khôi phục sau khi vẽ. */
	public static void veTicker(Graphics g, String msg, int dx, int depth){
		// rộng ≤50% màn, tối đa 380px
		int w = Canvas.w;
		// Width is half the screen, capped at 380. For example, w=600 gives 300, and w=1000 gives
		// 380, centred at x=310.
		final int ttC = Math.min(w * 50 / 100, 380), ttH = 18;
		final int ttX = (w - ttC) / 2, ttY = Hud.yToastTren();
		Hud.vienKinh(g, ttX, ttY, ttC, ttH);
		// Saves the caller's clip so it can be restored after the clipped text is drawn.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setClip(ttX + 8, ttY, ttC - 16, ttH);
		Font.normalFont[0].drawString(g, msg, dx - (w - (ttX + ttC)),
			ttY + (ttH - Font.normalFont[0].getHeight()) / 2, 0);
		g.setClip(cx, cy, cw, ch);
	}
}
