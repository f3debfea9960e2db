package game.render;

import game.model.Char;
import game.model.CharPartInfo;
import game.model.FrameImage;
import game.model.GemTemp;
import game.model.ItemTemplate;
import game.model.LiveActor;
import game.model.MonsterTemplate;
import game.model.Tilemap;
import game.model.TreeInfo;
import game.model.WPSplashInfo;
import game.model.WeaponInfo;
import game.pokemon.BanDoVung;
import game.pokemon.GiaoDien;
import game.pokemon.LoaiPokemonClient;
import game.pokemon.PhuKien;
import game.pokemon.PokeBody;
import game.pokemon.TenBanDoBang;
import game.render.screen.GameData;
import game.render.screen.Screen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared images, templates sent by the server and the painters built on them.
 *
 * Package art lives under /res (single images), /eff/&lt;id&gt;.png (effect sheets),
 * /arrow/&lt;id&gt;.png, /wp/&lt;class&gt;_&lt;style&gt;_&lt;index&gt;.png (weapons),
 * /sp/&lt;type&gt;_&lt;skill&gt;.png with its table /sp/&lt;type&gt;_&lt;skill&gt; (weapon splash:
 * u8 rows, rows x {u8 n, n x {s16 P0_X, P0_Y, PF_X, PF_Y, PF_W, PF_H}}) and /tile/&lt;map&gt;.png
 * with /tile/&lt;map&gt;.dat (one type-flag byte per tile). A missing file leaves its image null.
 */
public final class Res {
	private Res() {
	}

	public static final String PORTION_ITEM_NAME = "Vật phẩm";
	public static final String PORTION_ITEM_NAME2 = "vật phẩm";
	public static final String PORTION_ITEM_NAME_CLAN = "Bình bang hội";

	/** Filled by the message handler, indexed by monster type. */
	public static MonsterTemplate[] monsterTemplates = new MonsterTemplate[MonsterTemplate.pokeDex.length];
	/** Element i is the ItemTemplate[] of char class i. */
	public static Vector itemTemplates = new Vector();
	public static Vector gemTemplate = new Vector();
	public static Vector shopTemplate = new Vector();
	public static PotionTemplate[] potionTemplates;
	public static WPSplashInfo[][] wpSplashInfos = new WPSplashInfo[5][3];

	public static String[] nameClazz = LoaiPokemonClient.HE_KHOI_DAU;
	public static String[] nameBigMap;
	/** Separator lines of the dark panels, top to bottom. */
	public static int[] color = { 0xF2C54E, 0x8A5A12, 0x1B0E06 };

	public static Image imgShadow, imgShadowPet, imgCmdBar, imgNation, imgNguHanh, imgDie, imgEye, imgExplosion,
			imgSelect, imgGrid, imgEffNew, imgTile, imgtileSmall;
	public static Image[] imgLeg, imgGround, imgBox;
	public static FrameImage imgNo;
	private static Image imgWayPoint;

	private static final Hashtable anhHieuUng = new Hashtable();
	private static final Hashtable anhTen = new Hashtable();
	private static final Hashtable cay = new Hashtable();
	private static final Hashtable phan = new Hashtable();
	/** Marks a file looked for and not found, so it is not searched again. */
	private static final Object KHONG = new Object();

	/** Price and effect of one potion type. */
	public static class PotionTemplate {
		public int price;
		/** 0 and -1 are special kinds, 80 and above a percentage. */
		public int recovered;
	}

	static void init() {
		imgShadow = PhuKien.elip(9, 3, 0, 120);
		imgShadowPet = PhuKien.elip(13, 4, 0, 110);
		taoThanhPhim();
		imgNation = anh("/res/nation.png");
		imgNguHanh = anh("/res/ngu_hanh.png");
		imgDie = anh("/res/die.png");
		imgEye = anh("/res/eye.png");
		imgExplosion = anh("/res/explosion.png");
		imgSelect = anh("/res/select.png");
		imgGrid = anh("/res/grid.png");
		imgEffNew = anh("/res/eff_new.png");
		imgWayPoint = anh("/res/waypoint.png");
		imgLeg = new Image[] { anh("/res/leg_0.png"), anh("/res/leg_1.png") };
		imgGround = new Image[] { anh("/res/ground_0.png"), anh("/res/ground_1.png"), anh("/res/ground_2.png") };
		Image no = anh("/res/no.png");
		if (no != null)
			imgNo = new FrameImage(no, no.getWidth(), no.getHeight() / 2);
		// nameBigMap[i] is the name of BanDoVung.ID_KANTO[i]; both arrays have the same length.
		nameBigMap = new String[BanDoVung.ID_KANTO.length];
		for (int i = 0; i < nameBigMap.length; i++)
			nameBigMap[i] = TenBanDoBang.ten(BanDoVung.ID_KANTO[i]);
	}

