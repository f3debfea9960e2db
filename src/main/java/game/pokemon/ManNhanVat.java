package game.pokemon;

import game.model.AnimalInfo;
import game.model.Char;
import game.model.IAction;
import game.model.InfoAttributeItem;
import game.model.ItemInInventory;
import game.model.ItemTemplate;
import game.model.MainChar;
import game.networklogic.GameService;
import game.render.Canvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Màn Pokémon của người chơi: tab Pokémon (sân khấu có ô trang bị, chỉ số, nút tiềm năng,
 * danh hiệu và ngoại hình), Hành trang (lưới túi), Tủ đồ (ManTuDo), Chiêu (BangChieu, học và
 * nâng chiêu bằng điểm chiêu) và Thú (QuanLyThu: ô thú, khoá, thả lấy xu). Kèm các hàm món dùng
 * chung cho cửa hàng, giao dịch và thẻ món.
 */
public final class ManNhanVat extends ManBang {

    /** Loại món của từng ô trang bị: 0-5 cột trái, 6-11 cột phải; ô 6 nhận đồ cầm tay (loại 3-7). */
    public static final int[] LOAI_O = {12, 0, 2, 1, 10, 8, 3, 9, 8, 11, 19, 25};
    /** Biểu tượng ô trống theo ô. */
    public static final int[] HINH_O = {BieuTuong.DA, BieuTuong.KHAN, BieuTuong.MU, BieuTuong.DAI,
            BieuTuong.LONG_VU, BieuTuong.HUY_HIEU, BieuTuong.NHAN, BieuTuong.VONG_CO, BieuTuong.HUY_HIEU,
            BieuTuong.GANG, BieuTuong.AO, BieuTuong.TRON};
    /** Nửa bề rộng tối đa của hình trong veNguoiChoi. */
    public static int banRongBe = 1000;

    static final String[] TAB = {"Pokémon", "Hành trang", "Tủ đồ", "Chiêu", "Thú"};
    /**
     * These are indices into TAB; mo and chonTab use them directly.
     */
    static final int T_POKEMON = 0, T_HANH_TRANG = 1, T_TU_DO = 2, T_CHIEU = 3, T_THU = 4;

    private static ManNhanVat me;
    /** Bộ lọc của tab hành trang. */
    private int loc;
    /** Chiêu đang chọn của tab chiêu. */
    private int chieu;

    static ManNhanVat gI() {
        // One shared instance, so the bag filter and the selected skill persist between openings.
        if (me == null) me = new ManNhanVat();
        return me;
    }

    static MainChar mc() {
        return Canvas.gameScr == null ? null : Canvas.gameScr.mainChar;
    }

    public static void mo(int tab) {
        ManNhanVat m = gI();
        m.moBang();
        // An out-of-range tab opens the Pokémon tab.
        m.chonTab(tab >= 0 && tab < TAB.length ? tab : T_POKEMON);
    }

    public static void moHanhTrang() {
        mo(T_HANH_TRANG);
    }

    protected String tieuDe() {
        MainChar c = mc();
        return c == null || c.name == null ? "Pokémon" : c.name;
    }

    protected String[] tabs() {
        return TAB;
    }

    protected void chonTab(int t) {
        super.chonTab(t);
        // Slot state is requested on every entry to the Thú tab; veThu shows a loading row until
        // QuanLyThu.co is set.
        if (t == T_THU) QuanLyThu.xinTrangThai();
    }

    protected int rongMuon() {
        return ChuDe.dt() ? 600 : 520;
    }

    protected void veNoiDung(Graphics g, int x, int y, int w, int h) {
        if (tab == T_HANH_TRANG) veTui(g, x, y, w, h);
        else if (tab == T_TU_DO) ManTuDo.ve(g, x, y, w, h, this);
        else if (tab == T_CHIEU) veChieu(g, x, y, w, h);
        else if (tab == T_THU) veThu(g, x, y, w, h);
        else vePokemon(g, x, y, w, h);
    }

