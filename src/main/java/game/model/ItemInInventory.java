/*
 * Holds one inventory item's fields and turns them into multi-line description text and an icon
 * drawing for the game's item screens. The description builders look up the ItemTemplate through
 * Res by charClazz and idTemplate. They then append header, requirement, attribute and
 * element-activation lines, wrapping long text through setTemp, which starts every line with a
 * one-character code. The static getAllItem-style filters scan the shared Char.inventory vector
 * and classify entries with the type predicates at the bottom. paint draws a rarity frame, the
 * icon and upgrade marks, and advances the per-item count field on every call.
 */
package game.model;

import game.pokemon.BangTrangBi;
import game.pokemon.HopChiTiet;
import game.pokemon.KieuO;
import game.pokemon.TienTe;
import game.pokemon.TrangBiThem;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.CreateCharScr;
import game.render.screen.Font;
import game.render.screen.GameData;
import game.render.screen.WindowInfoScr;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An item is read as template-backed equipment when catagory is 3 (the default) and as a potion
 * when catagory is 4 and isShopItem is set; other catagory values make the description methods
 * return an empty string.
 */
public class ItemInInventory {

    /**
     * Rows are indexed by template type 0 to 12 and give the two slot names that must share the
     * element to activate it; only row 8 has four names, and indexes 2 and 3 are read only in the
     * viTriVe branch for type 8.
     */
    private static String[][] groupKick = {
        {"Quần", "Nhẫn dưới"}, // 0
        {"Ngọc", "Găng"}, // 1
        {"Áo", "Dây chuyền"}, // 2
        {"Áo", "Dây chuyền"}, // 3
        {"Áo", "Dây chuyền"}, // 4
        {"Áo", "Dây chuyền"}, // 5
        {"Áo", "Dây chuyền"}, // 6
        {"Áo", "Dây chuyền"}, // 7
        {"Nón", "Đồ cầm tay", "Phiến đá hệ", "Găng"}, // 8
        {"Nhẫn dưới", "Quần"}, // 9
        {"Nón", "Đồ cầm tay"}, // 10
        {"Giày", "Nhẫn trên"}, // 11
        {"Giày", "Nhẫn trên"}, // 12
    };

    /**
     * One-entry rows indexed directly by heItem when building the "để kích hệ" line, so heItem
     * must be 0 to 4 there.
     */
    private static String[][] kickHe = {
        {"Thép"}, // 0
        {"Nước"}, // 1
        {"Cỏ"}, // 2
        {"Lửa"}, // 3
        {"Đất"}, // 4
    };

    /**
     * Indexed by template type minus 14, so rows 0 to 4 line up with the animal armor types 14 to
     * 18 accepted by isAnimalArmor.
     */
    private static String[][] groupKickAnimal = {
        {"Nón"}, // 14
        {"Bàn đạp"}, // 15
        {"Vòng chân"}, // 16
        {"Yên cương"}, // 17
        {"Giáp"}, // 18
    };
    /**
     * Ten names whose positions match the ten columns of attribShowedForType and the first ten
     * values of the attribute array read in getTemplateDescription.
     */
    public static final String[] attrName = {"Tấn công", "Phòng thủ", "Né tránh", "Chính xác", "Chí mạng", "HP", "Phòng thủ đặc biệt", "Mã hình 1", "Mã hình 2", "Đánh dấu thời trang"};
    // which attrName entries are shown, per item type
    public static boolean[][] attribShowedForType = {
        {
            false, true, true, true, false, false, true, false, false, false
        }, // 0
        { // 1
            false, true, true, true, false, false, true, false, false, false
        }, { // 2
            false, true, true, true, false, false, true, false, false, false
        }, { // 3
            true, false, false, true, true, false, false, false, false, false
        }, { // 4
            true, false, false, true, true, false, false, false, false, false
        }, { // 5
            true, false, false, true, true, false, false, false, false, false
        }, { // 6
            true, false, false, true, true, false, false, false, false, false
        }, { // 7
            true, false, false, true, true, false, false, false, false, false
        }, { // 8
            true, false, false, true, false, false, false, false, false, false
        }, { // 9
            true, false, false, false, true, false, false, false, false, false
        }, { // 10
            false, true, true, false, false, false, true, false, false, false
        },
        { // 11
            false, true, false, true, true, false, true, false, false, false
        }, { // 12
            false, false, false, true, true, true, false, false, false, false
        }, { // 13
            true, false, false, false, false, false, false, false, false, false
        },
        { // 14
            false, true, false, false, false, false, true, false, false, false
        },
        { // 15
            true, false, false, true, false, false, false, false, false, false
        },
        { // 16
            false, true, false, false, false, false, true, false, false, false
        },
        { // 17
            true, false, false, false, true, false, false, false, false, false
        },
        { // 18
            false, true, false, false, false, false, true, false, false, false
        },
        { // 19
            false, true, false, false, false, false, true, false, false, false
        },};

