package game.pokemon;

import game.model.Command;
import game.model.IAction;
import game.render.Canvas;
import game.render.screen.ChangScr;
import game.render.screen.Dialog;
import game.render.screen.GameScr;

import javax.microedition.lcdui.Graphics;

import network.Session_ME;

/**
 * Hộp "Đang tải" lúc vào game: hiện tên bước đang tải, thanh tiến trình,
 * và giám sát treo khi máy chủ không gửi đủ dữ liệu.
 */
public final class ManTai {

    /** bước tải hiện tại */
    public static int buoc = 0;
    /**
     * Nội dung dòng thứ hai.
     * = null thì không hiện dòng này.
     */
    public static String phu;
    /** tên map khi chuyển map */
    public static String tenMap;
    /**
     * tu marks the start of the whole load and drives the time-based progress; tuBuoc marks the
     * start of the current step and drives the per-step curve.
     */
    private static long tu = System.currentTimeMillis(), tuBuoc = tu;
    public static boolean dangVao;
    /** thông báo lỗi (null = không lỗi). */
    public static volatile String loi;
    /** Số lần đã báo lỗi tải. */
    public static int soLanLoi;
    /** tiến trình đã hiện (0..990), không cho thanh lùi */
    private static int daHien;

    public static final int //
            KHOI_DONG = 0,    // khởi tạo
            KET_NOI = 1,      // kết nối máy chủ
            DANG_NHAP = 2,    // đăng nhập
            NHAN_VAT = 3,     // nhận nhân vật + Pokémon
            BAN_DO = 4;       // tải bản đồ
    static final String[] TEN = { //
            "Đang tải dữ liệu game", //
            "Đang kết nối máy chủ", //
            "Đang đăng nhập", //
            "Đang tải Pokémon của bạn", //
            "Đang tải bản đồ", //
    };

    public static final Hop HOP = new Hop();

    /* Giám sát treo: đang tải mà quá hạn và máy chủ im lặng (không gửi byte nào)
     * thì báo lỗi để người chơi chọn Thử lại. */
    /** thời gian đứng ở một bước trước khi xét im lặng */
    public static long DUNG_MS = 60_000L;
    /** thời gian không nhận byte nào thì coi là im lặng */
    public static long IM_MS = 20_000L;
    /** trần thời gian tuyệt đối cho một bước */
    public static long DUNG_TOI_DA_MS = 180_000L;
    /**
     * Watchdog state. byteCu is the last seen receive count, tuNhanByte when it last changed, and
     * buocCu with moCu tell tick() when to restart its clocks.
     */
    private static int byteCu = -1;
    private static long tuNhanByte;
    private static int buocCu = -1;
    private static long tuDangMo;          // mốc bắt đầu mỗi bước
    private static boolean moCu;

    private ManTai() {
    }

    /**
     * Bắt đầu một lần tải ở bước cho trước. `ten` là dòng phụ. Nếu đang tải
     * thì giữ mốc thời gian, trừ khi quay về bước kết nối ngoài lúc nối lại.
     */
    public static void batDau(int buocBatDau, String ten) {
        long bayGio = System.currentTimeMillis();
        // Restart the clock and bar only for a fresh load, or when falling back to the connect
        // step from a later step outside auto-reconnect. Otherwise the bar keeps its position
        // across steps.
        if (!dangVao || (buocBatDau <= KET_NOI && buoc > KET_NOI && !TuNoiLai.dangNoi)) {
            tu = bayGio;
            daHien = 0;
        }
        dangVao = true;
        tenMap = null;
        // During auto-reconnect a null name keeps the previous second line instead of blanking it.
        if (ten != null || !TuNoiLai.dangNoi) {
            phu = ten;
        }
        datBuoc(buocBatDau);
        HOP.show();
    }

    /** chuyển tới bước sau; không làm gì nếu không đang tải hoặc bước không tăng */
    public static void toi(int buocMoi) {
        // Steps only move forward. An equal or lower step, or any call while not loading, is
        // ignored.
        if (dangVao && buocMoi > buoc) {
            datBuoc(buocMoi);
        }
    }