    // ------------------------------------------------------------------
    // Tab Pokémon: sân khấu bên trái, chỉ số bên phải.
    // ------------------------------------------------------------------
    void vePokemon(Graphics g, int x, int y, int w, int h) {
        MainChar c = mc();
        if (c == null) return;
        int cach = Bang.cach();
        // The stage is at most 55% of w, otherwise half of w but no less than 220. For example, w
        // 520 gives 260, w 400 gives 220, and w 300 gives 165.
        int wSan = Math.min(w * 55 / 100, Math.max(220, w / 2));
        veSan(g, c, x, y, wSan, h);
        veChiSo(g, c, x + wSan + cach, y, w - wSan - cach, h);
    }

    void veSan(Graphics g, MainChar c, int x, int y, int w, int h) {
        int cach = Bang.cach();
        // Slot size fits six slots and five gaps into h, capped at Bang.co(30) and never under 16;
        // y0 then centres the column.
        int o = Math.max(16, Math.min((h - cach * 5) / 6, Bang.co(30)));
        // The stage sits between the two slot columns with 2 px of clearance on each side.
        nenSanKhau(g, x + o + 2, y, w - o * 2 - 4, h);
        int y0 = y + Math.max(0, (h - o * 6 - cach * 5) / 2);
        for (int i = 0; i < 6; i++) {
            veO(g, c, i, x, y0 + i * (o + cach), o);
            veO(g, c, i + 6, x + w - o, y0 + i * (o + cach), o);
        }
        int rongSan = w - o * 2 - 8;
        // Scale grows per 40 px of stage width and height, kept within 1.5 to 4.2. For example,
        // rongSan 160 and h 300 give 4.
        float tiLe = Math.max(1.5f, Math.min(4.2f, Math.min(rongSan / 40f, h / 40f)));
        // The feet rest 6 + 3*tiLe px above the bottom edge.
        int day = y + h - 6 - (int) (3f * tiLe);
        veSanKhau(g, x + w / 2, day, tiLe);
        // banRongBe is shared with other painters, so it goes back to 1000 right after.
        banRongBe = rongSan / 2 - 2;
        veNguoiChoi(g, c, x + w / 2, day, tiLe);
        banRongBe = 1000;
    }

    /** Ô trang bị: chạm món đang mặc mở thẻ (có nút tháo); chạm ô trống mở hành trang phần đồ. */
    void veO(Graphics g, MainChar c, int oIdx, int x, int y, int co) {
        // Ô 11 (thú cưỡi) không hiện món.
        final ItemInInventory it = oIdx == 11 ? null : monO(c.wearingItems, oIdx);
        if (it != null) {
            // Register keys carry the slot index, so each slot's tap target is distinct.
            LuoiTui.veO(g, it, x, y, co, false, new IAction() {
                public void perform() {
                    TheVatPham.mo(it, TheVatPham.TUI, true, null);
                }
            }, "mac-" + oIdx);
            return;
        }
        Bang.oDo(g, x, y, co, false, false, new IAction() {
            public void perform() {
                // Tapping an empty slot opens the bag already filtered to gear.
                loc = LuoiTui.LOC_DO;
                chonTab(T_HANH_TRANG);
            }
        }, "o-trong-" + oIdx);
        // The icon is about 55% of the slot and at least 16 px; co 30 gives 16, centred with 7 px
        // of padding.
        int icon = Math.max(16, co * 11 / 20);
        int dem = (co - icon) / 2;
        BieuTuong.veBong(g, HINH_O[oIdx], x + dem, y + dem, icon, 0x8A6A4A, 0xE2C994);
    }

