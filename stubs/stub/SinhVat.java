/*
 * xuLy takes the lock on may for the whole message, reads the sub-type byte and dispatches, so
 * every handler reached from it runs under that lock. Each character's Kho is made the first time
 * it is looked up, seeded with its starter's dex flag, and its daily counters are reset whenever
 * it is looked up on a new day. A trade stays in giaoDich from its start until ket or hoanTat
 * removes it. botLam is called after each change so that Bình's side follows the other side's
 * steps.
 */
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import stub.MayChuGia.BanDo;
import stub.MayChuGia.Goi;
import stub.MayChuGia.NhanVat;
import stub.MayChuGia.Quai;

/**
 * The stand-in's creatures (messages -121 and -126, in the layouts BatPokemon, LoaiMang and
 * BangLoai read): each character's balls, box, candies and dex; a throw decided from the target's
 * HP and the ball; the box actions; creature trades between two characters; the market. Its own
 * trainer, Bình, stands on map 0: he invites a character that has creatures and walks up to him,
 * takes a character's invitation at once, trades automatically, and has creatures posted on the
 * market.
 */
final class SinhVat {

    static final int NGUONG_HP = 60, SUC_CHUA = 50, GIU = 3, BAT_TOI_DA = 30;
    static final int CHO_TOI_DA = 3, CHO_THUE = 8, CHO_PHI = 2, CHO_MUA_TOI_DA = 5;
    static final long GIO = 3600000L;
    static final String[] TEN_BONG = {"", "Poké Ball", "Great Ball", "Ultra Ball"};
    static final int[] GIA_BONG = {0, 200, 600, 1200};
    /** catch chance, in percent of the HP already lost, by ball */
    static final int[] HE_SO_BONG = {0, 100, 150, 200};
    static final String[] TINH_CACH = {"Dũng cảm", "Hiền lành", "Nhút nhát", "Tinh nghịch", "Điềm tĩnh"};

    /** a species: types, rank 1..6, evolution (level and candies), in the game yet */
    static final class Loai {
        short dex, truoc, sau;
        String ten;
        byte he1, he2, bac, capTienHoa;
        short keoTienHoa;
        boolean doiTienHoa, mo = true;

        /** rarity 0..3 as the client names it, from the rank */
        int doHiem() {
            return Math.max(0, Math.min(3, bac - 1));
        }
    }

    static final Loai[] LOAI = {
        loai(1, "Bulbasaur", 4, 7, 2, 2, 16, 25), loai(2, "Ivysaur", 4, 7, 3, 3, 32, 100),
        loai(3, "Venusaur", 4, 7, 4, 0, 0, 0), loai(4, "Charmander", 1, -1, 2, 5, 16, 25),
        loai(5, "Charmeleon", 1, -1, 3, 6, 36, 100), loai(6, "Charizard", 1, 9, 4, 0, 0, 0),
        loai(7, "Squirtle", 2, -1, 2, 8, 16, 25), loai(8, "Wartortle", 2, -1, 3, 9, 36, 100),
        loai(9, "Blastoise", 2, -1, 4, 0, 0, 0), loai(10, "Caterpie", 11, -1, 1, 11, 3, 2),
        loai(11, "Metapod", 11, -1, 1, 12, 10, 5), loai(12, "Butterfree", 11, 9, 2, 0, 0, 0),
        loai(16, "Pidgey", 0, 9, 1, 17, 18, 12), loai(17, "Pidgeotto", 0, 9, 2, 18, 36, 50),
        loai(18, "Pidgeot", 0, 9, 3, 0, 0, 0), loai(19, "Rattata", 0, -1, 1, 20, 20, 25),
        loai(20, "Raticate", 0, -1, 2, 0, 0, 0), loai(25, "Pikachu", 3, -1, 3, 26, 30, 50),
        loai(26, "Raichu", 3, -1, 4, 0, 0, 0), loai(92, "Gastly", 13, 7, 2, 93, 25, 25),
        loai(93, "Haunter", 13, 7, 3, 94, 40, 100), loai(94, "Gengar", 13, 7, 4, 0, 0, 0),
        loai(133, "Eevee", 0, -1, 3, 0, 0, 0), loai(150, "Mewtwo", 10, -1, 6, 0, 0, 0),
        loai(151, "Mew", 10, -1, 6, 0, 0, 0), loai(172, "Pichu", 3, -1, 2, 25, 10, 25),
    };

    static {
        for (int i = 0; i < LOAI.length; i++) {
            Loai l = LOAI[i];
            if (l.sau > 0) {
                loai(l.sau).truoc = l.dex;
            }
        }
        loai(93).doiTienHoa = true;
        loai(150).mo = loai(151).mo = false;
    }

    private static Loai loai(int dex, String ten, int he1, int he2, int bac, int sau, int capTienHoa, int keo) {
        Loai l = new Loai();
        l.dex = (short) dex;
        l.ten = ten;
        l.he1 = (byte) he1;
        l.he2 = (byte) he2;
        l.bac = (byte) bac;
        l.sau = (short) sau;
        l.capTienHoa = (byte) capTienHoa;
        l.keoTienHoa = (short) keo;
        return l;
    }

    static Loai loai(int dex) {
        for (int i = 0; i < LOAI.length; i++) {
            if (LOAI[i].dex == dex) {
                return LOAI[i];
            }
        }
        return null;
    }

