/*
 * Keeps client-side state for the player's animal slots and builds the requests that change it.
 * doc parses a status packet into parallel arrays that line up index by index with ds, which holds
 * a prefix of the caller's list followed by any in-use animals the packet appends. The per-animal
 * queries find an animal's index by reference in ds and read the arrays at that index. banTrung
 * groups entries by their loai value to pick duplicates for bulk release, and the dialog helpers
 * send sub-commands under opcode LENH through moi and gui. Until doc succeeds, co stays false and
 * most queries return empty or false.
 */
package game.pokemon;

import game.model.AnimalInfo;
import game.model.Char;
import game.model.IAction;
import game.networklogic.GameService;

import java.io.DataInputStream;
import java.util.Vector;

import network.Message;

public final class QuanLyThu {

    private QuanLyThu() {
    }

    /**
     * Upper bound on capacity; hoiThemO refuses to add a slot once sucChua reaches it.
     */
    public static int toiDa;

    /**
     * Current slot capacity; day reports full when soThu is at or above it.
     */
    public static int sucChua;

    public static int soThu;

    /**
     * Number of slot tickets held; a positive count makes hoiThemO offer to use one.
     */
    public static int soVe;

    /**
     * Stays -1 until a status packet has been parsed.
     */
    public static int idVe = -1;

    /**
     * A negative price makes hoiThemO show a shop hint instead of a purchase dialog.
     */
    public static int giaVe = -1;

    /**
     * Remaining coin allowance for today; starts at Integer.MAX_VALUE so the Math.min caps have no
     * effect before a packet arrives, and doc clamps it to zero or more.
     */
    public static int xuConNgay = Integer.MAX_VALUE;

    /**
     * Entries here share indexes with coDong, loai, cap, xu and lyDo; viTri finds them by
     * reference.
     */
    static Vector ds = new Vector();

    /**
     * Number of leading ds entries taken from the caller's list; banTrung considers only these.
     */
    static int nTui;

    /**
     * Bit flags per entry, tested with CO_KHOA and CO_KHONG_THA.
     */
    static int[] coDong = new int[0];

    /**
     * Grouping key per entry; banTrung treats equal values as one species.
     */
    static int[] loai = new int[0];

    static int[] cap = new int[0];

    static int[] xu = new int[0];

    static String[] lyDo = new String[0];

    public static final int CO_KHOA = 1;

    public static final int CO_KHONG_THA = 2;

    public static final String HET_TRAN = "Đã đạt trần xu thả hôm nay";

    /**
     * True only after a complete, successful parse; guards coThongTin, day, banTrung and hoiThemO.
     */
    public static boolean co;

    /**
     * First in-use mount whose trailing flag byte was nonzero.
     */
    public static AnimalInfo cuoi;

    /**
     * First in-use follower whose trailing flag byte was nonzero.
     */
    public static AnimalInfo diTheo;

    /**
     * In-use animals from the optional packet section, also appended to ds after the list prefix.
     */
    public static Vector dung = new Vector();

    public static boolean coDung;

    public static String thuCu;