    void veChiSo(Graphics g, MainChar c, int x, int y, int w, int h) {
        Bang.the(g, x, y, w, h);
        int c1 = ChuDe.cao(1), ch = Math.max(ChuDe.cao(2) + 6, Bang.caoHang() * 2 / 3);
        int ty = y + 6;
        String cap = "Cấp " + (int) c.level;
        ChuDe.chu(g, ChuDe.cat(c.name, 1, w - 24 - ChuDe.rong(cap, 3)), x + 8, ty, 1, 0x3A2412, 0);
        ChuDe.chu(g, cap, x + w - 8, ty + (c1 - ChuDe.cao(3)) / 2, 3, 0x7A5634, 1);
        ty += c1 + 6;
        Bang.thanh(g, x + 8, ty, w - 16, 10, c.hp, c.maxhp, GiaoDien.HP_XANH, c.hp + "/" + c.maxhp);
        ty += 14;
        Bang.thanh(g, x + 8, ty, w - 16, 10, c.mp, c.maxmp, GiaoDien.MP_XANH, c.mp + "/" + c.maxmp);
        ty += 16;
        int caoNut = Bang.co(26);
        // Stat rows stop while room remains for the two button rows at the bottom; later rows are
        // dropped, not scrolled.
        for (int i = 0; i < BangTiemNangHD.TEN.length && ty + ch <= y + h - caoNut * 2 - Bang.cach() - 8; i++) {
            Bang.hang(g, x + 6, ty, w - 12, ch, i, false, null, null);
            ChuDe.chuGiua(g, BangTiemNangHD.TEN[i], x + 12, ty, ch, 2, 0x3A2412, 0);
            ChuDe.chuGiua(g, String.valueOf(BangTiemNangHD.giaTri(c, i)), x + w - 12, ty, ch, 4, 0x3A2412, 1);
            ty += ch + 2;
        }
        int yNut = y + h - caoNut - 6;
        int nua = (w - 12 - Bang.cach()) / 2;
        // The title and appearance buttons split one row above the potential button.
        Bang.nut(g, x + 6, yNut - caoNut - Bang.cach(), nua, caoNut, "Danh hiệu", Bang.PHU, new IAction() {
            public void perform() {
                ManDanhHieu.moTuHoSo();
            }
        }, "danh-hieu");
        Bang.nut(g, x + w - 6 - nua, yNut - caoNut - Bang.cach(), nua, caoNut, "Ngoại hình", Bang.PHU, new IAction() {
            public void perform() {
                NgoaiHinhMenu.mo(0);
            }
        }, "ngoai-hinh");
        Bang.nut(g, x + 6, yNut, w - 12, caoNut, BangTiemNangHD.nhanNut(), Bang.CHINH, new IAction() {
            public void perform() {
                HanhDong.moTiemNang();
            }
        }, "tiem-nang");
        BangTiemNangHD.chamDo(g, x + 6, yNut, w - 12);
    }

    // ------------------------------------------------------------------
    // Tab chiêu: thanh chiêu và ô chi tiết của BangChieu; chạm ô để chọn, nút học / nâng cấp.
    // ------------------------------------------------------------------
    void veChieu(Graphics g, int x, int y, int w, int h) {
        MainChar c = mc();
        int soChieu = Char.skillLevelLearnt == null ? 0 : Char.skillLevelLearnt.length;
        if (c == null || soChieu == 0) {
            Bang.trong(g, x, y, w, h, "Chưa có chiêu", null);
            return;
        }
        // The bar uses 23 px per skill plus 8, capped at w - 40; the tap areas below use the same
        // 23 px step from ox.
        int rong = Math.min(w - 40, soChieu * 23 + 8);
        int ox = x + (w - rong) / 2, oy = y + 30;
        // BangChieu draws from 0, 0, so the origin is moved there and then moved back.
        g.translate(ox, oy);
        BangChieu.ve(g, soChieu, chieu, false, 0, 0, rong);
        g.translate(-ox, -oy);
        for (int i = 0; i < soChieu; i++) {
            final int k = i;
            Bang.dangKy(g, ox + i * 23 + 1, oy + 3, 22, 22, new IAction() {
                public void perform() {
                    chieu = k;
                }
            }, "chieu-" + i);
        }
        // cap is read at draw time and captured by the button action.
        final int cap = Char.skillLevelLearnt[chieu];
        // Enabled only with points left, a level under 9, and enough character level for the next
        // level.
        boolean duoc = c.skillPointLeft > 0 && cap < 9 && c.level >= BangChieu.capCan(chieu, cap);
        int caoNut = Bang.co(26), rongNut = Math.min(w - 12, 240);
        Bang.nut(g, x + (w - rongNut) / 2, oy + 116, rongNut, caoNut, cap > 0 ? "Nâng cấp" : "Học chiêu",
                duoc ? Bang.CHINH : Bang.TAT, new IAction() {
                    public void perform() {
                        // Level 0 learns the skill at level 1; any higher level adds a point
                        // instead.
                        if (cap > 0) GameService.gI().addSkillPoint(chieu);
                        else GameService.gI().learnSkill(chieu, 1);
                    }
                }, "hoc-chieu");
    }

