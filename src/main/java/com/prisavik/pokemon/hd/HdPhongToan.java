package com.prisavik.pokemon.hd;

/**
 * Phép tính phóng dùng chung cho phần vẽ và phần đổi toạ độ chạm.
 */
public final class HdPhongToan {

    /** Khoảng chừa ở đáy khi phóng khung đầy đủ. */
    private static final float DAY_AN_TOAN = 6f;
    /** Thời gian hiện dần khi mở (ms). */
    public static final long MO_MS = 180L;
    /** Quá thời gian này không vẽ lại thì lần vẽ sau được coi là mở mới (ms). */
    public static final long HET_MS = 300L;

    private HdPhongToan() {}

    /**
     * Hệ số phóng lớn nhất cho một vùng, không vượt heSoToi, làm tròn xuống
     * theo bước 1/heSoVatly.
     */
    public static float heSo(int w, int h, int phimD, float tdY, float tdW,
                             float tdH, float heSoToi, int heSoVatly,
                             boolean coDayDu) {
        // A 12 margin on each side horizontally; full frames keep their own top and a 6 bottom
        // gap, while other frames keep 14 above the key bar.
        float haiTruc = coDayDu
                ? Math.min((w - 24f) / tdW,
                        (h - phimD - DAY_AN_TOAN - tdY) / tdH)
                : Math.min((w - 24f) / tdW, (h - phimD - 14f) / tdH);
        float z = Math.min(haiTruc, heSoToi);
        float phan = Math.max(1, heSoVatly);
        // Rounded down to a physical-pixel step, for example z 1.87 with scale 3 gives 5/3, about
        // 1.67.
        return (float) Math.floor(z * phan) / phan;
    }

    /**
     * Đổi toạ độ chạm trên màn đã phóng về toạ độ gốc; vùng thanh phím dưới
     * cùng giữ nguyên.
     */
    public static int doi(float hien, float zoom, float canh, int y, int wh,
                          int phimD) {
        // Touches in the key bar, or with no zoom or shift, pass through unchanged; both axes test
        // the y coordinate.
        if (zoom == 1f && canh == 0f || y >= wh - phimD) return (int) hien;
        return (int) Math.floor((hien - canh) / zoom);
    }

    /**
     * Trạng thái phóng của một lớp.
     */
    public static final class Lop {
        public Object man;
        public long lucMo, lanCuoi = Long.MIN_VALUE / 2;
        public float z = 1f, dx, dy, tdX, tdY, tdW, tdH;

        /** Trả về true khi là màn mới hoặc đã lâu không vẽ; khi đó đặt lại thẻ đích. */
        public boolean vao(Object man, long now) {
            // A different screen object, or no draw for more than 300 ms, starts a new opening and
            // clears the recorded frame.
            boolean moi = man != this.man || now - lanCuoi > HET_MS;
            if (moi) {
                this.man = man; lucMo = now; tdW = 0; tdH = 0;
            }
            lanCuoi = now; return moi;
        }

        public float doMo(long now) {
            float v = 1f - Math.min(1f, Math.max(0f,
                    (now - lucMo) / (float)MO_MS));
            // This is an ease-out cubic from 0 to 1 over 180 ms; at 90 ms it gives 0.875.
            return 1f - v * v * v;
        }

        public boolean dangDong(long now) {
            // The layer counts as opening only while it was drawn within 100 ms and opened within
            // 220 ms.
            return now - lanCuoi < 100 && now - lucMo < 220;
        }

        public void boPhong() { z = 1f; dx = 0f; dy = 0f; }
    }

    /**
     * Tính hệ số phóng theo độ mở và độ dời x/y, làm tròn theo bước 1/heSoVatly.
     */
    public static float[] bienDoi(int w, int h, int phimD, float tdX, float tdY,
                                  float tdW, float tdH, float zoom,
                                  int heSoVatly, float mo, boolean coDayDu) {
        int phan = Math.max(1, heSoVatly);
        // The scale grows from 92% to 100% of zoom as the opening proceeds.
        float zanh = zoom * (0.92f + 0.08f * mo);
        float dx = Math.round((w / 2f - (tdX + tdW / 2f) * zanh) * phan) / (float)phan;
        float dy;
        if (coDayDu) {
            // Full frames scale around their top edge, so that edge stays where it is.
            dy = Math.round((tdY - tdY * zanh) * phan) / (float)phan;
        } else {
            // The area is centred in the space above the key bar, 2 lower, and starts 14 further
            // down, sliding up as it opens.
            dy = Math.round(((h - phimD) / 2f + 2f + (1f - mo) * 14f
                    - (tdH / 2f + tdY) * zanh) * phan) / (float)phan;
        }
        return new float[] { zanh, dx, dy };
    }
}
