package javax.microedition.lcdui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import game.pokemon.VungCham;

import java.util.ArrayDeque;

/**
 * Cầu nối giữa phần MIDP và Android.
 *
 * Nhiệm vụ:
 *   - Kích thước: đổi toạ độ pixel thật -> toạ độ logic.
 *   - Luồng: vẽ + chạm + phím xếp hàng vào MỘT luồng sự kiện -> game vẫn đơn luồng như J2ME.
 *   - Bề mặt vẽ: gắn SurfaceHolder từ View; vẽ qua Canvas Android lên mặt.
 */
public final class NenAndroid {

    public static final int CANH_DAI = 640;   // cạnh dài logic mặc định
    public static final int CANH_NGAN = 360;  // cạnh ngắn logic mặc định
    public static final String TAG = "HTBB";

    /** Kích thước logic frame (đổi khi xoay màn). */
    public static volatile int rong = CANH_DAI;
    public static volatile int cao = CANH_NGAN;

    /** Hệ số nguyên của khung hiện tại. */
    public static volatile int  heSo = 1;

    /** Khung logic hiện tại. */
    public static volatile KhungCoDinh khung = KhungCoDinh.tinh(CANH_DAI, CANH_NGAN);

    private NenAndroid() {}

    /**
     * Tính khung logic từ kích thước pixel thật.
     *
     * @return true nếu kích thước LOGIC đổi (cần báo Canvas layout lại).
     */
    public static boolean tinhKichThuoc(int rongThat, int caoThat) {
        // Zero or negative sizes, for example from a surface not yet laid out, leave every field
        // unchanged and report no change.
        if (rongThat <= 0 || caoThat <= 0) return false;
        KhungCoDinh k = KhungCoDinh.tinh(rongThat, caoThat);
        thatW = rongThat;
        thatH = caoThat;
        lechX = k.lechX; lechY = k.lechY; tiLe = k.tiLe;
        heSo = k.heSoNguyen();
        khung = k;
        // The comparison must happen before rong and cao are overwritten. Only a change in logical
        // size tells the caller to relayout the Canvas; a pure change in scale or offset does not.
        boolean logicDoi = (rong != k.logicW || cao != k.logicH);
        rong = k.logicW;
        cao = k.logicH;
        // Safe-area insets are kept in real pixels and converted again with the new frame, so a
        // rotation keeps them correct without fresh insets from the view.
        tinhAnToan();
        datCoCham(k.tiLe);
        return logicDoi;
    }

    /**
     * Cỡ vùng/cách chạm tự co theo mật độ màn thật chia tỉ lệ khung,
     * để vùng chạm luôn khoảng 44dp.
     */
    static void datCoCham(float heSo) {
        try {
            // The context is read once into a local because ungDung is volatile and can be set
            // from another thread. If it is missing or throws, the last density (default 2.625) is
            // used.
            android.content.Context c = ungDung;
            if (c != null) {
                android.util.DisplayMetrics dm = c.getResources().getDisplayMetrics();
                matDo = dm.density;
            }
        } catch (Throwable ignore) {
        }
        // The scale is clamped to at least 0.1 so a degenerate frame cannot divide by zero or
        // produce huge touch sizes.
        float h = Math.max(0.1f, heSo);
        // The 44 and 8 are dp converted to logical pixels. For example, density 2.625 and scale 2
        // give ceil(57.75 - 0.01) = 58. The -0.01 keeps float noise from pushing an exact whole
        // number up by one.
        VungCham.MIN  = (int) Math.ceil(44f * matDo / h - 0.01f);
        VungCham.CACH = (int) Math.ceil( 8f * matDo / h - 0.01f);
    }

    /** Mật độ màn (density); giá trị mặc định dùng khi chưa có ngữ cảnh ứng dụng. */
    public static volatile float matDo = 2.625f;

