package game.pokemon;

import game.render.Canvas;

/// Phan loai thong bao roi dua vao hop OK hoac DungDo.
public final class ThongBao {

    // Thoi gian hien (ms) theo loai: goc cong them moi chu, gioi han tren la TRAN,
    // ngan nhat TOI_THIEU.
    public static final int TOI_THIEU = 2500;
    static final int[] GOC = { 2500, 4000, 3000, 5000, 6000 };
    static final int[] MOI_CHU = { 60, 40, 60, 60, 40 };
    static final int[] TRAN = { 6000, 6500, 8000, 8000, 8000 };

    // So chu toi da truoc khi phai dung hop.
    static final int DAI_HOP = 170;

    // Loai thong bao.
    public static final int KET_QUA = 0;
    public static final int LOI = 1;
    public static final int TIN = 2;
    public static final int HIEM = 3;
    public static final int SU_KIEN = 4;
    /** Hien bang hop OK. */
    public static final int HOP = 5;

    /** Kieu hinh di kem thong bao. */
    public static final int HINH_KHONG = 0;
    public static final int HINH_ICON = 1;
    public static final int HINH_POKEMON = 2;
    public static final int HINH_BIEU_TUONG = 3;

    static String choCau;
    static int choCauLoai;
    static int choCauHinh;
    static int choCauId;
    static boolean dangMoHop;
    /**
     * One counter per type, indexed 0..HOP.
     */
    public static final int[] DEM = new int[6];

    private ThongBao() {
    }

    static int soChu(String noiDung) {
        // A null message counts as 0 characters.
        if (noiDung == null) return 0;
        int n = 0;
        for (int i = 0; i < noiDung.length(); i++) {
            if (noiDung.charAt(i) != '\n') n++;
        }
        return n;
    }

    public static int thoiGian(int loai, String noiDung) {
        // Any other type, including HOP (5), uses TIN timing, since the tables hold only five
        // entries.
        if (loai < 0 || loai >= GOC.length) loai = TIN;
        // Example: TIN with 50 characters gives 3000 + 50*60 = 6000, under the cap of 8000. LOI
        // with 100 characters gives 8000, which is capped to 6500.
        int d = GOC[loai] + soChu(noiDung) * MOI_CHU[loai];
        return Math.max(TOI_THIEU, Math.min(TRAN[loai], d));
    }

    /// Thoi gian doc toi thieu: 1.5 giay cong 50ms moi chu, it nhat TOI_THIEU;
    /// voi hiem/su kien it nhat 4 giay. Khong vuot qua thoiGian.
    public static int docToiThieu(int loai, String noiDung) {
        // Example: 20 characters gives 1500 + 1000 = 2500. The final min means this never exceeds
        // the display time from thoiGian.
        int d = Math.max(TOI_THIEU, 1500 + soChu(noiDung) * 50);
        if (loai == HIEM || loai == SU_KIEN) d = Math.max(d, 4000);
        return Math.min(thoiGian(loai, noiDung), d);
    }

    static boolean co(String cauThuong, String mau) {
        return cauThuong.indexOf(mau) >= 0;
    }

    /// Chuyen chu thuong, them bang chuyen cho mot so chu hoa tieng Viet.
    static String thuong(String s) {
        String th = s.toLowerCase();
        StringBuffer sb = null;
        for (int i = 0; i < th.length(); i++) {
            char c = th.charAt(i);
            char thuong;
            switch (c) {
                case '\u01A0': thuong = '\u01A1'; break; // O cong
                case '\u01AF': thuong = '\u01B0'; break; // U cong
                case '\u00C2': thuong = '\u00E2'; break; // A mu
                case '\u00CA': thuong = '\u00EA'; break; // E mu
                case '\u00D4': thuong = '\u00F4'; break; // O mu
                case '\u0102': thuong = '\u0103'; break; // A trang
                case '\u0110': thuong = '\u0111'; break; // D gach
                case '\u1EA4': thuong = '\u1EA5'; break; // A mu sac
                case '\u1ED0': thuong = '\u1ED1'; break; // O mu sac
                case '\u1EDE': thuong = '\u1EDF'; break; // O cong hoi
                default: thuong = c; break;
            }
            if (thuong != c) {
                // The copy is made lazily, only on the first changed character. The lengths are
                // equal, so index i stays valid. If nothing changes, th is returned as is.
                if (sb == null) sb = new StringBuffer(th);
                sb.setCharAt(i, thuong);
            }
        }
        if (sb == null) return th;
        return sb.toString();
    }

