package game.model;

import game.render.Res;

import javax.microedition.lcdui.Graphics;

/**
 * The tree growing on the player's own plot (Ground), drawn from the tree template idImg.
 */
public class MyTree extends Actor {
    public short idTree;
    public byte idImg;
    /**
     * Height of the tree as last drawn; the plot's clock and arrow sit above it.
     */
    public int himg = 1;

    /**
     * Each int is narrowed (idTree and x, y to short, idImg to byte), so values outside those
     * ranges wrap.
     */
    public MyTree(int idTree, int x, int y, int idImg) {
        this.idTree = (short) idTree;
        this.x = (short) x;
        this.y = (short) y;
        this.idImg = (byte) idImg;
        this.catagory = CAT_MY_TREE;
    }

    public void paint(Graphics g) {
        TreeInfo tree = Res.getTree(idImg);
        tree.paint(g, x + tree.dx, y + tree.dy);
        // Refreshed on every paint, so himg only follows the tree image once it has been drawn.
        himg = tree.getHeight();
    }

    /**
     * Does nothing, so a walk message never moves the tree.
     */
    public void setPosTo(short x, short y) {
    }
}