    private static void datBuoc(int b) {
        buoc = b;
        // Resetting tuBuoc restarts the in-step progress curve in tienTrinh().
        tuBuoc = System.currentTimeMillis();
    }

    /** Bắt đầu tải khi đổi map (mapId<0 = không hiện tên map). */
    public static void doiMap(int mapId) {
        // Map change is not a step load, so progress follows elapsed time since tu and the step
        // markers are hidden.
        dangVao = false;
        phu = null;
        tenMap = mapId >= 0 ? VungMap.ten(mapId) : null;
        long bayGio = System.currentTimeMillis();
        tu = bayGio;
        daHien = 0;
        datBuoc(BAN_DO);
    }

    /** Tắt màn khi tải xong. */
    public static void xong() {
        dangVao = false;
        phu = null;
        loi = null;
        // Close only our own box, so another dialog opened on top stays.
        if (Canvas.currentDialog == HOP) {
            Canvas.endDlg();
        }
        BoNho.vaoTheGioi();
    }

    /** true khi hộp tải đang mở hoặc đang ở màn chuyển. */
    static boolean dangHien() {
        return Canvas.currentDialog == HOP
                || Canvas.currentScreen instanceof ChangScr;
    }

    /**
     * Giám sát treo. Chỉ theo dõi khi màn tải đang hiện, chưa có lỗi và không
     * đang nối lại.
     */
    public static void tick() {
        try {
            long bayGio = System.currentTimeMillis();
            boolean dangLuc = dangHien() && loi == null && !TuNoiLai.dangNoi;
            int nhan = Session_ME.gI().recvByteCount;
            // Sampled before the early return so byteCu stays current while not watching.
            if (nhan != byteCu) { // có byte mới: đặt lại mốc "im"
                byteCu = nhan;
                tuNhanByte = bayGio;
            }
            if (!dangLuc) {
                moCu = false;
                return;
            }
            // Each new step, or watching resuming after a pause, gets fresh clocks, so a long
            // earlier step never counts against the next one.
            if (!moCu || buoc != buocCu) {
                moCu = true;
                buocCu = buoc;
                tuDangMo = tuNhanByte = bayGio;
            }
            long tt = bayGio - tuDangMo;
            // With the defaults, 61 s in one step with the last byte 25 s ago reports an error. At
            // 181 s it reports even if bytes keep arriving. baoLoi sets loi, which stops further
            // checks until the error is cleared.
            if ((tt > DUNG_MS && bayGio - tuNhanByte > IM_MS)
                    || tt > DUNG_TOI_DA_MS) {
                baoLoi("Máy chủ không gửi đủ dữ liệu (" + (tt / 1000)
                        + " giây ở bước \"" + ten(buoc)
                        + "\").");
            }
        } catch (Throwable ignored) {
        }
    }

    public static final class Hop extends Dialog {

        Hop() {
            super();
            this.right = new Command("Huỷ", new IAction() {
                public void perform() {
                    if (Canvas.currentDialog == HOP) {
                        Canvas.endDlg();
                    }
                    dangVao = false;
                }
            });
        }

        /**
         * ChangScr draws the loading view itself, so only the dialog frame and buttons are painted
         * here.
         */
        public void paint(Graphics g) {
            // Ở màn chuyển thì màn đó tự vẽ màn tải.
            if (!(Canvas.currentScreen instanceof ChangScr)) {
                ve(g);
            }
            super.paint(g); // viền + nút bên trên
        }
    }

    /** Tên bước. */
    static String ten(int buoc) {
        // An out-of-range step shows the first name instead of throwing.
        if (buoc >= 0 && buoc < TEN.length) {
            return TEN[buoc];
        }
        return TEN[0];
    }

