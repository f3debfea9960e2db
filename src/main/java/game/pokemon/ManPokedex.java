/*
 * Shows the Pokédex: a grid of species filtered by a chip row, and a detail page for the species
 * chosen from it. dsLoai builds the species list from the BangLoai table when one exists;
 * otherwise it builds it from the loaded monster templates. The list is cached against
 * BangLoai.phienBan, and loc caches a filtered copy of it. veNoiDung draws the chips, a caught
 * counter and the grid, and tapping a cell sets chon. While chon is set, drawing goes to
 * veChiTiet, which fetches species details through BatPokemon once per dex id.
 */
package game.pokemon;

import game.model.IAction;
import game.model.MonsterTemplate;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.Font;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Màn Pokédex: lưới loài theo bộ lọc và trang chi tiết từng loài. */
public final class ManPokedex extends ManBang {
  public static ManPokedex me;

  /**
   * Creates the one instance on the first call; mo and the static helpers reach the instance state
   * through it.
   */
  public static ManPokedex gI() {
    if (me == null) me = new ManPokedex();
    return me;
  }

  /** loại: Vector of int[]{dexId, monIndex}; cache theo BangLoai.phienBan. */
  static Vector loai;
  /**
   * Paired with loai: the cached list is reused only while this equals BangLoai.phienBan.
   */
  static int phienDs = -1;

  static boolean cheDoBang() { return BangLoai.coBang(); }

  /** Có bảng: lấy theo BangLoai.dex (monIndex = -1). Không có bảng: lấy từ MonsterTemplate,
      bỏ trùng số dex và sắp tăng dần theo số dex. */
  static Vector dsLoai() {
    // mo nulls loai so the next call rebuilds even if the version is unchanged.
    if (loai != null && phienDs == BangLoai.phienBan) return loai;
    phienDs = BangLoai.phienBan;
    Vector v = new Vector();
    if (cheDoBang()) {
      short[] dex = BangLoai.dex;
      for (int i = 0; i < BangLoai.n; i++) {
        // Table mode keeps only positive dex numbers, in table order, with no sorting or duplicate
        // removal.
        if (dex[i] > 0) v.addElement(new int[]{dex[i], -1});
      }
      loai = v;
      return v;
    }
    try {
      MonsterTemplate[] t = Res.monsterTemplates;
      // Walks only as far as the shorter of the template array and MonsterTemplate.pokeDex,
      // skipping null templates.
      for (int i = 0; t != null && i < t.length && i < MonsterTemplate.pokeDex.length; i++) {
        int id = MonsterTemplate.pokeDex[i];
        if (t[i] == null || id <= 0) continue;
        // Insertion sort: p starts at the end, becomes the first position holding a larger id, or
        // -1 on a duplicate. With [1,4,7], id 5 gives p=2 and [1,4,5,7]; a second 4 is skipped, so
        // the first template index for a dex number wins.
        int p = v.size();
        for (int j = 0; j < v.size(); j++) {
          int existing = ((int[]) v.elementAt(j))[0];
          if (existing == id) { p = -1; break; }
          if (existing > id && p == v.size()) p = j;
        }
        if (p >= 0) v.insertElementAt(new int[]{id, i}, p);
      }
    } catch (Throwable th) {}
    // Whatever was gathered before an exception is cached as the list.
    loai = v;
    return v;
  }

  static final String[] CHIP = {"Tất cả", "Lửa", "Nước", "Cỏ", "Điện", "Khác", "Đã gặp", "Đã bắt"};
  /**
   * Matches CHIP by position. Positive values are type ids matched against either type; -2 means
   * the primary type is not fire, water, grass or electric; -3 means seen, -4 caught. The -1 entry
   * is never read because chip 0 returns early.
   */
  static final int[] HE_CHIP = {-1, 1, 2, 4, 3, -2, -3, -4};
  int loc; // chỉ số trong CHIP / HE_CHIP (0 = tất cả)
  /**
   * Indexes the filtered list from loc(), not the dex number; -1 means the grid is shown.
   */
  int chon = -1; // index trong loc (>=0: chi tiet)

  /** Cache kết quả loc(). */
  private Vector dsLoc, dsGoc;
  /**
   * locDs and phienLoc record the chip and table version of dsLoc.
   */
  private int locDs = -1, phienLoc = -1;
  /**
   * daXin holds the last dex id passed to BatPokemon.xinLoai, so repeated frames don't request it
   * again.
   */
  int daXin = -1;

