/*
 * Screen that shows up to three character slots from the server and lets the player enter the game
 * with one, create a new one, delete or restore one, or log out. setCharList stores the list and
 * builds the four commands. chonThe keeps the selection in 0..2 and rebinds the centre and left
 * soft keys for that slot. paint draws one of three views: a loading screen while reconnecting,
 * the framed layout in veMoi when KhungVao.moi() is true, or a plain row of three cards. Each card
 * registers a tap region that calls chamThe, and update moves the selection with keys 4 and 6.
 */
package game.render.screen;

import game.model.Command;
import game.model.IAction;
import game.model.MainChar;
import game.networklogic.GameService;
import game.pokemon.Bang;
import game.pokemon.Banner;
import game.pokemon.ChuDe;
import game.pokemon.GiaoDien;
import game.pokemon.KhungVao;
import game.pokemon.LoaiPokemonClient;
import game.pokemon.ManTai;
import game.pokemon.PokeBody;
import game.pokemon.TuNoiLai;
import game.pokemon.VungCham;
import game.render.Canvas;
import game.render.Res;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import network.Session_ME;

public class CharSelectScr extends Screen {

    /**
     * Shared instance returned by gI; the Select command sets it back to null so the next gI
     * builds a fresh screen.
     */
    public static CharSelectScr me;

    public static Image imgBg;

    /** Chiều cao thẻ nhân vật (px) */
    private static final int CAO_THE = 104;

    /**
     * Creates the instance on the first call, or after Select has cleared me, and otherwise
     * returns the existing one.
     */
    public static CharSelectScr gI() {
        if (me != null) return me;
        me = new CharSelectScr();
        return me;
    }

    /**
     * Built by setCharList and null until it runs; the veMoi actions and tuChonLai call these
     * commands' actions directly.
     */
    public Command cmdSelect, cmdNew, cmdDel, cmdClose;
    // Các action của bố cục mới (lưu 1 lần để tái dùng)
    private IAction viecVao, viecTao, viecXoa, viecThoat;
    /**
     * Points to the same array as charInfos (set in setCharList) and is cleared by Select; update
     * iterates it every frame.
     */
    MainChar[] chars;
    /**
     * Slot index, normally 0..2 through chonThe; it may point at an empty slot, so readers check
     * bounds before indexing the arrays.
     */
    public int selected = 0;
    public MainChar[] charInfos;

    public CharSelectScr() {
    }

