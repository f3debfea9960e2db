/*
 * A connection that sends messages to a host and port and reports to a handler.
 */
package network;

public interface ISession {
    boolean isConnected();
    void connect(String host, String port);
    void sendMessage(Message message);
    void close();
    void setHandler(IMessageHandler handler);
}
