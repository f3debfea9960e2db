package stub;

import game.model.skill.SkillManager;
import game.pokemon.BangChieu;
import game.pokemon.HePoke;
import game.pokemon.NgamTay;
import game.pokemon.PokeChieu;

import java.io.DataInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import stub.MayChuGia.BanDo;
import stub.MayChuGia.Goi;
import stub.MayChuGia.NhanVat;
import stub.MayChuGia.Quai;

/**
 * The fight on the stand-in. A player's attack (9, 106, 6, -113/0) takes HP off its targets by the
 * attacker's level, skill and buff and the target's level and type; a monster hits back (8) while
 * its attacker stays near; a dead monster gives EXP (levels at tongExp), drops a potion (61),
 * leaves the map and comes back after HOI_SINH_MS. Also potions (22), pick-ups (18, 19, -41, -65),
 * the revive box (-101) and going home (31), buffs (51), skill pages (-103/1), the manual-aim flag
 * (-113/1) and auto-play (-100). State sits on the map's monsters and the characters; one lock.
 */
final class ChienDau {

    static final int HOI_SINH_MS = 8000, ROI_MS = 1200, DANH_LAI_MS = 1500;
    /** monsters hit back within this many pixels */
    static final int TAM_QUAI = 96;
    /** a monster roams this far around its spot (7's range) where the stand-in does not follow it */
    static final int LANG = 48;
    static final int GIA_HOI_SINH = 50;
    /** the map where auto-play is refused */
    static final short CAM_TU_DONG = TheGioi.PALLET;

    final MayChuGia may;
    final Timer hen = new Timer("chien-dau", true);
    /** Quai -> the task of its hitting back */
    private final Hashtable danhLai = new Hashtable();
    /** Quai -> (Integer char ID -> Integer damage) */
    private final Hashtable dongGop = new Hashtable();
    /** items on the ground, all maps */
    private final Vector doRoi = new Vector();
    /** the last item dropped; items are numbered apart from the monsters and characters, since the client's skills look actors up by ID alone */
    private short doCuoi = 1000;
    /** NhanVat -> {end of its buff (ms), its percent} */
    private final Hashtable buff = new Hashtable();
    /** NhanVat -> {day, ms of auto-play used that day, start of the running stretch or 0} */
    private final Hashtable tuDong = new Hashtable();
    /** seconds of auto-play a character has a day */
    static final int TU_DONG_NGAY = 3600;

    static final class DoRoi {
        short map, id, mau, x, y;
        byte loai;
    }

    ChienDau(MayChuGia may) {
        this.may = may;
    }

    /** false for a request that is not about the fight */
    boolean xuLy(KetNoi k, byte lenh, DataInputStream d) throws IOException {
        if (k.nv == null) {
            return false;
        }
        switch (lenh) {
            case 9: {
                short id = d.readShort();
                danh(k, d.readByte(), new short[] {id});
                return true;
            }
            case 106: {
                byte skill = d.readByte();
                short[] ds = new short[d.readByte()];
                for (int i = 0; i < ds.length; i++) {
                    ds[i] = d.readShort();
                }
                danh(k, skill, ds);
                return true;
            }
            case 6: {
                short id = d.readShort();
                danhNguoi(k, id, d.readByte());
                return true;
            }
            case 51:
                if (d.readByte() == 1) {
                    datBuff(k, d.readShort());
                } else {
                    buff.remove(k.nv);
                }
                return true;
            case -113:
                if (d.readByte() == 0) {
                    ban(k, d.readByte(), d.readShort(), d.readShort(), d.readShort(), d.readShort());
                } else {
                    d.readByte(); // manual aim on or off: the shots come as -113/0 either way
                }
                return true;
            case 18:
                nhat(k, (byte) 3, d.readShort());
                return true;
            case 19:
                nhat(k, (byte) 4, d.readShort());
                return true;
            case -41: {
                byte loai = d.readByte();
                nhat(k, loai, d.readShort());
                return true;
            }
            case -65:
                nhat(k, (byte) 14, d.readShort());
                return true;
            case 22:
                uong(k, d.readByte());
                return true;
            case -101:
                if (d.readByte() == 0) {
                    hopHoiSinh(k);
                } else {
                    hoiSinh(k, d.readByte());
                }
                return true;
            case 31:
                hoiSinh(k, (byte) 1);
                return true;
            case -103:
                if (d.readByte() == 1) {
                    synchronized (may) {
                        k.nv.trangDang = d.readByte();
                        for (int i = 0; i < 3; i++) {
                            k.nv.trang[i] = d.readLong();
                        }
                    }
                }
                return true;
            case -100:
                tuDong(k, d);
                return true;
        }
        return false;
    }

