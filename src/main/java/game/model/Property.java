package game.model;

/**
 * One stat update for the character: key is "hp", "mp", "bp" or "sp".
 */
public class Property {

    public String key;
    /**
     * The new amount for the stat named by key.
     */
    public int value;
}
