package game.pokemon;

import game.model.Actor;
import game.model.IAction;
import game.model.ItemQuest;
import game.model.NPC;
import game.model.Quest;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.Font;
import game.render.screen.GameScr;
import game.render.screen.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Quest log ("Nhiệm vụ"). Two tabs: quests in progress / quests available. Wide panels
 * show the list and the selected quest's details side by side; narrow panels show the
 * details alone once a quest is selected. The only state written here is the abort-quest
 * request.
 */
public final class ManNhiemVu extends Screen {

    /** tab 0 = đang làm (quests in progress), tab 1 = có thể nhận (quests available). */
    int tab;
    Quest chon;
    final Cuon ds = new Cuon();

    static final int DONG_KHOA = 3, DONG_VIEC = 3;

    /** Glyph index for the quest's type. */
    static int hinhLoai(Quest q) {
        switch (q.type) {
            case Quest.TYPE_KILL_MONS:
            case Quest.TYPE_KILL_MONSTER_LEVEL: return 26;
            case Quest.TYPE_TRANSFORM: return 4;
            case Quest.TYPE_GET_ITEM: return 1;
            case Quest.TYPE_TALK: return 13;
            default: return 2;
        }
    }

    /** Icon chip for a quest: a framed block tinted by kind, with the kind's glyph
     *  (glyph 2 once the quest is done). */
    static void veIcon(Graphics g, Quest q, int cx, int cy, int side) {
        int col = xong(q) ? 15910222   // complete
                : q == GameScr.mainQuest ? 13120032   // main
                : q == GameScr.clanQuest ? 3577390   // team
                : 3106500;
        GiaoDien.khoi(g, cx, cy, side, side, 10, 2503228);
        int inner = side - 2;
        GiaoDien.khoiDoc(g, cx + 1, cy + 1, inner, inner, 9, GiaoDien.pha(col, 16777215, 1, 3), col);
        int glyph = side * 3 / 5;
        int kind = xong(q) ? 2 : hinhLoai(q);
        int off = (side - glyph) / 2;
        BieuTuong.ve(g, kind, cx + off, cy + off, glyph, 16777215, col);
    }

    public ManNhiemVu() {
    }
    public static ManNhiemVu me;

    public static ManNhiemVu gI() {
        if (me == null) me = new ManNhiemVu();
        return me;
    }

    public static void mo() {
        if (Canvas.gameScr == null || Canvas.gameScr.mainChar == null) return;
        ManNhiemVu s = gI();
        // Open on "Có thể nhận" when there are quests to take up and nothing in progress, so
        // the player lands on the useful tab instead of an empty one.
        s.tab = (dangLam().size() == 0 && GameScr.allQuestCanReceive.size() > 0) ? 1 : 0;
        s.chon = null;
        s.ds.den(0);
        s.left = s.center = s.right = null;
        Canvas.menu.showMenu = false;
        s.switchToMe();
        AmThanh.phat(3);
    }

    public static boolean coMoi() {
        for (int i = 0; i < GameScr.allQuestCanReceive.size(); i++)
            if (((Quest) GameScr.allQuestCanReceive.elementAt(i)).stateQuest == 0) return true;
        Vector m = dangLam();
        for (int i = 0; i < m.size(); i++) if (xong((Quest) m.elementAt(i))) return true;
        return false;
    }

    static Vector dangLam() {
        Vector v = new Vector();
        // State 3 marks an aborted quest, so it is dropped from the in-progress list even while
        // the slot still holds it.
        if (GameScr.mainQuest != null && GameScr.mainQuest.stateQuest != 3) v.addElement(GameScr.mainQuest);
        if (GameScr.subQuest != null && GameScr.subQuest.stateQuest != 3) v.addElement(GameScr.subQuest);
        if (GameScr.clanQuest != null && GameScr.clanQuest.stateQuest != 3) v.addElement(GameScr.clanQuest);
        return v;
    }
    