    /** What a character on entering a map gets besides the map: items on the ground, skill pages, aim. */
    void vaoBanDo(KetNoi k) throws IOException {
        NhanVat nv = k.nv;
        synchronized (may) {
            for (int i = 0; i < doRoi.size(); i++) {
                DoRoi r = (DoRoi) doRoi.elementAt(i);
                if (r.map == nv.map) {
                    k.gui(troiDat(r));
                }
            }
        }
        Goi g = new Goi(-103);
        g.writeByte(1);
        g.writeByte(2); // pages
        g.writeByte(nv.trangDang);
        for (int i = 0; i < 3; i++) {
            g.writeLong(nv.trang[i]);
        }
        k.gui(g);
        // the fight is played by the server: manual aim is offered, outside player fights
        g = new Goi(-113);
        g.writeByte(1);
        g.writeByte(0);
        g.writeUTF("");
        k.gui(g);
    }

    // ---------------------------------------------------------------- attacks

    /** Skill level the character has learnt; the basic attack is always level 1 or more. */
    static int capChieu(NhanVat nv, int skill) {
        int lv = skill >= 0 && skill < nv.chieu.length ? nv.chieu[skill] : 0;
        return skill == 0 ? Math.max(1, lv) : lv;
    }

    /**
     * One hit of a player's skill on a target of level capDich (dex 0: no type): {damage, effect
     * (0 hit, 1 miss, 2 critical), -95 flag (1 critical, 2 dodged, 4 super effective, 8 weak, 16
     * no effect), element of the skill}. Power 10 + 5 per level, times the skill's damage percent
     * and the buff, less 2 per target level; 90..110 %; type factor; 1 in 20 misses, 1 in 10 is
     * critical (x1.5).
     */
    int[] satThuong(NhanVat nv, int skill, int capDich, int dexDich) {
        int he = PokeChieu.he(nv.khoiDau, skill);
        if (may.ngauNhien.nextInt(20) == 0) {
            return new int[] {0, 1, 2, he};
        }
        int phan = SkillManager.getSkillDamPercent(skill, capChieu(nv, skill), nv.khoiDau);
        long[] b = (long[]) buff.get(nv);
        if (b != null && System.currentTimeMillis() < b[0]) {
            phan += (int) b[1];
        }
        int sat = Math.max(1, (10 + 5 * nv.cap) * phan / 100 - 2 * capDich);
        sat = sat * (90 + may.ngauNhien.nextInt(21)) / 100;
        int heSo = HePoke.heSoVaoDex(he, dexDich);
        sat = Math.max(1, sat * heSo / 100);
        int co = heSo > 100 ? 4 : heSo <= 30 ? 16 : heSo < 100 ? 8 : 0;
        if (may.ngauNhien.nextInt(10) == 0) {
            return new int[] {sat * 3 / 2, 2, co | 1, he};
        }
        return new int[] {sat, 0, co, he};
    }

    /** PP the skill takes, false (nothing done) when the character has too little or has not learnt it. */
    private static boolean tonPp(NhanVat nv, int skill) {
        int lv = capChieu(nv, skill);
        int pp = SkillManager.ppAnToan(skill, lv, nv.khoiDau);
        if (nv.hp <= 0 || lv <= 0 || pp > nv.mp) {
            return false;
        }
        nv.mp -= pp;
        return true;
    }

