/**
 * Holds ten string fields and converts nine of them to and from UTF-8 bytes in the order key,
 * title, label, level, note, tag, flag, detail, version, each followed by the separator "[@#$]".
 * toBytes builds that text and returns null when encoding throws. The byte constructor decodes,
 * splits with NetUtil.splitString and assigns parts 0 to 8 in the same order, so both sides must
 * keep this order to round-trip. The field extra is never read or written by either and keeps its
 * initial value.
 */
public class DelimitedRecord
{
  public String title = "";
  public String key = "";
  public String label = "";
  public String level = "0";
  public String extra = "";
  public String note = "";
  public String tag = "";
  public String flag = "";
  public String detail = "";
  public String version = "1";

  public DelimitedRecord()
  {
  }

  /**
   * data is copied into a buffer of at least 2408 bytes. Shorter input leaves trailing zero bytes
   * that decode as NUL characters. Fewer than nine parts throws on the indexes below.
   */
  public DelimitedRecord(byte[] data)
  {
    byte[] buf = new byte[Math.max(2408, data.length)];
    System.arraycopy(data, 0, buf, 0, data.length);
    String text = "";
    try
    {
      text = new String(buf, "UTF-8");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    String[] parts = NetUtil.splitString(text, "[@#$]");
    this.key = parts[0];
    this.title = parts[1];
    this.label = parts[2];
    this.level = parts[3];
    this.note = parts[4];
    this.tag = parts[5];
    this.flag = parts[6];
    this.detail = parts[7];
    this.version = parts[8];
  }

  public byte[] toBytes()
  {
    String joined = new StringBuffer().append(this.key).append("[@#$]").append(this.title).append("[@#$]").append(this.label).append("[@#$]").append(this.level).append("[@#$]").append(this.note).append("[@#$]").append(this.tag).append("[@#$]").append(this.flag).append("[@#$]").append(this.detail).append("[@#$]").append(this.version).append("[@#$]").toString();
    try
    {
      return joined.getBytes("UTF-8");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
