import java.io.InputStream;

/**
 * 队列条目 记录转换为QueueEntry Parse delimited record into entry model
 */
public class QueueEntry {
    // 保存路径 Save path
    public String savePath = "";

    // 标题 Title
    public String title = "";

    // 标签 Label
    public String label = "";

    // 总大小 Total size
    public String totalSize = "";

    /**
     * Progress in the parsing constructor reads the value from fileSize for this name, not for
     * the title.
     */
    public String fileName = "";

    // 文件路径 File path
    public String filePath = "";

    // 源 Source
    public String source = "";

    // 目标 Target
    public String target = "";

    // 备注 Note
    public String extra = "";

    // 状态 Status
    public String status = "no";

    // 进度文本 Progress text
    public String progressText = "";

    // 文件类型 File type
    public String type = "";

    // 版本 Version
    public String version = "1";

    // 数据 Data
    public byte[] data = null;

    // 输入流 Input stream
    public InputStream stream = null;

    // 注释 Note
    public String note = "";

    // URL
    public String url = "";
    // 引用 Referer
    public String referer = "";
    // Cookie
    public String cookie = "";
    // 用户代理 User agent
    public String agent = "";

    // 类别 Category
    public String category = "";

    // 优先级 Priority
    public String priority = "";

    // 组 Group
    public String group = "";

    // 所有者 Owner
    public String owner = "";


    // 创建时间 Created
    public String created = "";


    /**
     * 构造函数 Constructor
     */
    public QueueEntry() {
    }

    /**
     * 从字节数组解析队列条目 Parse queue entry from byte array
     *
     * @param field field.
     */
    public QueueEntry(byte[] field) {
        // If decoding fails, str stays empty and parsing continues on it.
        String str = "";
        try {
            str = new String(field, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Split information

        String[] parts = NetUtil.splitString(str, "[@#$]");

        // toBytes writes a leading separator, so fields start at index 1. These indices must stay
        // in step with the order in toBytes.
        this.title = parts[1];
        this.totalSize = parts[2];
        this.fileName = parts[3];
        this.filePath = parts[4];
        this.status = parts[5];
        this.type = parts[6];
        this.savePath = parts[7];
        this.note = parts[8];
        this.url = parts[9];
        this.referer = parts[10];
        this.cookie = parts[11];
        this.agent = parts[12];
        this.category = parts[13];
        this.extra = parts[14];
        this.owner = parts[15];
        this.created = parts[16];

        // Status "yes" skips the progress computation, leaving progressText empty.
        if (status.equals("yes")) { // 如果状态为yes
        } else { // 否则
            if (totalSize == null || totalSize.length() == 0) { // 如果总大小为空
                return;
            }
            // totalSize must be an integer string here; it is only checked for being empty.
            int total = Integer.parseInt(totalSize); // 解析总大小

            {
                long tmpFileLength = MediaLibrary.getInstance().fileSize(fileName); // 获取临时文件长度
                // Example: 300 * 100 / 1200 = 25, giving "25%".
                int percentage = (int) (tmpFileLength * 100 / total); // 计算百分比
                this.progressText = "" + percentage + "%";// 进度文本
                // From 100% up, the formatted total size is shown instead of a percentage.
                if (percentage >= 100) {
                    this.progressText = NetUtil.formatSize(Long.parseLong(this.totalSize));
                }
            }
        }


    }

    /**
     * 将队列条目转换为字节数组 Convert queue entry to byte array
     *
     * @return entryString
     */
    public byte[] toBytes() {
        byte[] retData = null;

        try {
            // Sixteen fields, each preceded by the separator, plus a trailing one. label, version,
            // progressText, data and stream are not persisted.
            String theString =
                    "[@#$]" + this.title +
                            "[@#$]" + this.totalSize +
                            "[@#$]" + this.fileName +
                            "[@#$]" + this.filePath +
                            "[@#$]" + this.status +
                            "[@#$]" + this.type +
                            "[@#$]" + this.savePath +
                            "[@#$]" + this.note +

                            "[@#$]" + this.url +
                            "[@#$]" + this.referer +
                            "[@#$]" + this.cookie +
                            "[@#$]" + this.agent +
                            "[@#$]" + this.category +
                            "[@#$]" + this.extra +
                            "[@#$]" + this.owner +
                            "[@#$]" + this.created +

                            "[@#$]";
            retData = theString.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retData;
    }

    public String toString() {
        return this.fileName;
    }

}
