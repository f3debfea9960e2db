/*
 * Runs the full-screen chat panel as a single shared instance with six tabs: map, world, team,
 * group, friends and system. The tabs read message lists and friend records from KenhChat, and
 * sending goes through KenhChat.gui. Each frame, update advances the game behind the panel, runs
 * any menu or selection action that keyPress deferred, and then handles the text field and arrow
 * keys. paint draws the game background, the tab frame and either the option view, the friend list
 * or the message list, with the input row at the bottom. The friends tab has two states: it shows
 * the friend list while KenhChat.dangNhan is null and one conversation once a name is set.
 */
package game.pokemon;

import game.model.Char;
import game.model.Command;
import game.model.IAction;
import game.render.Canvas;
import game.render.screen.GameScr;
import game.render.screen.TField;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ManChat extends ManBang {

    /**
     * Holds the single instance that gI creates lazily; the static entry points below all act on
     * it.
     */
    public static ManChat me;
    /**
     * Text field for the message being typed; veNhap places it each frame and gui reads and clears
     * it.
     */
    public final TField o = new TField();

    /**
     * Short tab labels that tabs returns when any full channel name is too wide for its tab.
     */
    static final String[] TAB_NGAN = { "B.đồ", "T.giới", "Đội", "Nhóm", "Bạn", "H.thống" };

    /**
     * View mode: 0 shows chat content and 1 shows the display options; any non-zero value also
     * disables input and row selection.
     */
    int xem;
    /**
     * Channel chosen for sending from the system tab; menuKenh only sets it to 0–3.
     */
    int kenhGui = 0;
    /**
     * Index of the highlighted row in the current list, or -1 when nothing is highlighted; tab
     * changes, sending context changes and typing reset it.
     */
    int chon = -1;
    /**
     * True while the user is typing; the row highlight is drawn only when this is false, so arrow
     * selection clears it and typing sets it again.
     */
    boolean go = true;
    /**
     * When set, the next veTin call scrolls the message list to the bottom and clears the flag.
     */
    boolean bamDay = true;
    /**
     * Value of KenhChat.phienBan at the last message draw; a different value means messages
     * changed since then.
     */
    int phienDaVe = -1;
    final Cuon dsTin = new Cuon();
    /**
     * Action deferred from keyPress to the next update: 1 opens the options menu, 2 acts on the
     * selected row, 0 means none.
     */
    int viecSau;
    /**
     * Asks the next veTin to scroll so the selected message is fully visible, then clears itself.
     */
    boolean dinhChon;
    /**
     * While cat is set, dangKyCat clips touch areas to the absolute rectangle cx0,cy0 to cx1,cy1
     * stored by datCat.
     */
    private boolean cat;
    private int cx0, cy0, cx1, cy1;

    ManChat() {
        // Limits the typed message to 80 characters and gives the field focus from the start.
        this.o.setMaxTextLenght(80);
        this.o.setIputType(0);
        this.o.isFocus = true;
    }

    public static ManChat gI() {
        if (me == null) {
            me = new ManChat();
        }
        return me;
    }

    // ===== mở ngoài =====

    public static void mo() {
        // Reopens on the tab that KenhChat.tabCuoi remembers, which chonTab stores on every tab
        // change.
        moTab(KenhChat.tabCuoi);
    }

    /**
     * Does nothing until the game screen exists. The panel is reset to the chat view, opened and
     * given soft keys only when it is not already showing, so calling this while open just
     * switches tabs. Out-of-range tabs fall back to 0, for example moTab(9) opens the map tab.
     * KenhChat.xinBan is called whenever tab 4 is requested through here.
     */
    public static void moTab(int tab) {
        if (Canvas.gameScr == null) return;
        ManChat man = gI();
        if (Canvas.currentScreen != man) {
            man.xem = 0;
            man.moBang();
            man.go = true;
            man.o.isFocus = true;
            man.ganPhimMem();
        }
        man.chonTab(tab >= 0 && tab < 6 ? tab : 0);
        if (tab == 4) {
            KenhChat.xinBan();
        }
    }

    /**
     * A null or empty name leaves the friend list showing; otherwise the name gets an entry
     * through banTao before the conversation opens, so the header and list can look it up.
     */
    public static void moRieng(String ten) {
        moTab(4);
        if (ten != null && ten.length() > 0) {
            KenhChat.banTao(ten);
            gI().nhanVoi(ten);
        }
    }

    /**
     * Opens a conversation: it marks that person's messages read, clears the selection and scrolls
     * to the newest message.
     */
    void nhanVoi(String ten) {
        KenhChat.dangNhan = ten;
        KenhChat.daDocRieng(ten);
        bamDay = true;
        chon = -1;
    }

    /**
     * On devices with pointer events both soft keys are removed, because the on-screen buttons
     * cover options and closing; otherwise the left key opens options and the right key steps
     * back.
     */
    void ganPhimMem() {
        boolean caHaiNut = Canvas.instance != null && Canvas.instance.hasPointerEvents();
        this.left = caHaiNut ? null : new Command("Tuỳ chọn", new IAction() {
            public void perform() { menuTuyChon(); }
        });
        this.right = caHaiNut ? null : new Command("Đóng", new IAction() {
            public void perform() { lui(); }
        });
        this.center = null;
    }

    @Override
    protected String tieuDe() {
        return "Trò chuyện";
    }

    /**
     * Chooses full or short tab labels by width. For a 600-pixel panel on a non-dt layout,
     * min(600-16, 110*6)/6 - 14 = 97 - 14 = 83, so the short labels are used if any channel name
     * in font 4 is wider than 83 pixels.
     */
    @Override
    protected String[] tabs() {
        int[] moi = Bang.oTam(rongMuon(), 0);
        int chuaDung = ChuDe.dt() ? 150 : 110;
        int rongMoiTab = (Math.min(moi[2] - 16, chuaDung * 6) / 6) - 14;
        for (int i = 0; i < 6; i++) {
            if (ChuDe.rong(KenhChat.tenKenh[i], 4) > rongMoiTab) {
                return TAB_NGAN;
            }
        }
        return KenhChat.tenKenh;
    }

    /**
     * Besides switching the tab, it records the tab as last opened and as currently viewed, marks
     * it read, and marks the open conversation read on tab 4. It then resets selection, scroll and
     * view mode and saves settings, so every tab switch is persisted.
     */
    @Override
    protected void chonTab(int i) {
        super.chonTab(i);
        KenhChat.tabCuoi = i;
        KenhChat.dangXem = i;
        KenhChat.daDoc(i);
        if (i == 4 && KenhChat.dangNhan != null) {
            KenhChat.daDocRieng(KenhChat.dangNhan);
        }
        bamDay = true;
        chon = -1;
        xem = 0;
        KenhChat.luuCaiDat();
    }

    /**
     * Steps back one level at a time: from the options view to the chat, then from a conversation
     * to the friend list, and only then closes the panel.
     */
    @Override
    protected void lui() {
        if (xem != 0) {
            xem = 0;
            return;
        }
        if (tab == 4 && KenhChat.dangNhan != null) {
            KenhChat.dangNhan = null;
            chon = -1;
            return;
        }
        dong();
    }

    /**
     * Clears dangXem so KenhChat no longer treats any tab as on screen, and drops input focus
     * before the base class closes.
     */
    @Override
    public void dong() {
        KenhChat.dangXem = -1;
        this.o.isFocus = false;
        super.dong();
    }

    // ===== kênh gửi =====

    /** Kênh sẽ gửi tin: kênh đã chọn khi ở tab 5, còn lại là tab đang mở. */
    public int kenhGui() {
        return tab == 5 ? kenhGui : tab;
    }

    /**
     * Input is shown only in the chat view, and on tab 4 only inside a conversation, not on the
     * friend list.
     */
    boolean coNhap() {
        if (xem != 0) {
            return false;
        }
        return tab != 4 || KenhChat.dangNhan != null;
    }

    // ===== gửi =====

    public void gui() {
        // Blank or whitespace-only text is never sent. Private messages go to dangNhan and other
        // channels get an empty recipient. A null result means success: the field clears, the list
        // jumps to the bottom and sound 1 plays. A non-empty result is shown as an error notice,
        // and an empty result changes nothing.
        String t = this.o.getText();
        if (t == null || t.trim().length() == 0) {
            return;
        }
        int kenh = kenhGui();
        String loi = KenhChat.gui(kenh,
                kenh == 4 ? KenhChat.dangNhan : "", t);
        if (loi == null) {
            this.o.setText("");
            this.bamDay = true;
            AmThanh.phat(1);
            return;
        }
        if (loi.length() > 0) {
            KenhChat.baoCuoi = loi;
            KenhChat.baoLoi = true;
            KenhChat.lucBao = System.currentTimeMillis();
        }
    }

    /**
     * Builds the context menu for another player's name; empty names and the player's own name,
     * compared case-insensitively, open nothing. Add-friend appears only when the name has no
     * friend record or is not yet a friend. Blocking asks for confirmation but unblocking acts at
     * once. Any extra commands passed by the caller are appended last.
     */
    public void menuTen(String ten, final short mangMa, Command... giaoDich) {
        if (ten == null || ten.length() == 0
                || ten.equalsIgnoreCase(KenhChat.tenMinh())) {
            return;
        }
        Vector c = new Vector();
        c.addElement(new Command("Nhắn riêng", new IAction() {
            public void perform() { Canvas.endDlg(); moRieng(ten); }
        }));
        c.addElement(new Command("Mời vào nhóm", new IAction() {
            public void perform() {
                Canvas.endDlg();
                KenhChat.viecTheoTen(0, ten, mangMa);
            }
        }));
        KenhChat.Ban b = KenhChat.ban(ten);
        if (b == null || !b.laBan) {
            c.addElement(new Command("Kết bạn", new IAction() {
                public void perform() {
                    Canvas.endDlg();
                    KenhChat.viecTheoTen(1, ten, mangMa);
                }
            }));
        }
        c.addElement(new Command("Xem thông tin", new IAction() {
            public void perform() {
                Canvas.endDlg();
                KenhChat.viecTheoTen(2, ten, mangMa);
            }
        }));
        // Block state is read once when the menu is built, so the label and the action chosen stay
        // consistent even if the state changes while the menu is open.
        final boolean daChan = KenhChat.daChan(ten);
        c.addElement(new Command(daChan ? "Bỏ chặn" : "Chặn", new IAction() {
            public void perform() {
                Canvas.endDlg();
                if (daChan) {
                    KenhChat.datChan(ten, false);
                    return;
                }
                HopXacNhan.hoiNguyHiem("Chặn " + ten,
                        "Không nhận tin riêng và ẩn mọi tin của " + ten + "?",
                        "Chặn", new IAction() {
                            public void perform() { KenhChat.datChan(ten, true); }
                        });
            }
        }));
        for (int i = 0; i < giaoDich.length; i++) c.addElement(giaoDich[i]);
        MenuNguCanh.mo(c, ten);
    }

    void menuKenh() {
        Vector c = new Vector();
        // Only channels 0–3 are offered, so messages from the system tab can never be sent on the
        // friends or system channel.
        final int[] kenh = { 0, 1, 2, 3 };
        for (int i = 0; i < kenh.length; i++) {
            final int kenhIndex = kenh[i];
            c.addElement(new Command(KenhChat.tenKenh[kenhIndex], new IAction() {
                public void perform() {
                    Canvas.endDlg();
                    kenhGui = kenhIndex;
                }
            }));
        }
        MenuNguCanh.mo(c, "Gửi lên kênh");
    }

    void menuTuyChon() {
        Vector c = new Vector();
        c.addElement(new Command("Tuỳ chọn hiển thị", new IAction() {
            public void perform() {
                Canvas.endDlg();
                // Switches to the options view and resets the shared list scroll to the top.
                xem = 1;
                ds.den(0);
            }
        }));
        c.addElement(new Command("Nhắn tới tên...", new IAction() {
            public void perform() { Canvas.endDlg(); hoiTen(); }
        }));
        if (tab == 5) {
            c.addElement(new Command("Chọn kênh gửi", new IAction() {
                public void perform() { Canvas.endDlg(); menuKenh(); }
            }));
        }
        c.addElement(new Command("Đóng bảng chat", new IAction() {
            public void perform() { Canvas.endDlg(); dong(); }
        }));
        MenuNguCanh.mo(c, "Trò chuyện");
    }

    void hoiTen() {
        // Opens the input dialog for a recipient name; trimmed non-empty input opens a private
        // conversation through moRieng, and blank input only closes the dialog.
        Canvas.inputDlg.setInfo("Nhắn tới (tên Pokémon)", new IAction() {
            public void perform() {
                String s = Canvas.inputDlg.tfInput.getText();
                Canvas.endDlg();
                if (s != null && s.trim().length() > 0) {
                    moRieng(s.trim());
                }
            }
        }, 0, 15, true);
        Canvas.inputDlg.show();
    }

    // ===== vòng đời =====

    @Override
    public void update() {
        // Pointer click and down flags are hidden while the game screen updates, so touches on the
        // panel don't reach the game world, and are restored afterwards for the panel. Errors from
        // the game update are swallowed so the chat keeps running.
        boolean ptClick = Canvas.isPointerClick;
        boolean ptDown = Canvas.isPointerDown;
        Canvas.isPointerClick = false;
        Canvas.isPointerDown = false;
        try { Canvas.gameScr.update(); } catch (Throwable e) { }
        Canvas.isPointerClick = ptClick;
        Canvas.isPointerDown = ptDown;
        // While another screen, a dialog or the menu is on top, any deferred action is dropped
        // rather than run later.
        if (Canvas.currentScreen != this || Canvas.currentDialog != null
                || Canvas.menu.showMenu) {
            viecSau = 0;
            return;
        }
        // The deferred action is taken and cleared before it runs, so each key press triggers it
        // at most once.
        int v = viecSau;
        viecSau = 0;
        if (v == 1) { menuTuyChon(); return; }
        if (v == 2) { chonDong(); return; }
        if (coNhap()) {
            try { this.o.update(); } catch (Throwable e) { }
        }
        // While the focused field holds text and the user is typing, arrow keys belong to the
        // field, so tab switching and row selection are skipped.
        if (coNhap() && this.o.isFocus && this.go
                && this.o.getText().length() > 0) {
            return;
        }
        if (Canvas.isKeyPressed(4)) {
            // Left and right keys cycle tabs with wraparound: from tab 0, (0+5)%6 gives tab 5, and
            // from tab 5, (5+1)%6 gives tab 0.
            chonTab((tab + 5) % 6);
        } else if (Canvas.isKeyPressed(6)) {
            chonTab((tab + 1) % 6);
        } else if (Canvas.isKeyPressed(2)) {
            doiChon(-1);
        } else if (Canvas.isKeyPressed(8)) {
            doiChon(1);
        }
    }

    /**
     * Moves the highlighted row and stops typing mode. With nothing selected, up jumps to the last
     * row and down to the first; otherwise the index is clamped. For 10 rows, -1 going up becomes
     * 9, and 9 going down stays 9.
     */
    void doiChon(int d) {
        int n = soDongHienTai();
        if (n <= 0) {
            return;
        }
        this.go = false;
        if (this.chon < 0) {
            this.chon = d < 0 ? n - 1 : 0;
        } else {
            this.chon = Math.max(0, Math.min(n - 1, this.chon + d));
        }
        this.bamDay = false;
        this.dinhChon = true;
    }

    /**
     * Counts the rows that can be selected: friends on the friend list, messages elsewhere, and 0
     * in the options view.
     */
    int soDongHienTai() {
        if (xem != 0) {
            return 0;
        }
        return tab == 4 && KenhChat.dangNhan == null
                ? KenhChat.dsBan.size() : dongHienTai().size();
    }

    /**
     * Returns an empty list for a conversation with no friend record and for the team tab when the
     * player has no team; otherwise it returns the record's or channel's own message list.
     */
    Vector dongHienTai() {
        if (tab == 4) {
            KenhChat.Ban b = KenhChat.ban(KenhChat.dangNhan);
            return b == null ? new Vector() : b.tin;
        }
        if (tab == 2 && !KenhChat.trongDoi()) {
            return new Vector();
        }
        return KenhChat.dong(tab);
    }

    /**
     * Ignores keys while a dialog or menu is open. The options and confirm keys only set viecSau,
     * so their menus open on the next update, after this key event has finished. Confirm sends
     * when there is input text and otherwise acts on the selected row.
     */
    @Override
    public boolean keyPress(int key) {
        if (Canvas.currentDialog != null || Canvas.menu.showMenu) {
            return false;
        }
        if (key == -7 || key == 27) {
            lui();
            return true;
        }
        if (key == -6) {
            viecSau = 1;
            return true;
        }
        if (key == -5 || key == 10 || key == 13) {
            if (coNhap() && this.o.getText().trim().length() > 0) {
                gui();
            } else {
                viecSau = 2;
            }
            return true;
        }
        if (coNhap()) {
            // Printable keys and the backspace codes go to the field; they also restore typing
            // mode and clear the row selection.
            if (key >= 32 || key == -8 || key == 8) {
                this.go = true;
                this.o.isFocus = true;
                this.chon = -1;
                this.o.keyPressed(key);
                return true;
            }
            // The two remaining key codes reach the field only when it is focused and holds text.
            if ((key == -3 || key == -4) && this.o.isFocus
                    && this.o.getText().length() > 0) {
                this.o.keyPressed(key);
                return true;
            }
        }
        return false;
    }

    /**
     * With nothing selected it only starts selection where there is no input row. On the friend
     * list it opens the chosen friend, using the same banXep order that veDsBan draws. For
     * messages it opens the name menu, skipping the player's own messages and system messages;
     * private messages use the other party's name.
     */
    void chonDong() {
        if (this.chon < 0) {
            if (!coNhap()) {
                doiChon(1);
            }
            return;
        }
        if (tab == 4 && KenhChat.dangNhan == null) {
            Vector dsBan = KenhChat.banXep();
            if (this.chon < dsBan.size()) {
                nhanVoi(((KenhChat.Ban) dsBan.elementAt(this.chon)).ten);
                this.go = true;
            }
            return;
        }
        Vector dong = dongHienTai();
        if (this.chon >= dong.size()) {
            return;
        }
        final KenhChat.Dong m = (KenhChat.Dong) dong.elementAt(this.chon);
        if (m.cuaMinh() || m.kenh == 5) {
            return;
        }
        menuTen(m.kenh == 4 ? m.doiPhuong : m.ten, m.id);
    }

    // ===== vẽ =====

    @Override
    protected void veNoiDung(Graphics g, int x, int y, int w, int h) {
        // Lays out the content from top to bottom: a header row of height co(22), the list, and an
        // input row whose height is the larger of co(26) and KhungVao.caoO(), with a gap of
        // Bang.cach between each. The list gets whatever height is left, and the input row is left
        // out when coNhap is false.
        int cach = Bang.cach();
        if (xem == 1) {
            veTuyChon(g, x, y, w, h);
            return;
        }
        boolean coNhap = coNhap();
        int caoNhap = coNhap ? Math.max(Bang.co(26), KhungVao.caoO()) : 0;
        int yDong = y + h;
        int daTab = Bang.co(22);
        veDauTab(g, x, y, w, daTab);
        int yBatDauTin = y + daTab + cach;
        int cao = yDong - (caoNhap > 0 ? caoNhap + cach : 0) - yBatDauTin;
        if (tab == 4 && KenhChat.dangNhan == null) {
            veDsBan(g, x, yBatDauTin, w, cao);
        } else {
            veTin(g, x, yBatDauTin, w, cao);
        }
        if (caoNhap > 0) {
            veNhap(g, x, yDong - caoNhap, w, caoNhap);
        }
    }

    /**
     * Places the options button at the right edge and the clear button to its left, at least as
     * wide as the row height and VungCham.MIN. The remaining width on the left shows either the
     * conversation header or the tab description.
     */
    void veDauTab(Graphics g, int x, int y, int w, int h) {
        int cach = Bang.cach();
        // nút tuỳ chọn bên phải
        int rongNut = ChuDe.rong("Tuỳ chọn", 1) + 20;
        int xNut = x + w - rongNut;
        Bang.nut(g, xNut, y, rongNut, h, "Tuỳ chọn", 4, new IAction() {
            public void perform() { menuTuyChon(); }
        }, "chat-tuy-chon");
        int rongXoa = Math.max(ChuDe.rong("Xoá", 1) + 20, Math.max(h, VungCham.MIN));
        Bang.nut(g, xNut - cach - rongXoa, y, rongXoa, h, "Xoá", 0, new IAction() {
            public void perform() {
                KenhChat.xoaTab(tab);
                chon = -1;
            }
        }, "chat-xoa");
        int rongTen = w - rongNut - cach - (rongXoa + cach);
        // In a conversation the header shows a back button, the tappable partner name and an
        // online label. The name is cut to at most the space left minus row height and 70 pixels,
        // and its touch area is at least 20 pixels wide.
        if (tab == 4 && KenhChat.dangNhan != null) {
            Bang.nutLui(g, x, y, h, new IAction() {
                public void perform() { KenhChat.dangNhan = null; chon = -1; }
            });
            int xTen = x + h + cach;
            KenhChat.Ban ban = KenhChat.ban(KenhChat.dangNhan);
            final String ten = KenhChat.dangNhan;
            boolean online = ban != null && ban.online;
            int rongHien = Math.min(ChuDe.rong(ten, 1) + 4, rongTen - h - 70);
            Bang.dangKy(g, xTen, y, Math.max(rongHien, 20), h, new IAction() {
                public void perform() { menuTen(ten, (short) -1); }
            }, "chat-ten-nhan");
            ChuDe.chuGiua(g, ChuDe.cat(ten, 1, rongHien),
                    xTen, y, h, 1, 3810322, 0);
            ChuDe.chuGiua(g, online ? "Trực tuyến" : "Ngoại tuyến",
                    xTen + rongHien + 8, y, h, 3,
                    online ? 3055178 : 11045478, 0);
        } else {
            ChuDe.chuGiua(g, ChuDe.cat(thongTinTab(), 3, rongTen),
                    x + 2, y, h, 3, 8017460, 0);
        }
    }

    /** Dòng mô tả kênh đang mở. */
    public String thongTinTab() {
        // Builds the tab's description from KenhChat state. The world tab lists its minimum level,
        // coin cost and delay per message only when each is above zero, and the team tab shows
        // online counts only when team data is present.
        switch (tab) {
        case 1:
            if (!KenhChat.coMayChu) {
                return "Dùng Loa trong hành trang để nói với cả máy chủ";
            }
            StringBuffer sb = new StringBuffer("Cả máy chủ thấy");
            if (KenhChat.capKenh[1] > 0) {
                sb.append(" - từ cấp ").append(KenhChat.capKenh[1]);
            }
            if (KenhChat.xuKenh[1] > 0) {
                sb.append(" - ").append(KenhChat.xuKenh[1]).append(" xu / tin");
            }
            if (KenhChat.giayKenh[1] > 0) {
                sb.append(" - ").append(KenhChat.giayKenh[1]).append(" giây / tin");
            }
            return sb.toString();
        case 0:
            return "Người cùng bản đồ thấy"
                    + (KenhChat.capKenh[0] > 0
                    ? " - từ cấp " + KenhChat.capKenh[0] : "");
        case 2:
            if (!KenhChat.trongDoi()) {
                return "Bạn chưa vào đội";
            }
            return KenhChat.coTinDoi
                    ? "Đội " + KenhChat.tenDoi + " - " + KenhChat.doiOnline
                            + "/" + KenhChat.doiTong + " trực tuyến"
                    : "Chỉ thành viên đội thấy";
        case 3:
            return Char.party == null || Char.party.size() == 0
                    ? "Bạn chưa vào nhóm" : "Chỉ người trong nhóm thấy";
        case 4: {
            int onl = 0;
            for (int i = 0; i < KenhChat.dsBan.size(); i++) {
                KenhChat.Ban ban = (KenhChat.Ban) KenhChat.dsBan.elementAt(i);
                if (ban.online && ban.laBan) {
                    onl++;
                }
            }
            return onl + " bạn đang trực tuyến";
        }
        default:
            return "Thông báo của trò chơi";
        }
    }

    /**
     * Line height for a font: its height plus one pixel of spacing.
     */
    static int lh(int font) {
        return ChuDe.cao(font) + 1;
    }

    boolean laHoiThoai() {
        return tab == 4 && KenhChat.dangNhan != null;
    }

    /**
     * Conversation bubbles take three quarters of the row, for example 400 gives 300.
     */
    static int rongBong(int rong) {
        return rong * 3 / 4;
    }

    /** Chiều cao một tin chat, gồm dòng tên và các dòng nội dung tự xuống dòng. */
    static int caoTin(KenhChat.Dong m, int rongBong) {
        // Text is wrapped 16 pixels narrower than the bubble to allow 8 pixels of padding on each
        // side. System messages have no name line. For a message that wraps to 3 lines, the height
        // is lh(3) + 3*lh(2) + 8, but never less than co(24).
        int rongChu = rongBong - 16;
        String[] ds = ChuDe.ngat(m.noiDung, 2, rongChu, 6);
        int caoNd = ds.length * lh(2);
        int caoTen = m.kenh == 5 ? 0 : lh(3);
        return Math.max(Bang.co(24), caoTen + caoNd + 8);
    }

    /**
     * Records the list rectangle and resets the count of drawn rows before drawing. An empty list
     * shows a hint chosen by tab, and no hint text on the world tab when KenhChat.coMayChu is
     * false.
     */
    void veTin(Graphics g, int x, int y, int w, int h) {
        Vector ds = dongHienTai();
        VUA_DS[0] = x;
        VUA_DS[1] = y;
        VUA_DS[2] = w;
        VUA_DS[3] = h;
        soDongVe = 0;
        if (ds.size() == 0) {
            if (tab == 2 && !KenhChat.trongDoi()) {
                Bang.trong(g, x, y, w, h, "Bạn chưa vào đội",
                        "Tìm đội: nhận lời mời của trưởng đội, hoặc lập đội ở Lãnh địa đội (Cao nguyên Indigo).");
            } else {
                Bang.trong(g, x, y, w, h, "Chưa có tin nào",
                        tab == 4 ? "Gửi lời chào đầu tiên!"
                        : tab == 1 && !KenhChat.coMayChu ? null
                        : "Tin mới sẽ hiện ở đây. Tin chỉ giữ trong lần chơi này.");
            }
            return;
        }
        int cach = Bang.cach();
        int[] cao = new int[ds.size()];
        int tong = 0;
        // Heights are measured at the same widths veMotTin draws with: bubble width in a
        // conversation and the full width minus the scrollbar otherwise. The total includes a gap
        // between each pair of messages, which is why one gap is taken off afterwards.
        for (int i = 0; i < cao.length; i++) {
            cao[i] = caoTin((KenhChat.Dong) ds.elementAt(i),
                    laHoiThoai() ? rongBong(w - 10) : w - 10);
            tong += cao[i] + cach;
        }
        tong -= cach;
        // The bottom check uses the scroll offset from before khung updates the content height, so
        // it reflects where the reader was before new messages arrived.
        boolean denCuoi = dsTin.lech() >= dsTin.toiDa() - 4;
        dsTin.khung(g, x, y, w, h, tong);
        // tự cuộn xuống cuối khi có tin mới mà người xem đang ở cuối danh sách
        if (bamDay || (denCuoi && phienDaVe != KenhChat.phienBan)) {
            dsTin.den(dsTin.toiDa());
            bamDay = false;
        }
        // Scrolls only as much as needed to show the selected message: up to its top if it sits
        // above the view, or so its bottom meets the view's bottom if it sits below.
        if (dinhChon && chon >= 0 && chon < ds.size()) {
            int yTin = 0;
            for (int i = 0; i < chon; i++) {
                yTin += cao[i] + cach;
            }
            if (yTin < dsTin.lech()) {
                dsTin.den(yTin);
            } else if (yTin + cao[chon] > dsTin.lech() + h) {
                dsTin.den(yTin + cao[chon] - h);
            }
            dinhChon = false;
        }
        phienDaVe = KenhChat.phienBan;
        dsTin.capNhat();
        int dich = dsTin.lech();
        boolean coCuon = tong > h;
        // When everything fits, the offset becomes tong - h, which is negative, so the messages
        // sit at the bottom. For tong 100 and h 300 the first message starts 200 pixels below y.
        if (!coCuon) {
            dich = tong - h;
        }
        int rongChu = coCuon ? w - 10 : w;
        Graphics con = g;
        // Clips drawing to the list and turns on touch clipping. The finally block turns touch
        // clipping off even if drawing throws, so later touch areas elsewhere are not clipped.
        con.setClip(x, y, w, h);
        datCat(g, x, y, w, h);
        int yViet = y - dich;
        try {
            for (int i = 0; i < ds.size(); i++) {
                // Only messages that overlap the visible band are drawn and counted, but every
                // message advances the y position.
                if (yViet + cao[i] >= y && yViet < y + h) {
                    KenhChat.Dong m = (KenhChat.Dong) ds.elementAt(i);
                    // In a conversation the player's own bubbles are aligned right and the other
                    // party's left.
                    if (laHoiThoai()) {
                        int bong = rongBong(rongChu);
                        veMotTin(g, m, i, m.cuaMinh() ? x + rongChu - bong : x,
                                yViet, bong, cao[i]);
                    } else {
                        veMotTin(g, m, i, x, yViet, rongChu, cao[i]);
                    }
                    con = g;
                    // Clipping is set again after each message because the drawing helpers may
                    // change it.
                    con.setClip(x, y, w, h);
                    soDongVe++;
                }
                yViet += cao[i] + cach;
            }
        } finally {
            boCat();
        }
        con = g;
        con.setClip(0, 0, Canvas.w, Canvas.h);
        if (coCuon) {
            dsTin.veThanh(g, x + w - 5, y + 2, h - 4);
        }
    }

    /** Giới hạn vùng đăng ký chạm trong khung tin. */
    void datCat(Graphics g, int x, int y, int w, int h) {
        // Stores the rectangle in absolute screen coordinates by adding the current translation,
        // so dangKyCat can compare against areas drawn under a different translation.
        this.cat = true;
        this.cx0 = x + g.getTranslateX();
        this.cy0 = y + g.getTranslateY();
        this.cx1 = cx0 + w;
        this.cy1 = cy0 + h;
    }

    void boCat() {
        this.cat = false;
    }

    /** Đăng ký vùng chạm, cắt theo khung tin; bỏ qua khi phần còn thấy quá nhỏ. */
    void dangKyCat(Graphics g, int x, int y, int w, int h, Object lenh, String nhan) {
        // Clips the touch area to the stored rectangle. The area is dropped when its visible part
        // is narrower than half its width, or than its width capped at VungCham.MIN, whichever is
        // larger, and the same for height. For w=200 with 90 pixels visible, 90 < max(100,
        // min(200, MIN)), so nothing is registered.
        if (!cat) {
            Bang.dangKy(g, x, y, w, h, lenh, nhan);
            return;
        }
        int x0 = Math.max(x + g.getTranslateX(), cx0);
        int y0 = Math.max(y + g.getTranslateY(), cy0);
        int x1 = Math.min(x + g.getTranslateX() + w, cx1);
        int y1 = Math.min(y + g.getTranslateY() + h, cy1);
        int ngang = x1 - x0;
        if (ngang < Math.max(w / 2, Math.min(w, VungCham.MIN))
                || y1 - y0 < Math.max(h / 2, Math.min(h, VungCham.MIN))) {
            return;
        }
        VungCham.themTuyetDoi(x0, y0, ngang, y1 - y0, lenh, nhan);
    }

    /**
     * Name colour by priority: the player's own messages first, then flag 0x10, then flag 8, then
     * the channel, with a default for the map and system channels.
     */
    static int mauTen(KenhChat.Dong m) {
        if (m.cuaMinh()) return 10504712;
        if ((m.co & 0x10) != 0) return 13120032;
        if ((m.co & 8) != 0) return 9067026;
        switch (m.kenh) {
        case 1:
            return 15238686;
        case 2:
            return 9333736;
        case 3:
            return 1993250;
        case 4:
            return 15690387;
        default:
            return 1982086;
        }
    }

    /**
     * Draws a bordered block and an inner fill, highlighted when this row is selected outside
     * typing mode. Messages from other named players become tappable and open the name menu.
     * System messages drop the name line and put their time in front of the text.
     */
    void veMotTin(Graphics g, final KenhChat.Dong m, final int i,
            int x, int y, int w, int cao) {
        final String ten = m.kenh == 4 ? m.doiPhuong : m.ten;
        boolean coLenh = !m.cuaMinh() && m.kenh != 5
                && ten != null && ten.length() > 0;
        boolean daChon = i == chon && !go;
        int nenMem = daChon ? 16507828 : m.cuaMinh() ? 14862740 : 15917236;
        GiaoDien.khoi(g, x, y, w, cao, 10, daChon ? 15238686 : 13214826);
        GiaoDien.khoi(g, x + 1, y + 1, w - 2, cao - 2, 9, nenMem);
        if (coLenh) {
            dangKyCat(g, x, y, w, cao, new IAction() {
                public void perform() { menuTen(ten, m.id); }
            }, "chat-dong-" + i);
        }
        int xc = x + 8;
        int yc = y + 4;
        if (m.kenh != 5) {
            String gio = m.gio == null ? "" : m.gio;
            ChuDe.chu(g, gio, xc, yc, 3, 11045478, 0);
            int xTen = xc + ChuDe.rong(gio, 3) + 6;
            // The player's own private messages read "Bạn" inside a conversation and "Bạn tới"
            // plus the recipient in other lists; other players' names get their nhan prefix when
            // present.
            String ten2 = m.kenh == 4 && m.cuaMinh()
                    ? (laHoiThoai() ? "Bạn" : "Bạn tới " + m.doiPhuong)
                    : m.cuaMinh() ? "Bạn"
                    : (m.nhan != null ? m.nhan : "") + m.ten;
            ChuDe.chu(g, ChuDe.cat(ten2, 3, x + w - 8 - xTen),
                    xTen, yc, 3, mauTen(m), 0);
            yc += lh(3);
        }
        String nd = m.kenh == 5 && m.gio != null
                ? m.gio + "  " + m.noiDung : m.noiDung;
        String[] ds = ChuDe.ngat(nd, 2, w - 16, 6);
        for (int j = 0; j < ds.length; j++) {
            ChuDe.chu(g, ds[j], xc, yc, 2,
                    3810322, 0);
            yc += lh(2);
        }
    }

    /**
     * Rows drawn in the last list paint, reset at the start of each list draw.
     */
    public static int soDongVe;
    /**
     * Last drawn list rectangle as x, y, width, height, rewritten on each list draw.
     */
    public static final int[] VUA_DS = new int[4];

    /**
     * Last drawn input field rectangle as x, y, width, height, set in veNhap.
     */
    public static final int[] VUA_NHAP = new int[4];
    /**
     * Last drawn send button rectangle as x, y, width, height, set in veNhap.
     */
    public static final int[] VUA_GUI = new int[4];

    /**
     * Draws the friend list in banXep order. Each row is tall enough for a name line and a status
     * line plus 10 pixels. Tapping a row opens that conversation. The status adds a preview of the
     * latest message, and an unread count with a dot is shown on the right, reserving width so the
     * name and status are cut short.
     */
    void veDsBan(Graphics g, int x, int y, int w, int h) {
        final Vector dsBan = KenhChat.banXep();
        VUA_DS[0] = x;
        VUA_DS[1] = y;
        VUA_DS[2] = w;
        VUA_DS[3] = h;
        soDongVe = 0;
        if (dsBan.size() == 0) {
            Bang.trong(g, x, y, w, h, "Chưa có bạn hay tin riêng",
                    "Chạm tên người chơi trong khung chat hoặc trên bản đồ để nhắn riêng / kết bạn.");
            return;
        }
        int caoHang = Math.max(Bang.caoHang(), lh(1) + lh(3) + 10);
        Bang.danhSach(g, ds, x, y, w, h, dsBan.size(), caoHang, new Bang.Hang() {
            public void ve(Graphics g, final int i, int x, int y, int w, int h) {
                final KenhChat.Ban b = (KenhChat.Ban) dsBan.elementAt(i);
                Bang.hang(g, x, y, w, h, i, i == chon && !go,
                        new IAction() {
                            public void perform() { nhanVoi(b.ten); }
                        }, "chat-ban-" + i);
                soDongVe++;
                int xc = x + 10;
                int yc = y + (h - lh(1) - lh(3)) / 2;
                String trangThai = b.online
                        ? (b.cap > 0 ? "Trực tuyến - Lv." + b.cap : "Trực tuyến")
                        : "Ngoại tuyến";
                int rongMoi = b.chuaDoc > 0
                        ? ChuDe.rong(b.chuaDoc + " mới", 3) + 16 : 0;
                ChuDe.chu(g, ChuDe.cat(b.ten, 1, w - 20 - rongMoi),
                        xc, yc, 1, 3810322, 0);
                if (b.tin.size() > 0) {
                    KenhChat.Dong moi = (KenhChat.Dong) b.tin.elementAt(b.tin.size() - 1);
                    trangThai += " - " + (moi.cuaMinh() ? "Bạn: " : "") + moi.noiDung;
                } else if (b.laBan) {
                }
                ChuDe.chu(g, ChuDe.cat(trangThai, 3, w - 20 - rongMoi),
                        xc, yc + lh(1), 3,
                        b.online ? 3055178 : 8017460, 0);
                if (b.chuaDoc > 0) {
                    ChuDe.chu(g, b.chuaDoc + " mới", x + w - 10,
                            y + (h - lh(3)) / 2, 3,
                            13120032, 1);
                    ChuDe.cham(g, x + w - 6, y + 6);
                }
            }
        });
    }

    /**
     * Splits the input row into the channel label, the text field and the send button. On the
     * system tab the label becomes a button that picks the channel. The send button is always as
     * wide as "Chờ 30s", so the layout doesn't shift while the world channel cooldown counts down.
     */
    void veNhap(Graphics g, int x, int y, int w, int h) {
        int cach = Bang.cach();
        final int kenh = kenhGui();
        String ten = kenh == 4 ? "Mật" : KenhChat.tenKenh[kenh];
        int rongKenh = ChuDe.rong(ten, 1) + 20;
        if (tab == 5) {
            Bang.nut(g, x, y, rongKenh, h, ten, 0, new IAction() {
                public void perform() { menuKenh(); }
            }, "chat-kenh");
        } else {
            Bang.vienNut(g, x, y, rongKenh, h, ten, 4, false);
        }
        // Only the world channel has a cooldown; while giayCho is above zero the button shows the
        // seconds left and has no action.
        int giay = kenh == 1 ? KenhChat.giayCho() : 0;
        boolean coGuiDuoc = giay == 0 && kenh != 5;
        String nhanGui = giay > 0 ? "Chờ " + giay + "s" : "Gửi";
        int rongGui = Math.max(Bang.co(44),
                ChuDe.rong("Chờ 30s", 1) + 22);
        int xNhap = x + rongKenh + cach;
        int rongNhap = w - rongKenh - rongGui - cach * 2;
        this.o.x = xNhap;
        this.o.y = y;
        this.o.width = rongNhap;
        this.o.height = h;
        VUA_NHAP[0] = this.o.x;
        VUA_NHAP[1] = this.o.y;
        VUA_NHAP[2] = this.o.width;
        VUA_NHAP[3] = this.o.height;
        this.o.paint(g);
        g.setClip(0, 0, Canvas.w, Canvas.h);
        // The placeholder appears only when the field is empty and unfocused.
        if (this.o.getText().length() == 0 && !this.o.isFocus) {
            String format = laHoiThoai() ? "Nhắn cho " + KenhChat.dangNhan + "…"
                    : "Nhập tin...";
            ChuDe.chuGiua(g, ChuDe.cat(format, 3, rongNhap - 12),
                    xNhap + 8, this.o.y, this.o.height,
                    3, 11045478, 0);
        }
        int xGui = x + w - rongGui;
        VUA_GUI[0] = xGui;
        VUA_GUI[1] = y;
        VUA_GUI[2] = rongGui;
        VUA_GUI[3] = h;
        Bang.nut(g, xGui, y, rongGui, h, nhanGui,
                coGuiDuoc ? 1 : 3, coGuiDuoc ? new IAction() {
                    public void perform() { gui(); }
                } : null, "chat-gui");
        // The latest notice is shown for 4000 ms, centred just above the input row, with different
        // colours for errors and other notices.
        if (KenhChat.baoCuoi != null
                && System.currentTimeMillis() - KenhChat.lucBao < 4000) {
            int caoBao = lh(3) + 4;
            String s = ChuDe.cat(KenhChat.baoCuoi, 3, w - 16);
            int rongBao = ChuDe.rong(s, 3) + 16;
            int xBao = x + (w - rongBao) / 2;
            int yBao = y - caoBao - 3;
            GiaoDien.khoi(g, xBao, yBao, rongBao, caoBao, caoBao / 2,
                    KenhChat.baoLoi ? 16040104 : 16507828);
            ChuDe.chuGiua(g, s, x + w / 2, yBao, caoBao, 3,
                    KenhChat.baoLoi ? 9312782 : 10504712, 2);
        }
    }

    /**
     * Draws the options view: a back button and title, then a scrolling list that shares the
     * scroll state ds with the chat.
     */
    void veTuyChon(Graphics g, int x, int y, int w, int h) {
        int cach = Bang.cach();
        int caoTd = Bang.co(24);
        Bang.nutLui(g, x, y, caoTd, new IAction() {
            public void perform() { xem = 0; }
        });
        ChuDe.chuGiua(g, "Hiện trên dải chat HUD", x + caoTd + cach, y, caoTd,
                1, 3810322, 0);
        final Vector chan = KenhChat.chan;
        // 6 hàng kênh, 1 hàng tiêu đề danh sách chặn, rồi từng tên đã chặn
        int soDong = chan.size() + 7;
        // Rows 0–5 toggle HUD display per channel and save at once, row 6 is the blocked-list
        // header, and each later row i shows blocked name i-7 with an unblock button. For two
        // blocked names that is 9 rows.
        Bang.danhSach(g, ds, x, y + caoTd + cach, w, h - caoTd - cach, soDong,
                Bang.caoHang(), new Bang.Hang() {
            public void ve(Graphics g, final int i, int x, int y, int w, int h) {
                if (i < 6) {
                    Bang.the(g, x, y, w, h);
                    Bang.hangCongTac(g, x, y, w, h, KenhChat.tenKenh[i],
                            i == 1 ? "Tin cả máy chủ" : null,
                            KenhChat.hienHud[i], false, new IAction() {
                                public void perform() {
                                    KenhChat.hienHud[i] = !KenhChat.hienHud[i];
                                    KenhChat.luuCaiDat();
                                }
                            }, "chat-hud-" + i);
                    return;
                }
                if (i == 6) {
                    ChuDe.chuGiua(g, chan.size() == 0 ? "Chưa chặn ai"
                            : "Đã chặn (" + chan.size() + ")", x + 4, y, h,
                            1, 8017460, 0);
                    return;
                }
                final String ten = (String) chan.elementAt(i - 7);
                Bang.the(g, x, y, w, h);
                ChuDe.chuGiua(g, ChuDe.cat(ten, 1, w - 120),
                        x + 10, y, h, 1, 3810322, 0);
                int rongNut = ChuDe.rong("Bỏ chặn", 1) + 24;
                Bang.nut(g, x + w - rongNut - 6, y + 4, rongNut, h - 8,
                        "Bỏ chặn", 0, new IAction() {
                            public void perform() { KenhChat.datChan(ten, false); }
                        }, "chat-bo-chan-" + (i - 7));
            }
        });
    }

    /**
     * The game background is drawn first, with errors ignored, and then covered.
     * ChuPokemon.KhongDoi is set to true only for the panel drawing, and the finally block
     * restores its earlier value even if drawing throws. Tabs other than the current one get a dot
     * when ChamMoi.tabChat reports something new, and each tab label is given an action that
     * switches to it.
     */
    @Override
    public void paint(Graphics g) {
        try { GameScr.veNen(g); } catch (Throwable e) { }
        Bang.phuNen(g);
        boolean truoc = ChuPokemon.KhongDoi;
        ChuPokemon.KhongDoi = true;
        try {
            String[] nhanTab = tabs();
            final Object[] lenhTab = new Object[nhanTab.length];
            for (int i = 0; i < lenhTab.length; i++) {
                final int j = i;
                lenhTab[i] = new IAction() { public void perform() { chonTab(j); } };
            }
            boolean[] cham = new boolean[6];
            for (int i = 0; i < cham.length; i++) {
                cham[i] = i != tab && ChamMoi.tabChat(i);
            }
            Bang.chamTab = cham;
            int[] oDan = Bang.khungTam(g, Bang.oTam(rongMuon(), 0)[2], 0,
                    tieuDe(), nhanTab, tab, lenhTab,
                    new IAction() { public void perform() { dong(); } });
            veNoiDung(g, oDan[0], oDan[1], oDan[2], oDan[3]);
            Bang.moDan(g);
        } finally {
            ChuPokemon.KhongDoi = truoc;
        }
        Canvas.resetTrans(g);
    }
}
