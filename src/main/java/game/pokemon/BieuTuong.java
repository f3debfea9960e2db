/*
 * Maps integer icon ids to small vector drawings and paints each one in a square of side co, with
 * coordinates given on a 0–100 grid. ve first offers the id to KhungNro.icon, then to the
 * installed ChuUI.bo renderer, and only then interprets the id's float command stream from HINH
 * through veJ2me. In veJ2me, colour codes resolve through mau against the caller's fg and bg. HINH
 * is filled once in the static initializer, where sao builds star polygons and noi joins command
 * pieces. bong and heIcon turn ball kinds, ball names and type numbers into ids for the same
 * drawing path.
 */
package game.pokemon;

import javax.microedition.lcdui.Graphics;

public final class BieuTuong {
    /**
     * Id 0 has no HINH entry; ve draws it as a ball through ChuUI.bo with AnhUI.BONG, or through
     * GiaoDien.pokeBall when that renderer is absent or declines.
     */
    public static final int TRON = 0;
    public static final int POKEBALL = 0;
    /**
     * M_CHINH through M_NEN match the codes 0–4 that command 5 passes to mau: 1 is white, 2 and 3
     * come from GiaoDien.pha applied to fg, 4 is bg, and 0, like any unlisted code, is fg.
     */
    public static final int M_CHINH = 0;
    public static final int M_TRANG = 1;
    public static final int M_TOI = 2;
    public static final int M_NHAT = 3;
    public static final int M_NEN = 4;
    /**
     * CHU_NHAT through SINH_THAI reuse the values 1–7, so ve draws them with the same HINH entries
     * as TUI through DUONG.
     */
    public static final int CHU_NHAT = 1;
    public static final int NHIEM_VU = 2;
    public static final int BAN_DO = 3;
    public static final int DEX = 4;
    public static final int DOI = 5;
    public static final int SU_KIEN = 6;
    public static final int SINH_THAI = 7;

    public static final int TUI = 1;
    public static final int NET = 2;
    public static final int DA_GIAC = 3;
    public static final int VONG = 4;
    public static final int MAU = 5;
    public static final int CUNG = 6;
    public static final int DUONG = 7;
    public static final int CUA_HANG = 8;
    public static final int THU = 9;
    public static final int XEP_HANG = 10;
    public static final int CAI_DAT = 11;
    public static final int TIEN_ICH = 12;
    public static final int CHAT = 13;
    public static final int THUOC = 14;
    public static final int MU = 15;
    public static final int VONG_CO = 16;
    public static final int NHAN = 17;
    public static final int GIAY = 18;
    public static final int DAI = 19;
    public static final int GANG = 20;
    public static final int AO = 21;
    public static final int DA = 22;
    public static final int LONG_VU = 23;
    public static final int HUY_HIEU = 24;
    public static final int KHAN = 25;
    public static final int CHIEU = 26;
    public static final int QUA = 27;
    public static final int NGUYEN_LIEU = 28;
    public static final int PP = 29;
    public static final int TU_DONG = 30;

    public static final int DOI_BO = 31;
    public static final int H_THUONG = 32;
    public static final int H_LUA = 33;
    public static final int H_NUOC = 34;
    public static final int H_DIEN = 35;
    public static final int H_CO = 36;
    public static final int H_DOC = 37;
    public static final int H_SIEU_LINH = 38;
    public static final int H_MA = 39;
    public static final int H_RONG = 40;
    public static final int H_BONG_TOI = 41;
    public static final int H_THEP = 42;
    public static final int H_DAT = 43;
    public static final int H_BANG = 44;

    public static final int CAMERA = 45;
    public static final int XU = 46;
    public static final int TIN = 47;
    public static final int CANH_BAO = 48;
    public static final int LOI = 49;
    public static final int DONG = 50;
    public static final int LUI = 51;
    public static final int HOP_DO = 52;
    public static final int CAN_CAU = 53;

    /**
     * Ids from 54 upward lie outside HINH, so ve returns without drawing them unless KhungNro.icon
     * handles them first; the ball ids 77–79 that bong returns are in this range.
     */
    public static final int THU_CUNG = 54;
    public static final int KHOA = 55;
    public static final int MO_RONG = 56;
    public static final int LUONG = 57;
    public static final int VUT = 58;
    public static final int TRAN = 59;
    public static final int BAN_BE = 60;

