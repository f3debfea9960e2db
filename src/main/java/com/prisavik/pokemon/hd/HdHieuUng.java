/*
 * Draws high-detail effects straight onto the Android canvas behind a `Graphics` wrapper: typed
 * particles, bouncing floating numbers, eased night darkening with drifting glows, weather chosen
 * from the map's music track, and full-screen overlays for level-up, evolution and screen or map
 * changes. Every method reuses the static paints, `R` and `PATH`, setting them before each draw,
 * so calls must not interleave. `quang` is the shared glow primitive: a cached white radial sprite
 * tinted by a cached colour filter and drawn with additive blending. `lenCap` and `tienHoa` only
 * record timestamps, which `veLopPhu` and `dangDong` read on later frames.
 */
package com.prisavik.pokemon.hd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import game.model.Char;
import game.render.screen.GameScr;
import game.render.screen.Screen;

import java.util.HashMap;

public final class HdHieuUng {

	private HdHieuUng() {
	}

	/**
	 * True only when both `Hud` flags are set; this is the gate for every high-detail path here
	 * except the base darkening in `veDem`.
	 */
	public static boolean batCao() {
		return Hud.BAT && Hud.hieuUngCao;
	}

	
	/**
	 * Shared fill paint; each user sets its colour or shader and alpha first, and clears any
	 * shader afterwards so the next caller starts clean.
	 */
	private static final Paint P = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Glow paint: ADD mode brightens whatever is beneath, and bitmap filtering smooths the 48 px
	 * sprite when it is scaled.
	 */
	private static final Paint PC = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint PV = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * `PT` fills text; `PTV` is the matching outline pass, drawn first so the fill sits on top of
	 * it.
	 */
	private static final Paint PT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	private static final Paint PTV = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	/**
	 * Scratch rectangle and path, reset or `set` before every use.
	 */
	private static final RectF R = new RectF();
	private static final Path PATH = new Path();
	static {
		PC.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
		PC.setFilterBitmap(true);
		PV.setStyle(Paint.Style.STROKE);
		PV.setStrokeCap(Paint.Cap.ROUND);
		PV.setStrokeJoin(Paint.Join.ROUND);
		PTV.setStyle(Paint.Style.STROKE);
		PTV.setStrokeJoin(Paint.Join.ROUND);
	}

	private static Bitmap sang;
	
	/**
	 * Built once on first use: white at the centre, fading through half and faint alpha to fully
	 * transparent at the rim; colour is applied later by `loc`.
	 */
	private static Bitmap anhSang() {
		if (sang == null) {
			final int n = 48;
			sang = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(sang);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			float t = n / 2f;
			p.setShader(new RadialGradient(t, t, t,
					new int[] { 0xFFFFFFFF, 0x80FFFFFF, 0x20FFFFFF, 0x00FFFFFF },
					new float[] { 0f, 0.25f, 0.6f, 1f }, Shader.TileMode.CLAMP));
			c.drawCircle(t, t, t, p);
		}
		return sang;
	}

	private static final HashMap<Integer, LightingColorFilter> LOC = new HashMap<Integer, LightingColorFilter>();

	/**
	 * Alpha is masked off, so `0x80FF0000` and `0xFFFF0000` share one filter. With add = 0 the
	 * filter multiplies each channel of the white sprite by `rgb`, so the sprite takes that
	 * colour. When more than 64 entries exist the whole cache is dropped before adding, so it
	 * never holds more than 65.
	 */
	private static LightingColorFilter loc(int rgb) {
		Integer k = rgb & 0xFFFFFF;
		LightingColorFilter f = LOC.get(k);
		if (f == null) {
			if (LOC.size() > 64) {
				LOC.clear();
			}
			f = new LightingColorFilter(k, 0);
			LOC.put(k, f);
		}
		return f;
	}

