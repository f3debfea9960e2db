package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import stub.MayChuGia.Goi;
import stub.MayChuGia.NhanVat;
import stub.VatPham.Chong;
import stub.VatPham.Mon;
import stub.VatPham.Tui;

/**
 * The stand-in's smithy and games, reached through the shopkeeper's menu entry "Chế tác" (-30):
 * crafting from tier rates with an epic pity (-120/0, 1), gem sockets by element and level (-120/3..7),
 * forging: strikes to +1..+15 from rates with pity and milestones (-69), a new line, a lock and
 * grinding into powder (-68), the rate of the next strike on an item's card (-120/1 after 21); the
 * old imbue / socket window (-34, 75, 76, 77, -35) and its gem merge (-36); the lucky draw (87), lottery numbers (-63),
 * the antiques book (-58) and the seed store (-66). Fees come from the character's xu, materials
 * from its bag (VatPham); gems, item lines, pity and tickets are kept here, per character, under
 * the server's lock.
 */
final class CheTao {

    static final byte MENU = 11;
    static final String[] MUC = {"Chế tạo", "Khảm ngọc", "Cường hoá", "Thêm dòng", "Quay số may mắn", "Vé số",
            "Cổ vật", "Kho giống", "Luyện đồ", "Khảm đồ", "Nghiền bột", "Hợp ngọc"};
    /** materials (VatPham.NGOC ids): upgrade stone, attribute shard, luck stone, imbue potion, powder */
    static final short DA = 0, MANH = 1, MAY_MAN = 5, LKD = 8, BOT = 3;
    /** craft tiers: name, colorName, rate in per mille */
    static final String[] BAC = {"Thường", "Hiếm", "Quý", "Sử thi", "Huyền thoại"};
    static final int[] MAU_BAC = {0, 3, 2, 4, 6}, PHAN_NGHIN = {600, 250, 100, 45, 5};
    static final int SU_THI = 3, NGUONG = 10;
    /** ScreenItemTim's grinding mode in -68 */
    static final int NGHIEN = 5;
    /** gem price by level, removing, polishing */
    static final int GIA_NGOC = 200, GIA_THAO = 100, GIA_MAI = 300;
    static final int GIA_QUAY = 200, GIA_VE = 100, VE_TOI_DA = 5;
    /** the old window (ManLuyen): its kinds and fees */
    static final int LUYEN = 21, KHAM_CU = 25, HOP = 26, GIA_LUYEN = 50, GIA_KHAM_CU = 100, GIA_HOP = 50;
    /** lucky draw prizes: category (6 material, 4 potion), id, count */
    static final int[][] GIAI = {{6, DA, 3}, {4, 1, 5}, {6, LKD, 2}, {4, 4, 5}, {6, MAY_MAN, 1}, {6, BOT, 1}};
    static final String[][] CO_VAT = {
        {"Gốm sứ", "Bình men lam", "Thời Lê, men lam vẽ rồng.", "Tuổi: 400 năm|Giá trị: 5000 xu"},
        {"Gốm sứ", "Đĩa hoa lam", "Đĩa men lam vẽ hoa sen.", "Tuổi: 300 năm|Giá trị: 3000 xu"},
        {"Đồng", "Trống đồng nhỏ", "Mặt trống khắc chim lạc.", "Tuổi: 2000 năm|Giá trị: 9000 xu"},
        {"Ngọc", "Ấn ngọc bích", "Ấn khắc chữ triện.", "Tuổi: 600 năm|Giá trị: 7000 xu"},
    };

    /** what the smithy keeps of a character */
    static final class Lo {
        /** item id -> int[slot][he, cap, mai] (he -1 empty) */
        final Hashtable lo = new Hashtable();
        /** gems off items: {he, cap, mai, count} */
        final Vector ngoc = new Vector();
        /** item id -> int[] lines' stat ids, item id -> strike pity */
        final Hashtable dong = new Hashtable(), pity = new Hashtable();
        final Vector ve = new Vector();
        /** the old window: the item placed (-1 none) and the materials' rIDs */
        final Vector cuNgoc = new Vector();
        short cuMon = -1;
        int chuaSuThi;
    }

    final MayChuGia may;
    private final Hashtable lo = new Hashtable();
    private final Random ngauNhien = new Random(12);