    /**
     * Indexed by clazz for armor-type items (types 0 to 2); the sixth, empty entry is never
     * selected by a non-negative clazz below 5.
     */
    static String[] na = {"Giáp nhẹ", "Giáp nặng", "Giáp vải", "Giáp nặng", "Giáp nhẹ", ""};
    static String[] nameNguHanh = {"Giảm st vật: ", "Giảm st ma: ", "Tăng tc: ", "Bỏ qua pt: ", "Phản st: ", "Bỏ qua tc ma", "Bỏ qua tc vật"};
    /**
     * Indexed by hangItem; entry 0 is empty, so rank 0 adds only a space to the title, and the
     * default -1 is skipped by the callers' hangItem > -1 check.
     */
    static String[] nameHangItem = {"", "hạng 1", "hạng 2", "hạng 3", "hạng 4", "hạng 5"};
    /**
     * Indexed by heItem in the item title; its order differs from kickHe, and each table is read
     * only by its own line of text.
     */
    static String[] he = {"hệ Nước", "hệ Cỏ", "hệ Lửa", "hệ Đất", "hệ Thép"};
    /**
     * Indexed by magic_physic; the default 2 selects the empty entry, so the title then gains only
     * a trailing space.
     */
    static String[] magic = {"đặc biệt", "vật lý", ""};
    public short itemID;
    public byte totalKham;
    public byte numKham;
    public byte viTriVe;
    public byte kindItemInventory = 0;

    /**
     * True when the seller name stored on this item equals the name of the current player's main
     * character.
     */
    public boolean isMyItem() {
        return nameCharSell.equals(Canvas.gameScr.mainChar.name);
    }

    /**
     * Resolves the template from the class and template id; every description and filter method
     * depends on this pair being valid in Res.
     */
    public ItemTemplate getTemplate() {
        return Res.getItem(charClazz, idTemplate);
    }
    public long timeEnd;
    public static byte typeItemBuy = 2;
    public int dayUse;
    public long lastTime;
    public byte[] newAtb;
    public byte[] addMoreLevelSkill = new byte[15];
    public byte[] lockAtb;
    public String nameCharBet;
    public int prizeBet;
    public String nameCharSell;
    public int prizeFix;
    public String nameCharSeal = "";
    public byte catagory = 3;
    public byte isItemDrop = 0;
    public short idTemplate;
    public byte heItem = -1;
    public byte beKicked = 0;
    public byte hangItem = -1;
    public byte magic_physic = 2; // 0: đặc biệt, 1: vật lý
    public short itemOldID;
    public short plusTemplate;
    public short mDurable;
    public byte maxNgoc;
    public byte potionType;
    public short[] property;
    public short[] itemAttribute = new short[10];
    public short durable, level = -1;
    public short number;
    public boolean isSelling = false;
    public boolean isShopItem = false;
    public int prize = 0;
    public int lock = 0;
    public byte clazz = -1;
    public short[] attCreate = null;
    public boolean isEnoughData = false;
    public boolean isTrade = false;
    public Vector allAttribute = new Vector();
    public byte charClazz;
    public byte colorName;
    public short[] otherAtt = null;
    /**
     * Animation phase for the border drawn by paint when plusTemplate is above 12; it starts at a
     * value from Res.rnd(68) and wraps within 0 to 68.
     */
    int count = Res.rnd(68);

    /**
     * Returns three display strings: the name with the numeric colorName as its leading code and
     * any "+N" suffix, the selling price and the bid price. All three stay empty unless catagory
     * is 3.
     */
    public String getName()[] {
        String names[] = new String[3];
        names[0] = "";
        names[1] = "";
        names[2] = "";
        if (catagory == 3) {
            ItemTemplate item = Res.getItem(charClazz, idTemplate);
            String pct = plusTemplate > 0 ? " +" + plusTemplate : "";
            pct += " " + magic[magic_physic];
            names[0] = colorName + item.name + (plusTemplate > 0 ? " +" + plusTemplate : "");
            names[1] = "Giá bán: " + prize + " xu";
            names[2] = "Giá đặt: " + prizeBet + " xu";
        }
        return names;
    }