    /** the first form of the line: candies are kept per line */
    static Loai goc(int dex) {
        Loai l = loai(dex);
        while (l.truoc > 0) {
            l = loai(l.truoc);
        }
        return l;
    }

    static final class Con {
        int id, cap, tinhCach;
        short dex;
        boolean shiny, khoaDoi, nhanQuaDoi;
        final int[] iv = new int[6];
        /** bought on the market at (ms), 0 if not */
        long muaLuc;

        int ivPt() {
            int t = 0;
            for (int i = 0; i < 6; i++) {
                t += iv[i];
            }
            return t * 100 / 186;
        }

        int sao() {
            int p = ivPt();
            return p >= 90 ? 3 : p >= 66 ? 2 : p >= 33 ? 1 : 0;
        }

        int sucManh() {
            return cap * (ivPt() + 50) / 10;
        }

        /** dex, level, shiny, stars, IV points and power: the head of every creature line the lists send */
        void ghi(Goi g) throws IOException {
            g.writeShort(dex);
            g.writeByte(cap);
            g.writeByte(shiny ? 1 : 0);
            g.writeByte(sao());
            g.writeByte(ivPt());
            g.writeShort(sucManh());
        }

        /** bought on the market less than 72 hours ago: only turned into candies, not sold, trained, evolved or traded */
        boolean muaCho() {
            return muaLuc > 0 && System.currentTimeMillis() - muaLuc < 72 * GIO;
        }
    }

    /** what one character owns: balls, box, candies by line, dex flags (BangLoai's: 1 seen, 4 caught, 8 shiny caught) */
    static final class Kho {
        final int[] bong = {0, 10, 3, 1};
        final Vector con = new Vector();
        int theo;
        final Hashtable keo = new Hashtable();
        final Hashtable dex = new Hashtable();
        final Hashtable soBat = new Hashtable();
        int batNgay, muaNgay;
        long ngay;
        boolean ganBot;

        int so(Hashtable h, int dex) {
            Object o = h.get(Integer.valueOf(dex));
            return o == null ? 0 : ((Integer) o).intValue();
        }

        void them(Hashtable h, int dex, int them) {
            h.put(Integer.valueOf(dex), Integer.valueOf(so(h, dex) + them));
        }

        void co(int loai, int co) {
            dex.put(Integer.valueOf(loai), Integer.valueOf(so(dex, loai) | co));
        }

        /** another of the same species in the box */
        boolean trung(Con c) {
            for (int i = 0; i < con.size(); i++) {
                if (con.elementAt(i) != c && ((Con) con.elementAt(i)).dex == c.dex) {
                    return true;
                }
            }
            return false;
        }

        Con con(int id) {
            for (int i = 0; i < con.size(); i++) {
                if (((Con) con.elementAt(i)).id == id) {
                    return (Con) con.elementAt(i);
                }
            }
            return null;
        }

        /** the daily counters start again each day */
        void homNay() {
            long n = System.currentTimeMillis() / (24 * GIO);
            if (n != ngay) {
                ngay = n;
                batNgay = muaNgay = 0;
            }
        }
    }

    static final class TinCho {
        long id, dangLuc;
        Con con;
        NhanVat ban;
        int gia;
    }

    /** one side of a trade: the creatures put in and its step (0 choosing, 1 locked, 2 confirmed) */
    static final class Ben {
        NhanVat nv;
        final Vector dat = new Vector();
        int buoc;
    }

    static final class GiaoDich {
        final Ben a = new Ben(), b = new Ben();

        Ben ben(NhanVat n) {
            return a.nv == n ? a : b.nv == n ? b : null;
        }

        Ben kia(Ben x) {
            return x == a ? b : a;
        }
    }

    final MayChuGia may;
    final Hashtable kho = new Hashtable();
    final NhanVat bot = new NhanVat();
    final Vector giaoDich = new Vector();
    /** invited character -> who invited it */
    final Hashtable loiMoi = new Hashtable();
    final Vector cho = new Vector();
    private final Timer hen = new Timer("may-chu-gia-sinh-vat", true);
    private int conCuoi;
    private long tinCuoi;
    private byte[] bang;

    SinhVat(MayChuGia may) {
        this.may = may;
        bot.iddb = 32000;
        bot.ten = "Bình";
        bot.khoiDau = 2;
        bot.cap = 12;
        bot.x = 280;
        bot.y = 200;
        bot.xu = 100000;
        Kho h = kho(bot);
        h.con.addElement(conMoi(93, 26));
        h.con.addElement(conMoi(92, 14));
        dangTin(bot, conMoi(25, 8), 600);
        dangTin(bot, conMoi(133, 10), 900);
    }

    private void dangTin(NhanVat ban, Con c, int gia) {
        TinCho t = new TinCho();
        t.id = ++tinCuoi;
        t.con = c;
        t.ban = ban;
        t.gia = gia;
        t.dangLuc = System.currentTimeMillis();
        cho.addElement(t);
    }

    Kho kho(NhanVat n) {
        Kho h = (Kho) kho.get(n);
        if (h == null) {
            h = new Kho();
            h.co(MayChuGia.DEX_KHOI_DAU[n.khoiDau], 1);
            kho.put(n, h);
        }
        h.homNay();
        return h;
    }

    Con conMoi(int dex, int cap) {
        Con c = new Con();
        c.id = ++conCuoi;
        c.dex = (short) dex;
        c.cap = cap;
        for (int i = 0; i < 6; i++) {
            c.iv[i] = may.ngauNhien.nextInt(32);
        }
        c.tinhCach = may.ngauNhien.nextInt(TINH_CACH.length);
        return c;
    }

