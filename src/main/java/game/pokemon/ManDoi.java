/*
 * Shows a two-tab party and friends panel by filling in the ManBang hooks: title, tab labels,
 * preferred size and content painting. Opening it first requests the friend list, then sets the
 * tab and opens the panel. The party tab lists Char.party rows, which may hold PartyInfo or Char
 * objects; the leader can kick other members, and a bottom button either disbands or leaves. The
 * friends tab lists ListScr.freindList, and tapping a row opens a context menu to message or
 * remove that friend. Each destructive action asks for confirmation through HopXacNhan.hoiNguyHiem
 * before anything is sent to GameService.
 */
package game.pokemon;

import game.model.Char;
import game.model.Command;
import game.model.IAction;
import game.model.MainChar;
import game.model.PartyInfo;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.ListScr;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Màn hình Đội và bạn bè. Hai tab: Đội (đuổi thành viên, rời/giải tán đội);
 * Bạn bè (nhắn tin, xoá bạn). Dùng GameService & ListScr.freindList.
 */
public final class ManDoi extends ManBang {

    /**
     * One shared instance, created lazily by gI, so the chosen tab carries over between openings.
     */
    public static ManDoi me;
    public static ManDoi gI() {
        if (me == null) me = new ManDoi();
        return me;
    }

    /**
     * Returns early without a game screen, because mc() and painting read Canvas.gameScr. The
     * friend list is requested on every opening, and any Throwable from that request is ignored so
     * the panel still opens.
     */
    public static void mo(int tabKhoiTao) {
        if (Canvas.gameScr == null) return;
        try { GameService.gI().getFriendList(); } catch (Throwable ex) { }
        gI().tab = tabKhoiTao;
        gI().moBang();
    }

    protected String tieuDe() { return "Đội và bạn bè"; }
    protected String[] tabs() {
        // The party label carries the live member count; with three members it reads "Đội (3)".
        return new String[] { "Đội (" + Char.party.size() + ")", "Bạn bè" };
    }
    static MainChar mc() { return Canvas.gameScr.mainChar; }
    protected int rongMuon() { return ChuDe.dt() ? 470 : 420; }
    /**
     * The party tab reserves at least three rows, 8 px of padding and one more row for the bottom
     * button; the friends tab reserves at least four rows. With h=40, cach=6 and two members:
     * max(3,2)*46 + 8 + 46 = 192.
     */
    protected int caoMuon(int cao) {
        int cach = Bang.cach(), h = Bang.caoHang();
        if (tab == 0) return Math.max(3, Char.party.size()) * (h + cach) + 8 + h + cach;
        Vector f = ListScr.gI().freindList;
        int n = f == null ? 0 : f.size();
        return Math.max(4, n) * (h + cach) + 8;
    }

