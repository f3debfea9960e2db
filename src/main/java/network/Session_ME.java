/*
 * Keeps one socket session per program. connect runs NetworkInit on a new thread, which opens the
 * socket, starts the Sender and MessageCollector threads and sends a -40 message. The reply to -40
 * carries a key, and from then on every byte sent and received is XORed with a rolling position in
 * that key. Outgoing messages are queued by sendMessage and written by Sender, which also sends
 * command 11 when the line has been idle too long. Incoming frames are read as command, length and
 * body; compressed and fragmented frames are rebuilt first, and the result goes to the handler.
 * The flags, key and key positions are shared by these threads and reset by cleanNetwork.
 */
package network;

import game.model.Cout;
import game.pokemon.BoNho;
import game.pokemon.GiamSat;
import game.pokemon.KhoiDong;
import game.pokemon.ManTai;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class Session_ME implements ISession {
    /**
     * Only the collector thread reads from dis, through readMessage and boQua, so only that thread
     * advances the read key position.
     */
    public DataInputStream dis;
    private DataOutputStream dos;
    private SocketConnection sc;

    public IMessageHandler messageHandler;
    /**
     * The same Sender is reused for every connection: doConnect starts a new thread on it each
     * time, and cleanNetwork empties its queue.
     */
    private final Sender sender = new Sender();

    /**
     * Stays null until getKey runs; readKey and writeKey index into it, so they are only called
     * while getKeyComplete is true.
     */
    public byte[] key = null;

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Set true at the start of a connection attempt, before the socket opens, so the Sender and
     * collector loops will run. It goes false in cleanNetwork or when the 20-second watchdog
     * fires.
     */
    public boolean connected;

    /**
     * Counts 3 bytes for each frame header plus the body bytes actually read; frames skipped by
     * boQua are not counted.
     */
    public int recvByteCount;
    public int sendByteCount;
    public String strRecvByteCount = "";

    /**
     * An eager singleton; gI returns it and baoLoiTai uses it directly.
     */
    protected static Session_ME instance = new Session_ME();
    public static int countRead = 0;

    public static Session_ME gI() {
        return instance;
    }

    public Thread collectorThread, sendThread;

    public static boolean isCancel;

    /**
     * These are separate read and write positions in key, and each wraps to 0 at key.length. Every
     * byte sent or received after the key arrives passes through writeKey or readKey exactly once
     * and in stream order, so both positions stay aligned with the peer's.
     */
    private byte curR, curW;
    public boolean connecting;
    public Thread initThread;

    /**
     * Until getKey sets this flag, frames are neither encrypted nor decrypted, and Sender leaves
     * the queue untouched, so early messages wait.
     */
    boolean getKeyComplete;

    @Override
    public void setHandler(IMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * Returns at once while a connection is open or opening. Otherwise it clears the key flag and
     * opens the socket on a separate thread so the caller does not block.
     */
    public void connect(String ipandPort) {
        if (connected || connecting) {
            return;
        }
        getKeyComplete = false;
        sc = null;
        initThread = new Thread(new NetworkInit(ipandPort));
        initThread.start();
    }

    @Override
    public void connect(String url, String str) {
    }

    @Override
    public void sendMessage(Message m) {
        sender.AddMessage(m);
    }

    /**
     * Synchronized so that doConnect's sync message and the Sender thread cannot interleave frame
     * bytes or write key positions.
     */
    public synchronized void doSendMessage(Message m) throws IOException {
        lucGuiCuoi = System.currentTimeMillis();
        byte[] data = m.getData();
        try {
            // The frame is a command byte, a 2-byte big-endian length and the body. For example, a
            // 300-byte body gives length bytes 1 and 44 (1*256+44).
            byte[] sendData = new byte[3 + (data != null ? data.length : 0)];
            // Encryption order is command, high length byte, low length byte, then the body, each
            // taking the next write key position. The body is encrypted in place in the array
            // returned by getData.
            sendData[0] = getKeyComplete ? writeKey(m.command) : m.command;
            if (data != null) {
                int dataLenght = data.length;
                if (getKeyComplete) {
                    sendData[1] = writeKey((byte) (dataLenght >> 8));
                    sendData[2] = writeKey((byte) (dataLenght & 0xFF));
                    for (int i = 0; i < data.length; i++) {
                        data[i] = writeKey(data[i]);
                    }
                } else {
                    sendData[1] = (byte) (dataLenght >> 8);
                    sendData[2] = (byte) (dataLenght & 0xFF);
                }

                System.arraycopy(data, 0, sendData, 3, dataLenght);
                sendByteCount += data.length + 5;
            } else {
                sendByteCount += 5;
            }
            dos.write(sendData);
            dos.flush();
            sendData = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * XORs the byte with key[curR] and then advances curR. For a 4-byte key, after index 3 is used
     * curR becomes 4 and wraps to 0.
     */
    public byte readKey(byte b) {
        byte ret = (byte) ((b & 0xFF) ^ (key[curR++] & 0xFF));
        if (curR >= key.length) {
            curR %= key.length;
        }
        return ret;
    }

    private byte writeKey(byte b) {
        byte ret = (byte) ((b & 0xFF) ^ (key[curW++] & 0xFF));
        if (curW >= key.length) {
            curW %= key.length;
        }
        return ret;
    }

    @Override
    public void close() {
        cleanNetwork();
    }

    /**
     * Clears the queue, the fragment state, the key and both key positions, so the next connection
     * starts unencrypted at position 0. It sets connected to false before closing the socket and
     * streams. Dropping the thread references does not stop the threads; they end when their loops
     * see connected as false or a read fails.
     */
    public void cleanNetwork() {
        sender.sendingMessage.removeAllElements();
        manh = null;
        manhDau = null;
        manhCon = -1;
        key = null;
        curR = curW = 0;
        try {
            connected = false;
            connecting = false;
            if (sc != null) {
                sc.close();
                sc = null;
            }
            if (dos != null) {
                dos.close();
                dos = null;
            }
            if (dis != null) {
                dis.close();
                dis = null;
            }
            sendThread = null;
            collectorThread = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    long timeConnected;

    /**
     * Marks a frame whose body, once inflated by moGoiNen, holds a complete inner frame.
     */
    public static final byte GOI_NEN = -127;
    /**
     * Loaded by reflection in the static block. If the load fails it stays null, khaNang leaves
     * out KHA_NANG_NEN, and -127 frames are delivered as ordinary messages.
     */
    static GiaiNen giaiNen;

    // lệnh tiếp theo là gói mảnh
    public static final byte GOI_MANH = -123;

    // mảnh đầu tiên của gói mảnh bắt đầu sau byte thứ 6 (0: mảnh đầu, 1: các mảnh khác; kích thước đủ của gói (4B), lệnh (1B))
    private int manhCon = -1;
    /**
     * The command of the fragmented message being gathered. manh holds each fragment, and manhDau
     * holds each fragment's payload start offset: 6 for the first fragment and 1 for the rest.
     */
    private byte manhLenh;
    private Vector manh;
    private Vector manhDau;

    /**
     * These are sentinels compared by identity in MessageCollector and never passed to the
     * handler.
     */
    static final Message BO_QUA = new Message();
    static final Message CHO_MANH = new Message();
    int countMsg = 0;

    /**
     * Volatile because doSendMessage writes it on one thread and the Sender loop reads it on
     * another.
     */
    public volatile long lucGuiCuoi = System.currentTimeMillis();
    public static long GIU_KET_NOI_MS = 30000;

    // khả năng
    public static final int KHA_NANG_NEN = 1;
    public static final int KHA_NANG_MANH = 2;

    static {
        try {
            giaiNen = (GiaiNen) Class.forName("network.GiaiNenZip").newInstance();
        } catch (Throwable e) {
            giaiNen = null;
        }
    }

    /**
     * Returns a bit mask. KHA_NANG_MANH is always set, and KHA_NANG_NEN is set only when a
     * decompressor loaded, so the result is 2 or 3.
     */
    public static int khaNang() {
        int khaNang = 0;
        if (giaiNen != null) {
            khaNang |= KHA_NANG_NEN;
        }
        khaNang |= KHA_NANG_MANH;
        return khaNang;
    }

    // gửi báo lỗi tải kèm thông tin bộ nhớ lên máy chủ
    public static void baoLoiTai(String loi) {
        // Sends only after the key exchange. The body is the error text cut to 200 characters,
        // total and free memory in KB (for example, 8388608 bytes >> 10 = 8192), ManTai.buoc,
        // BoNho.soLanGiai and soGoiBo. Any Throwable is swallowed, so reporting never fails the
        // caller.
        try {
            Session_ME session = instance;
            if (session.connected && session.getKeyComplete) {
                Message m = new Message((byte) -123);
                DataOutputStream out = m.writer();
                if (loi == null) {
                    loi = "";
                } else if (loi.length() > 200) {
                    loi = loi.substring(0, 200);
                }
                out.writeUTF(loi);
                Runtime runtime = Runtime.getRuntime();
                m.writer().writeInt((int) (runtime.totalMemory() >> 10));
                m.writer().writeInt((int) (runtime.freeMemory() >> 10));
                m.writer().writeByte(ManTai.buoc);
                m.writer().writeShort(BoNho.soLanGiai);
                m.writer().writeShort(soGoiBo);
                instance.sendMessage(m);
            }
        } catch (Throwable e) {
        }
    }

    // log
    public static int soGoiManh;
    /**
     * These log counters track fragmented messages completed, compressed frames expanded,
     * keep-alives sent, and frames dropped for lack of memory.
     */
    public static int soGoiNen;
    public static int soGoiGiu;
    public static int soGoiBo;

    private class Sender implements Runnable {
        private final Vector sendingMessage = new Vector();

        public Sender() {
        }

        /**
         * notify wakes Sender from its 10 ms wait early. Because that wait also times out by
         * itself, a missed notify only delays sending.
         */
        public void AddMessage(Message message) {
            sendingMessage.addElement(message);
            synchronized (this) {
                notify();
            }
        }

        @Override
        public void run() {
            while (connected) {
                try {
                    // gửi gói tin còn trong hàng đợi
                    if (getKeyComplete) {
                        while (sendingMessage.size() > 0) {
                            Message m = (Message) sendingMessage.elementAt(0);
                            sendingMessage.removeElementAt(0);
                            doSendMessage(m);
                        }
                        // giữ kết nối
                        long chenhLech = System.currentTimeMillis() - lucGuiCuoi;
                        if (chenhLech >= GIU_KET_NOI_MS) {
                            doSendMessage(new Message((byte) 11));
                            soGoiGiu++;
                        }
                    }

                    // chờ gói tin mới
                    try {
                        synchronized (this) {
                            if (sendingMessage.size() == 0) {
                                // Waits at most 10 ms, so an idle loop rechecks connected and the
                                // keep-alive timer about 100 times a second.
                                this.wait(10);
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

    }

    class NetworkInit implements Runnable {

        private final String ipandPort;

        NetworkInit(String ipandPort) {
            this.ipandPort = ipandPort;
        }

        @Override
        public void run() {
            isCancel = false;
            // Watchdog thread. After 20 s, if doConnect has not yet cleared connecting, it closes
            // the socket, sets isCancel and reports failure. isCancel then stops the catch below
            // from reporting the failure a second time.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                    }
                    if (connecting) {
                        try {
                            sc.close();
                        } catch (Exception e) {
                        }
                        isCancel = true;
                        connecting = false;
                        connected = false;
                        messageHandler.onConnectionFail();
                    }
                }
            }).start();
            // Both flags are set before the socket opens so that the threads started in doConnect
            // enter their loops.
            connecting = true;
            connected = true;
            try {
                doConnect(ipandPort);
                messageHandler.onConnectOK();
            } catch (Exception e) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                }
                if (!isCancel && messageHandler != null) {
                    close();
                    messageHandler.onConnectionFail();
                }
            }
        }

        /**
         * Starts Sender and the collector before sending -40 so the key reply can be read.
         * connecting is cleared only after the sync message is written, and the watchdog checks
         * exactly that flag.
         */
        public void doConnect(String ipandPort) throws Exception {

            sc = (SocketConnection) Connector.open(ipandPort);
            dos = sc.openDataOutputStream();
            dis = sc.openDataInputStream();
            new Thread(sender).start();
            collectorThread = new Thread(new MessageCollector());
            collectorThread.start();
            timeConnected = System.currentTimeMillis();

            // gói tin đồng bộ
            doSendMessage(new Message((byte) -40));
            connecting = false;
        }

    }

    class MessageCollector implements Runnable {
        public MessageCollector() {
        }

        /**
         * Reads until readMessage returns null, a read fails or connected goes false. Sentinels
         * are skipped, and BO_QUA also shows a memory error.
         */
        public void run() {
            try {
                while (isConnected()) {
                    Message message = readMessage();
                    if (message == null) {
                        break;
                    }
                    if (message == CHO_MANH) {
                        continue;
                    }
                    if (message == BO_QUA) {
                        ManTai.baoLoi("Không đủ bộ nhớ để nhận dữ liệu từ máy chủ.");
                        continue;
                    }
                    // gói cần qua KhoGoi
                    if (message.command == -117) {
                        message = KhoGoi.nhan(message);
                        if (message == null) {
                            break;
                        }
                        if (message == KhoGoi.BO_QUA) {
                            continue;
                        }
                    }
                    xuLy(message);
                    KhoGoi.sauXuLy(message);
                }
            } catch (Throwable e) {
                GiamSat.loi("luong mang", e);
            }
            // If connected is still true, the loop ended on its own rather than through
            // cleanNetwork. Less than 500 ms online counts as a connection failure; longer counts
            // as a disconnect.
            if (connected) {
                Cout.println("dang ket noi ");
                if (messageHandler != null) {
                    long timeOnline = System.currentTimeMillis() - timeConnected;
                    if (timeOnline > 500) {
                        messageHandler.onDisconnected();
                    } else {
                        messageHandler.onConnectionFail();
                    }
                }
                if (sc != null) {
                    cleanNetwork();
                }
            }
        }

        /**
         * Makes up to two attempts; -40 goes to getKey and everything else to the handler. After
         * an OutOfMemoryError it retries once, after BoNho.giai, only if m.tuDau() is true;
         * otherwise it reports the error and drops the message. Any other error is logged and the
         * message is dropped.
         */
        private void xuLy(Message m) {
            for (int i = 0; i < 2; i++) {
                try {
                    if (m.command == -40) {
                        getKey(m);
                    } else {
                        messageHandler.onMessage(m);
                    }
                    break;
                } catch (OutOfMemoryError e) {
                    GiamSat.loi("goi tin lenh " + m.command, e);
                    if (i == 0 && m.tuDau()) {
                        // cho phép thử lại lần nữa sau khi dọn bộ nhớ
                        BoNho.giai("xu ly goi " + m.command);
                    } else {
                        ManTai.baoLoi("Không đủ bộ nhớ để xử lý dữ liệu (lệnh " + m.command + ").");
                        break;
                    }
                } catch (Throwable e) {
                    GiamSat.loi("goi tin lenh " + m.command, e);
                    break;
                }
            }
        }

        /**
         * Returns null instead of throwing when both attempts fail, and readMessage then skips the
         * frame.
         */
        private byte[] capPhat(int lenght) {
            // dự đoán bộ nhớ cần để phát hiện khi cần dọn bộ nhớ trước
            BoNho.truocGoi(lenght);
            try {
                return new byte[lenght];
            } catch (OutOfMemoryError e) {
                BoNho.giai("cap phat goi " + (lenght >> 10) + " KB");
                // cho phép thử lại bởi vì bộ nhớ trống sau khi dọn rác
                // có thể khác với bộ nhớ trống trước đó do chia nhỏ
                try {
                    return new byte[lenght];
                } catch (OutOfMemoryError e1) {
                    return null;
                }
            }
        }

        /**
         * Reads and discards the body in chunks of up to 256 bytes, still passing each byte
         * through readKey so curR stays aligned. For example, 600 bytes read in full chunks come
         * as 256, 256 and 88.
         */
        private void boQua(int lenght) throws IOException {
            byte[] temp = new byte[256];
            while (lenght > 0) {
                int n = dis.read(temp, 0, (lenght < temp.length ? lenght : temp.length));
                if (n < 0) {
                    throw new IOException("het du lieu");
                }
                // tiến hành đọc khóa
                if (getKeyComplete) {
                    for (int i = 0; i < n; i++) {
                        readKey(temp[i]);
                    }
                }
                lenght -= n;
            }
        }

        /**
         * The declared total counts payload bytes across all fragments. Example: total 1000 with a
         * 406-byte first fragment leaves manhCon at 600. Two further 301-byte fragments leave 300
         * and then 0, which completes the message.
         */
        private Message nhanManh(byte[] data) {
            // mảnh đầu: [0][lệnh] [số còn lại (đủ gói) (4B)] [...]
            // các mảnh còn lại: [1] [...]
            if (data.length >= 6 && data[0] == 0) { // mảnh đầu -> mới
                // A new first fragment that arrives while an earlier message is incomplete
                // replaces the earlier one, which is logged and dropped.
                if (manhCon > 0) {
                    GiamSat.ghi("goi manh: bo goi " + manhLenh + " chua du (con " + manhCon + " B)");
                }
                manhLenh = data[1];
                int nguyen = ((data[2] & 0xFF) << 24) | ((data[3] & 0xFF) << 16) | ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
                manh = new Vector();
                manhDau = new Vector();
                manh.addElement(data);
                manhDau.addElement(new Integer(6));
                manhCon = nguyen - (data.length - 6);
            } else if (data.length >= 1 && data[0] == 1 && manhCon > 0) { // mảnh trong
                manh.addElement(data);
                manhDau.addElement(new Integer(1));
                manhCon -= (data.length - 1);
            } else { // không có mảnh đầu
                GiamSat.ghi("goi manh: manh le (" + data.length + " B)");
                return CHO_MANH;
            }

            if (manhCon > 0) {
                return CHO_MANH;
            }

            int n = manh.size();
            byte[][] data2 = new byte[n][];
            int[] dau = new int[n];
            for (int i = 0; i < n; i++) {
                data2[i] = (byte[]) manh.elementAt(i);
                dau[i] = ((Integer) manhDau.elementAt(i)).intValue();
            }
            // A negative manhCon means the fragments overshot the declared total, and the whole
            // message is dropped.
            boolean du = manhCon == 0;

            // xóa bộ nhớ
            manh = null;
            manhDau = null;
            manhCon = -1;

            if (!du) {
                GiamSat.ghi("goi manh: thua du lieu, bo goi " + manhLenh);
            } else {
                soGoiManh++;
                // LuongManh receives the fragments and their payload offsets, so the payload is
                // read without joining everything into one array.
                return new Message(manhLenh, new LuongManh(data2, dau));
            }
            return CHO_MANH;
        }

        /**
         * The first byte is the key length and the key bytes follow. Each byte is then XORed with
         * the one before it, so received 3, 5, 1 becomes 3, 6, 7. Because the collector handles
         * this frame before reading the next one, the next frame is already decrypted.
         */
        private void getKey(Message m) throws IOException {
            key = new byte[m.reader().readByte()];
            for (int i = 0; i < key.length; i++) {
                key[i] = m.reader().readByte();
            }
            for (int i = 0; i < key.length - 1; i++) {
                key[i + 1] ^= key[i];
            }
            getKeyComplete = true;
            KhoiDong.guiNeuCo();
        }

        /**
         * Before the key arrives, a frame is a command plus an unsigned 2-byte length. After it
         * arrives, a decrypted command of -128 means the real command follows, then a 4-byte
         * length.
         */
        private Message readMessage() throws Exception {
            countRead++;
            byte cmd = dis.readByte();
            if (getKeyComplete) {
                cmd = readKey(cmd);
            }
            // lấy kích thước (-128: lệnh thật và kích thước 4 byte theo sau)
            int i;
            if (getKeyComplete) {
                if (cmd == -128) {
                    cmd = readKey(dis.readByte());
                    byte[] keysize = new byte[4];
                    keysize[0] = dis.readByte();
                    keysize[1] = dis.readByte();
                    keysize[2] = dis.readByte();
                    keysize[3] = dis.readByte();
                    // readKey is applied to keysize[3] first, so the last length byte takes the
                    // next key position and keysize[0] takes the fourth.
                    i = readKey(keysize[3]) & 0xFF
                            | (readKey(keysize[2]) & 0xFF) << 8
                            | (readKey(keysize[1]) & 0xFF) << 16
                            | (readKey(keysize[0]) & 0xFF) << 24;
                } else {
                    byte a = dis.readByte();
                    byte b = dis.readByte();
                    // a is decrypted before b, so key positions follow arrival order.
                    i = (readKey(a) & 0xFF) << 8 | readKey(b) & 0xFF;
                }
            } else {
                i = dis.readUnsignedShort();
            }
            byte[] data = capPhat(i);
            if (data == null) {
                // bỏ qua gói nếu không đủ bộ nhớ
                boQua(i);
                soGoiBo++;
                GiamSat.ghi("bo goi lenh " + cmd + " (" + i + " B): khong du bo nho");
                return BO_QUA;
            }
            // Counts 3 header bytes even when the 4-byte length form was read.
            recvByteCount += 3;
            int j = 0;
            while (j < i) {
                int k = dis.read(data, j, i - j);
                if (k < 0) {
                    throw new IOException("ket noi dong giua goi");
                }
                j += k;
                recvByteCount += k;
            }

            // The body is decrypted only after it is fully read, in one pass, so key positions
            // follow byte order.
            if (getKeyComplete) {
                for (int l = 0; l < data.length; l++) {
                    data[l] = readKey(data[l]);
                }
            }
            // -127 is unpacked only when a decompressor loaded; otherwise it falls through as an
            // ordinary message.
            if (cmd == GOI_NEN && giaiNen != null) {
                return moGoiNen(data);
            }
            if (cmd == GOI_MANH) { // mảnh
                return nhanManh(data);
            } else {
                return new Message(cmd, data);
            }
        }

        /**
         * The inflated bytes form an unencrypted inner frame: command and 2-byte length (body at
         * offset 3), or -128, command and 4-byte length (body at offset 6). For example,
         * [5][0][4][a b c d] gives command 5 with a 4-byte body. Extra bytes after the length are
         * ignored, and the inner command is returned as is, without fragment handling.
         */
        private Message moGoiNen(byte[] data) throws Exception {
            data = giaiNen.giai(data);
            int i;
            int offset = 3;
            byte cmd = data[0];
            if (cmd == -128) {
                cmd = data[1];
                offset = 6;
                i = ((data[2] & 0xFF) << 24)
                        | ((data[3] & 0xFF) << 16)
                        | ((data[4] & 0xFF) << 8)
                        | (data[5] & 0xFF);
            } else {
                i = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
            }
            // gom dữ liệu
            byte[] body = new byte[i];
            System.arraycopy(data, offset, body, 0, i);
            data = null;
            soGoiNen++;
            return new Message(cmd, body);
        }

    }
}
