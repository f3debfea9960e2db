package network;

/** Giải nén dữ liệu gói tin. */
public interface GiaiNen {
    /**
     * Takes a compressed packet and returns its decompressed bytes.
     */
    byte[] giai(byte[] goi) throws Exception;
}