    private Quai quai(BanDo b, short id) {
        for (int i = 0; i < b.quai.size(); i++) {
            Quai q = (Quai) b.quai.elementAt(i);
            if (q.id == id && q.hp > 0) {
                return q;
            }
        }
        return null;
    }

    /** Attack of k's character with skill on the monsters ids. */
    void danh(KetNoi k, byte skill, short[] ids) throws IOException {
        NhanVat nv = k.nv;
        BanDo b = k.banDo();
        Vector trung = new Vector();
        synchronized (may) {
            if (!tonPp(nv, skill)) {
                return;
            }
            for (int i = 0; i < ids.length; i++) {
                Quai q = quai(b, ids[i]);
                if (q != null) {
                    trung.addElement(q);
                }
            }
        }
        trungQuai(k, skill, trung);
    }

    /** The hits of one attack on these monsters: 6 and -95 to the map, then deaths, EXP and drops. */
    private void trungQuai(KetNoi k, byte skill, Vector trung) throws IOException {
        NhanVat nv = k.nv;
        BanDo b = k.banDo();
        Goi kq = new Goi(6);
        Vector hieuUng = new Vector(), chet = new Vector();
        synchronized (may) {
            kq.writeShort(nv.iddb);
            kq.writeByte(skill);
            kq.writeByte(capChieu(nv, skill));
            kq.writeByte(trung.size());
            for (int i = 0; i < trung.size(); i++) {
                Quai q = (Quai) trung.elementAt(i);
                int[] s = satThuong(nv, skill, q.cap, q.dex);
                q.hp = Math.max(0, q.hp - s[0]);
                kq.writeByte(1);
                kq.writeShort(q.id);
                kq.writeInt(s[0]);
                kq.writeByte(s[1]);
                kq.writeInt(q.hp);
                hieuUng.addElement(don(nv.iddb, skill, q.id, 1, s));
                Hashtable gop = (Hashtable) dongGop.get(q);
                if (gop == null) {
                    dongGop.put(q, gop = new Hashtable());
                }
                Integer cu = (Integer) gop.get(Integer.valueOf(nv.iddb));
                gop.put(Integer.valueOf(nv.iddb), Integer.valueOf((cu == null ? 0 : cu.intValue()) + s[0]));
                if (q.hp <= 0) {
                    chet.addElement(q);
                } else {
                    danhLai(k, q);
                }
            }
        }
        guiBanDo(b.id, kq);
        for (int i = 0; i < hieuUng.size(); i++) {
            guiBanDo(b.id, (Goi) hieuUng.elementAt(i));
        }
        for (int i = 0; i < chet.size(); i++) {
            quaiChet(k, b, (Quai) chet.elementAt(i));
        }
        k.gui(k.trangThai());
    }

    /** -95: a hit and its flags, for the effects */
    private static Goi don(int nguoi, int skill, int dich, int loai, int[] s) throws IOException {
        Goi g = new Goi(-95);
        g.writeShort(nguoi);
        g.writeByte(skill);
        g.writeShort(dich);
        g.writeByte(loai);
        g.writeInt(s[0]);
        g.writeByte(s[2]);
        g.writeByte(s[3]);
        g.writeByte(0);
        return g;
    }

