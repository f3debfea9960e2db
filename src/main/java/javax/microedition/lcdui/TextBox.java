package javax.microedition.lcdui;

import java.util.Vector;

/**
 * Hộp nhập chữ; NenAndroid hiện nó thành hộp thoại Android khi nó được đặt lên màn.
 */
public class TextBox extends Displayable {
    /** Các lệnh đã thêm, theo thứ tự thêm. */
    final Vector lenh = new Vector();

    private final String tieuDe;
    private final int toiDa;
    private final int rangBuoc;
    // Set on the UI thread by the dialog and read by the game on the event thread.
    private volatile String chuoi;
    private CommandListener nghe;

    public TextBox(String title, String text, int maxSize, int constraints) {
        tieuDe = title;
        // null is stored as "", so getString never returns null.
        chuoi = text == null ? "" : text;
        toiDa = maxSize;
        rangBuoc = constraints;
    }

    public void addCommand(Command cmd) {
        // Adding the same Command twice keeps one entry, in its first position.
        if (!lenh.contains(cmd)) lenh.addElement(cmd);
    }

    public void setCommandListener(CommandListener l) {
        nghe = l;
    }

    /** Báo lệnh cho người nghe; NenAndroid gọi trên luồng sự kiện khi hộp thoại đóng. */
    void goiLenh(Command c) {
        // Copied so that the null check and the call see the same listener; with no listener set,
        // the command is dropped.
        CommandListener l = nghe;
        if (l != null) l.commandAction(c, this);
    }

    public String getString() {
        return chuoi;
    }

    public void setString(String text) {
        chuoi = text == null ? "" : text;
    }

    public int getMaxSize() {
        return toiDa;
    }

    public int getConstraints() {
        return rangBuoc;
    }

    public String getTitle() {
        return tieuDe;
    }
}
