/*
 * Holds a set of images and, when built from the file pack, a table of sprite regions. One
 * constructor reads the image and region table from the current FilePack; another decodes several
 * images from one byte array. paint cuts region pos out of the first image and draws it centered,
 * shifted by the region's offset. Load errors are printed and leave the fields as far as loading
 * got.
 */
package game.model;

import game.render.Res;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageObj
{
  /**
   * Starts with one empty slot; getImage and paint read from it by index.
   */
  private Image[] img;
  public byte[] index;
  public byte[] x0;
  public byte[] y0;
  public byte[] w;
  public byte[] h;
  public short[] dx;
  public short[] dy;
  
  public ImageObj()
  {
    this.img = new Image[1];
  }
  
  public void paint(Graphics g, int xS, int yS, int pos, int TRANS, int plus_x, int plus_y)
  {
    // Anchor 3 is HCENTER | VCENTER, so the region is centered on its point; a plus_x or plus_y of
    // -1 mirrors the offset, so dx 6 gives xS - 6.
    g.drawRegion(this.img[0], this.x0[pos], this.y0[pos], this.w[pos], this.h[pos], TRANS, xS + this.dx[pos] * plus_x, yS + this.dy[pos] * plus_y, 3);
  }
  
  public ImageObj(int idres, int playerID)
  {
    this.img = new Image[1];
    try
    {
      // The image is built from the file named by the player id plus "_h", together with the
      // shared "data" file.
      byte[] tempArrayByte = FilePack.hienTai().loadFile(new StringBuffer(String.valueOf(playerID)).append("_h").toString());
      this.img[0] = Res.createImgByHeader(tempArrayByte, FilePack.hienTai().loadFile("data"));
      tempArrayByte = FilePack.hienTai().loadFile("pos");
      ByteArrayInputStream bais = new ByteArrayInputStream(tempArrayByte);
      DataInputStream dis = new DataInputStream(bais);
      
      // The "pos" file starts with a slot count byte, then seven signed bytes per slot; dx and dy
      // are read as bytes, so offsets stay in -128..127.
      byte slot = dis.readByte();
      this.index = new byte[slot];
      this.x0 = new byte[slot];
      this.y0 = new byte[slot];
      this.w = new byte[slot];
      this.h = new byte[slot];
      this.dx = new short[slot];
      this.dy = new short[slot];
      for (int i = 0; i < slot; i++)
      {
        this.index[i] = dis.readByte();
        this.x0[i] = dis.readByte();
        this.y0[i] = dis.readByte();
        this.w[i] = dis.readByte();
        this.h[i] = dis.readByte();
        this.dx[i] = dis.readByte();
        this.dy[i] = dis.readByte();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public Image getImage(int idres)
  {
    if (this.img == null) {
      return null;
    }
    return this.img[idres];
  }
  
  public ImageObj(byte[] data)
  {
    this.img = new Image[1];
    try
    {
      DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
      // Layout is a count byte, then for each image a two-byte length followed by that many image
      // bytes.
      this.img = new Image[input.readByte()];
      for (int i = 0; i < this.img.length; i++)
      {
        int sizeImg = input.readShort();
        byte[] byteImg = new byte[sizeImg];
        input.read(byteImg);
        this.img[i] = Image.createImage(byteImg, 0, byteImg.length);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public void initImage(int num)
  {
    // Replaces the array with num empty slots; earlier images are dropped.
    this.img = new Image[num];
  }
}