    CheTao(MayChuGia may) {
        this.may = may;
    }

    Lo lo(NhanVat n) {
        Lo l = (Lo) lo.get(n);
        if (l == null) {
            l = new Lo();
            lo.put(n, l);
        }
        return l;
    }

    /** false for a request that is not the smithy's */
    boolean xuLy(KetNoi k, byte lenh, DataInputStream d) throws IOException {
        NhanVat n = k.nv;
        if (n == null) {
            return false;
        }
        synchronized (may) {
            switch (lenh) {
                case -30: {
                    d.mark(4);
                    short npc = d.readShort();
                    byte menu = d.readByte();
                    byte chon = d.readByte();
                    if (npc == VatPham.BAN_HANG && menu == VatPham.MENU_CUA_HANG && chon == VatPham.CUA_HANG.length - 1) {
                        k.gui(TheGioi.menu(npc, MENU, MUC));
                        return true;
                    }
                    if (npc == VatPham.BAN_HANG && menu == MENU) {
                        mo(k, chon);
                        return true;
                    }
                    d.reset();
                    return false;
                }
                case -120:
                    trangBi(k, d.readByte(), d);
                    return true;
                case 21: {
                    // the card of an item: its next strike too; VatPham answers the card
                    d.mark(2);
                    Mon m = mon(n, d.readShort());
                    if (m != null) {
                        k.gui(nangCap(n, m));
                    }
                    d.reset();
                    return false;
                }
                case -68:
                    dapDo(k, d);
                    return true;
                case -69:
                    cuongHoa(k, d);
                    return true;
                case 87:
                    quay(k, d.readByte());
                    return true;
                case -63:
                    muaVe(k, d.readByte());
                    return true;
                case 75: {
                    Lo l = lo(n);
                    short id = d.readShort();
                    l.cuMon = l.cuMon == id ? -1 : id;
                    return true;
                }
                case 76: {
                    Integer r = Integer.valueOf(d.readShort());
                    if (d.readByte() == 0) {
                        lo(n).cuNgoc.addElement(r);
                    } else {
                        lo(n).cuNgoc.removeElement(r);
                    }
                    return true;
                }
                case 77:
                case -35:
                    luyenCu(k, lenh == 77, d.readByte() == 1);
                    return true;
                case -36:
                    hop(k, d);
                    return true;
            }
        }
        return false;
    }

    private void mo(KetNoi k, int chon) throws IOException {
        switch (chon) {
            case 0:
                k.gui(bangCheTao(k.nv));
                break;
            case 1:
                k.gui(bangKham(k.nv));
                break;
            case 2:
            case 3:
                k.gui(ketQua(-68, chon == 2 ? 1 : 4, ""));
                break;
            case 4: {
                Goi g = new Goi(87);
                g.writeByte(0);
                g.writeByte(GIAI.length);
                for (int i = 0; i < GIAI.length; i++) {
                    g.writeByte(GIAI[i][0]);
                    g.writeShort(GIAI[i][1]);
                    g.writeUTF(tenGiai(i));
                    g.writeByte(1);
                    g.writeUTF("Quay " + GIA_QUAY + " xu: trúng " + tenGiai(i) + ", gấp đôi nếu đúng ô đã chọn.");
                }
                k.gui(g);
                break;
            }
            case 5:
                k.gui(veSo(k.nv));
                break;
            case 6: {
                Goi g = new Goi(-58);
                String[] tab = {"Gốm sứ", "Đồng", "Ngọc"};
                g.writeByte(tab.length);
                for (int t = 0; t < tab.length; t++) {
                    g.writeUTF(tab[t]);
                    int c = 0;
                    for (int i = 0; i < CO_VAT.length; i++) {
                        c += CO_VAT[i][0].equals(tab[t]) ? 1 : 0;
                    }
                    g.writeByte(c);
                    for (int i = 0; i < CO_VAT.length; i++) {
                        if (CO_VAT[i][0].equals(tab[t])) {
                            g.writeUTF(CO_VAT[i][1]);
                            g.writeUTF(CO_VAT[i][2]);
                            g.writeUTF(CO_VAT[i][3]);
                            g.writeByte(i);
                        }
                    }
                }
                k.gui(g);
                break;
            }
            case 7:
                k.gui(new Goi(-66));
                break;
            case 8:
            case 9:
                k.gui(cu(-34, chon == 8 ? LUYEN : KHAM_CU, ""));
                break;
            case 10:
                k.gui(ketQua(-68, NGHIEN, ""));
                break;
            case 11:
                k.gui(cu(-34, HOP, ""));
                break;
        }
    }

