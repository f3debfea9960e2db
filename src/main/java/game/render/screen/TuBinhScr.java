/*
 * Shows a collection of items grouped into tabs as a dialog over the previous screen, with a
 * scrolling list per tab and a detail panel for the selected item. setData fills allTuBinh with
 * one Vector per tab, each holding items whose positions are fixed while parsing. paint draws the
 * last screen, then the dialog frame, tab strip, current list and detail panel. update and
 * updateKey change the item and tab selection by pointer or keys. isShowText switches between
 * browsing and reading the detail, and layout sizes are statics set in the constructor and shared
 * with the item class.
 */
package game.render.screen;

import game.model.Command;
import game.model.Cout;
import game.model.IAction;
import game.model.ImageIcon;
import game.model.Scroll;
import game.model.ScrollResult;
import game.pokemon.GiaoDien;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import network.Message;

public class TuBinhScr extends Screen{

	public static TuBinhScr me;
	public static int xDr;
	public static int yDr;
	public static int hCell;
	public static int wCell;
	public static int wImg = 40;
	public static int hImg = 80;
	
	public Screen last;
	
	public Scroll mScroll = new Scroll();
	
	public Scroll mScrollTab = new Scroll();
	
	public Scroll mScrollShowText = new Scroll();
	
	public int wTab = 80;
	
	public String[] arrShowText = {""};
	
	public String[] arraySubTile = {"Trang 1", "Trang 2", "Trang 3","Trang 4"};
	
	public int indexTab;
	
	public static Vector allTuBinh = new Vector();
	
	public boolean isShowText;
	
	public int index = -1;
	public String tile = "Cổ vật";
	
	public int xSh;
	public int ySh;
	public int wSh;
	public int hSh;
	
	Command cmdClose;
	Command cmdView;
	Command cmdErr;
	
	public int saveIndexTab;
	/**
	 * Creates the instance on first call and returns that same instance afterwards.
	 */
	public static TuBinhScr gI(){
		if (me != null) {
			return me;
		} else {
			me = new TuBinhScr();
		}
		return me;
	}
	
	/**
	 * Cell size is the screen minus margins, capped at 176x220; for example Canvas.w = 240 gives
	 * wCell = 176 and xDr = 120 - 88 = 32.
	 */
	public TuBinhScr(){
		wCell = Canvas.w - 10;
		hCell = Canvas.h - ITEM_HEIGHT - 10;

		if (wCell > 176) {
			wCell = 176;
		}
		if (hCell > 220) {
			hCell = 220;
		}
		
		// Wide smartphones override the 176 cap, and a width of exactly 300 selects the split
		// layout used throughout the screen.
		if (Canvas.w >= 320 && Canvas.isSmartPhone) {
			wCell = 300;
		}
		xDr = Canvas.w / 2 - wCell / 2;
		yDr = (Canvas.h - ITEM_HEIGHT) / 2 - hCell / 2;
		if (yDr < 5) {
			yDr = 5;
		}
		if(xDr < 5){
			xDr = 5;
		}
		
		wSh = wCell;
		// In the split layout the detail panel is fixed to the right half (xSh = xDr + 150, width
		// 142), so doView leaves its position alone.
		if(Canvas.isSmartPhone && wCell == 300){
			xSh = xDr + wCell/2;
			ySh = yDr + 55;
			wSh = wCell/2- 8;
			hSh = hCell - 54;
		}
		Cout.println("H cell = "+ hCell + " Hcanvas = "+Canvas.h);
		// Closing works in two stages: the first press only hides an open detail panel and
		// restores the view command, and a second press returns to the last screen.
		cmdClose = new Command("Đóng", new IAction() {
			public void perform() {
				if(isShowText){
					isShowText = false;
					center = cmdView;
					mScrollShowText.clear();
					arrShowText = new String[]{""};
				}else{
					last.switchToMe();
				}
			}
		});
		cmdView = new Command((Canvas.isSmartPhone) ? "" : "Xem", new IAction() {
			public void perform() {
				doView();
			}
		});
		// No-op center command swapped in on keypad phones while the detail is open, so the center
		// key does nothing until it is closed.
		cmdErr = new Command("", new IAction() {
			public void perform() {}
		});
		right = cmdClose;
		center = cmdView;
		// Keypad phones start with the first item selected; on smartphones nothing is selected
		// until a tap.
		if (!Canvas.isSmartPhone) {
			index = 0;
		}
		// With a null message, m.reader() throws and the exception is caught, so the list starts
		// empty and the default tab titles stay.
		setData(null);
	}
	
