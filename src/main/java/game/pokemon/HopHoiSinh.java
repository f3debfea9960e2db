/*
 * Shows a server-driven revive-choice box for command -101 and sends the player's pick back. nhan
 * parses the option list into parallel arrays on one shared static instance and shows it. dong
 * hides it, and khiGuc and moLai ask the server to open it. entryCount acts as the open flag:
 * while it is zero, paint draws only the base dialog and update closes the box. Countdowns are
 * worked out from lucNhan, the time the last list arrived, so they tick down without new messages.
 * Keys, taps and the left command all confirm through bam, which checks locks, waits and a 1.5s
 * resend limit.
 */
package game.pokemon;

import game.model.ChatInfo;
import game.model.Command;
import game.model.IAction;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.Dialog;
import game.render.screen.Font;
import game.render.screen.GameScr;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import network.Message;

/**
 * Hộp chọn mồi hồi sinh.
 * Một lệnh -101 duy nhất cho danh sách + chọn:
 *  máy chủ -> [0][title][mô tả][n]([ma][ten][detail][duoc][kho][cho16])*[cho_dong_doi16]
 *  client  -> [1][ma]=chọn | [0]=xin mở
 */
public final class HopHoiSinh extends Dialog {
    /**
     * The same command id is used in both directions; the first byte tells the message kinds
     * apart.
     */
    public static final int LENH = -101;
    private static HopHoiSinh hop;

    private String tieuDe = "";
    private String[] moTa = new String[0];
    private byte[] ma = new byte[0];
    private String[] ten = new String[0];
    private String[] chiTiet = new String[0];
    private boolean[] duoc = new boolean[0];
    private String[] khoa = new String[0];
    private int[] cho = new int[0];
    private int choDongDoi;
    private long lucNhan;
    private int chon;
    private int dau;
    private int entryCount;
    /**
     * Set by the first -101 message received; until then moLai does nothing and returns false.
     */
    public static boolean coMayChu;
    private long lucGui;
    /**
     * Static so the request limit holds even before any box instance exists.
     */
    private static long lucXin;

    /**
     * Row height fits two text lines drawn at dy+1 and dy+14; highlights use H_DONG-2 to leave a
     * gap.
     */
    private static final int H_DONG = 28;

    private HopHoiSinh() {
        left = new Command("Chọn", new IAction() {
            // Runs the same checks as the confirm key.
            public void perform() { bam(chon); }
        });
        right = new Command("Đóng", new IAction() {
            public void perform() { Canvas.currentDialog = null; }
        });
    }

    /**
     * Kind 0 is the single byte of an open request, and kind 1 adds the chosen code. Any exception
     * is swallowed, so a failed send goes unnoticed.
     */
    private static void gui(int loai, int maMoi) {
        try {
            Message m = new Message(LENH);
            m.writer().writeByte(loai);
            if (loai == 1) m.writer().writeByte(maMoi);
            GameService.gI().session.sendMessage(m);
            m.cleanup();
        } catch (Throwable ignored) {}
    }

    /** Khi gục: xin máy chủ mở hộp (mỗi 1.5s 1 lần). */
    public static void khiGuc() {
        long now = System.currentTimeMillis();
        // Example: lucXin=10000 and now=11000 give a gap of 1000, which is under 1500, so no
        // request is sent.
        if (now - lucXin < 1500) return;
        lucXin = now;
        gui(0, 0);
    }

    /** Hiện lại hộp đang có rồi xin máy chủ gửi lại ngay (bỏ qua giới hạn 1.5s). */
    public static boolean moLai() {
        if (!coMayChu) return false;
        if (hop != null && hop.entryCount > 0) Canvas.currentDialog = hop;
        // With lucXin at zero the gap always exceeds 1500, so khiGuc sends at once.
        lucXin = 0;
        khiGuc();
        return true;
    }

