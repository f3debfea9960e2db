/*
 * Runs a modal crafting screen in two layouts, chosen by `type`. In TypeXayBot, one inventory item
 * goes into a slot, beams converge on it, and a result icon is revealed in a lower slot. In
 * TYPE_EP_ITEM_TIM, six ring cells around a centre cell are filled with inventory items and a gem
 * before a chain of beams and shot waves plays. setSizeCell must run before painting, because it
 * fixes `type` and the xItem/yItem arrays that paint, update and the pointer checks all index.
 * Each update advances the reveal clip, beams and effects, then handles scroll, key and pointer
 * input. paint draws the previous screen underneath, then the panel, cells, effects and the text
 * panel on top. Much of the selection state is static (itemSelect, selecItemNL2, the gem choices,
 * listItem, vnguyenLieu) and is reached through the gI singleton; getListGem rebuilds those lists
 * from the character's gems and inventory.
 */
package game.render.screen;

import game.model.Char;
import game.model.Command;
import game.model.Cout;
import game.model.Effect;
import game.model.GemTemp;
import game.model.GemTemplate;
import game.model.IAction;
import game.model.ItemInInventory;
import game.model.MainChar;
import game.model.Scroll;
import game.model.ScrollResult;
import game.model.arrow.Arrow;
import game.model.arrow.WeaponsLazer;
import game.networklogic.GameService;
import game.pokemon.GiaoDien;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import network.Message;

public class ScreenItemTim extends Screen {
   /**
    * Type codes stored in `type`. setSizeCell builds cell layouts only for TypeXayBot and
    * TYPE_EP_ITEM_TIM. getListGem uses TYPE2, TYPE_ANIMAL and TYPE_LOCK_ITEM to choose which gems
    * and items are listed, and treats every other value as the imbue case.
    */
   public static final byte TYPE2 = 0;
   public static final byte TYPE4 = 1;
   public static final byte TYPE_ANIMAL = 2;
   public static final byte TYPE_LOCK_ITEM = 3;
   public static final byte TypeXayBot = 5;
   public static final byte TYPE_EP_ITEM_TIM = 6;
   /**
    * Index into vnguyenLieu set by the material scroll; update applies it only when it lies within
    * 0..size-1.
    */
   public int indexTabNguyenLieu;
   /**
    * Pixel width of one slot in the horizontal item strip. Slot i starts at xDr + wTab*i, so with
    * wTab 28 the fourth slot (i = 3) starts 84 px right of xDr.
    */
   public int wTab = 28;
   /**
    * Index into listItem of the highlighted strip slot. With an empty list, pressing left in
    * updateKey leaves it at -1, which doView and the "Bỏ vào" branch for non-smash types reject.
    */
   public int selectItemInventory;
   /**
    * Inventory items placed in ring cells 1, 3, 4 and 6 of the smash layout. Cell 5 uses the
    * static itemSelect, and cell 2 holds the gem selecItemNL2.
    */
   public ItemInInventory selecItemNL1;
   public ItemInInventory selecItemNL3;
   public ItemInInventory selecItemNL4;
   public ItemInInventory selecItemNL6;
   public byte selectMenuItem;
   /**
    * Lines shown in the text panel. A one-element array holding an empty string means nothing is
    * drawn, because paintShowText skips empty lines.
    */
   public String[] arrShowText = new String[]{""};
   /**
    * Scroll for the inventory strip. The text scroll and material scroll follow; on smartphones
    * update lets only one of the three keep touch focus per frame.
    */
   public Scroll mScrollItemInventory = new Scroll();
   public Scroll mScrollShowText = new Scroll();
   public Scroll mScrollNguyenLieu = new Scroll();
   /**
    * Set by startXayBot and cleared in update when the grind cycle ends. While it is true, the
    * grind command sends nothing and "Bỏ vào" refuses a new item.
    */
   public boolean isXayBot;
   /**
    * Item in grind slot 0 or in smash ring cell 5. It is static, so it persists across calls to gI
    * and getListGem can restore it by itemID.
    */
   static ItemInInventory itemSelect;
   public byte type;
   public Vector ListTtem = new Vector();
   /**
    * Vertical offset from yDr to the item strip, set to hCell - 54. The cell area lies above this
    * offset.
    */
   public int h0;
   /**
    * Singleton instance created lazily by gI.
    */
   public static ScreenItemTim me;
   /**
    * Dialog rectangle (xDr, yDr, wCell, hCell), computed in the constructor and shared statically
    * with the layout and paint code.
    */
   public static int xDr;
   public static int yDr;
   public static int wCell;
   public static int hCell;
   public static int wImg;
   public static int hImg;
   /**
    * Gem choices kept across list rebuilds. getListGem replaces each with the freshly listed
    * template that has the same id and lock state.
    */
   static GemTemplate selectGem;
   static GemTemplate selectGemBH;
   /**
    * Lock state that autoSelect in getListGem must match when it picks a gem by idBH; MMLock and
    * LKDLock play the same role for idMM and idLkd.
    */
   public static boolean BHLock;
   static GemTemplate selectGemMM;
   public static boolean MMLock;
   public static boolean LKDLock;
   /**
    * Reveal offsets for the grind result. hclip falls from size to 0 while hclip1 rises from 0,
    * moving the result clip up and the input clip down by one pixel per step.
    */
   public int hclip;
   public int hclip1;
   /**
    * Copy of slot 0's position, used as the target of the grind beams and effects.
    */
   public int xto;
   public int yto;
   /**
    * Set when a smash starts and whenever a beam finishes; update spawns shot waves only while it
    * is true.
    */
   public boolean isShot;
   /**
    * Arrow animation frame, cycled 0, 1, 2 by update and used as the row offset into the arrow
    * image.
    */
   public byte frame;
   /**
    * Set by updateEffect when an effect of type -1 finishes; while true, updateResult advances the
    * reveal.
    */
   public boolean createBot;
   int cout;
   /**
    * Set when a grind beam finishes; update then waits for the effect list to empty before ending
    * the cycle.
    */
   public boolean isdestroyitem;
   /**
    * Number of shot waves already spawned; update stops adding waves at 3.
    */
   public int tick;
   public boolean isShowText;
   /**
    * Side of a cell square in pixels, and also the full travel of the reveal clip.
    */
   public int size = 22;
   /**
    * Item id that getListGem re-selects into itemSelect when that item appears in the rebuilt
    * listItem.
    */
   public static short itemID;
   /**
    * When true, closing the text panel restores cmdContinue as the left command.
    */
   boolean isEp;
   /**
    * Listed gems and items, shared statically and replaced or refilled by getListGem.
    */
   public static Vector vnguyenLieu;
   public static Vector listItem;
   /**
    * While false, a TYPE4 screen refuses to pick an item and offers only closing.
    */
   public static boolean isFinishImbue;
   /**
    * Remembered gem ids for autoSelect; -1, set in the static block, means none.
    */
   public static short idLkd;
   public static short idMM;
   public static short idBH;
   boolean isShowPopup;
   int[] xTo;
   int[] yTo;
   /**
    * Frames during which smartphone scroll input is ignored. Menu actions set it to 5, and update
    * counts it down to 0.
    */
   public byte timeDelay;
   /**
    * Colour codes passed to the ItemInInventory list filters, assigned 0..5 in the static block.
    */
   public static byte COLOR_WHITE;
   public static byte COLOR_GREEN;
   public static byte COLOR_RED;
   public static byte COLOR_BLUE;
   public static byte COLOR_MAGENTA;
   public static byte COLOR_YELLOW;
   /**
    * Gem for cell 2. getListGem sets it to the last unlocked imbue gem it lists when `type` is
    * TYPE_EP_ITEM_TIM.
    */
   static GemTemplate selecItemNL2;
   public boolean isDap;
   /**
    * Fill flags for the six ring cells, set in paintItemEp. Cell 1 maps to index 0, cell 2 to 1,
    * cell 3 to 2, cell 4 to 3, cell 6 to 4, and cell 5 (itemSelect) to 5.
    */
   public boolean[] CheckHaveItemCell;
   /**
    * Index 1 marks that the gem was put into cell 2; paintItemEp reads only that index.
    */
   public boolean[] CheckPaintItem;
   /**
    * Collects the placed items on every cell change in updateKey; resetCheck and resetData empty
    * it.
    */
   public Vector LisItemSelect;
   /**
    * Screen that opened this one. It is painted and updated underneath, and it receives focus
    * again on close.
    */
   public Screen last;
   int xPopup;
   int yPopup;
   /**
    * Result of a grind from startXayBot: id, whether it is a potion (0) or an icon, and the amount
    * painted next to the icon.
    */
   public short id_bot;
   public byte typeResult;
   public byte soluong;
   /**
    * Running particle effects, updated by updateEffect and painted by paintBot.
    */
   public Vector mEffect;
   /**
    * Cell anchor positions. Squares are drawn from (xItem[i], yItem[i] - 10) with side `size`;
    * index 0 is the grind input or the smash centre.
    */
   int[] xItem;
   int[] yItem;
   /**
    * Active beams, updated by updatelazer and painted by paintlazer.
    */
   public Vector lazer;
   String infoPoup;
   /**
    * Shots that finished during update's loop. They are removed only after the loop, so mShot is
    * not changed while it is being iterated.
    */
   Vector mDestroy;
   boolean DropItem;
   /**
    * Countdown of 15 frames that closes both a smash and a grind cycle in update.
    */
   public int timeDlay;
   Command cmdContinue;
   Command cmdErr;
   Command cmdDapItemTim;
   Command cmdWaiting;
   Command cmdXay;
   Command cmdClose;
   Command cmdView;
   /**
    * Frames left before smash shot waves may start. It is set to the last beam's delay value and
    * counted down every update.
    */
   public int dem;
   /**
    * Selected cell, 1..6 in the smash layout and an index into xItem/yItem. resetSelect puts it
    * back to 5.
    */
   public byte currentCell;
   public int index;
   /**
    * Text panel rectangle. On wide smartphones it is the fixed right half of the dialog; otherwise
    * doView sizes it to the text.
    */
   public int xSh;
   public int ySh;
   public int wSh;
   public int hSh;
   int selectItem;
   /**
    * Last scroll selections for the inventory strip and the material list; -1 means none on
    * smartphones.
    */
   public int lastIndex1;
   /**
    * Row with focus: 1 for the inventory strip, 0 for materials. update forces it to 1 for both
    * layouts.
    */
   public byte currentRow;
   public int lastIndex2;
   public String tile = "Cộng thuộc tính";
   /**
    * Shot effects flying from the ring cells to the centre, filled by update during a smash.
    */
   public Vector mShot = new Vector();

