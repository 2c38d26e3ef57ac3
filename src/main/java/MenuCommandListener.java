/**
 * Receives the command code of each entry chosen on an OptionMenu.
 */
public interface MenuCommandListener {
    void onByteReceived(final byte value);
}
