package game.model;

/**
 * Details of one monster sent by the server after a monster info request.
 */
public class MonsterInfo {

    /**
     * Current and maximum hit points, as the server sent them.
     */
    public int hp, maxhp;
    public byte level, he;
}
