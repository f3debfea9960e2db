package game.pokemon;

import game.GameMidlet;
import game.render.Canvas;
import game.render.screen.Screen;
import game.render.screen.TField;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <b>KhungVao</b> - khung màn vào: vẽ logo banner rồi tìm vùng đặt bảng nhập
 * dưới logo, bên cạnh logo hoặc (khi thiếu chỗ) dưới một logo thu gọn.
 */
public final class KhungVao {

    /** Địa chỉ trang web. */
    public static final String WEB = "https://portal.example";

    /** Đáy logo sau lần dựng gần nhất. */
    public static int logoDuoi;

    /** Mép trái và mép phải của logo sau lần dựng gần nhất. */
    public static int logoTrai, logoPhai;

    /** Lần gọi {@link #dat} gần nhất không tìm đủ chỗ cho bảng. */
    private static boolean thieuCho;

    private KhungVao() {
    }

    /**
     * True once ChuUI.bo has been set.
     */
    public static boolean moi() {
        return ChuUI.bo != null;
    }

    /** Tính vị trí logo cỡ thường; trả ảnh logo hoặc null khi không có banner. */
    private static Image datLogoThuong() {
        int rong = Canvas.w;
        // Keeps the top at least 6 px down. On tall screens the logo starts 100 px above the
        // middle.
        int dinh = Math.max(6, Canvas.hh - 100);
        Image imgLogo = Banner.co() ? Banner.logo(rong - 8, Canvas.hh - 52 - Math.min(dinh, 8)) : null;
        int logoCao = imgLogo != null ? imgLogo.getHeight() : 60;
        int duoi = dinh + logoCao;
        // Keeps the logo bottom 52 px above the screen middle. Canvas.hh 150 with a 120 px logo
        // gives top 100, bottom 220 > 98, so the top moves up to max(1, -22) = 1.
        if (duoi > Canvas.hh - 52) {
            dinh = Math.max(1, Canvas.hh - 52 - logoCao);
            duoi = dinh + logoCao;
        }
        logoDuoi = duoi;
        // Without a banner, 220 and 60 stand in for the logo size, so the panel still leaves space
        // for the drawn title.
        int logoRong = imgLogo != null ? imgLogo.getWidth() : 220;
        logoTrai = Canvas.hw - logoRong / 2;
        logoPhai = Canvas.hw + logoRong / 2;
        return imgLogo;
    }

    /** Tính vị trí logo thu gọn sát đỉnh màn; trả ảnh logo hoặc null khi không có banner. */
    private static Image datLogoGon() {
        Image imgLogo = Banner.co() ? Banner.logo(Math.min(Canvas.w - 8, 130), 40) : null;
        // The 6 px added is the top margin where the logo is drawn at y = 6 in logoVaBang.
        int logoCao = (imgLogo != null ? imgLogo.getHeight() : 34) + 6;
        logoDuoi = logoCao;
        int logoRong = imgLogo != null ? imgLogo.getWidth() : 160;
        logoTrai = Canvas.hw - logoRong / 2;
        logoPhai = Canvas.hw + logoRong / 2;
        return imgLogo;
    }

    /**
     * Vẽ logo và trả vùng {x, y, rộng, cao} cho bảng. Thử bố cục ngang trước, rồi logo
     * thường; nếu {@link #dat} báo thiếu chỗ thì dùng logo thu gọn.
     */
    public static int[] logoVaBang(Graphics g, int rong, int cao, int caoRong, int rongBiBop) {
        // Clears any leftover translation so that the panel rectangle is returned in screen
        // coordinates.
        Canvas.resetTrans(g);
        int[] hang = ngang(g, rong, cao, caoRong, rongBiBop);
        if (hang != null) {
            return hang;
        }
        // This must come before dat, because dat reads logoDuoi, logoTrai and logoPhai set here.
        Image imgLogo = datLogoThuong();
        int[] bang = dat(rong, cao, caoRong, rongBiBop);
        // thieuCho is set only by the dat call just above, so the compact layout is retried only
        // when the normal logo left too little room.
        if (thieuCho) {
            imgLogo = datLogoGon();
            bang = dat(rong, cao, caoRong, rongBiBop);
            if (imgLogo != null) {
                GiaoDien.moClip(g);
                g.drawImage(imgLogo, Canvas.hw, 6, Graphics.TOP | Graphics.HCENTER);
            } else {
                ThuongHieu.veTieuDe(g, Canvas.hw, 24, Canvas.w, 24 + 16);
            }
            return bang;
        }
        if (Banner.co()) {
            // These draw coordinates repeat the top computed in datLogoThuong, so changes to one
            // must be made in the other too.
            ThuongHieu.veLogo(g, Canvas.hw, Math.max(6, Canvas.hh - 100), Canvas.w);
        } else {
            ThuongHieu.veTieuDe(g, Canvas.hw, Math.max(14, Canvas.hh - 125), Canvas.w, Canvas.hh - 54);
        }
        return bang;
    }

