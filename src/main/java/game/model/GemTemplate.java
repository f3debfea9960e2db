/*
 * A gem record with id, count, price, lock flag and rID. The static lookups scan MainChar.gemItem
 * in order and return the first match, or null if none is found.
 */
package game.model;

public class GemTemplate {
	public short id;
	public int number=0;
	public int price;
	public boolean lock=false;
	public short rID;
	public GemTemplate(){
		
	}
	public GemTemplate(int _id){
		// The byte cast wraps ids outside -128 to 127; for example, 200 becomes -56.
		id=(byte)_id;
	}
	public static GemTemplate getGemByID(short ID){
		GemTemplate gem;
		for (int i = 0; i < MainChar.gemItem.size(); i++) {
			gem=(GemTemplate)MainChar.gemItem.elementAt(i);
			if(gem.id==ID)
				return gem;
		}
		return null;
	}
	
	public static GemTemplate getGemByRealID(short rID){
		GemTemplate gem;
		for (int i = 0; i < MainChar.gemItem.size(); i++) {
			gem=(GemTemplate)MainChar.gemItem.elementAt(i);
			if(gem.rID==rID)
				return gem;
		}
		return null;
	}
	/**
	 * Copies every field except lock into g2 and returns g2, so the caller can chain the result.
	 */
	public static GemTemplate copyData(GemTemplate  g1,GemTemplate g2){
		g2.id=g1.id;
		g2.number=g1.number;
		g2.price=g1.price;
		g2.rID=g1.rID;
		return g2;
	}
}
