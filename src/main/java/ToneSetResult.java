/**
 * The answer to tone/toneset.aspx, one field per child, named as the ring-back tone page reads
 * them.
 */
public class ToneSetResult {
    public String album;   // validerrorcode
    public String genre;   // validerrorinfo
    public String name;    // isuser
    public String path;    // messagecode
    public String artist;  // messageinfo
}
