package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import stub.MayChuGia.Goi;
import stub.MayChuGia.NhanVat;

/**
 * The arena (-109, game.pokemon.DauTruong's layouts): each character's line-ups from its box, opponents (other
 * characters' defence line-ups and trainers of the stand-in's own), matches resolved turn by turn from the moves
 * chosen and the creatures' stats at the normalised level 50, the history with replays and the weekly table.
 */
final class DauTruong {

    static final int LENH = -109;
    static final int C_MO = 0, C_LUU_DOI = 1, C_TIM = 2, C_THACH = 3, C_HANH_DONG = 4, C_TU_DONG = 5, C_DAU_HANG = 6,
            C_BO_QUA = 7, C_XEM_LAI = 8, C_BANG_TUAN = 9;
    static final int S_TRANG_THAI = 0, S_DOI_THU = 1, S_BAT_DAU = 2, S_LUOT = 3, S_KET_QUA = 4, S_GHI_CHU = 5,
            S_BANG_TUAN = 6;
    static final int CO_CHI_MANG = 1, CO_SIEU = 2, CO_YEU = 4, CO_MIEN = 8;
    static final int GIAY_LUOT = 20, LUOT_TOI_DA = 30, LUOT_NGAY = 10, LAM_MOI = 3, CAP_TOC2 = 1, CAP_TOC3 = 10,
            DIEM_DAU = 1000, LICH_SU = 5;
    static final long NGAY = 24 * 3600000L;
    static final String[] TEN_BAC = {"Đồng", "Bạc", "Vàng", "Kim cương"};
    static final String[] TEN_SAN = {"Đồng cỏ", "Sa mạc", "Bờ biển", "Núi lửa", "Tuyết sơn", "Hang đá", "Thành phố",
            "Rừng đêm"};
    /** the stand-in's own trainers: name, points, three species */
    static final Object[][] HUAN_LUYEN = {{"Lam", Integer.valueOf(1040), new int[] {25, 7, 1}},
            {"Hồng", Integer.valueOf(980), new int[] {4, 16, 133}}, {"Tím", Integer.valueOf(1110), new int[] {94, 12, 18}}};
    /** attacking move by type (KieuO.TEN_HE), special (1) or physical (0) */
    static final String[] TEN_CHIEU = {"Cào", "Tàn lửa", "Súng nước", "Tia điện", "Lá sắc", null, null, "Axit",
            null, "Cánh cắt", "Niệm lực", "Cắn bọ", null, "Bóng đêm"};
    static final int[] LOAI_CHIEU = {0, 1, 1, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1};
    /** attacking type, defending type: twice as strong; the other way round half as strong */
    static final int[][] MANH = {{1, 4}, {1, 11}, {2, 1}, {4, 2}, {3, 2}, {3, 9}, {9, 4}, {9, 11}, {10, 7}, {13, 10},
            {13, 13}, {11, 10}, {11, 4}, {7, 4}};

    static final class Chieu {
        String ten;
        int he, loai, uyLuc, ppMax, vai;
    }

    static final class SuKien {
        String chu;
        int kieu, ben, so, he, loai, co;
    }

    /** a character's (or own trainer's) arena record */
    static final class Ho {
        NhanVat nv;
        String ten;
        int id;
        int[] cong = {}, thu = {};
        SinhVat.Con[] rieng;
        int diem = DIEM_DAU, thang, thua, chuoi, luotCon, lamMoi;
        long ngay = -1, tuan = -1;
        int tuanDiem, tuanThang, tuanTran;
        /** Tran, newest first */
        final Vector lichSu = new Vector();
    }

    static final class Tran {
        int id, san, luot, toc = 1;
        final Ho[] ho = new Ho[2];
        final SinhVat.Con[][] con = new SinhVat.Con[2][];
        final int[][][] chiSo = new int[2][3][];
        final int[][] hp = new int[2][3];
        final int[][][] pp = new int[2][3][4], hoi = new int[2][3][4];
        final int[] dangRa = new int[2];
        boolean xong, tuDong, thang;
        int doi0, doi1;
        KetNoi k;
        TimerTask hen;
        /** per side seen from: the replay's start, turns, result; and the pause before each turn */
        final Goi[] mo = new Goi[2], kq = new Goi[2];
        final Vector[] ghi = {new Vector(), new Vector()};
        final Vector cho = new Vector();
    }

    /** a replay being played to one connection */
    static final class Xem {
        Tran t;
        int ben, vt;
        TimerTask hen;
    }