    /**
     * Bố cục ngang cho màn rộng có banner: logo ở nửa trái, bảng ở nửa phải.
     * Trả null khi màn không đủ rộng, không có banner hoặc không xếp được.
     */
    static int[] ngang(Graphics g, int rong, int cao, int caoRong, int rongBiBop) {
        int ranh = Canvas.w, dayRanh = Canvas.h - Screen.deltaY;
        // Only used when the width is at least 1.9 times the usable height. For example, 480 x 252
        // passes and 480 x 260 does not.
        if (ranh * 10 < dayRanh * 19 || !Banner.co()) return null;
        int bienTrai0 = le() + Bang.anTrai;
        int bienPhai0 = ranh - le() - Bang.anPhai;
        int bienTren0 = le() + Bang.anTren;
        int bienDuoi0 = dayRanh - le() - Bang.anDuoi;
        int[] mien = Banner.vungKhoiDau();
        int nguongDuoi = mien == null ? bienDuoi0 : Math.min(bienDuoi0, mien[1] - 4);
        // Splits the area at its middle. The logo takes the left half and the panel is centered in
        // the right column.
        int xGiua = (bienTrai0 + bienPhai0) / 2;
        int rongCot = bienPhai0 - xGiua;
        int rongBang = Math.min(rong, rongCot - 8);
        // The panel must be at least 200 px wide and no narrower than rongBiBop, otherwise the
        // horizontal layout is dropped.
        if (rongBang < Math.max(rongBiBop, 200)) return null;
        int caoBang = cao;
        // Panels narrower than 220 use the alternate height caoRong, matching the same 220
        // threshold in dat.
        if (rongBang < 220) {
            caoBang = caoRong;
        }
        int xBang = xGiua + (rongCot - rongBang) / 2;     // bảng canh giữa cột phải
        int trongCot = nguongDuoi - bienTren0;
        int dayBang;
        if (trongCot >= caoBang) {
            dayBang = nguongDuoi;
        } else {
            // Bảng phải xuống dưới vùng banner: cần đủ cao và không đè lên vùng banner.
            if (mien == null || bienDuoi0 - bienTren0 < caoBang) return null;
            dayBang = bienDuoi0;
            // Index 2 of the banner region is its right edge. The panel must start 6 px past it,
            // so it first slides to the right margin and gives up if that still overlaps.
            if (xBang < mien[2] + 6) {
                xBang = Math.max(xGiua, bienPhai0 - rongBang);
                if (xBang < mien[2] + 6) {
                    return null;
                }
            }
        }
        // Keeps the logo at least 8 px left of the panel.
        int mepLogo = Math.min(xGiua, xBang - 8);
        // Uses 16 px of horizontal padding and 8 px of vertical padding. A null here means the
        // banner could not fit, so the caller falls back.
        Image imgLogo = Banner.logo(mepLogo - bienTrai0 - 16, trongCot - 8);
        if (imgLogo == null) return null;
        int lgCenX = (bienTrai0 + mepLogo) / 2;
        int lgTop = (trongCot - imgLogo.getHeight()) / 2 + bienTren0;
        logoDuoi = imgLogo.getHeight() + lgTop;
        logoTrai = lgCenX - imgLogo.getWidth() / 2;
        logoPhai = imgLogo.getWidth() / 2 + lgCenX;
        GiaoDien.moClip(g);
        g.drawImage(imgLogo, lgCenX, lgTop, Graphics.TOP | Graphics.HCENTER);
        // The panel is vertically centered between the top margin and dayBang.
        return new int[] { xBang, bienTren0 + (dayBang - bienTren0 - caoBang) / 2, rongBang, caoBang };
    }

