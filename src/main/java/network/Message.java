package network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Message {
    public Message() {
    }
    private ByteArrayOutputStream os = null;
    private DataOutputStream dos = null;
    private ByteArrayInputStream is = null;
    private DataInputStream dis = null;
    public byte command;
    /** Dữ liệu thô của gói tin nhận được. */
    byte[] tho;
    LuongManh manh; // dữ liệu nhận được dạng nhiều mảnh

    public Message(int cmdId) {
        // Only the low 8 bits are kept, so 300 becomes 44.
        this.command = (byte)cmdId;
        os = new ByteArrayOutputStream();
        dos = new DataOutputStream(os);
    }
    
    public Message(byte cmd) {
        command = cmd;
        os = new ByteArrayOutputStream();
        dos = new DataOutputStream(os);
    }
    
    /**
     * Keeps the raw packet in tho alongside the reader.
     */
    Message(byte cmd, byte[] data) {
        is = new ByteArrayInputStream(tho = data);
        dis = new DataInputStream(is);
        command = cmd;
    }

    /** Đọc thẳng từ các mảnh, không sao chép thêm. */
    Message(byte cmd, LuongManh manh) {
        command = cmd;
        this.manh = manh;
        dis = new DataInputStream(manh);
    }

    /** Quay luồng đọc về đầu. Trả false khi không có luồng đọc để quay
     *  lại hoặc không quay lại được. */
    boolean tuDau() {
        try {
            if (manh != null) {
                manh.reset();
                dis = new DataInputStream(manh);
                return true;
            }
            if (is != null) {
                // Returns to the stream's mark, which is the start unless a mark was set. The
                // reader is rebuilt on the rewound stream.
                is.reset();
                dis = new DataInputStream(is);
                return true;
            }
        } catch (Throwable t) {
        }
        return false;
    }
    
    /**
     * Only messages built for sending have a buffer here.
     */
    public byte[] getData() {
        return os.toByteArray();
    }
    
    public DataInputStream reader() {
        return dis;
    }
    
    public DataOutputStream writer() {
        return dos;
    }
    
    /**
     * Close errors are ignored.
     */
    public void cleanup() {
        try {
            if (dis != null)
                dis.close();
            if (dos != null)
                dos.close();
        } catch (IOException e) {
        }
    }
}