    static int soDong(String cau) {
        // An empty string still counts as one line.
        int n = 1;
        for (int i = 0; i < cau.length(); i++) {
            if (cau.charAt(i) == '\n') n++;
        }
        return n;
    }

    /// Cau dai (tu 3 dong hoac qua DAI_HOP chu), bao tri, mat ket noi, khoa tai khoan
    /// hay cap nhat phien ban thi dung hop.
    static boolean canHop(String cau, String thuong) {
        // soDong counts newlines + 1. soChu does not count newlines, so two newlines alone already
        // make three lines.
        return soDong(cau) >= 3 || soChu(cau) > DAI_HOP
            || (co(thuong, "bảo trì") && (co(thuong, "máy chủ") || co(thuong, "server") || co(thuong, "phút") || co(thuong, "giây")))
            || co(thuong, "mất kết nối") || co(thuong, "ngắt kết nối")
            || co(thuong, "kết nối lại") || co(thuong, "đăng nhập ở nơi khác")
            || co(thuong, "đăng nhập từ nơi khác") || co(thuong, "nơi khác đăng nhập")
            || (co(thuong, "tài khoản") && (co(thuong, "bị khoá") || co(thuong, "bị khóa") || co(thuong, "bị cấm")))
            || co(thuong, "phiên bản mới") || co(thuong, "cập nhật phiên bản")
            || co(thuong, "khởi động lại");
    }

    static boolean laBoss(String cauThuong) {
        return co(cauThuong, "boss") || co(cauThuong, "trùm");
    }

    static boolean laHiem(String cauThuong) {
        return co(cauThuong, "shiny") || co(cauThuong, "hiếm")
            || co(cauThuong, "huyền thoại") || co(cauThuong, "lên cấp")
            || co(cauThuong, "tiến hoá") || co(cauThuong, "tiến hóa")
            || co(cauThuong, "chúc mừng") || co(cauThuong, "danh hiệu")
            || co(cauThuong, "đạt mốc") || co(cauThuong, "vô địch")
            || co(cauThuong, "trúng") || co(cauThuong, "vĩnh viễn");
    }

    /// Cau bao loi.
    static boolean laLoi(String cauThuong) {
        return cauThuong.startsWith("không ") || cauThuong.startsWith("chưa ")
            || cauThuong.startsWith("bạn phải") || cauThuong.startsWith("bạn cần")
            || cauThuong.startsWith("bạn không") || cauThuong.startsWith("bạn chưa")
            || cauThuong.startsWith("cần ") || cauThuong.startsWith("chỉ ")
            || cauThuong.startsWith("hết ") || cauThuong.startsWith("thiếu ")
            || cauThuong.startsWith("phải ") || cauThuong.startsWith("vui lòng")
            || cauThuong.startsWith("lỗi") || cauThuong.startsWith("có lỗi")
            || co(cauThuong, "không đủ") || co(cauThuong, "không thể")
            || co(cauThuong, "đã đầy") || co(cauThuong, "thất bại")
            || co(cauThuong, "không hợp lệ") || co(cauThuong, "không tìm thấy")
            || co(cauThuong, "không được phép") || co(cauThuong, "đang tạm khoá")
            || co(cauThuong, "đang tạm khóa") || co(cauThuong, "không còn")
            || co(cauThuong, "chưa đủ") || co(cauThuong, "chưa đạt")
            || co(cauThuong, "không trúng");
    }

    static boolean laKetQua(String cauThuong) {
        return co(cauThuong, "nhận được") || co(cauThuong, "câu được")
            || co(cauThuong, "đào được") || co(cauThuong, "đã mua")
            || co(cauThuong, "đã bán") || co(cauThuong, "thành công")
            || co(cauThuong, "hoàn thành") || co(cauThuong, "đã dùng")
            || co(cauThuong, "nhặt") || co(cauThuong, "đã nhận")
            || co(cauThuong, "chế xong") || co(cauThuong, "đổi được")
            || co(cauThuong, "+");
    }

