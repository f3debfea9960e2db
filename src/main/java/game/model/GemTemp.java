package game.model;

/**
 * Template of a gem or special (shop) item; Res.gemTemplate and Res.shopTemplate hold these.
 * type picks what the forging screens do with it.
 */
public class GemTemp {
    /**
     * Values of type. A type of 0 or above 7 matches none of these.
     */
    public static final int TYPE_ADD_NEW_ATTRIBUTE = 1;
    public static final int TYPE_LOCK_ANIMAL = 2;
    public static final int TYPE_LOCK_ITEM = 3;
    public static final int TYPE_IMBUE = 4;
    public static final int TYPE_BOT = 5;
    public static final int TYPE_DA_TIEN_GIAI = 6;
    public static final int TYPE_TU_BINH = 7;
    public short id;
    public String name;
    public String decript;
    public short idImage;
    public long price;
    public int type;
    public int typeMoney;
    public int shopType;
    public int typeEp;
    public boolean isSell;
    public boolean luongKhoa;
    /**
     * Units asked for when the template is sent in a buy request.
     */
    public short number;
}