   /**
    * Draws the text panel background and border. The panel is drawn 27 px above ySh on smartphones
    * and 10 px below it otherwise.
    */
   public void paintCell(Graphics g) {
      g.setColor(GiaoDien.mauKhungCon());
      g.fillRect(this.xSh + 2, this.ySh + (Canvas.isSmartPhone ? -27 : 10), this.wSh, this.hSh - 8);
      g.setColor(Font.nenSang ? 3106500 : 16762916);
      g.drawRect(this.xSh + 2, this.ySh + (Canvas.isSmartPhone ? -27 : 10), this.wSh, this.hSh - 8);
   }

   /**
    * Sizes the dialog, builds the command set and sets the default soft keys. Layout of the cells
    * is left to setSizeCell.
    */
   public ScreenItemTim(){
      this.CheckHaveItemCell = new boolean[6];
      this.CheckPaintItem = new boolean[6];
      this.LisItemSelect = new Vector();
      this.id_bot = 0;
      this.typeResult = 0;
      this.soluong = 1;
      this.mEffect = new Vector();
      this.lazer = new Vector();
      this.infoPoup = "Thông báo";
      this.mDestroy = new Vector();
      this.timeDlay = 15;
      this.dem = -1;
      this.currentCell = 5;
      this.index = -1;
      // Example: with Canvas.w 240, wCell is first 230 and is capped at 176, so xDr = 120 - 88 =
      // 32.
      wCell = Canvas.w - 10;
      int height = hCell = Canvas.h - Screen.ITEM_HEIGHT - 10;
      if (wCell > 176) {
         wCell = 176;
      }

      if (height > 220) {
         hCell = 220;
      }

      // Smartphones at least 320 px wide get a 300 px dialog, which turns on the side text panel
      // below.
      if (Canvas.w >= 320 && Canvas.isSmartPhone) {
         wCell = 300;
      }

      // Centres the dialog in the area above the soft-key bar and keeps it at least 5 px from the
      // top and left edges.
      xDr = Canvas.w / 2 - wCell / 2;
      yDr = (Canvas.h - Screen.ITEM_HEIGHT) / 2 - hCell / 2;
      if (yDr < 5) {
         yDr = 5;
      }

      if (xDr < 5) {
         xDr = 5;
      }

      this.wSh = wCell;
      // The side panel takes the right half, e.g. xSh = xDr + 150 and wSh = 142 when wCell is 300.
      if (Canvas.isSmartPhone && wCell == 300) {
         this.xSh = xDr + wCell / 2;
         this.ySh = yDr + 55;
         this.wSh = wCell / 2 - 8;
         this.hSh = hCell - 54;
      }

      this.h0 = hCell - 54;
      // The smash starts only once CheckHaveItemcell reports all six flags set. Those flags are
      // set by painting, so a cell counts after it has been drawn with its content at least once.
      IAction dapAction = new IAction() {
         @Override
         public void perform() {
            if (!CheckHaveItemcell()) {
               Canvas.startOKDlg("Bạn chưa bỏ nguyên liệu vào ô!");
            } else {
               // Checking isDap keeps a second press during a running smash from adding another
               // chain of beams.
               if (CheckHaveItemcell() && !ScreenItemTim.this.isDap) {
                  ScreenItemTim.this.addlazeEpItemTim();
                  ScreenItemTim.this.isShot = true;
                  ScreenItemTim.this.isDap = true;
               }

            }
         }
      };
      this.cmdDapItemTim = new Command("Đập", dapAction);
      IAction waitAction = new IAction() {
         @Override
         public void perform() {
         }
      };
      this.cmdWaiting = new Command("Xin chờ", waitAction);
      // The grind needs an item in slot 0. It sends the item id with 4, 0, 0 and shows a dialog;
      // startXayBot begins by calling Canvas.endDlg.
      IAction xayAction = new IAction() {
         @Override
         public void perform() {
            if (ScreenItemTim.itemSelect == null) {
               Canvas.startOKDlg("Bạn chưa bỏ trang bị vào");
            } else {
               if (!ScreenItemTim.this.isXayBot) {
                  GameService.gI().doRequestTachNguyenLIeu(ScreenItemTim.itemSelect.itemID, 4, 0, 0);
                  Canvas.startOKDlg("Xin chờ");
               }

            }
         }
      };
      this.cmdXay = new Command("Nghiền", xayAction);
      // A first press closes the text panel and restores the commands of the active layout. A
      // press with no panel open clears the screen data and returns to `last`.
      IAction closeAction = new IAction() {
         @Override
         public void perform() {
            if (ScreenItemTim.this.isShowText) {
               ScreenItemTim.this.isShowText = false;
               ScreenItemTim.this.center = ScreenItemTim.this.cmdView;
               ScreenItemTim.this.mScrollShowText.clear();
               ScreenItemTim.this.arrShowText = new String[]{""};
               if (ScreenItemTim.this.isEp) {
                  ScreenItemTim.this.left = ScreenItemTim.this.cmdContinue;
               } else if (ScreenItemTim.this.type == TypeXayBot) {
                  ScreenItemTim.this.left = ScreenItemTim.this.cmdXay;
               } else if (ScreenItemTim.this.type == TYPE_EP_ITEM_TIM) {
                  ScreenItemTim.this.left = ScreenItemTim.this.cmdDapItemTim;
               }
            } else {
               ScreenItemTim.this.resetData();
               ScreenItemTim.this.last.switchToMe();
            }

         }
      };
      this.cmdClose = new Command("Đóng", closeAction);
      // Opens a menu that places the highlighted item into the current cell and, without the side
      // panel, offers item info.
      this.cmdView = new Command(Canvas.isSmartPhone ? "" : "", new IAction() {
         @Override
         public void perform() {
            Vector menuItems = new Vector();
            menuItems.addElement(new Command("Bỏ vào", new IAction() {
               @Override
               public void perform() {
                  // No new item can be placed while a grind or a smash animation runs.
                  if (ScreenItemTim.this.type == TypeXayBot && ScreenItemTim.this.isXayBot) {
                     Canvas.startOKDlg("Không thể chọn trong quá trình luyện");
                  } else if (ScreenItemTim.this.type == TYPE_EP_ITEM_TIM && ScreenItemTim.this.isDap) {
                     Canvas.startOKDlg("Không thể chọn trong quá trình luyện");
                  } else {
                     if (ScreenItemTim.this.type == TYPE_EP_ITEM_TIM && ScreenItemTim.listItem.size() > 0) {
                        if (ScreenItemTim.this.currentCell == 1) {
                           // The item is stored before checKselecitem runs, which is why that
                           // method skips the current cell's own field. A duplicate found
                           // elsewhere is cleared again.
                           ScreenItemTim.this.selecItemNL1 = (ItemInInventory)ScreenItemTim.listItem.elementAt(ScreenItemTim.this.selectItemInventory);
                           if (ScreenItemTim.this.checKselecitem(ScreenItemTim.this.selecItemNL1)) {
                              Canvas.startOKDlg("Đã chọn món này rồi, hãy chọn món khác.");
                              ScreenItemTim.this.selecItemNL1 = null;
                           }
                        }

                        // Cell 2 takes no inventory item. It only marks the gem already chosen by
                        // getListGem as placed.
                        if (ScreenItemTim.this.currentCell == 2 && ScreenItemTim.selecItemNL2 != null) {
                           ScreenItemTim.this.CheckPaintItem[1] = true;
                        }

                        if (ScreenItemTim.this.currentCell == 3) {
                           ScreenItemTim.this.selecItemNL3 = (ItemInInventory)ScreenItemTim.listItem.elementAt(ScreenItemTim.this.selectItemInventory);
                           if (ScreenItemTim.this.checKselecitem(ScreenItemTim.this.selecItemNL3)) {
                              Canvas.startOKDlg("Đã chọn món này rồi, hãy chọn món khác.");
                              ScreenItemTim.this.selecItemNL3 = null;
                           }
                        }

                        if (ScreenItemTim.this.currentCell == 4) {
                           ScreenItemTim.this.selecItemNL4 = (ItemInInventory)ScreenItemTim.listItem.elementAt(ScreenItemTim.this.selectItemInventory);
                           if (ScreenItemTim.this.checKselecitem(ScreenItemTim.this.selecItemNL4)) {
                              Canvas.startOKDlg("Đã chọn món này rồi, hãy chọn món khác.");
                              ScreenItemTim.this.selecItemNL4 = null;
                           }
                        }

                        if (ScreenItemTim.this.currentCell == 5) {
                           ScreenItemTim.itemSelect = (ItemInInventory)ScreenItemTim.listItem.elementAt(ScreenItemTim.this.selectItemInventory);
                           if (ScreenItemTim.this.checKselecitem(ScreenItemTim.itemSelect)) {
                              Canvas.startOKDlg("Đã chọn món này rồi, hãy chọn món khác.");
                              ScreenItemTim.itemSelect = null;
                           }
                        }

                        if (ScreenItemTim.this.currentCell == 6) {
                           ScreenItemTim.this.selecItemNL6 = (ItemInInventory)ScreenItemTim.listItem.elementAt(ScreenItemTim.this.selectItemInventory);
                           if (ScreenItemTim.this.checKselecitem(ScreenItemTim.this.selecItemNL6)) {
                              Canvas.startOKDlg("Đã chọn món này rồi, hãy chọn món khác.");
                              ScreenItemTim.this.selecItemNL6 = null;
                           }
                        }
                     }

                     // Placing an item into the grinder restarts the reveal, so the input shows
                     // fully and the result is hidden again.
                     if (ScreenItemTim.this.type == TypeXayBot) {
                        if (ScreenItemTim.this.createBot) {
                           ScreenItemTim.this.createBot = false;
                        }

                        if (ScreenItemTim.this.hclip <= 0) {
                           ScreenItemTim.this.hclip = ScreenItemTim.this.size;
                        }

                        if (ScreenItemTim.this.hclip1 > 0) {
                           ScreenItemTim.this.hclip1 = 0;
                        }
                     }

                     // Blocks smartphone scroll input for 5 frames so the tap that chose the menu
                     // entry does not also select in a scroll.
                     if (Canvas.isSmartPhone) {
                        ScreenItemTim.this.timeDelay = 5;
                     }

                     // Applies to the grind layout (update keeps currentRow at 1 there) and to
                     // other non-smash types when currentRow is 1. It requires a selection inside
                     // listItem.
                     if (ScreenItemTim.this.currentRow == 1 && ScreenItemTim.this.type != TYPE_EP_ITEM_TIM && ScreenItemTim.listItem.size() > 0 && ScreenItemTim.this.selectItemInventory != -1 && ScreenItemTim.this.selectItemInventory <= ScreenItemTim.listItem.size() - 1 && !ScreenItemTim.this.isDap) {
                        if (ScreenItemTim.this.type != TYPE4 || ScreenItemTim.isFinishImbue) {
                           ScreenItemTim.itemSelect = (ItemInInventory)ScreenItemTim.listItem.elementAt(ScreenItemTim.this.selectItemInventory);
                        } else {
                           // The dialog's action runs the close command, then ends the dialog.
                           Canvas.startOKDlg("Không thể chọn khi đang trong quá trình luyện tự động.", new IAction() {
                              @Override
                              public void perform() {
                                 ScreenItemTim.this.right.action.perform();
                                 Canvas.endDlg();
                              }
                           });
                        }
                     }

                  }
               }
            }));
            // Smartphones omit "Thông tin" because update refreshes their side panel on every
            // frame through doView.
            if (!Canvas.isSmartPhone) {
               menuItems.addElement(new Command("Thông tin", new IAction() {
                  @Override
                  public void perform() {
                     if (Canvas.isSmartPhone) {
                        ScreenItemTim.this.timeDelay = 5;
                     }

                     if (ScreenItemTim.listItem.size() > 0 && ScreenItemTim.this.currentRow == 1 && ScreenItemTim.this.type != TYPE_EP_ITEM_TIM) {
                        ScreenItemTim.this.doView();
                     } else {
                        if (ScreenItemTim.listItem.size() > 0 && ScreenItemTim.this.type == TYPE_EP_ITEM_TIM) {
                           ScreenItemTim.this.doView();
                        }

                     }
                  }
               }));
            }

            // The menu replaces any open dialog, so currentDialog is cleared and update's scroll
            // handling runs again.
            Canvas.menu.startAt(menuItems, 3);
            Canvas.currentDialog = null;
         }
      });
      // Close goes on the right and the menu on the centre; the left command is chosen by
      // setSizeCell.
      this.right = this.cmdClose;
      this.center = this.cmdView;
      if (!Canvas.isSmartPhone) {
         this.index = 0;
      }

      this.setData(null);
      // On smartphones -1 marks that nothing is selected yet in either scroll.
      this.lastIndex1 = 0;
      if (Canvas.isSmartPhone) {
         this.lastIndex1 = -1;
         this.currentRow = -1;
         this.lastIndex2 = -1;
      }

      this.lastIndex2 = 0;
      if (Canvas.isSmartPhone) {
         this.lastIndex2 = -1;
      }
   }

