/*
 * Shows a seed-storage overlay on top of the running game screen. init fills a grid of seven
 * columns of 18-pixel cells. update moves a cell index with the keys and eases a vertical camera
 * toward the focused row. paint draws the grid, a cursor and, when toggled, a scrollable text
 * popup for the focused seed. The static camera fields are shared by all instances, and paint must
 * run its seed loop before paintShowInfo because that loop copies the focused seed's position,
 * size and text into the popup fields each frame.
 */
package game.render.screen;

import game.model.Command;
import game.model.IAction;
import game.model.Myseed;
import game.render.Canvas;
import game.render.Res;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Mystore extends Screen {
	public Vector mySeed = new Vector();
	public static Mystore me;
	/**
	 * Lazily creates the single shared instance on the first call.
	 */
	public static Mystore gI(){
		return me == null ? me = new Mystore() : me;
	}
	/**
	 * Every switch rebuilds the commands and seeds through init, so the popup starts closed.
	 */
	public void switchToMe() {
		super.switchToMe();
		init();
	}
	public static int cmy;
	public static int cmvy;
	public static int cmdy;
	public static int cmtoY;
	public static int cmyLim;
	public static int cmyText;
	public static int cmvyText;
	public static int cmdyText;
	public static int cmtoYText;
	public static int cmyLimText;
	int indexText;
	int index;
	int hShop;
	int wShop;
 	boolean isViewing;
	int xShow = 0;
	int yShow = 0;
	int wcell = 0;
	int hcell = 0;
	String[] infoLines = {""};
	int count;
	void loadMyseed(int Count){
		int yStart = Canvas.h/2- hShop/2;
		int xStart = Canvas.w/2- wShop/2;
		// The list is cleared first, so each call to init leaves exactly Count entries matching
		// count.
		mySeed.removeAllElements();
		// Cell i sits at column i%7 and row i/7 from the centred dialog's top-left, offset by 10
		// and 39 pixels. Cell 8 lands at xStart+28, yStart+57, which matches the cursor formula in
		// paint.
		for(int i = 0;i<Count;i++){
			Myseed myseed = new Myseed(xStart + 10 + (i%7)*18, yStart + 39 +(i/7)*18, 0, "hạt giống cao cấp, thời gian trồng 20 giờ,  rg g rg rgsrg  rgr gr r gr rr grrs gsr cho ra đồ cao cấp, do quoc hai long,do quoc long hai,ff, ff esf, ef se,fsef,sef ,es,f sef,es,fes ad a aae e rfe eea faef eff eaf s  faefsw  a ar fae erfear aer ar arf ea feaf"+i);
			mySeed.addElement(myseed);
		}
		count = Count;
	}
	public void init(){
		// Closing hands control back to the game screen, then clears the selection and both camera
		// positions.
		right = new Command("Đóng",new IAction() {
			@Override
			public void perform() {
				Canvas.gameScr.switchToMe();
				reset();
			}
		});
		// The unlabeled centre command toggles the info popup and restarts its text scroll when
		// opening.
		center = new Command("",new IAction() {
			@Override
			public void perform() {
				isViewing = !isViewing;
				if(isViewing){
					loadCmrText();
				}
			}
		});
		left = new Command("Chọn",new IAction() {
			@Override
			public void perform() {
			}
		});
		isViewing = false;
		hShop = 150;
		wShop = 150;
		loadMyseed(70);
		loadCmr();
	}
	
	public void reset(){
		index = 0;
		indexText = 0;
		isViewing = false;
		cmtoYText = cmyText = 0;
		cmtoY = cmy = 0;
	}
	public void loadCmr(){
		// Scroll limit for the grid: with 70 seeds, 70/7*18 = 180, minus (150+1+37)/2 = 94, plus 4
		// gives 90.
		cmyLim = count/7 * 18 - (hShop+1 + 37)/2 + 4;
		if (cmtoY < 0) cmtoY = 0;
		if (cmtoY > cmyLim) cmtoY = cmyLim;
		cmtoY = cmy = 0;
	}
	public void loadCmrText(){
		indexText = 0;
		// Each info line is allowed 20 pixels here, and the limit floors at zero when the text
		// fits in the popup height.
		cmyLimText = infoLines.length * 20 - hcell;
		if (cmyLimText < 0) cmyLimText = 0;
		if (cmtoYText < 0) cmtoYText = 0;
		if (cmtoYText > cmyLimText) cmtoYText = cmyLimText;
		cmtoYText = cmyText = 0;
	}
	public void updateCameraTexet(){
		if(isViewing){
			if (cmyText != cmtoYText) {
				int delta = cmtoYText - cmyText;
				cmvyText = delta << 2;
				cmdyText += cmvyText;
				int move = cmdyText >> 4;
				cmyText += move;
				cmdyText &= 0xF;
				if (cmyText < 0) cmyText = 0;
				if (cmyText > cmyLimText) cmyText = cmyLimText;
			}
			// Targets 20 pixels above the selected text line, at 18 pixels per line.
			cmtoYText = (indexText) * 18 - 20;
		}
	}
	public void updateCamera() {
		if (cmy != cmtoY) {
			int delta = cmtoY - cmy;
			// Moves about a quarter of the remaining distance per frame in fixed point. delta<<2
			// is added to an accumulator in sixteenths, its integer part moves the camera, and the
			// low four bits carry over to the next frame. With cmy 0 and cmtoY 40, 160 is
			// accumulated and the camera moves 10.
			cmvy = delta << 2;
			cmdy += cmvy;
			int move = cmdy >> 4;
			cmy += move;
			cmdy &= 0xF;
			if (cmy < 0) cmy = 0;
			if (cmy > cmyLim) cmy = cmyLim;
		}
		// Targets 20 pixels above the focused row: index 21 is row 3, giving 34. The camera itself
		// is clamped only after easing.
		cmtoY = (index/7) * 18 - 20;
	}
	public void paint(Graphics g) {
		Canvas.gameScr.paint(g);
		// Undoes whatever translation the game screen left, so the dialog is placed in screen
		// coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		int y=Canvas.h/2-hShop/2;
		int x = Canvas.w/2-wShop/2;
		Res.paintDlgDragonFull(g, x, y, wShop, hShop);
		for (int i = 0; i < 3; i++) {
			g.setColor(Res.color[i]);
			g.fillRect(x+3, y+30-i, wShop-3-3, 1);
		}
		Font.normalFont[0].drawString(g, "Kho giống", Canvas.w/2, y+8, 2);
		// Clips to the grid area and shifts it up by the camera so only the visible rows show; the
		// cursor drawn later scrolls with them.
		g.setClip(x + 4, y + 39, wShop - 6, hShop -57);
		g.translate(0, -cmy);
		for(int i = 0; i<mySeed.size();i++){
			Myseed myseed =(Myseed)mySeed.elementAt(i);
			if(index == i){
				myseed.isfocus = true;
				xShow = myseed.x - myseed.wcell/2;
				yShow = myseed.y;
				wcell = myseed.wcell;
				hcell = myseed.hcell;
				infoLines = myseed.arrInfo;
			}else{
				myseed.isfocus = false;
			}
			myseed.paint(g);
		}
		g.setColor(0xAAAACC);
		g.drawRect(10+x+index%7*18, y+39+index/7*18, 18, 18);
		paintShowInfo(g);
		super.paint(g);
	}
	public void paintShowInfo(Graphics g){
		// show infor
		if(isViewing){
			// Keeps the popup horizontally on screen. When its bottom would pass the screen edge,
			// it moves up by half its height plus 22.
			if(xShow < 0){
				xShow = 10;
			}
			if(xShow + wcell > Canvas.w){
				xShow = (Canvas.w - wcell - 10);
			}
			if(yShow + 20 + cmy + hcell > Canvas.h){
				yShow += 0-hcell/2-22;
			}
			g.translate(xShow,yShow);
			g.setClip(0, 0, Canvas.w, Canvas.h);
			g.setColor(0x006655);
			g.fillRect(4,24,wcell,hcell);
			g.setColor(0xFFFF44);//Ve khung
			g.drawRect(4,24,wcell,hcell);
			g.setClip(0, 24, Canvas.w, hcell);
			// Text scrolls inside a clip that matches the popup's inner height.
			g.translate(0, -cmyText);
			for (int j = 0; j < infoLines.length; j++) {
				Font.normalFont[0].drawString(g,infoLines[j], 10, j * 18+30, 0);
			}
		}
		
	}
	public void update() {
		// The game screen keeps updating behind the overlay.
		Canvas.gameScr.update();
		if(isViewing){
			// While the popup is open, keys 2 and 8 step the text line only while the text camera
			// is inside its range. Keys 4 and 6 close the popup and reset its scroll.
			if(Canvas.keyPressed[2]){
				Canvas.keyPressed[2] = false;
				if(cmyText > 0)
					indexText--;
			}else if(Canvas.keyPressed[8]){
				Canvas.keyPressed[8] = false;
				if(cmyText < cmyLimText)
					indexText++;
			}else if(Canvas.keyPressed[6]){
				Canvas.keyPressed[6] = false;
				isViewing = false;
				cmtoYText = cmyText = 0;
			}else if(Canvas.keyPressed[4]){
				Canvas.keyPressed[4] = false;
				isViewing = false;
				cmtoYText = cmyText = 0;
			}
		}else{
			// Otherwise keys 4 and 6 move one cell with wrap-around, so index 69 moving forward
			// becomes 0. Keys 2 and 8 move a whole row only when the target stays within
			// 0..count-1.
			if(Canvas.keyPressed[6]){
				Canvas.keyPressed[6] = false;
				isViewing = false;
				if(++index > count-1)
					index = 0;
			}else if(Canvas.keyPressed[4]){
				Canvas.keyPressed[4] = false;
				isViewing = false;
				if(--index < 0)
					index = count-1;
			}else if(Canvas.keyPressed[2]){
				Canvas.keyPressed[2] = false;
				if(index/7 > 0)
					index-=7;
			}else if(Canvas.keyPressed[8]){
				Canvas.keyPressed[8] = false;
				if(index+7 < count)
					index+=7;
			}
		}
		updateCamera();
		updateCameraTexet();
		super.update();
	}
}