    private void guiBanDo(short map, Goi g) {
        Vector ds = may.cungBanDo(map, null);
        for (int i = 0; i < ds.size(); i++) {
            ((KetNoi) ds.elementAt(i)).gui(g);
        }
    }

    private static Goi goi(int lenh, int loai) throws IOException {
        Goi g = new Goi(lenh);
        g.writeByte(loai);
        return g;
    }

    void xuLy(KetNoi k, byte lenh, DataInputStream d) throws IOException {
        synchronized (may) {
            if (k.nv != null) {
                xuLy(k, lenh, d.readUnsignedByte(), d);
            }
        }
    }

    private void xuLy(KetNoi k, byte lenh, int loai, DataInputStream d) throws IOException {
        NhanVat n = k.nv;
        if (lenh == -126) {
            if (loai == 1) {
                k.gui(bang(d.readInt()));
            } else if (loai == 3) {
                k.gui(pokedexBang(n));
            }
            return;
        }
        switch (loai) {
            case 0:
                k.gui(trangThai(n));
                break;
            case 1:
                nem(k, d.readShort(), d.readUnsignedByte());
                break;
            case 2:
                k.gui(pokedex(n));
                break;
            case 3:
                k.gui(hop(n));
                break;
            case 4:
                hanhDong(k, d.readUnsignedByte(), d.readInt());
                break;
            case 5:
                Goi g = chiTiet(n, d.readShort());
                if (g != null) {
                    k.gui(g);
                }
                break;
            case 6:
                traoDoi(k, d);
                break;
            case 7:
                cho(k, d);
                break;
        }
    }

    // ===== entering a map, walking, leaving =====

    /** After the map: the ball status, the monsters' species (-125), what is seen, the companions, the trainer. */
    void vaoBanDo(KetNoi k) throws IOException {
        synchronized (may) {
            vaoBanDo(k, k.nv);
        }
    }

    private void vaoBanDo(KetNoi k, NhanVat n) throws IOException {
        BanDo b = (BanDo) may.banDo.get(Integer.valueOf(n.map));
        for (int i = 0; i < b.quai.size(); i++) {
            kho(n).co(((Quai) b.quai.elementAt(i)).dex, 1);
        }
        k.gui(trangThai(n));
        k.gui(loaiQuai(b.quai));
        guiBanDo(n.map, dongHanh(n));
        Vector ds = may.cungBanDo(n.map, k);
        for (int i = 0; i < ds.size(); i++) {
            k.gui(dongHanh(((KetNoi) ds.elementAt(i)).nv));
        }
        if (n.map == bot.map) {
            k.gui(KetNoi.nguoi(bot));
            k.gui(KetNoi.than(bot));
        }
    }

    /** -125: each monster's species and its rank, which make it catchable */
    static Goi loaiQuai(Vector quai) throws IOException {
        Goi g = new Goi(-125);
        g.writeByte(quai.size());
        for (int i = 0; i < quai.size(); i++) {
            Quai q = (Quai) quai.elementAt(i);
            g.writeShort(q.id);
            g.writeShort(q.dex);
            g.writeByte(0);
            g.writeByte(loai(q.dex).bac);
        }
        return g;
    }

    /** Bình invites a character that has creatures when it comes up to him. */
    void diChuyen(KetNoi k) throws IOException {
        synchronized (may) {
            NhanVat n = k.nv;
            Kho h = kho(n);
            boolean gan = n.map == bot.map && Math.abs(n.x - bot.x) <= 40 && Math.abs(n.y - bot.y) <= 40;
            if (gan && !h.ganBot && h.con.size() > 0 && giaoDich(n) == null) {
                loiMoi.put(n, bot);
                k.gui(moi(bot));
            }
            h.ganBot = gan;
        }
    }

    void roi(NhanVat n) {
        synchronized (may) {
            loiMoi.remove(n);
            GiaoDich gd = giaoDich(n);
            try {
                if (gd != null) {
                    ket(gd, n.ten + " đã rời game.");
                }
            } catch (IOException e) {
            }
        }
    }

    // ===== balls and throws =====

    private Goi trangThai(NhanVat n) throws IOException {
        Kho h = kho(n);
        Goi g = goi(-121, 0);
        g.writeByte(NGUONG_HP);
        g.writeByte(3);
        for (int i = 1; i <= 3; i++) {
            g.writeByte(i);
            g.writeUTF(TEN_BONG[i]);
            g.writeShort(h.bong[i]);
            g.writeShort(GIA_BONG[i]);
        }
        g.writeShort(h.batNgay);
        g.writeShort(BAT_TOI_DA);
        g.writeShort(h.con.size());
        g.writeShort(SUC_CHUA);
        return g;
    }

    private Goi ketQua(NhanVat n, short quai, int bong, int kq, int lac, int dex, String chu) throws IOException {
        Goi g = goi(-121, 1);
        g.writeShort(n.iddb);
        g.writeShort(quai);
        g.writeByte(bong);
        g.writeByte(kq);
        g.writeByte(lac);
        g.writeShort(dex);
        g.writeByte(0);
        g.writeShort(bong >= 1 && bong <= 3 ? kho(n).bong[bong] : 0);
        g.writeUTF(chu);
        return g;
    }