	/** Soft-key bar: as tall as the bar touch zone, plus the 3 px drawn below the screen. */
	static void taoThanhPhim() {
		// Three pixels taller than the touch zone in Canvas.collisionCmdBar.
		int cao = Screen.deltaY * 2 + 11;
		imgCmdBar = Image.createImage(Canvas.w, cao);
		GiaoDien.thanhPhim(imgCmdBar.getGraphics(), Canvas.w, cao);
	}

	static Image anh(String ten) {
		try {
			return Image.createImage(ten);
		} catch (IOException e) {
			return null;
		}
	}

	/** Cached package image, null when the file is missing. */
	private static Image anhNho(Hashtable bo, String ten) {
		Object o = bo.get(ten);
		if (o == null) {
			Image a = anh(ten);
			bo.put(ten, a != null ? (Object) a : KHONG);
			return a;
		}
		return o == KHONG ? null : (Image) o;
	}

	public static int rnd(int n) {
		return LiveActor.r.nextInt(n);
	}

	/** a or b, each half the time. */
	public static int rnd(int a, int b) {
		// Two values, not a range.
		return LiveActor.r.nextBoolean() ? a : b;
	}

	/** From a up to, not including, b. */
	public static int random(int a, int b) {
		// b must be greater than a, or nextInt throws. For example, random(3, 7) gives 3 to 6.
		return a + LiveActor.r.nextInt(b - a);
	}

	public static int getDistance(int x1, int y1, int x2, int y2) {
		return Util.distance(x1, y1, x2, y2);
	}

	public static boolean isDestroy(int x1, int x2, int x3, int x4, int y1, int y2, int y3, int y4) {
		// Boxes [x1,x2]x[y1,y2] and [x3,x4]x[y3,y4] overlap; touching edges count.
		return x1 <= x4 && x3 <= x2 && y1 <= y4 && y3 <= y2;
	}

	public static ItemTemplate getItem(int charClazz, int idTemplate) {
		return ((ItemTemplate[]) itemTemplates.elementAt(charClazz))[idTemplate];
	}

	/** A copy of the template's attributes, free for the caller to change. */
	public static int[] getAttributeItem(int charClazz, int idTemplate, int type) {
		short[] a = getItem(charClazz, idTemplate).attb;
		int[] kq = new int[a.length];
		for (int i = 0; i < a.length; i++)
			kq[i] = a[i];
		return kq;
	}

	public static GemTemp getGemByID(short id) {
		return tim(gemTemplate, id);
	}

	public static GemTemp getShopByID(short id) {
		return tim(shopTemplate, id);
	}

	private static GemTemp tim(Vector v, short id) {
		for (int i = 0; i < v.size(); i++) {
			GemTemp t = (GemTemp) v.elementAt(i);
			if (t.id == id)
				return t;
		}
		return null;
	}

	public static CharPartInfo getCharPartInfo(int layer, int style) {
		// Layer in the high 16 bits, style in the low 16. For example, layer 2, style 5 gives
		// 0x20005. Style bits above 0xFFFF are dropped.
		Integer k = new Integer(layer << 16 | style & 0xFFFF);
		CharPartInfo p = (CharPartInfo) phan.get(k);
		if (p == null) {
			p = new CharPartInfo(layer, style);
			phan.put(k, p);
		}
		return p;
	}

	public static void removePartInfo() {
		phan.clear();
	}

	/** Weapon sprite, stored in Char.imgWeapone; null when the package has none. */
	public static WeaponInfo loadImgWeaPone(int wpClazz, int style, int wpIndex) {
		WeaponInfo w = Char.imgWeapone[wpClazz][style][wpIndex];
		if (w == null) {
			w = new WeaponInfo();
			w.img = anh("/wp/" + wpClazz + "_" + style + "_" + wpIndex + ".png");
			// Cached even when the image is missing, so the file is not looked for again; callers
			// then get null.
			Char.imgWeapone[wpClazz][style][wpIndex] = w;
		}
		return w.img != null ? w : null;
	}

	public static void removeWeaPone() {
		for (int i = 0; i < Char.imgWeapone.length; i++)
			for (int j = 0; j < Char.imgWeapone[i].length; j++)
				for (int k = 0; k < Char.imgWeapone[i][j].length; k++)
					Char.imgWeapone[i][j][k] = null;
	}

