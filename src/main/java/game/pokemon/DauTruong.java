/*
 * Client-side state and packet handling for an arena battle mode, carried entirely by one network
 * command. Incoming packets pass through nhan to doc, which switches on a leading subcommand byte
 * and overwrites the shared static fields: status, opponent list, weekly table, match start, turn,
 * result or note. Start and turn packets end with docKhoi, which refreshes HP, status, PP,
 * cooldowns, ban reasons and the turn deadline. Outgoing requests put the subcommand byte after
 * the command and are sent by gui, with errors swallowed. Turn and result packets are dropped
 * unless their match id equals the tranId set by the last start packet.
 */
package game.pokemon;

import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.RMS;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import network.Message;

/**
 * Dấu Trường — dữ liệu trận và lệnh mạng phía client.
 */
public final class DauTruong {
    private DauTruong() {}

    /**
     * nhan answers false for any other command so the caller can route that message elsewhere.
     */
    public static final int LENH = -109;

    /**
     * Client request codes, written as the first payload byte; the S_ codes below are read first
     * from server packets and reuse the same values in a separate namespace.
     */
    public static final int C_MO = 0, C_LUU_DOI = 1, C_TIM = 2, C_THACH = 3,
            C_HANH_DONG = 4, C_TU_DONG = 5, C_DAU_HANG = 6, C_BO_QUA = 7,
            C_XEM_LAI = 8, C_BANG_TUAN = 9;
    /**
     * Server packet codes that doc switches on; a code not matched there is read no further and
     * ignored.
     */
    public static final int S_TRANG_THAI = 0, S_DOI_THU = 1, S_BAT_DAU = 2, S_LUOT = 3,
            S_KET_QUA = 4, S_GHI_CHU = 5, S_BANG_TUAN = 6;

    public static final int NHAT_KY_TOI_DA = 40;

    /**
     * Indexed by the status byte that docKhoi stores in Con.tt.
     */
    public static final String[] TEN_TT = { "", "Bỏng", "Độc", "Tê liệt", "Ngủ", "Đóng băng" };

    /**
     * Several values coincide (CO_THAY_GUC and CO_CHI_MANG are both 1, CO_MO_DAU and CO_SIEU are
     * both 2), so these cannot all be bits tested together on one field.
     */
    public static final int CO_YEU = 4, CO_THAY_GUC = 1, CO_MO_DAU = 2, CO_SIEU = 1 << 1, CO_MIEN = 1 << 3, CO_CHI_MANG = 1;

    // ===== Đối tượng hiển thị =====
    public static final class Con {
        /**
         * Filled by the start packet with hp equal to hpMax; docKhoi then overwrites hp and tt
         * every turn.
         */
        public int dex; public boolean shiny; public String ten = ""; public int he1, he2; public int hp, hpMax; public int tt;
    }
    /** Kho Con của người chơi (để lập đội). */
    public static final class Kho { public int id, dex, cap, sao, ivPt, suc, he1, he2, camLy; public boolean shiny; public String ten = ""; }
    /** Một chiêu + PP/hồi-chiêu + lý-do-cấm. */
    public static final class Chieu { public String ten = ""; public int he, loai, uyLuc, vai, ppMax, pp, hoi; public int lyDo; /* 0 = dùng được */ }
    public static final class SuKien {
        /**
         * One event of a turn packet; chu is also appended to the battle log, and the event waits
         * in HANG.
         */
        public int ben; public int co; public int he; public int kieu; public int loai; public int so; public String chu = ""; public String hieuUng = "";
    }
    /** Đối thủ trong danh sách xếp hàng. */
    public static final class DoiThu {
        public int id; public String ten = ""; public int diem, bac; public int suc, daGap;
        /**
         * Three entries each, matching the three team slots read per opponent.
         */
        public int[] dex = new int[3], sao = new int[3]; public boolean[] shiny = new boolean[3];
    }