	/**
	 * Reads a byte tab count, then for each tab a title and a byte item count, then per item a
	 * name, a detail string, a pipe-separated info string and a byte image id. Any exception ends
	 * parsing, keeping only the tabs already added.
	 */
	public void setData(Message m) {
		allTuBinh = new Vector();
		
		int xTmp = xDr + 6;
		int yTmp = yDr  ;
		
		try {
			yTmp += 55;
			byte tabLen = m.reader().readByte();
			arraySubTile = new String[tabLen]; 
			for(int i = 0; i < tabLen; i++){
				arraySubTile[i] = m.reader().readUTF();
				Vector tab = new Vector();
				byte n = m.reader().readByte();
				for (int j = 0; j < n; j++) {
					ObjTuBinh objTB = new ObjTuBinh();
					objTB.name = m.reader().readUTF();
					// Prefixing the name makes it the first line of the detail panel once the
					// string is split on "|".
					objTB.infoDetail = objTB.name + "|" + m.reader().readUTF();
					String tmp = m.reader().readUTF();
					String[] str = Util.split(tmp, "|");
					// The list shows the name followed by each piece of the info string.
					objTB.arrayInfo = new String[str.length + 1];
					objTB.arrayInfo[0] = objTB.name;
					for(int k = 0; k < str.length; k++){
						objTB.arrayInfo[k+1] = str[k];
					}
					objTB.idImg = m.reader().readByte();
					objTB.x = xTmp;
					// Items stack 83 pixels apart from yDr + 55, so item 2 sits at yDr + 221.
					objTB.y = yTmp + (j) * (hImg + 3);
					tab.addElement(objTB);
				}
				allTuBinh.addElement(tab);
			}
		}catch (Exception e) {
		}	
	}
	
	/**
	 * Tab titles and saveIndexTab are left as they are.
	 */
	public void resetData(){
		mScroll.clear();
		mScrollTab.clear();
		mScrollShowText.clear();
		allTuBinh = new Vector();
		index = (Canvas.isSmartPhone)? -1:0;
		indexTab = 0;
	}
	
	/**
	 * Looks up the item in saveIndexTab, the tab last drawn, not indexTab.
	 */
	protected void doView(){
		if(allTuBinh.size() == 0) return;
		if(saveIndexTab > -1){
			Vector tab = (Vector) allTuBinh.elementAt(saveIndexTab);
			if(index >= 0 && index <= tab.size() - 1 ){
				ObjTuBinh objTB = (ObjTuBinh) tab.elementAt(index);
				arrShowText = Util.split(objTB.infoDetail, "|");
				// Outside the split layout, the panel height follows the line count, with each
				// line ITEM_HEIGHT - 3 tall plus 5, capped at 150 and kept no higher than the
				// dialog top.
				if(!Canvas.isSmartPhone || wCell != 300){
					if(arrShowText.length == 1){
						hSh = 35;
						ySh = Canvas.h/2 - Font.normalFont[0].getHeight()/2;
					}else{
						hSh = arrShowText.length * (ITEM_HEIGHT - 3) + 5;
						ySh = Canvas.h/2 - (arrShowText.length * (ITEM_HEIGHT - 3)) /2;  
					}
					if(ySh < yDr){
						ySh = yDr;
					}
					if(hSh > 150){
						hSh = 150;
					}
					xSh = xDr;
				}
				isShowText = true;
				
				if (!Canvas.isSmartPhone) {
					center = cmdErr;
				}
			}
		}
	}
	
	public void paintCell(Graphics g){
		g.setColor(GiaoDien.mauKhungCon());
		// Keypad phones draw the box 10 pixels lower, matching the text offsets in paintShowText.
		g.fillRect(xSh, ySh + ((Canvas.isSmartPhone)?0:10), wSh, hSh - 10);
		g.setColor(Font.nenSang ? 0x2F66C4 : 0xFFC824);
		g.drawRect(xSh, ySh + ((!Canvas.isSmartPhone)?10:0), wSh, hSh - 10);
	}
	

	
	public void paintShowText(Graphics g){
		Canvas.resetTrans(g);
		// In the split layout the empty right-hand box is always drawn; otherwise nothing appears
		// until a detail is shown.
		if(wCell >= 300){
			paintCell(g);
			if(!isShowText) return;
		}else{
			if(!isShowText) return;
			paintCell(g);
		}
		mScrollShowText.setStyle(arrShowText.length, ITEM_HEIGHT, xSh, ySh, wSh - 2, hSh - 10, true, 0);
		
		mScrollShowText.setClip(g, xSh, ySh + ((Canvas.isSmartPhone)?2:10) , wSh - 2 , hSh -15);
		for(int i = 0; i < arrShowText.length; i++){
			Font.normalFont[0].drawString(g, arrShowText[i], xSh + 4, ySh + i * (ITEM_HEIGHT - 3) +  ((Canvas.isSmartPhone)?6:14), 0);
		}
	}
	
