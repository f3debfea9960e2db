package javax.microedition.lcdui;

/** Thứ đặt lên màn được bằng Display.setCurrent: Canvas hoặc TextBox. */
public abstract class Displayable {
}
