/*
 * Runs a dialog screen where the player puts one inventory item and one to three gems into slots,
 * then sends the matching request through GameService; the mode in `type` decides the layout,
 * which gems are listed, which items are offered and which request is sent. gI() keeps a single
 * lazily built instance, and switchToMe(last) records the screen that is painted, updated and
 * returned to underneath it. setSizeCell() lays out the slots, clears the selections and calls
 * getListGem(), which fills the gem row (vnguyenLieu, currentRow 0) and the item row (listItem,
 * currentRow 1). The cmdView menu puts the highlighted entry into itemSelect, selectGem,
 * selectGemBH or selectGemMM, or opens a description pane through doView(). cmdEp checks those
 * selections and sends the request. Selections and lists are static, so they outlive any one use
 * of the screen.
 */
package game.render.screen;

import game.model.Char;
import game.model.Command;
import game.model.Cout;
import game.model.GemTemp;
import game.model.GemTemplate;
import game.model.IAction;
import game.model.ItemInInventory;
import game.model.MainChar;
import game.model.Scroll;
import game.model.ScrollResult;
import game.networklogic.GameService;
import game.pokemon.GiaoDien;
import game.pokemon.TrangBiThem;
import game.render.Canvas;
import game.render.Res;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import network.Message;

/**
 * Singleton screen; most selection state is static, so any code that reads it sees the same values
 * as this instance.
 */
public class ScreenDapDo extends Screen {

	/**
	 * Created on first call to gI() and reused afterwards.
	 */
	public static ScreenDapDo me = null;

	/**
	 * Item id saved when a TYPE4 auto request is built; getListGem() uses it to point itemSelect
	 * at the matching entry of a freshly rebuilt listItem.
	 */
	public static short itemID;
	/**
	 * Current mode, one of the five constants below; assigned at the end of setSizeCell().
	 */
	public byte type;

	/**
	 * Vertical offset from yDr to the item row, set to hCell - 54; the gem row is drawn 28 pixels
	 * above it.
	 */
	public int h0;

	public static final byte TYPE2 = 0;
	public static final byte TYPE4 = 1;
	public static final byte TYPE_ANIMAL = 2;
	public static final byte TYPE_LOCK_ITEM = 3;
	public static final byte TYPE_THEM_DONG = 4;

	/**
	 * Horizontal scroller for the item row, sized from Char.inventory but drawn from listItem.
	 */
	public Scroll mScrollItemInventory = new Scroll();
	/**
	 * Vertical scroller for the description pane lines in arrShowText.
	 */
	public Scroll mScrollShowText = new Scroll();
	/**
	 * Horizontal scroller for the gem row in vnguyenLieu.
	 */
	public Scroll mScrollNguyenLieu = new Scroll();

	/**
	 * Dialog size shared by all instances; fixed in the constructor from the canvas size.
	 */
	public static int wCell;
	public static int hCell;
	/**
	 * Item placed in slot 0; null means no item, and cmdEp then refuses to send.
	 */
	static ItemInInventory itemSelect;
	Command cmdClose;
	Command cmdView;
	Command cmdEp;
	Command cmdContinue;
	Command cmdErr;
	/**
	 * True while the description pane is open; cmdClose then only closes the pane and does not
	 * leave the screen.
	 */
	public boolean isShowText;
	/**
	 * Screen shown beneath this one; cmdClose returns to it.
	 */
	public Screen last;
	public static int xDr;
	public static int yDr;
	/**
	 * Highlighted index in vnguyenLieu; may fall outside the list, so every reader checks the
	 * bounds first.
	 */
	public int indexTabNguyenLieu;
	public int selectItemInventory;
	public int wTab = 28;
	/**
	 * Description pane rectangle; in the 300-wide touch layout it is a fixed right-hand column,
	 * otherwise doView() computes it again each time.
	 */
	public int wSh, xSh, ySh, hSh;
	public static int wImg = 40;
	public static int hImg = 80;
	/**
	 * Gems listed in the upper row, refilled by getListGem() from the unlocked list first and then
	 * the locked list.
	 */
	public static Vector vnguyenLieu = new Vector();
	/**
	 * Main gem: slot 1 in most modes; in TYPE4 it is the gem that passes isLKD and is drawn in
	 * slot 2; in TYPE_THEM_DONG it is the TYPE_BOT gem.
	 */
	static GemTemplate selectGem = null;
	/**
	 * Second gem: in TYPE4 a gem that passes isBH, in TYPE_THEM_DONG a TYPE_DA_TIEN_GIAI gem.
	 */
	static GemTemplate selectGemBH = null;
	/**
	 * Third gem, used only in TYPE4 for a gem that passes isDaMayMan.
	 */
	static GemTemplate selectGemMM = null;
	/**
	 * Items offered in the lower row; which items depends on type (see the end of getListGem).
	 */
	public static Vector listItem = new Vector();
	/**
	 * Set to false when a TYPE4 auto request is sent; while it is false, TYPE4 refuses to place
	 * anything.
	 */
	public static boolean isFinishImbue = true;
	int selectItem;

	/**
	 * Gem ids sent with the last TYPE4 request, or -1 for an empty slot; getListGem(..., true)
	 * uses them to select those gems again after the lists refresh.
	 */
	public static short idLkd = -1;
	public static short idMM = -1;
	public static short idBH = -1;

	/**
	 * Lock flags that go with idLkd, idBH and idMM; a gem is selected again only when its lock
	 * state matches as well as its id.
	 */
	public static boolean LKDLock = false;
	public static boolean BHLock = false;
	public static boolean MMLock = false;

	/**
	 * Lines of the description pane; a leading digit on a line picks the font used for that line
	 * (see paintShowText).
	 */
	public String[] arrShowText = {""};
	public String tile = "Cộng thuộc tính";

	/**
	 * Centre of the status popup; set by setSizeCell() for every mode except TYPE2, which never
	 * draws the popup.
	 */
	int xPopup;
	int yPopup;
	String infoPoup = "Thông báo";
	boolean isShowPopup;

	/**
	 * Slot positions; xTo holds the target x that updatEp() eases xItem toward.
	 */
	int xItem[];
	int yItem[];
	int xTo[];
	int yTo[];
	/**
	 * Frame countdown started by doEp(); while it is above zero the slots stay still, and on odd
	 * values their inner fill is skipped, so they blink.
	 */
	int cout;

	/**
	 * Set by doEp(); decides whether closing the pane gives back cmdContinue or cmdEp as the left
	 * command.
	 */
	boolean isEp = false;

	public int index = -1;

	/**
	 * Colour codes passed to the ItemInInventory filters in getListGem().
	 */
	public static byte COLOR_WHITE = 0;
	public static byte COLOR_GREEN = 1;
	public static byte COLOR_RED = 2;
	public static byte COLOR_BLUE = 3;
	public static byte COLOR_MAGENTA = 4;
	public static byte COLOR_YELLOW = 5;

	/**
	 * Frames left during which touch rows ignore input; set to 5 by menu actions on touch devices
	 * so the tap that chose a menu entry does not select a cell as well.
	 */
	public byte timeDelay;

	/**
	 * Last touched index in the item row (lastIndex1) and gem row (lastIndex2); currentRow is 0
	 * for gems, 1 for items, -1 for no focus.
	 */
	public int lastIndex1;
	public byte currentRow;
	public int lastIndex2;