    // ------------------------------------------------------------------ crafting and gems (-120)

    private void trangBi(KetNoi k, byte lenh, DataInputStream d) throws IOException {
        NhanVat n = k.nv;
        Tui t = may.vatPham.tui(n);
        Lo l = lo(n);
        String loi = null;
        switch (lenh) {
            case 0:
                k.gui(bangCheTao(n));
                return;
            case 1: {
                short mau = d.readShort();
                d.readByte(); // element of a stone recipe: no such recipe here
                d.readByte();
                loi = mau < 0 || mau >= VatPham.MAU.length ? "Không có công thức này." : thieu(n, mau);
                if (loi.length() == 0) {
                    VatPham.them(t.ngoc, DA, -daCan(mau), false);
                    VatPham.them(t.ngoc, MANH, -1, false);
                    n.xu -= xuCan(mau);
                    int bac = l.chuaSuThi + 1 >= NGUONG ? SU_THI : bac();
                    l.chuaSuThi = bac >= SU_THI ? 0 : l.chuaSuThi + 1;
                    Mon m = may.vatPham.monMoi(mau, n.khoiDau, MAU_BAC[bac]);
                    t.tui.addElement(m);
                    guiTui(k);
                    Goi g = new Goi(-120);
                    g.writeByte(3);
                    g.writeByte(1);
                    g.writeShort(m.id);
                    g.writeShort(mau);
                    g.writeUTF(VatPham.ten(m));
                    g.writeByte(bac);
                    g.writeUTF(BAC[bac]);
                    g.writeByte(MAU_BAC[bac]);
                    k.gui(g);
                    k.gui(bangCheTao(n));
                    return;
                }
                break;
            }
            case 3: {
                Mon m = mon(n, d.readShort());
                int j = d.readByte(), he = d.readByte(), cap = d.readByte(), mai = d.readByte();
                int[][] o = m == null ? null : lo(l, m);
                if (o == null || j < 0 || j >= o.length || o[j][0] >= 0 || he < 0 || he >= 18) {
                    loi = "Không khảm được vào lỗ này.";
                } else if (cap > 0) {
                    int[] c = ngoc(l, he, cap, mai);
                    if (c == null) {
                        loi = "Túi ngọc không có viên này.";
                    } else {
                        c[3]--;
                        if (c[3] == 0) {
                            l.ngoc.removeElement(c);
                        }
                        o[j] = new int[] {he, cap, mai};
                    }
                } else if ((loi = tra(n, GIA_NGOC)) == null) {
                    o[j] = new int[] {he, 1, 0};
                }
                break;
            }
            case 4:
            case 5:
            case 6: {
                Mon m = mon(n, d.readShort());
                int j = d.readByte();
                int[][] o = m == null ? null : lo(l, m);
                if (o == null || j < 0 || j >= o.length || o[j][0] < 0) {
                    loi = "Lỗ này không có ngọc.";
                } else if (lenh == 4) {
                    loi = o[j][1] >= 10 ? "Ngọc đã đạt cấp tối đa." : tra(n, GIA_NGOC * (o[j][1] + 1));
                    if (loi == null) {
                        o[j][1]++;
                    }
                } else if (lenh == 5) {
                    if ((loi = tra(n, GIA_THAO)) == null) {
                        int[] c = ngoc(l, o[j][0], o[j][1], o[j][2]);
                        if (c == null) {
                            l.ngoc.addElement(new int[] {o[j][0], o[j][1], o[j][2], 1});
                        } else {
                            c[3]++;
                        }
                        o[j] = new int[] {-1, 0, 0};
                    }
                } else if (o[j][2] != 0) {
                    loi = "Ngọc đã mài.";
                } else if ((loi = tra(n, GIA_MAI)) == null) {
                    o[j][2] = 1;
                }
                break;
            }
            case 7: {
                int[] c = ngoc(l, d.readByte(), d.readByte(), d.readByte());
                if (c == null) {
                    loi = "Túi ngọc không có viên này.";
                } else {
                    c[3]--;
                    if (c[3] == 0) {
                        l.ngoc.removeElement(c);
                    }
                    VatPham.them(t.ngoc, DA, c[1], false);
                }
                break;
            }
            default:
                return;
        }
        if (loi != null && loi.length() > 0) {
            Goi g = new Goi(-120);
            g.writeByte(5);
            g.writeByte(1);
            g.writeUTF(loi);
            k.gui(g);
            k.thongBao(loi);
            return;
        }
        guiTui(k);
        k.gui(bangKham(n));
    }

