/*
 * Loads one map into shared static state and answers queries about it; loadMap must run before
 * painting or lookups, since map and type stay null until then, and typeOfTile must already be
 * filled. The map comes from a resource named by its id or from a byte array, and is read in
 * order: size, tile indices, top-tile overlays, trees, the offline flag, map-change tiles, then
 * NPCs. The tile data feeds the per-frame painters and a one-pixel-per-cell minimap image. Query
 * methods turn pixel coordinates into row-major cell indices by shifting right by tileShift.
 */
package game.model;

import game.GameMidlet;
import game.pokemon.PetDuyNhat;
import game.pokemon.TenBanDoBang;
import game.pokemon.TenMapPokemon;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Tilemap {
  /**
   * Tiles are 1 << 4 = 16 pixels square; the painters also hard-code 16 as the source region size.
   */
  public static int tileShift = 4;
  public static final int T_BLOCK = 0x02;
  public static int w, h;
  /**
   * Tile image index per cell, row-major (index y * w + x); 0xff marks an empty cell.
   */
  public static short[] map;
  /**
   * Bit flags per cell, mostly taken from typeOfTile; map-change cells instead hold a large
   * encoded value that toOtherMapAt decodes.
   */
  public static int[] type;
  public static int pxw, pxh;
  public static int[] typeOfTile;
  public static Vector trees = new Vector();
  public static Image imgMap;
  public static Vector pointPop = new Vector();
  public static short lv = 0;
  public static boolean isOfflineMap;
  public static byte idXaphu = -1;
  public static int idLinhGac = 0;
  /**
   * Overlay tiles keyed by the same row-major cell index as map, so each cell has at most one.
   */
  public static Hashtable tileTop = new Hashtable();
  static short size = 16;
  public static Vector mapchangeLocations = new Vector();
  public static String mapName = "";
  static int song = 0;
  static int tick = 0;

  /**
   * Empties the actor list and adds the main character back before PetDuyNhat.sauDoiMap gets the
   * list, so that call always sees the main character present.
   */
  public static void reset() {
    Res.removeImgEffect();
    Res.removeWeaPone();
    Res.removeMonsterTemplet();
    Res.removePartInfo();
    Res.resetTrangBi();
    Tilemap.mapchangeLocations.removeAllElements();
    Canvas.gameScr.actors.removeAllElements();
    Canvas.gameScr.npc_limit.removeAllElements();
    Canvas.gameScr.actors.addElement(Canvas.gameScr.mainChar);
    PetDuyNhat.sauDoiMap(Canvas.gameScr.actors, Canvas.gameScr.mainChar);
    IsAnimal.img = new Image[10];
    idLinhGac = 0;
  }

  /**
   * Any exception while reading is logged and ends the MIDlet through notifyDestroyed. The minimap
   * position and pathfinding grid are set up after the try, so they run even when loading failed.
   */
  public static void loadMap(int mapId, byte[] bs) {
    try {
      Res.imgTile = null;
      Res.loadTileImage(mapId);
      Tilemap.map = null;
      Tilemap.imgMap = null;
      Tilemap.type = null;
      Tilemap.trees.removeAllElements();
      Tilemap.pointPop.removeAllElements();
      Tilemap.mapchangeLocations.removeAllElements();

      Tilemap.lv = (short) mapId;
      DataInputStream dis;
      if (bs == null) {
        InputStream file = MIDlet.moTaiNguyen("/" + mapId);
        dis = new DataInputStream(file);
      } else {
        ByteArrayInputStream is = new ByteArrayInputStream(bs);
        dis = new DataInputStream(is);
      }
      // Width and height are one unsigned byte each, so a map is at most 255 by 255 cells.
      Tilemap.w = dis.read();
      Tilemap.h = dis.read();
      // Pixel size assumes 16-pixel tiles, matching the default tileShift.
      Tilemap.pxw = Tilemap.w << 4;
      Tilemap.pxh = Tilemap.h << 4;
      Tilemap.map = new short[Tilemap.w * Tilemap.h];

      Tilemap.tileTop.clear();

      Tilemap.type = new int[Tilemap.w * Tilemap.h];
      for (int i = 0; i < Tilemap.w * Tilemap.h; i++) {
        Tilemap.map[i] = (short) dis.read();
        // 0xfe is folded into 0xff, so both mean an empty cell.
        if (Tilemap.map[i] == 0xfe) {
          Tilemap.map[i] = (short) 0xff;
        }

        // Empty cells, and -1 from reading past the end of the stream, get no entry from
        // typeOfTile, so their type stays 0.
        if (Tilemap.map[i] != 0xff && Tilemap.map[i] != -1) {
          Tilemap.type[i] = Tilemap.typeOfTile[Tilemap.map[i]];
        }

      }
      // rectangular blocks of top tiles: x, y, width, height, then one index per cell
      while (true) {
        int l = dis.read();
        if (l != 0xFF) {

          int t = dis.read();
          int blockW = dis.read();
          int blockH = dis.read();
          for (int j = t; j < t + blockH; j++) {
            for (int k = l; k < l + blockW; k++) {
              short index = (short) dis.read();
              if (index != 0xff) {
                TileTop top = new TileTop();
                top.y = (short) j;
                top.x = (short) k;
                top.index = index;
                // Only indices other than 0xff create an overlay, so 0xff inside a block leaves
                // that cell without a top tile.
                Tilemap.tileTop.put(new Integer(Tilemap.w * j + k), top);
              }
            }
          }
        } else {
          break;
        }
      }
      // single top tiles: x, y, index
      while (true) {
        int l = dis.read();
        if (l != 0xFF) {
          int i = dis.read();
          short b = (short) dis.read();
          if (b != 0xff) {
            TileTop tileTop = new TileTop();
            tileTop.y = (short) i;
            tileTop.x = (short) l;
            tileTop.index = b;
            // A later single top tile at the same cell replaces a block entry, since both use the
            // key y * w + x.
            Tilemap.tileTop.put(new Integer(i * Tilemap.w + l), tileTop);

          }
        } else {
          break;
        }
      }
      while (true) {
        // Each tree is a type byte followed by two more bytes; a type of 0xfe or 0xff ends the
        // list.
        short type = (short) dis.read();
        if (type == 0xFE) {
          type = (short) 0xFF;
        }
        if (type == 0xFF) {
          break;
        }
        trees.addElement(new Tree(type, dis.read(), dis.read()));
      }
      Tilemap.isOfflineMap = (dis.read() == 1);
      int n = dis.read();
      // neighbouring map-change tiles are grouped; each group gets one "vào" popup
      Vector listX = new Vector();
      Vector listY = new Vector();
      boolean started = false;
      int lastX = -1;
      int lastPointY = -1;
      {
        int idss = 0;
        int prevY = 0;
        int prevX = 0;
        for (int i = 0; i < n; i++) {
          int x = dis.read();
          int y = dis.read();

          if (started) {
            // The tile joins the open group if it shares the group's first column and its row is
            // within one of the previous tile's, or shares the first row and its column is at most
            // one beyond the previous tile's.
            if (x == lastX && y != lastPointY && GameScr.abs(y - prevY) <= 1) {
              listX.addElement(x + "");
              listY.addElement(y + "");
              prevY = y;
              prevX = x;
            } else if (y == lastPointY && x != lastX && x - prevX <= 1) {
              listX.addElement(x + "");
              listY.addElement(y + "");
              prevY = y;
              prevX = x;
            } else if (((x == lastX || y == lastPointY)
                && GameScr.abs(y - prevY) <= 1 && x - prevX <= 1)) {
              // the group's first tile again: nothing to add
            } else {
              // Any other tile closes the group, which gets its popup. The popup is placed at the
              // middle of the group's bounding box. Example: tiles (10,5), (11,5), (12,5) give tx
              // = (10 + 12) * 16 / 2 = 176 and ty = 80.
              int minX = getMin(listX);
              int minY = getMin(listY);
              int tx = minX * 16;
              int ty = minY * 16;
              if (listX.size() > 1) {
                tx = (minX + getMax(listX)) * 16 / 2;
                ty = (minY + getMax(listY)) * 16 / 2;
              }

              int dx = 0;
              // Only on maps at least 20 cells each way is the popup nudged inward from the edges.
              // Near the left or right edge it moves 32 px toward the centre and 16 px up. Near
              // the top it moves 32 px down; near the bottom it moves 32 px up; otherwise it drops
              // 24 px.
              if (Tilemap.w >= 20 && Tilemap.h >= 20) {
                int sideDx = 8;
                if ((tx / 16) < 3) {
                  tx += 32;
                  ty -= 16;
                  sideDx = 0;
                } else if ((tx / 16) >= (Tilemap.w - 3)) {
                  tx -= 32;
                  ty -= 16;
                  sideDx = 0;
                }
                if ((ty / 16) < 4) {
                  ty += 32;
                  dx = 4;
                } else if ((ty / 16) > (Tilemap.h - 4)) {
                  ty -= 32;
                  dx = -5;
                } else {
                  ty += 24;
                  dx = sideDx;
                }
              }
              PopupName p = new PopupName("vào", tx + dx, ty);
              Tilemap.pointPop.addElement(p);
              listX.removeAllElements();
              listY.removeAllElements();

              // The tile that broke the run starts the next group and becomes its anchor.
              listX.addElement(x + "");
              listY.addElement(y + "");
              lastX = x;
              lastPointY = y;
              prevY = y;
              prevX = x;
            }
          } else {
            listX.addElement(x + "");
            listY.addElement(y + "");
            lastX = x;
            lastPointY = y;
            prevY = y;
            prevX = x;
            started = true;
          }
          int tileMapIdx = y * Tilemap.w + x;
          int idBytes[] = new int[] {
            dis.read(), dis.read()
          };

          // little-endian target map id
          short idtmap = 0;
          // Reads the two bytes high-index first, so idBytes[1] becomes the high byte. Example:
          // bytes 0x2C, 0x01 give 0x012C = 300.
          for (int i2 = idBytes.length - 1; i2 >= 0; i2--) {
            idtmap = (short) (idtmap << 8 | idBytes[i2] & 0x000000FF);
          }

          // After the two id bytes come two more bytes, which are passed to CMLocation.
          CMLocation location = new CMLocation(idtmap, dis.read(),
                                           dis.read());
          Tilemap.mapchangeLocations.addElement(location);
          // Stores 2000000000 + idss, so the cell's value minus that base is the location's
          // position in mapchangeLocations. Example: the third location (idss 2) gets 2000000002.
          // toOtherMapAt subtracts DuongDi.CONG to recover the position.
          Tilemap.type[tileMapIdx] = 2000000001 + idss - 1;
          idss++;
        }
        // The last open group has no tile after it to close it, so it is flushed here. Placement
        // matches the loop, except that the top and bottom limits are 3 rows instead of 4.
        int minX = getMin(listX);
        int minY = getMin(listY);
        int tx = minX * 16;
        int ty = minY * 16;
        if (listX.size() > 1) {
          tx = (minX + getMax(listX)) * 16 / 2;
          ty = (minY + getMax(listY)) * 16 / 2;
        }
        int dx = 0;
        if (Tilemap.w >= 20 && Tilemap.h >= 20) {
          int sideDx = 8;
          if (tx / 16 < 3) {
            tx += 32;
            ty -= 16;
            sideDx = 0;
          } else if (tx / 16 >= (Tilemap.w - 3)) {
            tx -= 32;
            ty -= 16;
            sideDx = 0;
          }
          if (ty / 16 < 3) {
            ty += 32;
            dx = 4;
          } else if (ty / 16 > (Tilemap.h - 3)) {
            ty -= 32;
            dx = -5;
          } else {
            ty += 24;
            dx = sideDx;
          }
        }
        PopupName p = new PopupName("vào", tx + dx, ty);
        Tilemap.pointPop.addElement(p);
      }

      int lengthNPC = dis.read();
      FilePack npc = new FilePack("/npc.sh", null);
      if (Canvas.gameScr != null) {
        for (int i = 0; i < lengthNPC; i++) {
          // Each NPC takes three bytes. When gameScr is null they are not read, but nothing else
          // is read after them.
          NPC n1 = new NPC(dis.read(), dis.read(), dis.read(), npc);
          // If this NPC matches the type in posNpcReceiveClan, that entry takes this NPC's
          // position.
          if (GameScr.posNpcReceiveClan != null && GameScr.posNpcReceiveClan.index == n1.type) {
            GameScr.posNpcReceiveClan.x = n1.x;
            GameScr.posNpcReceiveClan.y = n1.y;
          }
          Canvas.gameScr.actors.addElement(n1);
        }
      }
      npc.close();
      FilePack.reset();

      // One pixel per cell. A top tile paints its own small form; otherwise a 1-by-1 region is
      // copied from imgtileSmall at row = tile index.
      Tilemap.imgMap = Image.createImage(Tilemap.w, Tilemap.h);

      Graphics g2 = Tilemap.imgMap.getGraphics();
      for (int i = 0; i < Tilemap.w; i++) {
        for (int j = 0; j < Tilemap.h; j++) {
          if (Tilemap.tileTop.get(new Integer(j * Tilemap.w + i)) !=
              null) {
            ( (TileTop) Tilemap.tileTop.get(new Integer(j * Tilemap.w + i))).
                paintSmall(g2);
          } else if (Tilemap.map[j * Tilemap.w + i] != 0xff) {
            g2.drawRegion(Res.imgtileSmall, 0,
                          Tilemap.map[j * Tilemap.w + i],
                          1, 1,
                          0, i, j, 0);
          }
        }
      }
    } catch (Exception e) {
      Cout.println("LOAD TILE ERR " + mapId + " > " + e.toString());
      GameMidlet.instance.notifyDestroyed();
    }
    if (Canvas.gameScr != null) {
      Canvas.gameScr.setPosMiniMap();
    }
    if (Canvas.instance.hasPointerEvents()) {
      // The pathfinding grid is only built on touch devices and is capped at both the minimap size
      // and the map size.
      int wW = GameScr.wMiniMap > Tilemap.w ? Tilemap.w : GameScr.
          wMiniMap;
      int hH = GameScr.hMiniMap > Tilemap.h ? Tilemap.h :
          GameScr.hMiniMap;
      GameScr.mapFind = new byte[wW][hH];
    }

  }

  /**
   * Values are kept as strings and parsed on every call. An empty vector returns the starting
   * value, -10 here and 10000 in getMin.
   */
  public static int getMax(Vector v) {
    int x = -10;
    for (int i = 0; i < v.size(); i++) {
      int g = Integer.parseInt( (String) v.elementAt(i));
      if (x < g) {
        x = g;
      }
    }
    return x;
  }

  public static int getMin(Vector v) {
    int x = 10000;
    for (int i = 0; i < v.size(); i++) {
      int g = Integer.parseInt( (String) v.elementAt(i));
      if (x > g) {
        x = g;
      }
    }
    return x;
  }

  /**
   * Ids with no idXaphu assignment keep the previous value. Ids 70 and 80 keep the previous
   * mapName before the final lookup. Unlisted ids take their name from TenMapPokemon.
   * TenBanDoBang.ten gets the chosen name and its result is always the final name.
   */
  public static void setNameMap(int id) {
    switch (id) {
      case 0:
        mapName = "Sơn Nam";
        idXaphu = 0;
        break;
      case 1:
        mapName = "Dao Châu";
        break;
      case 2:
        mapName = "Tiên Du";
        break;
      case 3:
        mapName = "Phù Liệt";
        idXaphu = 1;
        break;
      case 4:
        mapName = "Kỳ Bố";
        idXaphu = 2;
        break;
      case 5:
        mapName = "Hàm Tử";
        idXaphu = 3;
        break;
      case 6:
        mapName = "Thạch Giang";
        idXaphu = 4;
        break;
      case 7:
        mapName = "Đông Sơn";
        idXaphu = 5;
        break;
      case 8:
        mapName = "Tử Quan";
        idXaphu = 6;
        break;
      case 9:
        mapName = "Trường Giang";
        idXaphu = 7;
        break;
      case 10:
        mapName = "Lộc Trĩ";
        idXaphu = 8;
        break;
      case 11:
        mapName = "Sơn Lâm";
        break;
      case 110:
        mapName = "Hang động";
        break;
      case 111:
        mapName = "Hang mãng xà";
        break;
      case 112:
        mapName = "Hang thằn lằn";
        break;
      case 100:
        mapName = "Nhà bán HP";
        break;
      case 101:
        mapName = "Nhà bán MP";
        break;
      case 102:
        mapName = "Nhà thợ rèn";
        break;
      case 80:
        idXaphu = 0;
        break;
      case 70:
        idXaphu = 0;
        break;
      case 202:
        mapName = "Đấu trường";
        idXaphu = 9;
        break;
      default:
        mapName = TenMapPokemon.tenHoenn(id);
        break;
    }
    mapName = TenBanDoBang.ten(id, mapName);
  }

  /**
   * Draws only cells from gssx to gssxe and gssy to gssye, with both ends exclusive. A tile is the
   * 16-px square at y = index << 4 in imgTile, a vertical strip.
   */
  public static final void paintTile(Graphics g) {
    if (Tilemap.map != null) {
      for (int i = Canvas.gameScr.gssx; i < Canvas.gameScr.gssxe; i++) {
        for (int j = Canvas.gameScr.gssy; j < Canvas.gameScr.gssye; j++) {
          short tileType = Tilemap.map[j * Tilemap.w + i];
          if (tileType != 0xff) {
            g.drawRegion(Res.imgTile, 0, tileType << Tilemap.tileShift, 16,
                         16, 0, i << Tilemap.tileShift, j << Tilemap.tileShift, 0);
          }
        }
      }
    }
  }

  /**
   * Goes through every overlay and keeps those in the visible rows (both ends inclusive) and in
   * the columns widened by one on each side. Hashtable order is not fixed, so overlapping overlays
   * have no set drawing order.
   */
  public static final void paintTileTop(Graphics g) {
    if (Tilemap.tileTop.size() > 0) {
      Enumeration e = Tilemap.tileTop.keys();
      while (e.hasMoreElements()) {
        Integer key = (Integer) e.nextElement();
        TileTop s = (TileTop) Tilemap.tileTop.get(key);
        if (s.y >= Canvas.gameScr.gssy && s.y <= Canvas.gameScr.gssye
            && (s.x >= Canvas.gameScr.gssx - 1) &&
            s.x <= Canvas.gameScr.gssxe + 1) {
          s.paint(g);
        }
      }
    }
  }

  public static final int tileTypeAt(int x, int y) {
    // Takes cell coordinates, not pixels, and does no bounds check.
    return type[y * Tilemap.w + x];
  }

  public static final int tileTypeAtPixel(int x, int y) {
    // Only the upper bound is checked; an index past the end returns -1.
    if ((y >> Tilemap.tileShift) * Tilemap.w + (x >> Tilemap.tileShift) < Tilemap.type.length) {
      return Tilemap.type[ (y >> Tilemap.tileShift) * Tilemap.w +
          (x >> Tilemap.tileShift)];
    }
    return -1;
  }

  public static final boolean tileTypeAtPixel(int x, int y, int type) {
    int index = (y >> Tilemap.tileShift) * Tilemap.w + (x >> Tilemap.tileShift);
    // Off-map points count as having every requested flag, so a T_BLOCK test treats them as
    // blocked.
    if (index < 0 || index >= Tilemap.type.length) {
      return true;
    }
    else if ( (Tilemap.type[index] & type) == type) {
      return true;
    }
    return false;

  }

  public static final boolean tileTypeAt(int x, int y, int type) {
    return (Tilemap.type[y * Tilemap.w + x] & type) == type;
  }

  public static final CMLocation toOtherMapAt(int x, int y) {
    if (Tilemap.type == null) {
      return null;
    }
    Vector locs = Tilemap.mapchangeLocations;
    int index = (y >> Tilemap.tileShift) * Tilemap.w + (x >>
        Tilemap.tileShift);
    if (index < 0 || index >= Tilemap.type.length) {
      return null;
    }
    index = Tilemap.type[index];
    // Ordinary cells hold small flag values below DuongDi.CONG, so they return null here. Only
    // cells encoded during loading get past this check.
    if (index < DuongDi.CONG) {
      return null;
    }
    index -= DuongDi.CONG;
    try {
      if (index < 0 || index >= locs.size()) {
        return null;
      }
      return (CMLocation) locs.elementAt(index);
    }
    catch (RuntimeException ex) {
      return null;
    }
  }

  public static final void killTileTypeAt(int x, int y, int type) {
    // Clears only the given bits. Example: 0x03 with type 0x02 becomes 0x03 & ~0x02 = 0x01.
    type = ~type;
    Tilemap.type[ (y >> Tilemap.tileShift) * Tilemap.w +
        (x >> Tilemap.tileShift)] &= type;
  }

  /**
   * Rounds down to the tile's top-left pixel, since tiles are 1 << tileShift = 16 px. Example: 37
   * gives 32.
   */
  public static final int tileYofPixel(int y) {
    return (y >> Tilemap.tileShift) << Tilemap.tileShift;
  }

  public static final int tileXofPixel(int x) {
    // Same rounding as tileYofPixel, for x.
    return (x >> Tilemap.tileShift) << Tilemap.tileShift;
  }

  public static void getImg() {
  }

}
