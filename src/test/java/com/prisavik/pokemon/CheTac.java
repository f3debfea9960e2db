package com.prisavik.pokemon;

import static org.junit.Assert.assertTrue;

import com.prisavik.pokemon.hd.Hud;
import game.pokemon.MenuNguCanh;
import game.render.Canvas;
import java.util.Arrays;

/** Lối vào lò rèn (CheTao của máy chủ giả): bà bán hàng, mục "Chế tác", rồi một mục của menu lò rèn. */
final class CheTac {
    /** Hàng của các mục trên trang 1 của menu lò rèn; trang 2 (sau "Thêm") dùng TRANG_2. */
    static final int CHE_TAO = 225, KHAM = 297, CUONG_HOA = 369, QUAY_SO = 513, THEM = 585;
    /**
     * Page 2 rows reuse the page 1 positions. VE_SO sits where CHE_TAO does (225), so a row value
     * only has meaning together with its page.
     */
    static final int VE_SO = 225, CO_VAT = 297, KHO_GIONG = 369, LUYEN = 441;
    /** Trang 3 (sau "Thêm" của trang 2). */
    static final int NGHIEN_BOT = 333, HOP_NGOC = 405;

    private CheTac() {
    }

    /**
     * True when the current context menu lists this exact label. Used to wait until a menu has
     * opened.
     */
    static boolean co(String muc) {
        return Arrays.asList(MenuNguCanh.cacLenh()).contains(muc);
    }

    /** Vào thế giới với tên này, mở menu lò rèn, chọn mục ở hàng y (trang 2 khi trang2). */
    static void mo(ChayGame g, String ten, int y, boolean trang2) throws Exception {
        g.vaoTheGioi(ten);
        assertTrue(g.choDen(Hud::anPhimMem, 6000));
        g.cho(800);
        g.cham(308, 440);
        assertTrue(g.choDen(() -> co("Chế tác"), 5000));
        g.cham(640, 549);
        assertTrue(g.choDen(() -> co("Chế tạo"), 5000));
        // Page 2 needs one tap on "Thêm" and a wait for "Vé số". Otherwise y is tapped on page 1.
        if (trang2) {
            g.cham(640, THEM);
            assertTrue(g.choDen(() -> co("Vé số"), 5000));
        }
        g.cham(640, y);
    }
}
