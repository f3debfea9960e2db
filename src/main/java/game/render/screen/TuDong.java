package game.render.screen;

import game.model.Actor;
import game.model.Char;
import game.model.Dropable;
import game.model.DuongDi;
import game.model.LiveActor;
import game.model.MainChar;
import game.model.QuickSlot;
import game.model.Tilemap;
import game.model.skill.SkillManager;
import game.networklogic.GameService;
import game.pokemon.DungDo;
import game.pokemon.KhoaMap;
import game.pokemon.TrangChieu;
import game.pokemon.VienTrangThai;
import game.render.Canvas;
import game.render.Util;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import network.Message;

/**
 * Tự động đánh: xin máy chủ bật, đánh quái quanh điểm neo, uống bình và nhặt đồ.
 * Khi máy chủ bật cờ kế hoạch thì làm theo từng bước máy chủ gửi.
 */
public final class TuDong {

    private TuDong() {
    }

    /**
     * Mã lệnh ============================================================
     */
    public static final byte LENH = (byte) 156;
    //  hành động trong kế hoạch máy chủ gửi
    static final int HD_CHO = 0, HD_DANH = 1, HD_THUOC = 2, HD_NHAT = 3, HD_VE = 4, HD_DUNG = 5;

    //  cờ tính năng máy chủ gửi (svCo)
    static final int CO_TINH_NANG = 1 << 0,   // cho phép tự động đánh
            CO_THUOC = 1 << 1,
            CO_TAT_PVP = 1 << 2,
            CO_CHI_MAP = 1 << 3,
            CO_KE_HOACH = 1 << 4,   // theo kế hoạch máy chủ gửi
            CO_DUNG_TU_DI = 1 << 5;   // dừng khi người chơi tự di chuyển
    static final int TAT_TU_DI = 13;   // lý do tắt gửi máy chủ: người chơi tự di chuyển
    private static final String RMS_TEN = "htbbtd";

    /**
     * Trạng thái từ server =============================================================
     */
    public static boolean dang;
    static boolean choBat;
    static boolean coServer, svBat;
    static int svConLai, svToiDa, svBanKinh = 15 * 16, svCo = 15;
    static boolean tuHoiSinh, hoiSinhLuong;
    static String thongBao = "";

    static long svLuc, lucChoBat;
    private static long lucXinKe;

    //  kế hoạch máy chủ gửi gần nhất
    private static int keHd = -1, keId, keSo, keX, keY;
    private static long keLuc;
    static long lucXin;
    private static long lucNhip;
    private static int neoMap = -1, neoX, neoY;
    private static boolean hoiPhuc;

    private static final int[] BINH_HP = {94, 93, 22, 21, 3, 2, 1};  // bình HP theo thứ tự ưu tiên
    private static final int[] BINH_MP = {96, 95, 24, 23, 6, 5, 4};  // bình MP theo thứ tự ưu tiên
    //  chiêu buff theo hệ, không dùng để đánh
    private static final byte[][] SKILL_BUFF = {{4, 5}, {4, 5}, {4, 5, 6, 7}, {4, 5}, {4, 5}};

    static String trangThai = "";

    private static Actor mucTieu, monNhat;
    private static long lucDanh, lucBinh, lucDoi, lucNhuong, lucChet;

    /**
     * Cấu hình ================================================================
     */
    static final byte[] thuTu = {-1, -1, -1, -1};                 // thứ tự chiêu; -1 = bỏ
    static int nguongHp = 50, nguongMp = 30, nhat = 1;    // nhat: chỉ số trong TEN_NHAT
    static final String[] TEN_NHAT = {"Không nhặt", "Thuốc + xu", "Thuốc, xu, đá", "Tất cả"};
    static boolean veHoiPhuc = true;

    //  bán kính vùng đánh, tính bằng ô 16 px
    static int vungO = 15;
    static final int[] VUNG_O = {4, 7, 10, 15, 20};

    //  trang phím nhanh lấy chiêu; -1 = trang đang dùng
    static int trangChieu = -1;

    static final int GIAO_THUC = 2;         // phiên bản giao thức gửi kèm
    static int soHa;

    /**
     * Lệnh gửi máy chủ: 0 hỏi trạng thái, 1 bật, 2 tắt, 3 nhịp còn chạy, 4 xin kế hoạch.
     */
    private static void gui(int lenhCon, int so) {
        try {
            Message goi = new Message(LENH);
            goi.writer().writeByte(lenhCon);
            // Payload by command: 0 sends the protocol version, 1 sends the settings, and 2 sends
            // a stop reason only when the reason is positive. Commands 3 and 4 send only the
            // command byte.
            if (lenhCon == 0) {
                goi.writer().writeByte(GIAO_THUC);
            } else if (lenhCon == 1) {
                goi.writer().writeShort(so);              // bán kính vùng, pixel
                goi.writer().writeByte(tuHoiSinh ? 1 : 0);
                goi.writer().writeByte(GIAO_THUC);
                // When the server disallows potions, both thresholds are sent as 0.
                goi.writer().writeByte(choThuoc() ? nguongHp : 0);
                goi.writer().writeByte(choThuoc() ? nguongMp : 0);
                goi.writer().writeByte(nhat);
                goi.writer().writeByte(veHoiPhuc ? 1 : 0);
                goi.writer().writeByte(tuHoiSinh && hoiSinhLuong ? 1 : 0);
            } else if (lenhCon == 2 && so > 0) {
                goi.writer().writeByte(so);               // lý do tắt
            }
            GameService.gI().session.sendMessage(goi);
            goi.cleanup();
        } catch (Throwable th) {
        }
    }

