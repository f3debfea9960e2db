/*
 * Keeps the main character's quick-slot tabs in step with the skills it has learnt. kiem drives
 * the work: it compares the learnt-skill count and the character name with daDem and daTen from
 * its last pass. On a change it repairs every tab through thayChieuMat, then fills free slots of
 * tab 0 through dien. The other predicates report whether a second tab is in use and whether a
 * slot or tab still has a skill left to assign.
 */
package game.pokemon;

import game.model.Char;
import game.model.MainChar;
import game.model.QuickSlot;
import game.render.Canvas;
import game.render.screen.GameScr;

public final class ThanhNhanh {
    static final int O_DANH = 2;
    static final int[] O_CHIEU = { 0, 1, 3, 4 };
    /**
     * State of the last kiem pass; -1 means there has been no pass yet, so the first call never
     * returns early.
     */
    private static int daDem = -1;
    private static String daTen;

    private ThanhNhanh() {
    }

    static int soDaHoc() {
        byte[] lv = Char.skillLevelLearnt;
        if (lv == null) return 0;
        int n = 0;
        // Index 0 is skipped, so skill 0 never counts; a null array gives 0.
        for (int i = 1; i < lv.length; i++) if (lv[i] > 0) n++;
        return n;
    }

    public static void kiem(MainChar mc) {
        if (MainChar.quickSlot == null || mc == null) return;
        // Also true on the first call, while daTen is still null.
        if (mc.name != null && !mc.name.equals(daTen)) HocChieu.xoa();
        HocChieu.xinNeuChua();
        int dem = soDaHoc();
        if (dem == daDem && mc.name != null && mc.name.equals(daTen)) return;
        daDem = dem;
        daTen = mc.name;
        for (int i = 0; i < MainChar.quickSlot.length; i++) thayChieuMat(MainChar.quickSlot[i], lopNhanVat());
        dien(MainChar.quickSlot[0]);
    }

    public static int thayChieuMat(QuickSlot[] tab, int classId) {
        byte[] lv = Char.skillLevelLearnt;
        if (tab == null || lv == null) return 0;
        int fixed = 0;
        for (int i = 0; i < tab.length; i++) {
            QuickSlot qs = tab[i];
            if (qs == null || qs.quickslotType != QuickSlot.TYPE_SKILL) continue;
            byte st = qs.skillType;
            // Skill 0 and learnt ids are kept; a negative or out-of-range id counts as unlearnt
            // and is replaced.
            if (st == 0 || (st > 0 && st < lv.length && lv[st] > 0)) continue;
            int heNgoai = HocChieu.heChieu(classId, st);
            int best = -1, bestDiem = Integer.MAX_VALUE;
            for (int s = 1; s < lv.length; s++) {
                // coChieu sees replacements made earlier in this loop, so two slots never get the
                // same skill.
                if (lv[s] <= 0 || coChieu(tab, s)) continue;
                // Score is the id distance plus 100 when heChieu puts the candidate in another
                // group. A lost skill 5, with learnt skill 3 in its group and 6 outside it, scores
                // 2 against 101, so 3 wins; a tie keeps the lower id because the test is strict.
                int tru = (HocChieu.heChieu(classId, s) == heNgoai) ? 0 : 100;
                int diem = Math.abs(s - st) + tru;
                if (diem < bestDiem) {
                    bestDiem = diem;
                    best = s;
                }
            }
            if (best > 0) {
                qs.setIsSkill((byte) best, classId, false);
            } else qs.setIsNothing();
            // Cleared slots count as fixed too.
            fixed++;
        }
        return fixed;
    }

    public static void dien(QuickSlot[] tab) {
        // Five entries are needed because O_CHIEU reaches index 4.
        if (tab == null || tab.length < 5) return;
        int classId = lopNhanVat();
        // The attack slot is set to skill 0 unless it already holds a skill or a potion.
        if (tab[O_DANH].quickslotType != QuickSlot.TYPE_SKILL
                && tab[O_DANH].quickslotType != QuickSlot.TYPE_POTION) {
            tab[O_DANH].setIsSkill((byte) 0, classId, false);
        }
        byte[] lv = Char.skillLevelLearnt;
        if (lv == null) return;
        int ngu = 0;
        for (int s = 1; s < lv.length && ngu < O_CHIEU.length; s++) {
            if (lv[s] <= 0 || coChieu(tab, s)) continue;
            while (ngu < O_CHIEU.length && tab[O_CHIEU[ngu]].quickslotType >= 0) ngu++;
            if (ngu >= O_CHIEU.length) break;
            tab[O_CHIEU[ngu]].setIsSkill((byte) s, classId, false);
            ngu++;
        }
    }

    public static boolean coBo2() {
        if (MainChar.quickSlot != null && TrangChieu.so >= 2) return true;
        // More learnt skills than the four O_CHIEU slots can hold.
        if (soDaHoc() > 4) return true;
        if (MainChar.quickSlot == null || MainChar.quickSlot.length < 2) return false;
        if (GameScr.indexTabSlot != 0) return true;
        QuickSlot[] tabHai = MainChar.quickSlot[1];
        if (tabHai == null) return false;
        for (int k = 0; k < tabHai.length; k++) if (tabHai[k] != null && tabHai[k].quickslotType >= 0) return true;
        return false;
    }

    public static boolean coGiDeGan(QuickSlot[] cuaToi) {
        byte[] lv = Char.skillLevelLearnt;
        if (cuaToi == null || lv == null) return false;
        for (int s = 0; s < lv.length; s++) {
            if (s != 0 && lv[s] <= 0) continue;
            if (!coChieu(cuaToi, s)) return true;
        }
        return false;
    }

    public static boolean hienO(QuickSlot[] tab, int viTri) {
        if (tab == null || viTri < 0 || viTri >= tab.length) return true;
        if (tab[viTri].quickslotType >= 0) return true;
        return coGiDeGan(tab);
    }

    /**
     * Every entry of tab must be non-null, as each one is dereferenced.
     */
    static boolean coChieu(QuickSlot[] tab, int idSkill) {
        for (int q = 0; q < tab.length; q++) {
            if (tab[q].quickslotType == QuickSlot.TYPE_SKILL && tab[q].skillType == idSkill) return true;
        }
        return false;
    }

    static int lopNhanVat() {
        try {
            return Canvas.gameScr.mainChar.clazz;
        } catch (Throwable ignore) {
            return 0;
        }
    }
}