    /**
     * Does nothing unless the session is connected. Otherwise it saves the login password, closes
     * the current dialog unless a new version is flagged, stores the list and rebuilds every
     * command.
     */
    public void setCharList(MainChar[] mainChars) {
        if (!Session_ME.gI().connected) {
            return;
        }
        Canvas.loginScr.savePass();
        if (!Canvas.gameScr.isNewVersionAvailable) {
            Canvas.endDlg();
        }
        this.charInfos = mainChars;
        MainChar[] infoChars = new MainChar[charInfos.length];
        chars = charInfos;
        cmdSelect = new Command("Chọn", new IAction() {

            @Override
            public void perform() {
                // Shows loading step 3, records the chosen ID for auto-reconnect, and sends
                // selectChar with mode 1. It then copies the weapon image and its offsets onto the
                // game's main character before changing screens.
                ManTai.batDau(3, null);
                TuNoiLai.daChon(charInfos[selected].IDDB);
                GameService.gI().selectChar(charInfos[selected].IDDB, 1);
                Canvas.gameScr.mainChar.imgWpa = chars[selected].imgWpa;
                Canvas.gameScr.mainChar.dxWear = chars[selected].dxWear;
                Canvas.gameScr.mainChar.dyWear = chars[selected].dyWear;
                ChangScr.gI().switchToMe();
                // Dropping both references means the next gI call starts over with an empty
                // screen.
                chars = null;
                me = null;
            }
        });
        cmdNew = new Command("Tạo mới", new IAction() {

            @Override
            public void perform() {
                CreateCharScr.gI().switchToMe();
            }
        });
        cmdDel = new Command("Xóa", new IAction() {

            @Override
            public void perform() {
                // The caption set by chonThe decides the mode: "Xóa" confirms and sends mode 2,
                // "Khôi phục" confirms and sends mode 3. Both show a wait dialog until the server
                // replies.
                if (cmdDel.caption.equals("Xóa")) {
                    Canvas.startYesNoDlg("Bạn thật sự muốn xóa Pokémon này?", new IAction() {
                        @Override
                        public void perform() {
                            Canvas.startWaitDlg("Xin chờ..", true);
                            GameService.gI().selectChar(charInfos[selected].IDDB, 2);

                        }
                    }, new IAction() {
                        @Override
                        public void perform() {
                            // Answering no only closes the confirmation; nothing is sent.
                            Canvas.currentDialog = null;
                        }
                    });
                } else if (cmdDel.caption.equals("Khôi phục")) {
                    Canvas.startYesNoDlg("Bạn muốn khôi phục Pokémon này?", new IAction() {
                        @Override
                        public void perform() {
                            Canvas.startWaitDlg("Xin chờ..", true);
                            GameService.gI().selectChar(charInfos[selected].IDDB, 3);

                        }
                    }, new IAction() {
                        @Override
                        public void perform() {
                            Canvas.currentDialog = null;
                        }
                    });
                }

            }
        });
        cmdClose = new Command("Thoát", new IAction() {

            @Override
            public void perform() {
                // The session is closed before returning to login, so the next login opens a new
                // connection.
                Session_ME.gI().close();
                Canvas.loginScr.switchToMe();
            }
        });
        // The right soft key is always Thoát; chonThe only changes the centre and left keys.
        right = cmdClose;
        // The previous selection survives a list refresh when it is 0..2; otherwise it falls back
        // to slot 0. chonThe then binds the keys for that slot.
        int iSel = selected;
        if (iSel < 0 || iSel > 2) {
            iSel = 0;
        }
        chonThe(iSel);
    }

    /**
     * Tìm nhân vật có IDDB = roleID trong danh sách, chọn và vào game ngay
     * không qua UI. Trả về true nếu đã tìm thấy và kích hoạt.
     */
    public boolean tuChonLai(int roleID) {
        // Needs setCharList to have run first. Example: if roleID matches charInfos[1], slot 1 is
        // selected and bound, and the Select action runs at once.
        if (charInfos == null || chars == null || cmdSelect == null) return false;
        for (int i = 0; i < charInfos.length; i++) {
            MainChar mc = charInfos[i];
            if (mc != null && mc.IDDB == roleID) {
                selected = i;
                chonThe(i);
                cmdSelect.action.perform();   // chạy trực tiếp lệnh Chọn, không qua UI
                return true;
            }
        }
        return false;
    }

    /**
     * Đoán dexID Pokémon của nhân vật từ hệ khởi đầu (weaponType 3-7) và cấp;
     * cấp <= 0 thì lấy lastLv (tối thiểu 1). Không có hệ khởi đầu -> -1.
     */
    public static int duDoanDex(MainChar mc, int capHienTai) {
        // Starter types 3..7 map to indexes 0..4. Example: weaponType 5, capHienTai 0, lastLv 12
        // gives LoaiPokemonClient.duDoan(2, 12).
        if (mc == null || mc.weaponType < 3 || mc.weaponType > 7) return -1;
        int cap = capHienTai > 0 ? capHienTai : (mc.lastLv > 0 ? mc.lastLv : 1);
        return LoaiPokemonClient.duDoan(mc.weaponType - 3, cap);
    }

    /** Bề rộng thẻ, tối đa 72px. */
    private static int rongThe() {
        // Splits the screen minus a 20px margin into three and leaves 4px between cards. Example:
        // width 240 gives 220/3 - 4 = 69; width 320 gives 96, capped to 72.
        int r = (Canvas.w - 20) / 3 - 4;
        if (r > 72) r = 72;
        return r;
    }