    public static boolean bangDangMo() {
        return BangTuDong.mo || MenuNhanh.mo;
    }

    /**
     * Điểm vào ================================================================
     */
    public static void xinTrangThai() {
        lucXin = System.currentTimeMillis();
        gui(0, 0);
    }

    public static boolean nhan(Message nhan) {
        if (nhan == null || nhan.command != LENH) return false;
        try {
            DataInputStream ls = nhan.reader();
            int id = ls.readByte();
            if (id == 1) {
                //  kế hoạch hành động từ máy chủ
                keHd = ls.readByte();
                keId = ls.readShort();
                keSo = ls.readShort();
                keX = ls.readShort();
                keY = ls.readShort();
                String chu = ls.readUTF();
                keLuc = System.currentTimeMillis();
                coServer = true;
                // The plan text replaces the status line only while the bot is running.
                if (dang && chu != null && chu.length() > 0) trangThai = chu;
                return true;
            }
            boolean bat = ls.readByte() != 0;
            svConLai = ls.readInt();
            svToiDa = ls.readInt();
            svBanKinh = ls.readShort();
            svCo = ls.readByte();
            String chu = ls.readUTF();
            coServer = true;
            svBat = bat;
            svLuc = System.currentTimeMillis();
            if (chu != null && chu.length() > 0) thongBao = chu;

            // A confirmation starts the bot only if a start request is still pending, so
            // confirmations for requests the player already cancelled are ignored.
            if (bat && choBat) {
                //  máy chủ đã chấp nhận lệnh bật
                choBat = false;
                batThat();
            } else if (!bat) {
                // The notice is shown only if the bot was running or waiting. A plain status reply
                // with the bot off stays silent.
                boolean co = dang || choBat;
                choBat = false;
                if (dang) dungTaiCho();   // máy chủ đã tắt: dừng tại chỗ
                if (co && chu != null && chu.length() > 0) {
                    DungDo.bao(chu, 2);
                }
            }
        } catch (Throwable th) {
        }
        return true;
    }

    /**
     * Số giây còn lại, trừ dần theo giờ máy từ lần cập nhật cuối của máy chủ.
     */
    static int conLai() {
        if (!coServer) return 0;
        int s = svConLai;
        // The remaining time counts down locally from the last server update, and only while the
        // bot is running. It never goes below 0.
        if (dang) s -= (int) ((System.currentTimeMillis() - svLuc) / 1000L);
        if (s < 0) s = 0;
        return s;
    }

    static String gio(int s) {
        int h = s / 3600, p = (s % 3600) / 60;
        // Minutes are padded to two digits only when hours are shown. For example, 3725 s gives "1
        // giờ 02 phút".
        return h > 0 ? h + " giờ " + (p < 10 ? "0" : "") + p + " phút" : p + " phút";
    }

    /**
     * Trạng thái ==============================================================
     */
    static boolean choThuoc() {
        return (svCo & CO_THUOC) != 0;
    }

    public static void batTat() {
        if (dang || choBat) tat(true); else bat();
    }

    /**
     * Kiểm tra điều kiện rồi xin máy chủ bật; chỉ thật sự chạy khi máy chủ xác nhận.
     */
    static void bat() {
        nap();
        GameScr gs = Canvas.gameScr;
        if (gs == null || gs.mainChar == null) return;
        if (gs.mainChar.hp <= 0) {
            thongBao = "Pokémon đang gục, hồi sinh rồi bật lại.";
            DungDo.bao(thongBao, 2);
            return;
        }
        if (KhoaMap.chanTuDong(gs.map)) {
            thongBao = KhoaMap.lyDoTuDong(gs.map);
            return;
        }
        //  máy chủ đã báo tắt tính năng thì khỏi gửi lệnh rồi chờ hết 6 giây.
        if (coServer && (svCo & CO_TINH_NANG) == 0) {
            thongBao = "Tự động đánh đang tạm khoá trên máy chủ.";
            DungDo.bao(thongBao, 2);
            return;
        }
        thongBao = "";
        choBat = true;
        lucChoBat = System.currentTimeMillis();
        gui(1, banKinh());
    }

    /**
     * Bán kính vùng đánh (pixel), không vượt giới hạn máy chủ.
     */
    static int banKinh() {
        int m = vungO * 16;
        // The radius is the cell count times 16, capped by the server limit when one is known. For
        // example, 20 cells gives 320 px, capped to 240 with the default limit.
        return svBanKinh > 0 && m > svBanKinh ? svBanKinh : m;
    }

    private static void batThat() {
        GameScr gs = Canvas.gameScr;
        if (gs == null || gs.mainChar == null) return;
        dang = true;
        // The anchor is where the character stands at confirmation, not where it stood at the
        // request.
        neoMap = gs.map;                 // neo tại chỗ đứng lúc được xác nhận
        neoX = gs.mainChar.x;
        neoY = gs.mainChar.y;
        mucTieu = null;
        monNhat = null;
        hoiPhuc = false;
        soHa = 0;
        keHd = -1;
        keLuc = 0;
        lucXinKe = 0;
        // The first heartbeat goes out 20 s after the start.
        lucNhip = System.currentTimeMillis() + 20000L;
        trangThai = "bắt đầu";
        //  tắt chế độ tự đánh sẵn có của game
        GameScr.autoFight = false;
        GameScr.saveAutoFight = false;
        GameScr.autoBomHMP = false;
    }

