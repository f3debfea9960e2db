package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.BiPredicate;

import stub.MayChuGia.BanDo;
import stub.MayChuGia.Goi;
import stub.MayChuGia.NhanVat;

/**
 * The stand-in's world around the first map: the exits between map 0 and a second map (Pallet,
 * with a waypoint back), a locked map (Viridian), a player of its own walking on map 0, the NPC
 * menus and talk, one quest, weather, the instance card, fishing at the pond, the ecosystem
 * bag, the race on the track (map DUA) and the treasure of map 0 found with the detector.
 * Messages as in game.networklogic.MessageHandler and the modules' readers (the race and
 * detector notices as game.pokemon.SinhThai reads them).
 */
final class TheGioi {

    static final short PALLET = 1, VIRIDIAN = 2, DUA = 18;
    /** the ecosystem's NPC id (TuiSinhThaiScr.NPC_ID) and its menus */
    static final short NPC_SINH_THAI = -528;
    /** the events menu (main menu "Sự kiện", chat "sk") */
    static final short NPC_SU_KIEN = -529;
    static final byte MENU_GOC = 0, MENU_TUI = 2;
    static final short NHIEM_VU = 1;
    /** the quest giver's NPC type */
    static final byte TRUONG_LANG = 0;

    /** exits: map, tile x, tile y, target map, arrival tile x, y (sent as the exit's two bytes) */
    static final int[][] LOI_RA = {{0, 29, 7, PALLET, 1, 7}, {0, 10, 0, VIRIDIAN, 10, 13},
            {PALLET, 0, 7, 0, 28, 7}, {0, 10, 19, DUA, 1, 4}, {DUA, 0, 4, 0, 10, 18}};
    /** waypoints: map, tile x, tile y, target map, arrival tile x, y */
    static final int[][] CONG = {{PALLET, 15, 4, 0, 10, 7}};
    static final String[] CA = {"Cá chép", "Cá rô", "Cá trê"};
    /** the race's markers on map DUA, tile x and y, in the order they are passed */
    static final int[][] MOC = {{12, 4}, {32, 4}, {32, 19}, {8, 19}};
    /** the coins a dug treasure gives */
    static final int BAU_VAT = 200;

    final MayChuGia may;
    /** quest state by character: 0 can be taken, 2 in progress, 1 to report, 3 done */
    private final Hashtable nhiemVu = new Hashtable();
    /** ecosystem bag by character: Vector of {fish index, level, count} */
    private final Hashtable tui = new Hashtable();
    /** when each connection cast its line; a fish bites CAN_SAU ms later */
    private final Hashtable cau = new Hashtable();
    /** the race by character: {markers passed, when the first was passed} */
    private final Hashtable dua = new Hashtable();
    /** the treasure's tile on map 0, {x, y}; dug up, it is hidden again elsewhere */
    private final int[] bauVat = {20, 16};
    static final int CAN_SAU = 1500;
    /** a player of the stand-in's own, walking to and fro on map 0 */
    final NhanVat luKhach = new NhanVat();
    private Thread diDao;

    TheGioi(MayChuGia may) {
        this.may = may;
        BanDo b = new BanDo();
        b.id = PALLET;
        b.duLieu = banDo(PALLET, 20, 15, (x, y) -> y == 7 && x <= 15 || x == 15 && y >= 4 && y <= 7);
        may.banDo.put(Integer.valueOf(b.id), b);
        b = new BanDo();
        b.id = DUA;
        b.duLieu = banDo(DUA, 40, 24, (x, y) -> y == 4 && x <= 32 || y == 19 && x >= 8 && x <= 32
                || (x == 8 || x == 32) && y >= 4 && y <= 19);
        may.banDo.put(Integer.valueOf(b.id), b);
        luKhach.iddb = 900;
        luKhach.ten = "Lữ khách";
        luKhach.khoiDau = 2;
        luKhach.cap = 5;
        luKhach.x = 12 * 16 + 8;
        luKhach.y = 10 * 16 + 8;
    }