    /**
     * Tìm vùng {x, y, rộng, cao} cho bảng: canh giữa dưới logo, nếu không đủ chỗ thì
     * thử hai bên vùng banner; cuối cùng đặt {@link #thieuCho} và trả vùng đã thu nhỏ.
     */
    public static int[] dat(int rong, int cao, int caoRong, int rongBiBop) {
        // Reset on every call, so the flag reflects only the latest layout attempt.
        thieuCho = false;
        int rongMinh = Canvas.w, dayMinh = Canvas.h - Screen.deltaY;
        int bienTrai = le() + Bang.anTrai, bienPhai = rongMinh - le() - Bang.anPhai;
        int bienTren = le() + Bang.anTren, bienDuoi0 = dayMinh - le() - Bang.anDuoi;
        int[] mien = Banner.vungKhoiDau();

        int rongBo = Math.min(rong, bienPhai - bienTrai);
        int caoBo = rongBo >= 220 ? cao : caoRong;
        // Index 1 of the banner region is its top. The panel must end 4 px above it.
        int dayDuoi = mien == null ? bienDuoi0 : Math.min(bienDuoi0, mien[1] - 4);
        // Starts 6 px below the logo from the latest datLogo call, but never above the top margin.
        int yDuoiLogo = Math.max(bienTren, logoDuoi + 6);
        int caoConLai = dayDuoi - yDuoiLogo;
        if (caoConLai >= caoBo) {
            return new int[] { (bienTrai + bienPhai) / 2 - rongBo / 2, yDuoiLogo + (caoConLai - caoBo) / 2,
                               rongBo, caoBo };
        }
        if (mien != null) {
            // Thử bên phải rồi bên trái vùng banner.
            for (int mep = 0; mep < 2; mep++) {
                // Pass 0 uses the strip right of the banner and pushes the panel to the right
                // margin. Pass 1 uses the strip left of the banner, starting at the left margin.
                int mTrai = mep == 0 ? mien[2] + 6 : bienTrai;
                int mPhai = mep == 0 ? bienPhai : mien[0] - 6;
                int rongMep = Math.min(rong, mPhai - mTrai);
                if (rongMep < rongBiBop) continue;
                int bn = rongMep >= 220 ? cao : caoRong;
                if (mep == 0) mTrai = mPhai - rongMep;
                int yDau = bienTren;
                if (mTrai < logoPhai + 4 && mTrai + rongMep > logoTrai - 4) {
                    // Vùng chồng lên logo theo chiều ngang: xuống dưới đáy logo.
                    yDau = Math.max(bienTren, logoDuoi + 6);
                }
                // The side strips can reach the bottom margin, because they do not overlap the
                // banner horizontally.
                int caoMep = bienDuoi0 - yDau;
                if (caoMep >= bn) {
                    return new int[] { mTrai, yDau + (caoMep - bn) / 2, rongMep, bn };
                }
            }
        }
        thieuCho = true;
        // The fallback keeps the full width and the logo offset, but caps the height to the room
        // left, with a minimum of 40 px. The panel may then overflow the bottom.
        int chiCao = Math.min(caoBo, bienDuoi0 - yDuoiLogo);
        return new int[] { (bienTrai + bienPhai) / 2 - rongBo / 2,
                           yDuoiLogo, rongBo, Math.max(40, chiCao) };
    }

    /** Cao nút. */
    public static int caoNut() {
        return Math.max(26, VungCham.MIN);
    }

    /**
     * The gap between buttons is at least 6 px.
     */
    public static int khe() {
        return Math.max(6, Bang.cach());
    }

    /** Cao ô nhập. */
    public static int caoO() {
        // Never shorter than a list item plus 4. Touch size is counted only up to 26 px.
        return Math.max(Screen.ITEM_HEIGHT + 4, Math.min(26, VungCham.MIN));
    }

    /** Cao dòng nhãn phía trên ô nhập. */
    public static int caoNhan() {
        return ChuDe.cao(3) + 2;
    }

    /** Vẽ một hàng nút chia đều bề rộng; nút cuối lấp hết phần dư. Trả y đáy hàng. */
    public static int hangNut(Graphics g, int xLeft, int y, int rong,
                              String[] nhan, int[] mau, Object[] ma, String tienTo) {
        int n = nhan.length;
        int khe = khe();
        int nutCao = caoNut();
        // The gap total is taken out before dividing. An empty label array divides by zero.
        int r = (rong - (n - 1) * khe) / n;
        for (int i = 0; i < n; i++) {
            int x = xLeft + i * (r + khe);
            // The last button absorbs the rounding remainder. For example, with a width of 100, 3
            // buttons and a gap of 6, the widths are 29, 29 and 30.
            int ngang = i == n - 1 ? xLeft + rong - x : r;
            // Each button's key is the prefix followed by "-" and its index, so the same prefix
            // gives keys ending -0, -1 and so on.
            Bang.nut(g, x, y, ngang, nutCao, nhan[i], mau[i], ma[i], tienTo + "-" + i);
        }
        return y + nutCao;
    }

    /**
     * Vẽ nhãn (bỏ dấu ":" cuối) và ô nhập bên dưới, có khung viền khi {@code boc}.
     * Trả y đáy ô nhập.
     */
    public static int oNhap(Graphics g, TField f, String nhan, int xTrai, int y,
                            int rong, boolean boc) {
        ChuDe.chu(g, nhan.endsWith(":") ? nhan.substring(0, nhan.length() - 1) : nhan,
                xTrai + 1, y, 3, 8017460, 0);
        y += caoNhan();
        f.x = xTrai;
        f.y = y;
        f.width = rong;
        f.height = caoO();
        if (boc) {
            GiaoDien.khoi(g, xTrai - 2, y - 2, rong + 4, f.height + 4, 4, 13120032);
        }
        f.paint(g);
        // The clip is restored to the full screen because the field paint can leave it narrowed.
        g.setClip(0, 0, Canvas.w, Canvas.h);
        return y + f.height;
    }


    /** Mở trang web; lỗi thì hiện hộp thoại ghi địa chỉ. */
    public static void moWeb(String url) {
        try {
            GameMidlet.instance.platformRequest(url);
        } catch (Throwable t) {
            Canvas.startOKDlg("Mở trình duyệt và vào: " + url);
        }
    }

    static int le() {
        return 10;
    }
}
