package javax.microedition.lcdui;

public class Command {
    /**
     * Type constants use the MIDP values; getCommandType returns whatever number was passed,
     * unchecked.
     */
    public static final int BACK = 2;
    public static final int CANCEL = 3;
    public static final int OK = 4;
    public static final int STOP = 6;
    public static final int EXIT = 7;

    private final String nhan;
    private final int kieu;

    /** Thứ tự lệnh do thứ tự thêm vào quyết định (NenAndroid lấy lệnh đầu mỗi loại), nên priority không dùng. */
    public Command(String label, int commandType, int priority) {
        nhan = label;
        kieu = commandType;
    }

    public String getLabel() {
        return nhan;
    }

    public int getCommandType() {
        return kieu;
    }
}