    private Quai quai(short map, short id) {
        BanDo b = (BanDo) may.banDo.get(Integer.valueOf(map));
        for (int i = 0; i < b.quai.size(); i++) {
            Quai q = (Quai) b.quai.elementAt(i);
            if (q.id == id) {
                return q;
            }
        }
        return null;
    }

    /**
     * A throw at a monster of the thrower's map: refused (kq 3, no ball used) unless the monster is
     * at most NGUONG_HP % of its HP, a ball of the kind is left and the box has room; then caught
     * (kq 1) with a chance of the HP lost times the ball's factor, else it breaks free (kq 2).
     */
    private void nem(KetNoi k, short id, int bong) throws IOException {
        final NhanVat n = k.nv;
        Kho h = kho(n);
        final Quai q = quai(n.map, id);
        String loi = q == null || q.hp <= 0 ? "Pokémon này không còn ở đây."
                : q.hp * 100L > (long) q.maxhp * NGUONG_HP ? loai(q.dex).ten + " còn khoẻ quá: đánh cho yếu đi rồi hãy ném."
                : bong < 1 || bong > 3 || h.bong[bong] <= 0 ? "Hết bóng loại này."
                : h.con.size() >= SUC_CHUA ? "Hộp PC đã đầy."
                : h.batNgay >= BAT_TOI_DA ? "Hôm nay đã bắt đủ " + BAT_TOI_DA + " Pokémon." : null;
        if (loi != null) {
            k.gui(ketQua(n, id, bong, 3, 0, q == null ? 0 : q.dex, loi));
            k.thongBao(loi);
            return;
        }
        h.bong[bong]--;
        boolean duoc = may.ngauNhien.nextInt(100) < (100 - q.hp * 100 / q.maxhp) * HE_SO_BONG[bong] / 100;
        String chu = "Đã thoát ra!";
        if (duoc) {
            Con c = conMoi(q.dex, q.cap);
            h.con.addElement(c);
            h.batNgay++;
            h.them(h.keo, goc(q.dex).dex, 3);
            // more than GIU ordinary ones of a species: the weakest turns into candies
            Con yeu = null;
            int so = 0;
            for (int i = 0; i < h.con.size(); i++) {
                Con x = (Con) h.con.elementAt(i);
                if (x.dex == q.dex && !x.shiny && x.id != h.theo) {
                    so++;
                    yeu = yeu == null || x.ivPt() < yeu.ivPt() ? x : yeu;
                }
            }
            if (so > GIU) {
                h.con.removeElement(yeu);
                h.them(h.keo, goc(q.dex).dex, 1 + yeu.sao());
            }
            h.them(h.soBat, q.dex, 1);
            h.co(q.dex, 5);
            chu = "Bắt được " + loai(q.dex).ten + "!";
            q.hp = 0;
            Goi roi = goi(2, 1);
            roi.writeShort(q.id);
            guiBanDo(n.map, roi);
            hen.schedule(new TimerTask() {
                public void run() {
                    hoiSinh(n.map, q);
                }
            }, ChienDau.HOI_SINH_MS);
        }
        guiBanDo(n.map, ketQua(n, id, bong, duoc ? 1 : 2, duoc ? 3 : 1 + may.ngauNhien.nextInt(2), q.dex, chu));
        k.gui(trangThai(n));
    }

    /** a caught monster comes back to its map */
    void hoiSinh(short map, Quai q) {
        synchronized (may) {
            try {
                q.hp = q.maxhp;
                Vector mot = new Vector();
                mot.addElement(q);
                guiBanDo(map, loaiQuai(mot));
                guiBanDo(map, KetNoi.quai(q));
            } catch (IOException e) {
            }
        }
    }

    // ===== dex =====

    /** -126/1: the species table, or "unchanged" (2) when the client holds this one */
    private Goi bang(int bam) throws IOException {
        if (bang == null) {
            Goi t = new Goi(0);
            t.writeShort(LOAI.length);
            for (int i = 0; i < LOAI.length; i++) {
                Loai l = LOAI[i];
                t.writeShort(l.dex);
                t.writeUTF(l.ten);
                t.writeByte(l.he1);
                t.writeByte(l.he2);
                t.writeByte(l.bac);
                t.writeByte(1);
                t.writeByte(l.mo ? 1 : 0);
            }
            bang = t.du();
        }
        int bamBang = Arrays.hashCode(bang);
        if (bam == bamBang) {
            return goi(-126, 2);
        }
        Goi g = goi(-126, 1);
        g.writeInt(bamBang);
        g.write(bang);
        return g;
    }

    /** -126/3: BangLoai's flags */
    private Goi pokedexBang(NhanVat n) throws IOException {
        Hashtable f = kho(n).dex;
        Goi g = goi(-126, 3);
        g.writeShort(f.size());
        for (Enumeration e = f.keys(); e.hasMoreElements();) {
            Integer dex = (Integer) e.nextElement();
            g.writeShort(dex.intValue());
            g.writeByte(((Integer) f.get(dex)).intValue());
        }
        return g;
    }

    /** -121/2: BatPokemon's flags (1 seen, 2 caught, 4 shiny caught) and the count of species caught */
    private Goi pokedex(NhanVat n) throws IOException {
        Hashtable f = kho(n).dex;
        Goi g = goi(-121, 2);
        g.writeShort(f.size());
        int bat = 0;
        for (Enumeration e = f.keys(); e.hasMoreElements();) {
            Integer dex = (Integer) e.nextElement();
            int co = ((Integer) f.get(dex)).intValue();
            g.writeShort(dex.intValue());
            g.writeByte(co & 1 | ((co & 4) != 0 ? 2 : 0) | ((co & 8) != 0 ? 4 : 0));
            if ((co & 4) != 0) {
                bat++;
            }
        }
        g.writeShort(bat);
        return g;
    }

