package game.pokemon;

import java.util.Hashtable;

/*
 * MoTaVatPham — bảng tra mô tả vật phẩm trong túi.
 *
 * Thuốc HP và PP có id nhúng sẵn nên luôn có loại và mô tả mặc định. Dữ liệu ngoài (tuỳ chọn) nạp qua nap(),
 * mỗi dòng tab-separated:
 *   id <TAB> loai <TAB> moTa <TAB> dungDuoc(0/1) <TAB> lyDoCam
 * Dòng thiếu cột bị bỏ qua; lỗi parse bị nuốt.
 */
public final class MoTaVatPham {
  private MoTaVatPham() {
  }

  public static final int KIEU = 9;

  // ── Id thuốc HP/PP nhúng sẵn ──

  public static final int[] HP = { 1, 2, 3, 21, 22, 93, 94 };
  public static final int[] PP = { 4, 5, 6, 23, 24, 95, 96 };

  static boolean trong(int[] a, int id) {
    for (int i = 0; i < a.length; i++)
      if (a[i] == id)
        return true;
    return false;
  }

  public static boolean laHp(int id) {
    return trong(HP, id);
  }

  public static boolean laPp(int id) {
    return trong(PP, id);
  }

  public static boolean ganONhanh(int id) {
    return laHp(id) || laPp(id);
  }

  // ── Dữ liệu ngoài (tuỳ chọn): tab-separated ──

  static final Hashtable BANG = new Hashtable();
  public static int soDong;

  public static void nap(String db) {
    if (db == null)
      return;
    int p = 0, n = db.length();
    while (p < n) {
      int e = db.indexOf('\n', p);
      if (e < 0)
        e = n;
      napDong(db.substring(p, e));
      // A trailing newline ends the loop without passing an empty extra line.
      p = e + 1;
    }
  }

  static void napDong(String dong) {
    String[] t = new String[5];
    int p = 0;
    // A line needs at least four tabs; shorter lines, including empty ones, are dropped without
    // notice.
    for (int i = 0; i < 4; i++) {
      int tab = dong.indexOf('\t', p);
      if (tab < 0)
        return;
      t[i] = dong.substring(p, tab);
      p = tab + 1;
    }
    // The fifth column takes the rest of the line, extra tabs included. A carriage return at the
    // end of a line also stays in this column.
    t[4] = dong.substring(p);
    try {
      int id = Integer.parseInt(t[0].trim());
      // A later row with the same id replaces the earlier one. soDong changes only when the id
      // parses, so rows with a bad id leave the count alone.
      BANG.put(new Integer(id), new String[] { t[1], t[2], t[3], t[4] });
      soDong = BANG.size();
    } catch (Throwable th) {
    }
  }

  static String[] dong(int id) {
    return (String[]) BANG.get(new Integer(id));
  }

  public static boolean coBang() {
    return !BANG.isEmpty();
  }

  public static String loai(int id) {
    String[] d = dong(id);
    // An empty column falls back to the built-in default, as it does when there is no row.
    if (d != null && d[0].length() > 0)
      return d[0];
    if (ganONhanh(id))
      return "Bình thuốc";
    return "Vật phẩm";
  }

  public static String moTa(int id) {
    String[] d = dong(id);
    if (d != null && d[1].length() > 0)
      return d[1];
    if (laHp(id))
      return "Hồi HP cho Pokémon. Gán vào nút thuốc HP ở HUD để dùng nhanh.";
    if (laPp(id))
      return "Hồi PP cho Pokémon. Gán vào nút thuốc PP ở HUD để dùng nhanh.";
    return null;
  }

  public static boolean dungDuoc(int id) {
    String[] d = dong(id);
    // Only an exact "0" marks an item unusable. Ids with no row are always usable.
    return d == null || !"0".equals(d[2]);
  }

  public static String lyDo(int id) {
    if (dungDuoc(id))
      return null;
    // The row is never null here, since dungDuoc is false only when a row exists.
    String[] d = dong(id);
    if (d[3].length() > 0)
      return d[3];
    return "Không dùng trực tiếp từ túi.";
  }

  // Rút tên gọn: lấy dòng đầu, cắt trước ". " đầu tiên (vd "Heal PP. Khôi ..." → "Heal PP").
  public static String tenGon(String raw) {
    if (raw == null)
      return null;
    int nl = raw.indexOf('\n');
    // A newline at index 0 is not cut, because the check needs nl > 0.
    if (nl > 0)
      raw = raw.substring(0, nl);
    int dot = raw.indexOf(". ");
    String s = (dot > 0 ? raw.substring(0, dot) : raw).trim();
    while (s.endsWith(".")) // xoá dấu chấm/khoảng trắng cuối (vd "…PP." → "…PP")
      s = s.substring(0, s.length() - 1).trim();
    return s;
  }

  // Xoá toàn bộ dữ liệu ngoài đã nạp.
  public static void xoa() {
    BANG.clear();
    soDong = 0;
  }
}