    public static int phanLoai(String cau) {
        if (cau == null) return TIN;
        // The untrimmed cau goes to canHop for the line and length counts. Only the keyword text
        // is trimmed and lowercased.
        String thuong = thuong(cau.trim());

        // Order matters. The box check wins over everything else. Errors are tested before rare,
        // because "không trúng" also contains "trúng", which laHiem would take as rare.
        if (canHop(cau, thuong)) return HOP;
        if (laBoss(thuong) && (co(thuong, "xuất hiện") || co(thuong, "hạ gục")
                || co(thuong, "tiêu diệt") || co(thuong, "đã rời"))) {
            return SU_KIEN;
        }
        if (laLoi(thuong)) return LOI;
        if (laHiem(thuong)) return HIEM;
        // Any "+" anywhere, for example a stat bonus, makes the message a result.
        if (laKetQua(thuong)) return KET_QUA;
        return TIN;
    }

    /// Phan loai thong bao chu chay: tu 3 dong hoac qua 230 chu thi dung hop;
    /// cau khop cac mau ca nhan duoi day di qua phanLoai (khong thanh su kien hay hop);
    /// con lai la su kien.
    public static int phanLoaiChay(String cau) {
        if (cau == null) return TIN;
        String thuong = thuong(cau.trim());
        // The ticker uses 230 characters, a looser limit than DAI_HOP (170). Its box decision also
        // ignores the keyword rules in canHop.
        if (soDong(cau) >= 3 || soChu(cau) > 230) return HOP;
        if (thuong.startsWith("bạn ") || co(thuong, " của bạn")
                || co(thuong, "hết hạn") || co(thuong, "hết tác dụng")
                || co(thuong, "đã hết") || thuong.startsWith("thời gian sử dụng")
                || thuong.startsWith("kích hoạt") || thuong.startsWith("bị giảm")
                || co(thuong, "tinh thông +") || co(thuong, "sát thương")
                || co(thuong, "khoá khi mặc") || thuong.startsWith("lịch đăng nhập")
                || thuong.startsWith("không thể") || thuong.startsWith("thời gian sử dụng")
                || co(thuong, "đã hết hạn")) {
            int d = phanLoai(cau);
            // Personal messages from the ticker never become an event or a box. Those two outcomes
            // are lowered to TIN.
            return (d == SU_KIEN || d == HOP) ? TIN : d;
        }
        return SU_KIEN;
    }

    /// Dang o man choi chinh hoac mot man phu cua game.
    public static boolean trongGame() {
        // Any screen whose class name starts with "game.pokemon.Man" counts as in game, besides
        // gameScr and ManBang.
        return game.render.Canvas.gameScr != null && game.render.Canvas.gameScr.mainChar != null
            && game.render.Canvas.currentScreen != null
            && (game.render.Canvas.currentScreen == game.render.Canvas.gameScr
                || game.render.Canvas.currentScreen instanceof ManBang
                || game.render.Canvas.currentScreen.getClass().getName().startsWith("game.pokemon.Man"));
    }

    public static void hien(String cau, int loai, int hinh, int id) {
        // Null or blank messages are dropped and are not counted.
        if (cau == null || cau.trim().length() == 0) return;
        if (loai == HOP) {
            DEM[HOP]++;
            hop(cau);
            return;
        }
        // As in xongCau, the count is clamped to 0..SU_KIEN while loai itself is passed on
        // unchanged.
        DEM[(loai >= 0 && loai <= SU_KIEN) ? loai : TIN]++;
        DungDo.them(cau, loai, hinh, id, false);
    }

    public static void hien(String cau, int loai) {
        hien(cau, loai, HINH_KHONG, 0);
    }

    /// Danh dau dang mo hop trong luc goi startOKDlg, de tuHopOK khong bat lai.
    static void hop(String cau) {
        // The finally resets the flag even if startOKDlg throws. Otherwise tuHopOK would refuse
        // every later message.
        dangMoHop = true;
        try {
            game.render.Canvas.startOKDlg(cau);
        } finally {
            dangMoHop = false;
        }
    }

    public static void tuMayChu(String cau) {
        hien(cau, phanLoai(cau));
    }

