/*
 * Checked exception with a message, the base type for record store failures.
 */
package javax.microedition.rms;

public class RecordStoreException extends Exception {
    public RecordStoreException(String message) {
        super(message);
    }
}
