/*
 * Sorts shop items by currency and marks items priced in locked luong, using either a description
 * prefix or a list of item ids read from a stream.
 */
package game.pokemon;

import game.model.GemTemp;
import game.model.MainChar;
import game.render.Res;

import java.io.DataInputStream;

public final class TienShop {

	public static final String NHAN = "[Lượng khoá] ";

	private TienShop() {
	}

	/**
	 * Returns 2 for locked luong, 1 for luong (typeMoney 0, or a null item), and 0 otherwise.
	 */
	public static int loai(GemTemp gem) {
		if (gem == null) {
			return 1;
		}
		if (gem.luongKhoa) {
			return 2;
		}
		return gem.typeMoney == 0 ? 1 : 0;
	}

	/**
	 * Strips the prefix, flags the item as locked, and blanks the stock pricing note.
	 */
	public static void nhanMoTa(GemTemp gem) {
		if (gem == null || gem.decript == null || !gem.decript.startsWith(NHAN)) {
			return;
		}
		gem.luongKhoa = true;
		String mo = gem.decript.substring(NHAN.length());
		if ("Giá tính bằng lượng khoá.".equals(mo)) {
			mo = "";
		}
		gem.decript = mo;
	}

	/**
	 * Reads a count byte, then that many one-byte item ids, stopping early if the stream runs dry;
	 * any error is ignored.
	 */
	public static void docNoiThem(DataInputStream is) {
		try {
			if (is == null || is.available() < 1) {
				return;
			}
			int soNoi = is.readUnsignedByte();
			for (int i = 0; i < soNoi && is.available() > 0; i++) {
				GemTemp gem = Res.getShopByID((short) is.readUnsignedByte());
				if (gem != null) {
					gem.luongKhoa = true;
				}
			}
		} catch (Throwable th) {
		}
	}

	public static long dangCo(MainChar nv, int loai) {
		if (nv == null) {
			return 0;
		}
		// 2: locked luong, 1: luong, otherwise xu
		if (loai == 2) {
			return Math.max(0, nv.luongKhoa);
		}
		return loai == 1 ? nv.luong : nv.charXu;
	}
}
