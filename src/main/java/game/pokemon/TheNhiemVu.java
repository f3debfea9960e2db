/*
 * Draws a quest card under the status card and, when the NPC the quest needs is off screen, a
 * round arrow near the character pointing toward it. nhiemVu picks the quest: the main quest
 * unless its state is 3, otherwise the first receivable quest with main_sub 0 and a state other
 * than 3. ve clears the static bounds and texts each frame before hien gates the draw. veThe then
 * records the card and button bounds, and veMuiTen reads the card's bounds to drop an arrow that
 * would cover it.
 */
package game.pokemon;

import game.model.Actor;
import game.model.IAction;
import game.model.ItemQuest;
import game.model.Quest;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;
import game.render.screen.HudRong;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TheNhiemVu {

    public static final int CAP_HIEN = 15;

    public static String[] chuVuaVe;

    /**
     * Set when an arrow was due but dropped for overlapping the card or a region from
     * HudRong.cacVung.
     */
    public static boolean muiTenBiThe;

    /**
     * Bounds from the latest frame: vuaVe and nutVuaVe hold x, y, width and height of the card and
     * the button, and muiTenVuaVe holds the arrow centre, half-size and direction; all are null
     * when nothing was drawn.
     */
    public static int[] muiTenVuaVe, nutVuaVe, vuaVe;

    private TheNhiemVu() {
    }

    static Quest nhiemVu() {
        Quest q = GameScr.mainQuest;
        if (q != null && q.stateQuest != 3)
            return q;
        Vector v = GameScr.allQuestCanReceive;
        for (int i = 0; v != null && i < v.size(); i++) {
            Quest x = (Quest) v.elementAt(i);
            if (x.main_sub == 0 && x.stateQuest != 3)
                return x;
        }
        return null;
    }

    /**
     * Identity test: only the object held in mainQuest counts as in progress.
     */
    static boolean dangLam(Quest q) {
        return q == GameScr.mainQuest;
    }

    static int npcCanGap(Quest q) {
        // For a quest in progress, the NPC that takes it back; otherwise the one that hands it
        // out.
        return dangLam(q) ? q.idNpcResponse : q.idNpcReceive;
    }

    static String viecCanLam(Quest q) {
        String npc = ManNhiemVu.tenNpc(npcCanGap(q));
        if (npc == null)
            npc = "NPC";
        if (!dangLam(q))
            return "Nhận ở " + npc;
        if (ManNhiemVu.xong(q))
            return "Xong! Trả ở " + npc;
        // Only the first target is shown, with have capped at need, so 12 kills of 10 reads 10/10;
        // a failed lookup falls through to the description.
        try {
            if (q.type == Quest.TYPE_KILL_MONS && q.idMonsKill != null && q.idMonsKill.length > 0) {
                int need = q.totalMonskill[0], have = Math.min(q.allMonsKilled[0], need);
                return Res.monsterTemplates[q.idMonsKill[0]].name + " " + have + "/" + need;
            }
            if (q.type == Quest.TYPE_GET_ITEM && q.idItemGet != null && q.idItemGet.length > 0) {
                int need = q.totalItemGet[0], have = Math.min(q.allItemGet[0], need);
                return ItemQuest.NAME_ITEM[q.idItemGet[0]] + " " + have + "/" + need;
            }
        } catch (Throwable ignore) {
        }
        if (q.decript != null && q.decript.length() > 0)
            return q.decript;
        return "Trả ở " + npc;
    }

    public static boolean hien(GameScr gs) {
        if (gs == null || gs.mainChar == null || !HudRong.bat())
            return false;
        if (Canvas.currentScreen != gs || HudRong.dangMoBanDoTo())
            return false;
        if (HopXacNhan.dangMo())
            return false;
        if (gs.hideGUI == 2 || Canvas.currentDialog != null)
            return false;
        if (Canvas.menu.showMenu || gs.chatMode || gs.dangTroChuyen())
            return false;
        // A level of 0 or below, or above CAP_HIEN, hides the card.
        if (gs.mainChar.level <= 0 || gs.mainChar.level > CAP_HIEN)
            return false;
        return nhiemVu() != null;
    }

    public static void ve(Graphics g, GameScr gs) {
        // Cleared before the checks so a frame that draws nothing leaves no stale bounds.
        vuaVe = nutVuaVe = muiTenVuaVe = null;
        muiTenBiThe = false;
        chuVuaVe = null;
        if (!hien(gs))
            return;
        try {
            Canvas.resetTrans(g);
            Quest q = nhiemVu();
            Actor npc = ManNhiemVu.npc(npcCanGap(q));
            veThe(g, q, npc);
            if (npc != null)
                veMuiTen(g, npc);
        } catch (Throwable ignore) {
        }
    }

    static void veThe(Graphics g, Quest q, final Actor npc) {
        int cach = Bang.cach(), TX = Bang.trai(), dinh = Bang.tren();
        int topSan = Math.max(dinh, 0) + HudRong.caoTheTrangThai();
        // The top sits below both the status card and day12plus, plus a gap of cach.
        int TY = Math.max(topSan, GameScr.day12plus + 1) + cach;
        // Width is capped at a third of the screen.
        int TW = Math.min(HudRong.rongTheTrangThai(), Canvas.w / 3);
        final int HQ = ChuDe.cao(1), HP = ChuDe.cao(3);
        int COCH = Bang.co(24);
        int ICON = Math.max(14, HQ + 2);
        int THAN = Math.max(ICON, HQ) + 2 + HP;
        int HT = Bang.co(THAN + 8);
        // Height is the title block HT, a gap, the button COCH and 6 pixels of margin.
        int H = HT + cach + COCH + 6;
        Bang.the(g, TX, TY, TW, H);

        int ty = TY + (HT - THAN) / 2;
        int ix = TX + 6;
        ManNhiemVu.veIcon(g, q, ix, ty, ICON);
        String sTen = ChuDe.cat(q.name, 1, TW - ICON - 18);
        ChuDe.chu(g, sTen, TX + ICON + 12, ty + (ICON - HQ) / 2, 1, 0x3A2412, 0);
        String sViec = viecCanLam(q), muc = ChuDe.cat(sViec, 3, TW - 12);
        ChuDe.chu(g, muc, ix, ty + Math.max(ICON, HQ) + 2, 3,
                (ManNhiemVu.xong(q) && dangLam(q)) ? 0xA04A08 : 0x7A5634, 0);
        // Only the title block of height HT opens ManNhiemVu; the button below registers its own
        // action.
        VungCham.them(g, TX, TY, TW, HT, new IAction() {
            public void perform() {
                ManNhiemVu.mo();
            }
        }, "nv-the");
        String npcName = ManNhiemVu.tenNpc(npcCanGap(q));
        if (npcName == null)
            npcName = "NPC";
        String nhan = (npc != null) ? "Đi tới " + npcName : npcName + " ở bản đồ khác";
        int ny = TY + H - 6 - COCH;
        int PX = ix, PW = TW - 12;
        // Style 2 with an action when the NPC is on this map, style 3 with no action otherwise.
        Bang.nut(g, PX, ny, PW, COCH, nhan, (npc != null) ? 2 : 3,
                (npc == null) ? null : new IAction() {
                    public void perform() {
                        try {
                            GameScr gs = Canvas.gameScr;
                            if (gs != null && npc != null) {
                                // Focused first, as a tap on the NPC does: the talk at the walk's end
                                // goes to the focused actor only.
                                gs.focusedActor = npc;
                                HanhDong.noiVoi(gs, npc);
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                }, "nv-di-toi");
        vuaVe = new int[] { TX, TY, TW, H };
        nutVuaVe = new int[] { PX, ny, PW, COCH };
        chuVuaVe = new String[] { sTen, muc, nhan };
    }

    static void veMuiTen(Graphics g, Actor npc) {
        GameScr gs = Canvas.gameScr;
        int sx = npc.x - GameScr.cmx, sy = npc.y - GameScr.cmy;
        // No arrow while the NPC's camera-relative position lies inside the screen.
        if (sx >= 0 && sx < Canvas.w && sy >= 0 && sy < Canvas.h)
            return;
        // The origin sits 14 pixels above the character's position on screen.
        int ox = gs.mainChar.x - GameScr.cmx, oy = gs.mainChar.y - GameScr.cmy - 14;
        int dx = npc.x - gs.mainChar.x, dy = npc.y - gs.mainChar.y;
        // The distance is at least 1, so the divisions below never divide by zero.
        int L = Math.max(1, (int) Math.sqrt((double) dx * dx + (double) dy * dy));
        final int BAN = 40, MEP = 8;
        // The centre is 40 pixels from the origin toward the NPC: dx 300 and dy 400 give L 500 and
        // an offset of 24, 32.
        int bx = ox + dx * BAN / L, by = oy + dy * BAN / L;

        // A square of half-side MEP around the centre is tested against the card drawn this frame.
        if (vuaVe != null && bx + MEP > vuaVe[0] && bx - MEP < vuaVe[0] + vuaVe[2]
                && by + MEP > vuaVe[1] && by - MEP < vuaVe[1] + vuaVe[3]) {
            muiTenBiThe = true;
            return;
        }

        if (HudRong.bat()) {
            Object[][] vung = HudRong.cacVung(gs);
            for (int i = 0; vung != null && i < vung.length; i++) {
                int[] b = (int[]) vung[i][1];
                if (bx + MEP > b[0] && bx - MEP < b[0] + b[2]
                        && by + MEP > b[1] && by - MEP < b[1] + b[3]) {
                    muiTenBiThe = true;
                    return;
                }
            }
        }
        // A dark block one pixel larger on each side, drawn behind the orange one, forms its
        // border.
        GiaoDien.khoi(g, bx - MEP - 1, by - MEP - 1, MEP * 2 + 2, MEP * 2 + 2, MEP + 1, 0x26323C);
        GiaoDien.khoi(g, bx - MEP, by - MEP, MEP * 2, MEP * 2, MEP, 0xE8861E);
        // u runs along the direction with length MEP-2 and p runs across it with length MEP-4; the
        // tip is at +u and the base corners at -u/2 ± p. With dx 300 and dy 400, u is 3, 4 and p
        // is -3, 2.
        int ux = dx * (MEP - 2) / L, uy = dy * (MEP - 2) / L;
        int px = -dy * (MEP - 4) / L, py = dx * (MEP - 4) / L;
        g.setColor(0xFFFFFF);
        g.fillTriangle(bx + ux, by + uy, bx - ux / 2 + px, by - uy / 2 + py,
                bx - ux / 2 - px, by - uy / 2 - py);
        muiTenVuaVe = new int[] { bx, by, MEP, dx, dy };
    }
}
