/*
 * Abstract base for every object drawn on the game map, holding shared public state such as
 * position, size, category, clan and party ids and a buff list. Subclasses must supply paint and
 * setPosTo, and override whichever of the many default methods apply to them; the defaults return
 * fixed values such as 0, false or -1, or do nothing. update keeps the optional chat popup
 * positioned above the actor and drops it once it reports it has run out, and paintName draws it,
 * so update should run before paintName each frame.
 */
package game.model;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {

   public int nhipTruoc;
    public short centerX;
    public short centerY;
    public short tDelay;
    public boolean beStune;
    public long timeBeStune;
    /**
     * Category codes stored in catagory; the values are not contiguous, with CAT_ITEM_QUEST at 14
     * and CAT_EXPLOTION at 126.
     */
    public static final byte CAT_PLAYER = 0;
    public static final byte CAT_MONSTER = 1;
    public static final byte CAT_NPC = 2;
    public static final byte CAT_ITEM = 3;
    public static final byte CAT_POTION = 4;
    public static final byte CAT_PARTY = 5;
    public static final byte CAT_GEM_ITEM = 6;
    public static final byte CAT_SPECIAL_ITEM = 7;
    public static final byte CAT_MY_GROUND = 10;
    public static final byte CAT_MY_TREE = 11;
    public static final byte CAT_MY_PET = 12;
    public static final byte CAT_TREE = 13;
    public static final byte CAT_PET_TOOL = 15;
    public static final byte CAT_EXPLOTION = 126;
    public static final byte CAT_ITEM_QUEST = 14;
    public static final int CAT_CAN_NOT_FOCUS = 127;
    public String nameUserTrade = "";
    public String infoGround;
    public byte state;
    public boolean canfocus = true;
    public short poinson;
    public long timeOutPoinson;
    public short width, height;
    public short x, y;
    public short xFirst, yFirst;
    /**
     * ID starts at 32001 until a subclass or caller assigns a real one.
     */
    public short ID = 32001;
    public boolean wantDestroy;
    public byte catagory;
    public short xTruoc, yTruoc;
    public ChatPopup chat;
    public boolean isFocus;
    public short killer;
    public boolean iskiller;
    /**
     * The clan, party, pk and nation fields all start at -1.
     */
    public short idClan = -1;
    public short IDParty = -1;
    public short IDMasterParty = -1;
    public byte pk = -1;
    public byte nationID = -1;
    public byte inCountry = -1;
    public boolean isWearing = false;
    public boolean isMaininfo = false;
    public boolean isDie = false;
    public int timeLive = -1;
    /**
     * Holds CharBuff objects; addBuff keeps at most one entry per buff type for additions made
     * through it.
     */
    public Vector buff = new Vector();
    /**
     * Stamped with the creation time of the actor.
     */
    public long testmove = System.currentTimeMillis();
    public byte typeLimit;
    public boolean die;

    
    /**
     * Removes only the first buff with the same type, then appends the new one at the end. For
     * example, [A type 1, B type 2] plus C type 1 becomes [B, C].
     */
    @SuppressWarnings("unchecked")
	public void addBuff(CharBuff cb){
        for (int i = 0; i < buff.size(); i++) {
            CharBuff b = (CharBuff)buff.elementAt(i);
            if(b.type == cb.type){
                buff.removeElementAt(i);
                break;
            }
        }
        buff.addElement(cb);
    }

    /**
     * The popup sits 10 pixels above the actor's top edge, so with y = 100 and height = 40 it is
     * placed at y = 50. Once setOut returns true, chat is cleared and paintName stops drawing it.
     */
    public void update() {
        if (chat != null) {
            chat.setPos(x, y - height - 10);
            if (chat.setOut()) {
                chat = null;
            }
        }
    }

    /**
     * Shifts the origin so the actor's own x, y lands at dx, dy before painting. The translation
     * is not undone here, so the Graphics origin stays shifted after return.
     */
    public void paintCorner(Graphics g, int dx, int dy) {
        g.translate(-x + dx, -y + dy);
        paint(g);
    }

    /**
     * Each subclass draws itself here.
     */
    public abstract void paint(Graphics g);

    public void paintActive(Graphics g, int dx, int dy) {
    }

    /**
     * The base version draws only the chat popup, and only while update has not cleared it.
     */
    public void paintName(Graphics g) {
        if (chat != null) {
            chat.paint(g);
        }
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isDropItem() {
        return false;
    }

    public int getNpcType() {
        return 0;
    }

    public short getOwnerID() {
        return 0;
    }

    public boolean isPlayer() {
        return false;
    }

    public boolean isMonster() {
        return false;
    }

    public boolean isNPC() {
        return false;
    }

    /**
     * Fallback label built from the category code and ID.
     */
    public String getDisplayName() {
        return "Actor C=" + catagory + " ID=" + ID;
    }

    /**
     * Each subclass decides how to move to the given coordinates.
     */
    public abstract void setPosTo(short x, short y);

    public boolean isMainchar() {
        return false;
    }

    public int getIdThanThu() {
        return -1;
    }

    public void setState(int type) {
    }

    public byte getState() {
        return 0;
    }

    /**
     * Unlike getX and getY, the lowercase getx and gety return 0 unless overridden.
     */
    public short gety() {
        return 0;
    }

    public short getx() {

        return 0;
    }

    public short getDir() {

        return 0;
    }

    public void setIdThanThu(int ID) {

    }

    public short getSpeed() {
        return 0;
    }

    public short getyHorse() {

        return 0;
    }

    public void actorDie() {

    }

    public boolean allwayPaint() {
        return false;
    }

    public int getHp() {
        return 0;
    }

    /**
     * The default NPC type is 32000, not 0.
     */
    public int getTypeNpc() {
        return 32000;
    }

    public int getLV() {
        return 0;
    }

    public boolean isItemCanGet() {
        return false;
    }

    public boolean ispetTool() {
        return false;
    }

    public void setNewMonster(int type) {
    }

    public void dead() {
    }

    public boolean isMineral() {
        return false;
    }

    public void petAttack(Vector listTarget, byte typeAttack,
            short IDskill, int[] damge, int[] targetType) {
    }

    public String getCharName() {
        return "";
    }

    public void setByMap(int nameMap) {

    }

    public void setHorse(int id, int type) {

    }

    public void setIdSkill(int s) {

    }

    public void addEffectSkillTime(int idEff, int dx, int dy,
            long timelive, boolean isHorse, boolean isTop, boolean isOwn, int scale, byte waitLoop, byte waitSec) {

    }

    public void addEffbuff(int idEff, int dx, int dy, long timelive) {

    }

    public void setEff(short[] eff, byte[] tick) {

    }

    public void setWeapon(int idWeapon, int typeWeapon, int idImageWeapon) {

    }

    public int getRealHp() {
        return 0;
    }

    public void createBuff(int typeBuff, int select) {

    }

    /**
     * By default no damage is absorbed, so 0 is returned whatever damage is passed.
     */
    public int checkMagicShield(int damge) {
        return 0;
    }

    public void setPartWearing(short hair, short body, short leg) {

    }

    /**
     * Actors are painted unless a subclass returns false.
     */
    public boolean isPaint() {
        return true;
    }

    public void setType(short type) {

    }

    /**
     * -1 is the default result for actors that are not quest NPCs.
     */
    public int isNpcQuest() {
        return -1;
    }

    public boolean isNpcChar() {
        return false;
    }

    public void setHP(int percentHP) {

    }
}
