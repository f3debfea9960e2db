/*
 * Loads and plays a frame-based sprite effect. loadData parses a binary blob into three things:
 * source rectangles (smallImage), frames split into bottom and top part lists (listFrame), and a
 * play order (sequence). The blob comes from the ALL_DATA_EFF cache keyed by id, from a caller's
 * byte array, or from a /wea/ resource. update steps the counter f through sequence, sets Frame,
 * and raises wantDetroy according to the mode in typeupdate. The paint methods take one frame's
 * parts, clip each rectangle to the sheet image from GameData.getImgIcon(idEff) or img_pp, and
 * draw it with drawRegion.
 */
package effect;

import game.model.ImageIcon;
import game.render.screen.GameData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class DataSkillEff {

	public static byte ACTOR_CAN_NOT_MOVE = 1;
	public static byte ACTOR_CAN_NOT_PAINT = 2;
	public static byte ACTOR_NORMAL = 0;
	/**
	 * Shared cache keyed by the decimal string of an effect id; each value is a PartFrame whose
	 * data field holds a blob in the layout loadData reads.
	 */
	public static Hashtable ALL_DATA_EFF = new Hashtable();
	/**
	 * Playback modes for typeupdate. Constructors that take a time map -1 to NO_REMOVE, 0 to
	 * REMOVE_BY_FRAME and any other value to REMOVE_BY_TIME; update treats NORMAL the same as
	 * REMOVE_BY_FRAME.
	 */
	public static final byte NORMAL = 0;
	public static final byte NO_REMOVE = 3;
	public static final byte REMOVE_BY_FRAME = 1;
	public static final byte REMOVE_BY_TIME = 2;
	public static byte TYPE_EFFECT_BUFF = 2;
	public static byte TYPE_EFFECT_END;
	public static byte TYPE_EFFECT_STARTSKILL = 1;
	/**
	 * Index into listFrame that paintBot, paintTop and paintBottom draw; update copies it from
	 * sequence[f].
	 */
	public byte Frame;
	public byte Frameeff;
	public byte Typemove;
	public boolean canActorFight;
	public boolean canActorMove;
	public boolean canPaintActor;
	public boolean canremove;
	public byte dyhorse;
	int dxx;
	int dyy;
	/**
	 * Four slots, each starting as a one-byte array; loadData replaces slots 0, 1 and 3 with
	 * arrays sized by length bytes from the blob.
	 */
	public byte[][] frameChar = new byte[][] { new byte[1], new byte[1], new byte[1], new byte[1] };
	public int idEff;
	public byte indexStartSkill;
	public boolean isMatna;
	private boolean isremovebyTime;
	private byte loop;
	public int typRequestImg;
	public Vector listAnima;
	public Vector listFrame;
	private long lasttime;
	Image img_pp;
	/**
	 * Frame indices in play order; each is stored as a short in the blob and narrowed to byte, so
	 * 200 becomes -56.
	 */
	public byte[] sequence;
	/**
	 * Position in sequence, advanced by one on each update call.
	 */
	public byte f;
	public SmallImage smallImage[];
	public long timeRemove;
	/**
	 * Absolute deadline in milliseconds that update compares with System.currentTimeMillis in
	 * REMOVE_BY_TIME mode.
	 */
	public long timelive;
	public byte typeupdate;
	/**
	 * Seconds that NO_REMOVE mode waits before restarting the sequence; zero or less restarts at
	 * once.
	 */
	public byte waitLoop;
	public short x;
	public short y;
	/**
	 * Set true by update once the sequence ends in the frame modes, or once the deadline passes in
	 * the time mode; nothing here sets it back to false.
	 */
	public boolean wantDetroy;

	/**
	 * Picks the playback mode from time, then loads the cached blob for id; with no cache entry,
	 * listFrame stays empty and sequence stays null.
	 */
	public DataSkillEff(int id, int x, int y, long time, boolean canActorMove, boolean canPaintActor,
			boolean canActorFight, int loop, byte dyhorse) {
		this.listFrame = new Vector();
		this.listAnima = new Vector();
		this.isMatna = false;
		this.typRequestImg = 112;
		this.typeupdate = NORMAL;
		this.canremove = false;
		this.timelive = time;
		// The short cast wraps ids above 32767: for example, 40000 becomes 40000 - 65536 = -25536.
		this.idEff = (short) id;
		this.dyhorse = dyhorse;
		if (time == -1) {
			this.typeupdate = NO_REMOVE;
		} else if (time == 0) {
			this.typeupdate = REMOVE_BY_FRAME;
		} else {
			this.typeupdate = REMOVE_BY_TIME;
		}
		this.canActorMove = canActorMove;
		this.canPaintActor = canPaintActor;
		this.canActorFight = canActorFight;
		this.loop = (byte) loop;
		// The key is the id written in decimal, so id 7 looks up "7".
		PartFrame pf = (PartFrame) ALL_DATA_EFF.get(new StringBuffer(String.valueOf(id)).toString());
		if (pf != null) {
			loadData(pf.data);
		}
	}
	
	public static DataInputStream openFile(String filename) {
	    InputStream is = MIDlet.moTaiNguyen(filename);
	    return new DataInputStream(is);
	}

	/**
	 * Reads the blob from resource /wea/<id> and the sheet from /wea/<id>.png into img_pp, which
	 * paintBottomTest and paintTopTest draw from. Any exception is swallowed; a failure while
	 * reading the blob also skips loading the image.
	 */
	public DataSkillEff(int idEff_, int x_) {
		this.listFrame = new Vector();
		this.listAnima = new Vector();
		this.isMatna = false;
		this.typRequestImg = 112;
		this.typeupdate = NORMAL;
		this.canremove = false;
		this.idEff = idEff_;
		try {
			final DataInputStream file = openFile("/wea/" + idEff_);
			final DataInputStream ds = new DataInputStream(file);
			// available() sizes the buffer as the whole remaining resource, and a single read call
			// fills it.
			final byte[] data = new byte[ds.available()];
			ds.read(data);
			this.loadData(data);
			img_pp = Image.createImage("/wea/" + idEff_ + ".png");
		} catch (Exception e) {
			;
		}
	}

	public DataSkillEff(int id, int x, int y) {
		this.listFrame = new Vector();
		this.listAnima = new Vector();
		this.isMatna = false;
		this.typRequestImg = 112;
		this.typeupdate = NORMAL;
		this.canremove = false;
		this.idEff = (short) id;
		this.x = (short) x;
		this.y = (short) y;
		// This constructor always plays the sequence once and then asks for removal.
		this.typeupdate = REMOVE_BY_FRAME;
		PartFrame pf = (PartFrame) ALL_DATA_EFF.get(new StringBuffer(String.valueOf(id)).toString());
		if (pf != null) {
			loadData(pf.data);
		}
	}

	public DataSkillEff(int id, int x, int y, long time) {
		this.listFrame = new Vector();
		this.listAnima = new Vector();
		this.isMatna = false;
		this.typRequestImg = 112;
		this.typeupdate = NORMAL;
		this.canremove = false;
		this.timelive = time;
		this.idEff = (short) id;
		if (time == -1) {
			this.typeupdate = NO_REMOVE;
		} else if (time == 0) {
			this.typeupdate = REMOVE_BY_FRAME;
		} else {
			this.typeupdate = REMOVE_BY_TIME;
		}
		PartFrame pf = (PartFrame) ALL_DATA_EFF.get(new StringBuffer(String.valueOf(id)).toString());
		if (pf != null) {
			loadData(pf.data);
		}
	}

	/**
	 * Uses a caller-supplied blob; dx and dy become dxx and dyy, which every paint method adds to
	 * each part's position. typeupdate stays NORMAL, so update plays the sequence once.
	 */
	public DataSkillEff(byte[] data, short id, int dx, int dy) {
		this.listFrame = new Vector();
		this.listAnima = new Vector();
		this.isMatna = false;
		this.typRequestImg = 112;
		this.typeupdate = NORMAL;
		this.canremove = false;
		this.idEff = id;
		this.dxx = dx;
		this.dyy = dy;
		loadData(data);
	}

	public void setWaitLoop(byte waitLoop) {
		this.waitLoop = waitLoop;
	}

	/**
	 * Also sets Typemove, which the three Typemove tests read. typeupdate stays NORMAL, so update
	 * ends this effect at the end of the sequence, not by timelive.
	 */
	public DataSkillEff(byte[] data, short id, int dx, int dy, long time, byte type) {
		this.listFrame = new Vector();
		this.listAnima = new Vector();
		this.isMatna = false;
		this.typRequestImg = 112;
		this.typeupdate = NORMAL;
		this.canremove = false;
		this.idEff = id;
		this.dxx = dx;
		this.dyy = dy;
		this.Typemove = type;
		this.timelive = time;
		this.isremovebyTime = true;
		loadData(data);
	}

	public DataSkillEff(int id) {
		this.listFrame = new Vector();
		this.listAnima = new Vector();
		this.isMatna = false;
		this.typRequestImg = 112;
		this.typeupdate = NORMAL;
		this.canremove = false;
		this.idEff = id;
		PartFrame pf = (PartFrame) ALL_DATA_EFF.get(new StringBuffer(String.valueOf(id)).toString());
		if (pf != null) {
			loadData(pf.data);
		}
	}

	/**
	 * Blob layout, in order: one byte giving the rectangle count, then five unsigned bytes per
	 * rectangle; a short frame count, then per frame a part-count byte and, per part, two shorts,
	 * a byte, a flip byte and an onTop byte; an unsigned-byte sequence length followed by that
	 * many shorts; the indexStartSkill byte; three length-prefixed byte lists. Frames are
	 * appended, so a second call adds to any frames already present. An error prints a stack trace
	 * and keeps whatever was read before it.
	 */
	public void loadData(byte[] datas) {
		try {
			DataInputStream data = new DataInputStream(new ByteArrayInputStream(datas));
			int nSmallImg = data.readByte();
			this.smallImage = new SmallImage[nSmallImg];
			for (int j = 0; j < this.smallImage.length; j++) {
				// Each value is read unsigned, so it falls in 0..255, and the five are passed in
				// stream order.
				this.smallImage[j] = new SmallImage(data.readUnsignedByte(), data.readUnsignedByte(),
						data.readUnsignedByte(), data.readUnsignedByte(), data.readUnsignedByte());
			}
			int numFrame = data.readShort();
			for (int i = 0; i < numFrame; i++) {
				int numPartImg = data.readByte();
				Vector listPartBottom = new Vector();
				Vector listPartTop = new Vector();
				for (int j2 = 0; j2 < numPartImg; j2++) {
					PartFrame part = new PartFrame(data.readShort(), data.readShort(), data.readByte());
					part.flip = data.readByte();
					part.onTop = data.readByte();
					// An onTop value of 0 puts the part in the bottom list; any other value puts
					// it in the top list.
					if (part.onTop == 0) {
						listPartBottom.addElement(part);
					} else {
						listPartTop.addElement(part);
					}
				}
				this.listFrame.addElement(new FrameEff(listPartBottom, listPartTop));
			}
			int nums = data.readUnsignedByte();
			this.sequence = new byte[nums];
			for (int i3 = 0; i3 < nums; i3++) {
				this.sequence[i3] = (byte) data.readShort();
			}
			this.indexStartSkill = data.readByte();
			int frameChar1 = data.readByte();
			this.frameChar[0] = new byte[frameChar1];
			for (int n = 0; n < frameChar1; n++) {
				this.frameChar[0][n] = data.readByte();
			}
			int frameChar2 = data.readByte();
			this.frameChar[1] = new byte[frameChar2];
			for (int n2 = 0; n2 < frameChar2; n2++) {
				this.frameChar[1][n2] = data.readByte();
			}
			int frameChar3 = data.readByte();
			this.frameChar[3] = new byte[frameChar3];
			for (int n3 = 0; n3 < frameChar3; n3++) {
				this.frameChar[3][n3] = data.readByte();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the bottom parts of frameIndex at (x, y) from the GameData sheet for idEff. A SubFrame
	 * of 2 or 6 mirrors each part horizontally around the anchor.
	 */
	public void paintBottomHorse(Graphics g, int x, int y, int frameIndex, int SubFrame) {
		if (frameIndex < this.listFrame.size()) {
			FrameEff mframe = (FrameEff) this.listFrame.elementAt(frameIndex);
			try {
				for (int i = 0; i < mframe.listPartBottom.size(); i++) {
					PartFrame part = (PartFrame) mframe.listPartBottom.elementAt(i);
					SmallImage img = this.smallImage[part.idSmallImg];
					// The sheet is looked up again for every part; a part is skipped while the
					// sheet or its image is null.
					ImageIcon icon = GameData.getImgIcon((short) this.idEff);
					if (icon != null && icon.img != null) {
						int dx = part.dx;
						byte flip = part.flip;
						int w = img.w;
						int h = img.h;
						int imgX = img.x;
						int imgY = img.y;
						int MaxW = icon.img.getWidth();
						int MaxH = icon.img.getHeight();
						// Keeps the region inside the sheet. A start past the edge resets to 0,
						// and the size is trimmed to fit: with MaxW 100, imgX 90 and w 20, w
						// becomes 10.
						if (imgX > MaxW) {
							imgX = 0;
						}
						if (imgY > MaxH) {
							imgY = 0;
						}
						if (imgX + w > MaxW) {
							w = MaxW - imgX;
						}
						if (imgY + h > MaxH) {
							h = MaxH - imgY;
						}
						// In MIDP, transform 2 is Sprite.TRANS_MIRROR, so a flip value of 1
						// mirrors the part.
						int trans = 0;
						if (flip == 1) {
							trans = 2;
						}
						// Mirroring toggles the transform and reflects the offset with dx' = -(w +
						// dx). For example, with w 20 and dx 5, a part covering 5..25 right of the
						// anchor moves to -25..-5.
						if (SubFrame == 2 || SubFrame == 6) {
							if (trans == 2) {
								trans = 0;
							} else {
								trans = 2;
							}
							dx = -(w + dx);
						}
						// Anchor 0 is treated by MIDP as top-left, so the destination point is the
						// region's top-left corner.
						g.drawRegion(icon.img, imgX, imgY, w, h, trans, x + dx + this.dxx, y + part.dy + this.dyy, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as paintBottomHorse, but draws from img_pp, which only the (int, int) constructor
	 * loads; nothing is drawn while it is null.
	 */
	public void paintBottomTest(Graphics g, int x, int y, int frameIndex, int SubFrame) {
		if (frameIndex < this.listFrame.size()) {
			FrameEff mframe = (FrameEff) this.listFrame.elementAt(frameIndex);
			try {
				for (int i = 0; i < mframe.listPartBottom.size(); i++) {
					PartFrame part = (PartFrame) mframe.listPartBottom.elementAt(i);
					SmallImage img = this.smallImage[part.idSmallImg];
					if (this.img_pp != null) {
						int dx = part.dx;
						byte flip = part.flip;
						int w = img.w;
						int h = img.h;
						int imgX = img.x;
						int imgY = img.y;
						int MaxW = this.img_pp.getWidth();
						int MaxH = this.img_pp.getHeight();
						if (imgX > MaxW) {
							imgX = 0;
						}
						if (imgY > MaxH) {
							imgY = 0;
						}
						if (imgX + w > MaxW) {
							w = MaxW - imgX;
						}
						if (imgY + h > MaxH) {
							h = MaxH - imgY;
						}
						int trans = 0;
						if (flip == 1) {
							trans = 2;
						}
						if (SubFrame == 2 || SubFrame == 6) {
							if (trans == 2) {
								trans = 0;
							} else {
								trans = 2;
							}
							dx = -(w + dx);
						}
						g.drawRegion(this.img_pp, imgX, imgY, w, h, trans, x + dx + this.dxx, y + part.dy + this.dyy, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the bottom parts of the current Frame at this effect's own x and y, without mirroring.
	 */
	public void paintBot(Graphics g) {
		if (this.Frame < this.listFrame.size()) {
			FrameEff mframe = (FrameEff) this.listFrame.elementAt(this.Frame);
			try {
				Vector listBot = mframe.listPartBottom;
				for (int i = 0; i < listBot.size(); i++) {
					PartFrame part = (PartFrame) listBot.elementAt(i);
					SmallImage img = this.smallImage[part.idSmallImg];
					ImageIcon icon = GameData.getImgIcon((short) this.idEff);
					if (icon != null && icon.img != null) {
						int dx = part.dx;
						byte flip = part.flip;
						int w = img.w;
						int h = img.h;
						int imgX = img.x;
						int imgY = img.y;
						int MaxW = icon.img.getWidth();
						int MaxH = icon.img.getHeight();
						if (imgX > MaxW) {
							imgX = 0;
						}
						if (imgY > MaxH) {
							imgY = 0;
						}
						if (imgX + w > MaxW) {
							w = MaxW - imgX;
						}
						if (imgY + h > MaxH) {
							h = MaxH - imgY;
						}
						int trans = 0;
						if (flip == 1) {
							trans = 2;
						}
						g.drawRegion(icon.img, imgX, imgY, w, h, trans, this.x + dx + this.dxx, this.y + part.dy + this.dyy,
								0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the top parts of the current Frame at this effect's own x and y, without mirroring.
	 */
	public void paintTop(Graphics g) {
		if (this.Frame < this.listFrame.size()) {
			FrameEff mframe = (FrameEff) this.listFrame.elementAt(this.Frame);
			try {
				Vector list = mframe.listPartTop;
				for (int i = 0; i < list.size(); i++) {
					PartFrame part = (PartFrame) list.elementAt(i);
					SmallImage img = this.smallImage[part.idSmallImg];
					ImageIcon icon = GameData.getImgIcon((short) this.idEff);
					if (icon != null && icon.img != null) {
						int dx = part.dx;
						byte flip = part.flip;
						int w = img.w;
						int h = img.h;
						int imgX = img.x;
						int imgY = img.y;
						int MaxW = icon.img.getWidth();
						int MaxH = icon.img.getHeight();
						if (imgX > MaxW) {
							imgX = 0;
						}
						if (imgY > MaxH) {
							imgY = 0;
						}
						if (imgX + w > MaxW) {
							w = MaxW - imgX;
						}
						if (imgY + h > MaxH) {
							h = MaxH - imgY;
						}
						int trans = 0;
						if (flip == 1) {
							trans = 2;
						}
						g.drawRegion(icon.img, imgX, imgY, w, h, trans, this.x + dx + this.dxx, this.y + part.dy + this.dyy,
								0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Top-list counterpart of paintBottomTest, drawing from img_pp with the same SubFrame 2 or 6
	 * mirroring.
	 */
	public void paintTopTest(Graphics g, int x, int y, int frameIndex, int SubFrame) {
		if (frameIndex < this.listFrame.size()) {
			FrameEff mframe = (FrameEff) this.listFrame.elementAt(frameIndex);
			try {
				Vector list = mframe.listPartTop;
				for (int i = 0; i < list.size(); i++) {
					PartFrame part = (PartFrame) list.elementAt(i);
					SmallImage img = this.smallImage[part.idSmallImg];
					if (this.img_pp != null) {
						int dx = part.dx;
						byte flip = part.flip;
						int w = img.w;
						int h = img.h;
						int imgX = img.x;
						int imgY = img.y;
						int MaxW = this.img_pp.getWidth();
						int MaxH = this.img_pp.getHeight();
						if (imgX > MaxW) {
							imgX = 0;
						}
						if (imgY > MaxH) {
							imgY = 0;
						}
						if (imgX + w > MaxW) {
							w = MaxW - imgX;
						}
						if (imgY + h > MaxH) {
							h = MaxH - imgY;
						}
						int trans = 0;
						if (flip == 1) {
							trans = 2;
						}
						if (SubFrame == 2 || SubFrame == 6) {
							if (trans == 2) {
								trans = 0;
							} else {
								trans = 2;
							}
							dx = -(w + dx);
						}
						g.drawRegion(this.img_pp, imgX, imgY, w, h, trans, x + dx + this.dxx, y + part.dy + this.dyy, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Top-list counterpart of paintBottomHorse, drawing from the GameData sheet for idEff with
	 * mirroring for SubFrame 2 or 6.
	 */
	public void paintTopHorse(Graphics g, int x, int y, int frameIndex, int SubFrame) {
		if (frameIndex < this.listFrame.size()) {
			FrameEff mframe = (FrameEff) this.listFrame.elementAt(frameIndex);
			try {
				for (int i = 0; i < mframe.listPartTop.size(); i++) {
					PartFrame part = (PartFrame) mframe.listPartTop.elementAt(i);
					SmallImage img = this.smallImage[part.idSmallImg];
					ImageIcon icon = GameData.getImgIcon((short) this.idEff);
					if (icon != null && icon.img != null) {
						int dx = part.dx;
						byte flip = part.flip;
						int w = img.w;
						int h = img.h;
						int imgX = img.x;
						int imgY = img.y;
						int MaxW = icon.img.getWidth();
						int MaxH = icon.img.getHeight();
						if (imgX > MaxW) {
							imgX = 0;
						}
						if (imgY > MaxH) {
							imgY = 0;
						}
						if (imgX + w > MaxW) {
							w = MaxW - imgX;
						}
						if (imgY + h > MaxH) {
							h = MaxH - imgY;
						}
						int trans = 0;
						if (flip == 1) {
							trans = 2;
						}
						if (SubFrame == 2 || SubFrame == 6) {
							if (trans == 2) {
								trans = 0;
							} else {
								trans = 2;
							}
							dx = -(w + dx);
						}
						g.drawRegion(icon.img, imgX, imgY, w, h, trans, x + dx + this.dxx, y + part.dy + this.dyy, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the current frame's bottom part list at the given anchor.
	 */
	public void paintBottom(Graphics g, int x, int y) {
		// Unlike paintBot, the anchor comes from the arguments rather than from the x and y
		// fields; the bottom parts are drawn without mirroring.
		if (this.Frame < this.listFrame.size()) {
			FrameEff mframe = (FrameEff) this.listFrame.elementAt(this.Frame);
			try {
				Vector list = mframe.listPartTop;
				Vector listBot = mframe.listPartBottom;
				for (int i = 0; i < listBot.size(); i++) {
					PartFrame part = (PartFrame) listBot.elementAt(i);
					SmallImage img = this.smallImage[part.idSmallImg];
					ImageIcon icon = GameData.getImgIcon((short) this.idEff);
					if (icon != null && icon.img != null) {
						int dx = part.dx;
						byte flip = part.flip;
						int w = img.w;
						int h = img.h;
						int imgX = img.x;
						int imgY = img.y;
						int MaxW = icon.img.getWidth();
						int MaxH = icon.img.getHeight();
						if (imgX > MaxW) {
							imgX = 0;
						}
						if (imgY > MaxH) {
							imgY = 0;
						}
						if (imgX + w > MaxW) {
							w = MaxW - imgX;
						}
						if (imgY + h > MaxH) {
							h = MaxH - imgY;
						}
						int trans = 0;
						if (flip == 1) {
							trans = 2;
						}
						g.drawRegion(icon.img, imgX, imgY, w, h, trans, x + dx + this.dxx, y + part.dy + this.dyy, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the current frame's top part list at the given anchor.
	 */
	public void paintTop(Graphics g, int x, int y) {
		if (this.Frame < this.listFrame.size()) {
			FrameEff mframe = (FrameEff) this.listFrame.elementAt(this.Frame);
			try {
				Vector list = mframe.listPartTop;
				for (int i = 0; i < list.size(); i++) {
					PartFrame part = (PartFrame) list.elementAt(i);
					SmallImage img = this.smallImage[part.idSmallImg];
					ImageIcon icon = GameData.getImgIcon((short) this.idEff);
					if (icon != null && icon.img != null) {
						int dx = part.dx;
						byte flip = part.flip;
						int w = img.w;
						int h = img.h;
						int imgX = img.x;
						int imgY = img.y;
						int MaxW = icon.img.getWidth();
						int MaxH = icon.img.getHeight();
						if (imgX > MaxW) {
							imgX = 0;
						}
						if (imgY > MaxH) {
							imgY = 0;
						}
						if (imgX + w > MaxW) {
							w = MaxW - imgX;
						}
						if (imgY + h > MaxH) {
							h = MaxH - imgY;
						}
						int trans = 0;
						if (flip == 1) {
							trans = 2;
						}
						g.drawRegion(icon.img, imgX, imgY, w, h, trans, x + dx + this.dxx, y + part.dy + this.dyy, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the six-argument constructor sets Typemove; every other constructor leaves it at 0, so
	 * this and the next two tests return false.
	 */
	public boolean lockmoveByeffAuto() {
		return this.Typemove == 1;
	}

	public boolean CanpaintByeffauto() {
		return this.Typemove == 2;
	}

	public boolean isTanghinhbyEffauto() {
		return this.Typemove == 17;
	}

	public void update() {
		// Any exception is swallowed, including the one thrown when sequence is still null because
		// no blob was loaded.
		try {
			switch (this.typeupdate) {
			case NORMAL:
			// With a sequence of length 3, successive calls set f to 1, then 2, showing
			// sequence[1] and sequence[2]. The third call makes f 3, which resets f to 0 and
			// raises wantDetroy.
			case REMOVE_BY_FRAME:
				this.f += 1;
				if (this.f < this.sequence.length) {
					this.Frame = this.sequence[this.f];
				}
				if (this.f >= this.sequence.length) {
					this.f = 0;
					this.wantDetroy = true;
				}
				break;
			case REMOVE_BY_TIME:
				// Loops the sequence, so with length 3, f cycles 1, 2, 0, 1 and so on, checking
				// the deadline on every call.
				this.f += 1;
				if (this.f > this.sequence.length - 1) {
					this.f = 0;
				}
				if (this.f < this.sequence.length) {
					this.Frame = this.sequence[this.f];
				}
				if (this.timelive - System.currentTimeMillis() < 0) {
					this.wantDetroy = true;
				}
				break;
			case NO_REMOVE:
				this.f += 1;
				if (this.f < this.sequence.length) {
					this.Frame = this.sequence[this.f];
				}
				// Restarts only once f has passed the length, so the last frame stays on screen
				// meanwhile. lasttime starts at 0, so the first wait ends at once. With waitLoop
				// 2, later restarts need more than 2000 ms since the previous one, and f keeps
				// climbing while it waits.
				if (this.f > this.sequence.length) {
					if (this.waitLoop <= 0) {
						this.f = 0;
						return;
					} else if (System.currentTimeMillis() - this.lasttime > this.waitLoop * 1000) {
						this.f = 0;
						this.lasttime = System.currentTimeMillis();
						return;
					} else {
						return;
					}
				} else {
					return;
				}
			default:
			}
		} catch (Exception e) {
			
		}
	}
}