  /** Mở Pokédex: xoá cache loài, xin bảng và cờ Pokédex. */
  public static void mo() {
    // Drops the cached species list before new table data is requested.
    loai = null;
    gI().chon = -1;
    LoaiMang.xinBang(false);
    LoaiMang.xinPokedex();
    gI().moBang();
    BatPokemon.xinPokedex();
  }

  protected String tieuDe() { return "Pokédex"; }

  /** Lọc danh sách loài theo chip đang chọn, có cache. */
  Vector loc() {
    Vector d = dsLoai();
    if (loc == 0) return d; // Tất cả: không lọc
    // A cache hit needs the same chip, the same table version and the very same base Vector
    // object, so any rebuilt dsLoai list invalidates it.
    if (dsLoc != null && locDs == loc && phienLoc == BangLoai.phienBan && dsGoc == d) return dsLoc;
    Vector r = new Vector();
    int he = HE_CHIP[loc];
    for (int i = 0; i < d.size(); i++) {
      int id = ((int[]) d.elementAt(i))[0];
      boolean ok;
      if (he == -3) {
        // When coPokedex is false, every species counts as seen; otherwise any of the low three
        // flag bits counts.
        ok = !BangLoai.coPokedex || (BangLoai.coPokedex(id) & 7) != 0;
      } else if (he == -4) {
        // Caught means flag bit 4 from the table or a positive BatPokemon.daBat.
        ok = (BangLoai.coPokedex(id) & 4) != 0 || BatPokemon.daBat(id);
      } else {
        int h1 = HePoke.he1(id), h2 = HePoke.he2(id);
        // Only the primary type decides the "Khác" chip; the second type is ignored there.
        boolean hoang = h1 != 1 && h1 != 2 && h1 != 4 && h1 != 3;
        ok = he == -2 ? hoang : (h1 == he || h2 == he);
      }
      if (ok) r.addElement(d.elementAt(i));
    }
    dsLoc = r; locDs = loc; phienLoc = BangLoai.phienBan; dsGoc = d;
    return r;
  }

  static String soDex(int id) {
    // Pads to three digits: 7 gives "#007", 42 gives "#042", 151 gives "#151", and 1000 gives
    // "#1000".
    return (id < 10 ? "#00" : id < 100 ? "#0" : "#") + id;
  }

  /** 0 biet | 1 chua gap (hien ???) | 2 chua xuat hien trong game. */
  static int anHien(int id, int mon) {
    // Only table entries (mon < 0) in table mode can be hidden; template entries are always
    // reported as known.
    if (mon < 0 && cheDoBang()) {
      if (!BangLoai.daMo(id)) return 2; // chua mo trong game
      if (BangLoai.coPokedex && BangLoai.coPokedex(id) == 0) return 1; // chua gap
    }
    return 0;
  }

  static String tenLoai(int[] e) {
    // Template name first; for table entries, the table name, falling back to the padded dex
    // number when it is empty.
    if (e[1] >= 0) return Res.monsterTemplates[e[1]].name;
    String s = BangLoai.ten(e[0]);
    return s.length() > 0 ? s : soDex(e[0]);
  }

  /**
   * Back from the detail page returns to the grid; back from the grid closes the screen.
   */
  protected void lui() { if (chon >= 0) { chon = -1; } else dong(); }

  protected int caoMuon(int rong) {
    // The detail page asks for no extra height.
    if (chon >= 0) return 0; // chi tiet
    int cach = Bang.cach(), o = Bang.coO();
    // At least three columns; with rong=300, cach=4 and o=40, (304)/(56) gives 5.
    int cot = Math.max(3, (rong + cach) / (o + 12 + cach));
    // Ceiling division with at least two rows: 12 species in 5 columns give 3 rows of height
    // o+26+cach each.
    int dong = Math.max(2, (Math.max(1, loc().size()) + cot - 1) / cot);
    return Bang.co(22) + cach * 2 + dong * (o + 26 + cach) + 4;
  }

