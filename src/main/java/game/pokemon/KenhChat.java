package game.pokemon;

import game.model.Char;
import game.model.ChatInfo;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.GameScr;
import game.render.screen.RMS;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import network.Message;

//tên: KÊNH CHAT.
//việc: giữ các kênh chat (bản đồ / thế giới / đội / hệ thống), hút balloon chat game gốc lên
// hud chat, bắt gói riêng của server custom, trả lời kết quả gửi.
public final class KenhChat {

    public static final int BAN_DO    = 0;
    public static final int THE_GIOI  = 1;
    public static final int BANG      = 2;
    public static final int DOI       = 3;
    public static final int RIENG     = 4;
    public static final int HE_THONG  = 5;
    public static final int SO_KENH   = 6;

    public static final int CO_CUA_MINH = 1;
    public static final int CO_HOP_THU  = 2;
    public static final int CO_LICH_SU  = 4;
    public static final int CO_LOA      = 8;
    public static final int CO_GM       = 16;

    public static final int MA_KENH  = 9124;
    public static final int LENH     = -124;
    public static final int TOI_DA   = 50;

    public static final int KQ_DA_GUI = 0, KQ_LOI = 1, KQ_CHO = 2, KQ_HOP_THU = 3;
    public static final int VIEC_MOI_DOI = 0, VIEC_KET_BAN = 1, VIEC_XEM = 2;

    public static final String[] NHAN_HUD = {"[BĐ]","[TG]","[Đội]","[Nhóm]","[Mật]","[HT]"};

    public static final class Dong {
        public int kenh;
        public int co;
        public long luc;
        public short id;
        public String ten;
        public String doiPhuong;
        public String noiDung;
        public String nhan;
        public String gio;
        public boolean cuaMinh() { return (co & CO_CUA_MINH) != 0; }
    }

    public static final class Ban {
        public String ten;
        public boolean laBan;
        public boolean online;
        public int cap;
        public int chuaDoc;
        public long lucCuoi;
        public Vector tin = new Vector();
    }

    public static String[] tenKenh = {"Bản đồ", "Thế giới", "Đội", "Nhóm", "Bạn bè", "Hệ thống"};
    public static boolean[] guiDuoc = {true, false, true, false, true, false};
    public static boolean coMayChu;
    public static int phienBan;
    public static int capKenh[] = new int[SO_KENH];
    public static int xuKenh[] = new int[SO_KENH];
    public static int giayKenh[] = new int[SO_KENH];
    public static int doDai = 80;
    public static long choTheGioiDen;
    public static String dangNhan;
    public static String baoCuoi;
    public static boolean baoLoi;
    public static long lucBao;
    public static String tenDoi;
    public static int doiTong, doiOnline;
    public static boolean coTinDoi;
    public static int soGoi;

    static final Vector KENH[] = new Vector[SO_KENH];
    public static final int chuaDoc[] = new int[SO_KENH];
    static final Hashtable BAN = new Hashtable();
    public static final Vector dsBan = new Vector();
    public static final Vector chan = new Vector();
    public static final boolean hienHud[] = {true, true, true, true, true, true};
    public static int tabCuoi = BAN_DO;
    public static int dangXem = -1;   // tab đang xem; -1 = không, chuaDoc của nó không tăng
    static int viecCho = -1;
    static String tenCho;
    static boolean dangHud;
    static final String RMS_2 = "htbbChat";

    static {
        // The vectors must exist before napCaiDat or any message arrives. Every channel index
        // 0..SO_KENH-1 is assumed non-null elsewhere.
        for (int i = 0; i < SO_KENH; i++) KENH[i] = new Vector();
        napCaiDat();
        tenDoi = "";
    }

    private KenhChat() { }

    public static Vector dong(int kenh) {
        // Out-of-range channels get a fresh empty Vector, so adding to it stores nothing.
        return (kenh < 0 || kenh >= SO_KENH) ? new Vector() : KENH[kenh];
    }

