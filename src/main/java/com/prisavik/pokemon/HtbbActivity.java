package com.prisavik.pokemon;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.prisavik.pokemon.hd.AmThanhHd;
import com.prisavik.pokemon.hd.Hud;

import javax.microedition.lcdui.NenAndroid;
import javax.microedition.midlet.MIDlet;

/**
 * Cửa của game trên Android. Nhiệm vụ ở đây chỉ là dựng Activity và một
 * MIDlet rồi sang cho nó lo phần còn lại.
 */
public class HtbbActivity extends Activity {
    /**
     * Both fields are static so that a recreated Activity (for example after rotation) reuses the
     * running game instead of starting it again.
     */
    private static MIDlet midlet;
    private static boolean dangChay;

    /** Mặt vẽ của game: báo kích thước, vùng an toàn và chạm cho NenAndroid. */
    static final class ManHinh extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * Not read anywhere in this class.
         */
        private int ngonChinh = -1;

        private final HtbbActivity a;

        ManHinh(HtbbActivity a) {
            super(a);
            this.a = a;
            getHolder().addCallback(this);

            // Vùng an toàn: né phần khuyết màn hình, hai bên chừa thêm một lề nhỏ.
            setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    int trai = 0, tren = 0, phai = 0, duoi = 0;
                    if (Build.VERSION.SDK_INT >= 28 && insets.getDisplayCutout() != null) {
                        DisplayCutout cut = insets.getDisplayCutout();
                        trai  = cut.getSafeInsetLeft();
                        tren  = cut.getSafeInsetTop();
                        phai  = cut.getSafeInsetRight();
                        duoi  = cut.getSafeInsetBottom();
                    }
                    // The side margin is 1/50 of the shorter edge; for 1080x2400 that is 21 px,
                    // used when the cutout inset is smaller.
                    int bienChuyen = Math.min(v.getWidth(), v.getHeight()) / 50;
                    NenAndroid.datAnToan(
                            Math.max(trai, bienChuyen), tren,
                            Math.max(phai, bienChuyen), duoi);
                    return insets;
                }
            });

            // Để đường phím phần cứng (bàn phím rời, D-pad) rơi được vào đây.
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        public void surfaceChanged(SurfaceHolder h, int pixelFormat, int rong, int cao) {
            // Chỉ khởi động game khi màn hình nằm ngang.
            if (rong < cao && !dangChay) {
                return;
            }
            // The new size is applied and the surface attached before batDauGame, so the first
            // frame has a surface to draw on.
            boolean doi = NenAndroid.tinhKichThuoc(rong, cao);
            NenAndroid.datMat(h);

            if (!dangChay) {
                a.batDauGame();
            } else if (doi) {
                NenAndroid.baoDoiCo();
            }
        }

        public void surfaceDestroyed(SurfaceHolder h) {
            // The surface is released so NenAndroid stops drawing to a destroyed holder.
            NenAndroid.boMat();
        }

        public void surfaceCreated(SurfaceHolder h) {
        }

        public boolean onTouchEvent(MotionEvent e) {
            Hud.chamAndroid(e);
            // All touches are consumed, so none reach the default view handling.
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle trangThai) {
        super.onCreate(trangThai);
        // These are set before anything else, because CapNhatApk.ctx and the rest of NenAndroid
        // read them.
        NenAndroid.hoatDong = this;
        NenAndroid.ungDung = getApplicationContext();

        // Lỗi ở luồng phụ chỉ ghi log (như J2ME); lỗi ở luồng chính giao cho bộ xử lý gốc.
        final Thread.UncaughtExceptionHandler goc = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread luong, Throwable loi) {
                // On a non-main thread the error is only logged and that thread dies while the
                // process lives; a main-thread error, or a missing original handler, goes down the
                // normal path.
                if (luong != Looper.getMainLooper().getThread() && goc != null) {
                    Log.e("HTBB", "loi luong " + luong.getName() + " (bo qua nhu J2ME)", loi);
                    return;
                }
                if (goc != null) {
                    goc.uncaughtException(luong, loi);
                }
            }
        });

        // Thuộc tính hệ thống mà MIDlet có thể đọc.
        System.setProperty("microedition.platform", "Android/" + Build.MODEL);
        // The properties are set before the MIDlet is created, so its getProperty calls see them.
        System.setProperty("microedition.configuration", "CLDC-1.1");
        System.setProperty("microedition.profiles", "MIDP-2.0");
        System.setProperty("microedition.locale", "vi-VN");
        System.setProperty("microedition.encoding", "UTF-8");
        System.setProperty("microedition.media.version", "1.1");
        System.setProperty("supports.mixing", "true");

        // The game calls this on exit to close the Activity and end the process.
        MIDlet.khiThoat = new Runnable() {
            public void run() {
                thoat();
            }
        };

        Window cs = getWindow();
        // Giữ màn hình luôn sáng.
        cs.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Vẽ cả vào vùng khuyết màn hình (Android 9+).
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = cs.getAttributes();
            // ALWAYS chỉ có từ Android 11; trước đó dùng SHORT_EDGES.
            lp.layoutInDisplayCutoutMode = Build.VERSION.SDK_INT >= 30
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            cs.setAttributes(lp);
        }

        Hud.khoiTao();
        AmThanhHd.khoiTao(this);

        // The system bars are hidden after setContentView, so the decor view exists.
        manHinh = new ManHinh(this);
        setContentView(manHinh);

        anThanhHeThong();
    }

    private ManHinh manHinh;

    /** Ẩn thanh trạng thái / thanh điều hướng, vuốt thì hiện lại tạm. */
    @SuppressWarnings("deprecation")
    private void anThanhHeThong() {
        Window c = getWindow();
        // API 30 and later use WindowInsetsController; older versions fall back to the deprecated
        // flags.
        if (Build.VERSION.SDK_INT >= 30) {
            c.setDecorFitsSystemWindows(false);
            WindowInsetsController bd = c.getInsetsController();
            if (bd != null) {
                bd.hide(WindowInsets.Type.systemBars());
                bd.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            c.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /** Ẩn lại thanh hệ thống mỗi khi cửa sổ có lại tiêu điểm. */
    @Override
    public void onWindowFocusChanged(boolean coTieuDiem) {
        super.onWindowFocusChanged(coTieuDiem);
        if (coTieuDiem) {
            // The system can show the bars again after a dialog or a swipe, so they are hidden on
            // every focus gain.
            anThanhHeThong();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NenAndroid.hoatDong = this;
        // Before the first start there is no MIDlet to resume; batDauGame starts it from
        // surfaceChanged instead.
        if (dangChay) {
            NenAndroid.anHien(true);
            // Lifecycle calls are queued on the game thread, so they run in order with the game's
            // own work.
            NenAndroid.luong().them(new Runnable() {
                public void run() {
                    try {
                        MIDlet.batDau(midlet);
                    } catch (Throwable t) {
                        Log.e("HTBB", "startApp", t);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        if (dangChay) {
            NenAndroid.anHien(false);
            NenAndroid.luong().them(new Runnable() {
                public void run() {
                    // Unlike onResume there is no catch here, so an exception from pauseApp is not
                    // logged here.
                    MIDlet.tamDung(midlet);
                }
            });
        }
        super.onPause();
    }

    /**
     * Tạo MIDlet của game và chạy nó trên luồng game.
     *
     * Chỉ chạy đúng một lần.
     */
    private void batDauGame() {
        if (dangChay) {
            return;
        }
        // The flag is set before queueing, so a second surfaceChanged cannot queue a second start.
        dangChay = true;
        NenAndroid.luong().them(new Runnable() {
            public void run() {
                try {
                    // The class is loaded by name, so this activity has no compile-time dependency
                    // on the game.
                    midlet = (MIDlet) Class.forName("game.GameMidlet").newInstance();
                    MIDlet.batDau(midlet);
                } catch (Throwable t) {
                    Log.e("HTBB", "khong chay duoc game", t);
                }
            }
        });
    }

    /** Khép hẳn game: đóng Activity rồi kết thúc tiến trình. */
    private void thoat() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                finishAndRemoveTask();
                // Giết tiến trình sau một nhịp để activity kịp đóng.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        // The process is killed 300 ms after finishAndRemoveTask, which lets the
                        // task close first; a static MIDlet would otherwise survive.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 300);
            }
        });
    }

    // -- Bàn phím → mã J2ME --

    /** Đổi mã phím của Android sang mã phím J2ME; 0 nếu phím không dùng. */
    static int maJ2me(KeyEvent e) {
        switch (e.getKeyCode()) {
            // These are the standard MIDP game key codes: -1 to -4 are directions, -5 is fire, -6
            // and -7 are the soft keys, -8 is clear.
            case KeyEvent.KEYCODE_DPAD_UP:    return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN:  return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT:  return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:   return -5;
            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_F1:         return -6;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_F2:         return -7;
            case KeyEvent.KEYCODE_DEL:        return -8;
            case KeyEvent.KEYCODE_SPACE:      return ' ';
            case KeyEvent.KEYCODE_STAR:       return '*';
            case KeyEvent.KEYCODE_POUND:      return '#';
            default:
                break;
        }
        int ma = e.getKeyCode();
        if (ma >= KeyEvent.KEYCODE_0 && ma <= KeyEvent.KEYCODE_9) {
            // Top-row digits map to '0' to '9'; for example KEYCODE_5 gives '0' + 5 = '5'.
            return '0' + (ma - KeyEvent.KEYCODE_0);
        }
        if (ma >= KeyEvent.KEYCODE_NUMPAD_0 && ma <= KeyEvent.KEYCODE_NUMPAD_9) {
            return '0' + (ma - KeyEvent.KEYCODE_NUMPAD_0);
        }
        int kyTu = e.getUnicodeChar();        // các ký tự in được khác giữ nguyên mã
        // Only printable ASCII from '!' to '~' passes; space is handled above, and anything else
        // gives 0 (unused).
        if (kyTu > 32 && kyTu < 127) {
            return kyTu;
        }
        return 0;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        int ma = e.getKeyCode();
        // Phím âm lượng để hệ thống xử lý.
        if (ma == KeyEvent.KEYCODE_VOLUME_UP
            || ma == KeyEvent.KEYCODE_VOLUME_DOWN
            || ma == KeyEvent.KEYCODE_VOLUME_MUTE) {
            return super.dispatchKeyEvent(e);
        }
        int mj2me = maJ2me(e);
        // Unused keys, and all keys before the game starts, go to the system; for example Back
        // then closes the Activity.
        if (mj2me == 0 || !dangChay) {
            return super.dispatchKeyEvent(e);
        }
        if (e.getAction() == KeyEvent.ACTION_DOWN) {
            // Action codes: 0 is a first press, 1 is an auto-repeat, 2 is a release.
            NenAndroid.phim(e.getRepeatCount() > 0 ? 1 : 0, mj2me);
        } else if (e.getAction() == KeyEvent.ACTION_UP) {
            NenAndroid.phim(2, mj2me);
        }
        return true;
    }

    /** Ngữ cảnh ứng dụng. */
    static Context ctx() {
        return NenAndroid.ungDung;
    }
}
