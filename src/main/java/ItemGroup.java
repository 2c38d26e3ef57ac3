/*
 * Holds a named group whose entries table starts empty on construction.
 */
import java.util.Hashtable;

public class ItemGroup {

    public Hashtable entries;

    public String name;

    public String foreUrl;

    public Callback error = null;

    public ItemGroup() {
        entries = new Hashtable();
    }
}
