package game.model;

import java.util.Vector;

/**
 * The server shop being browsed: its items (ItemInInventory), list type, title and action verb.
 */
public class ShopNew {
    private static ShopNew me;
    public static String nameshop;
    public static String text;
    public Vector ItemShopNew = new Vector();
    public short typeshop;

    /**
     * One shared instance, made on first use. nameshop and text are static, so they are shared as
     * well.
     */
    public static ShopNew gI() {
        return me == null ? me = new ShopNew() : me;
    }
}