  protected void veNoiDung(Graphics g, int x, int y0, int w, int h) {
    final int cach = Bang.cach();
    Vector v = loc();
    if (chon >= 0) { veChiTiet(g, x, y0, w, h); return; }

    Object[] cmd = new Object[CHIP.length];
    for (int i = 0; i < CHIP.length; i++) {
      final int k = i;
      // Each closure captures its own k, sets the filter and calls ds.den(0).
      cmd[i] = new IAction() { public void perform() { loc = k; ds.den(0); } };
    }
    int y = y0 + 2;
    int hChip = Bang.hangChip(g, x, y, w, CHIP, loc, cmd);
    y += hChip + cach;

    if (BatPokemon.coDex) {
      int hBd = Math.max(ChuDe.cao(3) + 4, Bang.co(22));
      int wBd = Math.max(Bang.co(70), ChuDe.rong("Hộp PC", 1) + 24);
      // The total counts the whole species list, not the filtered one.
      ChuDe.chuGiua(g, "Đã bắt: " + BatPokemon.soDaBat + " / " + dsLoai().size() + " loài",
          x + 4, y, hBd, 3, 8017460, 0);
      IAction toHop = new IAction() { public void perform() { ManHopPc.mo(false); BatPokemon.xinHop(); } };
      Bang.nut(g, x + w - wBd, y, wBd, hBd, "Hộp PC", 0, toHop, "mo-hop-pc");
      y += hBd + cach;
    }

    if (v.size() == 0) {
      // The last chip is "Đã bắt", so it gets the catch hint; chips 6 and up say "none yet" rather
      // than "none known".
      if (loc == CHIP.length - 1) {
        Bang.trong(g, x, y, w, y0 + h - y, "Chưa bắt loài nào", "Làm Pokémon hoang dã yếu đi rồi ném Poké Ball (mua ở Y tá Chansey).");
      } else {
        Bang.trong(g, x, y, w, y0 + h - y, loc >= 6 ? "Chưa có loài nào" : "Chưa biết loài nào", "Đi khám phá bản đồ: Pokémon hoang dã sẽ hiện trong Pokédex.");
      }
      return;
    }
    // luoi o: hinh + ten/so
    final int o = Bang.coO(), cot = Math.max(3, (w + cach) / (o + 12 + cach));
    // One list row per cot species, rounded up; the row callback draws cot cells.
    final int soD = (v.size() + cot - 1) / cot;
    Bang.danhSach(g, ds, x, y, w, y0 + h - 2 - y, soD, o + 26, new Bang.Hang() {
      public void ve(Graphics g, int i, int hx, int hy, int hw, int hh) {
        // The row width minus the gaps between columns is shared equally among cells.
        int rongO = (hw - (cot - 1) * cach) / cot;
        for (int c = 0; c < cot; c++) {
          // The last row may be partly filled, so cells past the end stop the loop.
          int idx = i * cot + c;
          if (idx >= v.size()) break;
          int[] e = (int[]) v.elementAt(idx);
          int cx = hx + c * (rongO + cach);
          Bang.hang(g, cx, hy, rongO, hh, idx, false, null, null);
          // hp is the row height left for the portrait after the name and number lines; d is half
          // the portrait side.
          int mau = KieuO.mauHe(HePoke.he1(e[0])), canh = ChuDe.cao(1), hp = hh - canh - ChuDe.cao(3) - 6;
          int d = Math.min(rongO, hp) / 2 - 3;
          int an = anHien(e[0], e[1]);
          // Hidden species get a grey frame instead of their type colour.
          if (an != 0) mau = 0x9AA4B0;
          Bang.oDo(g, cx + rongO / 2 - d - 2, hy + 2 + hp / 2 - d, d * 2 + 4, true, false, null, null);
          g.setColor(mau); g.drawRect(cx + rongO / 2 - d - 1, hy + 3 + hp / 2 - d, d * 2 + 1, d * 2 + 1);
          // tam tat choXin khi ve chan dung trong luoi
          if (an != 0) {
            PokeBody.paintChanDungBong(g, cx + rongO / 2, hy + 4 + hp / 2, d * 2);
          } else {
            // Clears KhoSprite.choXin only while the portrait draws; the finally block restores it
            // even if painting throws.
            boolean cu = KhoSprite.choXin; KhoSprite.choXin = false;
            try { PokeBody.paintChanDung(g, e[0], false, cx + rongO / 2, hy + 4 + hp / 2, d * 2); }
            finally { KhoSprite.choXin = cu; }
          }
          // chấm màu cho bậc hiếm >= 3
          int bac = e[1] >= 0 ? 0 : BangLoai.bac(e[0]);
          // Template entries use tier 0, so they get no dot, and species not yet in the game never
          // show their tier.
          if (bac >= 3 && an != 2) { g.setColor(BangLoai.mauBac(bac)); g.fillRect(cx + 4, hy + 4, 5, 5); }
          // Label order: not in game, then unseen ("???"), then the real name.
          String nhan = an == 2 ? "Chưa xuất hiện" : an == 1 ? "???" : tenLoai(e);
          nhan = ChuDe.cat(nhan, 1, rongO - 6);
          int baseY = hy + 4 + hp;
          ChuDe.chu(g, nhan, cx + rongO / 2, baseY, 1, an == 0 ? 3810322 : 8017460, 2);
          ChuDe.chu(g, soDex(e[0]), cx + rongO / 2, baseY + canh, 3, 8017460, 2);
          // đã bắt: biểu tượng góc phải, nếu không có thì vẽ Poké Ball
          if (BatPokemon.daBat(e[0]) || (e[1] < 0 && (BangLoai.coPokedex(e[0]) & 4) != 0)) {
            // The caught icon sits at the top right; if IconBat.ve returns false, a Poké Ball is
            // drawn 10 px further left.
            int bx = cx + rongO, by = hy + 10, br = 6;
            if (!IconBat.ve(g, 3, bx - 11, hy + 11, Math.max(14, rongO / 6))) {
              bx -= 10;
              GiaoDien.pokeBall(g, bx, by, br, 0);
            }
          }
          // Flag bit 8 on table entries draws icon kind 2, the same kind veThongTinLoai uses for
          // shiny, at the top left.
          if (e[1] < 0 && (BangLoai.coPokedex(e[0]) & 8) != 0) {
            IconBat.ve(g, 2, cx + 11, hy + 11, Math.max(14, rongO / 6));
          }
          final int k = idx;
          // A tap opens the detail page at this cell's index in the filtered list.
          Bang.dangKy(g, cx, hy, rongO, hh, new IAction() { public void perform() { chon = k; } }, "dex-" + idx);
        }
      }
    });
  }