    /**
     * @param baoServer có báo máy chủ dừng không.
     */
    public static void tat(boolean baoServer) {
        boolean co = dang || choBat;
        // A pending start is cancelled as well. Otherwise a confirmation that arrives late would
        // switch the bot on again.
        choBat = false;                  // huỷ cả lệnh bật đang chờ để phản hồi trễ không bật lại
        dungTaiCho();
        if (co && baoServer) gui(2, 0);
    }

    /**
     * Dừng tại chỗ, nhả phím. Không xoá điểm neo và thông báo ở đây.
     */
    private static void dungTaiCho() {
        dang = false;
        keHd = -1;
        nha();
        mucTieu = null;
        monNhat = null;
        hoiPhuc = false;
        trangThai = "";
    }

    public static void tick() {
        long luc = System.currentTimeMillis();
        // The server gets 6 s to confirm a start request. After that the request is dropped, and
        // the message depends on whether the server has ever answered this command.
        if (choBat && luc - lucChoBat > 6000L) {
            choBat = false;
            String s = coServer ? "Máy chủ không phản hồi Tự động đánh, thử lại sau ít giây."
                    : "Máy chủ chưa hỗ trợ Tự động đánh.";
            thongBao = s;
            DungDo.bao(s, 2);
        }
        if (!dang) return;
        GameScr gs = Canvas.gameScr;
        if (gs == null || gs.mainChar == null) return;
        MainChar c = gs.mainChar;
        if (luc >= lucNhip) {
            lucNhip = luc + 20000L;
            gui(3, 0);                   // nhịp báo còn chạy
        }
        // With auto-revive on, the bot waits up to 35 s from the first tick at 0 HP before giving
        // up. lucChet is cleared on any tick with HP above zero.
        if (c.hp <= 0) {
            if (tuHoiSinh) {
                if (lucChet == 0L) lucChet = luc;
                if (luc - lucChet < 35000L) {
                    nha();
                    mucTieu = null;
                    trangThai = "chờ hồi sinh";
                    return;
                }
            }
            thongBao = "Pokémon đã gục - Tự động đánh dừng. Hồi sinh rồi bật lại.";
            tat(true);
            return;
        }
        lucChet = 0L;
        // The anchor map is fixed when the server confirms the start. Any map change stops the run
        // and tells the server.
        if (gs.map != neoMap) {
            thongBao = "Đã rời bãi luyện tập - Tự động đánh dừng.";
            tat(true);
            return;
        }
        // While another screen, a dialog, the menu or chat is open, the bot only releases its keys
        // and does nothing else, so it does not act on input meant for those.
        if (Canvas.currentScreen != gs || Canvas.currentDialog != null || Canvas.menu.showMenu || gs.chatMode) {
            nha();
            trangThai = "tạm dừng";
            return;
        }
        // Player input either stops the run, if the server sets the flag and a direction key is
        // down, or pauses the bot for 3 s from the last press.
        if (nguoiBam()) {
            if ((svCo & CO_DUNG_TU_DI) != 0 && phimDiChuyen()) {
                thongBao = "Tự động đánh dừng vì bạn tự di chuyển.";
                // choBat is cleared here too, so that a late start confirmation cannot switch the
                // bot back on after the player has moved.
                choBat = false;
                dungTaiCho();
                gui(2, TAT_TU_DI);
                return;
            }
            lucNhuong = luc + 3000L;     // nhường người chơi 3 giây
            nha();
        }
        if (luc < lucNhuong) {
            trangThai = "chờ bạn";
            return;
        }
        // In plan mode the local potion, pickup and attack logic is skipped entirely.
        if ((svCo & CO_KE_HOACH) != 0) {
            theoKeHoach(gs, c, luc);
            return;
        }
        binh(gs, c, luc);
        // Priority order: potions always, then recovery, then pickup. Attack runs only when
        // neither of those claimed the tick.
        if (!hoiPhuc(gs, c, luc) && !nhatDo(gs, c, luc)) danh(gs, c, luc);
    }

