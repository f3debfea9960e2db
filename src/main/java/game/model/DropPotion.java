/*
 * A potion drop whose icon is its MainChar.listPotion index plus 5500. Its names come from that
 * list, except for ids 7 to 13, which use fixed Res strings.
 */
package game.model;

import game.render.Res;
import game.render.screen.GameData;

import javax.microedition.lcdui.Graphics;

public class DropPotion extends Dropable {

    public DropPotion() {

    }
    byte startItemQuest = 10;

    public void paint(Graphics g) {
        GameData.paintIcon(g, (short) (MainChar.listPotion[item_template_id].index + 5500), x, y - deltaH);
    }

    public String getDisplayName() {
        // Ids 10 to 13 return the general portion name and ids 7 to 9 return the clan name. For
        // example, id 8 gives PORTION_ITEM_NAME_CLAN. getDisplayName2 uses the same split.
        if (item_template_id >= 7 && item_template_id < 14) {
            if (item_template_id > 9 && item_template_id < 14)
                return Res.PORTION_ITEM_NAME;
            else
                return Res.PORTION_ITEM_NAME_CLAN;
        } else return MainChar.listPotion[item_template_id].name;
    }

    public String getDisplayName2() {
        if (item_template_id >= 7 && item_template_id < 14) {
            if (item_template_id > 9 && item_template_id < 14)
                return Res.PORTION_ITEM_NAME2;
            else
                return Res.PORTION_ITEM_NAME_CLAN;
        } else return MainChar.listPotion[item_template_id].name2;
    }

    public boolean isItemCanGet() {
        return true;
    }
}
