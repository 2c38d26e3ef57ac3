import java.util.Hashtable;

/**
 * A catalog (group.aspx) as fetchCatalog reads it: the items keyed "1".."n", the catalog name and
 * the past-issues url; an error answer puts its code in errorCode and its text in errorInfo.
 */
public class Catalog {
    public Hashtable items = new Hashtable();
    public String name;           // catalogname
    public String pastIssuesUrl;  // foreurl
    public String errorCode;      // validerrorcode
    public String errorInfo;      // validerrorinfo
    public boolean followRedirects;
}
