/*
 * Replaces whole words in text using a key/value table read from /pk/chu.bin, and caches the
 * result for each input string. The table loads on the first doiLuon call, or through napBang.
 * napBang sorts the keys longest first, splits them into case-sensitive keys (prefixed "=") and
 * case-insensitive keys, and indexes them by their lowercased first char. doiLuon scans only word
 * starts and takes the first indexed key that matches and is not followed by a word char. A
 * case-insensitive replacement is re-cased to the matched text through theoKieu.
 */
package game.pokemon;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Đổi chữ theo bảng tra nạp từ /pk/chu.bin: chỉ khớp nguyên từ, khóa dài được thử trước.
 */
public final class ChuPokemon {
    private ChuPokemon() {
    }

    /** true = giữ nguyên chữ gốc, không đổi. */
    public static boolean KhongDoi;

    /**
     * Once the cache holds this many entries it is dropped completely; single entries are never
     * evicted.
     */
    private static final int BO_NHO_TOI_DA = 600;
    private static final Hashtable boNho = new Hashtable();

    /**
     * Returns text itself when switched off, null or empty; otherwise returns a cached or freshly
     * computed doiLuon result. napBang clears the cache, so a reloaded table never serves old
     * results.
     */
    public static String D(String text) {
        if (KhongDoi || text == null || text.length() == 0)
            return text;
        Hashtable map = boNho;
        String cached = (String) map.get(text);
        if (cached != null)
            return cached;
        String result = doiLuon(text);
        // Clearing before the put means the new entry always survives: with 600 entries, the 601st
        // distinct text empties the map and becomes its only entry.
        if (map.size() >= BO_NHO_TOI_DA)
            map.clear();
        map.put(text, result);
        return result;
    }

    /**
     * Word-continuation test used after a candidate match. Letters, digits, underscore and
     * combining marks U+0300–U+036F all stop a key from matching the prefix of a longer word.
     */
    private static boolean laChuWord(char c) {
        return laChu(c) || (c >= '0' && c <= '9') || c == '_' || (c >= 0x0300 && c <= 0x036F);
    }

    /**
     * A char counts as upper case only if thuong maps it elsewhere, so digits, punctuation and
     * letters outside the mapped ranges (Greek, Cyrillic) are neither upper nor lower.
     */
    public static boolean laHoa(char c) {
        return thuong(c) != c;
    }

    public static boolean laThuong(char c) {
        return hoa(c) != c;
    }

