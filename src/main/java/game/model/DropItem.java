/*
 * An equipment drop. itemClass selects an ItemTemplate array in Res.itemTemplates, and
 * item_template_id indexes that array for both the icon, drawn deltaH above y, and the display
 * name.
 */
package game.model;

import game.render.Res;
import game.render.screen.GameData;

import javax.microedition.lcdui.Graphics;

public class DropItem extends Dropable {

    public DropItem() {

    }

    public void paint(Graphics g) {
        ItemTemplate iTemp = ((ItemTemplate[]) Res.itemTemplates.elementAt(itemClass))[item_template_id];
        GameData.paintIcon(g, iTemp.idIcon, x, y - deltaH);

    }

    public String getDisplayName() {
        ItemTemplate iTemp = ((ItemTemplate[]) Res.itemTemplates.elementAt(itemClass))[item_template_id];
        return iTemp.name;
    }

    public boolean isItemCanGet() {
        return true;
    }
}
