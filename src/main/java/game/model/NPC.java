package game.model;

import game.pokemon.PokeBody;
import game.pokemon.VatThePokemon;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A non-player character placed by the map. Names and creature looks by NPC type come from the
 * "npc" file of /npc.sh: ubyte count, then count times { UTF name, short dex }.
 */
public class NPC extends Actor {
    public static String[] NPCNAME = new String[0];
    static short[] DEX;
    public int type;

    /**
     * tx and ty are the tile the NPC stands on; it is placed at the tile centre, as walking
     * targets are.
     */
    public NPC(int type, int tx, int ty, FilePack pack) throws IOException {
        this.type = type;
        // Tiles are 16 px: tile (3, 2) gives (56, 40).
        this.x = (short) ((tx << 4) + 8);
        this.y = (short) ((ty << 4) + 8);
        this.catagory = CAT_NPC;
        // Only the first NPC ever built reads the table, and all NPCs then share it; later packs
        // are not read.
        if (DEX == null) {
            DataInputStream dis =
                    new DataInputStream(new ByteArrayInputStream(pack.loadFile("npc")));
            // Unsigned count, so there are up to 255 NPC types. DEX and NPCNAME share the type
            // index.
            int n = dis.readUnsignedByte();
            String[] names = new String[n];
            DEX = new short[n];
            for (int i = 0; i < n; i++) {
                names[i] = dis.readUTF();
                DEX[i] = dis.readShort();
            }
            NPCNAME = names;
        }
        // height places the quest marker over the head in paint.
        height = (short) (VatThePokemon.laNpcVatThe(type) ? VatThePokemon.caoNpc(type)
                : PokeBody.caoTrenChan(getPokeDex(), false, 100));
    }

    /**
     * Dex of the creature the NPC is drawn as, or -1 for a type the table does not list.
     */
    public int getPokeDex() {
        return type < DEX.length ? DEX[type] : -1;
    }

    public boolean isNPC() {
        return true;
    }

    public int getTypeNpc() {
        return type;
    }

    public String getDisplayName() {
        // Gives an empty name for a type past the end of the table.
        return type < NPCNAME.length ? NPCNAME[type] : "";
    }

    /**
     * Drawn as its object picture when one ships, else as its creature, else as the shadow
     * creature; a quest marker goes over the head.
     */
    public void paint(Graphics g) {
        if (!VatThePokemon.veNpc(g, type, x, y, Canvas.gameTick) && (getPokeDex() <= 0
                || !PokeBody.paint(g, getPokeDex(), false, x, y, 0, 0, Canvas.gameTick, 100))) {
            PokeBody.paintBong(g, x, y, 0, Canvas.gameTick, 100);
        }
        Image q = GameScr.getImgQuest((byte) type);
        if (!q.equals(Res.imgSelect)) {
            // Anchor 33 (BOTTOM | HCENTER) puts the marker's bottom centre 5 px above the NPC's
            // height.
            g.drawImage(q, x, y - height - 5, 33);
        }
    }

    /**
     * Does nothing: an NPC stays where the map placed it.
     */
    public void setPosTo(short x, short y) {
    }
}
