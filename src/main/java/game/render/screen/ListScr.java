package game.render.screen;

import java.util.Vector;

/**
 * Holds the friend list (elements are Char) that the message handler fills and ManDoi shows.
 */
public class ListScr {

	private static ListScr me;

	public Vector freindList = new Vector();

	/**
	 * One shared instance, created on the first call.
	 */
	public static ListScr gI() {
		if (me == null)
			me = new ListScr();
		return me;
	}
}