    public static void tuChuChay(String cau) {
        hien(cau, phanLoaiChay(cau));
    }

    /// Tra ve true neu thong bao da duoc hien thay cho hop OK.
    public static boolean tuHopOK(String cau) {
        // Returning false leaves the caller to show its own OK box. A HOP message is still counted
        // here, even though this method does not show it.
        if (dangMoHop || cau == null || !trongGame()) return false;
        int l = phanLoai(cau);
        if (l == HOP) {
            DEM[HOP]++;
            return false;
        }
        hien(cau, l);
        return true;
    }

    static void giuCau(String cau, int loai, int hinh, int id) {
        choCau = cau;
        choCauLoai = loai;
        choCauHinh = hinh;
        choCauId = id;
    }

    /// Ghi cau vua cau xong; neu khong phai cau dang giu thi tach theo dinh dang cu.
    public static void xongCau(String cau) {
        if (cau == null) return;
        // A null choCau never matches. The held message is cleared before DungDo.them, so it is
        // delivered only once.
        if (cau.equals(choCau)) {
            String tho = choCau;
            int l = choCauLoai;
            choCau = null;
            // Out-of-range types are counted under TIN but passed to DungDo unchanged.
            DEM[l >= 0 && l <= SU_KIEN ? l : TIN]++;
            DungDo.them(tho, l, choCauHinh, choCauId, true);
            return;
        }
        String[] p = tachCauCu(cau);
        DEM[KET_QUA]++;
        DungDo.them(p[0], KET_QUA, HINH_BIEU_TUONG, 28, true);
        if (p[1] != null) {
            DEM[TIN]++;
            DungDo.them(p[1], TIN, HINH_BIEU_TUONG, 4, false);
        }
    }

    /// Tach cau "Câu được: ..." thanh dong ket qua (ten, so luong, the luc)
    /// va dong gap (neu co).
    public static String[] tachCauCu(String cau) {
        String[] p = new String[2];
        final String ME = "Câu được: ";
        if (!cau.startsWith(ME)) {
            p[0] = cau;
            return p;
        }
        String s = cau.substring(ME.length());
        // Cat phan the luc con lai truoc.
        int me = s.indexOf(" Thể lực còn ");
        String meCu = null;
        if (me >= 0) {
            // The +1 skips the leading space, so meCu starts at "Thể lực còn". The trailing full
            // stop is dropped before it is appended on its own line.
            meCu = s.substring(me + 1).trim();
            if (meCu.endsWith(".")) meCu = meCu.substring(0, meCu.length() - 1);
            s = s.substring(0, me).trim();
        }
        // Worked example: "Câu được: 3 Cá chép (bậc 2). Gặp Pikachu! Thể lực còn 5." gives p[0]
        // "Câu được Cá chép ×3\nThể lực còn 5" and p[1] "Bạn vừa gặp Pikachu!". Each part is cut
        // from the end in this order.
        int go = s.indexOf(". Gặp ");
        if (go >= 0) {
            String ten = s.substring(go + ". Gặp ".length()).trim();
            if (ten.endsWith("!") || ten.endsWith(".")) ten = ten.substring(0, ten.length() - 1);
            p[1] = "Bạn vừa gặp " + ten + "!";
            s = s.substring(0, go);
        }
        int bac = s.indexOf(" (bậc ");
        if (bac >= 0) s = s.substring(0, bac);
        // Tien to so luong truoc dau cach; mac dinh 1.
        int sp = s.indexOf(' ');
        // If there is no space, pre is "1" and soSo stays true, but sp > 0 fails, so the whole of
        // s is the name with quantity 1. If the first word is not all digits, the whole of s is
        // also the name, with ×1.
        String pre = sp > 0 ? s.substring(0, sp) : "1";
        boolean soSo = pre.length() > 0;
        for (int i = 0; i < pre.length(); i++) {
            if (!Character.isDigit(pre.charAt(i))) soSo = false;
        }
        String ten = (soSo && sp > 0) ? s.substring(sp + 1) : s;
        p[0] = "Câu được " + ten.trim() + " ×" + (soSo ? pre : "1")
            + (meCu == null ? "" : "\n" + meCu);
        return p;
    }
}
