package game.pokemon;

import game.model.Actor;
import game.model.AttackResult;
import game.model.Char;
import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.model.skill.SkillManager;
import game.render.Canvas;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bảng hiệu ứng và hoạt ảnh kỹ năng Pokémon (client).
 */
public final class PokeHieuUng {

    private PokeHieuUng() {
    }

    private static Hashtable bang;
    private static final Hashtable cacheChieu = new Hashtable();
    private static final Object KHONG_CO = new Object();

    /**
     * Packs class and move into one key as lop*100+chieu, so chieu must stay in 0..99 or keys of
     * different classes collide; class 3, move 5 gives 305.
     */
    private static Integer khoa(int lop, int chieu) {
        return new Integer(lop * 100 + chieu);
    }

    /**
     * Loads the table once. bang is set before reading, so a missing or unreadable file leaves an
     * empty table and is never read again.
     */
    private static void napBang() {
        if (bang == null) {
            bang = new Hashtable();
            HieuUngBang[] dsl =
                    HieuUngBang.doc(PokeBody.docTaiNguyen("/pk/hu.bin"));
            if (dsl != null) {
                for (int i = 0; i < dsl.length; i++) {
                    bang.put(khoa(dsl[i].lop, dsl[i].chieu), dsl[i]);
                }
            }
        }
    }

    /**
     * Tra hiệu ứng; null = không có spritesheet.
     */
    public static HieuUngBang lay(int lop, int chieu) {
        napBang();
        HieuUngBang h = (HieuUngBang) bang.get(khoa(lop, chieu));
        // An entry whose spritesheet image does not load counts as absent, so callers never get an
        // effect they cannot draw.
        if (h != null && anh(h) != null) {
            return h;
        }
        return null;
    }

    /**
     * Tra hiệu ứng theo TÊN file (không cần biết lớp).
     */
    public static HieuUngBang layTheoTen(String ten) {
        napBang();
        if (ten == null || ten.length() == 0) {
            return null;
        }
        // Linear scan over every entry; with duplicate names, whichever entry the enumeration
        // reaches first is returned.
        Enumeration en = bang.elements();
        while (en.hasMoreElements()) {
            HieuUngBang h = (HieuUngBang) en.nextElement();
            if (ten.equals(h.ten) && anh(h) != null) {
                return h;
            }
        }
        return null;
    }

    static Image anh(HieuUngBang h) {
        return PokeBody.napAnhChung("/pk/" + h.ten + ".png");
    }

    /** Vẽ một khung spritesheet. */
    public static void ve(Graphics g, HieuUngBang h, int khung,
                          int cx, int cy, int huong) {
        Image img = anh(h);
        if (img == null) {
            return;
        }
        int[] o = h.nguon(khung, huong);
        // Skips the frame when the source rectangle would run past the image edge, since
        // drawRegion rejects regions outside the image.
        if (o[0] + h.rong > img.getWidth()
                || o[1] + h.cao > img.getHeight()) {
            return;
        }
        g.drawRegion(img, o[0], o[1], h.rong, h.cao, 0,
                cx + h.dx, cy + h.dy, Graphics.TOP | Graphics.LEFT);
    }

    // ═══ KỸ NĂNG (client) ══════════════════════════════════════

