/*
 * Content connection that adds HTTP details: the parts of the URL, the request method and headers,
 * and the response code, message and headers, which are readable by name or by position.
 */
package javax.microedition.io;

import java.io.IOException;

public interface HttpConnection extends ContentConnection {
    String getURL();

    String getProtocol();

    String getHost();

    String getFile();

    String getRef();

    String getQuery();

    int getPort();

    String getRequestMethod();

    void setRequestMethod(String method) throws IOException;

    String getRequestProperty(String key);

    void setRequestProperty(String key, String value);

    int getResponseCode() throws IOException;

    String getResponseMessage() throws IOException;

    long getExpiration();

    long getDate();

    long getLastModified();

    String getHeaderField(String name);

    /**
     * Returns def when the named header is absent or is not a number.
     */
    int getHeaderFieldInt(String name, int def);

    long getHeaderFieldDate(String name, long def);

    String getHeaderField(int n);

    String getHeaderFieldKey(int n);
}
