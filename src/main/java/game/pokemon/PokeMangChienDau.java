/*
 * Decodes the five Pokémon combat commands, -99 to -95, on behalf of PokeMang: hit results,
 * warning zones, status effects, boss phases and damage contribution lists. Each case reads its
 * fields in the order noted beside it, finds a target through tim where one is needed, and passes
 * the values to HieuUngDanh, SoBay or the actor's status fields. Read errors are swallowed and the
 * command still returns true; a command outside the range returns false.
 */
package game.pokemon;

import game.model.Actor;
import game.model.LiveActor;
import game.model.Monster;
import game.render.Canvas;
import game.render.screen.GameScr;

import java.io.DataInputStream;

/**
 * Xử lý gói chiến đấu Pokémon (cmd -95..-99) của {@link PokeMang}; cmd lạ → false.
 */
public final class PokeMangChienDau {

    public static final int POKE_DON = -95;
    public static final int POKE_CANH_BAO = -96;
    public static final int POKE_TRANG_THAI = -97;
    public static final int POKE_BOSS = -98;        // [uid:short][pha:byte][cap:byte][hpMoi:int][ms:short]
    public static final int POKE_DONG_GOP = -99;    // [n:byte]{name:short,dmg:short} + [myDmg:short]

    private PokeMangChienDau() {
    }

    /**
     * Tìm đích theo (uid,cat). cat 0=người chơi, khác=quái.
     */
    static Actor tim(short uid, int cat) {
        // With cat 0 the main character is checked first. Any nonzero cat is searched as category
        // 1, so cat 3 behaves like cat 1.
        GameScr g = Canvas.gameScr;
        if (g == null) {
            return null;
        }
        if (cat == 0 && g.mainChar != null
                && g.mainChar.ID == uid) {
            return g.mainChar;
        }
        return g.findActorByID_Cat(uid, (byte) (cat == 0 ? 0 : 1));
    }

    public static boolean xuLy(int cmd, DataInputStream d) {
        // Repeats PokeMang's range check, so a direct caller gets false for any other command.
        if (cmd > POKE_DON || cmd < POKE_DONG_GOP) {
            return false;
        }
        switch (cmd) {
            case POKE_DON: {        // [short][byte][uid:short][cat:byte][dmg:int][flag:byte][he:byte][tt:byte]
                try {
                    // The leading short and byte are read only to advance the stream.
                    d.readShort();
                    d.readUnsignedByte();
                    short uid = d.readShort();
                    int cat = d.readUnsignedByte();
                    int dmg = d.readInt();
                    int flag = d.readUnsignedByte();
                    int he = d.readUnsignedByte();
                    int tt = d.readUnsignedByte();
                    Actor tgt = tim(uid, cat);
                    if (tgt == null) {
                        return true;
                    }
                    // The floating number is shown 30 px above the feet of every target that is
                    // found, before any flag is checked.
                    SoBay.donMayChu(tgt.x, tgt.y - 30, flag, dmg);
                    if (tgt instanceof LiveActor
                            && (flag & 0x02) == 0) {
                        LiveActor la = (LiveActor) tgt;
                        boolean nang = (flag & 0x05) != 0;
                        // If tickTu of the last hit time is above 2, the full hit effect plays.
                        // Otherwise only a heavy hit gets the elemental burst and the shake.
                        if (HieuUngDanh.tickTu(la.pokeTrungLuc) > 2) {
                            HieuUngDanh.trung(la, he, nang ? 1 : 0);
                        } else if (nang) {
                            HieuUngDanh.noHe(he, la.x, la.y - 16, 1);
                            HieuUngDanh.rung(5, 2);
                        }
                        // A status applies only when bit 0x40 is set and tt is 1 to 5, and only if
                        // the target has no status or its status has expired. It lasts 3000 ms,
                        // e.g. set at 10000 ms it ends at 13000 ms, with stack 1.
                        if ((flag & 0x40) != 0
                                && tt > 0 && tt <= 5
                                && (la.pokeTT == 0
                                || System.currentTimeMillis() > la.pokeTTHet)) {
                            la.pokeTT = tt;
                            la.pokeTTHet = System.currentTimeMillis() + 3000L;
                            la.pokeTTChong = 1;
                        }
                    }
                } catch (Throwable t) {
                }
                return true;
            }
            case POKE_CANH_BAO: {   // [short][short][what:byte][elem:byte][5×short][ms:short]
                try {
                    d.readShort();
                    // These two fields are read only to advance the stream.
                    d.readUnsignedShort();
                    int what = d.readUnsignedByte();
                    int elem = d.readUnsignedByte();
                    // Arguments are evaluated left to right, so the five shorts keep their wire
                    // order. The final duration is read unsigned, from 0 to 65535.
                    HieuUngDanh.vungCanhBao(d.readShort(), d.readShort(),
                            elem, d.readShort(), d.readShort(),
                            d.readShort(), what, d.readUnsignedShort());
                } catch (Throwable t) {
                }
                return true;
            }
            case POKE_TRANG_THAI: { // [uid:short][cat:byte][tt:byte][chong:byte][ms:short]
                try {
                    short uid = d.readShort();
                    int cat = d.readUnsignedByte();
                    int tt = d.readUnsignedByte();
                    int chong = d.readUnsignedByte();
                    int ms = d.readUnsignedShort();
                    Actor a = tim(uid, cat);
                    if (a instanceof LiveActor) {
                        LiveActor la = (LiveActor) a;
                        // A duration of 0, a tt of 0 or a tt above 5 clears the status. Otherwise
                        // the expiry is now plus ms, e.g. ms 2500 at time 10000 gives 12500.
                        if (ms == 0 || tt == 0 || tt > 5) {
                            la.pokeTT = 0;
                        } else {
                            la.pokeTT = tt;
                            la.pokeTTChong = chong;
                            la.pokeTTHet = System.currentTimeMillis()
                                    + ms;
                        }
                    }
                } catch (Throwable t) {
                }
                return true;
            }
            case POKE_BOSS: {       // [uid:short][pha:byte][cap:byte][hpMoi:int][ms:short]
                try {
                    short uid = d.readShort();
                    int pha = d.readUnsignedByte();
                    int cap = d.readUnsignedByte();
                    int hpMoi = d.readInt();
                    int ms = d.readUnsignedShort();
                    // Bosses are always looked up as category 1, never as players.
                    Actor a = tim(uid, 1);
                    Monster mob = (a instanceof Monster)
                            ? (Monster) a : null;
                    // A negative hpMoi leaves HP unchanged. bossPha is still called when the
                    // monster is not found, with the uid passed alongside.
                    if (mob != null && hpMoi >= 0) {
                        mob.setRealHP(hpMoi);
                    }
                    HieuUngDanh.bossPha(mob, uid, pha, cap, ms);
                } catch (Throwable t) {
                }
                return true;
            }
            case POKE_DONG_GOP: {   // [n:byte]{name:short,dmg:short} + [myDmg:short]
                try {
                    int n = d.readUnsignedByte();
                    // n is at most 255. Each damage value is read unsigned into an int array, from
                    // 0 to 65535.
                    short[] ns = new short[n];
                    int[] ds = new int[n];
                    for (int i = 0; i < n; i++) {
                        ns[i] = d.readShort();
                        ds[i] = d.readUnsignedShort();
                    }
                    int myDmg = d.readUnsignedShort();
                    HieuUngDanh.dongGop(ns, ds, n, myDmg);
                } catch (Throwable t) {
                }
                return true;
            }
            default:
                return false;
        }
    }
}
