package game.pokemon;

import game.model.Char;
import game.model.MainChar;
import game.networklogic.GameService;
import game.render.Canvas;

import java.io.DataInputStream;
import java.io.IOException;

import network.Message;

/** Gói 0x86 (-122): bảng chiêu của loài đang dùng và bảng huấn luyện; xin lại tối đa 3 giây một lần. */
public final class HocChieu {

    public static final int LENH = -122;

    /** Nguồn học chiêu: theo cấp hoặc ở NPC. */
    public static final int NGUON_CAP = 0, NGUON_NPC = 1;

    /**
     * dong starts at -1 so dung() stays false until a learnset packet arrives.
     */
    public static int dong = -1, dex, soO;
    public static boolean coLearnset;          // bảng chiêu đã về
    public static byte[] o = new byte[0], he = new byte[0], nguon = new byte[0], capHoc = new byte[0];
    public static short[] loai = new short[0];
    public static String[] tenLoai = new String[0], tenChieu = new String[0];
    public static int[] gia = new int[0];
    public static int n;

    public static boolean coGoiHL;             // đã nhận gói huấn luyện
    public static boolean batHL;               // bảng huấn luyện đang bật
    public static int tong, daDung, soDong;
    public static int[] id = new int[0], diem = new int[0], tran = new int[0], nguong = new int[0], pn1 = new int[0], pn2 = new int[0];
    public static String[] ten = new String[0], moTa = new String[0];
    public static int diemMoiCap = 2, huyHieu, tranThuong;
    public static long giaTay, lucCho; public static int giayCho; public static boolean mienPhi;

    public static int soGui, soNhan;   // số lệnh đã gửi / số gói đã nhận

    private HocChieu() {}

    /** Nhận gói -122; true nếu đúng lệnh (lỗi đọc bị bỏ qua). */
    public static boolean nhan(Message msg) {
        if (msg == null || msg.command != LENH) return false;
        // Any read error is swallowed. Because docGoi fills new arrays and assigns them only after
        // the whole record is read, a short packet leaves the previous tables in place.
        try { docGoi(msg.reader()); } catch (Throwable ignored) {}
        return true;
    }

    /** Kiểu 0: bảng chiêu; kiểu 1: bảng huấn luyện (byte 0 = tắt). */
    public static void docGoi(DataInputStream d) throws IOException {
        // This counts every packet, including ones whose read later fails.
        soNhan++;
        byte kieu = d.readByte();
        if (kieu == 0) {
            short dexMoi = d.readShort();
            byte dongMoi = d.readByte();
            int soOMoi = d.readUnsignedByte();
            int dem = d.readUnsignedByte();
            byte[] oMoi = new byte[dem], heMoi = new byte[dem], nguonMoi = new byte[dem], capMoi = new byte[dem];
            short[] loaiMoi = new short[dem];
            String[] tenLoaiMoi = new String[dem], tenChieuMoi = new String[dem];
            int[] giaMoi = new int[dem];
            for (int i = 0; i < dem; i++) {
                oMoi[i] = d.readByte();
                loaiMoi[i] = d.readShort();
                tenLoaiMoi[i] = d.readUTF();
                tenChieuMoi[i] = d.readUTF();
                heMoi[i] = d.readByte();
                nguonMoi[i] = d.readByte();
                capMoi[i] = d.readByte();
                giaMoi[i] = d.readInt();
            }
            // Publish only after every row has been read, so that the arrays and n always describe
            // the same rows.
            o = oMoi; he = heMoi; nguon = nguonMoi; capHoc = capMoi;
            loai = loaiMoi; tenLoai = tenLoaiMoi; tenChieu = tenChieuMoi; gia = giaMoi;
            n = dem; dex = dexMoi; dong = dongMoi; soO = soOMoi;
            coLearnset = true;
            return;
        }
        if (kieu == 1) {
            // Marked as received even when the payload turns the training table off, so xinNeuChua
            // stops asking.
            coGoiHL = true;
            if (d.readByte() != 0) {
                short tongMoi = d.readShort();
                short daDungMoi = d.readShort();
                int dem = d.readUnsignedByte();
                int[] idMoi = new int[dem], diemMoi = new int[dem], tranMoi = new int[dem], nguongMoi = new int[dem],
                        pn1Moi = new int[dem], pn2Moi = new int[dem];
                String[] tenMoi = new String[dem], moTaMoi = new String[dem];
                for (int i = 0; i < dem; i++) {
                    idMoi[i] = d.readByte();
                    tenMoi[i] = d.readUTF();
                    moTaMoi[i] = d.readUTF();
                    diemMoi[i] = d.readShort();
                    tranMoi[i] = d.readShort();
                    nguongMoi[i] = d.readShort();
                    pn1Moi[i] = d.readShort();
                    pn2Moi[i] = d.readShort();
                }
                long giaTayMoi = d.readLong();
                int giayChoMoi = d.readInt();
                boolean mienPhiMoi = d.readByte() != 0;
                byte diemMoiCapMoi = d.readByte();
                byte huyHieuMoi = d.readByte();
                byte tranThuongMoi = d.readByte();
                id = idMoi; diem = diemMoi; tran = tranMoi; nguong = nguongMoi; pn1 = pn1Moi; pn2 = pn2Moi;
                ten = tenMoi; moTa = moTaMoi;
                soDong = dem; tong = tongMoi; daDung = daDungMoi;
                // lucCho stamps the arrival time that choCon counts down from.
                giaTay = giaTayMoi; giayCho = giayChoMoi; lucCho = System.currentTimeMillis();
                mienPhi = mienPhiMoi; diemMoiCap = diemMoiCapMoi; huyHieu = huyHieuMoi; tranThuong = tranThuongMoi;
                batHL = true;
                // The callback runs after all fields are set, so it sees a consistent table.
                BangHuanLuyen.khiNhan();
                return;
            }
            // A zero flag disables the table but keeps the old rows. conLai returns 0 while
            // disabled.
            batHL = false;
        }
    }

