package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import stub.MayChuGia.Goi;
import stub.MayChuGia.NhanVat;

/**
 * The stand-in's items, in the layouts of game.networklogic.MessageHandler: the item, attribute,
 * potion, material and special-shop templates (20, 85, on entering the world); each character's
 * bag, worn items, materials, special items, storage and bag size (money and potions sit on the
 * character); use, equip, unequip, drop, destroy, sell, inspect and expand (29, -67, 86, 61, -21,
 * -23, 28, 78, 21, -107); the shopkeeper's menu (NPC type 2: -30) and shops (24, 74, -76) and
 * the special shop (85), priced and refused when the money or the room is short; storage, opened
 * by the storage keeper (NPC type 3: 68, 69, 70); another player's gear (-22); item trades
 * between two characters (66). Its own trader, Mai, stands on map 0: she invites a character
 * that walks up to her to an item trade and plays her side of it. State sits in one Tui per
 * character, under the server's lock.
 */
final class VatPham {

    static final int TUI_DAU = 24, TUI_TOI_DA = 60, MOI_VE = 6, GIA_MO_RONG = 500, KHO_TOI_DA = 30;
    /** NPC types of /npc.sh: the shopkeeper and the storage keeper; the shopkeeper's menu (-30) */
    static final byte BAN_HANG = 2, GIU_KHO = 3, MENU_CUA_HANG = 10;
    static final String[] CUA_HANG = {"Poké Mart", "Trang bị", "Nguyên liệu", "Hàng máy chủ", "Chế tác"}; // CheTao answers the last
    /** special item ids follow the materials', so that the client tells the bag ticket apart */
    static final short DB = 10;
    /** the special item that opens MOI_VE bag slots */
    static final short VE = DB;
    /** the rID of a locked material stack is its id plus this */
    static final int RID_KHOA = 100;
    static final String[] TEN_CAM = {"Than lửa", "Hạt giống thần", "Khăn lụa", "Nước thần", "Nam châm"};
    static final String[] TEN_CHI_SO = {"Sức mạnh", "Khéo léo", "Tinh thần", "Sức khoẻ", "May mắn"};

    /** item templates, the same for every class but the hand item: name, type (-1 = the class's hand item), level, price, stat, bonus */
    static final Object[][] MAU = {
        {"Khăn quàng đỏ", 0, 1, 300, 0, 2},
        {"Đai da bền", 1, 1, 250, 3, 2},
        {"Băng đô gió", 2, 1, 400, 1, 3},
        {null, -1, 1, 800, 0, 4},
        {"Vòng cổ ngọc", 9, 1, 600, 2, 3},
        {"Huy hiệu vàng", 8, 1, 9000, 4, 5},
        {"Lông vũ tốc độ", 10, 1, 500, 1, 2},
        {"Găng đấm sắt", 11, 3, 700, 0, 3},
    };
    /** potions by type: name, HP or PP, price, amount restored (ChienDau.HOI; -1 a return ticket) */
    static final Object[][] THUOC = {
        {"Vé về làng", "", 50, -1},
        {"Thuốc HP nhỏ", "HP", 20, 50},
        {"Thuốc HP vừa", "HP", 60, 100},
        {"Thuốc HP lớn", "HP", 150, 200},
        {"Thuốc PP nhỏ", "PP", 20, 30},
        {"Thuốc PP vừa", "PP", 60, 60},
        {"Thuốc PP lớn", "PP", 150, 120},
    };
    /** materials: name, description, price in xu, GemTemp type */
    static final Object[][] NGOC = {
        {"Đá cường hoá", "Nguyên liệu nâng cấp trang bị.", 100, 4},
        {"Mảnh ngọc lục", "Ghép đủ mảnh để khảm ngọc.", 250, 1},
        {"Bình cổ vật", "Dùng để mở một cổ vật.", 400, 7},
        {"Bột thuộc tính", "Thêm một dòng cho trang bị.", 300, 5},
        {"Đá tiến giai", "Đi cùng bột khi thêm dòng.", 300, 6},
        {"Đá may mắn", "+10% tỉ lệ cường hoá.", 200, 4},
        {"Bùa khoá", "Khoá một trang bị.", 150, 3},
        {"Vòng khoá thú", "Khoá một thú cưỡi.", 150, 2},
        {"Luyện kim dược", "Cường hoá trang bị +1..+15.", 100, 4},
    };
    /** special items: name, description, price, typeMoney (0 lượng, 1 xu); "[Lượng khoá] " = lượng khoá */
    static final Object[][] DAC_BIET = {
        {"Vé mở rộng hành trang", "Mở thêm " + MOI_VE + " ô hành trang.", 10, 0},
        {"Rương báu", "[Lượng khoá] Mở ra thuốc và nguyên liệu.", 30, 0},
        {"Bùa may mắn", "Chúc may mắn cả ngày.", 2000, 1},
    };
    /** the server list shop: template, plus, price in lượng, stock */
    static final int[][] MAY_CHU = {{2, 1, 5, 3}, {6, 0, 8, 1}};

    /** an item: the fields of ITEM, its stat bonus and its worn slot */
    static final class Mon {
        short id, mau, cong;
        byte lop, khoa, mauTen, viTri;
    }

    /** a stack of materials or special items */
    static final class Chong {
        short id, so;
        boolean khoa;
    }

    static final class Tui {
        final Vector tui = new Vector(), mac = new Vector(), kho = new Vector();
        final Vector ngoc = new Vector(), dacBiet = new Vector();
        int oMo = TUI_DAU, lanMoRong;
    }

    /** one side of a trade: its items, its potions and its step (0 choosing, 1 locked, 2 confirmed) */
    static final class Ben {
        NhanVat nv;
        Ben kia;
        final Vector mon = new Vector();
        final int[] binh = new int[THUOC.length];
        int buoc;
    }

