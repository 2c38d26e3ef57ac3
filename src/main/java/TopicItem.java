/**
 * Carries a topic's type, title, group code and url as public fields.
 */
public class TopicItem {

    /**
     * 内容类型
     */
    public String type;

    /**
     * 标题
     */
    public String title;

    /**
     * 分组代码
     */
    public String groupCode;

    public String url;

}
