package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import stub.MayChuGia.Goi;

/**
 * The stand-in's images, in the layouts of game.networklogic.MessageHandler, made here as PNGs of
 * one solid shape each: item icons (-51) in a colour per kind (HP potions red, PP potions blue,
 * each gear kind and each material kind its own, gear square, the rest round); the skill icon
 * strip (-8 type 1, sent on entering the world), each cell its own colour; the gem image (-8 type
 * 3), a cell per material; the mount frames (-8 type 2): none, as players are drawn as their
 * creature.
 */
final class HinhAnh {

    /** icon ids of potions (by index) and of materials and special items (by GEMT idImage), as the client counts them */
    static final int THUOC_DAU = 5500, NGOC_DAU = 6500;
    /** cell size; cells of the skill icon strip (the client's skills use icons 0..26) */
    static final int CO = 20, O_CHIEU = 27;
    /** version of the -8 images */
    static final byte BAN = 1;
    /** gear by kind (the template's type + 1; 0 the class's hand item) */
    static final int[] MAU_DO = {0xE8E8E8, 0xF08030, 0x8B4513, 0x30C0E0, 0x9090F0, 0xC0FF60, 0x60E0C0, 0xFF60FF,
        0xB0B0B0, 0xFFD700, 0xC040C0, 0xF080B0, 0x404050};
    /** materials by GemTemp type (0..7) */
    static final int[] MAU_NGOC = {0x808080, 0x00C8A0, 0xA0522D, 0x606070, 0x8050E0, 0xE0E040, 0xE05090, 0xC08040};
    static final int DO = 0xE02828, LAM = 0x2858E0, VANG = 0xF0E060, HO_PHACH = 0xFFB000;

    private HinhAnh() {
    }

    /** -51: the icon, or null when the stand-in has none of that id */
    static Goi icon(short id) throws IOException {
        int mau;
        boolean vuong = false;
        if (id >= 0 && id < VatPham.MAU.length) {
            mau = MAU_DO[((Integer) VatPham.MAU[id][1]).intValue() + 1];
            vuong = true;
        } else if (id >= THUOC_DAU && id < THUOC_DAU + VatPham.THUOC.length) {
            String loai = (String) VatPham.THUOC[id - THUOC_DAU][1];
            mau = loai.equals("HP") ? DO : loai.equals("PP") ? LAM : VANG;
        } else if (id >= NGOC_DAU && id < NGOC_DAU + VatPham.NGOC.length) {
            mau = mauNgoc(id - NGOC_DAU);
        } else if (id >= NGOC_DAU + VatPham.DB && id < NGOC_DAU + VatPham.DB + VatPham.DAC_BIET.length) {
            mau = HO_PHACH;
        } else {
            return null;
        }
        Goi g = new Goi(-51);
        g.writeShort(id);
        ghi(g, png(new int[] {mau}, vuong));
        return g;
    }

    private static int mauNgoc(int i) {
        return MAU_NGOC[((Integer) VatPham.NGOC[i][3]).intValue()];
    }

    /** -8 of type 2 or 3 asked with the client's version: null when that is current */
    static Goi anh(byte kieu, byte ban) throws IOException {
        if (ban == BAN || kieu != 2 && kieu != 3) {
            return null;
        }
        Goi g = new Goi(-8);
        g.writeByte(kieu);
        g.writeByte(BAN);
        if (kieu == 3) {
            int[] mau = new int[VatPham.NGOC.length];
            for (int i = 0; i < mau.length; i++) {
                mau[i] = mauNgoc(i);
            }
            ghi(g, png(mau, false));
        } else {
            ghi(g, new byte[0]);
            g.writeByte(0);
        }
        return g;
    }

    /** -8 type 1: the skill icon strip, hues spread so that neighbouring cells differ */
    static Goi daiChieu() throws IOException {
        int[] mau = new int[O_CHIEU];
        for (int i = 0; i < mau.length; i++) {
            mau[i] = Color.HSBtoRGB(i * 0.381966f, i % 2 == 0 ? 0.85f : 0.6f, i % 3 == 0 ? 0.95f : 0.8f);
        }
        Goi g = new Goi(-8);
        g.writeByte(1);
        g.writeByte(BAN);
        ghi(g, png(mau, false));
        return g;
    }

    private static void ghi(Goi g, byte[] b) throws IOException {
        g.writeShort(b.length);
        g.write(b);
    }

    /** PNG of CO x CO cells stacked downwards, cell k one shape in mau[k]: a square, or a disc */
    static byte[] png(int[] mau, boolean vuong) throws IOException {
        BufferedImage anh = new BufferedImage(CO, CO * mau.length, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = anh.createGraphics();
        for (int k = 0; k < mau.length; k++) {
            g.setColor(new Color(mau[k]));
            if (vuong) {
                g.fillRect(1, k * CO + 1, CO - 2, CO - 2);
            } else {
                g.fillOval(1, k * CO + 1, CO - 2, CO - 2);
            }
        }
        g.dispose();
        ByteArrayOutputStream ra = new ByteArrayOutputStream();
        ImageIO.write(anh, "png", ra);
        return ra.toByteArray();
    }
}