    final MayChuGia may;
    private final Hashtable tui = new Hashtable();
    private final Hashtable monTheoId = new Hashtable();
    private short idCuoi = 1000;
    /** shop items of the equipment shop, by class */
    private final Vector[] cuaHang = new Vector[TEN_CAM.length];
    private final Vector mayChu = new Vector();
    private final int[] conHang = new int[MAY_CHU.length];
    /** NhanVat -> its Ben in an open trade; invited NhanVat -> who invited it */
    private final Hashtable giaoDich = new Hashtable(), loiMoi = new Hashtable();
    final NhanVat mai = new NhanVat();
    /** characters standing next to Mai */
    private final Vector ganMai = new Vector();

    VatPham(MayChuGia may) {
        this.may = may;
        for (int lop = 0; lop < cuaHang.length; lop++) {
            cuaHang[lop] = new Vector();
            for (int m = 0; m < MAU.length; m++) {
                cuaHang[lop].addElement(monMoi(m, lop, 0));
            }
        }
        for (int i = 0; i < MAY_CHU.length; i++) {
            Mon m = monMoi(MAY_CHU[i][0], 0, 0);
            m.cong += MAY_CHU[i][1];
            mayChu.addElement(m);
            conHang[i] = MAY_CHU[i][3];
        }
        mai.iddb = 32001;
        mai.ten = "Mai";
        mai.khoiDau = 1;
        mai.cap = 10;
        mai.x = 264;
        mai.y = 56;
        Tui t = tui(mai);
        t.mac.addElement(monMoi(0, 1, 2));
        t.mac.addElement(monMoi(2, 1, 0));
        t.mac.addElement(monMoi(3, 1, 1));
        t.tui.addElement(monMoi(4, 1, 1));
    }

    Mon monMoi(int mau, int lop, int mauTen) {
        Mon m = new Mon();
        m.id = ++idCuoi;
        m.mau = (short) mau;
        m.lop = (byte) lop;
        m.mauTen = (byte) mauTen;
        m.cong = (short) ((Integer) MAU[mau][5]).intValue();
        monTheoId.put(Integer.valueOf(m.id), m);
        return m;
    }

    /** the character's Tui; a new character's holds three items and a locked one, materials and a bag ticket */
    Tui tui(NhanVat n) {
        synchronized (may) {
            return tui0(n);
        }
    }

    private Tui tui0(NhanVat n) {
        Tui t = (Tui) tui.get(n);
        if (t == null) {
            t = new Tui();
            tui.put(n, t);
            if (n == mai) {
                return t;
            }
            int lop = n.khoiDau;
            t.tui.addElement(monMoi(0, lop, 0));
            t.tui.addElement(monMoi(2, lop, 1));
            t.tui.addElement(monMoi(7, lop, 0));
            Mon khoa = monMoi(1, lop, 0);
            khoa.khoa = 1;
            t.tui.addElement(khoa);
            them(t.ngoc, (short) 0, 5, false);
            them(t.ngoc, (short) 1, 2, true);
            them(t.dacBiet, VE, 1, false);
            them(t.ngoc, (short) 1, 2, false);
            them(t.ngoc, (short) 3, 1, false);
            them(t.ngoc, (short) 4, 1, false);
            them(t.ngoc, (short) 8, 10, false);
        }
        return t;
    }

    static int loai(Mon m) {
        int loai = ((Integer) MAU[m.mau][1]).intValue();
        return loai < 0 ? m.lop + 3 : loai;
    }

    static String ten(Mon m) {
        String ten = (String) MAU[m.mau][0];
        return (ten == null ? TEN_CAM[m.lop] : ten) + (m.cong > ((Integer) MAU[m.mau][5]).intValue() ? " +1" : "");
    }

    static int gia(Mon m) {
        return ((Integer) MAU[m.mau][3]).intValue();
    }

    /** the stat bonus of the worn items (stat i of 88) */
    int cong(NhanVat n, int i) {
        int c = 0;
        Vector mac = tui(n).mac;
        for (int k = 0; k < mac.size(); k++) {
            Mon m = (Mon) mac.elementAt(k);
            if (((Integer) MAU[m.mau][4]).intValue() == i) {
                c += m.cong;
            }
        }
        return c;
    }

    /** slots in use, counted as the client counts them: items, material and special stacks, potion kinds */
    int dung(NhanVat n) {
        Tui t = tui(n);
        int c = t.tui.size() + t.ngoc.size() + t.dacBiet.size();
        for (int i = 1; i < n.binh.length; i++) {
            if (n.binh[i] > 0) {
                c++;
            }
        }
        return c;
    }

    static Chong chong(Vector v, short id, boolean khoa) {
        for (int i = 0; i < v.size(); i++) {
            Chong c = (Chong) v.elementAt(i);
            if (c.id == id && c.khoa == khoa) {
                return c;
            }
        }
        return null;
    }

    static void them(Vector v, short id, int so, boolean khoa) {
        Chong c = chong(v, id, khoa);
        if (c == null) {
            c = new Chong();
            c.id = id;
            c.khoa = khoa;
            v.addElement(c);
        }
        c.so += so;
        if (c.so <= 0) {
            v.removeElement(c);
        }
    }

