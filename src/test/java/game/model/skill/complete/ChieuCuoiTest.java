package game.model.skill.complete;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import com.prisavik.pokemon.ChayHtbb;
import game.model.skill.Skill_Charmander_Down;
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
        // After 30 frames, something must be drawn just above the point where the sword was
        // created.
        assertNotEquals(0, anh.getPixel(50, 145));
        // Cleared so the ice check cannot pass on pixels left by the sword.
        anh.eraseColor(0);
        // Skill_Dua_4 is an inner class, so it needs an enclosing Skill_Eevee_Type4 instance.
        Skill_Eevee_Type4.Skill_Dua_4 dua = new Skill_Eevee_Type4(0).new Skill_Dua_4(50, 100);
        for (int i = 0; i < 30; i++) {
            dua.update();
            dua.paint(g);
        }
        // the drop falls at a random speed, so it lands where its own x, y say
        assertNotEquals(0, anh.getPixel(dua.x, dua.y));
    }
}