    final MayChuGia may;
    final Hashtable ho = new Hashtable();
    final Vector rieng = new Vector();
    final Hashtable tran = new Hashtable(), xem = new Hashtable();
    private final Timer hen = new Timer("dau-truong", true);
    private int tranCuoi;
    /** -DhopDau=16,19,10: an empty box gets these species at level 10 when the arena is opened, so a script can line up */
    final String hopDau = System.getProperty("hopDau");

    DauTruong(MayChuGia may) {
        this.may = may;
        for (int i = 0; i < HUAN_LUYEN.length; i++) {
            Ho h = new Ho();
            h.id = -1 - i;
            h.ten = (String) HUAN_LUYEN[i][0];
            h.diem = ((Integer) HUAN_LUYEN[i][1]).intValue();
            int[] dex = (int[]) HUAN_LUYEN[i][2];
            h.rieng = new SinhVat.Con[3];
            for (int j = 0; j < 3; j++) {
                h.rieng[j] = may.sinhVat.conMoi(dex[j], 12);
            }
            rieng.addElement(h);
        }
    }

    synchronized boolean xuLy(KetNoi k, byte lenh, DataInputStream d) throws IOException {
        if (lenh != LENH || k.nv == null) {
            return false;
        }
        Ho h = ho(k.nv);
        Tran t = (Tran) tran.get(k);
        switch (d.readByte()) {
            case C_MO:
                ngungXem(k);
                mo(k);
                break;
            case C_LUU_DOI:
                luuDoi(k, h, d);
                break;
            case C_TIM:
                k.gui(doiThu(h, d.readByte() == 1));
                break;
            case C_THACH:
                thach(k, h, d.readInt(), d.readByte() == 0);
                break;
            case C_HANH_DONG:
                if (t != null && !t.xong && t.id == d.readInt()) {
                    int hanh = d.readByte();
                    luot(t, new int[] {hanh, d.readByte()});
                }
                break;
            case C_TU_DONG: {
                int id = d.readInt(), a = d.readByte();
                int toc = d.available() > 0 ? Math.max(1, Math.min(3, d.readByte())) : 0;
                Xem x = (Xem) xem.get(k);
                Tran v = t != null && !t.xong && t.id == id ? t : x != null && x.t.id == id ? x.t : null;
                if (v != null && toc > 0) {
                    v.toc = toc;
                } else if (v == t && v != null && a != 0 && !t.tuDong) {
                    t.tuDong = true;
                    hen(t, 600);
                }
                break;
            }
            case C_DAU_HANG:
                if (t != null && !t.xong && t.id == d.readInt()) {
                    if (t.hen != null) {
                        t.hen.cancel();
                    }
                    ket(t, false, t.ho[0].ten + " đã đầu hàng.");
                }
                break;
            case C_BO_QUA:
                boQua(k, t, d.readInt());
                break;
            case C_XEM_LAI:
                xemLai(k, h, d.readInt());
                break;
            case C_BANG_TUAN:
                k.gui(bangTuan(h));
                break;
        }
        return true;
    }

    /** the events menu's "Đấu trường Bảo Bối" (TheGioi), or a client's C_MO: the status with the open flag */
    synchronized void mo(KetNoi k) throws IOException {
        Ho h = ho(k.nv);
        SinhVat.Kho kho = may.sinhVat.kho(k.nv);
        if (hopDau != null && kho.con.size() == 0) {
            String[] dex = hopDau.split(",");
            for (int i = 0; i < dex.length; i++) {
                kho.con.addElement(may.sinhVat.conMoi(Integer.parseInt(dex[i].trim()), 10));
            }
        }
        k.gui(trangThai(h, true, ""));
    }

    Ho ho(NhanVat n) {
        Ho h = (Ho) ho.get(n);
        if (h == null) {
            h = new Ho();
            h.nv = n;
            h.ten = n.ten;
            h.id = n.iddb;
            ho.put(n, h);
        }
        long ngay = (System.currentTimeMillis() - 4 * 3600000L) / NGAY;
        if (h.ngay != ngay) {
            h.ngay = ngay;
            h.luotCon = LUOT_NGAY;
            h.lamMoi = LAM_MOI;
        }
        tuanMoi(h);
        return h;
    }

    /** weeks start on Monday at 4 o'clock (day 0 of the epoch was a Thursday) */
    static long tuan() {
        return ((System.currentTimeMillis() - 4 * 3600000L) / NGAY + 3) / 7;
    }

    static void tuanMoi(Ho h) {
        if (h.tuan != tuan()) {
            h.tuan = tuan();
            h.tuanDiem = h.tuanThang = h.tuanTran = 0;
        }
    }

    static int bac(int diem) {
        return diem < 1100 ? 0 : diem < 1300 ? 1 : diem < 1500 ? 2 : 3;
    }

