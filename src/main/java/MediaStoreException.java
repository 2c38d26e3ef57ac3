/**
 * Checked exception that carries only a message, passed straight to Exception.
 */
public class MediaStoreException extends Exception {
    public MediaStoreException(String msg) {
        super(msg);
    }
}