	public ScreenDapDo() {
		// Example: a 240-wide canvas gives 230, capped to 176, so xDr = 120 - 88 = 32; touch
		// canvases 320 or wider get a 300-wide dialog instead.
		wCell = Canvas.w - 10;
		hCell = Canvas.h - Screen.ITEM_HEIGHT - 10;
		if (wCell > 176) {
			wCell = 176;
		}
		if (hCell > 220) {
			hCell = 220;
		}
		if (Canvas.w >= 320 && Canvas.isSmartPhone) {
			wCell = 300;
		}
		xDr = Canvas.w / 2 - wCell / 2;
		yDr = (Canvas.h - Screen.ITEM_HEIGHT) / 2 - hCell / 2;
		// Keeps at least a 5-pixel margin when the dialog is larger than the space around it.
		if (yDr < 5) {
			yDr = 5;
		}
		if (xDr < 5) {
			xDr = 5;
		}

		wSh = wCell;
		// Only the 300-wide touch layout gets the fixed side pane: for wCell 300 it starts at xDr
		// + 150 and is 142 wide.
		if (Canvas.isSmartPhone && wCell == 300) {
			xSh = xDr + wCell / 2;
			ySh = yDr + 55;
			wSh = wCell / 2 - 8;
			hSh = hCell - 54;
		}

		h0 = hCell - 54;

		// Two stages: the first press closes an open pane and puts back the normal commands, a
		// second press clears the screen's data and returns to last.
		cmdClose = new Command("Đóng", new IAction() {

			@Override
			public void perform() {
				if (isShowText) {
					isShowText = false;
					center = cmdView;
					mScrollShowText.clear();

					arrShowText = new String[]{""};
					if (isEp)
						left = cmdContinue;
					else
						left = cmdEp;
				} else {
					resetData();
					last.switchToMe();
				}
			}
		});

		//===============Command cmdView===================
		cmdView = new Command("", new IAction() {
			public void perform() {
				Vector commandList = new Vector();
				commandList.addElement(new Command("Bỏ vào", new IAction() {
					public void perform() {
						if (Canvas.isSmartPhone)
							timeDelay = 5;
						// Places the highlighted item or gem; out-of-range indexes return
						// silently, so an empty row is harmless.
						if (currentRow == 1) {
							if (selectItemInventory == -1
									|| selectItemInventory > listItem
									.size() - 1) {
								return;
							}
							if (type == TYPE4 && !isFinishImbue) {
								Canvas.startOKDlg("Không thể chọn khi đang trong quá trình luyện tự động.",
										new IAction() {
											@Override
											public void perform() {
												right.action.perform();
												Canvas.endDlg();
											}
										});
								return;
							}
							itemSelect = (ItemInInventory) listItem
									.elementAt(selectItemInventory);
						} else if (currentRow == 0) {
							if (vnguyenLieu.size() <= 0
									|| indexTabNguyenLieu > vnguyenLieu.size() - 1) {
								return;
							}
							// Single-gem modes always fill selectGem; TYPE_THEM_DONG routes by gem
							// type; the remaining mode, TYPE4, routes by id range.
							if (type == TYPE2 || type == TYPE_ANIMAL
									|| type == TYPE_LOCK_ITEM) {
								selectGem = (GemTemplate) vnguyenLieu
										.elementAt(indexTabNguyenLieu);
							} else if (type == TYPE_THEM_DONG) {
								GemTemplate gt = ((GemTemplate) vnguyenLieu
										.elementAt(indexTabNguyenLieu));
								GemTemp gemTemp = Res.getGemByID(gt.id);
								if (isBot(gemTemp.type)) {
									selectGem = gt;
								} else if (isDaTienCap(gemTemp.type)) {
									selectGemBH = gt;
								}
							} else {
								// TYPE4 refuses new gems while an auto request is running
								// (isFinishImbue false).
								if (!isFinishImbue) {
									Canvas.startOKDlg("Không thể chọn khi đang trong quá trình luyện tự động.",
											new IAction() {
                                                @Override
                                                public void perform() {
                                                    right.action.perform();
                                                    Canvas.endDlg();
                                                }
                                            });
									return;
								}
								GemTemplate gt = ((GemTemplate) vnguyenLieu
										.elementAt(indexTabNguyenLieu));
								// Id ranges decide the slot: 5-7, 155 and 156 go to the third
								// slot; 0-4 to the second; 8-11, 66, 245, 157 and 158 to the main
								// slot. An id in none of these ranges is not placed.
								if (isDaMayMan(gt.id)) {
									selectGemMM = gt;
								} else if (isBH(gt.id)) {
									selectGemBH = gt;
								} else if (isLKD(gt.id)) {
									selectGem = gt;
								}
							}
						}
					}
				}));
				commandList.addElement(new Command("Thông tin", new IAction() {
					public void perform() {
						if (Canvas.isSmartPhone)
							timeDelay = 5;
						doView();
					}
				}));
				Canvas.menu.startAt(commandList, 3);
				Canvas.currentDialog = null;
			}
		});
		//===================cmdEp======================
		cmdEp = new Command("Đập", new IAction() {
			public void perform() {
				// Removes the row highlight while the request is in progress.
				currentRow = -1;
				if (vnguyenLieu.size() <= 0) {
					Canvas.startOKDlg("Không có nguyên liệu.", new IAction() {
						@Override
						public void perform() {
							right.action.perform();
							Canvas.endDlg();
						}
					});
					return;
				}
				if (itemSelect != null) {
					// Each of these modes sends one request; the second argument is 1 for TYPE2, 2
					// for TYPE_ANIMAL, 3 for TYPE_LOCK_ITEM and 5 for TYPE_THEM_DONG, each with
					// the gem's lock flag as 1 or 0.
					if (type == TYPE2 || type == TYPE_ANIMAL
							|| type == TYPE_LOCK_ITEM || type == TYPE_THEM_DONG) {
						if (selectGem != null) {
							if (type == TYPE2) {
								GameService.gI().doRequestTachNguyenLIeu(
										itemSelect.itemID, 1, selectGem.id,
										selectGem.lock ? 1 : 0);
								left = cmdContinue;
								// Only TYPE2 runs the slide animation; the other modes show a
								// waiting dialog instead.
								doEp();
							} else if (type == TYPE_ANIMAL) {
								GameService.gI().doRequestTachNguyenLIeu(
										itemSelect.itemID, 2, selectGem.id,
										selectGem.lock ? 1 : 0);
								left = cmdContinue;
								Canvas.startOKDlg("Xin chờ");
							} else if (type == TYPE_THEM_DONG) {
								// TYPE_THEM_DONG needs both the TYPE_BOT gem and the
								// TYPE_DA_TIEN_GIAI gem before it sends.
								if (selectGemBH != null) {
									GameService.gI().doRequestThemThuocTinh(itemSelect.itemID, 5, selectGem.id,
											selectGem.lock ? 1 : 0, selectGemBH.id, selectGemBH.lock ? 1 : 0);
									left = cmdContinue;
									Canvas.startOKDlg("Xin chờ");
								} else {
									Canvas.startOKDlg("Chưa đặt đá.",
											new IAction() {
												@Override
												public void perform() {
													right.action.perform();
													Canvas.endDlg();
												}
											});
								}
							} else {
								GameService.gI().doRequestTachNguyenLIeu(
										itemSelect.itemID, 3, selectGem.id,
										selectGem.lock ? 1 : 0);
								left = cmdContinue;
								Canvas.startOKDlg("Xin chờ");
							}
						} else {
							Canvas.startOKDlg(type == TYPE_THEM_DONG ? "Bạn chưa chọn bột" : "Bạn chưa chọn đá thuộc tính.",
									new IAction() {
										@Override
										public void perform() {
											right.action.perform();
											Canvas.endDlg();
										}
									});
						}
					}
					else {
						// TYPE4 needs the main gem; the other two gems are optional.
						if (selectGem == null) {
							Canvas.startOKDlg("Bạn chưa chọn luyện kim dược",
									new IAction() {
										@Override
										public void perform() {
											right.action.perform();
											Canvas.endDlg();
										}
									});
							return;
						}
						// Builds parallel id and lock lists in the fixed order main, second,
						// third, using "-1" and "0" for an empty slot; the same values go into the
						// static ids and lock flags so getListGem() can select them again later.
						Vector vextID = new Vector();
						Vector veclock = new Vector();

						vextID.addElement(String.valueOf(selectGem.id));
						veclock.addElement(String.valueOf(selectGem.lock ? 1 : 0));
						LKDLock = selectGem.lock;
						idLkd = selectGem.id;

						if (selectGemBH != null) {
							vextID.addElement(String.valueOf(selectGemBH.id));
							veclock.addElement(String.valueOf(selectGemBH.lock ? 1 : 0));
							BHLock = selectGemBH.lock;
							idBH = selectGemBH.id;
						} else {
							vextID.addElement("-1");
							veclock.addElement("0");
							BHLock = false;
							idBH = -1;
						}

						if (selectGemMM != null) {
							vextID.addElement(String.valueOf(selectGemMM.id));
							veclock.addElement(String.valueOf(selectGemMM.lock ? 1 : 0));
							MMLock = selectGemMM.lock;
							idMM = selectGemMM.id;
						} else {
							vextID.addElement("-1");
							veclock.addElement("0");
							MMLock = false;
							idMM = -1;
						}
						itemID = itemSelect.itemID;
						// Offers 15 entries; the chosen number i goes to doAutoImbue as the third
						// argument together with the id and lock lists.
						Vector commandList = new Vector();
						for (int i = 1; i <= 15; i++) {
							final int id1 = i;
							commandList.addElement(new Command("Cộng " + i, new IAction() {
								public void perform() {
									GameService.gI().doAutoImbue(itemSelect.itemID,vextID,id1,veclock, -1);
									isShowPopup = true;
									infoPoup = "Xin chờ";
									// Blocks further TYPE4 placement until isFinishImbue is set
									// back to true.
									isFinishImbue = false;
									Canvas.startOKDlg("Xin chờ");
								}
							}));
						}
						Canvas.menu.startAt(commandList, 3);
						Canvas.currentDialog = null;
					}
				} else {
					Canvas.startOKDlg("Chưa đặt vật phẩm.", new IAction() {
						@Override
						public void perform() {
							right.action.perform();
							Canvas.endDlg();
						}
					});
				}
			}
		});
		// Starts a new round: resets the layout, selections and lists, and hides the pane.
		cmdContinue = new Command("Tiếp tục", new IAction() {
			public void perform() {
				setSizeCell(type, true);
			}
		});
		// Caption-less command that does nothing; used to blank the left and centre keys while the
		// pane is open.
		cmdErr = new Command("", new IAction() {
			public void perform() {
			}
		});
		right = cmdClose;
		center = cmdView;
		if (!Canvas.isSmartPhone) {
			index = 0;
		}

		// setData() has an empty body here.
		setData(null);
		// Net result: touch devices start with no row focus and both last indexes at -1; key
		// devices start at 0.
		lastIndex1 = 0;
		if (Canvas.isSmartPhone) {
			lastIndex1 = -1;
			currentRow = -1;
			lastIndex2 = -1;
		}

		lastIndex2 = 0;
		if (Canvas.isSmartPhone) {
			lastIndex2 = -1;
		}
	}

