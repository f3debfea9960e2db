/*
 * Holds one clan's details as public fields, with no logic, so each reader and writer sets or
 * reads them directly.
 */
package game.model;

public class ClanInfo {
    public short id;
    public String name;
    public String status;
    public String master;
    public int level;
    public long money;
    public int members;
    public int dedicationPoint;
    public int xp;
    public String date;
    public int nationID;
    public boolean dissolved;
    public String strDissolved;
}