    /** a tier by the rates */
    private int bac() {
        int r = ngauNhien.nextInt(1000);
        for (int i = 0; i < BAC.length; i++) {
            r -= PHAN_NGHIN[i];
            if (r < 0) {
                return i;
            }
        }
        return 0;
    }

    static int daCan(int mau) {
        return 2 + ((Integer) VatPham.MAU[mau][2]).intValue();
    }

    static int xuCan(int mau) {
        return ((Integer) VatPham.MAU[mau][3]).intValue() / 2;
    }

    /** what the character lacks for a recipe, "" nothing */
    private String thieu(NhanVat n, int mau) {
        Tui t = may.vatPham.tui(n);
        Chong da = VatPham.chong(t.ngoc, DA, false), manh = VatPham.chong(t.ngoc, MANH, false);
        if (da == null || da.so < daCan(mau)) {
            return "Thiếu " + VatPham.NGOC[DA][0];
        }
        if (manh == null) {
            return "Thiếu " + VatPham.NGOC[MANH][0];
        }
        return n.xu < xuCan(mau) ? "Thiếu xu" : "";
    }

    /** -120/2: the rates, the pity and a recipe per item template */
    private Goi bangCheTao(NhanVat n) throws IOException {
        Tui t = may.vatPham.tui(n);
        Chong da = VatPham.chong(t.ngoc, DA, false), manh = VatPham.chong(t.ngoc, MANH, false);
        Goi g = new Goi(-120);
        g.writeByte(2);
        g.writeByte(BAC.length);
        for (int i = 0; i < BAC.length; i++) {
            g.writeByte(i);
            g.writeUTF(BAC[i]);
            g.writeByte(MAU_BAC[i]);
            g.writeShort(PHAN_NGHIN[i]);
            g.writeByte(0);
        }
        g.writeByte(lo(n).chuaSuThi);
        g.writeByte(NGUONG);
        g.writeInt(da == null ? 0 : da.so);
        g.writeByte(VatPham.MAU.length);
        for (int i = 0; i < VatPham.MAU.length; i++) {
            Object[] m = VatPham.MAU[i];
            g.writeShort(i);
            g.writeShort(i);
            g.writeUTF(m[0] == null ? VatPham.TEN_CAM[n.khoiDau] : (String) m[0]);
            g.writeByte(1);
            g.writeByte(((Integer) m[2]).intValue());
            g.writeByte(daCan(i));
            g.writeUTF((String) VatPham.NGOC[MANH][0]);
            g.writeByte(1);
            g.writeShort(manh == null ? 0 : manh.so);
            g.writeInt(xuCan(i));
            g.writeByte(0);
            g.writeByte(0);
            g.writeUTF(thieu(n, i));
        }
        return g;
    }

    /** an item of the bag or worn */
    private Mon mon(NhanVat n, short id) {
        Tui t = may.vatPham.tui(n);
        Mon m = VatPham.tim(t.tui, id);
        return m != null ? m : VatPham.tim(t.mac, id);
    }

    /** the sockets of an item: 1 up to Hiếm, 2 Quý and Sử thi, 3 Huyền thoại */
    private static int[][] lo(Lo l, Mon m) {
        int[][] o = (int[][]) l.lo.get(Integer.valueOf(m.id));
        if (o == null) {
            o = new int[m.mauTen == 6 ? 3 : m.mauTen == 2 || m.mauTen == 4 || m.mauTen == 1 ? 2 : 1][];
            for (int i = 0; i < o.length; i++) {
                o[i] = new int[] {-1, 0, 0};
            }
            l.lo.put(Integer.valueOf(m.id), o);
        }
        return o;
    }