	/**
	 * Scales the sprite into a 2r square centred on (`cx`, `cy`) with alpha `phan` clamped to 1,
	 * so `phan` 0.5 gives 127. Near-invisible (`phan` ≤ 0.01) or tiny (r ≤ 0.3) glows are skipped.
	 */
	static void quang(Canvas c, float cx, float cy, float r, int rgb, float phan) {
		if (phan <= 0.01f || r <= 0.3f) {
			return;
		}
		PC.setColorFilter(loc(rgb));
		PC.setAlpha((int) (Math.min(1f, phan) * 255));
		R.set(cx - r, cy - r, cx + r, cy + r);
		c.drawBitmap(anhSang(), null, R, PC);
	}

	
	/**
	 * Particles arrive as parallel arrays indexed 0..n-1, with positions in 1/16 px. Progress p is
	 * age over lifetime and `cal` = 1 − p fades alpha; the colour switches from `cA` to `cB` at
	 * halfway. Returns false on the gate or on an unknown type, leaving earlier particles already
	 * drawn.
	 */
	public static boolean veHat(javax.microedition.lcdui.Graphics g,
			int[] loai, int[] tx, int[] ty, int[] vx, int[] vy,
			int[] tuoi, int[] song, int[] cA, int[] cB, int[] kt, int n) {
		if (!batCao() || !g.laHd()) {
			return false;
		}
		final Canvas c = g.androidCanvas();
		// The translation is added by hand to every point, because drawing goes to the raw Android
		// canvas.
		final float ox = g.getTranslateX();
		final float oy = g.getTranslateY();
		for (int i = 0; i < n; i++) {
			float x = tx[i] / 16f + ox;
			float y = ty[i] / 16f + oy;
			int tu = tuoi[i];
			// Lifetime is floored at 1 to avoid division by zero. Example: `tuoi` 6, `song` 12
			// gives p 0.5 and `cal` 0.5, and the colour comes from `cB`.
			int tl = Math.max(1, song[i]);
			float p = tu / (float) tl;
			float cal = 1f - p;
			int rgb = p < 0.5f ? cA[i] : cB[i];
			switch (loai[i]) {
			case 0: {
				// The dot shrinks to 70% in its last third, with a floor of 0.8 px.
				float r = Math.max(0.8f, kt[i] * (p > 0.66f ? 0.7f : 1f));
				quang(c, x, y, r * 3.2f, rgb, 0.9f * cal);
				P.setColor(HdVe.pha(0xFF000000 | rgb, 0xFFFFFFFF, 0.5f) | 0xFF000000);
				// Alpha `cal`·1.4, capped at 1, keeps the core fully opaque until `cal` drops
				// below about 0.71.
				P.setAlpha((int) (Math.min(1f, cal * 1.4f) * 255));
				c.drawCircle(x, y, r * 0.55f, P);
				break;
			}
			case 1: {
				// `vx` is in position units per tick, as case 5 shows, so the coloured tail
				// 1.6·vx/8 spans 3.2 ticks of motion and the white core 1.4 ticks.
				float dx = vx[i] / 8f, dy = vy[i] / 8f;
				float len = 1.6f;
				PV.setStrokeWidth(Math.max(0.8f, kt[i] * 0.8f));
				PV.setColor(0xFF000000 | rgb);
				PV.setAlpha((int) (230 * cal));
				c.drawLine(x, y, x - dx * len, y - dy * len, PV);
				PV.setColor(0xFFFFFFFF);
				PV.setStrokeWidth(Math.max(0.5f, kt[i] * 0.35f));
				c.drawLine(x, y, x - dx * 0.7f, y - dy * 0.7f, PV);
				quang(c, x, y, kt[i] * 2.6f, rgb, 0.7f * cal);
				break;
			}
			case 2: {
				// The ring grows linearly with age: `kt` 2 at `tu` 5 gives 4 + 5·5 = 29 px wide,
				// with the outer oval 2/3 as tall.
				float r = 4 + tu * (kt[i] + 3);
				PV.setColor(0xFF000000 | rgb);
				PV.setAlpha((int) (220 * cal));
				PV.setStrokeWidth(Math.max(0.8f, (kt[i] + 1) * 0.9f * cal + 0.4f));
				R.set(x - r, y - 2f * r / 3f, x + r, y + 2f * r / 3f);
				c.drawOval(R, PV);
				PV.setColor(0xFFFFFFFF);
				PV.setAlpha((int) (160 * cal));
				PV.setStrokeWidth(0.6f);
				R.set(x - r * 0.82f, y - r * 0.55f, x + r * 0.82f, y + r * 0.55f);
				c.drawOval(R, PV);
				// The flash shows only for ages 0–2, at strength 0.8, 0.55 and 0.3.
				if (tu < 3) {
					quang(c, x, y, r * 1.6f, rgb, 0.8f - tu * 0.25f);
				}
				break;
			}
			case 3: {
				// Four-pointed star, shrinking from `kt`+1.2 toward 1.2 as `cal` falls; tips reach
				// 1.6·s and the waist 0.35·s.
				float s = kt[i] * cal + 1.2f;
				quang(c, x, y, s * 2.4f, rgb, cal);
				PATH.reset();
				PATH.moveTo(x, y - s * 1.6f);
				PATH.lineTo(x + s * 0.35f, y - s * 0.35f);
				PATH.lineTo(x + s * 1.6f, y);
				PATH.lineTo(x + s * 0.35f, y + s * 0.35f);
				PATH.lineTo(x, y + s * 1.6f);
				PATH.lineTo(x - s * 0.35f, y + s * 0.35f);
				PATH.lineTo(x - s * 1.6f, y);
				PATH.lineTo(x - s * 0.35f, y - s * 0.35f);
				PATH.close();
				P.setColor(0xFFFFFFFF);
				P.setAlpha((int) (255 * cal));
				c.drawPath(PATH, P);
				break;
			}
			case 4: {
				// The puff grows a third of a pixel per tick, then in its last third uses a
				// formula that shrinks with `cal`.
				float r = kt[i] + tu / 3f;
				if (p > 0.66f) {
					r = 1f + kt[i] * 3f * cal;
				}
				P.setColor(0xFF000000 | rgb);
				P.setAlpha((int) (150 * cal));
				c.drawCircle(x, y, r * 1.15f, P);
				break;
			}
			case 5: {
				float dx = vx[i] / 16f, dy = vy[i] / 16f;
				// The bolt starts where the particle was `tu` ticks ago (position minus
				// `vx`·`tu`). Its bend is offset by half the velocity turned perpendicular, plus 2
				// px in x, on the side given by the age parity.
				float sx = (tx[i] - vx[i] * tu) / 16f + ox;
				float sy = (ty[i] - vy[i] * tu) / 16f + oy;
				// Zig-zag bend alternates side with the particle's age
				float cx = (sx + x) / 2f + (((tu & 1) == 0) ? dy / 2 + 2 : -dy / 2 - 2);
				float cy = (sy + y) / 2f + (((tu & 1) == 0) ? -dx / 2 : dx / 2);
				PATH.reset();
				PATH.moveTo(sx, sy);
				PATH.lineTo(cx, cy);
				PATH.lineTo(x, y);
				PV.setColor(0xFF000000 | rgb);
				PV.setAlpha((int) (200 * cal));
				PV.setStrokeWidth(2.2f);
				c.drawPath(PATH, PV);
				PV.setColor(0xFFFFFFFF);
				PV.setAlpha((int) (255 * cal));
				PV.setStrokeWidth(0.8f);
				c.drawPath(PATH, PV);
				quang(c, cx, cy, 6f, rgb, 0.8f * cal);
				break;
			}
			case 6: {
				int sv = c.save();
				// 24° per tick plus 37° per index keeps neighbouring leaves out of step; saving
				// and restoring keeps the rotation off later particles.
				c.rotate(tu * 24f + i * 37, x, y);
				PATH.reset();
				PATH.moveTo(x - kt[i], y);
				PATH.quadTo(x, y - kt[i] * 0.9f, x + kt[i], y);
				PATH.quadTo(x, y + kt[i] * 0.9f, x - kt[i], y);
				PATH.close();
				P.setColor(0xFF000000 | rgb);
				P.setAlpha((int) (Math.min(1f, cal * 1.5f) * 255));
				c.drawPath(PATH, P);
				c.restoreToCount(sv);
				break;
			}
			default:
				return false;
			}
		}
		return true;
	}