	public void paint(Graphics g){
		if(last != null){
			last.paint(g);
		}
		
		// The list takes only the left half when the split layout reserves the right half for
		// details.
		int wCurr = wCell;
		if(Canvas.isSmartPhone){
			if(wCell == 300){
				wCurr = wCell/2;
			}
		}
		
		Res.paintDlgFull(g, xDr,yDr, wCell, hCell,25, tile,false, 0);
		Canvas.resetTrans(g);
		mScrollTab.setStyle(arraySubTile.length, wTab+2, xDr, yDr + 32, wCell - 2, 25, false, 0);
		mScrollTab.setClip(g, xDr + 2, yDr +25, wCell - 4, 25);
		for (int i = 0; i < arraySubTile.length; i++) {
			if(indexTab == i){
				GiaoDien.chon(g, xDr + wTab * i + 1, yDr + 27, wTab - 1, 22);
			}
			Font.normalFont[0].drawString(g, arraySubTile[i], xDr + wTab * i + wTab/2,yDr + 32, 2);
			
			g.setColor(0x5A94EA);
			g.fillRect(xDr + wTab * i , yDr + 27, 1, 21);
		}
		g.fillRect(xDr + wTab *arraySubTile.length, yDr + 27, 1, 21);
		Canvas.resetTrans(g);
		
		// Shows the empty-collection message when there are no tabs, the tab index is out of range
		// or the chosen tab has no items.
		if(allTuBinh.size() <= 0 || indexTab < 0 || indexTab >= allTuBinh.size() || ((Vector)allTuBinh.elementAt(indexTab)).size() == 0){
			String strErr = new String("Khám phá hang động và đào khảo cổ để tìm cổ vật quý.");
			GiaoDien.veTrong(g,xDr + wCurr/2, yDr + 55 + (hCell - 55)/2 - 10, wCurr - 24, "Chưa có cổ vật", strErr);
		}
		
		if(allTuBinh.size() > 0){
			// saveIndexTab follows indexTab only while it is in range, so an out-of-range tab
			// keeps the previous tab's list on screen.
			if(saveIndexTab != indexTab){
				if(indexTab > -1 && indexTab < allTuBinh.size()){
					saveIndexTab = indexTab;
				}
			}
			Vector tab = (Vector) allTuBinh.elementAt(saveIndexTab);
			
			mScroll.setStyle(tab.size(), hImg + 2, xDr, yDr + 55, wCurr - 2, hCell - 65, true, 0);
			mScroll.setClip(g, xDr, yDr + 52, wCurr - 2, hCell - 55);
			for (int i = 0; i < tab.size(); i++) {
				ObjTuBinh objTB = (ObjTuBinh) tab.elementAt(i);
				if(objTB != null){
					if(index == i){
						GiaoDien.chon(g, xDr + 4, objTB.y, wCurr - 8, hImg);
					}
					objTB.paint(g);
				}
			}
		}
		paintShowText(g);
		
		super.paint(g);
	}
	