    private static int[] ngoc(Lo l, int he, int cap, int mai) {
        for (int i = 0; i < l.ngoc.size(); i++) {
            int[] c = (int[]) l.ngoc.elementAt(i);
            if (c[0] == he && c[1] == cap && c[2] == mai) {
                return c;
            }
        }
        return null;
    }

    /** takes the fee, or says what is short */
    private static String tra(NhanVat n, int xu) {
        if (n.xu < xu) {
            return "Không đủ xu (cần " + xu + ").";
        }
        n.xu -= xu;
        return null;
    }

    /** -120/4: the items with sockets, the gem bag, the prices and the counter elements */
    private Goi bangKham(NhanVat n) throws IOException {
        Tui t = may.vatPham.tui(n);
        Lo l = lo(n);
        Vector v = new Vector();
        for (int i = 0; i < t.mac.size(); i++) {
            v.addElement(t.mac.elementAt(i));
        }
        for (int i = 0; i < t.tui.size(); i++) {
            v.addElement(t.tui.elementAt(i));
        }
        Goi g = new Goi(-120);
        g.writeByte(4);
        g.writeByte(v.size());
        for (int i = 0; i < v.size(); i++) {
            Mon m = (Mon) v.elementAt(i);
            int[][] o = lo(l, m);
            g.writeShort(m.id);
            g.writeShort(m.mau);
            g.writeShort(m.mau);
            g.writeUTF(VatPham.ten(m));
            g.writeByte(m.mauTen);
            g.writeByte(m.cong - ((Integer) VatPham.MAU[m.mau][5]).intValue());
            g.writeByte(t.mac.contains(m) ? 1 : 0);
            g.writeByte(o.length);
            for (int j = 0; j < o.length; j++) {
                g.writeByte(o[j][0]);
                g.writeByte(o[j][1]);
                g.writeByte(o[j][2]);
            }
        }
        g.writeByte(l.ngoc.size());
        for (int i = 0; i < l.ngoc.size(); i++) {
            int[] c = (int[]) l.ngoc.elementAt(i);
            g.writeByte(c[0]);
            g.writeByte(c[1]);
            g.writeByte(c[2]);
            g.writeShort(c[3]);
        }
        g.writeByte(10);
        for (int cap = 1; cap <= 10; cap++) {
            g.writeInt(GIA_NGOC * cap);
        }
        g.writeInt(GIA_THAO);
        g.writeInt(GIA_MAI);
        g.writeByte(18);
        for (int he = 0; he < 18; he++) {
            g.writeByte((he + 9) % 18);
        }
        return g;
    }

    // ------------------------------------------------------------------ forging (-68, -69)

    /** the plus of an item */
    static int cong(Mon m) {
        return m.cong - ((Integer) VatPham.MAU[m.mau][5]).intValue();
    }

    /** the rate of a strike to +k, before pity */
    static int tiLe(int k) {
        return Math.max(5, 100 - 12 * (k - 1));
    }

    /** the fee of a strike to +k, in xu */
    static int phi(int k) {
        return 20 * k;
    }

    /** the milestone an item keeps: the highest of +7, +10, +13 it has reached */
    static int moc(int cong) {
        return cong >= 13 ? 13 : cong >= 10 ? 10 : cong >= 7 ? 7 : 0;
    }

    private int pity(Lo l, Mon m) {
        Integer p = (Integer) l.pity.get(Integer.valueOf(m.id));
        return p == null ? 0 : p.intValue();
    }

    /** -120/1: the next strike of an item */
    private Goi nangCap(NhanVat n, Mon m) throws IOException {
        int c = cong(m), k = c >= 15 ? 0 : c + 1, p = pity(lo(n), m);
        Goi g = new Goi(-120);
        g.writeByte(1);
        g.writeShort(m.id);
        g.writeByte(k);
        g.writeByte(Math.min(100, tiLe(k) + p));
        g.writeByte(p);
        g.writeByte(moc(c));
        g.writeInt(phi(k));
        g.writeByte(1 + k / 5);
        return g;
    }

