/*
 * Draws a region map panel from a table of design-space points. ve scales each point to the panel
 * and draws a sea background with drifting streaks. It links every node to its two nearest
 * neighbours, then draws node markers coloured by selection and lock state, a pulsing ring with a
 * portrait or ball on the selected node, and a centred title box. The DIEM_HOENN and ID_HOENN
 * tables are index-parallel. chiSoHoenn turns a map id into the selection index that veHoenn
 * passes on.
 */
package game.pokemon;

import game.render.Canvas;
import game.render.Res;
import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;

public final class BanDoVung {
   /**
    * Twenty-nine points, one per ID_HOENN entry at the same index; every x lies within 14..186 and
    * every y within 48..170, the ranges mapX and mapY stretch onto the panel.
    */
   static final short[][] DIEM_HOENN = new short[][]{{40, 150}, {30, 128}, {28, 100}, {55, 112}, {80, 140}, {82, 118}, {84, 98}, {70, 80}, {60, 64}, {45, 56}, {100, 78}, {108, 58}, {130, 62}, {160, 60}, {140, 82}, {160, 86}, {182, 92}, {135, 118}, {178, 118}, {150, 150}, {55, 140}, {30, 74}, {152, 104}, {118, 128}, {170, 138}, {184, 156}, {130, 158}, {112, 164}, {94, 166}};
   static final int[] ID_HOENN = new int[]{43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 160, 161, 162, 163, 164, 165, 280, 281, 282};
   /**
    * The six-argument ve pairs a point table with these ids only when it has exactly 17 entries.
    */
   public static final int[] ID_KANTO = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 110, 111, 112, 202, 104};

   private BanDoVung() {
   }

   // Scales a design-space x coordinate to the current panel width.
   private static int mapX(int x, int width) {
      // Design x 14 maps to 6 and 186 to width-6; with width 176, x=40 gives 6+26*164/172 = 6+24 =
      // 30, since integer division truncates.
      return 6 + (x - 14) * (width - 12) / 172;
   }

   // Scales a design-space y coordinate to the current panel height.
   private static int mapY(int y, int height) {
      // Design y 48 maps to 34 and 170 to height-10.
      return 34 + (y - 48) * (height - 44) / 122;
   }

   /**
    * Linear search; returns -1 for an id not in the table, and ve treats -1 as no selection.
    */
   public static int chiSoHoenn(int mapId) {
      for(int index = 0; index < ID_HOENN.length; ++index) {
         if(ID_HOENN[index] == mapId) {
            return index;
         }
      }

      return -1;
   }

   public static void veHoenn(Graphics g, int mapId, int width, int height) {
      ve(g, DIEM_HOENN, ID_HOENN, chiSoHoenn(mapId), width, height, TenMapPokemon.tenHoenn(mapId));
   }

   public static void ve(Graphics g, short[][] points, int selected, int width, int height) {
      ve(g, points, selected, width, height, (String)null);
   }

   public static void ve(Graphics g, short[][] points, int selected, int width, int height, String title) {
      // Any other point count gets null ids, so no lock icons or status dots are drawn.
      ve(g, points, points.length == ID_KANTO.length?ID_KANTO:null, selected, width, height, title);
   }

   public static void ve(Graphics g, short[][] points, int[] mapIds, int selected, int width, int height, String title) {
      int count = points.length;
      int[] xs = new int[count];
      int[] ys = new int[count];

      int i;
      for(i = 0; i < count; ++i) {
         xs[i] = mapX(points[i][0], width);
         ys[i] = mapY(points[i][1], height);
      }

      int areaWidth = width - 8;
      int areaHeight = height - 33;
      GiaoDien.khoiDoc(g, 4, 29, areaWidth, areaHeight, 3, 6269152, 3043256);
      // The caller's clip is saved here and restored before the title, which sits below the
      // clipped map area.
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.clipRect(4, 29, areaWidth, areaHeight);
      g.setColor(9225456);

      // Drifting wave streaks on the sea background.
      for(int wave = 0; wave < 14; ++wave) {
         // Each streak moves one pixel right every four ticks and wraps inside areaWidth. Because
         // % binds tighter than +, y is 35 plus (wave*37 mod (height-41)). Width must exceed 8 and
         // height 41, or the modulo throws ArithmeticException.
         g.fillRect((wave * 53 + Canvas.gameTick / 4) % areaWidth + 4, 35 + wave * 37 % (height - 41), 4, 1);
      }

      // All outer shapes are drawn before any inner one, so a neighbour's outer shape never covers
      // another node's inner shape.
      for(i = 0; i < count; ++i) {
         GiaoDien.khoi(g, xs[i] - 15, ys[i] - 12, 30, 24, 11, 15259808);
      }

      for(i = 0; i < count; ++i) {
         GiaoDien.khoi(g, xs[i] - 13, ys[i] - 10, 26, 20, 9, 7915600);
      }

      g.setColor(15786672);

      // Connect each point to its two nearest neighbours.
      for(i = 0; i < count; ++i) {
         // Squared distances are compared, so no square root is needed. A point on the same pixel
         // (distance 0) is ignored. Each closer point pushes the old nearest into second place,
         // and a tie with the nearest becomes second.
         int nearestDist = Integer.MAX_VALUE;
         int nearest = -1;
         int second = -1;
         int secondDist = Integer.MAX_VALUE;

         for(int other = 0; other < count; ++other) {
            if(other != i) {
               int dx = xs[other] - xs[i];
               int dy = ys[other] - ys[i];
               int dist = dx * dx + dy * dy;
               if(dist != 0) {
                  if(dist < nearestDist) {
                     secondDist = nearestDist;
                     second = nearest;
                     nearest = other;
                     nearestDist = dist;
                  } else if(dist < secondDist) {
                     second = other;
                     secondDist = dist;
                  }
               }
            }
         }

         if(nearest >= 0) {
            g.drawLine(xs[i], ys[i], xs[nearest], ys[nearest]);
            // The repeated line one pixel lower makes the nearest link two pixels thick.
            g.drawLine(xs[i], ys[i] + 1, xs[nearest], ys[nearest] + 1);
         }

         if(second >= 0) {
            g.drawLine(xs[i], ys[i], xs[second], ys[second]);
         }
      }

      for(i = 0; i < count; ++i) {
         GiaoDien.khoi(g, xs[i] - 4, ys[i] - 4, 9, 9, 4, 2503228);
         // A node can be locked only when an id exists at its index; the selected colour overrides
         // the locked one.
         boolean locked = mapIds != null && i < mapIds.length && KhoaMap.khoa(mapIds[i]);
         GiaoDien.khoi(g, xs[i] - 3, ys[i] - 3, 7, 7, 3, i == selected?16762916:(locked?8750478:15216939));
         g.setColor(16777215);
         g.fillRect(xs[i] - 1, ys[i] - 2, 2, 1);
         if(mapIds != null && i < mapIds.length) {
            if(locked) {
               BieuTuong.ve(g, 55, xs[i] + 2, ys[i] - 11, 9, 8750478, 7915600);
            }

            GiaoDien.khoi(g, xs[i] - 2, ys[i] + 6, 4, 4, 2, KhoaMap.tuDongKhoa(mapIds[i])?8750478:15238686);
         }
      }

      if(selected >= 0 && selected < count) {
         // The radius is 7 for six ticks, then 6 for six ticks.
         int radius = 6 + (Canvas.gameTick % 12 < 6?1:0);
         g.setColor(16762916);
         g.drawArc(xs[selected] - radius, ys[selected] - radius, radius * 2, radius * 2, 0, 360);
         int markerY = ys[selected] - 18;
         // The marker goes below the node when placing it 18 pixels above would put it above y 40.
         if(markerY < 40) {
            markerY = ys[selected] + 18;
         }

         short pokeDex = 0;
         if(Canvas.gameScr != null && Canvas.gameScr.mainChar != null) {
            pokeDex = Canvas.gameScr.mainChar.pokeDex;
         }

         // Short-circuit order means paintChanDung runs only when pokeDex > 0, which implies
         // gameScr and mainChar were non-null; the ball is drawn when there is no dex number or
         // the portrait call returns false.
         if(pokeDex <= 0 || !PokeBody.paintChanDung(g, pokeDex, Canvas.gameScr.mainChar.pokeShiny, xs[selected], markerY, 22)) {
            GiaoDien.pokeBall(g, xs[selected], markerY, 7, 0);
         }
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
      // An explicit title wins; otherwise the selection must index Res.nameBigMap for a name to be
      // shown.
      if(title != null || selected >= 0 && selected < Res.nameBigMap.length) {
         String name;
         if(title != null) {
            name = title;
         } else {
            name = TenBanDoBang.ten(selected, Res.nameBigMap[selected]);
         }

         int textWidth = Font.borderFont.getWidth(name);
         int boxWidth = 12 + textWidth;
         int centerX = width / 2;
         // The box is centred on the panel, 12 pixels wider than the text.
         int boxX = centerX - boxWidth / 2;
         int boxY = height - 20;
         GiaoDien.khoi(g, boxX, boxY, boxWidth, 15, 6, 2503228);
         GiaoDien.khoiDoc(g, boxX + 1, height - 19, textWidth + 10, 13, 5, 5936362, 3425103);
         Font.borderFont.drawString(g, name, centerX, boxY, 2);
      }

   }
}
