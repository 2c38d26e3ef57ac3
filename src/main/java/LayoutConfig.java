import javax.microedition.lcdui.Font;

public class LayoutConfig {
    public int x = 0; //选项框 x坐标
    public int y = 0; // 选项框 y坐标
    public int cursorRow = 0; // 光标所在行
    public int chosenRow = 0; //选中行

    public byte alignment = 1;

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
    public int[] textColor = {0, 0, 0}; //文字颜色

    public LayoutConfig() {
    }
}
