/*
 * Opens connections from a name string: the part before the first ';' is the address, and its
 * prefix picks either a raw TCP socket wrapper or an HTTP(S) wrapper over the platform's
 * HttpURLConnection, while any other prefix throws ConnectionNotFoundException. The stream helpers
 * open a connection and return only one of its streams, so the caller keeps no Connection object.
 * The socket wrapper creates its buffered input stream once and hands that same stream out on
 * later calls. The HTTP wrapper forwards almost every call to the URL connection and wraps its
 * input in a reader that fills the caller's whole buffer.
 */
package javax.microedition.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * CORE: HTTP + Socket.
 */
public class Connector {
    /**
     * Access mode flags; READ_WRITE (3) is the bitwise union of READ (1) and WRITE (2).
     */
    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int READ_WRITE = 3;

    /**
     * Only static factory methods are offered, so no instance is ever created.
     */
    private Connector() {
    }

    public static Connection open(String name) throws IOException {
        return open(name, READ_WRITE, false);
    }

    public static Connection open(String name, int mode) throws IOException {
        return open(name, mode, false);
    }

    public static Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (name == null) throw new IllegalArgumentException();
        int params = name.indexOf(';');
        String url = params >= 0 ? name.substring(0, params) : name;

        if (url.startsWith("socket://")) {
            String host = url.substring("socket://".length());
            // lastIndexOf splits at the final colon, so everything before the last ':' is the
            // host.
            int colon = host.lastIndexOf(':');
            if (colon <= 0) throw new IllegalArgumentException(name);
            String h = host.substring(0, colon);
            int p = Integer.parseInt(host.substring(colon + 1));
            Socket s = new Socket();
            // The connect attempt waits at most 15000 ms. No read timeout is set, so later reads
            // can block indefinitely.
            s.connect(new InetSocketAddress(h, p), 15000);
            // Every socket opened here starts with Nagle's algorithm off and keepalive on.
            s.setTcpNoDelay(true);
            s.setKeepAlive(true);
            return new KetNoiSocket(s);
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            return new KetNoiHttp(name);
        }