    //  theo kế hoạch máy chủ gửi: máy chủ quyết định, client chỉ di chuyển và dùng chiêu/bình.
    private static void theoKeHoach(GameScr gs, MainChar c, long luc) {
        // A plan is requested every 600 ms, or every 300 ms while none is held. Setting lucXinKe
        // to 0 forces a request on the next tick.
        if (luc - lucXinKe >= 600 || (keHd < 0 && luc - lucXinKe >= 300)) {
            lucXinKe = luc;
            gui(4, 0);       // xin kế mới mỗi 600 ms, 300 ms khi chưa có
        }
        int hd = keHd;
        // A plan older than 3 s is treated as missing, so the character stands still instead of
        // acting on stale orders.
        if (hd < 0 || luc - keLuc > 3000) {   // kế quá cũ cũng coi như chưa có
            nha();
            trangThai = "chờ máy chủ";
            return;
        }
        switch (hd) {
            case HD_NHAT:
                Actor a = timActor(gs, keSo, keId);
                // An item already requested (isSendGet) counts as gone, which stops the same
                // pickup request from being sent twice.
                if (a != null && a instanceof Dropable && !((Dropable) a).isSendGet) {
                    if (Util.distance(c.x, c.y, a.x, a.y) <= 30) {
                        nha();
                        GameService.gI().getDropableFromGround(a.catagory, a.ID);
                        ((Dropable) a).isSendGet = true;
                        keHd = -1;
                        lucXinKe = 0;
                    } else {
                        diToi(c, a.x, a.y, luc);
                    }
                } else {
                    keHd = -1;     // món đồ không còn: xin kế mới ngay
                    lucXinKe = 0;
                    nha();
                }
                break;
            case HD_THUOC:
                nha();
                // The slot index comes from the server, so it is bounds-checked before the potion
                // array is indexed.
                if (luc >= lucBinh && keSo >= 0 && keSo < c.potions.length && c.potions[keSo] > 0) {
                    gs.doUsePotion(keSo);
                    lucBinh = luc + 1500;
                }
                keHd = -1;       // xong thì xin kế mới ngay
                lucXinKe = 0;
                break;
            case HD_VE:
                gs.focusedActor = null;
                if (Util.distance(c.x, c.y, keX, keY) > 20) {
                    diToi(c, keX, keY, luc);
                } else {
                    nha();
                    gs.huyDiTheoDuong();
                }
                break;
            case HD_DANH:
                Actor t = timActor(gs, 1, keId);
                // A target found but not alive counts as a kill. A target not found at all sends
                // the character toward the server's coordinates.
                if (t == null || !quaiSong(gs, t)) {
                    if (t != null) {
                        //  quái đã hạ: xin kế mới ngay
                        soHa++;
                        keHd = -1;
                        lucXinKe = 0;
                        nha();
                        break;
                    }
                    //  quái chưa thấy trên màn: đi tới vị trí máy chủ báo
                    diToi(c, keX, keY, luc);
                    break;
                }
                mucTieu = t;
                gs.focusedActor = t;
                if (keSo < 0) {
                    //  không có chiêu: chỉ đến gần quái
                    if (Util.distance(c.x, c.y, t.x, t.y) > 48) {
                        diToi(c, t.x, t.y, luc);
                    } else {
                        nha();
                    }
                    break;
                }
                nha();                       // đứng yên mà đánh
                // Skills fire at most every 450 ms, and not while an action is running or the
                // character is in state 2.
                if (luc >= lucDanh && !c.isDoing && c.state != 2) {
                    gs.doUseSkillToFocusActor((byte) keSo);
                    lucDanh = luc + 450;
                }
                break;
            default:
                nha();
                gs.huyDiTheoDuong();
                gs.focusedActor = null;
                break;
        }
    }

    private static Actor timActor(GameScr gs, int catagory, int id) {
        for (int i = 0; i < gs.actors.size(); i++) {
            Actor a = (Actor) gs.actors.elementAt(i);
            if (a != null && a.catagory == catagory && a.ID == id) return a;
        }
        return null;
    }

    private static boolean phimDiChuyen() {
        return Canvas.keyPressed[2] || Canvas.keyPressed[4] || Canvas.keyPressed[6] || Canvas.keyPressed[8];
    }

    /**
     * Người chơi đang bấm phím di chuyển hoặc chạm ngoài nút nhanh.
     */
    private static boolean nguoiBam() {
        return Canvas.keyPressed[2] || Canvas.keyPressed[4] || Canvas.keyPressed[6] || Canvas.keyPressed[8]
                || (Canvas.isPointerDown && !Nen.trongNutNhanh(Canvas.px, Canvas.py));
    }

    private static void danh(GameScr gs, MainChar c, long luc) {
        if (mucTieu != null && !quaiSong(gs, mucTieu)) {
            //  chỉ cộng số hạ khi quái đã hết máu hoặc đã chết
            if (((LiveActor) mucTieu).hp <= 0 || mucTieu.state == 8 || mucTieu.state == 5) soHa++;
            mucTieu = null;
        }
        if (mucTieu != null && !trongVung(mucTieu)) mucTieu = null;
        //  đuổi quá 4 giây mà vẫn còn xa thì chọn quái khác
        if (mucTieu != null && luc - lucDoi > 4000 && Util.distance(c.x, c.y, mucTieu.x, mucTieu.y) > 60) {
            mucTieu = null;
        }
        if (mucTieu == null) {
            mucTieu = chonQuai(gs, c);
            lucDoi = luc;
        }
        if (mucTieu == null) {
            //  không có quái: về điểm neo mà chờ
            gs.focusedActor = null;
            // With no target, the character returns to within 24 px of the anchor and waits there.
            if (Util.distance(c.x, c.y, neoX, neoY) > 24) {
                diToi(c, neoX, neoY, luc);
                trangThai = "về chỗ cũ";
            } else {
                nha();
                trangThai = "chờ Pokémon hoang dã";
            }
            return;
        }
        nha();                           // đứng yên mà đánh
        gs.focusedActor = mucTieu;
        trangThai = "đang đánh";
        if (luc >= lucDanh && !c.isDoing && c.state != 2) {
            byte bd = chonChieu(c, luc);
            if (bd >= 0) {
                gs.doUseSkillToFocusActor(bd);
                lucDanh = luc + 450;
            }
        }
    }