    /** -69: strikes with the imbue potion, an insurance (BH) and a luck stone; one per round */
    private void cuongHoa(KetNoi k, DataInputStream d) throws IOException {
        NhanVat n = k.nv;
        Tui t = may.vatPham.tui(n);
        Lo l = lo(n);
        Mon m = mon(n, d.readShort());
        int vong = d.readByte(), so = d.readByte();
        short[] id = new short[so];
        boolean[] khoa = new boolean[so];
        for (int i = 0; i < so; i++) {
            id[i] = d.readShort();
            khoa[i] = d.readByte() == 1;
        }
        d.readByte();
        if (m == null || so < 1) {
            k.gui(ketQua(-69, 1, "Chưa đặt vật phẩm."));
            return;
        }
        int len = 0, truot = 0, lan = 0;
        String het = null;
        for (; lan < vong; lan++) {
            int c = cong(m), p = pity(l, m);
            if (c >= 15) {
                het = "Đã đạt +15.";
                break;
            }
            Chong lkd = VatPham.chong(t.ngoc, id[0], khoa[0]);
            if (lkd == null || lkd.so < 1 + (c + 1) / 5) {
                het = "Hết luyện kim dược.";
                break;
            }
            if (n.xu < phi(c + 1)) {
                het = "Hết xu.";
                break;
            }
            n.xu -= phi(c + 1);
            VatPham.them(t.ngoc, id[0], -(1 + (c + 1) / 5), khoa[0]);
            boolean bh = so > 1 && id[1] >= 0 && VatPham.chong(t.ngoc, id[1], khoa[1]) != null;
            boolean mm = so > 2 && id[2] >= 0 && VatPham.chong(t.ngoc, id[2], khoa[2]) != null;
            if (bh) {
                VatPham.them(t.ngoc, id[1], -1, khoa[1]);
            }
            if (mm) {
                VatPham.them(t.ngoc, id[2], -1, khoa[2]);
            }
            if (ngauNhien.nextInt(100) < tiLe(c + 1) + p + (mm ? 10 : 0)) {
                m.cong++;
                l.pity.put(Integer.valueOf(m.id), Integer.valueOf(0));
                len++;
            } else {
                l.pity.put(Integer.valueOf(m.id), Integer.valueOf(p + 5));
                if (c + 1 >= 7 && !bh && c > moc(c)) {
                    m.cong--;
                }
                truot++;
            }
        }
        guiTui(k);
        k.gui(nangCap(n, m));
        String kq = lan == 0 ? het : "+" + cong(m) + " sau " + lan + " lần đập: " + len + " lên, " + truot + " trượt"
                + (het == null ? "." : ". " + het);
        k.gui(ketQua(-69, 1, kq));
    }

    /** -68: 1 a new line (attribute stone), 2 lock a pet, 3 lock an item, 4 grind into powder, 5 a new line (powder and advance stone) */
    private void dapDo(KetNoi k, DataInputStream d) throws IOException {
        NhanVat n = k.nv;
        Tui t = may.vatPham.tui(n);
        int kieu = d.readByte();
        Mon m = mon(n, d.readShort());
        short ngoc = d.readShort();
        boolean khoa = d.readByte() == 1;
        short ngoc2 = kieu == 5 ? d.readShort() : -1;
        boolean khoa2 = kieu == 5 && d.readByte() == 1;
        int loai = kieu == 5 ? 4 : kieu == 3 ? 3 : kieu == 2 ? 2 : 0;
        String kq;
        if (kieu == 4 && m != null && t.tui.contains(m)) {
            int so = 1 + m.mauTen / 2;
            t.tui.removeElement(m);
            VatPham.them(t.ngoc, BOT, so, false);
            guiTui(k);
            Goi g = ketQua(-68, NGHIEN, "Nghiền " + VatPham.ten(m) + ": " + so + " " + VatPham.NGOC[BOT][0] + ".");
            g.writeShort(BOT);
            g.writeByte(1);
            g.writeByte(so);
            k.gui(g);
            return;
        }
        if (m == null || kieu == 2 || kieu == 4) {
            kq = "Không có vật phẩm này.";
        } else if (VatPham.chong(t.ngoc, ngoc, khoa) == null || ngoc2 >= 0 && VatPham.chong(t.ngoc, ngoc2, khoa2) == null) {
            kq = "Thiếu nguyên liệu.";
        } else if (kieu == 3) {
            VatPham.them(t.ngoc, ngoc, -1, khoa);
            m.khoa = 1;
            kq = "Đã khoá " + VatPham.ten(m) + ".";
        } else if ((kq = tra(n, 300)) == null) {
            VatPham.them(t.ngoc, ngoc, -1, khoa);
            if (ngoc2 >= 0) {
                VatPham.them(t.ngoc, ngoc2, -1, khoa2);
            }
            Lo l = lo(n);
            int[] cu = (int[]) l.dong.get(Integer.valueOf(m.id));
            int[] moi = new int[cu == null ? 1 : cu.length + 1];
            if (cu != null) {
                System.arraycopy(cu, 0, moi, 0, cu.length);
            }
            moi[moi.length - 1] = ngauNhien.nextInt(VatPham.TEN_CHI_SO.length);
            l.dong.put(Integer.valueOf(m.id), moi);
            Goi g = new Goi(-120);
            g.writeByte(0);
            g.writeShort(m.id);
            g.writeByte(moi.length);
            for (int i = 0; i < moi.length; i++) {
                g.writeByte(i == moi.length - 1 ? 1 : 0);
                g.writeUTF("+" + (i + 2) + " " + VatPham.TEN_CHI_SO[moi[i]]);
            }
            k.gui(g);
            kq = "Thêm dòng: +" + (moi.length + 1) + " " + VatPham.TEN_CHI_SO[moi[moi.length - 1]] + ".";
        }
        guiTui(k);
        k.gui(ketQua(-68, loai, kq));
    }