    /**
     * Builds the same equipment text as getDescription, without price, seal-name casing or extra
     * description lines, and appends a difference marker after each attribute that t also carries.
     * For an attribute with the same ID, "~1" plus the gap is added when t's value is higher and
     * "~0" plus the gap when this item's is higher. For example, own 20 against t's 25 appends
     * "~15", own 30 against 25 appends "~05", and equal values add nothing.
     */
    public String compareItem(ItemInInventory t) {
        ItemTemplate it = null;
        if (catagory == 3) {
            it = Res.getItem(charClazz, idTemplate);
            String s1;
            // Clothing-model templates (attb[9] equal to 1) skip the equipment header and show
            // only the four percentage and HP/MP bonuses from the template.
            if (!isModelClothe(it.attb[9])) {
                String pct = plusTemplate > 0 ? " +" + plusTemplate : "";
                pct += " " + magic[magic_physic];
                if (hangItem > -1) {
                    pct += " " + nameHangItem[hangItem];
                }
                if (heItem > -1) {
                    pct += " " + he[heItem];
                }

                s1 = setTemp(it.name + pct, colorName + "");
                if (BangTrangBi.tenLoai(it.type) != null) {
                    s1 += "\n0Loại: " + BangTrangBi.tenLoai(it.type);
                }
                if (!nameCharSeal.equals("")) {
                    s1 += "\n0" + nameCharSeal.toUpperCase() + " tạo";
                }
                if (lock == 1) {
                    s1 += "\nĐã khoá";
                }

                // The armor-class line is shown for types 0 to 2 only; type 13 and animal armor
                // are excluded before na is indexed by clazz.
                if (isArmor(it.type) && it.type != 13 && !isAnimalArmor(it.type)) {
                    s1 += "\n" + na[clazz];
                }

                if (clazz != -1 && it.type != 13 && it.type != 19 && !isAnimalArmor(it.type)) {
                    s1 += "\n" + Res.nameClazz[clazz];
                }

                if (it.level != -1) {
                    s1 += "\nYêu cầu lv: " + level;
                }
                s1 += "\nĐộ bền: " + durable;

                for (byte i = 0; i < allAttribute.size(); i++) {
                    InfoAttributeItem att = (InfoAttributeItem) allAttribute.elementAt(i);
                    String s = att.getName(clazz) + att.getValue() + (att.isPercent() ? "%" : "");
                    s1 += setTemp(s, att.getColorPaint(beKicked == 1) + "");
                    // Every attribute of t is scanned for each own attribute, so a duplicated ID
                    // in t appends one marker per match.
                    for (int j = 0; j < t.allAttribute.size(); j++) {
                        InfoAttributeItem att2 = (InfoAttributeItem) t.allAttribute.elementAt(j);
                        if (att2.getID() == att.getID()) {
                            if (att2.getValueAtt() > att.getValueAtt()) {
                                s1 += "~1" + (att2.getValueAtt() - att.getValueAtt());
                            } else if (att2.getValueAtt() < att.getValueAtt()) {
                                s1 += "~0" + (att.getValueAtt() - att2.getValueAtt());
                            }
                        }
                    }
                }

                // Activation hints apply to ranks 1 to 4 on character equipment below type 13.
                // Type 8 picks its slot pair by viTriVe: 1 uses row entries 0 and 1, anything else
                // uses entries 2 and 3.
                if (hangItem > 0 && hangItem < 5 && it.type != 13 && it.type < 13) {
                    if (it.type != 8) {
                        s1 += setTemp("cần " + groupKick[it.type][0] + " hoặc " + groupKick[it.type][1] + " hệ " + kickHe[heItem][0] + " để kích hệ", "0");
                    } else if (viTriVe == 1) {
                        s1 += setTemp("Nhẫn trên cần " + groupKick[it.type][0] + " hoặc " + groupKick[it.type][1] + " hệ " + kickHe[heItem][0] + " để kích hệ", "0");
                    } else {
                        s1 += setTemp("Nhẫn dưới cần " + groupKick[it.type][2] + " hoặc " + groupKick[it.type][3] + " hệ " + kickHe[heItem][0] + " để kích hệ", "0");
                    }
                }
                // Animal armor gets a single-slot hint from groupKickAnimal, indexed by type minus
                // 14.
                if (hangItem > 0 && hangItem < 5 && isAnimalArmor(it.type)) {
                    s1 += setTemp("cần " + groupKickAnimal[it.type - 14][0] + " hệ " + kickHe[heItem][0] + " để kích hệ", "0");
                }
            } else {
                s1 = it.name;
                s1 += "\nTấn công tăng: " + it.attb[0] + "%";
                s1 += "\nThủ tăng: " + it.attb[1] + "%";
                s1 += "\nHP tăng: " + it.attb[2];
                s1 += "\nMP tăng: " + it.attb[3];
            }

            if (dayUse != 0) {
                // Minutes remaining are dayUse minus the whole minutes elapsed since lastTime, and
                // a negative result is raised to 1. For example, dayUse 125 with 0 minutes elapsed
                // prints "2h 5p", dayUse 120 prints "2h " only, and exactly 0 prints neither part.
                long timeleft = dayUse - ((System.currentTimeMillis() - lastTime) / 60000);
                if (timeleft < 0) {
                    timeleft = 1;
                }
                s1 += setTemp("\nThời gian còn lại: " + (timeleft / 60 > 0 ? timeleft / 60 + "h " : "") + (timeleft % 60 > 0 ? timeleft % 60 + "p" : ""), "0");

            }
            // A positive timeEnd marks an auction listing and appends the seller, daySell, the bid
            // price, the bidder or "----" when nameCharBet is empty, and the countdown from
            // getTimeSell.
            if (timeEnd > 0) {
                s1 += setTemp(nameCharSell, "0")
                        + setTemp(daySell, "0")
                        + setTemp("Đấu giá: " + prizeBet + " xu", "0")
                        + setTemp(nameCharBet.equals("") ? "----" : nameCharBet + " đang đặt giá", "0")
                        + setTemp(getTimeSell(), "0");
            }
            return s1;
        }
        return "";
    }

