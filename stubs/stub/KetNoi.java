/*
 * Serves one client socket on its own thread: it skips an unencrypted sync packet, sends a random
 * key, then loops reading messages whose command byte, two-byte length and body are each XOR-ed
 * with the running key stream, decodes them and passes them to xuLy until the socket fails, when
 * dong runs. xuLy offers each message to the modules in turn and handles registration, login, the
 * character list and pick, map entry, lookups and movement itself only when none of them takes it.
 * Reading and sending keep separate positions in the key, and gui is synchronized because other
 * connections' threads also send to this one, as vaoBanDo and diChuyen do. A pick sets nv and
 * calls vaoBanDo, which sends the map, status, monsters and nearby players and announces the
 * character to them; dong removes the connection and, if a character was in play, tells its map
 * and the modules it left.
 */
package stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import stub.MayChuGia.BanDo;
import stub.MayChuGia.Goi;
import stub.MayChuGia.NhanVat;
import stub.MayChuGia.Quai;

/** One client connection of the stand-in server: the transport and the requests it answers. */
final class KetNoi implements Runnable {

    static final String DAU_DANG_KY = "#dk2";

    final MayChuGia may;
    final Socket s;
    private DataInputStream vao;
    private OutputStream ra;
    private byte[] khoa;
    private int docVt, ghiVt;

    private MayChuGia.TaiKhoan tk;
    volatile NhanVat nv;
    /** the login asked for the map data (Canvas.isLoadTileServer) */
    private boolean guiBanDo;
    private int dapAn = -1;
    /**
     * vaoBanDo has placed the character: until a move comes from near that place, a move is one the
     * client sent before it had the new map, a place on the map it left
     */
    private boolean datMoi;

    KetNoi(MayChuGia may, Socket s) {
        this.may = may;
        this.s = s;
    }