    /** -121/5: one species, with where it lives and how often this character caught it */
    private Goi chiTiet(NhanVat n, short dex) throws IOException {
        Loai l = loai(dex);
        if (l == null) {
            return null;
        }
        Goi g = goi(-121, 5);
        Vector song = new Vector();
        for (Enumeration e = may.banDo.elements(); e.hasMoreElements();) {
            BanDo b = (BanDo) e.nextElement();
            for (int i = 0; i < b.quai.size(); i++) {
                String ten = game.pokemon.TenBanDoBang.ten(b.id, "Bản đồ " + b.id);
                if (((Quai) b.quai.elementAt(i)).dex == dex && !song.contains(ten)) {
                    song.addElement(ten);
                }
            }
        }
        g.writeShort(dex);
        g.writeUTF(l.ten);
        g.writeByte(song.size() > 0 ? 1 : 0);
        g.writeByte(l.doHiem());
        g.writeUTF(game.pokemon.BatPokemon.TEN_DO_HIEM[l.doHiem()]);
        g.writeShort(0); // the catch chance depends on HP and ball only
        g.writeShort(l.truoc);
        g.writeShort(l.sau);
        g.writeByte(l.capTienHoa);
        g.writeByte(l.doiTienHoa ? 1 : 0);
        g.writeUTF(l.truoc > 0 ? loai(l.truoc).ten : "");
        g.writeUTF(l.sau > 0 ? loai(l.sau).ten : "");
        g.writeShort(kho(n).so(kho(n).soBat, dex));
        g.writeShort(0); // defeats are not counted
        g.writeByte(song.size());
        for (int i = 0; i < song.size(); i++) {
            g.writeUTF((String) song.elementAt(i));
        }
        g.writeByte(0); // no base stats
        g.writeUTF("");
        g.writeByte((kho(n).so(kho(n).dex, dex) & 8) != 0 ? 2 : 0);
        return g;
    }

    // ===== box =====

    private Goi hop(NhanVat n) throws IOException {
        Kho h = kho(n);
        Goi g = goi(-121, 4);
        g.writeShort(h.con.size());
        g.writeShort(SUC_CHUA);
        g.writeInt(h.theo);
        g.writeShort(GIU);
        g.writeShort(h.con.size());
        for (int i = 0; i < h.con.size(); i++) {
            Con c = (Con) h.con.elementAt(i);
            Loai l = loai(c.dex);
            Loai goc = goc(c.dex);
            g.writeInt(c.id);
            c.ghi(g);
            g.writeByte(c.tinhCach);
            g.writeByte(loai(c.dex).doHiem());
            g.writeShort(h.so(h.keo, goc.dex));
            g.writeShort(keoLuyen(c));
            g.writeShort(l.sau);
            g.writeByte(l.capTienHoa);
            g.writeShort(l.keoTienHoa);
            g.writeByte((h.trung(c) ? 1 : 0) | (c.khoaDoi ? 2 : 0) | (c.nhanQuaDoi ? 4 : 0)
                    | (l.doiTienHoa ? 8 : 0) | (h.theo == c.id ? 0x10 : 0));
            for (int j = 0; j < 6; j++) {
                g.writeByte(c.iv[j]);
            }
            g.writeUTF(l.ten);
            g.writeUTF(TINH_CACH[c.tinhCach]);
            g.writeUTF(goc.ten);
            g.writeUTF("nhận " + (1 + c.sao()) + " Kẹo " + goc.ten);
        }
        return g;
    }

    /** candies for one more level; 0 at the top level */
    static int keoLuyen(Con c) {
        return c.cap >= 100 ? 0 : 1 + c.cap / 10;
    }

    /** S_DONG_HANH: the creature following a character (dex 0: none) */
    private Goi dongHanh(NhanVat n) throws IOException {
        Kho h = kho(n);
        Con c = h.con(h.theo);
        Goi g = goi(-121, 3);
        g.writeShort(n.iddb);
        g.writeShort(c == null ? 0 : c.dex);
        g.writeByte(c != null && c.shiny ? 1 : 0);
        return g;
    }

