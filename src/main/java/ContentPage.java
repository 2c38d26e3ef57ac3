/*
 * Plain holder for one page: title, page count, text, items table and callback.
 */
import java.util.Hashtable;

public class ContentPage {
    public String title;
    public int pageCount;
    public String infoText;
    public Hashtable items = new Hashtable();
    public Callback error = null;
}
