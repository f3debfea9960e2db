package com.prisavik.pokemon;

import game.model.Actor;
import game.model.LiveActor;
import game.model.Monster;
import game.render.Canvas;
import game.render.screen.GameScr;

import javax.microedition.lcdui.KhungCoDinh;
import javax.microedition.lcdui.NenAndroid;

/** Việc chung của các bài thử chiến đấu: nhắm một quái, đổi toạ độ thế giới ra điểm ảnh mặt. */
final class TranDau {
    /** Sâu Xanh của máy chủ giả: xa NPC và người bán, để đánh không vướng hộp thoại. */
    static final int SAU_XANH = 2;
    /** Nút HUD trên mặt 1280x720: đánh, ô chiêu 1, HP, PP, tự động. */
    static final int[] NUT_DANH = {1191, 637}, NUT_O1 = {1045, 637}, NUT_HP = {934, 669}, NUT_PP = {880, 669},
            NUT_TU_DONG = {1235, 38};

    private TranDau() {
    }

    /** Quái còn sống loại này trên bản đồ, hoặc null. */
    static Monster quai(int loai) {
        GameScr gs = Canvas.gameScr;
        for (int i = 0; i < gs.actors.size(); i++) {
            Actor a = (Actor) gs.actors.elementAt(i);
            // First living match in actors order. Dead monsters (realHP 0 or less) are skipped.
            if (a instanceof Monster && ((Monster) a).monster_type == loai && ((LiveActor) a).realHP > 0) return (Monster) a;
        }
        return null;
    }

    /** Chọn quái loại này làm mục tiêu (như chạm vào nó một lần). */
    static Monster nham(final int loai) {
        // q[0] is read after trenLuong returns, so this relies on trenLuong running the runnable
        // to the end first.
        final Monster[] q = new Monster[1];
        ChayGame.trenLuong(new Runnable() {
            public void run() {
                q[0] = quai(loai);
                // Sets focus even when no monster was found, which clears any current target.
                Canvas.gameScr.focusedActor = q[0];
            }
        });
        return q[0];
    }

    /** Nhắm quái rồi bấm đánh tới khi nó gục (tối đa 30 giây). */
    static Monster danhChet(ChayGame g, int loai) {
        Monster q = nham(loai);
        // At most 40 presses 400 ms apart. Stops once HP reaches 0 or no monster was found.
        for (int i = 0; i < 40 && q != null && q.realHP > 0; i++) {
            // Aims again if focus was lost between presses.
            if (Canvas.gameScr.focusedActor != q) nham(loai);
            g.phim(53);
            g.cho(400);
        }
        return q;
    }

    static int manX(int x) {
        KhungCoDinh k = NenAndroid.khung;
        // Example: 100 world units right of cmx, with tiLe 1 and lechX 0, gives 148 pixels. The
        // cast truncates toward zero.
        return (int) ((x - GameScr.cmx) * 1.4814814f * k.tiLe + k.lechX);
    }

    static int manY(int y) {
        KhungCoDinh k = NenAndroid.khung;
        return (int) ((y - GameScr.cmy) * 1.4814814f * k.tiLe + k.lechY);
    }
}