    /** -121/4: 0 follow or stop, 1 train, 2 evolve, 3 release, 4 transfer to candies; the box comes back */
    private void hanhDong(KetNoi k, int hd, int id) throws IOException {
        NhanVat n = k.nv;
        Kho h = kho(n);
        Con c = h.con(id);
        String loi = null;
        if (c != null) {
            Loai l = loai(c.dex);
            int goc = goc(c.dex).dex, keo = h.so(h.keo, goc);
            if (hd == 0) {
                h.theo = h.theo == id ? 0 : id;
                guiBanDo(n.map, dongHanh(n));
            } else if ((hd == 1 || hd == 2) && c.muaCho()) {
                loi = "Pokémon mua ở chợ chỉ chuyển đổi ra Kẹo.";
            } else if (hd == 1) {
                if (keoLuyen(c) == 0 || keo < keoLuyen(c)) {
                    loi = "Chưa đủ Kẹo " + goc(c.dex).ten + " để luyện.";
                } else {
                    h.them(h.keo, goc, -keoLuyen(c));
                    c.cap++;
                }
            } else if (hd == 2) {
                if (l.sau <= 0 || c.cap < l.capTienHoa || keo < l.keoTienHoa) {
                    loi = "Chưa tiến hoá được: cần cấp " + l.capTienHoa + " và " + l.keoTienHoa + " Kẹo.";
                } else {
                    h.them(h.keo, goc, -l.keoTienHoa);
                    c.dex = l.sau;
                    h.co(c.dex, 5);
                    if (h.theo == id) {
                        guiBanDo(n.map, dongHanh(n));
                    }
                }
            } else if (hd == 3 || hd == 4) {
                if (h.theo == id) {
                    loi = "Pokémon đang đi theo bạn.";
                } else if (hd == 4 && !h.trung(c)) {
                    loi = "Chỉ chuyển đổi được Pokémon trùng loài.";
                } else {
                    h.con.removeElement(c);
                    h.them(h.keo, goc, hd == 3 ? 1 : 1 + c.sao());
                }
            }
        }
        if (loi != null) {
            k.thongBao(loi);
        }
        k.gui(hop(n));
    }

    // ===== trade =====

    GiaoDich giaoDich(NhanVat n) {
        for (int i = 0; i < giaoDich.size(); i++) {
            if (((GiaoDich) giaoDich.elementAt(i)).ben(n) != null) {
                return (GiaoDich) giaoDich.elementAt(i);
            }
        }
        return null;
    }

    private Goi moi(NhanVat tu) throws IOException {
        Goi g = goi(-121, 6);
        g.writeByte(1);
        g.writeShort(tu.iddb);
        g.writeUTF(tu.ten);
        g.writeByte(tu.cap);
        return g;
    }

    private static void ds(Goi g, Vector ds) throws IOException {
        g.writeByte(ds.size());
        for (int i = 0; i < ds.size(); i++) {
            Con c = (Con) ds.elementAt(i);
            g.writeInt(c.id);
            c.ghi(g);
            g.writeByte(loai(c.dex).doHiem());
            g.writeByte(loai(c.dex).doiTienHoa ? 1 : 0);
            g.writeUTF(loai(c.dex).ten);
        }
    }

    /** the fee a side pays for the creatures it receives */
    static int phi(Vector nhan) {
        int p = 0;
        for (int i = 0; i < nhan.size(); i++) {
            p += 50 + 5 * ((Con) nhan.elementAt(i)).cap;
        }
        return p;
    }

    private void guiTrangThai(GiaoDich gd, String ghiChu) throws IOException {
        for (int i = 0; i < 2; i++) {
            Ben b = i == 0 ? gd.a : gd.b, kia = gd.kia(b);
            Goi g = goi(-121, 6);
            g.writeByte(2);
            g.writeUTF(kia.nv.ten);
            g.writeByte(b.buoc);
            g.writeByte(kia.buoc);
            ds(g, b.dat);
            ds(g, kia.dat);
            g.writeInt(phi(kia.dat));
            g.writeUTF(ghiChu);
            may.gui(b.nv, g);
        }
    }

    private void ket(GiaoDich gd, String lyDo) throws IOException {
        giaoDich.removeElement(gd);
        Goi g = goi(-121, 6);
        g.writeByte(0);
        g.writeUTF(lyDo);
        may.gui(gd.a.nv, g);
        may.gui(gd.b.nv, g);
    }

    /** A trade between a (who invited) and b starts: both get its screen. */
    private GiaoDich moGiaoDich(NhanVat a, NhanVat b) throws IOException {
        GiaoDich gd = new GiaoDich();
        gd.a.nv = a;
        gd.b.nv = b;
        giaoDich.addElement(gd);
        botLam(gd);
        guiTrangThai(gd, "");
        return gd;
    }

    /** Bình puts his first creature, locks after the other side locks and confirms after it confirms. */
    private void botLam(GiaoDich gd) {
        Ben b = gd.ben(bot);
        if (b == null) {
            return;
        }
        Ben kia = gd.kia(b);
        if (b.dat.size() == 0 && kho(bot).con.size() > 0) {
            b.dat.addElement(kho(bot).con.elementAt(0));
        }
        if (kia.buoc >= 1 && b.buoc == 0) {
            b.buoc = 1;
        }
        if (kia.buoc >= 2 && b.buoc == 1) {
            b.buoc = 2;
        }
    }

