/*
 * Contract for a platform's in-game update downloader: CapNhat calls hoTro before batDau, then
 * polls trangThai, daTai and tong.
 */
package game.pokemon;

public interface CapNhatNen {
	/**
	 * Values trangThai returns; CapNhat treats any state other than CHUA or LOI as a download in
	 * progress.
	 */
	int CHUA = 0;
	int DANG_TAI = 1;
	int DANG_KIEM = 2;
	int XONG = 3;
	int LOI = 4;

	boolean hoTro(String url, String sha256);

	void batDau(String url, String sha256, String tenMoi);

	int trangThai();

	long daTai();

	long tong();

	String ghiChu();

	String loi();

	boolean caiLai();

	void huy();
}
