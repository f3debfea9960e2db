package game.model;

/**
 * Plain data holder; the one-argument constructor sets only realID.
 */
public class RealID {
    public short ID;
    public short number;

    public int price;
    public RealID() {}

    public RealID(short realID) {
        this.realID = realID;
    }
	public short realID;
}