	/**
	 * Returns false without drawing when the gate fails or the text is null; `dem` scales both
	 * size and glow.
	 */
	public static boolean veSo(javax.microedition.lcdui.Graphics g,
			String chu, int rgb, int dem, int x0, int y0,
			boolean chi, int tuoi, int song) {
		if (!batCao() || !g.laHd() || chu == null) {
			return false;
		}
		Canvas c = g.androidCanvas();
		final float ox = g.getTranslateX(), oy = g.getTranslateY();
		// Damped bounce of the text size as the number appears
		float tg = tuoi / 2.2f;
		// Damped bounce: at `tuoi` 0 the exp·cos term is 1, so `pop` is 1.35; it oscillates down
		// toward 1 and is floored at 0.6.
		float pop = Math.max(0.6f, (float) (Math.exp(-tg * 1.1) * Math.cos(tg * 2.4)) * 0.35f + 1f);
		float th = (dem * 1.2f + 6.1f) * pop;

		PT.setTypeface(HdChu.typeface(2));
		PT.setTextSize(th);
		PT.setTextAlign(Paint.Align.CENTER);
		PTV.setTypeface(PT.getTypeface());
		PTV.setTextSize(th);
		PTV.setTextAlign(Paint.Align.CENTER);
		PTV.setStrokeWidth(th * 0.22f);
		int cal = song - tuoi;
		// Fades over the last 6 ticks: 5 remaining gives 210, and 0 or fewer gives 0.
		int al = cal < 6 ? Math.max(0, cal * 42) : 255;
		float sx = x0 + ox, sy = y0 + oy;
		if (dem >= 3) {
			quang(c, sx, sy - th * 0.35f, th * 0.9f, rgb, (al / 255f) * 0.4f);
		}
		// Dark outline first with a stroke 22% of the size, then the gradient fill; the shader is
		// cleared after because `PT` is shared.
		PTV.setColor(0xFF101420);
		PTV.setAlpha(al);
		c.drawText(chu, sx, sy, PTV);
		int anhSang = 0xFF000000 | rgb;
		PT.setShader(HdVe.doc(0xFF000000 | HdVe.pha(anhSang, 0xFFFFFFFF, 0.55f),
				anhSang, sy - th * 0.75f, sy));
		PT.setAlpha(al);
		c.drawText(chu, sx, sy, PT);
		PT.setShader(null);
		return true;
	}

