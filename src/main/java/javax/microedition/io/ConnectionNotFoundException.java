/*
 * IOException subtype that only passes its message on to IOException.
 */
package javax.microedition.io;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {
    public ConnectionNotFoundException(String s) {
        super(s);
    }
}
