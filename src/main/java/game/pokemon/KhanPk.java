package game.pokemon;

import game.model.IAction;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

/**
 * Khăn PK: thuốc có recovered 0 ("khăn đeo dùng khi đánh nhau"). Đeo khăn thì pk của nhân vật
 * lớn hơn 0 và người đeo khăn màu khác đánh được nhau; dùng khăn lúc đang đeo là tháo ra.
 * Dùng khăn phải xác nhận trước, rồi gửi như dùng thuốc.
 */
public final class KhanPk {
    private KhanPk() {
    }

    public static boolean laKhan(int id) {
        Res.PotionTemplate[] t = Res.potionTemplates;
        // False while templates are not loaded or the id is outside the table.
        return t != null && id >= 0 && id < t.length && t[id] != null && t[id].recovered == 0;
    }

    static boolean dangDeo() {
        GameScr g = Canvas.gameScr;
        // Without a game screen or character this reads as not wearing, so hoi asks the wear
        // question.
        return g != null && g.mainChar != null && g.mainChar.pk > 0;
    }

    public static String nhan() {
        return dangDeo() ? "Tháo khăn" : "Đeo khăn";
    }

    public static void hoi(final int id) {
        IAction dung = new IAction() {
            public void perform() {
                // Both choices send the same potion use; by the class rule, using the scarf while
                // it is worn takes it off. gameScr is checked again because the confirmation can
                // come after the screen is gone.
                if (Canvas.gameScr != null) Canvas.gameScr.doUsePotion(id);
            }
        };
        if (dangDeo()) {
            HopXacNhan.hoi("Tháo khăn", "Tháo khăn và thôi đánh nhau với người đeo khăn màu khác?", "Tháo khăn", dung, null);
        } else {
            HopXacNhan.hoiNguyHiem("Đeo " + ManCuaHang.tenThuoc(id),
                    "Khi đeo khăn, người đeo khăn màu khác đánh được bạn và bạn đánh được họ.", "Đeo khăn", dung);
        }
    }
}
