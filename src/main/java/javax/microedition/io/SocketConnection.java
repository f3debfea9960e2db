/*
 * Stream connection over a socket, with options set and read by byte code, and both endpoints'
 * addresses and ports.
 */
package javax.microedition.io;

import java.io.IOException;

public interface SocketConnection extends StreamConnection {
    void setSocketOption(byte option, int value) throws IOException;

    int getSocketOption(byte option) throws IOException;

    String getLocalAddress();

    int getLocalPort();

    String getAddress();

    int getPort();
}