   /**
    * Creates the screen on first use and returns the same instance afterwards.
    */
   public static ScreenItemTim gI() {
      return me != null ? me : (me = new ScreenItemTim());
   }

   /**
    * Clears scrolls, effects and lists and restores selection indices. The placed items themselves
    * are cleared by resetSelect and resetCheck.
    */
   public void resetData() {
      this.mScrollItemInventory.clear();
      this.LisItemSelect.removeAllElements();
      this.mScrollNguyenLieu.clear();
      this.mScrollShowText.clear();
      this.mEffect.removeAllElements();
      this.lazer.removeAllElements();
      this.mShot.removeAllElements();
      // vnguyenLieu is static, so this also empties the list that getListGem fills.
      vnguyenLieu.removeAllElements();
      this.index = Canvas.isSmartPhone ? -1 : 0;
      this.selectItemInventory = 0;
      this.indexTabNguyenLieu = 0;
      this.isShowPopup = false;
      this.createBot = false;
      this.currentRow = 0;
      this.lastIndex1 = 0;
      this.lastIndex2 = 0;
      if (Canvas.isSmartPhone) {
         this.currentRow = -1;
         this.lastIndex1 = -1;
         this.lastIndex2 = -1;
      }

      this.lastIndex2 = 0;
      if (Canvas.isSmartPhone) {
         this.lastIndex2 = -1;
      }

   }

   /**
    * Sets `type` and computes cell positions for the grind or smash layout, then resets selections
    * and reloads lists. When `reset` is true it also closes the text panel.
    */
   public void setSizeCell(byte type, boolean reset) {
      this.type = type;
      // x lies 44 px left of the dialog centre, or of its left-half centre on smartphones, where
      // the right half holds the side panel.
      int x = xDr + wCell / 2 - 44;
      int yCenter = yDr + hCell / 2;
      if (Canvas.isSmartPhone) {
         x = xDr + wCell / 4 - 44;
      }

      if (type == TYPE_EP_ITEM_TIM) {
         this.currentRow = 1;
         this.cmdDapItemTim.caption = "Đập";
         this.tile = "Đập đồ tím";
         // Vertical middle of the cell area, which spans from yDr + 27 down toward h0.
         int y = yDr + 27 + (this.h0 - 28) / 2;
         // Ring radius, e.g. 55 px when hCell is 220.
         int radius = hCell / 4;
         this.xItem = new int[7];
         this.yItem = new int[7];
         x += 34;
         this.xItem[0] = x;
         this.yItem[0] = y - this.size / 2 + 20;
         this.currentRow = -1;
         int angle = 30;

         // the six material cells lie on a circle around the centre cell
         for(int cell = 1; cell < 7; ++cell) {
            // Util's sine and cosine are scaled by 1024, as the division shows. Angles run 30, 90,
            // ..., 330 degrees, so cell 2 at 90 degrees sits one radius straight below the centre.
            this.xItem[cell] = Util.cos(angle) * radius / 1024 + this.xItem[0];
            this.yItem[cell] = Util.sin(angle) * radius / 1024 + this.yItem[0];
            angle += 60;
         }
      } else if (type == TypeXayBot) {
         int y = yDr + 27 + (this.h0 - 28) / 2;
         this.cmdXay.caption = "Nghiền";
         this.tile = "Nghiền Bột";
         this.currentRow = 1;
         this.xItem = new int[5];
         this.xTo = new int[4];
         this.yTo = new int[4];
         this.yItem = new int[5];
         this.xItem[0] = x + 33;
         this.xItem[1] = x - 15;
         this.xItem[2] = this.xItem[0];
         this.xItem[3] = x + 81;
         this.yItem[0] = y - this.size / 2 + 3;
         // Pushes slot 0 down so slot 2, which sits 2*size above it, never rises above yDr + 27.
         if (this.yItem[0] - this.size * 2 < yDr + 27) {
            this.yItem[0] = yDr + 27 + this.size * 2;
         }

         this.yItem[2] = this.yItem[0] - this.size * 2;
         this.yItem[1] = this.yItem[0] + 28;
         this.yItem[3] = this.yItem[0] + 28;
         this.xTo[0] = this.xItem[0];
         this.xTo[1] = this.xItem[1];
         this.xTo[2] = this.xItem[2];
         this.xTo[3] = this.xItem[3];
         this.yTo[0] = this.yItem[0];
         this.yTo[1] = this.yItem[1];
         this.yTo[2] = this.yItem[2];
         this.yTo[3] = this.yItem[3];
         this.xPopup = x + 43;
         this.yPopup = yCenter + 5;
         // The result slot sits 40 px below the input on small screens and 50 px below it
         // otherwise.
         if (Canvas.isSmallScreen) {
            this.yItem[2] = this.yItem[0] - this.size * 2 + 4;
            this.xItem[4] = this.xItem[0];
            this.yItem[4] = this.yItem[0] + 40;
         } else {
            this.xItem[4] = this.xItem[0];
            this.yItem[4] = this.yItem[0] + 50;
         }

         this.xto = this.xTo[0];
         this.yto = this.yTo[0];
         // Hides the result and shows the whole input until createBot starts the reveal.
         this.hclip = this.size;
         this.hclip1 = 0;
      }

      Cout.println(new StringBuffer("TYPE SCREENDAPDO ").append(type).toString());
      this.cout = 0;
      if (type == TypeXayBot) {
         if (reset) {
            this.currentRow = 0;
            if (Canvas.isSmartPhone) {
               this.currentRow = -1;
            }

            this.left = this.cmdXay;
            this.isShowText = false;
            this.mScrollShowText.clear();
            this.isEp = false;
         } else {
            this.isEp = false;
            this.left = this.cmdXay;
         }
      } else if (type == TYPE_EP_ITEM_TIM) {
         if (reset) {
            this.currentRow = 0;
            if (Canvas.isSmartPhone) {
               this.currentRow = -1;
            }

            this.left = this.cmdDapItemTim;
            this.isShowText = false;
            this.mScrollShowText.clear();
            this.isEp = false;
         } else {
            this.isEp = false;
            this.left = this.cmdDapItemTim;
         }
      }

      // resetSelect reloads the lists itself, so this call runs getListGem once more with the same
      // arguments.
      this.resetSelect();
      this.getListGem(true, false);
      if (type == TYPE_EP_ITEM_TIM) {
         this.addNguyenlieu();
      }

   }