    public static Ban ban(String ten) {
        if (ten == null) return null;
        return (Ban) BAN.get(ten.toLowerCase());
    }

    /**
     * Keys are lowercased so names differing only in case share one entry, while the first
     * spelling seen is kept for display. A new friend is added both to the map and to the ordered
     * list.
     */
    static Ban banTao(String ten) {
        String khoa = ten.toLowerCase();
        Ban b = (Ban) BAN.get(khoa);
        if (b == null) {
            b = new Ban();
            b.ten = ten;
            BAN.put(khoa, b);
            dsBan.addElement(b);
        }
        return b;
    }

    public static boolean daChan(String ten) {
        return ten != null && chan.contains(ten.toLowerCase());
    }

    public static int chuaDocRieng() {
        int tong = 0;
        for (int i = 0; i < dsBan.size(); i++) tong += ((Ban) dsBan.elementAt(i)).chuaDoc;
        return tong;
    }

    public static int chuaDocTab(int kenh) {
        if (kenh == RIENG) return chuaDocRieng();
        return (kenh < 0 || kenh >= SO_KENH) ? 0 : chuaDoc[kenh];
    }

    public static int chuaDocQuanTrong() {
        // Only private, team and clan lines count as important. Map, World and System do not.
        return chuaDocRieng() + chuaDoc[DOI] + chuaDoc[BANG];
    }

    public static void daDoc(int kenh) {
        if (kenh < 0 || kenh >= SO_KENH) return;
        if (chuaDoc[kenh] != 0) {
            chuaDoc[kenh] = 0;
            phienBan++;
        }
    }

    public static void daDocRieng(String ten) {
        Ban b = ban(ten);
        if (b != null && b.chuaDoc != 0) {
            b.chuaDoc = 0;
            phienBan++;
        }
    }

    /**
     * Insertion sort over dsBan that returns a new Vector and leaves dsBan unchanged. Order is
     * unread first, then online, then the most recent line. Ties keep their dsBan order, because
     * truoc is strict.
     */
    public static Vector banXep() {
        Vector ra = new Vector();
        for (int i = 0; i < dsBan.size(); i++) {
            Ban b = (Ban) dsBan.elementAt(i);
            int j = 0;
            while (j < ra.size() && !truoc(b, (Ban) ra.elementAt(j))) j++;
            ra.insertElementAt(b, j);
        }
        return ra;
    }

    static boolean truoc(Ban a, Ban b) {
        if ((a.chuaDoc > 0) != (b.chuaDoc > 0)) return a.chuaDoc > 0;
        if (a.online != b.online) return a.online;
        return a.lucCuoi > b.lucCuoi;
    }

    public static int giayCho() {
        long c = choTheGioiDen - System.currentTimeMillis();
        // Rounds up so any leftover fraction still shows as a second. Example: 1001 ms gives 2 and
        // 1000 ms gives 1; zero or a past deadline gives 0.
        return c <= 0 ? 0 : (int) ((c + 999) / 1000);
    }

    static String tenMinh() {
        GameScr g = Canvas.gameScr;
        if (g == null || g.mainChar == null || g.mainChar.name == null) return "";
        return g.mainChar.name;
    }

