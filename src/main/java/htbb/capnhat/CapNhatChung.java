package htbb.capnhat;

import game.pokemon.CapNhatNen;

import java.io.File;
import java.io.IOException;

/**
 * Khung dùng chung cho các loại cập nhật nền: mỗi lúc chỉ chạy một lượt tải,
 * trạng thái/tiến độ/huỷ an toàn giữa các luồng; lớp con quyết định nơi tải và cách cài.
 */
public abstract class CapNhatChung implements CapNhatNen {
    protected volatile String loi = "", ghiChu = "";
    protected volatile long da, tong;
    protected volatile boolean huy;

    /** 0 chưa chạy/đã huỷ, 1 đang tải, 2 đang kiểm/cài, 3 xong, 4 lỗi. */
    protected volatile int trangThai = 0;
    /**
     * Written only inside synchronized methods and read without a lock by the worker thread, hence
     * volatile.
     */
    private volatile int luot;
    protected volatile String phienBan = "";
    protected volatile File tepXong;
    private Thread luong;

    /** Hỗ trợ khi link tải và mã SHA-256 hợp lệ và loại này cài được từ link đó. */
    @Override
    public boolean hoTro(String urlTai, String sha256) {
        // Checks are cheap to expensive: a malformed link or hash is rejected before the subclass
        // is asked.
        return TaiVe.urlHopLe(urlTai) && TaiVe.shaHopLe(sha256) && coTheCai(urlTai);
    }

    /**
     * Tên tệp lấy từ đoạn cuối URL (bỏ ?query/#frag), ký tự lạ thay bằng '_',
     * bỏ dấu chấm đầu để khỏi thành tệp ẩn; ngắn hơn 3 ký tự -> dùng tên mặc định.
     */
    public static String tenTep(String url, String macDinh) {
        String s = url == null ? "" : url;
        int h = s.indexOf('?');
        if (h >= 0) s = s.substring(0, h);
        h = s.indexOf('#');
        if (h >= 0) s = s.substring(0, h);
        String ten = s.substring(s.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        while (ten.startsWith(".")) ten = ten.substring(1);
        return ten.length() < 3 ? macDinh : ten;
    }

    /** Loại cập nhật này có cài được tệp từ link đó không. */
    protected abstract boolean coTheCai(String urlTai);

    /** Tệp đích để tải về cho một link/một phiên bản. */
    protected abstract File noiTai(String urlTai, String phienBan) throws IOException;

    /** Cài tệp đã tải về (đã khớp SHA-256): trả ghi chú cho người dùng. */
    protected abstract String cai(File tep) throws Exception;

    @Override
    public synchronized void batDau(String urlTai, String sha256, String phienBan) {
        // Statuses 1 and 2 mean a turn is still running, so a second start is ignored rather than
        // run in parallel.
        if (trangThai == 1 || trangThai == 2) return;
        // Clears everything the previous turn left behind, so readers never mix old numbers with
        // the new turn.
        huy = false; da = 0; tong = 0; loi = ""; ghiChu = ""; tepXong = null;
        this.phienBan = phienBan == null ? "" : phienBan;
        trangThai = 1;
        // Each start gets a new turn number. Callbacks and the cancel check compare against it, so
        // a thread from an older start can never touch this run's fields.
        final int luot = ++this.luot;
        luong = new Thread(() -> chay(urlTai, sha256, luot), "HTBB-CapNhat");
        luong.setDaemon(true); luong.start();
    }

    void chay(String urlTai, String sha256, int luot) {
        try {
            File tep = TaiVe.tai(urlTai, sha256, noiTai(urlTai, phienBan), new TaiVe.TienDo() {
                @Override
                public void tienDo(long d, long t) {
                    // Chống chạy đua: chỉ luồng của lượt mới nhất mới được ghi tiến độ,
                    // tránh luồng cũ ghi đè số liệu của lượt hiện tại.
                    if (luot == CapNhatChung.this.luot) { da = d; tong = t; }
                }
                @Override
                public void dangKiem() { if (luot == CapNhatChung.this.luot) trangThai = 2; }
            }, () -> huy || luot != CapNhatChung.this.luot);
            // Cancellation can land after the last chunk. This check stops a cancelled turn from
            // installing.
            if (huy || luot != this.luot) throw new IOException("Đã huỷ");
            tepXong = tep; String g = cai(tep); ghiChu = g == null ? "" : g; trangThai = 3;
        } catch (Throwable ex) {
            // A replaced turn returns quietly. The newer run owns the status, error and progress
            // fields.
            if (luot != this.luot) return; // lượt đã bị thay: không ghi đè trạng thái của lượt mới
            String m = ex.getMessage(); loi = (m == null || m.length() == 0) ? ex.getClass().getSimpleName() : m;
            // A cancelled run goes back to 0 rather than 4, so the user sees no error.
            trangThai = huy ? 0 : 4;
        }
    }

    /** Chờ luồng tải kết thúc, tối đa ms mili giây. */
    public void cho(long ms) throws InterruptedException { Thread t = luong; if (t != null) t.join(ms); }

    @Override public int trangThai() { return trangThai; }
    @Override public long daTai() { return da; }
    @Override public long tong() { return tong; }
    @Override public String loi() { return loi; }
    @Override public String ghiChu() { return ghiChu; }
    /**
     * Bumping the turn makes the running download see itself as cancelled at its next chunk. A
     * finished state (3) is kept so the installed file can still be reinstalled.
     */
    @Override public synchronized void huy() { huy = true; luot++; if (trangThai != 3) trangThai = 0; }

    /** Cài lại tệp đã tải xong (nếu còn); lỗi thì ghi vào loi. */
    @Override public boolean caiLai() {
        // Reads the volatile field once, so the null check and the install use the same file.
        File tep = tepXong;
        // Returns false when nothing was downloaded or the file has since disappeared. Otherwise
        // it returns true even if the install throws.
        if (tep == null || !tep.isFile()) return false;
        try { String g = cai(tep); ghiChu = g == null ? "" : g; if (trangThai == 4) { loi = ""; trangThai = 3; } }
        catch (Throwable e) { loi = String.valueOf(e.getMessage()); trangThai = 4; }
        return true;
    }
}
