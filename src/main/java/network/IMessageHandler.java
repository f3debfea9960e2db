/*
 * Receives incoming messages and connect, failure and disconnect events as callbacks.
 */
package network;

public interface IMessageHandler {
    void onMessage(Message message);
    void onConnectOK();
    void onConnectionFail();
    void onDisconnected();
}