	/**
	 * Called when the screen is left; setSizeCell() runs resetSelect(), so all selections are
	 * cleared and the lists are rebuilt into the fresh vnguyenLieu.
	 */
	public void resetData() {
		mScrollItemInventory.clear();
		mScrollNguyenLieu.clear();
		mScrollShowText.clear();

		vnguyenLieu = new Vector();
		index = Canvas.isSmartPhone ? -1 : 0;
		selectItemInventory = 0;
		indexTabNguyenLieu = 0;
		isShowPopup = false;
		setSizeCell(type, false);
		currentRow = 0;
		lastIndex1 = 0;
		lastIndex2 = 0;

		if (Canvas.isSmartPhone) {
			currentRow = -1;
			lastIndex1 = -1;
			lastIndex2 = -1;
		}
		lastIndex2 = 0;
		if (Canvas.isSmartPhone) {
			lastIndex2 = -1;
		}
	}

	/**
	 * Lazy singleton; every later call returns the same instance.
	 */
	public static ScreenDapDo gI() {
		if (me != null) {
			return me;
		}
		me = new ScreenDapDo();
		return me;
	}

	/**
	 * Worked example with xDr 32 and wCell 176: x0 = 32 + 88 - 44 = 76. TYPE2 places the item and
	 * gem slots side by side at x 76 and 142, both at y0 - 35.
	 */
	public void setSizeCell(byte type, boolean isSetWhite) {
		xItem = new int[2];
		xTo = new int[2];
		yItem = new int[2];

		int x0 = xDr + wCell / 2 - 44;
		int y0 = yDr + hCell / 2;
		int x = x0;
		int y = y0 - 35; // dong`
		if (Canvas.isSmartPhone) {
			x = xDr + wCell / 4 - 44;
		}
		// TYPE2 does not set xPopup or yPopup; paintItemEp never draws the popup in that mode.
		if (type == TYPE2) {
			xItem[0] = x;

			x = xItem[0] + 66;
			xItem[1] = x;

			yItem[0] = y;
			yItem[1] = y;

			xTo[0] = xItem[0];
			xTo[1] = xItem[1];

		} else if (type == TYPE4) {

			cmdEp.caption = "Đập";

			xItem = new int[4];
			xTo = new int[4];
			yItem = new int[4];

			xItem[1] = x - 22;
			xItem[2] = x + 33;
			xItem[3] = x + 88;
			xItem[0] = xItem[2];

			yItem[1] = y0 - 24;
			yItem[2] = y0 - 24;
			yItem[3] = y0 - 24;
			yItem[0] = y0 - 53;

			xTo[0] = xItem[0];
			xTo[1] = xItem[1];
			xTo[2] = xItem[2];
			xTo[3] = xItem[3];

			xPopup = x + 43;
			yPopup = y0 + 5;
		} else if(type == TYPE_THEM_DONG) {
			cmdEp.caption = "Đập";

			xItem = new int[3];
			xTo = new int[3];
			yItem = new int[3];

			xItem[1] = x + 64;
			xItem[0] = x + 33;
			xItem[2] = x + 2;

			yItem[1] = y0 - 13;
			yItem[0] = y0 - 46;
			yItem[2] = yItem[1];

			xTo[0] = xItem[0];
			xTo[1] = xItem[1];
			xTo[2] = xItem[1];

			xPopup = x + 43;
			yPopup = y0 + 5;
		} else {
			cmdEp.caption = "Khóa";

			xItem = new int[2];
			xTo = new int[2];
			yItem = new int[2];

			xItem[0] = x + 33;
			xItem[1] = x + 33;

			yItem[0] = y0 - 53;
			yItem[1] = y0 - 24;

			xTo[0] = xItem[0];
			xTo[1] = xItem[1];

			xPopup = x + 43;
			yPopup = y0 + 5;
		}

		Cout.println("TYPE SCREENDAPDO " + type);
		cout = 0;

		// True clears the row focus and closes the pane as well; both paths put cmdEp back on the
		// left key and clear isEp.
		if (isSetWhite) {
			currentRow = 0;
			if (Canvas.isSmartPhone) {
				currentRow = -1;
			}
			left = cmdEp;
			isShowText = false;
			this.mScrollShowText.clear();
			isEp = false;
		} else {
			isEp = false;
			left = cmdEp;
		}
		// The field must be set before resetSelect(), because getListGem() filters by this.type
		// and not by the parameter.
		this.type = type;
		resetSelect();
		getListGem(true, false);
	}

