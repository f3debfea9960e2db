package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import stub.MayChuGia.Goi;
import stub.MayChuGia.NhanVat;

/**
 * The stand-in's social side: map chat (27) and KenhChat's channels (-124) relayed between the
 * connected characters, friends and blocks kept by character, name look-ups, parties (49, 50)
 * and one clan (-12, -7, -16, -124/7) that every character joins on entering the world; its
 * first character leads it. TheGioi's traveller answers on the map, world, party and private channels,
 * takes a party invitation at once and belongs to the clan, so one client sees another character.
 * With -DluKhachMoi=MS he also asks, as a second player would: MS after a character first enters
 * the world he asks it to be friends (101), and once it says yes he invites it into his party (49).
 */
final class XaHoi {

    static final int LENH = -124;
    static final byte BAN_DO = 0, THE_GIOI = 1, BANG = 2, NHOM = 3, RIENG = 4, HE_THONG = 5;
    static final byte CO_CUA_MINH = 1, CO_HOP_THU = 2;
    static final String BUU_DIEN = "Hộp thư", MA_QUA = "HTBB2026";
    static final int QUA_XU = 500;
    static final byte KQ_LOI = 1, KQ_CHO = 2;
    /** the World channel's wait between two lines, in seconds */
    static final short GIAY_THE_GIOI = 10;
    /** the help text (-24 index 0); "x1 " starts bold lines, "x0 " plain ones */
    static final String HUONG_DAN = "x1 Máy chủ thử\nx0 Đi: cần điều khiển hoặc chạm bản đồ. Đánh: nút Đánh và các chiêu."
            + "\nChat: nút Chat mở các kênh Bản đồ, Thế giới, Đội, Nhóm, Bạn bè và Hệ thống."
            + "\nBạn bè và nhóm: chạm tên một người chơi.";
    /** ManXepHang's NPC for the gold board, and that board's kind */
    static final short NPC_TOP_VUNG = -504;
    static final byte BANG_VANG = 7;
    /** the clan; Trưởng làng's menu item (TheGioi) that shows it */
    static final short ID_DOI = 1;
    static final String TEN_DOI = "Lữ Hành";
    static final byte MUC_DOI = 2;
    /** why a member is out of its party, by 50's kind: kicked, disbanded, left */
    static final String[] ROI_NHOM = {"Bạn bị mời khỏi nhóm.", "Nhóm đã giải tán.", "Bạn đã rời nhóm."};