   /**
    * Draws the smash dialog and its strip. Normally the strip shows listItem; while cell 2 is
    * current it shows only the chosen gem and its count.
    */
   private void paintListItem(Graphics g) {
      Res.paintDlgFull(g, xDr, yDr, wCell, hCell, 25, this.tile, false, this.h0 - 28);
      Canvas.resetTrans(g);
      if (this.currentCell != 2) {
         this.mScrollItemInventory.setStyle(listItem.size(), this.wTab, xDr, yDr + 28 + this.h0, wCell - 2, 27, false, 0);
         this.mScrollItemInventory.setClip(g, xDr + 2, yDr + 23 + this.h0, wCell - 4, 31);

         for(int i = 0; i < listItem.size(); ++i) {
            if (this.selectItemInventory == i) {
               g.setColor(4029898);
               g.fillRect(xDr + this.wTab * i, yDr + 23 + this.h0, this.wTab, 28);
            }

            ItemInInventory item = (ItemInInventory)listItem.elementAt(i);
            item.paint(g, xDr + this.wTab * i + this.wTab / 2, yDr + 36 + this.h0);
            g.setColor(7317226);
            g.fillRect(xDr + this.wTab * i, yDr + 22 + this.h0, 1, 29);
         }

         g.setColor(7317226);
         g.fillRect(xDr + this.wTab * listItem.size(), yDr + 22 + this.h0, 1, 29);
      }

      if (selecItemNL2 != null && this.currentCell == 2) {
         g.setColor(4029898);
         g.fillRect(xDr + 3, yDr + 23 + this.h0, this.wTab - 3, 28);
         GemTemp gem = Res.getGemByID(selecItemNL2.id);
         Res.paintGem(g, gem.idImage, xDr + this.wTab / 2, yDr + 36 + this.h0);
         Font.smallFontColor[3].drawString(g, (new StringBuffer(String.valueOf(selecItemNL2.number))).toString(), xDr + this.wTab / 2 + this.size / 2, yDr + 50 + this.h0 - Font.smallFontColor[3].getHeight(), 1);
         g.setColor(7317226);
         g.fillRect(xDr + this.wTab, yDr + 22 + this.h0, 1, 29);
      }

      Canvas.resetTrans(g);
      // Fills a square 1 px larger on each side than the current cell. paintItemEp later fills the
      // cell's box over it, leaving a highlighted border.
      g.setColor(15338765);
      g.fillRect(this.xItem[this.currentCell] - 1, this.yItem[this.currentCell] - 11, this.size + 2, this.size + 2);
   }

   /**
    * Stores the grind result, narrowing the id to short and the type and amount to byte. It then
    * starts the beams and marks the grind as running.
    */
   @Override
   public void startXayBot(int botId, int resultType, int amount) {
      Canvas.endDlg();
      this.id_bot = (short)botId;
      this.typeResult = (byte)resultType;
      this.soluong = (byte)amount;
      this.addlazer();
      this.isXayBot = true;
   }

   /**
    * Paints the result through a clip window whose top is offset by hclip. As updateResult lowers
    * hclip to 0, the window moves up one pixel per step over the icon.
    */
   private void paintResult(Graphics g) {
      int clipX = this.xItem[4] + 4;
      int clipY = this.yItem[4] - 15 + this.hclip + 3;
      int clipW = this.size;
      int clipH = this.size;
      g.setClip(clipX, clipY, clipW, clipH);
      // Type 0 draws a potion from MainChar.listPotion indexed by id_bot; any other type draws an
      // icon with the amount beside it.
      if (this.typeResult == 0) {
         Res.paintPotion(g, MainChar.listPotion[this.id_bot].index, this.xItem[4] + 4, this.yItem[4] - 6, 0);
      } else {
         GameData.paintIcon(g, (short)(this.id_bot + 6500), this.xItem[4] + 12, this.yItem[4] + 2, 3);
         Font.smallFontColor[3].drawString(g, (new StringBuffer(String.valueOf(this.soluong))).toString(), this.xItem[4] + 18, this.yItem[4] + 2, 1);
      }

   }

   /**
    * Adds two particles at the convergence point that travel toward the result slot.
    */
   private void addEffectBot() {
      int half = Arrow.ARROWSIZE[0][10] / 2;

      for(int i = 0; i < 2; ++i) {
         Effect_XayBot bot = new Effect_XayBot(this.xItem[2] + half - 4, this.yto + this.size / 2 - 10, i * 2, this.yItem[4] + this.size / 2 - 10, 0);
         this.mEffect.addElement(bot);
      }

   }

   /**
    * Advances each beam. During a grind it also adds convergence particles until the reveal has
    * nearly finished (hclip > 4), and on every second tick it adds a spark at the beam's end.
    */
   private void updatelazer() {
      int half = Arrow.ARROWSIZE[0][10] / 2;

      for(int i = 0; i < this.lazer.size(); ++i) {
         WeaponsLazer beam = (WeaponsLazer)this.lazer.elementAt(i);
         if (beam != null) {
            if (this.type == TypeXayBot) {
               if (this.hclip > 4) {
                  this.addEffectBot();
               }

               if (Canvas.gameTick % 2 == 0) {
                  Effect effect = new Effect(this.xItem[2] + half - 4, this.yto + this.size / 2 - 10, 54);
                  this.mEffect.addElement(effect);
               }
            }
         }

         beam.update();
         if (Canvas.gameTick % 2 == 0) {
            Effect spark = new Effect(beam.xlim, beam.ylim, 54);
            this.mEffect.addElement(spark);
         }

         // A finished beam is removed and marks both the grind end (isdestroyitem) and the smash
         // shots (isShot).
         if (beam.wantDestroy) {
            this.lazer.removeElement(beam);
            this.isdestroyitem = true;
            this.isShot = true;
         }
      }

   }

   private void paintlazer(Graphics g) {
      for(int i = 0; i < this.lazer.size(); ++i) {
         WeaponsLazer beam = (WeaponsLazer)this.lazer.elementAt(i);
         beam.paint(g);
      }

   }

   /**
    * Shows the waiting command and blanks the grind caption, then sends a beam from each arrow
    * slot to slot 0's position.
    */
   public void addlazer() {
      int half = Arrow.ARROWSIZE[0][10] / 2;
      byte cell = 0;
      this.center = this.cmdWaiting;
      this.cmdXay.caption = "";
      Effect effect = new Effect(this.xItem[2] + half - 4, this.yto + this.size / 2 - 10, 54);
      this.mEffect.addElement(effect);

      // cell % 4 skips slots 0 and 4, so the 5-slot grind layout gets beams from slots 1, 2 and 3.
      while(cell < this.xItem.length) {
         if (cell % 4 != 0) {
            WeaponsLazer beam = new WeaponsLazer(this.xItem[cell] + half - 4, this.yItem[cell] + half - 10, this.xItem[2] + half - 4, this.yto + this.size / 2 - 10, 40, 2);
            this.lazer.addElement(beam);
         }

         ++cell;
      }

   }

   /**
    * Advances effects and drops finished ones. The end of an effect of type -1 also starts the
    * result reveal by setting createBot.
    */
   private void updateEffect() {
      for(int i = 0; i < this.mEffect.size(); ++i) {
         Effect effect = (Effect)this.mEffect.elementAt(i);
         if (effect != null) {
            effect.update();
         }

         if (effect.wantDetroy && effect.type == -1) {
            this.createBot = true;
            this.mEffect.removeElement(effect);
         }

         if (effect.wantDetroy) {
            this.mEffect.removeElement(effect);
         }
      }

   }

   private void paintBot(Graphics g) {
      Canvas.resetTrans(g);

      for(int i = 0; i < this.mEffect.size(); ++i) {
         Effect effect = (Effect)this.mEffect.elementAt(i);
         effect.paint(g);
      }

   }

