/**
 * Receives the key byte that AlertScreen forwards, at most once per load.
 */
public abstract interface CommandHandler {

    public abstract void accept(byte key);
}