    /** Nhận lệnh -101: [0] mở/cập nhật hộp, khác 0 thì đóng hộp. */
    public static boolean nhan(Message m) {
        if (m == null || m.command != LENH) return false;
        try {
            DataInputStream dis = m.reader();
            byte loai = dis.readByte();
            coMayChu = true;
            // Any nonzero kind closes the box but still counts as consumed and marks the server as
            // present.
            if (loai != 0) { dong(); return true; }

            if (hop == null) hop = new HopHoiSinh();
            hop.tieuDe = dis.readUTF();
            String mota = dis.readUTF();
            // Read as unsigned, so n is 0 to 255. With n=0 the box is assigned but closes on its
            // next update.
            int n = dis.readUnsignedByte();
            hop.entryCount = 0;
            hop.ma = new byte[n];
            hop.ten = new String[n];
            hop.chiTiet = new String[n];
            hop.duoc = new boolean[n];
            hop.khoa = new String[n];
            hop.cho = new int[n];
            for (int i = 0; i < n; i++) {
                hop.ma[i] = dis.readByte();
                hop.ten[i] = dis.readUTF();
                hop.chiTiet[i] = dis.readUTF();
                hop.duoc[i] = dis.readByte() != 0;
                hop.khoa[i] = dis.readUTF();
                hop.cho[i] = dis.readShort();
            }
            // Wait times are signed shorts in seconds.
            hop.choDongDoi = dis.readShort();
            // entryCount is set only after every field parsed; a truncated message throws inside
            // the loop and leaves the count at 0, so the box closes instead of painting.
            hop.entryCount = n;
            hop.lucNhan = System.currentTimeMillis();
            // Clearing lucGui lets a choice be sent right after a fresh list arrives.
            hop.lucGui = 0;
            hop.moTa = Font.arialFont.splitFontBStrInLine(mota, rong() - 20);
            // The old selection is kept if it can still be pressed; otherwise it moves to the
            // first unlocked entry, whether or not that entry is still waiting.
            if (hop.chon >= n || !hop.bamDuoc(hop.chon)) hop.chon = hop.dauTienDuoc();

            Canvas.menu.showMenu = false;
            Canvas.currentDialog = hop;
        } catch (Throwable ignored) {}
        // Returns true for every -101 message, even one that failed to parse.
        return true;
    }

    public static void dong() {
        if (hop != null) {
            hop.entryCount = 0;
            // Another dialog that replaced this one is left showing.
            if (Canvas.currentDialog == hop) Canvas.currentDialog = null;
        }
    }

    private int conCho(int i) {
        // Subtracts whole seconds elapsed since receipt. Example: cho=10 with 3.4s elapsed gives
        // 10-3=7; the result never goes below 0.
        int t = cho[i] - (int) ((System.currentTimeMillis() - lucNhan) / 1000L);
        return t < 0 ? 0 : t;
    }

    private boolean bamDuoc(int i) {
        return i >= 0 && i < entryCount && duoc[i] && conCho(i) <= 0;
    }

    private int dauTienDuoc() {
        // Falls back to 0 when nothing is unlocked, so the selection may sit on a locked entry.
        for (int i = 0; i < entryCount; i++) if (duoc[i]) return i;
        return 0;
    }

    /**
     * A locked entry only posts its lock text to chat, and a waiting entry posts the seconds left.
     * Otherwise the code is sent, at most once per 1.5s.
     */
    private void bam(int i) {
        if (i < 0 || i >= entryCount) return;
        if (!duoc[i]) {
            // Bậc chưa mở: chỉ báo điều kiện khoá, không gửi lên máy chủ
            Canvas.gameScr.addChat(new ChatInfo("", khoa[i], 0));
            return;
        }
        int con = conCho(i);
        if (con > 0) {
            Canvas.gameScr.addChat(new ChatInfo("", "Chờ " + con + " giây nữa.", 0));
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lucGui < 1500) return;
        lucGui = now;
        gui(1, ma[i]);
    }

    private static int rong() {
        // Screen width minus a 12px margin, capped at 300. Example: w=240 gives 228, and w=400
        // gives 300.
        int r = Canvas.w - 12;
        return r > 300 ? 300 : r;
    }

    private int hDau() {
        // 13px per description line plus 26 for the title band.
        return moTa.length * 13 + 26;
    }

    private int soDongThay() {
        // Example: h=320 with two description lines gives hDau=52, so (320-56-52-10)/28=7 rows.
        // The result is clamped to at least 1 and at most entryCount.
        int t = (Canvas.h - 56 - hDau() - 10) / H_DONG;
        if (t < 1) t = 1;
        return t > entryCount ? entryCount : t;
    }

