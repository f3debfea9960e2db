/*
 * Builds a settings menu that flips bits of the main character's hide bitmap and a local switch
 * for drawing other players' accessories. Each slot toggle sends the flipped bitmap in message
 * -103 and copies it locally. The menu is then rebuilt with focus on the toggled entry. The
 * other-players switch is saved in RMS as "1" or "0" and is read only once, by nap.
 */
package game.pokemon;

import game.model.Command;
import game.model.IAction;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.RMS;

import java.util.Vector;

import network.Message;

/**
 * Menu ẩn/hiện ngoại hình: bật tắt từng ô của mình (gửi lên server) và
 * bật tắt phụ kiện của người khác (lưu trong RMS).
 */
public final class NgoaiHinhMenu {
    private static final String RMS_TEN = "htbbnh";
    private static boolean daNap;

    static final String[] TEN_O = {
            "Mũ / nơ", "Khăn quàng", "Vòng cổ", "Đồ cầm tay",
            "Ruy băng / áo choàng", "Phiến đá hệ", "Kính",
    };

    private NgoaiHinhMenu() {}

    public static void nap() {
        // daNap is set before the read, so a failed load is never retried. Any stored first
        // character other than '0' means shown.
        if (daNap) return;
        daNap = true;
        try {
            String s = RMS.loadRMSString(RMS_TEN);
            if (s != null && s.length() > 0) NgoaiHinhVe.hien = s.charAt(0) != '0';
        } catch (Throwable ignored) {}
    }

    static int anHienTai() {
        // Returns 0, meaning nothing hidden, until the character and its appearance data exist.
        return Canvas.gameScr != null && Canvas.gameScr.mainChar != null
                && Canvas.gameScr.mainChar.ngoaiHinh != null
                ? Canvas.gameScr.mainChar.ngoaiHinh.an : 0;
    }

    /** Gửi bitmap ẩn lên server rồi cập nhật bản cục bộ. */
    static void gui(int an) {
        try {
            Message m = new Message(-103);
            m.writer().writeByte(0);
            m.writer().writeByte(an);
            GameService.gI().session.sendMessage(m);
            m.cleanup();
            // The local copy changes only after sendMessage returns. Any exception skips both
            // steps silently.
            if (Canvas.gameScr.mainChar.ngoaiHinh != null) {
                Canvas.gameScr.mainChar.ngoaiHinh.an = an;
            }
        } catch (Throwable ignored) {}
    }

    /** Mở menu; focus là mục được chọn sẵn. */
    public static void mo(final int focus) {
        nap();
        final int an = anHienTai();
        Vector menu = new Vector();
        // Bit 128 hides the costume, and slot i uses bit 1 << i. For example, with an = 5 and the
        // scarf (slot 1) toggled, 7 is sent.
        menu.addElement(new Command("Trang phục: " + ((an & NgoaiHinhCua.AN_TRANG_PHUC) != 0 ? "Ẩn" : "Hiện"), new IAction() {
            public void perform() {
                gui(an ^ NgoaiHinhCua.AN_TRANG_PHUC);
                // The rebuild re-reads the updated local bitmap, so the labels show the new state.
                // Focus 0 leaves the default selection.
                mo(0);
            }
        }));
        for (int i = 0; i < TEN_O.length; i++) {
            final int slot = i;
            menu.addElement(new Command(TEN_O[i] + ": " + ((an & (1 << slot)) != 0 ? "Ẩn" : "Hiện"), new IAction() {
                public void perform() {
                    gui(an ^ (1 << slot));
                    // The costume entry sits at index 0, so slot i is at menu index i + 1.
                    mo(slot + 1);
                }
            }));
        }
        menu.addElement(new Command("Phụ kiện người khác: " + (NgoaiHinhVe.hien ? "Hiện" : "Tắt"), new IAction() {
            public void perform() {
                NgoaiHinhVe.hien = !NgoaiHinhVe.hien;
                try { RMS.saveRMSString(RMS_TEN, NgoaiHinhVe.hien ? "1" : "0"); } catch (Throwable ignored) {}
                mo(TEN_O.length + 1);
            }
        }));
        Canvas.menu.startAt(menu, 3);
        // A focus of 0 or beyond the last entry keeps the menu's own starting selection.
        if (focus > 0 && focus < menu.size()) Canvas.menu.selected = focus;
    }
}