    // ===== Trạng thái toàn cục =====
    public static int mua, ngayConLai, diem, bac, hang, thang, thua, luotCon, luotNgay, luongTuan;
    public static String tenBac = "";
    public static boolean xong, tuDong, choDoiThu, choMayChu, coTrangThai, coDoiThu, coKetQua, xemLai;
    /**
     * giayLuot defaults to 20 seconds until a status or start packet replaces it; luot is reset to
     * 0 at start and set to the turn number by each turn packet.
     */
    public static int tranId, giayLuot = 20, luot, san, tranLuongTuan;
    /**
     * Absolute deadline in milliseconds, set by docKhoi and counted down by giayCon.
     */
    public static long han;
    public static String ghiChu = "";
    /** ID đội công/thủ đã lưu, sức chiến đấu. */
    public static int[] cong = {}, thu = {}; public static int sucCong, sucThu;
    /** Kho Con của người chơi (chọn để lập đội). */
    public static java.util.Vector KHO = new java.util.Vector();
    /**
     * luotToiDa stays 50 until a start packet supplies the real limit.
     */
    public static int lamMoiCon, chuoiThang, luotToiDa = 50;
    /** Lịch sử trận (3 số mỗi dòng) và tên tương ứng. */
    public static int[][] LICH_SU = {}; public static String[] LICH_SU_TEN = {}; public static boolean boQua;
    /**
     * Each TUAN row holds four shorts and is parallel to TUAN_TEN; tuanToi holds the four shorts
     * at the end of the weekly packet.
     */
    public static int[][] TUAN = {}; public static String[] TUAN_TEN = {}; public static boolean choTuan, coTuan; public static int[] tuanToi = new int[4];
    public static final String[] TEN_LOAI = {"Vật lý", "Đặc biệt", "Hỗ trợ"};
    /**
     * Character levels tocKe requires before offering speed 2 or 3; replaced by each start packet.
     */
    public static int diemDoiThu, capToc2 = 20, capToc3 = 40;
    public static String tenDoiThu = "";
    /** Tốc độ xem trận (1..3). */
    public static int toc = 1;
    public static String tenSan = "", ghiDoiThu = "";
    // Kết quả trận vừa xong
    public static boolean kqThang; public static int kqDiemTruoc, kqDiemSau, kqThuDoi, kqLuong, kqHeSo, kqLuotCon; public static String kqChu = "";

    /**
     * Replaced as a whole by each opponent-list packet, never edited in place.
     */
    public static Vector DOI_THU = new Vector();
    /**
     * Linear search of the collection; null when no entry has that id.
     */
    public static Kho kho(int id){ for(int i=0;i<KHO.size();i++){ Kho k=(Kho)KHO.elementAt(i); if(k.id==id)return k;} return null; }

    /** [2 bên][3 con] */
    public static final Con[][] DOI = new Con[2][3];
    /** [chỉ số con của đội mình][4 chiêu] — chiêu theo con đang ra */
    public static final Chieu[][] CHIEU = new Chieu[3][4];
    /**
     * Active slot per side (0 = own team, 1 = opponent), always clamped to 0..2 by docKhoi.
     */
    public static final int[] dangRa = new int[2];
    /** Nhật ký trận (tối đa NHAT_KY_TOI_DA dòng). */
    public static final Vector NHAT_KY = new Vector();
    /** Sự kiện lượt chờ hiển thị. */
    public static final Vector HANG = new Vector();

    // ===== Dùng cho giao diện =====
    public static Con con(int ben, int chiSo) { return DOI[ben][chiSo]; }
    /**
     * Can return null before any start packet has filled DOI.
     */
    public static Con dangRa(int ben) { return DOI[ben][dangRa[ben]]; }
    /**
     * Moves always come from the own team's active slot.
     */
    public static Chieu chieu(int chiSo) { return CHIEU[dangRa[0]][chiSo]; }
    /** Con đang ra không còn chiêu nào dùng được. */
    public static boolean hetPp(){ for(int i=0;i<4;i++){ Chieu c=chieu(i); if(c==null)continue; if(c.lyDo==0 && c.pp>0)return false; } return true; }
    /**
     * True only during a live match: started, not finished, no result shown, not a replay, rosters
     * loaded and the game screen present.
     */
    public static boolean dangDanh() { return tranId > 0 && !xong && !coKetQua && !xemLai && DOI[0][0] != null && Canvas.gameScr != null; }

