package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * Màn duy nhất của ứng dụng. NenAndroid đưa chạm/phím tới hienTai (khi nó là Canvas) và vẽ
 * canvasCuoi; Canvas vẫn được vẽ tiếp trong lúc hộp nhập của một TextBox đang mở.
 */
public class Display {
    /** Canvas được đặt lên màn gần nhất. */
    public static volatile Canvas canvasCuoi;
    /** Thứ đang ở trên màn. */
    public static volatile Displayable hienTai;

    /**
     * Single shared instance; getDisplay ignores its MIDlet argument.
     */
    private static final Display MOT = new Display();

    private Display() {
    }

    public static Display getDisplay(MIDlet m) {
        return MOT;
    }

    public void setCurrent(Displayable d) {
        hienTai = d;
        if (d instanceof Canvas) {
            canvasCuoi = (Canvas) d;
            // Moving to a Canvas closes any open text input, then asks for a fresh frame.
            NenAndroid.anNhap();
            canvasCuoi.repaint();
        } else if (d instanceof TextBox) {
            // canvasCuoi is left unchanged here, so the last Canvas keeps being drawn under the
            // input.
            NenAndroid.hienNhap((TextBox) d);
        }
    }
}
