package com.prisavik.pokemon.hd;

// Bo tri tu dong cho HUD de nut khong chong len nhau o moi kich thuoc man hinh.
public final class HudBoTri {
    // ---- Kich thuoc toi thieu / khe thoang ----
    public static float dpLogic = 1f; // he so dp -> px
    /**
     * dpLogic must be set before boTri, because every minimum size is derived from it.
     */
    public static float dp(float d) { return d * dpLogic; }
    public static float rMin()  { return dp(22f); }  // ban kinh nut toi thieu
    public static float cach()  { return dp(8f); }   // khe thoang toi thieu giua 2 mep nut
    // Ban kinh nut hang tren, it nhat 12.5px.
    public static float rTren() { return Math.max(12.5f, rMin()); }
    // Ban kinh nut menu: lon hon nut hang tren.
    public static float rMenu() { return Math.max(rTren() * 1.35f, rMin() + dp(2f)); }
    // Buoc ngang giua hai nut lien tiep cua hang tren.
    public static float buocTren() { return Math.max(29f, rTren() * 2f + cach()); }
    /**
     * This reads T, so it is only meaningful after boTri has set the bounds.
     */
    public static float yNutTren() { return T + rTren() + 2.5f; }
    // Nut hang tren thu "so", dem tu mep phai.
    public static float xNutTren(int so) { return R - rTren() - 1f - so * buocTren(); }
    // Khoang tu mep tren xuong minimap, ngay duoi hang nut tren.
    public static int yTheMiniMap() { return (int)Math.ceil(rTren() * 2f + 2.5f + Math.max(3f, cach())); }
    public static float W_NHAN = 80f, H_NHAN = 11f, KHE_NHAN = 2f; // kich thuoc o nhan duoi nut bong
    // Chi so nut
    public static final int N_DANH = 0, N_C0 = 1, N_C1 = 2, N_C3 = 3, N_C4 = 4, N_DOI_BO = 5, N_MUC_TIEU = 6, N_HP = 7, N_PP = 8,
            N_MENU = 9, N_TU_DONG = 10, N_CHAT = 11, N_THEM = 12, N_CHINH = 13, N_CHAT_BONG = 14, N_CAI_DAT = 16, N_TD_CAI = 17, N_MINIMAP = 18, SO_NUT = 19;
    /**
     * Index 15 sits between 14 and 16, and TEN follows index order, so both must change together.
     */
    public static final int N_BONG = 15;
    public static final String[] TEN = { "danh", "chieu0", "chieu1", "chieu3", "chieu4", "doi_bo", "muc_tieu",
            "hp", "pp", "menu", "tu_dong", "chat", "them", "chinh", "chat_bong", "bong", "cai_dat", "tu_dong_cai_dat", "minimap" };

    /**
     * The layout is kept in shared static arrays. Each boTri call overwrites the previous layout.
     */
    public static final float[] NX = new float[SO_NUT], NY = new float[SO_NUT], NR = new float[SO_NUT];
    public static float jx0, jy0, jr; // vung joystick: tam (jx0, jy0), ban kinh jr
    /**
     * The game-area bounds are set by boTri, and kep and kiem read them.
     */
    public static float L, T, R, B;

    static void dat(int i, float x, float y, float r) { NX[i] = x; NY[i] = y; NR[i] = r; }