	/**
	 * −1 marks unset, so the first request is adopted without easing.
	 */
	private static float aDem = -1f;
	private static long lucDem;
	private static int demA, demW, demH;
	private static Shader demShader;

	public static void veDem(javax.microedition.lcdui.Graphics g, int a) {
		final long t = System.currentTimeMillis();
		// Seconds since the last call, 0 on the first call and capped at 0.2 s so a stall cannot
		// jump the level. At 60 fps, dt ≈ 0.0167 closes about 2.5% of the gap per frame.
		float dt = lucDem == 0 ? 0 : Math.min(0.2f, (t - lucDem) / 1000f);
		lucDem = t;
		if (aDem < 0) {
			aDem = a;
		}
		// Ease the darkness toward the requested level
		aDem += (a - aDem) * Math.min(1f, dt * 1.5f);
		if (aDem < 1f) {
			return;
		}
		Canvas c = g.androidCanvas();
		HdZoom.boTam(g);
		final int vw = game.render.Canvas.w, vh = game.render.Canvas.h;
		int al = (int) aDem;
		// Rebuilt only when the integer alpha or viewport size changes, so every frame while
		// easing but not once settled.
		if (demShader == null || al != demA || vw != demW || vh != demH) {
			int tam = 0xB1440;
			// Vignette centred 55% down: alpha 70% at the centre, full at 0.55, and 130% capped at
			// 255 at the rim. At `al` 200 the stops are 140, 200 and 255.
			demShader = new RadialGradient(vw / 2f, vh * 0.55f, Math.max(vw, vh) * 0.75f,
					new int[] {
							(al * 7 / 10 << 24) | tam,
							(al << 24) | tam,
							(Math.min(255, al * 13 / 10) << 24) | 0x060A24 },
					new float[] { 0f, 0.55f, 1f }, Shader.TileMode.CLAMP);
			demA = al;
			demW = vw;
			demH = vh;
		}
		P.setShader(demShader);
		P.setAlpha(255);
		// Undoing the translation covers the whole viewport, with a 4 px margin.
		c.drawRect(-g.getTranslateX() - 4, -g.getTranslateY() - 4,
				-g.getTranslateX() + vw + 4, -g.getTranslateY() + vh + 4, P);
		P.setShader(null);
		// Twelve glows appear only when dark enough (`al` ≥ 80). Each runs a 6 s cycle offset 1.7
		// s from the previous one, and brightness follows a sine half-wave that peaks at 3 s.
		if (al >= 80 && batCao()) {
			float cx = -g.getTranslateX(), cy = -g.getTranslateY();
			for (int i = 0; i < 12; i++) {
				double dau = (t / 1000.0 + i * 1.7) % 6.0;
				float tri = (float) Math.max(0, Math.sin(dau / 6.0 * Math.PI));
				float lx = (float) (((i * 97 + t / 90.0 + Math.sin(t / 900.0 + i) * 20) % vw));
				// Wrapping by vh − 60 then adding 30 keeps glows 30 px clear of the top and
				// bottom.
				float ly = (float) (((i * 53 + Math.cos(t / 1300.0 + i) * 25 + t / 160.0) % (vh - 60)) + 30);
				quang(c, cx + lx, cy + ly, 5f, 0xE8F59A, tri * 0.9f);
			}
		}
		HdZoom.khoiPhuc(g);
	}