    public static final int THOAT = 61;
    public static final int MAN_HINH = 62;
    public static final int LOA = 63;
    public static final int BAN_PHIM = 64;
    public static final int CHUOT_TRAI = 65;
    public static final int CHUOT_PHAI = 66;
    public static final int CHUOT_LAN = 67;
    public static final int PHIM = 68;
    public static final int TAI_KHOAN = 69;

    public static final int TT_QUANG = 70;
    public static final int TT_NANG = 71;
    public static final int TT_MUA = 72;
    public static final int TT_TUYET = 73;
    public static final int TT_BAO_CAT = 74;
    public static final int TT_SUONG_MU = 75;
    public static final int TT_GIO = 76;

    // Bóng Pokéball.
    public static final int SO = 77;
    public static final int BONG_GREAT = 77;
    public static final int BONG_ULTRA = 78;
    public static final int BONG_MASTER = 79;

    private BieuTuong() {
    }

    /**
     * Ultra is tested before great and great before master, so loai 3 or a name containing "ultra"
     * wins over any other match, and only the name can yield BONG_MASTER. Names are lowercased
     * first and null counts as empty: bong(2, "Ultra Ball") gives BONG_ULTRA, bong(0, "MASTER")
     * gives BONG_MASTER, bong(1, null) gives TRON.
     */
    public static int bong(int loai, String tenBong) {
        String ten = tenBong == null ? "" : tenBong.toLowerCase();
        if (loai == 3 || ten.indexOf("ultra") >= 0) return BONG_ULTRA;
        if (loai == 2 || ten.indexOf("great") >= 0) return BONG_GREAT;
        if (ten.indexOf("master") >= 0) return BONG_MASTER;
        return TRON;
    }

    /**
     * One flat command stream per icon id, read by veJ2me or handed whole to ChuUI.bo.hinh; slot 0
     * stays null because ve handles TRON itself. Some slots share one array object (kim, spike,
     * ball, lens, DA with NGUYEN_LIEU, DUONG with H_CO), so editing an array in place changes
     * every icon that holds it.
     */
    static final float[][] HINH = new float[54][];

