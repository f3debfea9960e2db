package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.ImageIcon;
import game.model.MainChar;
import game.pokemon.PokeChieu;
import game.render.screen.GameData;
import game.render.screen.RMS;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Vào thế giới: dải icon chiêu tới không cần xin (-8 kiểu 1), icon bình HP mà HUD vẽ về qua -51,
 * ảnh ngọc về qua -8 kiểu 3 và nằm trong RMS.
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HinhAnhTest {
    @Test public void iconVeKhiVaoTheGioi() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("hinh1");
        // imgSkillIcon is awaited without any request being sent, and it must be set before the
        // loop below reads its nFrame.
        assertTrue(g.choDen(() -> GameData.imgSkillIcon != null, 10000));
        for (byte[] hang : PokeChieu.HINH) {
            // Every frame index in PokeChieu.HINH must be below nFrame, so no entry points past
            // the end of the strip.
            for (byte o : hang) assertTrue(o < GameData.imgSkillIcon.nFrame);
        }
        // hp is final so the lambda below can capture it.
        final short hp = (short) (5500 + MainChar.listPotion[1].index);
        assertTrue(g.choDen(() -> {
            ImageIcon i = GameData.coIcon(hp);
            return i != null && !i.isLoad && i.img != null;
        }, 10000));
        assertTrue(g.choDen(() -> RMS.loadRMS("gemItem") != null, 10000));
    }
}