    /** SkillAnimate Pokemon theo lớp và chiêu (có cache); null nếu không có hiệu ứng. */
    public static SkillAnimate layChieu(Char ch, int chieu) {
        try {
            if (ch == null || ch.pokeDex <= 0) {
                return null;
            }
            Integer k = khoa(ch.clazz, chieu);
            // The cache holds KHONG_CO for pairs known to have no effect, so a miss is looked up
            // only once; null from get means not yet looked up.
            Object c = cacheChieu.get(k);
            if (c == KHONG_CO) {
                return null;
            }
            if (c != null) {
                return (SkillAnimate) c;
            }
            HieuUngBang h = lay(ch.clazz, chieu);
            SkillAnimate sa = (h == null)
                    ? null : new SkillPokemon(h);
            // The cache is keyed by class and move only and never cleared, so a spritesheet that
            // becomes loadable later is not picked up for a pair already cached as KHONG_CO.
            cacheChieu.put(k, sa != null ? (Object) sa : KHONG_CO);
            return sa;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Phát hiệu ứng buff cho nhân vật Pokémon, tra theo bảng EFF_BUFF_SKILL. */
    public static void khiNhanBuff(Actor ai, int ps) {
        try {
            if (!(ai instanceof Char)) {
                return;
            }
            Char ch = (Char) ai;
            if (ch.pokeDex <= 0) {
                return;
            }
            byte[][] bs = SkillManager.EFF_BUFF_SKILL;
            int laLop = -1;
            int chieu = -1;
            // The pass with lop = -1 tries the character's own class first; the rest scan every
            // class in order, and the loop stops at the first class that holds ps.
            for (int lop = -1; lop < bs.length && laLop < 0; lop++) {
                int lo = (lop < 0) ? ch.clazz : lop;
                if (lo < 0 || lo >= bs.length) {
                    continue;
                }
                for (int i = 0; i < bs[lo].length; i++) {
                    if (bs[lo][i] == ps) {
                        laLop = lo;
                        // Buff effects sit at move indexes from 4 up, so the match at column i is
                        // looked up as move i+4.
                        chieu = i + 4; // chiêu hiệu ứng = i+4
                        break;
                    }
                }
            }
            if (laLop < 0) {
                return;
            }
            HieuUngBang h = lay(laLop, chieu);
            if (h != null) {
                EffectManager.addHiEffect(
                        new HieuUngPoke(h, ch, null, ch.dir));
            }
        } catch (Throwable t) {
        }
    }

    /** Thời gian BAY (tick) từ ny→muc — GẦN=nhanh ... XA=chậm. */
    static int thoiGianBay(Actor ny, Actor muc) {
        int dx = muc.x - ny.x;
        int dy = muc.y - ny.y;
        // Squared distance overflows int once dx or dy passes about 46000 px.
        int xa = canBac2((dx * dx) + (dy * dy)); // khoảng cách (px)
        // Clamped to 2..10 ticks: 30 px gives 2, 100 px gives 5, 400 px gives 10.
        int t = xa / 20; // ~1 tick / 20px
        if (t < 2) {
            t = 2;
        }
        if (t > 10) {
            t = 10;
        }
        return t;
    }

    /** Căn bậc 2 nguyên (Newton). */
    static int canBac2(int n) {
        if (n <= 0) {
            return 0;
        }
        // Newton iteration from n downward; it stops when the next guess no longer shrinks and
        // returns the floor of the root, e.g. 10 gives 3.
        int x0 = n;
        int x = (x0 + 1) / 2;
        while (x < x0) {
            x0 = x;
            x = (x0 + n / x0) / 2;
        }
        return x0;
    }

    static final class SkillPokemon extends SkillAnimate {
        private final HieuUngBang h;
        private final Vector monsters = new Vector();

        SkillPokemon(HieuUngBang h) {
            // Passes -1 to the base constructor; drawing and timing come from the table entry h.
            super(-1);
            this.h = h;
        }

        @Override
        public void setMonster(Vector v) {
            // Keeps a copy of the targets, so later changes to the caller's Vector do not affect
            // this skill.
            monsters.removeAllElements();
            if (v != null) {
                for (int i = 0; i < v.size(); i++) {
                    monsters.addElement(v.elementAt(i));
                }
            }
        }

        @Override
        public void setActorter(Vector v) {
            setMonster(v);
        }

        /** Tick TRÚNG của chiêu: kiểu B đợi hết thời gian bay; kiểu khác = 2. */
        private int tickTrung(Char ch) {
            // A flying ('B') move lands when the projectile arrives, so the hit tick matches the
            // flight time HieuUngPoke computes from the same two actors.
            if (h.kieuVe == 'B' && ch.attackTarget != null) {
                return thoiGianBay(ch, ch.attackTarget);
            }
            return 2;
        }

        @Override
        public void updateSkill(Char ch) {
            if (ch == null) {
                return;
            }
            // Frame 4 trước tick trúng; frame 5 từ tick trúng trở đi.
            super.updateSkill(ch);
            // A zero state means the base update ended or never started the attack, so no frame or
            // tick work is done.
            if (ch.state == 0) {
                return;
            }
            LiveActor dich = ch.attackTarget;
            // Taken at tick 0 and kept in p2, as HieuUngPoke fixes its flight time then, so a
            // moving target cannot shift the hit tick past the counter.
            if (ch.p1 == 0) {
                ch.p2 = (short) tickTrung(ch);
            }
            int tHit = ch.p2;
            ch.frame = (byte) ((ch.p1 < tHit) ? 4 : 5);
            ch.weapon_frame = 4;
            // Phát FX ở tick 0 khi có mục tiêu.
            if (ch.p1 == 0 && dich != null) {
                if (h.kieuVe == 'T') {
                    EffectManager.addHiEffect(
                            new HieuUngPoke(h, ch, null, ch.dir));
                } else if (h.kieuVe == 'B') {
                    // Viên bay từ người đánh tới mục tiêu
                    EffectManager.addHiEffect(
                            new HieuUngPoke(h, dich, ch, ch.dir));
                } else {
                    // Hiệu ứng tại mục tiêu
                    EffectManager.addHiEffect(
                            new HieuUngPoke(h, dich, null, ch.dir));
                }
            }
            // Tới tick trúng: trúng đòn cho mục tiêu chính và các mục tiêu còn lại.
            if (ch.p1 == tHit) {
                // The main target always gets the hit; extra targets below skip the main one and
                // NPCs, and each gets its own effect unless the move is 'T', which plays on the
                // attacker.
                trungDon(ch, dich, false, h);
                for (int z = 0; z < monsters.size(); z++) {
                    try {
                        Object o = monsters.elementAt(z);
                        if (o instanceof LiveActor && o != dich
                                && !((LiveActor) o).isNPC()) {
                            LiveActor la = (LiveActor) o;
                            if (h.kieuVe != 'T') {
                                EffectManager.addHiEffect(
                                        new HieuUngPoke(h, la, null,
                                                ch.dir));
                            }
                            trungDon(ch, la, true, h);
                        }
                    } catch (Throwable t) {}
                }
                // Cleared after the hit so extra targets are hit once per cast.
                monsters.removeAllElements();
            }
            // Kết thúc đòn: đưa về trạng thái nghỉ.
            if (ch.p1 >= tHit + 4) {
                ch.state = 0;
                ch.p3 = 0;
                ch.p2 = 0;
                ch.p1 = 0;
                ch.weapon_frame = 0;
                return;
            }
            ch.p1++;
        }

        @Override
        public void updateSkill(Monster mob) {
        }

        /**
         * Trúng đòn trên một mục tiêu: FX trúng theo hệ, gợi ý số bay,
         * nảy mục tiêu và chữ bay sát thương / hiệu ứng.
         */
        private static void trungDon(Char ch, LiveActor tgt, boolean laLanKe,
                                     HieuUngBang h) {
            if (tgt == null) {
                return;
            }
            try {
                int he = PokeChieu.he(h.lop, h.chieu);
                // Effects 2 and 4 count as heavy hits no matter the type multiplier.
                boolean doDung = (ch.attkEffect == 2
                        || ch.attkEffect == 4);
                int dex = HieuUngDanh.dexCua(tgt);
                int heSo = HePoke.heSoVaoDex(he, dex);
                // Đòn nặng: hiệu ứng 2/4 hoặc hệ số theo hệ từ 150 trở lên.
                boolean nang = doDung || heSo >= 150;
                // Power 0 and 2000000 are excluded from both the hit effect and the damage text.
                if (ch.attkPower != 0 && ch.attkPower != 2000000
                        && ch.attkEffect != 1) {
                    HieuUngDanh.trung(tgt, he, nang ? 1 : 0);
                }
                SoBay.goiY(heSo, doDung,
                        h.kieuVe == 'B' || h.chieu > 0 && he != 0 && he != 6
                                && he != 15 && he != 16 ? 1 : 0);
            } catch (Throwable t) {
            }
            // Monsters always bounce; other actors bounce only as extra targets.
            if (tgt.catagory == Actor.CAT_MONSTER) {
                ((Monster) tgt).jump();
            } else if (laLanKe) {
                tgt.jump();
            }
            tgt.realHPSyncTime = 2;
            if (Canvas.gameScr != null) {
                if (ch.attkPower != 0 && ch.attkPower != 2000000) {
                    Canvas.gameScr.startFlyText("-" + ch.attkPower,
                            0, tgt.x, tgt.y - 15, -1, -2);
                }
                if (ch.attkEffect != 0
                        && ch.attkEffect < AttackResult.EFF_NAME.length) {
                    Canvas.gameScr.startFlyText(AttackResult.EFF_NAME[ch.attkEffect],
                            0, tgt.x, tgt.y - 15, 2, -2);
                }
            }
        }
    }

    /** Hiệu ứng tại chỗ trên mục tiêu, hoặc bay từ người đánh tới mục tiêu (kiểu B). */
    static final class HieuUngPoke extends Effect {
        private final HieuUngBang h;
        private final int huong;
        /**
         * Never null in practice, since the constructor already reads theo.x.
         */
        private final Actor theo;       // mục tiêu (điểm rơi / đích bay)
        private int tick;
        private int x1, y1;             // đích cuối (theo.x, theo.y−CAO_THAN)
        private int x0, y0;             // điểm đầu (chỉ bay)
        private int tickBay;            // >0 → bay; 0 → tại chỗ

        static final int CAO_THAN = 18; // độ lệch lên từ chân actor

        HieuUngPoke(HieuUngBang h, Actor theo, Actor from, int huong) {
            this.h = h;
            this.huong = huong;
            this.type = 0;
            this.theo = theo;
            this.x1 = theo.x;
            this.y1 = theo.y - CAO_THAN;
            // Kiểu B có from → bay from→theo; mặc định tại chỗ.
            if (from != null && h.kieuVe == 'B') {
                this.x0 = from.x;
                this.y0 = from.y - CAO_THAN;
                tickBay = thoiGianBay(from, theo);      // GẦN=nhanh … XA=chậm
                this.x = x0;
                this.y = y0;
            } else {
                this.x = x1;
                this.y = y1;
            }
        }

        @Override
        public void update() {
            tick++;
            // Bám theo mục tiêu đang di chuyển.
            if (theo != null) {
                x1 = theo.x;
                y1 = theo.y - CAO_THAN;
            }
            if (tickBay > 0) {
                // Linear interpolation clamped at tickBay; with a 100 px gap over 5 ticks, tick 2
                // sits 40 px along.
                int t = (tick >= tickBay) ? tickBay : tick;
                x = x0 + ((x1 - x0) * t) / tickBay;
                y = y0 + ((y1 - y0) * t) / tickBay;
                if (tick >= tickBay) {
                    wantDetroy = true;
                }
            } else {
                x = x1;
                y = y1;
                // In-place effects last the sheet's total ticks; flying ones end on arrival
                // instead.
                if (tick >= h.tongTick()) {
                    wantDetroy = true;
                }
            }
        }

        @Override
        public void paint(Graphics g) {
            try {
                PokeHieuUng.ve(g, h, h.khungTai(tick, tickBay > 0),
                        x, y, huong);
            } catch (Throwable t) {
                // A drawing failure removes the effect so it does not throw every frame.
                wantDetroy = true;
            }
        }
    }

}
