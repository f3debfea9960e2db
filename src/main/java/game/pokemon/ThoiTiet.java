/*
 * Holds weather, season-colour and community-day state sent by the server, along with two display
 * settings kept in RMS, and draws a round HUD icon with an optional tip card. A packet with
 * command LENH passes through nhan, xuLy, docGoi and datTrangThai, which overwrites the shared
 * static fields and shows quick notices when things change. Each frame veHud reads those fields
 * and registers a touch area whose callback BAM toggles moThe. While moThe is set, veHud draws the
 * card through veThe, which gets its lines from dongThe. napCaiDat loads the settings once, and
 * the setters and datTrangThai call it first.
 */
package game.pokemon;

import game.render.Canvas;
import game.render.screen.HudRong;
import game.render.screen.RMS;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import network.Message;

/**
 * Trạng thái và cài đặt thời tiết, mùa và ngày cộng đồng, cùng biểu tượng HUD và thẻ gợi ý.
 */
public final class ThoiTiet {
    /**
     * Command id that nhan accepts; any other command is left for other handlers.
     */
    public static final int LENH = -118;

    /**
     * Values of chatLuong, which also index TEN_CHAT_LUONG; doiChatLuong cycles them 0, 1, 2, 0.
     */
    public static final int TAT = 0;
    public static final int THAP = 1;
    public static final int DAY_DU = 2;
    /**
     * Indexed by weather id through tenThoiTiet, which returns an empty string for ids outside 0
     * to 6.
     */
    static final String[] TEN_TT = {
            "Quang đãng", "Nắng gắt", "Mưa", "Tuyết",
            "Bão cát", "Sương mù", "Gió mạnh"
    };
    public static final String[] TEN_CHAT_LUONG = {
            "Tắt", "Thấp", "Đầy đủ"
    };

    /**
     * Set true by the first packet whose flag byte is non-zero and never cleared here; veHud and
     * moTheGoiY check it.
     */
    public static boolean co;
    /**
     * -1 means no weather, which dongThe shows as the indoor line; dangVeHat needs a value above
     * 0.
     */
    public static int thoiTiet = -1;
    public static String ten = "";
    public static String goiY = "";
    /**
     * Absolute end time in milliseconds, equal to the receive time plus the packet's seconds.
     */
    public static long hetLuc;
    public static int tiepTheo = -1;
    public static int mauMua;
    public static String tenMauMua = "";
    /** 0 = không có; 1 = giờ vàng sắp tới; 2 = đang giờ vàng. */
    public static int congDong;
    public static String tenDong = "";
    public static long congDongMoc;
    /** true: xuất hiện ngay tại map này; false: chỉ trên các tuyến của nó. */
    public static boolean coTrenMap;
    public static String goiYCongDong = "";
    /**
     * Stays -1 until napCaiDat runs.
     */
    public static int chatLuong = -1;
    public static boolean mauMuaBat = true;
    public static boolean moThe;
    public static boolean thu;
    /**
     * Makes napCaiDat read RMS only once per process.
     */
    private static boolean daNap;

    /**
     * Shared by the icon's and the card's touch areas; a sound failure is swallowed, so the toggle
     * still takes effect.
     */
    static final Runnable BAM = new Runnable() {
        public void run() {
            moThe = !moThe;
            try {
                AmThanh.phat(0);
            } catch (Throwable e) {
            }
        }
    };
    /**
     * x, y, width and height of the card as last drawn, rewritten by each veThe call.
     */
    public static final int[] VUNG_THE = new int[4];

    private ThoiTiet() {
    }

    public static String tenThoiTiet(int id) {
        return id >= 0 && id < TEN_TT.length ? TEN_TT[id] : "";
    }

    /**
     * Particles need quality above TAT and either a weather id above 0 or an enabled season colour
     * with mauMua above 0.
     */
    public static boolean dangVeHat() {
        return co && chatLuong > 0
                && (thoiTiet > 0 || mauMuaBat && mauMua > 0);
    }

    public static void napCaiDat() {
        if (daNap) {
            return;
        }
        daNap = true;
        boolean ban = false;
        try {
            ban = Banner.laBanNhe();
        } catch (Throwable e) {
        }
        int tt = -1;
        int mua = -1;
        try {
            tt = RMS.loadRMSInt("htbbTT");
            mua = RMS.loadRMSInt("htbbMM");
        } catch (Throwable e) {
        }
        // A stored value outside 0 to 2, including -1 when the read fails, falls back to THAP on
        // the light build and DAY_DU otherwise.
        chatLuong = tt < 0 || tt > DAY_DU ? (ban ? THAP : DAY_DU) : tt;
        // Chưa lưu: bản nhẹ mặc định tắt màu mùa
        mauMuaBat = mua == 0 || mua == 1 ? mua == 1 : !ban;
    }

    public static void doiChatLuong() {
        napCaiDat();
        // Wraps around, so DAY_DU (2) becomes TAT (0).
        chatLuong = (chatLuong + 1) % 3;
        try {
            RMS.saveRMSInt("htbbTT", chatLuong);
        } catch (Throwable e2) {
        }
    }