  /** Khung trạng thái gặp/bắt, mô tả và chỉ số gốc của loài. */
  void veThongTinLoai(Graphics g, int id, int x, int y, int w, int yMax) {
    // Requests data only when the shown id changes; later frames read the cached BatPokemon.loai
    // result.
    if (daXin != id) { daXin = id; BatPokemon.xinLoai(id); } // xin thong tin loai mot lan
    int o = ChuDe.cao(3), dong = o + 2;
    int mask = BatPokemon.coDex ? BatPokemon.coDex(id) : 0; // 1 = đã gặp, 2 = đã bắt, 4 = sắc màu
    String nhan = (mask & 2) != 0 ? ((mask & 4) != 0 ? "Đã bắt (có sắc màu)" : "Đã bắt") : (mask & 1) != 0 ? "Đã gặp, chưa bắt" : "Chưa bắt";
    int kind = (mask & 2) != 0 ? 3 : 1;
    int s = (dong / 2);
    IconBat.ve(g, kind, x + s, y + s, dong);
    if ((mask & 4) != 0) IconBat.ve(g, 2, x + dong + 4 + s, y + s, dong);
    // Text starts after one icon, or after two when the shiny icon is drawn.
    int sau = (mask & 4) != 0 ? dong * 2 + 8 : o + 8;
    BatPokemon.Loai lo = BatPokemon.loai(id);
    if (lo != null) {
      if (lo.soBat > 0) nhan += " · " + lo.soBat + " lần";
    }
    ChuDe.chuGiua(g, ChuDe.cat(nhan, 1, w - sau), x + sau, y, dong, 1, 3810322, 0);
    y += o + 6;

    if (lo == null) {
      Bang.doan(g, 3, "Đang tải thông tin loài...", x, y, w, false, 8017460);
      return;
    }
    // At most six lines are added (description, rarity, evolution, habitat, defeats, shiny), so
    // seven slots suffice.
    String[] cau = new String[7]; int n = 0;
    if (lo.moTa.length() > 0) cau[n++] = lo.moTa;
    // tiLe is in tenths of a percent: 125 shows "12,5%", and 30 shows "3%".
    cau[n++] = "Độ hiếm: " + lo.tenDoHiem + (lo.tiLe > 0 ? " · tỉ lệ gốc " + (lo.tiLe / 10) + (lo.tiLe % 10 != 0 ? "," + (lo.tiLe % 10) : "") + "%" : "");
    if (lo.truoc > 0 || lo.sau > 0) {
      String st = "";
      if (lo.truoc > 0) st = "Tiến hoá từ " + (lo.tenTruoc.length() > 0 ? lo.tenTruoc : tenLoai(lo.truoc));
      if (lo.sau > 0) {
        st += (st.length() > 0 ? "; tiến hoá thành " : "Tiến hoá thành ") + (lo.tenSau.length() > 0 ? lo.tenSau : tenLoai(lo.sau));
        st += lo.tienHoaKhiDoi
          ? " khi được trao đổi (hoặc cấp " + lo.capTienHoa + " + Kẹo)"
          : " ở cấp " + lo.capTienHoa + " + Kẹo";
      }
      cau[n++] = st;
    }
    if (lo.noiSong.length > 0) {
      StringBuffer sb = new StringBuffer("Nơi sống: ");
      for (int i = 0; i < lo.noiSong.length; i++) sb.append(i > 0 ? ", " : "").append(lo.noiSong[i]);
      cau[n++] = sb.toString();
    } else if (lo.coDong) cau[n++] = "Nơi sống: chưa thấy trên bản đồ hiện tại.";
    if (lo.soHa > 0) cau[n++] = "Đã hạ " + lo.soHa + " lần.";
    if (lo.coShiny && (mask & 4) == 0) cau[n++] = lo.batShiny ? "Đã bắt bản sắc màu." : "Có bản sắc màu ngoài tự nhiên (rất hiếm).";
    // doan returns the y below its text; lines stop once the next one would pass yMax.
    for (int i = 0; i < n && y + o <= yMax; i++) y = Bang.doan(g, 3, cau[i], x, y, w, false, 8017460) + 2;
    // Base stats need data and room for at least three rows.
    if (lo.goc == null || y + dong * 3 > yMax) return;
    // Two stat columns from 280 px wide; the name column is capped at half a column.
    int cot2 = w >= 280 ? 2 : 1, cot = (w - (cot2 - 1) * 10) / cot2, cotTen = Math.min(cot / 2, ChuDe.rong("Phòng thủ ĐB", 3) + 6);
    for (int i = 0; i < 6; i++) {
      int cx = x + (i % cot2) * (cot + 10), cy = y + (i / cot2) * dong; if (cy + o > yMax) break;
      ChuDe.chuGiua(g, BatPokemon.TEN_CHI_SO[i], cx, cy, o, 3, 8017460, 0);
      // Bars are scaled against 160.
      Bang.thanh(g, cx + cotTen, cy + 1, cot - cotTen - 26, o - 2, lo.goc[i], 160L, 1, null);
      ChuDe.chuGiua(g, String.valueOf(lo.goc[i]), cx + cot, cy, o, 4, 3810322, 1);
    }
  }


