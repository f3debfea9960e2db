/*
 * Each frame, ghiThe records the last large card drawn in HD mode and passes its bounds to HdKiem
 * and HdPhong. khungXong then reads the left, center and right commands of the element that has
 * key focus. It lays out up to three buttons in the shared static arrays O, KIEU, CHU and CO, and
 * sets hien. ve draws those buttons on an Android canvas. cham hit-tests touches against the same
 * rectangles and sends the matching soft key. khungMoi clears the card flag, so a card is used
 * only after ghiThe sets it again.
 */
package com.prisavik.pokemon.hd;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import game.model.Command;
import game.model.Main;
import game.pokemon.Bang;
import game.pokemon.ChuPokemon;
import game.render.Canvas;
import game.render.screen.GameScr;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.NenAndroid;

/**
 * Vẽ ba nút lệnh trái/giữa/phải của phần tử đang nhận phím trên lớp HD.
 * Chạm vào nút sẽ gửi phím mềm tương ứng (-6/-5/-7).
 */
public final class HdNut {

    /**
     * These three values index the button slots and also serve as KIEU codes: GIUA is the main
     * text style, PHAI is the round close X and TRAI is plain text.
     */
    static final int TRAI  = 0;
    static final int GIUA  = 1;
    static final int PHAI  = 2;
    // Kiểu nút: 0 chữ thường, 1 chữ chính, 2 nút đóng X, 3 nút menu.
    static final int[] KIEU = new int[3];
    static final String[] CHU = new String[3];
    static final boolean[] CO = new boolean[3];
    static final RectF[] O = new RectF[] { new RectF(), new RectF(), new RectF() };
    /**
     * Touch-down time of each slot; ve shrinks a button for 120 ms after it.
     */
    static final long[] NHAN = new long[3];
    // Mã phím mềm: -6 trái, -5 giữa, -7 phải.
    static final int[] PHIM = { -6, -5, -7 };
    /**
     * laDong matches these case-insensitively; a right command with one of these captions is drawn
     * as a round X instead of text.
     */
    static final String[] DONG = { "Đóng", "Thoát", "Huỷ", "Hủy",
            "Quay lại", "Trở về", "Trở lại", "Back", "Cancel", "Bỏ qua",
            "Thôi" };
    static final Paint PT = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.SUBPIXEL_TEXT_FLAG);
    static final Paint P = new Paint(Paint.ANTI_ALIAS_FLAG);
    static final Paint PV = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        PV.setStyle(Paint.Style.STROKE);
        PV.setStrokeCap(Paint.Cap.ROUND);
    }
    /**
     * Written by khungXong and read by ve and cham; false means no buttons are drawn or hit.
     */
    static volatile boolean hien;
    /**
     * Slot pressed at touch-down, or -1 when no button is held.
     */
    static int nutGiu = -1;
    private static boolean coThe;
    /**
     * Screen-space bounds of the last recorded card; valid only while coThe is true.
     */
    private static float gLeft, gTop, gRight, gBottom;

    private HdNut() {}

    static void ghiThe(Graphics x, float left, float top, float width, float height) {
        // Non-HD graphics and cards under 60x34 leave the previous card in place; among qualifying
        // calls, the last one overwrites the bounds.
        if (!x.laHd() || width < 60 || height < 34) return;
        gLeft = x.manX(left);
        gTop = x.manY(top);
        gRight = x.manX(left + width);
        gBottom = x.manY(top + height);
        coThe = true;
        // Ghi khung thẻ theo toạ độ màn cho HdKiem, theo toạ độ gốc cho HdPhong.
        HdKiem.the(gLeft, gTop, gRight, gBottom);
        HdPhong.ghiTheGoc(left + x.getTranslateX(),
                top + x.getTranslateY(), width, height);
    }
    static void khungMoi() { coThe = false; }

    /** Phím "đóng"/huỷ: ô này không có chữ mà được vẽ như nút đóng X. */
    static boolean laDong(String s) {
        for (int i=0;i<DONG.length;i++)
            if (DONG[i].equalsIgnoreCase(s)) return true;
        return false;
    }

    /**
     * Phần tử đang nhận phím: hộp thoại, rồi menu đang mở, rồi màn hiện tại.
     */
    static Main chu() {
        // Priority is dialog, then the open menu, then the current screen.
        return Canvas.currentDialog != null ? Canvas.currentDialog
                : Canvas.menu != null && Canvas.menu.showMenu ? Canvas.menu
                : Canvas.currentScreen;
    }

    /**
     * True while GameScr is in chat mode with no dialog and no open menu.
     */
    public static boolean dungPhimMemJar() {
        GameScr g = Canvas.gameScr;
        return g != null && Canvas.currentScreen == g && g.chatMode &&
                Canvas.currentDialog == null && !Canvas.menu.showMenu;
    }

    static void khungXong() {
        // Không hiện nút khi HUD tắt, phím mềm bị ẩn, đang chat trong GameScr
        // hoặc đang tải.
        boolean phimMem = Hud.BAT && !Hud.anPhimMem() && !dungPhimMemJar()
                && !Canvas.isLoad;
        Main m = phimMem ? chu() : null;
        // Không vẽ nút cho GameScr và cho phần tử tự ẩn nút lệnh.
        if (m == Canvas.gameScr) m = null;
        if (m != null && m.anNutLenh) m = null;
        if (m == null) { hien = false; return; }
        // A slot gets text only if its command exists, has an action and has a non-blank caption;
        // the trimmed caption goes through ChuPokemon.D.
        Command[] lenh = { m.left, m.center, m.right };
        String[] chu = new String[3];
        int co = 0;
        for (int i=0;i<3;i++) {
            chu[i] = lenh[i] != null && lenh[i].action != null && lenh[i].caption != null &&
                    lenh[i].caption.trim().length() > 0 ? ChuPokemon.D(lenh[i].caption.trim()) : null;
            if (chu[i] != null) co++;
        }
        if (co == 0) { hien = false; return; }

        Hud.tinhKhung();
        int w = Hud.W;
        float L = Hud.L, T = Hud.T, R = Hud.R, B = Hud.B;
        // Buttons are anchored to the card only if one was recorded and it is narrower than the
        // screen width minus 8; otherwise the full HUD frame is used.
        boolean trenPhim = coThe && gRight - gLeft < w - 8;
        float L2 = trenPhim ? gLeft : L, T2 = trenPhim ? gTop : T;
        float R2 = trenPhim ? gRight : R, B2 = trenPhim ? gBottom : B;
        int tc = 11;
        PT.setTypeface(HdChu.typeface(Typeface.BOLD));
        PT.setTextSize(tc);
        // Only CO is cleared; stale KIEU, CHU and O values stay but are ignored for slots left
        // false.
        for (int i=0;i<3;i++) { CO[i] = false; }
        // Lệnh chính: lệnh giữa, nếu không có thì lệnh trái (trừ "Menu").
        int chuGiu = chu[GIUA] != null ? GIUA : chu[TRAI] != null && !"Menu".equals(chu[TRAI]) ? TRAI : -1;

        // Nếu hàng nút tràn khỏi đáy màn: xếp dọc bên phải khung thẻ khi đủ
        // chỗ, nếu không thì đẩy hàng nút lên trên.
        float btr = trenPhim ? B2 + 6 : B - 28, r = trenPhim ? R2 :
                R, l = trenPhim ? L2 : L;
        boolean doiChoMem = false; float xThoat = 0, yThoat = 0;
        // The row is 28 tall. Example: card bottom 300 and HUD bottom 320 give btr 306, and 334 >
        // 323 counts as overflow.
        if (btr + 28 > B + 3) {
            // wMemLoai is the widest stacked text button (text + 30, at least 70); a close X or
            // Menu slot is skipped because it becomes a round button.
            float wMemLoai = 0;
            for (int i = 0; i < 3; i++)
                if (chu[i] != null && !(i == PHAI && laDong(chu[i])) &&
                        (i != TRAI || !"Menu".equals(chu[i])))
                    wMemLoai = Math.max(wMemLoai,
                            PT.measureText(chu[i]) + 30);
            wMemLoai = Math.max(70, wMemLoai);
            xThoat = r + 8;
            // Stacking needs a card and a column at card right + 8 that fits inside R; the first
            // stacked button starts 28 above the card bottom, and each next one moves up 36 (28 +
            // 8 gap).
            doiChoMem = trenPhim && xThoat + wMemLoai <= R;
            if (doiChoMem) yThoat = B2 - 28;
            else btr = trenPhim ? B2 - 28 - 4 : B - 28;
        }
        if (chuGiu >= 0) {
            float mr = Math.max(70, PT.measureText(chu[chuGiu]) + 30);
            if (doiChoMem) {
                O[chuGiu].set(xThoat, yThoat, xThoat + mr, yThoat + 28);
                yThoat -= 36;
            } else {
                // The row fills from the right; r moves left by the width plus an 8 px gap.
                O[chuGiu].set(r - mr, btr, r, btr + 28); r -= mr + 8;
            }
            KIEU[chuGiu] = GIUA; CHU[chuGiu] = chu[chuGiu]; CO[chuGiu] = true;
        }
        if (chu[PHAI] != null) {
            if (laDong(chu[PHAI])) {
                // The 27 px circle sits 5 px right of the card's top-right corner. Without a card,
                // or if it would pass R, it is pulled inside the card and screen.
                float cx = R2 + 13.5f + 5; float cy = T2 + 13.5f;
                if (!trenPhim || cx + 13.5f > R) {
                    cx = Math.min(R-13.5f, R2-13.5f-2);
                    cy = Math.max(T+13.5f, T2-5.4f);
                }
                O[PHAI].set(cx-13.5f,cy-13.5f,cx+13.5f,cy+13.5f);
                KIEU[PHAI] = PHAI;
            } else {
                // Secondary text buttons are at least 56 wide, text + 24.
                float mr = Math.max(56, PT.measureText(chu[PHAI]) + 24);
                if (doiChoMem) {
                    O[PHAI].set(xThoat, yThoat, xThoat + mr, yThoat + 28);
                    yThoat -= 36;
                } else {
                    O[PHAI].set(r - mr, btr, r, btr + 28); r -= mr + 8;
                }
                KIEU[PHAI] = TRAI;
            }
            CHU[PHAI] = chu[PHAI]; CO[PHAI] = true;
        }
        if (chu[TRAI] != null && chuGiu != TRAI) {
            if ("Menu".equals(chu[TRAI])) {
                // The Menu circle mirrors the close X on the left side and uses KIEU 3.
                float cx = L2-13.5f-5, cy = T2+13.5f;
                if (!trenPhim || cx-13.5f < L) {
                    cx = Math.max(L+13.5f, L2+13.5f+2);
                    cy = Math.max(T+13.5f, T2-5.4f);
                }
                O[TRAI].set(cx-13.5f,cy-13.5f,cx+13.5f,cy+13.5f);
                KIEU[TRAI] = 3;
            } else {
                float mr = Math.max(56, PT.measureText(chu[TRAI]) + 24);
                if (doiChoMem) O[TRAI].set(xThoat, yThoat, xThoat + mr,
                        yThoat + 28);
                else { float nl = Math.min(l, r - mr); O[TRAI].set(nl, btr,
                        nl + mr, btr + 28); }
                KIEU[TRAI] = TRAI;
            }
            CHU[TRAI] = chu[TRAI]; CO[TRAI] = true;
        }

        hien = true;
    }

    static void ve(android.graphics.Canvas canvas) {
        if (!hien) return;
        long now = System.currentTimeMillis();
        PT.setTypeface(HdChu.typeface(Typeface.BOLD));
        for (int i=0;i<3;i++) {
            if (!CO[i]) continue;
            RectF o = O[i];
            // The button scales by 0.94 about its center for 120 ms after touch-down.
            boolean nhan = now - NHAN[i] < 120;
            float c = nhan ? .94f : 1; // thu nhỏ nút ngay sau khi nhấn
            float cx = o.centerX(), cy = o.centerY(), hw = o.width()/2*c, hh = o.height()/2*c;
            float l = cx-hw, t = cy-hh, r = cx+hw, b = cy+hh;
            if (KIEU[i] == PHAI || KIEU[i] == 3) {
                // Nút tròn: X để đóng hoặc ba gạch cho menu.
                int rad = KIEU[i] == PHAI ? 16 : 22;
                // The round base is drawn only when Hud.gVe is set; the white glyph is always
                // stroked, with its width scaled by c.
                if (Hud.gVe != null) Bang.nutVuong(Hud.gVe, Math.round(cx), Math.round(cy),
                        Math.round(hw * .86f), rad, false, nhan);
                PV.setStrokeWidth(2 * c);
                if (KIEU[i] == PHAI) {
                    // For a 27 px button, hw is 13.5, so each X arm spans about ±5.1.
                    PV.setColor(0xffffffff); float d = hw*.38f;
                    canvas.drawLine(cx-d, cy-d, cx+d, cy+d, PV);
                    canvas.drawLine(cx-d, cy+d, cx+d, cy-d, PV);
                } else {
                    PV.setColor(0xffffffff); float d = hw*.42f;
                    // Three bars spaced d * 0.62 apart around the center.
                    for (int k = -1; k <= 1; k++) {
                        float yl = cy + k * d * .62f;
                        canvas.drawLine(cx-d, yl, cx+d, yl, PV);
                    }
                }
            } else {
                if (Hud.gVe != null) Bang.vienNut(Hud.gVe, Math.round(l), Math.round(t),
                        Math.round(r-l), Math.round(b-t), null, KIEU[i] == GIUA ? 1 : 4, nhan);
                PT.setTextSize(11*c); PT.setTextAlign(Paint.Align.CENTER);
                PT.setColor(KIEU[i] == GIUA ? 0xffffffff : 0xff3a2412);
                String s = CHU[i];
                if (KIEU[i] == GIUA) { // Nút chính có mũi tên nhỏ trước chữ.
                    // The arrow sits 7 px left of where the centered text starts, and the text is
                    // shifted 3 px right.
                    float gr = cx-PT.measureText(s)/2 - 7;
                    Path tri = new Path(); tri.moveTo(gr-2.5f, cy-3.5f);
                    tri.lineTo(gr+3, cy); tri.lineTo(gr-2.5f, cy+3.5f); tri.close();
                    P.setColor(0xffffe89a); canvas.drawPath(tri, P);
                    canvas.drawText(s, cx+3, cy+3.9f*c, PT);
                } else canvas.drawText(s, cx, cy+3.9f*c, PT);
            }
            // HdKiem gets the scaled rectangle actually drawn, with its caption.
            HdKiem.ghi(1, l, t, r, b, CHU[i]);
        }
    }

    // action: 0 chạm xuống, 2 nhấc lên.
    static boolean cham(int action, float x, float y) {
        if (action == 0) {
            if (!hien) return false;
            // The touch-down hit box extends 8 px beyond each rectangle; the first match in left,
            // center, right order wins.
            for (int i=0;i<3;i++) if (CO[i] && x >= O[i].left-8 && x <= O[i].right+8 && y >= O[i].top-8 && y <= O[i].bottom+8) {
                nutGiu = i; NHAN[i] = System.currentTimeMillis();
                if (Hud.rung) NenAndroid.rungNhe(); return true;
            }
            return false;
        }
        // Moves and other actions are consumed while a button is held.
        if (nutGiu < 0) return false;
        if (action == 2) {
            int i = nutGiu; nutGiu = -1;
            RectF o = O[i];
            // The lift box uses a 12 px margin; lifting outside it releases the button without
            // sending a key, but still consumes the touch.
            if (x >= o.left-12 && x <= o.right+12 &&
                    y >= o.top-12 && y <= o.bottom+12) {
                // Gửi cặp nhấn/nhả phím mềm của nút.
                NenAndroid.phimNgay(0, PHIM[i]);
                NenAndroid.phimNgay(2, PHIM[i]);
            }
        }
        return true;
    }
}