    /** A player hitting another player: the same damage rule, by the target's level. */
    void danhNguoi(KetNoi k, short id, byte skill) throws IOException {
        Vector ds = may.cungBanDo(k.nv.map, k);
        for (int i = 0; i < ds.size(); i++) {
            KetNoi dich = (KetNoi) ds.elementAt(i);
            NhanVat n = dich.nv;
            if ((short) n.iddb != id) {
                continue;
            }
            Goi kq = new Goi(6);
            int[] s;
            synchronized (may) {
                if (n.hp <= 0 || !tonPp(k.nv, skill)) {
                    return;
                }
                s = satThuong(k.nv, skill, n.cap, MayChuGia.DEX_KHOI_DAU[n.khoiDau]);
                n.hp = Math.max(0, n.hp - s[0]);
                kq.writeShort(k.nv.iddb);
                kq.writeByte(skill);
                kq.writeByte(capChieu(k.nv, skill));
                kq.writeByte(1);
                kq.writeByte(0);
                kq.writeShort(n.iddb);
                kq.writeInt(s[0]);
                kq.writeByte(s[1]);
                kq.writeInt(n.hp);
            }
            guiBanDo(n.map, kq);
            guiBanDo(n.map, don(k.nv.iddb, skill, n.iddb, 0, s));
            dich.gui(dich.trangThai());
            k.gui(k.trangThai());
        }
    }

    /**
     * -113/0, an aimed shot from (x, y) toward (hx, hy)/1000: the monsters in the skill's shape
     * (NgamTay.thongSo: kind 0 the first on the line, 1 and 3 all on the line or near its end,
     * 2 all in the cone), widened by LANG, are hit; the other players see the shot.
     */
    void ban(KetNoi k, byte skill, short x, short y, short hx, short hy) throws IOException {
        NhanVat nv = k.nv;
        BanDo b = k.banDo();
        int[] so = NgamTay.thongSo(nv.khoiDau, skill);
        Vector trung = new Vector();
        synchronized (may) {
            if (!tonPp(nv, skill)) {
                return;
            }
            Quai dau = null;
            int xaDau = Integer.MAX_VALUE;
            for (int i = 0; i < b.quai.size(); i++) {
                Quai q = (Quai) b.quai.elementAt(i);
                int dx = q.x - x, dy = q.y - y;
                // along the shot and across it, in pixels
                int doc = (dx * hx + dy * hy) / 1000, ngang = Math.abs(dx * hy - dy * hx) / 1000;
                boolean trong;
                if (so[0] == 2) {
                    trong = doc > -LANG && doc <= so[1] + LANG && ngang <= Math.max(0, doc) * Math.tan(Math.toRadians(so[4] / 2.0)) + LANG;
                } else if (so[0] == 3) {
                    trong = doc >= -so[2] - LANG && doc <= so[1] + so[2] + LANG && ngang <= so[2] + LANG;
                } else {
                    trong = doc >= -LANG && doc <= so[1] + LANG && ngang <= so[2] / 2 + 12 + LANG;
                }
                if (!trong || q.hp <= 0) {
                    continue;
                }
                if (so[0] != 0) {
                    trung.addElement(q);
                } else if (doc < xaDau) {
                    dau = q;
                    xaDau = doc;
                }
            }
            if (dau != null) {
                trung.addElement(dau);
            }
        }
        Goi g = new Goi(-113);
        g.writeByte(0);
        g.writeShort(nv.iddb);
        g.writeByte(skill);
        g.writeShort(x);
        g.writeShort(y);
        g.writeShort(hx);
        g.writeShort(hy);
        g.writeShort(so[1]);
        g.writeByte(so[0]);
        g.writeShort(so[2]);
        g.writeShort(so[3]);
        g.writeByte(so[4] / 3);
        Vector ds = may.cungBanDo(nv.map, k);
        for (int i = 0; i < ds.size(); i++) {
            ((KetNoi) ds.elementAt(i)).gui(g);
        }
        trungQuai(k, skill, trung);
    }

    /** 51: a buff skill on oneself adds its percent to the damage for 20 s */
    private void datBuff(KetNoi k, short skill) {
        NhanVat nv = k.nv;
        synchronized (may) {
            if (BangChieu.laBuff(nv.khoiDau, skill) && tonPp(nv, skill)) {
                buff.put(nv, new long[] {System.currentTimeMillis() + 20000,
                        SkillManager.getSkillDamPercent(skill, capChieu(nv, skill), nv.khoiDau)});
            }
        }
    }

