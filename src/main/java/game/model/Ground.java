/*
 * Farm plot actor. The constructor and setInfo copy server data into the fields, and when the tree
 * id is 0 or above they create or reuse a MyTree, placed 16 pixels right and 16 plus addyMytree
 * pixels down, that sits in Canvas.gameScr.actors. update counts the plot's timer down by the
 * system clock and, while the plot is focused and has a tree, formats it into clockInfo. paint
 * draws the plot image chosen by isBuyOk and the tree; when focused, it adds the clock box (while
 * the timer runs and a tree exists) and a bobbing arrow.
 */
package game.model;

import game.render.Canvas;
import game.render.Res;
import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;

public class Ground
  extends Actor
{
  /**
   * Seconds left in the current countdown step, recomputed on every update; as a byte it holds
   * only -128..127.
   */
  byte count;
  /**
   * Text shown in the focus box, rebuilt by update only while the plot is focused and has a tree.
   */
  String clockInfo = "";
  public short idTree = 0;
  /**
   * Whole 60-unit steps left, from the received total divided by 60; once it reaches -1 the clock
   * is hidden.
   */
  public int timeLive = 0;
  /**
   * Clock time when the current countdown step started; update subtracts it from now.
   */
  long currentTime = 0L;
  /**
   * Starting second count for the current step: the received total modulo 60 at first, then 59
   * after each step.
   */
  public int minutes;
  public MyTree myTree;
  public boolean isBuyOk;
  byte addyMytree;
  byte colorInfo;
  
  public Ground(int objID, int _idTree, int _x, int _y, String _infoGround, String _nouse, int img_idTree, int _timeLive, boolean _isBuyok, byte _addyMyTree, byte _colorInfo)
  {
    this.ID = ((short)objID);
    this.idTree = ((short)_idTree);
    this.x = ((short)_x);
    this.y = ((short)_y);
    this.catagory = CAT_MY_GROUND;
    this.infoGround = _infoGround;
    // A received total of 125 gives timeLive 2 and minutes 5.
    this.timeLive = (_timeLive / 60);
    this.minutes = (_timeLive % 60);
    this.myTree = null;
    this.isBuyOk = _isBuyok;
    this.currentTime = System.currentTimeMillis();
    this.addyMytree = _addyMyTree;
    this.colorInfo = _colorInfo;
    if (_idTree > -1)
    {
      // The tree is offset into the plot by 16 pixels each way, with addyMytree as extra vertical
      // offset.
      this.myTree = new MyTree(_idTree, _x + 16, _y + 16 + _addyMyTree, img_idTree);
      Canvas.gameScr.actors.addElement(this.myTree);
    }
  }
  
  public void setInfo(int objID, int _idTree, int _x, int _y, String _infoGround, String _nouse, int img_idTree, int _timeLive, boolean _isBuyok, byte _addyMytree, byte _colorInfo)
  {
    this.ID = ((short)objID);
    this.idTree = ((short)_idTree);
    this.x = ((short)_x);
    this.y = ((short)_y);
    this.catagory = CAT_MY_GROUND;
    this.infoGround = _infoGround;
    this.timeLive = (_timeLive / 60);
    this.minutes = (_timeLive % 60);
    this.isBuyOk = _isBuyok;
    this.currentTime = System.currentTimeMillis();
    this.addyMytree = _addyMytree;
    this.colorInfo = _colorInfo;
    MyTree oldTree = this.myTree;
    if (_idTree > -1)
    {
      // An existing tree keeps its position; only its ids change, and himg is reset to 1.
      if (oldTree != null)
      {
        this.myTree.himg = 1;
        this.myTree.idTree = ((short)_idTree);
        this.myTree.idImg = ((byte)img_idTree);
      }
      else
      {
        this.myTree = new MyTree(_idTree, _x + 16, _y + 16 + _addyMytree, img_idTree);
        Canvas.gameScr.actors.addElement(this.myTree);
      }
    }
    else if (oldTree != null)
    {
      // A negative tree id takes the current tree out of the game screen's actor list and clears
      // the reference.
      Canvas.gameScr.actors.removeElement(this.myTree);
      this.myTree = null;
    }
  }
  
  public void paint(Graphics g)
  {
    // Image 1 marks a plot not bought, 2 a bought plot with a tree, 0 a bought empty plot.
    if (Res.imgGround != null) {
      if (this.isBuyOk)
      {
        if (this.myTree != null) {
          g.drawImage(Res.imgGround[2], this.x, this.y, 0);
        } else {
          g.drawImage(Res.imgGround[0], this.x, this.y, 0);
        }
      }
      else {
        g.drawImage(Res.imgGround[1], this.x, this.y, 0);
      }
    }
    if (this.isFocus)
    {
      if ((this.timeLive > -1) && (this.myTree != null))
      {
        // The clock box is centered on x + 16, five pixels wider than the text and 14 high, and
        // its top sits 15 + himg pixels above the plot.
        int length = Font.normalFont[this.colorInfo].getWidth(this.clockInfo);
        g.setColor(1593912);
        g.fillRect(this.x + 16 - length / 2 - 3, this.y - (this.myTree == null ? 8 : 15 + this.myTree.himg), length + 5, 14);
        g.setColor(16772608);
        g.drawRect(this.x + 16 - length / 2 - 3, this.y - (this.myTree == null ? 8 : 15 + this.myTree.himg), length + 5, 14);
        Font.normalFont[this.colorInfo].drawString(g, this.clockInfo, this.x + 16, this.y - (this.myTree == null ? 8 : 15 + this.myTree.himg), 2);
      }
      if (PopupName.imgArrow != null) {
        // Adding Canvas.gameTick % 8 moves the arrow down 0 to 7 pixels and back, so it bobs.
        PopupName.imgArrow.drawFrame(0, this.x + 16, this.y - (this.myTree == null ? 8 : this.myTree.himg) + Canvas.gameTick % 8, 0, 33, g);
      }
    }
  }
  
  public void update()
  {
    // count is minutes minus the whole seconds elapsed since currentTime; with minutes 5, three
    // seconds later it is 2.
    this.count = ((byte)(int)(this.minutes - (System.currentTimeMillis() - this.currentTime) / 1000L));
    // When a step runs out, one unit comes off timeLive and a new 59-second step starts from now;
    // count keeps this frame's value until the next update.
    if (this.count <= 0)
    {
      this.timeLive -= 1;
      this.currentTime = System.currentTimeMillis();
      this.minutes = 59;
    }
    if ((this.isFocus) && (this.timeLive > -1) && (this.myTree != null)) {
      // Both parts are padded to two digits, so timeLive 2 and count 7 give "02 : 07".
      this.clockInfo = (String.valueOf(this.timeLive < 10 ? new StringBuffer("0").append(this.timeLive).toString() : new StringBuffer(String.valueOf(this.timeLive)).toString()) + " : " + (this.count < 10 ? new StringBuffer("0").append(this.count).toString() : new StringBuffer(String.valueOf(this.count)).toString()));
    }
    super.update();
  }
  
  /**
   * Empty, so position requests through this method leave the plot where the constructor or
   * setInfo put it.
   */
  public void setPosTo(short _x, short _y) {}
}
