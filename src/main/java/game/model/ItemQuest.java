/*
 * Quest drop drawn from static tables indexed by item_template_id; it can always be picked up.
 */
package game.model;

import game.render.screen.GameData;

import javax.microedition.lcdui.Graphics;

public class ItemQuest
  extends Dropable
{
  public static String[] NAME_ITEM = { "" };
  public static byte[] ICON_IMG = new byte[1];
  
  public void paint(Graphics g)
  {
    // Icon id is 8000 plus the table entry, drawn deltaH pixels above y.
    GameData.paintIcon(g, (short)(8000 + ICON_IMG[this.item_template_id]), this.x, this.y - this.deltaH);
  }
  
  public String getDisplayName()
  {
    return NAME_ITEM[this.item_template_id];
  }
  
  public boolean isItemCanGet()
  {
    return true;
  }
}