    // ---------------------------------------------------------------- monsters

    /** The monster hits back at k's character every DANH_LAI_MS while both live and stay near. */
    private void danhLai(final KetNoi k, final Quai q) {
        if (danhLai.get(q) != null) {
            return;
        }
        TimerTask t = new TimerTask() {
            public void run() {
                try {
                    quaiDanh(k, q, this);
                } catch (IOException e) {
                    cancel();
                }
            }
        };
        danhLai.put(q, t);
        hen.schedule(t, DANH_LAI_MS, DANH_LAI_MS);
    }

    /** Damage of a monster: 4 + 3 per level, 80..120 %. */
    int satQuai(Quai q) {
        return (4 + 3 * q.cap) * (80 + may.ngauNhien.nextInt(41)) / 100;
    }

    private void quaiDanh(KetNoi k, Quai q, TimerTask t) throws IOException {
        NhanVat nv = k.nv;
        Goi g = new Goi(8);
        synchronized (may) {
            if (q.hp <= 0 || nv == null || nv.hp <= 0 || !may.ketNoi.contains(k) || k.banDo().quai.indexOf(q) < 0
                    || Math.abs(nv.x - q.x) > TAM_QUAI || Math.abs(nv.y - q.y) > TAM_QUAI) {
                t.cancel();
                danhLai.remove(q);
                return;
            }
            int sat = satQuai(q);
            nv.hp = Math.max(0, nv.hp - sat);
            g.writeShort(q.id);
            g.writeByte(0);
            g.writeByte(1);
            g.writeShort(nv.iddb);
            g.writeInt(sat);
            g.writeInt(nv.hp);
        }
        guiBanDo(nv.map, g);
        k.gui(k.trangThai());
    }

    /**
     * Gives the killer the EXP, drops a potion, shows who did what (-99), takes the
     * monster off the map a moment later and brings it back full after HOI_SINH_MS.
     */
    private void quaiChet(KetNoi k, final BanDo b, final Quai q) throws IOException {
        NhanVat nv = k.nv;
        Hashtable gop;
        DoRoi r;
        synchronized (may) {
            TimerTask t = (TimerTask) danhLai.remove(q);
            if (t != null) {
                t.cancel();
            }
            gop = (Hashtable) dongGop.remove(q);
            themExp(nv, expQuai(q));
            r = new DoRoi();
            r.map = b.id;
            r.id = ++doCuoi;
            r.loai = 4;
            r.mau = (short) (may.ngauNhien.nextBoolean() ? 1 : 4); // small HP or PP potion
            r.x = q.x;
            r.y = q.y;
            doRoi.addElement(r);
        }
        if (gop != null) {
            int tong = 0;
            for (Enumeration e = gop.elements(); e.hasMoreElements();) {
                tong += ((Integer) e.nextElement()).intValue();
            }
            Goi g = new Goi(-99);
            g.writeByte(Math.min(5, gop.size()));
            int n = 0;
            for (Enumeration e = gop.keys(); e.hasMoreElements() && n < 5; n++) {
                Integer id = (Integer) e.nextElement();
                g.writeShort(id.intValue());
                g.writeShort(((Integer) gop.get(id)).intValue() * 1000 / Math.max(1, tong));
            }
            Integer cua = (Integer) gop.get(Integer.valueOf(nv.iddb));
            g.writeShort(cua == null ? 0 : cua.intValue() * 1000 / Math.max(1, tong));
            k.gui(g);
        }
        guiBanDo(b.id, troiDat(r));
        k.gui(k.trangThai());
        k.gui(k.nhanVatChinh()); // the level's progress
        hen.schedule(new TimerTask() {
            public void run() {
                try {
                    Goi g = new Goi(2);
                    g.writeByte(1);
                    g.writeShort(q.id);
                    guiBanDo(b.id, g);
                } catch (IOException e) {
                }
            }
        }, ROI_MS);
        hen.schedule(new TimerTask() {
            public void run() {
                try {
                    synchronized (may) {
                        q.hp = q.maxhp;
                    }
                    guiBanDo(b.id, KetNoi.quai(q));
                } catch (IOException e) {
                }
            }
        }, HOI_SINH_MS);
    }