    static {
        // Traced: colour 0, rounded rect at (16,32) sized 68×56 with corner value 14; colour 2 and
        // a shorter rect; colour 0 and an arc from 0 sweeping 180 degrees, radius 15, thickness 8;
        // colour 4 and a small rect.
        HINH[TUI] = noi(new float[][]{
            {5,0,1,16,32,68,56,14},
            {5,2,1,16,32,68,22,12},
            {5,0,6,50,32,15,0,180,8},
            {5,4,1,41,47,18,13,4},
        });

        // noi joins pieces without separators, so piece boundaries carry no meaning: the last
        // command here is 0,50 from one piece plus 70,7 from the next, a filled circle at (50,70)
        // of radius 7.
        HINH[NET] = noi(new float[][]{
            {5,0,1,22,12,56,76,10},
            {5,2,1,16,10,68,14,7},
            {1,16,76,68,14,7,5,4},
            {1,44,30,12,30,6,0,50},
            {70,7},
        });

        // The second piece ends with a line lacking its thickness. The {5,5} piece supplies
        // thickness 5 and then opens a colour command whose code 4 comes from the next piece, so
        // the circle of radius 11 is drawn in bg.
        HINH[DA_GIAC] = noi(new float[][]{
            {5,0,3,8,12,24,37,14,63,24,88,14,88,76,63,86,37,76,12,86},
            {5,2,2,37,14,37,76,5,2,63,24,63,86},
            {5,5},{4,0,50,44,11},
            {5,0},{0,50,44,5},
        });

        HINH[VONG] = noi(new float[][]{
            {5,0,1,22,8,56,84,12},
            {5,4},{0,50,36,16},
            {5,3},{0,50,36,10},
            {5,4,1,33,62,34,7,4},
            {1,33,74,22,7,4},
        });

        HINH[MAU] = new float[]{
            5,0,0,33,34,13,0,67,34,13,
            1,10,54,46,32,16,
            1,44,54,46,32,16,
        };

        // CUNG: một ngôi sao.
        HINH[CUNG] = noi(new float[][]{
            {5,0},sao(50,52,44,19,5,0),
        });

        // Nine points drawn as a triangle fan from (14,86), followed by a bg line of thickness 5;
        // H_CO shares this array.
        HINH[DUONG] = noi(new float[][]{
            {5,0,3,9,14,86,22,40,48,18,78,14,88,14,86,44,72,72,46,86,24,80},
            {5,4,2,22,78,64,34,5},
        });

        HINH[CUA_HANG] = noi(new float[][]{
            {5,0,1,16,42,68,46,7},
            {5,2,1,10,14,80,28,8},
            {5,4,1,26,14,12,28,0},
            {1,50,14,12,28,0},
            {5,4,1,41,58,18,30,4},
        });

        // Command 7 is a three-point polyline of thickness 6 through (18,32), (50,56) and (82,32),
        // drawn in bg.
        HINH[THU] = noi(new float[][]{
            {5,0,1,10,22,80,58,10},
            {5,4,7,3,6,18,32,50,56,82,32},
        });

        // The arc in the fourth piece takes its thickness 7 from the first value of the fifth
        // piece. Start and sweep angles (90,180 and 270,180) are degrees and are not scaled by co.
        HINH[XEP_HANG] = noi(new float[][]{
            {5,0,1,28,10,44,42,20},
            {1,28,10,44,20,4},
            {1,44,48,12,22,3},
            {1,30,74,40,14,5,6,28,28,13,90,180},
            {7,6,72,28,13,270,180,7},
            {5,4},{1,38,20,7,18,3},
        });

        // CAI_DAT: bánh răng hình sao tám cánh.
        float[] r1 = sao(50,50,44,34,8,(float)Math.PI/16);
        // r1's first tip sits π/16 clockwise of straight up, half the π/8 step between its 16
        // vertices. The circle of radius 31 then covers the star's middle, and a bg circle of
        // radius 13 goes on top.
        HINH[CAI_DAT] = noi(new float[][]{
            {5,0},r1,{0,50,50,31},{5,4},{0,50,50,13},
        });

        HINH[TIEN_ICH] = noi(new float[][]{
            {5,0,1,14,14,32,32,9},
            {1,54,14,32,32,9},
            {1,14,54,32,32,9},
            {5,2,1,54,54,32,32,9},
        });

        // Command 3 with n = 3 draws exactly one triangle, since the fan makes n − 2 triangles.
        HINH[CHAT] = new float[]{
            5,0,1,8,14,84,58,22,
            3,3,26,64,20,90,48,68,
            5,4,0,30,43,6,0,50,43,6,0,70,43,6,
        };

        // Stored once and assigned to both THUOC and PP, so those two ids draw identically.
        float[] kim = {
            5,2,1,38,6,24,14,4,
            5,0,1,40,18,20,18,3,
            1,22,30,56,62,20,
            5,4,1,33,42,8,26,4,
            5,3,1,22,62,56,30,18,
        };
        HINH[THUOC] = kim;
        HINH[PP] = kim;

        // The arc has thickness 0, so veJ2me fills it as a half-disc from 0 to 180 degrees instead
        // of outlining it.
        HINH[MU] = new float[]{
            5,0,6,50,62,32,0,180,0,
            5,2,1,8,58,84,12,6,
            5,0,1,40,22,20,8,4,
        };

        HINH[VONG_CO] = new float[]{
            5,0,6,50,34,30,180,180,7,
            5,2,0,50,72,14,5,3,0,46,68,5,
        };

        // Command 4 draws a ring inward from radius 26 with thickness 9; at co = 20 that becomes r
        // = 5 and one pixel of thickness (1.8 truncated).
        HINH[NHAN] = new float[]{
            5,0,4,50,60,26,9,
            5,2,3,4,36,30,50,10,64,30,50,42,
            5,3,0,50,26,5,
        };

        HINH[GIAY] = new float[]{
            5,0,3,7,22,16,46,16,48,52,86,62,88,82,14,82,14,50,
            5,2,1,12,78,78,10,4,
        };

        HINH[DAI] = new float[]{
            5,0,1,6,38,88,24,8,
            5,2,1,38,30,24,40,6,
            5,4,1,45,38,10,24,3,
        };

        HINH[GANG] = new float[]{
            5,0,1,22,34,56,48,16,
            1,22,18,12,30,6,
            1,36,12,12,30,6,
            1,50,12,12,30,6,
            1,64,18,12,30,6,
            5,2,1,26,74,48,16,5,
        };

        HINH[AO] = new float[]{
            5,0,3,8,32,12,68,12,92,32,80,48,72,42,72,88,28,88,28,42,
            5,2,3,3,38,12,62,12,50,26,
        };

        HINH[DA] = new float[]{
            5,0,3,6,50,8,84,34,74,82,26,82,16,34,50,8,
            5,3,3,3,50,8,84,34,50,40,
            5,2,3,3,50,40,74,82,26,82,
        };

        HINH[LONG_VU] = new float[]{
            5,0,3,6,80,10,88,22,52,70,34,74,36,56,70,14,
            5,2,2,80,16,22,88,5,
        };

        float[] ring = sao(50,48,42,30,8,0);
        float[] center = sao(50,48,24,12,4,0);
        HINH[HUY_HIEU] = noi(new float[][]{{5,0},ring,{5,3},center});

        HINH[KHAN] = new float[]{
            5,0,1,12,20,76,24,12,
            3,4,56,36,76,36,72,88,52,84,
            5,2,1,42,22,18,22,6,
        };

        // Shared by CHIEU, TU_DONG and H_DIEN.
        float[] spike = {
            5,0,3,6,58,6,18,54,46,54,38,94,82,40,54,40,
        };
        HINH[CHIEU] = spike;

        HINH[QUA] = new float[]{
            5,0,1,14,40,72,48,8,
            5,2,1,10,28,80,18,6,
            5,4,1,44,28,12,60,0,
            5,0,4,38,20,10,6,
            4,62,20,10,6,
        };

        HINH[NGUYEN_LIEU] = HINH[DA];
        HINH[TU_DONG] = spike;

        // An arc starting at 30 degrees and sweeping 260 with thickness 9, then one triangle; only
        // DOI_BO uses it.
        float[] ball = {
            5,0,6,50,50,30,30,260,9,
            3,3,78,14,86,44,56,36,
        };
        HINH[DOI_BO] = ball;

        // After the ring of radius 30 and thickness 12, the 0,50,50,10 is a filled circle still
        // drawn in colour 0.
        HINH[H_THUONG] = new float[]{5,0,4,50,50,30,12,0,50,50,10};
        HINH[H_LUA] = new float[]{
            5,0,3,9,50,6,70,34,78,56,70,80,50,92,30,80,22,56,34,40,44,22,
            5,4,3,6,50,46,60,60,62,74,50,84,38,74,40,60,
        };
        HINH[H_NUOC] = new float[]{
            5,0,3,3,50,6,78,56,22,56,0,50,62,28,
            5,4,1,34,58,10,20,5,
        };
        HINH[H_DIEN] = spike;
        HINH[H_CO] = HINH[DUONG];
        HINH[H_DOC] = new float[]{
            5,0,0,40,58,26,0,68,34,16,0,70,76,12,
        };
        HINH[H_SIEU_LINH] = new float[]{
            5,0,4,50,50,34,10,
            0,50,50,14,
            5,4,0,50,50,6,
        };
        HINH[H_MA] = new float[]{
            5,0,1,22,14,56,60,28,3,6,22,60,78,60,78,90,64,78,50,90,36,78,3,
            3,36,78,22,90,22,60,5,4,0,40,42,7,0,60,42,7,
        };
        HINH[H_RONG] = new float[]{
            5,0,3,7,20,20,60,10,84,40,66,52,82,86,46,64,26,70,
            5,4,0,52,30,6,
        };
        HINH[H_BONG_TOI] = new float[]{
            5,0,0,48,50,36,5,4,0,64,40,30,
        };
        HINH[H_THEP] = noi(new float[][]{
            {5,0},sao(50,50,42,34,6,0),{5,4,0,50,50,14},
        });
        HINH[H_DAT] = new float[]{
            5,0,3,3,10,84,40,30,70,84,3,3,46,84,70,46,92,84,
        };
        // Each line takes its thickness 10 from the one-value piece that follows it.
        HINH[H_BANG] = noi(new float[][]{
            {5,0,2,50,10,50,90,10},
            {2,16,30,84,70},
            {10},
            {2,84,30,16,70},
            {10},
        });

        float[] lens = {
            5,0,1,8,30,84,56,14,
            1,32,16,36,22,8,
            5,4,0,50,58,21,
            5,0,0,50,58,13,
            5,4,0,78,42,5,
        };
        HINH[CAMERA] = lens;
        // The first piece holds a circle, a ring of thickness 6 in colour 2 and the colour command
        // 5,4. The five-point star appended from sao is therefore filled with bg.
        HINH[XU] = noi(new float[][]{
            {5,0,0,50,50,42,5,2,4,50,50,31,6,5,4},
            sao(50,50,18,8,5,0),
        });
        HINH[TIN] = new float[]{
            5,0,0,50,50,44,
            5,4, 0,50,28,8,
            1,43,42,14,36,6,
        };
        HINH[CANH_BAO] = new float[]{
            5,0,3,3,50,6,96,90,4,90,
            5,4, 1,44,34,12,32,6,
            0,50,77,7,
        };
        HINH[LOI] = new float[]{
            5,0,0,50,50,44,
            5,4,2,32,32,68,68,13,
            2,68,32,32,68,13,
        };
        HINH[DONG] = new float[]{
            5,0,2,20,20,80,80,18,
            2,80,20,20,80,18,
        };
        HINH[LUI] = new float[]{
            5,0,7,3,18,66,14,30,50,66,86,
        };
        HINH[HOP_DO] = new float[]{
            5,0,1,14,32,72,56,8,
            5,2,1,8,20,84,22,7,
            5,4,1,44,20,12,68,0,
        };
        // The final arc's thickness 10 sits on the line after it; colour code 1 yields plain
        // white.
        HINH[CAN_CAU] = new float[]{
            5,2,2,14,88,66,14,10,
            5,0,2,16,86,64,16,6,
            5,2,0,30,68,11,
            5,3, 0,30,68,6,
            5,2,2,66,14,80,56,3,
            5,2,0,80,70,13,
            5,1, 0,80,70,10,
            5,0,6,80,70,10,
            0,180,10,
        };
    }