    /* --------------------------------------------------------------------------------------------------- Chọn quái ---------------------------------------------------------------------------------------------------- */

    //  quái còn sống và còn trên màn
    private static boolean quaiSong(GameScr gs, Actor a) {
        // The cast to LiveActor relies on catagory 1 being checked first, and the && order
        // guarantees that.
        return a != null && a.catagory == 1 && !a.isMineral()
                && a.state != 8 && a.state != 5
                && ((LiveActor) a).hp > 0 && gs.actors.contains(a);
    }

    //  đo từ điểm neo lúc bắt đầu
    private static boolean trongVung(Actor a) {
        // Distance is measured from the anchor, not from the character, so chasing cannot drag the
        // area away.
        return Util.distance(neoX, neoY, a.x, a.y) <= vungPx();
    }

    /**
     * Bán kính vùng đánh tính bằng pixel.
     */
    static int vungPx() {
        return banKinh();
    }

    /**
     * Quái sống gần nhất trong vùng.
     */
    private static Actor chonQuai(GameScr gs, MainChar c) {
        Actor tot = null;
        // The nearest monster wins. On equal distance, the earlier one in the actor list is kept.
        int ganNhat = Integer.MAX_VALUE;
        for (int i = 0; i < gs.actors.size(); i++) {
            Actor a = (Actor) gs.actors.elementAt(i);
            if (!quaiSong(gs, a) || !trongVung(a)) continue;
            int d = Util.distance(c.x, c.y, a.x, a.y);
            if (d < ganNhat) {
                ganNhat = d;
                tot = a;
            }
        }
        return tot;
    }

    /* --------------------------------------------------------------------------------------------------- Chọn chiêu ---------------------------------------------------------------------------------------------------- */

    /**
     * Trang phím nhanh lấy chiêu.
     */
    static int trangDung() {
        // The page count is limited by both TrangChieu.so and the quickslot pages, and is at least
        // 1. The chosen page is clamped into the range 0..count-1.
        int trang = Math.min(TrangChieu.so, MainChar.quickSlot == null ? 1 : MainChar.quickSlot.length);
        trang = Math.max(1, trang);
        int tt = trangChieu < 0 ? GameScr.indexTabSlot : trangChieu;
        if (tt > trang - 1) tt = trang - 1;
        return tt < 0 ? 0 : tt;
    }

    static String tenTrang() {
        return trangChieu < 0 ? "Trang đang dùng (" + (trangDung() + 1) + ')' : "Trang " + (trangChieu + 1);
    }

    static void doiTrang() {
        // Cycling goes -1, 0, 1, ... up to at most 3 pages, then back to -1.
        int trang = Math.min(3, TrangChieu.so);
        trang = Math.max(1, trang);
        trangChieu = trangChieu + 1 >= trang ? -1 : trangChieu + 1;
    }

    /**
     * Chiêu đánh đã học ở một trang phím nhanh, bỏ chiêu buff và chiêu trùng.
     */
    static byte[] chieuTrang(MainChar c, int trang) {
        QuickSlot[][] q = MainChar.quickSlot;
        if (c == null || q == null || Char.skillLevelLearnt == null || trang < 0 || trang >= q.length
                || q[trang] == null) return new byte[0];
        byte[] sc = new byte[q[trang].length];
        int n = 0;
        for (int i = 0; i < q[trang].length; i++) {
            QuickSlot qs = q[trang][i];
            if (qs == null || qs.quickslotType != QuickSlot.TYPE_SKILL) continue;
            int skillID = qs.skillType;
            // Skill 0 is allowed even when its learnt level is 0. Later ids are skipped when they
            // are not learnt, are buffs or are out of range.
            if (skillID < 0 || laBuff(c, skillID) || skillID >= Char.skillLevelLearnt.length
                    || Char.skillLevelLearnt[skillID] <= 0 && skillID != 0) continue;
            boolean trung = false;
            // Duplicates are removed with a linear scan, keeping the first slot where each skill
            // appears.
            for (int j = 0; j < n && !trung; j++) trung = sc[j] == skillID;
            if (!trung) sc[n++] = (byte) skillID;
        }
        byte[] ra = new byte[n];
        for (int i = 0; i < n; i++) ra[i] = sc[i];
        return ra;
    }

    /**
     * Thứ tự chiêu người chơi chọn; nếu không có thì lấy chiêu ở trang phím nhanh,
     * rồi tới mọi chiêu đánh đã học.
     */
    static byte[] dsChieu(MainChar c) {
        int dem = 0;
        for (int i = 0; i < thuTu.length; i++) if (thuTu[i] >= 0) dem++;
        // Any non-empty player order overrides the quickslot page completely. An empty page falls
        // back to every learnt attack skill.
        if (dem > 0) {
            byte[] sc = new byte[dem];
            for (int i = 0, j = 0; i < thuTu.length; i++) if (thuTu[i] >= 0) sc[j++] = thuTu[i];
            return sc;
        }
        byte[] q = chieuTrang(c, trangDung());
        return q.length > 0 ? q : chieuDanh(c);
    }

