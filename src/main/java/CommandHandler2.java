/**
 * Implementers take one byte value at a time through onByteReceived, which returns nothing.
 */
public interface CommandHandler2 {
    void onByteReceived(final byte value);
}