    /** Bảng chiêu đã về và thuộc dòng này. */
    public static boolean dung(int dongMinh) { return coLearnset && dongMinh == dong; }

    /** Tên chiêu theo bảng; không có thì lấy từ PokeChieu. */
    public static String tenChieu(int dong, int ms) {
        if (dung(dong)) {
            int j = hangBatKy(ms);
            if (j >= 0 && tenChieu[j] != null && tenChieu[j].length() > 0) return tenChieu[j];
        }
        return PokeChieu.ten(dong, ms);
    }
    public static int heChieu(int dong, int ms) {
        if (dung(dong)) { int j = hangBatKy(ms); if (j >= 0) return he[j]; }
        return PokeChieu.he(dong, ms);
    }
    public static boolean laNpc(int dong, int ms) {
        if (!dung(dong)) return false;
        int j = hangBatKy(ms);
        return j >= 0 && nguon[j] == NGUON_NPC;
    }

    /** Cấp học chiêu của loài đang dùng (0 nếu không có). */
    public static int capHocLoai(int ms) { int j = hangLoai(ms); return j < 0 ? 0 : capHoc[j]; }
    /** NPC dạy được ngay ở cấp `cap` */
    public static boolean npcHocDuocNgay(int ms, int cap) {
        int j = hangLoai(ms);
        return j >= 0 && nguon[j] == NGUON_NPC && cap >= capHoc[j];
    }
    /** Lý do không học được (null = có thể). */
    public static String lyDoNpc(int ms, int cap) {
        int j = hangLoai(ms);
        if (j >= 0) return cap >= capHoc[j] ? null : "Cần cấp " + capHoc[j];
        int k = hangKhac(ms);
        return k < 0 ? "Loài này không học được" : "Khi tiến hoá: " + tenLoai[k] + " cấp " + capHoc[k];
    }
    public static String trangThai(int ms, int daHoc, int cap) {
        // Level 9 is shown as the maximum.
        if (daHoc > 0) return daHoc >= 9 ? "Tối đa" : "Cấp " + daHoc;
        int j = hangLoai(ms);
        if (j >= 0) return nguon[j] == NGUON_NPC ? "NPC · cấp " + capHoc[j] : "Tự học cấp " + capHoc[j];
        int k = hangKhac(ms);
        return k < 0 ? "Chưa học được" : "Tiến hoá: cấp " + capHoc[k];
    }
    public static String moTaTrangThai(int ms, int daHoc, int cap) {
        int j = hangLoai(ms);
        if (daHoc > 0) return "Đã học · cấp " + daHoc + "/9";
        if (j >= 0) {
            // Prices use currency type 0 from TienTe.
            if (nguon[j] == NGUON_NPC) return "Học ở NPC Blaziken từ cấp " + capHoc[j] + ": " + TienTe.chu(0, gia[j]);
            return cap >= capHoc[j] ? "Tự học ngay (không tốn điểm)" : "Tự học khi đạt cấp " + capHoc[j] + " (không tốn điểm)";
        }
        int k = hangKhac(ms);
        return k < 0 ? "Loài này không học được chiêu này" : "Khi tiến hoá thành " + tenLoai[k] + " (cấp " + capHoc[k] + ")";
    }

    /**
     * Kind 0 requests the tables, 1 allots points and 2 sends with no body. Only kind 1 writes a
     * payload. matDong must be at least as long as diemThem because they share indices.
     */
    static void gui(int kieu, int[] matDong, int[] diemThem) {
        try {
            Message ms = new Message(HocChieu.LENH);
            ms.writer().writeByte(kieu);
            if (kieu == 1) {                       // phân điểm
                int dang = 0;
                // The count is written first and must equal the number of entries that follow, so
                // both loops share the same > 0 filter.
                for (int i = 0; i < diemThem.length; i++) if (diemThem[i] > 0) dang++;
                ms.writer().writeByte(dang);
                for (int i = 0; i < diemThem.length; i++) if (diemThem[i] > 0) {
                    ms.writer().writeByte(matDong[i]);
                    ms.writer().writeShort(diemThem[i]);
                }
            }
            // Send failures are swallowed and soGui is not incremented.
            GameService.gI().session.sendMessage(ms); ms.cleanup();
            soGui++;
        } catch (Throwable ignored) {}
    }