    // ------------------------------------------------------------------
    // Tab thú: ô thú, thả thú trùng, thêm ô; mỗi thú một hàng có nút khoá và thả.
    // ------------------------------------------------------------------
    void veThu(Graphics g, int x, int y, int w, int h) {
        if (!QuanLyThu.co) {
            Bang.trong(g, x, y, w, h, "Đang tải ô thú…", null);
            return;
        }
        int caoNut = Bang.co(26), rongNut = Math.min(w / 4, 200), cach = Bang.cach();
        ChuDe.chuGiua(g, QuanLyThu.nhanO() + (QuanLyThu.day() ? " (đầy)" : ""), x + 10, y + 4, caoNut, 1, 0x3A2412, 0);
        Bang.nut(g, x + w - 6 - rongNut, y + 4, rongNut, caoNut, "Thêm ô", Bang.PHU, new IAction() {
            public void perform() {
                QuanLyThu.hoiThemO();
            }
        }, "them-o-thu");
        Bang.nut(g, x + w - 6 - rongNut * 2 - cach, y + 4, rongNut, caoNut, "Thả trùng", Bang.PHU, new IAction() {
            public void perform() {
                QuanLyThu.hoiThaTrung();
            }
        }, "tha-trung");
        final Vector thu = QuanLyThu.dsLoai(QuanLyThu.LOAI_CUOI);
        Vector diTheo = QuanLyThu.dsLoai(QuanLyThu.LOAI_DI_THEO);
        // Riding animals are listed first, then followers; row index i follows this order.
        for (int i = 0; i < diTheo.size(); i++) thu.addElement(diTheo.elementAt(i));
        int y0 = y + caoNut + 8;
        Bang.danhSach(g, ds, x + 4, y0, w - 8, y + h - 4 - y0, thu.size(), Bang.caoHang() + 8, new Bang.Hang() {
            public void ve(Graphics g, int i, int hx, int hy, int hw, int hh) {
                final AnimalInfo a = (AnimalInfo) thu.elementAt(i);
                final boolean khoa = QuanLyThu.daKhoa(a);
                int vt = QuanLyThu.viTri(a);
                Bang.hang(g, hx, hy, hw, hh, i, false, null, null);
                // Each button is a fifth of the row, at most 150 px; the text width leaves room
                // for both.
                int rn = Math.min(hw / 5, 150);
                // The level comes from QuanLyThu.cap when the animal has a slot index, otherwise
                // from its own level.
                chuHang(g, hx, hy, hw - rn * 2 - 12, hh, 0, a.name,
                        "Cấp " + (vt < 0 ? a.level : QuanLyThu.cap[vt]) + " · " + QuanLyThu.tenLoai(QuanLyThu.loai(a))
                                + " · " + TienTe.so(QuanLyThu.xuTha(a)) + " xu", null);
                int ny = hy + (hh - Bang.co(24)) / 2;
                Bang.nut(g, hx + hw - rn * 2 - 10, ny, rn, Bang.co(24), khoa ? "Mở khoá" : "Khoá", Bang.PHU,
                        new IAction() {
                            public void perform() {
                                QuanLyThu.doiKhoa(a, !khoa);
                            }
                        }, "khoa-thu-" + i);
                Bang.nut(g, hx + hw - rn - 6, ny, rn, Bang.co(24), "Thả", Bang.NGUY, new IAction() {
                            public void perform() {
                                QuanLyThu.hoiTha(a, a.name);
                            }
                        }, "tha-thu-" + i);
            }
        });
    }

