package javax.microedition.lcdui;

/**
 * Canvas MIDP trên Android. Mọi lời gọi lại (vẽ, chạm, phím, đổi cỡ, hiện/ẩn) đến từ luồng sự
 * kiện của NenAndroid; kích thước là khung logic NenAndroid.rong x cao.
 */
public abstract class Canvas extends Displayable {
    protected Canvas() {
    }

    public int getWidth() {
        return NenAndroid.rong;
    }

    public int getHeight() {
        return NenAndroid.cao;
    }

    /**
     * Always true: touch input is always delivered.
     */
    public boolean hasPointerEvents() {
        return true;
    }

    /** Activity đã ẩn thanh hệ thống và vẽ kín màn, nên không còn gì để đổi. */
    public void setFullScreenMode(boolean mode) {
    }

    /** Hành động game MIDP: 1 lên, 6 xuống, 2 trái, 5 phải, 8 bắn; 0 nếu phím không có hành động. */
    public int getGameAction(int keyCode) {
        switch (keyCode) {
            // Each action answers to a negative key code and to its keypad digit; for example, -1
            // and '2' both give 1 (up).
            case -1: case '2': return 1;
            case -2: case '8': return 6;
            case -3: case '4': return 2;
            case -4: case '6': return 5;
            case -5: case '5': return 8;
            default: return 0;
        }
    }

    /** Xin vẽ lại; gọi được từ mọi luồng, các lần xin trước khi kịp vẽ gộp thành một. */
    public void repaint() {
        NenAndroid.luong().yeuCauVe();
    }

    /** Chờ lần vẽ đang xin xong (tối đa 250 ms), hoặc vẽ ngay nếu đang ở luồng sự kiện. */
    public void serviceRepaints() {
        NenAndroid.luong().choVe();
    }

    protected abstract void paint(Graphics g);

    protected void keyPressed(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    /**
     * Does nothing by default; override it to react to a new logical frame size.
     */
    protected void sizeChanged(int w, int h) {
    }
}