    /**
     * Main tooltip text for an owned item. It matches compareItem but prints the seal name in
     * lowercase, also shows a price and appends TrangBiThem.moTa(itemID). showPriceResale only
     * matters when the item is not being sold.
     */
    public String getDescription(boolean showPriceResale) {
        ItemTemplate it = null;
        if (catagory == 3) {
            it = Res.getItem(charClazz, idTemplate);
            String s1;

            if (!isModelClothe(it.attb[9])) {
                String pct = plusTemplate > 0 ? " +" + plusTemplate : "";
                pct += " " + magic[magic_physic];
                if (hangItem > -1) {
                    pct += " " + nameHangItem[hangItem];
                }
                if (heItem > -1) {
                    pct += " " + he[heItem];
                }

                s1 = setTemp(it.name + pct, colorName + "");
                if (BangTrangBi.tenLoai(it.type) != null) {
                    s1 += "\n0Loại: " + BangTrangBi.tenLoai(it.type);
                }
                if (!nameCharSeal.equals("")) {
                    // A seal name containing a hyphen is shown as is; any other is followed by "
                    // tạo".
                    s1 += "\n0" + nameCharSeal.toLowerCase() + (nameCharSeal.indexOf("-") > -1 ? "" : " tạo");
                }
                if (lock == 1) {
                    s1 += "\nĐã khoá";
                }

                if (isArmor(it.type) && it.type != 13 && !isAnimalArmor(it.type)) {
                    s1 += "\n" + na[clazz];
                }

                if (clazz != -1 && it.type != 13 && it.type != 19 && !isAnimalArmor(it.type)) {
                    s1 += "\n" + Res.nameClazz[clazz];
                }
                if (isSelling) {
                    s1 += "\nGiá bán: " + TienTe.chu(0, prize);
                } else if (showPriceResale) {
                    // The resale price is a fifth of the template price plus 1000 per upgrade
                    // level. For example, price 10000 at +3 gives 2000 + 3000 = 5000.
                    s1 += "\nGiá bán lại: " + TienTe.chu(0, it.price / 5 + plusTemplate * 1000);
                }

                if (it.level != -1) {
                    s1 += "\nYêu cầu lv: " + level;
                }
                s1 += "\nĐộ bền: " + durable;

                for (byte i = 0; i < allAttribute.size(); i++) {
                    InfoAttributeItem att = (InfoAttributeItem) allAttribute.elementAt(i);
                    String s = att.getName(clazz) + att.getValue() + (att.isPercent() ? "%" : "");
                    s1 += setTemp(s, att.getColorPaint(beKicked == 1) + "");
                }

                if (hangItem > 0 && hangItem < 5 && it.type != 13 && it.type < 13) {
                    if (it.type != 8) {
                        s1 += setTemp("cần " + groupKick[it.type][0] + " hoặc " + groupKick[it.type][1] + " hệ " + kickHe[heItem][0] + " để kích hệ", "0");
                    } else if (viTriVe == 1) {
                        s1 += setTemp("Nhẫn trên cần " + groupKick[it.type][0] + " hoặc " + groupKick[it.type][1] + " hệ " + kickHe[heItem][0] + " để kích hệ", "0");
                    } else {
                        s1 += setTemp("Nhẫn dưới cần " + groupKick[it.type][2] + " hoặc " + groupKick[it.type][3] + " hệ " + kickHe[heItem][0] + " để kích hệ", "0");
                    }
                }
                if (hangItem > 0 && hangItem < 5 && isAnimalArmor(it.type)) {
                    s1 += setTemp("cần " + groupKickAnimal[it.type - 14][0] + " hệ " + kickHe[heItem][0] + " để kích hệ", "0");
                }
            } else {
                // Clothing models here list the sealing name and the instance attributes instead
                // of the template percentages used by compareItem.
                s1 = it.name;
                if (!nameCharSeal.equals("")) {
                    s1 += "\n0" + nameCharSeal.toLowerCase() + (nameCharSeal.indexOf("-") > -1 ? "" : " tạo");
                }

                for (byte i = 0; i < allAttribute.size(); i++) {
                    InfoAttributeItem att = (InfoAttributeItem) allAttribute.elementAt(i);
                    String s = att.getName(clazz) + att.getValue() + (att.isPercent() ? "%" : "");
                    s1 += setTemp(s, att.getColorPaint(beKicked == 1) + "");
                }
            }

            s1 += TrangBiThem.moTa(itemID);

            if (dayUse != 0) {
                long timeleft = dayUse - ((System.currentTimeMillis() - lastTime) / 60000);
                if (timeleft < 0) {
                    timeleft = 1;
                }
                s1 += setTemp("\nThời gian còn lại: " + (timeleft / 60 > 0 ? timeleft / 60 + "h " : "") + (timeleft % 60 > 0 ? timeleft % 60 + "p" : ""), "0");
            }

            if (timeEnd > 0) {

                s1 += setTemp(nameCharSell, "0")
                        + setTemp(daySell, "0")
                        + setTemp("Đấu giá: " + prizeBet + " xu", "0")
                        + setTemp(nameCharBet.equals("") ? "----" : nameCharBet + " đang đặt giá", "0")
                        + setTemp(getTimeSell(), "0");
            }
            return s1;
        }
        return "";
    }

