/*
 * Caches images for drawing: horse frames and gem data are restored from RMS records, and the
 * server is then asked for images of types 2 and 3 along with the stored version byte. Item icons
 * are held in a 16384-slot array for ids in that range and in a Hashtable for other ids.
 * getImgIcon creates a placeholder entry on first use and hands it to IconVatPham.tai, and it asks
 * the server again every 30 seconds while img is null. The paint methods draw the icon, or a
 * blinking square while isLoad is set. donIcon clears stale array entries.
 */
package game.render.screen;

import game.model.FrameImage;
import game.model.ImageIcon;
import game.networklogic.GameService;
import game.pokemon.IconVatPham;
import game.pokemon.KieuO;
import game.render.Canvas;
import game.render.Res;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameData {
	
	public static Vector imgHorse = new Vector();
	public static FrameImage imgSkillIcon;
	private static GameData me;
	/**
	 * Keys are String.valueOf(id), so lookups must build the same string.
	 */
	public static Hashtable listImgIcon = new Hashtable(); //id < 0 | id >= 16384
	/**
	 * Indexed directly by id for ids 0 to 16383.
	 */
	static final ImageIcon[] BANG = new ImageIcon[16384];
	/**
	 * Makes getImage run the two loads at most once per instance.
	 */
	private boolean loadData = false;
	
	public GameData() {}
	
	public static GameData gI() {
		if(me != null)
			return me;
		me = new GameData();
		return me;
	}
	
	public void getImage(){
		if(!loadData){
			loadImgHorse();
			loadImgGemItem();
			loadData = true;
		}
	}
	
	public static void loadImgHorse(){
		try {
			// The old record is removed on every call; any exception, such as the record not
			// existing, is ignored.
			RecordStore.deleteRecordStore("nqshImgPotion");
		} catch (Exception e) {
		}
		byte[] data = RMS.loadRMS("nqshImgPotionNew");
		byte version = 0;
		if(data != null){
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			try {
				// Layout must match saveImgHorse: short-length header blob, byte count of groups,
				// then per group a header, a byte count of frames and short-length frames, and a
				// trailing version byte.
				int size = dis.readShort();
				byte[] header = new byte[size];
				dis.read(header);
				size = dis.readByte();
				for (int i = 0; i < size; i++) {
					int size2 = dis.readShort();
					byte[] groupHeader = new byte[size2];
					dis.read(groupHeader);
					int size3 = dis.readByte();
					byte[][] frames = new byte[size3][];
					for (int j = 0; j < size3; j++) {
						int size4 = dis.readShort();
						frames[j] = new byte[size4];
						dis.read(frames[j]);
					}
					createImgHorse(groupHeader, frames);
				}
				version = dis.readByte();
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Requests type 2 with the stored version, which is 0 when no record exists.
		GameService.gI().doGetImage((byte)2, version);
	}
	
	/**
	 * Each frame is decoded with the group's shared header and appended to imgHorse as one
	 * element.
	 */
	private static void createImgHorse(byte[] header, byte[][] data){
		for (int i = 0; i < data.length; i++) {
			imgHorse.addElement(Res.createImgByHeader(data[i], header));
		}
	}
	
	/**
	 * Persists the record in the layout loadImgHorse reads and also appends the decoded frames to
	 * imgHorse. Counts go out as signed bytes, so group and frame counts must stay at or below 127
	 * to read back as written. The third argument is not read.
	 */
	public static void  saveImgHorse(byte version, byte[] header, byte[] unused, byte[][] groupHeaders, byte[][][] frames){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(header.length);
			dos.write(header);
			dos.writeByte(groupHeaders.length);
			for (int i = 0; i < groupHeaders.length; i++) {
				dos.writeShort(groupHeaders[i].length);
				dos.write(groupHeaders[i]);
				dos.writeByte(frames[i].length);
				for (int j = 0; j < frames[i].length; j++) {
					dos.writeShort(frames[i][j].length);
					dos.write(frames[i][j]);
				}
				createImgHorse(groupHeaders[i], frames[i]);
			}
			dos.writeByte(version);
			// The version byte goes last; loadImgHorse reads it only after every group, so a
			// short record leaves version at 0.
			RMS.saveRMS("nqshImgPotionNew", baos.toByteArray());
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void  saveImgSkill(int version, byte[]data){
		// Builds a sheet of 20x20 frames in memory only; version is not used and nothing is
		// stored.
		imgSkillIcon = new FrameImage(Image.createImage(data, 0, data.length), 20, 20);
	}
	
	public static void  saveImgGem(byte version, byte[]data){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Layout is a version byte, then a short length, then the bytes, matching what
			// loadImgGemItem reads.
			dos.writeByte(version);
			dos.writeShort(data.length);
			dos.write(data);
			RMS.saveRMS("gemItem", baos.toByteArray());
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void loadImgGemItem(){
		byte[] data = RMS.loadRMS("gemItem");
		byte version = 0;
		if(data != null){
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			try {
				// Only this version byte affects the type 3 request sent below.
				version = dis.readByte();
				int size = dis.readShort();
				byte[] gemImage = new byte[size];
				dis.read(gemImage);
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		GameService.gI().doGetImage((byte)3, version);
	}

	public static void veCho(Graphics g, int x, int y){
		// Alpha switches between 0x20 and 0x38 every 10 ticks, so the 14x14 square centred on x,y
		// blinks.
		int c = Canvas.gameTick % 20 < 10 ? 0x20 : 0x38;
		c <<= 24;
		c |= 0x8090B0;
		KieuO.phu(g, x - 7, y - 7, 14, 14, c);
	}
	
	public static void paintIcon(Graphics g, short id, int x, int y){
		if(IconVatPham.veGoiId(g, id, x, y)) return;
		ImageIcon imgIcon = GameData.getImgIcon(id);
		if(imgIcon != null){
			if(!imgIcon.isLoad){
				int w = imgIcon.img.getWidth();
				int h = imgIcon.img.getHeight();
				// A sheet taller than 25 px is treated as 3 stacked frames; for example, height 60
				// gives frames of 20 px. The index advances every 5 ticks through 0, 1, 2.
				int maxFrame = h > 25? 3: 1;
				if(h > 25) h = h / 3;
				if(Canvas.gameTick % 5 == 0)
					imgIcon.indexFrame = (byte)((imgIcon.indexFrame + 1) % maxFrame );
				// Anchor 3 is HCENTER|VCENTER, so x,y is the icon's centre.
				g.drawRegion(imgIcon.img, 0, imgIcon.indexFrame * h, w, h, 0, x, y, 3);
			}else
				veCho(g, x, y);
		}
	}
	
	public static void paintIcon(Graphics g, short id, int x, int y, int a){
		// IconVatPham gets the first chance to draw only when the anchor is 3.
		if(a == 3)
			if(IconVatPham.veGoiId(g, id, x, y)) return;
		ImageIcon imgIcon = GameData.getImgIcon(id);
		if(imgIcon != null){
			if(!imgIcon.isLoad){
				int w = imgIcon.img.getWidth();
				int h = imgIcon.img.getHeight();
				int maxFrame = h > 25? 3: 1;
				if(h > 25) h = h / 3;
				if(Canvas.gameTick % 5 == 0)
					imgIcon.indexFrame = (byte)((imgIcon.indexFrame + 1) % maxFrame );
				g.drawRegion(imgIcon.img, 0, imgIcon.indexFrame * h, w, h, 0, x, y, a);
			}else
				veCho(g, x, y);
		}
	}
	
	public static void paintIconCayThan(Graphics g, short id, int x, int y){
		ImageIcon imgIcon = GameData.getImgIcon(id);
		if(imgIcon != null){
			if(!imgIcon.isLoad){
				g.drawImage(imgIcon.img, x, y, 3);
			}else
				veCho(g, x, y);
		}
	}

	public static void paintIconTuBinh(Graphics g, short id, int x, int y, int a){
		ImageIcon imgIcon = GameData.getImgIcon(id);
		if(imgIcon != null){
			if(!imgIcon.isLoad){
				g.drawImage(imgIcon.img, x, y, a);
			}else
				veCho(g, x, y);
		}
	}
	
	/**
	 * Pure lookup with no side effects, unlike getImgIcon.
	 */
	public static ImageIcon coIcon(short id){
		if(id >= 0 && id < BANG.length)
			return BANG[id];
		else
			return (ImageIcon)listImgIcon.get(String.valueOf(id));
	}
	
	public static ImageIcon getImgIcon(short id){
		ImageIcon imgIcon = coIcon(id);
		// Seconds, which is the unit of the 30 and 120 thresholds.
		int timeNow = (int)(System.currentTimeMillis() / 1000);
		if(imgIcon == null){
			imgIcon = new ImageIcon();
			imgIcon.id = id;
			// A new entry is marked isLoad, so painting shows veCho until it is filled in.
			imgIcon.isLoad = true;
			imgIcon.timeGetBack = timeNow;
			imgIcon.timeRemove = timeNow;
			if(id >= 0 && id < BANG.length)
				BANG[id] = imgIcon;
			else
				listImgIcon.put(String.valueOf(id), imgIcon);
			IconVatPham.tai(imgIcon);
		} else {
			if(imgIcon.img == null){
				// Throttles requests to one per 30 s per id; for example, timeGetBack 100 and now
				// 131 sends a request.
				if(timeNow - imgIcon.timeGetBack > 30){
					GameService.gI().doGetImgIcon(id);
					imgIcon.timeGetBack = timeNow;
				}
			}
			// Refreshing timeRemove keeps a used icon from being cleared by donIcon.
			imgIcon.timeRemove = timeNow;
		}
		return imgIcon;
	}
	
	/**
	 * timeNow must be in seconds, like timeRemove. Only array slots are scanned, and only entries
	 * with isLoad false that went unused for more than 120 s are dropped.
	 */
	public static void donIcon(long timeNow){
		for (int i = 0; i < BANG.length; i++) {
			ImageIcon imgIcon = BANG[i];
			if(imgIcon != null && !imgIcon.isLoad && timeNow - imgIcon.timeRemove > 120){
				BANG[i] = null;
			}
		}
	}

}
