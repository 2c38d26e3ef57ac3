import javax.microedition.lcdui.Font;

public class LayoutConfig {
    public int marginLeft = 0; //左分割线 x坐标
    public int marginTop = 0; // 上分割线 y坐标
    public int marginRight = 0; // 右分割线 x坐标
    public int marginBottom = 0; //底分割线 y坐标

    public byte lineCount = 1;

    /**
     * 表单行 最大宽度
     */
    public int maxWidth = 150;

    /**
     * 标志它是否显示.
     */
    public boolean visible = true;

    public String[] lines = null;

    /**
     * 文字的字体
     */
    public Font font = null;
    public int[] bgColor = {0, 0, 0}; //背景色

    public LayoutConfig() {
    }
}
