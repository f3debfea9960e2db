/*
 * Draws the skill panel for the main character's class. Above the strip it shows a badge with the
 * remaining skill points, a page counter and a label. Below that is a horizontally scrolled strip
 * of skill cells with blinking scroll arrows. Unless compact, a detail box follows for the
 * selected skill: its name, type tag, a level bar or learning requirement, stats and a wrapped
 * description. ve reads Canvas.gameScr.mainChar and Char.skillLevelLearnt directly, so both must
 * be set first.
 */
package game.pokemon;

import game.model.Char;
import game.model.skill.SkillManager;
import game.render.Canvas;
import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;

public final class BangChieu {
   /**
    * One row per class, listing the skill indices laBuff treats as buffs; class 2 has four, the
    * others two.
    */
   private static final byte[][] CHIEU_BUFF = new byte[][]{{4, 5}, {4, 5}, {4, 5, 6, 7}, {4, 5}, {4, 5}};

   private BangChieu() {
   }

   /**
    * A class outside the table is never a buff.
    */
   public static boolean laBuff(int clazz, int skill) {
      if(clazz >= 0 && clazz < CHIEU_BUFF.length) {
         for(int i = 0; i < CHIEU_BUFF[clazz].length; ++i) {
            if(CHIEU_BUFF[clazz][i] == skill) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   public static void icon(Graphics g, int x, int y, int size, int skill) {
      // Class 0 is used when there is no game screen or main character.
      KieuO.oChieuSk(g, x, y, size, size, Canvas.gameScr != null && Canvas.gameScr.mainChar != null?Canvas.gameScr.mainChar.clazz:0, skill, false);
   }

   private static int cap(int skill) {
      // Returns -1 when the table is missing or the index is out of range; callers treat only
      // values above 0 as learnt.
      return Char.skillLevelLearnt != null && skill >= 0 && skill < Char.skillLevelLearnt.length?Char.skillLevelLearnt[skill]:-1;
   }

   /**
    * Only negative levels are raised to 1, so 0 reads column 0. Any exception, such as a bad
    * index, yields 0, and then any character at level 0 or above counts as able to learn.
    */
   public static int capCan(int skill, int level) {
      try {
         if(level < 0) {
            level = 1;
         }

         return SkillManager.LEVEL_ADD_SKILL[skill][level];
      } catch (Throwable e) {
         return 0;
      }
   }

   // Formats milliseconds as seconds with one decimal, e.g. "1.5s".
   private static String giay(long millis) {
      // Rounds half up to tenths: 1449 gives 14, so "1.4s", and 950 gives 10, so "1.0s".
      millis = (millis + 50L) / 100L;
      return new StringBuffer().append(millis / 10L).append('.').append(millis % 10L).append('s').toString();
   }

   public static void ve(Graphics g, int count, int selected, boolean compact, int scrollX, int scrollY, int width) {
      byte clazz = Canvas.gameScr.mainChar.clazz;
      short pointsLeft = Canvas.gameScr.mainChar.skillPointLeft;
      GiaoDien.moClip(g);
      String pointsText = String.valueOf(pointsLeft);
      int pointsWidth = Font.borderFont.getWidth(pointsText);
      int badgeWidth = pointsWidth + 10;
      // The badge is right-aligned so that its right edge sits at width+4.
      int right = width + 4;
      int badgeX = right - badgeWidth;
      GiaoDien.khoi(g, badgeX, -15, badgeWidth, 14, 6, 2503228);
      GiaoDien.khoiDoc(g, badgeX + 1, -14, pointsWidth + 8, 12, 5, pointsLeft > 0?16770130:9081763, pointsLeft > 0?13203984:6187648);
      Font.borderFont.drawString(g, pointsText, badgeWidth / 2 + badgeX, -15, 2);
      String pageText = new StringBuffer().append(selected + 1).append('/').append(count).toString();
      int pageWidth = Font.smallFont.getWidth(pageText);
      int labelWidth = Font.arialFontW.getWidth("\u0110i\u1ec3m chi\u00eau:");
      String label = "\u0110i\u1ec3m chi\u00eau:";
      // The shorter label is used when the full one does not fit between the page counter and the
      // badge.
      if(labelWidth > badgeX - 3 - (pageWidth - 2)) {
         label = "\u0110i\u1ec3m:";
      }

      Font.arialFontW.drawString(g, label, badgeX - 3, -15, 1);
      Font.smallFont.drawString(g, pageText, -6, -10, 0);
      // Clamps the selection into 0..count-1; when count is 0, index ends at -1.
      if(selected < 0) {
         selected = 0;
      }

      int index = count - 1;
      if(selected <= index) {
         index = selected;
      }

      // The clip limits the strip to 28 pixels high, and the translation scrolls it; both are
      // undone before the arrows are drawn.
      g.setClip(-4, 0, width + 8, 28);
      g.translate(-scrollX, 0);

      for(int i = 0; i < count; ++i) {
         // 23-pixel pitch: a 21-pixel cell plus a gap, so cell 3 starts at x=70.
         int cellX = i * 23 + 1;
         boolean notLearnt = true;
         int learntLevel = cap(i);
         if(learntLevel > 0) {
            notLearnt = false;
         }

         KieuO.oChieuSk(g, cellX, 3, 21, 21, clazz, i, notLearnt);
         if(learntLevel > 0) {
            // Learnt levels of 9 or more show "max".
            KieuO.soLuong(g, cellX + 21, 24, learntLevel >= 9?"max":String.valueOf(learntLevel));
         }
      }

      if(!compact) {
         KieuO.chonO(g, index * 23 + 1, 3, 22);
      }

      g.translate(scrollX, 0);
      GiaoDien.moClip(g);
      boolean canScrollLeft = scrollX > 2;
      // The right arrow shows while the strip's end, count*23 minus scrollX, passes the right
      // edge; for example 10 skills, scrollX 0, width 150 gives 230 > 154.
      boolean canScrollRight = count * 23 - scrollX > right;
      // The arrows are visible for 7 of every 10 ticks.
      if(Canvas.gameTick % 10 < 7) {
         g.setColor(16762916);
         if(canScrollLeft) {
            g.fillTriangle(-9, 13, -5, 9, -5, 17);
         }

         if(canScrollRight) {
            g.fillTriangle(7 + width, 13, 3 + width, 9, 3 + width, 17);
         }
      }

      if(!compact) {
         GiaoDien.khoi(g, -9, 28, width + 21, 77, 4, 3106500);
         int boxWidth = width + 19;
         GiaoDien.khoiDoc(g, -8, 29, boxWidth, 75, 3, 16777215, 16054011);
         // Detail contents are offset by scrollY and clipped to the box.
         g.setClip(-8, 29, boxWidth, 75);
         int level = cap(index);
         int type = PokeChieu.he(clazz, index);
         String name = PokeChieu.ten(clazz, index);
         // When PokeChieu has no name, the SkillManager name is used, or an empty string if that
         // lookup throws.
         if(name == null) {
            name = "";
            try {
               name = SkillManager.SKILL_NAME[clazz][index];
            } catch (Throwable e) {
               ;
            }
         }

         int typeY = 30 - scrollY;
         int typeX = width + 9 - KieuO.rongVienHe(type);
         Font nameFont = Font.normalFont[0];
         int maxNameWidth = typeX + 2;
         // Drops one character at a time until name plus ".." fits or only two characters remain,
         // then appends "..".
         if(nameFont.getWidth(name) > maxNameWidth) {
            while(name.length() > 2 && nameFont.getWidth(name + "..") > maxNameWidth) {
               name = name.substring(0, name.length() - 1);
            }

            name = name + "..";
         }

         nameFont.drawString(g, name, -5, 31 - scrollY, 0);
         KieuO.vienHe(g, typeX, typeY, type);
         int row1 = 46 - scrollY;
         g.setColor(4025000);
         int lineY = 45 - scrollY;
         int lineWidth = width + 13;
         g.fillRect(-5, lineY, lineWidth, 1);
         Font textFont = Font.arialFontW;
         int textY;
         // This branch also covers the -1 that cap returns for a missing entry.
         if(level <= 0) {
            textFont.drawString(g, "Ch\u01b0a h\u1ecdc", -5, row1, 0);
            int needLevel = capCan(index, level);
            boolean canLearn = Canvas.gameScr.mainChar.level >= needLevel;
            String status;
            if(canLearn) {
               status = "C\u00f3 th\u1ec3 h\u1ecdc";
            } else {
               status = new StringBuffer("H\u1ecdc \u1edf c\u1ea5p ").append(needLevel).toString();
            }

            int statusWidth = Font.borderFont.getWidth(status);
            int tagWidth = statusWidth + 10;
            int tagX = width + 8 - tagWidth;
            GiaoDien.khoi(g, tagX, row1, tagWidth, 15, 7, 2503228);
            int tagY = 47 - scrollY;
            GiaoDien.khoiDoc(g, tagX + 1, tagY, statusWidth + 8, 13, 6, canLearn?7915600:16738893, canLearn?4098608:10360096);
            Font.borderFont.drawString(g, status, tagX + tagWidth / 2, tagY, 2);
            textY = 63 - scrollY;
            // The extra line appears only when the skill is learnable but no points remain, and it
            // pushes the description down 12 pixels.
            if(canLearn && pointsLeft <= 0) {
               textFont.drawString(g, "C\u1ea7n 1 \u0111i\u1ec3m chi\u00eau", -5, textY, 0);
               textY = 75 - scrollY;
            }
         } else {
            String levelText = new StringBuffer("C\u1ea5p ").append(level).append("/9").toString();
            textFont.drawString(g, levelText, -5, row1, 0);
            int levelWidth = textFont.getWidth(levelText);
            int barX = levelWidth - 1;

            // Nine 4-pixel segments starting one pixel before the text's width; segments below
            // level are filled, so level 3 fills three.
            for(int i = 0; i < 9; ++i) {
               int segmentX = barX + i * 4;
               g.setColor(2503228);
               g.fillRect(segmentX, 50 - scrollY, 4, 6);
               g.setColor(i < level?16762916:3821432);
               g.fillRect(1 + segmentX, 51 - scrollY, 2, 4);
            }

            // At level 9 the arrow and the requirement from column 9 are hidden.
            if(level < 9) {
               int arrowX = levelWidth + 39;
               g.setColor(7915600);
               g.fillTriangle(arrowX, 49 - scrollY, arrowX, 57 - scrollY, levelWidth + 43, 53 - scrollY);
               Font.normalFont[1].drawString(g, new StringBuffer("C\u1ea5p ").append(capCan(index, level)).toString(), levelWidth + 45, lineY, 0);
            }

            int statY = 59 - scrollY;
            int statX = lineWidth / 2 - 1;
            long cooldown = 0L;
            int mp = 0;
            int damage = 0;
            int range = 0;

            // All four lookups share one try, so a throw leaves the failing stat and every later
            // one at 0.
            try {
               mp = SkillManager.getSkillMP(index, level, clazz);
               damage = SkillManager.getSkillDamPercent(index, level, clazz);
               cooldown = SkillManager.getSkillCooldown((byte)index, clazz, level);
               range = SkillManager.getSkillRange((byte)index, clazz);
            } catch (Throwable e) {
               ;
            }

            boolean buff = laBuff(clazz, index);
            dong(g, -5, statY, buff?"T\u1ec9 l\u1ec7":"Uy l\u1ef1c", new StringBuffer().append(damage).append('%').toString());
            dong(g, statX, statY, "PP", String.valueOf(mp));
            int statY2 = 71 - scrollY;
            dong(g, -5, statY2, "H\u1ed3i", giay(cooldown));
            // The range row is hidden only for buff skills whose range is 0.
            if(!buff || range > 0) {
               dong(g, statX, statY2, "T\u1ea7m", String.valueOf(range));
            }

            textY = 84 - scrollY;
         }

         // The description is wrapped to width+11 and drawn 12 pixels per line, starting below
         // whichever branch ran.
         String[] lines = textFont.splitFontBStrInLine(PokeChieu.moTa(clazz, index), width + 11);

         for(int i = 0; lines != null && i < lines.length; ++i) {
            textFont.drawString(g, lines[i], -5, textY, 0);
            textY += 12;
         }

         GiaoDien.moClip(g);
      }

   }

   /**
    * Draws a label with its value 4 pixels after the label's width, and the value one pixel
    * higher.
    */
   private static void dong(Graphics g, int x, int y, String label, String value) {
      Font.arialFontW.drawString(g, label, x, y, 0);
      x = x + Font.arialFontW.getWidth(label) + 4;
      Font.normalFont[0].drawString(g, value, x, y - 1, 0);
   }
}
