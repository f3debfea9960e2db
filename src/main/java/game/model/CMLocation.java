package game.model;

/**
 * A map-change cell's target: the map id and the two bytes the map file stores with it.
 */
public class CMLocation {
    public short idMap;
    public int x, y;

    /**
     * The values are stored as given, with no scaling.
     */
    public CMLocation(short idMap, int x, int y) {
        this.idMap = idMap;
        this.x = x;
        this.y = y;
    }
}