    private static int xThe(int i) {
        int r = rongThe();
        // The row is three cards plus two 4px gaps, centred on Canvas.hw. Example: r 72 and hw 160
        // give a total of 224 and card x values 48, 124 and 200.
        int tong = 3 * r + 8;
        return Canvas.hw - tong / 2 + i * (r + 4);
    }

    private static int yThe() {
        return Canvas.hh - 62;
    }

    @Override
    public void paint(Graphics g) {
        /* đang tự nối lại: chỉ vẽ màn tải */
        if (TuNoiLai.dangNoi) {
            // Uses at least step 2 so the loading bar never goes back below that point during a
            // reconnect.
            ManTai.ve(g, Math.max(ManTai.buoc, 2));
            return;
        }
        // The framed layout replaces the whole card view, including the summary lines and soft
        // keys drawn below.
        if (KhungVao.moi()) {
            veMoi(g);
            return;
        }
        /* nền dùng chung với ServerListScr, theo hệ của nhân vật đang chọn: hệ khởi đầu 3-7 -> idx 0-4 */
        int heIdx = -1;
        // Any failure while reading the selected character leaves heIdx at -1, which selects the
        // default background.
        try {
            if (chars != null && selected >= 0 && selected < chars.length) {
                MainChar mc = chars[selected];
                if (mc != null && mc.weaponType >= 3 && mc.weaponType <= 7) heIdx = mc.weaponType - 3;
            }
        } catch (Throwable t) { heIdx = -1; } // lỗi -> nền mặc định

        ServerListScr.gI().paintBg(g, heIdx, true);
        Canvas.resetTrans(g);

        /* ===== hàng 3 ô nhân vật: ô được chọn có viền nổi; chạm = chọn/vào ===== */
        int rong = rongThe(), xBand = xThe(0), yBand = yThe();
        int tong = 3 * rong;
        // The panel starts 8px left of the first card and 30px above the row so the title strip
        // fits above the cards.
        GiaoDien.bangMo(g, xBand - 8, yBand - 30, tong + 24, 180);
        GiaoDien.dai(g, xBand - 4, yBand - 26, tong + 16, 18, "Chọn Pokémon");
        for (int i = 0; i < 3; i++) {
            final int iThe = i;
            int tx = xThe(i), ty = yThe();
            boolean chon = (i == selected);
            // A slot counts as filled only when its index is inside both arrays; otherwise it is
            // drawn as a "Tạo mới" card.
            boolean coNV = (charInfos != null && i < charInfos.length && chars != null && i < chars.length);
            /* thẻ đang chọn: viền màu đậm bao ngoài thẻ */
            if (chon) {
                // Drawn before the card body and 2px larger on every side, so only a yellow border
                // shows around the selected card.
                GiaoDien.khoi(g, tx - 2, ty - 2, rong + 4, CAO_THE + 4, 7, 0xFFC824);
            }
            GiaoDien.khoi(g, tx, ty, rong, CAO_THE, 5, 0x26323C);
            // The tap region is registered again on every paint and keyed "the-" plus the slot
            // number; the tap goes through chamThe.
            VungCham.them(g, tx, ty, rong, CAO_THE, new IAction() {
                @Override
                public void perform() {
                    chamThe(iThe);
                }
            }, "the-" + i);

            if (!coNV) {
                // On an empty card, the plus sign is two crossing rectangles, 18x5 and 5x18,
                // centred on cx near ty + 42.
                GiaoDien.khoi(g, tx + 2, ty + 2, rong - 4, CAO_THE - 4, 4, chon ? 0xDCE8F6 : 0xB9C6D8);
                int cx = tx + rong / 2;
                g.setColor(chon ? 0x2F66C4 : 0x5E6A80);
                g.fillRect(cx - 9, ty + 40, 18, 5);
                g.fillRect(cx - 2, ty + 33, 5, 18);
                Font.blackFont.drawString(g, "Tạo mới", cx, ty + 78, 2);
                continue;
            }

            MainChar mc = chars[i];
            // A level of 0 or less is shown as 1, and that value also feeds duDoanDex.
            int capThe = (charInfos[i].lastLv > 0 ? charInfos[i].lastLv : 1);
            /* nền thẻ + dải tiêu đề */
            GiaoDien.khoiDoc(g, tx + 2, ty + 2, rong - 4, CAO_THE - 4, 4, 0xFFFFFF, 0xE4ECF7);
            int dai = rong - 4;
            GiaoDien.khoiDoc(g, tx + 2, ty + 2, dai, 14, 3, 0xFF6A4D, 0x9E1520);
            Font.smallFontColor[0].drawString(g, "no"+(i+1), tx + 5, ty + 5, 0);
            // Any slot whose using is not 1 gets the "khoa" tag at the right of its title strip.
            if (charInfos[i].using != 1) Font.smallFontColor[1].drawString(g, "khoa", tx + rong - 4, ty + 5, 1);

            int cx = tx + rong / 2, cy = ty + 54;
            g.setColor(chon ? 0xBFE0FF : 0xC8DCF4);
            g.fillArc(cx - 22, ty + 46, 44, 14, 0, 360);
            /* Pokémon của thẻ: vẽ bằng PokeBody, không được thì vẽ avatar */
            mc.x = (short) cx;
            mc.y = (short) cy;
            int dex = duDoanDex(mc, capThe);
            // Clips to the area below the 14px title strip; the height is CAO_THE - 60 = 44px, so
            // the sprite cannot cover the name lines.
            g.setClip(tx + 2, ty + 16, rong - 4, CAO_THE - 60);
            // Falls back to the character avatar when no dex can be guessed or PokeBody.paint
            // reports failure.
            if (dex <= 0 || !PokeBody.paint(g, dex, false, mc.x, mc.y, 0, 0, Canvas.gameTick, 150)) {
                mc.paintAvatar(g, mc.x, mc.y);
            }
            Canvas.resetTrans(g);
            String nm = (charInfos[i].name != null ? charInfos[i].name : "");
            int maxW = rong - 6;
            while (nm.length() > 2 && Font.blackFont.getWidth(nm) > maxW) nm = nm.substring(0, nm.length() - 1);
            // The loop above removes one character at a time until the name fits rong - 6 or only
            // two characters remain.
            Font.blackFont.drawString(g, nm, cx, ty + 61, 2);
            Font.arialFont.drawString(g, "Cấp " + capThe, cx, ty + 74, 2);
            // tag hệ (nền màu theo hệ; chữ bỏ tiền tố "Hệ ")
            if (mc.weaponType >= 3 && mc.weaponType <= 7) {
                // HE_KHOI_DAU is indexed like duDoanDex (weaponType - 3). The 3-character "Hệ "
                // prefix is removed for the short tag.
                String full = LoaiPokemonClient.HE_KHOI_DAU[mc.weaponType - 3];
                String he = full.startsWith("Hệ ") ? full.substring(3) : full;
                int tw = Font.borderFont.getWidth(he) + 10, maxTw = rong - 6;
                // The tag is the text width plus 10px padding, capped at rong - 6 so it stays
                // inside the card.
                if (tw > maxTw) tw = maxTw;
                GiaoDien.vien(g, cx - tw / 2, ty + 87, tw, 14, GiaoDien.mauHe(full), he);
            }
        }
        /* dòng tóm tắt ô đang chọn + hạn dùng */
        int yTom = yThe();
        // The summary lines sit 112px and 126px below the card tops, just under the 104px cards.
        int ySub = yTom + 112, yHint = yTom + 126;
        if (charInfos != null && selected < charInfos.length && chars != null && selected < chars.length) {
            MainChar mc = charInfos[selected];
            int cap = (mc.lastLv > 0 ? mc.lastLv : 1);
            String s = mc.name + " - C\u1EA5p " + cap;
            // Passing lastLv unchanged lets duDoanDex apply its own fallback to 1; chars and
            // charInfos hold the same objects here.
            int dex = duDoanDex(chars[selected], mc.lastLv);
            if (dex > 0) s += " - " + LoaiPokemonClient.ten(dex);
            String loai = GiaoDien.catChu(Font.borderFont, s, Canvas.w - 46);
            Font.borderFont.drawString(g, loai, Canvas.hw, ySub, 2);
            // The remaining-days line appears only when using is 0.
            if (mc.using == 0) Font.borderFont.drawString(g, "Còn lại: " + mc.day + " ngày", Canvas.hw, yHint, 2);
            /* cờ nước đặt trước dòng tên */
            if (mc.nationID != -1) g.drawRegion(Res.imgNation, 0, mc.nationID * 11, 11, 11, 0, Canvas.hw - Font.borderFont.getWidth(loai) / 2 - 15, yHint - 12, Graphics.LEFT | Graphics.TOP);
        } else {
            String e = GiaoDien.catChu(Font.borderFont, "Ô trống: b\u1EA5m \u0111\u1EC3 t\u1EA1o Pok\u00E9mon", Canvas.w - 24);
            Font.borderFont.drawString(g, e, Canvas.hw, ySub, 2);
        }
        // The parent paint draws the soft-key commands bound by chonThe and setCharList.
        super.paint(g);
    }

