package com.prisavik.pokemon;

import game.model.Monster;
import game.pokemon.BatPokemon;
import game.render.Canvas;

/** Việc chung của các bài thử Pokémon: bắt Sâu Xanh (Caterpie, dex 10) như người chơi, mở Hộp PC. */
final class BatQuai {
    static final int CATERPIE = 10;
    /** Nút bóng của HUD, nút menu chính, ô Pokédex trong menu, nút 'Hộp PC' của Pokédex, thẻ đầu trong Hộp PC. */
    static final int[] NUT_BONG = {935, 545}, NUT_MENU = {640, 670}, O_POKEDEX = {456, 440}, NUT_HOP = {1042, 157},
            THE_DAU = {243, 280};

    private BatQuai() {
    }

    /** Nhắm Sâu Xanh, đánh tới khi HP xuống dưới ngưỡng ném, rồi bấm nút bóng; lặp lại nếu nó thoát. */
    static void bat(ChayGame g) {
        // At most 4 attempts, stopping as soon as Caterpie is caught.
        for (int lan = 0; lan < 4 && !BatPokemon.daBat(CATERPIE); lan++) {
            Monster q = TranDau.nham(TranDau.SAU_XANH);
            // At most 30 hits per attempt, stopping once HP is low enough to throw.
            for (int i = 0; i < 30 && q != null && !BatPokemon.nemDuoc(q); i++) {
                if (Canvas.gameScr.focusedActor != q) TranDau.nham(TranDau.SAU_XANH);
                final int mau = q.realHP;
                g.phim(53);
                // chờ đòn này trúng rồi mới đánh tiếp: máy bận thì đòn dồn lại làm quái gục trước khi ném
                g.choDen(() -> q.realHP < mau, 2000);
            }
            // No target, or still too strong: wait 3 s for a respawn or recovery, then try again.
            if (q == null || !BatPokemon.nemDuoc(q)) {
                g.cho(3000);
                continue;
            }
            g.cham(NUT_BONG[0], NUT_BONG[1]);
            // The ball is thrown only after nemDuoc holds, so a miss here means the catch itself
            // failed.
            g.choDen(() -> BatPokemon.daBat(CATERPIE), 3000);
        }
    }

    /** Menu chính -> Pokédex -> 'Hộp PC'; chờ hộp về. */
    static void moHop(ChayGame g) {
        g.cham(NUT_MENU[0], NUT_MENU[1]);
        g.cho(1000);
        g.cham(O_POKEDEX[0], O_POKEDEX[1]);
        g.cho(1500);
        g.cham(NUT_HOP[0], NUT_HOP[1]);
        g.choMan(game.pokemon.ManHopPc.class);
    }
}