    /**
     * Mọi chiêu đánh đã học, từ chiêu cao xuống thấp.
     */
    public static byte[] chieuDanh(MainChar c) {
        byte[] tot = new byte[c == null ? 0 : c.getnSkill()];
        int d = 0;
        // The loop runs downward so that higher skill ids are tried first by chonChieu.
        for (int i = tot.length - 1; i >= 0; i--) {
            if ((laBuff(c, i))) continue;
            if (i < Char.skillLevelLearnt.length && (Char.skillLevelLearnt[i] > 0 || i == 0)) tot[d++] = (byte) i;
        }
        byte[] ra = new byte[d];
        for (int i = 0; i < d; i++) ra[i] = tot[i];
        return ra;
    }

    private static boolean laBuff(MainChar c, int skillID) {
        // The class index is clamped into SKILL_BUFF, so an unknown class uses the last row.
        byte[] ds = SKILL_BUFF[Math.min(Math.max(0, c.clazz), SKILL_BUFF.length - 1)];
        for (int i = 0; i < ds.length; i++) if (ds[i] == skillID) return true;
        return false;
    }

    /**
     * Chiêu đầu tiên trong danh sách đã học, hết hồi chiêu và đủ MP.
     */
    static byte chonChieu(MainChar c, long luc) {
        byte[] sc = dsChieu(c);
        for (int j = 0; j < sc.length; j++) {
            byte bd = sc[j];
            if (bd < 0 || bd >= Char.skillLevelLearnt.length) continue;
            // A skill qualifies when it is learnt (or is skill 0), its cooldown has passed, and
            // the character has enough MP. The first one that qualifies wins.
            if ((Char.skillLevelLearnt[bd] > 0 || bd == 0) && luc - c.timeLastUseSkills[bd] > c.coolDownSkill[bd]
                    && (SkillManager.getSkillMP(bd, Char.skillLevelLearnt[bd], c.clazz) <= c.mp)) return bd;
        }
        return -1;
    }

    /* --------------------------------------------------------------------------------------------------- Bình / hồi phục / nhặt ---------------------------------------------------------------------------------------------------- */

    private static void binh(GameScr gs, MainChar c, long luc) {
        if (luc < lucBinh || !choThuoc()) return;
        // The percent check is done in long arithmetic without division. For example, hp 49, maxhp
        // 100 and threshold 50 gives 4900 < 5000, so a potion is drunk.
        if (nguongHp > 0 && c.maxhp > 0 && (long) c.hp * 100 < (long) c.maxhp * nguongHp
                && uong(gs, c, BINH_HP, luc)) {
            lucBinh = luc + 1500;
            return;
        }
        if (nguongMp > 0 && c.maxmp > 0 && (long) c.mp * 100 < (long) c.maxmp * nguongMp
                && uong(gs, c, BINH_MP, luc)) {
            lucBinh = luc + 1500;
        }
    }

    private static int coBinh(MainChar c, int[] mang) {
        for (int i = 0; i < mang.length; i++) {
            int id = mang[i];
            // The lists are tried in order. The first id that exists in the potion array with a
            // count above zero is used.
            if (id < c.potions.length && c.potions[id] > 0) return id;
        }
        return -1;
    }

    private static boolean uong(GameScr gs, MainChar c, int[] mang, long luc) {
        int id = coBinh(c, mang);
        if (id < 0) return false;
        //  bình còn hồi thì chưa uống
        if (MainChar.listPotion != null && id < MainChar.listPotion.length && MainChar.listPotion[id] != null
                && luc - c.potionLastTimeUse[id] < MainChar.listPotion[id].delay) return false;
        gs.doUsePotion(id);
        return true;
    }

    /* --------------------------------------------------------------------------------------------------- Hồi phục ---------------------------------------------------------------------------------------------------- */

    private static boolean hoiPhuc(GameScr gs, MainChar c, long luc) {
        if (!veHoiPhuc || c.maxhp <= 0) {
            hoiPhuc = false;
            return false;
        }
        int tt = (int) ((long) c.hp * 100 / c.maxhp);
        // With the HP threshold turned off, recovery starts below 40%.
        int day = nguongHp <= 0 ? 40 : nguongHp;
        //  chỉ về nghỉ khi không có bình HP để uống
        boolean hetBinh = !choThuoc() || nguongHp <= 0 || coBinh(c, BINH_HP) < 0;
        if (!hoiPhuc && tt < day && hetBinh) {
            hoiPhuc = true;
            mucTieu = null;
            gs.focusedActor = null;
        }
        if (hoiPhuc && tt >= 80) hoiPhuc = false;        // hồi đủ 80% thì đánh tiếp
        if (!hoiPhuc) return false;
        if (Util.distance(c.x, c.y, neoX, neoY) > 20) {
            diToi(c, neoX, neoY, luc);
            trangThai = "về hồi phục";
        } else {
            nha();
            trangThai = "nghỉ hồi phục " + tt + "%";
        }
        return true;
    }

    /* --------------------------------------------------------------------------------------------------- Nhặt đồ ---------------------------------------------------------------------------------------------------- */

