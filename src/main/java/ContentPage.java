import java.util.Hashtable;

public class ContentPage {
    public String title;
    public int rank;
    public String url;
    public Hashtable properties = new Hashtable();
    public Callback cover = null;
}