    /** Nhận vùng an toàn theo pixel thật rồi đổi sang toạ độ logic. */
    public static void datAnToan(int trai, int tren, int phai, int duoi) {
        anToanThat = new int[]{trai, tren, phai, duoi};
        tinhAnToan();
    }

    private static void tinhAnToan() {
        int[] a = anToanThat;
        int[] t = khung.anToanLogic(a[0], a[1], a[2], a[3]);
        anToanTrai = t[0];
        anToanTren = t[1];
        anToanPhai = t[2];
        anToanDuoi = t[3];
    }

    /** Lệch khung logic trên màn thật. */
    public static volatile int lechX, lechY;
    /** Tỉ lệ khung logic so với màn thật. */
    public static volatile float tiLe = 1f;

    /* Kích thước thật pixel frame. */
    private static volatile int thatW, thatH;

    /* Vùng an toàn theo pixel thật: trái, trên, phải, dưới. */
    private static volatile int[] anToanThat = new int[]{0, 0, 0, 0};
    /** Vùng an toàn theo toạ độ logic. */
    public static volatile int anToanTrai, anToanTren, anToanPhai, anToanDuoi;

    /** Toạ độ chạm bên Android -> toạ độ logic. */
    public static float logicX(float matX) { return khung.logicX(matX); }
    public static float logicY(float matY) { return khung.logicY(matY); }

    /** Ngữ cảnh ứng dụng + hoạt động hiện tại. */
    public static volatile Context ungDung;
    public static volatile Activity hoatDong;
    public static volatile LopPhu lopPhu;

    /** Lớp phủ: vẽ đè lên frame game trên cùng bề mặt. */
    public interface LopPhu {
        boolean dangDong();
        void khungMoi();
        void ve(Graphics g);
        void khungXong();
    }

    private static Thread nhip;

    /**
     * Gắn lớp phủ. Bật nhịp ~60fps; khi lớp phủ đang động thì yêu cầu ghép lại khung
     * (không vẽ lại game) nên không phình hàng đợi.
     */
    public static synchronized void ganLopPhu(LopPhu l) {
        lopPhu = l;
        // The ticker starts only on Android 10+, since the composite-only path needs the
        // RenderNode recorded in ve. It is started once and never stopped. The daemon flag lets it
        // die with the process.
        if (nhip == null && Build.VERSION.SDK_INT >= 29) {
            nhip = new Thread("HTBB-nhip") {
                @Override public void run() {
                    for (;;) {
                        try {
                            Thread.sleep(16);
                            LopPhu lp = lopPhu;
                            // Redraws are requested only while the overlay reports it is animating
                            // and a surface is attached, so an idle overlay costs nothing but the
                            // sleep.
                            if (lp != null && mat != null && lp.dangDong()) luong().yeuCauSoan();
                        } catch (Throwable ignore) {
                        }
                    }
                }
            };
            nhip.setDaemon(true);
            nhip.start();
        }
    }

    /** Luồng sự kiện dùng chung, tạo khi cần lần đầu. */
    private static LuongSuKien luong;

    public static synchronized LuongSuKien luong() {
        if (luong == null) {
            luong = new LuongSuKien();
            luong.start();
        }
        return luong;
    }

    /** Báo Canvas cuối cỡ mới rồi vẽ lại. Xếp vào luồng sự kiện. */
    public static void baoDoiCo() {
        luong().them(new Runnable() {
            @Override public void run() {
                Canvas c = javax.microedition.lcdui.Display.canvasCuoi;
                if (c != null) {
                    c.sizeChanged(rong, cao);
                    c.repaint();
                }
            }
        });
    }

    // ====================================================================
    // Bề mặt vẽ
    //
    // Mặt vẽ được khoá bằng KHOA_MAT vì luồng UI gắn/bỏ mặt trong khi luồng sự kiện vẽ.
    // ====================================================================

    private static final Object KHOA_MAT = new Object();
    private static SurfaceHolder mat;

    public static void datMat(SurfaceHolder h) {
        synchronized (KHOA_MAT) {
            mat = h;
        }
        Canvas c = Display.canvasCuoi;
        if (c != null) c.repaint();
    }

