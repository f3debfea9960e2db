/*
 * Implements the `RecordStore` API on plain files, with no caching: every public call takes the
 * one global lock, reads the whole file into a list, and for writes rewrites the whole file.
 * Record ids are 1-based positions in that list, so with 3 records the valid ids are exactly 1 to
 * 3.
 */
package javax.microedition.rms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.lcdui.NenAndroid;

/**
 * Mỗi kho là một tệp "tên.rms" trong thư mục files của ứng dụng: số bản ghi, rồi từng bản ghi
 * (độ dài + dữ liệu). Mỗi thao tác đọc hoặc ghi thẳng tệp, nên mọi thay đổi đã nằm trên đĩa ngay
 * khi hàm trả về, kể cả khi tiến trình bị giết ngay sau đó.
 */
public class RecordStore {
    private static final String DUOI = ".rms";
    /**
     * One lock for every store and every thread. Each read-modify-write of a file completes before
     * another begins, at the cost of serialising work on different stores too.
     */
    private static final Object KHOA = new Object();

    /**
     * An instance keeps only the path. Two instances opened with the same name therefore see each
     * other's writes immediately.
     */
    private final File tep;

    private RecordStore(File tep) {
        this.tep = tep;
    }

    private static File tep(String ten) {
        return new File(NenAndroid.ungDung.getFilesDir(), ten + DUOI);
    }

    public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
            throws RecordStoreException {
        RecordStore rs = new RecordStore(tep(recordStoreName));
        synchronized (KHOA) {
            // The existence check and the first write happen under the lock, so two concurrent
            // opens cannot both create the file. A new store holds just a record count of 0.
            if (!rs.tep.exists()) {
                if (!createIfNecessary) throw new RecordStoreNotFoundException(recordStoreName);
                rs.ghi(new ArrayList<byte[]>());
            }
        }
        return rs;
    }

    public static void deleteRecordStore(String recordStoreName) throws RecordStoreException {
        synchronized (KHOA) {
            // `File.delete` returns false both when the file is missing and when deletion fails.
            // Both cases surface as `RecordStoreNotFoundException`.
            if (!tep(recordStoreName).delete()) throw new RecordStoreNotFoundException(recordStoreName);
        }
    }

    /** Tên các kho đang có; null khi chưa có kho nào. */
    public static String[] listRecordStores() {
        ArrayList<String> ten = new ArrayList<String>();
        synchronized (KHOA) {
            String[] tat = NenAndroid.ungDung.getFilesDir().list();
            for (int i = 0; tat != null && i < tat.length; i++) {
                // Strips the suffix, so "scores.rms" lists as "scores". A leftover
                // "scores.rms.tmp" does not end in ".rms" and is skipped.
                if (tat[i].endsWith(DUOI)) ten.add(tat[i].substring(0, tat[i].length() - DUOI.length()));
            }
        }
        return ten.isEmpty() ? null : ten.toArray(new String[0]);
    }

    /** Mọi thay đổi đã được ghi xuống tệp, nên đóng không còn việc gì để làm. */
    public void closeRecordStore() {
    }

    public int getNumRecords() throws RecordStoreException {
        synchronized (KHOA) {
            // Counting parses the entire file.
            return doc().size();
        }
    }

    /** Bản sao bản ghi số recordId (đếm từ 1); null khi bản ghi rỗng. */
    public byte[] getRecord(int recordId) throws RecordStoreException {
        synchronized (KHOA) {
            ArrayList<byte[]> ds = doc();
            byte[] b = ds.get(chiSo(recordId, ds.size()));
            // Because an empty record is reported as null, a record added with `numBytes` 0 reads
            // back as null rather than as an empty array.
            return b.length == 0 ? null : b;
        }
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        synchronized (KHOA) {
            ArrayList<byte[]> ds = doc();
            // The new id is the new size: a store with 3 records returns id 4.
            ds.add(cat(data, offset, numBytes));
            ghi(ds);
            return ds.size();
        }
    }

    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
        synchronized (KHOA) {
            ArrayList<byte[]> ds = doc();
            // The replacement may have a different length from the old record. The whole file is
            // rewritten either way.
            ds.set(chiSo(recordId, ds.size()), cat(newData, offset, numBytes));
            ghi(ds);
        }
    }

    private static int chiSo(int recordId, int so) throws RecordStoreException {
        // Only 1 to `so` is accepted. With `so` = 3, id 3 maps to list index 2, while ids 0 and 4
        // throw.
        if (recordId < 1 || recordId > so) throw new RecordStoreException("recordId " + recordId);
        return recordId - 1;
    }

    private static byte[] cat(byte[] data, int offset, int numBytes) {
        // Copies just the requested range into a new array. With `numBytes` 0, `data` is never
        // touched; a negative length or an out-of-range slice throws the usual array exceptions.
        byte[] b = new byte[numBytes];
        if (numBytes > 0) System.arraycopy(data, offset, b, 0, numBytes);
        return b;
    }

    private ArrayList<byte[]> doc() throws RecordStoreException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(tep)))) {
            // Format: an int count, then each record as an int length followed by its bytes. A
            // truncated file ends in `EOFException`, which is wrapped below.
            int so = in.readInt();
            ArrayList<byte[]> ds = new ArrayList<byte[]>(so);
            for (int i = 0; i < so; i++) {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                ds.add(b);
            }
            return ds;
        } catch (IOException e) {
            // Any I/O failure, including a missing file, becomes a `RecordStoreException` carrying
            // only the exception's text.
            throw new RecordStoreException(e.toString());
        }
    }

    private void ghi(ArrayList<byte[]> ds) throws RecordStoreException {
        // The full content is written to a sibling ".tmp" file first. The original is replaced
        // only by the rename, so a failed write leaves the previous content in place.
        File tam = new File(tep.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tam)))) {
            out.writeInt(ds.size());
            for (byte[] b : ds) {
                out.writeInt(b.length);
                out.write(b);
            }
        } catch (IOException e) {
            // A partly written temp file is removed before reporting the failure.
            tam.delete();
            throw new RecordStoreException(e.toString());
        }
        if (!tam.renameTo(tep)) {
            tam.delete();
            throw new RecordStoreException("rename " + tep.getName());
        }
    }
}