    /** -121/6: 0 invite, 1 answer, 2 put, 3 lock, 4 confirm, 5 cancel */
    private void traoDoi(KetNoi k, DataInputStream d) throws IOException {
        NhanVat n = k.nv;
        int hd = d.readUnsignedByte();
        GiaoDich gd = giaoDich(n);
        Ben b = gd == null ? null : gd.ben(n);
        if (hd == 0) {
            short id = d.readShort();
            if ((short) bot.iddb == id && bot.map == n.map && gd == null && giaoDich(bot) == null) {
                // Bình says yes at once, as a second player would
                gd = moGiaoDich(n, bot);
            }
            Vector ds = may.cungBanDo(n.map, k);
            for (int i = 0; gd == null && i < ds.size(); i++) {
                KetNoi kia = (KetNoi) ds.elementAt(i);
                if ((short) kia.nv.iddb == id && giaoDich(kia.nv) == null) {
                    loiMoi.put(kia.nv, n);
                    kia.gui(moi(n));
                }
            }
        } else if (hd == 1) {
            NhanVat tu = (NhanVat) loiMoi.remove(n);
            boolean dongY = d.readByte() != 0;
            if (tu == null || gd != null) {
                return;
            }
            if (!dongY || giaoDich(tu) != null) {
                Goi g = goi(-121, 6);
                g.writeByte(0);
                g.writeUTF(n.ten + (dongY ? " không trao đổi được lúc này." : " đã từ chối trao đổi."));
                may.gui(tu, g);
                return;
            }
            moGiaoDich(tu, n);
        } else if (b == null) {
            return;
        } else if (hd == 2) {
            Kho h = kho(n);
            int so = d.readUnsignedByte();
            Vector dat = new Vector();
            String loi = so > 3 ? "Mỗi lần tối đa 3 Pokémon." : null;
            for (int i = 0; i < so; i++) {
                Con c = h.con(d.readInt());
                if (c == null || c.khoaDoi || c.muaCho() || h.theo == c.id) {
                    loi = "Pokémon này không trao đổi được.";
                } else if (!dat.contains(c)) {
                    dat.addElement(c);
                }
            }
            if (loi == null) {
                b.dat.removeAllElements();
                for (int i = 0; i < dat.size(); i++) {
                    b.dat.addElement(dat.elementAt(i));
                }
                b.buoc = gd.kia(b).buoc = 0;
                botLam(gd);
            }
            guiTrangThai(gd, loi == null ? "" : loi);
        } else if (hd == 3) {
            if (b.dat.size() > 0 && b.buoc == 0) {
                b.buoc = 1;
            }
            botLam(gd);
            guiTrangThai(gd, "");
        } else if (hd == 4) {
            Ben kia = gd.kia(b);
            if (b.buoc != 1 || kia.buoc < 1) {
                return;
            }
            if (n.xu < phi(kia.dat)) {
                guiTrangThai(gd, n.ten + " chưa đủ " + phi(kia.dat) + " xu trả phí.");
                return;
            }
            b.buoc = 2;
            botLam(gd);
            if (kia.buoc == 2) {
                hoanTat(gd);
            } else {
                guiTrangThai(gd, "");
            }
        } else if (hd == 5) {
            ket(gd, n.ten + " đã huỷ trao đổi.");
        }
    }

    /** Both confirmed: the creatures change boxes (a trade-evolver evolves), each side pays its fee. */
    private void hoanTat(GiaoDich gd) throws IOException {
        giaoDich.removeElement(gd);
        for (int i = 0; i < 2; i++) {
            Ben b = i == 0 ? gd.a : gd.b;
            for (int j = 0; j < b.dat.size(); j++) {
                if (!kho(b.nv).con.contains(b.dat.elementAt(j)) || b.nv.xu < phi(gd.kia(b).dat)) {
                    ket(gd, "Trao đổi không thành: Pokémon hoặc xu đã thay đổi.");
                    return;
                }
            }
        }
        for (int i = 0; i < 2; i++) {
            Ben b = i == 0 ? gd.a : gd.b, kia = gd.kia(b);
            Kho h = kho(b.nv);
            b.nv.xu -= phi(kia.dat);
            StringBuffer ten = new StringBuffer();
            for (int j = 0; j < kia.dat.size(); j++) {
                Con c = (Con) kia.dat.elementAt(j);
                kho(kia.nv).con.removeElement(c);
                if (loai(c.dex).doiTienHoa) {
                    c.dex = loai(c.dex).sau;
                }
                c.khoaDoi = c.nhanQuaDoi = true;
                h.con.addElement(c);
                h.co(c.dex, c.shiny ? 13 : 5);
                ten.append(j > 0 ? ", " : "").append(loai(c.dex).ten);
            }
        }
        for (int i = 0; i < 2; i++) {
            Ben b = i == 0 ? gd.a : gd.b, kia = gd.kia(b);
            KetNoi k = may.ketNoi(b.nv);
            if (k == null) {
                continue;
            }
            Goi g = goi(-121, 6);
            g.writeByte(3);
            g.writeUTF("Đã trao đổi với " + kia.nv.ten + ". Phí " + phi(kia.dat) + " xu.");
            ds(g, kia.dat);
            k.gui(g);
            k.gui(hop(b.nv));
            k.gui(k.trangThai());
        }
    }

    // ===== market =====

    private int soDang(NhanVat n) {
        int so = 0;
        for (int i = 0; i < cho.size(); i++) {
            so += ((TinCho) cho.elementAt(i)).ban == n ? 1 : 0;
        }
        return so;
    }

    private TinCho tin(long id) {
        for (int i = 0; i < cho.size(); i++) {
            if (((TinCho) cho.elementAt(i)).id == id) {
                return (TinCho) cho.elementAt(i);
            }
        }
        return null;
    }