    public static String thuong(String s) {
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            b.append(thuong(s.charAt(i)));
        }
        return b.toString();
    }

    public static String hoa(String s) {
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            b.append(hoa(s.charAt(i)));
        }
        return b.toString();
    }

    private static boolean daNap;
    /** Độ dài giảm dần để ưu tiên "Bo Vi" trước "Bo". */
    private static String[] khoa;
    /**
     * Parallel to khoa: true where the key came with "=" and must match case exactly.
     */
    private static boolean[] phanBietHoa;
    /**
     * Maps the exact matched text to its value, for "=" keys.
     */
    private static Hashtable phanBiet;
    /**
     * Maps a lowercased key to its value, for keys without "=".
     */
    private static Hashtable khongPhanBiet;
    /**
     * Maps a lowercased first char (Character) to an int[] of the khoa indices that start with it.
     */
    private static Hashtable theoChuDau;

    /**
     * daNap is set first so a missing or broken resource is tried only once. The format is an
     * unsigned short count, then that many pairs of modified-UTF-8 strings. Any read error is
     * swallowed, and the pairs read so far are still installed.
     */
    private static void nap() {
        daNap = true;
        Vector khoaTam = new Vector();
        Vector giaTriTam = new Vector();
        try {
            byte[] data = PokeBody.docTaiNguyen("/pk/chu.bin");
            if (data != null) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                int n = dis.readUnsignedShort();
                for (int i = 0; i < n; i++) {
                    khoaTam.addElement(dis.readUTF());
                    giaTriTam.addElement(dis.readUTF());
                }
            }
        } catch (Throwable ignored) {
        }
        napBang(khoaTam, giaTriTam);
    }

    /**
     * Rebuilds all lookup state from parallel vectors of raw keys and values, which must be the
     * same size and hold Strings.
     */
    public static void napBang(Vector khoaGoc, Vector giaTriGoc) {
        daNap = true;
        int n = khoaGoc.size();
        int[] thuTu = new int[n];
        for (int i = 0; i < n; i++) {
            thuTu[i] = i;
        }
        // Insertion sort of indices by stripped key length, descending. The inner loop stops on
        // equal length, so keys of the same length keep their input order, and that order decides
        // which duplicate wins below.
        for (int i = 1; i < n; i++) {
            int idx = thuTu[i];
            int len = boBang((String) khoaGoc.elementAt(idx)).length();
            int j = i - 1;
            while (j >= 0) {
                String khoaJ = boBang((String) khoaGoc.elementAt(thuTu[j]));
                if (khoaJ.length() < len) {
                    thuTu[j + 1] = thuTu[j];
                    j--;
                } else {
                    break;
                }
            }
            thuTu[j + 1] = idx;
        }

        phanBiet = new Hashtable();
        khongPhanBiet = new Hashtable();
        Vector dsKhoa = new Vector();
        Vector dsPhanBietHoa = new Vector();
        for (int i = 0; i < n; i++) {
            String khoaDay = (String) khoaGoc.elementAt(thuTu[i]);
            String giaTri = (String) giaTriGoc.elementAt(thuTu[i]);
            // A leading "=" marks an exact-case key; "=" alone strips to an empty key and is
            // skipped.
            boolean coBang = khoaDay.startsWith("=");
            String key = boBang(khoaDay);
            if (key.length() == 0)
                continue;
            if (coBang) {
                // The first key in sorted order wins. Later duplicates (the same exact text, or
                // the same lowercase text for insensitive keys) are dropped and never enter khoa.
                if (phanBiet.containsKey(key))
                    continue;
                phanBiet.put(key, giaTri);
                dsPhanBietHoa.addElement(Boolean.TRUE);
            } else {
                String keyThuong = thuong(key);
                if (khongPhanBiet.containsKey(keyThuong))
                    continue;
                khongPhanBiet.put(keyThuong, giaTri);
                dsPhanBietHoa.addElement(Boolean.FALSE);
            }
            dsKhoa.addElement(key);
        }

        khoa = new String[dsKhoa.size()];
        phanBietHoa = new boolean[khoa.length];
        Hashtable theoChu = new Hashtable();
        for (int i = 0; i < khoa.length; i++) {
            khoa[i] = (String) dsKhoa.elementAt(i);
            phanBietHoa[i] = ((Boolean) dsPhanBietHoa.elementAt(i)).booleanValue();
            // Each index list is filled in ascending order, so it stays longest-key-first. For
            // example, "Bo Vi" and "Bo" both land under 'b', and "Bo Vi" is tried first.
            Character dau = new Character(thuong(khoa[i].charAt(0)));
            Vector ds = (Vector) theoChu.get(dau);
            if (ds == null) {
                ds = new Vector();
                theoChu.put(dau, ds);
            }
            ds.addElement(new Integer(i));
        }
        theoChuDau = new Hashtable();
        Enumeration e = theoChu.keys();
        while (e.hasMoreElements()) {
            Object k = e.nextElement();
            Vector ds = (Vector) theoChu.get(k);
            int[] ids = new int[ds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ((Integer) ds.elementAt(i)).intValue();
            }
            theoChuDau.put(k, ids);
        }
        // Cached results of D were computed with the old table.
        boNho.clear();
    }

    private static String boBang(String khoa) {
        return khoa.startsWith("=") ? khoa.substring(1) : khoa;
    }

    /**
     * Compares khoa against s from pos without allocating, and returns false if the key would run
     * past the end. In case-insensitive mode each char pair is compared through thuong.
     */
    private static boolean khop(String s, int pos, String khoa, boolean phanBietHoa) {
        if (pos + khoa.length() > s.length())
            return false;
        for (int i = 0; i < khoa.length(); i++) {
            char a = s.charAt(pos + i);
            char b = khoa.charAt(i);
            if (a != b) {
                if (phanBietHoa || thuong(a) != thuong(b))
                    return false;
            }
        }
        return true;
    }

    /**
     * Adapts a case-insensitive replacement to the casing of the matched source text vi. If all
     * letters are upper and the length is over 1, the whole result is upper. If there are two or
     * more space-separated words each starting upper, each word of dich is capitalised. Otherwise
     * an upper first char capitalises only dich's first char. E.g. "BO" gives hoa(dich); "Bo Vi"
     * with dich "x y" gives "X Y".
     */
    private static String theoKieu(String vi, String dich) {
        if (dich.length() == 0)
            return dich;
        int soTu = 1;
        for (int i = 0; i < vi.length(); i++) {
            if (vi.charAt(i) == ' ')
                soTu++;
        }
        boolean tiengAnh = false;
        if (soTu >= 2) {
            tiengAnh = true;
            int dau = 0;
            // The loop runs to i == length so the last word is checked too. An empty word from
            // doubled or edge spaces, or a word starting with a non-upper char, cancels title
            // case.
            for (int i = 0; i <= vi.length(); i++) {
                if (i == vi.length() || vi.charAt(i) == ' ') {
                    if (i == dau || !laHoa(vi.charAt(dau))) {
                        tiengAnh = false;
                        break;
                    }
                    dau = i + 1;
                }
            }
        }
        boolean coChu = false;
        boolean toanHoa = true;
        for (int i = 0; i < vi.length(); i++) {
            char c = vi.charAt(i);
            if (laChu(c)) {
                coChu = true;
                if (!laHoa(c))
                    toanHoa = false;
            }
        }
        // A single upper letter such as "B" fails the length test and falls through to first-char
        // capitalisation.
        if (coChu && toanHoa && vi.length() > 1) {
            return hoa(dich);
        }
        if (tiengAnh) {
            StringBuffer b = new StringBuffer(dich.length());
            boolean dau = true;
            for (int i = 0; i < dich.length(); i++) {
                char c = dich.charAt(i);
                b.append(dau ? hoa(c) : c);
                dau = c == ' ';
            }
            return b.toString();
        }
        if (laHoa(vi.charAt(0)) && laThuong(dich.charAt(0))) {
            return hoa(dich.charAt(0)) + dich.substring(1);
        }
        return dich;
    }

    /**
     * Works on word starts only: a position is skipped when the previous char is a letter or
     * underscore, while digits do not block. The output buffer is created on the first
     * replacement, so text with no match comes back as the same String object.
     */
    public static String doiLuon(String s) {
        if (s == null || s.length() == 0)
            return s;
        if (!daNap)
            nap();
        if (khoa == null || khoa.length == 0)
            return s;

        int n = s.length();
        int toMap = 0;
        StringBuffer b = null;
        int i = 0;
        while (i < n) {
            int khop = -1;
            if (i > 0) {
                char truoc = s.charAt(i - 1);
                if (laChu(truoc) || truoc == '_') {
                    i++;
                    continue;
                }
            }
            // Candidates come from theoChuDau in longest-first order. The first one that matches
            // and is not followed by a word char wins, so "Bo Vi" beats "Bo" in "Bo Vi nhe".
            char dau = thuong(s.charAt(i));
            int[] uv = (int[]) theoChuDau.get(new Character(dau));
            if (uv != null) {
                for (int k = 0; k < uv.length; k++) {
                    int idx = uv[k];
                    String phim = khoa[idx];
                    if (khop(s, i, phim, phanBietHoa[idx])) {
                        int sau = i + phim.length();
                        if (sau < n && laChuWord(s.charAt(sau)))
                            continue;
                        khop = sau;
                        break;
                    }
                }
            }
            if (khop >= 0) {
                String viVan = s.substring(i, khop);
                // An exact-case entry for the matched text takes priority and is used as stored;
                // only a case-insensitive value goes through theoKieu.
                String dich = (String) phanBiet.get(viVan);
                if (dich == null) {
                    dich = (String) khongPhanBiet.get(thuong(viVan));
                    if (dich != null)
                        dich = theoKieu(viVan, dich);
                    else
                        dich = viVan;
                }
                if (b == null)
                    b = new StringBuffer(n + 16);
                // toMap marks the start of source text not yet copied; text between matches is
                // appended unchanged.
                b.append(s.substring(toMap, i)).append(dich);
                toMap = khop;
                i = khop;
            } else {
                i++;
            }
        }
        if (b == null)
            return s;
        b.append(s.substring(toMap));
        return b.toString();
    }

    /**
     * Upper-case mapping over fixed ranges. ASCII and Latin-1 lower letters shift by 32 (U+00F7 is
     * excluded). Latin Extended-A pairs differ by one, and which parity is lower depends on the
     * block. U+01A1 and U+01B0 map down one. In Latin Extended Additional the lower forms are the
     * odd code points. Anything else is returned unchanged.
     */
    public static char hoa(char c) {
        if (c < 0x80) {
            if (c >= 'a' && c <= 'z')
                return (char) (c - 32);
            return c;
        }
        if (c >= 0xE0 && c <= 0xFE && c != 0xF7)
            return (char) (c - 32);
        if ((c >= 0x0101 && c <= 0x0137) || (c >= 0x014B && c <= 0x0177)) {
            if ((c & 1) == 1)
                return (char) (c - 1);
            return c;
        }
        if (c >= 0x013A && c <= 0x0148) {
            if ((c & 1) == 0)
                return (char) (c - 1);
            return c;
        }
        if (c == 0x01A1 || c == 0x01B0)
            return (char) (c - 1);
        if ((c >= 0x1EA1 && c <= 0x1EF9) || (c >= 0x1E01 && c <= 0x1E95)) {
            if ((c & 1) == 1)
                return (char) (c - 1);
            return c;
        }
        return c;
    }

    /**
     * Letter test by range: ASCII, three Latin-1 symbols, U+00C0–U+024F minus × and ÷, Greek,
     * Cyrillic and Latin Extended Additional.
     */
    public static boolean laChu(char c) {
        if (c < 0x80)
            return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
        return c == 0xAA || c == 0xB5 || c == 0xBA
                || (c >= 0xC0 && c <= 0x024F && c != 0xD7 && c != 0xF7)
                || (c >= 0x0370 && c <= 0x03FF)
                || (c >= 0x0400 && c <= 0x04FF)
                || (c >= 0x1E00 && c <= 0x1EFF);
    }

    /**
     * Inverse of hoa over the same ranges. For example, U+1EA0 (even) becomes U+1EA1, and U+0139
     * (odd, in the block where upper is odd) becomes U+013A.
     */
    public static char thuong(char c) {
        if (c < 0x80) {
            if (c >= 'A' && c <= 'Z')
                return (char) (c + 32);
            return c;
        }
        if (c >= 0xC0 && c <= 0xDE && c != 0xD7)
            return (char) (c + 32);
        if ((c >= 0x0100 && c <= 0x0137) || (c >= 0x014A && c <= 0x0177)) {
            if ((c & 1) == 0)
                return (char) (c + 1);
            return c;
        }
        if (c >= 0x0139 && c <= 0x0148) {
            if ((c & 1) == 1)
                return (char) (c + 1);
            return c;
        }
        if (c == 0x01A0 || c == 0x01AF)
            return (char) (c + 1);
        if ((c >= 0x1EA0 && c <= 0x1EF9) || (c >= 0x1E00 && c <= 0x1E95)) {
            if ((c & 1) == 0)
                return (char) (c + 1);
            return c;
        }
        return c;
    }
}
