/*
 * TreeInfo holds one tree image with its signed draw offset (dx, dy) and four unsigned start/end
 * bytes. These are filled either from a server packet in onImage or from the bundled t6 resource
 * in loadData. getImage asks GameService for the image when it is still missing, and paint draws
 * only once the image exists.
 */
package game.model;

import game.networklogic.GameService;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class TreeInfo {
	public short id;
	public Image imgTree;
	public int startx, starty, endx, endy;
	public int dx, dy;
	public int w, h;
	long timeGetImage;

	public TreeInfo() {
	}

	/**
	 * The packet is a short length and the image bytes, then a short length and a data block of
	 * two signed offset bytes followed by four unsigned bytes.
	 */
	public void onImage(byte[] arrByte, int id_) {
		try {
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(arrByte));

			short lenImg = is.readShort();
			byte[] arrByteImg = new byte[lenImg];
			is.read(arrByteImg, 0, lenImg);

			imgTree = Image.createImage(arrByteImg, 0, lenImg);

			short lenData = is.readShort();
			byte[] arrByteData = new byte[lenData];
			is.read(arrByteData, 0, lenData);
			DataInputStream isData = new DataInputStream(new ByteArrayInputStream(arrByteData));

			dx = isData.readByte();
			dy = isData.readByte();
			startx = isData.readUnsignedByte();
			starty = isData.readUnsignedByte();
			endx = isData.readUnsignedByte();
			endy = isData.readUnsignedByte();

			w = imgTree.getWidth();
			h = imgTree.getHeight();

			is.close();
			isData.close();
		} catch (Exception e) {
			Cout.println("ERROR TREE INFO");
			System.out.println("LOI LOAD CAY TRONG TREEINFO " + id_);
			// A null image makes getImage request the image again later.
			imgTree = null;
			e.printStackTrace();
		}
	}

	public Image getImage() {
		long time = System.currentTimeMillis();
		// timeGetImage is updated on every call, so a request goes out only when the image is null
		// and more than 180000 ms have passed since the previous call. The first call qualifies
		// because the field starts at 0.
		if ((time - timeGetImage) > 180000 && imgTree == null) {
			GameService.gI().getTreeImage(id, 0, 0);
		}

		timeGetImage = time;
		return imgTree;
	}

	public int getHeight() {
		return (imgTree != null) ? imgTree.getHeight() : 0;
	}

	public int getWidth() {
		return (imgTree != null) ? imgTree.getWidth() : 0;
	}

	public void paint(Graphics g, int x, int y) {
		// Anchor 0 is treated as top-left by MIDP Graphics.
		if (getImage() != null)
			g.drawImage(imgTree, x, y, 0);
	}

	public void loadData() {
		try {
			this.imgTree = Image.createImage("/t6.png");
			InputStream is = MIDlet.moTaiNguyen("t6");
			DataInputStream isData = new DataInputStream(is);

			// The resource stores the offsets as unsigned bytes, so values above 127 are folded to
			// negatives, e.g. 250 becomes -6. This matches the signed readByte in onImage.
			this.dx = isData.readUnsignedByte();
			this.dy = isData.readUnsignedByte();
			if (this.dx > 127)
				this.dx -= 256;
			if (this.dy > 127)
				this.dy -= 256;
			this.startx = isData.readUnsignedByte();
			this.starty = isData.readUnsignedByte();
			this.endx = isData.readUnsignedByte();
			this.endy = isData.readUnsignedByte();
			this.w = imgTree.getWidth();
			this.h = imgTree.getHeight();
		} catch (Exception e) {
		}
	}
}
