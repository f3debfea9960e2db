package game.render.screen;

import game.networklogic.GameService;
import game.pokemon.ManTai;
import game.render.Canvas;

import javax.microedition.lcdui.Graphics;

public class ChangScr extends Screen {
	private long batDau;
	int lastTime;
	private int map=-1;
	private int xMap;
	private int yMap;

	private static ChangScr me;
	public static ChangScr gI(){
		if(me != null)
			return me;
		me = new ChangScr();
		return me;
	}

	public void setMap(int map,int xMap,int yMap){
	    this.map = map;
	    this.xMap = xMap;
	    this.yMap = yMap;
	}
	@Override
	public void update(){
	    if(map>-1){
	        // While a target map is set (-1 disables this), changeMap is resent at most once every
	        // 30 seconds.
	        if(System.currentTimeMillis()/1000 - lastTime > 30){
	            lastTime = (int)(System.currentTimeMillis()/1000);
	            GameService.gI().changeMap(map,xMap,yMap);
	        }
	    }
	}

	private String tenCu;

	@Override
	public void paint(Graphics g) {
	    //* Hieu ung doi map: cho doi map xong moi ket thuc.
	    if (!ManTai.dangVao) {
	        String tn = GameScr.nameMap;
	        // xong khi map MOI khac map luc vao cho
	        ManTai.tenMap = (tn != null && tn.length() > 0 && !tn.equals(tenCu)) ? tn : null;
	    }
	    // Outside the entering phase, step 4 is drawn.
	    ManTai.ve(g, ManTai.dangVao ? ManTai.buoc : 4);
	}

	@Override
	public void switchToMe(){
	    lastTime = (int)(System.currentTimeMillis()/1000);
	    batDau = System.currentTimeMillis();
	    // Must be captured before the switch so paint can detect the new map name.
	    tenCu = GameScr.nameMap; //* ten map luc CHUA doi
	    if (!ManTai.dangVao) ManTai.doiMap(-1); //* bat hieu ung doi map
	    else if (ManTai.dangMo()) {
	        //* dong hop thoai dang mo
	        Canvas.endDlg();
	    }
	    super.switchToMe();
	}
}