    final MayChuGia may;
    /** -DluKhachMoi=MS: the traveller's friend request MS after entering the world; 0 (the default) for none */
    final int luKhachMoi = Integer.getInteger("luKhachMoi", 0).intValue();
    /** by character: when it may next speak on World */
    private final Hashtable theGioiDen = new Hashtable();
    /** by character: Vector of friends' names; Vector of blocked names */
    private final Hashtable ban = new Hashtable();
    private final Hashtable chan = new Hashtable();
    /** characters sent the welcome mail; characters who used the gift code */
    private final Vector daGuiThu = new Vector();
    private final Vector daNhanQua = new Vector();
    /** by character: Vector of the names that asked it to be friends */
    private final Hashtable moi = new Hashtable();
    /** by character: its party, a Vector led by its first member; by invited character: who asked it */
    private final Hashtable nhom = new Hashtable(), moiNhom = new Hashtable();
    /** the clan: its members (the traveller among them), leader, slogan, founding day */
    private final Vector doi = new Vector();
    private NhanVat truongDoi;
    private String khauHieu = "";
    private final String ngayLap = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());

    XaHoi(MayChuGia may) {
        this.may = may;
        doi.addElement(may.theGioi.luKhach);
    }

    /** After KetNoi.vaoBanDo: the channel set-up, the friend and block lists, the clan to its members. */
    void vaoBanDo(final KetNoi k) throws IOException {
        Goi g = new Goi(LENH);
        g.writeByte(0);
        g.writeByte(0);
        String[] ten = {"Bản đồ", "Thế giới", "Đội", "Nhóm", "Bạn bè", "Hệ thống"};
        g.writeByte(ten.length);
        for (int i = 0; i < ten.length; i++) {
            g.writeByte(i);
            g.writeUTF(ten[i]);
            g.writeByte(i == HE_THONG ? 0 : 1);
            g.writeShort(0); // level
            g.writeInt(0); // coins
            g.writeShort(i == THE_GIOI ? GIAY_THE_GIOI : 0);
        }
        g.writeShort(80); // longest line
        k.gui(g);
        k.gui(dsBan(k.nv));
        k.gui(dsChan(k.nv));
        if (!doi.contains(k.nv)) {
            doi.addElement(k.nv);
        }
        if (truongDoi == null) {
            truongDoi = k.nv;
        }
        baoDoi();
        final NhanVat lk = may.theGioi.luKhach;
        if (luKhachMoi > 0 && !ds(ban, k.nv).contains(lk.ten) && !ds(moi, k.nv).contains(lk.ten)) {
            ds(moi, k.nv).addElement(lk.ten);
            may.chienDau.hen.schedule(new TimerTask() {
                public void run() {
                    try {
                        k.gui(loiMoi(101, lk));
                    } catch (IOException e) {
                    }
                }
            }, luKhachMoi);
        }
        if (!daGuiThu.contains(k.nv)) {
            daGuiThu.addElement(k.nv);
            k.gui(dong(RIENG, CO_HOP_THU, -1, BUU_DIEN, BUU_DIEN, "Chào " + k.nv.ten + "! Nhập mã " + MA_QUA
                    + " ở Thư/Quà để nhận " + QUA_XU + " xu."));
        }
    }

    /** false for a request that is not social */
    boolean xuLy(KetNoi k, byte lenh, DataInputStream d) throws IOException {
        if (k.nv == null) {
            return false;
        }
        if (lenh == 27) {
            // the world's chat commands first
            if (!may.theGioi.xuLy(k, lenh, d)) {
                banDo(k.nv, d.readUTF());
            }
            return true;
        }
        if (lenh == -24 && d.readByte() == 0) {
            Goi g = new Goi(-24);
            g.writeByte(0);
            g.writeUTF(HUONG_DAN);
            k.gui(g);
            return true;
        }
        if (lenh == -31) {
            d.mark(0);
            d.readShort();
            if (d.readByte() != 7) {
                d.reset();
                return false;
            }
            maQua(k, d.readUTF().trim());
            return true;
        }
        if (lenh == -19) {
            xepHang(k, d.readByte());
            return true;
        }
        if (lenh == -30) {
            d.mark(0);
            short npc = d.readShort();
            if (npc == NPC_TOP_VUNG) {
                xepHang(k, BANG_VANG);
                return true;
            }
            if (npc == TheGioi.TRUONG_LANG && d.readByte() == TheGioi.MENU_GOC && d.readByte() == MUC_DOI) {
                k.gui(thongTinDoi(k.nv));
                return true;
            }
            d.reset();
            return false;
        }
        if (lenh == -7) {
            k.gui(thanhVienDoi());
            return true;
        }
        if (lenh == -16) {
            if (k.nv == truongDoi) {
                khauHieu = d.readUTF();
                TheGioi.bao(k, 2, "Đã đổi khẩu hiệu của đội.");
            }
            return true;
        }
        if (lenh == 49) {
            if (d.available() == 2) {
                vaoNhom(k.nv, d.readShort());
            } else {
                d.readByte();
                moiVaoNhom(k, d.readShort());
            }
            return true;
        }
        if (lenh == 50) {
            byte kieu = d.readByte();
            short id = d.readShort();
            Vector v = (Vector) nhom.get(k.nv);
            if (v != null && (kieu == 2 || v.elementAt(0) == k.nv)) {
                Object[] ds = v.toArray();
                for (int i = 0; i < ds.length; i++) {
                    NhanVat m = (NhanVat) ds[i];
                    if (v.contains(m) && (kieu == 2 ? m == k.nv : kieu == 1 || m.iddb == id)) {
                        roiNhom(v, m, ROI_NHOM[kieu]);
                    }
                }
            }
            return true;
        }
        if (lenh == 101) {
            ketBan(k, d.readShort(), d.readByte());
            return true;
        }
        if (lenh == 102) {
            if (d.readByte() == 0) {
                k.gui(banBe(k.nv));
            }
            return true;
        }
        if (lenh == -6) {
            NhanVat o = nhanVat(d.readUTF());
            if (o != null) {
                ds(ban, k.nv).removeElement(o.ten);
                ds(ban, o).removeElement(k.nv.ten);
                baoBan(k.nv);
                baoBan(o);
            }
            return true;
        }
        if (lenh != LENH) {
            return false;
        }
        switch (d.readByte()) {
            case 1:
                gui(k, d.readByte(), d.readUTF(), d.readUTF());
                break;
            case 2: {
                boolean co = d.readByte() != 0;
                String ai = d.readUTF().toLowerCase();
                Vector v = ds(chan, k.nv);
                v.removeElement(ai);
                if (co) {
                    v.addElement(ai);
                }
                k.gui(dsChan(k.nv));
                break;
            }
            case 3:
                k.gui(dsBan(k.nv));
                break;
            case 6: {
                byte viec = d.readByte();
                String ai = d.readUTF();
                KetNoi o = timKetNoi(ai);
                NhanVat n = o != null ? o.nv : ai.equalsIgnoreCase(may.theGioi.luKhach.ten) ? may.theGioi.luKhach
                        : ai.equalsIgnoreCase(may.vatPham.mai.ten) ? may.vatPham.mai : null;
                Goi g = new Goi(LENH);
                g.writeByte(6);
                g.writeByte(viec);
                g.writeUTF(ai);
                g.writeShort(n == null ? -1 : n.iddb);
                g.writeByte(n != null && n.map == k.nv.map ? 1 : 0);
                k.gui(g);
                break;
            }
        }
        return true;
    }

    /**
     * 101: kind 0 asks a player (the traveller says yes at once), kind 1 says yes to an asker; a yes to
     * the traveller brings his party invitation.
     */
    private void ketBan(KetNoi k, short id, byte kieu) throws IOException {
        NhanVat n = k.nv;
        NhanVat lk = may.theGioi.luKhach;
        if (id == lk.iddb) {
            boolean dongY = kieu == 1 && ds(moi, n).removeElement(lk.ten);
            if (kieu == 0 || dongY) {
                laBan(n, lk);
            }
            if (dongY && nhom.get(n) == null && nhom.get(lk) == null) {
                moiNhom.put(n, lk);
                k.gui(loiMoi(49, lk));
            }
            return;
        }
        for (int i = 0; i < may.ketNoi.size(); i++) {
            KetNoi o = (KetNoi) may.ketNoi.elementAt(i);
            if (o.nv == null || o.nv.iddb != id) {
                continue;
            }
            if (kieu == 0) {
                ds(moi, o.nv).addElement(n.ten);
                o.gui(loiMoi(101, n));
            } else if (ds(moi, n).removeElement(o.nv.ten)) {
                laBan(n, o.nv);
            }
        }
    }

    private void laBan(NhanVat a, NhanVat b) throws IOException {
        if (!ds(ban, a).contains(b.ten)) {
            ds(ban, a).addElement(b.ten);
            ds(ban, b).addElement(a.ten);
        }
        baoBan(a);
        baoBan(b);
    }

    /** the friend lists (102 and -124/2) to the character, when it is online */
    private void baoBan(NhanVat n) throws IOException {
        KetNoi k = timKetNoi(n.ten);
        if (k != null) {
            k.gui(banBe(n));
            k.gui(dsBan(n));
        }
    }

    private Goi banBe(NhanVat n) throws IOException {
        Vector v = ds(ban, n);
        Goi g = new Goi(102);
        g.writeByte(0);
        g.writeShort(v.size());
        for (int i = 0; i < v.size(); i++) {
            NhanVat o = nhanVat((String) v.elementAt(i));
            g.writeShort(o.iddb);
            g.writeUTF(o.ten);
            g.writeByte(o.cap);
            g.writeByte(o.khoiDau);
        }
        return g;
    }

    /** a character by name: of any account, or the traveller */
    NhanVat nhanVat(String ten) {
        if (ten.equalsIgnoreCase(may.theGioi.luKhach.ten)) {
            return may.theGioi.luKhach;
        }
        for (Enumeration e = may.taiKhoan.elements(); e.hasMoreElements();) {
            Vector ds = ((MayChuGia.TaiKhoan) e.nextElement()).nhanVat;
            for (int i = 0; i < ds.size(); i++) {
                if (((NhanVat) ds.elementAt(i)).ten.equalsIgnoreCase(ten)) {
                    return (NhanVat) ds.elementAt(i);
                }
            }
        }
        return null;
    }

    /** -31 kind 7: the gift code, good once per character */
    private void maQua(KetNoi k, String ma) throws IOException {
        if (!ma.equalsIgnoreCase(MA_QUA)) {
            k.thongBao("Mã quà không đúng.");
        } else if (daNhanQua.contains(k.nv)) {
            k.thongBao("Bạn đã nhận quà của mã này rồi.");
        } else {
            daNhanQua.addElement(k.nv);
            k.nv.xu += QUA_XU;
            k.gui(k.trangThai());
            k.thongBao("Nhận quà: +" + QUA_XU + " xu.");
        }
    }

    /** -19 (kinds 4 strongest, 3 richest) and the gold board (7, asked through NPC -504): the characters ranked. */
    private void xepHang(KetNoi k, byte kieu) throws IOException {
        Vector ds = new Vector();
        ds.addElement(may.theGioi.luKhach);
        for (Enumeration e = may.taiKhoan.elements(); e.hasMoreElements();) {
            ds.addAll(((MayChuGia.TaiKhoan) e.nextElement()).nhanVat);
        }
        ds.sort((a, b) -> {
            NhanVat x = (NhanVat) a, y = (NhanVat) b;
            return kieu == 3 ? Long.compare(y.xu, x.xu) : kieu == BANG_VANG ? Long.compare(y.exp, x.exp) : y.cap - x.cap;
        });
        Goi g = new Goi(-19);
        g.writeByte(kieu);
        g.writeShort(ds.size());
        for (int i = 0; i < ds.size(); i++) {
            NhanVat n = (NhanVat) ds.elementAt(i);
            g.writeShort(n.iddb);
            g.writeUTF(n.ten);
            g.writeByte(n.cap);
            g.writeByte(n.khoiDau);
            g.writeLong(n.xu);
            g.writeInt((int) n.exp);
        }
        k.gui(g);
    }

    /** 27 to the others on the map; the traveller answers a line said near it. */
    private void banDo(NhanVat n, String chu) throws IOException {
        Vector ds = may.cungBanDo(n.map, null);
        for (int i = 0; i < ds.size(); i++) {
            KetNoi o = (KetNoi) ds.elementAt(i);
            if (o.nv != n) {
                o.gui(noi(n, chu));
            }
        }
        NhanVat lk = may.theGioi.luKhach;
        if (n.map == lk.map && !chu.startsWith("@")) {
            Goi g = noi(lk, "@" + n.ten + " " + chu);
            for (int i = 0; i < ds.size(); i++) {
                ((KetNoi) ds.elementAt(i)).gui(g);
            }
        }
    }

    private static Goi noi(NhanVat n, String chu) throws IOException {
        Goi g = new Goi(27);
        g.writeShort(n.iddb);
        g.writeUTF(chu);
        return g;
    }

    /** -124/1: a line on a channel. */
    private void gui(KetNoi k, byte kenh, String aiNhan, String chu) throws IOException {
        NhanVat n = k.nv;
        if (kenh == THE_GIOI) {
            long con = ((Long) layMacDinh(theGioiDen, n, Long.valueOf(0))).longValue() - System.currentTimeMillis();
            if (con > 0) {
                ketQua(k, kenh, KQ_CHO, (short) ((con + 999) / 1000), "Chờ thêm một chút rồi hãy nói tiếp.");
                return;
            }
            theGioiDen.put(n, Long.valueOf(System.currentTimeMillis() + GIAY_THE_GIOI * 1000L));
            for (int i = 0; i < may.ketNoi.size(); i++) {
                KetNoi o = (KetNoi) may.ketNoi.elementAt(i);
                if (o.nv != null) {
                    o.gui(dong(kenh, o == k ? CO_CUA_MINH : 0, n, "", chu));
                    if (!chu.startsWith("@")) {
                        o.gui(dong(kenh, 0, may.theGioi.luKhach, "", "@" + n.ten + " " + chu));
                    }
                }
            }
        } else if (kenh == RIENG) {
            NhanVat ai = nhanVat(aiNhan);
            if (ai == null || !online(ai)) {
                ketQua(k, kenh, KQ_LOI, (short) 0, aiNhan + " đang offline.");
                return;
            }
            may.gui(ai, dong(kenh, 0, n, n.ten, chu));
            k.gui(dong(kenh, CO_CUA_MINH, n, ai.ten, chu));
            if (ai == may.theGioi.luKhach) {
                k.gui(dong(kenh, 0, ai, ai.ten, "@" + n.ten + " " + chu));
            }
        } else if (kenh == BANG || kenh == NHOM) {
            Vector v = kenh == BANG ? doi : (Vector) nhom.get(n);
            if (v == null) {
                ketQua(k, kenh, KQ_LOI, (short) 0, "Bạn chưa vào nhóm.");
                return;
            }
            NhanVat lk = may.theGioi.luKhach;
            for (int i = 0; i < v.size(); i++) {
                KetNoi o = timKetNoi(((NhanVat) v.elementAt(i)).ten);
                if (o != null) {
                    o.gui(dong(kenh, o == k ? CO_CUA_MINH : 0, n, "", chu));
                    if (v.contains(lk) && !chu.startsWith("@")) {
                        o.gui(dong(kenh, 0, lk, "", "@" + n.ten + " " + chu));
                    }
                }
            }
        } else {
            ketQua(k, kenh, KQ_LOI, (short) 0, "Kênh này chưa mở trên máy chủ.");
        }
    }

    /** 49 with a byte first: an invitation; the traveller says yes at once, a player gets 49. */
    private void moiVaoNhom(KetNoi k, short id) throws IOException {
        NhanVat lk = may.theGioi.luKhach;
        KetNoi o = null;
        for (int i = 0; i < may.ketNoi.size(); i++) {
            KetNoi c = (KetNoi) may.ketNoi.elementAt(i);
            if (c.nv != null && c.nv.iddb == id) {
                o = c;
            }
        }
        NhanVat ai = id == lk.iddb ? lk : o == null ? null : o.nv;
        if (ai == null || ai == k.nv) {
            return;
        }
        if (nhom.get(ai) != null) {
            TheGioi.bao(k, 1, ai.ten + " đã ở trong một nhóm.");
        } else if (ai == lk) {
            moiNhom.put(lk, k.nv);
            vaoNhom(lk, (short) k.nv.iddb);
        } else {
            moiNhom.put(ai, k.nv);
            o.gui(loiMoi(49, k.nv));
        }
    }

    /** 49 with the inviter's id alone: the invited character says yes. */
    private void vaoNhom(NhanVat n, short id) throws IOException {
        NhanVat truong = (NhanVat) moiNhom.get(n);
        if (truong == null || truong.iddb != id || nhom.get(n) != null) {
            return;
        }
        moiNhom.remove(n);
        Vector v = (Vector) nhom.get(truong);
        if (v == null) {
            v = new Vector();
            v.addElement(truong);
            nhom.put(truong, v);
        }
        v.addElement(n);
        nhom.put(n, v);
        baoNhom(v, n.ten + " đã vào nhóm.");
    }

    /** a character gone offline: out of its party; the clan's count to the others */
    void roi(NhanVat n) {
        try {
            Vector v = (Vector) nhom.get(n);
            if (v != null) {
                roiNhom(v, n, ROI_NHOM[2]);
            }
            baoDoi();
        } catch (IOException e) {
        }
    }

    /** a member out of the party, told why; a party of one is over */
    private void roiNhom(Vector v, NhanVat n, String chu) throws IOException {
        v.removeElement(n);
        nhom.remove(n);
        KetNoi k = timKetNoi(n.ten);
        if (k != null) {
            k.gui(dsNhom(null));
            TheGioi.bao(k, 2, chu);
        }
        if (v.size() == 1) {
            roiNhom(v, (NhanVat) v.elementAt(0), ROI_NHOM[1]);
        } else if (v.size() > 1) {
            baoNhom(v, n.ten + " đã rời nhóm.");
        }
    }

    private void baoNhom(Vector v, String chu) throws IOException {
        for (int i = 0; i < v.size(); i++) {
            KetNoi k = timKetNoi(((NhanVat) v.elementAt(i)).ten);
            if (k != null) {
                k.gui(dsNhom(v));
                TheGioi.bao(k, 2, chu);
            }
        }
    }

    /** a friend request (101) or a party invitation (49) from ai */
    private static Goi loiMoi(int lenh, NhanVat ai) throws IOException {
        Goi g = new Goi(lenh);
        g.writeShort(ai.iddb);
        g.writeUTF(ai.ten);
        return g;
    }

    /** 50: the party, its leader first; null for none */
    private static Goi dsNhom(Vector v) throws IOException {
        Goi g = new Goi(50);
        g.writeShort(v == null ? -1 : ((NhanVat) v.elementAt(0)).iddb);
        g.writeByte(v == null ? 0 : v.size());
        for (int i = 0; v != null && i < v.size(); i++) {
            NhanVat n = (NhanVat) v.elementAt(i);
            g.writeShort(n.iddb);
            g.writeUTF(n.ten);
            g.writeByte(n.cap);
            g.writeByte(n.khoiDau);
        }
        return g;
    }

    private boolean online(NhanVat n) {
        return n == may.theGioi.luKhach || timKetNoi(n.ten) != null;
    }

    /** -124/7 to the members online */
    private void baoDoi() throws IOException {
        for (int i = 0; i < doi.size(); i++) {
            KetNoi o = timKetNoi(((NhanVat) doi.elementAt(i)).ten);
            if (o != null) {
                o.gui(tinDoi());
            }
        }
    }

    /** -124/7: the clan's name, members online and in all */
    private Goi tinDoi() throws IOException {
        int on = 0;
        for (int i = 0; i < doi.size(); i++) {
            on += online((NhanVat) doi.elementAt(i)) ? 1 : 0;
        }
        Goi g = new Goi(LENH);
        g.writeByte(7);
        g.writeUTF(TEN_DOI);
        g.writeShort(on);
        g.writeShort(doi.size());
        return g;
    }

    /** -12: the clan, then the asker's rank in it */
    private Goi thongTinDoi(NhanVat n) throws IOException {
        Goi g = new Goi(-12);
        g.writeShort(ID_DOI);
        g.writeUTF(TEN_DOI);
        g.writeUTF(khauHieu);
        g.writeUTF(truongDoi.ten);
        g.writeByte(1); // level
        g.writeLong(0); // funds
        g.writeShort(doi.size());
        g.writeInt(0); // dedication
        g.writeInt(0); // experience
        g.writeUTF(ngayLap);
        g.writeByte(truongDoi.vung);
        g.writeBoolean(false);
        g.writeUTF("");
        g.writeByte(n == truongDoi ? 0 : 2);
        return g;
    }

    /** -7: the members, the leader first */
    private Goi thanhVienDoi() throws IOException {
        Goi g = new Goi(-7);
        g.writeShort(doi.size());
        g.writeUTF(truongDoi.ten);
        g.writeByte(truongDoi.cap);
        g.writeByte(0);
        g.writeBoolean(online(truongDoi));
        for (int i = 0; i < doi.size(); i++) {
            NhanVat m = (NhanVat) doi.elementAt(i);
            if (m != truongDoi) {
                g.writeUTF(m.ten);
                g.writeByte(m.cap);
                g.writeByte(2);
                g.writeBoolean(online(m));
            }
        }
        return g;
    }

    /** -124/1 as KenhChat.doc reads it */
    private static Goi dong(byte kenh, int co, NhanVat ai, String doiPhuong, String chu) throws IOException {
        return dong(kenh, co, ai.iddb, ai.ten, doiPhuong, chu);
    }

    private static Goi dong(byte kenh, int co, int id, String ten, String doiPhuong, String chu) throws IOException {
        Goi g = new Goi(LENH);
        g.writeByte(1);
        g.writeByte(kenh);
        g.writeByte(co);
        g.writeLong(System.currentTimeMillis());
        g.writeShort(id);
        g.writeUTF(ten);
        g.writeUTF(doiPhuong);
        g.writeUTF(chu);
        g.writeUTF("");
        return g;
    }

    private static void ketQua(KetNoi k, byte kenh, byte viec, short giay, String chu) throws IOException {
        Goi g = new Goi(LENH);
        g.writeByte(4);
        g.writeByte(kenh);
        g.writeByte(viec);
        g.writeShort(giay);
        g.writeUTF(chu);
        k.gui(g);
    }

    private Goi dsBan(NhanVat n) throws IOException {
        Vector v = ds(ban, n);
        Goi g = new Goi(LENH);
        g.writeByte(2);
        g.writeShort(v.size());
        for (int i = 0; i < v.size(); i++) {
            NhanVat o = nhanVat((String) v.elementAt(i));
            g.writeUTF(o.ten);
            g.writeByte(online(o) ? 1 : 0);
            g.writeShort(online(o) ? o.cap : 0);
        }
        return g;
    }

    private Goi dsChan(NhanVat n) throws IOException {
        Vector v = ds(chan, n);
        Goi g = new Goi(LENH);
        g.writeByte(3);
        g.writeShort(v.size());
        for (int i = 0; i < v.size(); i++) {
            g.writeUTF((String) v.elementAt(i));
        }
        return g;
    }

    private static Vector ds(Hashtable h, NhanVat n) {
        return (Vector) layMacDinh(h, n, new Vector());
    }

    private static synchronized Object layMacDinh(Hashtable h, Object khoa, Object macDinh) {
        Object v = h.get(khoa);
        if (v == null) {
            h.put(khoa, macDinh);
            v = macDinh;
        }
        return v;
    }

    /** the connection of the character in game with that name, or null */
    KetNoi timKetNoi(String ten) {
        for (int i = 0; i < may.ketNoi.size(); i++) {
            KetNoi o = (KetNoi) may.ketNoi.elementAt(i);
            if (o.nv != null && o.nv.ten.equalsIgnoreCase(ten)) {
                return o;
            }
        }
        return null;
    }
}