    /** -68 / -69: the forge's mode and a text ("" opens the forge) */
    private static Goi ketQua(int lenh, int kieu, String chu) throws IOException {
        Goi g = new Goi(lenh);
        g.writeByte(kieu);
        g.writeUTF(chu);
        return g;
    }

    private void guiTui(KetNoi k) throws IOException {
        k.gui(may.vatPham.goiTui(k.nv));
        k.gui(k.trangThai());
    }

    /** 77 / -35 (1 go, -1 closed): the old window strikes once with its potion, or socket its materials as lines */
    private void luyenCu(KetNoi k, boolean luyen, boolean lam) throws IOException {
        NhanVat n = k.nv;
        Lo l = lo(n);
        Mon m = mon(n, l.cuMon);
        Vector v = new Vector(l.cuNgoc);
        l.cuMon = -1;
        l.cuNgoc.removeAllElements();
        if (!lam) {
            return;
        }
        Tui t = may.vatPham.tui(n);
        String kq = m == null || v.size() == 0 ? "Chưa đặt trang bị hoặc nguyên liệu." : tra(n, luyen ? GIA_LUYEN : GIA_KHAM_CU);
        if (kq == null) {
            boolean lkd = false, mm = false, bh = false;
            Vector dong = new Vector();
            for (int i = 0; i < v.size(); i++) {
                int r = ((Integer) v.elementAt(i)).intValue();
                boolean khoa = r >= VatPham.RID_KHOA;
                short id = (short) (khoa ? r - VatPham.RID_KHOA : r);
                if (VatPham.chong(t.ngoc, id, khoa) != null) {
                    VatPham.them(t.ngoc, id, -1, khoa);
                    lkd |= id == LKD;
                    mm |= id == MAY_MAN;
                    bh |= id < 5;
                    dong.addElement(VatPham.NGOC[id][0]);
                }
            }
            int c = cong(m);
            if (!luyen) {
                Goi g = new Goi(-120);
                g.writeByte(0);
                g.writeShort(m.id);
                g.writeByte(dong.size());
                for (int i = 0; i < dong.size(); i++) {
                    g.writeByte(2);
                    g.writeUTF("Khảm: " + dong.elementAt(i));
                }
                k.gui(g);
                kq = "Đã khảm " + dong.size() + " viên vào " + VatPham.ten(m) + ".";
            } else if (!lkd || c >= 15) {
                kq = c >= 15 ? "Đã đạt +15." : "Chưa đặt luyện kim dược.";
            } else if (ngauNhien.nextInt(100) < tiLe(c + 1) + (mm ? 10 : 0)) {
                m.cong++;
                kq = "Luyện thành công: +" + (c + 1) + ".";
            } else {
                if (c + 1 >= 7 && !bh && c > moc(c)) {
                    m.cong--;
                }
                kq = "Luyện thất bại: còn +" + cong(m) + ".";
            }
        }
        guiTui(k);
        k.gui(cu(luyen ? 77 : -35, luyen ? LUYEN : KHAM_CU, kq));
    }