	public static void veThoiTiet(javax.microedition.lcdui.Graphics g) {
		if (!batCao() || !g.laHd()) {
			return;
		}
		game.render.screen.GameScr gs = game.render.Canvas.gameScr;
		if (gs == null || game.model.Tilemap.isOfflineMap) {
			return;
		}
		// The kind is recomputed only when the map id changes; the −999 start forces it on the
		// first call. A failing music lookup leaves `nhac` at −1, so no weather.
		if (gs.map != vungMap) {
			vungMap = gs.map;
			int nhac = -1;
			try {
				nhac = game.pokemon.AmThanh.nhacChoMap(gs.map, GameScr.nameMap);
			} catch (Throwable ignore) {
			}
			// Weather kind follows the map's music track
			kieuTroi = nhac == 5 ? 1 : nhac == 6 ? 2 : nhac == 4 ? 3 : nhac == 3 ? 4 : 0;
		}
		if (kieuTroi == 0) {
			return;
		}
		Canvas c = g.androidCanvas();
		HdZoom.boTam(g);
		final int vw = game.render.Canvas.w, vh = game.render.Canvas.h;
		final float cx = -g.getTranslateX(), cy = -g.getTranslateY();
		final double tg = System.currentTimeMillis() / 1000.0;
		switch (kieuTroi) {
		case 1:
			for (int i = 0; i < 70; i++) {
				float toc = 14 + (i % 5) * 7;
				float x = (float) ((i * 73.3 + Math.sin(tg * 0.8 + i) * 12 + tg * 6) % vw);
				float y = (float) (((tg * toc + i * 41.7) % (vh + 10)) - 5);
				float r = 0.7f + (i % 4) * 0.35f;
				P.setColor(i % 3 == 0 ? 0xE0FFFFFF : 0xA0E8F0FF);
				// The sine term can make the modulo negative, so x is wrapped back into the view.
				c.drawCircle(cx + (x < 0 ? x + vw : x), cy + y, r, P);
			}
			break;
		case 2:
			P.setShader(HdVe.doc(0x30FFC870, 0x00FFC870, cy, cy + vh * 0.5f));
			P.setAlpha(255);
			c.drawRect(cx, cy, cx + vw, cy + vh * 0.5f, P);
			P.setShader(null);
			for (int i = 0; i < 40; i++) {
				float toc = 60 + (i % 7) * 12;
				float x = (float) ((i * 91.1 + tg * toc) % (vw + 20)) - 10;
				float y = (float) ((i * 37.3 + Math.sin(tg * 2 + i) * 6) % vh);
				PV.setColor(0x70E8C890);
				PV.setStrokeWidth(0.8f);
				c.drawLine(cx + x, cy + y, cx + x - 6, cy + y + 0.6f, PV);
			}
			break;
		case 3:
			for (int i = 0; i < 5; i++) {
				// Glows drift through a band 120 px wider than the view on each side, so they
				// enter and leave off-screen.
				float x = (float) ((i * 211 + tg * (6 + i * 2)) % (vw + 240)) - 120;
				float y = vh * (0.2f + i * 0.15f) + (float) Math.sin(tg * 0.4 + i) * 10;
				quang(c, cx + x, cy + y, 110f, 0x384050, 0.35f);
			}
			for (int i = 0; i < 24; i++) {
				float x = (float) ((i * 67.7 + Math.sin(tg * 0.5 + i) * 15) % vw);
				float y = (float) ((tg * 3 + i * 29.3) % vh);
				P.setColor(0x60D8D0C0);
				c.drawCircle(cx + x, cy + y, 0.6f, P);
			}
			break;
		default:
			for (int i = 0; i < 3; i++) {
				float hx = vw * (0.2f + i * 0.3f) + (float) Math.sin(tg * 0.15 + i) * 30;
				float al = 0.10f + (float) Math.sin(tg * 0.7 + i * 2) * 0.05f;
				PATH.reset();
				PATH.moveTo(cx + hx, cy);
				PATH.lineTo(cx + hx + 46, cy);
				PATH.lineTo(cx + hx - 60, cy + vh);
				PATH.lineTo(cx + hx - 130, cy + vh);
				PATH.close();
				P.setShader(HdVe.doc(((int) (al * 255)) << 24 | 0xFFF2C0, 0xFFF2C0, cy, cy + vh));
				P.setAlpha(255);
				c.drawPath(PATH, P);
				P.setShader(null);
			}
			break;
		}
		HdZoom.khoiPhuc(g);
	}

	
	/**
	 * Timestamps start at 0, far in the past, so no overlay runs until something is recorded.
	 */
	private static long lucLenCap, lucTienHoa, lucChuyen;
	private static int kieuTroi;
	private static Object manTruoc;
	private static int vungMap = -999, mapTruoc = -999;