    /** EXP for a monster: 8 per level + 4 */
    static int expQuai(Quai q) {
        return 8 * q.cap + 4;
    }

    /** Total EXP at which level cap starts: 50 * cap * (cap - 1), so 100 to level 2, 300 to 3. */
    static long tongExp(int cap) {
        return 50L * cap * (cap - 1);
    }

    /** Adds EXP; each level reached adds 20 HP and 10 PP and fills both. */
    static void themExp(NhanVat nv, int exp) {
        nv.exp += exp;
        while (nv.exp >= tongExp(nv.cap + 1)) {
            nv.cap++;
            nv.maxhp += 20;
            nv.maxmp += 10;
            nv.hp = nv.maxhp;
            nv.mp = nv.maxmp;
        }
    }

    /** Progress in the level, parts per thousand (88's lvpercent). */
    static int phanNghin(NhanVat nv) {
        long dau = tongExp(nv.cap), het = tongExp(nv.cap + 1);
        return (int) ((nv.exp - dau) * 1000 / (het - dau));
    }

    // ---------------------------------------------------------------- ground, potions

    /** 61: an item on the ground */
    private static Goi troiDat(DoRoi r) throws IOException {
        Goi g = new Goi(61);
        g.writeByte(r.loai);
        g.writeShort(r.id);
        g.writeShort(r.mau);
        g.writeByte(0);
        g.writeShort(r.x);
        g.writeShort(r.y);
        return g;
    }

    /** Picks up an item of this category: a potion goes to the bag's potions; gone for everyone. */
    void nhat(KetNoi k, byte loai, short id) throws IOException {
        NhanVat nv = k.nv;
        DoRoi r = null;
        synchronized (may) {
            for (int i = 0; i < doRoi.size() && r == null; i++) {
                DoRoi o = (DoRoi) doRoi.elementAt(i);
                if (o.id == id && o.loai == loai && o.map == nv.map) {
                    r = o;
                }
            }
            if (r == null) {
                return;
            }
            doRoi.removeElement(r);
            nv.binh[r.mau]++;
        }
        Goi g = new Goi(2);
        g.writeByte(loai);
        g.writeShort(id);
        guiBanDo(nv.map, g);
        k.gui(k.trangThai());
    }

    /** HP or PP each potion id gives back: 1..3 HP, 4..6 PP */
    static final int[] HOI = {0, 50, 100, 200, 30, 60, 120};

    /** 22: drinks one potion of this slot; answers the new HP or PP (22) and the counts (-105). */
    void uong(KetNoi k, int loai) throws IOException {
        NhanVat nv = k.nv;
        Goi g = new Goi(22);
        synchronized (may) {
            if (loai < 1 || loai >= HOI.length || nv.binh[loai] <= 0 || nv.hp <= 0) {
                return;
            }
            nv.binh[loai]--;
            int moi;
            if (loai <= 3) {
                moi = nv.hp = Math.min(nv.maxhp, nv.hp + HOI[loai]);
            } else {
                moi = nv.mp = Math.min(nv.maxmp, nv.mp + HOI[loai]);
            }
            g.writeShort(nv.iddb);
            g.writeByte(loai <= 3 ? 1 : 2);
            g.writeShort(loai);
            g.writeInt(moi);
        }
        k.gui(g);
        k.gui(k.trangThai());
    }

    // ---------------------------------------------------------------- revive