    /** the line-up's creatures, or null when one has left the box or it is not complete */
    SinhVat.Con[] doi(Ho h, int[] ids) {
        if (h.rieng != null) {
            return h.rieng;
        }
        if (ids.length != 3) {
            return null;
        }
        SinhVat.Con[] c = new SinhVat.Con[3];
        for (int i = 0; i < 3; i++) {
            c[i] = may.sinhVat.kho(h.nv).con(ids[i]);
            if (c[i] == null) {
                return null;
            }
        }
        return c;
    }

    /** the defence line-up, or the attack one when none is saved */
    SinhVat.Con[] doiThu(Ho h) {
        SinhVat.Con[] c = doi(h, h.thu);
        return c != null ? c : doi(h, h.cong);
    }

    static int suc(SinhVat.Con[] c) {
        int s = 0;
        for (int i = 0; c != null && i < c.length; i++) {
            s += c[i].sucManh();
        }
        return s;
    }

    int hang(Ho h) {
        if (h.thang + h.thua == 0) {
            return 0;
        }
        int r = 1;
        Vector ds = tatCa();
        for (int i = 0; i < ds.size(); i++) {
            Ho o = (Ho) ds.elementAt(i);
            if (o.thang + o.thua > 0 && o.diem > h.diem) {
                r++;
            }
        }
        return r;
    }

    /** every record: the characters' and the own trainers' */
    private Vector tatCa() {
        Vector ds = new Vector(ho.values());
        ds.addAll(rieng);
        return ds;
    }

    private Goi goi(int loai) throws IOException {
        Goi g = new Goi(LENH);
        g.writeByte(loai);
        return g;
    }

    private static void ids(Goi g, int[] a) throws IOException {
        g.writeByte(a.length);
        for (int i = 0; i < a.length; i++) {
            g.writeInt(a[i]);
        }
    }

    Goi trangThai(Ho h, boolean mo, String ghiChu) throws IOException {
        Goi g = goi(S_TRANG_THAI);
        g.writeByte(mo ? 1 : 0);
        g.writeShort(1);
        g.writeShort((int) (7 - ((System.currentTimeMillis() - 4 * 3600000L) / NGAY + 3) % 7));
        g.writeShort(h.diem);
        g.writeByte(bac(h.diem));
        g.writeUTF(TEN_BAC[bac(h.diem)]);
        g.writeInt(hang(h));
        g.writeShort(h.thang);
        g.writeShort(h.thua);
        g.writeByte(h.luotCon);
        g.writeByte(LUOT_NGAY);
        g.writeShort(0);
        g.writeShort(0);
        g.writeByte(h.lamMoi);
        g.writeByte(GIAY_LUOT);
        ids(g, h.cong);
        ids(g, h.thu);
        g.writeInt(suc(doi(h, h.cong)));
        g.writeInt(suc(doi(h, h.thu)));
        Vector con = may.sinhVat.kho(h.nv).con;
        g.writeShort(con.size());
        for (int i = 0; i < con.size(); i++) {
            SinhVat.Con c = (SinhVat.Con) con.elementAt(i);
            SinhVat.Loai l = SinhVat.loai(c.dex);
            g.writeInt(c.id);
            c.ghi(g);
            g.writeByte(l.he1);
            g.writeByte(l.he2);
            g.writeByte(l.bac >= 6 ? 1 : 0);
            g.writeUTF(l.ten);
        }
        g.writeUTF(ghiChu);
        g.writeShort(h.chuoi);
        int n = Math.min(LICH_SU, h.lichSu.size());
        g.writeByte(n);
        for (int i = 0; i < n; i++) {
            Tran t = (Tran) h.lichSu.elementAt(i);
            int ben = t.ho[0] == h ? 0 : 1;
            g.writeInt(t.id);
            g.writeUTF(t.ho[1 - ben].ten);
            g.writeByte(t.thang == (ben == 0) ? 1 : 0);
            g.writeShort(ben == 0 ? t.doi0 : t.doi1);
        }
        return g;
    }

    private Goi ghiChu(String chu) throws IOException {
        Goi g = goi(S_GHI_CHU);
        g.writeUTF(chu);
        return g;
    }