  /** Tên loài theo số dex: tên từ server, rồi tên trong danh sách loài, cuối cùng là số dex. */
  static String tenLoai(int id) {
    BatPokemon.Loai lo = BatPokemon.loai(id);
    // A server name wins over table or template names.
    if (lo != null && lo.ten.length() > 0) return lo.ten; // tên từ server được ưu tiên
    Vector dl = dsLoai();
    for (int i = 0; i < dl.size(); i++) {
      int[] e = (int[]) dl.elementAt(i);
      if (e[0] == id) return tenLoai(e);
    }
    return soDex(id);
  }

  private void veChiTiet(Graphics g, int x, int y, int w, int h) {
    Vector v = loc();
    // chon can point past a list that shrank after a filter or table change, so it falls back to
    // the grid.
    if (chon >= v.size()) { chon = -1; return; }
    int[] e = (int[]) v.elementAt(chon);
    int an = anHien(e[0], e[1]);
    // chia đôi: khung sprite bên trái, thẻ thông tin bên phải
    final int cach = Bang.cach();
    int wSp = Math.min(w * 45 / 100, 260);
    if (an == 0) KieuO.mauHe(HePoke.he1(e[0]));
    // Scale is clamped to 1.5–3.2: wSp=224 and h=176 give 4.0, clamped to 3.2.
    float scale = Math.max(1.5f, Math.min(3.2f, Math.min(wSp / 56.0f, h / 44.0f)));
    // The stage baseline leaves 14 px per scale unit below the body.
    int cx = x + wSp / 2, baseY = y + h - (int) (14.0f * scale);
    int d = Math.min(wSp, h) / 2;
    // sân khấu: nền + bệ + thân Pokémon
    ManNhanVat.nenSanKhau(g, x, y, wSp, h);
    ManNhanVat.veSanKhau(g, cx, baseY, scale);
    // PhongVe.bo.bat draws in scaled space, so screen coordinates plus the current translation are
    // divided by scale. After tat, the saved offsets are re-applied with g.translate.
    if (PhongVe.co()) {
      int ox = g.getTranslateX(), oy = g.getTranslateY();
      PhongVe.bo.bat(g, scale);
      int pcx = (int) ((cx + ox) / scale), pbaseY = (int) ((baseY + oy) / scale);
      if (an != 0) PokeBody.paintBong(g, pcx, pbaseY, NgoaiHinhVe.huongThe(Canvas.gameTick), Canvas.gameTick, 100);
      else PokeBody.paint(g, e[0], false, pcx, pbaseY, NgoaiHinhVe.huongThe(Canvas.gameTick), 0, Canvas.gameTick, 100);
      PhongVe.bo.tat(g);
      g.translate(ox, oy);
    } else if (an != 0) {
      // Without PhongVe the scale goes to the painter as a percentage.
      PokeBody.paintBong(g, cx, baseY, 0, Canvas.gameTick, (int) (scale * 100.0f));
    } else {
      PokeBody.paint(g, e[0], false, cx, baseY, 0, 0, Canvas.gameTick, (int) (scale * 100.0f));
    }
    int xTra = x + wSp + cach;
    int wTra = w - wSp - cach;
    Bang.the(g, xTra, y, wTra, h);
    int co = Bang.co(26);
    Bang.nutLui(g, xTra + 4, y + 4, co, new IAction() { public void perform() { chon = -1; } });
    String tenChiTiet = an == 2 ? "Chưa xuất hiện" : an == 1 ? "???" : tenLoai(e);
    ChuDe.chuGiua(g, ChuDe.cat(tenChiTiet, 0, wTra - co - 60), xTra + co + 10, y + 4, co, 0, 3810322, 0);
    ChuDe.chuGiua(g, soDex(e[0]), xTra + wTra - 10, y + 4, co, 4, 8017460, 1);
    int dy = y + 8 + co;

    if (an == 0) { // hide the type badges for unseen Pokemon
      int h1 = HePoke.he1(e[0]), h2 = HePoke.he2(e[0]), px = xTra + 10;
      px += KieuO.vienHe(g, px, dy, h1) + 6;
      if (h2 >= 0 && h2 != h1) KieuO.vienHe(g, px, dy, h2);
      dy += 22;
    }
    int ph = Font.arialFont.getHeight() + 4;
    // Template-backed species skip tier and generation and go straight to the info card.
    if (e[1] >= 0) {
      // loài có template
      veThongTinLoai(g, e[0], xTra + 10, dy, wTra - 20, y + h - 6);
      return;
    }
    // loài từ bảng: bậc và thế hệ từ BangLoai
    int bac = BangLoai.bac(e[0]);
    // The tier shows only when it has a name in TEN_BAC.
    if (bac > 0 && bac < BangLoai.TEN_BAC.length) {
      g.setColor(BangLoai.mauBac(bac)); g.fillRect(xTra + 10, dy + 3, 8, 8);
      Font.arialFont.drawString(g, "Bậc " + bac + " · " + BangLoai.TEN_BAC[bac], xTra + 22, dy, 0);
      dy += ph;
    }
    int theHe = BangLoai.theHe(e[0]);
    if (theHe > 0) { Font.arialFont.drawString(g, "Thế hệ " + theHe, xTra + 10, dy, 0); dy += ph; }
    if (an != 0) {
      String[] goi = {"Chưa xuất hiện trong thế giới game: loài này sẽ mở ở đợt sau.", "Chưa gặp: loài này sống ngoài bản đồ hoang dã theo môi trường và cấp quái."};
      dy = Bang.doan(g, Font.arialFont, an == 2 ? goi[0] : goi[1], xTra + 10, dy, wTra - 20, false) + 4;
      if (an == 2) {
        // Species not yet in the game still fetch their data so the description can be shown.
        if (daXin != e[0]) { daXin = e[0]; BatPokemon.xinLoai(e[0]); }
        BatPokemon.Loai lo = BatPokemon.loai(e[0]);
        if (lo != null && lo.moTa.length() > 0) Bang.doan(g, 3, lo.moTa, xTra + 10, dy, wTra - 20, false, 8017460);
      }
    } else {
      veThongTinLoai(g, e[0], xTra + 10, dy, wTra - 20, y + h - 6);
    }
  }
}