    public static void boMat() {
        synchronized (KHOA_MAT) {
            mat = null;
        }
    }

    // ====================================================================
    // Sự kiện chạm/phím Android -> Canvas hiện tại.
    // ====================================================================

    /**
     * Đổi toạ độ chạm sang toạ độ logic (kẹp trong khung) rồi xếp vào luồng sự kiện.
     *
     * @param kieu 0 = nhấn, 1 = kéo, còn lại = nhả
     */
    public static void cham(final int kieu, float mAndroidX, float mAndroidY) {
        final KhungCoDinh k = khung;
        // Coordinates are converted and clamped on the calling thread, using the frame as it is
        // now, so a later rotation cannot reinterpret a touch that is already queued.
        final int fx = k.logicXKep(mAndroidX);
        final int fy = k.logicYKep(mAndroidY);
        luong().them(new Runnable() {
            @Override public void run() {
                // The screen is read when the event runs, not when it is queued. If a non-Canvas
                // screen is current by then, the event is dropped.
                javax.microedition.lcdui.Displayable t = javax.microedition.lcdui.Display.hienTai;
                if (!(t instanceof javax.microedition.lcdui.Canvas)) return;
                javax.microedition.lcdui.Canvas c = (javax.microedition.lcdui.Canvas) t;
                if (kieu == 0) c.pointerPressed(fx, fy);
                else if (kieu == 1) c.pointerDragged(fx, fy);
                else c.pointerReleased(fx, fy);
            }
        });
    }

    /**
     * Gửi chạm ngay trên luồng gọi, không qua hàng đợi.
     *
     * @param kieu 0 = nhấn, 1 = kéo, còn lại = nhả
     * @param matAndroidX toạ độ logic X (được kẹp trong khung)
     * @param matAndroidY toạ độ logic Y (được kẹp trong khung)
     */
    public static void chamNgay(int kieu, int matAndroidX, int matAndroidY) {
        javax.microedition.lcdui.Displayable t = javax.microedition.lcdui.Display.hienTai;
        if (!(t instanceof javax.microedition.lcdui.Canvas)) return;
        javax.microedition.lcdui.Canvas c = (javax.microedition.lcdui.Canvas) t;
        // Clamping keeps the point inside 0..rong-1 and 0..cao-1. Unlike cham, the values here are
        // already logical, and Canvas is called on the caller's thread.
        int fx = matAndroidX, fy = matAndroidY;
        if (fx < 0) fx = 0;
        if (fy < 0) fy = 0;
        if (fx >= rong) fx = rong - 1;
        if (fy >= cao) fy = cao - 1;
        if (kieu == 0) c.pointerPressed(fx, fy);
        else if (kieu == 1) c.pointerDragged(fx, fy);
        else c.pointerReleased(fx, fy);
    }

    /** Gửi phím ngay trên luồng gọi, không qua hàng đợi — cùng cách với [chamNgay]. */
    public static void phimNgay(int kieu, int maKeyCode) {
        javax.microedition.lcdui.Displayable t = javax.microedition.lcdui.Display.hienTai;
        if (!(t instanceof javax.microedition.lcdui.Canvas)) return;
        javax.microedition.lcdui.Canvas c = (javax.microedition.lcdui.Canvas) t;
        if (kieu == 0) c.keyPressed(maKeyCode);
        else if (kieu == 1) c.keyRepeated(maKeyCode);
        else c.keyReleased(maKeyCode);
    }

    /** Rung nhẹ để phản hồi; Android 10+ dùng hiệu ứng tick có sẵn. */
    public static void rungNhe() {
        final Activity a = hoatDong;
        if (a == null) return;
        try {
            Vibrator vb = (Vibrator) a.getSystemService(Activity.VIBRATOR_SERVICE);
            if (vb == null || !vb.hasVibrator()) return;
            if (Build.VERSION.SDK_INT >= 29) {
                vb.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
            } else {
                vb.vibrate(VibrationEffect.createOneShot(8, 60));
            }
        } catch (Throwable ignore) {}
    }

