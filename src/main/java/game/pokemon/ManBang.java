/*
 * Base screen for overlay boards: it keeps the game screen updating underneath, handles tab and
 * scroll keys, and paints a centred frame whose body subclasses fill. Subclasses supply the title
 * and content, and may also give tab labels, a desired width, a body height for a given width and
 * a centre colour. moBang opens the board with the scroll reset, and dong or lui returns to the
 * game screen. Tab changes always reset the scroll to the top.
 */
package game.pokemon;

import game.model.IAction;
import game.render.Canvas;
import game.render.screen.GameScr;
import game.render.screen.Screen;

import javax.microedition.lcdui.Graphics;

/**
 * Khung bảng chung cho các màn phụ (như Chế tạo).
 * Phím trên/dưới cuộn, trái/phải chuyển tab.
 */
public abstract class ManBang extends Screen {
    /** Tab đang chọn. */
    protected int tab;
    /**
     * Scroll state shared by the key handling here and the list drawing in subclasses.
     */
    protected final Cuon ds = new Cuon();

    protected abstract String tieuDe();

    /** Vẽ nội dung trong vùng thân của bảng. */
    protected abstract void veNoiDung(Graphics g, int x, int y, int w, int h);

    /**
     * Null, or a single label, means the left and right keys do not switch tabs.
     */
    protected String[] tabs() {
        return null;
    }

    protected int rongMuon() {
        return 0;
    }

    protected int caoMuon(int rong) {
        return 0;
    }

    protected int mauTam() {
        return -1;
    }

    protected void chonTab(int t) {
        tab = t;
        ds.den(0);
    }

    protected void lui() {
        dong();
    }

    public void dong() {
        AmThanh.phat(1);
        Canvas.gameScr.switchToMe();
    }

    protected void moBang() {
        // Soft-key labels, the menu and any dialog are cleared so nothing from the previous screen
        // stays active over the board.
        left = right = center = null;
        Canvas.menu.showMenu = false;
        Canvas.endDlg();
        ds.den(0);
        switchToMe();
        AmThanh.phat(3);
    }

    @Override
    public void updateKey() {
    }

    @Override
    public void update() {
        // The pointer click and down flags are hidden while the game screen updates, so a tap on
        // the board is not also handled by the world behind it. They are then restored for this
        // screen's own handlers.
        boolean c = Canvas.isPointerClick, d = Canvas.isPointerDown;
        Canvas.isPointerClick = false;
        Canvas.isPointerDown = false;
        try {
            Canvas.gameScr.update();
        } catch (Throwable ignored) {
        }
        Canvas.isPointerClick = c;
        Canvas.isPointerDown = d;
        // If the game update switched screens or opened a dialog, this board skips its own key
        // handling for the frame.
        if (Canvas.currentScreen != this || Canvas.currentDialog != null)
            return;
        String[] t = tabs();
        if (t != null && t.length > 1) {
            // Left and right wrap around: with three tabs, left from tab 0 gives (0 + 3 - 1) % 3 =
            // 2.
            if (Canvas.isKeyPressed(4))
                chonTab((tab + t.length - 1) % t.length);
            else if (Canvas.isKeyPressed(6))
                chonTab((tab + 1) % t.length);
        }
        // Up and down scroll by one row height plus the row gap.
        if (Canvas.isKeyPressed(2))
            ds.them(-(Bang.caoHang() + Bang.cach()));
        else if (Canvas.isKeyPressed(8))
            ds.them(Bang.caoHang() + Bang.cach());
    }

    @Override
    public boolean keyPress(int k) {
        if (Canvas.currentDialog != null || Canvas.menu.showMenu)
            return false;
        // Both key codes go through lui, so a subclass can override back to clear a selection
        // first.
        if (k == -7 || k == 27) {
            lui();
            return true;
        }
        return false;
    }

    @Override
    public void paint(Graphics g) {
        try {
            GameScr.veNen(g);
        } catch (Throwable ignored) {
        }
        Bang.phuNen(g);

        // One action is built per tab label, each capturing its own index in k, so clicking a tab
        // calls chonTab with that tab.
        final String[] t = tabs();
        IAction[] a = null;
        if (t != null) {
            a = new IAction[t.length];
            for (int i = 0; i < t.length; i++) {
                final int k = i;
                a[i] = new IAction() {
                    public void perform() {
                        chonTab(k);
                    }
                };
            }
        }

        // Khung tâm: rộng theo rongMuon, cao theo caoMuon cộng phần đầu (tiêu đề, tab).
        int rong = Bang.oTam(rongMuon(), 0)[2];
        // The body height is requested for the frame width minus 16. A positive result gets the
        // header height added, which includes the tab strip only when there are tab labels; zero
        // or less is passed to khungTam as 0.
        int cao = caoMuon(rong - 16);
        Bang.mauTam = mauTam();
        if (cao > 0)
            cao += Bang.caoDauTam(t != null && t.length > 0);
        else
            cao = 0;
        int[] oNd = Bang.khungTam(g, rong, cao, tieuDe(), t, tab, a, new IAction() {
            public void perform() {
                dong();
            }
        });

        // khungTam returns the body rectangle as x, y, width and height, which bounds the subclass
        // content.
        veNoiDung(g, oNd[0], oNd[1], oNd[2], oNd[3]);
        Bang.moDan(g);
        Canvas.resetTrans(g);
    }
}