    public static void doc(DataInputStream dataInputStream, Vector list) {
        try {
            // An empty stream counts as no data: co is cleared and the in-use state reset.
            if (dataInputStream.available() > 0) {
                dataInputStream.readByte();
                int diSlots = dataInputStream.readShort();
                int diCapacity = dataInputStream.readShort();
                int diCapacityMax = dataInputStream.readShort();
                int diVeSlots = dataInputStream.readShort();
                int diVeItemId = dataInputStream.readShort();
                int diVePrice = dataInputStream.readInt();
                int diXuConNgay = dataInputStream.readInt();
                // Read unsigned, so there are 0 to 255 base records.
                int diCount = dataInputStream.readUnsignedByte();
                int[] coDong2 = new int[diCount];
                int[] loai2 = new int[diCount];
                int[] cap2 = new int[diCount];
                int[] xu2 = new int[diCount];
                String[] lyDo2 = new String[diCount];
                // Each base record is flags byte, int key, short level, int coin reward, UTF
                // reason.
                for (int i = 0; i < diCount; ++i) {
                    coDong2[i] = dataInputStream.readByte();
                    loai2[i] = dataInputStream.readInt();
                    cap2[i] = dataInputStream.readShort();
                    xu2[i] = dataInputStream.readInt();
                    lyDo2[i] = dataInputStream.readUTF();
                }

                // Only the first min(list.size(), diCount) list items are paired with records; for
                // example a list of 5 with diCount 3 gives n = 3.
                Vector ds2 = new Vector();
                for (int i = 0; i < list.size() && i < diCount; ++i) {
                    ds2.addElement(list.elementAt(i));
                }

                int n = ds2.size();
                Vector<AnimalInfo> dung2 = new Vector();
                boolean coDung2 = false;
                AnimalInfo cuoi2 = null;
                AnimalInfo diTheo2 = null;
                String diThu2 = null;
                // Bytes left after the base records mean the optional in-use section is present.
                if (dataInputStream.available() > 0) {
                    coDung2 = true;
                    dataInputStream.readByte();
                    int cnt = dataInputStream.readUnsignedByte();
                    // Arrays are rebuilt to n + cnt so the appended in-use records sit at index n
                    // + j, the same position their animals take in ds2; base records beyond n are
                    // dropped.
                    int cap3 = n + cnt;
                    int[] coDong3 = new int[cap3];
                    int[] loai3 = new int[cap3];
                    int[] cap4 = new int[cap3];
                    int[] xu3 = new int[cap3];
                    String[] lyDo3 = new String[cap3];
                    System.arraycopy(coDong2, 0, coDong3, 0, n);
                    System.arraycopy(loai2, 0, loai3, 0, n);
                    System.arraycopy(cap2, 0, cap4, 0, n);
                    System.arraycopy(xu2, 0, xu3, 0, n);
                    System.arraycopy(lyDo2, 0, lyDo3, 0, n);
                    for (int j = 0; j < cnt; ++j) {
                        AnimalInfo khoa = new AnimalInfo();
                        // A leading 0 selects the mount layout; any other value selects the
                        // follower layout, which has no level byte and carries a type and a timer.
                        int firstByte = dataInputStream.readByte();
                        if (firstByte == 0) {
                            khoa.id = dataInputStream.readShort();
                            khoa.idImg = dataInputStream.readByte();
                            khoa.idPaint = dataInputStream.readByte();
                            khoa.level = dataInputStream.readByte();
                            khoa.name = dataInputStream.readUTF();
                            khoa.info = dataInputStream.readUTF();
                            khoa.typeAnimal = 0;
                            int con = dataInputStream.readByte();
                            // A nonzero flag byte marks the current one; only the first such mount
                            // is kept.
                            if (con != 0 && cuoi2 == null) {
                                cuoi2 = khoa;
                            }
                        } else {
                            khoa.id = dataInputStream.readShort();
                            khoa.idImg = dataInputStream.readByte();
                            khoa.idPaint = dataInputStream.readByte();
                            khoa.name = dataInputStream.readUTF();
                            khoa.typePet = dataInputStream.readByte();
                            khoa.info = dataInputStream.readUTF();
                            khoa.totalTimeCon = dataInputStream.readInt();
                            // The timer start is the local clock at parse time, not a value from
                            // the packet.
                            khoa.timeStart = System.currentTimeMillis();
                            khoa.typeAnimal = 1;
                            int con = dataInputStream.readByte();
                            if (con != 0 && diTheo2 == null) {
                                diTheo2 = khoa;
                            }
                        }
                        int k = n + j;
                        coDong3[k] = dataInputStream.readByte();
                        loai3[k] = dataInputStream.readInt();
                        cap4[k] = dataInputStream.readShort();
                        xu3[k] = dataInputStream.readInt();
                        lyDo3[k] = dataInputStream.readUTF();
                        dung2.addElement(khoa);
                        ds2.addElement(khoa);
                    }

                    // A nonzero flag byte means one more UTF string follows.
                    if (dataInputStream.readByte() != 0) {
                        diThu2 = dataInputStream.readUTF();
                    }

                    coDong2 = coDong3;
                    loai2 = loai3;
                    cap2 = cap4;
                    xu2 = xu3;
                    lyDo2 = lyDo3;
                }

                // Statics are assigned only after the whole packet is read, so a failure partway
                // keeps the previous arrays while the catch still clears co and the in-use state.
                soThu = diSlots;
                sucChua = diCapacity;
                toiDa = diCapacityMax;
                soVe = diVeSlots;
                idVe = diVeItemId;
                giaVe = diVePrice;
                xuConNgay = Math.max(0, diXuConNgay);
                coDong = coDong2;
                loai = loai2;
                cap = cap2;
                xu = xu2;
                lyDo = lyDo2;
                ds = ds2;
                nTui = n;
                QuanLyThu.coDung = coDung2;
                dung = dung2;
                cuoi = cuoi2;
                diTheo = diTheo2;
                thuCu = diThu2;
                co = true;
                // Resetting the throttle lets a release go out right after fresh status.
                luThaCuoi = 0L;
            } else {
                co = false;
                boKhoiDung();
            }
        } catch (Throwable e) {
            co = false;
            boKhoiDung();
        }
    }

