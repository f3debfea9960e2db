/*
 * Inflates a zlib packet, doubling the output buffer whenever it fills, then trims the result to
 * the bytes produced.
 */
package network;

import java.io.IOException;
import java.util.zip.Inflater;

/** Giải nén zlib bằng Inflater. */
public class GiaiNenZip implements GiaiNen {
    public byte[] giai(byte[] goi) throws Exception {
        Inflater giai = new Inflater();
        try {
            giai.setInput(goi);
            // The first buffer is four times the input and never under 1024 bytes: a 100-byte
            // packet gets 1024, and a 1000-byte packet gets 4000.
            byte[] ra = new byte[Math.max(1024, goi.length * 4)];
            int n = 0;
            while (!giai.finished()) {
                if (n == ra.length) {
                    byte[] moi = new byte[ra.length * 2];
                    System.arraycopy(ra, 0, moi, 0, n);
                    ra = moi;
                }
                int z = giai.inflate(ra, n, ra.length - n);
                // Zero output while waiting for input or a dictionary means the data is truncated
                // or unusable, and throwing here stops an endless loop.
                if (z == 0 && (giai.needsInput()
                        || giai.needsDictionary())) {
                    throw new IOException("goi nen hong");
                }
                n += z;
            }
            byte[] ket = new byte[n];
            System.arraycopy(ra, 0, ket, 0, n);
            return ket;
        } finally {
            giai.end();
        }
    }
}