    /**
     * Nhặt đồ trong vùng theo mức nhặt; true nếu lượt này dành cho việc nhặt.
     */
    private static boolean nhatDo(GameScr gs, MainChar c, long luc) {
        if (nhat <= 0) return false;
        // The held item is dropped once it has left the actor list or has already been requested.
        if (monNhat != null && (!gs.actors.contains(monNhat) || ((Dropable) monNhat).isSendGet)) monNhat = null;
        if (monNhat == null) monNhat = chonDo(gs, c);
        if (monNhat == null) return false;
        //  đang đánh quái thì chỉ nhặt đồ ở gần
        if (mucTieu != null && quaiSong(gs, mucTieu) && Util.distance(c.x, c.y, monNhat.x, monNhat.y) > 40) return false;
        if (Util.distance(c.x, c.y, monNhat.x, monNhat.y) <= 30) {
            nha();
            Dropable d = (Dropable) monNhat;
            GameService.gI().getDropableFromGround(d.catagory, d.ID);
            d.isSendGet = true;
            monNhat = null;
            trangThai = "nhặt đồ";
            return true;
        }
        diToi(c, monNhat.x, monNhat.y, luc);
        trangThai = "đi nhặt";
        return true;
    }

    private static Actor chonDo(GameScr gs, MainChar c) {
        Actor tot = null;
        int ganNhat = Integer.MAX_VALUE;
        for (int i = 0; i < gs.actors.size(); i++) {
            Actor a = (Actor) gs.actors.elementAt(i);
            if (!(a instanceof Dropable) || !a.isItemCanGet() || ((Dropable) a).isSendGet) continue;
            // Catagory 4 needs pickup level 1 or more, catagory 3 needs level 3 and a free
            // inventory, and anything else needs level 2.
            boolean duocNhat = a.catagory == 4 ? nhat >= 1
                    : a.catagory == 3 ? nhat >= 3 && !c.isFullInventory() : nhat >= 2;
            if (!duocNhat || !trongVung(a)) continue;
            int d = Util.distance(c.x, c.y, a.x, a.y);
            if (d < ganNhat) {
                ganNhat = d;
                tot = a;
            }
        }
        return tot;
    }

    /* --------------------------------------------------------------------------------------------------- Di chuyển ---------------------------------------------------------------------------------------------------- */

    private static int phimCu;               //  phím hướng lần trước

    /**
     * Đi tới điểm (x, y): đường bị chắn thì tìm đường, còn không thì giữ phím hướng.
     */
    private static void diToi(MainChar c, int x, int y, long luc) {
        GameScr gs = Canvas.gameScr;
        // A blocked straight line hands over to path-following. Otherwise any running path is
        // cancelled so that the held key and the path do not fight.
        if (gs != null && Tilemap.type != null
                && !DuongDi.thongThoang(Tilemap.type, Tilemap.w, Tilemap.h, c.x, c.y, x, y)) {
            nha();
            gs.diTheoDuong(x, y);
            ketCho(c, luc);
            return;
        }
        if (gs != null) gs.huyDiTheoDuong();
        int dx = x - c.x, dy = y - c.y;
        int ngang = dx < 0 ? 4 : 6, doc = dy < 0 ? 2 : 8;
        // When |dx| equals |dy| the horizontal key wins. For example, dx = -10 and dy = 10 gives
        // key 4.
        int phim = Math.abs(dx) >= Math.abs(dy) ? ngang : doc;   //  trục xa hơn, ngang khi bằng nhau
        //  giữ hướng cũ khi trục đó còn xa để khỏi đổi phím liên tục
        if ((phimCu == ngang && Math.abs(dx) > 8 || phimCu == doc && Math.abs(dy) > 8) && !tuongTruoc(c, phimCu)) {
            phim = phimCu;
        }
        int khac = phim == ngang ? doc : ngang;
        // The move switches to the other axis only if that axis is open. If both are blocked, the
        // chosen key is kept and ketCho eventually catches the stall.
        if (tuongTruoc(c, phim) && !tuongTruoc(c, khac)) phim = khac;   //  tường trước mặt thì đi trục kia
        phimCu = phim;
        nha();
        Canvas.keyHold[phim] = true;
        giuPhim = true;
        ketCho(c, luc);
    }

    private static int ketX, ketY, lanKet;
    private static long lucKet;

    private static void ketCho(MainChar c, long luc) {
        // The position is re-sampled each time the character moves. Only an unchanged x,y for more
        // than 1.5 s counts as stuck.
        if (lucKet != 0 && c.x == ketX && c.y == ketY) {
            if (luc - lucKet > 1500) {                 //  đứng yên quá 1.5 giây
                lucKet = luc;
                nha();
                // lanKet is reset whenever the character moves, so the target and the pickup are
                // dropped only after two stalls with no movement in between.
                if (++lanKet >= 2) {                   //  kẹt lần nữa: bỏ quái và món đồ đang nhắm
                    mucTieu = null;
                    monNhat = null;
                }
            }
        } else {
            lucKet = luc;
            ketX = c.x;
            ketY = c.y;
            lanKet = 0;
        }
    }

    /**
     * Ô kề theo hướng phím có phải tường không.
     */
    private static boolean tuongTruoc(MainChar c, int phim) {
        // The character's cell is pixel / 16. Keys 4 and 6 step the column, and keys 2 and 8 step
        // the row. For example, x = 50 with key 6 checks column 4.
        int cot = c.x / 16 + (phim == 4 ? -1 : phim == 6 ? 1 : 0);
        int hang = c.y / 16 + (phim == 2 ? -1 : phim == 8 ? 1 : 0);
        return laTuong(cot, hang);
    }