    // ------------------------------------------------------------------
    // Tab hành trang.
    // ------------------------------------------------------------------
    void veTui(Graphics g, int x, int y, int w, int h) {
        Object[] chon = new Object[LuoiTui.LOC.length];
        for (int i = 0; i < chon.length; i++) {
            final int k = i;
            // Changing the filter scrolls the list back to the top.
            chon[i] = new IAction() {
                public void perform() {
                    loc = k;
                    ds.den(0);
                }
            };
        }
        LuoiTui.ve(g, ds, x, y, w, h, loc, LuoiTui.ds(loc), true, TheVatPham.monDangXem(), chon,
                new LuoiTui.Bam() {
                    public void bam(Object o) {
                        if (o != null) TheVatPham.mo(o, TheVatPham.TUI, false, null);
                    }
                }, TheVatPham.TUI);
    }

    // ------------------------------------------------------------------
    // Tab Ẩn/hiện của tủ đồ: bật tắt trang phục và từng ô phụ kiện của mình.
    // ------------------------------------------------------------------
    public void veAnHien(Graphics g, int x, int y, int w, int h) {
        final int an = NgoaiHinhMenu.anHienTai();
        Bang.danhSach(g, ds, x + 4, y, w - 8, h - 4, NgoaiHinhMenu.TEN_O.length + 1, Bang.caoHang(),
                new Bang.Hang() {
                    public void ve(Graphics g, int i, int hx, int hy, int hw, int hh) {
                        // Row 0 is the costume bit, and row i toggles bit i - 1. A set bit means
                        // hidden.
                        final int bit = i == 0 ? NgoaiHinhCua.AN_TRANG_PHUC : 1 << (i - 1);
                        Bang.hang(g, hx, hy, hw, hh, i, false, new IAction() {
                            public void perform() {
                                // XOR flips only this row's bit of the value read at draw time.
                                // For example, an 0b101 on row 2 sends 0b111.
                                NgoaiHinhMenu.gui(an ^ bit);
                            }
                        }, "an-hien-" + i);
                        boolean hien = (an & bit) == 0;
                        ChuDe.chuGiua(g, i == 0 ? "Trang phục" : NgoaiHinhMenu.TEN_O[i - 1], hx + 10, hy, hh, 1,
                                0x3A2412, 0);
                        ChuDe.chuGiua(g, hien ? "Hiện" : "Ẩn", hx + hw - 10, hy, hh, 4,
                                hien ? Bang.TANG : Bang.CHU_PHU, 1);
                    }
                });
    }

    // ------------------------------------------------------------------
    // Hàm món dùng chung.
    // ------------------------------------------------------------------

    /** Mẫu của món, hoặc null. */
    public static ItemTemplate mau(ItemInInventory it) {
        return it == null ? null : it.getTemplate();
    }

    /** Cấp cần để dùng món: cấp riêng của món, không có thì cấp của mẫu. */
    public static int capCan(ItemInInventory it, ItemTemplate t) {
        // A negative item level means none, so the template level is used; the result is never
        // below 0.
        int cap = it != null && it.level >= 0 ? it.level : t != null ? t.level : 0;
        return Math.max(0, cap);
    }

    /** Món loại type mặc được ở ô oIdx. */
    public static boolean hopLoai(int oIdx, int type) {
        if (oIdx < 0 || oIdx >= LOAI_O.length) return false;
        // Slot 6's type 3 accepts types 3 to 7; other slots need an exact match. For example,
        // hopLoai(6, 5) is true and hopLoai(1, 5) is false.
        return LOAI_O[oIdx] == 3 ? type >= 3 && type <= 7 : LOAI_O[oIdx] == type;
    }