    /**
     * Clears only the in-use state and nTui; ds and the flag arrays keep their last values.
     */
    static void boKhoiDung() {
        coDung = false;
        dung = new Vector();
        cuoi = null;
        diTheo = null;
        thuCu = null;
        nTui = 0;
    }

    /**
     * Matches by reference (==), not equals, and returns the first match or -1.
     */
    static int viTri(AnimalInfo animal) {
        for (int i = 0; i < ds.size(); ++i) {
            if (ds.elementAt(i) == animal) {
                return i;
            }
        }

        return -1;
    }

    public static boolean coThongTin(AnimalInfo animal) {
        return co && viTri(animal) >= 0;
    }

    /**
     * For example flags 3 mean locked and also not releasable.
     */
    public static boolean daKhoa(AnimalInfo animal) {
        int i = viTri(animal);
        return i >= 0 && (coDong[i] & CO_KHOA) != 0;
    }

    /**
     * An animal not found in ds is reported as not releasable.
     */
    public static boolean thaDuoc(AnimalInfo animal) {
        int i = viTri(animal);
        return i >= 0 && (coDong[i] & CO_KHONG_THA) == 0;
    }

    /**
     * For example a base reward of 500 with 200 left today gives 200.
     */
    public static int xuTha(AnimalInfo animal) {
        return Math.min(xuGoc(animal), xuConNgay);
    }

    public static int xuGoc(AnimalInfo animal) {
        int i = viTri(animal);
        return i >= 0 ? xu[i] : 0;
    }

    /**
     * True only when the animal would pay something and today's allowance is used up.
     */
    public static boolean hetTranNgay(AnimalInfo animal) {
        return xuGoc(animal) > 0 && xuConNgay <= 0;
    }

    public static String lyDo(AnimalInfo animal) {
        int i = viTri(animal);
        return i >= 0 ? lyDo[i] : "";
    }

    /**
     * Null or any nonzero typeAnimal counts as a follower.
     */
    public static int loai(AnimalInfo animal) {
        return animal == null || animal.typeAnimal != 0 ? LOAI_DI_THEO
                : LOAI_CUOI;
    }

