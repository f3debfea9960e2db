package javax.microedition.lcdui;

/** Các ràng buộc nhập của MIDP mà TextBox mang theo. */
public final class TextField {
    public static final int ANY = 0;
    public static final int EMAILADDR = 1;
    public static final int NUMERIC = 2;
    public static final int PHONENUMBER = 3;
    public static final int URL = 4;
    public static final int DECIMAL = 5;
    /**
     * A flag above CONSTRAINT_MASK; masking gives the base type, for example (NUMERIC | PASSWORD)
     * & 0xFFFF = 2.
     */
    public static final int PASSWORD = 0x10000;
    public static final int CONSTRAINT_MASK = 0xFFFF;

    private TextField() {
    }
}