    static Mon tim(Vector v, short id) {
        for (int i = 0; i < v.size(); i++) {
            if (((Mon) v.elementAt(i)).id == id) {
                return (Mon) v.elementAt(i);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ messages

    static void ghi(Goi g, Mon m) throws IOException {
        g.writeShort(m.id);
        g.writeShort(m.mau);
        g.writeByte(m.lop); // the template table
        g.writeByte(m.lop); // the line it is for: the same table here
        g.writeByte(3);
        g.writeByte(((Integer) MAU[m.mau][2]).intValue());
        g.writeShort(m.cong - ((Integer) MAU[m.mau][5]).intValue());
        g.writeShort(100);
        g.writeShort(1000);
        g.writeShort(1);
        g.writeByte(m.khoa);
        g.writeByte(m.mauTen);
    }

    static void ghiMac(Goi g, Vector mac) throws IOException {
        g.writeShort(mac.size());
        for (int i = 0; i < mac.size(); i++) {
            Mon m = (Mon) mac.elementAt(i);
            ghi(g, m);
            g.writeByte(m.viTri);
        }
    }

    static void ghiChong(Goi g, Vector v, boolean khoa) throws IOException {
        int n = 0;
        for (int i = 0; i < v.size(); i++) {
            if (((Chong) v.elementAt(i)).khoa == khoa) {
                n++;
            }
        }
        g.writeShort(n);
        for (int i = 0; i < v.size(); i++) {
            Chong c = (Chong) v.elementAt(i);
            if (c.khoa == khoa) {
                g.writeShort(c.id);
                g.writeShort(c.id + (khoa ? RID_KHOA : 0));
                g.writeShort(c.so);
            }
        }
    }

    /** GEMT of a material or special item; upgrade stones are what Hợp ngọc merges (typeEp 1) */
    static void ghiMau(Goi g, int id, Object[] m, int type, int typeMoney) throws IOException {
        g.writeShort(id);
        g.writeUTF((String) m[0]);
        g.writeUTF((String) m[1]);
        g.writeShort(id);
        g.writeLong(((Integer) m[2]).intValue());
        g.writeByte(type);
        g.writeByte(typeMoney);
        g.writeByte(0); // shop type
        g.writeBoolean(true);
        g.writeByte(m == NGOC[CheTao.DA] ? 1 : 0);
    }

    /** 20: item, attribute, potion and material templates */
    static Goi mau() throws IOException {
        Goi g = new Goi(20);
        g.writeByte(TEN_CAM.length);
        for (int lop = 0; lop < TEN_CAM.length; lop++) {
            g.writeShort(MAU.length);
            for (int i = 0; i < MAU.length; i++) {
                int loai = ((Integer) MAU[i][1]).intValue();
                g.writeUTF(loai < 0 ? TEN_CAM[lop] : (String) MAU[i][0]);
                g.writeByte(loai < 0 ? lop + 3 : loai);
                g.writeShort(i); // style
                g.writeByte(0); // colorItem
                g.writeShort(i); // icon
                g.writeShort(((Integer) MAU[i][2]).intValue());
                g.writeByte(0); // any gender
                g.writeInt(((Integer) MAU[i][3]).intValue());
                g.writeByte(0); // plus
                g.writeShort(0); // ndayLoan
                g.writeByte(10);
                for (int k = 0; k < 10; k++) {
                    g.writeShort(0);
                }
            }
        }
        g.writeShort(TEN_CHI_SO.length);
        for (int i = 0; i < TEN_CHI_SO.length; i++) {
            g.writeShort(i);
            g.writeUTF(TEN_CHI_SO[i]);
            g.writeByte(0);
            g.writeByte(0);
        }
        g.writeByte(THUOC.length);
        for (int i = 0; i < THUOC.length; i++) {
            g.writeShort(i); // icon
            g.writeUTF((String) THUOC[i][0]);
            g.writeUTF((String) THUOC[i][1]);
            g.writeInt(1000); // delay
            g.writeBoolean(i > 0);
            g.writeInt(((Integer) THUOC[i][2]).intValue());
            g.writeInt(((Integer) THUOC[i][3]).intValue());
        }
        g.writeShort(NGOC.length);
        for (int i = 0; i < NGOC.length; i++) {
            ghiMau(g, i, NGOC[i], ((Integer) NGOC[i][3]).intValue(), 0);
        }
        return g;
    }

    static Goi cuaHangDacBiet() throws IOException {
        Goi g = new Goi(85);
        g.writeShort(DAC_BIET.length);
        for (int i = 0; i < DAC_BIET.length; i++) {
            ghiMau(g, DB + i, DAC_BIET[i], 0, ((Integer) DAC_BIET[i][3]).intValue());
        }
        g.writeByte(0); // no more items priced in lượng khoá
        return g;
    }

    Goi goiTui(NhanVat n) throws IOException {
        Tui t = tui(n);
        Goi g = new Goi(29);
        g.writeShort(t.tui.size());
        for (int i = 0; i < t.tui.size(); i++) {
            ghi(g, (Mon) t.tui.elementAt(i));
        }
        ghiChong(g, t.ngoc, false);
        ghiChong(g, t.ngoc, true);
        ghiChong(g, t.dacBiet, false);
        return g;
    }

    Goi goiMac(NhanVat n) throws IOException {
        Goi g = new Goi(-3);
        g.writeShort(n.iddb);
        ghiMac(g, tui(n).mac);
        return g;
    }

    /** -105's bag part: items in the bag, items worn, then the bag size tail */
    void ghiTui(Goi g, NhanVat n) throws IOException {
        Tui t = tui(n);
        Chong ve = chong(t.dacBiet, VE, false);
        g.writeShort(t.tui.size());
        g.writeShort(t.mac.size());
        g.writeShort(t.oMo);
        g.writeShort(TUI_TOI_DA);
        g.writeByte(MOI_VE);
        g.writeInt(giaMoRong(t));
        g.writeInt(ve == null ? 0 : ve.so);
        g.writeShort(VE);
        g.writeByte(1);
    }

    static int giaMoRong(Tui t) {
        return GIA_MO_RONG * (t.lanMoRong + 1);
    }

    private static Goi bao(int kieu, String chu) throws IOException {
        Goi g = new Goi(-104);
        g.writeByte(kieu);
        g.writeUTF(chu);
        return g;
    }

    private void ok(NhanVat n, String chu) throws IOException {
        may.gui(n, bao(0, chu));
    }

    private void loi(NhanVat n, String chu) throws IOException {
        may.gui(n, bao(1, chu));
    }

    /** bag, money and potions after a change */
    private void guiTui(NhanVat n) throws IOException {
        KetNoi k = may.ketNoi(n);
        if (k != null) {
            k.gui(goiTui(n));
            k.gui(k.trangThai());
        }
    }

    private void guiMac(NhanVat n) throws IOException {
        KetNoi k = may.ketNoi(n);
        if (k != null) {
            k.gui(goiMac(n));
            k.gui(k.nhanVatChinh());
        }
    }

    // ------------------------------------------------------------------ entering

    /** after the main character, before the map: templates, the special shop, bag and worn items */
    void vao(KetNoi k) throws IOException {
        k.gui(mau());
        k.gui(cuaHangDacBiet());
        synchronized (may) {
            k.gui(goiTui(k.nv));
            k.gui(goiMac(k.nv));
        }
    }

    /** a character leaves the game: its trade ends */
    void roi(NhanVat n) {
        synchronized (may) {
            loiMoi.remove(n);
            Ben b = (Ben) giaoDich.get(n);
            try {
                if (b != null) {
                    ket(b, n.ten + " đã rời đi, giao dịch huỷ.");
                }
            } catch (IOException e) {
            }
        }
    }

    /** on entering a map: Mai where she stands */
    void vaoBanDo(KetNoi k) throws IOException {
        if (k.nv.map == mai.map) {
            k.gui(KetNoi.nguoi(mai));
            k.gui(KetNoi.than(mai));
        }
    }

    /** Mai invites a character that walks up to her and has no trade going */
    void diChuyen(KetNoi k) throws IOException {
        NhanVat n = k.nv;
        synchronized (may) {
            boolean gan = n.map == mai.map && Math.abs(n.x - mai.x) <= 40 && Math.abs(n.y - mai.y) <= 40;
            if (!gan) {
                ganMai.removeElement(n);
            } else if (!ganMai.contains(n)) {
                ganMai.addElement(n);
                if (giaoDich.get(n) == null && giaoDich.get(mai) == null) {
                    moi(mai, n);
                }
            }
        }
    }

    // ------------------------------------------------------------------ requests

    /** false for a request that is not about items */
    boolean xuLy(KetNoi k, byte lenh, DataInputStream d) throws IOException {
        NhanVat n = k.nv;
        if (n == null) {
            return false;
        }
        synchronized (may) {
            switch (lenh) {
                case 23: {
                    d.mark(1);
                    byte loai = d.readByte();
                    if (loai == BAN_HANG) {
                        k.gui(TheGioi.menu(BAN_HANG, MENU_CUA_HANG, CUA_HANG));
                        return true;
                    }
                    if (loai == GIU_KHO) {
                        k.gui(goiKho(n));
                        return true;
                    }
                    d.reset();
                    return false;
                }
                case -30: {
                    d.mark(4);
                    short npc = d.readShort();
                    byte menu = d.readByte();
                    byte chon = d.readByte();
                    if (npc == BAN_HANG && menu == MENU_CUA_HANG) {
                        if (chon == 3) {
                            k.gui(goiMayChu());
                        } else if (chon >= 0 && chon < 3) {
                            moCuaHang(k, chon == 2 ? 4 : chon);
                        }
                        return true;
                    }
                    d.reset();
                    return false;
                }
                case 29:
                    dungMon(n, d.readShort());
                    return true;
                case -67:
                    dungNgoc(n, d.readShort(), d.readByte() == 1);
                    return true;
                case 86:
                    dungDacBiet(n, d.readShort());
                    return true;
                case 61:
                    vut(n, d.readShort());
                    return true;
                case -21: {
                    int loai = d.readShort();
                    boBinh(n, loai, d.available() > 0 ? d.readShort() : 0);
                    return true;
                }
                case -23: {
                    byte kieu = d.readByte();
                    short id = d.readShort();
                    boolean khoa = kieu == 0 && d.readByte() == 1;
                    boNgoc(n, kieu, id, khoa, d.available() > 0 ? d.readShort() : 0);
                    return true;
                }
                case 28:
                    ban(n, d.readShort());
                    return true;
                case 78: {
                    short rId = d.readShort();
                    boolean khoa = d.readByte() == 1;
                    banNgoc(n, rId, khoa, d.available() > 0 ? d.readShort() : 0);
                    return true;
                }
                case 21: {
                    short id = d.readShort();
                    thongTin(k, id, d.readShort());
                    return true;
                }
                case -107:
                    moRong(n, d.readByte());
                    return true;
                case 24:
                    mua(n, d);
                    return true;
                case 85:
                    muaDacBiet(n, d.readByte());
                    return true;
                case 74:
                    muaNgoc(n, d);
                    return true;
                case -76: {
                    short loai = d.readShort();
                    muaMayChu(n, loai, d.readByte());
                    return true;
                }
                case 68:
                    cat(n, d.readShort(), true);
                    return true;
                case 69:
                    cat(n, d.readShort(), false);
                    return true;
                case 70:
                    return true;
                case -22:
                    xemNguoi(k, d.readShort());
                    return true;
                case 66:
                    giaoDich(n, d);
                    return true;
            }
        }
        return false;
    }

    /** 29: equip a bag item (the one in its slot comes off), take a worn item off */
    void dungMon(NhanVat n, short id) throws IOException {
        Tui t = tui(n);
        Mon m = tim(t.mac, id);
        if (m != null) {
            if (dung(n) >= t.oMo) {
                loi(n, "Hành trang đã đầy, không tháo được.");
                return;
            }
            t.mac.removeElement(m);
            t.tui.addElement(m);
            ok(n, "Đã tháo " + ten(m) + ".");
        } else {
            m = tim(t.tui, id);
            if (m == null) {
                return;
            }
            int loai = loai(m);
            int cap = ((Integer) MAU[m.mau][2]).intValue();
            if (loai >= 3 && loai <= 7 && loai != n.khoiDau + 3) {
                loi(n, "Đồ cầm tay này dành cho dòng Pokémon khác.");
                return;
            }
            if (cap > n.cap) {
                loi(n, "Cần cấp " + cap + " để mặc " + ten(m) + ".");
                return;
            }
            Mon cu = null;
            for (int i = 0; i < t.mac.size() && cu == null; i++) {
                Mon o = (Mon) t.mac.elementAt(i);
                if (loai(o) == loai && (loai != 8 || laDayHuyHieu(t.mac))) {
                    cu = o;
                }
            }
            m.viTri = (byte) (loai == 8 && cu == null && demLoai(t.mac, 8) == 0 ? 1 : 0);
            if (cu != null) {
                m.viTri = cu.viTri;
                t.mac.removeElement(cu);
                t.tui.addElement(cu);
            }
            t.tui.removeElement(m);
            t.mac.addElement(m);
            ok(n, "Đã mặc " + ten(m) + ".");
        }
        guiTui(n);
        guiMac(n);
    }

    static int demLoai(Vector mac, int loai) {
        int c = 0;
        for (int i = 0; i < mac.size(); i++) {
            if (loai(((Mon) mac.elementAt(i))) == loai) {
                c++;
            }
        }
        return c;
    }

    /** both badge slots taken */
    static boolean laDayHuyHieu(Vector mac) {
        return demLoai(mac, 8) >= 2;
    }

    /** -67: only the antique jar is used from the bag */
    void dungNgoc(NhanVat n, short id, boolean khoa) throws IOException {
        Tui t = tui(n);
        Chong c = chong(t.ngoc, id, khoa);
        if (c == null || id >= NGOC.length || ((Integer) NGOC[id][3]).intValue() != 7) {
            loi(n, "Không dùng được nguyên liệu này.");
            return;
        }
        them(t.ngoc, id, -1, khoa);
        ok(n, "Đã mở " + NGOC[id][0] + ": nhận 1 " + NGOC[0][0] + ".");
        them(t.ngoc, (short) 0, 1, false);
        guiTui(n);
    }

    /** 86: the bag ticket opens slots, the chest gives potions and a material, the charm wishes luck */
    void dungDacBiet(NhanVat n, short rId) throws IOException {
        Tui t = tui(n);
        Chong c = chong(t.dacBiet, rId, false);
        if (c == null) {
            return;
        }
        if (c.id == VE) {
            if (t.oMo >= TUI_TOI_DA) {
                loi(n, "Hành trang đã mở rộng tối đa (" + TUI_TOI_DA + " ô).");
                return;
            }
            t.oMo = Math.min(TUI_TOI_DA, t.oMo + MOI_VE);
            ok(n, "Hành trang mở rộng lên " + t.oMo + " ô.");
        } else if (c.id == DB + 1) {
            n.binh[1] += 3;
            n.binh[4] += 3;
            them(t.ngoc, (short) 1, 1, false);
            ok(n, "Mở rương: 3 " + THUOC[1][0] + ", 3 " + THUOC[4][0] + ", 1 " + NGOC[1][0] + ".");
        } else {
            ok(n, "Chúc bạn một ngày may mắn!");
        }
        them(t.dacBiet, c.id, -1, false);
        guiTui(n);
    }

    /** 61: a bag item is dropped, a locked one destroyed */
    void vut(NhanVat n, short id) throws IOException {
        Mon m = layRa(n, id, "bỏ");
        if (m == null) {
            return;
        }
        ok(n, (m.khoa == 1 ? "Đã huỷ " : "Đã vứt ") + ten(m) + ".");
        guiTui(n);
    }

    /** -21: so 0 = the whole stack */
    void boBinh(NhanVat n, int loai, int so) throws IOException {
        if (loai < 1 || loai >= THUOC.length || n.binh[loai] <= 0) {
            return;
        }
        int bo = so <= 0 ? n.binh[loai] : Math.min(so, n.binh[loai]);
        n.binh[loai] -= bo;
        ok(n, "Đã vứt " + bo + " " + THUOC[loai][0] + ".");
        guiTui(n);
    }

    /** -23: kieu 0 materials, 1 special items; so 0 = the whole stack */
    void boNgoc(NhanVat n, byte kieu, short id, boolean khoa, int so) throws IOException {
        Tui t = tui(n);
        Vector v = kieu == 0 ? t.ngoc : t.dacBiet;
        Chong c = chong(v, id, khoa);
        if (c == null) {
            return;
        }
        int bo = so <= 0 ? c.so : Math.min(so, c.so);
        them(v, id, -bo, khoa);
        ok(n, (khoa ? "Đã huỷ " : "Đã vứt ") + bo + " " + (kieu == 0 ? NGOC[id] : DAC_BIET[id - DB])[0] + ".");
        guiTui(n);
    }

    /** 28: a fifth of the price, a quarter of that for a locked item */
    void ban(NhanVat n, short id) throws IOException {
        Mon m = layRa(n, id, "bán");
        if (m == null) {
            return;
        }
        int gia = gia(m) / 5 / (m.khoa == 1 ? 4 : 1);
        n.xu += gia;
        ok(n, "Đã bán " + ten(m) + " được " + gia + " xu.");
        guiTui(n);
    }

    /** takes an item out of the bag; a worn one (not in the bag) is refused */
    private Mon layRa(NhanVat n, short id, String viec) throws IOException {
        Tui t = tui(n);
        Mon m = tim(t.tui, id);
        if (m == null) {
            loi(n, "Tháo ra trước khi " + viec + ".");
        } else {
            t.tui.removeElement(m);
        }
        return m;
    }

    /** 78: materials only, a fifth of the price each */
    void banNgoc(NhanVat n, short rId, boolean khoa, int so) throws IOException {
        Tui t = tui(n);
        short id = (short) (rId - (khoa ? RID_KHOA : 0));
        Chong c = chong(t.ngoc, id, khoa);
        if (c == null) {
            loi(n, "Vật phẩm này không bán được.");
            return;
        }
        int ban = so <= 0 ? c.so : Math.min(so, c.so);
        int gia = ((Integer) NGOC[id][2]).intValue() / 5 / (khoa ? 4 : 1) * ban;
        them(t.ngoc, id, -ban, khoa);
        n.xu += gia;
        ok(n, "Đã bán " + ban + " " + NGOC[id][0] + " được " + gia + " xu.");
        guiTui(n);
    }

    /** 21: the attributes of any item the stand-in knows, for the card of charId's item */
    void thongTin(KetNoi k, short id, short charId) throws IOException {
        Mon m = (Mon) monTheoId.get(Integer.valueOf(id));
        if (m == null) {
            return;
        }
        Goi g = new Goi(21);
        g.writeShort(charId);
        g.writeShort(id);
        g.writeByte(1);
        g.writeShort(((Integer) MAU[m.mau][4]).intValue());
        g.writeShort(m.cong);
        k.gui(g);
    }

    /** -107: 1 spends a ticket, 2 pays xu, the price rising with each expansion */
    void moRong(NhanVat n, byte cach) throws IOException {
        Tui t = tui(n);
        if (t.oMo >= TUI_TOI_DA) {
            loi(n, "Hành trang đã mở rộng tối đa (" + TUI_TOI_DA + " ô).");
            return;
        }
        if (cach == 1) {
            if (chong(t.dacBiet, VE, false) == null) {
                loi(n, "Không có vé mở rộng hành trang.");
                return;
            }
            them(t.dacBiet, VE, -1, false);
        } else {
            int gia = giaMoRong(t);
            if (n.xu < gia) {
                loi(n, "Không đủ xu (cần " + gia + ").");
                return;
            }
            n.xu -= gia;
            t.lanMoRong++;
        }
        t.oMo = Math.min(TUI_TOI_DA, t.oMo + MOI_VE);
        ok(n, "Hành trang mở rộng lên " + t.oMo + " ô.");
        guiTui(n);
    }

    /** 24: equipment (category 3) and potions (category 4) for xu */
    void mua(NhanVat n, DataInputStream d) throws IOException {
        Tui t = tui(n);
        int dong = d.readByte();
        int[][] mua = new int[dong][3];
        long tong = 0;
        int o = 0;
        for (int i = 0; i < dong; i++) {
            mua[i][0] = d.readByte();
            mua[i][1] = d.readShort();
            mua[i][2] = d.readShort();
            if (mua[i][0] == 3) {
                d.readByte(); // class
                if (mua[i][1] < 0 || mua[i][1] >= MAU.length) {
                    return;
                }
                tong += (long) ((Integer) MAU[mua[i][1]][3]).intValue() * mua[i][2];
                o += mua[i][2];
            } else {
                if (mua[i][1] < 1 || mua[i][1] >= THUOC.length) {
                    return;
                }
                tong += (long) ((Integer) THUOC[mua[i][1]][2]).intValue() * mua[i][2];
                o += n.binh[mua[i][1]] == 0 ? 1 : 0;
                if (n.binh[mua[i][1]] + mua[i][2] > 999) {
                    loi(n, "Mang tối đa 999 bình mỗi loại.");
                    return;
                }
            }
        }
        if (tong > n.xu) {
            loi(n, "Không đủ xu: cần " + tong + ", đang có " + n.xu + ".");
            return;
        }
        if (dung(n) + o > t.oMo) {
            loi(n, "Hành trang đã đầy.");
            return;
        }
        n.xu -= tong;
        String ten = "";
        for (int i = 0; i < dong; i++) {
            if (mua[i][0] == 3) {
                for (int k = 0; k < mua[i][2]; k++) {
                    Mon m = monMoi(mua[i][1], n.khoiDau, 0);
                    t.tui.addElement(m);
                    ten = ten(m);
                }
            } else {
                n.binh[mua[i][1]] += mua[i][2];
                ten = mua[i][2] + " " + THUOC[mua[i][1]][0];
            }
        }
        ok(n, "Đã mua " + ten + " giá " + tong + " xu.");
        guiTui(n);
    }

    /** the money special item i costs, as TienShop.loai tells it: 0 xu, 1 lượng, 2 lượng khoá */
    static int loaiTien(int i) {
        return ((String) DAC_BIET[i][1]).startsWith("[Lượng khoá] ") ? 2 : ((Integer) DAC_BIET[i][3]).intValue() == 0 ? 1 : 0;
    }

    static final String[] TEN_TIEN = {"xu", "lượng", "lượng khoá"};

    /** 85: a special item for lượng, lượng khoá or xu */
    void muaDacBiet(NhanVat n, int id) throws IOException {
        Tui t = tui(n);
        int i = id - DB;
        if (i < 0 || i >= DAC_BIET.length) {
            return;
        }
        int gia = ((Integer) DAC_BIET[i][2]).intValue();
        int tien = loaiTien(i);
        long co = tien == 0 ? n.xu : tien == 1 ? n.luong : 0;
        if (gia > co) {
            loi(n, "Không đủ " + TEN_TIEN[tien] + ": cần " + gia + ", đang có " + co + ".");
            return;
        }
        if (chong(t.dacBiet, (short) id, false) == null && dung(n) >= t.oMo) {
            loi(n, "Hành trang đã đầy.");
            return;
        }
        if (tien == 0) {
            n.xu -= gia;
        } else {
            n.luong -= gia;
        }
        them(t.dacBiet, (short) id, 1, false);
        ok(n, "Đã mua " + DAC_BIET[i][0] + " giá " + gia + " " + TEN_TIEN[tien] + ".");
        guiTui(n);
    }

    /** 74: materials for xu, at most 300 of each */
    void muaNgoc(NhanVat n, DataInputStream d) throws IOException {
        Tui t = tui(n);
        int[] so = new int[NGOC.length];
        for (int i = d.readShort(); i > 0; i--) {
            int id = d.readShort();
            if (id < 0 || id >= NGOC.length) {
                return;
            }
            so[id]++;
        }
        long tong = 0;
        int o = 0;
        for (int id = 0; id < so.length; id++) {
            Chong c = chong(t.ngoc, (short) id, false);
            if ((c == null ? 0 : c.so) + so[id] > 300) {
                loi(n, "Đã có tối đa 300 " + NGOC[id][0] + ".");
                return;
            }
            o += so[id] > 0 && c == null ? 1 : 0;
            tong += (long) ((Integer) NGOC[id][2]).intValue() * so[id];
        }
        if (tong > n.xu) {
            loi(n, "Không đủ xu: cần " + tong + ", đang có " + n.xu + ".");
            return;
        }
        if (dung(n) + o > t.oMo) {
            loi(n, "Hành trang đã đầy.");
            return;
        }
        n.xu -= tong;
        for (int id = 0; id < so.length; id++) {
            if (so[id] > 0) {
                them(t.ngoc, (short) id, so[id], false);
                ok(n, "Đã mua " + so[id] + " " + NGOC[id][0] + " giá " + tong + " xu.");
            }
        }
        guiTui(n);
    }

    Goi goiMayChu() throws IOException {
        Goi g = new Goi(-76);
        g.writeShort(1);
        g.writeUTF("Hàng máy chủ");
        g.writeUTF("mua");
        g.writeShort(mayChu.size());
        for (int i = 0; i < mayChu.size(); i++) {
            ghi(g, (Mon) mayChu.elementAt(i));
            g.writeByte(2);
            g.writeShort(125);
            g.writeShort(MAY_CHU[i][2]);
            g.writeShort(126);
            g.writeShort(conHang[i]);
        }
        return g;
    }

    /** -76: one unit of the server list for lượng */
    void muaMayChu(NhanVat n, short loai, int i) throws IOException {
        Tui t = tui(n);
        if (loai != 1 || i < 0 || i >= mayChu.size()) {
            return;
        }
        int gia = MAY_CHU[i][2];
        if (conHang[i] <= 0) {
            loi(n, "Hết hàng.");
        } else if (gia > n.luong) {
            loi(n, "Không đủ lượng: cần " + gia + ", đang có " + n.luong + ".");
        } else if (dung(n) >= t.oMo) {
            loi(n, "Hành trang đã đầy.");
        } else {
            n.luong -= gia;
            conHang[i]--;
            Mon m = monMoi(MAY_CHU[i][0], n.khoiDau, 1);
            m.cong += MAY_CHU[i][1];
            t.tui.addElement(m);
            ok(n, "Đã mua " + ten(m) + " giá " + gia + " lượng.");
            guiTui(n);
        }
        may.gui(n, goiMayChu());
    }

    /** the shopkeeper's shop: ManCuaHang's 0 potions, 1 equipment of the character's class, 4 materials */
    void moCuaHang(KetNoi k, int kieu) throws IOException {
        Goi g = new Goi(24);
        g.writeByte(kieu);
        if (kieu == 0) {
            g.writeShort(THUOC.length - 1);
            for (int i = 1; i < THUOC.length; i++) {
                g.writeByte(i);
            }
        } else if (kieu == 4) {
            g.writeShort(NGOC.length);
            for (int i = 0; i < NGOC.length; i++) {
                g.writeShort(i);
            }
        } else {
            Vector v = cuaHang[k.nv.khoiDau];
            g.writeShort(v.size());
            for (int i = 0; i < v.size(); i++) {
                ghi(g, (Mon) v.elementAt(i));
            }
        }
        k.gui(g);
    }

    Goi goiKho(NhanVat n) throws IOException {
        Vector kho = tui(n).kho;
        Goi g = new Goi(68);
        g.writeShort(kho.size());
        for (int i = 0; i < kho.size(); i++) {
            ghi(g, (Mon) kho.elementAt(i));
        }
        return g;
    }

    /** 68 puts a bag item in storage, 69 takes one out */
    void cat(NhanVat n, short id, boolean vao) throws IOException {
        Tui t = tui(n);
        Mon m = tim(vao ? t.tui : t.kho, id);
        if (m == null) {
            return;
        }
        if (vao && t.kho.size() >= KHO_TOI_DA) {
            loi(n, "Kho đã đầy (" + KHO_TOI_DA + " món).");
            return;
        }
        if (!vao && dung(n) >= t.oMo) {
            loi(n, "Hành trang đã đầy.");
            return;
        }
        (vao ? t.tui : t.kho).removeElement(m);
        (vao ? t.kho : t.tui).addElement(m);
        ok(n, (vao ? "Đã cất " : "Đã lấy ") + ten(m) + (vao ? " vào kho." : " ra."));
        may.gui(n, goiKho(n));
        guiTui(n);
    }

    /** -22: the gear of a character on the same map, Mai's too */
    void xemNguoi(KetNoi k, short id) throws IOException {
        NhanVat ai = null;
        if (mai.iddb == id && mai.map == k.nv.map) {
            ai = mai;
        }
        Vector ds = may.cungBanDo(k.nv.map, null);
        for (int i = 0; i < ds.size(); i++) {
            NhanVat o = ((KetNoi) ds.elementAt(i)).nv;
            if ((short) o.iddb == id) {
                ai = o;
            }
        }
        if (ai == null) {
            k.thongBao("Người chơi này không còn ở đây.");
            return;
        }
        Goi g = new Goi(-22);
        g.writeShort(ai.iddb);
        ghiMac(g, tui(ai).mac);
        k.gui(g);
    }

    // ------------------------------------------------------------------ trade

    private NhanVat nguoiTrenBanDo(NhanVat n, short id) {
        if (mai.iddb == id && mai.map == n.map) {
            return mai;
        }
        Vector ds = may.cungBanDo(n.map, null);
        for (int i = 0; i < ds.size(); i++) {
            NhanVat o = ((KetNoi) ds.elementAt(i)).nv;
            if ((short) o.iddb == id && o != n) {
                return o;
            }
        }
        return null;
    }

    private void moi(NhanVat tu, NhanVat toi) throws IOException {
        loiMoi.put(toi, tu);
        Goi g = new Goi(66);
        g.writeByte(0);
        g.writeShort(tu.iddb);
        g.writeUTF(tu.ten);
        may.gui(toi, g);
        if (toi == mai) {
            nhanLoi(mai, tu);
        }
    }

    private void nhanLoi(NhanVat n, NhanVat tu) throws IOException {
        loiMoi.remove(n);
        Ben a = new Ben(), b = new Ben();
        a.nv = n;
        b.nv = tu;
        a.kia = b;
        b.kia = a;
        giaoDich.put(n, a);
        giaoDich.put(tu, b);
        Ben[] hai = {a, b};
        for (int i = 0; i < 2; i++) {
            Goi g = new Goi(66);
            g.writeByte(1);
            g.writeUTF(hai[i].kia.nv.ten);
            may.gui(hai[i].nv, g);
        }
        maiLam(n == mai ? a : tu == mai ? b : null);
        guiDeNghi(a);
    }

    /** 66: 0 invite, 1 accept, 2 put in or take back, 3 cancel or decline, 4 lock, 5 confirm */
    void giaoDich(NhanVat n, DataInputStream d) throws IOException {
        byte buoc = d.readByte();
        Ben b = (Ben) giaoDich.get(n);
        if (buoc == 0 || buoc == 1 || buoc == 3) {
            NhanVat ai = nguoiTrenBanDo(n, d.readShort());
            if (buoc == 3 && b != null) {
                ket(b, n.ten + " đã huỷ giao dịch.");
            } else if (buoc == 3 && ai != null && loiMoi.get(n) == ai) {
                loiMoi.remove(n);
                loi(ai, n.ten + " từ chối giao dịch.");
            } else if (buoc == 1 && ai != null && loiMoi.get(n) == ai && b == null && giaoDich.get(ai) == null) {
                nhanLoi(n, ai);
            } else if (buoc == 0 && ai == null) {
                loi(n, "Người chơi này không còn ở đây.");
            } else if (buoc == 0 && (b != null || giaoDich.get(ai) != null)) {
                loi(n, ai.ten + " đang giao dịch.");
            } else if (buoc == 0) {
                ok(n, "Đã mời " + ai.ten + " giao dịch.");
                moi(n, ai);
            }
        } else if (b != null && buoc == 2) {
            dat(b, d);
        } else if (b != null && buoc == 4) {
            b.buoc = Math.max(b.buoc, 1);
            maiLam(b.kia);
            if (b.kia.buoc >= 1) {
                Goi g = new Goi(66);
                g.writeByte(4);
                may.gui(b.nv, g);
                may.gui(b.kia.nv, g);
            }
        } else if (b != null && buoc == 5) {
            if (b.buoc < 1 || b.kia.buoc < 1) {
                loi(n, "Hai bên phải khoá trước khi chuyển.");
                return;
            }
            b.buoc = 2;
            maiLam(b.kia);
            if (b.kia.buoc == 2) {
                trao(b);
            }
        }
    }

    /** 66/2: 0 an item in or back out, 1 some more potions of a kind, 2 that kind's potions back */
    void dat(Ben b, DataInputStream d) throws IOException {
        NhanVat n = b.nv;
        byte cach = d.readByte();
        if (b.buoc > 0 || b.kia.buoc > 0) {
            loi(n, "Đã khoá, không đổi đồ được nữa.");
            return;
        }
        if (cach == 0) {
            short id = d.readShort();
            Mon m = tim(b.mon, id);
            if (m != null) {
                b.mon.removeElement(m);
            } else {
                m = tim(tui(n).tui, id);
                if (m == null) {
                    return;
                }
                if (m.khoa == 1) {
                    loi(n, "Đồ khoá không giao dịch được.");
                    return;
                }
                b.mon.addElement(m);
            }
        } else {
            int loai = d.readByte();
            if (loai < 1 || loai >= THUOC.length) {
                return;
            }
            b.binh[loai] = cach == 1 ? Math.min(b.binh[loai] + d.readShort(), n.binh[loai]) : 0;
        }
        guiDeNghi(b);
    }

    /** Mai puts her first bag item in, locks once the other side has, confirms once it has */
    private void maiLam(Ben m) {
        if (m == null || m.nv != mai) {
            return;
        }
        Vector hang = tui(mai).tui;
        if (m.buoc == 0 && m.mon.size() == 0 && hang.size() > 0) {
            m.mon.addElement(hang.elementAt(0));
        }
        if (m.kia.buoc >= 1 && m.buoc == 0) {
            m.buoc = 1;
        }
        if (m.kia.buoc == 2 && m.buoc == 1) {
            m.buoc = 2;
        }
    }

    private static void ghiBen(Goi g, Ben b) throws IOException {
        int n = b.mon.size();
        for (int i = 0; i < b.binh.length; i++) {
            n += b.binh[i] > 0 ? 1 : 0;
        }
        g.writeByte(n);
        for (int i = 0; i < b.mon.size(); i++) {
            g.writeByte(0);
            ghi(g, (Mon) b.mon.elementAt(i));
        }
        for (int i = 0; i < b.binh.length; i++) {
            if (b.binh[i] > 0) {
                g.writeByte(1);
                g.writeByte(i);
                g.writeShort(b.binh[i]);
            }
        }
    }

    /** each side gets both offers, its own first */
    private void guiDeNghi(Ben b) throws IOException {
        Ben[] hai = {b, b.kia};
        for (int i = 0; i < 2; i++) {
            Goi g = new Goi(66);
            g.writeByte(2);
            ghiBen(g, hai[i]);
            ghiBen(g, hai[i].kia);
            may.gui(hai[i].nv, g);
        }
    }

    /** both confirmed: the offers change hands when both still hold them and both have room */
    private void trao(Ben b) throws IOException {
        Ben[] hai = {b, b.kia};
        for (int i = 0; i < 2; i++) {
            Ben o = hai[i];
            Tui t = tui(o.nv);
            int them = o.kia.mon.size() - o.mon.size();
            for (int k = 1; k < o.binh.length; k++) {
                them += (o.nv.binh[k] - o.binh[k] + o.kia.binh[k] > 0 ? 1 : 0) - (o.nv.binh[k] > 0 ? 1 : 0);
                if (o.binh[k] > o.nv.binh[k]) {
                    ket(b, "Giao dịch không thành: " + o.nv.ten + " không còn đủ thuốc.");
                    return;
                }
            }
            for (int k = 0; k < o.mon.size(); k++) {
                if (!t.tui.contains(o.mon.elementAt(k))) {
                    ket(b, "Giao dịch không thành: " + o.nv.ten + " không còn món đã đưa.");
                    return;
                }
            }
            if (o.nv != mai && dung(o.nv) + them > t.oMo) {
                ket(b, "Giao dịch không thành: hành trang của " + o.nv.ten + " đã đầy.");
                return;
            }
        }
        for (int i = 0; i < 2; i++) {
            Ben o = hai[i];
            for (int k = 0; k < o.mon.size(); k++) {
                tui(o.nv).tui.removeElement(o.mon.elementAt(k));
                tui(o.kia.nv).tui.addElement(o.mon.elementAt(k));
            }
            for (int k = 0; k < o.binh.length; k++) {
                o.nv.binh[k] -= o.binh[k];
                o.kia.nv.binh[k] += o.binh[k];
            }
        }
        ket(b, "Giao dịch thành công.");
    }

    private void ket(Ben b, String chu) throws IOException {
        Ben[] hai = {b, b.kia};
        for (int i = 0; i < 2; i++) {
            giaoDich.remove(hai[i].nv);
            Goi g = new Goi(66);
            g.writeByte(3);
            may.gui(hai[i].nv, g);
            ok(hai[i].nv, chu);
            guiTui(hai[i].nv);
        }
    }
}