    /**
     * Builds a polygon command: 3, then 2·points vertices alternating outer and inner radius,
     * spaced π/points apart. x = cx + sin(a)·r and y = cy − cos(a)·r, so vertex 0 points straight
     * up when angle is 0. For sao(50,52,44,19,5,0), vertex 0 is (50,8) and vertex 1 is about
     * (61.2,36.6).
     */
    static float[] sao(float cx, float cy, float outer, float inner, int points, float angle) {
        float[] shape = new float[2 + points * 4];
        shape[0] = 3;
        shape[1] = points * 2;
        for (int i = 0; i < points * 2; i++) {
            double a = i * Math.PI / points + angle;
            float r = i % 2 == 0 ? outer : inner;
            shape[2 + i * 2] = (float)(Math.sin(a) * r) + cx;
            shape[3 + i * 2] = cy - (float)(Math.cos(a) * r);
        }
        return shape;
    }

    /**
     * Sums the piece lengths, then copies each piece in order into one array. An empty outer array
     * gives an empty stream, which veJ2me draws as nothing; a null piece throws
     * NullPointerException.
     */
    static float[] noi(float[][] shape) {
        int count = 0;
        for (int i = 0; i < shape.length; i++) count += shape[i].length;
        float[] joined = new float[count];
        int dst = 0;
        for (int i = 0; i < shape.length; i++) {
            System.arraycopy(shape[i], 0, joined, dst, shape[i].length);
            dst += shape[i].length;
        }
        return joined;
    }

