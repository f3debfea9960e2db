/*
 * Base with empty update, key and paint hooks for overriding.
 */
package game.model;

import javax.microedition.lcdui.Graphics;

public class Layer
{
  public void update() {}
  
  public void keyPress(int keyCode) {}
  
  public void paint(Graphics g, int x, int y) {}
}
