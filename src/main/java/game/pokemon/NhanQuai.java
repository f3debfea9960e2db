package game.pokemon;

import game.model.Monster;
import game.render.Canvas;
import game.render.screen.Font;
import game.render.screen.HudRong;

import javax.microedition.lcdui.Graphics;

/**
 * Vẽ vòng bậc, thanh HP và nhãn tên/cấp cho monster/Pokémon.
 */
public final class NhanQuai {

    /** Số tick hiện thanh HP/nhãn sau lần trúng đòn gần nhất. */
    static final int TICK_HP = 75;

    /** Số nhãn tối đa ghi nhận mỗi tick để chống chồng nhãn (mảng tĩnh, tái sử dụng). */
    private static final int TOI_DA = 32;

    /** Số vòng bậc đã vẽ. */
    public static int demVong;

    /** Hộp các nhãn đã vẽ trong tick hiện tại — chống 2 nhãn chồng nhau. */
    private static final int[] NX = new int[TOI_DA];
    private static final int[] NY = new int[TOI_DA];
    private static final int[] NW = new int[TOI_DA];
    private static final int[] NH = new int[TOI_DA];
    private static int soNhan = 0;
    private static int tickNhan = -1;

    private NhanQuai() { }

    /**
     * Bậc vòng (1..5) của monster có Pokédex riêng; 0 nếu không vẽ vòng.
     */
    public static int bacBat(Monster monster) {
        if (monster == null || monster.pokeDexRieng <= 0) return 0;
        if (monster.idBoss != -1) return 0; // trùm → không vòng
        // A monster with 10,000,000 or more max HP gets no ring.
        if (monster.maxhp >= 10000000) return 0;
        int b = monster.pokeBac;
        if (b < 1) b = 1;
        if (b > 5) b = 5;
        return b;
    }

    /**
     * Vẽ vòng elip dưới chân theo màu bậc; bậc ≥3 vẽ thêm viền ngoài và ánh sao nhấp nháy dày hơn.
     */
    static void veVong(Graphics g, Monster m, int bac) {
        // The radius is half the width but never below 10; the ellipse height is two thirds of the
        // radius, as a flattened ring.
        int r = m.width > 20 ? (m.width / 2) : 10;
        int y = m.y + m.dy + m.z;
        int mau = BangLoai.mauBac(bac);
        int now = Canvas.gameTick;
        g.setColor(mau);
        g.drawArc(m.x - r, y - (r / 3), r * 2, (r * 2) / 3, 0, 360);
        if (bac >= 3) g.drawArc(m.x - r - 1, y - (r / 3) - 1, (r * 2) + 2, ((r * 2) / 3) + 2, 0, 360);
        // Ánh sao: chấm sáng chạy quanh vòng với chu kỳ 64 tick, chỉ hiện 8 tick đầu mỗi chu kỳ nhấp nháy.
        boolean sao = (now % (bac >= 3 ? 16 : 40)) < 8;
        if (sao) {
            double goc = now % 64 * Math.PI * 2.0 / 64.0;
            int px = m.x + (int) (Math.cos(goc) * r);
            int py = y + (int) (Math.sin(goc) * r / 3.0); // theo elip dẹp
            g.setColor(0xffffff);
            g.fillRect(px - 1, py, 3, 1);
            g.fillRect(px, py - 1, 1, 3);
        }
        demVong++;
    }