    /**
     * Wraps text to 95 pixels with the border font and starts each wrapped line with "\n" followed
     * by s. s is the line code used throughout this class: colorName, an attribute color or "0".
     * Every line after the first is also passed to HopChiTiet.ghiNoi, and a text that splits into
     * no lines returns an empty string.
     */
    public static String setTemp(String text, String s) {
        short widthDesc = 95;
        String[] des = Font.borderFont.splitFontBStrInLine(text, widthDesc);

        String s1 = "";
        for (int i = 0; i < des.length; i++) {
            s1 += "\n" + s + des[i];

            if (i > 0) {
                HopChiTiet.ghiNoi(s + des[i]);
            }
        }
        return s1;
    }

    /**
     * Describes the template rather than the instance, for shop browsing. Template ids 264 to 267
     * show the template's four bonus values. Other equipment lists class, price, requirements and
     * the attribute columns flagged for its type. A catagory 4 shop item lists potion details
     * instead.
     */
    public String getTemplateDescription() {
        String[] armorNames = {"Giáp nhẹ", "Giáp nặng", "Giáp vải", "Giáp nặng", "Giáp nhẹ"};
        String s = "";
        try {
            if (catagory == 3) {
                ItemTemplate item = Res.getItem(charClazz, idTemplate);
                int _template[];
                if (idTemplate >= 264 && idTemplate <= 267) {
                    s += "" + item.name;
                    s += "\nTấn công tăng: " + item.attb[0] + "%";
                    s += "\nThủ tăng: " + item.attb[1] + "%";
                    s += "\nHP tăng: " + item.attb[2];
                    s += "\nMP tăng: " + item.attb[3];
                } else {
                    String pct = plusTemplate > 0 ? "+" + plusTemplate : "";
                    s += "";
                    s += "\n" + item.name + " " + pct;
                    if (BangTrangBi.tenLoai(item.type) != null) {
                        s += "\n0Loại: " + BangTrangBi.tenLoai(item.type);
                    }
                    // Armor-class and class lines here are chosen by template id ranges, not by
                    // the type checks used in getDescription.
                    if ((item.id < 79 || item.id > 137) && item.type != 13 && isArmor(item.type)) {
                        s += "\n" + armorNames[clazz];
                    }
                    if (item.id > 113 && item.id <= 137 && item.type != 13) {
                        s += "\n" + Res.nameClazz[clazz];
                    }

                    // A template with ndayLoan 0 is priced in currency 0 with 1000 added per
                    // upgrade level; a loan template uses currency 1 and adds plusTemplate itself,
                    // so price 50 at +2 shows 52.
                    if (item.ndayLoan == 0) {
                        s +=
                                "\nGiá: " + TienTe.chu(0, item.price + plusTemplate * 1000);
                    } else {
                        s +=
                                "\nGiá: " + TienTe.chu(1, item.price + plusTemplate);
                    }
                    if (level != -1) {
                        s +=
                                "\nYêu cầu lv: " + level;
                    }

                    s +=
                            "\nĐộ bền: " + durable;

                    if (item.clazz != -1 && item.type != 13) {
                        s +=
                                "\nDành cho: " + CreateCharScr.clazz[clazz][CreateCharScr.selectGender].name;
                    }

                    _template = Res.getAttributeItem(charClazz, idTemplate, item.type);
                    // For defensive types (below 2, 10, 11 and animal armor) column 6 is derived
                    // from column 1 before display, writing into the array Res.getAttributeItem
                    // returned. With column 1 at 50, typeItemBuy 0 gives column 6 = 50 and column
                    // 1 = 5; any other typeItemBuy gives column 6 = 5 and leaves column 1 at 50.
                    if (item.type < 2 || item.type == 10 || item.type == 11 || isAnimalArmor(item.type)) {
                        if (typeItemBuy == 0) {
                            _template[6] = _template[1];
                            _template[1] = _template[6] / 10;
                        } else {
                            _template[6] = _template[1] / 10;

                        }
                        // phóng thủ đặc biệt
                    }
                    for (int i = 0; i < 10; i++) {
                        if (attribShowedForType[item.type][i]) {
                            s += "\n" + attrName[i] + ": " + _template[i];
                        }
                    }

                }
                if (item.ndayLoan > 0) {
                    s +=
                            setTemp("\nThời hạn: " + item.ndayLoan + " Phút.", "0");
                }
            }

            if (catagory == 4 && isShopItem) {
                s += MainChar.listPotion[potionType].name;
                s += "\nGiá: " + TienTe.chu(0, Res.potionTemplates[potionType].price);
                if (Res.potionTemplates[potionType].recovered >= 80) {
                    s += "\nTăng " + Res.potionTemplates[potionType].recovered + " " + MainChar.listPotion[potionType].name2;
                } else if (Res.potionTemplates[potionType].recovered == 0) {
                    s += "\nKhăn đeo dùng khi đánh nhau.";
                } else if (Res.potionTemplates[potionType].recovered == -1) {
                    s += "\nDịch chuyển tức thời về làng.";
                }
                // The count already queued for purchase is taken from the last readyBuy entry with
                // the same potion type; matching entries overwrite one another rather than add up.
                int quantity = Canvas.gameScr.mainChar.potions[potionType];
                short a = 0;
                for (int i = 0; i < WindowInfoScr.gI().readyBuy.size(); i++) {
                    ItemInInventory item = (ItemInInventory) WindowInfoScr.gI().readyBuy.elementAt(i);
                    if (item.potionType == potionType) {
                        a = item.number;
                    }
                }
                if (a == 0) {
                    s += "\nĐang có: " + quantity + " cái.";
                } else {
                    s += "\nĐang có: " + quantity + "+" + a + " cái.";
                }
                // The "(tối đa)" note appears once owned plus queued reaches 999. For example, 990
                // owned and 9 queued shows "990+9" and the note.
                if ((quantity + a) >= 999) {
                    s += "\n(tối đa)";
                }
            }

        } catch (Exception e) {
            Cout.println("LOI ROI ");
        }
        return s;
    }