    public void paint(Graphics g) {
        Canvas.resetTrans(g);
        if (entryCount <= 0) {
            super.paint(g);
            return;
        }
        int r = rong();
        int x = (Canvas.w - r) / 2;
        int cuaLon = soDongThay();
        int cao = hDau() + cuaLon * H_DONG + 10;
        // Centered in the height above the bottom 40px, but never higher than 4px from the top.
        int y = (Canvas.h - 40 - cao) / 2;
        if (y < 4) y = 4;

        GiaoDien.hop(g, x, y, r, cao);

        // ===== Tiêu đề kiểu hộp thoại Pokemon =====
        GiaoDien.khoiDoc(g, x + 4, y + 4, r - 8, 18, 3, 0xFF6A4D, 0xE8312B);
        GiaoDien.pokeBall(g, x + 14, y + 13, 6, 0);
        Font.arialFontW.drawString(g, tieuDe, x + r / 2 + 6, y + 6, 2);

        // Dòng giải thích
        int dong = y + 24;
        for (int i = 0; i < moTa.length; i++) {
            Font.arialFont.drawString(g, moTa[i], x + r / 2, dong + i * 13, 2);
        }

        int dongDau = y + hDau();
        // Scrolls the window just enough to keep chon visible. Example: 3 rows, chon=5, dau=0
        // gives dau=3.
        if (chon < dau) dau = chon;
        if (chon >= dau + cuaLon) dau = chon - cuaLon + 1;

        for (int t = 0; t < cuaLon; t++) {
            int i = dau + t;
            if (i >= entryCount) break;
            int dy = dongDau + t * H_DONG;
            boolean dung = bamDuoc(i);
            if (i == chon) {
                GiaoDien.chonSang(g, x + 6, dy, r - 12, H_DONG - 2);
                GiaoDien.conTro(g, x + 9, dy + 4, 8);
            } else if (!duoc[i]) {
                // Bậc chưa mở khoá: tô nền riêng
                GiaoDien.khoi(g, x + 6, dy, r - 12, H_DONG - 2, 3, 0xC8DCF4);
            }
            // Bậc chưa mở: nói rõ khoá ở đâu. Còn lại: tên + thời gian chờ trôi sống.
            String dong2 = ten[i];
            // The second line shows the lock reason, the detail, or the detail with the seconds
            // still to wait.
            String dong3 = !duoc[i] ? ("Khoá: " + khoa[i]) : (dung ? chiTiet[i] : chiTiet[i] + " · chờ " + conCho(i) + "s");
            // For code 6, a positive teammate wait replaces that text while its own countdown is
            // still above zero.
            if (ma[i] == 6 && choDongDoi > 0) {
                int cd = choDongDoi - (int) ((System.currentTimeMillis() - lucNhan) / 1000L);
                if (cd > 0) dong3 = "Đang chờ đồng đội: " + cd + "s";
            }
            Font f = duoc[i] ? Font.blackFont : Font.arialFont;
            f.drawString(g, GiaoDien.catChu(f, dong2, r - 34), x + 20, dy + 1, 0);
            Font.arialFont.drawString(g, GiaoDien.catChu(Font.arialFont, dong3, r - 34), x + 20, dy + 14, 0);
        }

        // The arrows mark rows hidden above or below the window.
        if (dau > 0) GiaoDien.muiTen(g, x + r - 14, dongDau - 6, 5, 0x26323C);
        if (dau + cuaLon < entryCount) GiaoDien.muiXuong(g, x + r - 12, dongDau + cuaLon * H_DONG);

        super.paint(g);
    }

    public void update() {
        if (entryCount <= 0) {
            Canvas.currentDialog = null;
            return;
        }
        // Nhân vật còn máu và không ở trạng thái 3 quá 3 giây sau lần nhận cuối: đóng hộp.
        GameScr gameScr = Canvas.gameScr;
        // Closes once the character has hp above 0 and a state other than 3, more than 3s after
        // the last list.
        if (gameScr != null && gameScr.mainChar != null && gameScr.mainChar.hp > 0
                && gameScr.mainChar.state != 3 && System.currentTimeMillis() - lucNhan > 3000L) {
            dong();
            return;
        }
        if (Canvas.keyPressed[2] || Canvas.keyPressed[4]) {
            Canvas.keyPressed[2] = false;
            Canvas.keyPressed[4] = false;
            // Wraps around: moving up from 0 selects the last entry.
            chon = (chon <= 0 ? entryCount : chon) - 1;
        } else if (Canvas.keyPressed[8] || Canvas.keyPressed[6]) {
            Canvas.keyPressed[8] = false;
            Canvas.keyPressed[6] = false;
            chon = chon < entryCount - 1 ? chon + 1 : 0;
        } else if (Canvas.keyPressed[5]) {
            Canvas.keyPressed[5] = false;
            bam(chon);
            return;
        }
        // Repeats paint's geometry, including the clamp of y to 4, so any layout change must be
        // made in both places.
        if (Canvas.isPointerClick) {
            int r = rong();
            int x = (Canvas.w - r) / 2;
            int cuaLon = soDongThay();
            int cao = hDau() + cuaLon * H_DONG + 10;
            int y = (Canvas.h - 40 - cao) / 2;
            int dongDau = (y < 4 ? 4 : y) + hDau();
            for (int t = 0; t < cuaLon; t++) {
                if (dau + t >= entryCount) break;
                if (Canvas.isPointer(x + 6, dongDau + t * H_DONG, r - 12, H_DONG - 2)) {
                    Canvas.isPointerClick = false;
                    int i = dau + t;
                    // Tapping the selected row confirms it; tapping another row only selects it.
                    if (i == chon) {
                        bam(i);
                        return;
                    }
                    chon = i;
                    return;
                }
            }
        }
        // Also reached after the navigation keys, but not after a confirm or a row tap.
        super.update();
    }
}
