/*
 * Converts old map names to current ones. doiHien first tries doi, which looks the trimmed name up
 * in BANG and, failing that, strips a leading direction word from HUONG and looks up the rest. If
 * doi finds nothing, doiHien tries the exact-name table BANG_HIEN, then splits off a trailing
 * number and converts the base recursively. Every lookup compares names through bang, so two names
 * match when they have equal length and ChuPokemon.thuong gives equal results for them. tenHoenn
 * is a separate code-to-name lookup.
 */
package game.pokemon;

/** Tra tên map cũ -> tên hiện tại, kể cả tiền tố phương hướng và hậu tố số. */
public final class TenMapPokemon {
    /**
     * Pairs of old name and current name, searched in order, so the first match wins.
     */
    public static final String[][] BANG = { {"Dao Châu","Pallet"}, {"Tiên Du","Viridian"}, {"Sơn Nam","Pewter"},
        {"Kỳ Bố","Cerulean"}, {"Phù Liệt","Vermilion"}, {"Hàm Tử","Lavender"}, {"Thạch Giang","Celadon"},
        {"Đông Sơn","Saffron"}, {"Tử Quan","Fuchsia"}, {"Trường Giang","Cinnabar"}, {"Sơn Lâm","Rừng Viridian"},
        {"Phong Châu","Núi Mặt Trăng"}, {"Bình Lục","Vùng Safari"}, {"Lộc Trĩ","New Bark"},
        {"Bảo Thái","Cherrygrove"}, {"Hầm Tối","Hang Tối"}, {"Hồi Hồ","Hồ Phẫn Nộ"}, {"Siêu Loại","Violet"},
        {"Cẩm Khê","Azalea"}, {"Bạch Hạc","Goldenrod"}, {"Tế Giang","Ecruteak"}, {"Đỗ Đông","Olivine"},
        {"Thành Trấn Danh","Cao nguyên Indigo"}, {"Biên Giới","Đường Victory"}, {"Hang Thằn Lằn","Hang Salamence"},
        {"Hang Đại Bàng","Tổ Zapdos"}, {"Hang Dracula","Hang Darkrai"}, {"Hang Mãng Xà","Hang Serperior"},
        {"Cánh Rừng Đông","Rừng Ilex"}, {"Rừng Già","Rừng Cổ"}, {"Bình Kiều","Mahogany"},
        {"Dương Đông","Blackthorn"}, {"Lâm Tây","Cianwood"}, {"Chiến Hạm","Tàu S.S. Anne"},
        {"Núi kho báu","Núi Silver"}, {"Nhà bán HP","Trung tâm Pokémon"},
        {"Nhà bán MP","Poké Mart"}, {"Nhà thợ rèn","Xưởng chế tạo"} };

  /** Bảng tên map Hoenn. */
    public static final int[] HOENN_ID = {43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60,61,62,
        160,161,162,163,164,165,280,281,282};

    public static final String[] HOENN_TEN = {"Littleroot","Rừng Petalburg","Rustboro","Bờ biển Dewford","Slateport",
        "Route 110","Mauville","Sa mạc Route 111","Lavaridge","Núi Chimney","Rừng mưa Route 119",
        "Fortree","Route 120 - Viện Thời tiết","Lilycove","Núi Pyre","Biển Route 124","Mossdeep",
        "Sootopolis","Biển Route 131","Ever Grande","Hang Granite","Thác Meteor","Hang dưới biển",
        "Hang Khởi Nguyên","Tháp Trời","Đường Victory Hoenn","Đỉnh Tháp Trời","Liên minh Hoenn",
        "Sảnh Nhà vô địch"};

