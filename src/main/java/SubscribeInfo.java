/**
 * Plain data holder pairing a name and URL with a Callback.
 */
public class SubscribeInfo {
    public String name;
    public String url;

    public Callback channel;

    public SubscribeInfo() {
    }
}