	public static void lenCap(Char nv) {
		if (nv != null && game.render.Canvas.gameScr != null && nv == game.render.Canvas.gameScr.mainChar) {
			lucLenCap = System.currentTimeMillis();
		}
	}

	public static void tienHoa(Char nv) {
		if (nv != null && game.render.Canvas.gameScr != null && nv == game.render.Canvas.gameScr.mainChar) {
			lucTienHoa = System.currentTimeMillis();
		}
	}

	/**
	 * True while any overlay is animating: level-up for 1.8 s, evolution for 2.6 s, the change
	 * fade for 0.42 s.
	 */
	public static boolean dangDong() {
		long t = System.currentTimeMillis();
		return t - lucLenCap < 1800 || t - lucTienHoa < 2600 || t - lucChuyen < 420;
	}

	/**
	 * Change tracking runs before the gate so the previous screen and map stay current even with
	 * effects off. Both sentinels being untouched on the first frame prevents a fade at startup.
	 */
	static void veLopPhu(Canvas c, int w, int h) {
		long t = System.currentTimeMillis();
		Screen cur = game.render.Canvas.currentScreen;
		GameScr gs = game.render.Canvas.gameScr;
		int map = gs == null ? -1 : gs.map;
		// A screen or map change starts the fade transition
		if (cur != manTruoc || map != mapTruoc) {
			if (manTruoc != null || mapTruoc != -999) {
				lucChuyen = t;
			}
			manTruoc = cur;
			mapTruoc = map;
		}
		if (!batCao()) {
			return;
		}
		long tc = t - lucChuyen;
		if (tc < 420) {
			// p runs from 1 to 0 and alpha is p²·200: 200 at the start and 50 at halfway.
			float p = 1f - tc / 420f;
			P.setShader(null);
			P.setColor(((int) (p * p * 200) << 24) | 0x0A142C);
			c.drawRect(0, 0, w, h, P);
		}
		if (gs != null && cur == gs) {
			float cx = HdZoom.manX(gs.mainChar.x);
			float cy = HdZoom.manY(gs.mainChar.y - 20);
			long tk = t - lucLenCap;
			if (tk < 1800) {
				veNo(c, w, h, cx, cy, tk / 1800f, 0xFFD23A, "LÊN CẤP!");
			}
			long tt = t - lucTienHoa;
			if (tt < 2600) {
				float p = tt / 2600f;
				// The first quarter of evolution adds a white flash fading from 230 to 0.
				if (p < 0.25f) {
					P.setColor(((int) ((1f - p / 0.25f) * 230) << 24) | 0xFFFFFF);
					c.drawRect(0, 0, w, h, P);
				}
				veNo(c, w, h, cx, cy, p, 0x9FE3FF, "TIẾN HOÁ!");
			}
		}
	}