    /** 1: three creatures of the box, of three species, none legendary */
    private void luuDoi(KetNoi k, Ho h, DataInputStream d) throws IOException {
        int loai = d.readByte();
        int[] ids = new int[Math.max(0, d.readByte())];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = d.readInt();
        }
        SinhVat.Con[] c = doi(h, ids);
        String loi = c == null ? "Đội phải có 3 Pokémon trong Hộp PC." : null;
        for (int i = 0; loi == null && i < 3; i++) {
            if (SinhVat.loai(c[i].dex).bac >= 6) {
                loi = "Pokémon Huyền thoại không vào Đấu trường được.";
            }
            for (int j = 0; j < i; j++) {
                if (c[i].dex == c[j].dex) {
                    loi = "Không được xếp hai Pokémon cùng loài.";
                }
            }
        }
        if (loi != null) {
            k.gui(ghiChu(loi));
            return;
        }
        if (loai == 0) {
            h.cong = ids;
        } else {
            h.thu = ids;
        }
        k.gui(trangThai(h, false, loai == 0 ? "Đã lưu đội tấn công." : "Đã lưu đội phòng thủ."));
    }

    /** the characters and own trainers with a line-up, nearest in points first; random order for a refresh */
    private Goi doiThu(Ho h, boolean ngauNhien) throws IOException {
        Vector ds = tatCa();
        for (int i = ds.size() - 1; i >= 0; i--) {
            Ho o = (Ho) ds.elementAt(i);
            if (o == h || doiThu(o) == null) {
                ds.removeElementAt(i);
            }
        }
        String ghi = "";
        if (ngauNhien && h.lamMoi > 0) {
            h.lamMoi--;
            java.util.Collections.shuffle(ds, may.ngauNhien);
        } else {
            if (ngauNhien) {
                ghi = "Hết lượt làm mới hôm nay.";
            }
            ds.sort((x, y) -> Math.abs(((Ho) x).diem - h.diem) - Math.abs(((Ho) y).diem - h.diem));
        }
        int n = Math.min(3, ds.size());
        Goi g = goi(S_DOI_THU);
        g.writeByte(n);
        for (int i = 0; i < n; i++) {
            Ho o = (Ho) ds.elementAt(i);
            SinhVat.Con[] c = doiThu(o);
            int gap = 0;
            for (int j = 0; j < h.lichSu.size(); j++) {
                Tran t = (Tran) h.lichSu.elementAt(j);
                gap += t.ho[0] == o || t.ho[1] == o ? 1 : 0;
            }
            g.writeInt(o.id);
            g.writeUTF(o.ten);
            g.writeShort(o.diem);
            g.writeByte(bac(o.diem));
            g.writeInt(suc(c));
            g.writeByte(gap);
            for (int j = 0; j < 3; j++) {
                g.writeShort(c[j].dex);
                g.writeByte(c[j].shiny ? 1 : 0);
                g.writeByte(c[j].sao());
            }
        }
        g.writeByte(h.lamMoi);
        g.writeUTF(ghi);
        return g;
    }

    private Ho timHo(int id) {
        Vector ds = tatCa();
        for (int i = 0; i < ds.size(); i++) {
            if (((Ho) ds.elementAt(i)).id == id) {
                return (Ho) ds.elementAt(i);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the match

    /** hp, attack, defence, special attack, special defence, speed at level 50: rank, IVs, the nature's stat +10% */
    static int[] chiSo(SinhVat.Con c) {
        int goc = 45 + SinhVat.loai(c.dex).bac * 12;
        int[] s = new int[6];
        for (int i = 0; i < 6; i++) {
            s[i] = goc + c.iv[i] / 2 + (i == 0 ? 60 : 5);
        }
        s[1 + c.tinhCach] = s[1 + c.tinhCach] * 11 / 10;
        return s;
    }

    /** 0 Húc, 1 of the first type, 2 of the second type (or Đòn mạnh), 3 Hồi sức (heals, then rests 3 turns) */
    static Chieu[] chieu(SinhVat.Con c) {
        SinhVat.Loai l = SinhVat.loai(c.dex);
        Chieu[] a = new Chieu[4];
        a[0] = chieu("Húc", 0, 0, 40, 35, 0);
        a[1] = chieuHe(l.he1, 20, 1);
        a[2] = l.he2 >= 0 ? chieuHe(l.he2, 15, 2) : chieu("Đòn mạnh", 0, 0, 70, 10, 2);
        a[3] = chieu("Hồi sức", 0, 2, 0, 5, 3);
        return a;
    }

    private static Chieu chieuHe(int he, int pp, int vai) {
        boolean co = he < TEN_CHIEU.length && TEN_CHIEU[he] != null;
        return chieu(co ? TEN_CHIEU[he] : "Đòn " + he, he, co ? LOAI_CHIEU[he] : 0, 60, pp, vai);
    }

    private static Chieu chieu(String ten, int he, int loai, int uyLuc, int pp, int vai) {
        Chieu c = new Chieu();
        c.ten = ten;
        c.he = he;
        c.loai = loai;
        c.uyLuc = uyLuc;
        c.ppMax = pp;
        c.vai = vai;
        return c;
    }

    /** percent: 200, 100, 50, or 0 for normal against ghost and back */
    static int heSo(int tan, int thu) {
        if (thu < 0) {
            return 100;
        }
        if (tan == 0 && thu == 13 || tan == 13 && thu == 0) {
            return 0;
        }
        for (int i = 0; i < MANH.length; i++) {
            if (MANH[i][0] == tan && MANH[i][1] == thu) {
                return 200;
            }
            if (MANH[i][0] == thu && MANH[i][1] == tan) {
                return 50;
            }
        }
        return 100;
    }

    private void thach(KetNoi k, Ho h, int id, boolean tuDong) throws IOException {
        Ho o = timHo(id);
        SinhVat.Con[] a = doi(h, h.cong), b = o == null || o == h ? null : doiThu(o);
        Tran cu = (Tran) tran.get(k);
        if (a == null || b == null || h.luotCon <= 0 || cu != null && !cu.xong) {
            k.gui(ghiChu(a == null ? "Chưa có đội tấn công đủ 3 Pokémon." : h.luotCon <= 0 ? "Hết lượt đấu hôm nay."
                    : "Đối thủ này không còn trong Đấu trường."));
            return;
        }
        ngungXem(k);
        h.luotCon--;
        Tran t = new Tran();
        t.id = ++tranCuoi;
        t.san = may.ngauNhien.nextInt(TEN_SAN.length);
        t.ho[0] = h;
        t.ho[1] = o;
        t.con[0] = a;
        t.con[1] = b;
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 3; i++) {
                t.chiSo[s][i] = chiSo(t.con[s][i]);
                t.hp[s][i] = t.chiSo[s][i][0];
                Chieu[] c = chieu(t.con[s][i]);
                for (int j = 0; j < 4; j++) {
                    t.pp[s][i][j] = c[j].ppMax;
                }
            }
        }
        t.tuDong = tuDong;
        t.k = k;
        tran.put(k, t);
        for (int p = 0; p < 2; p++) {
            t.mo[p] = batDau(t, p, true);
        }
        k.gui(batDau(t, 0, false));
        hen(t, t.tuDong ? 4000 : GIAY_LUOT * 1000);
    }

    /** the next turn by itself: auto play, or the player let the time run out */
    private void hen(final Tran t, int ms) {
        if (t.hen != null) {
            t.hen.cancel();
        }
        t.hen = new TimerTask() {
            public void run() {
                synchronized (DauTruong.this) {
                    if (t.hen == this && !t.xong) {
                        luot(t, chon(t, 0));
                    }
                }
            }
        };
        hen.schedule(t.hen, ms);
    }

    private Goi batDau(Tran t, int p, boolean xemLai) throws IOException {
        Goi g = goi(S_BAT_DAU);
        g.writeInt(t.id);
        g.writeUTF(t.ho[1 - p].ten);
        g.writeShort(t.ho[1 - p].diem);
        g.writeByte(GIAY_LUOT);
        g.writeByte(LUOT_TOI_DA);
        g.writeByte(t.san);
        g.writeUTF(TEN_SAN[t.san]);
        g.writeByte(CAP_TOC2);
        g.writeByte(CAP_TOC3);
        g.writeByte(xemLai ? 1 : 0);
        for (int b = 0; b < 2; b++) {
            for (int i = 0; i < 3; i++) {
                SinhVat.Con c = t.con[b ^ p][i];
                SinhVat.Loai l = SinhVat.loai(c.dex);
                g.writeShort(c.dex);
                g.writeByte(c.shiny ? 1 : 0);
                g.writeUTF(l.ten);
                g.writeByte(l.he1);
                g.writeByte(l.he2);
                g.writeShort(t.chiSo[b ^ p][i][0]);
            }
        }
        for (int i = 0; i < 3; i++) {
            Chieu[] c = chieu(t.con[p][i]);
            for (int j = 0; j < 4; j++) {
                g.writeUTF(c[j].ten);
                g.writeByte(c[j].he);
                g.writeByte(c[j].loai);
                g.writeByte(c[j].uyLuc);
                g.writeByte(c[j].ppMax);
                g.writeByte(c[j].vai);
            }
        }
        khoi(g, t, p, xemLai);
        return g;
    }

    /** hp of both sides, the PP and rests of side p, why each move of its active creature is barred, the deadline */
    private void khoi(Goi g, Tran t, int p, boolean xemLai) throws IOException {
        for (int b = 0; b < 2; b++) {
            g.writeByte(t.dangRa[b ^ p]);
            for (int i = 0; i < 3; i++) {
                g.writeShort(t.hp[b ^ p][i]);
                g.writeByte(0);
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                g.writeByte(t.pp[p][i][j]);
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                g.writeByte(t.hoi[p][i][j]);
            }
        }
        for (int j = 0; j < 4; j++) {
            g.writeByte(lyDo(t, p, j));
        }
        g.writeByte(t.xong ? 1 : 0);
        g.writeByte(t.xong || xemLai || t.tuDong ? 0 : GIAY_LUOT);
        g.writeByte(t.tuDong || xemLai ? 1 : 0);
    }

    /** 0 usable, 1 out of PP, 2 resting */
    static int lyDo(Tran t, int s, int j) {
        int i = t.dangRa[s];
        return t.pp[s][i][j] <= 0 ? 1 : t.hoi[s][i][j] > 0 ? 2 : 0;
    }

    /** the AI: heal when low, else the move doing most damage */
    int[] chon(Tran t, int s) {
        int i = t.dangRa[s];
        int[] c = t.chiSo[s][i];
        if (t.hp[s][i] * 100 < c[0] * 35 && lyDo(t, s, 3) == 0) {
            return new int[] {0, 3};
        }
        int tot = 0, chon = 0;
        SinhVat.Loai dich = SinhVat.loai(t.con[1 - s][t.dangRa[1 - s]].dex);
        Chieu[] ch = chieu(t.con[s][i]);
        for (int j = 0; j < 3; j++) {
            int v = ch[j].uyLuc * heSo(ch[j].he, dich.he1) * heSo(ch[j].he, dich.he2);
            if (lyDo(t, s, j) == 0 && v > tot) {
                tot = v;
                chon = j;
            }
        }
        return new int[] {0, chon};
    }

    /** one turn: switches first, then the moves by speed, then fainted creatures replaced; the turn is recorded */
    void luot(Tran t, int[] hd0) {
        if (t.hen != null) {
            t.hen.cancel();
            t.hen = null;
        }
        int[][] hd = {hd0, chon(t, 1)};
        Vector ev = new Vector();
        t.luot++;
        for (int s = 0; s < 2; s++) {
            int o = hd[s][1];
            if (hd[s][0] == 1 && o >= 0 && o < 3 && o != t.dangRa[s] && t.hp[s][o] > 0) {
                ev(ev, ten(t, s) + " quay về.", 0, s, 0, 0, 0, 0);
                t.dangRa[s] = o;
                ev(ev, "Ra sân, " + ten(t, s) + "!", 1, s, o, 0, 0, 2);
            }
        }
        int dau = t.chiSo[0][t.dangRa[0]][5] >= t.chiSo[1][t.dangRa[1]][5] ? 0 : 1;
        for (int n = 0; n < 2; n++) {
            int s = n == 0 ? dau : 1 - dau;
            if (hd[s][0] == 0 && t.hp[s][t.dangRa[s]] > 0 && t.hp[1 - s][t.dangRa[1 - s]] > 0) {
                danh(t, s, hd[s][1], ev);
            }
        }
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++) {
                    t.hoi[s][i][j] = Math.max(0, t.hoi[s][i][j] - 1);
                }
            }
        }
        for (int s = 0; s < 2 && !t.xong; s++) {
            if (t.hp[s][t.dangRa[s]] <= 0) {
                int o = conSong(t, s);
                if (o < 0) {
                    t.xong = true;
                    t.thang = s == 1;
                } else {
                    t.dangRa[s] = o;
                    ev(ev, "Ra sân, " + ten(t, s) + "!", 1, s, o, 0, 0, 2);
                }
            }
        }
        if (!t.xong && t.luot >= LUOT_TOI_DA) {
            t.xong = true;
            t.thang = phanTram(t, 0) >= phanTram(t, 1);
        }
        try {
            for (int p = 0; p < 2; p++) {
                t.ghi[p].addElement(luotGoi(t, ev, p, true));
            }
            t.k.gui(luotGoi(t, ev, 0, false));
            t.cho.addElement(Integer.valueOf(900 * ev.size() + 500));
            if (t.xong) {
                ket(t, t.thang, conSong(t, t.thang ? 1 : 0) >= 0 ? "Hết " + LUOT_TOI_DA + " lượt: xét máu còn lại."
                        : t.thang ? "Đội của " + t.ho[1].ten + " đã gục hết." : "Đội của bạn đã gục hết.");
            } else {
                hen(t, t.tuDong ? (900 * ev.size() + 500) / t.toc : GIAY_LUOT * 1000);
            }
        } catch (IOException e) {
        }
    }

    /** a turn seen from side p: the events with their sides turned, then the state */
    private Goi luotGoi(Tran t, Vector ev, int p, boolean xemLai) throws IOException {
        Goi g = goi(S_LUOT);
        g.writeInt(t.id);
        g.writeShort(t.luot);
        g.writeByte(ev.size());
        for (int i = 0; i < ev.size(); i++) {
            SuKien e = (SuKien) ev.elementAt(i);
            g.writeUTF(e.chu);
            g.writeByte(e.kieu);
            g.writeByte(e.ben ^ p);
            g.writeShort(e.so);
            g.writeByte(e.he);
            g.writeByte(e.loai);
            g.writeByte(e.co);
            g.writeUTF("");
        }
        khoi(g, t, p, xemLai);
        return g;
    }

    private static String ten(Tran t, int s) {
        return SinhVat.loai(t.con[s][t.dangRa[s]].dex).ten;
    }

    private static int conSong(Tran t, int s) {
        for (int i = 0; i < 3; i++) {
            if (t.hp[s][i] > 0) {
                return i;
            }
        }
        return -1;
    }

    private static int phanTram(Tran t, int s) {
        int c = 0, m = 0;
        for (int i = 0; i < 3; i++) {
            c += Math.max(0, t.hp[s][i]);
            m += t.chiSo[s][i][0];
        }
        return c * 100 / m;
    }

    private static void ev(Vector ev, String chu, int kieu, int ben, int so, int he, int loai, int co) {
        SuKien e = new SuKien();
        e.chu = chu;
        e.kieu = kieu;
        e.ben = ben;
        e.so = so;
        e.he = he;
        e.loai = loai;
        e.co = co;
        ev.addElement(e);
    }

    /** a move: a barred one falls back to the first usable, or to Húc without PP */
    private void danh(Tran t, int s, int j, Vector ev) {
        int i = t.dangRa[s], d = 1 - s, di = t.dangRa[d];
        if (j < 0 || j > 3 || lyDo(t, s, j) != 0) {
            j = 0;
            while (j < 4 && lyDo(t, s, j) != 0) {
                j++;
            }
        }
        Chieu c = chieu(t.con[s][i])[j < 4 ? j : 0];
        if (j < 4) {
            t.pp[s][i][j]--;
        }
        String ten = ten(t, s), tenDich = ten(t, d);
        ev(ev, ten + " dùng " + c.ten + "!", 2, s, 0, c.he, c.loai, 0);
        int[] a = t.chiSo[s][i], b = t.chiSo[d][di];
        if (c.loai == 2) {
            int hoi = Math.min(a[0] / 3, a[0] - t.hp[s][i]);
            t.hp[s][i] += hoi;
            t.hoi[s][i][j] = 4;
            ev(ev, ten + " hồi " + hoi + " HP.", 7, s, hoi, 0, 0, 0);
            return;
        }
        if (may.ngauNhien.nextInt(100) >= 90) {
            ev(ev, tenDich + " né được!", 4, d, 0, 0, 0, 0);
            return;
        }
        SinhVat.Loai l = SinhVat.loai(t.con[s][i].dex), ld = SinhVat.loai(t.con[d][di].dex);
        int he = heSo(c.he, ld.he1) * heSo(c.he, ld.he2) / 100;
        if (he == 0) {
            ev(ev, "Không có tác dụng với " + tenDich + ".", 3, d, 0, c.he, c.loai, CO_MIEN);
            return;
        }
        int tan = c.loai == 0 ? a[1] : a[3], thu = c.loai == 0 ? b[2] : b[4];
        int sat = (22 * c.uyLuc * tan / thu) / 50 + 2;
        if (c.he == l.he1 || c.he == l.he2) {
            sat = sat * 3 / 2;
        }
        sat = sat * he / 100;
        boolean chiMang = may.ngauNhien.nextInt(16) == 0;
        if (chiMang) {
            sat = sat * 3 / 2;
        }
        sat = Math.max(1, sat * (85 + may.ngauNhien.nextInt(16)) / 100);
        t.hp[d][di] = Math.max(0, t.hp[d][di] - sat);
        ev(ev, tenDich + " mất " + sat + " HP.", 3, d, sat, c.he, c.loai,
                (chiMang ? CO_CHI_MANG : 0) | (he > 100 ? CO_SIEU : he < 100 ? CO_YEU : 0));
        if (t.hp[d][di] == 0) {
            ev(ev, tenDich + " gục!", 9, d, 0, 0, 0, 0);
        }
    }

    /** the result: points and records of both sides, the history, the result to the challenger */
    private void ket(Tran t, boolean thang, String chu) {
        t.xong = true;
        t.thang = thang;
        Ho a = t.ho[0], b = t.ho[1];
        int truoc = a.diem;
        t.doi0 = thang ? 20 : -Math.min(a.diem, 15);
        t.doi1 = thang ? -Math.min(b.diem, 10) : 10;
        a.diem += t.doi0;
        b.diem += t.doi1;
        for (int s = 0; s < 2; s++) {
            Ho h = t.ho[s];
            boolean th = thang == (s == 0);
            tuanMoi(h);
            h.tuanTran++;
            h.tuanDiem += s == 0 ? t.doi0 : t.doi1;
            if (th) {
                h.thang++;
                h.tuanThang++;
                h.chuoi++;
            } else {
                h.thua++;
                h.chuoi = 0;
            }
            h.lichSu.insertElementAt(t, 0);
            if (h.lichSu.size() > LICH_SU) {
                h.lichSu.removeElementAt(LICH_SU);
            }
        }
        try {
            for (int p = 0; p < 2; p++) {
                Goi g = goi(S_KET_QUA);
                boolean th = thang == (p == 0);
                g.writeInt(t.id);
                g.writeByte(th ? 1 : 0);
                g.writeShort(p == 0 ? truoc : b.diem - t.doi1);
                g.writeShort(p == 0 ? a.diem : b.diem);
                g.writeShort(p == 0 ? t.doi1 : t.doi0);
                g.writeShort(0);
                g.writeShort(100);
                g.writeByte(t.ho[p].luotCon);
                g.writeUTF(p == 0 ? chu : th ? "Đội phòng thủ đã thắng." : "Đội phòng thủ đã thua.");
                t.kq[p] = g;
            }
            t.k.gui(t.kq[0]);
        } catch (IOException e) {
        }
    }

    /** 7: play out the rest now (auto from here), or send the rest of a replay at once */
    private void boQua(KetNoi k, Tran t, int id) {
        Xem x = (Xem) xem.get(k);
        if (x != null && x.t.id == id) {
            while (x.hen != null) {
                tiepXem(k, x);
            }
        } else if (t != null && t.id == id) {
            t.tuDong = true;
            while (!t.xong) {
                luot(t, chon(t, 0));
            }
        }
    }

    // ------------------------------------------------------------------ replays and the week

    private void xemLai(KetNoi k, Ho h, int id) throws IOException {
        for (int i = 0; i < h.lichSu.size(); i++) {
            Tran t = (Tran) h.lichSu.elementAt(i);
            if (t.id == id) {
                ngungXem(k);
                Xem x = new Xem();
                x.t = t;
                x.ben = t.ho[0] == h ? 0 : 1;
                t.toc = 1;
                xem.put(k, x);
                k.gui(t.mo[x.ben]);
                henXem(k, x, 3000);
                return;
            }
        }
        k.gui(ghiChu("Không còn bản ghi trận này."));
    }

    private void henXem(final KetNoi k, final Xem x, int ms) {
        x.hen = new TimerTask() {
            public void run() {
                synchronized (DauTruong.this) {
                    if (x.hen == this) {
                        tiepXem(k, x);
                    }
                }
            }
        };
        hen.schedule(x.hen, ms);
    }

    /** the next recorded turn, or the result after the last */
    private void tiepXem(KetNoi k, Xem x) {
        if (x.vt < x.t.ghi[x.ben].size()) {
            k.gui((Goi) x.t.ghi[x.ben].elementAt(x.vt));
            henXem(k, x, ((Integer) x.t.cho.elementAt(x.vt++)).intValue() / x.t.toc);
        } else {
            k.gui(x.t.kq[x.ben]);
            x.hen = null;
            xem.remove(k);
        }
    }

    private void ngungXem(KetNoi k) {
        Xem x = (Xem) xem.remove(k);
        if (x != null && x.hen != null) {
            x.hen.cancel();
            x.hen = null;
        }
    }

    /** 6: everyone who fought this week by the points won this week, then the asker's own row */
    private Goi bangTuan(Ho h) throws IOException {
        Vector ds = tatCa();
        for (int i = ds.size() - 1; i >= 0; i--) {
            Ho o = (Ho) ds.elementAt(i);
            tuanMoi(o);
            if (o.tuanTran == 0) {
                ds.removeElementAt(i);
            }
        }
        ds.sort((x, y) -> ((Ho) y).tuanDiem - ((Ho) x).tuanDiem);
        int n = Math.min(20, ds.size());
        Goi g = goi(S_BANG_TUAN);
        g.writeByte(n);
        for (int i = 0; i < n; i++) {
            Ho o = (Ho) ds.elementAt(i);
            g.writeShort(i + 1);
            g.writeUTF(o.ten);
            g.writeShort(o.tuanDiem);
            g.writeShort(o.tuanThang);
            g.writeShort(o.tuanTran);
        }
        g.writeShort(ds.indexOf(h) + 1);
        g.writeUTF(h.ten);
        g.writeShort(h.tuanDiem);
        g.writeShort(h.tuanThang);
        g.writeShort(h.tuanTran);
        return g;
    }
}