    /**
     * Báo lỗi tải và mở hộp hỏi Thoát / Thử lại. Bỏ qua nếu đã có lỗi hoặc
     * không đang tải.
     */
    public static void baoLoi(String loi) {
        // Only one error at a time, and none when nothing is loading or shown. Skipped reports are
        // still logged.
        if (ManTai.loi != null || (!dangVao && !dangHien())) {
            GiamSat.ghi("loi tai (bo qua, khong dang tai): " + loi);
            return;
        }
        // Set before the message box opens so tick() stops watching immediately.
        ManTai.loi = loi;
        soLanLoi++;
        GiamSat.ghi("loi tai: " + loi);
        Session_ME.baoLoiTai(loi);
        // Thử lại dùng tài khoản / mật khẩu đã nhớ hoặc đang nhập.
        final String tk = TuNoiLai.tk(Canvas.loginScr != null && Canvas.loginScr.tfUser != null
                ? Canvas.loginScr.tfUser.getText() : "");
        // Credentials are captured now, so Retry uses what was typed at the moment of the error.
        final String mk = TuNoiLai.mk(Canvas.loginScr != null && Canvas.loginScr.tfPass != null
                ? Canvas.loginScr.tfPass.getText() : "");
        final String hien = BoNho.soLanGiai > 0
                ? " Máy / giả lập đang thiếu bộ nhớ: game đã chuyển sang chế độ tiết kiệm. "
                        + "Hãy đóng ứng dụng khác, tăng bộ nhớ Java (heap) trong cài đặt giả lập hoặc dùng bản nhẹ."
                : " Kiểm tra mạng rồi thử lại.";
        // The loading box is closed first so the message box replaces it.
        if (Canvas.currentDialog == HOP) {
            Canvas.endDlg();
        }
        HopThongBao.mo("Không tải được dữ liệu", loi + hien, 2, new String[] { "Thoát",
                "Thử lại" }, new int[] { 0, 1 }, new IAction[] {
                new IAction() {
                    public void perform() { // Thoát = ngắt kết nối
                        dangVao = false;
                        Canvas.cmdNgatKetNoi.action.perform();
                        // Clearing moCu and loi lets the watchdog start over with fresh clocks the
                        // next time the box shows.
                        moCu = false;
                        ManTai.loi = null;
                    }
                }, new IAction() {
                    public void perform() { // Thử lại = nối lại với tài khoản / mật khẩu trên
                        TuNoiLai.thuCong();
                        GameScr.noiLai(tk, mk);
                        moCu = false;
                        ManTai.loi = null;
                    }
                } }, null);
    }

    public static boolean dangMo() {
        return Canvas.currentDialog == HOP;
    }

    /**
     * 0..990 theo bước đang chạy: mỗi bước chiếm 250, trong bước tiến dần tới
     * ~90% của đoạn. Không đang tải theo bước thì tiến theo thời gian từ lúc bắt đầu.
     * Không bao giờ lùi.
     */
    static int tienTrinh() {
        long bayGio = System.currentTimeMillis();
        int p;
        if (dangVao && buoc >= 1) {
            long dt = bayGio - tuBuoc;
            // 250L*9/10 = 225, so a step tops out near 90% of its 250 slice. Example: step 2 after
            // 900 ms gives 250 + 225*900/1800 = 362. Step 4 never passes 975.
            p = (buoc - 1) * 250 + (int) (250L * 9 / 10 * dt / (dt + 900));
        } else {
            long dt = bayGio - tu;
            // Example: after 1200 ms this gives 475, approaching 950.
            p = (int) (950L * dt / (dt + 1200));
        }
        // daHien keeps the bar from moving backwards, for example when switching between the two
        // formulas.
        if (p < daHien) {
            p = daHien;
        }
        // Capped at 990 so the bar never looks full before xong() closes it.
        if (p > 990) {
            p = 990;
        }
        daHien = p;
        return p;
    }

    public static void ve(Graphics g) { // bước hiện tại
        ve(g, buoc);
    }