    /* ============ BỐ CỤC MỚI: khung + hàng thẻ chọn + 3 nút ============ */

    private boolean coO(int i) {
        // Same filled-slot test as in paint, plus a lower-bound check so a negative index counts
        // as empty.
        return charInfos != null && i >= 0 && i < charInfos.length
                && chars != null && i < chars.length;
    }

    private void veMoi(Graphics g) {
        anNutLenh = true;
        // The actions are created once and reused every frame. Select and delete are guarded by
        // coO, so a button on an empty slot does nothing.
        if (viecVao == null) {
            viecVao = new IAction() { public void perform() { if (coO(selected)) cmdSelect.action.perform(); } };
            viecTao = new IAction() { public void perform() { cmdNew.action.perform(); } };
            viecXoa = new IAction() { public void perform() { if (coO(selected)) cmdDel.action.perform(); } };
            viecThoat = new IAction() { public void perform() { cmdClose.action.perform(); } };
        }
        /* nền dùng chung với ServerListScr */
        int heIdx = -1;
        // heIdx is always -1 in this layout, so the background never follows the selected starter
        // type.
        ServerListScr.gI().paintBg(g, heIdx, false);
        Canvas.resetTrans(g);
        KhungVao.logoDuoi = 0; KhungVao.logoTrai = Canvas.hw; KhungVao.logoPhai = Canvas.hw;

        final int pick = selected;
        boolean hasPick = coO(pick);

        /* Pokémon lớn của nhân vật đang chọn, đứng trên bệ oval */
        {
            // lead gives the x, y and size for the large sprite, and leadH is 1.5 times that size.
            // Example: size 100 gives leadH 150 and a shadow oval 48x13 offset by -24 and -6 from
            // the feet.
            int[] lead = game.pokemon.Banner.viTriKhoiDau(2);
            int leadH = lead[2] * 3 / 2;
            if (hasPick) {
                MainChar mc = chars[pick];
                MainChar info = charInfos[pick];
                int capThe = info.lastLv > 0 ? info.lastLv : 1;
                int dex = duDoanDex(mc, capThe);
                g.setColor(0x16301F);
                g.fillArc(lead[0] - leadH * 16 / 100, lead[1] - leadH * 4 / 100, leadH * 32 / 100, leadH * 9 / 100, 0, 360);
                // The sprite moves up 1px for 12 of every 24 ticks, which makes a slow bob.
                int bob = (Canvas.gameTick % 24 < 12) ? 0 : -1;
                if (dex <= 0 || !PokeBody.paint(g, dex, false, lead[0], lead[1] + bob, 0, 0, Canvas.gameTick, leadH)) {
                    mc.x = (short) lead[0]; mc.y = (short) lead[1]; mc.paintAvatar(g, mc.x, mc.y);
                }
                Canvas.resetTrans(g);
                String nm = (info.name != null ? info.name : "") + " · Cấp " + capThe;
                if (dex > 0) nm += " · " + LoaiPokemonClient.ten(dex);
                if (info.using == 0) nm += " · còn " + info.day + " ngày";
                int th = ChuDe.cao(1) + 6;
                int tw_ = Math.min(Canvas.w - 20, ChuDe.rong(nm, 1) + 20);
                // The label sits 6px below the feet but is pushed up so it ends 4px above the
                // reserved bottom area of height Screen.deltaY.
                int ty_ = Math.min(Canvas.h - Screen.deltaY - th - 4, lead[1] + 6);
                ChuDe.the(g, lead[0] - tw_ / 2, ty_, tw_, th, th / 2);
                ChuDe.chuGiua(g, ChuDe.cat(nm, 1, tw_ - 16), lead[0], ty_,
                        th, 1, 0x3A2412, 2);
            }
        }

        /* hàng nút nằm bên trong khung */
        int h = KhungVao.caoNut();
        int khoang = KhungVao.khe();
        int fTen = ChuDe.cao(1),
                fSao = ChuDe.cao(3),
                fDong = ChuDe.cao(5) + 2;
        // Card height is the name, level and tag font heights plus 44px for the sprite area and
        // 12px of padding.
        int hTheMoi = fTen + 44 + fSao + fDong + 12;
        // The frame is sized to the title header, a 16px margin, one card row, one gap and the
        // button row.
        int hKhung = ChuDe.caoDau() + 16 + hTheMoi + khoang + h;
        int[] box2 = KhungVao.dat(360, hKhung, hKhung, 220);
        // viecThoat is passed as the frame's close action, so closing the frame logs out the same
        // way as the Thoát command.
        int[] inn2 = Bang.khung(g, box2[0], box2[1], box2[2], box2[3], "Chọn Pokémon", null, 0, null, viecThoat);
        int ix = inn2[0], iw = inn2[2];
        int yLuoi = inn2[1];
        // Three cards share the inner width minus two gaps. Example: iw 300 and khoang 6 give 96px
        // cards.
        int kThe = (iw - 2 * khoang) / 3;
        /* hàng thẻ chọn: ô được chọn nổi bật; ô trống = dấu "+" */
        boolean coTrong = false;
        for (int i = 0; i < 3; i++) {
            final int iT = i;
            int tx = ix + i * (kThe + khoang);
            boolean chon = (i == selected);
            boolean coNV = coO(i);
            // Any empty slot makes the "Tạo mới" button use style 4 instead of 3.
            if (!coNV) coTrong = true;
            Bang.hang(g, tx, yLuoi, kThe, hTheMoi, 0,
                    chon, new IAction() { public void perform() { chamThe(iT); } }, "the-" + i);
            int cx = tx + kThe / 2;
            if (!coNV) {
                int cyP = yLuoi + 10;
                GiaoDien.khoi(g, cx - 14, cyP, 28, 28, 28 / 2, 0xC9A46A);
                ChuDe.chuGiua(g, "+", cx, cyP, 28, 0, 0x7A5634, 2);
                int cyC = yLuoi + 44;
                ChuDe.chuGiua(g, "Ô trống", cx, cyC, fTen, 1, 0x7A5634, 2);
                ChuDe.chuGiua(g, "Tạo Pokémon mới", cx, cyC + fTen, fSao, 3, 0x7A5634, 2);
            } else {
                MainChar mc = chars[i];
                MainChar info = charInfos[i];
                int capThe = info.lastLv > 0 ? info.lastLv : 1;
                int dex = duDoanDex(mc, capThe);
                /* Pokémon trong ô thẻ */
                g.setClip(tx + 2, yLuoi + 2, kThe - 4, 42);
                g.setColor(chon ? 0xCFE3FA : 0xE4ECF7);
                g.fillArc(cx - 18, yLuoi + 34, 36, 9, 0, 360);
                if (dex <= 0 || !PokeBody.paint(g, dex, false, cx, yLuoi + 40, 0, 0, Canvas.gameTick, 100)) {
                    mc.x = (short) cx; mc.y = (short) (yLuoi + 40); mc.paintAvatar(g, mc.x, mc.y);
                }
                Canvas.resetTrans(g);
                g.setClip(0, 0, Canvas.w, Canvas.h);
                int ty = yLuoi + 44;
                String nm = info.name != null ? info.name : "";
                ChuDe.chuGiua(g, ChuDe.cat(nm, 1, kThe - 8), cx, ty, fTen, 1, 0x3A2412, 2);
                ty += fTen;
                // Slots whose using is not 1 show "khoá" after the level, in red.
                String cap2 = info.using == 1 ? ("Cấp " + capThe) : ("Cấp " + capThe + " · khoá");
                ChuDe.chuGiua(g, cap2, cx, ty, fSao, 3, info.using == 1 ? 0x7A5634 : 0xC83220, 2);
                ty += fSao + 2;
                if (mc.weaponType >= 3 && mc.weaponType <= 7) {
                    String full = LoaiPokemonClient.HE_KHOI_DAU[mc.weaponType - 3];
                    String he = full.startsWith("Hệ ") ? full.substring(3) : full;
                    int tw = Math.min(kThe - 8, ChuDe.rong(he, 5) + 12);
                    GiaoDien.khoi(g, cx - tw / 2, ty, tw, fDong, fDong / 2, GiaoDien.mauHe(full));
                    ChuDe.chuGiua(g, ChuDe.cat(he, 5, tw - 6), cx, ty,
                            fDong, 5, 0xFFFFFF, 2);
                }
            }
        }
        /* hàng nút trong khung */
        int yNut = yLuoi + (hTheMoi + khoang);
        String tenVao = "Vào game";
        int cVao = hasPick ? 1 : 3;
        // Only the label depends on the slot state here; the action still reads cmdDel.caption,
        // which chonThe set from the same using value.
        String tenXoa = hasPick && charInfos[pick].using != 1 ? "Khôi phục" : "Xoá";
        KhungVao.hangNut(g, ix, yNut, iw,
                new String[]{tenXoa, "Tạo mới", tenVao},
                new int[]{hasPick ? 4 : 3, coTrong ? 4 : 3, cVao},
                new Object[]{viecXoa, viecTao, viecVao}, "chon");
    }

