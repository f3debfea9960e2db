/*
 * Decodes a binary effect description and draws its frames. The constructor reads a stream in a
 * fixed order: a table of source rectangles, frames made of positioned parts, a sequence, and four
 * length-prefixed animations. getAnim and getFrame reach those animations through indexAction.
 * paint draws one frame's parts from an image the caller supplies. A parsing error is printed, and
 * the fields keep whatever was read before it.
 */
package effect;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DataEffect {
  /**
   * Maps an action code to one of the four animations; codes 5 to 8 all reuse animation 1, e.g.
   * code 6 gives indexAction[6] = 1.
   */
  public static byte[] indexAction = {0, 0, 1, 2, 3, 1, 1, 1, 1};

  public Vector listFrame = new Vector();

  public Vector listAnima = new Vector();

  public SmallImage smallImage[];

  public byte[] sequence;

  public DataEffect(byte[] data) {
    try {
      DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
      byte nSmallImg = is.readByte();
      smallImage = new SmallImage[nSmallImg];
      // Each rectangle is five unsigned bytes, so every value lies in 0 to 255.
      for (int i = 0; i < nSmallImg; i++)
        smallImage[i] = new SmallImage(is.readUnsignedByte(), is.readUnsignedByte(),
            is.readUnsignedByte(), is.readUnsignedByte(), is.readUnsignedByte());
      short nFrame = is.readShort();
      for (int i = 0; i < nFrame; i++) {
        byte nPartFrame = is.readByte();
        Vector listPartFrame = new Vector();
        for (int j = 0; j < nPartFrame; j++)
          listPartFrame.addElement(new PartFrame(is.readShort(), is.readShort(), is.readByte()));
        listFrame.addElement(new FrameEff(listPartFrame));
      }
      short nSequence = is.readShort();
      sequence = new byte[nSequence];
      for (int j = 0; j < nSequence; j++)
        sequence[j] = (byte) is.readShort();

      // two unused bytes
      is.readByte();
      is.readByte();
      byte[] tmpFrame;
      Animation anima;
      // Each animation is a signed length byte followed by that many values.
      tmpFrame = new byte[is.readByte()];
      is.read(tmpFrame);
      anima = new Animation(tmpFrame);
      listAnima.addElement(anima);

      tmpFrame = new byte[is.readByte()];
      is.read(tmpFrame);
      anima = new Animation(tmpFrame);
      listAnima.addElement(anima);

      tmpFrame = new byte[is.readByte()];
      is.read(tmpFrame);
      anima = new Animation(tmpFrame);
      listAnima.addElement(anima);

      tmpFrame = new byte[is.readByte()];
      is.read(tmpFrame);
      anima = new Animation(tmpFrame);
      listAnima.addElement(anima);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Animation getAnim(int AC) {
    return (Animation) listAnima.elementAt(indexAction[AC]);
  }

  /**
   * Past the animation's end this returns 0, e.g. faceFrame 5 of a 4-entry animation.
   */
  public int getFrame(int faceFrame, int AC) {
    Animation anima = (Animation) listAnima.elementAt(indexAction[AC]);
    if (faceFrame < anima.frame.length)
      return anima.frame[faceFrame];
    else
      return 0;
  }

  public void paint(Graphics g, int f, int x, int y, int flip, Image imgEff) {
    if (imgEff == null)
      return;
    FrameEff frame = (FrameEff) listFrame.elementAt(f);
    for (int i = 0; i < frame.listPart.size(); i++) {
      try {
        PartFrame part = (PartFrame) frame.listPart.elementAt(i);
        SmallImage small = smallImage[part.idSmallImg];
        int dx = part.dx;
        // Mirroring reflects each part around x: a part at dx = 3, width 10, spans 3..13 and moves
        // to -13, spanning -13..-3.
        if (flip == Sprite.TRANS_MIRROR) dx = -dx - small.w;
        g.drawRegion(imgEff, small.x, small.y, small.w, small.h, flip, x + dx, y + part.dy, 0);
      } catch (Exception e) {
        e.printStackTrace();
        // A failing part ends the whole paint, so the frame's later parts are not drawn.
        return;
      }
    }
  }
}
