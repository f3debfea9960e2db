/*
 * Draws an on-screen touch HUD over the game canvas and turns touches on it into game key presses,
 * taps and menu actions. Hud is registered as a NenAndroid overlay in khoiTao. Each frame, ve
 * decides through tinhHien whether the HUD should show and fades alpha toward that. It then lays
 * the buttons out through HudBoTri and draws the player card, minimap, top buttons, chat preview,
 * joystick and attack cluster. Touch events from chamAndroid are passed through gui to cham, which
 * routes each pointer to a button, the joystick, the edit panel, the minimap or the game.
 * Per-pointer state sits in the PTR_ arrays until release, while layout and toggles live in static
 * arrays that drawing and hit testing share and that nap and luu persist.
 */
package com.prisavik.pokemon.hd;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;

import game.model.Actor;
import game.model.Char;
import game.model.ChatInfo;
import game.model.MainChar;
import game.model.PartyInfo;
import game.model.PopupName;
import game.model.QuickSlot;
import game.model.Tilemap;
import game.model.skill.SkillManager;
import game.pokemon.AnhUI;
import game.pokemon.Bang;
import game.pokemon.BatPokemon;
import game.pokemon.BieuTuong;
import game.pokemon.ChamMoi;
import game.pokemon.ChonChieuNhanh;
import game.pokemon.ChuDe;
import game.pokemon.ChuPokemon;
import game.pokemon.ChuUI;
import game.pokemon.GiaoDien;
import game.pokemon.HanhDong;
import game.pokemon.HopThoaiDuoi;
import game.pokemon.KhoaMap;
import game.pokemon.KhungNro;
import game.pokemon.KhungNroBang;
import game.pokemon.KieuO;
import game.pokemon.ManMenu;
import game.pokemon.ManNhanVat;
import game.pokemon.ManNhiemVu;
import game.pokemon.NgamTay;
import game.pokemon.NhipVe;
import game.pokemon.PhongVe;
import game.pokemon.PokeChieu;
import game.pokemon.SinhThai;
import game.pokemon.ThanhNhanh;
import game.pokemon.TheNguoiChoi;
import game.pokemon.ThongBao;
import game.pokemon.TrangChieu;
import game.pokemon.VeTay;
import game.pokemon.VienTrangThai;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;
import game.render.screen.HdCau;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.NenAndroid;

public final class Hud implements NenAndroid.LopPhu {

    public static final Hud I = new Hud();
    /**
     * Master switch: when false, tinhHien returns false so the HUD stays hidden. Each frame ve
     * also copies it into NgamTay.HUD_RIENG and BatPokemon.nutNgoai.
     */
    public static boolean BAT = true;

    public static boolean bat() { return BAT; }

    /**
     * DAU_MM is the header height above the minimap image that holds the map name and region
     * lines. CAO_THE and RONG_THE size the player card used by veThe and ghiKiem; trongThe
     * hit-tests the card with 2 px of slack on each side.
     */
    static final int DAU_MM = 22;
    static final int CAO_THE = 56;
    static final int RONG_THE = 166;
    /**
     * Number of movable layout groups; it matches the length of GX, GY, GS and TEN_NHOM.
     */
    static final int NHOM = 4;
    /**
     * Indices into NUT_CS and TEN_CS. CS_XONG is the button painted green in veChinhSua, and
     * bamChinhSua's final else branch handles it by leaving edit mode.
     */
    static final int CS_NGAM = 5;
    static final int CS_XONG = 6;
    static final float R_NUT_TREN = 12.5f;

    /**
     * Button indices into NX, NY, NR and the other per-button arrays. N_C0 is 1 and N_C1 is 2.
     * oCua maps them to quick slots 0 and 1, and the attack button N_DANH uses slot 2.
     */
    static final int N_DANH = 0, N_C1 = 2, N_C0 = 1, N_C3 = 3, N_C4 = 4;
    static final int N_DOI_BO = 5, N_MUC_TIEU = 6, N_HP = 7, N_PP = 8, N_MENU = 9, N_TU_DONG = 10, N_CHAT = 11, N_THEM = 12, N_CHINH = 13;
    static final int N_CHAT_BONG = 14;
    static final int N_BONG = 15;
    static final int N_CAI_DAT = 16;
    static final int N_TD_CAI = 17;
    static final int N_MINIMAP = 18;
    /**
     * SO_NUT sizes every per-button array, so a new button index must stay below it. SO_NUT_TREN
     * counts the top-row buttons that veNutTren draws.
     */
    static final int SO_NUT = 19;
    static final int SO_NUT_TREN = 7;

    /**
     * Pseudo-button ids stored only in PTR_NUT: N_THE marks a press on the player card and N_HDNUT
     * a press handed to HdNut. Both lie outside 0..SO_NUT-1, so loops that check nut < SO_NUT
     * never use them as array indices.
     */
    static final int N_THE = 98;
    static final int N_HDNUT = 99;

    /**
     * Indexed by button index 0..4, this gives the quick slot: N_DANH to 2, N_C0 to 0, N_C1 to 1,
     * N_C3 to 3 and N_C4 to 4. That matches oCua plus the fixed slot 2 of the attack button.
     */
    static final int O_CUA_NUT[] = {2, 0, 1, 3, 4};
    /**
     * Offsets and scale for the four groups, in TEN_NHOM order. chamChinhSua adds drag deltas to
     * GX and GY, bamChinhSua clamps GS to 0.7..1.6, boTri passes all three arrays to HudBoTri, and
     * GS[3] also scales the chat preview.
     */
    static final float GX[] = new float[4];
    static final float GY[] = new float[4];
    static final float GS[] = {1f, 1f, 1f, 1f};

    /**
     * User toggles saved by luu and restored by nap. khung60 selects 60 or 30 frames per second in
     * apDungKhung, and chatMo decides whether veChat shows the last chat lines or an unread badge.
     */
    public static boolean hieuUngCao = true;
    public static boolean rung = true;
    public static boolean khung60 = true;
    static boolean chatMo = true;

    private static SharedPreferences pref;
    /**
     * Cached density factors. Any negative value means the factor has not been computed yet.
     */
    private static float kDpi = -1f;
    private static float dpiMay = -1f;

    /**
     * W and H are the screen size. L, T, R and B are the inner bounds that tinhKhung computes from
     * the safe-area insets plus small margins.
     */
    static int W, H, T, R, B, L;
    /**
     * Stays -1 until oMiniMap places the minimap; veTheMiniMap and trongMiniMap do nothing while
     * it is negative.
     */
    static int mmX = -1;
    static int mmW, mmH, mmY;

    /**
     * Written by ve on each frame and read by cham when a touch arrives. alpha is the fade level
     * from 0 to 1 and moves toward hien.
     */
    static volatile boolean hien = false;
    static float alpha = 0f;
    /**
     * Timestamp of the previous frame, used to compute dt. While it is 0, ve assumes a 16 ms
     * frame.
     */
    static long tTruoc = 0;
    /**
     * Time of the last attack key press, used by lapDanh to space the auto-repeat.
     */
    static long tLapDanh;
    /**
     * Graphics of the frame being drawn. Helpers that take only an android Canvas still draw
     * through it.
     */
    static Graphics gVe;
    /**
     * soVienTin is the number of info pills under the card, which yTrangThai uses to push content
     * down. soChatDaXem is the chat history size the player has already seen.
     */
    static int soVienTin = 0, soChatDaXem = 0;
    /**
     * Cleared at the start of veCumDanh and set by any cooldown overlay or skill-name popup.
     * dangDong reads it to keep frames coming while those animate.
     */
    static boolean dangHoiChieu;
    static boolean chinhSua = false;
    /**
     * Group selected in edit mode; the minus and plus buttons act on GS[nhomChon].
     */
    static int nhomChon = 1;
    /**
     * Set when the attack press started fishing, so thaNut and lapDanh ignore that press
     * afterwards.
     */
    static boolean CAU_NHAN = false;

    /**
     * Joystick state. jr, jx0 and jy0 are the rest circle from the layout, and jcx, jcy the center
     * chosen once a drag starts. jkx and jky are the knob position, jPtr is the owning pointer (-1
     * for none) and jPhim is the direction key held down (0 for none).
     */
    static float jr, jx0, jy0;
    static float jcx, jcy, jkx, jky;
    static boolean jHoatDong;
    static int jPtr = -1, jPhim = 0;

    /**
     * NX, NY and NR are copied from the layout on each boTri. NNHAN holds the last press or
     * release time for the bounce animation, and NPTR holds the pointer currently holding each
     * button, or -1.
     */
    static final float[] NX = new float[SO_NUT];
    static final float[] NY = new float[SO_NUT];
    static final float[] NR = new float[SO_NUT];
    static final boolean[] NHIEN = new boolean[SO_NUT];
    static final long[] NNHAN = new long[SO_NUT];
    static final int[] NPTR = new int[SO_NUT];

    /**
     * Potion types tried in order by loaiThuoc; the first one the player owns wins.
     */
    static final int[] THUOC_HP = {1, 2, 3, 21, 22, 93, 94};
    static final int[] THUOC_PP = {4, 5, 6, 23, 24, 95, 96};

    /**
     * Shared drawing objects reused by every helper. Each user sets color, size, shader or path
     * itself before drawing, and shader users reset P's shader to null afterwards. TXV is the
     * stroke paint for text outlines.
     */
    static final Paint TXT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    static final Paint TXV = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    static final Paint P = new Paint(Paint.ANTI_ALIAS_FLAG);
    static final Paint PV = new Paint(Paint.ANTI_ALIAS_FLAG);
    static final Paint PANH = new Paint();
    static final RectF RF = new RectF();
    static final Rect RS = new Rect();
    static final Path PATH = new Path();
    static final StringBuilder SB = new StringBuilder();

    static final String[] TEN_NHOM = {"Cần điều khiển", "Nút đánh + chiêu", "Ô thuốc", "Khung chat"};
    /**
     * Seven panel button rectangles, in TEN_CS order. veChinhSua fills them each frame and
     * chamChinhSua hit-tests them, so they stay empty until the edit panel has been drawn once.
     */
    static final RectF[] NUT_CS = {new RectF(), new RectF(), new RectF(), new RectF(), new RectF(), new RectF(), new RectF()};
    static final String[] TEN_CS = {"−", "+", "Mặc định", "Hiệu ứng", "Rung", "Ngắm tay", "Xong"};
    /**
     * NUT_KHUNG holds the two frame-rate buttons (60 first, 30 second). THANH_AM holds the music
     * and effects volume sliders. Both are laid out by veChinhSua.
     */
    static final RectF[] NUT_KHUNG = {new RectF(), new RectF()};
    static final RectF[] THANH_AM = {new RectF(), new RectF()};
    /**
     * keoAm is the slider being dragged (-1 for none) and nhomKeo the group being dragged. keoPtr
     * is the pointer that owns either drag, and keoX, keoY are its last position, used to turn
     * moves into deltas.
     */
    static int keoAm = -1;
    static int nhomKeo = -1, keoPtr = -1;
    static float keoX, keoY;

    /**
     * The single pointer currently forwarded to the game as a touch, or -1. Further pointers are
     * not forwarded while it is set.
     */
    static int gamePtr = -1;
    /**
     * Per-pointer state, 16 entries because chamAndroid masks ids with 0xF. PTR_NUT holds the
     * button, N_THE, N_HDNUT or -1. PTR_CAN is 0 for none, 1 for a press in the joystick zone that
     * has not moved yet, and 2 for an active joystick.
     */
    static final int PTR_NUT[] = new int[16];
    static final float PTR_X0[] = new float[16];
    static final float PTR_Y0[] = new float[16];
    static final long  PTR_T0[] = new long[16];
    static final int  PTR_CAN[] = new int[16];

    /**
     * MO_BANG marks a press that opened the quick-slot picker instead of sending a key. NGAM marks
     * a press that started manual aiming. thaNut checks both to decide what the release does.
     */
    static final boolean[] MO_BANG = new boolean[SO_NUT];
    static final boolean[] NGAM    = new boolean[SO_NUT];

    static {
        // Outline paints stroke their shapes. Bitmaps draw unfiltered unless a caller turns
        // filtering on. Pointer and button owners start at -1, meaning none.
        PV.setStyle(Paint.Style.STROKE);
        PV.setStrokeCap(Paint.Cap.ROUND);
        TXV.setStyle(Paint.Style.STROKE);
        TXV.setStrokeJoin(Paint.Join.ROUND);
        PANH.setFilterBitmap(false);
        for (int i = 0; i < 16; i++) PTR_NUT[i] = -1;
        for (int i = 0; i < SO_NUT; i++) NPTR[i] = -1;
    }

    /**
     * Safe bounds with margins of 6 px at the sides and bottom and 4 px at the top. For example,
     * W=800 with a right inset of 30 gives R=764. The insets are also copied to Bang and the
     * bounds to HudBoTri so their layout uses the same frame.
     */
    static void tinhKhung() {
        W = NenAndroid.rong;
        H = NenAndroid.cao;
        L = NenAndroid.anToanTrai + 6;
        Bang.anTrai = NenAndroid.anToanTrai; Bang.anTren = NenAndroid.anToanTren; Bang.anPhai = NenAndroid.anToanPhai; Bang.anDuoi = NenAndroid.anToanDuoi;
        T = NenAndroid.anToanTren + 4;
        R = W - NenAndroid.anToanPhai - 6;
        B = H - NenAndroid.anToanDuoi - 6;
        HudBoTri.dpLogic = dpLogic();
        HudBoTri.L = L; HudBoTri.T = T; HudBoTri.R = R; HudBoTri.B = B;
    }