    // ===== Tự chọn chiêu (RMS, đọc 1 lần cache) =====
    static final String RMS_TU_CHON = "htbbDTtc"; static int tuChonNap = -1;
    /**
     * Cached after the first read: -1 means not loaded yet; a failed read or any stored value
     * other than 1 counts as off.
     */
    public static boolean tuChon() { if (tuChonNap < 0) { try { tuChonNap = RMS.loadRMSInt(RMS_TU_CHON) == 1 ? 1 : 0; } catch (Throwable t) { tuChonNap = 0; } } return tuChonNap == 1; }
    /**
     * The cache changes first, so a failed save still switches the setting for this session.
     */
    public static void datTuChon(boolean on) { tuChonNap = on ? 1 : 0; try { RMS.saveRMSInt(RMS_TU_CHON, on ? 1 : 0); } catch (Throwable t) {} }

    /** Cấp nhân vật, 0 nếu chưa có. */
    public static int capNhanVat() { try { return Canvas.gameScr.mainChar.level; } catch (Throwable t) { return 0; } }
    /** Tốc độ kế tiếp, hoặc âm cấp cần đạt nếu chưa đủ cấp. */
    public static int tocKe() { int m = toc < 3 ? toc + 1 : 1; int req = (m == 2) ? capToc2 : (m == 3) ? capToc3 : 0; return capNhanVat() >= req ? m : -req; }
    /**
     * Clamps the speed (5 becomes 3, 0 becomes 1) and sends it on the auto-mode subcommand with a
     * flag byte of 1 ahead of the speed; toc changes locally even if sending fails.
     */
    public static void datToc(int m) { toc = Math.max(1, Math.min(3, m)); try { Message x = moi(C_TU_DONG); x.writer().writeInt(tranId); x.writer().writeByte(1); x.writer().writeByte(toc); gui(x); } catch (Throwable t) {} }

    public static void xemLaiTran(int id) { try { Message x = moi(C_XEM_LAI); x.writer().writeInt(id); gui(x); } catch (Throwable t) {} }
    /**
     * choTuan marks a pending request; it clears on send failure or when the weekly packet
     * arrives.
     */
    public static void xinTuan() { try { choTuan = true; gui(moi(C_BANG_TUAN)); } catch (Throwable t) { choTuan = false; } }
    /**
     * boQua is set locally before sending and is cleared by the next start packet.
     */
    public static void boQuaTran() { boQua = true; try { Message x = moi(C_BO_QUA); x.writer().writeInt(tranId); gui(x); } catch (Throwable t) {} }

    // ===== Đọc snapshot =====
    public static int conSong(int ben) { int n = 0; for (int i = 0; i < 3; i++) { Con c = DOI[ben][i]; if (c != null && c.hp > 0) n++; } return n; }
    /**
     * Rounds up to whole seconds: 1500 ms left gives (1500+999)/1000 = 2, 1 ms gives 1, and an
     * expired deadline gives 0.
     */
    public static int giayCon() { long d = han - System.currentTimeMillis(); return d <= 0 ? 0 : (int) ((d + 999) / 1000); }

    /**
     * Returns true for this command even if parsing throws midway, so fields read before the
     * failure keep their new values.
     */
    public static boolean nhan(Message m) {
        if (m.command != LENH) return false;
        try { doc(m.reader()); } catch (Throwable t) {}
        return true;
    }

    /**
     * Length is a signed byte, so a negative count becomes an empty array and at most 127 ids are
     * read.
     */
    static int[] docIds(DataInputStream i) throws IOException {
        int n = Math.max(0, i.readByte()); int[] a = new int[n];
        for (int k = 0; k < n; k++) a[k] = i.readInt();
        return a;
    }