    public static void doiMauMua() {
        napCaiDat();
        mauMuaBat = !mauMuaBat;
        try {
            RMS.saveRMSInt("htbbMM", mauMuaBat ? 1 : 0);
        } catch (Throwable e2) {
        }
    }

    /** Xử lý gói thời tiết; trả false nếu không phải lệnh này. */
    public static boolean nhan(Message m) {
        if (m.command != LENH) {
            return false;
        }
        xuLy(m.reader());
        return true;
    }

    public static void xuLy(DataInputStream d) {
        try {
            docGoi(d);
        } catch (Throwable e) {
        }
    }

    static void docGoi(DataInputStream d) throws IOException {
        // Flag byte; zero stops reading and keeps the previous state.
        int co = d.readUnsignedByte();
        if (co < 1) {
            return;
        }
        // Java evaluates arguments left to right, so this order is the wire order, and a short
        // packet throws before datTrangThai runs, leaving every field unchanged.
        datTrangThai(d.readByte(),
                d.readUTF(),
                d.readUTF(),
                d.readInt(),
                d.readByte(),
                d.readByte(),
                d.readUTF(),
                d.readUnsignedByte(),
                d.readUTF(),
                d.readInt(),
                d.readUnsignedByte() == 1,
                d.readUTF());
    }

    public static void datTrangThai(
            int weather,
            String label,
            String tip,
            int thoiThoiTiet,
            int weatherNext,
            int season,
            String tenMauMuaMoi,
            int congDongMoi,
            String tenDongMoi,
            int thoiDong,
            boolean trenMap,
            String tipDongMoi) {
        napCaiDat();
        // Snapshot taken before the overwrite so the notices below compare against the previous
        // packet.
        boolean truoc = co;
        int oldWeather = thoiTiet;
        int congDongCu = congDong;
        long now = java.lang.System.currentTimeMillis();
        co = true;
        thoiTiet = weather;
        ten = label == null ? "" : label;
        goiY = tip == null ? "" : tip;
        // Negative seconds clamp to 0, making hetLuc equal to now; for example 90 gives now +
        // 90000.
        hetLuc = now + (long) Math.max(0, thoiThoiTiet) * 1000L;
        tiepTheo = weatherNext;
        mauMua = season;
        tenMauMua = tenMauMuaMoi == null ? "" : tenMauMuaMoi;
        congDong = congDongMoi;
        tenDong = tenDongMoi == null ? "" : tenDongMoi;
        congDongMoc = now + (long) Math.max(0, thoiDong) * 1000L;
        coTrenMap = trenMap;
        goiYCongDong = tipDongMoi == null ? "" : tipDongMoi;
        // No notice for the first packet, since truoc is false, nor for weather 0 or -1, nor when
        // there is no tip.
        if (truoc && weather != oldWeather && weather > 0 && goiY.length() > 0) {
            baoNhanh("Trời chuyển " + ten.toLowerCase() + ". " + goiY, 2);
        }
        // Fires only on the transition into congDong 2, the in-progress value, not on every packet
        // that repeats it.
        if (congDongMoi == DAY_DU && congDongCu != DAY_DU) {
            baoNhanh("Giờ vàng Ngày cộng đồng: dòng " + tenDong
                    + " xuất hiện dày" + (trenMap ? " ngay tại đây!" : " trên các tuyến của nó!"),
                    4);
        }
    }

    static void baoNhanh(String nd, int mucDo) {
        try {
            ThongBao.hien(nd, mucDo);
        } catch (Throwable e) {
        }
    }

    public static int xHud() {
        return HudRong.xTruocHangTren();
    }

    static int xHep() {
        return Canvas.hw;
    }

    public static boolean manRong() {
        return HudRong.bat();
    }

