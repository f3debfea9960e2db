/*
 * A shop screen, held as one shared instance, lists goods from one of several sources, draws them
 * and opens a purchase card for the row the player picks. The source depends on the shop kind
 * (kieu) and the tab. mo resets all selection state and switches to this screen. Each paint draws
 * the frame, then either the sell-side bag grid or the buy list, and after the list moTheMua opens
 * a card for the selected row. The buy list is rebuilt only when a hash of its inputs changes.
 * Each card checks bag space and funds in khongMua, sends the request through GameService in mua,
 * and clears the selection when closed.
 */
package game.pokemon;

import game.model.Char;
import game.model.GemTemp;
import game.model.GemTemplate;
import game.model.IAction;
import game.model.InfoAttributeItem;
import game.model.ItemInInventory;
import game.model.ItemTemplate;
import game.model.MainChar;
import game.model.ShopNew;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.Font;
import game.render.screen.GameScr;
import game.render.screen.Screen;
import game.render.screen.WindowInfoScr;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ManCuaHang extends Screen {
  /**
   * Values of kieu. Each one chooses which source dsHang0 reads and which purchase card moTheMua
   * opens.
   */
  public static final int THUOC = 0, DO = 1, DAC_BIET = 2, MAY_CHU = 3, NGUYEN_LIEU = 4;
  public static ManCuaHang me;
  /**
   * Maps the special shop's filter index loc to the currency type that TienShop.loai must return.
   * The chips read "Tất cả", tenHoa(2), tenHoa(1), tenHoa(0), so chip 1 keeps only currency 2.
   * Index 0 is never looked up, because dsHang0 skips filtering when loc is 0.
   */
  static final int[] LOC_TIEN = {-1, 2, 1, 0};

  /**
   * tab 0 is the buy list and tab 1 is the sell grid, matching the labels "Mua" and "Bán". loc is
   * the index of the active filter chip.
   */
  int kieu, tab, loc;
  /**
   * chon is the row the player tapped. daMoChon is the object whose card is already open, which
   * stops paint from reopening it on every frame.
   */
  Object chon;
  private Object daMoChon;

  /**
   * Starting quantity for the potion card; it goes back to 1 whenever a row is tapped.
   */
  int soLuong = 1;
  byte[] chiSoCu;
  final Cuon ds = new Cuon();

  /**
   * Creates the shared instance on first use; every later call returns that same instance.
   */
  public static ManCuaHang gI() {
    if (me == null) me = new ManCuaHang();
    return me;
  }

  /**
   * dsDem is not cleared here. The cache key includes kieu, tab and loc, so opening a different
   * kind still forces a rebuild.
   */
  public static void mo(int kieu, byte[] chiSoCu) {
    ManCuaHang m = gI();
    m.kieu = kieu;
    m.chiSoCu = chiSoCu;
    m.tab = THUOC;
    m.loc = 0;
    m.chon = null;
    m.daMoChon = null;
    m.soLuong = 1;
    m.ds.den(0);
    m.left = m.center = m.right = null;
    Canvas.menu.showMenu = false;
    Canvas.endDlg();
    m.switchToMe();
    AmThanh.phat(3);
  }

  /**
   * When the server shop is already showing, only the selection and the cached list are cleared,
   * so the list is rebuilt from the new ItemShopNew without resetting the tab or scroll or playing
   * the sound again.
   */
  public static void moMayChu() {
    ManCuaHang m = gI();
    if (Canvas.currentScreen == m && m.kieu == MAY_CHU) {
      m.chon = m.daMoChon = null;
      m.dsDem = null;
      return;
    }
    mo(MAY_CHU, null);
  }

  /**
   * Returns ShopNew.text trimmed, with its first character in upper case, or "Chọn" when the text
   * is null or blank. laMua treats the shop as a buying shop only when this text, in lower case,
   * is exactly "mua".
   */
  static String dongTu() {
    String t = ShopNew.text;
    if (t == null || t.trim().length() == 0) return "Chọn";
    t = t.trim();
    return ChuPokemon.hoa(t.charAt(0)) + t.substring(1);
  }

  static boolean laMua() {
    return "mua".equals(ChuPokemon.thuong(dongTu()));
  }

  /**
   * Returns the value of the first attribute whose id matches, or 0 when the item is null or has
   * no such attribute.
   */
  static int thuocTinh(ItemInInventory item, int id) {
    for (int i = 0; item != null && i < item.allAttribute.size(); i++) {
      InfoAttributeItem ia = (InfoAttributeItem) item.allAttribute.elementAt(i);
      if (ia.getID() == id) return ia.getValueAtt();
    }
    return 0;
  }

  static MainChar mc() {
    return Canvas.gameScr.mainChar;
  }

  void dong() {
    AmThanh.phat(1);
    Canvas.gameScr.switchToMe();
  }

  /**
   * The first back press only clears the selection; the second press closes the screen.
   */
  void lui() {
    if (chon != null) {
      chon = null;
      return;
    }
    dong();
  }

  /**
   * Does nothing without chiSoCu. With more than one byte it opens WindowInfoScr in mode 1,
   * otherwise in mode 0.
   */
  void moCu() {
    if (chiSoCu == null) return;
    byte[] d = chiSoCu;
    WindowInfoScr.gI().setInfo(d.length > 1 ? 1 : 0, true, d);
    WindowInfoScr.gI().switchToMe();
  }

  /**
   * Any Throwable, such as an index out of range, falls back to the label "Thuốc p".
   */
  static String tenThuoc(int p) {
    try {
      String s = MainChar.listPotion[p].name;
      if (s != null && s.length() > 0) return s;
    } catch (Throwable ignored) {}
    return "Thuốc " + p;
  }

  /**
   * A missing template gives a price of 0, and toiDaThuoc then treats the potion as limited only
   * by the 120 cap.
   */
  static int giaThuoc(int p) {
    try {
      return Res.potionTemplates[p].price;
    } catch (Throwable t) {
      return 0;
    }
  }

  /**
   * Lists the distinct template types in shop order of first appearance and skips items without a
   * template. Filter chip i+1 stands for element i.
   */
  Vector loaiCo() {
    Vector r = new Vector();
    Vector cua = Canvas.gameScr.shop;
    for (int i = 0; cua != null && i < cua.size(); i++) {
      ItemTemplate t = ManNhanVat.mau((ItemInInventory) cua.elementAt(i));
      if (t == null) continue;
      Integer x = new Integer(t.type);
      if (!r.contains(x)) r.addElement(x);
    }
    return r;
  }

  /**
   * dsDem is the cached buy list and khoaDs is its key. The starting value of khoaDs has no
   * effect, because a null dsDem always forces a build.
   */
  private Vector dsDem;
  private int khoaDs = 1;

  /**
   * Folds version, tab, kind, filter and fingerprints of the inventory, shop templates, NPC shop
   * and, for the server shop only, ItemShopNew into one int with factor 31. The int may wrap
   * around. The list is rebuilt only when this key changes.
   */
  Vector dsHang() {
    int k = ((TrangThaiNguoiChoi.phienBan * 31 + tab * 7 + kieu * 3 + loc) * 31
        + Bang.vanTay(Char.inventory)) * 31 + Bang.vanTay(Res.shopTemplate);
    k = k * 31 + Bang.vanTay(Canvas.gameScr == null ? null : Canvas.gameScr.shop);
    k = k * 31 + (kieu == MAY_CHU ? Bang.vanTay(ShopNew.gI().ItemShopNew) : 0);
    if (dsDem != null && k == khoaDs) return dsDem;
    dsDem = dsHang0();
    khoaDs = k; // khoaDs chỉ ghi sau khi dựng xong — nếu dựng văng, lần sau sẽ dựng lại
    return dsDem;
  }

  /**
   * The sell tab always lists the whole inventory. The server shop copies ItemShopNew. The special
   * shop keeps sellable templates that match the currency filter. The material shop keeps only
   * GemTemp entries. Other kinds cast every entry to ItemInInventory, and DO also filters by type:
   * with loaiCo [3, 7] and loc 2, only type 7 items remain.
   */
  private Vector dsHang0() {
    Vector out = new Vector();
    if (tab == 1) for (int i = 0; i < Char.inventory.size(); i++)
      out.addElement(Char.inventory.elementAt(i));
    else if (kieu == MAY_CHU) {
      Vector d = ShopNew.gI().ItemShopNew;
      for (int i = 0; d != null && i < d.size(); i++) out.addElement(d.elementAt(i));
    } else if (kieu == DAC_BIET) {
      for (int i = 0; i < Res.shopTemplate.size(); i++) {
        GemTemp g = (GemTemp) Res.shopTemplate.elementAt(i);
        if (!g.isSell) continue;
        // A loc outside LOC_TIEN drops every entry.
        if (loc != 0 && (loc >= LOC_TIEN.length || TienShop.loai(g) != LOC_TIEN[loc])) continue;
        out.addElement(g);
      }
    } else {
      Vector d = Canvas.gameScr.shop;
      if (kieu == NGUYEN_LIEU) {
        for (int i = 0; d != null && i < d.size(); i++)
          if (d.elementAt(i) instanceof GemTemp) out.addElement(d.elementAt(i));
      } else {
        Vector loaiCo = kieu == DO ? loaiCo() : null;
        for (int i = 0; d != null && i < d.size(); i++) {
          ItemInInventory it = (ItemInInventory) d.elementAt(i);
          if (kieu == DO && loc > 0) {
            ItemTemplate t = ManNhanVat.mau(it);
            if (t == null || loc - 1 >= loaiCo.size()
                || ((Integer) loaiCo.elementAt(loc - 1)).intValue() != t.type) continue;
          }
          out.addElement(it);
        }
      }
    }
    return out;
  }

  /**
   * Returns null when no chip row should be drawn. The DO kind shows chips only when its shop
   * holds at least two types.
   */
  String[] chips() {
    if (tab == 1 || kieu == MAY_CHU) return null;
    if (kieu == DAC_BIET) return new String[] {
        "Tất cả", TienTe.tenHoa(2),
        TienTe.tenHoa(1), TienTe.tenHoa(0)};
    if (kieu != DO) return null;
    Vector loai = loaiCo();
    if (loai.size() <= 1) return null;
    String[] s = new String[loai.size() + 1];
    s[0] = "Tất cả";
    for (int i = 0; i < loai.size(); i++) {
      s[i + 1] = BangTrangBi.tenLoai((Integer) loai.elementAt(i));
      if (s[i + 1] == null) s[i + 1] = "Khác";
    }
    return s;
  }

  /**
   * Runs the game screen underneath with the pointer flags cleared, so a tap on the shop does not
   * reach it, then restores the flags for this screen's widgets. Errors from that update are
   * swallowed. Input stops here if another screen or a dialog is on top.
   */
  public void update() {
    boolean click = Canvas.isPointerClick;
    boolean down = Canvas.isPointerDown;
    Canvas.isPointerClick = false;
    Canvas.isPointerDown = false;
    try { Canvas.gameScr.update(); } catch (Throwable ignored) {}
    Canvas.isPointerClick = click;
    Canvas.isPointerDown = down;
    if (Canvas.currentScreen != this || Canvas.currentDialog != null) return;
    // The server shop has a single tab, so key codes 4 and 6 switch tabs only in the other kinds.
    if (kieu != MAY_CHU && (Canvas.isKeyPressed(4) || Canvas.isKeyPressed(6)))
      chonTab(1 - tab);
    // Key codes 2 and 8 scroll by one row height plus the gap.
    if (Canvas.isKeyPressed(2)) ds.them(-(Bang.caoHang() + Bang.cach()));
    else if (Canvas.isKeyPressed(8)) ds.them(Bang.caoHang() + Bang.cach());
  }

  public void updateKey() {}

  /**
   * Key codes -7 and 27 go back. Any other key returns false and is left to the caller.
   */
  public boolean keyPress(int k) {
    if (Canvas.currentDialog != null || Canvas.menu.showMenu) return false;
    if (k == -7 || k == 27) {
      lui();
      return true;
    }
    return false;
  }

  /**
   * The filter is reset because tab 0 indexes the chips while tab 1 indexes LuoiTui.LOC.
   */
  void chonTab(int t) {
    tab = t;
    loc = 0;
    chon = null;
    ds.den(0);
  }

  public void paint(Graphics g) {
    try {
      GameScr.veNen(g);
    } catch (Throwable ignored) {}
    Bang.phuNen(g);
    Object[] tabs = {new IAction() {
      public void perform() {
        chonTab(0);
      }
    }, new IAction() {
      public void perform() {
        chonTab(1);
      }
    }};
    final String title = kieu == THUOC ? "Poké Mart"
        : kieu == DAC_BIET ? "Cửa hàng đặc biệt"
        : kieu == NGUYEN_LIEU ? "Cửa hàng nguyên liệu" : "Cửa hàng";
    String name = title;
    String[] labels = {"Mua", "Bán"};
    // The server shop is forced to tab 0 with no tab labels. Its title is nameshop, or "Vật phẩm"
    // when nameshop is blank.
    if (kieu == MAY_CHU) {
      tab = 0;
      labels = null;
      name = ShopNew.nameshop == null || ShopNew.nameshop.trim().length() == 0
          ? "Vật phẩm" : ShopNew.nameshop.trim();
    }
    int[] b = Bang.khung(g, name, labels, tab, tabs,
        new IAction() { public void perform() { dong(); } });
    int x = b[0], y = b[1], w = b[2], h = b[3];
    if (tab == 1) veBan(g, x, y, w, h);
    else {
      veDanhSach(g, x, y, w, h);
      // Opened after the list is drawn, so a row chosen by a tap in this frame gets its card in
      // the same frame.
      moTheMua();
    }
  }

  /**
   * Opens at most one card per selected object and waits while another card or a dialog is
   * showing. The dong action clears both fields, so the same row can be opened again after its
   * card closes.
   */
  void moTheMua() {
    final Object item = chon;
    if (item == null || item == daMoChon || TheVatPham.dangMo()
        || Canvas.currentDialog != null) return;
    daMoChon = item;
    IAction dong = new IAction() {
      public void perform() { chon = daMoChon = null; }
    };
    boolean gem = item instanceof GemTemp;
    if (gem && kieu == NGUYEN_LIEU) {
      moTheNguyenLieu((GemTemp) item, dong);
      return;
    }
    if (gem) {
      // Price and currency come from the shop template when one exists, but the request sends the
      // id of the entry as listed.
      GemTemp m = Res.getShopByID(((GemTemp) item).id) != null
          ? Res.getShopByID(((GemTemp) item).id) : (GemTemp) item;
      final GemTemp banDau = (GemTemp) item;
      final GemTemp g = m;
      final int t = TienShop.loai(g);
      TheVatPham.moMua(g, g.price, t, 1, new TheVatPham.ViecMua() {
        public String khongMua(int sl) {
          if (ManCuaHang.mc().isFullInventory()) return "Hành trang đã đầy.";
          long co = TienShop.dangCo(ManCuaHang.mc(), t);
          // The funds check covers a single unit; the card's quantity is fixed at 1.
          return g.price > co ? "Không đủ " + TienTe.ten(t)
              + ": cần " + TienTe.so(g.price) + ", đang có " + TienTe.so(co) + "." : null;
        }
        public void mua(int sl) {
          GameService.gI().buyItemShopSpecial(banDau.id);
        }
      }, dong);
      return;
    }
    final ItemInInventory it = (ItemInInventory) item;
    if (kieu == MAY_CHU) {
      moTheMayChu(it, dong);
      return;
    }
    // Worked example: price 50, 1000 xu and 990 held gives toiDaThuoc = min(20, 120, 9) = 9. The
    // card maximum is at least 1, so it still opens when nothing can be bought, and khongMua then
    // gives the reason.
    if (kieu == THUOC) {
      final byte p = it.potionType;
      final int max = toiDaThuoc(p);
      TheVatPham.moMua(new Integer(p), giaThuoc(p), 0, Math.max(1, max),
          new TheVatPham.ViecMua() {
        public String khongMua(int sl) {
          return max < 1 ? (giaThuoc(p) > mc().charXu ? "Không đủ xu."
              : "Không mua thêm được (tối đa 999 bình).")
              : (long) sl * giaThuoc(p) > mc().charXu ? "Không đủ xu." : null;
        }
        public void mua(int sl) {
          ItemInInventory u = new ItemInInventory();
          u.potionType = p;
          u.number = (short) sl;
          Vector v = new Vector();
          v.addElement(u);
          GameService.gI().buyPotion(v);
        }
      }, dong);
      // Clamps the starting quantity soLuong into the range 1 to max.
      TheVatPham.gI().so = Math.max(1, Math.min(Math.max(1, max), soLuong));
      return;
    }
    // A nonzero ndayLoan shows the price in currency 1 and skips the xu check. The bag counts as
    // full once FullInventory reaches sucChua.
    ItemTemplate t = ManNhanVat.mau(it);
    final boolean khoa = t != null && t.ndayLoan != 0;
    final long gia = t == null ? 0 : t.price;
    final ItemInInventory dangMua = it;
    TheVatPham.moMua(it, gia, khoa ? 1 : 0, 1, new TheVatPham.ViecMua() {
      public String khongMua(int sl) {
        if (mc().FullInventory() >= TrangThaiNguoiChoi.sucChua(mc())) return "Hành trang đã đầy.";
        return !khoa && gia > mc().charXu ? "Không đủ " + TienTe.ten(0) + "." : null;
      }
      public void mua(int sl) {
        Vector v = new Vector();
        v.addElement(dangMua);
        GameService.gI().buyItem(v);
      }
    }, dong);
  }

  /**
   * idx is the item's position in ItemShopNew at the moment the card opens, and it is sent as a
   * byte. mua sends one request per unit. In buy mode the price is attribute 125 and the maximum
   * is free slots limited by affordable units, clamped to 1..10: 4 free slots, 250 luong and price
   * 100 give 2. Outside buy mode the price is 0 and the verb from dongTu becomes the button label.
   */
  void moTheMayChu(final ItemInInventory item, IAction dong) {
    final int idx = ShopNew.gI().ItemShopNew.indexOf(item);
    final short loaiDs = ShopNew.gI().typeshop;
    final boolean mua = laMua();
    final long gia = mua ? thuocTinh(item, 125) : 0;
    int mac = mua ? Math.max(1, Math.min(10, Math.min(
        Math.max(0, TrangThaiNguoiChoi.sucChua(mc()) - mc().FullInventory()),
        gia > 0 ? (int) Math.min(10, mc().luong / gia) : 1))) : 1;
    TheVatPham.moMua(item, gia, 1, mac, mua ? null : dongTu(),
        new TheVatPham.ViecMua() {
      public String khongMua(int sl) {
        if (idx < 0) return "Vật phẩm không còn trong danh sách.";
        return mua && mc().FullInventory() >= TrangThaiNguoiChoi.sucChua(mc())
            ? "Hành trang đã đầy."
            : mua && gia * sl > mc().luong ? "Không đủ " + TienTe.ten(1) + "." : null;
      }
      public void mua(int sl) {
        for (int i = 0; i < sl; i++) GameService.gI().buyItemShopnew((byte) idx, loaiDs);
      }
    }, dong);
  }

  /**
   * Adds up number for the given id across both gem lists.
   */
  static int dangCoNguyenLieu(int id) {
    Vector[] ds = {MainChar.gemItem, MainChar.gemItemKhoa};
    int c = 0;
    for (int k = 0; k < 2; k++)
      for (int i = 0; ds[k] != null && i < ds[k].size(); i++) {
        GemTemplate g = (GemTemplate) ds[k].elementAt(i);
        if (g.id == id) c += g.number;
      }
    return c;
  }

  /**
   * Caps holdings at 300. cho is the room left, and the maximum is also limited by funds: holding
   * 280, price 10 and 150 xu give cho 20 and max 15. A price of 0 or less lets cho alone set the
   * limit, and max is never below 1.
   */
  void moTheNguyenLieu(GemTemp cua, IAction dong) {
    GemTemp g = Res.getGemByID(cua.id) != null ? Res.getGemByID(cua.id) : cua;
    final int t = g.typeMoney == 0 ? 0 : 1;
    final MainChar m = mc();
    final long co = t == 0 ? m.charXu : m.luong;
    final int cho = Math.max(0, 300 - dangCoNguyenLieu(g.id));
    int max = Math.max(1, Math.min(cho, Math.min(300,
        g.price <= 0 ? cho : (int) Math.min(cho, co / g.price))));
    final GemTemplate yeuCau = new GemTemplate();
    yeuCau.id = g.id;
    final GemTemp banDau = g;
    TheVatPham.moMua(yeuCau, g.price, t, max, new TheVatPham.ViecMua() {
      public String khongMua(int sl) {
        if (cho <= 0) return "Đã có tối đa 300 chiếc.";
        long dang = t == 0 ? mc().charXu : mc().luong;
        return (long) sl * banDau.price > dang ? "Không đủ " + TienTe.ten(t) + "." : null;
      }
      public void mua(int sl) {
        GemTemp m = new GemTemp();
        m.id = banDau.id;
        m.number = (short) sl;
        Vector v = new Vector();
        v.addElement(m);
        GameService.gI().buyGemItem(v);
      }
    }, dong);
  }

  /**
   * In the sell grid, act falls back to filter 0 when loc is outside LuoiTui.LOC, and tapping an
   * item opens its info card instead of a purchase card.
   */
  private void veBan(Graphics g, int x, int y, int w, int h) {
    Object[] lenhLoc = new Object[LuoiTui.LOC.length];
    for (int i = 0; i < lenhLoc.length; i++) {
      final int loai = i;
      lenhLoc[i] = new IAction() {
        public void perform() { loc = loai; ds.den(0); }
      };
    }
    int act = loc < LuoiTui.LOC.length ? loc : 0;
    LuoiTui.ve(g, ds, x, y, w, h, act, LuoiTui.ds(act),
        false, TheVatPham.monDangXem(), lenhLoc, new LuoiTui.Bam() {
      public void bam(Object o) {
        if (o != null) TheVatPham.mo(o, 1, false, null);
      }
    }, 1);
  }

  /**
   * Draws the wallet pills, then the chips, then either the list or an empty-state message. The
   * row height is the largest of VungCham.MIN+2, five sixths of caoHang, and two font lines with
   * padding.
   */
  private void veDanhSach(Graphics g, int x, int y, int w, int h) {
    int cach = Bang.cach();
    Bang.the(g, x, y, w, h);
    int cao = Bang.co(26);
    int y2 = veVi(g, x + 6, y + 4, w - 12, cao, kieu == DAC_BIET) + cach;
    String[] chip = chips();
    if (chip != null) {
      Object[] hanh = new Object[chip.length];
      for (int i = 0; i < chip.length; i++) {
        final int j = i;
        hanh[i] = new IAction() {
          // ManCuaHang.this.ds names the scroller, because the local list variable ds hides the
          // field.
          public void perform() { loc = j; chon = null; ManCuaHang.this.ds.den(0); }
        };
      }
      y2 += Bang.hangChip(g, x + 6, y2, w - 12, chip, loc, hanh) + cach;
    }
    Vector ds = dsHang();
    int yBang = y2, chieuBang = y + h - 4 - yBang;
    if (ds.size() == 0) {
      Bang.trong(g, x + 4, yBang, w - 8, chieuBang, kieu == MAY_CHU ? "Không có vật phẩm"
          : tab == 0 ? "Cửa hàng chưa có hàng"
          : "Hành trang không có đồ để bán", null);
      return;
    }
    final Vector hang = ds;
    int caoHang = Math.max(Math.max(VungCham.MIN + 2, Bang.caoHang() * 5 / 6),
        Font.blackFont.getHeight() + 3 + Font.arialFont.getHeight() + 3);
    Bang.danhSach(g, this.ds, x + 4, yBang, w - 8, chieuBang, hang.size(), caoHang,
        new Bang.Hang() {
          public void ve(Graphics g, final int i, int x, int y, int w, int h) {
            final Object v = hang.elementAt(i);
            Bang.hang(g, x, y, w, h, i, v == chon, new IAction() {
              // Tapping a row selects it and resets the quantity; moTheMua then opens the card.
              public void perform() { chon = v; soLuong = 1; }
            }, "hang-" + i);
            veHang(g, v, x, y, w, h);
          }
        });
  }

  /**
   * Currency pills 0 and 1 are drawn, plus 2 in the special shop. A pill that would overflow the
   * width moves to a new row unless it is the first on its row. Returns the bottom y of the last
   * row.
   */
  static int veVi(Graphics g, int x, int y, int w, int h, boolean kimCuong) {
    int cach = Bang.cach();
    int[] loai = kimCuong ? new int[]{0, 1, 2}
        : new int[]{0, 1};
    int ve = x;
    for (int i = 0; i < loai.length; i++) {
      long so = TienShop.dangCo(mc(), loai[i]);
      int rong = TienTe.rongPill(loai[i], so, h, Font.blackFont);
      if (ve > x && rong + ve > x + w) { y += h + cach; ve = x; }
      ve = TienTe.vePill(g, loai[i], so, ve, y, h, Font.blackFont) + cach + ve;
    }
    return y + h;
  }

  /**
   * Picks the icon, name, subtitle, price and currency for the row's source. On the sell tab the
   * price is price/5 + plus*1000: price 5000 with plus 2 gives 3000.
   */
  void veHang(Graphics g, Object o, int x, int y, int w, int h) {
    int o0 = ManNhanVat.oDau(g, x, y, h);
    String ten, ghi;
    long gia;
    int t;
    if (o instanceof GemTemp && kieu == NGUYEN_LIEU) {
      GemTemp cua = (GemTemp) o;
      GemTemp m = Res.getGemByID(cua.id) != null ? Res.getGemByID(cua.id) : cua;
      IconVatPham.ve(g, (short) (m.idImage + 6500), x + 3 + o0 / 2,
          y + 3 + o0 / 2, o0, 22);
      ten = m.name;
      ghi = "Đang có " + dangCoNguyenLieu(m.id);
      gia = m.price;
      t = m.typeMoney == 0 ? 0 : 1;
    } else if (o instanceof GemTemp) {
      GemTemp cua = (GemTemp) o;
      GemTemp m = Res.getShopByID(cua.id) != null ? Res.getShopByID(cua.id) : cua;
      IconVatPham.ve(g, (short) (m.idImage + 5500), x + 3 + o0 / 2, y + 3 + o0 / 2, o0, 27);
      ten = m.name;
      ghi = m.decript;
      gia = m.price;
      t = TienShop.loai(m);
    } else {
      ItemInInventory vp = (ItemInInventory) o;
      if (kieu == THUOC && tab == 0) {
        ManNhanVat.veThuoc(g, vp.potionType, x + 3 + o0 / 2, y + 3 + o0 / 2, o0);
        ten = tenThuoc(vp.potionType);
        gia = giaThuoc(vp.potionType);
        t = 0;
        ghi = "Đang có " + mc().potions[vp.potionType];
      } else {
        ItemTemplate ti = ManNhanVat.mau(vp);
        int mau = KieuO.mauHiem(vp.colorName);
        if (mau >= 0) KieuO.khungHiem(g, x + 3, y + 3, o0, mau);
        if (ti != null)
          Bang.icon(g, ti.idIcon, x + 3 + o0 / 2, y + 3 + o0 / 2, o0 >= 26 ? o0 / 22f : 1);
        ten = ti == null ? "?" : ChuDe.boCap(ti.name);
        String loai = ti == null ? null : BangTrangBi.tenLoai(ti.type);
        ghi = "Cấp " + ManNhanVat.capCan(vp, ti) + (loai != null ? " · " + loai : "");
        gia = ti == null ? 0 : tab == 1
            ? ti.price / 5 + ti.plus * 1000 : ti.price;
        t = ti != null && ti.ndayLoan != 0 && tab == 0
            ? 1 : 0;
        // In the server shop the price is attribute 125 only in buy mode, always in currency 1.
        // Attribute 126, when above 1, is shown after the name as "xN".
        if (kieu == MAY_CHU) {
          gia = laMua() ? thuocTinh(vp, 125) : 0;
          t = 1;
          int tonKho = thuocTinh(vp, 126);
          if (tonKho > 1) ten += " x" + tonKho;
        }
      }
    }
    // In the server shop a price of 0 is hidden, and the name then uses the freed width.
    boolean hienGia = kieu != MAY_CHU || gia > 0;
    int rong = hienGia ? TienTe.rongGia(t, gia, Font.blackFont, true) : 0;
    GiaoDien.tenHaiDong(g, Font.blackFont, Font.arialFont, ten, ghi,
        x + o0 + 9, y + 2, w - o0 - 22 - rong,
        y + 3 + Font.blackFont.getHeight(), w - o0 - 14);
    if (hienGia) TienTe.veGia(g, t, gia, x + w - 8 - rong, y + 2, Font.blackFont, true);
  }

  /**
   * Returns the smallest of the units the player can afford, 120, and 999 minus the number held,
   * never below 0. A price of 0 or less counts as 120 affordable.
   */
  int toiDaThuoc(int p) {
    int gia = giaThuoc(p), tien = gia <= 0 ? 120
        : (int) Math.min(120, mc().charXu / gia);
    return Math.max(0, Math.min(tien, Math.min(120, 999 - mc().potions[p])));
  }
}