    /**
     * Text for an item listed by a player seller. Unlike getDescription it does not check
     * catagory, always colors attributes with getColorPaint(false) and names the class through
     * CreateCharScr for the currently selected gender.
     */
    public String getInfoItemUserSell() {
        ItemTemplate it = Res.getItem(charClazz, idTemplate);

        String pct = plusTemplate > 0 ? " +" + plusTemplate : "";
        pct += " " + magic[magic_physic];
        if (hangItem > -1) {
            pct += " " + nameHangItem[hangItem];
        }
        if (heItem > -1) {
            pct += " " + he[heItem];
        }

        String s1 = setTemp(it.name + pct, colorName + "");

        if (!nameCharSeal.equals("")) {
            s1 += "\n0" + nameCharSeal.toUpperCase() + " tạo";
        }

        if (level != -1) {
            s1 += "\nYêu cầu lv: " + level;
        }

        s1 += "\nĐộ bền: " + durable;

        if (clazz != -1) {
            s1 += "\nDòng: " + CreateCharScr.clazz[clazz][CreateCharScr.selectGender].name;
        }
        for (byte i = 0; i < allAttribute.size(); i++) {
            InfoAttributeItem att = (InfoAttributeItem) allAttribute.elementAt(i);

            String s = att.getName(clazz) + att.getValue() + (att.isPercent() ? "%" : "");
            s1 += setTemp(s, att.getColorPaint(false) + "");
        }

        if (prize > 0) {
            s1 += "\nGiá bán:\n0" + TienTe.chu(0, prize);
            Cout.println(prize + " GIA BAN " + (Canvas.getMoneys(prize)));
        }
        return s1;
    }