    /** Xếp sự kiện phím vào luồng sự kiện. */
    public static void phim(final int kieu, final int maKeyCode) {
        luong().them(new Runnable() {
            @Override public void run() {
                javax.microedition.lcdui.Displayable t = javax.microedition.lcdui.Display.hienTai;
                if (!(t instanceof javax.microedition.lcdui.Canvas)) return;
                javax.microedition.lcdui.Canvas c = (javax.microedition.lcdui.Canvas) t;
                if (kieu == 0) c.keyPressed(maKeyCode);
                else if (kieu == 1) c.keyRepeated(maKeyCode);
                else c.keyReleased(maKeyCode);
            }
        });
    }

    /** Ứng dụng hiện/ẩn -> showNotify/hideNotify giống vòng đời J2ME. */
    public static void anHien(final boolean hien) {
        luong().them(new Runnable() {
            @Override public void run() {
                Canvas c = javax.microedition.lcdui.Display.canvasCuoi;
                if (c == null) return;
                if (hien) {
                    c.showNotify();
                    c.repaint();
                } else {
                    c.hideNotify();
                }
            }
        });
    }

    /** Rung điện thoại tối đa 1 giây; trả về true nếu đã rung. */
    public static boolean rung(int ms) {
        Activity a = hoatDong;
        if (a == null || ms <= 0) return false;
        try {
            Vibrator vb = (Vibrator) a.getSystemService(Activity.VIBRATOR_SERVICE);
            if (vb == null || !vb.hasVibrator()) return false;
            // Durations over 1000 ms are cut to 1000; zero or negative returns false without
            // vibrating.
            vb.vibrate(VibrationEffect.createOneShot(Math.min(ms, 1000), VibrationEffect.DEFAULT_AMPLITUDE));
            return true;
        } catch (Throwable ignore) {}
        return false;
    }

    // ====================================================================
    // Hộp nhập TextBox MIDP -> AlertDialog Android.
    // ====================================================================

    private static AlertDialog hopNhap;

