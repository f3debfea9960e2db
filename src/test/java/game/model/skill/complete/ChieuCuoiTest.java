package game.model.skill.complete;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import com.prisavik.pokemon.ChayHtbb;
import game.model.Char;
import game.model.EffectManager;
import game.model.skill.Skill_Charmander_Down;
import game.render.Canvas;
import game.render.screen.GameScr;
import java.util.Arrays;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.NenAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Hình của chiêu thứ tư: thanh kiếm rơi rồi vết chém (Charmander), mưa băng rơi rồi vỡ (Eevee); vẽ được cả đời hiệu ứng. */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChieuCuoiTest {
    @Test public void veKiemVaMuaBang() {
        NenAndroid.ungDung = RuntimeEnvironment.getApplication();
        Bitmap anh = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        Graphics g = new Graphics(new android.graphics.Canvas(anh), 100, 200);
        Skill_Charmander_Down kiem = new Skill_Charmander_Down(50, 150);
        for (int i = 0; i < 30; i++) {
            kiem.update();
            kiem.paint(g);
        }
        assertNotEquals(0, anh.getPixel(50, 145));
        anh.eraseColor(0);
        Skill_Eevee_Type4.Skill_Dua_4 dua = new Skill_Eevee_Type4(0).new Skill_Dua_4(50, 100);
        for (int i = 0; i < 30; i++) {
            dua.update();
            dua.paint(g);
        }
        // the drop falls at a random speed, so it lands where its own x, y say
        assertNotEquals(0, anh.getPixel(dua.x, dua.y));
    }

    /** Sao băng (Eevee): mỗi giọt rơi hiện số một lần khi chạm đích; dấu 2000000 của đòn mình không hiện số. */
    @Test public void saoBangHienSoMotLan() {
        NenAndroid.ungDung = RuntimeEnvironment.getApplication();
        final Vector<String> so = new Vector<>();
        Canvas.gameScr = new GameScr() {
            public void startFlyText(String s, int color, int x, int y, int vx, int vy) { so.add(s); }
        };
        Char dich = new Char();
        dich.y = 100;
        for (int power : new int[] {30, 2000000}) {
            Skill_Eevee_Type3.Eff_DauRong_Down roi = new Skill_Eevee_Type3(1).new Eff_DauRong_Down(50, -100, dich);
            roi.power = power;
            EffectManager.hiEffects.addElement(roi);
            while (EffectManager.hiEffects.contains(roi)) roi.update();
        }
        assertEquals(Arrays.asList("-30"), so);
    }
}