    /**
     * Builds the list with the current animal of the kind first, then other in-use animals of that
     * kind, then Char.animal entries of that kind not already added (checked with contains, so by
     * equals).
     */
    public static Vector dsLoai(int kind) {
        Vector<AnimalInfo> vector = new Vector();
        AnimalInfo dangDung = QuanLyThu.coDung
                ? (kind == LOAI_CUOI ? cuoi : diTheo)
                : null;
        if (dangDung != null) {
            vector.addElement(dangDung);
        }

        if (QuanLyThu.coDung) {
            for (int i = 0; i < dung.size(); ++i) {
                AnimalInfo animal = (AnimalInfo) dung.elementAt(i);
                if (animal != dangDung && loai(animal) == kind) {
                    vector.addElement(animal);
                }
            }
        }

        for (int i = 0; i < Char.animal.size(); ++i) {
            AnimalInfo animal = (AnimalInfo) Char.animal.elementAt(i);
            if (loai(animal) == kind && !vector.contains(animal)) {
                vector.addElement(animal);
            }
        }

        return vector;
    }

    public static String tenLoai(int kind) {
        return kind == LOAI_CUOI ? "thú cưỡi" : "Pokémon đi theo";
    }

    public static boolean day() {
        return co && soThu >= sucChua;
    }

    public static String nhanO() {
        return "Ô thú " + soThu + "/" + sucChua;
    }

    public static final int LOAI_CUOI = 0;

    public static final int LOAI_DI_THEO = 1;

    public static Vector banTrung() {
        return banTrung(-1);
    }

    /**
     * A negative kind means all kinds; otherwise entries of other kinds are neither grouped nor
     * returned.
     */
    public static Vector banTrung(int kind) {
        Vector ketQua = new Vector();
        if (!co) {
            return ketQua;
        }
        // In-use entries sit at index nTui and beyond, so they never become candidates.
        int count = Math.min(nTui, ds.size());
        boolean[] xung = new boolean[count];
        for (int i = 0; i < count; ++i) {
            if (kind >= 0 && loai((AnimalInfo) ds.elementAt(i)) != kind) {
                xung[i] = true;
            }
        }

        // The outer index is the first member of a group not yet processed; the inner scan marks
        // the whole group as handled.
        for (int loaiI = 0; loaiI < count; ++loaiI) {
            if (!xung[loaiI]) {
                // Keep the highest level of each species; on equal level prefer one that cannot be released
                int best = loaiI;
                int peer = loaiI;
                while (peer < count) {
                    if (loai[peer] == loai[loaiI]
                            && (!xung[peer] || peer == loaiI)) {
                        xung[peer] = true;
                        boolean peerThaDuoc = (coDong[peer] & CO_KHONG_THA) == 0;
                        boolean bestThaDuoc = (coDong[best] & CO_KHONG_THA) == 0;
                        // For example key 7 at indices 0 (level 10), 2 (level 12) and 4 (level 12,
                        // not releasable) gives best 4, so 0 and 2 are returned if releasable.
                        if (cap[peer] > cap[best] || cap[peer] == cap[best]
                                && !peerThaDuoc && bestThaDuoc) {
                            best = peer;
                        }
                    }
                    ++peer;
                }
                // Every other member of the group that is not flagged CO_KHONG_THA is returned;
                // the kept one is never returned.
                for (peer = loaiI; peer < count; ++peer) {
                    if (loai[peer] != loai[loaiI] || peer == best || (coDong[peer] & CO_KHONG_THA) != 0) {
                        continue;
                    }
                    if (kind < 0 || loai((AnimalInfo) ds.elementAt(peer)) == kind) {
                        ketQua.addElement(ds.elementAt(peer));
                    }
                }
            }
        }
        // Rebuilds the result in ds order and drops any repeats.
        Vector ketQuaLoc = new Vector();
        for (int i = 0; i < count; ++i) {
            if (ketQua.contains(ds.elementAt(i))) {
                ketQuaLoc.addElement(ds.elementAt(i));
            }
        }
        return ketQuaLoc;
    }

    /**
     * For example rewards 300 and 400 with 500 left today give 500.
     */
    public static long tongXu(Vector list) {
        return Math.min(tongXuGoc(list), xuConNgay);
    }