    /**
     * Each getAllItem-style filter returns a new Vector holding references to the matching entries
     * of the shared Char.inventory, in inventory order.
     */
    public static Vector getAllItem(int color) {
        Vector v = new Vector();
        for (int i = 0; i < Char.inventory.size(); i++) {
            ItemInInventory item = ((ItemInInventory) Char.inventory.elementAt(i));
            if (item.colorName == color) {
                v.addElement(item);
            }
        }
        return v;
    }

    public static Vector getAllItem(int color, int color2) {
        Vector v = new Vector();
        for (int i = 0; i < Char.inventory.size(); i++) {
            ItemInInventory item = ((ItemInInventory) Char.inventory.elementAt(i));
            int itemColor = item.colorName;
            if (itemColor == color || itemColor == (color2)) {
                v.addElement(item);
            }
        }
        return v;
    }

    /**
     * Keeps character equipment (type below 13) whose colorName differs from the given value.
     */
    public static Vector getAllItemCharExcepColor(int color) {
        Vector v = new Vector();
        for (int i = 0; i < Char.inventory.size(); i++) {
            ItemInInventory item = ((ItemInInventory) Char.inventory.elementAt(i));
            if (item.colorName != color && isItemChar(item.getTemplate().type)) {
                v.addElement(item);
            }
        }
        return v;
    }

    /**
     * Keeps animal armor matching both the given colorName and rank.
     */
    public static Vector getAllItemAnimal(int dotColor, int hangItem) {
        Vector v = new Vector();
        for (int i = 0; i < Char.inventory.size(); i++) {
            ItemInInventory item = ((ItemInInventory) Char.inventory.elementAt(i));
            if (item.colorName == dotColor && item.hangItem == hangItem && isAnimalArmor(item.getTemplate().type)) {
                v.addElement(item);
            }
        }
        return v;
    }

    /**
     * Sellable means not a clothing model, not locked and without a time limit (dayUse 0).
     */
    public static Vector getAllItemCanSell() {
        Vector v = new Vector();
        for (int i = 0; i < Char.inventory.size(); i++) {
            ItemInInventory item = ((ItemInInventory) Char.inventory.elementAt(i));
            if (!isModelClothe(Res.getItem(item.charClazz, item.idTemplate).attb[9]) && item.lock == 0 && item.dayUse == 0) {
                v.addElement(item);
            }
        }
        return v;
    }

    public static Vector getAllItemChar() {
        Vector v = new Vector();
        for (int i = 0; i < Char.inventory.size(); i++) {
            ItemInInventory item = ((ItemInInventory) Char.inventory.elementAt(i));
            if (isItemChar(Res.getItem(item.charClazz, item.idTemplate).type) && item.dayUse == 0) {
                v.addElement(item);
            }
        }
        return v;
    }

