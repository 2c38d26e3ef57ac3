import java.util.Hashtable;

/**
 * A catalog (group.aspx) as fetchCatalog reads it: the items keyed "1".."n", the catalog name and
 * the past-issues url; an error answer puts its code in body and its text in contentType.
 */
public class HttpRequest {
    public Hashtable headers = new Hashtable();
    public String url;            // catalogname
    public String method;         // foreurl
    public String body;           // validerrorcode
    public String contentType;    // validerrorinfo
    public boolean followRedirects;
}
