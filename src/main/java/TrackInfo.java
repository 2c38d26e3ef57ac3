/**
 * Holds a track's name, artist, URL and image URL; name and artist start empty.
 */
public class TrackInfo {
    public String name = "";
    public String artist = "";
    public String url;
    public String imageUrl;
}