	/**
	 * The screen underneath is updated first; while a dialog is open, this screen skips its own
	 * pointer handling.
	 */
	public void update() {
		if(last != null){
			last.update();
		}
		
		if (Canvas.currentDialog != null){
			super.update();
			return;
		}
		if(Canvas.isSmartPhone){
			ScrollResult r;
			r = mScroll.updateKey();
			// A touch on the list closes any open detail, selects the touched row, and once the
			// pointer is released opens that row's detail.
			if(r.isDowning || r.isFinish){
				if(isShowText){
					right.action.perform();
				}
				index = r.selected;
				if(!mScroll.pointerIsDowning){
					if(!isShowText){
						if(center != null){
							center.action.perform();
						}
					}
				}
			}
			mScroll.updatecm();
			ScrollResult r1 = mScrollTab.updateKey();
			if(r1.isDowning || r1.isFinish){
				indexTab = r1.selected;
				// Scrolls the tab strip so the selected tab, 82 pixels per tab, comes into view.
				mScrollTab.moveTo(indexTab * (wTab + 2));
				if(right != null && isShowText){
					right.action.perform();
				}
			}
			mScrollTab.updatecm();
			mScrollShowText.updateKey();
			mScrollShowText.updatecm();
		}else{
			if(!isShowText){
				ScrollResult r;
				r = mScroll.updateKey();
				if(r.isDowning || r.isFinish){ 
					index = r.selected;
				}
				mScroll.updatecm();
				ScrollResult r1 = mScrollTab.updateKey();
				if(r1.isDowning || r1.isFinish){
					indexTab = r1.selected;
					mScrollTab.moveTo(indexTab * (wTab + 2));
				}
				mScrollTab.updatecm();
			}else{
				mScrollShowText.updateKey();
				mScrollShowText.updatecm();
			}
		}
		super.update();
	}
	
	/**
	 * While the detail is open, keys 2 and 8 scroll the text by 50 pixels within 0 and cmyLim;
	 * otherwise they move the item selection with wraparound and keys 4 and 6 cycle tabs.
	 */
	public void updateKey() {
		if(isShowText){
			if (Canvas.keyPressed[2]) {
				Canvas.keyPressed[2] = false;
				mScrollShowText.cmtoY -= 50;
				if (mScrollShowText.cmtoY < 0) {
					mScrollShowText.cmtoY = 0;
				}
			} else if (Canvas.keyPressed[8]) {
				Canvas.keyPressed[8] = false;
				mScrollShowText.cmtoY += 50;
				if (mScrollShowText.cmtoY > mScrollShowText.cmyLim) {
					mScrollShowText.cmtoY = mScrollShowText.cmyLim;
				}
			}
		}else{
			if (indexTab > -1 && indexTab < allTuBinh.size()) {
				Vector tab = (Vector) allTuBinh.elementAt(indexTab);
				if (Canvas.keyPressed[2]) {
					Canvas.keyPressed[2] = false;
					index--;
					if (index < 0)
						index = tab.size()-1;
					// Scroll offset is 82 pixels per row, so index 3 scrolls to 246.
					mScroll.moveTo(index * (hImg + 2));
				} else if (Canvas.keyPressed[8]) {
					Canvas.keyPressed[8] = false;
					index++;
					if (index > tab.size()-1)
						index = 0;
					mScroll.moveTo(index * (hImg + 2));
				}
			}
			if (Canvas.keyPressed[4]) {
				Canvas.keyPressed[4] = false;
				indexTab--;
				if(indexTab < 0){
					indexTab = arraySubTile.length - 1;
				}
				mScrollTab.moveTo(indexTab * (wTab + 2));
			} else if (Canvas.keyPressed[6]) {
				Canvas.keyPressed[6] = false;
				indexTab++;
				if(indexTab > arraySubTile.length - 1){
					indexTab = 0;
				}
				mScrollTab.moveTo(indexTab * (wTab + 2));
			}
		}
		super.updateKey();
	}
	
	public void switchToMe() {
		super.switchToMe();
	}
	
	/**
	 * Keeps the caller so paint and update can run it underneath and cmdClose can return to it.
	 */
	public void switchToMe(Screen last){
		this.last = last;
		super.switchToMe(last);
	}
	
	/**
	 * Inner class so each item can use the outer screen's shared layout sizes when painting.
	 */
	public class ObjTuBinh{
		public String name = "";
		public String[] arrayInfo = {""};
		public String infoDetail = "";
		public short idImg;
		public int x;
		public int y;
		
		public void paint(Graphics g){
			g.setColor(0x7A6E40);
			// Separator line just below the image area, spanning the full cell width.
			g.fillRect(x, y + hImg + 1, wCell, 1);
			int wImgIcon = 0;
			// Text starts after the icon plus 2 pixels, or at x when no icon image is loaded.
			ImageIcon ii = GameData.getImgIcon((short)(idImg + 8500));
			if(ii != null && ii.img != null){
				wImgIcon = ii.img.getWidth() + 2;
			}
			GameData.paintIconTuBinh(g, (short)(idImg + 8500), x, y, 0);
			for (int i = 0; i < arrayInfo.length; i++) {
				Font.normalFont[0].drawString(g, arrayInfo[i],x  + wImgIcon , y + i*(ITEM_HEIGHT -3) , 0);
			}
		}
	}
}
