/*
 * Holds one download as public string fields and converts it to and from a UTF-8 byte record whose
 * fields are joined by the "[@#$]" separator. toBytes writes a leading separator and then sixteen
 * fields in a fixed order. The byte-array constructor splits that text and reads indexes 1 to 16,
 * so both lists must keep the same order. Fields outside that list, such as category, savePath,
 * version, data and stream, keep their defaults after decoding. For a record whose state isn't
 * "yes", the constructor also derives progress from the size of the local file.
 */
import java.io.InputStream;

public class DownloadTask {


    public String url = ""; //下载的路径

    /**
     * 名称
     */
    public String name = "";

    /*
     * 分类
     */
    public String category = "";

    /**
     * 文件的大小
     */
    public String size = "";

    /**
     * 本地存储的路径   文件名(带扩展名)
     */
    public String localPath = "";

    public String filePath="";

    /*
     源url地址
     */
    public String sourceUrl="";

    /*
     需要保存的目录  需要/结尾
     */
    public String savePath="";

    public String note="";

    /*
     * 下载状态, yes 表示下载完成
     */
    public String state="no";

    /*
    * 下载的进度
    */
    public String progress="";
    public String date=""; //下载时间

    public String version="1";

    public byte[] data=null;

    public InputStream stream=null;

    public String mimeType="";
    public String thumbnail="";
    public String author="";
    public String description="";
    public String source="";
    public String extraInfo="";
    public String detail="";
    public String referer="";
    public String tag="";
    public String iconUrl="";

    public DownloadTask() {
    }

    public DownloadTask(byte[] data){

        String s = "";
        try {
            s = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The text before the leading separator is empty and lands at index 0, so the named fields
        // start at index 1.
        String[] info = MediaFileUtil.splitString(s, "[@#$]");
         name = info[1];
         size = info[2];
         localPath = info[3];
         filePath = info[4];
         state = info[5];
         date = info[6];
         url = info[7];
         mimeType = info[8];
         thumbnail = info[9];
         author = info[10];
         description = info[11];
         source = info[12];
         extraInfo = info[13];
         note = info[14];
         tag = info[15];
         iconUrl = info[16];
        if (!state.equals("yes")) {
            if (size != null && size.length() != 0) {
                int isize = Integer.parseInt(size);
                BaseMediaStore store = MediaFileUtil.getStorage();

                int downloadSize = 0;
                // If the local file can't be read, downloadSize stays 0 and progress reads "0%".
                try {
                    downloadSize = (int)store.fileSize(localPath);
                } catch (Exception e) {}

                // Example: size "2000" with 500 bytes on disk gives 50000 / 2000 = 25, so progress
                // is "25%".
                int percent = (downloadSize * 100) / isize;
                progress = "" + percent + "%";
                // Once the file has reached the full size, progress shows the formatted total size
                // instead of a percentage.
                if (percent >= 100) {
                    progress = MediaFileUtil.formatSize(Long.parseLong(size));
                }
            }
        }

    }

    /**
     * Returns null if UTF-8 encoding throws.
     */
    public byte[] toBytes(){
        byte[] recordBytes=null;
        try {
            String s = "[@#$]" + name + "[@#$]" + size + "[@#$]" + localPath + "[@#$]" + filePath +
                           "[@#$]" +
                           state + "[@#$]" + date + "[@#$]" + url + "[@#$]" + mimeType + "[@#$]" +
                           thumbnail + "[@#$]" + author + "[@#$]" + description + "[@#$]" + source +
                           "[@#$]" + extraInfo + "[@#$]" + note + "[@#$]" + tag + "[@#$]" + iconUrl + "[@#$]";
            recordBytes = s.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordBytes;
    }

    /**
     * Same field order as toBytes, but with "|" between fields and no leading separator.
     */
    public String toString(){
        return name + "|" + size + "|" + localPath + "|" + filePath
                + "|" + state + "|" + date + "|" + url + "|" + mimeType + "|" + thumbnail + "|" + author + "|" + description
                + "|" + source + "|" + extraInfo + "|" + note + "|" + tag + "|" + iconUrl;
    }

}
