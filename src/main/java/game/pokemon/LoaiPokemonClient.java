/*
 * Maps a character class to its starting species, walks a fixed evolution table to predict the
 * species at a given level, and turns species ids into display names. khoiDau picks the starter
 * and tienHoaKeTiep finds one evolution step in TIEN_HOA. dangTheoCap repeats that step, and
 * duDoan chains khoiDau with dangTheoCap. The three string arrays at the end line up with
 * KHOI_DAU_THEO_CLASS by class index.
 */
package game.pokemon;

/**
 * Ánh xạ loài Pokémon phía client: loài khởi đầu theo class, tiến hoá theo cấp và tên loài.
 */
public final class LoaiPokemonClient {
    public static final int KHONG = -1;
    public static final int EEVEE = 133;

    /**
     * Indexed by class id. Index 2 is EEVEE, which has no TIEN_HOA row, so that class keeps its
     * starter at every level.
     */
    public static final int[] KHOI_DAU_THEO_CLASS = { 4, 1, EEVEE, 7, 172 };

    // {from, minLv, to}
    private static final int[][] TIEN_HOA = {
            { 4, 16, 5 }, { 5, 36, 6 },
            { 1, 16, 2 }, { 2, 32, 3 },
            { 7, 16, 8 }, { 8, 36, 9 },
            { 172, 10, 25 }, { 25, 30, 26 },
            { 6, 0, KHONG }, { 3, 0, KHONG }, { 9, 0, KHONG }, { 26, 0, KHONG },
    };

    public static int khoiDau(int classId) {
        // A class id outside 0..4 yields KHONG instead of an array index error.
        if (classId < 0 || classId >= KHOI_DAU_THEO_CLASS.length)
            return KHONG;
        return KHOI_DAU_THEO_CLASS[classId];
    }

    public static int tienHoaKeTiep(int loai, int level) {
        for (int i = 0; i < TIEN_HOA.length; i++) {
            int[] e = TIEN_HOA[i];
            // Only the first row whose source matches is used. A minimum level of 0 marks a final
            // form, so those rows always return KHONG.
            if (e[0] == loai)
                return e[1] > 0 && level >= e[1] ? e[2] : KHONG;
        }
        return KHONG;
    }

    public static int dangTheoCap(int loai, int level) {
        int cur = loai;
        // At most five steps are taken. For example, from 4 at level 36: 4 becomes 5 (needs 16), 5
        // becomes 6 (needs 36), and 6 hits a final-form row, so 6 is returned.
        for (int i = 0; i < 5; i++) {
            int next = tienHoaKeTiep(cur, level);
            if (next == KHONG)
                break;
            cur = next;
        }
        return cur;
    }

    public static int duDoan(int classId, int level) {
        int starter = khoiDau(classId);
        if (starter == KHONG)
            return KHONG;
        return dangTheoCap(starter, level);
    }

    public static String ten(int loai) {
        switch (loai) {
        case 1:
            return "Bulbasaur";
        case 2:
            return "Ivysaur";
        case 3:
            return "Venusaur";
        case 4:
            return "Charmander";
        case 5:
            return "Charmeleon";
        case 6:
            return "Charizard";
        case 7:
            return "Squirtle";
        case 8:
            return "Wartortle";
        case 9:
            return "Blastoise";
        case EEVEE:
            return "Eevee";
        case 134:
            return "Vaporeon";
        case 135:
            return "Jolteon";
        case 136:
            return "Flareon";
        case 172:
            return "Pichu";
        case 25:
            return "Pikachu";
        case 26:
            return "Raichu";
        case 196:
            return "Espeon";
        case 197:
            return "Umbreon";
        case 470:
            return "Leafeon";
        case 471:
            return "Glaceon";
        case 700:
            return "Sylveon";
        default:
            // Ids with no case give an empty string, not null.
            return "";
        }
    }

    /**
     * These three arrays share the class-index order of KHOI_DAU_THEO_CLASS.
     */
    public static final String[] TEN_KHOI_DAU = { "Charmander", "Bulbasaur", "Eevee", "Squirtle", "Pichu" };
    public static final String[] HE_KHOI_DAU = {
            "Hệ Lửa", "Hệ Cỏ/Độc", "Hệ Thường", "Hệ Nước", "Hệ Điện" };
    public static final String[] VAI_TRO = {
            "Cận chiến cân bằng", "Cận chiến chịu đòn", "Phép, đánh xa", "Cận chiến thủ", "Đánh xa" };
}
