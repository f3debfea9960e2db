package game.model;

/**
 * A point; follow is a life counter and dir a style index where the point is a particle.
 */
public class Position {

    public int x, y;
    public byte dir;
    public int follow;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * follow is widened from a byte, so it starts between -128 and 127.
     */
    public Position(int x, int y, byte follow) {
        this(x, y);
        this.follow = follow;
    }
}