   /**
    * Fills arrShowText with the description of the highlighted item, or of the gem when cell 2 is
    * current. Without the side panel it then sizes the panel and opens it.
    */
   protected void doView() {
      if (this.type == TYPE_EP_ITEM_TIM) {
         if (Char.inventory.size() == 0) {
            return;
         }

         if (this.selectItemInventory < 0 || this.selectItemInventory > listItem.size() - 1) {
            return;
         }

         if (this.currentCell == 2) {
            if (selecItemNL2 == null) {
               return;
            }

            GemTemp gem = Res.getGemByID(selecItemNL2.id);
            String name = ItemInInventory.setTemp(gem.name, "0");
            String text = new StringBuffer(String.valueOf(name)).append(ItemInInventory.setTemp(gem.decript, "0")).toString();
            this.arrShowText = Font.normalFont[0].splitFontBStrInLine(text, this.wSh - 10);
         }

         if (this.currentCell != 2) {
            ItemInInventory item = (ItemInInventory)listItem.elementAt(this.selectItemInventory);
            // The flag is set before the request so that each item is requested only once.
            // setInfoItem rewrites the text when the details for that id arrive.
            if (!item.isEnoughData) {
               item.isEnoughData = true;
               GameService.gI().requestItemInfo(item.itemID, Canvas.gameScr.mainChar.ID);
            }

            this.arrShowText = Font.normalFont[0].splitFontBStrInLine(item.getDescription(false), this.wSh - 10);
         }
      }

      if (this.type == TypeXayBot) {
         if (Char.inventory.size() == 0) {
            return;
         }

         if (this.selectItemInventory < 0 || this.selectItemInventory > listItem.size() - 1) {
            return;
         }

         ItemInInventory item = (ItemInInventory)listItem.elementAt(this.selectItemInventory);
         if (!item.isEnoughData) {
            item.isEnoughData = true;
            GameService.gI().requestItemInfo(item.itemID, Canvas.gameScr.mainChar.ID);
         }

         this.arrShowText = Font.normalFont[0].splitFontBStrInLine(item.getDescription(false), this.wSh - 10);
      }

      // Panel size without the side panel: one line gives height 35. Otherwise each line takes
      // ITEM_HEIGHT + 8, capped at 150, and the panel is centred vertically but never placed above
      // yDr.
      if ((!Canvas.isSmartPhone || wCell != 300) && listItem.size() > 0) {
         if (this.arrShowText.length == 1) {
            this.hSh = 35;
            this.ySh = Canvas.h / 2 - Font.normalFont[0].getHeight() / 2;
         } else {
            // Example: 4 lines with an ITEM_HEIGHT of 20 give hSh = 88, which stays under the 150
            // cap.
            this.hSh = this.arrShowText.length * Screen.ITEM_HEIGHT + 8;
            this.ySh = Canvas.h / 2 - this.arrShowText.length * (Screen.ITEM_HEIGHT - 3) / 2;
         }

         if (this.ySh < yDr) {
            this.ySh = yDr;
         }

         if (this.hSh > 150) {
            this.hSh = 150;
         }

         this.xSh = xDr;
      }

      // The open panel takes the centre and left keys, which leaves close on the right to dismiss
      // it.
      if (!Canvas.isSmartPhone) {
         this.isShowText = true;
         this.center = this.cmdErr;
         this.left = this.cmdErr;
      }

   }

   private void addNguyenlieu() {
      for(int i = 0; i < vnguyenLieu.size(); ++i) {
         GemTemplate template = (GemTemplate)vnguyenLieu.elementAt(i);
      }

   }

   /**
    * On the wide layout the panel background is always painted; otherwise nothing is painted
    * unless the panel is open or the device is a smartphone.
    */
   public void paintShowText(Graphics g) {
      Canvas.resetTrans(g);
      if (wCell >= 300) {
         this.paintCell(g);
         if (!this.isShowText && !Canvas.isSmartPhone) {
            return;
         }
      } else {
         if (!this.isShowText && !Canvas.isSmartPhone) {
            return;
         }

         this.paintCell(g);
      }

      // Smartphone panels are shifted up 24 px, matching the offset in paintCell.
      this.mScrollShowText.setStyle(this.arrShowText.length, Screen.ITEM_HEIGHT - 2, this.xSh, this.ySh - (Canvas.isSmartPhone ? 24 : 0), this.wSh - 2, this.hSh - 10, true, 0);
      this.mScrollShowText.setClip(g, this.xSh, this.ySh + (Canvas.isSmartPhone ? 2 : 10) - (Canvas.isSmartPhone ? 24 : 0), this.wSh - 2, this.hSh - 15);

      byte fontIndex;
      int line;
      for(line = 0; line < this.arrShowText.length; ++line) {
         if (!this.arrShowText[line].equals("")) {
            // a leading digit selects the font colour of the line
            fontIndex = (byte)(this.arrShowText[line].charAt(0) - 48);
            // Example: "2abc" draws "abc" in font 2. "7xy" drops the digit but falls back to font
            // 0, because indices of 5 and above are not used.
            int skip = WindowInfoScr.isDegit(this.arrShowText[line].charAt(0)) ? 1 : 0;
            if (skip == 0) {
               fontIndex = 0;
            }

            if (fontIndex >= 5) {
               fontIndex = 0;
            }

            Font.normalFont[fontIndex].drawString(g, this.arrShowText[line].substring(skip), this.xSh + 8, this.ySh + (Canvas.isSmartPhone ? 6 : 14) + (Screen.ITEM_HEIGHT - 3) * line - ((Canvas.isSmartPhone ? 2 : 0) + (Canvas.isSmartPhone ? 24 : 0)), 0);
         }
      }

   }

   /**
    * Draws the grind dialog and item strip. The item currently in slot 0 gets a double outline in
    * the strip.
    */
   private void paintScreenXayBot(Graphics g) {
      Res.paintDlgFull(g, xDr, yDr, wCell, hCell, 25, this.tile, false, this.h0 - 28);
      Canvas.resetTrans(g);
      this.mScrollItemInventory.setStyle(listItem.size(), this.wTab, xDr, yDr + 28 + this.h0, wCell - 2, 27, false, 0);
      this.mScrollItemInventory.setClip(g, xDr + 2, yDr + 23 + this.h0, wCell - 4, 31);

      for(int i = 0; i < listItem.size(); ++i) {
         if (this.selectItemInventory == i) {
            g.setColor(4029898);
            g.fillRect(xDr + this.wTab * i, yDr + 23 + this.h0, this.wTab, 28);
         }

         ItemInInventory item = (ItemInInventory)listItem.elementAt(i);
         item.paint(g, xDr + this.wTab * i + this.wTab / 2, yDr + 36 + this.h0);
         g.setColor(7317226);
         g.fillRect(xDr + this.wTab * i, yDr + 22 + this.h0, 1, 29);
         if (itemSelect != null && itemSelect.itemID == item.itemID) {
            g.setColor(Font.nenSang ? 3106500 : 16762916);
            g.drawRect(xDr + this.wTab * i + 1, yDr + 23 + this.h0, this.wTab - 2, 28);
            g.drawRect(xDr + this.wTab * i + 2, yDr + 24 + this.h0, this.wTab - 4, 26);
         }
      }

      g.setColor(7317226);
      g.fillRect(xDr + this.wTab * listItem.size(), yDr + 22 + this.h0, 1, 29);
      Canvas.resetTrans(g);
   }

   @Override
   public void paint(Graphics g) {
      // The opening screen is painted first, so this dialog appears over it.
      if (this.last != null) {
         this.last.paint(g);
      }

      if (this.type == TypeXayBot) {
         this.paintScreenXayBot(g);
      } else if (this.type == TYPE_EP_ITEM_TIM) {
         this.paintListItem(g);
      }

      Canvas.resetTrans(g);
      // Cells, beams and particles come first, and shot effects go above them. The text panel and
      // super.paint are drawn last, on top.
      this.paintItemEp(g);
      this.paintlazer(g);
      this.paintBot(g);
      if (this.type == TypeXayBot) {
         this.paintlazer(g);
         this.paintResult(g);
      }

      for(int i = 0; i < this.mShot.size(); ++i) {
         Effect shot = (Effect)this.mShot.elementAt(i);
         shot.paint(g);
      }

      this.paintShowText(g);
      super.paint(g);
   }

   /**
    * True only when every one of the six fill flags is set. They are cleared only by resetCheck.
    */
   public boolean CheckHaveItemcell() {
      for(int i = 0; i < this.CheckHaveItemCell.length; ++i) {
         if (!this.CheckHaveItemCell[i]) {
            return false;
         }
      }

      return true;
   }