    /**
     * Resolves a command-5 code to an RGB value: 1 is white, 2 is GiaoDien.pha(fg, 0, 1, 4), 3 is
     * GiaoDien.pha(fg, 0xffffff, 2, 5), 4 is bg, and anything else is fg.
     */
    static int mau(int code, int fg, int bg) {
        switch (code) {
            case 1: return 0xffffff;
            case 2: return GiaoDien.pha(fg, 0, 1, 4);
            case 3: return GiaoDien.pha(fg, 0xffffff, 2, 5);
            case 4: return bg;
            default: return fg;
        }
    }

    /**
     * Tries renderers in a fixed order and stops at the first that reports success: KhungNro.icon
     * with -1, then ChuUI.bo, then the built-in veJ2me interpreter. GhiChu.bieu is reached only
     * for ids with a HINH entry, not for TRON or ids KhungNro.icon has already drawn.
     */
    public static void ve(Graphics g, int icon, int x, int y, int co, int fg, int bg) {
        if (KhungNro.icon(g, icon, x, y, co, -1)) return;
        if (icon == TRON) {
            if (ChuUI.bo == null
                || !ChuUI.bo.hinh(g, AnhUI.BONG, x, y, co, fg, bg)) {
                // The fallback ball is centred in the box with radius at least 3: co = 20 gives
                // centre offset 10 and radius 9, while co = 4 gives radius 3.
                int tam = co / 2;
                GiaoDien.pokeBall(g, x + tam, y + tam,
                    Math.max(3, co * 9 / 20), 0);
            }
            return;
        }
        // Guards the HINH index, so negative ids, ids of 54 or more, and null slots draw nothing.
        if (icon < 0 || icon >= HINH.length || HINH[icon] == null) return;
        if (GhiChu.bat) {
            GhiChu.bieu(g, "bieu-tuong-" + icon, x, y, co, co);
        }
        // Read once into a local so the null check and the call use the same renderer.
        ChuUI bo = ChuUI.bo;
        if (bo != null && bo.hinh(g, HINH[icon], x, y, co, fg, bg)) {
            return;
        }
        veJ2me(g, HINH[icon], x, y, co, fg, bg);
    }