    // --- Layout helpers ---
    static String tenNpc(int typeNpc) {
        // Out-of-range NPC type ids give null, which noiNpc turns into a generic label.
        return (typeNpc < 0 || typeNpc >= NPC.NPCNAME.length) ? null : NPC.NPCNAME[typeNpc];
    }
    static String noiNpc(int typeNpc) {
        String t = tenNpc(typeNpc);
        if (t == null) return "NPC nhiệm vụ";
        // Mark NPCs that stand on the current map.
        return npc(typeNpc) != null ? t + " (bản đồ này)" : t;
    }

    /** "Xong" test shared by the list rows and the detail pane. */
    static boolean xong(Quest q) {
        int[] tk = tienDo(q);
        // stateQuest 1 counts as done even with no progress numbers; otherwise done needs a
        // positive total, so a quest with zero targets is never "Xong" by count.
        if (q.stateQuest == 1) return true;
        return tk != null && tk[1] > 0 && tk[0] >= tk[1];
    }

    static void veHang(Graphics g, Quest q, int tab, int x, int y, int w, int h) {
        // Gold frame and stripe on finished rows of the in-progress tab
        int side = Bang.caoHang() - 6;
        // Finished-quest highlighting applies only on the in-progress tab.
        boolean doneQ = tab == 0 && xong(q);
        if (doneQ) {
            g.setColor(15910222);
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
            g.drawRect(x + 2, y + 2, w - 5, h - 5);
            g.fillRect(x + 3, y + 3, 3, h - 6);
        }
        int ix = x + 3;
        veIcon(g, q, ix, y + 3, side);
        if (ChamMoi.hangNhiemVu(tab, q)) ChuDe.cham(g, ix + side - 2, y + 5);
        String p = soHang(q, tab);
        int tx = x + side + 9, ty = y + 2;
        boolean oneLine = loaiDong1(q, tab, w);
        Font.blackFont.drawString(g, GiaoDien.catChu(Font.blackFont,
                oneLine ? q.name + " · " + loai(q) : q.name, rongTen(q, tab, w)), tx, ty, 0);
        if (p != null) Font.blackFont.drawString(g, p, x + w - 8, ty, 1);
        int mw = rongChu(w), mh = ChuDe.cao(3), my = ty + Font.blackFont.getHeight() + 2;
        for (String d : ChuDe.ngat(dongHai(q, tab, w), 3, mw, 3)) {
            ChuDe.chu(g, d, tx, my, 3, doneQ ? 10504712 : 8017460, 0);
            my += mh;
        }
        String kv = dongKhoa(q);
        if (kv != null) for (String d : ChuDe.ngat(kv, 3, mw, 3)) {
            ChuDe.chu(g, d, tx, my, 3, 13120032, 0);
            my += mh;
        }
    }

    static boolean coNutSoTay() {
        return GameScr.coMucTieuNv;
    }

