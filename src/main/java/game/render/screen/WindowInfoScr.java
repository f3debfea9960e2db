package game.render.screen;

import game.pokemon.ManCuaHang;

import java.util.Vector;

/**
 * State of the old item/buy window: the items waiting to be bought, the class chosen for a
 * purchase and the crafting option. The window itself is the special shop (ManCuaHang).
 */
public class WindowInfoScr {

	private static WindowInfoScr me;

	/** Items (ItemInInventory) chosen but not bought yet. */
	public Vector readyBuy = new Vector();
	/** Class sent with a purchase, or -1 for the item's own class. */
	public int idClass = -1;
	public static byte optionCreateItem;
	private byte[] gioiHan;

	/**
	 * Created on the first call and shared by every later call.
	 */
	public static WindowInfoScr gI() {
		if (me == null)
			me = new WindowInfoScr();
		return me;
	}

	/** Starts a new purchase; data are the shop limits passed on to the shop. */
	public void setInfo(int type, boolean coMua, byte[] data) {
		gioiHan = data;
		// Any earlier selection is cleared, so each purchase starts empty and with the item's own
		// class.
		readyBuy.removeAllElements();
		idClass = -1;
	}

	public void switchToMe() {
		// Passes the limits from the last setInfo; this is null if setInfo was never called.
		ManCuaHang.mo(ManCuaHang.DAC_BIET, gioiHan);
	}

	/**
	 * Only the ASCII digits '0' to '9' count.
	 */
	public static boolean isDegit(char c) {
		return c >= '0' && c <= '9';
	}
}