        throw new ConnectionNotFoundException(name);
    }

    /**
     * The cast throws ClassCastException if the opened connection is not an InputConnection.
     */
    public static InputStream openInputStream(String name) throws IOException {
        return ((InputConnection) open(name, READ)).openInputStream();
    }

    public static DataInputStream openDataInputStream(String name) throws IOException {
        return new DataInputStream(openInputStream(name));
    }

    public static OutputStream openOutputStream(String name) throws IOException {
        return ((OutputConnection) open(name, WRITE)).openOutputStream();
    }

    public static DataOutputStream openDataOutputStream(String name) throws IOException {
        return new DataOutputStream(openOutputStream(name));
    }

    /**
     * Adapts a connected java.net.Socket to SocketConnection. All option and address calls read
     * from or write to that socket directly.
     */
    static final class KetNoiSocket implements SocketConnection {
        private final Socket socket;
        private InputStream vao;

        KetNoiSocket(Socket socket) {
            this.socket = socket;
        }

        // 0 = DELAY, 1 = LINGER, 2 = KEEPALIVE, 3 = RCVBUF, 4 = SNDBUF
        @Override
        public void setSocketOption(byte option, int value) throws IOException {
            // Option 0 is inverted: a value of 0 turns TCP_NODELAY on, and any other value turns
            // it off. For linger, a positive value means linger that many seconds, and 0 or less
            // disables it. An unknown code throws IllegalArgumentException.
            switch (option) {
                case 0:
                    socket.setTcpNoDelay(value == 0);
                    return;
                case 1:
                    socket.setSoLinger(value > 0, value);
                    return;
                case 2:
                    socket.setKeepAlive(value != 0);
                    return;
                case 3:
                    socket.setReceiveBufferSize(value);
                    return;
                case 4:
                    socket.setSendBufferSize(value);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public int getSocketOption(byte option) throws IOException {
            // Mirrors setSocketOption, so option 0 reads 0 while TCP_NODELAY is on.
            // Socket.getSoLinger returns -1 when linger is disabled.
            switch (option) {
                case 0:
                    return socket.getTcpNoDelay() ? 0 : 1;
                case 1:
                    return socket.getSoLinger();
                case 2:
                    return socket.getKeepAlive() ? 1 : 0;
                case 3:
                    return socket.getReceiveBufferSize();
                case 4:
                    return socket.getSendBufferSize();
                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public String getLocalAddress() {
            return socket.getLocalAddress().getHostAddress();
        }

        @Override
        public int getLocalPort() {
            return socket.getLocalPort();
        }

        @Override
        public String getAddress() {
            return socket.getInetAddress().getHostAddress();
        }

        @Override
        public int getPort() {
            return socket.getPort();
        }

        /**
         * Synchronized so that two threads making the first call concurrently still share one
         * 8192-byte buffered stream. Creating a second buffer would strand any bytes the first one
         * had already read ahead.
         */
        private synchronized InputStream vao() throws IOException {
            if (vao == null) vao = new BufferedInputStream(socket.getInputStream(), 8192);
            return vao;
        }

        @Override
        public InputStream openInputStream() throws IOException {
            return vao();
        }

        @Override
        public DataInputStream openDataInputStream() throws IOException {
            // Each call adds a new DataInputStream, but every one reads through the same shared
            // buffer.
            return new DataInputStream(vao());
        }

        @Override
        public OutputStream openOutputStream() throws IOException {
            // Output is not buffered here, so each write goes straight to the socket's stream.
            return socket.getOutputStream();
        }

        @Override
        public DataOutputStream openDataOutputStream() throws IOException {
            return new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void close() throws IOException {
            // Closing the socket also closes both of its streams.
            socket.close();
        }
    }

    /**
     * Wraps one HttpURLConnection. The request is only sent when a call first needs the response,
     * such as the response code, a header or the input stream, so the method and request
     * properties must be set before that point.
     */
    static final class KetNoiHttp implements HttpConnection {
        private final HttpURLConnection conn;
        private final String url;

        KetNoiHttp(String url) throws IOException {
            this.url = url;
            this.conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
        }

        @Override
        public String getURL() {
            return url;
        }

        @Override
        public String getProtocol() {
            return conn.getURL().getProtocol();
        }

        @Override
        public String getHost() {
            return conn.getURL().getHost();
        }

        @Override
        public String getFile() {
            // Returns only the path, without the query or the reference.
            return conn.getURL().getPath();
        }

        @Override
        public String getRef() {
            return conn.getURL().getRef();
        }

        @Override
        public String getQuery() {
            return conn.getURL().getQuery();
        }

        @Override
        public int getPort() {
            int port = conn.getURL().getPort();
            return port < 0 ? conn.getURL().getDefaultPort() : port;
        }

        @Override
        public String getRequestMethod() {
            return conn.getRequestMethod();
        }

        @Override
        public void setRequestMethod(String method) throws IOException {
            conn.setRequestMethod(method);
            // Only POST turns on request output. Other methods leave the output setting as it was.
            if ("POST".equals(method)) conn.setDoOutput(true);
        }

        @Override
        public String getRequestProperty(String key) {
            return conn.getRequestProperty(key);
        }

        @Override
        public void setRequestProperty(String key, String value) {
            conn.setRequestProperty(key, value);
        }

        @Override
        public int getResponseCode() throws IOException {
            return conn.getResponseCode();
        }

        @Override
        public String getResponseMessage() throws IOException {
            return conn.getResponseMessage();
        }

        @Override
        public long getExpiration() {
            return conn.getExpiration();
        }

        @Override
        public long getDate() {
            return conn.getDate();
        }

        @Override
        public long getLastModified() {
            return conn.getLastModified();
        }

        @Override
        public String getHeaderField(String name) {
            return conn.getHeaderField(name);
        }

        @Override
        public int getHeaderFieldInt(String name, int def) {
            return conn.getHeaderFieldInt(name, def);
        }

        @Override
        public long getHeaderFieldDate(String name, long def) {
            return conn.getHeaderFieldDate(name, def);
        }

        @Override
        public String getHeaderField(int n) {
            return conn.getHeaderField(n);
        }

        @Override
        public String getHeaderFieldKey(int n) {
            return conn.getHeaderFieldKey(n);
        }

        @Override
        public String getType() {
            return conn.getContentType();
        }

        @Override
        public String getEncoding() {
            return conn.getContentEncoding();
        }

        @Override
        public long getLength() {
            // The value is -1 when the length is unknown.
            return conn.getContentLength();
        }

        @Override
        public InputStream openInputStream() throws IOException {
            // Each call wraps a new DocDu around the connection's response stream.
            return new DocDu(conn.getInputStream());
        }

        @Override
        public DataInputStream openDataInputStream() throws IOException {
            return new DataInputStream(openInputStream());
        }

        @Override
        public OutputStream openOutputStream() throws IOException {
            // Output has to be enabled before the connection is made, because HttpURLConnection
            // refuses the change once it is connected.
            conn.setDoOutput(true);
            return conn.getOutputStream();
        }

        @Override
        public DataOutputStream openDataOutputStream() throws IOException {
            return new DataOutputStream(openOutputStream());
        }

        @Override
        public void close() {
            conn.disconnect();
        }
    }

    /**
     * Đọc cho đủ len byte, chỉ dừng sớm khi hết luồng.
     */
    static final class DocDu extends FilterInputStream {
        DocDu(InputStream in) {
            super(in);
        }

        /**
         * Keeps reading until len bytes have arrived. If the stream ends part-way, the count read
         * so far is returned, and -1 only when nothing was read. For example, with len 100, chunks
         * of 60 then 40 return 100, while 60 then end of stream returns 60. A len of 0 returns 0
         * without reading. read(byte[]) is routed through this method.
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int tong = 0;
            while (tong < len) {
                int n = in.read(b, off + tong, len - tong);
                if (n < 0) return tong == 0 ? -1 : tong;
                tong += n;
            }
            return tong;
        }
    }
}
