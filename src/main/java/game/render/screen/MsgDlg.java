/*
 * Shows a message dialog in one of three layouts: a waiting box with a loading icon (isIcon), a
 * scrollable text box with a down arrow, or a list of arr rows followed by the info lines. Each
 * setInfo variant stores the lines and commands, then calls init, which sizes the box and computes
 * the scroll limits. After that, paint and update use those values. The scroll fields are static,
 * so every instance shares them. When MenuNguCanh.bat() is true, waiting dialogs are drawn through
 * HopThongBao instead, and show may hand plain messages to HopThongBao.tuMsgDlg.
 */
package game.render.screen;

import com.prisavik.pokemon.hd.HdPhong;

import game.model.Command;
import game.model.IAction;
import game.pokemon.ChuDe;
import game.pokemon.GiaoDien;
import game.pokemon.HopThongBao;
import game.pokemon.MenuNguCanh;
import game.render.Canvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MsgDlg extends Dialog {

    /**
     * Line index kept at the middle of the visible area, set by init and used as the lower bound
     * for selected.
     */
    public static int lastSe = 0;
    public String[] arr;
    public Vector listDelay;
    public int hArr;
    public byte size;
    /**
     * cmy is the current scroll offset and cmtoY its target; cmdy keeps the sub-pixel remainder in
     * 1/16 units, and cmyLim is the largest offset.
     */
    public static int cmdy;
    public static int cmtoY;
    public static int cmvy;
    public static int cmy;
    public static int cmyLim;
    private int ySt;
    private int dis;
    private int w, h;
    private int y;
    private int selected;
    public int state = 0;
    public boolean isUseArr;
    public boolean isIcon = true;
    public boolean isShowDelay = false;
    protected String[] info;
    int dir = 1;
    int x2 = 0;
    private static final int[] translate = {0, 7, 3, 6};
    private int disLim;
    private int wHop = 140;
    private int hHop = 100;
    long time;
    private int wText;

    public void setInfo(String s, Command left, Command c, Command r) {
        this.info = Font.arialFontW.splitFontBStrInLine(s, rongChu());
        this.left = left;
        this.center = c;
        this.right = r;
        isShowDelay = false;
        init();
        selected = lastSe;
        isUseArr = false;
    }

    /**
     * Clamps Canvas.w - 64 to the range 100..200; for example a width of 240 gives 176 and 320
     * gives 200.
     */
    static int rongChu() {
        int ketQua = Canvas.w - 64;
        if (ketQua > 200) {
            return 200;
        }
        if (ketQua < 100) {
            return 100;
        }
        return ketQua;
    }

    /**
     * Takes the lines as already split; unlike the String overload it does no wrapping.
     */
    public void setInfo(String[] s, Command left, Command c, Command r) {
        this.info = s;
        this.left = left;
        this.center = c;
        this.right = r;
        isShowDelay = false;
        init();
        selected = lastSe;
        isUseArr = false;
    }

    public void setInfoArr(String s, String[] arr, Command left, Command c, Command r) {
        this.info = Font.arialFontW.splitFontBStrInLine(s, Canvas.w - 60);
        this.left = left;
        this.center = c;
        this.right = r;
        isShowDelay = false;
        this.arr = arr;
        init();
        selected = lastSe;
        // Every arr row and every info line takes 20 pixels.
        hArr = 20 * arr.length + 20 * info.length;
        isUseArr = true;
    }

    public void init() {
        this.w = Canvas.w - 40;
        this.h = 20;
        dis = 90;
        wHop = 140;
        if (!isIcon && info != null) {
            int hTT = info.length * 13;
            int hTrong = Canvas.h - 96;
            // Without an icon, the text area grows to fit all lines but never beyond Canvas.h -
            // 96; for 10 lines on a 320-high screen that is 130, against a limit of 224.
            if (hTT > dis && hTrong > dis) {
                dis = (hTT >= hTrong ? hTrong : hTT);
            }
            int w2 = 0;
            for (int k = 0; k < info.length; k++) {
                int wx = Font.arialFont.getWidth(info[k]);
                if (wx > w2) {
                    w2 = wx;
                }
            }
            w2 += 40;
            // The width is the widest line plus 40, capped at Canvas.w - 16.
            if (w2 > wHop) {
                wHop = w2 >= Canvas.w - 16 ? Canvas.w - 16 : w2;
            }
        }
        hHop = dis + 18;
        // Centres the box vertically and never places it above -8.
        y = (Canvas.h - 28 - hHop) / 2 - 12;
        if (y < -8) {
            y = -8;
        }
        ySt = 15;
        // The icon takes the top 50 pixels, so the text starts lower and has less room.
        if (isIcon) {
            dis -= 50;
            ySt += 50;
        }
        disLim = dis;
        // Short text is centred in the area: one line with dis 40 moves ySt down by 14 and shrinks
        // the clip to 13.
        if (info.length * 13 < dis) {
            ySt += (dis / 2 - (info.length * 13) / 2);
            disLim -= (dis - info.length * 13);
        }
        cmyLim = info.length * 13 - dis;
        if (cmyLim < 0) {
            cmyLim = 0;
        }
        // With dis 130 this gives 65 / 13 = 5.
        lastSe = (dis / 2) / 13;
    }

    public void paintArr(Graphics g) {
        Canvas.resetTrans(g);
        int yHop = Canvas.hh - hArr / 2 - 20;
        if (yHop <= 10) {
            yHop = 10;
        }
        GiaoDien.hop(g, 20, yHop, Canvas.w - 40, hArr + 20);
        for (int k = 0; k < arr.length; k++) {
            Font.arialFont.drawString(g, arr[k], Canvas.hw, 10 + k * 20 + yHop, 2);
        }
        for (int k = 0; k < info.length; k++) {
             // Places info line k at yHop + 20 * (arr.length + k) + 18, below the last arr row.
             Font.blackFont.drawString(g, info[k], Canvas.hw, 20 * k + 20 + 20 * (arr.length - 1) + 22 + yHop - 4, 2);
        }
        GiaoDien.muiXuong(g, Canvas.w - 34, yHop + hArr + 10);
        g.translate(0, y);
    }

    private IAction huyCho;

    private void veCho(Graphics g) {
        anNutLenh = true;
        // The cancel action is built once and runs the right command, or ends the dialog when that
        // command has no action.
        if (huyCho == null) {
            huyCho = new IAction() {
                @Override
                public void perform() {
                    if (right != null && right.action != null) {
                        right.action.perform();
                    } else {
                        Canvas.endDlg();
                    }
                }
            };
        }
        StringBuffer tt = new StringBuffer();
        // Joins the trimmed non-empty lines with single spaces; if none remain, a fixed
        // placeholder is shown instead.
        for (int i = 0; info != null && i < info.length; i++) {
            if (info[i] != null && info[i].trim().length() > 0) {
                tt.append((tt.length() > 0 ? " " : "") + info[i].trim());
            }
        }
        String noiDung = tt.length() > 0 ? tt.toString() : "Xin chờ...";
        // Box width is the text width plus 60, kept within 140..260; a text 300 wide gives 260.
        int rong = Math.max(140, Math.min(260, ChuDe.rong(noiDung, 2) + 60));
        int cao = ChuDe.cao(2);
        HopThongBao.datHuyHieu(47, 0x2f66c4, true);
        int[] khung = HopThongBao.khung(g, rong, Math.max(24, cao), "Đang xử lý", huyCho, false);
        GiaoDien.dangTai(g, khung[5] + 10, khung[4] + 12, 10);
        // The text is cut to khung[6] - 30, starts 30 pixels right of the icon's base x and is
        // centred on the icon's y.
        ChuDe.chu(g, ChuDe.cat(noiDung, 2, khung[6] - 30), khung[5] + 30, khung[4] + 12 - cao / 2, 2, 0x3a2412, 0);
    }

    @Override
    public void paint(Graphics g) {
        Canvas.resetTrans(g);
        // This branch returns before super.paint.
        if (isIcon && !isUseArr && MenuNguCanh.bat()) {
            veCho(g);
            return;
        }
        anNutLenh = false;
        g.translate(0, y);
        if (isUseArr) {
            paintArr(g);
        } else {
            HdPhong.batDau(g, this, Canvas.hw - wHop / 2, 12, wHop, hHop, 1.7f);
            GiaoDien.hop(g, Canvas.hw - wHop / 2, 12, wHop, hHop);
            if (isIcon) {
                GiaoDien.dangTai(g, Canvas.hw, 45, 13);
            } else {
                GiaoDien.muiXuong(g, Canvas.hw + wHop / 2 - 14, hHop + 4);
            }
            g.translate(0, ySt);
            // Only disLim pixels of text are visible; shifting by -cmy scrolls the 13-pixel lines
            // inside that window.
            g.setClip(0, 0, Canvas.w, disLim);
            g.translate(0, -cmy);
            for (int k = 0; k < info.length; k++) {
                Font.arialFont.drawString(g, info[k], Canvas.hw, 13 * k, 2);
            }
        }
        super.paint(g);
    }

    @Override
    public void show() {
        // If tuMsgDlg returns false, the normal show still runs.
        if (!isIcon && !isUseArr && MenuNguCanh.bat()
                && HopThongBao.tuMsgDlg(info, left, center, right)) {
            return;
        }
        super.show();
    }

    /**
     * True for a message with only a left command that has an action, and no icon.
     */
    boolean laThongTin() {
        return left != null && left.action != null
                && center == null && right == null && !isIcon;
    }

    @Override
    public void update() {
        if (laThongTin()) {
            // Key 13 is cleared before the action runs so the same press is not handled twice.
            if (Canvas.keyPressed[13]) {
                Canvas.keyPressed[13] = false;
                left.action.perform();
                return;
            } else if (Canvas.isPointerClick && !isUseArr) {
                // These are the box bounds as painted: the box is drawn at y 12 after the y
                // translation.
                int x0 = Canvas.hw - wHop / 2;
                int y0 = y + 12;
                if ((Canvas.px < x0 || Canvas.px >= x0 + wHop
                        || Canvas.py < y0 || Canvas.py >= y0 + hHop)
                        && Canvas.collisionCmdBar() < 0) {
                    // A click outside the box that does not hit the command bar dismisses the
                    // dialog.
                    Canvas.isPointerClick = false;
                    left.action.perform();
                    return;
                }
            }
        }
        // Cycles state through 0..3, one step per frame.
        if ((++state) > 3) {
            state = 0;
        }
        if (Canvas.keyHold[2]) {
            selected--;
            if (selected < lastSe) {
                selected = lastSe;
            }
        } else if (Canvas.keyHold[8]) {
            // Moving down only advances while the view can still scroll, and stops at info.length
            // - lastSe.
            if (cmy < cmyLim) {
                selected++;
            }
            if (selected > info.length - lastSe) {
                selected = info.length - lastSe;
            }
        }
        if (Canvas.keyHold[2] || Canvas.keyHold[8]) {
            // Keeps the selected line centred; for example selected 7 with dis 130 gives 91 - 65 =
            // 26, then clamped to 0..cmyLim.
            cmtoY = selected * 13 - dis / 2;
            if (cmtoY < 0) {
                cmtoY = 0;
            }
            if (cmtoY > cmyLim) {
                cmtoY = cmyLim;
            }
        }
        // smooth scrolling toward cmtoY
        if (cmy != cmtoY) {
            // Each frame moves about a quarter of the remaining distance. From cmy 0 toward 26,
            // cmdy becomes 104, cmy advances 6 and cmdy keeps 104 & 15 = 8.
            cmdy += (cmvy = (cmtoY - cmy) << 2);
            cmy += cmdy >> 4;
            cmdy &= 0xf;
        }
        super.update();
    }
}