    /**
     * Sums base rewards in a long; animals not found in ds add 0.
     */
    static long tongXuGoc(Vector list) {
        long total = 0L;
        for (int i = 0; i < list.size(); ++i) {
            total += xuGoc((AnimalInfo) list.elementAt(i));
        }

        return total;
    }

    public static final int LENH = -119;

    /**
     * Every request starts with opcode LENH and one sub-command byte; a write failure is swallowed
     * and the message is still returned.
     */
    static Message moi(int byte1) {
        Message message = new Message(LENH);
        try {
            message.writer().writeByte(byte1);
        } catch (Throwable e) {
        }

        return message;
    }

    /**
     * Send errors are swallowed, so callers cannot tell whether the request went out.
     */
    static void gui(Message message) {
        try {
            GameService.gI().session.sendMessage(message);
            message.cleanup();
        } catch (Throwable e) {
        }
    }

    public static void xinTrangThai() {
        gui(moi(0));
    }

    /**
     * Time of the last accepted release request, used to throttle tha.
     */
    static long luThaCuoi;

    /**
     * Refuses empty lists and calls within 3000 ms of the last accepted one; the timestamp is set
     * before writing, so a failed write still starts the window.
     */
    public static boolean tha(Vector cho) {
        long now = System.currentTimeMillis();
        if (cho.size() == 0 || now - luThaCuoi < 3000L) {
            return false;
        }
        luThaCuoi = now;
        Message message = moi(1);
        try {
            // The count is written as one byte, so at most 120 entries go out and the rest are
            // dropped; each entry is a kind byte and a short id.
            int count = Math.min(120, cho.size());
            message.writer().writeByte(count);
            for (int i = 0; i < count; ++i) {
                AnimalInfo animal = (AnimalInfo) cho.elementAt(i);
                message.writer().writeByte(animal.typeAnimal == 0
                        ? LOAI_CUOI
                        : LOAI_DI_THEO);
                message.writer().writeShort(animal.id);
            }

        } catch (Throwable e) {
            return false;
        }
        gui(message);
        return true;
    }

    /**
     * Sub-command 2 carries kind, id, and 1 to lock or 0 to unlock.
     */
    public static void doiKhoa(AnimalInfo animal, boolean khoa) {
        Message message = moi(2);
        try {
            message.writer().writeByte(animal.typeAnimal == 0
                    ? LOAI_CUOI
                    : LOAI_DI_THEO);
            message.writer().writeShort(animal.id);
            message.writer().writeByte(khoa ? 1 : 0);
        } catch (Throwable e) {
            return;
        }
        gui(message);
    }

    public static void dungVe() {
        gui(moi(3));
    }

    public static void muaVe() {
        gui(moi(4));
    }

    /**
     * Checks in order: capacity already at maximum, tickets on hand to use, no known price, then
     * offers to buy one ticket at giaVe.
     */
    public static void hoiThemO() {
        if (!co) {
            return;
        }
        if (sucChua >= toiDa) {
            DungDo.loi("Ô thú đã mở tối đa (" + toiDa + " ô).");
        } else if (soVe > 0) {
            HopXacNhan.hoi("Mở thêm ô thú", "Dùng 1 Vé mở ô thú (còn " + soVe
                    + " vé): ô thú " + sucChua + " -> " + (sucChua + 1) + " (tối đa "
                    + toiDa + ")?", "Dùng vé", new IAction() {

                @Override
                public void perform() {
                    dungVe();
                }
            }, null);
        } else if (giaVe < 0) {
            DungDo.bao("Vé mở ô thú có ở Cửa hàng lượng (mục Tiện ích). Mỗi vé thêm 1 ô, tối đa "
                    + toiDa + " ô.");
        } else {
            HopXacNhan.hoiGia("Mở thêm ô thú", "Mua 1 Vé mở ô thú ở Cửa hàng lượng. Vé vào "
                    + "hành trang (tab nguyên liệu), bấm Dùng hoặc nút Thêm ô"
                    + " để mở " + sucChua + " -> " + (sucChua + 1) + " ô.", "Mua vé", 1,
                    giaVe, new IAction() {

                @Override
                public void perform() {
                    muaVe();
                }
            });
        }
    }

