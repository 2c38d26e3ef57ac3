/**
 * A mutable holder of seven public track fields, all initially null.
 */
public class TrackItem {
    public String name;
    public String artist;
    public String url;
    public String id;
    public String imageUrl;
    public String description;
    public String prompt;
}