   /**
    * Draws the cell boxes for the active layout and their contents, and sets the fill flags as
    * contents are drawn.
    */
   public void paintItemEp(Graphics g) {
      int i;
      if (this.type == TypeXayBot) {
         for(i = 0; i < this.xItem.length; ++i) {
            // In the 5-slot grind layout, i % 4 == 0 picks slots 0 and 4 as boxes; the others show
            // the animated arrow strip at row `frame`.
            if (i % 4 == 0) {
               g.setColor(16777215);
               g.fillRect(this.xItem[i], this.yItem[i] - 10, this.size, this.size);
               g.setColor(4029898);
               g.fillRect(this.xItem[i] + 1, this.yItem[i] - 9, this.size - 2, this.size - 2);
            } else if (Res.getImgArrow(10) != null) {
               g.drawRegion(Res.getImgArrow(10), 0, Arrow.ARROWSIZE[1][10] * this.frame, Arrow.ARROWSIZE[0][10], Arrow.ARROWSIZE[1][10], 0, this.xItem[i] - 3, this.yItem[i] - 10, 0);
            }
         }
      } else if (this.type == TYPE_EP_ITEM_TIM) {
         for(i = 0; i < this.xItem.length; ++i) {
            g.setColor(16777215);
            g.fillRect(this.xItem[i], this.yItem[i] - 10, this.size, this.size);
            g.setColor(4029898);
            g.fillRect(this.xItem[i] + 1, this.yItem[i] - 9, this.size - 2, this.size - 2);
         }
      }

      // Other types show the selected item at cell 0.
      if (this.type != TYPE4 && itemSelect != null && this.type != TypeXayBot && this.type != TYPE_EP_ITEM_TIM) {
         itemSelect.paint(g, this.xItem[0] + 10, this.yItem[0]);
      }

      if (this.type == TYPE_EP_ITEM_TIM) {
         if (itemSelect != null) {
            itemSelect.paint(g, this.xItem[5] + this.size / 2, this.yItem[5] + 1);
            // Cell 5 sets flag index 5 while cell 6 sets index 4, matching the mapping on
            // CheckHaveItemCell.
            this.CheckHaveItemCell[5] = true;
         }

         if (this.selecItemNL1 != null) {
            this.selecItemNL1.paint(g, this.xItem[1] + this.size / 2, this.yItem[1] + 1);
            this.CheckHaveItemCell[0] = true;
         }

         if (this.CheckPaintItem[1]) {
            GemTemp gem = Res.getGemByID(selecItemNL2.id);
            Res.paintGem(g, gem.idImage, this.xItem[2] + this.size / 2, this.yItem[2]);
            this.CheckHaveItemCell[1] = true;
         }

         if (this.selecItemNL3 != null) {
            this.selecItemNL3.paint(g, this.xItem[3] + this.size / 2, this.yItem[3] + 1);
            this.CheckHaveItemCell[2] = true;
         }

         if (this.selecItemNL4 != null) {
            this.selecItemNL4.paint(g, this.xItem[4] + this.size / 2, this.yItem[4] + 1);
            this.CheckHaveItemCell[3] = true;
         }

         if (this.selecItemNL6 != null) {
            this.selecItemNL6.paint(g, this.xItem[6] + this.size / 2, this.yItem[6] + 1);
            this.CheckHaveItemCell[4] = true;
         }
      }

      // The clip's top moves down by hclip1, so the input is hidden one row at a time as the
      // result is revealed.
      if (itemSelect != null && this.type == TypeXayBot) {
         Canvas.resetTrans(g);
         g.setClip(this.xItem[0], this.yItem[0] - this.size / 4 + this.hclip1 - 5, this.size, this.size);
         itemSelect.paint(g, this.xItem[0] + 11, this.yItem[0] + 1);
      }

      // The popup appears for any type other than TYPE2 once doFinishInbue sets isShowPopup.
      if (this.type != TYPE2 && this.isShowPopup && !this.infoPoup.equals("")) {
         int popupY = yDr + this.h0;
         g.setColor(16777215);
         g.fillRect(this.xPopup - 60, popupY - 27, 120, 20);
         g.setColor(3222312);
         g.fillRect(this.xPopup - 59, popupY - 26, 118, 18);
         Font.normalFont[0].drawString(g, this.infoPoup, this.xPopup, popupY - 24, 2);
         this.paintlazer(g);
      }

   }

   /**
    * Every second tick, one step moves the result clip up and the input clip down. With size 22
    * the reveal takes 44 ticks.
    */
   private void updateResult() {
      if (this.createBot && Canvas.gameTick % 2 == 0 && this.hclip > 0) {
         --this.hclip;
         ++this.hclip1;
      }

   }

   /**
    * Advances the animations and the smash and grind cycles, then handles scroll, pointer and key
    * input before the base update.
    */
   @Override
   public void update() {
      this.updateResult();
      this.updatelazer();
      this.updateEffect();
      // A running smash keeps the waiting command on centre. Once 16 frames have passed and no
      // beam remains, it clears all cells and reloads the lists.
      if (this.type == TYPE_EP_ITEM_TIM && this.isDap) {
         this.center = this.cmdWaiting;
         this.cmdDapItemTim.caption = "";
         if (this.timeDlay >= 0) {
            --this.timeDlay;
         }

         if (this.timeDlay < 0 && this.lazer.size() <= 0) {
            this.timeDlay = 15;
            this.resetCheck();
            this.isDap = false;
         }
      }

      // Smartphones refresh the side panel text every frame from the current selection.
      if (Canvas.isSmartPhone) {
         if (listItem.size() > 0) {
            this.doView();
         }
      }

      if (this.dem >= 0) {
         --this.dem;
      }

      int i;
      // Every 15th tick after dem runs out, one wave of shots flies from each ring cell to the
      // centre, for at most 3 waves per smash.
      if (this.dem < 0 && this.isShot && Canvas.gameTick % 15 == 0 && this.tick < 3 && this.type == TYPE_EP_ITEM_TIM) {
         for(i = 1; i < this.xItem.length; ++i) {
            EffectDapDoTim shot = new EffectDapDoTim(this.xItem[i] + this.size / 2, this.yItem[i], this.xItem[0] + this.size / 2, this.yItem[0]);
            this.mShot.addElement(shot);
         }

         ++this.tick;
      }

      Effect shot;
      for(i = 0; i < this.mShot.size(); ++i) {
         shot = (Effect)this.mShot.elementAt(i);
         shot.update();
         // Each shot that arrives adds ten particles and a burst at the centre.
         if (shot.wantDetroy) {
            for(int n = 0; n < 10; ++n) {
               Effect_XayBot bot = new Effect_XayBot(this.xItem[0] + this.size / 2, this.yItem[0], 0, this.yItem[0] + 80, -1);
               this.mEffect.addElement(bot);
            }

            Effect burst = new Effect(this.xItem[0] + this.size / 2, this.yItem[0], 50);
            this.mEffect.addElement(burst);
            this.mDestroy.addElement(shot);
         }
      }

      for(i = 0; i < this.mDestroy.size(); ++i) {
         shot = (Effect)this.mDestroy.elementAt(i);
         this.mShot.removeElement(shot);
      }

      this.mDestroy.removeAllElements();
      if (this.type == TypeXayBot || this.type == TYPE_EP_ITEM_TIM) {
         this.currentRow = 1;
      }

      ++this.frame;
      if (this.frame >= 3) {
         this.frame = 0;
      }

      // The grind ends after a beam has finished, every particle is gone and 16 more frames pass.
      // The input slot is then emptied and the commands are restored.
      if (this.isdestroyitem && this.mEffect.size() <= 0 && this.type == TypeXayBot) {
         if (this.timeDlay >= 0) {
            --this.timeDlay;
         }

         if (this.timeDlay < 0) {
            itemSelect = null;
            this.isdestroyitem = false;
            this.isXayBot = false;
            this.timeDlay = 15;
            this.cmdXay.caption = "Nghiền";
            this.center = this.cmdView;
            this.resetSelect();
         }
      }

      if (this.last != null) {
         this.last.update();
      }

      if (this.timeDelay > 0) {
         --this.timeDelay;
      }

      if (this.timeDelay <= 0) {
         this.timeDelay = 0;
      }

      // Scroll input is handled only when no dialog is open.
      if (Canvas.currentDialog == null) {
         ScrollResult result;
         // Only one scroll keeps touch focus. Priority goes to the text scroll, then the inventory
         // strip, then the material list.
         if (Canvas.isSmartPhone) {
            if (this.mScrollShowText.FocusNew) {
               this.mScrollItemInventory.FocusNew = false;
               this.mScrollNguyenLieu.FocusNew = false;
            } else if (this.mScrollItemInventory.FocusNew) {
               this.mScrollShowText.FocusNew = false;
               this.mScrollNguyenLieu.FocusNew = false;
            } else if (this.mScrollNguyenLieu.FocusNew) {
               this.mScrollItemInventory.FocusNew = false;
               this.mScrollShowText.FocusNew = false;
            }

            boolean itemPicked = false;
            boolean materialPicked = false;
            if (this.mScrollItemInventory.FocusNew && !Canvas.menu.showMenu && this.timeDelay == 0) {
               this.currentRow = 1;
               result = this.mScrollItemInventory.updateKey();
               if (result.isDowning || result.isFinish) {
                  this.selectItemInventory = result.selected;
                  this.lastIndex1 = result.selected;
                  // Touching a list while the panel is open first runs the right command, which
                  // closes the panel.
                  if (this.right != null && this.isShowText && Canvas.canTouch()) {
                     this.right.action.perform();
                  }

                  itemPicked = true;
               }
            }

            this.mScrollItemInventory.updatecm();
            if (this.mScrollNguyenLieu.FocusNew && !Canvas.menu.showMenu && this.timeDelay == 0) {
               this.currentRow = 0;
               result = this.mScrollNguyenLieu.updateKey();
               if (result.isDowning || result.isFinish) {
                  this.indexTabNguyenLieu = result.selected;
                  this.lastIndex2 = result.selected;
                  if (this.right != null && this.isShowText && Canvas.canTouch()) {
                     this.right.action.perform();
                  }

                  materialPicked = true;
               }
            }

            this.mScrollNguyenLieu.updatecm();
            if (this.mScrollShowText.FocusNew && !Canvas.menu.showMenu) {
               this.mScrollShowText.updateKey();
            }

            this.mScrollShowText.updatecm();
            // When the pointer is released over a list that just changed selection, the menu opens
            // for that selection; then focus is cleared for the next touch.
            if (!Canvas.isPointerDown) {
               if (this.mScrollItemInventory.FocusNew && itemPicked) {
                  if (this.selectItemInventory > -1 && this.selectItemInventory <= listItem.size() - 1) {
                     if (this.lastIndex1 != -1) {
                        this.selectItemInventory = this.lastIndex1;
                     }

                     this.cmdView.action.perform();
                  }
               } else if (this.mScrollNguyenLieu.FocusNew && materialPicked) {
                  if (this.indexTabNguyenLieu > -1 && this.indexTabNguyenLieu <= vnguyenLieu.size() - 1) {
                     if (this.lastIndex2 != -1) {
                        this.indexTabNguyenLieu = this.lastIndex2;
                     }

                     this.cmdView.action.perform();
                  }
               }

               this.mScrollShowText.FocusNew = false;
               this.mScrollItemInventory.FocusNew = false;
               this.mScrollNguyenLieu.FocusNew = false;
            }
         } else if (!this.isShowText) {
            result = this.mScrollItemInventory.updateKey();
            if (result.isDowning || result.isFinish) {
               this.selectItemInventory = result.selected;
               this.mScrollItemInventory.moveTo(this.selectItemInventory * (this.wTab + 2));
            }

            this.mScrollItemInventory.updatecm();
            result = this.mScrollNguyenLieu.updateKey();
            if (result.isDowning || result.isFinish) {
               this.indexTabNguyenLieu = result.selected;
               this.mScrollNguyenLieu.moveTo(this.indexTabNguyenLieu * (this.wTab + 2));
            }

            this.mScrollNguyenLieu.updatecm();
         } else {
            this.mScrollShowText.updateKey();
            this.mScrollShowText.updatecm();
         }
      }

      // A tap inside a ring cell's box (cells 1..6, not the centre) makes it current and moves the
      // strip back to its start.
      if (Canvas.isPointerClick && this.type == TYPE_EP_ITEM_TIM) {
         Canvas.isPointerClick = false;

         for(i = 1; i < this.xItem.length; ++i) {
            if (Canvas.px >= this.xItem[i] && Canvas.px <= this.xItem[i] + this.size && Canvas.py >= this.yItem[i] - 10 && Canvas.py <= this.yItem[i] - 10 + this.size) {
               this.currentCell = (byte)i;
               this.selectItemInventory = 0;
               this.mScrollItemInventory.moveTo(this.wTab);
            }
         }
      }

      super.update();
   }

