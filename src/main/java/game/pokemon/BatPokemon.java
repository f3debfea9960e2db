/*
 * Runs the client side of ball-catching over message command -121. Senders write a sub-type byte
 * and then the payload; nhan reads the first byte to pick a reader, and the readers fill shared
 * static state: ball rows, Pokédex flags, the PC box, species, trade and market data. A throw is
 * drawn at once by adding a Nem to NEM and then sending the request. The server's result later
 * fills in that Nem, and veHieuUng works out the flight, shaking and outcome animation from
 * timestamps alone. veNut and veNutHud draw throw buttons whose label and icon come from the
 * priority order and the ball counts.
 */
package game.pokemon;

import game.model.Actor;
import game.model.Char;
import game.model.IAction;
import game.model.LiveActor;
import game.model.Monster;
import game.model.MonsterTemplate;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.RMS;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import network.Message;

/**
 * Bắt Pokémon bằng bóng: gửi/nhận gói lệnh -121, vẽ nút ném và hiệu ứng ném.
 * Số bóng, Pokédex, Hộp PC, trao đổi và chợ đều lấy từ gói server gửi về.
 */
public final class BatPokemon {
    private BatPokemon() {}

    /**
     * Command id shared by every packet in both directions; the first byte after it selects the
     * sub-type from the C_ or S_ constants.
     */
    public static final int LENH = -121;
    // gói client → server
    public static final int C_TRANG_THAI = 0, C_NEM = 1, C_POKEDEX = 2, C_XIN_HOP = 3, C_HANH_DONG = 4,
            C_XIN_LOAI = 5, C_TRAO_DOI = 6, C_CHO = 7;
    // gói server → client
    public static final int S_TRANG_THAI = 0, S_KET_QUA = 1, S_POKEDEX = 2, S_DONG_HANH = 3, S_HOP_PC = 4,
            S_LOAI = 5, S_TRAO_DOI = 6, S_CHO = 7;
    // hành động chợ
    public static final int CHO_XIN = 0, CHO_KHUNG = 1, CHO_DANG = 2, CHO_MUA = 3, CHO_HUY = 4;
    // bóng bay / mỗi lần lắc / hiệu ứng kết quả / chờ kết quả tối đa
    static final long BAY_MS = 450L, LAC_MS = 380L, KET_MS = 900L, CHO_TOI_DA_MS = 4000L;

    // ===== trạng thái bóng =====
    public static int batNgay, tranNgay;
    /**
     * Time of the last status request sent by xinTrangThai; doiMap resets it to 0 so the next
     * request is not throttled.
     */
    static long xinLuc;
    /**
     * bongThuTu, bongTen and bongSo are parallel arrays indexed by row; datBong replaces all three
     * together so their lengths stay equal.
     */
    public static int[] bongThuTu = new int[0];   // mã loại bóng
    public static String[] bongTen = new String[0];
    public static int[] bongSo = new int[0];
    /**
     * nem and veNut clamp it into range before indexing the arrays.
     */
    public static int bongChon;                    // chỉ số dòng đang cầm
    /**
     * Incremented on every draw of the target button in veNut; demVeNutHud does the same for the
     * HUD button.
     */
    public static int demVeNut;
    public static boolean nutNgoai;
    public static int demVeNutHud;

    // ===== ngưỡng % HP để ném được; gói "trạng thái" ghi đè =====
    public static int nguongHp = 25;

    // ===== Pokedex: dex → cờ (2 = đã bắt, 4 = shiny) =====
    public static final Hashtable DEX = new Hashtable();
    /**
     * Count of distinct dex entries caught; set from the Pokédex packet and incremented in ketQua
     * when an own throw catches a dex not yet flagged 2.
     */
    public static int soDaBat;
    public static boolean coTrangThai, coDex;

    // ===== các cú ném đang vẽ =====
    static final Vector NEM = new Vector();
    /**
     * Offsets for the five dots drawn on a catch; each value is multiplied by the spread d and
     * divided by 1024, and SAO_Y is subtracted so positive values go up on screen.
     */
    static final int[] SAO_X = { 0, -974, -602, 602, 974 };
    static final int[] SAO_Y = { 1024, 316, -828, -828, 316 };
    // thứ tự ưu tiên loại bóng khi ném
    public static int[] uuTien = { 3, 2, 1 };          // mặc định Ultra → Great → thường
    /**
     * Set on first use so napUuTien reads stored storage only once.
     */
    static boolean daNapUuTien;
    /**
     * The six orderings of ball types 1..3; the saved preference is an index into this table and
     * uuTien is set to one of its rows.
     */
    public static final int[][] THU_TU = { {3, 2, 1}, {1, 2, 3}, {2, 3, 1},
                                           {2, 1, 3}, {3, 1, 2}, {1, 3, 2} };
    /**
     * Short names indexed by ball type 1..3; index 0 is padding.
     */
    public static final String[] TEN_NGAN = { "", "Poké", "Great", "Ultra" };
    /**
     * Screen rectangle {x, y, width, height} of the last HUD button drawn, with the graphics
     * translation added.
     */
    public static final int[] NUT_HUD = new int[4];

    /** Cờ Pokédex của một dex; 0 nếu chưa có. */
    public static int coDex(int conDex) {
        // Keys are Integer dex numbers; values are Integer flags combined bitwise, so a shiny
        // catch stores 6.
        Object o = DEX.get(new Integer(conDex));
        return o == null ? 0 : ((Integer) o).intValue();
    }

    /**
     * Tests only the bit with value 2.
     */
    public static boolean daBat(int conDex) {
        return (coDex(conDex) & 2) != 0;
    }

    /** Xin trạng thái bóng, tối đa 8 giây một lần. */
    public static void xinTrangThai() {
        // A second call within 8000 ms of the last sent request returns without sending.
        long n = System.currentTimeMillis();
        if (n - xinLuc < 8000) return;    // xin là tốn gói, đừng bắn liên tục
        xinLuc = n;
        gui(C_TRANG_THAI, -1, -1);
    }

    /** Xin dữ liệu Pokédex. */
    public static void xinPokedex() {
        gui(C_POKEDEX, -1, -1);
    }

    /**
     * Writes the sub-type byte; a short monster id and a ball-type byte follow only for C_NEM, and
     * a single byte 1 only for C_TRANG_THAI. Other types send the bare byte and ignore id and
     * bong. Send errors are swallowed, so callers get no failure signal.
     */
    static void gui(int loai, int id, int bong) {
        try {
            Message msg = new Message(LENH);
            msg.writer().writeByte(loai);
            if (loai == C_NEM) {
                msg.writer().writeShort(id);
                msg.writer().writeByte(bong);
            } else if (loai == C_TRANG_THAI) {
                msg.writer().writeByte(1);
            }
            GameService.gI().session.sendMessage(msg);
        } catch (Throwable t) { }
    }