	/**
	 * Burst of 12 rays turning through 90° over the animation, two expanding rings, a glow and a
	 * bouncing caption at 30% of the height. `chot` stays 1 until p reaches 0.75, then falls
	 * linearly to 0.
	 */
	private static void veNo(Canvas c, int w, int h, float tx, float ty, float p, int rgb, String chu) {
		float chot = p < 0.75f ? 1f : (1f - p) / 0.25f;
		int n = 12;
		int sv = c.save();
		c.rotate(p * 90f, tx, ty);
		// 0.9 of the larger side lets the rays reach past the screen edges from any centre.
		float r = Math.max(w, h) * 0.9f;
		for (int i = 0; i < n; i++) {
			// The inner save and restore undoes each ray's own turn; `restoreToCount` then drops
			// the shared 90° spin.
			c.save();
			c.rotate(i * (360f / n), tx, ty);
			PATH.reset();
			PATH.moveTo(tx, ty);
			PATH.lineTo(tx - 10, ty - r);
			PATH.lineTo(tx + 10, ty - r);
			PATH.close();
			P.setShader(HdVe.doc(((int) (120 * chot)) << 24 | (rgb & 0xFFFFFF),
					rgb & 0xFFFFFF, ty, ty - r));
			P.setAlpha(255);
			c.drawPath(PATH, P);
			P.setShader(null);
			c.restore();
		}
		c.restoreToCount(sv);
		for (int v = 0; v < 2; v++) {
			// The second ring lags by 0.2. Each ring grows from 12 to 102 px while its stroke
			// thins from 3.6 to 0.6.
			float pv = Math.min(1f, p * 1.6f - v * 0.2f);
			if (pv <= 0) {
				continue;
			}
			PV.setColor(0xFF000000 | rgb);
			PV.setAlpha((int) (255 * (1 - pv) * chot));
			PV.setStrokeWidth(0.6f + (1 - pv) * 3f);
			c.drawCircle(tx, ty, 12 + pv * 90f, PV);
		}
		quang(c, tx, ty, 60f, rgb, 0.6f * chot);
		float tg = p * 12f;
		// At p 0 the bounce gives 1.6, so 41.6 px text, settling toward 26 px; the floor is 0.2.
		float pop = Math.max(0.2f, (float) (Math.exp(-tg * 0.6) * Math.cos(tg * 1.8)) * 0.6f + 1f);
		float th = 26f * pop;
		PT.setTypeface(HdChu.typeface(2));
		PT.setTextSize(th);
		PT.setTextAlign(Paint.Align.CENTER);
		PTV.setTypeface(PT.getTypeface());
		PTV.setTextSize(th);
		PTV.setTextAlign(Paint.Align.CENTER);
		PTV.setStrokeWidth(th * 0.16f);
		PTV.setColor(0xFF1E2A44);
		PTV.setAlpha((int) (255 * chot));
		float ny = h * 0.3f;
		c.drawText(chu, w / 2f, ny, PTV);
		PT.setShader(HdVe.doc(0xFFFFF4B0, 0xFF000000 | (rgb & 0xFFFFFF), ny - th * 0.8f, ny));
		PT.setAlpha((int) (255 * chot));
		c.drawText(chu, w / 2f, ny, PT);
		PT.setShader(null);
	}
}
