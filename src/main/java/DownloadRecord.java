/**
 * Holds one download's metadata as strings and converts it to and from a byte record. toBytes
 * writes title, subtitle, author, type, url, coverUrl, size, duration and status in that order,
 * puts "[@#$]" after each one and encodes the text as UTF-8. The byte constructor copies its input
 * into a zero-filled 2408-byte buffer, decodes it as UTF-8, splits it with
 * MediaFileUtil.splitString and reads parts 0 to 8 in the same order, so the two orders must
 * change together. extra is never written or read.
 */
public class DownloadRecord
{
    public String subtitle = "";
    public String title = "";
    public String author = "";
    public String type = "0";
    public String extra = "";
    public String url = "";
    public String coverUrl = "";
    public String size = "";
    public String duration = "";
    public String status = "1";
    
    public DownloadRecord() {
    }
    
    public DownloadRecord(final byte[] buf) {
        String content = "";
        final byte[] data = new byte[2000 + 200 + 8 + 100 + 100];
        System.arraycopy(buf, 0, data, 0, buf.length);
        try {
            content = new String(data, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        final String[] attrs = MediaFileUtil.splitString(content, "[@#$]");
        this.title = attrs[0];
        this.subtitle = attrs[1];
        this.author = attrs[2];
        this.type = attrs[3];
        this.url = attrs[4];
        this.coverUrl = attrs[5];
        this.size = attrs[6];
        this.duration = attrs[7];
        this.status = attrs[8];
    }
    
    public byte[] toBytes() {
        final String content = this.title + "[@#$]" + this.subtitle + "[@#$]" + this.author + "[@#$]" + this.type + "[@#$]" + this.url + "[@#$]" + this.coverUrl + "[@#$]" + this.size + "[@#$]" + this.duration + "[@#$]" + this.status + "[@#$]";
        try {
            final byte[] recordData = content.getBytes("UTF-8");
            return recordData;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