    /**
     * A non-releasable animal gets an error showing its reason, or a default text when the reason
     * is empty.
     */
    public static void hoiTha(final AnimalInfo animal, String ten) {
        if (!thaDuoc(animal)) {
            DungDo.loi(ten + ": " + (lyDo(animal).length() > 0 ? lyDo(animal) : "không thả được") + ".");
            return;
        }
        final int xuThucNhan = xuTha(animal);
        // The text covers four cases: allowance used up, reward reduced by the cap, full reward,
        // or a zero base reward.
        String body = "Thả " + ten + " về tự nhiên? Thú sẽ mất hẳn, không lấy lại được."
                + (hetTranNgay(animal) ? " Đã đạt trần xu thả hôm nay: thả không nhận xu."
                : xuThucNhan > 0 ? " Nhận " + TienTe.so(xuThucNhan) + " xu"
                + (xuThucNhan < xuGoc(animal)
                ? " (chạm trần xu thả hôm nay)." : ".")
                : " Thú có hạn: không nhận xu.");
        HopXacNhan.hoiNguyHiem("Thả về tự nhiên", body, "Thả", new IAction() {

            @Override
            public void perform() {
                // Sends a one-element release, still subject to the 3000 ms throttle in tha.
                Vector vector = new Vector();
                vector.addElement(animal);
                tha(vector);
            }
        });
    }

    public static void hoiThaTrung() {
        hoiThaTrung(-1);
    }

    /**
     * The duplicate list is computed when the dialog opens, and that same vector is sent on
     * confirm.
     */
    public static void hoiThaTrung(int kind) {
        Vector trung = banTrung(kind);
        String ten = kind < 0 ? "thú" : tenLoai(kind);
        if (trung.size() == 0) {
            DungDo.bao("Không có " + ten + " trùng nào để thả (mỗi loài đã giữ con cấp cao"
                    + " nhất; con đang dùng / đã khoá được giữ).");
            return;
        }
        long tong = tongXu(trung);
        long tongGoc = tongXuGoc(trung);
        String dongXu;
        // The cap note appears when the capped total is below the base total, for example 500
        // against 700.
        if (tong > 0L) {
            dongXu = " Nhận tổng " + TienTe.so(tong) + " xu"
                    + (tong < tongGoc ? " (chạm trần xu thả hôm nay)." : ".");
        } else {
            dongXu = tongGoc > 0L ? " Đã đạt trần xu thả hôm nay: thả không nhận xu." : "";
        }
        // When one kind is chosen, the text names the other kind as spared.
        String extra = kind >= 0 ? " " + (kind == LOAI_CUOI ? "Pokémon đi theo"
                : "Thú cưỡi") + " không bị thả." : "";
        HopXacNhan.hoiNguyHiem(kind == LOAI_CUOI ? "Thả thú cưỡi trùng"
                : kind == LOAI_DI_THEO ? "Thả Pokémon đi theo trùng" : "Thả bản trùng",
                "Thả " + trung.size() + " " + ten + " trùng loài (mỗi loài giữ lại con"
                + " cấp cao nhất; con đang dùng và đã khoá không bị thả)."
                + extra + dongXu, "Thả " + trung.size() + " con", new IAction() {

                    @Override
                    public void perform() {
                        tha(trung);
                    }
                });
    }

    /**
     * Counts the animal if it is in Char.animal, or in the in-use list while that section is
     * present.
     */
    public static boolean conTrongDs(AnimalInfo animal) {
        return animal != null
                && (Char.animal.contains(animal) || QuanLyThu.coDung && dung
                .contains(animal));
    }

    public static boolean dangDung(AnimalInfo animal) {
        return animal != null && QuanLyThu.coDung && dung.contains(animal);
    }
}