    /**
     * Fields must be read in exactly the order the server writes them; one misplaced read shifts
     * every later value.
     */
    public static void doc(DataInputStream i) throws IOException {
        byte nh = i.readByte();
        if (nh == S_TRANG_THAI) {
            // A nonzero first byte makes the arena screen open once the status is stored.
            boolean tuCho = i.readByte() != 0;
            mua = i.readShort(); ngayConLai = i.readShort(); diem = i.readShort();
            bac = i.readUnsignedByte(); tenBac = i.readUTF();
            hang = i.readInt(); thang = i.readShort(); thua = i.readShort();
            luotCon = i.readUnsignedByte(); luotNgay = i.readUnsignedByte(); luongTuan = i.readShort(); tranLuongTuan = i.readShort();
            lamMoiCon = i.readUnsignedByte();
            giayLuot = i.readUnsignedByte();
            cong = docIds(i);
            thu = docIds(i);
            sucCong = i.readInt(); sucThu = i.readInt();
            // A negative short count makes the loop skip, leaving an empty collection.
            int nk = i.readShort(); Vector kv = new Vector();
            for (int k = 0; k < nk; k++) { Kho z = new Kho(); z.id = i.readInt(); z.dex = i.readShort(); z.cap = i.readUnsignedByte(); z.shiny = i.readByte() != 0; z.sao = i.readUnsignedByte(); z.ivPt = i.readUnsignedByte(); z.suc = i.readShort(); z.he1 = i.readByte(); z.he2 = i.readByte(); z.camLy = i.readUnsignedByte(); z.ten = i.readUTF(); kv.addElement(z); }
            // The list is built aside and swapped in, so a read failure leaves the previous
            // collection untouched.
            KHO = kv;
            ghiChu = i.readUTF();
            chuoiThang = i.readShort();
            // Each history row is {match id, a byte, a short}, with the name read between the id
            // and the byte into the parallel array.
            int ns = Math.max(0, i.readByte()); int[][] ls = new int[ns][]; String[] tq = new String[ns];
            for (int k = 0; k < ns; k++) { int[] t = new int[3]; t[0] = i.readInt(); tq[k] = i.readUTF(); t[1] = i.readByte(); t[2] = i.readShort(); ls[k] = t; }
            LICH_SU = ls; LICH_SU_TEN = tq;
            coTrangThai = true;
            if (ghiChu.length() > 0) ThongBao.hien(ghiChu, 2);
            if (tuCho) ManDauTruong.moTuMayChu();
        } else if (nh == S_BAT_DAU) {
            tranId = i.readInt(); tenDoiThu = i.readUTF(); diemDoiThu = i.readShort();
            giayLuot = i.readUnsignedByte(); luotToiDa = i.readUnsignedByte(); san = i.readUnsignedByte(); tenSan = i.readUTF();
            capToc2 = i.readUnsignedByte(); capToc3 = i.readUnsignedByte(); xemLai = i.readByte() != 0;
            // Side 0's three slots come first, then side 1's.
            for (int b = 0; b < 2; b++) for (int s = 0; s < 3; s++) {
                Con c = new Con(); c.dex = i.readShort(); c.shiny = i.readByte() != 0; c.ten = i.readUTF(); c.he1 = i.readByte(); c.he2 = i.readByte(); c.hpMax = i.readShort(); c.hp = c.hpMax; DOI[b][s] = c;
            }
            // Moves arrive only for the own team, 3 slots by 4 moves; PP starts full, and power
            // and max PP are read before the role byte.
            for (int s = 0; s < 3; s++) for (int k = 0; k < 4; k++) { Chieu z = new Chieu(); z.ten = i.readUTF(); z.he = i.readByte(); z.loai = i.readByte(); z.uyLuc = i.readUnsignedByte(); z.ppMax = i.readUnsignedByte(); z.pp = z.ppMax; z.vai = i.readByte(); CHIEU[s][k] = z; }
            // Clearing the log and event queue keeps the previous match from showing in the new
            // one.
            luot = 0; NHAT_KY.removeAllElements(); HANG.removeAllElements();
            ghiNhatKy("Trận đấu với " + tenDoiThu + " bắt đầu! Chọn chiêu trong " + giayLuot + " giây mỗi lượt.");
            // The state block follows the rosters; result, waiting and skip flags reset and speed
            // goes back to 1 before the match screen opens.
            docKhoi(i); coKetQua = false; choMayChu = false; boQua = false; toc = 1; ManTranDauTruong.batDauCanh(); ManTranDauTruong.mo();
        } else if (nh == S_DOI_THU) {
            // A negative count byte yields an empty list.
            byte n = i.readByte(); Vector dt = new Vector();
            for (int k = 0; k < n; k++) { DoiThu x = new DoiThu(); x.id = i.readInt(); x.ten = i.readUTF(); x.diem = i.readShort(); x.bac = i.readUnsignedByte(); x.suc = i.readInt(); x.daGap = i.readUnsignedByte(); for (int s = 0; s < 3; s++) { x.dex[s] = i.readShort(); x.shiny[s] = i.readByte() != 0; x.sao[s] = i.readUnsignedByte(); } dt.addElement(x); }
            DOI_THU = dt; lamMoiCon = i.readUnsignedByte(); ghiDoiThu = i.readUTF();
            coDoiThu = true; choDoiThu = false;
        } else if (nh == S_BANG_TUAN) {
            int nc = Math.max(0, i.readByte()); int[][] tu = new int[nc][]; String[] tq2 = new String[nc];
            for (int k = 0; k < nc; k++) { int[] t = new int[4]; t[0] = i.readShort(); tq2[k] = i.readUTF(); t[1] = i.readShort(); t[2] = i.readShort(); t[3] = i.readShort(); tu[k] = t; }
            // The name between the first and second shorts is read only to keep the stream
            // aligned, then discarded.
            tuanToi[0] = i.readShort(); i.readUTF(); tuanToi[1] = i.readShort(); tuanToi[2] = i.readShort(); tuanToi[3] = i.readShort();
            TUAN = tu; TUAN_TEN = tq2; coTuan = true; choTuan = false;
        } else if (nh == S_LUOT) {
            // A turn packet for another match is dropped before anything else is read.
            if (i.readInt() != tranId) return;
            luot = i.readShort(); int n = i.readByte();
            for (int k = 0; k < n; k++) {
                SuKien s = new SuKien();
                s.chu = i.readUTF(); s.kieu = i.readByte(); s.ben = i.readByte();
                s.so = i.readShort(); s.he = i.readByte(); s.loai = i.readByte(); s.co = i.readByte(); s.hieuUng = i.readUTF();
                // Events are logged and queued in arrival order.
                ghiNhatKy(s.chu); HANG.addElement(s);
            }
            // Clearing choMayChu lets hanhDong send the next action.
            docKhoi(i); choMayChu = false;
        } else if (nh == S_KET_QUA) {
            if (i.readInt() != tranId) return;
            kqThang = i.readByte() != 0;
            kqDiemTruoc = i.readShort(); kqDiemSau = i.readShort(); kqThuDoi = i.readShort();
            kqLuong = i.readShort(); kqHeSo = i.readShort(); kqLuotCon = i.readUnsignedByte();
            kqChu = i.readUTF();
            // A replay shows its result without changing the player's own points or remaining
            // matches.
            if (!xemLai) { luotCon = kqLuotCon; diem = kqDiemSau; }
            xong = true; coKetQua = true; choMayChu = false;
            // Sound 1 plays on a win and sound 3 on a loss.
            AmThanh.phat(kqThang ? 1 : 3);
        } else if (nh == S_GHI_CHU) {
            // The note ends any wait for an opponent search or a server reply.
            ghiDoiThu = i.readUTF(); choDoiThu = false; choMayChu = false; ThongBao.hien(ghiDoiThu, 2);
        }
    }

