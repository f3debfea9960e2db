package game.pokemon;

import com.prisavik.pokemon.hd.HdVe;

import game.render.Canvas;
import game.render.screen.Screen;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Nen man dang nhap: bau troi, nui, rung, dat, dom dom va doi hinh Pokemon khoi dau.
 * Anh lay tu thu muc bn/ (ban thuong) hoac bn/hd/ (ban thiet ke lon).
 * viTriKhoiDau(slot) tra toa do de dat sprite len tren.
 */
public final class Banner {
    // cac moc (0..1000) va mau bau troi tuong ung, tu dinh xuong chan troi
    private static final int[] MOC = {0, 220, 420, 600, 740, 870, 1000};
    /**
     * Each MAU entry is the sky color at the MOC mark with the same index, so the two arrays must
     * stay the same length.
     */
    private static final int[] MAU = {0x12163D, 0x272462, 0x553384, 0xA4457F, 0xDE666B,
            0xF99B5A, 0xFFD480};

    private static Image nui;
    // do lech y cua cac lop so voi mep khoi; co the doc lai tu bn/bo_cuc.txt
    private static int dyNui = -36, dyRung = -26, dyDat = 3, dyKhoi = 57;
    private static Image cot;
    private static Image rung;
    private static Image khung;
    private static Image may;
    private static Image rong;
    private static Image dat;
    private static Image logoLon, logoNho;
    private static Image logoHd;
    private static Image hdNen, hdMay, hdKhung;
    // bo cuc nen hd; co the doc lai tu bn/hd/bo_cuc.txt
    private static int hdW = 880, hdH = 400;
    private static int hdChan = 234;
    private static int hdKhoi = 344;
    private static int hdCx = 440;
    private static int hdK = 2; // ti le doi hinh, x100
    private static int hdMayY = 40;
    private static Image rongTo;
    private static int rongToY = -1;

    private static boolean daNap;

    private Banner() {
    }

    /**
     * Any load failure gives null instead of throwing, and every layer treats a null image as
     * absent.
     */
    private static Image anh(String ten) {
        try {
            return Image.createImage("/bn/" + ten + ".png");
        } catch (Throwable t) {
            return null;
        }
    }

