package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * A plain stand-in for the game's server, for running and testing the client; it is not the
 * game's server. It listens on 127.0.0.1, speaks the client's transport (network.Session_ME) and
 * keeps accounts, characters and the world in memory. Messages are the ones the client reads,
 * in the layouts written in game.networklogic.MessageHandler and in the modules' readers.
 *
 * In a test: {@code MayChuGia m = new MayChuGia(0); m.batDau();} then point the app property
 * HTBB-May-Chu at {@code "127.0.0.1:" + m.cong()}; {@code m.dung()} stops it. Alone:
 * {@code java stub.MayChuGia [port]}.
 */
public class MayChuGia implements Runnable {

    /** species of the five starters, by starter 0..4 */
    static final short[] DEX_KHOI_DAU = {4, 1, 133, 7, 172};

    final ServerSocket nghe;
    final Random ngauNhien = new Random();
    final Hashtable taiKhoan = new Hashtable();
    final Vector ketNoi = new Vector();
    final Hashtable banDo = new Hashtable();
    public final CapNhatGia capNhat = new CapNhatGia();
    final ChienDau chienDau = new ChienDau(this);
    final SinhVat sinhVat = new SinhVat(this);
    final VatPham vatPham = new VatPham(this);
    final TheGioi theGioi = new TheGioi(this);
    final XaHoi xaHoi = new XaHoi(this);
    final DauTruong dauTruong = new DauTruong(this);
    final PhatTrien phatTrien = new PhatTrien(this);
    final CheTao cheTao = new CheTao(this);
    /** the last character made; characters are numbered apart from the monsters (1..), as the items are (ChienDau.doCuoi) */
    int iddbCuoi = 100;
    /** -DcauDo=A+B: the registration question always asks A + B, so a script can answer it */
    final String cauDo = System.getProperty("cauDo");
    /** -DchoVao=MS: the world follows a pick (13) MS later, so a script can see the loading box */
    final int choVao = Integer.getInteger("choVao", 0).intValue();
    /** -DcapDau=N: a new character starts at level N, so a script can reach what needs a level */
    final int capDau = Integer.getInteger("capDau", 1).intValue();
    /** connections still to be closed as soon as they are accepted (ngatKetNoi) */
    private volatile int tuChoi;

    static final class TaiKhoan {
        String ten, matKhau;
        final Vector nhanVat = new Vector();
    }

    static final class NhanVat {
        int iddb;
        String ten;
        byte khoiDau, vung;
        short cap = 1;
        byte dung = 1;
        short ngay;
        short map, x, y;
        int hp = 100, maxhp = 100, mp = 50, maxmp = 50;
        long xu = 1000;
        int luong = 20;
        long exp;
        /** potion counts by potion id: five small HP (1) and five small PP (4) to start */
        final int[] binh = {0, 5, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        /** skill levels, as many as the class has skills (taoNhanVat): the first six learnt */
        byte[] chieu = {1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
        /** quick-slot pages (TrangChieu's layout) and the page in use */
        final long[] trang = new long[3];
        byte trangDang;
    }

    static final class Quai {
        short id, loai, x, y, dex;
        String ten;
        int hp, maxhp;
        byte cap;
    }

    static final class BanDo {
        short id, xVao, yVao;
        byte[] duLieu;
        final Vector quai = new Vector();
    }

    /** port 0 = any free port */
    public MayChuGia(int port) throws IOException {
        nghe = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        BanDo b = new BanDo();
        b.duLieu = banDoTron(30, 20);
        b.xVao = 160;
        b.yVao = 120;
        b.quai.addElement(quai(1, 0, "Chim Nhỏ", 16, 80, 72));
        b.quai.addElement(quai(2, 1, "Chuột Tím", 19, 240, 88));
        b.quai.addElement(quai(3, 2, "Sâu Xanh", 10, 200, 184));
        banDo.put(Integer.valueOf(b.id), b);
    }

    private static Quai quai(int id, int loai, String ten, int dex, int x, int y) {
        Quai q = new Quai();
        q.id = (short) id;
        q.loai = (short) loai;
        q.ten = ten;
        q.dex = (short) dex;
        q.x = (short) x;
        q.y = (short) y;
        q.hp = q.maxhp = 40;
        q.cap = 2;
        return q;
    }

    /**
     * Tilemap.loadMap's layout, tiles of /tile/0.png: grass (0) in a wall (5), a path (2) across
     * through the entry point, a pond (8) in the lower right, no tops or trees, the exits of
     * TheGioi.LOI_RA where the path meets the wall; NPC types 0..3 of /npc.sh.
     */
    private static byte[] banDoTron(int w, int h) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(w);
        b.write(h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean tuong = (x == 0 || y == 0 || x == w - 1 || y == h - 1) && !TheGioi.laLoiRa(0, x, y);
                boolean ho = x >= w - 9 && x < w - 4 && y >= h - 8 && y < h - 4;
                b.write(tuong ? 5 : ho ? 8 : x == 10 || y == 7 ? 2 : 0);
            }
        }
        b.write(0xFF); // top tile blocks
        b.write(0xFF); // single top tiles
        b.write(0xFF); // trees
        b.write(0);    // not an offline map
        TheGioi.loiRa(b, 0);
        byte[] npc = {0, 8, 5, 1, 13, 5, 2, 6, 10, 3, 14, 10}; // type, tile x, tile y
        b.write(npc.length / 3);
        b.write(npc, 0, npc.length);
        return b.toByteArray();
    }

