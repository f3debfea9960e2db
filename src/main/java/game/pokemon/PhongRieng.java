package game.pokemon;

import game.model.IAction;
import game.networklogic.GameService;
import game.render.Canvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import network.Message;

// The thong tin 'phong rieng' do server gui (lenh LENH), ve o phan tren man hinh.
// Cham vao the thi gui lai server lenh LENH voi loai AN.
public final class PhongRieng {

    public static final int AN = 0;
    public static final int PHO_BAN = 1;
    public static final int CUP = 2;

    /** Ma lenh cua goi tin phong rieng. */
    public static final int LENH = -112;

    /** Chua biet map. */
    static final int KHONG_RO = Integer.MIN_VALUE;

    static int loai = AN;
    static String tieuDe = "";
    static String dong1 = "";
    static String dong2 = "";
    static int giay = -1;
    static int phanTram = -1;
    static long luc;
    // Map luc nhan du lieu; doi map thi the an di.
    static int mapLuc = KHONG_RO;

    /** Map hien tai, KHONG_RO neu chua co man choi. */
    static int mapHienTai() {
        int m = KHONG_RO;
        try { if (Canvas.gameScr != null) m = Canvas.gameScr.map; } catch (Throwable e) { }
        return m;
    }

    private PhongRieng() {}

    /** Doc goi tin 'phong rieng'; false neu khong phai lenh nay. */
    public static boolean nhan(Message m) {
        // Returns true even when reading fails, since the message is still consumed. A failed read
        // hides the card.
        if (m == null || m.command != LENH) return false;
        try {
            DataInputStream d = m.reader();
            // The fields must be read in the server's order: byte, three UTF strings, short, byte.
            loai = d.readByte();
            tieuDe = d.readUTF();
            dong1 = d.readUTF();
            dong2 = d.readUTF();
            // A negative value means no countdown is shown.
            giay = d.readShort();
            // A negative value means no progress bar is drawn.
            phanTram = d.readByte();
            luc = System.currentTimeMillis();
            mapLuc = mapHienTai();
        } catch (Throwable e) {
            loai = AN;
        }
        return true;
    }

    public static boolean dangHien() { return loai != AN; }
    public static int conLai() {
        if (giay < 0) return -1;
        // Time left is counted from the moment of receipt. Example: giay 90 and 25 s elapsed gives
        // 65, and it never goes below 0.
        int t = giay - (int) ((System.currentTimeMillis() - luc) / 1000L);
        return t < 0 ? 0 : t;
    }

    static String mmss(int s) {
        // Example: 125 gives "02:05".
        int p = s / 60, x = s % 60;
        return (p < 10 ? "0" : "") + p + ":" + (x < 10 ? "0" : "") + x;
    }

    static int rong() {
        // 42% of the screen width, kept between 150 and 260, and never wider than the area from
        // Bang.trai to Bang.phai.
        return Math.min(Bang.phai() - Bang.trai(), Math.min(260,
                Math.max(150, Canvas.w * 42 / 100)));
    }

    /** Toa do y cua the: nam duoi cac vung HUD o phan ba tren man hinh ma the
     * se de len. */
    static int dinh(int x, int rong) {
        int m = Bang.tren() + 2;
        try {
            int n = VungCham.dem();
            for (int i = 0; i < n; i++) {
                String ten = VungCham.ten(i);
                if (ten == null || !ten.startsWith("hud-")) continue;
                int[] v = VungCham.vungVe(i);
                // Only "hud-" regions that start in the top third count. Each one that overlaps
                // horizontally pushes the card to 3 px below it.
                if (v == null || v[1] > Canvas.h / 3) continue;
                if (v[0] < x + rong && v[0] + v[2] > x) m = Math.max(m, v[1] + v[3] + 3);
            }
        } catch (Throwable t) { }
        return m;
    }

    public static void ve(Graphics g) {
        if (loai == AN) return;
        // A map change hides the card. This is checked before the null Graphics test so that
        // hiding happens even without drawing.
        if (mapLuc != KHONG_RO && mapHienTai() != mapLuc) {
            loai = AN;
            return;
        }
        if (g == null) return;
        int rong = rong();
        int font1 = ChuDe.cao(1);
        int font2 = ChuDe.cao(2);
        int fontNho = ChuDe.cao(3);
        int conLai = conLai();
        int bh = (phanTram >= 0) ? 5 : 0;
        // The height grows with the optional second line and bar, but is never below VungCham.MIN
        // so the card stays touchable.
        int cao = Math.max(font1 + 5 + font2 + (dong2.length() > 0 ? fontNho : 0)
                + (bh > 0 ? bh + 3 : 0) + 5, VungCham.MIN);
        int trai = (Canvas.w - rong) / 2;
        int y = dinh(trai, rong);
        Bang.the(g, trai, y, rong, cao);
        g.setColor(0xe8861e);
        g.fillRect(trai + 4, y + 5, 3, cao - 10);
        int x = trai + 12, rw = rong - 17;

        String dong = (conLai >= 0) ? mmss(conLai) : null;
        // Width is reserved so the title does not run under the right-aligned timer.
        int rongChuaGio = dong == null ? 0 : ChuDe.rong(dong, 4) + 6;
        ChuDe.chu(g, ChuDe.cat(tieuDe, 1, rw - rongChuaGio), x, y + 5,
                1, 0x3a2412, 0x000000);
        if (dong != null)
            ChuDe.chu(g, dong, trai + rong - 5, y + 5, 4,
                    conLai <= 30 ? 0xC83220 : 0x7A5634, 1);

        int yc = y + 5 + font1;
        ChuDe.chu(g, ChuDe.cat(dong1, 2, rw), x, yc,
                2, 0x3a2412, 0x000000);
        yc += font2;
        if (dong2.length() > 0) {
            ChuDe.chu(g, ChuDe.cat(dong2, 3, rw), x, yc,
                    3, 0x7A5634, 0x000000);
            yc += fontNho;
        }
        if (bh > 0) GiaoDien.thanh(g, x, yc + 2, rw, bh, phanTram, 100L, 2);

        // The touch region is added again on every draw, at the card's current position.
        VungCham.them(g, trai, y, rong, cao, CHAM, "phong_rieng");
    }

    private static final IAction CHAM = new IAction() {
        public void perform() {
            try {
                Message m = new Message(LENH);
                // Tells the server the card was dismissed, using the AN type.
                m.writer().writeByte(AN);
                GameService.gI().session.sendMessage(m);
                m.cleanup();
            } catch (Throwable e) { }
        }
    };

    /** Dat noi dung the truc tiep, khong qua goi tin. */
    public static void datThu(int loai, String tieuDe, String dong1, String dong2, int giay, int phanTram) {
        // Null strings become "" because ve calls length() on dong2 and draws the others.
        PhongRieng.loai = loai;
        PhongRieng.tieuDe = tieuDe == null ? "" : tieuDe;
        PhongRieng.dong1 = dong1 == null ? "" : dong1;
        PhongRieng.dong2 = dong2 == null ? "" : dong2;
        PhongRieng.giay = giay;
        PhongRieng.phanTram = phanTram;
        luc = System.currentTimeMillis();
        mapLuc = mapHienTai();
    }
}
