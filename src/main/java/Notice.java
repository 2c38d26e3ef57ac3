public class Notice {

    /**
     * 命令类型
     */
    public String type;

    /**
     * 消息标题
     */
    public String title;

    /**
     * 消息的正文
     */
    public String message;

    public String url;

}
