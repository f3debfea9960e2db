/*
 * Input dialog with three layouts. setInfo resets the field and commands, then init sizes the
 * title and field for the plain layout. paint uses number mode when the field's input type is 1,
 * drawing minus, plus and quick-value buttons; otherwise it draws a framed text box when
 * MenuNguCanh.bat() is true, or else the plain dialog box with soft commands. In number mode
 * keyPress handles confirm, back and step keys itself, and datSo keeps values in 0..toiDa(); other
 * keys go to the text field.
 */
package game.model;

import game.pokemon.Bang;
import game.pokemon.ChuDe;
import game.pokemon.HopThongBao;
import game.pokemon.MenuNguCanh;
import game.pokemon.VungCham;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.Dialog;
import game.render.screen.Font;
import game.render.screen.Screen;
import game.render.screen.TField;

import javax.microedition.lcdui.Graphics;

public class InputDlg
  extends Dialog
{
  public TField tfInput;
  /**
   * Upper bound for number mode when above 0; setInfo resets it to 0, so the field length sets the
   * bound.
   */
  public int soToiDa;
  protected String title;
  private int w;
  public boolean isMax = false;
  public IAction okAction;
  public IAction backAction;
  /**
   * Labels, styles and button ids for the close and confirm buttons, in the same order as bamNut.
   */
  private static final String[] NUT = { "Đóng", "Xác nhận" };
  private static final int[] KIEU_NUT = { 4, 1 };
  private static final String[] TEN_NUT = { "so-dong", "so-ok" };
  /**
   * Refilled on each paint with backAction and okAction, so the button row runs the current
   * actions.
   */
  private final IAction[] bamNut = new IAction[2];
  
  public void init()
  {
    this.tfInput.y = (Canvas.h - 56);
    this.w = (Font.borderFont.getWidth(this.title) + 30);
    if (this.w > Canvas.w)
    {
      String text = "";
      // A title wider than the screen is rebuilt one character at a time until it reaches Canvas.w
      // - 50, then cut there with "..." and the width is recomputed.
      for (int i = 0; i < this.title.length() - 1; i++)
      {
        text = new StringBuffer(String.valueOf(text)).append(this.title.substring(i, i + 1)).toString();
        if (Font.borderFont.getWidth(text) >= Canvas.w - 50)
        {
          this.title = new StringBuffer(String.valueOf(text)).append("...").toString();
          this.w = (Font.borderFont.getWidth(this.title) + 30);
          break;
        }
      }
    }
    else if (!this.isMax)
    {
      // A title that fits gets a box 30 pixels narrower than the screen, unless isMax keeps the
      // title-based width.
      this.w = (Canvas.w - 30);
    }
    // Box width never drops below 110; the field is 40 pixels narrower and centered on screen.
    if (this.w < 110) {
      this.w = 110;
    }
    this.tfInput.width = (this.w - 40);
    this.tfInput.x = (Canvas.hw - this.tfInput.width / 2);
  }
  
  public void setInfo(String title, IAction action, int iputType, int maxTextLeng, boolean isMax)
  {
    this.isMax = isMax;
    this.soToiDa = 0;
    this.tfInput.setText("");
    this.tfInput.setIputType(iputType);
    this.tfInput.setMaxTextLenght(maxTextLeng);
    this.title = title;
    this.okAction = action;
    this.backAction = new IAction()
    {
      public void perform()
      {
        Canvas.endDlg();
      }
    };
    // Soft commands for the plain layout; number mode clears them in paint.
    this.left = new Command("Đóng", this.backAction);
    this.center = new Command("Ok", this.okAction);
    this.right = this.tfInput.cmdClear;
    init();
  }
  
  public InputDlg()
  {
    this.tfInput = new TField();
    this.tfInput.height = 21;
    this.tfInput.y = (Canvas.h - 56);
    this.tfInput.isFocus = true;
  }
  
  boolean laSo()
  {
    return this.tfInput.getIputType() == 1;
  }
  
  int giaTri()
  {
    try
    {
      // Any text that does not parse counts as 0, including empty text or a number too big for
      // int.
      return Integer.parseInt(this.tfInput.getText().trim());
    }
    catch (Throwable t) {}
    return 0;
  }
  
  int toiDa()
  {
    if (this.soToiDa > 0) {
      return this.soToiDa;
    }
    int max = this.tfInput.getMaxTextLenght();
    int result = 1;
    // Without an explicit bound, the limit is the largest number with the field's maximum digit
    // count, capped at nine digits so it fits in an int: length 3 gives 999.
    for (int i = 0; (i < max) && (i < 9); i++) {
      result *= 10;
    }
    return result - 1;
  }
  
  void datSo(int value)
  {
    // Clamps into 0..toiDa(), so 1200 in a three-digit field becomes 999.
    if (value < 0) {
      value = 0;
    }
    if (value > toiDa()) {
      value = toiDa();
    }
    this.tfInput.setText(String.valueOf(value));
  }
  
  void paintChu(Graphics g)
  {
    this.anNutLenh = true;
    this.bamNut[0] = this.backAction;
    this.bamNut[1] = this.okAction;
    int hNut = HopThongBao.caoNut();
    int hInput = Math.max(Screen.ITEM_HEIGHT + 4, VungCham.MIN);
    // Width is the title width plus 80, cut to 320 and to the screen width minus 24, then raised
    // to at least 220; a title 100 wide gives 220.
    int w = Math.max(220, Math.min(Canvas.w - 24, Math.min(320, ChuDe.rong(this.title, 0) + 80)));
    String title = this.title == null ? "" : this.title.toLowerCase();
    // Titles containing "giftcode" or "quà" get a different badge from other text prompts.
    if ((title.indexOf("giftcode") >= 0) || (title.indexOf("quà") >= 0)) {
      HopThongBao.datHuyHieu(27, 15906565, false);
    } else {
      HopThongBao.datHuyHieu(47, 3106500, true);
    }
    // The field is placed at info[5], info[4] with width info[6]; the button row uses info[0] and
    // info[2] and sits pad plus one button height above info[1] + info[3].
    int[] info = HopThongBao.khung(g, w, hInput + 8 + hNut + HopThongBao.pad(), this.title, this.backAction, false);
    
    this.tfInput.x = info[5];
    this.tfInput.y = info[4];
    this.tfInput.width = info[6];
    this.tfInput.height = hInput;
    this.tfInput.paint(g);
    // The clip is reset after the field so the buttons drawn next are not cut.
    g.setClip(0, 0, Canvas.w, Canvas.h);
    HopThongBao.hangNut(g, info[0], info[1] + info[3] - HopThongBao.pad() - hNut, info[2], NUT, KIEU_NUT, this.bamNut, TEN_NUT);
  }
  
  void paintSo(Graphics g)
  {
    this.anNutLenh = true;
    int gap = Bang.cach();
    int hop = Bang.caoHang();
    int hTen = HopThongBao.caoNut();
    int w = Math.min(Canvas.w - 24, ChuDe.dt() ? 340 : 260);
    HopThongBao.datHuyHieu(8, 15238686, true);
    // Leaves room for the minus/field/plus row, the quick-value row and the button row, with gaps
    // between them, plus padding.
    int[] info = HopThongBao.khung(g, w, HopThongBao.pad() + (hop + gap + hop + gap + hTen), this.title, this.backAction, false);
    
    int nutY = info[4];
    // The field sits between the two square buttons, each hop wide with a gap beside it.
    this.tfInput.x = (info[5] + hop + gap);
    this.tfInput.width = (info[6] - (hop + gap) * 2);
    this.tfInput.height = hop;
    this.tfInput.y = nutY;
    Bang.nut(g, info[5], nutY, hop, hop, "", 4, new IAction()
    {
      public void perform()
      {
        InputDlg.this.datSo(InputDlg.this.giaTri() - 1);
      }
    }, "so-tru");
    Bang.nut(g, info[5] + info[6] - hop, nutY, hop, hop, "", 4, new IAction()
    {
      public void perform()
      {
        InputDlg.this.datSo(InputDlg.this.giaTri() + 1);
      }
    }, "so-cong");
    // minus and plus signs drawn over the two buttons
    g.setColor(3810322);
    g.fillRect(info[5] + hop / 2 - hop / 4, nutY + hop / 2 - 1, hop / 4 * 2, 3);
    g.fillRect(info[5] + info[6] - hop / 2 - hop / 4, nutY + hop / 2 - 1, hop / 4 * 2, 3);
    g.fillRect(info[5] + info[6] - hop / 2 - 1, nutY + hop / 2 - hop / 4, 3, hop / 4 * 2);
    
    this.tfInput.paint(g);
    g.setClip(0, 0, Canvas.w, Canvas.h);
    
    int y = nutY + hop + gap;
    // -1 marks the maximum button; other values are capped at toiDa(), so a one-digit field gives
    // 1, 5, 9 and 9.
    int[] values = { 1, 5, 10, -1 };
    // Four buttons share the content width after three gaps: width 200 and gap 4 give 47 each.
    int nutW = (info[6] - gap * 3) / 4;
    for (int k = 0; k < values.length; k++)
    {
      // Copied into a final local so each button's action keeps its own value.
      final int value = values[k] < 0 ? toiDa() : 
        Math.min(values[k], toiDa());
      Bang.nut(g, info[5] + k * (nutW + gap), y, nutW, hop, values[k] < 0 ? "Tối đa" : new StringBuffer().append(value).toString(), 4, new IAction()
      {
        public void perform()
        {
          InputDlg.this.datSo(value);
        }
      }, new StringBuffer().append("so-nhanh-").append(k).toString());
    }
    this.bamNut[0] = this.backAction;
    this.bamNut[1] = this.okAction;
    HopThongBao.hangNut(g, info[0], info[1] + info[3] - HopThongBao.pad() - hTen, info[2], NUT, KIEU_NUT, this.bamNut, TEN_NUT);
  }
  
  public void paint(Graphics g)
  {
    Canvas.resetTrans(g);
    // Number mode starts from 1 when the field is empty and drops the soft commands, since its
    // buttons are drawn inside the box.
    if (laSo())
    {
      if (this.tfInput.getText().length() == 0) {
        this.tfInput.setText("1");
      }
      this.left = null;
      this.center = null;
      this.right = null;
      paintSo(g);
      return;
    }
    if (MenuNguCanh.bat())
    {
      paintChu(g);
      return;
    }
    // Only the plain layout turns command painting back on and lets the Dialog base paint over the
    // box.
    this.anNutLenh = false;
    Res.paintDlgFull(g, Canvas.hw - this.w / 2, Canvas.h - 90, this.w, 69);
    Font.borderFont.drawString(g, this.title, Canvas.hw, Canvas.h - 86, 2);
    this.tfInput.paint(g);
    super.paint(g);
  }
  
  public void updateKey() {}
  
  public void keyPress(int keyCode)
  {
    if (laSo())
    {
      // 10 and 13 are line feed and carriage return, so Enter also confirms.
      if ((keyCode == -5) || (keyCode == 10) || (keyCode == 13))
      {
        if (this.okAction != null) {
          this.okAction.perform();
        }
        return;
      }
      // 27 is Escape.
      if ((keyCode == -7) || (keyCode == -6) || (keyCode == 27))
      {
        if (this.backAction != null) {
          this.backAction.perform();
        }
        return;
      }
      // Both step keys go through datSo, so stepping stops at 0 and at toiDa().
      if ((keyCode == -1) || (keyCode == -4))
      {
        datSo(giaTri() + 1);
        return;
      }
      if ((keyCode == -2) || (keyCode == -3))
      {
        datSo(giaTri() - 1);
        return;
      }
    }
    // Keys not taken above, and every key outside number mode, go to the text field; when it uses
    // one, Canvas.keyPressed[5] is cleared.
    if (this.tfInput.keyPressed(keyCode)) {
      Canvas.keyPressed[5] = false;
    }
  }
  
  public void update()
  {
    this.tfInput.update();
    // Calls the Dialog version directly, since this class overrides updateKey with an empty
    // method.
    super.updateKey();
  }
}