    /** tab 0: every listing, 1: one's own */
    private Goi dsCho(NhanVat n, int tab) throws IOException {
        Vector ds = new Vector();
        for (int i = 0; i < cho.size(); i++) {
            TinCho t = (TinCho) cho.elementAt(i);
            if (tab == 0 || t.ban == n) {
                ds.addElement(t);
            }
        }
        Goi g = goi(-121, 7);
        g.writeByte(0);
        g.writeByte(tab);
        g.writeShort(ds.size());
        for (int i = 0; i < ds.size(); i++) {
            TinCho t = (TinCho) ds.elementAt(i);
            Con c = t.con;
            g.writeLong(t.id);
            c.ghi(g);
            g.writeByte(loai(c.dex).doHiem());
            g.writeInt(t.gia);
            g.writeUTF(t.ban.ten);
            g.writeShort((int) Math.max(0, 48 * 60 - (System.currentTimeMillis() - t.dangLuc) / 60000));
            g.writeByte(t.ban == n ? 1 : 0);
            g.writeUTF(loai(c.dex).ten);
        }
        g.writeByte(soDang(n));
        g.writeByte(CHO_TOI_DA);
        g.writeByte(CHO_THUE);
        g.writeByte(kho(n).muaNgay);
        g.writeByte(CHO_MUA_TOI_DA);
        return g;
    }

    /** the price band: by rarity, shiny, stars and level */
    static int san(Con c) {
        int gia = 150 * (1 + loai(c.dex).doHiem()) + 15 * c.cap + 60 * c.sao();
        return (c.shiny ? gia * 3 : gia) / 2;
    }

    /** why a creature can't be posted, or "" */
    private String khongDang(NhanVat n, Con c) {
        Kho h = kho(n);
        return c == null ? "Không thấy Pokémon này trong Hộp PC."
                : h.theo == c.id ? "Pokémon đang đi theo bạn: chọn Thôi theo trước."
                : c.khoaDoi ? "Pokémon vừa nhận qua trao đổi chưa bán được."
                : c.muaCho() ? "Pokémon mua ở chợ 72 giờ sau mới bán lại được."
                : soDang(n) >= CHO_TOI_DA ? "Đã đăng tối đa " + CHO_TOI_DA + " tin."
                : giaoDich(n) != null ? "Đang trao đổi Pokémon." : "";
    }

    private Goi ketQuaCho(boolean duoc, String chu) throws IOException {
        Goi g = goi(-121, 7);
        g.writeByte(2);
        g.writeByte(duoc ? 1 : 0);
        g.writeUTF(chu);
        return g;
    }

    /** -121/7: 0 list, 1 price band, 2 post, 3 buy, 4 take back */
    private void cho(KetNoi k, DataInputStream d) throws IOException {
        NhanVat n = k.nv;
        Kho h = kho(n);
        int hd = d.readUnsignedByte();
        if (hd == 0) {
            k.gui(dsCho(n, d.readUnsignedByte()));
            return;
        }
        if (hd == 1) {
            int id = d.readInt();
            Con c = h.con(id);
            Goi g = goi(-121, 7);
            g.writeByte(1);
            g.writeInt(id);
            g.writeUTF(c == null ? "" : loai(c.dex).ten);
            g.writeShort(c == null ? 0 : c.dex);
            g.writeByte(c == null ? 0 : c.cap);
            g.writeByte(c != null && c.shiny ? 1 : 0);
            g.writeByte(c == null ? 0 : c.sao());
            g.writeInt(c == null ? 0 : san(c));
            g.writeInt(c == null ? 0 : san(c) * 6);
            g.writeByte(CHO_PHI);
            g.writeByte(CHO_THUE);
            g.writeUTF(khongDang(n, c));
            k.gui(g);
            return;
        }
        String loi;
        int tab = 1;
        if (hd == 2) {
            Con c = h.con(d.readInt());
            int gia = d.readInt();
            int phi = Math.max(1, gia * CHO_PHI / 100);
            loi = khongDang(n, c);
            if (loi.length() == 0 && (gia < san(c) || gia > san(c) * 6)) {
                loi = "Giá ngoài khung " + san(c) + " - " + san(c) * 6 + " xu.";
            } else if (loi.length() == 0 && n.xu < phi) {
                loi = "Không đủ " + phi + " xu phí đăng.";
            } else if (loi.length() == 0) {
                h.con.removeElement(c);
                n.xu -= phi;
                dangTin(n, c, gia);
            }
        } else {
            TinCho t = tin(d.readLong());
            if (hd == 3) {
                tab = 0;
                loi = t == null ? "Tin này không còn." : t.ban == n ? "Đây là tin của bạn."
                        : n.xu < t.gia ? "Không đủ " + t.gia + " xu."
                        : h.muaNgay >= CHO_MUA_TOI_DA ? "Hôm nay đã mua đủ " + CHO_MUA_TOI_DA + " lần."
                        : h.con.size() >= SUC_CHUA ? "Hộp PC đã đầy." : "";
                if (loi.length() == 0) {
                    cho.removeElement(t);
                    n.xu -= t.gia;
                    t.ban.xu += t.gia - (long) t.gia * CHO_THUE / 100;
                    h.muaNgay++;
                    t.con.muaLuc = System.currentTimeMillis();
                    h.con.addElement(t.con);
                    h.co(t.con.dex, t.con.shiny ? 13 : 5);
                    KetNoi ban = may.ketNoi(t.ban);
                    if (ban != null) {
                        ban.gui(ban.trangThai());
                    }
                }
            } else {
                loi = t == null || t.ban != n ? "Tin này không còn." : "";
                if (loi.length() == 0) {
                    cho.removeElement(t);
                    h.con.addElement(t.con);
                }
            }
        }
        k.gui(ketQuaCho(loi.length() == 0, loi.length() == 0 ? "Xong." : loi));
        if (loi.length() > 0) {
            k.thongBao(loi);
        }
        k.gui(dsCho(n, tab));
        k.gui(hop(n));
        k.gui(k.trangThai());
    }
}