    public static String gio(long luc) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(luc));
            int gio = c.get(Calendar.HOUR_OF_DAY);
            int phut = c.get(Calendar.MINUTE);
            String kq = (gio < 10 ? "0" : "") + gio + ":";
            return kq + (phut < 10 ? "0" : "") + phut;
        } catch (Throwable loi) {
            return "";
        }
    }

    // ================= THÊM TIN =================

    public static void them(Dong tin) {
        if (tin == null || tin.noiDung == null) return;
        if (tin.gio == null) tin.gio = gio(tin.luc);
        // Blocked senders are dropped before storage, but our own lines always pass. The check
        // uses the lowercased name, matching how chan stores entries.
        if (!tin.cuaMinh() && daChan(tin.ten)) return;
        boolean lichSu = (tin.co & CO_LICH_SU) != 0;

        if (tin.kenh == RIENG) {
            // For private lines the thread key is the other party. doiPhuong is used when present,
            // because on our own lines ten is ourselves. Without either name the line is dropped.
            String ai = (tin.doiPhuong != null && tin.doiPhuong.length() > 0) ? tin.doiPhuong : tin.ten;
            if (ai == null || ai.length() == 0) return;
            Ban b = banTao(ai);
            b.tin.addElement(tin);
            while (b.tin.size() > 50) b.tin.removeElementAt(0);
            b.lucCuoi = Math.max(b.lucCuoi, tin.luc);
            // The unread count rises only for someone else's live line, and not while that same
            // conversation is open on the Riêng tab.
            if (!tin.cuaMinh() && !lichSu && !(dangXem == RIENG && ai.equalsIgnoreCase(dangNhan))) b.chuaDoc++;
        } else if (tin.kenh < 0 || tin.kenh >= SO_KENH) {
            return;
        } else {
            Vector v = KENH[tin.kenh];
            v.addElement(tin);
            while (v.size() > 50) v.removeElementAt(0);
            // A channel's unread count does not rise while that tab is being viewed (dangXem).
            if (!tin.cuaMinh() && !lichSu && dangXem != tin.kenh) chuaDoc[tin.kenh]++;
        }
        // phienBan rises on every change here so views can tell when to redraw. History lines are
        // stored but never shown on the HUD.
        phienBan++;
        if (!lichSu) lenHud(tin);
    }

    public static Dong taoDong(int kenh, String ten, String noiDung, int co) {
        Dong t = new Dong();
        t.kenh = kenh;
        t.co = co;
        t.luc = System.currentTimeMillis();
        t.id = -1;
        t.ten = ten == null ? "" : ten;
        t.doiPhuong = "";
        t.noiDung = noiDung == null ? "" : noiDung;
        t.nhan = "";
        return t;
    }

    public static void heThong(String noiDung) {
        if (noiDung == null || noiDung.trim().length() == 0) return;
        Dong t = taoDong(HE_THONG, "", noiDung.trim(), 0);
        dangHud = true;
        try { them(t); } finally { dangHud = false; }
    }

    static void lenHud(Dong tin) {
        if (tin.kenh < 0 || tin.kenh >= SO_KENH || !hienHud[tin.kenh]) return;
        GameScr g = Canvas.gameScr;
        if (g == null) return;
        ChatInfo ho = new ChatInfo();
        String ten = tin.kenh == HE_THONG ? "" : (tin.kenh == RIENG && tin.cuaMinh() ? "tới " + tin.doiPhuong : tin.ten);
        ho.name = tin.kenh == HE_THONG ? "" : NHAN_HUD[tin.kenh] + " " + ten;
        ho.content = tin.noiDung;
        ho.ID = MA_KENH;
        // The previous dangHud value is saved and restored rather than cleared, so a nested call
        // from heThong or tuHud keeps the flag set until that outer call finishes. While it is
        // set, tuHud treats the balloon as our own and does not add it back into the Hệ thống
        // channel.
        boolean c = dangHud; dangHud = true;
        try { g.addChat(ho); } finally { dangHud = c; }
    }

    // Tin do lenHud tự đẩy (dangHud hoặc ID MA_KENH) và tin có tên trả true ngay.
    // Tin không tên được thêm vào kênh Hệ thống; trả về hienHud của kênh đó.
    public static boolean tuHud(ChatInfo ho) {
        // This guard stops a loop: lenHud calls addChat, which may call back here. A balloon
        // tagged MA_KENH, or one arriving while dangHud is set, came from this class and must not
        // be stored again.
        if (ho == null || dangHud || ho.ID == MA_KENH) return true;
        if (ho.name != null && ho.name.length() != 0) return true;
        // dangHud stays set while storing, so the lenHud call inside them does not bring the same
        // text back through this method.
        dangHud = true;
        try { them(taoDong(HE_THONG, "", ho.content, 0)); } finally { dangHud = false; }
        return hienHud[HE_THONG];
    }

    // ================= BẮT BALLOON GAME GỐC =================

    public static void banDo(short ai, String ten, String noiDung) {
        Dong t = taoDong(BAN_DO, ten, noiDung, 0);
        t.id = ai;
        them(t);
    }

    public static void banDoMinh(String noiDung) {
        them(taoDong(BAN_DO, tenMinh(), noiDung, CO_CUA_MINH));
    }

    // Tin loa dạng "Tên: nội dung", chỉ nhận khi chưa có máy chủ riêng; không có tên thì vào Hệ thống.
    public static void loaCu(String noiDung) {
        if (coMayChu || noiDung == null) return;
        Dong t;
        int d = noiDung.indexOf(": ");
        // d > 0 requires a non-empty name before ": ". A line starting with ": " or lacking the
        // separator goes to Hệ thống instead.
        if (d > 0) t = taoDong(THE_GIOI, noiDung.substring(0, d), noiDung.substring(d + 2), CO_LOA);
        else t = taoDong(HE_THONG, "", noiDung, 0);
        them(t);
    }

    // Tách "(nhãn)Tên: nội dung" thành nhãn, tên và nội dung.
    public static void bangCu(String noiDung) {
        if (noiDung == null) return;
        int d = noiDung.indexOf(": ");
        String ten = d > 0 ? noiDung.substring(0, d) : "";
        String nhan = "";
        // A leading "(...)" before the name is split off as the label, keeping its brackets.
        // Example: "(A)Bob: hi" gives nhan "(A)", ten "Bob" and text "hi".
        if (ten.startsWith("(") && ten.indexOf(')') > 0) {
            nhan = ten.substring(0, ten.indexOf(')') + 1);
            ten = ten.substring(ten.indexOf(')') + 1);
        }
        Dong t = taoDong(BANG, ten,
            d > 0 ? noiDung.substring(d + 2) : noiDung,
            ten.equalsIgnoreCase(tenMinh()) ? CO_CUA_MINH : 0);
        t.nhan = nhan;
        them(t);
    }

    // Tin riêng từ game gốc; người gửi "Nhóm" thì là tin nhóm dạng "Tên: nội dung".
    public static void riengCu(String ten, String noiDung) {
        // Lines from the sender "Nhóm" carry the real speaker inside the text. Here noiDung must
        // not be null.
        if ("Nhóm".equals(ten)) {
            int d = noiDung.indexOf(": ");
            String ai = d > 0 ? noiDung.substring(0, d) : "";
            them(taoDong(DOI, ai, d > 0 ? noiDung.substring(d + 2) : noiDung, 0));
            return;
        }
        Dong t = taoDong(RIENG, ten, noiDung, 0);
        t.doiPhuong = ten;
        them(t);
    }

    // ================= GÓI MÁY CHỦ RIÊNG =================

    public static boolean nhan(Message msg) {
        if (msg.command != LENH) return false;
        // Any read failure, such as a truncated packet, is swallowed, and true is still returned
        // so the packet counts as handled and is not passed on.
        try { doc(msg.reader()); } catch (Throwable ignored) { }
        return true;
    }

    /**
     * Reads one packet from the custom server; the first byte picks the kind. Each case must read
     * its fields in exactly the wire order, since a short or misordered read shifts everything
     * after it. Unknown kinds are ignored without consuming the rest of the stream.
     */
    public static void doc(DataInputStream d) throws IOException {
        soGoi++;
        byte lenh = d.readByte();
        switch (lenh) {
            case 0: {                               // cấu hình kênh
                d.readByte();                       // bỏ qua một byte
                byte so = d.readByte();
                for (int i = 0; i < so; i++) {
                    byte kenh = d.readByte();
                    String ten = d.readUTF();
                    boolean gui = d.readByte() != 0;
                    short cap = d.readShort();
                    int xu = d.readInt();
                    short giay = d.readShort();
                    if (kenh >= 0 && kenh < SO_KENH) {
                        tenKenh[kenh] = ten;
                        guiDuoc[kenh] = gui;
                        capKenh[kenh] = cap;
                        xuKenh[kenh] = xu;
                        giayKenh[kenh] = giay;
                    }
                }
                doDai = d.readShort();
                coMayChu = true;
                break;
            }
            case 1: {                               // một tin
                Dong t = new Dong();
                t.kenh = d.readByte();
                t.co = d.readByte();
                t.luc = d.readLong();
                t.id = d.readShort();
                t.ten = d.readUTF();
                t.doiPhuong = d.readUTF();
                t.noiDung = d.readUTF();
                t.nhan = d.readUTF();
                // Only our own live World message starts the cooldown; history replays
                // (CO_LICH_SU) do not. Math.max keeps a longer wait already set by a result
                // packet. Example: giayKenh 30 gives now + 30000 ms.
                if (t.kenh == THE_GIOI && t.cuaMinh() && giayKenh[THE_GIOI] > 0 && (t.co & CO_LICH_SU) == 0) {
                    choTheGioiDen = Math.max(choTheGioiDen, System.currentTimeMillis() + giayKenh[THE_GIOI] * 1000L);
                }
                them(t);
                break;
            }
            case 2: {                               // danh sách bạn
                short n = d.readShort();
                // Every known contact loses laBan first, so anyone absent from the new list is no
                // longer a friend. Entries are kept, however, so their message history survives.
                for (int i = 0; i < dsBan.size(); i++) ((Ban) dsBan.elementAt(i)).laBan = false;
                for (int i = 0; i < n; i++) {
                    String ten = d.readUTF();
                    Ban b = banTao(ten);
                    b.laBan = true;
                    b.online = d.readByte() != 0;
                    b.cap = d.readShort();
                }
                phienBan++;
                break;
            }
            case 3: {                               // danh sách chặn
                short n = d.readShort();
                chan.removeAllElements();
                // Stored lowercased, so daChan and datChan can compare case-insensitively.
                for (int i = 0; i < n; i++) chan.addElement(d.readUTF().toLowerCase());
                phienBan++;
                break;
            }
            case 4: {                               // kết quả gửi
                byte loai = d.readByte();
                byte viec = d.readByte();
                short giay = d.readShort();
                String noiDung = d.readUTF();
                // The wait is set when the result is KQ_CHO, or when loai 1 comes with KQ_DA_GUI
                // and a positive giay. Unlike case 1, this overwrites any earlier deadline.
                if (viec == KQ_CHO || (loai == 1 && viec == 0 && giay > 0)) {
                    choTheGioiDen = System.currentTimeMillis() + giay * 1000L;
                }
                if (noiDung.length() > 0) bao(noiDung, viec == KQ_LOI || viec == KQ_CHO);
                break;
            }
            case 5: {
                String ten = d.readUTF();
                boolean online = d.readByte() != 0;
                Ban b = ban(ten);
                if (b != null) { b.online = online; phienBan++; }
                break;
            }
            case 6: {
                byte viec = d.readByte();
                String ten = d.readUTF();
                short id = d.readShort();
                boolean cungBanDo = d.readByte() != 0;
                lamViec(viec, ten, id, cungBanDo);
                break;
            }
            case 7: {
                tenDoi = d.readUTF();
                doiOnline = d.readShort();
                doiTong = d.readShort();
                coTinDoi = true;
                // An empty team name means we have left. That team's channel is cleared, and from
                // now on trongDoi trusts this packet rather than the character's idClan.
                if (tenDoi.length() == 0) {
                    KENH[BANG].removeAllElements();
                    chuaDoc[BANG] = 0;
                }
                phienBan++;
                break;
            }
            default:                                // gói lạ để yên
                break;
        }
    }

    /**
     * The server's team info wins once any has arrived. Before that, the game's idClan decides,
     * where -1 means no clan.
     */
    public static boolean trongDoi() {
        if (coTinDoi) return tenDoi != null && tenDoi.length() > 0;
        return Canvas.gameScr != null && Canvas.gameScr.mainChar != null
            && Canvas.gameScr.mainChar.idClan != -1;
    }

    // Xoá tin của một tab; tab Riêng chỉ xoá người đang nhắn, không có thì xoá hết.
    public static void xoaTab(int tab) {
        if (tab == RIENG) {
            // When no conversation is open, or its contact is unknown, every private conversation
            // is cleared.
            Ban trong = dangNhan == null ? null : ban(dangNhan);
            for (int i = 0; i < dsBan.size(); i++) {
                Ban b = (Ban) dsBan.elementAt(i);
                if (trong == null || b == trong) { b.tin.removeAllElements(); b.chuaDoc = 0; }
            }
        } else if (tab >= 0 && tab < SO_KENH) {
            KENH[tab].removeAllElements();
            chuaDoc[tab] = 0;
        }
        phienBan++;
    }

    static void bao(String noiDung, boolean loi) {
        baoCuoi = noiDung;
        baoLoi = loi;
        lucBao = System.currentTimeMillis();
        // Đang ở màn chat thì không hiện hộp thoại.
        if (Canvas.currentScreen == ManChat.me && ManChat.me != null) return;
        if (loi) DungDo.loi(noiDung); else DungDo.bao(noiDung, 2);
    }

    // ================= GỬI =================

    static void guiGoi(int viec, int kenh, String ten, String noiDung) {
        try {
            Message msg = new Message(LENH);
            msg.writer().writeByte(viec);
            if (viec == 1) {
                msg.writer().writeByte(kenh);
                msg.writer().writeUTF(ten);
                msg.writer().writeUTF(noiDung);
            } else if (viec == 2 || viec == 6) {
                msg.writer().writeByte(kenh);
                msg.writer().writeUTF(ten);
            }
            GameService.gI().session.sendMessage(msg);
            msg.cleanup();
        } catch (Throwable ignored) { }
    }

    // Trả về thông báo lỗi ("" nếu không có gì để gửi); null nếu đã gửi.
    public static String gui(int kenh, String aiNhan, String noiDung) {
        // A null from chuChat means nothing to send, shown as "". Text over doDai is cut, and
        // doDai can change from the server config.
        String lamDep = GameService.chuChat(noiDung);
        if (lamDep == null) return "";
        if (lamDep.length() > doDai) lamDep = lamDep.substring(0, doDai);
        switch (kenh) {
            case BAN_DO:
                if (Canvas.gameScr != null) Canvas.gameScr.chatTuBang(lamDep);
                else GameService.gI().chat(lamDep);
                return null;
            case HE_THONG:
                return "Kênh Hệ thống chỉ để đọc.";
            case RIENG:
                if (aiNhan == null || aiNhan.length() == 0) return "Chọn người để nhắn.";
                // Without the custom server, the game has no echo of our private line, so our own
                // copy is stored here. With the server, the echo arrives as a type 1 packet.
                if (!coMayChu) {
                    GameService.gI().sendMsgPrivate(aiNhan, lamDep);
                    Dong t = taoDong(RIENG, tenMinh(), lamDep, CO_CUA_MINH);
                    t.doiPhuong = aiNhan;
                    them(t);
                    return null;
                }
                // Creating the contact now lets the conversation appear before the server's echo
                // comes back.
                banTao(aiNhan);
                guiGoi(1, kenh, aiNhan, lamDep);
                return null;
            case BANG:
                if (!coMayChu) {
                    GameService.gI().chatToClan(lamDep);
                    return null;
                }
                guiGoi(1, kenh, "", lamDep);
                return null;
            case DOI:
                if (Char.party == null || Char.party.size() == 0) return "Bạn chưa vào nhóm.";
                if (!coMayChu) return "Máy chủ chưa hỗ trợ chat Nhóm.";
                guiGoi(1, kenh, "", lamDep);
                return null;
            case THE_GIOI:
                if (!coMayChu) return "Máy chủ chưa hỗ trợ kênh Thế giới (dùng Loa trong hành trang).";
                // giayCho is read twice, but the second value can only be equal or smaller.
                if (giayCho() > 0) return "Chờ " + giayCho() + " giây nữa.";
                guiGoi(1, kenh, "", lamDep);
                return null;
            default:
                return "";
        }
    }

    // ================= THAO TÁC =================

    public static void datChan(String ten, boolean chan) {
        if (ten == null || ten.length() == 0) return;
        String khoa = ten.toLowerCase();
        // Duplicates are never added. The server is told only when it exists, and the local list
        // updates either way.
        if (chan && !KenhChat.chan.contains(khoa)) KenhChat.chan.addElement(khoa);
        else if (!chan) KenhChat.chan.removeElement(khoa);
        phienBan++;
        if (coMayChu) guiGoi(2, chan ? 1 : 0, ten, null);
    }

    public static void xinBan() {
        if (coMayChu) guiGoi(3, 0, null, null);
    }

    /**
     * With the server, the name is resolved remotely and the answer arrives as packet kind 6.
     * Without it, the given id is used directly and the target is assumed to be on the same map.
     */
    public static void viecTheoTen(int viec, String ten, short id) {
        if (coMayChu) {
            viecCho = viec;
            tenCho = ten;
            guiGoi(6, viec, ten, null);
        } else {
            lamViec(viec, ten, id, true);
        }
    }

    static void lamViec(int viec, String ten, short id, boolean cungBanDo) {
        viecCho = -1;
        // A negative id means the player was not found; the result is reported as offline.
        if (id < 0) { bao(ten + " đang offline.", true); return; }
        try {
            if (viec == VIEC_MOI_DOI) {
                if (!cungBanDo) { bao("Chỉ mời được người cùng bản đồ.", true); return; }
                GameService.gI().invite2Party(id, 0);
                bao("Đã gửi lời mời vào nhóm tới " + ten + ".", false);
            } else if (viec == VIEC_KET_BAN) {
                GameService.gI().sendInfoAddFriend(id, 0);
                bao("Đã gửi lời mời kết bạn tới " + ten + ".", false);
            } else if (viec == VIEC_XEM) {
                Canvas.startWaitDlg();
                if (Canvas.gameScr != null) Canvas.gameScr.saveIDViewInfoAnimal = id;
                GameService.gI().requestSomeOneInfo(id, (byte) 0);
            }
        } catch (Throwable loi) { }
    }

    // ================= LƯU/NẠP =================

    public static void luuCaiDat() {
        try {
            // Layout: six HUD flags, one per channel, then the last tab. SO_KENH must stay 6 for
            // this format.
            byte[] b = new byte[7];
            for (int i = 0; i < 6; i++) b[i] = (byte) (hienHud[i] ? 1 : 0);
            b[6] = (byte) tabCuoi;
            RMS.saveRMS(RMS_2, b);
        } catch (Throwable loi) { }
    }

    static void napCaiDat() {
        try {
            byte[] b = RMS.loadRMS(RMS_2);
            // Shorter records are ignored entirely. A seventh byte outside the channel range
            // leaves tabCuoi unchanged.
            if (b == null || b.length < 6) return;
            for (int i = 0; i < 6; i++) hienHud[i] = b[i] != 0;
            if (b.length > 6 && b[6] >= 0 && b[6] < SO_KENH) tabCuoi = b[6];
        } catch (Throwable loi) { }
    }

    /**
     * Resets all chat state. hienHud and tabCuoi are user settings and are kept.
     */
    public static void xoaHet() {
        for (int i = 0; i < SO_KENH; i++) { KENH[i].removeAllElements(); chuaDoc[i] = 0; }
        BAN.clear();
        dsBan.removeAllElements();
        chan.removeAllElements();
        dangNhan = null;
        choTheGioiDen = 0;
        baoCuoi = null;
        tenDoi = "";
        doiTong = doiOnline = 0;
        coTinDoi = false;
        phienBan++;
    }
}
