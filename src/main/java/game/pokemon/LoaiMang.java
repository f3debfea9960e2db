package game.pokemon;

import game.model.Actor;
import game.model.Monster;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.screen.GameScr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import network.Message;

/**
 * Lớp mạng cho loại quái: xin sprite, bảng loại và pokedex, nhận loại riêng của từng quái.
 */
public final class LoaiMang {
    /**
     * This command carries the types of individual monsters. POKE_LOAI carries the subcommands
     * K_*.
     */
    public static final int POKE_QUAI_CON = -125;
    public static final int POKE_LOAI = -126;

    static final String KHO_BANG = "loaibang";

    private static boolean daXinBang;
    private static boolean daNapRms;

    /** Khác null thì gói gửi đi được giữ lại trong hàng này thay vì gửi ngay. */
    public static Vector ghiGui;

    /** Loại chờ áp cho quái chưa có trong map: ID quái -> {sprite, bay, giáp}. */
    static final Hashtable cho = new Hashtable();

    /** Mã lệnh con. */
    public static final int K_SPRITE = 0;
    public static final int K_BANG = 1;
    public static final int K_BANG_KHONG_DOI = 2;
    public static final int K_POKEDEX = 3;

    private LoaiMang() {
    }

    /** Gửi gói hoặc đưa vào {@link #ghiGui}; false khi chưa kết nối hoặc lỗi. */
    static boolean gui(Message m) {
        // While this queue exists, nothing is sent and the send is still reported as successful.
        if (ghiGui != null) {
            ghiGui.addElement(m); return true;
        }
        try {
            GameService net = GameService.gI();
            if (net.session == null || !net.session.isConnected()) return false;
            net.session.sendMessage(m);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Xin sprite. */
    static boolean guiXinSprite(int sprite) {
        return guiXinSprite(sprite, false);
    }

    static boolean guiXinSprite(int sprite, boolean realSprite) {
        try {
            Message m = new Message(LoaiMang.POKE_LOAI);
            m.writer().writeByte(LoaiMang.K_SPRITE);
            m.writer().writeShort(sprite);
            // The last byte must match the realSprite flag that docLoai reads back for K_SPRITE.
            m.writer().writeByte(realSprite ? 1 : 0);
            return gui(m);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Xin bảng loại (một lần mỗi phiên trừ khi {@code force}), gửi kèm mã bảng đang có. */
    public static void xinBang(boolean force) {
        if (daXinBang && !force) {
            return;
        }
        // Set before sending, so a failed send is not retried unless force is given.
        daXinBang = true;
        napBangRms();
        try {
            Message m = new Message(LoaiMang.POKE_LOAI);
            m.writer().writeByte(LoaiMang.K_BANG);
            // Sends the hash of the held table, or 0 when there is none, so the server can reply
            // K_BANG_KHONG_DOI instead of resending.
            m.writer().writeInt(BangLoai.coBang() ? BangLoai.bam : 0);
            gui(m);
        } catch (Throwable t) {
        }
    }

    /** Xin pokedex. */
    public static void xinPokedex() {
        try {
            Message m = new Message(LoaiMang.POKE_LOAI);
            m.writer().writeByte(LoaiMang.K_POKEDEX);
            gui(m);
        } catch (Throwable t) {}
    }

    static void napBangRms() {
        // Reads the store at most once per run, and not at all when a table is already loaded.
        if (daNapRms || BangLoai.coBang()) {		  return;	}
        daNapRms = true;
        try {
            // A missing store makes the open fail with create=false. That is caught as the
            // never-saved case.
            RecordStore rs = RecordStore.openRecordStore(KHO_BANG, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            BangLoai.docBang(data);
        } catch (Throwable t) {
            // Chưa từng lưu.
        }
    }

    static void luuBangRms(byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(KHO_BANG, true);
            // The table lives only in record 1. The first save adds it and later saves overwrite
            // it.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Throwable t) {
        }
    }

    /** Đổi map: bỏ các loại đang chờ áp. */
    public static void doiMap() {	cho.clear();}

    /** Phiên mới: bỏ hàng chờ, cho phép xin lại bảng, xóa pokedex và kho sprite của phiên. */
    public static void datLaiPhien() {
        cho.clear();
        // daNapRms is not reset, because the stored table stays valid across sessions.
        daXinBang = false;
        BangLoai.xoaPokedex();
        KhoSprite.datLaiPhien();
    }

    public static boolean xuLy(Message m) {
        byte command = m.command;
        if (command != LoaiMang.POKE_QUAI_CON && command != LoaiMang.POKE_LOAI) {
            return false;
        }
        try {
            if (command == LoaiMang.POKE_QUAI_CON) {
                docQuaiCon(m.reader());
            } else {
                docLoai(m.reader());
            }
        } catch (Throwable t) {
            // Gói lỗi thì bỏ qua.
        }
        // Reports the message as handled even when parsing fails, so that other handlers never
        // receive these commands.
        return true;
    }

    /** Đọc danh sách loại của quái: áp cho từng quái, tải trước sprite rồi xin bảng. */
    static void docQuaiCon(DataInputStream cmd) throws IOException {
        int count = cmd.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            short id = cmd.readShort();
            int sprite = cmd.readShort();
            boolean flying = cmd.readUnsignedByte() != 0;
            int absGiap = cmd.readUnsignedByte();
            dat(id, sprite, flying, absGiap);
            // A sprite of 0 or less means the monster has no type of its own, so there is nothing
            // to preload.
            if (sprite > 0) {
                taiTruoc(sprite, flying);
            }
        }
        // Passes false so that the table is requested only once per session, however many monster
        // lists arrive.
        xinBang(false);
    }


    /** Áp loại cho quái có ID; quái chưa có trong map thì cất vào hàng chờ. */
    public static void dat(short id, int sprite, boolean flying, int absGiap) {
        Monster m = timQuai(id);
        if (m != null) {
            m.datLoaiRieng(sprite, flying, absGiap);
            // Short keys are boxed again here. Lookups depend on Short's value equality.
            cho.remove(new Short(id));
            return;
        }
        // A sprite of 0 or less clears the pending entry, so a later apDung will not apply a stale
        // type.
        if (sprite > 0) {
            cho.put(new Short(id), new int[] { sprite, flying ? 1 : 0, absGiap });
        } else {
            cho.remove(new Short(id));
        }
    }

    /** Áp loại đang chờ (nếu có) cho quái vừa xuất hiện. */
    public static void apDung(Monster m) {
        if (m == null || cho.isEmpty()) {
            return;
        }
        int[] loai = (int[]) cho.remove(new Short(m.ID));
        if (loai != null) {
            m.datLoaiRieng(loai[0], loai[1] != 0, loai[2]);
        }
    }

    /** Tìm quái theo ID trong màn chơi hiện tại. */
    static Monster timQuai(short id) {
        GameScr gs = Canvas.gameScr;
        if (gs == null) {
            return null;
        }
        Vector v = gs.actors;
        for (int i = v.size() - 1; i >= 0; i--) {
            Object o = v.elementAt(i);
            if (o instanceof Monster) {
                Monster m = (Monster) o;
                // Category 1 filters monsters. IDs are compared only within that category.
                if (m.catagory == Actor.CAT_MONSTER && m.ID == id) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Xin sprite nếu jar không có sẵn. */
    static void taiTruoc(int sprite) {
        taiTruoc(sprite, false);
    }

    /** Như trên, thêm bản bay khi {@code flying} và jar không có sẵn. */
    static void taiTruoc(int sprite, boolean flying) {
        if (!PokeBody.coTrongJar(sprite)) {
            KhoSprite.xin(sprite);
        }
        if (flying && !PokeBody.coTrongJar(sprite, true)) {
            KhoSprite.xin(sprite, true);
        }
    }

    static void docLoai(DataInputStream in) throws IOException {
        int op = in.readUnsignedByte();
        switch (op) {
            case K_SPRITE: {
                short sprite = in.readShort();
                boolean realSprite = in.readUnsignedByte() != 0;
                int tong = in.readInt();
                int dai = in.readInt();
                byte[] khuc = null;
                // The chunk length field is present only when the total is positive.
                if (tong > 0) {
                    khuc = new byte[in.readUnsignedShort()];
                    in.readFully(khuc);
                }
                int hoan = KhoSprite.nhanKhuc(sprite, realSprite, tong, dai, khuc);
                // A positive return is treated as the sprite whose old type data must be dropped
                // after the last chunk.
                if (hoan > 0) {
                    PokeBody.boLoai(hoan);
                }
                break;
            }
            case K_BANG: {
                // The table takes the rest of the message. It is saved only if docBang accepts it.
                byte[] duLieu = new byte[in.available()];
                in.readFully(duLieu);
                if (BangLoai.docBang(duLieu)) {
                    luuBangRms(duLieu);
                }
                break;
            }
            case K_BANG_KHONG_DOI:
                // The server reports the table as unchanged, so the stored copy is reused. This
                // does nothing once a table is already loaded or the store was read.
                napBangRms();
                break;
            case K_POKEDEX:
                BangLoai.docPokedex(in);
                break;
            default:
                break;
        }
    }

    public static void docLoai(byte[] data) throws IOException {
        docLoai(new DataInputStream(new ByteArrayInputStream(data)));
    }
}
