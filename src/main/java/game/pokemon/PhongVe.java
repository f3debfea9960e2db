package game.pokemon;

import javax.microedition.lcdui.Graphics;

public abstract class PhongVe {

    /** Doi tuong ve hien hanh; null neu khong co. */
    public static PhongVe bo;

    public abstract void bat(Graphics g, float p);
    public abstract void tat(Graphics g);

    /**
     * True while a PhongVe object is set in bo.
     */
    public static boolean co() { return bo != null; }
}