    /** Món đầu tiên trong v hợp ô oIdx; huy hiệu viTriVe 1 ở ô 5, huy hiệu khác ở ô 8. */
    static ItemInInventory monO(Vector v, int oIdx) {
        for (int i = 0; v != null && i < v.size(); i++) {
            ItemInInventory it = (ItemInInventory) v.elementAt(i);
            ItemTemplate t = mau(it);
            if (t == null || !hopLoai(oIdx, t.type)) continue;
            // Badges (type 8) with viTriVe 1 go only in slot 5, and any other value only in slot
            // 8. The first match wins.
            if (t.type == 8 && (oIdx == 5) != (it.viTriVe == 1)) continue;
            return it;
        }
        return null;
    }

    /** Món nhân vật chính đang mặc ở ô oIdx. */
    public static ItemInInventory dangMac(int oIdx) {
        MainChar c = mc();
        return c == null ? null : monO(c.wearingItems, oIdx);
    }

    private static InfoAttributeItem thuocTinh(ItemInInventory it, int id) {
        for (int i = 0; it != null && i < it.allAttribute.size(); i++) {
            InfoAttributeItem a = (InfoAttributeItem) it.allAttribute.elementAt(i);
            if (a.getID() == id) return a;
        }
        return null;
    }

    /** Giá trị thuộc tính id của món, 0 khi không có. */
    public static int giaTri(ItemInInventory it, int id) {
        InfoAttributeItem a = thuocTinh(it, id);
        return a == null ? 0 : a.getValueAtt();
    }

    /** Tên thuộc tính id (không kèm dấu ":"), lấy từ món, không có thì từ món đang mặc. */
    public static String tenThuocTinh(ItemInInventory it, ItemInInventory dangCo, int id) {
        InfoAttributeItem a = thuocTinh(it, id);
        // The name comes from whichever item holds the attribute. A trailing colon is cut, so
        // "ATK:" gives "ATK".
        ItemInInventory chu = a != null ? it : dangCo;
        if (a == null) a = thuocTinh(dangCo, id);
        if (a == null) return "";
        String ten = a.getName(chu.clazz).trim();
        return ten.endsWith(":") ? ten.substring(0, ten.length() - 1) : ten;
    }

    /** Thêm vào ids (Integer) mọi id thuộc tính của món chưa có. */
    public static void themId(Vector ids, ItemInInventory it) {
        for (int i = 0; it != null && i < it.allAttribute.size(); i++) {
            Integer id = new Integer(((InfoAttributeItem) it.allAttribute.elementAt(i)).getID());
            // contains compares Integer values, so ids stay unique.
            if (!ids.contains(id)) ids.addElement(id);
        }
    }

    // ------------------------------------------------------------------
    // Vẽ hàng và hình dùng chung.
    // ------------------------------------------------------------------

    /** Ô biểu tượng đầu hàng (lề 3 px); trả cạnh ô. */
    public static int oDau(Graphics g, int x, int y, int h) {
        // Draws a square of side h - 6 with a 3 px margin.
        int c = h - 6;
        GiaoDien.khoi(g, x + 3, y + 3, c, c, 6, 0xE2C994);
        return c;
    }

