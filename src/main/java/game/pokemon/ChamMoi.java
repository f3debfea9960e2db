package game.pokemon;

import game.model.Quest;
import game.render.Canvas;
import game.render.screen.GameScr;
import game.render.screen.MessageScr;

import java.util.Vector;

/**
 * Các câu hỏi "có gì mới" quyết định chấm đỏ (ChuDe.cham) trên menu, nút HUD, tab và hàng.
 */
public final class ChamMoi {

    private ChamMoi() {
    }

    /** Còn điểm tiềm năng/huấn luyện hoặc điểm chiêu chưa dùng. */
    public static boolean menuPokemon() {
        // && binds tighter than ||, so the null checks guard only the skill point test;
        // BangTiemNangHD.diemNut() is always asked first.
        return BangTiemNangHD.diemNut() > 0 || Canvas.gameScr != null && Canvas.gameScr.mainChar != null
                && Canvas.gameScr.mainChar.skillPointLeft > 0;
    }

    public static boolean menuThu() {
        return MessageScr.nMSG > 0;
    }

    public static boolean hudNhiemVu() {
        return ManNhiemVu.coMoi();
    }

    /** Tab 0: có nhiệm vụ đang làm đã xong; tab 1: có nhiệm vụ nhận được chưa nhận. */
    public static boolean tabNhiemVu(int tab) {
        if (tab == 0) {
            Vector v = ManNhiemVu.dangLam();
            for (int i = 0; i < v.size(); i++) {
                if (hangNhiemVu(0, (Quest) v.elementAt(i))) return true;
            }
            return false;
        }
        // Any tab other than 0 is treated as the receivable list.
        for (int i = 0; i < GameScr.allQuestCanReceive.size(); i++) {
            if (hangNhiemVu(1, (Quest) GameScr.allQuestCanReceive.elementAt(i))) return true;
        }
        return false;
    }

    public static boolean hangNhiemVu(int tab, Quest q) {
        // A null quest never shows a dot. Tab 0 asks ManNhiemVu.xong; other tabs mark quests whose
        // stateQuest is 0.
        return q != null && (tab == 0 ? ManNhiemVu.xong(q) : q.stateQuest == 0);
    }

    public static boolean tabChat(int tab) {
        return KenhChat.chuaDocTab(tab) > 0;
    }
}
