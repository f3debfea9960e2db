/*
 * Stream connection that also reports its content type, encoding and length.
 */
package javax.microedition.io;

public interface ContentConnection extends StreamConnection {
    String getType();

    String getEncoding();

    long getLength();
}