    public static void veHud(Graphics g) {
        // && binds tighter than ||, so the icon hides when there is no state or when there is
        // neither weather nor a community day, and the card closes too.
        if (!co || thoiTiet < 0 && congDong == 0) {
            moThe = false;
            return;
        }

        Canvas.resetTrans(g);
        boolean manRong = manRong();
        // The wide HUD takes its position from HudRong; otherwise the icon sits at Canvas.hw, y 9,
        // radius 8.
        int cx = manRong ? xHud() : xHep();
        int cy = manRong ? HudRong.yHangTren() : 9;
        int r = manRong ? HudRong.rHangTren() : 8;
        int x = cx - r;
        int y = cy - r;
        // Offset dark block, then dark outline, then an inner fill one pixel smaller on each side.
        GiaoDien.khoi(g, x, y + 1, r * 2 + 1, r * 2 + 1, r, 0x1b0e06);
        GiaoDien.khoi(g, x, y, r * 2 + 1, r * 2 + 1, r, 0x1b0e06);
        GiaoDien.khoi(g, x + 1, y + 1, r * 2 - 1, r * 2 - 1, r - 1, 0xf2e0b4);
        // With weather -1 but an active community day, icon 0 is drawn.
        ThoiTietVe.veIcon(g, thoiTiet >= 0 ? thoiTiet : 0, cx, cy, r * 2 - 2);
        if (congDong > 0) {
            g.setColor(congDong == DAY_DU ? 0xf07a1e : 0xf5b921);
            int sz = 8;
            // Places an 8-pixel badge over the top-right of the circle; its colour depends on
            // congDong being 2 or 1.
            int bx = cx + r - sz + 2;
            int by = cy - r - 1;
            g.fillArc(bx, by, sz, sz, 0, 360);
            g.setColor(0x1b0e06);
            g.drawArc(bx, by, sz, sz, 0, 360);
        }
        // A touch area is added only on the game screen with no dialog open, and only on the wide
        // HUD or a device with pointer events.
        if ((manRong || Canvas.instance != null && Canvas.instance.hasPointerEvents())
                && Canvas.currentDialog == null
                && Canvas.currentScreen == Canvas.gameScr) {
            VungCham.themTuyetDoi(x, y, r * 2 + 1, r * 2 + 1, BAM, "hud-thoi-tiet");
        }
        if (moThe) {
            veThe(g, manRong ? cx : Canvas.hw, (manRong ? cy + r + 6 : cy + r + 4));
        }
    }

    public static void moTheGoiY() {
        moThe = co;
    }

    /**
     * Rounds down to whole minutes with a minimum of 1; 3,900,000 ms gives 65 minutes, which
     * prints as "1 giờ 5 phút", and 20,000 ms prints as "1 phút".
     */
    public static String conLai(long khoang) {
        long phut = Math.max(0L, khoang) / 60000L;
        if (phut >= 60L) {
            return phut / 60L + " giờ " + phut % 60L + " phút";
        }
        return Math.max(1L, phut) + " phút";
    }

    public static String[] dongThe() {
        long now = java.lang.System.currentTimeMillis();
        Vector v = new Vector();
        if (thoiTiet >= 0) {
            v.addElement(ten + " · còn " + conLai(hetLuc - now));
            if (goiY.length() > 0) {
                v.addElement(goiY);
            }
            if (tiepTheo >= 0 && tiepTheo != thoiTiet) {
                v.addElement("Sau đó: " + tenThoiTiet(tiepTheo));
            }
        } else {
            v.addElement("Trong nhà: không có thời tiết.");
        }
        if (mauMua > 0 && tenMauMua.length() > 0) {
            v.addElement("Mùa: " + tenMauMua + (mauMuaBat ? "" : " (đã tắt màu)"));
        }
        if (congDong > 0) {
            v.addElement(congDong == DAY_DU
                    ? "Ngày cộng đồng: giờ vàng, còn " + conLai(congDongMoc - now)
                    : "Ngày cộng đồng: giờ vàng sau " + conLai(congDongMoc - now));
            if (goiYCongDong.length() > 0) {
                v.addElement(goiYCongDong);
            }
        }

        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    static void veThe(Graphics g, int cx, int y) {
        String[] lines = dongThe();
        // Card width is 260 or 230 depending on ChuDe.dt(), but never more than the screen width
        // minus 16.
        int tw = Math.min(Canvas.w - 16, ChuDe.dt() ? 260 : 230);
        int cao = ChuDe.cao(3);
        int ls = cao + 2;
        Vector muc = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String[] part = ChuDe.ngat(lines[i], i == 0 ? 1 : 3, tw - 16, 4);
            for (int j = 0; j < part.length; j++) {
                muc.addElement(new Object[]{part[j], new Integer(i)});
            }
        }
        int th = muc.size() * ls + 18;
        // Keeps an 8-pixel margin on both sides; with Canvas.w 240 and tw 224 this gives x = 8.
        int x = Math.max(8, Math.min(Canvas.w - 8 - tw, cx - tw / 2));
        // Moves the card up so its bottom stays 8 pixels above the screen edge.
        y = Math.min(y, Canvas.h - 8 - th);
        VUNG_THE[0] = x;
        VUNG_THE[1] = y;
        VUNG_THE[2] = tw;
        VUNG_THE[3] = th;

        ChuDe.the(g, x, y, tw, th, 12);
        int ty = y + 8;
        for (int i = 0; i < muc.size(); i++) {
            Object[] m = (Object[]) muc.elementAt(i);
            int kind = ((Integer) m[1]).intValue();
            // Found by text prefix, so only the wrapped part that starts with that text gets the
            // community colour.
            boolean laCongDong = congDong > 0 && ((String) m[0]).startsWith("Ngày cộng đồng");
            int mau = kind == 0 ? 0x3a2412 : laCongDong ? 0xe8861e : 0x7a5634;
            ChuDe.chu(g, (String) m[0], x + 8, ty, kind == 0 ? 1 : 3, mau, 0);
            ty += ls;
        }
        // Makes the whole card a tap target for BAM, so tapping it toggles moThe and closes the
        // card.
        VungCham.themTuyetDoi(x, y, tw, th, BAM, "nen-the-thoi-tiet");
    }

}