    /**
     * A map of w x h tiles of /tile/ID.png in Tilemap.loadMap's layout: grass in a wall, a path where duong holds.
     * Pallet: from the exit to the waypoint; the track (DUA): from the exit round the markers.
     */
    private static byte[] banDo(int map, int w, int h, BiPredicate<Integer, Integer> duong) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(w);
        b.write(h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean tuong = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                b.write(duong.test(x, y) ? 2 : tuong ? 5 : 0);
            }
        }
        b.write(0xFF); // top tile blocks
        b.write(0xFF); // single top tiles
        b.write(0xFF); // trees
        b.write(0);    // not an offline map
        loiRa(b, map);
        b.write(0);    // NPCs
        return b.toByteArray();
    }

    /** The exits of a map in Tilemap.loadMap's layout. */
    static void loiRa(ByteArrayOutputStream b, int map) {
        Vector ds = new Vector();
        for (int i = 0; i < LOI_RA.length; i++) {
            if (LOI_RA[i][0] == map) {
                ds.addElement(LOI_RA[i]);
            }
        }
        b.write(ds.size());
        for (int i = 0; i < ds.size(); i++) {
            int[] o = (int[]) ds.elementAt(i);
            b.write(o[1]);
            b.write(o[2]);
            b.write(o[3]);
            b.write(o[3] >> 8);
            b.write(o[4]);
            b.write(o[5]);
        }
    }

    static boolean laLoiRa(int map, int x, int y) {
        for (int i = 0; i < LOI_RA.length; i++) {
            if (LOI_RA[i][0] == map && LOI_RA[i][1] == x && LOI_RA[i][2] == y) {
                return true;
            }
        }
        return false;
    }

    /** false for a request that is not about the world */
    boolean xuLy(KetNoi k, byte lenh, DataInputStream d) throws IOException {
        if (k.nv == null) {
            return false;
        }
        switch (lenh) {
            case 12:
                doiMap(k, d.readShort(), d.readShort(), d.readShort());
                return true;
            case -33:
                cong(k, d.readByte(), d.readByte());
                return true;
            case 23:
                npc(k, d.readByte());
                return true;
            case -30:
                chon(k, d.readShort(), d.readByte(), d.readByte());
                return true;
            case -31: {
                // kind 1: the message box of the NPC menus
                d.mark(0);
                short npc = d.readShort();
                if (d.readByte() != 1) {
                    d.reset();
                    return false;
                }
                k.gui(noi(npc, "Cảm ơn, ta đã nhận lời nhắn: \"" + d.readUTF() + "\"."));
                return true;
            }
            case -64:
                nhiemVu(k, d.readByte(), d.readShort());
                return true;
            case -112:
                k.gui(the(0, "", "", "", -1, -1));
                return true;
            case 27:
                d.mark(0);
                if (lenhChat(k, d.readUTF())) {
                    return true;
                }
                d.reset();
                return false;
        }
        return false;
    }

    /** After KetNoi.vaoBanDo: locks, weather, quests, the map's waypoints, its card and players. */
    void vaoBanDo(KetNoi k) throws IOException {
        NhanVat n = k.nv;
        Goi g = new Goi(-108);
        g.writeByte(0);
        g.writeShort(1);
        g.writeByte(1); // locked
        g.writeUTF("Cần đạt cấp 10 để vào Viridian.");
        g.writeUTF("");
        g.writeShort(1);
        g.writeShort(VIRIDIAN);
        k.gui(g);
        k.gui(thoiTiet(n.map));
        if (n.map == PALLET) {
            k.gui(the(1, "Pallet", "Tìm cổng dịch chuyển về làng", "Cổng sáng ở phía đông bắc", 600, 50));
            if (trangThai(n) == 2) {
                nhiemVu.put(n, Integer.valueOf(1));
                bao(k, 2, "Đã tới Pallet: về báo cho Trưởng làng.");
            }
        }
        k.gui(nhiemVu(n));
        // a little later: GameScr clears every effect when it first updates on a new map
        sau(k, 400, congCua(n.map), null);
        if (n.map == luKhach.map) {
            k.gui(KetNoi.nguoi(luKhach));
            k.gui(KetNoi.than(luKhach));
            diDao();
        }
    }

    // ------------------------------------------------------------------ maps

    /** 12: walking into an exit; a locked or unknown way sends the map the character is on. */
    private void doiMap(KetNoi k, short map, int x, int y) throws IOException {
        NhanVat n = k.nv;
        boolean co = false;
        for (int i = 0; i < LOI_RA.length; i++) {
            int[] o = LOI_RA[i];
            co |= o[0] == n.map && o[3] == map && o[4] == x && o[5] == y;
        }
        if (!co || map == VIRIDIAN) {
            k.vaoBanDo();
        } else {
            den(k, map, x, y);
        }
    }

    /** -33: the waypoint at tile (x, y) of the character's map */
    private void cong(KetNoi k, byte x, byte y) throws IOException {
        NhanVat n = k.nv;
        for (int i = 0; i < CONG.length; i++) {
            int[] o = CONG[i];
            if (o[0] == n.map && o[1] == x && o[2] == y) {
                den(k, o[3], o[4], o[5]);
                return;
            }
        }
        k.vaoBanDo();
    }

    private void den(KetNoi k, int map, int x, int y) throws IOException {
        k.roiBanDo();
        k.nv.map = (short) map;
        k.nv.x = (short) (x * 16 + 8);
        k.nv.y = (short) (y * 16 + 8);
        k.vaoBanDo();
    }

    private static Goi congCua(int map) throws IOException {
        for (int i = 0; i < CONG.length; i++) {
            if (CONG[i][0] == map) {
                Goi g = new Goi(-33);
                g.writeShort(CONG[i][1] * 16 + 8);
                g.writeShort(CONG[i][2] * 16 + 8);
                g.writeShort(map);
                g.writeByte(1); // sparks
                return g;
            }
        }
        return null;
    }

    /** Sends g to k after ms milliseconds; a bite only while its cast is still on (an early reel ends it). */
    private void sau(final KetNoi k, final int ms, final Goi g, final Long cauLuc) {
        if (g == null) {
            return;
        }
        Thread t = new Thread() {
            public void run() {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    return;
                }
                if (cauLuc == null || cau.get(k) == cauLuc) {
                    k.gui(g);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** The stand-in's player walks between two points of map 0, a tile a second. */
    private synchronized void diDao() {
        if (diDao != null) {
            return;
        }
        diDao = new Thread("may-chu-gia-lu-khach") {
            public void run() {
                int buoc = 16;
                while (true) {
                    try {
                        Thread.sleep(1000);
                        if (luKhach.x >= 18 * 16 + 8 || luKhach.x <= 12 * 16 + 8) {
                            buoc = luKhach.x <= 12 * 16 + 8 ? 16 : -16;
                        }
                        luKhach.x += buoc;
                        Goi g = new Goi(4);
                        g.writeByte(0);
                        g.writeShort(luKhach.iddb);
                        g.writeShort(luKhach.x);
                        g.writeShort(luKhach.y);
                        Vector ds = may.cungBanDo(luKhach.map, null);
                        for (int i = 0; i < ds.size(); i++) {
                            ((KetNoi) ds.elementAt(i)).gui(g);
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (IOException e) {
                    }
                }
            }
        };
        diDao.setDaemon(true);
        diDao.start();
    }

    // ------------------------------------------------------------------ NPCs

    /** 23: an NPC tapped with no quest to talk about: its menu */
    private void npc(KetNoi k, byte loai) throws IOException {
        String[] muc = {"Nói chuyện", "Gửi lời nhắn", "Thông tin đội"}; // XaHoi answers the last
        k.gui(menu(loai, MENU_GOC, java.util.Arrays.copyOf(muc, loai == TRUONG_LANG ? 3 : 2)));
    }

    /** -30: a menu choice */
    private void chon(KetNoi k, short npc, byte menu, byte chon) throws IOException {
        NhanVat n = k.nv;
        if (npc == NPC_SINH_THAI && menu == MENU_GOC) {
            switch (chon) {
                case 0:
                    dangKyDua(k);
                    break;
                case 1:
                    mayDo(k);
                    break;
                case 2:
                case 4: // TuiSinhThaiScr.xin asks for the bag as choice 4
                    tuiSinhThai(k);
                    break;
            }
        } else if (npc == NPC_SINH_THAI && menu == MENU_TUI) {
            Vector t = tuiCua(n);
            if (chon >= 0 && chon < t.size()) {
                int[] c = (int[]) t.elementAt(chon);
                bao(k, 2, CA[c[0]] + " bậc " + c[1] + ": câu ở hồ làng, có " + c[2] + " con.");
            }
        } else if (npc == NPC_SU_KIEN && chon == 0) {
            k.thongBao("Sự kiện: Mùa câu cá đang diễn ra ở hồ làng.");
        } else if (npc == NPC_SU_KIEN) {
            may.dauTruong.mo(k);
        } else if (npc >= 0 && chon == 1) {
            Goi g = new Goi(-31);
            g.writeShort(npc);
            g.writeByte(1);
            g.writeUTF("Lời nhắn của bạn");
            g.writeByte(0);
            k.gui(g);
        } else if (npc == TRUONG_LANG) {
            k.gui(noi(npc, trangThai(n) == 2 ? "Pallet ở phía đông, cứ theo con đường mà đi."
                    : "Làng ta yên bình lắm, cháu cứ đi dạo cho biết."));
        } else if (npc >= 0) {
            k.gui(noi(npc, "Chào nhà huấn luyện! Chúc một ngày tốt lành."));
        }
    }

    /** -30: an NPC's menu */
    static Goi menu(int npc, byte menu, String[] muc) throws IOException {
        Goi g = new Goi(-30);
        g.writeShort(npc);
        g.writeByte(menu);
        g.writeByte(muc.length);
        for (int i = 0; i < muc.length; i++) {
            g.writeUTF(muc[i]);
        }
        return g;
    }

    /** 23: an NPC says */
    private static Goi noi(int npc, String chu) throws IOException {
        Goi g = new Goi(23);
        g.writeShort(npc);
        g.writeUTF(chu);
        return g;
    }

    /** -104 notice (DungDo): kind 0 ok, 1 error, 2 info */
    static void bao(KetNoi k, int kieu, String chu) throws IOException {
        Goi g = new Goi(-104);
        g.writeByte(kieu);
        g.writeUTF(chu);
        k.gui(g);
    }

    /** the text commands the client sends as map chat */
    private boolean lenhChat(KetNoi k, String chu) throws IOException {
        NhanVat n = k.nv;
        if (chu.equals("hst")) {
            k.gui(menu(NPC_SINH_THAI, MENU_GOC, new String[] {"Đua Pokémon", "Máy dò báu vật", "Túi sinh thái"}));
        } else if (chu.equals("cauca2")) {
            if (n.map != 0) {
                k.thongBao("Chỉ có thể câu ở hồ có cá.");
            } else {
                Long luc = Long.valueOf(System.currentTimeMillis());
                cau.put(k, luc);
                Goi g = new Goi(3);
                g.writeUTF("Cá cắn câu! Chạm nút câu để kéo cần.");
                sau(k, CAN_SAU, g, luc);
            }
        } else if (chu.equals("keocan")) {
            Long luc = (Long) cau.remove(k);
            if (luc != null && System.currentTimeMillis() - luc.longValue() >= CAN_SAU) {
                int ca = may.ngauNhien.nextInt(CA.length);
                themCa(n, ca);
                bao(k, 2, "Câu được: 1 " + CA[ca] + " (bậc " + (ca + 1) + ").");
            } else {
                k.thongBao("Không câu được gì: chưa có cá cắn câu.");
            }
        } else if (chu.equals("nvct")) {
            k.thongBao("Nhiệm vụ của tôi: " + (trangThai(n) == 3 ? "đã xong Thăm Pallet."
                    : trangThai(n) == 0 ? "chưa nhận nhiệm vụ nào." : "Thăm Pallet, đang làm."));
        } else if (chu.equals("sthl")) {
            k.thongBao("Sổ tay huấn luyện: gặp Trưởng làng để nhận nhiệm vụ đầu tiên.");
        } else if (chu.equals("sk")) {
            k.gui(menu(NPC_SU_KIEN, MENU_GOC, new String[] {"Mùa câu cá", "Đấu trường Bảo Bối"}));
        } else {
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ ecosystem

    private Vector tuiCua(NhanVat n) {
        Vector t = (Vector) tui.get(n);
        if (t == null) {
            t = new Vector();
            tui.put(n, t);
        }
        return t;
    }

    private synchronized void themCa(NhanVat n, int ca) {
        Vector t = tuiCua(n);
        for (int i = 0; i < t.size(); i++) {
            int[] c = (int[]) t.elementAt(i);
            if (c[0] == ca) {
                c[2]++;
                return;
            }
        }
        t.addElement(new int[] {ca, ca + 1, 1});
    }

    /** Menu choice 0: signs the character up for the race, from its first marker. */
    private void dangKyDua(KetNoi k) throws IOException {
        dua.put(k.nv, new long[] {0, 0});
        StringBuffer moc = new StringBuffer();
        for (int i = 0; i < MOC.length; i++) {
            moc.append(" (").append(MOC[i][0]).append(',').append(MOC[i][1]).append(')');
        }
        k.thongBao("Đã đăng ký đua Pokémon: qua " + MOC.length + " mốc theo thứ tự ở đường đua, lối xuống phía nam làng. Mốc:" + moc);
    }

    /** A character's new position (4): on the track, passing its next marker. */
    void diChuyen(KetNoi k) throws IOException {
        NhanVat n = k.nv;
        long[] d = (long[]) dua.get(n);
        if (d == null || n.map != DUA) {
            return;
        }
        int[] moc = MOC[(int) d[0]];
        if (Math.abs(n.x / 16 - moc[0]) > 1 || Math.abs(n.y / 16 - moc[1]) > 1) {
            return;
        }
        long luc = System.currentTimeMillis();
        if (++d[0] == 1) {
            d[1] = luc;
        }
        if (d[0] < MOC.length) {
            k.thongBao("Qua mốc " + d[0] + "/" + MOC.length + ".");
        } else {
            dua.remove(n);
            k.thongBao("Về đích! Kết quả Đua: " + MOC.length + " mốc trong " + (luc - d[1]) / 1000 + " giây.");
        }
    }

    /** Menu choice 1: the detector, on map 0; standing on the treasure, it digs it up. */
    private synchronized void mayDo(KetNoi k) throws IOException {
        NhanVat n = k.nv;
        if (n.map != 0) {
            k.thongBao("Máy dò im lặng: bản đồ này không có báu vật.");
            return;
        }
        int dx = bauVat[0] - n.x / 16, dy = bauVat[1] - n.y / 16;
        if (dx != 0 || dy != 0) {
            k.thongBao("Máy dò rung! Báu vật ở khoảng " + (Math.abs(dx) + Math.abs(dy)) + " ô về phía"
                    + (dx > 0 ? " Đông" : dx < 0 ? " Tây" : "") + (dy > 0 ? " Nam" : dy < 0 ? " Bắc" : "") + ".");
            return;
        }
        byte[] b = ((BanDo) may.banDo.get(Integer.valueOf(0))).duLieu;
        do { // again on grass or path of map 0, off the wall and the pond
            bauVat[0] = 1 + may.ngauNhien.nextInt(b[0] - 2);
            bauVat[1] = 1 + may.ngauNhien.nextInt(b[1] - 2);
        } while (b[2 + bauVat[1] * b[0] + bauVat[0]] > 2);
        n.xu += BAU_VAT;
        k.gui(k.trangThai());
        k.thongBao("Đào được báu vật: " + BAU_VAT + " xu!");
    }

    /** the bag as a menu whose lines read "Name (bậc N) xQty", which the client shows as a grid */
    private void tuiSinhThai(KetNoi k) throws IOException {
        Vector t = tuiCua(k.nv);
        if (t.size() == 0) {
            bao(k, 2, "Túi sinh thái còn trống: hãy câu cá ở hồ làng.");
            return;
        }
        String[] muc = new String[t.size()];
        for (int i = 0; i < muc.length; i++) {
            int[] c = (int[]) t.elementAt(i);
            muc[i] = CA[c[0]] + " (bậc " + c[1] + ") x" + c[2];
        }
        k.gui(menu(NPC_SINH_THAI, MENU_TUI, muc));
    }

    // ------------------------------------------------------------------ quest

    int trangThai(NhanVat n) {
        Integer s = (Integer) nhiemVu.get(n);
        return s == null ? 0 : s.intValue();
    }

    /** -64: 0 accept, 1 report, 2 abandon */
    private void nhiemVu(KetNoi k, byte viec, short id) throws IOException {
        NhanVat n = k.nv;
        int s = trangThai(n);
        if (id != NHIEM_VU) {
            return;
        }
        if (viec == 0 && s == 0) {
            nhiemVu.put(n, Integer.valueOf(2));
            bao(k, 0, "Đã nhận nhiệm vụ Thăm Pallet.");
        } else if (viec == 1 && s == 1) {
            nhiemVu.put(n, Integer.valueOf(3));
            n.xu += 500;
            k.gui(k.trangThai());
            bao(k, 0, "Hoàn thành nhiệm vụ Thăm Pallet: +500 xu.");
        } else if (viec == 2 && (s == 1 || s == 2)) {
            nhiemVu.put(n, Integer.valueOf(0));
            bao(k, 2, "Đã huỷ nhiệm vụ Thăm Pallet.");
        }
        k.gui(nhiemVu(n));
    }

    /** -64: the character's quests */
    private Goi nhiemVu(NhanVat n) throws IOException {
        int s = trangThai(n);
        Goi g = new Goi(-64);
        g.writeByte(s == 3 ? 0 : 1);
        if (s == 3) {
            return g;
        }
        g.writeByte(s == 0 ? 3 : 0); // can be taken, or the main quest
        g.writeShort(NHIEM_VU);
        g.writeByte(0); // main line
        g.writeByte(1);
        g.writeByte(s);
        g.writeUTF("Thăm Pallet");
        g.writeUTF("Ghé Pallet ở phía đông rồi về báo cho Trưởng làng.");
        g.writeUTF("500 xu");
        g.writeShort(TRUONG_LANG);
        g.writeShort(TRUONG_LANG);
        g.writeShort(0);
        String[] nhan = {"1Chào cháu! Làng bên Pallet lâu rồi không có tin.",
                "0Cháu giúp được gì ạ?", "1Hãy ghé Pallet rồi về báo cho ta.",
                "1Nhận nhiệm vụ Thăm Pallet?"};
        String[] tra = {"1Cháu về rồi à! Pallet thế nào?", "0Mọi người ở đó đều khoẻ ạ.",
                "1Tốt lắm, đây là phần thưởng."};
        g.writeByte(nhan.length);
        for (int i = 0; i < nhan.length; i++) {
            g.writeUTF(nhan[i]);
        }
        g.writeByte(tra.length);
        for (int i = 0; i < tra.length; i++) {
            g.writeUTF(tra[i]);
        }
        g.writeByte(0); // no counted goal
        g.writeUTF("");
        g.writeUTF("");
        g.writeUTF("");
        g.writeByte(0);
        return g;
    }

    // ------------------------------------------------------------------ weather, card

    private static Goi thoiTiet(int map) throws IOException {
        Goi g = new Goi(-118);
        g.writeByte(1);
        g.writeByte(map == 0 ? 2 : 0); // rain in the village, clear elsewhere
        g.writeUTF(map == 0 ? "Mưa rào" : "Quang đãng");
        g.writeUTF(map == 0 ? "Pokémon hệ Nước xuất hiện nhiều hơn." : "Trời đẹp, thích hợp đi xa.");
        g.writeInt(1800);
        g.writeByte(0);
        g.writeByte(1);
        g.writeUTF("Mùa xuân");
        g.writeByte(0); // no community day
        g.writeUTF("");
        g.writeInt(0);
        g.writeByte(0);
        g.writeUTF("");
        return g;
    }

    /** -112: the instance card (kind 0 hides it) */
    private static Goi the(int loai, String tieuDe, String dong1, String dong2, int giay, int phanTram)
            throws IOException {
        Goi g = new Goi(-112);
        g.writeByte(loai);
        g.writeUTF(tieuDe);
        g.writeUTF(dong1);
        g.writeUTF(dong2);
        g.writeShort(giay);
        g.writeByte(phanTram);
        return g;
    }
}
