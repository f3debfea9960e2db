package game.model;

/**
 * One animal or pet the player owns, as listed by the pet manager.
 */
public class AnimalInfo {

    /**
     * This is a plain holder: every field stays 0 or null until the reader fills it.
     */
    public short id;
    public byte idImg, idPaint, level, typePet;
    public String name, info;
    public long timeStart;
    public int totalTimeCon;
    public int typeAnimal;
}
