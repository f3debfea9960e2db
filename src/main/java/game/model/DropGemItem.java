/*
 * A drop that is either a gem, looked up by id, or a shop entry. Its icon id is shifted by 5500
 * before painting, and it is drawn deltaH above y.
 */
package game.model;

import game.render.Res;
import game.render.screen.GameData;

import javax.microedition.lcdui.Graphics;

public class DropGemItem extends Dropable {

    public DropGemItem() {

    }

    byte startItemQuest = 10;

    public void paint(Graphics g) {
        if (catagory == CAT_GEM_ITEM) {
            GemTemp gem = Res.getGemByID(item_template_id);
            Res.paintGem(g, gem.idImage, x, y - deltaH);
        } else {
            // The id is cast through byte here, so only its low 8 bits select the shop entry.
            // getDisplayName passes the id unchanged.
            GemTemp iTemp = Res.getShopByID((short) (byte) item_template_id);
            GameData.paintIcon(g, (short) (iTemp.idImage + 5500), x, y - deltaH);
        }
    }

    public String getDisplayName() {
        if (catagory == CAT_GEM_ITEM) {
            GemTemp gem = Res.getGemByID(item_template_id);
            return gem.name;
        } else {
            GemTemp iTemp = Res.getShopByID(item_template_id);
            return iTemp.name;
        }

    }

    public boolean isItemCanGet() {
        return true;
    }
}
