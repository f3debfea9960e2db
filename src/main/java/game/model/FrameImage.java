/*
 * Holds one image laid out as a vertical strip of equal frames and draws any one of them by index.
 * One constructor derives the frame count from the image height, while the other takes the sizes
 * from an effect key and the count from the caller.
 */
package game.model;

import game.render.Res;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameImage {
	public Image imgFrame;
	public short frameWidth, frameHeight, nFrame;

	public FrameImage(Image Img, int frameWidth, int FrameHeight) {
		this.imgFrame = Img;
		this.frameWidth = (short) frameWidth;
		this.frameHeight = (short) FrameHeight;
		// Integer division drops any partial frame at the bottom; for example, a height of 100
		// with frames of 24 gives 4. A frame height of 0 throws ArithmeticException.
		this.nFrame = (short) (imgFrame.getHeight() / FrameHeight);
	}
	public FrameImage(int key,int nframe){
		imgFrame=Res.getImageEffect(key);
		frameWidth=(short)Effect.getWidth(key);
		frameHeight=(short)Effect.getHeight(key);
		nFrame=(short)nframe;
	}
	public static FrameImage init(String path,int width,int height){
		return new FrameImage(FilePack.getImg(path),width,height);
	}

	public void drawFrame(int index, int x, int y, int trans, int anchor,
			Graphics g) {
		// An image left null, which is possible through the key constructor, makes drawing do
		// nothing.
		if (imgFrame == null)
			return;
		// The index is not checked against nFrame.
		g.drawRegion(imgFrame, 0, index * frameHeight, frameWidth, frameHeight,
				trans, x, y, anchor);
	}
}