    /**
     * Linear scan of the parallel HOENN_ID and HOENN_TEN arrays; an unknown code gives the empty
     * string rather than null.
     */
    public static String tenHoenn(int ma){
        for(int i=0;i<HOENN_ID.length;i++) if(HOENN_ID[i]==ma) return HOENN_TEN[i];
        return "";
    }
    public static final String[][] BANG_HIEN = {
        {"Hang Dracula phía đông","Hang Darkrai phía đông"},
        {"Hang Dracula phía tây","Hang Darkrai phía tây"},
        {"Hang Dracula phía nam","Hang Darkrai phía nam"},
        {"Hang Dracula phía bắc","Hang Darkrai phía bắc"},
        {"Hang thằn lằn đông","Hang Salamence đông"},
        {"Hang thằn lằn tây","Hang Salamence tây"},
        {"Hang thằn lằn nam","Hang Salamence nam"},
        {"Hang thằn lằn bắc","Hang Salamence bắc"},
        {"Lãnh địa bang","Lãnh địa đội"},
        {"TYT 5x","Tháp luyện 5x"}, {"TYT 6x","Tháp luyện 6x"}, {"TYT 7x","Tháp luyện 7x"},
        {"Chien truong","Chiến trường"}, {"Lôi đài","Sàn đấu"}, {"Cân núi","Đỉnh núi"},
        {"Làng Sơn Nam","Pewter"}, {"Thành liên đấu","Gym liên đấu"} };

    private static final String[] HUONG = { "Đông ", "Tây ", "Nam ", "Bắc " };

    private TenMapPokemon(){
    }

    private static boolean bang(String tenA, String tenB) {
        // The length check runs first, so names of different length never match and
        // ChuPokemon.thuong is only called on equal-length pairs.
        return tenA.length() == tenB.length() && ChuPokemon.thuong(tenA).equals(ChuPokemon.thuong(tenB));
    }

    private static String traBang(String ten) {
        for (int i = 0; i < BANG.length; i++) {
            if (bang(BANG[i][0], ten)) return BANG[i][1];
        }
        return null;
    }

    private static String traHien(String ten) {
        for (int i = 0; i < BANG_HIEN.length; i++) {
            if (bang(BANG_HIEN[i][0], ten)) return BANG_HIEN[i][1];
        }
        return null;
    }

    public static String doiHien(String ten) {
        // Null and empty input are returned unchanged, which also guards the recursive call below.
        if (ten == null || ten.length() == 0) return ten;
        String gon = ten.trim();
        String cu = doi(gon);
        // doi returns its argument itself when nothing matched, so any other result means BANG
        // resolved the name, possibly with a direction prefix.
        if (!cu.equals(gon)) return cu;
        String hien = traHien(gon);
        if (hien != null) return hien;
        // Tách hậu tố số ở cuối tên (ngăn bởi ' ', '-' hoặc '_').
        int last = gon.length();
        while (last > 0 && gon.charAt(last - 1) >= '0' && gon.charAt(last - 1) <= '9') last--;
        // c is the separator just before the digits. It is only taken when there is at least one
        // digit and at least one character before the separator; otherwise 'x' rejects the split.
        // For example, "Dao Châu-2" gives c = '-'.
        char c = last > 1 && last < gon.length() ? gon.charAt(last - 1) : 'x';
        if (c != ' ' && c != '-' && c != '_') return ten;
        // The base excludes the separator and is shorter than gon, so the recursion terminates;
        // stacked suffixes such as "X 1 2" are peeled one at a time.
        String goc = gon.substring(0, last - 1).trim();
        String doiGoc = doiHien(goc);
        // An unchanged base keeps the original text, except after '_', which is still rewritten to
        // a space: "Khu A_3" becomes "Khu A 3".
        if (doiGoc.equals(goc) && c != '_') return ten;
        // For example, "Dao Châu-2" converts its base to "Pallet" and returns "Pallet 2".
        return doiGoc + " " + gon.substring(last);
    }

    public static String doi(String ten){
        if(ten==null || ten.length()==0) return ten;
        String chinh=traBang(ten.trim());
        if(chinh!=null) return chinh;
        // Thử tách tiền tố phương hướng rồi tra phần còn lại.
        for(int i=0;i<HUONG.length;i++){
            String h=HUONG[i];
            // The prefix is tested on the untrimmed input, and HUONG entries carry a trailing
            // space. So "Tây Dao Châu" matches "Tây ", its remainder maps to "Pallet", and the
            // result keeps the HUONG spelling of the prefix: "Tây Pallet".
            if(ten.length()>h.length() && bang(ten.substring(0,h.length()),h)){
                String goc=traBang(ten.substring(h.length()).trim());
                if(goc!=null) return h+goc;
            }
        }
        // With no match, the input string itself is returned, which lets doiHien treat an equal
        // result as no match.
        return ten;
    }
}