    /**
     * Vẽ vòng bậc, thanh HP và nhãn cho monster đang hiển thị.
     */
    public static void ve(Graphics g, Monster m) {
        if (m.hp <= 0 || m.state == 8 || m.state == 1
                || m.state == 5 || !m.isPaint() || Canvas.gameScr == null || Canvas.gameScr.hideGUI == 2) return;
        int bac = bacBat(m);
        if (bac > 0) {
            veVong(g, m, bac);
        }
        short mt = m.monster_type;
        boolean laPoke = m.laPokemonVe();
        boolean anh = Canvas.gameScr.focusedActor == m; // đang được chọn
        int troi = m.pokeTrungLuc < 0 ? 9999 : Canvas.gameTick - m.pokeTrungLuc;
        // pokeTrungLuc is a past tick, so a negative difference is taken as the tick counter
        // having wrapped at 10001, and adding 10001 restores the true elapsed ticks. A value below
        // 0 means never hit, mapped to 9999 so the HP bar stays hidden.
        boolean giuHp = (troi < 0 ? troi + 10001 : troi) < TICK_HP; // vừa trúng đòn
        boolean donDa = giuHp;
        boolean hudBat = HudRong.bat();
        // Nothing is drawn unless the monster is selected, was just hit, or is a Pokémon while
        // HudRong is on.
        if (!anh && !giuHp && !(hudBat && laPoke)) return;
        // For a Pokémon the sprite height is scaled by tiLeVe as a percentage. If it is not
        // positive, the monster height is used instead, with a floor of 16 px.
        int se = laPoke ? PokeBody.caoHinh(m.dexVe(), m.shinyVe()) * m.tiLeVe() / 100 : 0;
        if (se <= 0) {
            se = m.height < 16 ? 16 : m.height; // chiều cao tối thiểu 16px
        }
        int whereHeight = m.y + m.dy + m.z - se; // đỉnh hình
        if (NhanTheGioi.bat()) {
            boolean hienBentrong = (anh || giuHp) && m.maxhp > 0;
            // HP is scaled to thousandths in long before dividing, so a large hp times 1000 cannot
            // overflow int; for example 450 of 1200 HP gives 375. Negative HP counts as 0.
            int hpBinh = hienBentrong ? (int) (((long) (m.hp >= 0 ? m.hp : 0) * 1000L) / m.maxhp) : -1; // phần nghìn HP, -1 = ẩn
            String ten = m.getDisplayName();
            String cap = (m.level > 0) ? NhanTheGioi.lv(m.level) : null;
            NhanTheGioi.quai(m, cap, ten == null ? "" : ten, m.x, whereHeight - 1, m.y + m.dy + m.z, hpBinh, anh, giuHp);
            return;
        }
        int ty = whereHeight - 3;
        if ((anh || donDa) && m.maxhp > 0) {
            GiaoDien.thanh(g, m.x - 13, ty - 4, 26, 4, m.hp, m.maxhp, 0);
            ty -= 4;
        }
        String nhan = nhan(m);
        if (nhan.length() > 0) {
            Font f = Font.smallFont;
            int tw = f.getWidth(nhan);
            int th = f.getHeight();
            int tx = m.x - tw / 2;
            int ny = ty - th;
            if (bac > 0) { // biểu tượng sát cạnh trái nhãn
                BieuTuong.ve(g, 0, tx - th - 1, ny, th, 0xE03C30, 0xFFFFFF);
            }
            // A selected or just-hit label is always drawn and recorded, even over other labels.
            // Other labels yield to whatever was already drawn this tick, so draw order decides
            // which one wins.
            if (anh || donDa || !chongNhan(tx, ny, tw, th)) { // nhãn chọn/vừa trúng đòn luôn vẽ, còn lại bỏ nếu chồng
                ghiNhan(tx, ny, tw, th);
                f.drawString(g, nhan, m.x, ny, 2);
            }
        }
    }

    /** true nếu hộp (x,y,w,h) cắt bất kỳ nhãn đã vẽ trong tick hiện tại. */
    private static boolean chongNhan(int x, int y, int w, int h) {
        // The boxes are only cleared lazily in ghiNhan, so boxes left from an older tick must be
        // ignored here.
        if (tickNhan != Canvas.gameTick) {
            return false; // tick mới: chưa có nhãn nào
        }
        for (int i = 0; i < soNhan; i++) {
            if (x < NX[i] + NW[i] && NX[i] < x + w && y < NY[i] + NH[i] && NY[i] < y + h) {
                return true;
            }
        }
        return false;
    }

    private static void ghiNhan(int x, int y, int w, int h) {
        if (tickNhan != Canvas.gameTick) {
            tickNhan = Canvas.gameTick; // tick mới — bỏ nhãn của tick cũ
            soNhan = 0;
        }
        // Once 32 boxes are recorded, later labels are not stored, so they never block the labels
        // drawn after them in the same tick.
        if (soNhan < TOI_DA) {
            NX[soNhan] = x;
            NY[soNhan] = y;
            NW[soNhan] = w;
            NH[soNhan] = h;
            soNhan++;
        }
    }

    /**
     * Nhãn hiển thị "Lv&lt;cấp&gt; &lt;tên&gt;" (hoặc chỉ tên khi không có cấp).
     *
     * Lưu đệm trên {@code Monster} theo {@code nhanTen} (getDisplayName()) và {@code nhanLv} (level) để không tạo
     * chuỗi mới mỗi khung.
     */
    static String nhan(Monster m) {
        String ten = m.getDisplayName();
        if (ten == null) {
            ten = "";
        }
        // This compares references, not contents. The cached label is rebuilt whenever
        // getDisplayName returns a different String object, even one with equal text.
        if (m.nhanTen == ten && m.nhanLv == m.level && m.nhan != null) {
            return m.nhan;
        }
        m.nhanTen = ten;
        m.nhanLv = m.level;
        m.nhan = (m.level > 0) ? new StringBuffer(ten.length() + 6).append("Lv").append(m.level).append(' ').append(ten).toString() : ten;
        return m.nhan;
    }
}
