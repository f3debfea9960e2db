package game.model;

/**
 * Holds a quest template's id and two text fields.
 */
public class QuestTemplate {
   
    public int id;
    public String tile;
    public String info;
}
