package game.model;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A pack of named files (*.sh), read whole when opened. Layout, big-endian as DataInputStream
 * reads it: short count, then count times { UTF name, int length, length bytes }.
 * init/getImg/hienTai/reset work on the one current pack.
 */
public class FilePack {
    private static FilePack current;
    private Hashtable files = new Hashtable();

    /**
     * Reads the pack from data, or from the resource path when data is null.
     */
    public FilePack(String path, byte[] data) throws IOException {
        DataInputStream dis = new DataInputStream(data != null ? new ByteArrayInputStream(data)
                : MIDlet.moTaiNguyen(path));
        // The count is a signed short: 0 or negative gives an empty pack, and 32767 is the most.
        for (int n = dis.readShort(); n > 0; n--) {
            String name = dis.readUTF();
            // A negative length, or data that ends early, throws here. init catches that and
            // leaves no current pack.
            byte[] b = new byte[dis.readInt()];
            dis.readFully(b);
            // If two entries share a name, the later one replaces the earlier.
            files.put(name, b);
        }
        dis.close();
    }

    /**
     * Opens path as the current pack; a pack that fails to read leaves none current.
     */
    public static void init(String path) {
        try {
            current = new FilePack(path, null);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read also drops whichever pack was current before.
            current = null;
        }
    }

    public static FilePack hienTai() {
        return current;
    }

    /**
     * Image from the current pack, or null when there is no current pack or no such file.
     */
    public static Image getImg(String name) {
        byte[] b = current == null ? null : current.loadFile(name);
        // Bytes that are not a decodable image make createImage throw, and that is not caught
        // here.
        return b == null ? null : Image.createImage(b, 0, b.length);
    }

    public static void reset() {
        current = null;
    }

    /**
     * Bytes of the named file, or null when the pack has none.
     */
    public byte[] loadFile(String name) {
        return (byte[]) files.get(name);
    }

    public void close() {
        // Only this pack's table is emptied; if it is the current pack, it stays current with no
        // files.
        files.clear();
    }
}