    /**
     * Offers the id to KhungNro.icon with fg first; if that declines, ve asks KhungNro.icon again
     * with -1 before the other renderers.
     */
    public static void veBong(Graphics g, int icon, int x, int y, int co, int fg, int bg) {
        if (KhungNro.icon(g, icon, x, y, co, fg)) return;
        ve(g, icon, x, y, co, fg, bg);
    }

    // Lệnh: 0 tròn đặc, 1 chữ nhật bo góc, 2 nét thẳng, 3 đa giác (quạt tam giác),
    // 4 vòng, 5 đổi màu, 6 cung, 7 đường gấp khúc; toạ độ tính theo % của co.
    static void veJ2me(Graphics g, float[] shape, int x, int y, int co, int fg, int bg) {
        // The colour set by command 5 stays on g after drawing, and every HINH entry opens with a
        // colour command, so none inherits the caller's colour.
        VeTay.ghi("BieuTuong vector");
        int i = 0;
        // i always points at the next command code, so each branch must consume exactly its
        // operand count. A truncated stream throws ArrayIndexOutOfBoundsException.
        while (i < shape.length) {
            int lenh = (int)shape[i++];
            if (lenh == 0) {
                // Grid values scale as value·co/100 truncated toward zero, plus the box origin: at
                // co = 24, 50 becomes 12 and 33 becomes 7.
                int cx = x + (int)(shape[i++] * co / 100f);
                int cy = y + (int)(shape[i++] * co / 100f);
                int r = Math.max(1, (int)(shape[i++] * co / 100f));
                g.fillArc(cx - r, cy - r, r * 2, r * 2, 0, 360);
            } else if (lenh == 1) {
                int rx = x + (int)(shape[i++] * co / 100f);
                int ry = y + (int)(shape[i++] * co / 100f);
                int w = Math.max(1, (int)(shape[i++] * co / 100f));
                int h = Math.max(1, (int)(shape[i++] * co / 100f));
                // The corner value is divided by 50, not 100, because fillRoundRect takes arc
                // diameters: 14 at co = 24 gives 6.
                int cung = (int)(shape[i++] * co / 50f);
                g.fillRoundRect(rx, ry, w, h, cung, cung);
            } else if (lenh == 2) {
                int x1 = x + (int)(shape[i++] * co / 100f);
                int y1 = y + (int)(shape[i++] * co / 100f);
                int x2 = x + (int)(shape[i++] * co / 100f);
                int y2 = y + (int)(shape[i++] * co / 100f);
                int da = Math.max(1, (int)(shape[i++] * co / 100f));
                // J2ME line luôn mảnh 1 px; lặp ngang để nét có bề dày.
                for (int d = -da / 2; d <= da / 2; d++) {
                    g.drawLine(x1 + d, y1, x2 + d, y2);
                }
            } else if (lenh == 3) {
                // n vertices follow. The fan from vertex 0 draws n − 2 triangles; fewer than 3
                // vertices draw nothing but still skip n·2 values.
                int n = (int)shape[i++];
                int dau = i;
                int x0 = x + (int)(shape[dau] * co / 100f);
                int y0 = y + (int)(shape[dau + 1] * co / 100f);
                for (int p = 1; p + 1 < n; p++) {
                    int k = dau + p * 2;
                    int x1 = x + (int)(shape[k] * co / 100f);
                    int y1 = y + (int)(shape[k + 1] * co / 100f);
                    int x2 = x + (int)(shape[k + 2] * co / 100f);
                    int y2 = y + (int)(shape[k + 3] * co / 100f);
                    g.fillTriangle(x0, y0, x1, y1, x2, y2);
                }
                i = dau + n * 2;
            } else if (lenh == 4) {
                int cx = x + (int)(shape[i++] * co / 100f);
                int cy = y + (int)(shape[i++] * co / 100f);
                // Unlike command 0, r is not raised to 1, so a tiny co can give r = 0.
                int r = (int)(shape[i++] * co / 100f);
                int da = Math.max(1, (int)(shape[i++] * co / 100f));
                for (int d = 0; d < da; d++) {
                    // Each pass shrinks the diameter by 2 and moves the box in by 1, giving
                    // concentric circles: r = 10, da = 3 draws diameters 20, 18 and 16.
                    int dk = (r - d) * 2;
                    g.drawArc(cx - r + d, cy - r + d, dk, dk, 0, 360);
                }
            } else if (lenh == 5) {
                g.setColor(mau((int)shape[i++], fg, bg));
            } else if (lenh == 6) {
                int cx = x + (int)(shape[i++] * co / 100f);
                int cy = y + (int)(shape[i++] * co / 100f);
                int r = (int)(shape[i++] * co / 100f);
                // Start and sweep are raw degrees for fillArc and drawArc, unscaled by co.
                int bd = (int)shape[i++];
                int kt = (int)shape[i++];
                int mong = (int)(shape[i++] * co / 100f);
                // Thickness is scaled like a coordinate, so small sizes turn outlines into filled
                // sectors: thickness 8 at co = 10 truncates to 0 and fills.
                if (mong <= 0) {
                    g.fillArc(cx - r, cy - r, r * 2, r * 2, bd, kt);
                } else {
                    // Mô phỏng nét cung có bề dày bằng các arc đồng tâm.
                    for (int d = 0; d < mong; d++) {
                        int dk = (r - d) * 2;
                        g.drawArc(cx - r + d, cy - r + d, dk, dk, bd, kt);
                    }
                }
            } else if (lenh == 7) {
                int n = (int)shape[i++];
                // The thickness comes before the points here, unlike command 2. Each segment is
                // repeated along y, whereas command 2 offsets along x.
                int da = Math.max(1, (int)(shape[i++] * co / 100f));
                int dau = i;
                for (int p = 0; p + 1 < n; p++) {
                    int k = dau + p * 2;
                    int x1 = x + (int)(shape[k] * co / 100f);
                    int y1 = y + (int)(shape[k + 1] * co / 100f);
                    int x2 = x + (int)(shape[k + 2] * co / 100f);
                    int y2 = y + (int)(shape[k + 3] * co / 100f);
                    for (int d = -da / 2; d <= da / 2; d++) {
                        g.drawLine(x1, y1 + d, x2, y2 + d);
                    }
                }
                i = dau + n * 2;
            } else {
                // Lệnh không rõ nghĩa phải dừng, không được đọc tiếp offset rác.
                return;
            }
        }
    }

    /**
     * Type numbers not listed, such as 0, 6, 9, 11, 12, negatives and anything above 16, fall back
     * to H_THUONG.
     */
    public static int heIcon(int loaiTe) {
        switch (loaiTe) {
            case 1: return H_LUA;
            case 2: return H_NUOC;
            case 3: return H_DIEN;
            case 4: return H_CO;
            case 5: return H_BANG;
            case 7: return H_DOC;
            case 8: return H_DAT;
            case 10: return H_SIEU_LINH;
            case 13: return H_MA;
            case 14: return H_RONG;
            case 15: return H_BONG_TOI;
            case 16: return H_THEP;
            default: return H_THUONG;
        }
    }
}
