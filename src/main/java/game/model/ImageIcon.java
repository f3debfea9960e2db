/*
 * Holds one icon image with its frame index, load flag and timing fields.
 */
package game.model;

import javax.microedition.lcdui.Image;

public class ImageIcon
{
  public byte indexFrame = 0;
  public long timeGetBack;
  public int timeRemove;
  public short id;
  public Image img;
  public boolean isLoad;
}
