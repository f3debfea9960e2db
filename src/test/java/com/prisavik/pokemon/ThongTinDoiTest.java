/*
 * Enters the world with a new character and checks the team flow. The team name and member count
 * must arrive first. Then menu option 2 of actor 0 opens ViewInfoScr. Through its Menu, the test
 * sets the slogan "Di xa" and finally reads the member list. It reads the list from the screen's
 * private fields using reflection.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.MainChar;
import game.networklogic.GameService;
import game.pokemon.DungDo;
import game.pokemon.KenhChat;
import game.render.Canvas;
import game.render.screen.ViewInfoScr;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Vào thế giới là vào đội của máy chủ giả (-124/7), người đầu tiên làm đội trưởng; mục "Thông tin đội"
 * của Trưởng làng (-30) mở ViewInfoScr (-12); Menu: "Đặt khẩu hiệu" (-16), "Danh sách thành viên" (-7).
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThongTinDoiTest {
    @Test public void xemDoiDatKhauHieuVaThanhVien() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("doi1");
        // Team data arrives on its own after entering the world, so the test polls for it before
        // using any team state.
        assertTrue(g.choDen(() -> "Lữ Hành".equals(KenhChat.tenDoi) && KenhChat.doiTong == 2, 30000));
        final MainChar mc = Canvas.gameScr.mainChar;
        // The request goes through ChayGame.trenLuong, like the other game calls, instead of
        // running on the test thread.
        ChayGame.trenLuong(() -> GameService.gI().doMenuOption(0, (byte) 0, 2));
        assertTrue(g.choDen(() -> Canvas.currentScreen instanceof ViewInfoScr, 30000));
        // isMaster 0 and idClan 1 are the values sent for the first member, who leads the team.
        assertEquals(0, mc.isMaster);
        assertEquals(1, mc.idClan);
        g.cho(500);
        g.chup("doi");

        // Opens the Menu, and the one-second pause lets it appear before the item tap.
        g.cham(453, 217);
        g.cho(1000);
        g.cham(150, 566);
        g.cham(640, 352);
        g.go("Di xa");
        g.cham(741, 441);
        assertTrue(g.choDen(() -> "Đã đổi khẩu hiệu của đội.".equals(DungDo.chuCuoi), 30000));

        g.cham(453, 217);
        g.cho(1000);
        g.cham(158, 602);
        // The title turns to "Thành viên" only once the list screen is filled in, and no dialog
        // may still be covering it.
        assertTrue(g.choDen(() -> "Thành viên".equals(truong("title")) && Canvas.currentDialog == null, 30000));
        assertTrue(truong("text").toString().contains("Lữ khách Lv.5"));
        g.chup("doi_thanh_vien");
    }

    /**
     * Reads a private field of the ViewInfoScr singleton. A missing or inaccessible field becomes
     * an AssertionError, so the test fails instead of throwing a checked exception.
     */
    private static Object truong(String ten) {
        try {
            Field f = ViewInfoScr.class.getDeclaredField(ten);
            f.setAccessible(true);
            return f.get(ViewInfoScr.gI());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