    public int cong() {
        return nghe.getLocalPort();
    }

    public void batDau() {
        Thread t = new Thread(this, "may-chu-gia");
        t.setDaemon(true);
        t.start();
    }

    public void run() {
        try {
            while (true) {
                Socket s = nghe.accept();
                s.setTcpNoDelay(true);
                if (tuChoi > 0) {
                    tuChoi--;
                    s.close();
                    continue;
                }
                KetNoi k = new KetNoi(this, s);
                ketNoi.addElement(k);
                Thread t = new Thread(k, "may-chu-gia-" + s.getPort());
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed by dung()
        }
    }

    public void dung() {
        try {
            nghe.close();
        } catch (IOException e) {
        }
        capNhat.dung();
        ngatKetNoi(0);
    }

    /** Drops every client connection, as a lost link does, and closes the next {@code tuChoi} at once. */
    public void ngatKetNoi(int tuChoi) {
        this.tuChoi = tuChoi;
        // a copy: a closed connection's own thread takes it off the list at the same time
        Object[] ds = ketNoi.toArray();
        for (int i = 0; i < ds.length; i++) {
            ((KetNoi) ds[i]).dong();
        }
    }

    /** false when the name is taken */
    public synchronized boolean dangKy(String ten, String matKhau) {
        if (taiKhoan.get(ten) != null) {
            return false;
        }
        TaiKhoan t = new TaiKhoan();
        t.ten = ten;
        t.matKhau = matKhau;
        taiKhoan.put(ten, t);
        return true;
    }

    synchronized TaiKhoan dangNhap(String ten, String matKhau) {
        TaiKhoan t = (TaiKhoan) taiKhoan.get(ten);
        return t != null && t.matKhau.equals(matKhau) ? t : null;
    }

    /** null when the name is taken */
    synchronized NhanVat taoNhanVat(TaiKhoan t, String ten, byte khoiDau, byte vung) {
        for (Enumeration e = taiKhoan.elements(); e.hasMoreElements();) {
            Vector ds = ((TaiKhoan) e.nextElement()).nhanVat;
            for (int i = 0; i < ds.size(); i++) {
                if (((NhanVat) ds.elementAt(i)).ten.equalsIgnoreCase(ten)) {
                    return null;
                }
            }
        }
        BanDo b = (BanDo) banDo.get(Integer.valueOf(0));
        NhanVat n = new NhanVat();
        n.iddb = ++iddbCuoi;
        n.ten = ten;
        n.khoiDau = khoiDau;
        n.cap = (short) capDau;
        n.exp = ChienDau.tongExp(capDau);
        n.vung = vung;
        n.chieu = java.util.Arrays.copyOf(n.chieu, game.pokemon.PokeChieu.TEN[khoiDau].length);
        n.x = b.xVao;
        n.y = b.yVao;
        t.nhanVat.addElement(n);
        return n;
    }

    /** the connection a character plays on, or null */
    KetNoi ketNoi(NhanVat n) {
        for (int i = 0; i < ketNoi.size(); i++) {
            KetNoi k = (KetNoi) ketNoi.elementAt(i);
            if (k.nv == n) {
                return k;
            }
        }
        return null;
    }

    /** sends to a character when it is connected */
    void gui(NhanVat n, Goi g) {
        KetNoi k = ketNoi(n);
        if (k != null) {
            k.gui(g);
        }
    }

    /** players in game on a map, except one */
    synchronized Vector cungBanDo(short map, KetNoi tru) {
        Vector ds = new Vector();
        for (int i = 0; i < ketNoi.size(); i++) {
            KetNoi k = (KetNoi) ketNoi.elementAt(i);
            if (k != tru && k.nv != null && k.nv.map == map) {
                ds.addElement(k);
            }
        }
        return ds;
    }

    /** message builder */
    static final class Goi extends DataOutputStream {
        final int lenh;

        Goi(int lenh) {
            super(new ByteArrayOutputStream());
            this.lenh = lenh;
        }

        byte[] du() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    public static void main(String[] a) throws IOException {
        MayChuGia m = new MayChuGia(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println("127.0.0.1:" + m.cong());
        m.run();
    }
}