    /** {done, total} for a kill/gather quest in progress, or null otherwise. */
    static int[] tienDo(Quest q) {
        // Any failure reading the progress arrays, such as a shorter kill or gather array, yields
        // null, so the row shows no count instead of breaking the paint.
        try {
            if (q.stateQuest == 2 && q.type == Quest.TYPE_KILL_MONS && q.totalMonskill != null) {
                int a = 0, t = 0;
                for (int k = 0; k < q.totalMonskill.length; k++) {
                    // Each target counts at most its required amount, so overkilling one monster
                    // type cannot make up for another. Example: needs {5, 3}, killed {9, 1} gives
                    // 6/8, not 10/8.
                    a += Math.min(q.allMonsKilled[k], q.totalMonskill[k]);
                    t += q.totalMonskill[k];
                }
                return new int[]{a, t};
            }
            if (q.stateQuest == 2 && q.type == Quest.TYPE_GET_ITEM && q.totalItemGet != null) {
                int a = 0, t = 0;
                for (int k = 0; k < q.totalItemGet.length; k++) {
                    a += Math.min(q.allItemGet[k], q.totalItemGet[k]);
                    t += q.totalItemGet[k];
                }
                return new int[]{a, t};
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /** Live NPC actor with the given type id on the current map, or null. */
    public static Actor npc(int typeNpc) {
        GameScr gs = Canvas.gameScr;
        for (int i = 0; gs != null && i < gs.actors.size(); i++) {
            Actor a = (Actor) gs.actors.elementAt(i);
            try {
                if (a.isNPC() && a.getTypeNpc() == typeNpc) return a;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    void dong() {
        AmThanh.phat(1);
        Canvas.gameScr.switchToMe();
    }

    @Override
    public void update() {
        // Keep the game screen behind updating, but without this screen's pointer input.
        boolean cl = Canvas.isPointerClick, dn = Canvas.isPointerDown;
        Canvas.isPointerClick = false;
        Canvas.isPointerDown = false;
        try {
            Canvas.gameScr.update();
        } catch (Throwable ignored) {
        }
        Canvas.isPointerClick = cl;
        Canvas.isPointerDown = dn;
        // Tab and scroll keys only act while this screen is on top and no dialog is open, since
        // gameScr.update() above may have switched screens.
        if (Canvas.currentScreen == this && Canvas.currentDialog == null) {
            if (Canvas.isKeyPressed(4) || Canvas.isKeyPressed(6)) {
                // Keys 4 and 6 both toggle between the two tabs; the selection and scroll are
                // reset so a stale quest from the other tab is not kept.
                tab = 1 - tab;
                chon = null;
                ds.den(0);
            }
            // One key press scrolls by exactly one base row plus the gap; rows taller than the
            // base height take more than one press.
            if (Canvas.isKeyPressed(2)) ds.them(-(Bang.caoHang() + Bang.cach()));
            else if (Canvas.isKeyPressed(8)) ds.them(Bang.caoHang() + Bang.cach());
        }
    }

    @Override
    public void updateKey() {
    }

    @Override
    public boolean keyPress(int keyCode) {
        // Returning false while a dialog or menu is up leaves the key to that overlay.
        if (Canvas.currentDialog != null || Canvas.menu.showMenu) return false;
        // Back first clears the selection (returning narrow panels to the list) and only closes
        // the screen when nothing is selected.
        if (keyCode == -7 || keyCode == 27) {
            if (chon != null) {
                chon = null;
            } else dong();
            return true;
        }
        return false;
    }

    @Override
    public void paint(Graphics g) {
        try {
            GameScr.veNen(g);
        } catch (Throwable ignored) {
        }
        Bang.phuNen(g);

        String[] tabs = {"Đang làm", "Có thể nhận"};
        final IAction[] acts = {
                new IAction() {
                    public void perform() {
                        tab = 0;
                        chon = null;
                        ds.den(0);
                    }
                },
                new IAction() {
                    public void perform() {
                        tab = 1;
                        chon = null;
                        ds.den(0);
                    }
                },
        };
        // Dots on the tabs that have something new.
        Bang.chamTab = new boolean[]{
                ChamMoi.tabNhiemVu(0),
                ChamMoi.tabNhiemVu(1),
        };
        int[] box = Bang.khung(g, "Nhiệm vụ", tabs, tab, acts, new IAction() {
            public void perform() {
                dong();
            }
        });
        final int x = box[0], y = box[1], w = box[2], h = box[3];
        int gap = Bang.cach();
        final Vector list = tab == 0 ? dangLam() : GameScr.allQuestCanReceive;

        // The quest vectors can be rebuilt between frames, so the selection is matched again by
        // idQuest and main_sub; if it is gone, chon becomes null and narrow panels fall back to
        // the list.
        chon = timLai(list, chon);
        // Wide panels show the list and the detail pane side by side.
        boolean moHinhChiTiet = (w >= 400);
        int lw = moHinhChiTiet ? w * 46 / 100 : w;
        // Narrow panels show the detail pane alone once a quest is selected.
        if (!moHinhChiTiet && chon != null) {
            veChiTiet(g, x, y, w, h);
            return;
        }

        Bang.the(g, x, y, lw, h);
        int lh = h;
        // Shortcut to the player's own quest book below the list.
        if (coNutSoTay()) {
            int sh = Bang.caoHang();
            Bang.nut(g, x + 4, y + h - 4 - sh, lw - 8, sh, "Nhiệm vụ của tôi (cửa ải, ngày, tuần)", 0, new IAction() {
                public void perform() {
                    GameScr.moNhiemVuCuaToi();
                }
            }, "nv-so-tay");
            lh -= sh + gap;
        }
        int n = list.size();
        final int tabVe = tab;
        if (n == 0) {
            Bang.trong(g, x, y, lw, lh,
                    tabVe == 0 ? "Chưa nhận nhiệm vụ" : "Chưa có nhiệm vụ mới",
                    tabVe == 0 ? "Nói chuyện với NPC có dấu chấm than để nhận nhiệm vụ."
                            : "Lên cấp hoặc khám phá thêm bản đồ để mở nhiệm vụ mới.");
        } else {
            // Row heights are measured with the same width the painter gets after the list frame
            // and scrollbar margin; a different width here would make the wrapped line count
            // differ from what is drawn.
            int[] _cao = caoHang(list, tabVe, lw - 18);
            Bang.danhSachCao(g, ds, x + 4, y + 4, lw - 8, lh - 8, _cao, new Bang.Hang() {
                public void ve(Graphics gg, int i, int rx, int ry, int rw, int rh) {
                    final Quest q = (Quest) list.elementAt(i);
                    boolean chose = q == chon;
                    Bang.hang(gg, rx, ry, rw, rh, i, chose, new IAction() {
                        public void perform() {
                            chon = q;
                        }
                    }, "nv-" + i);
                    veHang(gg, q, tabVe, rx, ry, rw, rh);
                }
            });
        }
        if (moHinhChiTiet) {
            int dx = x + lw + gap, dw = w - lw - gap;
            // In the side-by-side layout the first quest is selected automatically, so the detail
            // pane is never empty while the list has entries.
            if ((chon == null || !list.contains(chon)) && list.size() > 0) chon = (Quest) list.elementAt(0);
            if (chon != null && list.contains(chon)) {
                veChiTiet(g, dx, y, dw, h);
            } else {
                Bang.the(g, dx, y, dw, h);
                Bang.trong(g, dx, y, dw, h, "Chọn nhiệm vụ để xem", null);
            }
        }
    }

    /** Full detail panel for the selected quest. */
    private void veChiTiet(Graphics g, int x, int y, int w, int h) {
        Quest q = chon;
        int gap = Bang.cach();
        Bang.the(g, x, y, w, h);
        int side = Bang.co(26), ry = y + 4;
        Bang.nutLui(g, x + 4, ry, side, new IAction() {
            public void perform() {
                chon = null;
            }
        });
        veIcon(g, q, x + side + 10, ry, side);
        Font.blackFont.drawString(g, GiaoDien.catChu(Font.blackFont, q.name, w - side * 2 - 22),
                x + side * 2 + 16, ry + (side - Font.blackFont.getHeight()) / 2, 0);
        int btnH = Bang.caoHang();
        int by = y + h - 6 - btnH;
        int cy = ry + side + gap;
        // "Trả ở" once accepted (its `idNpcResponse`), "Nhận ở" before (the available-list
        // `idNpcReceive`) — one line either way, never both.
        boolean dangLam = dangLam().contains(q);
        // The NPC shown and walked to is the turn-in NPC for accepted quests and the giver for
        // available ones.
        int typeNpc = dangLam ? q.idNpcResponse : q.idNpcReceive;
        Actor npc = npc(typeNpc);
        String npcName = tenNpc(typeNpc);

        // --- Bước: nếu đang làm thì kèm đích (nơi trả về) ---
        if (q.coMuc() && dangLam) {
            String st = ((q.tra != null && q.tra.length() > 0)
                    ? (xong(q) ? "Xong! Về trả " : "Trả: ") + q.tra
                    : q.laCuaAi() ? "Nhận thưởng: Sổ tay → Nhiệm vụ của tôi"
                    : (xong(q) ? "Trả ở: " : "Báo lại: ") + noiNpc(typeNpc));
            cy = Bang.doan(g, 1, st, x + 10, cy, w - 20, false, xong(q) ? 10504712 : 3810322) + 2;
        } else {
            String chi = dangLam ? (xong(q) ? "Trả ở: " : "Báo lại: ") : "Nhận ở: ";
            Font.blackFont.drawString(g, GiaoDien.catChu(Font.blackFont, chi + noiNpc(typeNpc), w - 20), x + 10, cy, 0);
            cy += Font.blackFont.getHeight() + 3;
        }
        int pw = Font.blackFont.getWidth("Phần thưởng:") + 8;
        int ccc = (q.infoGift == null) ? 0 : PhanThuong.cao(q.infoGift, w - 20 - pw);
        int bannerBot = (ccc > 0) ? by - gap - ccc - 2 : by - gap;
        // --- mục tiêu / mô tả, cắt phía trên dải thưởng ---
        g.setClip(x, cy, w, Math.max(0, bannerBot - cy));
        if (q.coMuc()) {
            cy = Bang.doan(g, 3, "Mục tiêu: " + q.muc, x + 10, cy, w - 20, false, 3810322) + 2;
            if (q.khoa != null && q.khoa.length() > 0)
                cy = Bang.doan(g, 3, q.khoa, x + 10, cy, w - 20, false, 13120032) + 2;
        } else {
            cy = Bang.doan(g, Font.arialFont, q.decript, x + 10, cy, w - 20, false) + 2;
        }
        // The clip is reset to the full canvas before anything below it is drawn.
        g.setClip(0, 0, Canvas.w, Canvas.h);
        // --- tiến độ: bar of kills/gathers for this quest ---
        try {
            if (q.stateQuest == 2 && q.type == Quest.TYPE_KILL_MONS && q.idMonsKill != null) {
                // Progress bars stop once the next 14px line would run into the reward strip;
                // later targets are dropped rather than overlapping it.
                for (int i = 0; i < q.idMonsKill.length && cy + 14 < bannerBot; i++) {
                    cy = thanhMuc(g, x + 10, cy, w - 20,
                            Res.monsterTemplates[q.idMonsKill[i]].name, q.allMonsKilled[i], q.totalMonskill[i]);
                }
            } else if (q.stateQuest == 2 && q.type == Quest.TYPE_GET_ITEM && q.idItemGet != null) {
                for (int i = 0; i < q.idItemGet.length && cy + 14 < bannerBot; i++) {
                    cy = thanhMuc(g, x + 10, cy, w - 20, ItemQuest.NAME_ITEM[q.idItemGet[i]], q.allItemGet[i], q.totalItemGet[i]);
                }
            }
        } catch (Throwable ignored) {
        }

        if (ccc > 0) {
            cy += 2;
            int pwd = w - 20 - pw;
            // The reward strip is never pushed below its reserved spot, even when the text above
            // ran long.
            cy = Math.min(cy, bannerBot + 2);
            Font.blackFont.drawString(g, "Phần thưởng:", x + 10, cy + (Math.min(ccc, PhanThuong.coO()) - Font.blackFont.getHeight()) / 2, 0);
            cy += PhanThuong.ve(g, x + 10 + pw, cy, pwd, q.infoGift, null) + 2;

            // The reward text is only drawn when at least one line fits above the buttons.
            if (cy + Font.arialFont.getHeight() <= by - gap) {
                // chữ thưởng được cắt trong vùng phía trên các nút.
                g.setClip(x, cy, w, by - gap - cy);
                Bang.doan(g, Font.arialFont, q.infoGift, x + 10, cy, w - 20, false);
                g.setClip(0, 0, Canvas.w, Canvas.h);
            }
        } else if (q.infoGift != null && q.infoGift.length() > 0) {
            if (cy + 14 < by - gap) {
                Font.blackFont.drawString(g, "Phần thưởng:", x + 10, cy + 2, 0);
                cy += 4;
                Bang.doan(g, Font.arialFont, q.infoGift, x + 10, cy + Font.blackFont.getHeight(), w - 20, false);
            }
        }

        // --- hành động ---
        String xemChu;
        IAction xemAct;
        String xemTid;
        int xemKieu;
        // Abort is offered only for accepted, not yet aborted, non-gate quests; when shown, the
        // two buttons split the width.
        boolean cha = dangLam && q.stateQuest != 3 && !q.laCuaAi();
        // The button opens the player's own quest book instead of walking to an NPC for gate
        // quests, or for goal quests with no return target whose NPC is not on this map.
        boolean soTay = GameScr.coMucTieuNv && dangLam
                && (q.laCuaAi()
                || (q.coMuc() && (q.tra == null || q.tra.length() == 0) && npc == null));
        int qw = cha ? (w - 12 - gap) / 2 : w - 12;
        final Quest con = q;
        if (cha) Bang.nut(g, x + 6, by, qw, btnH, "Huỷ nhiệm vụ", 4, new IAction() {
                public void perform() {
                    final Quest hq = con;
                    HopXacNhan.hoiNguyHiem("Huỷ nhiệm vụ", "Từ bỏ " + con.name + "? Tiến độ sẽ mất.", "Huỷ nhiệm vụ", new IAction() {
                        public void perform() {
                            huy(hq);
                            chon = null;
                        }
                    });
                }
            }, "huy-nv");
        if (soTay) {
            xemChu = "Mở Nhiệm vụ của tôi";
            xemKieu = 2;
            xemAct = new IAction() {
                public void perform() {
                    GameScr.moNhiemVuCuaToi();
                }
            };
            xemTid = "di-toi";
        } else {
            xemChu = (npc != null) ? "Đi tới " + (npcName == null ? "NPC" : npcName)
                    : (npcName == null ? "NPC ở bản đồ khác" : npcName + " ở bản đồ khác");
            xemKieu = (npc != null) ? 2 : 3;
            final Actor np = npc;
            // With no NPC on this map, np is null and the walk throws inside the try; the button
            // is drawn with style 3 in that case.
            xemAct = new IAction() {
                public void perform() {
                    try {
                        Canvas.gameScr.switchToMe();
                        Canvas.gameScr.findRoad2(np.x, np.y);
                        HanhDong.chamDat(np.x, np.y);
                    } catch (Throwable ignored) {
                    }
                }
            };
            xemTid = "di-toi";
        }
        Bang.nut(g, x + w - 6 - qw, by, qw, btnH, xemChu, xemKieu, xemAct, xemTid);
    }

    /** Bỏ một nhiệm vụ đang làm và báo lên máy chủ. */
    static void huy(Quest q) {
        // The state is set locally first, so dangLam() drops the quest at once, before the server
        // replies.
        q.stateQuest = 3;
        GameService.gI().onSendInfoQuest(2, q.idQuest, q.main_sub);
    }

    /** Tìm lại nhiệm vụ đã chọn trong danh sách mới (theo idQuest và main_sub). */
    static Quest timLai(Vector list, Quest q) {
        if (q == null || list.contains(q)) return q;
        for (int i = 0; i < list.size(); i++) {
            Quest n = (Quest) list.elementAt(i);
            if (n.idQuest == q.idQuest && n.main_sub == q.main_sub) return n;
        }
        return null;
    }

    /** Rộng dành cho phần chữ của hàng — trừ ô icon và đệm. */
    static int rongChu(int w) {
        // Text width is the row width minus the icon square (caoHang() - 6) and 14px of padding.
        return w - (Bang.caoHang() - 6) - 14;
    }

    /**
     * Cao từng hàng theo nội dung, tối thiểu Bang.caoHang(). Dùng ChuDe.ngat — bộ ngắt
     * dòng lúc vẽ — để số dòng khớp chính xác.
     */
    static int[] caoHang(Vector list, int tab, int w) {
        int n = list.size();
        int[] cao = new int[n];
        int min = Bang.caoHang();
        int lh = ChuDe.cao(3);
        int wordW = rongChu(w);
        for (int i = 0; i < n; i++) {
            Quest q = (Quest) list.elementAt(i);
            // ChuDe.ngat with the same font index and line limit as veHang, so the height matches
            // the lines actually drawn.
            int lines = ChuDe.ngat(dongHai(q, tab, w), 3, wordW, 3).length;
            String kv = dongKhoa(q);
            if (kv != null) lines += ChuDe.ngat(kv, 3, wordW, 3).length;
            // Example: with a name line of 12px, two wrapped lines of 10px each and caoHang() 30,
            // the row is max(30, 12+4+20+4) = 40.
            cao[i] = Math.max(min, Font.blackFont.getHeight() + 4 + lines * lh + 4);
        }
        return cao;
    }

    /** Dòng mục tiêu/mô tả của hàng. */
    public static String dongViec(Quest q, int tab) {
        int lv = q.deltaLv;
        String need = "";
        if (lv > 0) need = "Cần cấp " + lv + " · ";
        String nguon = need + "Nhận ở " + noiNpc(q.idNpcReceive);
        if (q.coMuc()) {
            if (tab != 0) return q.muc + " · " + nguon;
            if (xong(q)) {
                return (q.tra != null && q.tra.length() > 0) ? "Xong! Về trả " + q.tra
                        : q.laCuaAi() ? "Xong! Nhận thưởng ở Sổ tay (Nhiệm vụ của tôi)"
                        : "Xong! Về trả " + noiNpc(q.idNpcResponse);
            }
            return (q.tra != null && q.tra.length() > 0) ? q.muc + " · Trả: " + q.tra
                    : q.laCuaAi() ? q.muc + " · Nhận thưởng ở Sổ tay"
                    : q.muc;
        }
        if (tab == 0) {
            if (xong(q)) return "Xong! Trả ở " + noiNpc(q.idNpcResponse);
            return (q.decript != null && q.decript.length() > 0) ? q.decript
                    : "Báo lại: " + noiNpc(q.idNpcResponse);
        }
        return nguon;
    }

    /** Dòng khoá của nhiệm vụ, ẩn khi đã xong. */
    static String dongKhoa(Quest q) {
        // The key line is hidden once the quest is done, so the row shrinks accordingly.
        if (q.khoa == null || q.khoa.length() == 0 || xong(q)) return null;
        return q.khoa;
    }

    /** Số liệu tiến độ bên phải hàng (chỉ tab đang làm). */
    static String soHang(Quest q, int tab) {
        if (tab != 0) return null;
        int[] p = tienDo(q);
        return xong(q) ? "Xong" : (p != null ? p[0] + "/" + p[1] : null);
    }

    /** Bề ngang còn lại cho tên trong hàng: trừ ô icon và số liệu bên phải. */
    static int rongTen(Quest q, int tab, int w) {
        String p = soHang(q, tab);
        // The name gets two extra pixels less than the text lines, plus the width of the
        // right-hand count and a 10px gap when there is one.
        return w - (Bang.caoHang() - 6) - 16 - (p == null ? 0 : Font.blackFont.getWidth(p) + 10);
    }

    /** True when "tên · loại" fits on the row's first line. */
    static boolean loaiDong1(Quest q, int tab, int w) {
        return Font.blackFont.getWidth(q.name + " · " + loai(q)) <= rongTen(q, tab, w);
    }

    /** Dòng hai của hàng: loại (khi dòng một không chứa được) rồi dòng việc. */
    static String dongHai(Quest q, int tab, int w) {
        // The kind is put in front of the second line only when it did not fit after the name, so
        // it shows exactly once.
        return loaiDong1(q, tab, w) ? dongViec(q, tab) : loai(q) + " · " + dongViec(q, tab);
    }

    static String loai(Quest q) {
        if (q.laCuaAi()) return "Cửa ải";
        // Available quests (state 0) are classified by main_sub; accepted ones by which GameScr
        // slot holds them.
        if (q.stateQuest == 0) {
            if (q.main_sub == 0) return "Chính tuyến";
            if (q.main_sub == 2) return "Đội";
            return "Phụ";
        }
        if (q == GameScr.mainQuest) return "Chính tuyến";
        if (q == GameScr.clanQuest) return "Đội";
        return "Phụ";
    }
    
    /** One progress line: name, count and a thin bar under it; returns the y after it. */
    static int thanhMuc(Graphics g, int x, int y, int w, String ten, int da, int tong) {
        Font.arialFont.drawString(g, GiaoDien.catChu(Font.arialFont, ten, w - 60), x, y, 0);
        Font.blackFont.drawString(g, Math.min(da, tong) + "/" + tong, x + w, y, 1);
        int bh = y + Font.arialFont.getHeight();
        // Math.max(1, tong) keeps the bar's total positive when a target amount is zero; the count
        // is capped at the total.
        GiaoDien.thanh(g, x, bh + 1, w, 7, Math.min(da, tong), Math.max(1, tong), 2);
        return bh + 11;
    }
}
