package game.model;

/**
 * One member of the player's party.
 */
public class PartyInfo {
    public short id;
    public String name;
    /**
     * lv and clazz come from single bytes of message 50.
     */
    public int lv;
    public byte clazz;
}