    /**
     * Shared tail of start and turn packets; side 0's block comes first.
     */
    static void docKhoi(DataInputStream i) throws IOException {
        // hp/tt cua ca 2 ben, pp, hoi chieu, ly do cam cua con dang ra, han luot
        for (int b = 0; b < 2; b++) {
            // Clamps a bad slot index, so 5 becomes 2 and -1 becomes 0.
            dangRa[b] = Math.max(0, Math.min(2, i.readByte()));
            // Values are read even when a slot is empty so the stream stays aligned.
            for (int s = 0; s < 3; s++) { short hp = i.readShort(); byte tt = i.readByte(); if (DOI[b][s] != null) { DOI[b][s].hp = hp; DOI[b][s].tt = tt; } }
        }
        // PP for all twelve own moves; the next loop reads cooldowns in the same order.
        for (int s = 0; s < 3; s++) for (int k = 0; k < 4; k++) { int v = i.readUnsignedByte(); if (CHIEU[s][k] != null) CHIEU[s][k].pp = v; }
        for (int s = 0; s < 3; s++) for (int k = 0; k < 4; k++) { int v = i.readUnsignedByte(); if (CHIEU[s][k] != null) CHIEU[s][k].hoi = v; }
        // Ban reasons come only for the four moves of the own active slot; 0 means usable.
        for (int k = 0; k < 4; k++) { byte ly = i.readByte(); Chieu c = CHIEU[Math.max(0, Math.min(2, dangRa[0]))][k]; if (c != null) c.lyDo = ly; }
        xong = i.readByte() != 0; int dgiay = i.readUnsignedByte();
        tuDong = i.readByte() != 0;
        // A remaining count of 20 seconds sets the deadline to now plus 20000 ms.
        han = System.currentTimeMillis() + dgiay * 1000L;
    }

