package game.pokemon;

import game.model.IAction;
import game.render.Canvas;
import game.render.screen.Dialog;
import game.render.screen.Font;

import javax.microedition.lcdui.Graphics;

/**
 * Hộp XÁC NHẬN hai nút (huỷ / đồng ý). Nội dung ngắt dòng theo độ rộng hộp; khi có loại tiền thì vẽ thêm giá
 * căn giữa dưới nội dung.
 */
public final class HopXacNhan extends Dialog {

    static HopXacNhan me;

    String tieuDe, noiDung, chuChinh, chuPhu;
    IAction co, khong;
    boolean nguyHiem;
    /** Loại tiền của giá cần vẽ (-1 = không vẽ giá). */
    int loaiTien = -1;
    long gia;

    static final String[] TEN_NUT = { "xn-huy", "xn-dong-y" };

    // --- nội dung đã ngắt dòng, giữ đến khi nội dung hoặc độ rộng hộp đổi ---
    String khoaNgat;
    int rongNgat;
    String[] dong;

    public static HopXacNhan gI() { if (me == null) me = new HopXacNhan(); return me; }

    /** Hỏi đồng ý/huỷ. co chạy khi bấm đồng ý, khong chạy khi bấm huỷ (null = chỉ đóng). */
    public static void hoi(String tieuDe, String noiDung, String chu, IAction co, IAction khong) {
        HopXacNhan d = gI();
        // Null content becomes "" so the equals check in paint never sees null; the default button
        // labels are set here too.
        d.tieuDe = tieuDe; d.noiDung = noiDung != null ? noiDung : ""; d.chuChinh = chu != null ? chu : "Đồng ý"; d.chuPhu = "Huỷ";
        // Every call resets the danger flag and price type, so a shared instance keeps nothing
        // from the previous question; hoiGia and hoiNguyHiem set their extras after this.
        d.co = co; d.khong = khong; d.nguyHiem = false; d.loaiTien = -1; d.left = null; d.center = null; d.right = null;
        d.show();
    }

    public static void hoiGia(String tieuDe, String noiDung, String chu, int tien, long gia, IAction co) {
        hoi(tieuDe, noiDung, chu, co, null);
        // This is set after hoi has already called show, so the price counts from the first paint
        // that runs after this.
        gI().loaiTien = tien;
        gI().gia = gia;
    }

    /** Hỏi xác nhận cho thao tác nguy hiểm: huy hiệu và màu tiêu đề đỏ. */
    public static void hoiNguyHiem(String tieuDe, String noiDung,
                                   String chu, IAction co) {
        hoi(tieuDe, noiDung, chu, co, null);
        gI().nguyHiem = true;
    }
    public static boolean dangMo() { return me != null && Canvas.currentDialog == me; }
    /**
     * The dialog is closed and key state cleared before the action runs, so an action that opens a
     * new dialog is not closed by this one.
     */
    void xong(IAction a) { if (Canvas.currentDialog == this) Canvas.currentDialog = null; Canvas.clearKeyPressed(); if (a != null) a.perform(); }

    @Override
    public void paint(Graphics g) {
        Canvas.resetTrans(g);
        // The index order must match TEN_NUT, nutMau and bamBuf: slot 0 is cancel, slot 1 is
        // confirm.
        nut[0] = chuPhu; nut[1] = chuChinh;   // [0]=nút huỷ, [1]=nút đồng ý

        // Rộng hộp theo tiêu đề, nội dung, nút và độ rộng giá.
        int coTien = loaiTien >= 0 ? TienTe.rongGia(loaiTien, gia, Font.blackFont, false) : 0;
        String _td = tieuDe != null ? tieuDe : "Xác nhận";
        int w = HopThongBao.rongHop(_td, noiDung, nut, coTien);
        // Ngắt lại nội dung khi nội dung hoặc độ rộng hộp đổi.
        if (dong == null || !noiDung.equals(khoaNgat) || rongNgat != w) {
            dong = ChuDe.ngat(noiDung, 2, w - HopThongBao.pad() * 2, 40);
            khoaNgat = noiDung;
            rongNgat = w;
        }
        // A dangerous confirmation only changes the colour of the confirm button; cancel keeps
        // colour 4.
        nutMau[0] = 4; nutMau[1] = nguyHiem ? 5 : 2;
        bamBuf[0] = bamHuy; bamBuf[1] = bamCo;
        // Chiều cao phần giá dưới nội dung (0 khi không có giá).
        boGoc[0] = loaiTien >= 0 ? TienTe.coTheoChu(Font.blackFont) + 8 : 0;
        String _tit = tieuDe != null ? tieuDe : "";
        if (nguyHiem) HopThongBao.datHuyHieu(48, NAN_EXACT, false);
        else if (_tit.startsWith("Mua") || _tit.startsWith("Bán") || loaiTien >= 0)
            HopThongBao.datHuyHieu(8, KIM_EXACT, true);
        else HopThongBao.chonHuyHieu(_tit, noiDung, 3);
        int[] r = HopThongBao.ve(g, w, tieuDe != null ? tieuDe : "Xác nhận", nguyHiem ? NAN_EXACT : KIM_EXACT,
                dong, boGoc, nut, nutMau, bamBuf, bamHuy, true, null, TEN_NUT);
        // Vẽ giá căn giữa theo hộp.
        if (loaiTien >= 0) {
            int w2 = TienTe.rongGia(loaiTien, gia, Font.blackFont, false);
            // r[0] and r[2] are taken as the box x and width and r[4] as the bottom of the
            // content; the price is centred as x + w/2 - priceWidth/2.
            TienTe.veGia(g, loaiTien, gia, r[0] + r[2] / 2 - w2 / 2, r[4] + 4, Font.blackFont, false);
        }
    }

    // Đếm số dòng khi ngắt nội dung theo độ rộng (tối đa 8 dòng).
    static int demDong(Font f, String nd, int wNoi) {
        if (nd == null || nd.length() == 0) return 0;
        int n = 0;
        String s = nd;
        while (s.length() > 0 && n < 8) {
            // lùi về khoảng trắng gần nhất cho vừa wNoi
            int len = s.length();
            // Each step jumps back to the nearest space before len, so a line breaks at a word; a
            // word with no space ahead still fits by trimming one character at a time.
            while (len > 1 && f.getWidth(s.substring(0, len)) > wNoi) { len--; int sp = s.lastIndexOf(' ', len); if (sp > 0) len = sp; }
            // trim drops the spaces at the break, so the next line never starts with a space.
            s = s.substring(len).trim();
            n++;
        }
        return n;
    }

    // phím chọn/Enter = đồng ý; phím mềm/Esc = huỷ.
    @Override
    public void keyPress(int key) {
        // -5 is the select key and 10/13 are Enter; -6/-7 are the soft keys and 27 is Esc. Other
        // keys are ignored.
        if (key == -5 || key == 10 || key == 13) { xong(co); return; }
        if (key == -7 || key == -6 || key == 27) { xong(khong); return; }
    }
    @Override
    public void update() {}

    // màu tiêu đề: đỏ cho thao tác nguy hiểm, vàng cho xác nhận thường
    private static final int NAN_EXACT = 0xC83220;
    private static final int KIM_EXACT = 0xE8861E;
    final String[] nut = new String[2];
    final int[] nutMau = new int[2];
    final IAction[] bamBuf = new IAction[2];
    final int[] boGoc = new int[1];
    final IAction bamHuy = new IAction() { @Override public void perform() { xong(khong); } };
    final IAction bamCo = new IAction() { @Override public void perform() { xong(co); } };
}
