package game.model;

import java.util.Hashtable;

/**
 * Definition of one equipment item kind; Res keeps one array of these per char class.
 */
public class ItemTemplate {
    /**
     * Attribute id (decimal string) to its NameAttributeItem.
     */
    public static Hashtable ALL_NAME_ATTRIBUTE_ITEM = new Hashtable();
    /**
     * This is a plain holder: every field stays 0 or null until the reader fills it.
     */
    public short id;
    public String name;
    public int type;
    public short style;
    public byte colorItem;
    public short idIcon;
    public int level;
    public int gender;
    public int clazz;
    public int price;
    public int plus;
    public int ndayLoan;
    public short[] attb;
}
