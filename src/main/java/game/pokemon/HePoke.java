/*
 * Looks up a species' one or two types and turns them into a damage multiplier. he1 and he2 find
 * the species by binary search in the sorted DEX list, then read the character at the same index
 * in HE and HE2. Species not in DEX fall back to BangLoai, with results outside 0..17 replaced.
 * heSo multiplies the single-type factors from KHAC and maps the product onto a fixed percentage
 * scale. Boss membership and per-map characters are separate lookups.
 */
package game.pokemon;

/** Bảng hệ của loài + ma trận tương khắc 18 hệ. */
public final class HePoke {

    /**
     * These 0..17 values index both the rows (attacking type) and the columns (defending type) of
     * KHAC, and are what he1 and he2 return.
     */
    public static final int THUONG=0,LUA=1,NUOC=2,DIEN=3,CO=4,BANG=5,GIAC_DAU=6,DOC=7,DAT=8,BAY=9,SIEU_LINH=10,
            BO=11,DA=12,MA=13,RONG=14,BONG_TOI=15,THEP=16,TIEN=17;

    /** HE: hệ 1 theo vị trí trong DEX (hệ = ký tự - 'a'); HE2: hệ 2 ('-' = đơn hệ). Thứ tự giống DEX. */
    static final String HE =
      "eeebbbccclllahhddibeeelllbbecmbbaannnciii"+
      "llacacdbdccldmcckplabbbbblecbhccnnnocioll"+
      "ddcaqqhhheefnpeebpcclllippnlnlbqrnngini"  ;
    static final String HE2 =
      "hhh--j----jh-------hhheeh--hhi--jjhhh---"+
      "mj--j----j--h--ii--g-m--gghgp--ip---j--j"+
      "----i-kklggf--------iihhhpgg-dbban-ee--ea";

    static final String MAP =
      "tdddrdrdddrrthdd.hddrdddhcr.drrr........dhhtrtdtdtsthrtdthdttdt.......t.ttt...ttt.ttt...tttttttttttttrtttdtdtthhhhhhhhh...h.....................................hhhhhh...................................tccccttc................cccc...............................tttttttttttt........ctc";

    /**
     * Must stay strictly ascending for tim. Entry i pairs with character i of HE and HE2, so a new
     * species must be inserted at the same position in all three.
     */
    static final short[] DEX = {1,2,3,4,5,6,7,8,9,10,12,13,19,23,24,25,26,27,37,43,44,45,46,47,48,58,59,69,72,
            76,77,78,83,85,92,93,94,99,104,105,112,123,127,128,130,133,134,135,136,145,159,160,168,172,185,194,
            195,196,197,214,217,219,244,255,256,257,269,286,319,324,336,340,342,353,355,356,373,382,383,384,
            401,402,404,405,423,428,436,437,451,453,454,460,470,471,477,491,496,497,498,510,536,537,543,544,
            545,552,559,560,562,596,607,637,667,681,700,709,711,739,750,781,901};

    private HePoke() {}

    /**
     * Returns the index of dex in DEX, or -1. The unsigned shift keeps mid non-negative even if
     * lo+hi overflows.
     */
    private static int tim(int dex){int lo=0,hi=DEX.length-1;while(lo<=hi){int mid=(lo+hi)>>>1;short d=DEX[mid];if(d<dex)lo=mid+1;else if(d>dex)hi=mid-1;else return mid;}return -1;}

    /**
     * A fallback type outside 0..17 becomes THUONG (0).
     */
    public static int he1(int dex){int i=tim(dex);if(i<0){int t=BangLoai.he1(dex);return (t>=0&&t<18)?t:THUONG;}return HE.charAt(i)-'a';}
    /**
     * The fallback returns -1 (single type) when BangLoai gives a value outside 0..17.
     */
    public static int he2(int dex){int i=tim(dex);if(i<0){int t=BangLoai.he2(dex);return (t>=0&&t<18)?t:-1;}char c=HE2.charAt(i);return c=='-'?-1:c-'a';}

    /** Ma trận tương khắc [hệ đòn][hệ thủ]: 0 = không tác dụng, 2 = siêu hiệu quả, h = giảm nửa, còn lại = 1. */
    static final String[] KHAC = {
        "111111111111h011h1","1hh122111112h1h121","12h1h111211121h111","112hh111021111h111","1h21h11h2h1h21h1h1",
        "1hh12h1122111121h1","2111121h1hhh20122h","1111211hh111hh1102","1212h112101h211121","111h21211112h111h1",
        "1111112211h11110h1","1h1121hh1h211h12hh","121112h1h2121111h1","011111111121121h11","1111111111111121h0",
        "111111h11121121h1h","1hhh121111112111h2","1h11112h11111122h1"};

    /** Hệ số (%) của hệ đòn lên một hệ thủ: 200, 50, 0 hoặc 100. */
    private static int heSoDon(int hdk, int hdd){if(hdk<0||hdk>=18||hdd<0||hdd>=18)return 100;switch(KHAC[hdk].charAt(hdd)){case '2':return 200;case 'h':return 50;case '0':return 0;default:return 100;}}

    /** Hệ số (%) lên hệ kép, quy về 30/50/70/100/150/200. */
    public static int heSo(int hdk, int h1, int h2){
        // The second factor applies only for a valid second type that differs from the first, so a
        // doubled type is not squared. Example: 200*200/100=400; 200*50/100=100.
        int b=heSoDon(hdk,h1); if(h2>=0&&h2<18&&h2!=h1) b=b*heSoDon(hdk,h2)/100;
        // Possible products are 0, 25, 50, 100, 200 and 400. An immunity (0) still yields 30 here.
        switch(b){case 0:return 30;case 25:return 50;case 50:return 70;case 200:return 150;case 400:return 200;default:return 100;}
    }

    /**
     * A missing species or a negative attacking type gives a neutral 100.
     */
    public static int heSoVaoDex(int hdk, int dexTa){ if(dexTa<=0||hdk<0)return 100; return heSo(hdk, he1(dexTa), he2(dexTa)); }

    static final short[] BOSS={36,37,38,39,43,46,82,90,91,92,93,94,113,115,116,117,120,129,130,138};
    public static boolean laBoss(int dex){for(int i=0;i<BOSS.length;i++) if(BOSS[i]==dex)return true; return false;}

    /**
     * Any index outside MAP returns '.'.
     */
    public static char loaiMap(int mt){ return (mt>=0&&mt<MAP.length())?MAP.charAt(mt):'.'; }
}