   /**
    * Reports whether the item's id is already placed in a ring cell other than the current one.
    * The current cell is skipped because "Bỏ vào" stores the item there before calling this. Cell
    * 2 holds a gem, so it and any other value return false.
    */
   public boolean checKselecitem(ItemInInventory inventory) {
      switch(this.currentCell) {
      case 1:
         if (itemSelect != null && itemSelect.itemID == inventory.itemID) {
            return true;
         } else if (this.selecItemNL3 != null && this.selecItemNL3.itemID == inventory.itemID) {
            return true;
         } else if (this.selecItemNL4 != null && this.selecItemNL4.itemID == inventory.itemID) {
            return true;
         } else {
            return this.selecItemNL6 != null && this.selecItemNL6.itemID == inventory.itemID;
         }
      case 2:
      default:
         break;
      case 3:
         if (itemSelect != null && itemSelect.itemID == inventory.itemID) {
            return true;
         } else if (this.selecItemNL1 != null && this.selecItemNL1.itemID == inventory.itemID) {
            return true;
         } else if (this.selecItemNL4 != null && this.selecItemNL4.itemID == inventory.itemID) {
            return true;
         } else {
            return this.selecItemNL6 != null && this.selecItemNL6.itemID == inventory.itemID;
         }
      case 4:
         if (itemSelect != null && itemSelect.itemID == inventory.itemID) {
            return true;
         } else if (this.selecItemNL3 != null && this.selecItemNL3.itemID == inventory.itemID) {
            return true;
         } else if (this.selecItemNL1 != null && this.selecItemNL1.itemID == inventory.itemID) {
            return true;
         } else {
            return this.selecItemNL6 != null && this.selecItemNL6.itemID == inventory.itemID;
         }
      case 5:
         if (this.selecItemNL1 != null && this.selecItemNL1.itemID == inventory.itemID) {
            return true;
         } else if (this.selecItemNL3 != null && this.selecItemNL3.itemID == inventory.itemID) {
            return true;
         } else if (this.selecItemNL4 != null && this.selecItemNL4.itemID == inventory.itemID) {
            return true;
         } else {
            return this.selecItemNL6 != null && this.selecItemNL6.itemID == inventory.itemID;
         }
      case 6:
         if (itemSelect != null && itemSelect.itemID == inventory.itemID) {
            return true;
         } else if (this.selecItemNL3 != null && this.selecItemNL3.itemID == inventory.itemID) {
            return true;
         } else if (this.selecItemNL4 != null && this.selecItemNL4.itemID == inventory.itemID) {
            return true;
         } else {
            return this.selecItemNL1 != null && this.selecItemNL1.itemID == inventory.itemID;
         }
      }

      return false;
   }

   /**
    * True only while the pointer is down and outside the rectangle; edges count as inside. For
    * example, px = x + w is inside and px = x + w + 1 is outside.
    */
   public static boolean isPointerOutside(int x, int y, int w, int h) {
      if (Canvas.isPointerDown) {
         return Canvas.px < x || Canvas.px > x + w || Canvas.py < y || Canvas.py > y + h;
      } else {
         return false;
      }
   }

   /**
    * Chains beams around the ring: first 6 to 1 with value 3, then 1 to 2 up to 5 to 6 with values
    * 8, 10, 12, 14 and 16. dem ends at 16.
    */
   public void addlazeEpItemTim() {
      WeaponsLazer first = new WeaponsLazer(this.xItem[6] + this.size / 2, this.yItem[6], this.xItem[1] + this.size / 2, this.yItem[1], 100, 3, 3);
      this.lazer.addElement(first);

      for(int cell = 1; cell < this.xItem.length - 1; ++cell) {
         int delay = cell * 2 + 6;
         WeaponsLazer beam = new WeaponsLazer(this.xItem[cell] + this.size / 2, this.yItem[cell], this.xItem[cell + 1] + this.size / 2, this.yItem[cell + 1], 100, 3, delay);
         this.lazer.addElement(beam);
         this.dem = delay;
      }

   }

   /**
    * With the panel open, keys 2 and 8 scroll its text by 50 px within 0..cmyLim. Otherwise they
    * cycle the current cell through 1..6, and keys 4 and 6 move along the item strip with
    * wrap-around.
    */
   @Override
   public void updateKey() {
      int selected;
      if (this.isShowText) {
         if (Canvas.keyPressed[2] && this.type != TypeXayBot) {
            Canvas.keyPressed[2] = false;
            this.mScrollShowText.cmtoY -= 50;
            if (this.mScrollShowText.cmtoY < 0) {
               this.mScrollShowText.cmtoY = 0;
            }
         } else if (Canvas.keyPressed[8]) {
            Canvas.keyPressed[8] = false;
            this.mScrollShowText.cmtoY += 50;
            if (this.mScrollShowText.cmtoY > this.mScrollShowText.cmyLim) {
               this.mScrollShowText.cmtoY = this.mScrollShowText.cmyLim;
            }
         }
      } else {
         if (Canvas.keyPressed[2] && this.type != TypeXayBot) {
            Canvas.keyPressed[2] = false;
            --this.currentCell;
            // Every cell change appends the placed items again, so the same item can be listed
            // more than once until the list is cleared.
            if (this.selecItemNL1 != null) {
               this.LisItemSelect.addElement(this.selecItemNL1);
            }

            if (this.selecItemNL3 != null) {
               this.LisItemSelect.addElement(this.selecItemNL3);
            }

            if (this.selecItemNL4 != null) {
               this.LisItemSelect.addElement(this.selecItemNL4);
            }

            if (itemSelect != null) {
               this.LisItemSelect.addElement(itemSelect);
            }

            if (this.selecItemNL6 != null) {
               this.LisItemSelect.addElement(this.selecItemNL6);
            }

            this.DropItem = false;
            // Wraps: moving down from cell 1 goes to 6, and moving up from 6 goes back to 1.
            if (this.currentCell < 1) {
               this.currentCell = 6;
            }

            if (this.type == TYPE_EP_ITEM_TIM) {
               this.selectItemInventory = 0;
               this.mScrollItemInventory.moveTo(this.wTab);
            }
         } else if (Canvas.keyPressed[8]) {
            Canvas.keyPressed[8] = false;
            this.DropItem = false;
            if (this.selecItemNL1 != null) {
               this.LisItemSelect.addElement(this.selecItemNL1);
            }

            if (this.selecItemNL3 != null) {
               this.LisItemSelect.addElement(this.selecItemNL3);
            }

            if (this.selecItemNL4 != null) {
               this.LisItemSelect.addElement(this.selecItemNL4);
            }

            if (itemSelect != null) {
               this.LisItemSelect.addElement(itemSelect);
            }

            if (this.selecItemNL6 != null) {
               this.LisItemSelect.addElement(this.selecItemNL6);
            }

            ++this.currentCell;
            if (this.currentCell > 6) {
               this.currentCell = 1;
            }

            if (this.type == TYPE_EP_ITEM_TIM) {
               this.selectItemInventory = 0;
               this.mScrollItemInventory.moveTo(this.wTab);
            }
         }

         if (Canvas.keyPressed[4]) {
            Canvas.keyPressed[4] = false;
            selected = this.selectItemInventory;
            selected += -1;
            this.selectItemInventory = selected;
            // Example: with 5 items, moving left from index 0 selects 4, and moving right from 4
            // selects 0.
            if (selected < 0) {
               this.selectItemInventory = listItem.size() - 1;
            }

            this.mScrollItemInventory.moveTo(this.selectItemInventory * this.wTab);
         } else if (Canvas.keyPressed[6]) {
            Canvas.keyPressed[6] = false;
            selected = this.selectItemInventory;
            selected += 1;
            this.selectItemInventory = selected;
            if (selected > listItem.size() - 1) {
               this.selectItemInventory = 0;
            }

            this.mScrollItemInventory.moveTo(this.selectItemInventory * this.wTab);
         }
      }

      super.updateKey();
   }

