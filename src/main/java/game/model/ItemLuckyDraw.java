/*
 * Lucky-draw prize entry: paint draws its icon by category, and getDecript falls back to the name.
 */
package game.model;

import game.render.Res;
import game.render.screen.GameData;

import javax.microedition.lcdui.Graphics;

public class ItemLuckyDraw
{
  public byte cat;
  public int id;
  public String name;
  public String[] decript;
  public byte isSelect = 1;
  
  public void paint(Graphics g, int x, int y)
  {
    try
    {
      // Category 6 draws a gem, 3 an item icon, 4 a potion and 12 icon 7500 + id; other categories
      // draw nothing. A failed lookup is caught and the category and id are printed.
      switch (this.cat)
      {
      case 6: 
        Res.paintGemKhoa(g, Res.getGemByID((short)this.id).idImage, x, y);
        break;
      case 3: 
        GameData.paintIcon(g, Res.getItem(0, this.id).idIcon, x, y);
        break;
      case 4: 
        Res.paintPotion(g, MainChar.listPotion[this.id].index, x, y, 3);
        break;
      case 12: 
        GameData.paintIcon(g, (short)(7500 + this.id), x, y);
      }
    }
    catch (Exception ex)
    {
      Cout.println(new StringBuffer(String.valueOf(this.cat)).append(" ::::ASD ").append(this.id).toString());
    }
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String[] getDecript()
  {
    // With no description, the name alone comes back as a one-line array.
    if (this.decript == null) {
      return new String[] { this.name };
    }
    return this.decript;
  }
}
