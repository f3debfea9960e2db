/*
 * Decodes an effect whose animations depend on both an action and a vertical facing, and draws its
 * frames. setDataType1 reads source rectangles, then frames whose parts are split into two lists
 * by an onTop byte, then a sequence, then eight animations. While reading, it records the first
 * rectangle's width and the largest part offset, and getWith and getHeight return them. paint
 * draws a frame's parts in the order the frame supplies, trimming each source region to the image
 * and letting a per-part flip byte invert the mirroring.
 */
package effect;

import game.render.Canvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DataEffectPokemonHuyenThoai {

  /**
   * Row is the vertical facing (PokemonHuyenThoai.huongY), column the action code; rows 0 and 1
   * select animations 0..3 and 4..7 of the eight read.
   */
  public static byte[][] indexAction = {
      {0, 0, 1, 2, 3, 1, 1, 1, 1, 1, 1, 1, 1},
      {4, 4, 5, 6, 7, 5, 5, 5, 5, 5, 5, 5, 5}};

  public Vector listFrame = new Vector();

  public Vector listAnima = new Vector();

  public SmallImage smallImage[];

  public byte[] sequence;

  /**
   * Largest absolute part dy across every frame, set while decoding.
   */
  private short FrameHeight;

  /**
   * Width of the first source rectangle.
   */
  private short FrameWith;
  private short idimg;

  public String name = "";

  public DataEffectPokemonHuyenThoai(byte[] data) {
    setDataType1(data);
  }

  /**
   * Records id in idimg before decoding data.
   */
  public DataEffectPokemonHuyenThoai(byte[] data, int id) {
    idimg = (short) id;
    setDataType1(data);
  }

  /**
   * Layout follows DataEffect with three differences: each part has two extra bytes, flip and
   * onTop. No spare bytes precede the animations. Eight animations are read instead of four.
   */
  public void setDataType1(byte data[]) {
    try {
      DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
      byte nSmallImg = is.readByte();
      smallImage = new SmallImage[nSmallImg];
      for (int i = 0; i < nSmallImg; i++)
        smallImage[i] = new SmallImage(is.readUnsignedByte(), is.readUnsignedByte(),
            is.readUnsignedByte(), is.readUnsignedByte(), is.readUnsignedByte());
      int nFrame = is.readShort();
      int maxHFrame = 0;
      for (int i = 0; i < nFrame; i++) {
        byte nPartFrame = is.readByte();
        Vector listPartPaint0 = new Vector();
        Vector listPartPaint1 = new Vector();
        for (int j = 0; j < nPartFrame; j++) {
          PartFrame partFrame = new PartFrame(is.readShort(), is.readShort(), is.readByte());
          partFrame.flip = is.readByte();
          partFrame.onTop = is.readByte();
          // Parts with onTop 0 go to the first list and all others to the second, each keeping
          // stream order.
          if (partFrame.onTop == 0) {
            listPartPaint0.addElement(partFrame);
          } else {
            listPartPaint1.addElement(partFrame);
          }
          // For example, parts with dy -30 and 12 leave maxHFrame at 30.
          if (maxHFrame < Canvas.abs(partFrame.dy)) maxHFrame = Canvas.abs(partFrame.dy);
        }
        listFrame.addElement(new FrameEff(listPartPaint0, listPartPaint1));
      }
      FrameWith = smallImage[0].w;
      FrameHeight = (short) maxHFrame;
      short nSequence = is.readShort();
      sequence = new byte[nSequence];
      for (int j = 0; j < nSequence; j++)
        sequence[j] = (byte) is.readShort();

      byte[] tmpFrame;
      Animation anima;
      // Animations 0..3 serve facing row 0 and 4..7 serve row 1 of indexAction.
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

  public Animation getAnim(int action, int facing) {
    return (Animation) listAnima.elementAt(indexAction[facing][action]);
  }

  public int getFrame(int faceFrame, int action, int facing) {
    // Facing selects the row and action the column, e.g. action 2, facing 1 gives animation 5.
    Animation anima = (Animation) listAnima.elementAt(indexAction[facing][action]);
    if (faceFrame < anima.frame.length)
      return anima.frame[faceFrame];
    else
      return 0;
  }

  public void paintType2(Graphics g, int x, int y, int idImg, int i) {


  }

  public void paint(Graphics g, int f, int x, int y, int flip, Image imgEff) {
    if (imgEff == null) return;
    FrameEff frame = (FrameEff) listFrame.elementAt(f);
    try {

      // Which parts are drawn, and their order, is whatever getListPartPaint returns for this
      // frame.
      Vector listPartPaint = frame.getListPartPaint();
      for (int i = 0; i < listPartPaint.size(); i++) {

        PartFrame part = (PartFrame) listPartPaint.elementAt(i);
        SmallImage small = smallImage[part.idSmallImg];
        int dx = part.dx;
        int w = small.w;
        int h = small.h;
        short x0 = small.x;
        short y0 = small.y;
        // keep the source region inside the image
        if (x0 > imgEff.getWidth()) x0 = 0;
        if (y0 > imgEff.getHeight()) y0 = 0;
        if (x0 + w > imgEff.getWidth()) w = imgEff.getWidth() - x0;
        if (y0 + h > imgEff.getHeight()) h = imgEff.getHeight() - y0;

        // The offset uses the trimmed width, so a cut part mirrors by the width actually drawn.
        if (flip == Sprite.TRANS_MIRROR) dx = -dx - w;
        // A part with flip 1 is drawn opposite to the requested orientation: mirrored when the
        // effect is not, and unmirrored when it is. Its position still follows the effect's flip.
        if (part.flip != 1) {
          g.drawRegion(imgEff, x0, y0, w, h, flip, x + dx, y + part.dy, 0);
        } else {
          g.drawRegion(imgEff, x0, y0, w, h, flip == Sprite.TRANS_MIRROR ? Sprite.TRANS_NONE
              : Sprite.TRANS_MIRROR, x + dx, y + part.dy, 0);
        }
      }

    } catch (Exception e) {
      // Any failure skips the remaining parts; printing name tells which effect's data failed.
      System.out.println("loi dataeff: " + name);
      e.printStackTrace();
    }
  }

  public short getWith() {
    return FrameWith;
  }

  public short getHeight() {
    return FrameHeight;
  }
}