	/**
	 * Loads wpSplashInfos[splashType][skillType]. Without a table every direction gets no frames,
	 * so nothing is drawn for it.
	 */
	public static void GetWPSplashInfo(int splashType, int skillType) {
		String ten = "/sp/" + splashType + "_" + skillType;
		WPSplashInfo info = new WPSplashInfo();
		info.image = anh(ten + ".png");
		byte[] b = PokeBody.docTaiNguyen(ten);
		DataInputStream in = b == null ? null : new DataInputStream(new ByteArrayInputStream(b));
		int[][][] bang = null;
		try {
			// With no table there are 4 rows of zero frames.
			int rows = in == null ? 4 : in.readUnsignedByte();
			// bang[t] holds field t in the order P0_X, P0_Y, PF_X, PF_Y, PF_W, PF_H. The file
			// interleaves all six per frame.
			bang = new int[6][rows][];
			for (int r = 0; r < rows; r++) {
				int n = in == null ? 0 : in.readUnsignedByte();
				for (int t = 0; t < 6; t++)
					bang[t][r] = new int[n];
				for (int f = 0; f < n; f++)
					for (int t = 0; t < 6; t++)
						bang[t][r][f] = in.readShort();
			}
		} catch (IOException e) {
			// A short table throws away the rows already read and gives 4 empty rows.
			bang = new int[6][4][0];
		}
		info.P0_X = bang[0];
		info.P0_Y = bang[1];
		info.PF_X = bang[2];
		info.PF_Y = bang[3];
		info.PF_W = bang[4];
		info.PF_H = bang[5];
		wpSplashInfos[splashType][skillType] = info;
	}

	/** Drops the weapon splash tables; they load again when drawn. */
	public static void resetTrangBi() {
		wpSplashInfos = new WPSplashInfo[5][3];
	}

	public static void removeMonsterTemplet() {
		for (int i = 0; monsterTemplates != null && i < monsterTemplates.length; i++)
			if (monsterTemplates[i] != null)
				monsterTemplates[i].image = null;
	}

	public static TreeInfo getTree(int type) {
		Integer k = new Integer(type);
		TreeInfo t = (TreeInfo) cay.get(k);
		if (t == null) {
			t = new TreeInfo();
			t.id = (short) type;
			cay.put(k, t);
		}
		return t;
	}

	public static int getHeightTree(int type) {
		return getTree(type).h;
	}

	public static int getwidthTree(int type) {
		return getTree(type).w;
	}

	public static int getDyTree(int type) {
		return getTree(type).dy;
	}

	public static void removeTreeImage(int type) {
		getTree(type).imgTree = null;
	}

	/** Tile sheet, minimap palette and tile types of map mapId. */
	public static void loadTileImage(int mapId) {
		imgTile = anh("/tile/" + mapId + ".png");
		imgtileSmall = imgTile != null ? mauTile(imgTile) : null;
		byte[] b = PokeBody.docTaiNguyen("/tile/" + mapId + ".dat");
		// Without a .dat file, Tilemap.typeOfTile keeps the previous map's types.
		if (b != null) {
			Tilemap.typeOfTile = new int[b.length];
			for (int i = 0; i < b.length; i++)
				Tilemap.typeOfTile[i] = b[i] & 0xFF;
		}
	}

	/** One pixel per 16x16 tile: the mean colour of its opaque pixels. */
	private static Image mauTile(Image tile) {
		// The sheet is one column of 16x16 tiles: only its first 16 px of width are read, and a
		// partial tile at the bottom is skipped. A sheet shorter than 16 px gives one transparent
		// pixel.
		int n = tile.getHeight() / 16;
		int[] o = new int[256], mau = new int[Math.max(1, n)];
		for (int i = 0; i < n; i++) {
			tile.getRGB(o, 0, 16, 0, i * 16, 16, 16);
			long r = 0, g = 0, b = 0;
			int c = 0;
			for (int j = 0; j < 256; j++) {
				// Pixels with alpha below 128 do not count; a tile with none left becomes
				// transparent.
				if (o[j] >>> 24 < 128)
					continue;
				r += o[j] >> 16 & 0xFF;
				g += o[j] >> 8 & 0xFF;
				b += o[j] & 0xFF;
				c++;
			}
			// For example, opaque pixels (200,100,0) and (100,50,0) average to 0xFF964B00.
			mau[i] = c == 0 ? 0 : 0xFF000000 | (int) (r / c) << 16 | (int) (g / c) << 8 | (int) (b / c);
		}
		return Image.createRGBImage(mau, 1, mau.length, true);
	}

