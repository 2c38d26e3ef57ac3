/**
 * Holds one download's metadata as strings and converts it to and from a byte record. toBytes
 * writes title, fileName, url, size, order, contentId, attachId, groupCode and state in that
 * order, puts "[@#$]" after each one and encodes the text as UTF-8. The byte constructor copies
 * its input into a zero-filled buffer of at least 2408 bytes, decodes it as UTF-8, splits it with
 * MediaFileUtil.splitString and reads parts 0 to 8 in the same order, so the two orders must
 * change together. RecordQueue sorts on part 4 (order) and finds a record by part 1 (fileName);
 * state "2" marks a finished download. errorCode and progress are not stored.
 */
public class DownloadRecord
{
    public String title = "";
    public String fileName = "";
    public String url = "";
    public String size = "";
    public String order = "";
    public String contentId = "";
    public String attachId = "";
    public String groupCode = "";
    public String state = "1";
    public String errorCode = "";
    public String progress = "";
    
    public DownloadRecord() {
    }
    
    public DownloadRecord(final byte[] buf) {
        String content = "";
        final byte[] data = new byte[Math.max(2000 + 200 + 8 + 100 + 100, buf.length)];
        System.arraycopy(buf, 0, data, 0, buf.length);
        try {
            content = new String(data, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        final String[] attrs = MediaFileUtil.splitString(content, "[@#$]");
        this.title = attrs[0];
        this.fileName = attrs[1];
        this.url = attrs[2];
        this.size = attrs[3];
        this.order = attrs[4];
        this.contentId = attrs[5];
        this.attachId = attrs[6];
        this.groupCode = attrs[7];
        this.state = attrs[8];
    }
    
    public byte[] toBytes() {
        final String content = this.title + "[@#$]" + this.fileName + "[@#$]" + this.url + "[@#$]" + this.size + "[@#$]" + this.order + "[@#$]" + this.contentId + "[@#$]" + this.attachId + "[@#$]" + this.groupCode + "[@#$]" + this.state + "[@#$]";
        try {
            return content.getBytes("UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