    /**
     * The 41st line pushes out the oldest, keeping the log at the cap.
     */
    static void ghiNhatKy(String d) { NHAT_KY.addElement(d); while (NHAT_KY.size() > NHAT_KY_TOI_DA) NHAT_KY.removeElementAt(0); }

    // ===== Gửi lệnh =====
    static Message moi(int c) throws IOException { Message m = new Message(LENH); m.writer().writeByte(c); return m; }
    /**
     * Any failure, including a missing session, is swallowed and the message is lost.
     */
    static void gui(Message m) { try { GameService.gI().session.sendMessage(m); } catch (Throwable t) {} }

    public static void xinMo() { try { gui(moi(C_MO)); } catch (Throwable t) {} }

    /**
     * Layout: team kind byte, id count byte, then each id as an int.
     */
    public static void luuDoi(int loai, int[] ids) { try { Message m = moi(C_LUU_DOI); m.writer().writeByte(loai); m.writer().writeByte(ids.length); for (int x : ids) m.writer().writeInt(x); gui(m); } catch (Throwable t) {} }

    /**
     * choDoiThu is set before sending; a send failure, an opponent list or a note clears it.
     */
    public static void tim(boolean ngauNhien) { try { Message m = moi(C_TIM); m.writer().writeByte(ngauNhien ? 1 : 0); choDoiThu = true; gui(m); } catch (Throwable t) { choDoiThu = false; } }
    /**
     * The last byte is inverted: 0 when auto-pick is on, 1 when off.
     */
    public static void thach(int doiThuId) { try { Message m = moi(C_THACH); m.writer().writeInt(doiThuId); m.writer().writeByte(tuChon() ? 0 : 1); gui(m); } catch (Throwable t) {} }

    /** Gửi hành động của lượt; bỏ qua khi trận xong hoặc đang chờ máy chủ. */
    public static void hanhDong(int hanh, int viTri) { if (xong || choMayChu) return; try { Message m = moi(C_HANH_DONG); m.writer().writeInt(tranId); m.writer().writeByte(hanh); m.writer().writeByte(viTri); choMayChu = true; gui(m); } catch (Throwable t) { choMayChu = false; } }

    /**
     * tuDong is set locally at once, and the next docKhoi overwrites it with the server's value.
     */
    public static void datTuDong(boolean bat) { tuDong = bat; try { Message m = moi(C_TU_DONG); m.writer().writeInt(tranId); m.writer().writeByte(bat ? 1 : 0); gui(m); } catch (Throwable t) {} }
    /**
     * Sends only the current match id; the result arrives later as a result packet.
     */
    public static void dauHang() { try { Message m = moi(C_DAU_HANG); m.writer().writeInt(tranId); gui(m); } catch (Throwable t) {} }
}