	/**
	 * Sets the target of slots 0 and 1 to the same column x + 33 and holds them for 10 frames;
	 * with x 76 both head to 109, the item from the left and the gem from the right.
	 */
	protected void doEp() {
		int x0 = xDr + wCell / 2 - 44;
		int y0 = hCell / 2;
		int x = x0;
		if (Canvas.isSmartPhone) {
			x = xDr + wCell / 4 - 44;
		}
		xTo[0] = x + 33;
		xTo[1] = xTo[0];

		cout = 10;
		isEp = true;
	}

	/**
	 * Each frame, once cout reaches 0, moves each of slots 0 and 1 half of its remaining distance,
	 * using an arithmetic shift, and snaps when the step becomes 0. Example from 76 to 109: 92,
	 * 100, 104, 106, 107, 108, then snaps to 109.
	 */
	public void updatEp() {
		cout--;
		if (cout < 0) {
			cout = 0;
		}
		if (cout <= 0) {
			if (xItem[0] != xTo[0]) {
				if ((xTo[0] - xItem[0]) >> 1 == 0) {
					xItem[0] = xTo[0];
				} else {
					xItem[0] = xItem[0] + ((xTo[0] - xItem[0]) >> 1);
				}
			}

			if (xItem[1] != xTo[1]) {
				if ((xTo[1] - xItem[1]) >> 1 == 0) {
					xItem[1] = xTo[1];
				} else {
					xItem[1] = xItem[1] + ((xTo[1] - xItem[1]) >> 1);
				}

			}
		}
	}

	protected void doView() {
		// Item row: fills the pane from the item's description and asks the server for details
		// once; isEnoughData is set first, so viewing again does not send another request, and
		// setInfoItem() can refresh the text later.
		if (currentRow == 1) {
			if (Char.inventory.size() == 0) {
				return;
			}
			if (selectItemInventory < 0
					|| selectItemInventory > listItem.size() - 1) {
				return;
			}
			ItemInInventory item = (ItemInInventory) listItem
					.elementAt(selectItemInventory);
			if (!item.isEnoughData) {
				item.isEnoughData = true;
				GameService.gI().requestItemInfo(item.itemID,
						Canvas.gameScr.mainChar.ID);
			}
			arrShowText = Font.normalFont[0].splitFontBStrInLine(
					item.getDescription(false), wSh - 10);
		} else if (currentRow == 0) {
			if (vnguyenLieu.size() <= 0
					|| indexTabNguyenLieu > vnguyenLieu.size() - 1) {
				return;
			}
			GemTemp gem = Res.getGemByID(((GemTemplate) vnguyenLieu
					.elementAt(indexTabNguyenLieu)).id);
			String ct = ItemInInventory.setTemp(gem.name, "0");
			arrShowText = Font.normalFont[0].splitFontBStrInLine(ct
					+ ItemInInventory.setTemp(gem.decript, "0"), wSh - 10);
		}

		// Layouts without the side pane only: the height grows with the number of lines and is
		// capped at 150. The pane is centred vertically but never placed above yDr.
		if (!Canvas.isSmartPhone || wCell != 300) {
			if (arrShowText.length == 1) {
				hSh = 35;
				ySh = Canvas.h / 2 - Font.normalFont[0].getHeight() / 2;
			} else {
				hSh = arrShowText.length * Screen.ITEM_HEIGHT + 8;
				ySh = Canvas.h / 2 - arrShowText.length
						* (Screen.ITEM_HEIGHT - 3) / 2;
			}
			if (ySh < yDr) {
				ySh = yDr;
			}
			if (hSh > 150) {
				hSh = 150;
			}
			xSh = xDr;
		}
		// While the pane is open the left key, and on key devices the centre key too, do nothing,
		// so the arrow keys only scroll the text.
		isShowText = true;
		if (!Canvas.isSmartPhone) {
			center = cmdErr;
		}
		left = cmdErr;
	}

	/**
	 * Fills and frames the pane; touch layouts draw it 37 pixels higher than key layouts.
	 */
	public void paintCell(Graphics g) {
		g.setColor(GiaoDien.mauKhungCon());
		if(Canvas.isSmartPhone) {
			g.fillRect(xSh + 2, ySh - 27, wSh, hSh - 8);
		} else {
			g.fillRect(xSh + 2, ySh + 10, wSh, hSh - 8);
		}
		g.setColor(Font.nenSang ? 0x2f66c4 : 0xffc824);
		if(Canvas.isSmartPhone) {
			g.drawRect(xSh + 2, ySh - 27, wSh, hSh - 8);
		} else {
			g.drawRect(xSh + 2, ySh + 10, wSh, hSh - 8);
		}
	}