    /**
     * -36 (1, n, n x real id): 3 to 5 upgrade stones, one a real id each, merge into a luck stone;
     * 3 succeed 3 times in 5, 4 in 4, 5 always; the stones and the fee go either way
     */
    private void hop(KetNoi k, DataInputStream d) throws IOException {
        NhanVat n = k.nv;
        Tui t = may.vatPham.tui(n);
        if (d.readByte() != 1) {
            return;
        }
        int so = d.readByte();
        boolean da = true;
        for (int i = 0; i < so; i++) {
            da &= d.readShort() == DA;
        }
        Chong c = VatPham.chong(t.ngoc, DA, false);
        String kq = so < 3 || so > 5 || !da || c == null || c.so < so ? "Cần 3 đến 5 " + VatPham.NGOC[DA][0] + "."
                : tra(n, GIA_HOP);
        if (kq == null) {
            VatPham.them(t.ngoc, DA, -so, false);
            if (ngauNhien.nextInt(5) < so) {
                VatPham.them(t.ngoc, MAY_MAN, 1, false);
                kq = "Hợp thành 1 " + VatPham.NGOC[MAY_MAN][0] + ".";
            } else {
                kq = "Hợp thất bại, mất " + so + " " + VatPham.NGOC[DA][0] + ".";
            }
        }
        guiTui(k);
        k.gui(cu(-34, HOP, kq));
    }

    /** -34 / 77 / -35: the old window's kind (LUYEN, KHAM_CU, HOP) and its fee, and a text ("" opens it) */
    private static Goi cu(int lenh, int kieu, String chu) throws IOException {
        Goi g = new Goi(lenh);
        g.writeByte(kieu);
        g.writeInt(kieu == LUYEN ? GIA_LUYEN : kieu == HOP ? GIA_HOP : GIA_KHAM_CU);
        g.writeUTF(chu);
        return g;
    }

    // ------------------------------------------------------------------ draw and tickets

    static String tenGiai(int i) {
        int[] a = GIAI[i];
        return (a[0] == 6 ? (String) VatPham.NGOC[a[1]][0] : (String) VatPham.THUOC[a[1]][0]) + " x" + a[2];
    }

    /** 87: a spin on the chosen slot; the needle stops on a random prize, twice as much on the chosen one */
    private void quay(KetNoi k, int chon) throws IOException {
        NhanVat n = k.nv;
        String loi = tra(n, GIA_QUAY);
        if (loi != null) {
            k.thongBao(loi);
            return;
        }
        int o = ngauNhien.nextInt(GIAI.length), so = GIAI[o][2] * (o == chon ? 2 : 1);
        if (GIAI[o][0] == 6) {
            VatPham.them(may.vatPham.tui(n).ngoc, (short) GIAI[o][1], so, false);
        } else {
            n.binh[GIAI[o][1]] += so;
        }
        guiTui(k);
        Goi g = new Goi(87);
        g.writeByte(1);
        g.writeByte(o);
        g.writeUTF("Trúng " + tenGiai(o) + (o == chon ? " (đúng ô đã chọn: nhận " + so + ")." : "."));
        k.gui(g);
    }

    /** -63: the numbers still open to the character */
    private Goi veSo(NhanVat n) throws IOException {
        Vector ve = lo(n).ve;
        Goi g = new Goi(-63);
        g.writeByte(100 - ve.size());
        for (int i = 0; i < 100; i++) {
            if (!ve.contains(Integer.valueOf(i))) {
                g.writeByte(i);
            }
        }
        return g;
    }

    private void muaVe(KetNoi k, int so) throws IOException {
        NhanVat n = k.nv;
        Vector ve = lo(n).ve;
        String loi = so < 0 || so > 99 || ve.contains(Integer.valueOf(so)) ? "Số này không bán."
                : ve.size() >= VE_TOI_DA ? "Mỗi kỳ chỉ mua " + VE_TOI_DA + " vé." : tra(n, GIA_VE);
        if (loi != null) {
            k.thongBao(loi);
            return;
        }
        ve.addElement(Integer.valueOf(so));
        k.gui(k.trangThai());
        k.thongBao("Đã mua vé số " + (so < 10 ? "0" : "") + so + " (" + GIA_VE + " xu). Vé đang giữ: " + ve.size() + "/" + VE_TOI_DA + ".");
    }
}
