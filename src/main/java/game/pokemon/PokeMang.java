/*
 * Decodes Pokémon-related server messages on the client and applies them to characters on the game
 * screen, to monster templates, to appearance data or to a dialog. xuLy first handles its own
 * command ids, then passes commands from -99 to -95 to PokeMangChienDau, then LoaiMang's two ids,
 * and returns false for anything else so the caller can route it elsewhere. Each case reads fields
 * in the order noted beside its constant. A decoding error is swallowed and the command is still
 * reported as handled.
 */
package game.pokemon;

import game.model.Actor;
import game.model.Char;
import game.model.IAction;
import game.model.MonsterTemplate;
import game.render.Canvas;
import game.render.screen.GameScr;

import java.io.DataInputStream;

import network.Message;

/**
 * PokeMang — xử lý các gói tin Pokémon phía client.
 */
public final class PokeMang {

    private PokeMang() {
    }

    /**
     * Command ids; each trailing note gives the exact field order that xuLy reads for that
     * command.
     */
    public static final int POKE_THAN = -90;    // [cid:short][dex:short][shiny:byte]
    public static final int POKE_QUAI = -91;    // [n:byte] n×{[byte][dex:short][shiny:byte][byte]}
    public static final int POKE_TIEN_HOA = -92;    // [cid:short][dexCu:short][dexMoi:short]
    public static final int POKE_CUOI = -93;    // [cid:short][dex:short][shiny:byte]
    public static final int POKE_PET = -94;    // [cid:short][petDex:short][shiny:byte][coTen:byte][ten:utf]
    public static final int POKE_NGOAI_HINH = -102; // [cid:short][ngoại hình]
    public static final int DAT_TEN_KET_QUA = -106;

    // ═══ DISPATCH ═══════════════════════════════════════════════════

    private static Char timChar(short cid) {
        // Checks the main character first, then any character on screen. Returns null when there
        // is no game screen or the match is not a Char, and callers then skip the update.
        GameScr g = Canvas.gameScr;
        if (g == null) {
            return null;
        }
        if (g.mainChar != null && g.mainChar.ID == cid) {
            return g.mainChar;
        }
        Actor a = g.findCharByID(cid);
        return (a instanceof Char) ? (Char) a : null;
    }

    /**
     * Returns true whenever a branch claims the command, even if reading it fails. Returns false
     * only when no branch claims it.
     */
    public static boolean xuLy(Message msg) {
        switch (msg.command) {
            case POKE_THAN: {
                try {
                    DataInputStream d = msg.reader();
                    short cid = d.readShort();
                    short dex = d.readShort();
                    // Any nonzero byte counts as shiny.
                    boolean shiny = d.readUnsignedByte() != 0;
                    Char c = timChar(cid);
                    if (c != null) {
                        c.pokeDex = dex;
                        c.pokeShiny = shiny;
                    }
                } catch (Throwable t) {
                }
                return true;
            }
            case POKE_QUAI: {
                try {
                    DataInputStream d = msg.reader();
                    int n = d.readUnsignedByte();
                    for (int i = 0; i < n; i++) {
                        // The count is an unsigned byte, so there are 0 to 255 entries. Java
                        // evaluates arguments left to right, so the four reads happen in wire
                        // order.
                        MonsterTemplate.datPoke(d.readUnsignedByte(),
                                d.readShort(),
                                d.readUnsignedByte() != 0,
                                d.readUnsignedByte());
                    }
                } catch (Throwable t) {
                }
                return true;
            }
            case POKE_TIEN_HOA: {
                try {
                    DataInputStream d = msg.reader();
                    short cid = d.readShort();
                    short dexCu = d.readShort();
                    short dexMoi = d.readShort();
                    Char c = timChar(cid);
                    if (c != null) {
                        c.batDauTienHoa(dexCu, dexMoi);
                        HieuUngDanh.tienHoa(c);
                        String tht = LoaiPokemonClient.ten(dexMoi);
                        // If the name lookup is empty, the chat shows "#" and the number, e.g.
                        // dexMoi 25 gives "Tiến hoá thành #25!".
                        GameScr.addChat(c, "Tiến hoá thành "
                                + (tht.length() == 0 ? "#" + dexMoi : tht)
                                + "!", 50);
                    }
                } catch (Throwable t) {
                }
                return true;
            }
            case POKE_CUOI: {
                try {
                    DataInputStream d = msg.reader();
                    short cid = d.readShort();
                    short dex = d.readShort();
                    boolean shiny = d.readUnsignedByte() != 0;
                    Char c = timChar(cid);
                    if (c != null) {
                        c.pokeThuDex = dex;
                        c.pokeThuShiny = shiny;
                    }
                } catch (Throwable t) {
                }
                return true;
            }
            case POKE_PET: {
                try {
                    DataInputStream d = msg.reader();
                    short cid = d.readShort();
                    short petDex = d.readShort();
                    boolean shiny = d.readUnsignedByte() != 0;
                    String ten = null;
                    // The name is optional. It is read only when bytes remain and the flag byte is
                    // at least 1, and an empty string leaves ten null, which then overwrites any
                    // earlier pet name.
                    if (d.available() > 0) {
                        int nTen = d.readUnsignedByte();
                        if (nTen >= 1) {
                            String t = d.readUTF();
                            if (t.length() != 0) {
                                ten = t;
                            }
                        }
                    }
                    Char c = timChar(cid);
                    if (c != null) {
                        c.pokePetDex = petDex;
                        c.pokePetShiny = shiny;
                        c.pokePetTen = ten;
                        TrangThaiNguoiChoi.doi(16);
                    }
                } catch (Throwable t) {
                }
                return true;
            }
            case POKE_NGOAI_HINH: {
                try {
                    DataInputStream d = msg.reader();
                    short cid = d.readShort();
                    // The appearance and its tail are read, and NgoaiHinhMenu.nap runs, even when
                    // no character matches the id.
                    NgoaiHinhCua nv = NgoaiHinhCua.doc(d);
                    nv.docDuoi(d);
                    NgoaiHinhMenu.nap();
                    Char c = timChar(cid);
                    if (c != null) {
                        c.ngoaiHinh = nv;
                    }
                } catch (Throwable t) {
                }
                return true;
            }
            case DAT_TEN_KET_QUA: {
                try {
                    DataInputStream d = msg.reader();
                    int loi = d.readUnsignedByte();
                    String tieuDe = d.readUTF();
                    String noiDung = d.readUTF();
                    // A nonzero error code selects style 2 instead of 0; the dialog has one OK
                    // button with no action.
                    HopThongBao.mo(tieuDe, noiDung,
                            (loi == 0) ? 0 : 2,
                            new String[]{"OK"}, new int[]{2},
                            new IAction[]{null}, null);
                } catch (Throwable t) {
                }
                return true;
            }
        }
        // Gói chiến đấu (cmd -95..-99) → PokeMangChienDau.
        if (msg.command <= PokeMangChienDau.POKE_DON && msg.command >= PokeMangChienDau.POKE_DONG_GOP) {
            // POKE_DON is -95 and POKE_DONG_GOP is -99, so the test above covers -99 to -95
            // inclusive. An exception here also counts as handled.
            try {
                return PokeMangChienDau.xuLy(msg.command, msg.reader());
            } catch (Throwable t) {
                return true;
            }
        }
        switch (msg.command) {
            // LoaiMang's ids are checked only after the combat range.
            case LoaiMang.POKE_LOAI:
            case LoaiMang.POKE_QUAI_CON:
                return LoaiMang.xuLy(msg);
        }
        return false;
    }
}