    /* ============ eventlogic ============ */

    void chonThe(int i) {
        // Out-of-range indexes are ignored and leave both the selection and the key bindings
        // unchanged.
        if (i < 0 || i > 2) return;
        selected = i;
        // A filled slot binds Select to the centre key and delete or restore to the left key, with
        // the caption taken from its using value.
        if (chars != null && i < chars.length && charInfos != null && i < charInfos.length) {
            center = cmdSelect;
            left = cmdDel;
            cmdDel.caption = (charInfos[i].using == 1) ? "Xóa" : "Khôi phục";
        } else {
            /* ô trống -> chỉ còn "Tạo mới" */
            center = cmdNew;
            left = null;
        }
    }

    /** Chạm để chọn; chạm lần 2 trên đúng thẻ đang chọn = thực hiện lệnh giữa */
    void chamThe(int i) {
        // A second tap on the selected card runs its centre command, which is Select for a filled
        // slot and create-new for an empty one. A tap on another card only selects it.
        if (i == selected && center != null && center.action != null) {
            center.action.perform();
        } else {
            chonThe(i);
        }
    }

    @Override
    public void update() {
        Canvas.loginScr.updateCamera();
        for (int i = 0; i < chars.length; i++) {
            chars[i].update();
        }
        // Keys 4 and 6 step left and right with wrap-around, so pressing left on slot 0 goes to
        // slot 2.
        if (Canvas.isKeyPressed(4)) {
            chonThe(selected > 0 ? selected - 1 : 2);
        } else if (Canvas.isKeyPressed(6)) {
            chonThe(selected < 2 ? selected + 1 : 0);
        }
        super.update();
    }
}
