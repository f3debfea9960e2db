/*
 * Media playback contract: realize, prefetch and start may fail with MediaException, while stop,
 * deallocate and close do not declare it. State, media time, duration, content type, looping and
 * listeners are read or set through the same object.
 */
package javax.microedition.media;

public interface Player extends Controllable {
    int STARTED = 400;

    void realize() throws MediaException;

    void prefetch() throws MediaException;

    void start() throws MediaException;

    void stop();

    void deallocate();

    void close();

    long setMediaTime(long now);

    long getMediaTime();

    int getState();

    long getDuration();

    String getContentType();

    void setLoopCount(int count);

    void addPlayerListener(PlayerListener playerListener);

    void removePlayerListener(PlayerListener playerListener);
}
