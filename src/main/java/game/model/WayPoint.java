/*
 * A map-exit marker. When clazz is 0 it paints an animated two-row sprite; otherwise update emits
 * particles around it while it is on screen, and paint moves them upward and drops them. With
 * isWayPoint set, update clears the hi or low effect list when type differs from the current map.
 * On the matching map, it sends doWayPoint once and shows ChangScr when the main character comes
 * within 17 pixels.
 */
package game.model;

import game.networklogic.GameService;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;
import game.render.screen.ChangScr;
import game.render.screen.GameScr;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WayPoint extends Effect {
	private static int[] color = { 0xe4fbfb, 0xb0f8f8, 0x79fbfb, 0x3dfbfb, 0xf9fe7a, 0xfe8c7a };
	private int index = 0;
	Vector list = new Vector();
	public byte clazz = 0;
	boolean isJoin = false;
	boolean isWayPoint;

	public WayPoint(int xx, int yy, short type, byte clazz, boolean isWayPoint) {
		this.isWayPoint = isWayPoint;
		x = xx;
		y = yy;
		this.type = type;
		this.clazz = clazz;
		isJoin = false;
	}

	public void update() {
		Position eff;
		int rndAngle;
		if (type != 0 && clazz != 0) {
			if ((x + 20 > GameScr.cmx && x - 20 < GameScr.cmx + Canvas.w) && (y > GameScr.cmy && y < GameScr.cmy + Canvas.h)) {
				int valueX = 0;
				int valueY = 0;
				for (int i = 0; i < 2; i++) {
					rndAngle = Res.rnd(360);

					// Two particles per update are placed on a circle of radius 18 after shifting
					// the product right by 10 bits.
					valueX = (Util.cos(Util.fixangle(rndAngle)) * 18) >> 10;
					valueY = -(Util.sin(Util.fixangle(rndAngle)) * 18) >> 10;
					// Subtracting a third of valueY flattens the ring vertically, so valueY=-18
					// becomes -12. The third argument ranges from 15 to 34.
					eff = new Position(x + valueX, y + valueY + -(valueY / 3), (byte) (Res.rnd(20) + 15));
					// dir values 5 and 15 select the two highlight colours in paint.
					eff.dir = (byte) Res.rnd(20);
					list.addElement(eff);
				}
			}
		}
		if (isWayPoint) {
			if (type != Canvas.gameScr.map) {
				if (clazz == 1) {
					EffectManager.hiEffects.removeAllElements();
				} else if (clazz == 0) {
					EffectManager.lowEffects.removeAllElements();
				}

			} else {
				if (!isJoin) {
					// isJoin limits the server request and screen switch to a single trigger.
					if (Util.distance(x, y, Canvas.gameScr.mainChar.x, Canvas.gameScr.mainChar.y) < 17) {
						GameService.gI().doWayPoint(x, y, type);
						Canvas.gameScr.focusedActor = null;

						ChangScr.gI().switchToMe();
						isJoin = true;
					}
				}
			}
		}
	}

	public void paintEff(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		Position eff;
		if ((x + 20 > GameScr.cmx && x - 20 < GameScr.cmx + Canvas.w) && (y > GameScr.cmy && y - 40 < GameScr.cmy + Canvas.h)) {
			if (clazz == 0) {
				// index/6 gives row 0 for paints 0-5 and row 1 for paints 6-11, so each frame
				// lasts six paints. Anchor 3 centres the sprite on (x, y).
				g.drawRegion(Res.getWayPoint(), 0, ((index / 6) * 24), 39, 24, 0, x, y, 3);
				index++;
				if (index >= 12) {
					index = 0;
				}
			} else {
				for (int i = 0; i < list.size(); i++) {
					eff = (Position) list.elementAt(i);
					if (eff.dir == 5) {
						g.setColor(color[4]);
					} else if (eff.dir == 15) {
						g.setColor(color[5]);
					} else {
						// follow/10 picks a colour that shifts as follow counts down, e.g. 34
						// gives entry 3.
						g.setColor(color[eff.follow / 10]);
					}
					// The bar height is follow/3+1, so each particle shrinks while it rises 2
					// pixels per paint.
					g.fillRect(eff.x, eff.y - (eff.follow / 3 + 1), 1, eff.follow / 3 + 1);

					eff.y -= 2;
					eff.follow--;
					if (eff.follow < 0) {
						list.removeElementAt(i);
					}
				}
			}
		}
	}

}
