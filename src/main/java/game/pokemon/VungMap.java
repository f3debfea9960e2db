package game.pokemon;

/**
 * Tên vùng (khu vực) của một bản đồ, theo các bảng bản đồ vùng của BanDoVung; null khi bản đồ
 * không thuộc vùng nào.
 */
public final class VungMap {

    private VungMap() {
    }

    public static String ten(int mapId) {
        // Hoenn is checked first, so a map listed in both tables counts as Hoenn.
        if (BanDoVung.chiSoHoenn(mapId) >= 0) return "Vùng Hoenn";
        for (int i = 0; i < BanDoVung.ID_KANTO.length; i++) {
            if (BanDoVung.ID_KANTO[i] == mapId) return "Vùng Kanto";
        }
        return null;
    }
}
