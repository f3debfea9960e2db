/*
 * Plain data holder with four public int arrays; the constructor leaves them null.
 */
package game.model;

public class PidgeotBayTemplate {
	public int[] mapID;
	public int[] x;
	public int[] y;
	public int[] price;

	public PidgeotBayTemplate() {		
	}
}