    public static void ve(Graphics g, int buoc) { // nền + logo + hộp bước
        Canvas.resetTrans(g);
        int w = Canvas.w, h = Canvas.h;
        g.setClip(0, 0, w, h);
        boolean coBanner;
        try {
            // Banner drawing failures fall back to the plain sky background.
            coBanner = (dangVao || buoc == KHOI_DONG || !BoNho.laJ2me)
                    && Banner.ve(g, -1, buoc == KHOI_DONG);
        } catch (Throwable ignored) {
            coBanner = false;
        }
        Canvas.resetTrans(g);
        if (!coBanner) {
            GiaoDien.nenTroi(g, w, h);
        }
        try {
            if (coBanner) {
                ThuongHieu.veLogo(g, w >> 1, Math.max(8, (h >> 1) - 90), w);
            } else {
                ThuongHieu.veTieuDe(g, w >> 1, (h >> 1) - 60, w);
            }
        } catch (Throwable ignored) {
        }
        boolean noi = dangVao && buoc >= 1;
        String tieu = phu != null ? phu : tenMap;
        int cChu = 13;
        int cPhu;
        try {
            cChu = ChuDe.cao(1);
            cPhu = ChuDe.cao(3);
        } catch (Throwable ignored) {
            cPhu = 11;
        }
        int rong = Math.min(w - 32, 300);
        // Box height: 8 padding + title + 12, plus the second line if shown, + 10, plus 12 for the
        // step markers when they are drawn.
        int cao = 8 + (cChu + 12 + (tieu != null ? cPhu : 0) + 10 + (noi ? 12 : 0));
        int xHop = (w - rong) / 2;
        // Centred around two thirds of the height, but its bottom stays at least 10 px above the
        // screen edge.
        int yHop = Math.min(h - 10 - cao, h * 2 / 3 - cao / 2);
        int[] vung = Banner.vungKhoiDau();
        if (vung != null) {
            int yVung = vung[1]; /* không để hộp đè lên vùng khởi đầu của banner */
            // Keep a 4 px gap above the banner's start area, but never push the box above h/3.
            if (yHop + cao > yVung - 4) {
                yHop = Math.max(h / 3, yVung - 4 - cao);
            }
        }
        ChuDe.the(g, xHop, yHop, rong, cao, 14);
        GiaoDien.dangTai(g, xHop + 23, yHop + 21, 11);
        int xTh = xHop + 44;
        int rTh = xHop + rong - 12 - xTh;
        StringBuffer ban = new StringBuffer(ten(buoc));
        // Cycles 0..3 trailing dots, one change every 400 ms.
        int cham = (int) (System.currentTimeMillis() / 400L % 4L);
        for (int i = 0; i < cham; i++) {
            ban.append('.');
        }
        int yTh = yHop + 9;
        try {
            ChuDe.chu(g, ChuDe.cat(ban.toString(), 1, rTh), xTh, yTh, 1, 3810322, 0);
            if (tieu != null) {
                ChuDe.chu(g, ChuDe.cat(tieu, 3, rTh), xTh, yTh + cChu, 3, 8017460, 0);
            }
        } catch (Throwable ignored) {
        }
        int yDuoi = yTh + (cChu + (tieu == null ? 0 : cPhu));
        int yThanh = yDuoi + 4;
        // Step 0 uses its own time curve and leaves daHien untouched. The result is in 0..1000
        // units, scaled to bar width: at 500 with rTh 200, the fill is 100 px.
        int dai = (buoc == 0
                ? (int) ((System.currentTimeMillis() - tu) * 950L / (System.currentTimeMillis() - tu + 1500L))
                : tienTrinh()) * rTh / 1000;
        // At least 8 px is filled so the bar is always visible.
        GiaoDien.thanh(g, xTh, yThanh, rTh, 8, dai < 8 ? 8 : dai, rTh, 2);
        int yMoc = yDuoi + 18;
        if (noi) {
            // 4 mốc bước: đã qua / đang chạy / chưa tới
            int doan = rTh / 4;
            // Four markers for steps 1..4. Each one sits centred in a quarter of the width, and
            // the link to the previous marker turns green once that step is reached.
            for (int i = 0; i < 4; i++) {
                int so = i + 1;
                int mau = so < buoc ? 3577390 : so == buoc ? 15238686 : 13214826;
                int xMoc = doan * i + xTh + doan / 2;
                GiaoDien.khoi(g, xMoc - 3, yMoc, 7, 7, 3, mau);
                if (i > 0) {
                    g.setColor(so <= buoc ? 3577390 : 13214826);
                    g.fillRect(xMoc - doan + 5, yDuoi + 21, doan - 10, 1);
                }
            }
        }
    }

}
