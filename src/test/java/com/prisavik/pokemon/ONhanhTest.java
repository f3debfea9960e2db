/*
 * Seeds the stored quick-slot record before entering the world, then checks that it loads. It also
 * checks two touch flows that open `ChonChieuNhanh`: a long press on a filled slot, and a tap on
 * an empty slot of the second page.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.MainChar;
import game.pokemon.ChonChieuNhanh;
import game.render.Canvas;
import game.render.screen.GameScr;
import game.render.screen.RMS;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Máy còn lưu (RMS) bình HP ở ô 5 trang 2: vào thế giới, bình vẫn ở đó. Giữ nút chiêu 1 quá
 * 500 ms: bảng chỉnh ô mở; "Dời sang phải" đổi chiêu sang ô 2, lưu RMS. Sang trang 2, chạm ô
 * trống: bảng gán mở, chạm một chiêu là gán.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ONhanhTest {
    @Test public void doiChieuSangOKhacVaGanTrangHai() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // Writes 15 slots of four fields each. Slot 9 holds type 2 with id 22; every other slot
        // has type -1. Slot 9 is expected back at `quickSlot[1][4]`.
        o.writeUTF("onhanh1");   // bố cục RMS.luuQuickSlotMay ghi: loại, id, buff, trang mỗi ô
        for (int i = 0; i < 15; i++) { o.writeByte(i == 9 ? 2 : -1); o.writeByte(i == 9 ? 22 : 0); o.writeBoolean(false); o.writeByte(0); }
        RMS.saveRMS("nqshQuickSlot", b.toByteArray());
        g.vaoTheGioi("onhanh1");
        g.cho(1500);
        assertEquals("bình HP còn ở ô", 2, MainChar.quickSlot[1][4].quickslotType);
        // Skill types of the first two slots, saved so the swap can be checked in both directions.
        int o1 = MainChar.quickSlot[0][0].skillType, o2 = MainChar.quickSlot[0][1].skillType;
        // Holds for 700 ms, past the 500 ms needed to open the edit panel.
        g.giu(TranDau.NUT_O1[0], TranDau.NUT_O1[1], 700);
        assertTrue(g.choDen(ChonChieuNhanh::dangMo, 3000));
        g.cham(911, 469);
        assertTrue(g.choDen(() -> MainChar.quickSlot[0][0].skillType == o2, 3000));
        assertEquals(o1, MainChar.quickSlot[0][1].skillType);
        assertNotNull(RMS.loadRMS("nqshQuickSlot"));
        // This tap closes the panel.
        g.cham(1020, 188);
        assertTrue(g.choDen(() -> !ChonChieuNhanh.dangMo(), 3000));

        // Key 48 switches to the second page, which `indexTabSlot` 1 confirms.
        g.phim(48);
        assertTrue(g.choDen(() -> GameScr.indexTabSlot == 1, 3000));
        // A negative type marks the slot as empty before assignment.
        assertTrue(MainChar.quickSlot[1][0].quickslotType < 0);
        g.cham(TranDau.NUT_O1[0], TranDau.NUT_O1[1]);
        assertTrue(g.choDen(ChonChieuNhanh::dangMo, 3000));
        // Tapping a skill in the assign panel closes the panel and gives the slot type 1.
        g.cham(435, 268);
        assertTrue(g.choDen(() -> !ChonChieuNhanh.dangMo(), 3000));
        assertEquals(1, MainChar.quickSlot[1][0].quickslotType);
    }
}
