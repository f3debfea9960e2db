package game.model;

import game.networklogic.GameService;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Shared definition of one monster kind (index id in Res.monsterTemplates): its sprite (one sheet
 * of w by h frames, or the multi-part imageObj), or the animation data with one image per facing;
 * plus, per kind, the creature it is drawn as.
 */
public class MonsterTemplate {

    /**
     * Creature dex drawn for each monster kind, 0 for none; with its shiny flag and size percent.
     */
    public static short[] pokeDex = new short[256];
    /**
     * Indexed by monster kind like pokeDex, and only ever set together with it through datPoke.
     */
    static boolean[] pokeShiny = new boolean[256];
    static int[] pokeTiLe = new int[256];

    public short id;
    public String name;
    public Image image;
    public ImageObj imageObj;
    public int w, h, xCenter, yCenter;
    public int moveType, speed, height;
    /**
     * True once the sprite has been asked for; cleared to ask again.
     */
    public boolean isLoad;
    public Vector dataMonster = new Vector();
    /**
     * One image per facing, read by getImage with huong as the index.
     */
    public Image[] imgMonster;

    /**
     * The sprite is requested at most once: later calls send nothing until isLoad is cleared
     * again.
     */
    public void loadImage() {
        if (!isLoad) {
            isLoad = true;
            GameService.gI().doRequestImageMonster(id, (byte) 0, (byte) 0);
        }
    }

    /**
     * Animation data (DataEffect) for each facing.
     */
    public Vector getDataMonster() {
        return dataMonster;
    }

    public Image getImage(byte huong) {
        return imgMonster[huong];
    }

    /**
     * type must be 0..255, because any larger value throws on the 256-entry tables.
     */
    public static void datPoke(int type, short dex, boolean shiny, int tiLe) {
        pokeDex[type] = dex;
        pokeShiny[type] = shiny;
        pokeTiLe[type] = tiLe;
    }

    /**
     * Bounds-checked, so any short, including a negative one, is accepted. A dex of 0 or below
     * means the kind is not drawn as a creature.
     */
    public static boolean laPokemon(short type) {
        return type >= 0 && type < pokeDex.length && pokeDex[type] > 0;
    }
}