    protected void veNoiDung(final Graphics g, int x, int y, int w, int h) {
        final int cICON = Bang.cach(), hCN = Bang.caoHang();
        if (tab == 0) {
            final Vector p = Char.party;
            // The scroll area gives up 8 px, plus one button row when the party is non-empty.
            int cuonH = h - 8 - (p.size() > 0 ? cICON + hCN : 0);
            // With an empty party the hint card is drawn and the method returns, so no leave
            // button appears.
            if (p.size() == 0) {
                Bang.trong(g, x, y, w, h, "Chưa vào đội", "Chạm một người chơi ngoài bản đồ rồi chọn Mời vào đội.");
                return;
            }
            Bang.danhSach(g, ds, x, y + 2, w, cuonH, p.size(), hCN, new Bang.Hang() {
                public void ve(Graphics g2, int i, int x2, int y2, int w2, int h2) {
                    // Each party entry is read through whichever of the two types it actually is.
                    Object th = p.elementAt(i);
                    boolean laThanhVien = th instanceof PartyInfo;
                    final String ten = laThanhVien ? ((PartyInfo) th).name : ((Char) th).name;
                    int capDo = laThanhVien ? ((PartyInfo) th).lv : ((Char) th).level;
                    int lop = laThanhVien ? ((PartyInfo) th).clazz : ((Char) th).clazz;
                    final int idTv = laThanhVien ? ((PartyInfo) th).id : ((Char) th).ID;
                    boolean laTruong = idTv == mc().IDMasterParty;

                    IAction tacVu = null;
                    // Only the leader gets a kick action, and never on their own row; every other
                    // row passes a null action.
                    if (mc().ID == mc().IDMasterParty && idTv != mc().ID) {
                        // The id is copied into a final local so the nested anonymous classes can
                        // capture it.
                        final int idMuonDuoi = idTv;
                        tacVu = new IAction() {
                            public void perform() {
                                HopXacNhan.hoiNguyHiem("Đuổi khỏi đội", "Mời thành viên này rời đội?", "Đuổi",
                                    new IAction() {
                                        // A kick sends the member's id with mode 0.
                                        public void perform() { GameService.gI().kickOutParty(idMuonDuoi, (byte) 0); }
                                    });
                            }
                        };
                    }
                    Bang.hang(g2, x2, y2, w2, h2, i, false, tacVu, "doi-" + i);
                    int coChanDung = h2 - 6;
                    // The class is clamped to 0..4 before it is mapped to a starter portrait, so 7
                    // becomes 4 and -1 becomes 0.
                    int kd = LoaiPokemonClient.khoiDau(Math.max(0, Math.min(4, lop)));
                    PokeBody.paintChanDung(g2, kd, false, x2 + 3 + coChanDung / 2, y2 + 3 + coChanDung / 2, coChanDung);
                    ManNhanVat.chuHang(g2, x2, y2, w2, h2, coChanDung, ten, "Lv." + capDo,
                        laTruong ? "Đội trưởng" : "Thành viên");
                }
            });
            boolean minhLaTruong = mc().ID == mc().IDMasterParty;
            Bang.nut(g, x + w / 6, y + h - 2 - hCN, w * 2 / 3, hCN,
                minhLaTruong ? "Giải tán đội" : "Rời đội", 5, new IAction() {
                    public void perform() {
                        // Leadership is checked again at tap time instead of reusing the value
                        // computed during paint.
                        boolean truongDoi = mc().ID == mc().IDMasterParty;
                        HopXacNhan.hoiNguyHiem(truongDoi ? "Giải tán đội" : "Rời đội",
                            truongDoi ? "Giải tán đội của bạn?" : "Rời khỏi đội?",
                            truongDoi ? "Giải tán" : "Rời đội",
                            new IAction() {
                                public void perform() {
                                    // Disbanding sends id 0 with mode 1, while leaving sends your
                                    // own id with mode 2.
                                    if (truongDoi) GameService.gI().kickOutParty(0, (byte) 1);
                                    else GameService.gI().kickOutParty(mc().ID, (byte) 2);
                                }
                            });
                    }
                }, "roi-doi");
        } else {
            final Vector f = ListScr.gI().freindList;
            if (f == null || f.size() == 0) {
                Bang.trong(g, x, y, w, h, "Chưa có bạn", "Chạm một người chơi ngoài bản đồ rồi chọn Kết bạn.");
                return;
            }
            // There is no bottom button on this tab, so the list takes the full height minus 4.
            Bang.danhSach(g, ds, x, y + 2, w, h - 4, f.size(), hCN, new Bang.Hang() {
                public void ve(Graphics g2, int i, int x2, int y2, int w2, int h2) {
                    Char ban = (Char) f.elementAt(i);
                    final Char banFinal = ban;
                    Bang.hang(g2, x2, y2, w2, h2, i, false, new IAction() {
                        public void perform() { hanhDongBan(banFinal); }
                    }, "ban-" + i);
                    int coChanDung = h2 - 6;
                    int kd = LoaiPokemonClient.khoiDau(Math.max(0, Math.min(4, ban.clazz)));
                    PokeBody.paintChanDung(g2, kd, false, x2 + 3 + coChanDung / 2, y2 + 3 + coChanDung / 2, coChanDung);
                    ManNhanVat.chuHang(g2, x2, y2, w2, h2, coChanDung, ban.name, "Lv." + (int) ban.level, "Chạm: nhắn tin / xoá bạn");
                }
            });
        }
    }

    /**
     * Builds a two-entry context menu for one friend. Messaging closes the open dialog before
     * starting a private chat by name. Removing sends the request and also drops that Char from
     * the local list right away, so the row disappears on the next paint.
     */
    void hanhDongBan(final Char ban) {
        Vector hang = new Vector();
        hang.addElement(new Command("Nhắn tin", new IAction() {
            public void perform() { Canvas.endDlg(); ManChat.moRieng(ban.name); }
        }));
        hang.addElement(new Command("Xoá bạn", new IAction() {
            public void perform() {
                HopXacNhan.hoiNguyHiem("Xoá bạn", "Xoá " + ban.name + " khỏi danh sách bạn?", "Xoá bạn",
                    new IAction() {
                        public void perform() {
                            GameService.gI().removeFriend(ban.name);
                            ListScr.gI().freindList.removeElement(ban);
                        }
                    });
            }
        }));
        MenuNguCanh.mo(hang, false);
    }
}