    // O nhan nam ngay duoi nut bong: { trai, tren, phai, duoi }.
    public static float[] oNhanBong() {
        float x = NX[N_BONG], y = NY[N_BONG] + NR[N_BONG] + KHE_NHAN;
        return new float[] { x - W_NHAN / 2, y, x + W_NHAN / 2, y + H_NHAN };
    }
    // Khoang cach tu tam (px,py) toi o nhan (0 neu nam trong)
    static float denO(float px, float py, float[] o) {
        // The distance is 0 on an axis where the point lies between the box edges, so a point
        // inside the box gives 0.
        float dx = Math.max(Math.max(o[0] - px, 0), px - o[2]);
        float dy = Math.max(Math.max(o[1] - py, 0), py - o[3]);
        return (float)Math.sqrt(dx * dx + dy * dy);
    }
    // Thu dat bong o (tx,ty,tr): trong man, cach moi nut & joystick >= d, va o nhan khong chong nut/joystick.
    // Neu khong hop le thi tra nut bong ve vi tri cu.
    static boolean choBongTot(float tx, float ty, float tr, float d) {
        // The current bong position is saved so that a rejected candidate leaves NX/NY/NR
        // unchanged.
        float bkX = NX[N_BONG], bkY = NY[N_BONG], bkR = NR[N_BONG];
        dat(N_BONG, tx, ty, tr);
        float[] o = oNhanBong();
        boolean ok = tx - tr >= L && tx + tr <= R && ty - tr >= T
                && o[0] >= L && o[2] <= R && o[3] <= B;
        // The loop stops before N_MINIMAP, so the minimap (the last index) is never tested.
        for (int i = 0; ok && i < N_MINIMAP; i++) {
            if (i == N_BONG) continue;
            // Each candidate must clear every other button by at least d between edges.
            if (Math.sqrt((NX[i]-tx)*(NX[i]-tx) + (NY[i]-ty)*(NY[i]-ty)) < NR[i] + tr + d) ok = false;
            if (denO(NX[i], NY[i], o) < NR[i] + d) ok = false;     // o nhan khong chong nut bat ky
        }
        if (ok) {
            if (Math.sqrt((jx0-tx)*(jx0-tx) + (jy0-ty)*(jy0-ty)) < jr + tr + d || denO(jx0, jy0, o) < jr + d) ok = false; }
        if (!ok) dat(N_BONG, bkX, bkY, bkR);
        return ok;
    }

    private HudBoTri() {}

