/*
 * Entry points that open settings, the TuDong panel or chat. Both chat entries do nothing without
 * a GameScr and switch to it first when it is not showing.
 */
package game.render.screen;

import com.prisavik.pokemon.hd.Hud;

import game.pokemon.ManChat;
import game.render.Canvas;

public final class CauGiaoDien {
    private CauGiaoDien() {
    }

    public static void moCaiDat() {
        // When Hud.bat() is true, the return keeps MenuNhanh.moBang from also running.
        if (Hud.bat()) {
            Hud.moCaiDat();
            return;
        }
        MenuNhanh.moBang();
    }

    public static void moTuDong() {
        BangTuDong.mo();
    }

    public static void moChat() {
        GameScr gs = Canvas.gameScr;
        if (gs == null) return;
        if (Canvas.currentScreen != gs) gs.switchToMe();
        ManChat.mo();
    }

    // Mo truc tiep khung chat thuong (CHAT_NORMAL).
    public static void moChatNhanh() {
        GameScr gs = Canvas.gameScr;
        if (gs == null) return;
        if (Canvas.currentScreen != gs) gs.switchToMe();
        GameScr.typechat = GameScr.CHAT_NORMAL;
        gs.chatMode = true;
        gs.tfChat.setIputType(0);
        gs.tfChat.isFocus = true;
        try {
            // The text-box switch happens only when TField.isQwerty is false. A failure there
            // leaves chat mode and focus already set.
            if (!TField.isQwerty) gs.tfChat.doChangeToTextBox();
        } catch (Throwable e) {
        }
    }
}
