package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Kho gói: giữ bản sao các gói máy chủ yêu cầu giữ, để lần sau máy chủ chỉ gửi
 * mã của gói thay vì gửi lại cả gói.
 *
 * Lệnh -117: byte việc, int mã.
 *   việc 0: giữ gói kế tiếp được xử lý dưới mã này.
 *   việc 1: xử lý lại gói đã giữ dưới mã này. Không có thì ngắt kết nối: lần
 *   đăng nhập sau khai lại đúng kho.
 * Gói đăng nhập khai kho: short n, n x int mã đang giữ.
 */
public final class KhoGoi {

    /**
     * Returned by nhan for a keep order, because the -117 packet itself needs no further handling.
     */
    public static final Message BO_QUA = new Message();

    /** bit khả năng trong gói đăng nhập */
    public static final int KHA_NANG_KHO = 4;

    static final byte GIU = 0, DUNG = 1;

    private static final Hashtable kho = new Hashtable();
    /**
     * Id waiting for the next processed packet. It is cleared after one use.
     */
    private static Integer choGiu;

    private KhoGoi() {
    }

    /**
     * Returns BO_QUA for a keep order and a rebuilt copy for a known replay. It returns null for
     * an unknown id, an unknown job or an unreadable packet.
     */
    public static Message nhan(Message m) {
        try {
            DataInputStream in = m.reader();
            byte viec = in.readByte();
            Integer ma = new Integer(in.readInt());
            if (viec == GIU) {
                choGiu = ma;
                return BO_QUA;
            }
            Message goc = (Message) kho.get(ma);
            if (viec == DUNG && goc != null) {
                return new Message(goc.command, goc.tho);
            }
        } catch (IOException e) {
        }
        return null;
    }

    public static void sauXuLy(Message m) {
        // gói khoá mở đầu một kết nối mới: lệnh giữ của kết nối cũ không còn giá trị
        if (m.command == -40) {
            choGiu = null;
            return;
        }
        if (choGiu == null) {
            return;
        }
        byte[] tho = m.tho;
        // A fragmented packet has no tho, so its fragments are joined, each one taken from its
        // start dau[i]. Example: fragments of 10 and 6 bytes with starts 2 and 0 give 14 bytes.
        if (tho == null) {
            LuongManh manh = m.manh;
            tho = new byte[manh.tong()];
            byte[][] ds = manh.ds();
            int[] dau = manh.dau();
            int n = 0;
            for (int i = 0; i < ds.length; i++) {
                System.arraycopy(ds[i], dau[i], tho, n, ds[i].length - dau[i]);
                n += ds[i].length - dau[i];
            }
        }
        kho.put(choGiu, new Message(m.command, tho));
        choGiu = null;
    }

    public static int khaNang() {
        return KHA_NANG_KHO;
    }

    public static void khai(DataOutputStream o) throws IOException {
        // The count is written as a short, then each id as an int, in Hashtable order.
        o.writeShort(kho.size());
        for (Enumeration e = kho.keys(); e.hasMoreElements();) {
            o.writeInt(((Integer) e.nextElement()).intValue());
        }
    }
}