    /**
     * Ô ngoài bản đồ hoặc ô chặn thì coi là tường.
     */
    static boolean laTuong(int cot, int hang) {
        if (Tilemap.type == null || cot < 0 || hang < 0 || cot >= Tilemap.w
                || hang >= Tilemap.h) return true;
        int i = cot + hang * Tilemap.w;
        // A map array shorter than w*h makes the tail cells count as wall instead of indexing out
        // of range.
        if (i >= Tilemap.type.length) return true;
        int tt = Tilemap.type[i];

        // A tile is treated as walkable only when its value is below 2000000000 and bit 2 is
        // clear. Every other value blocks movement.
        if (tt < DuongDi.CONG && (tt & Tilemap.T_BLOCK) != Tilemap.T_BLOCK) return false;
        return true;
    }

    private static boolean giuPhim;

    private static void nha() {
        // The function only releases the keys this class pressed. Without the giuPhim flag, every
        // tick would clear direction keys the player is holding.
        if (!giuPhim) return;
        giuPhim = false;
        Canvas.keyHold[2] = false;
        Canvas.keyHold[4] = false;
        Canvas.keyHold[6] = false;
        Canvas.keyHold[8] = false;
    }

    /* --------------------------------------------------------------------------------------------------- Giao diện ---------------------------------------------------------------------------------------------------- */

    /**
     * Chữ trạng thái cho thanh.
     */
    static String chuThanh() {
        if (choBat) return "Tự động: đang hỏi máy chủ...";
        if (!dang) return null;
        return "Tự động " + gio(conLai()) + " - " + trangThai;
    }

    /**
     * Vẽ viền trạng thái; bảng tự động đang mở thì không kèm chữ.
     */
    static void ve(Graphics g, int bieu) {
        String chu = null;
        if (!BangTuDong.mo) {
            if (choBat) chu = VienTrangThai.chuAuto(-1, null);
            else if (dang) chu = VienTrangThai.chuAuto(conLai(), trangThai);
        }
        VienTrangThai.ve(g, chu, dang, bieu);
    }

    /* --------------------------------------------------------------------------------------------------- Lưu cấu hình ---------------------------------------------------------------------------------------------------- */

    private static boolean daNap;

    /**
     * Nạp cấu hình từ RMS, chỉ một lần.
     */
    static void nap() {
        if (daNap) return;
        daNap = true;
        try {
            String s = RMS.loadRMSString(RMS_TEN);
            // The saved string is a '1' marker then at least eight fixed characters: four skill
            // slots, HP and MP thresholds, pickup level and the return-to-recover flag. Anything
            // shorter or with another marker is ignored and the defaults stay.
            if (s == null || s.length() < 9 || s.charAt(0) != '1') return;
            for (int i = 0; i < thuTu.length; i++) {
                char c = s.charAt(1 + i);
                // A skill slot is stored as 'a' plus the skill id, or '-' for an empty slot. For
                // example, 'c' loads skill 2.
                thuTu[i] = c == '-' ? -1 : (byte) (c - 'a');
            }
            // Thresholds are stored in tens of percent. For example, 'f' loads 50 and 'd' loads
            // 30. luu writes them the same way, so digits below ten are lost.
            nguongHp = (s.charAt(5) - 'a') * 10;
            nguongMp = (s.charAt(6) - 'a') * 10;
            nhat = s.charAt(7) - '0';
            veHoiPhuc = s.charAt(8) == '1';
            // Characters after the ninth were appended later in the format, so each one is read
            // only when the string is long enough. The radius index is clamped into VUNG_O, so a
            // bad digit still yields a valid radius.
            if (s.length() >= 10) vungO = VUNG_O[Math.min(VUNG_O.length - 1, Math.max(0, s.charAt(9) - '0'))];
            if (s.length() >= 11) tuHoiSinh = s.charAt(10) == '1';
            if (s.length() >= 12) hoiSinhLuong = s.charAt(11) == '1';
            // The stored character is '1' plus the page, so '0' means -1 (the page in use). The
            // result is clamped to the range -1..2.
            if (s.length() >= 13) trangChieu = Math.max(-1, Math.min(2, s.charAt(12) - '1'));
        } catch (Throwable th) {
        }
    }

    static void luu() {
        try {
            StringBuffer sb = new StringBuffer("1");
            // The order must match nap exactly: the marker, four slots, HP, MP, pickup, recover
            // flag, radius index, revive flag, revive-by-coin flag and page.
            for (int i = 0; i < thuTu.length; i++) sb.append(thuTu[i] < 0 ? '-' : (char) ('a' + thuTu[i]));
            sb.append((char) ('a' + nguongHp / 10)).append((char) ('a' + nguongMp / 10))
                    .append((char) ('0' + nhat)).append(veHoiPhuc ? '1' : '0');
            int chiSo = 0;
            // If vungO is not one of the VUNG_O values, index 0 is saved, and the next load
            // restores the smallest radius.
            for (int i = 0; i < VUNG_O.length; i++) if (VUNG_O[i] == vungO) chiSo = i;
            sb.append((char) ('0' + chiSo)).append(tuHoiSinh ? '1' : '0')
                    .append(hoiSinhLuong ? '1' : '0')
                    .append((char) ('1' + trangChieu));
            RMS.saveRMSString(RMS_TEN, sb.toString());
        } catch (Throwable th) {
        }
    }
}
