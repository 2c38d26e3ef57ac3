/**
 * Receives the key byte that AlertScreen forwards, at most once per load.
 */
public abstract interface ActionHandler {

    public abstract void accept(byte key);
}
