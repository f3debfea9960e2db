package game.model;

/**
 * A starter line on the create-character screen, with the look a new character of it starts in.
 */
public class CharClassInfo {
    public String name;
    public short headID, bodyID, legID;
    public int weaponType;
    public int weaponImageID;

    /**
     * gender, title, region and element are labels only. Head, body and leg styles are the class
     * id, so both genders of a line share one look.
     */
    public CharClassInfo(byte clazz, String name, String gender, String title, String region,
            String element, int weaponType, int weaponImageID) {
        this.name = name;
        // One value fills all three fields, so a class id must also be a valid head, body and leg
        // style.
        this.headID = this.bodyID = this.legID = clazz;
        this.weaponType = weaponType;
        this.weaponImageID = weaponImageID;
    }
}
