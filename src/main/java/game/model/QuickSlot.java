/*
 * Draws one quick-use slot and stores what it holds: a skill, a potion, or nothing (-1). Empty
 * slots show a plus sign. Skill slots show the icon and dim it when mp is short of the skill's
 * cost. Potion slots show the potion and its count. Skills and potions both get a top-down
 * cooldown shade that shrinks with remaining time and a whole-second countdown.
 */
package game.model;

import game.model.skill.SkillManager;
import game.pokemon.GiaoDien;
import game.pokemon.KieuO;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class QuickSlot {

	public static final byte TYPE_SKILL = 1;

	public static final byte TYPE_POTION = 2;

	public int quickslotType = -1;

	public boolean isBuff = false;

	public byte skillType;

	public int potionType;

	public byte indexPotion;


    private static Image img = null;

    /**
     * Loads the "cooldown" image from FilePack into the shared static img.
     */
    public static void getImg() {
        img = FilePack.getImg("cooldown");
    }


	public void setIsSkill(int skillType, int index, boolean isBuff) {
		this.quickslotType = TYPE_SKILL;
		this.skillType = (byte) skillType;
		this.isBuff = isBuff;
	}

	public static final byte[] WEAPON_OF_CLAZZ = {0,1, 2,3, 4,0, 1,2, 3,4};

	public static void paintO(Graphics g, QuickSlot q, int X, int Y, int W, int H, String tileImage, boolean active) {
		try {
			MainChar mainChar = Canvas.gameScr.mainChar;
			long rem = 0L, dur = 0L;
			if (q == null || q.quickslotType != TYPE_SKILL && q.quickslotType != TYPE_POTION) {
				GiaoDien.khoi(g, X, Y, W, H, 4, 924208);
				KieuO.phu(g, X + 1, Y + 1, W - 2, H - 2, 0x80203A66);
				g.setColor(7308974);
				g.fillRect(X + W / 2 - 3, Y + H / 2, 7, 1);
				g.fillRect(X + W / 2, Y + H / 2 - 3, 1, 7);
				// Setting dur to 1 leaves rem at 0, so empty slots never get the cooldown shade.
				dur = 1;
			} else if (q.quickslotType == TYPE_SKILL) {
				KieuO.oChieuSk(g, X, Y, W, H, mainChar.clazz, q.skillType, false);
				long el = System.currentTimeMillis() - mainChar.timeLastUseSkills[q.skillType];
				long cd = mainChar.coolDownSkill[q.skillType];
				dur = cd;
				if (el < cd) {
					rem = cd - el;
				} else {
					// Skill grey-out khi mp khong du
					int mpCost = 0;
					// Uses the learnt level of this skill, or 0 when the table is missing or too
					// short. Errors from ppAnToan are swallowed and leave mpCost 0, so no dimming
					// is drawn.
					byte lvlCost = (Char.skillLevelLearnt != null && q.skillType < Char.skillLevelLearnt.length) ? Char.skillLevelLearnt[q.skillType] : 0;
					try {
						mpCost = SkillManager.ppAnToan(q.skillType, lvlCost, mainChar.clazz);
					} catch (Throwable ig) {}
					if (mpCost > 0 && mainChar.mp < mpCost) {
						KieuO.phu(g, X + 1, Y + 1, W - 2, H - 2, 0x90101840);
						g.setColor(0x3FA0F0); g.fillRect(X + 3, Y + H - 4, W - 6, 2);
					}
				}
			} else {
				GiaoDien.khoi(g, X, Y, W, H, 4, 2503228);
				GiaoDien.khoiDoc(g, X + 1, Y + 1, W - 2, H - 2, 3, 3830456, 1719150);
				Res.paintPotion(g, MainChar.listPotion[q.potionType].index, X + W / 2, Y + H / 2, 3);
				KieuO.soLuong(g, X + W - 1, Y + H - 1, KieuO.soGon(mainChar.potions[q.potionType]));
				dur = MainChar.listPotion[q.potionType].delay;
				long el = System.currentTimeMillis() - mainChar.potionLastTimeUse[q.potionType];
				if (el < dur) rem = dur - el;
			}
			if (rem > 0 && dur > 0) {
				// The shade height is proportional to the time left. With H 22, rem 1500 and dur
				// 3000, ih is 20 and fh is 10. It never drops below 1 pixel.
				int ih = H - 2, fh = (int) (ih * rem / dur); if (fh < 1) fh = 1;
				KieuO.phuCat(g, X + 1, Y + 1, W - 2, ih, fh, 0xA8000000);
				g.setColor(0xFFC824); g.fillRect(X + 2, Y + fh, W - 4, 1);
				// Rounds up, so 1500 ms shows 2 and 1 ms shows 1.
				long sec = (rem + 999) / 1000;
				Font.borderFont.drawString(g, String.valueOf(sec), X + W / 2, Y + (H - Font.borderFont.getHeight()) / 2 + 1, 2);
			}
			if (active) { g.setColor(0xFFC824); g.drawRect(X - 1, Y - 1, W + 1, H + 1); }
			if (tileImage != null) KieuO.nhanPhim(g, X - 1, Y - 1, tileImage);
		} catch (Exception ex) {
			Cout.println("ERROR QUICKSLOT " + ex.toString());
		}
	}

	public byte getSkillType() {
		return skillType;
	}

	public int getPotionType() {
		return potionType;
	}

	public void setIsPotion(int potionType) {
		this.quickslotType = TYPE_POTION;
		this.potionType = potionType;
	}


	public void setIsNothing() {
		this.quickslotType = -1;
	}

	public void update() {

	}
}