	public static Image getImageEffect(int id) {
		return anhNho(anhHieuUng, "/eff/" + id + ".png");
	}

	public static Image loadImgEff(int id) {
		return getImageEffect(id);
	}

	public static void removeImgEffect() {
		anhHieuUng.clear();
	}

	public static void paintImgEff(Graphics g, int effId, int sx, int sy, int w, int h, int x, int y, int anchor) {
		Image img = getImageEffect(effId);
		if (img != null)
			g.drawRegion(img, sx, sy, w, h, 0, x, y, anchor);
	}

	public static Image getImgArrow(int id) {
		return anhNho(anhTen, "/arrow/" + id + ".png");
	}

	public static Image getWayPoint() {
		return imgWayPoint;
	}

	/** PNG rebuilt from the shared part (header) followed by the image's own bytes. */
	public static Image createImgByHeader(byte[] data, byte[] header) {
		// Header bytes first, then data.
		byte[] png = new byte[header.length + data.length];
		System.arraycopy(header, 0, png, 0, header.length);
		System.arraycopy(data, 0, png, header.length, data.length);
		return Image.createImage(png, 0, png.length);
	}

	public static Image createImgByByteArray(byte[] b) {
		return Image.createImage(b, 0, b.length);
	}

	/** Copy of img with every pixel of its top-left colour made transparent. */
	public static Image transparentBG(Image img) {
		int w = img.getWidth(), h = img.getHeight();
		int[] px = new int[w * h];
		img.getRGB(px, 0, w, 0, 0, w, h);
		// The image must have at least one pixel.
		int nen = px[0];
		for (int i = 0; i < px.length; i++)
			if (px[i] == nen)
				px[i] = 0;
		return Image.createRGBImage(px, w, h, true);
	}

	public static void paintPotion(Graphics g, int iconIndex, int x, int y, int anchor) {
		// Potion icons start at 5500 in the icon table.
		GameData.paintIcon(g, (short) (5500 + iconIndex), x, y, anchor);
	}

	public static void paintGem(Graphics g, int idImage, int x, int y) {
		// Gem icons start at 6500 in the icon table.
		GameData.paintIcon(g, (short) (6500 + idImage), x, y);
	}

	/** Gem icon with a small padlock at its top right. */
	public static void paintGemKhoa(Graphics g, int idImage, int x, int y) {
		paintGem(g, idImage, x, y);
		g.setColor(0x1B0E06);
		g.fillRect(x + 3, y - 8, 7, 6);
		g.fillRect(x + 4, y - 10, 5, 3);
		g.setColor(0xF2C54E);
		g.fillRect(x + 4, y - 7, 5, 4);
	}

	public static void paintDlgFull(Graphics g, int x, int y, int w, int h) {
		GiaoDien.bang(g, x, y, w, h);
	}

	/**
	 * Panel with a title ribbon titleH high; a top section extra px high under the ribbon is
	 * framed, lit when sang.
	 */
	public static void paintDlgFull(Graphics g, int x, int y, int w, int h, int titleH, String title, boolean sang,
			int extra) {
		GiaoDien.bangTieuDe(g, x, y, w, h, titleH, title);
		if (extra <= 0)
			return;
		if (sang)
			GiaoDien.theSang(g, x + 4, y + titleH, w - 8, extra, 3);
		else
			GiaoDien.theMo(g, x + 4, y + titleH, w - 8, extra);
	}

	public static void paintDlgDragonFull(Graphics g, int x, int y, int w, int h) {
		GiaoDien.bangToi(g, x, y, w, h);
	}

	public static void paintSelected(Graphics g, int x, int y, int w, int h) {
		GiaoDien.chonSang(g, x, y, w, h);
	}

	/** Frame in color1 with a color2 spark running round it, one step per tick. */
	public static void paintRectColor(Graphics g, int x, int y, int w, int h, int tick, int color1, int color2) {
		g.setColor(color1);
		g.drawRect(x, y, w, h);
		// Position along the perimeter, clockwise from the top-left corner. With w = 10 and h = 5
		// the loop is 30 steps: tick 12 is (x+10, y+2) and tick 20 is (x+5, y+5).
		int p = tick % (2 * (w + h));
		int sx = p < w ? x + p : p < w + h ? x + w : p < 2 * w + h ? x + 2 * w + h - p : x;
		int sy = p < w ? y : p < w + h ? y + p - w : p < 2 * w + h ? y + h : y + 2 * (w + h) - p;
		g.setColor(color2);
		g.fillRect(sx - 1, sy - 1, 3, 3);
	}
}
