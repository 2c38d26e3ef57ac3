/**
 * 一首歌曲的记录
 */

public class SongRecord {
    public static String KIND_ONE = "1";
    public static String KIND_TWO = "2";
    public static String KIND_THREE = "3";
    public static String KIND_FOUR = "4";

    public String playlistId;
    //歌名
    public String name;
    public String detail;

    public SongRecord() {}

    /**
     * Parses text written by toBytes into id, name and detail. If decoding fails the text stays
     * empty, and fewer than three fields make the index access throw.
     */
    public SongRecord(byte[] data) {

        String profileStr = "";
        try {
            profileStr = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] v = MediaFileUtil.splitString(profileStr, "[@#$]");
        this.playlistId = v[0];
        this.name = v[1];
        this.detail = v[2];
    }

    public byte[] toBytes() {
        byte[] bytes = null;
        try {
            // Each field is followed by the separator, including the last; a null field is
            // appended as the text "null".
            bytes = new StringBuffer().append(playlistId).append("[@#$]").append(
                    name).append("[@#$]").append(detail).append("[@#$]")
                    .toString().getBytes("UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