	/**
	 * In the 300-wide layout the pane frame is always drawn and only the text depends on
	 * isShowText; in narrower layouts both depend on it.
	 */
	public void paintShowText(Graphics g) {
		Canvas.resetTrans(g);
		if (wCell >= 300) {
			paintCell(g);
			if (!isShowText) {
				return;
			}
		} else {
			if (!isShowText) {
				return;
			}
			paintCell(g);
		}
		
		int p = 0;
		if (Canvas.isSmartPhone) {
			p = 24;
		}
		mScrollShowText.setStyle(arrShowText.length, Screen.ITEM_HEIGHT - 2, xSh, ySh - p, wSh - 2, hSh - 10, true, 0);
		mScrollShowText.setClip(g, xSh, ySh + (Canvas.isSmartPhone ? 2 : 10) - p, wSh - 2, hSh - 15);
		for (int j = 0; j < arrShowText.length; j++) {
			if (!arrShowText[j].equals("")) {
				// A leading digit selects the font and is removed from the text: "2abc" draws
				// "abc" in font 2, digits 5-9 fall back to font 0, and a line with no digit is
				// drawn whole in font 0.
				byte rate = (byte) (arrShowText[j].charAt(0) - '0');
				boolean isn = WindowInfoScr.isDegit(arrShowText[j].charAt(0));
				if (!isn) {
					rate = 0;
				}
				Font.normalFont[rate >= 5 ? 0 : rate].drawString(g,
						arrShowText[j].substring(isn ? 1 : 0), xSh + 8,
						ySh + (Screen.ITEM_HEIGHT - 3) * j + (Canvas.isSmartPhone ? 6 : 14) - (Canvas.isSmartPhone ? 2 : 0) - p, 0);
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		if (last != null) {
			last.paint(g);
		}

		boolean isBigGame = Canvas.isSmartPhone ? (wCell == 300) : false;

		Res.paintDlgFull(g, xDr, yDr, wCell, hCell, 25, tile, true, h0 - 28);
		Canvas.resetTrans(g);
		// ---------------------
		// item bag
		mScrollItemInventory.setStyle(Char.inventory.size(), wTab, xDr, yDr
				+ 28 + h0, wCell - 2, 27, false, 0);
		mScrollItemInventory.setClip(g, xDr + 2, h0 + (yDr + 23), wCell - 4, 31);
		// Cell i starts at xDr + wTab*i; the blue fill marks the cursor, and the gold double frame
		// marks the placed item, matched by itemID.
		for (int i = 0; i < listItem.size(); i++) {
			ItemInInventory item = (ItemInInventory) listItem.elementAt(i);
			// highlight selection
			if (selectItemInventory == i && currentRow == 1) {
				g.setColor(0x3d7dca);
				g.fillRect(xDr + wTab * i, yDr + 23 + h0, wTab, 28);
			}
			item.paint(g, xDr + wTab * i + wTab / 2, yDr + 36 + h0);
			g.setColor(0x6FA6EA);
			g.fillRect(xDr + wTab * i, yDr + 22 + h0, 1, 29);
			if (itemSelect != null && itemSelect.itemID == item.itemID) {
				g.setColor(Font.nenSang ? 0x2f66c4 : 0xffc824);
				g.drawRect(xDr + wTab * i + 1, yDr + 23 + h0, wTab - 2, 28);
				g.drawRect(xDr + wTab * i + 2, yDr + 24 + h0, wTab - 4, 26);
			}
		}
		g.setColor(0x6FA6EA);
		g.fillRect(xDr + wTab * listItem.size(), yDr + 22 + h0, 1, 29);
		//=======================
		// nguyên liệu
		Canvas.resetTrans(g);
		// In the wide layout the gem row is narrowed by the pane width so it does not run under
		// the side pane.
		int wNguyenLieu = !(Canvas.isSmartPhone && wCell == 300) ? wCell - 2 : wCell - 2 - wSh;
		mScrollNguyenLieu.setStyle(vnguyenLieu.size(), wTab + 2, xDr, yDr + h0, wNguyenLieu, 27, false, 0);
		mScrollNguyenLieu.setClip(g, xDr + 2, (yDr + 23 + h0) - 28, wNguyenLieu - 2, 31);
		for (int i = 0; i < vnguyenLieu.size(); i++) {
			// highlight selection
			if (indexTabNguyenLieu == i && currentRow == 0) {
				g.setColor(0x3d7dca);
				g.fillRect(xDr + wTab * i, (yDr + 24 + h0) - 28, wTab, 26);
			}
			GemTemplate gt = ((GemTemplate) vnguyenLieu.elementAt(i));
			// Locked gems get a dark background; the cursor fill is painted again over it so the
			// cursor stays visible.
			if (gt.lock) {
				g.setColor(0x320033);
				g.fillRect(xDr + wTab * i, (yDr + 24 + h0) - 28, wTab, 26);

				if (indexTabNguyenLieu == i && currentRow == 0) {
					g.setColor(0x3d7dca);
					g.fillRect(xDr + wTab * i, (yDr + 24 + h0) - 28, wTab, 26);
				}
			}
			// Matches on lock as well as id, because the same gem id can be in the list once
			// unlocked and once locked.
			if (selectGem != null && selectGem.id == gt.id
					&& selectGem.lock == gt.lock) {
				g.setColor(Font.nenSang ? 0x2f66c4 : 0xffc824);
				g.drawRect(xDr + wTab * i + 1, (yDr + 24 + h0) - 28, wTab - 2, 25);
				g.drawRect(xDr + wTab * i + 2, (yDr + 24 + h0) - 27, wTab - 4, 23);
			}

			if (selectGemBH != null && selectGemBH.id == gt.id
					&& selectGemBH.lock == gt.lock) {
				g.setColor(0x0e31dfff);
				g.drawRect(xDr + wTab * i + 1, (yDr + 24 + h0) - 28, wTab - 2, 25);
				g.drawRect(xDr + wTab * i + 2, (yDr + 24 + h0) - 27, wTab - 4, 23);
			}

			if (selectGemMM != null && selectGemMM.id == gt.id
					&& selectGemMM.lock == gt.lock) {
				g.setColor(0x0e31dfff);
				g.drawRect(xDr + wTab * i + 1, (yDr + 24 + h0) - 28, wTab - 2, 25);
				g.drawRect(xDr + wTab * i + 2, (yDr + 24 + h0) - 27, wTab - 4, 23);
			}

			GemTemp gemTemp = Res.getGemByID(gt.id);
			Res.paintGem(g, gemTemp.idImage, xDr + wTab * i + wTab / 2, (yDr + 24 + h0) - 15);
			// Stack count, right-aligned just above the cell.
			Font.smallFontColor[3].drawString(g, new StringBuffer(String.valueOf(gt.number)).toString(),
					xDr + wTab * i + wTab - 1, yDr + 22 + h0 - Font.smallFontColor[3].getHeight(), 1);
			g.setColor(0x6FA6EA);
			g.fillRect(xDr + wTab * i, yDr + 22 + h0 - 28, 1, 29);
		}
		g.fillRect(xDr + wTab * vnguyenLieu.size(), yDr + 22 + h0 - 28, 1, 28);
		Canvas.resetTrans(g);
		paintItemEp(g);
		paintShowText(g);

		super.paint(g);

	}

	public void paintItemEp(Graphics g) {
		// cout counts down from 10 after doEp, so slots show their inner fill only on even frames
		// and blink until it reaches 0.
		for (int i = 0; i < xItem.length; i++) {
			g.setColor(0xffffff);
			g.fillRect(xItem[i], yItem[i], 22, 22);
			if (cout % 2 == 0) {
				g.setColor(0x3d7dca);
				g.fillRect(xItem[i] + 1, yItem[i] + 1, 20, 20);
			}
		}
		// Modes other than TYPE4: item in slot 0, main gem in slot 1, and in TYPE_THEM_DONG the
		// second gem in slot 2.
		if (type != TYPE4) {
			if (selectGem != null) {
				GemTemp gt = Res.getGemByID(selectGem.id);
				Res.paintGem(g, gt.idImage, xItem[1] + 10, yItem[1] + 10);
			}
			if (itemSelect != null) {
				itemSelect.paint(g, xItem[0] + 10, yItem[0] + 10);
			}
			if (type == TYPE_THEM_DONG) {
				if (selectGemBH != null) {
					GemTemp gemBH = Res.getGemByID(selectGemBH.id);
					Res.paintGem(g, gemBH.idImage, xItem[2] + 10, yItem[2] + 10);
				}
			}
		} else {
			if (selectGem != null) {
				GemTemp gem = Res.getGemByID(selectGem.id);
				Res.paintGem(g, gem.idImage, xItem[2] + 10, yItem[2] + 10);
			}
			if (selectGemBH != null) {
				GemTemp gemBH = Res.getGemByID(selectGemBH.id);
				Res.paintGem(g, gemBH.idImage, xItem[1] + 10, yItem[1] + 10);
			}
			if (selectGemMM != null) {
				GemTemp gemMM = Res.getGemByID(selectGemMM.id);
				Res.paintGem(g, gemMM.idImage, xItem[3] + 10, yItem[3] + 10);
			}
			if (itemSelect != null) {
				itemSelect.paint(g, xItem[0] + 10, yItem[0] + 10);
			}
			String name;
			name = itemSelect == null ? null : TrangBiThem.chuNut(itemSelect.itemID);
			cmdEp.caption = (name == null) ? "Đập" : name;

			name = itemSelect == null ? null : TrangBiThem.chuPhu(itemSelect.itemID);
			if (name != null) {
				String[] str = Font.normalFont[0].splitFontBStrInLine(name,
						wCell - 12);
				int y0 = yItem[1] + 26;
				for (int i = 0; i < str.length && i < 3; i++) {
					Font.normalFont[0].drawString(g, str[i], xDr + wCell / 2, y0 + 12 * i, 2);
				}
			}
		}
		// Popup box is 120x20, centred on xPopup, 27 pixels above the item row.
		if (type != TYPE2) {
			if (isShowPopup && !infoPoup.equals("")) {
				int y = yDr + h0;
				g.setColor(0xffffff);
				g.fillRect(xPopup - 60, y - 27, 120, 20);
				g.setColor(0x312b28);
				g.fillRect(xPopup - 59, y - 26, 118, 18);
				Font.normalFont[0].drawString(g, infoPoup, xPopup, y - 24, 2);
			}
		}
	}

	@Override
	public void update() {
		if (last != null) {
			last.update();
		}
		updatEp();
		if (timeDelay > 0) {
			timeDelay--;
		}
		if (timeDelay <= 0) {
			timeDelay = 0;
		}
		if (Canvas.currentDialog == null) {
			if (Canvas.isSmartPhone) {
				boolean isUpdateKey1 = false;
				boolean isUpdateKey2 = false;
				// Gives one scroller focus at a time, in priority order: pane, then item row, then
				// gem row.
				if (mScrollShowText.FocusNew) {
					mScrollItemInventory.FocusNew = false;
					mScrollNguyenLieu.FocusNew = false;
				} else {
					if (mScrollItemInventory.FocusNew) {
						mScrollShowText.FocusNew = false;
						mScrollNguyenLieu.FocusNew = false;
					} else {
						if (mScrollNguyenLieu.FocusNew) {
							mScrollItemInventory.FocusNew = false;
							mScrollShowText.FocusNew = false;
						}
					}
				}
				// A press or release in a row moves the cursor there; if the pane is open,
				// touching a row runs the right command to close it.
				if (this.mScrollItemInventory.FocusNew && !Canvas.menu.showMenu && timeDelay == 0) {
					currentRow = 1;
					ScrollResult r = this.mScrollItemInventory.updateKey();
					if (r.isDowning || r.isFinish) {
						selectItemInventory = r.selected;
						lastIndex1 = r.selected;
						if (right != null && isShowText) {
							if (Canvas.canTouch()) {
								right.action.perform();
							}
						}
						isUpdateKey1 = true;
					}
				}
				this.mScrollItemInventory.updatecm();
				// scroll nguyên liệu
				if (mScrollNguyenLieu.FocusNew && !Canvas.menu.showMenu && timeDelay == 0) {
					currentRow = 0;
					ScrollResult r = mScrollNguyenLieu.updateKey();
					if (r.isDowning || r.isFinish) {
						indexTabNguyenLieu = r.selected;
						lastIndex2 = r.selected;
						if (right != null && isShowText) {
							if (Canvas.canTouch()) {
								right.action.perform();
							}
						}
						isUpdateKey2 = true;
					}
				}
				mScrollNguyenLieu.updatecm();
				// scroll text
				if (mScrollShowText.FocusNew && !Canvas.menu.showMenu) {
					mScrollShowText.updateKey();
				}
				mScrollShowText.updatecm();
				// When the pointer is released after a row was touched, the menu opens for that
				// cell; then all focus flags clear, so the next touch chooses a scroller again.
				if (!Canvas.isPointerDown) {
					if (mScrollItemInventory.FocusNew && isUpdateKey1) {
						if (selectItemInventory > -1
								&& selectItemInventory <= listItem.size() - 1) {
							if (lastIndex1 != -1) {
								selectItemInventory = lastIndex1;
							}
							cmdView.action.perform();
						}
					} else {
						if (mScrollNguyenLieu.FocusNew && isUpdateKey2) {
							if (indexTabNguyenLieu > -1
									&& indexTabNguyenLieu <= vnguyenLieu.size() - 1) {
								if (lastIndex2 != -1) {
									indexTabNguyenLieu = lastIndex2;
								}
								cmdView.action.perform();
							}
						}
					}
					mScrollShowText.FocusNew = false;
					mScrollItemInventory.FocusNew = false;
					mScrollNguyenLieu.FocusNew = false;
				}
			} else {
				// Key devices: arrows move through the rows while the pane is closed and scroll
				// the pane while it is open.
				if (!isShowText) {
					ScrollResult r = mScrollItemInventory.updateKey();
					if (r.isDowning || r.isFinish) {
						selectItemInventory = r.selected;
						this.mScrollItemInventory.moveTo(selectItemInventory * (wTab + 2));
					}
					this.mScrollItemInventory.updatecm();

					r = mScrollNguyenLieu.updateKey();
					if (r.isDowning || r.isFinish) {
						indexTabNguyenLieu = r.selected;
						this.mScrollNguyenLieu.moveTo(indexTabNguyenLieu * (wTab + 2));
					}
					mScrollNguyenLieu.updatecm();
				} else {
					mScrollShowText.updateKey();
					mScrollShowText.updatecm();
				}
			}
		}
		super.update();
	}

	/**
	 * True only while the pointer is down and outside the rectangle, edges included; with no
	 * pointer down it always returns false.
	 */
	public static boolean isPointerOutside(int x, int y, int w, int h) {
		if (Canvas.isPointerDown) {
			return Canvas.px < x || Canvas.px > x + w || Canvas.py < y
					|| Canvas.py > y + h;
		}
		return false;
	}

	@Override
	public void updateKey() {
		// With the pane open, up and down scroll it 50 pixels, clamped to the range 0 to cmyLim.
		if (isShowText) {
			if (Canvas.keyPressed[2]) {
				Canvas.keyPressed[2] = false;
				mScrollShowText.cmtoY -= 50;
				if (mScrollShowText.cmtoY < 0) {
					mScrollShowText.cmtoY = 0;
				}
			} else {
				if (Canvas.keyPressed[8]) {
					Canvas.keyPressed[8] = false;
					mScrollShowText.cmtoY += 50;
					if (mScrollShowText.cmtoY > mScrollShowText.cmyLim) {
						mScrollShowText.cmtoY = mScrollShowText.cmyLim;
					}
				}
			}
			
		} else {
			// With the pane closed, up and down switch between the gem row (0) and the item row
			// (1), clamped to that range.
			if (Canvas.keyPressed[2]) {
				Canvas.keyPressed[2] = false;
				if (--currentRow < 0) {
					currentRow = 0;
				}
			} else {
				if (Canvas.keyPressed[8]) {
					Canvas.keyPressed[8] = false;
					if (++currentRow > 1) {
						currentRow = 1;
					}
				}
			}
	
			// Left and right wrap within the row: with 5 items, left at index 0 goes to 4. In an
			// empty row left gives -1, which the place and view checks reject.
			if (Canvas.keyPressed[4]) {
				Canvas.keyPressed[4] = false;
				if (currentRow == 1) {
					if (--selectItemInventory < 0) {
						selectItemInventory = listItem.size() - 1;
					}
					mScrollItemInventory.moveTo(selectItemInventory * wTab);
				} else if (currentRow == 0) {
					if (--indexTabNguyenLieu < 0) {
						indexTabNguyenLieu = vnguyenLieu.size() - 1;
					}
					mScrollNguyenLieu.moveTo(indexTabNguyenLieu * wTab);
				} else if (--selectItem < 0) {
					selectItem = xItem.length - 1;
				}
			} else if (Canvas.keyPressed[6]) {
				Canvas.keyPressed[6] = false;
				if (currentRow == 1) {
					if (++selectItemInventory > listItem.size() - 1) {
						selectItemInventory = 0;
					}
					mScrollItemInventory.moveTo(selectItemInventory * wTab);
				} else if (currentRow == 0) {
					if (++indexTabNguyenLieu > vnguyenLieu.size() - 1) {
						indexTabNguyenLieu = 0;
					}
					mScrollNguyenLieu.moveTo(indexTabNguyenLieu * wTab);
				} else if (--selectItem < 0) {
					selectItem = xItem.length - 1;
				}
			}
		}
		super.updateKey();
	}

	/**
	 * True for ids 0 to 4 inclusive.
	 */
	public static boolean isBH(int id) {
		if (id < 0 || id > 4) {
			return false;
		}
		return true;
	}

	public static boolean isBot(int type){
		return type == GemTemp.TYPE_BOT;
	}

	public boolean isDaTienCap(int type){
		return type == GemTemp.TYPE_DA_TIEN_GIAI;
	}

	/**
	 * True for ids 5 to 7 inclusive, and for 155 and 156.
	 */
	public static boolean isDaMayMan(int id) {
		if ((id < 5 || id > 7) && id != 155 && id != 156) {
			return false;
		}
		return true;
	}

	/**
	 * True for ids 8 to 11 inclusive, and for 66, 245, 157 and 158.
	 */
	public static boolean isLKD(int id) {
		if ((id < 8 || id > 11) && id != 66 && id != 245 && id != 157
				&& id != 158) {
			return false;

		}
		return true;
	}

	/**
	 * Rebuilds both rows. Unlocked gems (MainChar.gemItem) are listed first, then locked ones
	 * (gemItemKhoa), filtered by gem type for the mode. A selected gem with the same id and lock
	 * state is pointed at the new object, so selections follow refreshed lists. With isUpdate true
	 * in TYPE4, empty selections are restored from the saved ids.
	 */
	public void getListGem(boolean isUpdateImbue, boolean isUpdate) {
		vnguyenLieu.removeAllElements();
		if (isUpdateImbue) {
			listItem.removeAllElements();
		}
		Vector lst = MainChar.gemItem;
		int size = lst.size();
		boolean isUpateLKD = false;
		boolean isUpateBH = false;
		boolean isUpateMM = false;
		for (int i = 0; i < size; i++) {
			GemTemplate gt = ((GemTemplate) lst.elementAt(i));
			GemTemp gem = Res.getGemByID(gt.id);
			if (type == TYPE2) {
				if (gem.type == GemTemp.TYPE_ADD_NEW_ATTRIBUTE) {
					if (ScreenDapDo.selectGem != null
							&& ScreenDapDo.selectGem.id == gt.id
							&& !ScreenDapDo.selectGem.lock) {
						selectGem = gt;
						isUpateLKD = true;
					}
					vnguyenLieu.addElement(gt);
				}
			} else if (type == TYPE_ANIMAL) {
				if (gem.type == GemTemp.TYPE_LOCK_ANIMAL) {
					if (ScreenDapDo.selectGem != null
							&& ScreenDapDo.selectGem.id == gt.id
							&& !ScreenDapDo.selectGem.lock) {
						selectGem = gt;
					}
					vnguyenLieu.addElement(gt);
				}
			} else if (type == TYPE_LOCK_ITEM) {
				if (gem.type == GemTemp.TYPE_LOCK_ITEM) {
					if (ScreenDapDo.selectGem != null
							&& ScreenDapDo.selectGem.id == gt.id
							&& !ScreenDapDo.selectGem.lock) {
						selectGem = gt;
					}
					vnguyenLieu.addElement(gt);
				}
			} else if(type == TYPE_THEM_DONG) {
				if(gem.type == GemTemp.TYPE_BOT || gem.type == GemTemp.TYPE_DA_TIEN_GIAI) {
					if(ScreenDapDo.selectGem != null
							&& ScreenDapDo.selectGem.id == gt.id
							&& !ScreenDapDo.selectGem.lock
							&& gem.type == GemTemp.TYPE_BOT) {
						selectGem = gt;
						isUpateLKD = true;
					}
					if(ScreenDapDo.selectGemBH != null
							&& ScreenDapDo.selectGemBH.id == gt.id
							&& !ScreenDapDo.selectGemBH.lock
							&& gem.type == GemTemp.TYPE_DA_TIEN_GIAI) {
						selectGemBH = gt;
						isUpateBH = true;
					}
					vnguyenLieu.addElement(gt);
				}
			} else {
				if (gem.type == GemTemp.TYPE_IMBUE) {

					if (ScreenDapDo.selectGem != null
							&& ScreenDapDo.selectGem.id == gt.id
							&& !ScreenDapDo.selectGem.lock) {
						selectGem = gt;
						isUpateLKD = true;
					} else if (ScreenDapDo.selectGem == null && isUpdate) {
						if (idLkd == gt.id && !LKDLock) {
							selectGem = gt;
							isUpateLKD = true;
						}
					}

					if (ScreenDapDo.selectGemBH != null
							&& ScreenDapDo.selectGemBH.id == gt.id
							&& !ScreenDapDo.selectGemBH.lock) {
						selectGemBH = gt;
						isUpateBH = true;
					} else if (ScreenDapDo.selectGemBH == null && isUpdate) {
						if (idBH == gt.id && !BHLock) {
							selectGemBH = gt;
							isUpateBH = true;
						}
					}

					if (ScreenDapDo.selectGemMM != null
							&& ScreenDapDo.selectGemMM.id == gt.id
							&& !ScreenDapDo.selectGemMM.lock) {
						selectGemMM = gt;
						isUpateMM = true;
					} else if (ScreenDapDo.selectGemMM == null && isUpdate) {
						if (idMM == gt.id && !MMLock) {
							selectGemMM = gt;
							isUpateMM = true;
						}
					}
					vnguyenLieu.addElement(gt);
				}
			}
		}

		// Second pass over the locked list, with the same filters; each listed entry gets lock =
		// true, so painting and requests treat it as locked.
		lst = MainChar.gemItemKhoa;
		size = lst.size();
		boolean isUpateLKLock = false;
		boolean isUpateBHLock = false;
		boolean isUpateMMLock = false;
		for (int i = 0; i < size; i++) {
			GemTemplate gt = ((GemTemplate) lst.elementAt(i));
			GemTemp gem = Res.getGemByID(gt.id);
			if (type == TYPE2) {
				if (gem.type == GemTemp.TYPE_ADD_NEW_ATTRIBUTE) {
					if (ScreenDapDo.selectGem != null
							&& ScreenDapDo.selectGem.id == gt.id
							&& ScreenDapDo.selectGem.lock) {
						selectGem = gt;
						isUpateLKLock = true;
					}
					vnguyenLieu.addElement(gt);
					gt.lock = true;
				}
			} else if (type == TYPE_ANIMAL) {
				if (gem.type == GemTemp.TYPE_LOCK_ANIMAL) {
					if (ScreenDapDo.selectGem != null
							&& ScreenDapDo.selectGem.id == gt.id
							&& ScreenDapDo.selectGem.lock) {
						selectGem = gt;
					}
					vnguyenLieu.addElement(gt);
					gt.lock = true;
				}
			} else if (type == TYPE_LOCK_ITEM) {
				if (gem.type == GemTemp.TYPE_LOCK_ITEM) {
					if (ScreenDapDo.selectGem != null
							&& ScreenDapDo.selectGem.id == gt.id
							&& ScreenDapDo.selectGem.lock) {
						selectGem = gt;
					}
					vnguyenLieu.addElement(gt);
					gt.lock = true;
				}
			} else if(type == TYPE_THEM_DONG) {
				if(gem.type == GemTemp.TYPE_BOT || gem.type == GemTemp.TYPE_DA_TIEN_GIAI) {
					if(ScreenDapDo.selectGem != null
							&& ScreenDapDo.selectGem.id == gt.id
							&& ScreenDapDo.selectGem.lock
							&& gem.type == GemTemp.TYPE_BOT) {
						selectGem = gt;
						isUpateLKLock = true;
					}
					if(ScreenDapDo.selectGemBH != null
							&& ScreenDapDo.selectGemBH.id == gt.id
							&& ScreenDapDo.selectGemBH.lock
							&& gem.type == GemTemp.TYPE_DA_TIEN_GIAI) {
						selectGemBH = gt;
						isUpateBHLock = true;
					}
					vnguyenLieu.addElement(gt);
					gt.lock = true;
				}
			} else {
				if (gem.type == GemTemp.TYPE_IMBUE) {
					if (ScreenDapDo.selectGem != null
							&& ScreenDapDo.selectGem.id == gt.id
							&& ScreenDapDo.selectGem.lock) {
						selectGem = gt;
						isUpateLKLock = true;
					} else if (ScreenDapDo.selectGem == null && isUpdate) {
						if (idLkd == gt.id && LKDLock) {
							selectGem = gt;
							isUpateLKLock = true;
						}
					}

					if (ScreenDapDo.selectGemBH != null
							&& ScreenDapDo.selectGemBH.id == gt.id
							&& ScreenDapDo.selectGemBH.lock) {
						selectGemBH = gt;
						isUpateBHLock = true;
					} else if (ScreenDapDo.selectGemBH == null && isUpdate) {
						if (idBH == gt.id && BHLock) {
							selectGemBH = gt;
							isUpateBHLock = true;
						}
					}

					if (ScreenDapDo.selectGemMM != null
							&& ScreenDapDo.selectGemMM.id == gt.id
							&& ScreenDapDo.selectGemMM.lock) {
						selectGemMM = gt;
						isUpateMMLock = true;
					} else if (ScreenDapDo.selectGemMM == null && isUpdate) {
						if (idMM == gt.id && MMLock) {
							selectGemMM = gt;
							isUpateMMLock = true;
						}
					}

					vnguyenLieu.addElement(gt);
					gt.lock = true;
				}
			}
		}
		// Only TYPE2 clears a selection that was not found again; the other modes keep the old
		// object.
		if (type == TYPE2) {
			if (!isUpateLKD && !isUpateLKLock) {
				ScreenDapDo.selectGem = null;
			}
			if (!isUpateBH && !isUpateBHLock) {
				ScreenDapDo.selectGemBH = null;
			}
			if (!isUpateMM && !isUpateMMLock) {
				ScreenDapDo.selectGemMM = null;
			}
		}
		// Item source by mode: TYPE2 and TYPE_THEM_DONG share one colour-range filter, TYPE_ANIMAL
		// uses the animal filter, TYPE_LOCK_ITEM excludes white items, and TYPE4 takes all items.
		if (type == TYPE2 || type == TYPE_THEM_DONG) {
			listItem = ItemInInventory.getAllItem(COLOR_GREEN, COLOR_MAGENTA);
		} else if (type == TYPE_ANIMAL) {
			listItem = ItemInInventory.getAllItemAnimal(COLOR_GREEN, 1);
		} else if (type == TYPE_LOCK_ITEM) {
			listItem = ItemInInventory.getAllItemCharExcepColor(COLOR_WHITE);
		} else {
			listItem = ItemInInventory.getAllItem();
		}
		// Points itemSelect at the rebuilt entry with the saved itemID; if none matches,
		// itemSelect keeps its current value.
		for (int i = 0; i < listItem.size(); i++) {
			ItemInInventory item = (ItemInInventory) (listItem.elementAt(i));
			if (itemID == item.itemID) {
				ScreenDapDo.itemSelect = item;
				break;
			}
		}
	}

	/**
	 * Updates the pane text for the given item only if it is still the highlighted one.
	 */
	public void setInfoItem(int itemId) {
		if (selectItemInventory < listItem.size()) {
			ItemInInventory item = (ItemInInventory) listItem
					.elementAt(selectItemInventory);
			if (item != null && item.itemID == itemId) {
				arrShowText = Font.normalFont[0].splitFontBStrInLine(
						item.getDescription(false), wSh - 10);
			}
		}
	}

	/**
	 * Reloads the gems with isUpdate true so TYPE4 selects the gems it sent again, and shows the
	 * popup; isFinishImbue is left as it is.
	 */
	public void doFinishInbue() {
		getListGem(false, true);
		isShowPopup = true;
	}

	public void setData(Message m) {

	}

	/**
	 * Clears all four selections before the rebuild; itemID is not cleared, so getListGem() may
	 * set itemSelect again straight away.
	 */
	public void resetSelect() {
		selectGem = null;
		selectGemBH = null;
		selectGemMM = null;
		itemSelect = null;
		getListGem(true, false);
	}

	@Override
	public void switchToMe() {
		super.switchToMe();
	}

	/**
	 * cmdClose calls last.switchToMe(), so this overload must have set last before the screen is
	 * closed.
	 */
	@Override
	public void switchToMe(Screen last) {
		this.last = last;
		super.switchToMe(last);
	}
	
}
