package com.prisavik.pokemon;

import static org.junit.Assert.*;

import game.model.Actor;
import game.model.Monster;
import game.model.NPC;
import game.model.Tilemap;
import game.pokemon.ManTai;
import game.render.Canvas;
import game.render.Res;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Chọn Pokémon vừa tạo: hộp tải đóng, GameScr có bản đồ của máy chủ giả, nhân vật chính ở điểm vào, NPC có tên và quái. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaoTheGioiTest {
    @Test public void chonPokemonVaoBanDo() throws Exception {
        ChayGame g = new ChayGame();
        g.batDau();
        g.vaoTheGioi("pika1");
        assertSame(Canvas.gameScr, Canvas.currentScreen);
        assertFalse(ManTai.dangVao || ManTai.dangMo());
        assertEquals("pika1", Canvas.gameScr.mainChar.name);
        assertNotNull(Tilemap.map);
        assertNotNull(Res.imgTile);
        // The main character must start at the entry point (160, 120).
        assertEquals(160, Canvas.gameScr.mainChar.x);
        assertEquals(120, Canvas.gameScr.mainChar.y);
        // Actors arrive after entering, so up to 30 s is allowed for at least one named NPC and
        // one monster.
        assertTrue(g.choDen(() -> dem(true) > 0 && dem(false) > 0, 30000));
    }

    /** NPC có tên (npc) hoặc quái đang có trên bản đồ. */
    private static int dem(boolean npc) {
        int n = 0;
        for (int i = 0; i < Canvas.gameScr.actors.size(); i++) {
            Actor a = (Actor) Canvas.gameScr.actors.elementAt(i);
            // An NPC with an empty display name is not counted.
            if (npc ? a instanceof NPC && ((NPC) a).getDisplayName().length() > 0 : a instanceof Monster) n++;
        }
        return n;
    }
}