    /** Chữ của hàng: tên và dòng phụ sau ô đầu rộng trai, chữ phải canh phải. */
    public static void chuHang(Graphics g, int x, int y, int w, int h, int trai, String ten, String phu, String phai) {
        int tx = x + trai + 9;
        // Right-hand text gets at most a third of w; the name and subline are cut to end before
        // it.
        int rPhai = phai == null ? 0 : Math.min(w / 3, ChuDe.rong(phai, 3)) + 8;
        int c1 = ChuDe.cao(1), c3 = ChuDe.cao(3);
        // The name and subline are centred together vertically.
        int ty = y + (h - c1 - (phu == null ? 0 : c3)) / 2;
        ChuDe.chu(g, ChuDe.cat(ten, 1, x + w - 8 - rPhai - tx), tx, ty, 1, 0x3A2412, 0);
        if (phu != null) ChuDe.chu(g, ChuDe.cat(phu, 3, x + w - 8 - rPhai - tx), tx, ty + c1, 3, 0x7A5634, 0);
        if (phai != null) ChuDe.chuGiua(g, ChuDe.cat(phai, 3, rPhai - 8), x + w - 8, y, h, 3, 0x7A5634, 1);
    }

    /** Một hàng món: nền hàng (chạm chạy act), ô icon, tên và cấp · loại. */
    public static void veHangMon(Graphics g, int x, int y, int w, int h, int i, ItemInInventory it, boolean chon,
                                 IAction act) {
        Bang.hang(g, x, y, w, h, i, chon, act, "mon-" + i);
        ManXemTrangBi.veHangMon(g, it, x, y, w, h, null);
    }

    /** Icon bình thuốc loại p, tâm (cx, cy). */
    public static void veThuoc(Graphics g, int p, int cx, int cy, int size) {
        // The icon id is THUOC_DAU plus the potion's index; BieuTuong.THUOC is the placeholder.
        IconVatPham.ve(g, (short) (IconBang.THUOC_DAU + MainChar.listPotion[p].index), cx, cy, size,
                BieuTuong.THUOC);
    }

    /** Hình nhân vật chân tại (cx, day), phóng tiLe, nửa bề rộng không quá banRongBe. */
    public static void veNguoiChoi(Graphics g, Char c, int cx, int day, float tiLe) {
        int rong = PokeBody.rongHinh(c.pokeDex, c.pokeShiny);
        // This only shrinks, never below 1. For example, rong 80, tiLe 4 and banRongBe 100 give
        // 160 > 100, so tiLe becomes 2.5.
        if (rong > 0 && rong * tiLe / 2 > banRongBe) tiLe = Math.max(1f, banRongBe * 2f / rong);
        // Without PhongVe the figure is drawn unscaled.
        if (!PhongVe.co()) {
            c.paintPokemonTinh(g, cx, day);
            return;
        }
        int ox = g.getTranslateX(), oy = g.getTranslateY();
        PhongVe.bo.bat(g, tiLe);
        // The position includes the current translation and is divided by tiLe for drawing between
        // bat and tat.
        c.paintPokemonTinh(g, (int) ((cx + ox) / tiLe), (int) ((day + oy) / tiLe));
        PhongVe.bo.tat(g);
        // Translates by ox, oy again after tat; MIDP translate adds to the current origin.
        g.translate(ox, oy);
    }

    /** Bệ dưới chân hình, tâm (cx, cy). */
    public static void veSanKhau(Graphics g, int cx, int cy, float tiLe) {
        // tiLe 2 gives rx 44 and ry 12, and ry is at least 3. The inner ellipse is inset 3 px at
        // the sides, 1 px at the top and 3 px at the bottom.
        int rx = (int) (22 * tiLe), ry = Math.max(3, (int) (6 * tiLe));
        g.setColor(0x8A6A4A);
        g.fillArc(cx - rx, cy - ry, rx * 2, ry * 2, 0, 360);
        g.setColor(0xC9A46A);
        g.fillArc(cx - rx + 3, cy - ry + 1, rx * 2 - 6, ry * 2 - 4, 0, 360);
    }

    /** Nền sân khấu: trời sáng xuống nền kem. */
    public static void nenSanKhau(Graphics g, int x, int y, int w, int h) {
        GiaoDien.khoi(g, x, y, w, h, 6, 0x1B0E06);
        GiaoDien.khoiDoc(g, x + 1, y + 1, w - 2, h - 2, 5, 0xBFE3F5, 0xF2E0B4);
    }
}