   /**
    * Rebuilds vnguyenLieu from unlocked gems (MainChar.gemItem), then from locked ones
    * (MainChar.gemItemKhoa), marking the locked templates. It then replaces listItem according to
    * `type` and restores itemSelect by itemID.
    */
   public void getListGem(boolean clearItems, boolean autoSelect) {
      vnguyenLieu.removeAllElements();
      if (clearItems) {
         listItem.removeAllElements();
      }

      boolean foundGem = false;
      boolean foundGemBH = false;
      boolean foundGemMM = false;
      Vector gems = MainChar.gemItem;
      int count = gems.size();

      int i;
      GemTemp gemTemp;
      GemTemplate template;
      for(i = 0; i < count; ++i) {
         template = (GemTemplate)gems.elementAt(i);
         gemTemp = Res.getGemByID(template.id);
         if (this.type == TYPE2) {
            if (gemTemp.type == GemTemp.TYPE_ADD_NEW_ATTRIBUTE) {
               // A remembered gem is replaced by the newly listed template only when its id and
               // lock state match, so a locked and an unlocked gem with the same id stay distinct.
               if (selectGem != null && selectGem.id == template.id && !selectGem.lock) {
                  selectGem = template;
                  foundGem = true;
               }

               vnguyenLieu.addElement(template);
            }
         } else if (this.type == TYPE_ANIMAL) {
            if (gemTemp.type == GemTemp.TYPE_LOCK_ANIMAL) {
               if (selectGem != null && selectGem.id == template.id && !selectGem.lock) {
                  selectGem = template;
               }

               vnguyenLieu.addElement(template);
            }
         } else if (this.type == TYPE_LOCK_ITEM) {
            if (gemTemp.type == GemTemp.TYPE_LOCK_ITEM) {
               if (selectGem != null && selectGem.id == template.id && !selectGem.lock) {
                  selectGem = template;
               }

               vnguyenLieu.addElement(template);
            }
         } else if (gemTemp.type == GemTemp.TYPE_IMBUE) {
            if (selectGem != null && selectGem.id == template.id && !selectGem.lock) {
               selectGem = template;
               foundGem = true;
            } else if (selectGem == null && autoSelect && idLkd == template.id && !LKDLock) {
               selectGem = template;
               foundGem = true;
            }

            if (selectGemBH != null && selectGemBH.id == template.id && !selectGemBH.lock) {
               selectGemBH = template;
               foundGemBH = true;
            } else if (selectGemBH == null && autoSelect && idBH == template.id && !BHLock) {
               selectGemBH = template;
               foundGemBH = true;
            }

            if (selectGemMM != null && selectGemMM.id == template.id && !selectGemMM.lock) {
               selectGemMM = template;
               foundGemMM = true;
            } else if (selectGemMM == null && autoSelect && idMM == template.id && !MMLock) {
               selectGemMM = template;
               foundGemMM = true;
            }

            // Assigned on each unlocked imbue gem, so the last one listed becomes the cell-2 gem.
            if (this.type == TYPE_EP_ITEM_TIM) {
               selecItemNL2 = template;
            }

            vnguyenLieu.addElement(template);
         }
      }

      Vector lockedGems = MainChar.gemItemKhoa;
      count = lockedGems.size();

      for(i = 0; i < count; ++i) {
         template = (GemTemplate)lockedGems.elementAt(i);
         gemTemp = Res.getGemByID(template.id);
         if (this.type == TYPE2) {
            if (gemTemp.type == GemTemp.TYPE_ADD_NEW_ATTRIBUTE) {
               if (selectGem != null && selectGem.id == template.id && selectGem.lock) {
                  selectGem = template;
                  foundGem = true;
               }

               vnguyenLieu.addElement(template);
               template.lock = true;
            }
         } else if (this.type == TYPE_ANIMAL) {
            if (gemTemp.type == GemTemp.TYPE_LOCK_ANIMAL) {
               if (selectGem != null && selectGem.id == template.id && selectGem.lock) {
                  selectGem = template;
               }

               vnguyenLieu.addElement(template);
               template.lock = true;
            }
         } else if (this.type == TYPE_LOCK_ITEM) {
            if (gemTemp.type == GemTemp.TYPE_LOCK_ITEM) {
               if (selectGem != null && selectGem.id == template.id && selectGem.lock) {
                  selectGem = template;
               }

               vnguyenLieu.addElement(template);
               template.lock = true;
            }
         } else if (gemTemp.type == GemTemp.TYPE_IMBUE) {
            if (selectGem != null && selectGem.id == template.id && selectGem.lock) {
               selectGem = template;
               foundGem = true;
            } else if (selectGem == null && autoSelect && idLkd == template.id && LKDLock) {
               selectGem = template;
               foundGem = true;
            }

            if (selectGemBH != null && selectGemBH.id == template.id && selectGemBH.lock) {
               selectGemBH = template;
               foundGemBH = true;
            } else if (selectGemBH == null && autoSelect && idBH == template.id && BHLock) {
               selectGemBH = template;
               foundGemBH = true;
            }

            if (selectGemMM != null && selectGemMM.id == template.id && selectGemMM.lock) {
               selectGemMM = template;
               foundGemMM = true;
            } else if (selectGemMM == null && autoSelect && idMM == template.id && MMLock) {
               selectGemMM = template;
               foundGemMM = true;
            }

            vnguyenLieu.addElement(template);
            template.lock = true;
         }
      }

      // For TYPE2, a gem choice that neither pass matched is dropped.
      if (this.type == TYPE2) {
         if (!foundGem && !foundGem) {
            selectGem = null;
         }

         if (!foundGemBH && !foundGemBH) {
            selectGemBH = null;
         }

         if (!foundGemMM && !foundGemMM) {
            selectGemMM = null;
         }
      }

      // A fresh list from the filter replaces the old one, so the clearItems removal above affects
      // only the previous vector.
      if (this.type == TYPE2) {
         listItem = ItemInInventory.getAllItem(COLOR_GREEN);
      } else if (this.type == TYPE_ANIMAL) {
         listItem = ItemInInventory.getAllItemAnimal(COLOR_GREEN, 1);
      } else if (this.type == TYPE_LOCK_ITEM) {
         listItem = ItemInInventory.getAllItemCharExcepColor(COLOR_WHITE);
      } else {
         listItem = ItemInInventory.getAllItemCharDrop();
      }

      // Stops at the first item with the remembered id. If none matches, itemSelect is left
      // unchanged.
      for(i = 0; i < listItem.size(); ++i) {
         ItemInInventory item = (ItemInInventory)listItem.elementAt(i);
         if (itemID == item.itemID) {
            itemSelect = item;
            return;
         }
      }

   }

   /**
    * Called when details for item `id` arrive; it refreshes the text only if that item is still
    * highlighted.
    */
   public void setInfoItem(int id) {
      if (this.selectItemInventory < listItem.size()) {
         ItemInInventory item = (ItemInInventory)listItem.elementAt(this.selectItemInventory);
         if (item != null && item.itemID == id) {
            this.arrShowText = Font.normalFont[0].splitFontBStrInLine(item.getDescription(false), this.wSh - 10);
         }
      }

   }

   public void setData(Message message) {
   }

   /**
    * Id ranges checked by the code: 0..4 here; 5..7, 155 and 156 in isDaMayMan; and 8..11, 66,
    * 157, 158 and 245 in isLKD.
    */
   public static boolean isBH(int id) {
      return id >= 0 && id <= 4;
   }

   public static boolean isDaMayMan(int id) {
      return id >= 5 && id <= 7 || id == 155 || id == 156;
   }

   public static boolean isLKD(int id) {
      return id >= 8 && id <= 11 || id == 66 || id == 245 || id == 157 || id == 158;
   }

   /**
    * Reloads the gems with autoSelect so the remembered ids are picked again, then shows the
    * popup.
    */
   public void doFinishInbue() {
      this.getListGem(false, true);
      this.isShowPopup = true;
   }

   /**
    * Empties every smash cell and flag, resets the shot counter and restores the smash commands.
    * It then rebuilds the lists, clearing the item list first.
    */
   private void resetCheck() {
      selectGem = null;
      this.cmdDapItemTim.caption = "Đập";
      this.center = this.cmdView;
      this.isShot = false;
      this.tick = 0;
      this.selecItemNL1 = null;
      selecItemNL2 = null;
      this.selecItemNL3 = null;
      this.selecItemNL4 = null;
      this.selecItemNL6 = null;
      this.LisItemSelect.removeAllElements();

      for(int i = 0; i < this.CheckHaveItemCell.length; ++i) {
         this.CheckHaveItemCell[i] = false;
         this.CheckPaintItem[i] = false;
      }

      itemSelect = null;
      this.getListGem(true, false);
   }

   /**
    * Returns the screen to its idle state, with no running grind or smash, no gem choices and cell
    * 5 current. It then reloads the lists.
    */
   public void resetSelect() {
      if (this.type == TypeXayBot) {
         this.center = this.cmdView;
      }

      this.isShot = false;
      this.tick = 0;
      this.isDap = false;
      this.resetCheck();
      this.currentCell = 5;
      this.isXayBot = false;
      selectGemBH = null;
      selectGemMM = null;
      itemSelect = null;
      this.getListGem(true, false);
   }

   @Override
   public void switchToMe() {
      super.switchToMe();
   }

   /**
    * Remembers the opening screen, which paint draws underneath, update advances, and close
    * returns to.
    */
   @Override
   public void switchToMe(Screen last) {
      this.last = last;
      super.switchToMe(last);
   }

   static {
      // Runs once when the class loads, before any instance exists, so the static lists and the -1
      // "none" ids are ready for the first getListGem.
      wImg = 40;
      hImg = 80;
      vnguyenLieu = new Vector();
      listItem = new Vector();
      isFinishImbue = true;
      idLkd = -1;
      idMM = -1;
      idBH = -1;
      COLOR_WHITE = 0;
      COLOR_GREEN = 1;
      COLOR_RED = 2;
      COLOR_BLUE = 3;
      COLOR_MAGENTA = 4;
      COLOR_YELLOW = 5;
   }
}