    /** -101/0: the ways back for a fallen character: here for GIA_HOI_SINH xu after 3 s, or home. */
    void hopHoiSinh(KetNoi k) throws IOException {
        NhanVat nv = k.nv;
        if (nv.hp > 0) {
            return;
        }
        Goi g = new Goi(-101);
        g.writeByte(0);
        g.writeUTF("Pokémon đã gục");
        g.writeUTF("Chọn cách hồi sinh. Không chọn thì sau 10 giây sẽ về điểm hồi phục.");
        g.writeByte(2);
        g.writeByte(0);
        g.writeUTF("Hồi sinh tại chỗ");
        g.writeUTF("Tốn " + GIA_HOI_SINH + " xu, hồi nửa HP");
        boolean du = nv.xu >= GIA_HOI_SINH;
        g.writeByte(du ? 1 : 0);
        g.writeUTF(du ? "" : "Cần " + GIA_HOI_SINH + " xu");
        g.writeShort(3);
        g.writeByte(1);
        g.writeUTF("Về điểm hồi phục");
        g.writeUTF("Hồi đầy HP và PP ở đầu bản đồ");
        g.writeByte(1);
        g.writeUTF("");
        g.writeShort(0);
        g.writeShort(0);
        k.gui(g);
    }

    /** -101/1 choice 0 (here, paid) or 1 and 31 (home: the map again, at its entry, full). */
    void hoiSinh(KetNoi k, byte ma) throws IOException {
        NhanVat nv = k.nv;
        synchronized (may) {
            if (nv.hp > 0 || ma == 0 && nv.xu < GIA_HOI_SINH) {
                return;
            }
            if (ma == 0) {
                nv.xu -= GIA_HOI_SINH;
                nv.hp = nv.maxhp / 2;
            } else {
                BanDo b = k.banDo();
                nv.x = b.xVao;
                nv.y = b.yVao;
                nv.hp = nv.maxhp;
                nv.mp = nv.maxmp;
            }
        }
        Goi g = new Goi(-101);
        g.writeByte(1);
        k.gui(g);
        if (ma == 0) {
            k.gui(k.trangThai());
        } else {
            k.vaoBanDo();
        }
    }

    // ---------------------------------------------------------------- auto-play

    /** -100: 0 status, 1 start (refused on CAM_TU_DONG or with no time left today), 2 stop; 3 heartbeat and 4 plan need no answer. */
    private void tuDong(KetNoi k, DataInputStream d) throws IOException {
        NhanVat nv = k.nv;
        byte lenh = d.readByte();
        long luc = System.currentTimeMillis(), ngay = LocalDate.now().toEpochDay();
        long[] t = (long[]) tuDong.get(nv);
        if (t == null || t[0] != ngay) {
            t = new long[] {ngay, 0, t != null && t[2] != 0 ? luc : 0}; // a new day, counted from now
            tuDong.put(nv, t);
        }
        String chu = "";
        if (lenh == 1) {
            if (nv.map == CAM_TU_DONG) {
                chu = "Bản đồ này không cho phép tự động đánh.";
            } else if (t[1] >= TU_DONG_NGAY * 1000L) {
                chu = "Hôm nay đã hết giờ tự động đánh.";
            } else if (t[2] == 0) {
                t[2] = luc;
            }
        } else if (lenh == 2) {
            if (t[2] != 0) {
                t[1] += luc - t[2];
                t[2] = 0;
            }
        } else if (lenh != 0) {
            return;
        }
        long dung = t[1] + (t[2] != 0 ? luc - t[2] : 0);
        Goi g = new Goi(-100);
        g.writeByte(0);
        g.writeByte(t[2] != 0 ? 1 : 0);
        g.writeInt((int) Math.max(0, TU_DONG_NGAY - dung / 1000)); // seconds left today
        g.writeInt(TU_DONG_NGAY);
        g.writeShort(15 * 16); // radius
        g.writeByte(1 | 2); // allowed, potions allowed
        g.writeUTF(chu);
        k.gui(g);
    }

    private void guiBanDo(short map, Goi g) {
        Vector ds = may.cungBanDo(map, null);
        for (int i = 0; i < ds.size(); i++) {
            ((KetNoi) ds.elementAt(i)).gui(g);
        }
    }
}