    /** Quái có đang nằm trong bóng (chờ kết quả, đang lắc hoặc đã bắt) không. */
    public static boolean anQuai(short idQuai) {
        // Lets drawing code hide a monster while any throw at it is in the in-ball phase decided
        // by dangTrongBong.
        for (int i = 0; i < NEM.size(); i++) {
            Nem ne = (Nem) NEM.elementAt(i);
            if (ne.idQuai == idQuai && dangTrongBong(ne, System.currentTimeMillis())) return true;
        }
        return false;
    }

    /**
     * Returns false during the 450 ms flight and true while the result is pending. It returns
     * false once kq is 3, and true after kq 1 until the Nem is removed. Otherwise it is true only
     * while the shakes last. Example: kq 2 with lac 3 and the result arriving during flight hides
     * the monster for 3 × 380 = 1140 ms after landing.
     */
    static boolean dangTrongBong(Nem ne, long n) {
        if (n - ne.t0 < BAY_MS) return false;
        if (ne.kq < 0) return true;
        if (ne.kq == 3) return false;
        // Shaking starts at landing or at result arrival, whichever is later.
        long tiep = Math.max(ne.tKq, ne.t0 + BAY_MS);
        return n - tiep < ((long) ne.lac) * LAC_MS || ne.kq == 1;
    }

    /**
     * Looks up an actor by id with category byte 1; a null game screen or any other exception
     * yields null.
     */
    static Actor quai(short id) {
        try { return Canvas.gameScr.findActorByID_Cat(id, (byte) 1); }
        catch (Throwable t) { return null; }
    }

    /**
     * Checks the local player first, then other characters; returns null on any exception.
     */
    static Actor nguoi(short id) {
        try {
            if (Canvas.gameScr.mainChar != null
                    && Canvas.gameScr.mainChar.ID == id) return Canvas.gameScr.mainChar;
            return Canvas.gameScr.findCharByID(id);
        } catch (Throwable t) { return null; }
    }

    /**
     * Creates and registers a throw. Start and end points are world coordinates captured now: 20
     * px above the thrower and 6 px above the monster. A missing thrower starts the ball at 0,0,
     * and a missing monster makes the ball land where it started.
     */
    static Nem batDau(short chu, short quai, int bong, boolean cuaToi) {
        Nem n = new Nem();
        n.charId = chu; n.idQuai = quai; n.thuTu = bong; n.t0 = System.currentTimeMillis();
        n.cuaToi = cuaToi;
        Actor a = nguoi(chu), q = quai(quai);
        n.x0 = a != null ? (int) a.x : 0; n.y0 = a != null ? a.y - 20 : 0;
        n.x1 = q != null ? (int) q.x : n.x0; n.y1 = q != null ? q.y - 6 : n.y0;
        // When more than six throws exist, the oldest is dropped before adding, so at most seven
        // are kept.
        if (NEM.size() > 6) NEM.removeElementAt(0);
        NEM.addElement(n);
        AmThanh.phat(12);
        return n;
    }

    /**
     * Loads the saved order index once; an out-of-range or unreadable value leaves the default
     * order.
     */
    static void napUuTien() {
        if (daNapUuTien) return;
        daNapUuTien = true;
        try {
            int i = RMS.loadRMSInt("htbbBongUuTien");
            if (i >= 0 && i < THU_TU.length) uuTien = THU_TU[i];
        } catch (Throwable t) { }
    }

    /**
     * Compares by reference, so uuTien must be one of the THU_TU rows. The initial default array
     * is not one of them and falls through to 0, whose row has the same order {3, 2, 1}.
     */
    public static int chiSoThuTu() {
        napUuTien();
        for (int i = 0; i < THU_TU.length; i++)
            if (THU_TU[i] == uuTien) return i;
        return 0;
    }

    /**
     * Advances to the next ordering, wrapping from 5 to 0, and saves its index; if the save fails,
     * the new order still holds in memory.
     */
    public static void doiThuTu() {
        int next = (chiSoThuTu() + 1) % THU_TU.length;
        uuTien = THU_TU[next];
        try { RMS.saveRMSInt("htbbBongUuTien", next); } catch (Throwable t) { }
    }

