package game.pokemon;

import game.model.GemTemp;
import game.model.GemTemplate;
import game.model.IAction;
import game.model.ItemInInventory;
import game.model.ItemTemplate;
import game.model.MainChar;
import game.render.Canvas;
import game.render.Res;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PhanThuong {

    private PhanThuong() {}

    // Bo nho dem mot o: chuoi da tach lan gan nhat va ket qua cua no.
    private static String khoa;
    private static Vector dem = new Vector();

    /** Tach chuoi phan thuong thanh toi da 8 muc.
     * Bo phan mo ta dung truoc "thưởng" / "nhận được" (hoac truoc dau ':' dau tien
     * neu khong co hai cum tu do), roi tach phan con lai thanh tung muc. */
    public static Vector tach(String chuoi) {
        if (chuoi == null) return new Vector();
        // Returns the very Vector held in the cache, so a caller that changes it also changes what
        // later calls with the same string get back.
        if (chuoi.equals(khoa)) return dem;
        Vector ketQua = new Vector();

        String s = ChuPokemon.thuong(chuoi);
        // cuoi gives the last occurrence, so with several "thưởng" the text after the final one is
        // used.
        int cam = cuoi(s, "th\u01b0\u1edfng");
        if (cam < 0) {
            cam = cuoi(s, "nh\u1eadn \u0111\u01b0\u1ee3c"); // +3 de khi cong 6 ben duoi thi bo qua ca cum tu
            if (cam >= 0) cam += 3;
        }
        String than;
        // No key phrase, so everything after the first ':' counts as items. The index is found in
        // the lowercased copy but applied to the original, which relies on both having the same
        // length.
        if (cam < 0 && s.indexOf(':') >= 0) {
            int deu = s.indexOf(':');
            than = chuoi.substring(deu + 1);
        } else if (cam >= 0) {
            // A ':' counts only if it starts within 14 characters of the phrase. Otherwise the 6
            // characters of "thưởng" are skipped, or with the +3 above, the 9 of "nhận được".
            int deu = s.indexOf(':', cam);
            // Chi lay dau ':' nam gan ngay sau cum tu
            if (deu >= 0 && deu <= cam + 14) deu++;
            else { cam += 6; deu = cam; }
            than = chuoi.substring(deu);
        } else {
            than = chuoi;
        }
        String[] mang = tachNhieu(than);
        // At most 8 items are kept, and pieces that are not recognised do not use up a slot.
        for (int i = 0; i < mang.length && ketQua.size() < 8; i++) {
            Muc muc = nhan(mang[i].trim());
            if (muc != null) ketQua.addElement(muc);
        }
        // Luu lai cho lan goi sau
        PhanThuong.khoa = chuoi;
        dem = ketQua;
        return ketQua;
    }

    /** Tach theo dau "," ";" "|" "\n", dau "." khi sau no la khoang trang (hoac cuoi
     * chuoi), dau "+" khi truoc no da co chu, va cum " và ". */
    static String[] tachNhieu(String chuoi) {
        Vector v = new Vector();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < chuoi.length(); i++) {
            char c = chuoi.charAt(i);
            boolean cat = c == ',' || c == ';' || c == '|' || c == '\n';
            // A '.' cuts only before a space or at the end, so thousands separators like "1.000"
            // stay inside the number.
            if (!cat && c == '.' && (i + 1 >= chuoi.length() || chuoi.charAt(i + 1) == ' ')) cat = true;
            // A '+' cuts only once the piece already has text, so a leading "+5" stays whole for
            // nhan to strip.
            if (!cat && c == '+' && b.toString().trim().length() > 0) cat = true;
            // Jumping 3 here plus the loop's i++ consumes all 4 characters of " và ".
            if (!cat && c == ' ' && chuoi.startsWith(" v\u00e0 ", i)) { cat = true; i += 3; }
            if (cat) { v.addElement(b.toString()); b.setLength(0); }
            else b.append(c);
        }
        v.addElement(b.toString());
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /** Doi mot muc chu thanh so luong + doi tuong: tien te, kinh nghiem, thuoc,
     * ngoc hoac vat pham theo ten; null neu khong nhan ra. */
    static Muc nhan(String s) {
        if (s.length() == 0) return null;
        // Bo dau '+' o dau
        if (s.charAt(0) == '+') { s = s.substring(1).trim(); }
        int so = 0;
        while (so < s.length() && (Character.isDigit(s.charAt(so)) || s.charAt(so) == '.')) so++;
        long soLuong = 1;
        String ten = s;
        // Khong bat dau bang so: tim so dung sau dau cach hoac '+'
        if (so == 0) {
            // Looks for a digit after a space or '+'. The last character is never checked, so a
            // lone trailing digit is not taken as a count.
            for (int i = 1; i < s.length() - 1; i++) {
                if ((s.charAt(i - 1) == ' ' || s.charAt(i - 1) == '+')
                        && Character.isDigit(s.charAt(i))) {
                    s = s.substring(i);
                    break;
                }
            }
            while (so < s.length() && (Character.isDigit(s.charAt(so)) || s.charAt(so) == '.')) so++;
        }
        // A leading number is a count only if a space or capital letter follows it. A number found
        // after the name that runs to the end is also a count. Otherwise the whole text is the name
        // and only a trailing x/× count is tried.
        if (so > 0 && so < s.length() && (s.charAt(so) == ' ' || Character.isUpperCase(s.charAt(so)))) {
            soLuong = soCua(s.substring(0, so));
            ten = s.substring(so).trim();
        } else if (so > 0 && so == s.length() && ten.length() > so) {
            soLuong = soCua(s);
            ten = ten.substring(0, ten.length() - so).trim();
        } else {
            // 'x5' / 'x 5' o cuoi
            int dx = Math.max(cuoi(s, " x"), cuoi(s, " \u00d7"));
            if (dx > 0) {
                long n2 = soCua(s.substring(dx + 2).trim());
                // soCua gives -1 when there are no digits. In that case the count stays 1 and the
                // name keeps its "x" part.
                if (n2 > 0) { soLuong = n2; ten = s.substring(0, dx).trim(); }
                else { soLuong = 1; }
            } else { soLuong = 1; }
        }
        String tt = ChuPokemon.thuong(ten);
        Muc muc = new Muc();
        muc.so = soLuong;
        muc.ten = ten;
        // Currency and experience use negative codes: -1 xu, -2 lượng, -3 lượng khoá, -100
        // experience. The locked check comes before the exact "lượng" match.
        if (tt.equals("xu")) { muc.o = new Integer(-1); return muc; }
        if (tt.startsWith("l\u01b0\u1ee3ng kho\u00e1") || tt.startsWith("l\u01b0\u1ee3ng kh\u00f3a")) { muc.o = new Integer(-3); return muc; }
        if (tt.equals("l\u01b0\u1ee3ng")) { muc.o = new Integer(-2); return muc; }
        if (tt.indexOf("kinh nghi\u1ec7m") >= 0 || tt.equals("exp")) { muc.o = new Integer(-100); return muc; }
        try {
            // Thuoc theo ten trong MainChar.listPotion
            if (MainChar.listPotion != null) {
                for (int i = 0; i < MainChar.listPotion.length; i++) {
                    if (MainChar.listPotion[i] != null && MainChar.listPotion[i].name != null) {
                        if (ChuPokemon.thuong(MainChar.listPotion[i].name).equals(tt)) {
                            muc.o = new Integer(i); return muc;
                        }
                    }
                }
            }
        } catch (Throwable e) { }
        // Ngoc theo ten
        for (int i = 0; i < Res.gemTemplate.size(); i++) {
            GemTemp gt = (GemTemp) Res.gemTemplate.elementAt(i);
            if (gt.name == null) continue;
            if (ChuPokemon.thuong(gt.name).equals(tt)) {
                GemTemplate g = new GemTemplate();
                // The count is clamped because GemTemplate.number is an int while the parsed count
                // is a long.
                g.id = gt.id; g.number = (int) Math.min(Integer.MAX_VALUE, soLuong);
                muc.o = g; return muc;
            }
        }
        try {
            // Vat pham theo ten
            ItemTemplate[] lo = (ItemTemplate[]) Res.itemTemplates.elementAt(0);
            for (int i = 0; i < lo.length; i++) {
                if (lo[i] == null || lo[i].name == null) continue;
                if (ChuPokemon.thuong(lo[i].name).equals(tt)) {
                    ItemInInventory iv = new ItemInInventory();
                    iv.idTemplate = lo[i].id;
                    iv.charClazz = (Canvas.gameScr != null && Canvas.gameScr.mainChar != null) ? Canvas.gameScr.mainChar.clazz : 0;
                    iv.isEnoughData = true;
                    muc.o = iv;
                    return muc;
                }
            }
        } catch (Throwable e) { }
        return null;
    }

    /** Doc so nguyen o dau chuoi, bo qua dau '.'; -1 neu khong co chu so nao. */
    static long soCua(String s) {
        long n = 0; boolean co = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') { n = n * 10 + (c - '0'); co = true; }
            else if (c == '.') continue;
            else return co ? n : -1;
        }
        return co ? n : -1;
    }

    /** Kich thuoc mot o. */
    public static int coO() {
        return Math.max(Bang.co(28), ChuDe.dt() ? 34 : 30);
    }

    /** Chieu cao cua luoi phan thuong khi ve trong be rong 'rongVe'. */
    public static int cao(String chuoi, int rongVe) {
        Vector th = tach(chuoi);
        if (th.size() == 0) return 0;
        int o = coO();
        int cach = Bang.cach();
        // The gap after the last cell is not needed, hence the + cach. Example: rongVe 200, cell
        // 30, gap 4 gives 204/34 = 6 per row. Then 8 items need 2 rows, so the height is 2*34-4 =
        // 64.
        int per = Math.max(1, (rongVe + cach) / (o + cach));
        return (th.size() + per - 1) / per * (o + cach) - cach;
    }

    /** Ve luoi cac o phan thuong, moi hang canh giua trong be rong 'rong'. Tra ve chieu
     * cao da dung. */
    public static int ve(Graphics g, int x, int y, int rong, String chuoi, IAction khiDong) {
        Vector th = tach(chuoi);
        if (th.size() == 0) return 0;
        int o = coO();
        int cach = Bang.cach();
        // Capped at the item count so that a single short row is centred on the cells that exist,
        // not on the full width.
        int per = Math.max(1, Math.min(th.size(), (rong + cach) / (o + cach)));
        int soHang = (th.size() + per - 1) / per;
        for (int i = 0; i < th.size(); i++) {
            final Muc muc = (Muc) th.elementAt(i);
            int cot = i % per, dong = i / per;
            boolean cuoiDong = (dong == soHang - 1);
            int nTrongDong = cuoiDong ? th.size() - dong * per : per;
            // Every row is centred on its own cell count, so the last row, which may be partial,
            // is also centred.
            int dau = x + (rong - (nTrongDong * (o + cach) - cach)) / 2;
            int ox = dau + cot * (o + cach);
            int oy = y + dong * (o + cach);
            if (muc.o instanceof Integer && ((Integer) muc.o).intValue() < 0) {
                // Example: -1 maps to 0 and -3 to 2, while -100 maps to 99 and takes the generic
                // icon branch.
                int loai = -1 - ((Integer) muc.o).intValue(); // 0 xu, 1 luong, 2 luong khoa; kinh nghiem nam ngoai 0..4
                Bang.oDo(g, ox, oy, o, true, false, null, null);
                int tt = ChuDe.cao(5);
                int bt = Math.max(8, Math.min(16, o - tt - 7));
                if (loai >= 0 && loai < 5) {
                    TienTe.ve(g, loai, ox + (o - bt) / 2, oy + 3, bt);
                    // Dang ky goi y so luong cho o nay
                    TienTe.dangKyGoiY(g, loai, muc.so, ox, oy, o, o);
                } else {
                    BieuTuong.ve(g, 6, ox + (o - bt) / 2, oy + 3, bt, 0xf2c54e, 0);
                }
                ChuDe.chuVienGiua(g, KieuO.soGon((int) Math.min(Integer.MAX_VALUE, muc.so)),
                        ox + o / 2, oy + o - 3 - tt, tt, 5, 0xffffff, 0x1b0e06, 2);
            } else {
                // boSo is set only for this one veO call and cleared right after, so other grids
                // are not affected.
                LuoiTui.boSo = true;
                LuoiTui.veO(g, muc.o, ox, oy, o, false, new IAction() {
                    public void perform() {
                        TheVatPham.moXem(muc.o, "Ph\u1ea7n th\u01b0\u1edfng: " + muc.ten
                                + (muc.so > 1 ? " x" + muc.so : ""), khiDong);
                    }
                }, "phan-thuong-" + i);
                LuoiTui.boSo = false;
                // Gems get no count overlay here.
                if (muc.so > 1 && !(muc.o instanceof GemTemplate))
                    LuoiTui.soLuong(g, ox, oy, o, (int) Math.min(Integer.MAX_VALUE, muc.so));
            }
        }
        return soHang * (o + cach) - cach;
    }

    /**
     * Index of the last occurrence of t in s, or -1 when absent.
     */
    static int cuoi(String s, String t) {
        int p = s.indexOf(t), cuoi = -1;
        while (p >= 0) { cuoi = p; p = s.indexOf(t, p + 1); }
        return cuoi;
    }

    static final class Muc {
        Object o;      // ItemInInventory | GemTemplate | Integer: chi so thuoc, hoac so am cho tien te/kinh nghiem
        long so;
        String ten;
    }
}