    // doc toi da 12 so nguyen (co the am) tu tep van ban trong bn/
    private static int[] docSo(String tenTep) {
        // Any read or parse failure returns null, and callers then keep the built-in layout
        // values.
        try {
            InputStream in = MIDlet.moTaiNguyen("/bn/" + tenTep);
            if (in == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = in.read()) >= 0) {
                sb.append((char) c);
            }
            in.close();
            int[] ket = new int[12];
            int n = 0;
            int soDoc = 0;
            boolean amDoc = false;
            boolean coSo = false;
            // The loop runs one step past the end and reads a space there, so a number at the very
            // end of the file is still stored.
            for (int i = 0; i <= sb.length() && n < ket.length; i++) {
                c = i < sb.length() ? sb.charAt(i) : ' ';
                // A minus sign only counts for the digits right after it, and any other character
                // clears it. For example "3 - 5" gives 3 and 5, while "-5" gives -5.
                if (c == '-') {
                    amDoc = true;
                } else if (c >= '0' && c <= '9') {
                    soDoc = soDoc * 10 + (c - '0');
                    coSo = true;
                } else if (coSo) {
                    // Any character that is not a digit ends a number. Past 12 numbers the rest of
                    // the file is ignored.
                    ket[n++] = amDoc ? -soDoc : soDoc;
                    soDoc = 0;
                    amDoc = false;
                    coSo = false;
                } else {
                    amDoc = false;
                }
            }
            int[] ra = new int[n];
            System.arraycopy(ket, 0, ra, 0, n);
            return ra;
        } catch (Throwable t) {
            return null;
        }
    }

    public static void giaiPhong() {
        cot = null;
        quang = null;
        rong = null;
        may = null;
        khung = null;
        dat = null;
        rung = null;
        nui = null;
        // After this, daNap is false, so the next drawing call loads everything again.
        hdKhung = hdMay = hdNen = null;
        logoNho = logoLon = logoHd = null;
        rongTo = null;
        daNap = false;
    }

    private static void nap() {
        if (daNap) {
            return;
        }
        // The flag is set before loading, so a failed or skipped load is not tried again until
        // giaiPhong clears it.
        daNap = true;

        // may it bo nho: khong nap gi ca
        if (BoNho.tietKiem) {
            return;
        }
        hdNen = anh("hd" + "/nen");
        if (hdNen != null) {
            hdMay = anh("hd" + "/may");
            hdKhung = anh("hd" + "/khung");
            logoHd = anh("hd" + "/logo");
            int[] hb = docSo("hd/bo_cuc.txt");
            // Layout numbers are only taken when all seven are present, otherwise the defaults
            // stay.
            if (hb != null && hb.length >= 7) {
                hdW = hb[0];
                hdH = hb[1];
                hdChan = hb[2];
                hdKhoi = hb[3];
                hdCx = hb[4];
                hdK = hb[5];
                hdMayY = hb[6];
            }
        }
        logoLon = anh("logo");
        logoNho = anh("logo_nho");
        dat = anh("dat");
        // The ordinary layers are only loaded when the hd background is missing, so the two sets
        // are never held together.
        if (hdNen == null) {
            nui = anh("nui");
            rung = anh("rung");
            khung = anh("khung");
            may = anh("may");
            rong = anh("rong");
            int[] nB = docSo("bo_cuc.txt");
            if (nB != null && nB.length >= 4) {
                dyNui = nB[0];
                dyRung = nB[1];
                dyDat = nB[2];
                dyKhoi = nB[3];
            }
        }

        // quang sang tron quanh mat troi va cot sang duoi Pokemon dang chon, tao bang code
        try {
            // The glow is 96x96. Alpha falls with squared distance from the center and is squared
            // again for a softer edge, with a peak of 170.
            int tF = 96, tN = tF / 2;
            int[] qp = new int[tF * tF];
            for (int py = 0; py < tF; py++) {
                for (int px = 0; px < tF; px++) {
                    // Doubled coordinates put the center between pixels, for example px=47 gives
                    // dx=-1 and px=48 gives dx=1. Dividing by 4 brings the squared distance back
                    // to pixel units.
                    int dx = (px * 2 - tF + 1), dy = (py * 2 - tF + 1);
                    int dm = (dx * dx + dy * dy) / 4;
                    if (dm < tN * tN) {
                        int al = 255 - dm * 255 / (tN * tN);
                        int a = (al * al / 255) * 170 / 255;
                        qp[py * tF + px] = (a << 24) | (0xFFEFC4);
                    }
                }
            }
            quang = Image.createRGBImage(qp, tF, tF, true);
            // cot rong dan tu tren xuong, mep mo dan
            int cR = 44, cC = 96;
            int[] cp = new int[cR * cC];
            for (int cY = 0; cY < cC; cY++) {
                // The half width grows from 6 at the top to about 22 at the bottom, and alpha
                // grows from 20 to about 90.
                int hW = 6 + 16 * cY / cC;
                int aL = 20 + cY * 70 / cC;
                for (int cX = 0; cX < cR; cX++) {
                    int dx = cX - cR / 2;
                    if (dx < -hW || dx >= hW) {
                        continue;
                    }
                    int dm = dx < 0 ? -dx : dx, oA = hW - dm;
                    // The outer 4 pixels on each side fade in steps, giving soft edges.
                    int aa = oA < 4 ? aL * oA / 4 : aL;
                    cp[cY * cR + cX] = (aa << 24) | (0xFFF6D0);
                }
            }
            cot = Image.createRGBImage(cp, cR, cC, true);
        } catch (Throwable t) {
            quang = null;
            cot = null;
        }
    }

    // ban nhe: khong co anh nui va khong co nen hd
    public static boolean laBanNhe() {
        nap();
        // The light version has neither the mountain image nor the hd background.
        return nui == null && hdNen == null;
    }

    // co anh nen de ve hay khong
    public static boolean co() {
        nap();
        return dat != null || hdNen != null;
    }

    // logo lon nhat vua khung w x h; neu khong cai nao vua thi lay cai nho nhat vua chieu rong
    public static Image logo(int w, int h) {
        nap();
        Image[] st = {logoHd, logoLon, logoNho};
        Image du = null;
        for (int i = 0; i < 3; i++) {
            if (st[i] == null) {
                continue;
            }
            // Candidates are tried from largest to smallest. The first that fits both sides is
            // returned.
            if (st[i].getWidth() <= w && st[i].getHeight() <= h) {
                return st[i];
            }
            du = st[i];
        }
        // du ends as the last non-null candidate, which is the smallest. It is only kept if it
        // fits the width, and may overflow the height.
        return du != null && du.getWidth() <= w ? du : null;
    }

    // y cua mat dat noi Pokemon dung
    public static int yCo() {
        return Canvas.h - Screen.deltaY - 14;
    }

    // noi suy mau bau troi theo t (0..1000)
    private static int mauTroi(int t) {
        if (t <= 0) {
            return MAU[0];
        }
        for (int i = 0; i < MOC.length - 1; i++) {
            if (t <= MOC[i + 1]) {
                // Linear blend inside the band, for example t=320 lies halfway between the marks
                // 220 and 420.
                return GiaoDien.pha(MAU[i], MAU[i + 1], t - MOC[i], MOC[i + 1] - MOC[i]);
            }
        }
        return MAU[MAU.length - 1];
    }

    // lat anh theo chieu ngang phu het rong man, lech sang trai 'dich' px
    private static void dai(Graphics g, Image anh, int y, int rong, int dich) {
        if (anh == null) {
            return;
        }
        int w = anh.getWidth();
        int x = (rong - w) / 2 - dich;
        // Moves x left until it is at or before 0, so the first tile covers the left edge.
        while (x > 0) {
            x -= w;
        }
        while (x < rong) {
            g.drawImage(anh, x, y, Graphics.TOP | Graphics.LEFT);
            x += w;
        }
    }

    /**
     * Ve nen va doi hinh khoi dau; khoi la slot dang chon, veDom = co ve doi hinh hay khong.
     * Tra ve false neu khong co anh nen.
     */
    public static boolean ve(Graphics g, int khoi, boolean veDom) {
        nap();
        // Without any background nothing is drawn and the caller must paint its own.
        if (dat == null && hdNen == null) {
            return false;
        }
        int rongMan = Canvas.w, caoMan = Canvas.h;
        g.setClip(0, 0, rongMan, caoMan);

        if (hdNen != null) {
            veHd(g, khoi, veDom, rongMan, caoMan);
            return true;
        }

        int tick = Canvas.gameTick;
        // y is the top edge of the block, dyKhoi pixels above the ground line.
        int yDat = yCo(), y = yDat - dyKhoi;

        // bau troi chuyen mau
        for (int yy = 0; yy < y + 4; yy += 2) {
            // The divisor is kept at least 1 to avoid dividing by zero when y is 0 or negative.
            g.setColor(mauTroi(yy * 1000 / (y > 0 ? y : 1)));
            g.fillRect(0, yy, rongMan, 2);
        }
        // sao nhap nhay
        {
            int n = 22;
            for (int i = 0; i < n; i++) {
                int sx = (i * 97 + 13) % rongMan;
                // Stars only fall in the top 45% of the sky. The +1 keeps the modulo from dividing
                // by zero.
                int span = y * 45 / 100 + 1;
                int sy = (i * 53 + 7) % span;
                if (((tick >> 3) + i) % 7 == 0) {
                    continue;
                }
                g.setColor(i % 3 == 0 ? 0xC8D6FF : 0xFFF8E0);
                g.fillRect(sx, sy, 1, 1);
            }
        }
        // mat troi va quang sang
        {
            int ttx = rongMan * 56 / 100;
            int tty = y - 3;
            if (quang != null) {
                g.drawImage(quang, ttx, tty, Graphics.HCENTER | Graphics.VCENTER);
            }
            g.setColor(0xFFECBA);
            g.fillArc(ttx - 8, tty - 8, 16, 16, 0, 360);
            g.setColor(0xFFF8DE);
            g.fillArc(ttx - 6, tty - 6, 12, 12, 0, 360);
        }

        // The large silhouette is only drawn on screens at least 280 wide with enough sky height.
        if (rong != null && rongMan >= 280 && y > 110) {
            veRong(g, rongMan * 20 / 100, y * 44 / 100);
        }
        // may cuon ngang
        if (may != null) {
            dai(g, may, Math.max(2, y * 16 / 100), rongMan, (tick / 7) % may.getWidth());
        }
        dai(g, nui, dyNui + y, rongMan, 0);
        dai(g, rung, dyRung + y, rongMan, 0);
        dai(g, dat, dyDat + y, rongMan, 0);
        // dat is not null here, because a null dat would have returned earlier or taken the hd
        // branch.
        int yLe = dyDat + y + dat.getHeight();
        if (yLe < caoMan) {
            g.setColor(0x1A3528);
            g.fillRect(0, yLe, rongMan, caoMan - yLe);
        }

        int cuaDu = y - 6;
        veDomDom(g, rongMan, cuaDu, yDat + 10 - cuaDu, 1, tick);

        if (veDom) {
            veKhoiDau(g, khoi, rongMan / 2, yDat, 100);
        }
        // khung trang tri: chi ve hai mep trai va phai
        if (khung != null && rongMan >= 220) {
            int kw = khung.getWidth(), kh = khung.getHeight();
            int ky = caoMan - Screen.deltaY - kh + 6;
            // Only side strips are drawn, at most half the frame image each. The strips widen with
            // the screen, for example 56 pixels at 240 wide.
            int c = Math.min(kw / 2, (rongMan - 240) / 2 + 56);
            g.drawRegion(khung, 0, 0, c, kh, 0, 0, ky, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(khung, kw - c, 0, c, kh, 0, rongMan - c, ky, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, rongMan, caoMan);
        }
        return true;
    }

    // nen thiet ke lon (bn/hd/): can giua man, phan troi tren anh ve bu bang HdVe
    private static void veHd(Graphics g, int khoi, boolean veDom, int rongMan, int caoMan) {
        int tick = Canvas.gameTick;
        int yDat = yCo();
        int lx = (rongMan - hdW) / 2;
        int y0 = yDat - hdKhoi;
        // If the image would leave a gap below, it is pinned to the screen bottom, otherwise the
        // ground lines up with yCo.
        int ty = y0 + hdH < caoMan ? caoMan - hdH : y0;
        if (ty > 0) {
            g.setColor(MAU[0]);
            g.fillRect(0, 0, rongMan, ty);
            HdVe.troiBanner(g, hdNen, lx, ty, rongMan);
        }
        g.drawImage(hdNen, lx, ty, Graphics.TOP | Graphics.LEFT);
        if (lx > 0) {
            // Stretching the first column only covers one pixel of the left margin, and the dark
            // fills cover the ground on both sides.
            g.drawRegion(hdNen, 0, 0, 1, hdH, 0, 0, ty, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x1A3528);
            g.fillRect(0, hdChan + ty + 20, lx, hdH);
            g.fillRect(hdW + lx, hdChan + ty + 20, lx + 1, hdH);
        }
        if (hdMay != null) {
            int mw = hdMay.getWidth();
            // Clouds scroll left 1 pixel every 4 ticks and wrap on the image width.
            for (int x = lx - tick / 4 % mw; x < rongMan; x += mw) {
                g.drawImage(hdMay, x, hdMayY + ty, Graphics.TOP | Graphics.LEFT);
            }
        }
        int cx = lx + hdCx;
        int cy = ty + hdKhoi;
        veDomDom(g, rongMan, ty + hdChan - 8, cy + 20 - (hdChan + ty - 8), 2, tick);
        if (veDom) {
            // hdK is a whole-number scale, so sPct becomes a multiple of 100.
            veKhoiDau(g, khoi, cx, cy, hdK * 100);
        }
        if (hdKhung != null) {
            g.drawImage(hdKhung, lx, ty, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static Image quang;
    /**
     * Index by slot: horizontal offset and upward shift, given at 200% scale, so they are halved
     * at 100%. THU_TU draws back slots first so front ones cover them.
     */
    private static final int[] DX = {-64, -124, 0, 64, 122}, LUI = {9, 20, 0, 9, 20};
    private static final int[] HUONG = {3, 0, 0, 2, 0}, THU_TU = {1, 4, 0, 3, 2}; // thu tu ve cac slot

    // bong rong mot mau pha tu mau troi, tao lai khi y doi
    private static void veRong(Graphics g, int x, int y) {
        // The silhouette is rebuilt only when y changes, because its color depends on the sky at
        // that height.
        if (rongTo == null || rongToY != y) {
            try {
                int w = rong.getWidth(), h = rong.getHeight(), n = w * h;
                int[] px = new int[n];
                rong.getRGB(px, 0, w, 0, 0, w, h);
                int yDat3 = yCo(), y3 = yDat3 - dyKhoi;
                int mauNen = mauTroi((h / 2 + y) * 1000 / (y3 > 0 ? y3 : 1));
                int pha = GiaoDien.pha(mauNen, 0x1A1238, 9, 20);
                for (int i = 0; i < n; i++) {
                    // Pixels with more than half alpha become one solid color, and all others
                    // become transparent.
                    px[i] = (px[i] >>> 24) > 0x7F ? (0xFF000000 | pha) : 0;
                }
                rongTo = Image.createRGBImage(px, w, h, true);
                rongToY = y;
            } catch (Throwable t) {
                // On failure the source image is dropped, so later calls skip the silhouette.
                rong = null;
                return;
            }
        }
        g.drawImage(rongTo, x, y + (Canvas.gameTick / 12) % 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    // tam x, y dat va ti le (x100) cua doi hinh
    private static int[] doiHinh() {
        nap();
        int rongMan = Canvas.w, caoMan = Canvas.h;
        if (hdNen != null) {
            int lx = (rongMan - hdW) / 2;
            int yDat3 = yCo();
            int y3 = yDat3 - hdKhoi;
            // This must match the ty calculation in veHd, or the returned slot positions drift
            // from the drawn sprites.
            int ct = (yDat3 - hdKhoi + hdH < caoMan) ? caoMan - hdH : y3;
            return new int[]{lx + hdCx, ct + hdKhoi, hdK * 100};
        }
        return new int[]{rongMan / 2, yCo(), 100};
    }

    // toa do {x, y, ti le} cua slot; slot ngoai khoang thi tra tam doi hinh
    public static int[] viTriKhoiDau(int slot) {
        int[] h = doiHinh();
        if (slot < 0 || slot >= DX.length) {
            // A copy is returned, so the caller may change it.
            return new int[]{h[0], h[1], h[2]};
        }
        return new int[]{h[0] + DX[slot] * h[2] / 200, h[1] - LUI[slot] * h[2] / 200, h[2]};
    }

    // vung {x1, y1, x2, y2} bao ca doi hinh, null neu khong co nen
    public static int[] vungKhoiDau() {
        if (!co()) {
            return null;
        }
        int[] h = doiHinh();
        int s = h[2];
        int x1 = 0, x2 = 0, dy = 0;
        for (int i = 0; i < DX.length; i++) {
            x1 = Math.min(x1, DX[i]);
            x2 = Math.max(x2, DX[i]);
            dy = Math.max(dy, LUI[i]);
        }
        // The box adds 10% of the scale on each side, 34% above for sprite height and 4% below the
        // ground.
        int dem = s * 10 / 100;
        return new int[]{h[0] + x1 * s / 200 - dem, h[1] - dy * s / 200 - s * 34 / 100,
                h[0] + x2 * s / 200 + dem, h[1] + s * 4 / 100};
    }

    private static void veKhoiDau(Graphics g, int khoi, int cx, int yDat, int sPct) {
        int tk = Canvas.gameTick;
        // Whole-number factor, so scales below 100 give 0 and the ellipses disappear.
        int heSo = sPct / 100;
        for (int nth = 0; nth < THU_TU.length; nth++) {
            int i = THU_TU[nth];
            int id = LoaiPokemonClient.khoiDau(i);
            // Slots whose id is 0 or less are skipped.
            if (id <= 0) {
                continue;
            }
            int x = cx + DX[i] * sPct / 200, y = yDat - LUI[i] * sPct / 200;
            if (i == khoi) {
                // slot dang chon: cot sang, be mau theo he va vong toa
                int hang = KieuO.mauHe(HuyHieuPoke.he(id));
                if (cot != null) {
                    g.drawImage(cot, x, y + 2, Graphics.HCENTER | Graphics.BOTTOM);
                }
                int theKeo = (13 + (tk % 20) / 4) * heSo;
                g.setColor(GiaoDien.pha(hang, 0x000000, 1, 3));
                g.fillArc(x - 15 * heSo, y - 4 * heSo, 30 * heSo, 9 * heSo, 0, 360);
                g.setColor(hang);
                g.fillArc(x - 13 * heSo, y - 3 * heSo, 26 * heSo, 7 * heSo, 0, 360);
                g.setColor(GiaoDien.pha(hang, 0xFFFFFF, 1, 2));
                g.drawArc(x - theKeo - 2, y - 4 * heSo - theKeo / 6, (theKeo + 2) * 2, 9 * heSo + theKeo / 3, 0, 360);
            } else {
                // bong duoi chan
                g.setColor(0x16301F);
                g.fillArc(x - 10 * heSo, y - 3 * heSo, 20 * heSo, 6 * heSo, 0, 360);
            }
            int nhay = 0;
            // The selected slot bobs up to 3*heSo pixels for 12 of every 24 ticks.
            if (i == khoi && (tk + i * 7) % 24 < 12) { // slot dang chon nhun nhay
                int d = (tk + i * 7) % 24;
                nhay = -(d < 6 ? d : 12 - d) * heSo / 2;
            }
            PokeBody.paint(g, id, false, x, y + nhay, HUONG[i], 0, tk + i * 9, sPct);
        }
    }

    // dom dom bay lap lanh trong dai tu dayY, cao rongVung; mat = co diem
    private static void veDomDom(Graphics g, int rongMan, int dayY, int rongVung, int mat, int tick) {
        int nDom = 16;
        for (int i = 0; i < nDom; i++) {
            int t = (tick + i * 13) % 48;
            // Each firefly is visible for 30 of every 48 ticks, at phases offset by i*13.
            if (t >= 30) {
                continue;
            }
            // x wraps across the screen plus a 10-pixel margin on each side, so fireflies enter
            // and leave smoothly.
            int x = ((i * 53 + ((i % 3) + 2) * tick / 8) % (rongMan + 20)) - 10;
            // The height is clamped to at least 1 to avoid modulo zero.
            int y = dayY + (i * 37 * mat) % (rongVung > 1 ? rongVung : 1) + (t < 15 ? t : 30 - t) / 5;
            boolean sang = t > 8 && t < 22;
            g.setColor(sang ? 0xFFF7B0 : 0xFFD070);
            g.fillRect(x, y, sang ? 2 * mat : mat, sang ? 2 * mat : mat);
            if (sang && (i & 1) == 0) {
                g.setColor(0xFFF0A0);
                g.fillRect(x - mat, y, mat, mat);
                g.fillRect(x + 2 * mat, y + mat, mat, mat);
            }
        }
    }
}