    private static long lucXin;

    /** Xin bảng chiêu, tối đa 3 giây một lần. */
    public static void xin() {
        long nay = System.currentTimeMillis();
        // Calls within 3000 ms of the last real request are dropped silently.
        if (nay - lucXin < 3000) return;
        lucXin = nay;
        gui(0, null, null);
    }

    /** Số lần tự xin khi chưa có đủ hai bảng. */
    private static int lanTuXin;

    public static void xinNeuChua() {
        if (coLearnset && coGoiHL) return;
        if (lanTuXin >= 3) return;              // tự xin tối đa 3 lần
        long dau = lucXin;
        xin();
        // Comparing lucXin shows whether xin() actually sent. Throttled calls do not use up one of
        // the 3 attempts.
        if (lucXin != dau) lanTuXin++;          // chỉ tính nếu thật sự gửi (xin() có giới hạn 3s riêng)
    }

    /** Phân điểm vào các dòng huấn luyện. */
    public static void phanBo(int[] diemThem) { gui(1, id, diemThem); }

    public static void tay() { gui(2, null, null); }

    public static int conLai() { return batHL ? Math.max(0, tong - daDung) : 0; }

    /** Phần nghìn = min(t, nguong)·pn1 + phần vượt nguong·pn2, với t kẹp ở tran. */
    public static int phanNghin(int mo, int phanTram) {
        // Out-of-range rows and non-positive input give 0.
        if (mo < 0 || mo >= soDong || phanTram <= 0) return 0;
        int t = Math.min(phanTram, tran[mo]);
        // Example: tran 50, nguong 20, pn1 10, pn2 5 and phanTram 40 give 20*10 + 20*5 = 300,
        // shown as 30,0%.
        return Math.min(t, nguong[mo]) * pn1[mo] + Math.max(0, t - nguong[mo]) * pn2[mo];
    }

    /** Giá trị phần nghìn thành phần trăm một chữ số thập phân (305 → 30,5%). */
    public static String phanTram(int x) { int v = Math.abs(x); return (x < 0 ? "-" : "") + (v / 10) + "," + (v % 10) + "%"; }

    public static int choCon() {
        if (giayCho <= 0) return 0;
        // Elapsed time is truncated to whole seconds, and the result never drops below 0.
        return (int) Math.max(0, giayCho - (System.currentTimeMillis() - lucCho) / 1000);
    }

    static MainChar mc() { return Canvas.gameScr == null ? null : Canvas.gameScr.mainChar; }

    /** Hàng của chiêu ở ô này cho loài đang dùng; -1 nếu không có. */
    public static int hangLoai(int ms) {
        // Only rows for the species currently in use, dex, count here.
        for (int i = 0; i < n; i++) if (o[i] == ms && loai[i] == dex) return i;
        return -1;
    }

    /** Hàng của chiêu ở ô này cho loài khác, lấy cấp học thấp nhất; -1 nếu không có. */
    public static int hangKhac(int ms) {
        int v = -1;
        for (int i = 0; i < n; i++) if (o[i] == ms && loai[i] != dex)
            if (v < 0 || capHoc[i] < capHoc[v]) v = i;
        return v;
    }

    /** Ưu tiên hàng của loài đang dùng, không có thì loài khác. */
    static int hangBatKy(int ms) { int d = hangLoai(ms); return d >= 0 ? d : hangKhac(ms); }

    static int capChieu(int ms) {
        // -1 means unknown, either no array or an index out of range.
        try { return Char.skillLevelLearnt != null && ms>=0&&ms< Char.skillLevelLearnt.length ? Char.skillLevelLearnt[ms] : -1; } catch(Throwable t){ return -1; }
    }

    /** Số chiêu NPC dạy được ngay ở cấp này mà chưa học. */
    public static int demNpcNgay(int capMinh) {
        int c = 0;
        for (int i = 0; i < n; i++)
            if (loai[i] == dex && nguon[i] == NGUON_NPC && capMinh >= capHoc[i] && capChieu(o[i]) < 1) c++;
        return c;
    }

    /**
     * Resetting lucXin and lanTuXin lets the next xinNeuChua send immediately with a fresh 3
     * attempts. Old arrays remain, but n and soDong hide them.
     */
    public static void xoa() { coLearnset = batHL = false; coGoiHL = false; n = 0; soDong = 0; lucXin = 0; lanTuXin = 0; }
}