    // Bo tri cac nut trong vung game [L..R] x [T..B]. r0 la ti le chung, C[g] la ti le rieng cua nhom g,
    // hitX[g]/hitY[g] la do lech cua nhom g (0: joystick, 1: cum phim, 2: HP/PP, 3: chat bong).
    public static void boTri(float vl, float vt, float vr, float vb, float r0, float[] C, float[] hitX, float[] hitY) {
        L = vl; T = vt; R = vr; B = vb;
        final float rMin = rMin(), cach = cach();
        // --- 1. Cum phim: nut danh o goc duoi-phai, 4 nut chieu tren mot vong quanh no
        float sPhim = C[1] * r0;
        float rQ = Math.max(31f * sPhim, dp(6f) + rMin), rTr = Math.max(18.5f * sPhim, rMin);
        // atan(0.5) is about 26.57 degrees. Adjacent skill buttons sit this many degrees apart on
        // the ring.
        float hgoc = (float)Math.toDegrees(Math.atan(0.5));   // goc giua hai nut chieu ke nhau
        // Ban kinh vong: du de hai nut chieu ke nhau cach nhau it nhat "cach".
        float fRing = Math.max(76f * sPhim,
                Math.max((rTr * 2f + cach) / ((float)Math.sin(Math.toRadians(hgoc / 2f)) * 2f), rQ + rTr + cach));
        // These angles are about 180, 153.4, 116.6 and 90 degrees. They run from left of the danh
        // button to straight above it.
        float[] phimA = { 180f, 180f - hgoc, hgoc + 90f, 90f };
        float cQX = R - Math.max(44f * sPhim, Math.max(rQ + 2, rTr + 2)) + hitX[1];
        float cQY = B - Math.max(44f * sPhim, Math.max(rQ + 2, rTr + 2)) + hitY[1];
        dat(N_DANH, cQX, cQY, rQ);
        for (int k = 0; k < 4; k++)
            dat(k + 1, cQX + fRing * (float)Math.cos(Math.toRadians(phimA[k])),
                       cQY - fRing * (float)Math.sin(Math.toRadians(phimA[k])), rTr);
        // --- 2. Doi bo + muc tieu + HP + PP quanh cum phim
        float rDB = Math.max(sPhim * 10f, rMin);
        dat(N_DOI_BO, NX[N_C0] - rTr - rDB - cach,
                Math.min(NY[N_C0] + rTr - rDB, B - rDB), rDB);             // ben trai nut chieu0
        float r6 = Math.max(12.5f * sPhim, rMin);
        float vanh = fRing + rTr;                                      // mep ngoai vong phim
        // 0.7071 is about cos 45°, so the button sits on the up-left diagonal at distance vanh +
        // r6 + cach + dp(4) from the centre.
        float off6 = (vanh + r6 + cach + dp(4f)) * 0.7071f;
        dat(N_MUC_TIEU, cQX - off6, cQY - off6, r6);                   // cheo tren-trai, ngoai vong phim
        float sHp = C[2] * r0;
        float rP = Math.max(14f * sHp, rMin);
        float hpX = Math.min(cQX - 112f * sPhim, NX[N_DOI_BO] - rDB - rP - cach) + hitX[2];
        float hpY = 20f * sPhim + cQY + hitY[2];
        // The HP button is kept left of both a fixed offset and the doi bo button, whichever is
        // further left.
        dat(N_HP, hpX, hpY, rP);
        dat(N_PP, hpX - Math.max(sHp * 33f, rP * 2f + cach), hpY, rP);

        // --- 3. Hang tren, tu mep phai sang trai
        dat(N_TU_DONG, xNutTren(0), yNutTren(), rTren());
        dat(N_TD_CAI, xNutTren(1), yNutTren(), rTren());
        dat(N_CAI_DAT, xNutTren(2), yNutTren(), rTren());
        dat(N_CHAT, xNutTren(3), yNutTren(), rTren());
        dat(N_THEM, xNutTren(4), yNutTren(), rTren());
        dat(N_CHINH, xNutTren(5), yNutTren(), rTren());

        // --- 3b. Menu tam dat o giua-duoi.
        float rM = rMenu();
        // This is only a provisional position. Step 7 recomputes it once the other buttons are
        // final.
        dat(N_MENU, (L + R) / 2f, B - rM - dp(4f), rM);

        // --- 4. Chat bong va joystick o goc duoi-trai
        float sChat = C[3] * r0;
        float r14 = Math.max(12f * sChat, rMin);
        float sJoy = C[0] * r0;
        // The chat bong button is placed before the joystick and is not kept away from it. kiem()
        // also skips that pair.
        dat(N_CHAT_BONG, L + Math.max(sChat * 13f, r14 + 1f) + hitX[3], B - 140f * sJoy + hitY[3], r14);
        jr = 42f * sJoy;
        float lechJoy = sJoy * 58f;
        jx0 = L + lechJoy + hitX[0];
        jy0 = B - lechJoy + hitY[0];
        dat(N_MINIMAP, -1000f, -1000f, 0f); // minimap khong tham gia va cham
        // Bong and minimap are parked far off-screen with radius 0, so step 5 never pushes
        // anything away from them.
        dat(N_BONG, -1000f, -1000f, 0f);    // vi tri that dat o buoc 6

        // --- 5. Day muc tieu, HP, PP, chat bong ra khoi cac nut khac (toi da 40 vong),
        // moi lan day deu giu nut trong man.
        final int[] KEMNOI = { N_MUC_TIEU, N_HP, N_PP, N_CHAT_BONG };
        for (int vong = 0; vong < 40; vong++) {
            boolean daDay = false;
            for (int k : KEMNOI) {
                kep(k);
                for (int j = 0; j < N_MINIMAP; j++) {
                    // The menu is skipped because step 7 places it again afterwards.
                    if (j == k || j == N_MENU) continue;
                    float dx = NX[k] - NX[j], dy = NY[k] - NY[j];
                    float can = NR[k] + NR[j] + cach;
                    float d2 = dx * dx + dy * dy;
                    // Written as !(d2 >= can*can) rather than d2 < can*can, so a NaN distance also
                    // counts as overlapping and gets pushed.
                    if (!(d2 >= can * can)) {
                        float d = (float)Math.sqrt(d2);
                        // When two centres coincide there is no direction to push along, so the
                        // button is pushed left by one unit vector.
                        if (d < 0.01f) { dx = -1f; d = 1f; dy = 0f; } // trung tam: day sang trai
                        // The extra 0.5 overshoots the required gap so that float rounding cannot
                        // leave the pair just short of "can" on the next pass.
                        float day = can - d + 0.5f;
                        NX[k] += dx / d * day;
                        NY[k] += dy / d * day;
                        daDay = true;
                    }
                }
                // Clamping again after the pushes may bring back an overlap. That is why the outer
                // loop repeats until nothing moves, up to 40 rounds.
                kep(k);
            }
            if (!daDay) break;
        }

        // --- 6. Tim cho cho nut bong: thu 9 huong quanh nut danh, mo rong dan ban kinh.
        // Khong tim duoc thi dua len hang tren.
        float rBong = Math.max(sPhim * 16f, rMin);
        boolean coBong = false;
        int[] hBong = { 160, 150, 170, 140, 180, 130, 190, 120, 200 };
        // The search radius grows in steps of rBong/2, starting just outside the ring and stopping
        // about 10 radii beyond it. The first angle that fits at the smallest radius wins.
        for (float d = vanh + rBong + cach; !coBong && d < rBong * 10f + vanh; d += rBong / 2f)
            for (int a = 0; !coBong && a < hBong.length; a++)
                coBong = choBongTot(cQX + d * (float)Math.cos(Math.toRadians(hBong[a])),
                                    cQY - d * (float)Math.sin(Math.toRadians(hBong[a])), rBong, cach);
        if (!coBong) dat(N_BONG, xNutTren(7), yNutTren(), rTren());

        // --- 7. Menu o giua-duoi, trong khoang trong giua joystick va cac nut ben phai
        // cung do cao; neu khong du cho thi dua len hang tren.
        float menuTrai = jx0 + jr + cach, menuPhai = R;
        int[] theoDoi = { N_DANH, 1, 2, 3, 4, 5, N_HP, N_PP, N_BONG };
        float menuY = NY[N_MENU];
        for (int k : theoDoi)
            if (NY[k] + NR[k] > menuY - NR[N_MENU] - cach)
                menuPhai = Math.min(menuPhai, NX[k] - NR[k] - cach);
        float menuW = menuPhai - menuTrai;
        // The menu needs at least a full minimum diameter. Otherwise it moves to the top row.
        if (menuW >= rMin * 2f) {
            float menuBan = Math.max(rMin, Math.min(NR[N_MENU], menuW / 2f));
            // The centre is clamped into the free band, keeping it as close to screen centre as
            // the band allows.
            float menuX = Math.max(menuTrai + menuBan, Math.min(menuPhai - menuBan, (L + R) / 2f));
            dat(N_MENU, menuX, B - menuBan - dp(4f), menuBan);
        } else {
            dat(N_MENU, xNutTren(6), yNutTren(), rTren());
        }
    }