    public void run() {
        try {
            vao = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            ra = new BufferedOutputStream(s.getOutputStream());
            // synchronisation packet, not encrypted: -40 with an empty body
            vao.readByte();
            vao.readFully(new byte[vao.readUnsignedShort()]);
            guiKhoa();
            while (true) {
                byte lenh = doc(vao.readByte());
                int dai = (doc(vao.readByte()) & 0xFF) << 8 | doc(vao.readByte()) & 0xFF;
                byte[] du = new byte[dai];
                vao.readFully(du);
                for (int i = 0; i < dai; i++) {
                    du[i] = doc(du[i]);
                }
                xuLy(lenh, new DataInputStream(new ByteArrayInputStream(du)));
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            dong();
        }
    }

    /** Key exchange: the client rebuilds the key by a running XOR of the bytes sent. */
    private synchronized void guiKhoa() throws IOException {
        byte[] k = new byte[8 + may.ngauNhien.nextInt(8)];
        may.ngauNhien.nextBytes(k);
        ra.write(-40);
        ra.write((k.length + 1) >> 8);
        ra.write(k.length + 1);
        ra.write(k.length);
        ra.write(k[0]);
        for (int i = 1; i < k.length; i++) {
            ra.write(k[i] ^ k[i - 1]);
        }
        ra.flush();
        khoa = k;
    }

    private byte doc(byte b) {
        byte r = (byte) (b ^ khoa[docVt]);
        docVt = (docVt + 1) % khoa.length;
        return r;
    }

    private byte ma(int b) {
        byte r = (byte) (b ^ khoa[ghiVt]);
        ghiVt = (ghiVt + 1) % khoa.length;
        return r;
    }

    synchronized void gui(Goi g) {
        byte[] p = g.du();
        try {
            if (p.length > 0xFFFF) {
                ra.write(ma(-128));
                ra.write(ma(g.lenh));
                // the client takes the four length bytes off the key stream last to first
                for (int i = 0; i < 4; i++) {
                    ra.write((p.length >>> (24 - 8 * i)) ^ khoa[(ghiVt + 3 - i) % khoa.length]);
                }
                ghiVt = (ghiVt + 4) % khoa.length;
            } else {
                ra.write(ma(g.lenh));
                ra.write(ma(p.length >> 8));
                ra.write(ma(p.length));
            }
            for (int i = 0; i < p.length; i++) {
                ra.write(ma(p[i]));
            }
            ra.flush();
        } catch (IOException e) {
            // the reading thread ends on the closed socket and cleans up
            try {
                s.close();
            } catch (IOException e2) {
            }
        }
    }

    void dong() {
        try {
            s.close();
        } catch (IOException e) {
        }
        if (may.ketNoi.removeElement(this) && nv != null) {
            roiBanDo();
            may.sinhVat.roi(nv);
            may.vatPham.roi(nv);
            may.xaHoi.roi(nv);
        }
    }

    private void xuLy(byte lenh, DataInputStream d) throws IOException {
        if (may.cheTao.xuLy(this, lenh, d) || may.dauTruong.xuLy(this, lenh, d) || may.phatTrien.xuLy(this, lenh, d) || may.chienDau.xuLy(this, lenh, d) || may.vatPham.xuLy(this, lenh, d)
                || may.xaHoi.xuLy(this, lenh, d) || may.theGioi.xuLy(this, lenh, d)) {
            return;
        }
        switch (lenh) {
            case 39:
                dangKy(d);
                break;
            case 1:
                dangNhap(d);
                break;
            case 14:
                taoNhanVat(d);
                break;
            case 13:
                chonNhanVat(d.readByte(), d.readInt());
                break;
            case 88:
                if (nv != null) {
                    gui(nhanVatChinh());
                }
                break;
            case 5:
                xemNguoi(d.readShort());
                break;
            case 7:
                xemQuai(d.readShort());
                break;
            case 100:
                d.readByte();
                mauQuai(d.readShort());
                break;
            case 4:
                diChuyen(d.readShort(), d.readShort());
                break;
            case -121:
            case -126:
                may.sinhVat.xuLy(this, lenh, d);
                break;
            case -51:
                guiNeuCo(HinhAnh.icon(d.readShort()));
                break;
            case -8:
                guiNeuCo(HinhAnh.anh(d.readByte(), d.readByte()));
                break;
            case 107:
                thongBao("Chưa nhận được khoản thanh toán nào: máy chủ này không nhận nạp qua tin nhắn.");
                break;
        }
    }

    private void guiNeuCo(Goi g) {
        if (g != null) {
            gui(g);
        }
    }

    void thongBao(String chu) throws IOException {
        Goi g = new Goi(3);
        g.writeUTF(chu);
        gui(g);
    }

    private String cauHoiMoi() {
        String[] co = may.cauDo == null ? null : may.cauDo.split("\\+");
        int a = co != null ? Integer.parseInt(co[0].trim()) : 1 + may.ngauNhien.nextInt(9);
        int b = co != null ? Integer.parseInt(co[1].trim()) : 1 + may.ngauNhien.nextInt(9);
        dapAn = a + b;
        return "Bao nhiêu là " + a + " + " + b + "?";
    }

    private void dangKy(DataInputStream d) throws IOException {
        if (!DAU_DANG_KY.equals(d.readUTF())) {
            return;
        }
        Goi g = new Goi(39);
        g.writeUTF(DAU_DANG_KY);
        if (d.readByte() == 0) {
            g.writeByte(0);
            g.writeUTF(cauHoiMoi());
            gui(g);
            return;
        }
        String ten = d.readUTF();
        String mk = d.readUTF();
        d.readUTF(); // password again, checked by the client
        d.readUTF(); // e-mail
        boolean dung = dapAn >= 0 && d.readUTF().trim().equals(String.valueOf(dapAn));
        if (dung && may.dangKy(ten, mk)) {
            dapAn = -1;
            g.writeByte(1);
            g.writeUTF(ten);
            g.writeUTF("Hãy đăng nhập để bắt đầu.");
            g.writeBoolean(false);
        } else {
            g.writeByte(2);
            g.writeByte(1);
            g.writeUTF(dung ? "trungTen" : "traLoi");
            g.writeUTF(dung ? "Tài khoản " + ten + " đã có người dùng." : "Câu trả lời chưa đúng.");
            g.writeUTF(dung ? "" : cauHoiMoi());
        }
        gui(g);
    }

    private void dangNhap(DataInputStream d) throws IOException {
        String ten = d.readUTF();
        String mk = d.readUTF();
        // version, platform, client provider, provider, agent
        for (int i = 0; i < 5; i++) {
            d.readUTF();
        }
        d.readByte();
        d.readShort(); // screen width
        guiBanDo = d.readByte() == -1;
        d.readByte(); // server id
        d.readUTF(); // device id
        // capabilities and the packet store list are not used
        if (may.capNhat.dangNhap(this, d.readInt())) {
            return;
        }
        tk = may.dangNhap(ten, mk);
        if (tk == null) {
            thongBao("Sai tên tài khoản hoặc mật khẩu.");
        } else {
            danhSach();
        }
    }

    private void danhSach() throws IOException {
        Goi g = new Goi(1);
        Vector ds = tk.nhanVat;
        g.writeByte(ds.size());
        for (int i = 0; i < ds.size(); i++) {
            NhanVat n = (NhanVat) ds.elementAt(i);
            g.writeInt(n.iddb);
            g.writeUTF(n.ten);
            g.writeShort(n.cap);
            g.writeByte(n.dung);
            g.writeShort(n.ngay);
            g.writeByte(n.vung);
            g.writeByte(n.khoiDau + 3);
            hinh(g);
        }
        gui(g);
    }

    /** head, body, leg: the client draws the creature (-90) instead */
    private static void hinh(Goi g) throws IOException {
        g.writeShort(0);
        g.writeShort(0);
        g.writeShort(0);
    }

    private void taoNhanVat(DataInputStream d) throws IOException {
        String ten = d.readUTF().trim();
        byte khoiDau = d.readByte();
        d.readByte();
        d.readByte();
        byte vung = d.readByte();
        if (tk == null) {
            return;
        }
        if (tk.nhanVat.size() >= 3) {
            thongBao("Mỗi tài khoản có tối đa 3 Pokémon.");
        } else if (may.taoNhanVat(tk, ten, khoiDau, vung) == null) {
            thongBao("Tên " + ten + " đã có người dùng, hãy chọn tên khác.");
        } else {
            danhSach();
        }
    }

    private void chonNhanVat(byte kieu, int iddb) throws IOException {
        NhanVat n = null;
        for (int i = 0; tk != null && i < tk.nhanVat.size(); i++) {
            if (((NhanVat) tk.nhanVat.elementAt(i)).iddb == iddb) {
                n = (NhanVat) tk.nhanVat.elementAt(i);
            }
        }
        if (n == null) {
            return;
        }
        if (kieu == 2) {
            n.dung = 0;
            n.ngay = 7;
            danhSach();
        } else if (kieu == 3) {
            n.dung = 1;
            n.ngay = 0;
            danhSach();
        } else if (n.dung != 1) {
            danhSach();
            thongBao("Pokémon này đang chờ xoá, hãy khôi phục trước.");
        } else {
            try {
                Thread.sleep(may.choVao);
            } catch (InterruptedException e) {
            }
            nv = n;
            gui(nhanVatChinh());
            gui(than(n));
            gui(HinhAnh.daiChieu());
            may.vatPham.vao(this);
            vaoBanDo();
        }
    }

    Goi nhanVatChinh() throws IOException {
        Goi g = new Goi(88);
        g.writeShort(nv.iddb);
        g.writeInt(nv.iddb);
        g.writeUTF(nv.ten);
        g.writeByte(nv.khoiDau);
        g.writeByte(nv.vung);
        g.writeByte(0); // pk
        g.writeShort(ChienDau.phanNghin(nv)); // lvpercent
        hinh(g);
        g.writeByte(nv.khoiDau + 3);
        for (int i = 0; i < 5; i++) {
            g.writeShort(5 + may.phatTrien.cong(nv, i) + may.vatPham.cong(nv, i)); // strength, agility, spirit, health, luck
        }
        g.writeShort(may.phatTrien.tiemNangCon(nv));
        g.writeShort(may.phatTrien.chieuCon(nv));
        g.writeByte(1); // limItemBag
        g.writeByte(nv.chieu.length); // skill levels
        g.write(nv.chieu);
        return g;
    }

    /** -90: the creature a player is */
    static Goi than(NhanVat n) throws IOException {
        Goi g = new Goi(-90);
        g.writeShort(n.iddb);
        g.writeShort(MayChuGia.DEX_KHOI_DAU[n.khoiDau]);
        g.writeByte(0);
        return g;
    }

    Goi trangThai() throws IOException {
        Goi g = new Goi(-105);
        g.writeByte(0);
        g.writeByte(0);
        g.writeInt(nv.hp);
        g.writeInt(nv.maxhp);
        g.writeInt(nv.mp);
        g.writeInt(nv.maxmp);
        g.writeLong(nv.xu);
        g.writeInt(nv.luong);
        g.writeInt(0); // luong khoa
        g.writeShort(nv.cap);
        g.writeLong(nv.exp);
        g.writeByte(nv.binh.length);
        for (int i = 0; i < nv.binh.length; i++) {
            g.writeByte(i);
            g.writeInt(nv.binh[i]);
        }
        may.vatPham.ghiTui(g, nv);
        return g;
    }

    static Goi nguoi(NhanVat n) throws IOException {
        Goi g = new Goi(5);
        g.writeShort(n.iddb);
        g.writeUTF(n.ten);
        g.writeByte(n.khoiDau);
        g.writeByte(n.cap);
        g.writeByte(n.vung);
        g.writeByte(0); // pk
        g.writeShort(n.x);
        g.writeShort(n.y);
        g.writeInt(n.hp);
        g.writeInt(n.maxhp);
        hinh(g);
        g.writeByte(n.khoiDau + 3);
        return g;
    }

    static Goi quai(Quai q) throws IOException {
        Goi g = new Goi(7);
        g.writeShort(q.id);
        g.writeShort(q.loai);
        g.writeShort(q.x);
        g.writeShort(q.y);
        g.writeInt(q.hp);
        g.writeInt(q.maxhp);
        g.writeByte(q.cap);
        g.writeShort(48); // range
        g.writeInt(-1); // no respawn timer
        return g;
    }

    BanDo banDo() {
        return (BanDo) may.banDo.get(Integer.valueOf(nv.map));
    }

    void vaoBanDo() throws IOException {
        datMoi = true;
        BanDo b = banDo();
        Goi g = new Goi(12);
        g.writeShort(b.id);
        g.writeShort(nv.x);
        g.writeShort(nv.y);
        g.writeInt(guiBanDo ? b.duLieu.length : 0);
        if (guiBanDo) {
            g.write(b.duLieu);
        }
        gui(g);
        gui(trangThai());
        // monsters are drawn as their species
        Goi loai = new Goi(-91);
        loai.writeByte(b.quai.size());
        for (int i = 0; i < b.quai.size(); i++) {
            Quai q = (Quai) b.quai.elementAt(i);
            loai.writeByte(q.loai);
            loai.writeShort(q.dex);
            loai.writeByte(0); // not shiny
            loai.writeByte(100); // size percent
        }
        gui(loai);
        for (int i = 0; i < b.quai.size(); i++) {
            if (((Quai) b.quai.elementAt(i)).hp > 0) {
                gui(quai((Quai) b.quai.elementAt(i)));
            }
        }
        Vector ds = may.cungBanDo(nv.map, this);
        for (int i = 0; i < ds.size(); i++) {
            KetNoi k = (KetNoi) ds.elementAt(i);
            gui(nguoi(k.nv));
            gui(than(k.nv));
            k.gui(nguoi(nv));
            k.gui(than(nv));
        }
        may.chienDau.vaoBanDo(this);
        may.sinhVat.vaoBanDo(this);
        may.vatPham.vaoBanDo(this);
        may.theGioi.vaoBanDo(this);
        may.xaHoi.vaoBanDo(this);
        may.phatTrien.vaoBanDo(this);
    }

    void roiBanDo() {
        try {
            Goi g = new Goi(2);
            g.writeByte(0);
            g.writeShort(nv.iddb);
            Vector ds = may.cungBanDo(nv.map, this);
            for (int i = 0; i < ds.size(); i++) {
                ((KetNoi) ds.elementAt(i)).gui(g);
            }
        } catch (IOException e) {
        }
    }

    private void xemNguoi(short id) throws IOException {
        Vector ds = nv == null ? new Vector() : may.cungBanDo(nv.map, null);
        for (int i = 0; i < ds.size(); i++) {
            NhanVat n = ((KetNoi) ds.elementAt(i)).nv;
            if ((short) n.iddb == id) {
                gui(nguoi(n));
            }
        }
    }

    private void xemQuai(short id) throws IOException {
        for (int i = 0; nv != null && i < banDo().quai.size(); i++) {
            Quai q = (Quai) banDo().quai.elementAt(i);
            if (q.id == id) {
                gui(quai(q));
            }
        }
    }

    /** 100: the monster template */
    private void mauQuai(short loai) throws IOException {
        for (int i = 0; nv != null && i < banDo().quai.size(); i++) {
            Quai q = (Quai) banDo().quai.elementAt(i);
            if (q.loai == loai) {
                Goi g = new Goi(100);
                g.writeShort(q.loai);
                g.writeUTF(q.ten);
                g.writeByte(0); // move type
                g.writeByte(2); // speed
                g.writeShort(24); // height
                gui(g);
                return;
            }
        }
    }

    private void diChuyen(short x, short y) throws IOException {
        if (nv == null || datMoi && Math.abs(x - nv.x) + Math.abs(y - nv.y) > 32) {
            return;
        }
        datMoi = false;
        nv.x = x;
        nv.y = y;
        Goi g = new Goi(4);
        g.writeByte(0);
        g.writeShort(nv.iddb);
        g.writeShort(x);
        g.writeShort(y);
        Vector ds = may.cungBanDo(nv.map, this);
        for (int i = 0; i < ds.size(); i++) {
            ((KetNoi) ds.elementAt(i)).gui(g);
        }
        may.sinhVat.diChuyen(this);
        may.vatPham.diChuyen(this);
        may.theGioi.diChuyen(this);
    }
}
