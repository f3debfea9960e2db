package game.model;

import game.pokemon.TrangChieu;
import game.render.screen.RMS;

import java.util.Vector;

/**
 * The local player's character, with the player-only bags, quick-slot pages and trade lists.
 */
public class MainChar extends Char {

    /**
     * Gem stacks (GemTemplate), locked gem stacks, gems put up for imbuing (RealID) and shop
     * items.
     */
    public static Vector gemItem = new Vector();
    /**
     * These are static, so they are shared by every MainChar and survive replacing the character.
     */
    public static Vector gemItemKhoa = new Vector();
    public static Vector gemitemImbue = new Vector();
    public static Vector shopItem = new Vector();
    /**
     * Count of each quest item.
     */
    public static short[] itemQuest;
    public static Potion[] listPotion;
    /**
     * Quick-slot pages of five slots each; null until loadQuickSlot().
     */
    public static QuickSlot[][] quickSlot;

    /**
     * Items offered and received in the open trade.
     */
    public Vector tItems = new Vector();
    public Vector rItems = new Vector();
    /**
     * Days left on the character, and its last level, as shown in character select.
     */
    public int day;
    public int lastLv;
    public byte limItemBag;
    /**
     * Path being walked (DuongDi tokens), null when none.
     */
    public short[] posTransRoad;

    public boolean isMainchar() {
        // Always true for the local player's character.
        return true;
    }

    /**
     * Level progress, e.g. lvpercent 456 (parts per thousand) gives "45.6%".
     */
    public String getPercent() {
        return lvpercent / 10 + "." + lvpercent % 10 + "%";
    }

    /**
     * Makes the empty quick-slot pages, then fills them from the saved layout and any layout the
     * server sent meanwhile.
     */
    public void loadQuickSlot() {
        // This rebuilds every page, dropping slots filled earlier; there are TrangChieu.TOI_DA
        // pages.
        quickSlot = new QuickSlot[TrangChieu.TOI_DA][5];
        for (int i = 0; i < quickSlot.length; i++) {
            for (int j = 0; j < quickSlot[i].length; j++) {
                quickSlot[i][j] = new QuickSlot();
            }
        }
        // The pages must exist before these fill them. The server layout is applied last, so it
        // overrides the saved one.
        RMS.loadQuickSlot();
        TrangChieu.apDung();
    }
}
