/**
 * Plain holder of four public strings with no behavior of its own.
 */
public class KeyValueHolder {
    public String name;
    public String value;
    public String extra;
    public String tag;
}
