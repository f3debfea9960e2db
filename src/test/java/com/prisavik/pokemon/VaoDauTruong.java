package com.prisavik.pokemon;

import com.prisavik.pokemon.hd.Hud;
import game.pokemon.DauTruong;
import game.pokemon.ManDauTruong;
import game.pokemon.ManTranDauTruong;
import game.render.Canvas;

/**
 * Việc chung của các bài thử Đấu trường: vào thế giới với Pidgey, Rattata, Caterpie trong Hộp PC (-DhopDau của máy chủ
 * giả), mở Đấu trường từ menu chính "Sự kiện", lưu đội tấn công, thách một đối thủ.
 */
final class VaoDauTruong {
    static final int[] NUT_MENU = {640, 670}, SU_KIEN = {930, 605}, MUC_DAU_TRUONG = {640, 417};
    /** tab Thách đấu, Đội hình, Lịch sử, Tuần (y 103); thẻ Hộp PC (y 530); nút Lưu đội tấn công; nút Đấu (x 1035) */
    static final int[] TAB = {288, 521, 755, 990}, KHO = {231, 367, 503}, LUU_CONG = {1030, 201}, DAU = {341, 429, 517};
    /** trong trận: chiêu Húc, nút Máy, nút tốc độ, nút đóng; hộp hỏi: Đầu hàng; bảng kết quả: Về Đấu trường */
    static final int[] HUC = {253, 577}, MAY = {1181, 663}, TOC = {1157, 43}, DONG = {1232, 40}, DAU_HANG = {733, 433},
            VE = {401, 507};

    private VaoDauTruong() {
    }

    static ChayGame vao(String ten) throws Exception {
        // Must be set before the game starts, so the PC box holds three entries when KHO loads.
        System.setProperty("hopDau", "16,19,10");
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi(ten);
        // The wait results are not checked here; a timeout lets vao carry on, and the failure
        // shows in the caller's assertions.
        g.choDen(Hud::anPhimMem, 6000);
        g.cho(800);
        g.cham(NUT_MENU[0], NUT_MENU[1]);
        g.cho(1000);
        g.cham(SU_KIEN[0], SU_KIEN[1]);
        g.choDen(() -> Canvas.menu.showMenu, 5000);
        g.cho(500);
        g.cham(MUC_DAU_TRUONG[0], MUC_DAU_TRUONG[1]);
        // Three KHO entries, matching the three in hopDau, are what luuCong needs to fill slots 1
        // to 3.
        g.choDen(() -> Canvas.currentScreen == ManDauTruong.me && DauTruong.KHO.size() == 3, 10000);
        g.cho(500);
        return g;
    }

    /** Ô tấn công 1..3 nhận ba con của Hộp PC theo thứ tự, rồi Lưu đội (màn mở sẵn ở tab Đội hình). */
    static void luuCong(ChayGame g) {
        // KHO slots 0, 1 and 2 are tapped in order, so attack slot n receives the box's entry n−1.
        for (int i = 0; i < 3; i++) {
            g.cham(KHO[i], 530);
            g.cho(300);
        }
        g.cham(LUU_CONG[0], LUU_CONG[1]);
        // cong.length reaching 3 shows the saved team was accepted.
        g.choDen(() -> DauTruong.cong.length == 3, 5000);
    }

    /** Tab Thách đấu, chờ danh sách, bấm Đấu ở hàng i; chờ tới lúc chọn được chiêu. */
    static void thach(ChayGame g, int i) {
        g.cham(TAB[0], 103);
        g.choDen(() -> DauTruong.coDoiThu && DauTruong.DOI_THU.size() > i, 5000);
        g.cho(500);
        // x 1035 is the Đấu column, and DAU holds three rows, so i must be 0 to 2.
        g.cham(1035, DAU[i]);
        choChieu(g);
    }

    /** Chờ tới lúc các nút chiêu bấm được. */
    static boolean choChieu(ChayGame g) {
        // All four must hold: the battle screen is shown and fighting, no server reply is pending
        // and no animation is running.
        return g.choDen(() -> Canvas.currentScreen == ManTranDauTruong.me && DauTruong.dangDanh()
                && !DauTruong.choMayChu && !ManTranDauTruong.dangDien(), 15000);
    }

    /** Nút đóng trận, rồi Đầu hàng trong hộp hỏi; chờ kết quả. */
    static void dauHang(ChayGame g) {
        g.cham(DONG[0], DONG[1]);
        g.choDen(game.pokemon.HopXacNhan::dangMo, 3000);
        g.cho(400);
        g.cham(DAU_HANG[0], DAU_HANG[1]);
        // Also waits for the animation to end, so the result panel and its VE button can be
        // tapped.
        g.choDen(() -> DauTruong.coKetQua && !ManTranDauTruong.dangDien(), 10000);
        g.cho(500);
    }
}
