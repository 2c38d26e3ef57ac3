/*
 * Holds public text fields, a count and an attribute table with no methods, so callers read and
 * write them directly.
 */
import java.util.Hashtable;

public class Record {

    public String title;
    public String subtitle;
    public String url;

    public int count;
    public String type;

    public String value;
    /**
     * Each new Record starts with its own empty table.
     */
    public Hashtable attributes = new Hashtable();
    public String label;
    public String description;
}
