/**
 * One content item's detail, as getcontentinfo answers it (a child of <content> per field), and
 * the file chosen for download (url, size).
 */
public class MediaInfo {
    public Callback error;
    public String errorCode;
    public String errorInfo;
    public String contentId;          // contentid
    public String title;              // topic
    public String introduction;       // des
    public String contentType;        // attachtypeid
    public String rightsFlags;        // control: listen, ring-back tone, d1 download, d2 download
    public String listenUrl;          // purl
    public String listenSize;         // psize: the byte size of purl
    public String highQualityUrl;     // d1url
    public String highQualitySize;    // d1size
    public String highQualityNotice;  // d1prompt
    public String lowQualityUrl;      // d2url
    public String lowQualitySize;     // d2size
    public String lowQualityNotice;   // d2prompt
    public String fileName;           // filename
    public String discountInfo;       // discount
    public String cost;               // dcost
    public String member;
    public String groupCode;          // groupcode
    public String attachId;           // attachid
    public String preTopic;
    public String preInfo;
    public String nextTopic;
    public String nextInfo;
    public String url;                // the file chosen for download
    public String size;               // its byte size
}
