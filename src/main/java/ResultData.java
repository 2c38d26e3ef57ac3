/**
 * Plain holder pairing a name and value with a Callback handler.
 */
public class ResultData {
    public String name;
    public String value;
    public Callback handler;
}