    public static void apDungKhung() {
        // datLaiTuHa runs after the new fps and auto-lower flag are set, so NhipVe starts from the
        // new settings.
        NhipVe.fps = khung60 ? 60 : 30;
        NhipVe.tuHa = khung60;
        NhipVe.datLaiTuHa();
    }

    /**
     * Runs from khungXong each frame. It consumes NhipVe's auto-lower flag once, and if 60 fps is
     * still selected it drops to 30, saves that and shows a toast. A toast failure is swallowed so
     * the frame still finishes.
     */
    static void kiemTuHa() {
        if (!NhipVe.daTuHa) return;
        NhipVe.daTuHa = false;
        if (khung60) {
            khung60 = false;
            NhipVe.tuHa = false;
            luu();
            try {
                ThongBao.hien("Máy vẽ chậm: tự chuyển 30 khung/giây (đổi ở Chỉnh nút)", 2);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Layout scale from screen density divided by the render scale tiLe and by 140, clamped to
     * 0.8..1.3. For example, 420 dpi with tiLe 3 gives 420/3/140 = 1.0. tiLe is floored at 0.5 so
     * a zero scale cannot blow the value up, and a failure yields 1. The result is cached.
     */
    static float kDpi() {
        if (kDpi >= 0) return kDpi;
        try {
            android.util.DisplayMetrics dm = NenAndroid.ungDung.getResources().getDisplayMetrics();
            float tiLeNoi = Math.max(0.5f, NenAndroid.tiLe);
            kDpi = Math.max(0.8f, Math.min(1.3f, dm.densityDpi / tiLeNoi / 140f));
        } catch (Throwable ignored) {
            kDpi = 1f;
        }
        return kDpi;
    }

    /**
     * Only the raw dpi is cached; tiLe is read on every call, so the result follows scale changes.
     * For example, 480 dpi with tiLe 2 gives 480/160/2 = 1.5. If reading the dpi fails, it returns
     * 1 without caching, so the next call tries again.
     */
    static float dpLogic() {
        if (dpiMay < 0) {
            try {
                dpiMay = NenAndroid.ungDung.getResources().getDisplayMetrics().densityDpi;
            } catch (Throwable ignored) {
                return 1f;
            }
        }
        float tiLePhong = Math.max(0.5f, NenAndroid.tiLe);
        return dpiMay / 160f / tiLePhong;
    }

    /**
     * Loads once: a non-null pref marks the load as done. If getSharedPreferences itself throws,
     * pref stays null, later calls retry, and luu writes nothing. Missing keys fall back to zero
     * offsets, scale 1 and all toggles on.
     */
    static void nap() {
        if (pref != null) return;
        try {
            pref = NenAndroid.ungDung.getSharedPreferences("htbb_hud", 0);
            for (int i = 0; i < 4; i++) {
                GX[i] = pref.getFloat("g" + i + "x", 0f);
                GY[i] = pref.getFloat("g" + i + "y", 0f);
                GS[i] = pref.getFloat("g" + i + "s", 1f);
            }
            hieuUngCao = pref.getBoolean("hieuUngCao", true);
            rung = pref.getBoolean("rung", true);
            khung60 = pref.getBoolean("khung60", true);
            chatMo = pref.getBoolean("chatMo", true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Writes every setting in one editor and also removes the zoomTheGioi key. apply() commits
     * asynchronously, so this is cheap enough to call after every edit.
     */
    static void luu() {
        if (pref == null) return;
        SharedPreferences.Editor ed = pref.edit();
        for (int i = 0; i < 4; i++) {
            ed.putFloat("g" + i + "x", GX[i]);
            ed.putFloat("g" + i + "y", GY[i]);
            ed.putFloat("g" + i + "s", GS[i]);
        }
        ed.putBoolean("hieuUngCao", hieuUngCao);
        ed.putBoolean("rung", rung);
        ed.putBoolean("khung60", khung60);
        ed.remove("zoomTheGioi");
        ed.putBoolean("chatMo", chatMo);
        ed.apply();
    }

    /**
     * Makes the game screen current and enters edit mode. The panel is drawn only while tinhHien
     * allows the HUD to show.
     */
    public static void moCaiDat() {
        Canvas.gameScr.switchToMe();
        chinhSua = true;
    }

    /**
     * Setup order: prefs load first so the saved frame rate is the one apDungKhung applies, then
     * the overlay is registered and the PhongVe scaler is installed.
     */
    public static void khoiTao() {
        nap();
        apDungKhung();
        ChuApk.bat();
        NenAndroid.ganLopPhu(I);
        PhongVe.bo = new PhongVe() {
            @Override
            public void bat(Graphics g, float tiLe) {
                // Converts the current clip from device pixels into the scaled space. It adds the
                // translation to the clip origin, clears the translation, applies scale tiLe and
                // divides the clip by tiLe, rounding the size up and adding 1. For example, x=100
                // and w=301 at tiLe 2 become x=50 and w=ceil(150.5)+1=152.
                int x = g.getClipX() + g.getTranslateX();
                int y = g.getClipY() + g.getTranslateY();
                int w = g.getClipWidth();
                int h = g.getClipHeight();
                Canvas.resetTrans(g);
                g.datBienDoi(tiLe, 0f, 0f);
                g.setClip((int) (x / tiLe), (int) (y / tiLe), (int) Math.ceil(w / tiLe) + 1,
                        (int) Math.ceil(h / tiLe) + 1);
            }

            @Override
            public void tat(Graphics g) {
                // Returns to the identity transform and clears any translation left from the
                // scaled pass.
                g.datBienDoi(1f, 0f, 0f);
                Canvas.resetTrans(g);
            }
        };
    }

    /**
     * Recomputes bounds and runs the HudBoTri layout with the group offsets and scales, then
     * copies button and joystick geometry into this class. ve calls it on every visible frame, so
     * edits to GX, GY or GS show on the next frame.
     */
    static void boTri() {
        tinhKhung();
        HudBoTri.dpLogic = dpLogic();
        HudBoTri.boTri(L, T, R, B, kDpi(), GS, GX, GY);
        System.arraycopy(HudBoTri.NX, 0, NX, 0, SO_NUT);
        System.arraycopy(HudBoTri.NY, 0, NY, 0, SO_NUT);
        System.arraycopy(HudBoTri.NR, 0, NR, 0, SO_NUT);
        jr = HudBoTri.jr; jx0 = HudBoTri.jx0; jy0 = HudBoTri.jy0;
    }

    /**
     * Offset of the minimap card's top from T, never less than 31.
     */
    static int yTheMM() {
        return Math.max(31, HudBoTri.yTheMiniMap());
    }

    /**
     * Sizes the minimap by screen: 124 wide when W is at least 700, else 108, and 76 tall when H
     * is at least 400, else 62. It is right-aligned 4 px inside R and sits DAU_MM below the card
     * top. For example, R=764 gives mmX=636. Storing mmX here is what lets veTheMiniMap draw.
     */
    public static int[] oMiniMap(int sw, int sh) {
        tinhKhung();
        int w = W >= 700 ? 124 : 108;
        int h = H >= 400 ? 76 : 62;
        mmW = w; mmH = h;
        mmX = R - 4 - w;
        mmY = T + yTheMM() + DAU_MM;
        return new int[]{mmX, mmY, w, h};
    }

    public static void nenMiniMap(Graphics g, int x, int y) {
        g.androidCanvas();
        g.getTranslateX();
        g.getTranslateY();
    }

    /**
     * Places a box of width rong midway between the right of the player card (L+172) and the left
     * edge of top button 6 minus 6 px, clamping so it stays inside that gap. For example,
     * trai=178, phai=600 and rong=100 give x=339. The result is returned relative to Canvas.w -
     * rong.
     */
    public static int dxMucTieu(int rong) {
        tinhKhung();
        int trai = L + 172;
        int phai = (int) (xNutTren(6) - HudBoTri.rTren() - 6f);
        int x = (trai + phai) / 2 - rong / 2;
        if (x + rong > phai) x = phai - rong;
        return (x >= trai ? x : trai) - (Canvas.w - rong);
    }

    public static int yTren() { return T; }

    public static int yToastTren() {
        return T + 42;
    }

    /**
     * Status row below the card and its info pills, 15 px per pill. For example, T=4 with two
     * pills gives 4+56+6+30=96.
     */
    public static int yTrangThai(int cot) {
        return T + CAO_THE + 6 + soVienTin * 15;
    }

    /**
     * Copies R into HudBoTri first, because callers may ask before boTri has run this frame.
     */
    static float xNutTren(int i) { HudBoTri.R = R; return HudBoTri.xNutTren(i); }

    /**
     * Falls back to R-112 when the minimap has not been placed inside the bounds.
     */
    static int mmTrai() {
        return (mmX >= 0 && mmX < R) ? mmX : R - 112;
    }

    static void dat(int i, float x, float y, float r) { NX[i] = x; NY[i] = y; NR[i] = r; }

    /**
     * Public form of tinhHien that reports false instead of throwing.
     */
    public static boolean anPhimMem() {
        try { return tinhHien(); } catch (Throwable ignored) { return false; }
    }

    /**
     * The HUD shows only on the game screen once game logic is ready, with no dialog, menu, chat
     * input, hidden GUI, virtual keys, loading, quest panel, HdCau panel or bottom dialog, and
     * with a main character present. Any failing check hides it.
     */
    static boolean tinhHien() {
        if (!BAT) return false;
        GameScr g = Canvas.gameScr;
        if (g == null) return false;
        if (Canvas.currentScreen != g) return false;
        if (!g.readyGetGameLogic) return false;
        if (Canvas.currentDialog != null) return false;
        if (Canvas.menu.showMenu) return false;
        if (g.chatMode) return false;
        if (g.hideGUI == 2) return false;
        if (Canvas.isVirTualKey) return false;
        if (Canvas.isLoad) return false;
        if (GameScr.currQuest != null && GameScr.currQuest.isShow) return false;
        if (HdCau.bangMo()) return false;
        if (HopThoaiDuoi.dangBat()) return false;
        if (g.mainChar == null) return false;
        return true;
    }

    @Override
    public boolean dangDong() {
        if (HdHieuUng.dangDong()) return true;
        if (HdPhong.dangDong()) return true;
        if (!hien && alpha <= 0f) return false;
        if ((alpha > 0f && alpha < 1f)) return true;
        if (jHoatDong || chinhSua) return true;
        long now = System.currentTimeMillis();
        for (int i = 0; i < SO_NUT; i++) if (now - NNHAN[i] < 250) return true;
        return dangHoiChieu;
    }

    @Override
    public void khungMoi() {
        tinhKhung();
        HdPhong.khungMoi();
        HdVe.khungMoi();
        HdKiem.khungMoi();
        HdNut.khungMoi();
    }

    @Override
    public void khungXong() {
        kiemTuHa();
        HdKiem.khungXong();
        try {
            HdNut.khungXong();
        } catch (Throwable ignored) {
            HdNut.hien = false;
        }
    }

    @Override
    public void ve(Graphics g) {
        // Publishes the master switch every frame so those classes follow changes to BAT.
        NgamTay.HUD_RIENG = BAT;
        BatPokemon.nutNgoai = BAT;
        long now = System.currentTimeMillis();
        // Frame time in seconds, capped at 0.1 so a stall does not jump the fade. For example, a
        // 50 ms gap gives dt=0.05.
        float dt = tTruoc == 0 ? 0.016f : Math.min(0.1f, (now - tTruoc) / 1000f);
        tTruoc = now;
        boolean h = false; try { h = tinhHien(); } catch (Throwable ignored) {}
        // When the HUD hides, every held key, joystick direction and aim is released, so nothing
        // stays pressed behind a dialog.
        if (h != hien) { hien = h; if (!h) thaHet(); }

        // gVe must be set before any helper draws, because many of them read it instead of taking
        // a Graphics.
        HdKiem.lopPhuMoi(); gVe = g; android.graphics.Canvas ac = g.androidCanvas();
        // Effect layer and HdNut draw even while the HUD is hidden. Their errors are swallowed so
        // the rest of the frame still draws.
        try { HdHieuUng.veLopPhu(ac, NenAndroid.rong, NenAndroid.cao); } catch (Throwable ignored) { }
        try {
            if (HdNut.dungPhimMemJar()) veNutChat(ac);
            HdNut.ve(ac);
        } catch (Throwable ignored) { }
        // Fades at 7 units per second, so a full fade takes about 143 ms. For example, dt=0.05
        // moves alpha by 0.35.
        alpha = Math.min(1f, Math.max(0f, alpha + (h ? 1 : -1) * dt * 7f));
        // While hidden, the minimap card still draws on the plain game screen. These conditions
        // are a subset of tinhHien: chat input, virtual keys, loading, quests and bottom dialogs
        // do not block it.
        if (!h) {
            try {
                GameScr gt = Canvas.gameScr;
                if (gt != null && Canvas.currentScreen == gt && Canvas.currentDialog == null
                        && !Canvas.menu.showMenu && !HdCau.bangMo() && gt.readyGetGameLogic
                        && gt.hideGUI != 2) {
                    tinhKhung();
                    TXT.setTypeface(HdChu.typeface(1));
                    veTheMiniMap(g, ac, gt);
                }
            } catch (Throwable ignored) {}
        }
        // Fully faded: only the HdKiem layer is closed; nothing else is drawn or laid out.
        if (alpha <= 0f) { HdKiem.lopPhuXong(NenAndroid.rong, NenAndroid.cao); return; }

        TXT.setTypeface(HdChu.typeface(1));
        TXV.setTypeface(HdChu.typeface(1));
        // Layout runs before drawing, and the hit tests in cham read the same NX, NY and NR
        // values.
        boTri();
        // Attack auto-repeat is driven from the draw loop and only while the HUD shows.
        if (h) lapDanh(now);

        ac = g.androidCanvas();
        // Mid-fade, everything is drawn into one alpha layer so it fades as a unit; otherwise a
        // plain save is enough. The catch sits inside, so restoreToCount runs even when a draw
        // step throws.
        int save = alpha < 1f ? ac.saveLayerAlpha(0, 0, W, H, (int) (alpha * 255)) : ac.save();
        try {
            GameScr gs = Canvas.gameScr;
            MainChar c = gs.mainChar;
            gVe = g;
            // Draw order sets stacking: later items cover earlier ones, and the edit panel comes
            // last on top.
            veThe(g, ac, c);
            veTheMiniMap(g, ac, gs);
            veNutTren(g, ac);
            veChat(ac);
            veCanDieuKhien(ac);
            veCumDanh(g, ac, gs, c, now);
            veTenChieu(g, ac, c, now);
            if (chinhSua) veChinhSua(ac);
            if (HdKiem.bat) ghiKiem(gs);
        } catch (Throwable ignored) { }
        ac.restoreToCount(save);
        HdKiem.lopPhuXong(W, H);
    }

    /**
     * Three bottom buttons: one at the left inset, a centered one up to 110 px wide, and one
     * right-aligned. Side buttons are at least 60 px or text width plus 26. For example, sw=800
     * gives w=176, so the center button is 110 wide starting at x=345. Each rectangle is also
     * recorded with HdKiem.
     */
    static void veNutChat(android.graphics.Canvas ac) {
        tinhKhung();
        int sw = NenAndroid.rong, sh = NenAndroid.cao;
        int w = Math.max(50, sw * 22 / 100), h = 24;
        int gap = 3;
        float y = sh - (float) h - gap - NenAndroid.anToanDuoi;
        String[] lab = {"Đóng", "Gửi", "Xoá"};
        float[] x = {Math.max(4, NenAndroid.anToanTrai + 2), sw / 2f - Math.min(w, 110) / 2f, 0f};
        for (int i = 0; i < 3; i++) {
            TXT.setTextSize(10f);
            float bw = i == 1 ? Math.min(w, 110) : Math.max(60f, TXT.measureText(lab[i]) + 26f);
            float bx = (i == 2) ? sw - Math.max(4, NenAndroid.anToanPhai + 2) - bw : x[i];
            if (gVe != null) Bang.vienNut(gVe, Math.round(bx), Math.round(y), Math.round(bw), h, lab[i], i == 1 ? 1 : 4, false);
            HdKiem.ghi(1, bx, y, bx + bw, y + h, lab[i]);
        }
    }

    /**
     * Records the card, every visible button square and the joystick with HdKiem. It skips the
     * minimap, the target button and the ball button under the same rules nutTai uses.
     */
    static void ghiKiem(GameScr gs) {
        HdKiem.ghi(2, L, T, L + RONG_THE, T + CAO_THE, "the");
        for (int i = 0; i < SO_NUT; i++) {
            if (i == N_MINIMAP) continue;
            if (i == N_MUC_TIEU && gs.focusedActor == null && gs.actors.size() <= 1) continue;
            if (i == N_BONG && !hienBong(gs)) continue;
            float r = NR[i];
            HdKiem.ghi(2, NX[i] - r, NY[i] - r, NX[i] + r, NY[i] + r, "o:nut" + i);
        }
        HdKiem.ghi(2, jx0 - jr, jy0 - jr, jx0 + jr, jy0 + jr, "o:can");
    }

    /**
     * Alignment can: 0 is left, 1 is right, anything else centers. When vien is not 0, an outline
     * stroked at 20% of the text size is drawn first, and the fill is drawn over it.
     */
    static void chu(android.graphics.Canvas ac, String s, float x, float y, float cao, int mau, int vien, int can) {
        Paint p = TXT; p.setTextSize(cao); p.setColor(mau);
        p.setTextAlign(can == 0 ? Paint.Align.LEFT : (can == 1 ? Paint.Align.RIGHT : Paint.Align.CENTER));
        if (vien != 0) {
            Paint t = TXV; t.setTextSize(cao); t.setColor(vien);
            t.setStrokeWidth(cao * 0.2f); t.setTextAlign(p.getTextAlign());
            ac.drawText(s, x, y, t);
        }
        ac.drawText(s, x, y, p);
    }

    /**
     * Uses the nine-slice tooltip frame and falls back to a plain block when KhungNro.ve returns
     * false.
     */
    public static void vienKinh(Graphics g, int x, int y, int w, int h) {
        if (!KhungNro.ve(g, KhungNroBang.TOOLTIP, x, y, w, h))
            GiaoDien.khoi(g, x, y, w, h, 2, 0x2B1A10);
    }

    /**
     * Shades both inner edges of a box with gradients min(26, w/5) wide, inset 4 px. The
     * translation is added by hand because drawing goes straight to the android Canvas. The shader
     * is cleared afterwards so the shared P draws flat again.
     */
    public static void mepMo(Graphics g, int x, int y, int w, int h) {
        android.graphics.Canvas ac = g.androidCanvas();
        float ox = x + g.getTranslateX(), oy = y + g.getTranslateY();
        float bm = Math.min(26, w / 5f);
        Paint p = P;
        p.setShader(new LinearGradient(ox + 4, 0, ox + 4 + bm, 0, 0xF0222C36, 0x00222C36, Shader.TileMode.CLAMP));
        ac.drawRect(ox + 4, oy + 1.5f, ox + 4 + bm, oy + h - 1.5f, p);
        p.setShader(new LinearGradient(ox + w - 4 - bm, 0, ox + w - 4, 0, 0x00222C36, 0xF0222C36, Shader.TileMode.CLAMP));
        ac.drawRect(ox + w - 4 - bm, oy + 1.5f, ox + w - 4, oy + h - 1.5f, p);
        p.setShader(null);
    }

    /**
     * Draws the card, then stacks info pills 15 px apart under it: PK count, a timer while delay
     * is non-negative, and gold time when present. The pill count is stored for yTrangThai, and
     * the VienTrangThai area starts just below the last pill.
     */
    static void veThe(Graphics g, android.graphics.Canvas ac, MainChar c) {
        float x = L, y = T, w = RONG_THE, h = CAO_THE;
        TheNguoiChoi.ve(g, c, (int) x, (int) y);
        int d = 0;
        float dy = y + h + 4;
        if (c.killer > 0) { vienTin(ac, x, dy + d * 15, "PK " + c.killer, 0xC83220); d++; }
        if (c.delay >= 0) {
            int[] t = c.getTime();
            vienTin(ac, x, dy + d * 15, t[0] + " : " + t[1], 0x2F66C4); d++;
        }
        String cho = c.getGoldTime();
        if (cho != null && cho.length() > 0) {
            vienTin(ac, x, dy + d * 15, cho + " " + Char.goldTime, 0xF2C54E); d++;
        }
        soVienTin = d;
        VienTrangThai.datHd((int) x, (int) (dy + d * 15), (int) (x + w) - 4, (int) (y + h) + 2);
    }

    /**
     * Pill 12 px tall and as wide as the text plus 18. A 6x6 colored square sits at the left and
     * the text starts 13 px in.
     */
    static void vienTin(android.graphics.Canvas ac, float x, float y, String s, int vien) {
        Graphics g = gVe;
        int w = ChuDe.rong(s, 5) + 18;
        if (!KhungNro.ve(g, KhungNroBang.TOOLTIP, (int) x, (int) y, w, 12))
            GiaoDien.khoi(g, (int) x, (int) y, w, 12, 2, 0x2B1A10);
        GiaoDien.khoiPixel(g, (int) x + 4, (int) y + 3, 6, 6, vien & 0xFFFFFF);
        ChuDe.chuGiua(g, s, (int) x + 13, (int) y, 12, 5, 0xF6E6C0, 0);
    }

    /**
     * Bar fill is hien/toi, or 0 when toi is not positive; a negative hien is raised to 0. The
     * label goes at the left and "hien/toi" at the right, at text size 7 for bars at least 10 px
     * tall. For example, 30 of 120 fills 0.25 and shows "30/120".
     */
    static void veThanhNhan(android.graphics.Canvas ac, float x, float y, float w, float h, String nhan, int mauNhan, long hien, long toi, int mauThanh) {
        if (hien < 0) hien = 0;
        HdVe.veThanh(ac, x, y, w, h, toi <= 0 ? 0 : (float) hien / toi, mauThanh);
        float cao = h >= 10 ? 7f : 6f;
        float rc = y + h / 2f + 0.36f * cao;
        chu(ac, nhan, x + 3.5f, rc, cao, mauNhan, 0x90000000, 0);
        StringBuilder sb = SB; sb.setLength(0);
        sb.append(hien).append('/').append(toi);
        chu(ac, sb.toString(), x + w - 3.5f, rc, cao, 0xFF3A2412, 0, 1);
    }

    /**
     * The card extends 4 px around the map and starts at T+yTheMM, leaving DAU_MM on top for the
     * name and region. The map bitmap is fitted without distortion, centered and clipped. For
     * example, a 124x76 box with a 248x100 bitmap gives scale 0.5, a 124x50 image and oy = mmY+13.
     */
    static void veTheMiniMap(Graphics g, android.graphics.Canvas ac, GameScr gs) {
        Image anhMap = Tilemap.imgMap;
        if (mmX < 0 || anhMap == null) return;

        int mm = 4;
        float x0 = mmX - mm;
        float y0 = T + yTheMM();
        float x1 = mmX + mmW + mm;
        float y1 = mmY + mmH + mm;
        // Records the minimap center with radius 0. Touches on it are tested with trongMiniMap,
        // because nutTai skips this index.
        dat(N_MINIMAP, (x0 + x1) / 2f, (y0 + y1) / 2f, 0f);

        KhungNro.bong(g, Math.round(x0), Math.round(y0), Math.round(x1 - x0), Math.round(y1 - y0));
        KhungNro.ve(g, KhungNroBang.NUT_GO, Math.round(x0), Math.round(y0), Math.round(x1 - x0), Math.round(y1 - y0));

        String mapName = GameScr.nameMap == null ? "" : ChuPokemon.D(GameScr.nameMap);
        chu(ac, catChu(mapName, 8.6f, (x1 - x0) - 10f), x0 + 5f, y0 + 10f, 8.6f, 0xFFF6E6C0, 0xFF1B0E06, 0);
        String khuVuc = HdCau.tenVung();
        if (khuVuc != null) chu(ac, khuVuc, x0 + 5f, y0 + 19f, 6.6f, 0xFFF2C54E, 0, 0);

        // Bitmap size is floored at 1 so the scale division never divides by zero.
        Bitmap anhGoc = anhMap.getBitmap();
        int wGoc = Math.max(1, anhGoc.getWidth());
        int hGoc = Math.max(1, anhGoc.getHeight());
        float scale = Math.min(mmW / (float) wGoc, mmH / (float) hGoc);
        float drawW = wGoc * scale;
        float drawH = hGoc * scale;
        float ox = mmX + (mmW - drawW) / 2f;
        float oy = mmY + (mmH - drawH) / 2f;

        // Everything from here to the matching restore is clipped to the map rectangle over a dark
        // background.
        int save = ac.save();
        Path path = PATH;
        path.reset();
        RectF r = RF;
        r.set(mmX, mmY, mmX + mmW, mmY + mmH);
        path.addRect(r, Path.Direction.CW);
        ac.clipPath(path);
        Paint p = P;
        p.setShader(null); p.setColor(0xFF24170E); ac.drawRect(r, p);
        r.set(ox, oy, ox + drawW, oy + drawH);
        // Filtering is on only when the map is shrunk, then turned back off for the shared paint.
        Paint bp = PANH; bp.setFilterBitmap(scale < 1f);
        ac.drawBitmap(anhGoc, null, r, bp); bp.setFilterBitmap(false);
        // map pixels are 1/16 of world units
        float mapSx = scale / 16f;
        Paint stroke = PV;
        stroke.setColor(0xB0FFFFFF); stroke.setStrokeWidth(0.8f);
        {
            // Outline of the visible area, from HdZoom.vungThay read as x, y, width and height in
            // world units.
            float[] vtl = HdZoom.vungThay();
            r.set(ox + vtl[0] * mapSx, oy + vtl[1] * mapSx, ox + (vtl[0] + vtl[2]) * mapSx, oy + (vtl[1] + vtl[3]) * mapSx);
            ac.drawRect(r, stroke);
        }
        // Graphics is given a full-screen clip and a transform scaled at the map origin so HdCau
        // draws in map pixels; the transform is reset to identity afterwards.
        g.setClip(0, 0, W, H);
        g.datBienDoi(scale, ox, oy);
        HdCau.veDiemMiniJar(g);
        g.datBienDoi(1f, 0, 0);

        // Markers are layered in order: popup names as red dots with a white ring, NPCs in yellow,
        // party members in blue, then the player arrow on top.
        Vector pp = Tilemap.pointPop;
        for (int i = 0; pp != null && i < pp.size(); i++) {
            Object o = pp.elementAt(i);
            if (!(o instanceof PopupName)) continue;
            PopupName pn = (PopupName) o;
            float px = ox + pn.x * mapSx;
            float py = oy + pn.y * mapSx;
            p.setColor(0xFFFFFFFF); ac.drawCircle(px, py, 2.4f, p);
            p.setColor(0xFFE3350D); ac.drawCircle(px, py, 1.5f, p);
        }
        Vector actors = gs.actors;
        for (int i = 0; actors != null && i < actors.size(); i++) {
            Object o = actors.elementAt(i);
            if (!(o instanceof Actor)) continue;
            Actor actor = (Actor) o;
            if (actor == gs.mainChar) continue;
            if (actor.catagory != Actor.CAT_NPC) continue;
            p.setColor(0xFFFFD23A);
            ac.drawCircle(ox + actor.x * mapSx, oy + actor.y * mapSx, 1.4f, p);
        }
        // A failing party entry is skipped without stopping the others.
        for (int i = 0; Char.party != null && i < Char.party.size(); i++) {
            try {
                PartyInfo pi = (PartyInfo) Char.party.elementAt(i);
                Actor actor = gs.findCharByID(pi.id);
                if (actor == null || actor == gs.mainChar) continue;
                p.setColor(0xFF40C8F8);
                ac.drawCircle(ox + actor.x * mapSx, oy + actor.y * mapSx, 1.8f, p);
            } catch (Throwable ignored) { }
        }
        {
            float cx = ox + gs.mainChar.x * mapSx, cy = oy + gs.mainChar.y * mapSx;
            short dir = gs.mainChar.dir;
            // The arrow is built pointing along +x. Direction 0 turns it 90 degrees, 1 turns it
            // -90, 2 turns it 180, and any other value leaves it unrotated.
            float angle = dir == 0 ? 90f : dir == 1 ? -90f : dir == 2 ? 180f : 0f;
            int sc2 = ac.save();
            ac.rotate(angle, cx, cy);
            Path path2 = PATH;
            path2.reset();
            path2.moveTo(cx + 4.2f, cy);
            path2.lineTo(cx - 3.0f, cy - 3.2f);
            path2.lineTo(cx - 1.6f, cy);
            path2.lineTo(cx - 3.0f, cy + 3.2f);
            path2.close();
            p.setColor(0xFF1E2A44); stroke.setColor(0xFFFFFFFF); stroke.setStrokeWidth(1.6f); ac.drawPath(path2, stroke);
            p.setColor(0xFFFFD23A); ac.drawPath(path2, p);
            ac.restoreToCount(sc2);
        }

        // Removes the map clip before recording the card's rectangle.
        ac.restoreToCount(save);
        HdKiem.ghi(2, x0, y0, x1, y1, "the-minimap");
    }

    /**
     * Uses the same inclusive bounds as the drawn card, and is false until a minimap is placed and
     * a map image exists.
     */
    static boolean trongMiniMap(float x, float y) {
        if (mmX < 0 || Tilemap.imgMap == null) return false;
        int mm = 4;
        return x >= mmX - mm && x <= mmX + mmW + mm && y >= T + yTheMM() && y <= mmY + mmH + mm;
    }

    /**
     * Horizontal band for bottom toasts between the joystick's right edge + 10 and the PP button's
     * left edge - 10. Wider than 320, it is centered at 320; narrower than 120, it falls back to
     * 120 px at screen center. For example, 150..650 becomes 240..560. The third value is the
     * baseline B-18.
     */
    public static int[] vungToastDuoi() {
        boTri();
        int sw = W;
        int left = (int) (jx0 + jr + 10);
        int right = (int) (NX[N_PP] - NR[N_PP] - 10);
        int room = right - left;
        int cap = 320;
        if (room > cap) { left = (left + right) / 2 - cap / 2; right = left + cap; }
        if (right - left < 120) { left = sw / 2 - 60; right = sw / 2 + 60; }
        return new int[]{left, right, B - 18};
    }

    /**
     * Returns the string unchanged if it fits. Otherwise it keeps as many leading characters as
     * fit beside "..", and always at least one.
     */
    static String catChu(String s, float cao, float maxW) {
        Paint p = TXT; p.setTextSize(cao);
        if (p.measureText(s) <= maxW) return s;
        String dd = "..";
        int n = p.breakText(s, true, maxW - p.measureText(dd), null);
        return s.substring(0, Math.max(1, n)) + dd;
    }

    /**
     * Button scale for the press bounce. It is 0.9 while held. After release it eases back to 1
     * over 220 ms with a small sine overshoot. For example, 110 ms after release k=0.5 gives
     * 0.9+0.075+0.04 = 1.015.
     */
    static float nhun(int i, long now) {
        float t = now - NNHAN[i];
        if (NPTR[i] >= 0) return 0.9f;
        if (t >= 220) return 1f;
        float k = t / 220f;
        return 0.9f + 0.1f * (1f - (1f - k) * (1f - k)) + (float) Math.sin(k * Math.PI) * 0.04f;
    }

    /**
     * Square button of width 82% of r, at least 6. The shade is fixed at 22 for very bright
     * backgrounds (brightness over 200) and otherwise comes from Bang.manhMau.
     */
    static void nenNut(android.graphics.Canvas ac, float x, float y, float r, int mauVien, int mauWebNen, boolean sang) {
        Graphics g = gVe; if (g == null) return;
        int mauNen = mauWebNen & 0xFFFFFF;
        int ns = GiaoDien.doSang(mauNen) > 200
                ? 22
                : Bang.manhMau(mauNen);
        int w = Math.max(6, Math.round(r * 0.82f));
        Bang.nutVuong(g, Math.round(x), Math.round(y), w,
                ns, sang, false);
    }

    /**
     * Converts the web color to ARGB, mixes the border 25% toward white and draws a plain square
     * button.
     */
    static void nenMau(android.graphics.Canvas ac, float x, float y, float r, int mauWeb, boolean sang) {
        int argb = HdVe.argb(mauWeb);
        nenNut(ac, x, y, r, HdVe.pha(argb, 0xFFFFFFFF, 0.25f), argb, sang);
    }

    /**
     * Draws the seven top buttons in the order listed. The auto button gets a halo that pulses
     * about ±0.8 px with a period near 1.13 s while auto is running. A red badge with a white ring
     * marks N_CHINH or N_MENU when their notice checks report something.
     */
    static void veNutTren(Graphics g, android.graphics.Canvas ac) {
        long now = System.currentTimeMillis();
        int[] lo = {N_MENU, N_TU_DONG, N_TD_CAI, N_CAI_DAT, N_CHAT, N_THEM, N_CHINH};
        boolean tuDong = HdCau.tuDongDang();
        for (int i : lo) {
            float p = nhun(i, now);
            float x = NX[i], y = NY[i], r = NR[i] * p;
            if (i == N_TU_DONG && tuDong) {
                Paint a = P;
                a.setColor(0x601FB5A8);
                ac.drawCircle(x, y, r + 2.5f + (float) Math.sin(now / 180.0) * 0.8f, a);
                nenMau(ac, x, y, r, 0xE8861E, false);
            } else {
                nenNut(ac, x, y, r, 0xFFFFFFFF, 0xFFF6F9FA, false);
            }
            veIcon(g, ac, i, x, y, r);
            boolean coChuong = i == N_CHINH ? ChamMoi.hudNhiemVu()
                    : (i == N_MENU && ManMenu.coChamDo());
            if (coChuong) {
                P.setColor(0xFFFFFFFF);
                float cx = x + r * 0.7f, cy = y - r * 0.7f, rc = r * 0.3f;
                ac.drawCircle(cx, cy, rc + 1f, P);
                P.setColor(0xFFE8412C);
                ac.drawCircle(cx, cy, rc, P);
            }
        }
    }

    /**
     * Menu, bag, quest and chat buttons use BieuTuong icons 0, 1, 2 and 13, sized 1.45r for the
     * menu and 1.25r otherwise. The translation is removed around the call so coordinates stay
     * absolute. Other buttons go to the canvas variant.
     */
    static void veIcon(Graphics g, android.graphics.Canvas ac, int i, float x, float y, float r) {
        int id = i == N_THEM ? 1 : i == N_CHINH ? 2 : i == N_MENU ? 0
                : ((i == N_CHAT || i == N_CHAT_BONG) ? 13 : -1);
        if (id >= 0) {
            int kich = (int) (r * (i == N_MENU ? 1.45f : 1.25f));
            int mau = i == N_CHAT_BONG ? 0x2F66C4 : mauTren(i);
            int tx = g.getTranslateX(), ty = g.getTranslateY();
            g.translate(-tx, -ty);
            BieuTuong.ve(g, id, (int) (x - kich / 2f), (int) (y - kich / 2f), kich, mau, 0xFFFFFF);
            g.translate(tx, ty);
            return;
        }
        veIcon(ac, i, x, y, r);
    }

    /**
     * Icon size is r*1.3 rounded down to a multiple of 16, never below 16. For example, r=20 gives
     * 16 and r=26 gives 32. The vector shapes below draw only when no icon id applies or no
     * Graphics is set.
     */
    static void veIcon(android.graphics.Canvas ac, int i, float x, float y, float r) {
        int id = i == N_TU_DONG ? 30 : i == N_MUC_TIEU ? 59 : i == N_DOI_BO ? 31
                : (i == N_CHAT || i == N_CHAT_BONG) ? 13 : i == N_THEM ? 1 : i == N_CHINH ? 2 : i == N_MENU ? 0
                : (i == N_CAI_DAT || i == N_TD_CAI) ? 11 : -1;
        if (id >= 0 && gVe != null) {
            int icS = Math.max(16, Math.round(r * 1.3f) / 16 * 16);
            Graphics g = gVe;
            int tx = g.getTranslateX(), ty = g.getTranslateY();
            g.translate(-tx, -ty);
            BieuTuong.ve(g, id, Math.round(x) - icS / 2, Math.round(y) - icS / 2, icS, 0xFFFFFF, 0);
            g.translate(tx, ty);
            return;
        }
        VeTay.ghi("Hud APK veIcon vector");
        Paint p = PV; p.setColor(0xFFFFFFFF);
        p.setStrokeWidth(r * 0.14f);
        P.setShader(null); P.setColor(0xFFFFFFFF);
        float s = r * 0.42f;
        switch (i) {
            case N_MENU:
                for (int k = -1; k <= 1; k++) ac.drawLine(x - s, y + k * s * 0.62f, x + s, y + k * s * 0.62f, PV); break;
            case N_TU_DONG: {
                Path p2 = PATH; p2.reset();
                p2.moveTo(x + s * 0.25f, y - s * 1.1f); p2.lineTo(x - s * 0.7f, y + s * 0.15f); p2.lineTo(x - s * 0.02f, y + s * 0.15f);
                p2.lineTo(x - s * 0.3f, y + s * 1.1f); p2.lineTo(x + s * 0.75f, y - s * 0.2f); p2.lineTo(x + s * 0.05f, y - s * 0.2f);
                p2.close();
                // When auto is off, the bolt is grey with a padlock if KhoaMap locks auto on this
                // map, and teal otherwise; it is white while auto runs.
                boolean khoaMap = !HdCau.tuDongDang() && Canvas.gameScr != null && KhoaMap.tuDongKhoa(Canvas.gameScr.map);
                int mau = 0xFFFFFFFF;
                if (!HdCau.tuDongDang()) mau = khoaMap ? HdVe.argb(0xA88A66) : 0xFF138C82;
                P.setColor(mau);
                ac.drawPath(p2, P);
                if (khoaMap) {
                    float kx = x + 0.75f * s, ky = y + 0.7f * s;
                    float ken = 0.55f * s;
                    P.setColor(HdVe.argb(0x85858E));
                    ac.drawRect(kx - ken, ky - ken * 0.2f, kx + ken, ky + ken * 1.2f, P);
                    PV.setStrokeWidth(0.35f * ken); PV.setColor(HdVe.argb(0x85858E));
                    float cr = ken * 0.65f;
                    ac.drawArc(kx - cr, ky - ken * 1.1f, kx + cr, ky + ken * 0.3f, 180, 180, false, PV);
                }
                break;
            }
            case N_CHAT_BONG: case N_CHAT: {
                RectF r2 = RF; r2.set(x - 1.1f * s, y - 0.85f * s, x + 1.1f * s, y + 0.55f * s);
                ac.drawRoundRect(r2, s * 0.5f, s * 0.5f, P);
                Path tail = PATH; tail.reset();
                tail.moveTo(x - s * 0.5f, y + s * 0.4f); tail.lineTo(x - 0.75f * s, y + 1.05f * s); tail.lineTo(x + 0.05f * s, y + 0.45f * s);
                tail.close(); ac.drawPath(tail, P);
                P.setColor(0xFF1A3462); for (int k = -1; k <= 1; k++) ac.drawCircle(x + s * k * 0.5f, y - s * 0.15f, s * 0.14f, P);
                break;
            }
            case N_THEM: for (int k = -1; k <= 1; k++) ac.drawCircle(x + k * s * 0.75f, y, s * 0.22f, P); break;
            case N_CHINH: p.setStrokeWidth(r * 0.17f); ac.drawCircle(x, y, s * 0.6f, p);
                for (int k = 0; k < 6; k++) {
                    double ang = k * Math.PI / 3;
                    float ca = (float) Math.cos(ang), sa = (float) Math.sin(ang);
                    ac.drawLine(x + ca * s * 0.8f, y + sa * s * 0.8f, x + ca * s * 1.12f, y + sa * s * 1.12f, PV);
                } break;
            case N_MUC_TIEU: PV.setStrokeWidth(r * 0.12f);
                ac.drawCircle(x, y, s * 0.75f, PV);
                ac.drawLine(x - s * 1.15f, y, x - s * 0.35f, y, PV); ac.drawLine(x + s * 0.35f, y, x + s * 1.15f, y, PV);
                ac.drawLine(x, y - s * 1.15f, x, y - s * 0.35f, PV); ac.drawLine(x, y + s * 0.35f, x, y + s * 1.15f, PV); break;
            case N_DOI_BO: PV.setStrokeWidth(r * 0.16f);
                RectF r3 = RF; r3.set(x - s, y - s, x + s, y + s);
                ac.drawArc(r3, 200, 250, false, PV);
                Path p3 = PATH; p3.reset(); p3.moveTo(x + s * 0.55f, y - 1.35f * s); p3.lineTo(x + 1.3f * s, y - s * 0.55f); p3.lineTo(x + 0.25f * s, y - s * 0.35f);
                p3.close(); ac.drawPath(p3, P); break;
            default:
                break;
        }
    }

    /**
     * Resets the redraw flag before any cooldown draws. Loads quick slots if they are missing and
     * gives up this frame if loading fails. The row shown is GameScr.indexTabSlot.
     */
    static void veCumDanh(Graphics g, android.graphics.Canvas ac, GameScr gs, MainChar m, long now) {
        dangHoiChieu = false;
        if (MainChar.quickSlot == null) {
            try { m.loadQuickSlot(); } catch (Throwable ignored) { return; }
        }
        ThanhNhanh.kiem(m);
        QuickSlot[] mo = MainChar.quickSlot[GameScr.indexTabSlot];
        // With an NPC focused, the attack button becomes a talk button and ignores its slot.
        boolean noi = gs.focusedActor != null && gs.focusedActor.catagory == Actor.CAT_NPC;
        float p = nhun(N_DANH, now);
        float x = NX[N_DANH], y = NY[N_DANH], r = NR[N_DANH] * p;
        QuickSlot danh = mo[2];
        int mau;
        // Attack color comes from the element of the skill in slot 2, with a fixed red otherwise,
        // and fishing mode overrides it with orange.
        if (!noi && danh != null && danh.quickslotType == QuickSlot.TYPE_SKILL) {
            mau = HdVe.argb(KieuO.mauHe(PokeChieu.he(m.clazz, danh.skillType)));
        } else {
            mau = 0xFFE3350D;
        }
        if (!noi && HanhDong.nutDanhLaCau()) mau = HdVe.argb(0xE8861E);
        nenNut(ac, x, y, r, HdVe.pha(mau, 0xFFFFFFFF, 0.25f), HdVe.pha(mau, 0xFF000000, 0.3f), true);
        if (noi) {
            veIcon(ac, N_CHAT, x, y - 3f, 0.9f * r);
            chu(ac, "Nói", x, r * 0.62f + y, 8f, 0xFFFFFFFF, 0x90000000, 2);
        } else if (HanhDong.nutDanhLaCau()) {
            // Fishing label has three states: reel when hooked and not yet reeled, wait while the
            // line is out, cast otherwise.
            boolean keo = SinhThai.dangCan() && !SinhThai.daKeo();
            boolean cho = SinhThai.dangCau() && !keo;
            int kich = (int) (1.1f * r);
            BieuTuong.ve(g, 53, (int) x - kich / 2, (int) y - 3 - kich / 2, kich, 0xFFFFFF, 0xE8861E);
            chu(ac, keo ? "Kéo!" : cho ? "Chờ" : "Câu", x, r * 0.62f + y, 8f,
                    keo ? 0xFFFFE066 : 0xFFFFFFFF, 0x90000000, 2);
        } else {
            veO(g, ac, danh, m, x, y, r, now, true);
        }
        // The four skill buttons map to slots 0, 1, 3 and 4; slot 2 belongs to the attack button.
        int[] nut = {N_C0, N_C1, N_C3, N_C4};
        int[] oNut = {0, 1, 3, 4};
        for (int k = 0; k < 4; k++) {
            int i = nut[k];
            float pk = nhun(i, now);
            float xk = NX[i], yk = NY[i], rk = pk * NR[i];
            QuickSlot o = mo[oNut[k]];
            int mauO;
            if (o != null && o.quickslotType == QuickSlot.TYPE_SKILL) {
                mauO = HdVe.argb(KieuO.mauHe(PokeChieu.he(m.clazz, o.skillType)));
            } else if (o != null && o.quickslotType == QuickSlot.TYPE_POTION) {
                mauO = 0xFF2F66C4;
            } else {
                mauO = 0xFF8C99A5;
            }
            // A filled slot gets a tinted background and its content. An empty slot shows a
            // placeholder only when ThanhNhanh.coGiDeGan finds something that could be assigned.
            if (o != null && o.quickslotType >= 0) {
                nenNut(ac, xk, yk, rk, HdVe.pha(mauO, 0xFFFFFFFF, 0.3f), HdVe.pha(mauO, 0xFF000000, 0.35f), false);
                veO(g, ac, o, m, xk, yk, rk, now, false);
            } else if (ThanhNhanh.coGiDeGan(mo)) {
                int s = Math.round(rk * 0.82f);
                Bang.oDo(gVe, Math.round(xk) - s, Math.round(yk) - s, s * 2, false, false, null, null);
                BieuTuong.ve(gVe, 56, Math.round(xk) - 8, Math.round(yk) - 8, 16, 0, 0);
            }
        }
        // While aiming, each aiming button gets a ring: amber normally, red with a cancel label
        // when the finger is in the cancel zone.
        if (NgamTay.dangGiu()) {
            boolean huy = NgamTay.vungHuy();
            int[] nutNgam = {0, 1, 2, 3, 4};
            for (int k = 0; k < 5; k++) {
                int i = nutNgam[k];
                if (NGAM[i]) {
                    PV.setColor(huy ? 0xFFC83220 : 0xFFF8AE44);
                    PV.setStrokeWidth(2.2f);
                    ac.drawCircle(NX[i], NY[i], NR[i] + 4f, PV);
                    if (huy) chu(ac, "Huỷ", NX[i], NY[i] - NR[i] - 7f, 8f, 0xFFFFFFFF, 0xC0000000, 2);
                }
            }
        }
        veNutNho(ac, N_DOI_BO, now);
        // Page dots under the switch button, 6 px apart and centered. For example, three pages sit
        // at offsets -6, 0 and +6; the current page is gold.
        int so = TrangChieu.so;
        for (int k = 0; k < so; k++) {
            P.setColor(k == GameScr.indexTabSlot ? 0xFFF2C54E : 0x80A88A66);
            ac.drawCircle(NX[N_DOI_BO] - (so - 1) * 3 + k * 6, NY[N_DOI_BO] + NR[N_DOI_BO] + 4f, 1.6f, P);
        }
        // Target button only when something is focused or more than one actor exists, matching
        // nutTai and ghiKiem.
        if (gs.focusedActor != null || gs.actors.size() > 1) veNutNho(ac, N_MUC_TIEU, now);
        veBinh(g, ac, N_HP, m, now, true);
        veBinh(g, ac, N_PP, m, now, false);
        if (hienBong(gs)) veNutBong(g, ac, now);
    }

    /**
     * Ball button rule. For a catchable target whose state is not known yet, it requests the state
     * and stays hidden until it arrives. It then shows only if at least one ball is listed.
     */
    static boolean hienBong(GameScr gs) {
        if (gs != null && BatPokemon.nemDuoc(gs.focusedActor)) {
            if (!BatPokemon.coTrangThai) {
                BatPokemon.xinTrangThai();
                return false;
            }
            if (BatPokemon.bongThuTu.length > 0) return true;
        }
        return false;
    }

    /**
     * A gold halo blinks on 400 ms phases while a ball is available. The icon scale is 2r/16, at
     * least 1, with a colored square as fallback. The label baseline comes from
     * HudBoTri.oNhanBong()[3].
     */
    static void veNutBong(Graphics g, android.graphics.Canvas ac, long now) {
        float p = nhun(N_BONG, now);
        float x = NX[N_BONG], y = NY[N_BONG], r = NR[N_BONG] * p;
        boolean het = BatPokemon.bongSeDung() < 0;
        if (!het && now / 400L % 2L == 0L) {
            P.setColor(0xFFF2C54E);
            ac.drawCircle(x, y, r + 2f, P);
        }
        int icon = BatPokemon.iconNutHud();
        int phong = Math.max(1, Math.round(2f * r / 16f));
        if (!KhungNro.iconGiua(g, icon, Math.round(x), Math.round(y), phong, het ? -2 : -1)) {
            nenMau(ac, x, y, r, het ? 0x85858E : 0xC83220, false);
        }
        float[] nhan = HudBoTri.oNhanBong();
        chu(ac, BatPokemon.nhanNutHud(), x, nhan[3] - 2.5f, 8.5f, het ? 0xFFC4C4CA : 0xFFFFFFFF, 0xC0000000, 2);
    }

    /**
     * Grey round button, red for the target button, with the current bounce scale.
     */
    static void veNutNho(android.graphics.Canvas ac, int i, long now) {
        float p = nhun(i, now);
        nenMau(ac, NX[i], NY[i], NR[i] * p, i == N_MUC_TIEU ? 0xC83220 : 0x85858E, false);
        veIcon(ac, i, NX[i], NY[i], NR[i] * p);
    }

    /**
     * Draws slot content, then one of two overlays: a blue PP tint when the skill is ready but
     * costs more MP than the character has, or a dark cooldown curtain.
     */
    static void veO(Graphics g, android.graphics.Canvas ac, QuickSlot o, MainChar m, float x, float y, float r, long now, boolean lon) {
        if (o == null || o.quickslotType < 0) return;
        boolean khoaPP = false;
        long conLai = 0, ch = 1;
        if (o.quickslotType == QuickSlot.TYPE_SKILL) {
            byte sk = o.skillType;
            int anh = AnhUI.oChieu(m.clazz, sk);
            Image img;
            // s9 is the half-size of the inner square where the skill art goes.
            int s9 = Math.round(r * 0.82f) - 3;
            if (anh >= 0 && ChuUI.bo != null) {
                if (ChuUI.bo.chieu(g, anh, false, Math.round(x) - s9, Math.round(y) - s9, s9 * 2, false)) {
                    img = null;
                } else {
                    img = KieuO.anhHinh(PokeChieu.hinh(m.clazz, sk), 2);
                }
            } else {
                img = KieuO.anhHinh(PokeChieu.hinh(m.clazz, sk), 2);
            }
            if (img != null) {
                Bitmap b = img.getBitmap();
                // Scale is snapped to half steps and never below 0.5. For example, r=24 with a 32
                // px bitmap on the big button gives 1.15*24/32*2 = 1.725, rounded to 2 and halved
                // to 1.0.
                float tiLe = Math.max(0.5f, Math.round((lon ? 1.15f : 1.20f) * r / Math.max(b.getWidth(), b.getHeight()) * 2f) / 2f);
                float w = b.getWidth() * tiLe, h = b.getHeight() * tiLe;
                RectF rr = RF; rr.set(x - w / 2f, y - h / 2f, x + w / 2f, y + h / 2f);
                ac.drawBitmap(b, null, rr, PANH);
            }
            // Remaining cooldown is set only while on cooldown. Once ready, the MP cost is
            // checked; the learnt level falls back to 0 when the array is missing or too short.
            long qua = now - m.timeLastUseSkills[sk];
            ch = m.coolDownSkill[sk];
            if (qua < ch) {
                conLai = ch - qua;
            } else {
                byte capSk = Char.skillLevelLearnt != null && sk < Char.skillLevelLearnt.length ? Char.skillLevelLearnt[sk] : 0;
                int tienSk = 0; try { tienSk = SkillManager.getSkillMP(sk, capSk, m.clazz); } catch (Throwable ignored) { }
                if (tienSk > 0 && m.mp < tienSk) khoaPP = true;
            }
        } else if (o.quickslotType == QuickSlot.TYPE_POTION) {
            // Potion slot draws the potion, its count at the lower right and the cooldown from the
            // potion's delay. Any failure skips the overlay.
            try {
                g.setClip(0, 0, W, H);
                Res.paintPotion(g, MainChar.listPotion[o.potionType].index, (int) x, (int) y, 3);
                float sz = r * 0.62f;
                soLuong(ac, x + sz, sz + y, m.potions[o.potionType]);
                long qua = now - m.potionLastTimeUse[o.potionType];
                long cho = MainChar.listPotion[o.potionType].delay;
                ch = cho;
                conLai = qua < cho ? cho - qua : 0;
            } catch (Throwable ignored) { }
        }
        if (khoaPP) {
            P.setColor(0x902F66C4); float s = r * 0.82f - 2;
            ac.drawRect(x - s, y - s, x + s, y + s, P); chu(ac, "PP", x, y + r * 0.75f, Math.max(6, r * 0.34f), 0xFFFFFFFF, 0xC0000000, 2);
        }
        // Curtain height is proportional to time left, and the seconds shown are rounded up. For
        // example, 1500 ms left of 3000 covers half and shows 2.
        if (conLai > 0 && ch > 0) {
            dangHoiChieu = true; P.setShader(null); P.setColor(0xB0100804); float s = r * 0.82f - 2;
            float tren = y + s - 2 * s * ((float) conLai / ch);
            ac.drawRect(x - s, tren, x + s, y + s, P); P.setColor(0xFFF2C54E); ac.drawRect(x - s, tren, x + s, tren + 1, P);
            chu(ac, String.valueOf((conLai + 999) / 1000), x, y + r * 0.3f, Math.max(8, r * 0.75f), 0xFFFFFFFF, 0xD0000000, 2);
        }
    }

    /**
     * Compact count drawn with an outline, offset 4 px right and up from the given point.
     */
    static void soLuong(android.graphics.Canvas ac, float x, float y, int v) {
        ChuDe.chuVien(gVe, KieuO.soGon(v), Math.round(x + 4), Math.round(y - 4), 5, 0xFFFFFF, 0x1B0E06, 1);
    }

    /**
     * First potion type from the list that is inside the array and owned. Returns -1 when none
     * qualify or when potions is null.
     */
    static int loaiThuoc(MainChar m, boolean hp) {
        int[] lo = hp ? THUOC_HP : THUOC_PP;
        if (m.potions == null) return -1;
        for (int i : lo) if (i < m.potions.length && m.potions[i] > 0) return i;
        return -1;
    }

    /**
     * With no potion owned, draws an empty box with a faint HP or PP label. Otherwise it draws the
     * potion with a curtain sized by the remaining fraction (ch - elapsed)/ch; here conLai holds
     * the time elapsed since the last use.
     */
    static void veBinh(Graphics g, android.graphics.Canvas ac, int i, MainChar m, long now, boolean hp) {
        float p = nhun(i, now);
        float x = NX[i], y = NY[i], r = NR[i] * p;
        int loai = loaiThuoc(m, hp);
        if (loai < 0) {
            int s = Math.round(r * 0.82f);
            Bang.oDo(gVe, Math.round(x) - s, Math.round(y) - s, s * 2, false, false, null, null);
            chu(ac, hp ? "HP" : "PP", x, y + 2.5f, 7, 0x80FFFFFF, 0, 2);
            return;
        }
        nenMau(ac, x, y, r, hp ? 0xC83220 : 0x3A78D8, false);
        try {
            g.setClip(0, 0, W, H);
            Res.paintPotion(g, MainChar.listPotion[loai].index, (int) x, (int) y, 3);
            long conLai = now - m.potionLastTimeUse[loai];
            long ch = MainChar.listPotion[loai].delay;
            if (conLai < ch && ch > 0) {
                dangHoiChieu = true;
                float s = r * 0.82f - 2; P.setShader(null); P.setColor(0x90100804);
                float tren = y + s - 2 * s * ((float) (ch - conLai) / ch);
                ac.drawRect(x - s, tren, x + s, y + s, P);
            }
        } catch (Throwable ignored) {
            // If potion drawing fails, a plain label stands in; the count is still drawn after.
            chu(ac, hp ? "HP" : "PP", x, y + 2.5f, 7, 0xFFFFFFFF, 0, 2);
        }
        soLuong(ac, x + r * 0.7f, y + r * 0.7f, m.potions[loai]);
    }

    /**
     * Shows the name of the most recently used skill from the five slots for 1300 ms. The popup
     * grows from 0.8 to full size over the first 12% (156 ms) and fades over the last 20%. For
     * example, at 90% elapsed the alpha is 127. It also keeps frames coming through dangHoiChieu.
     */
    static void veTenChieu(Graphics g, android.graphics.Canvas ac, MainChar m, long now) {
        QuickSlot[] mo = MainChar.quickSlot == null ? null : MainChar.quickSlot[GameScr.indexTabSlot];
        if (mo == null) return;
        QuickSlot skill = null;
        long vua = 0;
        for (int i = 0; i < 5; i++) {
            QuickSlot s0 = mo[i];
            if (s0 == null || s0.quickslotType != QuickSlot.TYPE_SKILL) continue;
            long lanXong = m.timeLastUseSkills[s0.skillType];
            if (lanXong > vua && now - lanXong < 1300) { vua = lanXong; skill = s0; }
        }
        if (skill == null) return;
        String ten = PokeChieu.ten(m.clazz, skill.skillType);
        if (ten == null) return;
        ten = ChuPokemon.D(ten);
        int mau = HdVe.argb(KieuO.mauHe(PokeChieu.he(m.clazz, skill.skillType)));
        float dd = (now - vua) / 1300f;
        float phong = dd < 0.12f ? 0.8f + dd / 0.12f * 0.2f : 1f;
        int mo0 = dd > 0.8f ? (int) ((1f - dd) / 0.2f * 255) : 255;
        Paint p = TXT; p.setTextSize(10);
        float noi = p.measureText(ten) + 22;
        float w = noi * phong, h = 18f * phong;
        float tamX = W / 2f, tamY = B - 52;
        int save = ac.saveLayerAlpha(tamX - w, tamY - h, tamX + w, tamY + h, Math.max(0, Math.min(255, mo0)));
        KhungNro.ve(gVe, KhungNroBang.TOOLTIP, Math.round(tamX - w / 2f), Math.round(tamY - h / 2f), Math.round(w), Math.round(h));
        GiaoDien.khoiPixel(gVe, Math.round(tamX - w / 2f) + 4, Math.round(tamY) - 4, 8, 8, mau & 0xFFFFFF);
        chu(ac, ten, tamX + 5f, tamY + 3.6f * phong, 10 * phong, 0xFFF6E6C0, 0, 2);
        ac.restoreToCount(save);
        dangHoiChieu = true;
    }

    /**
     * While open, marks all history as seen and previews the last three lines at most. While
     * closed, shows a red badge with the unseen count, capped at "9+".
     */
    static void veChat(android.graphics.Canvas ac) {
        Vector lich = HdCau.lichSuChat();
        int tong = lich == null ? 0 : lich.size();
        float x = NX[N_CHAT_BONG], y = NY[N_CHAT_BONG], r = NR[N_CHAT_BONG];
        if (chatMo) soChatDaXem = tong;
        nenNut(ac, x, y, r * nhun(N_CHAT_BONG, System.currentTimeMillis()), 0xFFFFFFFF, 0xFFEEF2F8, chatMo);
        veIcon(gVe, ac, N_CHAT_BONG, x, y, r);
        if (!chatMo) {
            int chua = tong - soChatDaXem;
            if (chua > 0) {
                P.setColor(0xFFE3350D);
                ac.drawCircle(x + r * 0.75f, y - r * 0.75f, 4.5f, P);
                chu(ac, chua > 9 ? "9+" : String.valueOf(chua), x + r * 0.75f, y - r * 0.75f + 2.2f, 6, 0xFFFFFFFF, 0, 2);
            }
            return;
        }
        if (tong == 0) return;
        int hien = Math.min(3, tong);
        // Preview width is min(230*GS[3], 34% of W), with row height scaled by GS[3], centered
        // vertically on the button.
        float left = x + r + 5, w = Math.min(230 * GS[3], W * 0.34f);
        float rowH = 11.5f * GS[3], h = hien * rowH + 6;
        float top = y - h / 2;
        HdVe.tronDoc(ac, left, top, left + w, top + h, 8, 0x9A222C36, 0xA0222C36);
        float cao = 8f * GS[3];
        for (int i = 0; i < hien; i++) {
            Object o = lich.elementAt(tong - hien + i);
            if (!(o instanceof ChatInfo)) continue;
            ChatInfo ci = (ChatInfo) o;
            float hy = top + 3 + (i + 1) * rowH - 3;
            float tx = left + 6;
            String ten = ci.name == null ? "" : ci.name;
            // Sender name in yellow, then the message truncated to the width left on that row.
            if (ten.length() > 0) { chu(ac, ten + ": ", tx, hy, cao, 0xFFFFD23A, 0x90000000, 0); TXT.setTextSize(cao); tx += TXT.measureText(ten + ": "); }
            String nd = ci.content == null ? "" : ChuPokemon.D(ci.content);
            chu(ac, catChu(nd, cao, (left + w - 6) - tx), tx, hy, cao, 0xFFFFFFFF, 0x90000000, 0);
        }
    }

    /**
     * Same geometry as the preview veChat draws, so a tap there is caught only while that preview
     * is visible.
     */
    static boolean trongChat(float x, float y) {
        if (!chatMo) return false;
        Vector lich = HdCau.lichSuChat();
        if (lich == null || lich.size() == 0) return false;
        float left = NX[N_CHAT_BONG] + NR[N_CHAT_BONG] + 5, w = Math.min(230 * GS[3], W * 0.34f);
        float h = Math.min(3, lich.size()) * 11.5f * GS[3] + 6;
        return x >= left && x <= left + w && Math.abs(y - NY[N_CHAT_BONG]) <= h / 2;
    }

    /**
     * Brighter while active. The four arrows are up, right, down and left, and the one whose code
     * in ma equals jPhim is gold. While dragging, the knob follows jkx and jky.
     */
    static void veCanDieuKhien(android.graphics.Canvas ac) {
        float cx = jHoatDong ? jcx : jx0, cy = jHoatDong ? jcy : jy0;
        int da = jHoatDong ? 128 : 64;
        P.setShader(null); P.setColor((da << 24) | 0x0E1D38);
        ac.drawCircle(cx, cy, jr, P);
        PV.setColor(((jHoatDong ? 160 : 80) << 24) | 0xA9C8FF);
        PV.setStrokeWidth(1.1f);
        ac.drawCircle(cx, cy, jr - 0.6f, PV);
        int[] ma = {-1, -4, -2, -3};
        float[] ddx = {0, 1, 0, -1}, ddy = {-1, 0, 1, 0};
        for (int k = 0; k < 4; k++) {
            float tx = cx + ddx[k] * jr * 0.78f, ty = cy + ddy[k] * jr * 0.78f;
            Path p = PATH; p.reset();
            p.moveTo(tx + ddx[k] * 3.5f, ty + ddy[k] * 3.5f);
            // Each arrow is a triangle with its tip 3.5 px out along the direction and its base 4
            // px to each side, 1.5 px back.
            p.lineTo(tx - ddy[k] * 4 - ddx[k] * 1.5f, ty + ddx[k] * 4 - ddy[k] * 1.5f);
            p.lineTo(tx + ddy[k] * 4 - ddx[k] * 1.5f, ty - ddx[k] * 4 - ddy[k] * 1.5f);
            p.close();
            P.setColor(jPhim == ma[k] ? 0xFFFFD23A : (jHoatDong ? 0xB0FFFFFF : 0x60FFFFFF));
            ac.drawPath(p, P);
        }
        if (jHoatDong) { cx = jkx; cy = jky; }
        float cc = jr * 0.42f;
        P.setColor(0x40000000); ac.drawCircle(cx, cy + 1.5f, cc + 0.5f, P);
        P.setShader(HdVe.doc(jHoatDong ? 0xFFFFE066 : 0x90FFE066, jHoatDong ? 0xFFFF8A1A : 0x90FF8A1A, cy - cc, cy + cc));
        ac.drawCircle(cx, cy, cc, P);
        P.setShader(null);
        PV.setColor(jHoatDong ? 0xFFFFFFFF : 0x80FFFFFF); PV.setStrokeWidth(1f);
        ac.drawCircle(cx, cy, cc - 0.5f, PV);
    }

    /**
     * Joystick zone: the left 42% of the screen below the top 30%.
     */
    static boolean trongVungCan(float x, float y) {
        return x < W * 0.42f && y > H * 0.30f;
    }

    /**
     * Edit overlay: dashed boxes around the four groups, then a 340x104 panel centered at 26% of
     * screen height. The panel holds a row of seven buttons each 326/7 px wide, the two volume
     * sliders and the frame-rate choice. The rectangles set here are the ones chamChinhSua tests.
     */
    static void veChinhSua(android.graphics.Canvas ac) {
        float toaY = H * 0.26f;
        for (int g = 0; g < 4; g++) {
            RectF kb = khungNhom(g);
            P.setColor(g == nhomChon ? 0x30FFCB05 : 0x18FFFFFF);
            ac.drawRoundRect(kb, 10, 10, P);
            PV.setColor(g == nhomChon ? 0xFFFFCB05 : 0x90FFFFFF);
            PV.setStrokeWidth(1f);
            // A new dash effect is set for the boxes and cleared right after so PV strokes solid
            // again.
            PV.setPathEffect(new DashPathEffect(new float[]{4, 3}, 0));
            ac.drawRoundRect(kb, 10, 10, PV);
            PV.setPathEffect(null);
            chu(ac, TEN_NHOM[g], kb.centerX(), kb.top - 3, 7.5f, 0xFFFFFFFF, 0xC0000000, 2);
        }

        float bw = 340, bh = 104;
        float bx = (W - bw) / 2f, by = toaY;
        HdVe.bangKinh(ac, bx, by, bx + bw, by + bh, 12);
        chu(ac, "Chỉnh nút: kéo để dời, − / + đổi cỡ (" + TEN_NHOM[nhomChon] + ")",
                W / 2f, by + 13, 8, 0xFFFFFFFF, 0, 2);
        HdVe.tronDoc(ac, bx + bw - 30, by + 5, bx + bw - 8, by + 15, 3, 0xFFF4613A, 0xFFB8260A);
        chu(ac, "12+", bx + bw - 19, by + 12.8f, 7, 0xFFFFFFFF, 0, 2);

        float ry = by + 20, rh = 27, gw = 326f / NUT_CS.length;
        for (int i = 0; i < NUT_CS.length; i++) {
            RectF kb = NUT_CS[i];
            kb.set(bx + 7 + i * gw + 1.5f, ry, bx + 7 + (i + 1) * gw - 1.5f, ry + rh);
            boolean bat = (i == 3 && hieuUngCao) || (i == 4 && rung)
                    || (i == 5 && NgamTay.thuCong());
            HdVe.tronDoc(ac, kb.left, kb.top, kb.right, kb.bottom, 8,
                    i == CS_XONG ? 0xFF60D070 : (bat ? 0xFF6FA6EA : 0xFF2A4C80),
                    i == CS_XONG ? 0xFF2E8A3A : (bat ? 0xFF3D7DCA : 0xFF15284A));
            HdVe.vienTron(ac, kb.left, kb.top, kb.right, kb.bottom, 8, 0.7f, 0x80FFFFFF);
            String ten = TEN_CS[i];
            if (i == 3) ten = hieuUngCao ? "Hiệu ứng cao" : "Hiệu ứng thấp";
            if (i == 4) ten = rung ? "Rung: bật" : "Rung: tắt";
            if (i == 5) ten = NgamTay.thuCong() ? "Ngắm: bật" : "Ngắm: tắt";
            float cao = i < 2 ? 13f : 6.6f;
            chu(ac, ten, kb.centerX(), kb.centerY() + cao * 0.36f, cao, 0xFFFFFFFF, 0, 2);
        }

        float ay = by + 58;
        for (int i = 0; i < THANH_AM.length; i++) {
            RectF th = THANH_AM[i];
            float tx = bx + 10 + i * 170;
            th.set(tx + 46, ay, tx + 150, ay + 14);
            float tls = i == 0 ? AmThanhHd.amNhac : AmThanhHd.amHieuUng;
            chu(ac, i == 0 ? "Nhạc" : "Hiệu ứng", tx, th.centerY() + 3, 8, 0xFFFFFFFF, 0, 0);
            HdVe.veThanh(ac, th.left, th.centerY() - 3, th.width(), 6, tls,
                    i == 0 ? 0xFF6FA6EA : 0xFFFFCB05);
            float xNum = th.left + th.width() * tls;
            P.setColor(0xFFFFFFFF); ac.drawCircle(xNum, th.centerY(), 5.5f, P);
            PV.setColor(0xFF1E2A44); PV.setStrokeWidth(1f); ac.drawCircle(xNum, th.centerY(), 5.5f, PV);
        }

        float ky = by + 80;
        chu(ac, "Khung hình", bx + 10, ky + 13, 8, 0xFFFFFFFF, 0, 0);
        for (int i = 0; i < NUT_KHUNG.length; i++) {
            RectF kb = NUT_KHUNG[i];
            float sx = bx + 70 + i * 130;
            kb.set(sx + 1.5f, ky, sx + 130 - 1.5f, ky + 19);
            // Button 0 is highlighted when khung60 is on, and button 1 when it is off.
            boolean dang = (i == 0) == khung60;
            HdVe.tronDoc(ac, kb.left, kb.top, kb.right, kb.bottom, 8,
                    dang ? 0xFF6FA6EA : 0xFF2A4C80, dang ? 0xFF3D7DCA : 0xFF15284A);
            HdVe.vienTron(ac, kb.left, kb.top, kb.right, kb.bottom, 8, 0.7f, 0x80FFFFFF);
            chu(ac, i == 0 ? "60 khung/giây" : "30 (tiết kiệm pin)",
                    kb.centerX(), kb.centerY() + 2.4f, 6.6f, 0xFFFFFFFF, 0, 2);
        }
    }

    /**
     * Applies and saves the frame rate picked in the panel.
     */
    static void chonKhung(int i) {
        khung60 = (i == 0);
        apDungKhung();
        luu();
    }

    /**
     * kieu 0 starts a drag if the press lands within 8 px of a slider, setting the value at once.
     * Move and up events from the same pointer update it, and up also ends the drag. Returns true
     * when the event was used.
     */
    static boolean chamAm(int kieu, int ptr, float x, float y) {
        if (kieu == 0) {
            for (int i = 0; i < THANH_AM.length; i++) {
                RectF th = THANH_AM[i];
                if (x >= th.left - 8 && x <= th.right + 8 && y >= th.top - 8 && y <= th.bottom + 8) {
                    keoAm = i; keoPtr = ptr; datAm(x); return true;
                }
            }
            return false;
        }
        if (keoAm >= 0 && ptr == keoPtr) {
            datAm(x);
            if (kieu == 2) { keoAm = -1; keoPtr = -1; AmThanhHd.luu(); }
            return true;
        }
        return false;
    }

    /**
     * Value is the clamped fraction along the slider. For example, left 100, width 104 and x=152
     * give 0.5. It is saved on every change.
     */
    static void datAm(float x) {
        RectF th = THANH_AM[keoAm];
        float tl = Math.max(0, Math.min(1, (x - th.left) / th.width()));
        if (keoAm == 0) AmThanhHd.amNhac = tl; else AmThanhHd.amHieuUng = tl;
        AmThanhHd.luu();
    }

    /**
     * Allocates a new rectangle for each call, built from the current layout. Group 0 wraps the
     * joystick, group 1 spans from the first skill button to the attack button, group 2 spans the
     * potion buttons, and group 3 covers the chat button plus 120*GS[3] to its right.
     */
    static RectF khungNhom(int g) {
        RectF kb = new RectF();
        if (g == 0) {
            float cx = jx0, cy = jy0, rj = jr;
            kb.set(cx - rj - 4, cy - rj - 4, cx + rj + 4, cy + rj + 4);
        } else if (g == 1) {
            kb.set(NX[N_C0] - NR[N_C0] - 4, NY[N_MUC_TIEU] - NR[N_MUC_TIEU] - 4,
                    NX[N_DANH] + NR[N_DANH] + 6, NY[N_DOI_BO] + NR[N_DOI_BO] + 6);
        } else if (g == 2) {
            float qr = NR[N_HP];
            kb.set(NX[N_PP] - NR[N_PP] - 4, NY[N_HP] - qr - 4,
                    NX[N_HP] + qr + 4, NY[N_HP] + qr + 4);
        } else {
            kb.set(NX[N_CHAT_BONG] - NR[N_CHAT_BONG] - 4, NY[N_CHAT_BONG] - 22,
                    NX[N_CHAT_BONG] + 120 * GS[3], NY[N_CHAT_BONG] + 22);
        }
        return kb;
    }

    /**
     * Press priority is sliders, then panel buttons, then frame-rate buttons, then groups from 3
     * down, so overlapping groups resolve to the higher index. Moves add their delta to the group
     * offset, and release saves.
     */
    static void chamChinhSua(int kieu, int ptr, float x, float y) {
        if (chamAm(kieu, ptr, x, y)) return;
        if (kieu == 0) {
            for (int i = 0; i < NUT_CS.length; i++) {
                if (NUT_CS[i].contains(x, y)) { bamChinhSua(i); return; }
            }
            for (int i = 0; i < NUT_KHUNG.length; i++) {
                if (NUT_KHUNG[i].contains(x, y)) {
                    if (rung) NenAndroid.rungNhe();
                    chonKhung(i); return;
                }
            }
            for (int g = 3; g >= 0; g--) {
                if (khungNhom(g).contains(x, y)) {
                    nhomChon = g; nhomKeo = g; keoPtr = ptr; keoX = x; keoY = y;
                    if (rung) NenAndroid.rungNhe();
                    return;
                }
            }
            return;
        }
        if (kieu == 1 && ptr == keoPtr && nhomKeo >= 0) {
            GX[nhomKeo] += x - keoX; GY[nhomKeo] += y - keoY;
            keoX = x; keoY = y;
        } else if (kieu == 2 && ptr == keoPtr) {
            nhomKeo = -1; keoPtr = -1; luu();
        }
    }

    /**
     * Minus and plus step the selected group's scale by 0.1 within 0.7..1.6. For example, 1.55 +
     * 0.1 becomes 1.6. Button 2 resets every group, 3 to 5 toggle settings and 6 leaves edit mode,
     * with a save in every case.
     */
    static void bamChinhSua(int i) {
        if (rung) NenAndroid.rungNhe();
        if (i == 0) GS[nhomChon] = Math.max(0.7f, GS[nhomChon] - 0.1f);
        else if (i == 1) GS[nhomChon] = Math.min(1.6f, GS[nhomChon] + 0.1f);
        else if (i == 2) { for (int k = 0; k < 4; k++) { GX[k] = 0; GY[k] = 0; GS[k] = 1f; } }
        else if (i == 3) hieuUngCao = !hieuUngCao;
        else if (i == 4) rung = !rung;
        else if (i == 5) NgamTay.datThuCong(!NgamTay.thuCong());
        else chinhSua = false;
        luu();
    }

    /**
     * Converts Android events to logical coordinates. Moves report every pointer and cancel
     * releases every pointer. Down and up report only the pointer that changed, and other actions
     * are dropped.
     */
    public static void chamAndroid(MotionEvent ev) {
        int hanhDong = ev.getActionMasked();
        if (hanhDong == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < ev.getPointerCount(); i++) {
                gui(1, ev.getPointerId(i) & 0xF, NenAndroid.logicX(ev.getX(i)), NenAndroid.logicY(ev.getY(i)));
            }
        } else if (hanhDong == MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < ev.getPointerCount(); i++) {
                gui(2, ev.getPointerId(i) & 0xF, NenAndroid.logicX(ev.getX(i)), NenAndroid.logicY(ev.getY(i)));
            }
        } else {
            int chiSo = ev.getActionIndex();
            int kieu;
            if (hanhDong == MotionEvent.ACTION_DOWN || hanhDong == MotionEvent.ACTION_POINTER_DOWN) kieu = 0;
            else if (hanhDong == MotionEvent.ACTION_UP || hanhDong == MotionEvent.ACTION_POINTER_UP) kieu = 2;
            else kieu = -1;
            if (kieu >= 0) {
                gui(kieu, ev.getPointerId(chiSo) & 0xF, NenAndroid.logicX(ev.getX(chiSo)),
                        NenAndroid.logicY(ev.getY(chiSo)));
            }
        }
    }

    /**
     * Defers handling to the queue from NenAndroid.luong() instead of running in the event
     * callback; a failure is logged.
     */
    static void gui(final int kieu, final int id, final float x, final float y) {
        NenAndroid.luong().them(new Runnable() {
            @Override
            public void run() {
                try {
                    Hud.cham(kieu, id, x, y);
                } catch (Throwable e) {
                    Log.e("HTBB", "loi HUD cham", e);
                }
            }
        });
    }

    // kieu: 0 = down, 1 = move, 2 = up
    static void cham(int kieu, int ptr, float x, float y) {
        // A press resets this pointer's state, then goes to the first taker: HdNut while the HUD
        // is hidden, the edit panel, a button, the chat preview, the card, the minimap, the
        // joystick zone, or else the game.
        long now = System.currentTimeMillis();
        if (kieu == 0) {
            PTR_X0[ptr] = x; PTR_Y0[ptr] = y; PTR_T0[ptr] = now;
            PTR_NUT[ptr] = -1;
            PTR_CAN[ptr] = 0;
            // The N_HDNUT tag sends this pointer's later moves and release back to HdNut.
            if (!hien && HdNut.cham(0, x, y)) { PTR_NUT[ptr] = N_HDNUT; return; }
            if (hien && chinhSua) { chamChinhSua(0, ptr, x, y); return; }
            // Presses are ignored by the HUD until the fade is past halfway.
            if (hien && alpha > 0.5f) {
                int nut = nutTai(x, y);
                if (nut >= 0) { batNut(nut, ptr, now); return; }
                if (trongChat(x, y)) { PTR_NUT[ptr] = N_CHAT; NPTR[N_CHAT] = ptr; return; }
                if (trongThe(x, y)) {
                    PTR_NUT[ptr] = N_THE;
                    if (rung) NenAndroid.rungNhe();
                    return;
                }
                if (trongMiniMap(x, y)) {
                    PTR_NUT[ptr] = N_MINIMAP; NPTR[N_MINIMAP] = ptr; NNHAN[N_MINIMAP] = now;
                    if (rung) NenAndroid.rungNhe();
                    return;
                }
                // Only marks a joystick candidate; the stick appears once the pointer moves. A
                // second finger cannot take the stick while one owns it.
                if (jPtr < 0 && trongVungCan(x, y)) { PTR_CAN[ptr] = 1; return; }
            }
            // Otherwise this becomes the game pointer, unless another pointer already owns the
            // game.
            if (gamePtr < 0) { gamePtr = ptr; chamGame(0, (int) x, (int) y); }
            return;
        }
        int nut = PTR_NUT[ptr];
        if (nut == N_HDNUT) {
            HdNut.cham(kieu, x, y);
            if (kieu == 2) PTR_NUT[ptr] = -1;
            return;
        }
        if (kieu == 1) {
            if (chinhSua && keoPtr == ptr) { chamChinhSua(1, ptr, x, y); return; }
            if (PTR_CAN[ptr] == 1) {
                float x0 = PTR_X0[ptr];
                float dx = x - x0, dy = y - PTR_Y0[ptr];
                // 36 is 6 px squared. The stick center is the press point clamped to x in
                // L+jr..45% of W and y in 25% of H + jr .. B-0.6jr.
                if (dx * dx + dy * dy > 36f) {
                    PTR_CAN[ptr] = 2; jPtr = ptr; jHoatDong = true;
                    jcx = Math.max(L + jr, Math.min(W * 0.45f, x0));
                    jcy = Math.max(H * 0.25f + jr, Math.min(B - jr * 0.6f, PTR_Y0[ptr]));
                    if (rung) NenAndroid.rungNhe();
                }
            }
            if (PTR_CAN[ptr] == 2) { capNhatCan(x, y); return; }
            int nutKeo = PTR_NUT[ptr];
            // Dragging an aiming button steers the aim.
            if (nutKeo >= 0 && nutKeo < SO_NUT && NGAM[nutKeo]) { NgamTay.keo((int) x, (int) y); return; }
            if (ptr == gamePtr) chamGame(1, (int) x, (int) y);
            return;
        }
        if (chinhSua && keoPtr == ptr) { chamChinhSua(2, ptr, x, y); return; }
        // Release routing: end the joystick, turn an undragged joystick-zone press into a game
        // tap, open the profile from the card, release a button, or release the game pointer.
        int can = PTR_CAN[ptr];
        if (can == 2) { thaCan(); PTR_CAN[ptr] = 0; return; }
        // A tap in the joystick zone with no drag becomes a game press at the release point
        // followed by a delayed release, and only if no other game pointer is active.
        if (can == 1) {
            PTR_CAN[ptr] = 0;
            if (gamePtr < 0) {
                int gx = (int) x, gy = (int) y;
                chamGame(0, gx, gy);
                thaTre(gx, gy, System.currentTimeMillis());
            }
        } else if (nut == N_THE) {
            PTR_NUT[ptr] = -1;
            if (trongThe(x, y)) HanhDong.moHoSo();
        } else if (nut >= 0) {
            PTR_NUT[ptr] = -1;
            thaNut(nut, x, y, now);
        } else if (ptr == gamePtr) {
            // The game release is timed from this pointer's own press.
            thaTre((int) x, (int) y, PTR_T0[ptr]);
            gamePtr = -1;
        }
    }

    static boolean trongThe(float x, float y) {
        return x >= L - 2 && x <= L + 168 && y >= T - 2 && y <= T + 58;
    }

    // the release is sent at least 90 ms after the press
    static void thaTre(final int x, final int y, long t0) {
        long qua = System.currentTimeMillis() - t0;
        if (qua >= 90L) { chamGame(2, x, y); return; }
        final long cho = 90L - qua;
        new Thread("HTBB-tha") {
            @Override
            public void run() {
                try {
                    Thread.sleep(cho);
                } catch (InterruptedException e) { }
                NenAndroid.luong().them(new Runnable() {
                    @Override
                    public void run() {
                        Hud.chamGame(2, x, y);
                    }
                });
            }
        }.start();
    }

    /**
     * HUD coordinates pass through HdPhong.doiX and doiY before reaching the game.
     */
    static void chamGame(int kieu, int x, int y) {
        NenAndroid.chamNgay(kieu, HdPhong.doiX(x, y), HdPhong.doiY(x, y));
    }

    /**
     * Picks the button with the nearest center whose enlarged radius contains the point: +5 px for
     * buttons under 15 px and +3 otherwise. For example, r=12 accepts up to 17 px. Hidden target
     * and ball buttons and the minimap are skipped.
     */
    static int nutTai(float x, float y) {
        GameScr gs = Canvas.gameScr;
        int chon = -1;
        float gan = 1e9f;
        for (int i = 0; i < SO_NUT; i++) {
            if (i == N_MINIMAP) continue;
            if (i == N_MUC_TIEU && gs != null && gs.focusedActor == null && gs.actors.size() <= 1) continue;
            if (i == N_BONG && !hienBong(gs)) continue;
            float dx = x - NX[i], dy = y - NY[i];
            float d2 = dx * dx + dy * dy;
            float r = NR[i];
            float rc = r + (r < 15f ? 5 : 3);
            if (d2 <= rc * rc && d2 < gan) { chon = i; gan = d2; }
        }
        return chon;
    }

    /**
     * Claims the button for this pointer, starts the bounce, vibrates if enabled, then picks the
     * action: fishing, the slot picker, aiming, a key press, or a potion.
     */
    static void batNut(int i, int ptr, long now) {
        NGAM[i] = false;
        PTR_NUT[ptr] = i;
        NPTR[i] = ptr;
        NNHAN[i] = now;
        if (rung) NenAndroid.rungNhe();
        int phim = phimCua(i);
        int o = oCua(i);
        MO_BANG[i] = false;
        GameScr gs = Canvas.gameScr;
        CAU_NHAN = false;
        boolean khongNoi = gs != null && (gs.focusedActor == null || gs.focusedActor.catagory != Actor.CAT_NPC);
        // In fishing mode the press casts or reels, and CAU_NHAN makes the matching release do
        // nothing.
        if (i == N_DANH && khongNoi && HanhDong.nutDanhLaCau()) {
            CAU_NHAN = true;
            HanhDong.cauCa();
            return;
        }
        // Without an NPC focus the attack button acts on slot 2. With one, oCua leaves o at -1, so
        // there is no picker or aiming.
        if (i == N_DANH && khongNoi) o = 2;
        if (o >= 0 && MainChar.quickSlot != null) {
            QuickSlot slot = MainChar.quickSlot[GameScr.indexTabSlot][o];
            // An empty slot opens the picker instead. The assignment records whether it opened,
            // and if so nothing else happens.
            if ((slot == null || slot.quickslotType < 0) && (MO_BANG[i] = ChonChieuNhanh.chamO(o, false))) return;
        }
        // Digit keys 49..57 with a slot first try aiming with digit phim-48 (1, 3, 5, 7 or 9). If
        // aiming does not start, the key goes down and an attack press records tLapDanh. Buttons
        // with no key use HP or PP potions.
        if (phim < 49 || phim > 57 || o < 0 || !batDauNgam(i, phim - 48, o)) {
            if (phim != 0) {
                NenAndroid.phimNgay(0, phim);
                if (i == N_DANH) tLapDanh = now;
            } else if (i == N_HP || i == N_PP) {
                GameScr gs1 = Canvas.gameScr;
                int loai = loaiThuoc(gs1.mainChar, i == N_HP);
                if (loai >= 0) {
                    try {
                        gs1.doUsePotion(loai);
                    } catch (Throwable ignored) { }
                }
            }
        }
    }

    /**
     * Aiming starts only in aim mode with quick slots loaded and no NPC focus, for a skill mapped
     * to that digit whose first aim parameter is not 4. It marks the button and hands its center
     * and radius to NgamTay.
     */
    static boolean batDauNgam(int i, int so, int o) {
        boolean ngam = false;
        if (NgamTay.dangNgam() && MainChar.quickSlot != null) {
            GameScr gs = Canvas.gameScr;
            if (gs != null && (gs.focusedActor == null || gs.focusedActor.catagory != Actor.CAT_NPC)) {
                int sk = NgamTay.skillCuaPhim(gs, so);
                if (sk >= 0 && NgamTay.thongSo(gs.mainChar.clazz, sk)[0] != 4) {
                    ngam = true;
                    NGAM[i] = true;
                    NgamTay.batDauKeo(so, (int) NX[i], (int) NY[i], (int) NR[i]);
                }
            }
        }
        return ngam;
    }

    /**
     * Release of an aiming button fires or cancels the aim at the release point and skips the
     * normal release.
     */
    static void thaNut(int i, float x, float y, long now) {
        if (NGAM[i]) {
            NGAM[i] = false;
            NPTR[i] = -1;
            NNHAN[i] = now;
            NgamTay.tha((int) x, (int) y);
            return;
        }
        // Hold time is taken before NNHAN is overwritten with the release time.
        long giu = now - NNHAN[i];
        NPTR[i] = -1;
        NNHAN[i] = now;
        float dx = x - NX[i], dy = y - NY[i];
        float rc = NR[i] + 10f;
        int phim = phimCua(i);
        int o = oCua(i);
        // Presses that opened the picker or started fishing end here.
        if (MO_BANG[i]) { MO_BANG[i] = false; return; }
        if (i == N_DANH && CAU_NHAN) { CAU_NHAN = false; return; }
        if (phim != 0) {
            NenAndroid.phimNgay(2, phim);
            // Key buttons always send key up. A hold of 500 ms or more that ends within radius +
            // 10 opens the picker for that slot.
            if (o >= 0 && giu >= 500L && dx * dx + dy * dy <= rc * rc) ChonChieuNhanh.chamO(o, true);
            return;
        }
        // Other buttons act only if released within radius + 10 (the minimap uses its own bounds),
        // so sliding off cancels.
        boolean trong = i == N_MINIMAP ? trongMiniMap(x, y) : dx * dx + dy * dy <= rc * rc;
        if (!trong) return;
        switch (i) {
            case N_MENU:
                HanhDong.moMenu();
                break;
            case N_TU_DONG:
                // Evaluated as (giu < 450 && batTatTuDong()) || moTuDong(): a short tap tries to
                // toggle auto, otherwise the auto panel opens, and if neither succeeds key 35 is
                // pressed and released.
                if (giu < 450L && HdCau.batTatTuDong() || HdCau.moTuDong()) break;
                NenAndroid.phimNgay(0, 35);
                NenAndroid.phimNgay(2, 35);
                break;
            case N_CHAT:
                HdCau.moChat();
                break;
            case N_THEM:
                ManNhanVat.moHanhTrang();
                break;
            case N_CHINH:
                ManNhiemVu.mo();
                break;
            case N_CHAT_BONG:
                // Toggles the chat preview and saves it.
                chatMo = !chatMo;
                luu();
                break;
            case N_BONG:
                BatPokemon.bamNut();
                break;
            case N_CAI_DAT:
                moCaiDat();
                break;
            case N_TD_CAI:
                if (!HdCau.moTuDong()) {
                    NenAndroid.phimNgay(0, 35);
                    NenAndroid.phimNgay(2, 35);
                }
                break;
            case N_MINIMAP:
                HdCau.moBanDoLon();
                break;
            default:
                break;
        }
    }

    /**
     * While the attack button is held for a plain attack, every 380 ms or so it sends a release
     * then a press of key 53, so the game sees repeated presses. For example, held 1 s from the
     * press, it repeats near 380 and 760 ms (in practice on the first frame after each).
     */
    static void lapDanh(long now) {
        if (NPTR[N_DANH] >= 0 && !CAU_NHAN && !NGAM[N_DANH] && !MO_BANG[N_DANH] && now - tLapDanh > 380L) {
            tLapDanh = now;
            NenAndroid.phimNgay(2, 53);
            NenAndroid.phimNgay(0, 53);
        }
    }

    // direction key codes: -1 up, -2 down, -3 left, -4 right
    static void capNhatCan(float x, float y) {
        float dx = x - jcx, dy = y - jcy;
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        float toiDa = jr * 0.72f;
        if (d > toiDa) {
            float k = (d - toiDa) / d;
            jcx += dx * k * 0.6f;
            jcy += dy * k * 0.6f;
            dx = x - jcx;
            dy = y - jcy;
            d = (float) Math.sqrt(dx * dx + dy * dy);
            if (d > toiDa) {
                float co = toiDa / d;
                dx *= co;
                dy *= co;
            }
        }
        jkx = jcx + dx;
        jky = jcy + dy;
        int phim;
        if (d > jr * 0.22f) {
            if (Math.abs(dx) > Math.abs(dy)) phim = dx > 0f ? -4 : -3;
            else phim = dy > 0f ? -2 : -1;
        } else {
            phim = 0;
        }
        if (phim != jPhim) {
            if (jPhim != 0) NenAndroid.phimNgay(2, jPhim);
            jPhim = phim;
            if (phim != 0) NenAndroid.phimNgay(0, phim);
        }
    }

    /**
     * Releases the held direction key and frees the stick for the next press.
     */
    static void thaCan() {
        if (jPhim != 0) NenAndroid.phimNgay(2, jPhim);
        jPhim = 0;
        jPtr = -1;
        jHoatDong = false;
    }

    /**
     * Cancels aiming, ends the joystick, releases the key of every held button and leaves edit
     * mode. ve calls it when the HUD hides.
     */
    static void thaHet() {
        NgamTay.huy();
        for (int i = 0; i < SO_NUT; i++) NGAM[i] = false;
        if (jHoatDong) thaCan();
        for (int i = 0; i < 16; i++) {
            if (PTR_CAN[i] != 0) PTR_CAN[i] = 0;
            int nut = PTR_NUT[i];
            if (nut >= 0 && nut < SO_NUT) {
                PTR_NUT[i] = -1;
                NPTR[nut] = -1;
                int phim = phimCua(nut);
                if (phim != 0) NenAndroid.phimNgay(2, phim);
            }
        }
        chinhSua = false;
    }

    /**
     * Icon tint for top buttons, grey by default.
     */
    static int mauTren(int i) {
        switch (i) {
            case N_CHAT: return 0x2F66C4;
            case N_THEM: return 0xE8861E;
            case N_CHINH: return 0xF2C54E;
            default: return 0x85858E;
        }
    }

    /**
     * Quick slot of each skill button; the attack button's slot 2 is set in batNut.
     */
    static int oCua(int i) {
        switch (i) {
            case N_C0: return 0;
            case N_C1: return 1;
            case N_C3: return 3;
            case N_C4: return 4;
            default: return -1;
        }
    }

    /**
     * Key sent by each button. The digit codes 48..57 are what batNut turns into aim digits with
     * phim-48, and 0 means the button acts through thaNut instead.
     */
    static int phimCua(int i) {
        switch (i) {
            case N_DANH: return 53;
            case N_C0: return 49;
            case N_C1: return 51;
            case N_C3: return 55;
            case N_C4: return 57;
            case N_DOI_BO: return 48;
            case N_MUC_TIEU: return -7;
            default: return 0;
        }
    }
}
