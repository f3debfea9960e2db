package com.prisavik.pokemon;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.KhungCoDinh;
import javax.microedition.lcdui.NenAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.MayChuGia;

/**
 * Lệnh chạy game: HtbbActivity trong Robolectric, chơi theo một kịch bản.
 *
 * <pre>mvn -q test -Dtest=ChayGame -DkichBan=kich_ban.txt</pre>
 *
 * Mỗi dòng kịch bản một bước: {@code wait MS}, {@code tap X Y}, {@code hold X Y MS}, {@code drag X1 Y1 X2 Y2},
 * {@code key MA} (mã J2ME), {@code text CHUOI}, {@code shot TEN}, {@code drop N} (máy chủ giả cắt mọi kết nối
 * và từ chối N lần nối sau), {@code allowinstall} (người chơi bật "cài từ nguồn này" cho ứng dụng),
 * {@code intents} (in các Intent game đã mở từ lần in trước). Toạ độ là điểm ảnh của mặt
 * 1280x720, cũng là cỡ ảnh PNG ghi vào target/man/ (hoặc -DthuMucAnh=...).
 */
@RunWith(ChayHtbb.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChayGame {
    /**
     * Surface size in pixels. It is also the coordinate space for tap, hold and drag, and the size
     * of every screenshot.
     */
    public static final int RONG = 1280, CAO = 720;

    public HtbbActivity hoatDong;
    public View manHinh;
    public MayChuGia mayChu;

    @Test public void chay() throws Exception {
        String kichBan = System.getProperty("kichBan");
        if (kichBan == null) throw new IllegalArgumentException("-DkichBan=<tệp kịch bản>");
        batDau();
        for (String dong : Files.readAllLines(new File(kichBan).toPath())) buoc(dong);
        System.out.println(hoatDong.isFinishing() ? "activity: đã đóng" : "activity: đang chạy");
        // Pending SharedPreferences writes are flushed before copying, so the saved data includes
        // them.
        if (DU_LIEU != null) {
            android.app.QueuedWork.waitToFinish();
            chep(RuntimeEnvironment.getApplication().getDataDir(), new File(DU_LIEU));
        }
    }

    /**
     * -DduLieu=DIR: dữ liệu của ứng dụng (SharedPreferences, RMS) nạp từ DIR và ghi lại vào đó khi xong kịch bản,
     * như máy giữ nó giữa hai lần chạy.
     */
    static final String DU_LIEU = System.getProperty("duLieu");

    /** Chép cây thư mục tu vào den, đè tệp cùng tên. */
    private static void chep(File tu, File den) throws java.io.IOException {
        // A missing source is not an error, for example on the first run with a new data
        // directory.
        if (!tu.isDirectory()) return;
        // Files.walk yields a directory before its contents, so each directory exists before files
        // are copied into it.
        for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) Files.walk(tu.toPath())::iterator) {
            java.nio.file.Path d = den.toPath().resolve(tu.toPath().relativize(p).toString());
            if (Files.isDirectory(p)) Files.createDirectories(d);
            else Files.copy(p, d, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Mở máy chủ giả trên 127.0.0.1 (một cổng trống dưới 32768), trỏ thuộc tính HTBB-May-Chu của ứng dụng vào đó,
     * dựng activity, đưa mặt ngang 1280x720 rồi chờ game dựng Canvas của nó.
     */
    public void batDau() throws Exception {
        // Cổng phải vừa một short (TaiDanhSach đọc nó bằng Short.parseShort).
        for (int p = 20000 + new java.util.Random().nextInt(12000); mayChu == null; p++) {
            // Port already taken: try the next one. Start values 20000 to 31999 keep the port
            // under 32768.
            try { mayChu = new MayChuGia(p); } catch (java.net.BindException e) { }
        }
        mayChu.batDau();
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo ai = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Robolectric's package info may have no metaData bundle yet.
        if (ai.metaData == null) ai.metaData = new android.os.Bundle();
        ai.metaData.putString("HTBB-May-Chu", "127.0.0.1:" + mayChu.cong());
        // Bàn phím ảo chỉ chạy trên máy bật Canvas.isVirTualKey: -DphimAo=true bật nó như máy ấy.
        if (Boolean.getBoolean("phimAo")) game.render.Canvas.isVirTualKey = true;
        // The data is copied in before the activity is built, so the game reads it at start.
        if (DU_LIEU != null) chep(new File(DU_LIEU), app.getDataDir());
        ActivityController<HtbbActivity> ac = Robolectric.buildActivity(HtbbActivity.class).setup();
        hoatDong = ac.get();
        manHinh = ((ViewGroup) hoatDong.findViewById(android.R.id.content)).getChildAt(0);
        ((HtbbActivity.ManHinh) manHinh).surfaceChanged(((HtbbActivity.ManHinh) manHinh).getHolder(),
                PixelFormat.RGBA_8888, RONG, CAO);
        // Waits up to 5 s (500 x 10 ms) for the game's Canvas. It goes on without error if none
        // appears.
        for (int i = 0; i < 500 && Display.canvasCuoi == null; i++) cho(10);
    }

    /** Chạy một dòng kịch bản. */
    public void buoc(String dong) throws Exception {
        // Splits off the command. The rest is kept whole so that "text" can contain spaces.
        String[] p = dong.trim().split("\\s+", 2);
        // Blank lines and lines starting with # are skipped.
        if (p[0].length() == 0 || p[0].startsWith("#")) return;
        String con = p.length > 1 ? p[1] : "";
        String[] s = con.split("\\s+");
        switch (p[0]) {
            case "wait": cho(Integer.parseInt(s[0])); break;
            case "tap": cham(Integer.parseInt(s[0]), Integer.parseInt(s[1])); break;
            case "hold": giu(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2])); break;
            case "drag": keo(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])); break;
            case "key": phim(Integer.parseInt(s[0])); break;
            case "text": go(con); break;
            case "shot": chup(s[0]); break;
            case "drop": mayChu.ngatKetNoi(Integer.parseInt(s[0])); break;
            case "allowinstall": shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true); break;
            case "intents":
                for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                    System.out.println("intent " + i.getAction() + " " + i.getData());
                break;
            default: throw new IllegalArgumentException("bước lạ: " + dong);
        }
    }

    /**
     * Sau batDau: tài khoản mới ten (mật khẩu 123456, thêm thẳng vào máy chủ giả) đăng nhập, tạo Pokémon
     * tên ten (4-10 chữ cái không dấu, số; khởi đầu Charmander) rồi vào thế giới; xong khi GameScr đã có bản đồ.
     */
    public void vaoTheGioi(String ten) throws Exception {
        mayChu.dangKy(ten, "123456");
        choMan(game.render.screen.LoginScr.class);
        // Taps are surface pixels on the 1280x720 login layout. Each text step fills the input box
        // opened by the tap before it.
        for (String d : new String[] {"tap 1027 410", "text " + ten, "tap 1027 490", "text 123456", "tap 1027 600"}) buoc(d);
        choMan(game.render.screen.CharSelectScr.class);
        buoc("tap 637 413");
        choMan(game.render.screen.CreateCharScr.class);
        for (String d : new String[] {"tap 1024 486", "text " + ten, "tap 1131 601"}) buoc(d);
        choMan(game.render.screen.CharSelectScr.class);
        buoc("tap 872 413");
        choMan(game.render.screen.GameScr.class);
    }

    /** Chờ tới khi màn hiện tại là một man (tối đa 10 giây nhân CHAM), rồi thêm một lúc cho nó vẽ xong. */
    public void choMan(final Class man) {
        if (!choDen(() -> man.isInstance(game.render.Canvas.currentScreen), 10000))
            throw new IllegalStateException("chưa tới " + man.getSimpleName() + ": " + game.render.Canvas.currentScreen);
        cho(500);
    }

    /** Chờ ms, vừa chờ vừa chạy việc của luồng chính (hộp nhập, thoát...). */
    public void cho(long ms) {
        long het = System.currentTimeMillis() + ms;
        // Do-while, so the main looper is idled at least once even for 0 ms.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            ghepLopPhu();
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < het);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap nhap;
    private volatile boolean dangGhep;
    private long lanGhep;

    /**
     * Mặt của Robolectric không khoá được, nên NenAndroid không tự ghép lớp phủ HD: ghép nó lên một ảnh
     * nháp mỗi 33 ms như NenAndroid ghép lên mặt, để HUD hiện dần và nhận chạm như trên máy.
     */
    private void ghepLopPhu() {
        final NenAndroid.LopPhu l = NenAndroid.lopPhu;
        // Skips while a compose is still queued, or when less than 33 ms have passed since the
        // last one.
        if (l == null || dangGhep || System.currentTimeMillis() - lanGhep < 33) return;
        lanGhep = System.currentTimeMillis();
        dangGhep = true;
        NenAndroid.luong().them(new Runnable() {
            public void run() {
                try {
                    if (nhap == null) nhap = Bitmap.createBitmap(RONG, CAO, Bitmap.Config.ARGB_8888);
                    android.graphics.Canvas c = new android.graphics.Canvas(nhap);
                    KhungCoDinh k = NenAndroid.khung;
                    c.translate(k.lechX, k.lechY);
                    c.scale(k.tiLe, k.tiLe);
                    l.ve(new Graphics(c, NenAndroid.rong, NenAndroid.cao));
                } finally {
                    // Cleared in finally, so an exception while drawing does not block every later
                    // compose.
                    dangGhep = false;
                }
            }
        });
    }

    /** Máy CI chậm hơn máy phát triển mấy lần: mọi hạn của choDen nhân lên ngần này. */
    static final int CHAM = 3;

    /** Chờ tới khi điều kiện đúng, tối đa ms nhân CHAM (máy bận thì game chậm); trả về điều kiện cuối. */
    public boolean choDen(java.util.function.BooleanSupplier dk, long ms) {
        // Example: choDen(dk, 5000) waits up to 15 s. It polls every 100 ms and returns false on
        // timeout without a last check.
        long het = System.currentTimeMillis() + ms * CHAM;
        while (!dk.getAsBoolean()) {
            if (System.currentTimeMillis() > het) return false;
            cho(100);
        }
        return true;
    }

    private void chamMot(int kieu, float x, float y, long bd) {
        MotionEvent e = MotionEvent.obtain(bd, SystemClock.uptimeMillis(), kieu, x, y, 0);
        manHinh.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Chờ game qua hai khung (cập nhật rồi vẽ): vùng chạm đã theo kịp điều vừa đổi, như mắt người chơi. */
    private void choKhung() {
        final int t = game.render.Canvas.gameTick;
        // Waits up to 1 s x CHAM and goes on without error if the game does not tick.
        choDen(() -> game.render.Canvas.gameTick - t >= 2, 1000);
    }

    /** Chờ camera đứng yên qua bốn khung, để toạ độ chạm tính theo chỗ cũ của nó lại đúng (sau khi đổi bản đồ). */
    public void choCamera() {
        // At most 100 rounds. It returns without error if the camera keeps moving.
        for (int i = 0; i < 100; i++) {
            int x = game.render.screen.GameScr.cmx, y = game.render.screen.GameScr.cmy;
            choKhung();
            choKhung();
            if (x == game.render.screen.GameScr.cmx && y == game.render.screen.GameScr.cmy) return;
        }
    }

    public void cham(int x, int y) {
        choKhung();
        // Every event of one gesture carries the same down time bd, so the events read as one
        // gesture.
        long bd = SystemClock.uptimeMillis();
        chamMot(MotionEvent.ACTION_DOWN, x, y, bd);
        cho(80);
        chamMot(MotionEvent.ACTION_UP, x, y, bd);
        cho(300);
    }

    /** Một chạm giữ MS mili giây rồi nhả. */
    public void giu(int x, int y, int ms) {
        choKhung();
        long bd = SystemClock.uptimeMillis();
        chamMot(MotionEvent.ACTION_DOWN, x, y, bd);
        cho(ms);
        chamMot(MotionEvent.ACTION_UP, x, y, bd);
        cho(300);
    }

    public void keo(int x1, int y1, int x2, int y2) {
        choKhung();
        long bd = SystemClock.uptimeMillis();
        chamMot(MotionEvent.ACTION_DOWN, x1, y1, bd);
        // Eight moves 40 ms apart. Example: a drag from x 0 to x 800 advances 100 px per step.
        for (int i = 1; i <= 8; i++) {
            cho(40);
            chamMot(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8f, y1 + (y2 - y1) * i / 8f, bd);
        }
        chamMot(MotionEvent.ACTION_UP, x2, y2, bd);
        cho(300);
    }

    /** Mã phím Android cho mã J2ME, đúng chiều ngược của HtbbActivity.maJ2me. */
    static int maAndroid(int j2me) {
        switch (j2me) {
            case -1: return KeyEvent.KEYCODE_DPAD_UP;
            case -2: return KeyEvent.KEYCODE_DPAD_DOWN;
            case -3: return KeyEvent.KEYCODE_DPAD_LEFT;
            case -4: return KeyEvent.KEYCODE_DPAD_RIGHT;
            case -5: return KeyEvent.KEYCODE_ENTER;
            case -6: return KeyEvent.KEYCODE_MENU;
            case -7: return KeyEvent.KEYCODE_BACK;
            case -8: return KeyEvent.KEYCODE_DEL;
            case ' ': return KeyEvent.KEYCODE_SPACE;
            case '*': return KeyEvent.KEYCODE_STAR;
            case '#': return KeyEvent.KEYCODE_POUND;
        }
        // Digits and lowercase letters map by offset. Example: 53 is '5', which maps to KEYCODE_0
        // + 5.
        if (j2me >= '0' && j2me <= '9') return KeyEvent.KEYCODE_0 + j2me - '0';
        if (j2me >= 'a' && j2me <= 'z') return KeyEvent.KEYCODE_A + j2me - 'a';
        throw new IllegalArgumentException("mã phím lạ: " + j2me);
    }

    public void phim(int j2me) {
        int ma = maAndroid(j2me);
        hoatDong.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, ma));
        cho(80);
        hoatDong.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, ma));
        cho(300);
    }

    /** Gõ chữ vào hộp nhập đang mở rồi bấm nút đồng ý. */
    public void go(String chu) {
        AlertDialog d = null;
        // Máy bận thì hộp nhập mở chậm: chờ nó tới 30 giây.
        for (int i = 0; i < 150 && (d == null || !d.isShowing()); i++) {
            cho(200);
            d = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        if (d == null || !d.isShowing()) throw new IllegalStateException("không có hộp nhập đang mở");
        timO(d.getWindow().getDecorView()).setText(chu);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        cho(300);
    }

    private static EditText timO(View v) {
        if (v instanceof EditText) return (EditText) v;
        // Depth-first search; the first EditText found is used.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = timO(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Chạy một việc trên luồng sự kiện của game và chờ nó xong. */
    public static void trenLuong(final Runnable viec) {
        final Object xong = new Object();
        // An array, so the anonymous Runnable can set the flag.
        final boolean[] da = {false};
        NenAndroid.luong().them(new Runnable() {
            public void run() {
                try { viec.run(); }
                finally { synchronized (xong) { da[0] = true; xong.notifyAll(); } }
            }
        });
        synchronized (xong) {
            while (!da[0]) {
                // On interrupt the method returns before the job has finished.
                try { xong.wait(); } catch (InterruptedException e) { return; }
            }
        }
    }

    /** Ghi khung game kèm lớp phủ HD, ghép như NenAndroid ghép lên mặt, thành target/man/TEN.png. */
    public File chup(String ten) throws Exception {
        final Bitmap anh = Bitmap.createBitmap(RONG, CAO, Bitmap.Config.ARGB_8888);
        // paint is not public, so it is called through reflection.
        final java.lang.reflect.Method ve = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("paint", Graphics.class);
        ve.setAccessible(true);
        trenLuong(new Runnable() {
            public void run() {
                android.graphics.Canvas c = new android.graphics.Canvas(anh);
                c.drawColor(0xFF0A1426);
                KhungCoDinh k = NenAndroid.khung;
                // The clip keeps game drawing inside the fixed frame. The area around it keeps the
                // fill colour.
                c.clipRect(k.lechX, k.lechY, k.lechX + k.khungW, k.lechY + k.khungH);
                c.translate(k.lechX, k.lechY);
                c.scale(k.tiLe, k.tiLe);
                Graphics g = new Graphics(c, NenAndroid.rong, NenAndroid.cao);
                NenAndroid.LopPhu l = NenAndroid.lopPhu;
                // khungMoi and khungXong bracket the game paint the way NenAndroid does each
                // frame, so the overlay is drawn in its end-of-frame state.
                if (l != null) l.khungMoi();
                try { if (Display.canvasCuoi != null) ve.invoke(Display.canvasCuoi, g); }
                catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
                if (l != null) { l.khungXong(); l.ve(new Graphics(c, NenAndroid.rong, NenAndroid.cao)); }
            }
        });
        // -DthuMucAnh replaces target/man as the output folder.
        File f = new File(System.getProperty("thuMucAnh", "target/man"), ten + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { anh.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f;
    }
}