    /**
     * Keeps unlimited character equipment that either is flagged as a drop or has a nonzero
     * colorName.
     */
    public static Vector getAllItemCharDrop() {
        Vector v = new Vector();
        for (int i = 0; i < Char.inventory.size(); i++) {
            ItemInInventory item = ((ItemInInventory) Char.inventory.elementAt(i));
            if (isItemChar(Res.getItem(item.charClazz, item.idTemplate).type) && item.dayUse == 0 && (item.isItemDrop == 1 || item.colorName != 0)) {
                v.addElement(item);
            }
        }
        return v;
    }

    /**
     * Excludes only clothing models and keeps every other inventory entry.
     */
    public static Vector getAllItem() {
        Vector v = new Vector();
        for (int i = 0; i < Char.inventory.size(); i++) {
            ItemInInventory item = ((ItemInInventory) Char.inventory.elementAt(i));
            ItemTemplate it = Res.getItem(item.charClazz, item.idTemplate);
            if (!isModelClothe(it.attb[9])) {
                v.addElement(item);
            }
        }
        return v;
    }

    public void paint(Graphics g, int mX, int mY) {
        ItemTemplate it = getTemplate();
        // A negative rarity from KieuO.mauHiem means no frame; the 18-pixel frame and the icon are
        // both centred on mX, mY.
        int hiem = KieuO.mauHiem(colorName);
        if (hiem >= 0) {
            KieuO.khungHiem(g, mX - 9, mY - 9, 18, hiem);
        }
        GameData.paintIcon(g, it.idIcon, mX, mY);
        if (plusTemplate > 0) {
            KieuO.capCuong(g, mX - 9, mY - 9, plusTemplate);
        }
        // Upgrades above +12 get an animated border whose color comes from color[plusTemplate -
        // 13], so +13 to +15 map to the three entries. count moves 3 per paint and resets once it
        // passes 68; for example, 66 becomes 69 and is then reset to 0.
        if (plusTemplate > 12) {

            Res.paintRectColor(g, mX - 9, mY - 9, 17, 17, count, color[plusTemplate - 13], 0xfc0511);
            count += 3;
            if (count > 68) {
                count = 0;
            }
        }
    }
    public String daySell = "";

    // thiet lap gia tri
    public ItemInInventory() {
        // Allocates the per-item attribute buffers; addMoreLevelSkill and itemAttribute are sized
        // in their field declarations.
        newAtb = new byte[10];
        lockAtb = new byte[3];
    }

    /**
     * Turns the auction end time into text. At or after timeEnd it shows "Hết giờ"; under a minute
     * it shows seconds, so 45000 ms becomes "45 giây"; otherwise it shows whole minutes, so 150000
     * ms becomes "2 phút".
     */
    public String getTimeSell() {
        long timeleft = timeEnd - System.currentTimeMillis();
        if (timeleft <= 0) {
            return "Hết giờ";
        }
        if (timeleft > 0 && timeleft / 60000 == 0) {
            if (timeleft > 0) {
                return "Còn lại: " + (timeleft / 1000) + " giây";
            }
            return "";
        } else if (timeleft > 0) {
            return "Còn lại: " + (timeleft / 60000) + " phút";
        }
        return "";
    }
    /**
     * Border colors for upgrade levels 13, 14 and 15, in that order; paint reads them by
     * plusTemplate minus 13.
     */
    private static int color[] = {0x74FEF3, 0x32E200, 0xFEE600};

    public static boolean isAnimalArmor(int type) {
        return type >= 14 && type <= 18;
    }

    /**
     * Types 0 to 2 count as armor; the callers also rule out types 13 and 14 to 18 before looking
     * up na.
     */
    public static boolean isArmor(int type) {
        return type < 3;
    }

    /**
     * Character equipment is any type below 13, matching the row range of groupKick used for the
     * activation hints.
     */
    public static boolean isItemChar(int type) {
         return type < 13;
    }

    /**
     * Callers pass the template's attb[9] value, not its type; 1 marks a clothing model.
     */
    public static boolean isModelClothe(int type) {
        return type == 1;
    }
    public static boolean isThanThu(int type) {
        return type == 25;
    }

    public short[] getPoint() {
        return null;
    }

}