    /**
     * Builds a label such as "Ultra > Great > Poké" from the current order.
     */
    public static String tenThuTu() {
        napUuTien();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < uuTien.length; i++) {
            if (i > 0) sb.append(" > ");
            sb.append(TEN_NGAN[uuTien[i]]);
        }
        return sb.toString();
    }

    /** Bóng sẽ dùng: đúng thứ tự đang chọn, miễn là còn viên. */
    public static int bongSeDung() {
        // Returns a row index into the ball arrays, not a ball type. Example: with order {3, 2,
        // 1}, types {1, 3} and counts {4, 0}, type 3 is empty and type 2 is absent, so row 0 (type
        // 1) is returned. -1 means no preferred type has any balls.
        napUuTien();
        for (int i = 0; i < uuTien.length; i++)
            for (int j = 0; j < bongThuTu.length; j++)
                if (bongThuTu[j] == uuTien[i] && bongSo[j] > 0) return j;
        return -1;
    }

    /**
     * Handles the HUD button: checks the focused target, then puts the first stocked ball by
     * priority into bongChon before throwing; a message is shown instead when either check fails.
     */
    public static void bamNut() {
        Actor t = Canvas.gameScr == null ? null : Canvas.gameScr.focusedActor;
        if (!nemDuoc(t)) {
            ThongBao.hien("Chọn một Pokémon hoang dã (dấu Poké Ball) đã yếu (HP ≤ "
                    + nguongHp + "%) để ném bóng.", 2);
            return;
        }
        int b = bongSeDung();
        if (b < 0) {
            ThongBao.hien("Hết bóng. Mua ở Y tá Chansey (Trung tâm Pokémon) "
                    + "hoặc nhận từ nhiệm vụ.", 1);
            return;
        }
        bongChon = b;
        nem((LiveActor) t);
    }

    /**
     * Row to display even when empty: a stocked row first, else the first row whose type appears
     * in the order, else row 0, else -1 for an empty list.
     */
    static int bongHien() {
        int b = bongSeDung();
        if (b >= 0) return b;
        napUuTien();
        for (int i = 0; i < uuTien.length; i++)
            for (int j = 0; j < bongThuTu.length; j++)
                if (bongThuTu[j] == uuTien[i]) return j;
        return bongThuTu.length > 0 ? 0 : -1;
    }

    /**
     * The count shown is 0 whenever no preferred ball is stocked, even if the displayed row holds
     * a count; values over 999 show as "999+".
     */
    public static String nhanNutHud() {
        int b = bongHien();
        if (b < 0) return "Poké Ball ×0";
        int so = bongSeDung() < 0 ? 0 : bongSo[b];
        return bongTen[b] + " ×" + (so > 999 ? "999+" : String.valueOf(so));
    }

    /**
     * Icon id from the displayed row's type and name, or 0 with no rows.
     */
    public static int iconNutHud() {
        int b = bongHien();
        return b < 0 ? 0 : BieuTuong.bong(bongThuTu[b], bongTen[b]);
    }

    /** Nút ném bóng trên HUD; xám khi hết bóng. */
    public static void veNutHud(Graphics g, int cx, int cy, int r, int nhanY) {
        // The gold ring blinks on alternate 400 ms periods and only while a ball is available.
        boolean het = bongSeDung() < 0, dap = !het && System.currentTimeMillis() / 400L % 2 == 0;
        int du = r * 2 + 4;
        if (dap) { g.setColor(0xf2c54e); g.fillArc(cx - r - 2, cy - r - 2, du, du, 0, 360); }
        int icon = iconNutHud();
        // When iconGiua returns false, a drawn ball graphic is used instead; the grey colors mark
        // the empty state.
        if (!KhungNro.iconGiua(g, icon, cx, cy, Math.max(1, (r * 2) / 16),
                het ? 0xfffffffe : 0xffffffff))
            BieuTuong.ve(g, 0, cx - r, cy - r, r * 2,
                    het ? 0x8a8a92 : 0xe03c30, 0xffffff);
        if (GhiChu.bat) GhiChu.bieu(g, "nut-bong-" + icon + (het ? "-xam" : ""),
                cx - r, cy - r, r * 2, r * 2);
        ChuDe.chuVienGiua(g, nhanNutHud(), cx, nhanY, ChuDe.cao(5),
                5, het ? 0xc4c4ca : 0xffffff, 0x1b0e06, 2);
        // Records the hit rectangle in screen coordinates by adding the current translation.
        NUT_HUD[0] = cx - r + g.getTranslateX(); NUT_HUD[1] = cy - r + g.getTranslateY();
        NUT_HUD[2] = r * 2; NUT_HUD[3] = r * 2;
        demVeNutHud++;
    }

    /**
     * NÉM: bóng bay theo parabol tới quái. CHƯA biết trúng — kết quả đến sau
     * bằng gói kết quả của server.
     */
    public static void nem(LiveActor muc) {
        if (muc == null || bongThuTu.length == 0) return;
        // Clamps the held row into range; if that row has no stock, the throw is refused with a
        // message.
        int so = Math.max(0, Math.min(bongThuTu.length - 1, bongChon));
        if (bongSo[so] <= 0) {
            ThongBao.hien("Hết " + bongTen[so] + ". Mua ở Y tá Chansey (Trung tâm Pokémon).", 1);
            return;
        }
        // Only one own throw may await a result at a time. A pending one older than 4000 ms no
        // longer blocks, which matches the age at which veHieuUng discards it.
        for (int i = 0; i < NEM.size(); i++) {
            Nem ne = (Nem) NEM.elementAt(i);
            if (ne.cuaToi && ne.kq < 0 && System.currentTimeMillis() - ne.t0 < CHO_TOI_DA_MS)
                return;   // còn cú ném của mình đang chờ kết quả
        }
        // The throw is drawn before sending. Ball counts are not reduced here: bongSo only changes
        // when a status packet reaches datBong.
        batDau(Canvas.gameScr.mainChar.ID, muc.ID,
                bongThuTu[so], true);
        gui(C_NEM, muc.ID, bongThuTu[so]);
    }

    // ========================= gói tin =========================

    public static boolean nhan(Message msg) {
        // Returns true for every -121 message, even when parsing fails partway, so callers treat
        // it as consumed; other commands return false untouched.
        if (msg.command != LENH) return false;
        try {
            DataInputStream d = msg.reader();
            switch (d.readByte()) {
                // Reads the threshold, then for each row its type, name, count and a skipped
                // short, then batNgay, tranNgay, soCon and sucChua. The field order must match the
                // sender exactly, because the stream has no framing.
                case S_TRANG_THAI: {
                    nguongHp = d.readUnsignedByte();
                    int n = d.readUnsignedByte();
                    int[] th = new int[n]; String[] tn = new String[n]; int[] so = new int[n];
                    for (int i = 0; i < n; i++) {
                        th[i] = d.readUnsignedByte(); tn[i] = d.readUTF();
                        so[i] = d.readShort();
                        d.readShort();
                    }
                    batNgay = d.readShort(); tranNgay = d.readShort();
                    soCon = d.readShort(); sucChua = d.readShort();
                    datBong(th, tn, so);
                    coTrangThai = true;
                    break;
                }
                // A trailing short and string are read and discarded to consume the rest of the
                // packet.
                case S_KET_QUA: {
                    short chu = d.readShort(), quai = d.readShort();
                    int bong = d.readUnsignedByte(), kq = d.readUnsignedByte();
                    int lac = d.readUnsignedByte(); short dex = d.readShort();
                    boolean lo = d.readByte() != 0; d.readShort(); d.readUTF();
                    ketQua(chu, quai, bong, kq, lac, dex, lo);
                    break;
                }
                // Replaces the whole Pokédex: entries from earlier packets are cleared before
                // refilling.
                case S_POKEDEX: {
                    int n = d.readShort();
                    DEX.clear();
                    for (int i = 0; i < n; i++) {
                        short id = d.readShort(); int he = d.readUnsignedByte();
                        DEX.put(new Integer(id), new Integer(he));
                    }
                    soDaBat = d.readShort(); coDex = true;
                    break;
                }
                // Sets the companion shown beside a character; ignored when the id does not
                // resolve to a Char.
                case S_DONG_HANH: {
                    short chu = d.readShort(), dex = d.readShort();
                    boolean lo = d.readByte() != 0;
                    Actor a = nguoi(chu);
                    if (a instanceof Char) {
                        ((Char) a).pokeBanDex = dex; ((Char) a).pokeBanShiny = lo;
                    }
                    break;
                }

                // The remaining sub-types go to their own readers; an unknown sub-type byte is
                // ignored.
                case S_HOP_PC: docHop(d); break;
                case S_LOAI: docLoai(d); break;
                case S_TRAO_DOI: docTraoDoi(d); break;
                case S_CHO: docCho(d); break;
            }
        } catch (Throwable t) { }
        return true;
    }

    /** Tên độ hiếm, kẹp trong khoảng 0..3. */
    public static String tenDoHiem(int ac) {
        return TEN_DO_HIEM[Math.max(0, Math.min(3, ac))];
    }

    // ========================= HỘP PC =========================

    // hành động gửi server
    public static final int H_THEO = 0, H_LUYEN = 1, H_TIEN_HOA = 2, H_THA = 3, H_CHUYEN = 4;
    /**
     * Trade action codes written by traoDoi; only T_MOI, T_TRA_LOI and T_DAT carry parameters.
     */
    public static final int T_MOI = 0, T_TRA_LOI = 1, T_DAT = 2, T_KHOA = 3, T_XAC_NHAN = 4,
            T_HUY = 5, T_XIN = 6;

    /**
     * Six stat labels, the same count as Con.iv and Loai.goc.
     */
    static final String[] TEN_CHI_SO = { "HP", "Tấn công", "Phòng thủ", "Tấn công ĐB",
                                         "Phòng thủ ĐB", "Tốc độ" };
    /**
     * Indexed by rarity 0..3; tenDoHiem clamps out-of-range values, e.g. 7 gives "Rất hiếm".
     */
    public static final String[] TEN_DO_HIEM = { "Thường", "Ít gặp", "Hiếm", "Rất hiếm" };

    /**
     * Written by both the status packet and datHop, so whichever arrived last wins.
     */
    public static int soCon, sucChua;                 // từ gói "trạng thái" / gói HỘP
    /**
     * Replaced as a whole by datHop rather than edited in place, so a reference held elsewhere
     * keeps the old list.
     */
    public static Vector HOP = new Vector();
    public static int hopSoCon, hopSucChua, hopTheo, hopGiu;
    /**
     * True once any box packet has been applied.
     */
    public static boolean coHop;

    /**
     * Reads the header and then n entries, each in a fixed field order with exactly six IV bytes.
     */
    static void docHop(DataInputStream d) throws IOException {
        int so = d.readShort(), chua = d.readShort();
        int theo = d.readInt();
        int giu = d.readShort(), n = d.readShort();
        Vector v = new Vector();
        for (int i = 0; i < n; i++) {
            Con c = new Con();
            c.id = d.readInt();
            c.dex = d.readShort(); c.cap = d.readUnsignedByte();
            c.shiny = d.readByte() != 0;
            c.sao = d.readUnsignedByte(); c.ivPt = d.readUnsignedByte();
            c.sucManh = d.readShort(); c.tinhCach = d.readUnsignedByte();
            c.doHiem = d.readUnsignedByte();
            c.keo = d.readShort(); c.keoLuyen = d.readShort();
            c.dexSau = d.readShort(); c.capTienHoa = d.readUnsignedByte();
            c.keoTienHoa = d.readShort();
            c.co = d.readUnsignedByte();
            for (int j = 0; j < 6; j++) c.iv[j] = d.readUnsignedByte();
            c.ten = d.readUTF(); c.chuTinhCach = d.readUTF();
            c.tenKeo = d.readUTF(); c.chuChuyen = d.readUTF();
            v.addElement(c);
        }
        datHop(so, chua, theo, giu, v);
        // Opens the box screen only when the game screen is current and no dialog is showing;
        // otherwise only the data is updated.
        if (Canvas.currentScreen == Canvas.gameScr && Canvas.currentDialog == null) ManHopPc.mo(false);
    }

    /**
     * The parameters shadow the fields, hence the qualified assignments; the count and capacity
     * are also copied into soCon and sucChua.
     */
    public static void datHop(int hopSoCon, int hopSucChua, int hopTheo, int hopGiu, Vector v) {
        HOP = v;
        BatPokemon.hopSoCon = hopSoCon; BatPokemon.hopSucChua = hopSucChua;
        BatPokemon.hopTheo = hopTheo; BatPokemon.hopGiu = hopGiu;
        soCon = hopSoCon; sucChua = hopSucChua;
        coHop = true;
    }

    /** Con trong Hộp PC theo ID (null nếu không có). */
    public static Con conHop(int id) {
        // Linear search that returns the first entry with the id.
        for (int i = 0; i < HOP.size(); i++) {
            Con c = (Con) HOP.elementAt(i);
            if (c.id == id) return c;
        }
        return null;
    }

    /**
     * The reply comes back as S_HOP_PC.
     */
    public static void xinHop() { gui(C_XIN_HOP, -1, -1); }

    /** Gửi một hành động trên một con trong Hộp PC. */
    public static void hanhDong(int hanhDong, int conId) {
        // Payload is the sub-type, an action byte from the H_ constants, then the int box id.
        try {
            Message m = new Message(LENH);
            m.writer().writeByte(C_HANH_DONG);
            m.writer().writeByte(hanhDong);
            m.writer().writeInt(conId);
            GameService.gI().session.sendMessage(m);
        } catch (Throwable t) { }
    }

    // --------- Pokédex ---------

    public static final Hashtable LOAI = new Hashtable();   // dex → Loai

    /** Loài đã nhận; null nếu chưa có. */
    public static Loai loai(int conDex) { return (Loai) LOAI.get(new Integer(conDex)); }

    /**
     * The reply arrives as S_LOAI and is cached in LOAI under its dex.
     */
    public static void xinLoai(int conDex) {
        try {
            Message m = new Message(LENH);
            m.writer().writeByte(C_XIN_LOAI);
            m.writer().writeShort(conDex);
            GameService.gI().session.sendMessage(m);
        } catch (Throwable t) { }
    }

    /**
     * Parses one species and stores it under its dex, replacing any earlier entry.
     */
    static void docLoai(DataInputStream d) throws IOException {
        Loai l = new Loai();
        l.dex = d.readShort();
        l.ten = d.readUTF();
        l.coDong = d.readByte() != 0;
        l.doHiem = d.readUnsignedByte(); l.tenDoHiem = d.readUTF();
        l.tiLe = d.readShort();
        l.truoc = d.readShort(); l.sau = d.readShort();
        l.capTienHoa = d.readUnsignedByte();
        l.tienHoaKhiDoi = d.readByte() != 0;
        l.tenTruoc = d.readUTF(); l.tenSau = d.readUTF();
        l.soBat = d.readShort(); l.soHa = d.readShort();
        int n = d.readUnsignedByte(); l.noiSong = new String[n];
        for (int i = 0; i < n; i++) l.noiSong[i] = d.readUTF();
        // chỉ số gốc chỉ có khi server gửi đủ 6
        if (d.readUnsignedByte() == 6) {
            // When the count byte is not 6, no stat bytes are read and goc stays null, so readers
            // must handle null.
            l.goc = new int[6];
            for (int i = 0; i < 6; i++) l.goc[i] = d.readUnsignedByte();
        }
        // phần đuôi tuỳ chọn: mô tả rồi cờ shiny
        if (d.available() >= 2) {
            // At least 2 bytes are needed because readUTF starts with a two-byte length. A shiny
            // byte follows only if any byte remains: value 1 sets coShiny and value 2 sets
            // batShiny.
            l.moTa = d.readUTF();
            if (d.available() >= 1) {
                int bit = d.readUnsignedByte();
                l.coShiny = (bit & 1) != 0; l.batShiny = (bit & 2) != 0;
            }
        }
        LOAI.put(new Integer(l.dex), l);
    }

    // --------- Trao đổi ---------

    public static String tdDoiTen = "";
    /**
     * Taken as-is from the trade state packet, one for each side.
     */
    public static int tdBuocToi, tdBuocDoi;
    /**
     * Own offer, partner's offer, and the list received at completion; each is replaced by a fresh
     * docDs list.
     */
    public static Vector tdToi = new Vector(), tdDoi = new Vector(), tdNhan = new Vector();
    /**
     * Note text from the state packet and completion text from the done packet.
     */
    public static String tdGhiChu = "", tdXong = "";
    // 0 tắt, 2 đang trao đổi, 3 xong
    public static int tdTrangThai;

    /**
     * Payload by action: T_MOI writes thamSo[0] as a short player id, and T_TRA_LOI writes it as a
     * byte (1 accepts, 0 refuses). T_DAT writes a count byte, then every element as an int box id.
     * Other actions send only the action byte.
     */
    public static void traoDoi(int hanhDong, int[] thamSo) {
        try {
            Message m = new Message(LENH);
            m.writer().writeByte(C_TRAO_DOI);
            m.writer().writeByte(hanhDong);
            if (hanhDong == T_MOI) m.writer().writeShort(thamSo[0]);
            else if (hanhDong == T_TRA_LOI) m.writer().writeByte(thamSo[0]);           // 0 từ chối
            else if (hanhDong == T_DAT) {
                m.writer().writeByte(thamSo.length);
                for (int i = 0; i < thamSo.length; i++) m.writer().writeInt(thamSo[i]);
            }
            GameService.gI().session.sendMessage(m);
        } catch (Throwable t) { }
    }

    /**
     * The short id is widened into the int array and written back as a short.
     */
    public static void moiTraoDoi(short idNguoi) { traoDoi(T_MOI, new int[] { idNguoi }); }

    /**
     * Reads the shorter entry format used for trade lists. It has no nature, candy or evolution
     * fields, and its single flag byte maps to bit value 8 so tienHoaKhiDoi works on it.
     */
    static Vector docDs(DataInputStream d) throws IOException {
        int n = d.readUnsignedByte();
        Vector v = new Vector();
        for (int i = 0; i < n; i++) {
            Con c = new Con();
            c.id = d.readInt();
            c.dex = d.readShort(); c.cap = d.readUnsignedByte();
            c.shiny = d.readByte() != 0;
            c.sao = d.readUnsignedByte(); c.ivPt = d.readUnsignedByte();
            c.sucManh = d.readShort(); c.doHiem = d.readUnsignedByte();
            c.co = d.readByte() != 0 ? 8 : 0;   // cờ tiến hoá khi đổi
            c.ten = d.readUTF();
            v.addElement(c);
        }
        return v;
    }

    /**
     * Sub-type 0 ends the trade, 1 is an invitation, 2 is a full state update and 3 is completion;
     * other values are read and ignored.
     */
    static void docTraoDoi(DataInputStream d) throws IOException {
        int loai = d.readUnsignedByte();
        // Ending resets the state, closes the trade screen if it is current and cancels box
        // selection; an empty reason shows no message.
        if (loai == 0) {
            String ly = d.readUTF();
            tdTrangThai = 0;
            if (ManTraoDoiPokemon.me != null && Canvas.currentScreen == ManTraoDoiPokemon.me)
                ManTraoDoiPokemon.me.dongMan();
            if (ManHopPc.me != null && ManHopPc.me.chonDoi)
                ManHopPc.me.chonDoi = false;
            if (ly.length() > 0) ThongBao.hien(ly, 1);
            return;
        }
        if (loai == 1) {
            // A short id and a trailing byte are skipped; only the name is used in the prompt,
            // whose buttons answer 1 or 0.
            d.readShort(); String ten = d.readUTF(); d.readUnsignedByte();
            HopXacNhan.hoi("Trao đổi Pokémon", ten + " muốn trao đổi Pokémon với bạn. "
                    + "Hai bên chọn Pokémon trong Hộp PC, khoá rồi xác nhận.",
                    "Đồng ý", new IAction() { public void perform() { traoDoi(T_TRA_LOI, new int[] { 1 }); } },
                    new IAction() { public void perform() { traoDoi(T_TRA_LOI, new int[] { 0 }); } });
            return;
        }
        // Replaces both offer lists and the fee, then opens the trade screen.
        if (loai == 2) {
            tdDoiTen = d.readUTF();
            tdBuocToi = d.readUnsignedByte(); tdBuocDoi = d.readUnsignedByte();
            tdToi = docDs(d);
            tdDoi = docDs(d);
            tdPhi = d.readInt();
            tdGhiChu = d.readUTF();
            tdTrangThai = 2;
            ManTraoDoiPokemon.mo();
            return;
        }
        if (loai == 3) {
            tdXong = d.readUTF();
            tdNhan = docDs(d);
            tdTrangThai = 3;
            ManTraoDoiPokemon.mo();
        }
    }

    /**
     * Trade fee from the last state packet.
     */
    public static int tdPhi;

    /**
     * Always returns true.
     */
    public static boolean coTraoDoi() { return true; }

    // --------- Bóng ---------

    /** Cập nhật danh sách bóng; giữ dòng đang chọn nếu loại đó vẫn còn. */
    static void datBong(int[] th, String[] tn, int[] so) {
        // Remembers the held ball type, not the row, because rows may move. Example: types {1, 2,
        // 3} holding row 2 (type 3), then new types {1, 3} with counts {5, 0}. Type 3 is found at
        // row 1, but it is empty, so row 0 is chosen.
        int cu = bongChon < bongThuTu.length ? bongThuTu[bongChon] : -1;
        bongThuTu = th; bongTen = tn; bongSo = so;
        bongChon = 0;
        for (int i = 0; i < th.length; i++) if (th[i] == cu) bongChon = i;
        if (bongChon < so.length && so[bongChon] <= 0) {   // dòng đang chọn đã hết → chuyển
            for (int i = 0; i < so.length; i++)
                if (so[i] > 0) { bongChon = i; break; }
        }
    }

    /**
     * Matches the newest pending throw from this thrower at this monster, searching from the end.
     * A result with no matching throw, as for another player's throw, gets a new Nem. A break (kq
     * 3) with no match is dropped.
     */
    static void ketQua(short chu, short quai, int bong, int kq, int lac, int dex, boolean lo) {
        Nem ne = null;
        for (int i = NEM.size() - 1; i >= 0; i--) {
            Nem x = (Nem) NEM.elementAt(i);
            if (x.charId == chu && x.idQuai == quai && x.kq < 0) { ne = x; break; }
        }
        if (ne == null) {
            if (kq == 3) return;
            ne = batDau(chu, quai, bong,
                    Canvas.gameScr != null && Canvas.gameScr.mainChar != null
                    && Canvas.gameScr.mainChar.ID == chu);
        }
        // A break shows no shakes.
        ne.kq = kq; ne.lac = kq == 3 ? 0 : lac;
        ne.dex = dex; ne.shiny = lo; ne.tKq = System.currentTimeMillis();
        if (kq == 1 && dex > 0) {
            // bắt được: ghi cờ vào Pokédex cục bộ (chỉ cú ném của mình)
            Integer k = new Integer(dex);
            Object cu = DEX.get(k);
            // Keeps the existing bits, adds 2, and adds 4 when shiny: an old flag of 0 with a
            // shiny catch becomes 6.
            int he = (cu == null ? 0 : ((Integer) cu).intValue())
                    | 2 | (lo ? 4 : 0);
            // soDaBat counts a dex only when bit value 2 was not already set.
            if (cu == null || (((Integer) cu).intValue() & 2) == 0) {
                if (ne.cuaToi) soDaBat++;
            }
            if (ne.cuaToi) DEX.put(k, new Integer(he));
        }
    }

    // ========================= vẽ =========================

    public static boolean nemDuoc(Actor t) {
        // Rejects non-monsters, zero or out-of-range HP, boss ids, non-Pokémon types, and a bacBat
        // of 0 or less. The last test is done in long arithmetic: hp 240 of 1000 with threshold 25
        // gives 24000 ≤ 25000, so throwing is allowed.
        if (!(t instanceof Monster) || t.catagory != Actor.CAT_MONSTER) return false;
        Monster m = (Monster) t;
        if (m.hp <= 0 || m.maxhp <= 0 || m.maxhp >= 10000000
                || m.idBoss != -1 || !MonsterTemplate.laPokemon(m.monster_type)
                || HePoke.laBoss(m.monster_type)) return false;   // boss không bắt được
        if (NhanQuai.bacBat(m) <= 0) return false;
        return m.hp * 100L <= ((long) m.maxhp) * nguongHp;
    }

    /** Vẽ nút ném bóng khi quái đang chọn bắt được. */
    public static void veNut(Graphics g, Actor t, int x, int y, int w) {
        if (!nemDuoc(t)) return;
        // Until the first status packet arrives, the button is not drawn and a throttled status
        // request is made instead.
        if (!coTrangThai) { xinTrangThai(); return; }
        if (bongThuTu.length == 0) return;
        final LiveActor muc = (LiveActor) t;
        int b = bongSeDung();
        // With nothing stocked, the clamped held row is shown as empty.
        if (b < 0) b = Math.max(0, Math.min(bongThuTu.length - 1, bongChon));
        bongChon = b;
        final boolean con = bongSo[b] > 0;
        // Height is at least Bang.co(26), raised to VungCham.MIN capped at 40 when that is set; bk
        // is half the height and pb is a ball radius 3 px smaller.
        int cao = Math.max(Bang.co(26), VungCham.MIN > 0 ? Math.min(VungCham.MIN, 40) : 0), bk = cao / 2;
        int pb = bk - 3;
        String nhan = con ? "Ném " + bongTen[b] + " ×" + bongSo[b] : "Hết " + bongTen[b];
        int chu = ChuDe.rong(nhan, 1);
        // Width fits the label, ball and padding, capped at w; the button is right-aligned within
        // x..x+w.
        int bw = Math.min(w, chu + pb * 2 + 22);
        int bx = x + w - bw, by = y + 3;
        // grab selects the darker face color below.
        boolean grab = Bang.dangAn(g, bx, by, bw, cao);
        GiaoDien.khoi(g, bx, y + 4, bw, cao, bk, 0x1b0e06);
        // còn bóng: viền vàng nhấp nháy
        if (con && System.currentTimeMillis() / 400L % 2 == 0)
            GiaoDien.khoi(g, bx - 2, y + 1, bw + 4, cao + 4, bk + 2, 0xf2c54e);
        GiaoDien.khoiDoc(g, bx, by, bw, cao, bk,
                con ? (grab ? 0x8e1a0e : 0xf7735f) : 0xcdd5dc,
                con ? 0xc83220 : 0xc3ccd4);
        int nx = bx + 6 + pb;
        int icon = iconNutHud();
        if (!KhungNro.iconGiua(g, icon, nx, by + bk,
                Math.max(1, (pb * 2) / 16), con ? 0xffffffff : 0xfffffffe))
            GiaoDien.pokeBall(g, nx, by + bk, pb, (int) (System.currentTimeMillis() / 6L % 40) - 20);
        ChuDe.chuGiua(g, nhan, bx + pb * 2 + 12, by, cao, 1, 0xffffff, 0);
        // Registers the tap area; the action captures muc, so the throw targets the monster that
        // was focused when the button was drawn.
        VungCham.them(g, bx, by, bw, cao, new IAction() {
            public void perform() { nem(muc); }
        }, "nem-bong");
        // Stores this button's screen rectangle, as NUT_HUD does for the HUD button.
        NUT[0] = bx + g.getTranslateX(); NUT[1] = by + g.getTranslateY();
        NUT[2] = bw; NUT[3] = cao; demVeNut++;
    }

    public static final int[] NUT = new int[4];

    /** Vẽ bóng bay, lắc và kết quả của các cú ném. */
    public static void veHieuUng(Graphics g) {
        // Walks NEM backwards so removeElementAt(i) does not skip an entry. The ball radius r
        // scales with zoom and is at least 4; zoom 1024 gives 5.
        if (NEM.size() == 0) return;
        NhanTheGioi.tinhTiLe();
        long n = System.currentTimeMillis();
        int z = NhanTheGioi.z();
        int r = Math.max(4, z * 5 / 1024);
        for (int i = NEM.size() - 1; i >= 0; i--) {
            Nem ne = (Nem) NEM.elementAt(i);
            long t = n - ne.t0;
            Actor q = quai(ne.idQuai);
            // While the ball flies, the end point follows the monster so the ball lands on it even
            // if it moves.
            if (q != null && t < BAY_MS) { ne.x1 = (int) q.x; ne.y1 = q.y - 6; }
            // bóng vỡ, hoặc chờ kết quả quá lâu
            if (ne.kq == 3 || (ne.kq < 0 && t > CHO_TOI_DA_MS)) { NEM.removeElementAt(i); continue; }
            int sx = NhanTheGioi.sx(ne.x0), sy = NhanTheGioi.sy(ne.y0);
            int ex = NhanTheGioi.sx(ne.x1), ey = NhanTheGioi.sy(ne.y1);
            if (t < BAY_MS) {
                // đang bay theo parabol
                int p = (int) (t * 1024L / BAY_MS);
                GiaoDien.pokeBall(g, sx + (ex - sx) * p / 1024,
                        sy + (ey - sy) * p / 1024
                        - (int) (z * 120L / 1024L * p / 1024L * (1024 - p) / 1024L), r,
                        (int) (t / 2L % 360L));
                continue;
            }
            // Time since shaking began, measured from landing or result arrival, whichever is
            // later; 0 while pending.
            long sau = ne.kq < 0 ? 0L : n - Math.max(ne.tKq, ne.t0 + BAY_MS);
            int nghieng;
            if (ne.kq < 0) {
                // While the result is pending, the ball alternates between tilts of -3 and +3
                // every 90 ms.
                nghieng = (int) (n / 90L % 2L * 6L - 3L);
            } else if (sau >= ne.lac * LAC_MS) {
                // k is the time after the last shake; each outcome shows for KET_MS (900 ms), then
                // the entry is removed.
                long k = sau - ne.lac * LAC_MS;
                if (k > KET_MS) { NEM.removeElementAt(i); continue; }
                if (ne.kq == 1) {
                    // bắt được: sao toả ra quanh bóng
                    GiaoDien.pokeBall(g, ex, ey, r + 1, 0);
                    // The dot spread starts at 2r and grows by r every 300 ms.
                    int d = (int) (r * 2 + r * k / 300L);
                    g.setColor(0xf2c54e);
                    for (int s = 0; s < 5; s++)
                        g.fillArc(SAO_X[s] * d / 1024 + ex - 2, ey - SAO_Y[s] * d / 1024 - 2, 5, 5, 0, 360);
                    // The sound plays only within the first 40 ms of the outcome and only for own
                    // throws.
                    if (k < 40L && ne.cuaToi) AmThanh.phat(17);
                    continue;
                }
                // thoát: bóng tách đôi
                int m = (int) (r * k * 3L / KET_MS);
                g.setColor(0xc83220);
                int bx = ex - r, by = ey - r, nua = m / 2, du = r * 2;
                g.fillArc(bx - m, by - nua, du, du, 0, 180);
                g.setColor(0xffffff);
                g.fillArc(bx + m, by + nua, du, du, 180, 180);
                if (k < 40L && ne.cuaToi) AmThanh.phat(9);
                // kq 2 also draws a growing grey circle over the split ball.
                if (ne.kq == 2) {
                    g.setColor(0xd8dee6);
                    int rr = r + m;
                    g.fillArc(ex - rr, ey - rr - m, rr * 2, rr * 2, 0, 360);
                }
                continue;
            } else {
                // Each 380 ms shake tilts from -12 up to 12 at pha 189, then back down; pha 190
                // gives 13.
                long pha = sau % LAC_MS;
                nghieng = (int) (pha < 190L ? pha * 50L / LAC_MS : (LAC_MS - pha) * 50L / LAC_MS) - 12;
            }
            GiaoDien.pokeBall(g, ex, ey, r, nghieng);
        }
    }

    /** Vẽ Pokémon đồng hành đi theo nhân vật. */
    public static void veBanDongHanh(Graphics g, Char c, int nhip) {
        // Skips drawing when there is no companion dex, petCanh is set, state is 3, or no sprite
        // exists for the dex and shiny flag.
        if (c == null || c.pokeBanDex <= 0 || c.petCanh != null || c.state == 3
                || !PokeBody.coSprite(c.pokeBanDex, c.pokeBanShiny)) return;
        // Horizontal offset is 26 to the right for dir 2, 26 to the left for dir 3, and 0 for any
        // other dir. Vertical offset is 18 for dir 1, -14 for dir 0 and -4 otherwise.
        int dx = c.dir == 2 || c.dir == 3 ? 26 : 22;
        if (c.dir == 3) dx = -dx;
        else if (c.dir != 2) dx = 0;
        int dy = c.dir == 1 ? 18 : c.dir == 0 ? -14 : -4;
        int tx = c.x + dx, ty = c.y + dy;
        // Snaps to the target when banX is -32768 or when either axis is more than 200 px away.
        if (c.banX == -32768 || Math.abs(c.banX - tx) > 200 || Math.abs(c.banY - ty) > 200) {
            c.banX = (short) tx;
            c.banY = (short) ty;
        }
        short cuX = c.banX, cuY = c.banY;
        // Moves a quarter of the remaining gap per call, truncating toward zero: a 40 px gap moves
        // 10 px.
        c.banX += (tx - c.banX) / 4;
        c.banY += (ty - c.banY) / 4;
        // The walking frame is used while this step moved more than 1 px in total.
        int dangDi = Math.abs(cuX - c.banX) + Math.abs(cuY - c.banY) > 1 ? 1 : 0;
        g.drawImage(Res.imgShadowPet != null ? Res.imgShadowPet : Res.imgShadow, c.banX, c.banY, 3);
        PokeBody.paint(g, c.pokeBanDex, c.pokeBanShiny, c.banX, c.banY, c.dir, dangDi, nhip, 60);
        if (c.ngoaiHinh != null && c.ngoaiHinh.theBan > 0 && (NgoaiHinhVe.hien || c == Canvas.gameScr.mainChar))
            TrangPhucVe.veThe(g, c.ngoaiHinh.theBan, c.pokeBanDex, c.pokeBanShiny, c.banX, c.banY, c.dir, dangDi,
                    nhip, 60);
    }

    /**
     * Clears all throws and resets the request timer so the next xinTrangThai sends at once.
     */
    public static void doiMap() {
        NEM.removeAllElements();
        xinLuc = 0L;
    }

    // ================= CHỢ POKÉMON =================

    public static Vector CHO = new Vector();
    /**
     * Defaults, overwritten by each listing packet.
     */
    public static int choToiDa = 3, choThue = 8, choMuaToiDa = 5;
    /**
     * Values from the last listing packet, including the tab it was for.
     */
    public static int choSoDang, choMuaHomNay, choTab;
    public static boolean coCho;

    /**
     * Set once a posting-form packet (market sub-type 1) has filled the khung fields.
     */
    public static boolean coKhung;
    public static int khungId, khungDex, khungCap, khungSao, khungSan, khungTran, khungPhi, khungThue;
    public static boolean khungShiny;
    public static String khungTen = "", khungLyDo = "";

    /**
     * Payload by action: CHO_XIN sends the tab as a byte and CHO_KHUNG sends a box id as an int.
     * CHO_DANG sends a box id and a price as ints. Every other action, such as CHO_MUA and
     * CHO_HUY, sends the full long listing id.
     */
    public static void cho(int hanhDong, long thamSo, int gia) {
        try {
            Message m = new Message(LENH);
            m.writer().writeByte(C_CHO);
            m.writer().writeByte(hanhDong);
            if (hanhDong == CHO_XIN) m.writer().writeByte((int) thamSo);
            else if (hanhDong == CHO_KHUNG) m.writer().writeInt((int) thamSo);
            else if (hanhDong == CHO_DANG) {
                m.writer().writeInt((int) thamSo);
                m.writer().writeInt(gia);
            } else m.writer().writeLong(thamSo);
            GameService.gI().session.sendMessage(m);
        } catch (Throwable t) { }
    }

    /**
     * Sub-type 0 replaces the listing and limits, 1 fills the posting form, and 2 reports an
     * action result. The result text is read and discarded, and only a success notifies the open
     * market screen.
     */
    static void docCho(DataInputStream d) throws IOException {
        int loai = d.readUnsignedByte();
        if (loai == 0) {
            int tab = d.readUnsignedByte();
            int n = d.readShort();
            Vector v = new Vector();
            // Each listing's Con gets only the summary fields; the rest keep their defaults.
            for (int i = 0; i < n; i++) {
                TinCho tin = new TinCho();
                tin.id = d.readLong();
                tin.con.dex = d.readShort(); tin.con.cap = d.readUnsignedByte();
                tin.con.shiny = d.readByte() != 0;
                tin.con.sao = d.readUnsignedByte(); tin.con.ivPt = d.readUnsignedByte();
                tin.con.sucManh = d.readShort(); tin.con.doHiem = d.readUnsignedByte();
                tin.gia = d.readInt();
                tin.tenBan = d.readUTF();
                tin.phutCon = d.readShort();
                tin.cuaToi = d.readByte() != 0;
                tin.con.ten = d.readUTF();
                v.addElement(tin);
            }
            choSoDang = d.readUnsignedByte(); choToiDa = d.readUnsignedByte();
            choThue = d.readUnsignedByte(); choMuaHomNay = d.readUnsignedByte();
            choMuaToiDa = d.readUnsignedByte();
            CHO = v; choTab = tab; coCho = true;
            ManChoPokemon.moNeuChua(tab);
            return;
        }
        if (loai == 1) {
            khungId = d.readInt(); khungTen = d.readUTF();
            khungDex = d.readShort(); khungCap = d.readUnsignedByte();
            khungShiny = d.readByte() != 0;
            khungSao = d.readUnsignedByte();
            khungSan = d.readInt(); khungTran = d.readInt();
            khungPhi = d.readUnsignedByte(); khungThue = d.readUnsignedByte();
            khungLyDo = d.readUTF();
            coKhung = true;
            ManChoPokemon.moDang();
            return;
        }
        if (loai == 2) {
            boolean thanhCong = d.readByte() != 0;
            d.readUTF();
            if (thanhCong && ManChoPokemon.me != null) ManChoPokemon.me.sauKetQua();
        }
    }

    // ================= kiểu dữ liệu =================

    static final class Nem {
        /**
         * cuaToi is set when the thrower is the local player; only own throws block new throws,
         * play outcome sounds and update the Pokédex.
         */
        short charId;
        boolean cuaToi;
        int dex;
        /**
         * Monster id matched by ketQua and anQuai.
         */
        short idQuai;
        /**
         * Shake count from the result; 0 for a break.
         */
        int lac;
        boolean shiny;
        /**
         * t0 is when the throw started and tKq when the result arrived; all animation phases are
         * computed from these.
         */
        long t0;
        long tKq;
        /**
         * Ball type thrown.
         */
        int thuTu;
        /**
         * x0,y0 is the start and x1,y1 the end, in world coordinates; screen positions are worked
         * out each frame.
         */
        int x0;
        int x1;
        int y0;
        int y1;
        /**
         * Any other non-negative value is drawn as an escape, and 2 gets an extra grey circle.
         */
        int kq = -1;   // -1 chưa có kết quả, 1 bắt được, 3 vỡ bóng
    }

    /**
     * Entry used for the PC box, trade lists and market listings; co holds bit flags with values
     * 1, 2, 4, 8 and 0x10, read by the methods below.
     */
    public static final class Con {
        public int cap;
        public int capTienHoa;
        public int co;
        public int dex;
        public int dexSau;
        public int doHiem;
        public int id;
        public int ivPt;
        public int keo;
        public int keoLuyen;
        public int keoTienHoa;
        public int sao;
        public boolean shiny;
        public int sucManh;
        public int tinhCach;
        /**
         * Filled only by the box reader.
         */
        public int[] iv = new int[6];
        public String ten = "";
        public String chuTinhCach = "";
        public String tenKeo = "";
        public String chuChuyen = "";

        public boolean trungLoai() { return (co & 1) != 0; }

        public boolean khoaDoi() { return (co & 2) != 0; }

        public boolean nhanQuaDoi() { return (co & 4) != 0; }

        public boolean tienHoaKhiDoi() { return (co & 8) != 0; }

        public boolean dangTheo() { return (co & 0x10) != 0; }
    }

    /**
     * Species data from S_LOAI; goc stays null unless six base stats were sent, and moTa and the
     * shiny flags keep their defaults when the optional tail is absent.
     */
    public static final class Loai {
        public boolean batShiny;
        public int capTienHoa;
        public boolean coDong;
        public boolean coShiny;
        public int dex;
        public int doHiem;
        public int[] goc;
        public int sau;
        public int soBat;
        public int soHa;
        public int tiLe;
        public boolean tienHoaKhiDoi;
        public int truoc;
        public String ten = "";
        public String tenDoHiem = "";
        public String tenTruoc = "";
        public String tenSau = "";
        public String[] noiSong = new String[0];
        public String moTa = "";
    }

    /**
     * id is a long, the same width cho writes for actions other than CHO_XIN, CHO_KHUNG and
     * CHO_DANG.
     */
    public static final class TinCho {
        public boolean cuaToi;
        public int gia;
        public long id;
        public int phutCon;
        public Con con = new Con();
        public String tenBan = "";
    }
}