    // Đẩy một nút vào trong màn.
    static void kep(int k) {
        float r = NR[k];
        if (NX[k] < L + r) NX[k] = L + r;
        if (NX[k] > R - r) NX[k] = R - r;
        if (NY[k] < T + r) NY[k] = T + r;
        if (NY[k] > B - r) NY[k] = B - r;
    }

    // Kiem tra bo tri hien tai (khong tinh minimap); tra ve chuoi rong neu khong co loi.
    public static String kiem() {
        StringBuffer sb = new StringBuffer();
        // These tolerances keep float error from reporting layouts that sit right at the limits.
        float min = rMin() - 0.01f, cach = cach() - 0.6f;
        for (int i = 0; i < N_MINIMAP; i++) {
            if (NR[i] < min) sb.append("NHO ").append(TEN[i]).append(" r=").append(NR[i]).append(" < ").append(rMin()).append('\n');
            if (NX[i] - NR[i] < L - 0.5f || NX[i] + NR[i] > R + 0.5f || NY[i] - NR[i] < T - 0.5f || NY[i] + NR[i] > B + 0.5f)
                sb.append("NGOAI ").append(TEN[i]).append('\n');
            for (int j = i + 1; j < N_MINIMAP; j++) {
                float g = (float)Math.sqrt((NX[j]-NX[i])*(NX[j]-NX[i]) + (NY[j]-NY[i])*(NY[j]-NY[i])) - NR[i] - NR[j];
                if (g < cach) sb.append("SAT ").append(TEN[i]).append(" x ").append(TEN[j]).append(" cach ").append(g).append('\n');
            }
            // Chat bong is the one button allowed to sit over the joystick area.
            if ((i != N_CHAT_BONG) && Math.sqrt((NX[i]-jx0)*(NX[i]-jx0) + (NY[i]-jy0)*(NY[i]-jy0)) < jr + NR[i])
                sb.append("CAN ").append(TEN[i]).append('\n');
        }
        float[] o = oNhanBong();
        if (o[0] < L - 0.5f || o[2] > R + 0.5f || o[1] < T - 0.5f || o[3] > B + 0.5f) sb.append("NGOAI nhan_bong\n");
        for (int i = 0; i < N_MINIMAP; i++)
            if (i != N_BONG && denO(NX[i], NY[i], o) < NR[i] + cach)
                sb.append("SAT nhan_bong x ").append(TEN[i]).append('\n');
        if (denO(jx0, jy0, o) < jr) sb.append("CAN nhan_bong\n");
        // Minimap khong duoc sat vao hang nut tren.
        float baseTop = yNutTren() + rTren();
        // The minimap offset from T must clear the bottom of the top-row buttons plus the gap,
        // within the same 0.6 tolerance.
        if (T + yTheMiniMap() < baseTop + cach() - 0.6f)
            sb.append("MINIMAP sat hang nut tren\n");
        return sb.toString();
    }
}
