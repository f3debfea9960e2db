/*
 * Draws a marker made of a shadow, a bobbing arrow and a name label, unless NhanTheGioi.cua
 * handles it. Positions are pulled inside the view while the marker is near its edge.
 */
package game.model;

import game.pokemon.NhanTheGioi;
import game.render.Res;
import game.render.screen.Font;
import game.render.screen.GameScr;

import javax.microedition.lcdui.Graphics;

public class PopupName extends Tree {
	public static FrameImage imgArrow;

	public byte num;
	public String name;
	public byte iPrivate;

	public PopupName(String name, int x, int y) {
		super(x, y, 0);
		this.iPrivate = 0;
		this.x = (short) x;
		this.y = (short) y;
		this.name = name;
		// A random phase from 0 to 7 makes markers bob out of step. paint cycles num through 0..7,
		// and num / 2 gives a 0 to 3 px bob.
		this.num = (byte) Res.rnd(8);
	}

	@Override
	public void paint(Graphics g) {
		String name = this.name;
		if (++num >= 8)
			num = 0;
		g.drawImage(Res.imgShadow, x, y, 3);
		int width = Font.normalFontColor.getWidth(name);
		int arrowDrawX = kep(x, 9);
		int textDrawX = kep(x, width / 2 + 2);
		if (imgArrow != null) {
			imgArrow.drawFrame(0, arrowDrawX, y - 10 + num / 2, 0, 33, g);
		}
		// Nếu hiển thị cổng thì không vẽ tên nữa
		if (NhanTheGioi.cua(this, name, x, y - 14)) {
			return;
		}
		Font.normalFontColor.drawString(g, name, textDrawX, y - 32 + num / 2, 2);
	}

	// kẹp x vào trong màn hình khi x ở gần vùng nhìn thấy
	static int kep(int x, int padding) {
		int viewLeft = GameScr.cmx;
		int viewRight = viewLeft + GameScr.gsw;
		if (x < viewLeft - padding || x > viewRight + padding) {
			return x;
		}
		int minX = viewLeft + padding;
		int maxX = viewRight - padding;
		return Math.max(minX, Math.min(maxX, x));
	}

	@Override
	public void update() {

	}
}