    /**
     * Hiện hộp thoại nhập chữ cho một TextBox.
     *
     * Nút đồng ý/huỷ lấy từ lệnh của TextBox: lệnh BACK/CANCEL/STOP/EXIT đầu tiên thành nút huỷ,
     * lệnh khác đầu tiên thành nút đồng ý.
     */
    static void hienNhap(final TextBox tb) {
        final Activity a = hoatDong;
        if (a == null) return;
        a.runOnUiThread(new Runnable() {
            @Override public void run() {
                // Only one input dialog exists at a time; any earlier one is dismissed before the
                // new one is built.
                if (hopNhap != null) {
                    hopNhap.dismiss();
                    hopNhap = null;
                }

                final EditText et = new EditText(a);
                et.setText(tb.getString());
                et.setSelection(et.getText().length());
                et.setSingleLine(true);
                et.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(tb.getMaxSize())
                });

                int kb = InputType.TYPE_CLASS_TEXT;
                int ct = tb.getConstraints();
                int kieu = ct & TextField.CONSTRAINT_MASK;
                if (kieu == TextField.EMAILADDR) kb = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                else if (kieu == TextField.NUMERIC) kb = InputType.TYPE_CLASS_NUMBER;
                else if (kieu == TextField.PHONENUMBER) kb = InputType.TYPE_CLASS_PHONE;
                else if (kieu == TextField.URL) kb = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                else if (kieu == TextField.DECIMAL) kb = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                boolean matKhau = (ct & TextField.PASSWORD) != 0;
                // A password keeps a numeric keyboard when the type was numeric; otherwise it
                // falls back to a text password, which drops the email or URL variation.
                if (matKhau) kb = (kb & InputType.TYPE_CLASS_NUMBER) != 0
                        ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                et.setInputType(kb);
                et.setImeOptions(EditorInfo.IME_ACTION_DONE);
                et.setHint(tb.getTitle() != null && tb.getTitle().length() > 0
                        ? tb.getTitle() : (matKhau ? "Mật khẩu" : "Nhập chữ"));

                Command cmOk = null;
                Command cmCancel = null;
                for (int i = 0; i < tb.lenh.size(); i++) {
                    Command cm = (Command) tb.lenh.elementAt(i);
                    switch (cm.getCommandType()) {
                        case Command.CANCEL:
                        case Command.BACK:
                        case Command.STOP:
                        case Command.EXIT:
                            if (cmCancel == null) cmCancel = cm;
                            break;
                        default:
                            if (cmOk == null) cmOk = cm;
                            break;
                    }
                }

                final Command fOk = cmOk;
                final Command fCancel = cmCancel;

                AlertDialog.Builder b = new AlertDialog.Builder(a,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                String tieu = tb.getTitle();
                b.setTitle(tieu != null && tieu.length() > 0 ? tieu
                        : (matKhau ? "Nhập mật khẩu" : "Nhập chữ"));
                b.setView(et);
                b.setPositiveButton(nhan(fOk, "OK"), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface d, int w) {
                        xong(tb, et.getText().toString(), fOk);
                    }
                });
                b.setNegativeButton(nhan(fCancel, "Huỷ"), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface d, int w) {
                        xong(tb, null, fCancel);
                    }
                });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface d) {
                        xong(tb, null, fCancel);
                    }
                });

                final AlertDialog dlg = b.create();
                et.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    @Override public boolean onEditorAction(TextView v, int ma, KeyEvent e) {
                        // A null KeyEvent with any action, for example Enter from a hardware
                        // keyboard, also submits. Other IME actions that come with a key event are
                        // passed on.
                        if (ma != EditorInfo.IME_ACTION_DONE && e == null) return false;
                        dlg.dismiss();
                        xong(tb, et.getText().toString(), fOk);
                        return true;
                    }
                });
                if (dlg.getWindow() != null) {
                    dlg.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                hopNhap = dlg;
                dlg.show();
                et.requestFocus();
            }
        });
    }

    private static String nhan(Command cm, String macDinh) {
        String s = cm == null ? null : cm.getLabel();
        if (s == null || s.length() == 0) return macDinh;
        if ("Cancel".equalsIgnoreCase(s) || "Back".equalsIgnoreCase(s)) return "Huỷ";
        if ("OK".equalsIgnoreCase(s)) return "Xong";
        return s;
    }

    private static void xong(final TextBox tb, String chuoi, final Command cm) {
        synchronized (NenAndroid.class) {
            // Done, Cancel and the editor action can all fire for one dialog. Clearing hopNhap
            // under the lock lets only the first one apply the text and the command.
            if (hopNhap == null) return;
            hopNhap = null;
        }
        // The text is set on the UI thread before the command is queued, so the command handler
        // already sees the new string. A null string, as on cancel, keeps the old text.
        if (chuoi != null) tb.setString(chuoi);
        luong().them(new Runnable() {
            @Override public void run() {
                if (cm != null) tb.goiLenh(cm);
                else if (javax.microedition.lcdui.Display.canvasCuoi != null
                        && javax.microedition.lcdui.Display.hienTai == tb) {
                    javax.microedition.lcdui.Display.getDisplay(null)
                            .setCurrent(javax.microedition.lcdui.Display.canvasCuoi);
                }
            }
        });
    }

    /** Đóng dialog nhập nếu có (gọi từ luồng bất kỳ). */
    static void anNhap() {
        final Activity a = hoatDong;
        if (a == null) return;
        a.runOnUiThread(new Runnable() {
            @Override public void run() {
                AlertDialog d;
                synchronized (NenAndroid.class) {
                    d = hopNhap;
                    hopNhap = null;
                }
                if (d != null) d.dismiss();
            }
        });
    }

    // ====================================================================
    // Luồng sự kiện — mọi truy cập Canvas đều qua đây.
    // ====================================================================

    /**
     * Một luồng duy nhất phục vụ sự kiện + vẽ, như máy J2ME.
     * Luồng khác thả việc bằng [them] rồi tự chạy tiếp.
     */
    public static final class LuongSuKien extends Thread {

        private final ArrayDeque<Runnable> hang = new ArrayDeque<Runnable>();
        private boolean choVe;
        private boolean choSoan;
        private long soYeuCau;
        private long soDaVe;

        /** Android 10+: mỗi lần paint ghi vào node này, rồi ghép node lên mặt. */
        private RenderNode nutGame;
        /** Graphics dùng lại, gán canvas mới mỗi lần vẽ. */
        private Graphics g;
        private boolean coKhung;

        LuongSuKien() {
            super("HTBB-su-kien");
            setDaemon(true);
        }

        /** Thêm việc vào hàng. Không chờ -> gọi được từ bất kỳ luồng. */
        public void them(Runnable r) {
            synchronized (this) {
                hang.addLast(r);
                notifyAll();
            }
        }

        /**
         * Báo cần vẽ lại: đánh dấu, tăng số yêu cầu, đánh thức luồng.
         * Nhiều lần gọi trước khi kịp vẽ được gộp thành một lần vẽ.
         */
        void yeuCauVe() {
            synchronized (this) {
                // Repeated requests before a paint raise soYeuCau only once, so several repaints
                // collapse into a single frame and a single target number.
                if (!choVe) {
                    choVe = true;
                    soYeuCau++;
                }
                notifyAll();
            }
        }

        /**
         * Chờ lần vẽ đang yêu cầu xong. Từ luồng khác: chờ tối đa 250ms.
         * Trên chính luồng sự kiện: vẽ ngay nếu đang có yêu cầu.
         */
        void choVe() {
            if (Thread.currentThread() != this) {
                synchronized (this) {
                    // Không có yêu cầu mới và đã vẽ hết: không cần chờ.
                    if (!choVe && soDaVe >= soYeuCau) return;
                    // The target is fixed at entry, so paints requested later cannot extend this
                    // wait. The wait always ends within 250 ms, even when no surface is attached
                    // and ve returns without drawing.
                    long mucTieu = soYeuCau;
                    long hetGio = System.currentTimeMillis() + 250;
                    while (soDaVe < mucTieu) {
                        long conLai = hetGio - System.currentTimeMillis();
                        if (conLai <= 0) break;
                        try {
                            wait(conLai);
                        } catch (InterruptedException ex) {
                            // On interrupt the wait ends at once and the paint request stays
                            // pending.
                            return;
                        }
                    }
                }
                return;
            }
            // Called on the event thread itself, waiting would deadlock, because only this thread
            // paints. It takes the pending flag and paints inline instead. soDaVe is not advanced
            // here, so other threads' waiters are satisfied only by the run loop.
            final boolean coViec;
            synchronized (this) {
                coViec = choVe;
                choVe = false;
            }
            if (coViec) ve();
        }

        @Override public void run() {
            for (;;) {
                Runnable r;
                long mucVe;
                synchronized (this) {
                    // The worker sleeps only while there are no queued events, no pending full
                    // paint and no pending composite. Every producer calls notifyAll under this
                    // same monitor, so a wake-up cannot be lost between checking and waiting.
                    while (hang.isEmpty() && !choVe && !choSoan) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // Queued events always run before any drawing, so a burst of touches is
                    // handled in full before the next frame and input sees the state the game
                    // left, as on a single-threaded J2ME device.
                    if (!hang.isEmpty()) {
                        // Sự kiện được ưu tiên trước việc vẽ.
                        r = hang.pollFirst();
                        mucVe = 0;
                    } else {
                        r = null;
                        if (choVe) {
                            mucVe = soYeuCau;
                            choVe = false;
                            // A full paint ends by compositing the node onto the surface, so a
                            // pending composite request is cleared here rather than causing a
                            // second, redundant draw.
                            choSoan = false; // vẽ đầy đã bao gồm ghép
                        } else {
                            mucVe = -1; // -1 = chỉ ghép, không vẽ đầy
                            choSoan = false;
                        }
                    }
                }
                // This is the composite-only path from yeuCauSoan: the node recorded last time is
                // placed on the surface again and the overlay is redrawn, but the game's paint is
                // not called.
                if (r == null && mucVe < 0) {
                    // Chỉ ghép node đã ghi lên mặt, không gọi paint lại.
                    try {
                        soan(javax.microedition.lcdui.Display.canvasCuoi, rong, cao);
                    } catch (Throwable t) {
                        android.util.Log.e("HTBB", "loi ghep", t);
                    }
                    continue;
                }
                if (r != null) {
                    try {
                        r.run();
                    } catch (Throwable t) {
                        android.util.Log.e("HTBB", "loi su kien", t);
                    }
                    continue;
                }
                try {
                    ve();
                } catch (Throwable t) {
                    android.util.Log.e("HTBB", "loi ve", t);
                }
                // soDaVe only moves forward, up to the request number taken before painting.
                // Requests made while this frame was painting keep soYeuCau above it, so waiters
                // for those requests keep waiting.
                synchronized (this) {
                    // Waiters in choVe are woken here; they compare soDaVe with the target they
                    // recorded.
                    if (soDaVe < mucVe) soDaVe = mucVe;
                    notifyAll();
                }
            }
        }

        /**
         * Vẽ MỘT khung của Canvas cuối lên bề mặt.
         * Android 10+: ghi vào RenderNode rồi ghép; máy cũ: vẽ thẳng lên canvas khoá từ mặt.
         */
        private void ve() {
            javax.microedition.lcdui.Canvas t = javax.microedition.lcdui.Display.canvasCuoi;
            if (t == null) return;
            // The surface is checked under the lock only to skip recording when nothing is
            // attached. It may still go away before compositing, and khoaMat then returns null.
            synchronized (KHOA_MAT) {
                if (mat == null) return;
            }

            int w = rong;
            int h = cao;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (nutGame == null) {
                    nutGame = new RenderNode("htbb-game");
                    nutGame.setClipToBounds(true);
                }
                nutGame.setPosition(0, 0, w, h);
                RecordingCanvas rec = nutGame.beginRecording(w, h);
                try {
                    // One Graphics object is reused; ganCanvas points it at this frame's canvas
                    // and size.
                    if (g == null) {
                        g = new Graphics(rec, w, h);
                    }
                    g.ganCanvas(rec, w, h);
                    LopPhu l = lopPhu;
                    if (l != null) l.khungMoi();
                    t.paint(g);
                    if (l != null) l.khungXong();
                } catch (Throwable v) {
                    // Chỉ ghi log 20 lỗi đầu để không ngập log.
                    if (loiVe++ < 20) android.util.Log.e("HTBB", "loi paint", v);
                } finally {
                    // Recording is always closed, even if paint threw, so the node remains usable
                    // and the last complete commands can still be composited.
                    nutGame.endRecording();
                }
                // coKhung lets soan skip compositing until at least one frame has been recorded.
                coKhung = true;
                soan(t, w, h);
                return;
            }

            // Android cũ: không có RenderNode, vẽ thẳng lên canvas khoá từ mặt.
            synchronized (KHOA_MAT) {
                android.graphics.Canvas c = khoaMat();
                if (c == null) return;
                try {
                    // The border fill covers the letterbox area before clipping, since a locked
                    // surface canvas has no guaranteed earlier contents.
                    veVien(c);
                    int n = c.save();
                    vaoKhung(c);
                    try {
                        if (g == null) {
                            g = new Graphics(c, w, h);
                        }
                        g.ganCanvas(c, w, h);
                        LopPhu l = lopPhu;
                        if (l != null) l.khungMoi();
                        t.paint(g);
                        if (l != null) l.khungXong();
                    } catch (Throwable v) {
                        if (loiVe++ < 20) android.util.Log.e("HTBB", "loi paint", v);
                    }
                    // Restoring to the saved count undoes the clip, translate and scale even if
                    // paint left saves unbalanced, so the overlay starts from a clean state.
                    c.restoreToCount(n);
                    veLopPhu(c, w, h);
                } finally {
                    moMat(c);
                }
            }
        }

        /**
         * Ghép node game đã ghi lên mặt theo khung logic, rồi vẽ lớp phủ — không vẽ lại game.
         */
        private void soan(javax.microedition.lcdui.Canvas t, int w, int h) {
            if (nutGame == null || !coKhung) return;
            synchronized (KHOA_MAT) {
                android.graphics.Canvas c = khoaMat();
                if (c == null) return;
                try {
                    veVien(c);
                    int n = c.save();
                    vaoKhung(c);
                    c.drawRenderNode(nutGame);
                    c.restoreToCount(n);
                    veLopPhu(c, w, h);
                } finally {
                    moMat(c);
                }
            }
        }

        /** Vẽ lớp phủ đè lên khung game, trong cùng khung logic. */
        private void veLopPhu(android.graphics.Canvas c, int w, int h) {
            LopPhu l = lopPhu;
            if (l == null) return;
            int n1 = c.save();
            vaoKhung(c);
            try {
                if (gPhu == null) {
                    gPhu = new Graphics(c, w, h);
                }
                gPhu.ganCanvas(c, w, h);
                l.ve(gPhu);
            } catch (Throwable t) {
                if (loiVe++ < 20) android.util.Log.e("HTBB", "loi ve lop phu", t);
            }
            c.restoreToCount(n1);
        }

        private Graphics gPhu;
        private int loiVe;

        /** Cắt theo khung, dời theo lệch và co theo tỉ lệ khung logic. */
        private void vaoKhung(android.graphics.Canvas c) {
            KhungCoDinh k = khung;
            // The clip is in real pixels before the transform; after translate and scale, logical
            // point (x, y) lands at (lechX + x*tiLe, lechY + y*tiLe).
            c.clipRect(k.lechX, k.lechY, k.lechX + k.khungW, k.lechY + k.khungH);
            c.translate(k.lechX, k.lechY);
            c.scale(k.tiLe, k.tiLe);
        }

        /** Tô màu nền cho phần viền ngoài khung. */
        private void veVien(android.graphics.Canvas c) {
            c.drawColor(0xFF0A1426);
        }

        /** Khoá canvas phần cứng của mặt; null nếu chưa có mặt, mặt không hợp lệ hoặc khoá lỗi. */
        private android.graphics.Canvas khoaMat() {
            SurfaceHolder h = mat;
            if (h == null) return null;
            Surface bm = h.getSurface();
            if (bm == null || !bm.isValid()) return null;
            try {
                // Returns null when locking throws, so callers skip the frame instead of failing;
                // each successful lock must be paired with moMat.
                return bm.lockHardwareCanvas();
            } catch (Throwable t) {
                return null;
            }
        }

        private void moMat(android.graphics.Canvas c) {
            try {
                SurfaceHolder h = mat;
                // Errors on post are ignored, because the surface can be destroyed between lock
                // and unlock.
                if (h != null) h.getSurface().unlockCanvasAndPost(c);
            } catch (Throwable ignore) {
            }
        }

        /** Báo cần ghép lại khung (không vẽ lại game); gộp nếu đã có yêu cầu. */
        public void yeuCauSoan() {
            synchronized (this) {
                // Requests made while one is already pending are dropped. The ticker thread calls
                // this every 16 ms, and there is only ever one flag, never a growing queue.
                if (choSoan) return;
                choSoan = true;
                notifyAll();
            }
        }
    }
}
