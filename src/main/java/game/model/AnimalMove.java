package game.model;

import game.pokemon.BangLoai;
import game.pokemon.NhanPet;
import game.pokemon.PokeBody;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

import javax.microedition.lcdui.Graphics;

/**
 * A follower walking after its owner on the map, drawn as the owner's pet creature. Status 3
 * plays the vanishing for timeMagic ticks, then the follower leaves the map.
 */
public class AnimalMove extends Actor {

    /**
     * The follower stands still while within this many pixels of its owner on both axes.
     */
    private static final int KHOANG = 30;

    public Char myOwner;
    /**
     * Owner ID, for when the owner object is not known.
     */
    public short idSameMyOwnerID = -1;
    public byte status;
    public int timeMagic;
    public int type;
    public int imgID;
    private short dir;
    private boolean dangChay;

    public AnimalMove() {
        catagory = CAT_MY_PET;
    }

    /**
     * Old pet images are numbered by the creature they show.
     */
    public static int dexTheoIdImgPetCu(int imgID) {
        // Ids 1 to DEX_TOI_DA map to the same creature; 0, negative or larger ids give 0, which
        // means no creature.
        return imgID > 0 && imgID <= BangLoai.DEX_TOI_DA ? imgID : 0;
    }

    protected short idChu() {
        return idSameMyOwnerID;
    }

    /**
     * Creature drawn when the owner names no pet creature: type 5 has none.
     */
    protected int dexCu() {
        return type != 5 ? dexTheoIdImgPetCu(imgID) : 0;
    }

    /**
     * The owner is looked up in this order: myOwner, then the main character by id, then the map's
     * actors. It is null with no game screen, or when the match is not a Char.
     */
    Char chu() {
        if (myOwner != null) {
            return myOwner;
        }
        GameScr g = Canvas.gameScr;
        if (g == null) {
            return null;
        }
        if (g.mainChar != null && g.mainChar.ID == idChu()) {
            return g.mainChar;
        }
        Actor a = g.findCharByID(idChu());
        return a instanceof Char ? (Char) a : null;
    }

    public void update() {
        super.update();
        if (status == 3) {
            // timeMagic is counted down before the test, so a value of 1 removes the follower on
            // the first tick. It is also removed from the map's actors at once.
            if (--timeMagic <= 0) {
                wantDestroy = true;
                Canvas.gameScr.actors.removeElement(this);
            }
            return;
        }
        Char chu = chu();
        // dangChay is cleared every tick, so the running pose shows only on ticks the follower
        // actually moved.
        dangChay = false;
        if (chu == null) {
            return;
        }
        int kx = chu.x - x, ky = chu.y - y;
        // xa is the larger axis distance and is over KHOANG below, so the divisions cannot be by
        // zero.
        int xa = Math.max(Math.abs(kx), Math.abs(ky));
        if (xa <= KHOANG) {
            return;
        }
        // Walks along the line to the owner until KHOANG away, faster the farther behind.
        int buoc = Math.max(2, chu.speed) + xa / 50;
        // For example, with kx 100, ky 0 and speed 3, buoc is 3 + 100 / 50 = 5, so x moves 5 px.
        // Integer division truncates, so the short axis may not move at all.
        x += kx * buoc / xa;
        y += ky * buoc / xa;
        // Ties between the axes face left or right.
        dir = Math.abs(kx) >= Math.abs(ky) ? (kx > 0 ? Char.RIGHT : Char.LEFT) : (ky > 0 ? Char.DOWN : Char.UP);
        dangChay = true;
    }

    public void paint(Graphics g) {
        // Blinks while vanishing.
        if (status == 3 && timeMagic % 2 == 1) {
            return;
        }
        Char chu = chu();
        // The owner's pet creature wins. Otherwise the old image id is used, and that is never
        // shiny.
        int dex = chu != null ? chu.pokePetDex : 0;
        boolean shiny = chu != null && chu.pokePetShiny;
        if (dex <= 0) {
            dex = dexCu();
            shiny = false;
        }
        if (dex <= 0) {
            return;
        }
        g.drawImage(Res.imgShadow, x, y - 2, 3);
        PokeBody.paint(g, dex, shiny, x, y, dir, dangChay ? 1 : 0, Canvas.gameTick, 100);
    }

    public void paintName(Graphics g) {
        // NhanPet.ve runs before the base name is drawn.
        NhanPet.ve(this);
        super.paintName(g);
    }

    public void setPosTo(short x, short y) {
        this.x = x;
        this.y = y;
    }
}
